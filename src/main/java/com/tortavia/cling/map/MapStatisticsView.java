/*
 * A statistics panel that inflates its layout, adds it as a child, and shows distance, calories,
 * duration, average pace and minimum and maximum pace. For a fixed set of type ids, the ForType
 * setters show a speed computed as 3600 divided by pace instead of a formatted pace, and the
 * average one also switches the icon and title. A locate icon toggles a flag and reports it to an
 * optional OnMarkLocateListener.
 */
package com.tortavia.cling.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;

import java.text.DecimalFormat;
import java.util.Locale;

public class MapStatisticsView extends ClingBaseView {
	
	private RelativeLayout contentLayout;

	private OnMarkLocateListener markLocateListener;
	
	private View rootView;
	
	/**
	 * Flipped by each tap on locateIcon and passed to the listener.
	 */
	private boolean locateSelected = false;
	
	private ImageView topIcon;
	
	ImageView locateIcon;
	
	TextView distanceText;
	TextView caloriesText;
	TextView durationText;
	TextView paceText;
	
	TextView minPaceText;
	TextView maxPaceText;
	
	public MapStatisticsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Inflated without a parent; bindViews then adds it as this view's child.
		rootView = LayoutInflater.from(context).inflate(R.layout.view_map_track_statistics, null);
		bindViews(rootView, context, attrs);

	}
	
	private void bindViews(View view, Context context, AttributeSet attrs) {
		
		contentLayout = (RelativeLayout) view.findViewById(R.id.Rlay_Map_Statistics_content);
		
		distanceText = (TextView) view.findViewById(R.id.Txtv_Map_Statistics_RecordDetailTotalDisNum);
		
		caloriesText = (TextView) view.findViewById(R.id.Txtv_Map_Statistics_RecordDetailCalNum);
		
		
		durationText = (TextView) view.findViewById(R.id.Txtv_Map_Statistics_RecordDetailTimeNum);
		
		paceText = (TextView) view.findViewById(R.id.Txtv_Map_Statistics_RecordDetailPaceNum);
		
		minPaceText = (TextView) view.findViewById(R.id.Txtv_Map_Statistics_Minimum_Pace_Value);
		
		maxPaceText = (TextView) view.findViewById(R.id.Txtv_Map_Statistics_Maximum_Pace_Value);
		
		locateIcon = (ImageView) view.findViewById(R.id.imgv_Map_Statistics_content_locateIcon);
		
		topIcon = (ImageView) view.findViewById(R.id.imgv_Map_Statistics_topIcon);
		
		addView(view);
		
		locateIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The flag flips on every tap, but the callback and the icon image change only
				// while a listener is set.
				locateSelected = !locateSelected;
				
				if (markLocateListener != null) {
					
					markLocateListener.onLocateToggled(locateSelected);
					locateIcon.setImageResource(locateSelected?R.drawable.maptrack_kmlocate_selected_3x:R.drawable.maptrack_kmlocate_unselected_3x);
				}
			}
		});
	}
	
	
	/**
	 * @param type
	 * every sport use it's speed way
	 */
	public void setPaceForType(int type, long pace) {
		// For these types the pace field shows speed. Pace 300 gives 3600/300 = "12.00", and
		// Locale.US keeps '.' as the separator. When pace is 0 or less the icon and title still
		// switch, but the old text stays.
		if ((type >= 10 && type <= 16) 
				||type == 1001
				||type == 4001
				||type == 5001
				||type == 7001
				||type == 8001
				||type == 9006) {
			
			ImageView speedImageView = (ImageView) rootView.findViewById(R.id.Imgv_Map_Statistics_RecordDetailPaceIcon);
			
			
			speedImageView.setImageResource(R.drawable.mytrailrecorddetails_speedpale_3x);
			
			TextView titleView = (TextView) rootView.findViewById(R.id.Txtv_Map_Statistics_RecordDetailPaceTitle);
			
			titleView.setText(getResources().getString(R.string.Txtv_trailrecord_avgVelocity));
			
			
			if (pace > 0) {
				float speed = 3600.0f / (float) pace;
				String speedValue = String.format(Locale.US, "%.2f", speed);

				paceText.setText(speedValue);

			}
		} else {
			
			setPace(pace); 
		}
	}

	
	public float getBottomHeight() {
		return ClingCommonUtil.getViewSize(contentLayout, 1);
	}
	
	public void setCalories(float calores) {
		
		// The cast truncates, so 12.9 shows as "12".
		caloriesText.setText(String.valueOf((long)calores));
	}
	
	public void setDuration(long seconds) {
		
		durationText.setText(TimeUtils.formatDuration(seconds));
	}
	
	public void setMarkLoacteListener(OnMarkLocateListener listener) {
		
		this.markLocateListener = listener;
	}
	
	public void setMaxPace(long maxPace) {
		
		String Max_p = TimeUtils.formatPace(maxPace);
		
		maxPaceText.setText(Max_p);
	}
	
	public void setMaxPaceForType(int type, long pace) {
		if ((type >= 10 && type <= 16) 
				||type == 1001
				||type == 4001
				||type == 5001
				||type == 7001
				||type == 8001
				||type == 9006) {
			double speed = 0.0;
			if (pace > 0) {
				speed = 3600.0 / (double) pace;
			}
			
			// A pace of 2400 or more shows speed 0.0. For example, pace 600 gives 6.0 and pace
			// 3000 gives 0.0. A pace of 0 or less is under 2400 and also gives 0.0, because speed
			// stays at its start value. toString drops any spans.
			String maxSpeed = pace < 2400 ? ClingCommonUtil.buildSpeedSpannable(speed, -1).toString() : ClingCommonUtil.buildSpeedSpannable(0.0, -1).toString();
			maxPaceText.setText(maxSpeed);
		} else {
			
			setMaxPace(pace);
		}
	}
	
	public void setMinPace(long minPace) {
		String Min_p = TimeUtils.formatPace(minPace);
		minPaceText.setText(Min_p);
	}
	
	public void setMinPaceForType(int type, long pace) {
		if ((type >= 10 && type <= 16) 
				||type == 1001
				||type == 4001
				||type == 5001
				||type == 7001
				||type == 8001
				||type == 9006) {
			double speed = 0.0;
			if (pace > 0) {
				speed = 3600.0 / (double) pace;
			}
			// Same rule as the maximum: a pace of 2400 or more, or one that is not positive, shows
			// speed 0.0.
			String minSpeed = pace < 2400 ? ClingCommonUtil.buildSpeedSpannable(speed, -1).toString() : ClingCommonUtil.buildSpeedSpannable(0.0, -1).toString();
			minPaceText.setText(minSpeed);
		} else {
			
			setMinPace(pace);
		}
	}
	
	public void setPace(long pace) {
		
		paceText.setText(TimeUtils.formatPace(pace));
	}
	
	public void setTotalDistance(int distance) {
		
		// "###.000" always gives three decimals but no leading zero, so 250 metres formats as
		// ".250". The separator check adds a "0" using the locale's own separator, and the last
		// digit is then cut off, so 250 becomes "0.25" and 12345 becomes "12.34", truncated rather
		// than rounded.
		DecimalFormat df = new DecimalFormat("###.000");

		String value = df.format(distance / 1000.0);

		if (value.substring(0, 1).equals(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()))) {
			value = "0" + value;
		}
		// keep two decimals by dropping the last digit
		value = value.substring(0,value.length() - 1);
		distanceText.setText(value);
	}
	
	public void setUpDownImageViewResid(int drawable) {
		
		topIcon.setImageResource(drawable);
	}
	
	

	/**
	 * Receives the new locate state after each tap.
	 */
	public interface OnMarkLocateListener {
		
		void onLocateToggled(boolean selected);
	}
}
