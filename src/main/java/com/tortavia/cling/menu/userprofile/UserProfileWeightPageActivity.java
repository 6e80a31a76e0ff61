/*
 * Lets the user pick a body weight by scrolling a vertical ruler, and writes that weight into the
 * secondary user profile held by AppState. On start, the ruler is measured, a pixels-per-kilogram
 * unit is set to one tenth of its height, and the ruler is scrolled to weight times that unit. The
 * touch listener shows the whole-kilogram value while the user drags. After the finger lifts, it
 * polls the scroll position until the position stops changing, then stores the unrounded weight in
 * the same profile object. Tapping the weight label slides it and hides the ruler views, and a
 * second tap reverses this; clickFlag ignores taps while the label is still moving.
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

public class UserProfileWeightPageActivity extends ClingNavigationActivity
{


	/**
	 * Opens the location page; the next button also calls this.
	 */
	@Override protected void onReady()
	{

		this.startPage(UserProfileLocationPageActivity.class);
	}



	@Override protected void onNetworkReady()
	{

	}



	/**
	 * Calls the shared-preference utility's savePreWriteUserProfile before the base class handles
	 * the back navigation.
	 */
	@Override protected void goBack()
	{

		ClingSharedPreferenceUtil.getInstance().savePreWriteUserProfile();
		super.goBack();
	}

	private RelativeLayout metricLayout = null;

	private ScrollView metricScroll = null;

	private TextView weightDisplay = null;

	private ImageView metricBar = null;

	private ImageView heightBaseline = null;

	private TextView settingLaterText = null;

	private TextView nextText = null;

	/**
	 * 0 means the label is in its starting place and the ruler is shown; 1 means the label has
	 * moved and the ruler is hidden. Each tap's branch flips it.
	 */
	private int labelAnimationState = 0;

	/**
	 * Set at the start of a handled tap and cleared only in the label animation's onAnimationEnd,
	 * so taps in between return early.
	 */
	private boolean clickFlag = false;

	/**
	 * Worked out in the hide branch and reused, negated, in the restore branch, so the label moves
	 * back by exactly the same offset.
	 */
	private int moveDistance = 0;

	/**
	 * Pixels per kilogram. init sets it from the measured height, and each touch resets it from
	 * the laid-out height.
	 */
	private float unitHeight = 0;

	private int scrollDistance = 0;

	/**
	 * Read when the activity object is constructed; updateWeight writes to this same object.
	 */
	private UserProfile2 userModel = AppState.getInstance().getSecondaryUserInfo();



	@Override protected void findNavigationBar()
	{

		navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_ProfileWeightpage_navigationbarview);
	}



	@Override protected void setActivityContentLayout()
	{

		setContentView(R.layout.activity_profileweightpage);
	}

	/**
	 * Measures the ruler with UNSPECIFIED specs so its height is known before layout. For example,
	 * a measured height of 300 gives unitHeight 30, and a weight of 62.5 gives scrollDistance
	 * 1875.
	 */
	public void init(final float weight)
	{

		// 标尺共10个刻度，由整个标尺的高度算出每个刻度的高度
		int scW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		LogUtil.log("MinMetric", "Measure is " + scW);
		metricLayout.measure(scW, scW);
		unitHeight = metricLayout.getMeasuredHeight() / 10.0f;

		LogUtil.log("MinMetric", "MinMetric is " + unitHeight);
		LogUtil.log("MinMetric", "Weight is " + weight);
		scrollDistance = (int) (weight * unitHeight);
		LogUtil.log("MinMetric", "ScrollDistance is " + scrollDistance);

		// 对滑到的位置设置到体重显示栏，该方式可以进入页面之后就直接定位到该位置.
		metricScroll.post(new Runnable() {

			@Override public void run()
			{

				// Runs from the ScrollView's message queue after onCreate has returned. The label
				// casts the weight to int, so 62.5 is shown as "62kg".
				metricScroll.scrollTo(0, scrollDistance);
				weightDisplay.setText((int) weight + "kg");
			}
		});

	}



	@Override protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		needNetworkService = true;
		// navigationBar must already be bound here by the findNavigationBar override, or this call
		// throws.
		navigationBar.setNavTitle(R.string.Text_ProfileWeightpage_Navigationbar);

		/* 显示的体重，用来做动画效果 */
		weightDisplay = (TextView) this.findViewById(R.id.Text_ProfileWeightpage_Display);

		/* 一列按比例显示身高的体重表 */
		metricScroll = (ScrollView) findViewById(R.id.Scroll_ProfileWeightpage_HeightMetric);

		/* 标尺指向线 */
		heightBaseline = (ImageView) findViewById(R.id.Image_ProfileWeightpage_Heightbaseline);

		/* 代表中的指向箭头 */
		metricBar = (ImageView) findViewById(R.id.Image_ProfileWeightpage_Metricbar);

		/* 具体的一列按比例显示的整个标尺 */
		metricLayout = (RelativeLayout) findViewById(R.id.Layout_ProfileWeightpage_Metric04Unit);

		/*滚轴初始化*/
		init(userModel.weight);

		/* 稍后设置 */
		settingLaterText = (TextView) findViewById(R.id.Text_ProfileWeightpage_SettingLater);

		/* 下一页*/
		nextText = (TextView) findViewById(R.id.Text_ProfileWeightpage_Next);

		/* 跳转到主页面或UserProfile界面 */
		settingLaterText.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v)
			{

				// If bound is set, clears it, pops ClingApp to STRING_NULL_ACTIVITY, opens the
				// main page and finishes this one; otherwise pops back to the profile main page.
				if (AppState.getInstance().bound)
				{
					AppState.getInstance().bound = false;
					ClingApp.getInstance().popto(ClingApp.STRING_NULL_ACTIVITY);

					UserProfileWeightPageActivity.this.startPage(MainActivity.class);
					finishActivity();
				}
				else
					ClingApp.getInstance().popto("UserProfileMainActivity");
				// Sits outside the unbraced else, so the slide-right animation runs on both paths.
				UserProfileWeightPageActivity.this.pageAnimateToRight();
			}
		});

		/* 下一页 跳转到定位界面 */
		nextText.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v)
			{
				onReady();
			}
		});

		/* 滚轴随触屏移动变化 */
		metricScroll.setOnTouchListener(new View.OnTouchListener() {

			// Scroll position seen by the previous poll. Because it starts at 0, a first poll that
			// also reads 0 commits at once.
			private int lastScrollY = 0;

			private float scrollRatio = 0;

			// Message code that marks the scroll-polling messages.
			private int scrollMessage = -9983781;

			/*该Handler不断监听滚动的距离，直到滚动停止*/
			Handler scrollHandler = new Handler() {

				@Override public void handleMessage(Message msg)
				{

					super.handleMessage(msg);
					View obj = (View) msg.obj;
					if (msg.what == scrollMessage)
					{
						// The position is checked every two display frames. When two checks in a
						// row see the same scrollY, the scroll has stopped and the weight is
						// committed.
						if (lastScrollY == obj.getScrollY())
						{
							updateWeight(obj);
						}
						else
						{
							// The delay is two frame periods rounded up: at 60 Hz, 2000/60 = 33.3,
							// so the next poll comes after 34 ms.
							scrollHandler.sendMessageDelayed(
									scrollHandler.obtainMessage(scrollMessage, obj),
									(long) Math.ceil(2000f / getWindowManager().getDefaultDisplay().getRefreshRate()));
							lastScrollY = obj.getScrollY();
							// Reads metricScroll directly; it is the same view as obj, because
							// this listener is attached to metricScroll.
							int weight = (int) (metricScroll.getScrollY() / unitHeight);
							weightDisplay.setText(weight + "kg"); // 滚动过程中实时更新体重显示
						}
					}
				}
			};

			/*更新体重*/
			private void updateWeight(Object obj)
			{

				// Keeps the fraction: scrollY 1875 with unitHeight 30 stores 62.5, while the label
				// shows 62.
				scrollRatio = ((ScrollView) obj).getScrollY() / unitHeight;
				LogUtil.log("TestHeight", "scrollY is " + scrollRatio);
				userModel.weight = scrollRatio;
			}

			@Override public boolean onTouch(View v, MotionEvent event)
			{

				// Replaces the value from init with one tenth of the ruler's current laid-out
				// height.
				unitHeight = metricLayout.getHeight() / 10.0f;
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					Object obj = v;
					// The first poll comes 5 ms after the finger lifts, so any fling that is still
					// moving keeps the polling going.
					scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMessage, obj),
							5);
				}
				else if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					int weight = (int) (metricScroll.getScrollY() / unitHeight);
					weightDisplay.setText(weight + "kg");
				}
				// Returning false lets the ScrollView handle the event too, so normal dragging and
				// flinging still work.
				return false;
			}

		});



		/* 显示的体重,点击后移到屏幕中央，且下方的体重表消失；再次点击恢复原状 */
		weightDisplay.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v)
			{

				/* 使得点击事件在动画正在执行时不起作用 */
				if (clickFlag == false)
				{
					LogUtil.log("TestWeight", "clickflag is " + clickFlag);
					clickFlag = true;
					LogUtil.log("TestWeight", "clickflag_d is " + clickFlag);
				}
				else
				{
					LogUtil.log("TestWeight", "clickflag is " + clickFlag);
					return;
				}


				if (labelAnimationState == 0)
				{
					/* 将显示体重的位置移到屏幕中央，且下方的数据消失 */
					LogUtil.log("TestWeight", "clickable is " + weightDisplay.isClickable());
					LogUtil.log("TestWeight", "LabelAnimation is " + labelAnimationState);
					// 获取屏幕的宽
					DisplayMetrics metric = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metric);
					int screenWidth = metric.widthPixels;
					LogUtil.log("TestWeight", "ScreenWidth is " + screenWidth);
					int textviewLeft = weightDisplay.getLeft();
					LogUtil.log("TestWeight", "TextviewLeft is " + textviewLeft);
					int textviewRight = weightDisplay.getRight();
					LogUtil.log("TestWeight", "TextviewRight is " + textviewRight);
					int textviewWidth = weightDisplay.getWidth();
					LogUtil.log("TestWeight", "TextviewWidth is " + textviewWidth);
					// Moves the label's center to the middle of the screen. With width 1080, right
					// 900 and label width 200, this is 540 - 900 + 100 = -260, moving the center
					// from 800 to 540.
					moveDistance = screenWidth / 2 - textviewRight + textviewWidth / 2;
					LogUtil.log("TestWeight", "MoveDistance is " + moveDistance);

					// 设置平移动画
					TranslateAnimation hideAnimation = new TranslateAnimation(0, moveDistance, 0, 0);
					// 创建平移动画,标尺移出屏幕
					TranslateAnimation scantoAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
							Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
					/* 动画持续时间 */
					hideAnimation.setDuration(600);
					hideAnimation.setRepeatMode(TranslateAnimation.REVERSE);
					// With a repeat count of 0, the animation plays once.
					hideAnimation.setRepeatCount(0);
					weightDisplay.setAnimation(hideAnimation);
					hideAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override public void onAnimationStart(Animation animation)
						{

						}

						@Override public void onAnimationRepeat(Animation animation)
						{

						}

						// Makes the animated offset permanent: copies the params, sets the left
						// margin to the current left plus moveDistance and the top margin to the
						// current top, then clears the animation so the translation is not drawn
						// on top of the new margins.
						@Override public void onAnimationEnd(Animation animation)
						{
							// 动画结束后将位置固定下来
							RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
									weightDisplay.getLayoutParams());
							int topMargin = weightDisplay.getTop();
							int leftMargin = weightDisplay.getLeft();
							LogUtil.log("TestWeight", "Left first is " + leftMargin);
							layout.setMargins(leftMargin + moveDistance, topMargin, 0, 0);
							weightDisplay.setLayoutParams(layout);
							weightDisplay.invalidate();
							weightDisplay.clearAnimation();
							// 使点击事件正常执行
							clickFlag = false;
							LogUtil.log("TestWeight", "Left Last is " + weightDisplay.getLeft());
						}
					});
					// 开始平移动画
					weightDisplay.startAnimation(hideAnimation);

					// 设置标尺不显示
					// 设置动画的相关属性
					scantoAnimation.setDuration(1000);
					scantoAnimation.setRepeatCount(0);
					scantoAnimation.setRepeatMode(TranslateAnimation.REVERSE);
					// 设置各个控件的动画
					// 身高标尺
					metricScroll.setAnimation(scantoAnimation);
					// The same animation object drives all three ruler views. Each view slides out
					// over 1000 ms and then stays invisible.
					metricScroll.startAnimation(scantoAnimation);
					metricScroll.setVisibility(View.INVISIBLE);
					// 身高基准线
					heightBaseline.setAnimation(scantoAnimation);
					heightBaseline.startAnimation(scantoAnimation);
					heightBaseline.setVisibility(View.INVISIBLE);

					// 身高标尺上的箭头
					metricBar.setAnimation(scantoAnimation);
					metricBar.startAnimation(scantoAnimation);
					metricBar.setVisibility(View.INVISIBLE);
					// The next accepted tap takes the restore branch.
					labelAnimationState = 1;
				}
				else
				{
					/* 恢复体重到原状 */
					LogUtil.log("TesWeight", "clickable is " + weightDisplay.isClickable());
					// Restore path: the label translates by -moveDistance, and the ruler views
					// slide back in from the right over 800 ms.
					LogUtil.log("TesWeight", "LabelAnimation is " + labelAnimationState);
					// 设置平移动画
					TranslateAnimation hideAnimation = new TranslateAnimation(0,
							0 - moveDistance, 0, 0);
					// 创建平移动画,标尺移回屏幕
					TranslateAnimation scantoAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
							Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
					/* 动画持续时间 */
					hideAnimation.setDuration(600);
					hideAnimation.setRepeatMode(TranslateAnimation.REVERSE);
					hideAnimation.setRepeatCount(0);
					weightDisplay.setAnimation(hideAnimation);
					hideAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override public void onAnimationStart(Animation animation)
						{

						}

						@Override public void onAnimationRepeat(Animation animation)
						{

						}

						@Override public void onAnimationEnd(Animation animation)
						{
							// 动画结束后将位置固定下来
							RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
									weightDisplay.getLayoutParams());
							int topMargin = weightDisplay.getTop();
							int leftMargin = weightDisplay.getLeft();
							LogUtil.log("TesWeight", "Left first is " + leftMargin);
							// Subtracting moveDistance returns the left margin to the same left
							// position the label had before the first tap.
							layout.setMargins(leftMargin - moveDistance, topMargin, 0, 0);
							weightDisplay.setLayoutParams(layout);
							weightDisplay.invalidate();
							weightDisplay.clearAnimation();
							// 使点击事件正常执行
							clickFlag = false;
							LogUtil.log("TesWeight", "Left Last is " + weightDisplay.getLeft());
						}
					});
					// 开始平移动画
					weightDisplay.startAnimation(hideAnimation);

					// 设置动画的相关属性
					scantoAnimation.setDuration(800);
					scantoAnimation.setRepeatCount(0);
					scantoAnimation.setRepeatMode(TranslateAnimation.REVERSE);
					// 设置各个控件的动画
					metricScroll.setAnimation(scantoAnimation);
					metricScroll.startAnimation(scantoAnimation);
					// Made visible right away, so the views can be seen while they slide back in.
					metricScroll.setVisibility(View.VISIBLE);
					heightBaseline.setAnimation(scantoAnimation);
					heightBaseline.startAnimation(scantoAnimation);
					heightBaseline.setVisibility(View.VISIBLE);
					metricBar.setAnimation(scantoAnimation);
					metricBar.startAnimation(scantoAnimation);
					metricBar.setVisibility(View.VISIBLE);
					// The next accepted tap hides the ruler again.
					labelAnimationState = 0;
				}

			}
		});


	}
}
