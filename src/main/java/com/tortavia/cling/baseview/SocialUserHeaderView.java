/*
 * Shows a user profile header: background, avatar, a primary text line, an optional chat button, a
 * level badge and a second text line. showUser chooses what is shown from three things: whether
 * the user is the one AppState reports as current, the user's relationship value and fullMode.
 * Clicks on the avatar or chat button report the last user passed to showUser to the
 * UserHeaderListener. The self-inflating constructor starts with chat, level and the second line
 * hidden. The constructor taking a root view binds to that view without applying these defaults
 * and without adding it.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SocialUserHeaderView extends ClingBaseView {
    public interface UserHeaderListener {
        void onAvatarClick(UserProfile2 user);

        void onChatClick(UserProfile2 user);
    }

    private String logTag = SocialUserHeaderView.class.getSimpleName();



    private ImageView backgroundView;
    private RecyclingImageView avatarView;
    private ImageView chatView;
    private ImageView levelView;
    private RelativeLayout levelLayout;
    private TextView textview1;
    private RelativeLayout genderNicknameLayout = null;
    private ImageView genderView = null;
    private TextView nicknameView = null;
    private TextView textview2;
    private View bottomSpace;

    private UserHeaderListener listener;
    private UserProfile2 user;
    /**
     * Selects the showUser branch; it starts false, which gives the compact layout.
     */
    private boolean fullMode = false;

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // user is null until showUser has run, so an earlier click passes null to the
            // callback.
            if (listener != null) {
                if (view.equals(avatarView)) {
                    listener.onAvatarClick(user);
                } else if (view.equals(chatView)) {
                    listener.onChatClick(user);
                }
            }
        }

    };

    public SocialUserHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.enableTag(logTag);

        LogUtil.info(logTag, "SocialUserHeaderView() entered.");

        View rootView = LayoutInflater.from(context).inflate(R.layout.view_user_top, null, true);
        initViews(rootView,context,attrs);
        bindClickListeners();
        setChatVisible(false);
        setLevelVisible(false);
        setTextview2Visible(false);
        // The three hide calls run before the layout is attached, so the header first appears
        // without chat, level or second line.
        addView(rootView, 0);
    }

    /**
     * It does not enable the log tag or attach rootView, and visibilities are left as the supplied
     * layout defines them.
     */
    public SocialUserHeaderView(View rootView, Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(rootView,context,attrs);
        bindClickListeners();
    }


    protected void bindClickListeners() {
        avatarView.setOnClickListener(clickListener);
        chatView.setOnClickListener(clickListener);
    }

    protected void initViews(View rootView, Context context, AttributeSet attrs) {
        // showUser reads context in full mode to build the sign-up string.
        this.context = context;

        backgroundView = (ImageView) rootView.findViewById(R.id.SOCIAL_USER_TOP_IMAGEVIEW_BACKGROUND);
        avatarView = (RecyclingImageView) rootView.findViewById(R.id.SOCIAL_USER_TOP_IMAGEVIEW_AVATAR);
        chatView = (ImageView) rootView.findViewById(R.id.SOCIAL_USER_TOP_CHAT);
        levelView = (ImageView) rootView.findViewById(R.id.SOCIAL_USER_TOP_LEVEL);
        levelLayout = (RelativeLayout) rootView.findViewById(R.id.SOCIAL_USER_TOP_LEVEL_LAYOUT);

        textview1 = (TextView) rootView.findViewById(R.id.SOCIAL_USER_TOP_TEXTVIEW_1);
        genderNicknameLayout = (RelativeLayout) rootView.findViewById(R.id.SOCIAL_USER_TOP_Gender_Nickname);
        genderView = (ImageView) rootView.findViewById(R.id.Image_USER_TOP_Gender);
        nicknameView = (TextView) rootView.findViewById(R.id.Text_USER_TOP_Nickname);

        textview2 = (TextView) rootView.findViewById(R.id.SOCIAL_USER_TOP_TEXTVIEW_2);
        bottomSpace = rootView.findViewById(R.id.SOCIAL_USER_TOP_BOTTOM_SPACE);
    }

    /**
     * user must not be null, because its fields are read on both branches.
     */
    public void showUser(UserProfile2 user) {
        this.user = user;
        if (!fullMode) {
            // When userId equals AppState's getCurrentUserId() value, the nickname is shown and chat
            // is hidden; otherwise the province is shown.
            if (user.userId == AppState.getInstance().getCurrentUserId()) {
                setTextview1String(user.nickName);
                setChatVisible(false);
                setLevelVisible(false);
                setTextview2Visible(false);
            } else {
                setTextview1String(user.province);
                // Only relationship 1 shows the chat button; every other value hides it.
                if (user.relationship == 1)
                    setChatVisible(true);
                else
                    setChatVisible(false);
                setLevelVisible(true);
                setTextview2Visible(true);
                positionLayout(user.level2,levelLayout,12,9);
            }
        } else {
            if (user.userId == AppState.getInstance().getCurrentUserId()) {
                setTextview1String(user.nickName);
                setChatVisible(false);
            } else {
                setTextview1String(user.province);
                if (user.relationship == 1)
                    setChatVisible(true);
                else
                    setChatVisible(false);
            }
            // The full-mode branch hides the bottom space, and the compact branch does not touch
            // it.
            bottomSpace.setVisibility(View.GONE);
            setLevelVisible(true);
            setTextview2Visible(true);
            positionLayout(user.level2, levelLayout,12,9);
            // The format is fixed as four-digit year, month and day separated by slashes under
            // Locale.US, so it does not follow the device locale.
            String signup_date = TimeUtils.formatDate(user.signUpTime, new SimpleDateFormat("yyyy/MM/dd",
                    Locale.US));
            // The formatted date is substituted into the sign-up string resource, which is read
            // through the context stored by initViews.
            setTextview2String(String.format(context.getString(R.string.TEXT_SOCIAL_HOME_PAGE_SIGNUP_DATE),
                    signup_date));
        }

        // The avatar is requested only when the inherited requestHelper is set; otherwise
        // avatarView keeps its current image.
        if (requestHelper != null) {
            requestHelper.addImageRequest(avatarView, user.avatar, networkListener, true, true);
        }
    }

    public void setChatVisible(boolean visible) {
        // INVISIBLE keeps the chat button's space so nearby views do not shift, whereas
        // setTextview2Visible uses GONE and frees the space.
        chatView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void loadBackground() {
        // Uses the shared placeholder bitmap from ImageCacheManager; while it is null the
        // background is left unchanged.
        Bitmap bitmap = ImageCacheManager.getInstance().placeholderBitmap;
        if (bitmap != null) {
            backgroundView.setImageBitmap(bitmap);
        }
    }

    public void setLevelVisible(boolean visible) {
        // The badge layout and the image inside it are toggled together so they never disagree.
        levelLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        levelView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTextview2Visible(boolean visible) {
        textview2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setGenderNicknameVisible(boolean visible) {
        genderNicknameLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    public ImageView getImgvGender() {
        return genderView;
    }

    public RelativeLayout getLayoutGenderNickname() {
        return genderNicknameLayout;
    }

    public RelativeLayout getLayoutLevel() {
        return levelLayout;
    }

    public TextView getTxtvNickname() {
        return nicknameView;
    }

    public void setBackgroundRes(int resid) {
        backgroundView.setImageResource(resid);
    }

    public void setSocialUserHeaderListener(UserHeaderListener listener) {
        this.listener = listener;
    }

    public void setTextview1String(String str) {
        textview1.setText(str);
    }

    public void setTextview2String(String str) {
        textview2.setText(str);
    }
}
