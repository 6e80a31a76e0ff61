/*
 * Activity screen that creates or edits one emergency contact and saves it to the server. onCreate
 * picks edit or create mode from a "contactid" extra and loads or builds the ContactInfo that
 * every other method reads and writes. The avatar runs from a context menu (camera or album)
 * through cropImage to an upload, and the URL returned by the upload is stored in the contact. The
 * Finish button validates the form and sends the contact; the shared requestCallback then
 * re-fetches contacts and refills the fields from that response. Going back with a complete form
 * asks whether to save or discard first.
 */
package com.tortavia.cling.menu.healthconsultant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.ContactInfo;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.PictureUploader;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AndroidVersion;
import com.tortavia.clingsdk.util.PathConstants;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpResponse;

public class HealthContactEditActivity extends ClingFinalBaseActivity
{
    private String tag = HealthContactEditActivity.class.getSimpleName ();
    private ContactInfo contact;
    /**
     * Stays 0 unless the intent carries a positive Integer id; 0 selects create mode in onCreate.
     */
    private int contactId;

    /**
     * Item ids for the avatar context menu; onContextItemSelected compares the selected item
     * against these.
     */
    private final int cameraMenuId = 0;
    private final int albumMenuId = 1;
    private final int cancelMenuId = 2;

    private RecyclingImageView avatarView = null;

    /**
     * Set only during onNavRightClick, so the validateForm call from onNavBackClicked stays
     * silent.
     */
    private boolean showValidationErrors = false;

    private boolean fieldsPopulated = false;

    /**
     * Set to the temporary face path when a photo is taken or picked; uploadAvatar does nothing
     * while it is null or empty.
     */
    String avatarPath = null;

    @Override
    protected void setActivityContentLayout ()
    {
        setContentView (R.layout.activity_health_contact_edit);
    }

    @Override
    protected void initNavigationBar ()
    {
        // navigationBarView is the NavigationBarView of the base activity
        navigationBarView = (NavigationBarView) findViewById (R.id.cling_health_contact_edit_navigation_bar_view);
    }

    @Override
    protected void initData ()
    {
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        LogUtil.trace (tag);

        contactId = 0;

        Intent intent = getIntent ();
        if (intent != null) {
            Bundle extras = intent.getExtras ();
            if (extras != null) {
                Object cid = extras.get ("contactid");
                // Only an Integer extra is accepted; a missing value or any other type leaves
                // contactId at 0 and opens the screen in create mode.
                if (cid != null && cid instanceof Integer)
                    contactId = (Integer) cid;
            }
        }

        String title;
        if (contactId > 0) {
            title = getString (R.string.Text_Edit_health_contact);
            contact = ClingDatabase.getInstance ().getContact (contactId);
        } else {
            title = getString (R.string.Text_Create_health_contact);
            contact = new ContactInfo ();
            contact.newContact = true; // mark new contact
        }

        navigationBarView.setNavTitle (title);

        navigationBarView.setNavRightText (R.string.Text_Edit_health_contact_Finish);
        navigationBarView.setNavRightTextEnable (true);
        navigationBarView.setNavRightTextColor (Color.WHITE);

        avatarView = (RecyclingImageView) findViewById (R.id.Imgv_health_contact_edit_avatar);
        // Registering the avatar lets onAvatarClicked open the camera/album/cancel menu built in
        // onCreateContextMenu.
        registerForContextMenu (avatarView);
    }

    // process avatar change events
    public void onAvatarClicked (View v)
    {
        openContextMenu (avatarView);
    }

    @Override
    protected void onResult1000 (Intent data)
    {
        // The photo is taken into the temporary face file, so the upload later reads it from this
        // path.
        avatarPath = PathConstants.tempFacePath;

        Uri uri = PathConstants.tempFaceUri;

        // for 7.0 upward
        if (AndroidVersion.isAtLeastNougat ()) {
            // On Nougat and above the temporary file is exposed through this app's FileProvider
            // authority (package name plus ".fileprovider") instead of the plain file URI.
            uri = FileProvider.getUriForFile (this, this.getApplicationInfo ().packageName
                            + ".fileprovider",
                    (new File (PathConstants.tempFacePath)).getAbsoluteFile ());
        }

        // The same URI is passed as both source and output, with 1000 by 1000 as the last two
        // arguments.
        cropImage (uri, uri, 1000, 1000);
    }

    @Override
    protected void onResult1003 (Intent data)
    {
        Uri uri = data.getData ();

        // A picked gallery image is cropped into the temporary face file, which is where
        // uploadAvatar later decodes it from.
        avatarPath = PathConstants.tempFacePath;
        Uri tempUri = PathConstants.tempFaceUri;
        cropImage (uri, tempUri, 1000, 1000);
    }

    @Override
    protected void onResult1001 (Intent data)
    {
        // The data and isFromPhoto arguments are not read by uploadAvatar; the upload always reads
        // avatarPath.
        uploadAvatar (data, true);
    }

    private void uploadAvatar (final Intent data, final boolean isFromPhoto)
    {

        if (avatarPath == null || avatarPath.length () <= 0) {
            return;
        }

        File avatarFile = new File (avatarPath);

        // If the file cannot be decoded the bitmap is null, nothing is uploaded, and the file is
        // still deleted below.
        Bitmap bitmap = BitmapFactory.decodeFile (avatarFile.getAbsolutePath ());

        if (bitmap != null) {
            showLoadingMessage (getString (R.string.TEXT_SOCIAL_MYHOME_SUBMIT_AVATAR));

            bitmap = ClingCommonUtil.scaleBitmap (bitmap);
            if (networkService != null) {
                showDefaultWaitingDialog (); // lock UI

                // upload avatar picture
                networkService.uploadPicture (bitmap, 0, requestCallback);
            }
        }

        // The temporary file is deleted whether or not an upload was started, so a failed upload
        // needs a new photo.
        avatarFile.delete ();
    }

    /**
     * Each text field is written only when its contact value is non-null, so null values leave
     * what the field already shows.
     */
    private void populateFields ()
    {
        if (contact.name != null) {
            EditText controle = (EditText) findViewById (R.id.Txtv_health_contact_edit_contact_name);
            controle.setText (contact.name);
        }
        if (contact.relation != null) {
            EditText controle = (EditText) findViewById (R.id.Txtv_health_contact_edit_contact_relative);
            controle.setText (contact.relation);
        }

        if (contact.phone != null) {
            EditText controle = (EditText) findViewById (R.id.Txtv_health_contact_edit_contact_phonenum);
            controle.setText (contact.phone);
        }

        // If no own name is stored yet, the name is prefilled from the database's first contact
        // name.
        if (contact.myName == null) {
            ClingDatabase database = ClingDatabase.getInstance ();
            contact.myName = database.getFirstContactName ();
        }

        if (contact.myName != null) {
            EditText controle = (EditText) findViewById (R.id.Txtv_health_contact_edit_contact_myname);
            controle.setText (contact.myName);
        }

        if (contact.avatarUrl != null) {
            loadRecyclingImage (avatarView, contact.avatarUrl, requestCallback);
        }
    }

    private void saveContact ()
    {
        // Valid slots are 1 to 4. A new contact, or one with an index outside that range, gets the
        // current contact count plus one: with 3 stored contacts it becomes 4 and is saved; with 4
        // it becomes 5 and the overflow toast is shown.
        if (contact.index <= 0
            ||
            contact.index > 4)
        {
            ClingDatabase database = ClingDatabase.getInstance ();
            contact.index = database.getContactCount () + 1;
        }

        if (contact.index > 0 && contact.index <= 4)
        {
            if (networkRequester != null)
            {
                // save contact to server
                if (networkRequester.updateEmergencyContact (contact, requestCallback)) {
                    // The waiting dialog is shown only when the request was actually started, so
                    // the response handler's dismiss has something to close.
                    showDefaultWaitingDialog (); // lock UI
                }
            }
        } else {
            showToast (R.string.Text_Edit_health_contact_overflow);
        }
    }

    /**
     * Copies all four text fields into contact before checking, so the edits are kept on the
     * contact even when the form is invalid.
     */
    private boolean validateForm ()
    {
        if (contact == null) {
            return false;
        }

        EditText controle = (EditText) findViewById (R.id.Txtv_health_contact_edit_contact_name);
        contact.name = controle.getText ().toString ();

        controle = (EditText) findViewById (R.id.Txtv_health_contact_edit_contact_relative);
        contact.relation = controle.getText ().toString ();

        controle = (EditText) findViewById (R.id.Txtv_health_contact_edit_contact_phonenum);
        contact.phone = controle.getText ().toString ();

        controle = (EditText) findViewById (R.id.Txtv_health_contact_edit_contact_myname);
        contact.myName = controle.getText ().toString ();

        boolean valid = false;

        // The avatar URL counts too, so the form stays invalid until an avatar upload has returned
        // a URL or the contact already had one.
        if (contact.avatarUrl != null && contact.avatarUrl.length () > 0
            &&
            contact.name != null && contact.name.length () > 0
            &&
            contact.relation != null && contact.relation.length () > 0
            &&
            contact.phone != null && contact.phone.length () > 0
            &&
            contact.myName != null && contact.myName.length () > 0)
        {
            valid = true;
        }

        if (!valid && showValidationErrors) {
            // pop up tips
            showToast (R.string.Text_Edit_health_contact_info_alert);
        }

        return valid;
    }

    /**
     * Single listener shared by the avatar upload, image loading and the contact get, set and
     * remove requests; onResponse tells them apart by URL prefix.
     */
    private ResponseListener requestCallback = new ResponseListener ()
    {
        @Override
        public void onFileDownloadResponse (UploadRequest request, Object result)
        {
            LogUtil.debug (tag, "request.mRequestUrl is " + request.url);

            // The finished URL is dropped from ImageLoader's cache.
            ImageLoader.removeFromCache (request.url);
        }

        @Override
        public boolean onSimpleResponse (UploadRequest request, HttpResponse response)
        {
            return false;
        }

        @Deprecated
        @Override
        public void onResponse (UploadRequest request, String response)
        {
        }

        // Suggest use onResponse(UploadRequest, HashMap<String, Object>)
        @Override
        public boolean onResponse (UploadRequest request, HashMap<String, Object> map)
        {
            // An upload response is matched by the picture server prefix; the sos/emergency/get,
            // set and remove prefixes below are matched against the main server base URL.
            if (request.url.startsWith (PictureUploader.getServerUrl ()))
            {
                // avatar picture uploaded
                dismissWaitingDialog ();

                String url = null;
                url = extractDetail (map);
                LogUtil.debug (tag, "map in upload image response is " + map.toString ());
                if (url != null) {
                    LogUtil.debug (tag, "url is " + url);
                    // cache it even user didn't hit save button
                    contact.avatarUrl = url;
                    loadRecyclingImage (avatarView, url,                                         requestCallback);
                }

            } else if (request
                    .url.startsWith(ClingNetWorkService.mServerBaseUrl + "sos/emergency/get"))
            {

                dismissWaitingDialog ();
                // The fetched contacts come back here after a save; populateFields then refills
                // the form from contact.
                refreshUi();

            } else if (request
                    .url.startsWith(ClingNetWorkService.mServerBaseUrl + "sos/emergency/set"))
            {

                dismissWaitingDialog ();

                // reload the contacts after saving
                if (networkRequester != null) {
                    // A successful save triggers a fetch, whose response lands in the get branch
                    // above and refreshes the form.
                    networkRequester.getContactInfo (requestCallback);
                }
            }
            else if (request
                    .url.startsWith(ClingNetWorkService.mServerBaseUrl + "sos/emergency/remove"))
            {
                dismissWaitingDialog ();
            }

            // True is returned for every URL, including ones that match none of the branches.
            return true;
        }

        @Override
        public void onNetworkFailed (UploadRequest request, Object result)
        {
            dismissWaitingDialog ();

            showNetworkError (result);
        }
    };

    // refreshes the content on the UI thread
    private void refreshUi ()
    {
        // populateFields touches views, which Android allows only on the UI thread.
        runOnUiThread (new Runnable ()
        {
            @Override
            public void run ()
            {
                populateFields ();
            }
        });
    }

    @Override
    public boolean onContextItemSelected (MenuItem item)
    {
        if (item.getItemId () == cameraMenuId) {
            // launch camera
            ImageLoader.launchCamera (this, PathConstants.tempFaceUri);
        } else if (item.getItemId () == albumMenuId) {
            // launch album
            ImageLoader.pickImage (this, false);
        }

        // The cancel item matches neither id, so it only closes the menu through the superclass.
        return super.onContextItemSelected (item);
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        if (v.equals (avatarView)) {
            menu.add (0, cameraMenuId, 0, getString (R.string.TEXT_SOCIAL_POST_CAMERA));
            menu.add (0, albumMenuId, 0, getString (R.string.TEXT_SOCIAL_POST_ALBUM));
            menu.add (0, cancelMenuId, 0, getString (R.string.Text_Cancel));
        }

        super.onCreateContextMenu (menu, v, menuInfo);
    }

    @Override
    protected void onNavRightClick ()
    {
        // Toasts are enabled only around this validation; the flag is reset afterwards so later
        // checks stay silent.
        showValidationErrors = true;

        if (validateForm ()) {

            saveContact ();
        }

        showValidationErrors = false;
    }

    protected void actionOnDelete ()
    {
    }

    @Override
    protected void onResume ()
    {
        super.onResume ();

        // The fields are filled from contact on the first resume only, so a return from the
        // camera, album or crop screens keeps unsaved edits.
        if (contact != null && !fieldsPopulated) {
            populateFields ();
            fieldsPopulated = true;
        }
    }

    @Override
    protected void onNavBackClicked ()
    {
        // An incomplete form is treated as nothing worth saving, so the screen closes without
        // asking.
        if (!validateForm ()) {
            // nothing complete to save, go back as usual
            super.onNavBackClicked ();
            return;
        }

        // ask the user whether to save the contact before leaving
        AlertDialog.Builder builder = new AlertDialog.Builder (this,
                AlertDialog.THEME_HOLO_LIGHT);

        LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate (R.layout.view_unsavewarning_pop, null);

        final AlertDialog dialog = builder.create ();
        dialog.setView (v, 0, 0, 0, 0);
        // Not cancelable, so the user must choose save or discard to close the dialog.
        dialog.setCancelable (false);
        dialog.show ();

        TextView saveIt = (TextView) v.findViewById (R.id.Txtv_UnsaveWarningPop_SaveIt);
        TextView discard = (TextView) v.findViewById (R.id.Txtv_UnsaveWarningPop_Discard);

        saveIt.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                dialog.dismiss ();

                // Saving does not close the screen; the save response only dismisses the waiting
                // dialog and triggers the contact fetch.
                saveContact ();
            }
        });

        discard.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                dialog.dismiss ();

                // Discarding leaves without sending; the fields were already copied into contact
                // by validateForm.
                cancelAndFinish ();
            }
        });

        // Called after the dialog is shown, leaving the navigation bar's left button clickable.
        navigationBarView.setNavLeftClickable (true);

    }
}
