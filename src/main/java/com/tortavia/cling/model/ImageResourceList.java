/*
 * Builds a list of image resources from a list of maps. Each resource has a URL and an optional
 * list of crops, and each crop has its own width, height and URL. parse creates one ImageResource
 * per map, and each ImageResource creates one ImageCrop per map in its crops array.
 */
package com.tortavia.cling.model;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * describe: 压缩的图片资源数组
 */

public class ImageResourceList {
    public class ImageResource {
        public class ImageCrop {
            public int width = 0;
            public int height = 0;
            public String url = null;

            public ImageCrop(Map<String, Object> map) {
                parse(map);
            }

            public void parse(Map<String, Object> map) {
                width = ClingCommonUtil.getIntValue(map, "width");
                height = ClingCommonUtil.getIntValue(map, "height");
                url = ClingCommonUtil.getStringValue(map, "url");
            }
        }
        public String url = null;
        /**
         * Stays null when the crops array is missing or empty. It is created on the first crop,
         * and a repeated parse appends to the existing list instead of replacing it.
         */
        public ArrayList<ImageCrop> crops = null;

        public ImageResource(Map<String, Object> map) {
            parse(map);
        }

        public void parse(Map<String, Object> map) {
            url = ClingCommonUtil.getStringValue(map, "url");
            ArrayList<Map<String, Object>> listCrops = ClingCommonUtil.getListValue(map,
                    "crops");
            if ((listCrops != null) && (listCrops.size() > 0)) {
                for (Map<String, Object> mapCrop : listCrops) {
                    ImageCrop crop = new ImageCrop(mapCrop);
                    if (crops == null) {
                        crops = new ArrayList<ImageCrop>();
                    }
                    crops.add(crop);
                }
            }
        }
    }

    /**
     * Null when parse got a null or empty list. Like crops, it is created on the first item, and
     * later parse calls append to it.
     */
    public ArrayList<ImageResource> items;

    public ImageResourceList(List<Map<String, Object>> params) {
        parse(params);
    }

    public void parse(List<Map<String, Object>> params) {
        if ((params != null) && (params.size()) > 0) {
            for (Map<String, Object> map : params) {
                ImageResource resource = new ImageResource(map);
                if (items == null) {
                    items = new ArrayList<ImageResource>();
                }
                items.add(resource);
            }
        }
    }
}
