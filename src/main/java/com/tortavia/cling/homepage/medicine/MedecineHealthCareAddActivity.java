/*
 * Screen for creating or editing one health care contact (type 0 pharmacy, 1 guardian, 2 doctor),
 * chosen by the launching intent. onCreate reads the extras, binds views, sets the title and wires
 * listeners; in edit mode the stored record is loaded into the form and kept as originalRecord.
 * Saving runs collectFormData into editedRecord, validates it, then sends it with one of three
 * requester calls, and the shared networkCallback closes the screen when an edit response arrives.
 * An avatar goes through the photo dialog, the onResult hooks, cropping and upload, and the
 * returned URL waits in uploadedImageUrl until the next save. For pharmacies a swipeable
 * pharmacist list is backed by the pharmacists field and serialised into the record on save.
 */
package com.tortavia.cling.homepage.medicine;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingSwitchButton;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.PickerDialogs.CircleTransform;
import com.tortavia.cling.PickerDialogs.TakeOrChoosePhotoDialog;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.database2.MedicineDoctorDb;
import com.tortavia.clingsdk.database2.MedicineGuardianDb;
import com.tortavia.clingsdk.database2.MedicinePharmacyTable;
import com.tortavia.clingsdk.model.MedHealthCare;
import com.tortavia.clingsdk.model.Pharmacist;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AndroidVersion;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.PathConstants;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;

/*
 * Activity for creating or editing a health care contact (pharmacy, doctor, or guardian).
 * Supports both add mode and edit mode, with avatar upload, email/phone contacts,
 * address fields, swipe-to-delete pharmacist lists, and notification switches.
 */
public class MedecineHealthCareAddActivity extends ClingFinalBaseActivity implements View.OnClickListener  {
    private static final String TAG = MedecineHealthCareAddActivity.class.getSimpleName();

    private RecyclingImageView avatarImage;

    private TakeOrChoosePhotoDialog photoPopup;

    private TextView refillTitle;
    private TextView healthEmailHint;
    private TextView refillHint;
    private TextView noTakeMedEmailTitle;
    private TextView noTakeMedHint;
    private ClingSwitchButton noTakeMedSwitch;
    private ClingSwitchButton refillSwitch;
    private EditText noTakeMedEmailEdit;
    private EditText refillEmailEdit;
    private EditText faxEdit;
    private TextView faxTitle;
    private EditText phoneEdit;
    private EditText nameEdit;
    private int healthCareType = 0;                // 0 = pharmacy, 1 = guardian, 2 = doctor
    private MedHealthCare editedRecord;            // Current snapshot of form data
    private MedHealthCare originalRecord;          // Persisted version for change detection
    private TextView saveButton;
    private EditText countryEdit;
    /**
     * Id of the record to load. It is read from the intent only when not in add mode and is passed
     * to the type's table or db lookup in loadRecord.
     */
    private int healthCareId;
    /**
     * True means a new record: no record is loaded, the id sent is 0, and back navigation leaves
     * without any check or prompt.
     */
    private boolean isAddMode = false;
    private EditText stateEdit;
    private EditText cityEdit;
    private EditText addressDetailEdit;
    private EditText postalCodeEdit;
    /**
     * Result of the last hasChanges call made from onNavBackClicked; true means the
     * unsaved-changes dialog was shown.
     */
    private boolean needsConfirm = false;

    /**
     * Stays null until an avatar upload response carries a non-empty URL; collectFormData then
     * prefers it over the stored image URL.
     */
    private String uploadedImageUrl = null;

    /**
     * Delete bookkeeping is written by deletePharmacist, and refreshPharmacistList puts
     * deletePosition and pendingDeleteId back to -1, meaning no delete is pending.
     */
    private int swipeDirection = -1;
    private int deletePosition = -1;
    private int pendingDeleteId = -1;

    private SwipeMenuRecyclerView pharmacistList;
    /**
     * One list shared by the adapter, the dialogs and collectFormData; the item dialog edits its
     * entries in place, so changes show up on the next refresh without copying.
     */
    private ArrayList<Pharmacist> pharmacists = new ArrayList<>();
    private TextView addPharmacistButton;
    private PharmacistListAdapter pharmacistAdapter;

    /**
     * Sent with every save and delete request.
     */
    private int userId = 0;

    public MedecineHealthCareAddActivity() {
        // Read once when the activity object is built, from the user info AppState holds in its
        // cache.
        userId = AppState.getInstance().getCachedUserInfo().userId;
    }

    // Take a photo for the avatar
    private void takePhoto(){
        ImageLoader.takePhoto(this);
    }

    // Choose a photo for the avatar
    private void choosePhoto(){
        ImageLoader.pickImage(this, false);
    }

    // ───────────────────────────────────────────────────────────────────
    //  Network API calls
    // ───────────────────────────────────────────────────────────────────

    // Upload avatar image to the server
    private void uploadImage(Bitmap bitmap){

        // The loading indicator is shown before the null checks; networkCallback dismisses it when
        // the upload answers.
        showLoading();
        if( bitmap != null && networkService !=null){
            // The upload is started on a new thread so the bitmap work stays off the UI thread;
            // its response comes back through networkCallback, which matches the picture server
            // URL prefix.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.debug(TAG,"uploadImage()");
                    networkService.uploadImage(bitmap,0, networkCallback);
                }
            }).start();
        }
    }

    // Save pharmacy contact to the server
    private void savePharmacy(MedHealthCare healthCare){
        // When no requester is available nothing is sent and no loading indicator appears, so the
        // screen stays open.
        if( networkRequester !=null){
            showLoading();
            networkRequester.addEditPharmacy(userId,healthCare, networkCallback);
        }
    }

    /**
     * Show pharmacist info dialog
     * @param pharmacist Pharmacist info
     */
    private void showPharmacistDialog(final Pharmacist pharmacist) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.view_medhealthcareadd_pharmacistpop, null);
        final AlertDialog dlg = builder.create();
        TextView saveTextView = (TextView) layout.findViewById(R.id.Txtv_MedHealthCareAdd_AddPharmacistSave);
        final EditText nameInput = (EditText)layout.findViewById(R.id.Edit_MedHealthCareAdd_AddPharmacistName);
        final EditText certIput = (EditText)layout.findViewById(R.id.Edit_MedHealthCareAdd_AddPharmacistCerti);
        // A non-null pharmacist means editing an existing row: its current name and certificate
        // prefill the inputs, skipping null values.
        if(pharmacist != null){
            if(pharmacist.getName() != null) {
                nameInput.setText(pharmacist.getName());
            }
            if(pharmacist.getCertificate() != null) {
                certIput.setText(pharmacist.getCertificate());
            }
        }
        // The zero spacing makes the inflated layout fill the dialog without padding.
        dlg.setView(layout, 0, 0, 0, 0);
        dlg.setCancelable(true);
        dlg.show();
        //make dialog fill the screen width
        Window dlgwindow = dlg.getWindow();
        dlgwindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name keeps the dialog open with a hint; the certificate may be left
                // empty.
                if(TextUtils.isEmpty(nameInput.getText().toString())){
                    showToast(R.string.Text_MedHealthCareAdd_PharmacistNameEmptyHint);
                    return;
                }
                // An existing row is the same object held in pharmacists, so setting its fields
                // changes the list directly.
                if(pharmacist !=null){
                    pharmacist.setName(nameInput.getText().toString());
                    pharmacist.setCertificate(certIput.getText().toString());
                }else{
                    // New rows get id 0; deletePharmacist treats any id not above 0 as local only
                    // and removes it without a server call.
                    Pharmacist item = new Pharmacist();
                    item.setId(0);
                    item.setName(nameInput.getText().toString());
                    item.setCertificate(certIput.getText().toString());
                    pharmacists.add(item);
                }

                // Refresh runs before dismiss so the list shows the added or edited row when the
                // dialog closes.
                refreshPharmacistList();
                dlg.dismiss();
            }
        });
    }

    /**
     * Show a confirmation dialog before deleting a pharmacist
     * @param menuBridge Data
     */
    private void showDeletePharmacistDialog(final SwipeMenuBridge menuBridge) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.view_medhealthcare_deletepop, null);
        final AlertDialog dlg = builder.create();
        dlg.setView(layout, 0, 0, 0, 0);
        // Not cancelable, so the user must choose delete or cancel; nothing is removed until
        // delete is tapped.
        dlg.setCancelable(false);
        dlg.show();
        //make dialog fill the screen width
        Window dlgwindow = dlg.getWindow();
        dlgwindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView hintTextView = (TextView) layout.findViewById(R.id.Txtv_MedHealthCare_DeletePopHint);
        TextView cancelTextView = (TextView) layout.findViewById(R.id.Txtv_MedHealthCare_DeletePopPopCancel);
        TextView saveTextView = (TextView) layout.findViewById(R.id.Txtv_MedHealthCare_DeletePopPopSave);
        hintTextView.setText(getString(R.string.Text_MedHealthCare_DelPharmacistHint));

        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bridge still holds the swiped row's adapter position, which deletePharmacist
                // uses to find the pharmacist.
                deletePharmacist(menuBridge);
                dlg.dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Handles the three buttons of the photo dialog; each leaves the switch and reaches the
        // dismiss below.
        switch (view.getId()) {
            case R.id.btn_take_photo:
                takePhoto();
                break;

            case R.id.btn_choose_photo:
                choosePhoto();
                break;

            // Cancel does nothing itself but still falls through to dismiss the popup.
            case R.id.btn_cancle:
                break;
            // Any other view id returns early, so the popup is left as it is.
            default:
                return;
        }
        photoPopup.dismiss();
    }

    // Callback for the avatar upload, pharmacist delete and contact save requests
    private com.tortavia.clingsdk.network.ResponseListener networkCallback = new com.tortavia.clingsdk.network.ResponseListener()
    {
        public void onResponse(UploadRequest request, String response)
        {

        }
        // Responses are told apart by URL prefix; each request type ends the loading indicator
        // here first.
        public boolean onResponse(final UploadRequest request, HashMap<String, Object> response)
        {
            dismissLoading();

            if( request.url.startsWith(PictureUploader.getServerUrl()) ){
                // For the picture server, the string extractData gives is kept only when
                // non-empty, so a reply without one leaves any earlier URL in place.
                String url = extractData(response,false);
                if( url != null && url.length() > 0 ){
                    LogUtil.debug(TAG,"url is " + url);
                    uploadedImageUrl = url;
                }
            }
            else if( request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/deletepharinacis") ){
                // The row is removed at the position deletePharmacist stored before sending, and
                // the refresh then clears that position back to -1.
                LogUtil.debug(TAG, "onResponse pill/deletepharinacis map is " + response.toString());
                //remove pharmacist item from list
                pharmacists.remove(deletePosition);
                refreshPharmacistList();
            }
            else if( request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/editpharmacy") ){
                LogUtil.debug(TAG, "onResponse pill/editpharmacy map is " + response.toString());
                // A successful pharmacy, contact or doctor edit closes the screen; the three
                // branches behave the same and differ only in the logged URL.
                finishActivity();
            }
            else if( request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/editcontact") ){
                LogUtil.debug(TAG, "onResponse pill/editcontact map is " + response.toString());
                finishActivity();
            }
            else if( request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/editdoctor") ){
                LogUtil.debug(TAG, "onResponse pill/editdoctor map is " + response.toString());
                finishActivity();
            }
            // Returns false for every response.
            return false;
        }

        public boolean onSimpleResponse(UploadRequest request, HttpResponse response)
        {
            return false;
        }

        public void onFileDownloadResponse(UploadRequest request, Object result)
        {
        }

        // Failures dismiss the loading indicator, show the error and are logged, and the list and
        // form stay as they are.
        public void onNetworkFailed(UploadRequest request, Object err)
        {
            // The error is shown for every failed request; only the delete and pharmacy edit URLs
            // add a debug log.
            showNetworkError(err);

            if( request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/deletepharinacis") ){
                LogUtil.debug(TAG, "onNetworkFailed pill/deletepharinacis is in " );
            }else if( request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/editpharmacy") ){
                LogUtil.debug(TAG, "onNetworkFailed pill/editpharmacy is in" );
            }
        }
    };

    // ───────────────────────────────────────────────────────────────────
    //  Data collection and change detection
    // ───────────────────────────────────────────────────────────────────

    // Collect all form field values into editedRecord for saving or comparison
    private void collectFormData(){
        // A fresh record is built on each call, so editedRecord always reflects the current form
        // and never carries values from an earlier call.
        editedRecord = new MedHealthCare();
        editedRecord.setType(healthCareType);
        // Owner is always 0 and type comes from the intent, whatever the loaded record held.
        editedRecord.setOwner(0);

        // In add mode the id is 0 and the image is whatever upload URL exists, possibly null if no
        // avatar was uploaded.
        if(isAddMode) {
            editedRecord.setId(0);
            editedRecord.setImgUrl(uploadedImageUrl);
        }else{
            // In edit mode the stored id is kept, and the stored image URL is reused unless a new
            // upload gave a non-empty URL.
            editedRecord.setId(originalRecord.getId());

            if(uploadedImageUrl != null && uploadedImageUrl.length() > 0){
                LogUtil.debug(TAG,"new imgurl is " + uploadedImageUrl);
                editedRecord.setImgUrl(uploadedImageUrl);
            }else{
                editedRecord.setImgUrl(originalRecord.getImgUrl());
            }
        }
        // Email goes with the refill switch and second email with the no-take-med switch; both
        // texts are saved even when their switch is off.
        editedRecord.setName(nameEdit.getText().toString());
        editedRecord.setEmail(refillEmailEdit.getText().toString());
        editedRecord.setSecondEmail(noTakeMedEmailEdit.getText().toString());
        // Bit 1 is the refill switch and bit 2 the no-take-med switch: refill only gives 1,
        // no-take-med only gives 2, and both give 3 before the step below.
        int emailSwitch = 0;
        if(refillSwitch.getSwitchState()){
            emailSwitch = 1;
        }
        if(noTakeMedSwitch.getSwitchState()){
            emailSwitch = emailSwitch|2;
        }
        // both switches on
        if(emailSwitch == 3){
            // 255 still has bits 1 and 2 set, so the later checks with &1 and &2 and loadRecord
            // read both switches as on.
            emailSwitch = 255;
        }
        editedRecord.setEmailSwitch(emailSwitch);
        editedRecord.setPhone(phoneEdit.getText().toString());
        editedRecord.setFax(faxEdit.getText().toString());
        editedRecord.setCountry(countryEdit.getText().toString());
        editedRecord.setProvince(stateEdit.getText().toString());
        editedRecord.setCity(cityEdit.getText().toString());
        editedRecord.setAddress(addressDetailEdit.getText().toString());
        editedRecord.setZipcode(postalCodeEdit.getText().toString());
        //save pharmacist list
        if(healthCareType == 0){
            // Pharmacist JSON and list are set only for pharmacies with at least one row; with an
            // empty list those fields are not set on the new record.
            if(pharmacists != null && pharmacists.size() > 0){
                editedRecord.setPharmacistJson(MedHealthCare.toJson(pharmacists));
                editedRecord.setPharmacists(pharmacists);
            }
        }
    }
    // Compare current form data with original record to detect unsaved changes
    private boolean hasChanges(){
        // Needs originalRecord, so it is only valid in edit mode after loadRecord.
        // onNavBackClicked calls it only then.
        String original = concatFields(originalRecord);
        String changed = concatFields(editedRecord);

        // Fields are compared as one joined string; any text, image URL, pharmacist JSON or email
        // switch difference counts as a change, while id and owner are not part of it.
        return !original.equals(changed);
    }
    // ───────────────────────────────────────────────────────────────────
    //  Pharmacist list operations
    // ───────────────────────────────────────────────────────────────────

    // Remove a pharmacist from the local list and notify the server if it has an ID
    private void deletePharmacist(SwipeMenuBridge menuBridge){
        // close menu
        menuBridge.closeMenu();
        // Position and id are stored before any request so the network callback can remove the
        // same row after the server answers.
        swipeDirection = menuBridge.getDirection();
        deletePosition = menuBridge.getAdapterPosition();
        LogUtil.debug(TAG, "del Item: position = " + deletePosition);
        pendingDeleteId = pharmacists.get(deletePosition).getId();
        // Rows with a server id need a server delete and are removed only after it succeeds; rows
        // added on this screen (id 0) are dropped at once.
        if(pendingDeleteId > 0){
            showLoading();
            deletePharmacistRemote(pendingDeleteId);
        }else{
            pharmacists.remove(deletePosition);
            refreshPharmacistList();
        }
    }
    // Swipe menu with a delete item on the right side
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {

            // The delete button width is the pixel size of the dp_70 dimension, so it scales with
            // screen density.
            int deleteWidth = getResources().getDimensionPixelSize(R.dimen.dp_70);

            {
                // Every row gets the same single delete item on the right; the left menu stays
                // empty.
                SwipeMenuItem deleteItem = new SwipeMenuItem(MedecineHealthCareAddActivity.this)
                        .setBackground(R.color.red)
                        .setImage(R.drawable.medicine_remind_delete)
                        .setTextColor(Color.WHITE)
                        .setText(R.string.SOCIAL_CONTENT_USER_ACTIONS_DELETE)
                        .setWidth(deleteWidth)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deleteItem);
            }

        }
    };

    /**
     * The only menu item is delete, so any menu click opens the delete confirmation for that row.
     */
    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            showDeletePharmacistDialog(menuBridge);
        }
    };

    /**
     * Tapping a row opens the item dialog with that row's object, so saving edits it in place.
     */
    private SwipeItemClickListener itemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // pharmacist details
            showPharmacistDialog(pharmacists.get(position));
        }
    };

    // ───────────────────────────────────────────────────────────────────
    //  UI initialization and listeners
    // ───────────────────────────────────────────────────────────────────

    // Set up switch toggles and visibility by type, load the record, and register avatar and save listeners
    private void setupListeners(){
        // set switch change listener
        refillSwitch.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
            @Override
            public void onSwitchChanged(ClingSwitchButton switchButton, boolean isOn) {
                // On makes the email field editable and black; off makes it not focusable and
                // gray, since setFocusable(false) also clears focus in touch mode.
                if(isOn){
                    refillEmailEdit.setFocusableInTouchMode(true);
                    refillEmailEdit.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                }
                else {
                    refillEmailEdit.setFocusable(false);
                    refillEmailEdit.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });
        noTakeMedSwitch.setOnChangeListener(new ClingSwitchButton.OnChangeListener() {
            @Override
            public void onSwitchChanged(ClingSwitchButton switchButton, boolean isOn) {
                if(isOn){
                    noTakeMedEmailEdit.setFocusableInTouchMode(true);
                    noTakeMedEmailEdit.setTextColor(getResources().getColor(R.color.tortavia_font_black));
                }
                else {
                    noTakeMedEmailEdit.setFocusable(false);
                    noTakeMedEmailEdit.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });

        // Guardians hide fax and the add-pharmacist button, doctors hide only the add button, and
        // only pharmacies get the add listener.
        if(healthCareType == 1){
            faxTitle.setVisibility(View.GONE);
            faxEdit.setVisibility(View.GONE);
            addPharmacistButton.setVisibility(View.GONE);
        }
        else if(healthCareType == 2){
            addPharmacistButton.setVisibility(View.GONE);
        }else{
            addPharmacistButton.setOnClickListener(addPharmacistClickListener);
        }
        // Pharmacies and guardians show both notification switches with their emails and hints.
        if(healthCareType == 0 || healthCareType == 1){
            refillSwitch.setVisibility(View.VISIBLE);
            refillEmailEdit.setVisibility(View.VISIBLE);
            noTakeMedSwitch.setVisibility(View.VISIBLE);
            noTakeMedEmailEdit.setVisibility(View.VISIBLE);
            healthEmailHint.setVisibility(View.VISIBLE);
            noTakeMedHint.setVisibility(View.VISIBLE);
            noTakeMedEmailTitle.setVisibility(View.VISIBLE);
            refillHint.setVisibility(View.VISIBLE);
            refillTitle.setVisibility(View.VISIBLE);
        }
        else{
            refillSwitch.setVisibility(View.GONE);
            // Doctors keep only the first email field, retitled as the doctor email; with both
            // switches hidden and off, emailSwitch stays 0, so no email check runs on save.
            refillEmailEdit.setVisibility(View.VISIBLE);
            noTakeMedSwitch.setVisibility(View.GONE);
            noTakeMedEmailEdit.setVisibility(View.GONE);
            healthEmailHint.setVisibility(View.GONE);
            noTakeMedHint.setVisibility(View.GONE);
            noTakeMedEmailTitle.setVisibility(View.GONE);
            refillHint.setVisibility(View.GONE);
            refillTitle.setVisibility(View.VISIBLE);
            refillTitle.setText(R.string.doctor_email);
        }

        // init view
        applyTypeHints();

        // Loading runs after applyTypeHints, so the stored text, switch states and avatar replace
        // the defaults that method just set.
        if(!isAddMode) {
            // load detail from db
            loadRecord();
        }
        //avatar imageview listener
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup's buttons route back to this activity's onClick, which starts the
                // camera or picker.
                photoPopup.show();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check
                collectFormData();

                // Pharmacies and guardians need a name plus a valid address for each switch that
                // is on; other types need only a name. Any failure shows a hint and sends nothing.
                if(healthCareType == 0
                        || healthCareType == 1){
                    if(TextUtils.isEmpty(editedRecord.getName())){
                        showToast(R.string.Text_MedHealthCareAdd_NameEmptyHint);
                        return;
                    }else{
                        // Example: emailSwitch 255 has both bits set, so both addresses must pass
                        // GeoUtil.isValidEmail; emailSwitch 1 checks only the refill email.
                        boolean refillFlag = (editedRecord.getEmailSwitch()&1) > 0? true: false;
                        boolean noTakeMedFlag = (editedRecord.getEmailSwitch()&2) > 0 ? true :false;
                        if(refillFlag){
                            if(!GeoUtil.isValidEmail(editedRecord.getEmail())){
                                showToast(R.string.Text_MedHealthCareAdd_RefilMedEmailCheckHint);
                                return;
                            }
                        }
                        if(noTakeMedFlag){
                            if(!GeoUtil.isValidEmail(editedRecord.getSecondEmail())){
                                showToast(R.string.Text_MedHealthCareAdd_NoTakeMedEmailCheckHint);
                                return;
                            }
                        }
                    }
                }
                else{
                    if(TextUtils.isEmpty(editedRecord.getName())){
                        showToast(R.string.Text_MedHealthCareAdd_NameEmptyHint);
                        return;
                    }
                }

                // One request per type; a type other than 0, 1 or 2 passes validation but sends
                // nothing.
                if(healthCareType == 0){
                    savePharmacy(editedRecord);
                }
                else if(healthCareType == 1){
                    saveGuardian(editedRecord);
                }
                else if(healthCareType == 2){
                    saveDoctor(editedRecord);
                }
            }
        });
    }

    // Apply type-specific icon, labels and hint strings based on healthCareType
    private void applyTypeHints(){
        // Icon and name hint follow the type; the email hint text is set only for pharmacies and
        // guardians, since doctors hide it.
        if(healthCareType == 0){
            avatarImage.setImageDrawable(context.getResources().getDrawable(R.drawable.healthcare_addpharmacy_3x));
            nameEdit.setHint(R.string.pharmacy_name);
            healthEmailHint.setText(R.string.send_warning_email_tip);
        }
        else if(healthCareType == 1){
            avatarImage.setImageDrawable(context.getResources().getDrawable(R.drawable.healthcare_addguardian_3x));
            nameEdit.setHint(R.string.guardian_name);
            healthEmailHint.setText(R.string.send_warning_email_tip2);
        }
        else{
            avatarImage.setImageDrawable(context.getResources().getDrawable(R.drawable.healthcare_adddoctor_3x));
            nameEdit.setHint(R.string.doctor_name);
        }
        phoneEdit.setHint(R.string.my_info_phone_hint);
        faxEdit.setHint(R.string.my_info_phone_hint);
        noTakeMedEmailEdit.setHint(R.string.my_info_email_hint);
        refillEmailEdit.setHint(R.string.my_info_email_hint);
        // Both switches start off here; in edit mode loadRecord turns them on again from the
        // stored bits.
        noTakeMedSwitch.setSwitchState(false);
        refillSwitch.setSwitchState(false);

        countryEdit.setHint(R.string.my_info_country_hint);
        stateEdit.setHint(R.string.my_info_state_hint);
        cityEdit.setHint(R.string.my_info_city_hint);
        addressDetailEdit.setHint(R.string.my_info_detail_add_hint);
        postalCodeEdit.setHint(R.string.my_info_post_hint);
    }

    // Load an existing health care record from the local database for editing
    private void loadRecord(){
        // Each type reads from its own store by healthCareId; the pharmacy branch also replaces
        // the pharmacist list with the rows decoded from the stored JSON.
        if(healthCareType == 0){
            MedicinePharmacyTable table = MedicinePharmacyTable.getInstance();
            originalRecord = table.findById(healthCareId);
            if(originalRecord.getPharmacistJson() != null && originalRecord.getPharmacistJson().length() > 0){
                ArrayList<Pharmacist> arrayList = MedHealthCare.fromJson(originalRecord.getPharmacistJson());
                pharmacists.clear();
                pharmacists.addAll(arrayList);
            }
        }
        else if(healthCareType == 1){
            MedicineGuardianDb db = MedicineGuardianDb.getInstance();
            originalRecord = db.getById(healthCareId);
        }
        else if(healthCareType == 2){
            MedicineDoctorDb db = MedicineDoctorDb.getInstance();
            originalRecord = db.getById(healthCareId);
        }
        // Only non-null stored values are written, so a null field leaves the input empty with its
        // hint.
        if(originalRecord.getName() != null) {
            nameEdit.setText(originalRecord.getName());
        }
        if(originalRecord.getPhone() != null) {
            phoneEdit.setText(originalRecord.getPhone());
        }
        if(originalRecord.getFax() != null) {
            faxEdit.setText(originalRecord.getFax());
        }
        if(originalRecord.getEmail() != null) {
            refillEmailEdit.setText(originalRecord.getEmail());
        }
        if(originalRecord.getSecondEmail() != null) {
            noTakeMedEmailEdit.setText(originalRecord.getSecondEmail());
        }
        // Switch state is read from the loaded record's own type; for example a stored 2 turns on
        // only no-take-med, and 255 turns on both.
        if(originalRecord.getType() == 0
                || originalRecord.getType() == 1){
            if((originalRecord.getEmailSwitch()&1) > 0){
                refillSwitch.setSwitchState(true);
                refillEmailEdit.setFocusableInTouchMode(true);
                refillEmailEdit.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            }else{
                refillSwitch.setSwitchState(false);
                refillEmailEdit.setFocusable(false);
                refillEmailEdit.setTextColor(getResources().getColor(R.color.gray));
            }
            if((originalRecord.getEmailSwitch()&2) > 0){
                noTakeMedSwitch.setSwitchState(true);
                noTakeMedEmailEdit.setFocusableInTouchMode(true);
                noTakeMedEmailEdit.setTextColor(getResources().getColor(R.color.tortavia_font_black));
            }else{
                noTakeMedSwitch.setSwitchState(false);
                noTakeMedEmailEdit.setFocusable(false);
                noTakeMedEmailEdit.setTextColor(getResources().getColor(R.color.gray));
            }
        }

        if(originalRecord.getCountry() != null) {
            countryEdit.setText(originalRecord.getCountry());
        }
        if(originalRecord.getProvince() != null) {
            stateEdit.setText(originalRecord.getProvince());
        }
        if(originalRecord.getCity() != null) {
            cityEdit.setText(originalRecord.getCity());
        }
        if(originalRecord.getAddress() != null) {
            addressDetailEdit.setText(originalRecord.getAddress());
        }
        if(originalRecord.getZipcode() != null) {
            postalCodeEdit.setText(originalRecord.getZipcode());
        }

        // A non-empty stored URL is parsed and loaded by Glide as a circle over the type icon set
        // by applyTypeHints.
        String imagePath = originalRecord.getImgUrl();
        if( !TextUtils.isEmpty(imagePath) ) {
            LogUtil.debug(TAG, "item imagePath : " + imagePath);
            Uri uri = Uri.parse(imagePath);
            Glide.with(context).load(uri).transform(new CircleTransform(context)).into(avatarImage);
        }
        // The adapter is first made here only when stored rows exist; otherwise the first add
        // creates it in refreshPharmacistList.
        if(healthCareType == 0){
            if( pharmacists != null && pharmacists.size() > 0 ){
                refreshPharmacistList();
            }
        }
    }

    // Refresh the pharmacist list adapter on the UI thread and reset deletion tracking
    private void refreshPharmacistList(){

        // Posted to the UI thread so it can also be called from the network callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter wraps the shared pharmacists list itself, so later calls only notify
                // it of changes.
                if( pharmacistAdapter == null ) {
                    pharmacistAdapter = new PharmacistListAdapter(MedecineHealthCareAddActivity.this, pharmacists);
                    pharmacistList.setAdapter(pharmacistAdapter);
                }
                else{
                    LogUtil.debug(TAG,"updatePharmacistList arrPharmacistInfo size is " + pharmacists.size());
                    pharmacistAdapter.notifyDataSetChanged();
                }
                // Clearing the delete bookkeeping here marks any delete as finished, whether it
                // was local or confirmed by the server.
                pendingDeleteId = -1;
                deletePosition = -1;
            }
        });
    }

    // Set the activity title based on health care type (pharmacy, guardian, or doctor)
    private void setupNavTitle(){
        // Any type other than 1 or 2 gets the pharmacy title.
        int titleId;
        if(healthCareType == 1){
            titleId = R.string.Text_MedHealthCareAdd_NavTitleGuardian;
        }
        else if(healthCareType == 2){
            titleId = R.string.Text_MedHealthCareAdd_NavTitleDoctor;
        }
        else{
            titleId = R.string.Text_MedHealthCareAdd_NavTitlePharmacy;
        }
        navigationBar.setNavTitle(titleId);

    }

    // Read the health care type, the add or detail mode and the record id from the launching intent extras
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing type key reads as 0 (pharmacy), and a missing mode key reads as false,
                // which is edit mode.
                healthCareType = extras.getInt("med_healthcare_type");
                isAddMode = extras.getBoolean("med_healthcare_add_or_detail");
                if(!isAddMode){
                    healthCareId = extras.getInt("med_healthcare_id");
                }
            }
        }
    }

    // Locate all view references from the inflated layout
    private void bindViews() {
        nameEdit = (EditText) findViewById(R.id.Edit_MedHealthCareAdd_Name);
        phoneEdit = (EditText) findViewById(R.id.Edit_MedHealthCareAdd_PhoneNum);
        faxTitle = (TextView)findViewById(R.id.Txtv_MedHealthCareAdd_FaxTitle);
        faxEdit = (EditText) findViewById(R.id.Edit_MedHealthCareAdd_FaxNum);
        refillEmailEdit = (EditText) findViewById(R.id.Edit_MedHealthCareAdd_RefillEmail);
        noTakeMedEmailEdit = (EditText) findViewById(R.id.Edit_MedHealthCareAdd_NoTakeMedEmail);

        noTakeMedSwitch = (ClingSwitchButton)findViewById(R.id.SBtn_MedHealthCareAdd_NoTakeMed);
        refillSwitch = (ClingSwitchButton)findViewById(R.id.SBtn_MedHealthCareAdd_Refill);

        noTakeMedHint = (TextView)findViewById(R.id.Txtv_MedHealthCareAdd_NoTakeMedHint);
        noTakeMedEmailTitle = (TextView)findViewById(R.id.Txtv_MedHealthCareAdd_NoTakeMedEmailTitle);
        refillHint = (TextView)findViewById(R.id.Txtv_MedHealthCareAdd_RefillHint);
       refillTitle = (TextView)findViewById(R.id.Txtv_MedHealthCareAdd_RefillTitle);

        healthEmailHint = (TextView) findViewById(R.id.Txtv_MedHealthCareAdd_HealthEmailHint);
        countryEdit = (EditText)findViewById(R.id.Edit_MedHealthCareAdd_CountryName);
        stateEdit = (EditText)findViewById(R.id.Edit_MedHealthCareAdd_StateName);
        cityEdit = (EditText)findViewById(R.id.Edit_MedHealthCareAdd_CityName);
        addressDetailEdit = (EditText)findViewById(R.id.Edit_MedHealthCareAdd_AddrDetailName);
        postalCodeEdit = (EditText)findViewById(R.id.Edit_MedHealthCareAdd_PostName);
        avatarImage = (RecyclingImageView) findViewById(R.id.Imgv_MedHealthCareAdd_Icon);
        saveButton = (TextView)findViewById(R.id.Txtv_MedHealthCareAdd_Save);

        // The photo dialog sends its button clicks to this activity's onClick.
        photoPopup = new TakeOrChoosePhotoDialog(this);
        photoPopup.setButtonListener(this);

        // The pharmacist list is laid out vertically with dividers and gets the swipe menu
        // creator, menu click and row click listeners set up above.
        pharmacistList = (SwipeMenuRecyclerView) findViewById(R.id.Rclv_MedHealthCareAdd_PharmacistList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pharmacistList.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.medicine_remind_rcv_divider));
        pharmacistList.addItemDecoration(itemDecoration);

        // creator of the swipe menu.
        pharmacistList.setSwipeMenuCreator(swipeMenuCreator);
        // listener for clicking menu item.
        pharmacistList.setSwipeMenuItemClickListener(menuItemClickListener);
        // listener for clicking item.
        pharmacistList.setSwipeItemClickListener(itemClickListener);
        // The add button is only located here; setupListeners decides by type whether it is hidden
        // or gets its listener.
        addPharmacistButton = (TextView)findViewById(R.id.Txtv_MedHealthCareAdd_AddPharmacist);
    }

    private View.OnClickListener addPharmacistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Moving focus onto the button takes it off any edit field before the dialog opens.
            addPharmacistButton.setFocusable(true);
            addPharmacistButton.setFocusableInTouchMode(true);
            addPharmacistButton.requestFocus();
            showPharmacistDialog(null);
        }
    };


    // ───────────────────────────────────────────────────────────────────
    //  Navigation and activity lifecycle
    // ───────────────────────────────────────────────────────────────────

    // Intercept back navigation to validate the form and prompt the user if there are unsaved changes
    @Override
    protected void onNavBackClicked() {
        // bEnable is never changed, so every path ends by enabling the back button again.
        boolean bEnable = true;
        // Edit mode applies the same validation as the save button; a failure shows a hint and
        // keeps the screen open.
        if (!isAddMode) {
            //edit view
            collectFormData();
            if (healthCareType == 0
                    || healthCareType == 1) {
                if (TextUtils.isEmpty(editedRecord.getName())) {
                    showToast(R.string.Text_MedHealthCareAdd_NameEmptyHint);
                    navigationBar.setNavBackEnabled(bEnable);
                    return;
                } else {
                    boolean refillFlag = (editedRecord.getEmailSwitch() & 1) > 0 ? true : false;
                    boolean noTakeMedFlag = (editedRecord.getEmailSwitch() & 2) > 0 ? true : false;
                    if (refillFlag) {
                        if (!GeoUtil.isValidEmail(editedRecord.getEmail())) {
                            showToast(R.string.Text_MedHealthCareAdd_RefilMedEmailCheckHint);
                            navigationBar.setNavBackEnabled(bEnable);
                            return;
                        }
                    }
                    if (noTakeMedFlag) {
                        if (!GeoUtil.isValidEmail(editedRecord.getSecondEmail())) {
                            showToast(R.string.Text_MedHealthCareAdd_NoTakeMedEmailCheckHint);
                            navigationBar.setNavBackEnabled(bEnable);
                            return;
                        }
                    }
                }
            } else {
                if (TextUtils.isEmpty(editedRecord.getName())) {
                    showToast(R.string.Text_MedHealthCareAdd_NameEmptyHint);
                    navigationBar.setNavBackEnabled(bEnable);
                    return;
                }
            }
            // Reached only in edit mode after loadRecord has set originalRecord; unchanged data
            // leaves at once, changed data asks first.
            needsConfirm = hasChanges();
            if (needsConfirm) {
                showUnsavedChangesDialog();
            } else {
                super.onNavBackClicked();
            }
        } else {
            super.onNavBackClicked();
        }
        navigationBar.setNavBackEnabled(bEnable);
    }

    // Show a dialog asking the user to save the changed info or leave without saving
    private void showUnsavedChangesDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        LayoutInflater inflater = getLayoutInflater();
        // Reuses the delete confirmation layout with a different hint, so its save and cancel
        // views mean save and leave without saving.
        View layout = inflater.inflate(R.layout.view_medhealthcare_deletepop, null);
        final AlertDialog dlg = builder.create();
        dlg.setView(layout, 0, 0, 0, 0);
        // Cancelable, so back or a tap outside closes only the dialog and keeps the user on the
        // form.
        dlg.setCancelable(true);
        dlg.show();
        //make dialog fill the screen width
        Window dlgwindow = dlg.getWindow();
        dlgwindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView hintTextView = (TextView) layout.findViewById(R.id.Txtv_MedHealthCare_DeletePopHint);
        TextView cancelTextView = (TextView) layout.findViewById(R.id.Txtv_MedHealthCare_DeletePopPopCancel);
        TextView saveTextView = (TextView) layout.findViewById(R.id.Txtv_MedHealthCare_DeletePopPopSave);
        hintTextView.setText(getString(R.string.Text_MedHealthCare_InfoChangedHint));

        // Saves editedRecord as collected in onNavBackClicked. The screen closes when the server
        // answers.
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // send info to server
                if(healthCareType == 0){
                    savePharmacy(editedRecord);
                }
                else if(healthCareType == 1){
                    saveGuardian(editedRecord);
                }
                else if(healthCareType == 2){
                    saveDoctor(editedRecord);
                }
                dlg.dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving without saving discards editedRecord and closes the screen.
                dlg.dismiss();
                finishActivity();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setActivityContentLayout() {
        // Supplies the layout whose view ids bindViews and initNavigationBar look up.
        setContentView(R.layout.activity_medhealthcareadd);
    }

    @Override
    protected void initNavigationBar() {
        // Must be set before setupNavTitle and onNavBackClicked use navigationBar.
        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_MedHealthCareAdd_Navigation);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logCreate(TAG);
        // Order matters: the type, mode and id must be read before the views bound by bindViews
        // are configured, and setupListeners needs both, since it also loads the record.
        this.readIntentExtras();
        this.bindViews();
        this.setupNavTitle();
        this.setupListeners();
    }

    // Path of the cropped avatar image
    String tempImagePath = null;

    // 从相机或相册获取图片后截取裁剪
    @Override
    protected void onResult1003(Intent data) {
        super.onResult1003(data);

        // A picked image is cropped from its own URI into the shared temp file. tempImagePath
        // tells onResult1001 which file to read.
        Uri uri =  resolveImageUri(data);
        //crop into tempFaceUri
        tempImagePath = PathConstants.tempFacePath;
        // The image is cropped with the 1000 by 1000 arguments into the shared temp face file, and
        // onResult1001 reads the result.
        cropImage(uri, PathConstants.tempFaceUri, 1000, 1000);

    }

    @Override
    protected void onResult1000(Intent data) {
        super.onResult1000(data);
        // Here no URI comes from the intent; the temp face file is both the image to crop and the
        // crop output.
        tempImagePath = PathConstants.tempFacePath;
        Uri tempFaceUri = PathConstants.tempFaceUri;
        // From Android 7.0 a file URI cannot be passed to another app, so the temp file is shared
        // through the app's FileProvider with authority package name plus ".fileprovider".
        if(AndroidVersion.isAtLeastNougat()){
            tempFaceUri = FileProvider.getUriForFile(this,getApplicationInfo().packageName + ".fileprovider",new File(PathConstants.tempFacePath).getAbsoluteFile());
        }
        cropImage(tempFaceUri,tempFaceUri, 1000, 1000);
    }

    @Override
    protected void onResult1001(Intent data) {
        super.onResult1001(data);
        // Runs only after onResult1003 or onResult1000 has set tempImagePath. A file that cannot
        // be decoded changes nothing.
        if( tempImagePath != null && tempImagePath.length() > 0 ){
            File file= new File(tempImagePath);
            // A file that fails to decode returns null, and then nothing is shown, uploaded or
            // deleted.
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            if(bmp != null){
                showLoading();

                // set new image
                Bitmap circledBmp = toCircleBitmap(bmp);
                // The circled bitmap is shown at once, before the upload finishes, and is the same
                // bitmap that is uploaded.
                avatarImage.setImageBitmap(circledBmp);
                uploadImage(circledBmp);

                // The temp file is deleted after the bitmap is in memory, so the next crop starts
                // from a fresh file.
                file.delete();
            }
        }
    }

    // Save a guardian contact to the server
    private void saveGuardian(MedHealthCare healthCare) {
        if( networkRequester !=null){
            showLoading();
            networkRequester.addEditContact(userId,healthCare, networkCallback);
        }
    }
    // Save a doctor contact to the server
    private void saveDoctor(MedHealthCare healthCare) {
        if( networkRequester !=null){
            showLoading();
            networkRequester.addEditDoctor(userId,healthCare, networkCallback);
        }
    }

    // Concatenate all form field values into a single string for change comparison
    private String concatFields(MedHealthCare healthCare){
        // Non-empty fields are added in a fixed order and the switch value always last; for
        // example name "Acme", phone "555" and switch 1 give "Acme5551".
        String value = "";
        if(!TextUtils.isEmpty(healthCare.getName())){
            value = value + healthCare.getName();
        }
        if(!TextUtils.isEmpty(healthCare.getPhone())){
            value = value + healthCare.getPhone();
        }
        if(!TextUtils.isEmpty(healthCare.getEmail())){
            value = value + healthCare.getEmail();
        }
        if(!TextUtils.isEmpty(healthCare.getSecondEmail())){
            value = value + healthCare.getSecondEmail();
        }
        if(!TextUtils.isEmpty(healthCare.getCountry())){
            value = value + healthCare.getCountry();
        }
        if(!TextUtils.isEmpty(healthCare.getProvince())){
            value = value + healthCare.getProvince();
        }
        if(!TextUtils.isEmpty(healthCare.getCity())){
            value = value + healthCare.getCity();
        }
        if(!TextUtils.isEmpty(healthCare.getAddress())){
            value = value + healthCare.getAddress();
        }
        if(!TextUtils.isEmpty(healthCare.getImgUrl())){
            value = value + healthCare.getImgUrl();
        }
        if(!TextUtils.isEmpty(healthCare.getZipcode())){
            value = value + healthCare.getZipcode();
        }
        if(!TextUtils.isEmpty(healthCare.getFax())){
            value = value + healthCare.getFax();
        }
        if(!TextUtils.isEmpty(healthCare.getPharmacistJson())){
            value = value + healthCare.getPharmacistJson();
        }
        value = value + healthCare.getEmailSwitch();

        return value;
    }

    private void deletePharmacistRemote(final int id) {
        // Called from deletePharmacist only for ids above 0; the row stays in the list until the
        // response reaches networkCallback.
        if( networkRequester != null ){
            showLoading();
            networkRequester.delPharmacist(userId,id,networkCallback);
        }
    }

    /** The bitmap cut to the largest centred circle, transparent outside it. */
    private static Bitmap toCircleBitmap(Bitmap source) {
        // The side is the shorter edge: a 1000 by 800 source gives an 800 by 800 result.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(result);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        // The opaque circle drawn first marks where the source may show.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps source pixels only where the circle was drawn, leaving the corners
        // transparent.
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        // The offset centres the source; for 1000 by 800 it is drawn at x -100, y 0, so 100 pixels
        // are cut from each side.
        canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
        return result;
    }
}
