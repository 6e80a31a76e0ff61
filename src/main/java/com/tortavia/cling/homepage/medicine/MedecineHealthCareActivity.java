/*
 * Shows and maintains one list of medicine-care entries: pharmacies (type 0), guardian contacts
 * (type 1) or doctors (type 2), chosen by the "med_healthcare_type" intent extra. onCreate fills
 * the list from the local table for that type, and onResume asks the server for a fresh copy when
 * ClingCommonUtil.needsRefresh() returns true. Every server reply lands in networkCallback. A list
 * reply overwrites the local table and then the screen is reloaded from that table, while a delete
 * reply triggers a new list fetch, so rows on screen come from the local store and not from the
 * reply itself. Swiping a row offers delete behind a confirmation dialog, and tapping a row or the
 * add button opens MedecineHealthCareAddActivity.
 */
package com.tortavia.cling.homepage.medicine;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.database2.MedicineDoctorDb;
import com.tortavia.clingsdk.database2.MedicineGuardianDb;
import com.tortavia.clingsdk.database2.MedicinePharmacyTable;
import com.tortavia.clingsdk.model.MedHealthCare;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class MedecineHealthCareActivity extends ClingFinalBaseActivity {
    private static final String logTag = MedecineHealthCareActivity.class.getSimpleName();

    private SwipeMenuRecyclerView recyclerView;
    // 0: pharmacy, 1: guardian (contact), 2: doctor
    private int healthCareType = 0;           //当前列表的类型
    private TextView addButton;
    /**
     * True from the moment reloadLocalList clears the list until refreshAdapter notifies an
     * existing adapter. While it is true, touchListener swallows every touch on the list, so no
     * row can be tapped or swiped while the list is only partly filled.
     */
    private boolean isRefreshing;
    private HealthcareListAdapter adapter;
    private int userId;

    private int menuDirection=-1;
    /**
     * Row position and server id of the entry being deleted, with -1 meaning none.
     * handleMenuDelete sets them, every refreshAdapter resets both, and a failed pharmacy delete
     * resets them as well.
     */
    private int  selectedPosition=-1;
    private int  selectedId=-1;
    /**
     * The single list instance handed to the adapter. reloadLocalList clears and refills it in
     * place and never replaces it, so the adapter keeps the same list reference.
     */
    private ArrayList<MedHealthCare> healthCareItems = new ArrayList<MedHealthCare>() ;

    /**
     * The user id is read once, when the activity object is built, and is sent with every fetch
     * and delete request this instance makes.
     */
    public MedecineHealthCareActivity(){
        this.userId= AppState.getInstance().getCachedUserInfo().userId;
    }

    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Each delete button is 70dp wide and as tall as its row.
            int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.dp_70);
            SwipeMenuItem deleteItem = new SwipeMenuItem(MedecineHealthCareActivity.this).
                    setBackground(R.color.red).
                    setImage(R.drawable.medicine_remind_delete).
                    setTextColor(Color.WHITE).
                    setText(R.string.SOCIAL_CONTENT_USER_ACTIONS_DELETE).
                    setWidth(dimensionPixelSize).
                    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Only a right-side menu is built, with one delete item, for every row regardless of
            // position.
            rightMenu.addMenuItem(deleteItem);
        }
    };

    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(final SwipeMenuBridge menuBridge) {
            // Nothing is sent to the server here; the delete request starts only when the dialog's
            // OK button is pressed.
            showDeleteDialog(menuBridge);
        }
    };

    private SwipeItemClickListener itemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // The tapped position indexes healthCareItems directly, which assumes the adapter rows
            // are in the same order as that list.
            MedHealthCare healthCareInfo  = healthCareItems.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt("med_healthcare_type",healthCareType);
            // A false add/detail flag together with the entry id makes the shared form open an
            // existing entry instead of a blank one.
            bundle.putBoolean("med_healthcare_add_or_detail",false);
            bundle.putInt("med_healthcare_id",healthCareInfo.getId());
            startPage(MedecineHealthCareAddActivity.class,bundle);
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // Returning true consumes the event, so the list ignores touches while a reload is in
            // progress.
            if(isRefreshing)
            {
                return true;
            }
            return false;
        }
    };

    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public void onNetworkFailed(final UploadRequest request, Object reason) {
            // The waiting dialog is closed first, so any failure clears the spinner before the
            // request is even identified.
            dismissWaitingDialog();
            // Requests are told apart by URL prefix on the server base URL. Failures are only
            // logged, so the list keeps showing what it already had.
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/allpharmacy"))
            {
                String  webString = " pill/allpharmacy onNetworkFailed";
                LogUtil.info(logTag, webString);
            }
            else
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/allcontact"))
            {
                String  webString = " pill/allcontact onNetworkFailed";
                LogUtil.info(logTag, webString);
            }
            else
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/alldoctor"))
            {
                String  webString = " pill/alldoctor onNetworkFailed";
                LogUtil.info(logTag, webString);
            }
            else
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/deletepharmacy"))
            {
                String  webString = " pill/deletepharmacy onNetworkFailed";
                LogUtil.info(logTag, webString);
                // Only a failed pharmacy delete clears the pending selection here. For contacts
                // and doctors, the selection stays until the next refreshAdapter.
                selectedId=-1;
            selectedPosition=-1;
            }
            else
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/deletecontact"))
            {
                String  webString =  " pill/deletecontact onNetworkFailed";
                LogUtil.info(logTag, webString);
            }
            else
                if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/deletedoctor"))
                {
                    String  webString =  " pill/deletedoctor onNetworkFailed";
                    LogUtil.info(logTag, webString);
                }
        }

        @Override
        public boolean onSimpleResponse(final UploadRequest request, final HttpResponse httpResponse) {
            // Only the map form of onResponse below does work for this screen; this callback and
            // the next two do nothing.
            return false;
        }

        @Override
        public void onFileDownloadResponse(final UploadRequest request, Object result) {

        }

        @Override
        public void onResponse(final UploadRequest request, final String response) {

        }

        @Override
        public boolean onResponse(final UploadRequest request, HashMap<String, Object> map) {
            // The dialog is dismissed for every map reply, including ones whose URL matches none
            // of the branches.
            dismissWaitingDialog();
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/allpharmacy"))
            {
                String  webString = "onResponse pill/allpharmacy map is " + map.toString();
                LogUtil.info(logTag, webString);
                // The pharmacy, contact and doctor branches fall through to the reload at the end
                // of this method after saving their data.
                savePharmacies(map);
            }
            else
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/allcontact"))
            {
                String  webString = "onResponse pill/allcontact map is " + map.toString();
                LogUtil.info(logTag, webString);
                saveContacts(map);
            }
            else
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/alldoctor"))
            {
                String  webString = "onResponse pill/alldoctor map is " + map.toString();
                LogUtil.info(logTag, webString);
                saveDoctors(map);
            }
            else
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/deletepharmacy"))
            {
                String  webString = "onResponse pill/deletepharmacy map is " + map.toString();
                LogUtil.info(logTag, webString);
                // A successful delete leaves the local table untouched and re-fetches the list
                // instead. That reply then takes one of the list branches above, which rewrites
                // the table and redraws the screen.
                fetchRemoteList(healthCareType);
                return false;
            }
            else
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/deletecontact"))
            {
                String  webString =  "onResponse pill/deletecontact map is " + map.toString();
                LogUtil.info(logTag, webString);
                fetchRemoteList(healthCareType);
                return false;
            }
            else
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "pill/deletedoctor"))
            {
                String  webString =   "onResponse pill/deletedoctor map is " + map.toString();
                LogUtil.info(logTag, webString);
                fetchRemoteList(healthCareType);
                return false;
            }
            else
            {
                // A URL matching none of the branches returns without reloading the list.
                return  false;
            }
            // Reached only after a list branch. The reload uses healthCareType, not the kind of
            // list that arrived. Trace: with type 1, an allcontact reply holding two entries
            // clears MedicineGuardianDb and inserts two rows, then reloadLocalList(1) reads them
            // back and refreshAdapter shows two rows.
            reloadLocalList(healthCareType);
            refreshAdapter();
            return false;
        }
    };

    /**
     * Maps the list type to its delete call: 0 pharmacy, 1 contact, 2 doctor. A type outside that
     * range sends nothing, and no request is made at all when networkRequester is null.
     */
    private void deleteItem(int type,int  item)
    {
        if ( networkRequester != null)
        {
            showDefaultWaitingDialog();
            switch (type)
            {
                case 0:
                {
                    networkRequester.delPharmacy(userId,item,networkCallback);
                    break;
                }
                case 2:
                {
                    networkRequester.delDoctor(userId,item,networkCallback);
                    break;
                }
                case 1:
                {
                    networkRequester.delContact(userId,item,networkCallback);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void showDeleteDialog( final SwipeMenuBridge menuBridge)
    {
        // The dialog uses a custom layout with its own hint, cancel and OK texts, so only the view
        // inflated here supplies the buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        View inflate = getLayoutInflater().inflate(R.layout.view_medhealthcare_deletepop, null);
        final AlertDialog dialog = builder.create();
        dialog.setView(inflate, 0, 0, 0, 0);
        // Because the dialog is not cancelable, back presses and outside taps do not close it;
        // only the two texts below do.
        dialog.setCancelable(false);
        dialog.show();
        // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT, so the dialog spans the
        // window width and wraps its content height.
        dialog.getWindow().setLayout(-1, -2);

        TextView deleteHintText = (TextView) inflate.findViewById(R.id.Txtv_MedHealthCare_DeletePopHint);
        TextView cancelText = (TextView) inflate.findViewById(R.id.Txtv_MedHealthCare_DeletePopPopCancel);
        TextView okText = (TextView) inflate.findViewById(R.id.Txtv_MedHealthCare_DeletePopPopSave);

        // The hint names the kind of entry being deleted; an unknown type leaves the layout's own
        // text.
        switch (healthCareType)
        {
            case 0:
            {
                deleteHintText.setText(getString(R.string.Text_MedHealthCare_DelPharmacyHint));
                break;
            }
            case 2:
            {
                deleteHintText.setText(getString(R.string.Text_MedHealthCare_DelDoctorHint));
                break;
            }
            case 1:
            {
                deleteHintText.setText(getString(R.string.Text_MedHealthCare_DelGuardianHint));
                break;
            }
            default:{break;}
        }

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // handleMenuDelete runs before the dialog closes. Cancel only closes the dialog
                // and leaves the row in place.
                handleMenuDelete(menuBridge);
                dialog.dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void savePharmacies(HashMap<String, Object> map)
    {
        // The list sits under "data", then "pharmacys". When either is missing or empty, the loop
        // below adds nothing.
        Map<String, Object> stringObjectHashMap = ClingCommonUtil.getMap(map, "data");
        ArrayList<Map<String, Object>> pharmacyList = ClingCommonUtil.getList(stringObjectHashMap, "pharmacys");
        // The table is emptied before the loop, so the reply replaces the stored pharmacies
        // instead of merging with them; a reply with no list leaves the table empty.
        MedicinePharmacyTable.getInstance().deleteAll();
        if (pharmacyList != null && pharmacyList.size() > 0)
        {
            for (Map<String,Object> item:pharmacyList)
            {
                // The second argument is the list type, 0 for pharmacy, matching the types used
                // across this screen.
                MedHealthCare healthCare = new MedHealthCare(item,0);
                String webString = "StringJson is "+healthCare.getPharmacistJson();
                LogUtil.info(logTag,webString);
                MedicinePharmacyTable.getInstance().save(healthCare);
            }
        }
    }

    private void handleMenuDelete( final SwipeMenuBridge menuBridge)
    {
        // The swipe menu is closed before the delete is sent, so the row slides back while the
        // request runs.
        menuBridge.closeMenu();
        //获取菜单的方向
        menuDirection = menuBridge.getDirection();// 左侧还是右侧菜单。
        selectedPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
        String deletString = "del Item: position = "+selectedPosition ;
        LogUtil.info(logTag, deletString);
        // The entry is looked up by its adapter position at confirmation time, so the id sent
        // belongs to whatever item currently sits at that position.
        MedHealthCare healthCare = healthCareItems.get(selectedPosition);
        selectedId = healthCare.getId();
        // Only a non-negative id reaches the server; for any other id no request is sent.
        if (selectedId >= 0)
        {
            showDefaultWaitingDialog();
            deleteItem(healthCareType,selectedId);
        }
    }

    private void saveContacts(HashMap<String, Object> map)
    {
        Map<String, Object> stringObjectHashMap = ClingCommonUtil.getMap(map, "data");
        ArrayList<Map<String, Object>> contactList = ClingCommonUtil.getList(stringObjectHashMap, "contacts");
        // The guardian table is wiped in full before the new contacts (type 1) are inserted.
        MedicineGuardianDb.getInstance().clear();
        if (contactList != null && contactList.size() > 0)
        {
            for (Map<String,Object> item:contactList)
            {
                MedHealthCare healthCare = new MedHealthCare(item,1);
                MedicineGuardianDb.getInstance().insert(healthCare);
            }
        }
    }

    private void saveDoctors(HashMap<String, Object> map)
    {
        Map<String, Object> stringObjectHashMap = ClingCommonUtil.getMap(map, "data");
        ArrayList<Map<String, Object>> doctorList = ClingCommonUtil.getList(stringObjectHashMap, "doctors");
        // Unlike the pharmacy and contact saves, this calls deleteNonOwner instead of a full wipe,
        // so whatever rows that method keeps survive the refresh alongside the new doctors (type
        // 2).
        MedicineDoctorDb.getInstance().deleteNonOwner();

        if (doctorList != null && doctorList.size() > 0)
        {
            for (Map<String,Object> item:doctorList)
            {
                MedHealthCare healthCare = new MedHealthCare(item,2);
                MedicineDoctorDb.getInstance().insert(healthCare);
            }
        }
    }

    /**
     * Rebuilds healthCareItems from the local table for the given type. An unknown type leaves the
     * list and isRefreshing untouched.
     */
    private void reloadLocalList(int type)
    {
        switch (type)
        {
            case 0:
            {
                if(healthCareItems != null)
                {
                    // Setting the flag, clearing the list and notifying before the read shows an
                    // empty list briefly and blocks touches until the caller's following
                    // refreshAdapter.
                    isRefreshing = true;
                    healthCareItems.clear();
                    refreshAdapter();
                    ArrayList<MedHealthCare> arrMedHealth = MedicinePharmacyTable.getInstance().findAll();
                    if (arrMedHealth != null && arrMedHealth.size() > 0 ) {
                        for (MedHealthCare tempHealthCare : arrMedHealth) {
                            healthCareItems.add(tempHealthCare);
                        }
                    }
                }
                break;
            }
            case 2:
            {
                if(healthCareItems != null)
                {
                    isRefreshing = true;
                    healthCareItems.clear();
                    refreshAdapter();
                    ArrayList<MedHealthCare> arrMedHealth = MedicineDoctorDb.getInstance().getAll();
                    if (arrMedHealth != null && arrMedHealth.size() > 0 ) {
                        for (MedHealthCare tempHealthCare : arrMedHealth) {
                            healthCareItems.add(tempHealthCare);
                        }
                    }
                }
                // Only the doctor branch logs the resulting size, distinguishing an empty list
                // from a filled one.
                if (healthCareItems != null && healthCareItems.size() >0 )
                {
                    String webString = "arrHealthCareItemInfo.size is " + healthCareItems.size();
                    LogUtil.info(logTag, webString);
                }
                else
                    if(healthCareItems==null)
                    {
                        String  webString = "arrHealthCareItemInfo==null ";
                        LogUtil.info(logTag, webString);
                    }
                    else
                    {
                        String  webString = "arrHealthCareItemInfo.size ==0 ";
                        LogUtil.info(logTag, webString);
                    }
                break;
            }
            case 1:
            {
                if(healthCareItems != null)
                {
                    isRefreshing = true;
                    healthCareItems.clear();
                    refreshAdapter();
                    ArrayList<MedHealthCare> arrMedHealth = MedicineGuardianDb.getInstance().getAll();
                    if (arrMedHealth != null && arrMedHealth.size() > 0 ) {
                        for (MedHealthCare tempHealthCare : arrMedHealth) {
                            healthCareItems.add(tempHealthCare);
                        }
                    }
                }
                break;
            }
            default:{break;}
        }
    }

    /**
     * Only starts the request for the given type; the reply arrives later in networkCallback,
     * which saves and redraws. Nothing is sent when networkRequester is null.
     */
    private void fetchRemoteList(int type)
    {
        if ( networkRequester != null)
        {
            switch (type)
            {
                case 0:
                {
                    networkRequester.getPharmacy(userId,networkCallback);
                    break;
                }
                case 2:
                {
                    String  webString = "getDoctorInfoFromWeb";
                    LogUtil.info(logTag, webString);
                    networkRequester.getDoctor(userId,networkCallback);
                    break;
                }
                case 1:
                {
                    networkRequester.getContact(userId,networkCallback);
                    break;
                }
                default:{break;}
            }
        }
    }

    private void initViews()
    {
        addButton = (TextView) findViewById(R.id.Txtv_MEdHealthCare_Add);
        // The add button label depends on the list type; an unknown type keeps the layout's text.
        switch (healthCareType)
        {
            case 0:
            {
                addButton.setText(getString(R.string.Txtv_MedHealthCare_AddPharmacy));
                break;
            }
            case 2:
            {
                addButton.setText(getString(R.string.Txtv_MedHealthCare_AddDoctor));
                break;
            }
            case 1:
            {
                addButton.setText(getString(R.string.Txtv_MedHealthCare_AddGuardian));
                break;
            }
            default:{break;}
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("med_healthcare_type",healthCareType);
                // A true add/detail flag and no id make the shared form open blank for a new entry
                // of this type.
                bundle.putBoolean("med_healthcare_add_or_detail",true);
                startPage(MedecineHealthCareAddActivity.class,bundle);
            }
        });

        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.Rclv_MedHealthCare_List);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);  // 布局管理器。
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.medicine_remind_rcv_divider));
        recyclerView.addItemDecoration(itemDecoration);
        // The creator builds each row's swipe menu, the menu listener handles its delete button,
        // and the item listener handles plain taps.
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        recyclerView.setSwipeItemClickListener(itemClickListener);

        // Touches are consumed while isRefreshing is true; see touchListener.
        recyclerView.setOnTouchListener(touchListener);
    }

    private void readArguments()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                // Only this read sets the type, so the extra must be present before onCreate for
                // any type other than pharmacy.
                healthCareType =extras.getInt("med_healthcare_type");
            }
        }
    }

    private void refreshAdapter()
    {
        // runOnUiThread runs at once when already on the UI thread and otherwise posts, so network
        // callbacks on other threads may call this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The first call only creates and attaches the adapter and leaves isRefreshing as
                // it was; later calls notify and clear the flag. In onCreate, the call inside
                // reloadLocalList creates the adapter, and the next call clears the flag.
                if (adapter == null)
                {
                    adapter = new HealthcareListAdapter(MedecineHealthCareActivity.this,
                            healthCareItems);
                    recyclerView.setAdapter(adapter);
                }
                else
                {
                   adapter.notifyDataSetChanged();
                    isRefreshing = false;
                }
                // Every redraw drops the pending delete selection.
                selectedId=-1;
                selectedPosition=-1;
            }
        });
    }

    @Override
    protected void setActivityContentLayout()
    {
        setContentView(R.layout.activity_medhealthcare);
    }

    protected void initBaseData()
    {
    }

    @Override
    protected void initNavigationBar()
    {
        // initNavTitle writes its title through this field, so it must be set before initNavTitle
        // runs.
        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_MedHealthCare_Navigation);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readArguments must run first, because initViews, initNavTitle and reloadLocalList all
        // branch on healthCareType. At this point only locally stored entries are shown; the
        // server is asked from onResume.
        super.onCreate(savedInstanceState);
        LogUtil.setTag(logTag);
        readArguments();
        initViews();
        initNavTitle();
        reloadLocalList(healthCareType);
        refreshAdapter();
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        // A fling that starts inside the list returns false without calling the base class, so the
        // base handling is skipped for gestures begun on the list.
        if(isPointInView((int)e1.getX(),(int)e1.getY(),recyclerView)){
            return false;
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    private void initNavTitle()
    {
        // Initialised to the pharmacy title so an unknown type still sets a title.
        int navTitleId=R.string.Text_MedHealthCare_NavTitlePharmacy;
        switch (healthCareType)
        {
            case 0:
                navTitleId = R.string.Text_MedHealthCare_NavTitlePharmacy;
                break;
            case 2:
                navTitleId = R.string.Text_MedHealthCare_NavTitleDoctor;
                break;
            case 1:
                navTitleId = R.string.Text_MedHealthCare_NavTitleGuardian;
                break;
            default:
                break;
        }
        navigationBar.setNavTitle(navTitleId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fetch runs only when the shared refresh check says so; its reply closes the waiting
        // dialog in networkCallback.
        if (ClingCommonUtil.needsRefresh()) {
            showDefaultWaitingDialog();
            this.fetchRemoteList(this.healthCareType);
        }
    }
}
