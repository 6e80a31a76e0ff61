/*
 * Records BLE connection sessions in ClingBleDisconnectTable of ClingDatabase, one row per connect
 * time with its lost time, device name and status code. initTable creates the table and adds the
 * statuscode column when absent, and is meant to run before the other calls. saveRecord and
 * insertRecord write rows with REPLACE, so a second row with the same connect time overwrites the
 * first, and writes are skipped while GeoUtil.disabled is set. The query helpers count, list and
 * average these rows; SQL errors are swallowed, leaving 0 or null.
 */
package com.tortavia.clingsdk.util;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.DisconnectRecord;

import java.util.ArrayList;
import java.util.Locale;

public class DisconnectDao {
    private static final String TAG = "d";

    private DisconnectDao() {
    }

    /**
     * Counts the device's rows whose losttime is at or after minTime; a null name returns 0
     * without querying. The name is bound as a parameter and minTime formatted with Locale.US so
     * its digits stay ASCII.
     */
    public static int countDisconnectsSince(String devName, long minTime) {
        int count = 0;
        if (devName == null) {
            return count;
        }
        SQLiteDatabase dbChild = ClingDatabase.getInstance().getReadableDatabase();
        try {
            String countSql = String.format(
                    Locale.US,
                    "SELECT COUNT(*) FROM %s WHERE devname = ? and losttime >= %d;",
                    "ClingBleDisconnectTable",
                    minTime);

            android.database.Cursor cursor = dbChild.rawQuery(countSql, new String[]{devName});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (SQLException ex) {
        }
        return count;
    }

    /**
     * queryFirst true picks the earliest connecttime for the device and false the latest; 0 when
     * there is no row or the query fails.
     */
    public static long queryEdgeConnectTime(String devName, boolean queryFirst) {
        SQLiteDatabase dbChild = ClingDatabase.getInstance().getReadableDatabase();
        long connectTime = 0;
        try {
            String orderAsc = queryFirst ? "ASC" : "DESC";
            String sql = String.format(
                    "Select connecttime from %s where devname = ? Order by connecttime %s limit 1",
                    "ClingBleDisconnectTable", orderAsc);

            // a null name is matched as the text "null"
            android.database.Cursor cursor = dbChild.rawQuery(sql, new String[]{String.valueOf(devName)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    connectTime = cursor.getLong(cursor.getColumnIndex("connecttime"));
                }
                cursor.close();
            }
        } catch (SQLException ex) {
        }
        return connectTime;
    }

    /**
     * Reads the current cursor row into a DisconnectRecord; null cursor gives null.
     */
    private static DisconnectRecord cursorToRecord(android.database.Cursor cursor) {
        DisconnectRecord record = null;
        if (cursor != null) {
            record = new DisconnectRecord();
            record.deviceName = cursor.getString(cursor.getColumnIndex("devname"));
            record.connectTime = cursor.getLong(cursor.getColumnIndex("connecttime"));
            record.lostTime = cursor.getLong(cursor.getColumnIndex("losttime"));
            record.statusCode = cursor.getString(cursor.getColumnIndex("statuscode"));
        }
        return record;
    }

    /**
     * Creates the table if needed, then adds statuscode with addVarcharColumn only if the existing
     * table lacks that column.
     */
    public static void initTable() {
        Logger.enableTag(TAG);
        ClingDatabase database = ClingDatabase.getInstance();
        SQLiteDatabase db = database.getWritableDatabase();
        createTable(db);
        if (!database.columnExists(db, "ClingBleDisconnectTable", "statuscode")) {
            database.addVarcharColumn(db, "ClingBleDisconnectTable", "statuscode");
        }
    }

    /**
     * IF NOT EXISTS lets this run on every start; a failure is swallowed.
     */
    private static void createTable(SQLiteDatabase database) {
        try {
            String sql = "CREATE TABLE IF NOT EXISTS ClingBleDisconnectTable(connecttime Long PRIMARY KEY,losttime Long default 0,devname Varcharstatuscode Varchar)";
            database.execSQL(sql);
        } catch (SQLiteException ex) {
        }
    }

    /**
     * Drops records whose connectTime is at or below a fixed cutoff, and turns a null name into an
     * empty string, so rows from here never carry the N/A name.
     */
    public static void saveRecord(DisconnectRecord record) {
        if (GeoUtil.disabled || record == null) {
            return;
        }
        if (record.connectTime <= 1388505600L) {
            return;
        }
        if (record.deviceName == null) {
            record.deviceName = "";
        }
        insertRecord(record.deviceName, record.connectTime, record.lostTime, record.statusCode);
    }

    /**
     * A null name is saved as N/A. With no status the statuscode column is left out, and since
     * REPLACE writes a whole new row, a replaced row loses any earlier status.
     */
    public static void insertRecord(String devName, long connectTime, long lostTime, String strStatus) {
        if (GeoUtil.disabled) {
            return;
        }
        if (devName == null) {
            devName = "N/A";
        }
        String logText = "Disconnect: save: " + devName + ", start:" + connectTime + ", lost: " + lostTime;
        Logger.info(TAG, logText);
        if (strStatus != null) {
            Logger.info(TAG, "strStatus is " + strStatus);
        }
        SQLiteDatabase dbChild = ClingDatabase.getInstance().getWritableDatabase();
        try {
            if (strStatus != null)
                dbChild.execSQL(
                    "REPLACE INTO ClingBleDisconnectTable (connecttime, losttime, devname, statuscode) VALUES(?,?,?,?);",
                    new Object[]{connectTime, lostTime, devName, strStatus});
            else
                dbChild.execSQL(
                    "REPLACE INTO ClingBleDisconnectTable (connecttime, losttime, devname) VALUES(?,?,?);",
                    new Object[]{connectTime, lostTime, devName});
        } catch (SQLException ex) {
        }
    }

    /**
     * Skips null names and returns null, not an empty list, when no name is found.
     */
    public static ArrayList<String> getDeviceNames() {
        SQLiteDatabase dbChild = ClingDatabase.getInstance().getReadableDatabase();
        ArrayList<String> names = null;
        try {
            String sql = String.format(
                    "Select distinct devname from %s",
                    "ClingBleDisconnectTable");

            android.database.Cursor cursor = dbChild.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String devName = cursor.getString(cursor.getColumnIndex("devname"));
                        if (devName != null) {
                            if (names == null) {
                                names = new ArrayList<String>();
                            }
                            names.add(devName);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLException ex) {
        }
        return names;
    }

    /**
     * A null devName covers every device. minTime filters on connecttime only when it is above the
     * fixed cutoff and not later than now; otherwise, for example with minTime 0, every row is
     * returned. Null comes back when nothing matches.
     */
    public static ArrayList<DisconnectRecord> queryRecords(String devName, long minTime) {
        SQLiteDatabase dbChild = ClingDatabase.getInstance().getReadableDatabase();
        ArrayList<DisconnectRecord> records = null;
        try {
            String sql;
            String[] args = null;
            if (devName == null) {
                if (minTime > 1388505600L && minTime <= DateUtil.getCurrentSeconds()) {
                    sql = String.format(Locale.US,
                            "Select * from %s where connecttime >= %d",
                            "ClingBleDisconnectTable",
                            minTime);
                } else {
                    sql = String.format(Locale.US, "Select * from %s", "ClingBleDisconnectTable");
                }
            } else {
                args = new String[]{devName};
                if (minTime > 1388505600L && minTime <= DateUtil.getCurrentSeconds()) {
                    sql = String.format(Locale.US,
                            "Select * from %s where devname = ? and connecttime >= %d",
                            "ClingBleDisconnectTable",
                            minTime);
                } else {
                    sql = String.format(Locale.US, "Select * from %s where devname = ?", "ClingBleDisconnectTable");
                }
            }
            // Added after every branch, so each result is ordered by ascending connecttime.
            sql = sql + " Order By connecttime";
            android.database.Cursor cursor = dbChild.rawQuery(sql, args);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        DisconnectRecord record = cursorToRecord(cursor);
                        if (record != null) {
                            if (records == null) {
                                records = new ArrayList<DisconnectRecord>();
                            }
                            records.add(record);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLException ex) {
        }
        return records;
    }

    /**
     * Averages the gap before each connection: the first row is measured from AppState
     * sessionStartTime, later rows from the previous row's losttime. With sessionStartTime 1000
     * and rows 1100 to 1500 then 1600 to 2000, the gaps are 100 and 100, giving 200 / 2 = 100;
     * integer division truncates. A null name or no rows returns 0.
     */
    public static long getAverageGap(String devName, long minTime) {
        long average = 0;
        if (devName == null) {
            return average;
        }
        ArrayList<DisconnectRecord> records = queryRecords(devName, minTime);
        if (records != null && records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                DisconnectRecord record = records.get(i);
                if (i == 0) {
                    average += record.connectTime - AppState.getInstance().sessionStartTime;
                } else {
                    DisconnectRecord previous = records.get(i - 1);
                    average += record.connectTime - previous.lostTime;
                }
            }
            average = average / records.size();
        }
        return average;
    }

    /**
     * Averages losttime minus connecttime over the device's rows with losttime at or after
     * minTime, ignoring rows lost before they connected; rows 100 to 400 and 200 to 300 give (300
     * + 100) / 2 = 200. getLong truncates the SQL average.
     */
    public static long getAverageDowntime(String devName, long minTime) {
        SQLiteDatabase dbChild = ClingDatabase.getInstance().getReadableDatabase();
        long average = 0;
        try {
            String sql = String.format(
                    Locale.US,
                    "Select Avg(losttime-connecttime) from %s where devname = ? AND losttime >= %d AND losttime >= connecttime ",
                    "ClingBleDisconnectTable",
                    minTime);

            // a null name is matched as the text "null"
            android.database.Cursor cursor = dbChild.rawQuery(sql, new String[]{String.valueOf(devName)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    average = cursor.getLong(0);
                }
                cursor.close();
            }
        } catch (SQLException ex) {
        }
        return average;
    }
}
