/*
 * Phone-number sign-up with a server-sent verification code. Tapping the send-code button captures
 * the phone number, disables the button for a 60-second countdown and sends a code request; the
 * captcha reply stores the expected code. Submitting compares the typed code with it, case
 * ignored, checks the password rules, and signs up with the phone number as the account name. From
 * there the same reply chain as the email screen runs: the sign-up reply triggers the token
 * request, the token reply triggers the profile load, and the profile reply saves the user and
 * opens the profile pages. The code must be requested before submitting, since phoneNumber and
 * expectedVeriCode are set only by that step.
 */
package com.tortavia.cling.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.userprofile.UserProfileViewPagerActivity;
import com.tortavia.cling.util.baseactivity.ClingBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.UserLoginDb;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class LogUpPhoneActivity extends ClingBaseActivity {

    private static final String TAG = LogUpPhoneActivity.class.getSimpleName();

    EditText phoneField = null;
    EditText veriCodeField = null;
    EditText passwordField = null;
    Button signupButton = null;
    Button switchEmailButton = null;
    Button sendCodeButton = null;
    ImageView backImage = null;
    /**
     * Set only when the send-code button is tapped; later edits to the phone field do not change
     * the account that submitSignup sends.
     */
    private String phoneNumber = null;
    /**
     * Null until a captcha reply arrives; a submit before then fails the code comparison.
     */
    private String expectedVeriCode = null;
    private String inputVeriCode = null;
    private String inputPassword = null;
    private String requestToken = null;

    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    private VeriCodeTimer countdownTimer = null;

    /**
     * Consumes the Next action on the code field by returning true, so the keyboard's default Next
     * handling does not run there.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                return true;
            }
            return false;
        }
    };


    /**
     * One listener serves all four clickable views, dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Button_SignUpPhone_SignUpButton: {
                    configureServer();
                    submitSignup();
                } break;
                case R.id.Button_SignUpPhone_SwitchEmail: {
                    Bundle bundle = new Bundle();
                    // Passing true makes the email screen use its China server branch and keep its
                    // switch-to-phone button visible outside Etehealth builds.
                    bundle.putBoolean("signup_ischina",true);
                    startPage(LogUpActivity.class, bundle);
                    finishActivity();
                } break;
                case R.id.Image_SignUpPhone_NavigationBack: {
                    cancelAndFinish();
                } break;
                case R.id.Button_SignUpPhone_RetrieveVericode: {
                    phoneNumber = phoneField.getText().toString();
                    // The countdown starts and the button is disabled before the request goes out;
                    // a transport failure re-enables the button through onNetworkFailed.
                    countdownTimer.start();
                    updateSendCodeButton(false);
                    requestVeriCode();
                } break;
                default:
                    break;
            }
        }
    };

    /**
     * true restores the enabled look and label. false disables the button and blanks its text so
     * the timer's ticks can fill it.
     */
    private void updateSendCodeButton(boolean status) {
        if (status) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setBackgroundResource(R.drawable.shape_signupphone_vercodebutton);
            sendCodeButton.setText(getString(R.string.Button_SignUpPhone_RetrieveVericode));

        } else {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setBackgroundResource(R.drawable.shape_signupphone_vercodebuttondisable);
            sendCodeButton.setText("");

        }
    }

    private void requestVeriCode() {
        // Without a network service no code request is sent, though the caller has already started
        // the countdown.
        if (networkService == null || phoneNumber == null) {
            return;
        }
        LogUtil.debug(TAG, "msPhoneNum is " + phoneNumber);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("phone", phoneNumber);
        parameters.put("type", 0);
        addNetworkRequest("PhoneVeriCodeReq", parameters, responseListener);
    }

    /**
     * Chooses one toast for each failure path. A typed code "ab12" matches an expected "AB12"
     * because case is ignored. Only a successful send returns without a toast.
     */
    private void submitSignup() {
        int toastRes = 0;
        inputPassword = passwordField.getText().toString();
        inputVeriCode = veriCodeField.getText().toString();
        // phoneNumber is still null if no code was requested, which gives the empty-field toast.
        if (phoneNumber == null || inputVeriCode== null || inputPassword == null) {
            toastRes = R.string.Text_SignUpPhone_ToastSignupEmptyError;
        } else {
            LogUtil.debug(TAG, "msVeriCodeInput received");
            if (!inputVeriCode.equalsIgnoreCase(expectedVeriCode)) {
                toastRes = R.string.Text_SignUpPhone_ToastSignupVeriCodeError;
            } else if (isPasswordValid()) {
                // The waiting dialog is closed later by the reply chain or by an error reply.
                if (networkService != null) {
                    showDefaultWaitingDialog();
                    if (networkRequester != null)
                        networkRequester.signUpAsAndroid(phoneNumber, inputPassword, responseListener);
                }
                return;
            } else {
                toastRes = R.string.Text_SignUpPhone_ToastSignupUserNamePwError;
            }
        }
        showToast(getString(toastRes), Toast.LENGTH_SHORT);
    }

    // the password may only consist of letters and digits and must contain both
    private boolean isPasswordValid() {
        // Examples: "pass1234" passes; "12345678" fails (no letter); "pass_123" fails because the
        // underscore is not counted, so 7 counted chars differ from length 8.
        if (inputPassword.length() < 8 || inputPassword.contains(" ")) {
            return false;
        }
        char[] things = inputPassword.toCharArray();
        int letterCnt = 0;
        int digitCnt = 0;
        boolean hasLetter = false;
        boolean hasDigit = false;
        for (int i=0; i<things.length; ++i) {
            if ((things[i]>='A'&&things[i]<='Z') || (things[i]>='a'&&things[i]<='z')) {
                letterCnt++;
                hasLetter = true;
            }
            if (things[i]>='0'&&things[i]<='9') {
                digitCnt++;
                hasDigit = true;
            }
        }
        return (letterCnt + digitCnt)==inputPassword.length() && hasLetter && hasDigit;
    }

    /**
     * Unlike the email screen there is one fixed server here. The domain map is keyed by the
     * current phone field text, which may differ from the number captured when the code was
     * requested.
     */
    private void configureServer() {
        ClingSharedPreferenceUtil sp = ClingSharedPreferenceUtil.getInstance();
        String emailStr = phoneField.getText().toString();
        sp.setLastUsedServerDomain("http://203.0.113.4:8068/");
        AppState.getInstance().retainFlag = true;
        ClingNetWorkService.mServerBaseUrl = sp.getServerDomain();
        PictureUploader.setServerUrl("http://203.0.113.1:8091/api/direct");
        String json = sp.getUsersDomains();
        Map<String, Object> map;
        if (!TextUtils.isEmpty(json)) {
            map = ClingCommonUtil.parseJsonToMap(json);
        } else {
            map = new HashMap<>();
        }
        map.put(emailStr, ClingNetWorkService.mServerBaseUrl);
        json = ClingCommonUtil.toJson(map);
        sp.setUsersDomains(json);
    }

    /**
     * Shared by the code request and by every step of the sign-up chain; replies are routed by URL
     * prefix against mServerBaseUrl.
     */
    private ResponseListener responseListener = new ResponseListener() {
        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String responseString) {
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object ctx) {
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> responseMap) {
            LogUtil.debug(TAG, "response status is " + responseMap.get("status_code"));
            String status = (String) responseMap.get("status_code");
            // Every reply is reported as handled; non-200 replies close the dialog and show
            // error_msg when present.
            if (status.equalsIgnoreCase("200")) {
                Map<String, Object> data = (Map<String, Object>) responseMap.get("data");
                if (data != null) {
                    // The captcha reply only stores the expected code; the button stays disabled
                    // until the countdown ends.
                    if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/captcha")) {
                        expectedVeriCode = (String) data.get("captcha");
                        LogUtil.debug(TAG, "msVeriCodefromWeb received");
                    } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/SignUp")) {
                        requestToken = (String) data.get("request_token");
                        int userId = ClingCommonUtil.getIntValue(data, "userid");
                        AppState.getInstance().getCachedUserInfo().userId = userId;
                        ClingCommonUtil.initDatabase(LogUpPhoneActivity.this);
                        AppState.getInstance().requestToken = requestToken; // 用来存储reqcode
                        // The token exchange runs only for a positive user id and a non-empty
                        // request token.
                        if (userId > 0 && requestToken != null && requestToken.length() > 0) {
                            requestAccessToken(requestToken, responseListener);
                        }
                    } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/token")) {
                        String accessToken = (String) data.get("access_token");
                        AppState.getInstance().accessToken = accessToken;
                        ClingSharedPreferenceUtil.getInstance().setAccessToken(accessToken);
                        AppState.getInstance().bound = true;
                        ClingSharedPreferenceUtil.getInstance().setLoginFlag(true);
                        loadUserProfile(responseListener);
                    } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
                        // Final step: the user is stored as the new default, with the phone number
                        // as the account and the profile reply as JSON, and the screen is replaced
                        // by the profile pages.
                        dismissWaitingDialog();

                        UserLoginDb.clearDefaultUser();
                        String profileStr = new JSONObject(responseMap).toString();
                        UserLoginDb.saveUser(
                                phoneNumber,
                                inputPassword,
                                TimeUtils.getCurrentTime(),
                                requestToken,
                                AppState.getInstance().getCurrentUserId(),
                                AppState.getInstance().accessToken,
                                null,
                                profileStr,
                                true
                        );

                        startPage(UserProfileViewPagerActivity.class);
                        finishActivity();
                    }
                }
            } else {
                dismissWaitingDialog();
                String errMsg = (String) responseMap.get("error_msg");
                if (errMsg != null)
                    showToast(errMsg);
                }
            return true;
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object ctx) {
            // Failure callbacks may arrive off the UI thread, so the button change is posted with
            // runOnUiThread.
            showErrorToast(ctx);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateSendCodeButton(true);
                }
            });
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }
    };


    protected void bindViews() {
        phoneField = (EditText) findViewById(R.id.EditText_SignUpPhone_PhoneNum);
        veriCodeField = (EditText) findViewById(R.id.EditText_SignUpPhone_ConfirmCode);
        passwordField = (EditText) findViewById(R.id.EditText_SignUpPhone_Password);
        signupButton = (Button) findViewById(R.id.Button_SignUpPhone_SignUpButton);
        switchEmailButton = (Button) findViewById(R.id.Button_SignUpPhone_SwitchEmail);
        sendCodeButton = (Button) findViewById(R.id.Button_SignUpPhone_RetrieveVericode);
        backImage = (ImageView) findViewById(R.id.Image_SignUpPhone_NavigationBack);
    }

    /**
     * Must run after bindViews, since it dereferences the views bound there.
     */
    protected void setListeners() {
        veriCodeField.setOnEditorActionListener(editorActionListener);
        signupButton.setOnClickListener(clickListener);
        switchEmailButton.setOnClickListener(clickListener);
        sendCodeButton.setOnClickListener(clickListener);
        backImage.setOnClickListener(clickListener);
    }

    @Override
    protected void onNetworkReady() {
        /*
         * do nothing
		 */
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needNetworkService = true;
        LogUtil.trace(TAG);
        setContentView(R.layout.activity_signupbyphone);
        // Counts 60 000 ms in 1 000 ms steps. It is created before bindViews but only ticks after
        // start, by which time sendCodeButton is bound.
        countdownTimer = new VeriCodeTimer(60000, 1000);
        bindViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks and onFinish from touching this activity's views after
        // destroy.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected boolean skipSessionCheck() {
        return true;
    }

    @Override
    protected void goBack() {
        cancelAndFinish();
    }

    /**
     * Inner class so its callbacks can reach sendCodeButton and updateSendCodeButton of the
     * enclosing activity.
     */
    class VeriCodeTimer extends CountDownTimer {

        public VeriCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After the full 60 s the button is enabled again with its normal label.
            updateSendCodeButton(true);
        }

        @Override
        public void onTick(long arg0) {
            String strFormat = LogUpPhoneActivity.this.getString(R.string.Text_SignUpPhone_CountDownFormat);
            // Integer division shows whole seconds left: 59 850 ms remaining gives 59. The format
            // resource must accept one integer argument.
            sendCodeButton.setText(String.format(strFormat, arg0 / 1000));
        }

    }

}
