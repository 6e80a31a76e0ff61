/*
 * Parses a sports event entry from a server map into public fields and prints them through
 * toString for logging. The constructor delegates to fromMap, which can be called again to refresh
 * the same object.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.Map;

public class SportsEvent {
    public int id;
    public String shortTitle;
    public String type;
    public String image;

    public int joinCount;
    public int status;
    public long beginTime;
    public long endTime;

    public int superType;
    public int articleCount;

    public SportsEvent(Map<String, Object> map) {
        fromMap(map);
    }

    /**
     * Used only by toString; the class does no logging of its own.
     */
    private String TAG = SportsEvent.class.getSimpleName();


    public void fromMap(Map<String, Object> map) {
        id = ClingCommonUtil.getInt(map, "id");
        shortTitle = ClingCommonUtil.getString(map, "shorttitle");
        type = ClingCommonUtil.getString(map, "type");
        superType = ClingCommonUtil.getInt(map, "super_type");
        image = ClingCommonUtil.getString(map, "image");
        articleCount = ClingCommonUtil.getInt(map, "article_count");
        joinCount = ClingCommonUtil.getInt(map, "join_count");
        status = ClingCommonUtil.getInt(map, "status");
        // Times come through getInt and are widened into the long fields.
        beginTime = ClingCommonUtil.getInt(map, "begintime");
        endTime = ClingCommonUtil.getInt(map, "endttime");
    }

    @Override
    public String toString() {
        // Labels differ from the field names (articleCount prints as mArticleCount, for example),
        // so logs must be searched by these labels.
        return "SportsModel{" +
                "mArticleCount=" + articleCount +
                ", TAG='" + TAG + '\'' +
                ", mId=" + id +
                ", mstrShortTitle='" + shortTitle + '\'' +
                ", mstrType='" + type + '\'' +
                ", mstrImgUrl='" + image + '\'' +
                ", mJoinCount=" + joinCount +
                ", mStatus=" + status +
                ", mBeginTime=" + beginTime +
                ", mEndTime=" + endTime +
                ", mnSuperType=" + superType +
                '}';
    }
}
