/*
 * Gates a hidden page behind a typed code. Tapping the access text compares the entered code with
 * a fixed string, then either opens the social center page or shows a toast.
 */
package com.tortavia.cling.menu.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.social.SocialCenterActivity;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;

public class AdvancedMenuActivity extends ClingNavigationActivity {
    TextView accessTextView;
    EditText accessCodeEditText;
    /**
     * Reads the field's text at click time with no trimming, so the comparison is exact and
     * case-sensitive, and a trailing space makes it fail.
     */
    private View.OnClickListener accessClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if("zq".equals(accessCodeEditText.getText().toString())){
                startPage(SocialCenterActivity.class);
            } else {
                showToast("Sorry, The input Code is incorrect.");
            }
        }
    };
    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.Navbar_AdvMenu_Navigationbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on navigationBar already being assigned; within this class only findNavigationBar
        // assigns it.
        navigationBar.setNavTitle(R.string.Text_AdvMenu_NavTitle);
        accessTextView = findViewById(R.id.Txtv_AdvMenu_Access);
        accessCodeEditText = findViewById(R.id.Edit_AdvMenu_AccessCode);

        accessTextView.setOnClickListener(accessClickListener);
    }

    @Override
    protected void setActivityContentLayout() {
        this.setContentView(R.layout.activity_advmenu);
    }
}
