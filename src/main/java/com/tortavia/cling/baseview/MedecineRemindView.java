/*
 * A reminder card showing a time of day, a weekday summary and a stack of pill rows. bindRemind
 * stores its flags and reloads the reminder by id from MedecineRemindDb. It then fills the header,
 * builds weekday labels with buildWeekDays, and adds one MedecineRemindItemView for each pill id
 * that has a stored pill for the current user, while collecting an "id,times" string. The click
 * listener works from the state that bindRemind leaves behind. Clicking the edit flag sends the
 * reminder id to OnRemindDelListener.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.homepage.medicine.AddMedicineRemindNewActivity;
import com.tortavia.cling.homepage.medicine.MedecineRecordDetailActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.database2.MedecineInfoDb;
import com.tortavia.clingsdk.database2.MedecineRemindDb;
import com.tortavia.clingsdk.model.PillInfoModel;
import com.tortavia.clingsdk.model.PillReminderModel;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.Locale;

public class MedecineRemindView extends ClingBaseView {

  private static final String TAG = MedecineRemindView.class.getSimpleName();

  View rootView = null;
  TextView amPmText = null;
  TextView daytimeText = null;
  TextView weekDayText = null;
  ImageView topIcon = null;
  LinearLayout medicineContainer = null;
  ImageView editStateFlag = null;
  RelativeLayout topBar = null;
  ImageView navIcon = null;

  /**
   * Chooses which screen the nav icon opens. Set by bindRemind and by setEditState.
   */
  private boolean editState = false;
  private boolean isToday = true;
  private OnRemindDelListener removeListener;
  /**
   * Stays null until bindRemind finds a record. The click handler reads it without a check.
   */
  private PillReminderModel remindSchedule = null;
  private boolean remindState = false;
  /**
   * Comma-joined "id,times" pairs built by bindRemind and passed to the detail screen.
   */
  private String pillInfo = null;
  private long remindTimestamp;


  Context context;

  public MedecineRemindView(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.context = context;
    LogUtil.trace(TAG);
    rootView = LayoutInflater.from(context).inflate(R.layout.view_medecineremind, null, true);
    this.addView(rootView);

    amPmText = (TextView) rootView.findViewById(R.id.Txtv_MedecineRemindView_AMPM);
    // Hidden from creation on. bindRemind sets its text but never makes it visible.
    amPmText.setVisibility(View.GONE);
    daytimeText = (TextView) rootView.findViewById(R.id.Txtv_MedecineRemindView_Daytime);
    weekDayText = (TextView) rootView.findViewById(R.id.Txtv_MedecineRemindView_WeekDay);
    medicineContainer = (LinearLayout) rootView
        .findViewById(R.id.Llay_MedecineRemindView_MedecineContainer);
    topBar = (RelativeLayout) rootView.findViewById(R.id.Rlay_MedecineRemindView_Topbar);
    editStateFlag = (ImageView) rootView.findViewById(R.id.Imgv_MedecineRemindView_EditStateFlag);
    navIcon = (ImageView) rootView.findViewById(R.id.Imgv_MedecineRemindView_Nav);
    // Both icons share one listener, which tells them apart by view id.
    navIcon.setOnClickListener(clickListener);
    editStateFlag.setOnClickListener(clickListener);
  }

  /**
   * Turns the reminder's weekday mask into labels, with the first label prefixed. Mask 0b0000101
   * gives labels 0 and 2. A reminder with no stored row (mask 0) gets no labels.
   */
  private ArrayList<String> buildWeekDays(int id) {
    ArrayList<String> retval = new ArrayList<String>();
    // Bit i of this mask, for i from 0 to 6, selects entry i of the weekday string array.
    int weekdayState = MedecineRemindDb.getInstance().getWeekdayByRemindId(id);
    String[] weekDayString = getResources().getStringArray(R.array.StringArray_Minimum_WeekDay);
    // Bit i of the weekday mask marks weekday i
    for (int iLoop = 0; iLoop < 7; iLoop++) {
      // Example: for mask 5 (binary 101), iLoop 0 and 2 give a bit of 1 and iLoop 1 gives 0.
      if (((weekdayState >> iLoop) & 1) > 0) {
        retval.add(weekDayString[iLoop]);
      }
    }
    if (retval.isEmpty()) {
      return retval;
    }
    // Only the first label gets the prefix, so labels A and C become prefix+A and C.
    retval.set(0, getResources().getString(R.string.TEXT_WeekProfix) + retval.get(0));
    // At most seven bits are read, so this case means every day is set (mask 127). The list is
    // then replaced by a single "every day" label.
    if (retval.size() >= 7) {
      retval.clear();
      retval.add(getResources().getString(R.string.Text_Week_EveryDay));
    }
    return retval;
  }

  public OnClickListener clickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      Bundle bundle;
      if (v.getId() == R.id.Imgv_MedecineRemindView_Nav) {
        // In edit state the nav icon opens the add/edit screen with the reminder id and local id.
        if (editState) {
          bundle = new Bundle();
          bundle.putInt("remindid", remindSchedule.getReminderId());
          bundle.putInt("localid", remindSchedule.getLocalId());
          ClingCommonUtil.startActivityWith(context, AddMedicineRemindNewActivity.class, bundle);
        } else {
          bundle = new Bundle();
          LogUtil.debug(TAG, "bumdle id is " + remindSchedule.getReminderId());
          bundle.putInt("remindid", remindSchedule.getReminderId());
          LogUtil.debug(TAG, "bumdle mlRemindtimestamp is " + remindTimestamp);
          bundle.putLong("timestamp", remindTimestamp);
          bundle.putBoolean("remindstate", remindState);
          bundle.putString("pillinfo", pillInfo);
          // When the card is not for today, the bundle is built but no screen is started.
          if (isToday) {
            ClingCommonUtil.startActivityWith(context, MedecineRecordDetailActivity.class,
                bundle);
          }
        }
      } else if (v.getId() == R.id.Imgv_MedecineRemindView_EditStateFlag) {
        // removeListener is called without a null check, so it must be set before the edit flag
        // can be clicked.
        removeListener.onRemindDelete(remindSchedule.getReminderId());
      }
    }
  };

  public interface OnRemindDelListener {
    void onRemindDelete(int reminderid);
  }

  public void setOnRemindDelListener(OnRemindDelListener listener) {
    this.removeListener = listener;
  }

  /**
   * inState is the edit state. RemindState is only forwarded to the detail screen.
   */
  public void bindRemind(PillReminderModel inRecord, long timestamp, boolean inState, boolean RemindState,
      boolean isToday) {
    editState = inState;
    this.isToday = isToday;
    remindTimestamp = timestamp;
    this.remindState = RemindState;
    if (isToday) {
      topBar.setBackgroundColor(getResources().getColor(R.color.white));
      weekDayText.setTextColor(getResources().getColor(R.color.tortavia_font_black));
    } else {
      topBar.setBackgroundColor(getResources().getColor(R.color.medicine_main_nottodaytopbarcolor));
      weekDayText.setTextColor(getResources().getColor(R.color.white));
    }

    LogUtil.debug(TAG, "mlRemindtimestamp is " + remindTimestamp);
    // Only the id of inRecord is used, and the stored row replaces it. If no row is found,
    // remindSchedule becomes null and the method stops after the colors are set.
    PillReminderModel record = MedecineRemindDb.getInstance().getByRemindId(inRecord.getReminderId());
    remindSchedule = record;
    if (record == null) {
      return;
    }

    // An hour below 12 gives AM, so 9 gives AM and 12 gives PM.
    amPmText.setText(record.getHour() < 12 ? getResources().getText(R.string.Text_Unit_AM)
        : getResources().getText(R.string.Text_Unit_PM));
    StringBuilder seqBuilder = new StringBuilder();
    // The hour and minute are zero-padded, so 9:05 is shown as "09:05".
    seqBuilder.append(String.format("%02d", record.getHour()));
    seqBuilder.append(":");
    seqBuilder.append(String.format("%02d", record.getMinute()));
    daytimeText.setText(seqBuilder);

    editStateFlag.setVisibility(inState ? View.VISIBLE : View.GONE);

    // In both branches the nav icon is visible only in edit state. The branches differ only in the
    // arrow image and the text color.
    if (isToday) {
      navIcon.setVisibility(inState ? View.VISIBLE : View.GONE);
      if (inState) {
        navIcon.setImageResource(R.drawable.nav_right_v3_3x);
      }
      daytimeText.setTextColor(getResources().getColor(R.color.tortavia_font_black));
    } else {
      daytimeText.setTextColor(getResources().getColor(R.color.white));
      navIcon.setVisibility(inState ? View.VISIBLE : View.GONE);
      if (inState) {
        navIcon.setImageResource(R.drawable.nav_right_v2_3x);
      }
    }

    ArrayList<String> weekDaysList = buildWeekDays(record.getReminderId());
    StringBuilder dayStrs = new StringBuilder();
    // Labels are joined with the separator string, with none after the last one: A, B, C becomes A
    // sep B sep C.
    for (int iLoop = 0; iLoop < weekDaysList.size(); iLoop++) {
      dayStrs.append(weekDaysList.get(iLoop));
      if (iLoop != weekDaysList.size() - 1) {
        dayStrs.append(getResources().getString(R.string.Text_MedecineRemindMain_SeperateDot));
      }
    }
    weekDayText.setText(dayStrs.toString());
    if ((record.getPillIds() == null) || (record.getPillIds().length() <= 0)) {
      return;
    }

    // Pill ids are comma separated; collect "id,times" pairs for the detail screen
    String[] pills = record.getPillIds().split(",");
    medicineContainer.removeAllViews();
    StringBuilder pillBuilder = new StringBuilder();
    try {
      for (int iLoop = 0; iLoop < pills.length; iLoop++) {
        // Integer.valueOf throws NumberFormatException for any token that is not a plain integer,
        // including " 3" with a space. That ends the loop at that token.
        Integer id = Integer.valueOf(pills[iLoop]);
        int inUserId = AppState.getInstance().getCurrentUserId();
        PillInfoModel pillInfo = MedecineInfoDb.getInstance().getByPillAndUser(id, inUserId);
        if (pillInfo != null) {
          String pillStr;
          // A trailing comma is added unless this is the last token. Locale.US keeps the decimal
          // point a dot, so ids 4 and 7 with times 1 and 0.5 give "4,1.000000,7,0.500000".
          if (iLoop != pills.length - 1) {
            pillStr = String.format(Locale.US, "%d,%f,", pillInfo.getPillId(), pillInfo.getTimes());
          } else {
            pillStr = String.format(Locale.US, "%d,%f", pillInfo.getPillId(), pillInfo.getTimes());
          }
          pillBuilder.append(pillStr);
          // Rows are appended to the container, which is cleared before the loop.
          MedecineRemindItemView itemView = new MedecineRemindItemView(context, null);
          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          // bindItem looks the pill up again by id for the current user, which is the same record
          // that was just checked for null.
          itemView.bindItem(id, isToday);
          medicineContainer.addView(itemView, lp);
        }
      }
      // Here pillInfo is the String field, because the loop's local variable is out of scope. This
      // assignment is skipped when parsing throws.
      pillInfo = pillBuilder.toString();
    } catch (NumberFormatException e) {
      // Malformed pill id list: leave the pill info unset
    }
  }

  /**
   * Only the flag changes. Icon visibility is updated on the next bindRemind.
   */
  public void setEditState(boolean inState) {
    editState = inState;
  }

}
