/*
 * Shows other users in two tabs of a non-swipeable pager: page 0 is a paged, sortable list and
 * page 1 is a map (AMap or Google map, chosen once in onCreate) with one avatar marker per nearby
 * user. requestData picks the request from the shared currentPage, sortType and pageNumber fields,
 * and every reply comes back through the single networkCallback. That callback routes by URL
 * prefix to parseUsers, which either fills friendList for the list adapter or starts a marker
 * build for each user. A marker build runs in three steps: addAvatarMarker inflates a marker view
 * and loads the avatar, the avatar download reaches onAvatarLoaded, and addMapMarker turns the
 * rendered view into a marker recorded in markerHolders for click lookup. A strip of "featureme"
 * avatars above the list is filled from its own request and cache.
 */
package com.tortavia.cling.social.plusyou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.tortavia.cling.R;
import com.tortavia.cling.adapter.FriendGridAdapter;
import com.tortavia.cling.adapter.ViewListPagerAdapter;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.social.SocialSearchActivity;
import com.tortavia.cling.social.userhome.UserHomepageNewV2Activity;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

/**
 * Implements the marker-click listeners of both map libraries, but onCreate builds only one map
 * view, so only one of the two onMarkerClick methods is ever wired to a map.
 */
@Deprecated
public class PlusyouActivity extends ClingFinalBaseActivity implements
        AMap.OnMarkerClickListener,
        GoogleMap.OnMarkerClickListener,
        OnMapReadyCallback {
    public static final String TAG = "PlusyouActivity";

    /**
     * Page index 0 holds refreshListView and index 1 the map view, matching the order the views
     * are added in onCreate.
     */
    private ClingViewPager  viewPager;
    private FriendGridAdapter friendAdapter;
    /**
     * 0 means the list tab and 1 the map tab; parseUsers reads it when a reply arrives rather than
     * when the request was sent, so a reply that lands after a tab switch is handled as the new
     * tab's data.
     */
    private int currentPage = 0;
    /**
     * Set once in onCreate; decides which map view receives the pause, resume and destroy calls.
     */
    private boolean useGoogleMap = false;

    private MapView gMapView = null;
    private GoogleMap gMap = null;

    private com.amap.api.maps.MapView aMapView = null;
    private AMap aMap = null;
    /**
     * Sent with every list request; nothing in this class changes it.
     */
    private int           zoomLevel = 15;
    /**
     * Paging state: 0 after loadData, 1 for a refresh, 2 and up for later pages. A first-page
     * reply (value 1 or below) replaces the list and sets it to 2; each later reply appends and
     * adds 1, so refresh gives 1 then 2, and a load-more then asks for page 2 and leaves 3.
     */
    private int           pageNumber = 0;

    /**
     * Remembers which button opened the context menu, because both menus use item id 2 and only
     * this field tells them apart in onContextItemSelected.
     */
    private View      contextMenuView;
    private View      requestMenuButton;
    private TextView  requestNameText;
    private View      settingButton;
    /**
     * Also part of cacheKey, so each sort order keeps its own cached first page.
     */
    private int sortType = 1; // popular = 0, active = 1, age = 2, city = 3;
    private HorizontalScrollView topScrollView = null;
    private RelativeLayout personIconLayout = null;
    private TextView featuremeButton = null;
    /**
     * Read when the activity object is built; featureme requests use its userId.
     */
    private final UserProfile2 currentUser = AppState.getInstance().getCachedUserInfo();
    private ArrayList<UserProfile2> friendList;
    private int  totalCount = 0;
    private View topBar;
    /**
     * Up to three distinct, non-default avatar URLs from the newest first page, saved by
     * saveTopFriendAvatars.
     */
    private Set<String> topFriendAvatars = new HashSet<>();
    /**
     * Stays null until selectNavText2 creates it; both marker-click handlers check for null before
     * searching it.
     */
    private Set<MarkerHolder>     markerHolders;

    // Links a map marker (AMap or Google map) to the user it shows.
    private class MarkerHolder {
        /**
         * Only one of marker and gMapMarker is set, depending on which constructor built the
         * holder.
         */
        Marker                                   marker;
        com.google.android.gms.maps.model.Marker gMapMarker;
        UserProfile2                             user;

        public MarkerHolder(final Marker m, final UserProfile2 u) {
            marker = m;
            user = u;
        }

        public MarkerHolder(final com.google.android.gms.maps.model.Marker m,
                            final UserProfile2 u) {
            gMapMarker = m;
            user = u;
        }
    }

    /**
     * Builds the cache and last-update key from TAG and the sort order; with sortType 1 it yields
     * "PlusyouActivity_1". The joined string is passed as the format itself, with no arguments.
     */
    private String cacheKey() {
        return String.format(Locale.US, TAG + "_" + sortType);
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_plusyou);
    }

    /**
     * Needs aMapView to exist already. Map settings, the location icon style and the click
     * listener are applied only the first time, while aMap is still null; every call recenters the
     * camera and retries the location hookup.
     */
    private void initAMap(Bundle savedInstanceState) {
        if (aMap == null) {
            aMapView.onCreate(savedInstanceState);

            aMap = aMapView.getMap();
            aMap.getUiSettings().setMyLocationButtonEnabled(true);
            aMap.getUiSettings().setScaleControlsEnabled(true);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            aMap.getUiSettings().setZoomControlsEnabled(true);
            aMap.getUiSettings().setZoomGesturesEnabled(true);
            aMap.getUiSettings().setZoomPosition(5000);

            MyLocationStyle style = new MyLocationStyle();
            style.myLocationIcon(
                    BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
            style.strokeColor(android.graphics.Color.BLACK);
            style.radiusFillColor(android.graphics.Color.argb(100, 0, 0, 180));
            style.strokeWidth(1.0f);
            aMap.setMyLocationStyle(style);
            aMap.setOnMarkerClickListener(this);
        }
        float lat = ClingSharedPreferenceUtil.getInstance()
                                             .getLastUserLatitude();
        float lon = ClingSharedPreferenceUtil.getInstance()
                                             .getLastUserLongitude();
        // The camera moves to the stored position at zoom 16 only when both stored values are at
        // most 180; otherwise the map keeps its default view.
        if (lon <= 180 && lat <= 180) {
            LatLng     l = new LatLng(lat, lon);
            CameraUpdate u = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    l, 16, 0, 0));
            aMap.moveCamera(u);
        }
        // Has no effect until locationService exists; onLocationReady calls it again once the
        // service connects.
        updateLocationSource();
    }

    /**
     * Builds, but does not yet add, the marker view for one user: the distance text, a background
     * chosen by gender and the avatar. The marker reaches the map only after the avatar load
     * reports back through networkCallback and onAvatarLoaded.
     */
    private void addAvatarMarker(final UserProfile2 user) {
        View          view = LayoutInflater.from(this)
                                           .inflate(R.layout.view_social_plusyou_map_marker, null);
        TextView      distanceTV = (TextView) view.findViewById(
                R.id.view_social_plusyou_map_marker_distance);
        distanceTV.setText(String.format(getString(R.string.TEXT_UNIT_FORMAT_DISTANCE),
                user.distance));
        ImageView markerBg = (ImageView) view.findViewById(
                R.id.view_social_plusyou_map_marker_bg);
        // gender 1 selects the map_annotation_w background; every other value gets the default
        // one.
        markerBg.setImageResource(
                user.gender == 1 ?
                        R.drawable.map_annotation_w_2x :
                        R.drawable.map_annotation_2x);
        RecyclingImageView markerAvatar = (RecyclingImageView)
                view.findViewById(
                        R.id.view_social_plusyou_map_marker_avatar);
        // Tag chain avatar view to marker view to user: onAvatarLoaded receives only the avatar
        // view and walks these tags back to the whole marker view and its user.
        view.setTag(user);
        markerAvatar.setTag(view);
        loadRecyclingImage(
                markerAvatar,
                user.avatar,
                networkCallback,
                true,
                true
        );
    }

    /**
     * Runs on the UI thread and uses whichever map exists, trying AMap first. If neither map is
     * ready yet (a Google map before onMapReady) or addMarker returns null, the user is skipped
     * and no holder is recorded.
     */
    private void addMapMarker(final UserProfile2 user, final Bitmap bmp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MarkerHolder mh = null;
                if (aMap != null) {
                    MarkerOptions options = new MarkerOptions();
                    options.position(new LatLng(user.latitude, user.longitude));
                    options.draggable(false);
                    options.icon(BitmapDescriptorFactory.fromBitmap(bmp));
                    Marker marker = aMap.addMarker(options);
                    if (marker == null) {
                        return;
                    }
                    mh = new MarkerHolder(marker, user);
                } else if (gMap != null) {
                    com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();
                    options.position(new com.google.android.gms.maps.model.LatLng(user.latitude, user.longitude));
                    options.draggable(false);
                    options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bmp));
                    com.google.android.gms.maps.model.Marker gMarker =
                            gMap.addMarker(options);
                    if (gMarker == null) {
                        return;
                    }
                    mh = new MarkerHolder(gMarker, user);
                } else {
                    return;
                }

                // The holder set is created in selectNavText2 (the map tab), which runs before any
                // nearby-user request.
                markerHolders.add(mh);
            }
        });
    }

    /**
     * Item clicks on the new adapter go to friendClickListener; networkService is handed over with
     * the activity.
     */
    private void createFriendAdapter(List<Map<String, Object>> dataList) {
        friendAdapter = new FriendGridAdapter(this, dataList);
        friendAdapter.attachActivity(this, networkService);
        friendAdapter.setItemClickListener(friendClickListener);
    }

    /**
     * Wraps the whole friendList as a single item shaped {"friendlist": {"friendlist":
     * friendList}}, so the adapter receives a one-element list; returns null while friendList is
     * null.
     */
    private ArrayList<Map<String, Object>> buildFriendList() {
        ArrayList<Map<String, Object>> ret = null;
        if (friendList == null) {
            // do nothing;
        } else {
            Map<String, Object> r2 = new HashMap<String, Object>();
            r2.put("friendlist", friendList);
            Map<String, Object> r3 = new HashMap<String, Object>();
            r3.put("friendlist", r2);
            ret = new ArrayList<Map<String, Object>>();
            ret.add(r3);
        }
        return ret;
    }

    /**
     * On the UI thread, the first call with data creates the adapter and attaches it to
     * refreshListView, and later calls only pass new items to it; with no friendList nothing
     * changes on screen.
     */
    private void refreshFriendList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Map<String, Object>> friendListData = buildFriendList();
                if (friendListData != null && friendListData.size() > 0) {
                    if (friendAdapter == null) {
                        createFriendAdapter(friendListData);
                        if (friendAdapter != null) {
                            refreshListView.setAdapter(friendAdapter);
                        }
                    } else {
                        friendAdapter.updateItems(friendListData);
                    }
                }
            }
        });
    }

    /**
     * Builds the Google MapView once and asks for the map asynchronously, so gMap stays null until
     * onMapReady runs and markers cannot be added before then.
     */
    private void initGMap(Bundle saved) {
        if (gMapView == null) {
            gMapView = new MapView(this);
            gMapView.onCreate(saved);
            gMapView.getMapAsync(this);
        }
        ClingSharedPreferenceUtil.getInstance()
                                 .getLastUserLatitude();
        ClingSharedPreferenceUtil.getInstance()
                                 .getLastUserLongitude();
        updateLocationSource();
    }

    /**
     * Runs on the UI thread after an avatar download: the image view's tag is the inflated marker
     * view and that view's tag is the user. The whole marker view, background and distance text
     * included, is drawn into a bitmap that becomes the marker icon.
     */
    private void onAvatarLoaded(final ImageView imageSurface) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imageSurface == null) {
                    return;
                }

                try {
                    View v = (View) imageSurface.getTag();
                    Bitmap bmp = ClingCommonUtil.viewToBitmap(v);
                    if (bmp != null) {
                        addMapMarker((UserProfile2) v.getTag(), bmp);
                    }
                    // Frees the drawing cache used to draw the bitmap once the marker has been
                    // handed off.
                    if (v != null) {
                        v.destroyDrawingCache();
                    }
                } catch (OutOfMemoryError nome) {
                    //do nothing;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The target page reads the user id from the "userid" extra.
     */
    private void openUserHome(final int uid) {
        Bundle b = new Bundle();
        b.putInt("userid", uid);
        startPage(UserHomepageNewV2Activity.class, b);
    }

    View.OnClickListener menuClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            // Both the sort button and the settings button open the same context menu;
            // onCreateContextMenu fills it according to the view passed here.
            if (v.equals(settingButton) || v.equals(requestMenuButton)) {
                openContextMenu(v);
            }
        }
    };

    private View.OnClickListener featuremeClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            LogUtil.debug(TAG, "to featureme activity");
            // Asks the parent not to intercept this touch sequence, so the tap is not taken as
            // part of a fling or scroll, before opening the featureme page.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            startPage(FeaturemeActivity.class);
        }
    };

    /**
     * Shows a confirmation dialog; only the positive button sends the featureme request, and its
     * reply is answered in networkCallback by reloading the newest featureme list.
     */
    private View.OnClickListener featuremeButtonListener = new View.OnClickListener() {
        public void onClick(final View v) {
            AlertDialog inputCreatorDialog = createAlertDialog(PlusyouActivity.this,
                    2,
                    getString(R.string.Text_Social_Plusyou_FeaturemeTitle),
                    getString(R.string.Text_Social_Plusyou_FeaturemeMessage)
            );
            inputCreatorDialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.String_OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which != AlertDialog.BUTTON_POSITIVE) {
                                return;
                            } else {
                                networkRequester.featureme(currentUser.userId, networkCallback);
                            }
                        }
                    });
            inputCreatorDialog.show();
        }
    };

    /**
     * One listener for every request made by this activity, including avatar downloads; onResponse
     * tells replies apart by the URL prefix of the request.
     */
    protected ResponseListener networkCallback =
            new ResponseListener() {

                @Override
                public void onFileDownloadResponse(final UploadRequest request,
                                                   final Object extra) {
                    ImageView file = PlusyouActivity.this.loadImage(
                            request.url, extra);
                    // Only avatar URLs lead to a marker build; any other download is just logged.
                    if (ImageLoader.isAvatarUrl(request.url)) {
                        onAvatarLoaded(file);
                    } else {
                        LogUtil.debug(TAG, "request.url is " + request.url);
                    }
                }

                public boolean onSimpleResponse(final UploadRequest url,
                                                final HttpResponse res) {
                    return false;
                }

                @Deprecated
                public void onResponse(final UploadRequest url, final String s_2) {
                }

                public boolean onResponse(final UploadRequest url,
                                          HashMap<String, Object> map) {
                    // Pull-to-refresh and load-more indicators are stopped for every reply,
                    // whatever its URL.
                    stopListRefresh();
                    stopLoadMore();

                    // The "user/featureme/get" prefix must be tested before "user/featureme",
                    // because the shorter prefix also matches list replies; swapped, every list
                    // reply would fire another list request and loop.
                    if (url.url
                            .startsWith(ClingNetWorkService.mServerBaseUrl + "user/plusyou")) {
                        updateRefreshTime();
                        parseUsers(map);
                        // After a first-page reply the avatars are saved and the raw reply is
                        // cached under the current sort order's key, so loadCachedFriends can show
                        // it on the next start.
                        if (pageNumber <= 1) {
                            // cache the request to local
                            saveTopFriendAvatars();
                            cacheFriends(map);
                            pageNumber = 2;
                        } else {
                            pageNumber += 1;
                        }
                        refreshFriendList();
                    } else if (url.url
                            .startsWith(ClingNetWorkService.mServerBaseUrl + "user/location")) {
                        // Nearby-user replies go through parseUsers, which builds markers while
                        // currentPage is 1.
                        parseUsers(map);
                    } else if (url.url
                            .startsWith(ClingNetWorkService.mServerBaseUrl + "user/featureme/get")) {
                        LogUtil.debug(TAG, "featureme friends map is " + map.toString());
                        cacheFeatureme(map);
                        showFeaturemeList(map);

                    } else if (url.url
                            .startsWith(ClingNetWorkService.mServerBaseUrl + "user/featureme")) {
                        // A successful featureme submission triggers a fresh "newest" list so the
                        // avatar strip shows the change.
                        networkRequester.getFeatureMeFriendsList(currentUser.userId, "newest", networkCallback);
                    }
                    return false;
                }


                // Failures also stop both indicators so the list does not stay in a loading state,
                // then show an error toast built from the result.
                public void onNetworkFailed(final UploadRequest url,
                                            final Object result) {
                    LogUtil.debug(TAG, "network failed is in");
                    LogUtil.debug(TAG, "the failed request is " + url.type);
                    stopListRefresh();
                    stopLoadMore();
                    showErrorToast(result);
                }
            };

    private ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(final int position) {
                    System.gc();
                    currentPage = viewPager.getCurrentItem();
                    if (currentPage == 0) {
                        topBar.setVisibility(View.VISIBLE);
                        PlusyouActivity.super.selectNavText1();
                    } else if (currentPage == 1) {
                        topBar.setVisibility(View.GONE);
                        PlusyouActivity.super.selectNavText2();
                    }
                }

                @Override
                public void onPageScrolled(final int position, final float positionOffset,
                                           final int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(final int state) {
                }
            };

    /**
     * Stored under cacheKey, so a later change of sortType reads and writes a different cache
     * entry.
     */
    private void cacheFriends(final Map<String, Object> map) {
        saveCache(cacheKey(), map);
    }

    private void cacheFeatureme(final Map<String, Object> map) {
        saveCache(TAG + "_FeaturemeList", map);
    }

    /**
     * List replies carry data.users plus data.totalcount, while map replies carry the user array
     * directly in data. Each entry becomes a UserProfile2; on the map tab each also starts a
     * marker build and the list is left untouched.
     */
    private void parseUsers(final Map<String, Object> map) {
        if (map == null) {
            return; // do nothing
        }

        ArrayList<Map<String, Object>> arrlPerson = null;
        if (currentPage == 0) {// case for friend list refresh
            Map<String, Object> data = (Map<String, Object>) map.get("data");
            if (data == null) {
                arrlPerson = null;
            } else {
                totalCount = ClingCommonUtil.getInt(data, "totalcount");
                arrlPerson = (ArrayList<Map<String, Object>>) data.get(
                        "users");
            }
        } else if (currentPage == 1) {// case for map user list update
            arrlPerson = (ArrayList<Map<String, Object>>) map
                    .get("data");
        }

        // A reply without the expected array leaves friendList and totalCount unchanged.
        if (arrlPerson == null) {
            return; // do nothing
        }

        ArrayList<UserProfile2> retList = null;
        for (final Map<String, Object> m : arrlPerson) {
            final UserProfile2 user = new UserProfile2(m);
            // retList is created only when there is at least one entry, so an empty first page
            // sets friendList to null; refreshFriendList then draws nothing and the adapter keeps
            // showing its previous items.
            if (retList == null) {
                retList = new ArrayList<UserProfile2>();
            }
            if (currentPage == 1) {
                addAvatarMarker(user);
            }
            retList.add(user);
        }

        // Map users only get markers and leave the friend list alone.
        if (currentPage == 1) {
            return;
        }

        // A first page (pageNumber 0 or 1) replaces the list; later pages append. For example, 20
        // users on page 1 followed by 20 on page 2 leave 40 entries.
        if (pageNumber <= 1) {
            friendList = retList;
        } else {
            if (friendList == null) {
                friendList = new ArrayList<UserProfile2>();
            }
            if (friendList != null && retList != null) {
                friendList.addAll(retList);
            }
        }
    }

    /**
     * Needs both the location service and an AMap; it is called from initAMap and from
     * onLocationReady, so whichever of the two becomes ready last completes the hookup. In
     * Google-map mode aMap is never set, so this returns at once.
     */
    private void updateLocationSource() {
        if (locationService == null || aMap == null) {
            return;
        }
        aMap.setMyLocationEnabled(true);
        aMap.setLocationSource(locationService);
    }

    /**
     * Raises pageNumber to 2 when it is still 0 or 1, so a load-more never asks for the first page
     * again; otherwise it uses the number already advanced by the last reply.
     */
    private void loadNextPage() {
        LogUtil.debug(TAG, "get page: %d", pageNumber);
        if (pageNumber <= 1) {
            pageNumber = 2;
        }
        requestData();
    }

    /**
     * Does nothing without a network service. The map tab asks for users near the last stored
     * location; the list tab maps sortType 0 to 3 to an order string and sends the current page,
     * and any other sortType sends no request.
     */
    private void requestData() {
        if (networkService == null) {
            return;
        }

        if (currentPage == 1) {
            float lat = ClingSharedPreferenceUtil.getInstance()
                                                 .getLastUserLatitude();
            float lng = ClingSharedPreferenceUtil.getInstance()
                                                 .getLastUserLongitude();
            networkRequester.getNearbyPlusyou(
                    lat,
                    lng,
                    networkCallback
            );
        } else {
            String order = null;
            switch (sortType) {
                case 1:
                    order = "active";
                    break;
                case 2:
                    order = "age";
                    break;
                case 0:
                    order = "popular";
                    break;
                case 3:
                    order = "city";
                    break;
                default:
                    order = null;
                    break;
            }
            if (order != null) {
                networkRequester.getPlusyouList(
                        order,
                        pageNumber,
                        zoomLevel,
                        networkCallback
                );
            }
        }
    }

    /**
     * Resets paging to 0 so the cached reply replaces the list, then shows the cache, going to the
     * network only when no cached list exists.
     */
    protected void loadData() {
        pageNumber = 0;
        loadCachedFriends();
        if (friendList == null) {
            onRefresh();
        } else {
            refreshFriendList();
        }
    }

    private void loadCachedFriends() {
        Map<String, Object> map = loadCache(cacheKey());
        parseUsers(map);
    }

    private void loadCachedFeatureme() {
        Map<String, Object> map = loadCache(TAG + "_FeaturemeList");
        showFeaturemeList(map);
    }

    /**
     * Keeps at most the first three distinct avatar URLs in list order, skipping null and default
     * icons. For example, avatars a, default, a, b, c, d store {a, b, c}; nothing is saved when
     * every avatar is skipped, and the old saved set remains.
     */
    private void saveTopFriendAvatars() {
        if (friendList == null || friendList.size() <= 0) {
            return;
        }
        topFriendAvatars.clear();
        for (UserProfile2 u : friendList) {

            if (u != null) {
                if (u.avatar == null || ClingCommonUtil.isDefaultIcon(u.avatar)) {
                    continue;
                }
                if (!topFriendAvatars.contains(u.avatar)) {
                    topFriendAvatars.add(u.avatar);
                }
            }

            // The check runs after each user, including skipped ones, so the loop ends as soon as
            // the third avatar is added.
            if (topFriendAvatars.size() >= 3) {
                break;
            }
        }

        if (topFriendAvatars.size() > 0) {
            ClingSharedPreferenceUtil.getInstance()
                                     .saveRecentAvatar(TAG, topFriendAvatars);
        }
    }

    @Override
    protected void onLoadMore(final boolean immidiate) {
        // The immediate flag is ignored; every load-more goes through loadNextPage.
        loadNextPage();
    }

    /**
     * Does nothing without a network service. With a list already loaded it makes sure an adapter
     * exists and refreshes only while the network is up; without one it always refreshes behind a
     * waiting dialog. The featureme list is requested in both cases.
     */
    @Override
    protected void onResumeRefresh() {
        if (networkService == null) {
            return;
        }
        if (friendList != null) {
            if (friendAdapter == null) {
                refreshFriendList();
            }
            if (ClingCommonUtil.isNetworkAvailable()) {
                showDefaultWaitingDialog();
                onRefresh();
            }
        } else {
            showDefaultWaitingDialog();
            onRefresh();
        }
        networkRequester.getFeatureMeFriendsList(currentUser.userId, "newest", networkCallback);
    }

    @Override
    protected void onLocationReady() {
        LogUtil.debug(TAG, "location service connected. location source set");
        updateLocationSource();
    }

    @Override
    protected void onRefresh() {
        // Page 1 marks the coming reply as a first page, so it replaces the list and is cached.
        pageNumber = 1;
        requestData();
        if (networkService != null) {
            networkRequester.getFeatureMeFriendsList(currentUser.userId, "newest", networkCallback);
        }
    }

    /**
     * Lays the featureme avatars in one row of 40dp squares with 5dp gaps, on the UI thread. Old
     * icons are removed only when the new list is non-empty, so an empty or missing reply keeps
     * the previous strip.
     */
    protected void showFeaturemeList(final Map<String, Object> result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "setHorizonScroll is in");
                if (result != null) {
                    ArrayList<Map<String, Object>> arrlPerson = (ArrayList<Map<String, Object>>) result.get("data");
                    LogUtil.debug(TAG, "arrlistPerson.toString() is " + (arrlPerson == null ? "null" : arrlPerson.size()));
                    if (arrlPerson != null && arrlPerson.size() > 0) {
                        personIconLayout.removeAllViews();
                        UserProfile2 person = null;
                        int n = 1;
                        for (Map<String, Object> m : arrlPerson) {
                            person = new UserProfile2(m);
                            LogUtil.debug(TAG, "person id: %d, avatar: %s ", person.userId, person.avatar);
                            RecyclingImageView iconView = new RecyclingImageView(PlusyouActivity.this);
                            // Icons get ids 3001, 3002 and so on, and each after the first is
                            // placed to the right of the one before it; for n = 3 the id is 3002 +
                            // 1 = 3003 and the anchor is 2999 + 3 = 3002.
                            iconView.setId(3000 + n);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    ClingCommonUtil.dipToPx(40.0F), ClingCommonUtil.dipToPx(40.0F));
                            if (n > 1) {
                                params.addRule(RelativeLayout.RIGHT_OF, 2999 + n);
                                params.leftMargin = ClingCommonUtil.dipToPx(5.0F);
                            }
                            iconView.setLayoutParams(params);
                            loadRecyclingImage(
                                    iconView,
                                    person.avatar,
                                    networkCallback,
                                    true,
                                    true
                            );
                            personIconLayout.addView(iconView);
                            n++;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initNavigationBar() {
        navigationBar =
                (NavigationBarView) findViewById(R.id.cling_social_plusyou_navigation_bar_view);
    }

    @Override
    protected void initListView() {
        // Only creates the list view; onCreate turns on load-more and sets its last-update tag.
        refreshListView = new XListView(this);
        refreshListView.setBackgroundColor(
                getResources().getColor(R.color.tortavia_seperate_row));
    }

    @Override
    protected void onNavRightClick() {
        // The right navigation button opens the user search page.
        startPage(SocialSearchActivity.class);
    }

    private FriendGridAdapter.OnItemClickListener friendClickListener =
            new FriendGridAdapter.OnItemClickListener() {
                public void onItemChosen(final int position) {
                    openUserHome(position);
                }
            };

    /**
     * Returning to the list tab reloads it through loadData, which shows the cache first and goes
     * to the network only if the cache is empty.
     */
    @Override
    protected void selectNavText1() {
        super.selectNavText1();
        topBar.setVisibility(View.VISIBLE);
        currentPage = 0;
        viewPager.setCurrentItem(0, true);
        loadData();
    }

    @Override
    protected void selectNavText2() {
        super.selectNavText2();
        topBar.setVisibility(View.GONE);
        currentPage = 1;
        viewPager.setCurrentItem(1, true);

        // Old markers and their holders are cleared before the nearby request, so markers from an
        // earlier visit to the tab do not pile up or stay clickable.
        if (aMap != null) {
            aMap.clear();
        }
        if (gMap != null) {
            gMap.clear();
        }
        if (markerHolders == null) {
            markerHolders = new HashSet<MarkerHolder>();
        }
        markerHolders.clear();
        requestData();
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);
        // The map choice is made once per activity; the lifecycle methods below use this same
        // flag.
        useGoogleMap = ClingCommonUtil.refreshGoogleMapFlag();
        // Asks the base activity for a location service; its readiness later arrives through
        // onLocationReady.
        needLocationService = true;
        navigationBar.showNavLeftButton(false);
        navigationBar.showNavTextTabs(true);
        navigationBar.setNavText1Title(R.string.TEXT_SOCIAL_PLUSYOU_TEXT1_TITLE);
        navigationBar.setNavText2Title(R.string.TEXT_SOCIAL_PLUSYOU_TEXT2_TITLE);
        navigationBar.setNavRightImage(R.drawable.add_button_2x);
        navigationBar.setNavRightImageSize(
                GeoUtil.dipToPx(25.0F),
                GeoUtil.dipToPx(25.0F)
        );
        navigationBar.setNavRightImageMargin(GeoUtil.dipToPx(15.0F));
        viewPager =
                (ClingViewPager) findViewById(R.id.cling_social_plusyou_pager);
        // Paging by swipe is off; tabs change only through selectNavText1 and selectNavText2.
        viewPager.setScrollable(false);
        refreshListView.setPullLoadEnable(true);
        // The last-update tag is keyed by the starting sort order only; it is not changed when the
        // order is switched later.
        refreshListView.setLastUpdateTag(cacheKey());
        List<View> views = new ArrayList<View>();
        views.add(refreshListView);

        View mapView = null;
        if (useGoogleMap) {
            initGMap(savedInstanceState);
            mapView = gMapView;
        } else {
            // aMapView has to exist before initAMap, because initAMap passes it the saved state
            // and reads the map from it.
            aMapView = new com.amap.api.maps.MapView(this);
            initAMap(savedInstanceState);
            mapView = aMapView;
        }
        // The map view goes in second, at pager index 1, matching currentPage 1 for the map tab.
        views.add(mapView);

        ViewListPagerAdapter pagerAdapter =
                new ViewListPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        topScrollView = (HorizontalScrollView) findViewById(R.id.cling_social_plusyou_list_top_horizontalscroll);
        personIconLayout = (RelativeLayout) findViewById(R.id.cling_soical_plusyou_list_top_layoutpersonicon);
        personIconLayout.setOnClickListener(featuremeClickListener);
        featuremeButton = (TextView) findViewById(R.id.Text_soical_plusyou_featuremebutton);
        featuremeButton.setOnClickListener(featuremeButtonListener);
        topBar = findViewById(R.id.cling_soical_plusyou_list_top);
        settingButton = findViewById(R.id.cling_soical_plusyou_list_top_setting);
        requestMenuButton = findViewById(R.id.Layout_soical_plusyou_list_top_request_menu);
        requestNameText = (TextView) findViewById(R.id.cling_soical_plusyou_list_top_request_name);
        settingButton.setOnClickListener(menuClickListener);
        requestMenuButton.setOnClickListener(menuClickListener);
        // Labels the sort button for the starting order, falling back to the "active" label for
        // unknown values.
        switch (sortType) {
            case 0:
                requestNameText.setText(R.string.SOCIAL_PLUS_YOU_HOT_USER);
                break;
            case 1:
                requestNameText.setText(R.string.SOCIAL_PLUS_YOU_ACTIVE_USER);
                break;
            case 2:
                requestNameText.setText(R.string.SOCIAL_PLUS_YOU_SMAE_AGE_USER);
                break;
            case 3:
                requestNameText.setText(R.string.SOCIAL_PLUS_YOU_SAME_CITY_USER);
                break;
            default:
                requestNameText.setText(R.string.SOCIAL_PLUS_YOU_ACTIVE_USER);
                break;
        }

        // Shows cached data at once, without any network request; fresh data comes from
        // onResumeRefresh.
        loadCachedFriends();
        loadCachedFeatureme();
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        // Stores the source view for onContextItemSelected.
        contextMenuView = v;
        if (v.equals(requestMenuButton)) {
            // Item ids 0 to 3 equal the sortType values used by requestData, so a chosen id can
            // become sortType directly; id 4 is cancel.
            menu.add(0, 0, 0, getString(R.string.SOCIAL_PLUS_YOU_HOT_USER));
            menu.add(0, 1, 0,
                    getString(R.string.SOCIAL_PLUS_YOU_ACTIVE_USER));
            menu.add(0, 2, 0,
                    getString(R.string.SOCIAL_PLUS_YOU_SMAE_AGE_USER));
            menu.add(0, 3, 0,
                    getString(R.string.SOCIAL_PLUS_YOU_SAME_CITY_USER));
            menu.add(0, 4, 0,
                    getString(R.string.Text_Cancel));
        } else if (v.equals(settingButton)) {
            // The settings menu holds only a cancel entry, whose id 2 equals the "same age" sort
            // id; contextMenuView keeps the two apart.
            menu.add(0, 2, 0, getString(R.string.Text_Cancel));
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        if (contextMenuView != null) {
            if (contextMenuView.equals(requestMenuButton)) {
                // Choosing cancel (id 4) leaves the label and the sort order unchanged.
                if (item.getItemId() == 4) {

                } else {
                    requestNameText.setText(item.getTitle());
                    int itemId = item.getItemId();
                    // Picking the current order again only resets the label; a new order becomes
                    // sortType, sets page 1 so the reply replaces the list, and requests at once.
                    // The next cache write then uses the new order's key.
                    if (sortType != itemId) {
                        sortType = itemId;
                        pageNumber = 1;
                        requestData();
                    }
                }
            } else if (contextMenuView.equals(settingButton)) {
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onPause() {
        // Both buttons are registered for context menus in onResume and unregistered here, so the
        // menus are tied to the resumed state.
        unregisterForContextMenu(settingButton);
        unregisterForContextMenu(requestMenuButton);
        // The map view in use receives the activity's pause; resume and destroy are forwarded the
        // same way below.
        if (useGoogleMap) {
            if (gMapView != null) {
                gMapView.onPause();
            }
        } else {
            if (aMapView != null) {
                aMapView.onPause();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (useGoogleMap) {
            if (gMapView != null) {
                gMapView.onResume();
            }
        } else {
            if (aMapView != null) {
                aMapView.onResume();
            }
        }
        registerForContextMenu(settingButton);
        registerForContextMenu(requestMenuButton);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (useGoogleMap) {
            if (gMapView != null) {
                gMapView.onDestroy();
            }
        } else {
            if (aMapView != null) {
                aMapView.onDestroy();
            }
        }
        super.onDestroy();
    }

    // Flings that start on the pager or the top scroll view are not handled here.
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (isPointInView((int) e1.getX(), (int) e1.getY(),
                viewPager)) {
            return false;
        }

        if (isPointInView((int) e1.getX(), (int) e1.getY(),
                topScrollView)) {
            return false;
        }

        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * Searches markerHolders for the AMap marker and opens the home page of a user with a positive
     * id. Returning true for every marker means the map never runs its own default click handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        LogUtil.debug(TAG, "amap marker clicked");
        if (marker != null && markerHolders != null) {
            Iterator<MarkerHolder> i = markerHolders.iterator();
            while (i.hasNext()) {
                MarkerHolder mh = i.next();
                if (mh.marker != null && mh.marker.equals(marker)) {
                    LogUtil.debug(TAG, "marker clicked: %s", mh.user.userId);
                    if (mh.user.userId > 0) {
                        openUserHome(mh.user.userId);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Google-map clicks share the same lookup through onGmapMarkerClick.
     */
    public boolean onMarkerClick(final com.google.android.gms.maps.model.Marker marker) {
        LogUtil.debug(TAG, "gmap marker clicked");
        return onGmapMarkerClick(marker);
    }

    /**
     * Same search as the AMap handler, but compares gMapMarker, which only holders built from a
     * Google marker have.
     */
    public boolean onGmapMarkerClick(final com.google.android.gms.maps.model.Marker marker) {
        LogUtil.debug(TAG, "gmap private marker clicked");
        if (marker != null && markerHolders != null) {
            Iterator<MarkerHolder> i = markerHolders.iterator();
            while (i.hasNext()) {
                MarkerHolder mh = i.next();
                if (mh.gMapMarker !=null && mh.gMapMarker.equals(marker)) {
                    LogUtil.debug(TAG, "marker clicked: %s", mh.user.userId);
                    if (mh.user.userId > 0) {
                        openUserHome(mh.user.userId);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Runs once the asynchronous Google map is ready; from then on addMapMarker can place markers.
     * Scroll and zoom gestures are turned off and the camera is centered at zoom 16 on the last
     * stored location.
     */
    @Override
    public void onMapReady(final GoogleMap map) {
        LogUtil.debug(TAG, "onMapReady is in");
        gMap = map;
        gMap.setMyLocationEnabled(true);
        gMap.setOnMarkerClickListener(this);

        gMap.getUiSettings().setScrollGesturesEnabled(false);
        gMap.getUiSettings().setZoomGesturesEnabled(false);
        gMap.getUiSettings().setIndoorLevelPickerEnabled(false);

        double lat = ClingSharedPreferenceUtil.getInstance()
                                              .getLastUserLatitude();
        double lon = ClingSharedPreferenceUtil.getInstance()
                                              .getLastUserLongitude();
        gMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
                        new com.google.android.gms.maps.model.CameraPosition(
                                new com.google.android.gms.maps.model.LatLng(lat, lon), 16, 0, 0
                        )
                )
        );
    }
}
