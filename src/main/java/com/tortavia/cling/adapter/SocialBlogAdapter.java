/*
 * Binds article summaries to rows of a single blog-list layout showing a cover image, title, date
 * and text. getView inflates the layout only when no view is recycled and keeps a BlogViewHolder
 * in the view's tag. It then fills the row from the item that the base class's getItem returns for
 * the position. An item that is not an ArticleList.ArticleSummary leaves the row showing whatever
 * it held before.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.ArticleList;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.imagecache.RecyclingImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SocialBlogAdapter extends BaseListAdapter {

    private final String tag = SocialBlogAdapter.class.getSimpleName();

    public SocialBlogAdapter(final Context aContext, final List<? extends Map<String, ?>> aList) {
        super(aContext, aList);

        LogUtil.logTag(tag);

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            view = inflater.inflate(R.layout.view_social_blog_list, null);
            view.setTag(new BlogViewHolder(view));
        }

        if (view != null) {

            Object obj = getItem(position);
            if(obj != null && obj instanceof ArticleList.ArticleSummary) {

                ArticleList.ArticleSummary summary = (ArticleList.ArticleSummary)obj;
                BlogViewHolder vh = (BlogViewHolder)view.getTag();

                loadImage(vh.logo, summary.cover, true, true);
                vh.title.setText(summary.title);
                // The date is shown as four-digit year, month and day separated by slashes,
                // formatted in Locale.US.
                vh.date.setText(TimeUtils.formatTime(summary.time, new SimpleDateFormat("yyyy/MM/dd", Locale.US)));
                vh.detail.setText(summary.content);
            }

        }
        return view;
    }

    /**
     * Looks up the four child views once per inflated row, so rebinding a recycled row needs no
     * further findViewById calls.
     */
    private class BlogViewHolder {

        public RecyclingImageView logo;
        public TextView title;
        public TextView date;
        public TextView detail;

        public BlogViewHolder(View view) {
            this.logo = (RecyclingImageView) view.findViewById(R.id.view_social_blog_list_logo);
            this.title = (TextView) view.findViewById(R.id.view_social_blog_list_title);
            this.date = (TextView) view.findViewById(R.id.view_social_blog_list_date);
            this.detail = (TextView) view.findViewById(R.id.view_social_blog_list_detail);
        }
    }
}
