/*
 * Drives sign-in for the activities built on it. It uses the stored default account to decide
 * whether to skip, shorten or redo sign-in, then chains server requests through one shared
 * listener. A fresh sign-in posts the email and password, trades the returned request token for an
 * access token, then loads the user profile. Each step starts from the previous step's successful
 * reply, and replies are told apart by their request URL. Results land in AppState, shared
 * preferences and UserLoginDb, and the flow ends by opening the main page or the login page and
 * finishing this activity. Failed sign-in requests are retried after one second unless the server
 * reports one of a fixed set of status codes.
 */
package com.tortavia.cling.util;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.tortavia.cling.MainActivity;
import com.tortavia.cling.MainCloudHealthActivity;
import com.tortavia.cling.R;
import com.tortavia.cling.login.LogInActivity;
import com.tortavia.cling.util.baseactivity.ClingGestureActivity;
import com.tortavia.clingsdk.model.AccountInfo;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.Logger;
import com.tortavia.clingsdk.util.UserLoginDb;

import java.util.HashMap;

import org.json.JSONObject;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Subclasses start the flow through checkServerAndSignIn or autoSignIn after onCreate, because
 * handleSignInState posts to the handler created there.
 */
public class ClingSignInActivity extends ClingGestureActivity {
    //request Type
    private String  requestType;

    /**
     * Created in onCreate and used only to post showPageRunnable.
     */
    protected Handler handler;
    /**
     * Cleared when a failed reply's status contains 6011. While it is false, autoSignIn does not
     * retry the stored account and goes to navigateToLogin instead.
     */
    protected boolean passwordCorrect = true;
    /**
     * Chooses the target of showPageRunnable: false opens the main page, true opens LogInActivity.
     */
    protected boolean showLoginPage = false;
    private String requestToken;
    /**
     * Credentials of the account being signed in. They come from the input views or the stored
     * default user and are reused by delayed retries and by the profile step that saves the user.
     */
    protected String email;
    protected String password;
    /**
     * Counts retried sign-in failures; performFullSignIn is the only place that resets it.
     */
    protected int mNetFailedCount = 0;
    private boolean bSignInPending = false;


    /**
     * Runs on the handler. Both branches finish this activity, one through showMainPage and the
     * other directly.
     */
    protected Runnable showPageRunnable = new Runnable() {
        @Override
        public void run() {
            if (!showLoginPage) {
                LogUtil.log(simpleClassName, "mDelayRunnable !bShowMainPage");
                showMainPage();
                dismissWaitingDialog();
            } else {
                LogUtil.log(simpleClassName, "mDelayRunnable bShowMainPage");
                startPage(LogInActivity.class);
                finishActivity();
            }
        }
    };

    /**
     * A single listener serves every request in the chain, so each successful reply has to be
     * routed by its URL.
     */
    protected ResponseListener networkListener = new ResponseListener() {

        @Override
        public void onResponse(UploadRequest request, String strResponse) {
        }

        @Override
        public boolean onResponse(final UploadRequest request, HashMap<String, Object> response) {

            // status_code must be present as a String. equalsIgnoreCase then makes only "200"
            // count as success.
            String statusCode = (String) response.get("status_code");
            boolean bSuccess = statusCode.equalsIgnoreCase("200");
            LogUtil.log(simpleClassName, "login request: %s, status: %s", request, statusCode);
            if (bSuccess && request != null) { //cling request succeeded
                // startsWith still matches the endpoint when the URL carries more text after the
                // path.
                if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/email/login")) {   //user signIn success
                    Map<String, Object> data = (Map) response.get("data");
                    requestToken = (String) data.get("request_token");
                    // The cast unboxes, so userid must arrive as an Integer.
                    int userId = (int) data.get("userid");
                    //handle with the result of login
                    updateLoginStatus(requestToken, userId);
                    // The launch time is stamped only on a fresh email sign-in, not on the shorter
                    // paths in handleSignInState.
                    ClingSharedPreferenceUtil.getInstance().setLaunchTime(System.currentTimeMillis());
                    // Passing this listener keeps the chain going: the reply comes back here under
                    // auth/token.
                    ClingSignInActivity.this.requestAccessToken(requestToken, this);
                } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/token")) { //request access token success
                    LogUtil.log(simpleClassName,"auth/token response received");
                    Map<String,Object> map = (Map) response.get("data");
                    // The access token is kept as AppState.accessToken. cling_id is used only when it is a
                    // String; any other type leaves the serial number null.
                    String deviceName = (String) map.get("access_token");
                    Object serialNumberO = map.get("cling_id");
                    String serialNumber = null;
                    if(serialNumberO instanceof String )
                    {
                        serialNumber =(String)serialNumberO;
                    }
                    // deviceName holds the access_token value, which saveCredentials stores as the
                    // access token.
                    saveCredentials(deviceName,serialNumber);
                    Object heartmac = map.get("heart_mac");
                    String modelName = null;
                    if(heartmac instanceof String ){
                        modelName = (String) heartmac;
                    }
                    // An empty or non-String heart_mac leaves the earlier model name and retry
                    // count untouched.
                    if (modelName != null && modelName.length() > 0) {
                        saveHeartMac(modelName);
                    }
                    // Cloud health builds skip the daily goal request. The profile load runs for
                    // every build, and its reply is handled by the next branch.
                    if (!ClingCommonUtil.isCloudHealthBuild()) {
                        ClingSignInActivity.this.networkRequester.getGoal("day", this);
                    }
                    ClingSignInActivity.this.loadUserProfile(this);
                } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) { //get userprofile success
                    //go into main page
                    LogUtil.log(simpleClassName, "signin response user/profile/get is "+response.toString());
                    // The signed-in account becomes the stored default user that autoSignIn reads
                    // on the next start, as LogInActivity's own sign-in keeps it.
                    UserLoginDb.clearDefaultUser();
                    // new JSONObject(response) serializes the whole profile reply, which is stored
                    // with the user as a string.
                    UserLoginDb.saveUser(email, password, TimeUtils.getCurrentMillis(), AppState.getInstance().requestToken,
                            AppState.getInstance().getCurrentUserId(), AppState.getInstance().accessToken, null,
                            new JSONObject(response).toString(), true);
                    showToast(getString(R.string.String_Sign_Success));
                    showMainPage();
                    dismissWaitingDialog();
                }
            } else {
                // This uses contains, not equals, so any status text holding 6011 marks the
                // password wrong and sets the logout flag. Other failures only dismiss the dialog.
                if(statusCode.contains("6011")){
                    passwordCorrect = false;
                    ClingSharedPreferenceUtil.getInstance().setLogoutFlag();
                }
                dismissWaitingDialog();
            }
            // Returns true for every reply, routed or not. Successful replies to other URLs, such
            // as the goal request, do nothing here.
            return true;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object o) {
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object response) {

            boolean bReplySuccess;
            // The post-increment compares before counting. While the count is 0 through 7 this
            // branch runs and may retry, so up to eight failures are retried. On the ninth failure
            // the count is 8, so the else branch shows the error without a retry. Requests of
            // other types never touch the count.
            if(request != null && request.type.equals("signInRequest") && mNetFailedCount++ < 8){
                   bReplySuccess = false;
                   LogUtil.log(simpleClassName, "onNetworkFailed if is in");
                   bSignInPending = false;
                   if (response instanceof  String){
                       LogUtil.log(simpleClassName,"onNetworkFailed obj is String "+response.toString());
                       com.google.gson.Gson gson =new com.google.gson.Gson();
                       HashMap<String,Map> newHashmap = new HashMap<>();
                       Map<String,Object> map = null;
                       try {
                           // The body is read as a generic map. A non-JSON body is logged and
                           // leaves map null, which leads to the error toast and a retry.
                           map = gson.fromJson((String) response,newHashmap.getClass());
                       } catch (com.google.gson.JsonParseException e) {
                           LogUtil.log(simpleClassName, "onNetworkFailed body is not JSON");
                       }
                       if(map != null) {
                           int  status_code = GeoUtil.getInt(map, "status_code");
                           // These status codes end the retry loop: the dialog closes, and a
                           // message is shown only when getLoginErrorText has one for the code.
                           if( status_code == 6001 || status_code == 6002
                                   || status_code == 6003 || status_code == 6010
                                   || status_code == 6011 || status_code == 6015
                                   ||status_code == 6018 ){
                               bReplySuccess = true; //permanent error don't need retry.
                               dismissWaitingDialog();
                               if(ClingCommonUtil.getLoginErrorText(status_code) != null) {
                                   showToast(ClingCommonUtil.getLoginErrorText(status_code));
                               }
                           }
                           else    showErrorToast(response);
                       }
                        else    showErrorToast(response);
                    }
                    else  showErrorToast(response);

                   // Any other failure signs in again with the same fields after 1000 ms.
                   if(!bReplySuccess)
                   {
                       requestSignInAfterDelay(1000);
                   }
            }
            else{
                LogUtil.log(simpleClassName, "onNetworkFailed else is in");
                dismissWaitingDialog();
                showErrorToast(response);
            }
        }
    };


    /**
     * Sleeps on a new background thread, then calls requestUserSignIn with the email and password
     * fields as they are at that moment. An interrupt during the sleep drops this retry.
     */
    private void requestSignInAfterDelay(final long val) {

        final long delayTime = val;
        LogUtil.log(simpleClassName, "postSignInRequest");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayTime);
                    requestUserSignIn(email, password);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();



    }

    /**
     * A null serial number still overwrites AppState.serialNumber, but GeoUtil's cling id is set
     * only when a value is present. The token is written both to preferences and to AppState.
     */
    private void saveCredentials(String deviceName, String serialNumber) {
        AppState.getInstance().serialNumber = serialNumber;
        LogUtil.log(simpleClassName, ""+AppState.getInstance().serialNumber);
        if (serialNumber != null) {
            GeoUtil.setClingId(serialNumber);
        }
        ClingSharedPreferenceUtil.getInstance().setAccessToken(deviceName);
        AppState.getInstance().accessToken = deviceName;
    }



    private void saveHeartMac(String modelName) {
        // Whenever a heart MAC is saved, the retry count is set to 16 along with the model name.
        AppState.getInstance().retryCount = 16;
        AppState.getInstance().modelName = modelName;
    }

    /**
     * Picks the main activity by build type, then finishes this one.
     */
    private void showMainPage() {
        LogUtil.log(simpleClassName, "showMainPage is in");
        Class<?>mainPageClass;
        if (ClingCommonUtil.isCloudHealthBuild()) {
            mainPageClass = MainCloudHealthActivity.class;
        }else {
            mainPageClass = MainActivity.class;
        }
        startPage(mainPageClass);
        finishActivity();
    }

    protected void checkServerAndSignIn() {
        autoSignIn(true);
    }

    /**
     * Redoes sign-in from scratch: it clears the saved access token, then either hands over to
     * LogInActivity on cloud health builds or signs in with the typed credentials.
     */
    protected void performFullSignIn() {
        mNetFailedCount = 0;
        LogUtil.log(simpleClassName,"mNetFailedCount is "+mNetFailedCount);
        // With no networkService the method returns before the stored access token is cleared.
        if (networkService == null) {
            return;
        }
        ClingSharedPreferenceUtil.getInstance().setAccessToken(null);
        boolean cloudHealth = ClingCommonUtil.isCloudHealthBuild();
        if (cloudHealth) {
            // Unlike showMainPage, this path leaves this activity running.
            startPage(LogInActivity.class);
        }
        else {
            readCredentialsFromInputs();
            requestUserSignIn(email, password);
        }
    }

    /**
     * Either view may be absent. The field then keeps its earlier value, such as the stored user's
     * credentials.
     */
    protected void readCredentialsFromInputs() {
        AutoCompleteTextView emailTxt = (AutoCompleteTextView) ClingSignInActivity.this.findViewById(R.id.EditText_SignIn_Email);
        TextView passwordTxt = (TextView) ClingSignInActivity.this.findViewById(R.id.EditText_SignIn_Password);

        if (emailTxt != null) {
            email = emailTxt.getText().toString();
        }
        if (passwordTxt != null) {
            password = passwordTxt.getText().toString();
        }

        // The health summary is updated only when both values are non-empty.
        if (email != null && email.length() > 0 && password != null && password.length() > 0) {
            AppState.getInstance().getHealthSummary().username = email;
            AppState.getInstance().getHealthSummary().password = password;
        }
    }

    /**
     * Checks the stored account in order and takes the shortest path it allows. An expired login
     * redoes the full sign-in. An account needing relogin resumes at the access-token step with
     * its stored request token. Missing user info resumes at the profile step with the stored
     * access token. Otherwise the stored profile is used directly.
     */
    protected void handleSignInState(AccountInfo culim) {

        LogUtil.log(simpleClassName, "sign in: " + culim.toString());
        if (UserLoginDb.isLoginExpired(culim)) {
            LogUtil.log(simpleClassName, "full log in");
            performFullSignIn();
        }
        else if (UserLoginDb.needsRelogin(culim)) {

            LogUtil.log(simpleClassName, "log in start from access token");
            showDefaultWaitingDialog();
            updateLoginStatus(culim.requestToken, culim.userId);
            requestAccessToken(culim.requestToken, networkListener);
        }
        else if (UserLoginDb.isUserInfoMissing(culim)) {

            LogUtil.log(simpleClassName, "log in start from user profile");
            showDefaultWaitingDialog();
            updateLoginStatus(culim.requestToken, culim.userId);
            saveCredentials(culim.accessToken, culim.clingId);
            if (!ClingCommonUtil.isCloudHealthBuild()) {
                networkRequester.getGoal("day", networkListener);
            }
            loadUserProfile(networkListener);
        }
        else{
            LogUtil.log(simpleClassName, "NO login needed");
            // Restores the stored account and queues the goal refresh before the page switch.
            applyUserProfile(culim);
            showToast(getString(R.string.String_Already_Sign_In));
            showDefaultWaitingDialog();
            showLoginPage = false;
            // After 200 ms the runnable opens the main page, because showLoginPage was just set to
            // false.
            handler.postDelayed(showPageRunnable, 200);
        }
    }

    /**
     * Restores state from the stored account alone. applyUserLogin runs first, then the request
     * token, user id and access token are set the same way a sign-in reply would set them.
     */
    protected void applyUserProfile(AccountInfo culim) {
        UserLoginDb.applyUserLogin(culim);
        updateLoginStatus(culim.requestToken, culim.userId);
        saveCredentials(culim.accessToken, culim.clingId);
        if (!ClingCommonUtil.isCloudHealthBuild()) {
            if (networkRequester != null) {
                networkRequester.getGoal("day", networkListener);
            }
        }
    }

    protected void requestUserSignIn(String username, String password) {
        // 3 * 60 * 1000 is 180000 milliseconds, or three minutes.
        showWaitingDialog(null, 3 * 60 * 1000);
        LogUtil.log(simpleClassName, "jdoe userSignInRequest aaa");
        if (username == null || password == null) {
            LogUtil.log(simpleClassName, "jdoe userSignInRequest bbb");
            return;
        }
        // onNetworkFailed retries only requests whose type is signInRequest.
        requestType = "signInRequest";
        if (networkRequester != null) {
            networkRequester.signIn(username, password, networkListener);
        }
        else {
            // With no requester there is nothing to wait for, so the dialog is closed.
            dismissWaitingDialog();
        }
    }

    /**
     * bShowAll decides what happens without a usable stored account: false returns quietly, while
     * true sets showLoginPage and falls through to navigateToLogin.
     */
    protected void autoSignIn(boolean bShowAll) {
        String server = null;

        // Server-config builds check that setup is done. Other builds choose the picture upload
        // URL from the stored server domain.
        if (ClingCommonUtil.isServerConfigBuild()) {
            if(!ClingSharedPreferenceUtil.getInstance().isServerConfigDone()){
                LogUtil.log(simpleClassName, "!isServerConfigDone");
                navigateToLogin();
            }
        }
        else {
            server = ClingSharedPreferenceUtil.getInstance().getServerDomain();
            // An empty or missing domain leaves the uploader's URL as it is.
            if (!TextUtils.isEmpty(server))
            {
                if (server.contains("203.0.113.1"))
                    PictureUploader.setServerUrl("http://203.0.113.2:8091/api/direct");
                if (server.contains("203.0.113.3"))
                    PictureUploader.setServerUrl("http://203.0.113.3:8091/api/direct");
            }
        }

        AccountInfo culim = UserLoginDb.getDefaultUser();
        boolean isLogout = ClingSharedPreferenceUtil.getInstance().isLogoutEntry();
        LogUtil.log(simpleClassName, "ClingSharedPreferenceUtil.getInstance().isLogoutEntry():"+isLogout);
        LogUtil.log(simpleClassName, "culim == null?" + (culim == null));
        // A set logout flag hides the stored account, so the user is treated as signed out.
        if (isLogout || culim == null) {
            if (!bShowAll) {

                return;
            } else {
                LogUtil.log(simpleClassName, "No default user is exist");
                blinkEnabled = false;
                showLoginPage = true;
            }
        } else {
            LogUtil.log(simpleClassName, "default user is exist");
            blinkEnabled = true;
            Logger.info(simpleClassName, "isAutoSignIn : " + blinkEnabled);
            //default user exists

            AppState.getInstance().accountInfo = culim;

            // Seeding the fields from the stored account lets later steps, including
            // updateLoginStatus and the final saveUser, work with that account.
            email = culim.username;
            password = culim.password;

            // After a wrong-password reply this is false, so the stored account is not tried and
            // control reaches navigateToLogin.
            if (passwordCorrect) {
                LogUtil.log(simpleClassName, "isPasswordCorrect");
                handleSignInState(culim);
                return;
            } else {
                LogUtil.log(simpleClassName, "! isPasswordCorrect");
            }
        }
        navigateToLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler() binds to the looper of the thread running onCreate.
        handler = new Handler();
    }

    /**
     * Only a non-empty key makes the current email the default user and clears the logout flag.
     * The user id and the request token are always written.
     */
    public void updateLoginStatus(String akey, int userid) {
        ClingSharedPreferenceUtil mSettings = ClingSharedPreferenceUtil.getInstance();;
        if (akey != null && akey.length() > 0) {
            // The default user is taken from the email field, so that field must be set before
            // this call, as the sign-in paths do.
            UserLoginDb.clearDefaultUser();
            UserLoginDb.setDefaultUser(email);
            mSettings.clearLogoutFlag();
            mSettings.setLoginFlag(true);
        }
        AppState.getInstance().getCachedUserInfo().userId = userid;
        // Written even when akey is null or empty, which replaces any earlier request token.
        AppState.getInstance().requestToken = akey;
    }
}
