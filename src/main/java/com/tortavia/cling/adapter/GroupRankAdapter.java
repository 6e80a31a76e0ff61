/*
 * Binds one row of a group ranking from a map of values and styles it by sport type. getView
 * copies the row's rank, value, maximum, type and nickname into instance fields. It then sets the
 * shared parts (avatar, rank text, trophy icon) and hands off to one of four bind methods. Each
 * bind method reads those fields to style the first-ranked row as a champion or draw a percentage
 * bar for the others. Tapping a row opens that user's homepage.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.social.userhome.UserHomepageNewV2Activity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.imagecache.RecyclingImageView;

import java.util.List;
import java.util.Map;

public class GroupRankAdapter extends BaseListAdapter {
    
    /**
     * The fields from rank to nickname are per-row scratch state. getView overwrites them before
     * each bind, so the bind methods see only the row currently being drawn and must be called
     * only from getView after they are set.
     */
    int rank ;
    String avatarUrl ;
    int paramValue ;
    int sportType;
    int maxParamValue ;
    String nickname ;
    private static final String TAG = "m";
    
    /**
     * Passes the resource, from and to arrays through to the base adapter. getView still inflates
     * its own fixed layout.
     */
    public GroupRankAdapter(Context context,List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
        super(context, data,resource,from,to);
        LogUtil.trace(TAG);
             
        this.context = context;
    }
    
    /**
     * View cache for one ranking row, stored in the row's tag when the row is first inflated.
     */
    private class GroupRankViewHolder {
        public RelativeLayout itemRoot=null;
        public ImageView championIcon=null;
        public TextView rankText=null;
        public RelativeLayout personLayout=null;
        public RecyclingImageView avatarView=null;
        public RelativeLayout championLayout=null;
        public TextView nicknameView=null;
        public TextView championTitle=null;
        public TextView championNum=null;
        public TextView sportNumView=null;
        public ProgressBar progressBar=null;
       
        public GroupRankViewHolder(View view) {
            itemRoot=(RelativeLayout)view.findViewById(R.id.Rlay_Social_Group_Statistics_RankPage_Item);
            championIcon = (ImageView)view.findViewById(R.id.Imgv_Social_Group_Statistics_RankPage_ItemChampionIcon);
            rankText=(TextView)view.findViewById(R.id.Txtv_Social_Group_Statistics_RankPage_ItemRank);
            personLayout=(RelativeLayout)view.findViewById(R.id.Rlay_Social_Group_Statistics_RankPage_ItemPerson);
            avatarView=(RecyclingImageView)view.findViewById(R.id.Imgv_Social_Group_Statistics_RankPage_ItemAvatar);
            championLayout=(RelativeLayout)view.findViewById(R.id.Rlay_Social_Group_Statistics_RankPage_ItemChampionContent);
            nicknameView= (TextView)view.findViewById(R.id.Txtv_Social_Group_Statistics_RankPage_ItemNickname);
            championTitle= (TextView)view.findViewById(R.id.Txtv_Social_Group_Statistics_RankPage_ItemChampionTitle);
            championNum=(TextView)view.findViewById(R.id.Txtv_Social_Group_Statistics_RankPage_ItemChampionNum);
            sportNumView=(TextView)view.findViewById(R.id.Txtv_Social_Group_Statistics_RankPage_ItemSportNum);
            progressBar=(ProgressBar)view.findViewById(R.id.Pbar_Social_Group_Statistics_RankPage_ItemPercent);
        }
    }
    
    /**
     * The overall mode shows the raw value as plain text and never a progress bar or champion
     * panel. Rank 1 differs only by white bold text and a gradient background.
     */
    private void bindOverall(GroupRankViewHolder holder ) {
        LogUtil.debug(TAG, "setOverAll is in");
        
        // The non-champion branch resets colour, bold flag and background, because a recycled view
        // may have been a rank-1 row.
        if (rank == 1) {
            holder.nicknameView.setTextColor(context.getResources().getColor(R.color.white));
            holder.nicknameView.getPaint().setFakeBoldText(true);
          
            holder.sportNumView.setVisibility(View.VISIBLE);
            holder.sportNumView.setText(String.valueOf(paramValue));
            holder.sportNumView.setTextColor(context.getResources().getColor(R.color.white));
            holder.progressBar.setVisibility(View.GONE);
            holder.personLayout.setBackground(context.getResources().getDrawable(R.drawable.gradient_group_overall_championbg));

        }else {
            holder.nicknameView.setTextColor(context.getResources().getColor(R.color.tortavia_font_black));//使用黑色
            holder.nicknameView.getPaint().setFakeBoldText(false);
            
            holder.sportNumView.setVisibility(View.VISIBLE);
            holder.sportNumView.setText(String.valueOf(paramValue));
            holder.sportNumView.setTextColor(context.getResources().getColor(R.color.social_group_statistics_step_active_color));
            holder.progressBar.setVisibility(View.GONE);
            holder.personLayout.setBackground(null);
        }
    }
    
    
    /**
     * In step mode, rank 1 shows the champion panel with the value highlighted in white and hides
     * the number and bar. Other ranks show a bar and a coloured number.
     */
    private void bindSteps(GroupRankViewHolder holder) {
           
        if (rank == 1) {
            holder.nicknameView.setTextColor(context.getResources().getColor(R.color.white));
            holder.nicknameView.getPaint().setFakeBoldText(true);
            
            holder.championLayout.setVisibility(View.VISIBLE);
            holder.championTitle.setTextColor(context.getResources().getColor(R.color.white));
            holder.championTitle.setText(R.string.Txtv_Social_Group_Statistics_RankPageFriendItemChampionStepTitle);
            
            SpannableStringBuilder styledText = ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatValueDefault(3, paramValue), 9, Color.WHITE);

            holder.championNum.setText(styledText);
            holder.sportNumView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.personLayout.setBackground(context.getResources().getDrawable(R.drawable.gradient_group_step_championbg));

        }else {
            
            // The percent is computed in float and then truncated. For example, 4500 / 6000 × 100
            // gives 75. If nItemParamMax was absent, getInt's result is the divisor.
            int nProgressValue=(int)(((float)paramValue / (float)maxParamValue)*100);// 利用百分比进行重新赋值
             holder.progressBar.setVisibility(View.VISIBLE);
             holder.progressBar.setProgress(nProgressValue);
             
             holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.group_rankstepitem_progressbarbg));
             SpannableStringBuilder styledText = ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatValueDefault(3, paramValue), 9,
            		 context.getResources().getColor(R.color.social_group_statistics_step_active_color));

             holder.sportNumView.setText(styledText);//设置运动步数
             holder.sportNumView.setVisibility(View.VISIBLE);
             holder.nicknameView.setTextColor(context.getResources().getColor(R.color.tortavia_font_black));
             holder.nicknameView.getPaint().setFakeBoldText(false);
             holder.personLayout.setBackground(null);
             holder.sportNumView.setTextColor(context.getResources().getColor(R.color.social_group_statistics_step_active_color));
            }
        }
    
    /**
     * Sleep mode follows the same split as step mode. The value is formatted as hours and minutes
     * and uses the sleep colours and drawables.
     */
    private void bindSleep(GroupRankViewHolder holder) {
        
        if (rank == 1) {
            holder.nicknameView.setTextColor(context.getResources().getColor(R.color.white));
            holder.nicknameView.getPaint().setFakeBoldText(true);
            
            holder.championLayout.setVisibility(View.VISIBLE);
            holder.championTitle.setTextColor(context.getResources().getColor(R.color.white));
            holder.championTitle.setText(R.string.Txtv_Social_Group_Statistics_RankPageFriendItemChampionSleepTitle);
        
            SpannableStringBuilder styledText = ClingCommonUtil.buildHighlightedText(TimeUtils.formatHourMinuteCn(paramValue), 9, Color.WHITE);
            holder.championNum.setText(styledText);

            holder.sportNumView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.personLayout.setBackground(context.getResources().getDrawable(R.drawable.gradient_group_sleep_championbg));

        } else {
            
            // The same float percentage as in step mode, truncated to an int before it is given to
            // the bar.
            int nProgressValue=(int)(((float)paramValue / (float)maxParamValue)*100);// 利用百分比进行重新赋值
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(nProgressValue);
            
            holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.group_ranksleepitem_progressbarbg));
            holder.sportNumView.setVisibility(View.VISIBLE);
            holder.nicknameView.setTextColor(context.getResources().getColor(R.color.tortavia_font_black));
            holder.nicknameView.getPaint().setFakeBoldText(false);
            holder.personLayout.setBackground(null);
            SpannableStringBuilder styledText = ClingCommonUtil.buildHighlightedText(TimeUtils.formatHourMinuteCn(paramValue), 9,
            		context.getResources().getColor(R.color.social_group_statistics_sleep_toomuchsleep_color));

            holder.sportNumView.setText(styledText);
            holder.sportNumView.setTextColor(context.getResources().getColor(R.color.social_group_statistics_sleep_toomuchsleep_color));

        }
    }
        
    /**
     * Calorie mode follows the same split again, formatting through formatValueDefault with 4
     * instead of step mode's 3, and using the calorie colours.
     */
    private void bindCalories(GroupRankViewHolder holder) {
           
        if (rank == 1) {
            holder.nicknameView.setTextColor(context.getResources().getColor(R.color.white));
            holder.nicknameView.getPaint().setFakeBoldText(true);
            
            holder.championLayout.setVisibility(View.VISIBLE);
            holder.championTitle.setTextColor(context.getResources().getColor(R.color.white));
            holder.championTitle.setText(R.string.Txtv_Social_Group_Statistics_RankPageFriendItemChampionCalTitle);
            
            SpannableStringBuilder styledText = ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatValueDefault(4, paramValue), 9, Color.WHITE);
            holder.championNum.setText(styledText);

            holder.sportNumView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.personLayout.setBackground(context.getResources().getDrawable(R.drawable.gradient_group_cal_championbg));
        } else {
            
            // The same truncated percentage: paramValue over maxParamValue, times 100.
            int nProgressValue=(int)(((float)paramValue / (float)maxParamValue)*100);// 利用百分比进行重新赋值

            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(nProgressValue);
            
            holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.group_rankcalitem_progressbarbg));
            holder.sportNumView.setVisibility(View.VISIBLE);
            holder.nicknameView.setTextColor(context.getResources().getColor(R.color.tortavia_font_black));
            holder.nicknameView.getPaint().setFakeBoldText(false);
            holder.personLayout.setBackground(null);
            
            SpannableStringBuilder styledText = ClingCommonUtil.buildHighlightedText(ClingCommonUtil.formatValueDefault(4, paramValue), 9,
            		context.getResources().getColor(R.color.social_group_statistics_cal_active_color));

            holder.sportNumView.setText(styledText);
            holder.sportNumView.setTextColor(context.getResources().getColor(R.color.social_group_statistics_cal_active_color));

        }
    }
        
    @Override
    public View getView(int position, View view, ViewGroup parent) {
            
            // A fresh row is inflated and tagged with its holder only when nothing is recycled.
            if(view == null){
                view = LayoutInflater.from(context).inflate(R.layout.view_group_friendsrank_listitem, null);
                GroupRankViewHolder holder = new GroupRankViewHolder(view);
                view.setTag(holder);
                
            }
            Object data = getItem(position);
                    
            if (view == null || data==null  )
                return view;
          
            @SuppressWarnings("unchecked")
			Map<String,?> map=(Map<String,?>)data;
    
            GroupRankViewHolder holder=(GroupRankViewHolder)view.getTag();
            // The rank comes from the map's "nItemRank", not from the list position, so the trophy
            // and champion styling follow the data's ordering.
            rank = ClingCommonUtil.getInt(map, "nItemRank"); //排序
            avatarUrl=ClingCommonUtil.getString(map, "strItemAvatar"); //头像
            paramValue=ClingCommonUtil.getInt(map, "nItemParam"); //运动参数
            sportType=ClingCommonUtil.getInt(map, "nItemSportType"); //类别
            maxParamValue=ClingCommonUtil.getInt(map, "nItemParamMax"); //最大值
            nickname=ClingCommonUtil.getString(map, "strItemNickname");//名字
            
            loadImage(holder.avatarView, avatarUrl,true,true);
            holder.rankText.setText(String.valueOf(rank)); //设置运动排名
            holder.nicknameView.setText(nickname); //设置名字
            // Hides the champion panel and shows the bar before dispatching. The bind methods then
            // switch these on or off per rank.
            holder.championLayout.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);

        //set championIcon
        switch (rank) {
          case 1:
            holder.championIcon.setVisibility(View.VISIBLE);
            holder.championIcon.setImageResource(R.drawable.social_friend_champion_icon_3x);
            break;
          case 2:
            holder.championIcon.setVisibility(View.VISIBLE);
            holder.championIcon.setImageResource(R.drawable.social_friend_secondcup_icon_3x);
            break;
          case 3:
            holder.championIcon.setVisibility(View.VISIBLE);
            holder.championIcon.setImageResource(R.drawable.social_friend_thirdcup_icon_3x);
            break;
          default:
            holder.championIcon.setVisibility(View.INVISIBLE);
        }
        //设置四种布局样式
        if (sportType == 0) {
          bindOverall(holder);
        } else if (sportType == 1) {
          bindSteps(holder);
        } else if (sportType == 2) {
          bindSleep(holder);
        } else if (sportType == 3) {
          bindCalories(holder);
        }
        // A new listener is attached on every bind. It captures this row's map, so a tap passes
        // that row's "nItemUserId" as the "userid" extra to the homepage activity.
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Bundle bundle = new Bundle();
            int userid = ClingCommonUtil.getInt(map, "nItemUserId");
            LogUtil.debug(TAG, "userid is " + userid);
            bundle.putInt("userid", userid);
            ClingCommonUtil.startActivityWith(context, UserHomepageNewV2Activity.class, bundle);
          }
        });
        
        return view;
    }
    
}
