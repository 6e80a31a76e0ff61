/*
 * Shows the user's latest weight, the BMI worked out from it and the profile height, the healthy
 * weight range for that height, and the change between the two most recent stored weight records.
 * It also opens a ruler dialog for a new weight and a wheel dialog for a new height. Those dialogs
 * never write data: they pass the picked value to listeners that the host sets. onCreateView
 * inflates the layout, then onStart runs bindViews before updateViews, because updateViews writes
 * into the fields that bindViews fills. The dialogs share iRulerResult and iHeightResult with
 * their scroll listeners, and the save buttons read them.
 */
package com.tortavia.cling.homepage.smartweight;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingRulerView;
import com.tortavia.cling.util.ArrayWheelAdapter;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.OnWheelScrollListener;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.WheelView;
import com.tortavia.clingsdk.database2.HealthRecordDao;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.util.AppState;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WeightRecordFragment extends Fragment {
    private final static String TAG = "b";

    /**
     * Set in onActivityCreated and used as the context for both AlertDialog builders, so a dialog
     * can only be built after that callback.
     */
    private Activity activity;

    private View mFragmentView;

    /**
     * Parent layout of the moving BMI label; setIndicatorPosition rewrites that label's start
     * margin here.
     */
    private ConstraintLayout clay_scroll_container;

    /**
     * Parent layout of the moving height label, changed the same way as clay_scroll_container.
     */
    private ConstraintLayout clay_height_diagram;

    // UI references
    private TextView txtv_weight;
    private TextView txtv_recordtime;
    private TextView txtv_improvePre;
    private TextView txtv_improve;
    private TextView txtv_improvePost;
    private LinearLayout llay_improve;
    private TextView txtv_improvecompare3;

    private TextView txtv_bmi;
    private TextView txtv_movingbmi;
    private TextView txtv_rec_now;
    private TextView txtv_bmi_level;
    private TextView txtv_bmi_value;
    private ProgressBar pbar_bmi_progress;

    private TextView txtv_height_value;
    private TextView txtv_height_movingvalue;
    private ProgressBar pbar_height_progress;

    private TextView txtv_weight_range;
    private TextView txtv_again;

    private TextView txtv_bodyType;

    private ImageView imgv_navBMI;

    private ClingRulerView ruler;

    /**
     * Label inside the weight dialog; it is replaced each time showWeightPopup runs and is then
     * updated by rulerListener.
     */
    private TextView txtv_RulerValueTxt;
    /**
     * Weight picked in the weight dialog, in tenths of a kilogram (72.3 kg is held as 723); it is
     * seeded from the shown weight and overwritten by each ruler change.
     */
    private int iRulerResult;

    /**
     * Height picked in the height dialog, in whole centimetres; it is seeded from the profile
     * height and overwritten when the wheel stops.
     */
    private int iHeightResult;

    /**
     * Linear search by equals() that returns the first matching index, or -1 when nothing matches
     * or the array is empty; a null array element would throw here.
     */
    protected int indexOf(String[] strArr, String item) {
        for (int i = 0; i < strArr.length; i++) {
            if (strArr[i].equals(item)) {
                LogUtil.debug(TAG, "strArr member matched");
                return i;
            }
        }
        return -1;
    }

    /**
     * The host must set this listener before the BMI nav image is tapped, because clickListener
     * calls it without a null check.
     */
    public static interface OnBmiNavListener {
        public abstract void onBmiNavClicked();
    }
    private OnBmiNavListener bmiListener;
    public void setBmiNavListener(OnBmiNavListener listener) {
        this.bmiListener = listener;
    }

    /**
     * Receives the wheel's height in centimetres when the height dialog is saved; it must be set
     * before that save, since the call has no null check.
     */
    public static interface OnHeightSelectedListener {
        public abstract void onHeightSelected(int height);
    }
    private OnHeightSelectedListener heightListener;
    public void setHeightListener(OnHeightSelectedListener listener) {
        this.heightListener = listener;
    }

    /**
     * Receives the ruler's weight in tenths of a kilogram when the weight dialog is saved; it must
     * be set before that save, since the call has no null check.
     */
    public static interface OnWeightSelectedListener {
        public abstract void onWeightSelected(int weight);
    }
    private OnWeightSelectedListener weightListener;
    public void setWeightListener(OnWeightSelectedListener listener) {
        this.weightListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Cached here because both popup builders need the host activity as their context.
        activity = getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.trace(TAG);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mFragmentView = inflater.inflate(R.layout.fragment_weightrecmanual_main, container, false);
        return mFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // bindViews runs on every start, so the view references and click listeners are set again
        // each time the fragment returns to the foreground.
        bindViews();   // After view instantiation
        updateViews(); // Update views from the user profile and stored records
    }

    /**
     * Bind necessary views in fragment
     */
    private void bindViews() {
        clay_scroll_container = (ConstraintLayout) mFragmentView.findViewById(R.id.Clay_WeightRecManualNew_MainScrollContainer);
        clay_height_diagram = (ConstraintLayout) mFragmentView.findViewById(R.id.Clay_WeightRecManualNew_MainHeightUnitDiagram);
        txtv_weight = (TextView) mFragmentView.findViewById(R.id.Txtv_WeightRecManualNew_MainWeight);
        txtv_bmi = (TextView) mFragmentView.findViewById(R.id.Txtv_WeightRecManualNew_MainBMI);
        txtv_recordtime = (TextView) mFragmentView.findViewById(R.id.Txtv_WeightRecManualNew_MainRecTime);
        txtv_movingbmi = (TextView) mFragmentView.findViewById(R.id.Txtv_WeightRecManualNew_MainBMIUnitDiagramMoveBMI);

        // Comparison part
        txtv_improve = (TextView) mFragmentView.findViewById(R.id.Txtv_WeightRecManualNew_MainImprove);
        txtv_improvePre = (TextView) mFragmentView.findViewById(R.id.Txtv_WeightRecManualNew_MainImprovePre);
        txtv_improvePost = (TextView) mFragmentView.findViewById(R.id.Txtv_WeightRecManualNew_MainImprovePost);
        llay_improve = (LinearLayout) mFragmentView.findViewById(R.id.Llay_WeightRecManualNew_MainImprove);
        txtv_improvecompare3 = (TextView) mFragmentView.findViewById(R.id.Txtv_WeightRecManualNew_MainImproveNone);

        pbar_bmi_progress = (ProgressBar) mFragmentView.findViewById(R.id.Pbar_WeightRecManualNew_MainBMIUnitDiagramProgress);
        pbar_height_progress = (ProgressBar) mFragmentView.findViewById(R.id.Pbar_WeightRecManualNew_MainHeightUnitDiagramProgress);
        txtv_height_movingvalue = (TextView) mFragmentView.findViewById(R.id.Txtv_WeightRecManualNew_MainHeightUnitDiagramMoveHeight);
        txtv_rec_now = (TextView) mFragmentView.findViewById(R.id.Txtv_WeightRecManualNew_MainRecNow);

        imgv_navBMI = (ImageView) mFragmentView.findViewById(R.id.Imgv_WeightRecManualNew_MainBMIUnitNav2BMI);

        txtv_bmi_level = (TextView) mFragmentView.findViewById(R.id.Txtv_WeightRecManualNew_MainBMIUnitBMILevel);
        txtv_bmi_value = (TextView) mFragmentView.findViewById(R.id.Txtv_WeightRecManualNew_MainBMIUnitBMIValue);

        txtv_height_value = (TextView) mFragmentView.findViewById(R.id.Txtv_WeightRecManualNew_MainHeightUnitValue);
        txtv_weight_range = (TextView) mFragmentView.findViewById(R.id.Txtv_WeightRecManualNew_MainWeightUnitRange);
        txtv_again = (TextView) mFragmentView.findViewById(R.id.Txtv_WeightRecManualNew_MainHeightUnitInputAgain);

        txtv_bodyType = (TextView) mFragmentView.findViewById(R.id.weight_record_body_type);

        // All three clickable views share one listener, which tells them apart by view id.
        txtv_rec_now.setOnClickListener(clickListener);
        imgv_navBMI.setOnClickListener(clickListener);
        txtv_again.setOnClickListener(clickListener);
    }

    /**
     * Update views from the user profile and the stored weight records
     */
    public void updateViews() {
        // Get UserProfile and records from database, update UI accordingly
        UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
        // Height comes only from the cached profile, while weight prefers the newest stored record
        // and uses the profile weight only when no record exists.
        float height = userProfile.height;
        float weight = 0;
        ArrayList<WeightRecord> wprList = HealthRecordDao.getInstance().getRecentWeightRecords(1);
        if (wprList != null && wprList.size() > 0) {
            weight = (float) wprList.get(0).getWeight();
        } else {
            weight = userProfile.weight;
        }
        // One decimal place with at least one integer digit, so 5 shows as "5.0" and 72.35 rounds
        // to one decimal.
        DecimalFormat df = new DecimalFormat("##0.0");
        String weight_txt = df.format(weight) + getResources().getString(R.string.Text_Unit_KiloGram2);
        txtv_weight.setText(ClingCommonUtil.toSpannable(weight_txt, 11, -1));
        // Centimetres are turned into metres before squaring. For example, 70 kg at 175 cm gives
        // 70 / (1.75 * 1.75) = 22.9. A zero height gives a BMI of 0.
        float bmi = height > 0 ? weight / ((height / 100) * (height / 100)) : 0f;
        String bmi_txt = "BMI  " + df.format(bmi);

        txtv_bmi.setText(bmi_txt);
        long ll_recordtime = userProfile.lastWeighTime;
        LogUtil.debug(TAG, "Userprofile mlLastWeightTime is " + ll_recordtime);
        LogUtil.debug(TAG, "mlsignuptime is " + userProfile.signUpTime);
        // A zero last-weigh time means no weighing was ever stored, so the sign-up day is shown in
        // its place.
        String str_time = ll_recordtime == 0 ? TimeUtils.formatDay(userProfile.signUpTime) : TimeUtils.formatDay(ll_recordtime);
        txtv_recordtime.setText(str_time);

        ArrayList<WeightRecord> arrWPMList;
        // A separate query for up to two records drives the comparison panel; only sizes 1 and 2
        // are handled, and any other size leaves the panel as it was.
        arrWPMList = HealthRecordDao.getInstance().getRecentWeightRecords(2);
        if (arrWPMList != null && arrWPMList.size() > 0) {
            LogUtil.debug(TAG, "zouqi arrWPMList.size is " + arrWPMList.size());

            // Create a new comparison
            if (arrWPMList.size() == 2) {
                LogUtil.debug(TAG,
                        "zouqi last timestamp is %s, lastweight is %f last-1 timestamp is %s, last-1 weight is %f",
                        TimeUtils.formatDateTime(arrWPMList.get(arrWPMList.size() - 2).getTimestamp()),
                        arrWPMList.get(arrWPMList.size() - 2).getWeight(),
                        TimeUtils.formatDateTime(arrWPMList.get(arrWPMList.size() - 1).getTimestamp()),
                        arrWPMList.get(arrWPMList
                                .size() - 1).getWeight());

                // The change is element 0 minus element 1. For example, 71.0 and 70.0 give +1.0,
                // which takes the "up" branch in red, and 70.0 then 71.0 gives -1.0, shown as 1.0
                // in the "down" branch.
                float weightChange = (float) (arrWPMList.get(arrWPMList.size() - 2)
                                              .getWeight() - arrWPMList.get(arrWPMList
                        .size() - 1).getWeight());

                llay_improve.setVisibility(View.VISIBLE);
                txtv_improvecompare3.setVisibility(View.GONE);
                // Only a strictly positive change counts as a rise; zero falls into the green
                // "down" branch.
                if (weightChange > 0) {
                    txtv_improvePre.setText(getString(R.string.Text_FragmentWeightMain_ImprovePreUp));
                    txtv_improve.setText(String.format(
                            getString(R.string.Text_FragmentWeightMain_ImprovePreUpFormat), weightChange));
                    txtv_improve.setTextColor(getResources().getColor(R.color.red));
                } else {
                    txtv_improvePre.setText(getString(R.string.Text_FragmentWeightMain_ImprovePreDown));
                    txtv_improve.setText(String.format(
                            getString(R.string.Text_FragmentWeightMain_ImprovePreDownFormat), -weightChange));
                    // When weightChange is 0, -weightChange is -0.0f, which would print as "-0.0". The text is
                    // rewritten with a plain 0.
                    if (weightChange == 0) {
                        txtv_improve.setText(String.format(
                                getString(R.string.Text_FragmentWeightMain_ImprovePreDownFormat),
                                0f));
                    }
                    txtv_improve.setTextColor(getResources().getColor(R.color.weight_record_green_pressed));
                }
                // The suffix text is the same in both branches: the kilogram unit followed by the
                // trailing phrase.
                String str_post = getString(R.string.Text_Unit_KiloGram2) + getString(R.string.Text_FragmentWeightMain_ImprovePost);
                txtv_improvePost.setText(str_post);
            }
            // If there is only one record, display text hint
            else if (arrWPMList.size() == 1) {
                // With one record the change row is hidden and the hint quotes that record's
                // weight.
                txtv_improvecompare3.setVisibility(View.VISIBLE);
                llay_improve.setVisibility(View.GONE);
                String str_compare3 = String.format(getString(R.string.Text_FragmentWeightMain_ImproveOneRec),
                        arrWPMList.get(0).getWeight()) + getString(R.string.Text_Unit_KiloGram2);
                txtv_improvecompare3.setText(str_compare3);
            }


        } else {
            // Covers both a null result and an empty list; the no-record hint replaces the change
            // row.
            LogUtil.debug(TAG, "arrWPMList.size is 0");
            txtv_improvecompare3.setVisibility(View.VISIBLE);
            llay_improve.setVisibility(View.GONE);
            txtv_improvecompare3.setText(getString(R.string.Text_FragmentWeightMain_ImproveNoRec));
        }

        // The level label and the body-type label show the same category text for this bmi.
        String str_bmi_level = ClingCommonUtil.getBmiCategoryText(bmi);
        txtv_bmi_level.setText(str_bmi_level);
        txtv_bodyType.setText(getResources().getString(R.string.weight_record_body_type) + "/" + ClingCommonUtil.getBmiCategoryText(bmi));

        txtv_bmi_value.setText(df.format(bmi));

        // Measured widths stay 0 until layout, so the label is placed once the bar has been laid
        // out, and the listener then removes itself so the placement runs only once per
        // updateViews call.
        pbar_bmi_progress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setIndicatorPosition(clay_scroll_container,
                        R.id.Txtv_WeightRecManualNew_MainBMIUnitDiagramMoveBMI,
                        15, 40,
                        pbar_bmi_progress.getMeasuredWidth(),
                        bmi);
                pbar_bmi_progress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Maps BMI 15–40 onto 0–100. For example, BMI 22.9 gives (22.9 - 15) / 25 * 100 = 31.6,
        // which is cast down to 31.
        pbar_bmi_progress.setProgress((int) ((bmi - 15) / 25 * 100));
        txtv_movingbmi.setText(df.format(bmi));
        String str_height_txt = String.valueOf((int) height) + getString(R.string.Text_Unit_CentiMeter);
        txtv_height_value.setText(ClingCommonUtil.toSpannable(str_height_txt, 11, getResources()
                .getColor(R.color.black_overlay)));

        pbar_height_progress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setIndicatorPosition(clay_height_diagram,
                        R.id.Txtv_WeightRecManualNew_MainHeightUnitDiagramMoveHeight,
                        75, 225,
                        pbar_height_progress.getMeasuredWidth(),
                        height);
                pbar_height_progress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Maps a height of 75–225 cm onto 0–100. For example, 175 cm gives (175 - 75) / 150 * 100
        // = 66.7, which is cast down to 66.
        pbar_height_progress.setProgress((int) ((height - 75) / 150 * 100));
        txtv_height_movingvalue.setText(String.valueOf((int) height));
        // The healthy range is BMI 18.5 to 25 at this height. For example, 175 cm gives 18.5 *
        // 1.75 * 1.75 = 56.66 and 25 * 1.75 * 1.75 = 76.56, shown as "56.7 ~ 76.6".
        String str_weight_range_txt =
                df.format(18.5f * height / 100 * height / 100) + " ~ " + df.format(25f * height / 100 * height / 100) + getString(R.string.Text_Unit_KiloGram2);
        txtv_weight_range.setText(ClingCommonUtil.toSpannable(str_weight_range_txt, 11, getResources()
                .getColor(R.color.black_overlay)));

    }

    /**
     * Moves the label with id TextViewR along its bar by changing only its start margin in a
     * cloned ConstraintSet and applying that set back to clay.
     */
    private void setIndicatorPosition(ConstraintLayout clay, int TextViewR, float min, float max, int pbWidth, float value) {

        // The value is clamped to [min, max] first, so readings outside the bar's scale pin the
        // label to one end.
        if (value <= min) {
            value = min;
        }
        else if (value >= max) {
            value = max;
        }
        ConstraintSet set = new ConstraintSet();
        set.clone(clay);
        // The margin is the value's share of the bar width. For example, BMI 22.9 on a 1000 px bar
        // gives (22.9 - 15) / 25 * 1000 = 316 px.
        int iBias = (int) ((value - min) / (max - min) * pbWidth);
        // The value from dp2px(25f) is subtracted so the label is centred on the point rather than
        // starting at it.
        iBias = iBias - ClingCommonUtil.dp2px(25f);
        if (iBias <= 0) {
            iBias = 0;
        }
        // The upper clamp uses dp2px(50f), so the label's start margin never goes past the bar
        // width minus that amount.
        if (iBias >= pbWidth - ClingCommonUtil.dp2px(50f)) {
            iBias = pbWidth - ClingCommonUtil.dp2px(50f);
        }
        set.setMargin(TextViewR, ConstraintSet.START, iBias);
        set.applyTo(clay);
    }

    /**
     * Styles the wheel, fills it with resValueList and selects the entry equal to currentValue;
     * when no entry matches, indexOf's -1 is passed on to setCurrentItem.
     */
    private void setupHeightWheel(WheelView wv, String[] resValueList, String currentValue) {
        wv.setTextsize(ClingCommonUtil.sp2px(18));
        wv.setvalueTextsize(ClingCommonUtil.sp2px(20));
        wv.setVisibleItems(5);
        wv.setLabelColor(getResources().getColor(R.color.black_overlay));
        wv.setLabelSelectColor(getResources().getColor(R.color.tortavia_font_black));
        wv.setItemPading(String.valueOf(ClingCommonUtil.sp2px(10)));

        wv.setAdapter(new ArrayWheelAdapter(resValueList));
        wv.setCurrentItem(indexOf(resValueList, currentValue));
        wv.setCyclic(false);
    }

    private void showWeightPopup() {
        // The dialog cannot be dismissed by touching outside or by Back, so it closes only through
        // its save or cancel button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        final View view = getActivity().getLayoutInflater().inflate(R.layout
                .view_weightrecmanual_weightpop, null);
        final AlertDialog dialog = builder.create();

        dialog.setView(view, 0, 0, 0, 0);
        dialog.setCancelable(false);
        dialog.show();
        TextView txtv_recnowsave = (TextView) view.findViewById(R.id.Txtv_WeightRecManualNew_MainRecNowSave);
        TextView txtv_recnowcancel = (TextView) view.findViewById(R.id.Txtv_WeightRecManualNew_MainRecNowCancel);

        ruler = (ClingRulerView) view.findViewById(R.id.Ruler_WeightRecManualNew_MainRecNow);


        UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
        // Falls back to the profile weight when there is no stored record, as updateViews() does.
        float weight = 0;

        // Retrieve latest weight in DB
        ArrayList<WeightRecord> wprList = HealthRecordDao.getInstance().getRecentWeightRecords(1);
        if (wprList != null && wprList.size() > 0) {
            weight = (float) wprList.get(0).getWeight();
        } else {
            weight = userProfile.weight;
        }

        // The ruler works in integer tenths of a kilogram. For example, 72.35 kg becomes 723, so
        // both the seed value and the ruler position drop anything past one decimal.
        iRulerResult = (int) (weight * 10);

        ruler.setCurrentValue((int) (weight * 10));
        ruler.setScrollingListener(rulerListener);

        txtv_RulerValueTxt = (TextView) view.findViewById(R.id.Txtv_WeightRecManualNew_MainRecNowValue);
        // This label shows the full float rounded by "%.1f", while the ruler and iRulerResult hold
        // the truncated tenths value.
        txtv_RulerValueTxt.setText(String.format("%.1f", weight));

        txtv_recnowsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving without moving the ruler reports the seeded value from above.
                weightListener.onWeightSelected(iRulerResult);
                dialog.dismiss();
            }
        });
        txtv_recnowcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    private void showHeightPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);

        final View view = getActivity().getLayoutInflater().inflate(R.layout
                .view_weightrecmanual_heightpop, null);
        final AlertDialog dialog = builder.create();

        dialog.setView(view, 0, 0, 0, 0);
        dialog.setCancelable(false);
        dialog.show();
        // After show() the dialog window is sized to the full screen width and to the height its
        // content needs.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);

        WheelView wv = (WheelView) view.findViewById(R.id.Wheel_FragmentWeightMain_HeightPopWheel);


        String[] resValueList = getResources().getStringArray(R.array
                .StringArray_social_myprofile_height);
        UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
        // The float height is cast down to whole centimetres, and the unit string is appended so
        // the text can match an entry in the height string array.
        int iUserProfileHeight = (int) userProfile.height;
        String userProfileheight = iUserProfileHeight + getString(R.string.Text_Unit_CentiMeter);
        // Start from the shown height so saving without scrolling keeps it
        iHeightResult = iUserProfileHeight;
        setupHeightWheel(wv, resValueList, userProfileheight);
        // Added after setupHeightWheel, so the initial setCurrentItem is made before this listener
        // is attached.
        wv.addScrollingListener(wheelListener);


        TextView txtv_heightpopsave = (TextView) view.findViewById(R.id.Txtv_WeightRecManualNew_HeightPopSave);
        TextView txtv_heightpopcancel = (TextView) view.findViewById(R.id.Txtv_WeightRecManualNew_HeightPopCancel);

        txtv_heightpopsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports whole centimetres, taken either from the profile height or from the last
                // wheel stop.
                heightListener.onHeightSelected(iHeightResult);
                dialog.dismiss();
            }
        });
        txtv_heightpopcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Only the end of a scroll matters here; the wheel's final item text is parsed back into
     * centimetres.
     */
    private final OnWheelScrollListener wheelListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            String current = wheel.getCurrentItemValue();
            // The item text is split on the centimetre unit string and the part before it is kept.
            // For example, "175" followed by the unit gives "175".
            String value = current.split(getString(R.string.Text_Unit_CentiMeter))[0];

            // Integer.parseInt throws if the text before the unit is not a plain integer.
            iHeightResult = Integer.parseInt(value);

        }
    };


    /**
     * Routes each tap by view id: the nav image calls bmiListener, and the two text views open the
     * weight and height dialogs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.Imgv_WeightRecManualNew_MainBMIUnitNav2BMI:
                    bmiListener.onBmiNavClicked();
                    break;
                case R.id.Txtv_WeightRecManualNew_MainRecNow:
                    showWeightPopup();
                    break;
                // Last case with no break; ids that don't match any case are ignored.
                case R.id.Txtv_WeightRecManualNew_MainHeightUnitInputAgain:
                    showHeightPopup();
            }
        }
    };

    /**
     * Only value changes are handled; scroll start and end do nothing.
     */
    private ClingRulerView.OnScrollingListener<String> rulerListener = new ClingRulerView.OnScrollingListener<String>() {
        @Override
        public void onScrollStart(ClingRulerView view) {
        }

        @Override
        public void onScrollEnd(ClingRulerView view) {
        }

        @Override
        public void onValueChanged(ClingRulerView view, String oldValue, String newValue) {


            // newValue is the ruler reading in tenths of a kilogram as text; it becomes the value
            // that the save button sends.
            Integer value = Integer.valueOf(newValue);
            iRulerResult = value;

            // Divided by 10 for display. For example, 723 is shown as "72.3".
            Float f_rulerresult = Float.valueOf(value) / 10.0f;
            txtv_RulerValueTxt.setText(String.format("%.1f", f_rulerresult));
        }
    };

}
