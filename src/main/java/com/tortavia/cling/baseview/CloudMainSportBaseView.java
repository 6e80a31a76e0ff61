/*
 * Draws a calorie histogram for sport activity: setData takes a list of activity records and a
 * mode (0 week, 1 month, 2 year), splits the records into one DailySportStat per column, then
 * builds every bar, dot, label and icon as child views of a horizontal container. The steps run in
 * a fixed order. loadSummaries fills daySummaries and maxValue, updateScaleLabels writes the axis
 * values, computeLayoutSizes derives drawZoneHeight and unitWidth, and only then does drawColumns
 * create one RelativeLayout per column through drawDayColumn. Each record becomes a colored
 * segment stacked bottom-up with a ring dot on top. In week mode the current day gets a
 * double-width column with an icon and a calorie label beside each segment that is tall enough.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.DailySportStat;
import com.tortavia.cling.model.ScaleGridModel;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.SportActivity;

import java.util.ArrayList;
import java.util.Locale;

public class CloudMainSportBaseView extends ClingBaseView {

    private static final String TAG = CloudMainSportBaseView.class.getSimpleName();

    private View rootView = null;
    private TextView labelPercent100   = null;
    private TextView labelPercent75   = null;
    private TextView labelPercent50   = null;
    private TextView labelPercent25   = null;
    private LinearLayout drawContainer=null;

    // 0: week, 1: month, 2: year
    private int dataType = 0;
    /**
     * Top of the vertical scale, in calories. loadSummaries recomputes it as a multiple of 200 and
     * never sets it below 200, and every segment height is measured against it.
     */
    private int maxValue = 200;

    private ArrayList<SportActivity>    tsimSamples = new ArrayList<>();
    /**
     * Records passed to setData. collectBubbles filters them by time range for each column.
     */
    private ArrayList<ActivityRecord> bubbles = new ArrayList<>();
    /**
     * One entry per column, in display order: 7 for a week, the number of days in the current
     * month, or 12 months for a year. The draw methods index into it directly.
     */
    private ArrayList<DailySportStat> daySummaries = new ArrayList<>();


    /**
     * Set by computeLayoutSizes. drawZoneHeight is the container height minus BOTTOM_MARGIN and
     * LABEL_HEIGHT, and it is the pixel height that maxValue maps to.
     */
    public int drawZoneWidth ;
    public int drawContainerHeight ;
    public int drawZoneHeight ;
    public int unitWidth;

    /**
     * A segment must be taller than this before the today column gets an icon and text label
     * beside it. The icon and the text are each 12 dp tall.
     */
    public static final int TITLE_MIN_HEIGHT = ClingCommonUtil.dpToPx(12);
    /**
     * Space below the draw zone, kept for the date label. Bars, dots and the cover image all start
     * at this offset from the column bottom.
     */
    public static final int BOTTOM_MARGIN=ClingCommonUtil.dpToPx(40);
    public static final int LABEL_HEIGHT=ClingCommonUtil.dpToPx(20);;
    /**
     * Inflates the layout, caches its child views through getViews, and adds it to this view.
     * Nothing is drawn until setData is called.
     */
    public CloudMainSportBaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LogUtil.enableTag(TAG);
        this.context = context;
        this.attributes = attrs;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_cloud_mainsportbaseview, null,
                true);

        getViews();
        this.addView(rootView);
    }
    /**
     * Maps the type code that collectBubbles stores in cellCount to a color: 3 run, 1 cycling, 2
     * swim, and 0 or any other code uses the "other" color.
     */
    private int getTypeColor(int type){
        int color=getResources().getColor(R.color.cloudhealth_mainpage_other);

        switch (type){
            case 0:{
                color=getResources().getColor(R.color.cloudhealth_mainpage_other);
            }
            break;
            case 3:{
                color=getResources().getColor(R.color.cloudhealth_mainpage_run);
            }
            break;
            case 1:{
                color=getResources().getColor(R.color.cloudhealth_mainpage_cycling);
            }
            break;
            case 2:{
                color=getResources().getColor(R.color.cloudhealth_mainpage_swim);
            }
            break;
        }

        return color;
    }


    /**
     * The type argument does not affect the result. Values above 1000 are divided by 1000 and
     * shown with one decimal and a "k", so 1500 becomes "1.5k" plus the unit. Values up to and
     * including 1000 are truncated, so 999.7 becomes "999" followed by a space and the unit, and
     * 1000 stays "1000".
     */
    private String formatCalorie(int type,float cal){
        String value="";
        if (cal>1000){
            cal/=1000;
            value= String.format(Locale.US,"%.1fk%s",cal,getResources().getString(R.string.Text_Unit_Cal));
        }
        else{
            value= String.format(Locale.US,"%d %s",(int)cal,getResources().getString(R.string.Text_Unit_Cal));
        }


        return value;
    }

    /**
     * Update the scale labels in accordance with the current maximum value.
     * */
    private void updateScaleLabels(){
        // maxValue is always a multiple of 200, and so a multiple of 4, which keeps the integer
        // divisions exact. For maxValue 600 the labels read 600, 450, 300 and 150.
        labelPercent100.setText(String.valueOf(maxValue));
        labelPercent75.setText(String.valueOf(3 * maxValue / 4));
        labelPercent50.setText(String.valueOf(maxValue / 2));
        labelPercent25.setText(String.valueOf(maxValue / 4));
    }
    /**
     * Collect the records that start within [dayBegin, dayEnd] into the bubbles of the given stat
     * and sum up their calories and distances per sport type.
     * */
    private void collectBubbles(long dayBegin,long dayEnd, DailySportStat dailySporStat) {
        // When there are no records the stat is left untouched, so its totals keep the zeros set
        // by loadSummaries.
        if ((bubbles !=null)&&(bubbles.size()>0)) {
            int nCalCount=0;
            LogUtil.info(TAG, "ArrTSIMBubble.size() is "+ bubbles.size());
            for (int i=0;i<bubbles.size();i++) {
                ActivityRecord bubbleRecord = bubbles.get(i);
                // Both ends of the range are inclusive, and callers pass an end of begin plus
                // length minus 1 so that adjacent columns do not share a second. Records without
                // positive calories are skipped entirely.
                if ((bubbleRecord.startTime >= dayBegin)
                        && (bubbleRecord.startTime <= dayEnd)
                        && (bubbleRecord.calories > 0)) {
                    // Counts only matching records. The per-day cap further down depends on this
                    // count.
                    nCalCount++;
                    LogUtil.info(TAG,"tsim cal is "+bubbleRecord.calories);
                    ScaleGridModel scaleGridModel=new ScaleGridModel();
                    // scaleX carries calories and sets the segment height. scaleY carries distance
                    // and is passed on to drawBubbleLabel.
                    scaleGridModel.scaleX=bubbleRecord.calories;
                    scaleGridModel.scaleY=bubbleRecord.distance;

                    // The cellCount values chosen here are the type codes that getTypeColor maps
                    // to colors. A record that none of the four checks accepts adds nothing to the
                    // sums and keeps the model's default cellCount.
                    if (CloudMainSportSpecView.isRunRecord(bubbleRecord)) {
                        dailySporStat.runCalories+=bubbleRecord.calories;
                        dailySporStat.runDistance+=bubbleRecord.distance;
                        scaleGridModel.cellCount=3;
                    } else if (CloudMainSportSpecView.isCyclingRecord(bubbleRecord)) {
                        dailySporStat.cyclingCalories+=bubbleRecord.calories;
                        dailySporStat.cyclingDistance+=bubbleRecord.distance;
                        scaleGridModel.cellCount=1;
                    } else if (CloudMainSportSpecView.isSwimRecord(bubbleRecord)) {
                        dailySporStat.swimCalories+=bubbleRecord.calories;
                        dailySporStat.swimDistance+=bubbleRecord.distance;
                        scaleGridModel.cellCount=2;
                    } else if (CloudMainSportSpecView.isOtherRecord(bubbleRecord)) {
                        dailySporStat.otherCalories+=bubbleRecord.calories;
                        dailySporStat.otherDistance+=bubbleRecord.distance;
                        scaleGridModel.cellCount=0;
                    }

                    // trailType is later passed to ClingCommonUtil.getPeakSportIconRes to choose
                    // the icon in drawBubbleLabel.
                    scaleGridModel.cellIndex=bubbleRecord.trailType;
                    // Outside year mode, only the first six matching records become segments. This
                    // matches the six view ids that drawDayColumn assigns to the today column's
                    // dots. Later records still count toward the per-type sums, because those were
                    // added above.
                    if (dataType!= 2)//limit the bubbles per day
                    {
                        if(nCalCount>6){
                            continue;
                        }
                        LogUtil.info(TAG,"bubblebegintime %s",TimeUtils.formatDateTimeString(bubbleRecord.startTime));
                    }
                    dailySporStat.bubbles.add(scaleGridModel);

                }
            }

            // Reverses the segment list, so the last matching record is stacked at the bottom of
            // the column and the first at the top.
            ArrayList<ScaleGridModel>    arrBubbleAfterReverse = new ArrayList<>();
            for(ScaleGridModel bubble : dailySporStat.bubbles)
            {
                arrBubbleAfterReverse.add(0,bubble);
            }

            dailySporStat.bubbles=arrBubbleAfterReverse;

            // The totals are rebuilt from the per-type sums, so they include records beyond the
            // six-segment cap. loadSummaries uses these totals to choose maxValue.
            dailySporStat.totalCalories=dailySporStat.runCalories+dailySporStat.cyclingCalories+dailySporStat.swimCalories+dailySporStat.otherCalories;
            dailySporStat.totalDistance=dailySporStat.runDistance+dailySporStat.cyclingDistance+dailySporStat.swimDistance+dailySporStat.otherDistance;
            LogUtil.info(TAG,"bsm.arrBubbles.size():"+dailySporStat.bubbles.size());

        }
    }

    /**
     * Fills one column. It draws stacked bars, ring dots at each bar top, optional labels for
     * today, a placeholder when today has no records, a cover image, a date label and a total
     * label. The today column is left-aligned at a quarter of its double width, which puts it
     * under the center of its first unit, and each item is shifted left by half its own width.
     */
    private void drawDayColumn(RelativeLayout parent,DailySportStat dailySporStat,boolean isToday)
    {

        LogUtil.info(TAG, "bsm.arrBubbles.size() is " +dailySporStat.bubbles.size());
        int bottompadding=0;
        for(int i=0;i<dailySporStat.bubbles.size();i++)
        {
            // The segment height is the record's share of maxValue applied to drawZoneHeight.
            // bottompadding accumulates the heights, so with segments of 100 and 50 px the second
            // one starts 100 px above BOTTOM_MARGIN.
            int nSingleLineHeight=(int)((dailySporStat.bubbles.get(i).scaleX/maxValue)*drawZoneHeight);
            View v = new View(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(2), nSingleLineHeight);
            if(isToday){
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = parent.getLayoutParams().width / 4 - ClingCommonUtil.dpToPx(1);
            }
            else {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = BOTTOM_MARGIN + bottompadding;
            v.setBackgroundColor(getTypeColor(dailySporStat.bubbles.get(i).cellCount));
            v.setLayoutParams(params);
            parent.addView(v);

            bottompadding+=nSingleLineHeight;
        }

        int[] nCirclerID = {R.id.cloud_main_today_cal_01,R.id.cloud_main_today_cal_02,R.id.cloud_main_today_cal_03,
                R.id.cloud_main_today_cal_04,R.id.cloud_main_today_cal_05,R.id.cloud_main_today_cal_06};

        bottompadding=0;
        // The second pass repeats the height calculation. It adds the height before placing each
        // dot, so the dot sits at the top of its segment, and the 4 dp subtracted centers the 8 dp
        // dot on that edge.
        for(int i=0;i<dailySporStat.bubbles.size();i++)
        {
            int nSingleLineHeight=(int)((dailySporStat.bubbles.get(i).scaleX /maxValue)*drawZoneHeight);
            ClingDotView circleView=new ClingDotView(context,null);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(8), ClingCommonUtil.dpToPx(8));
            if(isToday){
                // The today dots need ids because drawBubbleLabel positions the icon and text
                // RIGHT_OF and ALIGN_TOP the dot's id. The array has six entries, matching the cap
                // in collectBubbles.
                circleView.setId(nCirclerID[i]);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = parent.getLayoutParams().width / 4 - ClingCommonUtil.dpToPx(4);
            }
            else {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }

            bottompadding+=nSingleLineHeight;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = BOTTOM_MARGIN + bottompadding-ClingCommonUtil.dpToPx(4);

            int bgcolor=getTypeColor(dailySporStat.bubbles.get(i).cellCount);
            circleView.setRingColor(bgcolor);
            circleView.setFillColor(getResources().getColor(R.color.white));
            circleView.setRingStrokeWidth(ClingCommonUtil.dpToPx(2));

            circleView.setLayoutParams(params);

            parent.addView(circleView);

            if(isToday){
                LogUtil.info(TAG,"SingleLineHeight:%d,Limit:%d",nSingleLineHeight,TITLE_MIN_HEIGHT);
                // Labels are drawn only for today's segments taller than TITLE_MIN_HEIGHT. The
                // double-width column leaves room to the right for them.
                if (nSingleLineHeight > TITLE_MIN_HEIGHT)
                    drawBubbleLabel(circleView,dailySporStat.bubbles.get(i).cellCount,dailySporStat.bubbles.get(i).cellIndex,dailySporStat.bubbles.get(i).scaleY,dailySporStat.bubbles.get(i).scaleX, parent);

            }

        }


        // Today with no segments shows a placeholder image, vertically centered at the right of
        // the column.
        if ((dailySporStat.bubbles.size() <= 0)&&isToday) {
            ImageView iv = new ImageView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(53), ClingCommonUtil.dpToPx(25));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iv.setImageResource(R.drawable.weide_mainpage_nosport);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setLayoutParams(params);
            parent.addView(iv);
        }

        ImageView imageView;
        if(!isToday){
            imageView=new ImageView(context);
            // The cover image spans exactly the draw zone: drawZoneHeight tall and starting at
            // BOTTOM_MARGIN. The two branches differ only in horizontal alignment.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(8), drawZoneHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = BOTTOM_MARGIN;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageView.setLayoutParams(params);

        }
        else{
            imageView=new ImageView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(8), drawZoneHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = BOTTOM_MARGIN;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin =parent.getLayoutParams().width/4-ClingCommonUtil.dpToPx(4);
            imageView.setLayoutParams(params);
        }
        imageView.setImageResource(R.drawable.weide_histogram_cover);
        parent.addView(imageView);

        // The default week label is the weekday letter over the day of the month. Month and year
        // modes replace this text below.
        String dateWeekAligned=TimeUtils.getWeekdayLetter(dailySporStat.beginTime)+"\n"+String.valueOf(TimeUtils.getDayOfMonth(dailySporStat.beginTime));
        TextView dateYearLabel = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(20), BOTTOM_MARGIN);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Month and year labels sit 10 dp above the column bottom, while week labels sit on the
        // bottom edge.
        if(dataType!=0){
            params.bottomMargin=ClingCommonUtil.dpToPx(10);
        }

        if(isToday){
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin =parent.getLayoutParams().width/4-ClingCommonUtil.dpToPx(10);
        }
        else {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        dateYearLabel.setText(dateWeekAligned);
        dateYearLabel.setTextSize(9);

        if(dataType==1){
            int nDate=TimeUtils.getDayOfMonth(dailySporStat.beginTime);

            // Month mode shows the number only for odd days and the TEXT_Dot string for even days.
            // For example, day 7 shows "7" and day 8 shows the dot.
            dateYearLabel.setText((nDate % 2 == 1) ? String.valueOf(nDate) : getResources().getString(R.string.TEXT_Dot));
            dateYearLabel.setTextSize(8);

        }
        else if(dataType==2){
            dateYearLabel.setText(TimeUtils.getMonthNameOfTimestamp(dailySporStat.beginTime));
            dateYearLabel.setTextSize(9);
        }

        // Columns that begin after TimeUtils.getNowTime() are grey, and earlier ones are blue.
        dateYearLabel.setTextColor(dailySporStat.beginTime> TimeUtils.getNowTime()? getResources().getColor(R.color.cloudhealth_font_lightgrey):getResources().getColor(R.color.cloudhealth_font_blue) );

        dateYearLabel.setGravity(Gravity.CENTER);
        dateYearLabel.setLayoutParams(params);

        parent.addView(dateYearLabel);

        // The total label sits at the top of the column in the LABEL_HEIGHT band that
        // computeLayoutSizes keeps free. It is skipped for zero totals, and in month mode it is
        // built but never added.
        if(dailySporStat.totalCalories>0){
            String totalCal=String.valueOf((int)dailySporStat.totalCalories);
            TextView textView = new TextView(context);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(40), LABEL_HEIGHT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            if(isToday){
                params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params1.leftMargin =parent.getLayoutParams().width/4-ClingCommonUtil.dpToPx(20);
            }
            else {
                params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            textView.setText(totalCal);
            textView.setTextColor(getResources().getColor(R.color.cloudhealth_font_lightgrey));
            textView.setTextSize(12);
            if (dataType==2){
                textView.setTextSize(9);
            }
            textView.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);

            textView.setLayoutParams(params1);
            if(dataType!=1)
                parent.addView(textView);
        }

    }

    /**
     * Places a 12 dp sport icon 2 dp to the right of the dot and the calorie text 16 dp to the
     * right, just past the icon, with both aligned to the dot's top. The dot must already have an
     * id for these rules to resolve. The distance parameter is not used in the output.
     */
    private void drawBubbleLabel(ClingDotView parent,int cellCount,int cellIndex,float distance,float calory,RelativeLayout rll){
        //Draw Icon

        ImageView iconView = new ImageView(context);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(12), ClingCommonUtil.dpToPx(12));
        iconParams.addRule(RelativeLayout.RIGHT_OF,parent.getId());
        iconParams.leftMargin = ClingCommonUtil.dpToPx(2);
        iconParams.addRule(RelativeLayout.ALIGN_TOP,parent.getId());

        iconView.setLayoutParams(iconParams);
        iconView.setImageDrawable(getResources().getDrawable(ClingCommonUtil.getPeakSportIconRes(cellIndex)));
        rll.addView(iconView);

        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ClingCommonUtil.dpToPx(12));
        params1.addRule(RelativeLayout.RIGHT_OF,parent.getId());
        params1.addRule(RelativeLayout.ALIGN_TOP,parent.getId());
        params1.leftMargin=ClingCommonUtil.dpToPx(16);



        textView.setLayoutParams(params1);
        textView.setTextSize(9);
        {
            textView.setText(formatCalorie(cellCount,calory));
            textView.setTextColor(getTypeColor(cellCount));
        }
        textView.setGravity(Gravity.CENTER);
        rll.addView(textView);

    }

    /**
     * Must run before drawColumns, which uses unitWidth and drawZoneHeight. The width comes from
     * the screen width minus the 100% label's layout width and left margin, so that label needs a
     * fixed pixel width in the layout.
     */
    private void computeLayoutSizes(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelPercent100.getLayoutParams();


        int nWidth=params.width;
        int nLeftMargin=params.leftMargin;
        LogUtil.info(TAG,"TxtvMax width:%d, leftmargin:%d", nWidth, nLeftMargin);

        int DRAW_ZONE_WIDTH ;
        int DRAW_ZONE_HEIGHT ;

        DisplayMetrics dm = getResources().getDisplayMetrics();

        int screenwidth = dm.widthPixels;
        int screenheight = dm.heightPixels;

        DRAW_ZONE_WIDTH =screenwidth-nWidth-nLeftMargin;
        DRAW_ZONE_HEIGHT =drawContainer.getLayoutParams().height;

        this.drawZoneWidth =DRAW_ZONE_WIDTH;
        this.drawContainerHeight =DRAW_ZONE_HEIGHT;
        // Reserves BOTTOM_MARGIN for the date labels and LABEL_HEIGHT for the total labels. For
        // example, a 300 px container with 120 px and 60 px reserved leaves 120 px for the bars.
        this.drawZoneHeight =DRAW_ZONE_HEIGHT- BOTTOM_MARGIN -LABEL_HEIGHT;

        LogUtil.info(TAG,"Screen width:%d, Screen height:%d,DrawZoneWidth:%d,DrawZoneHeight:%d", screenwidth, screenheight, DRAW_ZONE_WIDTH, DRAW_ZONE_HEIGHT);

        switch (dataType){
            case 0:{
                // The week uses 8 units because six days take one unit each and today's column
                // takes two.
                unitWidth=DRAW_ZONE_WIDTH/8;
                LogUtil.info(TAG,"Screen width:%d, UnitWidth:%d",screenwidth,unitWidth);
            }

            break;
            case 1:{
                // One unit per day of the current month, matching the number of columns that
                // drawMonthColumns creates.
                unitWidth=DRAW_ZONE_WIDTH/TimeUtils.getDaysInMonth(TimeUtils.getNowSeconds());

            }

            break;
            case 2:{
                unitWidth=DRAW_ZONE_WIDTH/12;

            }
            break;
        }
    }

    private void drawColumns(){
        switch (dataType){
            case 0:
                drawWeekColumns();
                break;
            case 1:
                drawMonthColumns();
                break;
            case 2:
                drawYearColumns();
                break;
        }
    }

    private void drawWeekColumns(){
        DailySportStat summary;
        for(int i=0;i<7;i++){
            summary=daySummaries.get(i);
            RelativeLayout dayColumn=new RelativeLayout(context);
            // Only the slot whose begin time equals TimeUtils.getNowTime() exactly is drawn as
            // today, at double width and with labels.
            if(summary.beginTime == TimeUtils.getNowTime()){
                dayColumn.setLayoutParams(new LinearLayout.LayoutParams(unitWidth * 2, LinearLayout.LayoutParams.MATCH_PARENT));
                drawDayColumn(dayColumn,summary,true);
            }
            else {
                dayColumn.setLayoutParams(new LinearLayout.LayoutParams(unitWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                drawDayColumn(dayColumn,summary,false);
            }

            drawContainer.addView(dayColumn);
        }
    }

    private void drawMonthColumns(){
        DailySportStat summary;
        // Uses the same day count as loadSummaries, so every index up to nDays has a summary.
        int nDays=TimeUtils.getDaysInMonth(TimeUtils.getNowTime());
        for(int i=0;i<nDays;i++){
            summary=daySummaries.get(i);
            RelativeLayout dayColumn=new RelativeLayout(context);
            dayColumn.setLayoutParams(new LinearLayout.LayoutParams(unitWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            drawDayColumn(dayColumn,summary,false);
            drawContainer.addView(dayColumn);
        }
    }

    private void drawYearColumns(){
        DailySportStat summary;
        for(int i=0;i<12;i++){
            summary=daySummaries.get(i);
            RelativeLayout dayColumn=new RelativeLayout(context);
            dayColumn.setLayoutParams(new LinearLayout.LayoutParams(unitWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            drawDayColumn(dayColumn,summary,false);
            drawContainer.addView(dayColumn);
        }
    }

    /**
     * Rebuilds daySummaries from bubbles for the current dataType and then sets maxValue. Slots
     * that begin after TimeUtils.getNowTime() get zero calories and no records.
     */
    private void loadSummaries(){
        if(bubbles ==null)
            return;
        daySummaries.clear();
        DailySportStat bsm;
        int nPreCal=200;

        long dayBegin ;
        int nDayEnd;
        switch (dataType){
            case 0:{
                // Week slots start at the begin of the current day and step forward 86400 seconds,
                // giving that day and the six days after it.
                dayBegin=TimeUtils.getDayBegin(TimeUtils.getNowTime());
                for(int i=0;i<7;i++){
                    bsm=new DailySportStat();
                    bsm.beginTime=dayBegin+i*24*3600;
                    LogUtil.info(TAG,"DayBegin is "+ TimeUtils.formatDateDots(bsm.beginTime));
                    if(bsm.beginTime>TimeUtils.getNowTime()){
                        bsm.runCalories=0;
                        bsm.cyclingCalories=0;
                        bsm.swimCalories=0;
                        bsm.otherCalories=0;
                        bsm.totalCalories=0;
                    }
                    else{
                        bsm.runCalories=0;
                        bsm.cyclingCalories=0;
                        bsm.swimCalories=0;
                        bsm.otherCalories=0;
                        bsm.totalCalories=0;

                        bsm.runDistance=0;
                        bsm.cyclingDistance=0;
                        bsm.swimDistance=0;
                        bsm.otherDistance=0;
                        bsm.totalDistance=0;

                        nDayEnd=86400;
                        // Covers one full day. The end is begin plus 86399 seconds, so a record
                        // starting exactly at the next midnight falls into the next slot.
                        collectBubbles(bsm.beginTime,bsm.beginTime+nDayEnd-1,bsm);
                    }

                    daySummaries.add(bsm);
                }

            }

            break;
            case 1:{

                dayBegin=TimeUtils.getMonthBegin(TimeUtils.getNowTime());
                int nDaysInMonth=TimeUtils.getDaysInMonth(TimeUtils.getNowTime());
                for(int i=0;i<nDaysInMonth;i++){
                    bsm=new DailySportStat();
                    bsm.beginTime=dayBegin+i*24*3600;
                    if(bsm.beginTime>TimeUtils.getNowTime()){
                        bsm.runCalories=0;
                        bsm.cyclingCalories=0;
                        bsm.swimCalories=0;
                        bsm.otherCalories=0;
                        bsm.totalCalories=0;
                    }
                    else{
                        bsm.runCalories=0;
                        bsm.cyclingCalories=0;
                        bsm.swimCalories=0;
                        bsm.otherCalories=0;
                        bsm.totalCalories=0;
                        collectBubbles(bsm.beginTime,bsm.beginTime+86400-1,bsm);
                    }
                    daySummaries.add(bsm);
                }
            }

            break;
            case 2:{
                dayBegin=TimeUtils.getYearBegin(TimeUtils.getNowTime());

                for(int i=0;i<12;i++){
                    bsm=new DailySportStat();
                    // Stepping 31 days from the year begin always lands inside month i, because
                    // the months' shortfall from 31 days adds up to at most 7 days. For example, i
                    // = 2 is 62 days after January 1, which is March 4 in a non-leap year, and
                    // getMonthBegin returns March 1.
                    bsm.beginTime=TimeUtils.getMonthBegin(dayBegin+i*31*24*3600);
                    if(bsm.beginTime>TimeUtils.getNowTime()){
                        bsm.runCalories=0;
                        bsm.cyclingCalories=0;
                        bsm.swimCalories=0;
                        bsm.otherCalories=0;
                        bsm.totalCalories=0;
                    }
                    else{
                        bsm.runCalories=0;
                        bsm.cyclingCalories=0;
                        bsm.swimCalories=0;
                        bsm.otherCalories=0;
                        bsm.totalCalories=0;
                        // The month range ends one second before the next month begins, using that
                        // month's own day count.
                        long endMonth=bsm.beginTime+TimeUtils.getDaysInMonth(bsm.beginTime)*24*3600-1;

                        //Last day end
                        collectBubbles(bsm.beginTime,endMonth,bsm);
                    }

                    daySummaries.add(bsm);
                }
            }

        }

        // nPreCal starts at 200, so the scale never drops below 200 even when every total is
        // smaller.
        for(DailySportStat sat : daySummaries){
            if(sat.totalCalories>nPreCal){
                nPreCal=(int)sat.totalCalories;
            }
        }
        // Rounds the largest total up to a multiple of 200. For example, 530 gives 530/200 = 2
        // with a remainder, so the result is 3 × 200 = 600, while 400 stays 400.
        int nBisector=nPreCal/200;
        if(nPreCal%200>0){
            nBisector++;
            maxValue=nBisector*200;
        }
        else{
            maxValue=nPreCal;
        }


    }

    private void getViews() {
        labelPercent100 = (TextView)rootView.findViewById(R.id.Txtv_CloudMainSportBaseView_100PercentIndexValue);
        labelPercent75 = (TextView)rootView.findViewById(R.id.Txtv_CloudMainSportBaseView_75PercentIndexValue);
        labelPercent50 = (TextView)rootView.findViewById(R.id.Txtv_CloudMainSportBaseView_50PercentIndexValue);
        labelPercent25 = (TextView)rootView.findViewById(R.id.Txtv_CloudMainSportBaseView_25PercentIndexValue);
        drawContainer = (LinearLayout)rootView.findViewById(R.id.Llay_CloudMainSportBaseView_DrawContainer);
    }

    /**
     * A null list leaves the current chart unchanged, though dataType is still updated. Otherwise
     * it redraws everything: old column views are removed before the new ones are added, so
     * repeated calls do not stack columns.
     */
    public void setData(ArrayList<ActivityRecord> bubbles,int datatype){
        dataType = datatype;
        if(bubbles != null) {
            this.bubbles = bubbles;
            loadSummaries();
            updateScaleLabels();
            computeLayoutSizes();
            drawContainer.removeAllViews();
            drawColumns();
        }
    }
}
