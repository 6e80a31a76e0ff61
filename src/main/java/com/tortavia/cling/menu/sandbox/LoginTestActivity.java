/*
 * Shows the login test layout: onCreate sets the content view, and the required onRefresh does
 * nothing.
 */
package com.tortavia.cling.menu.sandbox;

import android.os.Bundle;

import com.tortavia.cling.R;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;

public class LoginTestActivity extends ClingFinalBaseActivity {

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_login_test);
    }

}
