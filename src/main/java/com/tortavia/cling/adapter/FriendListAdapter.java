/*
 * Binds UserProfile2 items into friend-list rows showing an avatar, a nickname and a follow
 * button. The button's text, color, icon and enabled state follow the relationship to that user.
 * One extra field depends on the mode passed at construction: level stars, steps, running distance
 * or location. A tap on the follow button reports the row's userId to the FollowListener set
 * through setFollowListener, and a tap on the row opens UserHomepageNewV2Activity with that id.
 * Rows reuse a FriendHolder kept in the view tag, so the bind resets button visibility and
 * listeners on each call.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.social.userhome.UserHomepageNewV2Activity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;

import java.util.List;
import java.util.Map;

/**
 * 好友列表适配器
 */

public class FriendListAdapter extends BaseListAdapter {
    /** 打印LOG用Tag */
    private final String logTag = FriendListAdapter.class.getSimpleName();

    private FollowListener followListener = null;
    /**
     * Selects the extra field in getView: 0 shows the level, 1 steps, 3 location with the gender
     * icon and 4 running distance. Any other value leaves those views as the layout or a recycled
     * row had them.
     */
    private int mode;

    public interface FollowListener {
        void onFollowClick(int userId);
    }

    /**
     * mode is fixed for the adapter's lifetime, since nothing else assigns it.
     */
    public FriendListAdapter(Context context, List<? extends Map<String, ?>> dataArray, int mode)
    {
        super(context, dataArray);

        LogUtil.register(logTag);
        this.mode = mode;
    }

    public void setFollowListener(FollowListener followListener)
    {
        this.followListener = followListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A holder is created only together with a new row and stored in its tag, so recycled rows
        // already carry one.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_plusyou_friendlistunit, null);
            FriendHolder holder = new FriendHolder(convertView);
            convertView.setTag(holder);
        }

        // Items must be UserProfile2. A null item leaves the row unbound, and any other type
        // throws ClassCastException at the cast below.
        Object object = getItem(position);
        if (convertView != null && object != null) {
            UserProfile2 friend = (UserProfile2) object;
            final FriendHolder holder = (FriendHolder)convertView.getTag();

            if (holder != null && holder instanceof FriendHolder) {
                // selfId comes from AppState.getCurrentUserId() and is compared with the row's userId
                // below to hide the follow button.
                int selfId = AppState.getInstance().getCurrentUserId();

                // Copied into a final local so that both click listeners created below capture
                // this row's id.
                final int userId = friend.userId;

                // A null or empty avatar URL shows the bundled default image instead of starting a
                // load.
                if (friend.avatar != null && friend.avatar.length() > 0)
                    loadImage(holder.avatar, friend.avatar, true, true);
                else
                    holder.avatar.setImageResource(R.drawable.user_default_2x);

                holder.nickname.setText( (friend.nickName) );

                // gender 1 picks the female icon and any other value the male one. The icon is
                // then hidden, and only mode 3 shows it again.
                int genderResId = (friend.gender == 1) ? R.drawable.gender_female_new : R.drawable.gender_male_new;
                holder.gender.setImageResource(genderResId);
                holder.gender.setVisibility(View.GONE);

                // Both follow views are made visible before the branches because a recycled row
                // may have hidden them for a self row.
                holder.followLayout.setVisibility(View.VISIBLE);
                holder.followText.setVisibility(View.VISIBLE);

                // The checks run in order: mutual friend first, then following, and self only when
                // neither holds. A self row that also reports isFriend therefore gets the
                // both-follow label, but the selfId check below still hides the button.
                if (friend.isFriend()) {
                    holder.followText.setText(context.getString(R.string.Txtv_Social_FollowAndFollowerList_BothFollow));
                    holder.followText.setTextColor(context.getResources().getColor(R.color.tortavia_comment_gray));
                    holder.followIcon.setImageResource(R.drawable.relationshipfriends_3x);
                }
                else if (friend.isFollowing()) {
                    holder.followText.setText(context.getString(R.string.Txtv_Social_FollowAndFollowerList_Followed));
                    holder.followText.setTextColor(context.getResources().getColor(R.color.tortavia_comment_gray));
                    holder.followIcon.setImageResource(R.drawable.relationshipfollowed_3x);
                }
                else if (friend.isSelf()) {
                    holder.followLayout.setVisibility(View.GONE);
                    holder.followText.setVisibility(View.GONE);
                }
                else {
                    // Not yet followed: blue text and the follow icon invite the user to follow.
                    holder.followText.setText(context.getString(R.string.Txtv_Social_FollowAndFollowerList_Follower));
                    holder.followText.setTextColor(context.getResources().getColor(R.color.tortavia_blue));
                    holder.followIcon.setImageResource(R.drawable.relationshipfollow_3x);
                }

                //关注的时候
                holder.followLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are dropped while no FollowListener is set. The listener is
                        // replaced on every bind, so a recycled row reports the user it now shows.
                        if (followListener != null)
                            followListener.onFollowClick(userId);
                    }
                });

                // Rows already followed reject taps. Mutual friends stay clickable unless
                // isFollowing also returns true for them.
                if (friend.isFollowing())
                    holder.followLayout.setEnabled(false);
                else
                    holder.followLayout.setEnabled(true);

                // A second self check, made against the logged-in id rather than the profile's own
                // flag, so the button is hidden when either check says the row is the current
                // user.
                if (selfId == userId)
                {//自关注不显示
                    holder.followLayout.setVisibility(View.GONE);
                    holder.followText.setVisibility(View.GONE);
                }

                //针对不同的模式显示不同的内容
                switch (mode)
                {
                    case 0://等级
                    {
                        holder.level.setVisibility(View.VISIBLE);
                        holder.levelLayout.setVisibility(View.VISIBLE);
                        holder.location.setVisibility(View.GONE);

                        // level2 is an int, so the label reads, for example, LV.5 when level2 is
                        // 5.
                        String level = String.valueOf(friend.level2);
                        if (level != null)
                        {
                            holder.level.setText("LV." + level);
                            ClingCommonUtil.showLevelStars(context, friend.level2, holder.levelLayout, 0, 8);
                        }
                    }
                    break;
                    case 1://步数
                    {
                        holder.location.setVisibility(View.VISIBLE);
                        holder.level.setVisibility(View.GONE);
                        holder.levelLayout.setVisibility(View.GONE);
                        holder.location.setTextColor(context.getResources().getColor(R.color.tortavia_walk));
                        // The steps spannable is built with the gray color, while the view's own
                        // text color set above is the walk color.
                        holder.location.setText( (ClingCommonUtil.buildIntSpannable(friend.steps, context.getResources().getColor(R.color.tortavia_comment_gray) )) );

                    }
                    break;
                    case 4://跑步
                    {
                        holder.location.setVisibility(View.VISIBLE);
                        holder.level.setVisibility(View.GONE);
                        holder.levelLayout.setVisibility(View.GONE);
                        holder.location.setTextColor(context.getResources().getColor(R.color.tortavia_mytrailrecord_distancecolor));
                        // Same structure as the steps case, but with the distance value and the
                        // trail distance color.
                        holder.location.setText( (ClingCommonUtil.buildValueSpannable(friend.distance, context.getResources().getColor(R.color.tortavia_comment_gray) )) );
                    }
                    break;
                    // Location mode hides the level views and shows the gender icon again. It
                    // leaves the location view's visibility and color as they were.
                    case 3:
                    {//默认隐藏等级view
                        holder.level.setVisibility(View.GONE);
                        holder.levelLayout.setVisibility(View.GONE);
                        //显示地址
                        holder.gender.setVisibility(View.VISIBLE);
                        holder.location.setText(friend.location);
                    }
                    break;
                    default:
                        break;
                }//end-switch mode

                // Rebound on each call so a recycled row opens the homepage of the user it now
                // shows; the id travels in the Bundle under "userid".
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("userid", userId);
                        ClingCommonUtil.startActivityWith(context, UserHomepageNewV2Activity.class, bundle);
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * ViewHolder模式优化代码
     */
    private class FriendHolder {
        public RecyclingImageView avatar = null; /*头像*/
        public TextView nickname = null; /*昵称*/
        public ImageView gender = null; /*性别*/
        public TextView location = null; /*位置*/
        public TextView followText = null; /*加关注按钮显示文字*/
        public TextView level = null;/*等级*/
        public RelativeLayout levelLayout = null; /*等级星星图*/

        public RelativeLayout followLayout = null; /*加关注按钮*/
        public ImageView followIcon = null; /*加关注按钮的图片*/

        /**
         * Looks up every child view once, when the row is inflated, so getView never calls
         * findViewById.
         */
        public FriendHolder(View convertView) {
            avatar = (RecyclingImageView)convertView.findViewById(R.id.Imgv_plusyou_FriendListUnit_Avatar);
            nickname = (TextView)convertView.findViewById(R.id.Txtv_plusyou_FriendListUnit_NickName);
            gender = (ImageView)convertView.findViewById(R.id.Imgv_plusyou_FriendListUnit_Gender);
            location = (TextView)convertView.findViewById(R.id.Txtv_plusyou_FriendListUnit_Location);
            followText = (TextView)convertView.findViewById(R.id.txtv_plusyou_FriendListUnit_ItemFollow);
            level = (TextView)convertView.findViewById(R.id.txtv_plusyou_FriendListUnit_level);
            levelLayout = (RelativeLayout)convertView.findViewById(R.id.Rlay_plusyou_FriendListUnit_UserLevel);

            followLayout = (RelativeLayout)convertView.findViewById(R.id.Rlay_plusyou_FriendListUnit_ItemFollow);
            followIcon = (ImageView)convertView.findViewById(R.id.imgv_plusyou_FriendListUnit_ItemFollow);
        }
    }
}
