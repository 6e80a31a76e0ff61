/*
 * Lets the user turn on either a heart rate alarm or a pace alarm and pick its level, then saves
 * both values to the server and pushes the profile to the device. onCreate collects three sliding
 * pages (main, heart rate, pace) and their selection icons, loads the cached profile plus an
 * editable copy, and shows the main page. Switches and icon taps write only to editedProfile; bit
 * 0x80 of each field marks that alarm as on, and turning one switch on turns the other off. Saving
 * uploads both fields, the edit response triggers a profile reload, and the reload response pushes
 * the profile to the device and closes the screen. Backing out of the main page compares the two
 * profiles and asks before throwing edits away.
 */
package com.tortavia.cling.menu.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class SettingTrainingModeActivity extends ClingBleBaseActivity
{

    /**
     * Log tag passed to LogUtil on entry and in the setPage and network response messages.
     */
    private static final String TAG = "SettingTrainingModeActivity";







    // page layout
    private List<RelativeLayout> pageLayouts = new ArrayList<>();
    /**
     * Index into pageLayouts of the page on screen: 0 main, 1 heart rate, 2 pace. The region click
     * handler sets it before sliding, and goBack resets it to targetPage.
     */
    private int pageIndex = 0;
    /**
     * Page that goBack slides to from the current page; each show*Page method sets it to 0 when it
     * draws its page.
     */
    private int targetPage = 0;

    // hr section views
    private List<ImageView> heartRateIcons = new ArrayList<>();

    // pace section views
    private List<ImageView> paceIcons = new ArrayList<>();


    // user profile variables
    private UserProfile2 originalProfile = null;
    /**
     * originalProfile is the cached profile as loaded, kept as the baseline for isProfileChanged
     * and as the source of age and resting heart rate for the zone metrics. editedProfile receives
     * every switch and icon change and is what uploadProfile sends.
     */
    private UserProfile2 editedProfile   = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The base class setup runs first, so the layout and navigationBar are in place before
        // initPageViews and showMainPage look them up.
        super.onCreate(savedInstanceState);
        LogUtil.logEnter(TAG);

        // init page veiws list
        initPageViews();

        // reconnect onResume
        reconnectOnResume = true;

        // load user profile info
        loadProfile();

        // show main page
        pageIndex = 0;
        // The main page is made visible here directly because no slide runs on first display;
        // later page changes go through switchPage.
        pageLayouts.get(pageIndex).setVisibility(View.VISIBLE);
        showMainPage();

    }

    /**
     * Hook for the base activity to inflate the screen; initPageViews depends on the three page
     * layouts and their icons in this layout.
     */
    @Override
    protected void setActivityContentLayout()
    {
        setContentView(R.layout.activity_trainingmodesetting);
    }

    /**
     * Hook that stores the navigation bar every show*Page method retitles and reconfigures.
     */
    @Override
    protected void findNavigationBar()
    {
        navigationBar = (NavigationBarView) findViewById(R.id.NBar_TrainingModeSetting_Nav);
    }

    /**
     * Starts the same upload as the dialog's save option; the activity does not close here but
     * only after the reload response arrives in responseListener.
     */
    @Override
    protected void onNavText1Clicked()
    {
        // save changes
        saveChanges();
    }

    /**
     * Called by both slide listeners in switchPage with the outgoing page, so only the destination
     * page stays visible once an animation ends.
     */
    @Override
    protected void onSlideAnimationDone(View view)
    {
        view.setVisibility(View.GONE);
    }

    @Override
    protected void goBack()
    {
        // Every sub page sets targetPage to 0, so back from a sub page always slides to the main
        // page. setPage then redraws the main page and re-registers its listeners.
        if (pageIndex != 0)
        {
            // switch page
            switchPage(pageIndex, targetPage);
            pageIndex = targetPage;

            setPage(pageIndex);

            // The left nav item stays visible on every page, since back from the main page either
            // closes the screen or asks about unsaved changes.
            navigationBar.setNavLeftVisible(true);
        }
        else
        {
            // Only heartRateAlarm and warnFlags are compared, so the warning appears only when a
            // switch or icon choice has moved one of them away from the cached value.
            if (!isProfileChanged())
            {
                // close activity
                cancelAndFinish();
                // Both profile references are cleared after finishing so a later isProfileChanged
                // or page redraw cannot run on them from this instance.
                originalProfile = null;
                editedProfile = null;
            }
            else
            {
                // pop up warning
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                // The warning view is inflated without a parent and handed to the dialog with zero
                // padding so the custom layout fills it.
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View unsaveWarningPopView = inflater.inflate(R.layout.view_unsavewarning_pop, null);

                final AlertDialog dialog = builder.create();
                dialog.setView(unsaveWarningPopView, 0, 0, 0, 0);
                // Not cancelable, so back and outside taps are ignored and the user must choose
                // save or discard.
                dialog.setCancelable(false);
                dialog.show();

                TextView txtvSaveIt = (TextView) unsaveWarningPopView.findViewById(R.id.Txtv_UnsaveWarningPop_SaveIt);
                TextView txtvDiscard = (TextView) unsaveWarningPopView.findViewById(R.id.Txtv_UnsaveWarningPop_Discard);

                txtvSaveIt.setOnClickListener(new View.OnClickListener()
                {
                    // Dismisses first, then uploads; uploadProfile shows its own waiting dialog,
                    // and the screen closes later from the profile reload response.
                    @Override
                    public void onClick(View view)
                    {
                        // dismiss dialog
                        dialog.dismiss();

                        // save changes
                        saveChanges();
                    }
                });

                txtvDiscard.setOnClickListener(new View.OnClickListener()
                {
                    // Discarding drops both profiles and closes without any network call, so the
                    // cached profile is left as it was.
                    @Override
                    public void onClick(View view)
                    {
                        // dismiss dialog
                        dialog.dismiss();

                        // reset
                        originalProfile = null;
                        editedProfile = null;

                        // close activity
                        cancelAndFinish();
                    }
                });
            }
        }
    }

    // to judge which page should be shown
    private void setPage(int pageIndex)
    {
        // Indices outside 0..2 fall through the switch and leave the navigation bar and page
        // content unchanged.
        LogUtil.log(TAG,"setpage nPageindex is " + pageIndex);
        switch (pageIndex)
        {
            case 0:
                // show main page
                showMainPage();
                break;
            case 1:
                // show hr page
                showHeartRatePage();
                break;
            case 2:
                // show pace page
                showPacePage();
                break;
        }
    }


    /**
     * Slides between two entries of pageLayouts. Going back (higher index to lower) slides the
     * current page out to the right over the already visible target; going forward slides the
     * target in from the right over the current page. Either way the outgoing page is hidden when
     * its animation ends.
     */
    private void switchPage(int currentPageIndex, int targetPageIndex)
    {
        // Same index means no slide, which is how a click on the main page that matches neither
        // region ends up doing nothing.
        if (currentPageIndex == targetPageIndex)
        {
            return;
        }

        final RelativeLayout currentPage = pageLayouts.get(currentPageIndex);
        final RelativeLayout targetPage  = pageLayouts.get(targetPageIndex);

        // The target is shown before the animation starts so it is already beneath the sliding
        // page; hiding the old page waits for onAnimationEnd.
        targetPage.setVisibility(View.VISIBLE);
        if (currentPageIndex > targetPageIndex)
        {
            slideOutRight(currentPage, new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // The animation was set on currentPage here, so clearing targetPage has no
                    // visible effect; the important step is hiding currentPage next.
                    targetPage.clearAnimation();
                    onSlideAnimationDone(currentPage);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
        }
        else
        {
            slideInRight(targetPage, new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    targetPage.clearAnimation();
                    onSlideAnimationDone(currentPage);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
        }

    }

    /***
     * Update heart rate section and pace section when related button is clicked
     * @param bPaceOn
     * @param bHROn
     */
    private void updateSwitches(boolean bPaceOn, boolean bHROn)
    {
        // heart rate section
        updateHeartRateSection(bHROn);

        // pace section
        updatePaceSection(bPaceOn);
    }

    // check if changed
    private boolean isProfileChanged()
    {
        // Both profiles must be non-null, which holds between loadProfile and the close paths that
        // reset them to null.
        return (originalProfile.heartRateAlarm != editedProfile.heartRateAlarm || originalProfile.warnFlags != editedProfile.warnFlags);
    }

    // save changes
    private void saveChanges()
    {
        // connect network to upload profile info
        uploadProfile();
    }

    private void uploadProfile()
    {
        // The waiting dialog is shown even when networkRequester is null, in which case no request
        // is sent and nothing here dismisses it.
        showDefaultWaitingDialog();
        if (networkRequester != null)
        {
            // Only the two alarm fields are sent, under the keys hralarm and pcalarm, with bit
            // 0x80 still set in whichever alarm is on.
            Map<String, Object> params = new HashMap<>();
            params.put("hralarm", editedProfile.heartRateAlarm);
            params.put("pcalarm", editedProfile.warnFlags);

            // The reply comes back through responseListener, which matches it by the edit URL and
            // calls onProfileSaved.
            networkRequester.updateUserProfile(params, responseListener);
        }
    }

    /**
     * After a successful edit the profile is fetched again with the same listener, and that get
     * response is what finishes the activity.
     */
    private void onProfileSaved()
    {
        if (networkRequester != null)
        {
            loadUserProfile(responseListener);
        }
    }


    /**
     * Views are looked up on the main page on every call. The zone is worked out from
     * editedProfile even when the alarm is off, so the row still shows the chosen zone, just in
     * gray text and with the region row disabled so it cannot open the heart rate page.
     */
    private void updateHeartRateSection(boolean bHROn)
    {
        TextView tvHRSwitchTitle        = (TextView) pageLayouts.get(0).findViewById(R.id.Txtv_TrainingModeSetting_MainPage_HRSwitchTitle);
        ClingSwitchButton btnHRSwitch   = (ClingSwitchButton) pageLayouts.get(0).findViewById(R.id.SBtn_TrainingModeSetting_MainPage_HRSwitch);
        RelativeLayout rlayCurrentRegion= (RelativeLayout) pageLayouts.get(0).findViewById(R.id.Rlay_TrainingModeSetting_MainPage_HRCurrentRegion);
        TextView tvCurrentRegionNum     = (TextView) pageLayouts.get(0).findViewById(R.id.Txtv_TrainingModeSetting_MainPage_HRCurrentRegionNum);
        TextView tvCurrentRegionTitle   = (TextView) pageLayouts.get(0).findViewById(R.id.Txtv_TrainingModeSetting_MainPage_HRCurrentRegionTitle);

        Resources res = getResources();

        tvHRSwitchTitle.setTextColor(bHROn ? res.getColor(R.color.tortavia_warning_black) : res.getColor(R.color.tortavia_comment_gray));
        btnHRSwitch.setSwitchState(bHROn);
        rlayCurrentRegion.setEnabled(bHROn);

        // getHeartRateZone always returns 0..3, which is the range the three ClingCommonUtil
        // lookups receive here.
        int nZone = getHeartRateZone();
        int nHRColor = ClingCommonUtil.getVocBarColor(nZone);
        int nHRTitle = ClingCommonUtil.getHrTrainingTitleRes(nZone);
        int nHRNum   = ClingCommonUtil.getHrTrainingNumRes(nZone);

        tvCurrentRegionNum.setTextColor(bHROn ? getResources().getColor(nHRColor) : getResources().getColor(R.color.tortavia_comment_gray));
        tvCurrentRegionNum.setText(nHRNum);
        tvCurrentRegionTitle.setTextColor(bHROn ? getResources().getColor(R.color.tortavia_warning_black) : getResources().getColor(R.color.tortavia_comment_gray));
        tvCurrentRegionTitle.setText(nHRTitle);
    }

    /**
     * Mirrors updateHeartRateSection for the pace row: gray text and a disabled region row when
     * off, the colored region number when on.
     */
    private void updatePaceSection(boolean bPaceOn)
    {
        TextView tvPaceSwitchTitle        = (TextView) pageLayouts.get(0).findViewById(R.id.Txtv_TrainingModeSetting_MainPage_PaceSwitchTitle);
        ClingSwitchButton btnPaceSwitch   = (ClingSwitchButton) pageLayouts.get(0).findViewById(R.id.SBtn_TrainingModeSetting_MainPage_PaceSwitch);
        RelativeLayout rlayCurrentRegion  = (RelativeLayout) pageLayouts.get(0).findViewById(R.id.Rlay_TrainingModeSetting_MainPage_PaceCurrentRegion);
        TextView tvCurrentRegionNum       = (TextView) pageLayouts.get(0).findViewById(R.id.Txtv_TrainingModeSetting_MainPage_PaceCurrentRegionNum);
        TextView tvCurrentRegionTitle     = (TextView) pageLayouts.get(0).findViewById(R.id.Txtv_TrainingModeSetting_MainPage_PaceCurrentRegionTitle);

        Resources res = getResources();

        tvPaceSwitchTitle.setTextColor(bPaceOn ? res.getColor(R.color.tortavia_warning_black) : res.getColor(R.color.tortavia_comment_gray));
        btnPaceSwitch.setSwitchState(bPaceOn);
        rlayCurrentRegion.setEnabled(bPaceOn);

        // getPaceIndex always returns 0..6, for example warnFlags 136 (0x88) gives low nibble 8
        // and index 2.
        int nPaceIndex = getPaceIndex();
        int nPaceColor = ClingCommonUtil.getPaceRegionColor(nPaceIndex);
        int nPaceTitle = ClingCommonUtil.getPaceRegionTitleRes(nPaceIndex);
        int nPaceNum   = ClingCommonUtil.getPaceRegionNumRes(nPaceIndex);

        tvCurrentRegionNum.setTextColor(bPaceOn ? getResources().getColor(nPaceColor) : getResources().getColor(R.color.tortavia_comment_gray));
        tvCurrentRegionNum.setText(nPaceNum);
        tvCurrentRegionTitle.setTextColor(bPaceOn ? getResources().getColor(R.color.tortavia_warning_black) : getResources().getColor(R.color.tortavia_comment_gray));
        tvCurrentRegionTitle.setText(nPaceTitle);
    }

    /**
     * Page order must stay 0 = main, 1 = heart rate, 2 = pace. setPage, goBack and the region
     * click handler all rely on these indices. Icon order must match the indices returned by
     * getHeartRateZone (0..3) and getPaceIndex (0..6).
     */
    private void initPageViews()
    {
        // Adding order fixes the page indices used everywhere else, so inserting a page means
        // updating setPage and the region click handler too.
        pageLayouts.add((RelativeLayout)findViewById(R.id.Rlay_TrainingModeSetting_MainPage));
        pageLayouts.add((RelativeLayout)findViewById(R.id.Rlay_TrainingModeSetting_HRPage));
        pageLayouts.add((RelativeLayout)findViewById(R.id.Rlay_TrainingModeSetting_PacePage));

        // The heart rate icons and pace icons are looked up inside their own page layouts, not on
        // the whole screen.
        heartRateIcons.add((ImageView) pageLayouts.get(1).findViewById(R.id.Imgv_TrainingModeSetting_HRPage_WarmUpSelectIcon));
        heartRateIcons.add((ImageView) pageLayouts.get(1).findViewById(R.id.Imgv_TrainingModeSetting_HRPage_FatBurningSelectIcon));
        heartRateIcons.add((ImageView) pageLayouts.get(1).findViewById(R.id.Imgv_TrainingModeSetting_HRPage_HeartBeatingSelectIcon));
        heartRateIcons.add((ImageView) pageLayouts.get(1).findViewById(R.id.Imgv_TrainingModeSetting_HRPage_MuscleSelectIcon));

        paceIcons.add((ImageView) pageLayouts.get(2).findViewById(R.id.Imgv_TrainingModeSetting_PacePage_JoggingSelectIcon));
        paceIcons.add((ImageView) pageLayouts.get(2).findViewById(R.id.Imgv_TrainingModeSetting_PacePage_EntrySelectIcon));
        paceIcons.add((ImageView) pageLayouts.get(2).findViewById(R.id.Imgv_TrainingModeSetting_PacePage_BasicSelectIcon));
        paceIcons.add((ImageView) pageLayouts.get(2).findViewById(R.id.Imgv_TrainingModeSetting_PacePage_MediumSelectIcon));
        paceIcons.add((ImageView) pageLayouts.get(2).findViewById(R.id.Imgv_TrainingModeSetting_PacePage_MarathonSelectIcon));
        paceIcons.add((ImageView) pageLayouts.get(2).findViewById(R.id.Imgv_TrainingModeSetting_PacePage_AdvMarathonSelectIcon));
        paceIcons.add((ImageView) pageLayouts.get(2).findViewById(R.id.Imgv_TrainingModeSetting_PacePage_ProMarathonSelectIcon));
    }

    /**
     * Called on first display and on every return to the main page; it redraws both sections from
     * editedProfile and registers the listeners again, replacing the ones set before.
     */
    private void showMainPage()
    {
        // set target page
        targetPage = 0;

        // show nav
        navigationBar.setNavTitle(R.string.Text_TrainingModeSetting_MainPage_NavTitle);
        navigationBar.setNavLeftVisible(true);
        navigationBar.setNavRightEnabled(true);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavRightText(R.string.TEXT_SAVE);
        navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));

        // heart rate section
        // set graphic metrics
        TextView tvMetric00 = (TextView) pageLayouts.get(0).findViewById(R.id.Txtv_TrainingModeSetting_MainPage_HRGraphicMetric00);
        TextView tvMetric01 = (TextView) pageLayouts.get(0).findViewById(R.id.Txtv_TrainingModeSetting_MainPage_HRGraphicMetric01);
        TextView tvMetric02 = (TextView) pageLayouts.get(0).findViewById(R.id.Txtv_TrainingModeSetting_MainPage_HRGraphicMetric02);
        TextView tvMetric03 = (TextView) pageLayouts.get(0).findViewById(R.id.Txtv_TrainingModeSetting_MainPage_HRGraphicMetric03);
        TextView tvMetric04 = (TextView) pageLayouts.get(0).findViewById(R.id.Txtv_TrainingModeSetting_MainPage_HRGraphicMetric04);
        // The five labels read entries 0..4, so getHrZoneMetrics must return at least five values;
        // they come from the unedited profile because this screen never changes age or resting
        // heart rate.
        int[] vocMetricsHRProfile = ClingCommonUtil.getHrZoneMetrics(originalProfile.age, originalProfile.restingHeartRate);
        tvMetric00.setText(String.valueOf(vocMetricsHRProfile[0]));
        tvMetric01.setText(String.valueOf(vocMetricsHRProfile[1]));
        tvMetric02.setText(String.valueOf(vocMetricsHRProfile[2]));
        tvMetric03.setText(String.valueOf(vocMetricsHRProfile[3]));
        tvMetric04.setText(String.valueOf(vocMetricsHRProfile[4]));

        ClingSwitchButton btnHRSwitch   = (ClingSwitchButton) pageLayouts.get(0).findViewById(R.id.SBtn_TrainingModeSetting_MainPage_HRSwitch);
        RelativeLayout rlayHRCurrentRegion= (RelativeLayout) pageLayouts.get(0).findViewById(R.id.Rlay_TrainingModeSetting_MainPage_HRCurrentRegion);

        // pace section
        ClingSwitchButton btnPaceSwitch   = (ClingSwitchButton) pageLayouts.get(0).findViewById(R.id.SBtn_TrainingModeSetting_MainPage_PaceSwitch);
        RelativeLayout rlayPaceCurrentRegion= (RelativeLayout) pageLayouts.get(0).findViewById(R.id.Rlay_TrainingModeSetting_MainPage_PaceCurrentRegion);


        // init switches
        boolean bPaceOn = ((editedProfile.warnFlags & 0x80) > 0);
        boolean bHROn = ((editedProfile.heartRateAlarm & 0x80) > 0);
        updateSwitches(bPaceOn, bHROn);


        View.OnClickListener onClickListener =  new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The same listener serves both region rows, choosing page 1 or 2 from the clicked
                // view's id before sliding there from the main page.
                switch (view.getId())
                {
                    case R.id.Rlay_TrainingModeSetting_MainPage_HRCurrentRegion:
                        pageIndex = 1;
                        break;
                    case R.id.Rlay_TrainingModeSetting_MainPage_PaceCurrentRegion:
                        pageIndex = 2;
                        break;
                    default:
                        break;
                }

                // switch page
                switchPage(0, pageIndex);

                //show views
                setPage(pageIndex);
            }
        };

        rlayHRCurrentRegion.setOnClickListener(onClickListener);
        rlayPaceCurrentRegion.setOnClickListener(onClickListener);

        btnHRSwitch.setOnChangeListener(new ClingSwitchButton.OnChangeListener()
        {
            @Override
            public void onSwitchChanged(ClingSwitchButton btnSwitch, boolean onOff)
            {
                // modify edited profile accordingly
                if (onOff)
                {
                    // Turning heart rate on forces pace off. The mask 0x7F keeps only the low
                    // seven bits, so warnFlags 138 (0x8A) becomes 10 and the chosen pace level is
                    // kept.
                    editedProfile.warnFlags = editedProfile.warnFlags & 0x7F;
                    editedProfile.heartRateAlarm = editedProfile.heartRateAlarm | 0x80;
                }
                else
                {
                    // Clearing just bit 0x80 keeps the chosen zone, so 213 becomes 85 and
                    // switching back on restores zone 2.
                    editedProfile.heartRateAlarm = editedProfile.heartRateAlarm & ~0x80;
                }

                // The pace state is read back from the profile rather than the other switch,
                // because the on branch may have just cleared it.
                boolean bPaceOn = ((editedProfile.warnFlags & 0x80) > 0);
                boolean bHROn = onOff;

                // update views
                updateSwitches(bPaceOn, bHROn);
            }
        });

        btnPaceSwitch.setOnChangeListener(new ClingSwitchButton.OnChangeListener()
        {
            @Override
            public void onSwitchChanged(ClingSwitchButton btnSwitch, boolean onOff)
            {
                // modify edited profile accordingly
                if (onOff)
                {
                    // Turning pace on clears the heart rate on bit, keeping the two alarms
                    // mutually exclusive.
                    editedProfile.warnFlags = editedProfile.warnFlags | 0x80;
                    editedProfile.heartRateAlarm = editedProfile.heartRateAlarm & ~0x80;
                }
                else
                {
                    // Same low-seven-bit mask as the heart rate branch, so the pace level stays
                    // stored while the alarm is off.
                    editedProfile.warnFlags = editedProfile.warnFlags & 0x7F;
                }

                boolean bPaceOn = onOff;
                boolean bHROn = ((editedProfile.heartRateAlarm & 0x80) > 0);

                // update views
                updateSwitches(bPaceOn, bHROn);
            }
        });
    }

    /**
     * Shows the four heart rate choices with the current one marked; back always returns to the
     * main page because targetPage is 0.
     */
    private void showHeartRatePage()
    {
        // set target page
        targetPage = 0;

        // adjust nav
        navigationBar.setNavTitle(R.string.Text_TrainingModeSetting_HRPage_NavTitle);
        navigationBar.setNavLeftVisible(true);
        navigationBar.setNavRightVisible(false);

        // update icons
        refreshHeartRateSelection();

        // icons listener
        for (int i = 0; i < heartRateIcons.size(); i++)
        {
            final int position = i;
            heartRateIcons.get(i).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // modify edited profile
                    switch (position)
                    {
                        case 0:
                            // Each value is 0x80 plus the lower bound of a zone in
                            // getHeartRateZone: 188 is 128 + 60 for zone 0, and 203, 213 and 223
                            // give 75, 85 and 95 for zones 1 to 3. Choosing an icon therefore also
                            // sets the heart rate on bit.
                            editedProfile.heartRateAlarm = 188;
                            break;
                        case 1:
                            editedProfile.heartRateAlarm = 203;
                            break;
                        case 2:
                           editedProfile.heartRateAlarm = 213;
                            break;
                        case 3:
                            editedProfile.heartRateAlarm = 223;
                            break;

                    }

                    // refresh selections
                    refreshHeartRateSelection();
                }
            });
        }
    }

    /**
     * Clears every icon and then marks the one for the current zone; since getHeartRateZone only
     * returns 0..3, exactly one icon ends up selected.
     */
    private void refreshHeartRateSelection()
    {
        for (ImageView imageView : heartRateIcons)
        {
            imageView.setImageResource(R.drawable.itemunselected);
        }

        switch (getHeartRateZone())
        {
            case 0:
                heartRateIcons.get(0).setImageResource(R.drawable.itemselected);
                break;
            case 1:
                heartRateIcons.get(1).setImageResource(R.drawable.itemselected);
                break;
            case 2:
                heartRateIcons.get(2).setImageResource(R.drawable.itemselected);
                break;
            case 3:
                heartRateIcons.get(3).setImageResource(R.drawable.itemselected);
                break;
                default:
                    break;
        }
    }

    /**
     * Shows the seven pace choices with the current one marked; like the heart rate page it hides
     * Save and returns to the main page on back.
     */
    private void showPacePage()
    {
        // set target page
        targetPage = 0;

        // adjust nav
        navigationBar.setNavTitle(R.string.Text_TrainingModeSetting_PacePage_NavTitle);
        navigationBar.setNavLeftVisible(true);
        navigationBar.setNavRightVisible(false);

        // update icons
        refreshPaceSelection();

        // icons listener
        for (int i = 0; i < paceIcons.size(); i++)
        {
            final int position = i;
            paceIcons.get(i).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // modify edited profile
                    switch (position)
                    {
                        case 0:
                            // Each value is 0x80 plus a level code from 10 down to 4: 138 is 128 +
                            // 10, giving index 10 - 10 = 0, and 132 is 128 + 4, giving index 6.
                            // Choosing an icon also sets the pace on bit.
                            editedProfile.warnFlags = 138;
                            break;
                        case 1:
                            editedProfile.warnFlags = 137;
                            break;
                        case 2:
                            editedProfile.warnFlags = 136;
                            break;
                        case 3:
                            editedProfile.warnFlags = 135;
                            break;
                        case 4:
                            editedProfile.warnFlags = 134;
                            break;
                        case 5:
                            editedProfile.warnFlags = 133;
                            break;
                        case 6:
                            editedProfile.warnFlags = 132;
                            break;

                    }

                    // refresh selections
                    refreshPaceSelection();
                }
            });
        }
    }

    /**
     * Same reset-then-mark pattern as refreshHeartRateSelection; getPaceIndex stays within 0..6,
     * so one of the seven icons is always marked.
     */
    private void refreshPaceSelection()
    {
        for (ImageView imageView : paceIcons)
        {
            imageView.setImageResource(R.drawable.itemunselected);
        }

        switch (getPaceIndex())
        {
            case 0:
                paceIcons.get(0).setImageResource(R.drawable.itemselected);
                break;
            case 1:
                paceIcons.get(1).setImageResource(R.drawable.itemselected);
                break;
            case 2:
                paceIcons.get(2).setImageResource(R.drawable.itemselected);
                break;
            case 3:
                paceIcons.get(3).setImageResource(R.drawable.itemselected);
                break;
            case 4:
                paceIcons.get(4).setImageResource(R.drawable.itemselected);
                break;
            case 5:
                paceIcons.get(5).setImageResource(R.drawable.itemselected);
                break;
            case 6:
                paceIcons.get(6).setImageResource(R.drawable.itemselected);
                break;
            default:
                break;
        }
    }

    private int getPaceIndex()
    {
        // Any low nibble outside 4..10 falls back to index 3; for example warnFlags 0 gives nibble
        // 0 and index 3.
        int nReturn = 3;
        // Only the low four bits hold the level, so the on bit and bits 4 to 6 are ignored; 0x8A
        // gives 10, which maps to index 0.
        int nAlarm = editedProfile.warnFlags & 0x0F;
        if (nAlarm >= 4 && nAlarm <= 10)
        {
            nReturn = 10 - nAlarm;
        }
        return nReturn;
    }

    private int getHeartRateZone()
    {
        // Values outside 60..99 after removing the on bit fall back to zone 2; for example 0 or
        // 120 both give zone 2.
        int nReturn = 2;
        // Removing bit 0x80 leaves the stored lower bound, so 203 (0xCB) becomes 75 and lands in
        // zone 1.
        int nAlarm = editedProfile.heartRateAlarm & ~0x80;

        if (nAlarm >= 60 && nAlarm < 75)
        {
            nReturn = 0;
        }
        else if (nAlarm >= 75 && nAlarm < 85)
        {
            nReturn = 1;
        }
        else if (nAlarm >= 85 && nAlarm < 95)
        {
            nReturn = 2;
        }
        else if (nAlarm >= 95 && nAlarm < 100)
        {
            nReturn = 3;
        }
        return nReturn;
    }


    private void loadProfile()
    {
        // originalProfile is the object returned by the cache, and edits go to the result of
        // copy(), so isProfileChanged compares the cache against the working copy.
        originalProfile = AppState.getInstance().getCachedUserInfo();
        try
        {
            editedProfile = originalProfile.copy();
        }
        catch (Exception e)
        {
            // A failure in copy() is only printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * One listener serves both the edit and get requests, and only the HashMap onResponse variant
     * and onNetworkFailed do any work.
     */
    private ResponseListener responseListener = new ResponseListener()
    {

        @Override
        public void onResponse(UploadRequest request, String result)
        {

        }

        @Override
        public boolean onSimpleResponse(UploadRequest request,
                                        HttpResponse response)
        {
            // This variant does nothing and returns false.
            return false;
        }

        // One listener serves both requests. It matches by URL prefix, so extra query text after
        // the path still matches. The edit response only passes this listener to
        // loadUserProfile. The get response is what dismisses the waiting dialog, pushes the
        // profile to the device and finishes.
        @Override
        public boolean onResponse(UploadRequest request,
                                  HashMap<String, Object> map)
        {
            // handle different response
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit"))
            {
                // The edit reply body is only logged; whatever it contains, the next step is
                // always the profile reload.
                LogUtil.log(TAG,"onResponse user/profile/edit map is " + map.toString());
                onProfileSaved();
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get"))
            {
                // The waiting dialog is dismissed before the device step, so it also closes when
                // the device is unavailable.
                dismissWaitingDialog();
                LogUtil.log(TAG,"onResponse user/profile/get map is " + map.toString());
                // send local profile to device directly
                if (communicatorService != null)
                {
                    // The profile is pushed to the device through communicatorService and then set
                    // directly, in that order.
                    communicatorService.updateUserProfile();
                    communicatorService.setUserProfileDirectly();

                    // Finishing is posted to the UI thread, so the activity closes only after the
                    // device calls above have returned.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // exit activity
                            cancelAndFinish();
                        }
                    });
                }
                else
                {
                    // Without a device service the activity stays open after the server save, and
                    // only this toast is shown.
                    showToast(R.string.Text_connect_device_failed);
                }
            }
            return false;
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object result)
        {
            // Failures of either request go to showNetworkError with the result object.
            showNetworkError(result);
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request,
                                           Object result)
        {

        }
    };

}
