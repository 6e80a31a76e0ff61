/*
 * Holds a user's id, nickname and avatar plus eight period values: day, week, month and year
 * totals, and the same four periods for sleep. load fills them from a parsed map and leaves the
 * initial values when the map is null.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.Map;

public class UserStatistics {
    private String logTag = UserStatistics.class.getSimpleName();
    public int    userId    = 0;
    public String nickname  = null;
    public String avatar    = null;
    public long   dayTotal  = 0;
    public long   weekTotal = 0;
    public long   monthTotal = 0;
    public long   yearTotal = 0;
    public long   daySleep = 0;
    public long   weekSleep = 0;
    public long   monthSleep = 0;
    public long   yearSleep = 0;

    public UserStatistics()
    {}
    public UserStatistics( Map<String, Object> data )
    {
        load( data );
    }

    public void load( Map<String, Object> data )
    {
        if( data != null ) {
            userId = ClingCommonUtil.getInt( data, "userid" );
            // Cast straight from the map instead of going through ClingCommonUtil.getString, so a
            // non-string value throws ClassCastException and a missing key gives null.
            nickname = (String) data.get( "nickname" );
            avatar = (String) data.get( "avatar" );
            // Each value is read as an int and widened into a long field, so it stays within the
            // int range.
            dayTotal = ClingCommonUtil.getInt( data, "daytotal" );
            weekTotal = ClingCommonUtil.getInt( data, "weektotal" );
            monthTotal = ClingCommonUtil.getInt( data, "monthtotal" );
            yearTotal = ClingCommonUtil.getInt( data, "yeartotal" );
            daySleep = ClingCommonUtil.getInt( data, "daysleep" );
            weekSleep = ClingCommonUtil.getInt( data, "weeksleep" );
            monthSleep = ClingCommonUtil.getInt( data, "monthsleep" );
            yearSleep = ClingCommonUtil.getInt( data, "yearsleep" );
        }
    }
}
