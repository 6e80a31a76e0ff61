/*
 * Shows a BMI summary. The fragment fills its views only when onHiddenChanged reports it visible,
 * so onCreateView must have run first. It reads the current profile's height and the first stored
 * weight record, then computes BMI as weight divided by height in metres squared. It writes the
 * value, its range and category texts, and formatted weight and height labels.
 */
package com.tortavia.cling.homepage.smartweight;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.database2.HealthRecordDao;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.util.AppState;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BmiFragment extends Fragment {

    /**
     * These five views are looked up once in onCreateView and filled only when the fragment is
     * shown.
     */
    private TextView bmiValueView;

    private TextView weightView;

    private TextView heightView;

    private TextView bmiStateView;

    private TextView bodyTypeView;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View bmiView = inflater.inflate(R.layout.fragment_weightrecmanual_bmi,container,false);

        bmiValueView =  (TextView) bmiView.findViewById(R.id.Txtv_WeightRecManualNew_BMIValue);
        weightView = (TextView) bmiView.findViewById(R.id.tv_bmi_weight_value);
        heightView =  (TextView) bmiView.findViewById(R.id.tv_bmi_height_value);
        bmiStateView =  (TextView) bmiView.findViewById(R.id.bmi_state);
        bodyTypeView =  (TextView) bmiView.findViewById(R.id.bmi_body_type_state);

        return bmiView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){

        }else{
            //when bmi tab shows up
            float height = AppState.getInstance().getCurrentProfile().height/100.0f;
            // Only the first element of the returned list is read, and it is shown with the kg
            // unit.
            ArrayList<WeightRecord> records = HealthRecordDao.getInstance().getWeightRecords(1);
            // With no stored records the weight stays 0, so BMI is 0. A zero height gives 0 too.
            float weightValue = 0.0f;
            if(records!=null&&records.size()>0)
                weightValue = (float)records.get(0).getWeight();
            // Example: a profile height of 175 becomes 1.75 m, and a weight of 70 gives 70 /
            // 3.0625 ≈ 22.86, which the #0.0 format shows as 22.9.
            float bmiValue = height > 0 ? weightValue/(height*height) : 0f;
            bmiStateView.setText(ClingCommonUtil.getBmiRangeText(bmiValue));

            bodyTypeView.setText(ClingCommonUtil.getBmiCategoryText(bmiValue));
            DecimalFormat df = new DecimalFormat("#0.0");
            bmiValueView.setText(df.format(bmiValue));

            // Float concatenation gives text like 70.0 followed by the unit, and the span sets the
            // last two characters of the whole string to 25 pixels.
            SpannableStringBuilder builder = new SpannableStringBuilder(weightValue+getResources().getString(R.string.kg));
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(25);
            builder.setSpan(sizeSpan,builder.length()-2
                    ,builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            weightView.setText(builder);



            DecimalFormat df2 = new DecimalFormat("#0.00");
            String sHeight = "( " + df2.format(height) +
                    getResources().getString(R.string.Text_Unit_Meter) + " )";
            SpannableStringBuilder builderHeight = new SpannableStringBuilder(sHeight);
            // The text ends with the unit and then " )", so the span from length-3 to length-2
            // covers only the unit's final character. For example, 1.75 is shown as "( 1.75" plus
            // the unit and " )".
            builderHeight.setSpan(new AbsoluteSizeSpan(25)
                    ,builderHeight.length()-3,builderHeight.length()-2,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            heightView.setText(builderHeight);


        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
