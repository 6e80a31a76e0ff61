/*
 * Lets the user add or edit a medicine record and send it to the server. onCreate binds the views
 * and loads pharmacies and doctors from local tables. When the intent carries a pill id, it also
 * asks the server for that pill's details, which networkListener copies into the form. Picker
 * dialogs and a horizontal list of earlier medicines fill the form and the shared editingPill, and
 * a photo goes through crop, scale and upload so its returned URL lands on editingPill. savePill
 * checks the fields, copies them onto editingPill and posts it; a 200 reply stores the pill
 * locally and finishes with its id as the result.
 */
package com.tortavia.cling.homepage.medicine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.PickerDialogs.CircleTransform;
import com.tortavia.cling.PickerDialogs.EditMedInfoDialog;
import com.tortavia.cling.PickerDialogs.TakeOrChoosePhotoDialog;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.database2.MedicineDoctorDb;
import com.tortavia.clingsdk.database2.MedecineInfoDb;
import com.tortavia.clingsdk.database2.MedicinePharmacyTable;
import com.tortavia.clingsdk.model.MedHealthCare;
import com.tortavia.clingsdk.model.Pharmacist;
import com.tortavia.clingsdk.model.PillInfoModel;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.util.AndroidVersion;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.PathConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own view clicks, the photo dialog's button clicks and the history adapter's
 * selection callback, addMedicine.
 */
public class EditMedicineActivity extends ClingBleBaseActivity
		implements View.OnClickListener, MedicineDialogAdapter.MedicineSelectListener {
	private static final String TAG = "EditMedicineActivity";

	/**
	 * Id of the pill being edited, -1 for a new one. It is static, so every instance shares it and
	 * it keeps its value until initData or addMedicine writes it again; savePill copies it onto
	 * editingPill before posting.
	 */
	private static int sPillId;

	/**
	 * Built once in initView and shown from onClick: three wheel pickers and one date picker.
	 */
	private EditMedInfoDialog pharmacyPicker;
	private EditMedInfoDialog pharmacistPicker;
	private EditMedInfoDialog doctorPicker;
	private EditMedInfoDialog datePicker;

	private RecyclerView historyRecyclerView;
	private MedicineDialogAdapter historyAdapter;

	/**
	 * Every pill stored locally for the current user; the history list shows it, and both
	 * addMedicine and the scroll listener index into it.
	 */
	private ArrayList<PillInfoModel> historyPillList;

	private EditText nameEdit;//药品名称
	private EditText remainTotalEdit;//剩余总数
	private EditText doseEdit;//服用剂量
	private EditText prescriptionEdit;//处方号
	private TextView noHistoryText;//no_history_medicine
	private ImageView pillImage;//药品图片
	private ImageView leftIndexImage;//药品左边
	private ImageView rightIndexImage;//药品右边

	private EditText medNoEdit;//药品编号
	private EditText brandEdit;//品牌名称
	private EditText takeDaysEdit;//服药日数
	private EditText refillCountEdit;//续药次数
	private Button refillDateButton;//本次取药日期
	private EditText approveCountEdit;//批准次数
	private EditText adviceEdit;//医嘱
	private Button pharmacyButton;//开药药房
	private Button pharmacistButton;//药房管家
	private Button doctorButton;//开药医生
	private Button saveButton;//确认按钮

	private EditText remindTimesEdit;//提醒次数

	/**
	 * Last wheel positions.
	 */
	private static int sPharmacyIndex = 0;
	private static int sPharmacistIndex = 0;
	private static int sDoctorIndex = 0;

	/**
	 * Loaded in initData; each name list runs parallel to its record list, index for index, so a
	 * wheel index picks the matching record. updatePharmacists replaces the pharmacist lists
	 * whenever a pharmacy is chosen.
	 */
	private List<MedHealthCare> pharmacyList;
	private List<MedHealthCare> doctorList;
	private List<Pharmacist> pharmacistList;
	private List<String> pharmacyNameList;
	private List<String> doctorNameList;
	private List<String> pharmacistNameList;

	private TakeOrChoosePhotoDialog photoDialog;

	/**
	 * The record being built: the pickers, the date picker, the image upload and savePill all
	 * write to it, and a successful editpill reply saves it to the local database.
	 */
	private PillInfoModel editingPill ;

	/***
	 * 上传图片
	 * @param bitmap
	 */
	private void uploadImage(final Bitmap bitmap)
	{
		showProgressDialog();
		if(bitmap != null && networkRequester != null)
		{
			// The upload runs on its own thread; its reply reaches networkListener, whose map
			// onResponse stores the returned URL on editingPill and closes the progress dialog.
			new Thread(new Runnable() {
				@Override
				public void run() {
					LogUtil.debug("EditMedicineActivity","uploadImage()");
					networkRequester.uploadImage(bitmap,0,networkListener);
				}
			}).start();

		}
	}


	/**
	 * 拍照或选图后图片的本地路径
	 */
	String photoPath = null;

	@Override
	protected void onResultIntent(Intent data) {
		super.onResultIntent(data);
		Uri uri = resolveImageUri(data);
		// photoPath tells onResult1001 where the cropped file will be, so it must be set before
		// the crop result arrives.
		photoPath = PathConstants.tempFacePath;
		// Crops to 1000 x 1000 into PathConstants.tempFaceUri.
		cropImage(uri, PathConstants.tempFaceUri, 1000, 1000);
	}

	@Override
	protected void onResult1000(Intent data) {
		super.onResult1000(data);
		photoPath = PathConstants.tempFacePath;
		Uri uri = PathConstants.tempFaceUri;
		if(AndroidVersion.isAtLeastNougat())
		{
			uri = FileProvider.getUriForFile(this, this.getApplicationInfo().packageName + ".fileprovider",
					new File(PathConstants.tempFacePath).getAbsoluteFile());
		}
		cropImage(uri,uri,1000,1000);
	}

	@Override
	protected void onResult1001(Intent data) {
		super.onResult1001(data);
		// Runs after cropping. It reads the file named by photoPath and does nothing if the path
		// is unset or the file cannot be decoded; otherwise it scales, uploads and shows the
		// image.
		if(photoPath != null && photoPath.length() > 0)
		{
			File file = new File(photoPath);
			Bitmap uploadImage = BitmapFactory.decodeFile(file.getAbsolutePath());
			if(uploadImage != null) {
				showProgressDialog();
				Bitmap pressImage = ClingCommonUtil.scaleBitmap(uploadImage);
				uploadImage(pressImage);
				pillImage.setImageBitmap(pressImage);
				// Deleting is safe at this point because the decoded bitmap is already held in
				// memory.
				file.delete();
			}
		}
	}

	/**
	 * 设置药品信息
	 * @param pillInfo
	 */
	private void setPillInfo(PillInfoModel pillInfo)
	{
		LogUtil.debug(TAG,"setPillInfo: pillInfo :" + pillInfo);
		prescriptionEdit.setText(pillInfo.getPrescription());
		medNoEdit.setText(pillInfo.getMedNo());
		nameEdit.setText(pillInfo.getName());
		brandEdit.setText(pillInfo.getMedBrand());
		// Numbers are shown through String.valueOf, so a float dose of 1.5 appears as "1.5" and
		// one of 2 as "2.0".
		doseEdit.setText(String.valueOf(pillInfo.getTimes()));
		remainTotalEdit.setText(String.valueOf(pillInfo.getRemainNumber()));
		takeDaysEdit.setText(String.valueOf(pillInfo.getTakeDays()));
		refillCountEdit.setText(String.valueOf(pillInfo.getRefillCount()));
		refillDateButton.setText(pillInfo.getRefillDate());
		approveCountEdit.setText(String.valueOf(pillInfo.getApproveCount()));
		adviceEdit.setText(pillInfo.getAdvice());
		pharmacyButton.setText(pillInfo.getPharmacyName());
		pharmacistButton.setText(pillInfo.getPharmacistName());
		doctorButton.setText(pillInfo.getDoctorName());
		remindTimesEdit.setText(String.valueOf(pillInfo.getThreshold()));

		// An http(s) URL is loaded as a remote URI, and any other non-empty value as a local file
		// path. Both show the default icon until loaded and are cropped to a circle.
		if(!TextUtils.isEmpty(pillInfo.getUrl()))
		{
			DrawableRequestBuilder<Uri> request=null;
			if (pillInfo.getUrl().startsWith("http")) {
				Uri uri=Uri.parse(pillInfo.getUrl());
				 request= Glide
						.with(context).load(uri)
						.placeholder(R.drawable.medicine_default_icon)
						.bitmapTransform(new CircleTransform(context));

			}else{
				Uri uri=Uri.fromFile(new File(pillInfo.getUrl()));
				 request= Glide
						.with(context).load(uri)
						.placeholder(R.drawable.medicine_default_icon)
						.bitmapTransform(new CircleTransform(context));

			}
			request.into(pillImage);
		}
	}

	/**
	 * 初始化界面
	 * @param pillId
	 */
	private void initView(int pillId){
		photoDialog = new TakeOrChoosePhotoDialog(this);
		photoDialog.setButtonListener(this);

		int userId = AppState.getInstance().getUserId();

		// Only ids above 0 are looked up in the local database; 0 and below get a blank model.
		// initData already asks the server for ids of 0 and above, so a server reply can still
		// fill the form later.
		editingPill = pillId > 0 ? MedecineInfoDb.getInstance().getByPillAndUser(pillId, userId) : new PillInfoModel();

		historyPillList = MedecineInfoDb.getInstance().getByUser(userId);
		// 没有历史用药被添加
		if(historyPillList != null && historyPillList.size() > 0)
		{
			historyRecyclerView.setVisibility(View.VISIBLE);
			noHistoryText.setVisibility(View.GONE);
		}else{
			historyRecyclerView.setVisibility(View.GONE);
			noHistoryText.setVisibility(View.VISIBLE);
		}

		// Horizontal list; the left and right arrow images show whether more items lie off screen.
		LinearLayoutManager layoutManager=new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		historyRecyclerView.setLayoutManager(layoutManager);

		historyAdapter = new MedicineDialogAdapter(this,historyPillList);
		historyRecyclerView.setAdapter(historyAdapter);
		historyAdapter.setListener(this);
		historyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if(layoutManager instanceof LinearLayoutManager)
				{
					LinearLayoutManager manager = (LinearLayoutManager)layoutManager;
					// The left arrow turns grey once item 0 is visible and the right one once the
					// last item is. With 5 pills and items 2 to 4 visible, the left arrow stays
					// green and the right turns grey.
					if(manager.findFirstVisibleItemPosition() == 0)
					{
						leftIndexImage.setImageDrawable(getResources().getDrawable(R.drawable.edit_med_left_grey_index));
					}else {
						leftIndexImage.setImageDrawable(getResources().getDrawable(R.drawable.edit_med_left_green_index));
					}

					if(manager.findLastVisibleItemPosition() == historyPillList.size() -1)
					{
						rightIndexImage.setImageDrawable(getResources().getDrawable(R.drawable.edit_med_right_grsy_index));
					}else{
						rightIndexImage.setImageDrawable(getResources().getDrawable(R.drawable.edit_med_right_green_index));
					}
				}
			}
		});

		pillImage.setOnClickListener(this);
		pharmacyButton.setOnClickListener(this);
		pharmacistButton.setOnClickListener(this);
		doctorButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		refillDateButton.setOnClickListener(this);

		datePicker=new EditMedInfoDialog(this);
		datePicker.showDatePicker();

		datePicker.setOnDateSelectedListener(new WheelDatePicker.OnDateSelectedListener() {
			@Override
			public void onDateSelected(WheelDatePicker wheelDatePicker, Date date) {
				// Stores the chosen date on editingPill as a zero-padded year-month-day string and
				// shows the same text on the button, which savePill reads back.
				String selectDay = TimeUtils.formatDate(date, new SimpleDateFormat("yyyy-MM-dd"));
				EditMedicineActivity.this.editingPill.setRefillDate(selectDay);
				refillDateButton.setText(selectDay);
			}
		});

		pharmacyPicker = new EditMedInfoDialog(this);
		pharmacyPicker.showWheelPicker();
		// The wheel shows names shortened in initData, but the listener takes the full name and id
		// from pharmacyList at the same index.
		pharmacyPicker.setData(pharmacyNameList);
		pharmacyPicker.setWheelItemListener(new WheelPicker.OnItemSelectedListener() {
			@Override
			public void onItemSelected(WheelPicker picker, Object data, int i) {
				sPharmacyIndex = i;
				MedHealthCare phamacyInfo = pharmacyList.get(i);
				pharmacyButton.setText(phamacyInfo.getName());
				editingPill.setPharmacyName(phamacyInfo.getName());
				editingPill.setPhid(phamacyInfo.getId());
				// Changing pharmacy rebuilds the pharmacist lists from that pharmacy's JSON and
				// hands the new names to the pharmacist wheel.
				updatePharmacists(phamacyInfo.getPharmacistJson());
				pharmacistPicker.setData(pharmacistNameList);
			}
		});

		pharmacistPicker = new EditMedInfoDialog(this);
		pharmacistPicker.showWheelPicker();
		pharmacistPicker.setData(pharmacistNameList);
		pharmacistPicker.setWheelItemListener(new WheelPicker.OnItemSelectedListener() {
			@Override
			public void onItemSelected(WheelPicker picker, Object data, int i) {
				sPharmacistIndex = i;
				// The index comes from the pharmacist wheel, whose data is pharmacistNameList,
				// built one name per entry of pharmacistList.
				Pharmacist pharmacistInfo = pharmacistList.get(i);
				pharmacistButton.setText(pharmacistInfo.getName());
				editingPill.setPharmacistName(pharmacistInfo.getName());
				editingPill.setPhsid(pharmacistInfo.getId());
			}
		});

		doctorPicker = new EditMedInfoDialog(this);
		doctorPicker.showWheelPicker();
		doctorPicker.setData(doctorNameList);
		doctorPicker.setWheelItemListener(new WheelPicker.OnItemSelectedListener() {
			@Override
			public void onItemSelected(WheelPicker picker, Object data, int i) {
				sDoctorIndex = i;
				MedHealthCare doctorInfo = doctorList.get(i);
				doctorButton.setText(doctorInfo.getName());
				editingPill.setDoctorName(doctorInfo.getName());
				editingPill.setDoctorId(doctorInfo.getId());
			}
		});
	}

	private void updatePharmacists(String pharmacistString){
		// Both lists are emptied first. A pharmacy with empty pharmacist JSON therefore leaves
		// nothing to pick, and the pharmacist button then shows a hint dialog instead of the
		// wheel.
		pharmacistNameList.clear();
		pharmacistList.clear();

		if(!TextUtils.isEmpty(pharmacistString))
		{
			int i = 0;
			pharmacistList = MedHealthCare.fromJson(pharmacistString);
			int size = pharmacistList.size();
			for(i = 0; i < size; i++)
			{
				pharmacistNameList.add(pharmacistList.get(i).getName());
			}
		}

		// Blanks the pharmacist button unless its text is one of the current pharmacy's names, so
		// a pharmacist from another pharmacy is not kept.
		if(!pharmacistNameList.contains(pharmacistButton.getText().toString()))
		{
			pharmacistButton.setText("");
		}
	}

	private void requestPillDetail(final int pillId){
		// With no requester nothing is sent. Otherwise the reply comes to networkListener's map
		// onResponse under the pill/detailpill URL.
		if(networkRequester != null) {
			showProgressDialog();
			int userId = AppState.getInstance().getUserId();
			networkRequester.getDetailPill(userId,pillId,networkListener);
		}
	}

	/**
	 * One listener serves every request of this screen, and each callback tells the requests apart
	 * by the prefix of the request URL.
	 */
	private ResponseListener networkListener = new ResponseListener() {
		@Override
		public void onFileDownloadResponse(UploadRequest requestObject, Object jsonString) {

		}

		@Override
		public void onNetworkFailed(UploadRequest requestObject, Object jsonString) {
			// Only editpill failures with a map body get a message: status 4019 shows the first
			// reason string, and any other status shows the second. Dialogs go through
			// runOnUiThread so they are built on the main thread, whatever thread reports the
			// failure.
			dismissWaitingDialog();
			LogUtil.debug(TAG,"obj : " + jsonString);
			HashMap<String,Object> result = new HashMap<>(1);
			if(jsonString != null && jsonString instanceof Map)
			{
				Map<String,Object> body = (Map<String,Object>)ClingCommonUtil.toMap(jsonString);
				if(requestObject.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/editpill"))
				{
					long oTimeStamp = ClingCommonUtil.getLong(body, "async_time");
					final int statusCode = ClingCommonUtil.getInteger(body, "status_code");
					if (statusCode == 4019)
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showAlertDialog(R.string.upload_pill_fail_reason_1);
							}
						});

					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showAlertDialog(R.string.upload_pill_fail_reason_2);
							}
						});
					}
				}
			}
		}

		@Override
		public void onResponse(UploadRequest requestObject,String jsonString) {
			dismissWaitingDialog();
			LogUtil.debug(TAG,"success response : " + jsonString);
			if(requestObject.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/editpill"))
			{
				try {
					JSONObject bodyResultJsonObject = new JSONObject(jsonString);

					// The new id from data.id is set on editingPill before the status is checked.
					// Only a status_code of "200" saves the pill for the current user, returns the
					// id to the caller with RESULT_OK and closes the screen; a malformed body is
					// only logged.
					int pillId = bodyResultJsonObject.getJSONObject("data").getInt("id");
					EditMedicineActivity.this.editingPill.setPillId(pillId);
					if(bodyResultJsonObject.getString("status_code") != null && bodyResultJsonObject.getString("status_code").equals("200"))
					{
						int userId = AppState.getInstance().getUserId();
						MedecineInfoDb.getInstance().save(EditMedicineActivity.this.editingPill, userId);
						Intent intent = new Intent();
						intent.putExtra("pillId",pillId);
						setResult(RESULT_OK , intent);
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public boolean onResponse(UploadRequest requestObject, HashMap<String,Object> result) {
			// Image upload replies are matched against PictureUploader's server URL. extractDetail
			// pulls the image URL from the map, and it is kept on editingPill for the next save.
			if(requestObject.url.startsWith(PictureUploader.getServerUrl()))
			{
				dismissWaitingDialog();
				LogUtil.debug(TAG,"image return map : " + result);
				String imageUrl = extractDetail(result);
				LogUtil.debug(TAG,"imageUrl = " +imageUrl);
				editingPill.setUrl(imageUrl);
			}
			else if(requestObject.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/detailpill"))
			{
				LogUtil.debug(TAG,"onResponse pill/detailpill map is " + result.toString());
				Map<String,Object> data = ClingCommonUtil.getMap(result, "data");
				Map<String,Object> pill = ClingCommonUtil.getMap(data, "pill");
				// Builds a fresh model from data.pill using the server's keys, e.g. rx_no fills
				// the prescription and remaincount the remaining count. Only the form is filled,
				// on the main thread; editingPill keeps its own values until savePill copies the
				// form onto it.
				final PillInfoModel pillInfo = new PillInfoModel();
				pillInfo.setPillId(ClingCommonUtil.getInteger(pill, "id"));
				pillInfo.setTimes(ClingCommonUtil.getFloat(pill,"times"));
				pillInfo.setTotalNumber(ClingCommonUtil.getFloat(pill, "totalnumber"));
				pillInfo.setRemainNumber(ClingCommonUtil.getFloat(pill, "remaincount"));
				pillInfo.setUrl(ClingCommonUtil.getString(pill, "url"));
				pillInfo.setName(ClingCommonUtil.getString(pill, "name"));
				pillInfo.setPrescription(ClingCommonUtil.getString(pill, "rx_no"));
				pillInfo.setMedNo(ClingCommonUtil.getString(pill,"med_no"));
				pillInfo.setMedBrand(ClingCommonUtil.getString(pill,"med_brand"));
				pillInfo.setTakeDays(ClingCommonUtil.getFloat(pill,"take_days"));
				pillInfo.setRefillCount(ClingCommonUtil.getInteger(pill,"refill_count"));
				pillInfo.setApproveCount(ClingCommonUtil.getFloat(pill,"approve_count"));
				pillInfo.setRefillDate(ClingCommonUtil.getString(pill,"refill_date"));
				pillInfo.setAdvice(ClingCommonUtil.getString(pill,"advice"));
				pillInfo.setPhid(ClingCommonUtil.getInteger(pill,"phid"));
				pillInfo.setPharmacyName(ClingCommonUtil.getString(pill,"pharmacy"));
				pillInfo.setPhsid(ClingCommonUtil.getInteger(pill,"phsid"));
				pillInfo.setPharmacistName(ClingCommonUtil.getString(pill,"pharinacis"));
				pillInfo.setDoctorId(ClingCommonUtil.getInteger(pill,"doctorid"));
				pillInfo.setDoctorName(ClingCommonUtil.getString(pill,"doctor"));
				pillInfo.setThreshold(ClingCommonUtil.getInteger(pill,"threshold"));


				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setPillInfo(pillInfo);
					}
				});

				dismissWaitingDialog();
			}
			return false;
		}

		@Override
		public boolean onSimpleResponse(UploadRequest requestObject, HttpResponse result) {
			return false;
		}
	};

	private void showAlertDialog(int contentId){
		AlertDialog alertDialog = createAlertDialog(this,0,getString(R.string.Text_Social_Plusyou_FeaturemeTitle),getString(contentId));
		// OK only closes the dialog. The back key may cancel it, but a touch outside may not.
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.String_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	private void initData()
	{
		Intent intent = getIntent();
		if(intent != null)
		{
			// A missing extra gives -1, a new pill; any id of 0 or above requests the server's
			// details. This runs before initView, which reads sPillId.
			sPillId = intent.getIntExtra("pillId", -1);
			if(sPillId >= 0)
			{
				requestPillDetail(sPillId);
			}
		}

		pharmacyList = MedicinePharmacyTable.getInstance().findAll();
		doctorList = MedicineDoctorDb.getInstance().getAll();



		pharmacyNameList = new ArrayList<>();
		doctorNameList = new ArrayList<>();
		pharmacistNameList = new ArrayList<>();
		pharmacistList = new ArrayList<>();

		if(pharmacyList != null && pharmacyList.size() > 0)
		{
			int size = pharmacyList.size();
			for(int i = 0; i < size; i++)
			{
				String s = pharmacyList.get(i).getName();
				// Names over 30 characters are cut for the wheel: a 35-character name shows as its
				// first 30 characters plus "...", 33 in all.
				if(s.length() > 30)
				{
					s = s.substring(0, 30) + "...";
				}
				pharmacyNameList.add(s);
			}
			// The pharmacist lists start from the first pharmacy, which matches the pharmacy
			// wheel's first entry.
			updatePharmacists(pharmacyList.get(0).getPharmacistJson());
		}

		if(doctorList != null && doctorList.size() > 0)
		{
			int size = doctorList.size();
			for(int i = 0; i < size ; i++)
			{
				doctorNameList.add(doctorList.get(i).getName());
			}
		}
	}

	/** A field left empty, or holding only a decimal point, has no number to parse. */
	private static boolean holdsNumber(EditText edit) {
		return !TextUtils.isEmpty(edit.getText()) && !".".equals(edit.getText().toString());
	}

	/**
	 * 保存药品信息
	 */
	private void savePill(){
		// The do-while(false) sends every failed check to the toast after the loop: a missing
		// name, dose or remaining count, including a field that holds only ".".
		do{
			if(!TextUtils.isEmpty(nameEdit.getText()) && holdsNumber(doseEdit) && holdsNumber(remainTotalEdit))
			{
				// A dose at or above the remaining count also stops the save. Dose 2 with 30 left
				// passes, while dose 30 with 30 left shows the toast.
				if(Float.parseFloat(doseEdit.getText().toString()) >= Float.parseFloat(remainTotalEdit.getText().toString()))
				{
					showToast(R.string.add_medicine_reminder_toast, Toast.LENGTH_SHORT);
					return;
				}
				showProgressDialog();
				editingPill.setPillId(sPillId);
				editingPill.setName(nameEdit.getText().toString());
				editingPill.setTimes(Float.parseFloat(doseEdit.getText().toString()));
				editingPill.setRemainNumber(Float.parseFloat(remainTotalEdit.getText().toString()));
				// The remaining count is stored as the total as well.
				editingPill.setTotalNumber(Float.parseFloat(remainTotalEdit.getText().toString()));
				// Optional text fields overwrite editingPill only when filled, so an emptied field
				// keeps the value editingPill already had.
				if(!TextUtils.isEmpty(prescriptionEdit.getText()))
				{
					editingPill.setPrescription(prescriptionEdit.getText().toString());
				}

				if(!TextUtils.isEmpty(medNoEdit.getText()))
				{
					editingPill.setMedNo(medNoEdit.getText().toString());
				}
				if(!TextUtils.isEmpty(brandEdit.getText()))
				{
					editingPill.setMedBrand(brandEdit.getText().toString());
				}
				if(holdsNumber(takeDaysEdit))
				{
					editingPill.setTakeDays(Float.parseFloat(takeDaysEdit.getText().toString()));
				}
				if(!TextUtils.isEmpty(refillCountEdit.getText()))
				{
					editingPill.setRefillCount(Integer.parseInt(refillCountEdit.getText().toString()));
				}
				if(!TextUtils.isEmpty(refillDateButton.getText()))
				{
					editingPill.setRefillDate(refillDateButton.getText().toString());
				}
				if(holdsNumber(approveCountEdit))
				{
					editingPill.setApproveCount(Float.parseFloat(approveCountEdit.getText().toString()));
				}
				if(!TextUtils.isEmpty(adviceEdit.getText()))
				{
					editingPill.setAdvice(adviceEdit.getText().toString());
				}
				if(!TextUtils.isEmpty(pharmacyButton.getText().toString()))
				{
					editingPill.setPharmacyName(pharmacyButton.getText().toString());
					// The id is taken from the pharmacy whose name matches the button text; with no
					// match the current id is kept.
					for(int i = 0; pharmacyList != null && i < pharmacyList.size(); i++)
					{
						if(pharmacyButton.getText().toString().equals(pharmacyList.get(i).getName()))
						{
							editingPill.setPhid(pharmacyList.get(i).getId());
							break;
						}
					}
				}else{
					// An empty button clears the name and sets the id to -1; the pharmacist and
					// doctor branches below follow the same rule.
					editingPill.setPharmacyName("");
					editingPill.setPhid(-1);
				}
				if(!TextUtils.isEmpty(pharmacistButton.getText().toString()))
				{
					editingPill.setPharmacistName(pharmacistButton.getText().toString());
					for(int i = 0; pharmacistList != null && i < pharmacistList.size(); i++)
					{
						if(pharmacistButton.getText().toString().equals(pharmacistList.get(i).getName()))
						{
							editingPill.setPhsid(pharmacistList.get(i).getId());
							break;
						}
					}
				}else{
					editingPill.setPharmacistName("");
					editingPill.setPhsid(-1);
				}
				if(!TextUtils.isEmpty(doctorButton.getText().toString()))
				{
					editingPill.setDoctorName(doctorButton.getText().toString());
					for(int i = 0; doctorList != null && i < doctorList.size(); i++)
					{
						if(doctorButton.getText().toString().equals(doctorList.get(i).getName()))
						{
							editingPill.setDoctorId(doctorList.get(i).getId());
							break;
						}
					}
				}else{
					editingPill.setDoctorName("");
					editingPill.setDoctorId(-1);
				}
				if(!TextUtils.isEmpty(remindTimesEdit.getText().toString()))
				{
					editingPill.setThreshold(Integer.parseInt(remindTimesEdit.getText().toString()));
				}else{
					// An empty reminder field stores a threshold of 7.
					editingPill.setThreshold(7);
				}

				LogUtil.debug(TAG,"upLoadPill()  pill : " +editingPill);
				long submitTime = TimeUtils.getCurrentTime();
				showProgressDialog();
				// The reply reaches networkListener under the pill/editpill URL: success is
				// handled in the string onResponse, failure in onNetworkFailed.
				networkRequester.editPills(submitTime,AppState.getInstance().getUserId(),editingPill,networkListener);
				return;
			}
		}while (false);
		showToast(R.string.add_medicine_reminder_toast, Toast.LENGTH_SHORT);
	}

	/**
	 * 选择已有图片库
	 */
	private void choosePhoto()
	{
		openAlbum();
	}

	private void takePhoto()
	{
		openCamera();
	}

	private void clearPillInfo()
	{
		// Resets the image to the add-medicine drawable and empties the form fields; editingPill
		// itself is left unchanged.
		pillImage.setImageDrawable(getResources().getDrawable(R.drawable.edit_med_add_medd_iv));
		prescriptionEdit.setText("");
		medNoEdit.setText("");
		nameEdit.setText("");
		brandEdit.setText("");
		doseEdit.setText("");
		remainTotalEdit.setText("");
		takeDaysEdit.setText("");
		refillCountEdit.setText("");
		refillDateButton.setText("");
		approveCountEdit.setText("");
		adviceEdit.setText("");
		pharmacyButton.setText("");
		pharmacistButton.setText("");
		doctorButton.setText("");
	}

	private void findViews(){
		// Needs the layout and navigationBar set first, since it writes the bar's title; every
		// later step uses the views bound here.
		navigationBar.setNavTitle(R.string.edit_medicine_title);
		historyRecyclerView = (RecyclerView)findViewById(R.id.edit_medicine_history_rcv);
		nameEdit = (EditText)findViewById(R.id.edit_med_name);
		remainTotalEdit = (EditText)findViewById(R.id.edit_med_remain_total);
		doseEdit = (EditText)findViewById(R.id.edit_med_dose);
		prescriptionEdit = (EditText)findViewById(R.id.edit_prescription);
		noHistoryText = (TextView)findViewById(R.id.edit_tv_no_his_med);
		pillImage = (ImageView)findViewById(R.id.edit_iv_med_image);
		leftIndexImage = (ImageView)findViewById(R.id.edit_medicine_left_index);
		rightIndexImage = (ImageView)findViewById(R.id.edit_medicine_right_index);

		medNoEdit = (EditText)findViewById(R.id.edit_med_drug_num_value);
		brandEdit = (EditText)findViewById(R.id.edit_brand_name);
		takeDaysEdit = (EditText)findViewById(R.id.edit_days);
		refillCountEdit = (EditText)findViewById(R.id.edit_continue_number);
		refillDateButton = (Button)findViewById(R.id.edit_continue_med_rec);
		approveCountEdit = (EditText)findViewById(R.id.edit_approval_number);
		adviceEdit = (EditText)findViewById(R.id.edit_physician_order);
		pharmacyButton = (Button)findViewById(R.id.btn_pharmacy_name);
		pharmacistButton = (Button)findViewById(R.id.btn_pharmacist);
		doctorButton = (Button)findViewById(R.id.btn_doctor);
		saveButton = (Button)findViewById(R.id.edit_medicine_btn_save);

		remindTimesEdit = (EditText)findViewById(R.id.tv_remind_times);
	}

	@Override
	protected void findNavigationBar() {
		super.findNavigationBar();
		// navigationBar must be set here because findViews writes its title.
		navigationBar = (NavigationBarView) findViewById(R.id.edit_medicine_title);
	}

	@Override
	protected void setActivityContentLayout() {
		super.setActivityContentLayout();
		setContentView(R.layout.activity_edit_medicine);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Consumes every fling by returning true.
		return true;
	}

	@Override
	public void addMedicine(int index) {
		// Tapping a history pill whose name matches the name field works as a toggle: the form is
		// cleared, sPillId goes back to -1 and the selection mark is hidden.
		PillInfoModel pill = historyPillList.get(index);
		if(pill != null)
		{
			if(pill.getName().equals(nameEdit.getText().toString()))
			{
				clearPillInfo();
				sPillId = -1;
				historyAdapter.setShowSelection(false);
			}else{
				// Any other pill becomes the one being edited. Its details are requested from the
				// server, and its image URL is copied onto editingPill at once.
				sPillId = pill.getPillId();
				requestPillDetail(sPillId);
				editingPill.setUrl(pill.getUrl());
				historyAdapter.setShowSelection(true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.trace(TAG);
		// Order matters: findViews binds the views that updatePharmacists reads, initData sets
		// sPillId and the name lists, and initView then builds the pickers from those lists.
		findViews();
		initData();
		initView(sPillId);
	}

	@Override
	public void onClick(View v) {
		// Also receives the photo dialog's buttons, since initView registers this activity as that
		// dialog's listener. Each photo choice starts the album or camera and then closes the
		// dialog.
		switch (v.getId())
		{
			case R.id.edit_medicine_btn_save:
				savePill();
				break;
			case R.id.edit_iv_med_image:
				photoDialog.show();
				break;
			case R.id.btn_choose_photo:
				choosePhoto();
				photoDialog.dismiss();
				break;
			case R.id.btn_cancle:
				photoDialog.dismiss();
				break;
			case R.id.btn_take_photo:
				takePhoto();
				photoDialog.dismiss();
				break;
			case R.id.edit_continue_med_rec:
				datePicker.show();
				break;
			// Opening a wheel puts its first entry on the button at once, but ids change only in
			// onItemSelected; savePill looks them up by the button text.
			case R.id.btn_pharmacy_name:
				if(pharmacyList != null && pharmacyList.size() >0)
				{
					pharmacyPicker.show();
					pharmacyButton.setText(pharmacyList.get(0).getName());
				}else{
					showAlertDialog(R.string.add_pharmacy_hint);
				}
				break;
			case R.id.btn_pharmacist:
				// The pharmacist wheel opens only when the current pharmacy has pharmacists;
				// otherwise a hint dialog is shown, as with empty pharmacy and doctor lists.
				if(pharmacistNameList != null && pharmacistNameList.size() > 0)
				{
					pharmacistPicker.show();
					pharmacistButton.setText(pharmacistNameList.get(0));
				}else{
					showAlertDialog(R.string.add_pharmacist_hint);
				}
				break;
			case R.id.btn_doctor:
				if(doctorList != null && doctorList.size() > 0)
				{
					doctorPicker.show();
					doctorButton.setText(doctorList.get(0).getName());
				}else{
					showAlertDialog(R.string.add_doctor_hint);
				}
				break;
			default:
				break;
		}
	}
}
