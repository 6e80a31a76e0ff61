/*
 * Shows the signed-in user's profile, lets the user edit the signature and sends it to the server.
 * In onCreate and again in each onResume, the cached profile from AppState is copied into the
 * secondary profile object. Empty province, city and industry values are given defaults, the
 * stored pre-write profile is cleared, and the id, nickname, gender icon, age, location and
 * signature views are filled in. Editing the signature writes it into the secondary profile and
 * calls editUserProfile, which queues a setUserProfile request through networkService;
 * onNetworkReady sends that same request. The update button opens the name page, which leads on to
 * the gender page.
 */
package com.tortavia.cling.menu.userprofile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

@Deprecated
public class UserProfileMainActivity extends ClingNavigationActivity {
    protected static final String TAG = UserProfileMainActivity.class.getSimpleName();

    private TextView userIdText = null;
    private TextView nicknameText = null;
    private RecyclingImageView userIcon = null;
    private ImageView genderImage = null;
    private TextView ageText = null;
    private TextView locationText = null;
    private EditText signatureEdit = null;

    /**
     * Avatar URL copied from the cached profile in onCreate and onResume; onNetworkReady loads it
     * into userIcon only when both it and the view are set.
     */
    private String imagePath;


    /**
     * Sends only the signature, and reads it from the secondary profile rather than from the
     * EditText, so callers must first copy the typed text into that profile (the editor listener
     * does). If the service is not bound, the request is dropped with a log line. Any exception
     * while queueing is printed and swallowed. Replies go to responseListener.
     */
    private void editUserProfile()
    {
        Map<String, Object> data = new HashMap<String, Object>();

        UserProfile2 upm = AppState.getInstance().getSecondaryUserInfo();
        LogUtil.logInfo(TAG, "edituserprofile mMemberSign is " + upm.signature);
        data.put("signature", upm.signature);

        UploadRequest updateProfile = new UploadRequest("setUserProfile", data, responseListener);
        try {
            if (networkService != null)
            {
                networkService.addRequest(updateProfile);
                LogUtil.logInfo(TAG, "editUserProfile() finished");
            }
            else
                LogUtil.logInfo(TAG, "mClingNetWorkService is null");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called by the update button; it saves nothing here and only moves on to the name page.
     */
    @Override
    protected void onReady() {
        startPage(UserProfileNamePageActivity.class);
    }

    /**
     * Called once networkService is available. It re-sends the current signature and then starts
     * the avatar download, whose file comes back through responseListener.onFileDownloadResponse.
     */
    @Override
    protected void onNetworkReady() {
        LogUtil.logInfo(TAG, "onNetworkServiceConnected is in");

        if (networkService != null)
        {
            LogUtil.logInfo(TAG, "mClingNetWorkService in onNetworkServiceConnected is ok");
            editUserProfile();
        }
        else
            LogUtil.logInfo(TAG, "mClingNetWorkService in onNetworkServiceConnected is null");

        // Both values are assigned in onCreate and onResume; the check keeps a null path or view
        // from reaching loadRecyclingImage.
        if (userIcon != null && imagePath != null)
            UserProfileMainActivity.this.loadRecyclingImage(userIcon, imagePath, responseListener, true, true);
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_myprofile_main);
    }

    @Override
    protected void findNavigationBar() {
        navigationBar = ((NavigationBarView)findViewById(R.id.NavigationBar_MyProfile_navigationbarview));
    }

    @Override
    protected void onNetworkDisconnected() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logEnter(TAG);
        // Tells the base activity that this page needs the network service, which editUserProfile
        // and onNetworkReady use.
        needNetworkService = true;
        navigationBar.setNavTitle(R.string.Text_MyProfile_Navigationbar);

        // upm is the cached profile that is shown on screen; pwModel is the secondary copy that
        // edits are written into and that editUserProfile reads.
        UserProfile2 upm = AppState.getInstance().getCachedUserInfo();
        UserProfile2 pwModel = AppState.getInstance().getSecondaryUserInfo();
        if (pwModel == null)
        {
            LogUtil.logInfo(TAG, "PriwriteModel is null");
        }
        LogUtil.logInfo(TAG, "PriwriteModel.mBirthday is " + pwModel.birthDate);

        // Overwrites each listed field of the secondary profile with the cached value, so any
        // edits held there that were never sent are discarded.
        pwModel.avatar = upm.avatar;
        pwModel.nickName = upm.nickName;
        pwModel.gender = upm.gender;
        pwModel.birthDate = upm.birthDate;
        pwModel.height = upm.height;
        pwModel.weight = upm.weight;
        pwModel.location = upm.location;
        pwModel.signature = upm.signature;
        pwModel.province = upm.province;
        if (pwModel.province == null) {
            LogUtil.logInfo(TAG, "PriwriteModel.mProvince==null");
        }
        // A null or empty province becomes Beijing in both objects, so the location text below
        // never shows blank. City and industry get the same treatment below, with Beijing and
        // Others as their defaults.
        if(pwModel.province == null || pwModel.province.length() <= 0) {
            upm.province = "Beijing";
            pwModel.province = "Beijing";
        }
        pwModel.city = upm.city;
        if(pwModel.city == null || pwModel.city.length() <= 0) {
            upm.city = "Beijing";
            pwModel.city = "Beijing";
        }

        pwModel.industry = upm.industry;
        if(pwModel.industry == null || pwModel.industry.length() <=0) {
            upm.industry = "Others";
            pwModel.industry = "Others";

        }
        // Cleared once the secondary profile has been rebuilt from the cached one; the name page
        // loads this stored profile in onStart and saves it in onStop.
        ClingSharedPreferenceUtil.getInstance().clearPreWriteUserProfile();
        pwModel.signature = upm.signature;


        userIdText = (TextView)findViewById(R.id.Text_MyProfile_UserID);
        // Concatenating with an empty string turns the id into text whatever its type.
        userIdText.setText("" + upm.userId);
        LogUtil.logInfo("tag", "mMemberId is " + upm.userId);

        userIcon = (RecyclingImageView)findViewById(R.id.Image_MyProfile_UserIcon);
        imagePath = upm.avatar;
        LogUtil.logInfo(TAG, "10 imagepath is  " + imagePath);
        nicknameText = (TextView)findViewById(R.id.Text_MyProfile_Nickname);
        nicknameText.setText(upm.nickName);

        genderImage = (ImageView)findViewById(R.id.Image_MyProfile_Gender);
        // Gender 1 selects the woman icon; every other value, including 0 or an unknown code,
        // selects the man icon.
        if(upm.gender == 1) {
            genderImage.setBackground(getResources().getDrawable(R.drawable.profile_woman_button_highlight_2x));
        }
        else {
            genderImage.setBackground(getResources().getDrawable(R.drawable.profile_man_button_highlight_2x));
        }


        ageText = (TextView)findViewById(R.id.Text_MyProfile_UserAge);
        ageText.setText(String.valueOf(upm.age));

        locationText = (TextView)findViewById(R.id.Text_MyProfile_Location);
        locationText.setText(upm.province);

        signatureEdit = (EditText)findViewById(R.id.EditText_MyProfile_SignatueText);

        // The EditText is overwritten only by a non-empty signature, so a blank one leaves
        // whatever the layout or the user put there.
        if (pwModel.signature != null && pwModel.signature.length() > 0)
        {
            signatureEdit.setText(pwModel.signature);
        }

        // Fires on any editor action, such as Done. It copies the text into the secondary profile
        // and sends it at once. Returning false leaves the event unconsumed, so the default action
        // still happens.
        signatureEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                pwModel.signature = signatureEdit.getText().toString();
                LogUtil.logInfo(TAG, "PriwriteModel.mMemberSign is" + pwModel.signature);
                editUserProfile();
                return false;
            }
        });


        findViewById(R.id.Button_MyProfile_Update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the secondary profile only for the log line; the page switch does not
                // depend on it.
                UserProfile2 pwModel = AppState.getInstance().getSecondaryUserInfo();
                LogUtil.logInfo(TAG, "PriwriteModel.mProvince " + pwModel.province);
                UserProfileMainActivity.this.onReady();
            }
        });

    }

    /**
     * Repeats the refresh done in onCreate so the page shows the current cached profile each time
     * it comes to the front, and again overwrites the secondary profile with it. On first start
     * both methods run, so the work is done twice. It tests emptiness with equals(""), which gives
     * the same result here as length() <= 0, and it does not attach listeners again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UserProfile2 upm = AppState.getInstance().getCachedUserInfo();

        UserProfile2 pwModel = AppState.getInstance().getSecondaryUserInfo();

        if (pwModel == null)
        {
            LogUtil.logInfo(TAG, "PriwriteModel is null");
        }
        LogUtil.logInfo(TAG, "PriwriteModel.mBirthday is " + pwModel.birthDate);

        pwModel.avatar = upm.avatar;
        pwModel.nickName = upm.nickName;
        pwModel.gender = upm.gender;
        pwModel.birthDate = upm.birthDate;
        pwModel.height = upm.height;
        pwModel.weight = upm.weight;
        pwModel.location = upm.location;
        pwModel.signature = upm.signature;
        pwModel.province = upm.province;
        if (pwModel.province == null) {
            LogUtil.logInfo(TAG, "PriwriteModel.mProvince==null");
        }
        // A null or empty value is replaced by the default, the same way as in onCreate.
        if(pwModel.province == null || pwModel.province.equals("")) {
            upm.province = "Beijing";
            pwModel.province = "Beijing";
        }
        pwModel.city = upm.city;
        if(pwModel.city == null || pwModel.city.equals("")) {
            upm.city = "Beijing";
            pwModel.city = "Beijing";
        }
        pwModel.industry = upm.industry;
        if(pwModel.industry == null || pwModel.industry.equals("")) {
            upm.industry = "Others";
            pwModel.industry = "Others";

        }
        ClingSharedPreferenceUtil.getInstance().clearPreWriteUserProfile();

        pwModel.signature = upm.signature;


        userIdText = (TextView)findViewById(R.id.Text_MyProfile_UserID);
        userIdText.setText("" + upm.userId);
        LogUtil.logInfo("tag", "mMemberId is " + upm.userId);

        userIcon = (RecyclingImageView)findViewById(R.id.Image_MyProfile_UserIcon);

        imagePath = upm.avatar;
        LogUtil.logInfo(TAG, "20 imagepath is  " + imagePath);
        nicknameText = (TextView)findViewById(R.id.Text_MyProfile_Nickname);
        nicknameText.setText(upm.nickName);

        genderImage = (ImageView)findViewById(R.id.Image_MyProfile_Gender);
        if(upm.gender == 1) {
            genderImage.setBackground(getResources().getDrawable(R.drawable.profile_woman_button_highlight_2x));
        }
        else {
            genderImage.setBackground(getResources().getDrawable(R.drawable.profile_man_button_highlight_2x));
        }




        LogUtil.logInfo(TAG, "CurrentYear  is " + Calendar.getInstance().get(Calendar.YEAR));
        // Parses birthDate as yyyy-MM-dd: for example, "1990-05-01" gives a birth year of 1990. A
        // null or unparsable date leaves the calendar at the current time, so the year is then the
        // current one.
        SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            if (upm.birthDate != null)
                calendar.setTime(dateFormat.parse(upm.birthDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int birthYear = calendar.get(Calendar.YEAR);

        ageText = (TextView)findViewById(R.id.Text_MyProfile_UserAge);
        // The age shown is taken from upm.age, not from the parsed birth year.
        ageText.setText(""+ upm.age);

        locationText = (TextView)findViewById(R.id.Text_MyProfile_Location);
        locationText.setText(upm.province);

        signatureEdit = (EditText)findViewById(R.id.EditText_MyProfile_SignatueText);

        if (pwModel.signature != null && pwModel.signature.length() > 0)
        {
            signatureEdit.setText(pwModel.signature);
        }


        if (networkService != null)
        {
            LogUtil.logInfo(TAG, "mClingNetWorkService in onresume is ok");
        }
        else
            LogUtil.logInfo(TAG, "mClingNetWorkService in onresume is null");
    }
    /**
     * Decodes the byte array of a message whose what equals 123 into a bitmap and shows it in
     * userIcon; messages with any other code are ignored.
     */
    private Handler imageHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 123) {
                byte[] data = (byte[])msg.obj;
                Bitmap bitmap = BitmapFactory.decodeByteArray(data,
                        0, data.length);
                userIcon.setImageBitmap(bitmap);
            }
        }

    };

    // Handles the profile update request and the avatar download
    private ResponseListener responseListener = new ResponseListener()
    {

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object data) {
            // Acts only on avatar URLs, passing the URL and the downloaded data to loadImage;
            // every other download is ignored.
            if (ImageLoader.isAvatarUrl(request.url))
            {
                UserProfileMainActivity.this.loadImage(request.url, data);
            }
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object data) {
        }

        @Override
        public void onResponse(UploadRequest request, String response) {
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> response) {
            return false;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

    };
}
