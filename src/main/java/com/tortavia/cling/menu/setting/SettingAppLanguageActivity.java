/*
 * Lets the user pick the app language from four selectable icons and saves the choice.
 * collectLanguageIcons fills languageIconViews in index order, the click listener maps a tapped
 * icon to selectedLanguageIndex, and hasLanguageChanged compares it with the inherited
 * languageType. Saving stores the index, applies the matching Locale, recreates and finishes the
 * activity, and sets a changed flag in shared preferences; an instance created while that flag is
 * set clears it and closes. Leaving with an unsaved change asks first through a dialog that cannot
 * be cancelled.
 */
package com.tortavia.cling.menu.setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.cling.util.LocaleUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingAppLanguageActivity extends ClingNavigationActivity {
    private static final String LOG_TAG = SettingAppLanguageActivity.class.getSimpleName();
    /**
     * Filled by collectLanguageIcons in the order of the index rule below, so list position equals
     * language index.
     */
    private List<ImageView> languageIconViews = new ArrayList<>();
    private int selectedLanguageIndex = 0; /** 0~System 1~English 2~simplifiedCN 3~traditionalCN*/

    /**
     * Marks only the icon at index and attaches the shared click listener to all icons; index must
     * be 0–3 or get throws.
     */
    private void selectLanguageIcon(int index) {
        clearLanguageSelection();

        languageIconViews.get(index).setImageResource(R.drawable.itemselected);

        for (ImageView languageIconView : languageIconViews) {
            languageIconView.setOnClickListener(languageClickListener);
        }
    }

    private void collectLanguageIcons() {
        ImageView systemIcon = (ImageView) findViewById(R.id.Imgv_SettingAppLanguage_APPLanguageSystemSelectionIcon);
        languageIconViews.add(systemIcon);
        ImageView englishIcon = (ImageView) findViewById(R.id.Imgv_SettingAppLanguage_APPLanguageEnglishSelectionIcon);
        languageIconViews.add(englishIcon);
        ImageView simplifiedChineseIcon = (ImageView) findViewById(R.id.Imgv_SettingAppLanguage_APPLanguageSimplifiedCHNSelectionIcon);
        languageIconViews.add(simplifiedChineseIcon);
        ImageView traditionalChineseIcon = (ImageView) findViewById(R.id.Imgv_SettingAppLanguage_APPLanguageTraditionalCHNSelectionIcon);
        languageIconViews.add(traditionalChineseIcon);
    }

    private void clearLanguageSelection() {
        for (ImageView languageIconView : languageIconViews) {
            languageIconView.setImageResource(R.drawable.itemunselected);
        }
    }

    /**
     * Example: tapping the third icon matches at i = 2, so simplifiedCN becomes the pending
     * choice; a view not in the list keeps the previous index and re-marks its icon.
     */
    private View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearLanguageSelection();

            for (int i = 0; i < 4; i++) {
                if (v.equals(languageIconViews.get(i))) {
                    selectedLanguageIndex = i;

                    break;
                }
            }
            languageIconViews.get(selectedLanguageIndex).setImageResource(R.drawable.itemselected);
        }
    };

    @Override
    protected void findNavigationBar() {
        this.navigationBar = (NavigationBarView) findViewById(R.id.NBar_SettingAppLanguage_Navigation);
    }


    @Override
    protected void onNavText1Clicked() {
        saveLanguage();

    }

    /**
     * 保存当前语言选择
     */
    private void saveLanguage() {

        // With an unchanged selection nothing is written and the page closes through
        // cancelAndFinish.
        if (this.hasLanguageChanged()) {

            ClingSharedPreferenceUtil.getInstance().setAppLanguage(selectedLanguageIndex);

            /**
             * 更新语言缓存
             */
            applyLanguage();
            LogUtil.debug(LOG_TAG, "po01");

            // Set after the relaunch is requested; onCreate treats a set flag as a signal to clear
            // it and close.
            ClingSharedPreferenceUtil.getInstance().setAppLanguageChanged(true);
        } else {
            LogUtil.debug(LOG_TAG, "po02");
            cancelAndFinish();
        }
    }

    private boolean hasLanguageChanged() {
        // Example: languageType 0 with the English icon tapped gives 1, so true; tapping the
        // System icon again makes it false.
        return languageType != selectedLanguageIndex;


    }

    /**
     * 更新语言缓存
     */
    private void applyLanguage() {

        LogUtil.debug(LOG_TAG, "setLanguage ClingSharedPreferenceUtil.getInstance().getAppLanguage() is " + ClingSharedPreferenceUtil.getInstance().getAppLanguage());
        // Reads the index back from preferences rather than the field, so the Locale matches what
        // was just stored.
        Locale newlocale = LocaleUtil.getLocale(ClingSharedPreferenceUtil.getInstance().getAppLanguage());
        LogUtil.debug(LOG_TAG, "newlocale is " + newlocale);
        LocaleUtil.applyLocale(SettingAppLanguageActivity.this, newlocale);

        // recreate rebuilds the activity under the new locale, and finish then closes this page.
        recreate();

        finish();

    }

    @Override
    protected void goBack() {
        // With a pending change the dialog forces a choice: Save runs the same path as the
        // navigation button, Discard closes without writing anything.
        if (hasLanguageChanged()) { // 尚未保存语言改动

            AlertDialog.Builder builder = new AlertDialog.Builder(SettingAppLanguageActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View welView = inflater.inflate(R.layout.view_unsavewarning_pop, null);

            final AlertDialog dialog = builder.create();

            dialog.setView(welView, 0, 0, 0, 0);
            // Not cancelable, so back presses and outside taps cannot dismiss it without a choice.
            dialog.setCancelable(false);
            dialog.show();


            final TextView btnSave = (TextView) welView.findViewById(R.id.Txtv_UnsaveWarningPop_SaveIt);
            final TextView btnDiscard = (TextView) welView.findViewById(R.id.Txtv_UnsaveWarningPop_Discard);

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    saveLanguage();
                }
            });

            btnDiscard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    cancelAndFinish();
                }
            });

            navigationBar.setNavLeftVisible(true);

        } else {
            super.goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An instance created while the flag is set, such as the one rebuilt by applyLanguage,
        // clears the flag and closes.
        if (ClingSharedPreferenceUtil.getInstance().isAppLanguageChanged()) {
            ClingSharedPreferenceUtil.getInstance().setAppLanguageChanged(false);
            cancelAndFinish();
        }

        LogUtil.logEnter(LOG_TAG);
        LogUtil.debug(LOG_TAG, "onCreate is in");

        navigationBar.setNavTitle(R.string.Text_SettingAppLanguage_NavTitle);
        navigationBar.setNavLeftVisible(true);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        collectLanguageIcons();
        // Starting from the current language keeps hasLanguageChanged false until an icon is
        // tapped.
        this.selectedLanguageIndex = languageType;

        selectLanguageIcon(languageType);



    }

    @Override
    protected void onRestart() {
        LogUtil.debug(LOG_TAG, "OnRestart is in");
        super.onRestart();
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_settingapplanguage);
    }
}
