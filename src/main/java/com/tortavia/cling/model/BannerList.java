/*
 * Parses a banner list reply into a declared total count and a list of BannerItem objects, one per
 * map in the images array. parse reads the count first and then delegates to parseImages.
 */
package com.tortavia.cling.model;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 消息示例：

 {
 "totalcount":2,
 "images":[
 {
 "id":"50",
 "image_url":"",
 "link_url":"",
 "type": 1,
 "config":{
 "desc":"主标识",
 "begintime":1500267861,
 "endtime":1500267861,
 "width": 100,
 "height":100,
 "duration":5
 }
 },
 {//同上}]
 }
 */
public class BannerList {
    private static final String TAG = "j";

    private int totalCount;
    private ArrayList<BannerItem> images;

    public BannerList() {
    }

    public BannerList(Map<String, Object> msg) {
        parse(msg);
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * When images is missing or empty, the field is left untouched, which means null on a fresh
     * object. Otherwise a new list replaces the old one.
     */
    public void parseImages(Map<String, Object> msg) {
        ArrayList<Map<String, Object>> bis = ClingCommonUtil.getListValue(msg, "images");
        if ((bis != null) && (bis.size() > 0)) {
            images = new ArrayList<>();
            for (Map<String, Object>bi: bis) {
                BannerItem bannerItem = new BannerItem(bi);
                images.add(bannerItem);
            }
        }
    }

    public ArrayList<BannerItem> getImages() {
        return images;
    }

    public void parse(Map<String, Object> msg) {
        if (msg == null) {
            return;
        }

        // The count comes from the reply itself, not from the size of images, so the two can
        // differ.
        totalCount = ClingCommonUtil.getIntValue(msg, "totalcount");
        parseImages(msg);
    }
}
