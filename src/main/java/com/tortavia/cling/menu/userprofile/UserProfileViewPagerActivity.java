/*
 * Runs a step-by-step profile setup inside a pager that cannot be swiped, editing a copy of the
 * cached user profile (tempProfile) and sending it to the server at the end. The constructor makes
 * the copy; onCreate inflates one view per page layout and shows page 0; each showPage call
 * resolves that page's view ids, binds its widgets to tempProfile and wires the Next and set-later
 * buttons. Wheel, gender and Next handlers write the user's choices into tempProfile, and
 * submitProfile sends them all at once. The shared requestListener handles replies: a successful
 * edit triggers a profile fetch, and the fetch reply moves on to the finish page. Avatars go
 * camera or album, then crop (request code 2), then a decoded bitmap upload whose reply sets
 * tempProfile.avatar.
 */
package com.tortavia.cling.menu.userprofile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavia.cling.MainActivity;
import com.tortavia.cling.R;
import com.tortavia.cling.adapter.RefreshablePagerAdapter;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.menu.device.ChooseBandDevMethodActivity;
import com.tortavia.cling.menu.device.DeviceConnectViewPagerV2Activity;
import com.tortavia.cling.util.ArrayWheelAdapter;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.OnWheelScrollListener;
import com.tortavia.cling.util.WheelView;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AndroidVersion;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.PathConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * A view pager for users to fill in user profile.
 */
public class UserProfileViewPagerActivity extends ClingFinalBaseActivity {
    /*
    View page record
    */
    public static final int GenderFemale = 1;
    /**
     * Values stored in tempProfile.gender by genderClickListener and matched by
     * updateGenderButtons; any other stored value leaves both gender images as they are.
     */
    public static final int GenderMale = 0;
    private static final String TAG = "UserProfileViewPagerActivity";
    /**
     * Page indices double as pager positions and as indices into ViewsProfilePageResID and
     * viewList, so their order is the order the wizard walks through when Next increments
     * currentPage.
     */
    public static final int ViewPageNickandAvatar = 0;
    public static final int ViewPageGenderandBirth = 1;
    public static final int ViewPageHeightandWeight = 2;
    public static final int ViewPageStepLength = 3;
    public static final int ViewPageLocation = 4;
    public static final int ViewPageProfession = 5;
    public static final int ViewPageSuccess = 6;
    /**
     * One layout per page index, in page order; createPageViews inflates them in this order, so
     * adding a page also needs a new index constant plus cases in updateButtonIds and showPage.
     */
    public static final int[] ViewsProfilePageResID =
            new int[] { R.layout.view_userprofileviewpager_nickandavatar,
                    R.layout.view_userprofileviewpager_genderandbirth,
                    R.layout.view_userprofileviewpager_heightandweight,
                    R.layout.view_userprofileviewpager_steplength, R.layout.view_userprofileviewpager_location,
                    R.layout.view_userprofileviewpager_profession, R.layout.view_settingfinished };

    private final int genderFemaleValue = 0;
    private final int genderMaleValue = 1;
    private final int genderUnknownValue = 2;
    /*
     * some buttonIds on viewPager
     */
    private int bandDeviceButtonId;
    /**
     * Last scaled crop result, kept so uploadPendingAvatar can retry the upload later.
     */
    private Bitmap croppedBitmap = null;
    /**
     * Set true after a crop and cleared once an upload starts, so each crop starts at most one
     * upload; it stays true while networkService is null.
     */
    private boolean avatarPendingUpload = false;
    /**
     * Avatar address pulled from the upload reply; when non-null it becomes tempProfile.avatar.
     */
    private String avatarUrl = null;
    /**
     * Index of the page on screen; showPage, updateButtonIds, the Next handler, goToPreviousPage
     * and the network reply all read or change it.
     */
    private int currentPage;
    /**
     * Target the camera writes to and the crop reads from and writes to; it has to hold its value
     * between startActivityForResult and onActivityResult.
     */
    private Uri imageUri;
    /**
     * Cached profile taken from AppState in the constructor; only its copy, tempProfile, is
     * edited.
     */
    private UserProfile2 savedProfile = null;
    /*
     * the copy of profile that for temporary
     */
    private UserProfile2 tempProfile = null;
    /**
     * Swiping is turned off in setupViewPager, so the page changes only through showPage and stays
     * in step with currentPage.
     */
    private ClingViewPager viewPager;
    // viewPager adapter.
    private RefreshablePagerAdapter pageAdapter = null;
    /*
     * the contents for view pager
     */
    private List<View> viewList = null;
    /*
     * some buttonIds on viewPager
     */
    private int nextButtonId = 0;
    /**
     * Re-resolved on every showPage from the current page's view, because each page layout has its
     * own Next and set-later buttons.
     */
    private Button nextButton = null;
    private int setLaterButtonId = 0;
    private Button setLaterButton = null;
    /*
     * some editTextId on viewPager
     */
    private int nicknameEditId = 0;
    /**
     * Bound on the first page; the Next handler reads its text before the page can be left.
     */
    private EditText nicknameEdit = null;
    /*
     * some imageViews on viewPager
     */
    private int avatarImageId = 0;
    private RecyclingImageView avatarImage = null;
    private int avatarCameraId = 0;
    private ImageView avatarCameraButton = null;
    private int avatarAlbumId = 0;
    private ImageView avatarAlbumButton = null;
    private int genderMaleButtonId = 0;
    private ImageView maleButton = null;
    private int genderFemaleButtonId = 0;
    private ImageView femaleButton = null;
    private int birthPickerId = 0;
    private DatePicker birthPicker = null;
    private int heightWheelId = 0;
    private WheelView heightWheel = null;
    private int weightWheelId = 0;
    private WheelView weightWheel = null;
    private int professionWheelId = 0;
    private WheelView professionWheel = null;
    private boolean unusedFlag = false;
    /**
     * Stays 1 when the intent has no extras; an extras bundle without a "devicetype" key gives 0,
     * because Bundle.getInt returns 0 for a missing key.
     */
    private int deviceType = 1;
    private WheelView countryWheel = null;
    private WheelView provinceWheel = null;
    private int countryWheelId = 0;
    private int provinceWheelId = 0;
    private Button bandDeviceButton = null;
    private WheelView walkLengthWheel = null;
    private WheelView runLengthWheel = null;
    private int walkLengthWheelId = 0;
    private int runLengthWheelId = 0;

    /**
     * One listener shared by every wheel, told apart by identity against the fields; it acts only
     * when scrolling finishes and writes the selected label back into tempProfile.
     */
    private OnWheelScrollListener wheelChangeListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            if (wheel.equals(heightWheel)) {
                String heightStr = heightWheel.getCurrentItemValue();
                // Labels are a number followed by the unit text, so splitting on the unit leaves
                // the number in spliter[0]; with unit text U, "170U" gives 170. split treats the
                // unit text as a regular expression, and a label whose leading part is not an
                // integer throws NumberFormatException.
                String[] spliter = heightStr.split(getString(R.string.Text_Unit_CentiMeter));
                tempProfile.height = Integer.parseInt(spliter[0]);
            }
            else if (wheel.equals(weightWheel)) {
                String weightStr = weightWheel.getCurrentItemValue();
                String[] spliter = weightStr.split(getString(R.string.Text_Unit_KiloGram));
                tempProfile.weight = Integer.parseInt(spliter[0]);
            }
            else if (wheel.equals(walkLengthWheel)) {
                String walkStr = walkLengthWheel.getCurrentItemValue();
                String[] spliter = walkStr.split(getString(R.string.Text_Unit_CentiMeter));
                // The walk wheel's value is stored as strideLength.
                tempProfile.strideLength = Integer.parseInt(spliter[0]);
            }
            else if (wheel.equals(runLengthWheel)) {
                String runStr = runLengthWheel.getCurrentItemValue();
                String[] spliter = runStr.split(getString(R.string.Text_Unit_CentiMeter));
                tempProfile.runLength = Integer.parseInt(spliter[0]);
            }
            else if (wheel.equals(professionWheel)) {
                String profstr = professionWheel.getCurrentItemValue();
                // Profession is stored as the label text itself, not as an index.
                tempProfile.industry = profstr;
            }
            else if (wheel.equals(countryWheel)) {
                String countryStr = countryWheel.getCurrentItemValue();
                // Choosing a new country also resets the province, so location and province never
                // name different countries.
                tempProfile.location = countryStr;
                // pick up province
                String[] provincesStr = provincesOf(countryStr);
                if (provincesStr != null) {
                    // The new country's province defaults to its entry at index 3, the same
                    // default setupLocationPage uses when no province is set.
                    String defaultProvince = provincesStr[3];
                    setupWheel(provinceWheel, provincesStr, defaultProvince);
                    provinceWheel.setVisibility(View.VISIBLE);
                    tempProfile.province = defaultProvince;
                }
                else {
                    // Countries without a province list hide the province wheel and copy the
                    // country name into province, so submitProfile sends the country in both
                    // fields.
                    provinceWheel.setVisibility(View.GONE);
                    String home = tempProfile.location;
                    tempProfile.province = home;
                }
            }
            else if (wheel.equals(provinceWheel)) {
                String provinceStr = provinceWheel.getCurrentItemValue();
                tempProfile.province = provinceStr;
            }
        }
    };

    /**
     * Turns a picked date into the "yyyy-MM-dd" text held in tempProfile.birthDate.
     */
    private DatePicker.OnDateChangedListener dateChangedListener =
            new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    // monthOfYear is zero-based, like Calendar's month field, so it passes
                    // straight through; month 5 is formatted as "06".
                    calendar.set(year, monthOfYear, dayOfMonth);
                    Date date = calendar.getTime();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    tempProfile.birthDate = df.format(date);
                }
            };

    private View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks from any other view return early, before the images are repainted.
            if (v.equals(maleButton) == true) {
                tempProfile.gender = GenderMale;
            }
            else if (v.equals(femaleButton) == true) {
                tempProfile.gender = GenderFemale;
            }
            else {
                return;
            }
            updateGenderButtons(tempProfile.gender);
        }
    };

    /*
     * Callback class used to handle Nickname text changed.
     */
    private TextView.OnEditorActionListener editorActionListener =
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Copies the nickname on an IME action; returning false lets the framework
                    // carry on with its default handling for that action. Next copies the text
                    // again anyway.
                    tempProfile.nickName = nicknameEdit.getText().toString();
                    return false;
                }
            };

    /*
     * Callback class used to handle next button click event.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the finish page Next does nothing, since currentPage is already ViewPageSuccess.
            if (currentPage < ViewPageSuccess) {
                if (currentPage == ViewPageNickandAvatar) {
                    // The first page cannot be left with no avatar or with the server's default
                    // picture, which is matched by exact string comparison with its fixed address.
                    if (tempProfile.avatar == null || tempProfile.avatar
                            .equals("http://files.example/pictures/sys/avatar/default/u_default_c_150x150.png")) {
                        showToast(getString(R.string.Txtv_UserProfileViewpager_AvatarHintTitle));
                        return;
                    }
                    // An empty nickname also blocks leaving the first page, after the avatar
                    // check.
                    if (nicknameEdit.getText() == null || nicknameEdit.getText().length() <= 0) {
                        showToast(getString(R.string.Txtv_UserProfileViewpager_NicknameHintTitle));
                        return;
                    }
                    tempProfile.nickName = nicknameEdit.getText().toString();

                    navigationBar.showLeftButton(true);
                    navigationBar.showRightButton(true);
                    // Simple setup mode skips every middle page: currentPage jumps to the finish
                    // page, the profile is submitted, and showPage below shows the finish page
                    // without waiting for the reply.
                    if (ClingCommonUtil.isSimpleSetupMode() == true) {
                        // upload profile to server and jump to the finish page.
                        currentPage = ViewPageSuccess;
                        submitProfile();
                    }
                    else {
                        ++currentPage;
                    }
                }
                else if (currentPage == ViewPageGenderandBirth) {
                    // The birth date is read from the picker here because the picker is set up
                    // with no change listener; getMonth is zero-based, matching Calendar.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(birthPicker.getYear(), birthPicker.getMonth(),
                            birthPicker.getDayOfMonth());
                    Date date = calendar.getTime();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    tempProfile.birthDate = df.format(date);
                    navigationBar.showLeftButton(true);
                    navigationBar.showRightButton(true);
                    ++currentPage;
                }
                else if (currentPage == ViewPageProfession) {
                    // The profession page submits and returns without advancing; the move to the
                    // finish page happens only when requestListener gets the profile-get reply, so
                    // a failed submit leaves the user on this page.
                    navigationBar.showLeftButton(true);
                    navigationBar.showRightButton(true);
                    submitProfile();
                    return;
                }
                else {
                    // Height, step length and location values are already in tempProfile from the
                    // wheel listener, so these pages simply advance.
                    navigationBar.showLeftButton(true);
                    navigationBar.showRightButton(true);
                    ++currentPage;
                }
                // Re-resolves ids, widgets and button listeners for the page just reached.
                showPage(currentPage);
            }
        }
    };

    /*
     * Callback class used to handle set later button click event.
     */
    private View.OnClickListener setLaterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When no user token is stored, the login state is set to 0 before leaving.
            if (ClingSharedPreferenceUtil.getInstance().hasUserToken() == false) {
                GeoUtil.setLoginState(0);
            }
            // Leaves the wizard without submitting, so every edit held in tempProfile is dropped;
            // the finish page's done button also lands here.
            startPage(MainActivity.class);
            finishActivity();
            return;
        }
    };

    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks on the avatar picture itself are ignored; only the camera and album buttons
            // start a pick.
            if (v.equals(avatarImage) == true) {
                // clicking the avatar itself does nothing
            }
            else if (v.equals(avatarCameraButton) == true) {
                // Capture image from camera
                try {
                    // The camera writes its full-size picture to the temporary face location;
                    // request code 0 makes onActivityResult start a crop of it.
                    imageUri = PathConstants.tempFaceUri;
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // From Android 7 a file URI handed to another app throws
                    // FileUriExposedException, so a FileProvider content URI under the authority
                    // "<package>.fileprovider" is used along with a read grant.
                    if (AndroidVersion.isNougatOrLater()) {
                        String authority = getApplicationInfo().packageName + ".fileprovider";
                        File newFile = new File(PathConstants.tempFacePath);
                        imageUri = FileProvider.getUriForFile(UserProfileViewPagerActivity.this,
                                authority, newFile.getAbsoluteFile());
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    LogUtil.debug(TAG, "mImgUri.getPath() Camera is " + imageUri.getPath());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException anfe) {
                    // Without a camera app only a toast is shown; imageUri keeps the value set
                    // above.
                    showToast("your  device didn't support Capturing");
                }
                return;
            }
            else if (v.equals(avatarAlbumButton) == true) {
                // Gets an image from the album
                imageUri = PathConstants.tempFaceUri;
                // Request code 1; imageUri points at the temporary face location so the later crop
                // writes its result there.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction((Intent.ACTION_PICK));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                LogUtil.debug(TAG, "mImgUri.getPath() Album is " + imageUri.getPath());
                startActivityForResult(intent, 1);
            }
        }
    };

    /**
     * A single listener for avatar upload, profile edit, profile fetch and image download replies,
     * told apart by URL prefix; the edit and fetch branches chain one request into the next.
     */
    private ResponseListener requestListener = new ResponseListener() {

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
            // Dismissed on every reply, whichever branch handles it.
            dismissWaitingDialog();
            if (request.url.startsWith(PictureUploader.getServerUrl()) == true) {
                // A null result leaves tempProfile.avatar as it was, so the first page keeps
                // refusing Next.
                String avatarName = extractDetail(map);
                avatarUrl = avatarName;
                if (avatarUrl != null) {
                    tempProfile.avatar = avatarUrl;
                    LogUtil.debug(TAG, "mUPMTEMP.mAvatar is " + tempProfile.avatar);
                    // Requests the new picture; when the download arrives it comes back through
                    // onFileDownloadResponse.
                    loadRecyclingImage(avatarImage, avatarUrl, requestListener);
                }
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit") == true) {
                // After an edit returns "200" the profile is fetched again; the fetch reply is
                // what moves the wizard on.
                Object status = map.get("status_code");
                if (status.equals("200") == true) {
                    loadUserProfile(requestListener);
                }
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get") == true) {
                LogUtil.debug(TAG, "user/profile/get response is " + map.toString());
                // Page changes are posted to the UI thread. The guard keeps simple mode, already
                // on the finish page, from moving past it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentPage < ViewPageSuccess) {
                            ++currentPage;
                            showPage(currentPage);
                        }
                    }
                });
            }
            return true;
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String stringtobeParsed) {
        }

        /**
         * Callback method to handle successful file download.
         *
         * @param request Information about the file and URL
         * @param data The binary data
         */
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object data) {
            // Only avatar downloads are shown; any other downloaded file is ignored.
            if (ImageLoader.isAvatarUrl(request.url) == true) {
                LogUtil.debug(TAG, "onFileDownloadResponse request.mRequestUrl is " + request.url);
                loadImage(request.url, data);
            }
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object exception) {
            // Network failures show an error and change nothing, so the user stays on the current
            // page and can press Next again.
            showErrorToast(exception);
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

    };

    /**
     * Constructor.
     */
    public UserProfileViewPagerActivity() {
        // Runs before onCreate. If the copy throws, including a NullPointerException from a null
        // cached profile, the trace is printed and tempProfile stays null.
        super();

        LogUtil.trace(TAG);
        savedProfile = AppState.getInstance().getCachedUserInfo();
        try {
            tempProfile = savedProfile.copy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * All four slides use RELATIVE_TO_SELF, so 2.0f means twice the view's width and Y never
     * moves; this one goes from two widths right back to its place.
     */
    private final TranslateAnimation slideInFromRight =
            new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    2.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

    /**
     * Moves from its place to two widths to the right.
     */
    private final TranslateAnimation slideInFromLeft =
            new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

    /**
     * Moves from its place to two widths to the left.
     */
    private final TranslateAnimation slideOutToLeft =
            new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0.0f,
                    Animation.RELATIVE_TO_SELF, -2.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

    /**
     * Moves from two widths to the left back to its place.
     */
    private final TranslateAnimation slideOutToRight =
            new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    -2.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

    /**
     * Set up the finish page and its band device button.
     */
    private void setupFinishPage() {
        // Simple mode swaps the finish page background and hides its finish image.
        if (ClingCommonUtil.isSimpleSetupMode() == true) {
            viewList.get(currentPage).setBackground(
                    getResources().getDrawable(R.drawable.ete_userprofileviewpager_success));
            ImageView bufView = (ImageView) viewList.get(currentPage)
                    .findViewById(R.id.imgv_ConnectBand_Page08FinishSetting_finish);
            bufView.setVisibility(View.GONE);
        }
        // bandDeviceButtonId is set only by the ViewPageSuccess case of updateButtonIds, so this
        // needs to run after it, as it does in showPage.
        bandDeviceButton = (Button) viewList.get(currentPage).findViewById(bandDeviceButtonId);
        bandDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // Simple mode opens the device connect pager directly; otherwise the
                // connection-method chooser opens with an empty bundle.
                if (ClingCommonUtil.isSimpleSetupMode() == true) {
                    startPage(DeviceConnectViewPagerV2Activity.class);
                }
                else {
                    startPage(ChooseBandDevMethodActivity.class, b);
                }
            }
        });

    }

    /**
     * Styles a wheel, fills it from stringArr and selects currentItem. The label must match an
     * entry exactly; when it does not, indexOfString gives -1 and that is passed on to
     * setCurrentItem.
     */
    private void setupWheel(WheelView wheel, String[] stringArr, String currentItem) {
        wheel.setBackgroud(R.drawable.nav_bar_bg_2x);
        wheel.setLabelColor(
                this.getResources().getColor(R.color.tortavia_half_white_transparent));
        wheel.setLabelSelectColor(Color.WHITE);
        // Row counts are picked by comparing against the wheel fields, so each setup method
        // assigns those fields with findViewById before calling here.
        if (wheel == heightWheel) {
            wheel.setVisibleItems(7);
        }
        if (wheel == weightWheel) {
            wheel.setVisibleItems(7);
        }
        if (wheel == countryWheel || wheel == provinceWheel) {
            wheel.setVisibleItems(5);
        }
        // The walk and run wheels replace the white selection colour with their own colours.
        if (wheel == walkLengthWheel) {
            wheel.setVisibleItems(5);
            wheel.setLabelSelectColor(
                    this.getResources().getColor(R.color.tortavia_map_pace_minimum_value));
        }
        if (wheel == runLengthWheel) {
            wheel.setVisibleItems(5);
            wheel.setLabelSelectColor(this.getResources()
                    .getColor(R.color.tortavia_userprofileviewpager_runlength_value));
        }
        if (wheel == professionWheel) {
            wheel.setVisibleItems(7);
        }
        wheel.setAdapter(new ArrayWheelAdapter(stringArr));
        int index = indexOfString(stringArr, currentItem);
        wheel.setCurrentItem(index);
        wheel.setCyclic(false);
    }

    /**
     * Builds each page view once, in page order; with a null parent, the inflater ignores each
     * root's layout params. Every later findViewById searches these views.
     */
    private void createPageViews(List<View> viewList) {
        viewList.clear();
        for (int i = 0; i < ViewsProfilePageResID.length; i++) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View newView = inflater.inflate(ViewsProfilePageResID[i], null);
            viewList.add(newView);
        }
    }

    /**
     * Sends every field of tempProfile in one "setUserProfile" request. The reply comes back
     * through requestListener, whose profile edit branch starts the fetch that advances the page.
     */
    private void submitProfile() {
        LogUtil.debug(TAG, "editUserProfile() is in");
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("avatar", tempProfile.avatar);
        parameter.put("nickname", tempProfile.nickName);
        parameter.put("gender", tempProfile.gender);
        parameter.put("birthdate", tempProfile.birthDate);
        parameter.put("height", tempProfile.height);
        parameter.put("weight", tempProfile.weight);
        parameter.put("location", tempProfile.location);
        parameter.put("province", tempProfile.province);
        parameter.put("industry", tempProfile.industry);
        parameter.put("stridelength", tempProfile.strideLength);
        parameter.put("runlength", tempProfile.runLength);
        LogUtil.debug(TAG,
                "editUserProfile mUPMTEMP.mLocation is " + tempProfile.location);
        UploadRequest uploadRequest = new UploadRequest("setUserProfile", parameter, requestListener);
        try {
            // When networkService is null nothing is sent and no reply follows, so in normal mode
            // the user stays on the profession page.
            if (networkService != null) {
                networkService.addRequest(uploadRequest);
                LogUtil.debug(TAG, "editUserProfile() finished");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Select the view ids used on the given page.
     *
     * @param pageIndex
     */
    private void updateButtonIds(int pageIndex) {
        // Sets only the ids used by the given page; the rest keep the values from earlier pages.
        // The finish page has no Next id, so nextButtonId keeps the profession value there, and
        // showPage does not look it up on that page.
        switch (pageIndex) {
        case ViewPageNickandAvatar: {
            nextButtonId = R.id.Btn_UserProfileViewpager_NickandAvatarNext;
            setLaterButtonId = R.id.Btn_UserProfileViewpager_NickandAvatarSetLater;
            nicknameEditId = R.id.Edit_UserProfileViewpager_Nickname;
            avatarImageId = R.id.Imgv_UserProfileViewpager_Avatar;
            avatarCameraId = R.id.Imgv_UserProfileViewpager_AvatarCamera;
            avatarAlbumId = R.id.Imgv_UserProfileViewpager_AvatarAlbum;
            break;
        }
        case ViewPageGenderandBirth: {
            genderMaleButtonId = R.id.Imgv_UserProfileViewpager_GenderMale;
            genderFemaleButtonId = R.id.Imgv_UserProfileViewpager_GenderFemale;
            birthPickerId = R.id.DatePicker_UserProfileViewpager_Birth;
            nextButtonId = R.id.Btn_UserProfileViewpager_GenderandBirthNext;
            setLaterButtonId = R.id.Btn_UserProfileViewpager_GenderandBirthSetLater;
            break;
        }
        case ViewPageHeightandWeight: {
            heightWheelId = R.id.Wheel_UserProfileViewpager_Height;
            weightWheelId = R.id.Wheel_UserProfileViewpager_Weight;
            nextButtonId = R.id.Btn_UserProfileViewpager_HeightandWeightNext;
            setLaterButtonId = R.id.Btn_UserProfileViewpager_HeightandWeightSetLater;
            break;
        }
        case ViewPageStepLength: {
            walkLengthWheelId = R.id.Wheel_UserProfileViewpager_walkLength;
            runLengthWheelId = R.id.Wheel_UserProfileViewpager_runLength;
            nextButtonId = R.id.Btn_UserProfileViewpager_stepLengthNext;
            setLaterButtonId = R.id.Btn_UserProfileViewpager_stepLengthSetLater;
            break;
        }
        case ViewPageLocation: {
            nextButtonId = R.id.Btn_UserProfileViewpager_LocationandProfessionNext;
            setLaterButtonId = R.id.Btn_UserProfileViewpager_LocationandProfessionSetLater;
            countryWheelId = R.id.Wheel_UserProfileViewpager_Country;
            provinceWheelId = R.id.Wheel_UserProfileViewpager_Province;
            break;
        }
        case ViewPageProfession: {
            professionWheelId = R.id.Wheel_UserProfileViewpager_Profession;
            nextButtonId = R.id.Btn_UserProfileViewpager_ProfessionNext;
            setLaterButtonId = R.id.Btn_UserProfileViewpager_ProfessionSetLater;
            break;
        }
        case ViewPageSuccess: {
            setLaterButtonId = R.id.Btn_ConnectBand_Page08FinishSetting;
            bandDeviceButtonId = R.id.Btn_ConnectBand_Page08FinishSetting_banddevice;
            break;
        }
        }
    }

    private void showPage(int pageIndex) {
        // The pager moves to pageIndex but everything after reads currentPage; every caller passes
        // currentPage, so both agree.
        viewPager.setCurrentItem(pageIndex);
        updateButtonIds(currentPage);

        // Each case sets the title and binds that page's widgets to tempProfile; this has to come
        // after updateButtonIds because the setup methods look up views by the ids it sets.
        switch (currentPage) {
        case ViewPageNickandAvatar:
            navigationBar.setNavTitle(R.string.Txtv_UserProfileViewpager_NicknameTitle);
            setupNicknamePage();
            break;
        case ViewPageGenderandBirth:
            navigationBar.setNavTitle(R.string.Txtv_UserProfileViewpager_GenderTitle);
            setupGenderPage();
            break;
        case ViewPageHeightandWeight:
            navigationBar.setNavTitle(R.string.Txtv_UserProfileViewpager_HeightWeightTitle);
            setupHeightWeightPage();
            break;
        case ViewPageStepLength:
            navigationBar.setNavTitle(R.string.Txtv_UserProfileViewpager_stepLengthTitle);
            setupStepLengthPage();
            break;
        case ViewPageLocation:
            navigationBar.setNavTitle(R.string.Txtv_UserProfileViewpager_LocationTitle);
            setupLocationPage();
            break;
        case ViewPageProfession:
            navigationBar.setNavTitle(R.string.Txtv_UserProfileViewpager_ProfessionTitle);
            setupProfessionPage();
            break;
        case ViewPageSuccess:
            navigationBar.setNavTitle(R.string.Txtv_UserProfileViewpager_finishTitle);
            setupFinishPage();
            break;
        default:
            break;
        }
        // setup listeners.
        if (currentPage != ViewPageSuccess && currentPage < viewList.size()) {
            // The finish page has no Next button; its band device button is wired in
            // setupFinishPage instead.
            nextButton = (Button) viewList.get(currentPage).findViewById(nextButtonId);
            nextButton.setOnClickListener(nextClickListener);
        }
        if (viewList != null && currentPage < viewList.size()) {
            // On the finish page this id is the done button, so finishing takes the set-later path
            // to MainActivity.
            setLaterButton = (Button) viewList.get(currentPage).findViewById(setLaterButtonId);
            setLaterButton.setOnClickListener(setLaterClickListener);
        }
    }

    /**
     * Update gender buttons' display on gender page.
     *
     * @param gender
     */
    private void updateGenderButtons(int gender) {
        // Shows the highlighted image for the chosen gender and the plain one for the other.
        switch (gender) {
        case GenderMale:
            femaleButton.setImageResource(R.drawable.profile_woman_button_2x);
            maleButton.setImageResource(R.drawable.profile_man_button_highlight_2x);
            break;
        case GenderFemale:
            femaleButton.setImageResource(R.drawable.profile_woman_button_highlight_2x);
            maleButton.setImageResource(R.drawable.profile_man_button_2x);
            break;
        default:
            break;
        }
    }

    /**
     * Set up the page view.
     */
    private void setupViewPager() {
        // Clears any children before the adapter is set; with scrolling off, only showPage changes
        // the page.
        viewPager = (ClingViewPager) findViewById(R.id.Vpage_UserProfileViewpager_Content);
        viewPager.removeAllViews();
        viewPager.setScrollable(false);
        pageAdapter = new RefreshablePagerAdapter(viewList);
        viewPager.setAdapter(pageAdapter);
    }

    private void setupNicknamePage() {
        // The current nickname is filled in so a returning user sees it.
        nicknameEdit = (EditText) viewList.get(currentPage).findViewById(nicknameEditId);
        nicknameEdit.setText(tempProfile.nickName);
        nicknameEdit.setOnEditorActionListener(editorActionListener);
        avatarImage = (RecyclingImageView) viewList.get(currentPage).findViewById(avatarImageId);
        avatarCameraButton = (ImageView) viewList.get(currentPage).findViewById(avatarCameraId);
        avatarAlbumButton = (ImageView) viewList.get(currentPage).findViewById(avatarAlbumId);
        // The server's default picture is not loaded, so the image stays as its layout defines it
        // until a real avatar exists.
        if (tempProfile.avatar != null &&
                tempProfile.avatar.equals("http://files.example/pictures/sys/avatar/default/u_default_c_150x150.png") != true) {
            loadRecyclingImage(avatarImage, tempProfile.avatar, requestListener, true, true);
        }
        avatarImage.setOnClickListener(avatarClickListener);
        avatarCameraButton.setOnClickListener(avatarClickListener);
        avatarAlbumButton.setOnClickListener(avatarClickListener);
    }

    private void setupGenderPage() {
        // The gender images show the stored gender before any click.
        maleButton = (ImageView) viewList.get(currentPage).findViewById(genderMaleButtonId);
        femaleButton = (ImageView) viewList.get(currentPage).findViewById(genderFemaleButtonId);
        birthPicker = (DatePicker) viewList.get(currentPage).findViewById(birthPickerId);
        updateGenderButtons(tempProfile.gender);
        maleButton.setOnClickListener(genderClickListener);
        femaleButton.setOnClickListener(genderClickListener);
        long currentDate = DateUtil.getCurrentMillis();
        // Capping at the current time stops a birth date in the future being picked.
        birthPicker.setMaxDate(currentDate);
        int years = DateUtil.getAgeInYears(tempProfile.birthDate);
        // A missing birth date or an age of zero or less is replaced by a fixed default date.
        if (tempProfile.birthDate == null || years <= 0) {
            tempProfile.birthDate = "1990-06-15";
        }
        int[] dateBuf = DateUtil.parseBirthday(tempProfile.birthDate);
        // parseBirthday returns year, month from 1 and day, while the picker counts months from 0,
        // hence the -1: month 6 becomes 5. The null listener means picker changes are only read
        // when Next is pressed.
        birthPicker.init(dateBuf[0], dateBuf[1] - 1, dateBuf[2], null);
    }

    private void setupHeightWeightPage() {
        String[] stringArr = null;
        String item = null;
        heightWheel = (WheelView) viewList.get(currentPage).findViewById(heightWheelId);
        weightWheel = (WheelView) viewList.get(currentPage).findViewById(weightWheelId);
        stringArr = getResources().getStringArray(R.array.StringArray_social_myprofile_stride);
        // A height of 10 or less counts as unset and becomes 170; the label is then 170 plus the
        // unit text, which has to match an entry in the array for the wheel to select it.
        if ((int) tempProfile.height <= 10) {
            tempProfile.height = 170;
        }
        item = (int) tempProfile.height + getString(R.string.Text_Unit_CentiMeter);
        setupWheel(heightWheel, stringArr, item);
        heightWheel.addScrollingListener(wheelChangeListener);

        stringArr = getResources().getStringArray(R.array.StringArray_social_myprofile_weight);
        // A weight of 0 or less counts as unset and becomes 62.
        if ((int) tempProfile.weight <= 0) {
            tempProfile.weight = 62;
        }
        item = (int) tempProfile.weight + getString(R.string.Text_Unit_KiloGram);
        setupWheel(weightWheel, stringArr, item);
        weightWheel.addScrollingListener(wheelChangeListener);
    }

    private void setupStepLengthPage() {
        String[] stringArr = null;
        String item = null;
        walkLengthWheel = (WheelView) viewList.get(currentPage).findViewById(walkLengthWheelId);
        runLengthWheel = (WheelView) viewList.get(currentPage).findViewById(runLengthWheelId);
        stringArr = getResources().getStringArray(R.array.StringArray_social_myprofile_walklength);
        // A stride of 10 or less becomes 75, and a run length of 20 or less becomes 100, before
        // the labels are built.
        if ((int) tempProfile.strideLength <= 10) {
            tempProfile.strideLength = 75;
        }
        item = (int) tempProfile.strideLength + getString(R.string.Text_Unit_CentiMeter);
        setupWheel(walkLengthWheel, stringArr, item);
        walkLengthWheel.addScrollingListener(wheelChangeListener);

        stringArr = getResources().getStringArray(R.array.StringArray_social_myprofile_runLength);
        if (tempProfile.runLength <= 20) {
            tempProfile.runLength = 100;
        }
        item = tempProfile.runLength + getString(R.string.Text_Unit_CentiMeter);
        setupWheel(runLengthWheel, stringArr, item);
        runLengthWheel.addScrollingListener(wheelChangeListener);
    }

    private void setupLocationPage() {
        String[] stringArr = null;
        String item = null;
        countryWheel = (WheelView) viewList.get(currentPage).findViewById(countryWheelId);
        provinceWheel = (WheelView) viewList.get(currentPage).findViewById(provinceWheelId);
        // location
        stringArr = getResources().getStringArray(R.array.StringArray_social_myprofile_country);
        // An empty location defaults to the first country in the array.
        if (tempProfile.location == null || tempProfile.location.length() <= 0) {
            tempProfile.location = stringArr[0];
        }
        LogUtil.debug(TAG, "setLocation mUPMTEMP.mLocation is " + tempProfile.location);
        setupWheel(countryWheel, stringArr, tempProfile.location);
        countryWheel.addScrollingListener(wheelChangeListener);
        // The province list follows the wheel's selected label rather than tempProfile.location,
        // so it matches what the wheel actually shows.
        item = countryWheel.getCurrentItemValue();
        stringArr = provincesOf(item);
        if (stringArr != null) {
            // A stored province is kept; an empty one takes the list's entry at index 3.
            if (tempProfile.province == null || tempProfile.province.length() <= 0) {
                tempProfile.province = stringArr[3];
            }
            provinceWheel.setVisibility(View.VISIBLE);
            setupWheel(provinceWheel, stringArr, tempProfile.province);
        }
        else {
            provinceWheel.setVisibility(View.GONE);
        }
        // The listener is attached even when the province wheel is hidden, so it can react once a
        // country with provinces is chosen.
        provinceWheel.addScrollingListener(wheelChangeListener);
    }

    /** The province list of a country that has one (China, US, UK, Germany, Canada, Taiwan), else null. */
    private String[] provincesOf(String country) {
        String[] provincesStr = null;
        // Comparisons are against localized strings, so the country labels and these strings have
        // to come from the same locale.
        if (country.equals(getString(R.string.Text_Unit_China)) == true) {
            provincesStr = getResources().getStringArray(
                    R.array.StringArray_social_myprofile_province);
        }
        else if (country.equals(getString(R.string.Text_Unit_US)) == true) {
            provincesStr = getResources().getStringArray(
                    R.array.StringArray_social_myprofile_us_province);
        }
        else if (country.equals(getString(R.string.Text_Unit_UK)) == true) {
            provincesStr = getResources().getStringArray(
                    R.array.StringArray_social_myprofile_uk_province);
        }
        else if (country.equals(getString(R.string.Text_Unit_Germany)) == true) {
            provincesStr = getResources().getStringArray(
                    R.array.StringArray_social_myprofile_germany_province);
        }
        else if (country.equals(getString(R.string.Text_Unit_Canada)) == true) {
            provincesStr = getResources().getStringArray(
                    R.array.StringArray_social_myprofile_canada_province);
        }
        else if (country.equals(getString(R.string.Text_Unit_Taiwan)) == true) {
            provincesStr = getResources().getStringArray(
                    R.array.StringArray_social_myprofile_taiwan_province);
        }
        return provincesStr;
    }

    private void setupProfessionPage() {
        String[] stringArr = null;
        professionWheel = (WheelView) viewList.get(currentPage).findViewById(professionWheelId);
        stringArr =
                getResources().getStringArray(R.array.StringArray_social_myprofile_profession);
        // An empty industry defaults to the profession array's entry at index 4.
        if (tempProfile.industry == null || tempProfile.industry.length() <= 0) {
            tempProfile.industry = stringArr[4];
        }
        setupWheel(professionWheel, stringArr, tempProfile.industry);
        professionWheel.addScrollingListener(wheelChangeListener);
    }

    protected int indexOfString(String[] strArr, String value) {
        // Linear scan returning the first exact match, or -1 when nothing matches; a null value
        // never matches.
        for (int i = 0; i < strArr.length; i++) {
            if (strArr[i].equals(value) == true) {
                LogUtil.debug(TAG, "strArr member matched");
                return i;
            }
        }
        return -1;
    }

    /*
     * Upload avatar after crop.
     */
    protected void uploadCroppedAvatar(Bitmap bitmap) {
        // Does nothing unless a crop is waiting, a network service exists and the bitmap is
        // non-null. When networkService is null the flag stays set, so a later uploadPendingAvatar
        // call can still send croppedBitmap.
        if (avatarPendingUpload == false || networkService == null || bitmap == null) {
            return;
        }
        showDefaultWaitingDialog();
        // The reply arrives in requestListener's picture upload branch, which sets
        // tempProfile.avatar.
        uploadBitmap(bitmap, 0, requestListener);
        avatarPendingUpload = false;
    }

    /*
     * Override function from parent.
     * Going back is only allowed after the first page.
     */
    @Override
    protected void goBack() {
        // On the first page, back is ignored.
        if (currentPage > 0) {
            super.goBack();
        }
    }

    @Override
    protected void uploadPendingAvatar() {
        // Retries the upload of the last crop; uploadCroppedAvatar's guards make this do nothing
        // unless a crop is still waiting.
        uploadCroppedAvatar(croppedBitmap);
    }

    /*
     * Override interface.
     */
    @Override
    protected void onInitComplete() {

    }

    /*
     * Override interface.
     */
    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_UserProfileViewpager_Navigationbar);
        // Both navigation buttons stay hidden on the first page; leaving it through Next shows
        // them.
        if (currentPage == 0) {
            navigationBar.showLeftButton(false);
            navigationBar.showRightButton(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is a camera capture, 1 an album pick and 2 a finished crop; results other
        // than RESULT_OK are only logged.
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug(TAG, "resultCode is " + resultCode);
        LogUtil.debug(TAG, "requestCode is " + requestCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                try {
                    // Crops the camera picture, reading from and writing back to imageUri; on
                    // Android 7 and later the crop app needs read and write grants for the content
                    // URI.
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    if (AndroidVersion.isNougatOrLater()) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("crop", "true");
                    // aspectX aspectY is the ratio of cropping boxes width and height
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    // Set the cropping boxes width and height to 500.
                    intent.putExtra("outputX", 500);
                    intent.putExtra("outputY", 500);
                    intent.putExtra("scale", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                    intent.putExtra("noFaceDetection", true); // disable face detection
                    // request code 2 identifies the cropping result
                    startActivityForResult(intent, 2);

                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(UserProfileViewPagerActivity.this, "your device didn't support Crop",
                            Toast.LENGTH_SHORT).show();
                }
            }
            else if (requestCode == 2) {
                // The crop wrote to the temporary face path, so the result is decoded from that
                // file.
                File face = new File(PathConstants.tempFacePath);
                // Get the cropped bitmap
                Bitmap bitmap = BitmapFactory.decodeFile(face.getAbsolutePath());
                if (bitmap == null) {
                    LogUtil.debug(TAG, "sorry failed ");
                }
                else {
                    LogUtil.debug(TAG, "heigh is " + bitmap.getHeight());
                }
                // A null bitmap is still passed on here; uploadCroppedAvatar's null guard then
                // stops the upload.
                bitmap = ClingCommonUtil.scaleBitmap(bitmap);
                croppedBitmap = bitmap;
                avatarPendingUpload = true;
                uploadCroppedAvatar(croppedBitmap);
                // The temporary file is deleted after decoding; the bitmap stays in memory as
                // croppedBitmap.
                face.delete();
            }
            else if (requestCode == 1) {
                try {
                Intent intent = new Intent("com.android.camera.action.CROP");
                // The picked image's URI is cropped and the output goes to imageUri; unlike the
                // camera path, no permission grants are added.
                intent.setDataAndType(data.getData(), "image/*");
                intent.putExtra("crop", "true");
                // aspectX aspectY is the ratio of cropping boxes width and height
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                // Set the cropping boxes width and height to 500
                intent.putExtra("outputX", 500);
                intent.putExtra("outputY", 500);
                intent.putExtra("scale", true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.putExtra("return-data", false);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                intent.putExtra("noFaceDetection", true); // disable face detection
                // request code 2 identifies the cropping result
                startActivityForResult(intent, 2);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(UserProfileViewPagerActivity.this, "your device didn't support Crop",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        else {
            // activity result failed.
            LogUtil.debug(TAG, "activity result failed, requestCode=%d", requestCode);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read first, then the page views are created before setupViewPager wraps them
        // in the adapter, and only then is the first page shown.
        super.onCreate(savedInstanceState);
        // getting the intent
        Intent intent = this.getIntent();
        if (intent != null) {
            // getting the extras
            Bundle intentData = intent.getExtras();
            if (intentData != null) {
                // getting the device type
                deviceType = intentData.getInt("devicetype");
            }
        }
        viewList = new ArrayList<View>();
        createPageViews(viewList);
        LogUtil.debug(TAG, "mViewList.size is " + viewList.size());
        setupViewPager();
        // The wizard always starts on the nickname and avatar page.
        currentPage = ViewPageNickandAvatar;
        showPage(currentPage);
    }

    @Override
    protected void goToPreviousPage() {
        // Simple mode goes straight back to the first page, since the middle pages were skipped;
        // otherwise it steps back one page.
        if (currentPage > 0) {
            navigationBar.showLeftButton(true);
            if (ClingCommonUtil.isSimpleSetupMode() == true) {
                currentPage = ViewPageNickandAvatar;
            }
            else {
                --currentPage;
            }
            showPage(currentPage);
        }
        // On the first page both navigation buttons are hidden again, matching initNavigationBar.
        if (currentPage == 0) {
            navigationBar.showLeftButton(false);
            navigationBar.showRightButton(false);
        }
    }

    /**
     * Override function from the parents.
     */
    @Override
    protected void setActivityContentLayout() {
        // The layout has to contain the pager and the navigation bar, which setupViewPager and
        // initNavigationBar look up by id.
        setContentView(R.layout.activity_userprofileviewpager);
    }

}
