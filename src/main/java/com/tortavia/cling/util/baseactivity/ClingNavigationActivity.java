/*
 * Base activity that sets a content layout and wires the navigation bar found in it to overridable
 * hooks. onCreate calls setActivityContentLayout before findNavigationBar, because findViewById
 * only finds views once a layout is set. The bar's back, right-button and title clicks are
 * forwarded to onNavBackClicked, onNavRightClick and onNavText1Clicked. The two title-tab
 * selections restyle the bar through selectNavText1 and selectNavText2.
 */
package com.tortavia.cling.util.baseactivity;

import android.graphics.Color;
import android.os.Bundle;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.LogUtil;

public abstract class ClingNavigationActivity extends ClingTipsBaseActivity {
    protected NavigationBarView navigationBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.setLogTag(this.simpleClassName);
        setActivityContentLayout();
        findNavigationBar();
        // A layout without this bar id leaves navigationBar null, and no listener is attached.
        if(navigationBar != null){
            navigationBar.setNavigationBarListener(navigationListener);
        }
    }

    /**
     * finds the navigation bar view of the content layout
     * */
    protected void findNavigationBar() {
        // Subclasses that use another layout can override this to find their own bar.
        navigationBar = (NavigationBarView) findViewById(R.id.cling_social_xlist_navigation_bar_view);
    }




    /*navigation bar listener defintions*/
    NavigationBarView.NavigationBarListener navigationListener = new NavigationBarView.NavigationBarListener() {
        @Override
        public void onBackClick() {
            LogUtil.info(simpleClassName, "onNavBackClicked()");
            ClingNavigationActivity.this.onNavBackClicked();
        }

        @Override
        public void onText2Select() {

            selectNavText2();
        }

        @Override
        public void onText1Select(){

            selectNavText1();

        }

        @Override
        public void onText1Click() {

            ClingNavigationActivity.this.onNavText1Clicked();
        }

        @Override
        public void onRightClicked() {
            ClingNavigationActivity.this.onNavRightClick();
        }
    };

    protected void onNavRightClick() {
    }

    protected void onNavText1Clicked(){
        ;
    }

    /**
     * The selected tab gets the white rounded background with blue text, and the other gets a
     * transparent background with white text. selectNavText2 mirrors this for the right tab.
     */
    protected void selectNavText1(){
        if(navigationBar != null){
            navigationBar.setNavText1BgDrawable(getResources().getDrawable(R.drawable.corner_radius_left_with_white_bg));
            navigationBar.setNavText1Color(getResources().getColor(R.color.tortavia_blue_new));
            navigationBar.setNavText2BgDrawable(getResources().getDrawable(R.drawable.corner_radius_right_with_transparent_bg));
            navigationBar.setNavText2Color(Color.WHITE);
        }
    }

    protected void selectNavText2() {
        if(navigationBar != null){
            navigationBar.setNavText1BgDrawable(getResources().getDrawable(R.drawable.corner_radius_left_with_transparent_bg));
            navigationBar.setNavText1Color(Color.WHITE);
            navigationBar.setNavText2BgDrawable(getResources().getDrawable(R.drawable.corner_radius_right_with_white_bg));
            navigationBar.setNavText2Color(getResources().getColor(R.color.tortavia_blue_new));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * called when the back button of the navigation bar is clicked
     * */
    protected void onNavBackClicked()
    {
        // goBack in ClingTipsBaseActivity may show the unsaved-changes dialog instead of leaving.
        goBack();
    }

    protected void setActivityContentLayout(){
        setContentView(R.layout.activity_social_xlist_simple);
    }
}
