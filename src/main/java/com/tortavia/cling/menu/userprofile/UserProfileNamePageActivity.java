/*
 * Lets the user pick an avatar by camera or gallery, asks a crop activity for a 500x500 PNG,
 * uploads it, and lets the user enter a nickname. A photo (request 0) and a gallery pick (request
 * 1) both start a crop (request 2) that writes to PathConstants.tempFaceUri. The cropped file is
 * read from tempFacePath, passed through fixBitmapOrientation and handed to uploadAvatar; if the
 * service is not yet bound, onNetworkReady retries later with avatarBitmap. Upload replies arrive
 * through the ResponseListener methods this class implements, which store the returned URL in the
 * secondary profile's avatar and reload the icon. The stored pre-write profile is loaded in
 * onStart and saved in onStop.
 */
package com.tortavia.cling.menu.userprofile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavia.cling.MainActivity;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingApp;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.PathConstants;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileNamePageActivity extends ClingNavigationActivity implements ResponseListener{

    private String TAG = UserProfileNamePageActivity.class.getSimpleName();
    /**
     * URL of the avatar to show: read from the secondary profile in onCreate and replaced by the
     * URL from an upload reply.
     */
    private String imagePath;
    private RecyclingImageView userIcon = null;
    private ImageView cameraButton = null;
    private ImageView albumButton = null;
    private TextView settingLaterText = null;
    private TextView nextButton = null;
    /**
     * Single target shared by the camera capture and by the crop output of both branches, so the
     * crop can read from and write back to the same place.
     */
    private final Uri outputUri = PathConstants.tempFaceUri;
    /**
     * Set when a cropped photo is ready and cleared once its upload starts, so a later network
     * bind does not send the same picture again.
     */
    private boolean needUpload = false;

    /**
     * Blanks the avatar before the camera or gallery is launched and in onPause; onNetworkReady
     * and upload replies load it again.
     */
    private void clearUserIcon()
    {
        if (userIcon != null)
        {
            userIcon.setBackground(null);
            userIcon.setImageBitmap(null);
        }
    }

    /**
     * Last cropped avatar, kept so that onNetworkReady can upload it if the service was not bound
     * when the crop finished.
     */
    Bitmap avatarBitmap = null;
    /**
     * Uploads only when needUpload is set, the service is bound and the bitmap is non-null. If any
     * of these is missing, needUpload stays as it was, so a later onNetworkReady can try again.
     * When the upload starts, the waiting dialog is shown; it is dismissed by onNetworkFailed or
     * by the HashMap onResponse.
     */
    protected void uploadAvatar(Bitmap bm)
    {
        if (!needUpload)
            return;

        if (networkService != null)
        {
            if (bm != null)
            {
                showDefaultWaitingDialog();
                uploadBitmap(bm, 0, this);
                needUpload = false;

            }
        }
    }
    @Override
    protected void onReady() {
        // Called by the next button; moves on to the gender page.
        startPage(UserProfileGenderPageActivity.class);
    }

    /**
     * While AppState.retainFlag is set, back does nothing, leaving set-later (which clears the
     * flag) or next as the ways out.
     */
    @Override
    protected void goBack() {
        if(!AppState.getInstance().retainFlag) {
            super.goBack();
        }
    }

    @Override
    protected void onNetworkReady() {
        LogUtil.logInfo(TAG, "NeedtoUploadImageflag in onNetworkServiceConnected= " + needUpload);
        // Retries a pending upload first, then reloads the current avatar URL into the cleared
        // icon.
        uploadAvatar(avatarBitmap);

        if (userIcon != null && imagePath != null)
        {
            LogUtil.logInfo(TAG, "imagePath in onNetworkServiceConnected is " + imagePath);
            this.loadRecyclingImage(userIcon, imagePath, UserProfileNamePageActivity.this, true, true);
        }
    }

    @Override
    protected void findNavigationBar() {
        navigationBar = ((NavigationBarView)findViewById(R.id.NavigationBar_ProfileNamepage_navigationbarview));
    }

    @Override
    protected void onNetworkDisconnected() {

    }

    /**
     * Drives the picture flow by request code. Codes 0 (camera) and 1 (gallery) each start the
     * crop activity with code 2, and code 2 handles the cropped file. Any result other than
     * RESULT_OK, such as a cancel, is only logged, so the icon stays cleared until it is reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logInfo(TAG, "imagepath05 is " + imagePath);
        LogUtil.logInfo(TAG, "resultCode is " + resultCode);
        LogUtil.logInfo(TAG, "requestCode is " + requestCode);

        if(resultCode == Activity.RESULT_OK){
            if (requestCode == 0) {
                try {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    // The camera wrote its photo to outputUri, so the crop reads from there and,
                    // through EXTRA_OUTPUT, writes its result back to the same URI.
                    intent.setDataAndType(outputUri, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);// 裁剪框比例
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 500);// 输出图片大小
                    intent.putExtra("outputY", 500);
                    intent.putExtra("scale", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    // With return-data false, the crop result is expected in the output file
                    // rather than as a bitmap in the returned intent.
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                    intent.putExtra("noFaceDetection", true); // no face detection
                    LogUtil.logInfo(TAG, "imagepath06 is  " + imagePath);
                    startActivityForResult(intent, 2);
                } catch (ActivityNotFoundException e) {
                    // 操作无法进行
                    Toast.makeText(UserProfileNamePageActivity.this, "your device didn't support Crop", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 2) {
                LogUtil.logInfo(TAG, "imagepath07 is  " + imagePath);

                LogUtil.logDebug(TAG, "dir is " + context.getExternalFilesDir(null).getAbsolutePath());

                File tempfile = new File(PathConstants.tempFacePath);
                // decodeFile returns null when the file is missing or cannot be decoded; that case
                // is only logged here.
                Bitmap bitmap = BitmapFactory.decodeFile(tempfile.getAbsolutePath());
                if( bitmap == null) {
                    LogUtil.logInfo(TAG, "sorry failed ");
                } else {
                    LogUtil.logInfo(TAG, "heigh is " + bitmap.getHeight());
                }
                bitmap = ClingCommonUtil.fixBitmapOrientation(bitmap);
                avatarBitmap = bitmap;
                //photo  need to upload
                needUpload = true;
                uploadAvatar(bitmap);
                // The bitmap is already decoded into memory, so the file can be removed even if
                // the upload waits for onNetworkReady.
                tempfile.delete();
            } else if (requestCode == 1) {

                try {
                Intent intent = new Intent("com.android.camera.action.CROP");
                // The gallery returns the chosen image's URI in data; the crop reads from it but
                // writes to outputUri, just like the camera branch.
                intent.setDataAndType(data.getData(), "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);// 裁剪框比例
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 500);// 输出图片大小
                intent.putExtra("outputY", 500);
                intent.putExtra("scale", true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                intent.putExtra("return-data", false);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                intent.putExtra("noFaceDetection", true); // no face detection

                startActivityForResult(intent, 2);
                } catch (ActivityNotFoundException e) {
                    showToast("your device didn't support Crop");
                }
            }
        } else {
            LogUtil.logInfo(TAG, "activity result failed, requestCode=%d", requestCode);
        }
    }

    private EditText nicknameEdit = null;

    /**
     * AppState singleton captured when the activity is constructed; it supplies the secondary
     * profile here and in both onResponse handlers.
     */
    private AppState memberManager = AppState.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logEnter(TAG);

        LogUtil.logInfo(TAG, "onCreate entered.");
        super.onCreate(savedInstanceState);

        needNetworkService = true;
        navigationBar.setNavTitle(R.string.Text_ProfileNamepage_Navigationbar);

        // The cached profile is used here only for the log line; all edits on this page go into
        // pwModel.
        UserProfile2 upm = AppState.getInstance().getCachedUserInfo();
        LogUtil.logInfo(TAG, "upm.mMemberId is " + upm.userId);

        final UserProfile2 pwModel = memberManager.getSecondaryUserInfo();

        userIcon = (RecyclingImageView)findViewById(R.id.Image_ProfileNamepage_Personalicon);
        cameraButton = (ImageView)findViewById(R.id.Image_ProfileNamepage_Camera);
        albumButton = (ImageView)findViewById(R.id.Image_ProfileNamepage_Album);

        if (pwModel == null)
        {
            LogUtil.logInfo(TAG, "PriwriteModel is null");
        }
        else {
            // Only a non-null secondary profile supplies the initial avatar URL; otherwise
            // imagePath stays null and onNetworkReady skips the load.
            imagePath = pwModel.avatar;
        }

        settingLaterText = (TextView)findViewById(R.id.Text_ProfileNamepage_SettingLater);
        nextButton = (TextView)findViewById(R.id.Text_ProfileNamepage_Next);

        settingLaterText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With retainFlag set, clears the flag, pops the stack down to
                // ClingApp.STRING_NULL_ACTIVITY, starts MainActivity and finishes this page.
                // Otherwise it pops back to the profile main page. Both paths end with the
                // slide-right page animation.
                if(AppState.getInstance().retainFlag) {
                    AppState.getInstance().retainFlag = false;
                    ClingApp.getInstance().popto(ClingApp.STRING_NULL_ACTIVITY);
                    startPage(MainActivity.class);
                    finishActivity();
                } else {
                    ClingApp.getInstance().popto(UserProfileMainActivity.class.getSimpleName());
                }
                pageAnimateToRight();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                UserProfileNamePageActivity.this.onReady();
            }
        });
        LogUtil.logInfo(TAG , "imagepath01 is  " + imagePath);
        // RELATIVE_TO_SELF values are multiples of the button's own width. The camera button
        // slides in from 2.0 widths to its right and the album button from 2.0 widths to its left
        // (-2.0); the hide animations run the same paths in reverse.
        final TranslateAnimation showCameraAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, (float)2.0,  Animation.RELATIVE_TO_SELF, (float)0.0, Animation.RELATIVE_TO_SELF, (float)0.0, Animation.RELATIVE_TO_SELF, (float)0.0);
        final TranslateAnimation hideCameraAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, (float)0.0,  Animation.RELATIVE_TO_SELF, (float)2.0, Animation.RELATIVE_TO_SELF, (float)0.0, Animation.RELATIVE_TO_SELF, (float)0.0);
        final TranslateAnimation hideAlbumAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, (float)0.0,  Animation.RELATIVE_TO_SELF, (float)-2.0, Animation.RELATIVE_TO_SELF, (float)0.0, Animation.RELATIVE_TO_SELF, (float)0.0);
        final TranslateAnimation showAlbumAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, (float)-2.0,  Animation.RELATIVE_TO_SELF, (float)0.0, Animation.RELATIVE_TO_SELF, (float)0.0, Animation.RELATIVE_TO_SELF, (float)0.0);

        userIcon.setOnClickListener(new View.OnClickListener(){
            // State of this listener alone: the first tap shows both buttons, the next tap hides
            // them, and so on.
            boolean toggled = false;
            @Override
            public void onClick(View v) {
                if (!toggled) {
                    showCameraAnim.setDuration(500);
                    showCameraAnim.setRepeatCount(0);
                    // With a repeat count of 0 the animation plays once, so the REVERSE mode never
                    // comes into effect.
                    showCameraAnim.setRepeatMode(Animation.REVERSE);
                    cameraButton.setAnimation(showCameraAnim);
                    cameraButton.startAnimation(showCameraAnim);
                    cameraButton.setVisibility(View.VISIBLE);

                    showAlbumAnim.setDuration(500);
                    showAlbumAnim.setRepeatCount(0);
                    showAlbumAnim.setRepeatMode(Animation.REVERSE);
                    albumButton.setAnimation(showAlbumAnim);
                    albumButton.startAnimation(showAlbumAnim);
                    albumButton.setVisibility(View.VISIBLE);
                    toggled = true;
                }else{
                    hideCameraAnim.setDuration(500);
                    hideCameraAnim.setRepeatCount(0);
                    hideCameraAnim.setRepeatMode(Animation.REVERSE);
                    cameraButton.setAnimation(hideCameraAnim);
                    cameraButton.startAnimation(hideCameraAnim);
                    cameraButton.setVisibility(View.INVISIBLE);

                    hideAlbumAnim.setDuration(500);
                    hideAlbumAnim.setRepeatCount(0);
                    hideAlbumAnim.setRepeatMode(Animation.REVERSE);
                    albumButton.setAnimation(hideAlbumAnim);
                    albumButton.startAnimation(hideAlbumAnim);
                    albumButton.setVisibility(View.INVISIBLE);
                    toggled = false;
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon is cleared before the camera starts; it shows again after an upload
                // reply or onNetworkReady.
                clearUserIcon();
                try {
                    LogUtil.logInfo(TAG, "imagepath04 is  " + imagePath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    // Request code 0 sends the result back to onActivityResult, which then starts
                    // the crop.
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    showToast("your  device didn't support Capturing");
                }
            }
        });

        albumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearUserIcon();

                LogUtil.logInfo(TAG, "default image uri: %s", outputUri);
                Intent intent = new Intent();
                /* 开启Pictures画面Type设定为image */
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                /* 取得相片后返回本画面 */
                startActivityForResult(intent, 1);

            }
        });

        nicknameEdit = (EditText)findViewById(R.id.EditText_ProfileNamepage_Nickname);

        // The nickname field is prefilled only for a non-empty nickname.
        if (pwModel.nickName != null && pwModel.nickName.length() > 0)
        {
            nicknameEdit.setText(pwModel.nickName);
        }

        // The nickname reaches the secondary profile only on an editor action such as Done; text
        // typed without one is not stored. Returning false lets the default action still run.
        nicknameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                pwModel.nickName= nicknameEdit.getText().toString();
                return false;
            }
        });



    }

    @Override
    protected void onDestroy() {
        LogUtil.logInfo(TAG, "Enter onDestroy()");
        super.onDestroy();

    }

    @Override
    public void onFileDownloadResponse(UploadRequest request, Object data) {

        // Acts only on avatar downloads, handing the URL and the data to loadImage.
        if (ImageLoader.isAvatarUrl(request.url))
        {
            LogUtil.logInfo(TAG, "onFileDownloadResponse request.mRequestUrl is " + request.url);
            this.loadImage(request.url, data);
        }
    }

    /**
     * Only closes the waiting dialog. needUpload was already cleared when the upload started, so a
     * failed upload is not retried automatically.
     */
    @Override
    public void onNetworkFailed(UploadRequest request, Object data) {
        dismissWaitingDialog();
    }

    @Override
    protected void onPause() {
        LogUtil.logInfo(TAG, "onPause() entered.");
        // Dropping the bitmap here means the icon is reloaded from imagePath the next time it is
        // shown.
        this.clearUserIcon();
        super.onPause();
    }

    /**
     * Expects status_code "200", with data and each entry of data.crops being JSON text that is
     * parsed again. For example, data {"crops":["{\"url\":\"a\"}"],"url":"b"} sets the avatar and
     * imagePath to "a", and "b" is only logged. Any other status is ignored, and a JSONException,
     * such as from a missing key or an empty crops array, is caught and ignored.
     */
    @Override
    public void onResponse(UploadRequest request, String response) {

        LogUtil.logInfo(TAG, "onResponse  entered");

        try{
            JSONObject jsonObj = new JSONObject(response);

            LogUtil.logInfo(TAG, jsonObj.getString("status_code"));
            if(jsonObj.getString("status_code").equals("200")) {
                LogUtil.logInfo(TAG,"onResponse result is " + response);

                String data =  jsonObj.getString("data");
                JSONObject object = new JSONObject(data);

                JSONArray array = object.getJSONArray("crops");
                String strAry = array.getString(0);
                JSONObject object1 = new JSONObject(strAry);
                String url= object1.getString("url");
                UserProfile2 pwModel = memberManager.getSecondaryUserInfo();
                pwModel.avatar = url;

                String url_request= object.getString("url");

                LogUtil.logInfo(TAG, "url:"+url_request + ", avatar:" + pwModel.avatar);
                imagePath = pwModel.avatar;
            }

        } catch(JSONException ex){

        }


    }

    /**
     * Acts only on requests whose URL starts with PictureUploader.getServerUrl(). The result of
     * extractDetail becomes imagePath even when it is null, but only a non-null URL is stored as
     * the avatar and loaded into the icon. The dialog is dismissed and true is returned for every
     * request.
     */
    @Override
    public boolean onResponse(UploadRequest request,
                              HashMap<String, Object> response) {
        dismissWaitingDialog();

        if (request.url.startsWith(PictureUploader.getServerUrl()))
        {
            String url = extractDetail(response);

            imagePath = url;

            if (url != null)
            {
                UserProfile2 pwModel = memberManager.getSecondaryUserInfo();
                pwModel.avatar = url;
                // update UI
                UserProfileNamePageActivity.this.loadRecyclingImage(userIcon, imagePath, UserProfileNamePageActivity.this, true, true);
            }
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.logInfo(TAG, "onResume() entered.");
    }

    @Override
    public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.logInfo(TAG, "onStart()  entered.");
        // Loads the stored pre-write profile each time the page starts; onStop saves it back.
        ClingSharedPreferenceUtil.getInstance().loadPreWriteUserProfile();
    }

    @Override
    protected void onStop() {
        // The preference helper is fetched before super.onStop, but the save only happens after it
        // has returned.
        ClingSharedPreferenceUtil sp = ClingSharedPreferenceUtil.getInstance();
        super.onStop();
        LogUtil.logInfo(TAG, "onStop entered.");
        sp.savePreWriteUserProfile();
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_profilenamepage);
    }
}
