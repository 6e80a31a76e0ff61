/*
 * Lets the user pick an industry for the profile held in AppState's secondary user info, then
 * upload the edited profile. Tapping the industry text opens a scrolling table of names from a
 * string array while the text slides left. Tapping the text again, or tapping an enabled row,
 * slides it back and hides the table; a row tap also writes its text into the profile. The flags
 * isIdle and clickEnabled block the two kinds of tap while animations run, and panelState records
 * whether the table is open. The update button sends the whole profile as a setUserProfile
 * request; an edit reply with status 200 starts a profile fetch, and that reply pops the
 * navigation stack.
 */
package com.tortavia.cling.menu.userprofile;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingApp;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public final class UserProfileProfessionPageActivity extends ClingNavigationActivity {

	private final String logTag = UserProfileProfessionPageActivity.class
			.getSimpleName();

	/**
	 * Read once when the activity is built. Row taps change its industry field in place and
	 * editUserProfile2 reads its fields, so the upload carries whatever this shared object holds
	 * at that moment.
	 */
	private UserProfile2 userProfile = AppState.getInstance()
			.getSecondaryUserInfo();
	private TextView displayText = null;
	private ScrollView scrollView = null;
	private TableLayout professionTable = null;
	private Button updateButton = null;

	private int maxRows = 32;
	/**
	 * onCreate looks up one TableRow per slot at even child indexes 0 to 62, so the table layout
	 * must hold at least 63 children; otherwise getChildAt returns null and setting the listener
	 * throws.
	 */
	private TableRow rows[] = new TableRow[maxRows];

	/**
	 * @brief 0: idle 1：展开列表。
	 */
	private int panelState = 0;
	private int slideDistance = 0;
	private int spareValue = 0;

	static private int spareCounter = 0;
	static private int itemCount = 0;

	/**
	 * False while a slide of the display text runs; taps on the display text are ignored until an
	 * animation end sets it back.
	 */
	private boolean isIdle = true;
	/**
	 * Gates row taps. It is true only once the opening slide has ended, so a row can be picked
	 * only while the table is fully open.
	 */
	private boolean clickEnabled = true;

	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_profileprofessionpage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needNetworkService = true;
		navigationBar
				.setNavTitle(R.string.Text_ProfileProfessionpage_Navigationbar);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		final int parentWidth = outMetrics.widthPixels;
		LogUtil.trace(logTag);

		UserProfile2 upm = AppState.getInstance().getCachedUserInfo();
		LogUtil.log(logTag, "upm.mMemberId oncreate is " + upm.userId);
		// Horizontal slide of the display text in pixels. For example, a screen 1080 px wide gives
		// 270.
		slideDistance = parentWidth / 4;
		displayText = (TextView) findViewById(R.id.Text_ProfileProfessionpage_Display);
		displayText.setText(userProfile.industry);

		scrollView = (ScrollView) findViewById(R.id.Scroll_ProfileProfessionpage_Profession);
		professionTable = (TableLayout) findViewById(R.id.Layout_ProfileProfessionpage_Professiontable);

		updateButton = (Button) findViewById(R.id.Button_ProfileProfessionpage_Update);

		if (updateButton == null) {
			LogUtil.log(logTag, "haha");
		}

		// These offsets are absolute pixels. The animation only moves the drawing, so each end
		// listener shifts the layout margin by the same amount to keep the text where it stopped.
		final TranslateAnimation slideLeft = new TranslateAnimation(0,
				0 - slideDistance, 0, 0);
		final TranslateAnimation slideRight = new TranslateAnimation(0,
				slideDistance, 0, 0);

		// Offsets are fractions of the parent width. The table starts one full parent width to the
		// right and ends in place, so it enters from the right edge.
		final TranslateAnimation slideDown = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		// The reverse of the animation above: the table moves out by one parent width to the right
		// and is then hidden.
		final TranslateAnimation slideUp = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
				1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		for (int i = 0; i < maxRows; i++) {
			// profession rows sit at even indexes of the table
			rows[i] = (TableRow) professionTable.getChildAt(2 * i);
			// Each listener captures its own row through this final local, so a tap always reads
			// that row's first child.
			final TableRow row = rows[i];
			rows[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Acts only when the table is open and its opening slide has finished.
					if (clickEnabled && (panelState == 1)) {
						isIdle = false;
						clickEnabled = false;
						TextView textView = (TextView) row.getChildAt(0);
						LogUtil.log(logTag,
								"This Textview is " + textView.isEnabled());
						// Disabled text views are shown but not selectable; only an enabled one
						// replaces the industry.
						if (textView.isEnabled()) {
							String string = (String) textView.getText();
							userProfile.industry = string;
							displayText.setText(string);
						}

						slideRight.setDuration(500);
						slideRight.setRepeatCount(0);
						slideRight.setRepeatMode(Animation.REVERSE);
						displayText.setAnimation(slideRight);

						// slideRight is shared with the close path of the display text. Each path
						// installs its own listener before starting it, so only the listener set
						// last runs. This one clears panelState only at the end, so the table
						// counts as open until the slide finishes.
						slideRight.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
										displayText.getLayoutParams());
								int left = displayText.getLeft();
								int top = displayText.getTop();
								// For example, a left of 270 with a distance of 270 gives a margin
								// of 540, back where it was before opening. clearAnimation then
								// stops the view being drawn with the translation on top of its
								// new position.
								layoutParams.setMargins(left + slideDistance,
										top, 0, 0);
								displayText.setLayoutParams(layoutParams);
								displayText.invalidate();
								displayText.clearAnimation();
								panelState = 0;
								isIdle = true;
							}
						});
						displayText.startAnimation(slideRight);

						slideUp.setDuration(500);
						slideUp.setRepeatCount(0);
						slideUp.setRepeatMode(Animation.REVERSE);
						scrollView.setAnimation(slideUp);
						scrollView.startAnimation(slideUp);
						// clickEnabled stays false after this path; it becomes true again only
						// when the next opening slide ends.
						scrollView.setVisibility(View.INVISIBLE);
					} else {
						LogUtil.log(logTag, "tag3 return");
					}
				}
			});
		}
		displayText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while any slide of the display text is still running.
				if (isIdle) {
					isIdle = false;
					clickEnabled = false;
					if (panelState == 0) {
						String[] itemStrings = getResources().getStringArray(
								R.array.StringArray_ProfileProfessionpage_Professionname);
						// The count is a static field, shared by every instance of the class and
						// overwritten each time the table opens.
						UserProfileProfessionPageActivity.itemCount = itemStrings.length;
						LogUtil.log(logTag, "ItemCount is "
								+ UserProfileProfessionPageActivity.itemCount);
						// Refills and enables the rows at even indexes from the array on each
						// opening; rows past the array length keep their layout state and are not
						// made selectable here.
						for (int i = 0; i < UserProfileProfessionPageActivity.itemCount; i++) {
							TableRow row = (TableRow) professionTable
									.getChildAt(2 * i);
							TextView textView = (TextView) row.getChildAt(0);
							textView.setEnabled(true);
							textView.setText(itemStrings[i]);
						}
						slideLeft.setDuration(500);
						slideLeft.setRepeatCount(0);
						slideLeft.setRepeatMode(Animation.REVERSE);
						displayText.setAnimation(slideLeft);

						slideLeft
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
												displayText.getLayoutParams());
										int left = displayText.getLeft();
										int top = displayText.getTop();
										// For example, a left of 540 with a distance of 270 gives
										// a margin of 270.
										layoutParams.setMargins(left
												- slideDistance, top, 0, 0);
										displayText
												.setLayoutParams(layoutParams);
										displayText.invalidate();
										displayText.clearAnimation();
										LogUtil.log(logTag, "tag11");
										// Both flags become true together, so rows and the text
										// accept taps again only once the opening slide has ended.
										isIdle = true;
										clickEnabled = true;
									}
								});
						displayText.startAnimation(slideLeft);

						scrollView.setVisibility(View.VISIBLE);
						int tableChildNum = professionTable.getChildCount();

						slideDown.setDuration(500);
						slideDown.setRepeatCount(0);
						slideDown.setRepeatMode(Animation.REVERSE);
						scrollView.setAnimation(slideDown);
						scrollView.startAnimation(slideDown);
						// Set at once, before the animations end; isIdle still blocks a second tap
						// on the text until the slide ends.
						panelState = 1;
					} else {
						// Closing from the text clears panelState immediately, unlike the row
						// path, which clears it when the slide ends.
						slideRight.setDuration(500);
						slideRight.setRepeatCount(0);
						slideRight.setRepeatMode(Animation.REVERSE);
						displayText.setAnimation(slideRight);

						slideRight
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
												displayText.getLayoutParams());
										int left = displayText.getLeft();
										int top = displayText.getTop();
										layoutParams.setMargins(left
												+ slideDistance, top, 0, 0);
										displayText
												.setLayoutParams(layoutParams);
										displayText.invalidate();
										displayText.clearAnimation();
										isIdle = true;
									}
								});
						displayText.startAnimation(slideRight);

						slideUp.setDuration(500);
						slideUp.setRepeatCount(0);
						slideUp.setRepeatMode(Animation.REVERSE);
						scrollView.setAnimation(slideUp);
						scrollView.startAnimation(slideUp);
						scrollView.setVisibility(View.INVISIBLE);
						panelState = 0;
					}
				} else {
					if (panelState == 0) {
						LogUtil.log(logTag, "tag1 return");
					} else {
						LogUtil.log(logTag, "tag2 return");
					}
				}
			}
		});

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editUserProfile2();
			}
		});
	}

	@Override
	protected void onNetworkReady() {
	}

	@Override
	protected void findNavigationBar() {
		navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_ProfileProfessionpage_navigationbarview);
	}

	/**
	 * Copies nine fields of the shared profile into the request map, so the whole profile is sent,
	 * not only the industry.
	 */
	private void editUserProfile2() {
		LogUtil.log(logTag, "editUserProfile() is in");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("avatar", userProfile.avatar);
		param.put("nickname", userProfile.nickName);
		param.put("gender", userProfile.gender);
		param.put("birthdate", userProfile.birthDate);
		param.put("height", userProfile.height);
		param.put("weight", userProfile.weight);
		param.put("province", userProfile.province);
		param.put("industry", userProfile.industry);
		param.put("signature", userProfile.signature);

		// Replies go to requestCallback. The request is queued only if the network service is
		// present; otherwise nothing is sent. Exceptions thrown while queuing are printed and
		// dropped.
		UploadRequest request = new UploadRequest("setUserProfile", param,
				requestCallback);
		try {
			if (networkService != null) {
				networkService.addRequest(request);
				LogUtil.log(logTag, "editUserProfile() finished");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chains two calls. A successful edit reply starts a profile fetch with this same listener,
	 * and the fetch reply leaves the screen.
	 */
	ResponseListener requestCallback = new ResponseListener() {

		@SuppressWarnings("deprecation")
		@Override
		@Deprecated
		public void onResponse(final UploadRequest request, final String content) {
		}

		@Override
		public boolean onResponse(final UploadRequest request,
				final HashMap<String, Object> response) {
			// Replies are told apart by URL prefix built from the server base URL; a reply
			// matching neither prefix does nothing.
			if (request.url
					.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")) {
				LogUtil.log(logTag, "map is " + response.get("status_code"));
				UserProfile2 upm = AppState.getInstance().getCachedUserInfo();
				LogUtil.log(logTag, "upm.mMemberId is " + upm.userId);

				// status_code is compared with the string "200". Any other value, including a
				// non-string such as the integer 200, ends the chain without a fetch.
				if ((response.get("status_code")).equals("200")) {
					networkRequester.getUserProfile(requestCallback);
				}
			} else if (request.url
					.startsWith(ClingNetWorkService.mServerBaseUrl
							+ "user/profile/get")) {
				LogUtil.log(logTag, "getprofile response ");
				// If the bound flag is set, it is cleared, the stack pops to the device-connect
				// screen and this activity finishes. Otherwise it pops to the profile main screen.
				// The page-to-right transition plays in both cases.
				if (AppState.getInstance().bound) {
					AppState.getInstance().bound = false;
					ClingApp.getInstance().popto("DeviceConnectViewPagerActivity");
					finishActivity();
				} else {
					ClingApp.getInstance().popto("UserProfileMainActivity");
				}
				pageAnimateToRight();
			}
			return false;
		}

		@Override
		public boolean onSimpleResponse(final UploadRequest request,
				final HttpResponse content) {
			return false;
		}

		@Override
		public void onFileDownloadResponse(final UploadRequest request,
				final Object content) {
		}

		@Override
		public void onNetworkFailed(final UploadRequest request,
				final Object content) {
		}
	};

	@Override
	protected void goBack() {
		// Runs on every back navigation, whether or not the update button was pressed.
		ClingSharedPreferenceUtil.getInstance().savePreWriteUserProfile();
		super.goBack();
	}
}
