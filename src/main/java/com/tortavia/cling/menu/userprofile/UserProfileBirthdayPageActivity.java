/*
 * Lets the user pick a birth date on three horizontally scrolling pickers (year, month and day)
 * and writes it as a yyyy-MM-dd string into the shared secondary user profile. onCreate sets every
 * picker unit to half the screen width. It then calls init with a default date, which centres and
 * highlights the starting units, and it installs one touch listener per picker. When the finger
 * lifts, each listener polls its scroll position every 100 ms until it stops, snaps to the unit
 * under the centre, highlights it and stores the value in birthdayYear, birthdayMonth or
 * birthdayDay. Year and month changes also hide or show day units 29 to 31, and pull the day back
 * when it no longer exists. The scrolling flags keep the pickers from settling at the same time,
 * and onReady or goBack format the three stored values into profileModel.birthDate.
 */
package com.tortavia.cling.menu.userprofile;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.MainActivity;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingApp;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserProfileBirthdayPageActivity  extends ClingNavigationActivity {
    /**
     * Tag for the LogUtil output in this activity; onCreate enables logging for it.
     */
    String logTag = "UserProfileBirthdayPageActivity";
    /**
     * Width in pixels of one picker unit, set in onCreate to half the screen width. Every scroll
     * offset here is a multiple of it. The value n sits at child index n for months and days, and
     * a year sits at child index year - 1899.
     */
    private int unitWidth;
    private HorizontalScrollView yearScroll = null;
    private HorizontalScrollView monthScroll = null;
    private HorizontalScrollView dayScroll = null;
    private TextView settingLaterView = null;
    private TextView nextView = null;
    private LinearLayout yearLayout = null;
    private LinearLayout monthLayout = null;
    private LinearLayout dayLayout = null;
    /**
     * Each flag is set by its picker's touch listener on every touch and cleared only when that
     * picker's snap handler finds the scroll has stopped. While one is true, the other two pickers
     * swallow their touches.
     */
    private boolean yearScrolling = false;
    private boolean monthScrolling = false;
    private boolean dayScrolling = false;
    /**
     * Recomputed on every touch of the matching picker from the other two scrolling flags, and
     * read only right after being set.
     */
    private boolean yearTouchEnabled = true;
    private boolean monthTouchEnabled = true;
    private boolean dayTouchEnabled = true;
    /**
     * Created in init; reused by onReady and goBack to turn the three selected numbers into a
     * Date.
     */
    private Calendar birthdayCalendar = null;
    /**
     * Selected year, month (1 to 12, unlike Calendar's 0-based month) and day. Written by init and
     * the snap handlers, read by onReady and goBack.
     */
    private int birthdayYear = 0;
    private int birthdayMonth = 0;
    private int birthdayDay = 0;
    /**
     * Whether birthdayYear is a leap year. init and the year handler set it; the month and day
     * handlers use it to decide whether February has 29 days.
     */
    private boolean leapYear = false;
    /**
     * Taken from AppState when the activity object is constructed; the chosen date is written into
     * its birthDate field.
     */
    private UserProfile2 profileModel = AppState.getInstance().getSecondaryUserInfo();


    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_ProfileBirthdaypage_navigationbarview);
    }

    @Override
    protected void onNetworkReady() {

    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_profilebirthdaypage);
    }

    /**
     * Called from the Next button's listener. It stores the current selection in the profile and
     * then opens the height page.
     */
    @Override
    protected void onReady() {
        LogUtil.info("tag1", "UserBirthdayYear is " + this.birthdayYear);
        LogUtil.info("tag1", "UserBirthdayMonth is " + this.birthdayMonth);
        LogUtil.info("tag1", "UserBirthdayDay is " + this.birthdayDay);
        // 选中的月份从1开始，Calendar的月份从0开始
        this.birthdayCalendar.set(this.birthdayYear, this.birthdayMonth - 1, this.birthdayDay);
        // The Calendar keeps its time-of-day fields from init, but only the date part is
        // formatted; for example 1985, 7, 4 becomes "1985-07-04" because MM and dd pad to two
        // digits.
        Date time = this.birthdayCalendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        LogUtil.info("tag1", "time is " + dateFormat.format(time));
        profileModel.birthDate = dateFormat.format(time);
        startPage(UserProfileHeightPageActivity.class);
    }

    /**
     * Saves the selection the same way onReady does, then calls savePreWriteUserProfile before
     * handing over to the base class's goBack.
     */
    @Override
    protected void goBack() {
        this.birthdayCalendar.set(this.birthdayYear, this.birthdayMonth - 1, this.birthdayDay);
        Date time = this.birthdayCalendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        LogUtil.info("tag1", "time is " + dateFormat.format(time));
        profileModel.birthDate = dateFormat.format(time);
        ClingSharedPreferenceUtil.getInstance().savePreWriteUserProfile();
        super.goBack();
    }

    /**
     * Parses a yyyy-MM-dd string into the three selected values, recomputes leapYear and hides the
     * day units the selected month lacks. It then queues scrolls that centre and highlight each
     * picker on its value. It uses findViewById, the scroll views, the layouts and unitWidth, so
     * onCreate calls it only after all of those are set.
     */
    public void init(String pBirthDay) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Starts at the current date. A null argument, or a string that fails to parse, leaves it
        // there, because the exception is only printed.
        this.birthdayCalendar = Calendar.getInstance();
        try {
            LogUtil.info(logTag, "Birthday is " + pBirthDay);
            if (pBirthDay != null)
                this.birthdayCalendar.setTime(dateFormat.parse(pBirthDay));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        this.birthdayYear = this.birthdayCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so January (0) becomes 1 on the next line; the pickers, the
        // switches and onReady all use 1 to 12.
        this.birthdayMonth = this.birthdayCalendar.get(Calendar.MONTH);
        this.birthdayMonth ++;
        this.birthdayDay = this.birthdayCalendar.get(Calendar.DAY_OF_MONTH);

        LogUtil.info(logTag, "UserBirthdayYear is " + this.birthdayYear);
        LogUtil.info(logTag, "UserBirthdayMonth is " + this.birthdayMonth);
        LogUtil.info(logTag, "UserBirthdayDay is " + this.birthdayDay);

        Calendar calendar = Calendar.getInstance();
        // Calendar month index 2 is March. March 1 is day 61 of the year only when February has 29
        // days (31 + 29 + 1); otherwise it is day 60.
        calendar.set(this.birthdayYear, 2, 1);

        if (calendar.get(Calendar.DAY_OF_YEAR) == 61) {
            this.leapYear = true;
        } else {
            this.leapYear = false;
        }

        String temp;
        // Only hides day units the selected month does not have; months without a case keep units
        // 29 to 31 as the layout defines them.
        switch (birthdayMonth) {
            case 2: {
                if (leapYear) {
                    ((RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit31)).setVisibility(View.INVISIBLE);
                    ((RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit30)).setVisibility(View.INVISIBLE);
                    temp = "daycount29";
                    LogUtil.info(logTag, temp);
                } else {
                    ((RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit31)).setVisibility(View.INVISIBLE);
                    ((RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit30)).setVisibility(View.INVISIBLE);
                    ((RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit29)).setVisibility(View.INVISIBLE);
                    temp = "daycount28";
                    LogUtil.info(logTag, temp);
                }
                break;
            }
            case 4: {
                ((RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit31)).setVisibility(View.INVISIBLE);
                temp = "daycount30";
                LogUtil.info(logTag, temp);
                break;
            }
            case 6: {
                ((RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit31)).setVisibility(View.INVISIBLE);
                temp = "daycount30";
                LogUtil.info(logTag, temp);
                break;
            }
            case 9: {
                ((RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit31)).setVisibility(View.INVISIBLE);
                temp = "daycount30";
                LogUtil.info(logTag, temp);
                break;
            }
            case 11: {
                ((RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit31)).setVisibility(View.INVISIBLE);
                temp = "daycount30";
                LogUtil.info(logTag, temp);
            }
        }
        // The three scrolls are posted to the scroll views' message queue, so they run after
        // onCreate has returned instead of during it.
        this.yearScroll.post(new Runnable() {
            @Override
            public void run() {
                // Centres the year's unit. For 1970 the index is 1970 - 1900 + 1 = 71, so scrollX
                // = 71 * unitWidth - unitWidth / 2, and adding half a unit back and dividing
                // recovers index 71 for highlighting.
                int scrollX = (birthdayYear - 1900 + 1) * unitWidth - unitWidth / 2;
                yearScroll.scrollTo(scrollX, 0);
                int unitIndex = (scrollX + unitWidth / 2) / unitWidth;
                TextView yearTextView1 = (TextView) ((RelativeLayout) yearLayout.getChildAt(unitIndex)).getChildAt(0);
                yearTextView1.setTextColor((getResources().getColor(R.color.red)));
                yearTextView1.setTextSize(20f);
            }
        });
        this.monthScroll.post(new Runnable() {
            TextView monthTextview;

            @Override
            public void run() {
                // Month n sits at child index n; with unitWidth 540, month 1 gives scrollX 270 and
                // index (270 + 270) / 540 = 1.
                int scrollX = birthdayMonth * unitWidth - unitWidth / 2;
                monthScroll.scrollTo(scrollX, 0);
                int unitIndex = (scrollX + unitWidth / 2) / unitWidth;
                monthTextview = (TextView) ((RelativeLayout) monthLayout.getChildAt(unitIndex)).getChildAt(0);
                monthTextview.setTextColor(getResources().getColor(R.color.red));
                monthTextview.setTextSize(20f);
            }
        });
        this.dayScroll.post(new Runnable() {
            TextView dayTextView;

            @Override
            public void run() {
                // Same centring for the day picker; day 15 with unitWidth 540 gives scrollX 7830
                // and index (7830 + 270) / 540 = 15.
                int scrollX = birthdayDay * unitWidth - unitWidth / 2;
                dayScroll.scrollTo(scrollX, 0);
                int unitIndex = (scrollX + unitWidth / 2) / unitWidth;
                dayTextView = (TextView) ((RelativeLayout) dayLayout.getChildAt(unitIndex)).getChildAt(0);
                dayTextView.setTextColor(getResources().getColor(R.color.red));
                dayTextView.setTextSize(20f);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.setEnabled(logTag);
        this.needNetworkService = true;
        this.navigationBar.setNavTitle(R.string.Text_ProfileBirthdaypage_Navigationbar);
        this.settingLaterView = (TextView) findViewById(R.id.Text_ProfileBirthdaypage_SettingLater);
        this.nextView = (TextView) findViewById(R.id.Text_ProfileBirthdaypage_Next);
        // "Set later" button. If AppState.bound is set, it clears the flag, pops the activity
        // stack and opens MainActivity. Otherwise it pops back to the profile main screen without
        // storing the picked date. The right-slide animation runs in both branches.
        this.settingLaterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.getInstance().bound) {
                    AppState.getInstance().bound = false;
                    ClingApp.getInstance().popto(ClingApp.STRING_NULL_ACTIVITY);
                    startPage(MainActivity.class);
                    finishActivity();
                } else
                    ClingApp.getInstance().popto("UserProfileMainActivity");
                pageAnimateToRight();
            }
        });
        // Next calls onReady, which saves whatever the snap handlers have stored so far.
        this.nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReady();
            }
        });
        DisplayMetrics metrics = new DisplayMetrics();
        // Only the width is used; unitWidth is half of it, so two units together are as wide as
        // the screen.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        this.unitWidth = screenWidth / 2;
        this.yearScroll = (HorizontalScrollView) findViewById(R.id.Scroll_ProfileBirthdaypage_Year);
        this.monthScroll = (HorizontalScrollView) findViewById(R.id.Scroll_ProfileBirthdaypage_Month);
        this.dayScroll = (HorizontalScrollView) findViewById(R.id.Scroll_ProfileBirthdaypage_Day);

        this.yearLayout = (LinearLayout) findViewById(R.id.Layout_ProfileBirthdaypage_Year);
        this.monthLayout = (LinearLayout) findViewById(R.id.Layout_ProfileBirthdaypage_Month);
        this.dayLayout = (LinearLayout) findViewById(R.id.Layout_ProfileBirthdaypage_Day);

        int yearchildCount = this.yearLayout.getChildCount();
        int monthchildCount = this.monthLayout.getChildCount();
        int daychildCount = this.dayLayout.getChildCount();

        // Every child of the three picker layouts gets the same width, unitWidth, which the index
        // arithmetic in init and the snap handlers depends on. One LayoutParams instance is shared
        // by all children of a layout, and the loop walks from the last child down to index 0.
        LinearLayout.LayoutParams yearParams = new LinearLayout.LayoutParams(this.unitWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        while (yearchildCount > 0) {
            ((RelativeLayout) this.yearLayout.getChildAt(yearchildCount - 1)).setLayoutParams(yearParams);
            --yearchildCount;
        }

        LinearLayout.LayoutParams monthParams = new LinearLayout.LayoutParams(this.unitWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        while (monthchildCount > 0) {
            ((RelativeLayout) this.monthLayout.getChildAt(monthchildCount - 1)).setLayoutParams(monthParams);
            --monthchildCount;
        }

        LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(this.unitWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        while (daychildCount > 0) {
            ((RelativeLayout) this.dayLayout.getChildAt(daychildCount - 1)).setLayoutParams(dayParams);
            --daychildCount;
        }

        // Called only after the layouts are resized and the scroll fields are set, because init's
        // posted runnables use unitWidth and all three scroll views. It starts the pickers at 1
        // January 1970.
        init("1970-1-1");
        // Year picker. When the finger lifts, it polls every 100 ms until the scroll stops moving,
        // then snaps to the unit under the centre. It highlights that unit and updates
        // birthdayYear, leapYear and the February day units.
        this.yearScroll.setOnTouchListener(new View.OnTouchListener() {
            // Scroll offset seen at the previous poll; when it equals the current offset, the
            // fling has ended.
            private int lastScrollX = 0;
            private int scrollPosition = 0;
            // Message code that marks this picker's poll messages; the month and day pickers use
            // different codes, and messages with other codes are ignored.
            private int checkWhat = -9983761;
            // Created on the UI thread during onCreate, so it runs on the main looper and
            // handleMessage may change views.
            Handler scrollHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scrollView = (View) msg.obj;
                    if (msg.what == checkWhat) {
                        // Snaps only when the scroll has not moved since the last poll; otherwise
                        // the else branch records the offset and polls again.
                        if (lastScrollX == scrollView.getScrollX()) {
                            updateScrollPosition(scrollView);
                            // normalizedIndex is the number of whole units scrolled, and targetX
                            // centres child normalizedIndex + 1. For example, unitWidth 540 and
                            // scrollX 7900 give normalizedIndex 14, targetX 7830 and a selected
                            // index of (7830 + 270) / 540 = 15.
                            int normalizedIndex = scrollPosition / unitWidth;
                            LogUtil.info(logTag, "NormalizedscrollX is " + normalizedIndex);
                            int targetX = normalizedIndex * unitWidth + unitWidth / 2;

                            // When normalizedIndex is the second-to-last child, targetX moves back
                            // one unit, so the snap selects normalizedIndex itself instead of the
                            // last child. With 10 children and normalizedIndex 8, index 8 is
                            // selected instead of 9.
                            int remainingUnits = yearLayout.getChildCount() - normalizedIndex;
                            if (remainingUnits == 2) {
                                targetX -= unitWidth;
                            }

                            // scrollTo moves at once, so getScrollX below already holds the
                            // snapped position, which HorizontalScrollView limits to its scroll
                            // range. The following smoothScrollTo targets the same offset.
                            yearScroll.scrollTo(targetX, 0);
                            yearScroll.smoothScrollTo(targetX, 0);
                            int currentX = yearScroll.getScrollX();
                            LogUtil.info(logTag, "CurrentX is " + currentX);
                            // The selected index comes from the actual scroll offset, not from
                            // targetX.
                            int unitIndex = (currentX + unitWidth / 2) / unitWidth;
                            RelativeLayout unitLayout = (RelativeLayout) yearLayout.getChildAt(unitIndex);
                            LogUtil.info(logTag, "UnitNum is " + unitIndex);
                            TextView yearTextView = (TextView) unitLayout.getChildAt(0);
                            LogUtil.info(logTag, "Unit Text is " + yearTextView.getText());

                            yearTextView.setTextColor(getResources().getColor(R.color.red));
                            yearTextView.setTextSize(20f);

                            // 判断所选年份是否为闰年
                            Calendar calendar = Calendar.getInstance();
                            // Inverse of init's year formula: index 71 gives 1970.
                            int uy = unitIndex - 1 + 1900;
                            calendar.set(uy, 2, 1);

                            if (calendar.get(Calendar.DAY_OF_YEAR) == 61) {         // 3月1日是该年第61天，则为闰年
                                // 如果月选中2月，则显示29天
                                if (birthdayMonth == 2) {
                                    RelativeLayout day29Layout = (RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit29);
                                    day29Layout.setVisibility(View.VISIBLE);
                                }
                                leapYear = true;                                            // 闰年标志为true
                            } else {
                                if (birthdayMonth == 2) {
                                    TextView dayText;
                                    // Only a selected February 29 needs moving when the new year
                                    // is a common year. The day picker steps back exactly one unit
                                    // from wherever it currently is.
                                    if (birthdayDay == 29) {
                                        // 如果选中29号，滑动到28号，字体颜色为红色
                                        int dayScrollX = dayScroll.getScrollX() - unitWidth;
                                        dayScroll.scrollTo(dayScrollX, 0);
                                        dayScroll.smoothScrollTo(dayScrollX, 0);

                                        //选中日期
                                        birthdayDay = 28;
                                        dayText = (TextView) ((RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit28)).getChildAt(0);
                                        dayText.setTextColor(getResources().getColor(R.color.red));
                                        dayText.setTextSize(20f);
                                    }
                                    // 如果选中2月，但该年不是闰年，则不显示29号
                                    RelativeLayout day29Layout = (RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit29);
                                    dayText = (TextView) day29Layout.getChildAt(0);
                                    dayText.setTextColor(getResources().getColor(R.color.black));
                                    dayText.setTextSize(15f);
                                    day29Layout.setVisibility(View.INVISIBLE);
                                }
                                leapYear = false;
                            }
                            LogUtil.info(logTag, "LeapYearFlag is " + leapYear);

                            // birthdayYear is stored only after the day adjustments above; a year
                            // change never alters birthdayMonth.
                            birthdayYear = uy;
                            // Clearing the flag lets the month and day pickers accept touches
                            // again.
                            yearScrolling = false;

                            LogUtil.info(logTag, "UserBirthdayYear_End is " + birthdayYear);
                            LogUtil.info(logTag, "UserBirthdayMonth_End is " + birthdayMonth);
                            LogUtil.info(logTag, "UserBirthdayDay_End is " + birthdayDay);
                        } else {
                            // Still moving: remember this offset and check again in 100 ms,
                            // passing the same view along.
                            lastScrollX = scrollView.getScrollX();
                            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(checkWhat, scrollView), 100L);
                        }

                    }
                }
            };

            // Records the current offset for the snap calculation; the cast expects the message
            // object to be the scroll view passed in from onTouch.
            private void updateScrollPosition(Object objectview) {
                this.scrollPosition = ((HorizontalScrollView) objectview).getScrollX();
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While the month or day picker is settling, this picker ignores touches.
                // Returning true consumes the event, so the scroll view does not scroll.
                yearTouchEnabled = !monthScrolling && !dayScrolling;
                if (!yearTouchEnabled)
                    return true;
                // Set on every event, including the down event, and kept until the snap handler
                // clears it.
                yearScrolling = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogUtil.info(logTag, "UserBirthdayYear_Begin is " + birthdayYear);
                    LogUtil.info(logTag, "UserBirthdayMonth_Begin is " + birthdayMonth);
                    LogUtil.info(logTag, "UserBirthdayDay_Begin is " + birthdayDay);
                    // Lifting the finger starts the polling loop. The scroll view may still be
                    // flinging, which is why the handler waits until a reading matches the
                    // previous one.
                    scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(checkWhat, view), 100L);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // While dragging, the unit currently under the centre gets the unselected
                    // style, which removes the highlight left by the last snap.
                    int unitIndex = (yearScroll.getScrollX() + unitWidth / 2) / unitWidth;
                    TextView unitText = (TextView) ((RelativeLayout) yearLayout.getChildAt(unitIndex)).getChildAt(0);
                    unitText.setTextColor(getResources().getColor(R.color.black));
                    unitText.setTextSize(15f);
                }

                // Returning false lets HorizontalScrollView handle the event and scroll normally.
                return false;
            }
        });
        // Month picker. It polls and snaps like the year picker, then hides or shows day units 29
        // to 31 for the new month and lowers birthdayDay when the month is shorter.
        this.monthScroll.setOnTouchListener(new View.OnTouchListener() {
            private int lastScrollX = 0;
            private int scrollPosition = 0;
            private int checkWhat = -9983762;
            Handler scrollHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scrollView = (View) msg.obj;
                    if (msg.what != checkWhat)
                        return;
                    if (lastScrollX == scrollView.getScrollX()) {
                        updateScrollPosition(scrollView);
                        int normalizedIndex = scrollPosition / unitWidth;
                        LogUtil.info(logTag, "NormalizedscrollX is " + normalizedIndex);
                        int targetX = normalizedIndex * unitWidth + unitWidth / 2;
                        // Same end-of-list rule as the year picker: at the second-to-last child,
                        // the last child is not the one selected.
                        int remainingUnits = monthLayout.getChildCount() - normalizedIndex;
                        if (remainingUnits == 2) {
                            targetX -= unitWidth;
                            monthScroll.scrollTo(targetX, 0);
                            monthScroll.smoothScrollTo(targetX, 0);
                            LogUtil.info(logTag, "scroll Month end ");
                        } else {
                            monthScroll.scrollTo(targetX, 0);
                            monthScroll.smoothScrollTo(targetX, 0);
                        }

                        LogUtil.info(logTag, "ScrollX is " + targetX);

                        int currentX = monthScroll.getScrollX();
                        LogUtil.info(logTag, "CurrentX is " + currentX);

                        // The child index is the month number; with unitWidth 540 and currentX
                        // 2970, month = (2970 + 270) / 540 = 6.
                        int month = (currentX + unitWidth / 2) / unitWidth;
                        RelativeLayout unitLayout = (RelativeLayout) monthLayout.getChildAt(month);
                        LogUtil.info(logTag, "UnitNum is " + month);
                        TextView monthText = (TextView) unitLayout.getChildAt(0);
                        LogUtil.info(logTag, "Unit Text is " + monthText.getText());
                        monthText.setTextColor(getResources().getColor(R.color.red));
                        monthText.setTextSize(20.0F);

                        switch (month) {
                            case 2:
                                // 如果滑动到2月，则隐藏30号、31号
                                RelativeLayout febDayLayout = (RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit30);
                                TextView febDayText = (TextView) febDayLayout.getChildAt(0);
                                febDayText.setTextColor(getResources().getColor(R.color.black));
                                febDayText.setTextSize(15.0F);
                                febDayLayout.setVisibility(View.INVISIBLE);
                                febDayLayout = (RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit31);
                                febDayText = (TextView) febDayLayout.getChildAt(0);
                                febDayText.setTextColor(getResources().getColor(R.color.black));
                                febDayText.setTextSize(15.0F);
                                febDayLayout.setVisibility(View.INVISIBLE);

                                // 月份选择为2月，闰年则显示29号，非闰年，则显示28号
                                switch (birthdayDay) {
                                    case 29:
                                    case 30:
                                    case 31:
                                        // Days 29, 30 and 31 share this branch. The break inside
                                        // each side leaves only the inner switch; the outer break
                                        // further down ends case 2.
                                        if (leapYear) {
                                            // 选中29号，滚动到29号的位置，并设置当前选中日为29，字体红色，大小20sp
                                            int unitWidth_Now = unitWidth;
                                            int day29 = 29;
                                            dayScroll.scrollTo(unitWidth_Now * day29 - unitWidth / 2, 0);
                                            TextView day29Text = (TextView) findViewById(R.id.Text_ProfileBirthdaypage_Day29Text);
                                            day29Text.setTextColor(getResources().getColor(R.color.red));
                                            day29Text.setTextSize(20f);
                                            birthdayDay = day29;
                                            break;
                                        } else {
                                            // 选中29号以后，但是非闰年，滚动到28号的位置，并设置当前选中日为28，字体红色，大小20sp
                                            RelativeLayout day29Layout = (RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit29);
                                            TextView day29LayoutText = (TextView) day29Layout.getChildAt(0);
                                            day29LayoutText.setTextColor(getResources().getColor(R.color.black));
                                            day29LayoutText.setTextSize(15f);
                                            day29Layout.setVisibility(View.INVISIBLE);
                                            int day28 = 28;
                                            dayScroll.scrollTo(unitWidth * day28 - unitWidth / 2, 0);
                                            TextView day28Text = (TextView) findViewById(R.id.Text_ProfileBirthdaypage_Day28Text);
                                            day28Text.setTextColor(getResources().getColor(R.color.red));
                                            day28Text.setTextSize(20f);
                                            birthdayDay = day28;
                                            break;
                                        }

                                    default:
                                        // 非闰年时隐藏29号
                                        if (leapYear) break;
                                        RelativeLayout hiddenDay29Layout = (RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit29);
                                        TextView hiddenDay29Text = (TextView) hiddenDay29Layout.getChildAt(0);
                                        hiddenDay29Text.setTextColor(getResources().getColor(R.color.black));
                                        hiddenDay29Text.setTextSize(15f);
                                        hiddenDay29Layout.setVisibility(View.INVISIBLE);
                                        break;
                                }
                                break;

                            case 4:
                            case 6:
                            case 9:
                            case 11:
                                // 如果滑动到4、6、9、11月，则隐藏31号
                                RelativeLayout shortMonthDayLayout = (RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit29);
                                shortMonthDayLayout.setVisibility(View.VISIBLE);
                                shortMonthDayLayout = (RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit30);
                                shortMonthDayLayout.setVisibility(View.VISIBLE);
                                shortMonthDayLayout = (RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit31);
                                TextView day31Text = (TextView) shortMonthDayLayout.getChildAt(0);
                                day31Text.setTextColor(getResources().getColor(R.color.black));
                                day31Text.setTextSize(15f);
                                shortMonthDayLayout.setVisibility(View.INVISIBLE);
                                // 如果当前选中日为31号，则滚动到30号的位置，并设置当前选中日为30，字体红色，大小20sp
                                if (birthdayDay == 31) {
                                    int day30 = 30;
                                    dayScroll.scrollTo(unitWidth * day30 - unitWidth / 2, 0);
                                    TextView day30Text = (TextView) findViewById(R.id.Text_ProfileBirthdaypage_Day30Text);
                                    day30Text.setTextColor(getResources().getColor(R.color.red));
                                    day30Text.setTextSize(20f);
                                    birthdayDay = day30;
                                }
                                break;

                            // Months 1, 3, 5, 7, 8, 10 and 12, and any other index, get all three
                            // late day units back; birthdayDay stays as it is, since every day up
                            // to 31 exists.
                            default:
                                // 其他月份显示29号、30号、31号
                                RelativeLayout longMonthDay31 = (RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit31);
                                longMonthDay31.setVisibility(View.VISIBLE);
                                RelativeLayout longMonthDay30 = (RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit30);
                                longMonthDay30.setVisibility(View.VISIBLE);
                                RelativeLayout longMonthDay29 = (RelativeLayout) findViewById(R.id.Layout_ProfileBirthdaypage_DayUnit29);
                                longMonthDay29.setVisibility(View.VISIBLE);
                                break;
                        }     //end of switch month

                        // Stored only after the switch, which decides by the new month index and
                        // does not read birthdayMonth.
                        birthdayMonth = month;

                        // Clearing the flag lets the year and day pickers accept touches again.
                        monthScrolling = false;
                    } else {
                        lastScrollX = scrollView.getScrollX();
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(checkWhat, scrollView), 100L);
                    }

                }
            };

            private void updateScrollPosition(Object objectview) {
                this.scrollPosition = ((HorizontalScrollView) objectview).getScrollX();
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touches reach the month picker only while the year and day pickers are settled;
                // otherwise they are consumed, as for the year picker.
                monthTouchEnabled = !yearScrolling && !dayScrolling;
                if (!monthTouchEnabled)
                    return true;
                monthScrolling = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.scrollHandler.sendMessageDelayed(this.scrollHandler.obtainMessage(this.checkWhat, view), 100L);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int unitIndex = (monthScroll.getScrollX() + unitWidth / 2) / unitWidth;
                    TextView unitText = (TextView) ((RelativeLayout) monthLayout.getChildAt(unitIndex)).getChildAt(0);
                    unitText.setTextColor(getResources().getColor(R.color.black));
                    unitText.setTextSize(15f);
                }

                return false;
            }
        });
        // Day picker. It polls and snaps like the others, but it limits the result to the selected
        // month's last day instead of using the end-of-list rule.
        this.dayScroll.setOnTouchListener(new View.OnTouchListener() {
            private int lastScrollX = 0;
            private int scrollPosition = 0;
            private int checkWhat = -9983763;
            Handler scrollHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scrollView = (View) msg.obj;
                    if (msg.what != checkWhat)
                        return;
                    if (lastScrollX == scrollView.getScrollX()) {
                        updateScrollPosition(scrollView);
                        int normalizedIndex = scrollPosition / unitWidth;
                        LogUtil.info(logTag, "NormalizedscrollX is " + normalizedIndex);
                        int targetX = normalizedIndex * unitWidth + unitWidth / 2;
                        // Number of days in birthdayMonth, taking February's length from leapYear.
                        int daysInMonth;
                        if (birthdayMonth == 2 && !leapYear) {
                            daysInMonth = 28;
                        } else if (birthdayMonth == 2 && leapYear) {
                            daysInMonth = 29;
                        } else if (birthdayMonth == 4 || birthdayMonth == 6 || birthdayMonth == 9 || birthdayMonth == 11) {
                            daysInMonth = 30;
                        } else {
                            daysInMonth = 31;
                        }

                        // The snap would select day normalizedIndex + 1, so an index at or past
                        // daysInMonth would land after the month's end. In a common-year February,
                        // normalizedIndex 28 would give day 29 and is centred on 28 * unitWidth -
                        // unitWidth / 2, which is day 28, instead.
                        if (normalizedIndex - daysInMonth >= 0) {    // 超出当月天数时，滚回当月最后一天
                            dayScroll.scrollTo(daysInMonth * unitWidth - unitWidth / 2, 0);
                            dayScroll.smoothScrollTo(daysInMonth * unitWidth - unitWidth / 2, 0);

                            LogUtil.info(logTag, "scroll  inside ");
                        } else {
                            dayScroll.scrollTo(targetX, 0);
                            dayScroll.smoothScrollTo(targetX, 0);

                        }
                        LogUtil.info(logTag, "ScrollX is " + targetX);

                        int currentX = dayScroll.getScrollX();
                        LogUtil.info(logTag, "CurrentX is " + currentX);

                        // The day is read back from the actual offset, like the other pickers;
                        // currentX 7830 with unitWidth 540 gives day 15.
                        int day = (currentX + unitWidth / 2) / unitWidth;
                        RelativeLayout unitLayout = (RelativeLayout) dayLayout.getChildAt(day);
                        LogUtil.info(logTag, "UnitNum is " + day);

                        TextView dayText = (TextView) unitLayout.getChildAt(0);
                        LogUtil.info(logTag, "Unit Text is " + dayText.getText());

                        dayText.setTextColor(getResources().getColor(R.color.red));
                        dayText.setTextSize(20.0F);

                    birthdayDay = day;

                        // Clearing the flag lets the year and month pickers accept touches again.
                        dayScrolling = false;
                    } else {
                        lastScrollX = scrollView.getScrollX();
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(checkWhat, scrollView), 100L);
                    }

                }
            };

            private void updateScrollPosition(Object objectview) {
                this.scrollPosition = ((HorizontalScrollView) objectview).getScrollX();
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                dayTouchEnabled = !yearScrolling && !monthScrolling;
                if (!dayTouchEnabled)
                    return true;
                dayScrolling = true;
                // The logged scrollPosition is the one from the previous snap, because it is
                // updated only inside the handler.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.scrollHandler.sendMessageDelayed(this.scrollHandler.obtainMessage(this.checkWhat, view), 100L);
                    LogUtil.info(logTag, "scrollX 01 is " + this.scrollPosition);
                } else {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        int unitIndex = (dayScroll.getScrollX() + unitWidth / 2) / unitWidth;
                        TextView unitText = (TextView) ((RelativeLayout) dayLayout.getChildAt(unitIndex)).getChildAt(0);
                        unitText.setTextColor(getResources().getColor(R.color.black));
                        unitText.setTextSize(15f);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
        // A page fling, handled by the base class, is ignored when it starts or ends inside the
        // vertical band of any of the three pickers, so horizontal picker swipes only scroll the
        // picker.
        Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top is where the visible window area begins. Each touch's raw screen Y has it
        // subtracted before being compared with the pickers' getTop and getBottom.
        int top = frame.top;
        float yearTop = (float) this.yearScroll.getTop();
        float yearBottom = (float) this.yearScroll.getBottom();
        float monthTop = (float) this.monthScroll.getTop();
        float monthBottom = (float) this.monthScroll.getBottom();
        float dayTop = (float) this.dayScroll.getTop();
        float dayBottom = (float) this.dayScroll.getBottom();
        // 在滚动选择区域内的滑动不作为页面切换手势
        if (downEvent.getRawY() - (float) top >= yearTop && downEvent.getRawY() - (float) top <= yearBottom || upEvent.getRawY() - (float) top >= yearTop && upEvent.getRawY() - (float) top <= yearBottom || downEvent.getRawY() - (float) top >= monthTop && downEvent.getRawY() - (float) top <= monthBottom || upEvent.getRawY() - (float) top >= monthTop && upEvent.getRawY() - (float) top <= monthBottom || downEvent.getRawY() - (float) top >= dayTop && downEvent.getRawY() - (float) top <= dayBottom || upEvent.getRawY() - (float) top >= dayTop && upEvent.getRawY() - (float) top <= dayBottom)
            return false;

        // A fling whose start and end both lie outside every picker band goes to the base class.
        return super.onFling(downEvent, upEvent, velocityX, velocityY);
    }


}
