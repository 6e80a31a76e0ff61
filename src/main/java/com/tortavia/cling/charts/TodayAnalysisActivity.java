/*
 * Shows today's analysis screen for the cached user: onCreate fills the header with nickname,
 * gender icon and age, then adds a TodayAnalysisTemperature view to the content layout. The avatar
 * URL is stored in onCreate but fetched only when onNetworkReady calls loadPhoto, which passes it
 * to loadRecyclingImage with downloadListener. Finished image downloads go on to loadImage, and
 * imageHandler decodes raw bytes delivered to it into photoView.
 */
package com.tortavia.cling.charts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.DateUtil;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class TodayAnalysisActivity extends ClingFinalBaseActivity 
{
	protected static final String TAG = TodayAnalysisActivity.class.getSimpleName();

	public int mActivityType = 0;
	public long mTimeType = 0;
	/**
	 * Seconds since the epoch, taken once when the activity object is built.
	 */
	public long mTimeSelected = System.currentTimeMillis() / 1000;

	private TextView nicknameView = null;
	private RecyclingImageView photoView = null;
	private ImageView genderView = null;
	private TextView ageView = null;
	private String photoUrl;

	@Override
	protected void setActivityContentLayout() 
	{
		setContentView(R.layout.activity_today_analysis);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		LogUtil.trace(TAG);
		needNetworkService = true;
		
		navigationBar.setNavTitle(R.string.Text_today_analysis_title);
		RelativeLayout analysisTopView = (RelativeLayout) findViewById(R.id.today_analysis_topview);
		analysisTopView.setBackgroundColor((Color.argb(255, 0, 59, 83)));
	
		UserProfile userInfo = AppState.getInstance().getCachedUserInfo();
		
		// Photo
		this.photoView = (RecyclingImageView) findViewById(R.id.today_analysis_photoview);
		this.photoUrl = userInfo.avatar;
		
		// Nickname
	    this.nicknameView = (TextView) findViewById(R.id.today_analysis_nicknameview);
	    this.nicknameView.setText(userInfo.nickName);
		
		// Gender
		this.genderView = (ImageView) findViewById(R.id.today_analysis_genderview);
		// Gender 1 picks the woman icon; any other value shows the man icon.
		if ( userInfo.gender == 1 ) {
			genderView.setBackground(getResources().getDrawable(R.drawable.profile_woman_button_highlight_2x));
		} else {
			genderView.setBackground(getResources().getDrawable(R.drawable.profile_man_button_highlight_2x));
		}
		
		// Age
		int age = DateUtil.getAgeInYears(userInfo.birthDate);
		this.ageView = (TextView) findViewById(R.id.today_analysis_ageview);
		// Concatenating with an empty string turns the whole-year age into its decimal text, so 34
		// becomes "34".
		this.ageView.setText(""+age);
		
		
		// Build Layout
		RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.today_analysis_content_layout);
		
		contentLayout.addView(new TodayAnalysisTemperature(this));
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
	}
	
	@Override
	protected void initData() 
	{
		
	}

	@Override
	protected void initContentViews() 
	{
		
	}

	@Override
	protected void initNavigationBar() 
	{
		// Binds the inherited navigationBar field; onCreate sets its title after super.onCreate,
		// so the field must be bound by then.
		navigationBar = (NavigationBarView) findViewById(R.id.cling_today_analysis_navigation_bar_view);
	}
	
	@Override
	protected void onNetworkReady()
	{
		loadPhoto();
	}

	/**
	 * Starts a load only when both the view and the URL exist, so a user without an avatar leaves
	 * photoView as it is.
	 */
	protected void loadPhoto()
	{
		if ( photoView != null && photoUrl != null )
		{
			loadRecyclingImage(photoView, photoUrl, downloadListener, true, true);
		}
	}
	
	/**
	 * Only file downloads matter here: the other callbacks do nothing and the boolean ones return
	 * false.
	 */
	private ResponseListener downloadListener = new ResponseListener() {
		
		@Override
		public void onResponse(UploadRequest transaction, String responseInfo) {
		}
		
		@Override
		public void onNetworkFailed(UploadRequest trans, Object error) {
		}
		
		@Override
		public boolean onSimpleResponse(UploadRequest trans, HttpResponse resp) {
			return false;
		}
		
		@Override
		public boolean onResponse(UploadRequest trans, HashMap<String , Object> responseInfo) {
			return false;
		}
		
		@Override
		public void onFileDownloadResponse(UploadRequest trans, Object filePath) {
			
			// The request's own URL decides whether the saved file is treated as an image before
			// loadImage gets it.
			String url = trans.url;
			if (ImageLoader.isImageUrl(url))
			{
				loadImage(url, filePath);
			}
		}
	};
	
	/**
	 * A no-argument Handler uses the Looper of the thread that creates the activity, so
	 * handleMessage runs there and can set photoView directly.
	 */
	private Handler imageHandler =  new Handler() {
		
		@Override
		public void handleMessage(Message msg) 
		{
			// Other message codes are ignored; obj must hold encoded image bytes, and if they
			// can't be decoded the null bitmap clears the photo.
			if ( msg.what == 123 )
			{
				 byte[] bytes = (byte[]) msg.obj;
				 Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				 photoView.setImageBitmap(bitmap);
			}
			
		}
	};
}
