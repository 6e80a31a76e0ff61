/*
 * Manages the user's emergency contacts. It shows a start page when the local database holds no
 * contacts and a list of them otherwise, and it lets the user add, edit, delete and enable each
 * one. What is displayed comes from ClingDatabase, while changes go to the server through
 * networkRequester, with contactListener as the single callback. A set or remove response triggers
 * a fresh get. The get response dismisses the loading indicator and re-evaluates the start page
 * from the database count, which in turn refreshes the list.
 */
package com.tortavia.cling.menu.healthconsultant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.BaseListAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.xview.XListView;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.ContactInfo;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class HealthContactActivity extends ClingFinalBaseActivity {

	private String TAG 	= HealthContactActivity.class.getSimpleName();
	private RelativeLayout emptyStateLayout;
	private boolean hasContacts = false;
	/**
	 * Created on the first non-empty refresh and reused afterwards, so later refreshes swap its
	 * items instead of replacing the list's adapter.
	 */
	private ContactAdapter	contactAdapter = null;

	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_health_contact);
	}

	
	/**
	 * Renders contact rows from the base adapter's items, recycling row views and caching their
	 * child lookups in a view holder stored as the row's tag.
	 */
	private class ContactAdapter extends BaseListAdapter {

		public ContactAdapter(Context context, List<? extends Map<String, ?>> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;

			// A freshly inflated row gets its holder attached here; a recycled convertView already
			// carries one from its first inflation.
			if (convertView == null) {
				rowView = inflater.inflate(R.layout.view_contact_info, null);
				rowView.setTag(new ContactViewHolder(rowView));
			}
			else {
				rowView = convertView;
			}

			Object obj = getItem(position);
			if(obj != null){
				ContactInfo contact = (ContactInfo)obj;
				ContactViewHolder holder = (ContactViewHolder)rowView.getTag();
				if(holder != null){
					holder.bind(contact);
				}
			}

			return rowView;
		}

		private class ContactViewHolder {

			public ContactViewHolder(View view) {
				avatarView = (RecyclingImageView) view.findViewById(R.id.Imgv_health_contact_view_avatar);
				nameView = (TextView) view.findViewById(R.id.Txtv_health_contact_view_name);
				relationView = (TextView) view.findViewById(R.id.Txtv_health_contact_view_relation);
				phoneView = (TextView) view.findViewById(R.id.Txtv_health_contact_view_phonenum);
				enableSwitch = (Switch) view.findViewById(R.id.Switch_health_contact_view_enable);
				editButton = (ImageView) view.findViewById(R.id.Imgv_health_contact_view_edit);
				deleteButton = (ImageView) view.findViewById(R.id.Imgv_health_contact_view_delete);
			}

			public void bind(ContactInfo contact){
				loadImage(avatarView, contact.avatarUrl );
				nameView.setText(contact.name);
				relationView.setText(contact.relation);
				phoneView.setText(contact.phone);
				enableSwitch.setChecked(contact.enabled);

				// Each control carries its contact, so the activity's click handlers can read it
				// back through view.getTag() without knowing the row position.
				editButton.setTag(contact);
				deleteButton.setTag(contact);
				enableSwitch.setTag(contact);
			}

			public RecyclingImageView avatarView;
			public TextView			  nameView;
			public TextView			  relationView;
			public TextView			  phoneView;
			public Switch			  enableSwitch;
			public ImageView		  editButton;
			public ImageView  			  deleteButton;

		}
	}
	
	private void showStartPage(boolean show){
		if(show){
			// Clearing the container first keeps repeated calls from stacking several copies of
			// the start page.
			View startPage = LayoutInflater.from(this).inflate(R.layout.view_health_contact_start_page, null);
			emptyStateLayout.removeAllViews();
			emptyStateLayout.addView(startPage);
			
			// In the empty state the bar becomes fully transparent and the add button is hidden,
			// leaving the start page's own controls for creating a contact.
			navigationBar.setNavBgAlpha(0.0f);
			navigationBar.showNavRightButton(false);
			listView.setVisibility(View.GONE);
			emptyStateLayout.setVisibility(View.VISIBLE);
		}
		else{
			navigationBar.setNavBgAlpha(1.0f);
			navigationBar.showNavRightButton(true);
			listView.setVisibility(View.VISIBLE);
			emptyStateLayout.setVisibility(View.GONE);
			// Showing the list also reloads it from the database, so it matches the count just
			// checked.
			refreshContactList();
		}
	}
	
	private void updateStartPageState(){
		// Posted with runOnUiThread so the view changes happen on the UI thread whether this is
		// called from onResume or from a network callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For example, a count of 2 sets hasContacts true and shows the list, while a
				// count of 0 shows the start page.
				if(ClingDatabase.getInstance().getContactCount() > 0){
					hasContacts = true;
				}
				else{
					hasContacts = false;
				}
				showStartPage(!hasContacts);
			}
		});
	}
	
	public void onBtnCreateClicked(View view){
		Class<?> dest = HealthContactEditActivity.class;
		startPage(dest);
	}
	
	private void refreshContactList(){
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				ArrayList<Map<String,Object>> items = buildContactData();
				// With a null or empty result, the adapter and the list are left unchanged.
				if(items != null && items.size() > 0){
					if(contactAdapter == null) {						
						contactAdapter = new ContactAdapter(HealthContactActivity.this, items);
						listView.setAdapter(contactAdapter);						
					} else {
						contactAdapter.updateItems(items);
					}
				}
			}
		});
	}
	
	/**
	 * Returns null when the database has no contacts. Otherwise it returns a one-element list
	 * whose single map holds the whole contact list under the key "contacts".
	 */
	private ArrayList<Map<String,Object>> buildContactData(){
		ArrayList<Map<String,Object>> items = null;
		ArrayList<ContactInfo> contacts = ClingDatabase.getInstance().getContacts();
		if(contacts != null && contacts.size() > 0){
			items = new ArrayList<Map<String, Object>>();
			HashMap<String, Object> searchFolder = new HashMap<String, Object>();
			searchFolder.put("contacts", contacts);
			items.add(searchFolder);
		}
		return items;
	}
	
	@Override
	protected void initContentViews() {		
	}

	@Override
	protected void initNavigationBar() {
		navigationBar = (NavigationBarView) findViewById(R.id.cling_health_contact_navigation_bar_view);
	}

	@Override
	protected void loadData() {
		// Shows what the database already holds first, then asks the server. The loading indicator
		// stays up until the get response or a network failure dismisses it.
		refreshContactList();
		if (networkRequester != null) {
			//send request
			showLoading();
			networkRequester.getContactInfo(contactListener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		navigationBar.setNavTitle(R.string.Text_Menu_Table_HealthAnalysis_Contact);
		navigationBar.setNavRightImage(R.drawable.add_button_2x);
		navigationBar.setNavRightImageSize(GeoUtil.dpToPx(25), GeoUtil.dpToPx(25));	//set navigation right button size
		navigationBar.setNavRightMargin(GeoUtil.dpToPx(15));

		emptyStateLayout = (RelativeLayout)findViewById(R.id.RLay_health_contact_main);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
	}

	@Override
	protected void initListView() {
		listView = (XListView)findViewById(R.id.cling_health_contact_refresh_view);

	}

	@Override
	protected void onNavRightClick() {		
		// At most four contacts: with 0 to 3 stored, the editor opens for a new one; with 4 or
		// more, a toast reports the limit.
		if( ClingDatabase.getInstance().getContactCount() < 4){
			Class<?> dest = HealthContactEditActivity.class;
			startPage(dest);
		}
		else{
			showToast(R.string.Text_Edit_health_contact_overflow);	
		}
	}
	
	public void onEditContactClick(View view){
		
		ContactInfo contact = (ContactInfo)view.getTag();
		if(contact != null && contact.isValid()){
			Bundle bundle = new Bundle();
			// Only the contact's index is handed to the editor, under "contactid", not the
			// ContactInfo object itself.
			bundle.putInt("contactid",contact.index);
			Class<?> dest = HealthContactEditActivity.class;
			startPage(dest,bundle);
		}
	}
	
	public void onDeleteContactClick(View view){		
		final ContactInfo contact = (ContactInfo)view.getTag();
		// Without a requester no confirmation dialog is shown.
		if(contact != null && contact.isValid() && networkRequester != null){
			AlertDialog alert = createAlertDialog(HealthContactActivity.this,
					2, getString(R.string.Text_health_contact_delete_title),
					getString(R.string.Text_health_contact_delete_alert));
			
			alert.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.String_OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Loading is shown only when the remove call reports true; its
								// response then chains a get that refreshes the screen.
								if(networkRequester.removeContactInfo(contact.index, contactListener)){
									showLoading();
								}
								break;
							default:
								break;
							}// switch
						}// onClick
					});
			alert.show();			
		}
	}
	
	public void onSwitchEnableClicked(View view){
		Switch enableSwitch = (Switch) view;
		ContactInfo contact = (ContactInfo) view.getTag();
		if(contact != null && contact.isValid()){
			// The new switch state is written into the row's ContactInfo before that object is
			// sent in the update.
			contact.enabled = enableSwitch.isChecked();
			if(networkRequester != null){
				if(networkRequester.updateEmergencyContact(contact, contactListener)){
					showLoading();
				}
			}
		}		
	}
	
	private ResponseListener contactListener = new ResponseListener(){
		@Override
		@Deprecated
		public void onResponse(UploadRequest request, String reponse) {}
		
		@Override
		public boolean onSimpleResponse(UploadRequest request, HttpResponse response) {			
			return false;
		}
		
		@Override
		public boolean onResponse(UploadRequest request, HashMap<String, Object> response) {
			// Responses are told apart by their URL prefix on the server base. The get response
			// ends loading and re-checks the start page from the database.
			if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "sos/emergency/get")){
				dismissLoading();
				updateStartPageState();
			}
			else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "sos/emergency/set")){
				// After a set or remove, a get is chained so the list reloads, and the loading
				// indicator started by the change stays up until that get returns.
				if(networkRequester == null) return true;
				networkRequester.getContactInfo(contactListener);
			}
			else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "sos/emergency/remove")){
				if(networkRequester == null) return true;
				networkRequester.getContactInfo(contactListener);
			}
			
			return true;
		}
		
		@Override
		public void onFileDownloadResponse(UploadRequest request, Object reponse) {
			LogUtil.debug(TAG, "request.mRequestUrl is " + request.url);
			ImageLoader.removeFromCache(request.url);
		}
		
		@Override
		public void onNetworkFailed(UploadRequest request, Object reponse) {
			// A failure of any request ends the loading indicator and shows the error.
			dismissLoading();
			showNetworkError(reponse);				
		}
	};
	
	@Override
	protected void onResume() {		
		super.onResume();
		// Re-checked on every resume, so returning from the editor shows either the start page or
		// the updated list.
		updateStartPageState();
	}
}
