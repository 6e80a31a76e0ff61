/*
 * Holds display settings for one banner image, parsed from a map: a description, a visibility
 * window in Unix seconds, width, height and a display duration in seconds. Only the begin time,
 * end time and duration have getters.
 */
package com.tortavia.cling.model;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.Map;

/**
 {					配置信息
 "desc":"主标识",	主数据，标识主数据的内容
 "begintime":1500267861,	图片可见开始时间，UNIX时间戳（单位秒）
 "endtime":1500267861,	图片可见截至时间，UNIX时间戳（单位秒）
 "width": 100,		图片宽度
 "height":100,	图片高度
 "duration":5	图片停留时间，单位秒（默认5）
 }
 */
public class BannerConfig {
    private static final String TAG = "h";

    private String description; // 描述
    private long beginTime;  // 开始时间
    private long endTime; // 结束时间
    private int width; // 宽
    private int height; // 高
    /**
     * The default of 5 survives only with the no-arg constructor or a null map, because parse
     * overwrites it with whatever is read for the duration key.
     */
    private int duration = 5; // 停留时间

    public BannerConfig() {

    }

    public BannerConfig(Map<String, Object> msg) {
        parse(msg);
    }

    public long getBeginTime() {
        return beginTime;
    }
    public long getEndTime() {
        return endTime;
    }
    public int getDuration() {
        return duration;
    }

    public void parse(Map<String, Object> msg) {
        if (msg == null) {
            return;
        }
        description = ClingCommonUtil.getStringValue(msg, "desc");
        height = ClingCommonUtil.getIntValue(msg, "height");
        width = ClingCommonUtil.getIntValue(msg, "width");
        beginTime = ClingCommonUtil.getLongValue(msg, "begintime");
        endTime = ClingCommonUtil.getLongValue(msg, "endtime");
        duration = ClingCommonUtil.getIntValue(msg, "duration");
    }

}
