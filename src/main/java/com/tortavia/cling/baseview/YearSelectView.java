/*
 * Lists one YearUnitView per year, from maxYear down to minYear, in a table container, and relays
 * a month tap from any of them to a single YearMonthSelectListener. Each year's generated view id
 * is kept in a map keyed by the year as a string. selectMonth uses the map to find each unit
 * again, marking the chosen month in the matching year and passing 0 to all the others.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class YearSelectView extends ClingBaseView {

    private static final String TAG = YearSelectView.class.getSimpleName();

    private YearMonthSelectListener yearMonthListener;

    public void setOnYearMonthSelectedListener(YearMonthSelectListener l) {
        yearMonthListener = l;
    }

    public interface YearMonthSelectListener {
        void onYearMonthSelected(int year, int month);
    }

    View contentView = null;
    TableLayout yearContainer;
    int minYear,maxYear;
    /**
     * Keys are years as strings, for example "2016", and values are the ids set on the matching
     * YearUnitView.
     */
    private Map<String, Integer> yearViewIds = new HashMap<String, Integer>();

    /**
     * Private; it only inflates the layout and finds the container. The public constructor adds
     * the rows.
     */
    private YearSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.enableTag(TAG);
        this.context = context;
        android.view.LayoutInflater mInflater = LayoutInflater.from(context);
        contentView = mInflater.inflate(R.layout.view_year_select, null, true);
        this.addView(contentView);
        yearContainer = (TableLayout) contentView.findViewById(R.id.Tlay_YearSelect_YearContainer);
        
    }

    public YearSelectView(Context context, AttributeSet attrs, int minyear, int maxyear) {
        this(context, attrs);
        minYear = minyear;
        maxYear = maxyear;
        YearUnitView yearView = null;
        // Counts down, so the newest year is the first row. For min 2014 and max 2016 it adds
        // 2016, 2015, 2014; if minyear exceeds maxyear, no rows are added.
        for (int iter = maxyear; iter >= minyear; iter --) {

            yearView = new YearUnitView(context, null, iter);

            // generateViewId returns an id that does not clash with resource ids, which makes the
            // lookup in selectMonth possible.
            int id = View.generateViewId();
            yearView.setId(id);
            yearViewIds.put(String.valueOf(iter), id);
            yearContainer.addView(yearView);
            
            yearView.setOnMonthSelectedListener(new YearUnitView.OnMonthSelectedListener() {

                @Override
                public void onMonthSelected(int year, int month) {
                    // The field is read when a tap happens, so the listener can be set after
                    // construction.
                    yearMonthListener.onYearMonthSelected(year, month);
                }

            });

        }
    }

    /**
     * For selectMonth(2015, 3) with years 2014 to 2016, unit 2015 gets month 3 and units 2014 and
     * 2016 get 0. Each call therefore clears the earlier selection in every other year.
     */
    public void selectMonth(int year, int month) {
        for (int selectedYear = minYear; selectedYear <= maxYear; selectedYear ++) {
            int id = yearViewIds.get(String.valueOf(selectedYear));
            YearUnitView yearUnitView = (YearUnitView)contentView.findViewById(id);
            if (null != yearUnitView) {
                LogUtil.info(TAG, String.format("get YearUnitView year:%d,month:%d", year, month));
                if (selectedYear == year) {
                    yearUnitView.setSelectedMonth(month);
                }
                else {
                    yearUnitView.setSelectedMonth(0);
                }
            }
        }
    }
}
