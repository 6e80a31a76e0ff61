/*
 * Holds one comment read from a map, plus a comparator that orders comments by their time field
 * with larger values first; ArticleResponse uses it to sort its comments.
 */
package com.tortavia.cling.model.community;

import com.tortavia.clingsdk.util.GeoUtil;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

public class Comment {
    public int id;
    public int userId;
    public String nickname;
    public String text;
    public String content;
    public long time;
    public String province;
    public int gender;
    public String avatar;
    private String tag = "CommentModel";

    public static class CommentTimeComparator implements Comparator {

        /**
         * Returns comment2.time minus comment1.time, cut to int. For times 100 and 250, comparing
         * the 100 comment with the 250 comment gives 150, so the 250 comment sorts first.
         */
        public int compareByTime(Comment comment1, Comment comment2) {
            return ( (int)(comment2.time - comment1.time));
        }

        /**
         * This is a raw Comparator, so both arguments are cast to Comment and it suits only lists
         * of Comment.
         */
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareByTime((Comment)obj1, (Comment)obj2);
        }
    }

    public Comment() {
    }

    public Comment(Map<String, Object> map){
        parse(map);
    }

    /**
     * Requires a non-null map. String fields are cast straight from the map, so a non-string value
     * throws ClassCastException. text comes from the "comment" key, and time is read with getInt
     * and widened to long.
     */
    public void parse(Map<String, Object> map) {
        text = (String)map.get("comment");
        content = (String)map.get("content");
        id = GeoUtil.getInt(map, "id");
        nickname = (String)map.get("nickname");
        userId = GeoUtil.getInt(map, "userid");
        province = (String)map.get("province");
        gender = GeoUtil.getInt(map, "gender");
        avatar = (String)map.get("avatar");
        time = GeoUtil.getInt(map, "time");
    }

    @Override
    public String toString() {
        String result = String.format(Locale.US,
                                      "[tipid:%d, userid:%d, nickname:%s, Comments:%s, content:%s, timestamp:%d, province:%s, sex:%d, avatar:%s\n",
                id, userId, nickname, text, content, time, province, gender, avatar);
        return result;
    }
}
