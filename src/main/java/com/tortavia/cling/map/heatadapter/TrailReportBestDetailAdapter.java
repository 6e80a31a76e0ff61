/*
 * Fills a RecyclerView with personal-best records for one activity kind, one row per list
 * position. The value given to setDetailType picks a branch in onBindViewHolder, and the row
 * position picks which record that row shows (for running, 0 is max distance, 1 is max pace and 2
 * is longest time). Every branch reuses the same six TextViews of BestDetailViewHolder, giving
 * them different meanings per row. The Context is captured in onCreateViewHolder and used during
 * binding for strings and colors, so binding relies on a holder having been created first.
 */
package com.tortavia.cling.map.heatadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.TimeUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TrailReportBestDetailAdapter extends RecyclerView.Adapter<TrailReportBestDetailAdapter.BestDetailViewHolder> {
    private static final String TAG = "TrailBestDetailAdapter";

    /**
     * May be null, in which case getItemCount reports 0 rows. The adapter keeps the reference it
     * was given rather than a copy.
     */
    private ArrayList<TrailReportBean.TypeBestItemDetail> arrayListDetail = null;
    /**
     * Holds this initial value until setDetailType is called. A value that matches none of the
     * case labels falls to the default branch, which fills nothing.
     */
    private int detail_type = 100;
    /**
     * Assigned in onCreateViewHolder from the parent view; it stays null until the first holder is
     * created.
     */
    private Context mContext;

    /**
     * Rounds half-up to two decimals through BigDecimal.valueOf, which starts from the double's
     * shortest decimal string. For example, 1.2345 becomes 1.23 and 1.235 becomes 1.24.
     */
    private double get2fNumber(double dNum) {
        final BigDecimal bigDecimal = BigDecimal.valueOf(dNum);
        final double v = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        return v;
    }

    public TrailReportBestDetailAdapter(ArrayList<TrailReportBean.TypeBestItemDetail> arrayList) {
        arrayListDetail = arrayList;
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so the RecyclerView never calls onBindViewHolder with a list
        // that isn't there.
        return (arrayListDetail == null) ? 0 : arrayListDetail.size();
    }

    @Override
    public void onBindViewHolder(BestDetailViewHolder holder, int position) {
        int nPosition = position;
        // The same index does two jobs: it selects the record from the list and it selects what
        // the row means in the branches below.
        TrailReportBean.TypeBestItemDetail typeBestDetail = arrayListDetail.get(position);

        // Always prints two decimals and at least one integer digit, using HALF_EVEN rounding. For
        // example, 5230 m divided by 1000 prints as "5.23" and 0.5 prints as "0.50".
        DecimalFormat df = new DecimalFormat("#0.00");
        // Record times are in seconds; each branch multiplies them by 1000L so the multiplication
        // is done in long and passes milliseconds to the formatter.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

        switch (detail_type) {
            case TrailReportBean.BEST_ITEM_TYPE_RUN:
			{
                //User running
                if ( !(typeBestDetail instanceof TrailReportBean.TypeBestRunItemDetail) ) { return ; }

				// A record of the wrong subclass makes the bind return early, so a recycled holder
				// keeps whatever text it showed before.
				TrailReportBean.TypeBestRunItemDetail typeBestRunItemDetail = (TrailReportBean.TypeBestRunItemDetail)typeBestDetail;
                // Color and visibility are set on every bind because a recycled holder may last
                // have been bound by another branch.
                holder.tvDistance.setTextColor(mContext.getResources().getColor(R.color.cloudhealth_font_blue));
                holder.tvTime.setText(simpleDateFormat.format(typeBestRunItemDetail.getTime()*1000L));
                holder.tvDuration.setVisibility(View.VISIBLE);

				 // Rows at positions other than 0 to 2 receive only the color, time and visibility
				 // set above. For row 0, 10500 m shows as "10.50" with the km unit view shown.
				 if (nPosition == 0) {                //Max distance
                    holder.tvTitle.setText(mContext.getResources().getText(R.string.Text_hr_personal_best_detail_distance_max));
                    holder.tvDistance.setText(df.format((double)(typeBestRunItemDetail.getDistance())/1000.0));
                    holder.tvDistanceUnit.setVisibility(View.VISIBLE);
                    holder.tvDistanceUnit.setText(mContext.getResources().getString(R.string.Text_Unit_KiloMeter));
                    holder.tvPace.setText(TimeUtil.formatPace(typeBestRunItemDetail.getPace()));
                    holder.tvDuration.setText(TimeUtil.formatDuration(typeBestRunItemDetail.getDuration()));
                }

                // The main field shows the formatted pace, so the unit view is hidden. The
                // distance moves to the pace field with the km unit string appended.
                if (nPosition == 1) {                    //Max pace
                    holder.tvTitle.setText(mContext.getResources().getText(R.string.Text_hr_personal_best_detail_pace_max));
                    holder.tvDistance.setText(TimeUtil.formatPace(typeBestRunItemDetail.getPace()));

                    holder.tvDistanceUnit.setVisibility(View.GONE);

                    holder.tvPace.setText(df.format(((double)(typeBestRunItemDetail.getDistance())/1000.0))+mContext.getResources().getString(R.string.Text_Unit_KiloMeter));
                    holder.tvDuration.setText(TimeUtil.formatDuration(typeBestRunItemDetail.getDuration()));

                }

                // The fields rotate again here: the main field shows duration, the pace field
                // shows distance with km, and the duration field shows pace.
                if (nPosition == 2) {                    //Longest time
                    holder.tvTitle.setText(mContext.getResources().getText(R.string.Text_hr_personal_best_detail_time_max));
                    holder.tvDistance.setText(TimeUtil.formatDuration(typeBestRunItemDetail.getDuration()));

                    holder.tvDistanceUnit.setVisibility(View.GONE);

                    holder.tvPace.setText(df.format(((double)(typeBestRunItemDetail.getDistance())/1000.0))+mContext.getResources().getString(R.string.Text_Unit_KiloMeter));
                    holder.tvDuration.setText(TimeUtil.formatPace(typeBestRunItemDetail.getPace()));
                }

            } break;

            case TrailReportBean.BEST_ITEM_TYPE_FITNESS:
			{
                //Fitness
                if ( !(typeBestDetail instanceof TrailReportBean.TypeBestFitnessDetail) ) { return ; }
				TrailReportBean.TypeBestFitnessDetail typeBestFitnessDetail = (TrailReportBean.TypeBestFitnessDetail)typeBestDetail;
                holder.tvDistance.setTextColor(mContext.getResources().getColor(R.color.trail_report_green));
                // For fitness, only rows 0 and 1 are filled; the duration field is INVISIBLE,
                // keeping its layout space but showing nothing.
                holder.tvTime.setText(simpleDateFormat.format(typeBestFitnessDetail.getTime()*1000L));
                holder.tvDuration.setVisibility(View.INVISIBLE);
				 //Max calories burn
                if (nPosition == 0) {
                    holder.tvTitle.setText(mContext.getResources().getText(R.string.Text_hr_personal_best_detail_burned_max));
                    // Values up to and including 10000 print as plain integers. Larger ones are
                    // divided by 10000, rounded by get2fNumber and suffixed "w". For example,
                    // 12345 gives 1.2345, which becomes "1.23w", while 20000 gives "2.0w".
                    String sValues =  String.valueOf(typeBestFitnessDetail.getCalories());
                    if (typeBestFitnessDetail.getCalories() > 10000){
                        sValues = get2fNumber(((double)typeBestFitnessDetail.getCalories()/10000.0))+"w";
                    }
                    holder.tvDistance.setText(sValues);
                    holder.tvDistanceUnit.setVisibility(View.VISIBLE);
                    holder.tvDistanceUnit.setText(mContext.getResources().getString(R.string.Text_Unit_Cal));
                    holder.tvPace.setText(TimeUtil.formatDuration(typeBestFitnessDetail.getDuration()));
                }

                //Longest time
                if (nPosition == 1) {
                    // The main field shows duration and the unit view is hidden. The calorie text
                    // from the same over-10000 rule moves to the pace field with the Cal unit
                    // appended.
                    holder.tvTitle.setText(mContext.getResources().getText(R.string.Text_hr_personal_best_detail_time_max));
                    holder.tvDistance.setText(TimeUtil.formatDuration(typeBestFitnessDetail.getDuration()));

                    holder.tvDistanceUnit.setVisibility(View.GONE);

                    String sValues =  String.valueOf(typeBestFitnessDetail.getCalories());
                    if (typeBestFitnessDetail.getCalories() > 10000){
                        sValues = get2fNumber(((double)typeBestFitnessDetail.getCalories()/10000.0))+"w";
                    }
                    holder.tvPace.setText(sValues+mContext.getResources().getString(R.string.Text_Unit_Cal));

                }

            } break;

            case TrailReportBean.BEST_ITEM_TYPE_CYCLING:
            {
                //User cycling
                if ( !(typeBestDetail instanceof TrailReportBean.TypeBestCyclingItemDetail) ) { return ; }
				
				TrailReportBean.TypeBestCyclingItemDetail typeBestCyclingItemDetail = (TrailReportBean.TypeBestCyclingItemDetail)typeBestDetail;
                // For cycling, only rows 0 and 1 are filled, and the duration field is hidden as
                // it is for fitness.
                holder.tvDistance.setTextColor(mContext.getResources().getColor(R.color.trail_report_orange));
                holder.tvTime.setText(simpleDateFormat.format(typeBestCyclingItemDetail.getTime()*1000L));
                holder.tvDuration.setVisibility(View.INVISIBLE);


                //Max distance
                if (nPosition == 0) {
                    holder.tvTitle.setText(mContext.getResources().getText(R.string.Text_hr_personal_best_detail_distance_max));
                    // Dividing by the double literal 1000.0 makes this a floating-point division,
                    // so metres become kilometres with decimals before df formats them.
                    holder.tvDistance.setText(df.format(typeBestCyclingItemDetail.getDistance()/1000.0));
                    holder.tvDistanceUnit.setVisibility(View.VISIBLE);
                    holder.tvDistanceUnit.setText(mContext.getResources().getString(R.string.Text_Unit_KiloMeter));
                    holder.tvPace.setText(TimeUtil.formatDuration(typeBestCyclingItemDetail.getDuration()));
                }

                //Longest time
                if (nPosition == 1) {
                    holder.tvTitle.setText(mContext.getResources().getText(R.string.Text_hr_personal_best_detail_time_max));
                    // As in the other longest-time rows, duration takes the main field and
                    // distance moves to the pace field with the km unit appended.
                    holder.tvDistance.setText(TimeUtil.formatDuration(typeBestCyclingItemDetail.getDuration()));
                    holder.tvDistanceUnit.setVisibility(View.GONE);
                    holder.tvPace.setText(df.format(typeBestCyclingItemDetail.getDistance()/1000.0)+mContext.getResources().getString(R.string.Text_Unit_KiloMeter));
                }
            }
            break;

            case TrailReportBean.BEST_ITEM_TYPE_SWIM:
            {
                //User swim
                if ( !(typeBestDetail instanceof TrailReportBean.TypeBestSwimDetail) ) { return ; }
                final TrailReportBean.TypeBestSwimDetail itemDetail = (TrailReportBean.TypeBestSwimDetail)typeBestDetail;
                if ( null == itemDetail ) { return ; }

                // For swimming, three rows are filled and the duration field stays visible in each
                // of them.
                holder.tvDistance.setTextColor(mContext.getResources().getColor(R.color.trail_report_light_blue));
                holder.tvTime.setText(simpleDateFormat.format(itemDetail.getTime()*1000L));
                holder.tvDuration.setVisibility(View.VISIBLE);

                //Max swolf
                if (nPosition == 0) {
                    // Row 0 puts the stroke value in the main field with the frequency unit, and
                    // the swolf value in the pace field.
                    holder.tvTitle.setText(mContext.getResources().getText(R.string.Text_hr_personal_best_detail_max_swolf));
                    holder.tvDistance.setText(String.valueOf(itemDetail.getStroke()));
                    holder.tvDistanceUnit.setVisibility(View.VISIBLE);
                    holder.tvDistanceUnit.setText(mContext.getResources().getString(R.string.Text_Unit_Frequency));
                    holder.tvPace.setText(itemDetail.getSwolf()+mContext.getResources().getString(R.string.TEXT_SWIMSWOLF));
                    holder.tvDuration.setText(TimeUtil.formatDuration(itemDetail.getDuration()));
                }

                //Best swolf
                if (nPosition == 1) {
                    // Row 1 swaps the two values: swolf goes in the main field with the swolf
                    // unit, and strokes go in the pace field.
                    holder.tvTitle.setText(mContext.getResources().getText(R.string.Text_hr_personal_best_detail_best_swolf));
                    holder.tvDistance.setText(String.valueOf(itemDetail.getSwolf()));
                    holder.tvDistanceUnit.setVisibility(View.VISIBLE);
                    holder.tvDistanceUnit.setText(mContext.getResources().getString(R.string.TEXT_SWIMSWOLF));
                    holder.tvPace.setText(itemDetail.getStroke()+mContext.getResources().getString(R.string.Text_Unit_Frequency));
                    holder.tvDuration.setText(TimeUtil.formatDuration(itemDetail.getDuration()));
                }

                //Longest time
                if (nPosition == 2) {
                    // Row 2 puts duration in the main field, so strokes and swolf move to the pace
                    // and duration fields with their unit strings appended.
                    holder.tvTitle.setText(mContext.getResources().getText(R.string.Text_hr_personal_best_detail_time_max));
                    holder.tvDistance.setText(TimeUtil.formatDuration(itemDetail.getDuration()));
                    holder.tvDistanceUnit.setVisibility(View.GONE);

                    holder.tvPace.setText( itemDetail.getStroke()+mContext.getResources().getString(R.string.Text_Unit_Frequency));
					holder.tvDuration.setText( itemDetail.getSwolf()+mContext.getResources().getString(R.string.TEXT_SWIMSWOLF));
                }
            }
            break;

            // Nothing is written here, so rows show the inflated layout's defaults or a recycled
            // holder's old text.
            default:
                break;
        }
    }

    @Override
    public BestDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every created holder refreshes this shared Context, which onBindViewHolder then uses for
        // resources.
        mContext = parent.getContext();
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving it to RecyclerView to attach the view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.tr_personal_best_detail_item, parent, false);

        return new BestDetailViewHolder(view);
    }

    /**
     * This only stores the value and triggers no rebind. Callers must set it before rows bind, or
     * notify the adapter afterwards, for existing rows to change.
     */
    public void setDetailType(int nDetailType) {
        detail_type = nDetailType;
    }

    /**
     * As an inner, non-static class, each holder keeps a reference to its adapter.
     */
    public class BestDetailViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvDistance;
        TextView tvPace;
        TextView tvDuration;
        TextView tvDistanceUnit;

        /**
         * Looks the six views up once per holder, so binding can write to them without repeated
         * findViewById calls.
         */
        public BestDetailViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView)itemView.findViewById(R.id.textview_tr_detail_title);
            tvTime = (TextView)itemView.findViewById(R.id.textview_tr_detail_time);
            tvDistance = (TextView)itemView.findViewById(R.id.textview_tr_detail_data_distance);
            tvDistanceUnit = (TextView)itemView.findViewById(R.id.tv_tr_distance_unit);
            tvPace = (TextView)itemView.findViewById(R.id.tv_tr_detail_data_pace);
            tvDuration = (TextView)itemView.findViewById(R.id.tv_tr_detail_data_dur);
        }
    }
}
