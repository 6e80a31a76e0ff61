/*
 * Stores per-second GPS and sensor samples in a SQLite table named GPSDataInfo, reads them back,
 * and builds activity summary records that are passed to TrailRecordDao. Three writers
 * (saveUpstreamData, saveSwimData and saveGpsInfoList) bind 29 positional values into the shared
 * REPLACE statement held in insertSql, in the column order laid out by defineColumns. Readers
 * select rows by localid in timestamp order and map them into PERIPHERAL_GOGPS_UPSTREAMDATA or
 * TrackPoint objects. Row timestamps are written in milliseconds and turned back into seconds when
 * read as track points. Each access to this table first checks isTableReady() and otherwise does
 * nothing or returns an empty result.
 */
package com.tortavia.clingsdk.database2;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.database.BaseDao;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_UPSTREAMDATA;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2;
import com.tortavia.clingsdk.model.ActivityRecord;
import com.tortavia.clingsdk.model.AddressModel;
import com.tortavia.clingsdk.model.ColumnDef;
import com.tortavia.clingsdk.model.TrackPoint;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.Logger;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A single shared instance, reached through getInstance(), serves all callers, so insertSql and
 * lastSavedTimestamp are shared by every caller.
 */
public class GpsDataDatabase extends BaseDao {
    /**
     * Set by createInsertSql and then reused by all three save methods; those methods only bind
     * values to it after isTableReady() has passed.
     */
    private static String insertSql = null;
    /**
     * Holds the timestamp of the last upstream sample offered to saveUpstreamData, even when the
     * table was not ready and nothing was written.
     */
    public long lastSavedTimestamp = 0;
    private final static String TAG = "a";

    /**
     * Private, so getInstance() is the only way to get an instance; it also switches on logging
     * for this class's tag.
     */
    private GpsDataDatabase() {
        Logger.enableTag(TAG);
    }

    /**
     * Holder idiom: instance is created the first time getInstance() touches this class, and JVM
     * class initialisation makes that creation happen once even with concurrent callers.
     */
    private static class SingletonHolder {
        public static GpsDataDatabase instance = new GpsDataDatabase();
    }

    public static GpsDataDatabase getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Maps the cursor's current row to an upstream sample by column name, so it does not depend on
     * the column order. The caller must already have moved the cursor onto a row. Returns null
     * only when the cursor itself is null.
     */
    private PERIPHERAL_GOGPS_UPSTREAMDATA readUpstreamData(Cursor cursor) {
        if (cursor != null) {
            PERIPHERAL_GOGPS_UPSTREAMDATA gogpsup = new PERIPHERAL_GOGPS_UPSTREAMDATA();
            // Unlike readGpsInfo, the stored millisecond value is copied as is, so this timestamp
            // is in milliseconds.
            gogpsup.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            gogpsup.secondindex = cursor.getInt(cursor.getColumnIndex("gogpsup_secondindex"));
            gogpsup.speed = cursor.getInt(cursor.getColumnIndex("gogpsup_speed"));
            gogpsup.longitude = cursor.getDouble(cursor.getColumnIndex("lng"));
            gogpsup.latitude = cursor.getDouble(cursor.getColumnIndex("lat"));
            gogpsup.altitude = cursor.getDouble(cursor.getColumnIndex("gogpsup_altitude"));

            gogpsup.distance_km = cursor.getInt(cursor.getColumnIndex("gogpsup_distance_km"));
            gogpsup.distance_km_max = cursor.getInt(cursor.getColumnIndex("gogpsup_distance_km_max"));


            gogpsup.heartrate = cursor.getShort(cursor.getColumnIndex("gogpsup_heartrate"));
            gogpsup.stamina = cursor.getShort(cursor.getColumnIndex("gogpsup_stamina"));
            gogpsup.stamina_aerobic = cursor.getShort(cursor.getColumnIndex("gogpsup_stamina_aerobic"));
            gogpsup.stamina_anerobic = cursor.getShort(cursor.getColumnIndex("gogpsup_stamina_anerobic"));


            gogpsup.kcal = cursor.getInt(cursor.getColumnIndex("gogpsup_kcal"));
            gogpsup.kcal_max = cursor.getInt(cursor.getColumnIndex("gogpsup_kcal_max"));
            gogpsup.cadance = cursor.getShort(cursor.getColumnIndex("gogpsup_cadance"));
            gogpsup.steps = cursor.getShort(cursor.getColumnIndex("gogpsup_steps"));

            gogpsup.swimtimeonelap = cursor.getLong(cursor.getColumnIndex("swimtimeonelap"));
            gogpsup.swimstrokeonelap = cursor.getInt(cursor.getColumnIndex("swimstrokeonelap"));
            gogpsup.swimtype = cursor.getInt(cursor.getColumnIndex("swimtype"));
            gogpsup.swimavgstrokefreqonelap = cursor.getInt(cursor.getColumnIndex("swimavgstrokefreqonelap"));
            gogpsup.swimmaxstrokefreqonelap = cursor.getInt(cursor.getColumnIndex("swimmaxstrokefreqonelap"));
            gogpsup.swimswolfonelap = cursor.getInt(cursor.getColumnIndex("swimswolfonelap"));
            gogpsup.swimavgpaceonelap = cursor.getInt(cursor.getColumnIndex("swimavgpaceonelap"));
            gogpsup.swimlapindex = cursor.getInt(cursor.getColumnIndex("swimlapindex"));
            return gogpsup;
        } else {
            return null;
        }
    }

    /**
     * Maps the current row to a TrackPoint for queryGpsInfoList, mirroring the positions
     * saveGpsInfoList writes.
     */
    private TrackPoint readGpsInfo(Cursor cursor) {
        if (cursor != null) {
            TrackPoint gpsModel = new TrackPoint();
            // Rows are stored in milliseconds, so dividing by 1000 returns seconds; for example,
            // 1,000,030,000 becomes 1,000,030.
            gpsModel.timeStamp = cursor.getLong(cursor.getColumnIndex("timestamp")) / 1000L;
            gpsModel.latitude = cursor.getDouble(cursor.getColumnIndex("lat"));
            gpsModel.longitude = cursor.getDouble(cursor.getColumnIndex("lng"));
            // Any positive stored value counts as tracking; saveUpstreamData and saveSwimData
            // always store 1 here.
            gpsModel.isTracking = (cursor.getInt(cursor.getColumnIndex("isTracking")) > 0) ? true : false;
            gpsModel.gpsType = cursor.getInt(cursor.getColumnIndex("gpstype"));
            gpsModel.totalDistance = cursor.getInt(cursor.getColumnIndex("gogpsup_distance_km"));

            // The stored altitude is read as a double and the cast to int drops the fraction, for
            // example 12.9 becomes 12.
            gpsModel.altitude = (int) cursor.getDouble(cursor.getColumnIndex("gogpsup_altitude"));
            gpsModel.steps = cursor.getShort(cursor.getColumnIndex("gogpsup_steps"));
            gpsModel.heartRate = cursor.getShort(cursor.getColumnIndex("gogpsup_heartrate"));

            // The eight swim-lap columns hold the TrackPoint wrist fields, matching the last eight
            // values that saveGpsInfoList writes, so renaming or reordering either side breaks the
            // round trip.
            gpsModel.wristLightTime = cursor.getLong(cursor.getColumnIndex("swimtimeonelap"));
            gpsModel.wristStress = cursor.getInt(cursor.getColumnIndex("swimstrokeonelap"));
            gpsModel.wristStartTime = cursor.getInt(cursor.getColumnIndex("swimtype"));
            gpsModel.wristActivityFrequency = cursor.getInt(cursor.getColumnIndex("swimavgstrokefreqonelap"));
            gpsModel.wristMotionSensitivity = cursor.getInt(cursor.getColumnIndex("swimmaxstrokefreqonelap"));
            gpsModel.wristSwingOffset = cursor.getInt(cursor.getColumnIndex("swimswolfonelap"));
            gpsModel.wristAp = cursor.getInt(cursor.getColumnIndex("swimavgpaceonelap"));
            gpsModel.wristLight = cursor.getInt(cursor.getColumnIndex("swimlapindex"));
            return gpsModel;
        } else {
            return null;
        }
    }



    /**
     * Averages heart rate over a time window using a database from getDatabase() rather than one
     * passed in. Returns 0 when the table is not ready, the database is null, or the query throws.
     */
    public int getAverageHeartRate(long startTs, long endTs) {
        if (!isTableReady()) {
            return 0;
        }
        // Each bound is checked twice, as given and multiplied by 1000, so seconds passed in also
        // match millisecond timestamps; startTs 100 and endTs 200 match both 100..200 and
        // 100000..200000.
        String sql = String.format(Locale.US, "SELECT AVG(gogpsup_heartrate) FROM %s where " +
                        "((timestamp BETWEEN %d AND %d) or (timestamp BETWEEN %d AND %d) " +
                        "and gogpsup_heartrate > 0);", tableName, startTs, endTs, startTs * 1000, endTs * 1000);
        int retVal = 0;
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            try {
                // The read runs inside a transaction that endTransaction in the finally block
                // always closes; it is marked successful only when the query did not throw.
                db.beginTransaction();
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // AVG yields a single row, so the loop keeps that one value; getInt
                            // drops any fraction of the average, for example 72.8 gives 72.
                            retVal = cursor.getInt(0);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                db.setTransactionSuccessful();
            } catch (SQLException err) {
                err.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        return retVal;
    }

    /**
     * Returns all samples of one session, oldest first, as full upstream objects, using the
     * database the caller passes in.
     */
    public ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> queryUpstreamDataList(SQLiteDatabase database, long gpsid) {
        ArrayList<PERIPHERAL_GOGPS_UPSTREAMDATA> list = new ArrayList<>();

        // A gpsid of zero or below returns the empty list without querying.
        if (gpsid <= 0) {
            return list;
        }

        if (!isTableReady()) {
            return list;
        }

        try {
            // Selects by localid, which saveUpstreamData fills with the session timestamp. If an
            // exception is thrown partway through, the rows collected so far are still returned.
            String sql = String.format(Locale.US, "SELECT * FROM %s WHERE localid = %d ORDER BY timestamp ASC;", tableName, gpsid);
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()){
                    do {
                        PERIPHERAL_GOGPS_UPSTREAMDATA data = readUpstreamData(cursor);
                        if (data != null) {
                            list.add(data);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;

    }


    /**
     * Builds an ActivityRecord summary from run totals and saves it. It is synchronized with
     * saveTrackInfo so the two delete-then-save sequences do not interleave on this instance.
     */
    public synchronized void saveTrailRecord(
            int trailType,
            long startTimeStamp,
            long endTimeStamp,
            long runTime,
            float runDistance,
            float avgKcalPerHr,
            int bodyState,
            int breathState) {
        Logger.info(TAG, "zouqi saveGoGPSTrailRecordToDatabase fRunDist = " + runDistance);
        Logger.info(TAG, "zouqi track record: saving cal = " + avgKcalPerHr + ", type = " + trailType);


        ActivityRecord record = new ActivityRecord();
        // The narrowing cast keeps only the low 32 bits of the start timestamp; startTime below
        // keeps the full value.
        record.gpsId = (int) startTimeStamp;
        record.startTime = startTimeStamp;
        record.endTime = endTimeStamp;
        record.calories = avgKcalPerHr;
        record.distance = runDistance;
        record.trailType = trailType;
        record.runDistance = (int)runDistance;
        record.runTime = runTime;
        // A zero or negative distance gives a pace of 0 instead of dividing by zero. For example,
        // runTime 1800 and runDistance 5000 give 1800 * 1000 / 5000 = 360.
        if (runDistance > 0) {
            record.pace = runTime * 1000 / runDistance;
        } else {
            record.pace = 0;
        }

        // Only the first entry of the app-wide weather list is applied, and only when the list
        // exists and is not empty.
        if (AppState.getInstance().weatherList != null && AppState.getInstance().weatherList.size() > 0) {
            record.applyWeather(AppState.getInstance().weatherList.get(0));
        }

        record.bodyState = bodyState;
        record.breathState = breathState;

        // The delete for this start time runs before saveRecord, so it cannot remove the record
        // written just after it.
        ClingDatabase.getInstance().deleteTrailRecord(
                0, record.startTime);
        TrailRecordDao.saveRecord(record, true);
    }


    /**
     * Like saveTrailRecord, but takes its totals and swim statistics from a track-info packet.
     * gogpsUpTrackInfo must not be null, because it is dereferenced at once.
     */
    public synchronized void saveTrackInfo(int trailType, PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2 gogpsUpTrackInfo) {
        Logger.info(TAG, "zouqi track record: saving TrailType = " + trailType);
        Logger.info(TAG, "zouqi track record: saving gogpsUpTrackInfo = " + gogpsUpTrackInfo.toString());

        ActivityRecord record = new ActivityRecord();
        record.gpsId = (int) gogpsUpTrackInfo.timestamp;
        record.startTime = gogpsUpTrackInfo.timestamp;
        // The end time is the start timestamp plus totalTime, for example 1,000,000 + 1,800 =
        // 1,001,800.
        record.endTime = gogpsUpTrackInfo.timestamp + gogpsUpTrackInfo.totalTime;
        record.calories = gogpsUpTrackInfo.totalCal;
        record.distance = gogpsUpTrackInfo.totalDistance;
        record.trailType = trailType;
        record.runDistance = (int)gogpsUpTrackInfo.totalDistance;
        record.runTime = gogpsUpTrackInfo.totalTime;
        // For these records the generic pace field takes the swim average pace instead of being
        // computed from time and distance.
        record.pace = gogpsUpTrackInfo.swimavgpace;

        record.swimAvgPace = gogpsUpTrackInfo.swimavgpace;
        record.swimTotalLaps = gogpsUpTrackInfo.swimtotallaps;
        record.swimTotalStrokes = gogpsUpTrackInfo.swimtotalstrokes;
        record.swimType = gogpsUpTrackInfo.swimtype;
        record.swimAvgStrokeFreq = gogpsUpTrackInfo.swimavgstrokefreq;
        record.swimMaxStrokeFreq = gogpsUpTrackInfo.swimmaxstrokefreq;
        record.swimAvgSwolf = gogpsUpTrackInfo.swimavgswolf;

        if (AppState.getInstance().weatherList != null && AppState.getInstance().weatherList.size() > 0) {
            record.applyWeather(AppState.getInstance().weatherList.get(0));
        }

        ClingDatabase.getInstance().deleteTrailRecord(
                0, record.startTime);
        TrailRecordDao.saveRecord(record, true);
    }


    /**
     * Writes TrackPoints for one session, one REPLACE per point. An empty or null list writes
     * nothing. A failed insert is logged and only that point is skipped.
     */
    public void saveGpsInfoList(SQLiteDatabase db, long baseTimestamp, int gpsId, long localId, ArrayList<? extends AddressModel> listGpsInfoModel) {
        if (listGpsInfoModel == null || listGpsInfoModel.size() <= 0) {
            return;
        }

        for (int i = 0; i < listGpsInfoModel.size(); i++) {
            // Each element must be a TrackPoint; a ClassCastException from this cast is not
            // caught, because the handler only catches SQLException.
            TrackPoint onePoint = (TrackPoint) listGpsInfoModel.get(i);
            // Readiness is checked once per point, so if the table is not ready every point is
            // skipped without error.
            if (isTableReady()) {
                try {
                    Logger.info(TAG, "zouqi saveGPSInfoWithList do saving");

                    // The seconds timestamp is stored as milliseconds. The ninth value is the
                    // offset from baseTimestamp (1,000,030 − 1,000,000 gives 30). The tenth turns
                    // pace into 3600 / pace (pace 360 gives 10) and is 0 when pace is zero or
                    // less. Positions with no TrackPoint source are filled with 0.
                    db.execSQL(insertSql, new Object[]{
                            onePoint.timeStamp * 1000,
                            gpsId,
                            localId,
                            onePoint.longitude,
                            onePoint.latitude,
                            onePoint.distance,
                            onePoint.isTracking ? 1 : 0,
                            onePoint.gpsType,
                            (int) (onePoint.timeStamp - baseTimestamp),
                            (onePoint.pace > 0) ? (3600L / onePoint.pace) : 0L,
                            onePoint.altitude,
                            onePoint.totalDistance,
                            0,
                            onePoint.heartRate,     //heartrate
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            onePoint.steps,
                            onePoint.wristLightTime,
                            onePoint.wristStress,
                            onePoint.wristStartTime,
                            onePoint.wristActivityFrequency,
                            onePoint.wristMotionSensitivity,
                            onePoint.wristSwingOffset,
                            onePoint.wristAp,
                            onePoint.wristLight
                    });
                } catch (SQLException err) {
                    err.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes one sample sent up from the watch. The gpsMaxRunDistance parameter is not used here.
     * A null sample returns before lastSavedTimestamp is touched.
     */
    public void saveUpstreamData(
            SQLiteDatabase db,
            PERIPHERAL_GOGPS_UPSTREAMDATA upstreamdata,
            float gpsMaxRunDistance) {
        if (upstreamdata == null) {
            return;
        }
        // Set before the readiness check, so it advances even when the write is skipped.
        lastSavedTimestamp = upstreamdata.timestamp;
        if (!isTableReady()) {
            return;
        }

        try {
            Logger.info(TAG, "zouqi savaGOGPSDataToDBByModelFromWatch do saving");
            // The row time is (timestamp + secondindex) * 1000, for example (1,000,000 + 5) * 1000
            // = 1,000,005,000. gpsid is fixed at -1, localid holds the session timestamp that the
            // queries filter on, and isTracking and gpstype are both 1.
            db.execSQL(insertSql, new Object[]{
                    (upstreamdata.timestamp + upstreamdata.secondindex) * 1000,
                    -1,
                    upstreamdata.timestamp,
                    upstreamdata.longitude,
                    upstreamdata.latitude,
                    upstreamdata.deltadis,
                    1,
                    1,
                    upstreamdata.secondindex,
                    upstreamdata.speed,
                    upstreamdata.altitude,
                    upstreamdata.distance_km,
                    upstreamdata.distance_km_max,
                    upstreamdata.heartrate,
                    upstreamdata.stamina,
                    upstreamdata.stamina_aerobic,
                    upstreamdata.stamina_anerobic,
                    upstreamdata.kcal,
                    upstreamdata.kcal_max,
                    upstreamdata.cadance,
                    upstreamdata.steps,
                    upstreamdata.swimtimeonelap,
                    upstreamdata.swimstrokeonelap,
                    upstreamdata.swimtype,
                    upstreamdata.swimavgstrokefreqonelap,
                    upstreamdata.swimmaxstrokefreqonelap,
                    upstreamdata.swimswolfonelap,
                    upstreamdata.swimavgpaceonelap,
                    upstreamdata.swimlapindex});
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes one swim sample under the given gpsid as localid. Position, altitude, seconds index
     * and the non-swim sensor columns are stored as 0; only speed, distance, heart rate, kcal and
     * the eight swim-lap fields carry data.
     */
    public void saveSwimData(SQLiteDatabase db, PERIPHERAL_GOGPS_UPSTREAMDATA upstreamdata, long gpsid) {
        if (upstreamdata == null || !isTableReady()) {
            return;
        }

        try {
            Logger.info(TAG, "zouqi saveSwimDataToDBByModel do saving");
            // Unlike saveUpstreamData, the row time is timestamp * 1000 with no seconds index
            // added, so two samples with the same timestamp and gpsid share a row time.
            db.execSQL(insertSql, new Object[]{
                    upstreamdata.timestamp * 1000,
                    -1,
                    gpsid,
                    0,
                    0,
                    0,
                    1,
                    1,
                    0,
                    upstreamdata.speed,
                    0,
                    upstreamdata.distance_km,
                    0,
                    upstreamdata.heartrate,
                    0,
                    0,
                    0,
                    upstreamdata.kcal,
                    0,
                    0,
                    0,
                    upstreamdata.swimtimeonelap,
                    upstreamdata.swimstrokeonelap,
                    upstreamdata.swimtype,
                    upstreamdata.swimavgstrokefreqonelap,
                    upstreamdata.swimmaxstrokefreqonelap,
                    upstreamdata.swimswolfonelap,
                    upstreamdata.swimavgpaceonelap,
                    upstreamdata.swimlapindex});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives the comma-joined column names and value placeholders, builds the statement and
     * keeps it in the static insertSql used by every writer.
     */
    @Override
    protected void createInsertSql(String colSet, String valuesSet) {
        String str;
        // With REPLACE INTO, SQLite deletes any existing row that breaks a uniqueness constraint
        // before inserting the new one, so writing the same key again overwrites instead of
        // failing.
        str = "REPLACE INTO " + tableName + " (" + colSet + ") VALUES(" + valuesSet + ");";
        if (str != null) {
            Logger.info(TAG, "zouqi SQL_INSERT_OR_REPLACE_TO_TABLE is " + str);
            insertSql = str;
        }
    }

    /**
     * Declares the 29 columns of GPSDataInfo. Their order sets the order in which each writer must
     * supply its positional values, so a column added or moved here must be matched in all three
     * save methods and both readers.
     */
    @Override
    protected void defineColumns(ArrayList<ColumnDef> cols) {
        // timestamp and localid are the two columns declared with the extra true/false arguments;
        // the queries filter and sort on exactly these two.
        cols.add(new ColumnDef("timestamp", 1, true, false, "0"));
        cols.add(new ColumnDef("gpsid", 1, "0"));
        cols.add(new ColumnDef("localid", 1, true, false, "0"));

        cols.add(new ColumnDef("lng", 3, "0"));
        cols.add(new ColumnDef("lat", 3, "0"));
        cols.add(new ColumnDef("dis", 2, "0"));
        cols.add(new ColumnDef("isTracking", 0, "1"));
        cols.add(new ColumnDef("gpstype", 0, "1"));

        //extra fields
        cols.add(new ColumnDef("gogpsup_secondindex", 0, "1"));
        cols.add(new ColumnDef("gogpsup_speed", 0, "0"));
        cols.add(new ColumnDef("gogpsup_altitude", 3, "0"));
        cols.add(new ColumnDef("gogpsup_distance_km", 0, "0"));
        cols.add(new ColumnDef("gogpsup_distance_km_max", 0, "0"));
        cols.add(new ColumnDef("gogpsup_heartrate", 0, "0"));
        cols.add(new ColumnDef("gogpsup_stamina", 0, "0"));
        cols.add(new ColumnDef("gogpsup_stamina_aerobic", 0, "0"));
        cols.add(new ColumnDef("gogpsup_stamina_anerobic", 0, "0"));
        cols.add(new ColumnDef("gogpsup_kcal", 0, "0"));
        cols.add(new ColumnDef("gogpsup_kcal_max", 0, "0"));
        cols.add(new ColumnDef("gogpsup_cadance", 0, "0"));
        cols.add(new ColumnDef("gogpsup_steps", 0, "0"));
        cols.add(new ColumnDef("swimtimeonelap", 1, "0"));
        cols.add(new ColumnDef("swimstrokeonelap", 0, "0"));
        cols.add(new ColumnDef("swimtype", 0, "0"));
        cols.add(new ColumnDef("swimavgstrokefreqonelap", 0, "0"));
        cols.add(new ColumnDef("swimmaxstrokefreqonelap", 0, "0"));
        cols.add(new ColumnDef("swimswolfonelap", 0, "0"));
        cols.add(new ColumnDef("swimavgpaceonelap", 0, "0"));
        cols.add(new ColumnDef("swimlapindex", 0, "0"));
    }

    /**
     * The name here is the table that tableName refers to in every SQL string built by this class.
     */
    @Override
    protected String getTableName() {
        return "GPSDataInfo";
    }

    /**
     * Returns the session's rows as TrackPoints, oldest first. It gives an empty list for a gpsId
     * of zero or below, when the table is not ready, or when the query fails before any row is
     * read.
     */
    public ArrayList<TrackPoint> queryGpsInfoList(SQLiteDatabase db, long gpsId) {
        ArrayList<TrackPoint> gpsInfoList = new ArrayList<>();

        if (gpsId <= 0) {
            return gpsInfoList;
        }

        if (!isTableReady()) {
            return gpsInfoList;
        }

        try {
            // gpsId is a long formatted with Locale.US, so the number appears in the SQL as plain
            // ASCII digits.
            String sql = String.format(Locale.US, "SELECT * FROM %s WHERE localid = %d ORDER BY timestamp ASC;", tableName, gpsId);
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()){
                    do {
                        TrackPoint model = readGpsInfo(cursor);
                        if (model != null) {
                            gpsInfoList.add(model);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return gpsInfoList;
    }

    /**
     * Returns the newest sample of a session, or null when gpsId is zero or below, the table is
     * not ready, no row matches, or the query throws.
     */
    public PERIPHERAL_GOGPS_UPSTREAMDATA queryLatestUpstreamData(SQLiteDatabase db, long gpsId) {
        PERIPHERAL_GOGPS_UPSTREAMDATA model = null;
        if (gpsId <= 0) {
            return model;
        }

        if (!isTableReady()) {
            return model;
        }

        try {
            // Sorting descending with LIMIT 1 picks the row with the largest millisecond
            // timestamp.
            String sql = String.format(Locale.US, "SELECT * FROM %s WHERE localid = %d ORDER BY timestamp DESC limit 1;", tableName, gpsId);
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()){
                    model = readUpstreamData(cursor);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return model;
    }

    /**
     * Adds up the per-row dis values of one session. saveUpstreamData stores deltadis there and
     * saveGpsInfoList stores each point's distance; saveSwimData stores 0, so swim rows add
     * nothing.
     */
    public float queryTotalDistance(SQLiteDatabase db, long gpsId) {
        float distance = 0;
        if (gpsId <= 0) {
            return distance;
        }

        if (!isTableReady()) {
            return distance;
        }

        try {
            // SUM over no matching rows yields a single NULL row; in every failure path the method
            // returns the initial 0.
            String sql = String.format(Locale.US, "SELECT sum(dis) FROM %s WHERE localid = %d;", tableName, gpsId);
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()){
                     distance = cursor.getFloat(0);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return distance;
    }

}
