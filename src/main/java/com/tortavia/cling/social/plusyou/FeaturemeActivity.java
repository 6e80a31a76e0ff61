/*
 * Lists the users returned by the featureme endpoint as table rows and lets the current user add
 * themselves after a confirmation dialog. On creation the cached list is drawn, and onNetworkReady
 * requests the newest list for the cached user id. Replies from user/featureme/get are cached and
 * redrawn, while a reply to the add request starts a fresh list fetch. Tapping a row opens that
 * user's homepage, and the dialog field keeps repeated taps from stacking dialogs.
 */
package com.tortavia.cling.social.plusyou;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.social.userhome.UserHomepageNewV2Activity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class FeaturemeActivity extends ClingFinalBaseActivity {

  private static final String TAG = "FeaturemeActivity";
  private TableLayout friendsTable = null;
  private RelativeLayout addMeLayout = null;
  /**
   * Taken from AppState when the activity object is constructed; its userId is sent with every
   * request here.
   */
  private final UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();

  /**
   * Rebuilds the table on the UI thread from the map's "data" list. Each row shows the avatar, a
   * gender icon (1 selects the woman drawable), the nickname, the signature when it is not empty,
   * and stars from "level2". A null map or an empty list leaves the existing rows in place.
   */
  private void showFeaturemeList(Map<String, Object> map) {
    final Map<String, Object> finalMap = map;
    this.runOnUiThread(new Runnable() {

      @Override
      public void run() {

        if (finalMap != null) {
          ArrayList<Map<String, Object>> arrayList = ClingCommonUtil.getListFromMap(finalMap, "data");
          LogUtil.log(TAG, "arrlistPerson.toString() is " + (arrayList != null ? arrayList.size() : 0));
          if (arrayList != null && arrayList.size() > 0) {
            friendsTable.removeAllViews();
            for (Map<String, Object> friendMap : arrayList) {
              View rowView = LayoutInflater.from(FeaturemeActivity.this).inflate(R.layout.view_social_featureme_tablerow, null);
              RecyclingImageView avatarView = (RecyclingImageView)rowView.findViewById(R.id.Image_social_featureme_tablerowavatar);
              ImageView genderView = (ImageView)rowView.findViewById(R.id.Image_social_featureme_tablerowgender);
              TextView nicknameView = (TextView)rowView.findViewById(R.id.Text_social_featureme_tablerownickname);
              TextView signatureView = (TextView)rowView.findViewById(R.id.Text_social_featureme_tablerowsignature);
              RelativeLayout levelLayout = (RelativeLayout)rowView.findViewById(R.id.Layout_social_featureme_tablerowlevel);
              
              String avatar = (String) friendMap.get("avatar");
              loadRecyclingImage(avatarView, avatar, requestListener, true, true);
              
              int gender = ClingCommonUtil.getIntValue(friendMap, "gender");
              genderView.setBackgroundResource(gender == 1 ? R.drawable.profile_woman_button_highlight_2x :R.drawable.profile_man_button_highlight_2x);
              nicknameView.setText((String) friendMap.get("nickname"));
              String signature = (String) friendMap.get("signature");
              // An empty signature leaves the text the row layout already has.
              if (!signature.equals(""))
                signatureView.setText(signature);
              int starlevel = ClingCommonUtil.getIntValue(friendMap, "level2");
              
              ClingCommonUtil.showLevelStars(FeaturemeActivity.this, starlevel, levelLayout, 12, 8);
              
              // Captured as final so each row's click listener opens that row's own user.
              final int userId = ClingCommonUtil.getIntValue(friendMap, "userid");
              rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  Bundle bundle = new Bundle();
                  bundle.putInt("userid", userId);
                  startPage(UserHomepageNewV2Activity.class, bundle);
                }
              });
              friendsTable.addView(rowView);
            }
          }
        } 
      }
    });
  }

  /**
   * Writes under the same key that onCreate reads.
   */
  private void cacheFeaturemeList(Map<String, Object> map) {
    if (map != null) {
      String cachekey = TAG+"_FeaturemeList";
      saveCache(cachekey, map);
    }
  }

  /**
   * Asks for the list with the "newest" value once the base class reports that the network is
   * ready; nothing is sent while networkService is null.
   */
  @Override
  protected void onNetworkReady() {
    if (networkService != null) {
      networkRequester.getFeatureMeFriendsList(currentUser.userId, "newest", requestListener);
    }
  }

  @Override
  protected void initNavigationBar() {
    navigationBarView = (NavigationBarView) findViewById(R.id.cling_social_featureme_navigation_bar_view);
  }


  @Override
  protected void initContentViews() {
  }

  /**
   * Closes the dialog before sending the add request; the reply arrives in onResponse, which
   * fetches the list again.
   */
  private View.OnClickListener confirmListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      if (dialog != null) {
        dialog.dismiss();
        dialog = null;
      }
      //插入featureme
      networkRequester.featureme(currentUser.userId, requestListener);
    }
  };
  
  private View.OnClickListener cancelListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      if (dialog != null) {
        dialog.dismiss();
        dialog = null;
      }
    }
  };
  
  /**
   * Non-null while a confirmation dialog is open; both buttons reset it so the next tap on
   * addMeLayout can open a new one.
   */
  private AlertDialog dialog = null;
  
  private View.OnClickListener addMeClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // Prevents a second dialog while one is already showing.
      if (dialog == null) {
        dialog = showAlertDialog(0, R.string.Text_soical_plusyou_featuremebutton, R.string.Text_Social_Plusyou_FeaturemeMessage,
            R.string.TEXT_OK, R.string.TEXT_CANCEL, null, confirmListener, cancelListener);
      }
    }
  };
  
  /**
   * Draws the cached rows right away so the table is filled while the network request is pending.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtil.init(TAG);
    navigationBarView.setNavTitle(R.string.Text_social_featureme_Title);
    friendsTable = (TableLayout)findViewById(R.id.Layout_social_featureme_friendslisttable);
    addMeLayout = (RelativeLayout)findViewById(R.id.Layout_social_featureme_addme);
    addMeLayout.setOnClickListener(addMeClickListener);
    String cachekey = TAG+"_FeaturemeList";
    Map<String, Object> map = loadCache(cachekey);
    showFeaturemeList(map);
  }

  @Override
  protected void setActivityContentLayout() {
    setContentView(R.layout.activity_social_featureme);
  }

  protected ResponseListener requestListener = new ResponseListener() {

    @Override
    public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
      return false;
    }

    @Override
    public void onFileDownloadResponse(UploadRequest request, Object object) {
      loadImage(request.url, object);
    }

    @Override
    public void onNetworkFailed(UploadRequest request, Object object) {
      showErrorToast(object);
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void onResponse(UploadRequest request, String response) {
    }

    @Override
    public boolean onResponse(UploadRequest request, HashMap<String, Object> result) {
      // The more specific get prefix has to be tested first: a user/featureme/get URL also starts
      // with user/featureme and would otherwise be handled as the add reply, which refetches the
      // list again on every reply.
      if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/featureme/get")) {
        LogUtil.log(TAG, "featureme friends map is " + result.toString());
        stopListRefresh();
        cacheFeaturemeList(result);
        showFeaturemeList(result);
      }
      else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/featureme")) {
        LogUtil.log(TAG, "featureme is " + result.toString());
        // After the user is added, reloads the list so the new entry appears.
        networkRequester.getFeatureMeFriendsList(currentUser.userId, "newest", requestListener);
      }
      return false;
    }

  };
}
