/*
 * Builds a list row's display of one social post and turns its controls into calls on a listener.
 * showContent clears an inner vertical layout and refills it from the Post. It reads the public
 * show flags and compactMode as it goes, so these must be set before it is called. It also keeps
 * the post, so a tap can rebuild the row expanded or collapsed. The row's long press and tap are
 * wired once in the constructor and share the selected and expanded state with showContent and
 * resetSelection.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.Comment;
import com.tortavia.cling.model.community.Post;
import com.tortavia.clingsdk.model.UserProfile2;

import java.util.List;

/**
 * Shows one social post inside a list row (the view it is made with): author, date, text,
 * attachments, the action buttons, who liked it and (in the footer) each comment. Each control
 * reports to the OnContentActionListener; a long press selects the post, a tap on the row opens it
 * through its list.
 */
public class SocialContentView extends ClingBaseView {

    /** What the controls of a post report; see the buttons in showContent for which is which. */
    public interface OnContentActionListener {
        void onLikeClick(int userId);
        void onContentClick(SocialContentView view);
        void onContentSelected(SocialContentView view, boolean selected);
        void onAttachmentClick(Post.Bubble bubble, int userId);
        void onLinkClick(Post.Trail trail, int userId);
        void onContentLoaded(Post content);
        void onImageClick(int userId);
        void onDelete(Post content);
        void onPageScrolled(int postId);
        void onUserListLoaded(Post content);
        void onRetry(int userId);
        void onShare(Post content);
        void onMore(int postId);
    }

    /**
     * These flags are read only while showContent builds the row, so changing one takes effect at
     * the next showContent call.
     */
    public boolean showDate = true;
    public boolean showAvatar = true;
    public boolean showImages = true;
    public boolean showLinks = true;
    public boolean showActions = true;
    public boolean showFooter = true;
    public boolean compactMode = false;

    private final View row;
    private final LinearLayout body;
    private OnContentActionListener listener;
    private boolean expandable;
    private boolean expanded;
    private boolean selected;
    /**
     * Kept so that a tap on an expandable row can rebuild it with the same post.
     */
    private Post post;

    public SocialContentView(View row, Context context, AttributeSet attrs) {
        super(row, context, attrs);
        this.row = row;
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        body.setPadding(pad, pad, pad, pad);
        // The body is attached only when the row can hold children; otherwise the views that
        // showContent builds are never displayed.
        if (row instanceof ViewGroup) {
            ((ViewGroup) row).addView(body, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A long press marks the row selected, tints it translucent blue and reports it. Returning
        // true keeps the press from also counting as a tap.
        row.setOnLongClickListener(v -> {
            selected = true;
            row.setBackgroundColor(0x331E88E5);
            if (listener != null) listener.onContentSelected(this, true);
            return true;
        });
        // A tap first ends a selection and reports a content click. Failing that, it toggles the
        // expanded text, and otherwise it raises the list's own item click.
        row.setOnClickListener(v -> {
            if (selected) {
                resetSelection(true);
                if (listener != null) listener.onContentClick(this);
            } else if (expandable) {
                expanded = !expanded;
                showContent(post);
            } else if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        });
    }

    public void setListener(OnContentActionListener listener) {
        this.listener = listener;
    }

    /** A long text shows three lines until the post is tapped. */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public Post getContent() {
        return post;
    }

    /** Drops the selection look; with redraw the row's background is cleared too. */
    public void resetSelection(boolean redraw) {
        selected = false;
        if (redraw) {
            row.setBackground(null);
        }
    }

    /**
     * Creates a text line and appends it to the body, so lines appear in the order they are
     * created.
     */
    private TextView text(CharSequence value, float sp, int color) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(color);
        body.addView(view);
        return view;
    }

    /**
     * Action buttons go into the horizontal actions row, each with 16dp of padding on its right.
     */
    private void button(LinearLayout actions, String label, View.OnClickListener onClick) {
        TextView view = new TextView(getContext());
        view.setText(label);
        view.setTextColor(0xFF1E88E5);
        view.setPadding(0, 0, (int) (16 * getResources().getDisplayMetrics().density), 0);
        view.setOnClickListener(onClick);
        actions.addView(view);
    }

    public void showContent(final Post content) {
        post = content;
        // Every call rebuilds the row from scratch. A null post leaves the row empty and is kept,
        // so getContent returns null.
        body.removeAllViews();
        if (content == null) {
            return;
        }
        // The listener is captured when the row is built, so a listener set later takes effect
        // only at the next showContent. Ignore lets the click handlers below run without null
        // checks.
        final OnContentActionListener l = listener != null ? listener : new Ignore();
        // Falls back to the nickname when the display name is null or empty.
        String name = !TextUtils.isEmpty(content.displayName) ? content.displayName : content.nickname;
        if (showAvatar) {
            TextView author = text(name, compactMode ? 14 : 16, Color.BLACK);
            // A tap on the author reports onLikeClick with the author's user id.
            author.setOnClickListener(v -> l.onLikeClick(content.userId));
            // The follow link appears only when the post is not one's own and relationship is 0; a
            // tap on it reports onRetry.
            if (content.isOwn == 0 && content.relationship == 0) {
                TextView follow = text(getResources().getString(R.string.CLING_FOLLOW_USER), 13, 0xFF1E88E5);
                follow.setOnClickListener(v -> l.onRetry(content.userId));
            }
        }
        // A time of 0 or less hides the date. Otherwise time is taken as seconds and scaled to
        // milliseconds, so 90 becomes 90000.
        if (showDate && content.time > 0) {
            text(DateFormat.format("yyyy-MM-dd kk:mm", (long) (content.time * 1000)), 12, Color.GRAY);
        }
        if (!TextUtils.isEmpty(content.title)) {
            text(content.title, 15, Color.BLACK);
        }
        if (!TextUtils.isEmpty(content.content)) {
            TextView text = text(content.content, 14, Color.DKGRAY);
            // && binds before ||, so the text is cut to three lines with an ellipsis in compact
            // mode, or when the row is expandable and not yet expanded.
            if (expandable && !expanded || compactMode) {
                text.setMaxLines(3);
                text.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
        // imgUrl may hold a List, whose size counts, or a String, where a non-empty one counts as
        // one image; anything else, including null, gives 0. For example, a list of three gives "3
        // photos".
        int images = content.imgUrl instanceof List ? ((List<?>) content.imgUrl).size()
                : content.imgUrl instanceof String && !((String) content.imgUrl).isEmpty() ? 1 : 0;
        if (showImages && images > 0) {
            TextView photos = text(images + (images == 1 ? " photo" : " photos"), 13, 0xFF1E88E5);
            photos.setOnClickListener(v -> l.onImageClick(content.userId));
        }
        if (content.bubble != null) {
            TextView bubble = text("Activity record", 13, 0xFF1E88E5);
            bubble.setOnClickListener(v -> l.onAttachmentClick(content.bubble, content.userId));
        }
        if (showLinks && content.trail != null) {
            TextView trail = text("Track record", 13, 0xFF1E88E5);
            trail.setOnClickListener(v -> l.onLinkClick(content.trail, content.userId));
        }
        if (showActions) {
            LinearLayout actions = new LinearLayout(getContext());
            // Each action button calls its own listener method. Like reports onPageScrolled and
            // Comment reports onMore, both with the post id. Share reports onContentLoaded, and
            // the favorite toggle, labelled by collection == 1, reports onDelete. The delete
            // button, shown only for own posts, reports onShare.
            button(actions, "Like " + content.praiseCount, v -> l.onPageScrolled(content.id));
            button(actions, "Comment " + content.commentCount, v -> l.onMore(content.id));
            button(actions, getResources().getString(R.string.TEXT_SHARE), v -> l.onContentLoaded(content));
            button(actions, content.collection == 1 ? "Unfavorite" : "Favorite", v -> l.onDelete(content));
            if (content.isOwn == 1) {
                button(actions, getResources().getString(R.string.SOCIAL_CONTENT_USER_ACTIONS_DELETE), v -> l.onShare(content));
            }
            body.addView(actions);
        }
        // Liker nicknames are joined with ", " after "Liked by ", and a tap on the line reports
        // onUserListLoaded.
        if (showFooter && content.praisers != null && !content.praisers.isEmpty()) {
            StringBuilder names = new StringBuilder("Liked by ");
            for (int i = 0; i < content.praisers.size(); i++) {
                UserProfile2 user = content.praisers.get(i);
                names.append(i == 0 ? "" : ", ").append(user.nickName);
            }
            TextView likers = text(names, 12, Color.GRAY);
            likers.setOnClickListener(v -> l.onUserListLoaded(content));
        }
        // Each comment gets one line, "nickname: text"; an empty list adds nothing.
        if (showFooter && content.comments != null) {
            for (Comment comment : content.comments) {
                text(comment.nickname + ": " + comment.text, 13, Color.DKGRAY);
            }
        }
    }

    /** Stands in for a missing listener: the controls then do nothing. */
    private static class Ignore implements OnContentActionListener {
        public void onLikeClick(int userId) { }
        public void onContentClick(SocialContentView view) { }
        public void onContentSelected(SocialContentView view, boolean selected) { }
        public void onAttachmentClick(Post.Bubble bubble, int userId) { }
        public void onLinkClick(Post.Trail trail, int userId) { }
        public void onContentLoaded(Post content) { }
        public void onImageClick(int userId) { }
        public void onDelete(Post content) { }
        public void onPageScrolled(int postId) { }
        public void onUserListLoaded(Post content) { }
        public void onRetry(int userId) { }
        public void onShare(Post content) { }
        public void onMore(int postId) { }
    }
}
