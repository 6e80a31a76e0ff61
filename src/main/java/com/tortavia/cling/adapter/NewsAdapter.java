/*
 * Binds DialogMessage items into news rows showing the sent date as MM/dd, the title, the content
 * and an image loaded from imgUrl. The child views are cached in a NewsHolder stored in each row's
 * tag.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.DialogMessage;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.imagecache.RecyclingImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 动态列表适配器
 */

public class NewsAdapter extends BaseListAdapter {

    public NewsAdapter(Context context, List<? extends Map<String, ?>> dataArray)
    {
        super(context, dataArray);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_social_tortavia_news, null);
            NewsHolder holder = new NewsHolder(convertView);
            convertView.setTag(holder);
        }
        Object object = getItem(position);
        // A null item leaves the row as it was inflated or recycled. Any other item that is not a
        // DialogMessage throws ClassCastException at the cast.
        if (convertView != null && object != null)
        {
            DialogMessage news = (DialogMessage)object;
            NewsHolder holder = (NewsHolder)convertView.getTag();

            // Locale.US keeps the month and day as plain digits whatever the device locale is. A
            // new formatter is built on every bind.
            holder.date.setText(TimeUtils.formatDate(news.sentTime, new SimpleDateFormat("MM/dd", Locale.US)));
            holder.title.setText(news.title);
            holder.content.setText(news.content);

            // Uses the two-argument loadImage, unlike the avatar rows in the other adapters, which
            // pass two extra flags.
            loadImage(holder.image, news.imgUrl);
        }
        return convertView;
    }

    /**
     * ViewHolder模式优化代码
     */
    private class NewsHolder
    {
        TextView date;
        TextView title;
        RecyclingImageView image;
        TextView content;

        public NewsHolder(View convertView)
        {
            date = (TextView)convertView.findViewById(R.id.view_social_tortavia_news_date);
            title = (TextView)convertView.findViewById(R.id.view_social_tortavia_news_title);
            image = (RecyclingImageView)convertView.findViewById(R.id.view_social_tortavia_news_image);
            content = (TextView)convertView.findViewById(R.id.view_social_tortavia_news_content);
        }
    }
}
