/*
 * Fetches the cloud clock-face catalogue page by page, shows it in a grid, marks which faces sit
 * in the four device slots, and lets the user pick a face and a slot. It then downloads that
 * face's file and pushes it to the watch over BLE. The network response handler fills the shared
 * clockfaceList, which the grid adapter and the slot previews both read. A grid tap sets
 * selectedClockfaceId and a slot tap sets replaceSlot; confirmReplace uses both. onCreate must
 * bind views and build the slot view lists before requesting the list, because both the response
 * handler and the device-info callback index those lists at 0 to 3.
 */
package com.tortavia.cling.menu.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.BaseListAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.model.ClockFaceModel;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.transfer.DeviceFileTransfer;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.FileDownloader;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.runmoresdk.util.SdkUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Uses communicatorService, networkRequester, navigationBar, showToast and the image loaders
 * without declaring them, so they come from the base activity chain.
 */
public class ClockfaceDownloadActivity  extends ClingBleBaseActivity
{
    private static final String logTag = "ClockfaceDownloadActivity";
    
    /**
     * Holds the same service as communicatorService once onCreate finds one; only onCreate uses
     * it, to register the callback and read registered device info.
     */
    private ClingCommunicatorService commService = null;
    /**
     * Set from the server's "active_face" value and only logged.
     */
    private int activeFaceId;
    private TextView deviceConnectStateView;
    private String serverUrl = null;
    /**
     * Set to the code field of the chosen face before each download; the background thread reads
     * it from here.
     */
    private String clockfaceFileUrl = null;
    /**
     * Kept after the download so the reconnect handler can resend the same bytes without fetching
     * them again.
     */
    private byte[] clockfaceFileData = null;
    /**
     * Set to 0 before each push; the reconnect handler resends only while it is below 1, so each
     * push gets at most one resend.
     */
    private int updateRetryCount = 0;
    /**
     * Set true when the device accepts a push and false when it refuses one.
     */
    private boolean isUpdating = false;
    /**
     * Face ids held in device slots 0 to 3, copied from device info; each is matched against
     * faceId in clockfaceList to pick the slot preview image.
     */
    private int clockfaceIndex0 = -1;
    private int clockfaceIndex1 = -1;
    private int clockfaceIndex2 = -1;
    private int clockfaceIndex3 = -1;
    
    /**
     * Slot image views in slot order, so index 0 is the first downloaded image; setListeners fills
     * both lists, and get(0) to get(3) would throw before that.
     */
    private ArrayList<RecyclingImageView> downloadedImageViews = new ArrayList<>();
    private ArrayList<RecyclingImageView> changeImageViews = new ArrayList<>();
    private TextView downloadTitle;
    private ProgressBar progressBar;
    private TextView progressText;
    private GridView clockfaceGrid;
    private RelativeLayout downloadMask;
    private LinearLayout changeClockfaceLayout;
    private RelativeLayout downloadWindow;
    private RecyclingImageView newClockfaceImage;
    private TextView changeHintLabel;
    private TextView changeHintText;
    private RecyclingImageView changeImage1;
    private RecyclingImageView changeImage2;
    private RecyclingImageView changeImage3;
    private RecyclingImageView changeImage4;
    private ImageView changeCheckIcon1;
    private ImageView changeCheckIcon2;
    private ImageView changeCheckIcon3;
    private ImageView changeCheckIcon4;
    private TextView okText;
    private TextView cancelText;
    private RecyclingImageView downloadedImage1;
    private RecyclingImageView downloadedImage2;
    private RecyclingImageView downloadedImage3;
    private RecyclingImageView downloadedImage4;
    private int currentFaceCount = 0;
    /**
     * Server-reported total number of faces; paging continues while clockfaceList is shorter than
     * this.
     */
    private int totalFaceCount = 0;
    /**
     * Face the user tapped in the grid; -1 means none, and cancelReplace resets it to -1.
     */
    private int selectedClockfaceId = -1;
    /**
     * Device slot 0 to 3 chosen in the replace window; -1 means none, and confirmReplace refuses
     * to start until a slot is set.
     */
    private int replaceSlot = -1;
    /**
     * Page requested next, starting at 1; a page-1 response clears clockfaceList before adding,
     * and later pages append.
     */
    private int pageIndex =1;
    private ClockfaceAdapter clockfaceAdapter= null;
    /**
     * Server faces in sorted order; the grid, the slot matching and the download URL lookup all
     * read this list.
     */
    private ArrayList<ClockFaceModel> clockfaceList = new ArrayList<ClockFaceModel>();
    /**
     * Opens the replace window for a grid face, but only when a device is connected and no GPS
     * ephemeris download is running, since both would compete for the BLE link.
     */
    private AdapterView.OnItemClickListener clockfaceClickListener = new AdapterView.OnItemClickListener()
    {
        @Override public void onItemClick(AdapterView<?> parent,View view,int position,long id)
        {
            if (communicatorService != null && communicatorService.isBleConnected()) {
                if (communicatorService.isEphemerisDownloadingNow()) {
                    showToast(R.string.Txtv_DeviceConnectMainPage_Gps_Ephermeris_Downloading);
                    return;
                }
            }
            else {
                showToast(R.string.Text_Device_No_Device_Connect);
                return;
            }
            // Takes the grid position as an index into clockfaceList, so the grid must show the
            // faces in list order.
            ClockFaceModel info = clockfaceList.get(position);
            selectedClockfaceId=info.faceId;
            String strUrl = info.url;
            // With no preview URL the window still opens, only without the new face image.
            if (strUrl != null)
            {
                loadRecyclingImage(newClockfaceImage, strUrl, downloadCallback);
            }
            setDownloadWindowVisible(true);
        }
    };
    
    /**
     * Slot taps record the slot and show only its check icon; OK and Cancel start or abandon the
     * replace. The mask's own id falls to the default branch, so taps on it change nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.Imgv_Clockface_ChangeClockface1:
                    replaceSlot = 0;
                    // All four checks are cleared first so exactly one shows after a tap.
                    hideChangeChecks();
                    changeCheckIcon1.setVisibility(View.VISIBLE);
                    break;
                case R.id.Imgv_Clockface_ChangeClockface2:
                    replaceSlot = 1;
                    hideChangeChecks();
                    changeCheckIcon2.setVisibility(View.VISIBLE);
                    break;
                case R.id.Imgv_Clockface_ChangeClockface3:
                    replaceSlot = 2;
                    hideChangeChecks();
                    changeCheckIcon3.setVisibility(View.VISIBLE);
                    break;
                case R.id.Imgv_Clockface_ChangeClockface4:
                    replaceSlot = 3;
                    hideChangeChecks();
                    changeCheckIcon4.setVisibility(View.VISIBLE);
                    break;
                case R.id.Txtv_Clockface_ChangeClockfaceOk:
                    confirmReplace();
                    break;
                case R.id.Txtv_Clockface_ChangeClockfaceCancel:
                    cancelReplace();
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Only device-info arrival is handled; every other connection, pairing and sync event is
     * ignored here.
     */
    private ClingCommunicatorService.CommunicatorCallback communicatorCallback = new ClingCommunicatorService.CommunicatorCallback() {
    
    
        @Override public void onPairingStarted() {
        
        }
    
        @Override public void onReconnectStateChanged(boolean disconnectByRemote, boolean shouldReconnect) {
        
        }
    
        @Override public void onConnectionStateChanged(boolean connected, boolean disconnectByRemote) {
        
        }
        @Override public void onPairingCompleted() {
        
        }
    
        @Override public void onPairingFailed() {
        
        }
    
        @Override public void onServiceConnected() {
        
        }
    
        @Override public void onDeviceDisconnected() {
        
        }
    
        @Override public void onSyncCompleted() {
        
        }
    
        @Override public void onSyncFailed() {
        
        }
    
        @Override public void onSyncStarted() {
        
        }
    
        @Override public void onMinuteDataAvailable(MinuteData current) {
        
        }
    
        @Override public void onDeviceConnected() {
        
        }
    
        @Override public void onFirmwareVersionAvailable(double ver) {
        
        }
    
        @Override public void onDeviceTypeAvailable(int type) {
        
        }
    
        @Override
        public void onDeviceInfoAvailable(PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo) {
            LogUtil.debug(logTag, "onDeviceInfoAvailable deviceinfo is " + deviceInfo.toString());
            // Device info arriving proves a connection, so the not-connected label is hidden.
            hideDeviceConnectState();
            clockfaceIndex0 = deviceInfo.clkfaceIndex0;
            clockfaceIndex1 = deviceInfo.clkfaceIndex1;
            clockfaceIndex2 = deviceInfo.clkfaceIndex2;
            clockfaceIndex3 = deviceInfo.clkfaceIndex3;
            LogUtil.debug(logTag, "onDeviceInfoAvailable arrClkfaceServer.size is " + clockfaceList.size());
            // If the catalogue has not arrived yet, only the slot ids are stored; the list
            // response later marks the slots from AppState device info.
            if ((clockfaceList != null) && (clockfaceList.size() > 0)) {
                // Clears every downloadState first, so a face that left the device loses its
                // downloaded label before the four slots are marked again.
                resetClockfaceSelection();
                showCurrentClockface(clockfaceIndex0, downloadedImageViews.get(0), changeImageViews.get(0));
                showCurrentClockface(clockfaceIndex1, downloadedImageViews.get(1), changeImageViews.get(1));
                showCurrentClockface(clockfaceIndex2, downloadedImageViews.get(2), changeImageViews.get(2));
                showCurrentClockface(clockfaceIndex3, downloadedImageViews.get(3), changeImageViews.get(3));
                refreshClockfaceAdapter();
            }
        }
    };
    
    /**
     * Takes progress as a fraction and shows it as a whole percent; 0.427 becomes (int)42.7 = 42,
     * shown as "42%". The cast truncates rather than rounds.
     */
    private void updateProgress(final double progress) {
        // The transfer callback may run off the UI thread, so the view updates are posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int progressPercent = (int)(progress* 100);
                progressBar.setProgress(progressPercent);
                progressText.setText(progressPercent+"%");
            }
        });
    }
    
    // order: (0 1 2 3)
    private void downloadAndUpdateClockface(int faceIndex, int index) {
        // Finds the face whose faceId equals faceIndex and uses its code field as the file URL,
        // then fetches and pushes the file to device slot index on a new thread. The loop does not
        // break, so if ids repeat, the last match wins.
        LogUtil.debug(logTag, "用 %d 更新 表盘 %d",faceIndex,index);
        for ( ClockFaceModel info : clockfaceList ) {
            if (info.faceId==faceIndex)
            {
                clockfaceFileUrl = info.code;
                
            }
        }
        // Without a known URL, nothing is downloaded or sent.
        if (clockfaceFileUrl == null) {
            return;
        }
        LogUtil.debug(logTag, "strClockFaceFileUrl is " + clockfaceFileUrl);
        
        // The HTTP read blocks, so it runs off the UI thread; the visibility helper it calls posts
        // its work to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    showDefaultWaitingDialog();
                    
                    FileDownloader fileDownloader = new FileDownloader();
                    InputStream inputStream = fileDownloader.openStream(clockfaceFileUrl);
                    // A null stream means the request failed; the wait dialog and window are
                    // closed before the network error toast.
                    if (inputStream == null) {
                        dismissWaitingDialog();
                        setDownloadWindowVisible(false);
                        showToast(R.string.Text_network_failed);
                        return;
                    }
                    
                    // The finally block closes the stream even when readBytes throws; that
                    // exception then reaches the outer catch.
                    try {
                        clockfaceFileData = fileDownloader.readBytes(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    dismissWaitingDialog();
                    
                    // An empty or missing body is treated like a network failure, and nothing is
                    // sent to the device.
                    if (clockfaceFileData == null || clockfaceFileData.length <= 0) {
                        setDownloadWindowVisible(false);
                        showToast(R.string.Text_network_failed);
                        return;
                    }
                    LogUtil.debug(logTag, "ClockFace file size: " + clockfaceFileData.length + ", index: "+index);
    
                    updateRetryCount = 0;
                    LogUtil.trace(logTag);
                    // updateClockFace returns whether the transfer started; the callback below
                    // reports progress and the result later. On true the window stays in progress
                    // mode, and on false it closes with a toast.
                    if (communicatorService.updateClockFace(clockfaceFileData, clockfaceFileData.length, index, new DeviceFileTransfer.ClockfaceUpdateCallback() {
                        @Override
                        public void onFileDownloadSucceeded() {
                            LogUtil.debug(logTag, "onFileDownloadSucceeded!");
                            dismissWaitingDialog();
                            showToast(R.string.TEXT_UpdateSettingSuccess);
                            // On success the slot choice is cleared and the chosen face id is
                            // written into the shared AppState device info for the written slot.
                            // An index outside 0 to 3 updates no slot.
                            replaceSlot = -1;
                            setDownloadWindowVisible(false);
                            if (index==0)
                                AppState.getInstance().getDeviceInfoContext().clkfaceIndex0=selectedClockfaceId;
                            else if (index==1)
                                AppState.getInstance().getDeviceInfoContext().clkfaceIndex1=selectedClockfaceId;
                            else if (index==2)
                                AppState.getInstance().getDeviceInfoContext().clkfaceIndex2=selectedClockfaceId;
                            else if (index==3)
                                AppState.getInstance().getDeviceInfoContext().clkfaceIndex3=selectedClockfaceId;
                            LogUtil.debug(logTag, "ClingData.getInstance().getDeviceInfo().clkfaceIndex 0:%d  1:%d  2:%d  3:%d",AppState.getInstance().getDeviceInfoContext().clkfaceIndex0,AppState.getInstance().getDeviceInfoContext().clkfaceIndex1,AppState.getInstance().getDeviceInfoContext().clkfaceIndex2,AppState.getInstance().getDeviceInfoContext().clkfaceIndex3);
                            // Redraws the slots from AppState, which now holds the new id, so the
                            // grid and previews show the result without waiting for new device
                            // info.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ((clockfaceList != null) && (clockfaceList.size() > 0)) {
                                        resetClockfaceSelection();
                                        showCurrentClockface(AppState.getInstance().getDeviceInfoContext().clkfaceIndex0,
                                                downloadedImageViews.get(0), changeImageViews.get(0));
                                        showCurrentClockface(AppState.getInstance().getDeviceInfoContext().clkfaceIndex1,
                                                downloadedImageViews.get(1), changeImageViews.get(1));
                                        showCurrentClockface(AppState.getInstance().getDeviceInfoContext().clkfaceIndex2 ,
                                                downloadedImageViews.get(2), changeImageViews.get(2));
                                        showCurrentClockface(AppState.getInstance().getDeviceInfoContext().clkfaceIndex3,
                                                downloadedImageViews.get(3), changeImageViews.get(3));
                                        refreshClockfaceAdapter();
                                    }
                                }
                            });
                        }
    
                        @Override
                        public void onFileDownloadFailed(int errorCode, String errorMsg) {
                            LogUtil.debug(logTag, "onFileDownloadFailed: " + errorCode);
                            dismissWaitingDialog();
                            showToast(R.string.TEXT_UpdateSettingFailed);
                            setDownloadWindowVisible(false);
                        }
    
                        @Override
                        public void onFileDownloadProgress(Object progress) {
                            LogUtil.debug(logTag, "file downloading: " + progress);
                            // Assumes the transfer reports progress as a Double fraction; any
                            // other type would throw ClassCastException here.
                            updateProgress((Double)progress);
                        }
    
                        @Override
                        public void onFileDownloadBleDisconnected() {
                            LogUtil.debug(logTag, "onFileDownloadBleDisconnected()");
                            dismissWaitingDialog();
                            showToast(R.string.TEXT_UpdateSettingFailed);
                            setDownloadWindowVisible(false);
                        }
    
                        @Override
                        public void onFileDownloadBleConnected() {
                            LogUtil.debug(logTag, "onFileDownloadBleConnected()");
                            // A reconnect during a transfer resends the file once. With
                            // updateRetryCount at 0 it resends and the count becomes 1; a second
                            // reconnect only raises the count. Passing this keeps the same
                            // handlers for the retry.
                            if (updateRetryCount < 1) {
                                if (communicatorService.updateClockFace(clockfaceFileData, clockfaceFileData.length, index, this)) {
                                    setDownloadWindowVisible(true);
                                    isUpdating = true;
                                }
                            }
                            updateRetryCount++;
                        }
                    })) {
                        setDownloadWindowVisible(true);
                        isUpdating = true;
                    } else {
                        setDownloadWindowVisible(false);
                        isUpdating = false;
                        showToast(R.string.TEXT_WAITING_MESSAGE_NETWORK_TITLE);
                    }
                }
                catch (Exception e) {
                    dismissWaitingDialog();
                    setDownloadWindowVisible(false);
                    showNetworkError(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    /**
     * Marks the first face whose faceId equals curDevIndex as downloaded and loads its image into
     * both slot views. If no face matches, for example an id of -1 or one missing from the server
     * list, both views keep whatever they showed before.
     */
    private void showCurrentClockface(int curDevIndex, RecyclingImageView downloadedImage, RecyclingImageView changeImage) {
        LogUtil.debug(logTag, "match Curdevclkindex:%d",curDevIndex);
        for ( ClockFaceModel info : clockfaceList ) {
            if (info.faceId==curDevIndex)
            {
                info.downloadState = 1;
                String strUrl = info.url;
                if (strUrl != null && strUrl.length() > 0) {
                    LogUtil.debug(logTag, "strUrl is " + strUrl);
                    loadRecyclingImage(downloadedImage, strUrl, downloadCallback);
                    loadRecyclingImage(changeImage, strUrl, downloadCallback);
                }
                break;
            }
        }
    }
    
    /**
     * Builds the grid data on the UI thread. The first call creates and attaches the adapter, and
     * later calls swap its items; an empty list leaves the grid unchanged.
     */
    private void refreshClockfaceAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Map<String, Object>> itemsList = buildAdapterData();
                if (itemsList != null && itemsList.size() > 0) {
                    if (clockfaceAdapter == null) {
                        clockfaceAdapter = new ClockfaceAdapter(ClockfaceDownloadActivity.this, itemsList);
                        clockfaceGrid.setAdapter(clockfaceAdapter);
                    }
                    else {
                        clockfaceAdapter.updateItems(itemsList);
                    }
                }
            }
        });
    }
    
    /**
     * Hides the not-connected label; it is posted because callers include network and BLE
     * callbacks.
     */
    private void hideDeviceConnectState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceConnectStateView.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * All faces go into a single map under CLOCKFACE_FILE_TAG, a section whose list the adapter
     * shows one face a row. Returns null when the list is empty, and the caller then leaves the
     * grid as it is.
     */
    private ArrayList<Map<String, Object>> buildAdapterData() {
        ArrayList<Map<String, Object>> itemsList = null;
        if (clockfaceList != null && clockfaceList.size() > 0) {
            itemsList = new ArrayList<Map<String, Object>>();
            Map<String, Object> item = new HashMap<String, Object>();
            item.put(ClockfaceAdapter.CLOCKFACE_FILE_TAG,clockfaceList);
            itemsList.add(item);
        }
        return itemsList;
    }
    
    /**
     * Showing only makes the mask and window visible and keeps any layout confirmReplace set.
     * Hiding undoes that layout (bottom margin 0, white background) and returns the window to
     * selection mode, so the next open starts clean.
     */
    private void setDownloadWindowVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    downloadMask.setVisibility(View.VISIBLE);
                    downloadWindow.setVisibility(View.VISIBLE);
                }
                else {
                    downloadMask.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)downloadWindow.getLayoutParams();
                    params.bottomMargin = 0;
                    downloadWindow.setLayoutParams(params);
                    downloadWindow.setBackgroundColor(getColor(R.color.white));
                    downloadWindow.setVisibility(View.GONE);
                    setDownloadingState(false);
                }
            }
        });
    }
    
    /**
     * True switches the window to progress mode: preview, slot picker and buttons are hidden and
     * the hint says downloading. False restores selection mode, clears the checks and resets
     * progress to 0%.
     */
    private void setDownloadingState(final boolean downloading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloading) {
                    downloadTitle.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    newClockfaceImage.setVisibility(View.GONE);
                    changeHintText.setVisibility(View.GONE);
                    changeClockfaceLayout.setVisibility(View.GONE);
                    changeHintLabel.setText(R.string.Text_Device_Clockface_is_downloading);
                    changeHintLabel.setTextColor(getColor(R.color.cloudhealth_setting_blue));
                    okText.setVisibility(View.GONE);
                    cancelText.setVisibility(View.GONE);
                }
                else {
                    downloadTitle.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    changeClockfaceLayout.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.GONE);
                    newClockfaceImage.setVisibility(View.VISIBLE);
                    changeHintText.setVisibility(View.VISIBLE);
                    changeHintLabel.setText(R.string.Text_Device_Clockface_Please_Select);
                    changeHintLabel.setTextColor(getColor(R.color.cloudhealth_font_deepgrey));
                    okText.setVisibility(View.VISIBLE);
                    cancelText.setVisibility(View.VISIBLE);
                    hideChangeChecks();
                    progressBar.setProgress(0);
                    progressText.setText("0%");
                }
            }
        });
    }
    
    /**
     * Looks up every view from the content layout; setListeners and all later code read these
     * fields, so this must run first.
     */
    private void bindViews() {
        clockfaceGrid = (GridView)findViewById(R.id.Grdv_Clockface_NewestClockfaceContainer);
        downloadedImage1 = (RecyclingImageView)findViewById(R.id.Imgv_Clockface_DownloadedClockface1);
        downloadedImage2 = (RecyclingImageView)findViewById(R.id.Imgv_Clockface_DownloadedClockface2);
        downloadedImage3 = (RecyclingImageView)findViewById(R.id.Imgv_Clockface_DownloadedClockface3);
        downloadedImage4 = (RecyclingImageView)findViewById(R.id.Imgv_Clockface_DownloadedClockface4);
        changeHintText = (TextView)findViewById(R.id.Txtv_Clockface_ChangeHint);
        newClockfaceImage = (RecyclingImageView)findViewById(R.id.Imgv_Clockface_NewClockfaceGetted);
        changeImage1 = (RecyclingImageView)findViewById(R.id.Imgv_Clockface_ChangeClockface1);
        changeImage2 = (RecyclingImageView)findViewById(R.id.Imgv_Clockface_ChangeClockface2);
        changeImage3 = (RecyclingImageView)findViewById(R.id.Imgv_Clockface_ChangeClockface3);
        changeImage4 = (RecyclingImageView)findViewById(R.id.Imgv_Clockface_ChangeClockface4);
        changeCheckIcon1 = (ImageView)findViewById(R.id.Imgv_Clockface_ChangeClockfaceCheck1);
        changeCheckIcon2 = (ImageView)findViewById(R.id.Imgv_Clockface_ChangeClockfaceCheck2);
        changeCheckIcon3 = (ImageView)findViewById(R.id.Imgv_Clockface_ChangeClockfaceCheck3);
        changeCheckIcon4 = (ImageView)findViewById(R.id.Imgv_Clockface_ChangeClockfaceCheck4);
        deviceConnectStateView = (TextView)findViewById(R.id.Txtv_Clockface_DeviceConnectState);
        downloadTitle = (TextView)findViewById(R.id.Txtv_Clockface_DownloadTitle);
        progressBar = (ProgressBar)findViewById(R.id.PBar_Clockface_ChangeClockfaceProgress);
        progressText = (TextView)findViewById(R.id.Txtv_Clockface_ChangeClockfaceProgress);
        downloadMask = (RelativeLayout)findViewById(R.id.Rlay_Clockface_DownloadMask);
        changeClockfaceLayout = (LinearLayout)findViewById(R.id.Llay_Clockface_ChangeClockface);
        downloadWindow = (RelativeLayout)findViewById(R.id.Rlay_Clockface_DownloadWindow);
        cancelText = (TextView)findViewById(R.id.Txtv_Clockface_ChangeClockfaceCancel);
        okText = (TextView)findViewById(R.id.Txtv_Clockface_ChangeClockfaceOk);
        changeHintLabel = (TextView)findViewById(R.id.Txtv_Clockface_ChangeClockfaceHint);
    }
    
    /**
     * Adds the four image views in the order 1 to 4, so list index equals device slot index, then
     * blanks them all. The grid gets its item listener here.
     */
    private void setListeners() {
        downloadedImageViews.add(downloadedImage1);
        downloadedImageViews.add(downloadedImage2);
        downloadedImageViews.add(downloadedImage3);
        downloadedImageViews.add(downloadedImage4);
        changeImageViews.add(changeImage1);
        changeImageViews.add(changeImage2);
        changeImageViews.add(changeImage3);
        changeImageViews.add(changeImage4);
        clearClockfaceImages();
        clockfaceGrid.setOnItemClickListener(clockfaceClickListener);
        downloadMask.setOnClickListener(clickListener);
        cancelText.setOnClickListener(clickListener);
        okText.setOnClickListener(clickListener);
        changeImage1.setOnClickListener(clickListener);
        changeImage2.setOnClickListener(clickListener);
        changeImage3.setOnClickListener(clickListener);
        changeImage4.setOnClickListener(clickListener);
    }
    
    /**
     * Hides only the check icons; replaceSlot keeps its value.
     */
    private void hideChangeChecks() {
        changeCheckIcon1.setVisibility(View.GONE);
        changeCheckIcon2.setVisibility(View.GONE);
        changeCheckIcon3.setVisibility(View.GONE);
        changeCheckIcon4.setVisibility(View.GONE);
    }
    
    /**
     * Needs a chosen slot. It lifts the window 200dp with a transparent background and switches to
     * progress mode before the download starts, so the progress bar is visible when updates
     * arrive.
     */
    private void confirmReplace() {
        if( replaceSlot < 0 ) {
            showToast(R.string.Text_Device_Clockface_Select_Replace);
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)downloadWindow.getLayoutParams();
        params.bottomMargin = ClingCommonUtil.dpToPx(200.0F);
        downloadWindow.setLayoutParams(params);
        downloadWindow.setBackgroundColor(getColor(R.color.transparent));
        setDownloadingState(true);
        downloadAndUpdateClockface(selectedClockfaceId, replaceSlot);
    }
    
    /**
     * Closing the window first also returns it to selection mode, then both choices are cleared so
     * a later OK cannot reuse them.
     */
    private void cancelReplace() {
        setDownloadWindowVisible(false);
        selectedClockfaceId = -1;
        replaceSlot = -1;
    }
    
    /**
     * Requests page pageIndex with 50 faces per page; the response handler raises pageIndex and
     * calls back here until the list is complete. With totalcount 120: page 1 gives 50, page 2
     * gives 100, page 3 gives 120, and paging stops. Nothing is sent when networkRequester is
     * null.
     */
    private void requestClockfaceList() {
        if (networkRequester != null)
        {
            int selectedUserId = AppState.getInstance().getCurrentUserId();
            networkRequester.getCloudClockfaceList(selectedUserId, pageIndex, 50, downloadCallback);
        }
    }
    
    /**
     * Resource 0 clears each slot image until a matching face loads.
     */
    private void clearClockfaceImages() {
        for (RecyclingImageView iv : downloadedImageViews) {
            iv.setImageResource(0);
        }
        for (RecyclingImageView iv : changeImageViews) {
            iv.setImageResource(0);
        }
    }
    
    /**
     * Sets every face's downloadState to 0, so the adapter shows all faces as not downloaded until
     * slots are marked again.
     */
    private void resetClockfaceSelection(){
        if ((clockfaceList != null) && (clockfaceList.size() > 0)) {
            for ( ClockFaceModel info : clockfaceList ) {
                info.downloadState = 0;
            }
        }
    }
    
    /**
     * Serves both the catalogue request and the image loads; image responses go to
     * onFileDownloadResponse, and JSON responses go to the map handler below.
     */
    private ResponseListener downloadCallback = new ResponseListener(){
        @Override
        public void onResponse(UploadRequest request, String response) {}
        
        @Override
        public void onNetworkFailed(UploadRequest request, Object error) {
        }
        
        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response){return false;}
        
        @Override
        public void onFileDownloadResponse(UploadRequest request,Object progress) {
            // Hands the loaded file to loadImage keyed by its request URL, which links it to the
            // view that asked for it.
            if(request != null && request.url != null){
                LogUtil.debug(logTag, "onFileDownloadResponse(), url: %s", request.url);
                loadImage(request.url, progress);
            }
        }
        
        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
            // Picks the action by endpoint URL prefix; only the getface response changes state,
            // and the other two are just logged.
            if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/myface")){
                LogUtil.debug(logTag, "onResponse file/myface map is" + map.toString());
                
            }
            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/getface")){
                LogUtil.debug(logTag, "onResponse file/getface map is" + map.toString());
                Map<String,Object> dataMap = (Map<String,Object>)map.get("data");
                if (dataMap!=null) {
                    // totalcount is the server's full face count, used below to decide whether
                    // another page is needed.
                    totalFaceCount = ClingCommonUtil.getIntValue(dataMap, "totalcount");
                    LogUtil.debug(logTag, "nServerTotalFaceCount is " + totalFaceCount);
                    Map<String,Object> myFaceMap = (Map<String,Object>)dataMap.get("myface");
                    activeFaceId = ClingCommonUtil.getIntValue(myFaceMap, "active_face");
                    LogUtil.debug(logTag, "nActiveFaceId is " + activeFaceId);
                    if (myFaceMap != null)
                    {
                        ArrayList<Map<String,Object>> finishedFacesListMap = SdkUtils.getList(myFaceMap,"faces");
                        if (finishedFacesListMap != null && finishedFacesListMap.size()>0) {
                            for (int i = 0;i < finishedFacesListMap.size();i++) {
                                Map<String,Object> faceMap = finishedFacesListMap.get(i);
                                ClockFaceModel faceModelOne = new ClockFaceModel(faceMap);
                            }
                        }
                    }
                    ArrayList<Map<String,Object>> facesListMap = SdkUtils.getList(dataMap,"datas");
                    if (facesListMap!=null && facesListMap.size()>0) {
                        // Only page 1 clears the list, so a new request from page 1 replaces old
                        // faces while later pages append to them.
                        if (pageIndex<=1)
                            clockfaceList.clear();
                        for (int i=0;i<facesListMap.size();i++){
                            Map<String,Object> faceMap = facesListMap.get(i);
                            ClockFaceModel serverModelOne = new ClockFaceModel(faceMap);
                            clockfaceList.add(serverModelOne);
                        }
                        LogUtil.debug(logTag, "onResponse arrClkfaceServer.size is " + clockfaceList.size());
                        // Asks for the next page while faces are missing; the rest of this page's
                        // handling still runs now.
                        if (clockfaceList.size()<totalFaceCount) {
                            pageIndex++;
                            requestClockfaceList();
                        }
                        if (clockfaceList.size()>1) {
                            // Sorts with ClockFaceModel's own ordering after each page, so the
                            // grid order can change as more pages arrive.
                            Collections.sort(clockfaceList);
                        }
                        // Without a BLE connection it returns before marking slots and before
                        // refreshClockfaceAdapter, so the grid stays unfilled until device info
                        // arrives through the communicator callback.
                        if (communicatorService != null && communicatorService.isBleConnected()) {
                        } else {
                            return true;
                        }
                        hideDeviceConnectState();
                        // Reads the slot ids from the shared AppState device info rather than
                        // waiting for the callback, so a face written earlier in this session
                        // shows at once.
                        PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo = AppState.getInstance().getDeviceInfoContext();
                        LogUtil.debug(logTag, "networkresponse deviceinfo is " + deviceInfo.toString());
                        clockfaceIndex0 = deviceInfo.clkfaceIndex0;
                        clockfaceIndex1 = deviceInfo.clkfaceIndex1;
                        clockfaceIndex2 = deviceInfo.clkfaceIndex2;
                        clockfaceIndex3 = deviceInfo.clkfaceIndex3;
                        if ((clockfaceList != null) && (clockfaceList.size() > 0)) {
                            resetClockfaceSelection();
                            showCurrentClockface(clockfaceIndex0, downloadedImageViews.get(0), changeImageViews.get(0));
                            showCurrentClockface(clockfaceIndex1, downloadedImageViews.get(1), changeImageViews.get(1));
                            showCurrentClockface(clockfaceIndex2, downloadedImageViews.get(2), changeImageViews.get(2));
                            showCurrentClockface(clockfaceIndex3, downloadedImageViews.get(3), changeImageViews.get(3));
                            refreshClockfaceAdapter();
                        }
                    }
                }
            }
            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/setface")){
                LogUtil.debug(logTag, "onResponse file/setface map is" + map.toString());
            }
            // Returns true for every URL, including ones not matched above.
            return true;
        }
    };

    /**
     * Back is ignored while the mask is visible, which covers both selection and a running
     * transfer, so leaving cannot cut off a push.
     */
    @Override
    protected void goBack(){
        if (downloadMask.getVisibility() == View.VISIBLE) {
            return;
        }
        super.goBack();
    }
    
    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_Clockface_Navigationbar);
        navigationBar.setNavTitle("表盘下载");
    }
    
    /**
     * Views must be bound and the slot lists built before anything else, since the callbacks and
     * the network response index them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LogUtil.trace(logTag);
        bindViews();
        setListeners();
        if (communicatorService != null)
        {
            LogUtil.debug(logTag, "onCreate mClingCommService != null");
            commService = communicatorService;
            // Registers this activity's callback so device-info updates reach
            // onDeviceInfoAvailable.
            commService.SetCommCallback(communicatorCallback);
            LogUtil.debug(logTag, "onCreate deviceinfo is " + commService.getmRegDeviceInfo().toString());
            // With a connection already up, the not-connected label is hidden at once instead of
            // waiting for device info.
            if (communicatorService.isBleConnected()) {
                hideDeviceConnectState();
            }
        }
        else
        {
            LogUtil.debug(logTag, "onCreate mClingCommService == null");
        }
        // The catalogue is requested even without a device; slot marking and the grid then wait
        // for a connection.
        requestClockfaceList();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_clockface);
    }
    
    /**
     * Grid adapter whose rows are ClockFaceModel items, each showing the face image and a download
     * or downloaded label.
     */
    private class ClockfaceAdapter extends BaseListAdapter {
        /**
         * Key under which buildAdapterData stores clockfaceList in the adapter's single data map.
         */
        private static final String CLOCKFACE_FILE_TAG = "clockfacelist";
        
        public ClockfaceAdapter(Context context, List<? extends Map<String, ?>> mData) {
            super(context, mData);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates once per row view and keeps the child lookups in the tag, so a recycled
            // view reuses its holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_item_clockfacedownload, null);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            
            Object obj = getItem(position);
            // A position with no item returns the view as it is, without changing its label or
            // image.
            if (convertView == null || obj == null) return convertView;
            ClockFaceModel clockfaceInfo = (ClockFaceModel)obj;
            
            ViewHolder holder = (ViewHolder)convertView.getTag();
            
            // downloadState is 1 only for faces that showCurrentClockface matched to a device
            // slot, so those rows read "downloaded".
            if (clockfaceInfo.downloadState > 0) {
                holder.downloadText.setText(ClockfaceDownloadActivity.this.getResources().getString(R.string.TEXT_DOWNLOADED));
            }
            else {
                holder.downloadText.setText(ClockfaceDownloadActivity.this.getResources().getString(R.string.TEXT_DOWNLOAD));
            }
            
            String url = clockfaceInfo.url;
            // Rows with an empty URL keep whatever image the recycled view last showed.
            if (url != null && url.length() > 0) {
                loadImage(holder.iconImage, url);
            }
            
            return convertView;
        }
        
        private class ViewHolder {
            public RecyclingImageView iconImage;
            public TextView downloadText;
            
            public ViewHolder(View v) {
                iconImage = (RecyclingImageView)v.findViewById(R.id.Imgv_ClockfaceDownloadItem_Icon);
                downloadText = (TextView)v.findViewById(R.id.Txtv_ClockfaceDownloadItem_Download);
            }
        }
    }
}
