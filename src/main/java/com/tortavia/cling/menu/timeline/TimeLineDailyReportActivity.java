/*
 * Shows one day of activity data as a summary strip plus a timeline of activity labels, lets the
 * user step between days, and posts a mood comment with an optional screenshot of the timeline.
 * Each day is drawn from local data first. When the local summary or activity set is empty, a
 * download is requested through networkService, and the reply arrives in networkCallback.
 * networkCallback routes replies by URL prefix and posts loaded or failed messages to
 * messageHandler, which redraws views and re-enables the two date buttons once both the total and
 * the detail request for the day are accounted for. The comment path runs a screenshot upload and
 * then the comment submission, with pendingComment and uploadedImageUrl carrying state between
 * callbacks.
 */
package com.tortavia.cling.menu.timeline;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.SportActivity;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.HealthScoreCalculator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TimeLineDailyReportActivity extends ClingNavigationActivity {
    /**
     * Set from the network service's detail-length flag when a bubble reply has status 200. It
     * decides whether MSG_DETAIL_LOADED carries arg1 1, which makes the handler redraw the labels;
     * the handler clears it again after use.
     */
    private boolean dailyDetailLoaded = false;
    /**
     * Message codes posted to messageHandler. The two LOADED codes carry arg1 1 when downloaded
     * data should be redrawn, and 0 when the request only has to be counted as finished.
     */
    private final int MSG_DETAIL_LOADED = 19999;
    /**
     * Counterpart of dailyDetailLoaded for the daily total: it comes from the service's
     * total-length flag and decides arg1 of MSG_TOTAL_LOADED.
     */
    private boolean dailyTotalLoaded = false;
    private final int MSG_TOTAL_LOADED = 19998;
    private final int MSG_DETAIL_FAILED = 19997;
    private final int MSG_TOTAL_FAILED = 19996;
    /**
     * Set only by a 200 reply to the chart (total) or bubble (detail) request. The dispatch at the
     * end of onResponse then posts the matching LOADED message once and clears the flag.
     */
    private boolean chartResponded = false;
    private boolean bubbleResponded = false;
    /**
     * Record whether the total and the detail result for the current day have been handled, by
     * success or failure. Both must be true before the date buttons are re-enabled, after which
     * the handler resets them.
     */
    private boolean totalHandled = false;
    private boolean detailHandled = false;
    private long lastStartTime = 0;
    private long lastEndTime = 0;
    /**
     * Re-entry guards for the date buttons, kept alongside setEnabled. A click is ignored while
     * its flag is false, and only messageHandler sets both back to true.
     */
    private boolean yesterdayClickable = true;
    private boolean tomorrowClickable = true;
    private View headerView = null;
    /**
     * Bounds of the displayed day in epoch seconds. A past day runs from its start to start plus
     * 86399; today runs from its start to the current time.
     */
    private long startTime, endTime;
    private long shootTimeSec;
    private long lastShootTimeSec;
    private View reminderLabel = null;
    private View mapLabel = null;
    private View runLabel = null;
    private View sleepLabel = null;
    private View walkLabel = null;
    private View extraLabel = null;

    String              logTag     = "TimeLineDailyReportActivity";
    private ImageView   dateLeftButton = null;
    private ImageView   dateRightButton = null;
    private ImageView   zoomButton = null;
    private TextView    dateText = null;
    private TextView    briefHeartRateText = null;
    private TextView    briefSkinTempText = null;
    private TextView    briefSleepText = null;
    private TextView    briefStepText = null;
    private TextView    briefCalorieText = null;
    private TextView    briefDistanceText = null;
    private TextView    sleepQualityText = null;
    private TextView    stepQualityText = null;
    private TextView    calorieQualityText = null;
    private RelativeLayout contentLayout = null;
    private TableLayout  timelineTable = null;
    private HorizontalScrollView  briefScrollView = null;
    private RelativeLayout  detailReportLayout = null;
    /**
     * False at start, so the first screen shows the brief labels. The zoom button toggles it, and
     * every label rebuild reads it to pick the full or brief form.
     */
    private boolean         zoomedIn = false;
    private PopupWindow     moodPopup = null;
    /**
     * Comment text captured from the popup's Done action. It is read when the screenshot upload or
     * addbubble reply arrives, and cleared by the social/content/submit reply.
     */
    private String      pendingComment = null;
    /**
     * Set when a comment is sent with no timeline rows to screenshot, so the addbubble branch
     * submits with an empty image URL.
     */
    private boolean     commentWithoutImage = false;
    /**
     * URL taken from the picture upload reply. It is passed to saveCredentials and cleared by the
     * submit reply.
     */
    private String uploadedImageUrl = null;
    /**
     * Read once when the activity object is built, and passed to the score calculators in
     * updateDailySummary.
     */
    private UserProfile2  userInfo = AppState.getInstance().getCachedUserInfo();
    /**
     * Receives every network reply for this screen. Load results are not drawn here; they are
     * reported by posting messages to messageHandler.
     */
    ResponseListener networkCallback = new ResponseListener() {
        @Override
        public void onFileDownloadResponse(UploadRequest request, Object result) {
            loadImage(request.url, result);
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object result) {
            // Failures are matched on the request type, not the URL. Posting the FAILED message is
            // what lets the handler count that half of the day as finished; otherwise the date
            // buttons stay disabled. Requests of any other type are ignored here.
            if (request != null && request.type != null) {
                if (request.type.equals("downloadDayTotal")) {         // daily total download failed
                    showToast(R.string.Text_cling_app_get_dailytimelinedailytotal_failed);
                    Message msg = messageHandler.obtainMessage();
                    msg.what = MSG_TOTAL_FAILED;   
                    messageHandler.sendMessage(msg);
                }
                else if (request.type.equals("getSportsBubbleData")) {   // daily detail download failed
                    showToast(R.string.Text_cling_app_get_dailytimelinedailydetail_failed);
                    Message msg = messageHandler.obtainMessage();
                    msg.what = MSG_DETAIL_FAILED;
                    messageHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String,Object> inValue) {
            // This overload always returns false. The screen's replies are handled in the String
            // overload below.
            return false;
        }
        
        @Override
        public void onResponse(UploadRequest request, String inValue) {
            // Screenshot upload reply. The data field is itself a JSON string whose crops array
            // holds JSON strings, and the first entry's url becomes uploadedImageUrl before the
            // comment is submitted with it. A non-200 status or a parse error stops here, so no
            // comment is sent.
            String uploadPictureUrl = ClingNetWorkService.mServerBaseUrl + "file/picture/upload";
            if (request.url.startsWith(uploadPictureUrl)) {
                
                try {
                    JSONObject jsobj = new JSONObject(inValue);
                    String status = jsobj.getString("status_code");
                    if (status.equals("200")) {
                        String data = jsobj.getString("data");
                        JSONObject pictureJson = new JSONObject(data);
                        JSONArray pictureArray = pictureJson.getJSONArray("crops");
                        String pictureMessage = pictureArray.getString(0);
                        // Each nested level is parsed from a string, so a data or crop value that
                        // is not valid JSON lands in the catch below.
                        JSONObject pictureData = new JSONObject(pictureMessage);
                        TimeLineDailyReportActivity.this.uploadedImageUrl = pictureData.getString("url");
                        saveCredentials(TimeLineDailyReportActivity.this.uploadedImageUrl
                                , TimeLineDailyReportActivity.this.pendingComment);
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                // Returning early keeps an upload reply away from the bubble and chart dispatch at
                // the end of this method.
                return ;
            }
            
            // Reply to an added bubble. The pending comment is submitted with an empty image URL
            // when submitMoodComment took the no-screenshot path, and with the uploaded URL
            // otherwise.
            String addBubbleUrl = ClingNetWorkService.mServerBaseUrl + "data/addbubble";
            if (request.url.startsWith(addBubbleUrl)) {
                if (commentWithoutImage) {
                    saveCredentials("", TimeLineDailyReportActivity.this.pendingComment);
                }
                else {
                    saveCredentials(TimeLineDailyReportActivity.this.uploadedImageUrl
                            , TimeLineDailyReportActivity.this.pendingComment);
                }
                return ;
            }
            
            String addCommentUrl = ClingNetWorkService.mServerBaseUrl + "social/content/submit";
            if (request.url.startsWith(addCommentUrl)) {
                // The submit reply ends the comment flow by clearing both pieces of pending state,
                // so the next submission starts fresh.
                TimeLineDailyReportActivity.this.pendingComment = null;
                TimeLineDailyReportActivity.this.uploadedImageUrl = null;
            
                return ;
            }
            
            // Detail download reply. A 200 status records that a reply came, and the network
            // service's length flag then decides whether data arrived and the labels are redrawn.
            String getBubbleUrl = ClingNetWorkService.mServerBaseUrl + "data/getbubble";
            if (request.url.startsWith(getBubbleUrl)) {
                try {
                    LogUtil.info(logTag, "result is " + inValue);
                    
                    JSONObject jsobj = new JSONObject(inValue);
                    String status = jsobj.getString("status_code");
                    // Only a 200 status marks a response; other statuses and parse errors post a
                    // failure message.
                    if (status.equals("200")) {
                        bubbleResponded = true;
                        if (networkService.DailyDetaildatalengthflag == false) {
                        	dailyDetailLoaded = false;
                        }else {
                        	dailyDetailLoaded = true;
                        }
                        
                    } else {
                        messageHandler.sendEmptyMessage(MSG_DETAIL_FAILED);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(MSG_DETAIL_FAILED);
                }

            } else {
                // Daily total download reply. It is handled like the detail reply but uses the
                // chart flags and MSG_TOTAL_FAILED.
                String getDayTotalUrl = ClingNetWorkService.mServerBaseUrl + "data/chart/get";
                if (request.url.startsWith(getDayTotalUrl)) {
                    try {
                        JSONObject jsobj = new JSONObject(inValue);
                        String status = jsobj.getString("status_code");
                        if (status.equals("200")) {
                            chartResponded = true;
                            if (networkService.DailyTotaldatelengthflag == false) {
                            	dailyTotalLoaded = false;
                            }else {
                            	dailyTotalLoaded = true;
                            }
                        } else {
                            messageHandler.sendEmptyMessage(MSG_TOTAL_FAILED);
                        }
                    } catch (JSONException e) {
                        // This catch only posts the failure and does not print the exception,
                        // unlike the detail branch.
                        messageHandler.sendEmptyMessage(MSG_TOTAL_FAILED);
                    }
                }
            }

            // Runs for every reply that reaches this point. Each responded flag is cleared once
            // its message is posted, so a later chart reply does not resend a detail message.
            // Example: a 200 bubble reply with data posts MSG_DETAIL_LOADED with arg1 1, and
            // without data it posts arg1 0.
            if (bubbleResponded) {
                Message msg = messageHandler.obtainMessage();
                msg.what = MSG_DETAIL_LOADED;
                if (dailyDetailLoaded == true) {
                	msg.arg1 = 1;
                }else {
                	msg.arg1 = 0;
                }

                messageHandler.sendMessage(msg);
                bubbleResponded = false;
            }
            if (chartResponded) {
                Message msg = messageHandler.obtainMessage();
                msg.what = MSG_TOTAL_LOADED;
                if (dailyTotalLoaded == true) {
                	msg.arg1 = 1;
                }else {
                	msg.arg1 = 0;
                }

                messageHandler.sendMessage(msg);
                chartResponded = false;
            }
        }

		@Override
		public boolean onSimpleResponse(UploadRequest request,
				HttpResponse inValue) {
			return false;
		}
    };

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the activity, which keeps view updates there whatever thread the network
     * callback uses. Each half of a day's load ends here as a LOADED or FAILED message.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            if (msg.what == MSG_TOTAL_LOADED) {
            	// arg1 is 1 only when downloaded data should be drawn. A 0 means local data was
            	// already drawn or nothing arrived, so only the bookkeeping below runs.
            	if (msg.arg1 == 1) {
		            updateDailySummary(startTime, endTime);			//display daily summary view
            	}
                totalHandled = true;
                dailyTotalLoaded = false;
            }
            if (msg.what == MSG_DETAIL_LOADED) {
            	if (msg.arg1 == 1) {
	                // Clears and rebuilds the labels in the current zoom mode, so downloaded
	                // detail replaces anything drawn from local data.
	                clearLabels();
	                if (zoomedIn) {
	                    loadTimelineLabels(startTime, endTime);
	                } else {
	                    addBriefLabels(startTime, endTime);
	                }
            	}
                detailHandled = true;
                dailyDetailLoaded = false;
            }
            if (msg.what == MSG_DETAIL_FAILED) {
                detailHandled = true;
            }
            if (msg.what == MSG_TOTAL_FAILED) {
                totalHandled = true;
            }
            // re-enable date navigation once both total and detail requests are done
            if (totalHandled && detailHandled) {
                dateLeftButton.setEnabled(true);
                yesterdayClickable = true;
                dateRightButton.setEnabled(true);
                tomorrowClickable = true;
                // Resetting the flags here readies the screen for the next day's pair of requests.
                chartResponded = false;
                bubbleResponded = false;
                totalHandled = false;
                detailHandled = false;
            }
        }
    };

    /**
     * Maps manual sport types 6 to 14 to their name strings. Any other type yields 0, which
     * addTimelineLabel treats as no title override.
     */
    private int getSportTypeNameRes(int sportType) {
        int res = 0;
        switch(sportType) {
        case 6:
            res = R.string.Text_SportsType_Manual_Action_walk;
            break;
        case 7:
            res = R.string.Text_SportsType_Manual_Action_run;
            break;
        case 8:
            res = R.string.Text_SportsType_Manual_Action_cycling;
            break;
        case 9:
            res = R.string.Text_SportsType_Manual_Action_elliptical;
            break;
        case 10:
            res = R.string.Text_SportsType_Manual_Action_stairs;
            break;
        case 11:
            res = R.string.Text_SportsType_Manual_Action_aerobic;
            break;
        case 12:
            res = R.string.Text_SportsType_Manual_Action_rowing;
            break;
        case 13:
            res = R.string.Text_SportsType_Manual_Action_piloxing;
            break;
        case 14:
            res = R.string.Text_SportsType_Manual_Action_misc;
            break;
        default:
            break;
        }
        return res;
    }
    
    /**
     * Zoomed in, the summary strip and detail report are shown, stars and boxes from before are
     * reset, and the summary and full labels are redrawn. Zoomed out, both panels are hidden and
     * compact labels are drawn. Labels are cleared first in both modes, so rows of the two forms
     * never mix.
     */
    private void applyZoom(boolean zoomIn) {
        if (zoomIn) {
            zoomButton.setBackgroundResource(R.drawable.zoom_out);
            briefScrollView.setVisibility(View.VISIBLE);
            detailReportLayout.setVisibility(View.VISIBLE);
            resetSummaryViews();
            clearLabels();
            updateDailySummary(startTime, endTime);
            loadTimelineLabels(startTime, endTime);
        } else {
            zoomButton.setBackgroundResource(R.drawable.zoom_in);
            briefScrollView.setVisibility(View.GONE);
            detailReportLayout.setVisibility(View.GONE);
            clearLabels();
            addBriefLabels(startTime, endTime);
        }
    }
    
    /**
     * Adds one compact row per activity in the range, alternating shades and starting with the
     * highlighted one. The shade flips even for null entries. It returns false for a null or empty
     * set, and the date buttons use that result to decide on a download.
     */
    private boolean addBriefLabels(long startTime, long endTime) {
        boolean loaded = true;
        Set<SportActivity> set = ClingCommonUtil.getSportActivities(startTime, endTime, true);
        if (set == null || set.size() == 0) {
            loaded = false;
        }else {
            boolean highlighted = true;
            for (SportActivity bubble : set) {
                if (bubble != null) {
                    addBriefLabel(bubble, highlighted);
                }
                highlighted = !highlighted;
            }
        }
        return loaded;
    }
    
    /**
     * Records the shot time, then picks the comment path. With timeline rows present, the content
     * layout is saved as a PNG in the image cache, read back and uploaded, and the upload reply
     * sends the comment. With no rows but a pending comment, the comment is sent at once without
     * an image. With neither, nothing happens.
     */
    private void submitMoodComment() {
        lastShootTimeSec = shootTimeSec = System.currentTimeMillis() / 1000L;
        int childCount = timelineTable.getChildCount();
        if (childCount <= 0 && pendingComment == null) {
            return;
        }
        if (childCount > 0) {
			// screenshot the timeline content and upload it
			Bitmap bitmap = ClingCommonUtil.viewToBitmap(contentLayout);
			// The bitmap is written under a fixed cache name and decoded back from that file. A
			// failed write or decode therefore shows up as a null bitmap and a toast instead of an
			// upload.
			ClingCommonUtil.saveBitmap(bitmap,
					Bitmap.CompressFormat.PNG, 90,
					ImageLoader
							.getCacheFilePath("Cling_TimeLineDailyReportActivity_Shoot.png"));
			String filePath = ImageLoader
					.getCacheFilePath("Cling_TimeLineDailyReportActivity_Shoot.png");
			Bitmap shotBitmap = BitmapFactory.decodeFile(new File(
					filePath).getAbsolutePath());
			if (shotBitmap == null) {
				showToast(R.string.Text_Upload_Image_Faild);
			} else {
				// The reply to this upload arrives in the file/picture/upload branch of
				// onResponse, which then submits pendingComment.
				UploadRequest request = new UploadRequest(shotBitmap,
						2,
						networkCallback);

				try {
					networkService.addRequest(request);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
        }else {
            // Marks the no-image path, so the addbubble branch also submits with an empty URL if
            // it is reached.
            commentWithoutImage = true;
            saveCredentials("", pendingComment);
        }
    }
    
    /**
     * Appends a finished label as a new row at the end of the timeline table. Rows therefore
     * follow the iteration order of the activity set.
     */
    protected void addLabelView(View view, int type, int value){
        timelineTable.addView(view);
    }
    
    /**
     * Builds the full-size label for one activity, with the layout chosen by sportType: 0 sleep, 1
     * walk, 3 reminder, 4 map image, 5 run, and 6 to 14 manual sports sharing the run layout.
     * Other types, including 2, add no row. Durations are endTime minus startTime in seconds.
     */
    protected void addTimelineLabel(SportActivity tam){
        if (tam != null) {
            switch (tam.sportType) {
            case 0: {
                sleepLabel = getLayoutInflater().inflate(R.layout.timelinedailyreportsleeplabel,
                        null);
                // Durations print as hours and minutes when at least an hour long, and minutes
                // only otherwise. For example, 5400 seconds gives 1, the hour unit, 30 and the
                // minute unit; 1800 seconds gives 30 and the minute unit.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                String spotText = TimeUtils.formatWithPattern(tam.startTime, sdf);
                ((TextView) sleepLabel.findViewById(R.id.Text_TimelineDailyreport_SleepSpotNum))
                        .setText(spotText);
                ((TextView) sleepLabel.findViewById(R.id.Text_TimelineDailyreport_SleepTotaltimeNum))
                        .setText(((tam.endTime - tam.startTime) / 3600 > 0 ? (((tam.endTime - tam.startTime) / 3600)
                                + getString(R.string.Text_Unit_Hour) + ((tam.endTime - tam.startTime) / 60 % 60)) : ((tam.endTime - tam.startTime) / 60 % 60))
                                + getString(R.string.Text_Unit_Minute));
                // Light and deep sleep seconds come from the database for the activity's range. A
                // negative deep value is shown as 0, while the light value is used as returned.
                // Both use the same hour/minute form; for example, 3700 seconds gives 1 hour 1
                // minute.
                int lightTime = ClingDatabase.getInstance().getLightSleepSeconds(tam.startTime, tam.endTime);
                int deepTime = ClingDatabase.getInstance().getDeepSleepSeconds(tam.startTime, tam.endTime);
                deepTime = deepTime < 0 ? 0 : deepTime;
                ((TextView) sleepLabel.findViewById(R.id.Text_TimelineDailyreport_LightSleepNum))
                        .setText(lightTime / 3600 > 0 ? (lightTime / 3600)
                                + getString(R.string.Text_Unit_Hour) + ((lightTime / 60) % 60)
                                + getString(R.string.Text_Unit_Minute) : ((lightTime / 60) % 60)
                                + getString(R.string.Text_Unit_Minute));
                ((TextView) sleepLabel.findViewById(R.id.Text_TimelineDailyreport_DeepSleepNum))
                        .setText(deepTime / 3600 > 0 ? (deepTime / 3600)
                                + getString(R.string.Text_Unit_Hour) + ((deepTime / 60) % 60)
                                + getString(R.string.Text_Unit_Minute) : ((deepTime / 60) % 60)
                                + getString(R.string.Text_Unit_Minute));

                sleepLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                addLabelView(sleepLabel, tam.sportType, 0);
                break;
            }
            case 1: {
                walkLabel = getLayoutInflater().inflate(R.layout.timelinedailyreportwalklabel,
                        null);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                String spotText = TimeUtils.formatWithPattern(tam.startTime, sdf);
                ((TextView) walkLabel.findViewById(R.id.Text_TimelineDailyreport_WalkSpotNum))
                        .setText(spotText);
                ((TextView) walkLabel.findViewById(R.id.Text_TimelineDailyreport_WalkStepNum))
                        .setText(String.valueOf(tam.totalWalkSteps) + getString(R.string.Text_Unit_Step));
                ((TextView) walkLabel.findViewById(R.id.Text_TimelineDailyreport_WalkTimeNum))
                        .setText(((tam.endTime - tam.startTime) / 3600 > 0 ? (((tam.endTime - tam.startTime) / 3600)
                                + getString(R.string.Text_Unit_Hour) + ((tam.endTime - tam.startTime) / 60 % 60)) : ((tam.endTime - tam.startTime) / 60 % 60))
                                + getString(R.string.Text_Unit_Minute));
                ((TextView) walkLabel.findViewById(R.id.Text_TimelineDailyreport_WalkDistanceNum))
                        .setText(String.valueOf(tam.totalDistance) + getString(R.string.Text_Unit_Meter));
                // Cadence is steps divided by whole minutes, because the seconds are truncated to
                // minutes before the division. Example: 3000 steps over 1800 seconds is 30
                // minutes, which gives 100 steps per minute and a progress of 45 after 45.45 is
                // truncated.
                int stepsPerMinute = (int) ((float) tam.totalWalkSteps / ((tam.endTime - tam.startTime) / 60L));
                ProgressBar progressBar = (ProgressBar) walkLabel.findViewById(R.id.Progress_TimelineDailyreport_Walk);
                progressBar.setMax(100);
                // progress relative to a cadence of 220 steps per minute
                progressBar.setProgress((int) (stepsPerMinute / 220.0F * 100.0F));
                walkLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // The cadence is passed on as the row's value.
                addLabelView(walkLabel, tam.sportType, stepsPerMinute);
                break;
            }
            case 3: {
                reminderLabel = getLayoutInflater().inflate(
                        R.layout.timelinedailyreportreminderlabel, null);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                String spotText = TimeUtils.formatWithPattern(tam.startTime, sdf);

                ((TextView) reminderLabel.findViewById(R.id.Text_TimelineDailyreport_ReminderSpotNum))
                        .setText(spotText);
                // The reminder uses the activity comment as its title and shows the start time
                // twice, as the spot time and as the alarm time.
                String reminderTitle = tam.activityComment;

                ((TextView) reminderLabel.findViewById(R.id.Text_TimelineDailyreport_AlarmTitle))
                        .setText(reminderTitle);
                String reminderTime = spotText;
                ((TextView) reminderLabel.findViewById(R.id.Text_TimelineDailyreport_AlarmNum))
                        .setText(reminderTime);

                reminderLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                addLabelView(reminderLabel, tam.sportType, 0);
                break;
            }
            case 4: {
                // For this type the activity comment holds an image address. When it is present,
                // the image is loaded into the label and becomes the single entry that the preview
                // opens on tap.
                View mapView = getLayoutInflater().inflate(R.layout.timelinedailyreportmaplabel, null);
                final ArrayList<String> imageList = new ArrayList<String>();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                String spotText = TimeUtils.formatWithPattern(tam.startTime, sdf);
                ((TextView) mapView.findViewById(R.id.Text_TimelineDailyreport_MapSpotNum))
                        .setText(spotText);
                RecyclingImageView image = (RecyclingImageView) mapView
                        .findViewById(R.id.Image_TimelineDailyreport_MapContent);
                if (tam.activityComment != null) {
                    loadRecyclingImage(image, tam.activityComment, networkCallback, false, false);
                    imageList.add(tam.activityComment);
                }

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClingCommonUtil.previewImageList(TimeLineDailyReportActivity.this, imageList, 0);
                    }
                });

                addLabelView(mapView, tam.sportType, 0);
                break;
            }
            case 5: {
                runLabel = getLayoutInflater().inflate(R.layout.timelinedailyreportrunlabel,
                        null);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                String spotText = TimeUtils.formatWithPattern(tam.startTime, sdf);
                ((TextView) runLabel.findViewById(R.id.Text_TimelineDailyreport_RunSpotNum))
                        .setText(spotText);
                ((TextView) runLabel.findViewById(R.id.Text_TimelineDailyreport_RunStepNum))
                        .setText(String.valueOf(tam.totalRunSteps) + getString(R.string.Text_Unit_Step));
                ((TextView) runLabel.findViewById(R.id.Text_TimelineDailyreport_RunTimeNum))
                        .setText(((tam.endTime - tam.startTime) / 3600 > 0 ? (((tam.endTime - tam.startTime) / 3600)
                                + getString(R.string.Text_Unit_Hour) + ((tam.endTime - tam.startTime) / 60 % 60)) : ((tam.endTime - tam.startTime) / 60 % 60))
                                + getString(R.string.Text_Unit_Minute));
                ((TextView) runLabel.findViewById(R.id.Text_TimelineDailyreport_RunDistanceNum))
                        .setText(String.valueOf(tam.totalDistance) + getString(R.string.Text_Unit_Meter));
                // Same cadence rule as the walk label, but using run steps. For example, 4400 run
                // steps over 1200 seconds gives 20 minutes, 220 steps per minute and a full bar.
                int stepsPerMinute = (int) ((float) tam.totalRunSteps / ((tam.endTime - tam.startTime) / 60L));
                ProgressBar progressBar = (ProgressBar) runLabel.findViewById(R.id.Progress_TimelineDailyreport_Run);
                progressBar.setMax(100);
                // progress relative to a cadence of 220 steps per minute
                progressBar.setProgress((int) (stepsPerMinute / 220.0F * 100.0F));
                runLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                addLabelView(runLabel, tam.sportType, stepsPerMinute);
                break;
            }
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            {
                // Manual sports reuse the run layout with relabeled fields: the step slot shows
                // calories, the distance slot shows average heart rate, and the cadence bar is
                // hidden.
                View label = getLayoutInflater().inflate(R.layout.timelinedailyreportrunlabel, null);
                TextView spotTitle = (TextView)label.findViewById(R.id.Text_TimelineDailyreport_RunSpotTitle);
                TextView spotNum = (TextView)label.findViewById(R.id.Text_TimelineDailyreport_RunSpotNum);
                ImageView sportImage = (ImageView)label.findViewById(R.id.Image_TimelineDailyreport_RunIcon);
                TextView stepTitle = (TextView)label.findViewById(R.id.Text_TimelineDailyreport_RunStepTitle);
                TextView stepNum = (TextView)label.findViewById(R.id.Text_TimelineDailyreport_RunStepNum);
                TextView timeNum = (TextView)label.findViewById(R.id.Text_TimelineDailyreport_RunTimeNum);
                TextView distanceTitle = (TextView)label.findViewById(R.id.Text_TimelineDailyreport_RunDistanceTitle);
                TextView distanceNum = (TextView)label.findViewById(R.id.Text_TimelineDailyreport_RunDistanceNum);
                ProgressBar progressBar = (ProgressBar)label.findViewById(R.id.Progress_TimelineDailyreport_Run);
                progressBar.setVisibility(View.GONE);
                // The title is replaced, in smaller text, only when getSportTypeNameRes finds a
                // name. Otherwise the layout's own title stays.
                int resId = getSportTypeNameRes(tam.sportType);
                if (resId > 0) {
                    spotTitle.setTextSize(10);
                    spotTitle.setText(resId);
                }
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                String spotText = TimeUtils.formatWithPattern(tam.startTime, sdf);
                spotNum.setText(spotText);
                // The icon is set only for a positive resource id, so a type without an icon keeps
                // the layout's default image.
                int sportImageResId = ClingCommonUtil.getTimelineIconRes(tam.sportType);
                if (sportImageResId > 0) {
                    sportImage.setImageResource(sportImageResId);
                }
                stepTitle.setText(R.string.Text_Activity_Calories);
                stepNum.setText(ClingCommonUtil.formatCalories((double) tam.totalCalories)); 
                // The duration here goes through formatDateString rather than the hour/minute
                // arithmetic used by the other label types.
                timeNum.setText(ClingCommonUtil.formatDateString(tam.endTime - tam.startTime));
                distanceTitle.setText(R.string.Text_Activity_HeartRate);
                distanceNum.setText(String.valueOf(tam.avgHeartRate) + getString(R.string.Text_Unit_HeartRate));
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                addLabelView(label, tam.sportType, 0);
                break;
            }

            default:
                break;
            }
        }
    }
    
    /**
     * Builds one compact row from the start time, an icon when one exists for the type, and a
     * type-specific text. Duration types (0, 1, 4 and 5 to 14) put hours and minutes into
     * detailText with size-20 number parts. Type 3 puts its comment there, and type 2 puts comment
     * text into contentText. Other types still get a row with the time and possibly an icon.
     */
    protected void addBriefLabel(SportActivity tam, boolean highlighted) {
        View brief = LayoutInflater.from(this).inflate(
                R.layout.view_timeline_dailybrief_label, null);
        brief.setBackgroundColor(getResources().getColor(
                highlighted ? R.color.ghostwhite : R.color.white));
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        String spotText = TimeUtils.formatWithPattern(tam.startTime, sdf);
        ((TextView) brief.findViewById(R.id.Text_timeline_dailybrief_lableTime)).setText(
                spotText);
        ImageView iconView = (ImageView) brief.findViewById(R.id.Image_timeline_dailybrief_lableIcon);
        TextView detailText = (TextView) brief.findViewById(R.id.Text_timeline_dailybrief_lableNum);
        TextView contentText = (TextView) brief.findViewById(R.id.Text_timeline_dailybrief_lableContent);
        int imageResId = ClingCommonUtil.getTimelineIconRes(tam.sportType);
        if (imageResId > 0) {
            iconView.setBackgroundResource(imageResId);
        }
        CharSequence labelText;
        switch (tam.sportType) {
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:{

            // Example: 4000 seconds gives totalVal 1 and minuteText 6 (66 % 60), built as two
            // sized parts. 600 seconds gives 0 hours, so only 10 and the minute unit are shown.
            long totalVal = (tam.endTime - tam.startTime) / 3600;
            String hourText = String.valueOf(totalVal);
            String minuteText = String.valueOf((tam.endTime - tam.startTime) / 60 % 60);
            if (totalVal > 0) {
                labelText = ClingCommonUtil.buildTwoSizedText(hourText, getString(R.string.Text_Unit_Hour),
                        20, minuteText, getString(R.string.Text_Unit_Minute),20);
            } else {
                labelText = ClingCommonUtil.buildSizedText(minuteText, getString(R.string.Text_Unit_Minute),20);
            }
            detailText.setText(labelText);
            break;
        }
        case 3: {
            labelText = tam.activityComment;
            detailText.setText(labelText);
            break;      
        }
        // spotText is reused for the comment after the time field has already been set, so the
        // time shown in the row is unaffected.
        case 2: {
            LogUtil.info(logTag, "tam.mstrActivityComment is " + tam.activityComment);
            spotText = tam.activityComment;
            // the comment text follows the {C1L2N3} marker
            if (spotText != null && spotText.contains("{C1L2N3}")) {
                // split with limit -1 keeps empty pieces. Index 1 is the text between the first
                // marker and the next marker or the end; for example, "a{C1L2N3}hi" gives "hi".
                // Without the marker, the content is blank.
                spotText = spotText.split("\\{C1L2N3\\}", -1)[1];
            }else {
            	spotText = "";
            }
            contentText.setText(spotText);
            break;
        }
        case 1: {
            long totalVal = (tam.endTime - tam.startTime) / 3600;
            String hourText = String.valueOf(totalVal);
            String minuteText = String.valueOf((tam.endTime - tam.startTime) / 60 % 60);
            if (totalVal > 0) {
                labelText = ClingCommonUtil.buildTwoSizedText(hourText, getString(R.string.Text_Unit_Hour),
                        20, minuteText, getString(R.string.Text_Unit_Minute),20);
            } else {
                labelText = ClingCommonUtil.buildSizedText(minuteText, getString(R.string.Text_Unit_Minute),20);
            }
            detailText.setText(labelText);
            break;
        }
        case 4: {
            long totalVal = (tam.endTime - tam.startTime) / 3600;
            String hourText = String.valueOf(totalVal);
            String minuteText = String.valueOf((tam.endTime - tam.startTime) / 60 % 60);
            if (totalVal > 0) {
                labelText = ClingCommonUtil.buildTwoSizedText(hourText, getString(R.string.Text_Unit_Hour),
                        20, minuteText, getString(R.string.Text_Unit_Minute),20);
            } else {
                labelText = ClingCommonUtil.buildSizedText(minuteText, getString(R.string.Text_Unit_Minute),20);
            }
            detailText.setText(labelText);
            break;
        }
        case 0: {    
        	long totalVal = (tam.endTime - tam.startTime) / 3600;
            String hourText = String.valueOf(totalVal);
            String minuteText = String.valueOf((tam.endTime - tam.startTime) / 60 % 60);
            if (totalVal > 0) {
                labelText = ClingCommonUtil.buildTwoSizedText(hourText, getString(R.string.Text_Unit_Hour),
                        20, minuteText, getString(R.string.Text_Unit_Minute),20);
            } else {
                labelText = ClingCommonUtil.buildSizedText(minuteText, getString(R.string.Text_Unit_Minute),20);
            }
            detailText.setText(labelText);
            break;
        }
        default:
            break;
        }
        
        timelineTable.addView(brief);
        
    }


    /**
     * Sends the comment as a sendComment request with its fixed fields as strings. The image
     * fields are added only for a non-empty URL, which is why the no-image path passes "".
     * onResponse clears the pending state when a reply from social/content/submit arrives.
     */
    protected void saveCredentials(String imageUrl, String comment) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("replytoid", "-1");
        map.put("type", "3");
        map.put("content", comment);
        if (imageUrl.length() > 0) {
            map.put("imgurl", imageUrl);
            map.put("imgheight", "120");
        }
        // Epoch seconds are rounded by the %.0f format; for example, 1000.6 becomes 1001.
        map.put("time", String.format(Locale.US, "%.0f", (System.currentTimeMillis() / 1000.0)));
        
        map.put("userid", String.format(Locale.US, "%d", AppState.getInstance().getCurrentUserId()));
        
        map.put("replycommentid", "0");
        map.put("replyuserid", "0");
        map.put("security", "0");
        
        UploadRequest request = new UploadRequest("sendComment", map, networkCallback);
        try {
            networkService.addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the date label and the summary strip from the first local day summary in the range,
     * and returns whether one existed. The date buttons treat a false result as a reason to
     * download. The date label shows MM/dd for days before today and the fixed today string
     * otherwise. Each value is built as a SpannableStringBuilder whose number part is sized at
     * 15dp.
     */
    protected boolean updateDailySummary(long startTime, long endTime) {
        boolean isHaveBrief = true;
        String dateStr;
        if (startTime < TimeUtils.getDayStart((TimeUtils.getCurrentMillis() / 1000L))) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.US);
            dateStr = TimeUtils.formatWithPattern(startTime, sdf);
        } else {
            dateStr = getString(R.string.Text_TimelineDailyreport_Datedisplay);
        }
        dateText.setText(dateStr);
        TreeSet<DaySummary> daySummaries = ClingCommonUtil.getDaySummaries(startTime, endTime);
        if (daySummaries != null && daySummaries.size() >= 1) {
            // Only the first summary in the TreeSet's ordering is shown, even if the range holds
            // more than one.
            DaySummary summary = daySummaries.first();
            String heartRateText = String.valueOf(summary.heartRate);
            // prefixCount is the digit count, so only the number is resized; for example, 72 gives
            // a span over 0..2.
            int prefixCount = heartRateText.length();
            heartRateText = heartRateText + getString(R.string.Text_Unit_HeartRate);
            SpannableStringBuilder ssb = new SpannableStringBuilder(heartRateText);
            ssb.setSpan(new AbsoluteSizeSpan(15, true), 0, prefixCount,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            briefHeartRateText.setText(ssb);
            String skinTempText = String.format(Locale.US,
                    "%.1f", summary.skinTemperature);
            // The skin temperature span ends at prefixCount + 1, so it covers the formatted number
            // and one character after it; for example, 33.5 gives 0..5.
            prefixCount = skinTempText.length();
            skinTempText = skinTempText + getString(R.string.Text_Unit_Cels);
            ssb = new SpannableStringBuilder(skinTempText);
            ssb.setSpan(new AbsoluteSizeSpan(15, true), 0, prefixCount + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            briefSkinTempText.setText(ssb);
            
            // sleepTotal is divided by 60 twice to split it into hours and minutes; for example,
            // 27000 gives 450, then 7 and 30.
            int sleepTotal = summary.sleepTotal / 60;
            int hourVal = sleepTotal / 60;
            int minuteVal = sleepTotal % 60;
            String hourStr = String.valueOf(hourVal);
            String minuteStr = String.valueOf(minuteVal);
            int hourPrefixCount = hourStr.length();
            int minPrefixCount = minuteStr.length();
            String sleepText = hourStr + getString(R.string.Text_Unit_Hour)
                    + minuteStr + getString(R.string.Text_Unit_Minute);
            ssb = new SpannableStringBuilder(sleepText);
            ssb.setSpan(new AbsoluteSizeSpan(15, true), 0, hourPrefixCount,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second span starts after the hour unit and ends at hourPrefixCount + 1 +
            // minPrefixCount + 1. With one-character units, 7 h 30 min spans 2..5, which covers
            // the minute digits and the unit.
            ssb.setSpan(new AbsoluteSizeSpan(15, true), hourPrefixCount + getString(R.string.Text_Unit_Hour).length(),
                    hourPrefixCount + 1 + minPrefixCount + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            briefSleepText.setText(ssb);
            
            String stepText = String.valueOf(summary.stepTotal);
            prefixCount = stepText.length();
            stepText = stepText + getString(R.string.Text_Unit_Step);
            ssb = new SpannableStringBuilder(stepText);
            ssb.setSpan(new AbsoluteSizeSpan(15, true), 0, prefixCount,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            briefStepText.setText(ssb);
            String calorieText = String.valueOf(summary.caloriesTotal);
            prefixCount = calorieText.length();
            calorieText = calorieText + getString(R.string.Text_Unit_Cal);
            ssb = new SpannableStringBuilder(calorieText);
            ssb.setSpan(new AbsoluteSizeSpan(15, true), 0, prefixCount,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            briefCalorieText.setText(ssb);
            String distanceText = String.valueOf(summary.distanceTotal);
            prefixCount = distanceText.length();
            distanceText = distanceText + getString(R.string.Text_Unit_Meter);
            ssb = new SpannableStringBuilder(distanceText);
            ssb.setSpan(new AbsoluteSizeSpan(15, true), 0, prefixCount,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            briefDistanceText.setText(ssb);
    
            // Without a stored daily goal, all three quality fields show 0% and no star is
            // touched.
            if (AppState.getInstance().lastDailyGoal == null) {
                sleepQualityText.setText("0%");
                stepQualityText.setText("0%");
                calorieQualityText.setText("0%");
                
            } else {
                // Each score of 100 or more shows its star and switches its box to the good
                // background. This method only ever turns these on, so resetSummaryViews has to
                // run first when the day changes, as the date buttons and applyZoom do. The sleep
                // input is sleepTotal / 60 as a float; for example, 27000 gives 450.0.
                int quality = (int) HealthScoreCalculator.getSleepScore(userInfo, summary.sleepTotal / 60.0F);
                if (quality >= 100) {
                    findViewById(R.id.Image_TimelineDailyreport_DetailreportSleepQualityStar01)
                            .setVisibility(View.VISIBLE);
                    findViewById(R.id.Layout_TimelineDailyreport_DetailreportSleepQuality)
                            .setBackground(getResources().getDrawable(
                                    R.drawable.relativelayout_shape_qualitygood));
                }
                sleepQualityText.setText(String.valueOf(quality) + "%");
    
                quality = (int) HealthScoreCalculator.getStepScore(userInfo, summary.stepTotal);
                if (quality >= 100) {
                    findViewById(R.id.Image_TimelineDailyreport_DetailreportStepQualityStar01)
                            .setVisibility(View.VISIBLE);
                    findViewById(R.id.Layout_TimelineDailyreport_DetailreportStepQuality)
                    .setBackground(getResources().getDrawable(
                            R.drawable.relativelayout_shape_qualitygood));
                }
    
                stepQualityText.setText(String.valueOf(quality) + "%");
                quality = (int) HealthScoreCalculator.getCalorieScore(userInfo, (float)summary.caloriesSport);
                if (quality >= 100) {
                    findViewById(R.id.Image_TimelineDailyreport_DetailreportCalorieQualityStar01)
                            .setVisibility(View.VISIBLE);
                    findViewById(R.id.Layout_TimelineDailyreport_DetailreportCalorieQuality)
                    .setBackground(getResources().getDrawable(
                            R.drawable.relativelayout_shape_qualitygood));
                }
                calorieQualityText.setText(String.valueOf(quality) + "%");
            }
            
        } else {
            // With no summary, every field shows 0 with its unit, and the method returns false.
            briefHeartRateText.setText("0" + getString(R.string.Text_Unit_HeartRate));
            briefSkinTempText.setText("0" + getString(R.string.Text_Unit_Cels));
            briefSleepText.setText("0" + getString(R.string.Text_Unit_Minute));
            briefStepText.setText("0" + getString(R.string.Text_Unit_Step));
            briefCalorieText.setText("0" + getString(R.string.Text_Unit_Cal));
            briefDistanceText.setText("0" + getString(R.string.Text_Unit_Meter));
            sleepQualityText.setText("0%");
            stepQualityText.setText("0%");
            calorieQualityText.setText("0%");
            isHaveBrief = false;
        }

        return isHaveBrief;
    }
   
    /**
     * Adds a full label for each activity and shows the mood timeline view when the set is
     * non-empty. It returns whether any activity existed, which the date buttons use to decide on
     * a download.
     */
    protected boolean loadTimelineLabels(long startTime, long endTime) {
        boolean isHaveTimeline = false;
        
        LogUtil.info(logTag,"starttime is "+ startTime + ",endtime is " + endTime);

        Set<SportActivity> set = ClingCommonUtil.getSportActivities(startTime, endTime, true);
        LogUtil.info(logTag, "timelineModel is "+set.toString());
        
        if (set != null && set.size() != 0) {
            findViewById(R.id.View_TimelineDailyreport_Moodtimeline).setVisibility(View.VISIBLE);
            for (SportActivity sportbubble : set) {
            	addTimelineLabel(sportbubble);
            }
            isHaveTimeline = true;
        }
    
        return isHaveTimeline;
	}
 
    @Override
    protected void setActivityContentLayout() {
    	setContentView(R.layout.activity_timelinedailyreport);
    }
    
    @Override
    protected void onNetworkReady() {
        if (networkService != null) {
        	networkService.doSportsDatasBubbleDownload(startTime, endTime, networkCallback);    
        	networkService.doDayTotalDataDownload(startTime, ClingNetWorkService.mDayTotalType_DAY, networkCallback);
        }
    }
    
    @Override
	protected void findNavigationBar() {
    	navigationBar = (NavigationBarView)findViewById(R.id.cling_timeline_daily_navigation_bar_view);
	}
    
    @Override
    protected void onNavText1Clicked(){
        showMoodPopup();
    }
   
    /**
     * Hides the mood timeline view but keeps its space (INVISIBLE, not GONE), then removes every
     * label row.
     */
    protected void clearLabels() {
        int childCount = timelineTable.getChildCount();
        LogUtil.info(logTag, "clearlabel is in action");
        int hideval = View.INVISIBLE;
        findViewById(R.id.View_TimelineDailyreport_Moodtimeline).setVisibility(hideval);
        if (childCount > 0){
            timelineTable.removeAllViews();
        }
    }
    
    /**
     * Blanks all summary texts and returns each quality star and box to hidden with the bad
     * background. This undoes what updateDailySummary may have turned on for another day.
     */
    protected void resetSummaryViews() {
        briefHeartRateText.setText("");
        briefSkinTempText.setText("");
        briefSleepText.setText("");
        briefStepText.setText("");
        briefCalorieText.setText("");
        briefDistanceText.setText("");
        sleepQualityText.setText("");
        stepQualityText.setText("");
        calorieQualityText.setText("");
        findViewById(R.id.Image_TimelineDailyreport_DetailreportSleepQualityStar01)
        .setVisibility(View.INVISIBLE);
        findViewById(R.id.Layout_TimelineDailyreport_DetailreportSleepQuality)
        .setBackground(getResources().getDrawable(
                R.drawable.relativelayout_shape_qualitybad));
        findViewById(R.id.Image_TimelineDailyreport_DetailreportStepQualityStar01)
        .setVisibility(View.INVISIBLE);
        findViewById(R.id.Layout_TimelineDailyreport_DetailreportStepQuality)
        .setBackground(getResources().getDrawable(
                R.drawable.relativelayout_shape_qualitybad));
        findViewById(R.id.Image_TimelineDailyreport_DetailreportCalorieQualityStar01)
        .setVisibility(View.INVISIBLE);
        findViewById(R.id.Layout_TimelineDailyreport_DetailreportCalorieQuality)
        .setBackground(getResources().getDrawable(
                R.drawable.relativelayout_shape_qualitybad));
    }
    
    /**
     * Builds a new focusable popup each time and shows it centered over the navigation bar, with
     * outside touches disabled. The text is captured into pendingComment only when the keyboard's
     * Done action fires, and upload reads whatever pendingComment holds at that moment.
     */
    protected void showMoodPopup(){
    	
        View moodPopupView = getLayoutInflater().inflate(R.layout.popwindow_mood_timelinedaily,null);
        moodPopup = new PopupWindow(moodPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
        final EditText editText = (EditText) moodPopupView.findViewById(R.id.edit_TimelineDailyreport_MoodPopWindow);
        TextView uploadItem = (TextView) moodPopupView.findViewById(R.id.Text_TimelineDailyreport_MoodPopWindow_Itemupload);
        TextView cancalItem = (TextView) moodPopupView.findViewById(R.id.Text_TimelineDailyreport_MoodPopWindow_Itemcancel);

        moodPopup.setOutsideTouchable(false);
        moodPopup.showAtLocation(navigationBar, Gravity.CENTER, 0, 0);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    pendingComment = editText.getText().toString();
                }
                // Returning false lets the default handling of the editor action continue.
                return false;
            }
        });
        uploadItem.setOnClickListener(popupClickListener);
        cancalItem.setOnClickListener(popupClickListener);
        
       
    }    
     
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by both popup items; ids other than the two items are ignored.
            switch(v.getId()){
                case R.id.Text_TimelineDailyreport_MoodPopWindow_Itemupload:
                    submitMoodComment();
                    // falls through: uploading also closes the popup
                case R.id.Text_TimelineDailyreport_MoodPopWindow_Itemcancel:
                    moodPopup.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // navigationBar is read right after super.onCreate, so findNavigationBar must have
        // assigned it by then.
        super.onCreate(savedInstanceState);
        navigationBar.setNavTitle(R.string.Text_Menu_Table_Daily_TimeLine);
        navigationBar.setRightButtonVisible(false);
        needNetworkService = true;
        headerView = getLayoutInflater().inflate(R.layout.activity_timelinedailyreport, null);
        
        LogUtil.init(logTag);
        dateLeftButton = (ImageView) findViewById(R.id.Image_TimelineDailyreport_DateNavigationLeft);
        dateRightButton = (ImageView) findViewById(R.id.Image_TimelineDailyreport_DateNavigationRight);
        zoomButton = (ImageView) findViewById(R.id.Image_TimelineDailyreport_Zoomout);
        dateText = (TextView) findViewById(R.id.Text_TimelineDailyreport_Datedisplay);
        briefHeartRateText = (TextView) findViewById(R.id.Text_TimelineDailyreport_BriefreportHeartRate);
        briefSkinTempText = (TextView) findViewById(R.id.Text_TimelineDailyreport_BriefreportSkinTemp);
        briefSleepText = (TextView) findViewById(R.id.Text_TimelineDailyreport_BriefreportSleep);
        briefStepText = (TextView) findViewById(R.id.Text_TimelineDailyreport_BriefreportStep);
        briefCalorieText = (TextView) findViewById(R.id.Text_TimelineDailyreport_BriefreportCalorie);
        briefDistanceText = (TextView) findViewById(R.id.Text_TimelineDailyreport_BriefreportDistance);
        sleepQualityText = (TextView) findViewById(R.id.Text_TimelineDailyreport_DetailreportSleepQuality);
        stepQualityText = (TextView) findViewById(R.id.Text_TimelineDailyreport_DetailreportStepQuality);
        calorieQualityText = (TextView) findViewById(R.id.Text_TimelineDailyreport_DetailreportCalorieQuality);
        timelineTable = (TableLayout) findViewById(R.id.Layout_TimelineDailyreport_DailytimeLine);
        detailReportLayout = (RelativeLayout) findViewById(R.id.Layout_TimelineDailyreport_Detailreport);
        contentLayout = (RelativeLayout) findViewById(R.id.Layout_TimelineDailyreport_Content);
        briefScrollView = (HorizontalScrollView)findViewById(R.id.Scroll_TimelineDailyreport_Briefreport);
        // Starts the summary strip scrolled one page to the right.
        briefScrollView.pageScroll(View.FOCUS_RIGHT);
        Intent intent = getIntent();
        Bundle extras;
        // With extras, timeIndex holds year, month and day, and the range is that whole day.
        // Without extras, the range is from today's start up to now.
        if (intent != null && (extras = intent.getExtras()) != null) {
            int[] timeIndex = extras.getIntArray("timeIndex");    
            LogUtil.info(logTag, "timeIndex is %d-%d-%d", timeIndex[0], timeIndex[1], timeIndex[2]);
            // month in timeIndex is zero-based
            String dateStr = String.format(Locale.US, "%d-%02d-%02d", timeIndex[0],
                    timeIndex[1] + 1, timeIndex[2]);
            // The date is parsed from the built text, converted to seconds and snapped to the day
            // start. Adding 86399 seconds then gives the last second of that day.
            Date mydate = TimeUtils.parseDate(dateStr,new SimpleDateFormat("yyyy-MM-dd", Locale.US));
            startTime = mydate.getTime() / 1000;
            startTime = TimeUtils.getDayStart(startTime);
            endTime = startTime + 24 * 60 * 60 - 1;
        }
        else {
            endTime = TimeUtils.getCurrentMillis() / 1000L;
            startTime = TimeUtils.getDayStart(endTime);
        }
        
        // Draws local data first. applyZoom then clears and draws the labels for the initial brief
        // mode.
        updateDailySummary(startTime, endTime);
        
        applyZoom(zoomedIn);
        // Stepping back one day: both buttons are disabled, the views are cleared, and the range
        // moves 86400 seconds earlier. Each half is loaded locally. When local data is missing, a
        // download is issued; otherwise an arg1 0 LOADED message is posted, so the handler still
        // counts that half and can re-enable the buttons.
        dateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {               
                LogUtil.info(logTag, "isclickableYesterday first is " +  yesterdayClickable);
                if (yesterdayClickable) {
                    yesterdayClickable = false;
                    LogUtil.info(logTag, "isclickableYesterday first2 is " +  yesterdayClickable);
                    dateLeftButton.setEnabled(false);
                    tomorrowClickable = false;
                    dateRightButton.setEnabled(false);
                    resetSummaryViews();
                    clearLabels();

                    // Example: from a day starting at S, the new range is S - 86400 to S - 1.
                    startTime -= 24 * 60 * 60;
                    endTime = startTime + 24 * 60 * 60 - 1;

                    boolean isHaveDailyTotalLocal = updateDailySummary(startTime,
                                endTime);  
                     
                    // Without a network service, the LOADED message is posted even when nothing
                    // was found locally, so the handler still sees both halves.
                    if( networkService != null && (isHaveDailyTotalLocal == false)){
                        LogUtil.info(logTag, "isHaveDailyTotalLocal is " + isHaveDailyTotalLocal);
                    	networkService.doDayTotalDataDownload(startTime, ClingNetWorkService.mDayTotalType_DAY, networkCallback); 
                    }else {
                        Message msg = messageHandler.obtainMessage();
                        msg.what = MSG_TOTAL_LOADED;
                        msg.arg1 = 0;
                        messageHandler.sendMessage(msg);                    	
                    }
                    
                    boolean isHaveLocalTimeline = false;
                    if (zoomedIn) {
                    	isHaveLocalTimeline = loadTimelineLabels(startTime, endTime);
                    } else {
                        isHaveLocalTimeline = addBriefLabels(startTime, endTime);
                    }

                    if( networkService != null && ( isHaveLocalTimeline == false)) {
                        networkService.doSportsDatasBubbleDownload(startTime, endTime, networkCallback);
                    }else {
                        Message msg = messageHandler.obtainMessage();
                        msg.what = MSG_DETAIL_LOADED;
                        msg.arg1 = 0;
                        messageHandler.sendMessage(msg);                    	
                    }
                    
                }
            }
        });
        // Stepping forward: endTime moves one day later. If that reaches today's start, the range
        // becomes today up to now; otherwise it becomes the whole next day.
        dateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tomorrowClickable) {
                    tomorrowClickable = false;
                    dateRightButton.setEnabled(false);
                    yesterdayClickable = false;
                    dateLeftButton.setEnabled(false);
                    resetSummaryViews();
                    clearLabels();

                    // Example: viewing yesterday, endTime is todayStart - 1, and adding 86400
                    // passes todayStart, so today is shown. Viewing two days back, endTime becomes
                    // todayStart - 1, which is below todayStart, so yesterday's full range is
                    // used.
                    endTime += 24 * 60 * 60;
                    long currentTime = TimeUtils.getCurrentMillis() / 1000L;
                    long todayStart = TimeUtils.getDayStart(currentTime);
                    if (endTime >= todayStart) {
                        startTime = todayStart;
                        endTime = currentTime;
                        updateDailySummary(startTime, endTime);
                        if (zoomedIn) {
                            loadTimelineLabels(startTime, endTime);
                        } else {
                            addBriefLabels(startTime, endTime);
                        }
                        
                        // The today branch always requests both downloads and posts no local
                        // LOADED messages. The buttons therefore come back only after both replies
                        // or failures reach messageHandler.
                        if (networkService != null) {
                            networkService.doSportsDatasBubbleDownload(startTime, endTime, networkCallback);
                            networkService.doDayTotalDataDownload(startTime, ClingNetWorkService.mDayTotalType_DAY, networkCallback); 
                        }

                    } else {
                        
                        // endTime is the last second of the next day here, so its day start gives
                        // that day's start and start plus 86399 gives its full range.
                        startTime = TimeUtils.getDayStart(endTime);
                        endTime = startTime + 24 * 60 * 60 - 1;

                        boolean isHaveDailyTotalLocal = updateDailySummary(startTime,
                                endTime);
                        
                        if( networkService != null && (isHaveDailyTotalLocal == false)){
                        	networkService.doDayTotalDataDownload(startTime, ClingNetWorkService.mDayTotalType_DAY, networkCallback); 
                        }else {
                            Message msg = messageHandler.obtainMessage();
                            msg.what = MSG_TOTAL_LOADED;
                            msg.arg1 = 0;
                            messageHandler.sendMessage(msg);                    	
                        }
                        
                        boolean isHaveLocalTimeline = false;
                        if (zoomedIn) {
                        	isHaveLocalTimeline = loadTimelineLabels(startTime, endTime);
                        } else {
                            isHaveLocalTimeline = addBriefLabels(startTime, endTime);
                        }

                        if( networkService != null && ( isHaveLocalTimeline == false)) {
                            networkService.doSportsDatasBubbleDownload(startTime, endTime, networkCallback);
                        }else {
                            Message msg = messageHandler.obtainMessage();
                            msg.what = MSG_DETAIL_LOADED;
                            msg.arg1 = 0;
                            messageHandler.sendMessage(msg);                    	
                        }
                    }
                }
            }
        });
        
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the mode and rebuilds the labels and panels for the current range.
                zoomedIn = !zoomedIn;
                applyZoom(zoomedIn);
            }
        });
    }

   
    /**
     * A fling that starts inside the summary strip returns false instead of reaching the base
     * class handling, leaving the swipe to the scroll view. Flings that start elsewhere go to
     * super.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        HorizontalScrollView briefScrollView = (HorizontalScrollView)findViewById(R.id.Scroll_TimelineDailyreport_Briefreport);  
        if (isPointInView((int)e1.getX(), (int)e1.getY(), briefScrollView)) {
            return false;
        }
        return super.onFling(e1, e2, distanceX, distanceY);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
}
