/*
 * Stores and reads health-care contact records (MedHealthCare) in a SQLite table through one
 * lazily created shared instance. defineColumns lists fifteen columns, save binds fifteen values
 * in that same order, and readRow reads the same fields back by column name. createInsertSql
 * builds the shared REPLACE statement that save runs, so it must run before any save. Each read
 * and write first checks isReady and gets its database from ClingDatabase; a SQLException is
 * printed, not rethrown, so callers see only a null result or a silent no-op.
 */
package com.tortavia.clingsdk.database2;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.database.BaseDao;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.ColumnDef;
import com.tortavia.clingsdk.model.MedHealthCare;
import com.tortavia.clingsdk.util.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class MedicinePharmacyTable extends BaseDao {

    private static MedicinePharmacyTable instance = null;

    private static final String TAG = "h";

    /**
     * Static and shared by every instance; it stays null until createInsertSql runs, and save
     * hands it straight to execSQL.
     */
    private static String SQL_INSERT_OR_REPLACE_TO_TABLE = null;

    private MedicinePharmacyTable() {

    }

    @Override
    protected void createInsertSql(String sqlInsert, String sqlInsertParams) {
        // REPLACE INTO makes SQLite delete any row that conflicts on a unique key before
        // inserting, so saving an existing id overwrites that row. For columns "a, b" and params
        // "?, ?" this gives REPLACE INTO <table> (a, b) VALUES(?, ?);
        SQL_INSERT_OR_REPLACE_TO_TABLE = "REPLACE INTO " + tableName + " (" + sqlInsert + ")" + " VALUES(" + sqlInsertParams + ");";
        if (SQL_INSERT_OR_REPLACE_TO_TABLE != null) {
            Logger.info(TAG, "ClingDbMedicinePharmacyUtil SQL_INSERT_OR_REPLACE_TO_TABLE != null");
            Logger.info(TAG, "ClingDbMedicinePharmacyUtil SQL_INSERT_OR_REPLACE_TO_TABLE is " + SQL_INSERT_OR_REPLACE_TO_TABLE);
        }
    }

    @Override
    protected void defineColumns(ArrayList<ColumnDef> columnDefs) {
        // save binds its values positionally in this same order, so adding, removing or moving a
        // column here needs the matching change in save's argument array.
        columnDefs.add(new ColumnDef("nHealthCareId", 0, true, false));
        columnDefs.add(new ColumnDef("nType", 0));
        columnDefs.add(new ColumnDef("strName", 4));
        columnDefs.add(new ColumnDef("strImgUrl", 4));
        columnDefs.add(new ColumnDef("strPhoneNum", 4));
        columnDefs.add(new ColumnDef("strEmail", 4));
        columnDefs.add(new ColumnDef("strPostNum", 4));
        columnDefs.add(new ColumnDef("strCountry", 4));
        columnDefs.add(new ColumnDef("strState", 4));
        columnDefs.add(new ColumnDef("strCity", 4));
        columnDefs.add(new ColumnDef("strDetailAddr", 4));
        columnDefs.add(new ColumnDef("strPharmacistJson", 4));
        columnDefs.add(new ColumnDef("strFax", 4));
        columnDefs.add(new ColumnDef("strSecondEmail", 4));
        columnDefs.add(new ColumnDef("nEmailSwitch", 0));
    }

    @Override
    protected String getTableName() {
        return "MedicinePharmacy";
    }

    /**
     * Creates the instance only on the first call and enables logging for TAG at that moment, so
     * later calls return the same object.
     */
    public static MedicinePharmacyTable getInstance() {
        if (MedicinePharmacyTable.instance == null) {
            Logger.enableTag(TAG);
            MedicinePharmacyTable.instance = new MedicinePharmacyTable();
        }
        return MedicinePharmacyTable.instance;
    }

    /**
     * Reads the row the cursor currently points at without moving it; columns are looked up by
     * name, so it does not depend on column order in SELECT *. Returns null only for a null
     * cursor.
     */
    private MedHealthCare readRow(final Cursor cur) {
        if (cur != null) {
            MedHealthCare healthCare = new MedHealthCare();
            healthCare.setId(cur.getInt(cur.getColumnIndex("nHealthCareId")));
            healthCare.setType(cur.getInt(cur.getColumnIndex("nType")));
            healthCare.setName(cur.getString(cur.getColumnIndex("strName")));
            healthCare.setImgUrl(cur.getString(cur.getColumnIndex("strImgUrl")));
            healthCare.setPhone(cur.getString(cur.getColumnIndex("strPhoneNum")));
            healthCare.setEmail(cur.getString(cur.getColumnIndex("strEmail")));
            healthCare.setZipcode(cur.getString(cur.getColumnIndex("strPostNum")));
            healthCare.setCountry(cur.getString(cur.getColumnIndex("strCountry")));
            healthCare.setProvince(cur.getString(cur.getColumnIndex("strState")));
            healthCare.setCity(cur.getString(cur.getColumnIndex("strCity")));
            healthCare.setAddress(cur.getString(cur.getColumnIndex("strDetailAddr")));
            healthCare.setPharmacistJson(cur.getString(cur.getColumnIndex("strPharmacistJson")));
            healthCare.setFax(cur.getString(cur.getColumnIndex("strFax")));
            healthCare.setSecondEmail(cur.getString(cur.getColumnIndex("strSecondEmail")));
            healthCare.setEmailSwitch(cur.getInt(cur.getColumnIndex("nEmailSwitch")));
            return healthCare;
        } else {
            return null;
        }
    }

    public MedHealthCare findById(int id) {
        MedHealthCare healthCare = null;
        if (isReady()) {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
            // Locale.US keeps %d as plain ASCII digits; the int id goes straight into the SQL text
            // instead of being bound.
            final String sql = String.format(Locale.US, "SELECT * FROM %s WHERE nHealthCareId=%d", tableName, id);
            try {
                final Cursor cur = db.rawQuery(sql, null);

                if (cur != null) {
                    // If several rows match, each pass overwrites healthCare, so the last one
                    // wins; with no match it stays null.
                    if (cur.moveToFirst()) {
                        do {
                            healthCare = readRow(cur);
                        } while (cur.moveToNext());
                    }
                    cur.close();
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return healthCare;
    }

    public void save(MedHealthCare healthCare) {
        if (!isReady()) return;
        if (healthCare == null) return;
        SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
        try {

            // Values follow defineColumns order, id first and email switch last; a null record or
            // a not-ready table returns earlier without writing.
            db.execSQL(SQL_INSERT_OR_REPLACE_TO_TABLE, new Object[]{healthCare.getId(), healthCare.getType(), healthCare.getName(), healthCare.getImgUrl(), healthCare.getPhone(),
                    healthCare.getEmail(), healthCare.getZipcode(), healthCare.getCountry(), healthCare.getProvince(), healthCare.getCity(),
                    healthCare.getAddress(), healthCare.getPharmacistJson(), healthCare.getFax(), healthCare.getSecondEmail(), healthCare.getEmailSwitch()
            });

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public ArrayList<MedHealthCare> findAll() {
        if (!isReady()) {
            return null;
        }

        SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
        // Only rows with a non-negative id are returned, so a record saved with a negative id is
        // skipped here but can still be found by findById.
        final String sql = String.format("SELECT * FROM %s WHERE nHealthCareId >= 0", tableName);
        ArrayList<MedHealthCare> meds = null;
        try {
            final Cursor cur = db.rawQuery(sql, null);

            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        final MedHealthCare med = readRow(cur);
                        // The list is created on the first row only, so an empty result gives null
                        // rather than an empty list; null also means not ready or a failed query.
                        if (meds == null) {
                            meds = new ArrayList<MedHealthCare>();
                        }
                        meds.add(med);
                    } while (cur.moveToNext());
                }
                cur.close();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return meds;
    }

    public void deleteAll() {
        if (!isReady()) return;
        try {
            SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
            // Removes every row but keeps the table and its columns.
            db.execSQL(String.format(Locale.US, "DELETE FROM %s  ;", tableName));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
