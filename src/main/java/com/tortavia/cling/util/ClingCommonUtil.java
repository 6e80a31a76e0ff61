/*
 * Shared static helpers for the app's screens. They turn numeric type codes (health item, sport,
 * device, zone, timeline entry) into string, color and drawable resource ids. They format values
 * as localized text and styled spans, build chart series from the database's minute and day
 * records, and check account input. Every text, color and span helper resolves resources through
 * getContext, which returns the appContext field inherited through GeoUtil, so that field must be
 * set before any of them runs. Chart data goes through getChartValues, either to the minute path
 * (getMinuteDataForDay, buildMinuteChartValues, getMinuteDataValue) or to the daily path
 * (getDaySummary or getMonthSummary, then getDailyDataValue). Spans are built by formatting a
 * value and passing the text to highlightUnits, which restyles the units listed in unitStringIds.
 */
package com.tortavia.cling.util;

import com.tortavia.clingsdk.model.AddressModel;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.GsonBuilder;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.GroupStatisticsHistogramView;
import com.tortavia.cling.map.ClingLocationService;
import com.tortavia.cling.model.BpDataModel;
import com.tortavia.cling.model.community.Post;
import com.tortavia.cling.util.imagepreview.ImagePreview;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.DailyGoal;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.SportActivity;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.systembroadcast.ClingSystemBroadcastService;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.HealthScoreCalculator;
import com.tortavia.clingsdk.util.Logger;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.MinuteDataStats;
import com.tortavia.clingsdk.util.NetworkUtils;
import com.tortavia.clingsdk.util.json.JsonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract and holding only static members, the class is used without instances. Extending GeoUtil
 * lets the unqualified calls here (getInt, getMap, dpToPx, isChinaRegion, the device checks,
 * appContext) reach the inherited static helpers.
 */
public abstract class ClingCommonUtil extends GeoUtil {
    /**
     * Tag passed to every LogUtil.log and Logger.info call in this class.
     */
    private static String TAG = "ClingCommonUtil";
    /** The database that initDatabase set up last. */
    private static ClingDatabase database;

    static {
        // Runs once when the class is first loaded, so the tag is registered with LogUtil before
        // any method here can log under it.
        LogUtil.registerTag("ClingCommonUtil");
    }

    /**
     * Unit strings that highlightUnits looks for in a formatted value. Each id is resolved with
     * getString and searched for independently, and only its first occurrence is styled. If one
     * unit's text occurs inside another's, both get spans over overlapping ranges. Adding a unit
     * here makes every span builder in this class restyle it.
     */
    private static final int unitStringIds[] = {
            R.string.Text_Unit_Cal,
            R.string.Text_Unit_CentiMeter,
            R.string.Text_Unit_Hour,
            R.string.Text_Unit_Minute,
            R.string.Text_Unit_Minute2,
            R.string.Text_Unit_DeviceSetting_Second,
            R.string.Text_Unit_KiloMeter,
            R.string.Text_Unit_Meter,
            R.string.Text_Unit_Speed_mps,
            R.string.Text_Unit_Speed_kmph,
            R.string.Text_Unit_KiloGram,
            R.string.Text_Unit_KiloGram2,
            R.string.Text_Unit_Step,
            R.string.Text_Unit_Step_Upper,
            R.string.Text_Unit_HeartRate,
            R.string.Text_Unit_Hour,
            R.string.Text_Unit_Day,
            R.string.Text_Slash,
            R.string.txtv_SportChartsV2_sleepCycleTimes_unit,
            R.string.Text_Unit_precentage, R.string.Text_Unit_BloodPressure
    };

    /**
     * Searched in a second loop of highlightUnits that ignores the start and end bounds. The
     * Celsius unit is therefore styled wherever it occurs, even when the caller asked for a
     * sub-range.
     */
    private static final int celsiusUnitIds[] = {
            R.string.Text_Unit_Cels
    };

    /**
     * Name string of each basic sport type, indexed directly by the type code 0 to 21.
     * getSportTypeNameRes and getPeakSportNameRes read it for codes that fall inside the array,
     * and index 0 is getSportTypeNameRes's fallback. It is indexed by the same code as
     * sportsTypeIconIds and sportsTypeWhiteIcons, so the three arrays must keep the same order and
     * length.
     */
    private static int sportsTypeNameIds[] = {
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_FreeTraining,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_OutdoorHiking,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_MountainClimbing,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_OutdoorJogging,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_DesertRun,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_PlasticTrack,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_HalfMarathon,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_FullMarathon,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_Five_KM_RoadRun,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_Ten_KM_RoadRun,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_RoadCycling,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_MountainBikeRiding,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_Riding,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_Sailing,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_Canoeing,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_AlpineSkiing,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_CrossCountrySkiing,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_physical_examination,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_runmore_indoor_running,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_runmore_outdoor_running,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_runmore_indoor_riding,
            R.string.MAP_SPORTS_TYPE_ITEM_NAME_runmore_outdoor_riding
    };

    /**
     * Colored sport icons indexed by the same 0 to 21 codes as sportsTypeNameIds.
     * getSportTypeIconRes and getPeakSportIconRes return 0 for codes outside the array instead of
     * reading it.
     */
    private static int sportsTypeIconIds[] = {
            R.drawable.map_sports_type_free_training_3x,
            R.drawable.map_sports_type_outdoor_walk_3x,
            R.drawable.map_sports_type_wild_mountain_3x,
            R.drawable.map_sports_type_outdoor_running_3x,
            R.drawable.map_sports_type_desert_running_3x,
            R.drawable.map_sports_type_plastic_3x,
            R.drawable.map_sports_type_half_marathon_3x,
            R.drawable.map_sports_type_full_marathon_3x,
            R.drawable.map_sports_type_5km_running_3x,
            R.drawable.map_sports_type_10km_running_3x,
            R.drawable.map_sports_type_road_riding_3x,
            R.drawable.map_sports_type_mountain_riding_3x,
            R.drawable.map_sports_type_riding_3x,
            R.drawable.map_sports_type_sailing_3x,
            R.drawable.map_sports_type_canoeing_3x,
            R.drawable.map_sports_type_mountain_skiing_3x,
            R.drawable.map_sports_type_wild_skiing_3x,
            R.drawable.map_sports_type_physical_examination_3x,
            R.drawable.map_sports_type_runmore_indoor_running_3x,
            R.drawable.map_sports_type_runmore_outdoor_running_3x,
            R.drawable.map_sports_type_runmore_indoor_riding_3x,
            R.drawable.map_sports_type_runmore_outdoor_riding_3x
    };

    /**
     * White variants of the sport icons in the same index order. Index 17 reuses the free-training
     * picture of index 0.
     */
    private static int sportsTypeWhiteIcons[] = {
            R.drawable.map_freetrainningwhite_3x,//0
            R.drawable.map_outdoorwalkwhite_3x,//1
            R.drawable.map_wildclimbwhite_3x,//2
            R.drawable.map_outdoorjoggingwhite_3x,
            R.drawable.map_desertrunwhite_3x,
            R.drawable.map_plasticrunwaywhite_3x,
            R.drawable.map_halfmarathonwhite_3x,
            R.drawable.map_marathonwhite_3x,//7
            R.drawable.map_fivekilrunwhite_3x,
            R.drawable.map_tenkilrunwhite_3x,
            R.drawable.map_roadcyclingwhite_3x,
            R.drawable.map_mountainbikingwhite_3x,//11
            R.drawable.map_ridinghorsewhite_3x,
            R.drawable.map_sailingwhite_3x,
            R.drawable.map_canoeingwhite_3x,//14
            R.drawable.map_alpineskiingwhite_3x,
            R.drawable.map_crossskiingwhite_3x,
            R.drawable.map_freetrainningwhite_3x,//17
            R.drawable.map_runmoe_indoorrunwhite_3x,//18
            R.drawable.map_runmore_outdoorrunwhite_3x,//19
            R.drawable.map_runmore_indoorridewhite_3x,//20
            R.drawable.map_runmore_outdoorridewhite_3x//21
    };


    /**
     * 睡眠等级文字
     */
    public static String getSleepLevelText(int nLevelValue) {
        // Returns the text for a sleep duration given in seconds. With the four bands below it
        // returns null only if a resource lookup were skipped.
        String strLevel = null;
        // Reads through the shared application context, so calling this before that context is set
        // throws.
        Context ctx = ClingCommonUtil.getContext();
        int nId = 0;

        // The thresholds are seconds: 4*3600 = 14400, 6*3600 = 21600 and 8*3600 = 28800. A value
        // of 25200 (7 hours) fails the first two tests and matches the third band. The four
        // branches cover every int, so some id is always chosen.
        if (nLevelValue < 4 * 3600) {
            nId = R.string.Text_SleepLevel_Insufficient;
        } else if (nLevelValue >= 4 * 3600 && nLevelValue < 6 * 3600) {
            nId = R.string.Text_SleepLevel_LackSleep;
        } else if (nLevelValue >= 6 * 3600 && nLevelValue < 8 * 3600) {
            nId = R.string.Text_SleepLevel_WellRest;
        } else if (nLevelValue >= 8 * 3600) {
            nId = R.string.Text_SleepLevel_OverSleep;
        }

        if (nId != 0) {
            strLevel = ctx.getResources().getString(nId);
        }

        return strLevel;
    }

    /**
     * 消耗等级文字
     */
    public static String getCalLevelText(int nLevelValue) {
        String strLevel = null;
        Context ctx    = ClingCommonUtil.getContext();
        int     nId    = 0;

        // Calorie bands are below 1200, 1200 to 1799, 1800 to 2299, and 2300 and up. For example,
        // 2000 gives the active text, and 2300 itself already counts as training because that test
        // is >=.
        if (nLevelValue < 1200) {
            nId = R.string.Text_CalLevel_Sedentary;
        } else if (nLevelValue >= 1200 && nLevelValue < 1800) {
            nId = R.string.Text_CalLevel_Normal;
        } else if (nLevelValue >= 1800 && nLevelValue < 2300) {
            nId = R.string.Text_CalLevel_Active;
        } else if (nLevelValue >= 2300) {
            nId = R.string.Text_CalLevel_Training;
        }

        if (nId != 0) {
            strLevel = ctx.getResources().getString(nId);
        }

        return strLevel;
    }

    /**
     * Color of the step count's level group.
     */
    static public int getStepGroupIndex(int nValue) {
        // The result is a color value taken from GroupStatisticsHistogramView.stepColors, not an
        // index, so that array must hold at least four entries.
        int nColor = GroupStatisticsHistogramView.stepColors[0];

        // Step bands are below 5000, 5000 to 9999, 10000 to 16999, and 17000 and up; 12000 gives
        // stepColors[2]. getStepLevelText uses the same bands, so the bar color and the level text
        // agree.
        if (nValue < 5000 ) {
            nColor = GroupStatisticsHistogramView.stepColors[0];
        } else if (nValue >= 5000 && nValue < 10000) {
            nColor = GroupStatisticsHistogramView.stepColors[1];
        } else if (nValue >= 10000 && nValue < 17000) {
            nColor = GroupStatisticsHistogramView.stepColors[2];
        } else if (nValue >= 17000) {
            nColor = GroupStatisticsHistogramView.stepColors[3];
        }

        return nColor;
    }

    /**
     * Color of the sleep duration's level group.
     */
    static public int getSleepGroupIndex(int nValue) {
        int nColor = GroupStatisticsHistogramView.sleepColors[0];

        // Same second-based bands as getSleepLevelText: 18000 s (5 hours) lies in [14400, 21600)
        // and gives sleepColors[1].
        if (nValue < 4 * 3600) {
            nColor = GroupStatisticsHistogramView.sleepColors[0];
        } else if (nValue >= 4 * 3600 && nValue < 6 * 3600) {
            nColor = GroupStatisticsHistogramView.sleepColors[1];
        } else if (nValue >= 6 * 3600 && nValue < 8 * 3600) {
            nColor = GroupStatisticsHistogramView.sleepColors[2];
        } else if (nValue >= 8 * 3600) {
            nColor = GroupStatisticsHistogramView.sleepColors[3];
        }

        return nColor;
    }

    /**
     * Returns a color from GroupStatisticsHistogramView.calColors, using the 1200, 1800 and 2300
     * bands of getCalLevelText so the histogram color matches the calorie text.
     */
    static public int getCalGroupIndex(int nValue) {
        int nColor = GroupStatisticsHistogramView.calColors[0];

        if (nValue < 1200 ) {
            nColor = GroupStatisticsHistogramView.calColors[0];
        } else if (nValue >= 1200 && nValue < 1800) {
            nColor = GroupStatisticsHistogramView.calColors[1];
        } else if (nValue >= 1800 && nValue < 2300) {
            nColor = GroupStatisticsHistogramView.calColors[2];
        } else if (nValue >= 2300) {
            nColor = GroupStatisticsHistogramView.calColors[3];
        }

        return nColor;
    }

    /**
     * Maps a sport type to a small code: 9, 10, 18 and 22 give 1, 7 gives 2, and every other type,
     * including unknown ones, gives 0.
     */
    static public int getTrainingTypeCode(int nSportType) {
        int nDataType = 0;

        if (nSportType == 9 ||
                nSportType == 10 ||
                nSportType == 18 ||
                nSportType == 22) {
            nDataType = 1;
        } else if (nSportType == 7) {
            nDataType = 2;
        }

        return nDataType;
    }

    /**
     * <p>Title: getSportItemColor</p>
     * <p>Description: 运动图标colorid</p>
     */
    static public int getSportItemColor(int nType) {
        // Type 0 and any code outside 1 to 4 keep the heart-rate color. The id is resolved to an
        // ARGB value through Resources.getColor, whereas getSportColor returns the raw resource id
        // for the same type codes.
        int nId = R.color.tortavia_main2_sportItem_heartrate;

        switch (nType) {
            case 1:
                nId = R.color.tortavia_main2_sportItem_skintemp;
                break;
            case 2:
                nId = R.color.tortavia_main2_sportItem_sleep;
                break;
            case 3:
                nId = R.color.tortavia_main2_sportItem_step;
                break;
            case 4:
                nId = R.color.tortavia_main2_sportItem_cal;
                break;
            default:
                break;
        }

        return getContext().getResources().getColor(nId);
    }


    static public int getSportItemIcon(int nType) {
        // Returns an unresolved drawable id for health items 1 to 4. Type 0 and unknown codes keep
        // the heart-rate icon, so the result is never 0.
        int nIconId = R.drawable.health_content_heartrate_2x;

        switch (nType) {
            case 1:
                nIconId = R.drawable.health_content_temperature_2x;
                break;
            case 2:
                nIconId = R.drawable.health_content_sleep_2x;
                break;
            case 3:
                nIconId = R.drawable.health_content_walk_2x;
                break;
            case 4:
                nIconId = R.drawable.health_content_calories_2x;
                break;
            default:
                break;
        }

        return nIconId;
    }


    static public int getTodayAnalysisIcon(int nType) {
        // In this table type 0 is heart rate and 5 is distance. Unknown codes return 0, which
        // callers must treat as having no icon.
        int nIconId = 0;

        switch (nType) {
            case 0:
                nIconId = R.drawable.today_analysis_icon_heartrate_2x;
                break;
            case 1:
                nIconId = R.drawable.today_analysis_icon_temp_2x;
                break;
            case 2:
                nIconId = R.drawable.today_analysis_icon_sleep_2x;
                break;
            case 3:
                nIconId = R.drawable.today_analysis_icon_step_2x;
                break;
            case 4:
                nIconId = R.drawable.today_analysis_icon_calories_2x;
                break;
            case 5:
                nIconId = R.drawable.today_analysis_icon_distance_2x;
                break;
            default:
                break;
        }

        return nIconId;
    }

    /**
     * <p>Title: getVocQualityText</p>
     * <p>Description: 显示voc的质量信息</p>
     */
    static public String getVocQualityText(int nVocQuality){
        Context ctx = ClingCommonUtil.getContext();
        String strResult = "";

        int nId = R.string.Txtv_TodayVOCInfo_AQI_REPORT_PERFECT;
        // The bands include their upper bound: up to 100, 250, 450 and 700, then anything above. A
        // reading of 250 still gives the good text and 251 the normal one. getVocQualityColor uses
        // the same bands, so the text and the bar color match.
        if (nVocQuality <= 100) {
            nId = R.string.Txtv_TodayVOCInfo_AQI_REPORT_PERFECT;
        } else if (nVocQuality <= 250) {
            nId = R.string.Txtv_TodayVOCInfo_AQI_REPORT_GOOD;
        } else if (nVocQuality <= 450) {
            nId = R.string.Txtv_TodayVOCInfo_AQI_REPORT_NORMAL;
        } else if (nVocQuality <= 700) {
            nId = R.string.Txtv_TodayVOCInfo_AQI_REPORT_BAD;
        } else {
            nId = R.string.Txtv_TodayVOCInfo_AQI_REPORT_HARMFUL;
        }

        strResult = ctx.getResources().getString(nId);

        return strResult;

    }

    /**
     * <p>Title: getVocQualityColor</p>
     * <p>Description: 获取voc质量的color值</p>
     */
    static public int getVocQualityColor(int nVocQuality) {
        Context ctx = ClingCommonUtil.getContext();

        int nId = R.color.todayvocinfo_vocqualitycolorbarperfect;
        // Same upper-inclusive bands as getVocQualityText. The chosen id is resolved to an ARGB
        // value before it is returned.
        if (nVocQuality <= 100) {
            nId = R.color.todayvocinfo_vocqualitycolorbarperfect;
        } else if (nVocQuality <= 250) {
            nId = R.color.todayvocinfo_vocqualitycolorbargood;
        } else if (nVocQuality <= 450) {
            nId = R.color.todayvocinfo_vocqualitycolorbarnormal;
        } else if (nVocQuality <= 700) {
            nId = R.color.todayvocinfo_vocqualitycolorbarbad;
        } else {
            nId = R.color.todayvocinfo_vocqualitycolorbarharmful;
        }

        return ctx.getResources().getColor(nId);
    }

    /**
     * <p>Title: getWalkCircleColor</p>
     * <p>Description: 获取圆圈颜色</p>
     */
    static public int getWalkCircleColor(int nType){
        Context ctx = ClingCommonUtil.getContext();
        // Codes 0 to 3 get resolved colors; any other code returns 0, which as an ARGB value is
        // fully transparent.
        int nColor = 0;
        switch (nType) {
            case 0:
                nColor = ctx.getResources().getColor(R.color.tortavia_blue);
                break;
            case 1:
                nColor = ctx.getResources().getColor(R.color.tortavia_checked_done);
                break;
            case 2:
                nColor = ctx.getResources().getColor(R.color.todayvocinfo_vocqualitycolorbargood);
                break;
            case 3:
                nColor = ctx.getResources().getColor(R.color.circle_walkColor_end);
                break;
            default:
                break;
        }

        return nColor;

    }

    static public void setStatisticsMode(int nMode) {
        // Stored under the preference key "setting2", because saveIntSetting prefixes the numeric
        // key with "setting".
        ClingCommonUtil.saveIntSetting(2, nMode);
    }

    static public int getSportTypeNameRes(int nType){
        // Resolves a sport code to a name string. Fixed device-family codes (1000, 1001, 2000, the
        // 4000s, 5000s, 7000s, 8000s and a few 9000s) are matched one by one, codes 0 to 21 index
        // sportsTypeNameIds, and any other code keeps the first array entry. Peak codes such as
        // 9002 are not matched here and also fall back to entry 0, while getPeakSportNameRes names
        // every code from 9000 to 9017.
        int nRes = sportsTypeNameIds[0];

        if(nType == 1000){
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PACE_Training;
        } else if (nType == 2000) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_BAND_Training;
        } else if (nType == 1001) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Band_Outdoor_Cycling;
        } else if (nType == 4000) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Leap_Outdoor_Run;
        } else if (nType == 4001) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Leap_Outdoor_Cycling;
        } else if (nType == 4002) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Leap_Indoor_Walk;
        } else if (nType == 4003) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Leap_Indoor_Cycling;
        } else if (nType == 4004) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Leap_Indoor_Elliptical;
        } else if (nType == 4005) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Leap_Indoor_Stairs;
        } else if (nType == 4006) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Leap_Indoor_Aerobic;
        } else if (nType == 4007) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Leap_Indoor_Rowing;
        } else {
            // Only reached for codes not matched in the outer chain. The bounds check keeps
            // negative and large codes away from the array before the remaining family codes are
            // tried.
            if (nType >= 0 && nType < sportsTypeNameIds.length) {
                nRes = sportsTypeNameIds[nType];
            }else if (nType == 5000) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Aura_Outdoor_Run;
            } else if (nType == 5001) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Aura_Outdoor_Cycling;
            } else if (nType == 5002) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Aura_Indoor_Walk;
            } else if (nType == 5003) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Aura_Indoor_Cycling;
            } else if (nType == 5004) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Aura_Indoor_Elliptical;
            } else if (nType == 5005) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Aura_Indoor_Stairs;
            } else if (nType == 5006) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Aura_Indoor_Aerobic;
            } else if (nType == 5007) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Aura_Indoor_Rowing;
            }  else if (nType == 7000) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Thermo_Outdoor_Run;
            } else if (nType == 7001) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Thermo_Outdoor_Cycling;
            } else if (nType == 7002) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Thermo_Indoor_Walk;
            } else if (nType == 7003) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Thermo_Indoor_Cycling;
            } else if (nType == 7004) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Thermo_Indoor_Elliptical;
            } else if (nType == 7005) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Thermo_Indoor_Stairs;
            } else if (nType == 7006) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Thermo_Indoor_Aerobic;
            } else if (nType == 7007) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_Thermo_Indoor_Rowing;
            }  else if (nType == 8000) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_ETETH07_Outdoor_Run;
            } else if (nType == 8001) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_ETETH07_Outdoor_Cycling;
            } else if (nType == 8002) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_ETETH07_Indoor_Walk;
            } else if (nType == 8003) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_ETETH07_Indoor_Cycling;
            } else if (nType == 8004) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_ETETH07_Indoor_Elliptical;
            } else if (nType == 8005) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_ETETH07_Indoor_Stairs;
            } else if (nType == 8006) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_ETETH07_Indoor_Aerobic;
            } else if (nType == 8007) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_ETETH07_Indoor_Rowing;
            } else if (nType == 9001) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_RUN;
            }else if (nType == 9006) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_CYCLING;
            }else if (nType == 9013) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_WALK;
            }else if (nType == 9014) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_ELLIPTICAL;
            }else if (nType == 9015) {
                nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_AEROBIC;
            }
        }

        return nRes;
    }

    static public int getSportTypeIconRes(int nType) {
        // Uses the same code families as getSportTypeNameRes, but an unmatched code returns 0
        // rather than a default icon. The 9001 to 9015 codes reuse the 4000-family pictures, so
        // 9001 shows the same icon as 4000.
        int nRes = 0;

        if (nType == 1000) {
            nRes = R.drawable.map_sports_type_pace_training_3x;
        } else if (nType == 2000) {
            nRes = R.drawable.map_sports_type_band_running_3x;
        } else if (nType == 1001) {
            nRes = R.drawable.map_sports_type_band_cycling_3x;
        } else if (nType == 4000) {
            nRes = R.drawable.map_sports_type_leap_outdoorrun_3x;
        } else if (nType == 4001) {
            nRes = R.drawable.map_sports_type_leap_outdoorcycling_3x;
        } else if (nType == 4002) {
            nRes = R.drawable.map_sports_type_leap_indoorwalk_3x;
        } else if (nType == 4003) {
            nRes = R.drawable.map_sports_type_leap_indoorcycling_3x;
        } else if (nType == 4004) {
            nRes = R.drawable.map_sports_type_leap_indoorelliptical_3x;
        } else if (nType == 4005) {
            nRes = R.drawable.map_sports_type_leap_indoorstairs_3x;
        } else if (nType == 4006) {
            nRes = R.drawable.map_sports_type_leap_indooraerobic_3x;
        } else if (nType == 4007) {
            nRes = R.drawable.map_sports_type_leap_indoorrowing_3x;
        } else if (nType == 5000) {
            nRes = R.drawable.map_sports_type_aura_outdoorrun_3x;
        } else if (nType == 5001) {
            nRes = R.drawable.map_sports_type_aura_outdoorcycling_3x;
        } else if (nType == 5002) {
            nRes = R.drawable.map_sports_type_aura_indoorwalk_3x;
        } else if (nType == 5003) {
            nRes = R.drawable.map_sports_type_aura_indoorcycling_3x;
        } else if (nType == 5004) {
            nRes = R.drawable.map_sports_type_aura_indoorelliptical_3x;
        } else if (nType == 5005) {
            nRes = R.drawable.map_sports_type_aura_indoorstairs_3x;
        } else if (nType == 5006) {
            nRes = R.drawable.map_sports_type_aura_indooraerobic_3x;
        } else if (nType == 5007) {
            nRes = R.drawable.map_sports_type_aura_indoorrowing_3x;
        } else if (nType == 7000) {
            nRes = R.drawable.map_sports_type_thermo_outdoorrun_3x;
        } else if (nType == 7001) {
            nRes = R.drawable.map_sports_type_thermo_outdoorcycling_3x;
        } else if (nType == 7002) {
            nRes = R.drawable.map_sports_type_thermo_indoorwalk_3x;
        } else if (nType == 7003) {
            nRes = R.drawable.map_sports_type_thermo_indoorcycling_3x;
        } else if (nType == 7004) {
            nRes = R.drawable.map_sports_type_thermo_indoorelliptical_3x;
        } else if (nType == 7005) {
            nRes = R.drawable.map_sports_type_thermo_indoorstairs_3x;
        } else if (nType == 7006) {
            nRes = R.drawable.map_sports_type_thermo_indooraerobic_3x;
        } else if (nType == 7007) {
            nRes = R.drawable.map_sports_type_thermo_indoorrowing_3x;
        } else if (nType == 8000) {
            nRes = R.drawable.map_sports_type_ete_outdoorrun_3x;
        } else if (nType == 8001) {
            nRes = R.drawable.map_sports_type_ete_outdoorcycling_3x;
        } else if (nType == 8002) {
            nRes = R.drawable.map_sports_type_ete_indoorwalk_3x;
        } else if (nType == 8003) {
            nRes = R.drawable.map_sports_type_ete_indoorcycling_3x;
        } else if (nType == 8004) {
            nRes = R.drawable.map_sports_type_ete_indoorelliptical_3x;
        } else if (nType == 8005) {
            nRes = R.drawable.map_sports_type_ete_indoorstairs_3x;
        } else if (nType == 8006) {
            nRes = R.drawable.map_sports_type_ete_indooraerobic_3x;
        } else if (nType == 8007) {
            nRes = R.drawable.map_sports_type_ete_indoorrowing_3x;
        } else if (nType == 9001) {
            nRes = R.drawable.map_sports_type_leap_outdoorrun_3x;
        } else if (nType == 9006) {
            nRes = R.drawable.map_sports_type_leap_outdoorcycling_3x;
        } else if (nType == 9013) {
            nRes = R.drawable.map_sports_type_leap_indoorwalk_3x;
        } else if (nType == 9014) {
            nRes = R.drawable.map_sports_type_leap_indoorelliptical_3x;
        } else if (nType == 9015) {
            nRes = R.drawable.map_sports_type_leap_indooraerobic_3x;
        } else {
            // A code outside 0 to 21 that matched none of the family codes gives 0.
            if(nType < 0 || nType >= sportsTypeIconIds.length) {
                return 0;
            }

            nRes = sportsTypeIconIds[nType];
        }

        return nRes;
    }

    static public int getPeakSportIconRes(int nType) {
        // Covers every code from 9000 to 9017; 9000 and 9017 share the composite picture, which is
        // also the starting value. Other codes fall to the basic array, so 5 gives
        // sportsTypeIconIds[5] and 100 gives 0.
        int nRes = R.drawable.weide_indoor_composite;

        if (nType == 9000) {
            nRes = R.drawable.weide_indoor_composite;
        } else if (nType == 9001) {
            nRes = R.drawable.weide_outdoor_run;
        } else if (nType == 9002) {
            nRes = R.drawable.weide_outdoor_gpswalk;
        } else if (nType == 9003) {
            nRes = R.drawable.weide_outdoor_montain;
        } else if (nType == 9004) {
            nRes = R.drawable.weide_outdoor_trackrun;
        } else if (nType == 9005) {
            nRes = R.drawable.weide_outdoor_trailrun;
        } else if (nType == 9006) {
            nRes = R.drawable.weide_outdoor_cycling;
        } else if (nType == 9007) {
            nRes = R.drawable.weide_outdoor_mountaincycling;
        } else if (nType == 9008) {
            nRes = R.drawable.weide_outdoor_horse;
        } else if (nType == 9009) {
            nRes = R.drawable.weide_outdoor_water;
        } else if (nType == 9010) {
            nRes = R.drawable.weide_outdoor_canoeing;
        } else if (nType == 9011) {
            nRes = R.drawable.weide_outdoor_ski;
        } else if (nType == 9012) {
            nRes = R.drawable.weide_outdoor_snowboard;
        } else if (nType == 9013) {
            nRes = R.drawable.weide_indoor_walk;
        } else if (nType == 9014) {
            nRes = R.drawable.weide_indoor_elliptical;
        } else if (nType == 9015) {
            nRes = R.drawable.weide_indoor_aerobic;
        } else if (nType == 9016) {
            nRes = R.drawable.weide_indoor_swim;
        } else if (nType == 9017) {
            nRes = R.drawable.weide_indoor_composite;
        } else {
            if(nType < 0 || nType >= sportsTypeIconIds.length) {
                return 0;
            }

            nRes = sportsTypeIconIds[nType];
        }

        return nRes;
    }

    static public int getPeakSportNameRes(int nType) {
        // Peak codes 9000 to 9017 each have a name, 9000 being the invalid-type text. Other codes
        // go to sportsTypeNameIds when they fit, else 0.
        int nRes = 0;

        if (nType == 9000) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_INVALID;
        } else if (nType == 9001) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_RUN;
        } else if (nType == 9002) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_GPSWALK;
        } else if (nType == 9003) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_MOUNTAINCLIMB;
        } else if (nType == 9004) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_TRACKRUN;
        } else if (nType == 9005) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_TRAILRUN;
        } else if (nType == 9006) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_CYCLING;
        } else if (nType == 9007) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_MOUNTAINCYCLING;
        } else if (nType == 9008) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_HORSE;
        } else if (nType == 9009) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_WATER;
        } else if (nType == 9010) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_CANOEING;
        } else if (nType == 9011) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_SKI;
        } else if (nType == 9012) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_OUTDOOR_SNOWBOARD;
        } else if (nType == 9013) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_WALK;
        } else if (nType == 9014) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_ELLIPTICAL;
        } else if (nType == 9015) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_AEROBIC;
        } else if (nType == 9016) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_SWIM;
        } else if (nType == 9017) {
            nRes = R.string.MAP_SPORTS_TYPE_ITEM_NAME_PEAK_INDOOR_COMPOSITE;
        } else {
            if(nType < 0 || nType >= sportsTypeNameIds.length) {
                return 0;
            }

            nRes = sportsTypeNameIds[nType];
        }

        return nRes;
    }


    static public int getSportWhiteIconRes(int nType) {
        // Out-of-range codes return the outdoor-jogging picture rather than 0, so callers always
        // receive a usable drawable id.
        int nRes = R.drawable.map_outdoorjoggingwhite_3x;
        if(nType < 0 || nType >= sportsTypeWhiteIcons.length) {
            return nRes;
        }

        nRes = sportsTypeWhiteIcons[nType];
        return nRes;
    }

    static public int getVocBarColor(int nQuality) {
        // Takes a quality index 0 to 3, not a raw reading as getVocQualityColor does, and returns
        // the unresolved color resource id. Index 4 and above, and negatives, keep the perfect
        // color.
        int nId = R.color.todayvocinfo_vocqualitycolorbarperfect;

        switch (nQuality) {
            case 0:
                nId = R.color.todayvocinfo_vocqualitycolorbarperfect;
                break;
            case 1:
                nId = R.color.todayvocinfo_vocqualitycolorbargood;
                break;
            case 2:
                nId = R.color.todayvocinfo_vocqualitycolorbarnormal;
                break;
            case 3:
                nId = R.color.todayvocinfo_vocqualitycolorbarbad;
                break;
            default:
                break;
        }

        return nId;
    }

    static public int getHrTrainingTitleRes(int nZone) {
        // Heart-rate zones here are 0-based (0 warm-up to 3 muscle). Unknown zones keep the
        // warm-up title, matching getHrTrainingNumRes's default.
        int nId = R.string.Txtv_TrainingModeSetting_HRPage_WarmUpTitle;

        switch (nZone) {
            case 0:
                nId = R.string.Txtv_TrainingModeSetting_HRPage_WarmUpTitle;
                break;
            case 1:
                nId = R.string.Txtv_TrainingModeSetting_HRPage_FatBurningTitle;
                break;
            case 2:
                nId = R.string.Txtv_TrainingModeSetting_HRPage_HeartBeatingTitle;
                break;
            case 3:
                nId = R.string.Txtv_TrainingModeSetting_HRPage_MuscleTitle;
                break;
            default:
                break;
        }

        return nId;
    }

    static public int getHrTrainingNumRes(int nZone) {
        // Same 0 to 3 zone order as getHrTrainingTitleRes, so a zone's title and number strings
        // come from the same case.
        int nId = R.string.Txtv_TrainingModeSetting_HRPage_WarmUpNum;

        switch (nZone) {
            case 0:
                nId = R.string.Txtv_TrainingModeSetting_HRPage_WarmUpNum;
                break;
            case 1:
                nId = R.string.Txtv_TrainingModeSetting_HRPage_FatBurningNum;
                break;
            case 2:
                nId = R.string.Txtv_TrainingModeSetting_HRPage_HeartBeatingNum;
                break;
            case 3:
                nId = R.string.Txtv_TrainingModeSetting_HRPage_MuscleNum;
                break;
            default:
                break;
        }

        return nId;
    }

    static public int getPaceRegionColor(int nZone) {
        // Zones 1 to 6 have their own colors; 0, negatives and anything above 6 get the jogging
        // color, also set explicitly in the default branch.
        int nId = R.color.pace_region_jogging;

        switch (nZone) {
            case 1:
                nId = R.color.pace_region_entry;
                break;
            case 2:
                nId = R.color.pace_region_basic;
                break;
            case 3:
                nId = R.color.pace_region_medium;
                break;
            case 4:
                nId = R.color.pace_region_marathon;
                break;
            case 5:
                nId = R.color.pace_region_advmarathon;
                break;
            case 6:
                nId = R.color.pace_region_promarathon;
                break;
            default:
                nId = R.color.pace_region_jogging;
                break;
        }

        return nId;
    }

    static public int getPaceRegionTitleRes(int nZone) {
        // Same zone numbering as getPaceRegionColor, so a zone's title, number text and color stay
        // in step.
        int nId = R.string.Txtv_TrainingModeSetting_PacePage_JoggingTitle;

        switch (nZone) {
            case 1:
                nId = R.string.Txtv_TrainingModeSetting_PacePage_EntryTitle;
                break;
            case 2:
                nId = R.string.Txtv_TrainingModeSetting_PacePage_BasicTitle;
                break;
            case 3:
                nId = R.string.Txtv_TrainingModeSetting_PacePage_MediumTitle;
                break;
            case 4:
                nId = R.string.Txtv_TrainingModeSetting_PacePage_MarathonTitle;
                break;
            case 5:
                nId = R.string.Txtv_TrainingModeSetting_PacePage_AdvMarathonTitle;
                break;
            case 6:
                nId = R.string.Txtv_TrainingModeSetting_PacePage_ProMarathonTitle;
                break;
            default:
                nId = R.string.Txtv_TrainingModeSetting_PacePage_JoggingTitle;
                break;
        }

        return nId;
    }

    static public int getPaceRegionNumRes(int nZone) {
        // Same zone numbering as getPaceRegionColor and getPaceRegionTitleRes; unknown zones get
        // the jogging text.
        int nId = R.string.Txtv_TrainingModeSetting_PacePage_JoggingNum;

        switch (nZone) {
            case 1:
                nId = R.string.Txtv_TrainingModeSetting_PacePage_EntryNum;
                break;
            case 2:
                nId = R.string.Txtv_TrainingModeSetting_PacePage_BasicNum;
                break;
            case 3:
                nId = R.string.Txtv_TrainingModeSetting_PacePage_MediumNum;
                break;
            case 4:
                nId = R.string.Txtv_TrainingModeSetting_PacePage_MarathonNum;
                break;
            case 5:
                nId = R.string.Txtv_TrainingModeSetting_PacePage_AdvMarathonNum;
                break;
            case 6:
                nId = R.string.Txtv_TrainingModeSetting_PacePage_ProMarathonNum;
                break;
            default:
                nId = R.string.Txtv_TrainingModeSetting_PacePage_JoggingNum;
                break;
        }

        return nId;
    }

    static public int getSleepPrecentBgColor(int nState) {
        // Sleep states 1 to 4 each have a background color resource; any other state returns 0.
        int nColor = 0;

        switch (nState) {
            case 1:
                nColor = R.color.sports_chart_sleep_precent_bg_Awake;
                break;
            case 2:
                nColor = R.color.sports_chart_sleep_precent_bg_light;
                break;
            case 3:
                nColor = R.color.sports_chart_sleep_precent_bg_sound;
                break;
            case 4:
                nColor = R.color.sports_chart_sleep_precent_bg_middle;
                break;
            default:
                break;
        }

        return nColor;
    }

    static public String getLoginErrorText(int nCode) {
        // Only the seven listed server codes have a text. Any other code returns null, so a caller
        // must supply its own fallback message.
        String strText = null;
        int nId = 0;

        switch (nCode) {
            case 6003:
                nId = R.string.Text_LogIn_Error_6003;
                break;
            case 6001:
                nId = R.string.Text_LogIn_Error_6001;
                break;
            case 6002:
                nId = R.string.Text_LogIn_Error_6002;
                break;
            case 6011:
                nId = R.string.Text_LogIn_Error_6011;
                break;
            case 6015:
                nId = R.string.Text_LogIn_Error_6015;
                break;
            case 6018:
                nId = R.string.Text_LogIn_Error_6018;
                break;
            case 6010:
                nId = R.string.Text_LogIn_Error_6010;
                break;
        }

        if (nId != 0)
            strText =  ClingCommonUtil.getContext().getResources().getString(nId);

        return strText;
    }



    static public double ceilToMultiple(int nStep, double fValue) {
        // Moves fValue up to the next multiple of nStep and always adds one step, because the
        // truncated quotient is incremented. With a step of 50, 120 gives (2+1)*50 = 150, and 100,
        // already a multiple, also gives 150. The int cast truncates toward zero, so -30 with a
        // step of 50 gives (0+1)*50 = 50. A step of 0 returns the value unchanged.
        if (nStep != 0) {
            fValue = ((int) (fValue / nStep) + 1) * nStep;
        }

        return fValue;
    }

    static public double getAxisMaxValue(int nType, int nSubType, double fMaxValue) {
        // Passes sport type 0, which isSimpleSportType reports as not simple, so a type-14 chart
        // takes the power-of-ten branch of computeAxisMax.
        return computeAxisMax(nType, nSubType, fMaxValue, 0);
    }

    static public double computeAxisMax(int nType, int nSubType, double fMaxValue, int nSportType) {
        // Picks the chart's upper bound for a data type. Sleep (type 2) with sub-type 0 or 4 uses
        // a fixed 4.0, the top of the 1 to 4 state scale that buildMinuteChartValues produces.
        // Type 14 for a non-simple sport rounds up by the value's leading power of ten, and every
        // other case rounds up with ceilToMultiple using a step chosen per type.
        double fValue = 0.0;
        int nAdder = 2;

        if(nType == 2
                && (nSubType == 0 || nSubType == 4)) {
            fValue = 4.0;
        } else if (nType == 14 && !isSimpleSportType(nSportType)) {
            // Worked example: fMaxValue 347 gives log10 2.54, so lten 2, lx 100, lmax (long)447 =
            // 447, and the result is (447/100)*100 = 400. A value below 1, such as 0.5, gives lten
            // 0 and lx 1. A value of 0 makes log10 negative infinity; the long cast gives
            // Long.MIN_VALUE, pow gives 0, and the guard below sets lx to 1.
            final long lten = (long) Math.log10(Math.abs(fMaxValue));
            long lx = (long)Math.pow(10, lten);
            if (lx <= 0) {
                lx = 1;
            }

            long lmax = (long)(fMaxValue + lx);

            LogUtil.log(TAG, "SRC: fmax=%.2f, lten=%d, lmax=%d", fMaxValue, lten, lmax);

            // Integer division drops the remainder. The bound is therefore always above fMaxValue
            // by at most one lx: 400 gives 500, and 399.5 gives (long)499.5 = 499, then 400.
            fValue = (lmax / lx) * lx;

            LogUtil.log(TAG, "DST: fmax=%.2f, lten=%d, lmax=%d", fValue, lten, lmax);
        } else {
            // Type 1 (temperature, per getMinuteDataValue) raises a small maximum to 39. The
            // default step of 2 then gives ((int)19.5 + 1) * 2 = 40, so the axis reaches at least
            // 40.
            if (nType == 1){
                if(fMaxValue < 40) {
                    fMaxValue = 39;
                }

            } else if (nType == 0) {
                // Heart rate lifts a maximum below 150 to 101, so with the step of 50 the axis
                // ends at (2+1)*50 = 150; a maximum of 180 gives 200.
                if (fMaxValue < 150) {
                    fMaxValue = 101;
                }
                nAdder = 50;
            } else  if (nType == 6) {
                nAdder = 5;
            } else if (nType == 9){

            } else if (nType == 2) {
                // Types 2 (other sleep sub-types) and 14 for simple sports count seconds, hence
                // steps of 600 (10 minutes) and 60. Type 9 keeps the starting step of 2, and
                // unknown types use 50.
                nAdder = 60 * 10;
            } else if (nType == 14) {
                nAdder = 60;
            } else {
                nAdder = 50;
            }
            fValue = ClingCommonUtil.ceilToMultiple(nAdder, fMaxValue);
        }

        return fValue;
    }

    static public double getProfileValue(int nType, long lTime) {
        // Reads the current goals from AppState.dailyGoal; lTime is not used, so every day is
        // measured against today's goal. Type 5 derives its goal from the step goal times 0.7, so
        // 10000 steps give 7000. No goal object, or a type without a goal, gives 0.
        double fValue = 0;
        AppState state = AppState.getInstance();
        DailyGoal goalInfo = state.dailyGoal;

        if (goalInfo != null) {
            if (nType == 3) {
                fValue = goalInfo.stepGoal;
            } else if (nType == 4) {
                fValue = goalInfo.calorieGoal;
            } else if (nType == 2) {
                fValue = goalInfo.sleepGoal;
            } else if (nType == 5) {
                fValue = goalInfo.stepGoal * 0.7;
            }
        }

        return fValue;
    }

    /** The day's sleep, steps or sport calories in percent of the goal that getProfileValue gives; 0 without a goal. */
    public static float getSleepTarget(long lTime) { return getTargetPercent(2, getDaySummary(lTime).sleepTotal, lTime); }
    /**
     * getDaySummary returns an all-zero summary for a day with no record, so these reads need no
     * null check and yield 0 percent.
     */
    public static float getStepTarget(long lTime) { return getTargetPercent(3, getDaySummary(lTime).stepTotal, lTime); }
    public static float getCalorieTarget(long lTime) { return getTargetPercent(4, getDaySummary(lTime).caloriesSport, lTime); }

    /**
     * Divides only by a positive goal, so a missing or zero goal gives 0 instead of an infinite or
     * NaN percent. For example, 7500 steps against a 10000 goal gives 75.0.
     */
    private static float getTargetPercent(int nType, double dValue, long lTime) {
        double goal = getProfileValue(nType, lTime);
        return goal > 0 ? (float) (dValue * 100 / goal) : 0;
    }

    static public double getMinuteDataValue(int nType, MinuteData dm, boolean bUseBodyTemp) {
        // Extracts one chart value from a minute record by data type. A null record or an unknown
        // type gives 0.
        double dValue = 0;

        if (dm != null) {
            if (nType == 0) {
                dValue = dm.heartRate;
            } else if (nType == 15) {
                final int nHigh = dm.bloodPressureHigh;
                final int nLow  = dm.bloodPressureLow;
                // Packs both pressures into one number: systolic times 1000 plus diastolic, so
                // 120/80 becomes 120080. When buildMinuteChartValues takes a bucket maximum, the
                // systolic value decides it and the diastolic only breaks ties.
                dValue = nHigh * 1000 + nLow;
            } else if (nType == 1) {
                // bUseBodyTemp picks the bodyTemp field over skinTemperature.
                dValue = bUseBodyTemp?dm.bodyTemp : dm.skinTemperature;
            } else if (nType == 2) {
                dValue = dm.sleepState;

                // Only sleep states 1 to 3 are charted; any other stored state, including 0,
                // becomes 0.
                if (dValue > 3 || dValue < 1) {
                    dValue = 0;
                }
            } else if (nType == 3) {
                final int nRunningSteps = dm.runSteps;
                final int nWalkSteps = dm.walkSteps;

                dValue = nRunningSteps + nWalkSteps;
            } else if (nType == 4) {
                final double fCount = dm.count;
                final double fCal = dm.calories;

                // The count and calories fields are added to form the value for type 4.
                dValue = fCount + fCal;
            } else if (nType == 5) {
                final int nDistance = dm.distance;
                dValue = nDistance;
            } else if (nType == 6) {
                dValue = dm.uvIndex;
            } else if (nType == 9){
                dValue = dm.voc;
            } else if (nType == 20){
                dValue = dm.atm;
            } else if (nType == 21){
                dValue = dm.spo2;
            }
        }

        return dValue;
    }

    public static double getDailyDataValue(int nType, DaySummary ds, boolean bWristTemp) {
        double dValue = 0;

        // A null summary yields 0 for every type, the same as an unknown type.
        if(ds == null) {
            return 0;
        }

        if (nType == 0) {
            dValue = ds.heartRate;
        } else if (nType == 1) {
            dValue = ds.skinTemperature;

                // With bWristTemp set, the wrist reading replaces the skin reading for type 1.
                // Type 15 returns the blood-pressure heart rate, not a pressure.
                if (bWristTemp){
                    dValue = ds.wristTemperature;
                }

        } else if (nType == 2) {
            dValue = ds.sleepTotal;
        } else if (nType == 3) {
            dValue = ds.stepTotal;
        } else if (nType == 5) {
            dValue = ds.distanceTotal;
        } else if (nType == 4) {
            dValue = ds.caloriesTotal;
        } else if (nType == 15) {
            dValue = ds.bpHeartRate;
        }


        return dValue;

    }

    /**
     * Largest value of the list, or the default when it is (nearly) zero.
     */
    static public double getMaxOrDefault(ArrayList<Object> al, double dftDisplay) {
        // Parses each element's toString as a double, so every element must be non-null and
        // numeric; anything else throws NumberFormatException. The running maximum starts at 0, so
        // a list of negatives counts as 0.
        Iterator<Object> ait = null;
        double              fMax    = 0;

        if (al != null && al.size() > 0) {
            ait = al.iterator();

            while(ait.hasNext()) {
                final double fv = Double.valueOf(ait.next().toString());

                if (fv > fMax) {
                    fMax = fv;
                }
            }
        }

        // A maximum below 0.001, from an empty list or a list of zeros, is replaced by dftDisplay
        // so a chart axis never collapses to zero.
        if(fMax< 0.001){
            fMax = dftDisplay;
        }

        return fMax;
    }

    public static double getMaxOfArray(double darray[]) {
        // The array must hold at least one element, since the last index of an empty array is -1.
        // Sorting a copy leaves the caller's array in its original order.
        final int      nLength = darray.length;
        final double[] darrayD = new double[nLength];

        System.arraycopy(darray, 0, darrayD, 0, darray.length);
        Arrays.sort(darrayD);

        return darrayD[nLength - 1];
    }

    static public int getHealthIconRes(int nType, boolean bActive) {
        // bActive picks the colored icon over the grey one. Types not listed (for example 6)
        // return 0.
        int nResId = 0;

        if (nType == 0) {
            nResId = (bActive)? R.drawable.health_heart_01_2x : R.drawable.health_heart_grey;
        } else if (nType == 1) {
            nResId = (bActive)? R.drawable.health_temperature_01_2x : R.drawable.health_temperature_grey;
        } else if (nType == 2) {
            nResId = (bActive)? R.drawable.health_sleep_01_2x : R.drawable.health_sleep_grey;
        } else if (nType == 3) {
            nResId = (bActive)? R.drawable.health_steps_01_2x : R.drawable.health_steps_grey;
        } else if (nType == 4) {
            nResId = (bActive)? R.drawable.health_calories_01_2x : R.drawable.health_calories_grey;
        } else if (nType == 5) {
            nResId = (bActive)? R.drawable.health_distance_01_2x : R.drawable.health_distance_grey;
        } else if (nType == 16){
            nResId = (bActive)? R.drawable.health_weight_3x : R.drawable.health_weight_grey_3x;
        } else if (nType == 15){
            nResId = (bActive)? R.drawable.health_bloodpressure_01_3x : R.drawable.health_bloodpressure_grey_3x;
        }

        return nResId;
    }

    static public int measureViewHeight(View v) {
        int nResult = 0;
        // UNSPECIFIED specs in both directions measure the height the view wants with no parent
        // limit. The call also overwrites the view's stored measured size.
        final int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        if (v != null) {
            v.measure(w, h);
            nResult = v.getMeasuredHeight();
        }

        return nResult;
    }

    /**
     * Measures the view through its onMeasure; nSize 1 returns the height, otherwise the width.
     */
    static public int measureViewSize(View v, int nSize) {
        // Calls the view's own onMeasure through reflection, with the width limited AT_MOST to the
        // parent's measured width and the height unspecified. getDeclaredMethod finds onMeasure
        // only when the view's exact class declares it. When it does not, or the parent is null,
        // the exception is caught and 0 is returned.
        int nResult = 0;

        if (v != null) {
            try {
                Class            c   = v.getClass();
                final Method     m   = c.getDeclaredMethod("onMeasure",
                                                        new Class[] { int.class, int.class });

                m.setAccessible(true);

                final View vgp = (View) v.getParent();

                m.invoke(v,
                        View.MeasureSpec.makeMeasureSpec(vgp.getMeasuredWidth(),
                            View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                if (nSize == 1) {
                    nResult = v.getMeasuredHeight();
                } else {
                    nResult = v.getMeasuredWidth();
                }

            } catch(Exception e) {
            }
        }

        return nResult;
    }

    public static int getMaxValueInLists(ArrayList<BpDataModel> listHigh, ArrayList<BpDataModel> listLow) {
        int nMaxValue = 0;

        // Both lists empty or null gives a fixed bound of 255. Past this test both lists are
        // iterated, so neither may be null then. The result is the largest bpValue of either list,
        // starting from 0.
        if ((listHigh == null || listHigh.size() == 0) && (listLow == null || listLow.size() == 0)) {
            nMaxValue = 255;
            return nMaxValue;
        }

        Iterator<BpDataModel> ait = listHigh.iterator();

        while (ait.hasNext()) {
            BpDataModel bpData = ait.next();
            if (bpData.bpValue > nMaxValue) {
                nMaxValue = bpData.bpValue;
            }
        }

        ait = listLow.iterator();

        while (ait.hasNext()) {
            BpDataModel bpData = ait.next();
            if (bpData.bpValue > nMaxValue) {
                nMaxValue = bpData.bpValue;
            }
        }
        return nMaxValue;
    }

    public static long getRangeTimestamp(long ltsStart, long ltsEnd, boolean bHigh) {
        // Delegates to the database's getSleepBoundary for the range; bHigh selects which boundary
        // is asked for.
        ClingDatabase clingDb = ClingDatabase.getInstance();

        return clingDb.getSleepBoundary(ltsStart, ltsEnd, bHigh);
    }

    public static long clampTimeRange(long ltsStart, long ltsEnd, boolean bHigh, int nExtendMinutes) {
        // Turns a database boundary into a timestamp inside [ltsStart, ltsEnd].
        long lTimeStamp = getRangeTimestamp(ltsStart, ltsEnd, bHigh);

        // A boundary above 1388505600 counts as found and is shifted by nExtendMinutes * 60
        // seconds: earlier when bHigh is set, later otherwise. For example, 30 minutes moves it by
        // 1800 s. A boundary at or below that value falls back to ltsStart for bHigh and ltsEnd
        // otherwise.
        if (lTimeStamp > 1388505600) {
            final int nSecExt = nExtendMinutes * 60;

            if (bHigh) {
                lTimeStamp = lTimeStamp - nSecExt;
            } else {
                lTimeStamp = lTimeStamp + nSecExt;
            }
        } else {
            if (bHigh) {
                lTimeStamp = ltsStart;
            } else {
                lTimeStamp = ltsEnd;
            }
        }

        // The final clamp keeps the shifted value inside the range, so an extension that
        // overshoots ends exactly at ltsStart or ltsEnd.
        lTimeStamp = lTimeStamp >= ltsStart ? lTimeStamp : ltsStart;
        lTimeStamp = lTimeStamp <= ltsEnd ? lTimeStamp : ltsEnd;

        return lTimeStamp;
    }

    static public Context getContext() {
        // appContext is not declared here; it is the inherited static field, and it is null until
        // set elsewhere.
        return appContext;
    }

    /**
     * Captures the activity's window below the status bar.
     */
    public static Bitmap captureScreen(Activity activity) {
        // Returns null when the drawing cache is missing or when an exception or OutOfMemoryError
        // is thrown during the copy.
        Bitmap      bitmap = null;
        try {
            View view = activity.getWindow().getDecorView();
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();

            Bitmap originBmp = view.getDrawingCache();
            if (originBmp == null) {
                Logger.info(TAG, "drawing cache is null");
                return null;
            }

            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The top of the visible display frame is taken as the status bar height, so the copy
            // starts just below it. On a 1920-pixel-high view with a 72-pixel bar, 1848 rows are
            // copied from row 72.
            final int statusBarHeight = frame.top;
            System.out.println(statusBarHeight);

            int width = ClingCommonUtil.getDisplayMetrics(activity).widthPixels;

            bitmap = Bitmap.createBitmap(originBmp, 0, statusBarHeight, width, view.getHeight()
                    - statusBarHeight);

            // The cache is released only after createBitmap has copied from it, because the cached
            // bitmap is the copy's source.
            view.destroyDrawingCache();
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * Gives every digit of the text the given text size.
     */
    public static SpannableString highlightDigits(String strText, int nTextSize) {
        // Each digit gets its own one-character span with the size from getTextSize (sp to pixels)
        // and no color; other characters keep the default style. strText must not be null.
        SpannableString ss = new SpannableString(strText);

        for (int i = 0; i < strText.length(); ++i) {
            if ((strText.charAt(i) >= '0') &&
                (strText.charAt(i) <= '9')) {
                ss.setSpan(new TextAppearanceSpan(null, 0, getTextSize((float) nTextSize), null, null),
                        i, (i + 1), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        return ss;
    }

    public static SpannableStringBuilder buildValueSpannable(double dValue, int nColor) {
        // formatKilometers with a null marker places the number directly before the km unit, and
        // buildValueWithUnitSpannable restyles that unit at 9 sp.
        return buildValueWithUnitSpannable(dValue, nColor, 9, null);
    }

    public static SpannableStringBuilder buildValueWithUnitSpannable(double dValue, int nColor, int nTextSize, String strUnit) {
        // strUnit is not the unit: formatKilometers inserts it between the number and the km unit,
        // as "%.2f%s%s" shows.
        String text = ClingCommonUtil.formatKilometers(dValue, strUnit);

        return buildHighlightedText(text, nTextSize, nColor);
    }



    public static SpannableStringBuilder buildIntSpannable(int nValue, int nColor) {
        // formatSteps appends the step unit, one of the ids in unitStringIds, so highlightUnits
        // finds and restyles it.
        String text = ClingCommonUtil.formatSteps(nValue);

        return buildHighlightedText(text, 9, nColor);
    }

    public static SpannableStringBuilder buildDurationSpannable(long lValue, int nColor) {
        // Formats the seconds with TimeUtils.formatHourMinuteCn; any unit from unitStringIds in
        // that text gets the 9 sp style.
        String strValue = TimeUtils.formatHourMinuteCn(lValue);

        return buildHighlightedText(strValue, 9, nColor);
    }

    public static SpannableStringBuilder buildHighlightedText(String text, int nTextSize, int nColor) {
        // A null destination makes highlightUnits create its own builder, and the -1 bounds in the
        // overload below mean the whole text is searched.
        return highlightUnits(text, null, nTextSize, nColor);
    }

    public static SpannableStringBuilder highlightUnits(String text, SpannableStringBuilder ssb, int nTextSize, int nColor) {
        // -1 for both bounds means no range limit.
        return highlightUnits(text, -1, -1, ssb, nTextSize, nColor);
    }

    /**
     * Styles the unit strings found in the text; a negative start or end means no bound.
     */
    public static SpannableStringBuilder highlightUnits(String text, int nStart, int nEnd,
                                                        SpannableStringBuilder ssbDst,
                                                        int nTextSize, int nColor) {
        // csl stays null when nColor is -1, so the spans change only the size. Color.WHITE is also
        // the int -1, so passing white leaves the color unchanged, as buildPlainSpannable and
        // buildPlainDistanceSpannable do.
        ColorStateList csl = null;

        // A null text returns null even when a destination builder was passed in.
        if (text == null) {
            return null;
        }

        final SpannableStringBuilder ssb;

        // When a builder is passed in, spans are added to it at offsets found in text. The
        // builder's content must therefore match text at those positions.
        if (ssbDst != null) {
            ssb = ssbDst;
        } else {
            ssb = new SpannableStringBuilder(text);
        }

        if (nColor != -1) {
            csl = ColorStateList.valueOf(nColor);
        }

        // Resolves every unit through the shared context, so unit matching follows that context's
        // current locale strings.
        final Resources res = getContext().getResources();

        for (int nId : unitStringIds) {
            final String strUnit = res.getString(nId);
            // indexOf finds only the first occurrence, so a unit appearing twice in the text is
            // styled once.
            final int n1 = text.indexOf(strUnit);

            // A match is kept only when its start lies within [nStart, nEnd], with a negative
            // bound disabling that side. The test covers the start index only, so a unit starting
            // exactly at nEnd is styled over its full length.
            if ((nStart < 0 || n1 >= nStart) && (nEnd < 0 || n1 <= nEnd) && n1 >= 0) {
                ssb.setSpan(new TextAppearanceSpan(null, 0, getTextSize((float) nTextSize), csl, null),
                        n1, n1 + strUnit.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        for (int nId : celsiusUnitIds) {
            final String strUnit = res.getString(nId);
            final int n1 = text.indexOf(strUnit);

            // No range test here, unlike the loop above.
            if (n1 >= 0) {
                ssb.setSpan(new TextAppearanceSpan(null, 0, getTextSize((float) nTextSize), csl, null),
                        n1, strUnit.length() + n1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        return ssb;
    }

    public static SpannableStringBuilder buildSizedText(String strSize1, String strSize2, int nTextSize1) {
        final int n1 = strSize1.length();
        final String text = strSize1 + strSize2;
        final SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        // Only the first part gets an absolute size, in dip because of the true flag. The second
        // part keeps the view's own size. For "72" + "bpm" the span covers characters 0 to 2.
        ssb.setSpan(new AbsoluteSizeSpan(nTextSize1, true), 0, n1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    public static SpannableStringBuilder buildTwoSizedText(String strSize1, String strSize2, int nTextSize1, String strSize3, String strSize4, int nTextSize2){
        // Concatenates four parts and sizes the first and third, leaving the second and fourth at
        // the view's size. For "7", "h", "30", "min" the spans cover [0,1) and [2,4).
        final int n1 = strSize1.length();
        final int n2 = strSize3.length();
        final String text = strSize1 + strSize2 + strSize3 + strSize4;
        final SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        LogUtil.log(TAG, "string is " + text);
        ssb.setSpan(new AbsoluteSizeSpan(nTextSize1, true), 0, n1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second span starts after part one and part two, so its offsets depend on strSize2's
        // length as well as strSize1's.
        ssb.setSpan(new AbsoluteSizeSpan(nTextSize2, true), n1 + strSize2.length(), n1 + strSize2.length() + n2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    public static SpannableStringBuilder buildColoredText(String strToColor, String strSrc,
                                                          int[] nTextSizes,
                                                          int[] nColorResIds) {
        // Same segmenting as buildColoredSegments, with no unit restyling inside the segments.
        return buildColoredSegments(strToColor, strSrc, nTextSizes, nColorResIds, null, null);
    }

    /**
     * Styles each segment of strSrc separated by strToColor with its own size and color.
     */
    public static SpannableStringBuilder buildColoredSegments(String strToColor,
                                                              String strSrc,
                                                              int nTextSizes[],
                                                              int nColorResIds[],
                                                              boolean bUnitArray[],
                                                              int nUnitTextSizes[]) {
        // Walks strSrc separator by separator. Segment k gets nTextSizes[k] and nColorResIds[k],
        // and a missing entry means size 0 and no color. Despite the parameter name, the entries
        // are used as color values and handed straight to ColorStateList.valueOf.
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSrc);

        if ((strSrc != null) && (strSrc.length() > 0)
            && (strToColor != null) && (strToColor.length() > 0)) {
            int n1 = 0;
            int n2 = 0;
            int iIndex = 0;
            int iStart = 0;

            // Trace for "12\nkm" split on "\n": n1 = 2 styles [0,2) as segment 0 and moves iIndex
            // to 3. Then n1 = -1 sets n2 to the length 5, styles [3,5) as segment 1, and the loop
            // ends because n1 is negative.
            do {
                n1 = strSrc.indexOf(strToColor, iIndex);

                if (n1 < 0) {
                    n2 = strSrc.length();
                } else {
                    // A separator at position 0 is skipped without using a segment index, so a
                    // leading separator does not create an empty first segment. This only happens
                    // on the first pass, because later searches start after index 0.
                    if (n1 == 0) {
                        iIndex = n1 + strToColor.length();
                        continue;
                    }

                    n2 = n1;
                }

                int                nColor = -1;
                ColorStateList csl = null;

                // -1 is the value that means no color, so a segment asking for white (also -1)
                // keeps its color.
                if (nColorResIds != null && iStart < nColorResIds.length) {
                    nColor = nColorResIds[iStart];
                }

                if (nColor != -1) {
                    csl = ColorStateList.valueOf(nColor);
                }

                int nSize = 0;

                if (nTextSizes != null && iStart < nTextSizes.length) {
                    nSize = nTextSizes[iStart];
                }

                ssb.setSpan(new TextAppearanceSpan(null, 0, getTextSize((float) nSize), csl, null),
                        iIndex, n2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                if ((bUnitArray != null) &&
                    (bUnitArray.length > iStart) &&
                    (bUnitArray[iStart])) {
                    int nUnitTextSize = nSize;

                    if ((nUnitTextSizes != null) && (nUnitTextSizes.length > iStart) &&
                        (nUnitTextSizes[iStart] > 0)) {
                        nUnitTextSize = nUnitTextSizes[iStart];
                    }

                    // Unit restyling for this segment is bounded by the segment start and n1. On
                    // the last segment n1 is -1, which highlightUnits reads as no end bound. The
                    // same builder comes back, so the assignment only keeps the reference.
                    ssb = highlightUnits(strSrc, iIndex, n1, ssb, nUnitTextSize, nColor);
                }

                // Skips past the separator; a separator that is the text's last character ends the
                // loop because iIndex then reaches the length.
                iIndex = n2 + strToColor.length();
                ++iStart;
            } while ((n1 >= 0) && (iIndex < strSrc.length()));
        }

        return ssb;
    }


    public static SpannableStringBuilder buildColoredTextByList(String strSrc,
                                                                ArrayList<String> alPart,
                                                                int nTextSizes[],
                                                                int nColorValues[]) {
        // Parts are located with indexOf from the start of strSrc, so a part that also occurs
        // earlier in the text is styled at that earlier place.
        final SpannableStringBuilder ssb = new SpannableStringBuilder(strSrc);
        int iStart      = 0;
        int nColor      = 0;
        int nSize       = 0;
        ColorStateList csl = null;

        if ((alPart != null) && (alPart.size() > 0)) {
            final Iterator<String> sit = alPart.iterator();

            while (sit.hasNext()) {
                final String strPart = sit.next();
                final int n1 = strSrc.indexOf(strPart);

                // Size, color and csl are declared outside the loop and reassigned only when an
                // array entry exists. Parts beyond the arrays' length therefore reuse the last
                // size and color given.
                if (nTextSizes != null && iStart < nTextSizes.length) {
                    nSize = nTextSizes[iStart];
                }

                if (nColorValues != null && iStart < nColorValues.length) {
                    nColor = nColorValues[iStart];
                    csl     = ColorStateList.valueOf(nColor);
                }

                if (n1 >= 0) {
                    ssb.setSpan(new TextAppearanceSpan(null, 0, getTextSize((float) nSize), csl, null),
                            n1, n1 + strPart.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                ++iStart;
            }
        }

        return ssb;
    }

    public static SpannableStringBuilder buildSegmentedText(String strSrc, int nTextSizes[],
                                                            int nColorValues[]) {
        final SpannableStringBuilder   ssb = new SpannableStringBuilder(strSrc);
        // Splits the text into digit runs and other runs with extractUnitList, and run k is then
        // sized and colored by entry k. "7h30min" gives four runs, so four-entry arrays can size
        // the numbers and units separately.
        ArrayList<String> alPart = extractUnitList(strSrc);

        return buildColoredTextByList(strSrc, alPart, nTextSizes, nColorValues);
    }

    public static SpannableStringBuilder buildLinesSpannable(String strSrc, int nTextSizes[], int nColorValues[]) {
        // Each line of strSrc is one segment, so entry k of the arrays styles line k.
        return buildColoredText("\n", strSrc, nTextSizes, nColorValues);
    }

    public static SpannableStringBuilder buildRangedSpannable (String strSrc,
                                                               int nIndex[], int nTextSizes[],
                                                               int nColorValues[]) {
        // nIndex holds end offsets of back-to-back ranges, each starting where the previous one
        // ended: {2, 5} styles [0,2) and then [2,5).
        final SpannableStringBuilder ssb = new SpannableStringBuilder(strSrc);

        if ((strSrc != null) && (strSrc.length() > 0)
            && (nIndex != null) && (nIndex.length > 0)) {
            int iStart      = 0;
            int iEnd        = 0;

            for (int i = 0; i < nIndex.length; ++i) {
                iEnd = nIndex[i];

                // A decreasing offset stops the walk and returns the builder with the ranges
                // styled so far.
                if (iStart > iEnd) {
                    return ssb;
                }

                // An offset past the text is cut to its length, so later offsets can only produce
                // empty ranges at the end.
                if (iEnd > strSrc.length()) {
                    iEnd = strSrc.length();
                }

                // color values
                ColorStateList csl = null;

                // -1 means no color for that range, the same convention as highlightUnits.
                if (nColorValues != null && i < nColorValues.length && nColorValues[i] != -1) {
                    csl     = ColorStateList.valueOf(nColorValues[i]);
                }

                // text size
                int nTextSize   = 0;

                if (nTextSizes != null && i < nTextSizes.length) {
                    nTextSize = nTextSizes[i];
                }

                ssb.setSpan(new TextAppearanceSpan(null, 0, getTextSize((float) nTextSize), csl, null),
                        iStart, iEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                iStart = iEnd;
            }
        }

        return ssb;
    }

    /**
     * Converts a GPS coordinate to the map's coordinate system when mode is 1.
     */
    public static LatLng convertCoordinate(Context context, LatLng fromLatLng, int mode) {
        // Any mode other than 1 returns the input coordinate unchanged.
        if (mode != 1) {
            return fromLatLng;
        }

        // Uses the AMap CoordinateConverter with GPS as the source type. If convert throws, the
        // exception is ignored and the original coordinate is returned.
        CoordinateConverter converter = new CoordinateConverter(context);
        converter.from(CoordinateConverter.CoordType.GPS);

        converter.coord(fromLatLng);

        try {
            fromLatLng    = converter.convert();
        } catch (Exception e) {

        }

        return fromLatLng;
    }

    public static ActivityRecord convertTrail(Post.Trail trail) {
        // A null trail returns an empty record rather than null, so callers always get an object.
        ActivityRecord record = new ActivityRecord();

        if (trail != null) {
            record.gpsId        = trail.gpsId;
            record.startTime    = trail.startTime;
            record.endTime      = trail.endTime;
            record.calories     = trail.totalCalories;
            record.distance     = trail.totalDistance;
            record.runDistance  = trail.runDistance;
            record.pace         = 0;

            if (record.runDistance > 0) {
                // Pace from the running part: runTime * 1000 / runDistance, so runTime 1800 over
                // 5000 gives 360.
                record.pace     = trail.runTime * 1000.0f / record.runDistance;
            }

            // Without a running pace, pace falls back to the whole trail's elapsed time over its
            // distance on the same scale: (end - start) * 1000 / distance, so 3000 over 6000 gives
            // 500. The long division truncates the fraction.
            if (record.pace <= 0 && record.distance > 0) {
                record.pace = (long) ((record.endTime - record.startTime) * 1000L
                    / record.distance);
            }

            record.trailType    = trail.trailType;
        }

        return record;
    }

    public static String formatNumber(double dValue) {
        DecimalFormat df = null;
        // Chooses the decimals by magnitude: up to two below 100, up to one below 10000, none
        // above, all with grouping separators. 1234.56 gives "1,234.6" and 98765.4 gives "98,765".
        // DecimalFormat built from a pattern uses the default locale's separators.
        final double  dv = Math.abs(dValue);
        // Building the BigDecimal from the String form keeps the decimal digits as Java prints the
        // double, so rounding works on 0.1 rather than its binary approximation.
        final BigDecimal bd = new BigDecimal(String.valueOf(dValue));

        if (dv < 100.0) {
            df = new DecimalFormat("###,###.##");
            df.format(bd);
        } else {
            if (dv < 10000.0) {
                df = new DecimalFormat("###,###.#");
            }
            else {
                df = new DecimalFormat("###,###");
            }
        }

        return df.format(bd);
    }

    /**
     * <p>Title: formatKilometers</p>
     * <p>Description: get the distance string, the unit is km</p>
     * @param dmeters - the distance in meters
     */
    public static String formatKilometers(double dmeters, String strRed) {
        // The decimals shrink as the distance grows: two up to 10 km, one up to 10000 km, none
        // beyond. 12345 m gives "12.3", then strRed and the km unit; 999 m gives "1.00". Locale.US
        // fixes '.' as the decimal point.
        String strPattern   = "%.2f%s%s";
        String strDistance  = null;

        // A null marker becomes empty text so String.format does not print "null".
        if (strRed == null) {
            strRed = "";
        }

        if (dmeters > 10000000.0) {
            strPattern = "%.0f%s%s";
        } else if (dmeters > 10000.0) {
            strPattern  = "%.1f%s%s";
        }

        final String strUnit = getContext().getResources().getString(
            R.string.Text_Unit_KiloMeter);
        final double kmSuffixd = dmeters / 1000;

        strDistance = String.format(Locale.US, strPattern, kmSuffixd, strRed, strUnit);

        return strDistance;
    }

    public static String formatDistance(double dmeters) {
        return formatKilometers(dmeters, null);
    }

    public static String formatCalories(double dValue) {
        // The cast drops the fraction before grouping, so 1234.9 shows as "1,234" followed by the
        // calorie unit.
        final DecimalFormat df       = new DecimalFormat("###,###");

        return String.format(Locale.US, "%s%s", df.format((long) dValue),
                getContext().getResources().getString(R.string.Text_Unit_Cal));
    }

    /**
     * Formats with two decimals, or as an integer when the decimals are zero.
     */
    public static String formatDecimal2(float fValue) {
        // %.2f rounds half up. When the result contains ".00", the value rounded to a whole number
        // is printed instead: 3.004 gives "3" and 3.456 gives "3.46".
        StringBuilder sb  = new StringBuilder();
        // Locale.US keeps the decimal point as '.', so the ".00" check and the lastIndexOf search
        // work on any device locale.
        final String strTemp = String.format(Locale.US, "%.2f", fValue);
        LogUtil.log(TAG, "strTemp is " + strTemp);

        if (strTemp.contains(".00")) {
            sb.append(Math.round(fValue));
        } else {
            sb.append(strTemp.substring(0, strTemp.lastIndexOf('.') + 3));
        }

        return sb.toString();
    }

    public static String formatValueDefault(int nType, double dValue) {
        return formatValueByType(nType, dValue, 0);
    }

    public static String formatValueByType(int nType, double dValue, int nSportType) {
        // Dispatches on the data type. Types 2 and 13 are durations passed to formatDateString,
        // and 14 is a pace. 15 appends "mmhg" and 16 prints one decimal. Unknown types give an
        // empty string.
        String strValue = "";

        switch (nType) {
            case 0:
                strValue = formatHeartRate ((int)dValue);
                break;
            case 1:
                strValue = formatTemperature (dValue);
                break;
            case 2:
            case 13:
                strValue = formatDateString((long)dValue);
                break;
            case 3:
                strValue = formatSteps ((int)dValue);
                break;
            case 4:
                strValue = formatCalories (dValue);
                break;
            case 5:
                strValue = formatDistance (dValue);
                break;
            case 6:
                strValue = formatOneDecimal (dValue);
                break;
            case 9:
                strValue = formatIntegerString (dValue);
                break;
            case 14:
            {
                // For type 14, a simple sport gets TimeUtils.formatSignedHms of the seconds and
                // any other sport a one-decimal number, the same split computeAxisMax makes for
                // the axis.
                if (isSimpleSportType(nSportType)) {
                    strValue = TimeUtils.formatSignedHms((long) dValue);
                } else {
                    strValue = String.format(Locale.US, "%.1f", dValue);
                }
            }
                break;
            case 15:
            {
                strValue = String.format(Locale.US, "%.0fmmhg", dValue);
            }
                break;
            case 16:
            {
                // No Locale is passed here, unlike the other cases, so the decimal separator
                // follows the device locale.
                strValue = String.format("%.1f", dValue);
            }
                break;
            default:
                strValue = "";
                break;
        }

        return strValue;
    }

    public static String formatDateString(long lValue) {
        // Formats the seconds with TimeUtils.formatHourMinuteCn.
        String strDate = TimeUtils.formatHourMinuteCn(lValue);

        return strDate;
    }

    public static String formatDays(long lValue) {
        // The day count comes from DateUtil.getDayCount; the localized day unit is appended.
        final String strUnit = getContext().getResources().getString(R.string.Text_Unit_Day);

        return String.format("%s%s", DateUtil.getDayCount(lValue), strUnit);
    }

    /**
     * Summary text of a sport activity: sleep duration or step count.
     */
    public static String formatActivitySummary(SportActivity sportActivity) {
        // Sport type 0 shows the total sleep time as a duration; types 1, 5, 6 and 7 show the
        // total steps with the step unit. Other types and a null activity give null.
        String strSummary = null;

        if (sportActivity != null) {
            if (sportActivity.sportType == 0) {
                strSummary = formatValueDefault(2, sportActivity.totalSleepTime);
            } else if (sportActivity.sportType == 1
                       || sportActivity.sportType == 5
                       || sportActivity.sportType == 6
                       || sportActivity.sportType == 7) {

                strSummary = formatValueDefault(3, (double) sportActivity.totalSteps);
            }
        }

        return strSummary;
    }

    public static String toJson(Map<String, Object> map) {
        String  strJson = null;

        if (map != null) {
            // enableComplexMapKeySerialization lets Gson write map keys that are objects as JSON
            // arrays instead of their toString. A null map gives null.
            final GsonBuilder gb = new GsonBuilder();

            gb.enableComplexMapKeySerialization();
            strJson = gb.create().toJson(map);
        }

        return strJson;
    }

    /**
     * Daily values for a week (default), a month (nTimeSpan 2) or monthly values for a year (nTimeSpan 3).
     */
    public static ArrayList<Object> getDailyChartValues(int nType, long ltsStart, int nTimeSpan, boolean bLocal) {
        // Returns null without a context. Otherwise it returns one value per day (7 from the week
        // start, or the month's day count from its first day), or per month (12 from the year
        // start).
        final Context ctx = ClingCommonUtil.getContext();
        ArrayList<Object>   alValues    = null;

        if (ctx == null) {
            return null;
        }

        long                ltsTimeStamp = 0;
        int                 nRangeLength = 7;

        if (nTimeSpan == 2) {
            ltsTimeStamp = TimeUtils.getMonthBegin(ltsStart);
            nRangeLength = TimeUtils.getDaysInMonth(ltsStart);
        } else if (nTimeSpan == 3) {
            ltsTimeStamp = TimeUtils.getYearBegin(ltsStart);
            nRangeLength = 12;
        } else {
            ltsTimeStamp = TimeUtils.getWeekBegin(ltsStart);
            nRangeLength = 7;
        }

        for (int i = 0; i < nRangeLength; ++i) {
            // Months are stepped by 31 days from the year start: i = 1 lands on day 31 (February
            // 1st) and i = 11 on day 341, which is in December. Each step falls inside its month,
            // and getMonthSummary works from that month's start. The product 31*24*3600*11 =
            // 29462400 stays within int range.
            final DaySummary ds = (nTimeSpan == 3)?
                ClingCommonUtil.getMonthSummary(ltsTimeStamp + 31 * 24 * 3600 * i) :
                ClingCommonUtil.getDaySummary(ltsTimeStamp + i * 24 * 3600);
            double    dValue = 0;

            // Days without a record still give 0 through getDaySummary's empty summary. Months
            // without a record give a null summary, which is skipped here, so they also give 0.
            if (ds != null) {
                dValue = getDailyDataValue(nType, ds, bLocal);
            }

            if (alValues == null) {
                alValues = new ArrayList<Object>();
            }

            // Adding at index i, the current size, appends.
            alValues.add(i, dValue);
        }

        return alValues;
    }

    public static ArrayList<Object> getMinuteChartValues(int nType, long ltsStart,
                                                         int nTimeStride, boolean bDiaplayOnly,
                                                         boolean bPressDown, boolean bLocal) {
        // With bDiaplayOnly and sleep data, the minutes start 12 hours before the day, matching
        // the window that buildMinuteChartValues builds for that case.
        ArrayList<MinuteData> alData = ClingCommonUtil.getMinuteDataForDay(ltsStart,
                                                                     bDiaplayOnly && nType == 2);
        // The maximum rule is requested only for a press-down on non-heart-rate types; heart rate
        // always averages.
        final boolean         bMax   = (bPressDown && (nType != 0));

        return buildMinuteChartValues(nType, ltsStart, nTimeStride, bDiaplayOnly,
                                      bMax, true, alData, bLocal);
    }

    /**
     * <p>Title: buildMinuteChartValues</p>
     * @param nType  - data type
     * @param ltsStart   - timestamp
     * @param nTimeStride        - how many time stamps in each value
     * @param bDisplayOnly   - shift the day start back by 12 hours for sleep
     * @param bMaxValue  - max value in the time stride, if false, sum values together
     */
    public static ArrayList<Object> buildMinuteChartValues(int nType, long ltsStart,
                                                           int nTimeStride, boolean bDisplayOnly,
                                                           boolean bMaxValue, boolean bStartOffset,
                                                           ArrayList<MinuteData> alData, boolean bLocal) {
        ArrayList<Object> alChartValues = null;

        // Null or empty data returns null rather than an empty list.
        if (alData == null || alData.size() <= 0) {
            return alChartValues;
        }

        alChartValues = new ArrayList<Object>();

        long ltsTmp = TimeUtils.getDayBegin(ltsStart);

        // For sleep in display mode the window starts 12 hours earlier, so a night is not split
        // across two days.
        if (bDisplayOnly && nType == 2) {
            ltsTmp -= 12 * 3600;
        }

        final long ltsEnd = ltsTmp + 86400;       //oneday interval

        // A negative stride becomes 0. The loops advance by nTimeStride, so it must be positive
        // for them to finish.
        if (nTimeStride < 0) {
            nTimeStride = 0;
        }

        int     nChartValueIndex = 0;
        double  dValue = 0;

        if (alData != null && alData.size() > 0) {
            // Counts the minutes between the window start and the first record. With a stride of
            // 10 and the first record at 65 minutes, seven zeros are added (i = 0, 10, ..., 60),
            // keeping the later buckets aligned with the window.
            final int      nFirstTimeStamp       = (int) ((alData.get(0).timeStamp - ltsTmp) / 60);

            if (bStartOffset && nFirstTimeStamp > 0) {
                //add some zero value at first
                for (int i = 0; i < nFirstTimeStamp; i += nTimeStride, ++nChartValueIndex) {
                    alChartValues.add(nChartValueIndex, 0);
                }
            }

            int nBPZeroCount = 0;

            // Buckets group nTimeStride consecutive records by list position. They match fixed
            // time slots only when the records come one per minute without gaps.
            for (int i = 0; i < alData.size(); i += nTimeStride) {
                final MinuteData dm = alData.get(i);
                dValue = 0;

                // Data past the window's end stops the walk; data before the start is skipped
                // without adding a value.
                if (dm.timeStamp > ltsEnd) {
                    break;
                }

                if (dm.timeStamp >= ltsTmp) {
                    double dMax = 0;

                    for (int k = 0; k < nTimeStride; ++k) {
                        if ((i + k) < alData.size()) {
                            final MinuteData dm1  = alData.get(i + k);

                            dValue = getMinuteDataValue(nType, dm1, bLocal);

                            // Temperature, sleep, UV, VOC and blood pressure take the bucket
                            // maximum, as does any type when bMaxValue is set. Heart rate averages
                            // its positive readings, and the other types (steps, calories,
                            // distance) are summed.
                            if (bMaxValue || (nType == 1)
                                || (nType == 2)
                                || (nType == 6)
                                || (nType == 9)
                                || (nType == 15))
                            {
                                if (dValue > dMax) {
                                    dMax = dValue;
                                }
                            }
                            else if (nType == 0) //for heart rate
                            {
                                // average only the positive values
                                if(dValue > 0){
                                    // Despite its name, nBPZeroCount counts the positive
                                    // heart-rate readings of the bucket; it is reset after every
                                    // bucket.
                                    nBPZeroCount++;
                                    dMax += dValue;
                                }
                            }else{
                                dMax += dValue;
                            }
                        } else {
                            break;
                        }
                    }

                    dValue = dMax;

                    // Sleep buckets outside 1 to 4 become 0, and 3 or 4 become 4, so the chart
                    // shows only levels 1, 2 and 4. A bucket maximum of 3 becomes 4.
                    if (nType == 2) {
                        if (dValue > 4 || dValue < 1) {
                            dValue = 0;
                        } else if (dValue >= 3) {
                            dValue = 4;
                        }
                    } else if(nType == 0) {
                        dValue = 0;
                        if(nBPZeroCount > 0){
                            // Average of the positive readings only: 70, 0 and 74 over a stride of
                            // 3 give 144 / 2 = 72. A bucket with no positive reading stays 0.
                            dValue = dMax * 1.0 / (double)nBPZeroCount;
                        }
                    }

                    alChartValues.add(nChartValueIndex, dValue);
                    ++nChartValueIndex;
                }

                nBPZeroCount = 0;
            }
        } else {
            final int nMinutes = 24 * 60;
            nChartValueIndex = 0;

            for (int i = 0; i < nMinutes; i += nTimeStride) {
                for (int k = 0; k < nTimeStride && (i + k) < nMinutes; ++k) {
                    alChartValues.add(nChartValueIndex, 0);
                    ++nChartValueIndex;
                }
            }

        }

        return alChartValues;

    }

    public static ArrayList<Object> getChartValues(
                                                   int nType,
                                                   long ltsStart,
                                                   int nTimeSpan,
                                                   int nTimeStride,
                                                   boolean bLocal) {
                ArrayList<Object> alChartValues = null;

                if (nTimeSpan == 0) {
                    // Display mode is on, so sleep gets the 12-hour earlier window; press-down is
                    // off, so the per-type sum or maximum rules apply.
                    alChartValues = getMinuteChartValues(nType, ltsStart,nTimeStride, true, false, bLocal);
                } else {
                    alChartValues = getDailyChartValues(nType, ltsStart, nTimeSpan, bLocal);
                }

                return alChartValues;
            }

    public static ArrayList<Object> getBubbleChartValues(int nType,
                                                         long ltsBubbleStart,
                                                         long ltsBubbleEnd,
                                                         int nTimeStride) {
        // A bubble covers an arbitrary [start, end] span read straight from the database, not a
        // whole day.
        final ArrayList<MinuteData> alMinuteData = getMinuteDataRange(ltsBubbleStart, ltsBubbleEnd);

        return buildBubbleChartValues(nType, ltsBubbleStart, ltsBubbleEnd,
            nTimeStride, true, alMinuteData);
    }

    public static ArrayList<Object> buildBubbleChartValues(int nType, long ltsBubbleStart,
                                                           long ltsBubbleEnd, int nTimeStride,
                                                           boolean bStartOffset,  ArrayList<MinuteData> alData) {
        LogUtil.log(TAG, "getChartValuesInBubbleByMinuteData");
        ArrayList<Object> alChartValues = null;

        // Null data gives null, but an empty list gives a list of zeros, one per minute of the
        // span, from the else branch below.
        if (alData == null) {
            return null;
        }

        alChartValues = new ArrayList<Object>();

        if (nTimeStride < 0) {
            nTimeStride = 0;
        }

        int     nChartValueIndex = 0;
        double  dValue = 0;

        if (alData != null && alData.size() > 0) {
            // Leading zeros align the first record with the bubble start, the same way
            // buildMinuteChartValues aligns it with the day start.
            final int      nFirstTimeStamp       = (int) ((alData.get(0).timeStamp - ltsBubbleStart) / 60);

            if (bStartOffset && nFirstTimeStamp > 0) {
                //add some zero value at first
                for (int i = 0; i < nFirstTimeStamp; i += nTimeStride, ++nChartValueIndex) {
                    alChartValues.add(nChartValueIndex, 0);
                }
            }

            for (int i = 0; i < alData.size(); i += nTimeStride) {
                final MinuteData dm = alData.get(i);
                dValue = 0;

                if (dm.timeStamp > ltsBubbleEnd) {
                    break;
                }

                if (dm.timeStamp >= ltsBubbleStart) {
                    double dMax = 0;

                    for (int k = 0; k < nTimeStride; ++k) {
                        if ((i + k) < alData.size()) {
                            // The body-temperature flag is false, so temperature comes from
                            // skinTemperature.
                            dValue = getMinuteDataValue(nType, alData.get(i + k), false);

                            // Here heart rate takes the bucket maximum instead of an average, and
                            // there is no bMaxValue flag. Blood pressure and VOC are summed rather
                            // than taking the maximum.
                            if ((nType == 1)
                                || (nType == 0)
                                || (nType == 2)
                                    || (nType == 6)) {
                                if (dValue > dMax) {
                                    dMax = dValue;
                                }
                            } else {
                                dMax += dValue;
                            }
                        } else {
                            break;
                        }
                    }

                    dValue = dMax;

                    if (nType == 2) {
                        // Sleep buckets keep only states 1 to 3, without the 3-to-4 remap of the
                        // day chart.
                        if (dValue > 3 || dValue < 1) {
                            dValue = 0;
                        }
                    }

                    alChartValues.add(nChartValueIndex, dValue);
                    ++nChartValueIndex;
                }
            }
        } else {
            // The cast binds to the span before the division, and one is added: a 60-second span
            // gives 2 zeros with a stride of 1.
            final int nMinutes = (int) (ltsBubbleEnd - ltsBubbleStart) / 60 + 1;
            nChartValueIndex = 0;

            for (int i = 0; i < nMinutes; i += nTimeStride) {
                for (int k = 0; k < nTimeStride && (i + k) < nMinutes; ++k) {
                    alChartValues.add(nChartValueIndex, 0);
                    ++nChartValueIndex;
                }
            }

        }

        return alChartValues;

    }

    public static ArrayList<MinuteData> getMinuteDataRange(long ltsStart, long ltsEnd) {
        // Delegates to the database's range query with both bounds as given.
        final ClingDatabase clingDb = ClingDatabase.getInstance();

        return clingDb.getMinuteDataRange(ltsStart, ltsEnd);
    }

    /**
     * Minute data of the day, starting 12 hours earlier when bStartOffset is set and
     * ending now for today.
     */
    public static ArrayList<MinuteData> getMinuteDataForDay(long ltsTimeStamp, boolean bStartOffset) {
        ArrayList<MinuteData> alData = null;

        // Returns null when there is no application context yet, the same guard as
        // getDailyChartValues.
        if (ClingCommonUtil.getContext() == null) {
            return null;
        }

        long ltsStart = TimeUtils.getDayBegin(ltsTimeStamp);

        if (bStartOffset) {
            // Moves the start back 24*3600/2 = 43200 seconds, half a day.
            ltsStart = ltsStart - 24 * 3600 / 2;
        }

        // The window is 86400 seconds minus one, so with an inclusive query it covers exactly one
        // day.
        long ltsEnd = 86400 + ltsStart - 1;

        // For today or a future time the end becomes now, in seconds, so the query does not reach
        // minutes that have not happened yet.
        if (ltsTimeStamp >= TimeUtils.getTodayStart()) {
            ltsEnd = TimeUtils.getNowMillis() / 1000;
        }

        alData = getMinuteDataRange(ltsStart, ltsEnd);

        return alData;
    }

    public static void saveActivityScreenshot(Activity activity, Bitmap.CompressFormat format,
                                              int nQuality, String output) {
        final Bitmap bitmap = ClingCommonUtil.captureScreen(activity);

        // Nothing is written when the capture returned null.
        if (bitmap != null) {
            ClingCommonUtil.saveBitmap(bitmap, format, nQuality, output);
        }
    }

    public static void saveActivityScreenshotPng(Activity activity, String output) {
        // PNG is lossless, so Bitmap.compress ignores the quality value 90 here.
        ClingCommonUtil.saveActivityScreenshot(activity, Bitmap.CompressFormat.PNG, 90, output);
    }

    /**
     * Resets the database instance and creates its tables.
     */
    public static void initDatabase(Context context) {
        // The instance is reset before getInstance is called again. The instance returned after
        // the reset is the one stored in the database field and used for table creation.
        ClingDatabase.getInstance().resetInstance();
        final ClingDatabase clingDb = ClingDatabase.getInstance();
        GeoUtil.initCache(context);
        database = clingDb;
        // Tables are created on a writable handle, and the helper is closed right after.
        clingDb.createTables(clingDb.getWritableDatabase());
        clingDb.close();
        GeoUtil.initCache(context);
        TrailRecordDao.setupTable();
    }

    /**
     * Switches the app locale: 1 English, 2 simplified Chinese, 3 traditional Chinese, else the default.
     */
    public static void switchLanguage(Context context, int nLanguageIndex) {
        // Index 1 selects English, 2 simplified Chinese and 3 traditional Chinese; any other value
        // applies Locale.getDefault(). The change is written to the Configuration.locale field and
        // applied with updateConfiguration on this context's Resources.
        final Resources resources = context.getResources();
        final Configuration config = resources.getConfiguration();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        LogUtil.log(TAG, "dvn ClingcommonUtil switchLanguage nLanguageIndex is " + nLanguageIndex);

        if  (nLanguageIndex == 2) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if  (nLanguageIndex == 3) {
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else if (nLanguageIndex == 1) {
            config.locale = Locale.ENGLISH;
        } else {
            config.locale = Locale.getDefault();
        }

        LogUtil.log(TAG, "dvn ClingcommonUtil switchLanguage config.locale is " + config.locale.getLanguage() + "****" + config.locale.getDisplayLanguage());

        resources.updateConfiguration(config, dm);
    }

    /**
     * Shows up to five crown, diamond and star icons for the level value.
     */
    public static void showLevelStars(Context context, int nLength, RelativeLayout layout,
                                      int nOffset, int nGap) {
        // Splits nLength in base 6: crowns per 36, diamonds per 6 of the remainder, and stars for
        // the rest. 50 gives 1 crown (36), 2 diamonds (12) and 2 stars, drawn as crown, diamond,
        // diamond, star, star.
        int nCrownCount = nLength / 36;
        int nRemain = nLength % 36;
        int nDiamondCount = nRemain / 6;
        int nStarCount = nRemain % 6;
        int nDmCount = nCrownCount + nDiamondCount;
        int nSum = nDmCount + nStarCount;

        // Clears earlier icons so repeated calls do not stack.
        layout.removeAllViews();

        // Non-positive offset and gap default to 12 dp.
        if(nOffset <= 0) {
            nOffset = 12;
        }

        if(nGap <= 0) {
            nGap = 12;
        }

        if(nSum > 0) {
            // At most five icons are drawn, so a level with more stops after the fifth in crown,
            // diamond, star order.
            for (int i = 0; i < nSum && i < 5; ++i) {
                ImageView img = new ImageView(context);
                int nId = R.drawable.social_level_star_2x;

                if (i < nCrownCount){
                    nId = R.drawable.social_level_crown_2x;
                } else if (i >= nCrownCount && i < nDmCount) {
                    nId = R.drawable.social_level_diamond_2x;
                }

                img.setImageResource(nId);
                int width = ClingCommonUtil.dpToPx(12);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
                // Each 12 dp icon's left margin is nOffset + i * 2 * nGap dp. With both defaults
                // the lefts are 12, 36, 60, 84 and 108 dp.
                params.leftMargin = ClingCommonUtil.dpToPx(nOffset + i * nGap * 2);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                img.setLayoutParams(params);
                layout.addView(img);
            }
        } else {
            // Level 0 shows a single zero badge at the left edge, with no offset.
            ImageView img = new ImageView(context);
            int nId = R.drawable.social_level_zero_2x;
            img.setImageResource(nId);
            int width = ClingCommonUtil.dpToPx(12);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            img.setLayoutParams(params);
            layout.addView(img);
        }
    }

    /**
     * Focuses the view and sends it a simulated tap after 200 ms.
     */
    public static void focusAndTouch(final Context context,final View view) {
        // The Handler is created on the calling thread, so this must run on a thread with a
        // Looper, normally the UI thread. After 200 ms it dispatches an ACTION_DOWN (0) and then
        // an ACTION_UP (1) at (0, 0), and recycles both events after dispatch.
        view.requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MotionEvent motionEvent0=MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis()
                        , 0, 0.0f, 0.0f, 0);
                view.dispatchTouchEvent(motionEvent0);
                MotionEvent motionEvent1=MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), 1, 0.0f, 0.0f, 0);
                view.dispatchTouchEvent(motionEvent1);
                motionEvent0.recycle();
                motionEvent1.recycle();
            }
        },200);
    }

    /**
     * <p>Title: hideKeyboard</p>
     * <p>Description: hide the keyboard</p>
     */
    public static void hideKeyboard(Context context, View v) {
        // A null view does nothing. Otherwise the input method is hidden for the window the view
        // is attached to.
        if (v != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }

    public static void startActivityWith(Context context, Class cls, Bundle extras){
        // Builds an explicit intent for cls; extras are attached only when a bundle is given.
        Intent intent = new Intent();
        intent.setClass(context, cls);

        if (extras != null){
            intent.putExtras(extras);
        }

        context.startActivity(intent);
    }

    /**
     * <p>Title: previewBitmaps</p>
     * <p>Description: preview the bitmap list</p>
     */
    public static void previewBitmaps(Context context, ArrayList<Bitmap> bitmapList) {
        // The bitmaps travel through the ImageCacheManager singleton field, not the intent, and
        // replace whatever list was stored there.
        ImageCacheManager.getInstance().bitmapList = bitmapList;
        startActivityWith(context, ImagePreview.class, null);
    }

    /**
     * <p>Title: previewImageList</p>
     * <p>Description: preview the image list</p>
     */
    public static void previewImageList(Context context, ArrayList<String> imageList, int nIndex) {

        final Bundle bundle = new Bundle();
        // The URL list and starting index are passed as extras under the keys "imagelist" and
        // "imageindex".
        bundle.putStringArrayList("imagelist", imageList);
        bundle.putInt("imageindex", nIndex);

        startActivityWith(context, ImagePreview.class, bundle);

    }

    /**
     * <p>Title: setServicesEnabled</p>
     * <p>Description: enable or disable the app's services</p>
     */
    public static void setServicesEnabled(Context context, boolean bEnabled) {
        // A null context does nothing.
        if (context == null) {
            return;
        }

        final PackageManager pm = context.getPackageManager();
        final int nex = bEnabled? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        // The first three services are switched with DONT_KILL_APP, so the process keeps running.
        pm.setComponentEnabledSetting(new ComponentName(context, ClingNetWorkService.class),
                                      nex, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(context, ClingCommunicatorService.class),
                                      nex, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(context, ClingSystemBroadcastService.class),
                                      nex, PackageManager.DONT_KILL_APP);

        // The location service keeps DONT_KILL_APP only when enabling. Disabling it with flags 0
        // lets the system stop the app as the package manager applies the change.
        pm.setComponentEnabledSetting(new ComponentName(context, ClingLocationService.class),
                                      nex, bEnabled ? PackageManager.DONT_KILL_APP : 0);

    }

    public static void saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int nQuality,
                                   String strOutput) {
        if (bitmap == null) {
            return;
        }

        FileOutputStream out = null;
        try {
            // Overwrites any file at strOutput. A missing directory raises FileNotFoundException,
            // whose stack trace is printed before the method returns.
            out = new FileOutputStream(strOutput);
            bitmap.compress(format, nQuality, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Title: requestLocation</p>
     * <p>Description: request the location</p>
     */
    public static void requestLocation(ClingLocationService locationService) {
        if (locationService != null) {
            ImageCacheManager icm = ImageCacheManager.getInstance();

            // Releases the hold taken by requestLocationWithFlag. Location is requested only if
            // hasRefs reports false after the release.
            icm.decrementRefCount();

            if (!icm.hasRefs()) {
                // Chooses the GPS or network provider by isGpsPreferred and passes 1000, where
                // requestLocationWithFlag always asks for GPS with 2000.
                locationService.requestLocationProvider(isGpsPreferred()? "gps"
                                                        : "network", 1000);
            }
        }

    }

    /**
     * <p>Title: requestLocationWithFlag</p>
     * <p>Description: request the location with a flag</p>
     */
    public static void requestLocationWithFlag(ClingLocationService locationService, boolean bFlag){
        // A null service does nothing and takes no hold.
        if(locationService != null) {
            ImageCacheManager icm = ImageCacheManager.getInstance();
            // Takes a hold on the shared ImageCacheManager counter before asking for GPS.
            // requestLocation releases it, so each call here should be matched by one call there.
            icm.incrementRefCount();

            locationService.requestLocationProvider("gps", 2000, bFlag);
        }
    }

    public static void splitMinuteData(ArrayList<MinuteData> listMinuteData,
                                       ArrayList<BpDataModel> listHigh, ArrayList<BpDataModel> listLow){
        // Both lists must be non-null. Minutes missing either pressure are skipped. Every other
        // minute adds one entry to each list with the same timestamp, heart rate and combined
        // level, so the two lists stay equal in length and aligned by index.
        for(MinuteData mData : listMinuteData){
            if(mData.bloodPressureHigh == 0 || mData.bloodPressureLow == 0){
                continue;
            }

            int mdata_level = ClingCommonUtil.getBloodPressureLevel(mData.bloodPressureHigh, mData.bloodPressureLow);

            BpDataModel bpModelHigh = new BpDataModel();
            bpModelHigh.timestamp = mData.timeStamp;
            bpModelHigh.bpValue = mData.bloodPressureHigh;
            bpModelHigh.bpHr = mData.heartRate;
            bpModelHigh.level = mdata_level;
            listHigh.add(bpModelHigh);

            BpDataModel bpModelLow = new BpDataModel();
            bpModelLow.timestamp = mData.timeStamp;
            bpModelLow.bpValue = mData.bloodPressureLow;
            bpModelLow.bpHr = mData.heartRate;
            bpModelLow.level = mdata_level;
            listLow.add(bpModelLow);


        }
    }

    public static void splitDailyData(TreeSet<DaySummary> setDailyData,
                                       ArrayList<BpDataModel> listHigh, ArrayList<BpDataModel> listLow){
        // Same pairing as splitMinuteData, using each day's beginTime and bpHeartRate. The lists
        // follow the TreeSet's sort order.
        for(DaySummary mData : setDailyData){
            if(mData.highBloodPressure == 0 || mData.lowBloodPressure == 0){
                continue;
            }

            int mdata_level = ClingCommonUtil.getBloodPressureLevel(mData.highBloodPressure, mData.lowBloodPressure);

            BpDataModel bpModelHigh = new BpDataModel();
            bpModelHigh.timestamp = mData.beginTime;
            bpModelHigh.bpValue = mData.highBloodPressure;
            bpModelHigh.bpHr = mData.bpHeartRate;
            bpModelHigh.level = mdata_level;
            listHigh.add(bpModelHigh);

            BpDataModel bpModelLow = new BpDataModel();
            bpModelLow.timestamp = mData.beginTime;
            bpModelLow.bpValue = mData.lowBloodPressure;
            bpModelLow.bpHr = mData.bpHeartRate;
            bpModelLow.level = mdata_level;
            listLow.add(bpModelLow);
        }
    }

    public static boolean isCurrentDevice(int nDeviceId) {
        // Compares the argument with AppState's current user id; the names mention devices, but
        // the value compared is that id.
        int nDeviceType = AppState.getInstance().getCurrentUserId();

        return nDeviceType == nDeviceId;
    }

    /**
     * <p>Title: validateAccount</p>
     * <p>Description: validate the account name</p>
     * @param strAccount    - account name
     * @param accountType   - 0: phone number, 1: email address or phone number
     * @return              - true: account is legal, false:illegal
     */
    public static boolean validateAccount(Context context, String strAccount, int accountType) {
        // Type 0 needs a phone number and type 1 an email or phone number; any other type only
        // needs a non-empty string. On failure a short toast shows the matching message and false
        // is returned, so callers need not show their own.
        boolean bValid = true;
        int     nStrId   = 0;

        if (strAccount == null || strAccount.length() <= 0) {
            nStrId = R.string.ERROR_INCORRECT_ACCOUNT;
        } else {
            if(accountType == 0 &&
                    !ClingCommonUtil.isPhoneNumber(strAccount)) {
                nStrId = R.string.ERROR_INCORRECT_PHONE_NUMBER;
            } else if(accountType == 1 &&
                    !ClingCommonUtil.isEmailAddress(strAccount) &&
                    !ClingCommonUtil.isPhoneNumber(strAccount)) {

                nStrId = R.string.ERROR_INCORRECT_EMAIL;
            }
        }

        if (nStrId != 0) {
            final Toast toast = Toast.makeText(context, context.getString(nStrId), Toast.LENGTH_SHORT);
            toast.show();
            bValid = false;
        }

        return bValid;
    }

    /**
     * <p>Title: validatePassword</p>
     * <p>Description: validate the password</p>
     * @param strOldPass    - the old pass word
     * @param strNewPass    - the new pass word
     * @param strConfirmPass    - the confirm pass word
     */
    public static boolean validatePassword(Context context, String strOldPass, String strNewPass,
                                           String strConfirmPass, String strAccount, int accountType,
                                           boolean bModifyPass) {
        // Checks run in order and stop at the first failure, whose message is the only one
        // toasted. The order is account, old password or code present, length 8 to 16, no space,
        // letters and digits only with both kinds, confirmation equal, and in modify mode new
        // differing from old.
        boolean bValid = ClingCommonUtil.validateAccount(context, strAccount, accountType);
        int nStrId   = 0;
        int nMinLen = 8;
        int nMaxLen = 16;

        if (bValid) {
            // validate the old password
            if (strOldPass == null || strOldPass.length() <= 0) {
                // Outside modify mode strOldPass carries the verification code, hence the
                // different message.
                if (bModifyPass) {
                    nStrId = R.string.Hint_Enter_Original_Pwd;
                } else {
                    nStrId = R.string.ERROR_NO_VERI_CODE_ENTERED;
                }

                bValid = false;
            }
            // validate the new password
            else if (strNewPass == null || strNewPass.length() < nMinLen ||
                    strNewPass.length() > nMaxLen) {
                nStrId      = R.string.ERROR_INCORRECT_PWD_LENGTH;
                bValid        = false;
            } else if (strNewPass == null || strNewPass.contains(" ")) {
                nStrId      = R.string.ERROR_BLANKSPACE_IN_PWD;
                bValid        = false;
            } else if(!ClingCommonUtil.isPasswordValid(strNewPass)){
                nStrId          = R.string.HINT_NEW_PWD_RESTRICTION;
                bValid        = false;
            }

            // validate the confirm password
            else if (!ClingCommonUtil.equalsNonNull(strNewPass, strConfirmPass)) {
                nStrId      = R.string.ERROR_PWD_CONSISTENCY;
                bValid        = false;
            } else if (bModifyPass && ClingCommonUtil.equalsNonNull(strNewPass, strOldPass)) {
                nStrId      = R.string.ERROR_THE_SAME_PWD;
                bValid        = false;
            }

            if (!bValid) {
                Toast toast = Toast.makeText(context, context.getString(nStrId), Toast.LENGTH_SHORT);
                toast.show();
                bValid = false;
            }

        }

        return bValid;
    }

    /**
     * <p>Title: isRunTrail</p>
     * <p>Description: is the trail the run trail</p>
     * @param record    - the record to be judged
     * @return the judged result, true:yes, false:no
     */
    public static boolean isRunTrail(ActivityRecord record) {
        // These are the peak codes getPeakSportNameRes names outdoor run, track run, trail run and
        // indoor walk.
        return record.trailType == 9001 ||
                record.trailType == 9004 ||
                record.trailType == 9005 ||
                record.trailType == 9013;
    }

    /**
     * <p>Title: isDefaultIcon</p>
     * <p>Description: judge whether it is the default icon</p>
     * @param strUrl    - the icon url
     * @return true-default icon false-not default icon
     */
    public static boolean isDefaultIcon(String strUrl) {
        boolean bContains = false;

        // A null URL also counts as the default icon.
        if(strUrl == null || strUrl.contains("u_default_c")) {
            bContains = true;
        }

        return bContains;
    }

    /**
     * <p>Title: equalsNonNull</p>
     * <p>Description: compare 2 strings to judge whether they are equal, false when either is null</p>
     * @param strTo         - to string
     * @param strOriginal   - original string
     * @return true-equal false-not equal
     */
    public static boolean equalsNonNull(String strTo, String strOriginal) {
        boolean bContains = false;

        // Two nulls count as unequal here, unlike Objects.equals.
        if(strOriginal != null && strTo != null) {
            bContains = strOriginal.equals(strTo);
        }

        return bContains;
    }


    public static boolean isSimpleSportType (int nSportType) {
        // False for 0, for 10 to 16, and for the cycling codes 1001, 4001, 5001, 7001, 8001 and
        // 9006; true for every other code, unknown ones included. computeAxisMax and
        // formatValueByType use it to pick a time-based pace over a plain number for type 14.
        // isSpeedSport is narrower, covering only 10 to 16 and 1001.
        boolean fIsSimpleSportType = (nSportType != 10
                && nSportType != 11
                && nSportType != 12
                && nSportType != 13
                && nSportType != 14
                && nSportType != 15
                && nSportType != 16
                && nSportType != 0
                && nSportType != 4001
                && nSportType != 1001
                && nSportType != 5001
                && nSportType != 7001
                && nSportType != 8001
                && nSportType != 9006);

        return fIsSimpleSportType;
    }


    public static boolean isIndoorLeap(int nSportType) {
        boolean bFlag = false;

        // Indoor codes 4003 to 4007; 4002, the indoor walk, is not included, and isIndoorSportType
        // leaves it out too.
        if (nSportType == 4003 ||
                nSportType == 4004 ||
                nSportType == 4005 ||
                nSportType == 4006 ||
                nSportType == 4007) {
            bFlag = true;
        }

        return bFlag;
    }

    public static boolean isIndoorAura(int nSportType) {
        boolean bFlag = false;

        // Same 003 to 007 pattern for the 5000 family.
        if (nSportType == 5003 ||
                nSportType == 5004 ||
                nSportType == 5005 ||
                nSportType == 5006 ||
                nSportType == 5007) {
            bFlag = true;
        }

        return bFlag;
    }

    public static boolean isIndoorThermo(int nSportType){
        boolean bFlag = false;

        // Same 003 to 007 pattern for the 7000 family.
        if (nSportType == 7003 ||
                nSportType == 7004 ||
                nSportType == 7005 ||
                nSportType == 7006 ||
                nSportType == 7007) {
            bFlag = true;
        }

        return bFlag;
    }

    public static boolean isIndoorEte(int nSportType){
        boolean bFlag = false;

        // Same 003 to 007 pattern for the 8000 family.
        if (nSportType == 8003 ||
                nSportType == 8004 ||
                nSportType == 8005 ||
                nSportType == 8006 ||
                nSportType == 8007) {
            bFlag = true;
        }

        return bFlag;
    }

    public static boolean isPeakIndoor(int nSportType){
        boolean bFlag = false;

        // Lists 9000, 9006 to 9012, 9014 and 9015. Going by getPeakSportNameRes, several of these
        // are named outdoor types, so the set is wider than isIndoorSportType's peak codes.
        if (nSportType == 9000 ||
                nSportType == 9006 ||
                nSportType == 9007 ||
                nSportType == 9008 ||
                nSportType == 9009 ||
                nSportType == 9010 ||
                nSportType == 9011 ||
                nSportType == 9012 ||
                nSportType == 9014 ||
                nSportType == 9015) {
            bFlag = true;
        }

        return bFlag;
    }

    public static boolean isIndoorSportType(int nSportType) {
        // Range form of the four families' 003 to 007 codes plus 9014, 9015 and 9000. Unlike
        // isPeakIndoor it leaves out 9006 to 9012.
        boolean bFlag = (nSportType >= 4003 && nSportType <= 4007) ||
                (nSportType >= 5003 && nSportType <= 5007) ||
                (nSportType >= 7003 && nSportType <= 7007) ||
                (nSportType >= 8003 && nSportType <= 8007) ||
                (nSportType >= 9014 && nSportType <= 9015) ||
                nSportType == 9000;

        return bFlag;
    }

    public static boolean isManualSportType(int sportType) {
        // Codes 19 to 28 are the manual types, the same range that getTimelineIconRes maps onto
        // the pictures of 6 and 8 to 14.
        boolean fIsWalk  = (sportType == 19);
        boolean fIsRun  = (sportType == 20);
        boolean fIsCycling  = (sportType == 21);
        boolean fIsElliptical  = (sportType == 22);
        boolean fIsStairs  = (sportType == 23);
        boolean fIsAerobic  = (sportType == 24);
        boolean fIsIndoorRowing  = (sportType == 25);
        boolean fIsIndoorPiloxing  = (sportType == 26);
        boolean fIsMisc  = (sportType == 27);
        boolean fIsRoad  = (sportType == 28);

        boolean fRet = fIsWalk  || fIsRun || fIsCycling || fIsElliptical || fIsStairs || fIsAerobic || fIsIndoorRowing || fIsIndoorPiloxing || fIsMisc || fIsRoad;

        return fRet;
    }

    /**
     * <p>Title: getTrailHrZoneColor</p>
     * <p>Description: get the color value for the zone index</p>
     * @param nZoneIndex            - the zone index
     * @return the corresponding color value
     */
    public static int getTrailHrZoneColor(int nZoneIndex) {
        // Zones here are 1-based (1 warm-up to 5 maximum effort), unlike the 0-based zones of
        // getHrTrainingTitleRes. Zone 0 and unknown zones keep the warm-up color.
        int nColor = R.color.trailtrendhr_warmup_color;

        switch(nZoneIndex) {
            case 2:
                nColor = R.color.trailtrendhr_fatburn_color;
                break;
            case 3:
                nColor = R.color.trailtrendhr_endurance_color;
                break;
            case 4:
                nColor = R.color.trailtrendhr_powertraining_color;
                break;
            case 5:
                nColor = R.color.trailtrendhr_maxeffort_color;
                break;
            case 1:
                nColor = R.color.trailtrendhr_warmup_color;
                break;
            default:
                break;
        }

        return nColor;
    }

    /**
     * <p>Title: getCloudHealthColor</p>
     * <p>Description: get the color for the health data type</p>
     * @return the health color value
     */
    public static int getCloudHealthColor(int nBleThermoType) {
        // Type 0 and unknown types get the step color, both from the start value and from the
        // default branch.
        int nColor = R.color.cloudhealth_step;

        switch(nBleThermoType) {
            case 1:
                nColor = R.color.cloudhealth_cal;
                break;
            case 2:
                nColor = R.color.cloudhealth_sleep_mid;
                break;
            case 4:
                nColor = R.color.cloudhealth_bp;
                break;
            case 3:
                nColor = R.color.cloudhealth_spo2;
                break;
            case 5:
                nColor = R.color.cloudhealth_hr;
                break;
            default:
                nColor = R.color.cloudhealth_step;
                break;
        }

        return nColor;
    }

    public static int getTrailTypeName(int nTrailType) {
        // Only codes 0, 2, 3 and 10 have a name, the same codes sportsTypeNameIds lists as free
        // training, mountain climbing, outdoor jogging and road cycling. Others give 0.
        int nName = 0;

        switch(nTrailType) {
        case 3:
            nName = R.string.Text_Cloud_Phone_TrailType_Jogging;
            break;
        case 10:
            nName = R.string.Text_Cloud_Phone_TrailType_Cycling;
            break;
        case 2:
            nName = R.string.Text_Cloud_Phone_TrailType_Mountain;
            break;
        case 0:
            nName = R.string.Text_Cloud_Phone_TrailType_Other;
            break;
        }

        return nName;
    }

    public static double getFixedValue(int nType, int nSubType, double dValue) {
        // Only type 1 has a fixed value, 20.0; nSubType and dValue do not affect the result.
        double dValueFixed = 0;

        if (nType == 1) {
            dValueFixed = 20.0;
        }

        return dValueFixed;
    }

    public static int getDeviceImageRes(int nDeviceType) {
        // Types 18, 19 and 20 share one picture, while getDeviceTypeNameRes names 18 apart from 19
        // and 20. Unknown types give 0.
        int nResId = 0;

        switch(nDeviceType) {
            case 1:
                nResId = R.drawable.cling_classic_3x;
                break;
            case 2:
                nResId = R.drawable.clingband_uv_new_3x;
                break;
            case 3:
                nResId = R.drawable.clingband_nfc_new_3x;
                break;
            case 5:
                nResId = R.drawable.rainflower_3x;
                break;
            case 8:
                nResId = R.drawable.clingband2_3x;
                break;
            case 4:
                nResId = R.drawable.clingband_voc_new_3x;
                break;
            case 6:
                nResId = R.drawable.cling_trink_new_3x;
                break;
            case 7:
                nResId = R.drawable.cling_pace_3x;
                break;
            case 9:
                nResId = R.drawable.aura_3x;
                break;
            case 10:
                nResId = R.drawable.gogps_menu;
                break;
            case 16:
                nResId = R.drawable.gomore_hrm_3x;
                break;
            case 18:
            case 19:
            case 20:
                nResId = R.drawable.thermo_3x;
                break;
            case 21:
                nResId = R.drawable.peak_3x;
                break;

            default:
                break;
        }

        return nResId;
    }

    public static int getDeviceTypeNameRes(int nDeviceType) {
        // Same type codes as getDeviceImageRes; 19 and 20 share one name and unknown types give 0.
        int nResId = 0;

        switch(nDeviceType) {
            case 1:
                nResId = R.string.TEXT_CLING_DEVICE_TYPENAME_CLINGCLASSIC;
                break;
            case 2:
                nResId = R.string.TEXT_CLING_DEVICE_TYPENAME_CLINGBANDUV;
                break;
            case 3:
                nResId = R.string.TEXT_CLING_DEVICE_TYPENAME_CLINGBANDNFC;
                break;
            case 4:
                nResId = R.string.TEXT_CLING_DEVICE_TYPENAME_CLINGVOC;
                break;
            case 5:
                nResId = R.string.TEXT_CLING_DEVICE_TYPENAME_CLINGRAINFLOWER;
                break;
            case 6:
                nResId = R.string.TEXT_CLING_DEVICE_TYPENAME_CLINGTRINK;
                break;
            case 7:
                nResId = R.string.TEXT_CLING_DEVICE_TYPENAME_CLINGPACE;
                break;
            case 8:
                nResId = R.string.TEXT_CLING_DEVICE_TYPENAME_CLINGLEMON2PAY;
                break;
            case 9:
                nResId = R.string.TEXT_CLING_DEVICE_TYPENAME_CLINGAURA;
                break;
            case 10:
                nResId = R.string.TEXT_CLING_DEVICE_TYPENAME_CLINGGOGPS;
                break;
            case 16:
                nResId = R.string.TEXT_CLING_DEVICE_TYPENAME_CLINGHRM;
                break;
            case 18:
                nResId = R.string.TEXT_CLING_DEVICE_TYPENAME_CLINGTHERMO;
                break;
            case 19:
            case 20:
                nResId = R.string.TEXT_CLING_DEVICE_TYPENAME_ETETH07;
                break;
            case 21:
                nResId = R.string.TEXT_CLING_DEVICE_TYPENAME_PEAK;
                break;

            default:
                break;
        }

        return nResId;
    }

    static public int getHealthIndexColor(int nScore, boolean bIncomplete) {
        // 80 and above is good, 60 to 79 normal, and below 60 bad, with a separate bad color when
        // bIncomplete is set. A score of 79 gives normal. The result is an unresolved color
        // resource id.
        int nColor = R.color.tortavia_main2_health_index_score_good;

        if (nScore >= 80) {
            nColor = R.color.tortavia_main2_health_index_score_good;
        } else if (nScore >= 60) {
            nColor = R.color.tortavia_main2_health_index_score_normal;
        } else {
            if (bIncomplete) {
                nColor = R.color.tortavia_health_index_score_bad_2;
            } else {
                nColor = R.color.tortavia_main2_health_index_score_bad;
            }

        }

        return nColor;
    }

    /**
     * Height (nDrection 1) or width of the view, measured when not laid out yet.
     */
    public static int getViewSize(View view, int nDrection) {
        // Uses the laid-out size when it is positive, else measures through measureViewSize with
        // the same direction code. A null view gives 0.
        int nSize = 0;

        if (view != null) {
            if (nDrection == 1) {
                nSize = view.getHeight();
            } else {
                nSize = view.getWidth();
            }

            if (nSize <= 0) {
                nSize = measureViewSize(view, nDrection);
            }
        }

        return nSize;
    }

    public static SpannableStringBuilder buildCaloriesSpannable(double dValue, int nColor) {
        // Calories, grouped and without a fraction, with the calorie unit restyled at 9 sp.
        final String text = ClingCommonUtil.formatCalories(dValue);

        return buildHighlightedText(text, 9, nColor);
    }

    public static SpannableStringBuilder buildHeartRateSpannable(int nValue, int nColor) {
        // Integer heart rate followed by its unit, which highlightUnits restyles at 9 sp.
        final String strValue = ClingCommonUtil.formatHeartRate(nValue);

        return buildHighlightedText(strValue, 9, nColor);
    }

    public static SpannableStringBuilder buildDaysSpannable(long lValue, int nColor){
        // Day count from formatDays, whose day unit is in unitStringIds and gets the 9 sp style.
        final String strValue = ClingCommonUtil.formatDays(lValue);

        return buildHighlightedText(strValue, 9, nColor);
    }

    public static boolean isFeatureEnabledDefault() {
        return isFeatureSupported();
    }

    public static boolean isCurrentUserAccount(String strAccount) {
        // Compares with the cached profile's email field using a case-sensitive equals; a null
        // account or a missing profile gives false.
        boolean bIsCurrentUser = false;
        final AppState st = AppState.getInstance();
        final UserProfile2 uf = st.getCachedUserInfo();

        if (strAccount != null && uf != null && uf.email != null) {
            bIsCurrentUser = strAccount.equals(uf.email);
        }

        return bIsCurrentUser;
    }

    public static boolean isCyclingTrail(ActivityRecord record) {
        boolean bIsCyclingTrail = false;

        final int nTrailType = record.trailType;

        // 9006 and 9007, which getPeakSportNameRes names outdoor cycling and mountain cycling.
        if(nTrailType == 9006 || nTrailType == 9007) {
            bIsCyclingTrail = true;
        }

        return bIsCyclingTrail;
    }

    public static boolean isSportsBandDevice(ActivityRecord record) {
        // 9016 is the code getPeakSportNameRes names indoor swim.
        return record.trailType == 9016;
    }

    public static boolean isDigitsOnly(String strText) {
        // Accepts ASCII digits only and gives false for null or empty text.
        // TextUtils.isDigitsOnly, by contrast, accepts other Unicode digits and returns true for
        // an empty string.
        if (TextUtils.isEmpty(strText)) {
            return false;
        }

        for (int i = 0; i < strText.length(); i++) {
            final char ch = strText.charAt(i);

            if (ch < '0' || ch > '9') {
                return false;
            }
        }

        return true;
    }

    /**
     * <p>Title: getCurrentDeviceIcon</p>
     * <p>Description: icon of the current device</p>
     */
    public static int getCurrentDeviceIcon() {
        // The checks run in a fixed order and the first match wins. A recognized device that
        // matches none of them keeps the starting picture; only an unrecognized one gets the
        // no-device picture.
        int nResId = R.drawable.gogps_menu;

        if (GeoUtil.isUvDevice()) {
            nResId = R.drawable.clingband_uv_new_3x;
        } else if (GeoUtil.isNfcDevice()) {
            nResId = R.drawable.clingband_nfc_new_3x;
        } else if (GeoUtil.isBand2Device()) {
            nResId = R.drawable.clingband2_3x;
        } else if (GeoUtil.isVocDevice()) {
            nResId = R.drawable.clingband_voc_new_3x;
        } else if (GeoUtil.isPaceDevice()) {
            nResId = R.drawable.cling_pace_3x;
        } else if (GeoUtil.isClassicDevice()) {
            nResId = R.drawable.cling_classic_3x;
        } else if (GeoUtil.isRainflowerDevice()) {
            nResId = R.drawable.rainflower_3x;
        } else if (GeoUtil.isTrinkDevice()) {
            nResId = R.drawable.cling_trink_new_3x;
        } else if (ClingCommonUtil.isSpecialDevice()) {
            nResId = R.drawable.gogps_menu;
        } else if (ClingCommonUtil.isAuraDevice()) {
            nResId = R.drawable.aura_3x;
        } else if (ClingCommonUtil.isThermoDevice()) {
            nResId = R.drawable.thermo_3x;
        } else if (ClingCommonUtil.isEteth07Device() || ClingCommonUtil.isEteth08Device()) {
            nResId = R.drawable.ete_3x;
        } else if (ClingCommonUtil.isPeakDevice()) {
            nResId = R.drawable.peak_3x;
        } else if (!ClingCommonUtil.isRecognizedDevice()) {
            nResId = R.drawable.devicenone_2x;
        }


        return nResId;
    }

    public static int getBloodPressureLevel(int nHigh, int nLow) {
        // Grades systolic and diastolic separately on 0 to 5 and returns the higher grade. For
        // 135/92, systolic 130 to 139 gives 2 and diastolic 90 to 99 gives 3, so the result is 3.
        // The thresholds are 120, 130, 140, 160 and 180 for systolic, and 80, 85, 90, 100 and 110
        // for diastolic.
        int nLvHigh = 0;
        int nLvLow  = 0;
        final int nHighNormal = 120;
        final int nHighLight = 130;
        final int nHighMid = 140;
        final int nHighSevere = 160;
        final int nHighCritical = 180;

        final int nLowNormal = 80;
        final int nLowLight = 85;
        final int nLowMid = 90;
        final int nLowSevere = 100;
        final int nLowCritical = 110;

        if (nHigh < nHighNormal) {
            nLvHigh = 0;
        } else if (nHigh >= nHighNormal && nHigh < nHighLight) {
            nLvHigh = 1;
        } else if (nHigh >= nHighLight && nHigh < nHighMid) {
            nLvHigh = 2;
        } else if (nHigh >= nHighMid && nHigh < nHighSevere) {
            nLvHigh = 3;
        } else if (nHigh >= nHighSevere && nHigh < nHighCritical) {
            nLvHigh = 4;
        } else {
            nLvHigh = 5;
        }

        if (nLow < nLowNormal) {
            nLvLow = 0;
        } else if (nLow >= nLowNormal && nLow < nLowLight) {
            nLvLow = 1;
        } else if (nLow >= nLowLight && nLow < nLowMid) {
            nLvLow = 2;
        } else if (nLow >= nLowMid && nLow < nLowSevere) {
            nLvLow = 3;
        } else if (nLow >= nLowSevere && nLow < nLowCritical) {
            nLvLow = 4;
        } else {
            nLvLow = 5;
        }

        return  nLvHigh < nLvLow ? nLvLow : nLvHigh;
    }

    public static int getBloodPressureDotRes(int nHigh, int nLow) {
        // Level 1 has no case and keeps the normal dot, as does any unexpected level.
        final int nLevel = getBloodPressureLevel(nHigh, nLow);
        int nResId = R.drawable.shape_ovaldot_normal;

        switch (nLevel) {
            case 0:
                nResId = R.drawable.shape_ovaldot_low;
                break;
            case 2:
                nResId = R.drawable.shape_ovaldot_normalhigh;
                break;
            case 3:
                nResId = R.drawable.shape_ovaldot_lighthigh;
                break;
            case 4:
                nResId = R.drawable.shape_ovaldot_medhigh;
                break;
            case 5:
                nResId = R.drawable.shape_ovaldot_criticalhigh;
                break;
            default:
                break;
        }

        return nResId;
    }

    public static SpannableStringBuilder buildTemperatureSpannable(double dValue, int nColor) {
        final String strValue = ClingCommonUtil.formatTemperature(dValue);

        return buildHighlightedText(strValue, 9, nColor);
    }

    public static SpannableStringBuilder buildGrayDaysSpannableDefault(long lValue) {
        return buildDurationSpannable(lValue, Color.GRAY);
    }

    public static SpannableStringBuilder buildGrayDaysSpannable(long lValue) {
        return buildDaysSpannable(lValue, Color.GRAY);
    }

    public static SpannableStringBuilder buildGrayCaloriesSpannable(double dValue) {
        return buildCaloriesSpannable(dValue, Color.GRAY);
    }

    public static String formatTemperature(double dValue) {
        String strValue = "";

        final Context ctx = ClingCommonUtil.getContext();
        // One decimal with Locale.US, followed by the Celsius unit that highlightUnits always
        // restyles.
        strValue = String.format(Locale.US, "%.1f%s", dValue, ctx.getResources().getString(R.string.Text_Unit_Cels));

        return strValue;
    }

    /**
     * <p>Title: removeCSegment</p>
     * <p>Description: removes the "_c_" segment up to the following '.'</p>
     * @param strURL    - the original url
     * @return      - the removed url
     */
    public static String removeCSegment(String strURL) {
        // Removes from the first "_c_" up to, but not including, the next '.': "a_c_100.jpg" gives
        // "a.jpg". String.replace then removes every occurrence of that substring, not only the
        // first. A "_c_" at index 0, or with no later '.', leaves the URL unchanged.
        String strdst = strURL;

        if (strURL != null && strURL.contains("_c_")) {
            final int nStart = strURL.indexOf("_c_");
            final int nEnd   = strURL.indexOf(".", nStart);

            if (nStart > 0 && nEnd > nStart) {
                strdst = strURL.replace(strURL.substring(nStart, nEnd), "");
            }
        }

        return strdst;
    }

    /**
     * <p>Title: isGlobalFlagEnabled</p>
     * @return true flag is on, false flag is off
     */
    public static boolean isGlobalFlagEnabled() {
        final AppState               st      = AppState.getInstance();

        // True only with Google Maps on and the location-source flag off.
        return st.googleMapEnabled && !st.locationSourceEnabled;
    }

    public static boolean isOtherTrail(ActivityRecord record) {
        // True for any trail that is not a run, cycling or swim code per the three checks.
        return !ClingCommonUtil.isRunTrail(record) && !ClingCommonUtil.isCyclingTrail(record) && !ClingCommonUtil.isSportsBandDevice(record);
    }

    public static int getSportTypeColor(int nIconType) {
        // 0 sleep, 1 walk, 5 run, 6 and 7 manual; any other type returns 0.
        int nRet = 0;

        switch(nIconType) {
            case 0:
                nRet = R.color.tortavia_sport_type_sleep;
                break;
            case 1:
                nRet = R.color.tortavia_sport_type_walk;
                break;
            case 5:
                nRet = R.color.tortavia_sport_type_run;
                break;
            case 6:
            case 7:
                nRet = R.color.tortavia_sport_type_manual;
                break;
        }

        return nRet;
    }

    public static SpannableStringBuilder buildDistanceSpannable(double dValue, int nColor) {
        // Formats the seconds with TimeUtils.formatSignedHms and appends "/" plus the km unit,
        // giving a time per kilometer.
        final String strValue = ClingCommonUtil.formatDistanceRatio(dValue);

        return buildHighlightedText(strValue, 9, nColor);
    }

    public static SpannableStringBuilder buildDistanceAltSpannable(double dValue, int nColor) {
        // Same as buildDistanceSpannable but formatted with TimeUtils.formatSignedMinSec.
        final String strValue = ClingCommonUtil.formatDistanceRatioAlt(dValue);

        return buildHighlightedText(strValue, 9, nColor);
    }

    public static String formatOneDecimal(double dValue) {
        return String.format(Locale.US, "%.1f", dValue);
    }

    public static String getChartTitle(int nType, int nSubType) {
        // Types other than 0 to 2 get the generic maximum-value title. For sleep, sub-type 0 is
        // the status chart and any other is the duration chart.
        int nResId = R.string.Text_Sports_Charts_MAX_VALUE;
        final Resources res = ClingCommonUtil.getContext().getResources();

        if (nType == 0) {
            nResId = R.string.Text_Sports_Charts_Heart_rate;
        } else if (nType == 1) {
            nResId = R.string.Text_Sports_Charts_Skin_Temp;
        } else if (nType == 2) {
            nResId = (nSubType == 0) ?
                R.string.Text_Sports_Charts_Sleep_status :
                R.string.Text_Sports_Charts_Sleep_Duration;
        }

        return res.getString(nResId);
    }

    /**
     * Converts full-width characters to half-width.
     */
    public static String toHalfWidth(String str) {
        // str must not be null.
        char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The ideographic space 12288 becomes the ASCII space 32. Characters 65281 to 65374
            // move down by 65248 into 33 to 126, so the full-width digit 65296 becomes 48, the
            // ASCII '0'.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    public static boolean refreshGoogleMapFlag() {
        final AppState st = AppState.getInstance();
        // Can only switch the flag off. When it is already false it stays false without a check;
        // when true it is rechecked with isGoogleMapsAvailable and the result is stored back.
        boolean bNewValue = st.googleMapEnabled ? isGoogleMapsAvailable() : false;
        st.googleMapEnabled = bNewValue;

        return bNewValue;
    }

    public static int getTimelineIconRes(int nType) {
        // Codes 19 and 21 to 27 reuse the pictures of 6 and 8 to 14, while 20 and 28 have their
        // own. Unknown codes give 0.
        int nResId = 0;

        switch(nType) {
            case 0:
                nResId = R.drawable.timeline_sleep_3x;
                break;
            case 1:
                nResId = R.drawable.timeline_walk_3x;
                break;
            case 2:
                nResId = R.drawable.mood_timeline_02_2x;
                break;
            case 3:
                nResId = R.drawable.timeline_reminder_3x;
                break;
            case 4:
                nResId = R.drawable.timeline_tracking_3x;
                break;
            case 5:
                nResId = R.drawable.timeline_run_3x;
                break;
            case 6:
            case 19:
                nResId = R.drawable.timeline_treadmill_3x;
                break;
            case 7:
                nResId = R.drawable.clingband_run_3x;
                break;
            case 8:
            case 21:
                nResId = R.drawable.clingband_cycling_3x;
                break;
            case 9:
            case 22:
                nResId = R.drawable.clingband_elliptical_3x;
                break;
            case 10:
            case 23:
                nResId = R.drawable.clingband_stairing_3x;
                break;
            case 11:
            case 24:
                nResId = R.drawable.clingband_aerobic_3x;
                break;
            case 12:
            case 25:
                nResId = R.drawable.clingband_rowing_3x;
                break;
            case 13:
            case 26:
                nResId = R.drawable.clingband_piloxing_3x;
                break;
            case 14:
            case 27:
                nResId = R.drawable.clingband_misc_2x;
                break;
            case 15:
                nResId = R.drawable.clingband_quiet_3x;
                break;
            case 16:
                nResId = R.drawable.clingband_active_3x;
                break;
            case 17:
                nResId = R.drawable.cling_roadcycling_3x;
                break;
            case 18:
                nResId = R.drawable.timeline_unwear_3x;
                break;
            case 20:
                nResId = R.drawable.clingleap_outdoor_run_3x;
                break;
            case 28:
                nResId = R.drawable.clingleap_outdoor_cycling_3x;
                break;
            default:
                break;
        }

        return nResId;
    }

    public static int getTimelineBubbleTextRes(int nType){
        // Pairs codes as getTimelineIconRes does, except that 7 and 20 share the manual-run text
        // and 17 and 28 share road cycling. Unknown codes give 0.
        int nResId = 0;

        switch(nType) {
            case 0:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_Sleep;
                break;
            case 1:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_Walk;
                break;
            case 6:
            case 19:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_ManualWalk;
                break;
            case 7:
            case 20:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_ManualRun;
                break;
            case 8:
            case 21:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_ManualCycling;
                break;
            case 9:
            case 22:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_ManualElliptical;
                break;
            case 10:
            case 23:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_ManualStairs;
                break;
            case 11:
            case 24:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_ManualAerobic;
                break;
            case 12:
            case 25:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_ManualRow;
                break;
            case 13:
            case 26:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_ManualPiloxing;
                break;
            case 14:
            case 27:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_ManualMisc;
                break;
            case 17:
            case 28:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_Manual_Road_Cycling;
                break;
            case 15:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_Quiet;
                break;
            case 16:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_Active;
                break;
            case 5:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_Run;
                break;
            case 4:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_Map;
                break;
            case 3:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_Reminder;
                break;
            case 2:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_Mood;
                break;
            case 18:
                nResId = R.string.Text_TimeLineBubbleDetail_BubbleV2_Unweared;
                break;
            default:
                break;
        }

        return nResId;
    }

    /**
     * <p>Title: getHealthAnswerArrayRes</p>
     * @param nIndex        - question index
     * @param nCategory     - question category
     */
    public static int getHealthAnswerArrayRes(int nIndex, int nCategory) {
        // Questions 9, 10, 18 and 22 switch to a second answer set for any category other than 0.
        // The other questions ignore nCategory, and indexes outside 0 to 29 get the first
        // question's set.
        int nArrayId = R.array.StringArray_healthevaluationexam_answeritems0_0;

        switch (nIndex) {
            case 0:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems0_0;
                break;
            case 1:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems1_0;
                break;
            case 2:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems2_0;
                break;
            case 3:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems3_0;
                break;
            case 4:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems4_0;
                break;
            case 5:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems5_0;
                break;
            case 6:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems6_0;
                break;
            case 7:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems7_0;
                break;
            case 8:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems8_0;
                break;
            case 9:
                nArrayId = (nCategory == 0) ? R.array.StringArray_healthevaluationexam_answeritems9_0
                    : R.array.StringArray_healthevaluationexam_answeritems9_1;
                break;
            case 10:
                nArrayId = (nCategory == 0) ? R.array.StringArray_healthevaluationexam_answeritems10_0
                    : R.array.StringArray_healthevaluationexam_answeritems10_1;
                break;
            case 11:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems11_0;
                break;
            case 12:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems12_0;
                break;
            case 13:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems13_0;
                break;
            case 14:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems14_0;
                break;
            case 15:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems15_0;
                break;
            case 16:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems16_0;
                break;
            case 17:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems17_0;
                break;
            case 18:
                nArrayId = (nCategory == 0) ? R.array.StringArray_healthevaluationexam_answeritems18_0
                    : R.array.StringArray_healthevaluationexam_answeritems18_1;
                break;
            case 19:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems19_0;
                break;
            case 20:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems20_0;
                break;
            case 21:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems21_0;
                break;
            case 22:
                nArrayId = (nCategory == 0) ? R.array.StringArray_healthevaluationexam_answeritems22_0
                    : R.array.StringArray_healthevaluationexam_answeritems22_1;
                break;
            case 23:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems23_0;
                break;
            case 24:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems24_0;
                break;
            case 25:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems25_0;
                break;
            case 26:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems26_0;
                break;
            case 27:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems27_0;
                break;
            case 28:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems28_0;
                break;
            case 29:
                nArrayId = R.array.StringArray_healthevaluationexam_answeritems29_0;
                break;
            default:
                break;
        }

        return nArrayId;
    }

    public static SpannableStringBuilder buildSpeedSpannable(double dValue, int nColor) {
        // Speed with two decimals and the km/h unit, which is in unitStringIds.
        final String strValue = ClingCommonUtil.formatSpeed(dValue);

        return buildHighlightedText(strValue, 9, nColor);
    }

    /**
     * <p>Title: formatIntegerString</p>
     * <p>Description: format the integer</p>
     */
    public static String formatIntegerString(double dValue) {
        // Formatter rounds half up, so 2.5 prints "3" and 2.4 prints "2".
        String strValue = String.format(Locale.US, "%.0f", dValue);

        return strValue;
    }

    /**
     * Whether Google Maps and Google Play services are available.
     */
    public static boolean isGoogleMapsAvailable() {
        // Needs the Maps add-on class com.google.android.maps.MapActivity to load and Play
        // services to report SUCCESS. A missing class throws ClassNotFoundException, which is
        // caught as false. A null GoogleApiAvailability yields a code other than SUCCESS, also
        // false.
        boolean bAvailable = true;

        try {
            Class.forName("com.google.android.maps.MapActivity");
            final GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            final int nResult = api != null ? api.isGooglePlayServicesAvailable(appContext) :
                                              500;
            bAvailable = (nResult == ConnectionResult.SUCCESS);
        } catch (Exception e) {
            bAvailable = false;
        }

        return bAvailable;
    }

    public static boolean isPhoneNumber(String value){
        // matches requires the whole string: eleven digits, the first 1 and the second 3, 5, 7 or
        // 8. Ten digits, or a second digit of 2, fail.
        if (TextUtils.isEmpty(value)) {
            return false;
        } else {
            return value.matches("[1][3578]\\d{9}");
        }
    }

    static public int getGoalIcon(int typeSportChart){
        // Types 0 to 4 only; other types return 0.
        int nResId = 0;
        switch (typeSportChart){
            case 0:
                nResId = R.drawable.main_hr_goaled_3x;
                break;
            case 1:
                nResId = R.drawable.main_temp_goaled_3x;
                break;
            case 2:
                nResId = R.drawable.main_sleep_goaled_3x;
                break;
            case 3:
                nResId = R.drawable.main_act_goaled_3x;
                break;
            case 4:
                nResId = R.drawable.main_cal_goaled_3x;
                break;
        }

        return nResId;
    }

    public static String formatDistanceRatio(double dValue) {
        // The seconds are formatted with TimeUtils.formatSignedHms and followed by "/" plus the km
        // unit.
        final String strRatio = TimeUtils.formatSignedHms((long) dValue);
        final String strUnit = getContext().getResources().getString(R.string.Text_Unit_KiloMeter);
        String strValue = String.format(Locale.US, "%s/%s", strRatio, strUnit);

        return strValue;
    }

    /**
     * Whether the coarse location permission is granted and a location provider is on.
     */
    public static boolean isLocationEnabled() {
        // Needs both the coarse location permission granted to the named package and either the
        // GPS or the network provider switched on. Without a context it gives false.
        boolean bEnabled = false;

        if (appContext != null) {
            final PackageManager pm = appContext.getPackageManager();

            if (pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", "com.tortavia.cling") == PackageManager.PERMISSION_GRANTED) {

                // check the location provider's status
                LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

                if (locationManager != null &&
                    (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                    bEnabled = true;
                }
            }
        }

        return bEnabled;
    }

    public static boolean isMobileNumber(String value){
        // Any eleven digits starting with 1, which is looser than isPhoneNumber's rule on the
        // second digit.
        if (TextUtils.isEmpty(value)) {
            return false;
        } else {
            return value.matches("[1]\\d{10}");
        }
    }

    public static int getVitalSignsIcon(int nType) {
        // Types 0 to 4, 6, 9, 15 and 16 have an icon; others return 0.
        int nResId = 0;

        switch(nType) {
            case 0:
                nResId = R.drawable.vitalsigns_hr_3x;
                break;
            case 3:
                nResId = R.drawable.vitalsigns_step_3x;
                break;
            case 2:
                nResId = R.drawable.vitalsigns_sleep_3x;
                break;
            case 1:
                nResId = R.drawable.vitalsigns_st_3x;
                break;
            case 15:
                nResId = R.drawable.vitalsigns_bp_3x;
                break;
            case 4:
                nResId = R.drawable.vitalsigns_cal_3x;
                break;
            case 6:
                nResId = R.drawable.vitalsigns_uv_3x;
                break;
            case 9:
                nResId = R.drawable.vitalsigns_voc_3x;
                break;
            case 16:
                nResId = R.drawable.health_weight_3x;
                break;
        }

        return nResId;
    }

    public static String formatDistanceRatioAlt(double dValue) {
        // Same as formatDistanceRatio but with TimeUtils.formatSignedMinSec.
        final String strRatio = TimeUtils.formatSignedMinSec((long) dValue);
        final String strUnit = getContext().getResources().getString(R.string.Text_Unit_KiloMeter);
        String strValue = String.format(Locale.US, "%s/%s", strRatio, strUnit);

        return strValue;
    }

    /**
     * <p>Title: isLocationProviderEnabled</p>
     * @return true-provider is on, false-provider is off
     */
    public static boolean isLocationProviderEnabled() {
        // No permission check, unlike isLocationEnabled; the shared context must be set.
        final LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * <p>Title: isEmailAddress</p>
     * <p>Description: check whether the address is an email address</p>
     */
    public static boolean isEmailAddress(String strAddress) {
        final String strReg = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";

        if (TextUtils.isEmpty(strAddress)) {
            return false;
        } else {
            return strAddress.matches(strReg);
        }
    }

    public static int getSportColor(int nType) {
        // Returns unresolved color resource ids, while getSportItemColor resolves them for codes 0
        // to 4; 15 and 16 exist only here. Unknown types give 0.
        int nColor = 0;

        switch (nType) {
            case 0:
                nColor = R.color.tortavia_main2_sportItem_heartrate;
                break;
            case 1:
                nColor = R.color.tortavia_main2_sportItem_skintemp;
                break;
            case 2:
                nColor = R.color.tortavia_main2_sportItem_sleep;
                break;
            case 3:
                nColor = R.color.tortavia_main2_sportItem_step;
                break;
            case 4:
                nColor = R.color.tortavia_main2_sportItem_cal;
                break;
            case 16:
                nColor = R.color.weight_record_green_pressed;
                break;
            case 15:
                nColor = R.color.deeppink;
                break;
            default:
                break;
        }

        return nColor;
    }

    public static String formatSpeed(double dValue) {
        // Two decimals with Locale.US and the km/h unit appended.
        final String strUnit = ClingCommonUtil.getContext().getResources().getString(R.string.Text_Unit_Speed_kmph);
        return String.format(Locale.US, "%.2f%s", dValue, strUnit);
    }

    public static String getBmiCategoryText(float fBmi) {
        // Bands end at 18.5, 24.9, 29.9 and 34.9, and each bound is exclusive, so 24.9 itself
        // counts as overweight.
        final double dBmi = fBmi;
        int nId;

        if (dBmi < 18.5) {
            nId = R.string.thin;
        } else if (dBmi < 24.9) {
            nId = R.string.healthy;
        } else if (dBmi < 29.9) {
            nId = R.string.overweight;
        } else if (dBmi < 34.9) {
            nId = R.string.obesity;
        } else {
            nId = R.string.severe_obesity;
        }

        return getContext().getString(nId);
    }

    public static String getBmiRangeText(float fBmi) {
        // Only three outcomes: below 18.5, below 24.9, and anything higher.
        final double dBmi = fBmi;
        int nId;

        if (dBmi < 18.5) {
            nId = R.string.underevaluation;
        } else if (dBmi < 24.9) {
            nId = R.string.healthy;
        } else {
            nId = R.string.high;
        }

        return getContext().getString(nId);
    }

    /**
     * <p>Title: isPackageMain</p>
     * <p>Description: whether this is the main app package</p>
     */
    public static boolean isPackageMain() {
        // An empty package name counts as the main package here, while isPackageEtehealth and
        // isPackageGeheat treat it as false.
        final ClingApp app = ClingApp.getInstance();
        final String strName = app.getPackageName();

        if (TextUtils.isEmpty(strName)) {
            return true;
        } else {
            return strName.equals("com.tortavia.cling");
        }
    }

    /**
     * <p>Title: isPasswordValid</p>
     * <p>Description: the password may only contain letters and digits, and needs both</p>
     */
    public static boolean isPasswordValid(String str){
        // Counts ASCII letters and digits; the password is valid only if they make up every
        // character and both kinds occur. "abc123" gives 3 + 3 = 6 of 6 and passes; "abc12!" gives
        // 5 of 6 and fails. str must not be null.
        char[] ch = str.toCharArray();
        int nLetterNum = 0;
        int nDigitNum = 0;
        int nTotalNum = 0;
        boolean bHasLetter = false;
        boolean bHasDigit = false;
        for (int i = 0; i < ch.length; i++){
            if(ch[i]>='A' && ch[i]<='Z' || ch[i]>='a' && ch[i]<='z'){
                nLetterNum++;
                bHasLetter = true;
            }
            if(ch[i]>='0' && ch[i]<='9'){
                nDigitNum++;
                bHasDigit = true;
            }
        }
        nTotalNum = nLetterNum + nDigitNum;
        boolean bRet = nTotalNum == str.length() ? true : false;
        Logger.info(TAG, "TotalNum:%d, LetterNum:%d, DigitNum:%d", nTotalNum, nLetterNum, nDigitNum);
        bRet = bRet && bHasLetter && bHasDigit;
        Logger.info(TAG, "bRet is " + bRet);

        return  bRet;
    }

    public static int getTimelineBubbleText(int nType) {
        // Same code pairs as getTimelineBubbleTextRes but with the main screen's strings;
        // unmatched codes give 0.
        int nResId = 0;

        switch(nType) {
            case 0:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_Sleep;
                break;
            case 1:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_Walk;
                break;
            case 15:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_Quiet;
                break;
            case 6:
            case 19:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_ManualWalk;
                break;
            case 7:
            case 20:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_ManualRun;
                break;
            case 8:
            case 21:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_ManualCycling;
                break;
            case 9:
            case 22:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_ManualElliptical;
                break;
            case 10:
            case 23:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_ManualStairs;
                break;
            case 11:
            case 24:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_ManualAerobic;
                break;
            case 12:
            case 25:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_ManualRow;
                break;
            case 13:
            case 26:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_ManualPiloxing;
                break;
            case 14:
            case 27:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_ManualMisc;
                break;
            case 17:
            case 28:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_Manual_Road_Cycling;
                break;
            case 16:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_Active;
                break;
            case 5:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_Run;
                break;
            case 3:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_Reminder;
                break;
            case 4:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_Map;
                break;
            case 2:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_Mood;
                break;
            case 18:
                nResId = R.string.Text_Main_TimeLine_BubbleV2_Unweared;
                break;
        }

        return nResId;
    }

    public static SpannableStringBuilder buildGraySpeedSpannable(double dValue) {
        // Kilometers with the km unit restyled at 9 sp in grey.
        return buildValueSpannable(dValue, Color.GRAY);
    }

    /**
     * <p>Title: parseJsonToMap</p>
     * <p>Description: 解析JSon到Map</p>
     */
    static public Map<String, Object> parseJsonToMap(String str) {
        // Null text gives null. Text that is not a JSON object prints the stack trace and also
        // gives null, never a partly filled map.
        Map<String, Object> map = null;


        if (str != null) {
            try {
                JSONObject jo = new JSONObject(str);
                map = new HashMap<String, Object>();
                JsonUtil.fillMap(jo, map, (String[])null);

            } catch (JSONException e) {
                e.printStackTrace();
                map = null;
            }

        }

        return map;
    }

    public static boolean isPackageEtehealth(){
        final ClingApp app = ClingApp.getInstance();
        // An empty package name gives false.
        final String strName = app.getPackageName();

        if (TextUtils.isEmpty(strName)) {
            return false;
        } else {
            return strName.equals("com.eyetoeyesecurity.etehealth");
        }
    }

    public static String formatCount(int nCount) {
        // Grouping follows the default locale's separator: 12345 shows as "12,345" under an
        // English locale.
        final DecimalFormat df       = new DecimalFormat("###,###");
        final String        strValue = String.format(Locale.US, "%s", df.format(nCount));

        return strValue;
    }

    public static boolean isPackageGeheat(){
        final ClingApp app = ClingApp.getInstance();
        // An empty package name gives false.
        final String strName = app.getPackageName();

        if (TextUtils.isEmpty(strName)) {
            return false;
        } else {
            return strName.equals("com.yunjktech.geheat");
        }
    }

    public static long getImageCacheSize(){
        // Sums the file sizes under the imgcache_cloud folder of the external files directory,
        // recursing into subfolders; 0 when the folder does not exist.
        final File cacheDir = new File(ClingCommonUtil.getContext().getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "imgcache_cloud");

        if (!cacheDir.exists() || !cacheDir.isDirectory())
            return 0;

        return ClingCommonUtil.getDirectorySize(cacheDir);
    }

    public static SpannableStringBuilder buildGrayTemperatureSpannable(double dValue) {
        return buildTemperatureSpannable(dValue, Color.GRAY);
    }

    public static String formatSteps(int nSteps) {
        // The step count with grouping separators, followed by the step unit.
        final DecimalFormat df       = new DecimalFormat("###,###");
        final String        strUnit  = ClingCommonUtil.getContext().getResources().getString(R.string.Text_Unit_Step);
        final String        strValue = String.format(Locale.US, "%s%s", df.format(nSteps), strUnit);

        return strValue;
    }

    /**
     * Deletes the temporary avatar files and the cache directory; returns the number of files found.
     */
    public static int clearAvatarCache(){
        // Only files whose names mark them as temporary avatars are deleted. The count returned is
        // every entry listed, deleted or not. File.delete does not remove a directory that still
        // has entries, so the final delete succeeds only when nothing else is left.
        final File cacheDir = new File(ClingCommonUtil.getContext().getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator+"imgcache_cloud");
        int nCount = 0;

        if (cacheDir.exists() && cacheDir.isDirectory()){
                    File [] files = cacheDir.listFiles();

            if (files != null && files.length > 0){
                for (File f: files){
                    if (f.isFile()){
                        String strPath = f.getName();
                        if (strPath != null && strPath.contains("geheat_avatar_temp")){
                            f.delete();
                        }
                    }
                }

                nCount = files.length;
            }

            cacheDir.delete();
        }

        return nCount;
    }

    public static SpannableStringBuilder buildGrayDistanceSpannable(double dValue) {
        // Time per kilometer via formatDistanceRatio, in grey.
        return buildDistanceSpannable(dValue, Color.GRAY);
    }

    public static String formatNumberInt(int nValue) {
        // Like formatCount, with grouping separators from the default locale and no unit.
        final DecimalFormat df       = new DecimalFormat("###,###");
        final String        strValue = String.format(Locale.US, "%s", df.format(nValue));

        return strValue;
    }

    public static SpannableStringBuilder buildPlainDistanceSpannable(double dValue) {
        // Color.WHITE is -1, which highlightUnits reads as no color, so only the unit size
        // changes.
        return buildDistanceAltSpannable(dValue, Color.WHITE);
    }

    public static String formatHeartRate(int nHeartRate) {
        // The integer rate, then the heart-rate unit.
        final Context ctx = ClingCommonUtil.getContext();
        final String strUnit = ctx.getResources().getString(R.string.Text_Unit_HeartRate);

        String strText = String.format(Locale.US, "%d%s", nHeartRate, strUnit);

        return strText;
    }

    public static SpannableStringBuilder buildPlainSpannable(double dValue) {
        // Color.WHITE equals -1, so the speed unit is resized but not recolored.
        return buildSpeedSpannable(dValue, Color.WHITE);
    }

    public static SpannableStringBuilder buildGrayIntSpannable(int nValue) {
        return buildIntSpannable(nValue, Color.GRAY);
    }

    public static SpannableStringBuilder buildGrayHeartRateSpannable(int nValue) {
        return buildHeartRateSpannable(nValue, Color.GRAY);
    }

    public static int getBloodPressureColor(int nLevel) {
        // Level 1 and unexpected levels get the normal color, matching getBloodPressureDotRes.
        int nId = R.color.bloodpressure_level_normal;

        switch(nLevel) {
        case 0:
            nId = R.color.bloodpressure_level_low;
            break;
        case 2:
            nId = R.color.bloodpressure_level_normalhigh;
            break;
        case 3:
            nId = R.color.bloodpressure_level_lighthigh;
            break;
        case 4:
            nId = R.color.bloodpressure_level_medhigh;
            break;
        case 5:
            nId = R.color.bloodpressure_level_criticalhigh;
            break;
        default:
            nId = R.color.bloodpressure_level_normal;
            break;
        }

        return nId;
    }

    public static String getHealthCategoryName(int nType){
        // Unknown types return an empty string rather than null; type 13 is the connection-state
        // title.
        final Context ctx = ClingCommonUtil.getContext();
        int nStrId = 0;

        switch (nType){
            case 0:
                nStrId = R.string.Text_Activity_HeartRate;
                break;
            case 1:
                nStrId = R.string.Text_Activity_Tempeture;
                break;
            case 2:
                nStrId = R.string.Text_Activity_Sleep;
                break;
            case 3:
                nStrId = R.string.Text_Activity_Steps;
                break;
            case 4:
                nStrId = R.string.Text_Activity_Calories;
                break;
            case 5:
                nStrId = R.string.Text_Activity_Distance;
                break;
            case 16:
                nStrId = R.string.weight;
                break;
            case 15:
                nStrId = R.string.Text_Activity_BloodPressure;
                break;
            case 13:
                nStrId = R.string.Txtv_Main2_SportTrailTile_ConnectStateTitle;
                break;
            default:
                return "";
        }

        return ctx.getResources().getString(nStrId);
    }

    public static int getHealthCategoryColor(int nType){
        // Resolved colors for the listed types; unknown types return 0, a transparent ARGB value.
        final Context ctx = ClingCommonUtil.getContext();
        int nId = 0;

        switch (nType){
            case 0:
                nId = R.color.tortavia_sports_chart_heartrate_down;
                break;
            case 1:
                nId = R.color.tortavia_sports_chart_temperature_down;
                break;
            case 2:
                nId = R.color.tortavia_sports_chart_sleep_down;
                break;
            case 3:
                nId = R.color.tortavia_sports_chart_move_down;
                break;
            case 4:
                nId = R.color.tortavia_sports_chart_calories_down;
                break;
            case 5:
                nId = R.color.tortavia_sports_chart_distance_down;
                break;
            case 16:
                nId = R.color.weight_record_green_pressed;
                break;
            case 15:
                nId = R.color.deeppink;
                break;
            default:
                return 0;
        }
        return ctx.getResources().getColor(nId);
    }

    public static int getChartColorDeep(int nCategory){
        final Context ctx = ClingCommonUtil.getContext();
        // -1 marks no deep color (heart rate, temperature and unknown categories) and is returned
        // as is, without a resource lookup.
        int nId = -1;

        switch (nCategory){
            case 3:
                nId = R.color.tortavia_sports_chart_move_deep;
                break;
            case 1:
                nId = -1;
                break;
            case 2:
                nId = R.color.tortavia_sports_chart_sleep_deep;
                break;
            case 0:
                nId = -1;
                break;
            case 4:
                nId = R.color.tortavia_sports_chart_calories_deep;
                break;
            case 5:
                nId = R.color.tortavia_sports_chart_distance_deep;
                break;
            case 15:
                nId = R.color.bloodpressure_chart_bg_deepcolor;
                break;
            case 14:
                nId = R.color.tortavia_checked_done;
                break;
            case 7:
                nId = R.color.bubbledetail_bg_run_endcolor;
                break;
            case 8:
                nId = R.color.tortavia_sports_chart_move_target;
                break;
        }
        return nId == -1? nId:ctx.getResources().getColor(nId);
    }

    public static int getChartColorLight(int nCategory){
        final Context ctx = ClingCommonUtil.getContext();
        // Unknown categories return white with alpha 100 of 255, about 39 percent opacity, instead
        // of a resource.
        int nId = R.color.tortavia_sports_chart_move_light;

        switch (nCategory){
            case 3:
            case 8:
                nId = R.color.tortavia_sports_chart_move_light;
                break;
            case 2:
                nId = R.color.tortavia_sports_chart_sleep_light;
                break;
            case 4:
                nId = R.color.tortavia_sports_chart_calories_light;
                break;
            case 5:
                nId = R.color.tortavia_sports_chart_distance_light;
                break;
            case 15:
                nId = R.color.bloodpressure_chart_bg_lightcolor;
                break;
            case 7:
                nId = R.color.bubbledetail_bg_run_startcolor;
                break;
            case 14:
                nId = R.color.trailpacechart_lightcolor;
                break;
            default:
                return Color.argb(100, 255, 255, 255);
        }

        return ctx.getResources().getColor(nId);
    }

    public static int getChartColorTarget(int nCategory){
        final Context ctx = ClingCommonUtil.getContext();
        // Resolved target colors; unknown categories return 0.
        int nId = R.color.tortavia_sports_chart_move_target;

        switch (nCategory){
            case 3:
                nId = R.color.tortavia_sports_chart_move_target;
                break;
            case 1:
                nId = R.color.tortavia_sports_chart_temperature_target;
                break;
            case 2:
                nId = R.color.tortavia_sports_chart_sleep_target;
                break;
            case 0:
                nId = R.color.tortavia_sports_chart_heartrate_target;
                break;
            case 4:
                nId = R.color.tortavia_sports_chart_calories_target;
                break;
            case 5:
                nId = R.color.tortavia_sports_chart_distance_target;
                break;
            case 15:
                nId = R.color.tortavia_font_black;
                break;
            case 16:
                nId = R.color.gray;
                break;
            default:
                return 0;
        }

        return ctx.getResources().getColor(nId);
    }

    public static int getChartColorNone(int nCategory){
        final Context ctx = ClingCommonUtil.getContext();
        // Only sleep has a none color; any other category returns 0.
        int nId = 0;

        switch (nCategory){
            case 2:
                nId = R.color.tortavia_sports_chart_sleep_none;
                break;
        }

        return nId == 0? nId:ctx.getResources().getColor(nId);
    }

    public static int getGradientBgRes(int nCategory){
        // Unresolved drawable ids for categories 0 to 6; others give 0.
        int gradientId = 0;

        switch (nCategory){
            case 5:
                gradientId = R.drawable.gradient_bg_distance;
                break;
            case 1:
                gradientId = R.drawable.gradient_bg_temperature;
                break;
            case 0:
                gradientId = R.drawable.gradient_bg_heartrate;
                break;
            case 2:
                gradientId = R.drawable.gradient_bg_sleep;
                break;
            case 3:
                gradientId = R.drawable.gradient_bg_move;
                break;
            case 4:
                gradientId = R.drawable.gradient_bg_calories;
                break;
            case 6:
                gradientId = R.drawable.gradient_bg_uv;
                break;
        }
        return gradientId;
    }

    public static String getHealthLevelName(int nLevel){
        // Levels 0 to 3 only; any other level gives null.
        String strName = null;
        final Context ctx = ClingCommonUtil.getContext();
        int nResId = 0;

        switch (nLevel){
            case 0:
                nResId = R.string.TEXT_USER_HEALTH_LEVEL_ENTRY;
                break;
            case 1:
                nResId = R.string.TEXT_USER_HEALTH_LEVEL_BASIC;
                break;
            case 2:
                nResId = R.string.TEXT_USER_HEALTH_LEVEL_ACTIVE;
                break;
            case 3:
                nResId = R.string.TEXT_USER_HEALTH_LEVEL_PROF;
                break;
        }

        if (nResId != 0){
            strName = ctx.getResources().getString(nResId);
        }

        return strName;
    }

    public static String getStepLevelText(int nLevelValue) {
        // Same 5000, 10000 and 17000 bands as getStepGroupIndex, so the text matches the bar
        // color.
        String strLevel = null;
        Context ctx = ClingCommonUtil.getContext();
        int     nId = 0;

        if (nLevelValue < 5000) {
            nId = R.string.Text_StepLevel_Sedentary;
        } else if (nLevelValue >= 5000 && nLevelValue < 10000) {
            nId = R.string.Text_StepLevel_Normal;
        } else if (nLevelValue >= 10000 && nLevelValue < 17000) {
            nId = R.string.Text_StepLevel_Active;
        } else if (nLevelValue >= 17000) {
            nId = R.string.Text_StepLevel_Training;
        }

        if (nId != 0) {
            strLevel = ctx.getResources().getString(nId);
        }

        return strLevel;
    }


    // ================================================================================
    // Other names the callers use for GeoUtil's map readers, and the readers GeoUtil lacks
    // ================================================================================

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asObjectMap(Map<String, ?> map) {
        // The unchecked cast only changes the static type; the readers receive the caller's own
        // map object.
        return (Map<String, Object>) map;
    }

    /**
     * Several names lead to the same inherited reader, so the behavior on a missing key or null
     * map is whatever getInt, getLong, getFloat, getMap and getMapList do.
     */
    public static int getMapInt(Map<String, ?> map, String key) { return getInt(asObjectMap(map), key); }
    public static int getIntFromMap(Map<String, ?> map, String key) { return getInt(asObjectMap(map), key); }
    public static int getIntegerValue(Map<String, ?> map, String key) { return getInt(asObjectMap(map), key); }
    public static long getMapLong(Map<String, ?> map, String key) { return getLong(asObjectMap(map), key); }
    public static float getMapFloat(Map<String, ?> map, String key) { return getFloat(asObjectMap(map), key); }
    public static String getMapString(Map<String, ?> map, String key) { return getString(map, key); }
    public static String getStringFromMap(Map<String, ?> map, String key) { return getString(map, key); }
    /**
     * A null map gives null, as does a missing key.
     */
    public static Object getValue(Map<String, ?> map, String key) { return map == null ? null : map.get(key); }
    public static Map<String, Object> getNestedMap(Map<String, ?> map, String key) { return getMap(asObjectMap(map), key); }
    public static Map<String, Object> getMapFromMap(Map<String, ?> map, String key) { return getMap(asObjectMap(map), key); }
    public static ArrayList<Map<String, Object>> getList(Map<String, ?> map, String key) { return getMapList(asObjectMap(map), key); }
    public static ArrayList<Map<String, Object>> getNestedList(Map<String, ?> map, String key) { return getMapList(asObjectMap(map), key); }
    public static ArrayList<Map<String, Object>> getListValue(Map<String, ?> map, String key) { return getMapList(asObjectMap(map), key); }
    public static ArrayList<Map<String, Object>> getArrayList(Map<String, ?> map, String key) { return getMapList(asObjectMap(map), key); }

    /**
     * A Boolean value, a number other than 0, or the text "true" (any case) or "1" gives true.
     */
    public static boolean getBoolean(Map<String, ?> map, String key) {
        // 2.5 gives true, the text "yes" gives false, and a missing key or null map gives false.
        final Object value = map == null ? null : map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    /**
     * All seven names delegate to the inherited cast helper with the caller's target type.
     */
    public static <T> T toList(Object value) { return cast(value); }
    public static <T> T toMap(Object value) { return cast(value); }
    public static <T> T asMap(Object value) { return cast(value); }
    public static <T> T castObject(Object value) { return cast(value); }
    public static <T> T convertObject(Object value) { return cast(value); }
    public static <T> T unwrapObject(Object value) { return cast(value); }
    public static <T> T unwrapValue(Object value) { return cast(value); }

    public static String toJsonString(Object value) {
        // A null value gives null; otherwise a new Gson with complex map keys serializes it, as
        // toJson does for maps.
        return value == null ? null : new GsonBuilder().enableComplexMapKeySerialization().create().toJson(value);
    }

    // ================================================================================
    // Screen sizes
    // ================================================================================

    public static int dp2px(float dp) { return dpToPx(dp); }
    /**
     * Both delegate to the inherited dpToPx.
     */
    public static int dpToPixels(float dp) { return dpToPx(dp); }

    public static DisplayMetrics getDisplayMetrics() {
        // Uses the application context's metrics, whereas the overload below uses the activity's.
        return getContext().getResources().getDisplayMetrics();
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        return activity.getResources().getDisplayMetrics();
    }

    /**
     * A text size in sp as pixels, as TextAppearanceSpan takes it.
     */
    public static int spToPx(float sp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 9 sp at scaledDensity 3.0
        // gives 27, and at 2.75 gives (int)25.25 = 25. scaledDensity includes the user's font
        // scale.
        return (int) (sp * getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int sp2px(float sp) { return spToPx(sp); }
    /**
     * Every span builder in this class sizes text through this name, so span sizes are sp scaled
     * with the user's font setting.
     */
    public static int getTextSize(float sp) { return spToPx(sp); }
    public static int scaleTextSize(float sp) { return spToPx(sp); }

    /**
     * Both hide the keyboard for the given field's window.
     */
    public static void hideSoftKeyboard(Context context, EditText v) { hideKeyboard(context, v); }
    public static void hideSoftInput(Context context, EditText v) { hideKeyboard(context, v); }

    // ================================================================================
    // The build flavour and the stored data
    // ================================================================================

    /** The cloud health flavour is the geheat package. */
    public static boolean isCloudHealthBuild() { return isPackageGeheat(); }
    /**
     * Every cloud name maps to the same package check.
     */
    public static boolean isCloudVersion() { return isPackageGeheat(); }
    public static boolean isCloudPackage() { return isPackageGeheat(); }
    public static boolean isCloudHealthPackage() { return isPackageGeheat(); }
    public static boolean isCloudApp() { return isPackageGeheat(); }

    /** The flag that refreshGoogleMapFlag keeps. */
    public static boolean isUseGoogleMap() { return AppState.getInstance().googleMapEnabled; }
    /**
     * Reads the same AppState flag that refreshGoogleMapFlag maintains.
     */
    public static boolean isGoogleMapEnabled() { return isUseGoogleMap(); }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(getContext());
    }

    public static boolean isCurrentUser(int userId) {
        // Compares with AppState.getUserId, whereas isCurrentDevice compares with
        // getCurrentUserId.
        return userId == AppState.getInstance().getUserId();
    }

    /**
     * Alias of formatNumber.
     */
    public static String formatNumberDefault(double dValue) { return formatNumber(dValue); }

    static void saveIntSetting(int nKey, int nValue) {
        // The key is "setting" followed by the number, so key 2 is stored as "setting2".
        ClingSharedPreferenceUtil.getInstance().putInt("setting" + nKey, nValue);
    }

    public static long getDirectorySize(File dir) {
        long size = 0;
        // listFiles returns null for a non-directory or unreadable folder, which adds nothing.
        // Subfolders are summed recursively.
        final File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getDirectorySize(f) : f.length();
            }
        }
        return size;
    }

    /** The stored day total of lTime's day; an empty one (zeros) while none is stored, so screens can read it as is. */
    public static DaySummary getDaySummary(long lTime) {
        // The lookup key is the day start of lTime, so any time within the day finds the same
        // record.
        DaySummary day = ClingDatabase.getInstance().getDayTotalByStart(TimeUtils.getDayStart(lTime));
        return day != null ? day : new DaySummary();
    }

    /**
     * The month of lTime as one summary: the day totals added up, heart rate and temperatures
     * averaged over the days that have them. Null when no day of the month is stored.
     */
    public static DaySummary getMonthSummary(long lTime) {
        final long begin = TimeUtils.getMonthStart(lTime);
        final TreeSet<DaySummary> days = ClingDatabase.getInstance().getDayTotalsBetween(begin, TimeUtils.getNextMonthStart(lTime));
        // No stored day in the month gives null, which getDailyChartValues skips as 0.
        if (days == null || days.isEmpty()) {
            return null;
        }
        final DaySummary month = new DaySummary();
        month.beginTime = begin;
        int hrDays = 0, tempDays = 0;
        for (DaySummary d : days) {
            month.stepTotal += d.stepTotal;
            month.caloriesTotal += d.caloriesTotal;
            month.caloriesSport += d.caloriesSport;
            month.caloriesMetabolism += d.caloriesMetabolism;
            month.distanceTotal += d.distanceTotal;
            month.sleepTotal += d.sleepTotal;
            month.sportsTimeTotal += d.sportsTimeTotal;
            // Heart rate is averaged only over days with a positive rate: days of 60, 0 and 70
            // give 130 / 2 = 65.
            if (d.heartRate > 0) {
                month.heartRate += d.heartRate;
                hrDays++;
            }
            // A day counts toward both temperature averages when either temperature is positive,
            // and both readings are added for it.
            if (d.skinTemperature > 0 || d.wristTemperature > 0) {
                month.skinTemperature += d.skinTemperature;
                month.wristTemperature += d.wristTemperature;
                tempDays++;
            }
        }
        month.heartRate = hrDays > 0 ? month.heartRate / hrDays : 0;
        month.skinTemperature = tempDays > 0 ? month.skinTemperature / tempDays : 0;
        month.wristTemperature = tempDays > 0 ? month.wristTemperature / tempDays : 0;
        return month;
    }


    /**
     * Splits the text into runs of digits (with their decimal point) and runs of other
     * characters, e.g. "7h30min" into "7", "h", "30", "min", for buildSegmentedText to size and
     * colour one by one.
     */
    static ArrayList<String> extractUnitList(String strSrc) {
        // An empty string gives an empty list, because the loop starts at 1 and never runs. The
        // decimal point counts as a number character, so "3.5km" splits into "3.5" and "km".
        final ArrayList<String> alPart = new ArrayList<String>();
        int start = 0;
        for (int i = 1; i <= strSrc.length(); ++i) {
            if (i == strSrc.length() || isNumberChar(strSrc.charAt(i)) != isNumberChar(strSrc.charAt(i - 1))) {
                alPart.add(strSrc.substring(start, i));
                start = i;
            }
        }
        return alPart;
    }

    private static boolean isNumberChar(char c) {
        // Digits and '.' form one class, everything else the other.
        return (c >= '0' && c <= '9') || c == '.';
    }

    /** The bytes the drawable's bitmap takes, as the image cache counts its size. */
    public static int getByteSize(BitmapDrawable drawable) {
        final Bitmap bitmap = drawable.getBitmap();
        // A drawable without a bitmap counts as 0 bytes.
        return bitmap == null ? 0 : bitmap.getByteCount();
    }

    /**
     * Alias of isDigitsOnly.
     */
    public static boolean isAllDigits(String strText) { return isDigitsOnly(strText); }

    /** Indoor trails have no distance of their own. */
    public static boolean isTrailWithoutDistance(int nTrailType) { return isIndoorSportType(nTrailType); }

    /**
     * Alias of the inherited region check.
     */
    public static boolean isChinaPackage() { return isChinaRegion(); }

    /** The debug switch of the sandbox settings: debug toasts and the band's debug data. */
    public static boolean isDeviceFeatureEnabled() { return GeoUtil.debugMode; }

    /** Any package but the main one is a customised build. */
    public static boolean isCustomPackage() { return !isPackageMain(); }
    /**
     * Both aliases return the inverse of isPackageMain.
     */
    public static boolean isPackageAlternate() { return !isPackageMain(); }
    public static boolean isAlternateBuild() { return !isPackageMain(); }

    /** The ETE health build keeps its own server address, entered on the login page. */
    public static boolean isServerConfigBuild() { return isPackageEtehealth(); }

    /** Pages a trinket has no data for show a disabled picture instead. */
    public static boolean shouldShowDisablePage() { return GeoUtil.isTrinketDevice(); }

    /**
     * Text of only whitespace counts as empty, as does null.
     */
    public static boolean isEmptyString(String str) { return str == null || str.trim().length() == 0; }
    /**
     * Alias of isEmptyString.
     */
    public static boolean isIgnoredValue(String str) { return isEmptyString(str); }
    /**
     * Trims before comparing, so " null " matches. A null argument throws, unlike isEmptyString.
     */
    public static boolean isReservedValue(String str) { return "null".equalsIgnoreCase(str.trim()); }

    /** The time of the user's last touch. */
    public static void recordTouch() {
        // Stores the wall-clock time in milliseconds on the ImageCacheManager singleton.
        ImageCacheManager.getInstance().runTime = System.currentTimeMillis();
    }

    public static int getStatusBarHeight() {
        final Resources res = getContext().getResources();
        // Looks up the platform's status_bar_height dimension by name; 0 when that resource is not
        // found.
        final int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The app's folder on the external storage, where downloads go. */
    public static String getSdCardPath() {
        final File dir = getContext().getExternalFilesDir(null);
        // Falls back to the internal files folder when external storage gives no folder.
        return (dir != null ? dir : getContext().getFilesDir()).getAbsolutePath();
    }

    /** The app's private files folder, ending in a separator. */
    public static String getAppFilesDir() {
        // The trailing separator lets callers append a file name directly.
        return getContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    /** The picture cut to a circle, as PNG bytes; null when the bytes are no picture. */
    public static byte[] getRoundImageBytes(byte[] data) {
        // Data that does not decode to a bitmap returns null; data itself must not be null.
        final Bitmap src = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
        if (src == null) {
            return null;
        }
        final int size = Math.min(src.getWidth(), src.getHeight());
        final Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final android.graphics.Canvas canvas = new android.graphics.Canvas(out);
        final android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        // A filled circle with the shorter side as its diameter is drawn first. SRC_IN then keeps
        // only the image pixels inside it. A 300x200 image gives a 200x200 PNG centered with (200
        // - 300) / 2 = -50, so 50 columns are cut on each side.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, (size - src.getWidth()) / 2f, (size - src.getHeight()) / 2f, paint);
        final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        out.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /**
     * Alias of the inherited getMap.
     */
    public static Map<String, Object> getSubMap(Map<String, ?> map, String key) { return getMap(asObjectMap(map), key); }

    /** The texts of the list under key; null when there is none. */
    public static ArrayList<String> getStringList(Map<String, ?> map, String key) {
        // Anything other than a List under the key gives null. Null items stay null and other
        // items become their toString.
        final Object value = map == null ? null : map.get(key);
        if (!(value instanceof java.util.List)) {
            return null;
        }
        final ArrayList<String> list = new ArrayList<String>();
        for (Object item : (java.util.List<?>) value) {
            list.add(item == null ? null : item.toString());
        }
        return list;
    }

    /** The phone's id that the server ties captcha requests to. */
    public static String getUdid(Context context) {
        // Returns the Settings.Secure.ANDROID_ID value for this device.
        return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /** Sign-up by phone number (an SMS code) is offered in China only. */
    public static boolean isPhoneSignUpHidden() { return !isChinaRegion(); }

    /** A trinket shows only the device card on the home screen. */
    public static boolean isSimpleMode() { return GeoUtil.isTrinketDevice(); }
    /**
     * Alias of isSimpleMode.
     */
    public static boolean isSimpleSetupMode() { return isSimpleMode(); }

    /** The home tiles the user's health index shows (HealthScoreCalculator's bits). */
    public static boolean isHeartRateTileEnabled() { return HealthScoreCalculator.isHeartRateEnabled(HealthScoreCalculator.getHealthIndexBits()); }
    /**
     * Each tile flag tests one bit of the same HealthScoreCalculator bit set.
     */
    public static boolean isSkinTempTileEnabled() { return HealthScoreCalculator.isSkinTempEnabled(HealthScoreCalculator.getHealthIndexBits()); }
    public static boolean isTileType6Enabled() { return HealthScoreCalculator.isTileType6Enabled(HealthScoreCalculator.getHealthIndexBits()); }
    public static boolean isTileType9Enabled() { return HealthScoreCalculator.isTileType9Enabled(HealthScoreCalculator.getHealthIndexBits()); }

    /** The user has arranged today's health items. */
    public static boolean hasSavedHealthOrder() {
        // Today's health order counts as saved only when the stored list is non-empty.
        final ArrayList<Integer> order = ClingSharedPreferenceUtil.getInstance().getTodayHealthOrder();
        return order != null && order.size() > 0;
    }

    /**
     * VOC data is offered only when the bound device is a VOC device.
     */
    public static boolean hasVocData() { return GeoUtil.isVocDevice(); }

    public static Bitmap getImageBitmap(ImageView view) {
        // A null view or a drawable that is not a BitmapDrawable gives null.
        final android.graphics.drawable.Drawable drawable = view == null ? null : view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** A text size in sp grown or shrunk with the screen width, against the 360 dp design. */
    public static float scaleSp(float sp) {
        // Scales by the screen width in dp over 360: a 1080-pixel screen at density 3 is 360 dp
        // and keeps the size; 1440 pixels at density 3 is 480 dp and turns 12 sp into 16.
        final DisplayMetrics dm = getDisplayMetrics();
        return sp * (dm.widthPixels / dm.density) / 360f;
    }

    /**
     * Heart rate zone bounds for the age and gender (1 = woman): 50, 60, 70, 80 and 90 percent
     * of the maximum rate (220, for women 226, less the age), and the maximum.
     */
    public static int[] getAgeGenderRanges(int age, int gender) {
        // Integer arithmetic truncates. A 30-year-old with gender other than 1 has max 190, giving
        // bounds 95, 114, 133, 152, 171 and 190.
        final int max = (gender == 1 ? 226 : 220) - age;
        return new int[] {max * 50 / 100, max * 60 / 100, max * 70 / 100, max * 80 / 100, max * 90 / 100, max};
    }

    /** The day's health score: the mean of the item scores, each counted up to 100. */
    public static float computeHealthScore(float heartRate, float skinTemp, float sleep, float calories, float steps) {
        // Caps each item at 100 so one high item cannot pull the mean over 100; negative items are
        // not raised. 100, 80, 120, 60 and 90 give (100 + 80 + 100 + 60 + 90) / 5 = 86.
        return (Math.min(heartRate, 100f) + Math.min(skinTemp, 100f) + Math.min(sleep, 100f)
                + Math.min(calories, 100f) + Math.min(steps, 100f)) / 5f;
    }

    /**
     * CRC-16/CCITT (polynomial 0x1021, most significant bit first) over data[0..length), starting
     * from init; a firmware file carries it in its last two bytes.
     */
    public static int computeCrc(byte[] data, int length, int init) {
        // The register is kept to 16 bits. Each byte is xored into the high byte, and each of
        // eight shifts applies the polynomial when the top bit falls out. length may be below
        // data.length so the trailing checksum bytes are left out of the sum.
        int crc = init & 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }

    /** Compares dotted version numbers part by part: below 0, 0 or above 0. */
    public static int compareVersion(String a, String b) {
        // split takes a regular expression, hence the escaped dot.
        final String[] pa = a.split("\\.");
        final String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Missing or non-numeric parts count as 0, so "1.2" equals "1.2.0". Parts compare as
            // numbers, so "1.10" is above "1.9".
            final int va = i < pa.length && isDigitsOnly(pa[i]) ? Integer.parseInt(pa[i]) : 0;
            final int vb = i < pb.length && isDigitsOnly(pb[i]) ? Integer.parseInt(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Alias of getCurrentDeviceIcon.
     */
    public static int getDeviceIconResId() { return getCurrentDeviceIcon(); }

    /** The heart rate at percent of the user's maximum (220 less the age). */
    public static int getHeartRateAtPercent(int age, int gender, int percent) {
        // gender is not used, unlike in getAgeGenderRanges: age 30 at 70 percent gives 190 * 70 /
        // 100 = 133.
        return (220 - age) * percent / 100;
    }

    public static String formatFileSize(long bytes) {
        // Below 1024 the raw byte count is shown; 1023 gives "1023 B" and 1536 gives "1.5 KB".
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    /** The view as drawn now, in a bitmap of its size. */
    public static Bitmap viewToBitmap(View view) {
        // createBitmap rejects a zero size, so the bitmap is at least 1x1; a view not yet laid out
        // gives a blank 1x1 bitmap.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /** The minutes that hold a blood oxygen reading, as chart samples. */
    public static ArrayList<com.tortavia.cling.model.ChartSample> toChartSamples(ArrayList<MinuteData> minutes) {
        // Keeps only minutes with a positive blood-oxygen value; a null list gives an empty one.
        final ArrayList<com.tortavia.cling.model.ChartSample> samples = new ArrayList<com.tortavia.cling.model.ChartSample>();
        if (minutes != null) {
            for (MinuteData minute : minutes) {
                if (minute.spo2 > 0) {
                    final com.tortavia.cling.model.ChartSample sample = new com.tortavia.cling.model.ChartSample();
                    sample.timestamp = minute.timeStamp;
                    sample.spo2 = minute.spo2;
                    sample.pulse = minute.heartRate;
                    samples.add(sample);
                }
            }
        }
        return samples;
    }

    /**
     * Alias of getSdCardPath.
     */
    public static String getStorageRoot() { return getSdCardPath(); }

    /** A new app version is downloaded by itself only over Wi-Fi. */
    public static boolean isAutoDownloadAllowed() { return NetworkUtils.isWifiConnected(getContext()); }

    /** The whole file, or null when it can't be read. */
    public static byte[] readFileBytes(String path) {
        try {
            // Reads the whole file into memory at once.
            return java.nio.file.Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies the file; false when it can't be read or written. */
    public static boolean copyFile(String from, String to) {
        try {
            // REPLACE_EXISTING overwrites an existing target instead of failing.
            java.nio.file.Files.copy(new File(from).toPath(), new File(to).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The social pages belong to the main app. */
    public static boolean isSocialEnabled() { return isPackageMain(); }

    /** A band that records sports (a trail) has sport data for the home tile. */
    public static boolean hasSportData() { return GeoUtil.hasTrailSupport(); }

    /**
     * The skin temperature score of the day of lTime: 100 while the day's skin temperature lies in
     * the normal 31 to 35 degrees, 20 less for each degree outside, not below 0; 0 without a
     * reading.
     */
    public static float getSkinTempValue(long lTime) {
        // getDaySummary never returns null, so a missing day is caught by the zero-temperature
        // test.
        final DaySummary ds = getDaySummary(lTime);
        if (ds == null || ds.skinTemperature <= 0) {
            return 0;
        }
        // 29.5 degrees is 1.5 below 31 and gives 100 - 30 = 70; 36 is 1 above 35 and gives 80; 40
        // gives 0 after the floor.
        final float off = ds.skinTemperature < 31f ? 31f - ds.skinTemperature : Math.max(0f, ds.skinTemperature - 35f);
        return Math.max(0f, 100f - 20f * off);
    }

    /**
     * The sports (timeline records) that end in [start, end], oldest first. Every caller asks for
     * the whole day's records (true); the store keeps only this phone's records.
     */
    public static TreeSet<SportActivity> getSportActivities(long start, long end, boolean bAll) {
        // bAll is not passed on; the database is asked only for sports ending between start and
        // end.
        return ClingDatabase.getInstance().getSportsByEndTime(start, end);
    }


    /** Moving averages over 3, 5 or 7 neighbouring values; at the ends, over the values that exist. */
    public static void smoothThreePoints(double[] in, double[] out, int count) {
        // half = 1 averages up to three neighbors.
        smoothPoints(in, out, count, 1);
    }

    public static void smoothFivePoints(double[] in, double[] out, int count) {
        // half = 2 averages up to five neighbors.
        smoothPoints(in, out, count, 2);
    }

    public static void smoothSevenPoints(double[] in, double[] out, int count) {
        // half = 3 averages up to seven neighbors.
        smoothPoints(in, out, count, 3);
    }

    /**
     * Sums the window [i - half, i + half] clipped to [0, count - 1] and divides by the values
     * actually summed. With half 1, {3, 6, 9} gives {4.5, 6, 7.5}. in and out must be different
     * arrays, because each out value is written while later positions still read from in.
     */
    private static void smoothPoints(double[] in, double[] out, int count, int half) {
        for (int i = 0; i < count; i++) {
            double sum = 0;
            int n = 0;
            for (int j = Math.max(0, i - half); j <= Math.min(count - 1, i + half); j++) {
                sum += in[j];
                n++;
            }
            out[i] = sum / n;
        }
    }

    /** The cloud build's light pages get the light world mask on maps. */
    public static boolean isLightMask() {
        // The light mask follows the cloud package check.
        return isPackageGeheat();
    }

    /** Track correction is the map maker's online service: only with a network. */
    public static boolean isTraceAvailable() {
        // Track correction is offered only while the network is available.
        return isNetworkAvailable();
    }

    /** Types 10 to 16 and 1001 show speed in km/h instead of pace. */
    public static boolean isSpeedSport(int sportType) {
        // && binds tighter than ||, so this reads (10 <= type <= 16) or type == 1001.
        return sportType >= 10 && sportType <= 16 || sportType == 1001;
    }

    /** Drops points with no valid position (both coordinates within 0.01 of 0, or out of range). */
    public static ArrayList<AddressModel> filterTrack(ArrayList<AddressModel> points) {
        ArrayList<AddressModel> kept = new ArrayList<>();
        if (points != null) {
            for (AddressModel p : points) {
                // A point is dropped only when both coordinates are within 0.01 of 0: (0.005,
                // 0.002) is dropped, (0.005, 20) is kept.
                boolean zero = Math.abs(p.latitude) <= 0.01 && Math.abs(p.longitude) <= 0.01;
                // Latitude beyond 90 or longitude beyond 180, in either direction, is also
                // dropped. A null list gives an empty one.
                if (!zero && Math.abs(p.latitude) <= 90 && Math.abs(p.longitude) <= 180) {
                    kept.add(p);
                }
            }
        }
        return kept;
    }

    /** Meters rounded to the given number of fraction digits. */
    public static double convertDistance(int fractionDigits, float meters) {
        // new BigDecimal(float) holds the float's exact binary value, so 1.005f, stored slightly
        // below 1.005, rounds to 1.0 at two digits.
        return new java.math.BigDecimal(meters).setScale(fractionDigits, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    /** The navigation bar's context menu; the trail pages have no handler for it, so it stays off. */
    public static boolean isNavMenuEnabled() {
        return false;
    }

    /** Stops the location updates of the service (share/save of a trail). */
    public static void stopLocationService(ClingLocationService locationService) {
        // A null service does nothing.
        if (locationService != null) {
            locationService.stopLocation();
        }
    }

    /** Starts the map's location updates when location is on, else stops them. */
    public static void setLocationEnabled(ClingLocationService locationService, boolean enabled) {
        // A null service does nothing.
        if (locationService == null) {
            return;
        }
        if (enabled) {
            locationService.startAmapLocation();
        } else {
            locationService.stopLocation();
        }
    }


    /** The text of the sandbox's debug e-mails: app version, phone, band and user. */
    public static String getEmailBody() {
        final Context ctx = getContext();
        String version = "";
        try {
            // An unknown package name leaves the version empty.
            version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        final AppState st = AppState.getInstance();
        return "App: " + ctx.getPackageName() + " " + version
                + "\nPhone: " + android.os.Build.MODEL + ", Android " + android.os.Build.VERSION.RELEASE
                + "\nBand: " + st.modelName + ", serial " + st.serialNumber
                + "\nUser: " + st.getUserId();
    }

    /**
     * Delegates to the inherited getHeartRateZones.
     */
    public static int[] getHrZoneMetrics(int age, int restingHeartRate) { return getHeartRateZones(age, restingHeartRate); }

    /** The text with its digits and units sized (nTextSize) and coloured (-1 keeps the colour). */
    public static SpannableStringBuilder toSpannable(String text, int nTextSize, int nColor) { return buildHighlightedText(text, nTextSize, nColor); }
    /**
     * Alias of buildHighlightedText.
     */
    public static SpannableStringBuilder buildSizedSpan(String text, int nTextSize, int nColor) { return buildHighlightedText(text, nTextSize, nColor); }
    /**
     * Despite the name, the value is formatted as a duration through buildDurationSpannable.
     */
    public static SpannableStringBuilder formatLongValue(long lValue, int nColor) { return buildDurationSpannable(lValue, nColor); }

    /** The cached server data is old: screens fetch again (GeoUtil keeps when it was refreshed). */
    public static boolean needsRefresh() { return GeoUtil.isNetworkStale(); }

    /**
     * Alias of buildHighlightedText.
     */
    public static SpannableStringBuilder styleNumberText(String text, int nTextSize, int nColor) { return buildHighlightedText(text, nTextSize, nColor); }

    /** The distance between two screen points, in pixels. */
    public static float getPointDistance(Point a, Point b) {
        // Math.hypot avoids overflow in the squares: (0,0) to (3,4) gives 5.
        return (float) Math.hypot(b.x - a.x, b.y - a.y);
    }

    /** The control point of a smooth arc from p0 to p1 (the middle moved up across the segment by half its length times scale); null for equal points. */
    public static ArrayList<Point> computeControlPoints(Point p0, Point p1, float scale) {
        // Equal points return null, because the normal would need a division by zero.
        float d = getPointDistance(p0, p1);
        if (d <= 0) {
            return null;
        }
        // The unit normal (dy, -dx) / d is flipped when needed so its y part is never positive,
        // which points up on screen axes where y grows downward.
        float nx = (p1.y - p0.y) / d;
        float ny = -(p1.x - p0.x) / d;
        if (ny > 0) {
            nx = -nx;
            ny = -ny;
        }
        // The control point is the midpoint moved h = d / 2 * scale along the normal. For p0
        // (0,0), p1 (100,0) and scale 0.5 the normal is (0, -1), h is 25, and the point is (50,
        // -25).
        float h = d / 2f * scale;
        ArrayList<Point> controls = new ArrayList<>();
        controls.add(new Point(Math.round((p0.x + p1.x) / 2f + nx * h), Math.round((p0.y + p1.y) / 2f + ny * h)));
        return controls;
    }

    // The forms the home screen's tiles (baseview ClingMain2*) call, each delegating to core's own.
    /** The app keeps metric units only: nothing to check. */
    public static void checkUnitSystem() { }
    /**
     * Narrows to float and formats with two decimals, or as a whole number when they round to .00.
     */
    public static String formatDecimal(double d) { return formatDecimal2((float) d); }
    /**
     * Same as formatValueDefault with the type first.
     */
    public static String formatDecimal(int type, double d) { return formatValueDefault(type, d); }
    /**
     * color is not used; the result is plain text from TimeUtils.formatHourMinuteCn.
     */
    public static String formatDuration(long seconds, int color) { return TimeUtils.formatHourMinuteCn(seconds); }
    /**
     * Alias of formatValueDefault.
     */
    public static String formatTypeValue(int type, double value) { return formatValueDefault(type, value); }
    /**
     * Step count with the step unit styled in the given color.
     */
    public static SpannableStringBuilder formatIntValue(int value, int color) { return buildIntSpannable(value, color); }
    /**
     * Unlike the one-argument formatCalories, this returns a span with the calorie unit restyled.
     */
    public static SpannableStringBuilder formatCalories(double value, int color) { return buildCaloriesSpannable(value, color); }
    /**
     * Unlike the one-argument formatDistance, this returns kilometers as a span with the unit
     * restyled.
     */
    public static SpannableStringBuilder formatDistance(double value, int color) { return buildValueSpannable(value, color); }
    /** The seconds from start to end (0 when end is not after start). */
    public static long getTimeSpan(long start, long end, boolean mainNumber) { return Math.max(0L, end - start); }

    // The forms the area screens call (session 2), on core's and the sdk's own members.

    /** The level the health evaluation recommends: 0 to 3 by quarters of the full score (30 pages of 0 to 4 points). */
    public static int getChallengeLevelByScore(int score) {
        // Integer division by 30, clamped to 0 to 3: 0 to 29 gives 0, 60 gives 2, and 120, the
        // full 30 pages times 4 points, gives 3.
        return Math.max(0, Math.min(3, score / 30));
    }

    /** Points of an answer on a page of the health evaluation: its place in the list, 0 to 4 (none chosen: 0); the row (answer set) does not change the scale. */
    public static int getScoreValue(int page, int row, int answer) {
        // page and row are not used; the answer is clamped to 0 to 4, so -1 gives 0 and 7 gives 4.
        return Math.max(0, Math.min(4, answer));
    }

    /** A sideways (landscape) photo turned upright by a quarter turn; others, and null, unchanged. */
    public static Bitmap fixBitmapOrientation(Bitmap bitmap) {
        // Square and portrait bitmaps, and null, come back unchanged; only a width greater than
        // the height is rotated 90 degrees through ImageLoader.
        if (bitmap == null || bitmap.getWidth() <= bitmap.getHeight()) {
            return bitmap;
        }
        return ImageLoader.rotateBitmap(bitmap, 90);
    }

    /**
     * Alias of buildTwoSizedText with value and unit in pairs.
     */
    public static SpannableStringBuilder formatTwoValuesWithUnits(String value1, String unit1, int size1, String value2, String unit2, int size2) { return buildTwoSizedText(value1, unit1, size1, value2, unit2, size2); }
    /**
     * Alias of buildSizedText; only the value gets the size.
     */
    public static SpannableStringBuilder formatValueWithUnit(String value, String unit, int size) { return buildSizedText(value, unit, size); }
    /**
     * Alias of buildSizedText.
     */
    public static SpannableStringBuilder buildValueWithUnit(String value, String unit, int size) { return buildSizedText(value, unit, size); }

    /** The day's stored health index of lTime's day (null without one). */
    public static com.tortavia.clingsdk.model.HealthIndexData getHealthIndexData(long lTime) { return ClingDatabase.getInstance().getHealthIndex(lTime); }

    /** The stored health index of lTime's day (0 without one). */
    public static int getHealthIndex(long lTime) {
        // Reads the stored record for lTime and returns its overall index, or 0 when there is
        // none.
        com.tortavia.clingsdk.model.HealthIndexData data = getHealthIndexData(lTime);
        return data == null ? 0 : data.mnHealthIndex;
    }

    /** One score of a day's health index: 0 heart rate, 1 skin temperature, 2 sleep, 3 steps, 4 calories, else the index itself. */
    public static int getHealthIndexValue(int scoreType, com.tortavia.clingsdk.model.HealthIndexData data) {
        // data must not be null; unknown score types return the overall index.
        switch (scoreType) {
            case 0: return data.mnIndexHeartrate;
            case 1: return data.mnIndexTemp;
            case 2: return data.mnIndexSleep;
            case 3: return data.mnIndexStep;
            case 4: return data.mnIndexCalories;
            default: return data.mnHealthIndex;
        }
    }

    // The health tiles (ids 0, 1, 2-4, 6, 9, 15), under the names the tile lists call; a *FeatureEnabled name asks the bound band.
    public static boolean isBasicFeatureEnabled() { return !isDeviceWithoutHeartRate(); }
    /**
     * canShowStepTile answers with the heart-rate tile flag; the caller gets exactly that bit.
     */
    public static boolean canShowStepTile() { return isHeartRateTileEnabled(); }
    /**
     * Both heart-rate names return the same tile flag.
     */
    public static boolean isHeartRateSupported() { return isHeartRateTileEnabled(); }
    public static boolean isHeartRateEnabled() { return isHeartRateTileEnabled(); }
    /**
     * Answers with the inherited skin-temperature support check.
     */
    public static boolean isStepFeatureEnabled() { return supportsSkinTemperature(); }
    /**
     * canShowExerciseTile answers with the skin-temperature tile flag.
     */
    public static boolean canShowExerciseTile() { return isSkinTempTileEnabled(); }
    /**
     * All these temperature names return the same tile flag.
     */
    public static boolean isSkinTempSupported() { return isSkinTempTileEnabled(); }
    public static boolean isTemperatureSupported() { return isSkinTempTileEnabled(); }
    public static boolean isTempEnabled() { return isSkinTempTileEnabled(); }
    public static boolean isTempChartEnabled() { return isSkinTempTileEnabled(); }
    /** Charts' sleep, steps and calories items and its editor: every band the app pairs counts them. */
    public static boolean isExtendedFeatureEnabled() { return true; }
    /**
     * Alias of hasSavedHealthOrder.
     */
    public static boolean hasCustomTileOrder() { return hasSavedHealthOrder(); }
    /**
     * UV support comes from the inherited check, and the tile flag from the health index bits.
     */
    public static boolean isUvFeatureEnabled() { return isUvSupported(); }
    public static boolean canShowUvTile() { return isTileType6Enabled(); }
    /**
     * VOC support comes from the inherited check, and the tile flag from the health index bits.
     */
    public static boolean isVocFeatureEnabled() { return isVocSupported(); }
    public static boolean canShowVocTile() { return isTileType9Enabled(); }
    /**
     * Both names return the inherited blood-pressure check.
     */
    public static boolean isBloodPressureFeatureEnabled() { return isBpEnabled(); }
    public static boolean hasBpFeature() { return isBpEnabled(); }
    /**
     * Sensor presence is a separate inherited check from the feature flag above.
     */
    public static boolean hasBpSensor() { return isBpSensorPresent(); }
    /**
     * Alias of the inherited wrist-temperature check.
     */
    public static boolean prefersWristTemperature() { return reportsWristTemperature(); }
    /**
     * Alias of the inherited body-temperature check.
     */
    public static boolean isBodyTempMode() { return isBodyTemperatureSupported(); }

    // The stored minutes of a span, counted as MinuteDataStats counts a list of them.
    public static long countType2Seconds(long start, long end) { return MinuteDataStats.countType2Seconds(ClingDatabase.getInstance().getMinuteDataRange(start, end)); }
    public static long countType3Seconds(long start, long end) { return MinuteDataStats.countType3Seconds(ClingDatabase.getInstance().getMinuteDataRange(start, end)); }
    public static long countStatusAboveOneSeconds(long start, long end) { return MinuteDataStats.countStatusAboveOneSeconds(ClingDatabase.getInstance().getMinuteDataRange(start, end)); }
    /**
     * The difference is cast to int, so it is exact only for spans within int range.
     */
    public static int getElapsedSeconds(long start, long end) { return (int) (end - start); }

    // Chart type 13 is the band's connected time (its tile opens the map detail list).

    /** The day's sleep as a percent of the sleep goal (0 without a goal). */
    public static float getSleepPercent(long lTime) {
        // Same result as getSleepTarget. The ds null test never fails, because getDaySummary
        // returns an empty summary instead of null.
        double target = getProfileValue(2, lTime);
        DaySummary ds = getDaySummary(lTime);
        return target > 0 && ds != null ? (float) (ds.sleepTotal * 100.0 / target) : 0f;
    }
}
