package com.tortavia.cling.menu.setting;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.WheelView;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.model.DeviceConfig;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class DeviceSettingViewPagerActivity extends ClingBleBaseActivity{

    private static final String TAG = DeviceSettingViewPagerActivity.class.getSimpleName();

    private com.tortavia.clingsdk.network.ResponseListener networkCallback = new com.tortavia.clingsdk.network.ResponseListener() {


        @Override
        public void onResponse(UploadRequest request, String response) {

        }


        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {

            // A confirmed profile edit triggers a fresh settings fetch, so the device is only
            // written after the server has accepted the change and returned it through
            // user/profile/get below.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")) {
                LogUtil.log(TAG,"onResponse user/profile/edit map is "+map.toString());
                fetchDeviceSettings();
            }

            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
                hideLoading();
                LogUtil.log(TAG,"onResponse user/profile/get map is "+map.toString());
                if (bleService != null) {
                    // Which device write runs depends on the page that was saved. Page 13 sends
                    // only the language. Pages 0, 2–6, 16 and 17 reload and push the user profile.
                    // Every other page pushes the whole device configuration.
                    if (13 == currentPage) {
                        bleService.updateLanguageType(deviceConfigTemp.languageType);
                        bleService.setLanguageTypeDirectly();
                    } else if (2 == currentPage
                            || 3 == currentPage
                            || 4 == currentPage
                            || 5 == currentPage
                            || 6 == currentPage
                            || 16 == currentPage
                            || 17 == currentPage
                            || 0 == currentPage) {
                        LogUtil.log(TAG,"after onResponse user/profile/get map  setup userprofile directly is in");
                        AppState.getInstance().reloadUserProfile();
                        bleService.updateUserProfile();
                        bleService.setUserProfileDirectly();
                    } else {
                        bleService.setDeviceCfgCtx(false);
                        bleService.setupDeviceDirectly();

                    }


                } else {
                    showToast(R.string.Text_connect_device_failed);
                }

                // The callback may arrive off the UI thread, so page switching and view work are
                // posted to it. The temporary config and profile objects are cleared afterwards,
                // so the next page that is opened starts from freshly loaded data.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The old page index must be kept before currentPage is overwritten,
                        // because slidePage needs both indexes to pick a direction and to hide the
                        // old page.
                        int lastPage = currentPage;
                        currentPage = currentPosition;
                        slidePage(lastPage, currentPage);
                        showSettingPage(currentPage);

                        devCfg = null;
                        deviceConfigTemp = null;
                        deviceInfo = null;
                        deviceInfo2 = null;
                    }
                });

            }

            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/watchface")
                || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/getface")) {
                LogUtil.log(TAG,"onResponse file/watchface map is "+map.toString());
                Map<String, Object> dataMap = (Map<String, Object>)map.get("data");
                if (null != dataMap) {
                    // clockFaceStyle serves as the page number of the request. Page 1 or lower
                    // clears the list, so a new fetch replaces old results while later pages
                    // append to them.
                    if (clockFaceStyle <= 1) {
                        if (null != faceList) {
                            faceList.clear();
                        }
                    }

                    clockFaceTotalCount = ClingCommonUtil.getIntValue(dataMap, "totalcount");
                    LogUtil.log(TAG,"mnClockFaceTotalCount is "+clockFaceTotalCount);

                    ArrayList<Map<String, Object>> arrMapContents = (ArrayList<Map<String, Object>>)dataMap.get("datas");
                    if (null != arrMapContents) {
                        LogUtil.log(TAG,"arrMapContents != null");
                        if (arrMapContents.size() > 0) {
                            LogUtil.log(TAG,"arrMapContents.size is "+arrMapContents.size());

                        }
                    }

                    if (null != arrMapContents && arrMapContents.size() > 0) {
                        for (Map<String, Object> mapTemp : arrMapContents) {
                            ClockFaceInfo clocFace = new ClockFaceInfo(mapTemp);
                            if (null == faceList) {
                                faceList = new ArrayList<ClockFaceInfo>();
                            }
                            faceList.add(clocFace);
                        }
                    }

                    if (null != faceList && faceList.size() > 1) {
                        // The whole list is re-sorted after each page arrives, with the highest
                        // faceId first.
                        Collections.sort(faceList, new Comparator<ClockFaceInfo>() {
                            @Override
                            public int compare(final ClockFaceInfo lhs, final ClockFaceInfo rhs) {
                                if(lhs.faceId < rhs.faceId){
                                    return 1;
                                }else if(lhs.faceId > rhs.faceId){
                                    return -1;
                                }else{
                                    return 0;
                                }
                            }
                        });
                    }

                    // request the next page until all clock faces are loaded
                    if (null != faceList && faceList.size() < clockFaceTotalCount
                            ) {
                        // Paging stops once the collected list holds totalcount entries. For
                        // example, with a totalcount of 25 and 10 items per response, requests
                        // continue until the third page is merged.
                        clockFaceStyle++;
                        uploadClockFaceSettings();

                    }

                    LogUtil.log(TAG,"marrClockFaceList.size is "+faceList.size());
                }

                Map<String, Object> mapType = ClingCommonUtil.getMapValue(dataMap, "type");
                if (mapType != null && mapType.size() > 0) {
                    clockFace1 = ClingCommonUtil.getStringValue(mapType, "face1");
                    clockFace2 = ClingCommonUtil.getStringValue(mapType, "face2");
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showClockFaceList();
                        loadClockFaceImages();
                    }
                });
            }

            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/setface")) {
                LogUtil.log(TAG,"onResponse file/setface map is "+map.toString());
                loadClockFace(map);

            }

            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/saveface")) {
                LogUtil.log(TAG,"onResponse file/saveface map is "+map.toString());

                dbgToast("clock face id saved: "+map.toString());
            }

            // Returns false for every handled URL.
            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object data) {

            handleFileDownload(request.url, data);
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object data) {
            LogUtil.log(TAG,"onNetworkFailed is in");
            hideLoading();
            // A failed clock-face fetch shows no toast on custom-package builds. Every other
            // request failure always shows the generic network toast.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/watchface")
                    || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/getface")) {

                if (!ClingCommonUtil.isCustomPackage()) {
                    showToast(R.string.Text_network_failed_getclockface);
                }


            } else {
                showToast(R.string.Text_network_failed);
            }
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }
    };


    //UI
    private int currentPage = 0;
    /**
     * Target page index. currentPage only takes this value after the profile round trip completes.
     */
    private int currentPosition = 0;

    /**
     * Page counter for clock-face requests, starting at 1 for the first page.
     */
    private int clockFaceStyle = 1;
    private int clockFaceTotalCount = 0;
    /**
     * Merged clock-face results from all fetched pages, kept sorted by descending faceId.
     */
    private ArrayList<ClockFaceInfo> faceList = new ArrayList<ClockFaceInfo>();

    //modules
    private ClingCommunicatorService communicatorService = null;

    private List<RelativeLayout> pageLayouts = new ArrayList<>();
    private AlertDialog.Builder dialogBuilder = null;

    //data
    private DeviceConfig devCfg = null;
    /**
     * Working copies edited by the setting pages. They are nulled after each save round trip, so
     * they must be reloaded before a page reads them.
     */
    private DeviceConfig deviceConfigTemp = null;
    private UserProfile2.PaceConfig alarmRepeatTemp = null;
    private UserProfile2 deviceInfo = null;
    private UserProfile2 deviceInfo2 = null;
    private String clockFace1 = null;
    private String clockFace2 = null;


    private void setupScreenVibrationPage() {
        // After saving from this page, the activity returns to page 0.
        currentPosition = 0;
        resetNavigationBar();
        navigationBar.setNavTitle(R.string.Txtv_DeviceSetting_MainPage_ItemScreenVibrationTitle);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        // The screen vibration switch lives in page layout 4. alarmRepeatTemp must already be
        // loaded before this runs.
        ClingSwitchButton screenVibrationSwitch = (ClingSwitchButton) pageLayouts.get(4).
           findViewById(R.id.SBtn_DeviceSetting_ScreenVibration);


        screenVibrationSwitch.setSwitchState(1 == alarmRepeatTemp.touchVibration);

        screenVibrationSwitch.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
            @Override
            public void onSwitchChanged(ClingSwitchButton switchButton, boolean isOn) {
                // Only the temporary copy changes here, stored as 1 for on and 0 for off. Nothing
                // reaches the device until the save path runs.
                alarmRepeatTemp.touchVibration = isOn?1:0;
            }
        });
    }

    private void showUpdateProgress(final double progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = (ProgressBar)findViewById(R.id.ProgressBar_Clock_Face_Update);
                // progress is a fraction from 0 to 1, and the cast truncates. For example, 0.456
                // becomes 45, shown as "45%".
                int percentage = (int)(progress * 100);
                if (progressBar != null) {
                    progressBar.setProgress(percentage);
                }
                TextView progressText = (TextView)findViewById(R.id.Text_Clock_Face_Update_Percentage);
                progressText.setText(percentage + "%");
            }
        });
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    private void slidePage(int lastPage, int newPage) {
        // Returns without animating or hiding anything when both indexes name the same page.
        if (lastPage == newPage) return;

        final RelativeLayout toHide = pageLayouts.get(lastPage);
        final RelativeLayout toShow = pageLayouts.get(newPage);
        // The incoming page is made visible first, so it is already underneath when the old page
        // animates away.
        toShow.setVisibility(View.VISIBLE);

        // Moving to a lower index slides the old page out. Moving to a higher index slides the new
        // page in. Either way, the old page is hidden only when the animation ends.
        if (lastPage > newPage) {

            animatePageOut(toHide, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toShow.clearAnimation();
                    hidePage(toHide);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } else {
            animatePageIn(toShow, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toShow.clearAnimation();
                    hidePage(toHide);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    private void showNumberPopup(final int pageNum, final View textView) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_devicesetting_pop, null);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView title = (TextView) layout.findViewById(R.id.txtv_DeviceSetting_title);

        // The dialog title depends on the page number. Pages 12 and 13 share the idle-alert title,
        // and any unlisted page falls back to the generic screen title.
        if (12 == pageNum || 13 == pageNum) {
            title.setText(getString(R.string.Txtv_DeviceSetting_ScreenPage_IDLEALERTPAGE_popupTitle));
        } else if (9 == pageNum) {
            title.setText(R.string.Text_SettingDeviceSetting_VocSampleRateTitle);
        } else if (10 == pageNum) {
            title.setText(R.string.Text_SettingDeviceSetting_AlcoholSensitivity);
        } else if (15 == pageNum) {
            title.setText(R.string.Text_DeviceSetting_WarnPage_MaxHrWarnPopTitle);
        } else if (16 == pageNum) {
            title.setText(R.string.Text_DeviceSetting_WarnPage_10000STEPALARMPopTitle);
        } else if (17 == pageNum) {
            title.setText(R.string.Text_DeviceSetting_WarnPage_CalALARMPopTitle);
        } else if (18 == pageNum) {
            // Domestic and overseas regions use the v2 wording for the maximum skin temperature
            // title.
            if (GeoUtil.isDomestic() || GeoUtil.isOverseas())
                title.setText(R.string.Text_DeviceSetting_SkinTempWarnPage_MaxStWarnPopTitlev2);
            else
                title.setText(R.string.Text_DeviceSetting_SkinTempWarnPage_MaxStWarnPopTitle);
        } else if (19 == pageNum) {
            title.setText(R.string.Text_DeviceSetting_SkinTempWarnPage_MinStWarnPopTitle);
        } else {
            title.setText(getString(R.string.Txtv_DeviceSetting_ScreenPage_popupTitle));
        }

        final TextView confirmButton = (TextView) layout.findViewById(R.id.Txtv_DeviceSetting_PopConfirm);
        final TextView cancelButton = (TextView) layout.findViewById(R.id.Txtv_DeviceSetting_PopCancel);
        final WheelView chooseNum = (WheelView) layout.findViewById(R.id.Wheel_DeviceSetting_NumChoose);
        final String[] numDatas = getSettingStringArray(pageNum);
        final String currentDisplay = getSettingDisplayText();
        setupWheelView(chooseNum, numDatas, currentDisplay);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel value is written back only on confirm. Cancel discards it.
                applyWheelValue(pageNum, (TextView)textView ,chooseNum);
                alertDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(layout, 0, 0, 0, 0);
        alertDialog.getWindow();
        // The dialog cannot be cancelled, so only the confirm and cancel buttons close it.
        alertDialog.setCancelable(false);
        alertDialog.show();

        ClingCommonUtil.isCustomPackage();
    }

    /**
     * One clock-face entry, read from the server keys "faceid", "count" and "url".
     */
    public class ClockFaceInfo {
        public int faceId;
        public int count;
        public String url;
        public ClockFaceInfo(Map<String, Object> map) {
            faceId = ClingCommonUtil.getIntValue(map, "faceid");
            count = ClingCommonUtil.getIntValue(map, "count");
            url = ClingCommonUtil.getStringValue(map, "url");
        }
    }

    private int clockFaceIndex = 0;
    private String deviceName = null;
    private AlertDialog alertDialog = null;

    private byte[] clockFaceData = null;
    private int firstValue = 0;
    private int clockFaceSlot = 0;
    private boolean clockFaceChanged = false;


}
