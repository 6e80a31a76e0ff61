/*
 * Shows one user profile card. The row's item is a section map whose "UserProfile" entry holds a
 * UserProfile2. getView inflates view_social_user_profile only when there is no view to recycle,
 * keeps its child views in a UserProfileViewHolder stored as the tag, and fills them from the
 * profile on each call. Most fields are set only when present, so a missing value leaves whatever
 * the recycled view showed before, while location and profession are always set.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserProfileAdapter extends BaseListAdapter {
    
    private static final String TAG = "ag";
    
    /**
     * Finds the card's child views once per inflated view, so repeated getView calls only update
     * their contents.
     */
    private class UserProfileViewHolder {
        public RecyclingImageView   avatar;
        public ImageView            gender;
        public TextView             nickname;
        public TextView             signupDate;
        public TextView             signature;
        public TextView             age;
        public TextView             location;
        public TextView             profession;
        
        public UserProfileViewHolder(View v) {
            avatar = (RecyclingImageView) v.findViewById(R.id.view_social_user_profile_avatar);
            gender = (ImageView) v.findViewById(R.id.view_social_user_profile_gender);
            nickname = (TextView) v.findViewById(R.id.view_social_user_profile_nickname);
            signupDate = (TextView) v.findViewById(R.id.view_social_user_profile_signupdate);
            signature = (TextView) v.findViewById(R.id.view_social_user_profile_signature_text);
            age = (TextView) v.findViewById(R.id.view_social_user_profile_detail_age_num);
            location = (TextView) v.findViewById(R.id.view_social_user_profile_detail_location_num);
            profession = (TextView) v.findViewById(R.id.view_social_user_profile_detail_profession_num);
        }
    }
    
    public UserProfileAdapter(Context context, List<? extends Map<String, ?>> items) {
        super(context, items);
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {            
            view = inflater.inflate(R.layout.view_social_user_profile, null);
            UserProfileViewHolder holder = new UserProfileViewHolder(view);
            view.setTag(holder);
        }
        
        // Because the profile entry is not a list, BaseListAdapter counts the section as one row
        // and returns the whole map here.
        Object item = getItem(position);
        if(view != null && item != null) {
            Map<String, ?> items = (Map<String, ?>)item;
            UserProfile2 userProfile = (UserProfile2)items.get("UserProfile");
            // Without a profile the card is returned unchanged.
            if(userProfile == null) {
                return view;
            }
            // paint the profile screen with fetched information
            UserProfileViewHolder holder = (UserProfileViewHolder) view.getTag();
            // set avatar image
            if(userProfile.avatar != null) {
                // Requested as a circle with the resource flag set, through BaseListAdapter's
                // loadImage.
                loadImage(holder.avatar, userProfile.avatar, true, true);
            }
            // set gender flag
            int genderDrawable = R.drawable.gender_male_new;
            // A gender of 0 keeps the male drawable, and any other value shows the female one.
            if(userProfile.gender != 0) {
                genderDrawable = R.drawable.gender_female_new;
            }
            holder.gender.setImageResource(genderDrawable);
            // set username
            if(userProfile.nickName != null) {
                holder.nickname.setText(userProfile.nickName);
            }
            // set sign-up date
            if(userProfile.userStats != null) {
                // The sign-up time is written as yyyy/MM/dd, for example 2/1/… becomes a
                // zero-padded date such as 2020/01/02, then placed into the localized sign-up text
                // through its format placeholder.
                String registrationDate = TimeUtils.formatDate(userProfile.userStats.signUpTime, 
                        new SimpleDateFormat("yyyy/MM/dd", Locale.US));
                String textSignupDate = String.format(context.getString(
                        R.string.TEXT_SOCIAL_HOME_PAGE_SIGNUP_DATE),registrationDate);
                holder.signupDate.setText(textSignupDate);
            }
            // set signature
            if(userProfile.signature != null) {
                holder.signature.setText(userProfile.signature);
            }
            // set age
            if(userProfile.birthDate != null) {
                LogUtil.debug(TAG, "birthday=%s", userProfile.birthDate);
                // A known birth date takes precedence: the age is calculated from it, and the
                // stored age field is used only when no birth date is set.
                holder.age.setText(String.valueOf(DateUtil.getAgeInYears(userProfile.birthDate)));
            } else {
                holder.age.setText(String.format(Locale.US, "%d", userProfile.age));
            }
            // set location
            holder.location.setText(userProfile.province);
            // set profession
            holder.profession.setText(userProfile.industry);
            LogUtil.trace(TAG);
            LogUtil.debug(TAG, "upm.mnRelationship=%d", userProfile.relationship);
        }        
        return view;
    }
}
