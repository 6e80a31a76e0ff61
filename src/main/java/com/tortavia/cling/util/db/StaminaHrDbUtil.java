/*
 * Singleton DAO for stamina heart-rate samples, built on BaseDao. BaseDao gets the schema from
 * defineColumns and the table name from getTableName, and hands the insert statement it builds
 * back through createInsertSql. queryRange is the read path: it selects rows in a timestamp window
 * and turns each one into a StaminaSample through readRecord.
 */
package com.tortavia.cling.util.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.database.BaseDao;
import com.tortavia.clingsdk.model.ColumnDef;
import com.tortavia.runmoresdk.model.StaminaSample;
import com.tortavia.runmoresdk.util.Logger;

import java.util.ArrayList;
import java.util.Locale;

/**
 * DAO for the stamina_hr table. COLUMNS is handed to BaseDao through defineColumns, and readRecord
 * reads the same names.
 */
public class StaminaHrDbUtil extends BaseDao {

    /**
     * BaseDao receives the columns in this order through defineColumns. A renamed or added column
     * must also match the name readRecord looks up.
     */
    private static final ColumnDef[] COLUMNS = new ColumnDef[] {
            new ColumnDef("timestamp", 1, true, false),
            new ColumnDef("userid", 0),
            new ColumnDef("second", 1),
            new ColumnDef("hr", 0),
            new ColumnDef("deviceMac", 4),
            new ColumnDef("deviceName", 4),
            new ColumnDef("type_id", 4),
            new ColumnDef("kcal", 3),
            new ColumnDef("stamina", 3),
            new ColumnDef("stamina_anerobic", 3),
            new ColumnDef("stamina_aerobic", 3),
            new ColumnDef("kcal_max", 3),
            new ColumnDef("secondsRecovery", 1),
            new ColumnDef("altitude", 3),
            new ColumnDef("distance_km", 3),
            new ColumnDef("distance_km_max", 3),
            new ColumnDef("speed", 2),
            new ColumnDef("longitude", 3),
            new ColumnDef("latitude", 3),
            new ColumnDef("geo_incline", 3)
    };
    /**
     * Static and written only by createInsertSql, so it holds the statement from the most recent
     * call.
     */
    private static String insertSql;
    private static String TABLE_NAME = "stamina_hr";

    /**
     * INSTANCE is created when getInstance first touches this holder, and JVM class initialisation
     * makes that creation happen exactly once.
     */
    private static class InstanceHolder {
        static StaminaHrDbUtil INSTANCE = new StaminaHrDbUtil();
    }

    private StaminaHrDbUtil() {
        Logger.enableTag("ClingDbUtilStaminaHr");
        Logger.logInfo("ClingDbUtilStaminaHr", "init");
    }

    public static StaminaHrDbUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Maps each column onto a StaminaSample field by name, but several names differ: userid fills
     * sequence, deviceMac fills sampleId, deviceName fills sampleTag and type_id fills remark.
     * Returns null only for a null cursor.
     */
    private StaminaSample readRecord(Cursor cursor) {
        StaminaSample hrsample = null;
        if (cursor != null) {
            hrsample = new StaminaSample();
            hrsample.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            hrsample.sequence = cursor.getInt(cursor.getColumnIndex("userid"));
            hrsample.seconds = cursor.getLong(cursor.getColumnIndex("second"));
            hrsample.heartRate = cursor.getInt(cursor.getColumnIndex("hr"));
            hrsample.sampleId = cursor.getString(cursor.getColumnIndex("deviceMac"));
            hrsample.sampleTag = cursor.getString(cursor.getColumnIndex("deviceName"));
            hrsample.remark = cursor.getString(cursor.getColumnIndex("type_id"));
            hrsample.kcal = cursor.getDouble(cursor.getColumnIndex("kcal"));
            hrsample.stamina = cursor.getDouble(cursor.getColumnIndex("stamina"));
            hrsample.anaerobic = cursor.getDouble(cursor.getColumnIndex("stamina_anerobic"));
            hrsample.aerobic = cursor.getDouble(cursor.getColumnIndex("stamina_aerobic"));
            hrsample.kcalMax = cursor.getDouble(cursor.getColumnIndex("kcal_max"));
            hrsample.recoverySeconds = cursor.getLong(cursor.getColumnIndex("secondsRecovery"));

            // The point's seconds is copied from the sample rather than read from the cursor
            // again.
            hrsample.point.seconds = hrsample.seconds;
            hrsample.point.altitude = cursor.getDouble(cursor.getColumnIndex("altitude"));
            hrsample.point.distance = cursor.getDouble(cursor.getColumnIndex("distance_km"));
            hrsample.point.distanceMax = cursor.getDouble(cursor.getColumnIndex("distance_km_max"));
            hrsample.point.speed = cursor.getFloat(cursor.getColumnIndex("speed"));

            hrsample.point.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
            hrsample.point.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
            hrsample.point.incline = cursor.getDouble(cursor.getColumnIndex("geo_incline"));


        }
        return hrsample;
    }

    public ArrayList<StaminaSample> queryRange(long starttime, long endtime) {
        ArrayList<StaminaSample> arrSp = null;
        if(isTableReady()) {
            // Locale.US keeps %d as ASCII digits. BETWEEN includes both ends, so a row whose
            // timestamp equals endtime is returned.
            String sql = String.format(Locale.US,
                    "SELECT * FROM %s where timestamp BETWEEN %d AND %d Order by timestamp ASC;", tableName,
                    starttime, endtime);
            SQLiteDatabase db = getDatabase();
            // A null database yields null, the same result as a table that is not ready.
            if (db == null) {
                return arrSp;
            }
            try {
                db.beginTransaction();
                Cursor cursor = db.rawQuery(sql, null);
                StaminaSample sp = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            sp = readRecord(cursor);
                            // The list is created on the first row, so an empty result returns
                            // null rather than an empty list.
                            if (arrSp == null) {
                                arrSp = new ArrayList<>();
                            }
                            arrSp.add(sp);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                // Reached only when no SQLException is thrown. On an exception, the rows read so
                // far are still returned, and the finally block ends the transaction without
                // marking it successful.
                db.setTransactionSuccessful();
            } catch (SQLException x) {
                x.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        return arrSp;
    }

    @Override
    protected void createInsertSql(String names, String values) {
        // Uses the inherited tableName. "Replace into" makes a row that conflicts with an existing
        // unique key overwrite that row instead of failing.
        insertSql = "Replace into " + tableName + " ("
                + names + ")  Values ("
                + values + ");";
    }

    @Override
    protected void defineColumns(ArrayList<ColumnDef> columns) {
        // Copies COLUMNS, in order, into the list BaseDao supplies.
        for(ColumnDef def : COLUMNS) {
            columns.add(def);
        }
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}
