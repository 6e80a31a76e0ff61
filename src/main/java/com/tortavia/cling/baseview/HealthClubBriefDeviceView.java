/*
 * Shows one member's device sync row: avatar, nickname and a sync time line, all filled from a
 * group sync entry through setView. The avatar is requested only when requestHelper is set.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.GroupDetail;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.imagecache.RecyclingImageView;

import java.util.Locale;

public class HealthClubBriefDeviceView extends ClingBaseView {
    private static final String TAG = "HealthClubBriefDeviceView";

    private View rootView = null;
    private RecyclingImageView avatarImage = null;
    private TextView nickText = null;
    private TextView syncTimeText = null;

    public HealthClubBriefDeviceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LogUtil.enableTag(TAG);
        this.context = context;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.view_healthclubbrief_deviceunit, null, true);
        this.avatarImage = (RecyclingImageView) rootView.findViewById(R.id.Imgv_HealthClubBrief_DeviceStateUserAvatar);
        this.nickText = (TextView) rootView.findViewById(R.id.Txtv_HealthClubBrief_DeviceStateUserNickname);
        this.syncTimeText = (TextView) rootView.findViewById(R.id.Txtv_HealthClubBrief_DeviceStateSyncTime);
        this.addView(rootView);
    }

    /**
     * A null device type blanks the line. Otherwise it reads as type, a colon, the relative time
     * from TimeUtils plus a space, then the unit string resource.
     */
    private void setSyncTime(String type, long timestamp) {
        String strSyncTime;
        String strActiviTime = TimeUtils.getRelativeTime(timestamp) + " ";
        strSyncTime = type != null ? String.format(Locale.US, "%s : %s%s", type, strActiviTime,
                getResources().getString(R.string.TEXT_SYNC_TIME_UNIT_FORMAT_TIME_HM)) : "";
        this.syncTimeText.setText(strSyncTime);
    }

    private void setUserAvatar(String avatarUrl) {
        // With no requestHelper or no URL, nothing is requested and the previous image stays.
        if(requestHelper != null && avatarUrl != null){
            requestHelper.addImageRequest(avatarImage, avatarUrl, networkListener, true, true);
        }
    }

    private void setUserNick(String nick) {
        // A null nickname leaves whatever text the field already had.
        if (nick != null) {
            nickText.setText(nick);
        }
    }

    /**
     * Each field is set on its own, so a missing avatar URL or nickname skips only that field.
     */
    public void setView(GroupDetail.GroupSyncEntry item) {
        setUserAvatar(item.avatar);
        setUserNick(item.nickname);
        setSyncTime(item.device, item.syncTime);
        return;
    }
}
