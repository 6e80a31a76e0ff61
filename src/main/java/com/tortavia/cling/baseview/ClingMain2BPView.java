/*
 * Shows the blood pressure tile on the main screen: a round progress bar, a coloured reading and a
 * dot chart of the day's readings. setType must run first, since it records the type and, for 15,
 * applies the blood pressure colours and hides the goal and item-title views. setData then fills
 * the progress bar and, for the same type, decodes the packed reading and splits the minute data
 * into two series. It projects both series onto one vertical scale and passes dots, grid lines and
 * axis labels to a DotChartView. Every chart coordinate comes from the container's current size,
 * so setData should run after the container has been laid out.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.charts.DotChartView;
import com.tortavia.cling.model.BpDataModel;
import com.tortavia.cling.model.LabelStyleModel;
import com.tortavia.cling.model.PointModel;
import com.tortavia.cling.model.StyleModel;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.model.MinuteData;

import java.util.ArrayList;

public class ClingMain2BPView extends ClingBaseView {

    private String tag = ClingMain2BPView.class.getSimpleName();

    private View root = null;

    private RoundProgressBar progressBar = null;

    private ImageView typeIcon = null;

    private TextView titleView = null;

    private RelativeLayout goalLayout = null;

    private TextView goalNumView = null;

    private TextView tileItemNumView = null;

    private TextView itemTitleView = null;

    private RelativeLayout itemChartContainer = null;

    private ImageView nav2DetailIcon = null;

    /**
     * Tile type recorded by setType; setData only draws content for 15.
     */
    private int type = 0;

    /**
     * The plot area is inset by these paddings on each side: hor and ver in the builders are the
     * container size minus twice these values.
     */
    private static final int horizontalPadding = ClingCommonUtil.dpToPx(9.0F);
    private static final int verticalPadding = ClingCommonUtil.dpToPx(9.0F);

    private DotChartView chartView;

    public ClingMain2BPView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LogUtil.trace(tag);

        this.context = context;
        this.attributes = attrs;

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // With a null parent, inflate returns the layout unattached, so root is added explicitly
        // at the end of the constructor.
        root = layoutInflater.inflate(R.layout.view_main2_tile_bp, null, true);

        progressBar = (RoundProgressBar) root.findViewById(R.id.Pbar_Main2_BPTile_Progressbar);
        typeIcon = (ImageView) root.findViewById(R.id.Imgv_Main2_BPTile_Type);
        titleView = (TextView) root.findViewById(R.id.Txtv_Main2_BPTile_Title);
        goalLayout = (RelativeLayout) root.findViewById(R.id.Rlay_Main2_BPTile_Goal);
        goalNumView = (TextView) root.findViewById(R.id.Txtv_Main2_BPTile_GoalNum);
        tileItemNumView = (TextView) root.findViewById(R.id.Txtv_Main2_BPTile_TileItemNum);
        itemTitleView = (TextView) root.findViewById(R.id.Txtv_Main2_BPTile_ItemTitle);
        itemChartContainer = (RelativeLayout) root.findViewById(R.id.Rlay_Main2_BPTile_ItemChartViewContainer);
        nav2DetailIcon = (ImageView) root.findViewById(R.id.Imgv_Main2_BPTile_Nav2Detail);

        // The chart is built in code with no attributes and placed inside the container, so the
        // chart's area is the container whose size every builder reads.
        chartView = new DotChartView(this.context, null);
        itemChartContainer.addView(chartView);

        addView(root);
    }

    /**
     * Produces five labels: 0, 12 and 24 along the bottom at the left, middle and right of the
     * plot, plus row1 near the top grid line and row2 near the middle one.
     */
    private ArrayList<LabelStyleModel> buildLabels(int row1, int row2) {

        ArrayList<LabelStyleModel> list = null;

        // Size is read at call time; before layout both are 0, which makes hor and ver negative.
        int itemChartContainerWidth = itemChartContainer.getWidth();
        int itemChartContainerHeight = itemChartContainer.getHeight();

        int hor = itemChartContainerWidth - 2 * horizontalPadding;
        int ver = itemChartContainerHeight - 2 * verticalPadding;

        list = new ArrayList<>();

        LabelStyleModel horLabelZero = new LabelStyleModel();
        horLabelZero.offset.x = horizontalPadding;
        horLabelZero.offset.y = itemChartContainerHeight;
        horLabelZero.textColor = R.color.white;
        horLabelZero.text = String.valueOf(0);
        horLabelZero.textSize = ClingCommonUtil.dpToPx(10.0F);
        list.add(horLabelZero);

        LabelStyleModel horLabelTwelve = new LabelStyleModel();
        // Shifted left 4dp so the two-digit text sits closer to the midpoint tick, for example hor
        // 300 and padding 27 give 150 + 27 - 4dp.
        horLabelTwelve.offset.x = hor / 2 + horizontalPadding - ClingCommonUtil.dpToPx(4.0F);
        horLabelTwelve.offset.y = itemChartContainerHeight;
        horLabelTwelve.textColor = R.color.white;
        horLabelTwelve.text = String.valueOf(12);
        horLabelTwelve.textSize = ClingCommonUtil.dpToPx(10.0F);
        list.add(horLabelTwelve);

        LabelStyleModel horLabelTwentfour = new LabelStyleModel();
        horLabelTwentfour.offset.x = hor + horizontalPadding - ClingCommonUtil.dpToPx(4.0F);
        horLabelTwentfour.offset.y = itemChartContainerHeight;
        horLabelTwentfour.textColor = R.color.white;
        horLabelTwentfour.text = String.valueOf(24);
        horLabelTwentfour.textSize = ClingCommonUtil.dpToPx(10.0F);
        list.add(horLabelTwentfour);

        LabelStyleModel verLabelRow1 = new LabelStyleModel();
        verLabelRow1.offset.x = horizontalPadding + hor - ClingCommonUtil.dpToPx(8.0F);
        // The top label sits one padding below the top grid line, and the middle label sits one
        // padding below the mid line.
        verLabelRow1.offset.y = verticalPadding + verticalPadding;
        verLabelRow1.textColor = R.color.white;
        verLabelRow1.text = String.valueOf(row1);
        verLabelRow1.textSize = ClingCommonUtil.dpToPx(10.0F);
        list.add(verLabelRow1);

        LabelStyleModel verLabelRow2 = new LabelStyleModel();
        verLabelRow2.offset.x = horizontalPadding + hor - ClingCommonUtil.dpToPx(8.0F);
        verLabelRow2.offset.y = verticalPadding + ver / 2 + verticalPadding;
        verLabelRow2.textColor = R.color.white;
        verLabelRow2.text = String.valueOf(row2);
        verLabelRow2.textSize = ClingCommonUtil.dpToPx(10.0F);
        list.add(verLabelRow2);

        return list;
    }

    /**
     * Maps each reading to a point: x is the time since the start of today as a fraction of the
     * width, and y is the value as a fraction of maxVal, measured up from the bottom.
     */
    private ArrayList<PointModel> buildDots(int maxVal, ArrayList<BpDataModel> dataModels,int dotType) {

        ArrayList<PointModel> list = new ArrayList<>();

        int itemChartContainerWidth = itemChartContainer.getWidth();
        int itemChartContainerHeight = itemChartContainer.getHeight();

        int hor = itemChartContainerWidth - 2 * horizontalPadding;
        int ver = itemChartContainerHeight - 2 * verticalPadding;

        long currentTimeSeconds = TimeUtils.getDayStartSeconds();

        for (BpDataModel bpDataModel : dataModels) {

            // Example for x: a reading 21600 seconds after day start, with hor 300, lands at 0.25
            // * 300 = 75 plus the left padding.
            PointModel pointModel = new PointModel();

            // 86400 seconds span the full chart width
            pointModel.origin.x = (int) ((bpDataModel.timestamp - currentTimeSeconds) / 86400.0F * (hor)) + horizontalPadding;
            // Screen y grows downward, so the scaled value is subtracted from the bottom edge.
            // With ver 100 and maxVal 120, a value of 60 lands 50 above the bottom, and 120 lands
            // at the top padding.
            pointModel.origin.y = ver + verticalPadding - (int) ((float) bpDataModel.bpValue / maxVal * (ver));

            // PointModel's width and height carry the dot colour from the reading's level and the
            // series marker, 0 or 1, rather than sizes.
            pointModel.width = ClingCommonUtil.getBloodPressureColor(bpDataModel.level);
            pointModel.height = dotType;
            list.add(pointModel);
        }

        return list;
    }

    private void bindBpView() {

        // Applies the blood pressure colour scheme and icon. It hides the goal and item-title
        // views, which this class does not show again.
        progressBar.setCricleProgressColor(this.getResources().getColor(R.color.deeppink));
        this.typeIcon.setImageResource(R.drawable.vitalsigns_bp_3x);
        this.titleView.setTextColor(this.getResources().getColor(R.color.deeppink));
        this.titleView.setText(this.getResources().getString(R.string.Text_Activity_BloodPressure));
        this.tileItemNumView.setTextColor(this.getResources().getColor(R.color.deeppink));
        this.goalLayout.setVisibility(GONE);
        this.itemTitleView.setVisibility(GONE);
    }

    /**
     * Returns linesNum horizontal lines spread evenly from the top to the bottom of the plot.
     * linesNum must be at least 2, because 1 makes the int division below throw
     * ArithmeticException.
     */
    private ArrayList<StyleModel> buildLines(int linesNum) {

        ArrayList<StyleModel> list = new ArrayList<>();

        int itemChartContainerWidth = itemChartContainer.getWidth();
        int itemChartContainerHeight = itemChartContainer.getHeight();

        int hor = itemChartContainerWidth - 2 * horizontalPadding;
        int ver = itemChartContainerHeight - 2 * verticalPadding;

        // Integer spacing: 3 lines with ver 100 give distance 50, so lines sit at padding, padding
        // + 50 and padding + 100. Truncation can make the last gap larger than the others.
        int distance = ver / (linesNum - 1);

        StyleModel lineDivider = new StyleModel();
        lineDivider.start.x = horizontalPadding;
        lineDivider.start.y = verticalPadding;
        lineDivider.end.x = hor + horizontalPadding;
        lineDivider.end.y = verticalPadding;
        lineDivider.lineColor = R.color.tortavia_half_white_transparent;
        list.add(lineDivider);

        // Adds the linesNum - 2 inner lines; the top and bottom lines are added outside the loop,
        // so that the bottom line lands exactly at ver even when the division truncates.
        for (int i = 0; i < linesNum - 2; i++) {

            lineDivider = new StyleModel();
            lineDivider.start.x = horizontalPadding;
            lineDivider.start.y = verticalPadding + (i + 1) * distance;
            lineDivider.end.x = hor + horizontalPadding;
            lineDivider.end.y = verticalPadding + (i + 1) * distance;
            lineDivider.lineColor = R.color.tortavia_half_white_transparent;
            list.add(lineDivider);
        }

        lineDivider = new StyleModel();
        lineDivider.start.x = horizontalPadding;
        lineDivider.start.y = verticalPadding + ver;
        lineDivider.end.x = hor + horizontalPadding;
        lineDivider.end.y = verticalPadding + ver;
        lineDivider.lineColor = R.color.tortavia_half_white_transparent;
        list.add(lineDivider);

        return list;
    }


    // type 15 is blood pressure
    public void setType(int type) {
        this.type = type;

        // Only 15 is handled; other types are stored but leave the tile untouched.
        switch (this.type) {
            case 15:
                bindBpView();
                break;
        }
    }

    public void setData(int percentage, int goal, float currentVal,
                        ArrayList<Integer> hrArrayList,
                        ArrayList<MinuteData> minuteDataList) {

        progressBar.setProgress(percentage);

        switch (this.type) {
            case 15: {

                // value packs systolic * 1000 + diastolic
                int top = (int) (currentVal) / 1000;
                // Example: 120080 decodes to 120 and 80 and shows as "120/80" followed by the
                // unit.
                int bottom = (int) (currentVal) % 1000;

                String bpString = "";

                // If either half is 0 the reading is treated as absent, and a fixed zero
                // placeholder is shown instead.
                if (top == 0 || bottom == 0) {
                    bpString = " 0 / 0   "
                            + this.getResources().getString(R.string.Text_Unit_BloodPressure);
                } else {
                    bpString = String.valueOf(top) + "/" + String.valueOf(bottom) + " "
                            + this.getResources().getString(R.string.Text_Unit_BloodPressure);
                }

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(bpString);

                for (int i = 0; i < bpString.length(); i++) {

                    // Only '/' and '0' to '9' fall inside this character range, so spaces and unit
                    // letters get the smaller 12dp deeppink style while the reading keeps the
                    // view's own style.
                    if (bpString.charAt(i) < '/' || bpString.charAt(i) > '9') {
                        ColorStateList defaultColorList = ColorStateList.valueOf(this.getResources().getColor(R.color.deeppink));
                        spannableStringBuilder.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL,
                                ClingCommonUtil.dpToPx(12.0F), defaultColorList, null), i, i + 1,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }

                tileItemNumView.setText(spannableStringBuilder);

                LogUtil.debug(tag, "mRlayChartContainer size is height %d, width %d",
                        itemChartContainer.getHeight(),
                        itemChartContainer.getWidth());

                ArrayList<BpDataModel> toplist = new ArrayList<>();
                ArrayList<BpDataModel> bottomlist = new ArrayList<>();

                // The util fills the two empty lists from the minute data; they become the two dot
                // series.
                ClingCommonUtil.splitMinuteData(minuteDataList,toplist,bottomlist);

                // One maximum over both lists, so both series share the same vertical scale and
                // the top label.
                int maxVal = ClingCommonUtil.getMaxValueInLists(toplist,bottomlist);

                // The top label shows maxVal and the middle label maxVal / 2, matching the three
                // grid lines.
                int row1 = maxVal / 2;

                ArrayList<PointModel> toplistPoints = new ArrayList<>();
                ArrayList<PointModel> bottomlistPoints = new ArrayList<>();
                ArrayList<PointModel> pointModels = new ArrayList<>();

                if (toplist.size() > 0) {
                    toplistPoints = buildDots(maxVal,toplist,0);
                }

                if (bottomlist.size() > 0) {
                    bottomlistPoints = buildDots(maxVal,bottomlist,1);
                }

                pointModels.addAll(toplistPoints);
                pointModels.addAll(bottomlistPoints);

                ArrayList<PointModel> hrmPointModels = new ArrayList<>();

                // Three lines give the top, middle and bottom grid that the two vertical labels
                // line up with.
                ArrayList<StyleModel> styleModels = buildLines(3);

                ArrayList<LabelStyleModel> labelStyleModels = new ArrayList<>();

                labelStyleModels = buildLabels(maxVal, row1);

                for(PointModel point:pointModels){
                    LogUtil.debug(tag,"point.x is %d, point.y is %d",point.origin.x,point.origin.y);
                }

                // Both series go in one dot set; the chart can tell them apart only by the 0 or 1
                // stored in each point's height.
                chartView.setDotsType(0);
                chartView.setDotsConnectLineEnable(true);
                chartView.setDotsSet(pointModels);
                chartView.setLineSet(styleModels);
                chartView.setLabelSet(labelStyleModels);
                // The chart's content has changed, so it is redrawn here.
                chartView.invalidate();
            }
            break;
        }
    }

}
