/*
 * Keeps GoGPS track totals in an SQLite table, one row per track timestamp, and maps the model's
 * totalTime, totalDistance and totalCal fields to the period, distance and calories columns.
 * Callers get the single instance through getInstance. defineColumns and getTableName describe the
 * table, and createInsertSql stores a REPLACE statement in a static field that insertRecord later
 * binds values to. save and getByTimestamp use the base class's database handle, while
 * insertRecord and queryByTimestamp take a handle from the caller. Reads and writes do nothing
 * while isInitialized() is false.
 */
package com.tortavia.clingsdk.database2;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.database.BaseDao;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2;
import com.tortavia.clingsdk.model.ColumnDef;
import com.tortavia.clingsdk.util.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class GoGpsTrackTotalDb extends BaseDao
{
	/**
	 * Shared by every insertRecord call; it stays null until createInsertSql assigns it.
	 */
	private static String insertSql;
	private static final String TAG = GoGpsTrackTotalDb.class.getSimpleName();
	
	private GoGpsTrackTotalDb()
	{
		Logger.enableTag(TAG);
	}
	
	private static class InstanceHolder
    {
        /**
         * The holder class is initialized only on the first getInstance call, so the singleton and
         * its Logger.enableTag call are created once, lazily, under the JVM's thread-safe class
         * initialization.
         */
        public static GoGpsTrackTotalDb instance = new GoGpsTrackTotalDb();
    }
    
    public static GoGpsTrackTotalDb getInstance()
    {
        return InstanceHolder.instance;
    }
    
    /**
     * Reads only the row the cursor currently points at, so the caller must position it first; the
     * column names here must match those in defineColumns.
     */
    private PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2 fromCursor(Cursor cursor)
    {
    	PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2 info = null;
    	
    	if(cursor != null)
    	{
    		info = new PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2();
    		
    		info.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
    		info.totalTime = cursor.getLong(cursor.getColumnIndex("period"));
    		info.totalDistance = cursor.getLong(cursor.getColumnIndex("distance"));
    		info.totalCal = cursor.getLong(cursor.getColumnIndex("calories"));
    	}
    	
    	return info;
    }

    public PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2 getByTimestamp(long timeStamp)
    {
		return queryByTimestamp(getDatabase(), timeStamp);
    }
	
	public PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2 queryByTimestamp(SQLiteDatabase db, long timeStamp)
    {
        PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2 info = null;

        // Returns null without touching the database if the timestamp is zero or below or the DAO
        // is not initialized; any exception is printed and also yields null.
        if ((timeStamp > 0) && (isInitialized()))
        {
            //查询数据库
            try
            {
                // Locale.US keeps %d in ASCII digits so the SQL parses under any device locale;
                // only the first matching row is read.
                String sql = String.format(Locale.US, "SELECT * FROM %s WHERE timestamp = %d " +
                        "ORDER BY timestamp ASC;", tableName, timeStamp);
                Cursor cursor = db.rawQuery(sql, null);

                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        info = fromCursor(cursor);


                    }
                    cursor.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return info;
    }
    
	public void insertRecord(SQLiteDatabase db, PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2 info)
    {
		if (info == null)
            return;

        if (isInitialized())
        {           
            try
            {
                // Values are bound in the same order that defineColumns lists the columns:
                // timestamp, period, distance, calories.
                db.execSQL(insertSql, new Object[]
                {
                		info.timestamp,
                		info.totalTime,
                		info.totalDistance,
						info.totalCal
                });

            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
    }
	
	public void save(PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2 info)
	{
		insertRecord(getDatabase(), info);
	}

	@Override
	protected void createInsertSql(String columns, String params) {
		// When the new row conflicts with a unique or primary key, SQLite's REPLACE deletes the
		// old row and inserts the new one instead of failing.
		insertSql = "REPLACE INTO " + tableName + " (" + columns + ") VALUES(" + params + ");";
	}

	@Override
	protected void defineColumns(ArrayList<ColumnDef> schema) {
		schema.add(new ColumnDef("timestamp", 1, true, false, "0"));
		schema.add(new ColumnDef("period", 1, "0"));
		schema.add(new ColumnDef("distance", 1, "0"));
		schema.add(new ColumnDef("calories", 1, "0"));
	}

	@Override
	protected String getTableName() {
		return "GoGPSTrackTotalInfo";
	}
}
