package com.tortavia.cling.baseview;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.AtSomeoneListAdapter;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.Comment;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * View listing health club group members, with a search box and a confirm button.
 */
public class HealthClubGroupMembersView extends ClingBaseView {
    private static final String logTag = HealthClubGroupMembersView.class.getSimpleName();
    private FollowListener followListener;
    private View rootView = null;
    private XListView listView = null;
    private TextView confirmButton = null;
    private RelativeLayout searchHeader = null;
    private EditText searchEdit = null;
    private ImageView searchIcon = null;
    private ArrayList<Map<String, ?>> inviteList = new ArrayList<>();
    private ArrayList<Map<String, ?>> memberList = new ArrayList<>();
    private ArrayList<Map<String, ?>> searchResultList = new ArrayList<>();
    private AtSomeoneListAdapter inviteAdapter = null;
    private AtSomeoneListAdapter joinAdapter = null;
    private AtSomeoneListAdapter delAdapter = null;
    /**
     * Key order is load-bearing: buildMemberMaps and filterMemberMaps walk this array by index in
     * exactly this field order (id, avatar, nickname, gender, enable-follow, follow, sync time,
     * relationship). Reordering or inserting a key silently shifts every value to the wrong key.
     */
    private String[] mapKeys = {"nUserid", "strAvatar", "strNickname", "nGender", "nItemEnableFollow", "nItemIsFollowed", "lLstSyncTime", "nRelationship"};
    /**
     * Null whenever the search box is empty, so setSearchMemberList can tell "no filter" apart
     * from a filter text.
     */
    private String searchNickName;
    private TextView titleView;
    private TextView rightTitleView;
    private ConfirmListener confirmListener;
    private SearchListener searchListener;
    private Handler handler = null;
    /**
     * Listener notified when the follow item of a member is clicked.
     */
    public interface FollowListener {
        void onFollowClick(int position);
    }

    /**
     * Listener notified when the search text changes.
     */
    public interface SearchListener {
        void onSearchChanged();
    }

    /**
     * Listener notified when the confirm button is clicked.
     */
    public interface ConfirmListener {
        void onConfirmClick();
    }

    /**
     * Forwards clicks on the confirm button to the confirm listener.
     */
    private OnClickListener confirmClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (confirmListener != null) {
                confirmListener.onConfirmClick();
            }
        }
    };
    /**
     * Watches the search box and notifies the search listener.
     */
    private android.text.TextWatcher searchWatcher = new TextWatcher() {
        // Runs after every edit, including programmatic ones, and notifies the search listener on
        // both the empty and the non-empty branch.
        public void afterTextChanged(Editable s) {
            // An emptied box resets the filter and brings the search icon back. The keyboard is
            // hidden so clearing the text also ends the search.
            if (s.length() <= 0) {
                // clear searchNickName
                searchNickName = null;
                // show search logo
                searchIcon.setVisibility(View.VISIBLE);
                ClingCommonUtil.hideKeyboard(context, searchEdit);
            } else {
                // The icon is hidden as soon as any text exists. The raw text, not lowercased, is
                // kept as the filter.
                searchIcon.setVisibility(View.GONE);
                searchNickName = s.toString();
            }
            if (searchListener != null) {
                searchListener.onSearchChanged();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * Forwards follow clicks from the adapter to the follow listener.
     */
    private AtSomeoneListAdapter.FollowClickListener adapterSelectListener = new AtSomeoneListAdapter.FollowClickListener() {
        @Override
        public void onFollowClick(int position) {
            if (followListener != null) {
                followListener.onFollowClick(position);
            }
        }
    };

    /**
     * Instantiates a new health club group members view.
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public HealthClubGroupMembersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.enableTag(logTag);
        this.context = context;
        // With a null parent the attach flag has no effect and the inflated root is returned, so
        // it is attached by addView below. Layout params declared on the XML root are not applied.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.view_healthclub_groupmembers, null, true);
        this.listView = this.rootView.findViewById(R.id.Lstv_Social_healthclub_groupmembers);
        this.confirmButton = this.rootView.findViewById(R.id.Txtv_healthclub_groupmembers_OK);
        this.searchEdit = this.rootView.findViewById(R.id.edit_healthclub_groupmembersview_searchContent);
        this.searchIcon = this.rootView.findViewById(R.id.imgv_healthclub_groupmembersview_searchIcon);
        this.searchHeader = this.rootView.findViewById(R.id.Rlay_healthclub_groupmembersview_searchHeader);
        this.titleView = this.rootView.findViewById(R.id.TXTV_healthclub_groupmembersview_TITLE);
        this.rightTitleView = this.rootView.findViewById(R.id.TXTV_healthclub_groupmembersview_RightTITLE);

        // Do not support pull down refresh and upward refresh
        setLoadEnable(false);
        setRefreshEnable(false);
        addView(this.rootView);

        // Listen to the search frame input content changes
        this.searchEdit.addTextChangedListener(searchWatcher);
        // Listen for clicks
        this.confirmButton.setOnClickListener(confirmClickListener);
    }

    /**
     * Builds the invite maps.
     *
     * @param friends the friends
     * @return the array list
     */
    private ArrayList<Map<String, ?>> buildInviteMaps(ArrayList<?> friends) {
        // Never returns null: null or empty input gives an empty list.
        ArrayList<Map<String, ?>> deviceArray = new ArrayList<>();
        if (friends != null && friends.size() > 0) {
            Map<String, Object> item = new HashMap<>();
            for (Object element : friends) {
                // Comment entries carry five keys. UserProfile2 entries add group flag, sync time
                // and relationship, which the invite adapter may read.
                if (element instanceof Comment) {
                    Comment currentFriend = (Comment) element;
                    item = new HashMap<>();
                    item.put("nUserid", currentFriend.userId);
                    item.put("strAvatar", currentFriend.avatar);
                    item.put("strNickname", currentFriend.nickname);
                    item.put("nGender", currentFriend.gender);
                    item.put("strProvince", currentFriend.province);
                } else if (element instanceof UserProfile2) {
                    UserProfile2 currentFriend = (UserProfile2) element;
                    item = new HashMap<>();
                    item.put("nUserid", currentFriend.userId);
                    item.put("strAvatar", currentFriend.avatar);
                    item.put("strNickname", currentFriend.nickName);
                    item.put("nGender", currentFriend.gender);
                    item.put("strProvince", currentFriend.province);

                    item.put("nIsGroup", currentFriend.isGroup);
                    item.put("lLstSyncTime", currentFriend.syncTime);
                    item.put("nRelationship", currentFriend.relationship);
                }
                deviceArray.add(item);
            }
        }
        return deviceArray;
    }

    /**
     * Filter member maps.
     *
     * @param members the members
     * @param inputStr the input str
     * @return the array list
     */
    private ArrayList<Map<String, ?>> filterMemberMaps(ArrayList<?> members, String inputStr) {
        // Returns null for null or empty input, but an empty list when members exist and none
        // match. Callers check both.
        ArrayList<Map<String, ?>> deviceArray = null;
        int i = 0;
        if (members != null && members.size() > 0) {
            deviceArray = new ArrayList<>();
            // Matching is case-insensitive. Both the filter and each nickname are lowercased, so
            // "ann" matches "Joanna".
            if (inputStr != null) {
                inputStr = inputStr.toLowerCase();
            }
            for (Object element : members) {
                if (element instanceof UserProfile2) {
                    Map<String, Object> item = new HashMap<>();
                    UserProfile2 currentMember = (UserProfile2) element;
                    // Members without a nickname can never match and are dropped.
                    if (currentMember == null || currentMember.nickName == null) {
                        continue;
                    }
                    String nickNameTmp = currentMember.nickName;
                    nickNameTmp = nickNameTmp.toLowerCase();
                    if (nickNameTmp.contains(inputStr)) {
                        // i steps 0..7 through mapKeys and is reset to 0 after the eighth put, so
                        // every item starts at the first key.
                        item.put(this.mapKeys[i], currentMember.userId);
                        i++;
                        item.put(this.mapKeys[i], currentMember.avatar);
                        i++;
                        item.put(this.mapKeys[i], currentMember.nickName);
                        i++;
                        item.put(this.mapKeys[i], currentMember.gender);
                        i++;
                        item.put(this.mapKeys[i], currentMember.enableFollow);
                        i++;
                        item.put(this.mapKeys[i], currentMember.follow);
                        i++;
                        item.put(this.mapKeys[i], currentMember.syncTime);
                        i++;
                        item.put(this.mapKeys[i], currentMember.relationship);
                        i = 0;
                        deviceArray.add(item);
                    }
                }
            }
        }
        return deviceArray;
    }

    /**
     * Builds the member maps.
     *
     * @param members the members
     * @return the array list
     */
    private ArrayList<Map<String, ?>> buildMemberMaps(ArrayList<?> members) {
        // Same key layout as filterMemberMaps but with no filtering. Non-UserProfile2 elements are
        // skipped. Null or empty input returns null, not an empty list.
        int i = 0;
        ArrayList<Map<String, ?>> deviceArray = null;
        if (members != null && members.size() > 0) {
            deviceArray = new ArrayList<>();
            for (Object element : members) {
                if (element instanceof UserProfile2) {
                    Map<String, Object> item = new HashMap<>();
                    UserProfile2 currentMember = (UserProfile2) element;
                    item.put(this.mapKeys[i], currentMember.userId);
                    i++;
                    item.put(this.mapKeys[i], currentMember.avatar);
                    i++;
                    item.put(this.mapKeys[i], currentMember.nickName);
                    i++;
                    item.put(this.mapKeys[i], currentMember.gender);
                    i++;
                    item.put(this.mapKeys[i], currentMember.enableFollow);
                    i++;
                    item.put(this.mapKeys[i], currentMember.follow);
                    i++;
                    item.put(this.mapKeys[i], currentMember.syncTime);
                    i++;
                    item.put(this.mapKeys[i], currentMember.relationship);
                    i = 0;
                    deviceArray.add(item);
                }
            }
        }
        return deviceArray;
    }

    /**
     * Sets the del members adapter.
     *
     * @param members the new del members adapter
     */
    private void setDelMembersAdapter(ArrayList<Map<String, ?>> members) {
        // The first call creates the adapter and attaches it to the list. Later calls only swap
        // the items, so the constructor flags chosen here stay fixed for the view's lifetime.
        if (this.delAdapter == null) {
            this.delAdapter = new AtSomeoneListAdapter(this.context, members, true, false, true);
            this.listView.setAdapter(this.delAdapter);
            this.listView.setDividerHeight(0);
        } else {
            this.delAdapter.updateItems(members);
        }
    }

    /**
     * Sets the join members adapter.
     *
     * @param members the new join members adapter
     */
    private void setJoinMembersAdapter(ArrayList<Map<String, ?>> members) {
        // The listener is set again on every call, so it also reaches an adapter that was created
        // before adapterSelectListener existed.
        if (this.joinAdapter == null) {
            this.joinAdapter = new AtSomeoneListAdapter(this.context, members, true, false, false);
            this.listView.setAdapter(this.joinAdapter);
            this.listView.setDividerHeight(0);
        } else {
            this.joinAdapter.updateItems(members);
            this.joinAdapter.notifyDataSetChanged();
        }
        if(adapterSelectListener!=null) {
            this.joinAdapter.setListener(adapterSelectListener);
        }
    }

    /**
     * Reset selection.
     */
    public void resetSelection() {
        // Invite mode takes precedence over delete mode. The join adapter has no selection to
        // clear.
        if (this.inviteAdapter != null) {
            this.inviteAdapter.clearSelection();
        } else if (this.delAdapter != null) {
            this.delAdapter.clearSelection();
        }
    }

    /**
     * Sets the load enable.
     *
     * @param flag the new load enable
     */
    public void setLoadEnable(boolean flag) {
        this.listView.setPullLoadEnable(flag);
    }

    /**
     * Hide keyboard.
     */
    public void hideKeyboard() {
        ClingCommonUtil.hideKeyboard(this.context, this.searchEdit);
    }

    /**
     * Sets the refresh enable.
     *
     * @param flag the new refresh enable
     */
    public void setRefreshEnable(boolean flag) {
        this.listView.setPullRefreshEnable(flag);
    }

    /**
     * Sets the confirm view control to be visible or not.
     *
     * @param flag the new confirm visible
     */
    public void setConfirmVisible(boolean flag) {
        this.confirmButton.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the search header visible.
     *
     * @param flag the new search header visible
     */
    public void setSearchHeaderVisible(boolean flag) {
        this.searchHeader.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Gets the listView instance.
     *
     * @return the refresh view
     */
    public XListView getRefreshView(){return listView;}

    /**
     * Gets the search name.
     *
     * @return the search name
     */
    public String getSearchNickName() {
        return searchNickName;
    }

    /**
     * Gets the selected friend upm list.
     *
     * @return the selected friend upm list
     */
    public ArrayList<UserProfile2> getSelectedFriendUpmList() {
        // Null when neither an invite nor a delete list has been set. Callers must check for it.
        if (this.inviteAdapter != null) {
            return this.inviteAdapter.getSelectedUsers();
        } else if (this.delAdapter != null) {
            return this.delAdapter.getSelectedUsers();
        }
        return null;
    }

    /**
     * Gets the selected friends list for invitation.
     *
     * @return the selected friends list
     */
    public ArrayList<Comment> getSelectedFriendsList() {
        // Never null: an empty list is returned when nothing is selected or no invite list was
        // set.
        if (this.inviteAdapter != null && this.inviteAdapter.getSelectedUserInfos() != null
                && this.inviteAdapter.getSelectedUserInfos().size() != 0) {
            return this.inviteAdapter.getSelectedUserInfos();
        }
        return new ArrayList<>();
    }

    /**
     * Sets the confirm button text with String ID.
     *
     * @param id the resource ID of the new confirm text
     */
    public void setConfirmText(int id) {
        this.confirmButton.setText(id);
    }

    /**
     * Sets the del members list.
     *
     * @param members the new del members list
     */
    public void setDelMembersList(ArrayList<?> members) {
        // An empty or null result leaves the list view and the adapter untouched, so the previous
        // members stay visible.
        this.memberList = buildMemberMaps(members);
        if (this.memberList != null && this.memberList.size() > 0) {
            this.listView.setVisibility(View.VISIBLE);
            setDelMembersAdapter(this.memberList);
        }
    }

    /**
     * Sets the follow view listener.
     *
     * @param ls the new follow view listener
     */
    public void setFollowViewListener(FollowListener ls) {
        this.followListener = ls;
    }

    /**
     * Sets the invite friends list.
     *
     * @param friends the new invite friends list
     */
    public void setInviteFriendsList(ArrayList<?> friends) {
        // hide search header
        setSearchHeaderVisible(false);
        this.inviteList = buildInviteMaps(friends);
        if (this.inviteList != null && this.inviteList.size() > 0) {
            this.listView.setVisibility(View.VISIBLE);
            if (this.inviteAdapter == null) {
                this.inviteAdapter = new AtSomeoneListAdapter(this.context, this.inviteList, false, true);
                this.listView.setAdapter(this.inviteAdapter);
                this.listView.setDividerHeight(0);
            } else {
                this.inviteAdapter.updateItems(this.inviteList);
            }
        } else {
            // INVISIBLE rather than GONE keeps the list's space in the layout while there are no
            // friends to invite.
            this.listView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the join members list.
     *
     * @param members the new join members list
     */
    public void setJoinMembersList(ArrayList<?> members) {
        // Like setDelMembersList, an empty input keeps whatever the list showed before.
        this.memberList = buildMemberMaps(members);
        if (this.memberList != null && this.memberList.size() > 0) {
            this.listView.setVisibility(View.VISIBLE);
            setJoinMembersAdapter(this.memberList);
        }
    }

    /**
     * Sets the on confirm click listener.
     *
     * @param listener the new on confirm click listener
     */
    public void setOnConfirmClickListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Sets the on search listener.
     *
     * @param listener the new on search listener
     */
    public void setOnSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    /**
     * Sets the right side title with the string ID.
     *
     * @param id the new right title
     */
    public void setRightTitle(int id) {
        this.rightTitleView.setText(id);
    }

    /**
     * Sets the search member list.
     *
     * @param members the new search member list
     */
    public void setSearchMemberList(ArrayList<?> members) {
        // Empties the previous result before it is replaced.
        if (this.searchResultList != null) {
            this.searchResultList.clear();
        }
        // A non-empty nickname filters. Otherwise the full member list is rebuilt, which is how
        // clearing the search box restores every member.
        if (this.searchNickName != null && this.searchNickName.length() > 0) {
            this.searchResultList = filterMemberMaps(members, this.searchNickName);
        } else {
            this.searchResultList = buildMemberMaps(members);
        }

        // Covers both the null result (no members at all) and the empty one (no nickname matched).
        if (this.searchResultList == null || this.searchResultList.size() <= 0) {
            this.listView.setVisibility(View.GONE);
            Toast.makeText(this.context, this.context.getString(R.string.Txtv_SocialSearch_toast_searchNoUser), Toast.LENGTH_LONG).show();
        } else {
            this.listView.setVisibility(View.VISIBLE);
            // Results go to whichever member adapter already exists, join first. With neither one
            // present, the list is only made visible and nothing is bound.
            if (this.joinAdapter != null) {
                setJoinMembersAdapter(this.searchResultList);
            } else if (this.delAdapter != null) {
                setDelMembersAdapter(this.searchResultList);
            }
        }
    }

    /**
     * Sets the selected user list.
     *
     * @param upms the new selected user list
     */
    public void setSelectedUserList(ArrayList<UserProfile2> upms) {
        if (this.inviteAdapter != null) {
            this.inviteAdapter.markSelectedUsers(upms);
        } else if (this.delAdapter != null) {
            this.delAdapter.markSelectedUsers(upms);
        }
    }

    /**
     * Sets the title with string ID.
     *
     * @param id the new title
     */
    public void setTitle(int id) {
        this.titleView.setText(id);
    }

}
