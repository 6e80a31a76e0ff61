/*
 * Turns a parsed response map into a feed with an optional author profile, an optional day
 * summary, a total count and a list of ArticleItem entries, each built from one map in the
 * "contents" list. The constructor only calls load, and load can run again on the same object to
 * refresh it. A reload overwrites author and todayTotal only when the new map carries them, and
 * replaces contents only when the new list is non-empty, so a missing or empty list keeps the
 * previous items.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.DateUtil;

import java.util.ArrayList;
import java.util.Map;

public class ArticleFeed {
    /**
     * Stays null until a load sees at least one content map, so callers must handle null.
     */
    public ArrayList<ArticleItem> contents = null;
    public UserProfile2 author;
    public DaySummary todayTotal;
    public int totalCount;

    public ArticleFeed( Map<String, Object> data )
    {
        load( data );
    }
    public void load( Map<String, Object> data )
    {
        Object objAuthor = data.get( "author" );
        if(objAuthor != null && objAuthor instanceof Map<?,?>) {
            author = new UserProfile2( (Map<String, Object>) objAuthor );
        }
        Object objTodayTotal = data.get( "todaytotal" );
        if(objTodayTotal != null && objTodayTotal instanceof Map<?,?>) {
            todayTotal = new DaySummary( (Map<String, Object>) objTodayTotal );
            // begin times before 2014 are treated as unset
            if(todayTotal.beginTime < 1388505600L) {
                todayTotal.beginTime = DateUtil.getDayBeginNow();
            }
        }
        totalCount = ClingCommonUtil.getInt( data, "totalcount" );
        ArrayList<Map<String,Object>> listContents = ClingCommonUtil.getList( data, "contents" );
        if(listContents != null && listContents.size()>0) {
            if(contents == null) {
                contents = new ArrayList<ArticleItem>();
            }
            // Clearing the reused list before refilling stops a reload from appending to the old
            // items.
            contents.clear();
            for( Map<String,Object> content : listContents ) {
                // Null entries are skipped, so contents can be shorter than the list from the map.
                if(content != null) {
                    ArticleItem nextContentItem = new ArticleItem( content );
                    contents.add( nextContentItem );
                }
            }
        }
    }

    /**
     * A non-static inner class, so each item is created through an ArticleFeed instance.
     */
    public class ArticleItem
    {
        public int id;
        public String content;
        public long time;
        public DaySummary statistic;

        public ArticleItem( Map<String, Object> data )
        {
            load( data );
        }
        public void load( Map<String, Object> data )
        {
            this.id = ClingCommonUtil.getInt( data, "id" );
            this.content = ClingCommonUtil.getString( data, "content" );
            this.time = ClingCommonUtil.getLong( data, "time" );

            Object objStatistic = data.get( "statistic" );
            if(objStatistic != null && objStatistic instanceof Map<?,?>) {
                statistic = new DaySummary( (Map<String, Object>)objStatistic );
                // Copies this item's id into the summary's sentinel field, linking the statistic
                // back to its article.
                statistic.sentinel = this.id;
            }
        }
    }
}
