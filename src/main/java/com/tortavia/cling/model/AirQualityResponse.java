/*
 * Turns an air-quality reply map into an error number, a message and one AirQualityData record,
 * and converts that record's time string into epoch seconds. parseResponse reads errNum first,
 * then accepts retData either as a single map or as a list whose first element is used.
 * getTimestamp and toString only read the parsed result.
 */
package com.tortavia.cling.model;

import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class AirQualityResponse {

    public class AirQualityData {
        public String city;
        public String time; // 时间，如：2019-03-25T13:00:00Z
        /**
         * Starts at -1 and keeps that value when parse receives a null map.
         */
        public int aqi = -1; // 空气质量指数
        public String level;// 空气质量水平
        public String core; // 首要污染物

        public AirQualityData(Map<String, Object> map) {
            parse(map);
        }

        public void parse(Map<String, Object> map) {
            if (map != null) {
                city = ClingCommonUtil.getStringValue(map, "city");
                time = ClingCommonUtil.getStringValue(map, "time");
                aqi = ClingCommonUtil.getIntValue(map, "aqi");
                level = ClingCommonUtil.getStringValue(map, "level");
                core = ClingCommonUtil.getStringValue(map, "core");
            }
        }

        public String toString() {
            String s = "{" + "city:" + city
                    + ", time:" + time
                    + ", aqi:" + aqi
                    + ", level:" + level
                    + ", core:" + core
                    + "}";
            return s;
        }
    }

    public String retMsg;
    public int errNum = -1;
    public AirQualityData retData;

    /**
     * Returns 0 when no record or no time string was parsed; otherwise returns the record time
     * converted by parseToEpochSeconds.
     */
    public long getTimestamp() {
        if ((retData != null) && (retData.time != null)) {
            return parseToEpochSeconds(retData.time);
        }
        return 0;
    }

    /**
     * Returns 0 for a null string. Otherwise it parses the string through DateUtil.parseDate with
     * the pattern below and divides the calendar's milliseconds by 1000.
     */
    public static long parseToEpochSeconds(String dateFormatString) {
        long seconds = 0;
        if (dateFormatString != null) {
            Calendar ca = Calendar.getInstance();
            // The T and Z are quoted, so they are matched as literal characters and the Z is not
            // read as a zone offset.
            String format = "yyyy-MM-dd'T'HH:mm:ss'Z'";
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            Date date = DateUtil.parseDate(dateFormatString, sdf);
            ca.setTime(date);
            seconds = ca.getTimeInMillis() / 1000;
        }
        return seconds;
    }


    public AirQualityResponse(Map<String, Object> map) {
        parseResponse(map);
    }

    /**
     * A null map leaves every field as it was. When retData is missing, of another type, or an
     * empty list, the method returns before the final assignment, so an earlier retData is kept.
     */
    public void parseResponse(Map<String, Object> map) {
        if (map != null) {
            errNum = ClingCommonUtil.getIntValue(map, "errNum");
            retMsg = ClingCommonUtil.getStringValue(map, "");

            Object oret = map.get("retData");
            if (oret == null) {
                return;
            }
            AirQualityData data = null;
            if (oret instanceof Map) {
                Map<String, Object> mzm = (Map<String, Object>) ClingCommonUtil.unwrapValue(oret);
                data = new AirQualityData(mzm);

            } else if (oret instanceof ArrayList) {
                ArrayList<Map<String, Object>> birthzodiacsArray =
                        (ArrayList<Map<String, Object>>) ClingCommonUtil.unwrapValue(oret);
                if ((birthzodiacsArray != null) && (birthzodiacsArray.size() > 0)) {
                    Map<String, Object> mzm = birthzodiacsArray.get(0);
                    data = new AirQualityData(mzm);
                } else {
                    return;
                }

            } else {
                return;
            }

            retData = data;
        }
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("errNum:").append(errNum);
        builder.append(", ");
        builder.append("retMsg:").append(retMsg);
        // retData is printed only when present, so a reply without a record shows just errNum and
        // retMsg.
        if (retData != null) {
            builder.append(", ");
            String sdata = retData.toString();
            builder.append("retData:").append(sdata);
        }
        builder.append("}");
        return builder.toString();
    }
}
