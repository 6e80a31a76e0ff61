/*
 * Shows a one-to-one chat with another user: pages of message history come from the server and a
 * local cache, and the user can send text, a picture taken with the camera or picked from the
 * album, or both. On create, extras pick the other user, and cached history is merged into msgBody
 * through onHistoryLoaded. When the network is ready, onRefresh and requestHistory start server
 * loads whose replies reach responseCallback. The callback picks a branch by URL prefix, merges
 * history into msgBody and redraws through refreshMessageList on the UI thread. pageIndex is
 * shared between requests and replies, so it must be updated before each merge, and a picture is
 * always uploaded before the message that carries its URL is sent.
 */
package com.tortavia.cling.social;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.ChatAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.model.community.ChatSession;
import com.tortavia.cling.model.community.FriendDialog;
import com.tortavia.cling.push.PushMessageStore;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.util.MsgHistoryTable;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.AndroidVersion;
import com.tortavia.clingsdk.util.PathConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class ChatActivity extends ClingFinalBaseActivity {
    private MsgHistoryTable msgCache;
    /**
     * Page number of the next history request: onRefresh sets it to 1, a first-page reply moves it
     * to 2, and each later reply increments it.
     */
    private int pageIndex = 1;
    /**
     * Count of older messages prepended by the last history reply, used to keep the scroll
     * position after loading more.
     */
    private int newMsgCount = 0;
    /**
     * Temp file of the cropped picture; loadPictureFromPath reads it and then deletes the file.
     */
    private String picturePath = null;

    private static final String TAG = SocialCenterActivity.class.getSimpleName();

    private ChatAdapter adapter;
    private RecyclingImageView imageSelectView;
    private EditText inputEditText;
    /**
     * Server URL of the uploaded picture, sent with the next message and cleared by clearInput.
     */
    private String imageUrl;

    /**
     * Whole conversation, oldest first after each page is reversed; null until the first history
     * arrives.
     */
    private FriendDialog msgBody;
    private String chatUserName;
    private int chatUserId;
    /**
     * Picture chosen but not yet uploaded; while it is set, the send key uploads it first instead
     * of sending at once.
     */
    private Bitmap pendingBitmap = null;
    private boolean isCustomerService = false;
    /**
     * Read from the extras; makes onNetworkReady fetch from the server once even when cached
     * messages are shown.
     */
    private boolean forceRefresh = false;

    /**
     * Decodes the cropped file into pendingBitmap and shows it in the picker view. If decoding
     * fails, pendingBitmap becomes null, so only text is sent. The file is deleted either way, so
     * each crop is used once.
     */
    private void loadPictureFromPath(Intent data, boolean rotate) {
        if (picturePath != null && picturePath.length() > 0) {
            File picfile = new File(picturePath);

            pendingBitmap =  BitmapFactory.decodeFile(picfile.getAbsolutePath());

            if (pendingBitmap != null)
                imageSelectView.setImageBitmap(pendingBitmap);

            picfile.delete();
        }
    }


    private void initAdapter(ArrayList<Map<String, Object>> list)
    {
        adapter = new ChatAdapter(this, list);
    }

    private void onHistoryLoaded(Map<String, Object> map) {
        // Reset first, so a reply that adds nothing does not move the list.
        newMsgCount = 0;
        if (map != null) {
            Map<String, Object> data = (Map<String, Object>)map.get("data");
            if (data != null) {
                LogUtil.debug(TAG, "page index=%d", pageIndex);
                // By now onResponse has already moved a first-page reply to pageIndex 2, and a
                // cache load runs at 1, so both replace the list. Example: refresh sends page 1;
                // the reply sets the index to 2, the old messages are cleared and the new page is
                // prepended, so newMsgCount becomes that page's size. Load-more then asks for page
                // 2, and its reply sets the index to 3, so nothing is cleared.
                if (pageIndex <= 2) {
                    if (msgBody != null && msgBody.messages != null)
                        msgBody.messages.clear();
                }


                FriendDialog mbm = new FriendDialog(data);
                LogUtil.debug(TAG, "mbm=%s", mbm);
                // Each page is reversed and put at the front, so older pages end up above the
                // messages already shown. A page past the oldest one has no messages (null) and adds none.
                mbm.reverseMessages();

                // The first page seen is adopted whole, and its nickname replaces the title taken
                // from the extras.
                if (msgBody == null) {
                    LogUtil.debug(TAG, "mMsgBody is null");
                    msgBody = mbm;
                    if (mbm.friendNickname != null){
                        updateNavTitle(mbm.friendNickname);
                    }
                } else if (msgBody.messages != null && mbm.messages != null) {
                    LogUtil.debug(TAG, "marrMsgDlg not null");
                    msgBody.messages.addAll(0,mbm.messages);
                    newMsgCount = mbm.messages.size();
                } else if (msgBody.messages == null) {
                    LogUtil.debug(TAG, "marrMsgDlg is null");
                    msgBody.messages = mbm.messages;
                }

                // Time gaps are recomputed over the whole merged list, not just the new page.
                msgBody.computeTimeGaps();

                // The merged conversation is also recorded in the shared MsgHistoryTable after
                // every merge.
                ChatSession chatUser = new ChatSession(msgBody);
                msgCache.addMsgUser(chatUser);
                LogUtil.debug(TAG, "added msg history %s", chatUser.toString());
                msgCache.reset();
            }
        }
    }

    /**
     * Expects a non-null reply with a "data" map holding "url".
     */
    private void saveUploadUrl(Map<String, Object> map) {
        Map<String, Object> data = (Map<String, Object>)map.get("data");
        imageUrl = ClingCommonUtil.getString(data, "url");
    }

    /**
     * Posted to the UI thread because it is called from network replies.
     */
    private void updateNavTitle(final String title) {
        if (title != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    navigationBar.setNavTitle(title);
                }
            });
        }
    }

    /**
     * One listener serves history, send and upload requests; onResponse tells them apart by the
     * URL prefix of the request.
     */
    private ResponseListener responseCallback = new ResponseListener() {

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object result) {
            LogUtil.debug(TAG, "onFileDownloadResponse(), url: %s", request);
        }

        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> result) {
            dismissWaitingDialog();
            stopListRefresh();
            // A first-page reply is saved as the cache read by loadLocalHistory, under the key TAG
            // plus the user id. pageIndex must change before onHistoryLoaded, which relies on it
            // to decide whether to clear.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "msg/dialog")) {
                stopLoadMore();
                if (pageIndex <= 1) {
                    saveCache(TAG + chatUserId, result);
                    pageIndex = 2;
                } else pageIndex++;

                onHistoryLoaded(result);

                refreshMessageList();
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "msg/send")) {
                // Reloads the first page so the sent message appears from the server's copy.
                onRefresh();
            } else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/picture/upload")) {
                // Once the upload returns a URL, the pending message is sent carrying it.
                saveUploadUrl(result);
                sendMessage();
            } else if (request.url.startsWith(PictureUploader.getServerUrl())) {
                imageUrl = extractDetail(result);
                sendMessage();
            }

            return true;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse resp) {
            return false;
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest request, String result) {

        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object result) {
            // Clears the dialog and refresh indicator so a failed request does not leave the
            // screen waiting.
            dismissWaitingDialog();
            stopListRefresh();
            showNetworkError(result);
        }
    };

    /**
     * Shows a one-picture progress message and uploads pendingBitmap; an upload branch of
     * responseCallback then calls sendMessage.
     */
    private void uploadPicture() {
        if (networkRequester != null) {
            showLoadingMessage(String.format(getString(R.string.TEXT_SOCIAL_POST_SUBMIT_PICS), 1));
            networkService.uploadPicture(pendingBitmap,2,responseCallback);
        }
    }

    private void sendMessage() {
        String text = inputEditText.getText().toString();
        // Sends when there is text, an image URL or both, so a picture-only message is allowed.
        if (networkRequester != null && ((text != null && text.length() > 0) || imageUrl != null)) {
            showProgress();
            networkRequester.sendMessage(chatUserId, inputEditText.getText().toString(), imageUrl, responseCallback);
            clearInput();
        }
    }

    /**
     * Runs on the UI thread because sendMessage is reached from network replies. The bitmap is
     * recycled only if not already recycled, then dropped, so the next send key press sends text
     * instead of uploading.
     */
    private void clearInput() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                inputEditText.setText("");

                imageSelectView.setImageResource(R.drawable.addnew_2x);
                imageUrl = null;

                if (pendingBitmap != null) {
                    if (pendingBitmap.isRecycled() == false) {
                        pendingBitmap.recycle();
                    }
                    pendingBitmap = null;
                }
            }

        });
    }

    /**
     * Fills msgBody from the cached first page before any server reply; the list is drawn later,
     * in onNetworkReady.
     */
    private void loadLocalHistory() {
        Map<String, Object> result = loadCache(TAG + chatUserId);
        if (result != null) {
            onHistoryLoaded(result);
        }
    }

    /**
     * Wraps the messages under the key "msgdlg" in a single-item list for ChatAdapter. Returns
     * null when there are no messages, so refreshMessageList then does nothing.
     */
    private ArrayList<Map<String, Object>> buildMsgList() {
        ArrayList<Map<String, Object>> msgList = null;


        if (msgBody != null && msgBody.messages != null) {
            Map<String, Object> msgdlg = new HashMap<String, Object>();

            msgdlg.put("msgdlg", msgBody.messages);

            msgList = new ArrayList<Map<String, Object>>();
            msgList.add(msgdlg);
        }
        return msgList;

    }

    /**
     * The first call creates and attaches the adapter; later calls only update its items. After
     * older messages are prepended, the selection moves down by newMsgCount + 1 (15 added gives
     * 16). This is posted to run after the current UI task, so the view stays near the messages
     * that were on top before.
     */
    private void refreshMessageList() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ArrayList<Map<String, Object>> list = buildMsgList();

                if (list != null) {
                    if (adapter == null) {
                        initAdapter(list);
                        refreshListView.setAdapter(adapter);
                    } else {
                        adapter.updateItems(list);
                        if (newMsgCount != 0) {
                            Handler handler = new Handler();
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    refreshListView.setSelection(newMsgCount + 1);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    private void requestHistory() {
        if (networkRequester != null) {
            // Asks for pages of 15 messages.
            networkRequester.getMessageDialog(chatUserId, pageIndex, 15, responseCallback);
        }
    }

    /**
     * Restarts from the newest page; the reply then replaces the whole list.
     */
    @Override
    protected void onRefresh() {
        pageIndex = 1;
        requestHistory();
    }

    @Override
    protected void onResult1003(Intent data) {
        picturePath = PathConstants.tempFacePath;
        Uri destination = PathConstants.tempFaceUri;

        cropImage(data.getData(), destination, 1000, 1000);
    }

    @Override
    protected void onResult1000(Intent data) {
        picturePath = PathConstants.tempFacePath;
        Uri destination = PathConstants.tempFaceUri;

        if (AndroidVersion.isNougatOrLater()) {
            destination = FileProvider.getUriForFile(this, getApplicationInfo().packageName + ".fileprovider",
                    new File(PathConstants.tempFacePath).getAbsoluteFile());
        }
        cropImage(destination, destination, 1000, 1000);
    }

    @Override
    protected void onResult1001(Intent data) {
        loadPictureFromPath(data, false);
    }

    @Override
    protected void onNetworkReady() {
        LogUtil.debug(TAG, "onNetworkServiceConnected entered");

        if (adapter == null) {// could have been initialized on cache data
            if (msgBody != null && (msgBody.messages != null && msgBody.messages.size() > 0)) {
                refreshMessageList();

                if (!forceRefresh) {
                    if (!ClingCommonUtil.isGlobalFlagEnabled())
                        return;
                } else forceRefresh = false;
            }
            onRefresh();
        }
    }

    @Override
    protected void onLoadMore(boolean manually) {
        // At 1 no server page has been merged yet, so loading older messages starts at page 2
        // instead of asking for page 1 twice.
        if (pageIndex <=1) pageIndex = 2;
        requestHistory();
    }

    @Override
    protected void initNavigationBar() {
        navigationBar = (NavigationBarView)findViewById(R.id.cling_social_chat_navigation_bar_view);
    }

    @Override
    protected void initListView() {
        refreshListView = (XListView)findViewById(R.id.cling_social_chat_refresh_view);
    }

    @Override
    protected void onNavRightClick() {
        // Call customer service hot line
        if (isCustomerService) {
            try {
                ClingCommonUtil.hideSoftInput(this, inputEditText);
                // ACTION_DIAL only opens the dialer with the number filled in; failures such as a
                // missing dialer are only printed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+15550100000"));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPushMessageReceived() {
        PushMessageStore store = PushMessageStore.getInstance();

        LogUtil.debug(TAG, "Got push msg. current chat id=%d", chatUserId);

        if (store.hasActiveItem(chatUserId)) {
            onRefresh();
            store.removeItems(1, chatUserId);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids 0 and 1 match those added in onCreateContextMenu.
        if(item.getItemId() == 0){
            // 拍照选取图片
            ImageLoader.takePhoto(this);
        }else if(item.getItemId() == 1){
            // 从相册选取
            ImageLoader.pickImage(this, false);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                chatUserId = extras.getInt("chatuser");
                chatUserName = extras.getString("chatusername");
                isCustomerService = extras.getBoolean("customersvc");
                forceRefresh = extras.getBoolean("chatforcerefresh");
            }
        }


        // Setup stops here for an invalid id.
        if (chatUserId <= 0 || chatUserId == AppState.getInstance().getCurrentUserId()) {
            finishActivity();
            return;
        }

        // This fixed id turns on customer-service mode even when the extra is absent.
        if (chatUserId == 5001668)
            isCustomerService = true;


        if (chatUserName != null) {
            navigationBar.setNavTitle(chatUserName);
        }

        if (isCustomerService) {
            navigationBar.setNavRightText(R.string.TEXT_SOCIAL_MESSAGE_CENTER_TORTAVIA_CUSTOMER_SERVICE_CALL);
            navigationBar.setNavRightTextEnable(true);
            navigationBar.setNavRightTextColor(Color.WHITE);
        }

        // The last-update time is kept per conversation.
        refreshListView.setLastUpdateTag(TAG + chatUserId);
        refreshListView.setHintResid(true);
        refreshListView.enableLoadMore(true);

        initListView();

        inputEditText = (EditText)findViewById(R.id.cling_social_chat_input_edittext);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the editor's default action handling continue after a send.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (pendingBitmap == null) {
                        sendMessage();
                    } else {
                        // upload image
                        uploadPicture();
                    }
                }
                return false;
            }
        });

        imageSelectView = (RecyclingImageView) findViewById(R.id.cling_social_chat_input_image_select);
        registerForContextMenu(imageSelectView);
        // A plain tap opens the same context menu as a long press.
        imageSelectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openContextMenu(v);
            }
        });

        // Cache loading comes last, after the views are found, because onHistoryLoaded may set the
        // navigation title.
        msgCache = MsgHistoryTable.getInstance();
        loadLocalHistory();
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_social_chat);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, 0, 0, getString(R.string.TEXT_SOCIAL_POST_CAMERA));//groupId, itemId, order, title
        menu.add(0, 1, 0, getString(R.string.TEXT_SOCIAL_POST_ALBUM));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onResume() {
        super.onResume();

        ClingCommonUtil.hideSoftInput(this, inputEditText);
    }
}
