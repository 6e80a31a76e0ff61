/*
 * Lets the user pick a height in centimetres by scrolling a vertical scale, as one step of profile
 * set-up that goes on to the weight page. A tenth of the height of one scale unit layout counts as
 * one centimetre of scroll, so scrollY divided by unitHeight gives the reading shown in
 * displayText and stored in the profile's height. onCreate finds the views and seeds the scroll
 * from the stored height through init. It then installs the listeners: a touch listener that shows
 * the live value and, after the finger lifts, polls until the scroll stops before committing it;
 * buttons to skip or go on; and a tap on the reading that slides the text to the screen centre and
 * the scale off screen, or back.
 */
package com.tortavia.cling.menu.userprofile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

public class UserProfileHeightPageActivity extends ClingNavigationActivity
{
    private ScrollView heightScroll = null;
    private TextView displayText = null;
    private ImageView metricBar = null;
    private ImageView baselineImage = null;
    private RelativeLayout metricLayout = null;

    private TextView settingLaterText = null;
    private TextView nextText = null;

    /**
     * 0 while the scale is shown and the text sits in its layout place; 1 after a tap has moved
     * the text to the centre and hidden the scale. Each accepted tap on the text flips it.
     */
    private int animationState = 0;
    /**
     * Set at the start of a text tap and cleared only in the text animation's onAnimationEnd, so
     * taps during the 600 ms slide return early.
     */
    private boolean clickFlag = false;
    /**
     * Pixel shift of the last outbound slide. The return slide reuses it, so it must survive
     * between the two taps.
     */
    private int moveDistance = 0;

    /**
     * Pixels of scroll per centimetre. init sets it from a measure pass, and every touch event
     * recomputes it from the laid-out height.
     */
    private float unitHeight = 0.0f;
    private int scrollDistance = 0;

    /**
     * Profile object taken from AppState when the activity is built; init reads its height and the
     * scroll poller writes the committed value back into it.
     */
    private UserProfile2 userModel = AppState.getInstance().getUserProfile();

    @Override
    protected void onReady()
    {
        // Reached from the Next text; moves on to the weight step.
        startPage(UserProfileWeightPageActivity.class);
    }

    @Override
    protected void onNetworkReady()
    {
        return;
    }

    @Override
    protected void goBack()
    {
        // Drops the profile being set up before leaving this page backwards.
        ClingSharedPreferenceUtil.getInstance().clearPreWriteUserProfile();

        super.goBack();
    }

    @Override
    protected void setActivityContentLayout()
    {
        setContentView(R.layout.activity_profileheightpage);
    }

    @Override
    protected void findNavigationBar()
    {
        navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_ProfileHeightpage_navigationbarview);
    }

    /**
     * Puts the scale at a given height in cm. The unit layout is measured with UNSPECIFIED specs
     * because nothing is laid out yet in onCreate, where getHeight would give 0. Example: a
     * measured 200 px gives unitHeight 20, so position 170.6 scrolls to 3412 and shows 170cm, the
     * int cast dropping the fraction.
     */
    public void init(float position) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        metricLayout.measure(w, h);
        this.unitHeight = (metricLayout.getMeasuredHeight() / 10.0f);
        scrollDistance = (int) (unitHeight * position);
        // Posted to the view's queue so the scroll runs after onCreate returns and the ScrollView
        // has had a chance to lay out its content; a scroll against content with no size yet could
        // be clamped to 0.
        heightScroll.post(new Runnable() {
            @Override
            public void run() {
                heightScroll.scrollTo(0, scrollDistance);
                displayText.setText((int)position + "cm");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        needNetworkService = true;
        navigationBar.setNavTitle(R.string.Text_ProfileHeightpage_Navigationbar);

        displayText = (TextView) findViewById(R.id.Text_ProfileHeightpage_Display);
        heightScroll = (ScrollView) findViewById(R.id.Scroll_ProfileHeightpage_HeightMetric);
        baselineImage = (ImageView) findViewById(R.id.Image_ProfileHeightpage_Heightbaseline);
        metricBar = (ImageView) findViewById(R.id.Image_ProfileHeightpage_Metricbar);
        metricLayout = (RelativeLayout) findViewById(R.id.Layout_ProfileHeightpage_Metric04Unit);

        // Must follow the lookups above, since init uses metricLayout, heightScroll and
        // displayText.
        init(userModel.height);
        settingLaterText = (TextView) findViewById(R.id.Text_ProfileHeightpage_SettingLater);
        nextText = (TextView) findViewById(R.id.Text_ProfileHeightpage_Next);

        settingLaterText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                /**
                 * If the flag is set, pop back and open the main page,
                 * otherwise go back to the user profile main page.
                 */
                if ( AppState.getInstance().bound == true )
                {
                    AppState.getInstance().bound = false;
                    ClingApp.getInstance().popto(ClingApp.STRING_NULL_ACTIVITY);
                    startPage(MainActivity.class);
                    finishActivity();
                }
                else
                {
                    ClingApp.getInstance().popto("UserProfileMainActivity");
                }

                // The slide-to-right page transition runs on both branches.
                pageAnimateToRight();
            }

        });
        nextText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onReady();
            }

        });

        // onTouch returns false, so ScrollView still handles every event and scrolls on its own;
        // this listener only watches.
        heightScroll.setOnTouchListener(new View.OnTouchListener()
        {
            private int lastScrollY = 0;
            private float lastScrollRatio = 0;
            // Tag for this listener's poll messages; handleMessage ignores any other what.
            private int msgWhat = -9983771;

            // Created without a Looper argument, so it posts to the thread running onCreate, the
            // UI thread, where reading scroll positions is allowed.
            Handler scrollHandler = new Handler(){
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                    View scroller = (View) msg.obj;
                    if ( msg.what == msgWhat )
                    {
                        // A fling keeps scrolling after the finger lifts. The value is committed
                        // only when two polls two display frames apart see the same scrollY.
                        if (lastScrollY == scroller.getScrollY()) // has stopped
                        {
                            updateHeightFromScroll(scroller);
                        }
                        else
                        {
                            // Reschedules before storing lastScrollY, so the next poll compares
                            // against this poll's position.
                            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(msgWhat, scroller), pollDelay());
                            lastScrollY = scroller.getScrollY();
                            
                            // Update the displayed text while scrolling.
                            int height = (int)(heightScroll.getScrollY() / unitHeight);
                            displayText.setText(height + "cm");
                        }
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int metricBarTop = metricBar.getTop();
                int scrollTop = heightScroll.getTop();
                int textTop = displayText.getTop();

                RelativeLayout.LayoutParams testParams = (RelativeLayout.LayoutParams) displayText
                        .getLayoutParams();
                LogUtil.d("MinMetric",
                        String.format("[%d, %d, %d, %d]", testParams.leftMargin,
                                testParams.topMargin, testParams.width, testParams.height));

                LogUtil.d("MinMetric", String.format(
                        "metricbartop=%d, scrolltop=%d, texttop=%d, density=%.2f, dpi=%d",
                        metricBarTop,
                        scrollTop, textTop, screenDensity, screenDensityDpi));
                
                // Uses the laid-out height, replacing the value init took from its measure pass.
                unitHeight = (metricLayout.getHeight()
                		/ 10.0f);
                LogUtil.d("MinMetric", "MinMetric is " + unitHeight + ", MetricUnit.getHeight()=" + metricLayout.getHeight());
                
                // The first poll runs 5 ms after the finger lifts; from then on pollDelay spaces
                // the polls until scrollY holds still.
                if (event.getAction() == MotionEvent.ACTION_UP )
                {
                    // start scrolling detector
                    scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(msgWhat, v), 5);
                }
                else if ( event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    //use the predefined height to compute the metric!
                	int height = (int)(heightScroll.getScrollY() / unitHeight);
                    displayText.setText(height + "cm");
                }
                return false;
            }
            
            // 2000 ms divided by the refresh rate, rounded up: 60 Hz gives ceil(33.3) = 34 ms, 120
            // Hz gives 17 ms.
            private long pollDelay()
            {
                // Two display frames, so the scroll position has a chance to change between polls.
                return (long) Math.ceil(2000f / getWindowManager().getDefaultDisplay().getRefreshRate());
            }

            // Stores the unrounded quotient, so the profile can hold 170.5 while the text showed
            // 170cm, as with scrollY 3410 at 20 px per cm.
            private void updateHeightFromScroll(Object scroller)
            {
                // Calculate the height value from the current scroll position.
                lastScrollRatio = (((ScrollView)scroller).getScrollY() / unitHeight);
                LogUtil.d("TestHeight" , "scrollY is " + lastScrollRatio);

                userModel.height = lastScrollRatio;
            }

        });

        displayText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ( !clickFlag )
                {
                    LogUtil.d("TestHeight","clickflag is " + clickFlag );
                    clickFlag = true;
                    LogUtil.d("TestHeight","clickflag_d is " + clickFlag );
                }
                else
                {
                    LogUtil.d("TestHeight","clickflag is " + clickFlag );
                    return;
                }

                if ( animationState == 0 ) // Move the text to the screen centre and hide the scale.
                {
                    DisplayMetrics metric = new DisplayMetrics();
                    UserProfileHeightPageActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
                    int width = metric.widthPixels; // 屏幕宽度（像素）

                    int tervLeft = displayText.getLeft();
                    int tervRight = displayText.getRight();
                    int textWidth = displayText.getWidth();

                    // Equals width/2 minus the text's centre x (right minus half its width), so
                    // the slide brings the text centre to the screen centre, in the parent's x
                    // coordinates. Example: screen 1080, left 100, right 300, text width 200 gives
                    // 540 - 300 + 100 = 340, moving the centre from 200 to 540.
                    moveDistance = width / 2 - tervRight + textWidth / 2;
                    TranslateAnimation animationText1 = new TranslateAnimation(0, moveDistance, 0, 0);
                    // Slides the scale views right by one full parent width, from 0 to 1.0 of the
                    // parent, off screen.
                    TranslateAnimation animationOther1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    		Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

                    animationText1.setDuration(600);
                    // With a repeat count of 0 the animation plays once, so REVERSE mode has no
                    // visible effect.
                    animationText1.setRepeatMode(Animation.REVERSE);
                    animationText1.setRepeatCount(0);
                    displayText.setAnimation(animationText1);

                    animationText1.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // A TranslateAnimation only moves the drawing, so the shift is made
                            // real here by adding moveDistance to the left margin while keeping
                            // the current top.
                            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                                    displayText.getLayoutParams());
                            int shld_top = displayText.getTop();
                            layout.setMargins(displayText.getLeft() + moveDistance,
                                    shld_top, 0, 0);
                            displayText.setLayoutParams(layout);
                            displayText.invalidate();
                            displayText.clearAnimation();
                            // Taps are re-enabled only once the text has its new margins.
                            clickFlag = false;

                            int afterleft = displayText.getLeft();
                        }
                    });
                    displayText.startAnimation(animationText1);

                    animationOther1.setDuration(1000);
                    animationOther1.setRepeatCount(0);
                    animationOther1.setRepeatMode(Animation.REVERSE);

                    heightScroll.setAnimation(animationOther1);
                    heightScroll.startAnimation(animationOther1);
                    // Visibility changes at once; a parent still draws a child that has an
                    // animation attached, so the slide-out stays visible until it ends.
                    heightScroll.setVisibility(View.INVISIBLE);

                    baselineImage.setAnimation(animationOther1);
                    baselineImage.startAnimation(animationOther1);
                    baselineImage.setVisibility(View.INVISIBLE);

                    metricBar.setAnimation(animationOther1);
                    metricBar.startAnimation(animationOther1);
                    metricBar.setVisibility(View.INVISIBLE);

                    // The next accepted tap takes the return branch.
                    animationState = 1;
                }
                else
                {
                    // Undoes the first branch with the stored moveDistance: the text moves back by
                    // the same pixels, and the scale views come in from one parent width to the
                    // right over 800 ms.
                    TranslateAnimation animationText2 = new TranslateAnimation(0, 0 - moveDistance, 0, 0);
                    TranslateAnimation animationOther2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                    		Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                    animationText2.setDuration(600);
                    animationText2.setRepeatMode(Animation.REVERSE);
                    animationText2.setRepeatCount(0);
                    displayText.setAnimation(animationText2);

                    animationText2.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                                    displayText.getLayoutParams());
                            int shld_top = displayText.getTop();
                            // Subtracting the shift puts the left margin back where the outbound
                            // slide started.
                            layout.setMargins(displayText.getLeft() - moveDistance,
                                    shld_top, 0, 0);
                            displayText.setLayoutParams(layout);
                            displayText.invalidate();
                            displayText.clearAnimation();
                            clickFlag = false;

                            int afterleft = displayText.getLeft();

                        }
                    });
                    displayText.startAnimation(animationText2);

                    animationOther2.setDuration(800);
                    animationOther2.setRepeatCount(0);
                    animationOther2.setRepeatMode(Animation.REVERSE);

                    heightScroll.setAnimation(animationOther2);
                    heightScroll.startAnimation(animationOther2);
                    heightScroll.setVisibility(View.VISIBLE);

                    baselineImage.setAnimation(animationOther2);
                    baselineImage.startAnimation(animationOther2);
                    baselineImage.setVisibility(View.VISIBLE);

                    metricBar.setAnimation(animationOther2);
                    metricBar.startAnimation(animationOther2);
                    metricBar.setVisibility(View.VISIBLE);

                    // The next accepted tap slides the text to the centre again, recomputing
                    // moveDistance from the current layout.
                    animationState = 0;
                }
            }

        });
    }

}
