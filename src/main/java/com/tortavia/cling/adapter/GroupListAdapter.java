/*
 * Fills one row of a group list from a map of string keys. It loads the group avatar, the group
 * name and the latest member's avatar, and builds a "name time unit" sync line. getView reuses a
 * view holder stored in the row's tag. The row background is highlighted when the map's
 * "alwaysOnTop" flag is true.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.imagecache.RecyclingImageView;

import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class GroupListAdapter extends BaseListAdapter {
	 private static final String TAG = "l";
	 
	 /**
	  * The context passed to super is assigned again here. getView inflates through this field and
	  * reads resources from it.
	  */
	 public GroupListAdapter(Context context,List<? extends Map<String, ?>> data) {
         super(context, data);
         LogUtil.trace(TAG);
         
         this.context = context;
     }
	 
	 /**
	  * Holds the row's child views so a recycled row is rebound without repeated findViewById
	  * calls.
	  */
	 private class GroupListViewHolder {
         RecyclingImageView avatarView;
         TextView timeView;
         RecyclingImageView memberAvatarView;
         TextView groupNameView;
         ImageView navIcon;//group navigator icon;

         public GroupListViewHolder(View view) {
             avatarView = (RecyclingImageView)view.findViewById(R.id.Imgv_Social_grouplist_ItemAvatar);
             memberAvatarView=(RecyclingImageView)view.findViewById(R.id.Imgv_Social_grouplist_memberAvatar);
             timeView = (TextView)view.findViewById(R.id.Txtv_Social_grouplist_ItemTime);
             groupNameView=(TextView)view.findViewById(R.id.Txtv_Social_grouplist_ItemGroupname);
             navIcon=(ImageView)view.findViewById(R.id.Imgv_Social_grouplist_ItemNavtoDetail);
         }
     }
	 
	//data key
	private String itemKeys[]={"strItemAvatar","strItemName","strLstUsrAvatar",
			"strLstUsrName","lLstSyncTime","strLstUsrId","nGroupId"};
	
	//override getView method
    @Override
    public View getView(int position, View view, ViewGroup parent) {
            // New rows are inflated and tagged with a holder. Recycled rows already carry one.
            if(view == null){
                view = LayoutInflater.from(context).inflate(R.layout.view_social_grouplist_item, null);
                GroupListViewHolder holder = new GroupListViewHolder(view);
                view.setTag(holder);
            }
            Object data = getItem(position);
                    
            // A missing item returns the view unbound, so it may still show whatever a previous
            // row put in it.
            if (view == null || data==null  )
                return view;
          
            @SuppressWarnings("unchecked")
			Map<String,?> groupdata=(Map<String, ?>)data;
    
            //设置头像 
            String imgUrl=ClingCommonUtil.getString(groupdata, itemKeys[0]);
            // The holder is read after the avatar URL lookup. It always exists here because every
            // inflated row is tagged before this point.
            GroupListViewHolder holder = (GroupListViewHolder) view.getTag();
            loadImage(holder.avatarView, imgUrl,true,false);
           
            //设置grouname
            String groupname=ClingCommonUtil.getString(groupdata, itemKeys[1]);
            holder.groupNameView.setText(groupname);
            
            //设置头像 
            String memberavatar=ClingCommonUtil.getString(groupdata, itemKeys[2]);
            // Keys are taken from itemKeys by index: 0 group avatar, 1 group name, 2 last member
            // avatar, 3 last member name, 4 last sync time.
            loadImage(holder.memberAvatarView, memberavatar,true,true);
           		
           //set lastsynctime
            String tempStr=ClingCommonUtil.getString(groupdata, itemKeys[3])
            		+" "+TimeUtils.formatDateTime(ClingCommonUtil.getLong(groupdata, itemKeys[4]))+
            		" "+context.getResources().getString(R.string.TEXT_SYNC_TIME_UNIT_FORMAT_TIME_HM);

            // The sync line joins the last member's name, the formatted key-4 timestamp and the
            // unit string with single spaces.
            holder.timeView.setText(tempStr);
            // Both branches set the background, so a recycled pinned row does not keep its
            // highlight when reused for an unpinned group.
            if (ClingCommonUtil.getBoolean(groupdata, "alwaysOnTop")) {
            	view.setBackgroundColor(context.getResources().getColor(R.color.tortavia_background_comment));
            } else {
            	view.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            return view;
    }

    }
