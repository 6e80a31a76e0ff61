/*
 * Runs a social group's statistics screen in two parts chosen by mPartType: a main part with
 * header figures, members who synced recently, and device and age/gender breakdowns, and a rank
 * part that lists members for one sport type and time span. Each part is first filled from local
 * data (SocialGroupDao for the main part, the activity cache for ranks), and server replies then
 * replace it. All replies arrive at mNetworkCallback, which routes them by URL prefix. The shared
 * refreshListView points at whichever list is current, and onRefresh and onLoadMore act on the
 * list it names. A page index of 1 makes a reply replace its list, and a higher index makes it
 * append.
 */
package com.tortavia.cling.social.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.GroupRankAdapter;
import com.tortavia.cling.baseview.ClingDeviceUserPercentView;
import com.tortavia.cling.baseview.GroupStepSleepCalStatView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.ArticleBundle;
import com.tortavia.cling.model.community.GroupDetail;
import com.tortavia.cling.social.tip.SocialTipListActivity;
import com.tortavia.cling.social.userhome.UserHomepageNewV2Activity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.db.SocialGroupDao;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.GroupUserRank;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ForwardingResponseListener;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.PathConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

public class GroupStatisticsActivity extends ClingFinalBaseActivity {
	private static final String TAG = GroupStatisticsActivity.class.getSimpleName();
	/**
	 * Cache keys are this prefix plus user id and group id, and for ranks also sport type and time
	 * type; user 7, group 12, sport 1, time 0 gives RANK_TAG_PREFIX + "_7_12_1_0".
	 */
	private static final String MAIN_TAG_PREFIX = TAG + "MAIN";
	/**
	 * saveRecentAvatars stores up to three avatars under this key in shared preferences.
	 */
	public static final String TAG_MAIN_SYNC = TAG + "MAIN_SYNC";
	private static final String RANK_TAG_PREFIX = TAG + "RANK";

	/**
	 * Boolean extra; when true, going back from the rank part leaves the activity instead of
	 * returning to the main part (see onNavBackClicked).
	 */
	public static final String STRING_IS_FROM_HEALTHCLUBBRIEFACTIVITY_TO_RANKPART_DIRECTLY = "Is_From_HealthClubBriefActivity_TO_RANKPART_Directly";
	public static final int INT_PART_TYPE_INDEX_MAIN_PART = 0;
	public static final int INT_PART_TYPE_INDEX_RANK_PART = 1;

	private boolean mIsFromHealthClub = false;

	/**
	 * Read from the "social_group_parttype" extra, and switched to the rank part by a tap on the
	 * my-rank layout.
	 */
	private int mPartType = INT_PART_TYPE_INDEX_MAIN_PART;
	/**
	 * Set when back navigation leaves the rank part, so the next loadPageData asks the server for
	 * main data again; loadPageData clears it after each run.
	 */
	private boolean mNeedReload = false;

	/**
	 * mSportType is 0 overall, 1 step, 2 sleep, 3 calories (set by the tabs), and mTimeType is 0
	 * day to 3 year (set by the unit views). Both index mRankPageIndexes, so they must stay in
	 * 0..3.
	 */
	private int mSportType = 1, mTimeType = 0;

	private ScrollView mScrollView = null;
	private RelativeLayout mHeaderGroupDynamics = null, mSyncMemberTitle = null, mDeviceListTitle = null,
			mAgeGenderTitle = null, mAgeGenderContent = null;
	private TableLayout mDeviceListContent = null;
	private TextView mOverallTab = null, mStepTab = null, mSleepTab = null, mCalTab = null, mHealthIndexTitle = null,
			mHealthIndexNum = null, mHealthLevelTitle = null, mHealthLevelNum = null, mMyRankNum = null;
	private ArrayList<TextView> mTabViews = new ArrayList<TextView>();
	private RelativeLayout mMyRankLayout = null;
	private RecyclingImageView mPostMemberAvatar = null;
	/**
	 * Day, week, month and year views in that order; updateDayUnitColors resets all of them to
	 * gray before it marks the selected one.
	 */
	private ArrayList<TextView> mDayWeekMonthViews = new ArrayList<TextView>();
	private TextView mDayUnitView = null, mWeekUnitView = null, mMonthUnitView = null, mYearUnitView = null;

	/**
	 * Stays -1 unless the starting intent carries "social_group_id".
	 */
	private int mGroupId = -1;
	/**
	 * Sync members are fetched 15 per page; page 1 replaces the list and later pages append to it.
	 */
	private int mSyncPageIndex = 1, mSyncPageSize = 15;
	/**
	 * One rank page index per [sportType][timeType] pair, each set to 1 in onCreate, so switching
	 * tabs or units keeps each pair's paging apart; ranks are fetched 50 per page.
	 */
	private int mRankPageIndexes[][] = new int[4][4], mRankPageSize = 50;

	/**
	 * Comes from the local DAO or a group/activity reply; while it is null, fillGroupHeader
	 * returns and leaves the header untouched.
	 */
	private GroupDetail mGroupInfo = null;

	/**
	 * Sync members collected across pages; parseSyncMembers clears the list only for page 1.
	 */
	private ArrayList<GroupDetail.SyncUser> mSyncMembers = new ArrayList<GroupDetail.SyncUser>();
	/**
	 * The adapter is built over this list object, so it is cleared and refilled in place and never
	 * replaced.
	 */
	private List<Map<String, ?>> mSyncMemberMaps = new ArrayList<Map<String, ?>>();
	private SyncMemberAdapter mSyncAdapter = null;
	private Set<String> mRecentAvatars = new HashSet<String>();
	/**
	 * Keys and view ids pair up by position for the SimpleAdapter constructor;
	 * SyncMemberAdapter.getView binds the rows itself from the same keys plus "nUserid".
	 */
	private String mSyncMapKeys[] = { "strItemAvatar", "strItemName", "lItemSyncTime" };
	private int mSyncViewIds[] = { R.id.Imgv_Social_Group_Statistics_SyncMemberAvatar,
			R.id.Txtv_Social_Group_Statistics_SyncMemberNickname,
			R.id.Txtv_Social_Group_Statistics_SyncMemberSyncTime };

	private String mRankMapKeys[] = { "nItemRank", "strItemAvatar", "strItemNickname" };
	private int mRankViewIds[] = { R.id.Txtv_Social_Group_Statistics_RankPage_ItemRank,
			R.id.Imgv_Social_Group_Statistics_RankPage_ItemAvatar,
			R.id.Txtv_Social_Group_Statistics_RankPage_ItemNickname };

	/**
	 * "totalcount" from the last sync reply; onLoadMore stops paging once mSyncMembers reaches it.
	 */
	private int mSyncTotalCount = 0;
	private GroupStepSleepCalStatView mStepSleepCalStat = null;

	private ArrayList<GroupUserRank> mRankList = new ArrayList<GroupUserRank>();
	private List<Map<String, ?>> mRankMaps = new ArrayList<Map<String, ?>>();
	private GroupRankAdapter mRankAdapter = null;
	/**
	 * Replaced with the "self" entry of every parsed rank reply and shown above the rank list by
	 * fillMySelfRank.
	 */
	private GroupUserRank mMySelfRank = new GroupUserRank();
	/**
	 * "totalcount" from the last rank reply, compared with mRankList's size in onLoadMore.
	 */
	private int mRankTotalCount = 0;
	/** A rank request has been sent (showRankPart sends it at create when the requester is there). */
	private boolean mRankRequested = false;

	/**
	 * Reads the extras, sets each rank page index to 1, binds the views and their listeners, and
	 * shows the part the intent asked for.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.trace(TAG);
		// Bundle.getInt returns 0 for a missing key, so a bundle without "social_group_sporttype"
		// sets mSportType to 0 (overall) and overrides the field's default of 1.
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				mGroupId = bundle.getInt("social_group_id");
				mPartType = bundle.getInt("social_group_parttype");
				mSportType = bundle.getInt("social_group_sporttype");
				mTimeType = bundle.getInt("social_group_timetype");
				mIsFromHealthClub = bundle.getBoolean(STRING_IS_FROM_HEALTHCLUBBRIEFACTIVITY_TO_RANKPART_DIRECTLY);
			}
		}
		LogUtil.log(TAG, "mnGroupID is " + mGroupId);
		// Page 1 for every sport/time pair makes the first rank reply for any pair replace the
		// list.
		for (int i = 0; i < mRankPageIndexes.length; i++) {
			for (int j = 0; j < mRankPageIndexes[i].length; j++) {
				mRankPageIndexes[i][j] = 1;
			}
		}

		mRefreshInterval = 150L;

		navigationBar.setRightButtonVisible(false);
		// initViews must come before setViewListeners, which attaches listeners to the views it
		// finds; refreshPage runs last, once views and listeners exist.
		initViews();
		setViewListeners();

		refreshPage();
	}

	private void initViews() {
		mSyncMemberTitle = (RelativeLayout) findViewById(R.id.Rlay_Social_Group_Statistics_MainPageTotalPart_SyncMemberListTitle);
		mSyncMemberTitle.setVisibility(View.GONE);
		mScrollView = (ScrollView) findViewById(R.id.Scrv_Social_Group_Statistics_MainPage);
		mHeaderGroupDynamics = (RelativeLayout) findViewById(R.id.Rlay_Social_Group_Statistics_MainPageHeaderGroupDynamics);
		mDeviceListTitle = (RelativeLayout) findViewById(R.id.Rlay_Social_Group_Statistics_MainPageTotalPart_DeviceListTitle);
		mDeviceListContent = (TableLayout) findViewById(R.id.Tlay_Social_Group_Statistics_MainPageTotalPart_DeviceListContent);
		mAgeGenderTitle = (RelativeLayout) findViewById(R.id.Rlay_Social_Group_Statistics_MainPageTotalPart_AgeGenderTitle);
		mAgeGenderContent = (RelativeLayout) findViewById(R.id.Rlay_Social_Group_Statistics_MainPageTotalPart_AgeGenderContent);
		mOverallTab = (TextView) findViewById(R.id.Txtv_Social_Group_Statistics_Overall);
		mTabViews.add(mOverallTab);
		mStepTab = (TextView) findViewById(R.id.Txtv_Social_Group_Statistics_Step);
		mTabViews.add(mStepTab);
		mSleepTab = (TextView) findViewById(R.id.Txtv_Social_Group_Statistics_Sleep);
		mTabViews.add(mSleepTab);
		mCalTab = (TextView) findViewById(R.id.Txtv_Social_Group_Statistics_Cal);
		mTabViews.add(mCalTab);
		mHealthIndexTitle = (TextView) findViewById(R.id.Txtv_Social_Group_Statistics_MainPageHeaderHealthIndexTitle);
		mHealthIndexNum = (TextView) findViewById(R.id.Txtv_Social_Group_Statistics_MainPageHeaderHealthIndexNum);
		mHealthLevelTitle = (TextView) findViewById(R.id.Txtv_Social_Group_Statistics_MainPageHeaderHealthLevelTitle);
		mHealthLevelNum = (TextView) findViewById(R.id.Txtv_Social_Group_Statistics_MainPageHeaderHealthLevelNum);
		mMyRankLayout = (RelativeLayout) findViewById(R.id.Rlay_Social_Group_Statistics_MainPageHeaderMyRank);
		mMyRankNum = (TextView) findViewById(R.id.Txtv_Social_Group_Statistics_MainPageHeaderMyRankNum);
		mPostMemberAvatar = (RecyclingImageView) findViewById(R.id.Imgv_Social_Group_Statistics_MainPageHeaderGroupDynamicsPostMember);
		mStepSleepCalStat = (GroupStepSleepCalStatView) findViewById(R.id.View_Social_Group_Statistics_MainPageStepSleepCalPart);
		mDayUnitView = (TextView) findViewById(R.id.Txtv_Social_Group_Statistics_RankPageDayWeekMonthYear_DayUnit);
		mWeekUnitView = (TextView) findViewById(R.id.Txtv_Social_Group_Statistics_RankPageDayWeekMonthYear_WeekUnit);
		mMonthUnitView = (TextView) findViewById(R.id.Txtv_Social_Group_Statistics_RankPageDayWeekMonthYear_MonthUnit);
		mYearUnitView = (TextView) findViewById(R.id.Txtv_Social_Group_Statistics_RankPageDayWeekMonthYear_YearUnit);
		mDayWeekMonthViews.add(mDayUnitView);
		mDayWeekMonthViews.add(mWeekUnitView);
		mDayWeekMonthViews.add(mMonthUnitView);
		mDayWeekMonthViews.add(mYearUnitView);
	}

	/**
	 * Sets which part is visible, then fills that part; the main-part title is set only in
	 * fillGroupHeader, once group data exists.
	 */
	private void refreshPage() {
		LogUtil.log(TAG, "SetPage is in");
		updatePageVisibility();
		switch (mPartType) {
		case INT_PART_TYPE_INDEX_MAIN_PART:
			loadPageData();
			break;
		case INT_PART_TYPE_INDEX_RANK_PART:
			// The rank title is set here because fillGroupHeader only runs for the main part.
			navigationBar.setNavTitle(R.string.Txtv_Social_Group_Statistics_RankPageNavTitle);
			showRankPart();
			break;
		default:
			break;
		}
	}

	/**
	 * Points refreshListView back at the sync list, since showRankPart may have pointed it at the
	 * rank list, then shows local data at once.
	 */
	private void loadPageData() {
		// pull refresh view
		refreshListView = (XListView) findViewById(R.id.XLstv_Social_Group_Statistics_MainPageTotalPart_SyncMemberListContent);
		if (null != refreshListView) {
			refreshListView.setLastUpdateTag(TAG);
			refreshListView.setPullLoadEnable(true);
			refreshListView.setXListViewListener(refreshListener);
		}

		// load local content
		loadLocalMainContent();
		fillGroupHeader();

		// On the first load the server request is started by onNetworkReady instead; here it runs
		// only after returning from the rank part.
		if ((null != networkRequester) && mNeedReload) {
			requestMainData();
		}
		mNeedReload = false;
	}

	/**
	 * Takes the group detail from the stored bundle's notice; when the DAO has nothing, the
	 * previous mGroupInfo is kept.
	 */
	private void loadLocalMainContent() {
		LogUtil.log(TAG, "LoadLocalMainContent is in");
		SocialGroupDao dao = SocialGroupDao.getInstance();
		ArticleBundle bundle = dao.getGroup(mGroupId);
		if (null != bundle) {
			mGroupInfo = bundle.notice;
		}
	}

	/**
	 * fillMainHeader writes the overall figures first, and fillHeaderForSportType then overwrites
	 * the header for sport types 1 to 3; for type 0 the overall figures stay.
	 */
	private void fillGroupHeader() {
		if (null == mGroupInfo) {
			return;
		}
		navigationBar.setNavTitle(R.string.Txtv_HealthClubBrief_RankTitle);

		fillMainHeader();
		fillHeaderForSportType();
	}

	private void fillMainHeader() {
		mHealthIndexTitle.setText(R.string.Text_Social_Group_Statistics_MainPageHeaderHealthIndexTitle);
		mHealthIndexNum.setText(String.valueOf(mGroupInfo.index));
		mHealthLevelTitle.setText(R.string.Text_Social_Group_Statistics_MainPageHeaderHealthLevelTitle);
		mHealthLevelNum.setText(ClingCommonUtil.getHealthLevelName(mGroupInfo.level));
		mHealthLevelNum.setTextColor(getResources().getColor(R.color.darkseagreen));
		mMyRankNum.setText(String.valueOf(mGroupInfo.rankIndex));

		// Avatar downloads go through mNetworkCallback, so the image file reaches
		// onFileDownloadResponse and then loadImage.
		loadRecyclingImage(mPostMemberAvatar, mGroupInfo.articleAvatar, mNetworkCallback, true, true);

		((TextView) findViewById(R.id.Txtv_Social_Group_Statistics_MainPageTotalPart_TodaySyncMemberCount))
				.setText(String.valueOf(mGroupInfo.totalCount));
		// Rebuilds the sync rows from the members already collected, so a header refresh does not
		// lose loaded pages.
		refreshSyncMembers(mSyncMembers);
		fillDeviceCharts();
	}

	/**
	 * Clears and rebuilds the device table and both age tables, so repeated calls do not stack
	 * rows. The first setData argument groups the row (0 device, 1 male, 2 female) and the second
	 * picks the row kind.
	 */
	private void fillDeviceCharts() {
		ClingDeviceUserPercentView deviceView = null;

		mDeviceListContent.removeAllViews();
		// A device row is added only when its count is above zero; with joinCount 40 and
		// clingCount 10 the first row gets setData(0, 0, 40, 10).
		if (null != mGroupInfo.device) {
			if (mGroupInfo.device.clingCount > 0) {
				deviceView = new ClingDeviceUserPercentView(this, null);
				deviceView.setData(0, 0, mGroupInfo.joinCount, mGroupInfo.device.clingCount);
				mDeviceListContent.addView(deviceView);
			}

			if (mGroupInfo.device.clingBandCount > 0) {
				deviceView = new ClingDeviceUserPercentView(this, null);
				deviceView.setData(0, 1, mGroupInfo.joinCount, mGroupInfo.device.clingBandCount);
				mDeviceListContent.addView(deviceView);
			}

			if (mGroupInfo.device.nBandCount > 0) {
				deviceView = new ClingDeviceUserPercentView(this, null);
				deviceView.setData(0, 2, mGroupInfo.joinCount, mGroupInfo.device.nBandCount);
				mDeviceListContent.addView(deviceView);
			}

			if (mGroupInfo.device.vBandCount > 0) {
				deviceView = new ClingDeviceUserPercentView(this, null);
				deviceView.setData(0, 3, mGroupInfo.joinCount, mGroupInfo.device.vBandCount);
				mDeviceListContent.addView(deviceView);
			}

			if (mGroupInfo.device.rBandCount > 0) {
				deviceView = new ClingDeviceUserPercentView(this, null);
				deviceView.setData(0, 4, mGroupInfo.joinCount, mGroupInfo.device.rBandCount);
				mDeviceListContent.addView(deviceView);
			}

			if (mGroupInfo.device.finance > 0) {
				deviceView = new ClingDeviceUserPercentView(this, null);
				deviceView.setData(0, 5, mGroupInfo.joinCount, mGroupInfo.device.finance);
				mDeviceListContent.addView(deviceView);
			}

			if (mGroupInfo.device.trink > 0) {
				deviceView = new ClingDeviceUserPercentView(this, null);
				deviceView.setData(0, 6, mGroupInfo.joinCount, mGroupInfo.device.trink);
				mDeviceListContent.addView(deviceView);
			}

			if (mGroupInfo.device.pace > 0) {
				deviceView = new ClingDeviceUserPercentView(this, null);
				deviceView.setData(0, 7, mGroupInfo.joinCount, mGroupInfo.device.pace);
				mDeviceListContent.addView(deviceView);
			}

			if (mGroupInfo.device.leap > 0) {
				deviceView = new ClingDeviceUserPercentView(this, null);
				deviceView.setData(0, 8, mGroupInfo.joinCount, mGroupInfo.device.leap);
				mDeviceListContent.addView(deviceView);
			}

			if (mGroupInfo.device.aura > 0) {
				deviceView = new ClingDeviceUserPercentView(this, null);
				deviceView.setData(0, 9, mGroupInfo.joinCount, mGroupInfo.device.aura);
				mDeviceListContent.addView(deviceView);
			}

			if (mGroupInfo.device.thermo > 0) {
				deviceView = new ClingDeviceUserPercentView(this, null);
				deviceView.setData(0, 10, mGroupInfo.joinCount, mGroupInfo.device.thermo);
				mDeviceListContent.addView(deviceView);
			}

			if (mGroupInfo.device.hrstrap > 0) {
				deviceView = new ClingDeviceUserPercentView(this, null);
				deviceView.setData(0, 14, mGroupInfo.joinCount, mGroupInfo.device.hrstrap);
				mDeviceListContent.addView(deviceView);
			}

			if (mGroupInfo.device.other > 0) {
				deviceView = new ClingDeviceUserPercentView(this, null);
				deviceView.setData(0, 15, mGroupInfo.joinCount, mGroupInfo.device.other);
				mDeviceListContent.addView(deviceView);
			}
		}

		TableLayout boyLayout = (TableLayout) findViewById(R.id.Tlay_Social_Group_Statistics_MainPageTotalPart_AgeGenderContentMale);
		boyLayout.removeAllViews();
		// Whenever the stats object exists, all five age rows are added, including bands with a
		// count of zero.
		if (null != mGroupInfo.boyAgeStats) {
			deviceView = new ClingDeviceUserPercentView(this, null);
			deviceView.setData(1, 0, mGroupInfo.boyCount, mGroupInfo.boyAgeStats.age20Count);
			boyLayout.addView(deviceView);

			deviceView = new ClingDeviceUserPercentView(this, null);
			deviceView.setData(1, 1, mGroupInfo.boyCount, mGroupInfo.boyAgeStats.age20To30Count);
			boyLayout.addView(deviceView);

			deviceView = new ClingDeviceUserPercentView(this, null);
			deviceView.setData(1, 2, mGroupInfo.boyCount, mGroupInfo.boyAgeStats.age30To40Count);
			boyLayout.addView(deviceView);

			deviceView = new ClingDeviceUserPercentView(this, null);
			deviceView.setData(1, 3, mGroupInfo.boyCount, mGroupInfo.boyAgeStats.age40To50Count);
			boyLayout.addView(deviceView);

			deviceView = new ClingDeviceUserPercentView(this, null);
			deviceView.setData(1, 4, mGroupInfo.boyCount, mGroupInfo.boyAgeStats.age50Count);
			boyLayout.addView(deviceView);
		}

		TableLayout girlLayout = (TableLayout) findViewById(R.id.Tlay_Social_Group_Statistics_MainPageTotalPart_AgeGenderContentFemale);
		girlLayout.removeAllViews();
		if (null != mGroupInfo.girlAgeStats) {
			deviceView = new ClingDeviceUserPercentView(this, null);
			deviceView.setData(2, 0, mGroupInfo.girlCount, mGroupInfo.girlAgeStats.age20Count);
			girlLayout.addView(deviceView);

			deviceView = new ClingDeviceUserPercentView(this, null);
			deviceView.setData(2, 1, mGroupInfo.girlCount, mGroupInfo.girlAgeStats.age20To30Count);
			girlLayout.addView(deviceView);

			deviceView = new ClingDeviceUserPercentView(this, null);
			deviceView.setData(2, 2, mGroupInfo.girlCount, mGroupInfo.girlAgeStats.age30To40Count);
			girlLayout.addView(deviceView);

			deviceView = new ClingDeviceUserPercentView(this, null);
			deviceView.setData(2, 3, mGroupInfo.girlCount, mGroupInfo.girlAgeStats.age40To50Count);
			girlLayout.addView(deviceView);

			deviceView = new ClingDeviceUserPercentView(this, null);
			deviceView.setData(2, 4, mGroupInfo.girlCount, mGroupInfo.girlAgeStats.age50Count);
			girlLayout.addView(deviceView);
		}
	}

	/**
	 * Maps are rebuilt first, so recent avatars are still saved while the rank list is showing.
	 * The adapter is only attached when refreshListView is the sync list, otherwise the rank list would
	 * be given the sync adapter.
	 */
	private void refreshSyncMembers(ArrayList<GroupDetail.SyncUser> syncList) {
		// Maps are rebuilt even while the rank list is current, so saveRecentAvatars still runs on
		// every sync reply.
		buildSyncMemberMaps(syncList);
		if (refreshListView.getId() != R.id.XLstv_Social_Group_Statistics_MainPageTotalPart_SyncMemberListContent) {
			return;
		}
		LogUtil.log(TAG, "marrMapSyncMembersList size is " + mSyncMemberMaps.size());
		if ((null != mSyncMemberMaps) && (mSyncMemberMaps.size() > 0)) {
			// The adapter is created once over mSyncMemberMaps; after that the list is refilled in
			// place and only notifyDataSetChanged is needed.
			if (null == mSyncAdapter) {
				mSyncAdapter = (new SyncMemberAdapter(this, mSyncMemberMaps,
						R.layout.view_group_syncmemberlistitem, mSyncMapKeys, mSyncViewIds));
				refreshListView.setAdapter(mSyncAdapter);
			} else {
				mSyncAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Turns each SyncUser into a row map; "nUserid" is not among the adapter keys but getView
	 * reads it to open that member's homepage.
	 */
	private void buildSyncMemberMaps(ArrayList<GroupDetail.SyncUser> syncList) {
		mSyncMemberMaps.clear();
		if ((null != syncList) && (syncList.size() > 0)) {
			for (int i = 0; i < syncList.size(); i++) {
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put("nUserid", syncList.get(i).userId);
				itemMap.put("strItemAvatar", syncList.get(i).avatar);
				itemMap.put("strItemName", syncList.get(i).nickname);
				itemMap.put("lItemSyncTime", syncList.get(i).syncTime);
				mSyncMemberMaps.add(itemMap);
			}
			// Only a non-empty page reaches saveRecentAvatars, so an empty reply leaves the stored
			// avatars as they were.
			saveRecentAvatars(syncList);
		}
	}

	/**
	 * Builds mGroupInfo from the reply's "data" and parses its "sync" submap; mSyncPageIndex is
	 * already 1 at that point, so the sync list is replaced.
	 */
	private void loadMainInfo(Map<String, Object> map) {
		if (null != map) {
			Map<String, Object> mapdata = (Map<String, Object>) map.get("data");
			mGroupInfo = new GroupDetail(mapdata);
			parseSyncMembers((Map<String, Object>) mapdata.get("sync"));
		}
	}

	/**
	 * Passes the sport type (1, 2 or 3) to the step/sleep/cal view; type 0 returns before that
	 * call, and updatePageVisibility hides that view for type 0.
	 */
	private void fillHeaderForSportType() {
		int i = 1;
		switch (mSportType) {
		case 1:
			mHealthIndexTitle.setText(R.string.Text_Social_Group_Statistics_MainPageHeaderStepIndexTitle);
			SpannableStringBuilder stepText = ClingCommonUtil.buildHighlightedText(
					ClingCommonUtil.formatValueDefault(3, (double) mGroupInfo.step), 9, Color.GRAY);
			mHealthIndexNum.setText(stepText);
			mHealthLevelTitle.setText(R.string.Text_Social_Group_Statistics_MainPageHeaderStepLevelTitle);
			mHealthLevelNum.setText(ClingCommonUtil.getStepLevelText(mGroupInfo.step));
			mHealthLevelNum.setTextColor(getResources().getColor(ClingCommonUtil.getStepGroupIndex(mGroupInfo.step)));
			mMyRankNum.setText(String.valueOf(mGroupInfo.rankStep));
			break;
		case 2:
			i = 2;
			mHealthIndexTitle.setText(R.string.Text_Social_Group_Statistics_MainPageHeaderSleepIndexTitle);
			SpannableStringBuilder sleepText = ClingCommonUtil.buildHighlightedText(
					TimeUtils.formatHourMinuteCn(mGroupInfo.sleep), 9, Color.GRAY);
			mHealthIndexNum.setText(sleepText);
			mHealthLevelTitle.setText(R.string.Text_Social_Group_Statistics_MainPageHeaderSleepLevelTitle);
			mHealthLevelNum.setText(ClingCommonUtil.getSleepLevelText(mGroupInfo.sleep));
			mHealthLevelNum.setTextColor(getResources().getColor(ClingCommonUtil.getSleepGroupIndex(mGroupInfo.sleep)));
			mMyRankNum.setText(String.valueOf(mGroupInfo.rankSleep));
			break;
		case 3:
			i = 3;
			mHealthIndexTitle.setText(R.string.Text_Social_Group_Statistics_MainPageHeaderCalIndexTitle);
			SpannableStringBuilder calIndex = ClingCommonUtil.buildHighlightedText(
					ClingCommonUtil.formatValueDefault(4, (double) mGroupInfo.cal), 9, Color.GRAY);
			mHealthIndexNum.setText(calIndex);
			mHealthLevelTitle.setText(R.string.Text_Social_Group_Statistics_MainPageHeaderCalLevelTitle);
			mHealthLevelNum.setText(ClingCommonUtil.getCalLevelText(mGroupInfo.cal));
			mHealthLevelNum.setTextColor(getResources().getColor(ClingCommonUtil.getCalGroupIndex(mGroupInfo.cal)));
			mMyRankNum.setText(String.valueOf(mGroupInfo.rankCal));
			break;
		default:
			return;
		}
		mStepSleepCalStat.setStatistics(mGroupInfo, i);
	}

	/**
	 * In the main part, the overall layout shows only for sport type 0 and the step/sleep/cal view
	 * only for 1 to 3; the group dynamics header is hidden in both cases. The rank part shows only
	 * the rank layout.
	 */
	private void updatePageVisibility() {
		RelativeLayout rankLayout = (RelativeLayout) findViewById(R.id.Rlay_Social_Group_Statistics_RankPage);
		RelativeLayout overallLayout = (RelativeLayout) findViewById(R.id.Rlay_Social_Group_Statistics_MainPageOverallPart);
		switch (mPartType) {
		case INT_PART_TYPE_INDEX_MAIN_PART:
			mScrollView.setVisibility(View.VISIBLE);
			rankLayout.setVisibility(View.GONE);
			switch (mSportType) {
			case 0:
				overallLayout.setVisibility(View.VISIBLE);
				mHeaderGroupDynamics.setVisibility(View.GONE);
				mStepSleepCalStat.setVisibility(View.GONE);
				break;
			case 1:
			case 2:
			case 3:
				overallLayout.setVisibility(View.GONE);
				mHeaderGroupDynamics.setVisibility(View.GONE);
				mStepSleepCalStat.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			break;
		case INT_PART_TYPE_INDEX_RANK_PART:
			rankLayout.setVisibility(View.VISIBLE);
			mScrollView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Main data is requested whenever the network becomes ready, even in the rank part; rank data
	 * is requested only if showRankPart could not send it because no requester was there yet.
	 */
	@Override
	protected void onNetworkReady() {
		LogUtil.log(TAG, "onNetworkServiceConnected is in");
		requestMainData();
		if ((mPartType == INT_PART_TYPE_INDEX_RANK_PART) && !mRankRequested) {
			requestRankData();
		}
	}

	/**
	 * The progress shown here is dismissed by mNetworkCallback when the reply arrives.
	 */
	private void requestMainData() {
		if (null != networkRequester) {
			int userID = AppState.getInstance().getUserId();
			showProgress();
			networkRequester.getGroupTotalInfo(userID, mGroupId, mNetworkCallback);
		}
	}

	/**
	 * Shared callback for main, sync and rank replies and for image downloads; rank replies reach
	 * it only through rankCallback.
	 */
	private ResponseListener mNetworkCallback = new ResponseListener() {

		@Override
		public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
			return false;
		}

		@Override
		public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
			// Progress and both list indicators are stopped for every reply, whatever its URL.
			dismissWaitingDialog();
			stopLoadMore();
			stopRefresh();
			if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/activity")) {
				LogUtil.log(TAG, "onResponse group/activity map is " + map.toString());
				int userId = AppState.getInstance().getUserId();
				// The whole reply is cached under the main key for this user and group.
				saveCache(MAIN_TAG_PREFIX + "_" + userId + "_" + mGroupId, map);

				// Resetting to page 1 before loadMainInfo makes parseSyncMembers replace the sync
				// list with the members embedded in this reply.
				mSyncPageIndex = 1;
				// View and DAO work is posted with runOnUiThread; the group's stats are stored
				// after the header is filled.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadMainInfo(map);
						fillGroupHeader();
						SocialGroupDao dao = SocialGroupDao.getInstance();
						dao.getGroup(mGroupInfo.groupId);
						dao.saveStats(mGroupInfo);
					}
				});
			} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/sync")) {
				LogUtil.log(TAG, "onResponse group/sync map is " + map.toString());
				Map<String, Object> mapdata = (Map<String, Object>) map.get("data");
				if (null == mapdata)
					return false;

				// Only a first-page reply updates the refresh time and turns load-more back on,
				// which onLoadMore may have turned off after the last page.
				if (mSyncPageIndex <= 1) {
					updateRefreshTime();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshListView.setPullLoadEnable(true);
						}
					});
				}
				parseSyncMembers(mapdata);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshSyncMembers(mSyncMembers);
					}
				});
			} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/rank")) {
				LogUtil.log(TAG, "onResponse group/rank map is " + map.toString());
				// Only the first page of a pair is cached, and that is the page loadLocalRank
				// reads back when the pair is shown again.
				if (mRankPageIndexes[mSportType][mTimeType] <= 1) {
					LogUtil.log(TAG, "mnGroupRankPageIndex" + "_" + mSportType + "_" + mTimeType + "<= 1 is in");
					updateRefreshTime();
					int userid = AppState.getInstance().getUserId();
					saveCache(RANK_TAG_PREFIX + "_" + userid + "_" + mGroupId + "_" + mSportType + "_"
							+ mTimeType, map);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshListView.setPullLoadEnable(true);
						}
					});
				}
				// Parsing runs before the UI post, so fillMySelfRank and refreshRankList see the
				// new self entry and rows.
				parseRankData(map);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fillMySelfRank();
						refreshRankList(mRankList);
					}
				});
			}
			return false;
		}

		@Override
		public void onResponse(UploadRequest req, String body) {
		}

		@Override
		public void onNetworkFailed(UploadRequest req, Object error) {
			// Shows the error first, then checks whether the group should be dropped locally.
			showNetworkError(error);
			handleRequestError(req, error);
		}

		@Override
		public void onFileDownloadResponse(UploadRequest req, Object file) {
			loadImage(req.url, file);
		}
	};

	/**
	 * For group requests only (rank, sync, first or activity URLs with a query), an error map with
	 * status_code 7004 or 7024 deletes the group named by req.extra from the DAO and closes the
	 * screen; for example a 7024 on a group/rank? URL with extra 12 deletes group 12.
	 */
	private void handleRequestError(UploadRequest req, Object error) {
		if ((req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/rank?"))
				|| (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/sync?"))
				|| (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/first?"))
				|| (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/activity?"))) {
			if (null != error) {
				if (error instanceof Map) {
					Map<String, Object> hashMap = (Map<String, Object>) ClingCommonUtil.convertObject(error);
					if (null != hashMap) {
						int status = ClingCommonUtil.getInt(hashMap, "status_code");
						if ((status == 7004) || (status == 7024)) {
							if ((null != req) && (null != req.extra)) {
								int groupId = (Integer) ClingCommonUtil.convertObject(req.extra);
								SocialGroupDao dao = SocialGroupDao.getInstance();
								dao.deleteGroup(groupId);
								finishActivity();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Page 1 clears the list and later pages append to it. With totalcount 40 and 15 per page the
	 * list grows to 15, 30 and then 40, after which onLoadMore turns load-more off.
	 */
	private void parseSyncMembers(Map<String, Object> map) {
		LogUtil.log(TAG, "LoadSyncInfoFromMap mapSync is " + map);
		if (null == map) {
			return;
		}
		if (mSyncPageIndex <= 1) {
			if (null != mSyncMembers) {
				mSyncMembers.clear();
			}
		}
		// ClingCommonUtil.getInt reads "totalcount" from the sync map; onLoadMore compares the
		// list size against it.
		mSyncTotalCount = ClingCommonUtil.getInt(map, "totalcount");

		ArrayList<Map<String, Object>> arrMapSyncMembers = (ArrayList<Map<String, Object>>) map.get("data");
		LogUtil.log(TAG, "arrMapSyncMembers.size is " + (null != arrMapSyncMembers ? arrMapSyncMembers.size() : 0));
		if (null != arrMapSyncMembers) {
			for (Map<String, Object> itemMap : arrMapSyncMembers) {
				GroupDetail.SyncUser memberItem = new GroupDetail.SyncUser(itemMap);
				if (null == mSyncMembers) {
					mSyncMembers = new ArrayList<GroupDetail.SyncUser>();
				}
				mSyncMembers.add(memberItem);
			}
		}
		LogUtil.log(TAG, "marrSyncMembersList.size is " + mSyncMembers.size());
	}

	private void setViewListeners() {
		LogUtil.log(TAG, "setViewsClick is in");
		mSyncMemberTitle.setOnClickListener(mPartTitleClickListener);
		mDeviceListTitle.setOnClickListener(mPartTitleClickListener);
		mAgeGenderTitle.setOnClickListener(mPartTitleClickListener);
		// Links the sync list to the scroll view that holds the main part.
		refreshListView.setParentScrollView(mScrollView);
		mOverallTab.setOnClickListener(mTabClickListener);
		mStepTab.setOnClickListener(mTabClickListener);
		mSleepTab.setOnClickListener(mTabClickListener);
		mCalTab.setOnClickListener(mTabClickListener);
		mMyRankLayout.setOnClickListener(mMyRankClickListener);
		mDayUnitView.setOnClickListener(mUnitClickListener);
		mWeekUnitView.setOnClickListener(mUnitClickListener);
		mMonthUnitView.setOnClickListener(mUnitClickListener);
		mYearUnitView.setOnClickListener(mUnitClickListener);
	}

	/**
	 * Marks only the tapped tab blue, sets the sport type and redraws the current part. In the
	 * rank part this goes through showRankPart, which resets that pair to page 1 and asks for it
	 * again.
	 */
	private OnClickListener mTabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			for (Iterator iterator = mTabViews.iterator(); iterator.hasNext();) {
				TextView textView = (TextView) iterator.next();
				textView.setTextColor(getResources().getColor(R.color.tortavia_font_black));
			}
			if (v.equals(mOverallTab)) {
				mSportType = 0;
				mOverallTab.setTextColor(getResources().getColor(R.color.tortavia_blue));
			} else if (v.equals(mSleepTab)) {
				mSportType = 2;
				mSleepTab.setTextColor(getResources().getColor(R.color.tortavia_blue));
			} else if (v.equals(mStepTab)) {
				mSportType = 1;
				mStepTab.setTextColor(getResources().getColor(R.color.tortavia_blue));
			} else if (v.equals(mCalTab)) {
				mSportType = 3;
				mCalTab.setTextColor(getResources().getColor(R.color.tortavia_blue));
			}
			refreshPage();
		}
	};

	/**
	 * Fills the self row above the rank list; the score format follows mSportType, a plain number
	 * for overall, and any other type leaves the score text as it was.
	 */
	private void fillMySelfRank() {
		LogUtil.log(TAG, "mGURMMySelf is " + mMySelfRank.toString());
		RecyclingImageView avatarRiv = (RecyclingImageView) findViewById(R.id.Imgv_Social_Group_Statistics_RankPageMySelfAvatar);
		TextView nicknameTxtv = (TextView) findViewById(R.id.Txtv_Social_Group_Statistics_RankPageMySelfNickname);
		TextView rankTxtv = (TextView) findViewById(R.id.Txtv_Social_Group_Statistics_RankPageMySelfRankNum);
		TextView scoreTxtv = (TextView) findViewById(R.id.Txtv_Social_Group_Statistics_RankPageMySelfScore);
		loadRecyclingImage(avatarRiv, mMySelfRank.avatar, mNetworkCallback, true, true);
		nicknameTxtv.setText(mMySelfRank.nickname);
		rankTxtv.setText(String.valueOf(mMySelfRank.rank));
		CharSequence infoText = null;

		switch (mSportType) {
		case 1:
			infoText = ClingCommonUtil.buildHighlightedText(
					ClingCommonUtil.formatValueDefault(3, (double) mMySelfRank.param), 9,
					getResources().getColor(R.color.social_group_statistics_step_active_color));
			scoreTxtv.setText(infoText);
			scoreTxtv.setTextColor(getResources().getColor(R.color.social_group_statistics_step_active_color));
			break;
		case 2:
			infoText = ClingCommonUtil.buildHighlightedText(TimeUtils.formatHourMinuteCn(mMySelfRank.param), 9,
					getResources().getColor(R.color.social_group_statistics_sleep_toomuchsleep_color));
			scoreTxtv.setText(infoText);
			scoreTxtv.setTextColor(getResources().getColor(R.color.social_group_statistics_sleep_toomuchsleep_color));
			break;
		case 0:
			infoText = String.valueOf(mMySelfRank.param);
			scoreTxtv.setText(infoText);
			scoreTxtv.setTextColor(getResources().getColor(R.color.social_group_statistics_step_active_color));
			break;
		case 3:
			infoText = ClingCommonUtil.buildHighlightedText(
					ClingCommonUtil.formatValueDefault(4, (double) mMySelfRank.param), 9,
					getResources().getColor(R.color.social_group_statistics_cal_active_color));
			scoreTxtv.setText(infoText);
			scoreTxtv.setTextColor(getResources().getColor(R.color.social_group_statistics_cal_active_color));
			break;
		default:
			break;
		}
	}

	/**
	 * Points refreshListView at the rank list, so pull-to-refresh and load-more act on ranks from here
	 * on. Resetting this combination's page to 1 makes the cached page and the fresh response
	 * replace the list instead of appending to it.
	 */
	private void showRankPart() {
		LogUtil.log(TAG, "SetRankPart is in");
		// pull refresh view
		refreshListView = (XListView) findViewById(R.id.XLstv_Social_Group_Statistics_RankPageMyFriendsList);
		if (null != refreshListView) {
			refreshListView.setLastUpdateTag(TAG);
			refreshListView.setPullLoadEnable(true);
			refreshListView.setXListViewListener(refreshListener);
		}

		mRankPageIndexes[mSportType][mTimeType] = 1;
		// Loads the cached page first so the list shows at once; the page index was reset just
		// before, so parseRankData replaces the rows instead of appending.
		loadLocalRank();

		updateDayUnitColors();
		fillMySelfRank();
		refreshRankList(mRankList);

		// Without a requester, onNetworkReady sends the request later because mRankRequested is
		// still false.
		if (null != networkRequester) {
			requestRankData();
		}
	}

	/**
	 * The key must match the one the rank reply is saved under; when nothing is cached, mRankList
	 * is left as it was.
	 */
	private void loadLocalRank() {
		LogUtil.log(TAG, "loadLocalRankContent is in");
		Map<String, Object> map = null;
		int userid = AppState.getInstance().getUserId();
		map = loadCache(RANK_TAG_PREFIX + "_" + userid + "_" + mGroupId + "_" + mSportType
				+ "_" + mTimeType);
		if (null != map) {
			parseRankData(map);
		}
	}

	/**
	 * Grays all four unit views, then marks the one for mTimeType blue.
	 */
	private void updateDayUnitColors() {
		for (Iterator iterator = mDayWeekMonthViews.iterator(); iterator.hasNext();) {
			TextView textView = (TextView) iterator.next();
			textView.setTextColor(getResources().getColor(R.color.gray));
		}
		switch (mTimeType) {
		case 0:
			mDayUnitView.setTextColor(getResources().getColor(R.color.tortavia_blue));
			break;
		case 1:
			mWeekUnitView.setTextColor(getResources().getColor(R.color.tortavia_blue));
			break;
		case 2:
			mMonthUnitView.setTextColor(getResources().getColor(R.color.tortavia_blue));
			break;
		case 3:
			mYearUnitView.setTextColor(getResources().getColor(R.color.tortavia_blue));
			break;
		default:
			break;
		}
	}

	/**
	 * Each section title hides its hint text and toggles its content, showing a down arrow when it
	 * collapses and an up arrow when it expands. The animation scales Y from 0 to 1 with the pivot
	 * at the top, so the content grows downward over 200 ms.
	 */
	private OnClickListener mPartTitleClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView textView;
			ImageView imageView;
			ScaleAnimation scaleAction = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			scaleAction.setDuration(200L);
			scaleAction.setInterpolator(new DecelerateInterpolator());
			switch (v.getId()) {
			case R.id.Rlay_Social_Group_Statistics_MainPageTotalPart_SyncMemberListTitle:
				textView = ((TextView) findViewById(R.id.Txtv_Social_Group_Statistics_MainPageTotalPart_TodaySyncMemberPulldown));
				textView.setVisibility(View.GONE);
				imageView = ((ImageView) findViewById(R.id.Imgv_Social_Group_Statistics_MainPageTotalPart_TodaySyncMemberPulldown));
				// refreshListView may be pointing at the rank list, so the sync list is only toggled
				// while it is the current list.
				if (refreshListView.getId() == R.id.XLstv_Social_Group_Statistics_MainPageTotalPart_SyncMemberListContent) {
					// isShown is also false when an ancestor is hidden, so the list is then made
					// visible rather than hidden.
					if (refreshListView.isShown()) {
						refreshListView.setVisibility(View.GONE);
						imageView.setImageResource(R.drawable.check_view_arrow_down_3x);
					} else {
						refreshListView.setAnimation(scaleAction);
						scaleAction.startNow();
						refreshListView.setVisibility(View.VISIBLE);
						imageView.setImageResource(R.drawable.check_view_arrow_up_3x);
					}
				}
				break;
			case R.id.Rlay_Social_Group_Statistics_MainPageTotalPart_DeviceListTitle:
				textView = ((TextView) findViewById(R.id.Txtv_Social_Group_Statistics_MainPageTotalPart_DeviceListPulldown));
				textView.setVisibility(View.GONE);
				imageView = ((ImageView) findViewById(R.id.Imgv_Social_Group_Statistics_MainPageTotalPart_DeviceListPulldown));
				if (mDeviceListContent.getId() == R.id.Tlay_Social_Group_Statistics_MainPageTotalPart_DeviceListContent) {
					if (mDeviceListContent.isShown()) {
						mDeviceListContent.setVisibility(View.GONE);
						imageView.setImageResource(R.drawable.check_view_arrow_down_3x);
					} else {
						mDeviceListContent.setAnimation(scaleAction);
						scaleAction.startNow();
						mDeviceListContent.setVisibility(View.VISIBLE);
						imageView.setImageResource(R.drawable.check_view_arrow_up_3x);
					}
				}
				break;
			case R.id.Rlay_Social_Group_Statistics_MainPageTotalPart_AgeGenderTitle:
				textView = ((TextView) findViewById(R.id.Txtv_Social_Group_Statistics_MainPageTotalPart_AgeGenderPulldown));
				textView.setVisibility(View.GONE);
				imageView = ((ImageView) findViewById(R.id.Imgv_Social_Group_Statistics_MainPageTotalPart_AgeGenderPulldown));
				if (mAgeGenderContent.getId() == R.id.Rlay_Social_Group_Statistics_MainPageTotalPart_AgeGenderContent) {
					if (mAgeGenderContent.isShown()) {
						mAgeGenderContent.setVisibility(View.GONE);
						imageView.setImageResource(R.drawable.check_view_arrow_down_3x);
					} else {
						mAgeGenderContent.setAnimation(scaleAction);
						scaleAction.startNow();
						mAgeGenderContent.setVisibility(View.VISIBLE);
						imageView.setImageResource(R.drawable.check_view_arrow_up_3x);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sets mTimeType from the tapped unit; in the main part it only affects later rank requests,
	 * and in the rank part refreshPage reloads ranks for the new pair.
	 */
	private OnClickListener mUnitClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(mDayUnitView)) {
				mTimeType = 0;
			}
			if (v.equals(mWeekUnitView)) {
				mTimeType = 1;
			}
			if (v.equals(mMonthUnitView)) {
				mTimeType = 2;
			}
			if (v.equals(mYearUnitView)) {
				mTimeType = 3;
			}
			refreshPage();
		}
	};

	/**
	 * Switches to the rank part for the current sport and time type.
	 */
	private OnClickListener mMyRankClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mPartType = INT_PART_TYPE_INDEX_RANK_PART;
			refreshPage();
		}
	};

	/**
	 * Opens the tip list for this group with view type 2 and reads mGroupInfo.title, so group data
	 * must be loaded before it runs.
	 */
	private OnClickListener mTipClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putInt(PathConstants.socialTipViewTypeKey, 2);
			bundle.putInt("social_group_id", mGroupId);
			bundle.putString("social_group_title", mGroupInfo.title);
			startPage(SocialTipListActivity.class, bundle);
		}
	};

	/**
	 * Keeps at most three distinct avatars, skipping null entries, default icons and the signed-in
	 * user's own avatar. For A, default, self, A, B, C, D it stores {A, B, C}, stopping once the
	 * third is added.
	 */
	private void saveRecentAvatars(ArrayList<GroupDetail.SyncUser> syncMembers) {
		if (null == syncMembers) {
			return;
		}
		if (syncMembers.size() > 0) {
			// The old set is cleared only when there are members to replace it; if every member is
			// skipped, nothing is saved and the stored set stays.
			mRecentAvatars.clear();
		} else {
			return;
		}
		for (GroupDetail.SyncUser groupDetail : syncMembers) {
			if (null == groupDetail) {
				continue;
			}
			if ((null != groupDetail.avatar) && (!ClingCommonUtil.isDefaultIcon(groupDetail.avatar))) {
				UserProfile2 userInfo = AppState.getInstance().getCachedUserInfo();
				if ((userInfo != null) && (userInfo.avatar != null) && groupDetail.avatar.equals(userInfo.avatar)) {
					continue;
				}
				if (!mRecentAvatars.contains(groupDetail.avatar)) {
					mRecentAvatars.add(groupDetail.avatar);
				}
				if (mRecentAvatars.size() >= 3) {
					break;
				}
			}
		}
		if (mRecentAvatars.size() > 0) {
			LogUtil.log(TAG, "save recent avatars: %d", mRecentAvatars.size());
			LogUtil.log(TAG, "avatars content is " + mRecentAvatars.toString());
			ClingSharedPreferenceUtil.getInstance().saveRecentAvatar(TAG_MAIN_SYNC, mRecentAvatars);
		}
	}

	/**
	 * Pull-to-refresh restarts paging at page 1 for whichever list refreshListView names.
	 */
	@Override
	protected void onRefresh() {
		if (null != networkRequester) {
			switch (refreshListView.getId()) {
			case R.id.XLstv_Social_Group_Statistics_MainPageTotalPart_SyncMemberListContent:
				mSyncPageIndex = 1;
				requestSyncPage();
				break;
			case R.id.XLstv_Social_Group_Statistics_RankPageMyFriendsList:
				mRankPageIndexes[mSportType][mTimeType] = 1;
				requestRankData();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Load-more asks for the next page only while fewer items are held than the server total. For
	 * ranks with totalcount 120 and 50 per page, it fetches pages 2 and 3, and the next load-more
	 * turns paging off.
	 */
	@Override
	protected void onLoadMore(boolean isLoadMoreButton) {
		LogUtil.log(TAG, "onLoadMoreItems is in");
		if (null != networkRequester) {
			switch (refreshListView.getId()) {
			case R.id.XLstv_Social_Group_Statistics_MainPageTotalPart_SyncMemberListContent: {
				LogUtil.log(TAG, "marrSyncMembersList.size() is %d, mnSyncTotalCount is %d", mSyncMembers.size(),
						mSyncTotalCount);
				if (mSyncMembers.size() < mSyncTotalCount) {
					requestNextSyncPage();
				} else {
					stopLoadMore();
					refreshListView.setPullLoadEnable(false);
				}
			}
				break;
			case R.id.XLstv_Social_Group_Statistics_RankPageMyFriendsList: {
				if (mRankList.size() < mRankTotalCount) {
					requestNextRankPage();
				} else {
					stopLoadMore();
					refreshListView.setPullLoadEnable(false);
				}
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Asks for mSyncPageIndex; unlike the main and rank requests, no progress is shown.
	 */
	private void requestSyncPage() {
		if (null != networkRequester) {
			int userID = AppState.getInstance().getUserId();
			LogUtil.log(TAG, "mnGroupSyncMemberPageIndex is %d, mnGroupSyncMemberPageSize is %d", mSyncPageIndex,
					mSyncPageSize);
			networkRequester.getGroupSyncMember(userID, mGroupId, mSyncPageIndex, mSyncPageSize, mNetworkCallback);
		}
	}

	private void requestNextSyncPage() {
		// A page index of 1 or less goes to 2, and any other index goes up by one.
		mSyncPageIndex = (mSyncPageIndex <= 1) ? 2 : (mSyncPageIndex + 1);
		requestSyncPage();
	}

	/**
	 * Sets mRankRequested before sending so onNetworkReady does not ask again. The callback is
	 * bound to the sport and time type at send time.
	 */
	private void requestRankData() {
		if (null != networkRequester) {
			int userId = AppState.getInstance().getUserId();
			mRankRequested = true;
			showProgress();
			networkRequester.getGroupMemberRank(userId, mGroupId, mSportType, mTimeType,
					mRankPageIndexes[mSportType][mTimeType], mRankPageSize, rankCallback(mSportType, mTimeType));
		}
	}

	/**
	 * Passes a rank response on to mNetworkCallback only while its sport and time type are still
	 * the current ones.
	 */
	private ResponseListener rankCallback(final int sportType, final int timeType) {
		return new ForwardingResponseListener(mNetworkCallback) {
			@Override
			public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
				// Stops progress and the refresh indicators for a reply that is no longer wanted.
				// For example, if step/day is requested and the user taps Sleep before it arrives,
				// the step reply is dropped and the sleep request already sent by showRankPart
				// fills the list.
				if ((sportType != mSportType) || (timeType != mTimeType)) {
					dismissWaitingDialog();
					stopLoadMore();
					stopRefresh();
					return false;
				}
				return super.onResponse(request, map);
			}
		};
	}

	/**
	 * Advances only the current pair's page index, then requests it.
	 */
	private void requestNextRankPage() {
		if (mRankPageIndexes[mSportType][mTimeType] <= 1) {
			mRankPageIndexes[mSportType][mTimeType] = 2;
		} else {
			mRankPageIndexes[mSportType][mTimeType]++;
		}
		requestRankData();
	}

	/**
	 * The adapter is attached to the rank list found by id, not through refreshListView, so it
	 * does not depend on which list is current.
	 */
	private void refreshRankList(ArrayList<GroupUserRank> rankList) {
		buildRankMaps(rankList);
		LogUtil.log(TAG, "marrMapRankList size is " + mRankMaps.size());
		if ((null != mRankMaps) && (mRankMaps.size() > 0)) {
			if (null == mRankAdapter) {
				mRankAdapter = (new GroupRankAdapter(this, mRankMaps, R.layout.view_group_friendsrank_listitem,
						mRankMapKeys, mRankViewIds));
				((XListView) findViewById(R.id.XLstv_Social_Group_Statistics_RankPageMyFriendsList)).setAdapter(mRankAdapter);
			} else {
				mRankAdapter.notifyDataSetChanged();
			}
		}
	}

	private void buildRankMaps(ArrayList<GroupUserRank> rankList) {
		mRankMaps.clear();
		if ((null != rankList) && (rankList.size() > 0)) {
			// The first row's param is taken as the maximum and is given to every row; with params
			// 12000 and 9000, both rows get nItemParamMax 12000.
			int maxRank = rankList.get(0).param;
			for (int i = 0; i < rankList.size(); i++) {
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put("nItemUserId", rankList.get(i).userId);
				itemMap.put("nItemRank", rankList.get(i).rank);
				itemMap.put("strItemAvatar", rankList.get(i).avatar);
				itemMap.put("nItemParam", rankList.get(i).param);
				itemMap.put("strItemNickname", rankList.get(i).nickname);
				// Each row also carries the current sport type, so rows built under different tabs
				// differ.
				itemMap.put("nItemSportType", mSportType);
				itemMap.put("nItemParamMax", maxRank);
				mRankMaps.add(itemMap);
			}
		}
	}

	/**
	 * Used for both cached and live replies; it clears the list only when the current pair is on
	 * page 1, and otherwise appends the reply's rows.
	 */
	private void parseRankData(Map<String, Object> map) {
		if (null != map) {
			Map<String, Object> mapdata = (Map<String, Object>) map.get("data");
			LogUtil.log(TAG, "mapdata is " + mapdata);
			if (null != mapdata) {
				if (mRankPageIndexes[mSportType][mTimeType] <= 1) {
					if (null != mRankList) {
						mRankList.clear();
					}
				}
				// The self entry is replaced on every page, not only the first.
				mMySelfRank = new GroupUserRank(ClingCommonUtil.getMap(mapdata, "self"));
				mRankTotalCount = ClingCommonUtil.getInt(mapdata, "totalcount");
				ArrayList<Map<String, Object>> arrMapInfo = (ArrayList<Map<String, Object>>) mapdata.get("data");
				if (null != arrMapInfo) {
					for (Map<String, Object> itemMap : arrMapInfo) {
						GroupUserRank rankItem = new GroupUserRank(itemMap);
						if (null == mRankList) {
							mRankList = new ArrayList<GroupUserRank>();
						}
						mRankList.add(rankItem);
					}
				}
			}
		}
	}

	/**
	 * Back in the rank part returns to the main part with mNeedReload set, unless the screen was
	 * opened straight from the health club; all other cases use the normal back handling. The left
	 * button is re-enabled afterwards either way.
	 */
	@Override
	protected void onNavBackClicked() {
		if ((mPartType == INT_PART_TYPE_INDEX_RANK_PART) && (!mIsFromHealthClub)) {
			mPartType = INT_PART_TYPE_INDEX_MAIN_PART;
			mNeedReload = true;
			refreshPage();
		} else {
			super.onNavBackClicked();
		}
		navigationBar.setLeftButtonEnabled(true);
	}

	@Override
	protected void initNavigationBar() {
		// The navigation bar is looked up in this layout so later calls such as setNavTitle act on
		// it.
		navigationBar = (NavigationBarView) findViewById(R.id.Nbar_Social_Group_Statistics_Navigation);
	}

	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_group_statistics);
	}

	/**
	 * Defaults refreshListView to the sync list. setViewListeners uses refreshListView, so it must already be
	 * set when that call is made.
	 */
	@Override
	protected void initListView() {
		LogUtil.log(TAG, "getPullRefreshView is in");
		refreshListView = (XListView) findViewById(R.id.XLstv_Social_Group_Statistics_MainPageTotalPart_SyncMemberListContent);
		if (null != refreshListView) {
			refreshListView.setLastUpdateTag(TAG);
			refreshListView.setPullLoadEnable(true);
			refreshListView.setXListViewListener(refreshListener);
		}
	}

	/**
	 * Opens the group details with request code 1, setting isNavigating and the left page
	 * animation before the start.
	 */
	protected void openGroupDetails() {
		Bundle bundle = new Bundle();
		bundle.putInt(HealthClubGroupDetailsActivity.BUNDLE_KEY_GROUP_DETAIL_GROUP_ID, mGroupId);
		isNavigating = true;
		Intent intent = new Intent();
		intent.setClass(this, HealthClubGroupDetailsActivity.class);
		intent.putExtras(bundle);
		pageAnimateToLeft();
		startActivityForResult(intent, 1);
	}

	/**
	 * Overrides getView with its own inflation and a view holder, so the from/to arrays given to
	 * SimpleAdapter are not used to bind rows.
	 */
	private class SyncMemberAdapter extends SimpleAdapter {

		/**
		 * Caches the row's views after one findViewById pass and is stored as the row's tag for
		 * reuse.
		 */
		private class SyncMemberViewHolder {
			RelativeLayout mItemLayout;
			RecyclingImageView mAvatarView;
			TextView mNicknameView, mSyncTimeView;

			public SyncMemberViewHolder(View view) {
				mItemLayout = (RelativeLayout) view.findViewById(R.id.Rlay_Social_Group_Statistics_SyncMember);
				mAvatarView = (RecyclingImageView) view
						.findViewById(R.id.Imgv_Social_Group_Statistics_SyncMemberAvatar);
				mNicknameView = (TextView) view.findViewById(R.id.Txtv_Social_Group_Statistics_SyncMemberNickname);
				mSyncTimeView = (TextView) view.findViewById(R.id.Txtv_Social_Group_Statistics_SyncMemberSyncTime);
			}
		}

		private Context mContext;

		public SyncMemberAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {// 第一次展示
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_group_syncmemberlistitem, null);
				// The holder is created only when a row is inflated; reused rows get theirs back
				// from getTag.
				SyncMemberViewHolder holder = new SyncMemberViewHolder(convertView);
				convertView.setTag(holder);
			}
			// Items are the maps built by buildSyncMemberMaps.
			final Object data = getItem(position);
			if ((null != convertView) && (null != data)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> dataMap = (Map<String, Object>) data;
				String avatarString = ClingCommonUtil.getString(dataMap, "strItemAvatar");
				SyncMemberViewHolder holder = (SyncMemberViewHolder) convertView.getTag();
				loadRecyclingImage(holder.mAvatarView, avatarString, mNetworkCallback, true, true);
				String nickString = ClingCommonUtil.getString(dataMap, "strItemName");
				holder.mNicknameView.setText(nickString);
				long time = ClingCommonUtil.getLong(dataMap, "lItemSyncTime");
				// The sync time is shown relative to now through TimeUtils.getRelativeTime.
				String timeString = TimeUtils.getRelativeTime(time);
				holder.mSyncTimeView.setText(timeString);
				final int userId = ClingCommonUtil.getInt(dataMap, "nUserid");
				// A new listener is set on every bind, so a reused row opens the homepage of the
				// member it now shows.
				holder.mItemLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("userid", userId);
						startPage(UserHomepageNewV2Activity.class, bundle);
					}
				});
			}
			return convertView;
		}
	}

}
