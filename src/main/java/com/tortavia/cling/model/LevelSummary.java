/*
 * Parses a level summary reply into four LevelDetail records named entry, basic, active and
 * expert, each read from the map under the same key. Index and history are rounded to one decimal
 * place while parsing.
 */
package com.tortavia.cling.model;

import com.tortavia.cling.util.ClingCommonUtil;

import java.math.BigDecimal;
import java.util.Map;

/**
 {**************调用getlevelsummary后得到消息包说明****************}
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
public class LevelSummary {

    public class LevelDetail {
        public int level = 0; // 进入当前级别， 0 未进入，1正在进入，2 已经进入
        public int days = 0; // 当前级别持续达标天数
        public float index = 0; // 进入当前级别指数，未进入为0
        public float history = 0;

        public long lastTime = 0; // 达标时间

        /**
         * Used by the no-arg LevelSummary constructor, giving a record with every value at 0.
         */
        LevelDetail() {
        }
        LevelDetail(Map<String, Object> map) {
            parse(map);
        }
        public void parse(Map<String, Object> map) {
            if (map == null) {
                return;
            }
            level = ClingCommonUtil.getIntValue(map, "level");
            days = ClingCommonUtil.getIntValue(map, "days");
            // 保留一位小数
            float findex = ClingCommonUtil.getFloatValue(map, "index");
            // new BigDecimal(float) keeps the exact binary value before rounding half up to one
            // decimal: 0.25 gives 0.3 and 3.46 gives 3.5.
            BigDecimal bd = new BigDecimal(findex);
            index = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            // 保留一位小数
            float fhistory = ClingCommonUtil.getFloatValue(map, "history");
            bd = new BigDecimal(fhistory);
            history = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            lastTime = ClingCommonUtil.getLongValue(map, "lasttime");
        }
    }

    public LevelDetail entry;
    public LevelDetail basic;
    public LevelDetail active;
    public LevelDetail expert;

    /**
     * Only this constructor guarantees four non-null records.
     */
    public LevelSummary() {
        entry = new LevelDetail();
        basic = new LevelDetail();
        active = new LevelDetail();
        expert = new  LevelDetail();
    }

    /**
     * With a null map the four fields stay null, unlike the no-arg constructor.
     */
    public LevelSummary(Map<String, Object> map) {
        parse(map);
    }

    /**
     * Each level is rebuilt on every call. If getMapValue yields null for a level, that
     * LevelDetail keeps its zero defaults because LevelDetail.parse returns early on a null map.
     */
    public void parse(Map<String, Object> map) {
        if (map != null) {
            Map<String, Object> mapEntry, mapBasic, mapActive, mapExpert;
            mapEntry = ClingCommonUtil.getMapValue(map, "entry");
            entry = new LevelDetail(mapEntry);

            mapBasic = ClingCommonUtil.getMapValue(map, "basic");
            basic = new LevelDetail(mapBasic);

            mapActive = ClingCommonUtil.getMapValue(map, "active");
            active = new LevelDetail(mapActive);

            mapExpert = ClingCommonUtil.getMapValue(map, "expert");
            expert = new LevelDetail(mapExpert);
        }
    }
}
