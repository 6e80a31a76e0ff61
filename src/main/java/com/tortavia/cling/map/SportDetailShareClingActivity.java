/*
 * Builds a summary card for one recorded sport session and lets the user share that card as an
 * image. onCreate reads the session key (gps id and start time) from the intent and loads the
 * stored record for end time, type, pace and swolf, while calories and average heart rate come
 * from the intent extras. It then binds the views, configures the nav bar and fills the card. The
 * nav bar's right button reveals the share panel, and each share target draws the card view into a
 * bitmap, halves it and passes it to the share helper with target code 0 or 1.
 */
package com.tortavia.cling.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.DimenUtils;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.Logger;
import com.tortavia.cling.util.TimeUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.wxapi.share.WeChatShare;
import com.tortavia.clingsdk.database2.GpsDataDatabase;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.cling.util.ClingCommonUtil;

public class SportDetailShareClingActivity extends ClingFinalBaseActivity {

    private final static String         TAG = SportDetailShareClingActivity.class.getSimpleName();

    //no data to load
    @Override
    protected void onLoadFinished() {

    }

    @Override
    protected void initNavigationBar() {
        // Assigns the inherited navigationBar field that setupNavBar later configures.
        navigationBar = findViewById(R.id.Navbar_SportDetailShareCling_Nav);
    }
    private long startTime;
    private long endTime;
    private int trailType;
    private int calories;
    private int avgHeartRate;
    /**
     * Pace from the stored record, truncated to int and capped at 2400 in loadIntentExtras before
     * TimeUtil.formatPace formats it.
     */
    private int pace;
    private int swolfValue;
    private int gpsId;
    private RelativeLayout shareModule;    //Rlay_SportDetailShareCling_ShareModule

    private RelativeLayout shareToFriendView;

    private RelativeLayout shareToChatView;

    private TextView cancelButton;
    /**
     * True only for trailType 9001..9012 inclusive, and selects the cached camera image as the
     * card background instead of a bundled drawable.
     */
    private boolean isSpecialTrail = false;
    private ImageView bgImage;
    private ImageView typeIcon;
    private TextView typeName;
    private TextView timeValue;
    private TextView calValue;
    private ImageView hrPaceIcon;
    private TextView hrPaceValue;
    private RelativeLayout shareContent;

    /**
     * Holds the half-size copy most recently handed to the share helper, and is recycled right
     * after that call.
     */
    private Bitmap shareBitmap;

    private Bitmap createHalfBitmap(Bitmap original)
    {
        // Integer division rounds odd sizes down, so a 1081x1921 capture becomes 540x960, about a
        // quarter of the pixels; the true flag asks for filtered scaling.
        int halfHeight = original.getHeight() / 2;
        int halfWidth = original.getWidth() / 2;
        return Bitmap.createScaledBitmap(original,halfWidth,halfHeight,true);

    }

    private void shareToFriends()
    {
        Logger.debug(TAG, "shareImgToFriends is in");
        // Captures the card as it is currently drawn, including any background image and stat
        // values set by populateViews.
        Bitmap content = captureShareBitmap();
        Logger.debug(TAG, "orgin bitmap byte count is " + content.getAllocationByteCount());
        shareBitmap = createHalfBitmap(content);
        Logger.debug(TAG, "scaled bitmap byte count is " + shareBitmap.getAllocationByteCount());
        if(content != null) {
            // Target code 1 here and 0 in shareToChat are the only difference between the two
            // share paths.
            WeChatShare.shareImage(shareBitmap,1);
            shareBitmap.recycle();
        }


    }
    private void shareToChat()
    {
        Logger.debug(TAG, "shareImgToChat is in");
        Bitmap content = captureShareBitmap();
        Logger.debug(TAG, "orgin bitmap byte count is " + content.getAllocationByteCount());
        shareBitmap = createHalfBitmap(content);
        Logger.debug(TAG, "scaled bitmap byte count is " + shareBitmap.getAllocationByteCount());
        if(shareBitmap != null) {

            WeChatShare.shareImage(shareBitmap, 0);
            shareBitmap.recycle();
        }
    }

    private Bitmap captureShareBitmap()
    {

        // Valid only after layout, because createBitmap rejects a zero width or height. RGB_565
        // stores 2 bytes per pixel with no alpha channel, so transparent areas of the card lose
        // their transparency.
        Bitmap b = Bitmap.createBitmap(shareContent.getWidth(),shareContent.getHeight(),Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        shareContent.draw(c);
        return b;
    }

    @Override
    protected void onNavRightClick()
    {
        // Shows the share panel; the cancel listener hides it again.
        shareModule.setVisibility(View.VISIBLE);
    }

    private void loadIntentExtras() {
        Intent args         = getIntent();
        if (args != null) {
            Bundle argBundle    = args.getExtras();
            if (argBundle != null) {
                // The record is looked up by the pair of gps id and start time, so both extras
                // must identify an existing stored session.
                gpsId = argBundle.getInt("gpsid");
                startTime = argBundle.getLong("starttime");
                ActivityRecord thisSport = TrailRecordDao.loadRecord(startTime, gpsId);

                Logger.debug(TAG, "SportDetailShareClingActivity tsim " + thisSport.toString());
                endTime = thisSport.endTime;
                trailType = thisSport.trailType;
                // Calories and average heart rate are taken from the intent rather than the
                // record.
                calories = argBundle.getInt("cal");
                avgHeartRate = argBundle.getInt("avghr");
                pace = (int) thisSport.pace;
                swolfValue = thisSport.swimAvgSwolf;
                // A stored pace of 3000 is shown as 2400, which keeps the formatted pace bounded.
                if(pace > 2400) {
                    pace = 2400;
                }

                Logger.debug(
                        TAG, "SportDetailShareClingActivity gpsid:%d, starttime:%d, endtime:%d, trailtype:%d, cal:%d, pace:%d",
                        gpsId, startTime, endTime, trailType, calories, pace);

                // This range is narrower than the 9001..9017 range that populateViews uses for the
                // name prefix.
                if (trailType >= 9001 && trailType <=9012)
                {
                    isSpecialTrail = true;
                }

            }
        }
    }

    // 从控件中获取
    private void bindViews()
    {
        bgImage = findViewById(R.id.Imgv_SportDetailShareCling_BG);
        typeIcon = findViewById(R.id.Imgv_SportDetailShareCling_TypeIcon);
        typeName = findViewById(R.id.Txtv_SportDetailShareCling_TypeName);
        timeValue = findViewById(R.id.Txtv_SportDetailShareCling_DataTimeUnitValue);
        calValue = findViewById(R.id.Txtv_SportDetailShareCling_DataCalUnitValue);
        hrPaceIcon = findViewById(R.id.Imgv_SportDetailShareCling_DataHrPaceUnitIcon);
        hrPaceValue = findViewById(R.id.Txtv_SportDetailShareCling_DataHrPaceUnitValue);
        shareContent = findViewById(R.id.Rlay_SportDetailShareCling_ShareContent);
        shareModule = findViewById(R.id.Rlay_SportDetailShareCling_ShareModule);
        cancelButton = findViewById(R.id.Txtv_SportDetailShareCling_Cancel);
        shareToFriendView = findViewById(R.id.Rlay_SportDetailShareCling_SharetoFriend);
        shareToChatView = findViewById(R.id.Rlay_SportDetailShareCling_SharetoChat);


    }
    /**
     * Reads fields set by loadIntentExtras and views found by bindViews, so both must run first.
     */
    private void populateViews()
    {
        //typename
        typeIcon.setImageResource(DimenUtils.getSportTypeIconRes(trailType));

        String sportTypeName = getResources().getString(DimenUtils.getSportTypeNameRes(trailType));
        // On peak devices, types 9001..9017 get a fixed prefix before the localized name, and
        // other types keep the name alone.
        if (DimenUtils.isPeakDevice()) {
            if (trailType >= 9001 && trailType <= 9017) {
                String framework = "TRON ";
                sportTypeName = framework + sportTypeName;
            }
        }
        typeName.setText(sportTypeName);
        //time, cal, hrpace
        String durationString = TimeUtil.formatDuration((endTime - startTime));
        timeValue.setText(durationString);
        calValue.setText(String.valueOf(calories));
        // Types with distance show pace in the third stat slot. Among types without distance, 9016
        // shows swolf and every other type shows average heart rate.
        if(!DimenUtils.isTrailWithoutDistance(trailType))
        {
            hrPaceIcon.setImageResource(R.drawable.mytrailmainv2_sportspeed_3x);
            hrPaceValue.setText(TimeUtil.formatPace(pace));
        }
        else if(trailType == 9016)
        {
            hrPaceIcon.setImageResource(R.drawable.mytrailrecorddetails_swolf_3x);
            hrPaceValue.setText(String.valueOf(swolfValue));
        }
        else
        {
            hrPaceIcon.setImageResource(R.drawable.mytrailrecorddetails_hr_3x);
            // A value of 0 or less means none was passed, so the average is computed from stored
            // GPS samples between the start and end times.
            if (avgHeartRate <= 0) {
                avgHeartRate = GpsDataDatabase.getInstance().getAverageHeartRate(startTime, endTime);
            }
            hrPaceValue.setText(String.valueOf(avgHeartRate));
        }

        if(isSpecialTrail)
        {
            // decodeFile returns null if the cached file is missing or unreadable, and the
            // background is then left empty.
            Bitmap cameraBitmapTemp = BitmapFactory.decodeFile(ImageLoader.getCacheFilePath("Cling_Map_Shoot.png"));
            bgImage.setImageBitmap(cameraBitmapTemp);
        }
        else
        {
            // These four type codes share the indoor walk background, while 9016 gets the swim
            // background and every other non-special type gets the generic indoor one.
            if(trailType == 4002 || trailType == 5002 || trailType == 7002 || trailType == 8002)
            {
                bgImage.setImageResource(R.drawable.sportdetailshare_indoorwalkbg);
            }
            else if(trailType == 9016)
            {
                bgImage.setImageResource(R.drawable.sportdetailshare_swimbg);
            }
            else
            {
                bgImage.setImageResource(R.drawable.sportdetailshare_indoorbg);
            }


        }

        // Cancel only hides the share panel, and the share button makes it visible again.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareModule.setVisibility(View.GONE);
            }
        });

        // Both share targets run the same capture-halve-share sequence and leave the panel
        // visible.
        shareToChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToChat();
            }
        });

        shareToFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFriends();
            }
        });
    }
    private void setupNavBar()
    {
        // The right image is set to 20dp square with a 10dp margin, converted to pixels for the
        // current screen density.
        navigationBar.setNavTitle(R.string.TEXT_SHARE);
        navigationBar.setNavRightImageSize(ClingCommonUtil.dpToPx(20.f),ClingCommonUtil.dpToPx(20.f));
        navigationBar.setNavRightImageMargin(ClingCommonUtil.dpToPx(10.f));
        navigationBar.setNavRightImage(R.drawable.exercise_share_3x);
        navigationBar.setNavRightVisible(true);
        navigationBar.setNavLeftVisible(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Logger.trace(TAG);
        // Order matters: the record fields are loaded, views are found, the nav bar is configured
        // and then the card is filled from the loaded fields.
        loadIntentExtras();
        bindViews();
        setupNavBar();
        populateViews();



    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setActivityContentLayout() {
        // The layout must contain every id looked up in bindViews and initNavigationBar, otherwise
        // findViewById returns null for that view.
        setContentView(R.layout.activity_sportdetailshare_cling);
    }
}
