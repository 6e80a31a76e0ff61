/*
 * Shows a breakdown by activity type in a RecyclerView, with one row per
 * TrailReportBean.TypeTotalItem. Each row shows the item's count, its total duration, a percentage
 * bar, calories and distance, plus a title, icon and bar color chosen from its numeric type code.
 * The list given to the constructor is kept by reference. refreshData later refills that list in
 * place and then asks the RecyclerView to rebind its rows. onCreateViewHolder inflates a row,
 * caches its child views in ClassifiedItemViewHolder and records the Context; onBindViewHolder
 * reads every string and drawable through that Context, so binding relies on RecyclerView creating
 * a holder before binding one.
 */
package com.tortavia.cling.map.heatadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortavia.cling.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TrailReportClassifiedAdapter
    extends RecyclerView.Adapter<TrailReportClassifiedAdapter.ClassifiedItemViewHolder> {

    private static final String TAG = "TrailClassifiedAdapter";
    /**
     * Taken from the parent in onCreateViewHolder and null until the first row is created;
     * onBindViewHolder reads resources through it without a null check.
     */
    private Context mContext;
    /**
     * Holds the same list object passed to the constructor, not a copy, so refreshData's clear and
     * addAll also change the caller's list; it may be null, which getItemCount reports as zero
     * rows.
     */
    private ArrayList<TrailReportBean.TypeTotalItem> classifiedDatas;

    /**
     * Stores the reference only; the list is read later, on each getItemCount and bind call.
     */
    public TrailReportClassifiedAdapter(ArrayList<TrailReportBean.TypeTotalItem> dataList) {
        classifiedDatas = dataList;
    }


    /**
     * BigDecimal.valueOf takes the double's shortest decimal form, so a value like 2.345 rounds
     * half up to 2.35. doubleValue also drops trailing zeros, so 1.20 prints as "1.2".
     */
    private double get2fNumber(double param) {
        BigDecimal result = BigDecimal.valueOf(param);
        // Scale 2 keeps two fraction digits: 12.3456 becomes 12.35, and 0.004 becomes 0.00, which
        // doubleValue returns as 0.0.
        result = result.setScale(2, BigDecimal.ROUND_HALF_UP);
        return result.doubleValue();
    }

    /**
     * Looks up each child view once, when a row layout is inflated, so rebinding a recycled row
     * only sets values instead of searching the view tree again.
     */
    public class ClassifiedItemViewHolder extends RecyclerView.ViewHolder {

        ImageView ivIcon;
        TextView  tvTitle;

        TextView    tvTimes;
        TextView    tvDuration;
        ProgressBar pbCalPercent;
        TextView    tvPercentValue;
        TextView    tvCalories;

        TextView tvDistance;


        public ClassifiedItemViewHolder(View itemView) {
            super(itemView);
            // These ids are looked up inside the inflated row; an id not present there leaves its
            // field null, and the matching setter call in onBindViewHolder then throws.
            ivIcon = (ImageView) itemView.findViewById(R.id.imageview_classified_item_icon);
            tvTitle =
                (TextView) itemView.findViewById(R.id.textview_classified_item_title);
            tvTimes = (TextView) itemView
                .findViewById(R.id.textview_classified_item_detail_times);
            tvDuration = (TextView) itemView
                .findViewById(R.id.textview_classified_item_detail_duration);
            pbCalPercent = (ProgressBar) itemView.findViewById(R.id.progressbar_classified_item);
            tvPercentValue =
                (TextView) itemView.findViewById(R.id.textview_classified_item_progress);
            tvCalories = (TextView) itemView.findViewById(R.id.textview_classified_item_colaries);
            tvDistance = (TextView) itemView.findViewById(R.id.textview_classified_item_distance);
        }
    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the RecyclerView never calls onBindViewHolder and its
        // unguarded classifiedDatas.get is not reached.
        return null == classifiedDatas ? 0 : classifiedDatas.size();
    }

    @Override
    public void onBindViewHolder(ClassifiedItemViewHolder holder, int position) {
        // The position comes from the RecyclerView within 0 to getItemCount() minus one, so it
        // indexes the current list directly.
        TrailReportBean.TypeTotalItem item = classifiedDatas.get(position);

        // Joins the count, the localized frequency unit and a comma; a count of 4 shows as 4, then
        // the unit text, then ",".
        holder.tvTimes.setText(item.getCount() + mContext.getResources()
            .getString(R.string.Text_Unit_Frequency) + ",");

        // The stored duration is divided by 60 before the minute unit is appended, after the
        // localized total prefix; a duration of 5400 is shown as 90.
        holder.tvDuration.setText(
            mContext.getResources().getString(R.string.Text_health_report_classified_total) + ((
                item.getDuration()) / 60 )+ mContext.getResources()
                .getText(R.string.Text_Unit_Minute2));

        // Working copy used only for the bar; the label further down still shows the unadjusted
        // percent.
        double calPercent = item.getPercent();

        // Small percentages are bumped so the bar stays visible
        if (calPercent < 3 ) {
            // For example 2.4 becomes 3.4 and 0 becomes 1, while 3 or more is left as is, so an
            // item near zero still draws at least one unit of bar.
            calPercent += 1;
        }

        // The cast drops the fraction, so 3.4 draws as 3 and 57.9 as 57.
        holder.pbCalPercent.setProgress((int) calPercent);
        // Uses the raw percent, so the label and the bar can disagree for small values, e.g. a
        // label for 2 beside a bar of 3.
        holder.tvPercentValue.setText(item.getPercent() + "%");

        // Above 10000 the value is shown in units of ten thousand with a "w" suffix: 25000 becomes
        // 2.5 and prints as 2.5w followed by the calorie unit, and 123456 becomes 12.35w. Exactly
        // 10000 takes the else branch and prints in full.
        if (item.getCalories() > 10000) {
            holder.tvCalories.setText(
                get2fNumber(item.getCalories() / 10000.0) + "w"
                    + mContext.getResources().getString(R.string.Text_Unit_Cal));
        } else {
            holder.tvCalories.setText(
                item.getCalories() + mContext.getResources().getString(R.string.Text_Unit_Cal));
        }

        // Zero or negative distance hides the text instead of printing 0. Both branches set
        // visibility because a recycled holder may arrive with the view hidden by a previous item.
        if (item.getDistance() > 0) {

            holder.tvDistance.setVisibility(View.VISIBLE);
            // Distance is divided by 1000 and rounded to two places before the kilometre unit is
            // added, so 1500 prints as 1.5 and 12345 as 12.35, since 12.345 rounds half up.
            holder.tvDistance.setText(get2fNumber(item.getDistance() / 1000.0) + mContext
                .getResources().getString(R.string.Text_Unit_KiloMeter));
        } else {
            // INVISIBLE keeps the view's space in the layout, so rows with and without a distance
            // keep the same arrangement.
            holder.tvDistance.setVisibility(View.INVISIBLE);
        }



        // Each case sets the title, icon and progress drawable together. A type code with no case
        // sets none of them, so the row keeps what a recycled holder showed last, or the layout's
        // defaults.
        switch (item.getType()) {
            // The phone-recorded codes 0, 2, 3 and 10 use the weide_phone icons, while codes 9001
            // to 9017 use trail_report or tr_classified icons.
            case 0://BUBBLE_SPORTS_TYPE_PEAK_PHONE_OTHER
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_PHONE_OTHER));
                holder.ivIcon
                    .setImageDrawable(mContext.getResources().getDrawable(R.drawable.weide_phone_other));
                // The bar color is chosen per type from blue, orange, green and light-blue
                // drawables, independent of the progress value set above.
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_blue_bg));
                break;

            case 2://MAP_MOUNTAIN_PEAK
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_PHONE_MOUNTAIN));
                holder.ivIcon
                    .setImageDrawable(mContext.getResources().getDrawable(R.drawable.weide_phone_mountain));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_orange_bg));
                break;

            case 3://MAP_STEP_PEAK
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_PHONE_RUN));
                holder.ivIcon
                    .setImageDrawable(mContext.getResources().getDrawable(R.drawable.weide_phone_running));

                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_blue_bg));

                break;

            case 9001: //BUBBLE_SPORTS_TYPE_PEAK_OUTDOORS_RUN
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_RUN));
                holder.ivIcon.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_run));

                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_blue_bg));
                break;

            case 9002://BUBBLE_SPORTS_TYPE_PEAK_OUTDOORS_WALK
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_GPSWALK));
                holder.ivIcon.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_outdoor_gpswalk));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_green_bg));
                break;

            case 9003://BUBBLE_SPORTS_TYPE_PEAK_OUTDOORS_MOUNTAIN_CLIMB
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_MOUNTAINCLIMB));
                holder.ivIcon.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_outdoor_mountainclimb));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_green_bg));
                break;

            case 9004://BUBBLE_SPORTS_TYPE_PEAK_OUTDOORS_TRACK_RUN
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_TRACKRUN));
                holder.ivIcon.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_trackrun));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_blue_bg));
                break;

            case 9005://BUBBLE_SPORTS_TYPE_PEAK_OUTDOORS_TRAIL_RUN
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_TRAILRUN));
                holder.ivIcon.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_trailrun));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_blue_bg));
                break;

            case 10: //BUBBLE_SPORTS_TYPE_PEAK_PHONE_CYCLING
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_PHONE_CYCLING));
                holder.ivIcon.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.weide_phone_cycling));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_orange_bg));
                break;

            case 9006://BUBBLE_SPORTS_TYPE_PEAK_OUTDOORS_CYCLING
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_CYCLING));
                holder.ivIcon
                    .setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_cycling));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_orange_bg));
                break;

            case 9007://BUBBLE_SPORTS_TYPE_PEAK_OUTDOORS_MOUNTAIN_CYCLING
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_MOUNTAINCYCLING));
                holder.ivIcon.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_outdoor_mountaincycling));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_orange_bg));
                break;

            case 9008://BUBBLE_SPORTS_TYPE_PEAK_OUTDOORS_HORSE
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_HORSE));
                holder.ivIcon
                    .setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_horse));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_green_bg));
                break;

            case 9009://BUBBLE_SPORTS_TYPE_PEAK_OUTDOORS_WATER
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_WATER));
                holder.ivIcon
                    .setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_water));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_green_bg));
                break;

            case 9010://BUBBLE_SPORTS_TYPE_PEAK_OUTDOORS_CANOEING
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_CANOEING));
                holder.ivIcon.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_outdoor_canoeing));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_green_bg));
                break;

            case 9011://BUBBLE_SPORTS_TYPE_PEAK_OUTDOORS_SKI
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_SKI));
                holder.ivIcon
                    .setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_ski));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_green_bg));
                break;

            case 9012://BUBBLE_SPORTS_TYPE_PEAK_OUTDOORS_SNOWBOARD
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_SNOWBOARD));
                holder.ivIcon.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_outdoor_snowboard));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_green_bg));
                break;

            case 9013://BUBBLE_SPORTS_TYPE_PEAK_INDOORS_WALK
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_WALK));
                holder.ivIcon
                    .setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_indoor_walk));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_blue_bg));
                break;

            case 9014://BUBBLE_SPORTS_TYPE_PEAK_INDOORS_ELLIPTICAL
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_ELLIPTICAL));
                holder.ivIcon.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.trail_report_indoor_elliptical));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_green_bg));
                break;

            case 9015://BUBBLE_SPORTS_TYPE_PEAK_INDOORS_AEROBIC
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_AEROBIC));
                // Aerobic (9015) and swim (9016) use generic colored icons instead of a
                // type-specific picture; swim is the only type with the light-blue bar.
                holder.ivIcon.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.tr_classified_green_icon));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_green_bg));
                break;

            case 9016://BUBBLE_SPORTS_TYPE_PEAK_INDOORS_SWIM
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_SWIM));
                holder.ivIcon.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.tr_classified_lightblue_icon));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_light_blue_bg));
                break;

            case 9017://BUBBLE_SPORTS_TYPE_PEAK_INDOORS_COMPOSITE
                holder.tvTitle.setText(mContext.getResources()
                    .getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_COMPOSITE));
                holder.ivIcon.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_indoor_composite));
                holder.pbCalPercent.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.trail_report_classified_progressbar_green_bg));
                break;
        }
    }

    @Override
    public TrailReportClassifiedAdapter.ClassifiedItemViewHolder onCreateViewHolder(
        ViewGroup parent, int viewType) {
        // The Context is taken from the parent each time a holder is created and saved for
        // binding, so string and drawable lookups follow the RecyclerView's context, including its
        // theme and configuration.
        mContext = parent.getContext();
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the row root's layout parameters be resolved against it.
        View v = LayoutInflater.from(mContext)
            .inflate(R.layout.trail_report_classified_item, parent, false);
        return new ClassifiedItemViewHolder(v);
    }

    /**
     * 刷新ui
     */
    public void refreshData(ArrayList<TrailReportBean.TypeTotalItem> data) {
        // Clears and refills the list in place. This requires the constructor's list to be
        // non-null and data to be non-null and a different list, since clearing the same list
        // first would leave it empty.
        classifiedDatas.clear();
        classifiedDatas.addAll(data);
        // notifyDataSetChanged rebinds every visible row, since no per-item change ranges are
        // computed.
        notifyDataSetChanged();
    }
}
