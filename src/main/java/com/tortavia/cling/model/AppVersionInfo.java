package com.tortavia.cling.model;

import com.tortavia.clingsdk.util.GeoUtil;

import java.util.Map;

/**
 消息内容：
 {
 "url": "",	#Apk 下载网址
 "version": "1.2.9",			#当前 Apk 新版本号
 "desc":"bbbbbbbbbbbbbbbb",		#当前 Apk 新版本描述
 "time": 8.7,				#下载花费时间
 "size": 1024940,			#新 Apk 大小
 *
 }
 */
public class AppVersionInfo {
    private static final String TAG = "k";

    public String url;
    public String version;
    public String desc;
    public float time;
    public long size;

    public AppVersionInfo(Map<String, Object> params) {
        parse(params);
    }

    /**
     * Reads through GeoUtil rather than ClingCommonUtil. A null map leaves the strings null and
     * the numbers zero.
     */
    public void parse(Map<String, Object> msg) {
        if (msg == null) {
            return;
        }

        url = GeoUtil.getStringValue(msg, "url");
        version = GeoUtil.getStringValue(msg, "version");
        time =  GeoUtil.getFloatValue(msg, "time");
        size = GeoUtil.getLongValue(msg, "size");
        desc = GeoUtil.getStringValue(msg, "desc");

    }
}
