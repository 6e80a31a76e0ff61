/*
 * A NumberPicker whose EditText children get the settings blue colour and 18sp text; each of the
 * three addView overloads calls the superclass first and then styles the added child.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.tortavia.cling.R;

public class TextConfigNumberPicker extends NumberPicker {

    public TextConfigNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TextConfigNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Other child types are left untouched; the one-argument setTextSize is in sp units.
     */
    private void styleEditText(View view){
        if (view instanceof EditText) {
            EditText editText = (EditText)view;
            editText.setTextColor(getResources().getColor(R.color.cloudhealth_setting_blue));
            editText.setTextSize(18);
        }
    }
    @Override
    public void addView(View item) {
        // The child is added first and then styled; the two overrides below do the same.
        super.addView(item);
        styleEditText(item);
    }
    @Override
    public void addView(View item, int index, ViewGroup.LayoutParams params) {
        super.addView(item, index, params);
        styleEditText(item);
    }

    @Override
    public void addView(View item, ViewGroup.LayoutParams params) {
        super.addView(item, params);
        styleEditText(item);
    }



}
