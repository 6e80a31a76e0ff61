/*
 * Holds the summary of one activity read from a key-value map: start and end timestamps, total
 * calories, total distance and an image string. The map constructor fills the fields through
 * parse, and the no-arg constructor leaves them at their Java defaults.
 */
package com.tortavia.cling.model;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.Map;

/**
 describe: 活动概要
 {**************通用的活动概要格式************************
 "starttime":1477372800,	#开始时间戳
 "endtime": 1474348909,		#结束时间戳
 "totalcalories":747,		#消耗总热量
 "activityimage":""		#标志图片URL
 "totaldistance": 285,	#统计距离
 ************************************************/
public class ActivitySummary {
    private final String TAG = ActivitySummary.class.getSimpleName();
    public long startTime;
    public long endTime;
    public int totalCalories;
    public int totalDistance;
    public String activityImage;

    public ActivitySummary() {

    }

    public ActivitySummary(Map<String, Object> map) {
        parse(map);
    }

    /**
     * A null map leaves every field unchanged. Otherwise each field is overwritten from its
     * lowercase key, so calling parse again replaces the earlier values.
     */
    public void parse(Map<String, Object> map) {
        if (map != null) {
            startTime = ClingCommonUtil.getLongValue(map, "starttime");
            endTime = ClingCommonUtil.getLongValue(map, "endtime");
            totalCalories = ClingCommonUtil.getIntValue(map, "totalcalories");
            totalDistance = ClingCommonUtil.getIntValue(map, "totaldistance");
            activityImage = ClingCommonUtil.getStringValue(map, "activityimage");
        }
    }
}
