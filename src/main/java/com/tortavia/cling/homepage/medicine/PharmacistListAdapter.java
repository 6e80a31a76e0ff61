/*
 * Shows a list of Pharmacist names, each row inflated from one layout whose name text and icon
 * views the holder finds once. onBindViewHolder sets only the name text, and a null list counts as
 * zero rows.
 */
package com.tortavia.cling.homepage.medicine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.Pharmacist;

import java.util.ArrayList;

public class PharmacistListAdapter extends RecyclerView.Adapter<PharmacistListAdapter.PharmacistItemViewHolder> {

    private static final String TAG = "c";

    /**
     * Held by reference; getItemCount returns 0 when it is null, so onBindViewHolder is never
     * asked for a row and reads it without a null check.
     */
    private ArrayList<Pharmacist> items;
    private Context context;

    PharmacistListAdapter(Context ctx, ArrayList<Pharmacist> value){
        this.context = ctx;
        items = value;
        LogUtil.registerTag(TAG);
    }
    @Override
    public PharmacistItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_medhealthcare_pharmacistlistitem,
                parent, false);

        PharmacistItemViewHolder holder = new PharmacistItemViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final PharmacistItemViewHolder holder, int position) {
        Pharmacist item = items.get(position);
        String pharmacist = item.getName();
        // A null or empty name clears the text view.
        if (!TextUtils.isEmpty(pharmacist))
            holder.nameText.setText(pharmacist);
        else
            holder.nameText.setText("");
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    /**
     * Keeps the row's views so a bind only has to set the name text.
     */
    class PharmacistItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView navIcon;
        public PharmacistItemViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.Txtv_MedHealthCare_PharmacistListItemName);
            navIcon = (ImageView) itemView.findViewById(R.id.Imgv_MedHealthCare_PharmacistListItemNav);
        }
    }

}
