/*
 * Shows a pickable list of friends built from Comment or UserProfile2 objects, plus a title, a
 * right-hand title action and a confirm button. showFriends passes the input through
 * buildFriendList, which produces a one-row list whose single map holds every converted entry
 * under "friendlist". That list is handed to an AtSomeoneListAdapter, which is created on first
 * use and updated afterwards. Selection state lives in the adapter, so the selection getters and
 * setters depend on showFriends having created it. Clicks on the confirm button and the right
 * title are forwarded to the listeners set through the two setters.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.AtSomeoneListAdapter;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.Comment;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SocialAtSomeOneView extends ClingBaseView {
    private static final String logTag = SocialAtSomeOneView.class.getSimpleName();

    protected   AttributeSet attrs=null;



    private View rootView = null;

    private TextView confirmButton = null;
    private XListView friendsListView = null;
    private TextView noFriendTipView = null;

    private TextView titleView = null;

    private TextView rightTitleView = null;

    private AtSomeoneListAdapter friendAdapter = null;
    /**
     * Replaced by buildFriendList's result on every showFriends call. That result is null for null
     * or empty input and when no element converts, so after the first call this field can be null.
     */
    private List<Map<String, ?>> friendList = new ArrayList<>();

    private ConfirmListener confirmListener = null;

    private RightClickListener rightListener = null;

    /**
     * Calls the adapter directly, so it needs showFriends to have created the adapter from a
     * non-empty list first.
     */
    public void clearSelection() {
        friendAdapter.clearSelection();
    }

    // Wraps all converted entries into a single map under "friendlist".
    private List<Map<String, ?>> buildFriendList(ArrayList<?> list) {
        // Stays null for null or empty input and when no element is a Comment or UserProfile2, and
        // showFriends treats null as "no friends".
        List<Map<String, ?>> result = null;
        if (null == list || list.size() <= 0) {
            return result;
        }

        List<Map<String, ?>> friends = new ArrayList<Map<String, ?>>();

        Iterator<?> iter = list.iterator();
        while (iter.hasNext()) {
            Map<String, Object> dict = null;

            Object objectTemp = iter.next();
            // Elements of any other type leave dict null and are skipped below. Both branches use
            // the same key names, so the adapter reads either source alike.
            if (objectTemp instanceof Comment) {
                Comment comment = (Comment) objectTemp;

                dict = new HashMap<String, Object>();
                dict.put("nUserid", comment.userId);
                dict.put("strAvatar", comment.avatar);
                dict.put("strNickname", comment.nickname);
                dict.put("nGender", comment.gender);
                dict.put("strProvince", comment.province);
            } else if (objectTemp instanceof UserProfile2) {
                UserProfile2 upm = (UserProfile2) objectTemp;

                dict = new HashMap<String, Object>();
                dict.put("nUserid", upm.userId);
                dict.put("strAvatar", upm.avatar);
                dict.put("strNickname", upm.nickName);
                dict.put("nGender", upm.gender);
                dict.put("strProvince", upm.province);
                // Only UserProfile2 entries carry "nIsGroup"; maps built from a Comment have no
                // such key.
                dict.put("nIsGroup", upm.isGroup);
            }

            if (dict != null) {
                friends.add(dict);
            }
        }

        // Example: input [Comment, String, UserProfile2] gives two maps in friends, because the
        // String is skipped, and the result is a one-element list whose map holds both maps under
        // "friendlist".
        if (friends.size() > 0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("friendlist", friends);

            result = new ArrayList<Map<String, ?>>();
            result.add(map);
        }

        return result;
    }

    /**
     * The null check means a click before setOnConfirmClickListener is ignored; the right-title
     * listener below follows the same rule.
     */
    private OnClickListener confirmClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (null != confirmListener) {
                confirmListener.onConfirmClick();
            }
        }

    };

    private OnClickListener rightClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (null != rightListener) {
                rightListener.onRightClick();
            }
        }

    };


    /**
     * Inflates the layout, looks up every child view, disables both pull gestures on the list,
     * fills this view with the layout and wires the two click forwarders.
     */
    public SocialAtSomeOneView(Context context, AttributeSet attrs) {
        super(context,attrs);
        // showFriends passes this context to the adapter when it first creates it.
        this.context = context;
        this.attrs=attrs;
        LogUtil.enableTag(logTag);
        // With a null root the attach flag has no effect; the view is attached by addView below, filling this view.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_social_atsomeone, null, true);

        rightTitleView = (TextView) rootView.findViewById(R.id.TXTV_SOCIAL_AT_SOMEONE_RightTITLE);
        titleView = (TextView) rootView.findViewById(R.id.TXTV_SOCIAL_AT_SOMEONE_TITLE);
        confirmButton = (TextView) rootView.findViewById(R.id.Txtv_Social_Tip_AtSomeone_OK);
        friendsListView = (XListView) rootView.findViewById(R.id.Lstv_Social_Tip_AtSomeone_Friends);
        noFriendTipView = (TextView) rootView.findViewById(R.id.Txtv_Social_Tip_AtSomeone_NoFriendNotification);
        // Both calls go through friendsListView, so they must follow the findViewById lookups
        // above. The list starts with pull-to-load and pull-to-refresh off until a caller enables
        // them.
        setPullLoadEnabled(false);
        setPullRefreshEnabled(false);

        addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        confirmButton.setOnClickListener(confirmClickListener);
        rightTitleView.setOnClickListener(rightClickListener);
    }

    /**
     * The adapter is created on the first non-empty list and reused afterwards through
     * updateItems, and the list is shown. On a null or empty list the list is hidden and prompt is
     * shown; prompt is used only in that case.
     */
    public void showFriends(ArrayList<?> list, String prompt) {
        friendList = buildFriendList(list);
        if (friendList != null && friendList.size() > 0) {
            friendsListView.setVisibility(View.VISIBLE);
            noFriendTipView.setVisibility(View.GONE);
            if (friendAdapter == null) {
                friendAdapter = new AtSomeoneListAdapter(context, friendList, false, true);
                friendsListView.setAdapter(friendAdapter);
                friendsListView.setDividerHeight(0);
            }else {
                friendAdapter.updateItems(friendList);
            }
        } else {
            // INVISIBLE keeps the list's space in the layout while the tip text is shown in its
            // place.
            friendsListView.setVisibility(View.INVISIBLE);
            noFriendTipView.setVisibility(View.VISIBLE);

            noFriendTipView.setText(prompt);
        }
    }

    public void setRightTitleVisible(boolean visible) {
        rightTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPullLoadEnabled(boolean show) {
        friendsListView.setPullLoadEnable(show);
    }

    public void setPullRefreshEnabled(boolean show) {
        friendsListView.setPullRefreshEnable(show);
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public XListView getRefreshView() {
        return friendsListView;
    }

    /**
     * Returns null until showFriends has created the adapter.
     */
    public ArrayList<UserProfile2> getSelectedFriendUpmList() {
        if (null != friendAdapter) {
            return friendAdapter.getSelectedUsers();
        }

        return null;
    }

    public void setOnConfirmClickListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void setOnRightClickListener(RightClickListener listener) {
        this.rightListener = listener;
    }

    public void setRightTitle(int resId) {
        rightTitleView.setText(resId);
    }

    /**
     * Ignored before the adapter exists, so selections set before the first non-empty showFriends
     * are lost.
     */
    public void setSelectedUserList(ArrayList<UserProfile2> usersList) {
        if (null != friendAdapter) {
            friendAdapter.markSelectedUsers(usersList);
        }
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public ArrayList<Comment> getSelectedFriendsList() {
        // Returns a new empty list when there is no adapter or no selection, so, unlike
        // getSelectedFriendUpmList, callers get an empty list instead of null.
        if (friendAdapter==null||friendAdapter.getSelectedUserInfos()==null||friendAdapter.getSelectedUserInfos().size()==0){
            return new ArrayList<>();
        }
       return   friendAdapter.getSelectedUserInfos();
    }

    public interface ConfirmListener {
        void onConfirmClick();
    }

    public interface RightClickListener {
        void onRightClick();
    }
}
