/*
 * Builds the header of a timeline bubble detail screen from one SportActivity. The constructor
 * inflates a layout, looks up its child views and wires the heart-rate hint icon to an optional
 * listener. It then fills the views once through setViews and adds the inflated tree as this
 * layout's child. setViews picks a filler by the activity's numeric sportType, and each filler
 * sets the background, the icon, the title, a start-to-end time line and a key-info icon, title
 * and value. No method rebinds another activity after construction, and setBottomVisible only
 * toggles the bottom section.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.model.SportActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BubbleDetailHeader extends RelativeLayout {
    //-----------------------------------------------------------------------------------------------
    //                                                                                      MEMBERS
    //-----------------------------------------------------------------------------------------------
    private static String TAG = "d";

    /**
     * Kept from construction and protected, so subclasses can reach the same context and
     * attributes.
     */
    protected Context context;
    protected AttributeSet attributes;

    /**
     * Inflated layout tree; every view field below is looked up inside it, so all of them are set
     * only once the constructor has run.
     */
    private View root = null;
    private RelativeLayout headerTopLayout = null;
    private ImageView iconView = null;
    private TextView titleView = null;
    private TextView timeView = null;
    private ImageView keyInfoIconView = null;
    private TextView keyInfoTitleView = null;
    private TextView keyInfoValueView = null;
    private ImageView heartRateHintView = null;
    /**
     * Section whose visibility setBottomVisible controls.
     */
    private RelativeLayout bottomLayout = null;

    //-----------------------------------------------------------------------------------------------
    //                                                          INTERFACE & VARIABLES & CONSTRUCTION
    //-----------------------------------------------------------------------------------------------
    private BubbleDetailListener listener = null;

    public interface BubbleDetailListener {
        // called when the heart rate hint icon is clicked
        void onHeaderClick();
    }

    /**
     * The click handler reads this field when a click happens, so the listener can be set after
     * construction; clicks before that are ignored.
     */
    public void setListener(BubbleDetailListener l) {
        listener = l;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bottom section also gives up its space in the
     * layout.
     */
    public void setBottomVisible(boolean visible) {
        bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads sportType, startTime, endTime, totalSleepTime and avgHeartRate from the activity; the
     * activity is used only here and is not kept.
     */
    public BubbleDetailHeader(Context context, AttributeSet attrs, SportActivity activity) {
        super(context, attrs);

        this.context = context;
        this.attributes = attrs;

        LogUtil.enableTag(TAG);
        LogUtil.info(TAG, "TimeLineBubbleDetailHeader construction is in");

        LayoutInflater inflater = LayoutInflater.from(this.context);
        // With a null parent the attach flag has no effect, so the tree comes back unattached and
        // is added later with addView. The root element's layout_* attributes are not applied.
        root = inflater.inflate(R.layout.view_timelinebubbledetail_header, null, true);

        headerTopLayout = (RelativeLayout) root.findViewById(R.id.Rlay_TimeLineBubbleDetail_HeaderTop);
        iconView = (ImageView) root.findViewById(R.id.Imgv_TimeLineBubbleDetail_HeaderIcon);
        titleView = (TextView) root.findViewById(R.id.Txtv_TimeLineBubbleDetail_HeaderTitle);
        timeView = (TextView) root.findViewById(R.id.Txtv_TimeLineBubbleDetail_HeaderTime);
        keyInfoIconView = (ImageView) root.findViewById(R.id.Imgv_TimeLineBubbleDetail_HeaderKeyInfoIcon);
        keyInfoTitleView = (TextView) root.findViewById(R.id.Txtv_TimeLineBubbleDetail_HeaderKeyInfoTitle);
        keyInfoValueView = (TextView) root.findViewById(R.id.Txtv_TimeLineBubbleDetail_HeaderKeyInfoValue);
        bottomLayout = (RelativeLayout) root.findViewById(R.id.Rlay_TimeLineBubbleDetail_HeaderBottom);

        heartRateHintView = (ImageView) root.findViewById(R.id.Imgv_TimeLineBubbleDetail_HeartRate_Hint);
        // Only this icon forwards clicks to the listener; the rest of the header has no click
        // handler here.
        heartRateHintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onHeaderClick();
                }
            }
        });

        // Set views with data
        setViews(activity);
        // Views are filled before the tree is attached as this layout's child.
        this.addView(root);
    }

    //-----------------------------------------------------------------------------------------------
    //                                                                       INTERNAL SETTING METHODS
    //-----------------------------------------------------------------------------------------------
    private void setViews(SportActivity activity) {

        // Hidden by default; only sport types 1 (walk) and 5 (run) make it visible again below.
        heartRateHintView.setVisibility(View.GONE);
        // Codes not listed here, such as 2, 4, 15 or 16, fall to default. All views then keep
        // their layout defaults, with the hint icon hidden.
        switch (activity.sportType) {
            case 0:
                setSleep(activity);
                break;
            case 1:
                heartRateHintView.setVisibility(View.VISIBLE);
                setWalk(activity);
                break;
            case 3:
                setReminder(activity);
                break;
            case 5:
                heartRateHintView.setVisibility(View.VISIBLE);
                setRun(activity);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 17:
                // Ten manual codes share one filler, which chooses the icon by the same code.
                setManual(activity);
                break;
            default:
                break;
        }
    }

    private void setSleep(SportActivity activity) {
        headerTopLayout.setBackgroundResource(R.drawable.shape_bubbledetail_bg_sleep);
        iconView.setImageResource(R.drawable.bubbledetailsleep_3x);
        titleView.setText(R.string.Text_TimeLineBubbleDetail_SleepTitle);
        // startTime and endTime are treated as seconds and scaled to milliseconds. The 1000L makes
        // the product long, so 1,500,000,000 becomes 1,500,000,000,000 without int overflow. The
        // start uses pattern yyyy/MM/dd - HH:mm and the end only HH:mm, and the two are joined by
        // "-". The "%s" wrapper leaves the formatted text unchanged.
        String strTime = String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(activity.startTime * 1000L), new SimpleDateFormat("yyyy/MM/dd - HH:mm", Locale.US)));
        strTime += "-" + String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(activity.endTime * 1000L), new SimpleDateFormat("HH:mm", Locale.US)));
        timeView.setText(strTime);
        keyInfoIconView.setImageResource(R.drawable.bubbledetailsleeptotal_3x);
        // Both operands are widened to long before adding, and 60 is added to the stored total;
        // for example 27,000 becomes 27,060, which is what gets formatted.
        long total_sleep_time = (long) activity.totalSleepTime + (long) 60;
        // The styled text built from this adjusted total becomes the key-info value.
        SpannableStringBuilder strSleep = ClingCommonUtil.buildGrayDaysSpannableDefault(total_sleep_time);
        // Logged under the tag enabled in the constructor.
        LogUtil.info(TAG, "strSleep is " + strSleep);
        keyInfoTitleView.setText(R.string.Text_TimeLineBubbleDetail_SleepKeyInfoTitle);
        keyInfoValueView.setText(strSleep);
    }

    private void setWalk(SportActivity activity) {
        headerTopLayout.setBackgroundResource(R.drawable.shape_bubbledetail_bg_walk);
        iconView.setImageResource(R.drawable.bubbledetailwalk_3x);
        titleView.setText(R.string.Text_TimeLineBubbleDetail_WalkTitle);
        String strTime = String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(activity.startTime * 1000L), new SimpleDateFormat("yyyy/MM/dd - HH:mm", Locale.US)));
        strTime += "-" + String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(activity.endTime * 1000L), new SimpleDateFormat("HH:mm", Locale.US)));
        timeView.setText(strTime);
        // Walk and run both show the average heart rate, using the same icon and title as the
        // manual types.
        keyInfoIconView.setImageResource(R.drawable.manual_hr_3x);
        SpannableStringBuilder strHeartRate = ClingCommonUtil.buildGrayHeartRateSpannable(activity.avgHeartRate);
        keyInfoTitleView.setText(R.string.Text_TimeLineBubbleDetail_ManualHeartRateTitle);
        keyInfoValueView.setText(strHeartRate);
    }

    private void setRun(SportActivity activity) {
        headerTopLayout.setBackgroundResource(R.drawable.shape_bubbledetail_bg_run);
        iconView.setImageResource(R.drawable.bubbledetailrun_3x);
        titleView.setText(R.string.Text_TimeLineBubbleDetail_RunTitle);
        String strTime = String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(activity.startTime * 1000L), new SimpleDateFormat("yyyy/MM/dd - HH:mm", Locale.US)));
        strTime += "-" + String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(activity.endTime * 1000L), new SimpleDateFormat("HH:mm", Locale.US)));
        timeView.setText(strTime);
        keyInfoIconView.setImageResource(R.drawable.manual_hr_3x);
        SpannableStringBuilder strHeartRate = ClingCommonUtil.buildGrayHeartRateSpannable(activity.avgHeartRate);
        keyInfoTitleView.setText(R.string.Text_TimeLineBubbleDetail_ManualHeartRateTitle);
        keyInfoValueView.setText(strHeartRate);
    }

    /**
     * Unlike the others, the key value here is the start time alone as HH:mm; endTime appears only
     * in the time line.
     */
    private void setReminder(SportActivity activity) {
        headerTopLayout.setBackgroundResource(R.drawable.shape_bubbledetail_bg_reminder);
        iconView.setImageResource(R.drawable.bubbledetailreminder_3x);
        titleView.setText(R.string.Text_TimeLineBubbleDetail_ReminderTitle);
        String strTime = String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(activity.startTime * 1000L), new SimpleDateFormat("yyyy/MM/dd - HH:mm", Locale.US)));
        strTime += "-" + String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(activity.endTime * 1000L), new SimpleDateFormat("HH:mm", Locale.US)));
        timeView.setText(strTime);
        keyInfoIconView.setImageResource(R.drawable.bubbledetailremindersmall_3x);
        // A new formatter is built for the start time, separate from the one used for the time
        // line.
        String strHM = String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(activity.startTime * 1000L), new SimpleDateFormat("HH:mm", Locale.US)));
        keyInfoTitleView.setText(R.string.Text_TimeLineBubbleDetail_ReminderKeyInfoTitle);
        keyInfoValueView.setText(strHM);
    }

    @SuppressWarnings("deprecation")
    private void setManual(SportActivity activity) {
        headerTopLayout.setBackgroundResource(R.drawable.shape_bubbledetail_bg_manual);
        // The title is a string resource id chosen by sportType and later passed to setText(int).
        int iTypeText = ClingCommonUtil.getTimelineBubbleText(activity.sportType);
        // Fallback icon; setViews routes only the ten codes below, and each has a case, so the
        // fallback is not reached from there.
        int imgResource = R.drawable.manual_walk_3x;

        switch (activity.sportType) {
            case 6:
                imgResource = R.drawable.manual_treadmill_3x;
                break;
            case 7:
                imgResource = R.drawable.manual_run_3x;
                break;
            case 8:
                imgResource = R.drawable.manual_cycling_3x;
                break;
            case 9:
                imgResource = R.drawable.manual_elliptical_3x;
                break;
            case 10:
                imgResource = R.drawable.manual_stairs_3x;
                break;
            case 11:
                imgResource = R.drawable.manual_aerobic_3x;
                break;
            case 12:
                imgResource = R.drawable.manual_rowing_3x;
                break;
            case 13:
                imgResource = R.drawable.manual_piloxing_3x;
                break;
            case 14:
                imgResource = R.drawable.manual_misc_3x;
                break;
            case 17:
                imgResource = R.drawable.manual_road_cycling_3x;
                break;
        }

        // The icon and title are set after the switch, so both depend on the same sportType.
        iconView.setImageResource(imgResource);
        titleView.setText(iTypeText);

        String strTime = String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(activity.startTime * 1000L), new SimpleDateFormat("yyyy/MM/dd - HH:mm", Locale.US)));
        strTime += "-" + String.format(Locale.US, "%s", TimeUtils.formatDate(new Date(activity.endTime * 1000L), new SimpleDateFormat("HH:mm", Locale.US)));
        timeView.setText(strTime);
        // Manual types end the same way as walk and run, with the average heart rate as the key
        // value.
        keyInfoIconView.setImageResource(R.drawable.manual_hr_3x);
        SpannableStringBuilder strHeartRate = ClingCommonUtil.buildGrayHeartRateSpannable(activity.avgHeartRate);
        keyInfoTitleView.setText(R.string.Text_TimeLineBubbleDetail_ManualHeartRateTitle);
        keyInfoValueView.setText(strHeartRate);
    }
}
