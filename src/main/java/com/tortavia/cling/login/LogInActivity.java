/*
 * Runs the sign-in screen, which has four pages switched by pageIndex: email and password sign-in,
 * a country picker, a server-config form and a cloud page for phone-number and verification-code
 * sign-in. Email sign-in first looks for a server domain cached for that email; if none is cached,
 * it asks the server and continues in networkCallback. Phone sign-in sends the number, shows the
 * code entry, and on a valid code goes through request token, access token and profile load, each
 * reply dispatched in networkCallback by URL prefix. Shared fields such as email, phoneNumber,
 * udid, requestToken and lastSendTime carry state between these asynchronous steps.
 */
package com.tortavia.cling.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.tortavia.cling.MainCloudHealthActivity;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.menu.setting.ResetPasswordActivity;
import com.tortavia.cling.util.ArrayWheelAdapter;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.WheelView;
import com.tortavia.cling.util.baseactivity.ClingAppVersionCheckActivity;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.AccountInfo;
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

public class LogInActivity extends ClingAppVersionCheckActivity{
	/**
	 * Passed to LogUtil.setLogTag in onCreate and used as the tag for every log line here.
	 */
	protected static final String logTag = LogInActivity.class.getSimpleName();

	private ImageView backImage;
	private EditText phoneNumEdit;
	private TextView nextText;
	private TextView hintText;
	private TextView vericodeHintPre;
	private TextView vericodeHintPhone;
	private TextView vericode4BitText;
	private PinEntryEditText pinEdit;
	private RelativeLayout agreementLayout;
	private RadioButton agreeCheckBox;
	private TextView agreementText;
	private TextView privacyText;
	private TextView resendCodeText;
	private TextView resendCountdownText;

	/**
	 * Created in onCreate as 60 one-second ticks; started when the code entry appears, cancelled
	 * by installApk and onDestroy. It must exist before findCloudPageViews runs, because that
	 * method calls installApk.
	 */
	private VeriCodeCountDownTimer countDownTimer = null;

	/**
	 * Makes onNetworkReady try automatic sign-in at most once per activity instance, even if
	 * network readiness is reported more than once.
	 */
	private boolean autoLoginAttempted = false;

	/**
	 * 0 is the sign-in page, 1 the country page, 2 the server-config page and 3 the cloud page;
	 * goBack reads it to choose the reverse transition.
	 */
	private int pageIndex = 0;
	/**
	 * Filled from the auth/validcaptcha reply; passed to requestAccessToken and later stored with
	 * the user record.
	 */
	private String requestToken = null;
	/**
	 * Time of the last accepted Next tap on the cloud page, used for a 30 second throttle; set
	 * back to 0 when the auth/phone request answers or fails, so the next tap passes.
	 */
	private long lastSendTime = 0L;
	/**
	 * Taken from "way" in the auth/phone reply; the profile branch checks it, but both of its
	 * outcomes open the same page.
	 */
	private int verifyWay = 0;

	/**
	 * Shared by the agreement and privacy texts; the view id picks which of the two pages opens in
	 * an external viewer through ACTION_VIEW.
	 */
	private View.OnClickListener agreementClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String gotoSite = "https://www.vendor.example/agreement/privacy-protocol.html";

			if (view.getId() == R.id.Txtv_SignIn_CloudPageAgreement) {

				gotoSite = "https://www.vendor.example/agreement/user-agreement.html";
			}
			Uri uri = Uri.parse(gotoSite);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};

	/**
	 * The pair (0, n) slides page n in over the sign-in page, and the pair (n, 0) slides it back
	 * out. Example: setPageVisibility(0, 1) takes the first branch, so the country page slides in
	 * and the sign-in page is hidden once the animation ends.
	 */
	private void setPageVisibility(int newPageIndex, int oldPageIndex) {
		LogUtil.info(logTag, "setPageVisibility new pageindex is " + pageIndex);

		final RelativeLayout layoutSignIn = (RelativeLayout) this.findViewById(R.id.Rlay_SignIn_SignInPage);
		final RelativeLayout layoutCountry = (RelativeLayout) this.findViewById(R.id.Rlay_SignIn_CountryPage);
		final RelativeLayout layoutEteHealth = (RelativeLayout) this.findViewById(R.id.Rlay_SignIn_ETEConfigServerPage);
		final RelativeLayout layoutPhone = (RelativeLayout) this.findViewById(R.id.Rlay_SignIn_CloudPage);

		final NavigationBarView navCountry = (NavigationBarView) this.findViewById(R.id.Navbar_SignIn_CountryPageNavBack);
		navCountry.setNavTitle(R.string.Txtv_SignIn_CountryPageTitle);
		// The incoming page is made visible before it animates; the sign-in page beneath is hidden
		// only in onAnimationEnd, so no blank frame shows.
		if (oldPageIndex == 1 && newPageIndex == 0) {
			layoutCountry.setVisibility(View.VISIBLE);
			navCountry.setBackButtonVisible(true);

			slideInRight(layoutCountry, new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			layoutCountry.clearAnimation();
			onSlideAnimationDone(layoutSignIn);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
			});
		} else if (oldPageIndex == 2 && newPageIndex == 0) {
			layoutEteHealth.setVisibility(View.VISIBLE);
			slideInRight(layoutEteHealth, new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					layoutEteHealth.clearAnimation();
					onSlideAnimationDone(layoutSignIn);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
		} else if (oldPageIndex == 0 && newPageIndex == 1) {
			// The sign-in page is made visible first so that it is already underneath while the
			// country page slides away; the country page is hidden when the animation ends.
			layoutSignIn.setVisibility(View.VISIBLE);

			slideOutRight(layoutCountry, new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			layoutSignIn.clearAnimation();
			onSlideAnimationDone(layoutCountry);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
			});
		} else if (oldPageIndex == 0 && newPageIndex == 2) {
			layoutSignIn.setVisibility(View.VISIBLE);

			slideOutRight(layoutEteHealth, new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					layoutSignIn.clearAnimation();
					onSlideAnimationDone(layoutEteHealth);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationStart(Animation animation) {

				}
			});
		} else if (oldPageIndex == 3 && newPageIndex == 0) {
			layoutSignIn.setVisibility(View.GONE);
			layoutPhone.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onSlideAnimationDone(View v) {
		v.setVisibility(View.GONE);
	}

	@Override
	protected void goBack() {
		int oldPageIndex = pageIndex;
		if (oldPageIndex == 0) {
			showQuitConfirmDialog();
		} else {
			pageIndex = 0;
			if (oldPageIndex == 1) {
				setPageVisibility(1, 0);
			} else {
				setPageVisibility(2, 0);
			}
		}
	};

	@Override
	protected void onNetworkReady() {
		if (autoLoginAttempted == false && !ClingSharedPreferenceUtil.getInstance().isLoggedOut()) {
			autoLoginAttempted = true;
			final AccountInfo user = UserLoginDb.getDefaultUser();
			if (user != null) {
				// load user info to cache
				AppState.getInstance().accountInfo = user;

				// onCreate already filled the email and password inputs from this same default
				// user, so these inputs hold that user's credentials here.
				readCredentialsFromInputs();
				handleSignInState(user);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.setLogTag(logTag);
		// 60000 ms at 1000 ms intervals gives one countdown-text update per second for the resend
		// button.
		countDownTimer=new VeriCodeCountDownTimer(60000,1000);

		// When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, finishActivity is called;
		// there is no return, so the rest of onCreate still runs.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finishActivity();
		}

		setContentView(R.layout.activity_signin);

		// For the Etehealth package, the logo is pushed down to 70 dp and the config button opens
		// the server-config page (index 2).
		if (ClingCommonUtil.isPackageEtehealth()) {
			ImageView logo = (ImageView) this.findViewById(R.id.Image_SignIn_Logo);
			RelativeLayout.LayoutParams rparam = (RelativeLayout.LayoutParams) logo.getLayoutParams();
			rparam.topMargin = GeoUtil.dpToPx(70);
			logo.setLayoutParams(rparam);

			Button configBtn = (Button) this.findViewById(R.id.Button_SignIn_ETEConfigServer);
			configBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			pageIndex = 2;
			setPageVisibility(0, 2);
			}
			});

		}

		// The Geheat package goes straight to the cloud page, with phone sign-in as the entry
		// screen.
		if (ClingCommonUtil.isPackageGeheat()) {
			pageIndex = 3;
			setPageVisibility(0, 3);
		}

		// Binds the cloud-page views and leaves them in the phone-number state; this has to happen
		// after countDownTimer is created above.
		findCloudPageViews();
		needNetworkService = true;

		AutoCompleteTextView emailAutoComplete = (AutoCompleteTextView) this.findViewById(R.id.EditText_SignIn_Email);
		final EditText passwordAutoComplete = (EditText) this.findViewById(R.id.EditText_SignIn_Password);

		// Imports stored users before reading their names for the dropdown; a threshold of 1 shows
		// suggestions after the first typed character.
		UserLoginDb.importUsers();
		String[] users = UserLoginDb.getAllUsernames();
		final AccountInfo defaultUser = UserLoginDb.getDefaultUser();
		emailAutoComplete.setThreshold(1);
		if (users != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, users);
			emailAutoComplete.setAdapter(adapter);
		}
		if (defaultUser != null) {
			emailAutoComplete.setText(defaultUser.username);
			passwordAutoComplete.setText(defaultUser.password);
		}

		emailAutoComplete.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// On every keystroke the exact username is looked up: a match fills in its saved
			// password, and anything else clears the box so no other account's password stays
			// shown.
			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				AccountInfo user = UserLoginDb.queryByUsername(sequence.toString());
				if (user != null) {
					passwordAutoComplete.setText(user.password);
				} else {
					passwordAutoComplete.setText("");
				}
			}
		});

		passwordAutoComplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				LogUtil.info(logTag, "actionid=%d, event=%s", actionId, event);
				// The keyboard's Done action calls performFullSignIn directly, without the domain
				// lookup and package checks that the Sign In button performs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideKeyboardOnEdit(passwordAutoComplete);
					performFullSignIn();
					return true;
				}

				return false;
			}
		});

		Button mSignInButton = (Button) this.findViewById(R.id.Button_SignIn_SignInButton);
		mSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Etehealth sign-in is refused until a server is configured; otherwise the saved
				// address and port are pushed to the network service and uploader on every tap.
				if (ClingCommonUtil.isPackageEtehealth()) {
					if (!ClingSharedPreferenceUtil.getInstance().isServerConfigDone()) {
						showToast("Please Configure the server");
						return;
					} else {
						String serverAddr = ClingSharedPreferenceUtil.getInstance().getServerAddr();
						String serverPort = ClingSharedPreferenceUtil.getInstance().getServerPort();

						saveCredentials(serverAddr, serverPort);
					}
				}

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}

                LogUtil.info(logTag, "signin clicked");
                readCredentialsFromInputs();
                // A domain cached for this email skips the server lookup. Without one, the app
                // asks the server for the user's address, and sign-in continues in
                // networkCallback's auth/serveraddress branch.
                String strGetDomainLocal = getLocalDomain();

                ClingSharedPreferenceUtil sharedPreferenceUtil = ClingSharedPreferenceUtil.getInstance();
                if (!TextUtils.isEmpty(strGetDomainLocal)) {
                    LogUtil.info(logTag, "strGetDomainLocal is " + strGetDomainLocal);
                    sharedPreferenceUtil.setLastUsedServerDomain(strGetDomainLocal);
                    AppState.getInstance().retainFlag = true;
                    ClingNetWorkService.mServerBaseUrl = sharedPreferenceUtil.getServerDomain();

                    // The uploader URL is chosen by which host the domain contains; if it contains
                    // neither, the uploader URL stays as it was.
                    if (!ClingCommonUtil.isPackageEtehealth()) {
                        if(ClingNetWorkService.mServerBaseUrl.contains("203.0.113.2"))
                        { PictureUploader.setServerUrl ("http://203.0.113.3:8091/api/direct");}

            			if(ClingNetWorkService.mServerBaseUrl.contains("203.0.113.1"))
                        {	PictureUploader.setServerUrl ("http://203.0.113.1:8091/api/direct");	}
                    }


                    performFullSignIn();
                } else if (TextUtils.isEmpty(email) == false && networkRequester != null) {
                    ClingNetWorkService.mServerBaseUrl = ClingNetWorkService.getApiServerAddr();
                    LogUtil.info(logTag, "mName!=null && mNetworkMgr!=null" + ",mName is "
                            + email);
                    networkRequester.getUserServerAddr(email, networkCallback);
                } else if (networkRequester == null) {
                    LogUtil.info(logTag, "mNetworkMgr==null");
                } else if (TextUtils.isEmpty(email)) {
                    LogUtil.info(logTag, "TextUtils.isEmpty(mName)");
                }
			}
        });

        // Uses the same Etehealth server-config check as Sign In, then opens email sign-up and
        // finishes this screen.
        Button mSignUpButton = (Button) this.findViewById(R.id.Button_SignIn_SignUpButton);
        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClingCommonUtil.isPackageEtehealth()) {
                    if (!ClingSharedPreferenceUtil.getInstance().isServerConfigDone()) {
                        showToast("Please Configure the server");
                        return;
                    } else {
                        String serverAddr = ClingSharedPreferenceUtil.getInstance().getServerAddr();
                        String serverPort = ClingSharedPreferenceUtil.getInstance().getServerPort();

                        saveCredentials(serverAddr, serverPort);
                    }
                }
                startPage(LogUpActivity.class);
                finishActivity();
            }
        });


        Button mSignUpByPhoneButton = (Button) this.findViewById(R.id.Button_SignIn_SignUpbyPhone);
		final View viewMiddle = (View)this.findViewById(R.id.View_SignIn_viewMiddle);
        // When phone sign-up is hidden, the email sign-up button takes weight 2 so that it fills
        // the row alone, and the divider between the buttons is removed.
        if(ClingCommonUtil.isPhoneSignUpHidden()){
            mSignUpByPhoneButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
            mSignUpButton.setLayoutParams(params);
			viewMiddle.setVisibility(View.GONE);
        }
        mSignUpByPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPage(LogUpPhoneActivity.class);
                finishActivity();
            }
		});

		View mForgetPasswd = this.findViewById(R.id.Text_SignIn_ForgetPassword);
		mForgetPasswd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startPage(ResetPasswordActivity.class);
			}
		});


		NavigationBarView navCountry = (NavigationBarView) this.findViewById(R.id.Navbar_SignIn_CountryPageNavBack);
		navCountry.setNavBgAlpha(0.0f);
		navCountry.setBackButtonVisible(true);
		// The back arrow on the country page slides that page out and returns to the sign-in page.
		navCountry.setNavigationBarListener(new NavigationBarView.NavigationBarListener() {
			@Override
			public void onRightClicked() {

			}

			@Override
			public void onTitleClicked() {

			}

			@Override
			public void onBackClicked() {
				pageIndex = 0;
				setPageVisibility(1, 0);
			}

			@Override
			public void onRightSecondClicked() {

			}
		});



		// For Etehealth this skips the country page and opens email sign-up with signup_ischina
		// set to true, keeping this screen open; other packages show the country page.
		TextView changeCountryText = (TextView) this.findViewById(R.id.Txtv_SignIn_NewUserSignUp);
		changeCountryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ClingCommonUtil.isPackageEtehealth()) {
					if (!ClingSharedPreferenceUtil.getInstance().isServerConfigDone()) {
						showToast("Please Configure server");
						return;
					} else {
						String serverAddr = ClingSharedPreferenceUtil.getInstance().getServerAddr();
						String serverPort = ClingSharedPreferenceUtil.getInstance().getServerPort();

						saveCredentials(serverAddr, serverPort);

						Bundle bundle = new Bundle();
						bundle.putBoolean("signup_ischina", true);
						startPage(LogUpActivity.class, bundle);

						return;
					}
				}
				pageIndex = 1;
				setPageVisibility(0, 1);
			}
		});

		setupCountryList();

		// This local shadows the nextText field, which findCloudPageViews already bound to the
		// cloud page's Next button.
		TextView nextText = (TextView) this.findViewById(R.id.Txtv_SignIn_CountryPageNext);
		nextText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WheelView wheel = (WheelView) findViewById(R.id.Wheel_SignIn_CountryPageList);
				String strCurr = wheel.getCurrentItemValue();
				LogUtil.info(logTag, "current country is " + strCurr);

				// Any country other than the China string opens email sign-up with the flag false;
				// the China string, or a null selection, opens phone sign-up.
				if(strCurr != null && strCurr.equals(getString(R.string.Text_Unit_China)) == false) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("signup_ischina", false);
					startPage(LogUpActivity.class, bundle);
				} else{
					startPage(LogUpPhoneActivity.class);
				}
			}
		});

		initServerConfig();
	}

	/**
	 * Shows 10 rows, starts on index 4 and does not wrap; the selected label is opaque white
	 * (0xffffffff), and the other labels use the half-transparent colour.
	 */
	private void setupCountryWheel(WheelView wheel, String[] array) {
		wheel.setBackgroud(R.color.transparent);
		wheel.setLabelColor(getResources().getColor(R.color.tortavia_half_white_transparent));
		wheel.setLabelSelectColor(0xffffffff);
		wheel.setVisibleItems(10);

		ArrayWheelAdapter adapter = new ArrayWheelAdapter(array);
		wheel.setAdapter(adapter);

		wheel.setCurrentItem(4);
		wheel.setCyclic(false);
	}

	private void saveCredentials(String serverAddr, String serverPort) {
		String strServerAddr = serverAddr + ":" + serverPort + "/";
		showToast(strServerAddr);
		ClingNetWorkService.setApiServerAddr(strServerAddr);

		// file uploads go to the next port
		String serverAddrForFileUpload = serverAddr + ":" + String.valueOf(Integer.valueOf(serverPort) + 1) + "/api/direct";
		PictureUploader.setServerUrl (serverAddrForFileUpload);
	}

	/**
	 * Set when Next sends a number; resend and pin entry reuse them so the code is checked against
	 * that same number and device id.
	 */
	private String udid;
	private String phoneNumber;

	/**
	 * Makes the domain the active base URL and records email → base URL in the JSON map in
	 * preferences, so getLocalDomain finds it at the next sign-in and skips the server lookup. An
	 * empty stored string starts a new map.
	 */
	private void saveServerDomain(String strServer) {
		ClingSharedPreferenceUtil sharedPreferenceUtil = ClingSharedPreferenceUtil.getInstance();

		sharedPreferenceUtil.setLastUsedServerDomain(strServer);
		AppState.getInstance().retainFlag = true;
		ClingNetWorkService.mServerBaseUrl = sharedPreferenceUtil.getServerDomain();

		// save domain
		String strDomains = sharedPreferenceUtil.getUsersDomains();
		Map<String, Object> mapDomains;
		if (!TextUtils.isEmpty(strDomains)) {
			mapDomains = ClingCommonUtil.parseJsonToMap(strDomains);
		} else {
			mapDomains = new HashMap<String, Object>();
		}
		mapDomains.put(email, ClingNetWorkService.mServerBaseUrl);
		sharedPreferenceUtil.setUsersDomains(ClingCommonUtil.toJson(mapDomains));
	}

	/**
	 * Requests made in this activity report back here; each branch is chosen by comparing the
	 * request URL with mServerBaseUrl plus a path, and every branch returns false.
	 */
	private ResponseListener networkCallback = new ResponseListener() {
		@Override
		public void onNetworkFailed(UploadRequest uploadRequest, Object info) {
			// A failed domain lookup shows the error; other request failures are not reported to
			// the user.
			if (uploadRequest.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/serveraddress")) {
				showErrorToast(info);
			} else if (uploadRequest.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/phone")) {
				lastSendTime = 0L;	// no code is on the way, so Next may ask again at once
			}
		}

		@Override
		public boolean onSimpleResponse(UploadRequest request,
				HttpResponse response) {
			return false;
		}

		@Override
		public void onResponse(UploadRequest request, String response) {

		}

		@Override
		public void onFileDownloadResponse(UploadRequest request, Object response) {

		}

		@Override
		public boolean onResponse(UploadRequest request,
				HashMap<String, Object> map) {
			// server_id 2 selects a fixed domain and upload URL, then signs in; any other non-zero
			// id (5, for example) only shows a toast and stops. Id 0 uses the default domain (the
			// configured API address for Etehealth) and signs in.
			if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/serveraddress")) {
				LogUtil.info(logTag, "onResponse auth/serveraddress map is" + map.toString());
				Map<String, Object> data = ClingCommonUtil.getSubMap(map, "data");
				int serverid = ClingCommonUtil.getMapInt(data, "server_id");
				if (serverid != 0) {
					switch (serverid) {
						case 2:
							saveServerDomain("http://203.0.113.1:8068/");
							PictureUploader.setServerUrl ("http://203.0.113.1:8091/api/direct");
							performFullSignIn();
							break;
						default:
							showToast(R.string.Text_network_user_no_serverdomain);
							break;
					}
				} else {
					if (ClingCommonUtil.isPackageEtehealth()) {
						saveServerDomain(ClingNetWorkService.getApiServerAddr());
					} else {
						saveServerDomain("http://203.0.113.2:8068/");
						PictureUploader.setServerUrl ("http://203.0.113.3:8091/api/direct");
					}
					performFullSignIn();
				}
			}

			else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/phone")){
				// A null body is ignored, so lastSendTime keeps its value and the 30 second
				// throttle still applies.
				if (map == null) {
					return false;
				}

				LogUtil.info(logTag, "onResponse auth/phone map is" + map.toString());

				lastSendTime = 0L;
				Map<String, Object> data = (Map<String, Object>) map.get("data");
				if (data != null) {
					 verifyWay = ClingCommonUtil.getMapInt(data, "way");
				}

                // The switch to code entry is posted with runOnUiThread because it changes views
                // and starts the countdown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDownloadNotification();
                    }
                });


			}

            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/validcaptcha")){
                // On a valid code, the user id and request token are cached and the database is
                // initialised; a non-empty token then starts the access-token request, whose reply
                // comes back to the auth/token branch.
                if (map == null) {
                    return false;
                }
				LogUtil.info(logTag, "onResponse auth/validcaptcha received");
				Map<String, Object> data = (Map<String, Object>) map.get("data");
				if (data != null) {
					 int userid = ClingCommonUtil.getMapInt(data, "userid");
					AppState.getInstance().getCachedUserInfo().userId = userid;

					 requestToken = ClingCommonUtil.getMapString(data, "request_token");
					LogUtil.info(logTag, "onResponse auth/validcaptcha RequestToken received");

					AppState.getInstance().requestToken = requestToken;

					//creat access token db ,app state account db
					ClingCommonUtil.initDatabase(LogInActivity.this);
					updateLoginStatus(requestToken,userid);

					if (requestToken != null && requestToken.length() > 0) {
						requestAccessToken(requestToken, networkCallback);
					}
				}
            }
			else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/token")) {
				// A missing body or data block shows an error and stops. Otherwise the access
				// token goes to AppState and preferences, the login flags are set, and the profile
				// request follows.
				LogUtil.info(logTag, "onResponse auth/token received");

				Map<String, Object> tokenData = map != null ? (Map<String, Object>) map.get("data") : null;
				if (tokenData == null) {
					showErrorToast(map);
					return false;
				}
				String token = (String) tokenData.get("access_token");
				AppState.getInstance().accessToken = token;
				ClingSharedPreferenceUtil.getInstance().setAccessToken(token);
				AppState.getInstance().bound = true;
				ClingSharedPreferenceUtil.getInstance().setLoginFlag(true);
				loadUserProfile(networkCallback);
			} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get"))// user/profile/get
			{
				// Replaces the default user with this account, saving the profile as JSON; in
				// phone sign-in, email holds the phone number. Only the Geheat package opens the
				// main page and finishes here.
				LogUtil.info(logTag, "onResponse user/profile/get map is" + map.toString());
				UserLoginDb.clearDefaultUser();
				String strJson = new JSONObject(map).toString();
				UserLoginDb.saveUser(email, password, TimeUtils.getCurrentMillis(), requestToken, AppState.getInstance().getCurrentUserId(),
						AppState.getInstance().accessToken,null, strJson, true);

				if (ClingCommonUtil.isPackageGeheat()) {
					if (verifyWay == 0) {
						LogUtil.info(logTag, "confirm Log In to MainCloudHealthActivity");
						startPage(MainCloudHealthActivity.class);
					} else {
						startPage(MainCloudHealthActivity.class);
					}

					finishActivity();
				}
			}
			return false;
		}
	};


	/**
	 * While it runs, the countdown text is shown and resend cannot be clicked; onFinish hides the
	 * countdown and makes resend clickable again.
	 */
	class VeriCodeCountDownTimer extends CountDownTimer{

		public VeriCodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			resendCountdownText.setVisibility(View.GONE);
			resendCodeText.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			resendCountdownText.setVisibility(View.VISIBLE);
			// Whole seconds by integer division: 42300 ms left shows as "42S" followed by the
			// fixed suffix.
			resendCountdownText.setText(String.format("%dS 后",millisUntilFinished/1000));
			resendCodeText.setClickable(false);
		}
	}

	@Override
	protected boolean skipSessionCheck() {
		return true;
	}



	/**
	 * Returns the cloud page to phone-number entry: stops the countdown, shows the number box,
	 * Next and the agreement, and hides the code widgets and the back arrow. It runs once from
	 * findCloudPageViews and again from the back arrow.
	 */
	private void installApk() {
		countDownTimer.cancel();
		phoneNumEdit.setVisibility(View.VISIBLE);
		nextText.setVisibility(View.VISIBLE);
		backImage.setVisibility(View.GONE);
		hintText.setText(R.string.Txtv_SignIn_CloudPageHintPhoneNum);
		vericodeHintPre.setVisibility(View.GONE);
		vericodeHintPhone.setVisibility(View.GONE);
		vericode4BitText.setVisibility(View.GONE);
		pinEdit.setVisibility(View.GONE);
		agreementLayout.setVisibility(View.VISIBLE);
		resendCodeText.setVisibility(View.GONE);
		resendCountdownText.setVisibility(View.GONE);
	}

	/**
	 * Switches the cloud page to code entry and starts the 60 second countdown, showing the number
	 * that was sent. Each call replaces the back-arrow and resend listeners.
	 */
	private void showDownloadNotification() {

		countDownTimer.start();

		//隐藏 显示
		phoneNumEdit.setVisibility(View.GONE);
		nextText.setVisibility(View.INVISIBLE);
		backImage.setVisibility(View.VISIBLE);
		hintText.setText(R.string.Txtv_SignIn_CloudPageHintVeriCode);
		vericodeHintPre.setVisibility(View.VISIBLE);
		vericodeHintPhone.setVisibility(View.VISIBLE);
		vericodeHintPhone.setText(phoneNumber);
		vericode4BitText.setVisibility(View.VISIBLE);
		pinEdit.setVisibility(View.VISIBLE);
		agreementLayout.setVisibility(View.GONE);
		resendCodeText.setVisibility(View.VISIBLE);
		resendCountdownText.setVisibility(View.VISIBLE);

		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				installApk();
			}
		});

		// Resend sends the same phoneNumber with a freshly read udid and skips the 30 second Next
		// throttle, but the countdown keeps it unclickable for 60 seconds.
		resendCodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (networkRequester != null) {
					udid = ClingCommonUtil.getUdid(LogInActivity.this);
					networkRequester.authCloudPhoneNumber(phoneNumber, udid, networkCallback);
				}
			}
		});
	}


	private void setupCountryList() {
		WheelView wheel = (WheelView) this.findViewById(R.id.Wheel_SignIn_CountryPageList);
		String[] countryArray = getResources().getStringArray(R.array.StringArray_social_myprofile_country);

		setupCountryWheel(wheel, countryArray);
	}

	private String getLocalDomain() {
		final ClingSharedPreferenceUtil sharedPreferenceUtil = ClingSharedPreferenceUtil.getInstance();
		String strDomains = sharedPreferenceUtil.getUsersDomains();
		if (!TextUtils.isEmpty(strDomains)) {
			Map<String, Object> mapDomains = ClingCommonUtil.parseJsonToMap(strDomains);
			if (mapDomains != null && mapDomains.size() > 0) {
				if (ClingCommonUtil.getMapString(mapDomains, email) != null && ClingCommonUtil.getMapString(mapDomains, email) instanceof String ) {
					return ClingCommonUtil.getMapString(mapDomains, email);
				}
			}
		}

		return null;
	}

	CountDownTimer idleTimer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// timeout
		}
	};

	private void initServerConfig() {
		TextView configBtn = (TextView) this.findViewById(R.id.Txtv_SignIn_ETEConfigServer_Confirm);
		final EditText serverNameEdt = (EditText) this.findViewById(R.id.Edit_SignIn_ETEConfigServer_Name);
		final EditText serverPortEdt = (EditText) this.findViewById(R.id.Edit_SignIn_ETEConfigServer_Port);

		// For Etehealth the stored server settings are overwritten with a fixed address and port
		// 8090 on every launch, and configuration is marked done.
		if (ClingCommonUtil.isPackageEtehealth()) {
			ClingSharedPreferenceUtil.getInstance().setServerConfigDone(true);
			ClingSharedPreferenceUtil.getInstance().setServerAddr("http://203.0.113.4");
			ClingSharedPreferenceUtil.getInstance().setServerPort("8090");
		}

		boolean configDone = ClingSharedPreferenceUtil.getInstance().isServerConfigDone();
		String serverAddr = ClingSharedPreferenceUtil.getInstance().getServerAddr();
		String serverPort = ClingSharedPreferenceUtil.getInstance().getServerPort();
		// The form is pre-filled only when configuration is done and both the address and the port
		// are non-empty.
		if (configDone && !TextUtils.isEmpty(serverAddr) && !TextUtils.isEmpty(serverPort)) {
			serverNameEdt.setText(serverAddr);
			serverPortEdt.setText(serverPort);
		}

		configBtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String serverAddr = serverNameEdt.getText().toString();
			String serverPort = serverPortEdt.getText().toString();

			if (TextUtils.isEmpty(serverAddr) || TextUtils.isEmpty(serverPort)) {
				showToast("Please complete the Server Infomation");
				return;
			}

			String tmpStr = serverAddr.substring(0, Math.min(5, serverAddr.length()));
			if (tmpStr.contains("http") == false) {
				showToast("Missing prefix http://");
				return;
			}

			// Requiring only digits here is what keeps Integer.valueOf in saveCredentials from
			// throwing on this path.
			if (!ClingCommonUtil.isAllDigits(serverPort)) {
				showToast("Check the port");
				return;
			}

			// The settings are applied first, then persisted, and the server-config page slides
			// out back to the sign-in page.
			saveCredentials(serverAddr, serverPort);
			ClingSharedPreferenceUtil.getInstance().setServerConfigDone(true);
			ClingSharedPreferenceUtil.getInstance().setServerAddr(serverAddr);
			ClingSharedPreferenceUtil.getInstance().setServerPort(serverPort);

			pageIndex = 0;
			setPageVisibility(2, 0);

			}
		});
	}

	@Override
	public void onDestroy() {
		LogUtil.info(logTag, "enter onDestroy");
		// Cancelling stops countdown ticks from touching views after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		LogUtil.info(logTag, "onPause() entered.");
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Binds the cloud-page views, wires the agreement links, starts with the consent box
	 * unchecked, and finishes in the phone-entry state.
	 */
	private void findCloudPageViews() {
		phoneNumEdit = (EditText)this.findViewById(R.id.Edit_SignIn_CloudPagePhoneNum);
		nextText = (TextView)this.findViewById(R.id.Txtv_SignIn_CloudPageNext);
		backImage = (ImageView)this.findViewById(R.id.Imgv_SignIn_CloudPageNavBack);
		hintText = (TextView)this.findViewById(R.id.Txtv_SignIn_CloudPageHint);
		vericodeHintPre = (TextView)this.findViewById(R.id.Txtv_SignIn_CloudPageVericodeHintPre);
		vericodeHintPhone = (TextView)this.findViewById(R.id.Txtv_SignIn_CloudPageVericodeHintPhoneNumber);
		vericode4BitText = (TextView)this.findViewById(R.id.Txtv_SignIn_CloudPageVericode4Bit);
		pinEdit = (PinEntryEditText)this.findViewById(R.id.PinEdit_SignIn_CloudPageVericodeNum);
		agreementLayout = (RelativeLayout)this.findViewById(R.id.Rlay_SignIn_CloudPageAgPr);
		agreementText = (TextView)this.findViewById(R.id.Txtv_SignIn_CloudPageAgreement);
		agreeCheckBox = (RadioButton)this.findViewById(R.id.RBtn_SignIn_CloudPageCheck);
		privacyText = (TextView)this.findViewById(R.id.Txtv_SignIn_CloudPagePrivacy);
		resendCodeText = (TextView)this.findViewById(R.id.Txtv_SignIn_CloudPageVercodeAgain);
		resendCountdownText = (TextView)this.findViewById(R.id.Txtv_SignIn_CloudPageVercodeAgainTimeCounter);

		agreementText.setOnClickListener(agreementClickListener);
		privacyText.setOnClickListener(agreementClickListener);
		agreeCheckBox.setChecked(false);
		// Checking the box opens a non-cancelable dialog: Agree only closes it and leaves the box
		// checked, while Decline closes it and exits the app. Unchecking does nothing.
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				if(isChecked){
					AlertDialog.Builder miniDlg =
							new AlertDialog.Builder(LogInActivity.this, AlertDialog.THEME_HOLO_LIGHT);

					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View convertView = inflater.inflate(R.layout.view_cloud_popwindow_1, null);
					final AlertDialog dialog = miniDlg.create();
					dialog.setView(convertView, 0, 0, 0, 0);
					dialog.setCancelable(false);
					dialog.show();

					TextView titleText = (TextView) convertView.findViewById(R.id.Txtv_CloudPopWindow1_Title);
					titleText.setText(getString(R.string.Text_cling_app_privacy_confirm_title));
					TextView contentText = (TextView) convertView.findViewById(R.id.Txtv_CloudPopWindow1_Content);
					contentText.setText(getString(R.string.Text_cling_app_privacy_confirm_content));
					TextView confirmBtn = (TextView) convertView.findViewById(R.id.TxtvCloudPopWindow1_Ok);
					TextView closeBtn = (TextView) convertView.findViewById(R.id.TxtvCloudPopWindow1_Cancel);
					confirmBtn.setText(getString(R.string.TEXT_AGREE));
					closeBtn.setText(getString(R.string.TEXT_DECLINE));
					confirmBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					dialog.dismiss();
					}
					});

					closeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					dialog.dismiss();
					exitApplication();
					}
					});
				}
			}
		});

		installApk();

		nextText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String strPhoneNum = phoneNumEdit.getText().toString();
				// Only the length is checked: a 10-character entry is rejected, while any entry of
				// 11 or more characters passes this test.
				if (strPhoneNum == null || strPhoneNum.length() < 11) {
					showToast(getString(R.string.TEXT_Wrong_Message_IllegalPhoneNum));
					return;
				}

				if (!agreeCheckBox.isChecked()) {
					showToast(getString(R.string.Text_PrivacyPolicy_PleaseCheck));
					return;
				}

				// Example: a send accepted at time t blocks taps until t+30 s, since a tap at t+20
				// s gives 20000 ≤ 30000 and shows the in-progress message. The initial value 0
				// lets the first tap through.
				long nowTime = TimeUtils.getCurrentMillis();
				if (nowTime - lastSendTime > 30 * 1000L) {
					lastSendTime = nowTime;
				} else {
					showToast(getString(R.string.Text_VeriCode_In_the_way_Msg));
					return;
				}

				// The phone number is stored as email, so the profile save and later lookups use
				// the number as the username.
				email = strPhoneNum;
				AppState.getInstance().getLoginInfo().username = email;
				AppState.getInstance().getLoginInfo().phoneLogin = true;
				if (networkRequester != null) {
					phoneNumber = strPhoneNum;
					udid = ClingCommonUtil.getUdid(LogInActivity.this);
					LogUtil.info(logTag, "udid is " + udid);
					networkRequester.authCloudPhoneNumber(phoneNumber, udid, networkCallback);
				}

				hideKeyboardOnEdit(phoneNumEdit);
			}
		});



		// Sends the entered code with the stored number and udid; the reply arrives in the
		// auth/validcaptcha branch. The pin box is cleared 10 seconds later so that a wrong code
		// can be typed again.
		pinEdit.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
		@Override
		public void onPinEntered(CharSequence str) {
			LogUtil.info(logTag, "pin String is " + str);
			if (networkRequester != null) {
					String code = str.toString();
				networkRequester.authCloudVeriCode(phoneNumber, udid, code, networkCallback);
			}

			pinEdit.postDelayed(new Runnable() {
				@Override
				public void run() {
					pinEdit.setText(null);
				}
			}, 10000);

			hideKeyboardOnEdit(pinEdit);
		}
		});
	}
}
