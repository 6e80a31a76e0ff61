/*
 * Sets up a screen whose navigation bar title is chosen by the "ShowPointOrHealthRec" extra: 0
 * gives the points title, 1 the health title, and any other value leaves the title unset. The
 * "ShowUserId" extra is read into userId. Refresh and data initialisation do nothing.
 */
package com.tortavia.cling.social;

import android.content.Intent;
import android.os.Bundle;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;

public class UserPointHealthRecActivity extends ClingFinalBaseActivity {
   /**
    * Stays -1 when the activity is started without extras.
    */
   int pointOrHealthType = -1;
   int userId = -1;

   @Override
   protected void initNavigationBar() {
      navigationBar = (NavigationBarView)findViewById(R.id.Nbar_Social_PointAndHealthRec_Navigation);
   }

   @Override
   protected void onRefresh() {

   }

   @Override
   protected void initData() {

   }

   @Override
   protected void setActivityContentLayout() {
      this.setContentView(R.layout.activity_social_pointandhealthrec);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Intent intent = getIntent();
      if (intent != null) {
         Bundle bundle = intent.getExtras();
         if (bundle != null) {
            pointOrHealthType = bundle.getInt("ShowPointOrHealthRec");
            userId = bundle.getInt("ShowUserId");

            if (pointOrHealthType == 0) {
               navigationBar.setNavTitle(R.string.Text_Social_PointAndHealthRec_NavTitlePoints);
            } else if (pointOrHealthType == 1) {
               navigationBar.setNavTitle(R.string.Text_Social_PointAndHealthRec_NavTitleHealth);
            }
         }
      }
   }
}
