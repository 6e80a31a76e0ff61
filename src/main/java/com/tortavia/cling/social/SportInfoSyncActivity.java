/*
 * Lists sync targets built from two parallel resource arrays and opens a detail page when the
 * first row is tapped. The tap looks up a stored WechatQrCode for the connected device's MAC
 * address. If one exists the detail page opens at once; otherwise the server is asked for one with
 * the address and clingId, and networkCallback saves the reply in MacUrlStore before opening the
 * page. The launch-source extra only picks the navigation title.
 */
package com.tortavia.cling.social;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.SimpleTaggedAdapter;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.model.WechatQrCode;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.MacUrlStore;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * @ingroup Social
 */

public class SportInfoSyncActivity extends ClingFinalBaseActivity
{
	private static final String TAG = SportInfoSyncActivity.class.getSimpleName();

	/**
	 * Extras key under which callers pass one of the two launch-source values below.
	 */
	public static final String STRING_SPORTINFOSYNCACTIVITY_LAUNCH_SOURCE_INDEX = "Launch source index";
	public static final int INT_SPORTINFOSYNCACTIVITY_LAUNCH_SOURCE_INDEX_FROM_SETTING = 0;
	public static final int INT_SPORTINFOSYNCACTIVITY_LAUNCH_SOURCE_INDEX_FROM_FRIEND = 1;

	private int[] iconResIds = null;
	private String[] titles = null;
	private int itemCount = 0;
	/**
	 * Stays the setting source when no extras arrive; a bundle without the key also yields 0, the
	 * same value.
	 */
	private int launchSource = INT_SPORTINFOSYNCACTIVITY_LAUNCH_SOURCE_INDEX_FROM_SETTING;
	private ListView listView = null;
	private SimpleTaggedAdapter adapter = null;
	/**
	 * Rebuilt in place by refreshList, so the adapter keeps the same list object across refreshes.
	 */
	private List<Map<String, ?>> dataList = new ArrayList<Map<String, ?>>();
	/**
	 * Paired by position with toIds: the icon goes to the image view and the title to the text
	 * view of each row.
	 */
	private String[] fromKeys = { "icon", "title" };
	private int[] toIds = { R.id.Imgv_SportInfoSync_Icon, R.id.Txtv_SportInfoSync_Title };

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			LogUtil.debug(TAG, "the position is " + position);
			// Only the first row acts; taps on other rows are logged and ignored.
			if ((position != 0))
				return;
			PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo = AppState.getInstance()
					.getDeviceInfoContext();

			// Control falls through to the not-connected toast in two cases: there is no device
			// address, or there is no stored code and the service, deviceInfo or clingId is
			// missing.
			if (AppState.getInstance().deviceAddress != null)
			{

				WechatQrCode qrCode = MacUrlStore.getInstance().findByMac(
						AppState.getInstance().deviceAddress);

				if (qrCode != null)
				{
					openDetail(position);
					return;
				}
				else
				{
					if (networkService != null)
					{
						if (deviceInfo != null)
						{
							if (deviceInfo.clingId != null)
							{
								networkRequester.requestWechatDevice(AppState.getInstance().deviceAddress, deviceInfo.clingId,
										networkCallback);
								return;
							}
						}
					}
				}
			}
			showToast(R.string.Text_upgrade_when_cling_not_connected);
		}
	};

	/**
	 * Posted to the UI thread because network callbacks also call it. The position travels as
	 * sync2what, and the detail page uses it to index its titles and layouts.
	 */
	private void openDetail(final int position)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Bundle passingInfo = new Bundle();
				passingInfo.putInt("sync2what", position);

				startPage(SportInfoSyncDetailActivity.class, passingInfo);
			}
		});

	}

	private ResponseListener networkCallback = new ResponseListener()
	{

		// A failed device request still opens the detail page, without saving any record. The
		// error toast is shown for every failed request.
		@Override
		public void onNetworkFailed(UploadRequest request, Object requestArgs)
		{
			if (request != null)
			{
				if (request.url != null)
				{
					if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl
							+ "user/wechat/device?"))
					{
						LogUtil.debug(TAG, "send mac address failed");
						openDetail(0);
					}
				}
			}
			showErrorToast(requestArgs);
		}

		@Override
		public boolean onSimpleResponse(UploadRequest request, HttpResponse response)
		{
			if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl
					+ "user/wechat/device?"))
			{
				LogUtil.debug(TAG, "send mac address succeed");
			}
			return false;
		}

		@Override
		public void onFileDownloadResponse(UploadRequest request, Object oj)
		{
		}

		@Override
		public void onResponse(UploadRequest request, String response)
		{
		}

		// For the device request, a data map becomes a WechatQrCode and is saved before the page
		// opens, so the detail page finds it by MAC. The page opens even without data, but not
		// when the whole map is null.
		@Override
		public boolean onResponse(UploadRequest request, final HashMap<String, Object> m)
		{
			if (request != null)
			{
				if (request.url != null)
				{
					if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl
							+ "user/wechat/device?"))
					{
						if (m != null)
						{
							Map<String, Object> mm = (Map<String, Object>) m.get("data");
							if (mm != null)
							{
								WechatQrCode qrCode = new WechatQrCode(mm);

								MacUrlStore.getInstance().saveRecord(qrCode);
							}
							openDetail(0);
						}
					}
				}
			}
			return true;
		}
	};

	/**
	 * Builds one map per index with the icon id and title at that index. titles needs at least
	 * itemCount entries: with 3 icons and 2 titles, the third pass throws. The first call creates
	 * and attaches the adapter; later calls only notify it.
	 */
	private void refreshList()
	{
		if (null != dataList)
		{
			dataList.clear();
			for (int i = 0; i < itemCount; i++)
			{
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("icon", iconResIds[i]);
				item.put("title", titles[i]);
				dataList.add(item);
			}
			if (null == adapter)
			{
				adapter = new SimpleTaggedAdapter(this, dataList,
						R.layout.view_social_sportinfosync_listunit, fromKeys, toIds);
				listView.setAdapter(adapter);
			}
			else
			{
				adapter.notifyDataSetChanged();
			}
			listView.setOnItemClickListener(itemClickListener);
		}
	}

	@Override
	protected void initData()
	{
	}

	@Override
	protected void loadData()
	{
	}

	@Override
	protected void initNavigationBar()
	{
		navigationBarView = (NavigationBarView)findViewById(R.id.Nbar_SportInfoSync_Navigationbar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogUtil.trace(TAG);

		TextView hint = (TextView)this.findViewById(R.id.Txtv_SportInfoSync_Hint);

		if (ClingCommonUtil.isCloudPackage())
		{
			hint.setText(R.string.Txtv_SportInfoSync_Hint_Cloud);
		}

		TypedArray array = this.getResources().obtainTypedArray(
				R.array.StringArray_SportInfoSync_IconList);
		// The icon array sets the row count; getResourceId gives 0 for an entry that is not a
		// resource.
		this.itemCount = array.length();
		this.iconResIds = new int[this.itemCount];
		for (int i = 0; i < this.itemCount; i++)
		{
			this.iconResIds[i] = array.getResourceId(i, 0);
		}
		// Recycled once all ids are copied out, as TypedArray requires.
		array.recycle();
		this.titles = this.getResources().getStringArray(R.array.StringArray_SportInfoSync_TitleList);
		this.listView = (ListView)findViewById(R.id.Lstv_SportInfoSync_SyncList);

		Intent launchIntent = this.getIntent();
		if (null != launchIntent)
		{
			Bundle bundle = launchIntent.getExtras();
			if (null != bundle)
			{
				this.launchSource = bundle
						.getInt(SportInfoSyncActivity.STRING_SPORTINFOSYNCACTIVITY_LAUNCH_SOURCE_INDEX);
			}
		}
		// Only the friend source selects the first title; any other value, including the default,
		// selects the setting title.
		this.navigationBarView
				.setNavTitle(this.launchSource == INT_SPORTINFOSYNCACTIVITY_LAUNCH_SOURCE_INDEX_FROM_FRIEND ? R.string.Text_SportInfoSync_NavigationbarTitle
						: R.string.Text_SportInfoSync_NavigationbarFromSettingTitle);
		refreshList();
	}

	@Override
	protected void setActivityContentLayout()
	{
		setContentView(R.layout.activity_social_sportinfosync);
	}

}
