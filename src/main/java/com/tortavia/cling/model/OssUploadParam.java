/*
 * Holds temporary upload credentials read from a map and turns the Expiration text into epoch
 * seconds in expirationTime. parse copies the key id, key secret and security token, then splits
 * and reparses the expiration string.
 */
package com.tortavia.cling.model;

import com.tortavia.cling.util.ClingCommonUtil;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

/**
 describe:
 {
 "Expiration":"2015-11-03T10:54:47Z", //Token的过期时间，UTC时间。
 "AccessKeyId":"MyAccessKeyId",
 "AccessKeySecret":"MyAccessKeySecret",
 "SecurityToken"："MySecurityToken"
 }
 */

public class OssUploadParam {
    private static final String TAG = "t";

    public String expiration;
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    /**
     * Seconds since the epoch; stays 0 until an expiration string parses.
     */
    public long expirationTime;

    public OssUploadParam() {

    }

    public OssUploadParam(Map<String, Object> params) {
        parse(params);
    }

    public void parse(Map<String, Object> params) {
        if (params != null) {
            accessKeyId = ClingCommonUtil.getStringValue(params, "AccessKeyId");
            accessKeySecret = ClingCommonUtil.getStringValue(params, "AccessKeySecret");
            securityToken = ClingCommonUtil.getStringValue(params, "SecurityToken");
            expiration = ClingCommonUtil.getStringValue(params, "Expiration");

            // The regex splits at T and at Z. Java drops the trailing empty piece, which leaves
            // the date part at index 0 and the time part at index 1.
            String[] srcDateArray = expiration.split("T|Z");
            String strDate = srcDateArray[0];
            String strTime = srcDateArray[1];

            // This format is set to UTC, so the text is read as UTC time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Rejoined as date, space, time so the text matches the yyyy-MM-dd HH:mm:ss pattern.
            String timezoneDate = strDate + " " + strTime;

            try {
                long timestamp = dateFormat.parse(timezoneDate).getTime()/1000;
                expirationTime = timestamp;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public String toString() {
        return "OssUploadServerParam{" +
                "strAccessKeyId='" + accessKeyId + '\'' +
                ", strAccessKeySecret='" + accessKeySecret + '\'' +
                ", strSecurityToken='" + securityToken + '\'' +
                ", strExpiration='" + expiration + '\'' +
                ", lExpirationTime=" + expirationTime +
                '}';
    }
}
