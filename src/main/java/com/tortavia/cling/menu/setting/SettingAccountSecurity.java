/*
 * Walks the user through changing the bound phone number in four steps inside one activity: show
 * the masked current number, enter a code for it, enter a new number, then enter a code for the
 * new number. Each step is a ConstraintLayout, and showStep hides all four before showing and
 * wiring the one for stepIndex. Button and PIN handlers send requests through networkRequester
 * with the shared networkCallback, which branches on the request URL, stores the returned
 * safe_code and moves stepIndex forward on the UI thread. One 60-second VerifyCountDownTimer
 * serves both code pages and reads stepIndex on each tick; a final profile reload closes the
 * activity.
 */
package com.tortavia.cling.menu.setting;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Security setting page
 */

public class SettingAccountSecurity extends ClingNavigationActivity {
    private static final String LOG_TAG = SettingAccountSecurity.class.getSimpleName();
    private ConstraintLayout oldPhonePageLayout;
    private ConstraintLayout verifyPageLayout;
    private ConstraintLayout newPhonePageLayout;
    private ConstraintLayout verifyNewPhonePageLayout;
    private TextView oldPhoneNumberText;
    private TextView changePhoneText;
    private TextView verifyPageSendCodeText;
    private TextView verifyPageCountDownText;
    private TextView verifyPageGetCodeAgainText;
    private PinEntryEditText verifyPinInput;

    private EditText newPhoneEditText;
    private ImageView newPhoneToVerifyImage;

    private TextView verifyNewPhoneSendCodeText;
    private PinEntryEditText newPhonePinInput;
    private TextView verifyNewPhoneCountDownText;
    private TextView newPhoneGetCodeAgainText;

    /**
     * Shared with VerifyCountDownTimer and networkCallback; it is only ever advanced (to 1, 2,
     * then 3), never moved back, so the flow runs one way.
     */
    private int stepIndex = 0; // 0 - oldPhonePage, 1 - verifyPage, 2 - newPhonePage, 3 - veriNewPhoneCode

    /**
     * Created in onCreate before the first showStep; steps 1 and 3 call start() on it, so it must
     * exist by then. It is cancelled in onDestroy.
     */
    private VerifyCountDownTimer countDownTimer = null;
    /**
     * Token read from the data.safe_code field of a successful user/safe/valid response; steps 2
     * and 3 send it with the new number and skip their request while it is empty.
     */
    private String safeCode;
    /**
     * Replaced by the typed text once it passes GeoUtil.isValidPhone; step 3 masks and sends this
     * value, and its resend handler reuses it.
     */
    private String newPhoneNumber = "12345678901";
    private long newPhoneNumberValue;

    /**
     * Drives the resend countdown on whichever code page is current; it reads the outer stepIndex
     * in every callback, so while on step 0 or 2 it changes no view.
     */
    class VerifyCountDownTimer extends CountDownTimer {
        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When time runs out, the countdown text is hidden and the get-code-again text accepts
            // clicks again.
            if (stepIndex == 1) {
                verifyPageCountDownText.setVisibility(View.GONE);
                verifyPageGetCodeAgainText.setClickable(true);
            } else if (stepIndex == 3) {
                verifyNewPhoneCountDownText.setVisibility(View.GONE);
                newPhoneGetCodeAgainText.setClickable(true);
            }
            this.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Visibility and clickability are reapplied on every tick, which undoes onFinish when
            // start() is called again after a resend.
            if (stepIndex == 1) {
                verifyPageCountDownText.setVisibility(View.VISIBLE);
                verifyPageGetCodeAgainText.setClickable(false);
                // Shows whole seconds left: with 42700 ms remaining the long division gives 42.
                verifyPageCountDownText.setText(String.format(getString(R.string.Text_SettingAccountSeurity_VerifyPageCountDownForm), millisUntilFinished / 1000));
            } else if (stepIndex == 3) {
                verifyNewPhoneCountDownText.setVisibility(View.VISIBLE);
                newPhoneGetCodeAgainText.setClickable(false);
                verifyNewPhoneCountDownText.setText(String.format(getString(R.string.Text_SettingAccountSeurity_VerifyPageCountDownForm), millisUntilFinished / 1000));
            }

        }

    }

    /**
     * The parameter shadows the field; callers assign the field first so the timer and callback
     * see the same step. Setup runs on every entry, so listeners are reattached and the timer
     * restarts each time step 1 or 3 is shown.
     */
    private void showStep(int stepIndex) {
        // All four pages are hidden first so only the chosen one is visible after the switch; a
        // value outside 0–3 leaves every page hidden.
        oldPhonePageLayout.setVisibility(View.GONE);
        verifyPageLayout.setVisibility(View.GONE);
        newPhonePageLayout.setVisibility(View.GONE);
        verifyNewPhonePageLayout.setVisibility(View.GONE);

        switch (stepIndex) {
            case 0:
                oldPhonePageLayout.setVisibility(View.VISIBLE);
                setupOldPhonePage();

                break;
            case 1:
                verifyPageLayout.setVisibility(View.VISIBLE);
                setupVerifyPage();

                break;
            case 2:
                newPhonePageLayout.setVisibility(View.VISIBLE);
                setupNewPhonePage();

                break;
            case 3:
                verifyNewPhonePageLayout.setVisibility(View.VISIBLE);
                setupVerifyNewPhonePage();

                break;
        }

    }

    /**
     * Caches every view the four pages use; findViewById returns null for ids absent from the
     * current content view, so this must run after the layout is set.
     */
    private void initViews() {

        this.oldPhonePageLayout = (ConstraintLayout) findViewById(R.id.Clay_SettingAccountSeurity_OldPhonePage);
        this.verifyPageLayout = (ConstraintLayout) findViewById(R.id.Clay_SettingAccountSeurity_VerifyPage);
        this.newPhonePageLayout = (ConstraintLayout) findViewById(R.id.Clay_SettingAccountSeurity_NewPhonePage);
        this.verifyNewPhonePageLayout = (ConstraintLayout) findViewById(R.id.Clay_SettingAccountSeurity_VerifyNewPhonePage);

        this.oldPhoneNumberText = (TextView) findViewById(R.id.Txtv_SettingAccountSeurity_OldPhonePagePhoneNum);
        this.changePhoneText = (TextView) findViewById(R.id.Txtv_SettingAccountSeurity_OldPhonePageChangePhone);

        this.verifyPageSendCodeText = (TextView) findViewById(R.id.Txtv_SettingAccountSeurity_VerifyPageSendCodePhone);
        this.verifyPageCountDownText = (TextView) findViewById(R.id.Txtv_SettingAccountSeurity_VerifyPageCountDownValue);
        this.verifyPageGetCodeAgainText = (TextView) findViewById(R.id.Txtv_SettingAccountSeurity_VerifyPageGetCodeAgain);
        this.verifyPinInput = (PinEntryEditText) findViewById(R.id.PinEdit_SettingAccountSeurity_InputCode);

        this.newPhoneEditText = (EditText) findViewById(R.id.Edit_SettingAccountSeurity_NewPhonePagePhoneValue);
        this.newPhoneToVerifyImage = (ImageView) findViewById(R.id.Imgv_SettingAccountSeurity_NewPhonePageToVerify);

        this.verifyNewPhoneSendCodeText = (TextView) findViewById(R.id.Txtv_SettingAccountSeurity_VerifyNewPhonePageSendCodePhone);
        this.newPhonePinInput = (PinEntryEditText) findViewById(R.id.PinEdit_SettingAccountSeurity_NewPhoneInputCode);
        this.verifyNewPhoneCountDownText = (TextView) findViewById(R.id.Txtv_SettingAccountSeurity_VerifyNewPhonePageCountDownValue);
        this.newPhoneGetCodeAgainText = (TextView) findViewById(R.id.Txtv_SettingAccountSeurity_VerifyNewPhonePageGetCodeAgain);
    }

    /**
     * One listener is passed to every request on this page and tells the replies apart by URL
     * prefix, covering five endpoints in onResponse.
     */
    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object object) {

        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object object) {

            // Every safe-flow failure shows the same error; the change/phone prefix also matches
            // change/phone/valid, so failures of both land in the third branch.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/safe/check")) {
                LogUtil.debug(LOG_TAG, "onNetworkFailed user/safe/check is in");
                showNetworkError(object);

            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/safe/valid")) {
                LogUtil.debug(LOG_TAG, "onNetworkFailed user/safe/valid is in");
                showNetworkError(object);

            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/safe/change/phone")) {
                LogUtil.debug(LOG_TAG, "onNetworkFailed user/safe/change/phone is in");
                showNetworkError(object);
            }
        }

        @Override
        public void onResponse(UploadRequest request, String response) {

        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {

            // A code was sent to the current number: the first success moves step 0 to step 1, and
            // a success while on step 1 is a resend that restarts the countdown.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/safe/check")) {
                // A null map ends handling with false and leaves the step unchanged; each branch
                // below does the same.
                if (map == null) {
                    return false;
                }
                LogUtil.debug(LOG_TAG, "onResponse user/safe/check map is" + map.toString());

                showToast(R.string.Text_SettingAccountSeurity_VerifyCodeSendSuccess);
                SettingAccountSecurity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                          /*
                          如果当前在步骤0的话（原号码页面），跳转到步骤1（验证页面）
                           */
                        if (stepIndex == 0) {
                            stepIndex = 1;
                            showStep(stepIndex);
                        } else if (stepIndex == 1) { // 如果当前为步骤1（，再次点击，重置倒计时 ）
                            countDownTimer.start();
                        }

                    }
                });

            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/safe/valid")) {

                if (map == null) {
                    return false;
                }
                LogUtil.debug(LOG_TAG, "onResponse user/safe/valid map is" + map.toString());

                // The safe_code read here is the token sent with the new-number requests in steps
                // 2 and 3.
                Map<String, Object> dataMap = ClingCommonUtil.getMap(map, "data");
                safeCode = ClingCommonUtil.getString(dataMap, "safe_code");
                LogUtil.debug(LOG_TAG, "strSafeCode is" + safeCode);

                // View changes go through runOnUiThread, which runs them at once on the main
                // thread and posts them otherwise.
                SettingAccountSecurity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                          /*
                          从步骤1（验证页面）--> 步骤2（输入新号码页面）
                           */
                        stepIndex = 2;
                        showStep(stepIndex);
                    }
                });


            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/safe/change/phone") && !request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/safe/change/phone/valid")) {
                // The branch condition excludes the change/phone/valid prefix, which also starts
                // with change/phone, so new-number code checks reach the next branch instead of
                // being treated as a send.
                if (map == null) {
                    return false;
                }
                LogUtil.debug(LOG_TAG, "onResponse user/safe/change/phone map is" + map.toString());
                showToast(R.string.Text_SettingAccountSeurity_VerifyCodeSendSuccessToNewPhone);

                SettingAccountSecurity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Mirrors the step 0/1 handling for the new number: step 2 advances to
                        // step 3, and a repeat success on step 3 restarts the countdown.
                        if (stepIndex == 2) {
                            stepIndex = 3;
                            showStep(stepIndex);
                        } else if (stepIndex == 3) { // 如果当前为步骤3（，再次点击，重置倒计时 ）
                            countDownTimer.start();
                        }
                    }
                });

            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/safe/change/phone/valid")) {

                if (map == null) {
                    return false;
                }
                LogUtil.debug(LOG_TAG, "onResponse user/safe/change/phone/valid map is" + map.toString());

                showToast(R.string.Text_Cloud_SettingAccountSecurity_NewPhonePageSuccess);
                // The profile is reloaded with this same callback, so its reply arrives in the
                // user/profile/get branch below.
                loadUserProfile(networkCallback);
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {

                if (map == null) {
                    return false;
                }
                // The activity closes only after the profile reload answers with a map; a null map
                // leaves it open.
                LogUtil.debug(LOG_TAG, "onResponse user/profile/get map is" + map.toString());
                SettingAccountSecurity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishActivity();
                    }
                });

            }
            return false;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

    };

    @Override
    protected void findNavigationBar() {

        // Assigns the navigationBar field inherited from ClingNavigationActivity; every setup
        // method sets its title through it.
        this.navigationBar = (NavigationBarView) findViewById(R.id.Navbar_SettingAccountSeurity_Navigationbar);
    }

    private void setupOldPhonePage() {
        navigationBar.setNavTitle(R.string.Text_Cloud_SettingAccountSecurity_NavTitle);
        // The bound number is read from the shared AppState profile each time step 0 is shown.
        String strBindPhone = AppState.getInstance().getUserProfile().bindPhone;

        LogUtil.debug(LOG_TAG, "strBindPhone is " + strBindPhone);
        // Masks characters 3–6: "13812345678" shows "138****5678".
        // Numbers shorter than 11 characters leave the text view unchanged.
        if (strBindPhone.length() >= 11) {
            strBindPhone = strBindPhone.substring(0, 3) + "****" + strBindPhone.substring(7);
            this.oldPhoneNumberText.setText(strBindPhone);
        }

        // 点击旧手机页面更换手机号，请求验证码，成功的话跳到下一步
        this.changePhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a code for the current number; the response, not the click, moves the
                // flow to step 1.
                if (networkRequester != null) {
                    int userId = AppState.getInstance().getUserId();
                    String udid = ClingCommonUtil.getUdid(SettingAccountSecurity.this);
                    LogUtil.debug(LOG_TAG, "udid is " + udid);
                    networkRequester.checkCurrentPhone(userId, udid, networkCallback);
                }
            }
        });
    }

    private void setupVerifyPage() {
        navigationBar.setNavTitle(R.string.Text_Cloud_SettingAccountSecurity_VeriCodePageNavTitle);

        String strBindPhone = AppState.getInstance().getUserProfile().bindPhone;
        LogUtil.debug(LOG_TAG, "strBindPhone is " + strBindPhone);
        // Masked as on step 0; a value shorter than 11 characters leaves the layout's own text.
        if (strBindPhone.length() >= 11) {
            strBindPhone = strBindPhone.substring(0, 3) + "****" + strBindPhone.substring(7);
            this.verifyPageSendCodeText.setText(strBindPhone);
        }

        // Runs once the PIN field is full; the code goes to the server and the field is cleared 10
        // s later whatever the answer, leaving it empty for the next attempt.
        this.verifyPinInput.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence str) {
                LogUtil.debug(LOG_TAG, "pin String is " + str);
                if (networkRequester != null) {
                    String strVeriCode = str.toString();
                    int userId = AppState.getInstance().getUserId();
                    networkRequester.checkCurrentPhoneVeriCode(userId, strVeriCode, networkCallback);
                }

                verifyPinInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        verifyPinInput.setText(null);
                    }
                }, 10000);
                hideKeyboardOnEdit(verifyPinInput);
            }
        });

        // Starts the 60 s countdown on entry to step 1, so resend stays blocked until onFinish.
        this.countDownTimer.start();

        // Resend repeats the step 0 request; its success, arriving while stepIndex is 1, restarts
        // the countdown instead of changing step.
        verifyPageGetCodeAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkRequester != null) {
                    int userId = AppState.getInstance().getUserId();
                    String udid = ClingCommonUtil.getUdid(SettingAccountSecurity.this);
                    LogUtil.debug(LOG_TAG, "udid is " + udid);
                    networkRequester.checkCurrentPhone(userId, udid, networkCallback);
                }
            }
        });
    }

    private void setupNewPhonePage() {
        navigationBar.setNavTitle(R.string.Text_Cloud_SettingAccountSecurity_NewPhonePageNavTitle);
        this.newPhoneToVerifyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A number accepted by GeoUtil.isValidPhone is stored in newPhoneNumber and
                // newPhoneNumberValue before the request; a rejected one only shows the
                // illegal-number toast.
                String strNewPhone = newPhoneEditText.getText().toString();
                if (GeoUtil.isValidPhone(strNewPhone)) {

                    newPhoneNumber = strNewPhone;
                    newPhoneNumberValue = Long.valueOf(newPhoneEditText.getText().toString());

                    // Without a networkRequester or a safeCode from step 1 the click sends nothing
                    // and shows no message.
                    if (networkRequester != null && !TextUtils.isEmpty(safeCode)) {
                        int userId = AppState.getInstance().getUserId();
                        networkRequester.checkNewPhoneSafe(userId, strNewPhone, safeCode, networkCallback);

                    }
                }
                else { // 输入非法号码
                    showToast(R.string.TEXT_Wrong_Message_IllegalPhoneNum);
                }
            }
        });

    }

    private void setupVerifyNewPhonePage() {
        navigationBar.setNavTitle(R.string.Text_Cloud_SettingAccountSecurity_VeriCodePageNavTitle);

        // Masks the stored new number: 12345678901 shows 123****8901.
        if (this.newPhoneNumber.length() >= 11) {
            String strBindPhone = this.newPhoneNumber.substring(0, 3) + "****" + this.newPhoneNumber.substring(7);
            this.verifyNewPhoneSendCodeText.setText(strBindPhone);
        }

        // Works like step 1's PIN handler, but the code is checked together with the new number
        // and safeCode.
        this.newPhonePinInput.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence str) {
                LogUtil.debug(LOG_TAG, "pin String is " + str);
                if (networkRequester != null) {
                    String strVeriCode = str.toString();
                    int userId = AppState.getInstance().getUserId();
                    networkRequester.checkNewPhoneVeriCode(userId, newPhoneNumber, safeCode, strVeriCode, networkCallback);
                }

                newPhonePinInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        newPhonePinInput.setText(null);
                    }
                }, 10000);
                hideKeyboardOnEdit(newPhonePinInput);
            }
        });

        // Restarts the shared timer; since stepIndex is now 3, its ticks update the new-number
        // page.
        this.countDownTimer.start();

        newPhoneGetCodeAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend repeats the step 2 request for the stored number; a success while on step
                // 3 restarts the countdown.
                if (networkRequester != null && !TextUtils.isEmpty(safeCode)) {
                    int userId = AppState.getInstance().getUserId();
                    networkRequester.checkNewPhoneSafe(userId, newPhoneNumber, safeCode, networkCallback);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.logEnter(LOG_TAG);

        initViews();

        // 60000 ms in total with 1000 ms ticks gives about sixty one-second updates; it is built
        // before showStep because steps 1 and 3 start it.
        countDownTimer = new VerifyCountDownTimer(60000L, 1000L);
        showStep(stepIndex);

    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_settingaccountsecure);

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick or finish touches views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
