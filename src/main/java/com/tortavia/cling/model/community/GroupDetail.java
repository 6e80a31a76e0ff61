/*
 * Parses a group detail response into public fields: the group's counts and scores, ranking lists,
 * sync records, device and age breakdowns, and chart series. load decides the shape of several
 * keys by their runtime type. "step" and "sleep" may hold an Integer or a list, and "sync" may
 * hold a map or a list, and the matching fields are filled for whichever form arrives. Most
 * sections are stored twice, as a JSON string from ClingCommonUtil.toJsonString and as typed
 * objects built by the static fill helpers. The nested static classes each read one kind of record
 * from a map.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;

import java.util.ArrayList;
import java.util.Map;

public class GroupDetail {
    /**
     * Tag passed to every LogUtil.log call in this class. The map constructor also sets it on
     * LogUtil.
     */
    private static final String logTag = "i";

    public int    groupId        = 0;
    public String title          = null;
    public int    level          = 0;
    public int    joinCount      = 0;
    public int    girlCount      = 0;
    public int    boyCount       = 0;
    public int userId = 0;
    public int step = 0;
    public int sleep = 0;
    public int cal = 0;
    public int index = 0;
    public int indexStep = 0;
    public int indexSleep = 0;
    public int indexCal = 0;
    public int rankIndex = 0;
    public int rankStep = 0;
    public int rankSleep = 0;
    public int rankCal = 0;
    public int articleState = 0;
    public int articleUserId = 0;
    public String articleAvatar = null;
    public long articleId = 0;

    public int totalCount = 0;
    public String syncSummary = null;
    /**
     * Starts empty, and load appends to it without clearing, so loading the same object twice adds
     * each sync user again.
     */
    public ArrayList<SyncUser> syncUsers = new ArrayList<>();

    public String deviceList = null;
    public DeviceStats device = null;
    public String boyStats = null;
    public String girlStats = null;
    public AgeGroupStats boyAgeStats = null;
    public AgeGroupStats girlAgeStats = null;
    public String stepChart = null;
    public String sleepChart = null;
    public String calChart = null;
    /**
     * Null until load runs. load creates each chart list and then inserts entries at indexes 0 to
     * 3 for day, week, month and year.
     */
    public ArrayList<ChartPoints> stepChartLines = null;
    public ArrayList<ChartPoints> sleepChartLines = null;
    public ArrayList<ChartPoints> calChartLines = null;
    public String stepList = null;
    public String stepDayList = null;
    public String stepWeekList = null;
    public String stepMonthList = null;

    public String sleepList = null;
    public String calorieList = null;
    public String articleListJson = null;
    public String syncList = null;
    /**
     * The rank lists start empty. fillRankList clears and refills them only when it receives a
     * list.
     */
    public ArrayList<RankEntry> stepRanks = new ArrayList<>();
    public ArrayList<RankEntry> stepDayRanks = new ArrayList<>();
    public ArrayList<RankEntry> stepWeekRanks = new ArrayList<>();
    public ArrayList<RankEntry> stepMonthRanks = new ArrayList<>();
    public ArrayList<RankEntry> sleepRanks = new ArrayList<>();
    public ArrayList<RankEntry> calorieRanks = new ArrayList<>();
    public ArrayList<Post> articles = new ArrayList<>();
    public ArrayList<GroupSyncEntry> syncEntries = new ArrayList<>();

    /**
     * Leaves all fields at their initial values, so the chart line lists stay null until load is
     * called.
     */
    public GroupDetail()
    {}
    public GroupDetail( Map<String, Object> data )
    {
        LogUtil.setTag( logTag );
        load( data );
    }

    /**
     * One member entry from the "data" list inside the map form of "sync". A null map keeps the
     * initial values.
     */
    public static class SyncUser
    {
        public int    userId   = 0;
        public String avatar   = null;
        public String nickname = null;
        public long   syncTime = 0;

        public SyncUser( Map<String, Object> data )
        {
            load( data );
        }

        public void load( Map<String, Object> data )
        {
            if( data != null ) {
                userId = ClingCommonUtil.getInt( data, "userid" );
                avatar = ClingCommonUtil.getString( data, "avatar" );
                nickname = ClingCommonUtil.getString( data, "nickname" );
                syncTime = ClingCommonUtil.getLong( data, "synctime" );
            }
        }
    }

    /**
     * Per-device counts read from the "device" map. load does not assign reservedSlot.
     */
    public static class DeviceStats
    {
        public int clingCount = 0;
        public int clingBandCount = 0;
        public int nBandCount = 0;
        public int vBandCount = 0;
        public int rBandCount = 0;
        public int finance = 0;
        public int trink = 0;
        public int pace = 0;
        public int leap = 0;
        public int aura = 0;
        public int thermo = 0;
        public int eteth07 = 0;
        public int reservedSlot = 0;
        public int hrstrap = 0;
        public int other = 0;

        public DeviceStats( Map<String, Object> data )
        {
            load( data );
        }

        public void load( Map<String, Object> data )
        {
            if( data != null ) {
                clingCount = ClingCommonUtil.getInt( data, "cling" );
                clingBandCount = ClingCommonUtil.getInt( data, "clingband" );
                nBandCount = ClingCommonUtil.getInt( data, "nband" );
                vBandCount = ClingCommonUtil.getInt( data, "vband" );
                rBandCount = ClingCommonUtil.getInt( data, "rband" );
                finance = ClingCommonUtil.getInt( data, "finance" );
                trink = ClingCommonUtil.getInt( data, "trink" );
                pace = ClingCommonUtil.getInt( data, "pace" );
                leap = ClingCommonUtil.getInt( data, "leap" );
                aura = ClingCommonUtil.getInt( data, "aura" );
                thermo = ClingCommonUtil.getInt( data, "thermo" );
                eteth07 = ClingCommonUtil.getInt( data, "eteth07" );
                hrstrap = ClingCommonUtil.getInt( data, "hrstrap" );
                other = ClingCommonUtil.getInt( data, "other" );
            }
        }
    }

    /**
     * Reads five age bucket counts from one sex's map under "human".
     */
    public static class AgeGroupStats
    {
        public int age20Count = 0;
        public int age20To30Count = 0;
        public int age30To40Count = 0;
        public int age40To50Count = 0;
        public int age50Count = 0;

        public AgeGroupStats( Map<String, Object> data )
        {
            load( data );
        }

        public void load( Map<String, Object> data )
        {
            if( data != null ) {
                age20Count = ClingCommonUtil.getInt( data, "age20" );
                age20To30Count = ClingCommonUtil.getInt( data, "age20_30" );
                age30To40Count = ClingCommonUtil.getInt( data, "age30_40" );
                age40To50Count = ClingCommonUtil.getInt( data, "age40_50" );
                age50Count = ClingCommonUtil.getInt( data, "age50" );
            }
        }
    }

    /**
     * Five series values for one chart period, read from keys line0 to line4. The no-argument
     * constructor and a null map both leave all five at 0.
     */
    public static class ChartPoints
    {
        public int line0Value = 0;
        public int line1Value = 0;
        public int line2Value = 0;
        public int line3Value = 0;
        public int line4Value = 0;

        public ChartPoints()
        {

        }
        public ChartPoints( Map<String, Object> data )
        {
            if( data != null ) {
                line0Value = ClingCommonUtil.getInt( data, "line0" );
                line1Value = ClingCommonUtil.getInt( data, "line1" );
                line2Value = ClingCommonUtil.getInt( data, "line2" );
                line3Value = ClingCommonUtil.getInt( data, "line3" );
                line4Value = ClingCommonUtil.getInt( data, "line4" );
            }
        }
    }

    /**
     * One ranking row. load has no null check, so each list element passed in must be a non-null
     * map.
     */
    public static class RankEntry
    {
        public int rank = 0;
        public int userId = 0;
        public String nickname = null;
        public String avatar = null;
        public int param = 0;

        public RankEntry( Map<String, Object> data )
        {
            load( data );
        }

        private void load( Map<String, Object> data )
        {
            rank = ClingCommonUtil.getInt( data, "rank" );
            userId = ClingCommonUtil.getInt( data, "userid" );
            nickname = ClingCommonUtil.getString( data, "nickname" );
            avatar = ClingCommonUtil.getString( data, "avatar" );
            param = ClingCommonUtil.getInt( data, "param" );
        }
    }

    /**
     * One row of the list form of "sync", including the device as a string. Like RankEntry, its
     * load expects a non-null map.
     */
    public static class GroupSyncEntry
    {
        public int userId = 0;
        public String avatar = null;
        public String nickname = null;
        public long syncTime = 0;
        public String device = null;

        public GroupSyncEntry( Map<String, Object> data )
        {
            load( data );
        }

        private void load( Map<String, Object> data )
        {
            userId = ClingCommonUtil.getInt( data, "userid" );
            avatar = ClingCommonUtil.getString( data, "avatar" );
            nickname = ClingCommonUtil.getString( data, "nickname" );
            syncTime = ClingCommonUtil.getLong( data, "synctime" );
            device = ClingCommonUtil.getString( data, "device" );
        }
    }

    /**
     * Does nothing when listData is null or not an ArrayList, so destData keeps its previous
     * entries. Otherwise it clears destData and adds one RankEntry per element in list order. Each
     * element is cast to a map, so a non-map element throws ClassCastException.
     */
    public static void fillRankList( ArrayList<RankEntry> destData, Object listData )
    {
        if( listData == null || !( listData instanceof ArrayList ) ) {
            return;
        }

        destData.clear();
        ArrayList listObject = ClingCommonUtil.toList( listData );

        for( Object nextItem : listObject ) {
            RankEntry nextRank = new RankEntry( (Map<String, Object>) nextItem );
            destData.add( nextRank );
        }
    }

    /**
     * Inserts four entries at indexes 0 to 3 in the order day, week, month, year, and a missing
     * period key gives a ChartPoints of zeros. The list is not cleared, so the new four go in
     * front of any older entries: after two loads it holds eight, with the newest at 0 to 3.
     */
    public static void fillChartLines( Map<String, Object> dataChart, ArrayList<ChartPoints> destData )
    {
        if( dataChart == null || destData == null ) {
            return;
        }

        Map<String, Object> nextTime = (Map<String, Object>) dataChart.get( "day" );
        ChartPoints timeStats = new GroupDetail.ChartPoints( nextTime );
        destData.add( 0, timeStats );

        Map<String, Object> nextWeek = (Map<String, Object>) dataChart.get( "week" );
        ChartPoints weekStats = new GroupDetail.ChartPoints( nextWeek );
        destData.add( 1, weekStats );

        Map<String, Object> nextMonth = (Map<String, Object>) dataChart.get( "month" );
        ChartPoints monthStats = new GroupDetail.ChartPoints( nextMonth );
        destData.add( 2, monthStats );

        Map<String, Object> nextYear = (Map<String, Object>) dataChart.get( "year" );
        ChartPoints yearStats = new GroupDetail.ChartPoints( nextYear );
        destData.add( 3, yearStats );
    }

    /**
     * Unlike fillRankList, this accepts any non-null listData and relies on ClingCommonUtil.toList
     * to convert it. destData is cleared only after that conversion, then filled with one Post per
     * element.
     */
    public static void fillArticles( ArrayList<Post> destData, Object listData )
    {
        if( listData == null ) {
            return;
        }

        ArrayList listObject = ClingCommonUtil.toList( listData );
        destData.clear();

        for( Object nextItem : listObject ) {
            Post nextArticle = new Post( (Map<String, Object>) nextItem );
            destData.add( nextArticle );
        }
    }

    /**
     * Follows the same steps as fillArticles, building GroupSyncEntry rows instead.
     */
    public static void fillSyncEntries( ArrayList<GroupSyncEntry> destData, Object listData )
    {
        if( listData == null ) {
            return;
        }

        ArrayList listObject = ClingCommonUtil.toList( listData );
        destData.clear();

        for( Object nextItem : listObject ) {
            GroupSyncEntry syncEntry = new GroupDetail.GroupSyncEntry( (Map<String, Object>) nextItem );
            destData.add( syncEntry );
        }
    }

    /**
     * A null map leaves the object unchanged. Scalar fields are overwritten on every call, but
     * list sections are refilled only when their key carries data, so values from an earlier load
     * can remain.
     */
    public void load( Map<String, Object> data )
    {
        if( data != null ) {
            groupId = ClingCommonUtil.getInt( data, "groupid" );
            title = ClingCommonUtil.getString( data, "title" );
            LogUtil.log( logTag, "mstrGroupTitle is " + title );
            level = ClingCommonUtil.getInt( data, "level" );
            joinCount = ClingCommonUtil.getInt( data, "joincount" );
            girlCount = ClingCommonUtil.getInt( data, "girlcount" );
            boyCount = ClingCommonUtil.getInt( data, "boycount" );
            userId = ClingCommonUtil.getInt( data, "userid" );

            LogUtil.log( logTag, "ww " );
            Object stepObject = data.get( "step" );
            // An Integer is read as the scalar step. An ArrayList is kept as JSON in stepList and
            // parsed into stepRanks. Any other type, including a missing key, leaves both forms as
            // they were.
            if( stepObject instanceof Integer ) {
                step = ClingCommonUtil.getInt( data, "step" );
            }
            else if( stepObject instanceof ArrayList ) {
                ArrayList listStep = ClingCommonUtil.toList( stepObject );
                this.stepList = ClingCommonUtil.toJsonString( listStep );
                fillRankList( this.stepRanks, listStep );
            }
            LogUtil.log( logTag, "step" );
            // the period rankings are parsed only when "step" holds a ranking list
            Object stepDayObject = data.get( "step_day" );
            boolean isStepList = stepObject instanceof ArrayList;
            if( isStepList ) {
                // fillRankList leaves stepDayRanks unchanged if the converted value is not an
                // ArrayList. The same holds for the week and month lists below.
                ArrayList listStepDay = ClingCommonUtil.toList( stepDayObject );
                this.stepDayList = ClingCommonUtil.toJsonString( listStepDay );
                fillRankList( this.stepDayRanks, listStepDay );
            }
            Object stepWeekObject = data.get( "step_week" );
            if( isStepList ) {
                ArrayList listStepWeek = ClingCommonUtil.toList( stepWeekObject );
                this.stepWeekList = ClingCommonUtil.toJsonString( listStepWeek );
                fillRankList( this.stepWeekRanks, listStepWeek );
            }
            Object stepMonthObject = data.get( "step_month" );
            if( isStepList ) {
                ArrayList listStepMonth = ClingCommonUtil.toList( stepMonthObject );
                this.stepMonthList = ClingCommonUtil.toJsonString( listStepMonth );
                fillRankList( this.stepMonthRanks, listStepMonth );
            }

            Object sleepObject = data.get( "sleep" );
            // Uses the same two shapes as "step": an Integer sets sleep, and a list fills
            // sleepList and sleepRanks.
            if( sleepObject instanceof Integer ) {
                sleep = ClingCommonUtil.getInt( data, "sleep" );
            }
            else if( sleepObject instanceof ArrayList ) {
                ArrayList listSleep = ClingCommonUtil.toList( sleepObject );
                this.sleepList = ClingCommonUtil.toJsonString( listSleep );
                fillRankList( this.sleepRanks, listSleep );
            }
            LogUtil.log( logTag, "sleep" );
            // These scores and ranks are read whatever shape "step" and "sleep" had.
            cal = ClingCommonUtil.getInt( data, "cal" );
            index = ClingCommonUtil.getInt( data, "index" );
            indexStep = ClingCommonUtil.getInt( data, "index_step" );
            indexSleep = ClingCommonUtil.getInt( data, "index_sleep" );
            indexCal = ClingCommonUtil.getInt( data, "index_cal" );
            rankIndex = ClingCommonUtil.getInt( data, "rank_index" );
            rankStep = ClingCommonUtil.getInt( data, "rank_step" );
            rankSleep = ClingCommonUtil.getInt( data, "rank_sleep" );
            rankCal = ClingCommonUtil.getInt( data, "rank_cal" );

            articleState = ClingCommonUtil.getInt( data, "article_state" );
            articleUserId = ClingCommonUtil.getInt( data, "article_userid" );
            articleAvatar = ClingCommonUtil.getString( data, "article_avatar" );
            // Read as an int and widened into the long field.
            articleId = ClingCommonUtil.getInt( data, "articleid" );
            Object objSync = data.get( "sync" );
            // A map gives a summary with a total and a member list, and a list gives flat sync
            // entries, so each load fills only one of the two field groups.
            if( objSync instanceof Map ) {
                Map<String, Object> mapSyncDetail = (Map<String, Object>) objSync;
                LogUtil.log( logTag, "dd " );
                if( mapSyncDetail != null ) {
                    syncSummary = ClingCommonUtil.toJsonString( mapSyncDetail );
                    totalCount = ClingCommonUtil.getInt( mapSyncDetail, "totalcount" );
                    // Cast directly, so when present "data" must be a list whose elements are
                    // maps.
                    ArrayList<Object> listSyncData = (ArrayList<Object>) mapSyncDetail.get( "data" );
                    if( listSyncData != null ) {
                        for( Object objSyncData : listSyncData ) {
                            Map<String, Object> elementSyncData = (Map<String, Object>) objSyncData;
                            SyncUser newSyncUser = new SyncUser( elementSyncData );
                            if( this.syncUsers == null ) {
                                this.syncUsers = new ArrayList<>();
                            }
                            this.syncUsers.add( newSyncUser );

                        }
                    }
                }
            }
            else if( objSync instanceof ArrayList ) {
                // The list form refills syncEntries through fillSyncEntries and is also kept as
                // JSON in syncList.
                ArrayList listSync = (ArrayList<Object>) data.get( "sync" );
                this.syncList = ClingCommonUtil.toJsonString( listSync );
                fillSyncEntries( this.syncEntries, listSync );
            }
            LogUtil.log( logTag, "aa" );

            // The cast expects "device" to be a map when present. A null value skips both the JSON
            // copy and DeviceStats.
            Map<String, Object> mapDevice = (Map<String, Object>) data.get( "device" );
            if( mapDevice != null ) {
                LogUtil.log( logTag, "device list is " + mapDevice.toString() );
                this.deviceList = ClingCommonUtil.toJsonString( mapDevice );
                device = new DeviceStats( mapDevice );
            }

            Map<String, Object> mapHuman = (Map<String, Object>) data.get( "human" );
            if( mapHuman != null ) {
                Map<String, Object> mapGirl, mapBoy;
                // Each sex is optional, and a missing one leaves that sex's fields from any
                // earlier load in place.
                mapGirl = (Map<String, Object>) mapHuman.get( "girl" );
                if( mapGirl != null ) {
                    girlStats = ClingCommonUtil.toJsonString( mapGirl );
                    girlAgeStats  = new AgeGroupStats( mapGirl );
                }
                mapBoy = (Map<String, Object>) mapHuman.get( "boy" );
                if( mapBoy != null ) {
                    boyStats = ClingCommonUtil.toJsonString( mapBoy );
                    boyAgeStats = new AgeGroupStats( mapBoy );
                }
            }

            // Each list is created before its chart key is checked, so after load all three are
            // non-null even when the response has no chart.
            if( this.stepChartLines == null ) {
                this.stepChartLines = new ArrayList<>();
            }
            Map<String, Object> mapStepChart = (Map<String, Object>) data.get( "step_chart" );
            if( mapStepChart != null ) {
                this.stepChart = ClingCommonUtil.toJsonString( mapStepChart );
                LogUtil.log( logTag, "mapStepChart is" + mapStepChart.toString() );
                fillChartLines( mapStepChart, this.stepChartLines );
            }

            if( this.sleepChartLines == null ) {
                this.sleepChartLines = new ArrayList<>();
            }
            Map<String, Object> mapSleepChart = (Map<String, Object>) data.get( "sleep_chart" );
            if( mapSleepChart != null ) {
                this.sleepChart = ClingCommonUtil.toJsonString( mapSleepChart );
                fillChartLines( mapSleepChart, this.sleepChartLines );
            }

            if( this.calChartLines == null ) {
                this.calChartLines = new ArrayList<>();
            }
            Map<String, Object> mapCalChart = (Map<String, Object>) data.get( "cal_chart" );
            if( mapCalChart != null ) {
                this.calChart = ClingCommonUtil.toJsonString( mapCalChart );
                fillChartLines( mapCalChart, this.calChartLines );
            }

            // Unlike "step", "calorie" and "article" are cast without a type check, so they must
            // be lists or absent. A null value leaves calorieRanks and articles as they were,
            // because both fill helpers return early on null.
            ArrayList listCalorie = (ArrayList) data.get( "calorie" );
            this.calorieList = ClingCommonUtil.toJsonString( listCalorie );
            fillRankList( this.calorieRanks, listCalorie );

            ArrayList listArticles = (ArrayList) data.get( "article" );
            this.articleListJson = ClingCommonUtil.toJsonString( listArticles );
            fillArticles( this.articles, listArticles);
        }
    }
}
