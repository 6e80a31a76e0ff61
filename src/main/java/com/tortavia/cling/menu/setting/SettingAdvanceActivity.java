/*
 * Runs the advanced-settings screen as one activity holding eight stacked page layouts; one is
 * visible at a time, switchPage slides between them and showPage fills them. Each sub-page copies
 * its saved values (device config, profile, pace config, unit bits, preferences or language) into
 * working fields. Wheel or icon taps edit only those copies, and Save compares and writes them.
 * Profile-backed pages post an edit request whose callback reloads the profile, pushes it to the
 * device through communicatorService according to pageIndex, then returns to the main page and
 * drops the copies. Language and bubble times go to shared preferences instead, and Back offers a
 * save-or-discard dialog when the copies differ from the saved values.
 */
package com.tortavia.cling.menu.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ArrayWheelAdapter;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.WheelView;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.cling.util.blur.BlurUtil;
import com.tortavia.clingsdk.model.DeviceConfig;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Extends the BLE base activity, which supplies navigationBar, networkRequester,
 * communicatorService, languageType and the slide helpers used here.
 */
public class SettingAdvanceActivity extends ClingBleBaseActivity {
    /**
     * Page indices; each equals the position at which collectPageLayouts adds that page's layout
     * to pageLayouts, so the two orders must change together. The same number arrives as the
     * "advsettingitem" extra read in onCreate.
     */
    public static final int  INT_SETTINGADV_PAGE_APPLANGUAGE  = 3;
    public static final int  INT_SETTINGADV_PAGE_BUBBLESET    = 4;
    public static final int  INT_SETTINGADV_PAGE_DEVICEUNIT   = 5;
    public static final int  INT_SETTINGADV_PAGE_MAIN         = 0;
    public static final int  INT_SETTINGADV_PAGE_STEP         = 1;
    public static final int  INT_SETTINGADV_PAGE_STRIDE       = 2;
    public static final int  INT_SETTINGADV_PAGE_TEMPUNIT     = 6;
    public static final int  INT_SETTINGADV_PAGE_TIMEUNIT     = 7;
    private static final String TAG = "SettingAdvanceActivity";
    /**
     * Bubble times as read from shared preferences when the bubble page opened; isBubbleChanged
     * compares the working values against these.
     */
    private int                 savedWalkTime;
    private int                 savedRunTime;
    /**
     * Working bubble times edited by the wheel popup, always multiples of 5 when set by
     * applyWheelSelection, and written to preferences only on Save.
     */
    private int                 walkTimeTemp;
    private int                 runTimeTemp;
    /**
     * Filled by collectLanguageIcons in index order, so a list position is the language index
     * stored in preferences.
     */
    private List<ImageView> languageIcons = new ArrayList<ImageView>();
    private int languageIndex = 0;// 0:system,1:en,2:sc,3:tc
    /**
     * Each of these lists holds two icons whose positions, 0 or 1, equal the value of their bit in
     * unitFlags.
     */
    private List<ImageView> unitIcons = new ArrayList<ImageView>();
    private List<ImageView> tempIcons = new ArrayList<ImageView>();
    private List<ImageView> timeIcons = new ArrayList<ImageView>();
    // bit 0: english system, bit 1: fahrenheit, bit 2: 12-hour time
    private int unitFlags = 0;
    /**
     * pageIndex is the page on screen and decides what hasChanges, onSaveClicked and the network
     * callback act on; defaultPageIndex is where Back, Discard and a finished save return, and
     * every page setup sets it to the main page.
     */
    private int pageIndex = 0;
    private int defaultPageIndex = 0;
    private List<RelativeLayout> pageLayouts = new ArrayList<RelativeLayout>();
    /**
     * Each saved/working pair holds the live object from AppState and a copy taken when its page
     * opens; edits go only to the copy, and the pairs are set to null when the user leaves a page.
     */
    private DeviceConfig savedSettings = null;
    private DeviceConfig tempSettings = null;
    private UserProfile2.PaceConfig savedPaceConfig = null;
    private UserProfile2.PaceConfig paceConfig = null;
    private UserProfile2 savedProfile = null;
    private UserProfile2 profileTemp = null;
    /**
     * Which wheel the popup edits, 0 to 6; set by bubbleClickListener and read by
     * getCurrentItemLabel, so it must be set before showWheelDialog runs.
     */
    private int selectedItem = 0;
    /**
     * Created once in onCreate and reused to create every wheel popup.
     */
    private AlertDialog.Builder dialogBuilder = null;
    /**
     * Heart-rate alert value shown and edited as a percentage; 90 is used until the wheel sets it.
     */
    private int heartAlertTemp = 90;
    /**
     * Clears all four language icons, then finds the tapped one, whose position becomes
     * languageIndex. A view not in the list leaves languageIndex as it was, so the previous choice
     * is marked again.
     */
    private View.OnClickListener languageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            clearLanguageIcons();
            for (int n = 0; n < 4; n++) {
                if (v.equals(languageIcons.get(n))) {
                    languageIndex = n;
                    break;
                }
                
            }
            languageIcons.get(languageIndex).setImageResource(R.drawable.itemselected);
        }
    };
    /**
     * Replaces only bit 0 of unitFlags with the tapped icon's position, keeping the temperature
     * and time bits through the mask 6. Example: flags 6 with the second icon tapped give (6 & 6)
     * | 1 = 7, and icon 7 & 1 = 1 is marked.
     */
    private View.OnClickListener unitClickListener   = new View.OnClickListener() {

                                                         @Override
                                                         public void onClick(View v) {
                                                             clearDeviceUnitIcons();
                                                             for (int n = 0; n < unitIcons.size(); n++) {
                                                                 if (v.equals(unitIcons.get(n))) {
                                                                     unitFlags = (unitFlags & 6) | n;
                                                                     break;
                                                                 }
                                                             }
                                                             unitIcons.get(unitFlags & 1).setImageResource(R.drawable.itemselected);
                                                         }
                                                     };
    /**
     * Writes the tapped position into bit 1, keeping bits 0 and 2 through the mask 5. Example:
     * flags 5 with the second icon tapped give 5 | (1 << 1) = 7, and the icon at (7 & 2) >> 1 = 1
     * is marked.
     */
    private View.OnClickListener tempClickListener   = new View.OnClickListener() {

                                                         @Override
                                                         public void onClick(View v) {
                                                             clearTempUnitIcons();
                                                             for (int n = 0; n < tempIcons.size(); n++) {
                                                                 if (v.equals(tempIcons.get(n))) {
                                                                     unitFlags = (unitFlags & 5) | (n << 1);
                                                                     break;
                                                                 }
                                                             }
                                                             tempIcons.get((unitFlags & 2) >> 1).setImageResource(R.drawable.itemselected);
                                                         }
                                                     };
    /**
     * Writes the tapped position into bit 2, keeping bits 0 and 1 through the mask 3; for example
     * flags 3 with the second icon give 3 | 4 = 7. The custom package marks the choice with its
     * own selected drawable.
     */
    private View.OnClickListener timeClickListener   = new View.OnClickListener() {

                                                         @Override
                                                         public void onClick(View v) {
                                                             clearTimeUnitIcons();
                                                             for (int n = 0; n < timeIcons.size(); n++) {
                                                                 if (v.equals(timeIcons.get(n))) {
                                                                     unitFlags = (unitFlags & 3) | (n << 2);
                                                                     break;
                                                                 }
                                                             }
                                                             if (ClingCommonUtil.isCustomPackage())
                                                             {
                                                                 timeIcons.get((unitFlags & 4) >> 2).setImageResource(R.drawable.weide_itemselected);
                                                             } else
                                                             {
                                                                 timeIcons.get((unitFlags & 4) >> 2).setImageResource(R.drawable.itemselected);
                                                             }

                                                         }
                                                     };
    /**
     * Serves every value field that opens a wheel popup: the view id picks one of seven items, 0
     * to 6, which later select the title, the value list and the field to update. Ids not listed
     * return without opening anything.
     */
    private View.OnClickListener bubbleClickListener = new View.OnClickListener() {

                                                         @Override
                                                         public void onClick(View v) {
                                                             switch (v.getId()) {
                                                                 case R.id.Txtv_SettingAdvance_StepPageSensitivitySelection:
                                                                 {
                                                                     selectedItem = 0;
                                                                     break;
                                                                 }
                                                                 case R.id.Txtv_SettingAdvance_StridePageWalkStrideSelection:
                                                                 {
                                                                     selectedItem = 1;
                                                                     break;
                                                                 }
                                                                 case R.id.Txtv_SettingAdvance_StridePageRunStrideSelection:
                                                                 {
                                                                     selectedItem = 2;
                                                                     break;
                                                                 }
                                                                 case R.id.Txtv_SettingAdvance_StridePageIndoorRunStrideSelection:
                                                                 {
                                                                     selectedItem = 3;
                                                                     break;
                                                                 }
                                                                 case R.id.Txtv_SettingAdvance_BubbleSetPageWalkTimeSelection:
                                                                 {
                                                                     selectedItem = 4;
                                                                     break;
                                                                 }
                                                                 case R.id.Txtv_SettingAdvance_BubbleSetPageRunTimeSelection:
                                                                 {
                                                                     selectedItem = 5;
                                                                     break;
                                                                 }
                                                                 case R.id.Txtv_SettingAdvance_MainPageHeartAlertSelect:
                                                                 {
                                                                     selectedItem = 6;
                                                                     break;
                                                                 }
                        default:
                                                                 {
                                                                     return;
                                                                 }
                                                             }
                                                             // Passes the tapped view so the confirm button can
                                                             // write the chosen text into it.
                                                             showWheelDialog(selectedItem, v);
                                                         }
                                                     };
    /**
     * Handles every profile request this screen sends. An edit response triggers a profile fetch,
     * and the fetch response then pushes the new data to the device and leaves the page, so saved
     * values are reloaded before the device is updated.
     */
    private ResponseListener profileCallback         = new ResponseListener() {

                                                         @Override
                                                         public void onNetworkFailed(UploadRequest request, Object errmsg) {
                                                             showNetworkError(errmsg);
                                                         }

                                                         @Override
                                                         public boolean onResponse(UploadRequest original, HashMap<String, Object> map) {
                                                             // Responses are told apart only by URL prefix under
                                                             // the server base URL; any other URL is ignored.
                                                             if (original.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit"))
                                                             {
                                                                 LogUtil.debug(TAG, "onResponse user/profile/edit map is " + map.toString());
                                                                 fetchProfile();

                                                             } else if (original.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get"))
                                                             {
                                                                 // The waiting dialog shown by the save methods stays
                                                                 // up through both requests and is closed here.
                                                                 dismissWaitingDialog();
                                                                 LogUtil.debug(TAG, "onResponse user/profile/get map is " + map.toString());
                                                                 // Without a device service nothing is pushed; the
                                                                 // user is told the device connection failed, but the
                                                                 // page still returns below.
                                                                 if (communicatorService != null) {

                                                                     // The push depends on the page that issued the save:
                                                                     // the step page sends the device configuration,
                                                                     // every other listed page sends the user profile.
                                                                     // The main page is listed because the heart alert
                                                                     // saves from it; language and bubble pages never get
                                                                     // here since they save locally.
                                                                     switch (pageIndex) {
                                                                         case INT_SETTINGADV_PAGE_MAIN:
                                                                         {
                                                                             communicatorService.updateUserProfile();
                                                                             communicatorService.setUserProfileDirectly();
                                                                             break;
                                                                         }
                                                                         case INT_SETTINGADV_PAGE_STEP:
                                                                         {
                                                                             communicatorService.setDeviceCfgCtx(false);
                                                                             communicatorService.setupDeviceDirectly();
                                                                             break;
                                                                         }
                                                                         case INT_SETTINGADV_PAGE_STRIDE:
                                                                         {
                                                                             communicatorService.updateUserProfile();
                                                                             communicatorService.setUserProfileDirectly();
                                                                             break;
                                                                         }
                                                                         case INT_SETTINGADV_PAGE_DEVICEUNIT:
                                                                         {
                                                                             communicatorService.updateUserProfile();
                                                                             communicatorService.setUserProfileDirectly();
                                                                             break;
                                                                         }
                                                                         case INT_SETTINGADV_PAGE_TEMPUNIT:
                                                                         {
                                                                             communicatorService.updateUserProfile();
                                                                             communicatorService.setUserProfileDirectly();
                                                                             break;
                                                                         }

                                                                         case INT_SETTINGADV_PAGE_TIMEUNIT:
                                                                         {
                                                                             communicatorService.updateUserProfile();
                                                                             communicatorService.setUserProfileDirectly();

                                                                             break;
                                                                         }

                                                                     }

                                                                 } else {
                                                                     showToast(R.string.Text_connect_device_failed);
                                                                 }
                                                                 // View work is posted to the UI thread. It mirrors
                                                                 // Discard in the unsaved-changes dialog: the custom
                                                                 // package closes the activity, otherwise the page
                                                                 // returns to defaultPageIndex and the copies are
                                                                 // dropped so the next page setup reloads them.
                                                                 runOnUiThread(new Runnable() {

                                                                     @Override
                                                                     public void run() {
                                                                         if (ClingCommonUtil.isCustomPackage())
                                                                         {
                                                                             cancelAndFinish();
                                                                             return;
                                                                         }
                                                                         int prePageIndex = pageIndex;
                                                                         pageIndex = defaultPageIndex;
                                                                         // After a heart-alert save from the main page both
                                                                         // indices are equal, so switchPage does nothing and
                                                                         // showPage only refreshes the main page.
                                                                         switchPage(prePageIndex, pageIndex);
                                                                         showPage(pageIndex);
                                                                         savedSettings = null;
                                                                         tempSettings = null;
                                                                         savedProfile = null;
                                                                         profileTemp = null;
                                                                     }
                                                                 });
                                                             }
                                                             return false;
                                                         }

                                                         // Only map responses matter here; the remaining
                                                         // callbacks ignore their input.
                                                         @Override
                                                         public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
                                                             return false;
                                                         }

                                                         @Override
                                                         public void onResponse(UploadRequest request, String filePath) {
                                                         }

                                                         @Override
                                                         public void onFileDownloadResponse(UploadRequest request, Object data) {
                                                         }
                                                     };

    /**
     * Sets every language icon to the unselected drawable before one is marked.
     */
    private void clearLanguageIcons() {
        for (ImageView i : languageIcons) {
            i.setImageResource(R.drawable.itemunselected);
        }

    }

    /**
     * The target is made visible first so it shows during the slide; moving to a lower index
     * slides the current page out to the right, moving higher slides the target in from the right.
     * When either slide ends, the target's animation is cleared and onSlideAnimationDone hides the
     * old page. Equal indices do nothing, which keeps the current page visible.
     */
    private void switchPage(int fromPageIndex, int toPageIndex) {
        if (fromPageIndex == toPageIndex) {
            return;
        }
        final RelativeLayout fromPage = pageLayouts.get(fromPageIndex);
        final RelativeLayout toPage = pageLayouts.get(toPageIndex);
        toPage.setVisibility(View.VISIBLE);
        if (fromPageIndex > toPageIndex) {
            slideOutRight(fromPage, new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    toPage.clearAnimation();
                    onSlideAnimationDone(fromPage);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });

        } else {
            slideInRight(toPage, new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    toPage.clearAnimation();
                    onSlideAnimationDone(fromPage);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    /**
     * Opens a wheel popup for the given item over a blurred snapshot of the screen. Title, value
     * list and starting value come from getPopupTitle, getWheelItems and getCurrentItemLabel; the
     * last reads the selectedItem field rather than item, so both must agree. Confirm applies the
     * choice to t and the working copies. Both buttons remove the blur, and the dialog is not
     * cancelable, so nothing else can close it while the blur is still shown.
     */
    private void showWheelDialog(final int item, final View t) {
        showBlurBackground(true);
        WheelView w = null;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater.inflate(R.layout.view_devicesetting_pop, null);
        // Uses the builder made in onCreate, so this must not run before onCreate.
        final AlertDialog dialog = dialogBuilder.create();
        TextView txtvTitle = (TextView) alertDialogView.findViewById(R.id.txtv_DeviceSetting_title);
        TextView txtvConfirm = (TextView) alertDialogView.findViewById(R.id.Txtv_DeviceSetting_PopConfirm);
        TextView txtvCancel = (TextView) alertDialogView.findViewById(R.id.Txtv_DeviceSetting_PopCancel);
        String title = getPopupTitle(item);
        txtvTitle.setText(title);
        w = (WheelView) alertDialogView.findViewById(R.id.Wheel_DeviceSetting_NumChoose);

        String[] arr = getWheelItems(item);
        String content = getCurrentItemLabel();
        setupWheel(w, arr, content);

        final WheelView wheel = w;
        txtvConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyWheelSelection(item, (TextView) t, wheel);
                dialog.dismiss();
                showBlurBackground(false);
            }
        });
        txtvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showBlurBackground(false);
            }
        });
        dialog.setView(alertDialogView, 0, 0, 0, 0);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Writes the wheel's value into the tapped text view, then converts it back into the working
     * field named by item. Items 0 to 5 only change working copies that Save writes later; item 6
     * saves the heart alert at once.
     */
    private void applyWheelSelection(int item, TextView textView, WheelView wheel) {
        String result = wheel.getCurrentItemValue();
        textView.setText(result);
        result.length();
        switch (item) {
            case 0:
            {
                String[] arr = getResources().getStringArray(
                        R.array.StringArray_SettingDeviceSetting_StepSensitivity);
                // The index of the matching label becomes the sensitivity; a value not in the list
                // falls back to 0.
                int i = 0;
                for (; i < arr.length; i++) {
                    if (result.equals(arr[i])) {
                        break;
                    }
                }
                if (i >= arr.length) {
                    i = 0;
                }
                tempSettings.nStepSensitivity = i;
                LogUtil.debug(TAG, "mUPMDevCfgTemp.nStepSensitivity is " + tempSettings.nStepSensitivity);
                break;
            }
            case 1: {
                String[] arr = getResources().getStringArray(R.array.StringArray_social_myprofile_stride);
                float fWalk = 0.0F;
                for (int i = 0; i < arr.length; i++) {
                    if (result.equals(arr[i])) {
                        // Takes the text before the centimeter unit string as the number, so a
                        // label made of 80 followed by that unit gives 80.0. With no matching
                        // label the walk stride is set to 0.
                        fWalk = Float.valueOf(arr[i].split(getResources().getString(R.string.Text_Unit_CentiMeter))[0]);
                        break;
                    }
                }
                profileTemp.strideLength = fWalk;
                LogUtil.debug(TAG, "mUPMTemp.mStepLength is " + profileTemp.strideLength);
                break;
            }
            case 2:
            {
                String[] arr = getResources().getStringArray(R.array.StringArray_social_myprofile_stride);
                int nRun = 0;
                for (int i = 0; i < arr.length; i++) {
                    if (result.equals(arr[i])) {
                        // Same parsing as item 1 but as an integer, so the part before the unit
                        // must be a whole number or Integer.valueOf throws; an unmatched value
                        // gives 0.
                        nRun = Integer.valueOf(arr[i].split(getResources().getString(R.string.Text_Unit_CentiMeter))[0]);
                        break;
                    }
                }
                profileTemp.runLength = nRun;
                LogUtil.debug(TAG, "mUPMTemp.mnRunLength is " + profileTemp.runLength);
                break;
            }
            case 3:
            {
                String[] arr = getResources().getStringArray(R.array.StringArray_social_myprofile_stride);

                int nRunIndoor = 0;
                for (int i = 0; i < arr.length; i++) {
                    if (result.equals(arr[i])) {
                        // The indoor run stride uses the same stride list and parsing; an
                        // unmatched value also gives 0.
                        nRunIndoor = Integer.valueOf(arr[i].split(getResources().getString(R.string.Text_Unit_CentiMeter))[0]);
                        break;
                    }
                }

                profileTemp.runIndoorLength = nRunIndoor;
                LogUtil.debug(TAG, "mUPMTemp.mnRunIndoorLength is " + profileTemp.runIndoorLength);
                break;
            }
            case 4:
            {
                // Turns the wheel position into minutes in steps of 5, the inverse of
                // formatBubbleTime: position 0 gives 5 and position 3 gives 20. The modulo keeps
                // the position inside the list length.
                walkTimeTemp = (5 + 5 * (wheel.getCurrentItem() % getResources().getStringArray(
                        R.array.StringArray_SettingAdvance_bubbleSet_walkTime).length));
                break;
            }
            case 5:
            {
                // Run time shares the walk-time list, as getWheelItems does for item 5.
                runTimeTemp = (5 + 5 * (wheel.getCurrentItem() % getResources().getStringArray(
                        R.array.StringArray_SettingAdvance_bubbleSet_walkTime).length));
                break;
            }
            case 6:
            {
                // The part of the label before the percent sign is the value, so "85%" gives 85;
                // unlike the other items it is sent to the server immediately.
                heartAlertTemp = Integer.valueOf(result.split("%")[0]);
                saveHeartAlert();
                break;
            }
        }
    }

    /**
     * Shows bit 0 of the saved profile's units (0 metric, 1 English), not the unsaved unitFlags,
     * so the main page reflects what AppState holds.
     */
    private void showMeasureUnit(TextView textView) {
        int value = (AppState.getInstance().getUserProfile().units & 1);
        switch (value) {
            case 0:
            {
                textView.setText(R.string.Text_Unit_MetricSystem);
                break;
            }
            case 1:
            {
                textView.setText(R.string.Text_Unit_EnglishSystem);
                break;
            }

            default:
            {
                textView.setText(R.string.Text_Unit_MetricSystem);
                break;
            }
        }
    }

    /**
     * Loads the list into the wheel and starts it on the entry equal to currentContent, or on the
     * first entry when none match, which includes a null label. Lists of one or two entries do not
     * wrap, longer lists are cyclic, and both text sizes are 18 dp converted to pixels.
     */
    private void setupWheel(WheelView wheel, String[] strArr, String currentContent) {
        if (wheel == null) {
            LogUtil.debug(TAG, "Wheel==null");
            return;
        }
        int nItemTotal = strArr.length;
        int nItemCurrent = 0;

        wheel.setAdapter(new ArrayWheelAdapter(strArr));
        LogUtil.debug(TAG, "ItemCount is " + nItemTotal);
        for (int i = 0; i < strArr.length; i++) {
            if (strArr[i].equals(currentContent)) {
                nItemCurrent = i;
                LogUtil.debug(TAG, "nItemCurrent is " + nItemCurrent);
                LogUtil.debug(TAG, "arrstrContent[i] is " + strArr[i]);
                break;
            }
        }
        wheel.setCurrentItem(nItemCurrent);
        if (nItemTotal <= 2) {
            wheel.setCyclic(false);
        } else {
            wheel.setCyclic(true);
        }
        wheel.setTextsize(ClingCommonUtil.dpToPx(18.0F));
        wheel.setvalueTextsize(ClingCommonUtil.dpToPx(18.0F));
        Interpolator interpolator = new AnticipateOvershootInterpolator();
        wheel.setInterpolator(interpolator);

    }

    /**
     * Adds the eight page layouts in the order of the INT_SETTINGADV_PAGE_ constants; every
     * pageLayouts.get(index) in this class depends on this order.
     */
    private void collectPageLayouts() {
        RelativeLayout settingMainPage = (RelativeLayout) findViewById(R.id.Rlay_SettingAdvance_MainPage);
        pageLayouts.add(settingMainPage);

        RelativeLayout settingStepPage = (RelativeLayout) findViewById(R.id.Rlay_SettingAdvance_StepPage);
        pageLayouts.add(settingStepPage);

        RelativeLayout settingStridePage = (RelativeLayout) findViewById(R.id.Rlay_SettingAdvance_StridePage);
        pageLayouts.add(settingStridePage);

        RelativeLayout settingLanguagePage = (RelativeLayout) findViewById(R.id.Rlay_SettingAdvance_APPLanguagePage);
        pageLayouts.add(settingLanguagePage);

        RelativeLayout settingBubblePage = (RelativeLayout) findViewById(R.id.Rlay_SettingAdvance_BubbleSetPage);
        pageLayouts.add(settingBubblePage);

        RelativeLayout settingDeviceUnitPage = (RelativeLayout) findViewById(R.id.Rlay_SettingAdvance_DeviceUnitPage);
        pageLayouts.add(settingDeviceUnitPage);

        RelativeLayout settingTempUnitPage = (RelativeLayout) findViewById(R.id.Rlay_SettingAdvance_TempUnitPage);
        pageLayouts.add(settingTempUnitPage);

        RelativeLayout settingTimeUnitPage = (RelativeLayout) findViewById(R.id.Rlay_SettingAdvance_TimeUnitPage);
        pageLayouts.add(settingTimeUnitPage);

    }

    /**
     * Adds the language icons in index order 0 to 3; languageClickListener's fixed loop of four
     * relies on exactly this count.
     */
    private void collectLanguageIcons() {
        ImageView systemlanguage = (ImageView) findViewById(R.id.Imgv_SettingAdvance_APPLanguagePageSystemSelectionIcon);
        languageIcons.add(systemlanguage);

        ImageView englishlanguage = (ImageView) findViewById(R.id.Imgv_SettingAdvance_APPLanguagePageEnglishSelectionIcon);
        languageIcons.add(englishlanguage);

        ImageView simplifylanguage = (ImageView) findViewById(R.id.Imgv_SettingAdvance_APPLanguagePageSimplifiedCHNSelectionIcon);
        languageIcons.add(simplifylanguage);

        ImageView traditionallanguage = (ImageView) findViewById(R.id.Imgv_SettingAdvance_APPLanguagePageTraditionalCHNSelectionIcon);
        languageIcons.add(traditionallanguage);

    }

    /**
     * Position 0 is metric and 1 is English, matching the value of bit 0 in unitFlags.
     */
    private void collectUnitIcons() {
        ImageView metricIcon = (ImageView) findViewById(R.id.Imgv_SettingAdvance_DeviceUnitPageMetricSystemSelectionIcon);
        unitIcons.add(metricIcon);

        ImageView englishIcon = (ImageView) findViewById(R.id.Imgv_SettingAdvance_DeviceUnitPageEnglishSystemSelectionIcon);
        unitIcons.add(englishIcon);
    }

    /**
     * Position 0 is Celsius and 1 is Fahrenheit, matching the value of bit 1.
     */
    private void collectTempIcons() {

        ImageView celIcon = (ImageView) findViewById(R.id.Imgv_SettingAdvance_TempUnitPageCelSelectionIcon);
        tempIcons.add(celIcon);

        ImageView fahIcon = (ImageView) findViewById(R.id.Imgv_SettingAdvance_TempUnitPageFahSelectionIcon);
        tempIcons.add(fahIcon);
    }

    /**
     * Position 0 is 24-hour and 1 is 12-hour, matching the value of bit 2.
     */
    private void collectTimeIcons() {
        ImageView h24Icon = (ImageView) findViewById(R.id.Imgv_SettingAdvance_TimeUnitPage24SelectionIcon);
        timeIcons.add(h24Icon);

        ImageView h12Icon = (ImageView) findViewById(R.id.Imgv_SettingAdvance_TimeUnitPage12SelectionIcon);
        timeIcons.add(h12Icon);

    }

    /**
     * Asks whether to keep the current page's unsaved edits. Save runs the normal save for the
     * page; Discard leaves the page the same way the save callback does, finishing the activity in
     * the custom package. The dialog is not cancelable, so one of the two buttons must be pressed.
     */
    private void showUnsavedWarning() {
        // A local builder is used here, not the shared field.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater.inflate(R.layout.view_unsavewarning_pop, null);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.setView(alertDialogView, 0, 0, 0, 0);
        dialog.setCancelable(false);
        dialog.show();
        TextView saveit = (TextView) alertDialogView.findViewById(R.id.Txtv_UnsaveWarningPop_SaveIt);
        TextView cancel = (TextView) alertDialogView.findViewById(R.id.Txtv_UnsaveWarningPop_Discard);

        saveit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSaveClicked();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ClingCommonUtil.isCustomPackage())
                {
                    cancelAndFinish();
                    return ;
                }
                int prePageIndex = pageIndex;
                pageIndex = defaultPageIndex;
                switchPage(prePageIndex, pageIndex);
                showPage(pageIndex);
                // Dropping the copies makes the next page setup reload the saved values.
                savedSettings = null;
                tempSettings = null;
                savedProfile = null;
                profileTemp = null;
            }
        });

    }

    /**
     * Profile-backed pages (step, stride and the three unit pages) send a request and return;
     * leaving the page then happens in profileCallback after the reply. Language and bubble pages
     * save locally and fall through to the code at the end, which returns to the default page. The
     * main page has nothing to save.
     */
    private void onSaveClicked() {
        switch (pageIndex) {
            case INT_SETTINGADV_PAGE_STEP:
            {
                saveUserProfile();

                return;
            }
            case INT_SETTINGADV_PAGE_STRIDE:
            {
                savePaceConfig();

                return;

            }
            case INT_SETTINGADV_PAGE_APPLANGUAGE:
            {
                // A changed language is stored and the activity restarted so the new language
                // applies; an unchanged one just returns to the main page.
                if (isLanguageChanged()) {
                    ClingSharedPreferenceUtil.getInstance().setAppLanguage(languageIndex);
                    restartActivity();
                    return;
                }
                break;
            }
            case INT_SETTINGADV_PAGE_BUBBLESET:
            {
                // Bubble times go to shared preferences without any device or server call.
                if (isBubbleChanged()) {
                    ClingSharedPreferenceUtil.getInstance().setBubbleWalkTime(walkTimeTemp);
                    ClingSharedPreferenceUtil.getInstance().setBubbleRunTime(runTimeTemp);
                }
                break;
            }
            case INT_SETTINGADV_PAGE_DEVICEUNIT:
            case INT_SETTINGADV_PAGE_TEMPUNIT:
            case INT_SETTINGADV_PAGE_TIMEUNIT:
            {
                saveUnits();

                return;

            }
            default:
            {
                return;
            }

        }

        // Reached only from the language page when nothing changed and from the bubble page.
        int prePageIndex = pageIndex;
        pageIndex = defaultPageIndex;
        switchPage(prePageIndex, pageIndex);
        showPage(pageIndex);
    }

    /**
     * Sends the step page's device-configuration copy as edit parameters built by toEditParams;
     * profileCallback then reloads the profile and calls setupDeviceDirectly. Without
     * networkRequester no request is sent.
     */
    private void saveUserProfile() {
        showDefaultWaitingDialog();
        if (networkRequester != null) {
            Map<String, Object> map = tempSettings.toEditParams();
            LogUtil.debug(TAG, "edit user profile: " + map.toString());
            networkRequester.updateUserProfile(map, profileCallback);

        }
    }

    /**
     * Sends all three stride lengths plus the auto outdoor run-stride flag, the flag nested under
     * "pace_cfg". Lengths come from profileTemp and the flag from paceConfig, both copies made by
     * setupStridePage.
     */
    private void savePaceConfig() {
        showDefaultWaitingDialog();
        if (networkRequester != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("stridelength", profileTemp.strideLength);
            map.put("runlength", profileTemp.runLength);
            map.put("runindoorlen", profileTemp.runIndoorLength);

            Map m = new HashMap<String, Object>();
            m.put("auto_outdoor_rstride", paceConfig.autoOutdoorRunStride);
            map.put("pace_cfg", m);
            networkRequester.updateUserProfile(map, profileCallback);
        }
    }
    /**
     * Sends the whole unitFlags value, so a save from any of the three unit pages writes all three
     * bits; the bits not shown on that page keep the saved values loaded when the page opened.
     */
    private void saveUnits() {
        showDefaultWaitingDialog();
        if (networkRequester != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("units", unitFlags);
            networkRequester.updateUserProfile(map, profileCallback);
        }
    }

    /**
     * Applies the stored language, then finishes and restarts with the intent that launched this
     * activity, so the new instance reads the same "advsettingitem" extra.
     */
    private void restartActivity() {
        ClingCommonUtil.switchLanguage(this, ClingSharedPreferenceUtil.getInstance().getAppLanguage());
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Reloads the profile after an edit; the response comes back to profileCallback, which pushes
     * it to the device.
     */
    private void fetchProfile() {
        if (networkRequester != null) {
            loadUserProfile(profileCallback);
        }
    }

    /**
     * Returns the label the wheel should start on for selectedItem. Stride lists are indexed as
     * value − 10, so a stride of 75 maps to entry 65, and loadProfile's clamp to 10..250 keeps the
     * index within 0..240. Bubble times go through formatBubbleTime and the heart alert is built
     * as value plus "%"; an unknown item gives null, which setupWheel treats as no match.
     */
    private String getCurrentItemLabel() {
        String res = null;
        int value = 0;
        switch (selectedItem) {
            case 0:
            {
                String[] array = getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_StepSensitivity);
                // nStepSensitivity is used directly as the list index, the same index
                // applyWheelSelection stores.
                res = array[tempSettings.nStepSensitivity];
                break;
            }
            case 1:
            {
                String[] array = getResources().getStringArray(R.array.StringArray_social_myprofile_stride);
                int temp = (int) profileTemp.strideLength;
                res = array[temp - 10];
                break;
            }
            case 2:
            {
                String[] array = getResources().getStringArray(R.array.StringArray_social_myprofile_stride);
                res = array[profileTemp.runLength - 10];
                break;
            }
            case 3:
            {
                String[] array = getResources().getStringArray(R.array.StringArray_social_myprofile_stride);
                res = array[profileTemp.runIndoorLength - 10];
                break;
            }
            case 4:
            {
                value = walkTimeTemp;
                res = formatBubbleTime(value);
                break;
            }
            case 5:
            {
                value = runTimeTemp;
                res = formatBubbleTime(value);
                break;
            }
            case 6:
            {
                return heartAlertTemp + "%";
            }
        }

        return res;
    }

    /**
     * Tells whether the current page's working copies differ from the saved values; the main page
     * always reports false. Each check assumes that page's setup has run, since it reads the
     * copies the setup creates.
     */
    private boolean hasChanges() {
        boolean result = false;
        switch (pageIndex) {
            case INT_SETTINGADV_PAGE_STEP:
            {
                result = isStepChanged();

                break;
            }
            case INT_SETTINGADV_PAGE_STRIDE:
            {
                result = isStrideChanged();
                break;
            }
            case INT_SETTINGADV_PAGE_APPLANGUAGE:
            {
                result = isLanguageChanged();
                break;
            }
            case INT_SETTINGADV_PAGE_BUBBLESET:
            {
                result = isBubbleChanged();
                break;
            }
            case INT_SETTINGADV_PAGE_DEVICEUNIT:
            case INT_SETTINGADV_PAGE_TEMPUNIT:
            case INT_SETTINGADV_PAGE_TIMEUNIT:
            {
                result = isUnitChanged();
                break;
            }
        }
        return result;
    }

    private boolean isStepChanged() {
        return savedSettings.nStepSensitivity != tempSettings.nStepSensitivity;
    }

    /**
     * Float strides are compared exactly. Because profileTemp may have been clamped by
     * loadProfile, a saved stride outside 10..250 counts as changed: a saved 5 becomes 75 in the
     * copy.
     */
    private boolean isStrideChanged() {
        boolean stepChanged = savedProfile.strideLength != profileTemp.strideLength;
        boolean runStrideChanged = savedProfile.runLength != profileTemp.runLength;
        boolean indoorRunStrideChanged = savedProfile.runIndoorLength != profileTemp.runIndoorLength;

        boolean autoOutdoorRStrideChanged = savedPaceConfig.autoOutdoorRunStride != paceConfig.autoOutdoorRunStride;

        return stepChanged || runStrideChanged || indoorRunStrideChanged || autoOutdoorRStrideChanged;
    }

    /**
     * Compares the choice on the language page with the language in use, languageType.
     */
    private boolean isLanguageChanged() {
        return languageType != languageIndex;
    }

    private boolean isBubbleChanged() {
        return walkTimeTemp != savedWalkTime || runTimeTemp != savedRunTime;
    }

    /**
     * Compares all three bits at once against the saved profile's units.
     */
    private boolean isUnitChanged() {
        return unitFlags != AppState.getInstance().getUserProfile().units;
    }
    /**
     * Sends only the heart alert field. It runs while the main page is shown, so the callback's
     * main-page branch pushes the profile to the device.
     */
    private void saveHeartAlert() {
        showDefaultWaitingDialog();
        if (networkRequester != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("hralarm", heartAlertTemp);
            networkRequester.updateUserProfile(map, profileCallback);
        }
    }

    /**
     * Opens the measurement-unit page with a Save button. unitFlags is reloaded from the saved
     * profile each time, which drops edits left on another unit page, and the icon at the value of
     * bit 0 is marked.
     */
    private void setupDeviceUnitPage() {
        defaultPageIndex = 0;
        navigationBar.setNavTitle(R.string.Txtv_SettingAdvance_MainPageHeartPaceLabel_DeviceUnitModuleTitle);
        navigationBar.setNavLeftVisible(true);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        unitFlags = AppState.getInstance().getUserProfile().units;

        clearDeviceUnitIcons();
        unitIcons.get(unitFlags & 1).setImageResource(R.drawable.itemselected);
        for (ImageView i : unitIcons) {
            i.setOnClickListener(unitClickListener);
        }

    }

    private void clearDeviceUnitIcons() {
        for (ImageView i : unitIcons) {
            i.setImageResource(R.drawable.itemunselected);
        }
    }

    /**
     * Like the measurement-unit page but for bit 1: (flags & 2) >> 1, so flags 6 mark icon 1,
     * Fahrenheit.
     */
    private void setupTempUnitPage() {
        defaultPageIndex = 0;
        navigationBar.setNavTitle(R.string.Txtv_SettingAdvance_MainPageHeartPaceLabel_TempUnitModuleTitle);
        navigationBar.setNavLeftVisible(true);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        unitFlags = AppState.getInstance().getUserProfile().units;
        clearTempUnitIcons();
        tempIcons.get((unitFlags & 2) >> 1).setImageResource(R.drawable.itemselected);
        for (ImageView i : tempIcons) {
            i.setOnClickListener(tempClickListener);
        }
    }

    private void clearTempUnitIcons() {
        for (ImageView i : tempIcons) {
            i.setImageResource(R.drawable.itemunselected);
        }

    }

    /**
     * Page for bit 2. The Save text is recolored when the model M check holds, and the custom
     * package uses its own selected drawable.
     */
    private void setupTimeUnitPage() {
        defaultPageIndex = 0;
        navigationBar.setNavTitle(R.string.Txtv_SettingAdvance_MainPageHeartPaceLabel_TimeUnitModuleTitle);
        navigationBar.setNavLeftVisible(true);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        if (GeoUtil.isDeviceModelM())
        {
            navigationBar.setNavRightTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        }
        unitFlags = AppState.getInstance().getUserProfile().units;
        clearTimeUnitIcons();
        if (ClingCommonUtil.isCustomPackage())
        {
            timeIcons.get((unitFlags & 4) >> 2).setImageResource(R.drawable.weide_itemselected);
        } else
        {
            timeIcons.get((unitFlags & 4) >> 2).setImageResource(R.drawable.itemselected);
        }

        for (ImageView i : timeIcons) {
            i.setOnClickListener(timeClickListener);
        }
    }

    private void clearTimeUnitIcons() {
        for (ImageView i : timeIcons) {
            i.setImageResource(R.drawable.itemunselected);
        }

    }

    /**
     * Shows bit 1 of the saved units; units 6 give (6 & 2) >> 1 = 1, Fahrenheit.
     */
    private void showTempUnit(TextView textView) {
        int value = (AppState.getInstance().getUserProfile().units & 2) >> 1;
        switch (value) {
            case 0:
            {
                textView.setText(R.string.Text_Unit_TempCel);
                break;
            }
            case 1:
            {
                textView.setText(R.string.Text_Unit_TempFah);
                break;
            }

            default:
            {
                textView.setText(R.string.Text_Unit_TempCel);
                break;
            }
        }

    }

    /**
     * Enables or greys out the run-stride value, which the auto outdoor run-stride switch turns
     * off. The custom package removes the background in either state while keeping the colour and
     * enabled state.
     */
    private void setRunStrideEnabled(boolean enabled) {
        TextView runStrideTitle = (TextView) pageLayouts.get(INT_SETTINGADV_PAGE_STRIDE).findViewById(R.id.Txtv_SettingAdvance_StridePageRunStrideTitle);
        TextView runStrideValue = (TextView) pageLayouts.get(INT_SETTINGADV_PAGE_STRIDE).findViewById(R.id.Txtv_SettingAdvance_StridePageRunStrideSelection);
        if (enabled) {
            runStrideValue.setBackgroundResource(R.drawable.textview_shape_oval);
            runStrideValue.setTextColor(getResources().getColor(R.color.cloudhealth_setting_blue));
            runStrideValue.setEnabled(true);
        }
        else {
            runStrideValue.setBackgroundResource(R.drawable.textview_shape_oval_disable);
            runStrideValue.setTextColor(getResources().getColor(R.color.black_overlay));
            runStrideValue.setEnabled(false);
        }
        if (ClingCommonUtil.isCustomPackage())
        {
            runStrideValue.setBackgroundResource(0);
        }
    }

    /**
     * Shows bit 2 of the saved units: 0 is 24-hour and 1 is 12-hour, so units 4 give 1.
     */
    private void showTimeFormat(TextView textView) {
        int value = (AppState.getInstance().getUserProfile().units & 4) >> 2;
        switch (value) {
            case 0:
            {
                textView.setText(R.string.Text_Unit_Time24);
                break;
            }
            case 1:
            {
                textView.setText(R.string.Text_Unit_Time12);
                break;
            }

            default:
            {
                textView.setText(R.string.Text_Unit_Time24);
                break;
            }
        }
    }

    /**
     * Maps a language index to its title on the main page; any index outside 0..3 shows the
     * system-language title.
     */
    private void showLanguageName(int languageIndex) {
        int stringValue = R.string.Txtv_SettingAdvance_APPLanguagePageSystemTitle;
        switch (languageIndex) {
            case 0:
            {
                stringValue = R.string.Txtv_SettingAdvance_APPLanguagePageSystemTitle;
                break;
            }
            case 1:
            {
                stringValue = R.string.Txtv_SettingAdvance_APPLanguagePageEnglishTitle;
                break;
            }
            case 2:
            {
                stringValue = R.string.Txtv_SettingAdvance_APPLanguagePageSimplifiedCHNTitle;
                break;
            }
            case 3:
            {
                stringValue = R.string.Txtv_SettingAdvance_APPLanguagePageTraditionalCHNTitle;
                break;
            }

            default:
            {
                stringValue = R.string.Txtv_SettingAdvance_APPLanguagePageSystemTitle;
                break;
            }
        }
        TextView textView = (TextView) pageLayouts.get(INT_SETTINGADV_PAGE_MAIN).findViewById(R.id.Txtv_SettingAdvance_MainPageAPPLanguageCurrentLanguage);
        textView.setText(stringValue);

    }

    /**
     * Runs the setup for the given page: navigation bar, values and listeners. It does not change
     * visibility, which switchPage or onCreate handles; indices outside 0..7 do nothing.
     */
    private void showPage(int index) {
        LogUtil.debug(TAG, "setpage pageindex is " + index);
        switch (index) {
            case INT_SETTINGADV_PAGE_MAIN:
            {
                setupMainPage();
                break;
            }
            case INT_SETTINGADV_PAGE_STEP:
            {
                setupStepPage();
                break;
            }
            case INT_SETTINGADV_PAGE_STRIDE:
            {
                setupStridePage();
                break;
            }
            case INT_SETTINGADV_PAGE_APPLANGUAGE:
            {
                setupLanguagePage();
                break;
            }

            case INT_SETTINGADV_PAGE_BUBBLESET:
            {
                setupBubblePage();
                break;
            }
            case INT_SETTINGADV_PAGE_DEVICEUNIT:
            {
                setupDeviceUnitPage();
                break;
            }
            case INT_SETTINGADV_PAGE_TEMPUNIT:
            {
                setupTempUnitPage();
                break;
            }
            case INT_SETTINGADV_PAGE_TIMEUNIT:
            {
                setupTimeUnitPage();
                break;
            }
        }

    }


    /**
     * Shows or hides the full-screen blur behind the wheel popup. The screen is captured before
     * the overlay is made visible, so the image holds the page, and it is blurred with 25 as
     * BlurUtil's argument.
     */
    private void showBlurBackground(boolean show) {
        ImageView iv = (ImageView) findViewById(R.id.Imgv_SettingAdvance_blurBg);
        if (show)
        {
            final Bitmap bitmap = ClingCommonUtil.captureScreen(this);
            iv.setImageBitmap(BlurUtil.blur(this, bitmap, 25));
        }
        iv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the icon for index and attaches the click listener to all four; index must be 0..3.
     */
    private void selectLanguage(int index) {
        clearLanguageIcons();
        languageIcons.get(index).setImageResource(R.drawable.itemselected);
        for (ImageView i : languageIcons) {
            i.setOnClickListener(languageClickListener);

        }

    }

    /**
     * Items 1 to 3 share the stride title and items 4 and 5 the bubble title; any other item gives
     * null.
     */
    private String getPopupTitle(int item) {
        String result = null;
        switch (item) {
            case 0:
                result = getString(R.string.Txtv_SettingAdvance_MainPageStep_popTitle);
                break;
            case 1:
            case 2:
            case 3:
                result = getString(R.string.Txtv_SettingAdvance_MainPageStride_popTitle);
                break;
            case 4:
            case 5:
                result = getString(R.string.Txtv_SettingAdvance_MainPageBubbleSet_popTitle);
                break;
            case 6:
                result = getString(R.string.Txtv_SettingAdvance_MainPageHeartAlert_popTitle);
                break;
            default:
            {
                return null;
            }
        }
        return result;
    }

    /**
     * Items 4 and 5 both use the walk-time list, so walk and run times offer the same values; any
     * other item gives null.
     */
    private String[] getWheelItems(int item) {
        String[] arr = null;
        switch (item) {
            case 0:
                arr = getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_StepSensitivity);
                break;
            case 1:
            case 2:
            case 3:
            {
                arr = getResources().getStringArray(R.array.StringArray_social_myprofile_stride);
                break;
            }
            case 4:
            case 5:
            {
                arr = getResources().getStringArray(R.array.StringArray_SettingAdvance_bubbleSet_walkTime);
                break;
            }
            case 6:
            {
                arr = getResources().getStringArray(R.array.StringArray_SettingAdvance_heartAlert);
                break;
            }
            default:
                return null;
        }
        return arr;
    }

    /**
     * Turns minutes into a bubble-time label at index value / 5 − 1: 5 gives entry 0, 20 gives
     * entry 3, 30 gives entry 5. Values below 5 or above 30 are shown as 5, and values between
     * steps round down, so 12 gives entry 1.
     */
    private String formatBubbleTime(int value) {
        String res = null;

        String[] textValues = getResources().getStringArray(R.array.StringArray_SettingAdvance_bubbleSet_walkTime);
        if (value < 5 || value > 30)
        {
            value = 5;
        }
        res = textValues[(value / 5) - 1];
        return res;
    }

    /**
     * Sets up the main list: the navigation bar has no Save button, rows are shown or hidden by
     * the device checks in GeoUtil, the unit rows show the saved units, and one listener opens the
     * sub-page for a tapped row.
     */
    private void setupMainPage() {
        navigationBar.setNavTitle(R.string.Txtv_SettingMain_AdvancedSettingTitle);
        navigationBar.setNavLeftVisible(true);
        navigationBar.setNavRightVisible(false);
        navigationBar.setNavRightImageVisible(false);
        defaultPageIndex = 0;
        TextView txtv_SettingAdvance_MainPageSportLabel = (TextView) pageLayouts.get(INT_SETTINGADV_PAGE_MAIN).findViewById(
                R.id.Txtv_SettingAdvance_MainPageSportLabel);
        RelativeLayout rlay_SettingAdvance_MainPageStep = (RelativeLayout) pageLayouts.get(INT_SETTINGADV_PAGE_MAIN).findViewById(
                R.id.Rlay_SettingAdvance_MainPageStep);
        RelativeLayout rlay_SettingAdvance_MainPageStride = (RelativeLayout) pageLayouts.get(INT_SETTINGADV_PAGE_MAIN).findViewById(
                R.id.Rlay_SettingAdvance_MainPageStride);
        RelativeLayout rlay_SettingAdvance_MainPageAPPLanguage = (RelativeLayout) pageLayouts.get(INT_SETTINGADV_PAGE_MAIN).findViewById(
                R.id.Rlay_SettingAdvance_MainPageAPPLanguage);
        TextView txtv_SettingAdvance_MainPageBubbleSetLabel = (TextView) pageLayouts.get(INT_SETTINGADV_PAGE_MAIN).findViewById(
                R.id.Txtv_SettingAdvance_MainPageBubbleSetLabel);
        RelativeLayout rlay_SettingAdvance_MainPageBubbleSetTime = (RelativeLayout) pageLayouts.get(INT_SETTINGADV_PAGE_MAIN).findViewById(
                R.id.Rlay_SettingAdvance_MainPageBubbleSetTime);
        RelativeLayout rlay_SettingAdvance_MainPageHeartPaceLabel = (RelativeLayout) pageLayouts.get(INT_SETTINGADV_PAGE_MAIN).findViewById(
                R.id.Rlay_SettingAdvance_MainPageHeartPaceLabel);
        RelativeLayout rlay_SettingAdvance_MainPageHeartPaceLabel_TrainingMode = (RelativeLayout) pageLayouts.get(INT_SETTINGADV_PAGE_MAIN).findViewById(
                R.id.Rlay_SettingAdvance_MainPageHeartPaceLabel_TrainingMode);
        RelativeLayout rlay_SettingAdvance_MainPageHeartPaceLabel_DeviceUnit = (RelativeLayout) pageLayouts.get(INT_SETTINGADV_PAGE_MAIN).findViewById(
                R.id.Rlay_SettingAdvance_MainPageHeartPaceLabel_DeviceUnit);
        RelativeLayout rlay_SettingAdvance_MainPageHeartPaceLabel_DeviceUnitModule = (RelativeLayout) pageLayouts.get(INT_SETTINGADV_PAGE_MAIN).findViewById(
                R.id.Rlay_SettingAdvance_MainPageHeartPaceLabel_DeviceUnitModule);
        TextView txtv_SettingAdvance_MainPageHeartPaceLabel_DeviceUnitModuleCurrentUnit = (TextView) pageLayouts.get(INT_SETTINGADV_PAGE_MAIN).findViewById(
                R.id.Txtv_SettingAdvance_MainPageHeartPaceLabel_DeviceUnitModuleCurrentUnit);
        RelativeLayout rlay_SettingAdvance_MainPageHeartPaceLabel_TempUnitModule = (RelativeLayout) pageLayouts.get(INT_SETTINGADV_PAGE_MAIN).findViewById(
                R.id.Rlay_SettingAdvance_MainPageHeartPaceLabel_TempUnitModule);
        TextView txtv_SettingAdvance_MainPageHeartPaceLabel_TempUnitModuleCurrentUnit = (TextView) pageLayouts.get(INT_SETTINGADV_PAGE_MAIN).findViewById(
                R.id.Txtv_SettingAdvance_MainPageHeartPaceLabel_TempUnitModuleCurrentUnit);
        RelativeLayout rlay_SettingAdvance_MainPageHeartPaceLabel_TimeUnitModule = (RelativeLayout) pageLayouts.get(INT_SETTINGADV_PAGE_MAIN).findViewById(
                R.id.Rlay_SettingAdvance_MainPageHeartPaceLabel_TimeUnitModule);
        TextView txtv_SettingAdvance_MainPageHeartPaceLabel_TimeUnitModuleCurrentUnit = (TextView) pageLayouts.get(INT_SETTINGADV_PAGE_MAIN).findViewById(
                R.id.Txtv_SettingAdvance_MainPageHeartPaceLabel_TimeUnitModuleCurrentUnit);
        // languageType is the language in use, not a pending choice.
        showLanguageName(languageType);
        // Pace-series devices show the heart/pace group with the training-mode row, which opens a
        // separate activity.
        if(GeoUtil.isPaceSeriesDevice()){
            rlay_SettingAdvance_MainPageHeartPaceLabel.setVisibility(View.VISIBLE);
            rlay_SettingAdvance_MainPageHeartPaceLabel_TrainingMode.setVisibility(View.VISIBLE);
            rlay_SettingAdvance_MainPageHeartPaceLabel_TrainingMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPage(SettingTrainingModeActivity.class);
                }
            });
        }

        // Large-screen devices also show the measurement-unit row.
        if(GeoUtil.isLargeScreen()){
            rlay_SettingAdvance_MainPageHeartPaceLabel.setVisibility(View.VISIBLE);
            rlay_SettingAdvance_MainPageHeartPaceLabel_DeviceUnit.setVisibility(View.VISIBLE);
            rlay_SettingAdvance_MainPageHeartPaceLabel_DeviceUnitModule.setVisibility(View.VISIBLE);
            showMeasureUnit(txtv_SettingAdvance_MainPageHeartPaceLabel_DeviceUnitModuleCurrentUnit);
        }

        // Other devices lose the sport, step, stride and bubble rows; the model check below can
        // still show the unit rows.
        if (!GeoUtil.isPaceSeriesDevice()) {

            txtv_SettingAdvance_MainPageSportLabel.setVisibility(View.GONE);
            rlay_SettingAdvance_MainPageStep.setVisibility(View.GONE);
            rlay_SettingAdvance_MainPageStride.setVisibility(View.GONE);
            txtv_SettingAdvance_MainPageBubbleSetLabel.setVisibility(View.GONE);
            rlay_SettingAdvance_MainPageBubbleSetTime.setVisibility(View.GONE);
        }

        // For these models the unit group is shown with all three unit rows, and model M then
        // hides the temperature row, the measurement-unit row and the step row again.
        if (GeoUtil.isDeviceModelG()||GeoUtil.isDeviceModelF() || GeoUtil.isDeviceModelJ() || GeoUtil.isDeviceModelK() || GeoUtil.isDeviceModelL() || GeoUtil.isDeviceModelM()) {

            rlay_SettingAdvance_MainPageHeartPaceLabel.setVisibility(View.VISIBLE);
            rlay_SettingAdvance_MainPageHeartPaceLabel_TrainingMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPage(SettingTrainingModeActivity.class);
                }
            });
            rlay_SettingAdvance_MainPageHeartPaceLabel_DeviceUnit.setVisibility(View.VISIBLE);
            rlay_SettingAdvance_MainPageHeartPaceLabel_DeviceUnitModule.setVisibility(View.VISIBLE);
            rlay_SettingAdvance_MainPageHeartPaceLabel_TempUnitModule.setVisibility(View.VISIBLE);
            rlay_SettingAdvance_MainPageHeartPaceLabel_TimeUnitModule.setVisibility(View.VISIBLE);
            if (GeoUtil.isDeviceModelM())
            {
                rlay_SettingAdvance_MainPageHeartPaceLabel_TempUnitModule.setVisibility(View.GONE);
                rlay_SettingAdvance_MainPageHeartPaceLabel_DeviceUnitModule.setVisibility(View.GONE);
                rlay_SettingAdvance_MainPageStep.setVisibility(View.GONE);
            }
            showMeasureUnit(txtv_SettingAdvance_MainPageHeartPaceLabel_DeviceUnitModuleCurrentUnit);
            showTempUnit(txtv_SettingAdvance_MainPageHeartPaceLabel_TempUnitModuleCurrentUnit);
            showTimeFormat(txtv_SettingAdvance_MainPageHeartPaceLabel_TimeUnitModuleCurrentUnit);
        }
        // Maps a tapped row to its page and slides there from the main page; a row with no case
        // keeps pageIndex, so switchPage gets equal indices and only showPage reruns.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.Rlay_SettingAdvance_MainPageStep:
                    {
                        pageIndex = INT_SETTINGADV_PAGE_STEP;
                        break;
                    }
                    case R.id.Rlay_SettingAdvance_MainPageStride:
                    {
                        pageIndex = INT_SETTINGADV_PAGE_STRIDE;
                        break;
                    }
                    case R.id.Rlay_SettingAdvance_MainPageBubbleSetTime:
                    {
                        pageIndex = INT_SETTINGADV_PAGE_BUBBLESET;
                        break;
                    }
                    case R.id.Rlay_SettingAdvance_MainPageHeartPaceLabel_DeviceUnitModule:
                    {
                        pageIndex = INT_SETTINGADV_PAGE_DEVICEUNIT;
                        break;
                    }
                    case R.id.Rlay_SettingAdvance_MainPageHeartPaceLabel_TempUnitModule:
                    {
                        pageIndex = INT_SETTINGADV_PAGE_TEMPUNIT;
                        break;
                    }
                    case R.id.Rlay_SettingAdvance_MainPageHeartPaceLabel_TimeUnitModule:
                    {
                        pageIndex = INT_SETTINGADV_PAGE_TIMEUNIT;
                        break;
                    }
                    case R.id.Rlay_SettingAdvance_MainPageAPPLanguage:
                    {
                        pageIndex = INT_SETTINGADV_PAGE_APPLANGUAGE;
                        break;
                    }

                    default:
                        break;
                }
                switchPage(INT_SETTINGADV_PAGE_MAIN, pageIndex);
                showPage(pageIndex);
            }
        };

        rlay_SettingAdvance_MainPageStep.setOnClickListener(clickListener);
        rlay_SettingAdvance_MainPageStride.setOnClickListener(clickListener);

        rlay_SettingAdvance_MainPageAPPLanguage.setOnClickListener(clickListener);
        rlay_SettingAdvance_MainPageBubbleSetTime.setOnClickListener(clickListener);
        rlay_SettingAdvance_MainPageHeartPaceLabel_DeviceUnitModule.setOnClickListener(clickListener);
        rlay_SettingAdvance_MainPageHeartPaceLabel_TempUnitModule.setOnClickListener(clickListener);
        rlay_SettingAdvance_MainPageHeartPaceLabel_TimeUnitModule.setOnClickListener(clickListener);

    }

    /**
     * Loads the step-sensitivity copy and shows its label; if copying failed, tempSettings stays
     * null and the text keeps its old value. Tapping the value opens wheel item 0.
     */
    private void setupStepPage() {

        defaultPageIndex = 0;

        navigationBar.setNavTitle(R.string.Txtv_SettingAdvance_MainPageStepTitle);
        navigationBar.setNavLeftVisible(true);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        loadStepConfig();

        TextView txtv = (TextView) pageLayouts.get(1).findViewById(R.id.Txtv_SettingAdvance_StepPageSensitivitySelection);
        if (tempSettings != null) {
            String[] arr = getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_StepSensitivity);
            txtv.setText(arr[tempSettings.nStepSensitivity]);
        }
        txtv.setOnClickListener(bubbleClickListener);
    }

    /**
     * savedSettings is the live object from AppState and tempSettings a copy; a failed copy is
     * only printed, leaving tempSettings as it was.
     */
    private void loadStepConfig() {
        savedSettings = AppState.getInstance().getUserProfile().deviceConfig;
        try {
            tempSettings = savedSettings.copyConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern for the pace config, giving the pair that isStrideChanged compares.
     */
    private void loadStrideConfig() {
        savedPaceConfig = AppState.getInstance().getUserProfile().paceConfig;
        try {
            paceConfig = savedPaceConfig.copy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads both bubble times from preferences into the saved and working fields, so the page
     * starts unchanged, and opens items 4 and 5 on tap.
     */
    private void setupBubblePage() {
        defaultPageIndex = 0;
        navigationBar.setNavTitle(R.string.Txtv_SettingAdvance_MainPageBubbleSetTitle);
        navigationBar.setNavLeftVisible(true);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        TextView walkTimeView = (TextView) pageLayouts.get(4).findViewById(R.id.Txtv_SettingAdvance_BubbleSetPageWalkTimeSelection);
        TextView runTimeView = (TextView) pageLayouts.get(4).findViewById(R.id.Txtv_SettingAdvance_BubbleSetPageRunTimeSelection);
        savedWalkTime = ClingSharedPreferenceUtil.getInstance().getBubbleWalkTime();
        walkTimeTemp = savedWalkTime;
        walkTimeView.setText(formatBubbleTime(savedWalkTime));
        savedRunTime = ClingSharedPreferenceUtil.getInstance().getBubbleRunTime();
        runTimeTemp = savedRunTime;
        runTimeView.setText(formatBubbleTime(savedRunTime));
        walkTimeView.setOnClickListener(bubbleClickListener);
        runTimeView.setOnClickListener(bubbleClickListener);
    }

    /**
     * Loads the profile and pace-config copies, then chooses the visible rows by device model.
     * Models in the first list show the auto outdoor run-stride switch, whose state also disables
     * the run-stride value; others hide that row and keep the value editable. Lengths are shown
     * from the stride list at value − 10, and the switch writes 1 or 0 into paceConfig.
     */
    private void setupStridePage() {

        defaultPageIndex = 0;

        navigationBar.setNavTitle(R.string.Txtv_SettingAdvance_MainPageStrideTitle);
        navigationBar.setNavLeftVisible(true);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        if (GeoUtil.isDeviceModelM())
        {
            navigationBar.setNavRightTextColor(getResources().getColor(R.color.cloudhealth_font_deepgrey));
        }
        loadProfile();
        loadStrideConfig();
        TextView hintTxt = (TextView) pageLayouts.get(INT_SETTINGADV_PAGE_STRIDE).findViewById(R.id.Txtv_SettingAdvance_StridePageHint);
        TextView walkTxt = (TextView) pageLayouts.get(INT_SETTINGADV_PAGE_STRIDE).findViewById(R.id.Txtv_SettingAdvance_StridePageWalkStrideSelection);
        TextView runTxt = (TextView) pageLayouts.get(INT_SETTINGADV_PAGE_STRIDE).findViewById(R.id.Txtv_SettingAdvance_StridePageRunStrideSelection);
        RelativeLayout indoorRunLayout = (RelativeLayout) pageLayouts.get(INT_SETTINGADV_PAGE_STRIDE).findViewById(R.id.Rlay_SettingAdvance_StridePageIndoorRunStride);
        TextView indoorRunTxt = (TextView) pageLayouts.get(INT_SETTINGADV_PAGE_STRIDE).findViewById(R.id.Txtv_SettingAdvance_StridePageIndoorRunStrideSelection);
        final RelativeLayout strideRunRlayLayout = (RelativeLayout) pageLayouts.get(INT_SETTINGADV_PAGE_STRIDE).findViewById(R.id.Rlay_SettingAdvance_StridePageAutoOutdoorRStride);

        final ClingSwitchButton autoOutdoorRunStrideSwitch = (ClingSwitchButton) pageLayouts.get(INT_SETTINGADV_PAGE_STRIDE).findViewById(R.id.SBtn_SettingAdvance_StridePageAutoOutdoorRStrideSwitch);

        // Listed models get the auto switch; model M keeps the layout's default hint text.
        if (GeoUtil.isLiteModel() || GeoUtil.isModelD() || GeoUtil.isDeviceModelY() || GeoUtil.isDeviceModelZ() || ClingCommonUtil.isDeviceModelG() ||
                ClingCommonUtil.isDeviceModelF() || ClingCommonUtil.isDeviceModelJ() || ClingCommonUtil.isDeviceModelK() || ClingCommonUtil.isDeviceModelL() || ClingCommonUtil.isDeviceModelM()) {
            if (!ClingCommonUtil.isDeviceModelM())
            {
                hintTxt.setText(R.string.Text_SettingAdvance_StridePageHintforPaceAutoOutdoor);
            }

            if (paceConfig != null) {
                autoOutdoorRunStrideSwitch.setSwitchState((paceConfig.autoOutdoorRunStride == 1 ? true : false));
                setRunStrideEnabled(paceConfig.autoOutdoorRunStride == 1 ? false : true);
            }
        } else {
            strideRunRlayLayout.setVisibility(View.GONE);
            setRunStrideEnabled(true);
            hintTxt.setText(R.string.Txtv_SettingAdvance_StridePageHint);
        }

        // These models hide the indoor run row.
        if (GeoUtil.isModelB() || GeoUtil.isModelD() || GeoUtil.isDeviceModelX()) {
            indoorRunLayout.setVisibility(View.GONE);
        }
        // For these models the switch row is made visible whatever the first branch did.
        if (GeoUtil.isDeviceModelG()||GeoUtil.isDeviceModelF() || GeoUtil.isDeviceModelJ() || GeoUtil.isDeviceModelK() || GeoUtil.isDeviceModelL()) {
            strideRunRlayLayout.setVisibility(View.VISIBLE);
        }

        // loadProfile clamped the values to 10..250, so value − 10 stays within 0..240.
        if (profileTemp != null) {
            String[] arr = getResources().getStringArray(R.array.StringArray_social_myprofile_stride);
            walkTxt.setText(arr[(int) profileTemp.strideLength - 10]);
            runTxt.setText(arr[profileTemp.runLength - 10]);
            indoorRunTxt.setText(arr[profileTemp.runIndoorLength - 10]);
        }
        walkTxt.setOnClickListener(bubbleClickListener);
        runTxt.setOnClickListener(bubbleClickListener);
        indoorRunTxt.setOnClickListener(bubbleClickListener);
        autoOutdoorRunStrideSwitch.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
            @Override
            public void onSwitchChanged(ClingSwitchButton clingSwitchButton, boolean isChecked) {
                if (isChecked) {
                    paceConfig.autoOutdoorRunStride = 1;
                    setRunStrideEnabled(false);
                }
                else {
                    paceConfig.autoOutdoorRunStride = 0;
                    setRunStrideEnabled(true);
                }
            }
        }); 
    }

    /**
     * savedProfile is the live profile and profileTemp a copy whose strides are kept in range so
     * the list index value − 10 is valid; for example a run length of 300 becomes 105. A failed
     * copy is only printed.
     */
    private void loadProfile() {
        UserProfile2 curUPM = AppState.getInstance().getUserProfile();
        savedProfile = curUPM;
        try {
            profileTemp = curUPM.copy();
            String TAG = SettingAdvanceActivity.TAG;
            LogUtil.debug(TAG, "mUPMTemp.mStepLength is " + profileTemp.strideLength);
            LogUtil.debug(TAG, "mUPMTemp.mnRunLength is " + profileTemp.runLength);
            LogUtil.debug(TAG, "mUPMTemp.mnRunIndoorLength is " + profileTemp.runIndoorLength);
            // out-of-range values fall back to defaults (cm)
            if (profileTemp.strideLength < 10 || profileTemp.strideLength > 250) {
                profileTemp.strideLength = 75;
            }
            if (profileTemp.runLength < 10 || profileTemp.runLength > 250) {
                profileTemp.runLength = 105;
            }
            if (profileTemp.runIndoorLength < 10 || profileTemp.runIndoorLength > 250) {
                profileTemp.runIndoorLength = 100;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the page on the language in use and marks its icon.
     */
    private void setupLanguagePage() {
        defaultPageIndex = 0;
        navigationBar.setNavTitle(R.string.Txtv_SettingAdvance_MainPageAPPLanguageTitle);
        navigationBar.setNavLeftVisible(true);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
        languageIndex = languageType;
        selectLanguage(languageIndex);

    }

    /**
     * Hides the page that slid away so only the target stays visible.
     */
    @Override
    protected void onSlideAnimationDone(View fromPage) {
        LogUtil.debug(TAG, "SlideAnimationDone is in ");
        fromPage.setVisibility(View.GONE);
    }

    /**
     * Back from the main page leaves the activity through the base class. On a sub-page, unchanged
     * copies return to defaultPageIndex and are dropped, while changed ones show the
     * save-or-discard dialog. The custom package finishes the activity instead of returning to the
     * main page.
     */
    @Override
    protected void goBack() {
        int curPageIndex = pageIndex;
        if (curPageIndex == INT_SETTINGADV_PAGE_MAIN) {
            super.goBack();
            return;
        }
        
      	if(ClingCommonUtil.isCustomPackage()){
            if(!hasChanges())
            {
                cancelAndFinish();
            }else
            {
                showUnsavedWarning();
            }
            return ;
        }

        if (!hasChanges()) {
            int prePageIndex = pageIndex;
            pageIndex = defaultPageIndex;
            switchPage(prePageIndex, pageIndex);
            showPage(defaultPageIndex);

            savedSettings = null;
            tempSettings = null;
            savedProfile = null;
            profileTemp = null;

        } else {
            showUnsavedWarning();
            navigationBar.setNavLeftVisible(true);

        }

    }

    /**
     * The base class uses this navigation bar for the title and the buttons each page sets.
     */
    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_SettingAdvance_Navigation);
    }

    /**
     * The right text button is the Save button shown by the sub-pages.
     */
    @Override
    protected void onNavText1Clicked() {
        onSaveClicked();
    }

    /**
     * Collects the page layouts and icon lists before showPage runs, since the setup methods index
     * them. The start page comes from the "advsettingitem" extra, 0 when absent, and must be 0..7
     * to index pageLayouts; that page is made visible and set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logEnter(TAG);
        collectPageLayouts();
        collectLanguageIcons();
        collectUnitIcons();
        collectTempIcons();
        collectTimeIcons();
        reconnectOnResume = true;
        dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        pageIndex = 0;

        Intent intentFromMain = getIntent();
        if (intentFromMain != null) {
            Bundle bundleFromMain = intentFromMain.getExtras();
            if (bundleFromMain != null) {
                pageIndex = bundleFromMain.getInt("advsettingitem");
            }
        }

        pageLayouts.get(pageIndex).setVisibility(View.VISIBLE);
        showPage(pageIndex);
    }

    /**
     * The layout holds all eight pages, the blur image and the navigation bar looked up in this
     * class.
     */
    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_settingadvsetting);
    }

}
