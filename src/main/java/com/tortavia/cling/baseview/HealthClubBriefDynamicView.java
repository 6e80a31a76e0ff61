/*
 * Renders one entry of a club's activity feed: posting time, author avatar and nickname, post text
 * and an optional photo, all taken from a Post in setView. Images are fetched through
 * requestHelper only when it is set. Null text values leave the existing text in place, so a
 * reused view can keep an earlier post's content.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.Post;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.imagecache.RecyclingImageView;

import java.util.ArrayList;

public class HealthClubBriefDynamicView extends ClingBaseView {
    private static final String TAG = "HealthClubBriefDynamicView";

    private View rootView = null;
    private TextView timeText = null;
    private RecyclingImageView avatarImage = null;
    private TextView nickText = null;
    private TextView tipText = null;
    private RecyclingImageView photoImage = null;

    public HealthClubBriefDynamicView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LogUtil.enableTag(TAG);
        this.context = context;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.view_healthclubbrief_dynamicunit, null, true);
        this.timeText = (TextView) rootView.findViewById(R.id.Txtv_HealthClubBrief_ClubDynamicUnitTime);
        this.avatarImage = (RecyclingImageView) rootView.findViewById(R.id.Imgv_HealthClubBrief_ClubDynamicUnitUserAvatar);
        this.nickText = (TextView) rootView.findViewById(R.id.Txtv_HealthClubBrief_ClubDynamicUnitUserNickname);
        this.tipText = (TextView) rootView.findViewById(R.id.Txtv_HealthClubBrief_ClubDynamicUnitUserTip);
        this.photoImage = (RecyclingImageView) rootView.findViewById(R.id.Imgv_HealthClubBrief_ClubDynamicUnitPhoto);
        this.addView(rootView);
    }

    /**
     * timestamp is in seconds, matching TimeUtils.getCurrentSeconds.
     */
    private void setTime(long timestamp) {
        String str;

        // Posts from today show the time of day, older ones the date
        if (timestamp >= TimeUtils.getDayBeginTime(TimeUtils.getCurrentSeconds())) {
            str = TimeUtils.getRelativeTime(timestamp);
        } else {
            str = TimeUtils.formatMonthDayText(timestamp);
        }
        timeText.setText(str);
    }

    private void setTipContent(String tipContent) {
        // A null content leaves the previous text showing.
        if (tipContent != null) {
            tipText.setText(tipContent);
        }
    }

    /**
     * imgUrl may hold a single URL string or an ArrayList of them, and from a list only the first
     * element is loaded. An empty list or any other type yields no request, and a null imgUrl only
     * logs.
     */
    private void setTipPhoto(Post clingMedal) {
        String strImgUrl = null;
        if (clingMedal.imgUrl != null) {
            if (clingMedal.imgUrl instanceof String) {
                strImgUrl = (String)clingMedal.imgUrl;
            } else if (clingMedal.imgUrl instanceof ArrayList) {
                ArrayList arrList = (ArrayList<String>)clingMedal.imgUrl;
                if (arrList != null && arrList.size() > 0) {
                    strImgUrl = (String)arrList.get(0);
                }
            }

            // The photo request matches the avatar request except for its final flag.
            if(requestHelper != null && strImgUrl != null){
                LogUtil.info(TAG, "strImgUrl is "+ strImgUrl);
                requestHelper.addImageRequest(photoImage, strImgUrl, networkListener, true, false);
            }
        }else
        {
            LogUtil.info(TAG, "cm.arrImgurl == null");
        }
    }

    private void setUserAvatar(String avatarUrl) {
        // Skips the request when requestHelper is not set or the URL is null, leaving the previous
        // image.
        if(requestHelper != null && avatarUrl != null){
            requestHelper.addImageRequest(avatarImage, avatarUrl, networkListener, true, true);
        }
    }

    private void setUserNick(String nick) {
        if (nick != null) {
            nickText.setText(nick);
        }
    }

    public void setView(Post item) {
        // The Post time is cast to long first, so any fractional part is dropped before the today
        // check.
        setTime((long) item.time);
        setUserAvatar(item.avatar);
        setUserNick(item.nickname);
        setTipContent(item.content);
        setTipPhoto(item);
    }
}
