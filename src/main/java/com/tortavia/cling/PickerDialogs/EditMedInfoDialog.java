/*
 * Dialog holding a text wheel picker and a date wheel picker in one untitled window that is full
 * width, centred, and uses the shared dialog animation. Callers give it list data and listeners,
 * then call showWheelPicker or showDatePicker before showing it to choose which picker the user
 * sees.
 */
package com.tortavia.cling.PickerDialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;

import java.util.List;

public class EditMedInfoDialog extends Dialog {
    private WheelPicker wheelPicker;
    private WheelDatePicker datePicker;

    public EditMedInfoDialog(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LogUtil.trace("EditMedInfoDialog");
        Window window = this.getWindow();
        // requestFeature has to run before setContentView, or Android throws when the content is
        // already set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_med_info_dialog_layout);
        // Clearing the decor padding lets the MATCH_PARENT width reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.MedicineDialogAnimation;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        wheelPicker = findViewById(R.id.edit_med_info_wheelpicker);
        // Only the text wheel gets this size here; the date picker sets its own text size below.
        wheelPicker.setItemTextSize(55);
        datePicker = findViewById(R.id.edit_med_info_choose_date);
        datePicker.setCurved(true);
        datePicker.setItemTextSize(55);
        datePicker.setItemTextColor(context.getResources().getColor(R.color.password_hint));
        datePicker.setSelectedItemTextColor(context.getResources().getColor(R.color.password_font));
    }


    public void showWheelPicker() {
        wheelPicker.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden picker's space, so the dialog height stays
        // the same when switching modes.
        datePicker.setVisibility(View.INVISIBLE);
    }

    public void setWheelItemListener(WheelPicker.OnItemSelectedListener methodListener) {
        wheelPicker.setOnItemSelectedListener(methodListener);
    }

    public void setOnDateSelectedListener(WheelDatePicker.OnDateSelectedListener dateListener) {
        datePicker.setOnDateSelectedListener(dateListener);
    }

    /**
     * Replaces the items of the text wheel only; the date picker keeps its own date data.
     */
    public void setData(List<String> data) {
        wheelPicker.setData(data);
    }

    public void showDatePicker() {
        wheelPicker.setVisibility(View.INVISIBLE);
        datePicker.setVisibility(View.VISIBLE);
    }

}
