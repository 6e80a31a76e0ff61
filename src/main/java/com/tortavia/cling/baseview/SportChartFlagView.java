/*
 * Shows one text block beside a flag icon, using a left and a right text view that always carry
 * the same text while setPos decides which one is visible. The constructor inflates the layout,
 * binds the three child views and registers a one-shot layout listener that stores the icon's
 * measured width in lineSpace. getFlagSpaceLeft adds the left text's width, the icon's left margin
 * and half of lineSpace, so it gives meaningful values only after the first layout pass.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;

public class SportChartFlagView extends ClingBaseView {
 
  private String logTag = SportChartFlagView.class.getSimpleName();
  private TextView leftText;
  private TextView rightText;
  private ImageView flagIcon;
  private Context viewContext;
  /**
   * Public so callers can tell whether lineSpace has been captured yet; it turns false in the
   * first global layout callback.
   */
  public boolean firstLayout = true;
  /**
   * Flag icon's measured width in pixels; it stays zero until the first layout has run.
   */
  public int lineSpace;

  public SportChartFlagView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LogUtil.init(logTag);
    this.viewContext = context;
    View view;

    LayoutInflater mInflater = LayoutInflater.from(context);
    // The layout is inflated without a parent and then added at index 0, so it is drawn before any
    // other children of this view.
    view = mInflater.inflate(R.layout.view_sports_chart_flag, null, true);
    bindViews(view, context, attrs);
    addView(view, 0);

    // record the flag icon's measured width once, after the first layout
    flagIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (firstLayout) {
          lineSpace = flagIcon.getMeasuredWidth();
        }
        firstLayout = false;
        // Unregisters so the callback runs only once; firstLayout also keeps any later call from
        // changing lineSpace.
        flagIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
    });
  }

  public void setLeftPadding(int left, int top, int right, int bottom) {
    leftText.setPadding(left, top, right, bottom);
  }

  public void bindViews(View view, Context context, AttributeSet attrs) {
    flagIcon = (ImageView) view.findViewById(R.id.ImageView_sports_chart_flag);
    leftText = (TextView) view.findViewById(R.id.TextView_sports_chart_flag_left);
    rightText = (TextView) view.findViewById(R.id.TextView_sports_chart_flag_right);

  }

  public void setSmallTwoLines(String line1, String line2) {
    // Joins the lines with a newline and hands the result to the shared highlight helper, then
    // shows it in both text views.
    SpannableStringBuilder ssb = ClingCommonUtil.buildHighlightedText(line1 + "\n" + line2, 9, -1);
    setText(ssb);
  }

  public void setThreeLines(String line1, String line2, String line3) {
    setText(line1 + "\n" + line2 + "\n" + line3);

  }

  public void setRightPadding(int left, int top, int right, int bottom) {
    rightText.setPadding(left, top, right, bottom);
  }

  public void setTwoLines(String line1, String line2) {
    setText(line1 + "\n" + line2);
  }

  /**
   * Returns the horizontal offset of the flag's centre from the left edge: left text width plus
   * the icon's left margin plus half of lineSpace. For example, 120 px of text, an 8 px margin and
   * a 24 px icon give 120 + 8 + 12 = 140. Before layout, both widths are zero, so the result is
   * just the margin.
   */
  public int getFlagSpaceLeft() {
    int space1 = this.leftText.getWidth();
    LogUtil.debug(logTag, "space1 is " + space1);
    // The cast requires the flag icon's parent in the inflated layout to be a RelativeLayout; any
    // other parent throws ClassCastException.
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flagIcon.getLayoutParams();
    LogUtil.debug(logTag, "lp.leftMargin is " + lp.leftMargin);

    int space2 = space1 + lp.leftMargin;
    LogUtil.debug(logTag, "space2 is " + space2);
    int linespace1 = flagIcon.getWidth();
    LogUtil.debug(logTag, "linespace1 is " + linespace1);
    int linespace2 = lineSpace;
    LogUtil.debug(logTag, "linespace2 is " + linespace2);

    int space3 = space2 + linespace2 / 2;
    LogUtil.debug(logTag, "space3 is " + space3);

    return space3;
  }

  public void setFlagMarginBottom(int margin) {
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flagIcon.getLayoutParams();
    lp.bottomMargin = margin;
    flagIcon.setLayoutParams(lp);
  }

  public void setImgvFlagRes(int resId) {
    flagIcon.setImageResource(resId);
  }

  /**
   * true shows the right text and hides the left one, and false does the reverse. INVISIBLE keeps
   * the hidden view's space in the layout, so the flag does not shift.
   */
  public void setPos(boolean flag) {
    if (flag) {
      leftText.setVisibility(View.INVISIBLE);
      rightText.setVisibility(View.VISIBLE);
    } else {
      leftText.setVisibility(View.VISIBLE);
      rightText.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Each setText overload ignores null and keeps the previous text. Otherwise it writes the same
   * content into both text views, so switching sides with setPos never needs new text.
   */
  public void setText(SpannableString text) {
    if (text != null) {
      leftText.setText(text);
      rightText.setText(text);
    }
  }

  public void setText(SpannableStringBuilder text) {
    if (text != null) {
      leftText.setText(text);
      rightText.setText(text);
    }
  }

  public void setText(String text) {
    if (text != null) {
      leftText.setText(text);
      rightText.setText(text);
    }
  }

  /**
   * Only the value 1 selects top-left gravity; every other value centres the text.
   */
  public void setTextAlign(int align) {
    if (align != 1) {
      leftText.setGravity(Gravity.CENTER);
      rightText.setGravity(Gravity.CENTER);
    } else {
      leftText.setGravity(Gravity.LEFT | Gravity.TOP);
      rightText.setGravity(Gravity.LEFT | Gravity.TOP);
    }
  }

  /**
   * TextView.setTextSize(float) reads the value as scaled pixels (sp).
   */
  public void setTextSize(int size) {
    leftText.setTextSize(size);
    rightText.setTextSize(size);
  }

}
