/*
 * Provides the header of a friend ranking screen: a search box, a steps/sleep toggle and four
 * time-range tabs. One shared click listener maps the clicked view to a restyle step and a
 * FriendTopListener callback. Toggle index 0 is steps and 1 is sleep; range 0 to 3 is daily,
 * weekly, monthly and yearly. Every selection and every search clears the search box's focus and
 * hides the keyboard. With no listener set, clicks do nothing at all, not even restyling, and the
 * keyboard search action is consumed without a callback.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;

public class SocialFriendTopView extends ClingBaseView {
    private static final String logTag = SocialFriendTopView.class.getSimpleName();

    public ImageView
                searchButton;
    public EditText
                searchText;
    public TextView rankValueText;
    public View stepControl;
    public TextView stepControlText;
    public View sleepControl;
    public TextView sleepControlText;
    public TextView dailyText;
    public TextView weeklyText;
    public TextView monthlyText;
    public TextView yearlyText;

    /**
     * Highlighted toggle index, set by selectStepTab; starts at steps.
     */
    private int selectedTab = 0;
    /**
     * Highlighted time-range index, set by selectTimeRange; starts at daily.
     */
    private int selectedTimeRange = 0;

    private FriendTopListener listener;

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // This early return comes before any restyling, so without a listener the tabs never
            // change appearance on click.
            if (listener == null) {
                return;
            }
            if (view.equals(searchButton)) {
                submitSearch();
            } else if (view.equals(stepControl)) {
                selectStepTab(0);
                listener.onStepClick();
            } else if (view.equals(sleepControl)) {
                selectStepTab(1);
                listener.onSleepClick();
            } else if (view.equals(dailyText)) {
                selectTimeRange(0);
                listener.onDailyClick();
            } else if (view.equals(weeklyText)) {
                selectTimeRange(1);
                listener.onWeeklyClick();
            } else if (view.equals(monthlyText)) {
                selectTimeRange(2);
                listener.onMonthlyClick();
            } else if (view.equals(yearlyText)) {
                selectTimeRange(3);
                listener.onYearlyClick();
            }
        }

    };

    public interface FriendTopListener {
        void onStepClick();

        void onSearch(String text);

        void onSleepClick();

        void onDailyClick();

        void onWeeklyClick();

        void onMonthlyClick();

        void onYearlyClick();
    }

    /**
     * initViews does all lookups, the initial tab styling and the listener binding, so the layout
     * is added only after it is fully wired.
     */
    public SocialFriendTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.enableTag(logTag);

        View rootView = LayoutInflater.from(context).inflate(R.layout.view_social_friend_top, null, true);
        initViews(rootView, context, attrs);
        addView(rootView, 0);
    }


    /**
     * Values other than 0 and 1 still update selectedTab and hide the keyboard, but they leave
     * both controls' colours unchanged.
     */
    private void selectStepTab(int tab) {
        selectedTab = tab;
        searchText.clearFocus();
        ClingCommonUtil.hideKeyboard(context, searchText);
        if (tab == 0) {
            stepControl.setBackgroundColor(getResources().getColor(R.color.tortavia_walk));
            stepControlText.setTextColor(Color.WHITE);
            sleepControl.setBackgroundColor(Color.WHITE);
            sleepControlText.setTextColor(getResources().getColor(R.color.tortavia_blue));
        } else if (tab == 1) {
            sleepControl.setBackgroundColor(getResources().getColor(R.color.tortavia_sleep));
            sleepControlText.setTextColor(Color.WHITE);
            stepControl.setBackgroundColor(Color.WHITE);
            stepControlText.setTextColor(getResources().getColor(R.color.tortavia_blue));
        }
    }

    /**
     * Selected gives a blue background with white text; unselected swaps the two colours, so
     * exactly one time tab looks filled after selectTimeRange.
     */
    private void setTabStyle(TextView tab, boolean selected) {
        if (selected) {
            tab.setBackgroundColor(getResources().getColor(R.color.tortavia_blue));
            tab.setTextColor(Color.WHITE);
        } else {
            tab.setTextColor(getResources().getColor(R.color.tortavia_blue));
            tab.setBackgroundColor(Color.WHITE);
        }
    }

    private void bindClickListeners() {
        searchButton.setOnClickListener(clickListener);
        stepControl.setOnClickListener(clickListener);
        sleepControl.setOnClickListener(clickListener);
        dailyText.setOnClickListener(clickListener);
        weeklyText.setOnClickListener(clickListener);
        monthlyText.setOnClickListener(clickListener);
        yearlyText.setOnClickListener(clickListener);
    }

    /**
     * Example: range 2 makes the monthly tab blue and resets the other three to white. A value
     * outside 0 to 3 falls to default, which leaves every tab's style unchanged.
     */
    private void selectTimeRange(int range) {
        selectedTimeRange = range;
        searchText.clearFocus();
        ClingCommonUtil.hideKeyboard(context, searchText);
        switch (range) {
        case 0:
            setTabStyle(dailyText, true);
            setTabStyle(weeklyText, false);
            setTabStyle(monthlyText, false);
            setTabStyle(yearlyText, false);
            break;
        case 1:
            setTabStyle(dailyText, false);
            setTabStyle(weeklyText, true);
            setTabStyle(monthlyText, false);
            setTabStyle(yearlyText, false);
            break;
        case 2:
            setTabStyle(dailyText, false);
            setTabStyle(weeklyText, false);
            setTabStyle(monthlyText, true);
            setTabStyle(yearlyText, false);
            break;
        case 3:
            setTabStyle(dailyText, false);
            setTabStyle(weeklyText, false);
            setTabStyle(monthlyText, false);
            setTabStyle(yearlyText, true);
            break;
        default:
            break;
        }
    }

    /**
     * Requires a non-null listener. The click path and the editor-action path both check for one
     * before calling this.
     */
    private void submitSearch() {
        searchText.clearFocus();
        ClingCommonUtil.hideKeyboard(context, searchText);
        // The raw text is passed untrimmed, so an empty box still triggers onSearch with an empty
        // string.
        listener.onSearch(searchText.getText().toString());
    }

    /**
     * context and attributes are set first because selectStepTab and selectTimeRange below pass
     * context to hideKeyboard.
     */
    protected void initViews(View rootView, Context context, AttributeSet attrs) {
        this.context = context;
        this.attributes = attrs;

        searchButton = (ImageView) rootView.findViewById(R.id.view_social_friend_top_search_btn);
        searchText = (EditText) rootView.findViewById(R.id.view_social_friend_top_search_text);
        rankValueText = (TextView) rootView.findViewById(R.id.view_social_friend_top_rankvalue_text);
        stepControl = rootView.findViewById(R.id.view_social_friend_top_step_control);
        stepControlText = (TextView) rootView.findViewById(R.id.view_social_friend_top_step_control_text);
        sleepControl = rootView.findViewById(R.id.view_social_friend_top_sleep_control);
        sleepControlText = (TextView) rootView.findViewById(R.id.view_social_friend_top_sleep_control_text);
        dailyText = (TextView) rootView.findViewById(R.id.view_social_friend_top_time_daily);
        weeklyText = (TextView) rootView.findViewById(R.id.view_social_friend_top_time_weekly);
        monthlyText = (TextView) rootView.findViewById(R.id.view_social_friend_top_time_monthly);
        yearlyText = (TextView) rootView.findViewById(R.id.view_social_friend_top_time_yearly);

        // This sets the initial look to steps and daily through the private methods, so no
        // listener callback fires during setup.
        selectStepTab(0);
        selectTimeRange(0);

        bindClickListeners();

        // The keyboard's search action takes the same path as the search button.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.info(logTag, "actionid=%d, event=%s", actionId, event);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (listener != null) {
                        submitSearch();
                    }
                    // Returning true consumes the search action even when no listener is set.
                    // Other actions return false and keep their default handling.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * This overloads View.setOnClickListener by parameter type. It only stores the
     * FriendTopListener and registers no click handler on this view itself.
     */
    public void setOnClickListener(FriendTopListener listener) {
        this.listener = listener;
    }
}
