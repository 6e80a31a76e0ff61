/*
 * Parses a page of article summaries: a total count plus one ArticleSummary for each map in the
 * "contents" list.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.ArrayList;
import java.util.Map;

public class ArticleList {
    public int totalCount;
    public ArrayList<ArticleSummary> articles;

    public ArticleList(Map<String, Object> map) {
        parse(map);
    }

    /**
     * There is no null check here, so the map and its "contents" list must be present; the for
     * loop over a null list throws NullPointerException. articles is created lazily, so an empty
     * list leaves it null.
     */
    public void parse(Map<String, Object> map) {
        totalCount = ClingCommonUtil.getInt(map, "totalcount");
        ArrayList<Map<String, Object>> _articles = (ArrayList<Map<String, Object>>)map.get("contents");
        for (Map<String, Object> _article: _articles) {
            ArticleSummary articleSummary = new ArticleSummary(_article);
            if (articles == null)
                articles = new ArrayList<>();
            articles.add(articleSummary);
        }
    }

    /**
     * This is an inner class, so it is created through an ArticleList instance, as parse does;
     * time is read as a long while id stays an int.
     */
    public class ArticleSummary {
        public int id;
        public String cover;
        public String title;
        public String content;
        public long time;

        public ArticleSummary(Map<String, Object> map) {
            parse(map);
        }

        public void parse(Map<String, Object> map) {
            id = ClingCommonUtil.getInt(map, "id");
            cover = ClingCommonUtil.getString(map, "cover");
            title = ClingCommonUtil.getString(map, "title");
            content = ClingCommonUtil.getString(map, "content");
            time = ClingCommonUtil.getLong(map, "time");
        }
    }
}
