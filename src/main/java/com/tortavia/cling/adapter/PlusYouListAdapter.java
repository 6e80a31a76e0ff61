/*
 * Renders UserProfile2 items as the cells of the grid that FriendGridAdapter builds. Each cell
 * shows an avatar, a gender icon, the age, a formatted step count and level stars positioned
 * through the holder. The holder is a ClingBaseView wrapped around the inflated row, kept in the
 * row's tag and reused when the row is recycled.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 好友列表九宫格视图数据适配器
 */

public class PlusYouListAdapter extends BaseListAdapter{
    /** 打印LOG用TAG*/
    private static final String logTag = "u";

    /** 上下文*/

    /** 构造方法 */
    public PlusYouListAdapter(Context context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        LogUtil.register(logTag);
        // Stores the given context in the base field. getView uses it for inflation and for
        // resource lookups.
        this.context = context;
    }

    /**
     * 获取ListView的Item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflated with context, the context passed to this constructor.
        if (convertView == null)
        {
            // Always inflates view_social_plusyou_list_item, whatever resource id was passed to
            // the constructor.
            convertView = LayoutInflater.from(context).inflate(R.layout.view_social_plusyou_list_item, null);
            // The this.new form is needed because ListItemHolder is an inner class bound to this
            // adapter instance. attrs is null because the holder wraps a row that is already
            // inflated.
            ListItemHolder itemHolder = this.new ListItemHolder(convertView, context,null);
            convertView.setTag(itemHolder);
        }

        Object dataObj = getItem(position);

        // Items that are not UserProfile2 return the row unchanged, so a recycled row keeps the
        // previous user's content.
        if (dataObj instanceof UserProfile2)
        {
            //解析数据
            UserProfile2 profile = (UserProfile2)dataObj;

            ListItemHolder holder = (ListItemHolder)convertView.getTag();

            //图像显示
            loadImage(holder.avatar, profile.avatar, true, true);

            //性别显示
            int genderRes = (profile.gender==1) ? R.drawable.gender_female_new : R.drawable.gender_male_new;
            holder.gender.setImageResource(genderRes);


            // Locale.US formats the age with plain digits, so 27 becomes "27".
            holder.age.setText(String.format(Locale.US, "%d", profile.age));

            String strStepFmt = context.getResources().getString(R.string.TEXT_UNIT_FORMAT_STEPS);
            // The step format comes from a string resource, so its wording and placeholder are
            // defined there.
            String strStep = String.format(strStepFmt, profile.steps);
            holder.steps.setText(strStep);

            // positionLayout is inherited from ClingBaseView and receives the level and the star
            // container together with the numbers 2 and 8.
            holder.positionLayout(profile.level2, holder.levelLayout, 2, 8);
        }

        return convertView;
    }

    /**
     * ViewHolder模式优化代码
     */
    private class ListItemHolder extends ClingBaseView {
        RecyclingImageView avatar;
        ImageView gender;
        RelativeLayout levelLayout;
        TextView age;
        TextView steps;

        public ListItemHolder(View convertView, Context context, AttributeSet attrs)
        {
            super(convertView, context, attrs);
            avatar = (RecyclingImageView)convertView.findViewById(R.id.view_social_plusyou_list_item_avatar);
            gender = (ImageView)convertView.findViewById(R.id.view_social_plusyou_list_item_gender);
            levelLayout = (RelativeLayout)convertView.findViewById(R.id.view_social_plusyou_list_item_level_layout);
            age = (TextView)convertView.findViewById(R.id.view_social_plusyou_list_item_age);
            steps = (TextView)convertView.findViewById(R.id.view_social_plusyou_list_item_steps);
        }
    }
}
