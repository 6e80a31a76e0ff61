/*
 * Draws a sleep chart from per-minute data on a five-row grid inside a RelativeLayout. The minute
 * list given to setData is split by SleepAnalyzer into sleep segments. Those segments become
 * points that a BezierChartView draws, and optional overlays mark sleep entry and leave, cycle
 * boundaries, cycle ordinals, a best-awake zone and a title. Every redraw goes through updateView,
 * which clears all children and sets the gradient background. Only once the measured size is known
 * does it draw the grid, compute the points and add the overlays, in that order, because the
 * overlays read the grid line positions. The setters only store values for the next updateView or
 * refresh, and results such as the score, the proportions, the in-bed time and the entry and leave
 * points are left in fields for the getters.
 */
package com.tortavia.cling.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.DashLineView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.ViewAnimator;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.SleepCycleModel;
import com.tortavia.clingsdk.model.SleepProportionModel;
import com.tortavia.clingsdk.model.SleepSegmentModel;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.SleepAnalyzer;

import java.util.ArrayList;

/**
 * This is the container which contains the Bezier curve view. It deals with the background, coloring, and the New bezier curve specifically
 * for sleep charts
 */
public class SleepBezierView extends RelativeLayout {

    /**
     * Logging tag; initView enables it in LogUtil so the info calls below are written.
     */
    final String tag = this.getClass().getSimpleName();
    /**
     * Both stay 0 until the global layout listener stores the measured size, and updateView skips
     * all drawing while either is 0.
     */
    private int viewWidth, viewHeight;  // the size of the view
    private ArrayList<MinuteData> minuteData;
    /**
     * Cycles returned by SleepAnalyzer.classifySleepStateWithMinutes; they feed computeSleepCycle
     * and the sleep score.
     */
    private ArrayList<SleepCycleModel> sleepScores;
    /**
     * Both times are reset to 0 at the start of every computeSleepCycle call, and that call runs
     * only when cycle lines are enabled.
     */
    private long enterSleepTime;   // start time of the first segment whose state is above 1
    private long leaveSleepTime;    // start time of the last segment whose state is at most 1
    /**
     * Insets in pixels between the view edge and the plot area: left 40dp, top 40dp, right 20dp,
     * bottom 20dp, set by initView. Every x and y computed below is offset by padding.left or
     * padding.top.
     */
    private Rect padding;
    private Context context;
    private View rootView;
    /**
     * gradientStartColor and gradientEndColor are the background fallback in updateView, and
     * chartStartColor and chartEndColor are copied into the BezierChartView.
     */
    @Deprecated
    public int chartStartColor;
    @Deprecated
    public int chartEndColor;
    @Deprecated
    public int gradientStartColor;
    @Deprecated
    public int gradientEndColor;
    /**
     * Passed to the BezierChartView as its gradientColors on each draw.
     */
    public int[] chartLineColors;
    /**
     * Duration returned by computeSleepCycle; it keeps its previous value when cycle lines are
     * disabled.
     */
    private long inBedTime;
    private UserProfile2 userProfile;
    /**
     * Display switches that updateView reads on each draw; computeSleepCycle and its overlays run
     * only when enableCycleLine is true.
     */
    private boolean enableCycleLine = false;
    private boolean enableSleepEntry = true;
    private boolean enableTitle = false;
    private boolean bestAwakeClickIcon = false;
    private boolean enableBestAwakeRegion = false;
    /**
     * Passed to TextView.setTextSize, so it is in sp.
     */
    private int bestAwakeZoneTitleFontSize = 9;
    private RelativeLayout chartContainer;
    private BezierChartView sleepChartView;
    private Point enterSleepPt;
    private Point leaveSleepPt;
    /**
     * Used when non-null and non-empty; otherwise gradientStartColor and gradientEndColor form the
     * background.
     */
    public int[] backgroundGradientColors;   //The background color
    /**
     * Remembers the last animate flag, so that the redraw triggered by the first layout replays
     * it.
     */
    private boolean animateOnUpdate;
    private RelativeLayout bestAwakeLayout;
    private View bestAwakeRegion = null;
    /**
     * Top margins of the six horizontal grid lines (levelCount + 1), written by
     * drawHorizontalLines. The markers read index 0, 4, 5 and the last index, so they must be
     * built after the grid in the same draw.
     */
    public int[] arrHorizonLinePosition;
    private String[] levelLabelsStr;
    /**
     * Ordinal labels for the first nine cycles; a cycle index of 9 or more gets no label.
     */
    private String[] ringLabelsStr;
    /**
     * Ring label ids run from this base plus 0 to this base plus 9; addRingLabel sets them and
     * updateView looks them up.
     */
    private int labelViewIdBase;
    /**
     * Duration passed to ViewAnimator.expandVertically when a draw is animated.
     */
    private final long animDuration = 500;
    /**
     * Number of rows in the plot. The plot height is divided by this to place the grid lines and
     * curve points.
     */
    private final int levelCount = 5;
    private OnAwakeClickListener awakeClickListener;
    public int chartLineColor;
    public float chartStrokeWidth;
    private ArrayList<SleepSegmentModel> sleepModels;
    /**
     * Null until a draw with a size and non-empty minute data; after that it is replaced on each
     * such draw.
     */
    public SleepProportionModel sleepResult = null;
    /**
     * Color resource for all axis, time and ring labels; the Etehealth branch of initView replaces
     * it.
     */
    public int labelColorRes = R.color.white;

    /**
     * Loads the localized level and ring labels, then builds the child views. initView is skipped
     * in the layout editor, so no layout is inflated there.
     */
    public SleepBezierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrHorizonLinePosition = new int[levelCount + 1];
        levelLabelsStr = new String[4];
        levelLabelsStr[0] = getResources().getString(R.string.TEXT_SLEEPLEVEL_AWAKE);
        levelLabelsStr[1] = getResources().getString(R.string.TEXT_SLEEPLEVEL_LIGHT);
        levelLabelsStr[2] = getResources().getString(R.string.TEXT_SLEEPLEVEL_MID);
        levelLabelsStr[3] = getResources().getString(R.string.TEXT_SLEEPLEVEL_SOUND);

        ringLabelsStr = new String[9];
        ringLabelsStr[0] = getResources().getString(R.string.TEXT_FIRST_V2);
        ringLabelsStr[1] = getResources().getString(R.string.TEXT_SECOND_V2);
        ringLabelsStr[2] = getResources().getString(R.string.TEXT_THIRD_V2);
        ringLabelsStr[3] = getResources().getString(R.string.TEXT_FOURTH_V2);
        ringLabelsStr[4] = getResources().getString(R.string.TEXT_FIFTH_V2);
        ringLabelsStr[5] = getResources().getString(R.string.TEXT_SIXTH_V2);
        ringLabelsStr[6] = getResources().getString(R.string.TEXT_SEVENTH_V2);
        ringLabelsStr[7] = getResources().getString(R.string.TEXT_EIGHTH_V2);
        ringLabelsStr[8] = getResources().getString(R.string.TEXT_NIGHTH_V2);

        // Ring label ids are 3000 + index; updateView searches ids 3000..3009.
        labelViewIdBase = 3000;

        if (!isInEditMode())
            initView(context);
    }

    /**
     * Same setup as the XML constructor, for views created in code.
     */
    public SleepBezierView(Context context) {
        super(context);
        arrHorizonLinePosition = new int[levelCount + 1];
        levelLabelsStr = new String[4];
        levelLabelsStr[0] = getResources().getString(R.string.TEXT_SLEEPLEVEL_AWAKE);
        levelLabelsStr[1] = getResources().getString(R.string.TEXT_SLEEPLEVEL_LIGHT);
        levelLabelsStr[2] = getResources().getString(R.string.TEXT_SLEEPLEVEL_MID);
        levelLabelsStr[3] = getResources().getString(R.string.TEXT_SLEEPLEVEL_SOUND);

        ringLabelsStr = new String[9];
        ringLabelsStr[0] = getResources().getString(R.string.TEXT_FIRST_V2);
        ringLabelsStr[1] = getResources().getString(R.string.TEXT_SECOND_V2);
        ringLabelsStr[2] = getResources().getString(R.string.TEXT_THIRD_V2);
        ringLabelsStr[3] = getResources().getString(R.string.TEXT_FOURTH_V2);
        ringLabelsStr[4] = getResources().getString(R.string.TEXT_FIFTH_V2);
        ringLabelsStr[5] = getResources().getString(R.string.TEXT_SIXTH_V2);
        ringLabelsStr[6] = getResources().getString(R.string.TEXT_SEVENTH_V2);
        ringLabelsStr[7] = getResources().getString(R.string.TEXT_EIGHTH_V2);
        ringLabelsStr[8] = getResources().getString(R.string.TEXT_NIGHTH_V2);

        labelViewIdBase = 3000;
        if (!isInEditMode())
            initView(context);
    }

    /**
     * Inflates the chart layout, sets the default padding and curve style, and registers the
     * listener that triggers the first real draw once the view has been measured.
     */
    private void initView(Context context) {
        LogUtil.enableTag(tag);
        this.context = context;
        LogUtil.info(tag, "Bezier initview is in");
        // Inflated without a parent; addView below attaches it, and updateView detaches and
        // re-attaches it on every redraw.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_sleep_bezier_chart, null);

        chartContainer = (RelativeLayout) rootView.findViewById(R.id.view_sleep_bezier_view);
        // For the Etehealth package, uses its own label color and loads the ring labels again.
        if (ClingCommonUtil.isPackageEtehealth()) {
            labelColorRes = R.color.cloudhealth_labelcolor;
            ringLabelsStr = new String[9];
            ringLabelsStr[0] = getResources().getString(R.string.TEXT_FIRST_V2);
            ringLabelsStr[1] = getResources().getString(R.string.TEXT_SECOND_V2);
            ringLabelsStr[2] = getResources().getString(R.string.TEXT_THIRD_V2);
            ringLabelsStr[3] = getResources().getString(R.string.TEXT_FOURTH_V2);
            ringLabelsStr[4] = getResources().getString(R.string.TEXT_FIFTH_V2);
            ringLabelsStr[5] = getResources().getString(R.string.TEXT_SIXTH_V2);
            ringLabelsStr[6] = getResources().getString(R.string.TEXT_SEVENTH_V2);
            ringLabelsStr[7] = getResources().getString(R.string.TEXT_EIGHTH_V2);
            ringLabelsStr[8] = getResources().getString(R.string.TEXT_NIGHTH_V2);
        }

        // Rect takes (left, top, right, bottom), so the left and top insets are 40dp and the right
        // and bottom insets are 20dp.
        padding = new Rect(ClingCommonUtil.dpToPx(40.0F), ClingCommonUtil.dpToPx(40.0F), ClingCommonUtil.dpToPx(20.0F), ClingCommonUtil.dpToPx(20.0F));

        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Both sizes start at 0, so the first layout pass enters this branch. The listener
                // then removes itself, which means a later resize does not update the stored size.
                if (viewHeight == 0 || viewWidth == 0) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    viewWidth = getMeasuredWidth();
                    viewHeight = getMeasuredHeight();
                    LogUtil.info(tag, "Bezier: view(%d, %d)", viewWidth, viewHeight);
                    // Until the size is known, updateView only sets the background. This call
                    // draws the chart with the animation flag from the last updateView call.
                    updateView(animateOnUpdate);
                }
            }
        });

        addView(rootView);
        // Default curve style, copied into each new BezierChartView by updateView.
        chartStrokeWidth = ClingCommonUtil.dpToPx(2.0F);
        chartLineColor = 0x80DD03FE;

    }

    /**
     * set the padding for the chart. This is useful when you want to write something on the left or right side of the chart
     *
     * @param left   left margin of the chart inside the view
     * @param top    top margin of the chart
     * @param right  right margin of the chart
     * @param bottom bottom margin of the chart
     */
    public void setChartPadding(int left, int top, int right, int bottom) {
        // Takes effect only on the next updateView.
        padding.left = left;
        padding.top = top;
        padding.right = right;
        padding.bottom = bottom;
    }

    /**
     * Set the array of minuteData for parsing
     *
     * @param arrMinuteData array of minuteData
     */
    public void setData(ArrayList<MinuteData> arrMinuteData) {
        // Stores the list reference; it is read on the next updateView.
        minuteData = arrMinuteData;
    }

    /**
     * Receives the best-awake title layout when it is tapped; updateView attaches the click
     * handler only if the icon flag was set at draw time.
     */
    public interface OnAwakeClickListener {

        public void onAwakeClick(View view);
    }

    /**
     * The listener is looked up at click time, so setting it after a draw still takes effect.
     */
    public void setOnAwakeClickListener(OnAwakeClickListener listener) {
        awakeClickListener = listener;
    }

    /**
     * update the view, redraw everything
     * This is where the coordinates are calculated
     */
    public void refresh() {
        // Same as updateView(false); it also clears the remembered animation flag used by the
        // first layout redraw.
        updateView(false);
    }

    // maps a segment state to its row on the chart
    private int sleepLevelIndex(int sleepState) {
        // Rows are counted down from the top grid line: state -1 goes to row 0, 2 to row 2, 3 to
        // row 4 (the bottom), 4 to row 3, and any other state, including 0 and 1, to row 1.
        // Callers multiply the row by plot height / 5, so with a 200px plot state 3 lands at y =
        // 160.
        int sleepLevel = -1;
        switch (sleepState) {
            case -1:
                sleepLevel = 0;
                break;
            case 2:
                sleepLevel = 2;
                break;
            case 3:
                sleepLevel = 4;
                break;
            case 4:
                sleepLevel = 3;
                break;
            default:
                sleepLevel = 1;
                break;
        }
        return sleepLevel;
    }

    /**
     * Adds the entry and leave markers, the cycle boundary lines, the ring labels and the
     * best-awake zone, and returns the leave time minus the entry time. The result is 0 unless
     * both times were found and the difference is positive and below 24*60*60 in the timestamps'
     * units. Times map to x as padding.left + xLength * (t - first start) / (last end - first
     * start); with xLength 300 and a 3600 span, t = 1200 maps to padding.left + 100.
     */
    private long computeSleepCycle(ArrayList<SleepSegmentModel> sleepModels, ArrayList<SleepCycleModel> sleepArrs) {
        int curX = 0;
        long elipseTime = 0;
        enterSleepTime = 0;
        leaveSleepTime = 0;
        if (null != sleepModels && sleepModels.size() > 0) {
            boolean isFirstLightSleep = false;
            long startTime = sleepModels.get(0).startTime;
            long endTime = sleepModels.get(sleepModels.size() - 1).endTime;
            long elipseTimeTotal = endTime - startTime;
            int xLength = viewWidth - padding.left - padding.right;
            int lastAwakeIndex = -1;
            // A zero or negative total span would divide by zero in the mapping, so nothing is
            // drawn and 0 is returned.
            if (elipseTimeTotal > 0) {
                for (int i = 0; i < sleepModels.size(); i++) {
                    SleepSegmentModel curModel = sleepModels.get(i);

                    //mark the start of the first segment above state 1 as the time sleep begins
                    if (curModel.state > 1 && !isFirstLightSleep) {

                        elipseTime = (curModel.startTime - startTime);
                        curX = (int) ((xLength * elipseTime / elipseTimeTotal) + padding.left);
                        enterSleepTime = curModel.startTime;
                        int resId = R.drawable.sleep_enter_moon_3x;
                        if (ClingCommonUtil.isPackageEtehealth())
                            resId = R.drawable.weide_sleep_inv2;
                        addEnterSleepLine(curX, curModel.startTime, sleepModels, resId);
                        isFirstLightSleep = true;
                    } else {
                        curX = (int) (padding.left + xLength * ((curModel.getMiddleTime() - startTime)) / elipseTimeTotal);
                    }

                    // The condition reduces to state <= 1; after the loop, lastAwakeIndex is the
                    // last such segment, or -1 if there is none.
                    if (curModel.state <= 2 && curModel.state <= 1) {
                        lastAwakeIndex = i;
                    }
                }

                // The leave marker is drawn only when that segment's index is at least 2.
                // Otherwise leaveSleepTime stays 0 for this call.
                if (lastAwakeIndex > 1 && lastAwakeIndex < sleepModels.size()) {

                    SleepSegmentModel curModel = sleepModels.get(lastAwakeIndex);
                    // The leave marker sits at the start of that segment, not at its middle like
                    // the curve point.
                    curX = (int) (padding.left + xLength * ((curModel.startTime - startTime)) / elipseTimeTotal);
                    int resId = R.drawable.sleep_leaving_sun_3x;
                    if (ClingCommonUtil.isPackageEtehealth())
                        resId = R.drawable.weide_sleep_out;
                    addEnterSleepLine(curX, curModel.startTime, sleepModels, resId);
                    LogUtil.info(tag, "mlEnterSleepTime is %d, mlLeaveSleepTime1 is %d, mlLeaveSleepTime2 is %d", enterSleepTime, curModel.startTime, curModel.endTime);
                    leaveSleepTime = curModel.startTime;
                }


                if (null != sleepArrs && sleepArrs.size() > 0) {
                    long firstBestAwakeTime = Long.MAX_VALUE;
                    // For n cycles, draws n - 1 boundary lines at the cycle end times (the last
                    // cycle's end is not marked) and ring labels centred on the cycle mid-times.
                    for (int i = 0; i < sleepArrs.size(); ++i) {
                        SleepCycleModel model = sleepArrs.get(i);
                        if (i < sleepArrs.size() - 1) {
                            curX = (int) (padding.left + xLength * (model.endTime - startTime) / elipseTimeTotal);
                            addCycleLine(curX, model.endTime, sleepModels);
                        }
                        // The limit of 10 matches the id range that updateView brings to the
                        // front; addRingLabel still draws nothing for indices 9 and up.
                        if (i < 10) {
                            curX = (int) (padding.left + xLength * (model.getMidTime() - startTime) / elipseTimeTotal);
                            addRingLabel(curX, i);
                        }
                        if (enableBestAwakeRegion) {
                            // The default age here is 45, while createBezierPoints uses 30 when no
                            // profile is set.
                            int age = 45;
                            if (null != userProfile)
                                age = userProfile.age;

                            // Keeps the earliest start time among the cycles whose 1-based count
                            // SleepAnalyzer accepts for this age.
                            if (SleepAnalyzer.isValidCycleCount(i + 1, age) && firstBestAwakeTime > model.startTime)
                                firstBestAwakeTime = model.startTime;
                        }
                    }

                    if (enableBestAwakeRegion) {
                        // If no cycle qualified, the time stays Long.MAX_VALUE and is never below
                        // now, so only the "no best awake zone" title is added. The same happens
                        // when the qualifying cycle starts later than now.
                        if (firstBestAwakeTime < TimeUtils.getNow()) {
                            curX = (int) (padding.left + xLength * (firstBestAwakeTime - startTime) / elipseTimeTotal);
                            addBestAwakeRegion(curX);
                            addBestAwakeTitle(context.getString(R.string.Text_charts_bestawakezone), bestAwakeClickIcon);
                        } else {
                            addBestAwakeTitle(context.getString(R.string.Text_charts_nobestawakezone), bestAwakeClickIcon);
                        }
                    }
                }
            }
        }

        if (enterSleepTime > 0 && leaveSleepTime > 0 && (leaveSleepTime - enterSleepTime) > 0 && (leaveSleepTime - enterSleepTime) < 24 * 60 * 60) {
            return leaveSleepTime - enterSleepTime;
        } else {
            return 0;
        }
    }

    /**
     * Centres a 30dp-wide label on curX inside the top row. Its top margin is the middle of row 0
     * raised by a third of the label height; with padding.top 40 and a 200px plot, the row is 40px
     * and the top is 40 + 20 - labelHeight / 3.
     */
    private void addRingLabel(int curX, int index) {
        if (index < ringLabelsStr.length) {
            int labelHeight = ClingCommonUtil.dpToPx(20.0F);
            RelativeLayout.LayoutParams labelParam = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(30.0F), labelHeight);
            labelParam.leftMargin = curX - ClingCommonUtil.dpToPx(15.0F);
            labelParam.topMargin = padding.top + (viewHeight - padding.top - padding.bottom) / levelCount / 2 - labelHeight / 3;

            TextView ringLabel = new TextView(context);
            ringLabel.setLayoutParams(labelParam);
            //raise the ordinal suffix of the label
            SpannableStringBuilder labelText = new SpannableStringBuilder(ringLabelsStr[index]);
            // The superscript and the 9sp size cover characters 1 and 2. The label string needs at
            // least three characters, since setSpan rejects an end past the text.
            labelText.setSpan(new SuperscriptSpan(), 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            labelText.setSpan(new TextAppearanceSpan(null, 0, ClingCommonUtil.spToPx(9.0F), null, null), 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ringLabel.setText(labelText);
            ringLabel.setTextSize(12);
            ringLabel.setGravity(Gravity.CENTER);
            ringLabel.setTextColor(getResources().getColor(labelColorRes));
            // updateView finds ring labels by these ids to bring them to the front, so the base
            // and the range 0..9 must match there.
            ringLabel.setId(labelViewIdBase + index);
            chartContainer.addView(ringLabel);
        }
    }

    /**
     * Used for both the entry and the leave marker; only the icon differs between callers. The
     * Etehealth package gets its own line color, and all others get translucent white.
     */
    private void addEnterSleepLine(int curX, long timestamp, ArrayList<SleepSegmentModel> arrLstSleep, int resId) {
        int lineColor = Color.argb(100, 255, 255, 255);
        if (ClingCommonUtil.isPackageEtehealth())
            lineColor = getResources().getColor(R.color.cloudhealth_sleep_cycleenterleave);
        addEnterSleepMarker(curX, lineColor, timestamp, arrLstSleep, resId);
    }

    /**
     * Draws nothing when sleep entry markers are off. Otherwise it stacks an icon near the top, a
     * dashed line from the icon down to the row 1 grid line, and a time label under the bottom
     * grid line.
     */
    private void addEnterSleepMarker(int curX, int lineColor, long timestamp, ArrayList<SleepSegmentModel> arrSleepData, int imageResId) {


        if (enableSleepEntry) {
            int imageSize = ClingCommonUtil.dpToPx(10.0F);
            RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lineParam.leftMargin = curX;
            // The line starts at six sevenths of the top inset, just above the plot.
            lineParam.topMargin = padding.top * 6 / 7;
            int level = sleepLevelIndex(1);
            int avgValue = (viewHeight - padding.top - padding.bottom) / 5;
            // Row 1 is the level for state 1, so the line ends at that grid line. With viewHeight
            // 300 and insets 40 and 20 the row is 48px, so bottomMargin = 300 - (40 + 48) = 212.
            lineParam.bottomMargin = viewHeight - (padding.top + level * avgValue);
            if (lineParam.topMargin <= 0)
                lineParam.topMargin = padding.top / 2;
            if (lineParam.bottomMargin == 0)
                lineParam.bottomMargin = padding.bottom / 2;

            ImageView image = new ImageView(context);
            RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(imageSize, imageSize);
            // The icon is offset half its size below the line's top margin.
            imgParam.topMargin = lineParam.topMargin + imageSize / 2;
            imgParam.leftMargin = curX - imageSize / 2;
            image.setLayoutParams(imgParam);
            image.setImageResource(imageResId);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // The generated id lets the dashed line be positioned BELOW the icon.
            int imgId = View.generateViewId();
            image.setId(imgId);
            chartContainer.addView(image);

            //Add dash line between the image and the curve line
            DashLineView dashLineView = new DashLineView(context);
            dashLineView.setLineColor(lineColor);


            ArrayList<Point> arrPoints = new ArrayList<Point>();
            Point startPoint = new Point();
            startPoint.set(0, 0);
            arrPoints.add(startPoint);
            Point endPoint = new Point();
            // The icon covers the space from topMargin to topMargin + 1.5 icon sizes, so
            // subtracting 1.5 sizes makes the dash end exactly at the row 1 grid line.
            endPoint.set(0, viewHeight - lineParam.topMargin - lineParam.bottomMargin - imageSize * 3 / 2);
            arrPoints.add(endPoint);

            dashLineView.setPoints(arrPoints);
            dashLineView.setStrokeWidth(ClingCommonUtil.dpToPx(1.0F));
            RelativeLayout.LayoutParams dashLineParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            dashLineParam.leftMargin = lineParam.leftMargin;
            dashLineParam.addRule(RelativeLayout.BELOW, imgId);
            dashLineView.setLayoutParams(dashLineParam);
            chartContainer.addView(dashLineView);

            //Add time label
            RelativeLayout.LayoutParams lblParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ClingCommonUtil.dpToPx(20.0F));
            // The time label hangs from the bottom grid line, so drawHorizontalLines must already
            // have run in this draw.
            lblParam.topMargin = arrHorizonLinePosition[arrHorizonLinePosition.length - 1];
            lblParam.leftMargin = curX - ClingCommonUtil.dpToPx(12.0F);
            TextView lblLabel = new TextView(context);
            lblLabel.setTextColor(getResources().getColor(labelColorRes));
            lblLabel.setTextSize(12);
            lblLabel.setLayoutParams(lblParam);
            String ts = TimeUtils.formatTimeMinute(timestamp);
            lblLabel.setText(ts);
            chartContainer.addView(lblLabel);
        }
    }

    /**
     * Draws a vertical dashed line from the top grid line to the bottom grid line at curX, plus a
     * time label under the bottom line.
     */
    private void addCycleDashLine(int curX, int lineColor, long timestamp, ArrayList<SleepSegmentModel> arrSleepData) {
        RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lineParam.leftMargin = curX;
        lineParam.topMargin = arrHorizonLinePosition[0];
        lineParam.bottomMargin = viewHeight - arrHorizonLinePosition[arrHorizonLinePosition.length - 1];
        if (lineParam.topMargin <= 0)
            lineParam.topMargin = padding.top / 2;
        if (lineParam.bottomMargin == 0)
            lineParam.bottomMargin = padding.bottom / 2;

        DashLineView lineView = new DashLineView(context);
        lineView.setLineColor(lineColor);

        ArrayList<Point> arrPoints = new ArrayList<Point>();
        Point startPoint = new Point();
        startPoint.set(0, 0);
        arrPoints.add(startPoint);
        Point endPoint = new Point();
        endPoint.set(0, viewHeight - lineParam.topMargin - lineParam.bottomMargin);
        arrPoints.add(endPoint);

        lineView.setPoints(arrPoints);
        lineView.setStrokeWidth(ClingCommonUtil.dpToPx(1.0F));
        lineView.setLayoutParams(lineParam);
        // Inserted at index 0 so it sits behind the curve and the labels.
        chartContainer.addView(lineView, 0);

        //Add time label
        RelativeLayout.LayoutParams lblParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ClingCommonUtil.dpToPx(20.0F));
        lblParam.topMargin = arrHorizonLinePosition[arrHorizonLinePosition.length - 1];
        lblParam.leftMargin = curX - ClingCommonUtil.dpToPx(12.0F);
        TextView lblLabel = new TextView(context);
        lblLabel.setTextColor(getResources().getColor(labelColorRes));
        lblLabel.setTextSize(12);
        lblLabel.setLayoutParams(lblParam);
        String ts = TimeUtils.formatTimeMinute(timestamp);
        lblLabel.setText(ts);
        chartContainer.addView(lblLabel);
    }

    private void addCycleLine(int curX, long timestamp, ArrayList<SleepSegmentModel> arrSleepData) {
        int lineColor = ClingCommonUtil.isPackageEtehealth() ? getResources().getColor(R.color.lightgray) : Color.argb(100, 255, 255, 255);
        addCycleDashLine(curX, lineColor, timestamp, arrSleepData);
    }


    private void addBestAwakeTitle(String title, boolean showIcon) {


        bestAwakeLayout = new RelativeLayout(context);
        int avgHeight = arrHorizonLinePosition[5] - arrHorizonLinePosition[4];

        RelativeLayout.LayoutParams rHeadParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, avgHeight / 2);
        rHeadParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rHeadParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rHeadParam.topMargin = arrHorizonLinePosition[4] + avgHeight / 2 - avgHeight / 4;
        rHeadParam.rightMargin = ClingCommonUtil.dpToPx(40.0F);

        bestAwakeLayout.setLayoutParams(rHeadParam);
        chartContainer.addView(bestAwakeLayout);

        TextView titleText = new TextView(context);
        titleText.setText(title);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(bestAwakeZoneTitleFontSize);


        RelativeLayout.LayoutParams headParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        titleText.setLayoutParams(headParam);
        int titleId = View.generateViewId();
        titleText.setId(titleId);
        bestAwakeLayout.addView(titleText);

        ImageView nextIcon = new ImageView(context);
        // The arrow icon is a square half a row high, placed right of the title.
        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(avgHeight / 2, avgHeight / 2);
        iconParam.addRule(RelativeLayout.ALIGN_TOP, titleId);
        iconParam.addRule(RelativeLayout.RIGHT_OF, titleId);

        nextIcon.setLayoutParams(iconParam);
        nextIcon.setImageResource(R.drawable.sport_chart_more_white_3x);
        bestAwakeLayout.addView(nextIcon);
        // A click handler is attached only when the icon shows; otherwise taps reach no listener
        // from here.
        if (!showIcon) {
            nextIcon.setVisibility(View.GONE);
        } else {
            bestAwakeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != awakeClickListener)
                        awakeClickListener.onAwakeClick(v);
                }
            });
        }

    }

    public void setBestAwakeClickIconShow(boolean showIcon) {
        bestAwakeClickIcon = showIcon;
    }

    public void setBestAwakeZoneTitleFontSize(int size) {
        bestAwakeZoneTitleFontSize = size;
    }

    /**
     * Returns null when there is no minute data. Otherwise it classifies the segments, derives the
     * cycles, optionally adds the cycle overlays and in-bed time, stores the score and
     * proportions, and returns the curve points. The cycles are computed before computeSleepCycle,
     * which draws from them.
     */
    private ArrayList<Point> createBezierPoints() {
        LogUtil.info(tag, "Bezier: createBezierPts entered. minutedata: %d", (minuteData == null ? 0 : minuteData.size()));

        ArrayList<Point> arrPoints = null;
        if (minuteData != null && minuteData.size() > 0) {
            ArrayList<SleepSegmentModel> arrlstSleep = SleepAnalyzer.getClassifiedSleepState(minuteData);
            if (arrlstSleep != null && arrlstSleep.size() > 0) {
                LogUtil.info(tag, "arrlstSleep size is " + arrlstSleep.size());
                for (SleepSegmentModel model : arrlstSleep) {
                    LogUtil.info(tag, "SleepModel is " + model.toString());
                }
            }

            sleepModels = arrlstSleep;

            // The default age here is 30, while computeSleepCycle uses 45.
            int age = 30;
            if (null != userProfile)
                age = userProfile.age;

            sleepScores = SleepAnalyzer.classifySleepStateWithMinutes(arrlstSleep, age, minuteData);

            // inBedTime is not updated when cycle lines are off.
            if (enableCycleLine)
                inBedTime = computeSleepCycle(arrlstSleep, sleepScores);

            sleepScore = SleepAnalyzer.calculateSleepScore(minuteData, sleepScores, userProfile);
            LogUtil.info(tag, "Bezier: sleep score: " + sleepScore);
            sleepResult = buildSleepResult(arrlstSleep);
            arrPoints = createBezierPointsBySleep(arrlstSleep);
        }

        return arrPoints;
    }

    /**
     * 0 until a draw with minute data; then the score from SleepAnalyzer.calculateSleepScore.
     */
    public int sleepScore = 0;

    /**
     * Public helper that delegates to SleepAnalyzer.getSleepStateRatio for the same proportions
     * stored in sleepResult.
     */
    public static SleepProportionModel buildSleepResult(ArrayList<SleepSegmentModel> arrlstSleep) {
        return SleepAnalyzer.getSleepStateRatio(arrlstSleep);
    }

    /**
     * Returns the live array, so its values change on every draw.
     */
    public int[] getarrHorizonLinePosition() {
        return arrHorizonLinePosition;
    }

    /**
     * Points are relative to the plot origin, because the BezierChartView is laid out inside the
     * padding. Segment 0 pins x to 0 and segment 1 first adds a point at its start on row 1. With
     * three or more segments, the last segment adds a row 1 point at its start and then pins x to
     * the right edge. So n >= 3 segments yield n + 2 points, 2 yield 3, and 1 yields 1.
     */
    private ArrayList<Point> createBezierPointsBySleep(ArrayList<SleepSegmentModel> arrlstSleep) {
        LogUtil.info(tag, "Bezier: createBezierPtsBySleep entered. sleep: %d", (arrlstSleep == null ? 0 : arrlstSleep.size()));

        ArrayList<Point> arrPoints = null;

        if (arrlstSleep != null && arrlstSleep.size() > 0) {

            int xlength = viewWidth - padding.left - padding.right;
            int levelCount = 5;
            int ylength = viewHeight - padding.top - padding.bottom;
            //get the total time in sleep
            long startTime = arrlstSleep.get(0).startTime;
            long endTime = arrlstSleep.get(arrlstSleep.size() - 1).endTime;
            long timeElapsed = endTime - startTime;
            // Example: segments 0–600 in state 0, 600–1800 in state 3 and 1800–2400 in state 1,
            // with xlength 240 and ylength 200. They give (0,40), (60,40), (120,160), (180,40),
            // (240,40). Points 1 and size - 2 become the entry and leave points in updateView.
            if (timeElapsed > 0) {
                for (int i = 0; i < arrlstSleep.size(); i++) {
                    int curY = 0;
                    int curX = 0;
                    SleepSegmentModel curModel = arrlstSleep.get(i);
                    curX = (int) (xlength * (curModel.getMiddleTime() - startTime) / timeElapsed);
                    int level = sleepLevelIndex(curModel.state);
                    curY = ylength * level / levelCount;
                    if (i == 0) {
                        curX = 0;
                    } else if (i == 1) {
                        int cx = (int) (xlength * (curModel.startTime - startTime) / timeElapsed);
                        int cy = ylength * sleepLevelIndex(1) / levelCount;
                        if (null == arrPoints)
                            arrPoints = new ArrayList<Point>();
                        arrPoints.add(new Point(cx, cy));
                    } else if (i == (arrlstSleep.size() - 1)) {
                        int cx = (int) (xlength * (curModel.startTime - startTime) / timeElapsed);
                        int cy = ylength * sleepLevelIndex(1) / levelCount;
                        if (null == arrPoints)
                            arrPoints = new ArrayList<Point>();
                        arrPoints.add(new Point(cx, cy));
                        curY = ylength * level / levelCount;
                        curX = xlength;
                    }
                    if (null == arrPoints)
                        arrPoints = new ArrayList<Point>();

                    arrPoints.add(new Point(curX, curY));
                }
            }
        }

        return arrPoints;
    }

    /**
     * Places six lines at padding.top + i * plotHeight / 5 and records each position. With
     * padding.top 40 and a 240px plot, the lines sit at 40, 88, 136, 184, 232 and 280.
     */
    private void drawHorizontalLines() {
        int levelCount = 5;
        int ylength = viewHeight - padding.top - padding.bottom;
        //create horizontal lines according to the # of sleep levels
        for (int i = 0; i < levelCount + 1; i++) {
            RelativeLayout.LayoutParams viewLarams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ClingCommonUtil.dpToPx(1.0F));
            viewLarams.leftMargin = padding.left;
            if (viewLarams.leftMargin < 0)
                viewLarams.leftMargin = 0;
            viewLarams.topMargin = padding.top + i * (ylength) / levelCount;
            arrHorizonLinePosition[i] = viewLarams.topMargin;
            viewLarams.rightMargin = padding.right;
            View view = new View(context);
            view.setBackgroundColor(getResources().getColor(R.color.tortavia_dark_white_transparent));
            if (ClingCommonUtil.isPackageEtehealth()) {
                view.setBackgroundColor(getResources().getColor(R.color.lightgray));
            }
            view.setLayoutParams(viewLarams);
            // Added at index 0 so grid lines and labels stay behind the curve and the markers.
            chartContainer.addView(view, 0);

            if (i > 0 && i < arrHorizonLinePosition.length && i <= levelLabelsStr.length) {
                RelativeLayout.LayoutParams labelviewLarams = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(30.0F), ClingCommonUtil.dpToPx(16.0F));
                labelviewLarams.rightMargin = padding.left;
                labelviewLarams.topMargin = arrHorizonLinePosition[i] - ClingCommonUtil.dpToPx(16.0F) / 2;

                TextView textLabel = new TextView(context);
                textLabel.setLayoutParams(labelviewLarams);
                textLabel.setText(levelLabelsStr[i - 1]);
                textLabel.setTextSize(10);
                textLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                textLabel.setTextColor(getResources().getColor(labelColorRes));
                chartContainer.addView(textLabel, 0);
            }
        }
    }

    /**
     * The borders are added to this view, not the container; updateView removes them with
     * removeAllViews.
     */
    private void drawVerticalLines() {

        //create the left and right border lines
        RelativeLayout.LayoutParams vLeftParams = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(1.0F), viewHeight);
        vLeftParams.leftMargin = padding.left;
        vLeftParams.topMargin = padding.top;
        vLeftParams.bottomMargin = padding.bottom;
        View leftLine = new View(context);
        leftLine.setLayoutParams(vLeftParams);
        leftLine.setBackgroundColor(getResources().getColor(R.color.tortavia_dark_white_transparent));
        addView(leftLine);

        RelativeLayout.LayoutParams vRightParams = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(1.0F), viewHeight);
        vRightParams.topMargin = padding.top;
        vRightParams.bottomMargin = padding.bottom;
        vRightParams.rightMargin = padding.right;
        vRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        View rightLine = new View(context);
        rightLine.setLayoutParams(vRightParams);
        rightLine.setBackgroundColor(getResources().getColor(R.color.tortavia_dark_white_transparent));
        addView(rightLine);
    }

    /**
     * Added only when enableTitle is set, in the top-left corner.
     */
    private void addCycleTitle() {

        TextView titleText = new TextView(context);
        titleText.setText(context.getString(R.string.Text_charts_sleepcycle));
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(14);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParam.topMargin = ClingCommonUtil.dpToPx(5.0F);
        titleParam.leftMargin = ClingCommonUtil.dpToPx(30.0F);
        titleText.setLayoutParams(titleParam);
        chartContainer.addView(titleText);

    }

    public void setEnableBestAwakeRegion(boolean val) {
        enableBestAwakeRegion = val;
    }

    public void setEnableSleepEntry(boolean enable) {
        enableSleepEntry = enable;
    }

    /**
     * Skips null points and any point with x or y at or below 0, including the (-1, -1) default
     * that updateView sets. The dot is 2dp and centred on the point shifted by the padding into
     * view coordinates.
     */
    private void addPointDot(Point pt) {
        if (null != pt && pt.x > 0 && pt.y > 0) {
            View dotView = new View(context);
            dotView.setBackgroundResource(R.drawable.round_whitebg);
            int viewWidth = ClingCommonUtil.dpToPx(2.0F);
            RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(viewWidth, viewWidth);
            viewParams.leftMargin = pt.x + padding.left - viewWidth / 2;
            viewParams.topMargin = pt.y + padding.top - viewWidth / 2;
            dotView.setLayoutParams(viewParams);

            chartContainer.addView(dotView);
        }
    }

    public void setEnableCycleLine(boolean enable) {
        enableCycleLine = enable;
    }

    public void setEnableTitle(boolean val) {
        enableTitle = val;
    }

    public void setUserProfile(UserProfile2 profile) {
        userProfile = profile;
    }

    /**
     * Rebuilds the whole view. Without a measured size it only sets the background, and the layout
     * listener calls it again later. With a size it draws in order: grid, borders, curve points
     * with their overlays, the curve, the ring labels brought to the front, the entry and leave
     * dots, and the title.
     */
    public void updateView(boolean animate) {
        LogUtil.info(tag, "Bezier: updateView entered");

        // Clears the chart children and this view's own children, which removes the border lines,
        // then re-attaches the inflated root.
        chartContainer.removeAllViews();

        removeAllViews();
        addView(rootView);
        bestAwakeRegion = null;
        animateOnUpdate = animate;
        int colors[] = new int[]{gradientStartColor, gradientEndColor};

        int[] bgColors = colors;
        if (null != backgroundGradientColors && backgroundGradientColors.length > 0)
            bgColors = backgroundGradientColors;
        GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, bgColors);
        setBackground(bgDrawable);
        if (viewWidth > 0 && viewHeight > 0) {
            LogUtil.info(tag, "Bezier: updateView(%d, %d)", viewWidth, viewHeight);

            //1. first draw the horizontal lines:
            drawHorizontalLines();

            //2. second: draw vertical lines
            drawVerticalLines();
            //Compute the curve points
            ArrayList<Point> arrPoints = createBezierPoints();

            // Reset to (-1, -1) so that addPointDot skips them when there are too few points.
            if (null == enterSleepPt)
                enterSleepPt = new Point();
            if (null == leaveSleepPt)
                leaveSleepPt = new Point();
            enterSleepPt.set(-1, -1);
            leaveSleepPt.set(-1, -1);
            if (null != arrPoints) {

                // The fields now point at the list's own entries, which are the row 1 points
                // inserted for the second and last segments.
                if (arrPoints.size() > 1)
                    enterSleepPt = arrPoints.get(1);

                if (arrPoints.size() > 2)
                    leaveSleepPt = arrPoints.get(arrPoints.size() - 2);
            }

            sleepChartView = new BezierChartView(context);
            RelativeLayout.LayoutParams bezierParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bezierParams.leftMargin = padding.left;
            bezierParams.topMargin = padding.top;
            bezierParams.rightMargin = padding.right;
            bezierParams.bottomMargin = padding.bottom;
            sleepChartView.setLayoutParams(bezierParams);
            sleepChartView.endColor = chartEndColor;
            sleepChartView.startColor = chartStartColor;
            sleepChartView.gradientColors = chartLineColors;
            // May be null when there is no minute data.
            sleepChartView.defaultPoints = arrPoints;
            sleepChartView.lineColor = chartLineColor;
            sleepChartView.strokeWidth = chartStrokeWidth;
            chartContainer.addView(sleepChartView);
            sleepChartView.invalidate();

            if (animate) {
                ViewAnimator.expandVertically(sleepChartView, animDuration);
            }

            // Ring labels were added before the curve, so each of ids 3000 to 3009 that exists is
            // raised above it.
            int i = 0;
            do {
                View txtView = chartContainer.findViewById(labelViewIdBase + i);
                if (null != txtView && txtView instanceof TextView)
                    txtView.bringToFront();
                ++i;
            } while (i < 10);
            //update sleep entry and leave time dots
            if (enableSleepEntry) {
                addPointDot(enterSleepPt);

                addPointDot(leaveSleepPt);
            }

            if (enableTitle)
                addCycleTitle();
        }
    }

    /**
     * Null before the first draw with a known size.
     */
    public Point getEnterSleepPt() {
        return enterSleepPt;
    }

    public Point getLeaveSleepPt() {
        return leaveSleepPt;
    }

    /**
     * Last value returned by computeSleepCycle, or 0 if it has never run.
     */
    public long getInBedTimeNum() {
        return inBedTime;
    }

    /**
     * Tints the plot from the given x to the right inset, behind other children (index 0), and
     * records the view for getBestAwakeRegion.
     */
    private void addBestAwakeRegion(int leftMargin) {
        View regionView = new View(context);

        RelativeLayout.LayoutParams regionParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        regionParam.topMargin = padding.top;
        regionParam.leftMargin = leftMargin;
        regionParam.bottomMargin = padding.bottom;
        regionParam.rightMargin = padding.right;
        regionView.setLayoutParams(regionParam);
        regionView.setBackgroundColor(Color.argb(102, 161, 179, 255));
        chartContainer.addView(regionView, 0);

        bestAwakeRegion = regionView;
    }

    /**
     * Null unless the last draw added a best-awake zone.
     */
    public View getBestAwakeRegion() {
        return bestAwakeRegion;
    }

    /**
     * Returns the title TextView, the first child of the last built title layout, or null if none
     * was built. updateView does not clear that layout, so the view may come from an earlier draw.
     */
    public View getBestAwakeRlayout() {
        int rlId = 0;
        if (null != bestAwakeLayout) {
            rlId = bestAwakeLayout.getId();
            return bestAwakeLayout.getChildAt(0);
        }

        return null;
    }
}
