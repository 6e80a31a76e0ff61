/*
 * Fills the two-column grid of distance records on a running card. Each row's title comes from its
 * position alone, and the record's count decides whether pace, distance and best date are shown or
 * replaced by a placeholder. mContext is set in onCreateViewHolder and read while binding, so
 * binding relies on a holder having been created first.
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TrailReportRunRecordAdapter extends RecyclerView.Adapter<TrailReportRunRecordAdapter.RunRecordViewHolder> {
	private Context mContext;
	private ArrayList<TrailReportBean.TypeBestRunItemDetail> arrayListRecords;

	public TrailReportRunRecordAdapter(ArrayList<TrailReportBean.TypeBestRunItemDetail> data)
	{
		super();
		// Kept by reference; TrailReportPersonalAdapter builds a new list of four records on each
		// bind.
		arrayListRecords = data;
	}

	public class RunRecordViewHolder extends RecyclerView.ViewHolder{
		TextView tvRecord;
		TextView tvTimes;
		TextView tvPace;
		TextView tvDistance;
		TextView tvDuration;
		TextView tvPaceUnit;
		TextView tvDistanceUnit;

		public RunRecordViewHolder(View view)
		{
			super(view);
			tvRecord = (TextView)view.findViewById(R.id.tv_tr_record_title);
			tvTimes = (TextView)view.findViewById(R.id.tv_tr_record_times);
			tvPace = (TextView)view.findViewById(R.id.tv_tr_record_pace);
			tvDistance = (TextView)view.findViewById(R.id.tv_tr_record_distance);
			tvDuration = (TextView)view.findViewById(R.id.tv_tr_record_dur);
			tvPaceUnit = (TextView)view.findViewById(R.id.tv_tr_pace_unit);
			tvDistanceUnit = (TextView)view.findViewById(R.id.tv_tr_record_distance_unit);
		}
	}


	@Override
	public RunRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		mContext      = parent.getContext();
		View view     = LayoutInflater.from(mContext).inflate(R.layout.tr_run_record_item, parent, false);
		return new RunRecordViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RunRecordViewHolder holder, int position) {
		TrailReportBean.TypeBestRunItemDetail typeBestRunItemDetail =arrayListRecords.get(position);
		DecimalFormat df = new DecimalFormat("#0.00");
		// The date is formatted in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

		// Titles follow position, not the record, so the list must be ordered 5 km, 10 km, half
		// marathon, marathon. Positions past 3 keep whatever title the holder last had.
		switch (position)
		{
			case 0:
				holder.tvRecord.setText(mContext.getResources().getText(R.string.Text_hr_personal_best_detail_5_km_record));
				break;
			case 1:
				holder.tvRecord.setText(mContext.getResources().getText(R.string.Text_hr_personal_best_detail_10_km_record));
				break;
			case 2:
				holder.tvRecord.setText(mContext.getResources().getText(R.string.Text_hr_personal_best_detail_half_marathon));
				break;
			case 3:
				holder.tvRecord.setText(mContext.getResources().getText(R.string.Text_hr_personal_best_detail_marathon));
				break;
			default:
				break;
		}

		holder.tvTimes.setText(String.valueOf(typeBestRunItemDetail.getCount()));
		// The count is shown even when zero, and only a count above zero shows pace, distance and
		// date. Distance is divided by 1000 with two decimals, so 2500 gives 2.50. Otherwise the
		// extra views go INVISIBLE and keep their space.
		if(typeBestRunItemDetail.getCount()>0) {
			holder.tvPaceUnit.setVisibility(View.VISIBLE);
			holder.tvDistance.setVisibility(View.VISIBLE);
			holder.tvDistanceUnit.setVisibility(View.VISIBLE);
			holder.tvDuration.setVisibility(View.VISIBLE);

			holder.tvPace.setText(TimeUtil.formatPace(typeBestRunItemDetail.getPace()));
			holder.tvDistance.setText(df.format((double)typeBestRunItemDetail.getDistance()/1000));
			// Multiplying by the long 1000L keeps the product in long arithmetic, read as
			// milliseconds: 90 becomes 90000. The best label string is prefixed to the formatted
			// date.
			holder.tvDuration.setText(mContext.getResources().getText(R.string.Text_hr_personal_best_detail_best)+sdf.format(Long.valueOf(typeBestRunItemDetail.getTime()*1000L)));
		}else{	//没有记录的时候显示成 --
			holder.tvPace.setText("--:--");
			holder.tvPaceUnit.setVisibility(View.INVISIBLE);
			holder.tvDistance.setVisibility(View.INVISIBLE);
			holder.tvDistanceUnit.setVisibility(View.INVISIBLE);
			holder.tvDuration.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		return (null== arrayListRecords)?0:arrayListRecords.size();
	}
}
