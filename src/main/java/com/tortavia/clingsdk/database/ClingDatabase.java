/*
 * Stores and queries a wearable user's health data in one SQLite database: per-minute readings,
 * sport sessions, day totals, GPS points and trails, health index rows, reminders, contacts and
 * connection periods. One instance comes from getInstance. Its constructor and onCreate call
 * setupTableNames, which fills static table names and prepared SQL strings suffixed with the user
 * id, or 1000 in run mode 2. Most query and save methods first check isConfigured and return 0,
 * null or an empty list until all eleven names are set. createTables builds the tables, adds
 * columns absent from older layouts and then moves rows out of an older GPS table. Writers batch
 * rows in transactions through private helpers that bind values in the column order of the
 * prepared statements, and readers map cursor rows back to model objects or run counts, sums and
 * averages over the minute table.
 */
package com.tortavia.clingsdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.model.AddressModel;
import com.tortavia.clingsdk.model.ConnectionState;
import com.tortavia.clingsdk.model.ContactInfo;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.HealthIndexData;
import com.tortavia.clingsdk.model.HealthIndexStats;
import com.tortavia.clingsdk.model.LevelRecord;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.SportActivity;
import com.tortavia.clingsdk.model.TrackPoint;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.Logger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

public class ClingDatabase extends SQLiteOpenHelper {

    /**
     * Monitor held by the three saveMinuteData wrappers, so only one batch of minute rows is
     * written at a time through them. saveMinuteDataSync and saveMinuteDataAsync call notify on it
     * after writing, which wakes one thread waiting on this same object; saveMinuteDataOverwrite
     * does not.
     */
    private static String minuteLock = "mindata_lock";
    private static Object syncLock = new Object();

    private long nextGpsStamp;
    /**
     * Minute-floored stamp of the last minute record that saveMinuteData accepted. A later record
     * with an out-of-range stamp is placed 60 seconds after it. saveMinuteDataInternal sets it
     * back to 0 after every transaction, so this chaining does not reach across batches.
     */
    private long lastMinuteStamp = 0L;
    private final int thresholdOne = 179;
    private final int thresholdTwo = 165;
    /**
     * Least run steps a minute needs, together with zero walk steps, to be returned by
     * getPaceRunningMinutes.
     */
    private final int minRunSteps = 150;
    private static final String TAG = "a";
    /**
     * Static, so constructing a new instance through resetInstance overwrites the context kept by
     * the previous one.
     */
    private static Context appContext;

    /**
     * Table names are static and shared by every instance. setupTableNames fills them all at once
     * with the per-user suffix, and they stay null until a positive suffix is available, which
     * keeps isConfigured false.
     */
    private static String minuteTable;
    private static String minuteRowTable;
    private static String sportTable;
    private static String dayTotalTable;
    private static String contactTable;
    private static String trailTable;
    private static String gpsTable;

    private static String healthIndexTable;
    private static String healthIndexListTable;

    private static String reminderTable;

    private static String connectionTable;

    /**
     * Prepared statements built together with the table names. Binding is positional, so each
     * value array passed with one of them must list its values in the exact column order written
     * in setupTableNames.
     */
    private static String insertMinuteSql;
    private static String updateMinuteSql;
    private static String insertMinuteNoSleepSql;
    private static String updateMinuteNoSleepSql;
    private static String updateSleepSql;
    private static String insertSleepSql;
    private static String insertSportSql;
    private static String insertDayTotalSql;
    private static String insertContactSql;
    private static String insertTrailSql;
    private static String insertGpsSql;

    private static String insertHealthIndexSql;
    private static String insertHealthIndexListSql;

    private static String insertReminderSql;
    private static String insertConnectionSql;

    /**
     * Lazy holder: the JVM creates instance when this class is first touched, which happens on the
     * first getInstance call, using the context that GeoUtil supplies.
     */
    private static class ClingDatabaseHolder {
        public static ClingDatabase instance = new ClingDatabase(GeoUtil.getAppContext());

        /**
         * Replaces the shared instance. The new constructor re-runs setupTableNames, and because
         * table names and statements are static, an old instance still held by a caller also
         * switches to the new suffix.
         */
        public static void resetInstance() {
            instance = new ClingDatabase(GeoUtil.getAppContext());
        }
    }

    /**
     * Synchronized, but it only reads the holder field; creating the instance is left to class
     * initialisation of the holder.
     */
    public static synchronized ClingDatabase getInstance() {
        return ClingDatabaseHolder.instance;
    }

    /**
     * The database file cling_db.db is opened at schema version 3. SQLiteOpenHelper opens it
     * lazily on the first get*Database call and then runs onCreate or onUpgrade, so table names
     * set here are already in place when those callbacks run.
     */
    private ClingDatabase(Context ctx) {
        super(ctx, "cling_db.db", null, 3);
        appContext = ctx;
        setupTableNames();
    }

    /**
     * Returns null instead of throwing when the database cannot be opened. Callers use the result
     * directly, so a null shows up as an exception inside their own try blocks, most of which
     * swallow it and return their default value.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = super.getReadableDatabase();
        } catch (SQLiteDatabaseLockedException e1) {

            e1.printStackTrace();
        } catch (SQLException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return db;
    }

    /**
     * Synchronized, so one thread at a time opens the writable handle. After opening, it sleeps 1
     * ms at a time while isDbLockedByCurrentThread is true, so it only returns once the calling
     * thread holds no lock on the database. Any exception, interruption included, makes it return
     * null.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        try {

            db = super.getWritableDatabase();

            while (db.isDbLockedByCurrentThread()) {

                Thread.sleep(1);
            }

        } catch (SQLiteDatabaseLockedException e) {

            e.printStackTrace();
        } catch (InterruptedException e) {

            e.printStackTrace();
        } catch (SQLException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return db;
    }

    /**
     * Table names are read again here because the user id may have become positive after
     * construction. If the suffix is still not positive, createTables sees isConfigured false and
     * creates nothing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        setupTableNames();
        createTables(db);
    }

    /**
     * Chooses the suffix: 1000 in run mode 2, otherwise the current user id, so user 42 gets the
     * minute table MinuteData42. A suffix of 0 or below leaves every name and statement unchanged,
     * null on first use. Logging for the tag is enabled on each call.
     */
    public void setupTableNames() {
        Logger.enableTag(TAG);
        Logger.info(TAG, "setupTableName entered");
        int gpsTableVersion;
        if (ClingSdk.runMode == 2) {
            gpsTableVersion = 1000;
        } else {
            gpsTableVersion = AppState.getInstance().getUserId();
        }

        if (gpsTableVersion > 0) {
            minuteTable = "MinuteData" + gpsTableVersion;
            minuteRowTable = "MinuteRowData" + gpsTableVersion;
            sportTable = "SportData" + gpsTableVersion;
            dayTotalTable = "DayTotalData" + gpsTableVersion;
            contactTable = "ContactData" + gpsTableVersion;
            trailTable = "TrailRecord" + gpsTableVersion;
            gpsTable = "GPSDataInfo" + gpsTableVersion;
            healthIndexTable = "HealthIndex" + gpsTableVersion;
            healthIndexListTable = "HealthIndexList" + gpsTableVersion;
            reminderTable = "ReminderList" + gpsTableVersion;
            connectionTable = "ClingBleAlarmConnectionStateTable" + gpsTableVersion;

            // Full write of one minute: 24 values ending with minuteTimeStamp, the primary key, so
            // REPLACE overwrites any existing row for the same stamp.
            insertMinuteSql = "REPLACE INTO " + minuteTable
                    + " (wSteps,rSteps,distance,sleepSecond,sleepState,calories,dcalories,skinTemperature,heartRate,isWear,skin_touch,acttype,uv"
                    + ",voc,alcohol,activitydata,bphp,bplp,bodytemp,spo2,atm,sweatsugar,lacticacid,minuteTimeStamp)"

                    + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
            // Lists the same 24 values in the same order as insertMinuteSql, with the stamp last
            // for the WHERE clause. That lets saveMinuteData build one array and pick either
            // statement.
            updateMinuteSql = "UPDATE " + minuteTable
                    + " set wSteps=?,rSteps=?,distance=?,sleepSecond=?,sleepState=?, calories=?,dcalories=?,"
                    + "skinTemperature=?,heartRate=?,isWear=?,skin_touch=?, acttype=?,uv=?,voc=?,alcohol=?,activitydata=?,bphp=?,bplp=?,bodytemp=?,"
                    + "spo2=?,atm=?,sweatsugar=?,lacticacid=?  where minuteTimeStamp=?";
            // Same as insertMinuteSql without sleepSecond and sleepState, 22 values. A newly
            // inserted row takes the schema defaults of 0 for the two sleep columns.
            insertMinuteNoSleepSql = "REPLACE INTO " + minuteTable
                    + " (wSteps,rSteps,distance,calories,dcalories,skinTemperature,heartRate,isWear,skin_touch,acttype,uv"
                    + ",voc,alcohol,activitydata,bphp,bplp,bodytemp,spo2,atm,sweatsugar,lacticacid,minuteTimeStamp)"
                    + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
            // Updates every minute column except the sleep pair, so sleep data already stored for
            // that minute survives a detail save.
            updateMinuteNoSleepSql = "UPDATE " + minuteTable
                    + " set wSteps=?,rSteps=?,distance=?, calories=?,dcalories=?,skinTemperature=?,heartRate=?,isWear=?,skin_touch=?, acttype=?,uv=?,"
                    + "voc=?,alcohol=?,activitydata=?,bphp=?,bplp=?,bodytemp=?,spo2=?,atm=?,sweatsugar=?,lacticacid=?  where minuteTimeStamp=?";

            insertSleepSql = "REPLACE INTO " + minuteTable
                    + " (sleepSecond,sleepState,minuteTimeStamp) " + "VALUES(?,?,?);";
            // Touches only the sleep pair of an existing minute; saveMinuteData uses it for
            // sleep-only saves, which never insert.
            updateSleepSql = "UPDATE " + minuteTable
                    + " set sleepSecond=?,sleepState=? where minuteTimeStamp=?";
            // Sixteen values. startTime and sporttype form the primary key, so saving a session
            // with the same start and type replaces the earlier one.
            insertSportSql = "REPLACE INTO " + sportTable
                    + " (startTime,endTime,sporttype,"
                    + "totalWSteps,totalRSteps,totalSteps,wakeUpTimes,totalCalories,"
                    + "avgSkinTemperature,totalSleepTime,totalDistance,activityComment,uv,avghr,gpsid,trailtype)"
                    + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // Thirty-three values keyed by daybeginTime, one row per day. saveDayTotal must list
            // its array in exactly this order.
            insertDayTotalSql = "REPLACE INTO "
                    + dayTotalTable
                    + " (daybeginTime, caloriesTotal, distanceTotal, heartRate, rstepTotal,"
                    + " wstepTotal, stepTotal, sleepTotal, skinTemperature, wakeupTimes, sleepEfficent,"
                    + " caloriesSport, caloriesMetablism, sportsTimeTotal,acttype,uv,bplp,bphp,bphr,"
                    + "bptime,bpcount,bsweight,bsbodyfat,bsismanual,bstime,bscount,clingid,bodytemp,sweatsugar,bloodsugar,lacticacid,spo2,atm)"
                    + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // id is the primary key, so saving a contact whose index already exists replaces that
            // contact; getContact accepts ids 1 to 4.
            insertContactSql = "REPLACE INTO " + contactTable
                    + " (id, avatar, phone, relation, myname, contact, onoff)" + "VALUES(?,?,?,?,?,?,?)";

            // Twenty-five values keyed by nGpsId. saveTrailRecordRaw passes its caller's array
            // straight through, so callers must follow this column order.
            insertTrailSql = "REPLACE INTO " + trailTable
                    + " (nGpsId, lStartTime, lEndTime, fCalories, fDistance, nRunDis, lRunTime, fPace,"
                    + " bUploadFlag, bGPSUploadFlag, nTrailType, nWeatherType, nHighTemp, nLowTemp, nWorkoutId,"
                    + " nGOGPSBodyState,nGOGPSBreathState,nPoints,nNumInType,swimtotallaps,swimtotalstrokes,swimtype,"
                    + "swimavgstrokefreq,swimmaxstrokefreq,swimavgswolf)"
                    + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            // Thirteen values keyed by (timestamp, localid), with timestamp in milliseconds as
            // saveGpsInfoWithModel stores it. The five gogpsup_* columns are not in the CREATE
            // text; createTables adds them afterwards.
            insertGpsSql = "REPLACE INTO " + gpsTable
                    + " (timestamp, gpsid, localid, lng, lat,dis,isTracking,gpstype,"
                    + "gogpsup_heartrate,gogpsup_secondindex,gogpsup_distance_km,gogpsup_altitude,gogpsup_steps)"
                    + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";

            // Fifty values in the order that saveHealthIndex builds; Time is the primary key and
            // holds a day begin.
            insertHealthIndexSql = "REPLACE INTO " + healthIndexTable
                    + " (Time,Level,Gender,Age,HealthIndex,Heart,SPHRI,RHR,RHRI,RHRG,FHRM,FHRI,FHRG,BHRM,BHRI,BHRG,SHRM,SHRI,SHRG,MHRM,MHRI,MHRG,Temp2,AVGT,TLt27H,T27_28H,T28_29H,T29_30H,T30_31H,T31_34H,T34_35H,T35_36H,T36_37H,T37_38H,TGt38H,Sleep,SLT,SLG,LSL,DSL,Step,SP,SPG,Cal,CM,CS,CSG,CAI,CAG,CAB)"
                    + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            // Three values; Time is the primary key and holds a day begin, so one row per day.
            insertHealthIndexListSql = "REPLACE INTO " + healthIndexListTable
                    + " (Time,Level,HealthIndex)" + "VALUES(?,?,?)";

            // The reminder table has no primary key or unique constraint, so OR REPLACE has
            // nothing to conflict with and this acts as a plain insert. addReminder keeps hour and
            // minute unique by looking for an existing row first.
            insertReminderSql = "INSERT OR REPLACE INTO " + reminderTable
                    + " (hour,minute,\"name\",repeatdaily,isoclock,weekday,isEnable) VALUES(?,?,?,?,?,?,?)";

            // Eleven values keyed by timestamp, so saveConnectionList can rewrite a merged state
            // in place.
            insertConnectionSql = "REPLACE INTO " + connectionTable
                    + " (timestamp, userid, connected, \"address\", period, durationWeb, lat, lon, timezone, \"clingid\", uploaded) "
                    + "VALUES(?,?,?,?,?,?,?,?,?,?,?)";
        }
    }

    /**
     * Any version change drops all eleven tables of the current user's suffix and rebuilds them
     * empty, so that user's stored data is lost; tables of other suffixes are left as they are.
     * Nothing happens while names are not configured.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (isConfigured()) {
            try {

                executeSql(db, "DROP TABLE IF EXISTS " + minuteTable);
                executeSql(db, "DROP TABLE IF EXISTS " + minuteRowTable);
                executeSql(db, "DROP TABLE IF EXISTS " + sportTable);
                executeSql(db, "DROP TABLE IF EXISTS " + dayTotalTable);
                executeSql(db, "DROP TABLE IF EXISTS " + trailTable);
                executeSql(db, "DROP TABLE IF EXISTS " + gpsTable);
                executeSql(db, "DROP TABLE IF EXISTS " + contactTable);
                executeSql(db, "DROP TABLE IF EXISTS " + healthIndexTable);
                executeSql(db, "DROP TABLE IF EXISTS " + healthIndexListTable);
                executeSql(db, "DROP TABLE IF EXISTS " + reminderTable);
                executeSql(db, "DROP TABLE IF EXISTS " + connectionTable);
            } catch (SQLiteException e) {
                return;
            }
            onCreate(db);
        }
    }

    /**
     * True only when all eleven table names are set. setupTableNames sets them together, so in
     * practice this tells whether a positive suffix has been seen.
     */
    private boolean isConfigured() {
        return !TextUtils.isEmpty(minuteTable) && !TextUtils.isEmpty(minuteRowTable) &&
                !TextUtils.isEmpty(sportTable) && !TextUtils.isEmpty(dayTotalTable) &&
                !TextUtils.isEmpty(contactTable) && !TextUtils.isEmpty(trailTable) &&
                !TextUtils.isEmpty(gpsTable) && !TextUtils.isEmpty(healthIndexTable) && !TextUtils.isEmpty(healthIndexListTable) &&
                !TextUtils.isEmpty(reminderTable) && !TextUtils.isEmpty(connectionTable);
    }

    /**
     * Weaker check on the minute table alone, used by the minute save path.
     */
    private boolean hasTableNames() {
        return !TextUtils.isEmpty(minuteTable);
    }

    /**
     * Fills only minuteTable, with the same suffix rule as setupTableNames but without checking
     * the suffix, so a user id of 0 gives MinuteData0. Prepared statements are not built here,
     * which is why saveMinuteData still checks insertMinuteSql.
     */
    private void ensureTableNames() {
        if (!hasTableNames()) {
            minuteTable = "MinuteData" +
                    (ClingSdk.runMode == 2 ? 1000 : AppState.getInstance().getUserId());
        }
    }

    /**
     * Seconds of activity in [start, finish]: minutes whose walk plus run steps exceed 42, times
     * 60, so 25 such minutes give 1500. The read runs inside a transaction that is always ended in
     * finally, and any error leaves the result at 0.
     */
    public long getActiveDuration(long start, long finish) {
        long result = 0;
        if (!isConfigured()) {
            return result;
        }
        final SQLiteDatabase db = getReadableDatabase();


        final String activeTimeSql = String.format(
                Locale.US,
                "SELECT count(*) FROM %s WHERE minuteTimeStamp BETWEEN ? AND ? "
                        + " AND (wSteps+rSteps>42) ;",
                minuteTable);

        Cursor c = null;
        try {
            db.beginTransaction();
            c = db.rawQuery(activeTimeSql, new String[]{String.valueOf(start), String.valueOf(finish)});
            db.setTransactionSuccessful();
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(0) * 60;
                }
                c.close();
            }
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Counts health index list rows from the day begin of start through end, inclusive. Rows are
     * keyed by day begin, so widening start matters: a start at noon would otherwise miss that
     * day's row.
     */
    public int countHealthIndexBetween(long start, long end) {
        int result = 0;
        if (!isConfigured()) {
            return result;
        }

        try {
            final SQLiteDatabase db = getReadableDatabase();
            final long daybegin = DateUtil.getDayBeginTime(start);

            final String sql = String.format(Locale.US,
                    "SELECT COUNT(*) FROM %s WHERE Time BETWEEN %d AND %d;",
                    healthIndexListTable, daybegin, end);

            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The window runs from the day begin through day begin plus 86399, 86400 seconds inclusive.
     */
    public long getSkinTempDurationDay(long ts, double low, double high) {
        long daybegin = DateUtil.getDayBeginTime(ts);
        return getSkinTempDuration(daybegin, 86400L + daybegin - 1L, low, high);
    }

    /**
     * Same day window as getSkinTempDurationDay; the int bounds widen to double for the heart rate
     * query.
     */
    public long getHeartRateDurationInt(long ts, int low, int high) {
        long daybegin = DateUtil.getDayBeginTime(ts);
        return getHeartRateDurationBetween(daybegin, 86400L + daybegin - 1L, low, high);
    }

    /**
     * Seconds in [start, end] with heart rate in [low, high), 60 per matching minute. The bounds
     * are written into the SQL with %f, so 60 and 100 become 60.000000 and 100.000000; 12 matching
     * minutes give 720.
     */
    public long getHeartRateDurationBetween(long start, long end, double low,
                                            double high) {
        long hrDuration = 0;
        if (!isConfigured()) {
            return hrDuration;
        }

        try {

            final SQLiteDatabase db = getReadableDatabase();

            final String heartRateDurationSql = String.format(
                    Locale.US,
                    "SELECT COUNT(*) FROM %s WHERE (minuteTimeStamp BETWEEN ? AND ?) "
                            + "AND (heartRate >= %f AND heartRate < %f);",
                    minuteTable, low, high);

            Cursor c = db.rawQuery(
                    heartRateDurationSql,
                    new String[]{String.valueOf(start), String.valueOf(end)});
            if (c != null) {
                if (c.moveToFirst()) {
                    hrDuration = c.getInt(0) * 60;
                }
                c.close();
            }
        } catch (Exception e) {
        }

        return hrDuration;
    }

    /**
     * Counts minutes with skin temperature in [low, high) and fewer than 50 steps, 60 seconds
     * each, so movement minutes are left out. Rows written by the non-sleep save paths hold 20..43
     * after clamping, so a range wholly outside that matches none of them.
     */
    public long getSkinTempDuration(long start, long finish, double low,
                                    double high) {
        long duration = 0;
        if (!isConfigured()) {
            return duration;
        }
        try {
            final SQLiteDatabase db = getReadableDatabase();

            final String getSkinTempDurationsql = String.format(
                    Locale.US,
                    "SELECT COUNT(*) FROM %s WHERE (minuteTimeStamp BETWEEN ? AND ?) "
                            + "AND (skinTemperature >= %f AND skinTemperature < %f) "
                            + "AND (wSteps + rSteps < 50);", minuteTable, low,
                    high);

            Cursor c = db.rawQuery(getSkinTempDurationsql,
                    new String[]{String.valueOf(start), String.valueOf(finish)});
            if (c != null) {
                if (c.moveToFirst()) {
                    duration = c.getInt(0) * 60;
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return duration;
    }

    /**
     * Stamp of the first (ascending) or last (descending) minute with sleepState above 1 in
     * [timeStart, timeEnd], with the end clamped to now. Returns 0 when no such minute exists, on
     * error, or when unconfigured.
     */
    public long getSleepBoundary(long timeStart, long timeEnd, boolean isFirst) {
        long sleepTimeStamp = 0;
        if (!isConfigured()) {
            return sleepTimeStamp;
        }
        try {
            final SQLiteDatabase db = getReadableDatabase();

            final String startString = String.valueOf(timeStart);
            final long now = DateUtil.getCurrentSeconds();
            // Clamping keeps rows stamped in the future out of the search.
            final String endString = String.valueOf(timeEnd > now ? now : timeEnd);

            String orderString = isFirst ? "ASC" : "DESC";

            final String sleepTimeStampBetweenSql = String
                    .format(Locale.US,
                            "SELECT minuteTimeStamp FROM %s WHERE ( minuteTimeStamp BETWEEN ? AND ? ) AND (sleepState > 1) "
                                    + "Order by minuteTimeStamp %s limit 1;", minuteTable,
                            orderString);
            Cursor c = db.rawQuery(sleepTimeStampBetweenSql, new String[]{startString,
                    endString});
            if (c != null) {
                if (c.moveToFirst()) {
                    sleepTimeStamp = c.getInt(c
                            .getColumnIndex("minuteTimeStamp"));
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return sleepTimeStamp;
    }

    /**
     * Moves rows from the older GPSData table for the current user id into the current GPS table,
     * scales stamps that are still in seconds to milliseconds, and drops the old table. It uses
     * the user id directly, not the run mode 2 suffix, and returns at once for an id of 0 or
     * below.
     */
    private void migrateOldGpsTable(SQLiteDatabase db) {
        Logger.info(TAG, "checkOldGpsTable entered");
        final int gpsTableVersion = AppState.getInstance().getUserId();


        if (gpsTableVersion <= 0) {
            return;
        }
        try {
            final String oldGpsTable = "GPSData" + gpsTableVersion;
            if (tableExists(db, oldGpsTable)) {
                Logger.info(TAG, "%s table existing, transferring now...", oldGpsTable);
                // INSERT ... SELECT * copies by position, so it requires both tables to have the
                // same number of columns in the same order.
                String sql = "INSERT INTO " + gpsTable + " SELECT * FROM " +
                        oldGpsTable + ";";
                executeSql(db, sql);
                Logger.info(TAG, "zouqi update timestamp");
                // A stamp below 1388505600000 is taken as seconds and multiplied by 1000:
                // 1500000000 becomes 1500000000000, while stamps already in milliseconds lie above
                // the bound and stay as they are.
                sql = "UPDATE " + gpsTable + " SET timestamp=timestamp*1000 where timestamp < 1388505600000";
                executeSql(db, sql);
                Logger.info(TAG, "drop old table");
                sql = "DROP TABLE IF EXISTS " + oldGpsTable;
                executeSql(db, sql);
            }
        } catch (SQLException e) {
        }
    }

    /**
     * Maps each minute column into the MinuteData constructor in a fixed positional order. The
     * stamp comes from the caller rather than the cursor, which lets getMinuteDataBetween pass a
     * minute-rounded value.
     */
    private MinuteData toMinuteData(Cursor c, long currentUTCSeconds) {
        if (c != null) {
            return new MinuteData(
                    currentUTCSeconds,
                    c.getInt(c.getColumnIndex("wSteps")),
                    c.getInt(c.getColumnIndex("rSteps")),
                    c.getInt(c.getColumnIndex("distance")),
                    c.getInt(c.getColumnIndex("sleepSecond")),
                    c.getInt(c.getColumnIndex("sleepState")),
                    c.getInt(c.getColumnIndex("calories")),
                    c.getDouble(c.getColumnIndex("dcalories")),
                    c.getDouble(c.getColumnIndex("skinTemperature")),
                    c.getInt(c.getColumnIndex("heartRate")),
                    c.getInt(c.getColumnIndex("isWear")),
                    c.getInt(c.getColumnIndex("skin_touch")),
                    c.getInt(c.getColumnIndex("acttype")),
                    c.getInt(c.getColumnIndex("uv")),
                    c.getInt(c.getColumnIndex("voc")),
                    c.getInt(c.getColumnIndex("alcohol")),
                    c.getInt(c.getColumnIndex("activitydata")),
                    c.getInt(c.getColumnIndex("bphp")),
                    c.getInt(c.getColumnIndex("bplp")),
                    c.getDouble(c.getColumnIndex("bodytemp")),
                    c.getInt(c.getColumnIndex("spo2")),
                    c.getDouble(c.getColumnIndex("atm")),
                    c.getDouble(c.getColumnIndex("sweatsugar")),
                    c.getDouble(c.getColumnIndex("lacticacid")));
        } else {
            return null;
        }
    }

    /**
     * Uses the stamp exactly as stored, without rounding.
     */
    private MinuteData readMinuteData(Cursor c) {
        MinuteData item = null;
        if (c != null) {


            long currentUTCSeconds = c.getLong(c.getColumnIndex("minuteTimeStamp"));
            item = toMinuteData(c, currentUTCSeconds);
        }
        return item;
    }

    /**
     * Latest session starting strictly before startTime, leaving out sport types 16, 15 and 18.
     * Returns null when none matches, on error, or when unconfigured.
     */
    public SportActivity findSportBefore(long startTime) {
        SportActivity result = null;

        if (!isConfigured()) {
            return result;
        }

        final SQLiteDatabase db = getReadableDatabase();

        // startTime is written into the SQL with %d, so the comparison is numeric.
        final String sqlSportBefore = String
                .format(Locale.US,
                        "SELECT * FROM %s WHERE startTime < %d AND sporttype <> %d AND sporttype <> %d AND sporttype <> %d "
                                + "Order By startTime Desc Limit 1;", sportTable,
                        startTime, 16, 15, 18);

        try {
            Cursor c = db.rawQuery(sqlSportBefore, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    result = toSportActivity(c);
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Positional mapping into SportActivity: the third argument is fixed at 0, and two string
     * arguments are fixed at null and an empty string. totalCalories and avgSkinTemperature are
     * read as floats.
     */
    public SportActivity toSportActivity(Cursor c) {
        if (c != null) {
            return new SportActivity(c.getLong(c
                    .getColumnIndex("startTime")), c
                    .getLong(c.getColumnIndex("endTime")), 0L, c
                    .getInt(c.getColumnIndex("sporttype")), c
                    .getInt(c.getColumnIndex("totalWSteps")), c
                    .getInt(c.getColumnIndex("totalRSteps")), c
                    .getInt(c.getColumnIndex("totalSteps")), c
                    .getInt(c.getColumnIndex("wakeUpTimes")), c
                    .getFloat(c.getColumnIndex("totalCalories")), c
                    .getFloat(c.getColumnIndex("avgSkinTemperature")), c
                    .getInt(c.getColumnIndex("totalSleepTime")), c
                    .getInt(c.getColumnIndex("totalDistance")), null, c
                    .getString(c.getColumnIndex("activityComment")), "",
                    c.getInt(c.getColumnIndex("uv")), c
                    .getInt(c.getColumnIndex("avghr")), c
                    .getInt(c.getColumnIndex("gpsid")), c
                    .getInt(c.getColumnIndex("trailtype")));
        } else {
            return null;
        }
    }

    /**
     * Earliest session starting strictly after startTime, with the same three sport types left out
     * as in findSportBefore.
     */
    public SportActivity findSportAfter(long startTime) {
        SportActivity result = null;
        if (!isConfigured()) {
            return result;
        }

        final SQLiteDatabase db = getReadableDatabase();
        final String sqlSportAfter = String
                .format(Locale.US,
                        "SELECT * FROM %s WHERE startTime > %d AND sporttype <> %d AND sporttype <> %d AND sporttype <> %d "
                                + "Order By startTime Asc Limit 1;", sportTable,
                        startTime, 16, 15, 18);

        try {
            Cursor c = db.rawQuery(sqlSportAfter, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    result = toSportActivity(c);
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Writes in transactions of at most 2000 rows, with transactionCount = size/2000 + 1. So 4500
     * rows run as 0-1999, 2000-3999 and 4000-4499, and exactly 2000 rows add a second, empty
     * transaction. Each transaction is marked successful even when single rows fail, so good rows
     * still commit; the result is false if any row's save returned false. Null or empty input
     * returns true.
     */
    public boolean saveMinuteDataInternal(ArrayList<MinuteData> data,
                                          boolean justSleepData, boolean shouldNotifyDetail) {
        boolean committed = true;
        if ((data != null) && (data.size() > 0)) {
            final SQLiteDatabase db = getWritableDatabase();

            int itemCount = 0;
            int transactionCount = data.size() / 2000 + 1;
            for (int tranIndex = 0; tranIndex < transactionCount; ++tranIndex) {
                db.beginTransaction();
                try {

                    for (int count = 0; count < 2000; count++) {

                        // Absolute index of the row inside the whole list; the break below ends
                        // the last, partly filled batch.
                        itemCount = tranIndex * 2000 + count;

                        if (itemCount >= data.size()) {
                            break;
                        }

                        MinuteData current = data.get(itemCount);

                        if (!saveMinuteData(db, current, justSleepData, shouldNotifyDetail)) {
                            committed = false;
                        }
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    // Resetting here means a bad-stamp row at the start of the next batch finds no
                    // previous minute and is skipped instead of being chained.
                    lastMinuteStamp = 0;
                }
            }
        }
        return committed;
    }

    /**
     * Writes every column, sleep pair included, unless justSleepData is set, in which case only
     * the sleep pair of stored minutes is updated.
     */
    public boolean saveMinuteDataList(ArrayList<MinuteData> data,
                                      boolean justSleepData) {
        return saveMinuteDataInternal(data, justSleepData, false);
    }

    /**
     * Uses the detail path, which writes every column except sleepSecond and sleepState.
     * minuteLock is held for the whole write, and one waiting thread is woken afterwards.
     */
    public boolean saveMinuteDataSync(ArrayList<MinuteData> data) {
        boolean res = true;
        synchronized (minuteLock) {
            res = saveMinuteDataInternal(data, false, true);
            minuteLock.notify();
        }
        return res;
    }

    /**
     * Full save including the sleep pair, under minuteLock, then wakes one waiting thread.
     */
    public boolean saveMinuteDataAsync(ArrayList<MinuteData> data) {
        boolean res = true;
        synchronized (minuteLock) {
            res = saveMinuteDataList(data, false);
            minuteLock.notify();
        }
        return res;
    }

    /**
     * Sleep-only save under minuteLock: minutes already stored get their sleep pair updated,
     * minutes not stored are left out, and no waiter is woken.
     */
    public boolean saveMinuteDataOverwrite(ArrayList<MinuteData> data) {
        boolean res = true;
        synchronized (minuteLock) {
            res = saveMinuteDataList(data, true);
        }
        return res;
    }

    /**
     * Exact lookup on the (startTime, sporttype) key. The mapping below repeats toSportActivity
     * column for column, so a change to one belongs in the other as well.
     */
    public SportActivity getSportByStart(long startTime, int sportType) {
        SportActivity result = null;
        if (!isConfigured()) {
            return result;
        }
        final SQLiteDatabase db = getReadableDatabase();


        final String sportAtSql = String.format(
                Locale.US,
                "SELECT * FROM %s WHERE startTime = ? AND sporttype = ?;",
                sportTable);
        try {

            Cursor c = db.rawQuery(sportAtSql,
                    new String[]{String.valueOf(startTime),
                            String.valueOf(sportType)});

            // Returning here skips c.close, which is reached only in the non-null branch.
            if (c == null) {
                return result;
            }

            if (c.moveToFirst()) {
                result = new SportActivity(c.getLong(c
                        .getColumnIndex("startTime")), c
                        .getLong(c.getColumnIndex("endTime")), 0L, c
                        .getInt(c.getColumnIndex("sporttype")), c
                        .getInt(c.getColumnIndex("totalWSteps")), c
                        .getInt(c.getColumnIndex("totalRSteps")), c
                        .getInt(c.getColumnIndex("totalSteps")), c
                        .getInt(c.getColumnIndex("wakeUpTimes")), c
                        .getFloat(c.getColumnIndex("totalCalories")), c
                        .getFloat(c.getColumnIndex("avgSkinTemperature")), c
                        .getInt(c.getColumnIndex("totalSleepTime")),
                        c.getInt(c.getColumnIndex("totalDistance")), null, c
                        .getString(c.getColumnIndex("activityComment")), "",
                        c.getInt(c.getColumnIndex("uv")), c
                        .getInt(c.getColumnIndex("avghr")), c
                        .getInt(c.getColumnIndex("gpsid")), c
                        .getInt(c.getColumnIndex("trailtype")));
            }
            c.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Sessions whose end lies in [timeStart, timeEnd]. Results go into a TreeSet, which orders
     * them and drops any that compare equal under SportActivity's ordering. The set is empty,
     * never null, when nothing matches or on error.
     */
    public TreeSet<SportActivity> getSportsByEndTime(long timeStart,
                                                     long timeEnd) {
        TreeSet<SportActivity> result = new TreeSet<SportActivity>();
        if (!isConfigured()) {
            return result;
        }
        final SQLiteDatabase db = getReadableDatabase();

        final String sportBetweenSql = String
                .format(Locale.US,
                        "SELECT * FROM %s WHERE endTime BETWEEN ? AND ?;",
                        sportTable);
        Cursor c = null;
        try {
            db.beginTransaction();
            c = db.rawQuery(sportBetweenSql, new String[]{
                    String.valueOf(timeStart), String.valueOf(timeEnd)});
            db.setTransactionSuccessful();
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        result.add(toSportActivity(c));
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Returns one entry per minute from timeStart to the end clamped to now, with empty filler
     * entries inserted for gaps between stored minutes. Stored rows are skipped when stamped in
     * the future or at or below 1388505600. With shouldGetDetail only a subset of fields is read.
     */
    public ArrayList<MinuteData> getMinuteDataBetween(long timeStart, long timeEnd, boolean shouldGetDetail) {
        ArrayList<MinuteData> result = new ArrayList<MinuteData>();

        if (!isConfigured()) {
            return result;
        }

        final SQLiteDatabase db = getReadableDatabase();

        final String startString = String.valueOf(timeStart);
        final long timeCheck = DateUtil.getCurrentSeconds();
        final String endString = (timeEnd <= timeCheck) ? String
                .valueOf(timeEnd) : String.valueOf(timeCheck);
        final String minuteBetweenSql = String
                .format(Locale.US,
                        "SELECT * FROM %s WHERE  minuteTimeStamp BETWEEN ? AND ?;"
                                + "", minuteTable);

        Cursor c = null;
        try {
            c = db.rawQuery(minuteBetweenSql, new String[]{startString,
                    endString});
            if (c != null) {
                if (c.moveToFirst()) {

                    // Starting 40 seconds early means a first row exactly at timeStart leaves a
                    // gap of 40, under the 90 second threshold, so no filler precedes it.
                    long lastSecond = timeStart - 40;

                    do {

                        long currentUTCSeconds = c.getLong(c.getColumnIndex("minuteTimeStamp"));

                        // Skipped rows do not move lastSecond, so the next kept row fills from the
                        // last kept one. In a do-while, continue still runs c.moveToNext.
                        if ((currentUTCSeconds >= DateUtil
                                .getCurrentSeconds())
                                || (currentUTCSeconds <= 1388505600L)) {
                            continue;
                        }
                        // Floors to the minute: 1500000045 becomes 1500000000.
                        currentUTCSeconds = (currentUTCSeconds / 60) * 60;
                        // fill missing minutes with empty records
                        if ((currentUTCSeconds - lastSecond) > 90) {
                            // Missing minutes between lastSecond and the current row, with 30
                            // seconds of slack: lastSecond 600 and current 900 give (300 + 30)/60
                            // - 1 = 4 fillers at 660, 720, 780 and 840. Fillers are blank
                            // MinuteData objects that carry only timeStamp.
                            int repeatCount = (int) ((currentUTCSeconds - lastSecond + 30) / 60) - 1;
                            for (int i = 0; i < repeatCount; ++i) {
                                MinuteData item = new MinuteData();
                                item.timeStamp = lastSecond + (i + 1) * 60;
                                result.add(item);
                            }
                        }
                        // Two stored stamps that floor to the same minute keep only the first;
                        // fillers are never added for that case because the gap is 0.
                        if (lastSecond == currentUTCSeconds) {
                            continue;
                        }

                        lastSecond = currentUTCSeconds;

                        MinuteData item = null;
                        // Without detail every column is mapped and the floored stamp is used.
                        // With detail only sleep, steps, heart rate, activity data and activity
                        // type are read, and the stamp is the stored, unfloored value.
                        if (!shouldGetDetail) {
                            item = toMinuteData(c, currentUTCSeconds);
                        } else {
                            item = new MinuteData();
                            item.sleepState = c.getInt(c.getColumnIndex("sleepState"));
                            item.sleepSeconds = c.getInt(c.getColumnIndex("sleepSecond"));
                            item.timeStamp = c.getLong(c.getColumnIndex("minuteTimeStamp"));
                            item.walkSteps = c.getInt(c.getColumnIndex("wSteps"));
                            item.runSteps = c.getInt(c.getColumnIndex("rSteps"));
                            item.heartRate = c.getInt(c.getColumnIndex("heartRate"));
                            item.activityData = c.getInt(c.getColumnIndex("activitydata"));
                            item.actType = c.getInt(c.getColumnIndex("acttype"));
                        }
                        if (item != null) {
                            result.add(item);
                        }
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (SQLException sqlEx) {

            sqlEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Rows from the day begin of start through end inclusive, in the order SQLite returns them.
     * Returns null, not an empty list, when nothing matches, on error or when unconfigured.
     */
    public ArrayList<LevelRecord> getHealthIndexListBetween(long start, long end) {
        ArrayList<LevelRecord> items = null;
        if (!isConfigured()) {
            return items;
        }

        try {
            final SQLiteDatabase db = getReadableDatabase();
            final long daybegin = DateUtil.getDayBeginTime(start);

            final Locale locale = Locale.US;
            final String sql = String.format(locale,
                    "SELECT * FROM %s WHERE Time BETWEEN %d AND %d;",
                    healthIndexListTable, daybegin, end);

            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        LevelRecord item = new LevelRecord();
                        item.time = c.getLong(c.getColumnIndex("Time"));
                        item.level = c.getInt(c.getColumnIndex("Level"));
                        item.index = c.getInt(c.getColumnIndex("HealthIndex"));

                        if (items == null) {
                            items = new ArrayList<>();
                        }

                        items.add(item);
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception ex) {
        }
        return items;
    }

    /**
     * Only for ts above 1388505600 and not later than now; reads the single row keyed by the day
     * begin of ts. The column-to-field mapping mirrors the value order in saveHealthIndex, so both
     * must change together.
     */
    public HealthIndexData getHealthIndex(long ts) {
        HealthIndexData data = null;
        if (ts <= 1388505600L
                || ts > DateUtil.getCurrentMillis() / 1000 || !isConfigured()) {
            return data;
        }

        try {
            final SQLiteDatabase db = getReadableDatabase();

            final long daybegin = DateUtil.getDayBeginTime(ts);

            final Locale locale = Locale.US;
            final String sql = String.format(locale,
                    "SELECT * FROM %s where Time = %d;", healthIndexTable,
                    daybegin);

            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    data = new HealthIndexData();
                    data.ml64Time = c.getLong(c.getColumnIndex("Time"));
                    data.mnLevel = c.getInt(c.getColumnIndex("Level"));
                    data.mnGender = c.getInt(c.getColumnIndex("Gender"));
                    data.mnAge = c.getInt(c.getColumnIndex("Age"));
                    data.mnHealthIndex = c.getInt(c.getColumnIndex("HealthIndex"));
                    data.mnIndexHeartrate = c.getInt(c.getColumnIndex("Heart"));

                    data.mHeartRate.mnBodyIndex = c.getInt(c.getColumnIndex("SPHRI"));
                    data.mHeartRate.mnHr = c.getInt(c.getColumnIndex("RHR"));
                    data.mHeartRate.mnHrIndex = c.getInt(c.getColumnIndex("RHRI"));
                    data.mHeartRate.mnHrGrade = c.getInt(c.getColumnIndex("RHRG"));
                    data.mHeartRate.mnHrMinFat = c.getInt(c.getColumnIndex("FHRM"));
                    data.mHeartRate.mnHrIndexFat = c.getInt(c.getColumnIndex("FHRI"));

                    data.mHeartRate.mnHrGradeFat = c.getInt(c.getColumnIndex("FHRG"));
                    data.mHeartRate.mnHrMinBase = c.getInt(c.getColumnIndex("BHRM"));
                    data.mHeartRate.mnHrIndexBase = c.getInt(c.getColumnIndex("BHRI"));
                    data.mHeartRate.mnHrGradeBase = c.getInt(c.getColumnIndex("BHRG"));
                    data.mHeartRate.mnHrMinSport = c.getInt(c.getColumnIndex("SHRM"));
                    data.mHeartRate.mnHrIndexSport = c.getInt(c.getColumnIndex("SHRI"));
                    data.mHeartRate.mnHrGradeSport = c.getInt(c.getColumnIndex("SHRG"));
                    data.mHeartRate.mnHrMinMax = c.getInt(c.getColumnIndex("MHRM"));
                    data.mHeartRate.mnHrIndexMax = c.getInt(c.getColumnIndex("MHRI"));
                    data.mHeartRate.mnHrGradeMax = c.getInt(c.getColumnIndex("MHRG"));
                    data.mnIndexTemp = c.getInt(c.getColumnIndex("Temp2"));

                    data.mTemp.mfAvgTemp = c.getFloat(c.getColumnIndex("AVGT"));
                    // The eleven hour buckets fill mpTempHour[0..10] in column order, the same
                    // order saveHealthIndex writes them.
                    data.mTemp.mpTempHour[0] = c.getFloat(c.getColumnIndex("TLt27H"));
                    data.mTemp.mpTempHour[1] = c.getFloat(c.getColumnIndex("T27_28H"));
                    data.mTemp.mpTempHour[2] = c.getFloat(c.getColumnIndex("T28_29H"));
                    data.mTemp.mpTempHour[3] = c.getFloat(c.getColumnIndex("T29_30H"));
                    data.mTemp.mpTempHour[4] = c.getFloat(c.getColumnIndex("T30_31H"));
                    data.mTemp.mpTempHour[5] = c.getFloat(c.getColumnIndex("T31_34H"));
                    data.mTemp.mpTempHour[6] = c.getFloat(c.getColumnIndex("T34_35H"));
                    data.mTemp.mpTempHour[7] = c.getFloat(c.getColumnIndex("T35_36H"));
                    data.mTemp.mpTempHour[8] = c.getFloat(c.getColumnIndex("T36_37H"));
                    data.mTemp.mpTempHour[9] = c.getFloat(c.getColumnIndex("T37_38H"));
                    data.mTemp.mpTempHour[10] = c.getFloat(c.getColumnIndex("TGt38H"));
                    data.mnIndexSleep = c.getInt(c.getColumnIndex("Sleep"));

                    data.mSleep.ml64SleepTotal = c.getLong(c.getColumnIndex("SLT"));
                    data.mSleep.ml64SleepGoal = c.getLong(c.getColumnIndex("SLG"));
                    data.mSleep.ml64SleepLight = c.getLong(c.getColumnIndex("LSL"));
                    data.mSleep.ml64SleepDeep = c.getLong(c.getColumnIndex("DSL"));

                    data.mnIndexStep = c.getInt(c.getColumnIndex("Step"));
                    data.mSport.mnSteps = c.getInt(c.getColumnIndex("SP"));
                    data.mSport.mnStepGoal = c.getInt(c.getColumnIndex("SPG"));

                    data.mnIndexCalories = c.getInt(c.getColumnIndex("Cal"));
                    data.mCycle.mnCycle = c.getInt(c.getColumnIndex("CM"));
                    data.mCycle.mnMenCycle = c.getInt(c.getColumnIndex("CS"));
                    data.mCycle.mnMenCycleGoal = c.getInt(c.getColumnIndex("CSG"));
                    data.mCalories.mnIntake = c.getInt(c.getColumnIndex("CAI"));
                    data.mCalories.mnGoal = c.getInt(c.getColumnIndex("CAG"));
                    data.mCalories.mnBurned = c.getInt(c.getColumnIndex("CAB"));
                }
                c.close();
            }
        } catch (Exception ex) {
        }
        return data;
    }

    /**
     * Same bounds and day-begin key as getHealthIndex, on the three-column list table; null when
     * no row exists for that day.
     */
    public LevelRecord getHealthIndexItem(long ts) {
        LevelRecord data = null;
        if (ts <= 1388505600L
                || ts > DateUtil.getCurrentMillis() / 1000 || !isConfigured()) {
            return data;
        }

        try {
            final SQLiteDatabase db = getReadableDatabase();


            final long daybegin = DateUtil.getDayBeginTime(ts);

            final Locale locale = Locale.US;
            final String sql = String.format(locale,
                    "SELECT * FROM %s where Time = %d;",
                    healthIndexListTable, daybegin);

            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    data = new LevelRecord();
                    data.time = c.getLong(c.getColumnIndex("Time"));
                    data.level = c.getInt(c.getColumnIndex("Level"));
                    data.index = c.getInt(c.getColumnIndex("HealthIndex"));
                }
                c.close();
            }
        } catch (Exception ex) {
        }
        return data;
    }

    /**
     * Creates each table only if absent, then adds every column that an existing table lacks; both
     * steps are needed because CREATE IF NOT EXISTS leaves an older table's layout unchanged. The
     * old GPS migration runs last, after the GPS table has its full column set. A SQLiteException
     * stops the remaining steps, though executeSql already catches SQL errors per statement.
     */
    public void createTables(SQLiteDatabase db) {
        if (!isConfigured()) {
            return;
        }
        try {

            // minuteTimeStamp is the primary key, so each stored stamp has at most one row; the
            // REPLACE statements and minuteRecordExists rely on that.
            final String createMinuteTable = "CREATE TABLE IF NOT EXISTS "
                    + minuteTable
                    + "(minuteTimeStamp INTEGER  NOT NULL  PRIMARY KEY DEFAULT 0,"
                    + "wSteps INTEGER DEFAULT 0,"
                    + "rSteps integer  DEFAULT 0,"
                    + "distance integer  DEFAULT 0,"
                    + "sleepSecond integer  DEFAULT 0,"
                    + "sleepState integer DEFAULT 0,"
                    + "calories integer  DEFAULT 0,"
                    + "dcalories double  DEFAULT 0,"
                    + "skinTemperature Double,"
                    + "heartRate integer,isWear integer,skin_touch integer DEFAULT 0,"
                    + "acttype integer DEFAULT 0,uv integer DEFAULT 0,voc integer DEFAULT 0,"
                    + "alcohol integer DEFAULT 0,activitydata integer DEFAULT 0,"
                    + "bphp integer DEFAULT 0,bplp integer DEFAULT 0,bodytemp Double,"
                    + "spo2 integer DEFAULT 0,atm Double DEFAULT 0,sweatsugar Double DEFAULT 0,lacticacid Double DEFAULT 0)";

            final String createMinuteRowTable = "CREATE TABLE IF NOT EXISTS "
                    + minuteRowTable
                    + "(minuteTimeStamp INTEGER  NOT NULL  PRIMARY KEY DEFAULT 0,"
                    + "wSteps INTEGER DEFAULT 0,"
                    + "rSteps integer  DEFAULT 0,"
                    + "distance integer  DEFAULT 0,"
                    + "sleepSecond integer  DEFAULT 0,"
                    + "sleepState integer DEFAULT 0,"
                    + "calories integer  DEFAULT 0,"
                    + "dcalories double  DEFAULT 0,"
                    + "skinTemperature Double,"
                    + "heartRate integer,isWear integer,skin_touch integer DEFAULT 0,"
                    + "acttype integer DEFAULT 0,uv integer DEFAULT 0,"
                    + "activitydata integer DEFAULT 0)";

            // Keyed by (startTime, sporttype), the same pair getSportByStart and deleteSport match
            // on.
            final String createSportTable = "CREATE TABLE IF NOT EXISTS "
                    + sportTable
                    + "(startTime integer  NOT NULL  DEFAULT 0,"
                    + "endTime integer  NOT NULL  DEFAULT 0,"
                    + "sporttype integer  NOT NULL  DEFAULT 0,"
                    + "totalWSteps integer  DEFAULT 0,"
                    + "totalRSteps integer DEFAULT 0,"
                    + "totalSteps integer  DEFAULT 0,"
                    + "wakeUpTimes integer DEFAULT 0,"
                    + "totalCalories integer  DEFAULT 0,"
                    + "avgSkinTemperature Float  DEFAULT 0,"
                    + "totalSleepTime integer  DEFAULT 0,"
                    + "totalDistance integer  DEFAULT 0,"

                    + "activityComment Varchar DEFAULT NO,"
                    + "uv integer DEFAULT 0,"
                    + "avghr integer DEFAULT 0,"
                    + "gpsid integer DEFAULT 0,"
                    + "trailtype INTEGER DEFAULT 0,"
                    + "Primary Key(startTime, sporttype))";

            // One row per daybeginTime, which getDayTotalByStart looks up directly.
            final String createDayTotalTable = "CREATE TABLE IF NOT EXISTS "
                    + dayTotalTable
                    + "(daybeginTime integer  NOT NULL  PRIMARY KEY DEFAULT 0,"
                    + "caloriesTotal integer DEFAULT 0,"
                    + "distanceTotal integer  DEFAULT 0,"
                    + "heartRate integer  DEFAULT 0,"
                    + "rstepTotal integer  DEFAULT 0,"
                    + "wstepTotal integer  DEFAULT 0,"
                    + "stepTotal integer DEFAULT 0,"
                    + "sleepTotal integer  DEFAULT 0,"
                    + "skinTemperature Float  DEFAULT 0,"
                    + "wakeupTimes integer  DEFAULT 0,"
                    + "sleepEfficent Float DEFAULT 0,"
                    + "caloriesSport integer  DEFAULT 0,"
                    + "caloriesMetablism integer  DEFAULT 0,"
                    + "acttype integer DEFAULT 0,"
                    + "uv integer DEFAULT 0,"
                    + "sportsTimeTotal integer  DEFAULT 0,"
                    + "bplp integer  DEFAULT 0,"
                    + "bphp integer  DEFAULT 0,"
                    + "bphr integer  DEFAULT 0,"
                    + "bptime integer  DEFAULT 0,"
                    + "bpcount integer  DEFAULT 0,"
                    + "bsweight double DEFAULT 0,"
                    + "bsbodyfat double DEFAULT 0,"
                    + "bsismanual integer DEFAULT 0,"
                    + "bstime long DEFAULT 0,"
                    + "bscount integer DEFAULT 0,"
                    + "clingid Varchar DEFAULT null,"
                    + "bodytemp double DEFAULT 0,"
                    + "sweatsugar double DEFAULT 0,"
                    + "bloodsugar double DEFAULT 0,"
                    + "lacticacid double DEFAULT 0,"
                    + "spo2 integer DEFAULT 0,"
                    + "atm double DEFAULT 0)";

            final String createContactTable = "CREATE TABLE IF NOT EXISTS "
                    + contactTable
                    + "(id integer NOT NULL PRIMARY KEY DEFAULT 1,"
                    + "avatar Varchar DEFAULT null,"
                    + "phone Varchar  DEFAULT null,"
                    + "relation Varchar  DEFAULT null,"
                    + "myname Varchar  DEFAULT null,"
                    + "contact Varchar  DEFAULT null,"
                    + "onoff integer  DEFAULT 0)";

            // Keyed by nGpsId; nHighTemp and nLowTemp default to -99 and the two nGOGPS state
            // columns to 1.
            final String createTrailTable = "CREATE TABLE IF NOT EXISTS "
                    + trailTable
                    + "(nGpsId INTEGER NOT NULL PRIMARY KEY DEFAULT 0,"
                    + "lStartTime INTEGER DEFAULT 0,"
                    + "lEndTime INTEGER  DEFAULT 0,"
                    + "fCalories Float  DEFAULT 0,"
                    + "fDistance Float  DEFAULT 0,"
                    + "nRunDis INTEGER  DEFAULT 0,"
                    + "lRunTime Long  DEFAULT 0,"
                    + "fPace Float  DEFAULT 0,"
                    + "bUploadFlag Boolean DEFAULT false,"
                    + "bGPSUploadFlag Boolean DEFAULT false,"
                    + "nTrailType INTEGER DEFAULT 0,"
                    + "nWeatherType INTEGER DEFAULT 0,"
                    + "nHighTemp INTEGER DEFAULT -99,"
                    + "nLowTemp INTEGER DEFAULT -99,"
                    + "nWorkoutId INTEGER DEFAULT 0,"
                    + "nGOGPSBodyState INTEGER DEFAULT 1,"
                    + "nGOGPSBreathState INTEGER DEFAULT 1,"
                    + "nPoints INTEGER DEFAULT 0,"
                    + "nNumInType INTEGER DEFAULT 0,"
                    + "swimtotallaps INTEGER DEFAULT 0,"
                    + "swimtotalstrokes INTEGER DEFAULT 0,"
                    + "swimtype INTEGER DEFAULT 0,"
                    + "swimavgstrokefreq INTEGER DEFAULT 0,"
                    + "swimmaxstrokefreq INTEGER DEFAULT 0,"
                    + "swimavgswolf INTEGER DEFAULT 0)";

            // Composite key (timestamp, localid). The gogpsup_* columns that insertGpsSql and
            // readGpsInfo use are not declared here; the loop further down adds them, so a freshly
            // created table gets them too.
            final String createGpsTable = "CREATE TABLE IF NOT EXISTS "
                    + gpsTable
                    + "(timestamp LONG NOT NULL DEFAULT 0,"
                    + "gpsid LONG  DEFAULT 0,"
                    + "localid LONG NOT NULL DEFAULT 0,"
                    + "lng DOUBLE  DEFAULT 0,"
                    + "lat DOUBLE  DEFAULT 0,"
                    + "dis Float  DEFAULT 0,"
                    + "isTracking INTEGER DEFAULT 1,"
                    + "gpstype INTEGER DEFAULT 0,"

                    + "Primary Key(timestamp, localid))";

            final String createHealthIndexTable = "CREATE TABLE IF NOT EXISTS "
                    + healthIndexTable + " ("
                    + "Time integer NOT NULL  PRIMARY KEY DEFAULT 0,"
                    + "Level integer DEFAULT 0,"
                    + "Gender integer DEFAULT 0,"
                    + "Age integer DEFAULT 0,"
                    + "HealthIndex integer DEFAULT 0,"

                    + "Heart integer DEFAULT 0,"
                    + "SPHRI integer DEFAULT 0,"
                    + "RHR integer DEFAULT 0,"
                    + "RHRI integer DEFAULT 0,"
                    + "RHRG integer DEFAULT 0,"
                    + "FHRM integer DEFAULT 0,"
                    + "FHRI integer DEFAULT 0,"
                    + "FHRG integer DEFAULT 0,"
                    + "BHRM integer DEFAULT 0,"
                    + "BHRI integer DEFAULT 0,"
                    + "BHRG integer DEFAULT 0,"
                    + "SHRM integer DEFAULT 0,"
                    + "SHRI integer DEFAULT 0,"
                    + "SHRG integer DEFAULT 0,"
                    + "MHRM integer DEFAULT 0,"
                    + "MHRI integer DEFAULT 0,"
                    + "MHRG integer DEFAULT 0,"

                    + "Temp2 integer DEFAULT 0,"
                    + "AVGT Float DEFAULT 0,"
                    + "TLt27H Float DEFAULT 0,"
                    + "T27_28H Float DEFAULT 0,"
                    + "T28_29H Float DEFAULT 0,"
                    + "T29_30H Float DEFAULT 0,"
                    + "T30_31H Float DEFAULT 0,"
                    + "T31_34H Float DEFAULT 0,"
                    + "T34_35H Float DEFAULT 0,"
                    + "T35_36H Float DEFAULT 0,"
                    + "T36_37H Float DEFAULT 0,"
                    + "T37_38H Float DEFAULT 0,"
                    + "TGt38H Float DEFAULT 0,"

                    + "Sleep Integer DEFAULT 0,"
                    + "SLT Long DEFAULT 0,"
                    + "SLG Long DEFAULT 0,"
                    + "LSL Long DEFAULT 0,"
                    + "DSL Long DEFAULT 0,"

                    + "Step Integer DEFAULT 0,"
                    + "SP Integer DEFAULT 0,"
                    + "SPG Integer DEFAULT 0,"

                    + "Cal Integer DEFAULT 0,"
                    + "CM Integer DEFAULT 0,"
                    + "CS Integer DEFAULT 0,"
                    + "CSG Integer DEFAULT 0,"
                    + "CAI Integer DEFAULT 0,"
                    + "CAG Integer DEFAULT 0,"
                    + "CAB Integer DEFAULT 0"
                    + ")";
            final String createHealthIndexListTable = "CREATE TABLE IF NOT EXISTS "
                    + healthIndexListTable
                    + " ("
                    + "Time integer NOT NULL  PRIMARY KEY DEFAULT 0,"
                    + "Level integer DEFAULT 0,"
                    + "HealthIndex integer DEFAULT 0"
                    + ")";

            // No key: every update and delete on reminders identifies a row by hour and minute.
            final String createReminderTable = "CREATE TABLE IF NOT EXISTS "
                    + reminderTable + " ("
                    + "hour integer DEFAULT 0,"
                    + "minute integer DEFAULT 0,"
                    + "name Varchar,"
                    + "repeatdaily Integer DEFAULT 1,"
                    + "isoclock Integer DEFAULT 0,"
                    + "weekday Integer DEFAULT 0,"
                    + "isEnable Integer DEFAULT 1)";

            // Keyed by timestamp; period is what getConnectedPeriod and getAverageConnectedPeriod
            // sum.
            final String createConnectionStateTable = "CREATE TABLE IF NOT EXISTS "
                    + connectionTable + " ("
                    + "timestamp long PRIMARY KEY DEFAULT 0,"
                    + "userid integer DEFAULT 0,"
                    + "connected long DEFAULT 0,"
                    + "address Varchar DEFAULT NULL,"
                    + "period Integer DEFAULT 0,"
                    + "durationWeb Integer DEFAULT 0,"
                    + "lat double DEFAULT 0,"
                    + "lon double DEFAULT 0,"
                    + "clingid Varchar DEFAULT NULL,"
                    + "timezone long DEFAULT 0,"
                    + "uploaded Integer DEFAULT 0)";

            // Order matters: each table must exist before the column checks below can alter it.
            executeSql(db, createMinuteTable);
            executeSql(db, createMinuteRowTable);
            executeSql(db, createSportTable);

            executeSql(db, createDayTotalTable);
            executeSql(db, createContactTable);
            executeSql(db, createTrailTable);
            executeSql(db, createGpsTable);
            executeSql(db, createHealthIndexTable);
            executeSql(db, createHealthIndexListTable);
            executeSql(db, createReminderTable);
            executeSql(db, createConnectionStateTable);

            // add columns missing from tables created by older versions
            if (!columnExists(db, minuteTable, "activitydata")) {
                addIntColumn(db, minuteTable, "activitydata");
            }
            if (!columnExists(db, minuteTable, "acttype")) {
                addIntColumn(db, minuteTable, "acttype");
            }
            if (!columnExists(db, minuteTable, "dcalories")) {
                addDoubleColumn(db, minuteTable, "dcalories");
            }
            // the watch columns that insertGpsSql and the GPS queries use
            for (String col : new String[]{"gogpsup_heartrate", "gogpsup_secondindex", "gogpsup_distance_km", "gogpsup_steps"}) {
                // Adds four integer columns here and the double altitude column below; without
                // them insertGpsSql fails and readGpsInfo looks up column names that are not
                // there.
                if (!columnExists(db, gpsTable, col)) {
                    addIntColumn(db, gpsTable, col);
                }
            }
            if (!columnExists(db, gpsTable, "gogpsup_altitude")) {
                addDoubleColumn(db, gpsTable, "gogpsup_altitude");
            }
            if (!columnExists(db, minuteRowTable, "acttype")) {
                addIntColumn(db, minuteRowTable, "acttype");
            }
            if (!columnExists(db, minuteRowTable, "dcalories")) {
                addDoubleColumn(db, minuteRowTable, "dcalories");
            }

            if (!columnExists(db, dayTotalTable, "acttype")) {
                addIntColumn(db, dayTotalTable, "acttype");
            }
            if (!columnExists(db, dayTotalTable, "bodytemp")) {
                addDoubleColumn(db, dayTotalTable, "bodytemp");
            }
            if (!columnExists(db, dayTotalTable, "sweatsugar")) {
                addDoubleColumn(db, dayTotalTable, "sweatsugar");
            }
            if (!columnExists(db, dayTotalTable, "bloodsugar")) {
                addDoubleColumn(db, dayTotalTable, "bloodsugar");
            }
            if (!columnExists(db, dayTotalTable, "lacticacid")) {
                addDoubleColumn(db, dayTotalTable, "lacticacid");
            }
            if (!columnExists(db, dayTotalTable, "spo2")) {
                addDoubleColumn(db, dayTotalTable, "spo2");
            }
            if (!columnExists(db, dayTotalTable, "atm")) {
                addDoubleColumn(db, dayTotalTable, "atm");
            }

            if (!columnExists(db, minuteTable, "uv")) {
                addIntColumn(db, minuteTable, "uv");
            }
            if (!columnExists(db, minuteRowTable, "uv")) {
                addIntColumn(db, minuteRowTable, "uv");
            }
            if (!columnExists(db, dayTotalTable, "uv")) {
                addIntColumn(db, dayTotalTable, "uv");
            }
            if (!columnExists(db, dayTotalTable, "bphp")) {
                addIntColumn(db, dayTotalTable, "bphp");
            }
            if (!columnExists(db, dayTotalTable, "bplp")) {
                addIntColumn(db, dayTotalTable, "bplp");
            }
            if (!columnExists(db, dayTotalTable, "bphr")) {
                addIntColumn(db, dayTotalTable, "bphr");
            }
            if (!columnExists(db, dayTotalTable, "bptime")) {
                addIntColumn(db, dayTotalTable, "bptime");
            }
            if (!columnExists(db, dayTotalTable, "bsweight")) {
                addDoubleColumn(db, dayTotalTable, "bsweight");
            }
            if (!columnExists(db, dayTotalTable, "clingid")) {
                addVarcharColumn(db, dayTotalTable, "clingid");
            }
            if (!columnExists(db, dayTotalTable, "bsbodyfat")) {
                addDoubleColumn(db, dayTotalTable, "bsbodyfat");
            }
            if (!columnExists(db, dayTotalTable, "bsismanual")) {
                addIntColumn(db, dayTotalTable, "bsismanual");
            }
            if (!columnExists(db, dayTotalTable, "bstime")) {
                addLongColumn(db, dayTotalTable, "bstime");
            }
            if (!columnExists(db, dayTotalTable, "bscount")) {
                addIntColumn(db, dayTotalTable, "bscount");
            }
            if (!columnExists(db, dayTotalTable, "bpcount")) {
                addIntColumn(db, dayTotalTable, "bpcount");
            }

            if (!columnExists(db, sportTable, "uv")) {
                addIntColumn(db, sportTable, "uv");
            }
            if (!columnExists(db, sportTable, "avghr")) {
                addIntColumn(db, sportTable, "avghr");
            }
            if (!columnExists(db, sportTable, "gpsid")) {
                addIntColumn(db, sportTable, "gpsid");
            }
            if (!columnExists(db, sportTable, "trailtype")) {
                addIntColumn(db, sportTable, "trailtype");
            }

            if (!columnExists(db, gpsTable, "dis")) {
                addFloatColumn(db, gpsTable, "dis");
            }
            if (!columnExists(db, gpsTable, "isTracking")) {
                // Added with default 1, matching the CREATE text, so points stored before the
                // column existed count as tracking in getGpsInfoBetween.
                addIntColumnWithDefault(db, gpsTable, "isTracking",
                        1);
            }
            if (!columnExists(db, gpsTable, "gpstype")) {
                addIntColumn(db, gpsTable, "gpstype");
            }
            if (!columnExists(db, trailTable, "bUploadFlag")) {
                addBooleanColumn(db, trailTable, "bUploadFlag");
            }
            if (!columnExists(db, trailTable, "bGPSUploadFlag")) {
                addBooleanColumn(db, trailTable, "bGPSUploadFlag");
            }
            if (!columnExists(db, trailTable, "nRunDis")) {
                addIntColumn(db, trailTable, "nRunDis");
            }
            if (!columnExists(db, trailTable, "lRunTime")) {
                addLongColumn(db, trailTable, "lRunTime");
            }
            if (!columnExists(db, trailTable, "nTrailType")) {
                addLongColumn(db, trailTable, "nTrailType");
            }
            if (!columnExists(db, trailTable, "nWeatherType")) {
                addLongColumn(db, trailTable, "nWeatherType");
            }
            if (!columnExists(db, trailTable, "nHighTemp")) {
                // Added with default 0, so trails stored before these columns existed read 0,
                // whereas rows of a newly created table default to -99.
                addLongColumn(db, trailTable, "nHighTemp");
            }
            if (!columnExists(db, trailTable, "nLowTemp")) {
                addLongColumn(db, trailTable, "nLowTemp");
            }
            if (!columnExists(db, trailTable, "nWorkoutId")) {
                addIntColumn(db, trailTable, "nWorkoutId");
            }
            if (!columnExists(db, trailTable, "nGOGPSBodyState")) {
                addIntColumn(db, trailTable, "nGOGPSBodyState");
            }
            if (!columnExists(db, trailTable, "nGOGPSBreathState")) {
                addIntColumn(db, trailTable, "nGOGPSBreathState");
            }
            if (!columnExists(db, trailTable, "nPoints")) {
                addIntColumn(db, trailTable, "nPoints");
            }
            if (!columnExists(db, trailTable, "nNumInType")) {
                addIntColumn(db, trailTable, "nNumInType");
            }
            if (!columnExists(db, trailTable, "swimtotallaps")) {
                addIntColumn(db, trailTable, "swimtotallaps");
            }
            if (!columnExists(db, trailTable, "swimtotalstrokes")) {
                addIntColumn(db, trailTable, "swimtotalstrokes");
            }
            if (!columnExists(db, trailTable, "swimtype")) {
                addIntColumn(db, trailTable, "swimtype");
            }
            if (!columnExists(db, trailTable, "swimavgstrokefreq")) {
                addIntColumn(db, trailTable, "swimavgstrokefreq");
            }
            if (!columnExists(db, trailTable, "swimmaxstrokefreq")) {
                addIntColumn(db, trailTable, "swimmaxstrokefreq");
            }
            if (!columnExists(db, trailTable, "swimavgswolf")) {
                addIntColumn(db, trailTable, "swimavgswolf");
            }

            if (!columnExists(db, minuteTable, "voc")) {
                addIntColumn(db, minuteTable, "voc");
            }

            if (!columnExists(db, minuteTable, "bphp")) {
                addIntColumn(db, minuteTable, "bphp");
            }
            if (!columnExists(db, minuteTable, "bplp")) {
                addIntColumn(db, minuteTable, "bplp");
            }
            if (!columnExists(db, minuteTable, "alcohol")) {
                addIntColumn(db, minuteTable, "alcohol");
            }

            if (!columnExists(db, minuteTable, "bodytemp")) {
                addDoubleColumn(db, minuteTable, "bodytemp");
            }
            if (!columnExists(db, minuteTable, "spo2")) {
                addIntColumn(db, minuteTable, "spo2");
            }
            if (!columnExists(db, minuteTable, "atm")) {
                addDoubleColumn(db, minuteTable, "atm");
            }
            if (!columnExists(db, minuteTable, "sweatsugar")) {
                addDoubleColumn(db, minuteTable, "sweatsugar");
            }
            if (!columnExists(db, minuteTable, "lacticacid")) {
                addDoubleColumn(db, minuteTable, "lacticacid");
            }
            if (!columnExists(db, reminderTable, "weekday")) {
                addIntColumn(db, reminderTable, "weekday");
            }

            if (!columnExists(db, connectionTable, "clingid")) {
                addVarcharColumn(db, connectionTable, "clingid");
            }
            if (!columnExists(db, connectionTable, "uploaded")) {
                addIntColumn(db, connectionTable, "uploaded");
            }
            if (!columnExists(db, connectionTable, "durationWeb")) {
                addIntColumn(db, connectionTable, "durationWeb");
            }

            if (!columnExists(db, reminderTable, "isEnable")) {
                // Added with default 1, so reminders stored before the column existed stay
                // enabled.
                addIntColumnWithDefault(db, reminderTable, "isEnable", 1);
            }

            // Runs after every column step so the INSERT ... SELECT targets the GPS table in its
            // final layout.
            migrateOldGpsTable(db);
        } catch (SQLiteException e) {
        }
    }

    /**
     * Reads column names from an empty result set (LIMIT 0) without fetching rows. A missing table
     * makes the query throw, which is logged and reported as false.
     */
    public boolean columnExists(SQLiteDatabase db, String tableName,
                                String colName) {
        boolean isExist = false;

        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (c != null)
                isExist = c.getColumnIndex(colName) != -1;
        } catch (Exception e) {
            Logger.error(TAG, "checkColumnExists1..." + e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return isExist;
    }

    /**
     * Looks the trimmed name up in sqlite_master; a null name or any error gives false.
     */
    public boolean tableExists(SQLiteDatabase db, String tableName) {
        Logger.info(TAG, "check table existing for (%s)", tableName);
        if (tableName == null) {
            return false;
        }
        boolean isExist = false;

        try {
            Cursor c = db
                    .rawQuery(
                            "select count(*) as c from sqlite_master where type ='table' and name ='"
                                    + tableName.trim() + "' ", null);
            if (c == null)
                return isExist;
            if (c.moveToNext() && c.getInt(0) > 0) {
                isExist = true;
            }
            try {
                c.close();
            } catch (Exception ex) {
            }
        } catch (Exception e) {
        }

        return isExist;
    }

    /**
     * Runs a statement without bind values through execSql.
     */
    private boolean executeSql(SQLiteDatabase db, String strSql) {
        return execSql(db, strSql, null);
    }

    /**
     * Runs one statement, with bind values when given. Returns false when db is null or SQLite
     * throws, after printing the stack trace, so callers learn of a failure only through the
     * return value.
     */
    private boolean execSql(SQLiteDatabase db, String strSql,
                            Object[] arrayObject) {
        boolean success = false;
        if (db != null) {
            try {
                if (arrayObject == null) {
                    db.execSQL(strSql);
                } else {
                    db.execSQL(strSql, arrayObject);
                }
                success = true;
            } catch (SQLException sqlEx) {
                sqlEx.printStackTrace();
            }
        }
        return success;
    }

    /**
     * ALTER TABLE ADD COLUMN with a default gives every existing row that default. The helpers
     * below differ only in declared type and default value.
     */
    public void addIntColumnWithDefault(SQLiteDatabase db, String tableName,
                                        String colName, int defaultVal) {
        String sql = String.format(Locale.US,
                "ALTER TABLE %s ADD COLUMN %s integer DEFAULT %d;", tableName,
                colName, defaultVal);
        executeSql(db, sql);
    }

    public void addIntColumn(SQLiteDatabase db, String tableName, String colName) {
        addIntColumnWithDefault(db, tableName, colName, 0);
    }

    public void addFloatColumn(SQLiteDatabase db, String tableName, String colName) {
        String sql = String.format(Locale.US,
                "ALTER TABLE %s ADD COLUMN %s float DEFAULT 0;", tableName,
                colName);
        executeSql(db, sql);
    }

    public void addDoubleColumn(SQLiteDatabase db, String tableName, String colName) {
        String sql = String.format(Locale.US,
                "ALTER TABLE %s ADD COLUMN %s double DEFAULT 0;", tableName,
                colName);
        executeSql(db, sql);
    }

    public void addVarcharColumn(SQLiteDatabase db, String tableName,
                                 String colName) {
        String sql = String.format(Locale.US,
                "ALTER TABLE %s ADD COLUMN %s Varchar;", tableName, colName);
        executeSql(db, sql);
    }

    public void addLongColumn(SQLiteDatabase db, String tableName, String colName) {
        String sql = String.format(Locale.US,
                "ALTER TABLE %s ADD COLUMN %s Long DEFAULT 0;", tableName,
                colName);
        executeSql(db, sql);
    }

    public void addBooleanColumn(SQLiteDatabase db, String tableName, String colName) {
        String sql = String.format(Locale.US,
                "ALTER TABLE %s ADD COLUMN %s Boolean DEFAULT false;",
                tableName, colName);
        executeSql(db, sql);
    }

    /**
     * False for stamps at or below 1388505600, a null db or unconfigured names; otherwise counts
     * rows with this exact stamp. Matching is exact, so a floored and an unfloored stamp of the
     * same minute count as different rows.
     */
    public boolean minuteRecordExists(SQLiteDatabase db, long session) {
        Long isExist = 0l;
        if (session <= 1388505600L
                || db == null || !isConfigured()) {
            return false;
        }
        final String timeStampString = String.valueOf(session);
        final String sql = "Select COUNT(*) from " + minuteTable + " where "
                + "minuteTimeStamp" + " = " + timeStampString;
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        isExist = (long) cursor.getInt(0);
                    }
                    cursor.close();
                }
            } catch (SQLException sqlEx) {

                sqlEx.printStackTrace();
            }
        }
        return isExist > 0;
    }

    /**
     * Normalises one record in place (stamp, sleep seconds, skin temperature), then writes it with
     * one of three statement pairs chosen by justSleepData and shouldNotifyDetail. Returns true
     * for a record dropped because neither it nor lastMinuteStamp has a usable stamp. Returns
     * false for null input, missing names, a sleep-only save of an unstored minute or a failed
     * statement.
     */
    private boolean saveMinuteData(SQLiteDatabase db, MinuteData data,
                                   boolean justSleepData, boolean shouldNotifyDetail) {
        ClingSharedPreferenceUtil pref = ClingSharedPreferenceUtil
                .getInstance();

        ensureTableNames();

        if (data == null || !hasTableNames() || insertMinuteSql == null) {
            return false;
        }

        long currentUTCSeconds = DateUtil.getCurrentSeconds();

        // an out-of-range timestamp follows the previous minute, if that one is valid
        if (data.timeStamp > currentUTCSeconds
                || data.timeStamp < 1388505600L) {
            // With no usable previous minute either, the record is dropped but reported as
            // success, so one bad row does not mark the batch as failed. Example: lastMinuteStamp
            // 1500000000 and a stamp of 0 give 1500000060.
            if (lastMinuteStamp > currentUTCSeconds
                    || lastMinuteStamp < 1388505600L) {
                return true;
            } else {
                data.timeStamp = lastMinuteStamp + 60;
            }
        }

        // Re-check catches a previous minute plus 60 that lands in the future.
        if (data.timeStamp > currentUTCSeconds
                || data.timeStamp < 1388505600L) {
            return false;
        }

        // round to the nearest minute
        lastMinuteStamp = data.timeStamp / 60;
        lastMinuteStamp *= 60;
        // Only a remainder above 30 rewrites data.timeStamp: 1500000045 becomes 1500000060. With
        // 1500000020, data.timeStamp keeps its seconds and only lastMinuteStamp is floored to
        // 1500000000.
        if ((data.timeStamp % 60) > 30) {
            lastMinuteStamp += 60;
            data.timeStamp = lastMinuteStamp;
        }

        // States 2, 3 and 4 count as a full 60 seconds of sleep and every other state as 0;
        // whatever sleepSeconds the caller set is overwritten. The sleep queries below rely on
        // these values lying in 0..60.
        if (data.sleepState != 2 && data.sleepState != 3 && data.sleepState != 4) {
            data.sleepSeconds = 0;
        } else {
            data.sleepSeconds = 60;
        }

        if (!justSleepData) {
            // Clamps to 20..43, so 18.5 is stored as 20.0 and 44.2 as 43.0; getAverageSkinTemp
            // uses the same bounds.
            final double temp = data.skinTemperature;
            if (temp <= 20.0) {
                data.skinTemperature = 20.0;
            } else if (data.skinTemperature >= 43.0) {
                data.skinTemperature = 43.0;
            }
        }

        // Sleep-only saves never insert: they update the sleep pair of a minute already stored and
        // return false for a minute that is not.
        if (justSleepData) {
            final boolean minuteExists = minuteRecordExists(db, data.timeStamp);
            if (minuteExists) {
                final Object[] minuteData = new Object[]{data.sleepSeconds, data.sleepState,
                        data.timeStamp};
                return execSql(db, updateSleepSql, minuteData);
            }
            return false;
        } else {
            final long ts = data.timeStamp;


            // Detail path: insert when the minute is new, otherwise update, in both cases leaving
            // the sleep columns out.
            if (shouldNotifyDetail) {

                Object[] minuteData = null;
                final String saveSql;

                final boolean minuteExists = minuteRecordExists(db, ts);

                if (!minuteExists) {
                    saveSql =
                            insertMinuteNoSleepSql;
                } else {

                    saveSql = updateMinuteNoSleepSql;
                }
                // Values for the 22-column statements, bound by position: data.count goes to
                // calories and data.calories to dcalories. timeStamp comes last, as a column value
                // for the insert and as the WHERE value for the update.
                minuteData = new Object[]{data.walkSteps, data.runSteps,
                        data.distance, data.count,
                        data.calories, data.skinTemperature, data.heartRate,
                        data.isWear, data.skinTouch,
                        data.actType,
                        data.uvIndex, data.voc,
                        data.alcohol, data.activityData,
                        data.bloodPressureHigh,
                        data.bloodPressureLow, data.bodyTemp, data.spo2, data.atm,
                        data.sweatSugar, data.lacticAcid,
                        data.timeStamp};

                return execSql(db, saveSql, minuteData);
            } else {

                Object[] minuteData = null;
                final String saveSql;

                final boolean minuteExists = minuteRecordExists(db, ts);

                if (!minuteExists) {
                    saveSql =
                            insertMinuteSql;
                    // Only a newly inserted minute passes its stamp to the two preference helpers;
                    // updates of stored minutes do not.
                    pref.saveUploadTimeIfValid(data.timeStamp);
                    pref.storeDayTotalTimeIfValid(data.timeStamp);
                } else {
                    saveSql = updateMinuteSql;
                }
                // Twenty-four values: the same as the detail path with sleepSeconds and sleepState
                // placed after distance.
                minuteData = new Object[]{data.walkSteps, data.runSteps,
                        data.distance, data.sleepSeconds,
                        data.sleepState, data.count,
                        data.calories, data.skinTemperature, data.heartRate,
                        data.isWear, data.skinTouch,
                        data.actType,
                        data.uvIndex, data.voc,
                        data.alcohol, data.activityData,
                        data.bloodPressureHigh,
                        data.bloodPressureLow, data.bodyTemp, data.spo2, data.atm,
                        data.sweatSugar, data.lacticAcid,
                        data.timeStamp};

                return execSql(db, saveSql, minuteData);
            }
        }
    }

    /**
     * Skipped records (null, stamp at or below 1388505600, unconfigured) return true, so
     * saveHealthIndexList does not count them as failures. Rows are keyed by the day begin of
     * item.time, so two records of one day leave only the last.
     */
    public boolean saveHealthIndexItem(SQLiteDatabase db, LevelRecord item) {
        if (item == null || item.time <= 1388505600L
                || !isConfigured()) {
            return true;
        }

        final long daybegin = DateUtil.getDayBeginTime(item.time);

        final Object[] objectArray = new Object[]{
                daybegin,
                item.level, item.index};

        return execSql(db, insertHealthIndexListSql, objectArray);
    }

    /**
     * Stored under day begin, with 50 values in insertHealthIndexSql column order. A later save
     * for the same day replaces the row.
     */
    public void saveHealthIndex(HealthIndexData item) {
        // Records stamped at or below 1388505600, and calls before configuration, are ignored
        // without any result.
        if (item == null
                || item.ml64Time <= 1388505600L
                || !isConfigured()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();

        // Keying by day begin makes every save within one day land on the same row.
        final long daybegin = DateUtil.getDayBeginTime(item.ml64Time);

        final Object[] objectArray = new Object[]{
                daybegin,
                item.mnLevel,
                item.mnGender,
                item.mnAge,

                item.mnHealthIndex,
                item.mnIndexHeartrate,
                item.mHeartRate.mnBodyIndex,
                item.mHeartRate.mnHr,
                item.mHeartRate.mnHrIndex,
                item.mHeartRate.mnHrGrade,

                item.mHeartRate.mnHrMinFat,
                item.mHeartRate.mnHrIndexFat,
                item.mHeartRate.mnHrGradeFat,
                item.mHeartRate.mnHrMinBase,
                item.mHeartRate.mnHrIndexBase,
                item.mHeartRate.mnHrGradeBase,
                item.mHeartRate.mnHrMinSport,
                item.mHeartRate.mnHrIndexSport,
                item.mHeartRate.mnHrGradeSport,
                item.mHeartRate.mnHrMinMax,
                item.mHeartRate.mnHrIndexMax,
                item.mHeartRate.mnHrGradeMax,

                item.mnIndexTemp,
                item.mTemp.mfAvgTemp,
                item.mTemp.mpTempHour[0],
                item.mTemp.mpTempHour[1],
                item.mTemp.mpTempHour[2],
                item.mTemp.mpTempHour[3],
                item.mTemp.mpTempHour[4],
                item.mTemp.mpTempHour[5],
                item.mTemp.mpTempHour[6],
                item.mTemp.mpTempHour[7],
                item.mTemp.mpTempHour[8],
                item.mTemp.mpTempHour[9],
                item.mTemp.mpTempHour[10],
                item.mnIndexSleep,

                item.mSleep.ml64SleepTotal,
                item.mSleep.ml64SleepGoal,
                item.mSleep.ml64SleepLight,
                item.mSleep.ml64SleepDeep,

                item.mnIndexStep,
                item.mSport.mnSteps,
                item.mSport.mnStepGoal,
                item.mnIndexCalories,
                item.mCycle.mnCycle,
                item.mCycle.mnMenCycle,
                item.mCycle.mnMenCycleGoal,
                item.mCalories.mnIntake,
                item.mCalories.mnGoal,
                item.mCalories.mnBurned
        };
        execSql(db, insertHealthIndexSql, objectArray);
    }

    /**
     * Saves in transactions of 500 records, with transactionCount = size/500 + 1, so 1200 records
     * run as 0-499, 500-999 and 1000-1199. Each batch commits even when single records fail; the
     * result is false if any save returned false. Null or empty input, or unconfigured names,
     * return true.
     */
    public boolean saveHealthIndexList(ArrayList<LevelRecord> dataList) {
        boolean success = true;
        if (!isConfigured() || dataList == null || dataList.size() <= 0) {
            return success;
        }
        final SQLiteDatabase db = getWritableDatabase();

        int itemCount = 0;
        int transactionCount = dataList.size() / 500 + 1;
        for (int tranIndex = 0; tranIndex < transactionCount; ++tranIndex) {
            db.beginTransaction();
            try {
                for (int count = 0; count < 500; count++) {

                    itemCount = tranIndex * 500 + count;

                    if (itemCount >= dataList.size()) {
                        break;
                    }
                    LevelRecord current = dataList.get(itemCount);
                    if (!saveHealthIndexItem(db, current)) {
                        success = false;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return success;
    }

    /**
     * Sets gpsid on every stored point whose localid equals localId, that is on one whole local
     * track.
     */
    public void updateGpsId(int gpsId, long localId) {
        Logger.info(TAG, "updateGPSInfoWithGPSID entered.");

        if (isConfigured()) {
            try {
                final SQLiteDatabase db = getWritableDatabase();

                String strSql = String.format(Locale.US,
                        "UPDATE %s set gpsid = %d where localid = %d;", gpsTable,
                        gpsId, localId);

                Logger.info(TAG, "updateGPSInfoWithGPSID strSql is " + strSql);

                executeSql(db, strSql);
            } catch (SQLException sqlEx) {

                sqlEx.printStackTrace();
            }
        }
        Logger.info(TAG, "updateGPSInfoWithGPSID exit.");
    }

    /**
     * Rewrites an existing point matched by its millisecond timestamp. Unlike the insert, it does
     * not change the distance_km, altitude and steps columns.
     */
    public void updateGpsInfo(SQLiteDatabase db, int gpsId, long localId,
                              TrackPoint trackPoint) {
        if (trackPoint == null || !isConfigured()) {
            return;
        }
        // The substitute stamp is written back into trackPoint, so the caller's object changes
        // too, and nextGpsStamp moves on by one.
        if (trackPoint.timeStamp < 1388505600L) {
            trackPoint.timeStamp = nextGpsStamp;
            nextGpsStamp++;
        }

        // GPS timestamps are stored in milliseconds
        long timestamp = trackPoint.timeStamp;
        // Stamps below 138850560000 are taken as seconds and scaled: 1500000000 becomes
        // 1500000000000, while a stamp already in milliseconds lies above the bound and stays.
        if (timestamp < 138850560000L) {
            timestamp *= 1000;
        }

        final Object[] objectArray = new Object[]{gpsId, localId,
                trackPoint.longitude, trackPoint.latitude,
                trackPoint.distance,
                (trackPoint.isTracking ? 1 : 0),
                trackPoint.gpsType,
                trackPoint.heartRate,
                trackPoint.secondIndex,
                timestamp
        };

        final String updateGpsInfoTimeStampSql = "Update " + gpsTable
                + " set gpsid=?, localid=?, lng=?, lat=?,dis=?,isTracking=?,gpstype=?,"
                + "gogpsup_heartrate=?,gogpsup_secondindex=? where timestamp=?";
        // Values bind by position, so timestamp, last in the array, feeds the WHERE clause.
        final boolean shouldExecuteStampUpdate = execSql(db,
                updateGpsInfoTimeStampSql, objectArray);
        if (!shouldExecuteStampUpdate) {
            Logger.warn(TAG, "saveGPSInfoWithModel FAILED");
        }
    }

    /**
     * Ignores stamps at or below 1388505600; otherwise sets the uploaded flag of the connection
     * state keyed by ts.
     */
    public void updateUploaded(SQLiteDatabase db, long ts, boolean isUploaded) {
        if (ts > 1388505600L) {
            String sql = String.format(
                    Locale.US,
                    "UPDATE %s set uploaded = %d where timestamp = %d;",
                    connectionTable,
                    (isUploaded ? 1 : 0),
                    ts);

            try {
                executeSql(db, sql);
            } catch (SQLException sqlEx) {
                sqlEx.printStackTrace();
            }
        }
    }

    /**
     * Checks the stamp both as given and times 1000, so a point stored in milliseconds is found
     * from a seconds stamp. Reports true when unconfigured or when the query throws, which sends
     * saveGpsInfoWithModel to the update path.
     */
    private boolean gpsTimestampExists(SQLiteDatabase db, long timeStamp) {
        boolean isExist = true;
        if (isConfigured()) {
            final String sql = "select count(*) from " + gpsTable + " where timestamp = " + timeStamp
                    + " OR timestamp = " + timeStamp * 1000L;
            try {
                Cursor c = db.rawQuery(sql, null);
                if (c != null) {
                    if (c.moveToFirst() && c.getInt(0) <= 0) {
                        isExist = false;
                    }
                    c.close();
                }
            } catch (SQLException sqlEx) {
                sqlEx.printStackTrace();
            }
        }
        return isExist;
    }

    /**
     * Inserts the point when neither its seconds nor its millisecond stamp is stored yet,
     * otherwise hands it to updateGpsInfo. Both branches store the stamp in milliseconds.
     */
    public void saveGpsInfoWithModel(SQLiteDatabase db, int gpsId,
                                     long localId, TrackPoint trackPoint) {

        if (trackPoint == null || !isConfigured()) {
            return;
        }

        if (trackPoint.timeStamp < 1388505600L) {
            trackPoint.timeStamp = nextGpsStamp;
            nextGpsStamp++;
        }

        final long gpsRef = trackPoint.timeStamp;

        if (!gpsTimestampExists(db, gpsRef)) {
            long timeStamp = gpsRef;
            if (gpsRef < 138850560000L) {
                timeStamp = gpsRef * 1000;
            }

            // Thirteen values in insertGpsSql order; totalDistance, altitude and steps are written
            // only on this insert path.
            boolean gpsInfoReturn = execSql(db, insertGpsSql,
                    new Object[]{timeStamp, gpsId, localId,
                            trackPoint.longitude,
                            trackPoint.latitude,
                            trackPoint.distance,
                            (trackPoint.isTracking ? 1 : 0),
                            trackPoint.gpsType,
                            trackPoint.heartRate,
                            trackPoint.secondIndex,

                            trackPoint.totalDistance,
                            trackPoint.altitude,
                            trackPoint.steps
                    });

            if (!gpsInfoReturn) {
                Logger.warn(TAG, "saveGPSInfoWithModel FAILED");
            }
        } else {
            updateGpsInfo(db, gpsId, localId, trackPoint);
        }
    }

    /**
     * Opens the writable handle and saves one point outside any transaction.
     */
    public void saveGpsRecord(int gpsId, long localId, TrackPoint trackPoint) {
        if (trackPoint == null || !isConfigured()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        saveGpsInfoWithModel(db, gpsId, localId, trackPoint);
        Logger.info(TAG, "track gps saving: gpsid=%d, localid=%d", gpsId, localId);
    }

    /**
     * Saves one track in a single transaction. nextGpsStamp restarts at 1483200000 for each list,
     * so points with no usable stamp get 1483200000, 1483200001 and so on in list order. Entries
     * that are not TrackPoint instances are left out. A SQLException ends the loop and rolls back
     * the whole list.
     */
    public void saveGpsList(int gpsId, long localId, ArrayList<? extends AddressModel> data) {

        if (!isConfigured()) {
            return;
        }

        if (data != null && data.size() > 0) {
            final SQLiteDatabase db = getWritableDatabase();

            nextGpsStamp = 1483200000;

            try {
                db.beginTransaction();
                for (AddressModel current : data) {


                    // secondIndex is the offset of the point's stamp from localId, taken before
                    // saveGpsInfoWithModel may replace an out-of-range stamp. With localId
                    // 1500000000 and a point at 1500000125 it is 125.
                    current.secondIndex = (int) (current.timeStamp - localId);

                    if (current != null && current instanceof TrackPoint) {
                        saveGpsInfoWithModel(db, gpsId, localId,
                                (TrackPoint) current);
                    }
                }
                db.setTransactionSuccessful();
            } catch (SQLException sqlEx) {
                sqlEx.printStackTrace();

            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Points of one track in ascending stamp order; returns an empty list for localId 0 or below,
     * when unconfigured or on error.
     */
    public ArrayList<TrackPoint> getGpsInfoByLocalId(SQLiteDatabase db, long localId) {
        ArrayList<TrackPoint> gpsInfos = new ArrayList<>();
        if (localId <= 0 || !isConfigured()) {
            return gpsInfos;
        }
        try {


            final String sql = String.format(Locale.US,
                    "SELECT * FROM %s WHERE localid = %d ORDER BY timestamp ASC;",
                    gpsTable, localId);
            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        TrackPoint current = readGpsInfo(c);
                        // With GeoUtil.filterInvalidGps set, points whose seconds stamp is at or
                        // below 1388505600 or later than now are dropped; with it cleared every
                        // point is kept.
                        if (!GeoUtil.filterInvalidGps
                                || (current.timeStamp > 1388505600L && current.timeStamp <= DateUtil
                                .getCurrentSeconds())) {
                            gpsInfos.add(current);
                        }
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return gpsInfos;
    }

    /**
     * Bounds are in seconds and scaled to milliseconds to match storage, so 1500000000..1500000060
     * queries 1500000000000..1500000060000. isTrackingOnly selects isTracking >= 1; otherwise >= 0
     * matches rows with 0 or 1.
     */
    public ArrayList<TrackPoint> getGpsInfoBetween(long timeStart, long timeEnd, boolean isTrackingOnly) {
        final ArrayList<TrackPoint> gpsInfos = new ArrayList<>();
        Logger.info(TAG, "getGPSInfoSetBetweenTimes entered.");
        if (isConfigured()) {
            SQLiteDatabase db = getReadableDatabase();

            final String startString = String.valueOf(timeStart * 1000);

            final String endString = String.valueOf(timeEnd * 1000);
            final String gpsTimeStampBetweenSql = String
                    .format(Locale.US,
                            "SELECT * FROM %s WHERE isTracking >= %d AND timestamp BETWEEN ? AND ? ORDER BY timestamp ASC;",
                            gpsTable,
                            (isTrackingOnly ? 1 : 0));
            Cursor c = null;
            try {
                db.beginTransaction();

                c = db.rawQuery(gpsTimeStampBetweenSql, new String[]{startString,
                        endString});

                db.setTransactionSuccessful();
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {

                            gpsInfos.add(readGpsInfo(c));
                        } while (c.moveToNext());
                    }
                    c.close();
                }
            } catch (Exception ex) {
            } finally {
                db.endTransaction();
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
        Logger.info(TAG, "arrGPSDM.size() is " + gpsInfos.size());
        Logger.info(TAG, "getGPSInfoSetBetweenTimes exit.");
        return gpsInfos;
    }

    public ArrayList<TrackPoint> getGpsInfoInRange(long timeStart, long timeEnd) {
        return getGpsInfoBetween(timeStart, timeEnd, false);
    }

    public ArrayList<TrackPoint> getGpsInfoByLocal(long localId) {
        return getGpsInfoByLocalId(getReadableDatabase(), localId);
    }

    /**
     * Returns the stamp in seconds: stored values above 1388505600000 are divided by 1000, smaller
     * ones are kept as they are. A negative distance reads as 0, and altitude is truncated to int.
     */
    private TrackPoint readGpsInfo(Cursor c) {
        if (c != null) {
            final TrackPoint gps = new TrackPoint();
            gps.latitude = c.getDouble(c.getColumnIndex("lat"));
            gps.longitude = c.getDouble(c.getColumnIndex("lng"));
            gps.timeStamp = c.getLong(c
                    .getColumnIndex("timestamp"));

            if (gps.timeStamp > 1388505600000L) {
                gps.timeStamp /= 1000;
            }
            gps.distance = c.getFloat(c.getColumnIndex("dis"));

            if (gps.distance < 0) {
                gps.distance = 0;
            }

            gps.totalDistance = c.getInt(c.getColumnIndex("gogpsup_distance_km"));
            gps.altitude = (int) c.getDouble(c.getColumnIndex("gogpsup_altitude"));
            gps.steps = c.getInt(c.getColumnIndex("gogpsup_steps"));
            gps.isTracking = c.getInt(c.getColumnIndex("isTracking")) > 0;
            gps.gpsType = c.getInt(c.getColumnIndex("gpstype"));
            gps.heartRate = c.getInt(c
                    .getColumnIndex("gogpsup_heartrate"));
            return gps;
        } else {
            return null;
        }
    }

    /**
     * Page of at most pageSize minutes from timeStart on, ascending, with stored stamps. The lower
     * bound is inclusive, so starting the next page at the last returned stamp repeats that row.
     */
    public ArrayList<MinuteData> getMinuteDataList(long timeStart, int pageSize) {

        ArrayList<MinuteData> result = new ArrayList<MinuteData>();
        if (!isConfigured()) {
            return result;
        }
        try {
            final SQLiteDatabase db = getReadableDatabase();
            final String startString = String.valueOf(timeStart);

            final String minuteBetweenSql = String
                    .format(Locale.US,
                            "SELECT * FROM %s WHERE minuteTimeStamp >= ? Order By minuteTimeStamp limit ?;",
                            minuteTable);
            // The page size is bound as a string; SQLite converts it to an integer for LIMIT.
            Cursor c = db.rawQuery(minuteBetweenSql, new String[]{startString,
                    Integer.toString(pageSize)});

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        result
                                .add(toMinuteData(
                                        c,
                                        c.getLong(c
                                                .getColumnIndex("minuteTimeStamp"))));
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Counts stored minutes of the day containing timeStamp, from its day begin through day begin
     * plus 86399.
     */
    public int getMinuteCountOfDay(long timeStamp) {
        long daybegin = DateUtil.getDayBeginTime(timeStamp);
        long dayend = 86400L + daybegin - 1L;
        return countMinutesBetween(daybegin, dayend);
    }

    public ArrayList<MinuteData> getMinuteDataRange(long timeStart, long timeEnd) {
        return getMinuteDataBetween(timeStart, timeEnd, false);
    }

    /**
     * Sums sleepSecond over state-2 minutes. saveMinuteData stores 60 for states 2, 3 and 4, so
     * this is 60 times the number of such minutes: 90 minutes give 5400. An empty range sums to
     * NULL, and any error leaves 0.
     */
    public int getLightSleepSeconds(long start, long finish) {
        int result = 0;
        if (!isConfigured()) {
            return result;
        }

        try {
            final SQLiteDatabase db = getReadableDatabase();

            final String startString = String.valueOf(start);
            final String endString = String.valueOf(finish);

            final String sleepLightBetweenSql = String
                    .format(Locale.US,
                            "SELECT SUM(sleepSecond) FROM %s WHERE  sleepSecond <= 60  And sleepSecond >= 0"
                                    + " AND sleepState = 2 AND minuteTimeStamp BETWEEN ? AND ?;",
                            minuteTable);
            Cursor c = db.rawQuery(sleepLightBetweenSql, new String[]{
                    startString, endString});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
                c.close();
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Same sum as getLightSleepSeconds for state 3.
     */
    public int getDeepSleepSeconds(long start, long finish) {
        final SQLiteDatabase db = getReadableDatabase();

        int result = 0;
        if (!isConfigured()) {
            return result;
        }
        try {

            final String startString = String.valueOf(start);
            final String endString = String.valueOf(finish);

            // The variable name says light, but the query filters sleepState = 3.
            final String sleepLightBetweenSql = String
                    .format(Locale.US,
                            "SELECT SUM(sleepSecond) FROM %s WHERE  sleepSecond <= 60  And sleepSecond >= 0"
                                    + " AND sleepState = 3 AND minuteTimeStamp BETWEEN ? AND ?;",
                            minuteTable);
            Cursor c = db.rawQuery(sleepLightBetweenSql, new String[]{
                    startString, endString});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
                c.close();
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Counts minutes in state 2 or 3; state 4 minutes, which also carry 60 sleep seconds, are not
     * counted here.
     */
    public int countSleepMinutes(long timeStart, long timeEnd) {
        int result = 0;
        if (!isConfigured()) {
            return result;
        }
        try {
            final SQLiteDatabase db = getReadableDatabase();

            final String startString = String.valueOf(timeStart);
            final String endString = String.valueOf(timeEnd);

            final String sleepBetweenSql = String
                    .format(Locale.US,
                            "SELECT COUNT(*) FROM %s WHERE  sleepSecond <= 60  And sleepSecond >= 0 AND (sleepState = 2 OR sleepState = 3) AND minuteTimeStamp BETWEEN ? AND ?;",
                            minuteTable);
            Cursor c = db.rawQuery(sleepBetweenSql, new String[]{startString,
                    endString});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
                c.close();
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Sums sleepSecond with no state filter, so state 4 minutes count here as well; 30 minutes in
     * state 2, 20 in state 3 and 10 in state 4 give 3600.
     */
    public int getSleepSecondsTotal(long timeStart, long timeEnd) {
        int result = 0;
        if (!isConfigured()) {
            return result;
        }
        try {
            final SQLiteDatabase db = getReadableDatabase();

            final String startString = String.valueOf(timeStart);
            final String endString = String.valueOf(timeEnd);

            final String sleepSecondsTotalBetweenSql = String
                    .format(Locale.US,
                            "SELECT SUM(sleepSecond) FROM %s WHERE sleepSecond <= 60 And sleepSecond >= 0 AND "
                                    + " minuteTimeStamp BETWEEN ? AND ?;", minuteTable
                    );
            Cursor c = db
                    .rawQuery(
                            sleepSecondsTotalBetweenSql,
                            new String[]{startString, endString});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
                c.close();
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Latest positive spo2 reading after today's day begin and up to now; 0 when none, on error or
     * when unconfigured.
     */
    public int getLatestSpo2() {


        final long timeStart = DateUtil.getDayBeginNow();
        final long timeEnd = DateUtil.getCurrentSeconds();
        int result = 0;
        if (!isConfigured()) {
            return result;
        }
        try {
            final SQLiteDatabase db = getReadableDatabase();


            final String recentSpo2Sql =
                    String.format(Locale.US,
                            "SELECT * FROM %s where minuteTimeStamp > %d And minuteTimeStamp <= %d And spo2 > 0 Order By minuteTimeStamp Desc Limit ?;",
                            minuteTable,
                            timeStart,
                            timeEnd);

            final String limit = String.valueOf(1);

            Cursor c = db.rawQuery(recentSpo2Sql, new String[]{limit});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(c.getColumnIndex("spo2"));
                }
                c.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Updates the reminder stored under item's hour and minute and never inserts, so it changes
     * nothing when no row matches. O'clock alarms get only repeatdaily and weekday updated. Other
     * reminders get every field, with isoclock forced to 0 and the name bound as a parameter, a
     * null name stored as an empty string.
     */
    public void saveReminder(PERIPHERAL_USER_REMINDER_CONTEXT item) {
        if (item == null || !isConfigured()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        String strSql;
        Object[] bindArgs = null;
        if (item.isOclockAlarm == true) {
            Logger.info(TAG, "REMINDER: addReminder(update oclock): " +
                    item.toString());
            strSql = String
                    .format(Locale.US,
                            "UPDATE %s set repeatdaily = %d, weekday= %d WHERE hour = %d AND minute = %d",
                            reminderTable,
                            (item.bRepeatDaily ? 1 : 0),
                            item.weekday,
                            item.hour,
                            item.minute);
        } else {
            Logger.info(TAG, "REMINDER: addReminder(update smart): " +
                    item.toString());
            strSql = String
                    .format(Locale.US,
                            "UPDATE %s set \"name\" = ?, repeatdaily = %d, isoclock = %d, weekday = %d, isEnable = %d WHERE hour = %d AND minute = %d",
                            reminderTable,
                            (item.bRepeatDaily ? 1 : 0), 0, item.weekday,
                            (item.isEnable ? 1 : 0),
                            item.hour, item.minute);
            bindArgs = new Object[]{item.name == null ? "" : item.name};
        }
        Logger.info(TAG, "REMINDER: addReminder(update smart): " + item.toString());
        execSql(db, strSql, bindArgs);
    }

    /**
     * Keeps hour and minute unique: an existing row at that time is updated through saveReminder,
     * otherwise a new row is inserted with every field.
     */
    public void addReminder(PERIPHERAL_USER_REMINDER_CONTEXT item) {
        if (item == null || !isConfigured()) {
            return;
        }
        Logger.info(TAG, "REMINDER: addReminder: " + item.toString());
        if (findReminder(item.hour, item.minute) != null) {
            Logger.info(TAG, "REMINDER: updateReminder: " + item.toString());
            saveReminder(item);
        } else {
            Logger.info(TAG, "REMINDER: addReminder(new): " + item.toString());
            execSql(getWritableDatabase(), insertReminderSql,
                    new Object[]{item.hour, item.minute,
                            item.name == null ? "" : item.name,
                            (item.bRepeatDaily ? 1 : 0),
                            (item.isOclockAlarm ? 1 : 0),
                            item.weekday,
                            (item.isEnable ? 1 : 0)});
        }
    }

    /**
     * First row stored at hour and minute, or null when none, on error or when unconfigured.
     */
    private PERIPHERAL_USER_REMINDER_CONTEXT findReminder(int hour, int minute) {
        PERIPHERAL_USER_REMINDER_CONTEXT ret = null;
        if (isConfigured()) {
            try {

                final String sql = String.format(Locale.US,
                        "SELECT * FROM %s where hour = %d AND minute = %d;", reminderTable,
                        hour, minute);

                SQLiteDatabase db = getReadableDatabase();
                Cursor c = db.rawQuery(sql, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        ret = readReminder(c);
                    }
                    c.close();
                }
            } catch (SQLException sqlEx) {

                sqlEx.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Deletes every reminder stored at item's hour and minute, whatever its type.
     */
    public void deleteReminder(PERIPHERAL_USER_REMINDER_CONTEXT item) {
        if (item == null || !isConfigured()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        String strSql = String.format(Locale.US,
                "DELETE FROM %s WHERE hour = %d AND minute = %d", reminderTable,
                item.hour, item.minute);
        executeSql(db, strSql);
    }

    /**
     * With the flag set, isoclock <= 1 takes both kinds of reminders; without it only isoclock 0
     * rows. Ordered by time of day; returns null, not an empty list, when none match.
     */
    public ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> getAllReminders(boolean only_alarm_reminder_needed) {
        ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> resuilt = null;
        if (isConfigured()) {
            final String sql = String.format(Locale.US,
                    "SELECT * FROM %s where isoclock <= %d Order By hour ASC, minute ASC;", reminderTable,
                    (only_alarm_reminder_needed ? 1 : 0));

            try {

                SQLiteDatabase db = getReadableDatabase();

                Cursor c = db.rawQuery(sql, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            PERIPHERAL_USER_REMINDER_CONTEXT current = readReminder(c);
                            if (current != null) {
                                if (resuilt == null) {
                                    resuilt = new ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT>();
                                }
                                resuilt.add(current);
                                Logger.info(TAG, "REMINDER: getAllReminders: " +
                                        current.toString());
                            }
                        } while (c.moveToNext());
                    }
                    c.close();
                }
            } catch (SQLException sqlEx) {

                sqlEx.printStackTrace();
            }
        }
        return resuilt;
    }

    /**
     * Flag false: enabled non-o'clock reminders. Flag true: every o'clock alarm plus every enabled
     * reminder. Ordered by time of day; null when none match.
     */
    public ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> getEnabledReminders(boolean only_alarm_reminder_needed) {
        ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> resuilt = null;

        if (isConfigured()) {
            final String sql;

            if (only_alarm_reminder_needed == false) {
                sql = String.format(Locale.US,
                        "SELECT * FROM %s where isoclock <= 0 AND isEnable > 0 Order By hour ASC, minute ASC;", reminderTable);
            } else {
                sql = String.format(Locale.US,
                        "SELECT * FROM %s where isoclock > 0 OR isEnable > 0 Order By hour ASC, minute ASC;", reminderTable);
            }

            try {
                SQLiteDatabase db = getReadableDatabase();
                Cursor c = db.rawQuery(sql, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            PERIPHERAL_USER_REMINDER_CONTEXT current = readReminder(c);
                            if (current != null) {
                                if (resuilt == null) {
                                    resuilt = new ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT>();
                                }
                                resuilt.add(current);
                                Logger.info(TAG, "REMINDER: getAllReminders: " +
                                        current.toString());
                            }
                        } while (c.moveToNext());
                    }
                    c.close();
                }
            } catch (SQLException sqlEx) {

                sqlEx.printStackTrace();
            }
        }
        return resuilt;
    }

    /**
     * Deletes every reminder of the current user's table.
     */
    public void deleteAllReminders() {
        if (!isConfigured()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        String strSql = String.format(Locale.US, "DELETE FROM %s", reminderTable);
        executeSql(db, strSql);
    }

    /**
     * Deletes only o'clock alarms, leaving other reminders.
     */
    public void deleteOclockReminders() {
        if (!isConfigured()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        String strSql = String.format(Locale.US,
                "DELETE FROM %s WHERE isoclock > 0", reminderTable);
        executeSql(db, strSql);
    }

    /**
     * Integer flags become booleans through > 0, so any positive value reads as true.
     */
    private PERIPHERAL_USER_REMINDER_CONTEXT readReminder(Cursor c) {
        PERIPHERAL_USER_REMINDER_CONTEXT item = null;
        if (c != null) {
            item = new PERIPHERAL_USER_REMINDER_CONTEXT();
            item.hour = (c.getInt(c.getColumnIndex("hour")));
            item.minute = (c.getInt(c
                    .getColumnIndex("minute")));
            item.name = c.getString(c.getColumnIndex("name"));
            item.bRepeatDaily = (c.getInt(c.getColumnIndex("repeatdaily")) > 0);
            item.isOclockAlarm = (c.getInt(c.getColumnIndex("isoclock")) > 0);
            item.weekday = c.getInt(c.getColumnIndex("weekday"));
            item.isEnable = (c.getInt(c.getColumnIndex("isEnable")) > 0);
        }
        return item;
    }

    /**
     * The query takes the trail with the latest lStartTime among trails of this type with
     * fDistance above 500; Limit 1 means the loop body runs at most once. nRunDis is placed in
     * totalSleepTime and lRunTime in wakeUpTimes.
     */
    public SportActivity getLongestTrail(int trailtype) {
        SportActivity result = null;
        if (!isConfigured()) {
            return result;
        }
        try {
            String sql = String
                    .format(Locale.US,
                            "SELECT * FROM %s where nTrailType == %d and fDistance > 500 Order By lStartTime Desc Limit 1;",
                            trailTable,
                            trailtype);
            final SQLiteDatabase db = getReadableDatabase();
            final Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        if (result == null) {
                            result = new SportActivity();
                        }
                        result.gpsId = c.getInt(c.getColumnIndex("nGpsId"));
                        result.startTime = c.getLong(c.getColumnIndex("lStartTime"));
                        result.endTime = c.getLong(c.getColumnIndex("lEndTime"));
                        result.totalDistance = c.getFloat(c.getColumnIndex("fDistance"));
                        result.totalCalories = c.getFloat(c.getColumnIndex("fCalories"));
                        result.totalSleepTime = c.getInt(c.getColumnIndex("nRunDis"));
                        result.wakeUpTimes = (int) c.getLong(c.getColumnIndex("lRunTime"));
                        result.trailType = c.getInt(c.getColumnIndex("nTrailType"));
                        result.weather = c.getInt(c.getColumnIndex("nWeatherType"));
                        result.highTemp = c.getInt(c.getColumnIndex("nHighTemp"));
                        result.lowTemp = c.getInt(c.getColumnIndex("nLowTemp"));
                        Logger.info(TAG, "pace running type tam is: " + result.toString());
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (SQLException sqlEx) {

            sqlEx.printStackTrace();
        }
        return result;
    }

    /**
     * Averages over the day containing day; the int result of getAverageHeartRate widens to float.
     */
    public float getAverageHeartRateOfDay(long day) {
        long daybegin = DateUtil.getDayBeginTime(day);
        long dayend = 86400L + daybegin - 1L;
        return isConfigured() ? getAverageHeartRate(daybegin, dayend) : 0.0F;
    }

    /**
     * Distance covered per minute over the GPS points in [ts, ts + 60] seconds, queried in
     * milliseconds. Consecutive distances are summed and scaled by 60 over the elapsed seconds
     * between the first and last point. Fewer than two points, or points sharing one stamp, return
     * the raw sum, which is 0 for a single point.
     */
    public float getAveragePaceSpeed(long ts) {
        float result = 0f;
        if (!isConfigured()) {
            return result;
        }
        SQLiteDatabase db = getReadableDatabase();
        final String startString = String.valueOf(ts * 1000);
        final String endString = String.valueOf((ts + 60) * 1000);
        final String paceSql = String
                .format(Locale.US,
                        "SELECT * FROM %s WHERE timestamp BETWEEN ? AND ? Order by timestamp ASC;",
                        gpsTable);

        try {
            Cursor cursor = db.rawQuery(paceSql, new String[]{startString,
                    endString});

            long beginTimesTamp = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    TrackPoint trackPoint1 = null;
                    TrackPoint trackPoint2;
                    long endTimesTamp;
                    do {
                        trackPoint2 = readGpsInfo(cursor);
                        Logger.info(TAG, "pace running GPSData is :" + trackPoint2.toString());
                        // beginTimesTamp starts at 0, so the first point's stamp becomes the
                        // start; later points leave it alone because it then lies above
                        // 1388505600.
                        if (beginTimesTamp < 1388505600L) {
                            beginTimesTamp = trackPoint2.timeStamp;
                        }

                        if (null != trackPoint1) {
                            float distance = GeoUtil.distanceBetween(
                                    trackPoint1.latitude, trackPoint1.longitude,
                                    trackPoint2.latitude, trackPoint2.longitude);
                            Logger.info(TAG, "pace running two point distance is :" + distance);
                            result += distance;
                        }
                        trackPoint1 = trackPoint2;
                        endTimesTamp = trackPoint2.timeStamp;
                    } while (cursor.moveToNext());

                    if (endTimesTamp > beginTimesTamp) {
                        // Example: 50 across points spanning 20 seconds gives 50 * 60 / 20 = 150
                        // per minute, in the unit GeoUtil.distanceBetween returns.
                        result = result * 60 / (endTimesTamp - beginTimesTamp);
                    }

                }
                cursor.close();
            }

        } catch (SQLException sqlEx) {

            sqlEx.printStackTrace();
        }
        return result;
    }

    /**
     * Seconds with any steps in [start, finish]: minutes with walk plus run steps above 0, times
     * 60. The read runs inside a transaction that is always ended in finally.
     */
    public long getMovingDuration(long start, long finish) {
        long result = 0;
        if (!isConfigured()) {
            return result;
        }
        final SQLiteDatabase db = getReadableDatabase();


        final String movingSql = String.format(Locale.US,
                "SELECT count(*) FROM %s WHERE minuteTimeStamp BETWEEN ? AND ? "
                        + " AND (wSteps+rSteps>0);", minuteTable
        );

        Cursor c = null;
        try {
            db.beginTransaction();
            c = db.rawQuery(movingSql, new String[]{String.valueOf(start),
                    String.valueOf(finish)});
            db.setTransactionSuccessful();
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(0) * 60;
                }
                c.close();
            }
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Minutes in [start, finish] whose activity type equals GeoUtil.toActType(7), with at least
     * minRunSteps run steps and no walk steps, using stored stamps. Returns null, not an empty
     * list, when none match.
     */
    public ArrayList<MinuteData> getPaceRunningMinutes(long start, long finish) {
        ArrayList<MinuteData> resuilt = null;
        if (!isConfigured()) {
            return resuilt;
        }
        SQLiteDatabase db = getReadableDatabase();
        final String runningSql = String.format(Locale.US,
                "SELECT * FROM %s WHERE acttype = %d AND rSteps >= %d AND wSteps = 0 AND minuteTimeStamp BETWEEN ? AND ?;",
                minuteTable,
                GeoUtil.toActType(7),
                minRunSteps);

        try {
            Cursor cursor = db.rawQuery(runningSql, new String[]{String.valueOf(start),
                    String.valueOf(finish)});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (resuilt == null) {
                        resuilt = new ArrayList<MinuteData>();
                    }
                    MinuteData md = readMinuteData(cursor);
                    Logger.info(TAG, "pace running: minData: " + md.toString());

                    resuilt.add(md);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLException sqlEx) {

            sqlEx.printStackTrace();
        }
        return resuilt;
    }

    /**
     * Counts minutes in [timeStart, timeEnd] whose walk plus run steps lie in [stepStart,
     * stepEnd], both ends inclusive. The bounds are bound as strings, and CAST makes SQLite
     * compare them as integers.
     */
    public int countStepRange(long timeStart, long timeEnd, int stepStart, int stepEnd) {
        int result = 0;
        if (!isConfigured()) {
            return result;
        }
        try {
            final SQLiteDatabase db = getReadableDatabase();

            final String startString = String.valueOf(timeStart);
            final String endString = String.valueOf(timeEnd);
            final String lowString = String.format(Locale.US, "%d", stepStart);
            final String highString = String.format(Locale.US, "%d", stepEnd);

            final String stepCountSql = String
                    .format(Locale.US,
                            "SELECT COUNT(*) FROM %s WHERE minuteTimeStamp BETWEEN ? AND ? AND (wSteps + rSteps) >= CAST(? AS INTEGER)"
                                    + " AND (wSteps + rSteps) <= CAST(? AS INTEGER);",
                            minuteTable);
            Cursor c = db.rawQuery(stepCountSql, new String[]{startString,
                    endString, lowString, highString});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Counts minutes in [timeStart, timeEnd] whose skin temperature lies in [tempStart, tempEnd],
     * both ends inclusive.
     */
    public int countSkinTempRange(long timeStart, long timeEnd, int tempStart, int tempEnd) {
        int result = 0;
        if (!isConfigured()) {
            return result;
        }
        try {
            final SQLiteDatabase db = getReadableDatabase();

            final String startString = String.valueOf(timeStart);
            final String endString = String.valueOf(timeEnd);
            final String lowString = String.format(Locale.US, "%d", tempStart);
            final String highString = String.format(Locale.US, "%d", tempEnd);

            final String stepCountSql = String
                    .format(Locale.US,
                            "SELECT COUNT(*) FROM %s WHERE minuteTimeStamp BETWEEN ? AND ? AND skinTemperature >= ?"
                                    + " AND skinTemperature <= ?;",
                            minuteTable);
            Cursor c = db.rawQuery(stepCountSql, new String[]{startString,
                    endString, lowString, highString});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Sums period over states stamped in [start, end], taking states with connected non-zero when
     * connected is true and zero otherwise. The result is 0 when unconfigured, when nothing
     * matches or on error.
     */
    public long getConnectedPeriod(long start, long end, boolean connected) {
        long result = 0;
        if (!isConfigured()) {
            return result;
        }
        String ope = connected ? "<>" : "=";
        String connectedSql = String.format(Locale.US,
                "SELECT SUM(period) FROM %s WHERE connected %s 0 AND timestamp BETWEEN %d AND %d;",
                connectionTable, ope, start, end);

        SQLiteDatabase db = getReadableDatabase();

        if (db != null) {
            try {
                Cursor c = db.rawQuery(connectedSql, null);

                if (c != null) {
                    if (c.moveToFirst()) {
                        // The result column is named after the expression text, so changing the
                        // query's SUM(period) wording breaks this lookup.
                        result = c.getLong(c
                                .getColumnIndex("SUM(period)"));
                    }
                    c.close();
                }
            } catch (SQLException sqlEx) {

                sqlEx.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Average connected period per day that had any connection. It walks 86400-second windows from
     * start while start <= end and sums each window, counting only windows with a positive total.
     * Days with totals 3600, 0 and 1800 give 5400 / 2 = 2700. Returns 0 for start at or below
     * 1388505600, for end not after start, or when unconfigured.
     */
    public long getAverageConnectedPeriod(long start, long end) {
        long averageConnected = 0;
        if (!isConfigured() || start <= 1388505600L || end <= start) {
            return averageConnected;
        }

        SQLiteDatabase db = getReadableDatabase();

        if (db != null) {
            long totlePeriod = 0;
            long durationDay = 0;
            while (start <= end) {
                String connectedSql2 = String.format(
                        Locale.US,
                        "SELECT SUM(period) FROM %s WHERE connected <> 0 AND timestamp BETWEEN %d AND %d;",
                        connectionTable, start, start + 86400 - 1);
                // start advances before the query runs, but the SQL already holds the old window,
                // so each iteration reads its own day.
                start += 86400;
                try {
                    Cursor c = db.rawQuery(connectedSql2, null);

                    if (c != null) {
                        if (c.moveToFirst()) {
                            long localTotalPeriod = c.getLong(c
                                    .getColumnIndex("SUM(period)"));
                            if (localTotalPeriod > 0) {
                                totlePeriod += localTotalPeriod;
                                durationDay++;
                            }
                        }
                        c.close();
                    }
                } catch (SQLException sqlEx) {

                    sqlEx.printStackTrace();
                }
            }

            if (durationDay > 0) {
                totlePeriod = totlePeriod / durationDay;
            }
            averageConnected = totlePeriod;
        }
        return averageConnected;
    }

    /**
     * Maps one connection row; the uploaded column is not read into the state.
     */
    private ConnectionState readConnectionState(Cursor c) {
        ConnectionState state = null;
        if (c != null) {
            state = new ConnectionState();
            state.timeStamp = c.getLong(c
                    .getColumnIndex("timestamp"));
            state.userId = c.getInt(c
                    .getColumnIndex("userid"));
            state.connected = (c.getInt(c
                    .getColumnIndex("connected")) != 0);
            state.address = c.getString(c
                    .getColumnIndex("address"));
            state.period = c.getLong(c
                    .getColumnIndex("period"));

            state.durationWeb = c.getLong(c
                    .getColumnIndex("durationWeb"));
            state.latitude = c.getDouble(c
                    .getColumnIndex("lat"));
            state.longitude = c.getDouble(c
                    .getColumnIndex("lon"));
            state.timezone = c.getLong(c
                    .getColumnIndex("timezone"));
            state.clingId = c.getString(c
                    .getColumnIndex("clingid"));
        }
        return state;
    }

    /**
     * State stored under exactly this timestamp; null for stamps at or below 1388505600, when
     * absent or when unconfigured.
     */
    public ConnectionState getConnectionById(long startTime) {
        ConnectionState found = null;
        if (!isConfigured() || startTime <= 1388505600L) {
            return found;
        }

        String strSql = String.format(
                Locale.US,
                "SELECT * FROM %s where timestamp = %d;",
                connectionTable, startTime);
        SQLiteDatabase db = getReadableDatabase();

        try {
            Cursor c = db.rawQuery(strSql, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    found = readConnectionState(c);
                }
                c.close();
            }
        } catch (SQLException sqlEx) {

            sqlEx.printStackTrace();
        }
        return found;
    }

    /**
     * Earliest state stamped strictly after ts, or null.
     */
    public ConnectionState getNextConnection(long ts) {
        ConnectionState found = null;
        if (!isConfigured()) {
            return found;
        }
        SQLiteDatabase db = getReadableDatabase();

        if (db != null) {
            String sql = String.format(Locale.US,
                    "SELECT * FROM %s where timestamp > %d Order By timestamp Asc Limit 1;",
                    connectionTable, ts);
            try {
                Cursor c = db.rawQuery(sql, null);

                if (c != null) {
                    if (c.moveToFirst()) {
                        found = readConnectionState(c);
                    }
                    c.close();
                }
            } catch (SQLException sqlEx) {

                sqlEx.printStackTrace();
            }
        }
        return found;
    }

    /**
     * States stamped in [start, end] in ascending or descending order. Returns null, not an empty
     * list, when no row matches, when end is before start, or when start is at or below
     * 1388505600.
     */
    public ArrayList<ConnectionState> getConnectionStates(long start, long end, boolean asc) {
        ArrayList<ConnectionState> result = null;
        if (!isConfigured()
                || end < start || start <= 1388505600L) {
            return result;
        }
        SQLiteDatabase db = getReadableDatabase();
        String order = asc ? "ASC" : "DESC";
        String connectionStateSql = String.format(
                Locale.US,
                "SELECT * FROM %s where timestamp between %d And %d Order By timestamp %s;",
                connectionTable, start, end, order);

        try {
            Cursor c = db.rawQuery(connectionStateSql, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    result = new ArrayList<ConnectionState>();
                    do {
                        result.add(readConnectionState(c));
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (SQLException sqlEx) {

            sqlEx.printStackTrace();
        }
        return result;
    }

    /**
     * Up to limit states not yet uploaded, oldest first; null when there are none.
     */
    public ArrayList<ConnectionState> getUnuploadedStates(int limit) {
        ArrayList<ConnectionState> result = null;
        if (!isConfigured()) {
            return result;
        }
        SQLiteDatabase db = getReadableDatabase();

        if (db != null) {
            String connectionStateSql = String.format(Locale.US,
                    "SELECT * FROM %s where uploaded = 0 Order By timestamp Limit %d;",
                    connectionTable, limit);
            try {
                Cursor c = db.rawQuery(connectionStateSql, null);

                if (c != null) {
                    if (c.moveToFirst()) {
                        result = new ArrayList<ConnectionState>();
                        do {
                            result.add(readConnectionState(c));
                        } while (c.moveToNext());
                    }
                    c.close();
                }
            } catch (SQLException sqlEx) {

                sqlEx.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Saves one state with the uploaded flag cleared.
     */
    public void saveConnection(SQLiteDatabase db, ConnectionState state) {
        saveConnectionUpload(db, state, false);
    }

    /**
     * Writes one state with REPLACE, so an existing row with the same timestamp is overwritten.
     * Null address and clingId are stored as empty strings, and the two booleans as 1 or 0.
     */
    public void saveConnectionUpload(SQLiteDatabase db, ConnectionState state, boolean uploaded) {
        if (!isConfigured() || db == null || state == null) {
            return;
        }
        try {
            execSql(
                    db,
                    insertConnectionSql,
                    new Object[]{state.timeStamp, state.userId, (state.connected ? 1 : 0),
                            (state.address != null ? state.address : ""),
                            state.period,
                            state.durationWeb,
                            state.latitude,
                            state.longitude,
                            state.timezone,

                            (state.clingId != null ? state.clingId : ""),
                            (uploaded ? 1 : 0)
                    });
        } catch (SQLException sqlEx) {

            sqlEx.printStackTrace();
        }
    }

    /**
     * Merges each incoming state into the row already stored under its timestamp, then writes the
     * whole list in one transaction. The merge takes the new durationWeb and fills a missing
     * address and a non-positive user id. Period is replaced unless keepMaxPeriod is set and the
     * stored period is already at least the new one. States stamped at or below 1388505600 find no
     * stored row and are saved as given.
     */
    public void saveConnectionList(ArrayList<ConnectionState> connections, boolean uploaded) {
        if (connections == null || connections.size() <= 0) {
            return;
        }
        ArrayList<ConnectionState> mergedList = new ArrayList<ConnectionState>();
        for (ConnectionState current : connections) {
            ConnectionState existed = getConnectionById(current.timeStamp);

            if (existed != null) {
                existed.durationWeb = current.durationWeb;
                if (existed.address == null) {
                    existed.address = current.address;
                }
                if (existed.userId <= 0) {
                    // Falls back to the current app user when the incoming state has no positive
                    // user id either.
                    existed.userId = current.userId > 0 ? current.userId : AppState.getInstance().getUserId();
                }
                if (!current.keepMaxPeriod || existed.period < current.period) {
                    existed.period = current.period;
                }
                current = existed;
            }
            mergedList.add(current);
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        try {
            db.beginTransaction();
            for (ConnectionState current : mergedList) {
                saveConnectionUpload(db, current, uploaded);
            }
            db.setTransactionSuccessful();
        } catch (SQLException sqlEx) {

            sqlEx.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets the uploaded flag of each listed timestamp inside one transaction; stamps at or below
     * 1388505600 are left out by updateUploaded.
     */
    public void markUploaded(ArrayList<Long> states, boolean uploaded) {
        if (states == null || states.size() <= 0) {
            return;
        }

        SQLiteDatabase db = getWritableDatabase();

        try {
            db.beginTransaction();
            for (Long state : states) {
                updateUploaded(db, state, uploaded);
            }
            db.setTransactionSuccessful();
        } catch (SQLException sqlEx) {

            sqlEx.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the session keyed by its start time and sport type. It calls db.execSQL directly, so
     * a SQLException reaches the caller instead of being caught as in execSql.
     */
    public void deleteSport(SportActivity sportActivity) {
        if (sportActivity == null) {
            return;
        }
        if (isConfigured()) {
            SQLiteDatabase db = getWritableDatabase();
            Logger.info(TAG, "delete bubble: %s, %s",
                    GeoUtil.sportTypeName(sportActivity.sportType),
                    DateUtil.formatHourMinute(sportActivity.startTime));
            String strSql = String.format(Locale.US,
                    "DELETE FROM %s WHERE startTime = %d AND sporttype = %d;",
                    sportTable, sportActivity.startTime, sportActivity.sportType);
            db.execSQL(strSql);
        }
    }

    /**
     * Writes one session with REPLACE on (startTime, sporttype). startTime, endTime,
     * totalCalories, totalSleepTime and totalDistance are cast to int, so 123.9 calories are
     * stored as 123.
     */
    public void saveSport(SportActivity sportActivity) {
        if (sportActivity != null && isConfigured()) {
            SQLiteDatabase db = getWritableDatabase();
            execSql(
                    db,
                    insertSportSql,

                    new Object[]{(int) sportActivity.startTime,
                            (int) sportActivity.endTime,
                            sportActivity.sportType,
                            sportActivity.totalWalkSteps,
                            sportActivity.totalRunSteps,
                            sportActivity.totalSteps,
                            sportActivity.wakeUpTimes,
                            (int) sportActivity.totalCalories,
                            sportActivity.avgSkinTemperature,
                            (int) sportActivity.totalSleepTime,
                            (int) sportActivity.totalDistance,
                            sportActivity.activityComment,
                            sportActivity.uv,
                            sportActivity.avgHeartRate,
                            sportActivity.gpsId,
                            sportActivity.trailType
                    });
        }
    }

    /**
     * Deletes sessions of one type that overlap [start, finish], meaning they end at or after
     * start and begin at or before finish. Calls are ignored when start is at or below 1388505600,
     * finish is later than now, or finish is not after start.
     */
    public void deleteSportsByType(long start, long finish, int sporttype) {
        if (!isConfigured()) {
            return;
        }
        final long now = DateUtil.getCurrentSeconds();
        if (start <= 1388505600L || finish > now
                || finish <= start) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            String strSql = String
                    .format(Locale.US,
                            "DELETE FROM %s WHERE endTime >= %d AND startTime <= %d AND sporttype = %d;",
                            sportTable, start, finish, sporttype);
            db.execSQL(strSql);
        } catch (SQLException sqlEx) {

            sqlEx.printStackTrace();
        }
    }

    /**
     * Same overlap rule and guards as deleteSportsByType, for every sport type.
     */
    public void deleteSportsBetween(long start, long finish) {
        if (!isConfigured()) {
            return;
        }
        final long now = DateUtil.getCurrentSeconds();
        if (start <= 1388505600L || finish > now
                || finish <= start) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            String strSql = String
                    .format(Locale.US,
                            "DELETE FROM %s WHERE endTime >= %d AND startTime <= %d;",
                            sportTable,
                            start,
                            finish);
            db.execSQL(strSql);
        } catch (SQLException sqlEx) {

            sqlEx.printStackTrace();
        }
    }

    /**
     * Saves every summary in one transaction, so the list is written as a whole; a null entry is
     * left out by saveDayTotal.
     */
    public void saveDayTotals(ArrayList<DaySummary> totals) {
        if (totals == null || totals.size() <= 0) {
            return;
        }
        if (!isConfigured()) {
            return;
        }

        final SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            for (DaySummary total : totals) {
                saveDayTotal(db, total);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes one day row with REPLACE keyed by beginTime. Binding is positional, so this array
     * keeps insertDayTotalSql's 33-column order; beginTime and three calorie fields are cast to
     * int.
     */
    public void saveDayTotal(SQLiteDatabase db, DaySummary dt) {
        if (dt == null || !isConfigured()) {
            return;
        }

        Logger.info(TAG, insertDayTotalSql);

        final Object[] arr = new Object[]{
                (int) dt.beginTime,
                (int) dt.caloriesTotal, dt.distanceTotal,
                dt.heartRate, dt.rstepTotal,
                dt.wstepTotal, dt.stepTotal,
                dt.sleepTotal,
                dt.skinTemperature,
                dt.wakeupTimes,
                dt.sleepEfficiency,
                (int) dt.caloriesSport,
                (int) dt.caloriesMetabolism,
                dt.sportsTimeTotal,
                dt.activityNum,
                dt.uvIndex,
                dt.highBloodPressure,
                dt.lowBloodPressure,
                dt.bpHeartRate,
                dt.bpTime,
                dt.bpCount,
                dt.weight,
                dt.bodyFat,
                dt.bodyScaleManual,
                dt.bodyScaleTime,
                dt.bodyScaleCount,
                dt.clingId,
                dt.wristTemperature,
                dt.sweatSugarLast,
                dt.bloodSugar,
                dt.lacticAcidLast,
                dt.spo2,
                dt.atmLast
        };
        execSql(db, insertDayTotalSql, arr);
    }

    /**
     * Day rows whose daybeginTime lies in [timeStart, timeEnd]. Each stored day begin has
     * DateUtil.getOffsetFromUtc8 subtracted before it reaches DaySummary. Results go into a
     * TreeSet ordered by DaySummary, and null is returned when nothing matches.
     */
    public synchronized TreeSet<DaySummary> getDayTotalsBetween(long timeStart, long timeEnd) {
        TreeSet<DaySummary> dayTotals = null;
        Logger.info(TAG, dayTotalTable);
        if (!isConfigured()) {
            return dayTotals;
        }

        try {
            final SQLiteDatabase db = getReadableDatabase();

            final String startString = String.valueOf(timeStart);
            final String endString = String.valueOf(timeEnd);
            final String totalsBetweenSql = String
                    .format(Locale.US,
                            "SELECT * FROM %s WHERE daybeginTime BETWEEN ? AND ?;",
                            dayTotalTable);
            Cursor c = db.rawQuery(totalsBetweenSql, new String[]{startString,
                    endString});
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        DaySummary dayTotal = new DaySummary(
                                (c.getInt(c
                                        .getColumnIndex("daybeginTime"))
                                        - DateUtil
                                        .getOffsetFromUtc8()),
                                c.getInt(c
                                        .getColumnIndex("caloriesTotal")),
                                c.getInt(c
                                        .getColumnIndex("distanceTotal")),
                                c.getInt(c
                                        .getColumnIndex("heartRate")),
                                c.getInt(c
                                        .getColumnIndex("rstepTotal")),
                                c.getInt(c
                                        .getColumnIndex("sleepTotal")),
                                c.getInt(c
                                        .getColumnIndex("wstepTotal")),
                                c.getInt(c
                                        .getColumnIndex("stepTotal")),
                                c.getFloat(c
                                        .getColumnIndex("skinTemperature")),
                                c.getInt(c
                                        .getColumnIndex("wakeupTimes")),
                                c.getInt(c
                                        .getColumnIndex("sleepEfficent")),
                                c.getInt(c
                                        .getColumnIndex("caloriesSport")),
                                c.getInt(c
                                        .getColumnIndex("caloriesMetablism")),
                                c.getInt(c
                                        .getColumnIndex("sportsTimeTotal")),
                                c.getInt(c
                                        .getColumnIndex("acttype")),
                                c.getInt(c
                                        .getColumnIndex("uv")),
                                c.getInt(c
                                        .getColumnIndex("bplp")),
                                c.getInt(c
                                        .getColumnIndex("bphp")),
                                c.getInt(c
                                        .getColumnIndex("bphr")),
                                c.getLong(c
                                        .getColumnIndex("bptime")),
                                c.getInt(c
                                        .getColumnIndex("bpcount")),
                                c.getDouble(c
                                        .getColumnIndex("bsweight")),
                                c.getDouble(c
                                        .getColumnIndex("bsbodyfat")),
                                c.getInt(c
                                        .getColumnIndex("bsismanual")),
                                c.getLong(c
                                        .getColumnIndex("bstime")),
                                c.getInt(c
                                        .getColumnIndex("bscount")),
                                c.getString(c
                                        .getColumnIndex("clingid")),
                                c.getDouble(c
                                        .getColumnIndex("bodytemp")),
                                c.getInt(c
                                        .getColumnIndex("sweatsugar")),
                                c.getInt(c
                                        .getColumnIndex("bloodsugar")),
                                c.getInt(c
                                        .getColumnIndex("lacticacid")),
                                c.getInt(c
                                        .getColumnIndex("spo2")),
                                c.getInt(c
                                        .getColumnIndex("atm")));

                        if (dayTotals == null) {
                            dayTotals = new TreeSet<DaySummary>();
                        }
                        dayTotals.add(dayTotal);

                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception ex) {
        }
        return dayTotals;
    }

    /**
     * Row for the day containing start, with the stored daybeginTime passed as is, unlike
     * getDayTotalsBetween. When a row exists, the day's lowest and highest positive minute heart
     * rate are then read from the minute table.
     */
    public synchronized DaySummary getDayTotalByStart(long start) {
        DaySummary ret = null;
        if (!isConfigured()) {
            return ret;
        }
        try {
            final SQLiteDatabase db = getReadableDatabase();
            final long daybegin = DateUtil.getDayBeginTime(start);

            final String sql = String.format(Locale.US,
                    "SELECT * FROM %s WHERE daybeginTime = ?;", dayTotalTable);
            Cursor c = db.rawQuery(sql,
                    new String[]{String.valueOf(daybegin)});
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        ret = new DaySummary(
                                c.getInt(c
                                        .getColumnIndex("daybeginTime")),
                                c.getInt(c
                                        .getColumnIndex("caloriesTotal")),
                                c.getInt(c
                                        .getColumnIndex("distanceTotal")),
                                c.getInt(c
                                        .getColumnIndex("heartRate")),
                                c.getInt(c
                                        .getColumnIndex("rstepTotal")),
                                c.getInt(c
                                        .getColumnIndex("sleepTotal")),
                                c.getInt(c
                                        .getColumnIndex("wstepTotal")),
                                c.getInt(c
                                        .getColumnIndex("stepTotal")),
                                c.getFloat(c
                                        .getColumnIndex("skinTemperature")),
                                c.getInt(c
                                        .getColumnIndex("wakeupTimes")),
                                c.getInt(c
                                        .getColumnIndex("sleepEfficent")),
                                c.getInt(c
                                        .getColumnIndex("caloriesSport")),
                                c.getInt(c
                                        .getColumnIndex("caloriesMetablism")),
                                c.getInt(c
                                        .getColumnIndex("sportsTimeTotal")),
                                c.getInt(c
                                        .getColumnIndex("acttype")),
                                c.getInt(c
                                        .getColumnIndex("uv")),
                                c.getInt(c
                                        .getColumnIndex("bplp")),
                                c.getInt(c
                                        .getColumnIndex("bphp")),
                                c.getInt(c
                                        .getColumnIndex("bphr")),
                                c.getLong(c
                                        .getColumnIndex("bptime")),
                                c.getInt(c
                                        .getColumnIndex("bpcount")),
                                c.getDouble(c
                                        .getColumnIndex("bsweight")),
                                c.getDouble(c
                                        .getColumnIndex("bsbodyfat")),
                                c.getInt(c
                                        .getColumnIndex("bsismanual")),
                                c.getLong(c
                                        .getColumnIndex("bstime")),
                                c.getInt(c
                                        .getColumnIndex("bscount")),
                                c.getString(c
                                        .getColumnIndex("clingid")),
                                c.getDouble(c
                                        .getColumnIndex("bodytemp")),
                                c.getInt(c
                                        .getColumnIndex("sweatsugar")),
                                c.getInt(c
                                        .getColumnIndex("bloodsugar")),
                                c.getInt(c
                                        .getColumnIndex("lacticacid")),
                                c.getInt(c
                                        .getColumnIndex("spo2")),
                                c.getInt(c
                                        .getColumnIndex("atm")));

                    } while (c.moveToNext());
                }
                c.close();
            }
            if (ret != null) {
                // the day's lowest and highest measured heart rate (minutes with none are left out)
                Cursor hr = db.rawQuery(String.format(Locale.US,
                        "SELECT MIN(heartRate), MAX(heartRate) FROM %s WHERE (minuteTimeStamp BETWEEN ? AND ?) AND heartRate > 0;",
                        minuteTable), new String[]{String.valueOf(daybegin), String.valueOf(daybegin + 86399L)});
                // An aggregate without GROUP BY always yields one row, so this succeeds even for a
                // day with no positive heart rate, in which case MIN and MAX are NULL.
                if (hr.moveToFirst()) {
                    ret.heartRateLow = hr.getInt(0);
                    ret.heartRateHigh = hr.getInt(1);
                }
                hr.close();
            }
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Averages of the day rows within the month containing now. The end is getMonthLastDay times
     * 86400 plus monthBegin minus 1, so a return of 30 gives monthBegin + 2591999. The averages
     * are read as int except skin temperature, weight, body fat and body temperature, and the
     * blood pressure time, counts, scale flag and clingId are fixed at 0 or an empty string.
     */
    public synchronized DaySummary getDailyAverage(long now) {
        DaySummary ret = null;
        if (!isConfigured()) {
            return ret;
        }
        final SQLiteDatabase db = getReadableDatabase();

        final long monthBegin = DateUtil.getMonthBeginTime(now);
        final long monthEnd = DateUtil.getMonthLastDay(now) * 24
                * 3600 + monthBegin - 1;
        try {
            // An aggregate without GROUP BY returns one row even for an empty month, so ret is
            // built whenever the query runs; the averages are then NULL.
            Cursor c = db
                    .rawQuery(
                            String.format(
                                    Locale.US,
                                    "SELECT AVG(caloriesTotal), AVG(distanceTotal), AVG(heartRate), AVG(rstepTotal), "
                                            + "AVG(wstepTotal), AVG(stepTotal), AVG(sleepTotal), AVG(skinTemperature), "
                                            + "AVG(wakeupTimes), AVG(sleepEfficent), AVG(caloriesSport), AVG(caloriesMetablism), "
                                            + "AVG(sportsTimeTotal), AVG(acttype), AVG(uv), AVG(bplp), "
                                            + "AVG(bphp), AVG(bphr), AVG(bsweight), AVG(bsbodyfat), "
                                            + "AVG(bodytemp), AVG(sweatsugar), AVG(bloodsugar), AVG(lacticacid), AVG(spo2), AVG(atm)"
                                            + "FROM %s WHERE daybeginTime BETWEEN ? AND ?;",
                                    dayTotalTable),
                            new String[]{String.valueOf(monthBegin),
                                    String.valueOf(monthEnd)});
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        ret = new DaySummary(
                                (long) (int) monthBegin,
                                c.getInt(c.getColumnIndex("AVG(caloriesTotal)")),
                                c.getInt(c.getColumnIndex("AVG(distanceTotal)")),
                                c.getInt(c.getColumnIndex("AVG(heartRate)")),
                                c.getInt(c.getColumnIndex("AVG(rstepTotal)")),
                                c.getInt(c.getColumnIndex("AVG(sleepTotal)")),
                                c.getInt(c.getColumnIndex("AVG(wstepTotal)")),
                                c.getInt(c.getColumnIndex("AVG(stepTotal)")),
                                c.getFloat(c.getColumnIndex("AVG(skinTemperature)")),
                                c.getInt(c.getColumnIndex("AVG(wakeupTimes)")),
                                (float) c.getInt(c.getColumnIndex("AVG(sleepEfficent)")),
                                (double) c.getInt(c.getColumnIndex("AVG(caloriesSport)")),
                                c.getInt(c.getColumnIndex("AVG(caloriesMetablism)")),
                                c.getInt(c.getColumnIndex("AVG(sportsTimeTotal)")),
                                c.getInt(c.getColumnIndex("AVG(acttype)")),
                                c.getInt(c.getColumnIndex("AVG(uv)")),
                                c.getInt(c.getColumnIndex("AVG(bplp)")),
                                c.getInt(c.getColumnIndex("AVG(bphp)")),
                                c.getInt(c.getColumnIndex("AVG(bphr)")),
                                0L,
                                0,
                                c.getDouble(c.getColumnIndex("AVG(bsweight)")),
                                c.getDouble(c.getColumnIndex("AVG(bsbodyfat)")),
                                0,
                                0L,
                                0,
                                "",
                                c.getDouble(c.getColumnIndex("AVG(bodytemp)")),
                                c.getInt(c.getColumnIndex("AVG(sweatsugar)")),
                                c.getInt(c.getColumnIndex("AVG(bloodsugar)")),
                                c.getInt(c.getColumnIndex("AVG(lacticacid)")),
                                c.getInt(c.getColumnIndex("AVG(spo2)")),
                                c.getInt(c.getColumnIndex("AVG(atm)")));

                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Average heart rate between 40 and 95 inclusive, taken from sleep minutes (state 2 or 3) when
     * the range has any light sleep. Otherwise it is taken from minutes without steps. The choice
     * depends only on state-2 seconds, so a range with deep sleep alone uses the no-step minutes.
     */
    public int getAverageHeartRate(long start, long finish) {
        if (!isConfigured()) {
            return 0;
        }

        int hr = 0;
        try {
            final SQLiteDatabase db = getReadableDatabase();

            long sleepduration = getLightSleepSeconds(start, finish);
            if (sleepduration > 0) {
                String heartRateAverageSql = String
                        .format(Locale.US,
                                "SELECT AVG(heartRate) FROM %s WHERE (minuteTimeStamp BETWEEN ? AND ?) "
                                        + " AND ( heartRate >= 40 AND heartRate <= 95 ) AND (sleepState = 2 OR sleepState = 3);",
                                minuteTable);

                Cursor c = db.rawQuery(heartRateAverageSql, new String[]{
                        String.valueOf(start), String.valueOf(finish)});
                if (c != null) {
                    if (c.moveToFirst()) {
                        hr = c.getInt(0);
                    }
                    c.close();
                }
            } else {
                String heartRateAverageSql = String
                        .format(Locale.US,
                                "SELECT AVG(heartRate) FROM %s WHERE (minuteTimeStamp BETWEEN ? AND ?) "
                                        + " AND ( heartRate >= 40 AND heartRate <= 95 ) AND (wSteps + rSteps < 1);",
                                minuteTable);

                Cursor c = db.rawQuery(heartRateAverageSql, new String[]{
                        String.valueOf(start), String.valueOf(finish)});
                if (c != null) {
                    if (c.moveToFirst()) {
                        hr = c.getInt(0);
                    }
                    c.close();
                }
            }
        } catch (Exception ex) {
        }
        return hr;
    }

    /**
     * Average skin temperature over [start, finish], counting only values in 20..43, the same
     * range saveMinuteData clamps to. Returns 0 when nothing matches or on error.
     */
    public double getAverageSkinTemp(long start, long finish) {
        double result = 0;
        if (!isConfigured()) {
            return result;
        }

        try {
            final SQLiteDatabase db = getReadableDatabase();

            final String startString = String.valueOf(start);
            final String endString = String.valueOf(finish);
            final String highString = String.valueOf(43);
            final String lowString = String.valueOf(20);

            final String skinTempAverageSql = String
                    .format(Locale.US,
                            "SELECT AVG(skinTemperature) FROM %s WHERE skinTemperature <= ? "
                                    + "And skinTemperature >= ? AND minuteTimeStamp BETWEEN ? AND ?;",
                            minuteTable);
            Cursor c = db.rawQuery(skinTempAverageSql, new String[]{
                    highString, lowString, startString, endString});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getDouble(0);
                }
                c.close();
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Every minute in the range counts.
     */
    public int getCaloriesSum(long start, long finish) {
        return sumCalories(start, finish,
                "SELECT SUM(calories), SUM(dcalories) FROM %s WHERE minuteTimeStamp BETWEEN ? AND ?;");
    }

    /**
     * Only minutes without steps count.
     */
    public int getRestCalories(long start, long finish) {
        return sumCalories(start, finish,
                "SELECT SUM(calories), SUM(dcalories) FROM %s WHERE (minuteTimeStamp BETWEEN ? AND ?) AND (rSteps + wSteps = 0);");
    }

    /**
     * Only minutes with any steps count.
     */
    public int getActiveCalories(long start, long finish) {
        return sumCalories(start, finish,
                "SELECT SUM(calories), SUM(dcalories) FROM %s WHERE (minuteTimeStamp BETWEEN ? AND ?) AND (rSteps + wSteps > 0);");
    }

    /**
     * Only minutes with more than 42 steps count, the same threshold getActiveDuration uses.
     */
    public int getSportCalories(long start, long finish) {
        return sumCalories(start, finish,
                "SELECT SUM(calories), SUM(dcalories) FROM %s WHERE (minuteTimeStamp BETWEEN ? AND ?) AND (rSteps + wSteps > 42);");
    }

    /**
     * Adds the integer calories sum and the double dcalories sum, then truncates, so 120 and 35.7
     * give 155. sqlFormat must contain one %s for the minute table and two placeholders for the
     * bounds.
     */
    private int sumCalories(long start, long finish, String sqlFormat) {
        int calories = 0;
        double dCalories = 0.0;
        if (isConfigured()) {
            try {
                final SQLiteDatabase db = getReadableDatabase();

                final String startString = String.valueOf(start);
                final String endString = String.valueOf(finish);

                Cursor c = db.rawQuery(String.format(Locale.US, sqlFormat, minuteTable),
                        new String[]{startString, endString});
                if (c != null) {
                    if (c.moveToFirst()) {
                        calories = c.getInt(0);
                        dCalories = c.getDouble(1);
                    }
                    c.close();
                }
            } catch (Exception ex) {
            }
        }
        return (int) (calories + dCalories);
    }

    /**
     * Walk plus run steps over [timeStart, timeEnd]; the query returns a single row, so the loop
     * adds once.
     */
    public int getStepsSum(long timeStart, long timeEnd) {
        int total = 0;
        if (!isConfigured()) {
            return total;
        }
        try {

            final SQLiteDatabase db = getReadableDatabase();

            final String startString = String.valueOf(timeStart);
            final String endString = String.valueOf(timeEnd);

            final String stepsSumSql = String
                    .format(Locale.US,
                            "SELECT SUM(wSteps),SUM(rSteps) FROM %s WHERE minuteTimeStamp BETWEEN ? AND ?;",
                            minuteTable
                    );
            Cursor c = db.rawQuery(stepsSumSql, new String[]{startString,
                    endString});
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        total += c.getInt(c
                                .getColumnIndex("SUM(wSteps)"))
                                + c.getInt(c
                                .getColumnIndex("SUM(rSteps)"));
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return total;
    }

    /**
     * Highest UV index in the window ending now and reaching back minutes times 60 seconds, so 30
     * covers 1800 seconds; the lower end is exclusive. Returns 0 when no minute is stored there.
     */
    public int getMaxUvWithin(int minutes) {
        int result = 0;
        if (!isConfigured()) {
            return result;
        }

        try {
            final SQLiteDatabase db = getReadableDatabase();
            final long daynow = DateUtil.getCurrentSeconds();

            final String limit = String.valueOf(1);

            final String minuteSql = String.format(Locale.US,
                    "SELECT uv FROM %s where minuteTimeStamp > %d And minuteTimeStamp <= %d Order By uv Desc Limit ?;",
                    minuteTable,
                    daynow - minutes * 60,
                    daynow);

            Cursor c = db.rawQuery(minuteSql, new String[]{limit});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(c.getColumnIndex("uv"));
                }
                c.close();
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Count of minutes, total steps and average heart rate over [timestart, timeend], restricted
     * to minutes with more than 42 steps. Result columns are found by their expression text, so
     * changing the SQL wording means changing the getColumnIndex strings too.
     */
    public HealthIndexStats getHealthIndexStats(long timestart, long timeend) {
        HealthIndexStats result = null;
        if (!isConfigured()) {
            return null;
        }

        String avgHeartRateSql = String
                .format(Locale.US,
                        "select count(*), sum(rSteps + wSteps), avg(heartRate) from %s where minuteTimestamp between %d and %d AND wSteps+rSteps>42",
                        minuteTable, timestart, timeend);

        Cursor c = getReadableDatabase().rawQuery(avgHeartRateSql, null);
        if (c != null) {
            if (c.moveToFirst()) {
                result = new HealthIndexStats();

                result.avgHeartRate = c.getInt(c.getColumnIndex("avg(heartRate)"));
                result.totalSteps = c.getInt(c.getColumnIndex("sum(rSteps + wSteps)"));
                result.minutes = c.getLong(c.getColumnIndex("count(*)"));
                Logger.info(TAG, "avghr=%d, ttlstep=%d, min=%d", result.avgHeartRate, result.totalSteps, result.minutes);
            }
            c.close();
        }
        return result;
    }

    /**
     * Same statistics as getHealthIndexStats over every minute in the range, without the step
     * filter.
     */
    public HealthIndexStats getHealthIndexStatsAll(long timestart, long timeend) {
        HealthIndexStats result = null;
        if (!isConfigured()) {
            return null;
        }

        String avgHeartRateSql = String
                .format(Locale.US,
                        "select count(*), sum(rSteps + wSteps), avg(heartRate) from %s where minuteTimestamp between %d and %d",
                        minuteTable, timestart, timeend);

        Cursor c = getReadableDatabase().rawQuery(avgHeartRateSql, null);
        if (c != null) {
            if (c.moveToFirst()) {
                result = new HealthIndexStats();

                result.avgHeartRate = c.getInt(c.getColumnIndex("avg(heartRate)"));
                result.totalSteps = c.getInt(c.getColumnIndex("sum(rSteps + wSteps)"));
                result.minutes = c.getLong(c.getColumnIndex("count(*)"));
                Logger.info(TAG, "avghr=%d, ttlstep=%d, min=%d", result.avgHeartRate, result.totalSteps, result.minutes);
            }
            c.close();
        }
        return result;
    }

    /**
     * Returns an open cursor over every trail, newest start first; the caller owns it and must
     * close it. null when unconfigured or on error.
     */
    public Cursor getAllTrailCursor() {
        Cursor result = null;
        if (!isConfigured()) {
            return result;
        }
        try {
            final SQLiteDatabase db = getReadableDatabase();
            final String selectTrailSql = String.format(Locale.US,
                    "SELECT DISTINCT * FROM %s ORDER BY lStartTime Desc;", trailTable);

            result = db.rawQuery(selectTrailSql, null);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Open cursor over trails starting in [timeStart, timeEnd], newest first; the caller closes
     * it.
     */
    public Cursor getTrailCursorBetween(long timeStart, long timeEnd) {
        Cursor result = null;
        if (!isConfigured()) {
            return result;
        }
        try {
            final SQLiteDatabase db = getReadableDatabase();
            final String selectTrailSql = String
                    .format(Locale.US,
                            "SELECT DISTINCT * FROM %s where lStartTime between %d and %d ORDER BY lStartTime Desc;",
                            trailTable, timeStart, timeEnd);

            result = db.rawQuery(selectTrailSql, null);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Chooses the lookup key: the start time when mid is above 1388505600, otherwise nGpsId equal
     * to trailNumber. The caller closes the returned cursor.
     */
    public Cursor getTrailCursor(long mid, int trailNumber) {
        Cursor result = null;
        if (!isConfigured()) {
            return result;
        }
        try {
            final SQLiteDatabase db = getReadableDatabase();
            String selectTrailSql = null;

            if (mid > 1388505600L) {
                selectTrailSql = String.format(Locale.US,
                        "SELECT * FROM %s WHERE lStartTime = %d;", trailTable, mid);
            } else {
                selectTrailSql = String.format(Locale.US,
                        "SELECT * FROM %s WHERE nGpsId = %d;", trailTable, trailNumber);
            }
            result = db.rawQuery(selectTrailSql, null);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * False for trail numbers of 0 or below without querying.
     */
    public boolean hasTrailRecord(int trailNumber) {
        boolean isExist = false;
        if (!isConfigured()) {
            return isExist;
        }
        if (trailNumber <= 0) {
            return false;
        }
        try {
            final String selectTrailRecordSql = String.format(Locale.US,
                    "SELECT count(*) FROM %s WHERE nGpsId = %d;", trailTable,
                    trailNumber);
            final SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.rawQuery(selectTrailRecordSql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    isExist = (c.getInt(0) > 0);
                }
                c.close();
            }
        } catch (Exception ex) {
        }
        return isExist;
    }

    /**
     * Writes one trail with REPLACE keyed by nGpsId; params is bound unchanged and must follow
     * insertTrailSql's 25-column order.
     */
    public void saveTrailRecordRaw(Object[] params) {
        if (params == null || !isConfigured()) {
            return;
        }

        final SQLiteDatabase db = getReadableDatabase();
        execSql(db, insertTrailSql, params);
    }

    /**
     * Sets nGpsId and marks bGPSUploadFlag as 1 on the trail starting at mid; returns whether the
     * statement ran without error.
     */
    public boolean updateTrailGpsId(long mid, int gpsId) {
        Logger.info(TAG, "updateTrailRecordWithGPSID entered.");
        if (!isConfigured()) {
            return false;
        }
        boolean isSuccess = false;

        try {
            String strSql = String
                    .format(Locale.US,
                            "UPDATE %s set nGpsId = %d, bGPSUploadFlag = %d where lStartTime = %d;",
                            trailTable,
                            gpsId,
                            1,
                            mid);

            final SQLiteDatabase db = getWritableDatabase();
            isSuccess = executeSql(db, strSql);

        } catch (SQLException sqlEx) {
            if (sqlEx instanceof SQLiteConstraintException) {
            }
        }

        return isSuccess;
    }

    /**
     * Sets bUploadFlag only on trails whose bGPSUploadFlag is already positive, so
     * updateTrailGpsId or markGpsTrailUploaded must run first for this to have any effect.
     */
    public void markTrailGpsUploaded(long localId) {
        if (!isConfigured()) {
            return;
        }

        final String updateSql = String.format(
                Locale.US,
                "UPDATE %s set bUploadFlag = %d where (lStartTime = %d) AND (bGPSUploadFlag > 0);",
                trailTable,
                1,
                localId);
        final SQLiteDatabase db = getWritableDatabase();
        executeSql(db, updateSql);
    }

    /**
     * Sets bGPSUploadFlag on the trail starting at localId, which later allows
     * markTrailGpsUploaded to set bUploadFlag.
     */
    public void markGpsTrailUploaded(long localId) {
        if (!isConfigured()) {
            return;
        }

        final String updateSql = String.format(
                Locale.US,
                "UPDATE %s set bGPSUploadFlag = %d where (lStartTime = %d);",
                trailTable,
                1,
                localId);
        final SQLiteDatabase db = getWritableDatabase();
        executeSql(db, updateSql);
    }

    /**
     * With a positive trailNumber both the GPS id and the start time must match; otherwise every
     * trail starting at localId is deleted. db.execSQL is called directly, so errors reach the
     * caller.
     */
    public void deleteTrailRecord(int trailNumber, long localId) {
        if (!isConfigured()) {
            return;
        }

        final String deleteSql;

        if (trailNumber > 0) {
            deleteSql = String.format(
                    Locale.US,
                    "DELETE FROM %s WHERE nGpsId = %d AND lStartTime = %d;",
                    trailTable,
                    trailNumber,
                    localId);
        } else {
            deleteSql = String.format(Locale.US,
                    "DELETE FROM %s WHERE lStartTime = %d;", trailTable,
                    localId);
        }
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(deleteSql);
    }

    /**
     * Deletes every contact; db.execSQL is called directly, so errors reach the caller.
     */
    public void clearContacts() {
        if (!isConfigured()) {
            return;
        }

        String strSql = String.format(Locale.US, "DELETE FROM %s;", contactTable);
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(strSql);
    }

    public int getContactCount() {
        int result = 0;
        if (!isConfigured()) {
            return result;
        }
        try {
            String contactCountSql = String.format(Locale.US,
                    "SELECT COUNT(*) FROM %s;", contactTable);

            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.rawQuery(contactCountSql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Writes one contact with REPLACE keyed by info.index; enabled is stored as 1 or 0.
     */
    public void saveContact(ContactInfo info) {
        if (info == null || !isConfigured()) {
            return;
        }

        Object[] params = new Object[]{info.index, info.avatarUrl, info.phone,
                info.relation,
                info.myName,
                info.name,
                (info.enabled ? 1 : 0)};
        SQLiteDatabase db = getReadableDatabase();
        execSql(db, insertContactSql, params);
    }

    /**
     * Reads contacts by id 1 to 4 only; other ids, an absent row or unconfigured names give null.
     */
    public ContactInfo getContact(int id) {
        ContactInfo found = null;
        if (id <= 0 || id > 4
                || !isConfigured()) {
            return found;
        }
        try {
            String strSql = String.format(Locale.US,
                    "SELECT * FROM %s where id = %d;", contactTable, id);
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.rawQuery(strSql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    found = new ContactInfo();

                    found.index = c.getInt(c
                            .getColumnIndex("id"));
                    found.avatarUrl = c.getString(c
                            .getColumnIndex("avatar"));
                    found.phone = c.getString(c
                            .getColumnIndex("phone"));
                    found.relation = c.getString(c
                            .getColumnIndex("relation"));
                    found.myName = c.getString(c
                            .getColumnIndex("myname"));
                    found.name = c.getString(c
                            .getColumnIndex("contact"));

                    found.enabled = c.getInt(c
                            .getColumnIndex("onoff")) != 0;
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return found;
    }

    /**
     * Every contact ordered by id; null, not an empty list, when the table is empty.
     */
    public ArrayList<ContactInfo> getContacts() {
        ArrayList<ContactInfo> result = null;
        if (!isConfigured()) {
            return result;
        }
        try {
            String strSql = String.format(Locale.US,
                    "SELECT * FROM %s Order by id;", contactTable);
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.rawQuery(strSql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        ContactInfo contact = new ContactInfo();

                        contact.index = c.getInt(c
                                .getColumnIndex("id"));
                        contact.avatarUrl = c.getString(c
                                .getColumnIndex("avatar"));
                        contact.phone = c.getString(c
                                .getColumnIndex("phone"));
                        contact.relation = c.getString(c
                                .getColumnIndex("relation"));
                        contact.myName = c.getString(c
                                .getColumnIndex("myname"));
                        contact.name = c.getString(c
                                .getColumnIndex("contact"));

                        contact.enabled = c.getInt(c
                                .getColumnIndex("onoff")) != 0;

                        if (result == null) {
                            result = new ArrayList<>();
                        }
                        result.add(contact);
                    } while (c.moveToNext());
                }

                c.close();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * myName of the first contact, by id, whose myName is not null; null when there is none.
     */
    public String getFirstContactName() {
        ArrayList<ContactInfo> contacts = getContacts();
        if (contacts == null || contacts.size() <= 0) {
            return null;
        }
        for (ContactInfo item : contacts) {
            if (item.myName != null) {
                return item.myName;
            }
        }
        return null;
    }

    /**
     * Total distance over [start, finish]; an empty range sums to NULL, and any error leaves 0.
     */
    public int getDistanceSum(long start, long finish) {
        int result = 0;
        if (!isConfigured()) {
            return result;
        }
        try {
            SQLiteDatabase db = getReadableDatabase();
            final String startString = String.valueOf(start);
            final String endString = String.valueOf(finish);
            String distanceSql = String.format(Locale.US,
                    "SELECT SUM(distance) FROM %s WHERE minuteTimeStamp BETWEEN ? AND ?;",
                    minuteTable);

            Cursor c = db.rawQuery(distanceSql, new String[]{startString,
                    endString});

            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(c.getColumnIndex("SUM(distance)"));
                }
                c.close();
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Seconds in [start, finish] with brisk movement: minutes with walk plus run steps above 60,
     * times 60.
     */
    public int getBriskDuration(long start, long finish) {
        int result = 0;
        if (!isConfigured()) {
            return result;
        }
        try {
            final SQLiteDatabase db = getReadableDatabase();

            final String startString = String.valueOf(start);
            final String endString = String.valueOf(finish);

            Cursor c = db.rawQuery(String.format(Locale.US,
                    "SELECT COUNT(*) FROM %s WHERE minuteTimeStamp BETWEEN ? AND ? AND (wSteps + rSteps > 60);",
                    minuteTable), new String[]{startString, endString});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(0) * 60;
                }
                c.close();
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Number of stored minutes with stamps in [start, finish].
     */
    public int countMinutesBetween(long start, long finish) {
        int result = 0;
        if (!isConfigured()) {
            return result;
        }
        try {
            final SQLiteDatabase db = getReadableDatabase();

            final String startString = String.valueOf(start);
            final String endString = String.valueOf(finish);

            Cursor c = db.rawQuery(String.format(Locale.US,
                    "SELECT COUNT(*) FROM %s WHERE minuteTimeStamp BETWEEN ? AND ? ;",
                    minuteTable), new String[]{startString, endString});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
                c.close();
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Delegates to the holder, which constructs a new instance and switches the static names to
     * the current suffix.
     */
    public void resetInstance() {
        ClingDatabaseHolder.resetInstance();
    }

    /**
     * Closes the helper's open database; a later get*Database call opens it again.
     */
    public void closeDatabase() {
        close();
    }

    /**
     * Number of day rows with daybeginTime in [start, end].
     */
    public int countDaysBetween(long start, long end) {
        int result = 0;
        if (!isConfigured()) {
            return result;
        }

        try {
            final SQLiteDatabase db = getReadableDatabase();
            final String activeNumberBetweenSql = String
                    .format(Locale.US,
                            "SELECT COUNT(*) FROM %s WHERE daybeginTime BETWEEN ? AND ? ;",
                            dayTotalTable);
            Cursor c = db.rawQuery(activeNumberBetweenSql, new String[]{
                    String.valueOf(start), String.valueOf(end)});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
                c.close();
            }
        } catch (Exception ex) {
        }

        return result;

    }

    /**
     * Average positive watch heart rate of one track. It first loads the track through
     * getGpsInfoByLocalId and returns 0 when that yields no point, which also applies to points
     * removed by the GeoUtil.filterInvalidGps check.
     */
    public int getAverageGpsHeartRate(long gpsid) {
        final SQLiteDatabase db = getReadableDatabase();

        int hr = 0;
        ArrayList<TrackPoint> gpsList = getGpsInfoByLocalId(db, gpsid);
        if (gpsList == null || gpsList.size() <= 0) {
            return hr;
        }
        if (!isConfigured()) {
            return hr;
        }
        try {
            String heartRateAverageSql = String.format(
                    Locale.US,
                    "SELECT AVG(gogpsup_heartrate) FROM %s WHERE localid = %d AND gogpsup_heartrate >0;",
                    gpsTable, gpsid
            );
            Cursor c = db.rawQuery(heartRateAverageSql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    hr = c.getInt(0);
                }
                c.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hr;
    }

    /**
     * Lowest UV index in (timeStart, timeEnd], zero values included; 0 when no minute is stored
     * there.
     */
    public int getMinUv(long timeStart, long timeEnd) {
        int result = 0;
        if (!isConfigured()) {
            return result;
        }
        try {

            final SQLiteDatabase db = getReadableDatabase();

            final String limit = String.valueOf(1);
            final String mindSql = String
                    .format(Locale.US,
                            "SELECT * FROM %s where minuteTimeStamp > %d And minuteTimeStamp <= %d Order By uv Limit ?;",
                            minuteTable, timeStart, timeEnd);
            Cursor c = db.rawQuery(mindSql, new String[]{limit});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(c.getColumnIndex("uv"));
                }
                c.close();
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Highest UV index in (timeStart, timeEnd]; 0 when no minute is stored there.
     */
    public int getMaxUv(long timeStart, long timeEnd) {
        int result = 0;
        if (!isConfigured()) {
            return result;
        }
        try {

            final SQLiteDatabase db = getReadableDatabase();

            final String limit = String.valueOf(1);
            final String mindSql = String
                    .format(Locale.US,
                            "SELECT * FROM %s where minuteTimeStamp > %d And minuteTimeStamp <= %d Order By uv Desc Limit ?;",
                            minuteTable, timeStart, timeEnd);
            Cursor c = db.rawQuery(mindSql, new String[]{limit});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(c.getColumnIndex("uv"));
                }
                c.close();
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Highest VOC value in a window ending at the last stored minute rather than now. minutes is
     * subtracted as seconds, so 600 covers the ten minutes before that stamp. Returns 0 when no
     * valid minute is stored.
     */
    public int getMaxVoc(int minutes) {
        int result = 0;
        final long daynow = getLastMinuteStamp();
        if (daynow <= 1388505600L || !isConfigured()) {
            return result;
        }
        try {
            final String mindSql = String
                    .format(Locale.US,
                            "SELECT voc FROM %s where minuteTimeStamp > %d And minuteTimeStamp <= %d Order By voc Desc Limit 1;",
                            minuteTable,
                            daynow - minutes,
                            daynow);
            Cursor c = getReadableDatabase().rawQuery(mindSql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
                c.close();
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Earliest stored stamp above 1388505600 and not later than now; 0 when there is none.
     */
    public long getFirstMinuteStamp() {
        long result = 0L;
        if (!isConfigured()) {
            return result;
        }
        try {

            final SQLiteDatabase db = getReadableDatabase();

            final String limit = String.valueOf(1);
            final String mindSql = String
                    .format(Locale.US,
                            "SELECT * FROM %s where minuteTimeStamp > %d And minuteTimeStamp <= %d Order By minuteTimeStamp Limit ?;",
                            minuteTable,
                            1388505600L,
                            DateUtil.getCurrentMillis() / 1000L);
            Cursor c = db.rawQuery(mindSql, new String[]{limit});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getLong(c.getColumnIndex("minuteTimeStamp"));
                }
                c.close();
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Latest stored stamp above 1388505600 and not later than now; 0 when there is none.
     */
    public long getLastMinuteStamp() {
        long result = 0L;
        if (!isConfigured()) {
            return result;
        }
        try {

            final SQLiteDatabase db = getReadableDatabase();

            final String limit = String.valueOf(1);
            final String mindSql = String
                    .format(Locale.US,
                            "SELECT * FROM %s where minuteTimeStamp > %d And minuteTimeStamp <= %d Order By minuteTimeStamp Desc Limit ?;",
                            minuteTable,
                            1388505600L,
                            DateUtil.getCurrentMillis() / 1000L);

            Cursor c = db.rawQuery(mindSql, new String[]{limit});
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getLong(c.getColumnIndex("minuteTimeStamp"));
                }
                c.close();
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Returns {bphp, bplp} of the latest minute in which both values lie in 1..255, or {0, 0} when
     * there is none. The window ends at the last stored minute and reaches back minutes seconds,
     * or runs from today's day begin to now when isToday is set.
     */
    public int[] getBloodPressureRange(int minutes, boolean isToday) {
        final int[] bp = new int[2];
        long daynow = getLastMinuteStamp();
        if (daynow <= 1388505600L || !isConfigured()) {
            return bp;
        }
        try {
            SQLiteDatabase db = getReadableDatabase();
            long typeTime = daynow - minutes;

            if (isToday) {
                typeTime = DateUtil.getDayBeginNow();
                daynow = DateUtil.getCurrentSeconds();
            }
            final String bpSql = String.format(Locale.US,
                    "SELECT * FROM %s where minuteTimeStamp > %d And minuteTimeStamp <= %d And bphp >0 And bphp <=255 And bplp >0 And bplp <=255 Order By minuteTimeStamp Desc Limit 1;",
                    minuteTable,
                    typeTime,
                    daynow);

            Cursor c = db.rawQuery(bpSql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    bp[0] = c.getInt(c.getColumnIndex("bphp"));
                    bp[1] = c.getInt(c.getColumnIndex("bplp"));
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return bp;
    }
}
