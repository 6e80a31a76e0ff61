/*
 * Stores pill reminders in an SQLite table through a singleton built on BaseDao, turning each row
 * into a PillReminderModel. defineColumns gives the column layout, and createInsertSql keeps a
 * REPLACE statement in the static insertSql, which insertReminder binds in that same column order,
 * so insertSql must be set before the first insert. Reads build their SQL with String.format, move
 * a cursor, and turn rows into models with parseCursor. getAll and getAllSortedByTime return only
 * rows whose reminder id, local id and weekday are all above zero, and getMaxLocalId scans that
 * same filtered set. Each database method does nothing, or returns null or 0, while isDbReady() is
 * false.
 */
package com.tortavia.clingsdk.database2;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.database.BaseDao;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.ColumnDef;
import com.tortavia.clingsdk.model.PillReminderModel;
import com.tortavia.clingsdk.util.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class MedecineRemindDb extends BaseDao {

    private static final String TAG = "e";
    /**
     * Static, so it is shared by every instance. It stays null until createInsertSql runs, and
     * insertReminder uses it unchanged.
     */
    private static String insertSql;

    /**
     * Private, so the only instance is the one InstanceHolder creates.
     */
    private MedecineRemindDb() {
        Logger.enableTag(TAG);
    }

    public static MedecineRemindDb getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Reads the current row by column name, so the order of columns in the query does not matter,
     * and a null cursor gives null. The caller must already have moved the cursor onto a row.
     */
    private PillReminderModel parseCursor(Cursor cursor) {
        PillReminderModel model = null;
        if (cursor != null) {
            model = new PillReminderModel();
            model.setReminderId(cursor.getInt(cursor.getColumnIndex("medecineremindid")));
            model.setLocalId(cursor.getInt(cursor.getColumnIndex("medecinelocalid")));
            model.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
            model.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
            model.setWeekday(cursor.getInt(cursor.getColumnIndex("weekday")));
            model.setPillIds(cursor.getString(cursor.getColumnIndex("pillids")));
        }
        return model;
    }

    @Override
    protected String getTableName() {
        return "MedecineRemind";
    }

    @Override
    protected void defineColumns(ArrayList<ColumnDef> columnDefList) {
        columnDefList.add(new ColumnDef("medecineremindid",0,true,false));
        columnDefList.add(new ColumnDef("medecinelocalid",0));
        columnDefList.add(new ColumnDef("hour",0,"0"));
        columnDefList.add(new ColumnDef("minute",0,"0"));
        columnDefList.add(new ColumnDef("weekday",0,"0"));
        columnDefList.add(new ColumnDef("pillids",4,"0"));
    }

    @Override
    protected void createInsertSql(String colNameSeq,String valPlaceHoldSeq) {
        // With REPLACE, SQLite deletes any row that conflicts on a unique or primary key before it
        // inserts. Writing a reminder whose key already exists therefore overwrites that row
        // instead of failing.
        insertSql = "REPLACE INTO " + tableName + " (" + colNameSeq + ") VALUES(" + valPlaceHoldSeq + ");";
        if(insertSql != null) {
            Logger.info(TAG,"ClingDbMedecineRemindUtil " + "SQL_INSERT_OR_REPLACE_TO_TABLE != null");
            Logger.info(TAG,"ClingDbMedecineRemindUtil " + "SQL_INSERT_OR_REPLACE_TO_TABLE is " + insertSql);
        }
    }

    /**
     * Lazy holder: the JVM initialises this class once, on the first getInstance call, so the
     * instance is created exactly once without explicit locking.
     */
    private static class InstanceHolder {
        static public MedecineRemindDb instance = new MedecineRemindDb();
    }

    /**
     * Reminder ids of 0 or below, a database that is not ready, and a query with no match all give
     * null. When several rows match, only the first one is read.
     */
    public PillReminderModel getByRemindId(int nRemindId) {
        PillReminderModel model = null;
        if ( isDbReady() && nRemindId > 0) {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
            // Locale.US keeps %d in plain ASCII digits whatever the device locale is, so the
            // number stays valid SQL.
            String query = String.format(Locale.US, "SELECT * FROM %s WHERE medecineremindid = %d ;", tableName,
                    nRemindId);
            try {
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        model = parseCursor(cursor);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    /**
     * Same lookup as getByRemindId, but by medecinelocalid. Ids of 0 or below are not queried and
     * give null.
     */
    public PillReminderModel getByLocalId(int nLocalId) {
        PillReminderModel model = null;
        if (isDbReady() && nLocalId > 0) {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
            String query = String.format(Locale.US, "SELECT * FROM %s WHERE medecinelocalid = %d ;", tableName,
                    nLocalId);
            try {
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        model = parseCursor(cursor);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return model;
    }
    /**
     * Gives 0, the column default, when getByRemindId returns null for this id.
     */
    public int getWeekdayByRemindId(int remindId) {
        PillReminderModel model = getByRemindId(remindId);
        return model != null ? model.getWeekday() : 0;
    }
    /**
     * Reminder ids of 0 or below and null models are ignored. SQL errors are printed and
     * swallowed, so the caller gets no sign that the write failed.
     */
    public void insertReminder(PillReminderModel model) {
        if (isDbReady() && model != null && model.getReminderId() > 0) {
            SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
            try {
                // Bound in defineColumns order: reminder id, local id, hour, minute, weekday, pill
                // ids. This only works if the column list given to createInsertSql follows that
                // order.
                db.execSQL(insertSql, new Object[]{model.getReminderId(), model.getLocalId(),model.getHour(),model.getMinute(),model.getWeekday(),model.getPillIds()});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes hour, minute, weekday and pill ids of the row with the model's reminder id, and
     * leaves the local id as it is. If no row has that id, nothing changes and no error is raised.
     */
    public void updateReminder(PillReminderModel model) {

        if ( isDbReady() && model != null && model.getReminderId() > 0) {
            SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
            if (db != null) {
                try {
                    // The change is committed only if setTransactionSuccessful is reached. If
                    // execSQL throws, endTransaction in the finally block rolls the change back.
                    db.beginTransaction();
                    // pill ids are bound as an argument, the numeric values are formatted in
                    String query = String.format(Locale.US,
                            "UPDATE %s     set    hour = %d,       minute = %d,       weekday = %d,      pillids = ? where (medecineremindid = %d);",
                            tableName, model.getHour(), model.getMinute(), model.getWeekday(),
                            model.getReminderId(), model.getLocalId());
                    db.execSQL(query, new Object[]{model.getPillIds()});
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Returns null rather than an empty list when nothing matches or the database is not ready, so
     * callers must check for null. Rows with weekday 0 are left out, along with rows that have
     * non-positive ids.
     */
    public ArrayList<PillReminderModel> getAll() {
        ArrayList<PillReminderModel> modelList = null;
        if (isDbReady()) {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();

            String query = String.format("SELECT * FROM %s WHERE (medecineremindid >0 AND medecinelocalid>0 AND weekday >0)",
                    tableName);

            Cursor cursor = null;
            try {
                cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            PillReminderModel model = parseCursor(cursor);
                            if (modelList == null) {
                                modelList = new ArrayList<>();
                            }
                            modelList.add(model);

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return modelList;
    }
    /**
     * Works from getAll, so rows that getAll filters out are never counted. For example, local ids
     * 3, 7 and 5 give 7, and an empty or null result gives 0.
     */
    public int getMaxLocalId() {
        ArrayList<PillReminderModel> reminderModels = getAll();
        int maxId = 0;
        if (reminderModels != null && reminderModels.size() > 0) {
            for (PillReminderModel model : reminderModels) {
                if (model.getLocalId() > maxId) {
                    maxId = model.getLocalId();
                }
            }
        }

        return maxId;
    }

    /**
     * Same filter as getAll, ordered by hour and then by minute. For example, 8:30, 7:45 and 8:05
     * come back as 7:45, 8:05, 8:30. Rows with the same time have no fixed order, and an empty
     * result is null.
     */
    public ArrayList<PillReminderModel> getAllSortedByTime() {
        ArrayList<PillReminderModel> modelList = null;
        if (isDbReady()) {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();

            String query = String.format(
                    "SELECT * FROM %s WHERE (medecineremindid >0 AND medecinelocalid>0 AND weekday >0) Order by hour, minute ASC",
                    tableName);

            Cursor cursor = null;
            try {
                cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            PillReminderModel model = parseCursor(cursor);
                            if (modelList == null) {
                                modelList = new ArrayList<>();
                            }
                            modelList.add(model);

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return modelList;
    }


    /**
     * Deletes every row, including the ones that getAll skips because of their ids or weekday.
     */
    public void clear() {
        if (isDbReady()) {
            try {
                SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
                String sql = String.format(Locale.US, "DELETE FROM %s  ;", tableName);
                db.execSQL(sql);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
