/*
 * Lists medicines, one row each with a circular picture, name, prescription, pharmacy name, dose
 * count and a remaining count coloured by how soon it runs out. Each holder finds its views once
 * and gets one click listener that reports its row's position through EditListener, leaving the
 * caller to decide what editing means. onBindViewHolder fills a row from the PillInfoModel at that
 * position, loading remote or local pictures through Glide and looking up the pharmacy name in
 * MedicinePharmacyTable when the model has none stored. A null list shows no rows.
 */
package com.tortavia.cling.homepage.medicine;

import android.content.Context;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.tortavia.clingsdk.database2.MedicinePharmacyTable;
import com.tortavia.clingsdk.model.PillInfoModel;
import com.tortavia.clingsdk.model.MedHealthCare;

import java.io.File;
import java.util.ArrayList;

public class MedicineListAdapter extends RecyclerView.Adapter<MedicineListAdapter.MedicineItemViewHolder> {

    /**
     * Backing list, held by reference; the adapter reads it but never edits it.
     */
    private ArrayList<PillInfoModel> medicines;
    private Context context;
    /**
     * May stay null, in which case row clicks do nothing.
     */
    private EditListener editListener;

    MedicineListAdapter(Context context, ArrayList<PillInfoModel> medicines) {
        this.context = context;
        this.medicines = medicines;
    }

    @Override
    public MedicineItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.medicine_list_item_view,
                parent, false);
        final MedicineItemViewHolder holder = new MedicineItemViewHolder(view);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time so a reused holder reports the row it
                // currently shows.
                if (editListener != null)
                    editListener.editMed(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    public void setEditListener(EditListener listener) {
        this.editListener = listener;
    }

    @Override
    public void onBindViewHolder(final MedicineItemViewHolder holder, int position) {
        if (medicines == null)
            return;
        PillInfoModel medicine = medicines.get(position);
        String imagePath = medicine.getUrl();
        // "http" paths are parsed as URIs and others as local files. With no path, headImage shows
        // the default icon.
        if (!TextUtils.isEmpty(imagePath)) {
            LogUtil.d("MedicineRecyclerAdaper", "item imagePath : " + imagePath);
            DrawableRequestBuilder<Uri> request;
            // Any path starting with "http", https included, is parsed as a URL; anything else is
            // treated as a local file path.
            if (imagePath.startsWith("http")) {
                Uri uri = Uri.parse(imagePath);
                // The placeholder shows the default icon while the picture loads.
                request = Glide.with(context)
                        .load(uri)
                        .placeholder(R.drawable.medicine_default_icon)
                        .bitmapTransform(new CircleTransform(context));
            } else {
                Uri uri = Uri.fromFile(new File(imagePath));
                request = Glide.with(context)
                        .load(uri)
                        .placeholder(R.drawable.medicine_default_icon)
                        .bitmapTransform(new CircleTransform(context));
            }
            request.into(holder.headImage);
        } else {
            // Clearing cancels a load still pending from the row this view showed before, so that
            // picture can't replace the default icon after this bind.
            Glide.clear(holder.headImage);
            holder.headImage.setImageResource(R.drawable.medicine_default_icon);
        }

        holder.nameText.setText(medicine.getName());
        holder.prescriptionText.setText(medicine.getPrescription());
        // A stored pharmacy name is used first. Otherwise a positive phid is looked up in
        // MedicinePharmacyTable. An empty name with phid <= 0 sets empty text, and a failed lookup
        // also sets empty text.
        if (!TextUtils.isEmpty(medicine.getPharmacyName()) || medicine.getPhid() <= 0)
            holder.pharmacyText.setText(medicine.getPharmacyName());
        else {
            // A null result covers a phid with no stored pharmacy.
            MedHealthCare pharmacy = MedicinePharmacyTable.getInstance().findById(medicine.getPhid());
            if (pharmacy != null)
                holder.pharmacyText.setText(pharmacy.getName());
            else
                holder.pharmacyText.setText("");
        }
        // Dose and remaining count both go through formatNumber, so the two numbers are displayed
        // the same way.
        holder.frequencyText.setText("x " + ClingCommonUtil.formatNumber(medicine.getTimes()));
        holder.remainText.setText(ClingCommonUtil.formatNumber(medicine.getRemainNumber()));
        float remainAmount = medicine.getRemainNumber();
        float times = medicine.getTimes();
        // Red means no more than two doses' worth is left: with times 3, a remaining 6 is red and
        // 7 is green. Both branches set a colour because a reused row keeps the colour from its
        // last bind.
        if (remainAmount <= times * 2)
            holder.remainText.setTextColor(context.getResources().getColor(R.color.red));
        else
            holder.remainText.setTextColor(context.getResources().getColor(R.color.medicine_item_green));

    }

    @Override
    public int getItemCount() {
        if (medicines != null)
            return medicines.size();
        return 0;
    }

    class MedicineItemViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout itemLayout;
        ImageView headImage;
        TextView nameText;
        TextView prescriptionText;
        TextView pharmacyText;
        TextView frequencyText;
        TextView remainText;

        public MedicineItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = (ConstraintLayout) itemView.findViewById(R.id.medicine_item_parent);
            headImage = (ImageView) itemView.findViewById(R.id.medicine_item_head_image);
            nameText = (TextView) itemView.findViewById(R.id.medicine_item_tv_name);
            prescriptionText = (TextView) itemView.findViewById(R.id.medicine_item_tv_prescription);
            pharmacyText = (TextView) itemView.findViewById(R.id.medicine_item_tv_pharmacyName);
            frequencyText = (TextView) itemView.findViewById(R.id.medicine_item_tv_every_time);
            remainText = (TextView) itemView.findViewById(R.id.medicine_item_remain);
        }
    }

    /**
     * Called with the clicked row's adapter position.
     */
    public interface EditListener {
        void editMed(int pos);
    }
}
