/*
 * Displays one comment row: the avatar, a gender icon, the nickname, a relative post time and the
 * comment text. One constructor inflates its own layout, and the other binds to a row view passed
 * in. Both call initViews before bindClickListener, because binding needs avatarView to have been
 * found. setComments fills every field from one Comment and records its userId, which a click on
 * the avatar reports to the AvatarClickListener.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.Comment;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.imagecache.RecyclingImageView;

public class SocialCommentView extends ClingBaseView {
    public interface AvatarClickListener {
        void onAvatarClick(int nUserID);
    }

    private String logTag = SocialCommentView.class.getSimpleName();
    private ImageView genderView;
    private TextView nicknameView;
    private TextView postDateView;
    private TextView detailView;
    private RecyclingImageView avatarView;
    private int userId;
    private AvatarClickListener listener;

    public SocialCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.enableTag(logTag);

        View rootView = LayoutInflater.from(context).inflate(R.layout.view_social_comment, null, true);
        initViews(rootView, context, attrs);
        bindClickListener();
        // Index 0 places the inflated layout before any other children of this view.
        addView(rootView, 0);
    }


    /**
     * Binds to an existing rootView without adding it to this view; the caller owns where it sits.
     */
    public SocialCommentView(View rootView, Context context, AttributeSet attrs) {
        super(rootView, context, attrs);
        LogUtil.enableTag(logTag);

        initViews(rootView, context, attrs);
        bindClickListener();
    }

    private View.OnClickListener avatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The equals check limits the callback to the avatar. It reports the userId of the
            // last Comment passed to setComments, or 0 if none was.
            if (listener != null && view.equals(avatarView)) {
                listener.onAvatarClick(userId);
            }
        }
    };

    public void bindClickListener() {
        avatarView.setOnClickListener(avatarClickListener);
    }

    public void initViews(View rootView, Context context, AttributeSet attrs) {
        avatarView = (RecyclingImageView) rootView.findViewById(R.id.SOCIAL_COMMENT_AVATAR);
        genderView = (ImageView) rootView.findViewById(R.id.SOCIAL_COMMENT_GENDER);
        nicknameView = (TextView) rootView.findViewById(R.id.SOCIAL_COMMENT_NICKNAME);
        postDateView = (TextView) rootView.findViewById(R.id.SOCIAL_COMMENT_POST_DATE);
        detailView = (TextView) rootView.findViewById(R.id.SOCIAL_COMMENT_DETAIL);
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    public void setComments(Comment comments) {
        if (comments == null) {
            return;
        }

        // The avatar is only requested when the inherited requestHelper is set; otherwise
        // avatarView keeps whatever image it already had.
        if (requestHelper != null) {
            requestHelper.addImageRequest(avatarView, comments.avatar, networkListener, true, true);
        }
        setGender(comments.gender);
        setNickname(comments.nickname);
        setPostDate(comments.time);
        setDetails(comments.content);
        userId = comments.userId;
    }

    /**
     * A null value leaves the previous text in place, which matters when one view shows several
     * comments in turn; setNickname follows the same rule.
     */
    public void setDetails(String details) {
        if (details != null) {
            detailView.setText(details);
        }
    }

    /**
     * Only 0 selects the male icon; every other value, including any unknown code, shows the
     * female icon.
     */
    public void setGender(int gender) {
        int resId;
        if (gender == 0) {
            resId = R.drawable.gender_male_new;
        } else {
            resId = R.drawable.gender_female_new;
        }

        genderView.setImageResource(resId);
    }

    public void setListener(AvatarClickListener listener) {
        this.listener = listener;
    }

    public void setNickname(String nickname) {
        if (nickname != null) {
            nicknameView.setText(nickname);
        }
    }

    /**
     * Unlike the text setters there is no guard: every call replaces the text with TimeUtils'
     * relative form of time.
     */
    public void setPostDate(long time) {
        String timeString = TimeUtils.getRelativeTime(time);
        postDateView.setText(timeString);
    }
}
