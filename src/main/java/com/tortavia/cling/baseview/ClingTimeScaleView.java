package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;

/**
 * Chart time label made of a dot and a text, inflated once and added as the only child. The
 * setters forward to those two views.
 */
public class ClingTimeScaleView extends RelativeLayout
{

    private View dotView;
    private TextView timeView;

    public ClingTimeScaleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Inflated against this view, so the layout root keeps its layout_ attributes: the full
        // width of the label's slot, the time centered on it and drawn past a narrow slot's edges.
        View view = LayoutInflater.from(context).inflate(R.layout.view_chart_time_scale, this, false);
        setClipChildren(false);
        dotView = view.findViewById(R.id.view_chart_time_scale_dot);
        timeView = (TextView)view.findViewById(R.id.view_chart_time_scale_time);
        addView(view);
    }

    public void setDotColor(int color)
    {
        dotView.setBackgroundColor(color);
    }

    public void setDotLayoutParams(android.widget.RelativeLayout.LayoutParams params)
    {
        dotView.setLayoutParams(params);
    }

    public void setTimeText(String text)
    {
        timeView.setText(text);
    }

    public void setTimeTextColor(int color)
    {
        timeView.setTextColor(color);
    }

    public void setTimeTextSize(float size)
    {
        timeView.setTextSize(size);
    }
}
