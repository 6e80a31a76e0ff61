/*
 * Builds the static background of a heart rate trend chart from child views added to an inflated
 * zone layout, rather than by drawing on a canvas. drawChart registers a one-shot layout listener
 * that, once the zone has a size, splits its height into ten rows, adds eight grid lines and a
 * thicker top line, and labels each line with a bpm value on the left and a percentage of the
 * maximum on the right. The lowest percentage comes from the current heart rate, and the switch
 * helpers map it to coloured zone cells. addTimeLabels finishes with five elapsed-time labels on
 * the ninth row.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_UPSTREAMDATA;

import java.util.ArrayList;

public class TrailRecordHRTrendBaseView extends RelativeLayout
{
    private static final String TAG = "TrailRecordHRTrendBaseView";

    Context context;
    private View rootView = null;
    private RelativeLayout baseZone = null;

    public TrailRecordHRTrendBaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        LogUtil.registerTag(TAG);

        rootView = LayoutInflater.from(context).inflate(R.layout.view_trailrecordhrtrendbase, null, true);
        addView(rootView);

        // Every chart view is added to this zone, so its width and height drive all positions
        // computed in drawChart.
        baseZone = (RelativeLayout) rootView.findViewById(R.id.Rlay_TrailRecordHrTrend_BaseZone);
    }

    /**
     * Returns the row where the first zone cell starts. For 30 to 90 this is (startZone - 20) /
     * 10, the grid line whose right-hand label reads 100, e.g. 60 gives row 4; 10 and 20 also give
     * 1, and any other value gives 0.
     */
    private int zoneIndexOf(int startZone)
    {
        int index = 0;
        switch (startZone)
        {
            case 10:
            case 20:
            case 30:
                index = 1;
                break;
            case 40:
                index = 2;
                break;
            case 50:
                index = 3;
                break;
            case 60:
                index = 4;
                break;
            case 70:
                index = 5;
                break;
            case 80:
                index = 6;
                break;
            case 90:
                index = 7;
                break;
            default:
                break;
        }

        return index;

    }

    /**
     * Returns the zone number of the top cell; the cells below it count down by one. Values 30 to
     * 90 all give 5, 20 gives 4, 10 gives 3, and anything else gives 0.
     */
    private int bandCountOf(int startZone)
    {
        int bandCount = 0;
        switch (startZone)
        {
            case 90:
            case 80:
            case 70:
            case 60:
            case 50:
            case 40:
                bandCount = 5;
                break;
            case 30:
                bandCount = 5;
                break;

            case 20:
                bandCount = 4;
                break;
            case 10:
                bandCount = 3;
                break;
        }

        return bandCount;
    }

    /**
     * Returns how many zone cells to draw. For 30 to 90 this is the number of rows from the 100%
     * line down to the 50% line or the eighth grid line, whichever is higher, e.g. 70 gives 3
     * (100-90, 90-80, 80-70); 10 gives 3, 20 gives 4, other values give 0.
     */
    private int tickCountOf(int startZone)
    {
        int tickCount = 0;
        switch (startZone)
        {
            case 10:
            case 70:
                tickCount = 3;
                break;
            case 20:
            case 60:
                tickCount = 4;
                break;
            case 80:
                tickCount = 2;
                break;
            case 90:
                tickCount = 1;
                break;
            case 30:
            case 40:
            case 50:
                tickCount = 5;
                break;
        }

        return tickCount;
    }

    /**
     * Both unit captions take left as their width and are centred in it, one against each side of
     * the zone.
     */
    private void addUnitLabels(int left, int top)
    {
        //----------------------- BPM Left Top Label
        TextView bpmLbl = new TextView(context);
        LayoutParams bpmLbl_para = new LayoutParams(left, LayoutParams.WRAP_CONTENT);
        bpmLbl_para.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bpmLbl_para.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Raised by half of dpToPx(15.0f) so the label straddles its grid line; the
        // other labels use the same offset.
        bpmLbl_para.topMargin = top - ClingCommonUtil.dpToPx(15.0f) / 2;
        bpmLbl.setText("bpm");
        bpmLbl.setTextSize(12.0f);
        bpmLbl.setTextColor(getResources().getColor(R.color.white));
        bpmLbl.setGravity(Gravity.CENTER_HORIZONTAL);
        baseZone.addView(bpmLbl, bpmLbl_para);

        //----------------------- Percentage Right Top Label
        TextView percentLbl = new TextView(context);
        LayoutParams percentLbl_para = new LayoutParams(left, LayoutParams.WRAP_CONTENT);
        percentLbl_para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        percentLbl_para.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        percentLbl_para.topMargin = top - ClingCommonUtil.dpToPx(15.0f) / 2;
        percentLbl.setText("%");
        percentLbl.setTextSize(15.0f);
        percentLbl.setTextColor(getResources().getColor(R.color.white));
        percentLbl.setGravity(Gravity.CENTER_HORIZONTAL);
        baseZone.addView(percentLbl, percentLbl_para);
    }

    /**
     * The label is as wide as the left margin and centred in it, so the column of numbers lines up
     * with the grid lines' start.
     */
    private void addBpmLabel(int left, int top, int value)
    {
        //----------------------- BPM Labels
        TextView bpmLbl = new TextView(context);
        LayoutParams bpmLbl_para = new LayoutParams(left, LayoutParams.WRAP_CONTENT);
        bpmLbl_para.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bpmLbl_para.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bpmLbl_para.topMargin = top - ClingCommonUtil.dpToPx(15.0f) / 2;
        bpmLbl.setText(String.valueOf(value));
        bpmLbl.setTextSize(11.0f);
        bpmLbl.setTextColor(getResources().getColor(R.color.white));
        bpmLbl.setGravity(Gravity.CENTER_HORIZONTAL);
        baseZone.addView(bpmLbl, bpmLbl_para);
    }

    /**
     * Same layout as addBpmLabel but anchored to the right edge with width right; drawChart passes
     * percentages here, not bpm.
     */
    private void addRightBpmLabel(int right, int top, int value)
    {
        //----------------------- Percentage Labels
        TextView bpmLbl = new TextView(context);
        LayoutParams bpmLbl_para = new LayoutParams(right, LayoutParams.WRAP_CONTENT);
        bpmLbl_para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bpmLbl_para.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bpmLbl_para.topMargin = top - ClingCommonUtil.dpToPx(15.0f) / 2;
        bpmLbl.setText(String.valueOf(value));
        bpmLbl.setTextSize(11.0f);
        bpmLbl.setTextColor(getResources().getColor(R.color.white));
        bpmLbl.setGravity(Gravity.CENTER_HORIZONTAL);
        baseZone.addView(bpmLbl, bpmLbl_para);
    }

    /**
     * The line is a plain coloured View of the given pixel height; color is a colour resource id
     * resolved here.
     */
    private void addGridLine(int left, int right, int top, int height,int color)
    {
        View limitLine = new View(context);
        limitLine.setBackgroundColor(getResources().getColor(color));
        LayoutParams limitLine_para = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                height);
        limitLine_para.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        limitLine_para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        limitLine_para.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Each line extends dpToPx(5.0f) past both margins.
        limitLine_para.leftMargin = left - ClingCommonUtil.dpToPx(5.0f);
        limitLine_para.rightMargin = right - ClingCommonUtil.dpToPx(5.0f);
        limitLine_para.topMargin = top;
        baseZone.addView(limitLine, limitLine_para);
    }

    /**
     * Adds a coloured box with the zone number centred in it, placed by pixel offsets from the
     * zone's top-left corner; color is resolved here as a resource id.
     */
    private void addCellLabel(int left, int width, int top, int height, int color, int value)
    {
        TextView cellLbl = new TextView(context);
        cellLbl.setBackgroundColor(getResources().getColor(color));
        LayoutParams cellLbl_para = new LayoutParams(
                width,
                height);
        cellLbl_para.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cellLbl_para.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cellLbl_para.leftMargin = left;
        cellLbl_para.topMargin = top;
        cellLbl.setText(String.valueOf(value));
        cellLbl.setTextSize(12.0f);
        cellLbl.setTextColor(getResources().getColor(R.color.white));
        cellLbl.setGravity(Gravity.CENTER);

        baseZone.addView(cellLbl, cellLbl_para);

    }

//======================================================================================================================================================================

    public void drawChart(int heartRate, int left, int right, final ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> trailRecordResult,int[] data)
    {
        // Copied into final locals so the anonymous listener can capture them.
        final int currentValue = heartRate;
        final int leftMargin = left;
        final int rightMargin = right;
        final int[] myData = data;
        // Sizes are only known after layout, so the work waits for a global layout. The listener
        // removes itself at the end, because the views it adds trigger more layouts and each pass
        // would add another full set. Calling drawChart twice still adds two sets.
        this.baseZone.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {

                    //注意移除该监听器
                    @Override
                    public void onGlobalLayout()
                    {
                        LogUtil.info(TAG, "baseview width: %d, height: %d", baseZone.getWidth(), baseZone.getHeight());
                        // Ten equal rows in whole pixels, with the remainder left below the last
                        // row, e.g. a 455 px zone gives 45 px rows and 5 px spare.
                        int beltHeight = baseZone.getHeight() / 10;
                        LogUtil.info(TAG, "BeltHeight: %d", beltHeight);

                        // Unit Labels:
                        addUnitLabels(leftMargin, ClingCommonUtil.dpToPx(15.0f));

                        // Grid Line:
                        addGridLine(leftMargin, rightMargin, beltHeight * 1, 1,R.color.trailtrendhr_line_color);
                        // The lines sit at the tops of rows 1 to 8; row 9 below them holds the
                        // time labels.
                        addGridLine(leftMargin, rightMargin, beltHeight * 2, 1,R.color.trailtrendhr_line_color);
                        addGridLine(leftMargin, rightMargin, beltHeight * 3, 1,R.color.trailtrendhr_line_color);
                        addGridLine(leftMargin, rightMargin, beltHeight * 4, 1,R.color.trailtrendhr_line_color);
                        addGridLine(leftMargin, rightMargin, beltHeight * 5, 1,R.color.trailtrendhr_line_color);
                        addGridLine(leftMargin, rightMargin, beltHeight * 6, 1,R.color.trailtrendhr_line_color);
                        addGridLine(leftMargin, rightMargin, beltHeight * 7, 1,R.color.trailtrendhr_line_color);
                        addGridLine(leftMargin, rightMargin, beltHeight * 8, 1,R.color.trailtrendhr_line_color);

                        // Top Line:
                        addGridLine(leftMargin, rightMargin, ClingCommonUtil.dpToPx(19.0f), ClingCommonUtil.dpToPx(2.0f),R.color.trailtrendhr_topline_color);

                        // Lowest zone: the heart rate as a percentage of the maximum (data[5]), rounded down to tens
                        int MaxHR = myData[5];

                        // data must hold at least six entries, because index 5 is read as the
                        // maximum. Worked example: heart rate 120 against a maximum of 190 gives
                        // 63.15, truncated to 63, then rounded down to 60.
                        int rate = (int)((float)currentValue / MaxHR * 100.0f);
                        rate = rate / 10 * 10;

                        // A reading under 30% of the maximum starts the scale at 30, e.g. 50 bpm
                        // against 190 (30% is 57) gives 30 instead of 20.
                        if(currentValue < MaxHR * 0.3f) rate = 30;

                        int[] bpmValue = new int[8];

                        // The rows are ten percentage points apart and truncated to whole bpm;
                        // with a maximum of 190 and a rate of 60 they run 114, 133, 152, 171, 190,
                        // 209, 228 and 247.
                        bpmValue[0] = (int)((float)MaxHR * (rate + 0) / 100.0f);
                        bpmValue[1] = (int)((float)MaxHR * (rate + 10) / 100.0f);
                        bpmValue[2] = (int)((float)MaxHR * (rate + 20) / 100.0f);
                        bpmValue[3] = (int)((float)MaxHR * (rate + 30) / 100.0f);
                        bpmValue[4] = (int)((float)MaxHR * (rate + 40) / 100.0f);
                        bpmValue[5] = (int)((float)MaxHR * (rate + 50) / 100.0f);
                        bpmValue[6] = (int)((float)MaxHR * (rate + 60) / 100.0f);
                        bpmValue[7] = (int)((float)MaxHR * (rate + 70) / 100.0f);

                        // Left Labels: bpm, highest at the top
                        addBpmLabel(leftMargin, beltHeight * 1, bpmValue[7]);
                        // Line k carries bpmValue[8 - k], which pairs it with the percentage rate
                        // + 80 - 10k on the right.
                        addBpmLabel(leftMargin, beltHeight * 2, bpmValue[6]);
                        addBpmLabel(leftMargin, beltHeight * 3, bpmValue[5]);
                        addBpmLabel(leftMargin, beltHeight * 4, bpmValue[4]);
                        addBpmLabel(leftMargin, beltHeight * 5, bpmValue[3]);
                        addBpmLabel(leftMargin, beltHeight * 6, bpmValue[2]);
                        addBpmLabel(leftMargin, beltHeight * 7, bpmValue[1]);
                        addBpmLabel(leftMargin, beltHeight * 8, bpmValue[0]);

                        // Right Labels: percentage of the maximum, highest at the top
                        addRightBpmLabel(rightMargin, beltHeight * 1, rate + 70);
                        addRightBpmLabel(rightMargin, beltHeight * 2, rate + 60);
                        addRightBpmLabel(rightMargin, beltHeight * 3, rate + 50);
                        addRightBpmLabel(rightMargin, beltHeight * 4, rate + 40);
                        addRightBpmLabel(rightMargin, beltHeight * 5, rate + 30);
                        addRightBpmLabel(rightMargin, beltHeight * 6, rate + 20);
                        addRightBpmLabel(rightMargin, beltHeight * 7, rate + 10);
                        // The bottom line always shows rate itself, so with rate 60 the right
                        // column reads 130 down to 60.
                        addRightBpmLabel(rightMargin, beltHeight * 8, rate);

                        // Cells:
                        int startZone = rate;
                        // Raw pixels, not converted with dpToPx like the other sizes.
                        int cellWidth = 50;
                        // rate is always a multiple of ten, so inside this range each helper
                        // reaches one of its cases.
                        if((startZone >= 10) && (startZone <= 90))
                        {
                            int tickCount = tickCountOf(startZone);
                            int startZoneIndex = zoneIndexOf(startZone);
                            int bandCount = bandCountOf(startZone);

                            for(int i = 0;i < tickCount;i++)
                            {
                                // Cell i sits in row startZoneIndex + i and shows zone bandCount -
                                // i; with rate 60 that gives zones 5, 4, 3, 2 in rows 4 to 7, so
                                // zone z marks the band from (z + 4) * 10 to (z + 5) * 10 percent
                                // of the maximum.
                                int hrZone = bandCount - i;
                                // The returned value is handed to addCellLabel, which treats it as
                                // a colour resource id.
                                int zoneColor = ClingCommonUtil.getTrailHrZoneColor(hrZone);
                                addCellLabel(leftMargin, cellWidth, beltHeight * (startZoneIndex + i), beltHeight, zoneColor, hrZone);
                            }
                        }

                        // Time Labels:
                        addTimeLabels(leftMargin,beltHeight * 9,trailRecordResult);

                        //移除监听器
                        baseZone.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    private void addTimeLabels(int leftMargin, int top, ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> plotRecorddata)
    {
        // Holds the sampled timestamps after integer division by 1000; only their differences from
        // timeValue[0] are shown.
        long[] timeValue = new long[5];

        // Time Labels:
        int timeLablesCount = 0;
        // With fewer than five samples no time labels are added at all.
        if (plotRecorddata.size() >= 5)
        {
            timeValue[0] = plotRecorddata.get(0).timestamp / 1000L;
            // Samples are picked at the quarter points by index. With 10 samples the picks are 0,
            // 2, 5, 7 and 9, because each index is rounded down after the multiply.
            timeValue[1] = plotRecorddata.get(plotRecorddata.size() / 4).timestamp / 1000L;
            timeValue[2] = plotRecorddata.get(plotRecorddata.size() / 2).timestamp / 1000L;
            timeValue[3] = plotRecorddata.get(plotRecorddata.size() * 3 / 4).timestamp / 1000L;
            timeValue[4] = plotRecorddata.get(plotRecorddata.size() - 1).timestamp / 1000L;

            // Spaces five ticks evenly, keeping leftMargin clear on both sides, e.g. a 1000 px
            // zone and a 100 px margin give 200 px steps and ticks at 100, 300, 500, 700 and 900.
            int chunkWidth = (baseZone.getWidth() - leftMargin * 2) / 4;


            timeLablesCount = 5;
            for (int i = 0; i < timeLablesCount; i++)
            {
                TextView timeLbl = new TextView(context);
                // Each label is 150 px wide and shifted left by half of that (75), so its text is
                // centred on its tick.
                LayoutParams timeLbl_para = new LayoutParams(150, LayoutParams.WRAP_CONTENT);
                timeLbl_para.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                timeLbl_para.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                timeLbl_para.topMargin = top;
                timeLbl_para.leftMargin = leftMargin - 75 + chunkWidth * i;
                // The first label always shows a zero offset; the others show the time elapsed
                // since the first sample.
                timeLbl.setText(TimeUtils.formatSignedHms(timeValue[i] - timeValue[0]));
                timeLbl.setTextSize(11.0f);
                timeLbl.setTextColor(getResources().getColor(R.color.white));
                timeLbl.setGravity(Gravity.CENTER_HORIZONTAL);
                // Keeps a long time string from wrapping onto a second line.
                timeLbl.setSingleLine();

                baseZone.addView(timeLbl, timeLbl_para);
            }
        }

    }
}
