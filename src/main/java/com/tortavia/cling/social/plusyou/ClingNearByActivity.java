/*
 * Shows nearby users on either a Google or an AMap map, chosen by
 * ClingCommonUtil.refreshGoogleMapFlag(), with a horizontal strip of their avatars below. A nearby
 * list comes either from the cache when the map is initialized or from getNearbyPlusyou, which
 * onResume sends while the list is still empty. The reply is cached and passed to showNearbyList,
 * which on the UI thread clears the map, adds one marker per user, fits the camera to all points
 * and rebuilds the avatar strip. markerEntries pairs each map marker with its profile, so
 * info-window adapters, info-window taps and avatar taps can find the user behind a marker.
 */
package com.tortavia.cling.social.plusyou;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.social.userhome.UserHomepageNewV2Activity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingMapBaseActivity;
import com.tortavia.cling.util.imagecache.CacheEntry;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

public class ClingNearByActivity extends ClingMapBaseActivity
{
  private static final String TAG = "ClingNearByActivity";

  /**
   * Builds a 16x21 dp pin whose drawable depends on gender (1 selects the _w_ variant) and places
   * it at the person's coordinates on whichever map the flag selects. A MarkerEntry is recorded
   * only when addViewMarker returns a marker. On AMap the entry is also attached to the marker and
   * the nickname becomes its title; on Google only the title is set.
   */
  private void addMarker(UserProfile2 person) {
    final ImageView marker = new ImageView(this, null);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        ClingCommonUtil.dpToPx(16.0F),
        ClingCommonUtil.dpToPx(21.0F));

    marker.setLayoutParams(lp);
    marker.setImageResource(person.gender == 1 ? R.drawable.map_annotation_w_2x : R.drawable.map_annotation_2x);
    marker.setScaleType(ImageView.ScaleType.FIT_XY);

    Object markerObj = this.addViewMarker(ClingCommonUtil.refreshGoogleMapFlag() ? googleMap : aMap, marker, person.latitude, person.longitude);
    if (markerObj != null) {
      MarkerEntry entry = new MarkerEntry(markerObj, person);
      markerEntries.add(entry);

      if (markerObj instanceof Marker) {
        Marker amapMarker = (Marker) ClingCommonUtil.unwrapObject(markerObj);
        amapMarker.setObject(entry);
        amapMarker.setTitle( String.valueOf(person.nickName) );
      }
      else if (markerObj instanceof com.google.android.gms.maps.model.Marker) {
        ((com.google.android.gms.maps.model.Marker) ClingCommonUtil.unwrapObject(markerObj)).setTitle(String.valueOf(person.nickName));
      }
    }

  }

  /**
   * Sends a nearby request using the last user coordinates stored in shared preferences. The reply
   * reaches requestListener.onResponse, whose user/location URL check routes it to caching and
   * display.
   */
  private void showGpsDialog() {
    if (networkService != null) {
      float curlati = ClingSharedPreferenceUtil.getInstance().getLastUserLatitude();
      float curlonti = ClingSharedPreferenceUtil.getInstance().getLastUserLongitude();
      networkRequester.getNearbyPlusyou(curlati, curlonti, requestListener);
    }
  }

  /**
   * Reads the same key that cacheNearbyList writes; when loadCache gives null, showNearbyList does
   * nothing.
   */
  private void loadCachedList() {
    String cachekey = TAG + "_Nearby";
    Map<String, Object> nearby = loadCache(cachekey);
    showNearbyList(nearby);
  }

  /**
   * Inflates the info window for one user: distance text formatted with the distance-unit string,
   * a gender-specific background, and the avatar. The person is tagged on the root view and the
   * root view on the avatar view. A cached bitmap is applied at once; otherwise the image is
   * loaded asynchronously through requestListener, whose onFileDownloadResponse passes it to
   * loadImage.
   */
  private View createMarkerView(UserProfile2 person) {
    LayoutInflater inflater = this.getLayoutInflater();
    View view = inflater.inflate(R.layout.view_social_plusyou_map_marker, null);
    TextView txtDistance = (TextView) view
        .findViewById(R.id.view_social_plusyou_map_marker_distance);
    txtDistance.setText(String.format(getString(R.string.TEXT_UNIT_FORMAT_DISTANCE), person.distance));
    ImageView imgMarkerBg = (ImageView) view.findViewById(R.id.view_social_plusyou_map_marker_bg);
    imgMarkerBg.setImageResource(person.gender == 1 ? R.drawable.map_annotation_w_2x : R.drawable.map_annotation_2x);

    RecyclingImageView avatarView = (RecyclingImageView) view
        .findViewById(R.id.view_social_plusyou_map_marker_avatar);
    view.setTag(person);
    avatarView.setTag(view);

    CacheEntry cacheEntry = ImageLoader.getCachedDrawable(person.avatar);
    if (cacheEntry != null) {
      Bitmap loadedBitmap = cacheEntry.getBitmap();
      avatarView.setImageBitmap(loadedBitmap);
    }
    else {
      loadRecyclingImage(avatarView, person.avatar, requestListener, true, true);
    }
    return view;
  }

  /**
   * Pairs a map marker object (AMap or Google) with the profile it was created for. It keeps
   * default identity equality, so the HashSet holds one entry per successful addMarker call.
   */
  private class MarkerEntry
  {
    Object marker;
    UserProfile2 profile;

    public MarkerEntry(Object marker, UserProfile2 profile) {
      this.marker = marker;
      this.profile = profile;
    }
  }

  /**
   * Emptied in onCreate and at the start of every showNearbyList run, and searched linearly by
   * marker equality.
   */
  private Set<MarkerEntry> markerEntries;
  /**
   * Null until the first non-empty reply; onResume keeps re-requesting while it is null or empty.
   */
  private ArrayList<UserProfile2> nearbyList;
  private HorizontalScrollView avatarScroll = null;
  private RelativeLayout avatarContainer = null;

  private void cacheNearbyList(Map<String, Object> nearbyMap) {
    if (nearbyMap != null) {
      String cachekey = TAG + "_Nearby";
      saveCache(cachekey, nearbyMap);
    }
  }

  /**
   * Returns the custom window for a known marker, or null for an unknown one, which lets the map
   * fall back to getInfoContents and then to its default window.
   */
  private View trackMarker(Object marker) {
    MarkerEntry entry = findMarkerEntry(marker);
    if (entry != null) {
      return createMarkerView(entry.profile);
    }
    return null;
  }

  private void openUserHomepage(int userId) {
    Bundle bundle = new Bundle();
    bundle.putInt("userid", userId);
    startPage(UserHomepageNewV2Activity.class, bundle);

  }

  /**
   * Opens the homepage of the user behind the tapped marker; markers without an entry are ignored.
   */
  private void clearMapObject(Object marker) {
    MarkerEntry entry = findMarkerEntry(marker);
    if (entry != null) {
      openUserHomepage(entry.profile.userId);
    }
  }

  /**
   * Scans every entry and keeps the last match found in HashSet iteration order, which is
   * unspecified; returns null when nothing matches.
   */
  private MarkerEntry findMarkerEntry(Object marker) {
    MarkerEntry ret = null;
    for (MarkerEntry entry : markerEntries) {
      if (entry.marker.equals(marker)) {
        ret = entry;
      }
    }
    return ret;
  }

  /**
   * A tap on an AMap info window leads to the tapped user's homepage.
   */
  private AMap.OnInfoWindowClickListener infoWindowClickListener=new AMap.OnInfoWindowClickListener() {
    public void onInfoWindowClick(Marker marker) {
      if (marker != null) {
        clearMapObject(marker);
      }
    }
  } ;

  private AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
    @Override
    public View getInfoContents(Marker marker) {
      return null;
    }
    @Override
    public View getInfoWindow(Marker marker) {
      return  trackMarker(marker) ;
    }
  } ;
  private GoogleMap.InfoWindowAdapter gmapInfoWindowAdapter = new GoogleMap.InfoWindowAdapter() {

    @Override
    public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
      return trackMarker(marker);
    }

    @Override
    public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
      return null;
    }
  };
  private GoogleMap.OnInfoWindowClickListener gmapInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {

    @Override
    public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
      clearMapObject(marker);
    }

  };

  /**
   * Rebuilds the markers and the avatar strip from a reply whose "data" entry is a list of user
   * maps. The lock covers only posting the Runnable, not its run on the UI thread. An empty or
   * missing list still clears the map and the markers but leaves nearbyList unchanged, so the
   * strip is redrawn from the previous users.
   */
  private void showNearbyList(final Map<String, Object> map) {
    if (map != null) {
      final ClingNearByActivity self = this;
      synchronized (this.listLock) {
        this.runOnUiThread(new Runnable() {

          @Override
          public void run() {
            self.clearMaps();
            markerEntries.clear();
            self.addWorldMask();
            ArrayList<Map<String, Object>> listPerson = ClingCommonUtil.getListFromMap(map,
                "data");
            if ((listPerson != null) && (listPerson.size() > 0)) {
              if (nearbyList != null) {
                nearbyList.clear();
              }

              // Created on first use with the SDK's own LatLng type and sized to the list, so each
              // index matches the person at the same position; for example, three users give a
              // three-element array passed to fitBounds.
              Object fixedPoints[] = null;
              for (int index = 0; index < listPerson.size(); index++) {
                Map<String, Object> info = listPerson.get(index);
                UserProfile2 person = new UserProfile2(info);

                if (nearbyList == null) {
                  nearbyList = new ArrayList<UserProfile2>();
                }

                addMarker(person);

                nearbyList.add(person);
                if (useGoogleMap) {
                  if (fixedPoints == null) fixedPoints = new LatLng[listPerson.size()];
                  fixedPoints[index] = new LatLng(person.latitude, person.longitude);
                }
                else {
                  if (fixedPoints == null) fixedPoints = new com.amap.api.maps.model.LatLng[listPerson.size()];
                  fixedPoints[index] = new com.amap.api.maps.model.LatLng(person.latitude, person.longitude);
                }
              }
              fitBounds(fixedPoints);
            }

            self.showAvatarStrip(nearbyList);
          }
        });
      }

    }

  }

  /**
   * Returning true consumes the tap, so AMap skips its default centering and info window.
   */
  private AMap.OnMarkerClickListener amapMarkerClickListener = new AMap.OnMarkerClickListener(){

    @Override
    public boolean onMarkerClick(Marker marker) {
      LogUtil.log(TAG, "amap marker clicked");
      return true;
    }
    
  };
  
  /**
   * Delegates to onGmapMarkerClick, which returns true, so Google Maps skips its default camera
   * move and info window.
   */
  private GoogleMap.OnMarkerClickListener gmapMarkerClickListener = new GoogleMap.OnMarkerClickListener() {

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
      LogUtil.log(TAG, "gmap marker clicked");
      return onGmapMarkerClick(marker);
    }
    
  };
  
  @Override
  protected void onNavRightClick() {
    Bundle bundle = new Bundle();
    bundle.putInt("social_plusyou_typefriendlist", 4);
    startPage(PlusyouFriendlistActivty.class, bundle);
  }

  /**
   * Wires the info-window adapter and click listener for the active SDK and, on AMap, starts
   * location updates. The cached list is drawn last, once the adapters exist, so its markers
   * already get custom windows.
   */
  @Override
  protected void onMapInitialized() {
    if ( ClingCommonUtil.refreshGoogleMapFlag()) {
      googleMap.setOnInfoWindowClickListener(gmapInfoWindowClickListener);
      googleMap.setInfoWindowAdapter(gmapInfoWindowAdapter);
    }
    else {
      aMap.setOnInfoWindowClickListener( infoWindowClickListener );
      aMap.setInfoWindowAdapter(infoWindowAdapter);
      if (locationService != null) {
        locationService.startAmapLocation();
      }
      
    }
    loadCachedList();
  }

  
  @Override
  protected void initNavigationBar() {
    navigationBarView = (NavigationBarView) findViewById(R.id.NavBar_plusyou_nearby_nav);
  }

  @SuppressWarnings("deprecation")
@Override
  protected void initViews() {
    googleMapView = (MapView) findViewById(R.id.Mapv_plusyou_nearby_Gmap);
    aMapView = (com.amap.api.maps.MapView) findViewById(R.id.Mapv_plusyou_nearby_Amap);
  }

  /**
   * Read once in onCreate and used only to pick the LatLng type for fitBounds; addMarker and the
   * avatar click handler query the flag again.
   */
  private boolean useGoogleMap = false;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtil.init(TAG);
    navigationBarView.setNavTitle(R.string.TEXT_SOCIAL_PLUSYOU_TEXT2_TITLE);
    navigationBarView.setNavRightText(R.string.TEXT_SOCIAL_PLUSYOU_nearby_RightTITLE);
    navigationBarView.setNavRightTextColor(Color.WHITE);
    useGoogleMap = ClingCommonUtil.refreshGoogleMapFlag();
    mapOptionEnabled = true;
    avatarScroll = (HorizontalScrollView) findViewById(R.id.cling_plusyou_nearby_list_bot_horizontalscroll);
    avatarContainer = (RelativeLayout) findViewById(R.id.Rlay_plusyou_nearby_avatars);

    // An existing set is reused and emptied, so each creation starts with no markers.
    if (markerEntries == null) {
      markerEntries = new HashSet<MarkerEntry>();
    }
    markerEntries.clear();
  }

  @Override
  protected void initContentViews() {
  }

  @Override
  protected void setActivityContentLayout() {
    setContentView(R.layout.activity_plusyounearby);
  }

  /**
   * Monitor for showNearbyList; it is held only while the UI Runnable is posted.
   */
  private String listLock = "nearby_list_lock";

  public boolean onGmapMarkerClick(com.google.android.gms.maps.model.Marker marker) {
    LogUtil.log(TAG, "gmap marker clicked");
    return true;
  }

  /**
   * A fling that starts inside the avatar strip returns false without reaching the base handler,
   * which leaves the strip to scroll; a fling anywhere else goes to the superclass.
   */
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    if (!isPointInView((int) e1.getX(), (int) e1.getY(), this.avatarScroll)) {
      return super.onFling(e1, e2, velocityX, velocityY);
    }

    return false;
  }

  /**
   * Handles a tap on a strip avatar: it moves the camera to that user and opens the info window of
   * every marker whose profile has the same userId. The profile comes from the tag set in
   * showAvatarStrip.
   */
  View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      UserProfile2 person = (UserProfile2) ClingCommonUtil
          .unwrapObject(v.getTag());
      moveCamera(person.latitude, person.longitude);
      if (markerEntries != null) {
        UserProfile2 tappedUser = (UserProfile2) ClingCommonUtil
            .unwrapObject(v.getTag());

        for (MarkerEntry entry : markerEntries) {
          if (tappedUser.userId == entry.profile.userId) {
            boolean useGoogleMap = ClingCommonUtil.refreshGoogleMapFlag();
            if (useGoogleMap) {
              com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) ClingCommonUtil.unwrapObject(entry.marker);
              marker.showInfoWindow();
            }
            else {
              Marker marker = (Marker) ClingCommonUtil.unwrapObject(entry.marker);
              marker.showInfoWindow();
            }
          }
        }
      }
    }
  };

  /**
   * Lays out one 45 dp avatar per user, chaining each to the right of the previous one by view id.
   * Ids start at 3001, so the second avatar (id 3002) gets RIGHT_OF 3001 and a 15 dp left margin,
   * while the first has no rule. A null or empty list leaves the current strip as it is.
   */
  protected void showAvatarStrip(final ArrayList<UserProfile2> list) {
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LogUtil.log(TAG, "setHorizonScroll is in");

        if ((list != null) && (list.size() > 0)) {
          avatarContainer.removeAllViews();
          int index = 1;
          for (UserProfile2 person : list) {
            LogUtil.log(TAG, "person id: %d, avatar: %s ", person.userId,
                person.avatar);
            RecyclingImageView avatar = new RecyclingImageView(ClingNearByActivity.this);
            avatar.setId(index + 3000);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ClingCommonUtil.dpToPx(45.0F), ClingCommonUtil.dpToPx(45.0F));
            if (index > 1) {
              lp.addRule(RelativeLayout.RIGHT_OF, index+3000 - 1);
              lp.leftMargin =  ClingCommonUtil.dpToPx(15.0F);
            }
            avatar.setLayoutParams(lp);
            avatar.setTag(person); // image view tag
            avatar.setOnClickListener(clickListener);
            loadRecyclingImage(avatar, person.avatar, requestListener, true, true);
            avatarContainer.addView(avatar);
            index++;
          }
        }
      }
    });
  }

  /**
   * Shared by the nearby request and by every avatar image load on this screen.
   */
  protected ResponseListener requestListener = new ResponseListener() {

    @Override
    public boolean onSimpleResponse(UploadRequest request,
        HttpResponse response) {
      return false;
    }

    @Override
    public void onFileDownloadResponse(UploadRequest request,
        Object imageReference) {
      loadImage(request.url, imageReference);
      if (!ImageLoader.isAvatarUrl(request.url)) {
        LogUtil.log(TAG, "request.mRequestUrl is " + request.url);
      }
    }

    @Override
    public void onNetworkFailed(UploadRequest request, final Object result) {
      LogUtil.log(TAG, "network failed is in");
      LogUtil.log(TAG, "the failed request is " + request.type);

      // On failure, any waiting dialog and refresh indicator are ended before the toast appears.
      dismissWaitingDialog();
      stopRefresh();
      showErrorToast(result);
    }

    @Override
    @Deprecated
    public void onResponse(UploadRequest request, String response) {
    }

    @Override
    public boolean onResponse(UploadRequest request,
        HashMap<String, Object> result) {
      dismissWaitingDialog();
      stopRefresh();

      updateRefreshTime();
      // Only replies whose URL starts with the user/location endpoint carry the nearby list; other
      // replies get just the refresh bookkeeping above.
      if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl
          + "user/location")) {
        cacheNearbyList(result);
        showNearbyList(result);
      }
      return false;
    }

  };

  /**
   * Re-requests on every resume until a non-empty list has been shown; after that, resuming keeps
   * the displayed data.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if ((nearbyList == null) || (nearbyList.size() <= 0)) {
      showGpsDialog();
    }
  }
  
}
