/*
 * Screen for creating or editing a pill reminder: the user picks pills, a time and weekdays, and
 * the reminder is uploaded to the server and then written to the local reminder table. onCreate
 * builds the views first and then, if the launching intent has extras, loads an existing reminder
 * into them. pills and pillIds are parallel lists that the add, edit and swipe-delete paths keep
 * aligned index by index, and uploadReminder joins pillIds into the saved reminder. The static
 * editingReminder is built before the request and read again in networkCallback, which stores it
 * locally and closes the screen on a "200" reply.
 */
package com.tortavia.cling.homepage.medicine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.ReminderSelectWeekdayView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.blur.BlurUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.database2.MedecineInfoDb;
import com.tortavia.clingsdk.database2.MedecineRemindDb;
import com.tortavia.clingsdk.model.PillInfoModel;
import com.tortavia.clingsdk.model.PillReminderModel;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMedicineRemindNewActivity extends ClingBleBaseActivity implements MedicineListAdapter.EditListener {

  private ReminderSelectWeekdayView weekdaySelector;

  private Button addButton;

  private Button saveButton;

  /**
   * Shown by medicineAdapter; entry i describes the pill whose id is pillIds entry i.
   */
  private ArrayList<PillInfoModel> pills;

  /**
   * Parallel to pills; uploadReminder joins it with commas, so [3, 7] is sent as "3,7".
   */
  private ArrayList<Integer> pillIds;

  private MedicineListAdapter medicineAdapter;

  private SwipeMenuRecyclerView medicineRecycler;

  /**
   * Static; editMed sets it and onActivityResult reads it for request code 2, to know which entry
   * to replace.
   */
  private static int editingPosition;

  /**
   * Holds the server id of the reminder being edited (0 for a new one); uploadReminder copies it
   * into setReminderId.
   */
  private int reminderType = 0;

  /**
   * Loaded from the stored reminder when editing, updated on each weekday click, and read again
   * from the selector on upload.
   */
  private int weekdayMask = 127;

  private TimePicker timePicker = null;

  /**
   * Static. uploadReminder builds it and the upload callback stores it, so it must not be rebuilt
   * while an upload is pending.
   */
  private static PillReminderModel editingReminder;
  /**
   * True once initFromBundle runs, even if no stored reminder matched; it picks update instead of
   * insert after a successful upload.
   */
  private boolean isEditing    = false;

  /**
   * Local id read from the extras and kept on upload when editing; new reminders get the table's
   * max local id plus one instead.
   */
  private int localId;

  /**
   * Needs initViews to have run first, since it fills pills, pillIds, the adapter, the weekday
   * selector and the time picker. The stored pill id string is split on commas, so "3,7" adds the
   * pills with ids 3 and 7 in that order; a non-numeric entry makes Integer.parseInt throw.
   */
  private void initFromBundle(Bundle bundle) {
    isEditing = true;
    int remindId = bundle.getInt("remindid");
    localId = bundle.getInt("localid");
    PillReminderModel reminderInforModel = MedecineRemindDb.getInstance().getByRemindId(remindId);
    LogUtil.debug("AddMedicineRemindNewAct", "from edit reminderInforModel : " + remindId);
    if (reminderInforModel != null) {
      String pillIdStr = reminderInforModel.getPillIds();
      ArrayList<String> pillInfosId = new ArrayList<>(Arrays.asList(pillIdStr.split(",")));
      LogUtil.debug("AddMedicineRemindNewAct", "pillInfosId : " + pillInfosId);

      for (int i = 0; i < pillInfosId.size(); i++) {
        int pillId = Integer.parseInt(String.valueOf(pillInfosId.get(i)));
        int userId = AppState.getInstance().getCurrentUserId();
        PillInfoModel pillInfoModel = MedecineInfoDb.getInstance().getByPillAndUser(pillId, userId);
        LogUtil.debug("AddMedicineRemindNewAct", "from edit init, pill : " + pillInfoModel);
        pills.add(pillInfoModel);
        pillIds.add(Integer.valueOf(pillId));
      }
      medicineAdapter.notifyDataSetChanged();

      weekdayMask = reminderInforModel.getWeekday();
      weekdaySelector.setSelectedWeekdays(weekdayMask);
      timePicker.setCurrentHour(reminderInforModel.getHour());
      timePicker.setCurrentMinute(reminderInforModel.getMinute());

      reminderType = reminderInforModel.getReminderId();
    }
  }

  /**
   * Request code 2 edits the pill at the bundle's "itemPosition" and passes its id as "pillId";
   * request code 1 adds a new pill. onActivityResult branches on these same codes.
   */
  private void openEditMedicine(Bundle bundle) {

    if (bundle != null) {
      Intent intent = new Intent(AddMedicineRemindNewActivity.this.context, EditMedicineActivity.class);
      int position = bundle.getInt("itemPosition");
      PillInfoModel pillInfoModel = pills.get(position);
      intent.putExtra("pillId", pillInfoModel.getPillId());
      startActivityForResult(intent, 2);
    } else {
      startActivityForResult(new Intent(this, EditMedicineActivity.class), 1);
    }
  }

  /**
   * Discard closes the screen. Retry calls uploadReminder again, which rebuilds the reminder from
   * the current inputs. Each listener only ever receives its own button, so only one case in each
   * switch does anything.
   */
  private void showErrorDialog(String msg) {
    AlertDialog dialog = createAlertDialog(this, 2, getString(R.string.Text_Social_Plusyou_FeaturemeTitle), msg);
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.TEXT_DISCARD), new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
          case DialogInterface.BUTTON_POSITIVE:
            break;
          case DialogInterface.BUTTON_NEGATIVE:
            finish();
            break;
          case DialogInterface.BUTTON_NEUTRAL:
            break;
        }
      }
    });
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Button_connectclingpage06new_failedtryagain), new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
          case DialogInterface.BUTTON_POSITIVE:
            uploadReminder();
            break;
          case DialogInterface.BUTTON_NEGATIVE:
            break;
          case DialogInterface.BUTTON_NEUTRAL:
            break;
        }
      }
    });
    // The back key can still close the dialog, but taps outside it cannot.
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  private ResponseListener networkCallback = new ResponseListener() {
    // Handles only replies to the editreminder URL. On status "200" the id in data is written into
    // editingReminder, which is then updated or inserted locally according to isEditing, e.g.
    // {"status_code":"200","data":{"id":42}} stores the reminder with id 42. Any other status only
    // dismisses the waiting dialog and leaves the screen open.
    @Override public void onResponse(UploadRequest mRequest, String response) {
      dismissWaitingDialog();
      if (mRequest.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/editreminder")) {
        LogUtil.debug("AddMedicineRemindNewAct", "response of pill/editreminder : " + response);
        try {
          JSONObject jsonObject = new JSONObject(response);
          String statusCode = jsonObject.getString("status_code");
          if (statusCode.equals("200")) {
            JSONObject dataJson = jsonObject.getJSONObject("data");
            int reminderId = dataJson.getInt("id");
            editingReminder.setReminderId(reminderId);
            if (isEditing) {
              MedecineRemindDb.getInstance().updateReminder(editingReminder);
            } else {
              MedecineRemindDb.getInstance().insertReminder(editingReminder);
            }
            showToast(R.string.upload_reminder_successed);
            finish();
          }
        } catch (JSONException e) {
          e.printStackTrace();
          // The error dialog is posted to the UI thread, since this callback may not run on it.
          runOnUiThread(new Runnable() {
            @Override public void run() {
              showErrorDialog(getString(R.string.upload_reminder_fail));
            }
          });
        }
      }
    }

    @Override public void onFileDownloadResponse(UploadRequest mRequest, Object result) {
    }

    @Override public boolean onSimpleResponse(UploadRequest mRequest, HttpResponse response) {
      return false;
    }

    // A reason that is not a Map is only logged, and failures of other URLs are ignored. For
    // editreminder the server's "error_msg" is shown if present, and the generic upload-failure
    // text if not.
    @Override public void onNetworkFailed(UploadRequest mRequest, Object reason) {
      dismissWaitingDialog();
      LogUtil.debug("AddMedicineRemindNewAct", "obj : " + reason);
      @SuppressWarnings("unchecked")
      final Map<String, Object> errorMap = (reason instanceof Map) ? (Map<String, Object>) reason : new HashMap<String, Object>(1);
      if (reason == null || !(reason instanceof Map)) {
        return;
      }
      if (!mRequest.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/editreminder"))
        return;
      runOnUiThread(new Runnable() {
        @Override public void run() {
          String error_msg = ClingCommonUtil.getString(errorMap, "error_msg");
          if (TextUtils.isEmpty(error_msg))
            showErrorDialog(getString(R.string.upload_reminder_fail));
          else
            showErrorDialog(error_msg);
        }
      });
    }

    // Handles the allreminder reply: the local reminder table is cleared and refilled from
    // data.reminders. The pushes to the device happen only after the last row is inserted, so the
    // device receives the full sorted set; an empty or missing list leaves the table empty and
    // nothing is sent. Returns false for every request.
    @Override public boolean onResponse(UploadRequest mRequest, HashMap<String, Object> map) {
      if (mRequest.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/allreminder")) {
        LogUtil.debug("AddMedicineRemindNewAct", "onResponse pill/allreminder map is " + map.toString());
        ArrayList<Map<String, Object>> resultList = ClingCommonUtil.getList(ClingCommonUtil.getMap(map, "data"), "reminders");
        MedecineRemindDb.getInstance().clear();
        if (resultList != null && resultList.size() > 0) {
          int size = resultList.size();
          for (int i = 0; i < size; i++) {
            Map<String, Object> result = resultList.get(i);
            PillReminderModel newPill = new PillReminderModel();
            newPill.setReminderId(ClingCommonUtil.getInteger(result, "id"));
            newPill.setLocalId(ClingCommonUtil.getInteger(result, "localid"));
            newPill.setHour(ClingCommonUtil.getInteger(result, "hour"));
            newPill.setMinute(ClingCommonUtil.getInteger(result, "minute"));
            newPill.setWeekday(ClingCommonUtil.getInteger(result, "weekday"));
            newPill.setPillIds(ClingCommonUtil.getString(result, "pillids"));
            MedecineRemindDb.getInstance().insertReminder(newPill);
            if (i == size - 1) {
              if (communicatorService != null) {
                LogUtil.debug("AddMedicineRemindNewAct", "add to device");
                List<PillReminderModel> resultAllSort = MedecineRemindDb.getInstance().getAllSortedByTime();
                LogUtil.debug("AddMedicineRemindNewAct", "db remind size is " + resultAllSort.size());
                communicatorService.setPillReminderInfo();
                communicatorService.sendPillReminderInfo();
              }
            }
          }
        }
      }
      return false;
    }
  };

  /**
   * When there are unsaved changes, a blurred capture of the current screen (blur radius 25) is
   * placed in image_page before the base class handles going back.
   */
  @Override protected void goBack() {
    if ((isContentChanged())) {
      ImageView imageView = (ImageView) findViewById(R.id.image_page);
      Bitmap temp = ClingCommonUtil.captureScreen(this);
      Bitmap alpha = BlurUtil.blur(this, temp, 25);
      imageView.setVisibility(View.VISIBLE);
      imageView.setImageBitmap(alpha);
    }
    super.goBack();
  }

  /**
   * Rebuilds editingReminder from the current inputs on every call, including retries from the
   * error dialog. A new reminder takes the table's max local id plus one (max 4 gives 5). The
   * result arrives in networkCallback.
   */
  private void uploadReminder() {
    editingReminder = new PillReminderModel();

    if (weekdaySelector != null)
      weekdayMask = weekdaySelector.getSelectedWeekdays();

    if (isEditing) {
      editingReminder.setLocalId(localId);
    } else {
      editingReminder.setLocalId(MedecineRemindDb.getInstance().getMaxLocalId() + 1);
    }
    editingReminder.setHour(timePicker.getCurrentHour());
    editingReminder.setMinute(timePicker.getCurrentMinute());
    editingReminder.setWeekday(weekdayMask);
    editingReminder.setReminderId(reminderType);
    String pillIdStr = TextUtils.join(",", pillIds);
    LogUtil.debug("AddMedicineRemindNewAct", "upLoadReminder() successedPillIds : " + pillIds + " ,pillIds : " + pillIdStr);
    editingReminder.setPillIds(pillIdStr);
    LogUtil.debug("AddMedicineRemindNewAct", "new reminder : " + editingReminder);

    showDefaultWaitingDialog();
    long timestamp = TimeUtils.getCurrentTimestamp();
    int userId = AppState.getInstance().getCurrentUserId();
    networkRequester.editPillRemind(timestamp, userId, editingReminder, networkCallback);
  }

  /**
   * Creates pills, pillIds and the adapter, so it has to run before initFromBundle.
   */
  private void initViews() {
    navigationBar.setNavTitle(R.string.add_medicine_remind);
    pillIds = new ArrayList<Integer>(5);
    weekdaySelector = (ReminderSelectWeekdayView) findViewById(R.id.add_medicine_reminder_select_weekday);
    weekdaySelector.setWeekdayCtrlOnClickListener(new ReminderSelectWeekdayView.OnWeekdayClickListener() {
      @Override public void onWeekdayClick() {
        setContentChanged(true);
        weekdayMask = weekdaySelector.getSelectedWeekdays();
      }
    });
    timePicker = (TimePicker) findViewById(R.id.add_medicine_remind_time_picker);
    // Keeps the picker's child fields from taking focus, so the time can only be changed by
    // scrolling the picker.
    timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
    timePicker.setIs24HourView(true);
    // Any time change marks the screen as changed, which goBack checks.
    timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
      @Override public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        setContentChanged(true);
      }
    });
    addButton = (Button) findViewById(R.id.add_medicine_btn);
    saveButton = (Button) findViewById(R.id.add_medicine_remind_save);
    medicineRecycler = (SwipeMenuRecyclerView) findViewById(R.id.add_medicine_remind_medicine_recycler);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    //设置布局管理器
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    medicineRecycler.setLayoutManager(layoutManager);
    //设置分割线
    DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    Drawable horizontalDivider = getResources().getDrawable(R.drawable.medicine_remind_rcv_divider);
    divider.setDrawable(horizontalDivider);
    medicineRecycler.addItemDecoration(divider);
    //设置菜单监听
    medicineRecycler.setSwipeMenuCreator(swipeMenuCreator);
    medicineRecycler.setSwipeMenuItemClickListener(swipeItemClickListener);
    //设置适配器
    pills = new ArrayList<PillInfoModel>(5);
    medicineAdapter = new MedicineListAdapter(this, pills);
    medicineAdapter.setEditListener(this);
    medicineRecycler.setAdapter(medicineAdapter);

    addButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        openEditMedicine(null);
      }
    });

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Save does nothing while no pill is listed.
        if (pills.size() > 0 && pillIds.size() > 0)
          uploadReminder();
      }
    });
  }

  /**
   * 创建菜单：
   */
  SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
    // Adds one right-side delete item 70dp wide at full row height; no left menu is added.
    @Override public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
      int width = getResources().getDimensionPixelSize(R.dimen.dp_70);

      SwipeMenuItem deleteItem = new SwipeMenuItem(AddMedicineRemindNewActivity.this).setBackground(R.color.red).setImage(R.drawable.medicine_remind_delete)
          .setTextColor(Color.WHITE).setText(R.string.SOCIAL_CONTENT_USER_ACTIONS_DELETE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
      swipeRightMenu.addMenuItem(deleteItem);// 右侧菜单
    }
  };

  SwipeMenuItemClickListener swipeItemClickListener = new SwipeMenuItemClickListener() {
    // A right-side delete removes the pill and its id at the same position, keeping the two lists
    // aligned. pillIds.remove takes an int here, so it removes by index, not by value.
    @Override public void onItemClick(SwipeMenuBridge menuBridge) {
      menuBridge.closeMenu();

      int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
      int adapterPosition = menuBridge.getAdapterPosition();
      Log.d("AddMedicineRemindNewAct", "onItemClick: position = " + adapterPosition);
      if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
        pills.remove(pills.get(adapterPosition));
        pillIds.remove(adapterPosition);
        medicineAdapter.notifyDataSetChanged();
      }
    }
  };

  /**
   * The position is kept in editingPosition so the result for request code 2 replaces the same
   * entry.
   */
  @Override public void editMed(int position) {
    editingPosition = position;
    Bundle bundle = new Bundle();
    bundle.putInt("itemPosition", position);
    openEditMedicine(bundle);
  }

  @Override protected void setActivityContentLayout() {
    super.setActivityContentLayout();
    setContentView(R.layout.activity_add_medicine_remind_new);
  }

  @Override protected void findNavigationBar() {
    super.findNavigationBar();
    navigationBar = (NavigationBarView) findViewById(R.id.add_medicine_remind_nbv_title);
  }

  /**
   * Same guard as the save button: uploads only when at least one pill is listed.
   */
  @Override protected void onSaveConfirmed() {
    if (pills.size() > 0 && pillIds.size() > 0)
      uploadReminder();
  }

  /**
   * Cancelled results and results without data are ignored; a missing "pillId" reads as 0. Request
   * code 1 appends the pill and its id only if the id is not already listed. Request code 2
   * replaces the entry at editingPosition in both lists.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != RESULT_OK || data == null)
      return;

    // For request code 1 a duplicate id is skipped but the adapter is still refreshed; for request
    // code 2 the id stored is the one read back from the loaded pill, not the raw extra.
    int pillId = data.getIntExtra("pillId", 0);
    int userId = AppState.getInstance().getCurrentUserId();
    setContentChanged(true);
    PillInfoModel pillInfoModel = MedecineInfoDb.getInstance().getByPillAndUser(pillId, userId);
    switch (requestCode) {
    case 1:
      if (!pillIds.contains(pillId)) {
        pills.add(pillInfoModel);
        pillIds.add(pillId);
      }
      medicineAdapter.notifyDataSetChanged();
      break;
    case 2:
      pills.remove(editingPosition);
      pills.add(editingPosition, pillInfoModel);
      pillIds.remove(editingPosition);
      pillIds.add(editingPosition, Integer.valueOf(pillInfoModel.getPillId()));
      medicineAdapter.notifyItemChanged(editingPosition);
      break;
    }
  }

  /**
   * Any extras on the launching intent switch the screen to edit mode.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtil.trace("AddMedicineRemindNewAct");
    initViews();
    Intent intent = getIntent();
    if (intent != null && intent.getExtras() != null) {
      Bundle bundle = intent.getExtras();
      initFromBundle(bundle);
    }
  }

  /**
   * Returns false so that flings are not consumed here.
   */
  @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }
}
