/*
 * Binds a list of MedHealthCare entries into RecyclerView rows, each showing an icon, a name and
 * one line of contact text. onCreateViewHolder inflates a row and the holder looks up its views
 * once, then onBindViewHolder fills them from the item at the given position. The icon comes from
 * the item's image URL through Glide with a circle transform; without a URL it is a default
 * background chosen by the item's type. A null list is treated as an empty one.
 */
package com.tortavia.cling.homepage.medicine;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tortavia.cling.R;
import com.tortavia.cling.PickerDialogs.CircleTransform;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.MedHealthCare;

import java.util.ArrayList;

public class HealthcareListAdapter extends RecyclerView.Adapter<HealthcareListAdapter.HealthcareItemViewHolder> {

    private static final String TAG = "b";

    /**
     * Backing list, held by reference; the adapter only reads it, so a caller that changes it must
     * notify the adapter itself.
     */
    private ArrayList<MedHealthCare> items;
    private Context context;

    HealthcareListAdapter(Context ctx, ArrayList<MedHealthCare> value){
        this.context = ctx;
        items = value;
        LogUtil.registerTag(TAG);
    }
    @Override
    public HealthcareItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_medhealthcare_listitem,
                parent, false);

        HealthcareItemViewHolder holder = new HealthcareItemViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final HealthcareItemViewHolder holder, int position) {
        // getItemCount returns 0 for a null list, so RecyclerView binds nothing then; this check
        // covers a direct call anyway.
        if (items == null)
            return;
        MedHealthCare item = items.get(position);
        String imagePath = item.getImgUrl();
        if (!TextUtils.isEmpty(imagePath)) {
            LogUtil.d(TAG,"item imagePath : " + imagePath);
            Uri uri = Uri.parse(imagePath);
            Glide.with(context)
                    .load(uri)
                    .transform(new CircleTransform(context))
                    .into(holder.icon);

        } else {
            // Clearing cancels any Glide load still aimed at this reused view, so a previous row's
            // image can't land on it after this bind; the null drawable then lets the type
            // background show through.
            Glide.clear(holder.icon);
            holder.icon.setImageDrawable(null);
            if (item.getType() == 1)//guardian
            {
                holder.icon.setBackground(context.getResources().getDrawable(R.drawable.healthcare_guardian_default_3x));
            } else if (item.getType() == 2)//doctor
            {
                holder.icon.setBackground(context.getResources().getDrawable(R.drawable.healthcare_doctor_default_3x));
            } else  {
                holder.icon.setBackground(context.getResources().getDrawable(R.drawable.healthcare_pharmacy_default_3x));
            }
        }

        holder.nameText.setText(item.getName());
        // Guardians (1) and doctors (2) show their phone number on the second line; every other
        // type, such as a pharmacy, shows its address.
        if (item.getType() == 1 || item.getType() == 2)
            holder.addressText.setText(item.getPhone());
        else
            holder.addressText.setText(item.getAddress());
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    /**
     * Keeps the row's views so findViewById runs once per inflated row instead of on every bind.
     */
    class HealthcareItemViewHolder extends RecyclerView.ViewHolder {
        RecyclingImageView icon;
        TextView nameText;
        TextView addressText;
        ImageView navIcon;

        public HealthcareItemViewHolder(View itemView) {
            super(itemView);

            icon = (RecyclingImageView) itemView.findViewById(R.id.Imgv_MedHealthCare_ListItemIcon);
            nameText = (TextView) itemView.findViewById(R.id.Txtv_MedHealthCare_ListItemName);
            addressText = (TextView) itemView.findViewById(R.id.Txtv_MedHealthCare_ListItemAddr);
            navIcon = (ImageView) itemView.findViewById(R.id.Imgv_MedHealthCare_ListItemNav);
        }
    }

}
