/*
 * Shows today's health readings as a two-column grid of tiles, and lets the user reorder the tiles
 * and switch each one open or closed. Startup loads each item id's open flag, merges a saved order
 * with the visible ids into mArrItemOrder, then creates one positioned tile per id plus divider
 * lines. onResume and the profile responses rebind tile values from the day summary, the database
 * and the weight records. In edit mode the tiles shake, a tile's edit control toggles its flag and
 * animates it to a new slot, and a long-pressed open tile can be dragged onto the nearest slot.
 * Leaving edit mode packs the open flags into a bitmask and sends it to the server; mArrItemOrder,
 * openFlags and mOpenArr are the state every layout, drag and bind method reads.
 */
package com.tortavia.cling.menu.healthanalysis;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingTodayHealthInfoItemView;
import com.tortavia.cling.baseview.ClingTouchScrollview;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.basictiles.SportsStatisticsActivity;
import com.tortavia.cling.model.RankingEntry;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ViewAnimator;
import com.tortavia.cling.util.CommonUtil;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.database2.HealthRecordDao;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.HealthScoreCalculator;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public class NewTodayHealthInfoMainActivity extends ClingFinalBaseActivity {

    private static final String TAG = NewTodayHealthInfoMainActivity.class.getSimpleName();
    /**
     * Seconds since the epoch, taken once when the activity object is built. dayTime is derived
     * from it, so both stay fixed for the life of the instance even if the day changes.
     */
    private long                nowSeconds = TimeUtils.getCurrentMillis() / 1000L;
    private long                dayTime = TimeUtils.getDayBeginTime(nowSeconds);
    private DaySummary dayModel;
    /**
     * Filled by parseTodayModel from the extend-data response.
     */
    private RankingEntry todayModel;

    /**
     * Cleared by refreshHandler once the summary is reloaded; onNetworkReady starts a download
     * only while it is true.
     */
    private boolean refreshing = false;
    /**
     * Message code that refreshHandler matches; the chart/get response branch sends a message with
     * this code.
     */
    private int     refreshMessageWhat = 9999;

    /**
     * One tile per item id. Each field stays null when its tile was not created because its
     * visibility check failed, which is why every use checks for null.
     */
    private ClingTodayHealthInfoItemView sleepItemView;
    private ClingTodayHealthInfoItemView stepsItemView;
    private ClingTodayHealthInfoItemView distanceItemView;
    private ClingTodayHealthInfoItemView caloriesItemView;
    private ClingTodayHealthInfoItemView heartRateItemView;
    private ClingTodayHealthInfoItemView uvItemView;
    private ClingTodayHealthInfoItemView vocItemView;
    private ClingTodayHealthInfoItemView bloodPressureItemView;
    private ClingTodayHealthInfoItemView weightItemView;

    /**
     * Divider lines built by addDividers; entering edit mode and toggling a tile make them
     * transparent.
     */
    private View horizontalDividerView;
    private View verticalDividerView;
    /**
     * Created while the activity is constructed, so its messages run on that thread. It only
     * replaces dayModel and clears refreshing; it does not rebind any tile.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == refreshMessageWhat) {
                LogUtil.info(TAG, "handler get the refreshing message");
                dayModel = CommonUtil.getDaySummary(dayTime);
                // A missing summary is replaced by one with zeroed totals, so later readers of
                // dayModel see numbers instead of null.
                if (dayModel == null) {
                    dayModel = new DaySummary();
                    dayModel.sleepTotal = 0;
                    dayModel.stepTotal = 0;
                    dayModel.caloriesTotal = 0.0;
                    dayModel.distanceTotal = 0;
                    dayModel.heartRate = 0;
                    dayModel.skinTemperature = 0.0F;
                }

                refreshing = false;
            }
        }
    };

    /**
     * Reads the summary for dayTime and binds each tile. With no summary, every bind except
     * bindItem9 is skipped, because bindItem9 takes its value from the database rather than from
     * the model. Each bind does nothing when its tile field is null.
     */
    private void refreshItemViews() {
        dayModel = CommonUtil.getDaySummary(dayTime);

        if (dayModel != null) {
            LogUtil.info(TAG, "setItemViews dtdm is " + dayModel.toString());
            bindItem2(dayModel);
            bindItem3(dayModel);
            bindItem4(dayModel);
            bindItem6(dayModel);
            bindItem0(dayModel);
            bindItem1(dayModel);
            bindItem15(dayModel);
            bindItem16();
        }

        bindItem9();
    }

    /**
     * Network callback routed by the URL prefix of the finished request; every branch of
     * onResponse returns false.
     */
    private ResponseListener dataCallback = new ResponseListener() {
        @Override
        @Deprecated
        public void onResponse(final UploadRequest request, final String jsonString) {
        }

        @Override
        public boolean onSimpleResponse(final UploadRequest request, final HttpResponse response) {
            return false;
        }

        @Override
        public boolean onResponse(final UploadRequest request, final HashMap<String, Object> map) {
            // Chart download finished: the reload is posted to refreshHandler instead of being
            // done here, so it runs on the handler's thread.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/chart/get")) {
                LogUtil.info(TAG, "map is " + map);
                Message msg = refreshHandler.obtainMessage();
                msg.what = refreshMessageWhat;
                refreshHandler.sendMessage(msg);
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/extend?")) {
                LogUtil.info(TAG, "data/extend map is " + map.toString());
                // The raw response is cached under the fixed extend-data key before todayModel is
                // parsed from its "data" entry.
                saveCache(getExtendDataKey(), map);
                parseTodayModel(map);
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")) {
                networkRequester.getUserProfile(dataCallback);
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
                dismissWaitingDialog();
                LogUtil.info(TAG, "onResponse user/profile/get map is " + map.toString());

                // The tile order is saved, and the success toast shown, only when the order has
                // entries.
                if (mArrItemOrder != null && mArrItemOrder.size() > 0) {
                    ClingSharedPreferenceUtil.getInstance().saveTodayHealthInfoOrder(mArrItemOrder);
                    showToast(R.string.TEXT_UpdateSettingSuccess);
                }

                // Rebinding touches views, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshItemViews();
                    }
                });
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "member/info?")) {
                // Only signUpTime is copied from the returned member data into the cached user
                // profile.
                LogUtil.info(TAG, "onResponse of member/info Map is " + map.toString());
                HashMap<String, Object> hashMapItem = (HashMap<String, Object>) map.get("data");
                UserProfile2 srd = new UserProfile2(hashMapItem);

                AppState.getInstance().getCachedUserInfo().signUpTime = srd.signUpTime;
            }
            return false;
        }

        @Override
        public void onNetworkFailed(final UploadRequest request, final Object result) {
            // A failed profile edit or fetch shows the update-failed toast and rebinds the tiles
            // from local data. Every failure, these included, also reaches showErrorToast.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit") || request.url
                    .startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
                showToast(R.string.TEXT_UpdateSettingFailed);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshItemViews();
                    }
                });
            }

            showErrorToast(result);
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object result) {
            // Only downloads whose URL ImageLoader reports as an avatar are handed to loadImage;
            // other downloads are only logged.
            LogUtil.info(TAG, "onFileDownloadResponse(), url: %s", request.url);
            if (ImageLoader.isAvatarUrl(request.url)) {
                loadImage(request.url, result);
            }
        }
    };

    /**
     * Opens the detail page for the tapped tile. For the statistics page, the "sportType" extra
     * equals the tile's item id (2 for sleepItemView, 0 for stepsItemView, 16 for weightItemView),
     * and "daytime" is the current time in seconds, not dayTime. Tiles are disabled in edit mode,
     * so taps reach here only outside it.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogUtil.info(TAG, "enter in onClick");
            if (view == sleepItemView) {
                Bundle bundle = new Bundle();
                bundle.putInt("sportType", 2);
                bundle.putLong("daytime", TimeUtils.getCurrentMillis() / 1000);
                startPage(SportsStatisticsActivity.class, bundle);
            } else if (view == caloriesItemView) {
                Bundle bundle = new Bundle();
                bundle.putInt("sportType", 3);
                bundle.putLong("daytime", TimeUtils.getCurrentMillis() / 1000);
                startPage(SportsStatisticsActivity.class, bundle);
            } else if (view == heartRateItemView) {
                Bundle bundle = new Bundle();
                bundle.putInt("sportType", 4);
                bundle.putLong("daytime", TimeUtils.getCurrentMillis() / 1000);
                startPage(SportsStatisticsActivity.class, bundle);
            } else if (view == stepsItemView) {
                Bundle bundle = new Bundle();
                bundle.putInt("sportType", 0);
                bundle.putLong("daytime", TimeUtils.getCurrentMillis() / 1000);
                startPage(SportsStatisticsActivity.class, bundle);
            } else if (view == distanceItemView) {
                Bundle bundle = new Bundle();
                bundle.putInt("sportType", 1);
                bundle.putLong("daytime", TimeUtils.getCurrentMillis() / 1000);
                startPage(SportsStatisticsActivity.class, bundle);
            } else if (view == vocItemView) {
                // The VOC and UV tiles open their own pages with no extras.
                startPage(TodayVOCInfoActivity.class);
            } else if (view == uvItemView) {
                startPage(TodayUVInfoActivity.class);
            } else if (view == bloodPressureItemView) {
                Bundle bundle = new Bundle();
                bundle.putInt("sportType", 15);
                bundle.putLong("daytime", TimeUtils.getCurrentMillis() / 1000);
                startPage(SportsStatisticsActivity.class, bundle);
            } else if (view == weightItemView) {
                Bundle bundle = new Bundle();
                bundle.putInt("sportType", 16);
                bundle.putLong("daytime", TimeUtils.getCurrentMillis() / 1000);
                startPage(SportsStatisticsActivity.class, bundle);
            }
        }
    };

    /**
     * Handles a tile's edit control. It flips that item's open flag and moves the tile: an opened
     * tile goes after the last open one, a closed tile goes to the end. It then updates the tile's
     * look and the per-tile editable states, rebuilds mOpenArr and marks the content as changed.
     */
    private ClingTodayHealthInfoItemView.EditListener itemEditListener = new ClingTodayHealthInfoItemView.EditListener() {
        @Override
        public void onEditClick(int id) {
            // clickEnabled stays false until the delayed runnable below sets it back 410 ms later,
            // so toggles cannot overlap while the tiles are moving.
            if (!clickEnabled) {
                return;
            }

            clickEnabled = false;
            verticalDividerView.setBackgroundColor(Color.TRANSPARENT);
            horizontalDividerView.setBackgroundColor(Color.TRANSPARENT);
            // indexOfItemId returns -1 for an id missing from the order. In that case no tile
            // moves, but the flag below still flips.
            int nIndex = indexOfItemId(id);
            if (0 <= nIndex) {
                // The new order is chosen before the flag flips, so !openFlags[id] is true exactly
                // when the item is being opened.
                ArrayList<Integer> newOrder = getReorderedList(nIndex, !openFlags[id]);
                reorderItems(newOrder);
            }

            // After 410 ms the shake animation is restarted on all tiles and toggling is allowed
            // again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startShake();
                    clickEnabled = true;
                }
            }, 410);

            // The flag flips only after getReorderedList and reorderItems have used the old value.
            openFlags[id] = !openFlags[id];
            switch (id) {
                case 0:
                    stepsItemView.updateItemState(id, openFlags[id]);
                    break;
                case 1:
                    distanceItemView.updateItemState(id, openFlags[id]);
                    break;
                case 2:
                    sleepItemView.updateItemState(id, openFlags[id]);
                    break;
                case 3:
                    caloriesItemView.updateItemState(id, openFlags[id]);
                    break;
                case 4:
                    heartRateItemView.updateItemState(id, openFlags[id]);
                    break;
                case 6:
                    uvItemView.updateItemState(id, openFlags[id]);
                    break;
                case 9:
                    vocItemView.updateItemState(id, openFlags[id]);
                    break;
                case 15:
                    bloodPressureItemView.updateItemState(id, openFlags[id]);
                    break;
                case 16:
                    weightItemView.updateItemState(id, openFlags[id]);
                    break;

                default:
                    break;
            }

            // Recomputes which tiles get setEditable(false) now that the open count changed; this
            // does nothing without a user token.
            refreshItemStates();

            if (mOpenArr != null) {
                mOpenArr.clear();
            }
            // mOpenArr is rebuilt in ascending id order, not display order, because it is filled
            // by scanning openFlags.
            for (int i = 0; i < openFlags.length; i++) {
                if (openFlags[i]) {
                    mOpenArr.add(i);
                }
            }
            // Marks the screen content as changed; leaving edit mode through the right button
            // clears the mark again.
            setContentChanged(true);

        }
    };

    /**
     * Display order: position i in this list is slot i of the grid, the left column for even i and
     * the right column for odd i. reorderItems replaces the list with a new one rather than
     * editing it.
     */
    private ArrayList<Integer>         mArrItemOrder   = new ArrayList<>();
    /**
     * Tile height, margin and width in dp; each use converts them with CommonUtil.dpToPx.
     */
    private int                        mnItemHeight    = 125;
    private int                        mnItemMargin    = 15;
    private int                        mnItemWidth     = 150;

    /**
     *  mArrItemOrder是全部的项目ID排序数组
     *  mOpenArr是open项顺序数组，该顺序在显示Item时是有效的。
     *  其它的Item也需要显示，但显示的顺序为mArrItemOrder中存储的顺序
     */
    ArrayList<Integer>                 mOpenArr        = new ArrayList<>();
    /**
     * Open flag per item id, indexed by the id itself, so ids up to 21 fit. Ids 0 to 4, 6, 9, 15
     * and 16 are the ones loaded and bound.
     */
    private boolean[]                  openFlags       = new boolean[22];
    private int                        screenWidth;
    private RelativeLayout             itemContainer   = null;
    /**
     * Slot index under the last touch-down, computed from the touch position; -1 before any touch.
     */
    private int                        dragIndex       = -1;
    private int                        touchDownX;
    private int                        touchDownY;
    private int                        dragDeltaX;
    private int                        dragDeltaY;
    /**
     * The open tile picked up at touch-down, or null when the touched tile is closed. It only
     * follows the finger while dragging is true, which a long click sets.
     */
    private View                       dragView        = null;
    private boolean                    dragging        = false;
    /**
     * Toggled by the right navigation button; the bind methods read it to show or hide each tile's
     * cancel control.
     */
    private boolean                    editMode        = false;
    private Animation                  shakeAnimation;
    /**
     * Created at the end of onCreate; it carries the delayed shake restarts.
     */
    private Handler                    handler;
    private boolean                    clickEnabled    = true;

    /**
     * A long press starts a drag only if touch-down found an open tile. It vibrates for 50 ms and
     * brings the tile to the front, so it is drawn above the others while it moves.
     */
    private View.OnLongClickListener   itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            LogUtil.info(TAG, "enter long click " + String.valueOf(dragView));

            if (dragView != null) {
                dragging = true;
                Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(50);
                dragView.bringToFront();
            }
            return  false;
        }
    };

    /**
     * Handles drags on the tile container in edit mode; every path returns false.
     */
    private View.OnTouchListener       containerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View view, final MotionEvent motionEvent) {
            ScrollView scroll = (ScrollView) findViewById(R.id.scroll_new_todayhealthinfo_all);

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are screen-based and track the finger across moves, while
                    // the slot index uses coordinates local to the container.
                    touchDownX = (int)motionEvent.getRawX();
                    touchDownY = (int)motionEvent.getRawY();
                    dragIndex = getItemIndexAt((int)motionEvent.getX(), (int)motionEvent.getY());
                    // a touch on an empty cell hits no item
                    if (dragIndex < 0 || dragIndex >= mArrItemOrder.size()) {
                        return false;
                    }

                    // Only tiles whose id is in mOpenArr can be picked up. A closed tile leaves
                    // dragView null, so later moves scroll the page instead.
                    int nItemId = mArrItemOrder.get(dragIndex);
                    for (int j = 0; j < mOpenArr.size(); j++) {
                        if (nItemId == mOpenArr.get(j)) {
                            dragView = getItemViewAt(dragIndex);
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int)motionEvent.getRawX();
                    int moveY = (int)motionEvent.getRawY();
                    // Deltas are measured from the previous event, because touchDownX and
                    // touchDownY are reset at the end of each move; the tile therefore moves in
                    // small steps.
                    dragDeltaX = moveX - touchDownX;
                    dragDeltaY = moveY - touchDownY;

                    if (dragView != null && dragging) {
                        // Example: a tile at left 540, 450 pixels wide, with screenWidth 1080,
                        // moved by +200 gives 740, which is clamped to 1080 - 450 = 630.
                        int left = dragView.getLeft() + dragDeltaX;
                        int top = dragView.getTop() + dragDeltaY;
                        //doesn't go off the left side
                        if (left <= 0) {
                            left = 0;
                        }
                        //doesn't go off the right side
                        if (left >= screenWidth - dragView.getWidth()) {
                            left = screenWidth - dragView.getWidth();
                        }
                        //doesn't go above the top
                        if (top <= 0) {
                            top = 0;
                        }
                        //doesn't go off the bottom
                        if (top >= itemContainer.getHeight() - dragView.getHeight()) {
                            top = itemContainer.getHeight() - dragView.getHeight();
                        }

                        //if dragging off the bottom of the screen, then scroll the screen
                        if (dragView.getHeight() + moveY > screenHeight) {
                            scroll.smoothScrollBy(0, (moveY + dragView.getHeight() - screenHeight) / 3);
                        }
                        //if dragging off the top of the screen, then scroll the screen
                        if ((int)motionEvent.getY() < dragView.getHeight()) {
                            scroll.smoothScrollBy(0, ((int)motionEvent.getY() - dragView.getHeight()) / 3);
                        }
                        // Positions the view directly with layout(), without changing its layout
                        // params.
                        dragView.layout(left, top, left + dragView.getWidth(), top + dragView.getHeight());
                    } else {
                        // With no tile being dragged, the move scrolls the page by hand, because
                        // the scroll view's own scrolling is switched off in edit mode.
                        scroll.smoothScrollBy(0, -dragDeltaY);
                    }
                    touchDownX = moveX;
                    touchDownY = moveY;

                    break;
                // Cancel and up both drop the tile into a slot and clear the drag state.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    finishDrag(dragView);
                    dragView = null;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Maps a point in the container to a slot index as row times two plus column. Example with
     * screenWidth 1080 and a row height of dpToPx(140): x 600 is column 1, and a y of 2.5 row
     * heights is row 2, giving index 5. A point below the last tile can give an index past the
     * list end, which the caller rejects.
     */
    private int getItemIndexAt(int x, int y) {
        return y / CommonUtil.dpToPx(mnItemHeight + mnItemMargin) * 2 + x /(screenWidth / 2);
    }

    /**
     * Runs a move only when a tile was being dragged; the shake restarts 400 ms later through
     * stopShakeRunnable.
     */
    private void finishDrag(View dragView){
        if (null != dragView) {
            int newIndex = findNearestSlot(dragView);
            moveItem(dragIndex, newIndex);

            handler.postDelayed(stopShakeRunnable, 400);
        }
    }

    /**
     * Calls startShake. exitEditMode removes any pending post of it, so the shake is not restarted
     * after edit mode ends.
     */
    private Runnable stopShakeRunnable = new Runnable() {
        @Override
        public void run() {
            startShake();
        }
    };

    /**
     * Finds the slot the dropped tile overlaps: the first other tile whose center lies within half
     * a tile width of the dragged tile's center. With a 150 dp width the limit is 75 dp, so
     * centers 60 dp apart match and centers 90 dp apart do not. Without a match, dragIndex is
     * returned and the tile goes back to its own slot.
     */
    private int findNearestSlot(View dragView) {
        int overlapIndex = dragIndex;

        int x1 = dragView.getLeft() + CommonUtil.dpToPx(mnItemWidth) / 2;
        int y1 = dragView.getTop() + CommonUtil.dpToPx(mnItemHeight) / 2;
        for (int i = 0; i < mArrItemOrder.size(); i++) {
            if (i != dragIndex) {
                View itemView = getItemViewAt(i);
                int x2 = itemView.getLeft() + CommonUtil.dpToPx(mnItemWidth) / 2;
                int y2 = itemView.getTop() + CommonUtil.dpToPx(mnItemHeight) / 2;
                LogUtil.info(TAG, "moveview: %d, %d, view%d: %d, %d", x1, y1, i, x2, y2);
                double distance = Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));

                //标准：两个ICON中心点之间的距离小于ICON宽度的一半
                if (distance <= (double) CommonUtil.dpToPx(mnItemWidth) / 2.0) {
                    // indexOfItemId of the id at i gives back i, since each id occurs once in the
                    // order.
                    int nItemId = mArrItemOrder.get(i);
                    overlapIndex = indexOfItemId(nItemId);
                    // Clamps the target to the last open slot, so a dropped tile stays within the
                    // first mOpenArr.size() slots; with five open items, a drop on slot 7 becomes
                    // slot 4.
                    if (overlapIndex >= mOpenArr.size()) {
                        overlapIndex = mOpenArr.size() - 1;
                    }
                    return overlapIndex;
                }
            }
        }

        return overlapIndex;
    }

    /**
     * Moves the id at from to index to in a copy of the order, then animates all tiles to their
     * new slots. Example with [a, b, c, d]: from 0 to 2 inserts a at 3 and removes index 0, giving
     * [b, c, a, d]; from 3 to 1 inserts d at 1 and removes index 4, giving [a, d, b, c]. Equal
     * indices leave the order unchanged.
     */
    private void moveItem(int from, int to) {
        ArrayList<Integer> newOrder = new ArrayList<>(mArrItemOrder);
        if (from < to) {
            newOrder.add(to + 1, newOrder.get(from));
            newOrder.remove(from);
        } else if (from > to) {
            // Inserting first shifts the old entry one place right, so it is removed at from + 1.
            newOrder.add(to, newOrder.get(from));
            newOrder.remove(from + 1);
        }
        reorderItems(newOrder);
    }

    /**
     * Linear search by id; returns -1 when the id is absent.
     */
    private int indexOfItemId(int id) {
        for (int i = 0; i < mArrItemOrder.size(); i++) {
            if (id == mArrItemOrder.get(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Animates each tile from its current slot to the slot its id holds in newOrder, then installs
     * newOrder. Targets are read through getItemViewAt on the old order, so mArrItemOrder must
     * only be replaced after the loop. An id missing from newOrder leaves its tile where it is.
     */
    private void reorderItems(ArrayList<Integer>  newOrder) {
        ClingTodayHealthInfoItemView itemView;
        Point p;
        for (int i = 0; i < mArrItemOrder.size(); i++) {
            int id = mArrItemOrder.get(i);

            //find the index in the new order
            for (int j = newOrder.size() - 1; j >= 0; j--) {
                if (id == newOrder.get(j)) {
                    // The destination is the on-screen rectangle of the tile currently in slot j,
                    // together with the computed grid position of slot j.
                    Rect destination = getItemRect(j);
                    itemView = getItemViewAt(i);
                    p = getItemPosition(j);
                    ViewAnimator.animateToPosition(itemView, destination.left, destination.top, p);
                }
            }
        }
        this.mArrItemOrder = newOrder;
    }

    /**
     * Chooses where a toggled item goes: after the open block when it is being opened, to the end
     * when it is being closed.
     */
    private ArrayList<Integer> getReorderedList(int index, boolean open) {
        ArrayList<Integer> newOrder;
        if (open) {
            newOrder = buildOpenOrder(index);
        } else {
            newOrder = buildMovedToEndOrder(index);
        }
        return newOrder;
    }

    /**
     * Moves the item at index to just after the last open item in the current order. Example:
     * order [0, 2, 3, 16] with 0 and 2 open, opening 16 at index 3: lastOpenedIndex is 2, giving
     * [0, 2, 16, 3]. When the last slot is open, the order comes back unchanged; with no open item
     * the index is 0 and the item goes first.
     */
    private ArrayList<Integer> buildOpenOrder(int index) {
        ArrayList<Integer> newOrder;
        int lastOpenedIndex = 0;

        newOrder = new ArrayList<>(mArrItemOrder);

        for (int i = 0; i < mArrItemOrder.size(); i++) {
            int id = mArrItemOrder.get(i);
            if (openFlags[id]) {
                lastOpenedIndex = i + 1;
            }
        }
        if (lastOpenedIndex >= 0 && lastOpenedIndex < mArrItemOrder.size()) {
            int itemId = newOrder.get(index);
            newOrder.remove(index);
            newOrder.add(lastOpenedIndex, itemId);
        }

        return newOrder;
    }

    /**
     * Closing moves the item to the end of the order; closing 2 in [0, 2, 3] gives [0, 3, 2].
     */
    private ArrayList<Integer> buildMovedToEndOrder(int index) {
        ArrayList<Integer> newOrder;
        newOrder = new ArrayList<>(mArrItemOrder);
        int itemId = newOrder.get(index);
        newOrder.remove(index);
        newOrder.add(itemId);

        return newOrder;
    }

    /**
     * Screen rectangle of the visible part of the tile in slot index; null when that slot's id has
     * no tile field.
     */
    private Rect getItemRect(int index) {
        Rect rect = null;
        View itemView = getItemViewAt(index);
        if (itemView != null) {
            rect = new Rect();

            itemView.getGlobalVisibleRect(rect, null);
        }
        return rect;
    }

    /**
     * Maps the id in slot index to its tile field, or null for an id with no field. An index
     * outside the order throws from ArrayList.get.
     */
    private ClingTodayHealthInfoItemView getItemViewAt(int index) {
        ClingTodayHealthInfoItemView item = null;
        int atIndex = mArrItemOrder.get(index);
        switch (atIndex) {
            case 0:
                item = stepsItemView;
                break;
            case 1:
                item = distanceItemView;
                break;
            case 2:
                item = sleepItemView;
                break;
            case 3:
                item = caloriesItemView;
                break;
            case 4:
                item = heartRateItemView;
                break;
            case 6:
                item = uvItemView;
                break;
            case 9:
                item = vocItemView;
                break;
            case 15:
                item = bloodPressureItemView;
                break;
            case 16:
                item = weightItemView;
                break;

            default:
                break;
        }
        return item;
    }

    /**
     * Grid origin of slot itemIndex in pixels. Example with screenWidth 1080: slot 3 is column 1,
     * row 1, so x = 540 + dpToPx(15) and y = dpToPx(126) + dpToPx(15) + dpToPx(15). The extra dp
     * in the row height matches the 1 dp divider that addDividers adds to each row.
     */
    private Point getItemPosition(int itemIndex) {
        Point ptItemPosition = new Point();
        ptItemPosition.x = itemIndex % 2 * screenWidth / 2 + CommonUtil.dpToPx(mnItemMargin);
        ptItemPosition.y = itemIndex / 2 * (CommonUtil.dpToPx(mnItemHeight + 1) + CommonUtil.dpToPx(mnItemMargin))
                + CommonUtil.dpToPx(mnItemMargin);
        return ptItemPosition;
    }

    /**
     * Loads the shake animation afresh and starts that single instance on every existing tile;
     * exitEditMode cancels it through shakeAnimation.
     */
    private void startShake() {
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        if (sleepItemView != null) {
            sleepItemView.startAnimation(shakeAnimation);
        }

        if (caloriesItemView != null) {
            caloriesItemView.startAnimation(shakeAnimation);
        }

        if (heartRateItemView != null) {
            heartRateItemView.startAnimation(shakeAnimation);
        }

        if (stepsItemView != null) {
            stepsItemView.startAnimation(shakeAnimation);
        }

        if (distanceItemView != null) {
            distanceItemView.startAnimation(shakeAnimation);
        }

        if (uvItemView != null) {
            uvItemView.startAnimation(shakeAnimation);
        }

        if (vocItemView != null) {
            vocItemView.startAnimation(shakeAnimation);
        }

        if (bloodPressureItemView != null) {
            bloodPressureItemView.startAnimation(shakeAnimation);
        }

        if (weightItemView != null) {
            weightItemView.startAnimation(shakeAnimation);
        }
    }

    /**
     * Fixed cache key for the extend-data response.
     */
    private String getExtendDataKey() {
        return "MainActivity_EXTEND_DATA";
    }

    /**
     * A null map is ignored; otherwise todayModel is rebuilt from the map's "data" entry.
     */
    private void parseTodayModel(Map<String, Object> map) {
        if (map != null) {
            Map<String, Object> dataMap = CommonUtil.getMapValue(map, "data");
            todayModel = new RankingEntry(dataMap);
        }
    }

    /**
     * Reads the open flag of each known item id from one HealthScoreCalculator state value; ids
     * not listed keep false.
     */
    private void loadOpenStates() {
        long currentState = HealthScoreCalculator.getCurrentState();

        openFlags[2] = HealthScoreCalculator.isItem2Enabled(currentState);
        openFlags[4] = HealthScoreCalculator.isItem4Enabled(currentState);
        openFlags[1] = HealthScoreCalculator.isItem1Enabled(currentState);
        openFlags[0] = HealthScoreCalculator.isItem0Enabled(currentState);
        openFlags[3] = HealthScoreCalculator.isItem3Enabled(currentState);
        openFlags[6] = HealthScoreCalculator.isItem6Enabled(currentState);
        openFlags[9] = HealthScoreCalculator.isItem9Enabled(currentState);
        openFlags[15] = HealthScoreCalculator.isItem15Enabled(currentState);
        openFlags[16] = HealthScoreCalculator.isItem16Enabled(currentState);
    }

    /**
     * Builds mOpenArr and mArrItemOrder. With no saved order, visible open ids come first and then
     * visible closed ids, each in ascending id order. With a saved order, its visible ids keep
     * their saved positions. Example: saved [16, 2], visible ids {0, 2, 16}, open ids {0, 2} gives
     * [16, 2, 0].
     */
    private void initItemOrder() {
        ArrayList<Integer> mClosedArr = new ArrayList<>();

        for (int i = 0; i < openFlags.length; i++) {
            if (openFlags[i]) {
                mOpenArr.add(i);
            } else {
                mClosedArr.add(i);
            }
        }

        LogUtil.info(TAG, "mOpenArr is " + mOpenArr.toString());

        // A null stored order is treated like an empty one.
        mArrItemOrder = ClingSharedPreferenceUtil.getInstance().getTodayHealthOrder();
        if (mArrItemOrder == null) {
            mArrItemOrder = new ArrayList<>();
        } else {
            LogUtil.info(TAG, "mArrItemOrder is " + mArrItemOrder.toString());
        }

        if (mArrItemOrder.size() <= 0) {
            for (int j = 0; j < mOpenArr.size(); j++) {
                addItemIfVisible(mOpenArr.get(j));
            }
            for (int j = 0; j < mClosedArr.size(); j++) {
                addItemIfVisible(mClosedArr.get(j));
            }
        } else {
            ArrayList<Integer> arrTemp = new ArrayList<>(mArrItemOrder);
            // The saved list is copied and the field cleared, so addItemIfVisible refills it and
            // drops ids that are no longer shown as well as duplicates.
            mArrItemOrder.clear();
            for (int i = 0; i < arrTemp.size(); i++) {
                addItemIfVisible(arrTemp.get(i));
            }

            // Open ids and then closed ids missing from the saved order are appended at the end.
            for (int j = 0; j < mOpenArr.size(); j++) {
                addItemIfVisible(mOpenArr.get(j));
            }
            for (int j = 0; j < mClosedArr.size(); j++) {
                addItemIfVisible(mClosedArr.get(j));
            }
        }

        // The merged order is written back only when a user token exists.
        if (ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
            ClingSharedPreferenceUtil.getInstance().saveTodayHealthInfoOrder(mArrItemOrder);
        }
    }

    /**
     * Appends id when its tile should be shown and it is not already in the order. Ids 0 to 4 show
     * when their feature check passes or no user token exists; 6, 9 and 15 need their feature
     * check; 16 always shows; any other id is never added.
     */
    private void addItemIfVisible(int id) {
        switch (id) {
            case 0:
                if ((CommonUtil.isBasicFeatureEnabled() || !ClingSharedPreferenceUtil.getInstance().hasUserToken())
                        && !mArrItemOrder.contains(id)) {
                    mArrItemOrder.add(id);
                }
                break;
            case 1:
                if ((CommonUtil.isStepFeatureEnabled() || !ClingSharedPreferenceUtil.getInstance().hasUserToken())
                        && !mArrItemOrder.contains(id)) {
                    mArrItemOrder.add(id);
                }
                break;
            case 2:
                if ((CommonUtil.isExtendedFeatureEnabled() || !ClingSharedPreferenceUtil.getInstance().hasUserToken())
                        && !mArrItemOrder.contains(id)) {
                    mArrItemOrder.add(id);
                }
                break;
            case 3:
                if ((CommonUtil.isExtendedFeatureEnabled() || !ClingSharedPreferenceUtil.getInstance().hasUserToken())
                        && !mArrItemOrder.contains(id)) {
                    mArrItemOrder.add(id);
                }
                break;
            case 4:
                if ((CommonUtil.isExtendedFeatureEnabled() || !ClingSharedPreferenceUtil.getInstance().hasUserToken())
                        && !mArrItemOrder.contains(id)) {
                    mArrItemOrder.add(id);
                }
                break;
            case 6:
                if (CommonUtil.isUvFeatureEnabled() && !mArrItemOrder.contains(id)) {
                    mArrItemOrder.add(id);
                }
                break;
            case 9:
                if (CommonUtil.isVocFeatureEnabled() && !mArrItemOrder.contains(id)) {
                    mArrItemOrder.add(id);
                }
                break;
            case 15:
                if (CommonUtil.isBloodPressureFeatureEnabled() && !mArrItemOrder.contains(id)) {
                    mArrItemOrder.add(id);
                }
                break;
            case 16:
                if (!mArrItemOrder.contains(id)) {
                    mArrItemOrder.add(id);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Draws a horizontal line above each row and one below the last row, plus a single vertical
     * line at the column split. Example: five tiles make three rows, so four horizontal lines at
     * multiples of dpToPx(1) + dpToPx(140). The horizontalDividerView field keeps only the last
     * line created.
     */
    private void addDividers() {
        RelativeLayout.LayoutParams params;
        int lineHeight = CommonUtil.dpToPx(1);
        int itemHeightTotal = lineHeight + CommonUtil.dpToPx(mnItemHeight + mnItemMargin);
        int nIconPairCount = mArrItemOrder.size() / 2;

        if ((mArrItemOrder.size() % 2) != 0) {
            nIconPairCount++;
        }

        for (int i = 0; i <= nIconPairCount; i++) {

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, CommonUtil.dpToPx(1));
            params.setMargins(0, i * itemHeightTotal, 0, lineHeight);
            horizontalDividerView = new View(this, null);
            horizontalDividerView.setBackgroundColor(getResources().getColor(R.color.tortavia_bg_lightgrey));
            horizontalDividerView.setLayoutParams(params);
            horizontalDividerView.setClickable(false);
            horizontalDividerView.setEnabled(false);
            itemContainer.addView(horizontalDividerView);
        }

        // The vertical line starts at half the screen width and spans every row, each row
        // including its 1 dp line.
        int dividerX = screenWidth / 2;
        int dividerY = CommonUtil.dpToPx(1);
        int dividerLineHeight = nIconPairCount * (CommonUtil.dpToPx(mnItemHeight) + CommonUtil.dpToPx(mnItemMargin)
                + dividerY);

        params = new RelativeLayout.LayoutParams(CommonUtil.dpToPx(1), dividerLineHeight);
        params.setMargins(dividerX, 0, dividerY, 0);
        verticalDividerView = new View(this, null);
        verticalDividerView.setBackgroundColor(getResources().getColor(R.color.tortavia_bg_lightgrey));
        verticalDividerView.setLayoutParams(params);
        verticalDividerView.setClickable(false);
        verticalDividerView.setEnabled(false);
        itemContainer.addView(verticalDividerView);
    }

    /**
     * Creates one tile per id in the order, sized and placed for its slot, and stores it in the
     * field for its id under the same visibility checks as addItemIfVisible. It also sets
     * itemContainer, which addDividers and the drag code use afterwards.
     */
    private void createItemViews() {
        itemContainer = (RelativeLayout)findViewById(R.id.Rlay_new_todayhealthinfo_all);

        for (int i = 0; i < mArrItemOrder.size(); i++) {
            int id = mArrItemOrder.get(i);
            ClingTodayHealthInfoItemView itemView = new ClingTodayHealthInfoItemView(this, null, id);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CommonUtil.dpToPx(mnItemWidth),
                    CommonUtil.dpToPx(mnItemHeight));
            // The margins place the tile at the slot origin from getItemPosition.
            Point p = getItemPosition(i);
            params.setMargins(p.x, p.y, CommonUtil.dpToPx(mnItemMargin), 0);
            itemView.setLayoutParams(params);
            itemContainer.addView(itemView);

            switch (id) {
                case 0:
                    if (CommonUtil.isBasicFeatureEnabled() || !ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
                        stepsItemView = itemView;
                    }
                    break;
                case 1:
                    if (CommonUtil.isStepFeatureEnabled() || !ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
                        distanceItemView = itemView;
                    }
                    break;
                case 2:
                    if (CommonUtil.isExtendedFeatureEnabled() || !ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
                        sleepItemView = itemView;
                    }
                    break;
                case 3:
                    if (CommonUtil.isExtendedFeatureEnabled() || !ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
                        caloriesItemView = itemView;
                    }
                    break;
                case 4:
                    if (CommonUtil.isExtendedFeatureEnabled() || !ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
                        heartRateItemView = itemView;
                    }
                    break;
                case 6:
                    if (CommonUtil.isUvFeatureEnabled()) {
                        uvItemView = itemView;
                    }
                    break;
                case 9:
                    if (CommonUtil.isVocFeatureEnabled()) {
                        vocItemView = itemView;
                    }
                    break;
                case 15:
                    if (CommonUtil.isBloodPressureFeatureEnabled()) {
                        bloodPressureItemView = itemView;
                    }
                    break;
                case 16:
                    weightItemView = itemView;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Each bind method reloads its item's open flag from the stored state, so flags toggled in
     * edit mode are replaced by the stored ones on the next bind. It then sets the tile's type,
     * value text, cancel control and listeners.
     */
    private void bindItem0(DaySummary dtdmModel) {
        if (stepsItemView != null) {

            openFlags[0] = HealthScoreCalculator.isItem0Enabled(HealthScoreCalculator
                    .getCurrentState());

            stepsItemView.setVisibility(View.VISIBLE);
            String strStepTotal = String.valueOf(dtdmModel.heartRate);
            stepsItemView.setItemType(0, openFlags[0]);
            stepsItemView.setValueText(0, strStepTotal);
            stepsItemView.setCancelVisible(editMode);
            stepsItemView.setEditListener(itemEditListener);
            stepsItemView.setOnClickListener(itemClickListener);
        }
    }

    private void bindItem1(DaySummary dtdmModel) {
        if (distanceItemView != null) {

            openFlags[1] = HealthScoreCalculator
                    .isItem1Enabled(HealthScoreCalculator.getCurrentState());

            distanceItemView.setVisibility(View.VISIBLE);

            // One decimal in Locale.US, so 36.46 becomes "36.5" with a point even where the locale
            // uses a comma. The wrist value replaces it when CommonUtil.prefersWristTemperature
            // returns true.
            String strDistanceTotal = String.format(Locale.US, "%.1f", dtdmModel.skinTemperature);
            if (CommonUtil.prefersWristTemperature()) {
                strDistanceTotal = String.format(Locale.US, "%.1f", dtdmModel.wristTemperature);
            }
            distanceItemView.setItemType(1, openFlags[1]);
            distanceItemView.setValueText(1, strDistanceTotal);
            distanceItemView.setCancelVisible(editMode);
            distanceItemView.setEditListener(itemEditListener);
            distanceItemView.setOnClickListener(itemClickListener);
        }
    }

    private void bindItem2(DaySummary dtdmModel) {
        if (sleepItemView != null) {

            openFlags[2] = HealthScoreCalculator.isItem2Enabled(HealthScoreCalculator
                    .getCurrentState());

            String strSleepTotal = TimeUtils.formatHourMinuteCnShort(dtdmModel.sleepTotal);

            sleepItemView.setItemType(2, openFlags[2]);
            sleepItemView.setValueText(2, strSleepTotal);
            sleepItemView.setCancelVisible(editMode);
            sleepItemView.setEditListener(itemEditListener);
            sleepItemView.setOnClickListener(itemClickListener);
        }
    }

    private void bindItem3(DaySummary dtdmModel) {
        if (caloriesItemView != null) {

            openFlags[3] = HealthScoreCalculator
                    .isItem3Enabled(HealthScoreCalculator.getCurrentState());

            String strStepTotal = CommonUtil.formatNumberInt(dtdmModel.stepTotal);

            caloriesItemView.setCancelVisible(editMode);
            caloriesItemView.setItemType(3, openFlags[3]);
            caloriesItemView.setValueText(3, strStepTotal);
            caloriesItemView.setEditListener(itemEditListener);
            caloriesItemView.setOnClickListener(itemClickListener);
        }
    }

    private void bindItem4(DaySummary dtdmModel) {
        if (heartRateItemView != null) {

            openFlags[4] = HealthScoreCalculator
                    .isItem4Enabled(HealthScoreCalculator.getCurrentState());

            // The calories total is truncated, not rounded, before formatting: 1234.9 becomes
            // 1234.
            String strCaloryTotal = CommonUtil.formatNumberInt((int)(dtdmModel.caloriesTotal));

            heartRateItemView.setItemType(4, openFlags[4]);
            heartRateItemView.setValueText(4, strCaloryTotal);
            heartRateItemView.setCancelVisible(editMode);
            heartRateItemView.setEditListener(itemEditListener);
            heartRateItemView.setOnClickListener(itemClickListener);
        }
    }

    private void bindItem6(DaySummary dtdmModel) {
        if (uvItemView != null) {

            openFlags[6] = HealthScoreCalculator.isItem6Enabled(HealthScoreCalculator.getCurrentState
                ());

            uvItemView.setVisibility(View.VISIBLE);

            // Formats the model's uvIndex as a plain integer.
            String strHeartRate = String.format(Locale.US, "%d", dtdmModel.uvIndex);
            uvItemView.setItemType(6, openFlags[6]);
            uvItemView.setValueText(6, strHeartRate);
            uvItemView.setCancelVisible(editMode);
            uvItemView.setEditListener(itemEditListener);
            uvItemView.setOnClickListener(itemClickListener);
        }
    }

    /**
     * The value comes from ClingDatabase rather than the day summary; with no database instance
     * the value text is empty.
     */
    private void bindItem9() {
        if (vocItemView != null) {

            openFlags[9] = HealthScoreCalculator.isItem9Enabled(HealthScoreCalculator.getCurrentState
                ());

            vocItemView.setVisibility(View.VISIBLE);

            String strHeartRate;
            ClingDatabase database = ClingDatabase.getInstance();
            if (database != null) {
                strHeartRate = String.valueOf(database.getMaxVoc(900));
            } else {
                strHeartRate = "";
            }

            vocItemView.setValueText(9, strHeartRate);
            vocItemView.setItemType(9, openFlags[9]);
            vocItemView.setCancelVisible(editMode);
            vocItemView.setEditListener(itemEditListener);
            vocItemView.setOnClickListener(itemClickListener);
        }
    }

    private void bindItem15(DaySummary dtdmModel) {
        if (bloodPressureItemView != null) {

            openFlags[15] = HealthScoreCalculator
                .isItem15Enabled(HealthScoreCalculator.getCurrentState());

            bloodPressureItemView.setVisibility(View.VISIBLE);

            // Stays {0, 0} when no database instance exists. If either value is zero the tile
            // shows "0 / 0"; otherwise the pair is joined with a slash, so {120, 80} shows
            // "120/80".
            int[] bp = {0, 0};
            String strBloodPressureRange;
            ClingDatabase database = ClingDatabase.getInstance();
            if (database != null) {
                bp = database.getBloodPressureRange(86400, true);
            }

            if (bp[0] == 0 || bp[1] == 0) {
                strBloodPressureRange = "0 / 0";
            } else {
                strBloodPressureRange = String.valueOf(bp[0]) + "/" + String.valueOf(bp[1]);
            }

            bloodPressureItemView.setValueText(15, strBloodPressureRange);
            bloodPressureItemView.setItemType(15,
                    openFlags[15]);
            bloodPressureItemView.setCancelVisible(editMode);
            bloodPressureItemView.setEditListener(itemEditListener);
            bloodPressureItemView.setOnClickListener(itemClickListener);
        }
    }

    private void bindItem16() {
        if (weightItemView != null) {

            openFlags[16] = HealthScoreCalculator.isItem16Enabled(HealthScoreCalculator
                    .getCurrentState());

            weightItemView.setVisibility(View.VISIBLE);

            // "##0.0" always shows one decimal: 68 becomes "68.0", and no record shows "0.0".
            DecimalFormat df = new DecimalFormat("##0.0");
            // Only the first record of the returned list is used; a null or empty list leaves the
            // weight at 0.
            ArrayList<WeightRecord> weightRecords = HealthRecordDao.getInstance().getWeightRecords(1);
            float nWeightCurrent = 0;
            if (weightRecords != null && weightRecords.size() > 0) {
                nWeightCurrent = (float) weightRecords.get(0).getWeight();
            }
            String strWeightCurrent = df.format(nWeightCurrent);

            weightItemView.setValueText(16, strWeightCurrent);
            weightItemView.setItemType(16, openFlags[16]);
            weightItemView.setCancelVisible(editMode);
            weightItemView.setEditListener(itemEditListener);
            weightItemView.setOnClickListener(itemClickListener);
        }
    }

    /**
     * In edit mode the tiles are disabled, so taps on them do not open detail pages while the user
     * arranges them.
     */
    private void setItemsEnabled(boolean enabled) {

        if (sleepItemView != null) {
            sleepItemView.setEnabled(enabled);
            sleepItemView.setClickable(enabled);
        }

        if (caloriesItemView != null) {
            caloriesItemView.setEnabled(enabled);
            caloriesItemView.setClickable(enabled);
        }

        if (heartRateItemView != null) {
            heartRateItemView.setClickable(enabled);
            heartRateItemView.setEnabled(enabled);
        }

        if (stepsItemView != null) {
            stepsItemView.setClickable(enabled);
            stepsItemView.setEnabled(enabled);
        }

        if (distanceItemView != null) {
            distanceItemView.setClickable(enabled);
            distanceItemView.setEnabled(enabled);
        }

        if (uvItemView != null) {
            uvItemView.setClickable(enabled);
            uvItemView.setEnabled(enabled);
        }

        if (vocItemView != null) {
            vocItemView.setClickable(enabled);
            vocItemView.setEnabled(enabled);
        }

        if (bloodPressureItemView != null) {
            bloodPressureItemView.setClickable(enabled);
            bloodPressureItemView.setEnabled(enabled);
        }

        if (weightItemView != null) {
            weightItemView.setClickable(enabled);
            weightItemView.setEnabled(enabled);
        }

    }

    /**
     * Calls setEditable on the tiles whose ids count toward the open total in
     * updateSingleItemState; the UV and VOC tiles are left as they are.
     */
    private void setItemsSelected(boolean selected) {
        if (sleepItemView != null) {
            sleepItemView.setEditable(selected);
        }
        if (caloriesItemView != null) {
            caloriesItemView.setEditable(selected);
        }

        if (heartRateItemView != null) {
            heartRateItemView.setEditable(selected);
        }

        if (stepsItemView != null) {
            stepsItemView.setEditable(selected);
        }

        if (distanceItemView != null) {
            distanceItemView.setEditable(selected);
        }

        if (bloodPressureItemView != null) {
            bloodPressureItemView.setEditable(selected);
        }

        if (weightItemView != null) {
            weightItemView.setEditable(selected);
        }

    }

    private void refreshItemStates() {
        if (ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
            updateSingleItemState();
        }
    }

    /**
     * Counts open items among ids 0 to 4, 15 and 16. With two or more open, all those tiles get
     * setEditable(true); with exactly one, only that tile gets setEditable(false); with none,
     * nothing changes. Example: only 16 open calls setEditable(false) on weightItemView.
     */
    private void updateSingleItemState() {
        int singleKey = -1;
        int knownItemId;
        int openCount = 0;
        for (int i = 0; i < mArrItemOrder.size(); i++) {
            knownItemId = mArrItemOrder.get(i);
            switch (knownItemId) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 15:
                case 16:
                    if (openFlags[knownItemId]) {
                        openCount++;
                        singleKey = knownItemId;
                    }
                    break;

                default:
                    break;
            }
        }

        if (openCount >= 2) {
            setItemsSelected(true);
            return;
        }

        // the only open item of these kinds must not be closed
        ClingTodayHealthInfoItemView itemView;
        switch (singleKey) {
            case 0:
                itemView = stepsItemView;
                break;
            case 1:
                itemView = distanceItemView;
                break;
            case 2:
                itemView = sleepItemView;
                break;
            case 3:
                itemView = caloriesItemView;
                break;
            case 4:
                itemView = heartRateItemView;
                break;
            case 15:
                itemView = bloodPressureItemView;
                break;
            case 16:
                itemView = weightItemView;
                break;

            default:
                return;
        }

        itemView.setEditable(false);
    }

    /**
     * Hooks the touch and long-click listeners that implement dragging onto the container; called
     * on entering edit mode and on resume while in it.
     */
    private void enableDragMode() {
        itemContainer.setClickable(true);
        itemContainer.setEnabled(true);
        itemContainer.setLongClickable(true);
        itemContainer.setOnTouchListener(containerTouchListener);
        itemContainer.setOnLongClickListener(itemLongClickListener);
    }

    /**
     * Restores the normal colours and scrolling, re-enables tile taps, cancels any pending shake
     * restart and sends the open flags. shakeAnimation is assigned only in startShake.
     */
    private void exitEditMode() {
        shakeAnimation.cancel();
        ClingTouchScrollview scroll = (ClingTouchScrollview) findViewById(R.id.scroll_new_todayhealthinfo_all);
        scroll.setBackgroundColor(getResources().getColor(R.color.white));
        itemContainer.setBackgroundColor(getResources().getColor(R.color.white));
        verticalDividerView.setBackgroundColor(getResources().getColor(R.color.tortavia_bg_lightgrey));
        horizontalDividerView.setBackgroundColor(getResources().getColor(R.color.tortavia_bg_lightgrey));
        navigationBar.setNavRightText(R.string.TEXT_EDIT);
        setItemsEnabled(true);
        scroll.setScrollEnable(true);
        handler.removeCallbacks(stopShakeRunnable);
        // The open flags must be final before this call, because it packs them as they stand.
        sendOpenItemsRequest();

    }

    /**
     * Requests member info for the cached user id; the member/info branch of dataCallback copies
     * its signUpTime. Skipped when networkRequester is null.
     */
    private void requestUserProfile() {
        UserProfile2 userProfile2 = AppState.getInstance().getCachedUserInfo();
        if (networkRequester != null) {
            networkRequester.getMemberInfo(userProfile2.userId, dataCallback);
        }
    }

    private void sendOpenItemsRequest() {
        // each open item sets its own profile flag bit
        long eFlag  = 0;
        // For example, ids 0, 2 and 16 open give 8 | 4 | 2048 = 2060. An open id without a case
        // adds nothing.
        for (int i = 0; i < openFlags.length; i++) {
            if (!openFlags[i]){
                continue;
            }
            switch (i) {
                case 0:
                    eFlag |= 8L;
                    break;
                case 1:
                    eFlag |= 16L;
                    break;
                case 2:
                    eFlag |= 4L;
                    break;
                case 3:
                    eFlag |= 1L;
                    break;
                case 4:
                    eFlag |= 2L;
                    break;
                case 6:
                    eFlag |= 64L;
                    break;
                case 9:
                    eFlag |= 128L;
                    break;
                case 15:
                    eFlag |= 1024L;
                    break;
                case 16:
                    eFlag |= 2048L;
                    break;

                default:
                    break;
            }
        }

        // The bits pass through the cached profile's maskFlags before being sent with setHib.
        long filteredFlags = AppState.getInstance().getCachedUserInfo().maskFlags(eFlag);
        networkRequester.setHib(filteredFlags, dataCallback);
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_new_todayhealthinfo_main);
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView)findViewById(R.id.Narbar_new_todayhealthinfo_navigationbarview);
    }

    /**
     * Starts the day-total download for dayTime only while refreshing is true; the result goes to
     * dataCallback.
     */
    @Override
    protected void onNetworkReady() {
        if (refreshing) {
            LogUtil.info(TAG, "onNetworkServiceConnected refresh is in");
            networkService.doDayTotalDataDownload(dayTime, ClingNetWorkService.mDayTotalType_DAY, dataCallback);
        }
    }

    /**
     * The left navigation button sends the open flags and restores the normal look through
     * exitEditMode.
     */
    protected void onNavLeftClick() {
        exitEditMode();
    }

    protected void onDeviceRefresh() {
    }

    @Override
    protected void onNavRightClick() {
        // Each press toggles edit mode; the tiles show their cancel controls while it is on.
        editMode = !editMode;
        if (sleepItemView != null) {
            sleepItemView.setCancelVisible(editMode);
        }
        if (caloriesItemView != null) {
            caloriesItemView.setCancelVisible(editMode);
        }
        if (heartRateItemView != null) {
            heartRateItemView.setCancelVisible(editMode);
        }
        if (stepsItemView != null) {
            stepsItemView.setCancelVisible(editMode);
        }
        if (distanceItemView != null) {
            distanceItemView.setCancelVisible(editMode);
        }
        if (uvItemView != null) {
            uvItemView.setCancelVisible(editMode);
        }
        if (vocItemView != null) {
            vocItemView.setCancelVisible(editMode);
        }
        if (bloodPressureItemView != null) {
            bloodPressureItemView.setCancelVisible(editMode);
        }
        if (weightItemView != null) {
            weightItemView.setCancelVisible(editMode);
        }

        // Entering edit mode shakes all tiles, greys the backgrounds, hides the dividers and sets
        // the per-tile editable states. It also disables tile taps and hands touch handling to the
        // drag listeners with page scrolling off.
        if (editMode) {
            ClingTouchScrollview scroll = (ClingTouchScrollview) findViewById(R.id.scroll_new_todayhealthinfo_all);
            startShake();
            scroll.setBackgroundColor(getResources().getColor(R.color.tortavia_bg_lightgrey));
            itemContainer.setBackgroundColor(getResources().getColor(R.color.tortavia_bg_lightgrey));
            verticalDividerView.setBackgroundColor(Color.TRANSPARENT);
            horizontalDividerView.setBackgroundColor(Color.TRANSPARENT);
            navigationBar.setNavRightText(R.string.Text_todayhealthinfomain_RightNav);
            refreshItemStates();
            setItemsEnabled(false);
            enableDragMode();
            scroll.setScrollEnable(false);
        } else {
            // Leaving through this button also clears the content-changed mark that toggles set.
            exitEditMode();
            setContentChanged(false);
        }
    }

    /**
     * The setup order matters. getItemPosition needs screenWidth, initItemOrder needs the loaded
     * open flags to split ids into open and closed, the order must exist before the tiles are
     * created, and addDividers needs itemContainer and the final tile count.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.enableTag(TAG);

        navigationBar.setNavTitle(R.string.Text_Menu_Table_Chart);
        // The edit button appears only with the extended feature or without a user token.
        if (CommonUtil.isExtendedFeatureEnabled() || !ClingSharedPreferenceUtil.getInstance().hasUserToken()) {
            navigationBar.setNavRightText(R.string.TEXT_EDIT);
            navigationBar.setNavRightTextColor(Color.WHITE);
            navigationBar.showNavRight(true);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // The member-info request is sent before the grid is built; its response is handled later
        // through dataCallback.
        requestUserProfile();

        loadOpenStates();

        initItemOrder();

        createItemViews();
        addDividers();

        // handler is null until here, so no delayed shake can be posted before onCreate ends.
        handler = new Handler();

    }

    /**
     * In edit mode, flings that start inside the tile container are not passed to the base class,
     * so dragging does not trigger its fling handling.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (editMode && isPointInView((int)e1.getX(), (int) e1.getY(), itemContainer)) {
            return false;
        }

        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The tiles are rebound on every resume, which also reloads their open flags from the
        // stored state.
        refreshItemViews();

        ClingTouchScrollview scroll = (ClingTouchScrollview) findViewById(R.id.scroll_new_todayhealthinfo_all);
        // Resuming in edit mode re-applies the disabled tiles, the locked scrolling and the drag
        // listeners.
        if (editMode) {
            setItemsEnabled(false);
            scroll.setScrollEnable(false);
            enableDragMode();
        } else {
            setItemsEnabled(true);
            scroll.setScrollEnable(true);
        }
    }
}
