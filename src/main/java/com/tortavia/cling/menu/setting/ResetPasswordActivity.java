/*
 * Runs a two-page password-reset screen: the first page takes a user name and finds which server
 * that user belongs to, and the second offers reset by phone or by email. The name is first looked
 * up in a JSON user-to-domain map cached in shared preferences. On a miss the server address is
 * requested over the network, and networkCallback handles the reply on the UI thread by storing
 * the domain and moving on. pageIndex records the visible page, updatePageVisibility slides the
 * pages to match it, and goBack returns from page 1 to page 0 before leaving the activity.
 */
package com.tortavia.cling.menu.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.startup.StringResources;
import com.tortavia.cling.social.SyncMobileActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class ResetPasswordActivity extends ClingNavigationActivity {

    private static final String TAG = "ResetPasswordActivity";
    /**
     * Page shown: 0 is the user-name input page and 1 is the reset-options page. The Next handler
     * or a server reply sets it to 1, and goBack sets it back to 0.
     */
    private int pageIndex = 0;

    @Override
    protected void onSlideAnimationDone(View view) {
        // Receives the page that should disappear once a slide ends; GONE rather than INVISIBLE so
        // the hidden page takes no layout space.
        view.setVisibility(View.GONE);
    }

    @Override
    protected void goBack() {
        // Back from the options page returns to the input page; only from page 0 does the base
        // class handle back and leave the screen.
        if (pageIndex == 0) {
            super.goBack();
        } else {
            pageIndex = 0;
            updatePageVisibility();
        }
    }

    @Override
    protected void findNavigationBar() {
        super.findNavigationBar();
        // Points navigationBar at this layout's bar after the base lookup, so the title set in
        // onCreate lands on this screen's bar.
        this.navigationBar = (NavigationBarView) findViewById(R.id.nvb_reset_password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationBar.setNavTitle(R.string.reset_password);
        LogUtil.logEnter(TAG);
        setupNextButton();
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_reset_with_phone);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.Lay_Reset_Password_Btm);
        // For the isPackageEtehealth() build the bottom area is made INVISIBLE, so it keeps its
        // space but shows nothing.
        if (ClingCommonUtil.isPackageEtehealth()) {
            linearLayout.setVisibility(View.INVISIBLE);
        }
        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // When logged in, the phone route opens only if the cached user has a non-empty
                // phone. Both emailVerified branches apply the same phone test, so the outcome
                // depends on the phone alone, and without one the bind-phone dialog is shown.
                // Logged-out users go straight to the phone route.
                if (AppState.getInstance().loggedIn) {
                    boolean emailVerified = AppState.getInstance().getCachedUserInfo().emailVerified;
                    String phone = AppState.getInstance().getCachedUserInfo().phone;
                    if (!emailVerified) {
                        if ((phone != null) && (phone.length() > 0)) {
                            Bundle bundle = new Bundle();
                            // VIA_WAY 0 is passed for the phone route and 1 for the email route
                            // below; both open SetPasViaPhoneActivity.
                            bundle.putInt("VIA_WAY", 0);
                            startPage(SetPasViaPhoneActivity.class, bundle);
                            return;
                        }
                    } else if ((phone != null) && (phone.length() > 0)) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("VIA_WAY", 0);
                        startPage(SetPasViaPhoneActivity.class, bundle);
                        return;
                    }
                    showBindPhoneDialog();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("VIA_WAY", 0);
                    startPage(SetPasViaPhoneActivity.class, bundle);
                }
            }
        });

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_reset_with_email);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user may reset by email only when the cached email is verified,
                // otherwise a toast explains why not. A logged-out user is sent on with no check.
                if (AppState.getInstance().loggedIn) {
                    boolean emailVerified = AppState.getInstance().getCachedUserInfo().emailVerified;
                    LogUtil.debug(TAG, "IsSignUpEmail is " + emailVerified);
                    if (emailVerified) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("VIA_WAY", 1);
                        startPage(SetPasViaPhoneActivity.class, bundle);
                    } else {
                        showToast(getString(R.string.Toast_ResetPwdError_SignUpWithoutEmail));
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("VIA_WAY", 1);
                    startPage(SetPasViaPhoneActivity.class, bundle);
                }
            }
        });

        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.cannot_solve_tip2));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Underlines only the first four characters of the tip. With EXCLUSIVE_INCLUSIVE, text
        // inserted right after the fourth character would also be underlined.
        builder.setSpan(underlineSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView tvClickHere = (TextView) findViewById(R.id.tv_cannot_reset_click_here);
        tvClickHere.setText(builder);
        tvClickHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallDialog();
            }
        });
    }

    private void callSupportPhone() {
        // ACTION_DIAL opens the dialer with the number filled in and places no call itself, so the
        // user still has to press call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+15555550100"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showCallDialog() {
        // The dialog is built by the base class helper; the two buttons are added below.
        AlertDialog dialog = createAlertDialog(this, AlertDialog.THEME_HOLO_DARK, getString(StringResources.callPhoneTitleRes), getString(R.string.call_phone_dialog_context));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.TEXT_CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.TEXT_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The listener is attached only to the positive button, so only the
                // BUTTON_POSITIVE case can occur and it dials the support number.
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        callSupportPhone();
                        break;
                }
            }
        });
        dialog.setCancelable(true);
        // The back key can close this dialog, but a tap outside it cannot.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled; when its first permission is granted the support number
        // is dialled.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callSupportPhone();
                }
        }
    }

    private void showBindPhoneDialog() {
        String message = getString(R.string.Dialog_ResetPwd_GotoBindPhone);
        AlertDialog dialog = createAlertDialog(this, AlertDialog.THEME_HOLO_DARK, getString(R.string.DialogTitle_ResetPwd_GotoBindPhone), message);

        dialog.setIcon(R.drawable.app_about_3x);
        // The bind-phone dialog can be closed only with its own buttons: neither back nor an
        // outside tap dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.String_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Bundle bundle = new Bundle();
                // syncmobiletype 1 is the value handed to SyncMobileActivity when it is opened
                // from here.
                bundle.putInt("syncmobiletype", 1);
                startPage(SyncMobileActivity.class, bundle);
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.String_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialog.show();
    }

    @Override
    protected boolean skipSessionCheck() {
        // The session check is skipped while logged out, so this screen works before sign-in;
        // logged-in users keep the base class check.
        return !AppState.getInstance().loggedIn;
    }

    /**
     * Shows the target page first, then animates, and hides the other page only when the animation
     * ends through onSlideAnimationDone. Both pages are visible during the slide.
     */
    private void updatePageVisibility() {
        LogUtil.debug(TAG, "setPageVisibility new pageindex is " + this.pageIndex);
        final RelativeLayout inputPage = (RelativeLayout) findViewById(R.id.Rlay_ResetPW_InputUserPage);
        final RelativeLayout setPage = (RelativeLayout) findViewById(R.id.Rlay_ResetPW_SetPage);
        EditText userName = (EditText) findViewById(R.id.Edit_ResetPW_InputUserPageUserName);
        navigationBar.setNavLeftEnabled(true);
        if (this.pageIndex == 1) {
            // The keyboard opened for the user-name field is hidden before the options page slides
            // in over it; the service lookup may return null, hence the guard.
            InputMethodManager myInput = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            if (myInput != null)
                myInput.hideSoftInputFromWindow(userName.getWindowToken(), 0);
            setPage.setVisibility(View.VISIBLE);
            navigationBar.setNavLeftEnabled(true);
            slideInRight(setPage, new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The finished animation is cleared from setPage before the input page
                    // underneath is set to GONE.
                    setPage.clearAnimation();
                    onSlideAnimationDone(inputPage);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
        } else {
            inputPage.setVisibility(View.VISIBLE);
            // Going back, the input page is shown at once and the options page slides out to the
            // right; it is set to GONE once the slide ends.
            slideOutRight(setPage, new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    setPage.clearAnimation();
                    onSlideAnimationDone(setPage);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
        }
    }

    private void setupNextButton(){
        final EditText userNameInput = (EditText) findViewById(R.id.Edit_ResetPW_InputUserPageUserName);
        TextView next = (TextView)findViewById(R.id.Txtv_ResetPW_InputUserPageNext);
        final TextView hintText = (TextView)findViewById(R.id.Txtv_ResetPW_InputUserPageHint);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error hint is hidden at the start of each attempt and shown again only by a
                // failed lookup. An empty input does nothing at all, not even a toast.
                hintText.setVisibility(View.INVISIBLE);
                LogUtil.debug(TAG, "onClick is in");
                String strInput = userNameInput.getText().toString();
                ClingSharedPreferenceUtil pref = ClingSharedPreferenceUtil.getInstance();
                String strUserMap = pref.getUsersDomains();
                // The typed name is used as the map key exactly as entered. For example, with a
                // cached map of {"alice":"D"}, input "alice" yields "D" and the page advances
                // without a network call, while "bob" yields null and falls through to the server
                // request.
                if (!TextUtils.isEmpty(strInput)) {
                    if (!TextUtils.isEmpty(strUserMap)) {
                        LogUtil.debug(TAG, "!TextUtils.isEmpty(strInput),strInput is " + strInput);
                        LogUtil.debug(TAG, "strUserMap is " + strUserMap);
                        Map<String, Object> mapUser = ClingCommonUtil.parseJsonToMap(strUserMap);
                        LogUtil.debug(TAG, "mapUser is " + mapUser.toString());
                        String strDomain = ClingCommonUtil.getStringValue(mapUser, strInput);

                        if (strDomain != null) {
                            LogUtil.debug(TAG, "!TextUtils.isEmpty(strDomain),strDomain is " + strDomain);

                            pref.setLastUsedServerDomain(strDomain);
                            AppState.getInstance().retainFlag = true;
                            // The base URL is read back from preferences after the domain is
                            // saved, so later requests go to the resolved server.
                            ClingNetWorkService.mServerBaseUrl = pref.getServerDomain();
                            pageIndex = 1;
                            updatePageVisibility();
                            RelativeLayout phoneLayout = (RelativeLayout)findViewById(R.id.rl_reset_with_phone);
                            // The phone option is hidden for the isPackageEtehealth() build and
                            // shown for any other.
                            phoneLayout.setVisibility((ClingCommonUtil.isPackageEtehealth() || ClingCommonUtil.isPackageEtehealth()) ?
                                    View.GONE : View.VISIBLE);
                            return;

                        } else {
                            // domain of this user is not cached yet, ask the server
                            if (networkRequester != null) {
                                LogUtil.debug(TAG, "check username from web:" + strInput);
                                // Remembers the requested name so saveServerDomain can key the
                                // cache entry when the reply arrives.
                                pendingUserName = strInput;
                                networkRequester.getUserServerAddr(strInput, networkCallback);
                                return;
                            }
                        }
                    } else {
                        // With no cached map at all the name is always looked up on the server.
                        if (networkRequester != null) {
                            LogUtil.debug(TAG, "check username from web:" + strInput);
                            pendingUserName = strInput;
                            networkRequester.getUserServerAddr(strInput, networkCallback);
                            return;
                        }
                    }

                    // Reached only when networkRequester is null and nothing could be sent.
                    showToast(R.string.Text_network_failed);
                }
            }
        });
    }

    private final int pageMode = 0;

    /**
     * User name of the latest server lookup; each Next click that reaches the server overwrites
     * it, and saveServerDomain reads it.
     */
    private String pendingUserName;

    /**
     * Sets the last-used domain, refreshes the base URL from preferences, and records
     * pendingUserName against that base URL in the cached JSON map. The stored value is the reread
     * base URL, not currentDomain itself.
     */
    private void saveServerDomain(String currentDomain) {
        ClingSharedPreferenceUtil pref = ClingSharedPreferenceUtil.getInstance();
        pref.setLastUsedServerDomain(currentDomain);

        AppState.getInstance().retainFlag = true;
        ClingNetWorkService.mServerBaseUrl = pref.getServerDomain();
        String usersDomains = pref.getUsersDomains();
        String user = pendingUserName;
        Map<String, Object> mapUser;
        // An empty cache or an empty pending name starts from a new map instead of parsing the
        // cached one, and the entry is still added under pendingUserName.
        if(TextUtils.isEmpty(usersDomains) || TextUtils.isEmpty(user)){
            mapUser = new HashMap<>();
        }else {
            LogUtil.debug(TAG, "strUserDomainMap is " + usersDomains);
            mapUser = ClingCommonUtil.parseJsonToMap(usersDomains);
        }

        // remember the server domain of this user
        mapUser.put(user, ClingNetWorkService.mServerBaseUrl);
        // Writing the whole map back lets the next Next click for this name resolve locally
        // without a request.
        pref.setUsersDomains(ClingCommonUtil.toJson(mapUser));
    }

    @Override
    protected void onNavBackClicked() {
        // Routes the bar's back arrow through goBack, so it follows the same page rule as the back
        // key.
        goBack();
    }

    @Override
    protected void setActivityContentLayout() {
        super.setActivityContentLayout();
        // Inflates the two-page layout that every findViewById in this class depends on.
        setContentView(R.layout.activity_reset_password);
    }

    /**
     * Handles the server-address reply. Only the map-response callback does any work; the other
     * callbacks are empty or return false.
     */
    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object obj) {

        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> response) {
            // Acts only on replies whose URL starts with the current base URL plus
            // auth/serveraddress, so extra path or query text still matches. Replies to any other
            // request are ignored.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/serveraddress")) {
                LogUtil.debug(TAG, "onResponse auth/serveraddress map is" + response.toString());
                //get server id
                Map<String, Object> mapData = ClingCommonUtil.getMapValue(response, "data");
                // server_id is read from the "data" map on the callback's thread. The view changes
                // are posted with runOnUiThread because they touch the layout.
                final int serverId = ClingCommonUtil.getIntValue(mapData, "server_id");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout phoneLayout = (RelativeLayout) findViewById(R.id.rl_reset_with_phone);
                        TextView errorText = (TextView) findViewById(R.id.Txtv_ResetPW_InputUserPageHint);
                        // server_id 0 keeps the API server address from networkService. Value 2
                        // saves a fixed server address and also points PictureUploader at a
                        // matching upload URL. Both cases advance to page 1, while -5 and any
                        // other value only show the hint under the user-name field.
                        switch (serverId){
                            case 0:
                            {
                                saveServerDomain(networkService.getApiServerAddr());
                                pageIndex = 1;
                                updatePageVisibility();
                                // Both operands are the same isPackageEtehealth() call, so this
                                // behaves like the single check in case 2.
                                if (ClingCommonUtil.isPackageEtehealth() || ClingCommonUtil.isPackageEtehealth()) {
                                    phoneLayout.setVisibility(View.GONE);
                                }else{
                                    phoneLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                            case 2:
                            {
                                saveServerDomain("http://203.0.113.10:8068/");
                                PictureUploader.setServerUrl("http://203.0.113.10:8091/api/direct");
                                pageIndex = 1;
                                updatePageVisibility();
                                if (ClingCommonUtil.isPackageEtehealth()) {
                                    phoneLayout.setVisibility(View.GONE);
                                }else{
                                    phoneLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                            case -5:
                                errorText.setVisibility(View.VISIBLE);
                                break;
                            default:
                                errorText.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            // Returns false whatever the URL or server_id.
            return false;
        }

        @Override
        public void onResponse(UploadRequest request, String str) {

        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        // A network failure shows the same hint text as an unknown server_id, and the page stays
        // on the input page.
        @Override
        public void onNetworkFailed(UploadRequest request, Object mark) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView errorText = (TextView) findViewById(R.id.Txtv_ResetPW_InputUserPageHint);
                    errorText.setVisibility(View.VISIBLE);
                }
            });
        }
    };

}
