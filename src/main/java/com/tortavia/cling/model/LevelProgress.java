package com.tortavia.cling.model;

import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;

import java.util.Map;

/**
 {**************调用getlevelprogress后得到消息包说明****************}
 {
 "entry":{
 "level":0,		#本级别进入状态，0=未进入， 1=正在进入， 2=已经进入
 "days":0,		#本级别连续达标天数，没有达标为0
 "index":0,		#进入当前级别指数，未进入为0
 "lasttime":0	#上各级别上次达标时间
 },

 "basic":{
 "level":0,		#本级别进入状态，0=未进入， 1=正在进入， 2=已经进入
 "days":0,		#本级别连续达标天数，没有达标为0
 "index":0,		#进入当前级别指数，未进入为0
 "lasttime":0	#上各级别上次达标时间
 },

 "active":{
 "level":0,		#本级别进入状态，0=未进入， 1=正在进入， 2=已经进入
 "days":0,		#本级别连续达标天数，没有达标为0
 "index":0,		#进入当前级别指数，未进入为0
 "lasttime":0	#上各级别上次达标时间
 },

 "expert":{
 "level":0,		#本级别进入状态，0=未进入， 1=正在进入， 2=已经进入
 "days":0,		#本级别连续达标天数，没有达标为0
 "index":0,		#进入当前级别指数，未进入为0
 "lasttime":0	#上各级别上次达标时间
 }

 }
 **************************************
 */
public class LevelProgress {
    private String TAG = LevelProgress.class.getSimpleName();
    /**
     * Stats for one level. Every field keeps its zero default when the map is null.
     */
    public class LevelStats {
        public int level = 0; // 本级别进入状态，0=未进入， 1=正在进入， 2=已经进入
        public int days = 0; // 本级别连续达标天数，没有达标为0
        public float index = 0; // 进入当前级别指数，未进入为0
        public long lastTime = 0;// 各级别上次达标时间

        public LevelStats(Map<String, Object> map) {
            parse(map);
        }

        public void parse(Map<String, Object> map) {
            if (map == null) {
                return;
            }
            level = ClingCommonUtil.getIntValue(map, "level");
            days = ClingCommonUtil.getIntValue(map, "days");
            index = ClingCommonUtil.getFloatValue(map, "index");
            lastTime = ClingCommonUtil.getLongValue(map, "lasttime");
        }
    }

    public LevelStats entry = null;
    public LevelStats basic = null;
    public LevelStats active = null;
    public LevelStats expert = null;

    public LevelProgress(Map <String, Object> map) {
        // Enables logging for this class's tag before parsing.
        LogUtil.enableLogTag(TAG);
        parse(map);
    }

    /**
     * Each of the four levels always gets a LevelStats object, even when its section is missing,
     * so callers see zeros instead of null. A null map skips all of this and leaves all four null.
     */
    public void parse(Map<String, Object> map) {
        if (map != null) {
            Map<String, Object> mapEntry, mapBasic, mapActive, mapExpert;
            mapEntry = ClingCommonUtil.getMapValue(map, "entry");
            entry = new LevelStats(mapEntry);

            mapBasic = ClingCommonUtil.getMapValue(map, "basic");
            basic = new LevelStats(mapBasic);

            mapActive = ClingCommonUtil.getMapValue(map, "active");
            active = new LevelStats(mapActive);

            mapExpert = ClingCommonUtil.getMapValue(map, "expert");
            expert = new LevelStats(mapExpert);

        }
    }

}
