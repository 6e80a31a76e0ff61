/*
 * Builds a lost-device report from app state and stored preferences, shows it with an editable
 * phone number, and sends it to the server when the user taps report. onCreate creates the
 * LostReportModel, fills it through the loaders in initReportData, then binds views in
 * initReportViews, which presets the phone number. The text watcher keeps the model's phoneNumber
 * in step with the field, and the click listener checks it before calling submitReport. The answer
 * arrives in networkListener, which on a positive lost id saves a record with currentTime and
 * opens MyLostedDeviceDetailsActivity with that id.
 */
package com.tortavia.cling.menu.sandbox;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.model.LostReportModel;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.LostDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class ReportMyLostedDeviceActivity extends ClingFinalBaseActivity {

    private final static String logTag = ReportMyLostedDeviceActivity.class
            .getSimpleName();

    /**
     * Only afterTextChanged acts: on every edit it copies the whole field text into the model, so
     * an emptied field leaves an empty string rather than null.
     */
    private TextWatcher phoneNumWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            lostReport.phoneNumber = s.toString();
        }
    };

    /**
     * A null or empty number shows the toast. The watcher stores the field's text, so after any edit
     * the value is a string, possibly empty.
     */
    private View.OnClickListener reportClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (lostReport.phoneNumber != null && lostReport.phoneNumber.length() > 0) {
                submitReport();
            } else {
                showToast("Please input your phone number");
            }
        }
    };

    /**
     * Only a non-zero stored longitude is copied, so a zero value leaves the model's
     * default in place.
     */
    private void loadLongitude() {
        double lastUserLongitude = ClingSharedPreferenceUtil.getInstance()
                .getLastUserLongitude();

        if (lastUserLongitude != 0) {
            lostReport.longitude = lastUserLongitude;
        }
    }

    /**
     * loadClingId must run before buildDeviceName, which reads lostReport.clingId; in the other
     * order deviceName would never be set.
     */
    private void initReportData() {

        loadCurrentTime();
        loadClingId();
        buildDeviceName();
        loadMacAddress();
        loadAddress();
        loadLatitude();
        loadLongitude();

    }

    /**
     * Creates the report model first; every loader below writes into it and initReportViews reads it.
     */
    private void submitReport() {
        // Only longitude, latitude, address and phone number are sent; the result comes back
        // through networkListener.
        if (networkRequester != null && lostReport != null) {
            networkRequester.reportLostDevice(lostReport.longitude, lostReport.latitude,
                    lostReport.address, lostReport.phoneNumber, networkListener);
        }
    }

    private void initReportViews() {

        TextView txtvBTMACAddress = (TextView) this
                .findViewById(R.id.txtv_searchingclingdevice_mac);
        // With a null MAC or cling id the TextView keeps whatever text the layout gives it.
        if (lostReport.macAddress != null) {
            txtvBTMACAddress.setText(lostReport.macAddress);
        }

        TextView txtvClingId = (TextView) this
                .findViewById(R.id.txtv_searchingclingdevice_clingid);
        if (lostReport.clingId != null) {
            txtvClingId.setText(lostReport.clingId);
        }

        EditText editPhoneNum = (EditText) this
                .findViewById(R.id.edit_searchingclingdevice_phoneNum);
        // The watcher is attached before the preset below, so the setText call also fires it and
        // writes the same string back into the model.
        editPhoneNum.addTextChangedListener(phoneNumWatcher);

        // The cached user's phone comes first; if it is null or empty the health summary username
        // is used instead, e.g. phone "" and username "user01" puts "user01" in the field.
        lostReport.phoneNumber = AppState.getInstance().getCachedUserInfo().phone;
        if (lostReport.phoneNumber == null || lostReport.phoneNumber.length() <= 0) {
            lostReport.phoneNumber = AppState.getInstance().getHealthSummary().username;
        }
        if (lostReport.phoneNumber != null) {
            editPhoneNum.setText(lostReport.phoneNumber);
        }

        TextView txtvReport = (TextView) this
                .findViewById(R.id.txtv_searchingclingdevice_report);
        txtvReport.setOnClickListener(reportClickListener);
    }

    /**
     * Null until onCreate creates it, which is why submitReport checks it.
     */
    private LostReportModel lostReport;
    /**
     * Raw seconds from TimeUtils.getCurrentSeconds, kept here even when not copied into the model,
     * and later saved with the lost id.
     */
    private long currentTime;

    private void loadCurrentTime() {
        this.currentTime = TimeUtils.getCurrentSeconds();
        // Only a time above this fixed seconds value is copied into the model; at or below it the
        // model keeps its default, while the field still holds the raw value.
        final long threshold = 1388505600;
        if (this.currentTime > threshold) {
            this.lostReport.currentTime = currentTime;
        }
    }

    private void loadMacAddress() {
        String macAddress = AppState.getInstance().deviceAddress;
        if (macAddress != null) {
            this.lostReport.macAddress = macAddress;
        }
    }

    private void loadClingId() {
        // The AppState serial number wins; if null the stored user id suffix is used, and if that
        // is null too clingId stays unset.
        String serialNo = AppState.getInstance().serialNumber;
        if (serialNo == null) {
            serialNo = ClingSharedPreferenceUtil.getInstance().getUserIdSuffix();
        }
        if (serialNo != null) {
            this.lostReport.clingId = serialNo;
        }
    }

    private void buildDeviceName() {

        String deviceName = null;
        if (this.lostReport.clingId != null) {
            // For example a model name "X1" and cling id "ABC" give "X1 ABC"; without a cling id
            // deviceName is left untouched.
            deviceName = GeoUtil.getDeviceModelName() + " "
                    + this.lostReport.clingId;
        }

        if (deviceName != null) {
            this.lostReport.deviceName = deviceName;
        }
    }

    private void loadAddress() {
        String lastAddress = ClingSharedPreferenceUtil.getInstance()
                .getLastAddress();
        if (lastAddress != null) {
            this.lostReport.address = lastAddress;
        }
    }

    /**
     * As with longitude, only a non-zero stored latitude is copied into the model.
     */
    private void loadLatitude() {
        double lastUserLatitude = ClingSharedPreferenceUtil.getInstance()
                .getLastUserLatitude();
        if (lastUserLatitude != 0) {
            this.lostReport.latitude = lastUserLatitude;
        }
    }

    /**
     * Read from the response's data map; only a value above zero is saved and passed on.
     */
    private long lostId;

    /**
     * Only onNetworkFailed and the map form of onResponse do anything; the download and string
     * callbacks are empty and onSimpleResponse returns false.
     */
    private ResponseListener networkListener = new ResponseListener() {

        @Override
        public void onFileDownloadResponse(UploadRequest req, Object resultObj) {

        }

        @Override
        public void onNetworkFailed(UploadRequest req, Object error) {
            showNetworkError(error);
        }

        @Override
        public void onResponse(UploadRequest req, String str) {

        }

        @Override
        public boolean onResponse(UploadRequest req, HashMap<String, Object> map) {

            // Only requests whose URL starts with the base URL plus "lost/report?access_token" are
            // handled; any other URL falls to the final return with no action.
            if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "lost/report?access_token")) {
                LogUtil.info(logTag, "map is " + map);
                if (map != null) {
                    final Map<String, Object> subMap = ClingCommonUtil
                            .getNestedMap(map, "data");
                    if (subMap != null) {
                        // A lostid of zero or less, or a missing data map, shows an error message
                        // and leaves the user on this page.
                        lostId = ClingCommonUtil.getLongValue(subMap, "lostid");
                        boolean checkLostResult = lostId > 0;
                        if (checkLostResult) {
                            // The record is stored before leaving the page, pairing the time
                            // captured by loadCurrentTime with the new id.
                            LostDeviceManager.getInstance().saveLostRecord(currentTime, lostId);
                            LogUtil.info(logTag, "lostId is : " + lostId);
                            final Bundle bundle = new Bundle();
                            // The lost id travels to MyLostedDeviceDetailsActivity under this
                            // bundle key.
                            bundle.putLong("BUNDLE_KEY_SEARCHING_DEVICE_DETAIL_LOST_ID", lostId);
                            startPage(MyLostedDeviceDetailsActivity.class, bundle);
                            return true;
                        }
                    }
                }
                // A null map also ends here, as does a missing data map or a lost id of zero or
                // less.
                showToast("Failed to report lost device, please try again");
                return true;
            }

            return true;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {

            return false;
        }

    };

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void findNavigationBar() {

        navigationBar = (NavigationBarView) this
                .findViewById(R.id.Navbar_searchingclingdevice_nav);
        navigationBar.setNavTitle(R.string.Text_SearchingClingDevice_NavTitle);
    }

    @Override
    protected void setActivityContentLayout() {
        this.setContentView(R.layout.activity_searchingclingdevice);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.enableTag(logTag);

        this.lostReport = new LostReportModel();

        // Must run before initReportViews, which shows macAddress and clingId and presets the phone
        // number from the model.
        initReportData();

        initReportViews();

        // The stored lost records are read only to log how many there are.
        ArrayList arrCldm = LostDeviceManager.getInstance()
                .getLostRecords();
        if (arrCldm != null) {
            LogUtil.info(logTag, "arrCldm is " + arrCldm.size());
        }
    }

}
