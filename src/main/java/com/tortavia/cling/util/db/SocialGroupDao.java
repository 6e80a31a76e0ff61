package com.tortavia.cling.util.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.cling.model.community.ArticleBundle;
import com.tortavia.cling.model.community.GroupDetail;
import com.tortavia.cling.model.community.Group;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.database.BaseDao;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.model.ColumnDef;
import com.tortavia.clingsdk.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialGroupDao extends BaseDao
{
    private final String TAG;
    /**
     * Column set of the table. Every SQL string in createInsertSql names columns from this list, so
     * renaming one means changing both places.
     */
    private static final ColumnDef[] columns;
    private static String insertCoreSql;
    private static String replaceCoreSql;
    private static String updateCoreSql;
    private static String replaceStatsSql;
    private static String updateStatsSql;
    private static String replaceInfoSql;
    private static String updateInfoSql;
    private static String replaceBriefSql;
    private static String updateBriefSql;
    
    static {
        columns = new ColumnDef[] { new ColumnDef("grpId", 0, true, false, "0"), new ColumnDef("grpName", 4), new ColumnDef("grpAvatar", 4), new ColumnDef("nickName", 4), new ColumnDef("grpNotice", 4), new ColumnDef("membersId", 4), new ColumnDef("admin", 0), new ColumnDef("createrId", 0), new ColumnDef("createrName", 4), new ColumnDef("createrAvatar", 4), new ColumnDef("lastUserId", 0), new ColumnDef("lastUsrAvatar", 4), new ColumnDef("lastUserName", 4), new ColumnDef("lastSyncTime", 1), new ColumnDef("grpLevel", 0), new ColumnDef("joinCount", 0), new ColumnDef("girlCount", 0), new ColumnDef("boyCount", 0), new ColumnDef("userid", 0), new ColumnDef("step", 0), new ColumnDef("sleep", 0), new ColumnDef("cal", 0), new ColumnDef("healthIndex", 0), new ColumnDef("stepIndex", 0), new ColumnDef("sleepIndex", 0), new ColumnDef("calIndex", 0), new ColumnDef("healthRank", 0), new ColumnDef("stepRank", 0), new ColumnDef("sleepRank", 0), new ColumnDef("calRank", 0), new ColumnDef("articleState", 0), new ColumnDef("articleUserId", 0), new ColumnDef("articleUserAvatar", 4), new ColumnDef("articleId", 0), new ColumnDef("totalSyncCount", 0), new ColumnDef("syncedUserInfo", 4), new ColumnDef("deviceInfo", 4), new ColumnDef("manInfo", 4), new ColumnDef("womanInfo", 4), new ColumnDef("stepHistory", 4), new ColumnDef("sleepHistory", 4), new ColumnDef("calHistory", 4), new ColumnDef("alwaysOnTop", 0, "0"), new ColumnDef("stepGoal", 0), new ColumnDef("goalAlarmTime", 4), new ColumnDef("stepGoalOn", 0), new ColumnDef("steplistbrief", 4), new ColumnDef("stepdaybestlistbrief", 4), new ColumnDef("stepweekbestlistbrief", 4), new ColumnDef("stepmonthbestlistbrief", 4), new ColumnDef("sleeplistbrief", 4), new ColumnDef("callistbrief", 4), new ColumnDef("articlelistBrief", 4), new ColumnDef("syncedUserInfoBrief", 4) };
    }
    
    /**
     * Protected, so callers reach the shared instance through getInstance.
     */
    protected SocialGroupDao() {
        this.TAG = SocialGroupDao.class.getSimpleName();
        LogUtil.setTag(this.TAG);
        this.init();
    }
    
    @Override
    protected String getTableName() {
        return "ClingSocialGroupTable";
    }
    
    public static SocialGroupDao getInstance() {
        return InstanceHolder.instance;
    }
    
    @Override
    protected void defineColumns(final ArrayList<ColumnDef> columns) {
        for (final ColumnDef col : SocialGroupDao.columns) {
            columns.add(col);
        }
    }
    
    @Override
    protected void createInsertSql(final String cols, final String vals) {
        // Built from the full column list handed in, so unlike the statements below it covers
        // every column. The statements are static and shared by every instance.
        SocialGroupDao.insertCoreSql = "REPLACE INTO " + this.tableName + " (" + cols + ") VALUES(" + vals + ");";
        SocialGroupDao.replaceCoreSql = "Replace into " + this.tableName + " (\"grpName\", \"grpAvatar\", lastUserId, \"lastUsrAvatar\", \"lastUserName\", lastSyncTime, grpId) VALUES(?,?,?,?,?,?,?)";
        SocialGroupDao.updateCoreSql = "Update " + this.tableName + " set \"grpName\"=?, \"grpAvatar\"=?, lastUserId=?, \"lastUsrAvatar\"=?, \"lastUserName\"=?, lastSyncTime=?  where grpId=?";
        // Each REPLACE lists only one group of columns. SQLite's REPLACE deletes a conflicting row
        // before it inserts, so running it on an existing group would reset every unlisted column
        // (stats, briefs, alwaysOnTop) to its default. The save methods therefore use REPLACE only
        // when hasGroup finds no row, and use the matching UPDATE otherwise.
        SocialGroupDao.replaceStatsSql = "Replace into " + this.tableName + " (" + "joinCount,girlCount,boyCount,userid,step,sleep,cal,healthIndex,stepIndex,sleepIndex," + "calIndex,healthRank,stepRank,sleepRank,calRank,articleState,articleUserId,\"articleUserAvatar\"," + "articleId,totalSyncCount,\"syncedUserInfo\",\"deviceInfo\",\"manInfo\",\"womanInfo\"," + "\"stepHistory\",\"sleepHistory\",\"calHistory\",grpId" + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SocialGroupDao.updateStatsSql = "Update " + this.tableName + " set " + "joinCount=?,girlCount=?,boyCount=?,userid=?,step=?,sleep=?,cal=?,healthIndex=?,stepIndex=?,sleepIndex=?," + "calIndex=?,healthRank=?,stepRank=?,sleepRank=?,calRank=?,articleState=?,articleUserId=?,\"articleUserAvatar\"=?," + "articleId=?,totalSyncCount=?,\"syncedUserInfo\"=?,\"deviceInfo\"=?,\"manInfo\"=?,\"womanInfo\"=?," + "\"stepHistory\"=?,\"sleepHistory\"=?,\"calHistory\"=?  where grpId=?";
        SocialGroupDao.replaceInfoSql = "Replace into " + this.tableName + " (" + "joinCount, \"grpName\", \"grpAvatar\",  createrId, \"createrName\", \"createrAvatar\", " + "grpLevel, \"grpNotice\", \"nickName\", userid, admin, stepGoalOn, stepGoal, \"goalAlarmTime\", " + "\"membersId\", grpId)  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SocialGroupDao.updateInfoSql = "Update " + this.tableName + " set " + "joinCount=?, \"grpName\"=?, \"grpAvatar\"=?,  createrId=?, \"createrName\"=?, \"createrAvatar\"=?, grpLevel=?, " + "\"grpNotice\"=?, \"nickName\"=?, userid=?, admin=?, stepGoalOn=?, stepGoal=?, \"goalAlarmTime\"=?, \"membersId\"=?" + "  where grpId=?";
        SocialGroupDao.replaceBriefSql = "Replace into " + this.tableName + " (" + "\"steplistbrief\",\"stepdaybestlistbrief\", \"stepweekbestlistbrief\",\"stepmonthbestlistbrief\"," + "\"sleeplistbrief\", \"callistbrief\", \"articlelistBrief\", \"syncedUserInfoBrief\",  grpId" + ")  VALUES(?,?,?,?,?,?,?,?,?)";
        SocialGroupDao.updateBriefSql = "Update " + this.tableName + " set " + "\"steplistbrief\"=?,\"stepdaybestlistbrief\"=?, \"stepweekbestlistbrief\"=?,\"stepmonthbestlistbrief\"=?," + "\"sleeplistbrief\"=?, \"callistbrief\"=?,  \"articlelistBrief\"=?, \"syncedUserInfoBrief\"=?  where grpId=?";
    }
    
    /**
     * Builds an ArticleBundle from the cursor's current row. banner gets identity, membership and
     * goal columns; notice gets stats, charts and brief lists. Every column read here must be in
     * the result set; the callers here all use Select *. Returns null only for a null cursor.
     */
    public ArticleBundle fromCursor(final Cursor cursor) {
        ArticleBundle rt = null;
        if (cursor != null) {
            // A JSONException in any block stops parsing there. The bundle is still returned with
            // the fields read so far, and the rest stay at their defaults.
            try {
                rt = new ArticleBundle();
                rt.banner = new Group();
                rt.banner.groupId = cursor.getInt(cursor.getColumnIndex("grpId"));
                rt.banner.title = cursor.getString(cursor.getColumnIndex("grpName"));
                rt.banner.cover = cursor.getString(cursor.getColumnIndex("grpAvatar"));
                rt.banner.nickname = cursor.getString(cursor.getColumnIndex("nickName"));
                rt.banner.level = cursor.getInt(cursor.getColumnIndex("grpLevel"));
                rt.banner.notice = cursor.getString(cursor.getColumnIndex("grpNotice"));
                rt.banner.membersRaw = cursor.getString(cursor.getColumnIndex("membersId"));
                // Null or empty text, or an empty array, leaves members null rather than an empty
                // list. The list is created on the first element.
                if (rt.banner.membersRaw != null && rt.banner.membersRaw.length() > 0) {
                    final JSONArray j = new JSONArray(rt.banner.membersRaw);
                    final ArrayList<Object> members = new ArrayList<Object>();
                    JsonUtil.fillList(j, members, null);
                    if (members.size() > 0) {
                        for (final Object o : members) {
                            if (rt.banner.members == null) {
                                rt.banner.members = new ArrayList<UserProfile2>();
                            }
                            final Map<String, Object> m = (Map<String, Object>)ClingCommonUtil.asMap(o);
                            rt.banner.members.add(new UserProfile2(m));
                        }
                    }
                }
                rt.banner.adminFlag = cursor.getInt(cursor.getColumnIndex("admin"));
                // adminFlag keeps the raw column value; any non-zero value counts as admin.
                rt.banner.isAdmin = (rt.banner.adminFlag != 0);
                rt.banner.userId = cursor.getInt(cursor.getColumnIndex("userid"));
                rt.banner.joinCount = cursor.getInt(cursor.getColumnIndex("joinCount"));
                rt.banner.createUserId = cursor.getInt(cursor.getColumnIndex("createrId"));
                rt.banner.createNickname = cursor.getString(cursor.getColumnIndex("createrName"));
                rt.banner.createAvatar = cursor.getString(cursor.getColumnIndex("createrAvatar"));
                rt.banner.lastUserId = cursor.getInt(cursor.getColumnIndex("lastUserId"));
                rt.banner.lastAvatar = cursor.getString(cursor.getColumnIndex("lastUsrAvatar"));
                rt.banner.lastNickname = cursor.getString(cursor.getColumnIndex("lastUserName"));
                rt.banner.lastSyncTime = cursor.getLong(cursor.getColumnIndex("lastSyncTime"));
                rt.banner.stepGoal = cursor.getInt(cursor.getColumnIndex("stepGoal"));
                rt.banner.stepTime = cursor.getString(cursor.getColumnIndex("goalAlarmTime"));
                rt.banner.stepOpen = cursor.getInt(cursor.getColumnIndex("stepGoalOn"));
                rt.banner.stepOpenFlag = (rt.banner.stepOpen != 0);
                // alwaysOnTop defaults to 0, so groups that were never pinned read as false.
                rt.banner.hasFlag = (cursor.getInt(cursor.getColumnIndex("alwaysOnTop")) != 0);
                rt.notice = new GroupDetail();
                rt.notice.groupId = rt.banner.groupId;
                rt.notice.title = rt.banner.title;
                // level, joinCount and userid are read again so the GroupDetail carries its own
                // copies next to the banner's.
                rt.notice.level = cursor.getInt(cursor.getColumnIndex("grpLevel"));
                rt.notice.joinCount = cursor.getInt(cursor.getColumnIndex("joinCount"));
                rt.notice.girlCount = cursor.getInt(cursor.getColumnIndex("girlCount"));
                rt.notice.boyCount = cursor.getInt(cursor.getColumnIndex("boyCount"));
                rt.notice.userId = cursor.getInt(cursor.getColumnIndex("userid"));
                rt.notice.step = cursor.getInt(cursor.getColumnIndex("step"));
                rt.notice.sleep = cursor.getInt(cursor.getColumnIndex("sleep"));
                rt.notice.cal = cursor.getInt(cursor.getColumnIndex("cal"));
                rt.notice.index = cursor.getInt(cursor.getColumnIndex("healthIndex"));
                rt.notice.indexStep = cursor.getInt(cursor.getColumnIndex("stepIndex"));
                rt.notice.indexSleep = cursor.getInt(cursor.getColumnIndex("sleepIndex"));
                rt.notice.indexCal = cursor.getInt(cursor.getColumnIndex("calIndex"));
                rt.notice.rankIndex = cursor.getInt(cursor.getColumnIndex("healthRank"));
                rt.notice.rankStep = cursor.getInt(cursor.getColumnIndex("stepRank"));
                rt.notice.rankSleep = cursor.getInt(cursor.getColumnIndex("sleepRank"));
                rt.notice.rankCal = cursor.getInt(cursor.getColumnIndex("calRank"));
                rt.notice.articleState = cursor.getInt(cursor.getColumnIndex("articleState"));
                rt.notice.articleUserId = cursor.getInt(cursor.getColumnIndex("articleUserId"));
                rt.notice.articleAvatar = cursor.getString(cursor.getColumnIndex("articleUserAvatar"));
                rt.notice.articleId = cursor.getLong(cursor.getColumnIndex("articleId"));
                rt.notice.totalCount = cursor.getInt(cursor.getColumnIndex("totalSyncCount"));
                rt.notice.syncSummary = cursor.getString(cursor.getColumnIndex("syncedUserInfo"));
                // Only the "data" list inside this JSON object is used. syncUsers stays null when
                // that list is missing or empty.
                if (rt.notice.syncSummary != null && rt.notice.syncSummary.length() > 0) {
                    final JSONObject j2 = new JSONObject(rt.notice.syncSummary);
                    final Map<String, Object> map = JsonUtil.toMap(j2, null);
                    if (map != null) {
                        final ArrayList<Map<String, Object>> ml = ClingCommonUtil.getListValue(map, "data");
                        if (ml != null) {
                            for (final Map<String, Object> m2 : ml) {
                                final GroupDetail.SyncUser f = new GroupDetail.SyncUser(m2);
                                if (rt.notice.syncUsers == null) {
                                    rt.notice.syncUsers = new ArrayList<GroupDetail.SyncUser>();
                                }
                                rt.notice.syncUsers.add(f);
                            }
                        }
                    }
                }
                rt.notice.deviceList = cursor.getString(cursor.getColumnIndex("deviceInfo"));
                if (rt.notice.deviceList != null && rt.notice.deviceList.length() > 0) {
                    final JSONObject j2 = new JSONObject(rt.notice.deviceList);
                    final Map<String, Object> map = JsonUtil.toMap(j2, null);
                    if (map != null) {
                        rt.notice.device = new GroupDetail.DeviceStats(map);
                    }
                }
                rt.notice.boyStats = cursor.getString(cursor.getColumnIndex("manInfo"));
                if (rt.notice.boyStats != null && rt.notice.boyStats.length() > 0) {
                    final JSONObject j2 = new JSONObject(rt.notice.boyStats);
                    final Map<String, Object> map = JsonUtil.toMap(j2, null);
                    if (map != null) {
                        rt.notice.boyAgeStats = new GroupDetail.AgeGroupStats(map);
                    }
                }
                rt.notice.girlStats = cursor.getString(cursor.getColumnIndex("womanInfo"));
                if (rt.notice.girlStats != null && rt.notice.girlStats.length() > 0) {
                    final JSONObject j2 = new JSONObject(rt.notice.girlStats);
                    final Map<String, Object> map = JsonUtil.toMap(j2, null);
                    if (map != null) {
                        rt.notice.girlAgeStats = new GroupDetail.AgeGroupStats(map);
                    }
                }
                rt.notice.stepChart = cursor.getString(cursor.getColumnIndex("stepHistory"));
                if (rt.notice.stepChart != null && rt.notice.stepChart.length() > 0) {
                    final JSONObject j2 = new JSONObject(rt.notice.stepChart);
                    final Map<String, Object> map = JsonUtil.toMap(j2, null);
                    if (map != null) {
                        if (rt.notice.stepChartLines == null) {
                            rt.notice.stepChartLines = new ArrayList<>();
                        }
                        GroupDetail.fillChartLines(map, rt.notice.stepChartLines);
                    }
                }
                rt.notice.sleepChart = cursor.getString(cursor.getColumnIndex("sleepHistory"));
                if (rt.notice.sleepChart != null && rt.notice.sleepChart.length() > 0) {
                    final JSONObject j2 = new JSONObject(rt.notice.sleepChart);
                    final Map<String, Object> map = JsonUtil.toMap(j2, null);
                    if (map != null) {
                        if (rt.notice.sleepChartLines == null) {
                            rt.notice.sleepChartLines = new ArrayList<>();
                        }
                        GroupDetail.fillChartLines(map, rt.notice.sleepChartLines);
                    }
                }
                rt.notice.calChart = cursor.getString(cursor.getColumnIndex("calHistory"));
                if (rt.notice.calChart != null && rt.notice.calChart.length() > 0) {
                    final JSONObject j2 = new JSONObject(rt.notice.calChart);
                    final Map<String, Object> map = JsonUtil.toMap(j2, null);
                    if (map != null) {
                        if (rt.notice.calChartLines == null) {
                            rt.notice.calChartLines = new ArrayList<>();
                        }
                        GroupDetail.fillChartLines(map, rt.notice.calChartLines);
                    }
                }
                // Each brief column holds a JSON array. It is flattened with JsonUtil.fillList and
                // passed to GroupDetail to fill the ranking, article or sync lists. The "" stored
                // for null by saveBriefs skips the block.
                rt.notice.stepList = cursor.getString(cursor.getColumnIndex("steplistbrief"));
                if (rt.notice.stepList != null && rt.notice.stepList.length() > 0) {
                    final JSONArray j3 = new JSONArray(rt.notice.stepList);
                    final ArrayList<Object> values = new ArrayList<Object>();
                    JsonUtil.fillList(j3, values, null);
                    GroupDetail.fillRankList(rt.notice.stepRanks, values);
                }
                rt.notice.stepDayList = cursor.getString(cursor.getColumnIndex("stepdaybestlistbrief"));
                if (rt.notice.stepDayList != null && rt.notice.stepDayList.length() > 0) {
                    final JSONArray j3 = new JSONArray(rt.notice.stepDayList);
                    final ArrayList<Object> values = new ArrayList<Object>();
                    JsonUtil.fillList(j3, values, null);
                    GroupDetail.fillRankList(rt.notice.stepDayRanks, values);
                }
                rt.notice.stepWeekList = cursor.getString(cursor.getColumnIndex("stepweekbestlistbrief"));
                if (rt.notice.stepWeekList != null && rt.notice.stepWeekList.length() > 0) {
                    final JSONArray j3 = new JSONArray(rt.notice.stepWeekList);
                    final ArrayList<Object> values = new ArrayList<Object>();
                    JsonUtil.fillList(j3, values, null);
                    GroupDetail.fillRankList(rt.notice.stepWeekRanks, values);
                }
                rt.notice.stepMonthList = cursor.getString(cursor.getColumnIndex("stepmonthbestlistbrief"));
                if (rt.notice.stepMonthList != null && rt.notice.stepMonthList.length() > 0) {
                    final JSONArray j3 = new JSONArray(rt.notice.stepMonthList);
                    final ArrayList<Object> values = new ArrayList<Object>();
                    JsonUtil.fillList(j3, values, null);
                    GroupDetail.fillRankList(rt.notice.stepMonthRanks, values);
                }
                rt.notice.sleepList = cursor.getString(cursor.getColumnIndex("sleeplistbrief"));
                if (rt.notice.sleepList != null && rt.notice.sleepList.length() > 0) {
                    final JSONArray j3 = new JSONArray(rt.notice.sleepList);
                    final ArrayList<Object> values = new ArrayList<Object>();
                    JsonUtil.fillList(j3, values, null);
                    GroupDetail.fillRankList(rt.notice.sleepRanks, values);
                }
                rt.notice.calorieList = cursor.getString(cursor.getColumnIndex("callistbrief"));
                if (rt.notice.calorieList != null && rt.notice.calorieList.length() > 0) {
                    final JSONArray j3 = new JSONArray(rt.notice.calorieList);
                    final ArrayList<Object> values = new ArrayList<Object>();
                    JsonUtil.fillList(j3, values, null);
                    GroupDetail.fillRankList(rt.notice.calorieRanks, values);
                }
                rt.notice.articleListJson = cursor.getString(cursor.getColumnIndex("articlelistBrief"));
                if (rt.notice.articleListJson != null && rt.notice.articleListJson.length() > 0) {
                    final JSONArray j3 = new JSONArray(rt.notice.articleListJson);
                    final ArrayList<Object> values = new ArrayList<Object>();
                    JsonUtil.fillList(j3, values, null);
                    GroupDetail.fillArticles(rt.notice.articles, values);
                }
                rt.notice.syncList = cursor.getString(cursor.getColumnIndex("syncedUserInfoBrief"));
                if (rt.notice.syncList != null && rt.notice.syncList.length() > 0) {
                    final JSONArray j3 = new JSONArray(rt.notice.syncList);
                    final ArrayList<Object> values = new ArrayList<Object>();
                    JsonUtil.fillList(j3, values, null);
                    GroupDetail.fillSyncEntries(rt.notice.syncEntries, values);
                }
            }
            catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        return rt;
    }
    
    /**
     * True only when a row with this grpId exists. Ids below 1 and an unavailable DAO return false
     * without a query, and a logged SQLException also gives false.
     */
    public boolean hasGroup(final int groupId) {
        boolean rt = false;
        if (groupId > 0 && this.isAvailable()) {
            final String sql = "Select COUNT(*) from " + this.tableName + " where grpId = " + groupId;
            final SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
            if (db != null) {
                try {
                    final Cursor cursor = db.rawQuery(sql, null);
                    if (cursor != null) {
                        // COUNT(*) always yields exactly one row; the count is its only column.
                        if (cursor.moveToNext()) {
                            final int cnt = cursor.getInt(0);
                            rt = (cnt > 0);
                        }
                        cursor.close();
                    }
                }
                catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return rt;
    }
    
    public void setAlwaysOnTop(final int groupId, final boolean aoTop) {
        if (groupId > 0 && this.isAvailable()) {
            try {
                final SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
                if (db != null) {
                    // Locale.US keeps %d in ASCII digits whatever the device locale, so the SQL
                    // stays parseable. This only updates an existing row and never creates one.
                    db.execSQL(String.format(Locale.US, "UPDATE %s set alwaysOnTop = %d where (grpId = %d);", this.tableName, aoTop ? 1 : 0, groupId));
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Removes the whole row, including stats, briefs and the pin flag. Ids below 1 are ignored.
     */
    public void deleteGroup(final int groupId) {
        if (groupId > 0 && this.isAvailable()) {
            try {
                final SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
                if (db != null) {
                    db.execSQL("DELETE FROM " + this.tableName + " WHERE grpId = " + groupId);
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Writes the list-level fields for one group (name, avatar, last syncing user and time) on the
     * caller's database. A null group, an id below 1 or a null db is skipped without notice.
     */
    public void saveGroupCore(final SQLiteDatabase db, final Group gp) {
        if (gp != null && gp.groupId > 0 && this.isAvailable() && db != null) {
            try {
                boolean hasEntry = false;
                hasEntry = this.hasGroup(gp.groupId);
                // hasGroup picks UPDATE for an existing row, so the columns written by saveStats,
                // saveBriefs and setAlwaysOnTop survive. Both statements put grpId last, so one
                // argument array serves either. hasGroup runs its own query through ClingDatabase
                // rather than on db.
                db.execSQL(hasEntry ? SocialGroupDao.updateCoreSql : SocialGroupDao.replaceCoreSql, new Object[] { gp.title, gp.cover, gp.lastUserId, gp.lastAvatar, gp.lastNickname, gp.lastSyncTime, gp.groupId });
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Saves every group in one transaction. saveGroupCore catches its own SQLException, so a
     * failed group is logged and skipped while the rest still commit. endTransaction in finally
     * closes the transaction on every path. A null or empty list does nothing.
     */
    public void saveGroupInfos(final ArrayList<Group> gps) {
        if (gps != null && gps.size() > 0) {
            final SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
            try {
                db.beginTransaction();
                for (final Group gp : gps) {
                    this.saveGroupCore(db, gp);
                }
                db.setTransactionSuccessful();
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
            finally {
                db.endTransaction();
            }
        }
    }
    
    /**
     * Writes the count, index, rank and JSON stats columns for one group. Ids below 1 are ignored.
     */
    public void saveStats(final GroupDetail g) {
        if (g != null && g.groupId > 0 && this.isAvailable()) {
            try {
                final SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
                if (db != null) {
                    boolean hasEntry = false;
                    hasEntry = this.hasGroup(g.groupId);
                    // The 28 values must follow the placeholders of both updateStatsSql and
                    // replaceStatsSql one for one, with grpId last. Null JSON text is stored as
                    // "", and fromCursor's length check skips it, so an absent block reads back
                    // unparsed.
                    db.execSQL(hasEntry ? SocialGroupDao.updateStatsSql : SocialGroupDao.replaceStatsSql, new Object[] { g.joinCount, g.girlCount, g.boyCount, g.userId, g.step, g.sleep, g.cal, g.index, g.indexStep, g.indexSleep, g.indexCal, g.rankIndex, g.rankStep, g.rankSleep, g.rankCal, g.articleState, g.articleUserId, (g.articleAvatar == null) ? "" : g.articleAvatar, g.articleId, g.totalCount, (g.syncSummary == null) ? "" : g.syncSummary, (g.deviceList == null) ? "" : g.deviceList, (g.boyStats == null) ? "" : g.boyStats, (g.girlStats == null) ? "" : g.girlStats, (g.stepChart == null) ? "" : g.stepChart, (g.sleepChart == null) ? "" : g.sleepChart, (g.calChart == null) ? "" : g.calChart, g.groupId });
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Writes the descriptive, membership and step-goal columns for one group. Ids below 1 are
     * ignored.
     */
    public void saveGroupInfo(final Group g) {
        if (g != null && g.groupId > 0 && this.isAvailable()) {
            try {
                final SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
                if (db != null) {
                    boolean hasEntry = false;
                    hasEntry = this.hasGroup(g.groupId);
                    // The 16 values follow updateInfoSql and replaceInfoSql, with grpId last. Only
                    // the creator name and avatar are turned from null into "".
                    db.execSQL(hasEntry ? SocialGroupDao.updateInfoSql : SocialGroupDao.replaceInfoSql, new Object[] { g.joinCount, g.title, g.cover, g.createUserId, (g.createNickname == null) ? "" : g.createNickname, (g.createAvatar == null) ? "" : g.createAvatar, g.level, g.notice, g.nickname, g.userId, g.adminFlag, g.stepOpen, g.stepGoal, g.stepTime, g.membersRaw, g.groupId });
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Null when the id is below 1, the DAO is unavailable or no row matches.
     */
    public ArticleBundle getGroup(final int groupId) {
        ArticleBundle rt = null;
        if (groupId > 0 && this.isAvailable()) {
            final String sql = "Select * from " + this.tableName + " where grpId = " + groupId;
            final SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
            if (db != null) {
                final Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        rt = this.fromCursor(cursor);
                    }
                    cursor.close();
                }
            }
        }
        return rt;
    }
    
    /**
     * Like getGroup, but a row is returned only while its stepGoalOn is non-zero.
     */
    public ArticleBundle getStepGoalGroup(final int groupId) {
        ArticleBundle rt = null;
        if (this.isAvailable()) {
            try {
                final String sql = "Select * from " + this.tableName + " where stepGoalOn <> 0 AND grpId = " + groupId;
                final SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
                if (db != null) {
                    final Cursor cursor = db.rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            rt = this.fromCursor(cursor);
                        }
                        cursor.close();
                    }
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return rt;
    }
    
    /**
     * Returns null, not an empty list, when there are no rows or the DAO is unavailable.
     */
    public ArrayList<ArticleBundle> getAllGroups() {
        ArrayList<ArticleBundle> rt = null;
        if (this.isAvailable()) {
            try {
                // Pinned groups come first, then the most recently synced, with the higher grpId
                // breaking ties.
                final String sql = "Select * from " + this.tableName + " order by alwaysOnTop DESC, lastSyncTime DESC, grpId DESC";
                final SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
                if (db != null) {
                    final Cursor cursor = db.rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                final ArticleBundle bundle = this.fromCursor(cursor);
                                if (rt == null) {
                                    rt = new ArrayList<ArticleBundle>();
                                }
                                rt.add(bundle);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return rt;
    }
    
    /**
     * Keeps only the banner of each bundle, in getAllGroups order. Null when there are no groups.
     */
    public ArrayList<Group> getAllGroupInfos() {
        ArrayList<Group> rt = null;
        final ArrayList<ArticleBundle> bundles = this.getAllGroups();
        if (bundles != null && bundles.size() > 0) {
            rt = new ArrayList<Group>();
            for (final ArticleBundle b : bundles) {
                rt.add(b.banner);
            }
        }
        return rt;
    }
    
    /**
     * Every group whose stepGoalOn is non-zero, in no set order. Null when there are none.
     */
    public ArrayList<ArticleBundle> getStepGoalGroups() {
        ArrayList<ArticleBundle> rt = null;
        if (this.isAvailable()) {
            try {
                final String sql = "Select * from " + this.tableName + " where stepGoalOn <> 0";
                final SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
                if (db != null) {
                    final Cursor cursor = db.rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                final ArticleBundle bundle = this.fromCursor(cursor);
                                if (rt == null) {
                                    rt = new ArrayList<ArticleBundle>();
                                }
                                rt.add(bundle);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return rt;
    }
    
    /**
     * Reads only grpName. Null when the id is below 1 or no row matches.
     */
    public String getGroupName(final int groupId) {
        String rt = null;
        if (groupId > 0 && this.isAvailable()) {
            final String sql = "Select grpName from " + this.tableName + " where grpId = " + groupId;
            final SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
            if (db != null) {
                final Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        rt = cursor.getString(cursor.getColumnIndex("grpName"));
                    }
                    cursor.close();
                }
            }
        }
        return rt;
    }
    
    /**
     * Writes the eight brief JSON columns; null lists are stored as "" so fromCursor skips them.
     */
    public void saveBriefs(final GroupDetail g) {
        if (g != null && g.groupId > 0 && this.isAvailable()) {
            try {
                final SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
                if (db != null) {
                    boolean hasEntry = false;
                    hasEntry = this.hasGroup(g.groupId);
                    // The nine values are the eight brief lists in column order, then grpId.
                    db.execSQL(hasEntry ? SocialGroupDao.updateBriefSql : SocialGroupDao.replaceBriefSql, new Object[] { (g.stepList == null) ? "" : g.stepList, (g.stepDayList == null) ? "" : g.stepDayList, (g.stepWeekList == null) ? "" : g.stepWeekList, (g.stepMonthList == null) ? "" : g.stepMonthList, (g.sleepList == null) ? "" : g.sleepList, (g.calorieList == null) ? "" : g.calorieList, (g.articleListJson == null) ? "" : g.articleListJson, (g.syncList == null) ? "" : g.syncList, g.groupId });
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The JVM runs this static initializer once, on the first getInstance call, so getInstance
     * always returns the same SocialGroupDao.
     */
    private static class InstanceHolder
    {
        public static SocialGroupDao instance;
        
        static {
            InstanceHolder.instance = new SocialGroupDao();
        }
    }
}
