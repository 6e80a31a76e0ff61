/*
 * Shows a feed of Post rows beneath a single leading row, configuring a SocialContentView for each
 * row and forwarding its actions to one ContentListener. countSections walks the source maps,
 * records how many rows each map contributes in sectionCounts, and gathers the posts into
 * contents. getItemId turns a flat position into an offset within its section, and getItem uses
 * that offset to fetch from the first map at position 0 or from contents otherwise.
 * getItemViewType grades each post by its image and comment counts. Data should be replaced
 * through updateItems so that contents is emptied before it is rebuilt.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.SocialContentView;
import com.tortavia.cling.model.community.Post;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentListAdapter extends BaseListAdapter {

    private String tag = ContentListAdapter.class.getSimpleName();
    /**
     * Posts for positions 1 and up, indexed by the offset that getItemId returns; only
     * countSections fills it.
     */
    protected ArrayList<Post> contents;
    /**
     * Copied into each new SocialContentView together with the public flags below, so changing any
     * of them later does not affect rows already inflated.
     */
    protected boolean expandable = false;
    public boolean showAvatar = true;
    public boolean showDate = true;
    public boolean showImages = false;
    public boolean showLinks = false;
    public boolean showActions = true;
    public boolean showFooter = false;
    public boolean compactMode = false;
    private ContentListener listener;

    public ContentListAdapter(final Context aContext, final List<? extends Map<String, ?>> aList, int layout, String[] from, int[] to) {
        super(aContext, aList, layout, from, to);

        LogUtil.logTag(tag);

    }

    /**
     * Maps the number of content items and the comment count to a view type.
     */
    private int getContentType(Post content) {
        // Counts images and grades the post by that count and commentCount. A String imgUrl is one
        // image, a List contributes its size, and anything else counts as none. A null post, or
        // one with neither images nor comments, is type 1. Examples: 3 images and no comments give
        // 3, no images and one comment give 6, and 5 images with 4 comments give 14. Results run
        // from 1 to 15, and more than 9 images matches no branch, so the type stays 1.
        int type = 1;

        if(content == null)
            return type;

        int contentItemCount = 0;
        if(content.imgUrl != null) {
            if(content.imgUrl instanceof String)
                contentItemCount = 1;
            else if(content.imgUrl instanceof List)
                contentItemCount = ((ArrayList)content.imgUrl).size();
            else
                contentItemCount = 0;
        }
        int commentCount = content.commentCount;

        if(contentItemCount != 0 || commentCount != 0) {

            if(contentItemCount <= 2 && commentCount == 0) {
                type = 2;
            }
            else if(contentItemCount <= 4 && commentCount == 0) {
                type = 3;
            }
            else if(contentItemCount <= 6 && commentCount == 0) {
                type = 4;
            }
            else if(contentItemCount <= 9 && commentCount == 0) {
                type = 5;
            }
            else if(contentItemCount == 0 && commentCount == 1) {
                type = 6;
            }
            else if(contentItemCount <= 2 && commentCount == 1) {
                type = 8;
            }
            else if(contentItemCount <= 4 && commentCount == 1) {
                type = 9;
            }
            else if(contentItemCount <= 6 && commentCount == 1) {
                type = 10;
            }
            else if(contentItemCount <= 9 && commentCount == 1) {
                type = 11;
            }
            else if(contentItemCount == 0 && commentCount >= 2) {
                type = 7;
            }
            else if(contentItemCount <= 2 && commentCount >= 2) {
                type = 12;
            }
            else if(contentItemCount <= 4 && commentCount >=  2) {
                type = 13;
            }
            else if(contentItemCount <= 6 && commentCount >= 2) {
                type = 14;
            }
            else if(contentItemCount <= 9 && commentCount >= 2) {
                type = 15;
            }

        }

        return type;
    }

    /**
     * Each forwarded callback reads listener at the moment it fires, so the listener can be set or
     * replaced at any time; while it is null, callbacks are dropped.
     */
    public void setListener(ContentListener l) {
        listener = l;
    }

    /**
     * Replaces the items and recounts the sections.
     */
    @Override
    public void updateItems(List<? extends Map<String, ?>> newItems) {
        // contents is cleared here because countSections appends converted posts for a "contents"
        // key; without the clear, a second update would keep every old post in front of the new
        // ones.
        items = newItems;
        if(contents != null)
            contents.clear();

        // Sections are counted before notifyDataSetChanged, so the list reads the new counts and
        // posts when it rebuilds.
        countSections(newItems);

        notifyDataSetChanged();
    }

    @Override
    protected void countSections(List<? extends Map<String, ?>> list) {

        if (list != null) {

            // A fresh array of seventeen slots, one per source map in order; slots past the last
            // map stay 0, and getItemId walks over them without effect.
            sectionCounts = new int[17];

            int section = 0;

            for (Map<String, ?> map : list) {

                boolean isIterator = false;

                // A "contents" list of maps is converted into new Post objects and appended, while
                // an "articlelist" list replaces contents with its elements as they are. The
                // section count then becomes the size of the current list value, so when a map has
                // several list keys the one visited last sets the count.
                for (String key : map.keySet()) {

                    Object item = map.get(key);

                    if (key.equalsIgnoreCase("contents")) {
                        if(item instanceof List) {

                            List<Map> list2 = (List<Map>)item;
                            for(Map map2 : list2) {
                                if(contents == null)
                                    contents = new ArrayList<Post>();
                                Post content = new Post(map2);
                                contents.add(content);
                            }
                        }
                    }
                    else if(key.equalsIgnoreCase("articlelist")) {
                        if(item instanceof List) {
                            if(contents == null)
                                contents = new ArrayList<Post>();

                            contents.clear();
                            contents.addAll((ArrayList)item);
                        }
                    }

                    if (item instanceof List) {
                        List list2 = (List) item;

                        sectionCounts[section] = list2.size();

                        LogUtil.logFormat(tag, "found %d for key:%s", sectionCounts[section], key);
                        isIterator = true;
                    }
                    else {
                        // The first non-list value ends the scan of this map, so any keys the map
                        // yields after it, including "contents", are never read.
                        isIterator = false;
                        break;
                    }
                }

                // A map whose scan ended on a non-list value, such as a header map of plain
                // fields, counts as a single row.
                if (!isIterator) {
                    sectionCounts[section] = 1;
                    LogUtil.logFormat(tag, "no list found, index=%d", section);
                }

                section++;
            }
        }
    }


    @Override
    public Object getItem(int position) {
        // pos is the offset inside the section the position falls in. For example, with
        // sectionCounts {1, 5}, position 3 gives 2 and so returns contents.get(2).
        long pos = getItemId(position);

        // Position 0 is read from the first map. As soon as a non-list value is met the whole map
        // is returned; otherwise the result is the element at pos of the last list long enough to
        // have one.
        if(position < 1) {
            if(items != null && items.size() > 0) {
                Map<String, ?> map = items.get(0);
                Object targetItem = null;
                Object item = null;
                for (String key : map.keySet()) {
                    item = map.get(key);
                    if (item instanceof List) {
                        List list = (List) item;
                        if (pos < list.size())
                            targetItem = list.get((int) pos);
                    } else {
                        targetItem = map;
                        break;
                    }
                }

                return targetItem;
            }
            else
                return null;
        }
        else {
            // Later positions use the section offset from getItemId as the index into contents; a
            // missing contents list or an offset past its end yields null.
            if(contents != null && pos < contents.size())
                return contents.get((int)pos);
            else
                return null;
        }

    }

    @Override
    public long getItemId(int position) {

        // Before any counting has happened, every position maps to offset 0.
        if (sectionCounts == null) {
            return 0;
        }

        // Subtracts each section's size until the position fits. For example, with sectionCounts
        // {1, 5}, position 4 fails the first section, becomes 3 and is returned. A position past
        // all sections maps to 0.
        for (int i = 0; i < sectionCounts.length; i++) {
            if (position < sectionCounts[i]) {

                return position;
            }

            position -= sectionCounts[i];
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0, and any position before counting, is type 0; other rows take their type from
        // their post.
        if (sectionCounts != null) {

            if(position >= 1) {
                // getItem returns null for a position past contents, and getContentType maps that
                // to type 1.
                Post content = (Post) getItem(position);
                return getContentType(content);
            }

        }

        return 0;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        int type = getItemViewType(position);

        // Only types 1 to 16 build a content row here. Type 0 returns the given view, or a blank
        // View when nothing is reused.
        if (view == null) {

            // All content types share one layout, so a recycled view of any type from 1 to 16 can
            // be rebound by the second switch.
            switch(type) {

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16: {

                    view = inflater.inflate(R.layout.view_social_content, null);

                    // Set up once at inflation: the row's SocialContentView becomes the view's tag
                    // and carries the activity, the network service, the shared contentListener
                    // and the current flag values.
                    SocialContentView socialContentView = new SocialContentView(view, context, null);
                    socialContentView.attachActivity(activity, networkService);
                    socialContentView.setListener(contentListener);
                    socialContentView.setExpandable(expandable);
                    socialContentView.showDate = showDate;
                    socialContentView.showAvatar = showAvatar;
                    socialContentView.showImages = showImages;
                    socialContentView.showLinks = showLinks;
                    socialContentView.showActions = showActions;
                    socialContentView.showFooter = showFooter;
                    socialContentView.compactMode = compactMode;

                    view.setTag(socialContentView);

                    break;
                }

                default:
                    return new View(context);
            }

        }

        Object obj = getItem(position);
        // Only Post items are bound; position 0's map or a null item leaves the view as it is.
        if(obj instanceof Post) {

            Post content = (Post)obj;
            switch(type) {

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16: {

                    final SocialContentView socialContentView = (SocialContentView)view.getTag();

                    // showContent refills the reused SocialContentView with this post.
                    socialContentView.showContent(content);

                    break;
                }

            }
        }

        return view;
    }

    /**
     * Forwards each SocialContentView callback to listener and drops it while none is set.
     * onUserListLoaded passes on only the post's praisers.
     */
    private SocialContentView.OnContentActionListener contentListener = new SocialContentView.OnContentActionListener() {


        @Override
        public void onLikeClick(int position) {
            if(listener != null)
                listener.onLikeClick(position);
        }

        @Override
        public void onContentClick(SocialContentView view) {
            if(listener != null)
                listener.onContentClick(view);
        }

        @Override
        public void onContentSelected(SocialContentView view, boolean selected) {
            if(listener != null)
                listener.onContentSelected(view, selected);
        }

        @Override
        public void onAttachmentClick(Post.Bubble bubble, int index) {
            if(listener != null)
                listener.onAttachmentClick(bubble, index);
        }

        @Override
        public void onLinkClick(Post.Trail trail, int index) {
            if(listener != null)
                listener.onLinkClick(trail, index);
        }

        @Override
        public void onContentLoaded(Post content) {
            if(listener != null)
                listener.onContentLoaded(content);
        }

        @Override
        public void onImageClick(int position) {
            if(listener != null)
                listener.onImageClick(position);
        }

        @Override
        public void onDelete(Post content) {
            if(listener != null)
                listener.onDelete(content);
        }

        @Override
        public void onPageScrolled(int position) {
            if(listener != null)
                listener.onPageScrolled(position);
        }

        @Override
        public void onUserListLoaded(Post content) {
            if(listener != null)
                listener.onUserListLoaded(content.praisers);
        }

        @Override
        public void onRetry(int position) {
            if(listener != null)
                listener.onRetry(position);
        }

        @Override
        public void onShare(Post content) {
            if(listener != null)
                listener.onShare(content);
        }

        @Override
        public void onMore(int position) {
            if(listener != null)
                listener.onMore(position);
        }
    };

    /**
     * Callbacks implemented by the hosting screen; positions and posts are passed through
     * unchanged from SocialContentView.
     */
    public interface ContentListener {
        void onContentClick(SocialContentView view);
        void onContentSelected(SocialContentView view, boolean selected);
        void onContentLoaded(Post content);
        void onShare(Post content);
        void onImageClick(int position);
        void onAttachmentClick(Post.Bubble bubble, int position);
        void onPageScrolled(int loadedItem);
        void onLinkClick(Post.Trail trail, int position);
        void onUserListLoaded(ArrayList<UserProfile2> list);
        void onLikeClick(int position);
        void onDelete(Post content);
        void onRetry(int position);
        void onMore(int position);
    }
}
