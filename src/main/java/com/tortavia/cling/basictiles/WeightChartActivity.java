/*
 * Shows weight and body-fat charts built from locally stored weight records. On create the charts
 * are drawn from getRecords(5). On every resume the daily weights are requested from the server,
 * and networkCallback saves each returned record through HealthRecordDao before rebuilding the
 * charts on the UI thread. Both charts get the same record list and differ only by chart type, 0
 * for weight and 1 for fat. Tapping either detail text opens the detail activity with that type in
 * its bundle.
 */
package com.tortavia.cling.basictiles;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.charts.WeightFatChartView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.clingsdk.database2.HealthRecordDao;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class WeightChartActivity extends ClingFinalBaseActivity
{
    private static final String TAG = WeightChartActivity.class.getSimpleName();
	/**
	 * 设置主视图
	 */
	@Override
	protected void setActivityContentLayout()
	{
		setContentView(R.layout.activity_weightchart);
	}

	@Override
	protected void findNavigationBar()
	{
		// navigationBar is a base-class field; onCreate uses it right after super.onCreate, so
		// this lookup has to find it.
		navigationBar = (NavigationBarView) this.findViewById((R.id.Nbar_WeightChart_Nav));
	}

	/**
	 * Left empty; data is loaded in onCreate and onResume instead.
	 */
	@Override
	protected void loadData()
	{
	}

    private WeightFatChartView weightChart = null;
    private WeightFatChartView fatChart = null;
    private TextView weightDetailText = null;
    private TextView fatDetailText = null;

    /**
     * Set once when the activity is constructed, so getweight responses always read the day the
     * activity was created, even after resuming on a later day.
     */
    private long startTime = TimeUtils.getCurrentTime();
    private RelativeLayout weightChartContainer;
    private RelativeLayout fatChartContainer;

    /**
     * Puts 0 for weight and 1 for fat under "weightfattype"; any other view id starts the page
     * with an empty bundle.
     */
    private View.OnClickListener detailClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Bundle bundle = new Bundle();

            if( view.getId() == R.id.Txtv_WeightChart_WeightDetail)
                bundle.putInt("weightfattype", 0);
            else if( view.getId() == R.id.Txtv_WeightChart_FatDetail)
                bundle.putInt("weightfattype", 1);

            startPage(WeightChartDetailActivity.class, bundle);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogUtil.trace(TAG);

		navigationBar.setNavTitle(R.string.Text_WeightChart_NavTitle);

        // The containers must be looked up before loadWeightFromDb, because its runnable uses
        // them.
        weightChartContainer = (RelativeLayout) findViewById( R.id.Rlay_WeightChart_WeightChartContainer);
        fatChartContainer  = (RelativeLayout) findViewById( R.id.Rlay_WeightChart_FatChartContainer);
        weightDetailText = (TextView) findViewById( R.id.Txtv_WeightChart_WeightDetail);
        fatDetailText = (TextView) findViewById( R.id.Txtv_WeightChart_FatDetail);
        weightDetailText.setOnClickListener( detailClickListener);
        fatDetailText.setOnClickListener(detailClickListener);

        loadWeightFromDb();
	}

    @Override
    protected void onResume()
    {
        super.onResume();

        // Refetches on every resume, so coming back from the detail page refreshes the charts.
        requestWeightData();
    }

    /**
     * The chart fills parent and uses 15dp margins on the left and right; type 0 draws weight and
     * type 1 draws fat from the same list.
     */
    private void addChartToLayout(RelativeLayout parent, WeightFatChartView chartView, int type, ArrayList<WeightRecord> list)
    {
        chartView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        parent.addView(chartView);

        int leftWidth = ClingCommonUtil.dpToPx(15), rightWidth = ClingCommonUtil.dpToPx(15);
        chartView.setChartType(type);
        chartView.setXmetricType(1);
        chartView.setTimeType(0);
        chartView.setChartData(leftWidth, rightWidth, list, 0);
    }

    private void requestWeightData()
    {
        // When networkRequester is null no request is made, and the charts keep the database data.
        if (networkRequester != null)
        {
            networkRequester.getDailyWeight(1, 30, "desc", networkCallback);
        }
    }

    /**
     * Tells responses apart by URL prefix against the server base URL; both branches save the
     * returned records before redrawing.
     */
    private ResponseListener networkCallback = new ResponseListener()
    {
        @Override
        public boolean onResponse(UploadRequest request, HashMap<String, Object> map)
        {
            if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/getweight"))
            {
                LogUtil.debug(TAG, "onResponse data/getweight map is " + map.toString() );
                // Each entry under data.weight becomes a WeightRecord and is saved; an empty list
                // saves nothing, but the charts are still redrawn.
                Map mapData = ClingCommonUtil.getMapValue(map,"data");
                ArrayList<Map> arrMapWeights = ClingCommonUtil.getListValue(mapData,"weight");
                LogUtil.debug(TAG, "arrMapWeights.size is " + arrMapWeights.size() );

                if( arrMapWeights != null && arrMapWeights.size() > 0 )
                {
                    for( Map m : arrMapWeights )
                    {
                        WeightRecord wpm = new WeightRecord(m, 1);
                        LogUtil.debug(TAG, "wpm is " + wpm.toString() );
                        HealthRecordDao.getInstance().saveWeightRecord(wpm);
                    }
                }

                // Covers the whole day of startTime in seconds: from day start s to s + 86399
                // inclusive, since 24 * 3600 - 1 = 86399.
                long start = TimeUtils.getDayStart(startTime);
                ArrayList<WeightRecord> arrWPMList = HealthRecordDao.getInstance().getRecordsInRange(start, start + 24 * 3600 - 1);

                LogUtil.debug(TAG, "arrWPMList.size is " + arrWPMList.size() );
                final ArrayList<WeightRecord> records = arrWPMList;
                // Views are rebuilt through runOnUiThread, so this callback can run on a worker
                // thread.
                runOnUiThread( new Runnable()
                {

                    @Override
                    public void run() {
                        // Old charts are removed and new chart views are created on each redraw
                        // rather than reused.
                        weightChartContainer.removeAllViews();
                        weightChart = new WeightFatChartView(WeightChartActivity.this, null);
                        addChartToLayout(weightChartContainer, weightChart, 0, records);

                        fatChartContainer.removeAllViews();
                        fatChart = new WeightFatChartView( WeightChartActivity.this, null);
                        addChartToLayout( fatChartContainer, fatChart, 1, records);
                    }
                });
            }
            else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/pagerweight"))
            {
                LogUtil.debug(TAG, "onResponse data/pagerweight map is " + map.toString() );
                Map mapData = ClingCommonUtil.getMapValue(map,"data");
                ArrayList<Map> arrMapWeights = ClingCommonUtil.getListValue(mapData,"weight");
                LogUtil.debug(TAG, "arrMapWeights.size is " + arrMapWeights.size() );

                if( arrMapWeights != null && arrMapWeights.size() > 0 )
                {
                    for( Map m : arrMapWeights )
                    {
                        WeightRecord wpm = new WeightRecord(m, 1);
                        LogUtil.debug(TAG, "wpm   is " + wpm.toString() );
                        HealthRecordDao.getInstance().saveWeightRecord(wpm);
                    }
                }

                // pagerweight responses redraw from getRecords(5) instead of a one-day range.
                loadWeightFromDb();
            }

            return false;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest request, HttpResponse httpResponse) {
            return false;
        }

        @Override
        public void onResponse(UploadRequest request, String data) {

        }

        @Override
        public void onFileDownloadResponse(UploadRequest request, Object data) {}

        @Override
        public void onNetworkFailed(UploadRequest request, Object data) {}
    };

    /**
     * Rebuilds both charts from getRecords(5); a null result leaves the current charts in place,
     * while an empty list still replaces them.
     */
    private void  loadWeightFromDb()
    {
        ArrayList<WeightRecord> arrList = HealthRecordDao.getInstance().getRecords(5);

        if( arrList != null )
        {
            final ArrayList<WeightRecord> records = arrList;
            runOnUiThread( new Runnable()
            {
                @Override
                public void run() {

                    weightChartContainer.removeAllViews();
                    weightChart = new WeightFatChartView( WeightChartActivity.this, null);
                    addChartToLayout( weightChartContainer, weightChart, 0, records);

                    fatChartContainer.removeAllViews();
                    fatChart = new WeightFatChartView( WeightChartActivity.this, null);
                    addChartToLayout( fatChartContainer, fatChart, 1, records);
                }
            });

        }
    }
}
