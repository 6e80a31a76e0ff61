/*
 * Shows one row of a group statistics breakdown: an icon, a label, a highlighted people count and
 * a progress bar holding that count's share of a total. The constructor inflates the row layout
 * and keeps handles to its four child views. A caller then passes everything through setData,
 * which stores the group type, subtype and both counts in fields and hands off to one of three
 * binders. Each binder reads those fields, so setData must assign all of them before it
 * dispatches. The device binder picks an icon and name per device subtype, while the two age
 * binders hide the icon and label five age bands.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;

public class ClingDeviceUserPercentView extends RelativeLayout {
    private String tag = ClingDeviceUserPercentView.class.getSimpleName();

    private View itemView = null;

    private ImageView iconView = null;

    private TextView nameView = null;

    private TextView countView = null;

    private ProgressBar percentBar = null;

    /**
     * groupType picks the binder: 0 is the device list, and 1 and 2 are age-band lists that differ
     * only in the progress drawable. subtype then indexes the rows within that group.
     */
    private int groupType = 0;
    private int subtype = 0;
    /**
     * totalCount is the denominator and peopleCount the numerator of the bar percentage; only
     * setData assigns them.
     */
    private int totalCount = 0;
    private int peopleCount = 0;

    protected Context context;
    protected AttributeSet attributes;

    public ClingDeviceUserPercentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.attributes = attrs;

        LogUtil.trace(tag);

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // With a null parent, inflate returns the layout unattached, so the row is added to this
        // layout by addView at the end of the constructor.
        itemView = layoutInflater.inflate(R.layout.view_group_devicegenderageitem, null, true);

        iconView = (ImageView) itemView.findViewById(R.id.Imgv_Social_Group_Statistics_DeviceItemIcon);
        nameView = (TextView) itemView.findViewById(R.id.Txtv_Social_Group_Statistics_DeviceItemName);
        countView = (TextView) itemView.findViewById(R.id.Txtv_Social_Group_Statistics_DeviceItemUserCount);
        percentBar = (ProgressBar) itemView.findViewById(R.id.Pbar_Social_Group_Statistics_DeviceItemPercent);

        addView(itemView);
    }

    // subtype is the device type
    private void bindDeviceView() {

        // Subtypes 0 to 15 each set an icon and a name, and 11 and 12 share one entry. Any other
        // value matches no case, so the icon and name keep whatever they showed before.
        switch (this.subtype) {
            case 0:
                iconView.setImageResource(R.drawable.clingnewicon_3x);
                this.nameView.setText(R.string.Text_Device_Cling);
                break;
            case 1:
                iconView.setImageResource(R.drawable.clingband_uv_3x);
                this.nameView.setText(R.string.Text_Device_Clingband);
                break;

            case 2:
                iconView.setImageResource(R.drawable.clingband_nfc_3x);
                this.nameView.setText(R.string.Text_Device_ClingNband);
                break;

            case 3:
                iconView.setImageResource(R.drawable.clingband_voc_3x);
                this.nameView.setText(R.string.Text_Device_ClingVband);
                break;

            case 4:
                iconView.setImageResource(R.drawable.rainflowericon_3x);
                this.nameView.setText(R.string.Text_Device_ClingRband);
                break;

            case 5:
                iconView.setImageResource(R.drawable.clingband2_3x);
                this.nameView.setText(R.string.Text_Device_Finance);
                break;

            case 6:
                iconView.setImageResource(R.drawable.clingtrink_menulogo_3x);
                this.nameView.setText(R.string.Text_Device_ClingTrink);
                break;

            case 7:
                iconView.setImageResource(R.drawable.cling_pace_3x);
                this.nameView.setText(R.string.Text_Device_Pace);
                break;

            case 8:
                iconView.setImageResource(R.drawable.gogps_menu);
                this.nameView.setText(R.string.Text_Device_Leap);
                break;

            case 9:
                iconView.setImageResource(R.drawable.aura_3x);
                this.nameView.setText(R.string.Text_Device_Aura);
                break;

            case 10:
                iconView.setImageResource(R.drawable.thermo_3x);
                this.nameView.setText(R.string.Text_Device_Thermo);
                break;
            case 11:
            case 12:
                iconView.setImageResource(R.drawable.thermo_3x);
                this.nameView.setText(R.string.Text_Device_ETETH07);
                break;
            case 13:
                iconView.setImageResource(R.drawable.peak_3x);
                this.nameView.setText(R.string.Text_Device_PEAK);
                break;
            case 14:
                iconView.setImageResource(R.drawable.gomore_hrm_3x);
                this.nameView.setText(R.string.Text_Device_HrStrap);
                break;
            case 15:
                iconView.setImageResource(R.drawable.msgfaq_3x);
                this.nameView.setText(R.string.Text_Device_ClingOthers);
                break;
        }

        SpannableStringBuilder spannableStringBuilder = ClingCommonUtil.buildHighlightedText(
                String.format(this.getResources().getString(R.string.Text_Social_Group_Statistics_PeopleCount), this.peopleCount), 9, -1);

        this.countView.setText(spannableStringBuilder);

        // Float division keeps the fraction before truncation: 30 of 120 gives 0.25 * 100 = 25.
        // With totalCount 0 the quotient is Infinity, or NaN when peopleCount is also 0, and the
        // int cast turns these into Integer.MAX_VALUE or 0.
        int percent = (int) ((float) this.peopleCount / this.totalCount * 100);

        // The progress drawable is set on every bind, so a reused row takes the bar style of its
        // current group type.
        this.percentBar.setProgressDrawable(getResources().getDrawable(R.drawable.group_device_progressbarbg));
        this.percentBar.setProgress(percent);
    }

    // subtype is the age group
    private void bindBoysView() {

        // Age bands have no icon. Nothing in this class sets the icon back to VISIBLE, so a row
        // that has shown an age band keeps the icon hidden even if it is later bound as a device.
        iconView.setVisibility(View.GONE);

        // Subtypes 0 to 4 map to age bands in ten-year steps from under 20 to over 50. Other
        // values leave the label unchanged.
        switch (this.subtype) {
            case 0: {
                this.nameView.setText("< 20");
            }
            break;
            case 1:
                this.nameView.setText("20 - 30");

                break;
            case 2:
                this.nameView.setText("30 - 40");

                break;
            case 3:
                this.nameView.setText("40 - 50");

                break;

            case 4:
                this.nameView.setText("> 50");
                break;
        }

        SpannableStringBuilder spannableStringBuilder = ClingCommonUtil.buildHighlightedText(
                String.format(this.getResources().getString(R.string.Text_Social_Group_Statistics_PeopleCount), this.peopleCount), 9, -1);

        this.countView.setText(spannableStringBuilder);

        // Same share formula as the device binder, for example 5 of 20 gives 25.
        int percent = (int) ((float) this.peopleCount / this.totalCount * 100);

        this.percentBar.setProgressDrawable(getResources().getDrawable(R.drawable.group_boys_progressbarbg));
        this.percentBar.setProgress(percent);

    }

    // subtype is the age group
    private void bindGirlsView() {

        // Mirrors bindBoysView; only the progress drawable differs.
        iconView.setVisibility(View.GONE);

        switch (this.subtype) {
            case 0: {
                this.nameView.setText("< 20");
            }
            break;
            case 1:
                this.nameView.setText("20 - 30");

                break;
            case 2:
                this.nameView.setText("30 - 40");

                break;
            case 3:
                this.nameView.setText("40 - 50");

                break;

            case 4:
                this.nameView.setText("> 50");
                break;
        }

        SpannableStringBuilder spannableStringBuilder = ClingCommonUtil.buildHighlightedText(
                String.format(this.getResources().getString(R.string.Text_Social_Group_Statistics_PeopleCount), this.peopleCount), 9, -1);

        this.countView.setText(spannableStringBuilder);

        int percent = (int) ((float) this.peopleCount / this.totalCount * 100);

        this.percentBar.setProgressDrawable(getResources().getDrawable(R.drawable.group_girls_progressbarbg));
        this.percentBar.setProgress(percent);
    }


    /**
     * Stores all four values first, because the binders read them from fields rather than from
     * parameters. A type other than 0, 1 or 2 stores the values but updates no view.
     */
    public void setData(int type, int subType, int totalCount, int count) {
        this.groupType = type;
        this.subtype = subType;
        this.totalCount = totalCount;
        this.peopleCount = count;

        switch (this.groupType) {
            case 0:
                bindDeviceView();
                break;
            case 1:
                bindBoysView();
                break;
            case 2:
                bindGirlsView();
                break;
        }

    }
}
