/*
 * Parses a place-lookup reply into query metadata and one PlaceInfo. Data flows from the query map
 * to results and then to place. PlaceInfo then builds PlaceAttribute, GeoPoint and PlaceBounds
 * objects for its nested maps. Each nested object is built only when its value is a Map, so a
 * missing or differently shaped entry leaves that field null.
 */
package com.tortavia.cling.model;

import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;

import java.util.Map;

/**
 * describe: 天气查询
 */

public class WeatherQuery {

    private final String TAG = WeatherQuery.class.getSimpleName();

    /**
     * Describes one place: a string woeid and name, named attributes such as country and admin
     * levels, a centroid, a bounding box and two ranks.
     */
    public class PlaceInfo {

        /**
         * Holds the four values of one attribute map. All four are stored as strings through
         * getStringValue, including woeid.
         */
        public class PlaceAttribute {
            public String code;
            public String content;
            public String type;
            public String woeid;

            public PlaceAttribute(Map<String, Object> map) {
                parse(map);
            }

            public void parse(Map<String, Object> map) {
                if (map != null) {
                    code = ClingCommonUtil.getStringValue(map, "code");
                    content = ClingCommonUtil.getStringValue(map, "content");
                    type = ClingCommonUtil.getStringValue(map, "type");
                    woeid = ClingCommonUtil.getStringValue(map, "woeid");
                }
            }
        }

        /**
         * Holds two corners of the area. Either corner stays null when its key is missing or its
         * value is not a Map.
         */
        public class PlaceBounds {
            public GeoPoint southWest;
            public GeoPoint northEast;

            public PlaceBounds(Map<String, Object> map) {
                parse(map);
            }

            public void parse(Map<String, Object> map) {
                if (map != null) {
                    Object oSouthWest = map.get("southWest");
                    // The keys are case sensitive: southWest and northEast, with capital W and E.
                    if (oSouthWest != null && oSouthWest instanceof Map) {
                        Map<String, Object> mzm = (Map<String, Object>) oSouthWest;
                        southWest = new GeoPoint(mzm);
                    }

                    Object oNortheast = map.get("northEast");
                    if (oNortheast != null && oNortheast instanceof Map) {
                        Map<String, Object> mzm = (Map<String, Object>) oNortheast;
                        northEast = new GeoPoint(mzm);
                    }
                }
            }
        }

        /**
         * Latitude and longitude are read through getFloatValue. They therefore carry only float
         * precision, about seven significant digits, before being widened to double.
         */
        public class GeoPoint {
            public double latitude;
            public double longitude;

            public GeoPoint(Map<String, Object> map) {
                parse(map);
            }

            public void parse(Map<String, Object> map) {
                if (map != null) {
                    latitude = ClingCommonUtil.getFloatValue(map, "latitude");
                    longitude = ClingCommonUtil.getFloatValue(map, "longitude");
                }
            }
        }

        /**
         * The place's own woeid is kept as a string, as in PlaceAttribute.
         */
        public String woeid;
        public PlaceAttribute  placeType;

        public String name;
        public PlaceAttribute  country;
        public PlaceAttribute  admin1;
        public PlaceAttribute  admin2;
        public PlaceAttribute  admin3;
        public PlaceAttribute  locality1;
        public PlaceAttribute  postal; // 邮编
        public PlaceAttribute  timezone;
        public GeoPoint  centroid; // 经纬度
        public PlaceBounds  boundingBox;
        public int areaRank;
        public int popRank;

        public PlaceInfo(Map<String, Object> map) {
            parse(map);
        }

        /**
         * A null map leaves all fields unchanged. The woeid, name and rank fields are always
         * overwritten, but each nested field is assigned only when its value is a Map. A second
         * parse therefore keeps an older nested object whose key is now missing.
         */
        public void parse(Map<String, Object> map) {
            if (map == null) {
                return;
            }

            woeid = ClingCommonUtil.getStringValue(map, "woeid");
            name = ClingCommonUtil.getStringValue(map, "name");
            {
                // The place type is read from the placeTypeName key but stored in placeType.
                Object o = map.get("placeTypeName");
                if ((o != null) && (o instanceof Map)) {
                    Map<String, Object> mapAttr = (Map<String, Object>) o;
                    placeType = new PlaceAttribute(mapAttr);
                }
            }
            {
                Object o = map.get("country");
                if ((o != null) && (o instanceof Map)) {
                    Map<String, Object> mapAttr = (Map<String, Object>) o;
                    country = new PlaceAttribute(mapAttr);
                }
            }

            {
                Object o = map.get("admin1");
                if ((o != null) && (o instanceof Map)) {
                    Map<String, Object> mapAttr = (Map<String, Object>) o;
                    admin1 = new PlaceAttribute(mapAttr);
                }
            }

            {
                Object o = map.get("admin2");
                if ((o != null) && (o instanceof Map)) {
                    Map<String, Object> mapAttr = (Map<String, Object>) o;
                    admin2 = new PlaceAttribute(mapAttr);
                }
            }

            {
                Object o = map.get("admin3");
                if ((o != null) && (o instanceof Map)) {
                    Map<String, Object> mapAttr = (Map<String, Object>) o;
                    admin3 = new PlaceAttribute(mapAttr);
                }
            }

            {
                Object o = map.get("locality1");
                if ((o != null) && (o instanceof Map)) {
                    Map<String, Object> mapAttr = (Map<String, Object>) o;
                    locality1 = new PlaceAttribute(mapAttr);
                }
            }

            {
                Object o = map.get("postal");
                if ((o != null) && (o instanceof Map)) {
                    Map<String, Object> mapAttr = (Map<String, Object>) o;
                    postal = new PlaceAttribute(mapAttr);
                }
            }

            {
                Object o = map.get("timezone");
                if ((o != null) && (o instanceof Map)) {
                    Map<String, Object> mapAttr = (Map<String, Object>) o;
                    timezone = new PlaceAttribute(mapAttr);
                }
            }

            areaRank = ClingCommonUtil.getIntValue(map, "areaRank");
            popRank = ClingCommonUtil.getIntValue(map, "popRank");

            {
                // centroid uses the same GeoPoint class as the bounding box corners.
                Object o = map.get("centroid");
                if ((o != null) && (o instanceof Map)) {
                    Map<String, Object> mapAttr = (Map<String, Object>) o;
                    centroid = new GeoPoint(mapAttr);
                }
            }

            {
                Object o = map.get("boundingBox");
                if ((o != null) && (o instanceof Map)) {
                    Map<String, Object> mapAttr = (Map<String, Object>) o;
                    boundingBox = new PlaceBounds(mapAttr);
                }
            }
        }
    }

    /**
     * Top-level metadata copied from the query map. The count is stored as given and is not
     * checked against whether a place was found.
     */
    public int count;
    public String created;
    public String lang;
    public PlaceInfo place;

    public WeatherQuery(Map<String, Object> map) {
        LogUtil.enableLogTag(TAG);
        parse(map);
    }

    /**
     * Returns at once on a null map. The query value is cast to a map without a type check, while
     * results and place are checked with instanceof before use.
     */
    public void parse(Map<String, Object> map) {
        if (map == null) {
            return;
        }

        // The whole input map is written to the log through its toString.
        LogUtil.info(TAG, "setup from map: "+map);
        Object oquery = map.get("query");
        if (oquery != null) {
            Map<String, Object>mzm = (Map<String, Object>)oquery;
            count = ClingCommonUtil.getIntValue(mzm, "count");
            created = ClingCommonUtil.getStringValue(mzm, "created");
            lang = ClingCommonUtil.getStringValue(mzm, "lang");
            // Only one place is taken: results must itself be a map with a place map inside, and a
            // results list is not read.
            Object oresultsplace = mzm.get("results");
            if (oresultsplace != null && oresultsplace instanceof Map) {
                Object oplace = ((Map)oresultsplace).get("place");
                if ((oplace != null) && (oplace instanceof Map)) {
                    Map<String, Object> oplace2 = (Map<String, Object>)oplace;
                    place = new PlaceInfo(oplace2);
                }
            }
        }
    }
}
