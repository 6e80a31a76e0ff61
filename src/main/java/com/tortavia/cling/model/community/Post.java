/*
 * Flat model for a community post, article or comment, filled from a server map by parse through
 * GeoUtil getters, with a few fallback keys. Praise and comment lists become UserProfile2 and
 * Comment objects. socialType decides whether the nested Trail (type 1) or Bubble (type 2) is
 * built from its own sub-map. The no-arg constructor leaves every field at its default for code
 * that fills a Post by hand, and ArticleResponse.toPost later overwrites praisers, totalCount and
 * comments.
 */
package com.tortavia.cling.model.community;

import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.ArrayList;
import java.util.Map;

public class Post {
    public int id;
    public int userId;
    public String nickname;
    public String displayName;
    public String title;
    public int gender;
    public String avatar;
    public int replyToId;
    /**
     * Declared double, but parse fills it from GeoUtil.getLong.
     */
    public double time;
    public int isOwn;
    public int type;
    public String comment;
    public int commentCount;
    public int postId;
    public int praiseCount;
    public int totalCount;
    public int despiseCount;
    public ArrayList<UserProfile2> praisers;
    public int praise;
    /**
     * Kept as whatever object the map holds under "imgurl", or under "imgurls" when the first key
     * is absent or null.
     */
    public Object imgUrl;
    public int sharedCount;
    /**
     * Both this field and imgHeight are floats filled from getInt, so they only ever receive whole
     * numbers from parse.
     */
    public float viewHeight;
    public int articleId;
    public int security;
    public String content;                  // text of article
    public int superId;
    public String superTitle;
    public int superType;
    public float imgHeight;
    public ArrayList<Comment> comments;
    public int replyCommentId;
    public int replyUserId;
    public String province;
    public String city;
    public int collection;
    public String cover;
    public int collectionCount;
    public int level;
    public int points;
    public int relationship = 0;
    public int missionType;
    public int missionOfficial;
    public int missionId = 0;
    public int groupId = 0;
    public String groupTitle = null;
    public String missionTitle;
    public int missionCheckDays;
    public int missionParam;
    public int socialType = 0;                  // 1:跑步分享 2:气泡
    public Object articleImage;
    public String device;
    public Trail trail = null;
    public Bubble bubble = null;
    private String tag = Post.class.getSimpleName();

    /**
     * This route summary exists only when socialType is 1 and the "trail" map is non-empty. extra
     * is never read from the map; it is set only through setExtra.
     */
    public class Trail {
        public int gpsId, trailType;
        public String img;
        public int totalCalories;
        public int totalDistance;
        public long startTime, endTime, runTime;
        public int runDistance;
        private Object extra;

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object _extra) {
            extra = _extra;
        }

        public Trail(Map<String, Object> map) {
            parse (map);
        }

        /**
         * Keys are lowercase, with no separators; times are read as long, while distances and
         * calories are read as int.
         */
        public void parse (Map<String, Object>map) {
            if (map != null) {
                gpsId = GeoUtil.getInt(map, "gpsid");
                trailType = GeoUtil.getInt(map, "trailtype");
                img = GeoUtil.getString (map, "img");
                totalCalories = GeoUtil.getInt(map, "totalcalories");
                totalDistance = GeoUtil.getInt(map, "totaldistance");
                startTime = GeoUtil.getLong(map, "starttime");
                endTime = GeoUtil.getLong(map, "endtime");
                runTime = GeoUtil.getLong(map, "runtime");
                runDistance = GeoUtil.getInt(map, "rundistance");
            }
        }
    }

    /**
     * This exists only when socialType is 2 and the "bubble" map is non-empty; as in Trail, extra
     * is set only by callers.
     */
    public class Bubble {
        public long startTime;
        public long endTime;
        public int actType;
        public int bubbleParam;
        private Object extra;

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object _extra) {
            extra = _extra;
        }

        public Bubble(Map<String, Object> map) {
            parse (map);
        }

        public void parse (Map<String, Object>map) {
            if (map != null) {
                startTime = GeoUtil.getLong(map, "starttime");
                endTime = GeoUtil.getLong(map, "endtime");
                actType = GeoUtil.getInt(map, "acttype");
                bubbleParam = GeoUtil.getInt(map, "bubble_param");
            }
        }
    }

    public Post() {
    }

    public Post(Map<String, Object> map) {
        parse(map);
    }

    /**
     * A null map changes nothing. Each call overwrites most fields, but not all of them. praisers
     * is appended to without being reset, and articleImage is set only while it is still null.
     * trail and bubble keep their earlier values when the new map does not select them. So a Post
     * parsed twice keeps these values from the first map.
     */
    public void parse(Map<String, Object> map) {
        if (map != null) {
            id = GeoUtil.getInt(map, "id");
            articleId = GeoUtil.getInt(map, "aid");
            isOwn = GeoUtil.getInt(map, "isown");
            replyToId = GeoUtil.getInt(map, "replytoid");
            type = GeoUtil.getInt(map, "type");
            viewHeight = GeoUtil.getInt(map, "viewheight");
            imgUrl = map.get("imgurl");
            if (imgUrl == null)
                imgUrl = map.get("imgurls");

            if (articleImage == null)
                articleImage = map.get("article_image");
            imgHeight = GeoUtil.getInt(map, "imgheight");
            security = GeoUtil.getInt(map, "security");
            content = GeoUtil.getString(map, "content");
            // Article text comes from "content", or from "article" when getString gives null for
            // "content".
            if (content == null)
                content = GeoUtil.getString(map, "article");
            superId = GeoUtil.getInt(map, "superid");
            superTitle = GeoUtil.getString(map, "super_title");
            superType = GeoUtil.getInt(map, "super_type");
            replyCommentId = GeoUtil.getInt(map, "replycommentid");
            replyUserId = GeoUtil.getInt(map, "replyuserid");
            time = GeoUtil.getLong(map, "time");
            avatar = GeoUtil.getString(map, "avatar");
            // Falls back to AppState's current user id when "userid" is absent or mapped to null;
            // otherwise the id is read with getInt.
            userId = (map.get("userid") == null)?AppState.getInstance().getCurrentUserId():GeoUtil.getInt(map, "userid");
            nickname = GeoUtil.getString(map, "nickname");
            // displayName starts as a copy of nickname from the same key; postId further down
            // likewise repeats id.
            displayName = GeoUtil.getString(map, "nickname");
            gender = GeoUtil.getInt(map, "gender");
            city = GeoUtil.getString(map, "city");
            province = GeoUtil.getString(map, "province");
            level = GeoUtil.getInt(map, "level");
            points = GeoUtil.getInt(map, "points");
            commentCount = GeoUtil.getInt(map, "comment_count");
            sharedCount = GeoUtil.getInt(map, "share_count");
            praiseCount = GeoUtil.getInt(map, "praise_count");
            praise = GeoUtil.getInt(map, "praise");
            despiseCount = GeoUtil.getInt(map, "despise_count");
            collectionCount = GeoUtil.getInt(map, "collection_count");
            collection = GeoUtil.getInt(map, "collection");
            comment = GeoUtil.getString(map, "comment");
            // Praise values that are not lists are ignored, as are null entries; the list is
            // created only on the first non-null entry.
            Object element = map.get("praises");
            if (element != null) {
                if (element instanceof ArrayList) {
                    final ArrayList<Map<String, Object>> _elements = (ArrayList<Map<String, Object>>) element;
                    if (_elements != null) {
                        for (Map<String, Object> _element : _elements) {
                            if (_element == null)
                                continue;
                            UserProfile2 praiser = new UserProfile2(_element);
                            if (praisers == null)
                                praisers = new ArrayList<>();
                            praisers.add(praiser);
                        }
                    }
                }
            }
            postId = GeoUtil.getInt(map, "id");
            title = GeoUtil.getString(map, "title");
            cover = GeoUtil.getString(map, "cover");
            totalCount = GeoUtil.getInt(map, "total_count");
            relationship = GeoUtil.getInt(map, "relationship");

            // comments, unlike praisers, is replaced by a new list whenever a comments list is
            // present, so parsing again does not duplicate entries. Null entries are skipped, and
            // an empty list gives an empty list rather than null.
            element = map.get("comments");
            if (element != null) {
                if (element instanceof ArrayList) {
                    final ArrayList<Map<String, Object>> _elements = (ArrayList<Map<String, Object>>) element;
                    if (_elements != null) {
                        comments = new ArrayList<>();
                        comments.clear();
                        for (Map<String, Object> _element : _elements) {
                            if (_element == null)
                                continue;
                            Comment comment = new Comment(_element);
                            comments.add(comment);
                        }
                    }
                }
            }
            missionType = GeoUtil.getInt(map, "mission_type");
            missionId = GeoUtil.getInt(map, "missionid");
            groupId = GeoUtil.getInt (map, "groupid");
            groupTitle = GeoUtil.getString (map, "group_title");
            missionOfficial = GeoUtil.getInt(map, "mission_official");
            // mission_title and device are cast to String, so a value of any other type throws
            // ClassCastException.
            missionTitle = (String)GeoUtil.getObject(map, "mission_title");
            missionCheckDays = GeoUtil.getInt(map, "mission_checkdays");
            missionParam = GeoUtil.getInt(map, "mission_param");
            device = (String)GeoUtil.getObject(map, "device");

            // socialType picks the attachment: 1 builds trail from "trail" and 2 builds bubble
            // from "bubble". An empty or missing sub-map builds nothing, and any other type leaves
            // both as they were.
            socialType = GeoUtil.getInt(map, "socialtype");
            final Map<String, Object> _trail = GeoUtil.getMap(map, "trail");
            if (socialType == 1 && _trail != null && _trail.size() > 0)
                trail = new Trail (_trail);
            final Map<String,Object> _bubble = GeoUtil.getMap(map, "bubble");
            if (socialType == 2 && _bubble != null && _bubble.size() > 0)
                bubble = new Bubble (_bubble);
        }
    }

    @Override
    public String toString() {
        return nickname;
    }
}
