/*
 * Compound view for one year that shows a title and twelve month cells. Clicking a cell reports
 * the year and that month, 1 to 12, to an OnMonthSelectedListener. setSelectedMonth repaints the
 * cells so at most one is highlighted, and clicking does not repaint anything, so a caller that
 * wants the clicked cell shown as selected calls setSelectedMonth from the listener. The year
 * comes from the only public constructor, which chains to the private one that inflates the layout
 * and wires the cells.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;

public class YearUnitView extends ClingBaseView {
    private static final String TAG = YearUnitView.class.getSimpleName();

    private View rootView = null;
    /**
     * Only the three-argument constructor is public and it always overwrites this value, so 2021
     * never reaches the title.
     */
    private int year = 2021;

    private TextView titleText;
    private GridLayout monthContainer;
    /**
     * Field unitNText is the cell for month N. highlightUnit and monthClickListener both rely on
     * that numbering.
     */
    private TextView unit12Text;
    private TextView unit11Text;
    private TextView unit10Text;
    private TextView unit9Text;
    private TextView unit8Text;
    private TextView unit7Text;
    private TextView unit6Text;
    private TextView unit5Text;
    private TextView unit4Text;
    private TextView unit3Text;
    private TextView unit2Text;
    private TextView unit1Text;

    /**
     * This stays null until setOnMonthSelectedListener is called. It must be set before any cell
     * is clicked, since onClick calls it without a check.
     */
    private OnMonthSelectedListener monthListener;

    /**
     * Private, so callers go through the year constructor. It inflates the layout, finds the title
     * and the twelve cells, and gives every cell the same click listener.
     */
    private YearUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.setTag(TAG);
        this.context = context;
        // With a null parent the attach flag has no effect; the inflated tree is added by addView
        // on the next line.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.view_year_unit, null, true);
        this.addView(this.rootView);

        // titleText must be found here because the year constructor writes to it right after this
        // constructor returns.
        titleText=(TextView)rootView.findViewById(R.id.Txtv_YearUnit_Title);
        monthContainer=(GridLayout)rootView.findViewById(R.id.Glay_YearUnit_MonthContainer);
        this.unit12Text=(TextView)rootView.findViewById(R.id.Txtv_YearUnit_Unit12);
        this.unit11Text=(TextView)rootView.findViewById(R.id.Txtv_YearUnit_Unit11);
        this.unit10Text=(TextView)rootView.findViewById(R.id.Txtv_YearUnit_Unit10);
        this.unit9Text=(TextView)rootView.findViewById(R.id.Txtv_YearUnit_Unit9);
        this.unit8Text=(TextView)rootView.findViewById(R.id.Txtv_YearUnit_Unit8);
        this.unit7Text=(TextView)rootView.findViewById(R.id.Txtv_YearUnit_Unit7);
        this.unit6Text=(TextView)rootView.findViewById(R.id.Txtv_YearUnit_Unit6);
        this.unit5Text=(TextView)rootView.findViewById(R.id.Txtv_YearUnit_Unit5);
        this.unit4Text=(TextView)rootView.findViewById(R.id.Txtv_YearUnit_Unit4);
        this.unit3Text=(TextView)rootView.findViewById(R.id.Txtv_YearUnit_Unit3);
        this.unit2Text=(TextView)rootView.findViewById(R.id.Txtv_YearUnit_Unit2);
        this.unit1Text=(TextView)rootView.findViewById(R.id.Txtv_YearUnit_Unit1);

        // One shared listener serves all twelve cells and tells them apart by view id.
        this.unit12Text.setOnClickListener(monthClickListener);
        this.unit11Text.setOnClickListener(monthClickListener);
        this.unit10Text.setOnClickListener(monthClickListener);
        this.unit9Text.setOnClickListener(monthClickListener);
        this.unit8Text.setOnClickListener(monthClickListener);
        this.unit7Text.setOnClickListener(monthClickListener);
        this.unit6Text.setOnClickListener(monthClickListener);
        this.unit5Text.setOnClickListener(monthClickListener);
        this.unit4Text.setOnClickListener(monthClickListener);
        this.unit3Text.setOnClickListener(monthClickListener);
        this.unit2Text.setOnClickListener(monthClickListener);
        this.unit1Text.setOnClickListener(monthClickListener);

    }

    /**
     * The chained call runs first, so titleText exists before the title is set. The year is
     * formatted with the default locale and followed by 年.
     */
    public YearUnitView(Context context, AttributeSet attrs, int year) {
        this(context, attrs);
        this.year=year;
        this.titleText.setText(String.format("%d年", year));
    }

    public interface OnMonthSelectedListener {
        /**
         * Receives the view's own year and the clicked month, 1 to 12.
         */
        void onMonthSelected(int canlendarYear, int month);
    }

    /**
     * Restores all twelve cells to the unselected look, a grey-outlined white background with
     * deep-grey text.
     */
    public void resetUnitStyles() {
        // Backgrounds and text colours are reset in separate passes. Both must be restored, since
        // highlightUnit changes both.
        unit12Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_stroke_grey_solid_white));
        unit11Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_stroke_grey_solid_white));
        unit10Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_stroke_grey_solid_white));
        unit9Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_stroke_grey_solid_white));
        unit8Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_stroke_grey_solid_white));
        unit7Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_stroke_grey_solid_white));
        unit6Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_stroke_grey_solid_white));
        unit5Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_stroke_grey_solid_white));
        unit4Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_stroke_grey_solid_white));
        unit3Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_stroke_grey_solid_white));
        unit2Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_stroke_grey_solid_white));
        unit1Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_stroke_grey_solid_white));

        unit12Text.setTextColor(this.getResources().getColor(R.color.cloudhealth_font_deepgrey));
        unit11Text.setTextColor(this.getResources().getColor(R.color.cloudhealth_font_deepgrey));
        unit10Text.setTextColor(this.getResources().getColor(R.color.cloudhealth_font_deepgrey));
        unit9Text.setTextColor(this.getResources().getColor(R.color.cloudhealth_font_deepgrey));
        unit8Text.setTextColor(this.getResources().getColor(R.color.cloudhealth_font_deepgrey));
        unit7Text.setTextColor(this.getResources().getColor(R.color.cloudhealth_font_deepgrey));
        unit6Text.setTextColor(this.getResources().getColor(R.color.cloudhealth_font_deepgrey));
        unit5Text.setTextColor(this.getResources().getColor(R.color.cloudhealth_font_deepgrey));
        unit4Text.setTextColor(this.getResources().getColor(R.color.cloudhealth_font_deepgrey));
        unit3Text.setTextColor(this.getResources().getColor(R.color.cloudhealth_font_deepgrey));
        unit2Text.setTextColor(this.getResources().getColor(R.color.cloudhealth_font_deepgrey));
        unit1Text.setTextColor(this.getResources().getColor(R.color.cloudhealth_font_deepgrey));
    }

    public void setSelectedMonth(int month) {//month is 1~12
        // Every cell is reset first, so the previous highlight is cleared before the new one is
        // drawn. A month of 0 stops after the reset and leaves nothing selected.
        this.resetUnitStyles();
        if (month==0) {
            return;
        }
        this.highlightUnit(month);
    }

    /**
     * Paints one cell as selected with a blue background and white text. It does not reset the
     * others, so calling it directly can leave several highlighted, while setSelectedMonth keeps
     * at most one.
     */
    public void highlightUnit(int month) {
        switch (month) {
            case 1:
            {
                // Case N paints unitNText, matching the id that onClick maps back to N, so a
                // clicked cell and its highlight are the same view.
                unit1Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_solid_blue));
                unit1Text.setTextColor(this.getResources().getColor(R.color.white));
                break;
            }
            case 2:
            {
                unit2Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_solid_blue));
                unit2Text.setTextColor(this.getResources().getColor(R.color.white));
                break;
            }
            case 3:
            {
                unit3Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_solid_blue));
                unit3Text.setTextColor(this.getResources().getColor(R.color.white));
                break;
            }
            case 4:
            {
                unit4Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_solid_blue));
                unit4Text.setTextColor(this.getResources().getColor(R.color.white));
                break;
            }
            case 5:
            {
                unit5Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_solid_blue));
                unit5Text.setTextColor(this.getResources().getColor(R.color.white));
                break;
            }
            case 6:
            {
                unit6Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_solid_blue));
                unit6Text.setTextColor(this.getResources().getColor(R.color.white));
                break;
            }
            case 7:
            {
                unit7Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_solid_blue));
                unit7Text.setTextColor(this.getResources().getColor(R.color.white));
                break;
            }
            case 8:
            {
                unit8Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_solid_blue));
                unit8Text.setTextColor(this.getResources().getColor(R.color.white));
                break;
            }
            case 9:
            {
                unit9Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_solid_blue));
                unit9Text.setTextColor(this.getResources().getColor(R.color.white));
                break;
            }
            case 10:
            {
                unit10Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_solid_blue));
                unit10Text.setTextColor(this.getResources().getColor(R.color.white));
                break;
            }
            case 11:
            {
                unit11Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_solid_blue));
                unit11Text.setTextColor(this.getResources().getColor(R.color.white));
                break;
            }
            case 12:
            {
                unit12Text.setBackground(this.getResources().getDrawable(R.drawable.corner_10dp_solid_blue));
                unit12Text.setTextColor(this.getResources().getColor(R.color.white));
                break;
            }
            // Values outside 1 to 12 change nothing.
            default: return;
        }
    }

    public void setOnMonthSelectedListener(OnMonthSelectedListener l) {
        // Replaces any earlier listener; only one is kept.
        monthListener=l;
    }

    private View.OnClickListener monthClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts at 1, but only the twelve cells carry this listener, so one of the cases
            // below always sets the month.
            int month=1;
            switch (v.getId()) {
                case R.id.Txtv_YearUnit_Unit12:  {month=12;break;}
                case R.id.Txtv_YearUnit_Unit11:  {month=11;break;}
                case R.id.Txtv_YearUnit_Unit10:  {month=10;break;}
                case R.id.Txtv_YearUnit_Unit9:  {month=9;break;}
                case R.id.Txtv_YearUnit_Unit8:  {month=8;break;}
                case R.id.Txtv_YearUnit_Unit7:  {month=7;break;}
                case R.id.Txtv_YearUnit_Unit6:  {month=6;break;}
                case R.id.Txtv_YearUnit_Unit5:  {month=5;break;}
                case R.id.Txtv_YearUnit_Unit4:  {month=4;break;}
                case R.id.Txtv_YearUnit_Unit3:  {month=3;break;}
                case R.id.Txtv_YearUnit_Unit2:  {month=2;break;}
                case R.id.Txtv_YearUnit_Unit1:   {month=1;break;}
                default: break;
            }
            // Reports the year set at construction; nothing here repaints the cells.
            monthListener.onMonthSelected(year,month);
        }
    };



}
