/*
 * Shows one of three per-user lists (likes, comments or collected posts), picked by the integer
 * "type" Intent extra, as a paged pull-to-refresh list with a swipe-to-reveal delete button per
 * row. onCreate parses a cached first-page map, and onResume, onRefresh and onLoadMore request
 * more pages through networkRequester, all answering to the one networkListener. List responses
 * are parsed into articleList as Post objects, turned into row maps in itemData by buildItemMaps
 * and bound through FavoriteAdapter on the UI thread. The page counter, loading flag,
 * deletePosition and deleteAll are shared by the listener, the row touch handlers and the delete
 * path, so their order of updates matters.
 */
package com.tortavia.cling.social.messagecenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.Post;
import com.tortavia.cling.social.tip.TipActivity;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public class MyFavoriteActivity extends ClingFinalBaseActivity
{
    /**
     * Selects the list: 0 likes, 1 comments, 2 collections, as the switches in onCreate and
     * getIconResId show. It also picks the cache key (TAG + type), the request, the row icon, the
     * image field and the id fields.
     */
    private int type = 0;
    /**
     * Next page to request. onRefresh resets it to 1; a list response for page 1 sets it to 2, any
     * later one increments it. Example: refresh asks for page 1 and leaves page at 2, then
     * load-more asks for 2 and leaves 3.
     */
    private int page = 1;

    private static final String TAG = "MyFavoriteActivity";

    private FavoriteAdapter adapter = null;

    /**
     * Row maps the adapter is built on. createAdapter hands this instance to the adapter once, so
     * buildItemMaps clears and refills the same list rather than replacing it, and
     * notifyDataSetChanged then shows the new rows.
     */
    ArrayList<Map<String, Object>> itemData = null;
    private List<Map<String, ?>> itemList = new ArrayList<Map<String, ?>>();
    /**
     * Keys of each row map, matched by index with itemViewIds so SimpleAdapter binds key i into
     * view i. buildItemMaps and getView address them by index (0 avatar, 2 type icon, 3 time, 4
     * text, 5 image), so both arrays must keep the same order.
     */
    private String itemKeys[] =
            {
                    "strItemAvatar", "strItemNickname", "nItemType",
                    "strItemTime", "strItemTxtContent", "strItemImgContent"
            };
    private int itemViewIds[] =
            {
                    R.id.Imgv_Social_Favorite_ItemAvatar, R.id.Txtv_Social_Favorite_ItemNickname, R.id.Imgv_Social_Favorite_ItemType,
                    R.id.Txtv_Social_Favorite_ItemTime, R.id.Txtv_Social_Favorite_ItemTxtContent, R.id.Imgv_Social_Favorite_ItemImgContent
            };

    /**
     * X positions of the last down and up on a row; -1 means no gesture is being measured.
     */
    private float touchStartX = -1;
    private float touchEndX = -1;
    /**
     * Index of the row whose delete button is shown, or -1 for none. buildItemMaps writes delflag
     * true only at this index, so the revealed button survives a row rebuild.
     */
    private int deletePosition = -1;

    /**
     * Set by deleteAll() before the request; read and reset by deleteSelected when the delete
     * response arrives.
     */
    private boolean deleteAll = false;

    /**
     * The server's totalcount from the last parsed map; one less after a single delete, 0 after
     * delete-all. onResume compares the loaded count with it.
     */
    private int totalCount = 0;

    /**
     * True while a page request is outstanding, so pull, load-more and onResume cannot send
     * overlapping page requests.
     */
    private boolean loading = false;

    /**
     * One listener serves list, delete and image-download requests; the JSON branch tells list and
     * delete responses apart by URL prefix on mServerBaseUrl.
     */
    private ResponseListener networkListener = new ResponseListener()
    {
        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response)
        {
            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object object)
        {
            // Image downloads started by loadRecyclingImage with this listener come back here and
            // are handed to loadImage keyed by the request URL.
            loadImage(request.url, object);
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object object)
        {
            loading = false;
            // Clearing the flag on failure lets the next refresh or load-more send again.
            showErrorToast(object);
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String instring)
        {
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> map)
        {
            // Indicators stop for every JSON response, delete responses included.
            stopRefreshing();
            stopLoadMore();
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "social/praise/message")
                    || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "social/comment/message")
                    || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "social/content/collection/list"))
            {
                refreshListView.updateRefreshTime();
                // page <= 1 marks a first-page response: only this raw map is saved under TAG +
                // type, the key loadCachedData reads on the next onCreate.
                if (page <= 1)
                {
                    saveCache(TAG + type, map);
                    page = 2;
                } else
                {
                    page++;
                }

                // page has already been advanced here, which parseResponseData relies on to tell a
                // first page from later ones.
                parseResponseData(map);
                refreshListView();
                // loading is cleared here, on a list response, or on a network failure, so
                // loadNextPage stays blocked until one arrives.
                loading = false;
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "social/delete/praise/message")
                    || request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "social/delete/comment/message")
                    )
            {
                // deleteAll, set by deleteAll(), decides whether the whole local list and its cache
                // are cleared or only the selected row. The adapter and views are touched, so
                // this is posted to the UI thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        deleteSelected();
                        dismissWaitingDialog();
                    }
                });
            }
            // Every JSON response is reported as handled, whatever its URL.
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);
        Intent intent = getIntent();
        if (null != intent)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                // Without the extra, type keeps 0, the likes list.
                type = bundle.getInt("type");
            }
        }

        // Types 3 and above call finishActivity.
        if (type >= 3)
        {
            finishActivity();
        }

        int resId = 0;
        // Likes and comments get the white delete-all text in the navigation bar; collections get
        // it disabled, matching tvDel, which also acts only for types 0 and 1.
        switch (type)
        {
            case 0:
                resId = R.string.TEXT_SOCIAL_MESSAGE_CENTER_MY_LIKE;
                navigationBar.setNavRightText(R.string.Txt_Social_Favorite_NavDelete);
                navigationBar.setNavRightTextEnable(true);
                navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                resId = R.string.TEXT_SOCIAL_MESSAGE_CENTER_MY_COMMENT;
                navigationBar.setNavRightText(R.string.Txt_Social_Favorite_NavDelete);
                navigationBar.setNavRightTextEnable(true);
                navigationBar.setNavRightTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                resId = R.string.TEXT_SOCIAL_MESSAGE_CENTER_MY_FAVORATE;
                navigationBar.setNavRightTextEnable(false);
                break;
        }
        navigationBar.setNavTitle(resId);

        // Keyed by type so each of the three lists keeps its own last-refresh time.
        refreshListView.setLastUpdateTag(TAG + type);

        // Returning false leaves drag events unconsumed.
        refreshListView.setOnDragListener(new View.OnDragListener()
        {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent)
            {
                return false;
            }
        });
        // Only articleList is filled here; rows are built and shown when onResume calls
        // refreshListView.
        loadCachedData();
    }

    private void createAdapter(ArrayList<Map<String, Object>> itemList)
    {
        // The adapter keeps the list passed in, which is why itemData must stay the same instance
        // afterwards.
        adapter = new FavoriteAdapter
                (
                        this,
                        itemList,
                        R.layout.view_social_favorite_item,
                        itemKeys,
                        itemViewIds
                );
    }

    private void parseResponseData(Map<String, Object> map)
    {
        if (null != map)
        {
            LogUtil.d(TAG, "map is " + map.toString());

            // The response is expected as data.totalcount plus data.contents, a list of post maps.
            // A missing data or contents key leaves articleList untouched.
            Map<String, Object> info = (Map<String, Object>) ClingCommonUtil.getObject(map, "data");
            if (null != info)
            {
                // totalCount is replaced by every parsed map, cached or fresh.
                totalCount = ClingCommonUtil.getInt(info, "totalcount");

                // Because the listener advances page before parsing, page <= 2 means the first
                // page: a refresh asks for page 1, page becomes 2, and the old posts are dropped
                // and replaced. A response for page 2 arrives with page at 3, so its posts are
                // appended. From loadCachedData page is still 1, so the cache also replaces the
                // list.
                if (page <= 2 && (null != articleList))
                {
                    articleList.clear();
                }

                //get each next level data
                ArrayList<Map<String, Object>> discussion = (ArrayList<Map<String, Object>>)
                        ClingCommonUtil.getObject(info, "contents");
                if (null != discussion)
                {
                    for (Map<String, Object> disMap : discussion)
                    {
                        // Each map in contents becomes one Post; articleList is created on first
                        // use.
                        Post cm = new Post(disMap);
                        if (null == articleList)
                        {
                            articleList = new ArrayList<Post>();
                        }
                        articleList.add(cm);
                    }
                }
            }
        }
    }

    /**
     * Sends a delete for the current type with the message id and the current user's id; the
     * listener's delete branch then calls deleteSelected.
     */
    private void deleteMessage(int msgId)
    {
        int deviceId = AppState.getInstance().getCurrentUserId();
        if (null != networkRequester)
        {
            networkRequester.deleteMyList(type, msgId, deviceId, networkListener);
        }
    }

    private void loadCachedData()
    {
        // Same key that the first-page response saves and deleteSelected removes.
        Map<String, Object> cacheData = loadCache(TAG + type);
        if (null != cacheData)
        {
            parseResponseData(cacheData);
        }
    }

    /**
     * With articleList null or empty this clears itemData, if it exists, and builds no rows.
     */
    private void buildItemMaps()
    {
        if (null != itemData && (null == articleList || articleList.isEmpty()))
        {
            itemData.clear();
        }
        if (null != articleList && articleList.size() > 0)
        {
            if (null == itemData)
            {
                itemData = new ArrayList<Map<String, Object>>();
            }

            // Cleared before refilling so rows are not duplicated when this runs again after each
            // response or resume.
            itemData.clear();

            Post tmpPostData = null;
            for (int i = 0; i < articleList.size(); i++)
            {
                tmpPostData = articleList.get(i);

                if (null != tmpPostData)
                {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put(itemKeys[0], tmpPostData.avatar);
                    map.put(itemKeys[1], tmpPostData.nickname);

                    // Every row of a list gets the same icon, chosen by type.
                    int rsc = getIconResId(type);
                    map.put(itemKeys[2], rsc);

                    SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
                    // Post time is in seconds, scaled by 1000 to milliseconds for Date, then shown
                    // as month-day hour:minute.
                    String sTimeSpot = String.format(Locale.US,
                            "%s", TimeUtils.formatDate(new Date((long) ((tmpPostData.time) * 1000)), timeFormat));
                    LogUtil.d(TAG, "cm.time is %f, sTimeSpot is %s", tmpPostData.time, sTimeSpot);

                    map.put(itemKeys[3], sTimeSpot);

                    if (null != tmpPostData.content)
                    {
                        map.put(itemKeys[4], tmpPostData.content);
                    }

                    // Collections take their picture from imgUrl, likes and comments from
                    // articleImage. Either may hold one String or a list, and only the first URL
                    // is kept as the row image.
                    if (type == 2)
                    {
                        if (null == tmpPostData.imgUrl)
                        {
                            LogUtil.d(TAG, "get imgurl null and txt content is " + tmpPostData.content);
                        } else
                        {
                            LogUtil.d(TAG, "cm.arrImgurl!=null and cm.arrImgurl is " + tmpPostData.imgUrl);
                            ArrayList<String> imgsUrl = null;
                            if (tmpPostData.imgUrl instanceof String)
                            {

                                imgsUrl = new ArrayList<String>();
                                imgsUrl.add((String) tmpPostData.imgUrl);
                            } else if (tmpPostData.imgUrl instanceof ArrayList<?>)
                            {
                                imgsUrl = (ArrayList<String>) tmpPostData.imgUrl;
                            }

                            if (imgsUrl.size() > 0)
                            {
                                map.put(itemKeys[5], imgsUrl.get(0));
                            }
                        }
                    } else
                    {
                        if (null == tmpPostData.articleImage)
                        {
                            LogUtil.d(TAG, "get Articleimgurl null and txt content is " + tmpPostData.content);
                        } else
                        {
                            LogUtil.d(TAG, "cm.arrArticleImgurl!=null and cm.arrImgurl is " + tmpPostData.articleImage);
                            ArrayList<String> imgsUrl = null;
                            if (tmpPostData.articleImage instanceof String)
                            {

                                imgsUrl = new ArrayList<String>();
                                imgsUrl.add((String) tmpPostData.articleImage);
                            } else if (tmpPostData.articleImage instanceof ArrayList<?>)
                            {
                                imgsUrl = (ArrayList<String>) tmpPostData.articleImage;
                            }

                            if (imgsUrl.size() > 0)
                            {
                                map.put(itemKeys[5], imgsUrl.get(0));
                            }
                        }

                    }

                    // tipid is the post to open on click: a collection's own id, or the liked or
                    // commented article's id. For likes and comments the row's own id is stored as
                    // messageid, the id sent on delete. Ids of 0 or below are not stored.
                    if (type == 2)
                    {
                        if (tmpPostData.id > 0)
                        {
                            map.put("tipid", tmpPostData.id);
                        }
                    } else
                    {
                        if (tmpPostData.articleId > 0)
                        {
                            map.put("tipid", tmpPostData.articleId);
                        }
                        if (tmpPostData.id > 0)
                        {
                            map.put("messageid", tmpPostData.id);
                        }
                    }

                    // Keeps the revealed delete button on the row at deletePosition.
                    map.put("delflag", (deletePosition == i) ? true : false);
                    itemData.add(map);
                }
            }
        }
    }

    /**
     * Runs on the UI thread because it is called from network callbacks. With no rows, the
     * delete-all button is hidden and the adapter, if any, is told its list is empty.
     */
    private void refreshListView()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                buildItemMaps();

                if ((itemData != null) && (itemData.size() > 0))
                {
                    refreshListView.setVisibility(View.VISIBLE);
                    navigationBar.showNavRight(true);
                    navigationBar.enableNavRight(true);
                    // The adapter is created on the first non-empty build only; later builds
                    // notify it.
                    if (adapter == null)
                    {
                        createAdapter(itemData);
                        refreshListView.setAdapter(adapter);
                    } else
                    {
                        adapter.notifyDataSetChanged();
                    }
                } else
                {
                    navigationBar.showNavRight(false);
                    navigationBar.enableNavRight(false);
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Requests the page in page with a page size of 15; the listener moves page forward when the
     * answer arrives.
     */
    private void loadNextPage()
    {
        if ((networkRequester != null) && (!loading))
        {
            loading = true;
            networkRequester.getMyListByType(type, page, 15, networkListener);
        }
    }

    /**
     * Runs on the UI thread after a delete response; uses deleteAll and deletePosition as they
     * were set before the request.
     */
    private void deleteSelected()
    {
        if (deleteAll)
        {
            LogUtil.d(TAG, "del all");
            // Delete-all clears the rows and the cached first page, hides the list and the
            // delete-all button.
            itemData.clear();
            totalCount = 0;
            removeCachedData(TAG + type);
            adapter.notifyDataSetChanged();
            refreshListView.setVisibility(View.GONE);
            navigationBar.showNavRight(false);
            navigationBar.enableNavRight(false);
        } else
        {
            LogUtil.d(TAG, "del single");
            // A single delete removes the row at deletePosition, the row whose button was tapped.
            itemData.remove(deletePosition);
            totalCount--;
            adapter.notifyDataSetChanged();
        }

        // Both markers are reset after either branch.
        deleteAll = false;
        deletePosition = -1;
        LogUtil.d(TAG, "del is finished");
    }

    private void deleteAll()
    {
        deleteAll = true;
        // Delete-all sends message id 0.
        deleteMessage(0);
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
    {
        // Returns false, leaving fling gestures unhandled here.
        return false;
    }

    @Override
    protected void onRefresh()
    {
        LogUtil.d(TAG, "onRefreshingView is in");
        // Page 1 makes the response count as a first page, so it is cached and replaces the list.
        page = 1;
        loadNextPage();
    }

    @Override
    protected void onLoadMore(boolean bFromCacheMissEvent)
    {
        LogUtil.d(TAG, "onLoadMoreItems is in");
        loadNextPage();
    }

    @Override
    protected void onNavRightClick()
    {
        LogUtil.d(TAG, "onNavRightBtnClicked");
        super.onNavRightClick();
        DialogInterface.OnClickListener listener =
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only the positive button starts delete-all, and only once some rows have
                        // been loaded.
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                if (null != itemData)
                                {
                                    deleteAll();
                                }
                            }
                        }
                    }
                };

        AlertDialog dlg = createAlertDialog(this, 2,
                getString(R.string.Txt_Social_Favorite_NavDelete),
                getString(R.string.Text_health_contact_delete_alert));

        dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.String_OK), listener);
        dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.String_Cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
        dlg.show();
    }

    /**
     * SimpleAdapter binds the text and icon fields; getView adds image loading, swaps text and
     * image, shows the delete button from delflag, and sets the swipe, open and delete handlers
     * per row.
     */
    public class FavoriteAdapter extends SimpleAdapter
    {

        public FavoriteAdapter(Context context, List<? extends Map<String, ?>> data,
                               int resource, String[] from, int[] to)
        {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);

            RecyclingImageView ivAvatar = (RecyclingImageView) view.findViewById(R.id.Imgv_Social_Favorite_ItemAvatar);
            RecyclingImageView ivImgContent = (RecyclingImageView) view.findViewById(R.id.Imgv_Social_Favorite_ItemImgContent);
            TextView tvTxtContent = (TextView) view.findViewById(R.id.Txtv_Social_Favorite_ItemTxtContent);
            final TextView tvDel = (TextView) view.findViewById(R.id.Txtv_Social_Favorite_ItemTxtDel);

            Map<String, Object> map = (Map<String, Object>) getItem(position);
            if (null != map && map.size() > 0)
            {
                if (null != ClingCommonUtil.getString(map, itemKeys[0]))
                {
                    loadRecyclingImage(ivAvatar,
                            ClingCommonUtil.getString(map, "strItemAvatar"),
                            networkListener,
                            true,
                            true
                    );
                }
                // A row with an image URL shows the image and hides the text; otherwise the text
                // shows and the image is hidden.
                if (null != ClingCommonUtil.getString(map, itemKeys[5])
                        && ClingCommonUtil.getString(map, itemKeys[5]).length() > 0)
                {
                    LogUtil.d(TAG, "Imgurl str is " + ClingCommonUtil.getString(map, itemKeys[5]));

                    loadRecyclingImage(ivImgContent,
                            ClingCommonUtil.getString(map, "strItemImgContent"),
                            networkListener,
                            true,
                            false
                    );
                    tvTxtContent.setVisibility(View.GONE);
                    ivImgContent.setVisibility(View.VISIBLE);
                } else
                {
                    tvTxtContent.setVisibility(View.VISIBLE);
                    ivImgContent.setVisibility(View.GONE);
                }

                //delete operation
                if (ClingCommonUtil.getBoolean(map, "delflag"))
                {
                    tvDel.setVisibility(View.VISIBLE);
                } else
                {
                    tvDel.setVisibility(View.GONE);
                }
            }

            //handle delete operation in the onTouch
            view.setOnTouchListener(new View.OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    LogUtil.d(TAG, "Touch position is " + position);

                    // Pull gestures are disabled while a row is touched and re-enabled at the end.
                    // MOVE and a detected swipe return true before reaching the re-enable lines,
                    // so pulling comes back on the next event that falls through.
                    refreshListView.setPullRefreshEnable(false);
                    refreshListView.setPullLoadEnable(false);

                    // Collection rows have no swipe delete.
                    if (type != 2)
                    {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            LogUtil.d(TAG, "ACTION_DOWN is in");
                            touchStartX = event.getX();
                            LogUtil.d(TAG, "mfStartX is " + touchStartX);

                            if (null != tvDel)
                            {
                                Map<String, Object> map = null;
                                // Touching down on the row that already shows its delete button
                                // hides it and resets deletePosition.
                                for (int i = 0; i < itemData.size(); i++)
                                {
                                    if ((position == deletePosition)
                                            && (position == i))
                                    {
                                        map = itemData.get(i);
                                        map.remove("delflag");
                                        map.put("delflag", false);
                                        FavoriteAdapter.this.notifyDataSetChanged();
                                        deletePosition = -1;
                                    }
                                }
                            }

                        } else if ((event.getAction() == MotionEvent.ACTION_UP)
                                || (event.getAction() == MotionEvent.ACTION_CANCEL))
                        {
                            LogUtil.d(TAG, "ACTION_UP is in");
                            touchEndX = event.getX();
                            LogUtil.d(TAG, "mfStartX is " + touchStartX);
                            LogUtil.d(TAG, "mfEndX is " + touchEndX);

                            if (null != tvDel)
                            {
                                if (touchStartX >= 0 && touchEndX >= 0)
                                {
                                    // A swipe is more than 50 px of horizontal travel either way.
                                    // Example: down at x=200, up at x=120 gives 80 and marks the
                                    // row; up at x=180 gives 20 and does nothing.
                                    if (Math.abs(touchEndX - touchStartX) > 50.0f)
                                    {
                                        LogUtil.d(TAG, "getdel is in");
                                        Map<String, Object> map = null;
                                        // The previously marked row is unflagged and this row
                                        // flagged, so at most one row shows its delete button.
                                        for (int i = 0; i < itemData.size(); i++)
                                        {
                                            if (i == deletePosition)
                                            {
                                                map = itemData.get(i);
                                                map.remove("delflag");
                                                map.put("delflag", false);
                                            }
                                            if (i == position)
                                            {
                                                map = itemData.get(i);
                                                map.remove("delflag");
                                                map.put("delflag", true);
                                            }
                                        }
                                        deletePosition = position;
                                        FavoriteAdapter.this.notifyDataSetChanged();

                                        return true;
                                    }
                                }
                            }
                            // Reset so the next release is measured only against a new down.
                            touchEndX = -1;
                            touchStartX = -1;
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE)
                        {
                            LogUtil.d(TAG, "ACTION_MOVE is in");
                            // Consuming MOVE keeps the row receiving events until UP or CANCEL.
                            return true;
                        }
                    }
                    LogUtil.d(TAG, "ACTION done");
                    refreshListView.setPullRefreshEnable(true);
                    refreshListView.setPullLoadEnable(true);
                    return false;
                }
            });

            //handle jump logic
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    refreshListView.setPullRefreshEnable(false);
                    refreshListView.setPullLoadEnable(false);
                    LogUtil.d(TAG, "click position is " + position);

                    if (position >= 0)
                    {
                        // tipid from the row map is passed to TipActivity as "tipid".
                        Object item = adapter.getItem(position);
                        if (null != item)
                        {
                            int tipId = ClingCommonUtil.getInt((Map<String, Object>) item, "tipid");
                            Bundle b = new Bundle();
                            b.putInt("tipid", tipId);
                            startPage(TipActivity.class, b);
                        }
                    }

                    refreshListView.setPullRefreshEnable(true);
                    refreshListView.setPullLoadEnable(true);
                }
            });


            tvDel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    refreshListView.setPullRefreshEnable(false);
                    refreshListView.setPullLoadEnable(false);
                    // Only likes and comments can be deleted per row; the progress dialog is
                    // dismissed in the listener after deleteSelected.
                    if ((type == 0)
                            || (type == 1)
                            )
                    {
                        if (position >= 0)
                        {
                            Object item = adapter.getItem(position);
                            if (null != item)
                            {
                                int msgId = ClingCommonUtil.getInt((Map<String, Object>) item, "messageid");
                                showProgressDialog();
                                deleteAll = false; // a failed delete-all left it set
                                deleteMessage(msgId);
                            }
                        }
                    }
                    refreshListView.setPullRefreshEnable(true);
                    refreshListView.setPullLoadEnable(true);
                }
            });

            return view;
        }
    }

    @Override
    protected void onListItemClick(int position)
    {
    }

    @Override
    protected void onDataLoaded(Map<String, Object> inMap)
    {
        // Rebuilds rows on the UI thread once articleList holds the changed post.
        LogUtil.d(TAG, "map is " + inMap.toString());

        // Merges the changed post into articleList, then rebuilds the rows on the UI thread.
        upsertArticleFromResponse(inMap, articleList);

        refreshListView();
    }

    protected int getIconResId(int type)
    {
        // Unknown types get -1.
        int resId = -1;
        switch (type)
        {
            case 0:
                resId = R.drawable.msgpraise_3x;
                break;
            case 1:
                resId = R.drawable.msgcmt_3x;
                break;
            case 2:
                resId = R.drawable.msgcollect_3x;
                break;
            default:
                break;
        }
        return resId;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Rows are rebuilt from whatever articleList holds, then a page is fetched when nothing is
        // loaded, the loaded count is at most totalCount, or the global flag is on. Example: 15
        // cached posts with totalCount 40 gives 15 <= 40, so a page is requested; page is still 1
        // after onCreate, so the fresh first page replaces the cache.
        refreshListView();
        if (null == articleList
                || articleList.size() <= totalCount
                || ClingCommonUtil.isGlobalFlagEnabled()
                )
        {
            loadNextPage();
        }
    }
}
