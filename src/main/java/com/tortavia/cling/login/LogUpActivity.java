/*
 * Email sign-up screen: it checks the typed email and password locally, points the network layer
 * at a server, and then walks a chain of requests until a profile is loaded. The isChinaServer
 * flag comes from the intent extras. It picks the server set and whether the switch-to-phone
 * button shows. configureServer must run before requestSignup, because signupListener tells its
 * responses apart by URL prefixes built from the base URL that configureServer sets. One listener
 * handles the whole chain: the sign-up reply stores the request token and requests an access
 * token, the token reply stores it and loads the profile, and the profile reply saves the user and
 * opens the profile pages.
 */
package com.tortavia.cling.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class LogUpActivity extends ClingBaseActivity {
    private static final String TAG = LogUpActivity.class.getSimpleName();
    TextView emailField;
    TextView passwordField;
    EditText confirmField;
    private String email;
    private String password;
    private String confirmPassword;
    /**
     * Starts true and is overwritten in onCreate only when the intent carries extras;
     * Bundle.getBoolean gives false if the "signup_ischina" key is absent from a present bundle.
     */
    private boolean isChinaServer = true;
    /**
     * Kept from the sign-up reply so the later profile reply can store the same request token with
     * the user record.
     */
    private String requestToken;

    /**
     * Reads all three fields fresh on each call and returns early with the generic sign-up error
     * toast on any local rule failure.
     */
    private void requestSignup() {
        LogUtil.debug(TAG, "requestSignup()");

        email = emailField.getText().toString();
        password = passwordField.getText().toString();
        confirmPassword = confirmField.getText().toString();

        if (email.length() < 6 ||
                password.length() < 8 ||
                !password.equals(confirmPassword) || password.contains(" ")) {
            showToast(R.string.Text_SignUp_Error);
            return;
        }

        // the password may only consist of letters and digits and must contain both
        char[] things = password.toCharArray();
        int letterCnt = 0;
        int digitCnt = 0;
        boolean hasLetter = false;
        boolean hasDigit = false;
        for (int i = 0; i < things.length; ++i) {
            if ((things[i] >= 'A' && things[i] <= 'Z') || (things[i] >= 'a' && things[i] <= 'z')) {
                letterCnt++;
                hasLetter = true;
            }
            if (things[i] >= '0' && things[i] <= '9') {
                digitCnt++;
                hasDigit = true;
            }
        }

        // Only ASCII letters and digits are counted. "abc1234!" gives 7 counted of length 8 and
        // fails, and so does "abcdefgh" (no digit). "abc12345" passes.
        if (letterCnt + digitCnt != password.length() || !hasLetter || !hasDigit) {
            showToast(R.string.Text_SignUp_Error);
            return;
        }

        // With no requester nothing is sent and no toast appears; a false return from
        // signUpAsAndroid closes the waiting dialog and reports the email as invalid.
        if (networkRequester != null) {
            showDefaultWaitingDialog();
            if (!networkRequester.signUpAsAndroid(email, password, signupListener)) {
                dismissWaitingDialog();
                showToast(R.string.EditText_SignUp_Email_NOT_VALID);
            }
        }
    }

    @Override
    protected void goBack() {
        cancelAndFinish();
    }

    @Override
    protected void onNetworkReady() {
        /*
         * nothing to do
		 */
    }

    /**
     * Passed back into requestAccessToken and loadUserProfile, so the sign-up, token and profile
     * replies all arrive in this one onResponse.
     */
    private final ResponseListener signupListener = new ResponseListener() {

        @Override
        public void onResponse(UploadRequest request, String responseBody) {
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> responseMap) {
            // A null map skips every branch and ends at the network-failed toast below.
            if (responseMap != null) {
                LogUtil.debug(TAG, "signup response: %s", responseMap.get("status_code"));
                String status = (String) responseMap.get("status_code");
                // Any status other than "200" (case ignored) closes the dialog and shows the
                // server's error_msg if one is present. The response is still reported as handled.
                if (!status.equalsIgnoreCase("200")) {
                    dismissWaitingDialog();
                    String errMsg = (String) responseMap.get("error_msg");
                    if (errMsg != null)
                        showToast(errMsg);
                    return true;
                } else {
                    Map<String, Object> data = (Map<String, Object>) responseMap.get("data");
                    if (data != null) {
                        // Prefix match against the current mServerBaseUrl; if the base URL changed
                        // between sending and receiving, none of the three branches would match.
                        if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/SignUp")) {
                            requestToken = (String) data.get("request_token");
                            int userId = ClingCommonUtil.getIntValue(data, "userid");
                            AppState.getInstance().getCachedUserInfo().userId = userId;

                            ClingCommonUtil.initDatabase(LogUpActivity.this);
                            AppState.getInstance().requestToken = requestToken;
                            // The previous default user is cleared before this one is saved as
                            // default (last argument true). At this point the access token in
                            // AppState predates the token request.
                            UserLoginDb.clearDefaultUser();

                            String profileStr = new JSONObject(responseMap).toString();
                            UserLoginDb.saveUser(
                                    email,
                                    password,
                                    TimeUtils.getCurrentTime(),
                                    requestToken,
                                    AppState.getInstance().getCurrentUserId(),
                                    AppState.getInstance().accessToken,
                                    AppState.getInstance().serialNumber,
                                    profileStr,
                                    true
                            );

                            // The token exchange runs only with a positive user id and a non-empty
                            // request token; otherwise the chain stops here.
                            if (userId > 0 && requestToken != null && requestToken.length() > 0) {
                                requestAccessToken(requestToken, signupListener);
                            }

                            return true;
                        } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/token")) {
                            String accessToken = (String) data.get("access_token");
                            AppState.getInstance().accessToken = accessToken;
                            // The access token is kept both in memory (AppState) and in
                            // preferences, and the login flag is set before the profile is
                            // requested.
                            ClingSharedPreferenceUtil.getInstance().setAccessToken(accessToken);
                            AppState.getInstance().bound = true;
                            ClingSharedPreferenceUtil.getInstance().setLoginFlag(true);
                            loadUserProfile(signupListener);
                            return true;
                        } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
                            // Last step of the chain: the user is saved again, now with the full
                            // profile reply as JSON and a null serial number, and the screen is
                            // replaced by the profile pages.
                            dismissWaitingDialog();

                            UserLoginDb.clearDefaultUser();
                            String profileStr = new JSONObject(responseMap).toString();
                            UserLoginDb.saveUser(
                                    email,
                                    password,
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
                        // A 200 reply with data but an unmatched URL is treated as handled without
                        // a toast.
                        return true;
                    } else {
                        // A 200 reply without a data map closes the dialog and falls through to
                        // the network-failed toast.
                        dismissWaitingDialog();
                    }
                }
            } else {
                dismissWaitingDialog();
            }
            showToast(R.string.Text_network_failed);
            return true;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object ctx) {
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object ctx) {
            // Transport failure: the dialog is closed and the error carried in ctx is shown.
            dismissWaitingDialog();
            showErrorToast(ctx);
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }
    };

    private void configureServer() {
        ClingSharedPreferenceUtil sp = ClingSharedPreferenceUtil.getInstance();
        String emailStr = emailField.getText().toString();
        if (isChinaServer) {
            // The base URL is read back from preferences after the last-used domain is set, rather
            // than taken from the value just written.
            sp.setLastUsedServerDomain(ClingNetWorkService.getApiServerAddr());
            AppState.getInstance().retainFlag = true;
            ClingNetWorkService.mServerBaseUrl = sp.getServerDomain();
            PictureUploader.setServerUrl("http://203.0.113.1:8091/api/direct");
            // Etehealth builds replace the picture upload URL set on the line above.
            if (ClingCommonUtil.isPackageEtehealth()) {
                PictureUploader.setServerUrl("http://203.0.113.2:8091/api/direct");
            }
        } else {
            sp.setLastUsedServerDomain("http://203.0.113.3:8068/");
            AppState.getInstance().retainFlag = true;
            ClingNetWorkService.mServerBaseUrl = sp.getServerDomain();
            PictureUploader.setServerUrl("http://203.0.113.3:8091/api/direct");
        }

        String json = sp.getUsersDomains();
        Map<String, Object> map;
        // A null or empty stored JSON starts a new map, so the first sign-up writes a one-entry
        // map.
        if (!TextUtils.isEmpty(json)) {
            map = ClingCommonUtil.parseJsonToMap(json);
        } else {
            map = new HashMap<>();
        }
        map.put(emailStr, ClingNetWorkService.mServerBaseUrl);
        json = ClingCommonUtil.toJson(map);
        sp.setUsersDomains(json);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);
        setContentView(R.layout.activity_signup);

        // Etehealth builds move the logo down 70 dp; the cast assumes the logo sits in a
        // RelativeLayout.
        if (ClingCommonUtil.isPackageEtehealth()) {
            ImageView logo = findViewById(R.id.Image_SignUp_Logo);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logo
                    .getLayoutParams();
            layoutParams.topMargin = GeoUtil.dpToPx(70.0F);
            logo.setLayoutParams(layoutParams);
        }

        needNetworkService = true;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                isChinaServer = bundle.getBoolean("signup_ischina");
            }
        }

        emailField = (TextView) findViewById(R.id.EditText_SignUp_Email);
        passwordField = (TextView) findViewById(R.id.EditText_SignUp_Password);
        confirmField = (EditText) findViewById(R.id.EditText_SignUp_Confirm);
        // Pressing Done on the confirm field hides the keyboard and then does what the sign-up
        // button does.
        confirmField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId,
                                          KeyEvent event) {
                LogUtil.debug(TAG, "actionid=%d, event=%s", actionId, event);
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboardOnEdit(confirmField);
                    configureServer();
                    requestSignup();
                    return true;
                }
                return false;
            }
        });

        ImageView cancelButton = (ImageView) findViewById(R.id.Image_SignUp_NavigationBack);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cancelAndFinish();
            }
        });

        Button phoneRegisterButton = findViewById(R.id.Button_SignUp_SwitchPhone);
        // Phone sign-up is offered only on the China server and only outside Etehealth builds.
        phoneRegisterButton.setVisibility((isChinaServer && !ClingCommonUtil.isPackageEtehealth()) ? View.VISIBLE : View.GONE);
        phoneRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is finished, so going back from phone sign-up does not return here.
                startPage(LogUpPhoneActivity.class);
                finishActivity();

            }
        });

        Button signupButton = (Button) findViewById(R.id.Button_SignUp_SignUpButton);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // configureServer also runs when requestSignup then fails validation, so the
                // email-to-domain entry is written even for rejected input.
                configureServer();
                requestSignup();
            }
        });


    }

    @Override
    protected boolean skipSessionCheck() {
        return true;
    }
}
