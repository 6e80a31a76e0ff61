/*
 * Stores and reads per-user activity trail rows in a table named after the current user id, going
 * through the shared ClingDatabase singleton. setupTable must run first, from the constructor or
 * directly, because isTableReady, the list loaders and the stats queries return 0 or null until
 * the static table name is set. The write path goes from saveRecord to insertRecord and on to
 * ClingDatabase, which deletes and then writes the row. The read paths map cursor columns onto
 * ActivityRecord or SportActivity and drop rows that fall below type-specific calorie or distance
 * floors. The aggregate queries build SQL over the same table and derive an average pace from
 * summed durations and distances.
 */
package com.tortavia.clingsdk.database2;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.HealthIndexStats;
import com.tortavia.clingsdk.model.SportActivity;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class TrailRecordDao {

    private ClingDatabase database = null;

    /**
     * Static, so every instance and every static method shares one table name. It is null until
     * setupTable sees a positive user id.
     */
    private static String trailTableName = null;
    private static String insertSql = null;

    public TrailRecordDao() {
        database = ClingDatabase.getInstance();
        setupTable();
    }

    /**
     * Builds the per-user table name, for example "TrailRecord7" for user id 7, along with the
     * matching REPLACE statement. A user id of zero or less leaves both fields as they were, which
     * is null on the first call, so isTableReady stays false.
     */
    public static void setupTable() {
        int leftId = AppState.getInstance().getCurrentUserId();
        if (leftId > 0) {
            trailTableName = "TrailRecord" + leftId;
            insertSql = "REPLACE INTO " + TrailRecordDao.trailTableName +
                    " (nGpsId, lStartTime, lEndTime, fCalories, fDistance, nRunDis,lRunTime,fPace, bUploadFlag, bGPSUploadFlag, nTrailType, nWeatherType, nHighTemp, nLowTemp, nWorkoutId, nGOGPSBodyState,nGOGPSBreathState,nPoints)" +
                    "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }
    }

    /**
     * A null record is ignored. The float runDistance is truncated toward zero by the int cast
     * before storage, so 1234.9 becomes 1234.
     */
    public static void saveRecord(ActivityRecord record, boolean uploaded) {
        if (record == null) {
            return;
        }
        insertRecord(record, (int) record.runDistance, record.runTime, uploaded);
    }

    public static void insertRecord(ActivityRecord record, int runDistance, long runTime, boolean uploaded) {

        ClingDatabase database = ClingDatabase.getInstance();
        // The argument order follows the column list that saveTrailRecordRaw expects. Both upload
        // columns receive the negation of the uploaded argument.
        Object[] args = new Object[]{
                record.gpsId, record.startTime, record.endTime, record.calories, record.distance,
                runDistance, runTime, record.pace,
                !uploaded,
                !uploaded,
                record.trailType,
                record.weatherType,
                record.highTemp,
                record.lowTemp,
                record.workoutId,
                record.bodyState,
                record.breathState,
                record.points,
                record.number,
                record.swimTotalLaps,
                record.swimTotalStrokes,
                record.swimType,
                record.swimAvgStrokeFreq,
                record.swimMaxStrokeFreq,
                record.swimAvgSwolf,
        };
        // The row that deleteTrailRecord matches by gpsId and startTime is removed before the raw
        // save writes the new row.
        database.deleteTrailRecord(record.gpsId, record.startTime);
        database.saveTrailRecordRaw(args);
    }

    /**
     * The parameters are passed to ClingDatabase in the reverse order, startTime first and then
     * gpsId.
     */
    public static boolean updateTrailGpsId(int gpsId, long startTime) {
        ClingDatabase database = ClingDatabase.getInstance();
        return database.updateTrailGpsId(startTime, gpsId);
    }

    /**
     * Reads the first row that getTrailCursor returns for this start time and trail type. It
     * returns null when there is no cursor or no row, or when an SQLException is caught.
     */
    public static SportActivity loadSummary(long startTime, int trailType) {
        try {
            ClingDatabase database = ClingDatabase.getInstance();
            Cursor cursor = database.getTrailCursor(startTime, trailType);
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                cursor.getInt(cursor.getColumnIndex("bUploadFlag"));
                SportActivity summary = new SportActivity();
                int gpsFlag = cursor.getInt(cursor.getColumnIndex("nGpsId"));
                summary.gpsId = gpsFlag;
                summary.startTime = cursor.getLong(cursor.getColumnIndex("lStartTime"));
                summary.endTime = cursor.getLong(cursor.getColumnIndex("lEndTime"));
                summary.totalDistance = cursor.getFloat(cursor.getColumnIndex("fDistance"));
                summary.totalCalories = cursor.getFloat(cursor.getColumnIndex("fCalories"));
                // The SportActivity fields totalSleepTime and wakeUpTimes carry the run distance
                // and run time columns here. Skin temperature and UV are fixed at 0.
                summary.totalSleepTime = cursor.getInt(cursor.getColumnIndex("nRunDis"));
                summary.wakeUpTimes = (int) cursor.getLong(cursor.getColumnIndex("lRunTime"));
                summary.trailType = cursor.getInt(cursor.getColumnIndex("nTrailType"));
                summary.avgSkinTemperature = 0;
                summary.uv = 0;
                summary.weather = cursor.getInt(cursor.getColumnIndex("nWeatherType"));
                summary.highTemp = cursor.getInt(cursor.getColumnIndex("nHighTemp"));
                summary.lowTemp = cursor.getInt(cursor.getColumnIndex("nLowTemp"));
                cursor.close();
                return summary;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * call this function to load trail record by start time
     */
    public static ActivityRecord loadRecord(long startTime, int trailType) {
        // Builds a full ActivityRecord, including the swim columns, from the first matching row.
        // It returns null when there is no cursor or no row, or when an SQLException is caught.
        try {
            ClingDatabase database = ClingDatabase.getInstance();
            Cursor cursor = database.getTrailCursor(startTime, trailType);
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                cursor.getInt(cursor.getColumnIndex("bUploadFlag"));
                ActivityRecord record = new ActivityRecord();
                record.gpsId = cursor.getInt(cursor.getColumnIndex("nGpsId"));
                record.startTime = cursor.getLong(cursor.getColumnIndex("lStartTime"));
                record.endTime = cursor.getLong(cursor.getColumnIndex("lEndTime"));
                record.distance = cursor.getFloat(cursor.getColumnIndex("fDistance"));
                record.calories = cursor.getFloat(cursor.getColumnIndex("fCalories"));
                record.runDistance = cursor.getInt(cursor.getColumnIndex("nRunDis"));
                // The long column is narrowed to int, so values above Integer.MAX_VALUE wrap.
                record.runTime = (int) cursor.getLong(cursor.getColumnIndex("lRunTime"));
                record.trailType = cursor.getInt(cursor.getColumnIndex("nTrailType"));
                record.pace = cursor.getFloat(cursor.getColumnIndex("fPace"));
                record.weatherType = cursor.getInt(cursor.getColumnIndex("nWeatherType"));
                record.highTemp = cursor.getInt(cursor.getColumnIndex("nHighTemp"));
                record.lowTemp = cursor.getInt(cursor.getColumnIndex("nLowTemp"));
                record.workoutId = cursor.getInt(cursor.getColumnIndex("nWorkoutId"));
                record.bodyState = cursor.getInt(cursor.getColumnIndex("nGOGPSBodyState"));
                record.breathState = cursor.getInt(cursor.getColumnIndex("nGOGPSBreathState"));
                record.points = cursor.getInt(cursor.getColumnIndex("nPoints"));
                record.number = cursor.getInt(cursor.getColumnIndex("nNumInType"));
                record.swimTotalLaps = cursor.getInt(cursor.getColumnIndex("swimtotallaps"));
                record.swimTotalStrokes = cursor.getInt(cursor.getColumnIndex("swimtotalstrokes"));
                record.swimType = cursor.getInt(cursor.getColumnIndex("swimtype"));
                record.swimAvgStrokeFreq = cursor.getInt(cursor.getColumnIndex("swimavgstrokefreq"));
                record.swimMaxStrokeFreq = cursor.getInt(cursor.getColumnIndex("swimmaxstrokefreq"));
                record.swimAvgSwolf = cursor.getInt(cursor.getColumnIndex("swimavgswolf"));
                // The cast truncates the stored pace, so 5.8 becomes 5.
                record.swimAvgPace = (int) record.pace;
                // This is float division: a distance of 1000 over 20 laps gives a pool length of
                // 50.
                record.swimPoolLength = (int) (record.distance / record.swimTotalLaps);
                cursor.close();
                return record;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No row is deleted here. The method only delegates to markGpsTrailUploaded with the start
     * time.
     */
    public static void removeRecord(long startTime) {
        ClingDatabase.getInstance().markGpsTrailUploaded(startTime);
    }

    /**
     * No row is deleted here either. The method delegates to markTrailGpsUploaded with the start
     * time.
     */
    public static void deleteRecord(long startTime) {
        ClingDatabase.getInstance().markTrailGpsUploaded(startTime);
    }

    /**
     * Only the table name is checked, so a value set for an earlier user still counts as ready.
     */
    static boolean isTableReady() {
        if (TrailRecordDao.trailTableName == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns the nWorkoutId of the most recent row, by lStartTime, among rows whose trail type is
     * 18 or higher. It returns 0 when the table is not ready, no readable database exists, or no
     * row matches.
     */
    public static int queryLastWorkoutId() {
        if (!isTableReady()) {
            return 0;
        }
        ClingDatabase database = ClingDatabase.getInstance();
        SQLiteDatabase db = database.getReadableDatabase();
        if (db == null) {
            return 0;
        }

        int workoutId = 0;
        try {
            // The read runs inside a transaction, and endTransaction in the finally block closes
            // it even when the query throws.
            db.beginTransaction();
            String sql = String.format(Locale.US, "SELECT nWorkoutId FROM %s where nTrailType >= %d ORDER BY lStartTime desc limit 1;", TrailRecordDao.trailTableName, 18);
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                workoutId = cursor.getInt(0); // first
                cursor.close();
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return workoutId;
    }

    /**
     * Adds heart-rate figures to loadRecord's result. The GPS average wins when it is positive;
     * otherwise the health-index average is used, and the minimum and maximum always come from the
     * health-index stats.
     */
    public static ActivityRecord loadRecordWithGps(long startTime, int trailType) {
        ActivityRecord record = loadRecord(startTime, trailType);
        if (record != null) {
            int avgGpsHr = ClingDatabase.getInstance().getAverageGpsHeartRate(startTime);
            Logger.info(TAG, "GPSSetAvgHr is " + avgGpsHr);
            // heart rate stats of the activity span, padded by 59 s on each side
            HealthIndexStats stats = ClingDatabase.getInstance().getHealthIndexStats(startTime - 59, record.endTime + 59);
            // For one fixed host package name, the stats are replaced by getHealthIndexStatsAll
            // over the same padded span.
            if (GeoUtil.getContext().getPackageName().equals("com.yunjktech.geheat")) {
                stats = ClingDatabase.getInstance().getHealthIndexStatsAll(startTime - 59, record.endTime + 59);
            }
            if (avgGpsHr > 0) {
                record.avgHr = avgGpsHr;
            } else if (stats != null) {
                record.avgHr = stats.avgHeartRate;
            }
            if (stats != null) {
                record.minHeartRate = stats.minHeartRate;
                record.maxHeartRate = stats.maxHeartRate;
            }
        }

        return record;
    }

    /***
     * call this function to load trail records between stime and etime
     */

    public static ArrayList<ActivityRecord> loadRecords(long stime, long etime) {
        // Returns null when the table is not ready, when no cursor comes back, or when no row
        // passes the filters.
        Logger.enableTag(TAG);
        if (!isTableReady()) {
            return null;
        }

        ArrayList<ActivityRecord> recordList = null;
        try {
            ClingDatabase database = ClingDatabase.getInstance();
            Cursor cursor = database.getTrailCursorBetween(stime, etime);
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                do {
                    // These flag reads run before each record is built, but their values are not
                    // used by this method.
                    cursor.getInt(cursor.getColumnIndex("bUploadFlag"));
                    cursor.getInt(cursor.getColumnIndex("bGPSUploadFlag"));
                    ActivityRecord record = new ActivityRecord();
                    record.gpsId = cursor.getInt(cursor.getColumnIndex("nGpsId"));
                    record.startTime = cursor.getLong(cursor.getColumnIndex("lStartTime"));
                    record.endTime = cursor.getLong(cursor.getColumnIndex("lEndTime"));
                    record.calories = cursor.getFloat(cursor.getColumnIndex("fCalories"));
                    record.distance = cursor.getFloat(cursor.getColumnIndex("fDistance"));
                    record.runDistance = cursor.getFloat(cursor.getColumnIndex("nRunDis"));
                    record.runTime = cursor.getLong(cursor.getColumnIndex("lRunTime"));
                    record.pace = cursor.getFloat(cursor.getColumnIndex("fPace"));
                    record.trailType = cursor.getInt(cursor.getColumnIndex("nTrailType"));
                    // For these trail types a row is kept only with at least 1.0 calories. Every
                    // other type needs a run distance of at least 10; for example, a type-4005 row
                    // with 0.5 calories is skipped.
                    if((record.trailType >= 4003 && record.trailType <= 4007)||
                            (record.trailType >= 5003 && record.trailType <= 5007)||
                            (record.trailType >= 7003 && record.trailType <= 7007)||
                            (record.trailType >= 8003 && record.trailType <= 8007)||
                            (record.trailType == 9014)||
                            (record.trailType == 9015)||
                            (record.trailType == 9017)){
                        if(record.calories < 1.0F){
                            // Inside a do-while, continue jumps to the moveToNext condition, so
                            // the cursor still advances to the next row.
                            continue;
                        }
                    }
                    else {
                        if (record.runDistance < 10.0F) {
                            continue;
                        }
                    }
                    record.weatherType = cursor.getInt(cursor.getColumnIndex("nWeatherType"));
                    record.highTemp = cursor.getInt(cursor.getColumnIndex("nHighTemp"));
                    record.lowTemp = cursor.getInt(cursor.getColumnIndex("nLowTemp"));
                    record.workoutId = cursor.getInt(cursor.getColumnIndex("nWorkoutId"));
                    record.bodyState = cursor.getInt(cursor.getColumnIndex("nGOGPSBodyState"));
                    record.breathState = cursor.getInt(cursor.getColumnIndex("nGOGPSBreathState"));
                    record.points = cursor.getInt(cursor.getColumnIndex("nPoints")); //gps points count
                    record.number = cursor.getInt(cursor.getColumnIndex("nNumInType"));
                    // The list is created once the first row passes the calorie or distance
                    // filter. If every passing row is then removed by the cutoff below, an empty
                    // list is returned instead of null.
                    if (recordList == null) {
                        recordList = new ArrayList<ActivityRecord>();
                    }
                    // When GeoUtil.filterOldRecords is set, rows with a startTime below a fixed
                    // cutoff are left out.
                    if (!GeoUtil.filterOldRecords || record.startTime >= 1388505600) {
                        recordList.add(record);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return recordList;
    }

    private static final String TAG = "i";

    /**
     * Walks every trail row with the same calorie and distance filter shape as loadRecords,
     * although the type ranges differ: 6004-6007 is added, and 7004-8007 replaces 7003-8007. As a
     * side effect, it fills the caller's timestampList with the rows that are not yet uploaded.
     */
    public static ArrayList<ActivityRecord> loadUnuploadedRecords(ArrayList<long[]> timestampList) {
        Logger.enableTag(TAG);
        if (!isTableReady()) {
            return null;
        }

        ArrayList<ActivityRecord> recordList = null;
        try {
            ClingDatabase database = ClingDatabase.getInstance();
            Cursor cursor = database.getAllTrailCursor();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A flag greater than 0 counts as uploaded; 0 or a negative value counts as
                    // not uploaded.
                    int flag = cursor.getInt(cursor.getColumnIndex("bUploadFlag"));
                    boolean uploaded = flag > 0 ? true : false;
                    int gpsFlag = cursor.getInt(cursor.getColumnIndex("bGPSUploadFlag"));
                    boolean uploaded_GPS = gpsFlag > 0 ? true : false;
                    ActivityRecord record = new ActivityRecord();
                    record.gpsId = cursor.getInt(cursor.getColumnIndex("nGpsId"));
                    record.startTime = cursor.getLong(cursor.getColumnIndex("lStartTime"));
                    record.endTime = cursor.getLong(cursor.getColumnIndex("lEndTime"));
                    record.calories = cursor.getFloat(cursor.getColumnIndex("fCalories"));
                    record.distance = cursor.getFloat(cursor.getColumnIndex("fDistance"));
                    record.runDistance = cursor.getFloat(cursor.getColumnIndex("nRunDis"));
                    record.runTime = cursor.getLong(cursor.getColumnIndex("lRunTime"));
                    record.pace = cursor.getFloat(cursor.getColumnIndex("fPace"));
                    record.trailType = cursor.getInt(cursor.getColumnIndex("nTrailType"));
                    if((record.trailType >= 4003 && record.trailType <= 4007)||
                            (record.trailType >= 5003 && record.trailType <= 5007)||
                            (record.trailType >= 6004 && record.trailType <= 6007)||
                            (record.trailType >= 7004 && record.trailType <= 7007)||
                            (record.trailType >= 8004 && record.trailType <= 8007)||
                            (record.trailType == 9014)||
                            (record.trailType == 9015)||
                            (record.trailType == 9017)){
                        if(record.calories < 1.0F){
                            continue;
                        }
                    }
                    else {
                        if (record.runDistance < 10.0F) {
                            continue;
                        }
                    }

                    record.weatherType = cursor.getInt(cursor.getColumnIndex("nWeatherType"));
                    record.highTemp = cursor.getInt(cursor.getColumnIndex("nHighTemp"));
                    record.lowTemp = cursor.getInt(cursor.getColumnIndex("nLowTemp"));
                    record.workoutId = cursor.getInt(cursor.getColumnIndex("nWorkoutId"));
                    record.bodyState = cursor.getInt(cursor.getColumnIndex("nGOGPSBodyState"));
                    record.breathState = cursor.getInt(cursor.getColumnIndex("nGOGPSBreathState"));
                    record.points = cursor.getInt(cursor.getColumnIndex("nPoints"));
                    record.number = cursor.getInt(cursor.getColumnIndex("nNumInType"));
                    // An entry is added only for a row that passed the filter, is not uploaded,
                    // and starts at or after a fixed cutoff. Each entry is {1 if the GPS flag is
                    // set else 0, startTime}, and it is added before the old-record filter below
                    // is applied.
                    if (timestampList != null && !uploaded && record.startTime >= 1420041600) {
                        timestampList.add(new long[]{uploaded_GPS ? 1 : 0, record.startTime});
                    }
                    if (recordList == null) {
                        recordList = new ArrayList<ActivityRecord>();
                    }
                    if (!GeoUtil.filterOldRecords || record.startTime >= 1388505600) {
                        recordList.add(record);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
            // The reversal covers the whole list, including any entries the caller placed there
            // before the call, and runs even when the cursor had no rows.
            if (timestampList != null) {
                Collections.reverse(timestampList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return recordList;
    }

    /**
     * Result holder filled by queryStats and queryOverallStats. averagePace stays 0 when the
     * summed run distance is not positive, and totalPoints is set only by queryStats.
     */
    public static class TrailStats {
        public int count;
        public long totalDuration;
        public float totalCalories;
        public float totalRunDistance;
        public long averagePace = 0;
        public int totalPoints = 0;
    }

    /***
     * call this function to query trail statistics
     * of records starting at or after stime and ending at or before etime
     */
    public static TrailStats queryStats(long stime, long etime) {

        if (!isTableReady()) {
            return null;
        }

        TrailStats stats = null;
        try {
            ClingDatabase database = ClingDatabase.getInstance();
            // Counts and sums rows that lie fully inside [stime, etime] with a trail type of at
            // most 9017. The SUM(nRunDis) selected here is not read.
            String sql0 = String.format(Locale.US, "SELECT COUNT(*), SUM(lEndTime - lStartTime), SUM(nRunDis), SUM(fCalories), SUM(nPoints) FROM %s where lStartTime >= %d And lEndTime <= %d And nTrailType <= 9017 ;",
                    TrailRecordDao.trailTableName, stime, etime);
            // The run distance comes from a different row set than sql0: it excludes the 4003-4007
            // and 5003-5007 types but has no 9017 limit. So totalRunDistance and totalDuration can
            // cover different records; averagePace takes its duration from sql1's own rows.
            String sql1 = String.format(Locale.US, "SELECT COUNT(*), SUM(nRunDis), SUM(lEndTime - lStartTime) FROM %s where lStartTime >= %d And lEndTime <= %d  And nTrailType NOT IN (4003,4004,4005,4006,4007,5003,5004,5005,5006,5007);",
                    TrailRecordDao.trailTableName, stime, etime);
            SQLiteDatabase db = database.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql0, null);
            // An aggregate query without GROUP BY returns exactly one row, so moveToFirst succeeds
            // even when no trail row matches, and COUNT(*) is then 0.
            if (cursor != null && cursor.moveToFirst()) {
                stats = new TrailStats();
                // Columns are looked up by the literal expression text from the SELECT, so
                // changing the spacing or wording of those expressions in the SQL would make
                // getColumnIndex fail to find them.
                stats.count = cursor.getInt(cursor.getColumnIndex("COUNT(*)"));
                stats.totalCalories = cursor.getFloat(cursor.getColumnIndex("SUM(fCalories)"));
                stats.totalPoints = cursor.getInt(cursor.getColumnIndex("SUM(nPoints)"));
                stats.totalDuration = cursor.getLong(cursor.getColumnIndex("SUM(lEndTime - lStartTime)"));
                cursor.close();
            }
            cursor = db.rawQuery(sql1, null);
            if (cursor != null && cursor.moveToFirst()) {
                stats.totalRunDistance = cursor.getFloat(cursor.getColumnIndex("SUM(nRunDis)"));
                if (stats.totalRunDistance > 0.0f) {
                    // The long sum times 1000 is divided by a float and then truncated: a duration
                    // of 1000 over a distance of 3000 gives 1000000 / 3000 = 333.33, which becomes
                    // 333.
                    stats.averagePace = (long) (cursor.getLong(cursor.getColumnIndex("SUM(lEndTime - lStartTime)")) * 1000 / stats.totalRunDistance);
                }
                cursor.close();
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }

        return stats;
    }
    /**
     * Aggregates over the whole table with no time bounds. It uses the same kind of floor as the
     * list loaders, but only types 4003-4007 and 5003-5007 use the calorie test.
     */
    public static TrailStats queryOverallStats() {

        if (!isTableReady()) {
            return null;
        }

        TrailStats stats = null;
        try {
            ClingDatabase database = ClingDatabase.getInstance();
            // A type in those two ranges needs fCalories of at least 1.0. Every other type needs
            // nRunDis of at least 10, so the count matches the rows a similar in-memory filter
            // would keep.
            String sql0 = "SELECT COUNT(*), SUM(lEndTime - lStartTime), SUM(nRunDis), SUM(fCalories) FROM " + TrailRecordDao.trailTableName +
            " WHERE (nTrailType BETWEEN 4003 AND 4007 AND fCalories>=1.0) OR (nTrailType BETWEEN 5003 AND 5007 AND fCalories>=1.0) OR ((nTrailType NOT BETWEEN 4003 AND 4007) AND (nTrailType NOT BETWEEN 5003 AND 5007) AND nRunDis >=10);";
            SQLiteDatabase db = database.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql0, null);
            // Returns null here, because stats has not been created yet.
            if (cursor == null) {
                return stats;
            }

            if (cursor.moveToFirst()) {
                stats = new TrailStats();
                stats.totalRunDistance = cursor.getFloat(cursor.getColumnIndex("SUM(nRunDis)"));
                stats.count = cursor.getInt(cursor.getColumnIndex("COUNT(*)"));
                stats.totalCalories = cursor.getFloat(cursor.getColumnIndex("SUM(fCalories)"));
                stats.totalDuration = cursor.getLong(cursor.getColumnIndex("SUM(lEndTime - lStartTime)"));
                // Unlike queryStats, the pace here uses the same filtered rows for both duration
                // and distance. For example, a duration of 1800 over a distance of 5000 gives
                // 1800000 / 5000 = 360.
                if (stats.totalRunDistance > 0.0f) {
                    stats.averagePace = (long) (stats.totalDuration * 1000 / stats.totalRunDistance);
                }
                cursor.close();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return stats;
    }
}
