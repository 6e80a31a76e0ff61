package com.tortavia.cling.model;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.Map;

/**
 {**************调用 getranking 消息包成员说明************************
 "rank":1,	#排名，从1开始
 "userid":0,		#用户ID
 "map_totaldistance":-1,	#按总距离统计
 "map_totaltime":12758287,	#按总时间统计
 "map_totalcount":25,		#按体动统计
 "map":{
 "starttime":1477372800,	#开始时间戳
 "endtime": 1474348909,		#结束时间戳
 "totalcalories":747,		#消耗总热量
 "activityimage":""		#标志图片URL
 "totaldistance": 285,	#统计距离
 }
 }
 ************************************************/
public class RankingEntry {
    private final String TAG = RankingEntry.class.getSimpleName();
    public int rank;
    public int userId;
    /**
     * The sample message shows -1 for this field, so it is not always a real distance.
     */
    public int totalDistance; // 总距离
    public int totalTime; // 总时间
    public int totalCount; // 总运动次数
    public  ActivitySummary activity;

    public RankingEntry(Map<String, Object> map) {
        parse(map);
    }
    public void parse(Map<String, Object> map) {
        if (map != null) {
            userId = ClingCommonUtil.getIntValue(map, "userid");
            rank = ClingCommonUtil.getIntValue(map, "rank");
            totalDistance = ClingCommonUtil.getIntValue(map, "map_totaldistance");
            totalTime = ClingCommonUtil.getIntValue(map, "map_totaltime");
            totalCount = ClingCommonUtil.getIntValue(map, "map_totalcount");
            // "map" must be an object or absent, because any other JSON type fails this cast.
            // activity is always created, with zero fields when the key is missing.
            Map<String, Object> mapActivity = (Map<String, Object>)map.get("map");
            activity = new ActivitySummary(mapActivity);
        }
    }
}
