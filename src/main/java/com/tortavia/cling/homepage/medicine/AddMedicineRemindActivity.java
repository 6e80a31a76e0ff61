/*
 * Collects one medicine reminder (a time of day, a weekday mask and a list of pills) and saves it
 * to the server in two stages. Each pill goes to pill/editpill, after an image upload if it has no
 * image URL, and then a reminder naming the accepted pill ids goes to pill/editreminder. Every
 * network result arrives in requestListener, which routes by URL prefix. It records pills in
 * uploadedPills, successedPillIds, successedPills and failedPills, and decides when the reminder
 * may follow. A saved reminder triggers a pill/allreminder fetch that rebuilds the local reminder
 * table, pushes reminders to the device and closes the screen, while launching with any extras
 * loads an existing reminder for editing.
 */
package com.tortavia.cling.homepage.medicine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.ReminderSelectWeekdayView;
import com.tortavia.cling.PickerDialogs.MedicineEditNumberDialog;
import com.tortavia.cling.PickerDialogs.MedicinesHistoryDialog;
import com.tortavia.cling.PickerDialogs.TakeOrChoosePhotoDialog;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.DoubleClickGuard;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.cling.util.blur.BlurUtil;
import com.tortavia.clingsdk.database2.MedecineInfoDb;
import com.tortavia.clingsdk.database2.MedecineRemindDb;
import com.tortavia.clingsdk.model.PillInfoModel;
import com.tortavia.clingsdk.model.PillReminderModel;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AndroidVersion;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.PathConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for the save button, the photo dialog buttons, the number dialog, the
 * history dialog and the adapter's photo and name callbacks, so every list edit flows back into
 * this class.
 */
public class AddMedicineRemindActivity extends ClingBleBaseActivity implements View.OnClickListener, MedicineEditNumberDialog.MedicineNumListener, MedicineDialogAdapter.MedicineSelectListener, MedicineRemindAdapter.PhotoClickListener, MedicineRemindAdapter.NameChangeListener {
    /**
     * Counts calls to scrollToAddMedicine since initData reset it, and its value picks which
     * branch computes the scroll target. Being static, it is shared by every instance of this
     * screen.
     */
    public static int scrollNumber;

    /**
     * Built by uploadReminder and read again when the pill/editreminder response returns, where it
     * receives the server id and is written to the local reminder table.
     */
    private static PillReminderModel reminderToUpload;
    private ScrollView scrollView;
    private RelativeLayout addMedicineLayout;
    private RecyclerView pillRecyclerView;
    private MedicineRemindAdapter medicineAdapter;
    private ArrayList<PillInfoModel> pills;
    /**
     * Pills sent to pill/editpill, keyed by the request time from uploadPill. The server echoes
     * that time back (data.time on success, async_time on failure) so a response can be matched to
     * its pill. Two uploads with the same time value share one key, and the later one replaces the
     * earlier.
     */
    private Map<Long, PillInfoModel> uploadedPills;
    /**
     * Failed pills under the same time keys as uploadedPills; while this is non-empty and every
     * row has been sent, the save button retries these instead of sending the reminder.
     */
    private Map<Long, PillInfoModel> failedPills;
    /**
     * Server pill ids accepted so far, without duplicates, in order of success; uploadReminder
     * joins them into the reminder's pill list.
     */
    private ArrayList<Integer> successedPillIds;
    /**
     * Copies of each accepted pill taken at success time, keyed by server id;
     * hasEditedUploadedPills compares the live rows against them to spot later edits.
     */
    private Map<Integer, PillInfoModel> successedPills;
    /**
     * Server reminder id sent with the reminder; it stays 0 for a new reminder and is loaded from
     * the database in edit mode.
     */
    private int remindId = 0;
    /**
     * Local id kept when editing, so the updated reminder keeps its own id instead of taking the
     * highest-plus-one id.
     */
    private int localReminderId;
    private ReminderSelectWeekdayView weekdaySelector;
    /**
     * 127 has the low seven bits set, so every flag of the mask starts on; weekday clicks and
     * uploadReminder both refresh it from weekdaySelector.
     */
    private int weekdayMask = 127;
    private TimePicker timePicker = null;
    /**
     * Scroll target measured on the first scroll; together with scrollOffsetStep it lets later
     * targets be extrapolated instead of measured.
     */
    private int firstScrollOffset = 0;
    private int scrollOffsetStep = 0;
    private TextView historyButton;
    private MedicinesHistoryDialog historyDialog;
    private TakeOrChoosePhotoDialog photoDialog;
    /**
     * Holds the last result of isLastPillIncomplete and is overwritten on each call.
     */
    private boolean pillIncomplete = true;
    /**
     * Set by retryFailedPills; from then on, a successful pill response that leaves failedPills
     * empty sends the reminder.
     */
    private boolean retryingFailedPills = false;
    private boolean isFromEdit = false;
    /**
     * Set when save had to send the last pill itself; while it stays set, each successful pill
     * response sends the reminder.
     */
    private boolean rightBtnClicked = false;
    /**
     * Set when a pill had neither its own image URL nor a stored default, so the pill waits on the
     * image upload. The image response then stores the returned URL as the default and sends the
     * pill.
     */
    private boolean waitingForImage = false;
    /**
     * Row whose photo was tapped; it is kept across the camera, album and crop round trips and
     * read when the cropped image comes back.
     */
    private static int clickedImagePosition;


    @Override
    protected void setActivityContentLayout() {
        super.setActivityContentLayout();
        this.setContentView(R.layout.activity_add_medicine_remind);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace("AddMedicineRemindActivity");
        // initViews finds the views, loads the data and builds the list adapter.
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag set by uploadImage when the screen is shown again, for example after
        // returning from the camera or album.
        if (imageUploading){
            imageUploading = false;
        }
    }

    /**
     * 从父类继承而来，方便实现点击navigation右上角按钮的功能
     */
    @Override
    protected void onNavText1Clicked() {
        super.onNavText1Clicked();
        // The checks run in a fixed order: edited accepted pills, then edit mode, then the
        // all-sent case, then an unsent but complete last row. Only the first match acts.
        if (DoubleClickGuard.isDoubleClick()) {
            return;
        }
        //是否是已经上传的药品列表,有一个药品发生了变化就重新上传全部药品
        if (pills != null && hasEditedUploadedPills()) {
            LogUtil.debug("AddMedicineRemindActivity", "has edited uploaded pills");
            uploadAllPills();
            return;
        }

        //是否是从编辑进入
        if (isFromEdit && pills != null) {
            LogUtil.debug("AddMedicineRemindActivity", "onNavRightBtnClicked() from edit");
            uploadAllPills();
        } else if (uploadedPills.size() == medicineAdapter.getItemCount()) {//都已经上传过
            LogUtil.debug("AddMedicineRemindActivity", "onNavRightBtnClicked() all pill has been uploaded");
            if (failedPills.isEmpty()) {
                uploadReminder();
            } else {
                retryFailedPills(failedPills);
            }
        } else if (!isLastPillIncomplete()) {// 一种特殊情况，用户不断点击右上角保存按钮，这时会有最后一种情况，并没有点击增加药品按钮，因此，最后一个药品未上传
            LogUtil.debug("AddMedicineRemindActivity", "onNavRightBtnClicked() the last pill has not been uploaded, failedRequestedPills : " + failedPills);
            // rightBtnClicked makes the success response for this last pill send the reminder.
            rightBtnClicked = true;
            uploadPillWithImage(getLastPill(), medicineAdapter.getItemCount() - 1);
        } else {
            // The last row is incomplete and not every row was sent, so only a prompt is shown.
            showToast(R.string.add_medicine_reminder_toast, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 1. 上传pill，支持图片
     * 2. 若此时点击保存按钮，也不一定会马上上传reminder，而是需要保证前1个步骤先完成，才上传reminder
     */
    private ResponseListener requestListener = new ResponseListener() {


        @Override
        public void onFileDownloadResponse(UploadRequest request, Object result) {
            LogUtil.debug("AddMedicineRemindActivity", "onFileDownloadResponse()");
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object reason) {
            // A failure payload is handled only when it arrives as a Map, and the request URL
            // tells a pill failure from a reminder failure. Any other URL or payload type only
            // closes the waiting dialog.
            dismissWaitingDialog();
            LogUtil.debug("AddMedicineRemindActivity", "obj : " + reason);
            new HashMap<String, Object>(1);
            if (reason != null && (reason instanceof Map)) {
                try {
                    final Map<String, Object> result = (Map<String, Object>) ClingCommonUtil.convertObject(reason);
                    if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/editpill")) {
                        // async_time is the key uploadPill used, so it finds the pill that failed.
                        // Both status branches record it in failedPills so a later save retries
                        // it.
                        long asyncTime = ClingCommonUtil.getLong(result, "async_time");
                        int statusCode = ClingCommonUtil.getInteger(result, "status_code");
                        PillInfoModel failedPill = uploadedPills.get(asyncTime);
                        // Status 4019 also clears rightBtnClicked, so a later pill success no
                        // longer sends the reminder through that flag, and it shows the first
                        // failure message. Any other status shows the second message.
                        if (statusCode == 4019) {
                            rightBtnClicked = false;
                            failedPills.put(asyncTime, failedPill);
                            LogUtil.debug("AddMedicineRemindActivity", "failedRequestedPills values : " + failedPills.values());
                            // Dialogs are posted with runOnUiThread so they appear on the main
                            // thread, whichever thread delivers this callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMessageDialog(R.string.upload_pill_fail_reason_1);
                                }
                            });
                        } else {
                            failedPills.put(asyncTime, failedPill);
                            LogUtil.debug("AddMedicineRemindActivity", "failedRequestedPills values : " + failedPills.values());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMessageDialog(R.string.upload_pill_fail_reason_2);
                                }
                            });
                        }
                    } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/editreminder")) {
                        // A reminder failure shows the server's error_msg when present, otherwise
                        // a generic text. The dialog offers discard, which closes the screen, or
                        // retry, which calls uploadReminder again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String error = ClingCommonUtil.getString(result, "error_msg");
                                if (TextUtils.isEmpty(error)) {
                                    showErrorDialog(getString(R.string.upload_reminder_fail));
                                } else {
                                    showErrorDialog(error);
                                }
                            }
                        });
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onResponse(UploadRequest request, String response) {
            dismissWaitingDialog();
            LogUtil.debug("AddMedicineRemindActivity", "success response 1 : " + response);
            // On pill/editpill success, data.time is the upload key and data.id the server id,
            // which is written onto the tracked pill before the status is checked.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/editpill")) {
                LogUtil.debug("AddMedicineRemindActivity", "response of pill/editpill : " +response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    long asyncTime = jsonObject.getJSONObject("data").getLong("time");
                    int pillId = jsonObject.getJSONObject("data").getInt("id");
                    PillInfoModel pillInfoModel = new PillInfoModel();
                    if (uploadedPills != null) {
                        // The tracked object is the one passed to uploadPill, so the server id
                        // lands on that instance; later checks of getPillId() <= 0 then treat it
                        // as sent.
                        pillInfoModel = uploadedPills.get(asyncTime);
                        pillInfoModel.setPillId(pillId);
                    }
                    // Any status other than the string "200" maps to 400 and skips all the
                    // bookkeeping below.
                    int statusCode = jsonObject.getString("status_code").equals("200") ? 200 : 400;

                    if (statusCode == 200) {

                        if (!successedPillIds.contains(pillId)) {
                            successedPillIds.add(pillId);
                        }
                        // A field-by-field copy is kept so that later edits to the live pill can
                        // be detected by equals in hasEditedUploadedPills.
                        PillInfoModel successedPill = new PillInfoModel();
                        successedPill.setTotalNumber(pillInfoModel.getTotalNumber());
                        successedPill.setTimes(pillInfoModel.getTimes());
                        successedPill.setUrl(pillInfoModel.getUrl());
                        successedPill.setPillId(pillInfoModel.getPillId());
                        successedPill.setName(pillInfoModel.getName());
                        successedPill.setRemainNumber(pillInfoModel.getRemainNumber());
                        
                        successedPills.put(pillId, successedPill);
                        LogUtil.debug("AddMedicineRemindActivity", "successedPillIds : " + successedPillIds + " , success key : " + asyncTime + ", pillId : " + pillId + ", pill : " + pillInfoModel);
                        int userId = AppState.getInstance().getCurrentUserId();
                        // The accepted pill is saved to the local pill table for the current user,
                        // the same table initViews reads for the history dialog.
                        MedecineInfoDb.getInstance().save(pillInfoModel,userId);

                        // 若之前请求失败，则从失败药品列表中移除
                        if (failedPills != null && failedPills.containsKey(asyncTime)) {
                            LogUtil.debug("AddMedicineRemindActivity", "remove failed pill map key");
                            failedPills.remove(asyncTime);
                        }
                        // A retry goes out under a new key, so its success must also remove the
                        // older failure entry that points to the same object. The match is by
                        // identity, not equals.
                        if (failedPills != null) {
                            Iterator<PillInfoModel> failedIterator = failedPills.values().iterator();
                            while (failedIterator.hasNext()) {
                                if (failedIterator.next() == pillInfoModel) {
                                    LogUtil.debug("AddMedicineRemindActivity", "remove failed pill entry of earlier request");
                                    failedIterator.remove();
                                }
                            }
                        }
                        // 在进行二次请求时，上传药品完成后直接上传提醒
                        if (retryingFailedPills && failedPills.isEmpty()) {
                            LogUtil.debug("AddMedicineRemindActivity", "after upload all pills, upload reminder");
                            uploadReminder();
                        }
                        // 已点击保存按钮时，上传reminder
                        if (rightBtnClicked) {
                            LogUtil.debug("AddMedicineRemindActivity", "hasRightBtnClicked, the last pill has been uploaded, now upload the reminder");
                            uploadReminder();
                        }
                        LogUtil.debug("AddMedicineRemindActivity", "isFromEdit : " + isFromEdit + ", successedPillIds.size() : " + successedPillIds.size() + ", medicinesAdapter.getItemCount() : "
                                + medicineAdapter.getItemCount() + ", failedRequestedPills.isEmpty() : " + failedPills.isEmpty());
                        // 从编辑进入且全部药品已上传成功时，直接上传reminder
                        if (isFromEdit && successedPillIds.size() == medicineAdapter.getItemCount() && failedPills.isEmpty()) {
                            LogUtil.debug("AddMedicineRemindActivity", "from edit, and all pills has been uploaded");
                            uploadReminder();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/editreminder")) {
                LogUtil.debug("AddMedicineRemindActivity", "response of pill/editreminder : " +response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On reminder success, the server id goes onto reminderToUpload, which is then
                    // updated in, or inserted into, the local table depending on edit mode.
                    int statusCode = jsonObject.getString("status_code").equals("200") ? 200 : 400;
                    if (statusCode == 200) {
                        int reminderId = jsonObject.getJSONObject("data").getInt("id");
                        reminderToUpload.setReminderId(reminderId);
                        if (isFromEdit) {
                            MedecineRemindDb.getInstance().updateReminder(reminderToUpload);
                        } else { //insert to local database
                            MedecineRemindDb.getInstance().insertReminder(reminderToUpload);
                        }
                        showToast(R.string.upload_reminder_successed);
                        // An extra diagnostic toast appears only when
                        // ClingCommonUtil.isDeviceFeatureEnabled() returns true.
                        if (ClingCommonUtil.isDeviceFeatureEnabled()) {
                            showToast("上传reminder成功，开始向服务器请求所有reminder");
                        }
                        // Refetching every reminder follows, so the local table matches the server
                        // before the device is updated.
                        requestAllReminders();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> response) {
            dismissWaitingDialog();
            LogUtil.debug("AddMedicineRemindActivity", "success response 2 : " + response);
            // Picture upload responses are matched by the upload server URL. extractDetail pulls
            // the image URL from the map, and a null result changes nothing.
            if (request.url.startsWith(PictureUploader.getServerUrl())) {
                LogUtil.debug("AddMedicineRemindActivity", "image return map : " + response);
                final String imageUrl = extractDetail(response);
                LogUtil.debug("AddMedicineRemindActivity", "imageUrl = " + imageUrl);
                if (imageUrl != null) {
                    if (request.extra instanceof String) {
                        // request.extra holds the row position as text, as passed by uploadImage,
                        // so the returned URL is attached to that row.
                        final int position = Integer.parseInt((String) request.extra);
                        PillInfoModel pill = medicineAdapter.getMedicine(position);
                        if (pill != null) {
                            pill.setUrl(imageUrl);
                            // Only a pill held back for lack of an image makes this URL the stored
                            // default. That pill is sent now, and since it has a URL at this
                            // point, uploadPillWithImage goes straight to uploadPill.
                            if (waitingForImage) {
                                ClingSharedPreferenceUtil.getInstance().setMedicineDefaultImage(imageUrl);
                                uploadPillWithImage(pill, -1);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    medicineAdapter.notifyItemChanged(position);
                                }
                            });
                        }
                    }
                }
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/allreminder")) {
                LogUtil.debug("AddMedicineRemindActivity", "onResponse pill/allreminder map is " + response.toString());
                Map<String, Object> data = ClingCommonUtil.getMap(response, "data");
                ArrayList<Map<String, Object>> reminders = ClingCommonUtil.getMapList(data, "reminders");
                //clear all reminders in DB
                MedecineRemindDb.getInstance().clear();
                if (reminders != null && reminders.size() > 0) {
                    for (Map<String, Object> reminderInfo : reminders) {
                        PillReminderModel reminderInfoDb = new PillReminderModel();
                        // Each server entry maps id, localid, hour, minute, weekday and pillids
                        // onto one model row before insertion.
                        reminderInfoDb.setReminderId(ClingCommonUtil.getInteger(reminderInfo, "id"));
                        reminderInfoDb.setLocalId(ClingCommonUtil.getInteger(reminderInfo, "localid"));
                        reminderInfoDb.setHour(ClingCommonUtil.getInteger(reminderInfo, "hour"));
                        reminderInfoDb.setMinute(ClingCommonUtil.getInteger(reminderInfo, "minute"));
                        reminderInfoDb.setWeekday(ClingCommonUtil.getInteger(reminderInfo, "weekday"));
                        reminderInfoDb.setPillIds(ClingCommonUtil.getString(reminderInfo, "pillids"));
                        MedecineRemindDb.getInstance().insertReminder(reminderInfoDb);
                    }
                }
                //同步提醒到设备,并且告诉设备提醒更新
                if (communicatorService != null) {
                    LogUtil.debug("AddMedicineRemindActivity", "add to device");
                    LogUtil.debug("AddMedicineRemindActivity", "db remind size is " + MedecineRemindDb.getInstance().getAllSortedByTime().size());
                    communicatorService.setPillReminderInfo();
                    communicatorService.sendPillReminderInfo();
                }
                finish();//结束当前页面
            }
            // Returns false in every branch.
            return false;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            LogUtil.debug("AddMedicineRemindActivity", "onSimpleResponse");
            return false;
        }
    };

    private void requestAllReminders() {
        // The fetch is skipped when networkRequester is null, which leaves the screen open,
        // because only the pill/allreminder response finishes it.
        if (networkRequester != null) {
            int userId = AppState.getInstance().getCurrentUserId();
            networkRequester.getAllRemind(userId,requestListener);
        }
    }

    private void loadReminderForEdit(Bundle bundle) {
        // Edit mode is set before the lookup, so an id with no stored reminder still leaves edit
        // mode on with an empty pill list.
        isFromEdit = true;
        int medicineId = bundle.getInt("remindid");
        localReminderId = bundle.getInt("localid");
        // Reads the keys "remindid" and "localid"; Bundle.getInt gives 0 for a missing key.
        PillReminderModel pillReminderModel = MedecineRemindDb.getInstance().getByRemindId(medicineId);
        LogUtil.debug("AddMedicineRemindActivity", "from edit reminderInforModel : " + medicineId);
        if (pillReminderModel != null) {
            String pillIds = pillReminderModel.getPillIds();
            // pillIds is a comma-separated list. For example, "3,7" loads pills 3 and 7 for the
            // current user from the local pill table, in that order.
            ArrayList<String> pillInfosId = new ArrayList<String>(Arrays.asList(pillIds.split(",")));
            LogUtil.debug("AddMedicineRemindActivity", "pillInfosId : " + pillInfosId);
            int pillIdSize = pillInfosId.size();
            for (int i = 0; i < pillIdSize; i++) {
                int pillId = Integer.parseInt(String.valueOf(pillInfosId.get(i)));
                int userId = AppState.getInstance().getCurrentUserId();
                PillInfoModel pill = MedecineInfoDb.getInstance().getByPillAndUser(pillId,userId);
                LogUtil.debug("AddMedicineRemindActivity", "from edit init, pill : " + pill);
                pills.add(pill);
            }
            // The weekday mask and time restore the picker state, and remindId makes the upload an
            // edit of the existing server reminder.
            weekdayMask = pillReminderModel.getWeekday();
            weekdaySelector.setWeekdayMask(weekdayMask);
            timePicker.setCurrentHour(pillReminderModel.getHour());
            timePicker.setCurrentMinute(pillReminderModel.getMinute());
            remindId = pillReminderModel.getReminderId();
        }
    }

    /**
     * Path of the camera or crop output, set in the result callbacks and read in onResult1001.
     */
    String imagePath = null;
    /**
     * Set when an image upload starts and cleared in onResume.
     */
    private boolean imageUploading = false;

    /**
     * 上传pill
     */
    private void uploadPill(PillInfoModel pill) {
        LogUtil.debug("AddMedicineRemindActivity", "upLoadPill()  pill : " + pill + ", pill hashcode : " + pill.hashCode());
        // The current time is the request key the server echoes back. The pill is tracked under it
        // before sending, so even a fast response can find it.
        long key = TimeUtils.getCurrentTime();
        if (uploadedPills != null) {
            uploadedPills.put(key, pill);
        }
        showDefaultWaitingDialog();
        int userId = AppState.getInstance().getCurrentUserId();
        networkRequester.editPills(key,userId, pill,requestListener);
    }

    /**
     * 是否需要先上传图片
     */
    private void uploadPillWithImage(PillInfoModel pill, int position) {
        // A pill with no URL takes the stored default image. With no default either, the pill is
        // held back: a non-negative position uploads the bundled icon for that row, whose response
        // stores the default and sends the pill, while a negative position sends nothing.
        if (TextUtils.isEmpty(pill.getUrl())) {
            String defaultImageUrl = ClingSharedPreferenceUtil.getInstance().getMedicineDefaultImage();
            if (TextUtils.isEmpty(defaultImageUrl)) {
                waitingForImage = true;
                if (position >= 0) {
                    LogUtil.debug("AddMedicineRemindActivity", "upLoadPill() upload default image first, at position : " + position + " ,pill : " + pill);
                    uploadDefaultImage(position);
                }
                return;
            } else {
                LogUtil.debug("AddMedicineRemindActivity", "upload pill with default image url : " + defaultImageUrl);
                waitingForImage = false;
                pill.setUrl(defaultImageUrl);
            }
        } else {
            // A pill that has its own URL clears waitingForImage.
            waitingForImage = false;
        }

        uploadPill(pill);
    }

    /**
     * 上传图片
     */
    private void uploadImage(String imagePath, final int position, Bitmap bitmap) {
        // A non-empty path replaces the given bitmap with the decoded file, while an empty path
        // sends the caller's bitmap. Nothing is sent when no bitmap results or networkRequester is
        // null.
        imageUploading = true;
        if (!TextUtils.isEmpty(imagePath)) {
            bitmap = BitmapFactory.decodeFile(imagePath);
        }
        if (bitmap != null && networkRequester != null) {
            final Bitmap bitmapToUpload = bitmap;
            // The request is queued from a new thread, and extra carries the row index as text for
            // the response handler.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    LogUtil.debug("AddMedicineRemindActivity", "uploadImage()");
                    UploadRequest req = new UploadRequest(bitmapToUpload, 1, requestListener);
                    req.extra = String.valueOf(position);
                    networkService.addRequest(req);
                }
            }).start();
        }
    }

    /**
     * 二次上传药品
     */
    private void retryFailedPills(Map<Long, PillInfoModel> uploadFailedPill) {
        // Retries go through uploadPillWithImage with position -1, each under a new time key, so a
        // failed pill with neither a URL nor a default image is not sent again.
        retryingFailedPills = true;
        for (Map.Entry<Long, PillInfoModel> failedPillInfo : uploadFailedPill.entrySet()) {
            LogUtil.debug("AddMedicineRemindActivity", "upload pill again, pill info : " + failedPillInfo.getValue());
            uploadPillWithImage(failedPillInfo.getValue(), -1);
        }
    }

    /**
     * 已经点上了添加药品的按钮,就通知滚动条直接滚动到最后
     */
    private void scrollToAddMedicine(int count) {
        int[] postion = new int[2];
        addMedicineLayout.getLocationOnScreen(postion);
        int positionY = postion[1];
        int visiblie = scrollView.getMeasuredHeight();

        // The target is the add row's screen Y minus the scroll view's height, floored at 0.
        int move = positionY - visiblie;
        if (move < 0) {
            move = 0;
        }
        //进入时候需要去位置
        if (scrollNumber == 0) {
            firstScrollOffset = move;
        } else if (scrollNumber == 1) {
            scrollOffsetStep = move - firstScrollOffset;
        } else {
            move = firstScrollOffset + (scrollOffsetStep + 50) * scrollNumber;
        }
        move = move + count;
        scrollNumber++;
        scrollView.smoothScrollTo(0, move);
    }

    private void uploadDefaultImage(int position) {
        // Sends the bundled default icon as a bitmap with an empty path, so uploadImage reads no
        // file.
        Drawable defaultImageDrawable = getResources().getDrawable(R.drawable.medicine_default_icon);
        Bitmap defaultImageBitmap = ((BitmapDrawable) defaultImageDrawable).getBitmap();
        uploadImage("", position, defaultImageBitmap);
    }

    /**
     * 异常的信息弹窗
     */
    private void showErrorDialog(String error) {
        // Each button has its own listener that checks its own id: discard finishes the screen and
        // retry sends the reminder again. Back cancels the dialog, but touches outside it do not.
        AlertDialog alertDialog = createAlertDialog(this, 2, getString(R.string.Text_Social_Plusyou_FeaturemeTitle), error);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.TEXT_DISCARD), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_NEGATIVE:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Button_connectclingpage06new_failedtryagain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        uploadReminder();
                        break;
                    default:
                        break;
                }
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 异常的信息弹窗
     */
    private void showMessageDialog(int message) {
        // Information-only dialog whose single OK button just closes it.
        AlertDialog alertDialog = createAlertDialog(this, 0, getString(R.string.Text_Social_Plusyou_FeaturemeTitle), getString(message));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.String_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 判断最后一个药品的药名、服用次数和总药量是否未填写完整
     *
     * @return 未填写完整时返回true
     */
    private boolean isLastPillIncomplete() {
        // Complete means a non-empty name and non-zero times and total. For example, a named pill
        // with times 2 and total 0 still counts as incomplete.
        pillIncomplete = true;
        PillInfoModel pill = getLastPill();
        if (!TextUtils.isEmpty(pill.getName()) && pill.getTimes() != 0.0F
                && pill.getTotalNumber() != 0.0F) {
            pillIncomplete = false;
        }
        return pillIncomplete;
    }

    private PillInfoModel getLastPill() {
        // Reads the last row through the adapter at index pills.size() - 1, so at least one row
        // must exist.
        return medicineAdapter.getMedicine(pills.size() - 1);
    }

    /**
     * 点击了保存按钮，重传一次药品
     */
    private void uploadAllPills() {
        // Sends every pill again with position -1, each under a new key; whether the reminder
        // follows depends on the flags checked in the pill/editpill response.
        int size = pills.size();
        for (int i = 0; i < size; i++) {
            uploadPillWithImage(pills.get(i), -1);
        }
    }

    private void initData() {
        LogUtil.debug("AddMedicineRemindActivity", "getData()");
        Intent intent = getIntent();
        // All tracking collections are recreated here, so they are non-null from initViews onward.
        this.pills = new ArrayList<>(1);
        this.uploadedPills = new HashMap<>(5);
        this.failedPills = new HashMap<>(5);
        this.successedPillIds = new ArrayList<>(5);
        this.successedPills = new HashMap<>(5);
        retryingFailedPills = false;
        // Any extras at all select edit mode. A new reminder starts with one blank pill whose
        // times and total are 0, which isLastPillIncomplete treats as incomplete.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            loadReminderForEdit(bundle);
        } else {
            isFromEdit = false;
            PillInfoModel pill = new PillInfoModel();
            pill.setTimes(0);
            pill.setTotalNumber(0);
            pills.add(pill);
        }
        // The scroll extrapolation state restarts with the screen.
        scrollNumber = 0;
        firstScrollOffset = 0;
        scrollOffsetStep = 0;
    }

    private void initViews() {
        LogUtil.debug("AddMedicineRemindActivity", "getView()");
        scrollView = (ScrollView) findViewById(R.id.scrollview_parent);
        navigationBar.setNavTitle(R.string.add_medicine_remind);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextVisible(true);
        navigationBar.setNavRightTextColor(Color.WHITE);

        weekdaySelector = (ReminderSelectWeekdayView) findViewById(R.id.rswv_medicine_reminder_select_weekday);
        timePicker = (TimePicker) findViewById(R.id.time_picker_medicine_remind_time);
        historyButton = (TextView) findViewById(R.id.tv_select_from_history);
        addMedicineLayout = (RelativeLayout) findViewById(R.id.rl_add_medicine);
        pillRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_medicines);
        // initData runs after the views are found, because edit mode writes into weekdaySelector
        // and timePicker. It runs before the adapter is built, because the adapter takes the pills
        // list it fills.
        initData();

        //得到RecyclerView的 mAdapter
        medicineAdapter = new MedicineRemindAdapter(this, pills);
        medicineAdapter.setPhotoListener(this);
        medicineAdapter.setNameListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        //设置RecyclerView的布局管理方式
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pillRecyclerView.setLayoutManager(linearLayoutManager);
        pillRecyclerView.setItemAnimator(new DefaultItemAnimator());
        pillRecyclerView.setAdapter(medicineAdapter);
        // Weekday clicks and time changes mark the content as changed, which goBack checks.
        weekdaySelector.setWeekdayCtrlOnClickListener(new ReminderSelectWeekdayView.OnWeekdayClickListener() {
            @Override
            public void onWeekdayClick() {
                AddMedicineRemindActivity.this.setContentChanged(true);
                weekdayMask = weekdaySelector.getWeekdayMask();
            }
        });

        // Blocking descendant focus keeps the picker's number fields from taking focus, so the
        // soft keyboard does not open for them.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            public void onTimeChanged(TimePicker timePicker, int hour, int min) {
                AddMedicineRemindActivity.this.setContentChanged(true);
            }
        });
        historyDialog = new MedicinesHistoryDialog(this, R.style.MedicineDialogStyle);
        historyDialog.setCanceledOnTouchOutside(true);
        historyDialog.setPillListener(this);
        int userId = AppState.getInstance().getCurrentUserId();
        // History comes from the local pill table for the current user and is read once, when the
        // screen is built.
        final ArrayList<PillInfoModel> historyPills = MedecineInfoDb.getInstance().getByUser(userId);
        historyDialog.setData(historyPills);

        photoDialog = new TakeOrChoosePhotoDialog(this);
        photoDialog.setButtonListener(this);

        historyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty history only shows a toast; otherwise the dialog opens and the page
                // scrolls to the add row after layout.
                if (historyPills != null && historyPills.size() > 0) {
                    historyDialog.show();
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            int[] position = new int[2];
                            addMedicineLayout.getLocationOnScreen(position);
                            LogUtil.debug("AddMedicineRemindActivity", "position : " + position[1]);
                            scrollView.smoothScrollTo(0, position[1]);
                        }
                    });
                } else {
                    showToast(R.string.history_pill_none);
                }
            }
        });
        addMedicineLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Hides the keyboard, then adds a row only if the last one is complete. A complete
                // last row without a server id (id <= 0) is uploaded first.
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                if (!isLastPillIncomplete()) {
                    if (getLastPill().getPillId() <= 0) {
                        uploadPillWithImage(getLastPill(), medicineAdapter.getItemCount() - 1);
                    }

                    PillInfoModel newPill = new PillInfoModel();
                    medicineAdapter.addMedicine(newPill);
                    AddMedicineRemindActivity.this.setContentChanged(true);
                    medicineAdapter.notifyDataSetChanged();
                    // Scrolling is posted so it measures positions after the new row is laid out.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollToAddMedicine(0);
                        }
                    });
                } else {
                    showToast(R.string.add_medicine_reminder_toast, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * The interface method has an empty body, so this callback does nothing.
     */
    @Override
    public void addMedicine(int position) {

    }

    /**
     * 改变药品名称
     */
    @Override
    public void setNameAtPosition(int position, Editable name) {
        // Writes the edited name straight onto the row's pill object, which the completeness
        // checks read.
        PillInfoModel pill = medicineAdapter.getMedicine(position);
        pill.setName(name.toString());
    }

    /**
     * 从历史添加药品
     *
     * @param pill 服用方法
     */
    public void addMedicine(PillInfoModel pill) {
        LogUtil.debug("AddMedicineRemindActivity", "pill from history : " + pill);
        // A complete, unsent last row is uploaded first. The history pill then replaces an
        // incomplete last row or is appended after a complete one: a named row with total 0 is
        // replaced, while a filled row with id 0 is uploaded and the history pill appended.
        PillInfoModel lastPill = getLastPill();
        if (!isLastPillIncomplete() && lastPill.getPillId() <= 0) {
            uploadPillWithImage(lastPill, medicineAdapter.getItemCount() - 1);
        }
        if (TextUtils.isEmpty(lastPill.getName()) || lastPill.getTimes() == 0.0F
                || lastPill.getTotalNumber() == 0.0F) {
            medicineAdapter.replaceMedicine(pill, pills.size() - 1);
        } else {
            medicineAdapter.addMedicine(pill);
        }
        AddMedicineRemindActivity.this.setContentChanged(true);
        medicineAdapter.notifyDataSetChanged();
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollToAddMedicine(0);
            }
        });
        // The chosen pill is then sent as the new last row, even if it already has a server id.
        uploadPillWithImage(pill, medicineAdapter.getItemCount() - 1);
        historyDialog.dismiss();
    }
    
    @Override
    protected void onResultIntent(Intent data) {
        super.onResultIntent(data);
        // Album result: the chosen image is cropped to 1000 by 1000 into the temp face URI, and
        // imagePath points at that file for onResult1001.
        Uri imageUri = resolveImageUri(data);
        imagePath = PathConstants.tempFacePath;
        cropImage(imageUri,PathConstants.tempFaceUri,1000,1000);
    }
    @Override
    protected void onResult1000(Intent data) {
        super.onResult1000(data);
        // The photo at the temp path is cropped in place. From Nougat on, it is shared through the
        // app's FileProvider, since file URIs cannot be handed to other apps there.
        imagePath = PathConstants.tempFacePath;
        Uri imageUri = PathConstants.tempFaceUri;
        if (AndroidVersion.isAtLeastNougat()) {
            imageUri = FileProvider.getUriForFile(this,getApplicationInfo().packageName + ".fileprovider",new File(PathConstants.tempFacePath).getAbsoluteFile());
        }
        cropImage(imageUri,imageUri,1000,1000);
    }

    @Override
    protected void onResult1001(Intent data) {
        super.onResult1001(data);

        // Crop result: the file at imagePath is decoded, scaled, uploaded for the tapped row and
        // shown there as a pending bitmap, then the temp file is deleted. A missing or undecodable
        // file does nothing.
        if (imagePath != null && imagePath.length() > 0) {
            File imageFile = new File(imagePath);
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            if (bitmap != null) {
                showDefaultWaitingDialog();
                Bitmap uploadImage = ClingCommonUtil.scaleBitmap(bitmap);
                uploadImage("", clickedImagePosition, uploadImage);
                medicineAdapter.setPendingBitmap(clickedImagePosition, uploadImage);
                medicineAdapter.notifyDataSetChanged();
                imageFile.delete();
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Handles the photo dialog's buttons (take a photo, choose one, or cancel), and every case
        // closes the dialog.
        switch (v.getId()) {
            case R.id.btn_take_photo:
                takePhoto();
                photoDialog.dismiss();
                break;
            case R.id.btn_choose_photo:
                choosePhoto();
                photoDialog.dismiss();
                break;
            case R.id.btn_cancle:
                photoDialog.dismiss();
                break;
        }
    }

    @Override
    public void clickImagePosition(int position) {
        // Remembers the row before the photo dialog opens, because the index is needed again only
        // when the crop result arrives.
        clickedImagePosition = position;
        photoDialog.show();
    }


    private void choosePhoto() {
        LogUtil.debug("AddMedicineRemindActivity", "choosePhoto() clickImagePosition() position : " + clickedImagePosition);
        this.openAlbum();
    }


    private void takePhoto() {
        LogUtil.debug("AddMedicineRemindActivity", "takePhoto() clickImagePosition() position : " + clickedImagePosition);
        this.openCamera();
    }

    /**
     * 判断已上传成功的药品是否被修改过
     */
    private boolean hasEditedUploadedPills() {
        // Only pills already accepted by the server are compared. The first that differs from its
        // snapshot has its id removed from the tracked lists and ends the scan with true.
        for (PillInfoModel pill : medicineAdapter.getMedicines()) {
            int pillId = pill.getPillId();
            if (successedPills.get(pillId) != null) {
                LogUtil.debug("AddMedicineRemindActivity", "pillInfos pill : " + pill);
                LogUtil.debug("AddMedicineRemindActivity", "successedPillinfos pill : " + successedPills.get(pillId));
                if (!pill.equals(successedPills.get(pillId))) {
                    removeDeletedPills(pillId);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 方法描述：上传闹钟
     */
    private void uploadReminder() {
        LogUtil.debug("AddMedicineRemindActivity", "upLoadReminder()");
        // A new reminder object is built on each call, replacing the one the response handler will
        // read.
        reminderToUpload = new PillReminderModel();
        if (weekdaySelector != null) {
            weekdayMask = weekdaySelector.getWeekdayMask();
        }
        // Edit mode keeps the stored local id; a new reminder takes the highest local id in the
        // table plus one, so a maximum of 4 gives 5.
        reminderToUpload.setLocalId(isFromEdit ? localReminderId : (MedecineRemindDb.getInstance().getMaxLocalId() + 1));
        reminderToUpload.setHour(timePicker.getCurrentHour());
        reminderToUpload.setMinute(timePicker.getCurrentMinute());
        reminderToUpload.setWeekday(weekdayMask);
        reminderToUpload.setReminderId(remindId);
        // Pill ids are joined with commas, so [12, 15] becomes "12,15", the same form
        // loadReminderForEdit splits.
        String pillIds = TextUtils.join(",", successedPillIds);
        LogUtil.debug("AddMedicineRemindActivity", "upLoadReminder() successedPillIds : " + successedPillIds + " ,pillIds : " + pillIds);
        reminderToUpload.setPillIds(pillIds);
        LogUtil.debug("AddMedicineRemindActivity", "new reminder : " + reminderToUpload);
        showDefaultWaitingDialog();
        int userId = AppState.getInstance().getCurrentUserId();
        networkRequester.editPillRemind(TimeUtils.getCurrentTime(), userId, reminderToUpload,requestListener);
    }

    @Override
    protected void goBack() {
        // When something changed, a blurred screenshot (radius 25) is shown in image_page before
        // the base goBack runs.
        if(isContentChanged()) {
            ImageView imageView = (ImageView) findViewById(R.id.image_page);
            Bitmap screenShot = ClingCommonUtil.captureScreen(this);
            Bitmap blur = BlurUtil.blur(this, screenShot, 25);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(blur);
        }
        super.goBack();
    }

    @Override
    protected void findNavigationBar() {
        super.findNavigationBar();
        // The navigation bar the base class works with is this layout's own bar.
        this.navigationBar = (NavigationBarView) this.findViewById(R.id.nbv_medicine_remind);
    }

    @Override
    public void updateMedicineNum(int position, float times, float totalNum) {
        // Applies the number dialog's result: times and total are set on the row's pill, and only
        // that row is redrawn.
        PillInfoModel pill = medicineAdapter.getMedicine(position);
        pill.setTimes(times);
        pill.setTotalNumber(totalNum);
        medicineAdapter.notifyItemChanged(position);
    }

    public void removeDeletedPills(int pillId) {
        // Drops every occurrence of the id from successedPillIds and every tracked upload with
        // that id from uploadedPills, so the pill counts as unsent until it succeeds again.
        // successedPills keeps its snapshot.
        if (successedPillIds.contains(pillId)) {
            //移除删除掉的全部需要上传的pillIDs 列表
            Iterator<Integer> pIdsIterator = successedPillIds.iterator();
            while (pIdsIterator.hasNext()) {
                if (pIdsIterator.next() == pillId){
                    pIdsIterator.remove();
                    LogUtil.debug("AddMedicineRemindActivity", "removed successed pillid : " + pillId + ", all pillid : " + successedPillIds);
                }
            }
            //移除全部删除掉的需要上传的pill列表
            Iterator<PillInfoModel> pillsIterator = uploadedPills.values().iterator();
            while (pillsIterator.hasNext()) {
                if (pillsIterator.next().getPillId() == pillId){
                    pillsIterator.remove();
                }
            }
        }
    }
}
