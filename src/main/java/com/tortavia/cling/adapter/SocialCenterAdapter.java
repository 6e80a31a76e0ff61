/*
 * Builds a list with two kinds of row: a header that is a ViewPager cycling through images, and
 * menu rows with an icon, a title, a description and up to three avatars. getView picks the kind
 * with getItemViewType. Type 0 builds the pager header and keeps its page views in a list stored
 * under a view tag. Type 1 inflates a menu row and caches its views in a SocialCenterHolder. On
 * each bind the header rebuilds its pages from URLs, hands them to a PageLoopAdapter and runs a
 * Timer that advances the pager on the UI thread. The fields pager, pageCount and the timer fields
 * are shared by getView, the click listener and the scroll methods, so they track only the most
 * recently built header.
 */
package com.tortavia.cling.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.UserTags;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;

public class SocialCenterAdapter extends BaseListAdapter {

    protected final static String TAG;

    static {
        TAG = "y";
    }

    public interface PageChangeListener {
        public void onPageChanged(int position);
    }

    private class SocialCenterHolder {
        ImageView logo;
        TextView title;
        TextView comment;
        RecyclingImageView[] avatars;
        ImageView nextArrow;
        ImageView middleImage;
        TextView middleText;

        /**
         * Both modes set the visibility of every view, so a recycled row that switches mode never
         * keeps views from the other mode visible.
         */
        public void setMiddleMode(boolean isMiddle) {
            int topLayoutAlpha = isMiddle ? View.GONE : View.VISIBLE;
            int bottomLayoutAlpha = isMiddle ? View.VISIBLE : View.GONE;

            logo.setVisibility(topLayoutAlpha);
            title.setVisibility(topLayoutAlpha);
            comment.setVisibility(topLayoutAlpha);

            if (avatars != null) {
                for (int i = 0; i < avatars.length; i++) {
                    avatars[i].setVisibility(topLayoutAlpha);
                }
            }

            nextArrow.setVisibility(topLayoutAlpha);

            middleImage.setVisibility(bottomLayoutAlpha);
            middleText.setVisibility(bottomLayoutAlpha);
        }
    }

    private ViewPager pager;
    /**
     * Header height in dp, converted to pixels when the pager is created.
     */
    private static int headerHeight = 140;
    private int pageCount = 0;
    /**
     * Milliseconds before the first automatic page change and between later ones.
     */
    private int initialDelay = 5000;
    private int scrollPeriod = 3000;
    private Timer autoScrollTimer;
    private TimerTask autoScrollTask;
    private PageChangeListener pageChangeListener;

    /**
     * Only onFileDownloadResponse does anything: it hands the downloaded data to the image loader
     * under the request URL. The other callbacks do nothing and return false.
     */
    private ResponseListener networkCallback = new ResponseListener() {
       @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> args) {

            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object response) {
            imageLoader.loadImage(activity, request.url, response);
        }

        @Deprecated
        @Override
        public void onResponse(UploadRequest request, String parameters) {

        }

        @Override
        public void onNetworkFailed(UploadRequest request, Object errorHandler) {

        }

        @Override
        public boolean onSimpleResponse(UploadRequest mIssuedRequest, HttpResponse r) {

            return false;
        }
    };

    private PageLoopAdapter.PageClickListener pagerListener = new PageLoopAdapter.PageClickListener() {
        @Override
        public void onPageClick(int position) {
            if (pager != null && pageCount > 0) {
                // The pager index keeps growing as the pages loop, so the modulo maps it to a real
                // page; with 3 pages, item 7 reports page 1. The pageCount check keeps a zero out
                // of the divisor before any pages exist.
                int currentItem = pager.getCurrentItem() % pageCount;
                if (pageChangeListener != null) {
                    pageChangeListener.onPageChanged(currentItem);
                }
            }
        }
    };

    /**
     * Stopping first keeps at most one timer alive. The task runs on the Timer's thread, so it
     * posts the page change through runOnUiThread, which requires context to be an Activity or the
     * cast throws ClassCastException. It skips the change when the pager has no adapter or holds
     * at most one page.
     */
    private void startAutoScroll() {
        stopAutoScroll();

        autoScrollTask = new TimerTask() {
            @Override
            public void run() {
                if (pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 1) {
                    int current = pager.getCurrentItem();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pager.setCurrentItem(current + 1, true);
                        }
                    });
                }
            }
        };

        autoScrollTimer = new Timer();
        autoScrollTimer.scheduleAtFixedRate(autoScrollTask, initialDelay, scrollPeriod);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so both references are dropped and
     * startAutoScroll builds new ones.
     */
    public void stopAutoScroll() {
        if (autoScrollTask != null) {
            autoScrollTask.cancel();
            autoScrollTask = null;
        }

        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    public SocialCenterAdapter(Context context, List<? extends Map<String, ?>> data,
                               int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }


    public void setOnPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        Object itemObject = null;
        if (convertView == null) {
            if (type == 0) {
                ViewPager pager = new ViewPager(context);
                convertView = pager;

                // The header is built in code, so it is given AbsListView layout params with a
                // fixed pixel height for use as a list row.
                pager.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ClingCommonUtil.dpToPx(headerHeight)));

                ArrayList<View> pageViews = new ArrayList<View>();
                // A newly created header replaces any earlier one in the field used by auto-scroll
                // and the click listener.
                this.pager = pager;
                convertView.setTag("com.tortavia.cling.baseadapter.ClingSocialCenterAdapter.KEY_STRING_SOCIAL_CENTER_HEADER");
                convertView.setBackgroundResource(R.drawable.gradient_mainbg);
                // the header keeps its page views under this tag key
                convertView.setTag(-869924864, pageViews);

            } else if (type == 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_social_center, null);

                SocialCenterHolder holder = new SocialCenterHolder();
                holder.logo = (ImageView) convertView.findViewById(R.id.view_social_center_menu_logo);
                holder.title = (TextView) convertView.findViewById(R.id.view_social_center_menu_title);
                holder.comment = (TextView) convertView.findViewById(R.id.view_social_center_menu_comment);

                holder.avatars = new RecyclingImageView[3];
                holder.avatars[0] = (RecyclingImageView) convertView.findViewById(R.id.view_social_center_menu_avatar0);
                holder.avatars[1] = (RecyclingImageView) convertView.findViewById(R.id.view_social_center_menu_avatar1);
                holder.avatars[2] = (RecyclingImageView) convertView.findViewById(R.id.view_social_center_menu_avatar2);

                holder.nextArrow = (ImageView) convertView.findViewById(R.id.view_social_center_next_arrow);

                holder.middleImage = (ImageView) convertView.findViewById(R.id.view_image_social_center_middle);
                holder.middleText = (TextView) convertView.findViewById(R.id.view_text_social_center_middle);

                convertView.setTag(holder);
            }
        }



        // Reached when a new view is needed for a type other than 0 or 1, since no view is built
        // then.
        if (convertView == null) {
            return null;
        }

        itemObject = getItem(position);
        if (type == 0) {
            ViewPager pager = (ViewPager) convertView;
            List<View> pageViews = (ArrayList<View>) convertView.getTag(-869924864);

            if (pageViews == null)
                return convertView;

            // Old pages are discarded on every bind and rebuilt from the item's current URLs.
            pageViews.clear();

            // The item must be a map whose "sportimgs" value is itself a map holding the URL list
            // under the same key. Any other shape throws ClassCastException or
            // NullPointerException.
            ArrayList<String> imgUrls = ((ArrayList<String>) ((Map) ((Map) getItem(position)).get("sportimgs")).get("sportimgs"));

            // With no URLs the header returns with its page list emptied; a pager that showed
            // pages stops scrolling and is told its list is empty.
            if (imgUrls == null || imgUrls.size() <= 0) {
                if (pager.getAdapter() != null) {
                    this.stopAutoScroll();
                    pager.getAdapter().notifyDataSetChanged();
                }
                return convertView;
            }

            PageLoopAdapter adapter = (PageLoopAdapter)pager.getAdapter();

            // Each URL gets a new center-cropped image view and an image request answered through
            // networkCallback.
            for (String imgUrl:imgUrls) {
                RecyclingImageView pageImage = new RecyclingImageView(this.context);
                pageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                pageViews.add(pageImage);
                this.imageLoader.addImageRequest(pageImage, imgUrl, networkCallback, false, false);
            }


            pageCount = pageViews.size();

            // With more than one page the pager takes swipes normally. With one page, a listener
            // consumes every touch so that single page cannot be dragged.
            if (pageCount > 1) {
                pager.setOnTouchListener(null);
            } else {
                pager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        LogUtil.debug(TAG, "onTouch is in");
                        return true;
                    }
                });
            }

            // The first bind creates the looping adapter. Later binds stop the timer before
            // handing over the new views, so no scheduled step runs against the old page set.
            if (adapter == null) {
                adapter = new PageLoopAdapter(pageViews);
                adapter.setPageClickListener(pagerListener);
                pager.setAdapter(adapter);
            } else {
                this.stopAutoScroll();
                adapter.setViews(pageViews);
                adapter.notifyDataSetChanged();
            }

            // Auto-scroll starts only with two or more pages, which matches the count check inside
            // the timer task.
            if (pageCount > 1) {
                startAutoScroll();
            }

        } else if (type == 1) {
            UserTags tag = (UserTags) itemObject;

            SocialCenterHolder holder = (SocialCenterHolder) convertView.getTag();

            // Position 5 is drawn in middle mode with only its image and label; every other menu
            // row uses the full layout.
            if (position != 5) {
                holder.setMiddleMode(false);
                holder.logo.setImageResource(tag.flags);
                holder.title.setText(tag.label);
                holder.comment.setText(tag.description);

                // Up to three avatars are taken from tagSet in iteration order, and slots without
                // a value are cleared so a recycled row never shows another row's avatars. With
                // two entries, avatars 0 and 1 load and avatar 2 is cleared.
                if (tag.tagSet != null) {
                    Iterator<String> iterator = tag.tagSet.iterator();
                    for (int i = 0; i<3; i++) {
                        String str = null;
                        if (iterator.hasNext()) {
                            str = iterator.next();
                        }

                        if (str != null){
                            loadImage(holder.avatars[i], str, true, true);
                        } else {
                            holder.avatars[i].setImageDrawable(null);
                        }
                    }
                } else {
                    for (int i = 0; i < 3; i++) {
                        holder.avatars[i].setImageDrawable(null);
                    }
                }

            } else {
                holder.setMiddleMode(true);
                holder.middleImage.setImageResource(tag.flags);
                holder.middleText.setText(tag.label);
            }
        }

        return convertView;
    }
}
