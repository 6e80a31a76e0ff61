/*
 * Binds each personal-best entry of a trail report to a card with a coloured side bar, the sport's
 * title and icon, its totals, a list of best values and, for running kinds, a two-column grid of
 * distance records. onCreateViewHolder stores the parent's context in mContext before it builds
 * the holder. The holder's layout managers, setSportType and onBindViewHolder all read that field,
 * so nothing may be built or bound before the first onCreateViewHolder call. onBindViewHolder
 * picks a branch by item type, casts the entry, calls setSportType for title, icon and totals,
 * then gives the nested lists new child adapters.
 */
package com.tortavia.cling.map.heatadapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.TimeUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each adapter position maps to one TypeBestItem in personalDatas. Totals shown on a row come from
 * a separate map keyed by sport type, not from the row's own item.
 */
public class TrailReportPersonalAdapter extends
        RecyclerView.Adapter<TrailReportPersonalAdapter.BestItemViewHolder> {
	private static final String TAG = "TrailPersonalAdapter";
	/**
	 * Held per instance, keyed by the sport type passed to setSportType. It may be null, in which
	 * case the count, duration, calorie and distance views are left as they are.
	 */
	private HashMap<Integer, TrailReportBean.TypeTotalItem> classifiedMapData=new HashMap();
	private Context mContext;
	/**
	 * Held per instance. updateData refills the very list the constructor was handed.
	 */
	private ArrayList<TrailReportBean.TypeBestItem> personalDatas;


	/**
	 * The list is kept by reference, not copied, so updateData writes into the very list the
	 * caller passed in.
	 */
	public TrailReportPersonalAdapter(ArrayList<TrailReportBean.TypeBestItem> data)
	{
		super();
		personalDatas = data;
	}
	/**
	 * Inner rather than static because its constructor reads the adapter's mContext for the layout
	 * managers; build it only through onCreateViewHolder so that field is already set.
	 */
	public class BestItemViewHolder extends RecyclerView.ViewHolder
	{
		TextView tvLeftLine;
		ImageView ivSportIcon;
		TextView tvSportType;
		TextView tvSportTimes;
		TextView tvSportDur;
		TextView tvSportCalories;
		TextView tvSportDistance;
		RecyclerView recyclerSportDetail;
		RecyclerView recyclerRunningRecords;
		TextView tvDividerSecond;

		public BestItemViewHolder(View view)
		{
			super(view);
			tvLeftLine           = (TextView) view.findViewById(R.id.tv_trial_report_best_item_left);
			ivSportIcon          = (ImageView) view.findViewById(R.id.imageview_trail_report_best_item_icon);
			tvSportType          = (TextView) view.findViewById(R.id.textview_trail_report_best_item_title);
			tvSportTimes         = (TextView)view.findViewById(R.id.tv_trail_report_best_item_times);
			tvSportDur           = (TextView) view.findViewById(R.id.tv_trail_report_best_item_dur);
			tvSportCalories      = (TextView) view.findViewById(R.id.tv_trail_report_best_item_calories);
			tvSportDistance      = (TextView) view.findViewById(R.id.tv_trail_report_best_item_dis);
			recyclerSportDetail  = (RecyclerView) view.findViewById(R.id.recyclerview_tr_best_item_detail);
			recyclerRunningRecords = (RecyclerView)view.findViewById(R.id.recycler_tr_best_item_record);
			tvDividerSecond       = (TextView) view.findViewById(R.id.tv_item_divider_second);

			// The detail list sits inside a scrolling parent, so vertical scrolling is switched
			// off here and nested scrolling below, leaving drags to the outer list.
			recyclerSportDetail.setLayoutManager(new LinearLayoutManager(mContext) {
				@Override
				public boolean canScrollVertically() {
					return false;
				}
			});
			recyclerSportDetail.setNestedScrollingEnabled(false);
			// Fixed size tells the child list that changes to its adapter's contents do not change
			// its own size.
			recyclerSportDetail.setHasFixedSize(true);
			recyclerSportDetail.setFocusable(false);

			// Two columns, so the four records added in onBindViewHolder form a 2-by-2 grid; both
			// scroll directions are off so the grid itself never scrolls.
			recyclerRunningRecords.setLayoutManager(new GridLayoutManager(mContext,2){
				@Override
				public boolean canScrollHorizontally() {
					return false;
				}

				@Override
				public boolean canScrollVertically() {
					return false;
				}
			});

			recyclerRunningRecords.setNestedScrollingEnabled(false);
			recyclerRunningRecords.setHasFixedSize(true);
			recyclerRunningRecords.setFocusable(false);
		}
	}

	/**
	 * Rounds to two decimals, halves away from zero. BigDecimal.valueOf goes through the double's
	 * decimal string, so 1.235 is rounded as the decimal 1.235 and gives 1.24. The result is a
	 * double, so trailing zeros drop when it is turned into text: 1.5 prints as 1.5, not 1.50.
	 */
	private double get2fNumber(double p)
	{
		BigDecimal decimal = BigDecimal.valueOf(p);
		double pace = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

		return pace;
	}

	@Override
	public BestItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Set before the holder is built, because BestItemViewHolder's constructor passes mContext
		// to its layout managers; each call overwrites it with the latest parent's context.
		mContext      = parent.getContext();
		// attachToRoot is false because RecyclerView adds the view itself; the parent is passed
		// only so the root's layout params are resolved.
		View view     = LayoutInflater.from(mContext).inflate(R.layout.trail_report_personal_best_item, parent, false);
		return new BestItemViewHolder(view);
	}

	/**
	 * Fills the totals for the given sport type from classifiedMapData, then sets title, icon and
	 * whether the record grid and second divider show. Types 3, 9001, 9004, 9005 and 9013 show the
	 * grid; the other listed types hide it with GONE, and an unlisted type leaves title, icon and
	 * grid visibility as they were.
	 */
	private void setSportType(BestItemViewHolder holder,int type)
	{
		// The pattern keeps at least one integer digit and exactly two decimals, so a value of 0.8
		// prints as 0.80.
		DecimalFormat df = new DecimalFormat("#0.00");
		if(null != classifiedMapData)
		{
			// The int type is boxed to an Integer key; a type with no entry gives null and skips
			// all four total views.
			TrailReportBean.TypeTotalItem item = classifiedMapData.get(type);
			if(null != item)
			{
				// The count is printed as a plain integer followed by the frequency unit string.
				holder.tvSportTimes.setText(item.getCount() + mContext.getResources().getString(R.string.Text_Unit_Frequency));
				holder.tvSportDur.setText(TimeUtil.formatDuration(item.getDuration()));
				// Above 10000 the value is shown in units of ten thousand with a w suffix: 12345
				// gives 1.2345, rounded to 1.23, shown as 1.23w before the unit. Exactly 10000
				// takes the else branch and prints 10000 in full.
				if(item.getCalories() > 10000){
					holder.tvSportCalories.setText(get2fNumber((double)item.getCalories() / 10000) + "w" + mContext.getResources().getString(R.string.Text_Unit_Cal));
				}else{
					holder.tvSportCalories.setText(item.getCalories() + mContext.getResources().getString(R.string.Text_Unit_Cal));
				}
				// A positive distance is divided by 1000 before the kilometre unit is appended, so
				// 5230 shows as 5.23 and 800 as 0.80. Zero or below hides the view with INVISIBLE,
				// which keeps its space in the layout.
				if(item.getDistance() > 0)
				{
					holder.tvSportDistance.setVisibility(View.VISIBLE);
					holder.tvSportDistance.setText( df.format((double) item.getDistance() / 1000) + mContext.getResources().getString(R.string.Text_Unit_KiloMeter));
				}
				else {
					holder.tvSportDistance.setVisibility(View.INVISIBLE);
				}
			}
		}

		switch (type)
		{
			// Every case sets the same four things: title, icon, grid and divider. A new type
			// needs a case that sets all four, or a recycled holder keeps the grid visibility of
			// the row it last showed.
			case 0:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.Text_Cloud_Phone_TrailType_Other));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.weide_phone_other));
				holder.recyclerRunningRecords.setVisibility(View.GONE);
				holder.tvDividerSecond.setVisibility(View.GONE);
				break;
			case 2:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.Text_Cloud_Phone_TrailType_Mountain));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.weide_phone_mountain));
				holder.recyclerRunningRecords.setVisibility(View.GONE);
				holder.tvDividerSecond.setVisibility(View.GONE);
				break;
			case 3:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.Text_Cloud_Phone_TrailType_Jogging));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.weide_phone_running));
				holder.recyclerRunningRecords.setVisibility(View.VISIBLE);
				holder.tvDividerSecond.setVisibility(View.VISIBLE);
				break;
			case 10:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.Text_Cloud_Phone_TrailType_Cycling));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.weide_phone_cycling));
				holder.recyclerRunningRecords.setVisibility(View.GONE);
				holder.tvDividerSecond.setVisibility(View.GONE);
				break;

			case 9001:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_RUN));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_run));
				holder.recyclerRunningRecords.setVisibility(View.VISIBLE);
				holder.tvDividerSecond.setVisibility(View.VISIBLE);
				break;
			case 9002:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_GPSWALK));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_gpswalk));
				holder.recyclerRunningRecords.setVisibility(View.GONE);
				holder.tvDividerSecond.setVisibility(View.GONE);
				break;
			case 9003:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_MOUNTAINCLIMB));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_mountainclimb));
				holder.recyclerRunningRecords.setVisibility(View.GONE);
				holder.tvDividerSecond.setVisibility(View.GONE);
				break;
			case 9004:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_TRACKRUN));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_trackrun));
				holder.recyclerRunningRecords.setVisibility(View.VISIBLE);
				holder.tvDividerSecond.setVisibility(View.VISIBLE);
				break;
			case 9005:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_TRAILRUN));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_trailrun));
				holder.recyclerRunningRecords.setVisibility(View.VISIBLE);
				holder.tvDividerSecond.setVisibility(View.VISIBLE);
				break;
			case 9006:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_CYCLING));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_cycling));
				holder.recyclerRunningRecords.setVisibility(View.GONE);
				holder.tvDividerSecond.setVisibility(View.GONE);
				break;
			case 9007:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_MOUNTAINCYCLING));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_mountaincycling));
				holder.recyclerRunningRecords.setVisibility(View.GONE);
				holder.tvDividerSecond.setVisibility(View.GONE);
				break;
			case 9008:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_HORSE));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_horse));
				holder.recyclerRunningRecords.setVisibility(View.GONE);
				holder.tvDividerSecond.setVisibility(View.GONE);
				break;
			case 9009:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_WATER));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_water));
				holder.recyclerRunningRecords.setVisibility(View.GONE);
				holder.tvDividerSecond.setVisibility(View.GONE);
				break;
			case 9010:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_CANOEING));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_canoeing));
				holder.recyclerRunningRecords.setVisibility(View.GONE);
				holder.tvDividerSecond.setVisibility(View.GONE);
				break;
			case 9011:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_SKI));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_ski));
				holder.recyclerRunningRecords.setVisibility(View.GONE);
				holder.tvDividerSecond.setVisibility(View.GONE);
				break;
			case 9012:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_SNOWBOARD));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_outdoor_snowboard));
				holder.recyclerRunningRecords.setVisibility(View.GONE);
				holder.tvDividerSecond.setVisibility(View.GONE);
				break;
			case 9013:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_WALK));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_indoor_walk));
				holder.recyclerRunningRecords.setVisibility(View.VISIBLE);
				holder.tvDividerSecond.setVisibility(View.VISIBLE);
				break;
			case 9014:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_ELLIPTICAL));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_indoor_elliptical));
				holder.recyclerRunningRecords.setVisibility(View.GONE);
				holder.tvDividerSecond.setVisibility(View.GONE);
				break;
			case 9015:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_AEROBIC));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tr_classified_green_icon));
				holder.recyclerRunningRecords.setVisibility(View.GONE);
				holder.tvDividerSecond.setVisibility(View.GONE);
				break;
			case 9016:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_SWIM));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tr_classified_lightblue_icon));
				holder.recyclerRunningRecords.setVisibility(View.GONE);
				holder.tvDividerSecond.setVisibility(View.GONE);
				break;
			case 9017:
				holder.tvSportType.setText(mContext.getResources().getText(R.string.BUBBLE_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_COMPOSITE));
				holder.ivSportIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trail_report_indoor_composite));
				holder.recyclerRunningRecords.setVisibility(View.GONE);
				holder.tvDividerSecond.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
	@Override
	public void onBindViewHolder(final BestItemViewHolder holder, int position) {
		final TrailReportBean.TypeBestItem item = personalDatas.get(position);
		switch (item.getItemType()){
			case TrailReportBean.BEST_ITEM_TYPE_RUN:            //10跑步 11游泳 12骑行 13健身
			{
				TrailReportBean.TypeBestRunItem runItem = (TrailReportBean.TypeBestRunItem)item;
				holder.tvLeftLine.setBackgroundColor(mContext.getResources().getColor(R.color.cloudhealth_font_blue));

				setSportType(holder,runItem.getType());		//根据运动类型设置标题和图标
				// Details are passed as best distance, pace, duration; setDetailType receives the
				// same branch constant used to pick this case.
				ArrayList<TrailReportBean.TypeBestItemDetail> details=new ArrayList<>();
				details.add(runItem.getBest_distance());
				details.add(runItem.getBest_pace());
				details.add(runItem.getBest_duration());

				// A new child adapter is built on every bind, so nothing from a recycled row's
				// previous adapter carries over.
				TrailReportBestDetailAdapter detailAdapter =new TrailReportBestDetailAdapter(details);
				detailAdapter.setDetailType(TrailReportBean.BEST_ITEM_TYPE_RUN);
				holder.recyclerSportDetail.setAdapter(detailAdapter);
				detailAdapter.notifyDataSetChanged();

				// Order must stay 5, 10, 21, 42, because TrailReportRunRecordAdapter titles rows
				// by position 0 to 3 as 5 km, 10 km, half marathon and marathon. Only this branch
				// sets the grid's adapter.
				ArrayList<TrailReportBean.TypeBestRunItemDetail> recordDetails=new ArrayList<>(4);
				recordDetails.add(runItem.getKm_5());
				recordDetails.add(runItem.getKm_10());
				recordDetails.add(runItem.getKm_21());
				recordDetails.add(runItem.getKm_42());

				TrailReportRunRecordAdapter recordAdapter =new TrailReportRunRecordAdapter(recordDetails);
				holder.recyclerRunningRecords.setAdapter(recordAdapter);
				recordAdapter.notifyDataSetChanged();
				break;
			}
			case TrailReportBean.BEST_ITEM_TYPE_SWIM:
			{
				TrailReportBean.TypeBestSwim swimItem = (TrailReportBean.TypeBestSwim)item;
				holder.tvLeftLine.setBackgroundColor(mContext.getResources().getColor(R.color.trail_report_light_blue));

				// Swim rows use the fixed type 9016 for title, icon and totals rather than a type
				// read from the item, and that type hides the record grid.
				setSportType(holder,9016);		//根据运动类型设置标题和图标

				ArrayList<TrailReportBean.TypeBestItemDetail> details=new ArrayList<>();
				details.add(swimItem.getBest_stroke());
				details.add(swimItem.getBest_swolf());
				details.add(swimItem.getBest_duration());
				TrailReportBestDetailAdapter detailAdapter =new TrailReportBestDetailAdapter(details);
				detailAdapter.setDetailType(TrailReportBean.BEST_ITEM_TYPE_SWIM);
				holder.recyclerSportDetail.setAdapter(detailAdapter);
				detailAdapter.notifyDataSetChanged();
				break;
			}
			case TrailReportBean.BEST_ITEM_TYPE_CYCLING:
			{
				TrailReportBean.TypeBestCyclingItem cyclingItem = (TrailReportBean.TypeBestCyclingItem)item;
				holder.tvLeftLine.setBackgroundColor(mContext.getResources().getColor(R.color.trail_report_orange));

				setSportType(holder,cyclingItem.getType());	//根据运动类型设置标题和图标

				// Cycling passes two details, distance then duration, where running passes three.
				ArrayList<TrailReportBean.TypeBestItemDetail> details=new ArrayList<>();
				details.add(cyclingItem.getBest_distance());
				details.add(cyclingItem.getBest_duration());
				TrailReportBestDetailAdapter detailAdapter =new TrailReportBestDetailAdapter(details);
				detailAdapter.setDetailType(TrailReportBean.BEST_ITEM_TYPE_CYCLING);
				holder.recyclerSportDetail.setAdapter(detailAdapter);
				detailAdapter.notifyDataSetChanged();

				break;
			}
			case TrailReportBean.BEST_ITEM_TYPE_FITNESS:
			{
				TrailReportBean.TypeBestFitnessItem fitnessItem = (TrailReportBean.TypeBestFitnessItem)item;
				holder.tvLeftLine.setBackgroundColor(mContext.getResources().getColor(R.color.trail_report_green));

				setSportType(holder,fitnessItem.getType());	//根据运动类型设置标题和图标

				ArrayList<TrailReportBean.TypeBestItemDetail> details=new ArrayList<>();
				// Fitness passes calories then duration, and its colour bar is green where
				// cycling's is orange.
				details.add(fitnessItem.getBest_calories());
				details.add(fitnessItem.getBest_duration());
				TrailReportBestDetailAdapter detailAdapter =new TrailReportBestDetailAdapter(details);
				detailAdapter.setDetailType(TrailReportBean.BEST_ITEM_TYPE_FITNESS);
				holder.recyclerSportDetail.setAdapter(detailAdapter);
				detailAdapter.notifyDataSetChanged();

				break;
			}
			default:
				break;
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows.
		return (null== personalDatas)?0:personalDatas.size();
	}

	public void setClassifiedMapData(HashMap<Integer,TrailReportBean.TypeTotalItem> data){
		// No notify is issued, so new totals appear only when rows are next bound.
		classifiedMapData = null;
		classifiedMapData=data;
	}

	/**
	 * personalDatas must be non-null here even though getItemCount allows null. Passing the list
	 * already held keeps its contents, because they are copied before clear runs.
	 */
	public void updateData(ArrayList<TrailReportBean.TypeBestItem> datas) {
		// A null argument throws NullPointerException here, before the held list is cleared, so a
		// failed call leaves the old rows in place.
		ArrayList<TrailReportBean.TypeBestItem> copy = new ArrayList<>(datas);
		personalDatas.clear();
		personalDatas.addAll(copy);
		// A full refresh rebinds every visible row, which rebuilds every child adapter on those
		// rows.
		notifyDataSetChanged();
	}
}
