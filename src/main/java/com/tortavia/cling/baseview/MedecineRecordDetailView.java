/*
 * Shows one medicine record as an avatar image, a name, a remaining quantity and a dosage. The
 * constructor inflates the layout and caches its child views. bindRecord then fills those views:
 * it either sets a default icon or queues an image request whose download callback passes the
 * result to requestHelper.loadImage. requestHelper and activity are not declared here, so they are
 * inherited from ClingBaseView.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class MedecineRecordDetailView extends ClingBaseView {

  private static final String TAG = MedecineRecordDetailView.class.getSimpleName();

  View rootView = null;
  RecyclingImageView avatarImage = null;
  TextView nameText = null;
  TextView remainNumText = null;
  TextView dosageText = null;

  Context context;

  public MedecineRecordDetailView(Context context, AttributeSet attrs) {
    super(context, attrs);

    LogUtil.trace(TAG);

    this.context = context;

    // With a null parent the attach flag has no effect, so the inflated view is added by hand on
    // the next line.
    rootView = LayoutInflater.from(context).inflate(R.layout.view_medecinerecdetail, null, true);
    this.addView(rootView);

    avatarImage = (RecyclingImageView) rootView.findViewById(R.id.Imgv_MedecineRecordDetailView_Avatar);
    nameText = (TextView) rootView.findViewById(R.id.Txtv_MedecineRecordDetailView_Name);
    remainNumText = (TextView) rootView.findViewById(R.id.Txtv_MedecineRecordDetailView_RemainNum);
    dosageText = (TextView) rootView.findViewById(R.id.Txtv_MedecineRecordDetailView_Dosage);

  }

  /**
   * Of its callbacks, only onFileDownloadResponse does any work. The others do nothing or return
   * false.
   */
  private ResponseListener downloadListener = new ResponseListener() {
    @Override
    public void onResponse(UploadRequest request, String response) {

    }

    @Override
    public void onNetworkFailed(UploadRequest request, Object data) {

    }

    @Override
    public void onFileDownloadResponse(UploadRequest request, Object object) {
      LogUtil.debug(TAG, " request.mRequestUrl is " + request.url);
      // The download can arrive after the helper is gone, so the call is skipped when
      // requestHelper is null.
      if (requestHelper != null)
        requestHelper.loadImage(activity, request.url, object);
    }

    @Override
    public boolean onSimpleResponse(UploadRequest req, HttpResponse resp){
      return false;
    }

    @Override
    public boolean onResponse(UploadRequest req, HashMap<String, Object> response) {
      return false;
    }

  };

  /**
   * url must not be null, because contains is called on it. Any url containing the text "null"
   * anywhere gets the default icon. Both numbers are shown with two decimals in the default
   * locale, so a remaining quantity of 3.5 appears as "3.50".
   */
  public void bindRecord(int pillId, String url, String name, float totalRemain, float doseage) {
    if (url.contains("null")) {
      avatarImage.setImageResource(R.drawable.medicine_default_icon);
    } else {
      // Unlike the callback, this line does not check requestHelper for null.
      requestHelper.addImageRequest(avatarImage, url, downloadListener, true, true);
    }
    int inUserId = AppState.getInstance().getCurrentUserId();
    // The remaining line is hidden when pillId equals the value from getCurrentUserId.
    if (pillId == inUserId) {
      remainNumText.setVisibility(View.GONE);
    } else {
      remainNumText.setVisibility(View.VISIBLE);
      remainNumText.setText(getResources().getString(
          R.string.Txtv_MedecineRecordDetaiView_RemainTitle)
          + " "
          + String.format("%.02f", totalRemain));
    }

    nameText.setText(name);
    // A dosage of 1.5 is shown as "x 1.50".
    dosageText.setText("x " + String.format("%.02f", doseage));
  }

}
