/*
 * Renders one pill row inside a reminder card. bindItem reads the current user's pill record from
 * MedecineInfoDb and styles the row for today or another day. It then fills the name, per-dose
 * amount, remaining count, prescription and pharmacy name, and loads the pill picture through
 * Glide with a circle transform. The constructor runs initViews first, which caches the child
 * views that bindItem writes to.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.tortavia.cling.R;
import com.tortavia.cling.PickerDialogs.CircleTransform;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.database2.MedecineInfoDb;
import com.tortavia.clingsdk.database2.MedicinePharmacyTable;
import com.tortavia.clingsdk.model.MedHealthCare;
import com.tortavia.clingsdk.model.PillInfoModel;
import com.tortavia.clingsdk.util.AppState;

import java.io.File;

public class MedecineRemindItemView extends ClingBaseView {

  private static final String TAG = MedecineRemindItemView.class.getSimpleName();

  private View rootView = null;
  private ImageView pillImage = null;
  private ImageView headImage = null;
  private TextView nameText = null;
  private TextView remainText = null;
  private TextView remainTitleText = null;
  private TextView everyTimeText = null;
  private TextView prescriptionText;
  private TextView pharmacyText;



  Context context;

  public MedecineRemindItemView(Context context, AttributeSet attrs) {
    super(context, attrs);

    initViews(context);
  }

  private void initViews(Context context) {
    LogUtil.trace(TAG);

    this.context = context;

    // The layout is inflated without a parent and then added as this view's single child.
    rootView = LayoutInflater.from(context).inflate(R.layout.view_medecinereminditem, null);
    this.addView(rootView);

    headImage = (ImageView) rootView.findViewById(R.id.medicine_main_item_head_image);
    nameText = (TextView) rootView.findViewById(R.id.medicine_main_item_tv_name);
    remainText = (TextView) rootView.findViewById(R.id.medicine_main_item_remain);
    remainTitleText = (TextView) rootView.findViewById(R.id.medicine_main_item_remain_title);
    everyTimeText = (TextView) rootView.findViewById(R.id.medicine_main_item_tv_every_time);
    pillImage = (ImageView) rootView.findViewById(R.id.medicine_main_item_pill_bare_iv);
    prescriptionText = (TextView) rootView.findViewById(R.id.medicine_main_item_tv_prescription);
    pharmacyText  = (TextView) rootView.findViewById(R.id.medicine_main_item_tv_pharmacyName);
  }

  /**
   * The pill is looked up by id together with the value from getCurrentUserId. The record is read with
   * no null check, so a pill must exist for that pair.
   */
  public void bindItem(int pillId, boolean isToday) {
    // Both the pill id and the current user id are needed to select the record.
    int inUserId = AppState.getInstance().getCurrentUserId();
    PillInfoModel record = MedecineInfoDb.getInstance().getByPillAndUser(pillId, inUserId);
    if (isToday) {
      rootView.setBackgroundColor(getResources().getColor(R.color.white));
      remainText.setVisibility(View.VISIBLE);
      remainTitleText.setVisibility(View.VISIBLE);
      nameText.setTextColor(getResources().getColor(R.color.tortavia_font_black));
      everyTimeText.setTextColor(getResources().getColor(R.color.tortavia_blue));
    } else {
      rootView.setBackgroundColor(getResources().getColor(R.color.medicine_main_nottodaypillcolor));
      // The remaining value is removed from the layout, while its title is only hidden and so
      // keeps its space.
      remainText.setVisibility(View.GONE);
      remainTitleText.setVisibility(View.INVISIBLE);
      nameText.setTextColor(getResources().getColor(R.color.black_overlay));
      everyTimeText.setTextColor(getResources().getColor(R.color.black_overlay));
    }
    nameText.setText(record.getName());
    everyTimeText.setText("x " + ClingCommonUtil.formatDecimal2(record.getTimes()));
    remainText.setText(ClingCommonUtil.formatDecimal2(record.getRemainNumber()));

    // Highlight when fewer than two doses remain
    if (record.getRemainNumber() <= record.getTimes() * 2) {
      // Example: with 1.5 per dose and 3 remaining, 3 <= 3.0 and the count turns red. With 3.5
      // remaining it does not.
      remainText.setTextColor(getResources().getColor(R.color.red));
    }

    if (!TextUtils.isEmpty(record.getUrl())) {
      LogUtil.debug(TAG, "item imagePath : " + record.getUrl());
      DrawableRequestBuilder<Uri> glideRequest;
      // Any url starting with "http", including https, is loaded as a remote address. Everything
      // else is treated as a local file path.
      if (record.getUrl().startsWith("http")) {
        Uri uri = Uri.parse(record.getUrl());
        glideRequest = Glide.with(context)
            .load(uri)
            .placeholder(R.drawable.medicine_default_icon)
            .transform(new CircleTransform(context));

      } else {
        // A local path is turned into a file Uri so that Glide can read it from disk.
        Uri uri = Uri.fromFile(new File(record.getUrl()));
        glideRequest = Glide.with(context)
            .load(uri)
            .placeholder(R.drawable.medicine_default_icon)
            .transform(new CircleTransform(context));
      }
      // The two branches build the same request and differ only in the Uri.
      glideRequest.into(headImage);

    } else {
      headImage.setImageResource(R.drawable.medicine_default_icon);
    }

    // The pill picture is shown only when the remaining count is zero or below.
    if (record.getRemainNumber() > 0) {
      pillImage.setVisibility(View.GONE);
    } else {
      pillImage.setVisibility(View.VISIBLE);
    }

    prescriptionText.setText(record.getPrescription());

    // The pharmacy is looked up by the record's phid. When none is found the text is set to empty,
    // so a name from an earlier bind does not stay on screen.
    MedHealthCare pharmacy = MedicinePharmacyTable.getInstance().findById(record.getPhid());
    if(pharmacy != null){
      pharmacyText.setText(pharmacy.getName());
    } else {
      pharmacyText.setText("");
    }
  }

}
