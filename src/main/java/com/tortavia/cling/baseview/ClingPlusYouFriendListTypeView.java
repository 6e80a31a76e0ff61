/*
 * Builds a header card for one friend-list category, inflating a fixed layout into this view and
 * holding references to its icon, title, city label, avatar row and two rows of three text slots.
 * setFriendListType chooses which row or the city label is visible and sets the icon and title.
 * setAvatars, setHottestValue and setMostActiveLevel then fill those areas from the first three
 * UserBrief entries. A tap on the nav image reports the current friendListType to the registered
 * OnNavClickListener. setNetworkResponse should run before setAvatars, because the listener is
 * handed to each image request when that request is issued.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.community.UserBrief;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;

public class ClingPlusYouFriendListTypeView extends ClingBaseView {
    private static final String logTag = "ClingPlusYouFriendListTypeView";
    private View rootView = null;
    private ImageView iconImage = null;
    private TextView titleText = null;
    private ImageView navImage = null;
    private TextView cityText = null;
    private RelativeLayout avatarsLayout = null;
    private RelativeLayout hottestLayout = null;
    private RelativeLayout mostActiveLayout = null;
    private TextView mostActiveText1 = null;
    private TextView mostActiveText2 = null;
    private TextView mostActiveText3 = null;
    private TextView mostActiveLevelText1 = null;
    private TextView mostActiveLevelText2 = null;
    private TextView mostActiveLevelText3 = null;
    private OnNavClickListener navListener = null;
    private ResponseListener networkResponse = null;
    /**
     * Category code read by setFriendListType, where 0, 1 and 3 have layouts; it is also the value
     * passed to the nav listener.
     */
    private int friendListType = 0;
    

    /**
     * Receives the category of the card whose nav image was tapped, so one listener can serve
     * several cards.
     */
    public interface OnNavClickListener{
        void onNavClick(int friendListType);
    }

    /**
     * Leaves friendListType at 0 without calling setFriendListType, so the card shows the layout's
     * own defaults until a type is set.
     */
    public ClingPlusYouFriendListTypeView (Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.trace(logTag);
        this.context = context;
        getViews();
    }
    public ClingPlusYouFriendListTypeView (Context context, AttributeSet attrs, int type) {
        super(context, attrs);
        LogUtil.trace(logTag);
        this.context = context;
        friendListType = type;
        // The views must exist before setFriendListType touches them, so the type is applied only
        // after getViews.
        getViews();
        setFriendListType(type);
    
    }

    private void getViews() {
        // With a null parent, the root's XML layout_ attributes are not turned into params, and
        // addView below gives it default ones.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_clingplusyou_friendlisttype, null);
        
        iconImage = (ImageView)rootView.findViewById(R.id.imgv_view_newplusyou_friendlist_title_icon);
        titleText = (TextView)rootView.findViewById(R.id.view_newplusyou_friendlist_titletype);
        navImage = (ImageView)rootView.findViewById(R.id.imgv_view_newplusyou_friendlist_title_nav);
        cityText = (TextView)rootView.findViewById(R.id.txtv_view_newplusyou_friendlist_title_city);
        avatarsLayout = (RelativeLayout)rootView.findViewById(R.id.Rlay_view_newplusyou_friendlist_avatars);
        hottestLayout = (RelativeLayout)rootView.findViewById(R.id.Rlay_view_newplusyou_friendlist_hottest_stepvalues);
        mostActiveLayout = (RelativeLayout)rootView.findViewById(R.id.Rlay_view_newplusyou_friendlist_MostActive_levels);
        mostActiveText1 = (TextView)rootView.findViewById(R.id.txtv_view_newplusyou_friendlist_mostactive1);
        mostActiveText2 = (TextView)rootView.findViewById(R.id.txtv_view_newplusyou_friendlist_mostactive2);
        mostActiveText3 = (TextView)rootView.findViewById(R.id.txtv_view_newplusyou_friendlist_mostactive3);
        mostActiveLevelText1 = (TextView)rootView.findViewById(R.id.txtv_view_newplusyou_friendlist_MostActive_level1);
        mostActiveLevelText2 = (TextView)rootView.findViewById(R.id.txtv_view_newplusyou_friendlist_MostActive_level2);
        mostActiveLevelText3 = (TextView)rootView.findViewById(R.id.txtv_view_newplusyou_friendlist_MostActive_level3);
        

        this.addView(rootView);

        // navListener is read at click time, so setOnClickNavListener may be called before or
        // after construction.
        navImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navListener != null) {
                    navListener.onNavClick(friendListType);
                }
            }
        });
    }
    public void updateNavState(ArrayList<UserBrief> users) {
        // Enabled only for a non-null, non-empty list; an empty list, for example, disables the
        // nav image.
        navImage.setEnabled((navImage != null) && (users != null) && (users.size() > 0));
    }

    /**
     * Adds at most three avatar images, one per user in list order; null or empty input adds
     * nothing. Images are added without removing any already in avatarsLayout.
     */
    public void setAvatars(final ArrayList<UserBrief> users) {
        if (users != null && users.size() > 0) {

            int size = users.size();
            int tag = 0;
            // tag <= 2 caps the loop at three users even when the list is longer; for example,
            // five users yield images with ids 1, 2 and 3.
            while (tag < size && tag <= 2) {
                final UserBrief user = users.get(tag);
                LogUtil.debug(logTag, "person id: %d, avatar: %s ", user.userId, user.avatar);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ClingCommonUtil.dpToPx(45.0F), ClingCommonUtil.dpToPx(45.0F));
                // tag is incremented before it is used, so ids start at 1 and each image is placed
                // to the right of the view whose id is one less.
                tag = tag + 1;
                if (tag >= 1) {
                    params.addRule(RelativeLayout.RIGHT_OF, tag - 1);
                    params.leftMargin = ClingCommonUtil.dpToPx(50.0F);//left margin
                    params.topMargin = ClingCommonUtil.dpToPx(5.0F);
                    params.bottomMargin = ClingCommonUtil.dpToPx(10.0F);
                }

                RecyclingImageView imageView = new RecyclingImageView(context);
                imageView.setId(tag);
                imageView.setLayoutParams(params);
                // When requestHelper is null, the image view is neither requested nor added, so
                // the row stays empty.
                if (requestHelper != null) {
                  requestHelper.addImageRequest(imageView, user.avatar, networkResponse, true, true);
                  avatarsLayout.addView(imageView);
                }
            }
        }
    }

    /**
     * Codes 0 and 1 each show one of the two three-slot rows, and 3 shows the city label instead.
     * Any other code only updates friendListType and leaves the views as they were.
     */
    public void setFriendListType(int type) {
        friendListType = type;
        switch (type) {
            case 0:
                hottestLayout.setVisibility(View.GONE);
                mostActiveLayout.setVisibility(View.VISIBLE);
                cityText.setVisibility(View.GONE);
                iconImage.setImageResource(R.drawable.plusyou_mostactiveicon_3x);
                titleText.setText(context.getString(R.string.SOCIAL_PLUS_YOU_HOT_USER));
                break;

            case 1:
                hottestLayout.setVisibility(View.VISIBLE);
                mostActiveLayout.setVisibility(View.GONE);
                cityText.setVisibility(View.GONE);
                iconImage.setImageResource(R.drawable.plusyou_hottesticon_3x);
                titleText.setText(context.getString(R.string.SOCIAL_PLUS_YOU_ACTIVE_USER));
                break;

            case 3:
                hottestLayout.setVisibility(View.GONE);
                mostActiveLayout.setVisibility(View.GONE);
                cityText.setVisibility(View.VISIBLE);
                // The city comes from the app-wide cached profile; setMyCityPosition can overwrite
                // the label later.
                UserProfile2 profile = AppState.getInstance().getCachedUserInfo();
                cityText.setText(profile.city);
                iconImage.setImageResource(R.drawable.plusyou_mycityicon_3x);
                titleText.setText(context.getString(R.string.SOCIAL_PLUS_YOU_SAME_CITY_USER));
                break;
        }
    }
    /**
     * Writes "LV." plus each of the first three users' param into the level slots. A slot is shown
     * only when its user exists with a non-null param. A missing user hides the slot, while a null
     * param leaves its earlier text and visibility. For example, two users show slots 1 and 2 and
     * hide slot 3, and null or empty input hides all three.
     */
    public void setHottestValue(final ArrayList<UserBrief> users){

        if (users != null && users.size() > 0) {
            final UserBrief user = users.get(0);
            if (user.param != null) {
                mostActiveLevelText1.setText("LV." + user.param);
                mostActiveLevelText1.setVisibility(View.VISIBLE);
            }

            if (users.size() > 1) {
                final UserBrief user2 = users.get(1);
                if (user2.param != null) {
                    mostActiveLevelText2.setText("LV." + user2.param);
                    mostActiveLevelText2.setVisibility(View.VISIBLE);
                }
            }
            else {
                mostActiveLevelText2.setVisibility(View.GONE);
            }

            if (users.size() > 2) {
                final UserBrief user3 = users.get(2);

                if (user3.param != null) {
                    mostActiveLevelText3.setText("LV." + user3.param);
                    mostActiveLevelText3.setVisibility(View.VISIBLE);
                }
                // With a third user present, slot 3 has already been handled, so returning here
                // skips the hide at the end.
                return;
            }
        }
        else
        {
            mostActiveLevelText1.setVisibility(View.GONE);
            mostActiveLevelText2.setVisibility(View.GONE);
        }
        // Reached for null or empty input and for lists of one or two users.
        mostActiveLevelText3.setVisibility(View.GONE);
    }

    /**
     * Copies the first three users' param into the three text slots without the "LV." prefix.
     * Slots for missing users or null params keep their old text, and visibility is never changed
     * here.
     */
    public void setMostActiveLevel(final ArrayList<UserBrief> users){

        if (users != null && users.size() > 0) {
            final UserBrief user = users.get(0);
            if (user.param != null) {
                mostActiveText1.setText(user.param);
            }
            
            if (users.size() > 1) {
                final UserBrief user2 = users.get(1);
                if (user2.param != null) {
                    mostActiveText2.setText(user2.param);
                }
            }

            if (users.size() > 2) {
                final UserBrief user3 = users.get(2);

                if (user3.param != null) {
                    mostActiveText3.setText(user3.param);
                }
            }
        }
    }

    /**
     * Replaces the city label text without touching its visibility, which only case 3 of
     * setFriendListType turns on.
     */
    public void setMyCityPosition(String currentCityName) {
        cityText.setText(currentCityName);
    }

    public void setOnClickNavListener(OnNavClickListener onClickNavListener) {
        this.navListener = onClickNavListener;
    }

    /**
     * The object is passed to each avatar request as setAvatars runs, so replacing it later does
     * not reach requests already issued.
     */
    public void setNetworkResponse(ResponseListener responseListener) {
        this.networkResponse = responseListener;
    }


}
