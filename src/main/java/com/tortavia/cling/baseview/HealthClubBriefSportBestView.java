/*
 * Shows one best-performer card in a club brief: the period title, a medal icon, the member's
 * avatar and nickname, and a grouped score. setView takes a rank entry and a period code and fills
 * each widget through its own setter. Setters that get null input leave their widget unchanged.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.GroupDetail;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;

import java.text.DecimalFormat;

public class HealthClubBriefSportBestView extends ClingBaseView {
    private static final String TAG = "HealthClubBriefSportBestView";

    private View rootView = null;
    private TextView titleText = null;
    private RecyclingImageView avatarImage = null;
    private TextView nickText = null;
    private TextView scoreText = null;
    private ImageView iconImage = null;

    public HealthClubBriefSportBestView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LogUtil.enableTag(TAG);
        this.context = context;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.view_healthclubbrief_sportbestunit, null, true);
        this.titleText = (TextView) rootView.findViewById(R.id.Txtv_HealthClubBrief_SportBestTitle);
        this.avatarImage = (RecyclingImageView) rootView.findViewById(R.id.Imgv_HealthClubBrief_SportBestUserAvavar);
        this.nickText = (TextView) rootView.findViewById(R.id.Txtv_HealthClubBrief_SportBestUserNickname);
        this.scoreText = (TextView) rootView.findViewById(R.id.Txtv_HealthClubBrief_SportBestUserScore);
        this.iconImage = (ImageView) rootView.findViewById(R.id.Imgv_HealthClubBrief_SportBestIcon);
        this.addView(rootView);
    }

    /**
     * Code 1 titles the card as day, 2 as week, and any other code, including 0 or negative
     * values, as month.
     */
    private void setBestType(int type) {
        String day;
        switch (type) {
            case 1:
                day = getResources().getString(R.string.Text_Unit_Day);
                break;
            case 2:
                day = getResources().getString(R.string.Text_Unit_Week);
                break;
            default:
                day = getResources().getString(R.string.Text_Unit_Month);
                break;
        }

        titleText.setText(day);
        return;
    }

    /**
     * The default label falls through into case 1, so any rank other than 2 or 3, such as 0 or 4,
     * shows the gold medal.
     */
    private void setChampion(int rank) {
        switch (rank) {
            default:
            case 1:
                iconImage.setImageDrawable(getResources().getDrawable(R.drawable.groupbrief_gold_3x));
                break;
            case 2:
                iconImage.setImageDrawable(getResources().getDrawable(R.drawable.groupbrief_silver_3x));
                break;
            case 3:
                iconImage.setImageDrawable(getResources().getDrawable(R.drawable.groupbrief_bronze_3x));
                break;
        }
        return;
    }

    private void setUserAvatar(String avatarUrl) {
        // With no requestHelper or a null URL, nothing is requested and the previous avatar stays.
        if(requestHelper != null && avatarUrl != null){
            requestHelper.addImageRequest(avatarImage, avatarUrl, networkListener, true, true);
        }
    }

    private void setUserNick(String nick) {
        // A null nickname keeps the existing text.
        if (nick != null) {
            nickText.setText(nick);
        }
    }

    /**
     * The #,### pattern groups digits in threes using the default locale's separator, so 1234567
     * becomes 1,234,567 in an English locale and 0 stays 0. A negative score gets a leading minus
     * sign.
     */
    private void setUserScore(int score) {
        DecimalFormat clingScoreFormat = null;
        String strScore = null;
        clingScoreFormat = new DecimalFormat("#,###");
        strScore = clingScoreFormat.format(score);
        scoreText.setText(strScore);
        return;
    }

    /**
     * rank picks the medal, and param is the score that is shown; bestType titles the period.
     */
    public void setView(GroupDetail.RankEntry item, int bestType) {
        setBestType(bestType);
        setChampion(item.rank);
        setUserAvatar(item.avatar);
        setUserNick(item.nickname);
        setUserScore(item.param);
        return;
    }

}
