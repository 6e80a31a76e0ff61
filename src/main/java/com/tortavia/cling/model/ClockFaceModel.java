/*
 * Describes one clock face read from a map (id, URL, code and woeid) plus a local download state,
 * and orders faces by id.
 */
package com.tortavia.cling.model;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.Map;

public class ClockFaceModel implements java.lang.Comparable {
    public int faceId;
    public int woeid;
    public String url;
    public String code;
    /**
     * Not read by parse; it starts at 0 and only changes by direct assignment.
     */
    public int downloadState = 0; // 下载状态

    public ClockFaceModel() {

    }

    public ClockFaceModel(Map<String, Object> params) {
        parse(params);
    }

    /**
     * Subtracts this id from the other one, which gives descending order. For example, this=3 and
     * other=7 returns 4, so a sort puts 7 first.
     */
    public int compareFaceId(ClockFaceModel compareModel) {
        int compareFaceId = compareModel.faceId;
        return compareFaceId - this.faceId;
    }

    public void parse(Map<String, Object> params) {
        if (params != null) {
            faceId = ClingCommonUtil.getIntValue(params, "faceid");
            url = ClingCommonUtil.getStringValue(params, "url");
            code = ClingCommonUtil.getStringValue(params, "code");
            woeid = ClingCommonUtil.getIntValue(params, "woeid");
        }

    }


    /**
     * Casts the argument, so comparing with anything other than a ClockFaceModel throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareFaceId((ClockFaceModel) o);
    }

    @Override
    public String toString() {
        return "ClockFaceModel{" +
                "faceid=" + faceId +
                ", strUrl='" + url + '\'' +
                ", strCode='" + code + '\'' +
                ", count=" + woeid +
                ", downloadstate=" + downloadState +
                '}';
    }
}
