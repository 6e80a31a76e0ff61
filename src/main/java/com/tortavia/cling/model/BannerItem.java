/*
 * Holds one banner entry from a map: an id, image and link URLs, a type and a nested BannerConfig
 * built from the config key.
 */
package com.tortavia.cling.model;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.Map;

public class BannerItem {
    private static final String TAG = "i";

    private int id; // ID
    private String imageUrl; // 图片下载连接
    private String linkUrl; // 图片跳转连接
    private int type; // 类型
    private BannerConfig config; // 配置信息

    public BannerItem() {

    }

    public BannerItem(Map<String, Object> msg) {
        parse(msg);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() { return  linkUrl; }

    public BannerConfig getConfig() {
        return config;
    }

    public void parse(Map<String, Object> msg) {
        if (msg == null) {
            return;
        }

        id = ClingCommonUtil.getIntValue(msg, "id");
        imageUrl = ClingCommonUtil.getStringValue(msg, "image_url");
        linkUrl = ClingCommonUtil.getStringValue(msg, "link_url");
        type = ClingCommonUtil.getIntValue(msg, "type");
        // config is created on every non-null parse, even when no config map comes back.
        // BannerConfig ignores a null map, so in that case it keeps its defaults, such as the
        // 5-second duration.
        Map<String, Object> mapConfig = ClingCommonUtil.getMapValue(msg, "config");
        config = new BannerConfig(mapConfig);
    }
}
