/*
 * Feeds a RecyclerView with a member's medicine history: a flat list of cell models, each either a
 * day header or a dose row. Every row uses the same cell layout, and bindCellViewHolder shows one
 * of its two sub-layouts. A dose row looks up its first pill in MedecineInfoDb for the member.
 * Tapping the row opens MedecineRecordDetailActivity with the user id, timestamp, finished state,
 * reminder id and a comma-separated pill list. Binding the last position of a list with more than
 * one item calls OnLastItemListener.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.homepage.medicine.MedecineRecordDetailActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database2.MedecineInfoDb;
import com.tortavia.clingsdk.model.PillHistoryModel;
import com.tortavia.clingsdk.model.PillInfoModel;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MedicineHistoryAdapter extends RecyclerView.Adapter{
    private static final String TAG = "ai";
    private boolean isCurrentUser = true;
    /**
     * Replaced by the constructor's userId argument; the constructor also compares that argument
     * with AppState's current user id to set isCurrentUser.
     */
    private int userId = AppState.getInstance().getCurrentUserId();
    /**
     * One row: isHeader selects the day header or the dose layout, phsm supplies the timestamp for
     * both kinds, and memberId is the member used to look up pill info. toString needs phsm to be
     * non-null.
     */
    public static class MedicineHistoryCellModel {
        public  boolean isHeader;
        public  PillHistoryModel phsm;
        public  int memberId;

        @Override
        public String toString() {
            return  "MedecineHistoryCellModel" + "{"
                    + "isHeader="+ isHeader
                    + ", PHSM="+ phsm.toString()
                    + "}";
        }
    }
    public interface OnLastItemListener{
        void onLastItem();
    }

    private Context context;
    /**
     * The caller's list is stored by reference, so getItemCount follows later changes to it and
     * the caller must notify the adapter itself.
     */
    private List<MedicineHistoryCellModel> items;

    public MedicineHistoryAdapter(Context context, ArrayList<MedicineHistoryCellModel> items, int userId) {
        LogUtil.trace(TAG);
        this.context = context;
        this.items = items;
        this.userId = userId;
        if(userId != AppState.getInstance().getCurrentUserId()){
            isCurrentUser = false;
        }
    }

    /**
     * The view type is not used: header and dose rows share one layout and differ only in what
     * binding shows.
     */
    public MedicineHistoryAdapter.MedicineHistoryViewHolder createCellViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_medecinehistory_cell, viewGroup, false);
        return new MedicineHistoryViewHolder(view);
    }
    private OnLastItemListener listener;
    public void setLastItemListener(OnLastItemListener l) {
        listener = l;
    }
    public void bindCellViewHolder(final MedicineHistoryViewHolder holder, int pos) {
        final MedicineHistoryCellModel mhcm = items.get(pos);
        // Requires a listener to be set before the last row binds, as it is called without a null
        // check; pos > 0 keeps a one-item list from triggering it.
        if(pos > 0 && pos == getItemCount() - 1){
            listener.onLastItem();
        }
        // The start of the dose's day serves two purposes: it identifies the header's day, and
        // subtracting it from the dose time leaves the time of day that formatClock displays.
        long beginNanoSecTimeStamp = TimeUtils.getDayStartTimestamp(mhcm.phsm.getPillTimeStamp());
        if (mhcm.isHeader) {
            holder.dayInfoLayout.setVisibility(View.VISIBLE);
            holder.medicineInfoLayout.setVisibility(View.GONE);

            // A header whose day start matches the current day's start shows Text_Today; any other
            // day shows its weekday name.
            if (beginNanoSecTimeStamp == TimeUtils.getDayStartTimestamp(TimeUtils.getCurrentTimestamp())) {
                holder.weekDayText.setText(this.context.getResources().getText(R.string.Text_Today));
            } else {
                holder.weekDayText.setText(TimeUtils.formatWeekday(beginNanoSecTimeStamp));
            }
            holder.dateText.setText(TimeUtils.formatDay(beginNanoSecTimeStamp));
        } else {
            holder.dayInfoLayout.setVisibility(View.GONE);
            holder.medicineInfoLayout.setVisibility(View.VISIBLE);
            LogUtil.debug(TAG, "mhcm.PHSM is " + mhcm.phsm.toString());
            if (mhcm.phsm.isFinished()) {
                holder.finishedIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.medecinedone_3x));
            } else {
                holder.finishedIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.med_unconfirmed_3x));
            }
            ArrayList<PillInfoModel> pims = mhcm.phsm.getPillsDetail();
            final StringBuilder pillInfo = new StringBuilder();
            if (pims != null && pims.size() > 0) {
                int pillId = pims.get(0).getPillId();
                PillInfoModel pim = MedecineInfoDb.getInstance().getByPillAndUser(pillId, mhcm.memberId);
                // Only the first pill's name is shown. If that pill has no record for this member,
                // the row shows no name and is not tappable.
                if(pim == null){
                    // Holders are recycled, so a click listener left by an earlier row is removed
                    // here; the time is still shown before the early return.
                    holder.medicineInfoLayout.setOnClickListener(null);
                    holder.medicineInfoLayout.setClickable(false);
                    holder.nameText.setText("");
                    holder.timeText.setText(TimeUtils.formatClock(mhcm.phsm.getPillTimeStamp() - beginNanoSecTimeStamp));
                    return;
                }
                String name = pim.getName();
                holder.nameText.setText(name);
                // Builds "id,times" pairs joined by commas, with Locale.US keeping a dot as the
                // decimal mark. For example, pills (12, 1.5) and (7, 2) give
                // "12,1.500000,7,2.000000".
                for(int i = 0; i < pims.size(); i++){
                    PillInfoModel tempPim = pims.get(i);
                    if(i != pims.size() - 1){
                        pillInfo.append(String.format(Locale.US, "%d,%f,", tempPim.getPillId(), tempPim.getTimes()));
                    }
                    else{
                        pillInfo.append(String.format(Locale.US, "%d,%f", tempPim.getPillId(), tempPim.getTimes()));
                    }

                }
                // The listener captures this row's model and pill string, so a tap sends the
                // values of the row that was bound last.
                holder.medicineInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("userid", userId);
                        bundle.putLong("timestamp", mhcm.phsm.getPillTimeStamp());
                        bundle.putBoolean("remindstate", mhcm.phsm.isFinished());
                        bundle.putInt("remindid", mhcm.phsm.getReminderId());
                        bundle.putString("pillinfo", pillInfo.toString());
                        ClingCommonUtil.startActivityWith(context, MedecineRecordDetailActivity.class, bundle);
                    }
                });
            } else {
                // A dose with no pills shows no name and is marked not clickable.
                holder.medicineInfoLayout.setClickable(false);
                holder.nameText.setText("");
            }
            // Time of day as the offset from the day start, so a dose 8.5 hours after the day
            // start is formatted from that 8.5-hour offset.
            String timeText = TimeUtils.formatClock(mhcm.phsm.getPillTimeStamp() - beginNanoSecTimeStamp);
            holder.timeText.setText(timeText);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates MedicineHistoryViewHolder
        // instances.
        this.bindCellViewHolder((MedicineHistoryViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return this.createCellViewHolder(viewGroup, i);
    }

    /**
     * Finds the cell's views once per inflated cell, so binding only sets their contents.
     */
    static class MedicineHistoryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout dayInfoLayout = null;
        RelativeLayout medicineInfoLayout = null;
        TextView weekDayText = null;
        TextView dateText = null;
        ImageView finishedIcon = null;
        TextView timeText = null;
        TextView nameText = null;
        ImageView nav2DetailIcon = null;

        public MedicineHistoryViewHolder(View itemView) {
            super(itemView);
            dayInfoLayout = (RelativeLayout) itemView.findViewById(R.id.Rlay_MedecineHistory_Cell_DayInfo);
            medicineInfoLayout = (RelativeLayout) itemView
                    .findViewById(R.id.Rlay_MedecineHistory_Cell_MedecineInfo);
            weekDayText = (TextView) itemView.findViewById(R.id.Txtv_MedecineHistory_Cell_WeekDay);
            dateText = (TextView) itemView.findViewById(R.id.Txtv_MedecineHistory_Cell_Date);
            finishedIcon = (ImageView) itemView
                    .findViewById(R.id.Txtv_MedecineHistory_Cell_MedecineIsFinished);
            timeText = (TextView) itemView.findViewById(R.id.Txtv_MedecineHistory_Cell_MedecineTime);
            nameText = (TextView) itemView.findViewById(R.id.Txtv_MedecineHistory_Cell_MedecineName);
            nav2DetailIcon = (ImageView) itemView
                    .findViewById(R.id.Imgv_MedecineHistory_Cell_MedecineNav2Detail);
        }

    }
}
