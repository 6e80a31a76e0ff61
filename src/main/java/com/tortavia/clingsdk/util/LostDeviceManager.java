/*
 * Keeps the user's lost-band reports in the LostRecord table through BaseDao, on one shared
 * instance. createInsertSql receives a column list and placeholders and builds the statement that
 * saveLostRecord fills. Values are bound as time, then lost id, the order defineColumns lists
 * them. getLostRecords reads the rows back newest first. Both methods leave the database alone
 * while the table is not ready; reading then yields an empty list.
 */
package com.tortavia.clingsdk.util;

import android.database.Cursor;

import com.tortavia.clingsdk.database.BaseDao;
import com.tortavia.clingsdk.model.ColumnDef;

import java.util.ArrayList;

/**
 * The user's lost-band reports: when each was made and the lost id the server gave it.
 */
public class LostDeviceManager extends BaseDao {
    private static final LostDeviceManager INSTANCE = new LostDeviceManager();
    private String insertSql;

    public static LostDeviceManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getTableName() {
        return "LostRecord";
    }

    @Override
    protected void defineColumns(ArrayList<ColumnDef> columns) {
        columns.add(new ColumnDef("time", 1, true, false));
        columns.add(new ColumnDef("lostid", 1));
    }

    @Override
    protected void createInsertSql(String columns, String placeholders) {
        // With REPLACE, SQLite deletes a row that clashes on a unique key and then inserts, so a
        // clash overwrites the old row instead of failing the insert.
        insertSql = "REPLACE INTO " + tableName + " (" + columns + ") VALUES(" + placeholders + ");";
    }

    public void saveLostRecord(long time, long lostId) {
        if (isTableReady()) {
            getDatabase().execSQL(insertSql, new Object[]{time, lostId});
        }
    }

    /** Each report as {time, lost id}, newest first. */
    public ArrayList<long[]> getLostRecords() {
        ArrayList<long[]> records = new ArrayList<long[]>();
        if (!isTableReady()) {
            return records;
        }
        Cursor c = getReadableDb().rawQuery("SELECT time, lostid FROM " + tableName + " ORDER BY time DESC", null);
        while (c.moveToNext()) {
            records.add(new long[]{c.getLong(0), c.getLong(1)});
        }
        c.close();
        return records;
    }
}
