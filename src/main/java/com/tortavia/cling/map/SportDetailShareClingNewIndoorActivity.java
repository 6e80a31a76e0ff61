/*
 * Lets the user frame an indoor workout summary over a background image, either a photo taken with
 * the device camera shown on a SurfaceView or an album image that is cropped, and then share a
 * snapshot of it. onCreate binds the views, reads the record id and start time from the intent
 * extras and loads the rest from TrailRecordDao, and opens the back camera through findPreviewSize
 * when camera permission is held. onResume and onPause reopen and release the shared camera field,
 * and the SurfaceHolder callbacks attach it to the surface and start the preview. Either source
 * ends by hiding the camera/album layout, showing the share layout and filling it through
 * updateShareInfo. The share buttons draw shareContentLayout into a bitmap, halve it and pass it
 * to WeChatShare.shareImage.
 */
package com.tortavia.cling.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.CameraUtils;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.DimenUtils;
import com.tortavia.cling.util.Logger;
import com.tortavia.cling.util.TimeUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.wxapi.share.WeChatShare;
import com.tortavia.clingsdk.database2.GpsDataDatabase;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.util.PathConstants;
import com.tortavia.clingsdk.util.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Implements SurfaceHolder.Callback so the holder registered in onCreate reports surface creation,
 * size changes and destruction back to this activity.
 */
public class SportDetailShareClingNewIndoorActivity extends ClingFinalBaseActivity implements SurfaceHolder.Callback {
    private static final String TAG = "SportDetailShareClingNewIndoorActivity";

    private ConstraintLayout cameraOrAlbumLayout;
    private ConstraintLayout shareLayout;

    private SurfaceView surfaceView;
    private ConstraintLayout shareContentLayout;
    private ImageView shareImageView;
    private ImageView shareTypeIcon;
    private TextView shareTypeName;
    private TextView timeValueText;
    private TextView calValueText;
    private ImageView hrPaceIcon;
    private TextView hrPaceValueText;

    private ImageView changeCameraButton;
    private ImageView takePhotoButton;
    private ImageView albumButton;

    private ImageView wechatShareButton;
    private ImageView friendShareButton;

    /**
     * cameraCount and backCameraId are set in onCreate; currentCameraId is the index of the open
     * camera and is reset to backCameraId in onResume and findPreviewSize.
     */
    int cameraCount, currentCameraId, backCameraId;
    /**
     * The single open camera, shared by the lifecycle methods, the surface callbacks and the
     * switch button; it is released and nulled in onPause and before each switch, because
     * Camera.open fails while another client holds the device.
     */
    Camera camera;
    List<Size> supportedPreviewSizes;
    /**
     * Stays null until camera permission is granted; surfaceChanged and onResume both branch on
     * that.
     */
    Size previewSize;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by onResult1003 before the crop starts, then read by onResult1001, which deletes the
     * file it names.
     */
    private String photoPath;

    /**
     * Holds the half-size copy made by the last share, recycled right after it is handed to
     * shareImage.
     */
    private Bitmap scaledBitmap;


    //0-拍照 1-分享
    private int navTitleMode = 0;

    private boolean initialized = false;
    private boolean surfaceReady = false;
    private boolean isSharing = false;

    // 以下是运动传递而来的信息
    private int gpsId;
    private int trailType;
    private long startTime;
    private long endTime;
    private int calories;
    private int avgHeartRate;
    private int pace;
    private int swolf;

    @Override
    protected void initNavigationBar(){
        navigationBar = findViewById(R.id.Navbar_SportDetailShareClingIndoor_Nav);
    }

    @Override
    protected void onLoadFinished() {

    }

    /**
     * intent.getData() is the picked image's URI; the crop writes to PathConstants.tempFaceUri,
     * and its result arrives in onResult1001.
     */
    @Override
    protected void onResult1003(Intent intent) {
        Uri uri = intent.getData();
        // onResult1001 (the crop's result) decodes from photoPath, so the path is stored before the crop starts. The
        // crop is 1000 x 1000.
        String cropImagePath = PathConstants.tempFacePath;
        this.photoPath = cropImagePath;
        cropImage(uri, PathConstants.tempFaceUri, 1000, 1000);
    }

    @Override
    protected void onResult1001(Intent data) {
        // A null or empty photoPath means no crop result is expected, so nothing changes. The file
        // is decoded on the calling thread; only the view updates are posted to the UI thread.
        if (photoPath != null && photoPath.length() > 0) {
            File file = new File(photoPath);
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cameraOrAlbumLayout.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.VISIBLE);
                    shareImageView.setImageBitmap(bitmap);
                    updateShareInfo();
                }
            });
            // Deleting here is fine because decodeFile has already read the pixels into bitmap,
            // which the posted Runnable uses.
            file.delete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace(TAG);
        // bindViews must come before the SurfaceHolder setup below, which needs surfaceView.
        bindViews();
        setNavigationTitle();

        readIntentExtras();

        // findPreviewSize opens the camera here, before the surface exists, so surfaceCreated
        // finds it ready to attach.
        previewSize = findPreviewSize();
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Keeps the last back-facing index, and leaves 0 if none is back-facing; e.g. with camera
        // 0 back and 1 front, backCameraId is 0.
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
            }
        }
    }

    @Override
    protected void onPause() {
        // Releasing lets other apps use the camera; nulling it makes onResume reopen it.
        super.onPause();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming with a size already known only reopens the camera released in onPause.
        if (previewSize == null) {
            // Without the camera permission onCreate found no size; it is found, and the camera
            // opened, once the permission is granted (a refusal is not asked again here).
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                    == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                previewSize = findPreviewSize();
            }
        } else if (camera == null) {
            camera = Camera.open();
        }
        currentCameraId = backCameraId;
        // With a null camera this stores null and keeps the previous supportedPreviewSizes.
        setCamera(camera);
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_sportdetailshare_clingindoor);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        if (this.camera != null) {
            // Caches the open camera's supported sizes; a null camera leaves the old list in
            // place.
            supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // This needs a non-null camera and previewSize, which onResume and onCreate supply before
        // the surface reports a size when the camera permission is granted.
        if (camera == null || previewSize == null) {
            return;
        }
        // Runs after surfaceCreated and again on each format or size change, reapplying
        // previewSize each time.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(parameters);
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged; the code still goes on to setPreviewDisplay.
        if (holder == null) {
            Logger.debug(TAG, "surfaceCreated() gave us a null surface!");
        }

        try {

            // With no camera open nothing is attached; the preview starts later from
            // surfaceChanged or the switch button.
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                // Rotates the preview to the current display orientation as computed by
                // CameraUtils.getDisplayOrientation.
                camera.setDisplayOrientation(CameraUtils.getDisplayOrientation(this));
                if (!surfaceReady) {
                    surfaceReady = true;
                }
            }
        } catch (IOException e) {
            // The exception is logged and not rethrown, so the preview stays without a surface.
            Logger.debug(TAG, "IOException caused by setPreviewDisplay()", e);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Only the preview stops; the camera stays open until onPause.
            camera.stopPreview();
        }

        surfaceReady = false;
    }

    /**
     * Used after switching cameras: attaches the new camera to surfaceHolder and sets its preview
     * size; the caller starts the preview.
     */
    private void startCameraPreview(Camera camera) {
        setCamera(camera);
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (Exception ex) {
            Logger.debug(TAG, "IOException caused by setPreviewDisplay()", ex);
        }

        Camera.Parameters parameters = camera.getParameters();
        Size oSize = CameraUtils.getOptimalSize(parameters.getSupportedPreviewSizes(), 1744, 1744);
        int width, height;
        // When currentCameraId equals CAMERA_FACING_FRONT (1), the size comes from this camera's
        // own list with a 1744 x 1744 target; any other id reuses the back camera's previewSize.
        if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            width = oSize.width;
            height = oSize.height;
        } else {
            width = previewSize.width;
            height = previewSize.height;
        }
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Bundle.getInt and getLong give 0 for a missing key; endTime, trailType, pace and
                // swolf come from the record loaded by startTime and gpsId instead.
                gpsId = bundle.getInt("gpsid");
                startTime = bundle.getLong("starttime");
                ActivityRecord tsim = TrailRecordDao.loadRecord(startTime, gpsId);
                Logger.debug(TAG, "SportDetailShareClingActivity tsim " + tsim.toString());
                endTime = tsim.endTime;
                trailType = tsim.trailType;
                calories = bundle.getInt("cal");
                avgHeartRate = bundle.getInt("avghr");
                pace = (int) tsim.pace;
                // Caps pace at 60 * 40 = 2400 before TimeUtil.formatPace shows it; e.g. 3000
                // becomes 2400, while 1800 is kept.
                if (pace > 60 * 40) {
                    pace = 60 * 40;
                }
                swolf = tsim.swimAvgSwolf;

                Logger.debug(TAG, "SportDetailShareClingActivity gpsid:%d, starttime:%d, endtime:%d, trailtype:%d, cal:%d, pace:%d",
                        gpsId, startTime, endTime, trailType, calories, pace);
            }
        }
    }

    private Size findPreviewSize() {
        // Without camera permission it returns null and opens nothing; onResume calls it again
        // once permission is granted.
        if (!PermissionUtil.checkPermission(this, android.Manifest.permission.CAMERA)) {
            return null;
        }
        // Camera.open() with no argument opens the first back-facing camera and returns null if
        // the device has none, which gives a null size below.
        camera = Camera.open();
        currentCameraId = backCameraId;
        setCamera(camera);
        if (camera != null) {
            List<Size> supportedSizes = camera.getParameters().getSupportedPreviewSizes();
            for (Size size : supportedSizes) {
                Logger.debug(TAG, "size=====" + size.width + "X" + size.height);
            }
            // The target passed is the first listed size's height and then its width.
            return CameraUtils.getOptimalSize(supportedSizes, supportedSizes.get(0).height, supportedSizes.get(0).width);
        }
        return null;
    }

    private void bindViews() {
        cameraOrAlbumLayout = findViewById(R.id.Clay_SportDetailShareClingIndoor_CameraOrAlbumModule);
        surfaceView = findViewById(R.id.Sfcv_SportDetailShareClingIndoor_Image);
        changeCameraButton = findViewById(R.id.Imgv_SportDetailShareClingIndoor_CameraOrAlbumModuleChangeCamera);
        // All five buttons share clickListener, which dispatches on the view id.
        changeCameraButton.setOnClickListener(clickListener);
        takePhotoButton = findViewById(R.id.Imgv_SportDetailShareClingIndoor_CameraOrAlbumModuleTakePhoto);
        takePhotoButton.setOnClickListener(clickListener);
        albumButton = findViewById(R.id.Imgv_SportDetailShareClingIndoor_CameraOrAlbumModuleAlbum);
        albumButton.setOnClickListener(clickListener);

        shareLayout = findViewById(R.id.Clay_SportDetailShareClingIndoor_ShareModule);
        shareImageView = findViewById(R.id.Imgv_SportDetailShareClingIndoor_ShareImage);
        shareContentLayout = findViewById(R.id.Clay_SportDetailShareClingIndoor_ShareContent);
        wechatShareButton = findViewById(R.id.Imgv_SportDetailShareClingIndoor_ShareModuleWeChat);
        wechatShareButton.setOnClickListener(clickListener);
        friendShareButton = findViewById(R.id.Imgv_SportDetailShareClingIndoor_ShareModuleFriend);
        friendShareButton.setOnClickListener(clickListener);

        shareTypeIcon = findViewById(R.id.Imgv_SportDetailShareClingIndoor_ShareTypeIcon);
        shareTypeName = findViewById(R.id.Txtv_SportDetailShareClingIndoor_ShareTypeName);
        timeValueText = findViewById(R.id.Txtv_SportDetailShareClingIndoor_DataTimeUnitValue);
        calValueText = findViewById(R.id.Txtv_SportDetailShareClingIndoor_DataCalUnitValue);
        hrPaceIcon = findViewById(R.id.Imgv_SportDetailShareClingIndoor_DataHrPaceUnitIcon);
        hrPaceValueText = findViewById(R.id.Txtv_SportDetailShareClingIndoor_DataHrPaceUnitValue);
    }

    private void setNavigationTitle() {
        // Reads navTitleMode once at creation: 0 gives the camera title, 1 the share title, and
        // other values leave the title unchanged.
        switch (navTitleMode) {
            case 0:
                navigationBar.setNavTitle(R.string.TEXT_CAMERA);
                break;
            case 1:
                navigationBar.setNavTitle(R.string.TEXT_SHARE);
                break;
            default:
                break;
        }
    }

    private void updateShareInfo() {
        shareTypeIcon.setImageResource(DimenUtils.getSportTypeIconRes(trailType));
        String trailTypeString = getResources().getString(DimenUtils.getSportTypeNameRes(trailType));
        // Sport types 9001 to 9017 get a "TRON " prefix, but only when DimenUtils.isPeakDevice()
        // is true.
        if (DimenUtils.isPeakDevice() && trailType >= 9001 && trailType <= 9017) {
            trailTypeString = "TRON " + trailTypeString;
        }
        shareTypeName.setText(trailTypeString);
        // The duration is endTime - startTime, so both must come from the same record.
        String timeValue = TimeUtil.formatDuration(endTime - startTime);
        timeValueText.setText(timeValue);
        calValueText.setText(String.valueOf(calories));
        String hrPaceValue;
        // The third figure depends on the sport: speed sports show pace, 9016 shows swolf, and
        // every other type shows average heart rate.
        if (DimenUtils.isSpeedSport(trailType)) {
            hrPaceIcon.setImageResource(R.drawable.mytrailmainv2_sportspeed_3x);
            hrPaceValue = TimeUtil.formatPace(pace);
            hrPaceValueText.setText(hrPaceValue);
        } else if (trailType == 9016) {
            hrPaceIcon.setImageResource(R.drawable.mytrailrecorddetails_swolf_3x);
            hrPaceValue = String.valueOf(swolf);
            hrPaceValueText.setText(hrPaceValue);
        } else {
            hrPaceIcon.setImageResource(R.drawable.mytrailrecorddetails_hr_3x);
            // A heart rate of 0 or below from the extras is replaced by the database average over
            // startTime to endTime; storing it back means later calls skip the query.
            if (avgHeartRate <= 0) {
                avgHeartRate = GpsDataDatabase.getInstance().getAverageHeartRate(startTime, endTime);
            }
            hrPaceValue = String.valueOf(avgHeartRate);
            hrPaceValueText.setText(hrPaceValue);
        }
    }

    private Bitmap captureShareView() {
        // RGB_565 uses 2 bytes per pixel, e.g. 1080 x 1080 needs 2,332,800 bytes; a layout not yet
        // measured has width or height 0, and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(shareContentLayout.getWidth(), shareContentLayout.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        shareContentLayout.draw(canvas);
        return bitmap;
    }

    /** How long the waiting dialog stays after a share, in ms. */
    private int loadingTimeout = 61000;

    private void setLoadingTimeout(int ms) {
        loadingTimeout = ms;
    }

    @Override
    protected void showLoadingDialog() {
        showWaitingDialog(null, loadingTimeout);
    }

    /**
     * Differs from shareImgToWeChat only in the second shareImage argument, 1 here and 0 there,
     * and in the log text.
     */
    private void shareImgToFriends() {
        Logger.debug(TAG, "shareImgToFriends is in");
        Bitmap bitmap = captureShareView();
        Logger.debug(TAG, "orgin bitmap byte count is " + bitmap.getAllocationByteCount());
        scaledBitmap = scaleBitmapHalf(bitmap);
        Logger.debug(TAG, "scaled bitmap byte count is " + scaledBitmap.getAllocationByteCount());
        if (bitmap != null) {
            WeChatShare.shareImage(scaledBitmap, 1);
            scaledBitmap.recycle();
        }
        // The wait dialog is shown after shareImage has returned and the copy is recycled.
        setLoadingTimeout(2000);
        showLoadingDialog();
    }

    private void shareImgToWeChat() {
        Logger.debug(TAG, "shareImgToChat is in");
        Bitmap bitmap = captureShareView();
        Logger.debug(TAG, "orgin bitmap byte count is " + bitmap.getAllocationByteCount());
        scaledBitmap = scaleBitmapHalf(bitmap);
        Logger.debug(TAG, "scaled bitmap byte count is " + scaledBitmap.getAllocationByteCount());
        if (scaledBitmap != null) {
            WeChatShare.shareImage(scaledBitmap, 0);
            scaledBitmap.recycle();
        }
        setLoadingTimeout(2000);
        showLoadingDialog();
    }

    private Bitmap scaleBitmapHalf(Bitmap bitmap) {
        // Integer division floors each side, e.g. 1081 x 721 becomes 540 x 360, a quarter of the
        // pixels; filtering smooths the downscale.
        int width = bitmap.getWidth() / 2;
        int height = bitmap.getHeight() / 2;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; ids not listed fall through to default and do
            // nothing.
            switch (v.getId()) {
                case R.id.Imgv_SportDetailShareClingIndoor_CameraOrAlbumModuleAlbum:
                    ImageLoader.pickImage(SportDetailShareClingNewIndoorActivity.this, false);
                    break;
                case R.id.Imgv_SportDetailShareClingIndoor_CameraOrAlbumModuleChangeCamera:
                    // Without camera permission the click does nothing.
                    if (!PermissionUtil.checkPermission(SportDetailShareClingNewIndoorActivity.this, android.Manifest.permission.CAMERA)) {
                        break;
                    }
                    // The old camera is stopped and released first because only one client may
                    // hold a camera at a time.
                    if (camera != null) {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                    // Cycles through camera indices: with 2 cameras, 0 becomes 1 and 1 becomes 0;
                    // with 3, 2 wraps to 0.
                    camera = Camera.open((currentCameraId + 1) % cameraCount);
                    currentCameraId = (currentCameraId + 1) % cameraCount;
                    Logger.debug(TAG, "====current camera====" + currentCameraId);
                    startCameraPreview(camera);
                    // Orientation and preview start run after startCameraPreview has attached the
                    // surface and set the size.
                    camera.setDisplayOrientation(CameraUtils.getDisplayOrientation(SportDetailShareClingNewIndoorActivity.this));
                    camera.startPreview();
                    break;
                case R.id.Imgv_SportDetailShareClingIndoor_CameraOrAlbumModuleTakePhoto:
                    if (PermissionUtil.checkPermission(SportDetailShareClingNewIndoorActivity.this, android.Manifest.permission.CAMERA)) {
                        // Passes shareImageView along with the open camera and its index; the
                        // layouts below switch as soon as takePhoto returns.
                        CameraUtils.takePhoto(SportDetailShareClingNewIndoorActivity.this, shareImageView, camera, currentCameraId);

                        // Update UI.
                        cameraOrAlbumLayout.setVisibility(View.GONE);
                        shareLayout.setVisibility(View.VISIBLE);
                        updateShareInfo();
                    }
                    break;
                case R.id.Imgv_SportDetailShareClingIndoor_ShareModuleFriend:
                    shareImgToFriends();
                    break;
                case R.id.Imgv_SportDetailShareClingIndoor_ShareModuleWeChat:
                    shareImgToWeChat();
                    break;
                default:
                    break;
            }
        }
    };
}
