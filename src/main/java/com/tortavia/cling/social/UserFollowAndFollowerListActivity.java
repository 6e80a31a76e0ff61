/*
 * Shows a paged, pull-to-refresh list of users for one user id, taken from either the follow/list
 * or the follow/fans server list, chosen by the "ShowFollowOrFollower" extra. onCreate first fills
 * the list from cached JSON. onResume, onRefresh and a search then request page 1 from the server.
 * Each response reaches networkListener, which uses loadContentFromMap to parse it into userList,
 * fillDataList to turn that into row maps, and updateList to show them through
 * UserFollowListAdapter. The fields pageIndex, fetchedCount and totalCount are shared by requests,
 * responses and onLoadMore to decide when to stop paging. Tapping a row's follow area sends a
 * follow request, and its reply updates that user's relationship in place.
 */
package com.tortavia.cling.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.social.userhome.UserHomepageNewV2Activity;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class UserFollowAndFollowerListActivity extends ClingFinalBaseActivity {
   private static final String TAG = UserFollowAndFollowerListActivity.class.getSimpleName();
   /**
    * Page number sent to the server; a value of 1 or less counts as a first page, which clears
    * userList and, when there is no search, replaces the cache.
    */
   private int pageIndex;
   private int totalCount;
   /**
    * Raw entries received since the last first page, counted before dummy users are filtered out,
    * so it can be larger than userList.size().
    */
   private int fetchedCount;
   /**
    * Built in onCreate from TAG, the user id and the list type, so each user's follows and fans
    * lists are cached separately; it stays null for any other showType.
    */
   private String cacheKey = null;
   private EditText searchEdit = null;
   /**
    * 0 requests the follows list (searchable) and 1 the fans list; any other value launches no
    * request.
    */
   private int showType = -1;
   private int userId = -1;
   /**
    * Null when the search box is empty; only the follows request sends it.
    */
   private String searchKeyword = null;
   /**
    * Paired by index with viewIds for SimpleAdapter, so the two arrays must keep the same order
    * and length.
    */
   private String mapKeys[] = {"strAvatar", "strNickname", "nGender", "strProvince", "strRelationship"};
   private int viewIds[] =
      {R.id.Imgv_Social_FollowAndFollowerListUnit_Avatar, R.id.Txtv_Social_FollowAndFollowerListUnit_NickName, R.id
         .Imgv_Social_FollowAndFollowerListUnit_Gender, R.id.Txtv_Social_FollowAndFollowerListUnit_Location, R.id
         .txtv_Social_FollowAndFollowerListUnit_ItemFollow};
   /**
    * Parsed profiles across all loaded pages; dataList is rebuilt from it on every update.
    */
   private ArrayList<UserProfile2> userList = new ArrayList<UserProfile2>();
   private UserFollowListAdapter adapter = null;
   /**
    * Same list instance is handed to the adapter once, then cleared and refilled, so
    * notifyDataSetChanged is enough to show changes.
    */
   private List<Map<String, ?> > dataList = new ArrayList<Map<String, ?> >();

   private class UserFollowListAdapter extends SimpleAdapter {
      public UserFollowListAdapter(Context context, List<? extends Map<String, ?> > data, int resource, String[]
         from, int[] to) {
         super(context, data, resource, from, to);

      }

      /**
       * Reads "nUserid" from the row map at this adapter index; list-click positions must first be
       * shifted down by one.
       */
      public int getUserIdAt(int position) {
         Map<String, Object> map = (Map<String, Object>)dataList.get(position);
         return ClingCommonUtil.getInteger(map, "nUserid");
      }

      /**
       * Lets SimpleAdapter bind the mapped fields, then loads the avatar and sets the follow area
       * from the row's "nRelationship" value.
       */
      public View getView(final int position, View convertView, ViewGroup parent) {
         View view = super.getView(position, convertView, parent);

         Object item = getItem(position);

         RecyclingImageView avatarImg = (RecyclingImageView)view.findViewById(R.id
            .Imgv_Social_FollowAndFollowerListUnit_Avatar);
         Map<String, Object> map = (Map<String, Object>)item;

         loadRecyclingImage(avatarImg, ClingCommonUtil.getString(map, "strAvatar"), networkListener, true, true);

         RelativeLayout followRlay =
            (RelativeLayout)view.findViewById(R.id.Rlay_Social_FollowAndFollowerListUnit_ItemFollow);
         ImageView followImg = (ImageView)view.findViewById(R.id.imgv_Social_FollowAndFollowerListUnit_ItemFollow);
         TextView followTxt = (TextView)view.findViewById(R.id.txtv_Social_FollowAndFollowerListUnit_ItemFollow);

         ImageView sharePrivacyImg =
            (ImageView)view.findViewById(R.id.imgv_Social_FollowAndFollowerListUnit_IsSharePrivacy);
         // Rows are recycled, so the privacy icon is reset to hidden and shown again only for
         // relationship 1 with friendprivacy above 0.
         sharePrivacyImg.setVisibility(View.GONE);

         //Recycled rows may have been hidden before
         followTxt.setVisibility(View.VISIBLE);
         followRlay.setVisibility(View.VISIBLE);

         // 1 shows the BothFollow label, 3 the Followed label, both in gray; 0 hides the follow
         // area; any other value, for example 2, shows the blue Follower label.
         int relationShip = ClingCommonUtil.getInteger(map, "nRelationship");
         if (relationShip == 1) {
            if (ClingCommonUtil.getInteger(map, "friendprivacy") > 0) {
               sharePrivacyImg.setVisibility(View.VISIBLE);
            }

            followTxt.setText(getString(R.string.Txtv_Social_FollowAndFollowerList_BothFollow));
            followTxt.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
            followImg.setImageResource(R.drawable.relationshipfriends_3x);
         } else if (relationShip == 3) {
            followTxt.setText(getString(R.string.Txtv_Social_FollowAndFollowerList_Followed));
            followTxt.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
            followImg.setImageResource(R.drawable.relationshipfollowed_3x);
         } else if (relationShip == 0) {
            followTxt.setVisibility(View.GONE);
            followRlay.setVisibility(View.GONE);
         } else {
            followTxt.setText(getString(R.string.Txtv_Social_FollowAndFollowerList_Follower));
            followTxt.setTextColor(getResources().getColor(R.color.tortavia_blue));
            followImg.setImageResource(R.drawable.relationshipfollow_3x);
         }

         // Only rows that can still be followed stay clickable, so 1 and 3 never send a follow
         // request.
         if (relationShip == 1 || relationShip == 3) {
            followRlay.setEnabled(false);
         } else {
            followRlay.setEnabled(true);
         }

         followRlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               if (networkService != null) {
                  // Stored so the follow/add reply can find which user to update; a second tap
                  // before that reply overwrites it.
                  targetUserId = getUserIdAt(position);
                  networkRequester.followUser(targetUserId, networkListener);
               }
            }
         });

         return view;
      }
   }

   private int targetUserId;

   /**
    * Routes each reply by URL prefix; list and follow replies arrive off the UI thread, so adapter
    * work is posted with runOnUiThread.
    */
   protected ResponseListener networkListener = new ResponseListener() {
      @Override
      public void onFileDownloadResponse(UploadRequest request, Object o) {
         loadImage(request.url, o);
      }

      @SuppressWarnings("unchecked")
      @Override
      public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
         dismissWaitingDialog();
         stopLoadMore();
         stopRefresh();

         if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "follow/list") || request.url.startsWith
            (ClingNetWorkService.mServerBaseUrl + "follow/fans")) {
            LogUtil.log(TAG, "onResponse map is " + map.toString());
            // Only an unsearched first page replaces the cache, which is what loadLocalContent
            // shows on the next launch; pull-to-load is re-enabled because paging restarts.
            if (pageIndex <= 1 && searchKeyword == null) {
               LogUtil.log(TAG, "mnPageIndex <= 1 && mstrSearch==null is in");

               removeCachedData(cacheKey);

               //Save json data
               saveCache(cacheKey, map);

               //Update pull load button status
               runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     refreshListView.setPullLoadEnable(true);
                  }
               });
            }

            loadContentFromMap(map);

            runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  updateList(userList);
               }
            });

         } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "follow/add")) {
            LogUtil.log(TAG, "follow/add map is " + map.toString());

            dismissWaitingDialog();
            stopLoadMore();
            stopRefresh();

            //Update the relationship of the followed user
            Map<String, Object> dataMap = ClingCommonUtil.getMap(map, "data");
            int relationShip = ClingCommonUtil.getInteger(dataMap, "relationship");
            if (userList != null && userList.size() > 0) {
               for (int i = 0; i < userList.size(); i++) {
                  UserProfile2 userProfile = userList.get(i);
                  if (userProfile.userId == targetUserId) {
                     userProfile.relationship = relationShip;
                     break;
                  }
               }
            }

            runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  updateList(userList);
               }
            });
         }

         return true;
      }

      @Override
      public boolean onSimpleResponse(UploadRequest request, HttpResponse httpResponse) {

         return false;
      }

      @Override
      public void onNetworkFailed(UploadRequest uploadRequest, Object result) {
         showErrorToast(result);
      }

      @Override
      public void onResponse(UploadRequest request, String o) {

      }
   };

   private EditText.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
         LogUtil.log(TAG, "actionId is " + actionId);
         //Enter in the keyboard
         if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
            || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_PREVIOUS
            || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            searchKeyword = searchEdit.getText().toString();

            // An empty box becomes null so the request is sent without a keyword and counts as
            // cacheable.
            if (searchKeyword.length() == 0) {
               searchKeyword = null;
            }

            LogUtil.log(TAG, "search string is " + searchKeyword);
            //Reset page index
            pageIndex = 1;

            launchNetworkRequest(showType);
         }
         return false;
      }
   };

   private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
         // Hides the search background while the box has focus and shows it again when focus
         // leaves.
         if (view.equals(searchEdit)) {
            RelativeLayout rlay = (RelativeLayout)findViewById(R.id.Rlay_Social_FollowAndFollowerList_SearchBG);
            rlay.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
         }
      }
   };

   @SuppressWarnings("unchecked")
   private void updateList(ArrayList<UserProfile2> userProfiles) {
      fillDataList(userProfiles);

      LogUtil.log(TAG, "mFriendsList size is " + dataList.size());
      //@todo just refresh the the list view
      if (dataList != null && dataList.size() > 0) {
         if (adapter == null) {
            adapter =
               new UserFollowListAdapter(this, dataList, R.layout.view_social_followfollowerlistunit, mapKeys,
                  viewIds);
            refreshListView.setAdapter(adapter);
         } else {
            adapter.notifyDataSetChanged();
         }
      } else if (adapter != null) {
         adapter.notifyDataSetChanged();
      }
   }


   @SuppressWarnings("unchecked")
   private void fillDataList(ArrayList<UserProfile2> userProfiles) {
      dataList.clear();

      if (userProfiles != null && userProfiles.size() > 0) {
         for (int i = 0; i < userProfiles.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            //nUserid
            map.put("nUserid", userProfiles.get(i).userId);

            //strAvatar
            map.put("strAvatar", userProfiles.get(i).avatar);

            //strNickname
            map.put("strNickname", userProfiles.get(i).nickName);

            //nGender
            map.put("nGender", userProfiles.get(i).gender == 1 ? R.drawable.gender_female_new : R.drawable.gender_male_new);

            //strProvince
            map.put("strProvince", userProfiles.get(i).province);

            //nRelationship
            map.put("nRelationship", userProfiles.get(i).relationship);

            //Add friendprivacy properties
            map.put("friendprivacy", userProfiles.get(i).friendPrivacy);

            dataList.add(map);
         }
      }
   }

   @SuppressWarnings("unchecked")
   private void loadContentFromMap(Map<String, Object> map) {
      LogUtil.log(TAG, "loadContentFromMap map is " + map.toString());
      if (map != null) {
         Map<String, Object> dataMap = (Map<String, Object>)map.get("data");
         //followlist
         ArrayList<Map<String, Object> > arrMap = null;

         totalCount = ClingCommonUtil.getInteger(dataMap, "totalcount");

         if (totalCount > 0) {
            // Page 1, and page 0 from the cache load in onCreate, start a fresh list instead of
            // appending.
            if (pageIndex <= 1) {
               userList.clear();
               fetchedCount = 0;
            }

            if (showType == 0) {
               arrMap = ClingCommonUtil.getMapList(dataMap, "follows");
            } else if (showType == 1) {
               arrMap = ClingCommonUtil.getMapList(dataMap, "fans");
            }

            if (arrMap != null && arrMap.size() > 0) {
               LogUtil.log(TAG, "arrMap size is " + arrMap.size());
               fetchedCount += arrMap.size();

               for (int i = 0; i < arrMap.size(); i++) {
                  Map<String, Object> userMap = arrMap.get(i);

                  UserProfile2 userProfile = new UserProfile2(userMap);

                  //filter all dummy friends
                  if (showType != 1 || userProfile.dummyFlag != 1) {
                     userList.add(userProfile);
                  }
               }

               LogUtil.log(TAG, "marrFollowOrFollowerList size is " + userList.size());
            }
         }
      }
   }

   private void launchNetworkRequest(int requestType) {
      // 0 and 1 pick the request; any other type sends nothing.
      LogUtil.log(TAG, "LauchNetWorkRequest is in");

      if (requestType == 0) {
         LogUtil.log(TAG, "LauchNetWorkRequest getFriendList is in");
         requestFollowList();
      } else if (requestType == 1) {
         LogUtil.log(TAG, "LauchNetWorkRequest getFollowerList is in");
         requestFansList();
      }
   }

   @SuppressWarnings("unchecked")
   private void loadLocalContent() {
      LogUtil.log(TAG, "LoadLocalContent is in");
      Map<String, Object> cacheMap = loadCache(cacheKey);

      if (cacheMap != null) {
         loadContentFromMap(cacheMap);
      }
   }

   private void requestFollowList() {
      if (networkService != null) {

         LogUtil.log(TAG, "mnUserId: %d, mnPageIndex: %d, mstrSearch: %s", userId, pageIndex, searchKeyword);
         // Pages are 15 users; only this request carries the search keyword.
         networkRequester.getFollowList(userId, pageIndex, 15, searchKeyword, networkListener);
      }
   }

   private void requestFansList() {
      if (networkService != null) {
         LogUtil.log(TAG, "mnUserId: %d, mnPageIndex: %d", userId, pageIndex);
         networkRequester.getFollowerList(userId, pageIndex, 15, networkListener);
      }
   }

   private void loadNextPage() {
      // Example: 1 becomes 2 and 2 becomes 3; 0 also jumps to 2.
      pageIndex = (pageIndex <= 1 ? 2 : pageIndex + 1);

      launchNetworkRequest(showType);
   }


   @Override
   protected void onLoadMore(boolean doubleCheck) {
      LogUtil.log(TAG, "OnLoadMore is in");
      // More pages are requested while fewer users have been fetched than the server's total.
      // Otherwise pull-to-load is switched off until a first page arrives.
      if (fetchedCount < totalCount) {
         loadNextPage();
      } else {
         stopLoadMore();
         refreshListView.setPullLoadEnable(false);
      }
   }

   @Override
   protected void onListItemClick(int position) {
      LogUtil.log(TAG, "onListViewItemClicked is in and position is " + position);

      // Positions are one ahead of adapter indexes, so position 0 is ignored; others open the
      // user's homepage with the "userid" extra.
      if (position > 0) {
         int nFriendId = adapter.getUserIdAt(position - 1);
         LogUtil.log(TAG, "nFriendId is " + nFriendId);
         Bundle bundle = new Bundle();
         bundle.putInt("userid", nFriendId);
         startPage(UserHomepageNewV2Activity.class, bundle);
      }
   }

   @Override
   protected void onRefresh() {
      if (networkService != null) {
         //Reset page index
         pageIndex = 1;

         launchNetworkRequest(showType);
      }
   }

   @Override
   protected void initNavigationBar() {
      navigationBar = (NavigationBarView)findViewById(R.id.Nbar_Social_FollowAndFollowerList_Navigation);
   }

   @Override
   protected void initListView() {
      refreshListView = (XListView)findViewById(R.id.Lstv_Social_FollowAndFollowerList_TotalFollow);
   }

   @Override
   protected void setActivityContentLayout() {
      this.setContentView(R.layout.activity_social_followandfollowerlist);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Runs first because the lookups below and navigationBar and refreshListView need the layout from
      // setActivityContentLayout.
      super.onCreate(savedInstanceState);
      LogUtil.trace(TAG);

      RelativeLayout searchRlay = (RelativeLayout)findViewById(R.id.Rlay_Social_FollowAndFollowerList_Search);

      //Get the search editor
      searchEdit = (EditText)findViewById(R.id.Edit_Social_FollowAndFollowerList_Search);
      searchEdit.setOnEditorActionListener(editorActionListener);
      searchEdit.setOnFocusChangeListener(focusChangeListener);

      Intent intent = getIntent();
      if (intent != null) {
         Bundle bundle = intent.getExtras();
         if (bundle != null) {
            showType = bundle.getInt("ShowFollowOrFollower");
            userId = bundle.getInt("ShowUserId");

            LogUtil.log(TAG, "mnUserId is " + userId);

            // The search box is shown only for the follows list because only that request takes a
            // keyword.
            if (showType == 0) {
               cacheKey = TAG + "_" + userId + "_" + "FOLLOW";
               searchRlay.setVisibility(View.VISIBLE);
               navigationBar.setNavTitle(R.string.Text_Social_FollowAndFollowerList_NavTitleBoth);
            } else if (showType == 1) {
               cacheKey = TAG + "_" + userId + "_" + "FOLLOWER";
               searchRlay.setVisibility(View.GONE);
               navigationBar.setNavTitle(R.string.Text_Social_FollowAndFollowerList_NavTitleFollower);
            }
         }
      }

      refreshListView.setPullLoadEnable(true);
      refreshListView.setPullRefreshEnable(true);
      refreshListView.setLastUpdateTag(TAG);

      //Set soft input method
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

      //Load local file
      loadLocalContent();
      // Shows cached rows at once, before the page 1 reply requested in onResume arrives.
      updateList(userList);
   }

   @Override
   protected void onResume() {
      super.onResume();

      // Each return to this screen reloads page 1, so follow changes made elsewhere appear and the
      // cache is refreshed.
      if (networkService != null) {
         //Reset page index
         pageIndex = 1;
         launchNetworkRequest(showType);
      }
   }
}
