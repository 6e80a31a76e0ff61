/*
 * Puts a user profile header above ContentListAdapter's post rows. Rows of type 1 and above are
 * built by the superclass. The type 0 row at position 0 is inflated here as a
 * SocialUserHeaderView, which loads its background and is attached to the activity once, when it
 * is created. On each bind that header is filled from the UserProfile entry of the first source
 * map.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.SocialUserHeaderView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;

import java.util.List;
import java.util.Map;

public class UserTopAdapter extends ContentListAdapter {

    private String tag = UserTopAdapter.class.getSimpleName();

    public UserTopAdapter(final Context aContext, final List<? extends Map<String, ?>> aList, int layout, String[] from, int[] to) {
        super(aContext, aList, layout,  from, to);

        LogUtil.logTag(tag);

        this.showDate = true;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        int type = getItemViewType(position);
        if(type >= 1) {
            View v = super.getView(position, view, parent);
            if(v != null)
                return v;
        }

        if (view == null) {

            switch(type) {

                case 0:{

                    view = inflater.inflate(R.layout.view_user_top, null);

                    SocialUserHeaderView header = new SocialUserHeaderView(view, context, null);

                    view.setTag(header);

                    header.loadBackground();

                    header.attachActivity(activity, networkService);

                    break;
                }

                default:
                    return view;
            }
        }

        Object obj = getItem(position);

        switch(type) {

            case 0: {

                final SocialUserHeaderView header = (SocialUserHeaderView)view.getTag();
                // getItem(0) returns the first source map when that map holds a non-list value;
                // its "UserProfile" entry is cast to UserProfile2 and shown.
                final Map<String, Object> item = (Map<String, Object>)obj;

                if(item != null) {
                    UserProfile2 user =  (UserProfile2) item.get("UserProfile");
                    header.showUser(user);
                }

                break;
            }
        }

        return view;
    }
}
