/*
 * Shows pills as circular pictures with names, each item sized so three fit across the screen
 * width minus 50 dp, for choosing a pill. A tap records the item's position, reports it through
 * MedicineSelectListener and rebinds every item so the highlight follows the choice. Whether the
 * chosen item gets the green ring and green name depends on showSelection, which is set from
 * outside. setListener must be called before any item is tapped, since the click handler calls the
 * listener without checking it.
 */
package com.tortavia.cling.homepage.medicine;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.tortavia.cling.R;
import com.tortavia.cling.PickerDialogs.CircleTransform;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.PillInfoModel;

import java.util.ArrayList;

public class MedicineDialogAdapter extends RecyclerView.Adapter<MedicineDialogAdapter.PillViewHolder> {
    private static final String TAG = "a";


    private ArrayList<PillInfoModel> medicines;
    private Context context;
    private MedicineSelectListener listener;
    /**
     * Position of the last tapped item, starting at 0; onBindViewHolder compares each position
     * with it to draw the highlight.
     */
    private int selectedPosition;
    /**
     * False until setShowSelection(true), so until then no item gets the ring, whatever
     * selectedPosition holds.
     */
    private boolean showSelection;

    public MedicineDialogAdapter(Context context , ArrayList<PillInfoModel> medicines) {
        LogUtil.registerTag(TAG);
        this.context = context;
        this.medicines = medicines;
    }

    @Override
    public PillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LogUtil.d(TAG , "onCreateViewHolder()");
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.medicine_dialog_item_layout, parent, false);
        final PillViewHolder holder = new PillViewHolder(view);

        // Example: if dpToPx(50) gives 150 on a 1080-px-wide screen, each item is (1080 - 150) / 3
        // = 310 px wide.
        ViewGroup.LayoutParams params = holder.rootView.getLayoutParams();
        DisplayMetrics dm = ClingCommonUtil.getDisplayMetrics();
        int width = dm.widthPixels - ClingCommonUtil.dpToPx(50.0F);
        params.width = width/3;
        holder.rootView.setLayoutParams(params);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at creation because the
                // holder is reused for other rows; it is -1 (NO_POSITION) when the holder has no
                // current row, which the check below skips.
                selectedPosition = holder.getAdapterPosition();
                LogUtil.d(TAG ,"choosedPosition = "+selectedPosition);
                if (selectedPosition>=0){
                    listener.addMedicine(selectedPosition);
                    // Rebinding every item is what hides the ring on the previous choice and shows
                    // it on the new one.
                    notifyDataSetChanged();
                }

            }
        });
        return holder ;
    }

    public void setListener(MedicineSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PillViewHolder holder, int position) {
        LogUtil.d(TAG , "onBindViewHolder()");

        PillInfoModel pillInfoModel = medicines.get(position);
        LogUtil.d(TAG , "onBindViewHolder() : pill : "+pillInfoModel);
        holder.nameText.setText(pillInfoModel.getName());
        DrawableRequestBuilder request;
        // With no URL the default icon still goes through Glide, so it gets the same circle crop
        // and replaces whatever image a reused view held.
        if (TextUtils.isEmpty(pillInfoModel.getUrl())){
            request = Glide.with(context)
                    .load(Integer.valueOf(R.drawable.medicine_default_icon))
                    .transform(new CircleTransform(context));
        }else {
            Uri uri = Uri.parse(pillInfoModel.getUrl());
            request = Glide.with(context)
                    .load(uri)
                    .transform(new CircleTransform(context));
        }
        request.into(holder.imageView);
        if (position == selectedPosition && showSelection){
            holder.greenRing.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.medicine_item_green));
        }else {
            // INVISIBLE rather than GONE keeps the ring's space, so items keep their size when the
            // selection moves.
            holder.greenRing.setVisibility(View.INVISIBLE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.password_hint));
        }
    }

    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
    }

    static class PillViewHolder extends RecyclerView.ViewHolder{

        ImageView imageView ;
        TextView nameText ;
        ImageView greenRing;
        View rootView;

        public PillViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            imageView = (ImageView)itemView.findViewById(R.id.item_image);
            nameText = (TextView)itemView.findViewById(R.id.item_medicine_name);
            greenRing = (ImageView)itemView.findViewById(R.id.item_green_ring);

        }
    }
    @Override
    public int getItemCount() {
        return medicines.size();
    }
    /**
     * Receives the tapped item's adapter position, which indexes the list handed to this adapter.
     */
    public interface MedicineSelectListener{
        public void addMedicine(int selectedPosition);
    }
}
