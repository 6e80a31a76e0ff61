/*
 * Builds a shareable workout card for an outdoor activity and sends it as an image through
 * WeChatShare. onCreate reads the record's ids from the intent extras and loads the remaining
 * figures from TrailRecordDao. It then shows a cropped map snapshot from the image cache, fills
 * the type, duration, calorie, pace, distance, date and location views, and draws a trail fed from
 * the AppState singleton. If the user picks or shoots a photo, the result callbacks crop it into a
 * temporary file, then replace the map with that photo and overlay a frozen bitmap copy of the
 * trail. Either share button renders the shareContent layout to a bitmap, halves its size, hands
 * it to WeChatShare and shows a waiting dialog.
 */
package com.tortavia.cling.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingTransparentTrailView;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.DimenUtils;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.Logger;
import com.tortavia.cling.util.TimeUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.wxapi.share.WeChatShare;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.util.AndroidVersion;
import com.tortavia.clingsdk.util.PathConstants;

import java.io.File;
import java.util.ArrayList;

public class SportDetailShareClingNewOutdoorActivity extends ClingFinalBaseActivity {
    private static final String TAG = SportDetailShareClingNewIndoorActivity.class.getSimpleName();
    private int flag = 0;

    private int trailType;
    private long startTime;
    private long endTime;
    private int gpsId;
    /**
     * Starts as an empty string, but readIntentExtras replaces it with the "Loc" extra, which
     * Bundle.getString returns as null when that key is absent.
     */
    private String location = "";
    private int calories;
    private int avgHeartRate;
    private int pace;
    private float distance;
    /**
     * Temporary file path set by onResult1000 and onResult1003 before cropping; onResult1001 acts
     * only when it is non-empty, then decodes and deletes that file.
     */
    private String imagePath;
    private Bitmap scaledBitmap;

    // Share Layout
    private ImageView shareImage;

    /**
     * The card region that captureShareContent renders to a bitmap, so whatever is visible inside
     * it at share time is what gets sent.
     */
    private ConstraintLayout shareContent;

    /**
     * This and shareModule are toggled as a pair: the photo buttons show first, and the share
     * buttons replace them after the nav right button or a finished crop.
     */
    private ConstraintLayout cameraOrAlbumModule;
    private ConstraintLayout shareModule;

    private RelativeLayout transTrailView;
    private ClingTransparentTrailView trailView;
    /**
     * Receives a static snapshot of trailView once a photo is applied, and is shown in its place.
     */
    private ImageView trailViewCopy;

    private LinearLayout trailParamLayout;
    private ImageView shareTypeIcon;
    private TextView shareTypeName;
    private TextView dataTimeUnitValue;
    private TextView dataCalUnitValue;
    private ImageView dataHrPaceUnitIcon;
    private TextView dataHrPaceUnitValue;

    private TextView briefDis;
    private TextView briefLoc;
    private TextView briefDate;

    private ImageView albumButton;
    private ImageView cameraButton;
    private ImageView shareFriendButton;
    private ImageView shareWeChatButton;

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_sportdetailshare_clingoutdoor);
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.Navbar_SportDetailShareClingOutdoor_Nav);
    }

    /**
     * Performs the same swap as onResult1001 but leaves the map snapshot as the background, so
     * sharing works without choosing a photo.
     */
    @Override
    protected void onNavRightClick() {
        cameraOrAlbumModule.setVisibility(View.GONE);
        shareModule.setVisibility(View.VISIBLE);
        navigationBar.setNavRightVisible(false);
    }

    protected void onImageReset() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace(TAG);

        // readIntentExtras must run before initViews, which reads trailType, the times, calories,
        // pace, distance and location to fill the views.
        setupNavBar();
        readIntentExtras();
        initViews();
    }

    private void setupNavBar() {
        navigationBar.setNavTitle(R.string.TEXT_SHARE);
        navigationBar.setNavRightImageSize(ClingCommonUtil.dpToPx(20), ClingCommonUtil.dpToPx(20));
        navigationBar.setNavRightImagePadding(ClingCommonUtil.dpToPx(10));
        navigationBar.setNavRightImage(R.drawable.exercise_share_3x);
        navigationBar.setNavLeftVisible(true);
        navigationBar.setNavRightVisible(true);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only gpsid, starttime, Loc, cal and avghr come from the extras; endTime,
                // trailType, distance and pace come from the stored record found by this start
                // time and GPS id. With no intent or no extras, every field keeps its default.
                gpsId = bundle.getInt("gpsid");

                startTime = bundle.getLong("starttime");
                ActivityRecord s = TrailRecordDao.loadRecord(this.startTime, this.gpsId);
                Logger.debug(TAG, "SportDetailShareClingActivity tsim " + s.toString());
                endTime = s.endTime;
                trailType = s.trailType;
                distance = s.distance;

                location = bundle.getString("Loc");

                calories = bundle.getInt("cal");
                avgHeartRate = bundle.getInt("avghr");
                // cap the pace value at 2400
                pace = (int) s.pace;
                // For example, a stored pace of 3100 is shown as 2400, while 1800 passes
                // unchanged.
                if (pace > 2400) {
                    pace = 2400;
                }
                Logger.debug(TAG,
                        "SportDetailShareClingActivity gpsid:%d, starttime:%d, endtime:%d, trailtype:%d, cal:%d, pace:%d",
                        gpsId, startTime, endTime, trailType, calories, pace);
            }
        }
    }

    private void initViews() {
        shareImage = (ImageView) findViewById(R.id.Imgv_SportDetailShareClingOutdoor_ShareImage);
        // The cached map snapshot is cropped from its top edge at full width, so a 700-pixel-wide
        // image becomes 700 by 850.
        Bitmap image = BitmapFactory.decodeFile(ImageLoader.getCacheFilePath("Cling_Map_Shoot.png"));
        // crop the map snapshot to a 70:85 width/height ratio
        Bitmap croppedImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getWidth() * 85 / 70);
        shareImage.setImageBitmap(croppedImage);

        shareContent = (ConstraintLayout) findViewById(R.id.Clay_SportDetailShareClingOutdoor_ShareContent);

        cameraOrAlbumModule = (ConstraintLayout) findViewById(R.id.Clay_SportDetailShareClingOutdoor_CameraOrAlbumModule);
        shareModule = (ConstraintLayout) findViewById(R.id.Clay_SportDetailShareClingOutdoor_ShareModule);

        transTrailView = (RelativeLayout) findViewById(R.id.Clay_SportDetailShareClingOutdoor_TransTrailView);
        trailView = (ClingTransparentTrailView) findViewById(R.id.Cttv_SportDetailShareClingOutdoor_TransTrailView);
        trailViewCopy = (ImageView) findViewById(R.id.Imgv_SportDetailShareClingOutdoor_TransTrailViewCopy);

        trailParamLayout = (LinearLayout) findViewById(R.id.Llay_SportDetailShareClingOutdoor_TrailParam);
        shareTypeIcon = (ImageView) findViewById(R.id.Imgv_SportDetailShareClingOutdoor_ShareTypeIcon);
        shareTypeName = (TextView) findViewById(R.id.Txtv_SportDetailShareClingOutdoor_ShareTypeName);
        dataTimeUnitValue = (TextView) findViewById(R.id.Txtv_SportDetailShareClingOutdoor_DataTimeUnitValue);
        dataCalUnitValue = (TextView) findViewById(R.id.Txtv_SportDetailShareClingOutdoor_DataCalUnitValue);
        dataHrPaceUnitIcon = (ImageView) findViewById(R.id.Imgv_SportDetailShareClingOutdoor_DataHrPaceUnitIcon);
        dataHrPaceUnitValue = (TextView) findViewById(R.id.Txtv_SportDetailShareClingOutdoor_DataHrPaceUnitValue);

        briefDis = (TextView) findViewById(R.id.Txtv_SportDetailShareClingOutdoor_briefDis);
        briefLoc = (TextView) findViewById(R.id.Txtv_SportDetailShareClingOutdoor_briefLoc);
        briefDate = (TextView) findViewById(R.id.Txtv_SportDetailShareClingOutdoor_briefDate);

        shareTypeIcon.setImageResource(DimenUtils.getSportTypeIconRes(trailType));
        String shareTypeNameString = getResources().getString(DimenUtils.getTrailTypeName(trailType));
        // On peak devices, trail types 9001 through 9017 get the literal prefix below added before
        // the localized type name; every other type keeps the plain name.
        if (DimenUtils.isPeakDevice()) {
            if (trailType >= 9001 && trailType <= 9017) {
                shareTypeNameString = "TRON " + shareTypeNameString;
            }
        }
        shareTypeName.setText(shareTypeNameString);
        // The duration spans the extras' start time to the record's end time.
        String timeString = TimeUtil.formatDuration(endTime - startTime);
        dataTimeUnitValue.setText(timeString);
        dataCalUnitValue.setText(String.valueOf(calories));
        // Only speed sports switch the third stat to a pace icon and value; for other types those
        // views keep what the layout defines.
        if (DimenUtils.isSpeedSport(trailType)) {
            dataHrPaceUnitIcon.setImageResource(R.drawable.mytrailmainv2_sportspeed_3x);
            dataHrPaceUnitValue.setText(TimeUtil.formatPace(pace));
        }

        // The trail view gets its points here, before onResult1001 captures it into a bitmap.
        setTrailPoints();

        // distance
        String distanceString = String.format("%.2f", distance / 1000) + getResources().getString(R.string.Text_Unit_KiloMeter);
        // Dividing by 1000 and printing two decimals before the kilometre unit turns 5230 into
        // 5.23; String.format uses the default locale, so the separator may be a comma.
        briefDis.setText(distanceString);

        // start time
        String dateString = TimeUtil.formatDay(startTime) + ", " + TimeUtil.formatTimeMinute(startTime);
        // Shows the start day and the minute-precision start time joined by a comma.
        briefDate.setText(dateString);

        // start location
        briefLoc.setText(location);

        albumButton = (ImageView) findViewById(R.id.Imgv_SportDetailShareClingOutdoor_CameraOrAlbumModuleAlbum);
        cameraButton = (ImageView) findViewById(R.id.Imgv_SportDetailShareClingOutdoor_CameraOrAlbumModuleCamera);
        shareFriendButton = (ImageView) findViewById(R.id.Imgv_SportDetailShareClingOutdoor_ShareModuleFriend);
        shareWeChatButton = (ImageView) findViewById(R.id.Imgv_SportDetailShareClingOutdoor_ShareModuleWeChat);

        // One shared listener dispatches all four buttons by view id.
        albumButton.setOnClickListener(buttonClickListener);
        cameraButton.setOnClickListener(buttonClickListener);
        shareFriendButton.setOnClickListener(buttonClickListener);
        shareWeChatButton.setOnClickListener(buttonClickListener);
    }

    /**
     * The points are read from the AppState singleton during onCreate, so they must already be
     * stored there; invalidate then requests a redraw with them.
     */
    private void setTrailPoints() {
        ArrayList<Point> gpsRouteArray = AppState.getInstance().getTrailPoints();
        trailView.setPoints(gpsRouteArray);
        trailView.invalidate();
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Imgv_SportDetailShareClingOutdoor_CameraOrAlbumModuleAlbum:
                    ImageLoader.pickImage(SportDetailShareClingNewOutdoorActivity.this, false);
                    break;
                case R.id.Imgv_SportDetailShareClingOutdoor_CameraOrAlbumModuleCamera:
                    ImageLoader.takePhoto(SportDetailShareClingNewOutdoorActivity.this);
                    break;
                case R.id.Imgv_SportDetailShareClingOutdoor_ShareModuleFriend:
                    shareToFriends();
                    break;
                case R.id.Imgv_SportDetailShareClingOutdoor_ShareModuleWeChat:
                    shareToWeChat();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs once the crop has written imagePath: it shows the photo as the background, swaps in the
     * share buttons and freezes the trail as an image.
     */
    @Override
    protected void onResult1001(Intent data) {
        if (imagePath != null && imagePath.length() > 0) {
            File file = new File(imagePath);
            String path = file.getAbsolutePath();

            // Decoded before the UI runnable is posted, so the file.delete at the end doesn't
            // affect the bitmap already in memory.
            final Bitmap photo = BitmapFactory.decodeFile(path);
            runOnUiThread(new Runnable() {
                public void run() {
                    cameraOrAlbumModule.setVisibility(View.GONE);
                    shareModule.setVisibility(View.VISIBLE);

                    navigationBar.setNavRightVisible(false);
                    shareImage.setImageBitmap(photo);

                    // Shown before captureTrailView, which sizes its bitmap from trailView's
                    // current width and height.
                    transTrailView.setVisibility(View.VISIBLE);

                    // capture trailView pic to trailViewCopy
                    Bitmap trailBitmap = captureTrailView();
                    trailViewCopy.setImageBitmap(trailBitmap);
                    // Hiding trailView and showing the copy keeps the drawing on screen as a plain
                    // bitmap.
                    trailView.setVisibility(View.GONE);
                    trailViewCopy.setVisibility(View.VISIBLE);

                    int xRightMargin = trailView.getXRightMargin();
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) briefDis.getLayoutParams();
                    // Places the distance text just past the trail's drawn area: a trail view 600
                    // px wide with an xRightMargin of 100 gives a leftMargin of 500 plus 10 dp.
                    lp.leftMargin = trailView.getWidth() - xRightMargin + DimenUtils.dpToPx(10);
                    briefDis.setLayoutParams(lp);

                    // INVISIBLE rather than GONE keeps the stats row's space in the layout while
                    // hiding it.
                    trailParamLayout.setVisibility(View.INVISIBLE);
                }
            });
            file.delete();
        }
    }

    /**
     * Crops the image already at tempFacePath to 1000 by 1000.
     */
    @Override
    protected void onResult1000(Intent data) {
        super.onResult1000(data);

        // onResult1001 (the crop's result) later decodes and deletes the file at this path.
        imagePath = PathConstants.tempFacePath;

        Uri sourceUri = PathConstants.tempFaceUri;

        if (AndroidVersion.isAtLeastNougat()) {
            Uri contentUri = FileProvider.getUriForFile(this, this.getApplicationInfo().packageName + ".fileprovider",
                    new File(PathConstants.tempFacePath).getAbsoluteFile());
            sourceUri = contentUri;
        }

        // Source and destination are the same URI, so the crop overwrites the file that
        // onResult1001 later reads.
        cropImage(sourceUri, sourceUri, 1000, 1000);
    }

    /**
     * Crops the image whose URI arrives in the result's data, writing to the raw tempFaceUri
     * without FileProvider wrapping.
     */
    @Override
    protected void onResult1003(Intent data) {
        Uri sourceUri = data.getData();

        imagePath = PathConstants.tempFacePath;
        cropImage(sourceUri, PathConstants.tempFaceUri, 1000, 1000);
    }

    private Bitmap captureShareContent() {
        // RGB_565 keeps no alpha and uses 2 bytes per pixel, half of ARGB_8888.
        Bitmap b = Bitmap.createBitmap(shareContent.getWidth(), shareContent.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(b);
        shareContent.draw(canvas);
        return b;
    }

    private Bitmap captureTrailView() {
        // ARGB_8888 keeps alpha, so transparent pixels of the trail drawing stay transparent over
        // the photo in trailViewCopy.
        Bitmap b = Bitmap.createBitmap(trailView.getWidth(), trailView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        trailView.draw(canvas);
        return b;
    }

    private void shareToWeChat() {
        Logger.debug(TAG, "shareImgToChat is in");
        // Captures the card at its laid-out size; scaleBitmap then halves each side before
        // sharing.
        Bitmap bitmap = captureShareContent();
        Logger.debug(TAG, "orgin bitmap byte count is " + bitmap.getAllocationByteCount());

        scaledBitmap = scaleBitmap(bitmap);
        Logger.debug(TAG, "scaled bitmap byte count is " + scaledBitmap.getAllocationByteCount());

        if (scaledBitmap != null) {
            // 0: chat session
            WeChatShare.shareImage(scaledBitmap, 0);
            // Recycled right after shareImage returns, so shareImage must be done with the pixels
            // by then.
            scaledBitmap.recycle();
        }
        // delay only stores the duration; finishShare then shows the waiting dialog for that time,
        // so the two must be called in this order.
        delay(2000);
        finishShare();
    }

    /**
     * Follows the same steps as shareToWeChat, with scene value 1 instead of 0.
     */
    private void shareToFriends() {
        Logger.debug(TAG, "shareImgToFriends is in");
        Bitmap bitmap = captureShareContent();
        Logger.debug(TAG, "orgin bitmap byte count is " + bitmap.getAllocationByteCount());

        scaledBitmap = scaleBitmap(bitmap);
        Logger.debug(TAG, "scaled bitmap byte count is " + scaledBitmap.getAllocationByteCount());

        if (bitmap != null) {
            // 1: friends timeline
            WeChatShare.shareImage(scaledBitmap, 1);
            scaledBitmap.recycle();
        }
        delay(2000);
        finishShare();
    }

    /** How long the waiting dialog stays after a share, in ms. */
    private int shareDelay;

    /**
     * Doesn't block or wait; it only records the value that finishShare passes on, and shareDelay
     * stays 0 until it is called.
     */
    private void delay(int ms) {
        shareDelay = ms;
    }

    private void finishShare() {
        showWaitingDialog(null, shareDelay);
    }

    /**
     * Halves both sides with filtering on, so the pixel count and memory drop to a quarter: a
     * 1080x1920 capture becomes 540x960. Integer division drops an odd pixel, so 1081 becomes 540.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);

    }
}
