package com.tortavia.cling.homepage.smartweight;

import android.os.Bundle;
import android.view.MotionEvent;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingRulerView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;

/**
 * Manual weight entry screen built on the base activity's hooks. Its only added behaviour is
 * keeping flings that start on the ruler away from the base class.
 */
public class WeightRecManualActivity extends ClingFinalBaseActivity {

	private static final String 	TAG = WeightRecManualActivity.class.getSimpleName();
	
	/**
	 * Ruler view pointer.
	 */
	private ClingRulerView	rulerView = null;
	
	/**
	 * Init the ruler view.
	 */
	private void initRulerView() {
		// Cached so that onFling can hit-test the ruler on every gesture.
		this.rulerView = (ClingRulerView)this.findViewById(R.id.Ruler_WeightRecManual_Weight);
	}
	/**
	 * Not used by this screen.
	 */
	@Override
	protected void onRefresh() {
	}

	/**
	 * Finds the navigation bar view.
	 */
	@Override
	protected void findNavigationBar() {
		this.navigationBar = (NavigationBarView) this.findViewById(R.id.Nbar_WeightRecManual_Navigationbar);
	}

	/**
	 * Override the method for activity creation callback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.trace(TAG);
		this.initRulerView();
	}

	/**
	 * Override the method of fling callback; flings that start on the ruler are left to the ruler.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling that starts inside the ruler returns false, so the base class never acts on a
		// drag that is meant to move the scale.
		if (this.isPointInView((int) e1.getX(), (int) e1.getY(), this.rulerView)) {
			return false;
		}
		
		return super.onFling(e1, e2, velocityX, velocityY);
	}
	
	/**
	 * Override the interface method for activity layout settings.
	 */
	@Override
	protected void setActivityContentLayout() {
		this.setContentView(R.layout.activity_weightrecmanual);
	}
}
