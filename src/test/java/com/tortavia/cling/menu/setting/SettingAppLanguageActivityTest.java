/*
 * Checks that an app language picked on either settings page is kept in ClingSharedPreferenceUtil,
 * and that About shows the version given in the manifest. In the first test the language page is
 * opened through the menu and settings with app.follow. In the second the choice is made on the
 * advanced page itself. In both, the English icon is tapped and the choice is saved with the
 * navigation bar's right action, after which the stored language has to be 1.
 */
package com.tortavia.cling.menu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.menu.MainMenuActivity;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingAppLanguageActivityTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Menu (a band's: no band settings row) -> settings -> app language: the English row is picked and kept as the app's language. */
    @Test
    public void keepsThePickedLanguage() throws Exception {
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The menu built here is a band's, so the band settings row must not be visible.
        assertFalse(menu.findViewById(R.id.Layout_Menu_TableBraceletSetting).isShown());
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_TableSetting));
        Activity settings = app.follow(menu);
        SignedInApp.tap(settings.findViewById(R.id.Rlay_SettingMain_AppLanguage));
        Activity language = app.follow(settings);

        View english = language.findViewById(R.id.Imgv_SettingAppLanguage_APPLanguageEnglishSelectionIcon);
        // The label is the first child of the icon's parent, which ties the tapped icon to the row
        // that reads English.
        assertEquals("English", ((TextView) ((ViewGroup) english.getParent()).getChildAt(0)).getText().toString());
        SignedInApp.tap(english);
        SignedInApp.clickNavRight((NavigationBarView) language.findViewById(R.id.NBar_SettingAppLanguage_Navigation));

        // 1 is the value the stored language has after English is picked.
        assertEquals(1, ClingSharedPreferenceUtil.getInstance().getAppLanguage());
    }

    /** Menu -> settings -> advanced -> app language: the English row is picked on its page and kept. */
    @Test
    public void advancedSettingsKeepThePickedLanguage() throws Exception {
        Activity advanced = app.openSetting(R.id.Rlay_SettingMain_AdvancedSetting);
        SignedInApp.tap(advanced.findViewById(R.id.Rlay_SettingAdvance_MainPageAPPLanguage));

        View english = advanced.findViewById(R.id.Imgv_SettingAdvance_APPLanguagePageEnglishSelectionIcon);
        // settle is given the icon before its label is read and before it is tapped.
        SignedInApp.settle(english);
        assertEquals("English", ((TextView) ((ViewGroup) english.getParent()).getChildAt(0)).getText().toString());
        SignedInApp.tap(english);
        SignedInApp.clickNavRight((NavigationBarView) advanced.findViewById(R.id.Nbar_SettingAdvance_Navigation));

        assertEquals(1, ClingSharedPreferenceUtil.getInstance().getAppLanguage());
    }

    /** Menu -> settings -> about: the app's version as the manifest gives it. */
    @Test
    public void aboutShowsTheAppsVersion() throws Exception {
        Activity about = app.openSetting(R.id.Rlay_SettingMain_AboutApp);

        String shown = ((TextView) about.findViewById(R.id.Txtv_SettingAbout_VersionAndDeclaration)).getText().toString();
        // startsWith is used because the same text view goes on with the declaration after the
        // version.
        assertTrue(shown, shown.startsWith("Version 1.0 (1)"));
    }
}
