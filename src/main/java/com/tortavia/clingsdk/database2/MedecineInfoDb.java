/*
 * Stores per-user medication details in the MedecineInfo table and maps each row to and from a
 * PillInfoModel. defineColumns lists 22 columns and createInsertSql keeps a REPLACE statement in a
 * static field. save binds the model's values to that statement in the same column order, and
 * fromCursor reads 21 of them back by name, leaving out userid. getByPillAndUser returns one pill
 * for a user, and getByUser lists a user's named pills. Each method uses ClingDatabase's readable
 * or writable handle. While isInitialized() is false, each does nothing and returns null where it
 * returns a value.
 */
package com.tortavia.clingsdk.database2;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.database.BaseDao;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.ColumnDef;
import com.tortavia.clingsdk.model.PillInfoModel;
import com.tortavia.clingsdk.util.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class MedecineInfoDb extends BaseDao {
    /**
     * Shared by every save call; createInsertSql assigns it.
     */
    private static String insertSql;
    private static final String TAG = MedecineInfoDb.class.getSimpleName();


    private MedecineInfoDb() {
        Logger.enableTag(TAG);
    }

    private static class InstanceHolder {
        /**
         * Created once, on the first getInstance call, through thread-safe class initialization.
         */
        public static MedecineInfoDb instance = new MedecineInfoDb();
    }

    public static MedecineInfoDb getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Reads the row the cursor currently points at; each column name must match one in
     * defineColumns, and a column renamed there must be renamed here too.
     */
    private PillInfoModel fromCursor(Cursor cursor) {
        PillInfoModel model = null;

        if (cursor != null) {
            model = new PillInfoModel();

            model.setPillId(cursor.getInt(cursor.getColumnIndex("pillid")));
            model.setTimes(cursor.getFloat(cursor.getColumnIndex("times")));
            model.setTotalNumber(cursor.getFloat(cursor.getColumnIndex("totalnumber")));
            model.setRemainNumber(cursor.getFloat(cursor.getColumnIndex("remainnumber")));
            model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            model.setName(cursor.getString(cursor.getColumnIndex("name")));
            model.setPrescription(cursor.getString(cursor.getColumnIndex("prescription")));
            model.setMedNo(cursor.getString(cursor.getColumnIndex("med_no")));
            model.setMedBrand(cursor.getString(cursor.getColumnIndex("med_brand")));
            model.setTakeDays(cursor.getFloat(cursor.getColumnIndex("take_days")));
            model.setRefillCount(cursor.getInt(cursor.getColumnIndex("refill_count")));
            model.setApproveCount(cursor.getFloat(cursor.getColumnIndex("approve_count")));
            model.setRefillDate(cursor.getString(cursor.getColumnIndex("refill_date")));
            model.setAdvice(cursor.getString(cursor.getColumnIndex("advice")));
            model.setPhid(cursor.getInt(cursor.getColumnIndex("phid")));
            model.setPhsid(cursor.getInt(cursor.getColumnIndex("phsid")));
            model.setDoctorId(cursor.getInt(cursor.getColumnIndex("doctorid")));
            model.setPharmacyName(cursor.getString(cursor.getColumnIndex("pharmacyName")));
            model.setPharmacistName(cursor.getString(cursor.getColumnIndex("pharmacistName")));
            model.setDoctorName(cursor.getString(cursor.getColumnIndex("doctorName")));
            model.setThreshold(cursor.getInt(cursor.getColumnIndex("threshold")));
        } // if

        return model;
    }

    /**
     * A pillId of zero or below returns null without a query; when several rows match, the last
     * one the cursor visits wins.
     */
    public PillInfoModel getByPillAndUser(int pillId, int userId) {
        PillInfoModel model = null;

        if (isInitialized() && pillId > 0) {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
            String sql = String.format(Locale.US, "SELECT * FROM %s WHERE (pillid = %d AND userid = %d)", tableName, pillId, userId);

            try {
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            model = fromCursor(cursor);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    /**
     * Returns null, not an empty list, when no row matches, the DAO is not initialized or the
     * query fails, so callers must check for null. It skips rows whose pillid is not positive or
     * whose name is NULL and lists the highest pillid first.
     */
    public ArrayList<PillInfoModel> getByUser(int userId) {
        ArrayList<PillInfoModel> list = null;

        if (isInitialized()) {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
            String sql = String.format(Locale.US, "SELECT * FROM %s WHERE "
                    + "(pillid >0 AND name IS NOT NULL AND userid = %d)"
                    + " order by pillid DESC", tableName, userId);

            try {
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            PillInfoModel model = fromCursor(cursor);

                            // The list is created only when the first row arrives, which is what
                            // keeps the no-match result null.
                            if (list == null) {
                                list = new ArrayList<PillInfoModel>();
                            }

                            list.add(model);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    protected String getTableName() {
        return "MedecineInfo";
    }

    @Override
    protected void createInsertSql(String columns, String params) {
        // When the new row conflicts with a unique or primary key, SQLite's REPLACE deletes the
        // old row and inserts the new one instead of failing.
        insertSql = "REPLACE INTO " + tableName + " (" + columns + ") VALUES(" + params + ");";

        if (insertSql != null) {
            Logger.info(TAG, "ClingDbMedecineInfoUtil SQL_INSERT_OR_REPLACE_TO_TABLE != null");
            Logger.info(TAG, "ClingDbMedecineInfoUtil SQL_INSERT_OR_REPLACE_TO_TABLE is " + insertSql);
        }
    }

    @Override
    protected void defineColumns(ArrayList<ColumnDef> schema) {
        // The order of these columns fixes the order of the values bound in save; userid sits
        // seventh even though fromCursor never reads it.
        schema.add(new ColumnDef("pillid", 0, true, false));
        schema.add(new ColumnDef("times", 2, "0"));
        schema.add(new ColumnDef("totalnumber", 2, "0"));
        schema.add(new ColumnDef("remainnumber", 2, "0"));
        schema.add(new ColumnDef("url", 4, "0"));
        schema.add(new ColumnDef("name", 4, "0"));
        schema.add(new ColumnDef("userid", 0, "0"));
        schema.add(new ColumnDef("prescription", 4, "0"));
        schema.add(new ColumnDef("med_no", 4, "0"));
        schema.add(new ColumnDef("med_brand", 4, "0"));
        schema.add(new ColumnDef("take_days", 2, "0"));
        schema.add(new ColumnDef("refill_count", 0, "0"));
        schema.add(new ColumnDef("approve_count", 2, "0"));
        schema.add(new ColumnDef("refill_date", 4, "0"));
        schema.add(new ColumnDef("advice", 4, "0"));
        schema.add(new ColumnDef("phid", 0, "0"));
        schema.add(new ColumnDef("phsid", 0, "0"));
        schema.add(new ColumnDef("doctorid", 0, "0"));
        schema.add(new ColumnDef("pharmacyName", 4, "0"));
        schema.add(new ColumnDef("pharmacistName", 4, "0"));
        schema.add(new ColumnDef("doctorName", 4, "0"));
        schema.add(new ColumnDef("threshold", 0));
    }

    /**
     * Skips models that are null or have a pillid of zero or below. The stored userid comes from
     * the argument, not from the model. A pill without a photo keeps the url "null", as the
     * server's pill lists give it.
     */
    public void save(PillInfoModel model, int userId) {
        if (isInitialized()) {
            if (model != null) {
                if (model.getPillId() > 0) {
                    // get database
                    SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();

                    try {
                        // Binds 22 values, one per column in defineColumns order, with userId in
                        // seventh place. A column added or moved there needs its value at the same
                        // position here, or values land in the wrong columns.
                        db.execSQL(insertSql, new Object[]{
                                model.getPillId(),
                                model.getTimes(),
                                model.getTotalNumber(),
                                model.getRemainNumber(),
                                String.valueOf(model.getUrl()),
                                model.getName(),
                                userId,
                                model.getPrescription(),
                                model.getMedNo(),
                                model.getMedBrand(),
                                model.getTakeDays(),
                                model.getRefillCount(),
                                model.getApproveCount(),
                                model.getRefillDate(),
                                model.getAdvice(),
                                model.getPhid(),
                                model.getPhsid(),
                                model.getDoctorId(),
                                model.getPharmacyName(),
                                model.getPharmacistName(),
                                model.getDoctorName(),
                                model.getThreshold(),
                        });
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }


}
