/*
 * Shows a map and a list for one day or one recorded activity, in a mode chosen by the "maptype"
 * extra: a day's connection and disconnection points from the local database, found-device records
 * looked up by the "daytime" id, or an exercise track split into about one-kilometre rows.
 * onCreate reads the extras, fills the header and listData through showGpsDialog and, in track
 * mode, may ask the server for GPS points. onMapInitialized then draws markers and routes, and in
 * track mode runs refreshTrackView and bindTrackAdapter under mAdapterLock. The gps/get reply in
 * mNetworkCallback saves the points and repeats that redraw on the UI thread under the same lock.
 */
package com.tortavia.cling.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ListViewEmbedScrollView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.RelativeLayoutForMapInScroll;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingMapBaseActivity;
import com.tortavia.cling.util.db.FoundDevicesDb;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.AddressModel;
import com.tortavia.clingsdk.model.ConnectionRecord;
import com.tortavia.clingsdk.model.TrackPoint;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Fields used here but not declared here, such as googleMap, aMap, navigationBar,
 * networkRequester, locationService, paceMaxColor and paceMinColor, come from the
 * ClingMapBaseActivity hierarchy.
 */
public class MapDetailListActivity extends ClingMapBaseActivity {

    /**
     * Page modes carried in the "maptype" extra. onCreate accepts only 0 to 3 and otherwise keeps
     * the CONNECTION default. Mode 2 only shows the milestone switch and density updates;
     * showGpsDialog and onMapInitialized draw nothing for it.
     */
    public static final int MAP_DETAIL_PAGE_TYPE_TRACK = 1;
    public static final int MAP_DETAIL_PAGE_TYPE_REALTIME_TRACK = 2;
    public static final int MAP_DETAIL_PAGE_TYPE_SEARCHING_DEVICE_TRACK = 3;
    public static final int MAP_DETAIL_PAGE_TYPE_CONNECTION = 0;

    private final String logTag = this.getClass().getSimpleName();

    private int mapType = MAP_DETAIL_PAGE_TYPE_CONNECTION; //maptype 0-day_disconnection;1-track;2-realtime track(reserve)
    /**
     * Toggled by the milestone switch and passed with the current zoom to updateTrackDensity, both
     * on toggle and from the camera listeners.
     */
    private boolean isMilestoneMode = true;
    /**
     * In connection and search modes this holds the normalised start of a day, and day ends are
     * computed as dayStart + 86399. In track mode it holds the raw "daytime" extra, which is
     * passed to getGpsInfoByLocalId as the lookup value.
     */
    private long dayStart = 0;
    /**
     * Filled by parseServerRecords from the makesport reply. It is cleared and refilled on each
     * reply and then written to FoundDevicesDb.
     */
    private ArrayList<ConnectionRecord> serverRecords;
    private ConnectionRecord currentRecord;

    private ListViewEmbedScrollView listView = null;
    private ConnectionAdapter connectionAdapter = null;
    private TrackAdapter trackAdapter = null;

    /**
     * Rows shown by whichever adapter is bound. Each row holds the display keys plus the
     * "lat"/"lng" keys. The adapters keep this same list object, so loaders clear and refill it in
     * place, and notifyDataSetChanged then shows the new rows.
     */
    private ArrayList<Map<String, Object>> listData = null;

    /**
     * Matched by index with connectionKeys for SimpleAdapter: the time goes to the timestamp view,
     * the icon resource to the status view, and so on.
     */
    private int[] connectionViewIds = new int[]{
            R.id.view_map_alarm_connection_timestamp,
            R.id.view_map_alarm_connection_status,
            R.id.view_map_alarm_connection_title,
            R.id.view_map_alarm_connection_address,
    };

    private String[] connectionKeys = new String[]{
            "timehm",
            "connectIcon",
            "connectionDuration",
            "address"
    };

    /**
     * Matched by index with trackKeys. TrackAdapter overwrites the distance, pace and delta views
     * after SimpleAdapter binds them.
     */
    private int[] trackViewIds = new int[]{
            R.id.view_map_track_distance_num,
            R.id.view_map_track_sport_duration,
            R.id.view_map_track_sport_pace,
            R.id.view_map_track_sport_delta_pace,
    };

    private String[] trackKeys = new String[]{
            "distance",
            "duration",
            "pace",
            "delta"
    };

    /**
     * Not bound to any view. These keys carry each row's coordinates so that moveCameraToItem can
     * centre the map on a tapped row.
     */
    private String[] coordinateKeys = new String[]{
            "lat",
            "lng",
    };

    /**
     * Unlike dayStart, this keeps the extra unchanged. loadServerConnectionList uses it as the id
     * for FoundDevicesDb.getByLostId.
     */
    private long daytime = 0;  //按时间戳查询已保存的连接记录

    /**
     * Lock object that serialises refreshTrackView followed by bindTrackAdapter. Both
     * onMapInitialized and the gps/get reply run that pair, and they share listData and the
     * adapter.
     */
    private String mAdapterLock = "adapter_lock";

    /**
     * Zoom floors used by moveCameraToItem, one for each map provider. The camera is never zoomed
     * out below the current level.
     */
    private final int amapDefaultZoom = 14;
    private final int gmapDefaultZoom = 16;

    /**
     * Handles every server reply for this page. Each handler picks the request by the prefix of
     * its URL; only gps/get, makesport and the failure path lead to visible work.
     */
    ResponseListener mNetworkCallback = new ResponseListener() {
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object response) {
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object error) {
            MapDetailListActivity.this.showErrorToast(error);
            // Only failed gps/set and makesport requests report an upload failure. Every failure
            // is passed to showErrorToast first.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/gps/set?access_token")
                    || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/makesport?access_token")) {
                MapDetailListActivity.this.dismissWaitingDialog();
            }
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String response) {
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
            // The gps/set reply only raises a debug toast.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/gps/set?access_token")) {
                dbgToast("data/gps/set is in");
            } else {
                if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/trail?access_token")) {
                    if (map != null && map.get("status_code").equals("200")) {
                        ClingCommonUtil.getMap(map, "data");
                    }
                } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/gps/get?access_token")) {
                    if (map != null && map.get("status_code").equals("200")) {
                        LogUtil.debug(logTag, "mapgps is " + map.toString());
                        // The points are read from the "gps" list inside the "data" map of a reply
                        // whose status_code is "200".
                        ArrayList gpsArray = ClingCommonUtil.getMapList(ClingCommonUtil.getMap(map, "data"), "gps");
                        if (gpsArray != null && gpsArray.size() > 0) {
                            LogUtil.debug(logTag, "arrGPS.size() is " + gpsArray.size());
                            // Points belong to the activity held in
                            // ImageCacheManager.currentTrail. Each point is saved under that
                            // record's gpsId and its startTime, cast to int.
                            ActivityRecord record = ImageCacheManager.getInstance().currentTrail;
                            int recordId = record.gpsId;
                            long startTime = record.startTime;
                            ArrayList<TrackPoint> trackPoints = new ArrayList<>();
                            ClingDatabase mClingDatabase = ClingDatabase.getInstance();
                            for (Map item : (ArrayList<Map>) gpsArray) {
                                TrackPoint point = new TrackPoint(item);
                                trackPoints.add(point);
                                mClingDatabase.saveGpsRecord(recordId, (int) startTime, point);
                            }
                            // The redraw touches views and map objects, so it is posted to the UI
                            // thread. It takes mAdapterLock, the same lock onMapInitialized uses
                            // around the same pair of calls.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (mAdapterLock) {
                                        refreshTrackView();
                                        bindTrackAdapter();
                                    }
                                }
                            });
                        }
                    }
                } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/makesport?access_token")) {
                    LogUtil.debug(logTag, "data/makesport map is " + map);
                    // The makesport reply is handed whole to parseServerRecords, which tolerates a
                    // null map.
                    parseServerRecords(map);
                }
            }
            // Every reply reaching this handler returns true, whichever branch ran.
            return true;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }
    };

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.Mapv_Detail_NavigationBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(logTag);
        final long d_day_start;
        // Defaults to 0 (connection mode) when there is no intent or no extras.
        int n_maptype = 0;

        Intent d_intent = getIntent();
        if (null != d_intent) {
            Bundle d_extra = d_intent.getExtras();
            if (null != d_extra) {
                d_day_start = d_extra.getLong("daytime");
                n_maptype = d_extra.getInt("maptype");

                daytime = d_day_start;
            }
            else{
                d_day_start = 0;
            }
        }
        else{
            d_day_start = 0;
        }

        // Values outside 0 to 3 leave mapType at its connection default.
        if (n_maptype >= 0 && n_maptype <= 3) {
            mapType = n_maptype;
        }

        if (mapType == MAP_DETAIL_PAGE_TYPE_CONNECTION || mapType == MAP_DETAIL_PAGE_TYPE_SEARCHING_DEVICE_TRACK) {
            //时间戳过小时显示今天
            dayStart = d_day_start > 1388505600L ? TimeUtils.getDayStart(d_day_start) : TimeUtils.getTodayStart();
            LogUtil.debug(logTag, "show day: " + TimeUtils.formatDay(dayStart));

            //显示当天日期
            if (navigationBar != null) {
                navigationBar.setNavTitle(TimeUtils.formatDay(dayStart));
            }
        } else {
            // Track and realtime modes keep the raw value; it still goes through formatDay for the
            // title.
            dayStart = d_day_start;

            //显示日期
            if (navigationBar != null) {
                navigationBar.setNavTitle(TimeUtils.formatDay(dayStart));
            }
        }

        TextView milestoneSwitch = (TextView) findViewById(R.id.Mapv_Map_Detail_Milestone_Switch);

        // The density switch only applies to track pages. Connection and search pages hide it and
        // never call updateTrackDensity from here.
        if (mapType == MAP_DETAIL_PAGE_TYPE_CONNECTION || mapType == MAP_DETAIL_PAGE_TYPE_SEARCHING_DEVICE_TRACK) {
            milestoneSwitch.setVisibility(View.GONE);
        } else {
            milestoneSwitch.setVisibility(View.VISIBLE);
            // Applies the initial density once with the current zoom, before any camera change has
            // fired.
            updateTrackDensity(isMilestoneMode, getCurrentZoom());

            milestoneSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mv) {
                    // The background is chosen from the state before the toggle. Leaving milestone
                    // mode sets the bordered black-alpha drawable, and entering it sets the blue
                    // one.
                    milestoneSwitch.setBackground(isMilestoneMode ? MapDetailListActivity.this.getResources().getDrawable(R.drawable.corner_round_image_blackalphabg_white_border) : MapDetailListActivity.this.getResources().getDrawable(R.drawable.corner_round_image_bluebg));

                    isMilestoneMode = !isMilestoneMode;
                    updateTrackDensity(isMilestoneMode, getCurrentZoom());
                }
            });
        }

        //设置ScrollView和Map View间的交互
        final ScrollView scrollView = (ScrollView) findViewById(R.id.Mapv_Map_Detail_Track_Scroll);
        RelativeLayoutForMapInScroll rlayout = (RelativeLayoutForMapInScroll) findViewById(R.id.Map_Detail_RelativeLayoutForMapInScroll);
        // The custom layout is given the scroll view it sits in, so the two can coordinate touch
        // handling.
        rlayout.mScrollView = scrollView;
        scrollView.setSmoothScrollingEnabled(true);

        //考虑到多MapType的重用，默认此处非Focusable。
        listView = (ListViewEmbedScrollView) findViewById(R.id.Lstv_Mapv_Details_list);
        if (listView != null) {
            listView.setFocusable(false);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position of the tapped row in listData, before any header adjustment.
                    int position = i;

                    // The first item is headerview.
                    if (mapType == MAP_DETAIL_PAGE_TYPE_TRACK) {
                        // Only track mode adds a header (addTrackHeader), so only there is the
                        // index shifted. For example, tapping list item 3 moves to listData row 2,
                        // and a tap on the header itself does nothing.
                        if (i < 1) {
                            return;
                        }
                        position = i - 1;
                    }

                    if (null != scrollView) {
                        // The page scrolls back to its top before the camera moves to the row's
                        // coordinates.
                        scrollView.smoothScrollTo(0, 0);
                    }
                    moveCameraToItem(position);
                }
            });
        }

        //不同地图样式的 UI 调整
        View layoutConnection = findViewById(R.id.Mapv_Layout_Details_Connection);
        View layoutStatistics = findViewById(R.id.Rlay_Mapv_Statistics_Panel);

        // Realtime mode matches neither branch and leaves both panels as the layout defines them.
        if (mapType == MAP_DETAIL_PAGE_TYPE_CONNECTION || mapType == MAP_DETAIL_PAGE_TYPE_SEARCHING_DEVICE_TRACK) {
            layoutConnection.setVisibility(View.VISIBLE);
            layoutStatistics.setVisibility(View.GONE);
        } else if (mapType == MAP_DETAIL_PAGE_TYPE_TRACK) {
            layoutConnection.setVisibility(View.GONE);
            layoutStatistics.setVisibility(View.VISIBLE);
        }

        // Builds the header and list rows for the mode. Track mode only adds the statistics and
        // the header here; its rows come later from refreshTrackView.
        showGpsDialog();

        //本地轨迹点数不超过阈值时，向服务器请求轨迹数据。
        if (mapType == MAP_DETAIL_PAGE_TYPE_TRACK) {
            ClingDatabase mClingDatabase = ClingDatabase.getInstance();
            final ArrayList<AddressModel> addressArray =
                    (ArrayList<AddressModel>) GeoUtil.cast(mClingDatabase.getGpsInfoByLocalId(mClingDatabase.getReadableDatabase(), dayStart));

            ActivityRecord record = ImageCacheManager.getInstance().currentTrail;
            // With an activity record, the threshold is a quarter of its endTime - startTime,
            // clamped at 0. For example, a duration of 1200 gives 300, so 300 or fewer local
            // points trigger a server request. Without a record no request is made.
            int threshold = 0;
            if (null != record) {
                int duration = (int) (record.endTime - record.startTime);
                threshold = duration / 4;
                if (threshold < 0) {
                    threshold = 0;
                }
            }

            if (null == addressArray || (addressArray.size() <= threshold)) {
                if (null != networkRequester && null != record) {
                    networkRequester.getGPSDataSet(record.startTime, record.endTime, record.gpsId,
                            AppState.getInstance().getUserId(), mNetworkCallback);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_map_detail_list);
    }

    @Override
    protected void initViews() {
        googleMapView = (MapView) findViewById(R.id.Mapv_Map_Detail_Track_Gmap);
        aMapView = (com.amap.api.maps.MapView) findViewById(R.id.Mapv_Map_Detail_Track_Amap);
    }

    @Override
    protected void onMapInitialized() {
        // Starts AMap location whenever the location service exists, whatever the page mode.
        if (null != locationService) {
            locationService.startAmapLocation();
        }

        if (mapType == MAP_DETAIL_PAGE_TYPE_CONNECTION || mapType == MAP_DETAIL_PAGE_TYPE_SEARCHING_DEVICE_TRACK) {
            // Connection and search pages draw the day's points from the database directly. The
            // list was already filled in onCreate.
            addWorldMask();

            //draw markers and polylines
            loadRemoteTrackPoints();
        } else if (mapType == MAP_DETAIL_PAGE_TYPE_TRACK) {
            // This flag chooses the map provider throughout the page: true means Google Maps,
            // false means AMap. Only the chosen map gets the listener that re-applies track
            // density on zoom.
            if (ClingCommonUtil.refreshGoogleMapFlag()) {
                googleMap.setOnCameraChangeListener(gmapCameraListener);
            } else {
                aMap.setOnCameraChangeListener(amapCameraListener);
            }

            // Shares the lock with the gps/get reply, so the two track redraws cannot interleave.
            synchronized (mAdapterLock) {
                refreshTrackView();
                bindTrackAdapter();
            }
        }
    }

    private GoogleMap.OnCameraChangeListener gmapCameraListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            float level = cameraPosition.zoom;
            updateTrackDensity(isMilestoneMode, level);
        }
    };

    private AMap.OnCameraChangeListener amapCameraListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(com.amap.api.maps.model.CameraPosition cameraPosition) {
            float level = cameraPosition.zoom;
            updateTrackDensity(isMilestoneMode, level);
        }

        @Override
        public void onCameraChangeFinish(com.amap.api.maps.model.CameraPosition cameraPosition) {
        }
    };

    @Override
    protected void onLoadFinished() {
    }

    //将地图视野移动到该列表项的位置
    protected void moveCameraToItem(int position) {
        // The position is a listData index with any header already removed; indexes outside the
        // list are ignored. The zoom is raised to the provider's floor but never lowered, and it
        // is truncated. For example, 17.6 becomes 17 and 12 becomes 14 on AMap.
        if (null != listData && listData.size() > position) {
            Map<String, Object> item = listData.get(position);
            double latitude = ClingCommonUtil.getDouble(item, coordinateKeys[0]);
            double longitude = ClingCommonUtil.getDouble(item, coordinateKeys[1]);
            float level = getCurrentZoom();

            //确保放大到一定level
            if (ClingCommonUtil.refreshGoogleMapFlag()) {
                if (level < gmapDefaultZoom) {
                    level = gmapDefaultZoom;
                }
            } else {
                if (level < amapDefaultZoom) {
                    level = amapDefaultZoom;
                }
            }
            moveCameraTo(latitude, longitude, (int) level);
        }
    }

    /**
     * Scans only points with distance over 500 and positive pace. Pace is time per distance, so
     * max finds the slowest point and min the fastest. The max search starts at 1, so it needs a
     * pace above 1; on ties the earlier point wins. Returns null when nothing qualifies.
     */
    private AddressModel findExtremePoint(ArrayList<AddressModel> tracks, boolean max) {
        AddressModel result = null;
        if (null != tracks && tracks.size() > 0) {
            long extreme = max ? 1 : Long.MAX_VALUE;
            for (AddressModel address : tracks) {
                if (address.distance > /* filter threshold: distance > this value */ 500 && address.pace > 0) {
                    if (max ? address.pace > extreme : address.pace < extreme) {
                        extreme = address.pace;
                        result = address;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds a numbered marker view for one point. Outside track mode the label is index + 1, so
     * numbering starts at 1. In track mode the index is the kilometre count from addMarkers, and
     * start and end markers hide the label, showing only the start or end icon.
     */
    private void addPointMarker(AddressModel address, int index, int type) { //type 0: start point; type 2: end point
        if (null != address) {
            final View view = getLayoutInflater().inflate(R.layout.view_map_alarm_connection_address, null);
            TextView t = (TextView) view.findViewById(R.id.Txtv_Map_Alarm_Connection_Address);

            int mindex = index;

            if (mapType != MAP_DETAIL_PAGE_TYPE_TRACK) {
                mindex += 1;
            }

            t.setText(String.format(Locale.US, "%d", mindex));

            final Object map = ClingCommonUtil.refreshGoogleMapFlag() ? googleMap : aMap;
            final AddressModel a = address;

            //select the right icon according to the point type
            ImageView icon = (ImageView) view.findViewById(R.id.Imgv_Map_Alarm_Connection_Address);

            if (type == 0) {
                if (mapType == MAP_DETAIL_PAGE_TYPE_TRACK) {
                    t.setVisibility(View.GONE);
                }
                icon.setImageResource(R.drawable.clingtrink_map_startpoint_3x);
                icon.setVisibility(View.VISIBLE);
            } else if (type == 2) {
                if (mapType == MAP_DETAIL_PAGE_TYPE_TRACK) {
                    t.setVisibility(View.GONE);
                }
                icon.setImageResource(R.drawable.clingtrink_map_endpoint_3x);
                icon.setVisibility(View.VISIBLE);
            } else {
                // Regular points show only the number, so the label's margins are zeroed to sit
                // where the icon would be.
                icon.setVisibility(View.GONE);

                //adjust the position of index
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) t.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                t.setLayoutParams(params);
            }

            // The marker is added on the UI thread. Its latitude is shifted slightly south of the
            // point, by a different amount for Google (0.000005) and AMap (0.00005).
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    double latDeviation = ClingCommonUtil.refreshGoogleMapFlag() ? a.latitude - 0.000005 : a.latitude - 0.00005;
                    Object marker = addViewMarker(map, view, latDeviation, a.longitude);
                    // On AMap the AddressModel is attached to the marker object so it can be read
                    // back from the marker later.
                    if (marker instanceof Marker) {
                        ((Marker) marker).setObject(a);
                    } else if (marker instanceof com.google.android.gms.maps.model.Marker) {
                        com.google.android.gms.maps.model.Marker m = (com.google.android.gms.maps.model.Marker) marker;
                    }
                }
            });
        }
    }

    private void showGpsDialog() {
        // Connection mode reads local GPS rows and search mode reads stored found-device rows;
        // both then share bindConnectionAdapter. Track mode returns early because its rows and
        // adapter come from refreshTrackView. Any other mode does nothing.
        if (mapType == MAP_DETAIL_PAGE_TYPE_CONNECTION) {
            updateHeader();
            loadConnectionList();
        } else if (mapType == MAP_DETAIL_PAGE_TYPE_TRACK) {
            updateStatisticsPanel();
            addTrackHeader();
            return;
        }else if (mapType == MAP_DETAIL_PAGE_TYPE_SEARCHING_DEVICE_TRACK) {
            updateHeader();
            loadServerConnectionList();
        } else {
            return;
        }
        bindConnectionAdapter();
    }

    private void updateHeader() {

        TextView deviceIdTextView = (TextView) findViewById(R.id.Txtv_Mapv_Details_Cling_Device);
        TextView connectedTime = (TextView) findViewById(R.id.Txtv_Mapv_Details_Connected_Value);
        // The device label is "Cling " followed by GeoUtil.getDeviceName().
        deviceIdTextView.setText("Cling " + GeoUtil.getDeviceName());

        if( mapType == MAP_DETAIL_PAGE_TYPE_CONNECTION ){
            // The day is treated as an inclusive range in seconds, for example 0 to 86399. The
            // connected total comes from the database for that range.
            long d_day_end = dayStart + 24 * 60 * 60 - 1;
            connectedTime.setText(TimeUtils.formatHourMinuteCn(ClingDatabase.getInstance().getConnectedPeriod(dayStart, d_day_end, true)));
        }else if(mapType == MAP_DETAIL_PAGE_TYPE_SEARCHING_DEVICE_TRACK) {
            // Search mode hides the "connected" title. It shows currentRecord.connectedTime only
            // when both the record and the value are non-null.
            TextView titileTextView = (TextView) findViewById(R.id.Txtv_Mapv_Details_Connected_Title);
            titileTextView.setVisibility(View.GONE);

            if(currentRecord != null && currentRecord.connectedTime != null){
                connectedTime.setText(currentRecord.connectedTime);
            }
        }
    }

    private void loadConnectionList() {
        // Fills listData with one row per stored point of the day: time, connected or disconnected
        // icon, a titled duration text, address and coordinates. When the query gives nothing,
        // listData is left unchanged, and it stays null on first use.
        long end = dayStart + 24 * 60 * 60 - 1;
        final long d_start = dayStart;
        ArrayList<AddressModel> addressArray =
                (ArrayList<AddressModel>)GeoUtil.cast(ClingDatabase.getInstance().getGpsInfoBetween(d_start, end, false));

        if (null != addressArray && addressArray.size() > 0) {
            if (null == listData) {
                listData = new ArrayList<Map<String, Object>>();
            }
            listData.clear();

            for (AddressModel a : addressArray) {
                Map<String, Object> o = new HashMap<String, Object>();
                o.put(connectionKeys[0], TimeUtils.formatHourMinute(a.timeStamp));
                o.put(connectionKeys[1], a.connected ? R.drawable.clingtrink_map_connected_3x : R.drawable.clingtrink_map_disconnect_3x);
                o.put(connectionKeys[2], getString(a.connected ? R.string.Text_Map_Detail_List_Connectied_Duration_Title : R.string.Text_Map_Detail_List_Disconnectied_Duration_Title) + " "+ TimeUtils.formatDuration(a.duration));
                o.put(connectionKeys[3], a.address);
                o.put(coordinateKeys[0], a.latitude);
                o.put(coordinateKeys[1], a.longitude);
                listData.add(o);
            }
        }
    }

    private void loadServerConnectionList() {
        FoundDevicesDb mFoundDevicesDb = FoundDevicesDb.getInstance();
        // The records are looked up by the raw daytime extra, not by dayStart.
        final ArrayList<ConnectionRecord> connectionRecords = mFoundDevicesDb.getByLostId(daytime);

        if (null != connectionRecords && connectionRecords.size() > 0) {
            if (null == listData) {
                listData = new ArrayList<Map<String, Object>>();
            }
            listData.clear();

            // Each row holds only the found time and the connected icon. The title and address
            // views get no value, and no coordinates are stored.
            for (ConnectionRecord a : connectionRecords) {
                Map<String, Object> o = new HashMap<String, Object>();
                o.put(connectionKeys[0], TimeUtils.formatHourMinute(a.foundTime));
                o.put(connectionKeys[1], R.drawable.clingtrink_map_connected_3x);

                listData.add(o);
            }
        }
    }

    private void bindConnectionAdapter() {
        // The adapter is created only once rows exist. If listData is empty on the first call, no
        // adapter is set, and a later call creates it. After that, calls only refresh it, which is
        // why loaders refill listData in place.
        if (null == connectionAdapter) {

            if (null != listData && listData.size() > 0) {
                connectionAdapter = new ConnectionAdapter(this, listData,
                    R.layout.view_map_alarm_connection_status, connectionKeys, connectionViewIds);
                listView.setAdapter(connectionAdapter);
            }
        } else {
            connectionAdapter.notifyDataSetChanged();
        }
    }

    private void updateStatisticsPanel() {
        // Fills the panel from the current activity record: total calories, distance truncated to
        // int, endTime - startTime as duration, and average pace. With no record the panel is left
        // untouched.
        ActivityRecord record = ImageCacheManager.getInstance().currentTrail;
        if(null != record) {
            MapStatisticsView mapStatisticsView = (MapStatisticsView) findViewById(R.id.Mapv_View_Statistics_Panel);
            mapStatisticsView.setCalories(record.calories); //total calories
            mapStatisticsView.setTotalDistance((int) record.distance); //total distance
            mapStatisticsView.setDuration(record.endTime - record.startTime); //total duration
            mapStatisticsView.setPace((long) record.pace); //average pace
        }
    }

    private void addTrackHeader() {

        if (null != listView) {
            final View view = getLayoutInflater().inflate(R.layout.view_map_track_status, null);
            TextView t = (TextView) view.findViewById(R.id.view_map_track_sport_duration);
            if (null != t) {
                t.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            }
            listView.addHeaderView(view);
        }
    }

    private ArrayList<AddressModel> loadTrackPoints() {
        //beware that there may be no user tracks for that day
        ClingDatabase mClingDatabase = ClingDatabase.getInstance();
        ArrayList<AddressModel> addressArray =
                (ArrayList<AddressModel>)GeoUtil.cast(mClingDatabase.getGpsInfoByLocalId(mClingDatabase.getReadableDatabase(), dayStart));


        //compute segment durations, distances and paces
        computeSegmentSpeeds(addressArray);

        return addressArray;
    }

    private void bindTrackAdapter() {
        // A track list with no rows is hidden. The first call with rows makes it visible and binds
        // TrackAdapter, and later calls only refresh it.
        if (null == trackAdapter) {

            if (null != listData && listData.size() > 0) {
                if (listView.getVisibility() != View.VISIBLE) {
                    listView.setVisibility(View.VISIBLE);
                }
                trackAdapter = new TrackAdapter(this, listData,
                        R.layout.view_map_track_status, trackKeys, trackViewIds);
                listView.setAdapter(trackAdapter);
            } else {
                listView.setVisibility(View.GONE);
            }
        } else {
            trackAdapter.notifyDataSetChanged();
        }
    }

    private void refreshTrackView() {
        // The maps are cleared first so that a second run, after the server GPS reply, does not
        // stack markers and routes on the first.
        clearMaps();
        addWorldMask();

        //draw markers and polylines
        ArrayList<AddressModel> addressArray = loadTrackPoints();
        Object[] points = toLatLngArray(addressArray);
        fitBounds(points);

        // The route is drawn from the full-resolution points before they are replaced by the
        // coarser segments.
        drawRoute(addressArray);

        // From here on only the roughly one-kilometre segments are used: they feed the pace
        // statistics, the markers and the list rows.
        addressArray = downsampleByDistance(addressArray);
        updateStatisticsPace(addressArray);
        addMarkers(addressArray);
        fillTrackList(addressArray);
    }

    private void loadRemoteTrackPoints() {
        // Reads the day's points with the flag set to true, unlike loadConnectionList. Markers are
        // numbered by list position, and the points are joined by one polyline on the active map.
        long end = dayStart + 24 * 60 * 60 - 1;
        final long d_start = dayStart;
        ArrayList<AddressModel> addressArray =
                (ArrayList<AddressModel>)GeoUtil.cast(ClingDatabase.getInstance().getGpsInfoBetween(d_start, end, true));

        if (null != addressArray && addressArray.size() > 0) {
            addMarkers(addressArray);
            Object[] points = toLatLngArray(addressArray);
            fitBounds(points);
            Object map = ClingCommonUtil.refreshGoogleMapFlag() ? googleMap : aMap;
            addRoute(map, points); //add polylines
        }
    }

    private void parseServerRecords(Map<String, Object> map) {
        // A reply without a "data" map changes nothing. With "data", any earlier serverRecords are
        // cleared first. New ConnectionRecords are built from its record list and saved to
        // FoundDevicesDb, but only when that list is non-empty.
        if (null != map) {
            Map<String, Object> data = ClingCommonUtil.getMap(map, "data");
            if (null != data) {
                ClingCommonUtil.getInteger(data, "");
                if (null != serverRecords) {
                    serverRecords.clear();
                }
                ArrayList<Map<String, Object>> records = ClingCommonUtil.getMapList(data, "");
                if (null != records && records.size() > 0) {
                    for (Map<String, Object> item : records) {
                        ConnectionRecord record = new ConnectionRecord(item);
                        if (null == serverRecords) {
                            serverRecords = new ArrayList<ConnectionRecord>();
                        }
                        serverRecords.add(record);
                    }
                    FoundDevicesDb.getInstance().saveAll(serverRecords);
                }
            }
        }
    }


    /**
     * Size of the window handed to smoothTrack: smoothing starts at every fifth index.
     */
    private static final int SMOOTH_FACTOR = 5;
    private void computeSegmentSpeeds(ArrayList<AddressModel> addressArray) {
        // Walks the points in order. At indexes 0, 5, 10 and so on, smoothTrack runs on the window
        // starting there before that point is read. Each later point gets its time and distance
        // from the previous point, and a pace of duration * 1000 / distance. For example, 30 time
        // units over 100 distance units gives a pace of 300. The first point keeps its stored
        // values.
        if (null != addressArray && addressArray.size() > 0) {
            AddressModel preAddress = null;
            for (int i = 0; i < addressArray.size(); i++) {
                if (i % SMOOTH_FACTOR == 0) {
                    smoothTrack(addressArray, i, SMOOTH_FACTOR);
                }
                AddressModel address = addressArray.get(i);
                if (null != preAddress) {
                    address.duration = address.timeStamp - preAddress.timeStamp;
                    address.distance = ClingCommonUtil.getDistance(
                            preAddress.latitude, preAddress.longitude, address.latitude, address.longitude);
                    // Steps of 0.1 or less leave the point's pace as it was, to avoid dividing by
                    // a near-zero distance.
                    if (address.distance > 0.1) {
                        address.pace = (long) ((address.duration * 1000L) / address.distance);
                    }
                }
                preAddress = address;
            }
        }
    }

    private ArrayList<AddressModel> downsampleByDistance(ArrayList<AddressModel> addressArray) {
        // Merges points into segments that close when the running distance total reaches 1000
        // times the number of segments already made, or at the last point. Since the first
        // threshold is 0, the first point always forms a segment by itself.
        ArrayList<AddressModel> result = null;

        if (null != addressArray && addressArray.size() > 0) {
            boolean newSegment = true;
            float d_segment_distance = 0; float d_segment_distance_iteration = 0;
            AddressModel segment = null;
            long m_pace_base = -1;

            // Example with step distances 0, 400, 400, 400, 400: the totals are 0, 400, 800, 1200,
            // 1600. Index 0 closes a segment of 0. Index 3 reaches the 1000 threshold with
            // distance 1200. Index 4 is the last point and closes a segment of 400. Each segment
            // takes the closing point's coordinates.
            for (int i = 0; i < addressArray.size(); i++) {
                AddressModel current = addressArray.get(i);
                if (newSegment) {
                    segment = new AddressModel();
                    segment.timeStamp = current.timeStamp; //segment start timestamp
                    segment.duration = current.duration; //segment duration
                    segment.distance = 0; //segment distance
                    segment.pace = 0; //segment pace
                    segment.deltaPace = 0; //pace delta
                    newSegment = false;
                }

                d_segment_distance_iteration += current.distance;
                // A single step over 900 replaces the running total with that step's distance
                // instead of adding to it.
                if (current.distance > 900) {
                    // check bad sampling
                    d_segment_distance_iteration = current.distance;
                }

                if ( d_segment_distance_iteration >= 1000 * (null == result ? 0 : result.size())
                        || i >= addressArray.size() - 1) {
                    // The duration runs from the timestamp of the segment's first point to that of
                    // its closing point. The distance is the running total minus the total at the
                    // previous close.
                    segment.duration = current.timeStamp - segment.timeStamp;
                    segment.distance = d_segment_distance_iteration - d_segment_distance;
                    segment.latitude = current.latitude;
                    segment.longitude = current.longitude;

                    if (segment.distance > 0) {
                        segment.pace = (long) ((segment.duration * 1000L) / segment.distance);
                    }

                    // The first segment with a positive pace becomes the baseline and gets a delta
                    // of 0. Later segments store their pace minus that baseline. Segments before
                    // it also compare against the current base, which is 0 or below.
                    if (m_pace_base <= 0) {
                        m_pace_base = segment.pace;
                    }
                    segment.deltaPace = segment.pace - m_pace_base;

                    if (null == result) {
                        result = new ArrayList<AddressModel>();
                    }
                    result.add(segment);

                    d_segment_distance = d_segment_distance_iteration;

                    newSegment = true;
                }
            }
        }
        // The result is null when the input is null or empty.
        return result;
    }

    private void addMarkers(ArrayList<AddressModel> addressArray) {
        // The first point is marked as the start and the last as the end. A single-point list gets
        // only a start marker, because the first test wins.
        if (null != addressArray && addressArray.size() > 0) {
            int type;
            float d_segment_distance = 0;
            for (int i = 0; i < addressArray.size(); i++) {
                AddressModel a = addressArray.get(i);
                type = 1; // regular point
                if (i == 0) {
                    type = 0; // start point
                } else if (i == addressArray.size() - 1) {
                    type = 2; // end point
                }

                int mindex = i;
                // In track mode the label is the cumulative distance rounded to whole kilometres.
                // For example, 1200 gives (500 + 1200) / 1000 = 1.7, shown as 1, and 1600 gives 2.
                if (mapType == MAP_DETAIL_PAGE_TYPE_TRACK) {
                    d_segment_distance += a.distance;
                    mindex = (int) ((500 + d_segment_distance) / (float) 1000);
                }

                //draw marker
                addPointMarker(a, mindex, type);
            }
        }
    }

    private void fillTrackList(ArrayList<AddressModel> addressArray) {
        // Only segments longer than 500 become rows, but every segment's distance is added to the
        // running total, so each row's "distance" is the cumulative distance up to its end. The
        // short first segment from downsampleByDistance is usually skipped this way.
        if (null != addressArray && addressArray.size() > 0) {
            if (null == listData) {
                listData = new ArrayList<Map<String, Object>>();
            }
            listData.clear();

            float d_distance_segment_sum = 0;
            for (AddressModel a : addressArray) {
                //fill data for each list item
                d_distance_segment_sum += a.distance;
                if (a.distance > 500) {
                    Map<String, Object> o = new HashMap<String, Object>();
                    o.put(trackKeys[0], (int) d_distance_segment_sum);
                    o.put(trackKeys[1], TimeUtils.formatTimeSpan(a.duration));
                    // The pace is recomputed from the segment's duration and distance in the same
                    // units as computeSegmentSpeeds. The delta comes unchanged from
                    // downsampleByDistance.
                    o.put(trackKeys[2], a.distance > 0.0f ? (long) (a.duration * 1000L / a.distance) : 0L);
                    o.put(trackKeys[3], a.deltaPace);
                    o.put(coordinateKeys[0], a.latitude);
                    o.put(coordinateKeys[1], a.longitude);
                    listData.add(o);
                }
            }
        }
    }

    private void updateStatisticsPace(ArrayList<AddressModel> addressArray) {
        // The largest pace value is the slowest speed, so it goes to setMinPace, and the smallest
        // pace goes to setMaxPace. Either is left unchanged when no segment qualifies.
        MapStatisticsView mapStatisticsView = (MapStatisticsView) findViewById(R.id.Mapv_View_Statistics_Panel);

        //find maximum pace & minimum pace
        AddressModel pmax = findExtremePoint(addressArray, true);
        if (null != pmax) {
            mapStatisticsView.setMinPace(pmax.pace);
        }

        AddressModel pmin = findExtremePoint(addressArray, false);
        if (null != pmin) {
            mapStatisticsView.setMaxPace(pmin.pace);
        }
    }

    private Object[] toLatLngArray(ArrayList<AddressModel> addressArray) {
        // Builds a LatLng array of the active provider's type, in input order, with the same
        // length as the input. Returns null for null or empty input.
        Object[] points = null;
        if (null != addressArray && addressArray.size() > 0) {
            for (int i = 0; i < addressArray.size(); i++) {
                AddressModel a = addressArray.get(i);
                if (ClingCommonUtil.refreshGoogleMapFlag()) {
                    if (null == points) {
                        points = new com.google.android.gms.maps.model.LatLng[addressArray.size()];
                    }
                    com.google.android.gms.maps.model.LatLng p = new com.google.android.gms.maps.model.LatLng(
                            a.latitude, a.longitude);
                    points[i] = p;
                } else {
                    if (null == points) {
                        points = new com.amap.api.maps.model.LatLng[addressArray.size()];
                    }
                    com.amap.api.maps.model.LatLng p = new com.amap.api.maps.model.LatLng(
                            a.latitude, a.longitude);
                    points[i] = p;
                }
            }
        }
        return points;
    }

    /**
     * Connection rows alternate white on odd positions and the comment colour on even positions.
     * Except in search mode, the duration title is reflowed into lines of up to 20 characters.
     */
    private class ConnectionAdapter extends SimpleAdapter {
        public ConnectionAdapter(Context context,
                                 List<? extends Map<String, ?>> data, int resource,
                                 String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //奇偶行交替背景色
            final View view = super.getView(position, convertView, parent);
            if (null != view) {
                view.setBackgroundColor(position % 2 == 1 ? Color.WHITE : getResources().getColor(R.color.tortavia_background_comment));

                TextView text = (TextView) view.findViewById(R.id.view_map_alarm_connection_title);
                if (MAP_DETAIL_PAGE_TYPE_SEARCHING_DEVICE_TRACK != mapType
                        && null != text && (null != text.getText())) {
                    String connectStatus = text.getText().toString();

                    int[] strLength = {20, 20}; //默认宽度20字母
                    text.setText(ClingCommonUtil.buildLinesSpannable(connectStatus, strLength, null));
                }
            }
            return view;
        }
    }

    /**
     * Track rows use the opposite stripe parity to connection rows, with white on even positions.
     * Positions here count only data rows: the header added to the list is not part of this
     * adapter.
     */
    private class TrackAdapter extends SimpleAdapter {
        // a slower segment shows in the slow-pace colour, a faster one in the fast-pace colour
        private final int mSlowerPaceColor = paceMaxColor;
        private final int mFasterPaceColor = paceMinColor;

        public TrackAdapter(Context context,
                            List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // alternate row background colors
            final View view = super.getView(position, convertView, parent);
            if (null != view) {
                view.setBackgroundColor(position % 2 == 0
                        ? Color.WHITE : getResources().getColor(R.color.tortavia_background_comment));
                Map<String, Object> item = (Map<String, Object>) ClingCommonUtil.cast(getItem(position));

                if (null != item) {
                    TextView t = null;
                    t = (TextView) view.findViewById(R.id.view_map_track_distance_num);
                    if (null != t) {
                    // The cumulative distance is rounded to whole kilometres. For example, (2300 +
                    // 500) / 1000 gives 2, and 2600 gives 3.
                    int i_km = (ClingCommonUtil.getInteger(item, trackKeys[0]) + 500) / 1000;
                    String s_km = String.format("%d%s", i_km, getString(R.string.Text_Unit_KiloMeter));
                    t.setText(ClingCommonUtil.buildHighlightedText(s_km,
                            9, -1));
                    }
                    t = (TextView) view.findViewById(R.id.view_map_track_sport_pace);
                    if (null != t) {
                        t.setText(ClingCommonUtil.buildGrayDistanceSpannable((double) ClingCommonUtil.getLong(item, trackKeys[2])));
                    }

                    t = (TextView) view.findViewById(R.id.view_map_track_sport_delta_pace);
                    if (null != t) {
                        // A positive delta means the segment is slower than the baseline: it gets
                        // a "+" and the slow colour. A negative delta gets the fast colour, and
                        // zero stays black with no sign.
                        long m_pace_delta = ClingCommonUtil.getLong(item, trackKeys[3]);
                        String s_pace_delta = "";
                        int i_pace_delta_color = getResources().getColor(R.color.tortavia_font_black);
                        if (m_pace_delta > 0) {
                            s_pace_delta = "+";
                            i_pace_delta_color = mSlowerPaceColor;
                        } else if (m_pace_delta < 0) {
                            i_pace_delta_color = mFasterPaceColor;
                        }
                        t.setText(s_pace_delta + TimeUtils.formatTimeSpan(m_pace_delta));
                        t.setTextColor(i_pace_delta_color);
                    }
                }
            }
            return view;
        }
    }
}
