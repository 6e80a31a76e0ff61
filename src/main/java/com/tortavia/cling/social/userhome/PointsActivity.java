/*
 * Lists the point history of one user, identified by the "pointuser" extra. onCreate first shows
 * the last cached server response for that user. loadData then either redraws from data already
 * held or sends a fresh point list request. Responses are cached under the activity name plus the
 * user id and parsed into a single PointsHistory. They are shown through one PointItemAdapter,
 * which is created on the first redraw and updated afterwards.
 */
package com.tortavia.cling.social.userhome;

import android.content.Intent;
import android.os.Bundle;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.PointItemAdapter;
import com.tortavia.cling.model.community.PointsHistory;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

@Deprecated
public class PointsActivity extends ClingFinalBaseActivity {

	private PointsHistory pointsData 		= null;
	private PointItemAdapter pointsAdapter 	= null;
	private final 	String logTag 			= PointsActivity.class.getSimpleName();
	private  		int pointUserId 		= -1;
	
	private void setAdapterData(ArrayList<Map<String, Object>> newlist) {
		if (null != newlist) {
			pointsAdapter 	= new PointItemAdapter(this, newlist);
		}
	}
	
	private void parsePointsData(Map<String, Object> pointJsonObj) {
		if (null != pointJsonObj) {
			Map pointinfo = (Map<String, Object>) pointJsonObj.get("data");
			if (null != pointinfo) {
				// The first parse creates the PointsHistory; later parses load into the same
				// object.
				if (null == pointsData) {
					pointsData = new PointsHistory(pointinfo);
				} else {
					pointsData.load(pointinfo);
				}
			}
		}
	}

	// load once to display something.
	private void loadLocalPoints() {
		// The key matches the one saveCache uses in the callback, for example "PointsActivity7"
		// for user 7, so the last stored response is shown before the network answers.
		Map<String, Object> jsonObj = loadCache(logTag+ pointUserId);
		if (jsonObj != null) {
			parsePointsData(jsonObj);
		}
	}

	/**
	 * Returns null before any data is parsed; otherwise it returns one row whose map holds the
	 * whole points collection under "pointlist", or an empty map when points is null.
	 */
	private ArrayList<Map<String, Object>> buildPointList() {
		ArrayList<Map<String, Object>> pointlist=null;
		if (null != pointsData) {
			pointlist = new ArrayList<Map<String, Object>>();
			Map<String, Object> listItem = new HashMap<String, Object>();
			if (null != pointsData.points) {
				listItem.put("pointlist", pointsData.points);
			} else {
				LogUtil.debug(logTag, "empty list");
			}
			pointlist.add(listItem);
		}
		return pointlist;
	}

	private void refreshListUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Map<String, Object>> newlist = buildPointList();
				// The first redraw creates and attaches the adapter; later redraws reuse it
				// through updateItems.
				if (null == pointsAdapter) {
					setAdapterData(newlist);
					refreshListView.setAdapter(pointsAdapter);
				} else {
					pointsAdapter.updateItems(newlist);
				}
			}
		});
	}

	protected ResponseListener networkCallback = new ResponseListener() {
		@Override
		public void onFileDownloadResponse(UploadRequest request, Object content) {

		}

		@Override
		@Deprecated
		public void onResponse(UploadRequest request, String rawJsonData) {
			return;
		}
		@Override
		public boolean onResponse(UploadRequest request, HashMap<String, Object> responseMap) {

			// The dialog and the refresh indicator are cleared for every response, whether or not
			// the URL matches, and the list is redrawn in both cases.
			dismissWaitingDialog();
			stopRefreshing();
			// handle point list request.
			if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl
					+ "user/point/list")) {
				refreshListView.updateRefreshTime();
				// The cache is written before parsing, under the same key that loadLocalPoints
				// reads.
				saveCache(logTag + pointUserId, responseMap);
				parsePointsData(responseMap);
			}

			refreshListUi();
			
			return true;
		}
		
		@Override
		public boolean onSimpleResponse(UploadRequest request,
				HttpResponse response) {
			return false;
		}
		@Override
		public void onNetworkFailed(UploadRequest request, Object error) {
			dismissWaitingDialog();
			stopRefreshing();
			showNetworkError(error);
		}	
	};

	private void cancelRequest() {
		if (null != networkService) {
			// Sends the point list request; its answer reaches networkCallback, which handles the
			// "user/point/list" URL.
			networkRequester.getUserPointsList(networkCallback);
		}
	}

	@Override
	protected void loadData() {
		if (null != networkService) {
			// Redraws from the data already held when points exist, such as after the cache load
			// in onCreate; otherwise it fetches from the server.
			if (pointsData != null && pointsData.points != null) {
				refreshListUi();
			} else {
				onRefresh();
			}
		}
	}
	
	@Override
	protected void onRefresh() {
		cancelRequest();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		LogUtil.enter(logTag);
		
		
		navigationBar.setNavTitle(R.string.TEXT_SOCIAL_POINT_TITLE);
		
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = intent.getExtras();		
			if (null != bundle) {
				pointUserId = bundle.getInt("pointuser");
			}
		}
		
		// A missing extra reads as 0 from Bundle.getInt and, like any non-positive id, leads to
		// finishActivity.
		if (pointUserId <= 0) {
			finishActivity();
		}
		
		refreshListView.setLastUpdateTag(logTag + pointUserId);
		// disable getting more.
		refreshListView.setPullLoadEnable(false);
		
		loadLocalPoints();
	}

}
