/*
 * Style of a text label: a color resource id, a text size of 7 dp converted to pixels through
 * dpToPx, the text, and an offset from its anchor point.
 */
package com.tortavia.cling.model;

import android.graphics.Point;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;

public class LabelStyleModel {
    public int textColor = R.color.white;
    public int textSize = ClingCommonUtil.dpToPx(7.0F);

    public String text = "";

    public Point offset = new Point();// 定位点偏移
}
