/*
 * Marker popup that MPAndroidChart draws over a highlighted point. The chart calls refreshContent
 * to write the entry's x and y, rounded to whole numbers, into the layout's tvContent text view,
 * and calls getOffset to place the popup.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.tortavia.cling.R;

import java.text.DecimalFormat;

/**
 * Details:Marker View
 */

public class ChartMarkerView extends MarkerView {

    private TextView contentView;
    private DecimalFormat format = new DecimalFormat("##0");

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentView = (TextView)findViewById(R.id.tvContent);
        contentView.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width centres the popup on the point, and shifting up by its
        // height plus 10 keeps it clear above the point.
        return new MPPointF(-(getWidth()/2),-getHeight()-10);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        this.contentView.setText(format.format(e.getX())+","+format.format(e.getY()));
        super.refreshContent(e, highlight);
    }
}
