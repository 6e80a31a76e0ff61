/*
 * Detail page whose onCreate, after the base setup in super.onCreate, sets a fixed navigation
 * title and copies a campaign's title, content and reward into three text views; its data hooks
 * are empty.
 */
package com.tortavia.cling.social;

import android.os.Bundle;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.model.community.Campaign;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.LogUtil;

/**
 * Shows the title, content and reward of ImageCacheManager's currentCampaign. The record is read
 * once in onCreate, so a record set later is not shown.
 */
public class SocialSportsAwards extends ClingFinalBaseActivity
{
    private TextView titleView, contentView, awardView;
    private static final String TAG = SocialSportsAwards.class.getSimpleName();

    @Override
    protected void initData()
    {
    }

    @Override
    protected void loadData()
    {
    }

    @Override
    protected void initNavigationBar()
    {
        // Assigned here because onCreate sets its title right after super.onCreate.
        navigationBarView = (NavigationBarView)findViewById(R.id.cling_social_sport_award_navigation_bar_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /* log */
        LogUtil.trace(TAG);

        // Marks this activity as a non-main page for the base class.
        isMainPage = false;

        /* Navi Bar */
        navigationBarView.setNavTitle(R.string.TEXT_SOCIAL_SPORT_AWARDS_PAGE_TITLE);

        /* Views */
        titleView = (TextView)findViewById(R.id.social_sport_award_title_details);
        contentView = (TextView)findViewById(R.id.social_sport_award_content_details);
        awardView = (TextView)findViewById(R.id.social_sport_award_award_details);

        // With no campaign, the three views keep the text from the layout.
        Campaign campaign = ImageCacheManager.getInstance().currentCampaign;

        if (campaign != null)
        {
            // Only the campaign is null-checked, so superInfo must be set whenever a campaign is.
            titleView.setText(campaign.superInfo.title);
            contentView.setText(campaign.superInfo.content);
            awardView.setText(campaign.reward);
        }
    }

    @Override
    protected void setActivityContentLayout()
    {
        setContentView(R.layout.activity_social_super_awards);
    }

}
