/*
 * Dialog fragment that opens a date picker on the day given by timeSeconds and blocks any day
 * after now. Callers set the public fields before showing it, and the chosen date goes to
 * dateSetListener.
 */
package com.tortavia.cling.baseview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {
    private String tag = DatePickerFragment.class.getSimpleName();
    public long timeSeconds;
    public int theme = 3;
    public DatePickerDialog.OnDateSetListener dateSetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtil.setTag(this.tag);
        //Use the given time (in seconds) as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // The field holds seconds, so it is scaled to milliseconds. Left at 0, the picker opens on
        // the epoch day in the device time zone.
        c.setTimeInMillis(timeSeconds * 1000);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), theme, dateSetListener, year, month, day);

        long now = TimeUtils.getNowMillis();
        dpd.getDatePicker().setMaxDate(now);

        return dpd;
    }


}
