/*
 * Shows the user's health evaluation screen. If a score exists it shows a score card with the
 * recommended level and service lists; otherwise it shows a prompt to take the first evaluation. A
 * report panel can also appear, and each report in it opens in an embedded WebView. onCreate draws
 * from a per-user cache right away, while loadData, and onResume after the exam page was opened,
 * request the score through the one shared ResponseListener. That listener caches the response,
 * reloads it from the cache and redraws on the UI thread. Drawing a valid score then requests the
 * extended report, which is cached under a second key and drawn the same way.
 */
package com.tortavia.cling.menu.healthconsultant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.RoundProgressBar;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * The layout and navigation bar are supplied through the setActivityContentLayout and
 * initNavigationBar overrides; fields hold view references bound once in bindViews plus a few
 * flags that coordinate the network callbacks with navigation.
 */
public class HealthEvaluationActivity extends ClingFinalBaseActivity {

    /**
     * Serves both as the log tag and as the prefix of both cache keys, so renaming the class or
     * this value stops the screen from finding results cached under the old keys.
     */
    private String mstrLogTag = HealthEvaluationActivity.class.getSimpleName();

    private RelativeLayout mRlayHeader = null;
    private TextView mTxtvScore = null;
    private TextView mTxtvCurrentLevelNum = null;
    private TextView mTxtvRecommendLevelTitle = null;
    private TextView mTxtvRecommendLevelNum = null;
    private TextView mTxtvFirstEvaluation = null;
    private Button mBtnEvaluateNow = null;
    private RelativeLayout mRlayLastEvaluation = null;
    private TextView mTxtvLastEvaluationNum = null;
    private RelativeLayout mRlayEvaluationAgain = null;
    private RelativeLayout mRlayServiceContainer = null;
    private RelativeLayout mRlaySchemeContainer = null;
    private TableLayout mTlaySchemeContent = null;
    private RelativeLayout mRlayRelaxContainer = null;
    private TableLayout mTlayRelaxContent = null;
    private RelativeLayout mRlayAcmewayContainer = null;
    private TableLayout mTlayAcmewayContent = null;
    private WebView mWebvLink = null;

    /**
     * True while the report WebView is visible; onNavBackClicked uses it to hide the WebView
     * instead of leaving the screen.
     */
    private boolean mbWebViewLinkShow = false;
    /**
     * Starts at -1 and is overwritten with the "score" value on every applyResult; any negative
     * value selects the first-evaluation layout instead of the score card.
     */
    private int mnScore = -1;
    /**
     * Set just before the exam page is opened so onResume refetches the score on return; cleared
     * once a cached or fresh result has been drawn, so plain resumes do not trigger requests.
     */
    private boolean mbNeedRefreshDataAfterReturn = false;

    /**
     * Holds only the "data" sub-map of the cached score response, not the whole response; stays
     * null until loadLastResult finds a cache entry.
     */
    private Map<String, Object> lastResultData = null;

    /**
     * Attached to every service row so the rows take clicks but do nothing with them.
     */
    private View.OnClickListener emptyClk = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Service items have no click action
        }
    };
    /**
     * Shared by the "evaluate now" button and the "evaluate again" row; setting the flag before
     * leaving is what makes onResume fetch the new score when the user comes back.
     */
    private View.OnClickListener evaluateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mbNeedRefreshDataAfterReturn = true;

            startPage(HealthEvaluationExamActivity.class);

        }
    };

    /**
     * One listener serves both the score request and the extended report request; onResponse tells
     * them apart by the URL prefix, which includes the start of the access_token query string.
     */
    private ResponseListener rsl = new ResponseListener() {
        @Override
        public boolean onSimpleResponse(UploadRequest req, HttpResponse response) {
            return false;
        }

        @Override
        @Deprecated
        public void onResponse(UploadRequest req, String jsonStr) {
        }

        @Override
        public boolean onResponse(UploadRequest req, HashMap<String, Object> map) {
            if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "health/research/get?access_token")) {
                LogUtil.debug(mstrLogTag, "health/research/get map is " + map);

                // The whole response is cached first and then reloaded, so lastResultData always
                // has the same "data" shape whether it came from onCreate's cache read or from the
                // network. The view work is posted with runOnUiThread because views may only be
                // touched on the UI thread.
                if (map != null && map.get("status_code").equals("200")) {
                    saveLastResult(map);
                    loadLastResult();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            applyResult(lastResultData);

                            mbNeedRefreshDataAfterReturn = false;
                        }
                    });
                }

            } else if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "health/acmeway?access_token")) {
                LogUtil.debug(mstrLogTag, "health/acmeway map is " + map);

                // Only a non-null response is cached, but the cache is reloaded and drawn either
                // way, so a null response redraws the last report stored for this user.
                if (map != null) {
                    saveCache(acmewayCacheKey(), map);
                }

                final Map acmewayCacheMap = loadAcmewayResult();
                runOnUiThread(new Runnable() {
                    public void run() {
                        populateAcmewayReport(acmewayCacheMap);
                    }
                });

            }

            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest req, Object bindObj) {
            // Drops the downloaded URL's entry from ImageLoader's cache.
            ImageLoader.removeFromCache(req.url);
        }

        @Override
        public void onNetworkFailed(UploadRequest req, Object bindObj) {

        }
    };

    /**
     * Rebuilds one section as a table with one inflated row per map, using "img" for the icon and
     * "title" for the text. A null or empty list hides the whole section. removeAllViews comes
     * first because a section is drawn once from the cache and again from the network, and it
     * would otherwise hold every row twice.
     */
    private void populateSection(ArrayList<Map<String, Object>> schemeDataList, RelativeLayout parent, TableLayout content) {
        if (schemeDataList != null && schemeDataList.size() > 0) {
            parent.setVisibility(View.VISIBLE);

            content.removeAllViews();

            View schemeItem;
            Map<String, Object> item;
            RecyclingImageView imgvIcon;
            TextView txtvTitle;
            for (Iterator<Map<String, Object>> it = schemeDataList.iterator(); it.hasNext(); ) {
                item = it.next();

                schemeItem = LayoutInflater.from(this).inflate(R.layout.view_healthevaluationserviceitem, null);
                imgvIcon = (RecyclingImageView) schemeItem.findViewById(R.id.Imgv_HealthEvaluationMain_ServiceContentIcon);
                txtvTitle = (TextView) schemeItem.findViewById(R.id.Txtv_HealthEvaluationMain_ServiceContentTitle);

                loadRecyclingImage(imgvIcon, ClingCommonUtil.getString(item, "img"), rsl);
                txtvTitle.setText(ClingCommonUtil.getString(item, "title"));

                schemeItem.setOnClickListener(emptyClk);

                content.addView(schemeItem);
            }
        } else {
            parent.setVisibility(View.GONE);
        }
    }

    /**
     * A score of zero or more draws the score card and the cached report, then requests the
     * extended report. A negative score shows the first-evaluation layout. Every score response
     * that goes down the first path therefore triggers exactly one extended request, and that
     * response redraws the report panel.
     */
    private void applyResult(Map<String, Object> map) {
        mnScore = ClingCommonUtil.getInteger(map, "score");
        LogUtil.debug(mstrLogTag, "mnScore is " + mnScore);

        if (mnScore >= 0) {
            showScoreCard(map);

            final Map acmewayCacheMap = loadAcmewayResult();

            // The cached report is drawn at once so the panel is filled before the fresh extended
            // request answers.
            if (map != null) {
                populateAcmewayReport(acmewayCacheMap);

                if (networkRequester != null) {
                    int uid = AppState.getInstance().getUserId();
                    networkRequester.getExtendedHealthEvaluationScore(uid, rsl);
                }
            }
        } else {
            showFirstEvaluation();
        }
    }

    /**
     * Switches the header to green, hides the first-evaluation text and the evaluate button, shows
     * the last-update row and the service container, and wires the "evaluate again" row to the
     * exam page.
     */
    private void showScoreCard(Map<String, Object> map) {
        mRlayHeader.setBackgroundResource(R.drawable.shape_healthevaluationmain_headerbggreen);

        int nScore = ClingCommonUtil.getInteger(map, "score");

        mTxtvScore.setText(String.valueOf(nScore));
        mTxtvFirstEvaluation.setVisibility(View.GONE);
        mRlayLastEvaluation.setVisibility(View.VISIBLE);

        // "lastupdate" is read as a Long and formatted with a fixed US-locale yyyy/MM/dd pattern,
        // so the date reads the same whatever the device locale is.
        Long nt = ClingCommonUtil.getLong(map, "lastupdate");
        String lastUpdateStr = TimeUtils.formatDate(nt, new SimpleDateFormat("yyyy/MM/dd", Locale.US));
        mTxtvLastEvaluationNum.setText(lastUpdateStr);

        mRlayEvaluationAgain.setOnClickListener(evaluateClick);
        mBtnEvaluateNow.setVisibility(View.GONE);

        mRlayServiceContainer.setVisibility(View.VISIBLE);

        // getChallengeLevelByScore picks the level: 0 to 3 each set the title to that level's
        // page-end colour and the level name to its page-start colour. Any other value keeps the
        // previous colours but still sets the level name text.
        int recommendLevel = ClingCommonUtil.getChallengeLevelByScore(nScore);
        switch (recommendLevel) {
            case 0:
                mTxtvRecommendLevelTitle.setTextColor(getResources().getColor(R.color.tortavia_healthchallenge_beginner_pageendcolor));
                mTxtvRecommendLevelNum.setTextColor(getResources().getColor(R.color.tortavia_healthchallenge_beginner_pagestartcolor));
                break;
            case 1:
                mTxtvRecommendLevelTitle.setTextColor(getResources().getColor(R.color.tortavia_healthchallenge_normal_pageendcolor));
                mTxtvRecommendLevelNum.setTextColor(getResources().getColor(R.color.tortavia_healthchallenge_normal_pagestartcolor));
                break;
            case 2:
                mTxtvRecommendLevelTitle.setTextColor(getResources().getColor(R.color.tortavia_healthchallenge_active_pageendcolor));
                mTxtvRecommendLevelNum.setTextColor(getResources().getColor(R.color.tortavia_healthchallenge_active_pagestartcolor));
                break;
            case 3:
                mTxtvRecommendLevelTitle.setTextColor(getResources().getColor(R.color.tortavia_healthchallenge_hardcore_pageendcolor));
                mTxtvRecommendLevelNum.setTextColor(getResources().getColor(R.color.tortavia_healthchallenge_hardcore_pagestartcolor));
                break;
        }
        mTxtvRecommendLevelNum.setText(ClingCommonUtil.getHealthLevelName(recommendLevel));

        // The "scheme" list fills the scheme table and the "tired" list fills the relax table;
        // both lists are cast unchecked to lists of maps.
        populateSection((ArrayList<Map<String, Object>>) map.get("scheme"), mRlaySchemeContainer, mTlaySchemeContent);
        populateSection((ArrayList<Map<String, Object>>) map.get("tired"), mRlayRelaxContainer, mTlayRelaxContent);
    }

    /**
     * Inflates a fresh report view on every call and fills its two sub-reports, "health" and
     * "national". Each is shown only if its map is non-empty. The new view replaces whatever the
     * table held before.
     */
    private void populateAcmewayReport(Map<String, Object> map) {
        View acmewayItem = LayoutInflater.from(this).inflate(R.layout.view_acmeway_test, null);
        RelativeLayout mRlayHealthRelatedReport = (RelativeLayout) acmewayItem
                .findViewById(R.id.Rlay_AcmeWay_HealthRelatedReport);
        RoundProgressBar mRPbarHealthRelatedReport = (RoundProgressBar) acmewayItem
                .findViewById(R.id.RPbar_AcmeWay_HealthRelatedReport);
        TextView mTxtvHealthRelatedReportScore = (TextView) acmewayItem
                .findViewById(R.id.Txtv_AcmeWay_HealthRelatedReportScore);
        TextView mTxtvHealthRelatedReportTime = (TextView) acmewayItem
                .findViewById(R.id.Txtv_AcmeWay_HealthRelatedReportTime);
        TextView mTxtvHealthRelatedReportUserName = (TextView) acmewayItem
                .findViewById(R.id.Txtv_AcmeWay_HealthRelatedReportUserName);

        RelativeLayout mRlayNationalReport = (RelativeLayout) acmewayItem.findViewById(R.id.Rlay_AcmeWay_NationalReport);
        RoundProgressBar mRPbarNationalReport = (RoundProgressBar) acmewayItem.findViewById(R.id.RPbar_AcmeWay_NationalReport);
        TextView mTxtvNationalReportScore = (TextView) acmewayItem.findViewById(R.id.Txtv_AcmeWay_NationalReportScore);
        TextView mTxtvNationalReportTime = (TextView) acmewayItem.findViewById(R.id.Txtv_AcmeWay_NationalReportTime);
        TextView mTxtvNationalReportUserName = (TextView) acmewayItem.findViewById(R.id.Txtv_AcmeWay_NationalReportUserName);

        if (map != null) {
            int nIsTest = ClingCommonUtil.getInteger(map, "istest");
            LogUtil.debug(mstrLogTag, "nIsTest is " + nIsTest);

            // An istest of 0, or a null map, returns before removeAllViews, so a report drawn
            // earlier stays on screen.
            if(nIsTest==0) {
                return;
            }

            mTlayAcmewayContent.removeAllViews();
            final Map<String, Object> healthReportMap = ClingCommonUtil.getMap(map, "health");
            if (healthReportMap != null && healthReportMap.size() > 0) {
                mRlayHealthRelatedReport.setVisibility(View.VISIBLE);

                final String url = ClingCommonUtil.getString(healthReportMap, "url");
                // Opens the report URL in the shared WebView with DOM storage, JavaScript and zoom
                // enabled; the client loads followed links in the same WebView rather than passing
                // them to another app. Setting mbWebViewLinkShow lets back close the page.
                mRlayHealthRelatedReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mbWebViewLinkShow = true;

                        mWebvLink.setVisibility(View.VISIBLE);
                        WebSettings webSettings = mWebvLink.getSettings();
                        webSettings.setDomStorageEnabled(true);
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setBuiltInZoomControls(true);
                        webSettings.setSupportZoom(true);
                        mWebvLink.loadUrl(url);
                        mWebvLink.setWebViewClient(new WebViewClient() {
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                    }
                });
                // The ring is always full at 100 of 100 with transparent text, so it only frames
                // the score; the value itself goes in the separate score TextView.
                mRPbarHealthRelatedReport.setCricleProgressColor(getResources().getColor(R.color.acmeway_healthrelatedreportcircle));
                mRPbarHealthRelatedReport.setMax(100);
                mRPbarHealthRelatedReport.setProgress(100);
                mRPbarHealthRelatedReport.setTextColor(getResources().getColor(R.color.transparent));
                mTxtvHealthRelatedReportScore.setText(String.valueOf(ClingCommonUtil.getFloat(healthReportMap, "score")));
                // "time" is read as an integer and passed to TimeUtils.formatDateTime, unlike
                // "lastupdate", which is read as a Long.
                mTxtvHealthRelatedReportTime.setText(TimeUtils.formatDateTime(ClingCommonUtil.getInteger(healthReportMap, "time")));
                mTxtvHealthRelatedReportUserName.setText(ClingCommonUtil.getString(healthReportMap, "name"));
            } else {
                mRlayHealthRelatedReport.setVisibility(View.GONE);
            }

            final Map<String, Object> nationalReportMap = ClingCommonUtil.getMap(map, "national");
            if (nationalReportMap != null && nationalReportMap.size() > 0) {
                mRlayNationalReport.setVisibility(View.VISIBLE);

                final String url = ClingCommonUtil.getString(nationalReportMap, "url");
                // Same WebView setup as the health report, but with the national report's URL
                // captured when the panel was drawn.
                mRlayNationalReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mbWebViewLinkShow = true;

                        mWebvLink.setVisibility(View.VISIBLE);
                        WebSettings webSettings = mWebvLink.getSettings();
                        webSettings.setDomStorageEnabled(true);
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setBuiltInZoomControls(true);
                        webSettings.setSupportZoom(true);
                        mWebvLink.loadUrl(url);
                        mWebvLink.setWebViewClient(new WebViewClient() {
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                    }
                });
                // A full, text-free ring as for the health report, in the national report's own
                // circle colour.
                mRPbarNationalReport.setCricleProgressColor(getResources().getColor(R.color.acmeway_nationalreportcircle));
                mRPbarNationalReport.setMax(100);
                mRPbarNationalReport.setProgress(100);
                mRPbarNationalReport.setTextColor(getResources().getColor(R.color.transparent));
                mTxtvNationalReportScore.setText(String.valueOf(ClingCommonUtil.getFloat(nationalReportMap, "score")));
                mTxtvNationalReportTime.setText(TimeUtils.formatDateTime(ClingCommonUtil.getInteger(nationalReportMap, "time")));
                mTxtvNationalReportUserName.setText(ClingCommonUtil.getString(nationalReportMap, "name"));
            } else {
                mRlayNationalReport.setVisibility(View.GONE);
            }

            mTlayAcmewayContent.addView(acmewayItem);
        }
    }

    /**
     * Stores the entire response map, status_code included; loadLastResult later extracts only
     * "data".
     */
    private void saveLastResult(Map map) {
        if (map != null) {
            saveCache(lastResultCacheKey(), map);
        }
    }

    /**
     * Must run after the layout is set; onCreate calls it after super.onCreate. The current level
     * name comes from the user's cardioLevel and is set only here, so it does not change while the
     * screen is open.
     */
    private void bindViews() {
        mRlayHeader = (RelativeLayout) findViewById(R.id.Rlay_HealthEvaluationMain_Header);
        mTxtvScore = (TextView) findViewById(R.id.Txtv_HealthEvaluationMain_HealthEvaluationScore);
        mTxtvCurrentLevelNum = (TextView) findViewById(R.id.Txtv_HealthEvaluationMain_CurrentLevelNum);
        mTxtvRecommendLevelTitle = (TextView) findViewById(R.id.Txtv_HealthEvaluationMain_RecommendLevelTitle);
        mTxtvRecommendLevelNum = (TextView) findViewById(R.id.Txtv_HealthEvaluationMain_RecommendLevelNum);
        mTxtvFirstEvaluation = (TextView) findViewById(R.id.Txtv_HealthEvaluationMain_FirstEvaluation);
        mBtnEvaluateNow = (Button) findViewById(R.id.Btn_HealthEvaluationMain_EvaluateNow);
        mRlayLastEvaluation = (RelativeLayout) findViewById(R.id.Rlay_HealthEvaluationMain_LastEvaluation);
        mTxtvLastEvaluationNum = (TextView) findViewById(R.id.Txtv_HealthEvaluationMain_LastEvaluationNum);
        mRlayEvaluationAgain = (RelativeLayout) findViewById(R.id.Rlay_HealthEvaluationMain_EvaluationAgain);
        mRlayServiceContainer = (RelativeLayout) findViewById(R.id.Rlay_HealthEvaluationMain_ServiceContainer);
        mRlaySchemeContainer = (RelativeLayout) findViewById(R.id.Rlay_HealthEvaluationMain_SchemeContainer);
        mTlaySchemeContent = (TableLayout) findViewById(R.id.Tlay_HealthEvaluationMain_SchemeContent);
        mRlayRelaxContainer = (RelativeLayout) findViewById(R.id.Rlay_HealthEvaluationMain_RelaxContainer);
        mTlayRelaxContent = (TableLayout) findViewById(R.id.Tlay_HealthEvaluationMain_RelaxContent);
        mRlayAcmewayContainer = (RelativeLayout) findViewById(R.id.Rlay_HealthEvaluationMain_AcmewayContainer);
        mTlayAcmewayContent = (TableLayout) findViewById(R.id.Tlay_HealthEvaluationMain_AcmewayContent);
        mWebvLink = (WebView) findViewById(R.id.Webv_HealthEvaluationMain_Link);

        mTxtvCurrentLevelNum.setText(ClingCommonUtil.getHealthLevelName(AppState.getInstance().getUserInfo().healthScore.cardioLevel));
    }

    /**
     * Switches the header to gray, shows "-- --" as the score and "?" as the recommended level,
     * hides the services, and wires the evaluate button to the exam page.
     */
    private void showFirstEvaluation() {
        mRlayHeader.setBackgroundResource(R.drawable.shape_healthevaluationmain_headerbggray);
        String scoreStr = String.format(Locale.US, "-- --");
        mTxtvScore.setText(scoreStr);
        mTxtvFirstEvaluation.setVisibility(View.VISIBLE);
        mRlayLastEvaluation.setVisibility(View.GONE);
        mTxtvRecommendLevelNum.setText("?");
        mBtnEvaluateNow.setVisibility(View.VISIBLE);
        mRlayServiceContainer.setVisibility(View.GONE);
        mBtnEvaluateNow.setOnClickListener(evaluateClick);
    }

    /**
     * Keyed per user so accounts on one device do not share results; for example, uid 42 gives
     * "HealthEvaluationActivity42_lastResult".
     */
    private String lastResultCacheKey() {
        int uid = AppState.getInstance().getUserId();
        return mstrLogTag + uid + "_lastResult";
    }

    /**
     * When nothing is cached, lastResultData keeps its previous value instead of being reset to
     * null.
     */
    private void loadLastResult() {
        Map<String, Object> map = loadCache(lastResultCacheKey());
        if (map != null) {
            this.lastResultData = ClingCommonUtil.getMap(map, "data");
        }
    }

    /**
     * Keyed per user like the score cache; for example, uid 42 gives
     * "HealthEvaluationActivity42_acmeWay".
     */
    private String acmewayCacheKey() {
        int uid = AppState.getInstance().getUserId();
        return mstrLogTag + uid + "_acmeWay";
    }

    /**
     * Returns the "data" sub-map of the cached report, or null if nothing is cached for this user.
     */
    private Map<String, Object> loadAcmewayResult() {
        Map<String, Object> map = loadCache(acmewayCacheKey());
        if (map != null) {
            return ClingCommonUtil.getMap(map, "data");
        }

        return null;
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_healthevaluationmain);
    }

    @Override
    protected void initNavigationBar() {
        // An alpha of 0 makes the bar's background fully transparent so the header colour shows
        // through.
        navigationBar = (NavigationBarView) findViewById(R.id.Nbar_HealthEvaluationMain_Navigationbar);
        navigationBar.setNavTitle(R.string.Txtv_HealthEvaluationMain_NavTitle);
        navigationBar.setNavBgAlpha(0f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.trace(mstrLogTag);

        bindViews();

        // Drawing the cached result straight away lets the screen show something before any
        // network answer. The refresh flag is cleared only in that case.
        loadLastResult();

        if (lastResultData != null) {
            applyResult(lastResultData);

            mbNeedRefreshDataAfterReturn = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches only after the exam page was opened from this screen; the flag is cleared when
        // the response is drawn.
        if (mbNeedRefreshDataAfterReturn) {

            if (networkRequester != null) {
                int uid = AppState.getInstance().getUserId();
                networkRequester.getHealthEvaluationScore(uid, rsl);
            }
        }
    }

    @Override
    protected void loadData() {
        int uid = AppState.getInstance().getUserId();
        // Calls networkRequester without the null check that onResume and applyResult make.
        networkRequester.getHealthEvaluationScore(uid, rsl);
    }

    /**
     * Empty; all rendering is driven by the listener's responses.
     */
    protected void onDataReady() {

    }

    @Override
    protected void onNavBackClicked() {
        // Re-enables navigation on each back press, then lets back close an open report page
        // before it leaves the screen.
        navigationBar.setNavigationEnabled(true);
        // Close the report web view first if it is showing
        if (mbWebViewLinkShow) {
            mWebvLink.setVisibility(View.GONE);
            mbWebViewLinkShow = false;
        } else {
            super.onNavBackClicked();
        }
    }
}
