/*
 * Screen for editing the user's own contact record: name, phone, birthday and address. loadInfo
 * fills the fields from the stored owner record, or starts a new record with id 0 when there is
 * none, and prepares the birthday date picker. The shared myInfo object takes the birthday
 * straight from the picker, while the text fields are copied into it only when saveInfo runs.
 * saveInfo sends the record with owner set to 1, and uploadCallback stores it locally and closes
 * the screen after a "200" reply.
 */
package com.tortavia.cling.homepage.medicine;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.PickerDialogs.EditMedInfoDialog;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.database2.MedicineDoctorDb;
import com.tortavia.clingsdk.model.MedHealthCare;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class MedMyRealInfoActivity extends ClingBleBaseActivity implements View.OnClickListener {

  private EditText nameInput;

  private EditText phoneInput;

  private Button birthdayButton;

  private EditText countryInput;

  private EditText stateInput;

  private EditText cityInput;

  private EditText addressInput;

  private EditText postInput;

  private Button saveButton;

  private EditMedInfoDialog birthdayPicker;

  private MedHealthCare myInfo = null;

  /**
   * The navigation bar must already be found, which the base class's findNavigationBar does.
   */
  private void findViews() {
    navigationBar.setNavTitle(R.string.my_info);

    nameInput = (EditText) findViewById(R.id.my_real_info_edit_name);
    phoneInput = (EditText) findViewById(R.id.my_real_info_edit_phone);
    birthdayButton = (Button) findViewById(R.id.my_real_info_btn_birthday);
    countryInput = (EditText) findViewById(R.id.my_real_info_edit_country);
    stateInput = (EditText) findViewById(R.id.my_real_info_edit_state);
    cityInput = (EditText) findViewById(R.id.my_real_info_edit_city);
    addressInput = (EditText) findViewById(R.id.my_real_info_edit_detail_address);
    postInput = (EditText) findViewById(R.id.my_real_info_edit_post);
    saveButton = (Button) findViewById(R.id.my_real_info_btn_save);
  }

  @Override protected void setActivityContentLayout() {
    super.setActivityContentLayout();
    setContentView(R.layout.activity_med_my_real_info);
  }

  @Override protected void findNavigationBar() {
    super.findNavigationBar();
    navigationBar = (NavigationBarView) findViewById(R.id.my_real_info_title);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtil.trace("MedMyRealInfoActivity");
    findViews();
    loadInfo();
  }

  /**
   * The birthday is never read back from the button; only the picker callback and the stored
   * record set it on myInfo. The dialog is prepared here but only shown when the birthday button
   * is clicked.
   */
  private void loadInfo() {
    myInfo = MedicineDoctorDb.getInstance().getOwner();
    Log.d("MedMyRealInfoActivity", "initView: myInfo :" + myInfo);
    if (myInfo != null) {
      nameInput.setText(myInfo.getName());
      phoneInput.setText(myInfo.getPhone());
      birthdayButton.setText(myInfo.getBirthDate());
      countryInput.setText(myInfo.getCountry());
      stateInput.setText(myInfo.getProvince());
      cityInput.setText(myInfo.getCity());
      addressInput.setText(myInfo.getAddress());
      postInput.setText(myInfo.getZipcode());
    }

    if (myInfo == null) {
      myInfo = new MedHealthCare();
      myInfo.setId(0);
    }
    birthdayPicker = new EditMedInfoDialog(this);
    birthdayPicker.showDatePicker();
    birthdayPicker.setOnDateSelectedListener(new WheelDatePicker.OnDateSelectedListener() {
      @Override public void onDateSelected(WheelDatePicker picker, Date date) {
        // Formats the picked date as yyyy-MM-dd, e.g. 1990-03-05.
        String text = TimeUtils.formatDate(date, new SimpleDateFormat("yyyy-MM-dd"));
        birthdayButton.setText(text);
        myInfo.setBirthDate(text);
      }
    });

    birthdayButton.setOnClickListener(this);
    saveButton.setOnClickListener(this);
  }

  private ResponseListener uploadCallback = new ResponseListener() {

    // Only editcontact replies are handled. On "200" the record is inserted into the local store
    // and the screen closes; any other status or unparsable JSON only dismisses the waiting
    // dialog.
    @Override public void onResponse(UploadRequest mRequest, String response) {
      dismissWaitingDialog();

      if (mRequest.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/editcontact")) {
        try {
          JSONObject jsonObject = new JSONObject(response);
          String statusCode = jsonObject.getString("status_code");
          if (statusCode.equals("200")) {
            showToast(R.string.upload_self_info_success_hint);
            MedicineDoctorDb.getInstance().insert(myInfo);
            finish();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

    @Override public void onFileDownloadResponse(UploadRequest mRequest, Object result) {

    }

    @Override public boolean onSimpleResponse(UploadRequest mRequest, HttpResponse response) {
      return false;
    }

    // Dismisses the waiting dialog and logs the reason; the user gets no message and the screen
    // stays open.
    @Override public void onNetworkFailed(UploadRequest mRequest, Object reason) {
      dismissWaitingDialog();
      LogUtil.debug("MedMyRealInfoActivity", "obj : " + reason);
      Map<String, Object> errorMap = new HashMap<>(1);
      if (reason != null && reason instanceof Map) {
        errorMap = (Map<String, Object>) ClingCommonUtil.toMap(reason);
        if (mRequest.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/editcontact")) {
          int status_code = ClingCommonUtil.getInteger(errorMap, "status_code");
        }
      }
    }

    @Override public boolean onResponse(UploadRequest mRequest, HashMap<String, Object> map) {
      return false;
    }

  };

  /**
   * An empty name stops the save with a hint and sends no request. Otherwise every text field
   * overwrites myInfo, even when empty, before the upload.
   */
  private void saveInfo() {
    if (TextUtils.isEmpty(nameInput.getText())) {
      showToast(R.string.fill_self_info_hint);
      return;
    }
    myInfo.setName(nameInput.getText().toString());
    myInfo.setPhone(phoneInput.getText().toString());
    myInfo.setCountry(countryInput.getText().toString());
    myInfo.setProvince(stateInput.getText().toString());
    myInfo.setCity(cityInput.getText().toString());
    myInfo.setAddress(addressInput.getText().toString());
    myInfo.setZipcode(postInput.getText().toString());
    myInfo.setOwner(1);

    showDefaultWaitingDialog();
    int userId = AppState.getInstance().getCurrentUserId();
    networkRequester.addEditContact(userId, myInfo, uploadCallback);
  }

  /**
   * Routes clicks by view id: the birthday button opens the date dialog and the save button runs
   * saveInfo.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
    case R.id.my_real_info_btn_birthday:
      birthdayPicker.show();
      break;
    case R.id.my_real_info_btn_save:
      saveInfo();
      break;
    }
  }
}
