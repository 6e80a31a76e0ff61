/*
 * Binds or changes the user's phone number in two steps: request a verification code, then submit
 * it. The retrieve button checks the number, starts a 60-second countdown that disables the
 * button, and asks the server for a code; the captcha in the reply is stored in captchaFromServer.
 * The OK button compares the typed code with that captcha, ignoring case, and then sends a bind
 * request if the cached profile has no phone, or a change request if it has one. Every network
 * result goes to requestCallback, which picks its handling by URL prefix. phoneNumber is shared
 * state: it is captured when the code is requested and reused at submit.
 */
package com.tortavia.cling.social;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class SyncMobileActivity extends ClingFinalBaseActivity {

    private final String logTag = SyncMobileActivity.class.getSimpleName();

    private int syncMobileType = 0;

    private EditText phoneNumberInput = null;
    private EditText verifyCodeInput = null;

    private Button retrieveCodeButton = null;
    private Button syncOkButton = null;

    private String phoneNumber = null;
    private String enteredVerifyCode = null;
    /**
     * Stays null until a captcha response arrives; equalsIgnoreCase(null) returns false, so
     * submitting before then shows the code-error toast.
     */
    private String captchaFromServer = null;
    private String savedText = null;

    private RetrieveCodeTimer retrieveCodeTimer = null;

    /**
     * Returning true for IME_ACTION_NEXT consumes that action on the code field, so the default
     * handling does not run; any other action returns false and gets default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new
            TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        handled = true;
                    }

                    return handled;
                }
            };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Btn_social_retrievecode:
                    //获取验证码
                    phoneNumber = phoneNumberInput.getText().toString();
                    if (true == ClingCommonUtil.isPhoneNumber(phoneNumber)) {
                        // The countdown starts before the request, so the button is disabled at
                        // once; a failed captcha request cancels it in onNetworkFailed.
                        retrieveCodeTimer.start();
                        showProgress();
                        networkRequester.sendPhoneBindVeriCode(phoneNumber, requestCallback);
                    } else {
                        showToast(R.string.ERROR_INCORRECT_PHONE_NUMBER);
                    }

                    break;
                case R.id.Btn_social_syncmobileOK:
                    //绑定
                    submitPhoneBinding();

                    break;
                default:
                    break;
            }
        }
    };

    private ResponseListener requestCallback = new ResponseListener() {

        @Override
        public void onNetworkFailed(UploadRequest request, Object errorCause) {
            dismissWaitingDialog();
            // Failures without a request or URL skip the button reset but still reach the error
            // toast.
            if ((request != null) && (request.url != null)) {
                if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/captcha")) {
                    //捕捉到检查验证码请求
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            retrieveCodeTimer.cancel();
                            updateRetrieveButton(true, 0);
                        }
                    });
                }
            }
            // The error toast appears for every failure, including failed bind and change
            // requests, which leave the screen open.
            showErrorToast(errorCause);
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String response) {
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object response) {
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> response) {
            LogUtil.debug(logTag, "response map received");
            // The handling is chosen by URL prefix on the server base URL. Responses to other URLs
            // fall through untouched but still return true.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/captcha")) {
                //根据返回信息决定如何处理界面显示
                dismissWaitingDialog();

                //得到正确的验证码
                Map<String, String> rspObj = (Map<String, String>) response.get("data");
                captchaFromServer = rspObj.get("captcha");
                LogUtil.debug(logTag, "veriCodefromWeb received");
            } else if ((request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/phone/bind"))
                    || (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/phone" +
                    "/change"))) {
                LogUtil.debug(logTag, "request for bind");
                dismissWaitingDialog();

                //更新用户的本机缓存
                UserProfile2 userInfo = AppState.getInstance().getCachedUserInfo();
                // Writing the phone into the cached profile in place means a later submit sees a
                // non-null phone and sends a change request instead of a bind.
                userInfo.phone = phoneNumber;
                LogUtil.debug(logTag, "phoneNum is " + phoneNumber);
                showToast(R.string.Text_BindPhone_ToastBindSuccess);
                // finishActivity runs on the UI thread because the activity is closed from a
                // network callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishActivity();
                    }
                });

            }
            return true;
        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logCreate(logTag);

        swipeBackEnabled = true;

        navigationBar.setNavTitle(R.string.Text_social_syncmobile_Navigationbar);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        // initListView does not assign a list on this screen, so the null check guards the pull
        // settings.
        if (null != refreshListView) {
            refreshListView.setPullLoadEnable(false);
            refreshListView.setPullRefreshEnable(false);
        }

        Intent intent = this.getIntent();
        if (null != intent) {
            Bundle extraBundle = intent.getExtras();
            if (null != extraBundle) {
                syncMobileType = extraBundle.getInt("syncmobiletype");
            }
        }
        // Counts 60 seconds in 1-second ticks; for example, a tick with 45000 ms left shows 45 on
        // the button.
        retrieveCodeTimer = new RetrieveCodeTimer(60 * 1000, 1000);
        this.initViews();
        this.setupListeners();
    }

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_social_syncmobile_navigationbarview);
    }

    @Override
    protected void initListView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onLoadMore(boolean manually) {

    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_syncmobile);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the button after the activity is gone.
        if (retrieveCodeTimer != null) {
            retrieveCodeTimer.cancel();
        }
        super.onDestroy();
    }

    protected void initViews() {
        phoneNumberInput = (EditText) findViewById(R.id.Edit_social_enterphonenumber);
        verifyCodeInput = (EditText) findViewById(R.id.Edit_social_entercode);
        retrieveCodeButton = (Button) findViewById(R.id.Btn_social_retrievecode);
        syncOkButton = (Button) findViewById(R.id.Btn_social_syncmobileOK);
    }

    protected void setupListeners() {
        verifyCodeInput.setOnEditorActionListener(editorActionListener);
        retrieveCodeButton.setOnClickListener(clickListener);
        syncOkButton.setOnClickListener(clickListener);
    }

    private void updateRetrieveButton(Boolean enabled, long leftTime) {
        String text;

        retrieveCodeButton.setEnabled(enabled);
        if (false == enabled) {
            retrieveCodeButton.setBackgroundResource(R.drawable
                    .shape_signupphone_vercodebuttondisable);
            // Integer division drops the remainder, so 59400 ms left is shown as 59.
            text = String.format(getString(R.string.Text_SignUpPhone_CountDownFormat), leftTime
                    / 1000);
            retrieveCodeButton.setText(text);
        } else {
            retrieveCodeButton.setBackgroundResource(R.drawable
                    .shape_signupphone_vercodebutton);
            text = getString(R.string.Button_SignUpPhone_RetrieveVericode);
            retrieveCodeButton.setText(text);
        }
    }

    private void submitPhoneBinding() {
        String errorMsg = null;

        enteredVerifyCode = verifyCodeInput.getText().toString();
        UserProfile2 cachedInfo = AppState.getInstance().getCachedUserInfo();
        // phoneNumber is null until the retrieve button has accepted a valid number, which blocks
        // submitting before a code was requested.
        if ((null == phoneNumber) || (null == enteredVerifyCode)) {
            errorMsg = getString(R.string.Text_BindPhone_ToastBindEmptyError);
        } else {
            LogUtil.debug(logTag, "veriCodeInput received");
            if (true == enteredVerifyCode.equalsIgnoreCase(captchaFromServer)) {
                // If networkRequester is null, nothing is sent and no toast is shown, because
                // errorMsg stays null.
                if (null != networkRequester) {
                    //发起服务器请求来绑定手机信息
                    showProgress();
                    if (phoneNumber != null) {
                        // A null cached phone selects the first-time bind endpoint; any existing
                        // phone selects the change endpoint.
                        if (null == cachedInfo.phone) {
                            //说明是另外一台手机注册，第一次验证
                            networkRequester.requestPhoneBind(phoneNumber, requestCallback);
                        } else {
                            //说明不是第一次注册，是更改手机号码
                            networkRequester.requestPhoneChange(phoneNumber, requestCallback);
                        }
                    }
                }

            } else {
                errorMsg = getString(R.string.Text_SignUpPhone_ToastSignupVeriCodeError);
            }
        }

        if (null != errorMsg) {
            showToast(errorMsg, Toast.LENGTH_SHORT);
        }
    }

    //验证码倒计时显示
    class RetrieveCodeTimer extends CountDownTimer {
        /**
         * onCreate sets the total and tick interval, and the retrieve click starts it. The timer
         * drives the button between a disabled countdown and the enabled retrieve label.
         */
        public RetrieveCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is enabled and its label goes back to the
            // retrieve text.
            updateRetrieveButton(true, 0);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateRetrieveButton(false, millisUntilFinished);
        }
    }

}
