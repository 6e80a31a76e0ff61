/*
 * Lets the signed-in user view and edit their profile (avatar, nickname, signature, gender,
 * birthday, height, weight, location, profession and stride lengths) and send the edits to the
 * server. Two profile objects from AppState drive it: cachedProfile fills the on-screen rows in
 * refreshViews, while editProfile collects pending changes. Tapping a row records a type code in
 * selectedType, opens a freshly inflated popup through showPopupForType, then looks up that
 * popup's widgets; okClickListener later copies the popup's choice into editProfile by the same
 * code. The navigation bar's right text submits editProfile, and responseListener chains the
 * server replies: a successful edit refetches the profile, and the fetched profile is pushed to a
 * connected device and redrawn. Avatar changes go through crop callbacks, then an upload either to
 * object storage through the OSS SDK or through uploadBitmap.
 */
package com.tortavia.cling.social.userhome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.model.OssUploadParam;
import com.tortavia.cling.social.SyncMobileActivity;
import com.tortavia.cling.util.WheelView;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.ArrayWheelAdapter;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.PathConstants;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.AndroidVersion;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Screen state is held in fields shared by many listeners, so a row handler, the popup it opens
 * and the OK handler must all see the same selectedType, popupView and wheelCenter.
 */
public class SocialMyProfileActivity extends ClingBleBaseActivity {
  private final String logTag = "SocialMyProfileActivity";
  /**
   * Looks up a wheel inside the given root view and casts it; the root is the currently inflated
   * popup view, so the id must exist in that layout.
   */
  private WheelView getWheel(View rootview, int id) {
    LogUtil.info(logTag, "getwheel is in");
    return (WheelView)rootview.findViewById(id);
  }

  // view model
   private UserProfile2 cachedProfile = null;
  /**
   * cachedProfile is the last known saved profile and only feeds the display, while editProfile
   * collects unsaved edits and is what submitProfile sends; both are replaced from AppState in
   * onCreate, and cachedProfile again on each refreshViews.
   */
  private UserProfile2    editProfile = null;

  // OSS client
  private OSS ossClient = null;
  // Context
  private Context     context  = this;

  // inflater
  private LayoutInflater    inflater = null;

  // popupview
  private View          popupView    = null;
  /**
   * Replaced by each show*Popup call; the shared OK and Cancel listeners dismiss whichever window
   * was created last.
   */
  private PopupWindow   popupWindow  = null;
  /**
   * Set from the OSS token response in responseListener.
   */
  private OssUploadParam ossUploadParam;
  /**
   * Public URL of the last avatar uploaded through OSS, built in the upload success callback.
   */
  private String ossImageUrl =null;
  // wheel value
  private String[]          optionValues;
  /**
   * Country labels from a string array, listed in the location popup.
   */
  private String[]          countryNames;
  /**
   * Provinces of the chosen country; loadProvinces only replaces it for six known countries and
   * otherwise leaves the previous array in place.
   */
  private String[]          provinceNames;

  // wheel number
  private WheelView         wheelLeft    = null;
  /**
   * Only the center wheel receives values, through setupWheelValues, and okClickListener reads its
   * current item for types 5, 6, 8, 9 and 10.
   */
  private WheelView         wheelCenter  = null;
  private WheelView         wheelRight   = null;

  // temp gender
  private int               tempGender;

  //birthday
  private int               birthYear;
  /**
   * Birth fields hold a one-based month; initDatePicker converts it for the zero-based DatePicker.
   */
  private int               birthMonth;
  private int               birthDay;

  //number of countries
  private int               countryCount;

  // popup menu type
  private int selectedType;

  //density
  private float         density;
  /**
   * Display densities read in onCreate; density scales the 300-unit popup size to pixels.
   */
  private float         scaledDensity;

  // count provinces
  private int           provinceCount;

  //temp dst path
  String imageCropDstPath;

  /**
   * Final step after cropping: reads the cropped file named by imageCropDstPath, scales it, and
   * uploads it by one of two routes. Returns without touching anything if no crop path was
   * recorded. The isImageWrappedWithInfo flag and the intent are not read here.
   */
  private void onImageSelected(Intent imageReturnedIntent, boolean isImageWrappedWithInfo) {
    LogUtil.info(logTag, "onImageSelected mstrImageCropDstPath is " + imageCropDstPath);
    // An empty or null path means no crop was started on this screen, so there is nothing to
    // decode or delete.
    if (null == imageCropDstPath || imageCropDstPath.length() <= 0) {
      return;
    }
    // The same File object is used to decode and, at the end, to delete the temporary crop.
    File imgFile = new File(imageCropDstPath);
    // decodeFile yields null if the file is missing or not an image, in which case no upload or
    // loading message happens but the delete below still runs.
    Bitmap bPicture = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
    if (bPicture != null) {
      showLoadingMessage(getString(R.string.TEXT_SOCIAL_MYHOME_SUBMIT_AVATAR));
      // Shrinks the bitmap before upload; the original decoded bitmap is not reused after this.
      Bitmap bPictureCompress = GeoUtil.scaleBitmap(bPicture);
      // isPackageGeheat selects the OSS route; otherwise the image goes through uploadBitmap, but
      // only when a network requester exists.
      if (ClingCommonUtil.isPackageGeheat()){
        uploadAvatarToOss(bPictureCompress);
      }else if (null != networkRequester) {
        // The waiting dialog is dismissed in responseListener, by the picture-upload branch of
        // onResponse or by onNetworkFailed.
        showDefaultWaitingDialog();
        LogUtil.info(logTag, "uploadImage");
        // Passes 0 as the second argument and routes the server reply to responseListener, whose
        // picture-upload branch stores the returned URL in editProfile.avatar.
        uploadBitmap(
          bPictureCompress,
          0,
          responseListener
        );
      }
    }
    // Removes the temporary crop whether or not decoding succeeded, so each pick starts from an
    // empty crop target.
    imgFile.delete();
  }

  /**
   * Writes the bitmap to a PNG in the app's external files directory, then uploads that file
   * asynchronously to the avatar bucket with a key built from the user id and the same timestamp.
   * On success the public URL is stored in editProfile.avatar and shown; on failure the waiting
   * dialog is closed and an error toast shown on the UI thread.
   */
  private void uploadAvatarToOss(Bitmap bitmap) {
    long time = TimeUtils.getNowMillis();
    // The millisecond timestamp is shared by the local file name and the object key, so the two
    // can be matched; for time 123 the file is app_avatar_temp123.png.
    String fileName = "app_avatar_temp" + time + ".png";
    // getExternalFilesDir(null) can return null when external storage is unavailable, and then
    // this line throws before the try block.
    String cacheDirStr = getExternalFilesDir(null).getAbsolutePath() + File.separator + "imgcache_cloud";
    File cacheDir = new File(cacheDirStr);
    File file = new File(cacheDir, fileName);
    try {
      // Creates the imgcache_cloud folder on first use; mkdirs also creates missing parents.
      if (!cacheDir.exists()) {
        cacheDir.mkdirs();
      }
      // The file is only written when it does not exist yet; with a fresh timestamp per call that
      // is the normal case.
      if (!file.exists()) {
        try {
          file.createNewFile();
          // The stream is flushed and closed only when compress completes; an IOException skips
          // straight to the stack trace.
          BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
          bitmap.compress(Bitmap.CompressFormat.PNG,90,bufferedOutputStream);

          bufferedOutputStream.flush();
          bufferedOutputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }catch (Exception e){
      e.printStackTrace();
    }
    // A new OSS client is built on every upload, so nothing needs to be initialized beforehand.
    initOss();
    // For user id 42 and time 123 the key is app/avatar/userid_42_time123.png.
    String objectKey = "app/avatar/" + "userid_" + AppState.getInstance().getCurrentUserId() + "_time" + time + ".png";
    LogUtil.info(logTag, "ObjectKey is " + objectKey);
    // The request names the bucket, the object key and the local path written above; if writing
    // failed, the upload fails in onFailure.
    PutObjectRequest put = new PutObjectRequest("avatarbucket", objectKey, file.getPath());
    // 异步上传
    ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
      // Stores the new avatar URL in editProfile, so it is only sent to the server by the next
      // submitProfile.
      @Override
      public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        LogUtil.info(logTag, "UploadSuccess");

        LogUtil.info(logTag, "ETag:" + result.getETag());
        LogUtil.info(logTag, "RequestId:" + result.getRequestId());
        // The public URL is the fixed bucket host followed by the same object key used for the
        // upload.
        ossImageUrl = "http://avatarbucket.oss.example/" + objectKey;
        LogUtil.info(logTag, "strOssImgUrl:" + ossImageUrl);
        editProfile.avatar = ossImageUrl;
        // Shows the uploaded image; any download reply arrives in
        // responseListener.onFileDownloadResponse.
        loadRecyclingImage(avatarView, ossImageUrl, responseListener);
      }

      // Either exception may be null; the toast prefers the service exception and otherwise shows
      // the client one.
      @Override
      public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        // 请求异常
        if (clientExcepion != null) {
          // 本地异常如网络异常等
          clientExcepion.printStackTrace();
        }
        if (serviceException != null) {
          // 服务异常
          serviceException.printStackTrace();
        }
        // Dialog and toast are UI work, so they are posted through runOnUiThread.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dismissWaitingDialog();
            showErrorToast(serviceException != null ? serviceException : clientExcepion);
          }
        });
      }
    });
  }
  /**
   * Shows 0 to 3 of the popup's three wheels and fills values only in the one-wheel case, where
   * the center wheel gets listvalueCenter and is positioned at strcenterlastsetValue. Cases 2 and
   * 3 only change visibility, and any other number leaves visibility as the layout set it. Every
   * caller in this class passes 1 with values for the center.
   */
  private void setupWheels(
    View rootview,
    int number,
    String[] listvalueLeft,
    String[] listvalueCenter,
    String[] listValueRight,
    String strleftsetValue,
    String strcenterlastsetValue,
    String strrightlastsetValue,
    int typeValue
  ){
    // The wheels are looked up again for each popup because each popup inflates a new view tree;
    // wheelCenter then points into the current popup.
    wheelLeft = getWheel(rootview, R.id.Wheel_social_myprofile_NumChooseLeft);
    wheelCenter = getWheel(rootview, R.id.Wheel_social_myprofile_NumChooseCenter);
    wheelRight = getWheel(rootview, R.id.Wheel_social_myprofile_NumChooseRight);
    // number is the count of wheels to show.
    switch (number){
      case 0:
        wheelLeft.setVisibility(View.GONE);
        wheelCenter.setVisibility(View.GONE);
        wheelRight.setVisibility(View.GONE);
        break;
      case 1:
        wheelLeft.setVisibility(View.GONE);
        wheelCenter.setVisibility(View.VISIBLE);
        wheelRight.setVisibility(View.GONE);
        LogUtil.info(logTag, "centerlastsetValue is " + strcenterlastsetValue);
        // typeValue is passed through so setupWheelValues can enlarge text for the single-column
        // types.
        setupWheelValues(listvalueCenter,strcenterlastsetValue,typeValue);
        break;
      case 2:
        wheelLeft.setVisibility(View.VISIBLE);
        wheelCenter.setVisibility(View.GONE);
        wheelRight.setVisibility(View.VISIBLE);
        break;
      case 3:
        wheelLeft.setVisibility(View.VISIBLE);
        wheelCenter.setVisibility(View.VISIBLE);
        wheelRight.setVisibility(View.VISIBLE);
        break;
    }
  }
  // oss
  private void initOss() {
    // Credentials come from the server's file/oss/token endpoint through
    // OSSAuthCredentialsProvider, so no key is stored in the app.
    LogUtil.info(logTag, "initOss() is in");
    // The token URL is built on the same server base URL used for the profile requests.
    OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(ClingNetWorkService.mServerBaseUrl + "file/oss/token");
    // Timeouts are given in milliseconds: 15 * 1000 is 15000, fifteen seconds; up to 8 concurrent
    // requests and 2 retries after a failure.
    ClientConfiguration conf = new ClientConfiguration();
    conf.setConnectionTimeout(15 * 1000); // 连接超时
    conf.setSocketTimeout(15 * 1000); // socket超时
    conf.setMaxConcurrentRequest(8); // 最大并发请求数
    conf.setMaxErrorRetry(2); // 失败后最大重试次数
    String endpoint = "https://oss-cn-shanghai.aliyuncs.com";
    // Uses the application context so the client does not hold onto this activity.
    ossClient = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
  }

  /**
   * Chooses the province array for a country label and rebuilds the province list in
   * provinceLayout, then binds a click listener to each row. Labels are compared with the
   * localized country strings, so the input must be the displayed label, not a code such as CN.
   */
  private void loadProvinces(String strCountry) {
    // An unmatched country leaves provinceNames as it was, so the list built below is the one from
    // the previous match, if any.
    if (strCountry.equals(getString(R.string.Text_Unit_China))) {
      provinceNames = getResources().getStringArray(R.array.StringArray_social_myprofile_province);
    } else if (strCountry.equals(getString(R.string.Text_Unit_US))) {
      provinceNames = getResources().getStringArray(R.array.StringArray_social_myprofile_us_province);
    } else if (strCountry.equals(getString(R.string.Text_Unit_UK))) {
      provinceNames = getResources().getStringArray(R.array.StringArray_social_myprofile_uk_province);
    } else if (strCountry.equals(getString(R.string.Text_Unit_Germany))) {
      provinceNames = getResources().getStringArray(R.array.StringArray_social_myprofile_germany_province);
    } else if (strCountry.equals(getString(R.string.Text_Unit_Canada))) {
      provinceNames = getResources().getStringArray(R.array.StringArray_social_myprofile_canada_province);
    } else if (strCountry.equals(getString(R.string.Text_Unit_Taiwan))) {
      provinceNames = getResources().getStringArray(R.array.StringArray_social_myprofile_taiwan_province);
    }

    // With no province array yet, or an empty one, the layout and the click bindings are left
    // untouched.
    if (null != provinceNames && provinceNames.length > 0) {
      provinceCount = provinceNames.length;

      // Old rows are cleared first so switching country does not stack the new list on top of the
      // old one.
      provinceLayout.removeAllViews();

      // Each province becomes a centered, single-line, black, 16sp TextView inserted at its array
      // index, so child i of provinceLayout matches provinceNames[i].
      for (int i=0; i < provinceNames.length; i++) {
        TextView mtextView = new TextView(this);
        mtextView.setSingleLine(true);
        mtextView.setLayoutParams(
          new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
          )
        );
        mtextView.setTextColor(getResources().getColor(R.color.black));
        mtextView.setGravity(Gravity.CENTER);
        mtextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        mtextView.setText(provinceNames[i]);
        provinceLayout.addView(mtextView, i);
      }

      // Must run after the rows are added, since it walks provinceLayout by provinceCount.
      bindProvinceClicks();
    }
  }

  /**
   * Builds the parameter map from editProfile plus the nickname and signature fields and queues
   * one setUserProfile request. Replies go to responseListener; the caller, onNavText1Clicked, has
   * already shown the waiting dialog.
   */
  protected void submitProfile() {
    Map<String, Object> params = new HashMap<String, Object>();
    // The avatar is taken from editProfile, which the upload callbacks update, so an uploaded
    // avatar is only saved on the server by this call.
    params.put("avatar", editProfile.avatar);

    // Nickname and signature are read straight from the edit fields, not from editProfile, and are
    // left out of the map when empty.
    if (nicknameEdit.getText().toString().length() > 0)
      params.put("nickname", nicknameEdit.getText().toString());

    // The remaining values are whatever the popups' OK handler last stored; career is sent under
    // the key industry.
    params.put("gender", editProfile.gender);
    params.put("birthdate", editProfile.birthDate);
    params.put("height", editProfile.height);
    params.put("weight", editProfile.weight);
    params.put("location", editProfile.location);
    params.put("province", editProfile.province);
    params.put("industry", editProfile.career);
    params.put("stridelength", editProfile.strideLength);
    params.put("runlength", editProfile.runLength);

    if(signatureEdit.getText().toString().length() > 0)
      params.put("signature", signatureEdit.getText().toString());

    // The request carries the same listener that handles image, token and profile replies, so
    // onResponse must tell them apart by URL.
    UploadRequest req = new UploadRequest("setUserProfile", params, this.responseListener);
    try {
      // With no network service the request is silently dropped.
      if(null != this.networkService) this.networkService.addRequest(req);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the index of the first element equal to strValue, or -1 when strValue is null or
   * absent; with duplicates the earliest wins. strArr and its elements must be non-null.
   */
  protected int indexOfValue(String[] strArr, String strValue) {
    if (null != strValue) {
      for (int i=0; i < strArr.length; i++) {
        if (strArr[i].equals(strValue)) {
          LogUtil.info(logTag, "strArr member matched");
          return i;
        }
      }
    }
    // Example: searching for "170" plus the centimeter unit in a height array returns that entry's
    // index, while a stored height with no matching entry gives -1.
    return -1;
  }

  /**
   * Takes a one-based month and converts it for DatePicker, whose months run 0 to 11, so month 6
   * becomes index 5; no change listener is attached.
   */
  protected void initDatePicker(int y, int m, int d) {
    datePicker.init(y, m-1, d, null);
  }
  /**
   * Fills the location popup's country list and sets the country and province labels from
   * editProfile. Several spellings of China, including the code CN, are shown as the localized
   * China label; a null location shows as empty. The province list is only enabled for the six
   * countries that have a province array.
   */
  protected void setupCountries(String[] countries, int countCount) {
    String strCountry = null;

    LogUtil.info(logTag, "mPreWriteUserProfileModel.mLocation is " + editProfile.location);
    // The equals calls are made on the literals, so a null location is safe here.
    if ("CN".equals(editProfile.location) || "China(PRC)".equals(editProfile.location) || "中国".equals(editProfile.location) || "中國".equals(editProfile.location)) {
      strCountry = getString(R.string.Text_Unit_China);
    } else {
      strCountry = editProfile.location == null ? "" : editProfile.location;
    }

    // countryText and the layouts must already point into the current popup; the location row
    // handler looks them up before calling this.
    countryText.setText(strCountry);

    // countryLayout is not cleared first; it comes from a freshly inflated popup, so it starts
    // empty.
    for (int i=0; i < countCount; i++) {
      TextView mtextView = new TextView(this);
      mtextView.setSingleLine(true);
      mtextView.setLayoutParams(
        new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT
        )
      );
      mtextView.setTextColor(getResources().getColor(R.color.black));
      mtextView.setGravity(Gravity.CENTER);
      mtextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
      mtextView.setText(countries[i]);
      countryLayout.addView(mtextView, i);
    }

    // Compares the shown label, after the China mapping, with the six localized names.
    String strCountryShow = countryText.getText().toString();
    if (strCountryShow.equals(getString(R.string.Text_Unit_China)) || strCountryShow.equals(getString(R.string.Text_Unit_US)) ||
      strCountryShow.equals(getString(R.string.Text_Unit_UK)) || strCountryShow.equals(getString(R.string.Text_Unit_Canada)) ||
      strCountryShow.equals(getString(R.string.Text_Unit_Germany)) || strCountryShow.equals(getString(R.string.Text_Unit_Taiwan))
      ) {
      // For these countries the stored province is shown and can be edited.
      provinceScroll.setEnabled(true);
      provinceScroll.setVisibility(View.VISIBLE);
      provinceText.setText(editProfile.province);
      provinceText.setEnabled(true);
    }else {
      // For any other country the province list is hidden and the label cleared, so OK later
      // stores an empty province.
      provinceScroll.setEnabled(false);
      provinceScroll.setVisibility(View.INVISIBLE);
      provinceText.setText("");
      provinceText.setEnabled(false);
    }

    // loadProvinces is called for every country, but only rebuilds the list when one of the six is
    // matched.
    loadProvinces(strCountry);
  }
  /**
   * Fills the center wheel with values and selects the entry equal to strcenterlastsetValue. Types
   * 5, 6, 8, 9 and 10 get larger text and five visible rows. A list of two or fewer entries is not
   * cyclic, so it cannot wrap past its ends.
   */
  protected void setupWheelValues(String[]values, String strcenterlastsetValue, int iType) {
   // Read before the null check below, so values must not be null even when the wheel is missing.
   int Length = values.length;

    LogUtil.info(logTag, "centerlastsetValue is " + strcenterlastsetValue);
   // Without a center wheel there is nothing to configure.
   if(wheelCenter == null){
    return;
  }
   // Setting the adapter before choosing the current item ensures the index refers to this list.
   wheelCenter.setAdapter(new ArrayWheelAdapter(values));
   // height, weight, profession, stride and run stride
   if(
    iType == 5 ||
    iType == 6 ||
    iType == 8 ||
    iType == 9 ||
    iType == 10 ){
    // Item text is 22sp and the selected value 26sp, both converted to pixels.
    wheelCenter.setTextsize(ClingCommonUtil.spToPx(22));
    wheelCenter.setvalueTextsize(ClingCommonUtil.spToPx(26));
    wheelCenter.setVisibleItems(5);
  }
   // A value with no matching entry yields -1, which is passed on to setCurrentItem unchanged.
   int centerIndex = indexOfValue(values, strcenterlastsetValue);
   wheelCenter.setCurrentItem(centerIndex);
   // Example: a profession list of 12 entries wraps around, while a 2-entry list stops at its
   // ends.
   if(Length <= 2){
     wheelCenter.setCyclic(false); 
   }
   else wheelCenter.setCyclic(true);
  
 }
  /**
   * Resolves the picked image's URI from the returned intent and starts a square 1000 by 1000 crop
   * into the temporary face file; the crop result later reaches onResult1001.
   */
  @Override
  protected void onResultIntent(Intent data) {
    Uri imageUri = resolveImageUri(data);
    // Records where the crop will be written so onImageSelected can read and then delete it.
    imageCropDstPath = PathConstants.tempFacePath;
    cropImage(imageUri, PathConstants.tempFaceUri, 1000,1000);
  }

  /**
   * Crops the image already stored at the temporary face path in place, using the same URI as
   * source and destination, at 1000 by 1000.
   */
  @Override
  protected void onResult1000(Intent data) {
    imageCropDstPath =PathConstants.tempFacePath;
    Uri imgUri = PathConstants.tempFaceUri;
    // On Android 7.0 and later, file URIs may not be shared with other apps, so a FileProvider
    // content URI is used; its authority must match the provider declared for the package.
    if (AndroidVersion.isAtLeastNougat()) {
      imgUri = FileProvider.getUriForFile(this,this.getApplicationInfo().packageName + ".fileprovider",
                      new File(PathConstants.tempFacePath).getAbsoluteFile());
    }

    cropImage(imgUri,imgUri, 1000,1000);
  }

  /**
   * Called when the crop returns; hands off to onImageSelected to upload the cropped file.
   */
  @Override
  protected void onResult1001(Intent data) {
    onImageSelected(data, true);
  }

  /**
   * Highlights the woman icon for gender 1 and the man icon for any other value, matching
   * refreshViews, which treats only 0 as male; both icons must already be found in the gender
   * popup.
   */
  protected void setGenderIcons(int gender) {
    if (gender == 1) {
      womanIcon.setImageResource(R.drawable.profile_woman_button_highlight_2x);
      manIcon.setImageResource(R.drawable.profile_man_button_2x);
    } else {
      womanIcon.setImageResource(R.drawable.profile_woman_button_2x);
      manIcon.setImageResource(R.drawable.profile_man_button_highlight_2x);
    }
  }

  /**
   * Once the network is ready, starts loading the cached avatar URL. For isPackageGeheat, URLs
   * containing the host marker checked here are skipped; refreshViews shows the default avatar for
   * that case.
   */
  @Override
  protected void onNetworkReady() {
    if(cachedProfile!=null&&cachedProfile.avatar!=null&&cachedProfile.avatar.length()>0){
      if(ClingCommonUtil.isPackageGeheat()
              && cachedProfile.avatar.contains("avatarfiles.example")){
        return;
      }
      String strAvatar = cachedProfile.avatar;
      LogUtil.info(logTag,"onNetworkServiceConnected strAvatar is "+strAvatar);
      // The two true flags are passed on to loadRecyclingImage; the image reply arrives in
      // responseListener.
      loadRecyclingImage(avatarView,strAvatar,responseListener,true,true);
    }
  }

  /**
   * Maps a row's type code to the popup layout it needs: one wheel popup for types 5, 6, 8, 9 and
   * 10, and dedicated popups for location, gender and birthday. Unknown codes open nothing,
   * leaving popupView as it was.
   */
  protected void showPopupForType(int type) {
    switch (type) {
      case 5: // height
      case 6: // weight
      case 8: // profession
      case 9: // stride
      case 10: // run stride
        showGeneralPopup();
        break;
      case 7: // location
        showLocationPopup();
        break;
      case 3: // gender
        showGenderPopup();
        break;
      case 4: // birthday
        showDatePickerPopup();
        break;
    }
  }
  /**
   * Point into whichever popup was shown last; every popup wires them to the shared
   * okClickListener and cancelClickListener.
   */
  private Button okButton = null;
  private Button cancelButton = null;

  private ImageView manIcon   = null;
  private ImageView womanIcon = null;

  /**
   * Opens the phone-binding screen; its label changes with whether a phone number is stored.
   */
  private Button    syncMobileButton = null;

  //! navigation bar
  @Override
  protected void findNavigationBar() {
    // Gives the base activity the navigation bar from this screen's layout.
    navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_social_myprofle_navigationbarview);
  }

  /**
   * Nothing to do when the device communication service connects; the service is used later when a
   * fetched profile arrives.
   */
  @Override
  protected void onCommServiceReady() {

  }

  /**
   * The right navigation text is the Done action: the waiting dialog stays up until
   * responseListener dismisses it after the edit reply or a network failure.
   */
  @Override
  protected void onNavText1Clicked() {
    showDefaultWaitingDialog();
    this.submitProfile();
  }

  /**
   * Handles the avatar menu built in onCreateContextMenu: item 0 opens the camera and 1 the album,
   * and item 2, cancel, only closes the menu.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    if (item.getItemId() == 0) {
        openCamera();
    }
    else if (item.getItemId() == 1) {
        openAlbum();
    }
    // The base handler is called for every item, including the two handled above.
    return super.onContextItemSelected(item);
  }

  /**
   * Sets up the navigation bar, loads both profiles from AppState, finds the views and attaches a
   * handler to each row. Each row handler follows one pattern: set selectedType, open the popup,
   * look up its widgets, then seed them from editProfile. The popups' OK listener reads the same
   * selectedType to store the result.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtil.init(logTag);
    // Set so the base class connects the network service, which later leads to onNetworkReady.
    this.needNetworkService = true;
    // navigationBar is used right after super.onCreate, so this relies on the base class having
    // set the layout and called findNavigationBar by then.
    navigationBar.setNavTitle(R.string.Text_social_myprofle_Navigationbar);
    navigationBar.setNavRightText(R.string.Text_social_myprofile_NavRightDone);
    navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
    // The isPackageGeheat build draws the Done text in light gray instead of white.
    if (ClingCommonUtil.isPackageGeheat()){
      navigationBar.setNavRightTextColor(getResources().getColor(R.color.tortavia_font_light_gray));
    }

    // This screen does not use pull-to-refresh or load-more on the base list, if one exists.
    if (this.refreshListView != null) {
       this.refreshListView.setPullLoadEnable(false);
       this.refreshListView.setPullRefreshEnable(false);
    }
     // cachedProfile feeds the display and editProfile receives edits; both are assumed non-null,
     // since their avatars are logged next.
     cachedProfile = AppState.getInstance().getCachedUserInfo();
     editProfile = AppState.getInstance().getSecondaryUserInfo();

    LogUtil.info(logTag, "onCreate mUserProfileModel.mAvatar is " + this.cachedProfile.avatar);

    LogUtil.info(logTag, "onCreate mPreWriteUserProfileModel.mAvatar is " + this.editProfile.avatar);

    // widget init
    this.findViews();
    // Fills DisplayMetrics for the default display; density later sizes the popups.
    DisplayMetrics dm = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(dm);
    density = dm.density;
    scaledDensity = dm.scaledDensity;
    LogUtil.info(logTag, "Density is " + density);
    LogUtil.info(logTag, "scaledDensity is " + scaledDensity);
    // The inflater is needed by every show*Popup call.
    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // View event
    syncMobileButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View $) {
             // Opens the phone-binding screen.
             startPage(SyncMobileActivity.class);
           }
    });

    // The nickname is copied to editProfile when an editor action such as Done is pressed;
    // returning false lets the keyboard handle the action as usual.
    nicknameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // submitProfile reads the edit field directly, so the value sent does not depend on this
        // copy.
        editProfile.nickName = nicknameEdit.getText().toString();
        LogUtil.info(logTag, "mPreWriteUserProfileModel.mMemberNickName is " + editProfile.nickName);
        return false;
      }
    });

    signatureEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        editProfile.signature = signatureEdit.getText().toString();

        LogUtil.info(logTag, "mPreWriteUserProfileModel.mMemberSign is " + editProfile.signature);
        return false;
      }
    });

    // Birthday row: opens the date popup, then seeds the picker from the stored birth date.
    ageRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectedType = 4;
        showPopupForType(selectedType);

        // The picker lives in the popup just inflated by showPopupForType, so this lookup must
        // come after that call.
        datePicker = (DatePicker) popupView.findViewById(R.id.datePicker_social_myprofile_birthday);
        // Blocking descendant focus stops the picker's text fields from taking focus and bringing
        // up the keyboard.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        // The check reads cachedProfile while the parse below reads editProfile; without a saved
        // birth date the picker starts at a fixed default.
        if (cachedProfile.birthDate == null) {
          birthYear = 1980;
          birthMonth = 6;
          birthDay = 15;
        } else {
          // parseBirthday returns year, one-based month and day at indexes 0, 1 and 2.
          int[] birthdayInfo = DateUtil.parseBirthday(editProfile.birthDate);
          // The isPackageGeheat build stores birth dates with a time part, so a parser aware of it
          // replaces the first result.
          if (ClingCommonUtil.isPackageGeheat()){
            birthdayInfo = DateUtil.parseBirthdayWithMillis(editProfile.birthDate);
          }
          birthYear = birthdayInfo[0];
          birthMonth = birthdayInfo[1];
          birthDay = birthdayInfo[2];
        }

        // The one-based month is converted inside initDatePicker.
        initDatePicker(birthYear, birthMonth, birthDay);
        // Capping the picker at the current time keeps a birth date from falling in the future.
        final long now = DateUtil.getCurrentMillis();
        //设置最大时间为当前日期
        datePicker.setMaxDate(now);
      }
    });

    // Gender row: opens the gender popup and keeps the pick in tempGender until OK copies it to
    // editProfile, so Cancel discards it.
    genderRow.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View $) {
        selectedType = 3;
        showPopupForType(selectedType);
        manIcon = (ImageView) popupView.findViewById(R.id.Image_social_myprofile_popgenderman);
        womanIcon = (ImageView) popupView.findViewById(R.id.Image_social_myprofile_popgenderwoman);

        // Starts from the pending value so reopening the popup shows the last accepted choice.
        tempGender = editProfile.gender;
        setGenderIcons(editProfile.gender);

        // Tapping an icon highlights it, dims the other and sets tempGender to 0 for man or 1 for
        // woman.
        manIcon.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            LogUtil.info(logTag, "man clicked");
            womanIcon.setImageResource(R.drawable.profile_woman_button_2x);
            manIcon.setImageResource(R.drawable.profile_man_button_highlight_2x);
            tempGender = 0;
          }
        });
        womanIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            LogUtil.info(logTag, "woman clicked");

            womanIcon.setImageResource(R.drawable.profile_woman_button_highlight_2x);
            manIcon.setImageResource(R.drawable.profile_man_button_2x);
            tempGender = 1;
          }
        });
      }
    });

    // Height row: opens the one-wheel popup with the height list and selects the current height.
    heightRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectedType = 5;
        showPopupForType(selectedType);
        // Builds the wheel key by truncating the height and adding the centimeter unit, so 172.6
        // becomes "172" plus the unit; it must match an entry exactly to be selected.
        String heightValue = (int)editProfile.height + getString(R.string.Text_Unit_CentiMeter);

        optionValues = getResources().getStringArray(R.array.StringArray_social_myprofile_height);
        // One wheel, center only, with the height list and the current value; the other arguments
        // are unused for this case.
        setupWheels(popupView,1,null,optionValues,null,null,heightValue,null,selectedType);
      }
    });

    // Weight row: same flow as height, using the kilogram unit and weight list.
    weightRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectedType = 6;
        showPopupForType(selectedType);

        // The weight is truncated to whole kilograms to match the wheel entries.
        String weightValue = (int)editProfile.weight + getString(R.string.Text_Unit_KiloGram);

        optionValues = getResources().getStringArray(R.array.StringArray_social_myprofile_weight);
        setupWheels(popupView,1,null,optionValues,null,null,weightValue,null,selectedType);
      }
    });

    // Stride row: same one-wheel flow with the stride list; the row is hidden in findViews.
    strideRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectedType = 9;
        showPopupForType(selectedType);

        String strideValue = (int)editProfile.strideLength + getString(R.string.Text_Unit_CentiMeter);
        optionValues = getResources().getStringArray(R.array.StringArray_social_myprofile_stride);
        setupWheels(popupView,1,null,optionValues,null,null,strideValue,null,selectedType);
      }
    });

    // Run stride row: same one-wheel flow; runLength is appended without a cast, unlike the other
    // numeric rows.
    runStrideRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectedType = 10;
        showPopupForType(selectedType);

        String runStrideValue = editProfile.runLength + getString(R.string.Text_Unit_CentiMeter);
        optionValues = getResources().getStringArray(R.array.StringArray_social_myprofile_runLength);
        setupWheels(popupView,1,null,optionValues,null,null,runStrideValue,null,selectedType);
      }
    });

    // Location row: opens the location popup, looks up its widgets, and fills the country and
    // province lists from editProfile.
    locationRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectedType = 7;
        showPopupForType(selectedType);

        String strProvince, strCountry;

        // Only the code CN is translated to the China label here; setupCountries accepts more
        // spellings.
        strProvince = editProfile.province;
        strCountry = editProfile.location == null ? "" : editProfile.location;
        if (strCountry.equals("CN")) {
          strCountry = getString(R.string.Text_Unit_China);
        }
        // Loaded fresh each time so countryCount below matches the list being drawn.
        countryNames = getResources().getStringArray(R.array.StringArray_social_myprofile_country);

        LogUtil.info(logTag, "Province is " + strProvince);
        LogUtil.info(logTag, "Country is " + strCountry);

        // Picks the province list for the stored country; setupCountries later calls
        // loadProvinces, which repeats this choice and builds the rows.
        if (strCountry.equals(getString(R.string.Text_Unit_China))) {
          provinceNames = getResources().getStringArray(R.array.StringArray_social_myprofile_province);
        } else if (strCountry.equals(getString(R.string.Text_Unit_US))) {
          provinceNames = getResources().getStringArray(R.array.StringArray_social_myprofile_us_province);
        } else if (strCountry.equals(getString(R.string.Text_Unit_UK))) {
          provinceNames = getResources().getStringArray(R.array.StringArray_social_myprofile_uk_province);
        } else if (strCountry.equals(getString(R.string.Text_Unit_Germany))) {
          provinceNames = getResources().getStringArray(R.array.StringArray_social_myprofile_germany_province);
        } else if (strCountry.equals(getString(R.string.Text_Unit_Canada))) {
          provinceNames = getResources().getStringArray(R.array.StringArray_social_myprofile_canada_province);
        } else if (strCountry.equals(getString(R.string.Text_Unit_Taiwan))) {
          provinceNames = getResources().getStringArray(R.array.StringArray_social_myprofile_taiwan_province);
        }
        // These fields must point into the new popup before setupCountries and bindCountryClicks
        // use them.
        countryScroll = (ScrollView) popupView.findViewById(R.id.scrollView_social_myprofile_country);
        provinceScroll = (ScrollView) popupView.findViewById(R.id.scrollView_social_myprofile_province);
        countryLayout = (LinearLayout) popupView.findViewById(R.id.Layout_social_myprofile_country);
        provinceLayout = (LinearLayout) popupView.findViewById(R.id.Layout_social_myprofile_province);
        countryText = (TextView) popupView.findViewById(R.id.Text_social_myprofile_poplocationcountry);
        provinceText = (TextView) popupView.findViewById(R.id.Text_social_myprofile_poplocationprovince);

        //setup data
        countryCount = countryNames.length;
        // Draws the country rows first so bindCountryClicks finds countryCount children in
        // countryLayout.
        setupCountries(countryNames, countryCount);
        bindCountryClicks();

        // Tapping the country label reveals the country list, which picking a country hides again.
        countryText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            countryScroll.setVisibility(View.VISIBLE);
          }
        });

        // Tapping the province label enables and reveals the province list.
        provinceText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            provinceScroll.setEnabled(true);
            provinceScroll.setVisibility(View.VISIBLE);
          }
        });
      }
    });

    // Profession row: one-wheel flow with the profession list, selected by the stored text as is.
    professionRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectedType = 8;
        showPopupForType(selectedType);

        String professionValue = editProfile.career;
        optionValues = getResources().getStringArray(R.array.StringArray_social_myprofile_profession);
        setupWheels(popupView,1,null,optionValues,null,null,professionValue,null,selectedType);
      }
    });


    // Tapping the avatar opens the context menu registered below, offering camera, album and
    // cancel.
    this.avatarView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openContextMenu(view);
        }
    });
    this.registerForContextMenu(avatarView);
  }

  /**
   * Builds the avatar menu only for the avatar view; item ids 0, 1 and 2 are the ones
   * onContextItemSelected checks.
   */
  @Override
  public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    if (v.equals(avatarView)) {
      menu.add(0,0,0,getString(R.string.TEXT_SOCIAL_POST_CAMERA));
      menu.add(0,1,0,getString(R.string.TEXT_SOCIAL_POST_ALBUM));
      menu.add(0,2,0,getString(R.string.Text_Cancel));
    }
    super.onCreateContextMenu(menu, v, menuInfo);
  }

  /**
   * The device communication service is bound in onResume and released here, so it is only held
   * while the screen is in front.
   */
  @Override
  protected void onPause() {
    // Unbinds before the base class pauses.
    this.unbindClingCommService();
    super.onPause();
  }
  /**
   * Nothing to refresh; the screen redraws from AppState in onResume.
   */
  @Override
  protected  void onRefresh(){

  }
  /**
   * Redraws from the current cached profile before binding the communication service, then lets
   * the base class resume.
   */
  @Override
  protected void onResume() {
    LogUtil.info(logTag, "OnResume is in");

    this.refreshViews();
    //Services
    this.bindClingCommService();

    super.onResume();
  }

  /**
   * Reloads cachedProfile from AppState and writes every field to its row. It runs on each resume
   * and after a fetched profile arrives, so rows show the last saved values and any unsaved edits
   * only remain in editProfile.
   */
  protected void refreshViews() {
    cachedProfile = AppState.getInstance().getCachedUserInfo();
    memberIdText.setText(String.valueOf(cachedProfile.userId));

    // In the isPackageGeheat build, avatars with the host marker checked here, or none at all, get
    // the default drawable; others are loaded here.
    if(ClingCommonUtil.isPackageGeheat()){
      LogUtil.info(logTag, "mUserProfileModel.mAvatar is "+cachedProfile.avatar);
      if(cachedProfile.avatar != null && cachedProfile.avatar.length() > 0
              && !cachedProfile.avatar.contains("avatarfiles.example")) {
        loadRecyclingImage(avatarView, cachedProfile.avatar, responseListener);
      }else {
        avatarView.setImageResource(R.drawable.weide_default_avatar);
      }
    }

    // Setting the edit fields resets any typed but unsubmitted text to the saved values.
    nicknameEdit.setText(cachedProfile.nickName);
    signatureEdit.setText(cachedProfile.signature);
    // Gender 0 shows male and any other value female.
    genderText.setText(
      getString(cachedProfile.gender==0? R.string.TEXT_GENDER_MALE: R.string.TEXT_GENDER_FEMALE)
    );

    // Shows age in years; the isPackageGeheat build replaces it with the birthday below.
    ageText.setText(String.valueOf(DateUtil.getAgeInYears(cachedProfile.birthDate)));
    if(ClingCommonUtil.isPackageGeheat()){
      //直接显示生日
      ageTitleText.setText(R.string.TEXT_BIRTHDAY);
      // parseDateParts gives year, month and day; %02d pads month and day to two digits, so a
      // month of 3 prints as 03.
      int[] ymd = TimeUtils.parseDateParts(cachedProfile.birthDate);
      ageText.setText(String.format("%d-%02d-%02d",ymd[0],ymd[1],ymd[2]));
    }

    // The int cast truncates, so 172.6 shows as 172 plus the unit.
    heightText.setText((int) cachedProfile.height +
      getString(R.string.Text_Unit_CentiMeter)
    );
    weightText.setText((int) cachedProfile.weight +
      getString(R.string.Text_Unit_KiloGram)
    );

    // %.0f rounds the stride to a whole number instead of truncating.
    strideText.setText(String.format("%.0f%s", cachedProfile.strideLength, getString(R.string.Text_Unit_CentiMeter)));
    runStrideText.setText(cachedProfile.runLength + getString(R.string.Text_Unit_CentiMeter));

    // A province is shown in preference to the country; with neither, the row keeps its previous
    // text.
    if (cachedProfile.province != null && cachedProfile.province.length() > 0) {
      locationText.setText(cachedProfile.province);
    } else if (cachedProfile.location != null && cachedProfile.location.length() > 0) {
      locationText.setText(cachedProfile.location.equals("CN")?
        getString(R.string.Text_Unit_China) :
        cachedProfile.location
      );
    }


    professionText.setText(cachedProfile.career);
    // Both flavour checks hide the phone-binding block; the isPackageGeheat build also hides the
    // signature.
    if(ClingCommonUtil.isPackageEtehealth()){
      syncMobileLayout.setVisibility(View.GONE);
    }
    if(ClingCommonUtil.isPackageGeheat()){
      syncMobileLayout.setVisibility(View.GONE);
      //隐藏签名配置
      signatureLayout.setVisibility(View.GONE);
    }

    // With a stored phone the button shows the change label followed by the number; otherwise the
    // bind prompt is converted to half-width characters.
    if (cachedProfile.phone != null && cachedProfile.phone.length() > 0) {
      syncMobileButton.setText(getString(R.string.Btn__social_ChangeMobilePhone)+cachedProfile.phone);
      syncMobileText.setText(R.string.TextView_ChangeMobile);
    }else {
      syncMobileText.setText(ClingCommonUtil.toHalfWidth(getString(R.string.TextView_SyncMobile)));
    }
  }

  //! Init
  protected void findViews() {
    // All views used by onCreate's listeners and by refreshViews are found here, so findViews must
    // run before either.
    memberIdText = (TextView) findViewById(R.id.Text_social_myprofle_memberid);
    avatarView = (RecyclingImageView) findViewById(R.id.Image_social_myprofle_useravatar);
    nicknameRow = (TableRow) findViewById(R.id.TableRow_social_myprofle_nickname);
    nicknameEdit = (EditText) findViewById(R.id.EditText_social_myprofle_usernickname);
    signatureEdit = (EditText) findViewById(R.id.EditText_social_myprofle_usersignature);
    signatureLayout = (RelativeLayout) findViewById(R.id.Layout_social_myprofle_signature);
    genderRow = (TableRow) findViewById(R.id.TableRow_social_myprofle_gender);
    genderText = (TextView) findViewById(R.id.Text_social_myprofle_usergender);
    ageRow = (TableRow) findViewById(R.id.TableRow_social_myprofle_age);
    ageTitleText = (TextView) findViewById(R.id.Text_social_myprofle_agetitle);
    ageText = (TextView) findViewById(R.id.Text_social_myprofle_userage);
    heightRow = (TableRow) findViewById(R.id.TableRow_social_myprofle_height);
    heightText = (TextView) findViewById(R.id.Text_social_myprofle_userheight);
    weightRow = (TableRow) findViewById(R.id.TableRow_social_myprofle_weight);
    weightText = (TextView) findViewById(R.id.Text_social_myprofle_userweight);
    locationRow = (TableRow) findViewById(R.id.TableRow_social_myprofle_location);
    // The location row is explicitly enabled; its click handler opens the location popup.
    locationRow.setEnabled(true);
    locationText = (TextView) findViewById(R.id.Text_social_myprofle_userlocation);
    professionRow = (TableRow) findViewById(R.id.TableRow_social_myprofle_profession);
    professionText = (TextView) findViewById(R.id.Text_social_myprofle_userprofession);

    syncMobileButton = (Button) findViewById(R.id.Button_social_myprofile_syncmobile);
    syncMobileText = (TextView)findViewById(R.id.TextView_SyncMobile);
    syncMobileLayout = (LinearLayout)findViewById(R.id.Llay_MyProfile_SyncMobile);

    strideRow = findViewById(R.id.TableRow_social_myprofle_stride);
    strideText = (TextView) findViewById(R.id.Text_social_myprofle_userstride);
    runStrideRow = findViewById(R.id.TableRow_social_myprofle_runstride);
    runStrideText = (TextView) findViewById(R.id.Text_social_myprofle_userrunstride);
    //隐藏步幅设置
    strideRow.setVisibility(View.GONE);
    // Both stride rows are hidden, so their popups cannot be opened from this screen.
    runStrideRow.setVisibility(View.GONE);
  }

  /**
   * Supplies this screen's layout to the base activity.
   */
  @Override
  protected void setActivityContentLayout() {
    this.setContentView(R.layout.activity_social_myprofile);
  }

  /**
   * Row and label views from the main layout, assigned in findViews.
   */
  private TextView memberIdText = null;
  private RecyclingImageView avatarView = null;
  private EditText nicknameEdit = null;
  private EditText signatureEdit = null;
  private RelativeLayout signatureLayout;
  private TableRow nicknameRow = null;

  private TableRow genderRow = null;
  private TextView genderText = null;

  private TableRow ageRow = null;
  private TextView ageTitleText = null;
  private TextView ageText = null;

  private TableRow heightRow = null;
  private TextView heightText = null;

  private TableRow weightRow = null;
  private TextView weightText = null;

  private TableRow locationRow = null;
  private TextView locationText = null;

  private TableRow professionRow = null;
  private TextView professionText = null;

  /**
   * Assigned from the current date popup by the birthday row handler and read by okClickListener.
   */
  private DatePicker datePicker = null;

  /**
   * Popup widgets for the location picker, reassigned each time that popup opens.
   */
  private ScrollView countryScroll = null;
  private ScrollView provinceScroll = null;
  private LinearLayout spareLayout = null;
  private LinearLayout countryLayout = null;
  private LinearLayout provinceLayout = null;
  /**
   * Labels inside the location popup showing the chosen country and province; okClickListener
   * copies them to editProfile.
   */
  private TextView countryText = null;        //弹出框中国家的Text位置
  private TextView provinceText = null;       //弹出框中省份的Text位置

  private View strideRow = null;
  private TextView strideText = null;

  private TextView syncMobileText = null;
  private LinearLayout syncMobileLayout = null;

  private View runStrideRow = null;
  private TextView runStrideText = null;

  /**
   * Text for the birthday row after OK: the age in years, or for the isPackageGeheat build the
   * first ten characters of the stored date, its date part. Returns an empty string when no birth
   * date is set.
   */
  protected String getBirthdayText() {
    String birthdayText = "";
    // Only a non-null birth date is formatted; the age call is made even when the flavour text
    // replaces it.
    if (editProfile.birthDate != null)  {
      birthdayText = String.valueOf(DateUtil.getAgeInYears(editProfile.birthDate));
      if (ClingCommonUtil.isPackageGeheat()){
        // The length of the sample pattern string is 10, matching the yyyy-MM-dd prefix written by
        // okClickListener.
        int birthdayLength = "2017/09/26".length();
        birthdayText  = editProfile.birthDate.substring(0,birthdayLength);
      }
    }

    return birthdayText;
  }
  /**
   * Attaches a click handler to each of the first countryCount children of countryLayout; each
   * child must be a TextView. A pick sets the country label, hides the list, and either rebuilds
   * the province list or clears the province.
   */
  protected void bindCountryClicks() {
    for (int i=0; i < countryCount; i++) {
      // child is captured by the listener, so each handler reads its own row's text.
      TextView child = (TextView)countryLayout.getChildAt(i);
      child.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          LogUtil.info(logTag, "textview onclick is in ");
          countryText.setText(child.getText().toString());
          countryScroll.setVisibility(View.INVISIBLE);

          String strCountryShow = countryText.getText().toString();
          if (strCountryShow.equals(getString(R.string.Text_Unit_China)) || strCountryShow.equals(getString(R.string.Text_Unit_US)) ||
            strCountryShow.equals(getString(R.string.Text_Unit_UK)) || strCountryShow.equals(getString(R.string.Text_Unit_Canada)) ||
            strCountryShow.equals(getString(R.string.Text_Unit_Germany)) || strCountryShow.equals(getString(R.string.Text_Unit_Taiwan))
            ) {
            provinceScroll.setEnabled(true);
            provinceScroll.setVisibility(View.VISIBLE);
            provinceText.setEnabled(true);
            // Rebuilds the province list for the chosen label before the first province is
            // preselected.
            loadProvinces(countryText.getText().toString());
            // Assumes the chosen country's province array is non-empty; index 0 becomes the
            // default province.
            provinceText.setText(provinceNames[0]);
          }else {
            provinceScroll.setEnabled(false);
            provinceScroll.setVisibility(View.INVISIBLE);
            provinceText.setText("");
            provinceText.setEnabled(false);
          }
        }
      });
    }
  }

  /**
   * Attaches a click handler to each of the first provinceCount children of provinceLayout; a pick
   * copies its text to the province label and hides the list.
   */
  protected void bindProvinceClicks() {
    for (int i=0; i < provinceCount; i++) {
      // loadProvinces sets provinceCount to the number of rows it added, so the loop matches the
      // rows.
      TextView child = (TextView)provinceLayout.getChildAt(i);
      child.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          LogUtil.info(logTag, "textview province onclick is in ");
          provinceText.setText(child.getText().toString());
          provinceScroll.setVisibility(View.INVISIBLE);
        }
      });
    }
  }

  /**
   * Inflates the date popup, wires its OK and Cancel buttons to the shared listeners and shows it
   * centered. The three popup methods that follow do the same with their own layouts and button
   * ids, replacing popupView, popupWindow and both button fields each time.
   */
  protected void showDatePickerPopup() {
    popupView = inflater.inflate(
            R.layout.view_social_myprofile_popdatepicker, null);
    // Focusable, so the popup takes key and touch input while shown.
    popupWindow = new PopupWindow(popupView,
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
    // 300 is scaled by the display density, so on a density of 2.0 the popup is 600 by 600 pixels.
    popupWindow.setHeight((int)(300*density));
    popupWindow.setWidth((int)(300*density));

    okButton = (Button) popupView.findViewById(R.id.Button_social_myprofile_datepickerOK);
    okButton.setOnClickListener(okClickListener);
    cancelButton = (Button) popupView.findViewById(R.id.Button_social_myprofile_datepickerCancel);
    cancelButton.setOnClickListener(cancelClickListener);

    // Touches outside do not dismiss the popup; only OK or Cancel close it.
    popupWindow.setOutsideTouchable(false);
    // ageText only supplies a window token; Gravity.CENTER with zero offsets centers the popup on
    // the screen.
    popupWindow.showAtLocation(
      ageText,
      Gravity.CENTER,
      0,
      0
    );
  }
  /**
   * Gender popup; the row handler then finds the two icons in popupView.
   */
  protected void showGenderPopup() {
    popupView = inflater.inflate(
            R.layout.view_social_myprofile_popgender, null);
    popupWindow = new PopupWindow(popupView,
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
    popupWindow.setHeight((int)(300*density));
    popupWindow.setWidth((int)(300*density));

    okButton = (Button) popupView.findViewById(R.id.Button_social_myprofile_popgenderOK);
    okButton.setOnClickListener(okClickListener);
    cancelButton = (Button) popupView.findViewById(R.id.Button_social_myprofile_popgenderCancel);
    cancelButton.setOnClickListener(cancelClickListener);

    popupWindow.setOutsideTouchable(false);
    popupWindow.showAtLocation(
      ageText,
      Gravity.CENTER,
      0,
      0
    );
  }
  /**
   * Location popup; the row handler then finds its lists and labels in popupView.
   */
  protected void showLocationPopup() {
    popupView = inflater.inflate(
            R.layout.view_social_myprofile_poplocation, null);
    popupWindow = new PopupWindow(popupView,
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
    popupWindow.setHeight((int)(300*density));
    popupWindow.setWidth((int)(300*density));

    okButton = (Button) popupView.findViewById(R.id.Button_social_myprofile_poplocationOK);
    okButton.setOnClickListener(okClickListener);
    cancelButton = (Button) popupView.findViewById(R.id.Button_social_myprofile_poplocationCancel);
    cancelButton.setOnClickListener(cancelClickListener);

    popupWindow.setOutsideTouchable(false);
    popupWindow.showAtLocation(
      ageText,
      Gravity.CENTER,
      0,
      0
    );
  }

  /**
   * Shared one-wheel popup used for height, weight, profession and both strides; setupWheels then
   * configures its wheels.
   */
  protected void showGeneralPopup() {
    popupView = inflater.inflate(
            R.layout.view_social_myprofile_popgeneral, null);
    popupWindow = new PopupWindow(popupView,
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
    popupWindow.setHeight((int)(300*density));
    popupWindow.setWidth((int)(300*density));

    okButton = (Button) popupView.findViewById(R.id.Button_social_myprofile_OK);
    okButton.setOnClickListener(okClickListener);
    cancelButton = (Button) popupView.findViewById(R.id.Button_social_myprofile_Cancel);
    cancelButton.setOnClickListener(cancelClickListener);

    popupWindow.setOutsideTouchable(false);
    popupWindow.showAtLocation(
      ageText,
      Gravity.CENTER,
      0,
      0
    );
  }

  /**
   * Single listener for every request this screen makes; onResponse tells replies apart by URL
   * prefix: picture upload, profile edit, profile fetch and OSS token.
   */
  private ResponseListener responseListener = new ResponseListener() {
    @Override
    public void onFileDownloadResponse(UploadRequest request, Object object) {
      // Image downloads started by loadRecyclingImage finish here and are drawn by loadImage.
      LogUtil.info(logTag, "request.url is " + request.url);
      loadImage(request.url, object);
    }

    @Override
    public void onNetworkFailed(UploadRequest request, Object object) {
      // Any failed request closes the waiting dialog and shows the error, so the submit flow never
      // leaves the dialog up after a failure.
      dismissWaitingDialog();
      showErrorToast(object);
    }

    // The string form of the reply is not used; all handling is in the map form below.
    @Override
    @Deprecated
    public void onResponse(UploadRequest request, String response) {
    }

    // Returns true on every path.
    @Override
    public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
      // Replies under the picture server's URL are avatar uploads.
      if (request.url.startsWith(PictureUploader.getServerUrl())) {
        dismissWaitingDialog();
        // extractDetail yields the uploaded image URL, or null, in which case the avatar is left
        // unchanged.
        String strUrl = extractDetail(map);
        LogUtil.info(logTag, "map in upload image response is " + map.toString());
        if (strUrl != null) {
          LogUtil.info(logTag, "url is " + strUrl);
          editProfile.avatar = strUrl;
          loadRecyclingImage(avatarView, strUrl, responseListener);
        }
      } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")) {
        // A status_code of "200" triggers a fresh profile fetch, whose reply is handled in the
        // branch below.
        dismissWaitingDialog();
        // status_code is compared as a string.
        if (map.get("status_code").equals("200")) {
          networkRequester.getUserProfile(responseListener);
        }
      } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
        // Only when the device is connected over BLE is the fetched profile pushed to it.
        if (communicatorService != null && communicatorService.isBleConnected()) {
          communicatorService.updateUserProfile();
          communicatorService.setUserProfileDirectly();
        }
        // refreshViews touches views, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            refreshViews();
          }
        });
        // The success toast is shown after a profile fetch, which here follows a successful edit.
        showToast(R.string.Text_social_myprofile_Toast_profileUpdateSuccessfully);
      } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/oss/token")) {
        LogUtil.info(logTag, "onResponse file/oss/token received");
        // Keeps the upload parameters from the token reply.
        ossUploadParam = new OssUploadParam(map);
        LogUtil.info(logTag, "OssUploadServerParam is set");
      }
      return true;
    }

    // Raw HTTP replies are not handled here; returning false leaves them to the caller.
    @Override
    public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
      return false;
    }
  };

  /**
   * OK handler shared by every popup: selectedType picks which popup's widgets to read, the value
   * is stored in editProfile and shown on its row, then the popup is dismissed. Nothing reaches
   * the server until submitProfile.
   */
  private View.OnClickListener okClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // selectedType was set by the row that opened the current popup, so it must not change while
      // the popup is shown.
      switch(selectedType){
        case 4: // birthday
          // DatePicker months are zero-based, as are Calendar months, so they pass straight
          // through.
          int year = datePicker.getYear();
          int month = datePicker.getMonth();
          int day = datePicker.getDayOfMonth();

          LogUtil.info(logTag, "newBirthday  is %d - %d - %d ", year, month, day);

          Calendar calendar = Calendar.getInstance();
          // Only year, month and day are set; the time of day stays from getInstance, the current
          // time.
          calendar.set(year, month, day);
          // Locale.US keeps digits ASCII whatever the device language; the isPackageGeheat build
          // adds a time and millisecond part.
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
          if (ClingCommonUtil.isPackageGeheat()){
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS", Locale.US);
          }
          Date myDate = calendar.getTime();

          // The formatted birth date becomes the pending value; getBirthdayText reads it back.
          editProfile.birthDate = simpleDateFormat.format(myDate);

          // Already on the UI thread in a click handler, so runOnUiThread runs this at once.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              ageText.setText(getBirthdayText());
            }
          });

          LogUtil.info(logTag, "mPreWriteUserProfileModel.mBirthday  is " + editProfile.birthDate);

          break;
        case 3: // gender
          // Gender only changes here, so Cancel discards any tap on the icons.
          editProfile.gender = tempGender;

          int gender = editProfile.gender;
          genderText.setText(gender == 0 ? getString(R.string.TEXT_GENDER_MALE) : getString(R.string.TEXT_GENDER_FEMALE));
          break;
        case 5: // height
          String heightValue = wheelCenter.getCurrentItemValue();
          // The wheel entry is split on the unit text, so an entry such as "170" plus the
          // centimeter unit yields "170" at index 0, parsed as 170; split treats the unit as a
          // regular expression.
          String[] strTemp = heightValue.split(
                  getString(R.string.Text_Unit_CentiMeter)
          );
          // parseInt throws if the part before the unit is not a whole number.
          editProfile.height = Integer.parseInt(strTemp[0]);
          heightText.setText((int) editProfile.height + getString(R.string.Text_Unit_CentiMeter));
          break;
        case 6: // weight
          String weightValue = wheelCenter.getCurrentItemValue();

          // Same split-and-parse for kilograms.
          strTemp = weightValue.split(getString(R.string.Text_Unit_KiloGram));
          editProfile.weight = Integer.parseInt(strTemp[0]);
          weightText.setText((int) editProfile.weight + getString(R.string.Text_Unit_KiloGram));
          break;
        case 7: // location
          editProfile.location = countryText.getText().toString();
          editProfile.province = provinceText.getText().toString();

          LogUtil.info(logTag, "mPreWriteUserProfileModel.mLocation is " + editProfile.location);
          LogUtil.info(logTag, "mPreWriteUserProfileModel.mProvince is " + editProfile.province);

          // An empty province is replaced with the country, so the location row then shows the
          // country.
          if(null == editProfile.province || editProfile.province.length() <= 0)
            editProfile.province = editProfile.location;
          // The province is shown in preference to the country, matching refreshViews.
          if (editProfile.province != null && editProfile.province.length() > 0) {
             locationText.setText(editProfile.province);
          } else {
              locationText.setText(editProfile.location);
          }
          break;
        case 8: // profession
          // Profession entries are stored as shown, with no unit to strip.
          String professionValue = wheelCenter.getCurrentItemValue();
          editProfile.career = professionValue;
          professionText.setText(editProfile.career);
          break;
        case 9: // stride
          String strideValue = wheelCenter.getCurrentItemValue();

          // Same split-and-parse as height, with centimeters.
          strTemp = strideValue.split(
                  getString(R.string.Text_Unit_CentiMeter)
          );
          editProfile.strideLength = Integer.parseInt(strTemp[0]);
          strideText.setText((int) editProfile.strideLength + getString(R.string.Text_Unit_CentiMeter));
          break;
        case 10://步长
          String runStrideValue = wheelCenter.getCurrentItemValue();
          strTemp = runStrideValue.split(getString(R.string.Text_Unit_CentiMeter));
          // Run stride uses the centimeter unit too.
          editProfile.runLength = Integer.parseInt(strTemp[0]);
          runStrideText.setText(editProfile.runLength+getString(R.string.Text_Unit_CentiMeter));
          break;
      }
      // Dismisses the current popup for every type, including codes with no case.
      popupWindow.dismiss();
      return;
    }
  };
  /**
   * Closes the current popup without touching editProfile, so values picked in it are discarded.
   */
  private View.OnClickListener cancelClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      popupWindow.dismiss();
      return;
    }
  };
}
