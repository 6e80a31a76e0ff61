/*
 * Draws a step chart that compares today's running step total with yesterday's. The constructor
 * builds the fixed frame once, as child views of the activity's today_analysis_content_layout
 * RelativeLayout: the title, grid lines with 5000 and 10000 labels, AM/NOON/PM labels and a
 * legend. Each onDraw reads both days' minute records from ClingDatabase and turns the running
 * total at every 10 records into a ChartPoint. It then draws both polylines on the canvas and
 * places a dot and a value label at the end of each line. The four end-marker views are kept in
 * fields, so later draws move and relabel them instead of adding more.
 */
package com.tortavia.cling.charts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtil;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.MinuteData;

import java.util.ArrayList;

public class TodayAnalysisSteps extends View {

    /**
     * Set from the constructor's context, which must be an Activity or the cast throws
     * ClassCastException; initLayout and onDraw both reach the root layout through it.
     */
    Activity activity;

    /**
     * Builds the frame at once, so today_analysis_content_layout must already be findable through
     * the activity; otherwise findViewById returns null and the first addView throws.
     */
    public TodayAnalysisSteps(Context context, AttributeSet attrs) {
        super(context, attrs);

        activity = (Activity)context;
        initLayout();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; e.g. 25dp at density 2.75 gives
     * 68.75 + 0.5 = 69.25, so 69px.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Places every piece with absolute margins from the root's top-left, based on the display
     * width w rather than the root's or this view's measured size. Each call adds a whole new set
     * of views, so calling it twice duplicates the frame.
     */
    public void initLayout() {
        int w = ClingCommonUtil.getDisplayMetrics().widthPixels;

        RelativeLayout viewRoot = (RelativeLayout)activity.findViewById(R.id.today_analysis_content_layout);

        LinearLayout llTitle = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams titleLlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this.getContext(), 44));
        LinearLayout.LayoutParams titleIconParams = new LinearLayout.LayoutParams(dpToPx(this.getContext(), 25), dpToPx(this.getContext(), 25));
        // The icon (25dp), the 20dp gap and the 100dp text box make a 145dp group whose start sits
        // 60dp left of the screen centre; e.g. w = 1080px at density 3 gives 540 - 180 = 360px.
        titleIconParams.setMarginStart(w / 2 - dpToPx(this.getContext(), 60));
        titleIconParams.gravity = Gravity.CENTER_VERTICAL;
        ImageView stepsIcon = new ImageView(this.getContext());
        stepsIcon.setImageResource(R.drawable.today_analy_steps_icon_2x);
        llTitle.addView(stepsIcon, titleIconParams);

        LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(dpToPx(this.getContext(), 100), dpToPx(this.getContext(), 25));
        titleTextParams.leftMargin = dpToPx(this.getContext(), 20);
        titleTextParams.gravity = Gravity.CENTER_VERTICAL;
        TextView titleText = new TextView(this.getContext());
        titleText.setText(this.getContext().getString(R.string.Text_today_analysis_title_DailySteps));
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(15);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        llTitle.addView(titleText, titleTextParams);

        // The 44dp title row ends exactly where the first grid line starts, so that line
        // underlines the title.
        viewRoot.addView(llTitle, titleLlParams);

        //对齐线
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(w - dpToPx(this.getContext(), 20), dpToPx(this.getContext(), 1));
        // Grid lines are w - 20dp wide, start 10dp in, and have tops at 44, 105, 165 and 225dp.
        // With onDraw's 225dp baseline and 180dp chart height, 15000 steps reach 45dp, 10000 reach
        // 105dp and 5000 reach 165dp, which are the lines these labels mark.
        lineParams.leftMargin = dpToPx(this.getContext(), 10);
        lineParams.topMargin = dpToPx(this.getContext(), 44);
        ImageView lineView = new ImageView(this.getContext());
        lineView.setBackgroundColor(Color.argb(255, 204, 204, 204));
        viewRoot.addView(lineView, lineParams);

        lineParams = new RelativeLayout.LayoutParams(w - dpToPx(this.getContext(), 20), dpToPx(this.getContext(), 1));
        lineParams.leftMargin = dpToPx(this.getContext(), 10);
        lineParams.topMargin = dpToPx(this.getContext(), 105);
        lineView = new ImageView(this.getContext());
        lineView.setBackgroundColor(Color.argb(255, 204, 204, 204));
        viewRoot.addView(lineView, lineParams);

        RelativeLayout.LayoutParams lineLabelParams = new RelativeLayout.LayoutParams(dpToPx(this.getContext(), 100), dpToPx(this.getContext(), 15));
        lineLabelParams.leftMargin = dpToPx(this.getContext(), 10);
        // The 15dp label box spans 85–100dp, leaving it 5dp above the 10000 line; the 5000 label
        // below uses the same offset from its line.
        lineLabelParams.topMargin = dpToPx(this.getContext(), 85);
        TextView lineLabel = new TextView(this.getContext());
        lineLabel.setText("10000");
        lineLabel.setTextColor(Color.argb(255, 204, 204, 204));
        lineLabel.setTextSize(10);
        lineLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        viewRoot.addView(lineLabel, lineLabelParams);

        lineParams = new RelativeLayout.LayoutParams(w - dpToPx(this.getContext(), 20), dpToPx(this.getContext(), 1));
        lineParams.leftMargin = dpToPx(this.getContext(), 10);
        lineParams.topMargin = dpToPx(this.getContext(), 165);
        lineView = new ImageView(this.getContext());
        lineView.setBackgroundColor(Color.argb(255, 204, 204, 204));
        viewRoot.addView(lineView, lineParams);

        lineLabelParams = new RelativeLayout.LayoutParams(dpToPx(this.getContext(), 100), dpToPx(this.getContext(), 15));
        lineLabelParams.leftMargin = dpToPx(this.getContext(), 10);
        lineLabelParams.topMargin = dpToPx(this.getContext(), 145);
        lineLabel = new TextView(this.getContext());
        lineLabel.setText("5000");
        lineLabel.setTextColor(Color.argb(255, 204, 204, 204));
        lineLabel.setTextSize(10);
        lineLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        viewRoot.addView(lineLabel, lineLabelParams);

        lineParams = new RelativeLayout.LayoutParams(w - dpToPx(this.getContext(), 20), dpToPx(this.getContext(), 1));
        lineParams.leftMargin = dpToPx(this.getContext(), 10);
        lineParams.topMargin = dpToPx(this.getContext(), 225);
        lineView = new ImageView(this.getContext());
        lineView.setBackgroundColor(Color.argb(255, 204, 204, 204));
        viewRoot.addView(lineView, lineParams);

        //AM
        RelativeLayout.LayoutParams daytimeParams = new RelativeLayout.LayoutParams(dpToPx(this.getContext(), 100), dpToPx(this.getContext(), 15));
        daytimeParams.leftMargin = dpToPx(this.getContext(), 10);
        // Time labels sit at 235dp, 10dp under the 225dp baseline; AM is left-aligned at the
        // grid's left end.
        daytimeParams.topMargin = dpToPx(this.getContext(), 235);
        TextView daytimeLabel = new TextView(this.getContext());
        daytimeLabel.setText("AM");
        daytimeLabel.setTextColor(Color.argb(255, 204, 204, 204));
        daytimeLabel.setTextSize(10);
        daytimeLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        viewRoot.addView(daytimeLabel, daytimeParams);

        //NOON
        daytimeParams = new RelativeLayout.LayoutParams(dpToPx(this.getContext(), 100), dpToPx(this.getContext(), 15));
        // A 100dp box starting 50dp left of centre, with centred text, puts NOON at the middle of
        // the screen.
        daytimeParams.leftMargin = w / 2 - dpToPx(this.getContext(), 50);
        daytimeParams.topMargin = dpToPx(this.getContext(), 235);
        daytimeLabel = new TextView(this.getContext());
        daytimeLabel.setText("NOON");
        daytimeLabel.setTextColor(Color.argb(255, 204, 204, 204));
        daytimeLabel.setTextSize(10);
        daytimeLabel.setGravity(Gravity.CENTER);
        viewRoot.addView(daytimeLabel, daytimeParams);

        //PM
        daytimeParams = new RelativeLayout.LayoutParams(dpToPx(this.getContext(), 100), dpToPx(this.getContext(), 15));
        // This box ends 10dp from the right edge, and its right-aligned text lines PM up with the
        // grid lines' right ends.
        daytimeParams.leftMargin = w - dpToPx(this.getContext(), 110);
        daytimeParams.topMargin = dpToPx(this.getContext(), 235);
        daytimeLabel = new TextView(this.getContext());
        daytimeLabel.setText("PM");
        daytimeLabel.setTextColor(Color.argb(255, 204, 204, 204));
        daytimeLabel.setTextSize(10);
        daytimeLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        viewRoot.addView(daytimeLabel, daytimeParams);

        // bottom today label
        RelativeLayout.LayoutParams rectParams = new RelativeLayout.LayoutParams(dpToPx(this.getContext(), 20), dpToPx(this.getContext(), 1));
        // The legend swatch is a 20dp × 1dp bar at 277dp; its 25dp text box at 265dp is centred on
        // 277.5dp, so text and bar share a midline. The swatch green matches the colour onDraw
        // uses for today's line.
        rectParams.leftMargin = w - dpToPx(this.getContext(), 170);
        rectParams.topMargin = dpToPx(this.getContext(), 277);
        ImageView rectView = new ImageView(this.getContext());
        rectView.setBackgroundColor(Color.argb(255, 158, 211, 66));
        viewRoot.addView(rectView, rectParams);

        RelativeLayout.LayoutParams rectTextParams = new RelativeLayout.LayoutParams(dpToPx(this.getContext(), 50), dpToPx(this.getContext(), 25));
        // The label starts 150dp from the right edge, which is 20dp past the swatch's start at
        // 170dp, just clear of the bar.
        rectTextParams.leftMargin = w - dpToPx(this.getContext(), 150);
        rectTextParams.topMargin = dpToPx(this.getContext(), 265);
        TextView rectText = new TextView(this.getContext());
        rectText.setText(R.string.Text_today_analysis_Step_Today);
        rectText.setTextColor(Color.BLACK);
        rectText.setTextSize(10);
        rectText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        viewRoot.addView(rectText, rectTextParams);

        // bottom last day Label
        rectParams = new RelativeLayout.LayoutParams(dpToPx(this.getContext(), 20), dpToPx(this.getContext(), 1));
        rectParams.leftMargin = w - dpToPx(this.getContext(), 90);
        rectParams.topMargin = dpToPx(this.getContext(), 277);
        rectView = new ImageView(this.getContext());
        rectView.setBackgroundColor(Color.argb(255, 127, 127, 127));
        viewRoot.addView(rectView, rectParams);

        rectTextParams = new RelativeLayout.LayoutParams(dpToPx(this.getContext(), 50), dpToPx(this.getContext(), 25));
        rectTextParams.leftMargin = w - dpToPx(this.getContext(), 70);
        rectTextParams.topMargin = dpToPx(this.getContext(), 265);
        rectText = new TextView(this.getContext());
        rectText.setText(R.string.Text_today_analysis_Step_Yestoday);
        rectText.setTextColor(Color.BLACK);
        rectText.setTextSize(10);
        rectText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        viewRoot.addView(rectText, rectTextParams);
    }


    /**
     * Both lists are rebuilt on every onDraw; each holds one pixel-space point per group of 10
     * minute records.
     */
    ArrayList<ChartPoint> todayPoints;
    ArrayList<ChartPoint> yesterdayPoints;

    // End markers are added to the root once and then moved on later draws.
    ImageView lastDotIcon;
    TextView lastValueText;
    ImageView todayDotIcon;
    TextView todayValueText;

    /**
     * Compares only the margins, because setLayoutParams requests a new layout; skipping unchanged
     * positions keeps each draw from scheduling another layout pass. Size changes are not checked,
     * and every caller shown passes 65dp × 25dp.
     */
    private void placeMarker(View marker, RelativeLayout.LayoutParams params) {
        RelativeLayout.LayoutParams current = (RelativeLayout.LayoutParams) marker.getLayoutParams();
        if (current.leftMargin != params.leftMargin || current.topMargin != params.topMargin) {
            marker.setLayoutParams(params);
        }
    }

    /** The dot of that background at params: made and added to root the first time, moved after. */
    private ImageView placeDot(ImageView dotIcon, RelativeLayout root, int background, RelativeLayout.LayoutParams params) {
        // The background is applied only when the view is created, so a later call with a
        // different resource does not change it. The caller must store the returned view back in
        // its field, or the next draw adds another dot.
        if (dotIcon == null) {
            dotIcon = new ImageView(this.getContext());
            dotIcon.setBackgroundResource(background);
            root.addView(dotIcon, params);
        } else {
            placeMarker(dotIcon, params);
        }
        return dotIcon;
    }

    /** The value's text at params: made and added to root the first time, moved and updated after. */
    private TextView placeValue(TextView valueText, RelativeLayout root, int value, RelativeLayout.LayoutParams params) {
        // Colour, size and gravity are set only on creation. Later calls update just the position
        // and the number, which is formatted with %d in the default locale.
        if (valueText == null) {
            valueText = new TextView(this.getContext());
            valueText.setText(String.format("%d", value));
            valueText.setTextColor(Color.WHITE);
            valueText.setTextSize(13);
            valueText.setGravity(Gravity.CENTER_HORIZONTAL);
            root.addView(valueText, params);
        } else {
            placeMarker(valueText, params);
            setMarkerText(valueText, value);
        }
        return valueText;
    }

    private void setMarkerText(TextView text, int value) {
        String s = String.format("%d", value);
        // contentEquals checks the current text, so setText is skipped when the number has not
        // changed.
        if (!s.contentEquals(text.getText())) {
            text.setText(s);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Fresh lists each frame keep points from earlier draws from piling up.
        todayPoints = new ArrayList<>();
        yesterdayPoints = new ArrayList<>();

        // CHART_H is the 180dp span from the 225dp baseline up to the 45dp top, where a total of
        // 15000 or more is drawn.
        int SCREEN_W = ClingCommonUtil.getDisplayMetrics().widthPixels;
        int CHART_H = dpToPx(this.getContext(), 180);

        Paint paint = new Paint();
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);

        ClingDatabase db = ClingDatabase.getInstance();

        // Ranges are in epoch seconds. Today runs from TimeUtil.getDayBeginTime of the current
        // second to 86400 seconds later, and yesterday covers the 86400 seconds ending at that
        // start.
        ArrayList<MinuteData> todayList = db.getMinuteDataRange(TimeUtil.getDayBeginTime(System.currentTimeMillis()/1000), TimeUtil.getDayBeginTime(System.currentTimeMillis()/1000) + 60 * 60 * 24);
        ArrayList<MinuteData> lastList = db.getMinuteDataRange(TimeUtil.getDayBeginTime(System.currentTimeMillis()/1000) - 60 * 60 * 24, TimeUtil.getDayBeginTime(System.currentTimeMillis()/1000));

        // Never reset inside the loop, so each point is the running total through the end of its
        // group, and after the loop this holds the whole day's total shown by the marker.
        int todayReal = 0;

        // The bound i + j < size lets the last partial group count; with 25 records, groups start
        // at 0, 10 and 20, and the last adds only 5 records.
        for (int i = 0; i < todayList.size(); i += 10) {
            for (int j = 0; j < 10 && i + j < todayList.size(); j ++) {
                MinuteData md = todayList.get(i + j);
                todayReal += md.getWalkSteps() + md.getRunSteps();
            }

            ChartPoint p = null;

            // Totals above 15000 are pinned to the chart top. Otherwise y = 225dp - CHART_H ×
            // total / 15000; e.g. at density 3, 7500 steps give 675 - 540 × 0.5 = 405px.
            if (todayReal > 15000) {
                // x = i / 1444 × (width - 20dp) + 10dp; e.g. width 1080px at density 3 and i = 720
                // give 720 / 1444 × 1020 + 30 ≈ 538.6px.
                p = new ChartPoint((float)(i) * 1.0f / 1444.0f * (SCREEN_W - dpToPx(this.getContext(), 20)) + dpToPx(this.getContext(), 10),
                        dpToPx(this.getContext(), 225) - CHART_H * 1.0f);
            } else{
                p = new ChartPoint((float)(i) * 1.0f / 1444.0f * (SCREEN_W - dpToPx(this.getContext(), 20)) + dpToPx(this.getContext(), 10),
                        dpToPx(this.getContext(), 225) - CHART_H * 1.0f * todayReal / 15000.f);
            }

            todayPoints.add(todayPoints.size(), p);
        }

        int lastReal = 0;
        for (int i = 0; i < lastList.size(); i += 10) {
            for (int j = 0; j < 10 && i + j < lastList.size(); j++){
                MinuteData md = lastList.get(i + j);
                lastReal += md.getWalkSteps() + md.getRunSteps();
            }

            ChartPoint p = null;
            if (lastReal > 15000) {
                // Yesterday's points use i + 10, so each sits at its group's end and the first is
                // drawn at the x for 10 rather than 0.
                p = new ChartPoint((float)(i+10) * 1.0f / 1444.0f * (SCREEN_W - dpToPx(this.getContext(), 20)) + dpToPx(this.getContext(), 10),
                        dpToPx(this.getContext(), 225) - CHART_H * 1.0f);
            } else {
                p = new ChartPoint((float)(i+10) * 1.0f / 1444.0f * (SCREEN_W - dpToPx(this.getContext(),20)) + dpToPx(this.getContext(), 10),
                        dpToPx(this.getContext(), 225) - CHART_H * 1.0f * lastReal / 15000.f);
            }

            yesterdayPoints.add(yesterdayPoints.size(), p);
        }

        {
            // Yesterday is drawn first, in black, so today's green line paints over it where they
            // cross. A segment needs a following point, so a single point draws nothing.
            if (yesterdayPoints.size() > 0) {
                paint.setColor(Color.argb(255, 0, 0, 0));
                paint.setStrokeWidth(2);
                for (int i = 0; i < yesterdayPoints.size(); i++) {
                    if (i + 1 < yesterdayPoints.size()) {
                        ChartPoint p1 = yesterdayPoints.get(i);
                        ChartPoint p2 = yesterdayPoints.get(i + 1);
                        canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
                    }
                }
            }

            // 画线
            if (todayPoints.size() > 0) {
                paint.setColor(Color.argb(255, 158, 211, 66));
                paint.setStrokeWidth(2);
                for (int i= 0; i < todayPoints.size(); i++) {
                    if (i + 1 < todayPoints.size()) {
                        ChartPoint p1 = todayPoints.get(i);
                        ChartPoint p2 = todayPoints.get(i + 1);
                        canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
                    }
                }
            }
        }

        super.onDraw(canvas);

        // 画最后的位置
        { // 上一天
            // The end markers are placed on every draw; they live in the root layout, not on this
            // canvas.
            RelativeLayout viewRoot = (RelativeLayout)activity.findViewById(R.id.today_analysis_content_layout);

            RelativeLayout.LayoutParams valueContentParams = new RelativeLayout.LayoutParams(dpToPx(this.getContext(), 65), dpToPx(this.getContext(), 25));
            // The last-day marker is fixed at the right: its box spans from width - 75dp to width
            // - 10dp, ending where the grid lines end.
            valueContentParams.leftMargin = SCREEN_W - dpToPx(this.getContext(), 75);
            // 180dp + 20dp equals the 225dp baseline minus the 25dp box height, so the box's
            // bottom touches the line's end. E.g. at density 3, 7500 steps give 540 - 270 + 60 =
            // 330px, bottom at 405px, which is the point's y. Totals above 15000 pin it at 20dp,
            // just above the 45dp top.
            valueContentParams.topMargin = lastReal > 15000 ? dpToPx(this.getContext(), 20) : (int) (dpToPx(this.getContext(), 180) - CHART_H * lastReal * 1.0f / 15000.0f + dpToPx(this.getContext(), 20));

            // The dot and the text share one rectangle, but each view gets its own params
            // instance.
            lastDotIcon = placeDot(lastDotIcon, viewRoot, R.drawable.today_analysis_steps_last_2x, valueContentParams);

            valueContentParams = new RelativeLayout.LayoutParams(dpToPx(this.getContext(), 65), dpToPx(this.getContext(), 25));
            valueContentParams.leftMargin = SCREEN_W - dpToPx(this.getContext(), 75);
            valueContentParams.topMargin = lastReal > 15000 ? dpToPx(this.getContext(), 20) : (int) (dpToPx(this.getContext(), 180) - CHART_H * lastReal * 1.0f / 15000.0f + dpToPx(this.getContext(), 20));

            lastValueText = placeValue(lastValueText, viewRoot, lastReal, valueContentParams);
        }

        { // 今天
            RelativeLayout viewRoot = (RelativeLayout)activity.findViewById(R.id.today_analysis_content_layout);

            RelativeLayout.LayoutParams valueContentParams = new RelativeLayout.LayoutParams(dpToPx(this.getContext(), 65), dpToPx(this.getContext(), 25));
            // The box's right edge sits at the x for today's record count; e.g. 600 records, width
            // 1080px, density 3: 600 / 1444 × 1020 + 30 ≈ 453.8, cast to 453, minus 195 gives
            // 258px.
            valueContentParams.leftMargin = (int) (((float)(todayList.size()) * 1.0f / 1444.0f * (SCREEN_W - dpToPx(this.getContext(),  20)) + dpToPx(this.getContext(), 10))) - dpToPx(this.getContext(), 65);
            valueContentParams.topMargin = todayReal > 15000 ? dpToPx(this.getContext(), 20) : (int) (dpToPx(this.getContext(), 180) - CHART_H * todayReal * 1.0f / 15000.0f + dpToPx(this.getContext(), 20));

            todayDotIcon = placeDot(todayDotIcon, viewRoot, R.drawable.today_analysis_steps_today_2x, valueContentParams);

            valueContentParams = new RelativeLayout.LayoutParams(dpToPx(this.getContext(), 65), dpToPx(this.getContext(), 25));
            valueContentParams.leftMargin = (int) (((float)(todayList.size()) * 1.0f / 1444.0f * (SCREEN_W - dpToPx(this.getContext(),  20)) + dpToPx(this.getContext(), 10))) - dpToPx(this.getContext(), 65);
            valueContentParams.topMargin = todayReal > 15000 ? dpToPx(this.getContext(), 20) : (int) (dpToPx(this.getContext(), 180) - CHART_H * todayReal * 1.0f / 15000.0f + dpToPx(this.getContext(), 20));

            // On first creation the text is added after the dot, so it draws on top of the dot
            // image.
            todayValueText = placeValue(todayValueText, viewRoot, todayReal, valueContentParams);
        }
    }
}
