/*
 * Edits a list of medicine reminders, one row per PillInfoModel with a picture, an editable name,
 * daily and total amounts and a delete icon. Row events go out to the caller: name edits through
 * NameChangeListener, picture taps through PhotoClickListener, and amount taps open a
 * MedicineEditNumberDialog that reports to the Context given at construction. A picture not yet
 * saved to a path can be shown by calling setPendingBitmap and then rebinding that row. Delete
 * removes the pill from the shared list and tells AddMedicineRemindActivity, and refuses when only
 * one row is left.
 */
package com.tortavia.cling.homepage.medicine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.tortavia.cling.R;
import com.tortavia.cling.PickerDialogs.CircleTransform;
import com.tortavia.cling.PickerDialogs.MedicineEditNumberDialog;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.PillInfoModel;

import java.io.File;
import java.util.ArrayList;

public class MedicineRemindAdapter extends RecyclerView.Adapter<MedicineRemindAdapter.RemindItemViewHolder> {

    private ArrayList<PillInfoModel> medicines;
    private Context context;
    private PhotoClickListener photoListener;
    private NameChangeListener nameListener;
    /**
     * One dialog shared by all rows; each amount tap loads that row's values into it before
     * showing it.
     */
    private MedicineEditNumberDialog numberDialog;
    /**
     * Row that should show pendingBitmap, or -1 for none; both are reset once that row has shown
     * the bitmap.
     */
    private int imagePosition = -1;
    private Bitmap pendingBitmap = null;

    public MedicineRemindAdapter(Context ctx, ArrayList<PillInfoModel> value) {
        context = ctx;
        medicines = value;
        numberDialog = new MedicineEditNumberDialog(context, R.style.MedicineEditNumStyle);
        // The Context must implement MedicineEditNumberDialog.MedicineNumListener or this cast
        // throws ClassCastException; the dialog reports edited amounts to it.
        numberDialog.setUpdateListener((MedicineEditNumberDialog.MedicineNumListener) ctx);

        LogUtil.registerTag("MedicineAddRemindAdapte");
    }

    @Override
    public RemindItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.medicine_remind_item_layout,
                parent, false);
        final RemindItemViewHolder holder = new RemindItemViewHolder(view);
        // Added once per holder. setText in onBindViewHolder also fires it, so each bind reports
        // the bound name back, which means nameListener must be set before the first bind.
        holder.nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                nameListener.setNameAtPosition(holder.getAdapterPosition(), s);
            }
        });
        holder.editNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time; NO_POSITION means the holder has no current row, so no
                // dialog is shown.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                PillInfoModel pill = getMedicine(position);
                // The row position is handed to the dialog as its id; replaceMedicine likewise
                // treats its id as a list index.
                numberDialog.setMedicineId(position);
                numberDialog.setDoseAndTotal(pill.getTimes(), pill.getTotalNumber());
                numberDialog.show();
            }
        });
        return holder;
    }

    /**
     * Returns null for a null list; an out-of-range position throws from ArrayList.get.
     */
    public PillInfoModel getMedicine(int position) {
        if (medicines != null)
            return medicines.get(position);
        return null;
    }

    public ArrayList<PillInfoModel> getMedicines() {
        return medicines;
    }

    /**
     * Only stores the bitmap; the caller must rebind that row for it to appear, and it appears
     * only if that pill has no URL.
     */
    public void setPendingBitmap(int position, Bitmap bitmap) {
        imagePosition = position;
        pendingBitmap = bitmap;
    }

    public void setPhotoListener(PhotoClickListener photoListener) {
        this.photoListener = photoListener;
    }

    public void setNameListener(NameChangeListener nameListener) {
        this.nameListener = nameListener;
    }

    @Override
    public void onBindViewHolder(final RemindItemViewHolder holder, final int position) {
        if (medicines == null)
            return;
        final PillInfoModel medicine = medicines.get(position);
        String imagePath = medicine.getUrl();
        // Cancels a Glide load left from the row this view showed before, so it can't overwrite
        // the fixed drawable set below.
        if (TextUtils.isEmpty(imagePath))
            Glide.clear(holder.medicineImage);

        // With one row left the delete icon shows its undeletable form; the delete handler also
        // checks the size, so that row can't be removed.
        if (position == 0 && medicines.size() == 1) {
            holder.deleteIcon.setClickable(false);
            holder.deleteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.medicine_remind_undelete));
            // This drawable is the picture unless a Glide load or the pending bitmap below
            // replaces it.
            holder.medicineImage.setImageDrawable(context.getResources().getDrawable(R.drawable.medicine_remind_image_less));
        } else {
            holder.deleteIcon.setClickable(true);
            holder.deleteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.medicine_remind_delete));
            holder.medicineImage
                    .setImageDrawable(context.getResources().getDrawable(R.drawable.medicine_remind_image));
        }
        holder.nameEdit.setText(medicine.getName());
        // A trailing ".0" is dropped: 2.0 shows as "2" while 2.5 stays "2.5". Zero or less shows
        // "0"; the total amount below follows the same rule.
        if (medicine.getTimes() > 0) {
            String str = String.valueOf(medicine.getTimes());
            if (str.substring(str.lastIndexOf('.')).equals(".0"))
                str = str.substring(0, str.lastIndexOf('.'));
            holder.dailyAmountText.setText(str);
        } else
            holder.dailyAmountText.setText("0");
        if (medicine.getTotalNumber() > 0) {
            String str = String.valueOf(medicine.getTotalNumber());
            if (str.substring(str.lastIndexOf('.')).equals(".0"))
                str = str.substring(0, str.lastIndexOf('.'));
            holder.totalAmountText.setText(str);
        } else
            holder.totalAmountText.setText("0");

        // Remote and local paths are told apart by the "http" prefix, as in the medicine list; the
        // default text hides whenever a picture is loaded.
        if (!TextUtils.isEmpty(imagePath)) {
            LogUtil.d("MedicineAddRemindAdapte", "item imagePath : " + imagePath);
            DrawableRequestBuilder<Uri> request;
            if (imagePath.startsWith("http")) {
                Uri uri = Uri.parse(imagePath);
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
            request.into(holder.medicineImage);

            holder.defaultText.setVisibility(View.GONE);
        } else {
            // The pending bitmap is used once: after showing it, imagePosition and pendingBitmap
            // reset, so later binds of this row show the default text again until the pill gets a
            // URL.
            if (position == imagePosition && pendingBitmap != null) {
                LogUtil.d("MedicineAddRemindAdapte", "imagePosition : " + imagePosition);
                Bitmap bitmap = ClingCommonUtil.convertBitmap(pendingBitmap);
                holder.medicineImage.setImageBitmap(bitmap);
                imagePosition = -1;
                pendingBitmap = null;
                holder.defaultText.setVisibility(View.GONE);
            } else {
                holder.defaultText.setVisibility(View.VISIBLE);
            }
        }
        // Listeners are set on every bind so the captured position and medicine belong to this
        // row; photoListener must be set before a tap.
        holder.imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
                photoListener.clickImagePosition(position);
            }
        });

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (medicines != null && medicines.size() > 1) {
                    ((AddMedicineRemindActivity) context).removeDeletedPills(medicine.getPillId());
                    // Removing by object rather than index finds the right pill even if the
                    // captured position has gone stale.
                    medicines.remove(medicine);
                    notifyDataSetChanged();
                    // Keeps the activity's static scrollNumber one lower per deleted row, never
                    // going below 0.
                    if (AddMedicineRemindActivity.scrollNumber > 0)
                        AddMedicineRemindActivity.scrollNumber--;
                }
            }
        });
    }

    /**
     * Only adds to the list; the caller must notify the adapter for the row to show.
     */
    public void addMedicine(PillInfoModel medicine) {
        if (medicines != null)
            medicines.add(medicine);
    }

    /**
     * id is used as a list index, so an out-of-range id throws IndexOutOfBoundsException.
     */
    public void replaceMedicine(PillInfoModel medicine, int id) {
        if (medicines != null) {
            medicines.set(id, medicine);
        }
    }

    @Override
    public int getItemCount() {
        if (medicines != null)
            return medicines.size();
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    interface PhotoClickListener {
        void clickImagePosition(int pos);
    }

    interface NameChangeListener {
        void setNameAtPosition(int pos, Editable name);
    }

    static class RemindItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout imageContainer;
        ImageView medicineImage;
        TextView defaultText;
        EditText nameEdit;
        ImageView deleteIcon;
        LinearLayout editNumLayout;
        TextView dailyAmountText;
        TextView totalAmountText;

        public RemindItemViewHolder(View itemView) {
            super(itemView);
            imageContainer = (RelativeLayout) itemView.findViewById(R.id.rl_medicine_image);
            medicineImage = (ImageView) itemView.findViewById(R.id.medicine_item_image);
            defaultText = (TextView) itemView.findViewById(R.id.tv_default_txt);
            nameEdit = (EditText) itemView.findViewById(R.id.medicine_name);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_medicine_remind_delete);
            editNumLayout = (LinearLayout) itemView.findViewById(R.id.ll_edit_num_layout);
            dailyAmountText = (TextView) itemView.findViewById(R.id.ed_daily_amount);
            totalAmountText = (TextView) itemView.findViewById(R.id.ed_total_amount);
        }
    }
}
