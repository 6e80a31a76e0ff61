/*
 * Stores found-device records in a SQLite table and reads them back by lostid, through the one
 * instance returned by getInstance. The constructor enables the log tag and calls the inherited
 * init. createInsertSql builds the SQL strings, and defineColumns supplies the column list.
 * saveAll opens a transaction on the writable database and passes each record to saveDevice.
 * saveDevice asks existsLostId whether a row with that lostid exists, then runs either a partial
 * UPDATE or a full REPLACE. getByLostId turns every matching row into a record through readDevice.
 */
package com.tortavia.cling.util.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.database.BaseDao;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.ColumnDef;
import com.tortavia.clingsdk.model.ConnectionRecord;

import java.util.ArrayList;

/**
 * Data-access object for the found-devices table; the protected constructor leaves
 * InstanceHolder.instance as the instance callers reach through getInstance.
 */
@Deprecated
public class FoundDevicesDb extends BaseDao {

    /**
     * Full-row REPLACE over whatever field list createInsertSql receives; null until that method
     * runs.
     */
    private String insertSql;

    /**
     * REPLACE over twelve named columns, with id left out; saveDevice's insert branch binds its
     * twelve placeholders by position.
     */
    private String replaceSql;

    /**
     * Changes only the fields that move when a device is found again, matched on lostid, so
     * losttime, clingid, mac and deviceName keep their stored values.
     */
    private String updateSql;

    private static final String tag = "c";
    /**
     * Column set handed to the base class by defineColumns; "id" is the only entry built with the
     * five-argument constructor.
     */
    private static final ColumnDef[] columns = new ColumnDef[] {

                    new ColumnDef("id", 1, true, false, "0"),
                    new ColumnDef("lostid", 1),
                    new ColumnDef("clingid", 4),
                    new ColumnDef("mac", 4),
                    new ColumnDef("deviceName", 4),
                    new ColumnDef("userid", 0),
                    new ColumnDef("lat", 3),
                    new ColumnDef("lng", 3),
                    new ColumnDef("bluetoothRssi", 0),
                    new ColumnDef("address", 4),
                    new ColumnDef("losttime", 1),
                    new ColumnDef("foundtime", 1),
                    new ColumnDef("status", 0)
            };

    protected FoundDevicesDb(){
        LogUtil.enableTag(tag);
        init();
    }

    /**
     * 获取一个代信息的设备
     */
    public ConnectionRecord readDevice(final Cursor cursor) {
        // Reads the row the cursor already points at and never moves it, so the caller positions
        // the cursor. Returns null only for a null cursor; an SQLException partway through still
        // returns the partly filled record.
        ConnectionRecord dev = null;
        if (cursor != null) {
            try {
                dev = new ConnectionRecord();
                dev.id = cursor.getInt(cursor.getColumnIndex("id"));
                dev.lostId = cursor.getInt(cursor.getColumnIndex("lostid"));
                dev.lostTime = cursor.getLong(cursor.getColumnIndex("losttime"));
                dev.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                dev.lng = cursor.getDouble(cursor.getColumnIndex("lng"));
                dev.bluetoothRssi = cursor.getInt(cursor.getColumnIndex("bluetoothRssi"));

                dev.clingId = cursor.getString(cursor.getColumnIndex("clingid"));
                dev.deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
                dev.mac = cursor.getString(cursor.getColumnIndex("mac"));
                dev.userId = cursor.getInt(cursor.getColumnIndex("userid"));

                dev.address = cursor.getString(cursor.getColumnIndex("address"));
                dev.status = cursor.getInt(cursor.getColumnIndex("status"));

                dev.foundTime = cursor.getLong(cursor.getColumnIndex("foundtime"));
            } catch (final SQLException e) {
                e.printStackTrace();
            }
        }
        return dev;
    }

    /**
     * 保存一条数据库的数据
     */
    public void saveDevice(final SQLiteDatabase db, final ConnectionRecord dev) {
        // Records with a lostId of zero or less are never stored. Nothing happens when the DAO
        // isn't ready or db is null, and SQL errors are printed and swallowed, so an enclosing
        // transaction carries on.
        if (dev != null) {
            if(dev.lostId <= 0) {
                return;
            }
            if(!isReady() ) {
                return;
            }
            try {
                if( db != null ) {
                    // When a row with this lostId exists, only address, userid, lat,
                    // bluetoothRssi, lng, foundtime and status are rewritten; otherwise all twelve
                    // columns are written. Example: lostId 7 already stored means the UPDATE runs
                    // and the first losttime stays. Each Object array is positional and must
                    // follow its SQL string's column order, with lostId last in both.
                    if(existsLostId(dev.lostId)){
                        db.execSQL(updateSql, new Object[] { dev.address, dev.userId, dev.lat, dev.bluetoothRssi, dev.lng, dev.foundTime, dev.status, dev.lostId });
                    } else{
                        db.execSQL(replaceSql, new Object[] { dev.address, dev.userId, dev.lat, dev.bluetoothRssi, dev.lng, dev.lostTime, dev.foundTime, dev.status, dev.clingId, dev.mac, dev.deviceName, dev.lostId});
                    }
                }
            } catch (final SQLException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void createInsertSql(String fields, String placeholdersString) {
        String insertSql = "REPLACE INTO " + table + " (" + fields + ") VALUES(" + placeholdersString + ");";

        this.insertSql = insertSql;

        // Twelve columns and twelve placeholders; adding a column here needs a matching
        // placeholder and a value in saveDevice's array.
        String replaceSql = "REPLACE INTO " + table + " (\"address\", "
                + "userid, lat, bluetoothRssi, "
                + " lng, losttime, foundtime, status, \"clingid\", " + " \"mac\", "
                + "\"deviceName\", lostid)  VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";

        this.replaceSql = replaceSql;


        String updateSql = "UPDATE "+table+" set \"address\"=?, "
                + "userid=?, lat=?, bluetoothRssi=?, "
                + " lng=?, foundtime=?, status=? "
                + " where lostid=?";

        this.updateSql = updateSql;
    }

    @Override
    protected void defineColumns(ArrayList<ColumnDef> array) {
        for (ColumnDef col : columns) {
            array.add(col);
        }
    }


    public boolean existsLostId(long lostId){
        if (!isReady()) {
            return false;
        }

        // lostId is a long, so concatenation puts only digits and an optional minus sign into the
        // SQL. Example: two stored rows with lostid 7 make COUNT(*) return 2, so the result is
        // true.
        String sql = "SELECT COUNT(*) FROM " + table + " WHERE lostid = " + lostId;
        // Takes its own readable handle from ClingDatabase instead of the database saveDevice was
        // given.
        SQLiteDatabase database = ClingDatabase.getInstance().getReadableDatabase();
        boolean result = false;
        if (database != null) {
            if (sql != null) {
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(sql, null);

                    if (cursor != null) {
                        if(cursor.moveToNext()){
                            int count = cursor.getInt(0);
                            if(count > 0){
                                result = true;
                            }
                        }
                    }

                } catch (SQLException sqlException1) {
                    sqlException1.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

        }

        // Stays false when the DAO isn't ready, no database is available, no row comes back, or
        // the query throws; the finally block closes the cursor on every path.
        return result;
    }

    @Override
    protected String getTableName() {
        return "ClingFoundDevicesDbTable";
    }


    public ArrayList<ConnectionRecord> getByLostId(long lostId) {
        if (!isReady()) {
            return null;
        }

        // Returns null, not an empty list, both when the DAO isn't ready and when no row matches,
        // so callers must check for null; the list is created only once a first row is read.
        ArrayList<ConnectionRecord> devices = null;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + table + " WHERE lostid = " + lostId;
            SQLiteDatabase database = ClingDatabase.getInstance().getReadableDatabase();
            if (database != null) {
                cursor = database.rawQuery(sql, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            ConnectionRecord dev = readDevice(cursor);
                            if (devices == null) {
                                devices = new ArrayList<ConnectionRecord>();
                            }
                            devices.add(dev);
                        } while (cursor.moveToNext());
                    }
                }
            }

        } catch (final SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return devices;
    }

    public void saveAll(ArrayList<ConnectionRecord> devices) {
        // A null or empty list does nothing.
        if (devices != null && devices.size() > 0) {
            SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
            try {
                // Every save shares one transaction, so they commit together. Because saveDevice
                // swallows its own SQLExceptions, a failed row still lets setTransactionSuccessful
                // run and the other rows commit. endTransaction rolls back only when that call was
                // not reached.
                db.beginTransaction();
                for (ConnectionRecord dev : devices) {
                    saveDevice(db, dev);
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

        }

    }


    /**
     * The JVM initializes this holder, and so builds the single instance, on the first getInstance
     * call, once and thread-safely.
     */
    private static class InstanceHolder {
        public static FoundDevicesDb instance = new FoundDevicesDb();
    }

    public static FoundDevicesDb getInstance() {
        return InstanceHolder.instance;
    }


}
