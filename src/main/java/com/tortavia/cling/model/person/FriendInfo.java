package com.tortavia.cling.model.person;

import com.tortavia.cling.util.ClingCommonUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * One row of the friend screens: a friend, a user found by search, or an incoming friend request
 * (then requestId is the request's id and isRequest is set by the screen that lists requests).
 */
public class FriendInfo implements Serializable {
    public int userId;
    public int requestId;
    public String nickname;
    public String avatar;
    public int gender;
    public int level;
    public String message;
    private boolean isRequest = false;

    public FriendInfo(Map<String, Object> map) {
        userId = ClingCommonUtil.getInt(map, "userid");
        requestId = ClingCommonUtil.getInt(map, "id");
        nickname = ClingCommonUtil.getString(map, "nickname");
        avatar = ClingCommonUtil.getString(map, "avatar");
        gender = ClingCommonUtil.getInt(map, "gender");
        level = ClingCommonUtil.getInt(map, "level");
        message = ClingCommonUtil.getString(map, "message");
    }

    public boolean isRequest() {
        return isRequest;
    }

    public void setIsRequest(boolean isRequest) {
        this.isRequest = isRequest;
    }

    @Override
    public String toString() {
        return "FriendInfo{userid=" + userId + ", nickname=" + nickname + ", request=" + isRequest + "}";
    }
}
