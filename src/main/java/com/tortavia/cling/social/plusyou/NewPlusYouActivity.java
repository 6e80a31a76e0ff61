/*
 * Shows the plus-you summary screen: one request returns four groups of users (featured, popular,
 * active, same city), which fill a row of featured avatars and three list views. On create, the
 * views are found, the last cached response is parsed and everything is bound. On resume and on
 * pull-to-refresh a new fetch is sent. networkCallback saves the raw result to the cache, parses
 * it into the four list fields and then rebinds on the UI thread. The four lists and the avatar
 * URL set are shared by parsing, binding and the callback. Tapping a list opens
 * PlusyouFriendlistActivty with the tapped index.
 */
package com.tortavia.cling.social.plusyou;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingPlusYouFriendListTypeView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.refreshview.XRefreshView;
import com.tortavia.cling.model.community.UserBrief;
import com.tortavia.cling.social.SocialSearchActivity;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.http.HttpResponse;

public class NewPlusYouActivity extends ClingFinalBaseActivity {
	/**
	 * Also the prefix of every key this screen writes: the summary cache, the saved avatar set and
	 * the per-user refresh timestamp.
	 */
	public static final String TAG = "NewPlusYouActivity";

	private ClingPlusYouFriendListTypeView hottestListView;
	private ClingPlusYouFriendListTypeView mostActiveListView;
	private ClingPlusYouFriendListTypeView myCityListView;

	private TextView nearbyPositionView;

	/**
	 * Each group is null until its first item is parsed. Later parses clear it and refill it
	 * rather than replace it.
	 */
	private ArrayList<UserBrief> featureUsers;
	private ArrayList<UserBrief> popularUsers;
	private ArrayList<UserBrief> activeUsers;
	private ArrayList<UserBrief> cityUsers;

	// 点击某行后的类型
	private int selectedListType;

	private int pageSize=15;
	private int pageNumber=1;

	private final UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();

	private RelativeLayout memberAvatarLayout1;
	private RelativeLayout memberAvatarLayout2;

	private XRefreshView refreshView = null;

	/**
	 * Holds every avatar URL met while parsing or drawing. It is created lazily and saved after
	 * each parse. Nothing here removes entries, so it grows across refreshes.
	 */
	private HashSet<String> loadedAvatarUrls = null;

	/**
	 * Hands the tapped index to the list screen under the bundle key that screen reads back as its
	 * list type.
	 */
	private ClingPlusYouFriendListTypeView.OnNavClickListener friendListTypeListener = new ClingPlusYouFriendListTypeView.OnNavClickListener() {

		@Override
		public void onNavClick(int nTypeIndex) {
			selectedListType = nTypeIndex;
			Bundle bundle = new Bundle();
			bundle.putInt("social_plusyou_typefriendlist", nTypeIndex);
			startPage(PlusyouFriendlistActivty.class, bundle);
		}
	};

	/**
	 * The answer arrives in networkCallback.onResponse. No request is made while networkService is
	 * null.
	 */
	private void requestNewPlusYou() {
		if (networkService != null) {
			networkRequester.getNewPlusyouList(networkCallback);
		}
	}

	/**
	 * The key is "NewPlusYouActivity_NewPlusyou", the same one loadCachedData reads, so the next
	 * launch can show the last successful response before the network answers.
	 */
	private void saveNewPlusYouCache(Map<String, Object> map) {
		if (map != null) {
			String key = TAG + "_NewPlusyou";
			saveCache(key, map);
		}
	}

	private void loadCachedData() {
		String key = TAG + "_NewPlusyou";
		parsePlusYouData(loadCache(key));
	}

	/**
	 * Expects a "data" map holding four lists of user maps: "feature", "popular", "active" and
	 * "city". Each group is rebuilt as UserBrief objects, and each avatar URL is recorded. A null
	 * map changes nothing, including the saved avatar set.
	 */
	private void parsePlusYouData(Map<String, Object> map) {
		if (map != null) {
			Map<String, Object> dataMap = ClingCommonUtil.getMap(map, "data");
			ArrayList<Map<String, Object>> list = null;
			//add featured users
			list = ClingCommonUtil.getMapList(dataMap, "feature");
			// Clearing comes first, so a group that is missing or empty in the response ends up as
			// an empty list (or stays null if never filled) instead of keeping the previous users.
			if(featureUsers!=null)
				featureUsers.clear();
			if (list != null && list.size()>0){
				for (Map<String, Object> item:list) {
					UserBrief user = new UserBrief(item);
					if (featureUsers == null)
						featureUsers = new ArrayList<>();
					featureUsers.add(user);
					cacheAvatarUrl(user.avatar);
				}
			}
			//add popular users
			list = ClingCommonUtil.getMapList(dataMap, "popular");
			if (popularUsers != null)
				popularUsers.clear();
			if (list != null && list.size()>0) {
				for (Map<String, Object> item:list){
					UserBrief user = new UserBrief(item);
					if (popularUsers == null)
						popularUsers = new ArrayList<>();
					popularUsers.add(user);
					cacheAvatarUrl(user.avatar);
				}
			}
			//add active users
			list = ClingCommonUtil.getMapList(dataMap, "active");
			if (activeUsers != null)
				activeUsers.clear();
			if (list != null && list.size()>0) {
				for (Map<String, Object> item:list) {
					UserBrief user = new UserBrief(item);
					if (activeUsers == null)
						activeUsers = new ArrayList<>();
					activeUsers.add(user);
					cacheAvatarUrl(user.avatar);
				}
			}
			//add city users
			list = ClingCommonUtil.getMapList(dataMap, "city");
			if (cityUsers != null)
				cityUsers.clear();
			if (list != null && list.size()>0) {
				for (Map<String, Object> item:list) {
					UserBrief user = new UserBrief(item);
					if (cityUsers == null)
						cityUsers = new ArrayList<>();
					cityUsers.add(user);
					cacheAvatarUrl(user.avatar);
				}
			}
			// Saves the avatar set, which holds URLs from this parse and earlier ones, under the
			// plain TAG key. When no user was ever parsed it may still be null.
			String key = TAG;
			settings.saveRecentAvatar(key, loadedAvatarUrls);
		}
	}

	/**
	 * Creates the set on first use, so callers never see it null after a call.
	 */
	private void cacheAvatarUrl(String avatarUrl) {
		if (loadedAvatarUrls == null)
			loadedAvatarUrls = new HashSet<>();
		addUniqueString(avatarUrl, loadedAvatarUrls);
	}

	/**
	 * Must run before the bind methods, which use the views found here. bindFeatureAvatars uses
	 * the two avatar layouts with no null check.
	 */
	private void initViews() {
		ImageView imageView = (ImageView) findViewById(R.id.imgv_social_newplusyou_featureMe_header_nav);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.debug(TAG, "to featureme activity");
				// Asks the parent view not to intercept the rest of this touch gesture before the
				// featured page opens.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				startPage(FeaturemeActivity.class);
			}
		});
		memberAvatarLayout1 = (RelativeLayout) findViewById(R.id.Rlay_social_newplusyou_featureMe_memberAvater1);
		memberAvatarLayout2 = (RelativeLayout) findViewById(R.id.Rlay_social_newplusyou_featureMe_memberAvater2);

		imageView = (ImageView) findViewById(R.id.imgv_social_newplusyou_nearbyyou_nav);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClingCommonUtil.isLocationEnabled()) {
					startPage(ClingNearByActivity.class);
				} else {
					showToast(R.string.TEXT_SOCIAL_PLUSYOU_NEARBY_LOCATION_SERVICE_NOT_AVAILABLE);
				}
			}
		});
		nearbyPositionView = (TextView) findViewById(R.id.txtv_social_newplusyou_nearbyyou_position);
		// Prefers the short address and falls back to the city name. If both are null, the label
		// keeps its layout text. An empty city name is still written after the prefix.
		String text = settings.getLastAbbrAddress();
		if (text == null || text.length() <= 0)
			text = settings.getLastCityName();
		if (text != null)
			nearbyPositionView
					.setText(getString(R.string.TEXT_SOCIAL_PLUSYOU_nearby_position) + " " + text);

		hottestListView = (ClingPlusYouFriendListTypeView) findViewById(R.id.view_social_newplusyou_hottest);

		mostActiveListView = (ClingPlusYouFriendListTypeView) findViewById(R.id.view_social_newplusyou_mostacitve);
		myCityListView = (ClingPlusYouFriendListTypeView) findViewById(R.id.view_social_newplusyou_MyCity);
	}
	
	/**
	 * Type 0 is the popular group. The same list feeds the value, the avatars and the nav state. A
	 * null list is passed through unchanged to the view.
	 */
	private void bindHottestList() {
		if (hottestListView != null) {
			hottestListView.setFriendListType(0);
			hottestListView.setHottestValue(popularUsers);
			hottestListView.setNetworkResponse(networkCallback);
			hottestListView.setAvatars(popularUsers);
			hottestListView.updateNavState(popularUsers);

			hottestListView.setOnClickNavListener(friendListTypeListener);
		}
	}

	private void bindMostActiveList() {
		if (mostActiveListView != null) {
			// Type 1 is the active group, fed with activeUsers in the same way as the popular
			// list.
			mostActiveListView.setFriendListType(1);
			mostActiveListView.setMostActiveLevel(activeUsers);
			mostActiveListView.setNetworkResponse(networkCallback);
			mostActiveListView.setAvatars(activeUsers);
			mostActiveListView.updateNavState(activeUsers);

			mostActiveListView.setOnClickNavListener(friendListTypeListener);
		}
	}

	private void bindCityList() {
		if (myCityListView != null) {
			// Type 3 is the city group. It gets no value setter, unlike the other two lists.
			myCityListView.setFriendListType(3);
			myCityListView.setNetworkResponse(networkCallback);
			myCityListView.setAvatars(cityUsers);
			myCityListView.updateNavState(cityUsers);

			myCityListView.setOnClickNavListener(friendListTypeListener);
		}
	}

	/**
	 * With no featured users, nothing is drawn and a fetch is started instead; the old avatars
	 * stay in place. A successful response with featured users calls this method again.
	 */
	private void bindFeatureAvatars() {
		if (featureUsers == null ||featureUsers.size() <=0) {
			requestNewPlusYou();
			return;
		}
		// Emptying both rows first keeps repeated calls, such as one after each refresh, from
		// stacking avatars.
		memberAvatarLayout1.removeAllViews();
		memberAvatarLayout2.removeAllViews();
		// at most ten avatars: the first five in the first row, the rest in the second
		for (int i = 0; i < featureUsers.size() && i <= 9; ++i) {
			UserBrief user = featureUsers.get(i);
			LogUtil.debug(TAG, "person id: %d, avatar: %s ", user.userId, user.avatar);
			cacheAvatarUrl(user.avatar);

			RecyclingImageView imageView = new RecyclingImageView(this);
			// Ids start at 1 so that avatar i can be placed right of id i, the one added just
			// before it. For example, the third avatar (i = 2) gets id 3 and sits right of id 2.
			imageView.setId(i + 1);

			// Each avatar is a 45dp square, converted to pixels for the current screen density.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(45.0F), ClingCommonUtil.dpToPx(45.0F));
			if (i+1 >= 1) {
				params.addRule(RelativeLayout.RIGHT_OF, i);
				params.leftMargin = ClingCommonUtil.dpToPx(22.0F);
				params.topMargin = ClingCommonUtil.dpToPx(5.0F);
				params.bottomMargin = ClingCommonUtil.dpToPx(10.0F);
			}
			imageView.setLayoutParams(params);
			loadRecyclingImage(imageView, user.avatar, networkCallback, true, true);
			// Indexes 0 to 4 go in the first row and 5 to 9 in the second. With seven featured
			// users the rows hold 5 and 2.
			if (i < 5)
				memberAvatarLayout1.addView(imageView);
			else
				memberAvatarLayout2.addView(imageView);
		}
	}
	
	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_social_newplusyou);
	}

	@Override
	protected void initNavigationBar() {
		navigationBar = (NavigationBarView) findViewById(R.id.NavBar_social_newplusyou);
	}

	@Override
	protected void onNavRightClick() {
		startPage(SocialSearchActivity.class);
	}

	@Override
	protected void initContentViews() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base class is expected to have set navigationBar during super.onCreate, because it
		// is used right after.
		super.onCreate(savedInstanceState);
		LogUtil.trace(TAG);
		navigationBar.setNavTitle(R.string.TEXT_SOCIAL_PLUSYOU_TEXT1_TITLE);
		navigationBar.setNavRightImage(R.drawable.add_button_2x);
		navigationBar.setNavRightImageSize(GeoUtil.dpToPx(25.0F), GeoUtil.dpToPx(25.0F));
		navigationBar.setNavRightImagePadding(GeoUtil.dpToPx(15.0F));
		
		// The cache is parsed before binding, so the screen first shows the last saved data. If
		// that holds no featured users, bindFeatureAvatars starts a fetch.
		initViews();
		loadCachedData();
		bindFeatureAvatars();
		bindHottestList();
		bindMostActiveList();
		bindCityList();
		refreshView = (XRefreshView) findViewById(R.id.activity_social_newplusyou_xrefreshview);
		refreshView.setPullRefreshEnable(true);
		// Appending the user id gives each signed-in user a separate last-refresh time. The
		// response handler writes the same key.
		String key = TAG + AppState.getInstance().getCurrentUserId();
		long lastRefreshTime = settings.getPullRefreshTimestamp(key);
		refreshView.setLastRefreshTime(lastRefreshTime);
		refreshView.setXRefreshViewListener(new XRefreshView.RefreshListener() {
			@Override
			public void onRefresh() {
				// Only starts the fetch. The spinner is stopped in networkCallback on success or
				// failure.
				requestNewPlusYou();
			}

			@Override
			public void onPullProgress(double percent, int refreshTime) {
			}

			@Override
			public void onRefreshResult(boolean bSucceed) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches when the global flag is on, when there are no featured users, or when any
		// other group is still null.
		if (ClingCommonUtil.isGlobalFlagEnabled() || featureUsers == null || featureUsers.size() <=0
						|| popularUsers == null || popularUsers.size() <0
						|| activeUsers == null || activeUsers.size() <0
						|| cityUsers == null || cityUsers.size() <0)

			requestNewPlusYou();
	}

	/**
	 * Shared by the summary fetch, the three list views and the avatar image loads, so responses
	 * from all of them pass through here.
	 */
	protected ResponseListener networkCallback = new ResponseListener() {

		@Override
		public void onNetworkFailed(UploadRequest request, Object errorMessage) {
			LogUtil.debug(TAG, "network failed is in");
			LogUtil.debug(TAG, "the failed request is " + request.type);
			// The base loading indicators are stopped directly, while the pull-to-refresh view is
			// stopped on the UI thread.
			stopRefreshing();
			stopLoadMore();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshView.stopRefresh();
				}
			});
			showErrorToast(errorMessage);
		}

		@Override
		public boolean onSimpleResponse(UploadRequest request, HttpResponse responseBody) {
			return false;
		}

		@Override
		@Deprecated
		public void onResponse(UploadRequest request, String responseBody) {

		}

		@Override
		public void onFileDownloadResponse(UploadRequest request, Object value) {
			loadImage(request.url, value);
		}

		@Override
		public boolean onResponse(UploadRequest request,
				HashMap<String, Object> result) {

			// Indicators stop for every response, including ones that are not the summary request.
			stopRefreshing();
			stopLoadMore();
			// Only responses whose URL starts with the server base plus "user/plus?" are treated
			// as summary data. Others are just acknowledged.
			if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl
					+ "user/plus?")) {// 查询plusyou界面显示的内容
				// The raw result is cached before parsing, so the next launch can replay exactly
				// this response.
				saveNewPlusYouCache(result);
				parsePlusYouData(result);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Rebuilds the same per-user key that onCreate reads, then records now as
						// the last refresh time.
						int lastError = AppState.getInstance().getCurrentUserId();
						String key = TAG + lastError;
						settings.setPullRefreshTimestamp(key);
						refreshView.setLastRefreshTime(DateUtil.getCurrentMillis());
						refreshView.stopRefresh();
						// The non-empty check matters because bindFeatureAvatars, given no
						// featured users, would start another fetch instead of drawing.
						if (featureUsers != null && featureUsers.size() > 0) {
							bindFeatureAvatars();
						}
						if (popularUsers != null) {
							bindHottestList();
						}
						if (activeUsers != null) {
							bindMostActiveList();
						}
						if (cityUsers != null) {
							bindCityList();
						}
					}
				});
			}
			// Returns true for every response, handled or not.
			return true;
		}
	};


}
