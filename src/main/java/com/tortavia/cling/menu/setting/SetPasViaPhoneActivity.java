/*
 * Lets a user reset a password with a code sent by phone or email, whether signed in or not.
 * onCreate reads the VIA_WAY extra (0 phone, 1 email) and the login state, then initViews binds
 * the layout, prefills the address from the stored default account and applies the mode's text.
 * The send button calls requestPasswordCaptcha, and the save button validates the form and calls
 * resetPassword. Both requests report to the shared networkCallback, which starts a resend
 * countdown after a successful code request and, after a successful reset, moves to settings or
 * login two seconds later. address is rewritten on each button press and later read by the
 * code-sent hint.
 */
package com.tortavia.cling.menu.setting;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.startup.StringResources;
import com.tortavia.cling.login.LogInActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.clingsdk.model.AccountInfo;
import com.tortavia.clingsdk.model.UserProfile;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.UserLoginDb;
import com.tortavia.clingsdk.util.json.JsonUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPasViaPhoneActivity extends ClingNavigationActivity {
    // ---UI elements---
    private TextView tortaviaAccountLabel;
    private TextView accountText;
    private RelativeLayout accountLayout;
    private TextView resetTip;
    private EditText accountInput;
    private Button sendCodeButton;
    private TextView verificationCodeLabel;
    private EditText verificationCodeInput;
    private TextView newPasswordLabel;
    private EditText newPasswordInput;
    private TextView newPasswordAgainLabel;
    private EditText newPasswordAgainInput;
    private Button saveButton;

    // ---Input elements---
    private String address = "";
    /**
     * These three fields hold the save form's text as read on the last save click. They are only
     * passed to validatePassword and resetPassword.
     */
    private String verificationCode;
    private String newPassword;
    private String newPasswordAgain;

    // ---context---
    private int viaWay;
    /**
     * Copied from AppState.loggedIn in onCreate. It decides whether requests carry the cached
     * user's id or 0, and where a successful reset leads.
     */
    private boolean isSignIn;

    /**
     * Called once from onCreate with viaWay, so way and viaWay always match here. It binds every
     * view, prefills the address and attaches both button listeners.
     */
    private void initViews(int way) {
        tortaviaAccountLabel = (TextView) findViewById(R.id.tv_tortavia_account);
        tortaviaAccountLabel.setText(getResources().getString(StringResources.accountRes));
        accountText = (TextView) findViewById(R.id.tv_account);
        accountLayout = (RelativeLayout) findViewById(R.id.Rlay_SetPasViaPhone_Account);
        resetTip = (TextView) findViewById(R.id.reset_tip);
        accountInput = (EditText) findViewById(R.id.et_input_account);
        sendCodeButton = (Button) findViewById(R.id.btn_send_ver);
        verificationCodeLabel = (TextView) findViewById(R.id.tv_verification_code);
        verificationCodeInput = (EditText) findViewById(R.id.et_verification_code);
        newPasswordLabel = (TextView) findViewById(R.id.tv_new_password);
        newPasswordInput = (EditText) findViewById(R.id.et_new_password);
        newPasswordAgainLabel = (TextView) findViewById(R.id.tv_new_password_again);
        newPasswordAgainInput = (EditText) findViewById(R.id.et_new_password_again);
        saveButton = (Button) findViewById(R.id.btn_save_new_password);

        // The default stored account supplies the prefill: its username, and a bindphone value
        // nested under data in its userProfile JSON.
        AccountInfo accountInfo = UserLoginDb.getDefaultUser();
        String phoneString = null;
        String accountString = null;
        if (accountInfo != null) {
            if (accountInfo.username != null && accountInfo.username.length() > 0) {
                accountString = accountInfo.username;
            }
            if (accountInfo.userProfile != null && accountInfo.userProfile.length() > 0) {
                try {
                    JSONObject bindPhoneJson = new JSONObject(accountInfo.userProfile);
                    HashMap<String, Object> bindDataMap = new HashMap<String, Object>();
                    // Flattens the profile JSON into a map so that data can be read as a nested
                    // map. A JSONException is only printed and leaves phoneString null.
                    JsonUtil.fillMap(bindPhoneJson, bindDataMap, (String[]) null);
                    HashMap<String, Object> dataMap = (HashMap<String, Object>) bindDataMap.get("data");
                    if (dataMap != null) {
                        LogUtil.log(simpleClassName, "mapdata is " + dataMap.toString());
                        phoneString = ClingCommonUtil.getMapString(dataMap, "bindphone");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Signed-in users see their account name in a read-only row. Otherwise the row is hidden
        // and only the input identifies the account.
        if (isSignIn) {
            accountLayout.setVisibility(View.VISIBLE);
            accountText.setText(accountInfo.username);
        } else {
            accountLayout.setVisibility(View.GONE);
        }

        // The username is prefilled only when it fits the mode, for example a phone number in mode
        // 0 or an email in mode 1. In phone mode a username that is not a phone number falls back
        // to the bound phone. The bound phone is only tried when a username exists, and email mode
        // tries nothing else.
        if (accountString != null && accountString.length() > 0) {
            if ((way == 0 && GeoUtil.isValidPhone(accountString))
                    || (way == 1 && GeoUtil.isValidEmail(accountString))) {
                accountInput.setText(accountString);
            } else if (way == 0 && phoneString != null && phoneString.length() > 0
                    && ClingCommonUtil.isPhoneNumber(phoneString)) {
                accountInput.setText(phoneString);
            }
        }

        // Any other way value keeps the layout's default title and hints.
        if (way == 0) {
            setPhoneModeUi();
        } else if (way == 1) {
            setEmailModeUi();
        }

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPasswordCaptcha();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read on every click, so edits made after sending a code are
                // picked up.
                address = accountInput.getText().toString();
                verificationCode = verificationCodeInput.getText().toString();
                newPassword = newPasswordInput.getText().toString();
                newPasswordAgain = newPasswordAgainInput.getText().toString();
                // validatePassword receives this activity and false as its last argument. The
                // request is sent only when it returns true.
                if (ClingCommonUtil.validatePassword(SetPasViaPhoneActivity.this, verificationCode, newPassword,
                        newPasswordAgain, address, way, false)) {
                    if (isSignIn) {
                        UserProfile profile = AppState.getInstance().getCachedUserInfo();
                        // The reset call numbers modes one higher than viaWay: phone 0 becomes 1
                        // and email 1 becomes 2. Signed-in users send the cached user id, and
                        // others send 0.
                        networkRequester.resetPassword(profile.userId, way + 1, address, verificationCode,
                                newPassword, networkCallback);
                    } else {
                        networkRequester.resetPassword(0, way + 1, address, verificationCode, newPassword,
                                networkCallback);
                    }
                }
            }
        });
    }

    /**
     * Checks text against the current mode. Phone mode uses ClingCommonUtil.isValidPhone, email
     * mode uses GeoUtil.isValidEmail, and any other mode rejects.
     */
    private boolean isValidAddress(String text) {
        if (text == null && text.length() <= 0) {
            return false;
        }

        switch (viaWay) {
            case 0:
                if (ClingCommonUtil.isValidPhone(text)) {
                    return true;
                }
                return false;
            case 1:
                if (GeoUtil.isValidEmail(text)) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    // Requests a password reset verification code for the entered address
    private void requestPasswordCaptcha() {
        // Stored in the field so the code-sent hint can show this address when the response
        // arrives.
        address = accountInput.getText().toString();
        UserProfile profile = AppState.getInstance().getCachedUserInfo();
        if (isValidAddress(address)) {
            if (isSignIn) {
                // The waiting dialog stays up until networkCallback's string onResponse dismisses
                // it.
                showDefaultWaitingDialog();
                networkRequester.authPwdCaptcha(profile.userId, viaWay, address, networkCallback);
            } else {
                LogUtil.log(simpleClassName, "authPasswordCaptcha !isSignIn userid:%d, viaWay:%d, address:%s", 0, viaWay, address);
                showDefaultWaitingDialog();
                networkRequester.authPwdCaptcha(0, viaWay, address, networkCallback);
            }
        } else {
            // An address that fails the check only shows an error toast, and no request is made.
            showToast("输入内容有误，请重新输入！");
        }
    }

    /**
     * Started after a successful code request in phone mode. It keeps the send button disabled for
     * 60 s and shows the seconds left on each tick. For example, 45000 ms left passes 45 to
     * formatSignedHms.
     */
    CountDownTimer resendCountDown = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.send_virf_btn_countdown_bg));
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(TimeUtils.formatSignedHms(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Restores the normal background, re-enables the button and puts its label back.
            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.send_virf_btn_bg));
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(getString(R.string.get_verification_code));
        }
    };

    /**
     * Used in email mode instead. It handles the button the same way but runs for 30 minutes
     * (1,800,000 ms), so the first tick passes about 1800 seconds.
     */
    CountDownTimer lockCountDown = new CountDownTimer(30 * 60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.send_virf_btn_countdown_bg));
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(TimeUtils.formatSignedHms(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.send_virf_btn_bg));
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(getString(R.string.get_verification_code));
        }
    };

    //网络访问响应
    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public void onResponse(UploadRequest request, String rsp) {
            // Handles the raw string reply. The waiting dialog is closed first for either request,
            // and requests are told apart by URL prefix.
            dismissWaitingDialog();
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/resetPassword")) {
                try {
                    JSONObject respond = new JSONObject(rsp);
                    // status_code is read as a string. A missing key throws JSONException, which
                    // is only printed.
                    String statusString = respond.getString("status_code");
                    // On success a toast shows, then a one-shot Timer moves on after 2000 ms: to
                    // settings when signed in, or to the login page otherwise. The task cancels
                    // its own timer so the timer thread ends.
                    if (statusString.equals("200")) {
                        showToast(R.string.update_password_success);
                        final Timer jumpTimer = new Timer();
                        TimerTask jumpTask = new TimerTask() {
                            @Override
                            public void run() {
                                jumpTimer.cancel();
                                if (isSignIn) {
                                    startPage(SettingMainActivity.class);
                                } else {
                                    startPage(LogInActivity.class);
                                }
                            }
                        };
                        jumpTimer.schedule(jumpTask, 2000);
                    } else if (statusString.equals("3003")) {
                        showToast(R.string.error_3003);
                    } else if (statusString.equals("6015")) {
                        showToast(R.string.error_6015);
                    } else if (statusString.equals("4025")) {
                        showToast(R.string.error_4025);
                    } else if (statusString.equals("4029")) {
                        showToast(R.string.error_4029);
                    } else if (statusString.equals("4028")) {
                        showToast(R.string.error_4028);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/PasswordCaptcha")) {
                // The string reply for the code request is only logged. The map overload below
                // acts on it.
                LogUtil.log(simpleClassName, "onResponse auth/PasswordCaptcha result is " + rsp);
            }
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object obj) {
            // Failures of either request go to the inherited network-error display.
            showNetworkError(obj);
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object respond) {

        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> respond) {
            // The code request's result is acted on here, from the parsed map. Any status other
            // than 200 returns at once, with no countdown and no hint.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/PasswordCaptcha")) {
                LogUtil.log(simpleClassName, "onResponse auth/PasswordCaptcha map is " + respond.toString());
                if (!"200".equals(ClingCommonUtil.getMapString(respond, "status_code"))) {
                    return false;
                }
                // Phone mode blocks resending for one minute and email mode for thirty. Other
                // modes start no countdown.
                switch (viaWay) {
                    case 0:
                        resendCountDown.start();
                        break;
                    case 1:
                        lockCountDown.start();
                        break;
                }

                // The hint is built and shown on the UI thread. It formats the address captured at
                // send time into the code-sent message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String aLetter = String.format(getString(R.string.Hint_SetPas_VeriCodeSended), address);
                        // Looks up the platform's id for a toast's message view so the hint text
                        // can be centred.
                        int toastCurrentDisplay = Resources.getSystem().getIdentifier("message", "id", "android");
                        Toast toast = Toast.makeText(SetPasViaPhoneActivity.this, aLetter, Toast.LENGTH_SHORT);
                        TextView v = (TextView) toast.getView().findViewById(toastCurrentDisplay);
                        v.setGravity(Gravity.CENTER);
                        toast.show();
                    }
                });
            }
            return false;
        }
    };

    /**
     * Phone and email modes differ only in the navigation title, the tip text and the two input
     * hints.
     */
    private void setPhoneModeUi() {
        navigationBar.setNavTitle(R.string.set_password_via_phone);
        resetTip.setText(getString(R.string.send_ver_code_to_phone_tip));
        accountInput.setHint(R.string.enter_registered_phone_number);
        verificationCodeInput.setHint(R.string.verification_code_from_sms);
    }

    private void setEmailModeUi() {
        navigationBar.setNavTitle(R.string.set_password_via_email);
        resetTip.setText(getString(R.string.send_ver_code_to_email_tip));
        accountInput.setHint(R.string.enter_registered_email_number);
        verificationCodeInput.setHint(R.string.verification_code_from_email);
    }

    @Override
    protected void findNavigationBar() {
        super.findNavigationBar();
        // navigationBar, which both mode methods use, is taken from this layout's bar.
        navigationBar = (NavigationBarView) findViewById(R.id.nvb_reset_via_phone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // VIA_WAY defaults to 0, phone mode, when the key is absent. The extras bundle itself must
        // be present.
        viaWay = bundle.getInt("VIA_WAY", 0);
        // Login state is read once here. Later changes while this page is open do not update
        // isSignIn.
        isSignIn = AppState.getInstance().loggedIn;

        // initViews looks up views, so the layout must already be set when it runs.
        initViews(viaWay);
    }

    @Override
    protected void setActivityContentLayout() {
        super.setActivityContentLayout();
        setContentView(R.layout.activity_set_pas_via_phone);
    }

    @Override
    protected void onDestroy() {
        // Both countdowns are cancelled so that no later tick touches the button after the
        // activity is destroyed.
        resendCountDown.cancel();
        lockCountDown.cancel();
        super.onDestroy();
    }

    @Override
    protected boolean skipSessionCheck() {
        // The session check is skipped when not logged in, so this page can be used to reset a
        // password before logging in.
        return !AppState.getInstance().loggedIn;
    }
}
