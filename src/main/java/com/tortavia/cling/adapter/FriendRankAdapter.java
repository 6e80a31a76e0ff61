/*
 * Binds each friend's step or sleep statistics to one row of a ranked list and scales every row's
 * progress bar against the first item. setDisplayMode picks the measure (dataType 0 steps, 1
 * sleep) and the period (subType 0 to 3 for day, week, month, year). getValue reads the matching
 * UserStatistics field, and the other helpers derive from it: the formatted text, the bar percent
 * and the bar colour. maxValue is only recomputed in the constructor and in updateItems, so
 * setDisplayMode must come before those calls for the bars to be scaled in the new mode. Clicking
 * an avatar reports that row's user to the registered FriendClickListener.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.UserStatistics;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.util.AppState;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FriendRankAdapter extends BaseListAdapter {
    private static final String TAG = "k";
    
    /**
     * Callback for an avatar tap in a row. It receives the userId and nickname of the
     * UserStatistics stored on that avatar.
     */
    public interface FriendClickListener {
        public void onFriendClick(int userId, String nickName);
    }
    
    /**
     * Selects the measure: 0 reads step totals and 1 reads sleep totals. Any other value makes
     * getValue return 0 for every row.
     */
    private int dataType = 0;
    /**
     * Selects the period inside the measure: 0 day, 1 week, 2 month, 3 year. Any other value gives
     * 0.
     */
    private int subType = 0;
    /**
     * Value of item 0 under the mode active when it was computed. It is the 100% reference for
     * every progress bar, and 0 means no bar is drawn.
     */
    private long maxValue = 0;
    
    private FriendClickListener friendClickListener;
    
    /**
     * Cached colour for the first row's background, refreshed from dataType on each getView. An
     * unknown dataType keeps the previous colour.
     */
    private int barColor;
    
    public FriendRankAdapter(Context context, List<? extends Map<String, ?>> data) {
        super(context, data);
        LogUtil.trace(TAG);
        
        // Reads item 0 straight away so the bars are scaled as soon as the adapter is built, using
        // the default step/day mode.
        initMaxValue();
    }
    
    /**
     * Maps the (dataType, subType) pair to one field of the statistics. For example, dataType 1
     * with subType 2 returns monthSleep. Unmatched pairs return 0.
     */
    private long getValue(UserStatistics stat) {
        long value = 0;

        if (dataType == 0) {  // step
            switch (subType) {
                case 0: value = stat.dayTotal; break;
                case 1: value = stat.weekTotal; break;
                case 2: value = stat.monthTotal; break;
                case 3: value = stat.yearTotal; break;
                default: break; 
            }
        } else if (dataType == 1) { // sleep
            switch (subType) {
                case 0: value = stat.daySleep; break;
                case 1: value = stat.weekSleep; break;
                case 2: value = stat.monthSleep; break;
                case 3: value = stat.yearSleep; break;
                default: break; 
            }
        }
        
        return value;
    }
    
    /**
     * Takes the first item as the maximum without comparing the others. If the list is empty or
     * item 0 is null, maxValue keeps its old value.
     */
    private void initMaxValue() {
        Object item = getItem(0);
        if (item != null) {
            UserStatistics stat = (UserStatistics)item;
            maxValue = getValue(stat);
            LogUtil.debug(TAG, "mnMaxValue is " + maxValue);
        }
    }
    
    /**
     * Computes the integer percent of the bar, truncated, in long arithmetic. For example,
     * maxValue 12000 and value 3000 give 300000 / 12000 = 25. A row larger than item 0 gives more
     * than 100. A maxValue of zero or less returns 0 to avoid dividing by zero.
     */
    private int getPercent(UserStatistics stat) {
        int percent = 0;
        
        if (maxValue <= 0)
            return 0;

        long value = getValue(stat);
        percent = (int)((value * 100) / maxValue);
        
        return percent;
    }
    
    private void updateBarColor() {
        switch (dataType) {
            case 0:
                barColor = context.getResources().getColor(R.color.tortavia_walk);
                break;
            case 1:
                barColor = context.getResources().getColor(R.color.tortavia_sleep);
                break;
            default:
                break;
        }
    }
    
    /**
     * Steps are narrowed to int before formatting, and sleep values go to the hour/minute
     * formatter. An unknown dataType yields the literal "0".
     */
    private String formatValue(UserStatistics stat) {
        String value = "0";
        
        long nValue = getValue(stat);
        switch (dataType) {
            case 0:
                value = ClingCommonUtil.formatSteps((int)nValue);
                break;
            case 1:
                value = TimeUtils.formatHourMinuteCn(nValue);
                break;
            default:
                break;
        }
        
        return value;
    }
    
    /**
     * Changes only the mode fields. The caller must still refresh the data (updateItems) to
     * recompute maxValue and redraw the rows.
     */
    public void setDisplayMode(int type, int mode) {
        this.dataType = type;
        this.subType = mode;
    }
    
    public void setFriendClickListener(FriendClickListener friendClickListener) {
        this.friendClickListener = friendClickListener;
    }

    @Override
    public void updateItems(List<? extends Map<String, ?>> values) {
        this.items = values;
        countSections(values);
        initMaxValue();
        notifyDataSetChanged();
    }

	@SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates a new row only when no recycled view is passed in. The holder is stored as the
        // tag so later calls skip the findViewById lookups.
        if (null == view) {
            view = inflater.inflate(R.layout.view_social_friend_item, null);
            FriendViewHolder holder = new FriendViewHolder(view);
            view.setTag(holder);
        }
        
        Object item = getItem(position);
        if (null == view || null == item)
            return view;
        
        UserStatistics head = (UserStatistics)item;
        FriendViewHolder holder = (FriendViewHolder) view.getTag();
        if (null == holder || !(holder instanceof FriendViewHolder))
            return view;
        
        // Stores the row's statistics on the avatar so avatarClickListener can tell which friend
        // was tapped.
        holder.avatarView.setTag(head);
        loadImage(holder.avatarView, head.avatar, true, true);
        updateBarColor();
        
        // Resets the champion-specific visibility and text colour on every bind, because a
        // recycled view may still carry the first row's styling.
        holder.championContainer.setVisibility(android.view.View.INVISIBLE);
        
        holder.progressBar.setVisibility(android.view.View.VISIBLE);
        holder.valueView.setVisibility(android.view.View.VISIBLE);
        // 冠军样式
        holder.nicknameView.setTextColor(Color.BLACK);
        // The styling depends on list position, not on a rank field. Row 0 gets the barColor
        // background, a champion panel showing the formatted value, white nickname text, and
        // hidden value text and bar. Rows 1 and 2 get cup icons, and all other rows hide the icon.
        if (position == 0) {
            holder.championIcon.setVisibility(android.view.View.VISIBLE);

            view.setBackgroundColor(barColor);
            holder.championIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.social_friend_champion_icon_3x));
            
            SpannableStringBuilder styledText = ClingCommonUtil.buildHighlightedText(formatValue(head), 9, Color.WHITE);
            holder.championValue.setText(styledText);

            holder.nicknameView.setTextColor(Color.WHITE);
            holder.valueView.setVisibility(android.view.View.INVISIBLE);
            holder.championContainer.setVisibility(android.view.View.VISIBLE);
            holder.progressBar.setVisibility(android.view.View.INVISIBLE);
            
            if (dataType == 0)
                holder.championTitle.setText(R.string.SOCIAL_CONTENT_FRIEND_CHAMPION_STEPS);
            else if (dataType == 1)
                holder.championTitle.setText(R.string.SOCIAL_CONTENT_FRIEND_CHAMPION_SLEEP);
        } else if (position == 1) {
            holder.championIcon.setVisibility(android.view.View.VISIBLE);
            holder.championIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.social_friend_secondcup_icon_3x));
            view.setBackgroundColor(Color.WHITE);
        } else if (position == 2) {
            holder.championIcon.setVisibility(android.view.View.VISIBLE);
            holder.championIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.social_friend_thirdcup_icon_3x));
            view.setBackgroundColor(Color.WHITE);
        } else {
            holder.championIcon.setVisibility(android.view.View.GONE);
            view.setBackgroundColor(Color.WHITE);
        }
        
        // The displayed rank is simply position + 1. It is formatted with Locale.US so the digits
        // stay ASCII.
        holder.rankView.setText(String.format(Locale.US, "%d", position + 1));
        holder.nicknameView.setText(head.nickname);
        
        // The value text and bar are still filled for row 0, even though they are hidden there, so
        // they are correct if this view is later recycled for another position.
        SpannableStringBuilder styledText = ClingCommonUtil.buildHighlightedText(formatValue(head), 9, Color.WHITE);
        holder.valueView.setText(styledText);
        
        holder.progressBar.setProgress(getPercent(head));
        
        if (dataType == 0)
            holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.gradient_friend_walk));
        else if (dataType == 1)
            holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.gradient_friend_sleep));
        
        // Hides the chat button on the signed-in user's own row and shows it on everyone else's.
        if (AppState.getInstance().getCurrentUserId() == head.userId) {
            holder.chatButton.setVisibility(android.view.View.GONE);
        } else {
            holder.chatButton.setVisibility(android.view.View.VISIBLE);
        }

        return view;
    }
    
    /**
     * Caches the row's child views. The constructor registers the avatar in recyclingViews and
     * attaches the shared avatar click listener once per inflated row.
     */
    private class FriendViewHolder {
        public TextView rankView;
        public TextView nicknameView;
        public RecyclingImageView avatarView;
        public TextView valueView;
        public ProgressBar progressBar;
        public ImageView chatButton;
        
        public ImageView championIcon;
        public TextView championProgress;
        
        public View championContainer;
        public TextView championTitle;
        public TextView championValue;
        
        public FriendViewHolder(View view) {
            rankView = (TextView)view.findViewById(R.id.view_social_friend_item_rank);
            nicknameView = (TextView)view.findViewById(R.id.view_social_friend_item_nickname);
            avatarView = (RecyclingImageView)view.findViewById(R.id.view_social_friend_item_avatar);
            recyclingViews.add(avatarView);

            valueView = (TextView)view.findViewById(R.id.view_social_friend_item_num);
            progressBar = (ProgressBar)view.findViewById(R.id.view_social_friend_item_progress);
            
            chatButton = (ImageView)view.findViewById(R.id.view_social_friend_item_chat);
            
            championIcon = (ImageView) view.findViewById(R.id.view_social_friend_itme_rankchampion_icon);
            championProgress = (TextView) view.findViewById(R.id.texv_social_friend_champion_progress);
            
            championContainer = view.findViewById(R.id.view_social_friend_item_champion);
            championTitle = (TextView) view.findViewById(R.id.txtview_social_friend_item_champion_title);
            championValue = (TextView) view.findViewById(R.id.txtview_social_friend_item_champion_value);
            
            avatarView.setOnClickListener(avatarClickListener);
        }
    }
    
    /**
     * One listener instance is shared by all rows. It identifies the friend from the tag set in
     * getView, and does nothing when the tag is null or no FriendClickListener has been set.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof RecyclingImageView))
                return;
            
            Object tag = v.getTag();
            if (tag != null) {
                UserStatistics head = (UserStatistics)tag;
                if (null != friendClickListener) {
                    friendClickListener.onFriendClick(head.userId, head.nickname);
                }
            }
        }
    };
}
