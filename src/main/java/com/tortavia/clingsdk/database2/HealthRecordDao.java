/*
 * Stores the user's weighings in a SQLite table keyed by time and reads them back as WeightRecord
 * objects, newest first. The overrides supply the table name, the column list and the insert
 * statement. createInsertSql keeps a REPLACE statement in insertSql, and saving depends on that
 * having been built. Each row holds the record's time, weight and data type as real columns, plus
 * the record's full key map as JSON text. Reading selects only datatype and that JSON, so the JSON
 * alone rebuilds every value. The many get... variants all forward to getRecords or
 * getRecordsInRange.
 */
package com.tortavia.clingsdk.database2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.tortavia.clingsdk.database.BaseDao;
import com.tortavia.clingsdk.model.ColumnDef;
import com.tortavia.clingsdk.model.WeightRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's weighings, one row per time, newest first when read.
 */
public class HealthRecordDao extends BaseDao {
    /**
     * One shared instance, created when the class loads; every caller of getInstance works on the
     * same table state and statement.
     */
    private static final HealthRecordDao INSTANCE = new HealthRecordDao();
    /**
     * Null until createInsertSql has run; saveWeightRecord only uses it after isTableReady passes.
     */
    private String insertSql;

    public static HealthRecordDao getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getTableName() {
        return "WeightRecord";
    }

    @Override
    protected void defineColumns(ArrayList<ColumnDef> columns) {
        // time is type 1 (long) and the primary key without autoincrement, so two weighings in the
        // same second share one row and the later save replaces the earlier.
        columns.add(new ColumnDef("time", 1, true, false));
        columns.add(new ColumnDef("weight", 3));
        columns.add(new ColumnDef("datatype", 0));
        // Type 4 is TEXT; it holds the Gson JSON of the record's whole map, which is what query
        // parses back.
        columns.add(new ColumnDef("record", 4));
    }

    @Override
    protected void createInsertSql(String columns, String placeholders) {
        // REPLACE deletes a row whose key already exists and inserts the new one, so saving a
        // record again with the same time overwrites it instead of failing on the key.
        insertSql = "REPLACE INTO " + tableName + " (" + columns + ") VALUES(" + placeholders + ");";
    }

    public void saveWeightRecord(WeightRecord record) {
        // A null record or a table that isn't ready writes nothing and reports nothing to the
        // caller.
        if (record == null || !isTableReady()) {
            return;
        }
        // Arguments must follow the column order from defineColumns (time, weight, datatype,
        // record); the JSON repeats time and weight, since reads rebuild records from it alone.
        getDatabase().execSQL(insertSql, new Object[]{record.getTime(), record.getWeight(), record.dataType,
                new Gson().toJson(record.toMap())});
    }

    public void addWeight(WeightRecord record) {
        saveWeightRecord(record);
    }

    private ArrayList<WeightRecord> query(String where, String[] args) {
        ArrayList<WeightRecord> records = new ArrayList<WeightRecord>();
        // No table gives an empty list, never null.
        if (!isTableReady()) {
            return records;
        }
        // where is appended right after the table name, so every caller's clause starts with a
        // space; its values are bound through args.
        Cursor c = getReadableDb().rawQuery("SELECT datatype, record FROM " + tableName + where, args);
        while (c.moveToNext()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = new Gson().fromJson(c.getString(1), HashMap.class);
            // Column 0 is datatype and column 1 is record, in the order of the SELECT above.
            records.add(new WeightRecord(map, c.getInt(0)));
        }
        c.close();
        return records;
    }

    /** The newest count weighings. */
    public ArrayList<WeightRecord> getRecords(int count) {
        // count is bound as text; a count of 0 yields an empty list, and in SQLite a negative
        // LIMIT sets no bound, so every row comes back.
        return query(" ORDER BY time DESC LIMIT ?", new String[]{String.valueOf(count)});
    }

    public ArrayList<WeightRecord> getWeightRecords(int count) {
        return getRecords(count);
    }

    public ArrayList<WeightRecord> getRecentWeightRecords(int count) {
        return getRecords(count);
    }

    public ArrayList<WeightRecord> getLatestRecords(int count) {
        return getRecords(count);
    }

    /** The weighings between start and end (seconds, both included), newest first. */
    public ArrayList<WeightRecord> getRecordsInRange(long start, long end) {
        // BETWEEN includes both ends, so a weighing at exactly start or end is returned; start
        // greater than end yields an empty list.
        return query(" WHERE time BETWEEN ? AND ? ORDER BY time DESC",
                new String[]{String.valueOf(start), String.valueOf(end)});
    }

    public ArrayList<WeightRecord> getWeightRecords(long start, long end) {
        return getRecordsInRange(start, end);
    }
}
