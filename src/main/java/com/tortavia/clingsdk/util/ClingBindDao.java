/*
 * Stores clingid and mac values by user id in a SQLite table, reached through the singleton from
 * getInstance. The inherited BaseDao supplies isOpen, the table field and the hooks overridden
 * here: defineColumns hands over the column list, getTableName names the table, and
 * createInsertSql prepares the statement that saveBinding runs. Each of the four data methods
 * first needs isOpen() and a positive user id, and otherwise does nothing or returns null.
 * SQLException is caught and not rethrown.
 */
package com.tortavia.clingsdk.util;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.database.BaseDao;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.ColumnDef;

import java.util.ArrayList;
import java.util.Locale;

public class ClingBindDao extends BaseDao {
    /**
     * Column definitions handed to BaseDao through defineColumns, in the same order as the column
     * list in insertSql.
     */
    private static final ColumnDef[] columns = {
            new ColumnDef("userid", 0, true, false, "0"),
            new ColumnDef("clingid", 4),
            new ColumnDef("mac", 4)
    };
    /**
     * Static, so it is shared by every instance. It stays null until createInsertSql runs, and
     * saveBinding depends on it.
     */
    private static String insertSql;
    private final String className = ClingBindDao.class.getSimpleName();

    /**
     * Private, so the holder's instance is the only one; construction enables logging under the
     * class's simple name.
     */
    private ClingBindDao() {
        Logger.enableTag(className);
    }

    public static ClingBindDao getInstance() {
        return ClingBindDao.InstanceHolder.instance;
    }

    @Override
    protected void createInsertSql(String materDatabaseName, String tableName){
        // REPLACE makes SQLite delete any row that conflicts on a unique key before inserting. A
        // second save for the same key therefore overwrites the row instead of failing.
        insertSql = "REPLACE INTO " + table + " (userid, clingid, mac) VALUES(?,?,?);";
    }

    @Override
    protected void defineColumns(ArrayList<ColumnDef> list) {
        for (ColumnDef i : columns) {
            list.add(i);
        }
    }

    @Override
    protected String getTableName() {
        return "ClingBindClingidAndMacTable";
    }



    public void deleteByUserId(int userId) {
        if (!isOpen()) {
            return;
        }
        // Zero and negative ids are ignored here, as in the other data methods.
        if (userId <= 0)
            return;
        SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
        try {
            // userId is an int formatted with %d, and Locale.US keeps the digits ASCII.
            String sql = String.format(Locale.US, "DELETE FROM %s where userid = %d;", table, userId);
            db.execSQL(sql);
        } catch (SQLException e) {
        }
    }


    public void saveBinding(int userId, String clingId, String mac) {
        if (!isOpen()) {
            return;
        }
        if (userId <= 0)
            return;
        SQLiteDatabase write = ClingDatabase.getInstance().getWritableDatabase();
        try {

            // Arguments bind in the order userid, clingid, mac, and a null clingId or mac binds as
            // SQL NULL.
            write.execSQL(insertSql, new Object[]{userId,
                    clingId, mac
            });

        } catch (SQLException e) {
        }
    }

    public String getClingIdByUserId(int userId) {
        String clingId = null;
        if (!isOpen()) {
            return clingId;
        }
        if (userId <= 0)
            return clingId;
        SQLiteDatabase read = ClingDatabase.getInstance().getReadableDatabase();
        String sql = String.format(Locale.US, "SELECT clingid FROM %s WHERE userid = %d", table, userId);
        try {
            Cursor cursor = read.rawQuery(sql, null);
            if (cursor != null) {
                // Only the first matching row is read; with no match, clingId stays null.
                if (cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex("clingid");
                    clingId = cursor.getString(idx);
                }
                cursor.close();

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return clingId;
    }

    public String getMacByUserId(int userId) {
        String mac = null;
        if (!isOpen()) {
            return mac;
        }
        if (userId <= 0)
            return mac;
        SQLiteDatabase read = ClingDatabase.getInstance().getReadableDatabase();
        String sql = String.format(Locale.US, "SELECT mac FROM %s WHERE userid = %d", table, userId);
        try {
            Cursor cursor = read.rawQuery(sql, null);
            if (cursor != null) {
                // As with clingid, only the first row counts, and no row leaves mac null.
                if (cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex("mac");
                    mac = cursor.getString(idx);
                }
                cursor.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mac;
    }

    // Lazy init of singleton instance without synchronization:
    private static class InstanceHolder {
        /**
         * The JVM creates this instance once, when getInstance first touches InstanceHolder.
         */
        public static ClingBindDao instance = new ClingBindDao();
    }
}
