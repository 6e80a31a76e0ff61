/*
 * Shows one check mission's settings screen with three panels: a brief view (cover, tag, intro,
 * join count), a paged list of joined members with follow buttons, and a paged invite-friends
 * picker, plus a quit action. Every request goes through networkRequester with the shared
 * networkCallback, which routes each reply by URL prefix, caches first pages under keys built from
 * logTag and checkId, parses into joinMembers or inviteFriends, and redraws on the UI thread.
 * switchTab sets the tab flags and slides panels; onSlideAnimationDone hides the panel that slid
 * out. showJoinTab and showInviteTab repoint the inherited refreshListView, so refresh, load-more
 * and adapter attachment act on whichever panel was opened last. Friends picked in the invite
 * panel are only sent when Save is pressed on the brief panel.
 */
package com.tortavia.cling.social.check;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.SocialAtSomeOneView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.UserProfile;
import com.tortavia.cling.social.userhome.UserHomepageNewV2Activity;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Overrides the base activity's hooks (layout, navigation bar, initData, onRefresh, onLoadMore,
 * slide end and nav clicks); refreshListView, navigationBar, networkRequester and networkService
 * are inherited fields used throughout.
 */
public class CheckEditActivity extends ClingFinalBaseActivity {

    private static final String logTag = "CheckEditActivity";

    /**
     * Index into joinMembers of the row whose follow control was last tapped; the follow/add reply
     * writes the new relationship at this index, so it must still name the same member when that
     * reply arrives.
     */
    private int clickedPosition;

    /**
     * Cover URL passed in the intent; showMissionDetail uses it only when the mission data carries
     * no cover of its own.
     */
    private String checkAvatarUrl = null;

    private RelativeLayout briefLayout = null;
    private XListView joinMembersList = null;
    private SocialAtSomeOneView inviteView = null;

    private RelativeLayout joinInMembersEntry = null;
    private RelativeLayout inviteEntry = null;

    private TextView quitCheckText = null;
    private TextView checkTagText = null;
    private TextView checkDescText = null;
    private TextView joinMemberCountText = null;

    /**
     * Page number of the join list; any value of 1 or less counts as the first page, which clears
     * joinMembers on parse and is the only page cached.
     */
    private int joinPage = 1;
    /**
     * joinMembers accumulates parsed profiles across pages, while joinMapList holds the flat row
     * maps the adapter reads; the adapter keeps this same list instance, so it is refilled in
     * place and never replaced.
     */
    private ArrayList<UserProfile2> joinMembers = new ArrayList<UserProfile2>();
    private List<Map<String, ?>>    joinMapList = new ArrayList<Map<String, ?>>();

    private CheckMemberAdapter memberAdapter = null;
    /**
     * Position matters: buildJoinMapList and getView index these keys 0 to 4, and they pair
     * one-to-one with adapterToIds.
     */
    private String[] adapterFromKeys = new String[]{
            "strItemAvatar",      //成员头像
            "nItemGender",        //成员性别
            "strItemNickName",    //成员昵称
            "strItemLocation" ,   //成员地址
            "nItemIsFollowed"     //是否已经关注
    };
    private int[] adapterToIds = new int[] {
            R.id.Imgv_Social_CheckEdit_MemberItem_Avatar,
            R.id.Imgv_Social_CheckEdit_MemberItem_Gender,
            R.id.Txtv_Social_CheckEdit_MemberItem_NickName,
            R.id.Txtv_Social_CheckEdit_MemberItem_Location,
            R.id.Txtv_Social_CheckEdit_MemberItem_Follow
    };



    /**
     * Page number of the invite list, with the same first-page rule as joinPage.
     */
    private int invitePage = 1;
    private ArrayList<UserProfile2> inviteFriends = new ArrayList<UserProfile2>();
    /**
     * User ids confirmed in the invite picker; they stay here until Save sends them as a batch
     * join.
     */
    private ArrayList<Integer> selectedFriendIds = new ArrayList<Integer>();

    /**
     * inviteTotalCount is the server's totalcount and discardFriendNum counts entries skipped
     * because ismission is 1; more pages remain while shown plus skipped is below the total, e.g.
     * total 120 and a first page of 50 with 5 skipped gives 45 + 5 = 50 < 120.
     */
    private int inviteTotalCount = 0;
    private int discardFriendNum = 0;
    private int joinTotalCount;
    private String checkName;      //打卡名称
    private int checkId = 0;      //打卡id
    /**
     * Read by onSlideAnimationDone to decide which panel to hide once its slide finishes.
     */
    private boolean joinTabSelected = false;
    private boolean inviteTabSelected = false;

    /**
     * On confirm, the stored ids are replaced only when the picker returns a non-empty selection,
     * so an empty confirm keeps the earlier choice; the picker selection is then cleared and the
     * screen returns to the brief panel with its Save button.
     */
    private SocialAtSomeOneView.ConfirmListener selectionListener = new SocialAtSomeOneView.ConfirmListener() {
        @Override
        public void onConfirmClick() {
            ArrayList<UserProfile2> arrFriends = inviteView.getSelectedFriendUpmList();
            if ((arrFriends != null) && (arrFriends.size() > 0)) {
                selectedFriendIds.clear();
                for (UserProfile2 upm : arrFriends) {
                    selectedFriendIds.add(upm.userId);
                }
                inviteView.clearSelection();
            }

            switchTab(0);
            setupNavigation();
        }
    };



    /**
     * One listener serves every data request and every image download of this screen; the data
     * overload below tells replies apart by the request URL prefix.
     */
    private ResponseListener networkCallback = new ResponseListener() {
        @Override
		public void onResponse(UploadRequest request, String response)
		{
		}

	
		@Override
		public boolean onResponse(final UploadRequest request,
                                  HashMap<String, Object> dataMap)
		{

            // The waiting dialog and both pull indicators are stopped before routing, so they end
            // for every reply whatever its endpoint.
            dismissWaitingDialog();
			stopLoadMore();
			stopRefresh();
			
			if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/mission/detail")) {
				LogUtil.logInfo(logTag, "check/mission/detail map is " + dataMap.toString());
				if (dataMap != null) {
                    // The key joins logTag, checkId and a suffix, e.g. checkId 42 gives
                    // "CheckEditActivity42_MissionDetail"; onCreate reads the same key to show the
                    // brief before any reply comes back.
                    String strMapCacheTag = logTag + checkId + "_MissionDetail";
                    saveCache(strMapCacheTag, dataMap);
				}
                final HashMap<String, Object> map = dataMap ;
                // runOnUiThread keeps the view updates on the UI thread whichever thread delivers
                // the reply.
                CheckEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMissionDetail(map);
                    }
                });
				
			} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/mission/member")) {
					
				LogUtil.logInfo(logTag, "check/mission/member map is " + dataMap.toString());
                // Only the first page is cached, so loadCachedJoinMembers can restore page one and
                // nothing beyond it.
                if (joinPage <= 1) {
                    String strMapCacheTag = logTag + checkId + "Join_in_members";
                    saveCache(strMapCacheTag, dataMap);
                }
                final HashMap<String, Object> memberMap = dataMap;
                CheckEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (memberMap != null) {
                            // Parsing runs inside the UI runnable, so joinMembers is changed on
                            // the same thread that reads it for display.
                            parseJoinMembers(memberMap);
                        }

                        // When the join panel is not showing, only the data is updated;
                        // showJoinTab builds the rows when that panel is opened.
                        if (joinMembersList.getVisibility() == View.VISIBLE) {
                            showJoinMembers(joinMembers);
                        }
                    }
                });
			}else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "follow/add")) {
				
				LogUtil.logInfo(logTag, "follow/add map is " + dataMap.toString());
				// The new relationship from data is stored on the member at clickedPosition, and
				// the whole row list is rebuilt so the follow label changes.
				Map<String, Object> data = ClingCommonUtil.getMapFromMap(dataMap, "data");
                int relationship = ClingCommonUtil.getIntFromMap(data, "relationship");
                joinMembers.get(clickedPosition).relationship = relationship;
                CheckEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showJoinMembers(joinMembers);
                    }
                });

			} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "follow/both")) {
				
					LogUtil.logInfo(logTag, "follow/both map is " + dataMap.toString());
			        if (invitePage <= 1) {
			            String strMapCacheTag = logTag + checkId + "Invite_friends";
			            saveCache(strMapCacheTag, dataMap);
			        }
			        
			        // Unlike the join branch, a null invite reply stops here, after the cache step
			        // has already run.
			        if (dataMap == null) {
			            return false;
			        }
			        // This parse runs on the callback's thread, before the UI runnable is posted.
			        parseInviteFriends(dataMap);
			        CheckEditActivity.this.runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
				            	inviteView.showFriends(inviteFriends, getResources().getString(R.string.Txtv_Social_CheckEdit_NoFriendsToInvite));
				        		
	                            LogUtil.logInfo(logTag, "marrInviteList.size: %d, mnDiscardFriendNum: %d, mnTotalInviteCount: %d",
                                (inviteFriends.size()), discardFriendNum, inviteTotalCount);
	        			        // Load-more is switched off once every friend is either shown or
	        			        // skipped, e.g. 55 shown plus 5 skipped against a total of 60.
	        			        if ((inviteView.getVisibility() == View.VISIBLE) && 
	        			        		(inviteFriends.size() + discardFriendNum >= inviteTotalCount)) {
	        			            refreshListView.setPullLoadEnable(false);
	                            }
				            
				            }
			        });
				} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/mission/batchjoin")) {
					LogUtil.logInfo(logTag, "check/mission/batchjoin map is " + dataMap.toString());
				} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/mission/quit")){
                    LogUtil.logInfo(logTag, "check/mission/quit map is " + dataMap.toString());
                }
                // Every routed branch ends by returning false.
                return false;
	}

		@Override
		public boolean onSimpleResponse(UploadRequest request,
				HttpResponse response) {
			return false;
		}

		@Override
		public void onNetworkFailed(UploadRequest request, Object map) {
		}

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object downloadResponse) {
            // Images requested through loadRecyclingImage come back through this callback and are
            // handed on to loadImage by URL.
            loadImage(request.url, downloadResponse);
        }
    };

    /**
     * Each request helper returns without doing anything when networkService is null, and
     * otherwise sends through networkRequester with the shared callback.
     */
    private void loadCheckDetail() {
        if (null != networkService) {
            networkRequester.requestCheckDetail(checkId, 1, 15, networkCallback);
        }
    }

    /**
     * Rebuilds the row maps, then either notifies the adapter that already exists or creates it
     * the first time at least one row exists; an empty list with no adapter attaches nothing, and
     * the adapter is set on whatever refreshListView currently points to.
     */
    private void showJoinMembers(ArrayList<UserProfile2> upmuserList) {
        buildJoinMapList(upmuserList);
        LogUtil.logInfo(logTag, "marrMapJoinList size is " + joinMapList.size());
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        } else if (joinMapList != null && (joinMapList.size() > 0)) {
            memberAdapter = new CheckMemberAdapter(this, joinMapList,
                    R.layout.view_social_check_memberitem, adapterFromKeys,
                    adapterToIds);
            refreshListView.setAdapter(memberAdapter);
        }
    }

	private void requestJoinMembers() {
		if (null != networkService) {
            // Both member and invite lists are requested 50 entries per page.
            networkRequester.requestCheckJoinList(checkId, joinPage, 50, networkCallback);
        }
	}

	private void requestInviteFriends() {
        if (null != networkService) {
            networkRequester.requestFriendListByMission(checkId, invitePage, 50, networkCallback);
        }
	}

    private void requestQuitCheck() {
        if (null != networkService) {
            networkRequester.quitCheck(checkId, networkCallback);
        }
    }

    private AlertDialog quitDialog = null;

    /**
     * Creates the dialog only when none is stored; both buttons dismiss it and clear the field, so
     * the next tap builds a fresh one.
     */
    private void showQuitDialog() {
        if (quitDialog == null) {
            quitDialog = showUnsaveWarningDialog(0, R.string.TEXT_HINT,
                    R.string.Txtv_Social_CheckEdit_quitCheck_popupTitle,
                    R.string.TEXT_OK,
                    R.string.TEXT_CANCEL,
                    null,
                    quitConfirmListener,
                    quitCancelListener);
        }

    }

    private View.OnClickListener quitConfirmListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quit request is sent, then the screen leaves through onNavBackClicked,
                    // which hands over to the base back handling when neither list panel is
                    // visible.
                    requestQuitCheck();
                    onNavBackClicked();

                    if (quitDialog != null) {
                        quitDialog.dismiss();
                        quitDialog = null;
                    }
                }
            };

    private View.OnClickListener quitCancelListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (quitDialog != null) {
                        quitDialog.dismiss();
                        quitDialog = null;
                    }
                }
            };

	/**
	 * Besides the five bound keys, each row also gets the enable-follow flag, the user id and the
	 * relationship, which getView reads by name; null or empty input leaves the row list empty.
	 */
	private void buildJoinMapList(ArrayList<UserProfile2> arrList)
	{
		joinMapList.clear();
		if (arrList != null && arrList.size() > 0) {
			for (int i = 0; i < arrList.size(); i++) {
                Map<String, Object> tmpItem = new HashMap<String, Object>();
                tmpItem.put(adapterFromKeys[0], arrList.get(i).avatar);
                tmpItem.put(adapterFromKeys[1], arrList.get(i).gender);
                tmpItem.put(adapterFromKeys[2], arrList.get(i).nickName);
                tmpItem.put(adapterFromKeys[3], arrList.get(i).location);
                tmpItem.put(adapterFromKeys[4], arrList.get(i).follow);
                tmpItem.put("nItemEnableFollow", arrList.get(i).enableFollow);
                tmpItem.put("nItemFriendUserid", arrList.get(i).userId);
                tmpItem.put("nItemRelationship", arrList.get(i).relationship);
                joinMapList.add(tmpItem);
            }
        }
	}
	
    /**
     * The first page clears joinMembers before appending, so a refresh replaces the list while
     * later pages extend it; totalcount is read again on each page.
     */
    private void parseJoinMembers(Map<String, Object> dataMap) {
		if (dataMap != null) {

			LogUtil.logInfo(logTag, "loadJoinListFromMap map is " + dataMap.toString());
		    Map<String, Object> data =  (Map<String, Object>)dataMap.get("data");
		    if (data != null) {
		        // get member items
		    	joinTotalCount = ClingCommonUtil.getIntFromMap(data, "totalcount");
		        if (joinPage <= 1) {
		            // From the first page
		        	if (joinMembers != null) {
		        		joinMembers.clear();
		        	}
		        }
		        
		        // Parse member list
		        ArrayList<Map<String, Object>> tmpMemberList = (ArrayList<Map<String, Object>>)data.get("members");
		        if (tmpMemberList != null) {
		            for (Map<String, Object> tmpMemberItem : tmpMemberList) {
		            	UserProfile2 tmpMember = new UserProfile2(tmpMemberItem);
		            	if (joinMembers == null) {
		            		joinMembers = new ArrayList<UserProfile2>();
		            	}
		            	
		                joinMembers.add(tmpMember);
		            }
		        }
		    }
		}

        LogUtil.logInfo(logTag, "marrJoinList.size is " + joinMembers.size());
	}
	
	private void requestBatchJoin(ArrayList<Integer> aryFriends) {
		if (null != networkService) {
            networkRequester.addBatch(checkId, aryFriends, networkCallback);
		}
	}
	
	/**
	 * Index 0 shows the brief layout, 1 the join list, 2 the invite picker; the panel being shown
	 * gets true as the second slide argument. Cases 1 and 2 leave briefLayout as it is, and any
	 * other index returns before the invite panel is touched.
	 */
	private void switchTab(int index) {
		switch (index) {
		case 0:
			briefLayout.setVisibility(View.VISIBLE);
			joinTabSelected = false;
			inviteTabSelected = false;
			slideViewByMode(joinMembersList, false, true);
			break;
		case 1:
			joinTabSelected = true;
			inviteTabSelected = false;
			slideViewByMode(joinMembersList,true,true);
			break;
		case 2:
			joinTabSelected = false;
			inviteTabSelected = true;
			slideViewByMode(joinMembersList, false, true);
			break;
		default:
			return;
		}
		
		slideViewByMode(inviteView,inviteTabSelected,true);
	}
	
	/**
	 * On the first page the skip counter is reset along with the list; after that, skipped entries
	 * and kept friends are both counted across pages.
	 */
	private void parseInviteFriends(Map<String, Object> dataMap) {
		if (dataMap != null) {
			
			LogUtil.logInfo(logTag, "loadInviteListFromMap map is " + dataMap.toString());
		    Map<String, Object> data =  (Map<String, Object>)dataMap.get("data");
		    if (data != null) {
		        // get follow items
		    	inviteTotalCount = ClingCommonUtil.getIntFromMap(data, "totalcount");
		        if (invitePage <= 1) {
		            // From the first page
		        	discardFriendNum = 0;
		        	if (inviteFriends != null) {
		        		inviteFriends.clear();
		        	}
		        }
		        
		        // Parse follow list
		        ArrayList<Map<String, Object>> tmpFollowList = (ArrayList<Map<String, Object>>)data.get("follows");
		        if (tmpFollowList != null) {
		            for (Map<String, Object> tmpFollowItem : tmpFollowList) {
		            	// Entries flagged ismission 1 are never listed, only counted, so the
		            	// paging test still adds up to the server total.
		            	if (ClingCommonUtil.getIntFromMap(tmpFollowItem,"ismission") == 1) {
		            		discardFriendNum += 1;
		            		continue;
		            	}
		            	
		            	UserProfile2 tmpFriend = new UserProfile2(tmpFollowItem);
		            	if (inviteFriends == null) {
		            		inviteFriends = new ArrayList<UserProfile2>();
		            	}
		                inviteFriends.add(tmpFriend);
		            }
		        }
		    }
		}

        LogUtil.logInfo(logTag, "marrInviteList.size is " + inviteFriends.size());
	}
	
	/**
	 * The mission's own cover is preferred over the intent's URL, and the chosen URL goes through
	 * removeCSegment before loading; tag and intro are only set when present, so missing fields
	 * keep the earlier text.
	 */
	private void showMissionDetail(Map<String, Object> mapData){
		if (null != mapData) {
			
        	Map<String, Object> dataMap = ClingCommonUtil.getMapFromMap(mapData, "data");
            if (dataMap != null) {
                UserProfile upm = new UserProfile(dataMap);
                if(null != upm.mission) {

                    String strMediaUrl = null;
                    if (upm.mission.cover != null) {
                        strMediaUrl = upm.mission.cover;
                    } else if (checkAvatarUrl != null) {
                        strMediaUrl = checkAvatarUrl;
                    }
                    if (strMediaUrl != null) {
                        // set avatar
                        RecyclingImageView imgAvatar = (RecyclingImageView) findViewById(R.id.Imgv_Social_CheckEdit_Avatar);
                        strMediaUrl = ClingCommonUtil.removeCSegment(strMediaUrl);
                        if (strMediaUrl != null) {
                            loadRecyclingImage(imgAvatar, strMediaUrl, networkCallback, false, false);
                        }
                    }

                    if (upm.mission.tagText != null) {
                        checkTagText.setText(upm.mission.tagText);
                    }

                    if (upm.mission.intro != null) {
                        checkDescText.setText(upm.mission.intro);
                    }

                    // The join count is filled into the localized format and shown in
                    // tortavia_blue.
                    String strJoinCount = String.format(getResources().getString(R.string.Txtv_Social_Check_JoinInCount), upm.mission.joinCount);
                    SpannableStringBuilder tmpSb = ClingCommonUtil.buildSegmentedText(strJoinCount, null, new int[]{getResources().getColor(R.color.tortavia_blue)});
                    joinMemberCountText.setText(tmpSb);
                }
            }
		}
	}
	
	/**
	 * Because && binds tighter than ||, the test reads as (join panel visible and fewer members
	 * than joinTotalCount) or (invite panel visible and shown plus skipped below
	 * inviteTotalCount); otherwise load-more is stopped and disabled.
	 */
	@Override
	protected void onLoadMore(boolean isReset) {
		LogUtil.logInfo(logTag, "onLoadMoreItems is in");
		
        if ((joinMembersList.getVisibility() == View.VISIBLE)&& 
        		(joinMembers.size() < joinTotalCount) ||
        		(inviteView.getVisibility() == View.VISIBLE) &&
        		(inviteFriends.size() + discardFriendNum < inviteTotalCount)) {
        	loadNextPage();
        } else {
        	stopLoadMore();
        	refreshListView.setPullLoadEnable(false);
        }
	}
	
    /**
     * Advances the page of the visible panel, jumping straight to 2 from any value of 1 or less,
     * then requests it; the waiting dialog is shown in every case.
     */
    private void loadNextPage() {
        if (joinMembersList.getVisibility() == (View.VISIBLE)) {
            if (joinPage <= 1) {
            	joinPage = 2;
            } else {
            	joinPage++;
            }
            
            requestJoinMembers();
        } else if (inviteView.getVisibility() == (View.VISIBLE)) {
        	if (invitePage <= 1) {
            	invitePage = 2;
            } else {
            	invitePage++;
            }
        	
        	// load next page
        	requestInviteFriends();
        }
        
        showDefaultWaitingDialog();
    }
	
    /**
     * A panel is set GONE only when its flag says it is not the selected tab at the moment its
     * slide ends.
     */
    @Override
	protected void onSlideAnimationDone(View view) {
		if (!joinTabSelected && view.equals(joinMembersList)) {
			view.setVisibility(View.GONE);
		} else if (!inviteTabSelected && view.equals(inviteView)) {
			view.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Must run before switchTab and setupNavigation, which use these view fields.
	 */
	private void bindViews() {
		briefLayout = (RelativeLayout)findViewById(R.id.Rlay_Soical_CheckEdit_Brief);
		joinMembersList = (XListView)findViewById(R.id.Lstv_Soical_CheckEdit_JoinMembers);
		inviteView = (SocialAtSomeOneView)findViewById(R.id.View_Soical_CheckEdit_Invite);
		
		joinInMembersEntry = (RelativeLayout)findViewById(R.id.Rlay_Soical_CheckEdit_JoinInMembers);
		inviteEntry = (RelativeLayout)findViewById(R.id.Rlay_Soical_CheckEdit_Invite);
		quitCheckText = (TextView)findViewById(R.id.Txtv_Soical_CheckEdit_QuitCheck);
		
		checkTagText = (TextView)findViewById(R.id.Txtv_Soical_CheckEdit_CheckTagContent);
		checkDescText = (TextView)findViewById(R.id.Txtv_Soical_CheckEdit_CheckDscContent);
		joinMemberCountText = (TextView)findViewById(R.id.Txtv_Soical_CheckEdit_JoinInMembersNum);
	}
	
	/**
	 * Restores the brief panel's bar: check name as title and an enabled white Save button; it
	 * also attaches the tab listener to the two entries and the quit text, and is called again
	 * each time the screen returns to the brief panel.
	 */
	private void setupNavigation() {
        navigationBar.setNavTitle(checkName);
	    
	    if (navigationBar != null) {
            navigationBar.setNavRightText(R.string.TEXT_SAVE);
            navigationBar.setNavRightViewVisible(true);
            navigationBar.setNavRightTextEnable(true);
            navigationBar.setNavRightTextColor(Color.WHITE);
        }
	    
        joinInMembersEntry.setOnClickListener(tabClickListener);
        inviteEntry.setOnClickListener(tabClickListener);
        quitCheckText.setOnClickListener(tabClickListener);
	}
	
	private void showJoinTab() {
	    // Change title
        navigationBar.setNavTitle(R.string.Text_Soical_CheckEdit_JoinInMembersTitle);
        // The Save button is hidden while a list panel is open; onNavRightClick only acts on the
        // brief panel anyway.
        navigationBar.setNavRightViewVisible(false);
	    
	    // XListView config
        refreshListView = this.joinMembersList;
	    if (refreshListView != null) {
            refreshListView.setLastUpdateTag(logTag);
            refreshListView.setPullLoadEnable(true);
            refreshListView.setDividerHeight(0);
            refreshListView.setXListViewListener(refreshListener);
        }
	    
	    // Cached data is parsed only while still on the first page, so pages already loaded are
	    // not overwritten by the cached first page.
	    if (joinPage <= 1) {
	        // Load cached data
            loadCachedJoinMembers();
        }
	    // Attach adapter
	    showJoinMembers(joinMembers);
	}

    private void loadCachedJoinMembers() {
        
        LogUtil.logInfo(logTag, "loadLocalJoinContent is in");
        
        // Same key the member reply is cached under.
        String strMapCacheTag = logTag + checkId + "Join_in_members";
        Map<String, Object> dataMap = loadCache(strMapCacheTag);
        if (dataMap != null) {
            parseJoinMembers(dataMap);
        }

    }
	
	/**
	 * Sets up the picker with pull refresh and load-more and routes its confirm to
	 * selectionListener, then repoints refreshListView at the picker's inner list.
	 */
	private void showInviteTab() {
	    // Change title
        navigationBar.setNavTitle(R.string.Txtv_Soical_CheckEdit_InviteTitle);
        navigationBar.setNavRightViewVisible(false);
	    
        inviteView.setTitleVisible(false);
        inviteView.setPullLoadEnabled(true);
        inviteView.setPullRefreshEnabled(true);
        inviteView.setOnConfirmClickListener(selectionListener);

        refreshListView = inviteView.getRefreshView();
	    // XListView config
	    if (refreshListView != null) {
            refreshListView.setLastUpdateTag(logTag);
            refreshListView.setPullLoadEnable(true);
            refreshListView.setDividerHeight(0);
            refreshListView.setXListViewListener(refreshListener);
        }
	    
	    // As with the join list, the cache is used only before any later page was fetched.
	    if (invitePage <= 1) {
	        // Load cached data
            loadCachedInviteFriends();
        }
	    
	    // Attach adapter
	    inviteView.showFriends(inviteFriends, getResources().getString(R.string.Txtv_Social_CheckEdit_NoFriendsToInvite));
	}
	
	private void loadCachedInviteFriends() {

        LogUtil.logInfo(logTag, "loadLocalInviteContent is in");

        // Same key the invite reply is cached under.
        String strMapCacheTag = logTag + checkId + "Invite_friends";
        Map<String, Object> dataMap = loadCache(strMapCacheTag);
        if (dataMap != null) {
        	parseInviteFriends(dataMap);
        }
   
    }
	
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // switchTab runs before the show method, so flags and slides change before the panel
            // is filled.
            if (v.equals(joinInMembersEntry)) {
                switchTab(1);
                showJoinTab();
            } else if (v.equals(inviteEntry)) {
            	switchTab(2);
                showInviteTab();
            } else if (v.equals(quitCheckText)) {
            	showQuitDialog();
            }
            
        }
    };

	
	@Override
	protected void onNavBackClicked()
	{
		// From either list panel, back returns to the brief panel and restores its bar; from the
		// brief panel it goes to the base handling.
		if ((joinMembersList.getVisibility() == View.VISIBLE) ||
		        (inviteView.getVisibility() == View.VISIBLE)) {
		    switchTab(0);
            setupNavigation();
            navigationBar.setNavLeftViewVisible(true);
		} else {
			super.onNavBackClicked();
		}
    }
	
	@Override
	protected void initData() {
	    // Network loading is skipped only when the global flag is off and members are already
	    // held; otherwise detail, members and invite friends are all requested.
	    if (!ClingCommonUtil.isGlobalFlagEnabled() && (joinMembers != null)
                && (joinMembers.size() > 0)) {
            // Use existing data
        } else {
            loadCheckDetail();
            requestJoinMembers();
            requestInviteFriends();
        }
	}
	
	@Override
	protected void onRefresh() {
		
		LogUtil.logInfo(logTag, "onRefreshingView is in");
        // A refresh resets the visible panel's page to 1, so its reply clears the list and
        // rewrites the cache.
        if (networkRequester != null) {
            if (joinMembersList.getVisibility() == View.VISIBLE) {
                joinPage = 1;
                LogUtil.logInfo(logTag, "onRefreshingView Join is in");
                requestJoinMembers();
            } else if (inviteView.getVisibility() == View.VISIBLE) {
            	invitePage = 1;
            	LogUtil.logInfo(logTag, "onRefreshingView Invite is in");
                requestInviteFriends();
            }
            showDefaultWaitingDialog();
        } else {
        	LogUtil.logInfo(logTag, "p3");
        }
		
	}
	
	// Call backs
	@Override
	protected void onNavRightClick() {
	    // Save acts only on the brief panel: it sends the selected ids as one batch join when
	    // there are any, then goes back.
	    if (briefLayout.getVisibility() == View.VISIBLE) {
	        if ((selectedFriendIds != null) && (selectedFriendIds.size() > 0)) {
	            requestBatchJoin(selectedFriendIds);
	        }
	        onNavBackClicked();
        }
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.setLogTag(logTag);

        // The check id, name and avatar come from the intent extras under CheckDetailActivity's
        // keys.
        Intent retIntent = getIntent();
        if (retIntent != null) {
            Bundle bd = retIntent.getExtras();
            if (bd != null) {
                checkId = bd.getInt(CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_CHECK_ID);
                checkName = bd.getString(CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_CHECK_NAME);
                checkAvatarUrl = bd.getString(CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_CHECK_AVATAR);
                LogUtil.logInfo(logTag, "mstrCheckName is " + checkName);
            }
        }

        if (checkId <= 0) {
            finishActivity();
        }

        // Bind views
        bindViews();

        // Set Initial Status
        switchTab(0);

        // Setup navigation bar
        setupNavigation();

        // The cached detail is shown at once; fresh data follows from initData.
        String strMapCacheTag = logTag + checkId + "_MissionDetail";
        Map<String, Object> dataMap = loadCache(strMapCacheTag);
        if (dataMap != null) {
            showMissionDetail(dataMap);
        }
    }

	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_social_checkedit);
	}
	
	@Override
	protected void initNavigationBar() {

        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_Social_CheckEdit_Navigation);
    }

    /**
     * Binds rows by hand in getView, so the from and to arrays only reach the SimpleAdapter
     * constructor.
     */
    private class CheckMemberAdapter extends SimpleAdapter {

	    private Context context;

	    public CheckMemberAdapter(Context context,
	            List<? extends Map<String, ?>> data, int resource,
	            String[] from, int[] to) {
	        super(context, data, resource, from, to);
	        this.context = context;
	    }

        @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {

	        View view = convertView;
	        // New rows get a view holder stored as the tag; reused rows read the holder from their
	        // tag.
	        if (view == null) {
	            view = LayoutInflater.from(this.context).inflate(R.layout.view_social_check_memberitem,
	                    null);
	            view.setTag(new CheckMemberViewHolder(view));
	        }

	        Object objCurItem = getItem(position);
	        if ((view == null) || (objCurItem == null)) {
	            return view;
	        }

	        final Map<String, Object> mapCurItem = (Map<String, Object>) getItem(position);
	        // Avatar
	        String strMediaUrl = ClingCommonUtil.getStringFromMap(mapCurItem,
	                adapterFromKeys[0]);
	        CheckMemberViewHolder checkMember = (CheckMemberViewHolder) view.getTag();
	        // An empty or missing avatar URL shows the default user image instead of loading.
	        if ((strMediaUrl != null) && (strMediaUrl.length() > 0)) {
	            loadRecyclingImage(
	                    checkMember.avatarView,
	                    strMediaUrl,
	                    networkCallback,
	                    true, true);
	        } else {
	        	checkMember.avatarView.setImageResource(R.drawable.user_default_2x);
	        }

	        int nGender = ClingCommonUtil.getIntFromMap(mapCurItem,
                    adapterFromKeys[1]);
	        // A gender of 1 shows the female icon; every other value shows the male icon.
	        if (nGender == 1) {
	            // 1 is female
	        	checkMember.genderView.setImageResource(R.drawable.gender_female_new);
	        } else {
	        	checkMember.genderView.setImageResource(R.drawable.gender_male_new);
	        }
                
                // Nickname
                String strNick = ClingCommonUtil.getStringFromMap(mapCurItem, adapterFromKeys[2]);
                checkMember.nickNameView.setText(strNick);

            // Address
            String strAddr = ClingCommonUtil.getStringFromMap(mapCurItem, adapterFromKeys[3]);
            checkMember.locationView.setText(strAddr != null ? strAddr : "");

            // Follow
            checkMember.followView.setVisibility(View.VISIBLE);
            checkMember.followLayout.setVisibility(View.VISIBLE);

            // Captured as final so the follow and row click handlers below use this row's user id.
            final int userId = ClingCommonUtil.getIntFromMap(mapCurItem, "nItemFriendUserid");
            // The follow control is hidden when the member's id equals AppState's getCurrentUserId()
            // value.
            if(AppState.getInstance().getCurrentUserId() == userId){
                checkMember.followView.setVisibility(View.GONE);
                checkMember.followLayout.setVisibility(View.GONE);
            }

            // Relationship 1 shows the both-follow label, 3 lands in the next branch with the
            // followed label, 0 hides the control, and any other value shows the blue follow
            // label.
            int nRelationship = ClingCommonUtil.getIntFromMap(mapCurItem, "nItemRelationship");
            if (nRelationship == 1) {
            	checkMember.followView.setText(this.context.getString(R.string.Txtv_Social_FollowAndFollowerList_BothFollow));
            	checkMember.followView.setTextColor(this.context.getResources().getColor(R.color.tortavia_comment_gray));
            	checkMember.relationIconView.setImageResource(R.drawable.relationshipfriends_3x);
            } else if ((nRelationship == 1) || (nRelationship == 3)) {
            	checkMember.followView.setText(this.context.getString(R.string.Txtv_Social_FollowAndFollowerList_Followed));
            	checkMember.followView.setTextColor(this.context.getResources().getColor(R.color.tortavia_comment_gray));
            	checkMember.relationIconView.setImageResource(R.drawable.relationshipfollowed_3x);
            } else {
                if (nRelationship == 0) {
                	checkMember.followView.setVisibility(View.GONE);
                	checkMember.followLayout.setVisibility(View.GONE);
                } else {
                	checkMember.followView.setText(this.context.getString(R.string.Txtv_Social_FollowAndFollowerList_Follower));
                	checkMember.followView.setTextColor(this.context.getResources().getColor(R.color.tortavia_blue));
                	checkMember.relationIconView.setImageResource(R.drawable.relationshipfollow_3x);
                }
            }

            // The follow control is disabled for relationships 1 and 3, so only members not yet
            // followed can be tapped.
            if((nRelationship == 1) || (nRelationship == 3)){
                checkMember.followLayout.setEnabled(false);
            }else{
            	checkMember.followLayout.setEnabled(true);
            }
            
            checkMember.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is sent before clickedPosition is set; the follow/add reply
                    // reads that index to update the member.
                    if (null != networkService) {
                    	showDefaultWaitingDialog();
                        networkRequester.followUser(userId, networkCallback);
                        clickedPosition = position;
                    }
                }
            });
            
            // Tapping the row opens the member's homepage, passing the id under "userid".
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
           			Bundle bd = new Bundle();
        			bd.putInt("userid", userId);
        			startPage(UserHomepageNewV2Activity.class, bd);
                }
            });

	        return view;
	    }
	    
	    /**
	     * Holds one row's views so they are looked up once per inflated row.
	     */
	    private class CheckMemberViewHolder {
	        RecyclingImageView avatarView;
	        ImageView genderView;
	        TextView nickNameView;
	        TextView locationView;
	        TextView followView;
	        RelativeLayout followLayout;
	        ImageView relationIconView;

	        public CheckMemberViewHolder(View view) {
	        	avatarView = (RecyclingImageView) view.findViewById(R.id.Imgv_Social_CheckEdit_MemberItem_Avatar);
	        	genderView = (ImageView)view.findViewById(R.id.Imgv_Social_CheckEdit_MemberItem_Gender);
	        	nickNameView = (TextView) view.findViewById(R.id.Txtv_Social_CheckEdit_MemberItem_NickName);
	        	locationView = (TextView)view.findViewById(R.id.Txtv_Social_CheckEdit_MemberItem_Location);
	        	followView = (TextView)view.findViewById(R.id.Txtv_Social_CheckEdit_MemberItem_Follow);
	            followLayout = (RelativeLayout)view.findViewById(R.id.Rlay_Social_CheckEdit_MemberItemt_ItemFollow);
	            relationIconView = (ImageView)view.findViewById(R.id.imgv_Social_CheckEdit_MemberItem_ItemFollow);
	        }

	    }


	}

}
