/*
 * Runs a profile setup page where the user picks a country or a city from one shared scrolling
 * table of 300 rows. Tapping either display label fills the rows from a string-array resource,
 * slides that label left by a quarter of the screen width, hides the other label and brings the
 * list in. Tapping the label again, or tapping a row, slides the label back and hides the list; a
 * row tap also copies its text into the label, and for a city into the secondary user profile.
 * Each tap clears three clickable flags, and the animation-end callbacks set only some of them
 * again, so taps during the half-second slides are ignored. A touch listener on the list derives a
 * maximum scroll offset from the row height and the number of filled rows, and pulls the list back
 * whenever it passes that offset.
 */
package com.tortavia.cling.menu.userprofile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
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

/**
 * Builds on the base navigation activity: onReady moves on to the profession page, goBack saves
 * the pre-written profile first, and onCreate wires every listener. navigationBar is used right
 * after super.onCreate returns, so findNavigationBar must have assigned it by then.
 */
public class UserProfileLocationPageActivity extends ClingNavigationActivity {

    /**
     * Control Field
     */
    private TextView countryDisplay = null;
    /**
     * Label for the chosen city, seeded from userProfile.city and changed only by a row tap while
     * the city list is open.
     */
    private TextView cityDisplay = null;
    /**
     * Holds countryTable and serves both the country list and the city list; it is INVISIBLE
     * whenever neither panel is open.
     */
    ScrollView countryScroll = null;
    /**
     * Only the even-indexed children (index i*2) are used as selectable rows; odd-indexed children
     * are never read or changed here.
     */
    TableLayout countryTable = null;
    /**
     * Number of rows the layout must supply at even child indexes 0 to 598; getChildAt returns
     * null past the last child, and the loops below would then fail. Only the first rowCount
     * entries of a resource array can ever be shown.
     */
    private static int rowCount = 300;
    /**
     * Length of the array most recently loaded into the rows. It is written by the label handlers
     * and read by the touch listener to size the scroll limit.
     */
    static int itemCount;
    /**
     * Cache of the even-indexed table rows, filled once in onCreate so each row can get its own
     * click listener.
     */
    private TableRow[] rows = new TableRow[rowCount];

    /**
     * Pair of text buttons under the selector: skip this step, or go on to the profession page.
     */
    private TextView settingLaterText = null;
    private TextView nextText = null;

    /**
     * Assistant Field
     */
    private int slideDistance = 0;
    /**
     * Recomputed on every touch as table height divided by rowCount; for example, a table 18000 px
     * tall gives 60 px per row.
     */
    int rowHeight = 0;
    /**
     * The three gates: every label or row handler clears all of them on entry, and the end
     * callbacks reopen only those valid for the next state. While the country list is open only
     * the country label and the rows respond, and the same holds for the city side.
     */
    private boolean countryClickable = true;
    private boolean cityClickable = true;
    /**
     * True only after an open slide has ended; closing by label or by row leaves it false, so rows
     * stay inert while the list is hidden.
     */
    private boolean rowClickable = true;
    /**
     * 1 while the country list is showing, 0 otherwise. It decides which label a row tap writes to
     * and which label slides back.
     */
    private int countryPanelOpen = 0;
    private int cityPanelOpen = 0;
    /**
     * Largest allowed scroll offset: rowHeight*(itemCount+1) minus the viewport height. For
     * example, 60 px rows, 34 names and a 600 px viewport give 60*35-600 = 1500, which leaves one
     * spare row of room below the last entry.
     */
    static int scrollScopeMax;

    /**
     * Storage Field
     */
    private UserProfile2 userProfile = AppState.getInstance()
            .getSecondaryUserInfo();

    /**
     * Override
     */
    @Override
    protected void onReady() {
        // Reached both through the base class and through the Next button, so both paths open the
        // profession page the same way.
        startPage(UserProfileProfessionPageActivity.class);
    }

    @Override
    protected void goBack() {
        // The pre-written profile is saved through the shared-preference helper before the base
        // class navigates away, so a city picked here is handed to that save first.
        ClingSharedPreferenceUtil.getInstance().savePreWriteUserProfile();
        super.goBack();
    }

    /**
     * No work is needed when the network becomes available on this page.
     */
    @Override
    protected void onNetworkReady() {
    }

    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_ProfileLocationpage_navigationbarview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so it is in place before the listeners below are attached.
        needNetworkService = true;

        /**
         * Initialize
         */
        navigationBar.setNavTitle(R.string.Text_ProfileLocationpage_Navigationbar);
        settingLaterText = (TextView) this
                .findViewById(R.id.Text_ProfileLocationpage_SettingLater);
        nextText = (TextView) this
                .findViewById(R.id.Text_ProfileLocationpage_Next);
        settingLaterText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the bound flag is set, the flag is cleared, the activity stack is popped to
                // the null-activity marker, the main activity is started and this page finishes.
                // Otherwise the stack pops back to the profile main page. Both paths end with the
                // right-slide page transition.
                if (AppState.getInstance().bound == true) {
                    AppState.getInstance().bound = false;
                    ClingApp.getInstance().popto(
                            ClingApp.STRING_NULL_ACTIVITY);
                    startPage(MainActivity.class);
                    finishActivity();
                } else {
                    ClingApp.getInstance().popto("UserProfileMainActivity");
                }

                pageAnimateToRight();
            }
        });
        nextText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onReady();
            }
        });

        // The slide distance is a quarter of the display width in pixels; a display 1080 px wide
        // gives 270.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heightPixels = dm.widthPixels;
        LogUtil.log("TestHeight", "ScreenWidth is " + heightPixels);
        slideDistance = heightPixels / 4;

        /**
         * Initialize
         */
        countryDisplay = (TextView) this
                .findViewById(R.id.Text_ProfileLocationpage_CountryDisplay);
        // The country label always starts with a fixed country name, whatever the profile holds,
        // while the city label follows the stored profile.
        countryDisplay.setText("China");
        cityDisplay = (TextView) this
                .findViewById(R.id.Text_ProfileLocationpage_CityDisplay);
        cityDisplay.setText(userProfile.city);
        countryScroll = (ScrollView) this
                .findViewById(R.id.Scroll_ProfileLocationpage_Countryname);
        countryTable = (TableLayout) this
                .findViewById(R.id.Layout_ProfileLocationpage_Countrytable);

        // All four animations are created once and shared by every handler below. slideInLeft and
        // slideInRight move a label by slideDistance; slideInDown brings the list in from one
        // parent width to the right, and slideUpToRight moves it back out that way. Each handler
        // resets the duration and replaces the single listener before starting, so the listener
        // set last decides what happens at the end.
        TranslateAnimation slideInLeft = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0 - slideDistance,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        TranslateAnimation slideInRight = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, slideDistance,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        TranslateAnimation slideInDown = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        TranslateAnimation slideUpToRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        // For each of the 300 rows, the row at child index i*2 is cached and given a listener that
        // closes whichever panel is open.
        for (int i = 0; i < rowCount; i++) {
            rows[i] = (TableRow) countryTable.getChildAt(i * 2);
            TableRow row = rows[i];
            final int y = i;
            rows[y].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Rows respond only after an open slide has finished; taps on a hidden list or
                    // during a slide fall through to the log line.
                    if (rowClickable == true) {
                        countryClickable = false;
                        cityClickable = false;
                        rowClickable = false;
                        TextView t = (TextView) row.getChildAt(0);
                        LogUtil.log("tag", "This Textview is " + t.isEnabled());
                        // Disabled rows are the blank ones past itemCount; tapping one changes no
                        // label but still closes the panel.
                        if (t.isEnabled() == true) {
                            String myText = (String) t.getText();
                            // Only one panel flag can be 1 here, because opening one panel leaves
                            // the other label locked until its own close.
                            if (countryPanelOpen == 1)
                                countryDisplay.setText(myText);
                            if (cityPanelOpen == 1) {
                                userProfile.city = myText;
                                cityDisplay.setText(myText);
                            }
                        }
                        // From here the row tap runs the same close sequence as tapping the open
                        // label again.
                        slideInRight.setDuration(500);
                        slideInRight.setRepeatCount(0);
                        slideInRight.setRepeatMode(Animation.REVERSE);

                        if (countryPanelOpen == 1)
                            countryDisplay.setAnimation(slideInRight);
                        if (cityPanelOpen == 1)
                            cityDisplay.setAnimation(slideInRight);

                        // A TranslateAnimation moves only the drawn image, so at the end the
                        // label's left margin is set to its current left plus slideDistance and
                        // the animation is cleared. For example, a left of 40 with a slideDistance
                        // of 270 becomes a margin of 310. The new params copy only width and
                        // height from the old ones, so top and left margins alone place the label.
                        // The panel flags are cleared here rather than at tap time, which is why
                        // the checks just below still see the open panel as 1.
                        slideInRight
                                .setAnimationListener(new AnimationListener() {

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        if (countryPanelOpen == 1) {
                                            RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
                                                    (ViewGroup.LayoutParams) countryDisplay
                                                            .getLayoutParams());
                                            int left = countryDisplay.getLeft();
                                            int top = countryDisplay.getTop();
                                            ll.setMargins(left + slideDistance,
                                                    top, 0, 0);
                                            countryDisplay.setLayoutParams(ll);
                                            countryDisplay.invalidate(); // replace
                                            // to
                                            // new
                                            // location
                                            countryDisplay.clearAnimation();

                                            cityDisplay
                                                    .setVisibility(View.VISIBLE);
                                            countryPanelOpen = 0;
                                        }
                                        if (cityPanelOpen == 1) {
                                            RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
                                                    (ViewGroup.LayoutParams) cityDisplay
                                                            .getLayoutParams());
                                            int left = cityDisplay.getLeft();
                                            int top = cityDisplay.getTop();
                                            ll.setMargins(left + slideDistance,
                                                    top, 0, 0);
                                            cityDisplay.setLayoutParams(ll);
                                            cityDisplay.invalidate(); // replace
                                            // to
                                            // new
                                            // location
                                            cityDisplay.clearAnimation();

                                            countryDisplay
                                                    .setVisibility(View.VISIBLE);
                                            cityPanelOpen = 0;
                                        }
                                        // Both labels are enabled again, but rowClickable stays
                                        // false until a label opens the list again.
                                        countryClickable = true;
                                        cityClickable = true;

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }
                                });

                        if (countryPanelOpen == 1)
                            countryDisplay.startAnimation(slideInRight);
                        if (cityPanelOpen == 1)
                            cityDisplay.startAnimation(slideInRight);

                        // The list slides out to the right, then is scrolled to the top and
                        // hidden, so the next open starts at the first row.
                        slideUpToRight.setDuration(500);
                        slideUpToRight.setRepeatCount(0);
                        slideUpToRight.setRepeatMode(Animation.REVERSE);
                        countryScroll.setAnimation(slideUpToRight);
                        countryScroll.startAnimation(slideUpToRight);
                        countryScroll.scrollTo(0, 0);
                        countryScroll.setVisibility(View.INVISIBLE);

                        LogUtil.log("tag", "tag32");
                    } else {
                        LogUtil.log("tag", "tag3 return");
                    }
                }
            });
        }

        // The country label toggles the list: it opens the list when no country panel is open and
        // closes it otherwise.
        countryDisplay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (countryClickable == true) {
                    countryClickable = false;
                    cityClickable = false;
                    rowClickable = false;
                    if (countryPanelOpen == 0) {

                        // Loading the array also sets itemCount, so the touch listener's scroll
                        // limit follows the list now shown.
                        String[] CountryName = getResources()
                                .getStringArray(
                                        R.array.StringArray_social_myprofile_country);
                        itemCount = CountryName.length;
                        LogUtil.log("tag", "CountryCount is " + itemCount);

                        // The first itemCount rows get a name and are enabled, and the rest are
                        // blanked and disabled; for example, 34 names fill rows 0 to 33 and leave
                        // rows 34 to 299 empty.
                        for (int i = 0; i < rowCount; i++) {
                            TableRow currentRow = (TableRow) countryTable
                                    .getChildAt(i * 2);
                            TextView t = (TextView) currentRow.getChildAt(0);
                            if (i < itemCount) {
                                t.setEnabled(true);
                                t.setText(CountryName[i]);
                            } else {
                                t.setText("");
                                t.setEnabled(false);
                            }
                        }

                        slideInLeft.setDuration(500);
                        slideInLeft.setRepeatCount(0);
                        slideInLeft.setRepeatMode(Animation.REVERSE);
                        countryDisplay.setAnimation(slideInLeft);
                        slideInLeft
                                .setAnimationListener(new AnimationListener() {

                                    // The slide left is made permanent by setting the left margin
                                    // to left minus slideDistance, so that a later close adds the
                                    // same amount back. Only the country label and the rows are
                                    // enabled again; the city label stays locked while this list
                                    // is open.
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
                                                (ViewGroup.LayoutParams) countryDisplay
                                                        .getLayoutParams());
                                        int left = countryDisplay.getLeft();
                                        int top = countryDisplay.getTop();
                                        ll.setMargins(left - slideDistance,
                                                top, 0, 0);
                                        countryDisplay.setLayoutParams(ll);
                                        countryDisplay.invalidate(); // replace to
                                        // new location
                                        countryDisplay.clearAnimation();

                                        LogUtil.log("tag", "tag11");
                                        countryClickable = true;
                                        rowClickable = true;
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    // The city label is hidden as the slide begins, so only the
                                    // active label shows beside the list.
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        cityDisplay
                                                .setVisibility(View.INVISIBLE);
                                    }
                                });
                        countryDisplay.startAnimation(slideInLeft);

                        // The list must be visible before its slide-in starts, otherwise the
                        // animation would play on a hidden view.
                        countryScroll.setVisibility(View.VISIBLE);
                        slideInDown.setDuration(500);
                        slideInDown.setRepeatCount(0);
                        slideInDown.setRepeatMode(Animation.REVERSE);
                        countryScroll.setAnimation(slideInDown);
                        countryScroll.startAnimation(slideInDown);

                        // On open, the flag is set at tap time. On close, a row tap clears it in
                        // the end callback, while a label close (else branch below) clears it at
                        // once because its callback never reads it.
                        countryPanelOpen = 1;
                        LogUtil.log("tag", "tag12");
                    } else {
                        // Closing by the label repeats the row-close sequence without changing any
                        // text.
                        slideInRight.setDuration(500);
                        slideInRight.setRepeatCount(0);
                        slideInRight.setRepeatMode(Animation.REVERSE);
                        countryDisplay.setAnimation(slideInRight);
                        slideInRight
                                .setAnimationListener(new AnimationListener() {

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
                                                (ViewGroup.LayoutParams) countryDisplay
                                                        .getLayoutParams());
                                        int left = countryDisplay.getLeft();
                                        int top = countryDisplay.getTop();
                                        ll.setMargins(left + slideDistance, top,
                                                0, 0);
                                        countryDisplay.setLayoutParams(ll);
                                        countryDisplay.invalidate(); // replace to
                                        // new location
                                        countryDisplay.clearAnimation();

                                        LogUtil.log("tag", "tag21");
                                        // The city label, hidden during the open, returns, and
                                        // both labels become tappable again.
                                        cityDisplay.setVisibility(View.VISIBLE);
                                        countryClickable = true;
                                        cityClickable = true;

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }
                                });
                        countryDisplay.startAnimation(slideInRight);

                        slideUpToRight.setDuration(500);
                        slideUpToRight.setRepeatCount(0);
                        slideUpToRight.setRepeatMode(Animation.REVERSE);
                        countryScroll.setAnimation(slideUpToRight);
                        countryScroll.startAnimation(slideUpToRight);
                        countryScroll.scrollTo(0, 0);
                        countryScroll.setVisibility(View.INVISIBLE);

                        countryPanelOpen = 0;

                        LogUtil.log("tag", "tag22");
                    }

                } else {
                    if (countryPanelOpen == 0)
                        LogUtil.log("tag", "tag1 return");
                    else
                        LogUtil.log("tag", "tag2 return");
                }

            }
        });

        // Mirrors the country label with the city array and cityDisplay; the country label is the
        // one hidden and locked while the city list is open.
        cityDisplay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cityClickable == true) {
                    countryClickable = false;
                    cityClickable = false;
                    rowClickable = false;
                    if (cityPanelOpen == 0) {

                        String[] CityName = getResources()
                                .getStringArray(
                                        R.array.StringArray_ProfileLocationpage_Cityname);
                        // Overwrites the shared itemCount, so the scroll limit now fits the city
                        // list.
                        itemCount = CityName.length;
                        LogUtil.log("tag", "CityCount is " + itemCount);

                        for (int i = 0; i < rowCount; i++) {
                            TableRow currentRow = (TableRow) countryTable
                                    .getChildAt(i * 2);
                            TextView t = (TextView) currentRow.getChildAt(0);
                            if (i < itemCount) {
                                t.setEnabled(true);
                                t.setText(CityName[i]);
                            } else {
                                t.setText("");
                                t.setEnabled(false);
                            }
                        }

                        slideInLeft.setDuration(500);
                        slideInLeft.setRepeatCount(0);
                        slideInLeft.setRepeatMode(Animation.REVERSE);
                        // The same shared slideInLeft object used by the country label; its
                        // listener is replaced just below to act on cityDisplay.
                        cityDisplay.setAnimation(slideInLeft);
                        slideInLeft
                                .setAnimationListener(new AnimationListener() {

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
                                                (ViewGroup.LayoutParams) cityDisplay
                                                        .getLayoutParams());
                                        int left = cityDisplay.getLeft();
                                        int top = cityDisplay.getTop();
                                        ll.setMargins(left - slideDistance,
                                                top, 0, 0);
                                        cityDisplay.setLayoutParams(ll);
                                        cityDisplay.invalidate(); // replace to
                                        // new location
                                        cityDisplay.clearAnimation();

                                        LogUtil.log("tag", "tag41");
                                        // The city label and the rows are enabled again, and the
                                        // country label stays locked until the city list closes.
                                        cityClickable = true;
                                        rowClickable = true;
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        countryDisplay
                                                .setVisibility(View.INVISIBLE);
                                    }
                                });
                        cityDisplay.startAnimation(slideInLeft);

                        countryScroll.setVisibility(View.VISIBLE);
                        slideInDown.setDuration(500);
                        slideInDown.setRepeatCount(0);
                        slideInDown.setRepeatMode(Animation.REVERSE);
                        countryScroll.setAnimation(slideInDown);
                        countryScroll.startAnimation(slideInDown);

                        cityPanelOpen = 1;
                        LogUtil.log("tag", "tag42");
                    } else {
                        slideInRight.setDuration(500);
                        slideInRight.setRepeatCount(0);
                        slideInRight.setRepeatMode(Animation.REVERSE);
                        // Close by the city label: slides the label back right and, at the end,
                        // shows the country label again.
                        cityDisplay.setAnimation(slideInRight);
                        slideInRight
                                .setAnimationListener(new AnimationListener() {

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
                                                (ViewGroup.LayoutParams) cityDisplay
                                                        .getLayoutParams());
                                        int left = cityDisplay.getLeft();
                                        int top = cityDisplay.getTop();
                                        ll.setMargins(left + slideDistance, top,
                                                0,
                                                0);
                                        cityDisplay.setLayoutParams(ll);
                                        cityDisplay.invalidate(); // replace to
                                        // new location
                                        cityDisplay.clearAnimation();

                                        LogUtil.log("tag", "tag51");
                                        countryDisplay
                                                .setVisibility(View.VISIBLE);
                                        countryClickable = true;
                                        cityClickable = true;
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }
                                });
                        cityDisplay.startAnimation(slideInRight);

                        slideUpToRight.setDuration(500);
                        slideUpToRight.setRepeatCount(0);
                        slideUpToRight.setRepeatMode(Animation.REVERSE);
                        // The list slides out as in the other close paths, and its scroll is reset
                        // so the next open shows the first row.
                        countryScroll.setAnimation(slideUpToRight);
                        countryScroll.startAnimation(slideUpToRight);
                        countryScroll.setVisibility(View.INVISIBLE);
                        countryScroll.scrollTo(0, 0);

                        // Cleared at tap time because this end callback does not check
                        // cityPanelOpen.
                        cityPanelOpen = 0;

                        LogUtil.log("tag", "tag52");
                    }

                } else {
                    if (cityPanelOpen == 0)
                        LogUtil.log("tag", "tag4 return");
                    else
                        LogUtil.log("tag", "tag5 return");
                }
            }
        });

        /**
         * Scroll control
         */
        countryScroll.setOnTouchListener(new OnTouchListener() {
            // The scroll offset seen by the previous poll; polling stops when two samples 100 ms
            // apart are equal.
            int lastScrollY = 0;
            private float lastTouchY = (float) 0;
            // Message code for the poll; the handler ignores any message with another code.
            int scrollMessageWhat = -9983791;
            // Polls the scroll position until it stops changing, clamping it to scrollScopeMax
            Handler scrollHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scroller = (View) msg.obj;
                    if (msg.what == scrollMessageWhat) {

                        if (lastScrollY == scroller.getScrollY()) {
                            LogUtil.log("tag", "lastMetricY is "+lastScrollY);
                            LogUtil.log("tag", "scroller.getScrollY() is "+scroller.getScrollY());
                            LogUtil.log("tag", "outside is "+(lastScrollY >= scrollScopeMax));
                            logScrollY(scroller);
                        } else {
                            // Only offsets beyond the limit are corrected; offsets inside it are
                            // left as they are.
                            if(scroller.getScrollY()> scrollScopeMax){
                            countryScroll.scrollTo(0, scrollScopeMax);
                            countryScroll.smoothScrollTo(0, scrollScopeMax);
                            countryScroll.invalidate();
                            LogUtil.log("goo", "CurrentY is "+countryScroll.getScrollY());
                            }

                            // Sampled after any clamp, so the next poll compares against the
                            // corrected offset.
                            lastScrollY = scroller.getScrollY();
                            scrollHandler.sendMessageDelayed(scrollHandler
                                    .obtainMessage(scrollMessageWhat, scroller), 100);
                            LogUtil.log("goo", "lastMetricY is "+lastScrollY);
                            LogUtil.log("goo", "ScrollScopeMax is "+scrollScopeMax);
                            LogUtil.log("goo", "CurrentY is "+countryScroll.getScrollY());
                        }
                    }
                }
            };

            // Logging helper for the poll; it expects the message object to be a ScrollView.
            void logScrollY(Object obj) {
                ScrollView sc = (ScrollView) obj;
                LogUtil.log("TestHeight", "scrollY is "+sc.getScrollY());
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The limit is recomputed on every touch because a label may have loaded a list of
                // another length since the last gesture.
                rowHeight = countryTable.getHeight() / rowCount;
                scrollScopeMax = rowHeight*(itemCount+1) - countryScroll.getHeight();
                LogUtil.log("tag", "LocationCount is "+itemCount);
                // When the finger lifts, a fling may still be moving, so a poll starts 5 ms later
                // and keeps sampling until the offset settles.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    countryScroll.getScrollY();

                    // delivery message so that after given time, lastmetricy and
                    // currenty could compare to each other
                    scrollHandler.sendMessageDelayed(scrollHandler
                            .obtainMessage(scrollMessageWhat, v), 5);

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // While dragging, the offset is clamped at once so the list never shows rows
                    // past the limit.
                    if (countryScroll.getScrollY() > scrollScopeMax)
                        countryScroll.scrollTo(0, scrollScopeMax);
                }

                // Returning false lets the ScrollView and the rows still handle the event, so
                // scrolling, flinging and row taps work as usual.
                return false;
            }
        });

    }

    @Override
    protected void setActivityContentLayout() {
        // The layout must contain every id looked up in onCreate, including a table with the 300
        // rows at even child indexes.
        setContentView(R.layout.activity_profilelocationpage);
    }
}
