/*
 * Shows a friend list as one outer row that holds a three-column grid. The first getView builds an
 * EmbeddedGridView and backs it with a PlusYouListAdapter fed from the "friendlist" map inside the
 * first data item. updateItems forwards fresh data into that inner adapter, so an existing grid
 * refreshes without the outer row being rebuilt. A tap on a grid cell plays a rotation on the
 * tapped cell. 350 ms later the handler looks that position up in the inner adapter and reports
 * the UserProfile2's userId to the OnItemClickListener set through setItemClickListener.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.EmbeddedGridView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.ViewAnimator;
import com.tortavia.clingsdk.model.UserProfile2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 好友方块显示的适配器
 */

public class FriendGridAdapter extends BaseListAdapter {
    private static final String logTag = "t";
    private OnItemClickListener itemClickListener;
    /**
     * Created in the constructor with the no-argument Handler constructor, so it posts to the
     * Looper of the thread that built this adapter; the delayed click callback runs there.
     */
    private Handler handler;
    /**
     * Inner adapter behind the grid. getView replaces it each time it builds a new grid, and both
     * updateItems and the delayed click callback read it, so both act on the most recently created
     * one.
     */
    PlusYouListAdapter adapter;

    /**
     * 条目被选中
     */
    public interface OnItemClickListener
    {
        void onItemChosen(int userId);
    }

    public FriendGridAdapter(Context context, List<? extends Map<String, ?>> dataArray)
    {
        super(context, dataArray);

        LogUtil.register(logTag);

        handler = new Handler();
    }

    private EmbeddedGridView createGridView()
    {
        EmbeddedGridView gridView = new EmbeddedGridView(context);
        //排列方式，默认九宫格
        gridView.setNumColumns(3);

        // The 10 dp gaps are converted to pixels because the GridView spacing setters take pixels.
        gridView.setHorizontalSpacing(ClingCommonUtil.dpToPx(10));
        gridView.setVerticalSpacing(ClingCommonUtil.dpToPx(10));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        //列表点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                LogUtil.debug(logTag, "gridview item clicked: %d", position);
                // Taps do nothing until setItemClickListener has supplied a listener, and negative
                // positions are ignored.
                if (itemClickListener != null && position >= 0)
                {
                    ViewAnimator.startPlaneRotation(context, view);
                    // The item is looked up when the Runnable runs, not at tap time, so it
                    // reflects whatever the inner adapter holds 350 ms later.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Object dataObj = adapter.getItem(position);

                            LogUtil.debug(logTag, "gridview item object: %s", dataObj);
                            // Items that are not UserProfile2 are logged but not reported to the
                            // listener.
                            if (dataObj instanceof UserProfile2)
                            {
                                UserProfile2 friend = (UserProfile2)dataObj;
                                itemClickListener.onItemChosen(friend.userId);
                            }
                        }
                    }, 350);
                }
            }
        });

        return gridView;
    }


    private void createAdapter(List<Map<String, ?>> dataArray)
    {
        // keys and layouts stay null because PlusYouListAdapter.getView fills each cell from its
        // UserProfile2 item itself.
        String keys[] = null;
        int layouts[] = null;
        adapter = new PlusYouListAdapter(context, dataArray, R.layout.view_social_plusyou_list_item, keys, layouts);
        adapter.attachActivity(activity, networkService);
    }

    /**
     * Unwraps the value under "friendlist" in the first map and returns it as the only element of
     * a new list, so [{friendlist: M, ...}, ...] becomes [M]. Returns null if the list, its first
     * map or that value is null, and later elements are ignored. An empty list makes get(0) throw
     * IndexOutOfBoundsException, and a value that is not a Map throws ClassCastException at the
     * cast.
     */
    private List<Map<String, ?>>extractFriendList(List<? extends Map<String, ?>> dataArray)
    {
        if (dataArray==null)
            return null;

        Map<String, ?> dataMap = dataArray.get(0);
        if (dataMap == null)
            return null;

        Object object = dataMap.get("friendlist");
        if (object == null)
            return null;

        Map<String, Object> newdataMap = (Map<String, Object>)object;
        List<Map<String, ?>> newdataArray = new ArrayList<Map<String, ?>>();
        newdataArray.add(newdataMap);

        return newdataArray;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 更新新的列表
     */
    @Override
    public void updateItems(List<? extends Map<String, ?>> dataArray)
    {
        // The base items are updated first so that a grid built later by getView reads the new
        // data. An already built grid changes only through the inner adapter below, and only when
        // extraction yields a list.
        super.updateItems(dataArray);

        if (adapter != null)
        {
            List<Map<String, ?>> newdataArray = extractFriendList(dataArray);
            if (newdataArray != null)
                adapter.updateItems(newdataArray);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is returned untouched, because its grid keeps its own adapter and
        // is refreshed through updateItems rather than rebound here.
        if (convertView==null)
        {
            convertView = (View)createGridView();
            EmbeddedGridView gridView = (EmbeddedGridView)convertView;

            List<Map<String, ?>> newdataArray = extractFriendList(items);

            //创建自己的适配器
            createAdapter(newdataArray);

            if (adapter != null)
                gridView.setAdapter(adapter);
        }

        return convertView;
    }
}
