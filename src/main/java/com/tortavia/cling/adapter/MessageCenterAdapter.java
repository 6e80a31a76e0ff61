/*
 * Fills the message-center list with four kinds of rows, chosen by getItemViewType. Type 0 is a
 * fixed entry built from icon and title resources. Type 1 is a pending friend request from a
 * UserProfile2. Type 2 is a notice from a ContactInfo with a message count, and type 3 is a chat
 * session. Types 1 to 3 share one layout and NetworkItemHolder, while type 0 has its own layout
 * and FixedItemHolder. Each bind of a type 1 or type 2 row also passes the shown user or contact
 * to the shared MsgHistoryTable.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.ChatSession;
import com.tortavia.cling.model.community.ContactInfo;
import com.tortavia.cling.social.messagecenter.MessageCenterActivity;
import com.tortavia.cling.util.MsgHistoryTable;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;

import java.util.List;
import java.util.Map;

/**
 * 消息中心列表适配器
 */

public class MessageCenterAdapter extends BaseListAdapter {
    private MsgHistoryTable helper;

    public MessageCenterAdapter(Context context, List<? extends Map<String, ?>> dataArray)
    {
        super(context, dataArray);
        // Shared table obtained from MsgHistoryTable.getInstance(). getView hands it each pending
        // friend and each notice it binds.
        helper = MsgHistoryTable.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type decides both which layout is inflated and how the item is cast, so a recycled
        // convertView has to carry the holder class that matches this type.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type)
            {
                case 0:
                {//固定Item
                    convertView = inflater.inflate(R.layout.view_social_message_fix_item, null);
                    FixedItemHolder holder = new FixedItemHolder(convertView);
                    convertView.setTag(holder);
                }
                break;
                case 1:
                    convertView = inflater.inflate(R.layout.view_social_message_network_item, null);
                    // The holder variable declared here stays in scope for cases 2 and 3, because
                    // all cases of a switch share one block. Those cases assign it instead of
                    // declaring a new one.
                    NetworkItemHolder holder = new NetworkItemHolder(convertView);
                    convertView.setTag(holder);
                    break;
                case 2:
                case 3:
                    convertView = inflater.inflate(R.layout.view_social_message_network_item, null);
                    holder = new NetworkItemHolder(convertView);
                    convertView.setTag(holder);
                    break;
                // Type 4 and unknown types inflate nothing, so when no convertView was passed in,
                // the method returns null.
                case 4:
                default:
                    break;
            }
        }

        if (convertView != null)
        {
            Object object = getItem(position);

            if (object != null)
            {
                switch (type)
                {
                    case 0:
                    {//固定Item
                        FixedItemHolder holder = (FixedItemHolder)convertView.getTag();
                        // Fixed items are cast without an instanceof check. Types 1 to 3 check
                        // first and simply leave the row unbound when the class does not match.
                        MessageCenterActivity.FixedItem fixedItem = (MessageCenterActivity.FixedItem)object;
                        holder.logo.setImageResource(fixedItem.iconRes);
                        holder.title.setText(fixedItem.titleRes);
                    }
                    break;
                    case 1://Item of pending friend
                    {
                        if (object instanceof UserProfile2)
                        {
                            NetworkItemHolder holder = (NetworkItemHolder)convertView.getTag();
                            UserProfile2 friend = (UserProfile2)object;

                            loadImage(holder.avatar, friend.avatar, true, true);
                            // memberName is shown instead when there is no nickName.
                            if (friend.nickName != null)
                                holder.nickname.setText(friend.nickName);
                            else
                                holder.nickname.setText(friend.memberName);

                            String message = friend.verify;
                            // With a verify note such as "hi", the text becomes "hi- " followed by
                            // the need-pass string. Without a note, only the need-pass string is
                            // shown.
                            if (message != null)
                                holder.message.setText(friend.verify + "- " + context.getString(R.string.TEXT_SOCIAL_MESSAGE_CENTER_NEED_PASS_MESSAGE));
                            else
                                holder.message.setText(R.string.TEXT_SOCIAL_MESSAGE_CENTER_NEED_PASS_MESSAGE);


                            // This runs on every bind, so scrolling a pending-friend row back into
                            // view passes the same user to the table again.
                            helper.addFromUserInfo(friend);
                        }
                    }
                    break;
                    case 2://Item of pending Request
                    {
                        if (object instanceof ContactInfo)
                        {
                            NetworkItemHolder holder = (NetworkItemHolder)convertView.getTag();
                            ContactInfo contact = (ContactInfo)object;

                            loadImage(holder.avatar, contact.avatar, true, true);
                            if (contact.nickname != null)
                                holder.nickname.setText(contact.nickname);
                            else
                                holder.nickname.setText("");

                            String text = context.getResources().getString(R.string.TEXT_SOCIAL_MESSAGE_CENTER_SEND_MESSAGE_COUNT);

                            // The resource string is a format pattern, and msgCount is substituted
                            // into it, for example 3.
                            holder.message.setText(String.format(text, contact.msgCount));

                            // As in the friend case, each bind hands the contact to the history
                            // table.
                            helper.addFromNotice(contact);
                        }
                    }
                    break;
                    case 3://Item of chat session
                    {
                        if (object instanceof ChatSession)
                        {
                            NetworkItemHolder holder = (NetworkItemHolder)convertView.getTag();
                            ChatSession session = (ChatSession)object;

                            loadImage(holder.avatar, session.avatar, true, true);
                            if (session.name != null)
                                holder.nickname.setText(session.name);
                            else
                                holder.nickname.setText("");

                            // A session with a null or empty last message shows the new-friend
                            // text, formatted with the session name, instead of a blank line.
                            if ((session.message==null) || (session.message.length()==0))
                            {
                                String text = context.getResources().getString(R.string.TEXT_SOCIAL_MESSAGE_CENTER_NEW_FRIEND_READY);
                                holder.message.setText(String.format(text, session.name));
                            }
                            else
                                holder.message.setText(session.message);

                        }
                    }
                    break;
                    case 4:
                    default:
                        break;
                }
            }
        }

        return convertView;
    }

    /**
     * ViewHolder模式优化代码
     */
    private class FixedItemHolder
    {
        ImageView logo;
        TextView title;
        TextView subtitle;

        public FixedItemHolder(View convertView)
        {
            logo = (ImageView)convertView.findViewById(R.id.view_social_message_fixed_item_logo);
            title = (TextView)convertView.findViewById(R.id.view_social_message_fixed_item_title);
            subtitle = (TextView)convertView.findViewById(R.id.view_social_message_fixed_item_subtitle);
        }
    }

    /**
     * Shared by types 1, 2 and 3, because all three inflate the same network-item layout.
     */
    private class NetworkItemHolder
    {
        RecyclingImageView avatar;
        TextView nickname;
        TextView message;

        public NetworkItemHolder(View convertView)
        {
            avatar = (RecyclingImageView)convertView.findViewById(R.id.view_social_message_center_item_avatar);
            nickname = (TextView)convertView.findViewById(R.id.view_social_message_center_item_nickname);
            message = (TextView)convertView.findViewById(R.id.view_social_message_center_item_message);
        }
    }

}
