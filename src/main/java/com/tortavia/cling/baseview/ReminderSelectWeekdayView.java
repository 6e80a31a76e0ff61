/*
 * Lays out seven equally wide day labels and keeps their selection as one int mask, which a click
 * flips one bit at a time. After each change, updateDays redraws every label from the mask.
 * Callers read and write the whole mask through the getters and setters, and setTextBg swaps the
 * highlight drawn behind selected days.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;

/**
 * Seven weekday buttons, Sunday first, that toggle on a click. The selection is a mask: bit i set
 * selects weekday i (0 = Sunday), as the reminders keep it; higher bits are kept as given.
 */
public class ReminderSelectWeekdayView extends LinearLayout {

    public interface OnWeekdayClickListener {
        default void onWeekdayClick() { }
        default void onWeekdayCtrlClick() { }
    }

    /**
     * Label i shows bit i of the mask.
     */
    private final TextView[] days = new TextView[7];
    private int mask;
    private int textBgResId;
    private OnWeekdayClickListener listener;

    public ReminderSelectWeekdayView(Context context) {
        this(context, null);
    }

    public ReminderSelectWeekdayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // getShortWeekdays is indexed by the Calendar day constants, with Sunday at 1 and slot 0
        // empty, hence names[i + 1]; the names follow the default locale.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            final int bit = 1 << i;
            TextView day = new TextView(context);
            day.setText(names[i + 1]);
            day.setGravity(Gravity.CENTER);
            day.setOnClickListener(v -> {
                // XOR flips only this day: with mask 34 (Monday and Friday), clicking Monday (bit
                // value 2) leaves 32.
                mask ^= bit;
                updateDays();
                if (listener != null) {
                    // Both callbacks run on every click, after the labels are redrawn.
                    listener.onWeekdayClick();
                    listener.onWeekdayCtrlClick();
                }
            });
            days[i] = day;
            addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        updateDays();
    }

    private void updateDays() {
        for (int i = 0; i < 7; i++) {
            boolean selected = (mask & (1 << i)) != 0;
            TextView day = days[i];
            day.setSelected(selected);
            day.setTextColor(selected ? Color.WHITE : Color.GRAY);
            // Order of choice: unselected days get no background, and selected ones use the
            // resource from setTextBg if it is nonzero, else a blue oval.
            if (!selected) {
                day.setBackground(null);
            } else if (textBgResId != 0) {
                day.setBackgroundResource(textBgResId);
            } else {
                GradientDrawable bg = new GradientDrawable();
                bg.setShape(GradientDrawable.OVAL);
                bg.setColor(0xFF1E88E5);
                day.setBackground(bg);
            }
        }
    }

    public void setWeekdayCtrlOnClickListener(OnWeekdayClickListener listener) {
        this.listener = listener;
    }

    public int getWeekdayMask() {
        return mask;
    }

    public void setWeekdayMask(int mask) {
        // Stored as given, so bits above the seventh survive a round trip through getWeekdayMask;
        // no listener is called.
        this.mask = mask;
        updateDays();
    }

    public int getSelectedWeekdays() {
        return getWeekdayMask();
    }

    public void setSelectedWeekdays(int mask) {
        setWeekdayMask(mask);
    }

    public void setWeekdaysClickable(boolean clickable) {
        for (TextView day : days) {
            day.setClickable(clickable);
        }
    }

    /** The background of a selected day. */
    public void setTextBg(int resId) {
        textBgResId = resId;
        updateDays();
    }
}
