/*
 * Builds one tile in the today-health list. The tile shows an icon, or an avatar for the user's
 * own tile, plus a title, a value and a corner button that reports the tile's type to an
 * EditListener. The constructors inflate the layout and wire up the corner button. setItemType
 * then picks the icon and title for a numeric type and applies the active or inactive look through
 * updateItemState. setMeItem turns the tile into the user tile, type 12, and requests the avatar
 * through the inherited requestHelper. setValueText formats the value by type, except that type 12
 * reads the health level from the cached profile in AppState.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;

public class ClingTodayHealthInfoItemView extends ClingBaseView
{
    /**
     * Called from the corner button with the tile's type as it is at click time.
     */
    public static interface EditListener
    {

        public abstract void onEditClick(int itemType);
    }


    private static final String TAG = "ClingTodayHealthInfoItemView";
    private RecyclingImageView avatarView;
    private ImageView cancelView;
    /**
     * Gates the avatar request in setMeItem.
     */
    private boolean avatarLoaded;
    private View contentView;
    private Context itemContext;
    private EditListener editListener;
    private View.OnClickListener editClickListener;
    private RelativeLayout itemLayout;
    private int itemType;
    private ImageView iconView;
    private TextView titleView;
    private TextView valueView;
    /**
     * Last health level read from the cached profile; it is reused when the profile has no health
     * score.
     */
    private int healthValue;
    private ResponseListener networkResponse;

    public ClingTodayHealthInfoItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        itemType = 0;
        healthValue = 0;
        networkResponse = null;
        // Reads itemType when clicked, so a later setItemType changes the type that is reported.
        editClickListener = new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                if (editListener != null)
                {
                    editListener.onEditClick(itemType);
                }
            }
        }
;
        avatarLoaded = false;
        LogUtil.trace(TAG);
        itemContext = context;
        getView();
        addView(contentView);
        cancelView.setOnClickListener(editClickListener);
    }

    public ClingTodayHealthInfoItemView(Context context, AttributeSet attrs, int type)
    {
        super(context, attrs);
        itemType = 0;
        healthValue = 0;
        networkResponse = null;
        editClickListener = new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                if (editListener != null)
                {
                    editListener.onEditClick(itemType);
                }
            }
        }
;
        avatarLoaded = false;
        LogUtil.trace(TAG);
        itemContext = context;
        // Only stores the type; the icon and title for it are set by setItemType.
        itemType = type;
        getView();
        addView(contentView);
        cancelView.setOnClickListener(editClickListener);
    }

    private void getView()
    {
        // Inflated with no parent, so the layout root's own layout_ attributes are not applied,
        // and addView then gives it the parent's default parameters.
        contentView = LayoutInflater.from(itemContext).inflate(R.layout.view_todayhealthinfo_main_item, null);
        itemLayout = (RelativeLayout)contentView.findViewById(R.id.Rlay_new_todayhealthinfo);
        iconView = (ImageView)contentView.findViewById(R.id.imgv_new_todayhealthinfo_icon);
        titleView = (TextView)contentView.findViewById(R.id.txtv_new_todayhealthinfo_title);
        valueView = (TextView)contentView.findViewById(R.id.Txtv_new_todayhealthinfo_Num);
        cancelView = (ImageView)contentView.findViewById(R.id.imgv_new_todayhealthinfo_cancel);
        avatarView = (RecyclingImageView)contentView.findViewById(R.id.imgv_new_todayhealthinfo_meAvatar);
    }

    public void setValueText(int type, String value)
    {
        // Type 12 ignores value and shows the health level name from the cached profile. If
        // healthScore is null, healthValue keeps its previous value, initially 0.
        if (type == 12)
        {
            titleView.setText(itemContext.getResources().getString(R.string.Text_todayhealthinfomain_personalHint));
            UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
            if (userProfile.healthScore != null)
            {
                healthValue = userProfile.healthScore.cardioLevel;
            }
            valueView.setText(ClingCommonUtil.getHealthLevelName(healthValue));
            valueView.setTextSize(25F);
        } else
        if (type == 15 || type == 16)
        {
            // Blood pressure (15) and weight (16) values are shown as given; the other types go
            // through buildHighlightedText.
            valueView.setText(value);
        } else
        {
            valueView.setText(ClingCommonUtil.buildHighlightedText(value, 12, Color.GRAY));
        }
    }

    public void setItemType(int type, boolean active)
    {
        itemType = type;
        int iconRes = 0;
        int titleRes;
        // Type 12 has no case here, because the user tile gets its avatar from setMeItem and its
        // title from setValueText.
        switch (type)
        {
        case 0:
            iconRes = R.drawable.health_heart_3x;
            titleRes = R.string.Text_todayhealthinfomain_heartrateHint;
            break;

        case 1:
            iconRes = R.drawable.health_temp_3x;
            titleRes = R.string.Text_todayhealthinfomain_skintempHint;
            // In body-temperature mode the temperature tile uses the body-temperature title
            // instead of the skin one.
            if (ClingCommonUtil.isBodyTempMode())
            {
                titleRes = R.string.Text_todayhealthinfomain_bodytempHint;
            }
            break;

        case 2:
            iconRes = R.drawable.health_sleep_3x;
            titleRes = R.string.Text_todayhealthinfomain_sleepHint;
            break;

        case 3:
            iconRes = R.drawable.health_step_3x;
            titleRes = R.string.Text_todayhealthinfomain_stepHint;
            break;

        case 4:
            iconRes = R.drawable.health_calories_3x;
            titleRes = R.string.Text_todayhealthinfomain_caloriesHint;
            break;

        case 5:
            iconRes = R.drawable.health_distance_3x;
            titleRes = R.string.Text_todayhealthinfomain_distanceHint;
            break;

        case 6:
            iconRes = R.drawable.health_uv_new_3x;
            titleRes = R.string.Text_todayhealthinfomain_uvHint;
            break;

        case 9:
            iconRes = R.drawable.health_voc_new_3x;
            titleRes = R.string.Text_todayhealthinfomain_vocHint;
            break;

        case 11:
            iconRes = R.drawable.health_map_new_3x;
            titleRes = R.string.Text_todayhealthinfomain_mapHint;
            break;

        case 15:
            iconRes = R.drawable.health_bp_3x;
            titleRes = R.string.Text_Unit_BloodPressure;
            break;

        case 16:
            iconRes = R.drawable.health_weight_3x;
            titleRes = R.string.Text_Unit_KiloGram2;
            break;

        default:
            titleRes = 0;
            break;
        }
        iconView.setImageResource(iconRes);
        titleView.setText(getResources().getString(titleRes));
        // Runs last so the active or inactive look matches the new type.
        updateItemState(type, active);
    }

    public void setCancelVisible(boolean visible)
    {
        int visibility;
        if (visible)
        {
            visibility = View.VISIBLE;
        } else
        {
            visibility = View.GONE;
        }
        // Unlike INVISIBLE, GONE also frees the button's space in the layout.
        cancelView.setVisibility(visibility);
    }

    public void updateItemState(int type, boolean active)
    {
        // Active tiles use full opacity, black value text and the cancel icon. Inactive ones use
        // gray text, the add icon, an image alpha of 60 of 255 and half opacity for the whole
        // tile, so the icon ends at about 12% (0.5 × 60/255).
        if (active)
        {
            if (type != 12)
            {
                valueView.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                iconView.setImageAlpha(255);
            } else
            {
                UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
                if (userProfile.healthScore != null)
                {
                    healthValue = userProfile.healthScore.cardioLevel;
                }
                // The user tile's value is colored by its health level rather than drawn in black.
                valueView.setTextColor(ClingCommonUtil.getWalkCircleColor(healthValue));
                avatarView.setImageAlpha(255);
            }
            cancelView.setImageDrawable(getResources().getDrawable(R.drawable.health_item_cancelicon_3x));
            contentView.setAlpha(1.0F);
            return;
        }
        valueView.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
        cancelView.setImageDrawable(getResources().getDrawable(R.drawable.health_item_addicon_3x));
        if (type != 12)
        {
            iconView.setImageAlpha(60);
        } else
        {
            avatarView.setImageAlpha(60);
        }
        contentView.setAlpha(0.5F);
    }

    public void setEditable(boolean editable)
    {
        // Unlike setCancelVisible, this also enables or disables the button along with showing or
        // hiding it.
        cancelView.setEnabled(editable);
        int visibility;
        if (!editable)
        {
            visibility = View.GONE;
        } else
        {
            visibility = View.VISIBLE;
        }
        cancelView.setVisibility(visibility);
    }

    public void setEditListener(EditListener listener)
    {
        editListener = listener;
    }

    public void setMeItem(boolean active)
    {
        // The avatar takes the icon's place.
        avatarView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
        UserProfile2 userProfile = AppState.getInstance().getCachedUserInfo();
        // The request is made only when the inherited requestHelper and the cached profile both
        // exist and avatarLoaded is false. networkResponse must be set through setNetworkResponse
        // beforehand to be passed along as the request's listener.
        if (requestHelper != null && userProfile != null && !avatarLoaded)
        {
            LogUtil.debug(TAG, (new StringBuilder()).append("upm.mAvatar is ").append(userProfile.avatar).toString());
            requestHelper.addImageRequest(avatarView, userProfile.avatar, networkResponse, true, true);
        }
        // Type 12 selects the avatar and the level-colored styling in updateItemState.
        updateItemState(12, active);
    }

    public void setNetworkResponse(ResponseListener listener)
    {
        networkResponse = listener;
    }
}
