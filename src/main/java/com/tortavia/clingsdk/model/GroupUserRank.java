/*
 * Holds one member's entry in a group ranking, filled from a string-keyed map by the map
 * constructor or by loadFromMap. Each field comes from its own key through GeoUtil, and toString
 * prints the fields under its own labels.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.GeoUtil;
import java.util.Map;

public class GroupUserRank {
    /**
     * Leaves every field at its Java default: 0 for the ints, null for the strings.
     */
    public GroupUserRank() {
    }
    public GroupUserRank(Map<String, Object> map) {
        loadFromMap(map);
    }
    public int userId;
    public int rank;
    public String avatar;
    public String nickname;
    public int param;
    public void loadFromMap(Map<String, Object> map) {
        this.userId = GeoUtil.getInteger(map, "userid");
        this.rank = GeoUtil.getInteger(map, "rank");
        this.avatar = GeoUtil.getString(map, "avatar");
        this.nickname = GeoUtil.getString(map, "nickname");
        this.param = GeoUtil.getInteger(map, "param");
    }
    @Override
    public String toString() {
        return "GroupUserRankModel{" +
                "mnParam=" + param +
                ", mnUserId=" + userId +
                ", mnRank=" + rank +
                ", mstrAvatar='" + avatar + '\'' +
                ", mstrNickname='" + nickname + '\'' +
                '}';
    }
}
