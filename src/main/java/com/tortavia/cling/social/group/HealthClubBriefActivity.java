/*
 * Shows a brief of one social group: day, week and month step rankings, recent posts and members'
 * device sync states, each linking to a fuller screen. onCreate reads the group id from the start
 * extras and wires the views. If SocialGroupDao already holds the group, onCreate draws it at
 * once. The first onNetworkReady, pull-to-refresh and later onResume calls all go through
 * requestGroupData. A group/first response is cached, stored in the DAO, read back into
 * groupInfoModel and redrawn on the UI thread by refreshAllViews, which also saves up to three
 * avatars to settings. A failure carrying status 7004 or 7024 removes the group locally and closes
 * the screen.
 */
package com.tortavia.cling.social.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.HealthClubBriefDeviceView;
import com.tortavia.cling.baseview.HealthClubBriefDynamicView;
import com.tortavia.cling.baseview.HealthClubBriefSportBestView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.refreshview.XRefreshView;
import com.tortavia.cling.model.community.ArticleBundle;
import com.tortavia.cling.model.community.GroupDetail;
import com.tortavia.cling.model.community.Post;
import com.tortavia.cling.social.tip.SocialTipListActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.db.SocialGroupDao;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.PathConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Uses the base activity's settings, networkService, networkRequester, navigationBar and page
 * helpers such as startPage and finishActivity, none of which are declared here.
 */
public class HealthClubBriefActivity extends ClingFinalBaseActivity {
	public static final String TAG = "HealthClubBriefActivity";

	// UI references
	private LinearLayout dayStepBestContainer = null;
	private LinearLayout weekStepBestContainer = null;
	private LinearLayout monthStepBestContainer = null;
	private ImageView dayStepBestPullDownIcon = null;
	private ImageView weekStepBestPullDownIcon = null;
	private ImageView monthStepBestPullDownIcon = null;
	private LinearLayout clubDynamicContainer = null;
	private LinearLayout clubDeviceStateContainer = null;
	private RelativeLayout rankBriefTitle = null;
	private RelativeLayout clubDynamicTitle = null;
	private RelativeLayout userDeviceStateTitle = null;

    /**
     * Pull-to-refresh wrapper. Its listener calls requestGroupData, and both paths of
     * networkCallback stop it again.
     */
    XRefreshView refreshView;

	// Private variables;
	private int groupId = 1;
	/**
	 * Expanded shows every rank entry of that period, collapsed only the first. resetViews sets
	 * all three back to false on every redraw.
	 */
	private boolean isDayStepBestExpanded = false;
	private boolean isWeekStepBestExpanded = false;
	private boolean isMonthStepBestExpanded = false;
    /**
     * Source for every section. It is set from the DAO's stored bundle in onCreate and
     * saveGroupInfo, and stays null until one of them finds the group.
     */
    private GroupDetail groupInfoModel = null;
	/**
	 * Cleared only by the first onNetworkReady. Until then onResume skips its reload, so the first
	 * load is requested once, by onNetworkReady.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Receives every request made by requestGroupData. Only the map response and the failure
	 * callback do any work.
	 */
	private ResponseListener networkCallback = new ResponseListener() {
		@Override
		public void onResponse(UploadRequest request, final String result) {
		}

		@Override
		public boolean onSimpleResponse(final UploadRequest request, final HttpResponse response) {
			return false;
		}

		@Override
		public boolean onResponse(final UploadRequest request, final HashMap<String, Object> hashMap) {
			// Runs for any map response, before the URL check, so the waiting dialog closes
			// whichever request answered.
			HealthClubBriefActivity.this.dismissWaitingDialog();

			// Only group/first responses update the screen. Other map responses are ignored after
			// the dialog closes.
			if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/first")) {
				LogUtil.debug(TAG, "group/first map is " + hashMap.toString());
				// The cache key carries an underscore ("HealthClubBriefActivity_5" for group 5),
				// unlike the refresh timestamp key "HealthClubBriefActivity5" used below and in
				// onCreate.
				HealthClubBriefActivity.this.saveCache(TAG + "_" + groupId, hashMap);
                HealthClubBriefActivity.this.saveGroupInfo(hashMap);
				// saveGroupInfo runs on the callback's thread and sets groupInfoModel before this
				// runnable is posted, so refreshAllViews draws the new data. View work must run on
				// the UI thread.
				HealthClubBriefActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        // Stored under TAG plus groupId, the same key onCreate reads to show the
                        // last refresh time on the next visit.
                        HealthClubBriefActivity.this.settings.setPullRefreshTimestamp(TAG + groupId);
						HealthClubBriefActivity.this.refreshView.setRefreshTime(DateUtil.getCurrentMillis());
                        HealthClubBriefActivity.this.refreshView.stopRefresh();
						HealthClubBriefActivity.this.refreshAllViews();
					}
				});
			}
			return false;
		}

		@Override
		public void onFileDownloadResponse(final UploadRequest request, final Object result) {
		}

		@Override
		public void onNetworkFailed(final UploadRequest request, final Object result) {
			// Failure path: show the error, stop the pull spinner on the UI thread, then check
			// whether the failure means the group is gone.
			HealthClubBriefActivity.this.showNetworkError(result);
			HealthClubBriefActivity.this.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
					HealthClubBriefActivity.this.refreshView.stopRefresh();
        		}
        	});
			HealthClubBriefActivity.this.handleGroupRequestFailure(request, result);
		}
	};
    /**
     * Attached to the three rank containers in resetViews, not in onCreate. Each opens the
     * statistics screen straight on its rank part with sport type 1 and time type 0 for day, 1 for
     * week or 2 for month.
     */
    private View.OnClickListener statisticsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.Llay_HealthClubBrief_DayStepBestContainer: {
                    //open activity to day
                    final Bundle bundle = new Bundle();
                    bundle.putInt("social_group_id", HealthClubBriefActivity.this.groupId);
                    bundle.putInt("social_group_parttype", GroupStatisticsActivity.INT_PART_TYPE_INDEX_RANK_PART);
                    bundle.putInt("social_group_sporttype", 1);
                    bundle.putInt("social_group_timetype", 0);
                    bundle.putBoolean(GroupStatisticsActivity.STRING_IS_FROM_HEALTHCLUBBRIEFACTIVITY_TO_RANKPART_DIRECTLY,true);
                    HealthClubBriefActivity.this.startPage(GroupStatisticsActivity.class, bundle);
                    break;
                }
                case R.id.Llay_HealthClubBrief_WeekStepBestContainer: {
                    //open activity to week
                    final Bundle bundle = new Bundle();
                    bundle.putInt("social_group_id", HealthClubBriefActivity.this.groupId);
                    bundle.putInt("social_group_parttype", GroupStatisticsActivity.INT_PART_TYPE_INDEX_RANK_PART);
                    bundle.putInt("social_group_sporttype", 1);
                    bundle.putInt("social_group_timetype", 1);
                    bundle.putBoolean(GroupStatisticsActivity.STRING_IS_FROM_HEALTHCLUBBRIEFACTIVITY_TO_RANKPART_DIRECTLY,true);
                    HealthClubBriefActivity.this.startPage(GroupStatisticsActivity.class, bundle);
                    break;
                }
                case R.id.Llay_HealthClubBrief_MonthStepBestContainer: {
                    //open activity to month
                    final Bundle bundle = new Bundle();
                    bundle.putInt("social_group_id", HealthClubBriefActivity.this.groupId);
                    bundle.putInt("social_group_parttype", GroupStatisticsActivity.INT_PART_TYPE_INDEX_RANK_PART);
                    bundle.putInt("social_group_sporttype", 1);
                    bundle.putInt("social_group_timetype", 2);
                    bundle.putBoolean(GroupStatisticsActivity.STRING_IS_FROM_HEALTHCLUBBRIEFACTIVITY_TO_RANKPART_DIRECTLY,true);
                    HealthClubBriefActivity.this.startPage(GroupStatisticsActivity.class, bundle);
                    break;
                }
            }
        }
    };
    /**
     * Holds at most three avatars per redraw, collected by saveRecentAvatars. Because it is a set,
     * a repeated avatar takes no extra slot.
     */
    private HashSet<String> recentAvatars = new HashSet<String>();
	/**
	 * Handles the three section titles: rankings, posts and device states.
	 */
	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
				case R.id.Rlay_HealthClubBrief_RankBriefTitle: {
					//open activity to rank
					final Bundle bundle = new Bundle();
					bundle.putInt("social_group_id", HealthClubBriefActivity.this.groupId);
					// The rank title opens the statistics screen on its main part, the step
					// containers on its rank part.
					bundle.putInt("social_group_parttype", GroupStatisticsActivity.INT_PART_TYPE_INDEX_MAIN_PART);
					bundle.putInt("social_group_sporttype", 1);
					bundle.putInt("social_group_timetype", 0);
                    HealthClubBriefActivity.this.startPage(GroupStatisticsActivity.class, bundle);
					break;
				}
				case R.id.Rlay_HealthClubBrief_ClubDynamicTitle: {
					final Bundle bundle = new Bundle();
        			// View type 2 with the group id opens the tip list for this group.
        			bundle.putInt(PathConstants.socialTipViewTypeKey, 2);
        			bundle.putInt("social_group_id", groupId);
                    // Before any group data has loaded, the title is left out and only the type
                    // and id are sent.
                    if (groupInfoModel != null) {
                        bundle.putString("social_group_title",groupInfoModel.title);
                    }

        			// create the intent and start the activity
        			HealthClubBriefActivity.this.startPage(SocialTipListActivity.class, bundle);
					break;
				}
				case R.id.Rlay_HealthClubBrief_UserDeviceStateTitle: {
                    // The member screen needs the admin flag from the stored bundle. If the DAO
                    // has no bundle for this group, the click does nothing.
                    ArticleBundle ab = SocialGroupDao.getInstance().getGroup(groupId);
                    if(ab == null)
                        break;
					final Bundle bundle = new Bundle();
					bundle.putInt(HealthClubGroupMemberActivity.BUNDLE_KEY_GROUP_MEMBER_GROUP_ID,groupId);
					bundle.putString(HealthClubGroupMemberActivity.BUNDLE_KEY_GROUP_MEMBER_GROUP_REQTYPE, "sync");
					bundle.putBoolean(HealthClubGroupMemberActivity.BUNDLE_KEY_GROUP_MEMBER_GROUP_IsAdmin, ab.banner.isAdmin);

					HealthClubBriefActivity.this.startPage(HealthClubGroupMemberActivity.class, bundle);
					break;
				}
			}
		}
	};

	/**
	 * Toggles one rank list between its first entry and all entries and flips the arrow. The index
	 * passed to refreshStepBestList is 0 for day, 1 for week and 2 for month, matching its switch.
	 */
	private View.OnClickListener pullDownClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
				case R.id.Imgv_HealthClubBrief_DayStepBestPullDownIcon: {
					HealthClubBriefActivity.this.isDayStepBestExpanded = !HealthClubBriefActivity.this.isDayStepBestExpanded;
					if (HealthClubBriefActivity.this.isDayStepBestExpanded) {
						HealthClubBriefActivity.this.dayStepBestPullDownIcon.setImageResource(R.drawable.check_view_arrow_up_3x);
					} else {
						HealthClubBriefActivity.this.dayStepBestPullDownIcon.setImageResource(R.drawable.check_view_arrow_down_3x);
					}
					HealthClubBriefActivity.this.refreshStepBestList(0);
					break;
				}
				case R.id.Imgv_HealthClubBrief_MonthStepBestPullDownIcon: {
					HealthClubBriefActivity.this.isMonthStepBestExpanded = !HealthClubBriefActivity.this.isMonthStepBestExpanded;
					if (HealthClubBriefActivity.this.isMonthStepBestExpanded) {
						HealthClubBriefActivity.this.monthStepBestPullDownIcon.setImageResource(R.drawable.check_view_arrow_up_3x);
					} else {
						HealthClubBriefActivity.this.monthStepBestPullDownIcon.setImageResource(R.drawable.check_view_arrow_down_3x);
					}
					HealthClubBriefActivity.this.refreshStepBestList(2);
					break;
				}
				case R.id.Imgv_HealthClubBrief_WeekStepBestPullDownIcon: {
					HealthClubBriefActivity.this.isWeekStepBestExpanded = !HealthClubBriefActivity.this.isWeekStepBestExpanded;
					if (HealthClubBriefActivity.this.isWeekStepBestExpanded) {
						HealthClubBriefActivity.this.weekStepBestPullDownIcon.setImageResource(R.drawable.check_view_arrow_up_3x);
					} else {
						HealthClubBriefActivity.this.weekStepBestPullDownIcon.setImageResource(R.drawable.check_view_arrow_down_3x);
					}
					HealthClubBriefActivity.this.refreshStepBestList(1);
					break;
				}
			}
		}
	};

    @Override
    protected void setActivityContentLayout(){
        this.setContentView(R.layout.activity_group_brief);
    }

    @Override
    protected void initNavigationBar(){
        // The right-hand image opens the group details screen through onNavRightClick.
        this.navigationBar = (NavigationBarView)findViewById(R.id.Nbar_HealthClubBrief_Navigation);
        navigationBar.setNavRightImage(R.drawable.nav2social2_3x);
        navigationBar.setNavRightImagePadding(ClingCommonUtil.dpToPx(8.0F));

        navigationBar.setNavRightEnabled(true);
    }

	@Override
	protected void initData() {
	}

	/**
	 * Started with request code 1, which onActivityResult checks for, so the details screen can
	 * ask this one to close.
	 */
	@Override
	protected void onNavRightClick() {
		final Bundle bundle = new Bundle();
        bundle.putInt(HealthClubGroupDetailsActivity.BUNDLE_KEY_GROUP_DETAIL_GROUP_ID, this.groupId);

        isNavigating = true;
        final Intent intent = new Intent();
        intent.setClass(HealthClubBriefActivity.this, HealthClubGroupDetailsActivity.class);
        intent.putExtras(bundle);
        pageAnimateToLeft();
        startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		LogUtil.debug(TAG, "onActivityResult requestCode is %d, resultCode is %d", requestCode, resultCode);
		// This screen finishes only when request 1 returns result 1 with the close flag set to
		// true. Every result still goes on to super.
		if (requestCode == 1 && resultCode == 1) {
			final boolean bCloseActivity = data.getBooleanExtra(HealthClubGroupDetailsActivity.STRING_CLOSE_PRE_ACTIVITY, false);
			LogUtil.debug(TAG, "onActivityResult bCloseActivity is " + bCloseActivity);
			if (bCloseActivity) {
				HealthClubBriefActivity.this.finishActivity();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);
        // parse the passed bundle.
		final Intent startIntent = this.getIntent();
        // With no extras, groupId keeps its default of 1. With extras lacking the key, getInt
        // returns 0, and the check below treats that as invalid.
        if (startIntent != null) {
            final Bundle bundle = startIntent.getExtras();
            if (bundle != null) {
                this.groupId = bundle.getInt("social_group_id");
            }
        }
		if (this.groupId <= 0) {
			this.finishActivity();
		}
        refreshView = (XRefreshView) findViewById(R.id.activity_group_brief_xrefreshview);
        refreshView.setPullRefreshEnable(true);
        // Shows the last successful refresh time for this group, saved by networkCallback under
        // the same key.
        long lastRefreshTime = settings.getPullRefreshTimestamp(TAG+groupId);
        refreshView.setRefreshTime(lastRefreshTime);
        refreshView.setXRefreshViewListener(new XRefreshView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads from the server. The spinner stops in networkCallback on either
                // success or failure.
                HealthClubBriefActivity.this.requestGroupData();
            }

            @Override
            public void onLoadMore(final boolean b) {
            }

            @Override
            public void onHeaderMove(final double n, final int n2) {
            }
        });
        this.dayStepBestContainer = (LinearLayout)this.findViewById(R.id.Llay_HealthClubBrief_DayStepBestContainer);
        this.weekStepBestContainer = (LinearLayout)this.findViewById(R.id.Llay_HealthClubBrief_WeekStepBestContainer);
        this.monthStepBestContainer = (LinearLayout)this.findViewById(R.id.Llay_HealthClubBrief_MonthStepBestContainer);

        this.dayStepBestPullDownIcon = (ImageView) this.findViewById(R.id.Imgv_HealthClubBrief_DayStepBestPullDownIcon);
        this.weekStepBestPullDownIcon = (ImageView) this.findViewById(R.id.Imgv_HealthClubBrief_WeekStepBestPullDownIcon);
        this.monthStepBestPullDownIcon = (ImageView) this.findViewById(R.id.Imgv_HealthClubBrief_MonthStepBestPullDownIcon);

        // The arrow icons get their listener here, once. The containers get theirs in resetViews,
        // so rank cards become tappable only after the first redraw.
        this.dayStepBestPullDownIcon.setOnClickListener(this.pullDownClickListener);
        this.weekStepBestPullDownIcon.setOnClickListener(this.pullDownClickListener);
        this.monthStepBestPullDownIcon.setOnClickListener(this.pullDownClickListener);

        this.clubDynamicContainer = (LinearLayout)this.findViewById(R.id.Llay_HealthClubBrief_ClubDynamicContainer);
        this.clubDeviceStateContainer = (LinearLayout)this.findViewById(R.id.Llay_HealthClubBrief_ClubDeviceStateContainer);

        this.rankBriefTitle = (RelativeLayout)this.findViewById(R.id.Rlay_HealthClubBrief_RankBriefTitle);
        this.clubDynamicTitle = (RelativeLayout)this.findViewById(R.id.Rlay_HealthClubBrief_ClubDynamicTitle);
        this.userDeviceStateTitle = (RelativeLayout)this.findViewById(R.id.Rlay_HealthClubBrief_UserDeviceStateTitle);

        this.rankBriefTitle.setOnClickListener(this.titleClickListener);
        this.clubDynamicTitle.setOnClickListener(this.titleClickListener);
        this.userDeviceStateTitle.setOnClickListener(this.titleClickListener);

        //try retrieve group info from database/cache
        ArticleBundle ab = SocialGroupDao.getInstance().getGroup(this.groupId);
        if (ab != null) {
            this.groupInfoModel = ab.notice;
            if (groupInfoModel != null && groupInfoModel.stepDayRanks != null) {
                LogUtil.debug(TAG, "mGroupMainInfoModel.marrGroupBriefInfoStepDayBestList!=null");
            }
            this.refreshAllViews();
        }
    }

	/**
	 * Rebuilds one rank container from scratch. For example, with five entries, collapsed adds one
	 * view for entry 0 and expanded adds five. A null or empty list leaves the container empty in
	 * both modes.
	 */
	private void fillStepBestViews(LinearLayout container, boolean isExpended, ArrayList<GroupDetail.RankEntry> dataModelArray, int bestType) {
		container.removeAllViews();
        if (isExpended) {
			if ((dataModelArray != null) && (dataModelArray.size() > 0)) {
				for (GroupDetail.RankEntry rankModel : dataModelArray) {
					HealthClubBriefSportBestView clubBriefSportBestView = new HealthClubBriefSportBestView(this, null);
					clubBriefSportBestView.setView(rankModel, bestType);
					container.addView(clubBriefSportBestView);
				}
			}
		} else {
			if ((dataModelArray != null) && (dataModelArray.size() > 0)) {
				GroupDetail.RankEntry rankModel = dataModelArray.get(0);
				HealthClubBriefSportBestView clubBriefSportBestView = new HealthClubBriefSportBestView(this, null);
				clubBriefSportBestView.setView(rankModel, bestType);
				container.addView(clubBriefSportBestView);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on returning to the screen only after the first load has happened, and only
		// while the global flag from ClingCommonUtil is enabled.
		if (this.networkService != null) {
			if (!this.isFirstLoad) {
                if(ClingCommonUtil.isGlobalFlagEnabled()) {
                    this.requestGroupData();
                }
			}
		}
	}

	/**
	 * Shows the loading indicator and asks for group/first, whose answer arrives in
	 * networkCallback. Without networkService nothing is sent and no indicator is shown.
	 */
	private void requestGroupData() {
		if (this.networkService != null) {
			// The phone's offset from UTC+8 in seconds, as day totals send it ("tz").
			final int timezoneOffset = DateUtil.getOffsetFromUtc8();
            showLoading();
			this.networkRequester.requestGroupFirst(timezoneOffset, this.groupId, this.networkCallback);
		}
	}

	private void handleGroupRequestFailure(UploadRequest request, Object result) {
		// Handles failures of four group endpoints, matched by URL prefix including the query
		// mark.
		if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/rank?") || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/sync?") || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/first?") || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "group/activity?")) {
			if ((result != null) && (result instanceof Map)) {
				final Map dataMap = (Map) ClingCommonUtil.cast(result);
				if (dataMap != null) {
					// The server's status_code is read from the failure map. Only 7004 and 7024
					// lead to removal.
					int serverStatusCode = ClingCommonUtil.getInt(dataMap, "status_code");
					if (serverStatusCode == 7004 || serverStatusCode == 7024) {
						if (request != null && request.extra != null) {
							// The request's extra holds the group id as an Integer. The group is
							// deleted from the DAO under that id, and then the screen closes.
							int groupID = (Integer) ClingCommonUtil.cast(request.extra);
							SocialGroupDao.getInstance().deleteGroup(groupID);    //也将此社交群组删除
                            finishActivity();
						}
					}
				}
			}
		}
	}

	/**
	 * Adds post authors' avatars until the set holds three. It does nothing when the list is empty
	 * or the set is already full.
	 */
	public void updateMostRecentAvatarsByContent(ArrayList<Post> dataArray) {
		if ((dataArray == null) || (dataArray.size() <= 0) || (this.recentAvatars == null) || (this.recentAvatars.size() >= 3)) {
			return;
		}
		for (Post dataModel : dataArray) {
			this.addRecentAvatar(dataModel.avatar);
			//if recent avatars's size is 3, return
			if(this.recentAvatars.size()>=3) return;
		}
	}

	/**
	 * Runs first in saveRecentAvatars and clears the set, so device owners get priority. An empty
	 * or null list returns before the clear, so the set keeps its earlier contents. Null entries
	 * are skipped.
	 */
	private void updateAvatarsFromDevices(ArrayList<GroupDetail.GroupSyncEntry> devicesArray) {
		if ((devicesArray == null) || (devicesArray.size() <= 0)) {
			return;
		}
		this.recentAvatars.clear();
		for (GroupDetail.GroupSyncEntry dataModel : devicesArray) {
            if (dataModel != null) {
                this.addRecentAvatar(dataModel.avatar);
				if (this.recentAvatars.size() >= 3) {
                    return;
                }
            }
		}
	}

	/**
	 * Same fill rule as for posts, used once per rank period.
	 */
	private void updateAvatarsFromSportBest(ArrayList<GroupDetail.RankEntry> stepBestArray) {
		if ((stepBestArray == null) || (stepBestArray.size() <= 0) || (this.recentAvatars == null) || (this.recentAvatars.size() >= 3)) {
			return;
		}
		for (GroupDetail.RankEntry dataModel : stepBestArray) {
			this.addRecentAvatar(dataModel.avatar);
			//if recent avatars's size is 3, return
			if(this.recentAvatars.size()>=3) return;
		}
	}

	/**
	 * Collapses all three lists and resets their arrows, so any data reload returns the rankings
	 * to one entry each. It also wires the containers to the statistics screen.
	 */
	private void resetViews() {
		this.isDayStepBestExpanded = false;
		this.isWeekStepBestExpanded = false;
		this.isMonthStepBestExpanded = false;

        this.dayStepBestPullDownIcon.setImageResource(R.drawable.check_view_arrow_down_3x);
        this.weekStepBestPullDownIcon.setImageResource(R.drawable.check_view_arrow_down_3x);
        this.monthStepBestPullDownIcon.setImageResource(R.drawable.check_view_arrow_down_3x);

        this.dayStepBestContainer.setOnClickListener(this.statisticsClickListener);
        this.weekStepBestContainer.setOnClickListener(this.statisticsClickListener);
        this.monthStepBestContainer.setOnClickListener(this.statisticsClickListener);

        // Rebuilds day, week and month in that order, using the flags just cleared.
        this.refreshStepBestList(0);
		this.refreshStepBestList(1);
		this.refreshStepBestList(2);
	}

	/**
	 * Maps a period index to its container, expanded flag and rank list. Indexes other than 0, 1
	 * and 2 do nothing.
	 */
	private void refreshStepBestList(int bestStepType) {
		LinearLayout container = null;
		boolean isExpanded = false;
		ArrayList<GroupDetail.RankEntry> rankDataArray = null;

		// group info is not loaded yet
		if (this.groupInfoModel == null) {
			return;
		}

		switch (bestStepType) {
			case 0: {
				container = this.dayStepBestContainer;
				isExpanded = this.isDayStepBestExpanded;
				rankDataArray = this.groupInfoModel.stepDayRanks;
				break;
			}
			case 1: {
				container = this.weekStepBestContainer;
				isExpanded = this.isWeekStepBestExpanded;
				rankDataArray = this.groupInfoModel.stepWeekRanks;
				break;
			}
			case 2: {
				container = this.monthStepBestContainer;
				isExpanded = this.isMonthStepBestExpanded;
				rankDataArray = this.groupInfoModel.stepMonthRanks;
				break;
			}
			default: {
				return;
			}
		}
		this.fillStepBestViews(container, isExpanded, rankDataArray, bestStepType + 1); // the card titles 1 day, 2 week, else month
	}

	/**
	 * Replaces the post section with one view per article in groupInfoModel.
	 */
	private void fillDynamicViews() {
		this.clubDynamicContainer.removeAllViews();
		for (Post dataModel : groupInfoModel.articles) {
			final HealthClubBriefDynamicView clubBriefDynamicView = new HealthClubBriefDynamicView(this, null);
			clubBriefDynamicView.setView(dataModel);
			this.clubDynamicContainer.addView(clubBriefDynamicView);
		}
	}

	/**
	 * Replaces the device section with one view per sync entry in groupInfoModel.
	 */
	private void fillDeviceViews() {
		this.clubDeviceStateContainer.removeAllViews();
		for (GroupDetail.GroupSyncEntry dataModel : this.groupInfoModel.syncEntries) {
            final HealthClubBriefDeviceView clubBriefDeviceView = new HealthClubBriefDeviceView(this, null);
			clubBriefDeviceView.setView(dataModel);
			this.clubDeviceStateContainer.addView(clubBriefDeviceView);
		}
	}


	/**
	 * Creates the set if it is null before adding, so callers can add without checking for null.
	 */
	private void addRecentAvatar(String avatar) {
		if (this.recentAvatars == null) {
			this.recentAvatars = new HashSet<String>();
		}
		addUniqueString(avatar,recentAvatars);
	}

	/**
	 * Fills the set in priority order: devices, posts, then day, week and month ranks, stopping at
	 * three. For example, devices A and B plus posts B and C give {A, B, C}, and the rank lists
	 * add nothing. A non-empty set is saved to settings under TAG.
	 */
	private void saveRecentAvatars() {
		if (this.groupInfoModel != null) {
			updateAvatarsFromDevices(this.groupInfoModel.syncEntries);
			updateMostRecentAvatarsByContent(this.groupInfoModel.articles);
			updateAvatarsFromSportBest(this.groupInfoModel.stepDayRanks);
			updateAvatarsFromSportBest(this.groupInfoModel.stepWeekRanks);
			updateAvatarsFromSportBest(this.groupInfoModel.stepMonthRanks);

			//Save most recent avatars
			if (this.recentAvatars.size() > 0) {
				LogUtil.debug(TAG, "save recent avatars: %d", this.recentAvatars.size());
				LogUtil.debug(TAG,"avatars content is " + recentAvatars.toString());
                settings.saveRecentAvatar(TAG,recentAvatars);
			}
		}
	}

	/**
	 * Full redraw from groupInfoModel: title, the three rank lists, posts and devices, then the
	 * avatar save. It is called from onCreate when the DAO has the group, and after each
	 * group/first response.
	 */
	private void refreshAllViews() {
        this.navigationBar.setNavTitle(this.groupInfoModel.title);
                this.resetViews();
		this.fillDynamicViews();
		this.fillDeviceViews();

		this.saveRecentAvatars();

	}

	//may execute in non-UI thread
    private void saveGroupInfo(Map<String, Object>map) {

        // The response's "data" map becomes a GroupDetail.
        Map dataMap = (Map)map.get("data");
        SocialGroupDao dao = SocialGroupDao.getInstance();
        GroupDetail detail = new GroupDetail(dataMap);
        // Stats and briefs are written first, then the bundle is read back from the DAO. The
        // screen therefore shows what the DAO stores, the same source onCreate uses.
        dao.saveStats(detail); dao.saveBriefs(detail);
        ArticleBundle ab = dao.getGroup(groupId);
        this.groupInfoModel = ab.notice;
    }

	/**
	 * Loads the group once, when the network service first becomes ready. Clearing isFirstLoad
	 * afterwards lets onResume handle later reloads.
	 */
	@Override
	protected void onNetworkReady() {
		LogUtil.debug(TAG, "onNetworkServiceConnected is in");
		if(isFirstLoad) {
			requestGroupData();
			isFirstLoad = false;
		}
	}
}
