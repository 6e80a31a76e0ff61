/*
 * Shows a test screen that inflates a friends-rank list item into a container and finds a
 * ClingRulerView by id. It overrides fling handling so that a fling whose down event lands inside
 * the ruler is not passed on to the base class.
 */
package com.tortavia.cling.menu.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingRulerView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;

public class TestViewActivity extends ClingFinalBaseActivity {
    private final static String TAG = TestViewActivity.class.getSimpleName();
    private ClingRulerView rulerView = null;

    //region >>override function

    @Override
    protected void initData() {

    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) this.findViewById(R.id.Nbar_TestView_Navigationbar);
    }

    protected void initListeners() {

    }

    @Override
    protected void setActivityContentLayout() {
        this.setContentView(R.layout.activity_testview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.trace(TAG);

        // With a null root the attach flag has no effect, so the inflated view is added to the
        // container by hand on the next lines.
        View view = LayoutInflater.from(this).inflate(R.layout.view_group_friendsrank_listitem, null, true);
        LinearLayout viewContainerLayout = (LinearLayout) this.findViewById(R.id.Llay_TestView_ViewContainer);
        viewContainerLayout.addView(view);

        // Must be set before any fling arrives, because onFling tests the touch point against this
        // view.
        rulerView = (ClingRulerView) this.findViewById(R.id.Ruler);
    }

    //endregion

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Uses e1, the down event where the fling began, truncated to whole pixels: an x of 120.7
        // becomes 120.
        int nX = (int) e1.getX();
        int nY = (int) e1.getY();

        // flings starting on the ruler are left to the ruler
        if (isPointInView(nX, nY, rulerView)) {
            return false;
        }

        // Flings that begin outside the ruler get the base activity's normal handling.
        return super.onFling(e1, e2, velocityX, velocityY);
    }

}
