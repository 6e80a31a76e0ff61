/*
 * Builds and submits a social post: the screen collects text, up to nine images or a trail
 * snapshot, and an optional campaign picked from two grids, then sends them through the network
 * requester. The intent extra PostOriginType picks the mode in onCreate and fills superId and the
 * trail and bubble fields. Once the network is ready, a campaign list is fetched, and its response
 * fills the topic and activity grids. Tapping submit clears the URL lists and resets uploadIndex;
 * ImageUploadTask and uploadCallback then take turns, uploading one image per round trip, until
 * submitPost sends the post. Every response arrives in uploadCallback, which routes it by URL
 * prefix.
 */
package com.tortavia.cling.social;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.cling.R;
import com.tortavia.cling.adapter.CampaignListAdapter;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.model.community.SportsEvent;
import com.tortavia.cling.social.tip.bubblesubview.ClingBubbleTipView;
import com.tortavia.cling.social.tip.mapsubview.ClingTrackTipView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.SportActivity;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AndroidVersion;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.PathConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Keeps the post state in fields shared by the UI callbacks, the upload task and uploadCallback.
 * postOriginType is set once in onCreate and decides which views show and which request submitPost
 * sends: 2 reads superid and supertype from the extras, 3 reads trail and bubble extras, 4 is
 * mission mode, 5 is check mode, and both 1 and 3 use both campaign grids.
 */
public class PostActivity extends ClingNavigationActivity {

    /**
     * Thumbnails in display and upload order; each view's tag holds its Bitmap, which the upload
     * task reads back before sending.
     */
    private ArrayList<ImageView> imageViews;
    /**
     * Every bitmap added as a thumbnail, kept so onDestroy can recycle them.
     */
    private ArrayList<Bitmap> bitmaps;
    private ClingSwitchButton friendsOnlySwitch;
    private RelativeLayout friendsOnlyLayout;
    private View friendsOnlyMask;
    private View imageListLayout;
    private TextView imageUploadHint;
    private RelativeLayout imageListContainer;
    private EditText contentEdit;

    private ImageView addImageButton;
    private GridView topicGrid;
    private GridView actGrid;

    /**
     * URLs returned by the picture server for normal images; cleared on each submit tap and passed
     * to the post request.
     */
    private ArrayList<String> imageUrls;
    /**
     * URLs for the trail snapshot upload, filled instead of imageUrls while a track tip is shown.
     */
    private ArrayList<String> snapshotUrls;

    /**
     * Gates campaign selection from the context menu: group 0 items change nothing while it is
     * null.
     */
    private View superSelectView;

    /**
     * Index of the next image to upload in the list being sent; each picture response advances it,
     * and it goes back to 0 after the last image or on a new submit tap.
     */
    private int uploadIndex = 0;

    private CampaignListAdapter topicAdapter = null;
    private CampaignListAdapter actAdapter = null;
    private ArrayList<Map<String, Object>> topicData = null;
    private ArrayList<Map<String, Object>> actData = null;
    private ArrayList<Map<String, Object>> extraData = null;

    /**
     * Campaigns from the last fetch, keeping only events whose status is below 2; loadSuperList
     * clears and refills it in place.
     */
    private ArrayList<SportsEvent> sportsList;
    /**
     * sportsList split by superType, with 1 for topics and any other value for activities. Each
     * buildListData call for origins 1 and 3 rebuilds them, and the grid click listeners index
     * into them.
     */
    private ArrayList<SportsEvent> topicSports = null;
    private ArrayList<SportsEvent> actSports = null;
    private boolean superFetched = false;

    private int postOriginType = 0;
    /**
     * Campaign id sent with the post: -1 means none is chosen, and submitPost may replace it with
     * defaultSuperId, or with 0 when the friends-only switch is on.
     */
    private int superId = -1;

    private int pendingCount = 0;
    private int pendingTotal = 0;
    /**
     * Id and superType of the first fetched event. defaultSuperType 1 points at the topic grid and
     * 0 at the activity grid; origin 2 takes it from the intent instead.
     */
    private int defaultSuperId = -1;
    private int defaultSuperType = 1;
    private TextView checkHint;
    private View campaignListLayout;

    /**
     * Passed unchanged to postCommentWithTrail; this class never assigns anything but its initial
     * -1.
     */
    private int groupFlag = -1;
    // 0: normal post, > 0: GPS id of the map trail.
    private int gpsId = 0;
    private String screenshotPath = null;
    /**
     * The -1 defaults keep hasBubbleTip false unless origin 3 supplies both bubble extras.
     */
    private int bubbleSportType = -1;
    private long bubbleStartTime = -1;

    private final int typeNone = 0;
    /**
     * Selectors for buildListData: typeTopic yields topicSports, and any other value yields
     * actSports.
     */
    private final int typeTopic = 1;
    private final int typeAct = 2;

    private final int alignStart = 0;
    private final int alignEnd = 1;
    private final int posFirst = 0;
    private final int posSecond = 1;
    /**
     * Thumbnails per row in updateImageListView.
     */
    private final int gridColumns = 6;

    /**
     * Returns null for a null list, so callers check topicData or actData for null before creating
     * an adapter.
     */
    private CampaignListAdapter createAdapter(ArrayList<Map<String, Object>> list) {
        CampaignListAdapter adapter = null;
        if (list != null) {
            adapter = new CampaignListAdapter(this, list);
        }
        return adapter;
    }

    /**
     * Wraps campaigns for CampaignListAdapter as maps keyed socialsports. Returns null when
     * nothing has been fetched, and an empty list for origins other than 1, 2 and 3.
     */
    private ArrayList<Map<String, Object>> buildListData(int type) {
        ArrayList<Map<String, Object>> data = null;
        if (sportsList != null && sportsList.size() > 0) {
            data = new ArrayList<Map<String, Object>>();

            // Origin 2 gets one map for each event whose id equals superId, each holding a
            // one-element list; the type argument is ignored here, and defaultSuperType follows
            // the matched event.
            if (postOriginType == 2) {
                for (SportsEvent ev : sportsList) {
                    if (ev.id == superId) {
                        defaultSuperType = ev.superType;
                        Map<String, Object> map = new HashMap<String, Object>();
                        ArrayList<SportsEvent> events = new ArrayList<SportsEvent>();
                        events.add(ev);
                        map.put("socialsports", events);
                        data.add(map);
                    }
                }
            } else if (postOriginType == 1 || postOriginType == 3) {
                // Origins 1 and 3 get a single map holding either the topic or the activity list.
                // For example, events with superType 1, 0 and 1 give a topicSports of two and an
                // actSports of one, and defaultSuperId becomes the first event's id.
                Map<String, Object> map = new HashMap<String, Object>();
                topicSports = new ArrayList<SportsEvent>();
                actSports = new ArrayList<SportsEvent>();
                defaultSuperId = sportsList.get(0).id;
                defaultSuperType = sportsList.get(0).superType;

                for (SportsEvent ev : sportsList) {
                    if (ev.superType == 1) {
                        topicSports.add(ev);
                    } else {
                        actSports.add(ev);
                    }
                }

                map.put("socialsports", type == typeTopic ? topicSports : actSports);
                data.add(map);
            }
        }
        return data;
    }

    /**
     * Opens the add-image context menu (album or camera), which onResume registers for the button.
     */
    private View.OnClickListener addImageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
			int id = view.getId();
			if(id == R.id.Imgv_social_post_gridview_imagelist_imagebutton) {
				openContextMenu(addImageButton);
			}
        	
        }

    };

    /**
     * Submit is enabled and orange when there is text, or in mission mode, where a post may carry
     * only images; otherwise it is disabled and grey.
     */
    private void updateSubmitButton() {
        if (isMissionMode() || (contentEdit != null && contentEdit.getText().toString().length() > 0)) {
            this.navigationBar.setNavRightTextEnable(true);
            this.navigationBar.setNavRightTextColor(getResources().getColor(R.color.orange));
        } else {
            this.navigationBar.setNavRightTextEnable(false);
            this.navigationBar.setNavRightTextColor(getResources().getColor(R.color.grey));
        }
    }

    /**
     * Sets the submit state whatever the content; used to block a second submit and to restore the
     * button after a failure.
     */
    private void setSubmitEnabled(boolean enable) {
        this.navigationBar.setNavRightTextColor(getResources().getColor(
                enable ? R.color.orange : R.color.grey));
        this.navigationBar.setNavRightTextEnable(enable);
    }

    /**
     * Recolours the submit text on every key event with the same test as updateSubmitButton, but
     * leaves its enabled state alone.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.debug(simpleClassName, "dispatchKeyEvent() event = " + event);
        if (isMissionMode() || (contentEdit != null && contentEdit.getText().toString().length() > 0)) {
            this.navigationBar.setNavRightTextColor(getResources().getColor(R.color.orange));
        } else {
            this.navigationBar.setNavRightTextColor(getResources().getColor(R.color.grey));
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Path of the file the crop step writes; loadCapturedImage reads it back.
     */
    String cropImagePath = null;

    /**
     * Gallery result: crops the chosen image into the temporary file whose path is kept in
     * cropImagePath.
     */
    @Override
    protected void onResultIntent(Intent data) {
        cropImagePath = PathConstants.tempFacePath;
        LogUtil.debug(simpleClassName, "crop image path: %s", cropImagePath);
        Uri cropUri = PathConstants.tempFaceUri;
        cropImage(data.getData(), cropUri, 1000, 1700);
    }

    /**
     * Camera result: the photo sits at the temporary path and is cropped in place, with the same
     * URI as both source and output.
     */
    @Override
    protected void onResult1000(Intent data) {
        cropImagePath = PathConstants.tempFacePath;
        LogUtil.debug(simpleClassName, "crop image path: %s", cropImagePath);

        Uri photoUri = PathConstants.tempFaceUri;
        // From Android N a file URI cannot be handed to another app, so the file is exposed
        // through this app's FileProvider authority.
        if (AndroidVersion.isAtLeastN()) {
            photoUri = FileProvider.getUriForFile(this, getApplicationInfo().packageName
                    + ".fileprovider", new File(PathConstants.tempFacePath).getAbsoluteFile());
        }

        cropImage(photoUri, photoUri, 1000, 1700);
    }

    /**
     * Decodes the cropped file and adds it as a thumbnail.
     */
    @Override
    protected void onResult1001(Intent data) {
        loadCapturedImage(data, false);
    }

    /**
     * Decodes the picked image straight from its content URI, with no crop step.
     */
    @Override
    protected void onResult1003(Intent data) {
        loadPickedImage(data);
    }

    /**
     * Rebuilds grid data and adapters on the UI thread after a campaign fetch. It then marks the
     * first item as selected in whichever grid defaultSuperType points at.
     */
    private void refreshGridViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
                if (defaultSuperType == 1 && topicAdapter != null) {
                    // Setting first to be selected.
                    topicAdapter.selectedPosition = 0;
                } else if (defaultSuperType == 0 && actAdapter != null) {
                    actAdapter.selectedPosition = 0;
                }
            }

            void refresh() {
                // Origin 2 fills only the grid matching defaultSuperType and hides the other; a
                // null list means nothing was fetched, so the grid is left as it is.
                if (postOriginType == 2) {

                    LogUtil.debug(simpleClassName, "setGridView mnCase == 2 is in");
                    if (defaultSuperType == 1) {
                        actGrid.setVisibility(View.GONE);
                        topicData = buildListData(typeTopic);
                        if (topicData == null) {
                            return;
                        }

                        LogUtil.debug(simpleClassName, "mnSuperId after creatlistData() is "
                                + superId);
                        // The first refresh creates the adapter and attaches the click listener;
                        // later refreshes only swap its items.
                        if (topicAdapter == null) {
                            topicAdapter = createAdapter(topicData);
                            // loadImages is cleared on every refresh and set again only by a grid
                            // click.
                            topicAdapter.loadImages = false;
                            topicGrid.setAdapter(topicAdapter);
                            topicGrid.setOnItemClickListener(topicItemClickListener);
                        } else {
                            topicAdapter.loadImages = false;
                            topicAdapter.updateItems(topicData);
                        }
                    } else if (defaultSuperType == 0) {
                        topicGrid.setVisibility(View.GONE);
                        actData = buildListData(0);
                        if (actData == null) {
                            return;
                        }

                        LogUtil.debug(simpleClassName, "mnSuperId after creatlistData() is "
                                + superId);
                        if (actAdapter == null) {
                            actAdapter = createAdapter(actData);
                            actAdapter.loadImages = false;
                            actGrid.setAdapter(actAdapter);
                            actGrid.setOnItemClickListener(actItemClickListener);
                        } else {
                            actAdapter.loadImages = false;
                            actAdapter.updateItems(actData);
                        }
                    }

                } else if ((postOriginType == 1) || (postOriginType == 3)) {

                    // Origins 1 and 3 fill both grids from the same sportsList. A null topic list
                    // skips only the topic grid, while a null activity list returns early.
                    LogUtil.debug(simpleClassName,
                            "setGridView mnCase == 1 || mnCase == 3 is in");
                    // updating topic data and view.
                    topicData = buildListData(typeTopic);
                    if (topicData != null) {

                        LogUtil.debug(simpleClassName, "mnSuperId after creatlistData() is "
                                + superId);
                        int TempCount = topicData.size();
                        for (int TempInd = 0; TempInd < TempCount; TempInd++) {
                            Map<String, Object> item = topicData.get(TempInd);
                            LogUtil.debug(simpleClassName, "mTopicArrlist after creatlistData() is "
                                    + item.toString());
                        }

                        if (topicAdapter == null) {
                            topicAdapter = createAdapter(topicData);
                            topicAdapter.loadImages = false;
                            topicGrid.setAdapter(topicAdapter);
                            topicGrid.setOnItemClickListener(topicItemClickListener);
                        } else {
                            topicAdapter.loadImages = false;
                            topicAdapter.updateItems(topicData);
                        }
                    }

                    // updating activities data and view.
                    actData = buildListData(0);
                    // buildListData(0) passes typeNone, which takes the activity branch, because
                    // only typeTopic selects topicSports.
                    if (actData == null) {
                        return;
                    }

                    LogUtil.debug(simpleClassName, "mnSuperId after creatlistData() is "
                            + superId);
                    if (actAdapter == null) {
                        actAdapter = createAdapter(actData);
                        actAdapter.loadImages = false;
                        actGrid.setAdapter(actAdapter);
                        actGrid.setOnItemClickListener(actItemClickListener);
                    } else {
                        actAdapter.loadImages = false;
                        actAdapter.updateItems(actData);
                    }

                }

            }

        });

    }

    /**
     * Only origins 1 and 3 respond. Choosing a topic sets superId and clears the activity grid's
     * selection with -1, so at most one item is marked across both grids. A position past the end
     * of topicSports resets superId to -1.
     */
    private AdapterView.OnItemClickListener topicItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (postOriginType == 1 || postOriginType == 3) {
                if (position < topicSports.size()) {
                    SportsEvent sportsEvent = topicSports.get(position);
                    superId = sportsEvent.id;
                    topicAdapter.selectedPosition = position;
                    LogUtil.debug(simpleClassName, "selectedposition is " + position);
                    topicAdapter.loadImages = true;
                    topicAdapter.notifyDataSetChanged();

                    actAdapter.selectedPosition = -1;
                    actAdapter.notifyDataSetChanged();
                } else {
                    superId = -1;
                }
            }
        }

    };

    /**
     * Mirrors the topic listener for the activity grid, clearing the topic grid's selection
     * instead.
     */
    private AdapterView.OnItemClickListener actItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (postOriginType == 1 || postOriginType == 3) {
                if (position < actSports.size()) {
                    SportsEvent sportsEvent = actSports.get(position);
                    superId = sportsEvent.id;

                    actAdapter.selectedPosition = position;
                    LogUtil.debug(simpleClassName, "selectedposition is " + position);
                    actAdapter.loadImages = true;
                    actAdapter.notifyDataSetChanged();

                    topicAdapter.selectedPosition = -1;
                    topicAdapter.notifyDataSetChanged();
                } else {
                    superId = -1;
                }
            }
        }

    };

    /**
     * Reads the image from cropImagePath rather than from the intent. The file is deleted whether
     * or not it decoded, so each crop result is used only once.
     */
    private void loadCapturedImage(Intent data, boolean isCrop) {
        if (cropImagePath != null && cropImagePath.length() > 0) {
            File file = new File(cropImagePath);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                addPostImage(bitmap, imageUri);
            }
            file.delete();
        }
    }

    /**
     * Shows a bitmap as a new thumbnail and records it for recycling; storing it as the view's tag
     * is what lets the upload task find it later.
     */
    private void addPostImage(Bitmap bmp, Uri imageUri) {
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bmp);
        imageView.setTag(bmp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageViews.add(imageView);

        updateImageListView();

        bitmaps.add(bmp);
        LogUtil.debug(simpleClassName, "added post image");
    }

    /**
     * Decodes with RGB_565, two bytes per pixel instead of the four of ARGB_8888, then rotates by
     * the orientation read from the URI. A missing file or an undecodable stream adds nothing.
     */
    private void loadPickedImage(Intent data) {
        Uri uri = data.getData();
        ContentResolver resolver = getContentResolver();
        try {
            InputStream inputStream = resolver.openInputStream(uri);
            if (inputStream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;

                final Bitmap bmp = BitmapFactory.decodeStream(inputStream, null, options);

                try {
                    // The stream can be closed before rotating because the orientation lookup is
                    // given the URI and resolver, not this stream.
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bmp != null) {
                    // rotate the image by the orientation read from its uri.
                    final Bitmap rotated = ImageLoader.rotateBitmap(GeoUtil.convertBitmap(bmp),
                            ImageLoader.getImageOrientation(uri, resolver));

                    addPostImage(rotated, imageUri);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces sportsList with the events in the response's data list, dropping those whose status
     * is 2 or more; a null response leaves the old list in place.
     */
    private void loadSuperList(Map<String, Object> data) {

        if (data != null) {
            ArrayList<?> list = (ArrayList<?>) data.get("data");
            if (sportsList == null) {
                sportsList = new ArrayList<SportsEvent>();
            }
            sportsList.clear();

            for (Map<?, ?> map : (ArrayList<Map<?, ?>>) list) {
                SportsEvent event = new SportsEvent((Map<String, Object>) map);
                if (event.status < 2) {
                    sportsList.add(event);
                }
            }
        }
    }

    /**
     * Removes the long-pressed thumbnail and lays out the rest again, so later images move back
     * one cell.
     */
    private void removeImage(View view) {
        if (imageViews.contains(view)) {
            LogUtil.debug(simpleClassName, "found in list.");
            imageViews.remove(view);
        }

        updateImageListView();
    }

    /**
     * Fills the text box with a weekday prompt, replacing any text already there. Values 2 to 7
     * select Monday to Saturday, and any other value, such as 1, keeps the Sunday string; for
     * example, 4 gives the Wednesday prompt.
     */
    private void fillWeekdayPrompt() {
        final int nDay = TimeUtils.getWeekday(TimeUtils.getCurrentTime());
        if (contentEdit == null) {
            return;
        }

        int tmplateId = R.string.post_incentive_sunday;
        if (nDay == 2) {
            tmplateId = R.string.post_incentive_monday;
        }

        if (nDay == 3) {
            tmplateId = R.string.post_incentive_tuesday;
        }

        if (nDay == 4) {
            tmplateId = R.string.post_incentive_wednesday;
        }

        if (nDay == 5) {
            tmplateId = R.string.post_incentive_thursday;
        }

        if (nDay == 6) {
            tmplateId = R.string.post_incentive_friday;
        }

        if (nDay == 7) {
            tmplateId = R.string.post_incentive_saturday;
        }

        final String inValue = getString(tmplateId);

        contentEdit.setText(inValue);
    }

    /**
     * Binds the saved map screenshot and the trail record for gpsId to the track tip; any failure
     * is only printed, which leaves the tip unbound.
     */
    private void showTrackTip() {
        if (gpsId > 0) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(screenshotPath);
                ClingTrackTipView tipView = (ClingTrackTipView) findViewById(R.id.activity_social_post_track_tip_view);
                tipView.bindTrack(TrailRecordDao.loadRecord(0, gpsId), bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows the summary of the recorded activity that matches the bubble extras; if none matches,
     * the tip view is not filled.
     */
    private void showBubbleTip() {
        if (hasBubbleTip()) {
            SportActivity activity = ClingDatabase.getInstance().getSportByStart(
                    bubbleStartTime, bubbleSportType);

            // fetch the activity summary by start time and sport type.
            if (activity != null) {
                ClingBubbleTipView tipView = (ClingBubbleTipView) findViewById(R.id.activity_social_post_bubble_tip_view);
                tipView.showTip(activity);

            }
        }
    }

    /**
     * Lays thumbnails on a grid of 50 dp cells with a 55 dp pitch, six per row. For example, the
     * eighth image (i = 7) goes to row 1, column 1, at 55 dp from the left and 55 dp from the top.
     * Every child is removed and added again, so a removal closes its gap.
     */
    private void updateImageListView() {
        // With no images, the container is cleared but both layouts keep their visibility.
        if (imageViews == null || imageViews.size() <= 0) {
            imageListContainer.removeAllViews();
            // to trigger onDraw.
            imageListContainer.invalidate();
            imageListLayout.invalidate();
            return;
        }

        LogUtil.debug(simpleClassName, "updateImageListView(): total images: %d", imageViews.size());

        imageListContainer.removeAllViews();

        for (int i = 0; i < imageViews.size(); i++) {
            ImageView imageView = imageViews.get(i);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(50), dpToPx(50));
            int row = i / gridColumns;
            int column = i % gridColumns;
            params.leftMargin = column * dpToPx(50 + 5);
            params.topMargin = row * dpToPx(50 + 5);

            imageView.setLayoutParams(params);
            imageListContainer.addView(imageView);
            // Gives each thumbnail the context menu that offers removal.
            registerForContextMenu(imageView);
        }

        // to trigger onDraw.
        imageListContainer.invalidate();
        imageListContainer.setVisibility(View.VISIBLE);
        imageListLayout.setVisibility(View.VISIBLE);
        imageListLayout.invalidate();
    }

    /**
     * Asks for the campaign list; the answer arrives in uploadCallback under the act/super/get
     * prefix.
     */
    private void requestNewTip() {
        if (networkRequester != null) {
            networkRequester.getActSuperSportsByType("new", 0, uploadCallback);
        }
    }

    private boolean isMissionMode() {
        return postOriginType == 4;
    }

    private boolean hasTrackTip() {
        return gpsId > 0;
    }

    /**
     * Needs a non-negative sport type and a start time past the threshold, so the -1 defaults and
     * a missing start-time extra, which reads as 0, both fail.
     */
    private boolean hasBubbleTip() {
        // bubbleStartTime: 2014/01/01 00:00:00
        return bubbleSportType >= 0 && bubbleStartTime > 1388505600;
    }

    private boolean isCheckMode() {
        return postOriginType == 5;
    }

    /**
     * Sends the thumbnails, or only the trail snapshot view while a track tip is shown;
     * uploadCallback uses the same hasTrackTip test to choose which URL list to fill. Each call
     * starts a fresh task that handles the one image at uploadIndex.
     */
    private void startImageUpload() {

        Object images = imageViews;

        if (hasTrackTip()) {
            ArrayList<Object> list = new ArrayList<Object>();
            ClingTrackTipView tipView = (ClingTrackTipView) findViewById(R.id.activity_social_post_track_tip_view);
            list.add(tipView.getSnapShotImgv());
            images = list;
        }

        ImageUploadTask task = new ImageUploadTask();
        task.execute(images);
    }

    /**
     * Runs on ImageUploadTask's background thread once uploads are done, which is why the no-text
     * toast is posted through runOnUiThread. It takes the sport summary from the trail record or
     * from the bubble lookup, then sends one of three requests.
     */
    private void submitPost() {
        if (networkRequester != null) {
            Editable editable = contentEdit.getText();
            boolean hasTrack = hasTrackTip();
            boolean hasBubble = hasBubbleTip();
            SportActivity sportActivity = null;
            if (hasTrack) {
                sportActivity = TrailRecordDao.loadSummary(0, gpsId);
            } else if (hasBubble) {
                sportActivity = ClingDatabase.getInstance().getSportByStart(
                        bubbleStartTime, bubbleSportType);
            }

            // Empty text is allowed only for a mission post that has image URLs; that post goes
            // out with the mission flag set and null text.
            if (editable == null || editable.toString().length() <= 0) {
                // a mission post may go without text, but not without images.
                if (!isMissionMode() || imageUrls == null || imageUrls.size() <= 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(R.string.TEXT_SOCIAL_POST_NO_TEXT_WARNING);
                            updateSubmitButton();
                        }
                    });
                    return;
                }

                showDefaultWaitingDialog();
                networkRequester.postCommentWithTrail(
                        true, hasTrack, hasBubble,
                        this.gpsId,
                        this.superId, -1, this.groupFlag,
                        3, null, 0,
                        0, this.imageUrls, null, sportActivity, snapshotUrls, uploadCallback);
                return;
            }

            // Check mode needs a positive superId from the intent, and sends through
            // buildAndSendComment with -1 where groupFlag would go.
            if (isCheckMode()) {

                if (this.superId <= 0) {
                    this.showToast(R.string.TEXT_SOCIAL_POST_WRONG_GROUPID_Hint);
                    return;
                }

                showDefaultWaitingDialog();
                networkRequester.buildAndSendComment(
                        true,
                        false,
                        hasTrack, hasBubble, this.gpsId, this.superId, -1, -1,
                        3,
                        editable.toString(), 0, 0, this.imageUrls, null, sportActivity,
                        snapshotUrls, uploadCallback);
                return;
            }

            // With no grid choice, origins 1 and 3 fall back to the first fetched campaign; for
            // example, superId -1 with defaultSuperId 42 posts to 42. Turning on friends-only then
            // overrides either value with 0.
            if ((this.postOriginType == 1 || this.postOriginType == 3) && this.superId < 0) {
                this.superId = this.defaultSuperId;
            }

            if (this.friendsOnlySwitch.getSwitchState()) {
                this.superId = 0;
            }

            LogUtil.debug(simpleClassName, "mnCase is " + this.postOriginType);
            LogUtil.debug(simpleClassName, "mnDefaultSupterId is " + this.defaultSuperId);
            LogUtil.debug(simpleClassName, "mnSuperId is " + this.superId);

            // Here the mission flag follows isMissionMode, whereas the empty-text branch above
            // always passes true.
            networkRequester.postCommentWithTrail(
                    isMissionMode(), hasTrack, hasBubble,
                    this.gpsId,
                    this.superId, -1, this.groupFlag,
                    3, editable.toString(), 0,
                    0, this.imageUrls, null, sportActivity, snapshotUrls, uploadCallback);
        }
    }

    /**
     * Campaigns are fetched only once the base activity reports a ready network, because
     * requestNewTip needs networkRequester.
     */
    @Override
    protected void onNetworkReady() {
        requestNewTip();
    }

    /**
     * Checks the text, resets the upload state and starts the upload chain. The button is disabled
     * first to stop a second tap; if the text check fails, it stays disabled until a text change
     * runs updateSubmitButton.
     */
    @Override
    protected void onNavText1Clicked() {

        /* Disable the submit button while posting. */
        setSubmitEnabled(false);

        Editable editable = contentEdit.getText();
        if (!((editable != null && editable.toString().length() > 0) || isMissionMode())) {
            showToast(R.string.TEXT_SOCIAL_POST_NO_TEXT_WARNING);
            return;
        }

        ClingCommonUtil.hideKeyboard(this, contentEdit);
        if (imageUrls == null) {
            LogUtil.debug(simpleClassName, "mArrayListImgUrls == null");
            imageUrls = new ArrayList<String>();
        }

        // Both URL lists and uploadIndex are reset, so a retry after a failed upload starts again
        // from the first image.
        imageUrls.clear();

        if (snapshotUrls == null) {
            snapshotUrls = new ArrayList<String>();
        }

        snapshotUrls.clear();
        uploadIndex = 0;

        startImageUpload();
    }

    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.cling_social_post_navigation_bar_view);
    }

    /**
     * Reads the mode from the intent extras and sets up the views to match. The tip decides the
     * image area: a track tip hides the thumbnails and fills in a weekday prompt, a bubble tip
     * hides the thumbnails, and otherwise the thumbnails show.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(simpleClassName);
        autoHideKeyboard = true;

        navigationBar.setNavTitle(R.string.TEXT_SOCIAL_POST_TITLE);
        navigationBar.showNavRightImage(false);
        navigationBar.setNavRightText(R.string.TEXT_SOCIAL_POST_SUBMIT);

        friendsOnlyMask = findViewById(R.id.View_SocialPost_FriendsOnlyMask);
        friendsOnlySwitch = (ClingSwitchButton) findViewById(R.id.SBtn_SocialPost_FriendsOnlySwitch);
        friendsOnlySwitch.setSwitchState(false);
        friendsOnlySwitch.setEnabled(true);
        friendsOnlySwitch.setClickable(true);
        friendsOnlyLayout = (RelativeLayout) findViewById(R.id.Rlay_SocialPost_FriendsOnly);
        friendsOnlyLayout.setVisibility(View.VISIBLE);
        addImageButton = (ImageView) findViewById(R.id.Imgv_social_post_gridview_imagelist_imagebutton);
        addImageButton.setOnClickListener(addImageClickListener);
        topicGrid = (GridView) findViewById(R.id.Grid_social_post_campaignlist_topic);
        actGrid = (GridView) findViewById(R.id.Grid_social_post_campaignlist_act);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                postOriginType = extras.getInt("PostOriginType");
                // Origin 2 hides the grid and title that do not match the supplied supertype.
                if (postOriginType == 2) {
                    superId = extras.getInt("superid");
                    defaultSuperType = extras.getInt("supertype");
                    if (defaultSuperType == 1) {
                        ((RelativeLayout) findViewById(R.id.Rlay_SocialPost_ActTitle)).setVisibility(View.GONE);
                        actGrid.setVisibility(View.GONE);
                    } else {
                        ((RelativeLayout) findViewById(R.id.Rlay_SocialPost_TopicTitle)).setVisibility(View.GONE);
                        topicGrid.setVisibility(View.GONE);
                    }
                } else if (postOriginType == 3) {
                    superId = -1;
                    // The trail id arrives as a long and is narrowed to int.
                    gpsId = (int) extras.getLong("maptrail_gpsid");
                    screenshotPath = extras.getString("maptrail_screenshot_savepath");
                    bubbleSportType = extras.getInt("post_bubble_sport_type");
                    bubbleStartTime = extras.getLong("post_bubble_sport_start_time");
                    LogUtil.debug(simpleClassName, "superid=%d, gpsid=%d, bubbletype=%d, starttime=%d",
                            superId, gpsId, bubbleSportType, bubbleStartTime);
                } else if (postOriginType == 4) {
                    // Origins 4 and 5 take the campaign from the intent and hide the friends-only
                    // row; 5 also hides both grids, so the campaign cannot be changed.
                    superId = extras.getInt("superid");
                    friendsOnlyLayout.setVisibility(View.GONE);
                } else if (postOriginType == 5) {
                    superId = extras.getInt("superid");
                    friendsOnlyLayout.setVisibility(View.GONE);
                    ((RelativeLayout) findViewById(R.id.Rlay_SocialPost_ActTitle)).setVisibility(View.GONE);
                    actGrid.setVisibility(View.GONE);
                    ((RelativeLayout) findViewById(R.id.Rlay_SocialPost_TopicTitle)).setVisibility(View.GONE);
                    topicGrid.setVisibility(View.GONE);
                }

                LogUtil.debug(simpleClassName, "mnCase is " + postOriginType);
                LogUtil.debug(simpleClassName, "mnSuperId is " + superId);
                LogUtil.debug(simpleClassName, "mnDefaultSupterId_Type is " + defaultSuperType);
            }

            // Shows the mask over the form while friends-only is on.
            if (friendsOnlySwitch.isEnabled()) {
                friendsOnlySwitch.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
                    @Override
                    public void onSwitchChanged(ClingSwitchButton button, boolean checked) {
                        friendsOnlyMask.setVisibility(checked ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }

        LogUtil.debug(simpleClassName, "mnCase is " + postOriginType);
        LogUtil.debug(simpleClassName, "got sports id: %d", superId);

        imageViews = new ArrayList<ImageView>();
        bitmaps = new ArrayList<Bitmap>();

        contentEdit = (EditText) findViewById(R.id.activity_social_post_edittext_content);
        // Every edit checks the submit button again.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        imageUploadHint = (TextView) findViewById(R.id.activity_social_post_textview_image_upload_hint);
        imageListLayout = findViewById(R.id.activity_social_post_gridview_imagelist_layout);
        imageListContainer = (RelativeLayout) findViewById(R.id.activity_social_post_gridview_imagelist);
        checkHint = (TextView) findViewById(R.id.Txtv_social_post_Check_Hint);
        campaignListLayout = findViewById(R.id.Layout_social_post_campaignlist);

        // Mission mode shows the check hint, hides the campaign grids and enables submit even with
        // no text.
        if (isMissionMode()) {
            checkHint.setVisibility(View.VISIBLE);
            campaignListLayout.setVisibility(View.GONE);
            updateSubmitButton();
        }

        ClingBubbleTipView bubbleTipView = (ClingBubbleTipView) findViewById(R.id.activity_social_post_bubble_tip_view);
        ClingTrackTipView trackTipView = (ClingTrackTipView) findViewById(R.id.activity_social_post_track_tip_view);
        // A track tip takes precedence over a bubble tip when both sets of extras are present.
        if (hasTrackTip()) {
            trackTipView.setVisibility(View.VISIBLE);
            imageListLayout.setVisibility(View.GONE);
            bubbleTipView.setVisibility(View.GONE);
            showTrackTip();
            fillWeekdayPrompt();
        } else if (hasBubbleTip()) {
            trackTipView.setVisibility(View.GONE);
            imageListLayout.setVisibility(View.GONE);
            bubbleTipView.setVisibility(View.VISIBLE);
            showBubbleTip();
        } else {
            bubbleTipView.setVisibility(View.GONE);
            trackTipView.setVisibility(View.GONE);
            imageListLayout.setVisibility(View.VISIBLE);
            updateImageListView();
        }
    }

    /**
     * Recycles every bitmap kept in bitmaps before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (bitmaps != null) {
            for (Bitmap bmp : bitmaps) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Drops the context menu registrations while paused; onResume registers only the add-image
     * button again.
     */
    @Override
    public void onPause() {
        LogUtil.debug(simpleClassName, "mnSuperId in onPause() is " + superId);
        unregisterForContextMenu(addImageButton);
        for (ImageView imageView : imageViews) {
            unregisterForContextMenu(imageView);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerForContextMenu(addImageButton);
        LogUtil.debug(simpleClassName, "mnSuperId in onResume() is " + superId);
    }

    
    /**
     * The view last long-pressed, remembered by onCreateContextMenu so the remove item knows which
     * thumbnail to drop.
     */
    private View contextView = null;

    /**
     * Menu groups: 0 picks a campaign by index into sportsList, 1 acts on a thumbnail, and 2
     * chooses the image source.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean value = false;
        if (item.getGroupId() == 0) // campaign
        {
            if (superSelectView != null) {
                int id = item.getItemId();
                if (id < sportsList.size()) {
                    SportsEvent sportsEvent = sportsList.get(id);
                    this.superId = sportsEvent.id;
                    item.setChecked(true);
                } else {
                    this.superId = -1;
                }
            }
            LogUtil.debug(simpleClassName, "super id=%d", this.superId);
            hideKeyboard2(contentEdit);
        } else if (item.getGroupId() == 1) // image
        {
            // Item 0 removes the image; item 1, cancel, does nothing.
            int id = item.getItemId();
            if (id == 0) {
                removeImage(contextView);
            }
        } else if (item.getGroupId() == 2) // add image
        {
            // Caps the post at nine images: with nine present, the album and camera choices are
            // ignored.
            if (imageViews == null || imageViews.size() < 9) {
                int id = item.getItemId();

                if (id == 0) {
                    pickImage(false);
                } else if (id == 1) {
                    openCamera();
                }
            }
        }

        value = super.onContextItemSelected(item);

        return value;
    }

    private void hideKeyboard2(View view) {
        ClingCommonUtil.hideKeyboard(this, view);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        // The add-image button is itself an ImageView, so it first gets the thumbnail menu; the id
        // check below then clears that and adds the album and camera items, which is why the two
        // checks run in this order.
        if (v instanceof android.widget.ImageView) {
            contextView = v;
            menu.clear();
            menu.add(1, 0, 0,
                    getString(R.string.TEXT_SOCIAL_POST_REMOVE_SUBMIT_IMAGE_DLG_TITLE));
            menu.add(1, 1, 0,
                    getString(R.string.Text_Cancel));
        }

        int id = v.getId();
        if (id == R.id.Imgv_social_post_gridview_imagelist_imagebutton) {
            menu.clear();
            menu.add(2, 0, 0, getString(R.string.TEXT_SOCIAL_POST_IMAGERESOURCE_ALBUM));
            menu.add(2, 1, 0, getString(R.string.TEXT_SOCIAL_POST_IMAGERESOURCE_CAMERA));
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Handles every response this screen asks for, telling them apart by URL prefix; onResponse
     * returns true for any URL.
     */
    protected ResponseListener uploadCallback = new ResponseListener() {

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {
            return false;
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> data) {

            // Campaign list: fills sportsList and refreshes the grids.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "act/super/get")) {
                LogUtil.debug(simpleClassName,
                        "url: %s, map:%s", request.url, data.toString());
                dismissWaitingDialog();
                superFetched = true;
                loadSuperList(data);
                refreshGridViews();
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl
                    + "social/content/submit")) {
                // Post accepted: broadcasts the posted action and closes through
                // finishWithResultOk.
                dismissWaitingDialog();
                Intent intent = new Intent(
                        "com.tortavia.cling.util.baseactivity.ClingRefreshActivity.ACTION_TIP_POSTED");
                sendBroadcast(intent);
                finishWithResultOk();
            } else if (request.url.startsWith(PictureUploader.getServerUrl())) {
                // One image uploaded: records its URL, advances uploadIndex and starts the next
                // task. A missing URL is skipped but still advances the index, so the chain goes
                // on.
                String value = extractDetail(data);
                if (value != null) {
                    if (hasTrackTip()) {
                        snapshotUrls.add(value);
                    } else {
                        imageUrls.add(value);
                    }
                }

                uploadIndex++;

                PostActivity.this.startImageUpload();
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl
                    + "check/mission/in")) {
                dismissWaitingDialog();
                finishWithResultOk();
            }

            return true;
        }

        @Deprecated
        @Override
        public void onResponse(UploadRequest request, String data) {

        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object response) {
        }

        // Shows the error. For submit, picture or mission requests it also enables submit again so
        // the user can retry; a failed campaign fetch leaves the button as it is.
        @Override
        public void onNetworkFailed(UploadRequest request, Object response) {

            showErrorToast(response);

            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl
                    + "social/content/submit")
                    || request.url.startsWith(PictureUploader.getServerUrl())
                    || request.url.startsWith(ClingNetWorkService.mServerBaseUrl
                            + "check/mission/in")) {
                runOnUiThread(enableSubmitRunnable);
            }
        }

    };

    /**
     * Wrapped as a Runnable so onNetworkFailed can restore the button through runOnUiThread.
     */
    private Runnable enableSubmitRunnable = new Runnable() {

        @Override
        public void run() {
            setSubmitEnabled(true);
        }

    };

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_post);
    }

    /**
     * Runs one step of the upload chain per execute and never loops by itself; uploadCallback
     * starts the next step.
     */
    public class ImageUploadTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            return uploadImages(params);
        }

        /**
         * While uploadIndex is inside the list, it posts one upload of the tagged bitmap to the UI
         * thread and returns. Once uploadIndex reaches the end, it resets the index to 0 and calls
         * submitPost. For example, with two images the task runs three times: upload 0, upload 1,
         * then submit. An empty list submits at once.
         */
        protected Void uploadImages(Object... params) {
            if (networkRequester != null) {

                ArrayList<?> imageList = (ArrayList<?>) ClingCommonUtil.castObject(params[0]);

                if (imageList != null && imageList.size() > 0) {
                    if (uploadIndex < imageList.size()) {
                        final ImageView imageView = (ImageView) imageList.get(uploadIndex);
                        if (imageView != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bmp = (Bitmap) imageView.getTag();
                                    if (bmp != null) {
                                        // The hint shows the 1-based number of the image being
                                        // sent.
                                        String hint = String.format(
                                                getString(R.string.TEXT_SOCIAL_POST_SUBMIT_PICS),
                                                uploadIndex + 1);
                                        showWaitingDialog(hint, 120 * 1000);
                                        networkService.uploadPicture(bmp,
                                                2, uploadCallback);
                                    }
                                }

                            });
                        }

                        return null;
                    } else {
                        uploadIndex = 0;
                    }
                }

                submitPost();
            }
            return null;

        }

    }
}
