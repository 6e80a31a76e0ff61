/*
 * Shows two prepared images held in AppState, avatarBitmap as the short image and backgroundBitmap
 * as the long one, and lets the user toggle between them, save the shown one as a PNG under
 * DCIM/Screenshots, or pass it to WeChatShare for chat or friends. The shortMode flag is the
 * shared state: the toggle listener flips it and then restyles the labels and swaps the cards,
 * while createShareBitmap and saveImage read it to pick which image to use. onCreate must bind the
 * views before setListeners touches them. AppState owns both images, and this screen recycles and
 * clears them only when it is finishing.
 */
package com.tortavia.cling.map;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.wxapi.share.WeChatShare;
import com.tortavia.clingsdk.util.AndroidVersion;
import com.tortavia.clingsdk.util.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SportDetailShareActivity extends ClingFinalBaseActivity {
    private static final String logTag = "SportDetailShareActivity";
    /**
     * True while the short image is selected; the layout's starting state must match it, since
     * neither updateLabelColors nor updateImageVisibility runs before the first tap.
     */
    private boolean shortMode = true;
    /**
     * Holds the last half-size copy made for sharing the long image, so the share methods can
     * recycle it after use.
     */
    private Bitmap scaledBitmap;
    private RelativeLayout switchShortLabelLayout;
    private RelativeLayout switchLongLabelLayout;
    private RelativeLayout saveButton;
    private RelativeLayout friendShareButton;
    private RelativeLayout chatShareButton;
    private ImageView shortImageView;
    private ImageView longImageView;

    private CardView shortImageCard;
    private CardView longImageCard;
    private ScrollView longImageScroll;
    private RelativeLayout showMoreLayout;
    /**
     * Set once the user scrolls the long image down, after which the show-more hint is not shown
     * again.
     */
    private boolean showMoreShown = false;

    private TextView switchShortLabelText;
    private TextView switchLongLabelText;
    private View switchShortLabelLine;
    private View switchLongLabelLine;

    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both labels share this listener, so tapping either one flips the mode, including the
            // label already selected.
            shortMode = !shortMode;

            updateLabelColors();
            updateImageVisibility();
        }
    };

    private View.OnClickListener shareButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.Rlay_SportDetailShare_BtmShareSaveBtn:
                    saveImage();
                    break;
                case R.id.Rlay_SportDetailShare_BtmShareFriendBtn:
                    shareToFriends();
                    break;
                case R.id.Rlay_SportDetailShare_BtmShareChatBtn:
                    shareToChat();
                    break;

                default:
                    break;
            }
        }
    };

    private View.OnScrollChangeListener scrollListener = new View.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View view, int scrollX, int scrollY, int oldX, int oldY) {
            if (scrollY - oldY > 0) {
                // user scroll down, remove show more layout
                showMoreLayout.setVisibility(View.GONE);
                // Recorded so that switching back to the long image later does not bring the hint
                // back.
                showMoreShown = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.logEntry(logTag);

        bindViews();
        setListeners();
    }

    @Override
    protected void initNavigationBar() {
        navigationBarView = (NavigationBarView) findViewById(R.id.Navbar_SportDetailShare_Nav);
        navigationBarView.setNavTitle("运动分享");
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_sportdetailshare);
    }

    /**
     * Nothing to load here; all images come from AppState.
     */
    @Override
    protected void initData() {}

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void shareToFriends() {
        LogUtil.debug(logTag, "shareImgToFriends is in");

        Bitmap shareBitmap = createShareBitmap();
        // A null result means the current image is missing in AppState, so nothing is shared or
        // recycled.
        if (shareBitmap != null) {
            // scene 1: friends
            WeChatShare.shareImage(shareBitmap, 1);

            // In long mode the half-size copy is recycled as soon as shareImage returns, so the
            // share call must be done reading its pixels by then; the short image is AppState's
            // own bitmap and is left alone.
            if (!shortMode) {
                if (scaledBitmap != null) {
                    scaledBitmap.recycle();
                }
            }
        }
    }

    private void shareToChat() {
        LogUtil.debug(logTag, "shareImgToChat is in");

        Bitmap shareBitmap = createShareBitmap();
        if (shareBitmap != null) {
            // scene 0: chat
            WeChatShare.shareImage(shareBitmap, 0);
            // Same recycling rule as shareToFriends: only the long-mode copy is freed, right after
            // the call.
            if (!shortMode) {
                if (scaledBitmap != null) {
                    scaledBitmap.recycle();
                }
            }
        }
    }

    private void bindViews() {
        switchShortLabelLayout = (RelativeLayout) findViewById(R.id.Rlay_SportDetailShare_SwitchShortLabel);
        switchShortLabelText = (TextView) findViewById(R.id.Txtv_SportDetailShare_SwitchShortLabel);
        switchShortLabelLine = findViewById(R.id.View_SportDetailShare_SwitchShortLabel);
        switchLongLabelLayout = (RelativeLayout) findViewById(R.id.Rlay_SportDetailShare_SwitchLongLabel);
        switchLongLabelText = (TextView) findViewById(R.id.Txtv_SportDetailShare_SwitchLongLabel);
        switchLongLabelLine = findViewById(R.id.View_SportDetailShare_SwitchLongLabel);

        shortImageView = (ImageView) findViewById(R.id.Imgv_SportDetailShare_ShareShortImage);
        longImageView = (ImageView) findViewById(R.id.Imgv_SportDetailShare_ShareLongImage);
        shortImageCard = (CardView) findViewById(R.id.Card_SportDetailShare_ShareShortImage);
        longImageCard = (CardView) findViewById(R.id.Card_SportDetailShare_ShareLongImage);
        longImageScroll = (ScrollView) findViewById(R.id.Scrv_SportDetailShare_ShareLongImage);
        showMoreLayout = (RelativeLayout) findViewById(R.id.Rlay_SportDetailShare_ShareLongImageShowMore);

        saveButton = (RelativeLayout) findViewById(R.id.Rlay_SportDetailShare_BtmShareSaveBtn);
        friendShareButton = (RelativeLayout) findViewById(R.id.Rlay_SportDetailShare_BtmShareFriendBtn);
        chatShareButton = (RelativeLayout) findViewById(R.id.Rlay_SportDetailShare_BtmShareChatBtn);
    }

    /**
     * returns the short image, or a half-size copy of the long image.
     */
    Bitmap createShareBitmap() {
        Bitmap bitmap = null;

        // The short image is returned as is; in either mode a missing AppState bitmap gives null and
        // callers then share nothing.
        if (shortMode) {
            bitmap = AppState.getInstance().avatarBitmap;
        } else {
            // Halving uses integer division, so a 1080 x 4001 image gives a 540 x 2000 copy. Each
            // call with a long image makes a new copy and overwrites scaledBitmap.
            bitmap = AppState.getInstance().backgroundBitmap;
            // get scaled bitmap
            if (bitmap != null) {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                bitmap = scaledBitmap;
            }
        }
        return bitmap;
    }

    private void setListeners() {
        switchShortLabelLayout.setOnClickListener(toggleListener);
        switchLongLabelLayout.setOnClickListener(toggleListener);

        saveButton.setOnClickListener(shareButtonListener);
        friendShareButton.setOnClickListener(shareButtonListener);
        chatShareButton.setOnClickListener(shareButtonListener);

        longImageScroll.setOnScrollChangeListener(scrollListener);
        // Only the image is filled here; the short card's visibility and the label styling come
        // from the layout.
        showShortImage();
    }

    private void updateLabelColors() {
        if (shortMode) {
            switchShortLabelText.setTextColor(getResources().getColor(R.color.white));
            switchShortLabelLine.setBackgroundColor(getResources().getColor(R.color.white));
            switchLongLabelText.setTextColor(getResources().getColor(R.color.cloudhealth_sportdetailsharegrey));
            switchLongLabelLine.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            switchShortLabelText.setTextColor(getResources().getColor(R.color.cloudhealth_sportdetailsharegrey));
            switchShortLabelLine.setBackgroundColor(getResources().getColor(R.color.transparent));
            switchLongLabelText.setTextColor(getResources().getColor(R.color.white));
            switchLongLabelLine.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    private void updateImageVisibility() {
        if (shortMode) {
            shortImageCard.setVisibility(View.VISIBLE);
            longImageCard.setVisibility(View.GONE);
            showShortImage();
        } else {
            shortImageCard.setVisibility(View.GONE);
            longImageCard.setVisibility(View.VISIBLE);
            showLongImage();
            // The hint reappears on each switch to the long image until the user has scrolled it
            // down once.
            if (!showMoreShown) {
                showMoreLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showShortImage() {
        // With no bitmap the view keeps whatever the layout gave it and only a debug line is
        // logged.
        if (AppState.getInstance().avatarBitmap != null) {
            shortImageView.setImageBitmap(AppState.getInstance().avatarBitmap);
        } else {
            LogUtil.debug(logTag, "ClingData.getInstance().CloudShortScreenBMP==null");
        }
    }

    private void showLongImage() {
        if (AppState.getInstance().backgroundBitmap != null) {
            longImageView.setImageBitmap(AppState.getInstance().backgroundBitmap);
        } else {
            LogUtil.debug(logTag, "ClingData.getInstance().CloudLongScreenBMP==null");
        }
    }

    private void saveImage() {
        LogUtil.debug(logTag, "saveImage is in");

        Bitmap currentImage = null;

        // Saves the full-size image, unlike sharing, which halves the long one.
        if (shortMode) {
            currentImage = AppState.getInstance().avatarBitmap;
        } else {
            currentImage = AppState.getInstance().backgroundBitmap;
        }

        // save image to external storage
        if (currentImage != null) {
            OutputStream fos = null;

            try {
                // The name is just the current time in milliseconds, since withTimestamp(null)
                // adds no prefix.
                String fileName = withTimestamp(null);
                // From Android 10 on, the image is inserted through MediaStore with a relative
                // path and written through the content resolver; the display name carries no
                // extension and the MIME type marks it as PNG.
                if (AndroidVersion.isAtLeastQ()) {
                    LogUtil.debug(logTag, "saveImage using content resolver");
                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Screenshots");
                    Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    // If the insert yields no URI, fos stays null and the save ends quietly
                    // without a toast.
                    fos = imageUri != null ? resolver.openOutputStream(imageUri) : null;
                } else {
                    String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() +
                            File.separator + "Screenshots";
                    LogUtil.debug(logTag, "saveImage to " + imagesDir);
                    File dir = new File(imagesDir);
                    if (!dir.exists()) {
                        // Only the last directory level is created and the result of mkdir is not
                        // checked, so a failure surfaces as an IOException from the stream below.
                        dir.mkdir();
                    }
                    File image = new File(imagesDir, fileName + ".png");
                    fos = new FileOutputStream(image);
                    LogUtil.debug(logTag, "saveImage to file: " + image);
                }
                LogUtil.debug(logTag, "saveImage to fos: " + fos);
                if (fos != null) {
                    // The quality value 100 has no effect for the lossless PNG format.
                    currentImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    LogUtil.debug(logTag, "saveImage finished");
                    showToast(R.string.TEXT_SAVE_SUCCESS);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtil.debug(logTag, "saveImage exits");
    }

    /**
     * Appends the current time in milliseconds to the given prefix, e.g. "run_" gives "run_"
     * followed by the millisecond count; null gives the digits alone.
     */
    static String withTimestamp(String fileName) {
        String tm = Long.toString(System.currentTimeMillis());
        return fileName == null ? tm : (fileName + tm);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both shared bitmaps are recycled and dropped only when this screen is left; a screen
        // recreated after a configuration change draws them again.
        if (isFinishing()) {
            if (AppState.getInstance().avatarBitmap != null) {
                AppState.getInstance().avatarBitmap.recycle();
            }
            if (AppState.getInstance().backgroundBitmap != null) {
                AppState.getInstance().backgroundBitmap.recycle();
            }
            AppState.getInstance().avatarBitmap = null;
            AppState.getInstance().backgroundBitmap = null;
        }
    }
}
