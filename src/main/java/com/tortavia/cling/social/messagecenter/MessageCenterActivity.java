/*
 * Runs the social message center screen: a list of fixed shortcut rows, pending friend requests,
 * new-message contacts and stored chat history, plus a pop-up menu of help, news and blog links.
 * Each server response is routed by URL through responseListener, cached, and parsed into
 * messageList or newMessages. refreshList then combines those lists with the history from
 * MsgHistoryTable into one row list for MessageCenterAdapter. Along the way, saveRecentName keeps
 * up to three avatar values in a shared set and writes it to preferences. onCreate must build the
 * collections before onResume clears them and before any response is parsed.
 */
package com.tortavia.cling.social.messagecenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.MessageCenterAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.ChatSession;
import com.tortavia.cling.model.community.ContactInfo;
import com.tortavia.cling.social.ChatActivity;
import com.tortavia.cling.social.FriendRequestActivity;
import com.tortavia.cling.social.tip.BlogListActivity;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ViewAnimator;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.MsgHistoryTable;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

public class MessageCenterActivity extends ClingFinalBaseActivity
{
    /**
     * Also serves as the prefix of both cache keys, as the list's last-update tag and as the
     * preference key for the recent avatar set.
     */
    static final String TAG = "MessageCenterActivity";
    /**
     * The two groups share the values 0 to 2. MY_* are indexes into fixedItems and are checked in
     * onListItemClick; TORTAVIA_* are row positions in the pop-up menu.
     */
    public final static int MESSAGE_TYPE_INDEX_MY_LIKE = 0, MESSAGE_TYPE_INDEX_MY_COMMENT = 1,
            MESSAGE_TYPE_INDEX_MY_FAVORITE = 2,
            // for context menu
            MESSAGE_TYPE_INDEX_TORTAVIA_FAQ = 0, MESSAGE_TYPE_INDEX_TORTAVIA_NEWS = 1,
            MESSAGE_TYPE_INDEX_TORTAVIA_BLOG = 2;
    /**
     * Friend-request entries, refilled from the needpass response. Created in onCreate and cleared
     * again on every resume.
     */
    private ArrayList<UserProfile2> messageList;
    /**
     * Contacts with new messages from the newcount response. No two entries share a userId.
     */
    private ArrayList<ContactInfo> newMessages;
    private ArrayList<FixedItem> fixedItems;
    /**
     * Holds at most three non-empty avatar values. Only parseMessageList empties it, so later
     * responses can only fill free slots.
     */
    private Set<String> recentUserNames;

    /**
     * Cache keys for the raw needpass and newcount response maps, passed to saveCache.
     */
    private final String needPassKey = TAG + "_needpass", newMsgKey = TAG + "_newmsg";

    private MessageCenterAdapter adapter;
    /**
     * Set by setContextMenuVisible even when the menu views are missing, so toggling from the
     * navigation bar stays consistent.
     */
    private boolean contextMenuShown = false;
    private ListView contextMenuList = null;
    private View contextMenuGroup = null;

    /**
     * Shared singleton for chat history. It supplies history rows, deletes entries and is released
     * on each resume.
     */
    private MsgHistoryTable messageManager;

    /**
     * Only creates the adapter. refreshList attaches it to the list view, and later refreshes
     * reuse it through updateItems.
     */
    private void updateAdapter(ArrayList<Map<String, Object>> items)
    {
        adapter = new MessageCenterAdapter(this, items);
    }

    /**
     * Each response or failure stops both the pull-refresh and load-more indicators. The list is
     * rebuilt only after a needpass or newcount result.
     */
    private ResponseListener responseListener = new ResponseListener()
    {
        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse response)
        {
            return false;
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String response)
        {

        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> dataMap)
        {
            stopRefresh();
            stopLoadMore();
            // Matched by URL prefix against the server base URL, so query strings after the path
            // still land in the right branch.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/friend/needpass"))
            {
                LogUtil.debug(TAG, "user/friend/needpass map is " + dataMap.toString());
                refreshListView.updateRefreshTime();
                saveNeedPass(dataMap);
                parseMessageList(dataMap);
            }
            else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/friend/message/newcount"))
            {
                LogUtil.debug(TAG, "user/friend/message/newcount map is " + dataMap.toString());
                saveNewCount(dataMap);
                parseNewMessages(dataMap);
            }
            else
            {
                // Responses from other endpoints are claimed as handled, but they leave the lists
                // and the screen untouched.
                return true;
            }
            // Runs after either branch, so a newcount reply redraws using the friend-request list
            // from the last needpass reply, and the reverse.
            refreshList();
            return true;
        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object tag)
        {
            stopRefresh();
            stopLoadMore();
            showNetworkError(tag);
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object result)
        {

        }
    };

    /**
     * Linear scan of newMessages comparing userId. Returns false for a null item or a null list.
     */
    private boolean isDuplicate(ContactInfo item)
    {
        if (item != null && newMessages != null)
        {
            for (ContactInfo info : newMessages)
            {
                if (info.userId == item.userId)
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void saveNeedPass(Map<String, Object> map)
    {
        saveCache(needPassKey, map);
    }

    /**
     * Showing makes the group visible before the scale-in animation. Hiding starts the scale-out
     * and then sets GONE at once.
     */
    private void setContextMenuVisible(boolean visible)
    {
        contextMenuShown = visible;
        if (contextMenuGroup != null)
        {
            if (visible)
            {
                contextMenuGroup.setVisibility(View.VISIBLE);
                ViewAnimator.startScaleTopRightIn(this, contextMenuGroup);
            }
            else
            {
                ViewAnimator.startScaleTopRightOut(this, contextMenuGroup);
                contextMenuGroup.setVisibility(View.GONE);
            }
        }
    }

    private void saveNewCount(Map<String, Object> map)
    {
        saveCache(newMsgKey, map);
    }

    /**
     * Replaces messageList with one UserProfile2 per entry under "data". A missing "data" still
     * empties the list and the avatar set. A null map changes nothing.
     */
    private void parseMessageList(Map<String, Object> map)
    {
        if (map != null)
        {
            ArrayList<Map<String, Object>> dataSet = (ArrayList<Map<String, Object>>) map.get("data");
            if (messageList != null)
            {
                messageList.clear();
            }
            // Emptied here so the avatars from this response, and then from new messages and
            // history, can take the three slots again.
            recentUserNames.clear();
            if (dataSet != null)
            {
                UserProfile2 user;
                for (Map<String, Object> raw : dataSet)
                {
                    user = new UserProfile2(raw);
                    messageList.add(user);
                    saveRecentName(user.avatar);
                }
            }
        }
    }

    /**
     * Replaces newMessages with the contacts under "data", skipping any whose userId is already
     * present. For example, raw entries for users 5, 7 and 5 give two contacts.
     */
    private void parseNewMessages(Map<String, Object> map)
    {
        if (map != null)
        {
            ArrayList<Map<String, Object>> dataSet = (ArrayList<Map<String, Object>>) map.get("data");
            if (newMessages != null)
            {
                newMessages.clear();
            }
            if (dataSet != null)
            {
                ContactInfo contact;
                for (Map<String, Object> raw : dataSet)
                {
                    contact = new ContactInfo(raw);
                    // Only added contacts feed the recent avatar set.
                    if (!isDuplicate(contact))
                    {
                        newMessages.add(contact);
                        saveRecentName(contact.avatar);
                    }
                }
            }
        }
    }

    /**
     * Being a set, repeated names take no slot. Once three are held, later names are dropped until
     * parseMessageList clears the set. The set is written to settings on every call, even when
     * nothing was added.
     */
    private void saveRecentName(String name)
    {
        // remember at most three entries
        if (recentUserNames.size() < 3 && name != null && !ClingCommonUtil.isEmptyString(name))
        {
            recentUserNames.add(name);
        }
        ClingSharedPreferenceUtil.getInstance().saveRecentAvatar(TAG, recentUserNames);
    }

    /**
     * Appends like, comment and favorite in that order, matching MY_* indexes 0, 1 and 2. It never
     * clears the list, so it is called only once, from onCreate.
     */
    private void createFixedItems()
    {
        if (fixedItems == null)
        {
            fixedItems = new ArrayList<FixedItem>();
        }
        FixedItem tmp;
        tmp = new FixedItem();
        tmp.iconRes = R.drawable.social_message_like_3x;
        tmp.titleRes = R.string.TEXT_SOCIAL_MESSAGE_CENTER_MY_LIKE;
        fixedItems.add(tmp);
        tmp = new FixedItem();
        tmp.iconRes = R.drawable.social_message_comment_3x;
        tmp.titleRes = R.string.TEXT_SOCIAL_MESSAGE_CENTER_MY_COMMENT;
        fixedItems.add(tmp);
        tmp = new FixedItem();
        tmp.iconRes = R.drawable.social_message_favorite_3x;
        tmp.titleRes = R.string.TEXT_SOCIAL_MESSAGE_CENTER_MY_FAVORATE;
        fixedItems.add(tmp);
    }

    /**
     * Issues the single request that refreshes this screen, with responseListener receiving the
     * result. Does nothing until networkService is set.
     */
    private void requestStatus()
    {
        if (networkService != null)
        {
            networkRequester.requestSignOut(responseListener);
        }
    }

    /**
     * Row order: "fixed" first, then "message" and "newmsg" whenever those lists exist, even
     * empty, then "msghistory". The adapter relies on this order to pick view types.
     */
    private ArrayList<Map<String, Object>> buildListData()
    {
        ArrayList<Map<String, Object>> result = null;
        result = new ArrayList<Map<String, Object>>();

        Map<String, Object> map = null;
        map = new HashMap<String, Object>();
        map.put("fixed", fixedItems);
        result.add(map);

        if (messageList != null)
        {
            map = new HashMap<String, Object>();
            map.put("message", messageList);
            result.add(map);
        }
        if (newMessages != null)
        {
            map = new HashMap<String, Object>();
            map.put("newmsg", newMessages);
            result.add(map);
        }
        // History is looked up against the current friend-request and new-message lists. Each
        // returned session also offers its avatar to the recent set.
        ArrayList<ChatSession> chatSessions = messageManager.loadMsgHistoryFor(messageList, newMessages);
        ArrayList<ChatSession> adapterData;
        if (chatSessions != null && chatSessions.size() > 0)
        {
            adapterData = new ArrayList<ChatSession>();
            for (ChatSession tmp : chatSessions)
            {
                adapterData.add(tmp);
                saveRecentName(tmp.avatar);
            }
            if (adapterData.size() > 0)
            {
                map = new HashMap<String, Object>();
                map.put("msghistory", adapterData);
                result.add(map);
            }
        }
        else
        {
            // With no history, an empty "msghistory" row is still added, so the adapter always
            // receives that key.
            map = new HashMap<String, Object>();
            adapterData = new ArrayList<ChatSession>();
            map.put("msghistory", adapterData);
            result.add(map);
        }
        return result;
    }

    /**
     * Builds the row data on the calling thread, which may be a network callback, and touches the
     * adapter only on the UI thread.
     */
    private void refreshList()
    {
        final ArrayList<Map<String, Object>> items = buildListData();

        if (items != null)
        {
            // The first call creates and attaches the adapter. Later calls push new rows into the
            // same adapter, which keeps the list view bound to one instance.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (adapter == null)
                    {
                        updateAdapter(items);
                        refreshListView.setAdapter(adapter);
                    }
                    else
                    {
                        adapter.updateItems(items);
                    }
                }
            });
        }
    }

    /**
     * Fills the pop-up menu with three icon-and-title rows and routes clicks by row position. Does
     * nothing when the layout has no menu list.
     */
    private void setupContextMenu()
    {
        if (contextMenuList != null)
        {

            String[] from = new String[]
                {
                    "icon", "title"
            };
            int[] to = new int[]
                {
                        R.id.SOCIAL_MESSAGE_CENTER_CONTEXT_ITEM_ICON, R.id.SOCIAL_MESSAGE_CENTER_CONTEXT_ITEM_TEXT
            };
            // Row order must follow MESSAGE_TYPE_INDEX_TORTAVIA_*: FAQ, then news, then blog. The
            // click handler compares the position against them.
            ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            Map<String, Object> tmp = new HashMap<String, Object>();
            tmp = new HashMap<String, Object>();
            tmp.put(from[0], R.drawable.social_message_faq_3x);
            tmp.put(from[1], getString(R.string.TEXT_SOCIAL_MESSAGE_CENTER_TORTAVIA_FAQ));
            data.add(tmp);
            tmp = new HashMap<String, Object>();
            tmp.put(from[0], R.drawable.social_message_news_3x);
            tmp.put(from[1], getString(R.string.TEXT_SOCIAL_MESSAGE_CENTER_TORTAVIA_NEWS));
            data.add(tmp);
            tmp = new HashMap<String, Object>();
            tmp.put(from[0], R.drawable.social_message_blog_3x);
            tmp.put(from[1], getString(R.string.TEXT_SOCIAL_MESSAGE_CENTER_TORTAVIA_BLOG));
            data.add(tmp);
            // SimpleAdapter copies each map's "icon" and "title" values into the view ids at the
            // same index in to.
            contextMenuList.setAdapter(new SimpleAdapter(this, data, R.layout.view_message_center_context_item, from, to));
            contextMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> list, View view, int position, long index)
                {
                    // The menu is hidden before leaving, so it is closed when the user returns.
                    if (contextMenuShown)
                    {
                        setContextMenuVisible(false);
                    }
                    Class<?> targetActivity = null;
                    if (position == MESSAGE_TYPE_INDEX_TORTAVIA_FAQ)
                    {
                        // Only the language "zh" selects the Chinese help page; every other
                        // language, including an empty one, gets "en-us".
                        String sysLanguage = Locale.getDefault().getLanguage();
                        String api_language = "";
                        LogUtil.debug(TAG, "sysLanguage is " + sysLanguage);
                        if (sysLanguage != null && sysLanguage.length() > 0 && sysLanguage.equals("zh"))
                        {
                            api_language = "zh-cn";
                        }
                        else
                        {
                            api_language = "en-us";
                        }
                        // Locale.US keeps the user id in ASCII digits whatever the device locale.
                        // For user 42 on a Chinese device, the query becomes lang=zh-cn&userid=42
                        // followed by the access token.
                        String helpUrl = String.format(Locale.US, "%s?lang=%s&userid=%d&access_token=%s",
                                "https://help.example/global/init", api_language, AppState.getInstance().getCurrentUserId(),
                                AppState.getInstance().accessToken);
                        Uri uri = Uri.parse(helpUrl);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                    else if (MESSAGE_TYPE_INDEX_TORTAVIA_NEWS == position)
                    {
                        targetActivity = TortaviaNewsActivity.class;
                    }
                    else if (MESSAGE_TYPE_INDEX_TORTAVIA_BLOG == position)
                    {
                        targetActivity = BlogListActivity.class;
                    }
                    if (targetActivity != null)
                    {
                        startPage(targetActivity);
                    }
                }
            });
        }
    }

    /**
     * List position 0 is ignored and other positions are shifted down by one before the adapter
     * lookup. Fixed rows open MyFavoriteActivity with a type; other rows are chosen by adapter
     * view type.
     */
    @Override
    protected void onListItemClick(int position)
    {
        if (contextMenuShown)
        {
            setContextMenuVisible(false);
        }
        if (position > 0)
        {
            Object tmpObj = adapter.getItem(position -1 );
            int selectedType = -1;

            Bundle params = null;
            Class<?> targetActivity = null;
            if (tmpObj instanceof FixedItem)
            {
                // FixedItem has no equals override, so indexOf finds the exact instance created in
                // createFixedItems.
                int actualIndex = fixedItems.indexOf(tmpObj);
                if (actualIndex != MESSAGE_TYPE_INDEX_MY_LIKE && actualIndex != MESSAGE_TYPE_INDEX_MY_COMMENT
                        && actualIndex != MESSAGE_TYPE_INDEX_MY_FAVORITE)
                {
                    return;
                }
                // Maps index to type one-for-one. For example, the comment row at index 1 opens
                // MyFavoriteActivity with "type" 1.
                selectedType = (actualIndex == MESSAGE_TYPE_INDEX_MY_LIKE) ? 0
                        : ((MESSAGE_TYPE_INDEX_MY_COMMENT == actualIndex) ? 1 : 2);
                params = new Bundle();
                params.putInt("type", selectedType);
                targetActivity = MyFavoriteActivity.class;
            }
            else
            {
                int adapterType = adapter.getItemViewType(position - 1);
                LogUtil.debug(TAG, "on user clicked: position: %d, viewtype: %d", position, adapterType);

                if (adapterType == 1)
                {
                    // request-friend view
                    if (tmpObj instanceof UserProfile2)
                    {
                        UserProfile2 info = (UserProfile2) tmpObj;
                        // Ignores a tap on a profile that is no longer in the current
                        // friend-request list.
                        if (!messageList.contains(info))
                        {
                            return;
                        }
                        targetActivity = FriendRequestActivity.class;
                        params = new Bundle();
                        params.putInt("userid", info.userId);
                        params.putInt("friendrequestid", info.profileId);
                        params.putString("friendrequestavatar", info.avatar);
                        params.putInt("friendrequestlevel", info.level2);
                        params.putInt("friendrequestgender", info.gender);
                        params.putString("friendrequestnickname", info.nickName);
                        params.putLong("friendrequestsignuptime", info.signUpTime);
                        params.putString("friendrequestverifymessage", info.verify);
                    }
                    else
                    {
                        return;
                    }
                }
                else if (adapterType == 2)
                {
                    // new-msg view
                    if (tmpObj instanceof ContactInfo)
                    {
                        ContactInfo newInfo = (ContactInfo) tmpObj;
                        params = new Bundle();
                        params.putInt("chatuser", newInfo.userId);
                        params.putString("chatusername", newInfo.nickname);
                        // Only new-message rows ask the chat screen to force a refresh; history
                        // rows open it without this flag.
                        params.putBoolean("chatforcerefresh", true);
                        targetActivity = ChatActivity.class;
                    }
                    else
                    {
                        return;
                    }
                }
                else if (adapterType == 3)
                {
                    // chat session
                    if (tmpObj instanceof ChatSession)
                    {
                        ChatSession session = (ChatSession) tmpObj;
                        LogUtil.debug(TAG, "user id: " + session.userId);
                        params = new Bundle();
                        params.putInt("chatuser", session.userId);
                        params.putString("chatusername", session.name);
                        targetActivity = ChatActivity.class;
                    }
                    else
                    {
                        return;
                    }
                }
            }
           
            if (targetActivity != null)
            {
                startPage(targetActivity, params);
            }
        }
    }

    /**
     * Draws the list once from whatever is held if no adapter exists yet, then always requests
     * fresh data.
     */
    @Override
    protected void onNetworkReady()
    {
        LogUtil.debug(TAG, "onNetworkServiceConnected entered");
        if (networkService != null)
        {
            if (this.adapter == null)
            {
                refreshList();
            }
            requestStatus();
        }
    }

    @Override
    protected void onRefresh()
    {
        requestStatus();
    }

    @Override
    protected void initNavigationBar()
    {
        navigationBar = (NavigationBarView) findViewById(R.id.cling_social_message_navigation_bar_view);
    }

    @Override
    protected void initListView()
    {
        refreshListView = (XListView) findViewById(R.id.cling_social_message_refresh_view);
    }

    @Override
    protected void setActivityContentLayout()
    {
        this.setContentView(R.layout.activity_social_message);
    }

    @Override
    protected void onNavRightClick()
    {
        // Each tap of the right navigation image flips the pop-up menu between shown and hidden.
        setContextMenuVisible(!contextMenuShown);
    }

    /**
     * Item id 0 is the delete entry that onCreateContextMenu adds only for chat-session rows. The
     * history of that user is removed, the manager is reset and the list is rebuilt.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        if (item.getItemId() == 0)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Shifted by one, the same as in onListItemClick, so the menu acts on the row that was
            // long-pressed.
            Object obj = adapter.getItem(info.position - 1);
            LogUtil.debug(TAG, "current selected obj: %s", info.position);
            if (obj instanceof ChatSession)
            {
                ChatSession session = (ChatSession) obj;
                messageManager.deleteByUserId(session.userId);
                messageManager.reset();
                refreshList();
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * navigationBar and refreshListView are used right after super.onCreate, so they must already
     * be set by then through initNavigationBar and initListView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);
        messageManager = MsgHistoryTable.getInstance();
        navigationBar.setNavTitle(R.string.TEXT_SOCIAL_MESSAGELIST_TITLE);
        // The menu icon is shown only when this region allows the message menu.
        if (!GeoUtil.isMessageMenuDisabled())
        {
            navigationBar.setNavRightImage(R.drawable.social_message_context_menu_3x);
            navigationBar.setNavRightImagePadding(ClingCommonUtil.dpToPx(10.0F));
        }
        // Load-more is turned off, so only pull-to-refresh triggers onRefresh.
        refreshListView.setPullLoadEnable(false);
        refreshListView.setLastUpdateTag(TAG);
        registerForContextMenu(refreshListView);
        // These must exist before onResume clears them and before any response is parsed.
        recentUserNames = new HashSet<String>();
        messageList = new ArrayList<UserProfile2>();
        newMessages = new ArrayList<ContactInfo>();
        contextMenuList = (ListView) findViewById(R.id.cling_social_message_context_menu);
        contextMenuGroup = findViewById(R.id.cling_social_message_context_group);
        // The fixed items are built before any list refresh, so the "fixed" row is never empty.
        createFixedItems();
        setupContextMenu();
    }

    /**
     * Only chat-session rows get a header and the delete entry; other rows get a menu with no
     * items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        Object obj = adapter.getItem(info.position - 1);
        LogUtil.debug(TAG, "current selected obj: %s",info.position );
        if (obj instanceof ChatSession)
        {
            ChatSession session = (ChatSession)obj;
            menu.setHeaderTitle(session.name);
            menu.add(0, 0, 0, getString(R.string.TEXT_SOCIAL_MESSAGE_CENTER_DELETE_HISTORY_ENTRY));
            super.onCreateContextMenu(menu, v, menuInfo);
         }
    }

    /**
     * Drops the lists and releases the history manager, so each return to the screen starts from
     * fixed items and fresh history. Friend requests and new messages return only after the next
     * server reply.
     */
    @Override
    public void onResume()
    {
        messageList.clear();
        newMessages.clear();
        messageManager.release();
        // On the first resume the service may not be connected yet; onNetworkReady then draws the
        // list instead.
        if (networkService != null)
        {
            refreshList();
        }
        super.onResume();
    }

    /**
     * Fixed shortcut row holding icon and title resource ids. Its identity, not its contents, is
     * what onListItemClick matches on.
     */
    public class FixedItem
    {
        public int iconRes, titleRes;
    }
}
