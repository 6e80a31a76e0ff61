/* Stand-in for the aigestudio WheelPicker library (com.aigestudio.wheelpicker), which is not served: only the members this app calls, written from its callers. */
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Three wheels, year, month and day, that pick a date; each change is told to the listener. */
public class WheelDatePicker extends LinearLayout implements WheelPicker.OnItemSelectedListener {

    public interface OnDateSelectedListener {
        void onDateSelected(WheelDatePicker picker, Date date);
    }

    private final WheelPicker year;
    private final WheelPicker month;
    private final WheelPicker day;
    private final int firstYear;
    private OnDateSelectedListener listener;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Calendar now = Calendar.getInstance();
        firstYear = now.get(Calendar.YEAR) - 100;
        year = wheel(context, range(firstYear, now.get(Calendar.YEAR) + 10));
        month = wheel(context, range(1, 12));
        day = wheel(context, range(1, 31));
        year.setSelectedItemPosition(now.get(Calendar.YEAR) - firstYear);
        month.setSelectedItemPosition(now.get(Calendar.MONTH));
        updateDays();
        day.setSelectedItemPosition(now.get(Calendar.DAY_OF_MONTH) - 1);
    }

    private WheelPicker wheel(Context context, List<Integer> values) {
        WheelPicker wheel = new WheelPicker(context);
        wheel.setData(values);
        wheel.setOnItemSelectedListener(this);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> values = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            values.add(i);
        }
        return values;
    }

    private Calendar calendar(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(firstYear + year.getCurrentItemPosition(), month.getCurrentItemPosition(), dayOfMonth);
        return c;
    }

    /** The day wheel holds the days of the selected month. */
    private void updateDays() {
        int days = calendar(1).getActualMaximum(Calendar.DAY_OF_MONTH);
        int selected = day.getCurrentItemPosition();
        day.setData(range(1, days));
        day.setSelectedItemPosition(Math.min(selected, days - 1));
    }

    public Date getCurrentDate() {
        return calendar(day.getCurrentItemPosition() + 1).getTime();
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        if (picker != day) {
            updateDays();
        }
        if (listener != null) {
            listener.onDateSelected(this, getCurrentDate());
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setItemTextSize(int size) {
        year.setItemTextSize(size);
        month.setItemTextSize(size);
        day.setItemTextSize(size);
    }

    public void setItemTextColor(int color) {
        year.setItemTextColor(color);
        month.setItemTextColor(color);
        day.setItemTextColor(color);
    }

    public void setSelectedItemTextColor(int color) {
        year.setSelectedItemTextColor(color);
        month.setSelectedItemTextColor(color);
        day.setSelectedItemTextColor(color);
    }

    public void setCurved(boolean curved) {
        year.setCurved(curved);
        month.setCurved(curved);
        day.setCurved(curved);
    }
}
