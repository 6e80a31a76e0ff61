/*
 * Extends SimpleAdapter, so the base class binds the from/to columns first. getView then
 * overwrites three TextViews with the start time, a highlighted distance and the elapsed time, all
 * read from the row's map. Start and end come from lStartTime and lEndTime as seconds, and the
 * distance comes from fDistance.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 户外轨迹列表历史记录适配器。
 */

public class TrailRecordAdapter extends SimpleAdapter {
	private static final String logTag = "p";
    private List<? extends Map<String, ?>> mData;
	public TrailRecordAdapter(Context context, List<? extends Map<String, ?>> data,
							  int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
        LogUtil.register(logTag);
        this.mData = data;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			View row = super.getView(position, convertView, parent);
			
			// toMap converts the item. When it yields null, the row bound by the base class is
			// discarded and convertView is returned instead.
			Map<String,Object> data = ClingCommonUtil.toMap(getItem(position));
			
			if (data != null) {

                TextView txtTimeSpot = (TextView) row.findViewById(R.id.Txtv_MyTrailRecord_RecordUnitTimeSpot);
                TextView txtDistance = (TextView) row.findViewById(R.id.Txtv_MyTrailRecord_RecordUnitDistance);
                TextView txtTimeMinutes = (TextView) row.findViewById(R.id.Txtv_MyTrailRecord_RecordUnitTimeInterval);

				// Parsed through toString, so the value may be stored as a number or as a numeric
				// string. A missing key throws and falls through to the catch block.
				long startTime = Long.valueOf(data.get("lStartTime").toString());

				// Multiplying by 1000 turns seconds into the milliseconds that Date expects, so
				// 1500000000 becomes 1500000000000.
				String timeSpot = String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(1000*startTime), new SimpleDateFormat("yyyy/MM/dd - HH:mm", Locale.US)));
				txtTimeSpot.setText(timeSpot);

                String strDist = ClingCommonUtil.formatNumberDefault(
                        (double) ClingCommonUtil.getFloat(data, "fDistance")
                );

                LogUtil.debug(logTag, "sDistance is " + strDist);
				txtDistance.setText(ClingCommonUtil.buildHighlightedText(strDist, 10, Color.WHITE));
				
				// Both ends are in seconds, so a start of 3600 and an end of 5400 give 1800.
				long timeInterval = Long.valueOf(data.get("lEndTime").toString()) - startTime;
				
				txtTimeMinutes.setText(TimeUtils.formatSignedHms(timeInterval));

				return row;
			}
		}
		catch (Exception e)
		{
			// Any lookup or parse failure is printed, and the method falls back to convertView,
			// which is null for a row being created for the first time.
			e.printStackTrace();
		}
		return convertView;
	}
}
