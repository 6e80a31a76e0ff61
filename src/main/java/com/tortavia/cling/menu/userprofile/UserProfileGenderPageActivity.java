/*
 * Lets the user pick a gender during profile setup, then move on or leave the flow. The choice is
 * written straight into the UserProfile2 object taken from AppState's secondary user info. The
 * image clicks change profile.gender and keep both images and both radio buttons in step. Moving
 * on through onReady and going back through goBack both call savePreWriteUserProfile before
 * leaving, and onReady then opens the birthday page.
 */
package com.tortavia.cling.menu.userprofile;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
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

public class UserProfileGenderPageActivity extends ClingNavigationActivity {

    private ImageView manImage = null;
    private ImageView womanImage = null;
    private RadioButton manRadio = null;
    private RadioButton womanRadio = null;
    private TextView settingLaterText = null;
    private TextView nextText = null;

    /**
     * Read once when the activity is built. Every gender change on this page goes into this object
     * before onReady or goBack makes the save call.
     */
    private UserProfile2 profile = AppState.getInstance()
            .getSecondaryUserInfo();

    private String logTag = "UserProfileGenderPageActivity";

    @Override
    protected void onReady() {
        ClingSharedPreferenceUtil.getInstance().savePreWriteUserProfile();

        startPage(UserProfileBirthdayPageActivity.class);
    }

    @Override
    protected void goBack() {
        // Makes the same save call as onReady before returning to the previous page, so backing
        // out is not a path that skips it.
        ClingSharedPreferenceUtil.getInstance().savePreWriteUserProfile();
        LogUtil.debug(logTag, "genderpage showleft gender is "
                + profile.gender);
        super.goBack();
    }

    @Override
    protected void onNetworkReady() {
    }

    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_ProfileGenderpage_navigationbarview);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate returns. navigationBar is likewise expected to be assigned
        // by then, because findNavigationBar is not called in this method.
        needNetworkService = true;

        navigationBar.setNavTitle(R.string.Text_ProfileGenderpage_Navigationbar);
        LogUtil.debug(logTag, "gender Oncreate entered");
        manImage = (ImageView) findViewById(R.id.Image_ProfileGenderpage_ManImage);
        womanImage = (ImageView) findViewById(R.id.Image_ProfileGenderpage_WomanImage);
        manRadio = (RadioButton) findViewById(R.id.radioBtn_ProfileGenderpage_Man);
        womanRadio = (RadioButton) findViewById(R.id.radioBtn_ProfileGenderpage_Woman);
        LogUtil.debug(logTag, "genderpage gender is " + profile.gender);
        settingLaterText = (TextView) findViewById(R.id.Text_ProfileGenderpage_SettingLater);
        nextText = (TextView) findViewById(R.id.Text_ProfileGenderpage_Next);

        settingLaterText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the bound flag is set, it is cleared, the stack is popped with
                // STRING_NULL_ACTIVITY, MainActivity is started and this page finishes. Otherwise
                // the stack pops to the activity named UserProfileMainActivity. Neither branch
                // makes the save call, and both end with the right-slide animation.
                if (AppState.getInstance().bound == true) {
                    AppState.getInstance().bound = false;
                    ClingApp.getInstance().popto(
                            ClingApp.STRING_NULL_ACTIVITY);
                    startPage(MainActivity.class);
                    finishActivity();
                } else {
                    ClingApp.getInstance().popto(
                            "UserProfileMainActivity");
                }
                pageAnimateToRight();
            }
        });
        nextText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onReady();
            }
        });
        // Gender 1 is woman, otherwise man
        if (profile.gender == 1) {
            womanImage
                    .setBackgroundResource(R.drawable.profile_woman_button_highlight_2x);
            manImage.setBackgroundResource(R.drawable.profile_man_button_2x);
            manRadio.setChecked(false);
            womanRadio.setChecked(true);
        } else {
            // Any gender other than 1, including values other than 0, is shown as man selected.
            womanImage
                    .setBackgroundResource(R.drawable.profile_woman_button_2x);
            manImage.setBackgroundResource(R.drawable.profile_man_button_highlight_2x);
            manRadio.setChecked(true);
            womanRadio.setChecked(false);
        }

        manImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when woman is the current choice. A gender that is neither 0 nor 1 is
                // shown as man, but this click leaves it unchanged, and the woman click below also
                // ignores it because it checks for 0.
                if (profile.gender == 1) {
                    womanImage
                            .setBackgroundResource(R.drawable.profile_woman_button_2x);
                    manImage.setBackgroundResource(R.drawable.profile_man_button_highlight_2x);
                    profile.gender = 0;
                    manRadio.setChecked(true);
                    womanRadio.setChecked(false);
                }
            }
        });

        womanImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches from man (0) to woman (1) and mirrors the images and radio buttons.
                // Clicking the option already chosen does nothing.
                if (profile.gender == 0) {
                    womanImage
                            .setBackgroundResource(R.drawable.profile_woman_button_highlight_2x);
                    manImage.setBackgroundResource(R.drawable.profile_man_button_2x);
                    profile.gender = 1;
                    manRadio.setChecked(false);
                    womanRadio.setChecked(true);
                }
            }
        });

    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_profilegenderpage);
    }

}
