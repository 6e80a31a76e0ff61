/*
 * Keeps health-care contact records in an SQLite table through a lazily created singleton built on
 * BaseDao, converting each row to and from a MedHealthCare. Rows are split by the bOwner column.
 * getOwner reads rows with bOwner 1, while getAll and deleteNonOwner work only on rows with bOwner
 * 0, so the owner record survives deleteNonOwner. insert binds fifteen values into the REPLACE
 * statement that createInsertSql stores in the static insertSql, in the order defineColumns lists
 * the columns. Each database method does nothing, or returns null, while isDbReady() is false.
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

public class MedicineDoctorDb extends BaseDao {
    /**
     * Null until the first getInstance call creates it.
     */
    private static MedicineDoctorDb instance = null;
    /**
     * Static REPLACE statement set by createInsertSql. insert binds its fifteen values against it,
     * so it must be set before the first insert.
     */
    private static String insertSql;

    private MedicineDoctorDb() {
    }

    /**
     * The log tag is enabled only once, when the instance is first created.
     */
    public static MedicineDoctorDb getInstance() {
        if (instance == null) {
            Logger.enableTag("ClingDbMedicineDoctorUt");
            instance = new MedicineDoctorDb();
        }
        return instance;
    }
    /**
     * Reads the current row by column name into a new MedHealthCare. bOwner is read as an int, and
     * a null cursor gives null.
     */
    private MedHealthCare parseCursor(Cursor cursor) {
        MedHealthCare healthCare = null;
        if (cursor != null) {
            healthCare = new MedHealthCare();
            healthCare.setId(cursor.getInt(cursor.getColumnIndex("nHealthCareId")));
            healthCare.setType(cursor.getInt(cursor.getColumnIndex("nType")));
            healthCare.setName(cursor.getString(cursor.getColumnIndex("strName")));
            healthCare.setImgUrl(cursor.getString(cursor.getColumnIndex("strImgUrl")));
            healthCare.setPhone(cursor.getString(cursor.getColumnIndex("strPhoneNum")));
            healthCare.setEmail(cursor.getString(cursor.getColumnIndex("strEmail")));
            healthCare.setZipcode(cursor.getString(cursor.getColumnIndex("strPostNum")));
            healthCare.setCountry(cursor.getString(cursor.getColumnIndex("strCountry")));
            healthCare.setProvince(cursor.getString(cursor.getColumnIndex("strState")));
            healthCare.setCity(cursor.getString(cursor.getColumnIndex("strCity")));
            healthCare.setAddress(cursor.getString(cursor.getColumnIndex("strDetailAddr")));
            healthCare.setPharmacistJson(cursor.getString(cursor.getColumnIndex("strPharmacistJson")));

            healthCare.setOwner(cursor.getInt(cursor.getColumnIndex("bOwner")));
            healthCare.setBirthDate(cursor.getString(cursor.getColumnIndex("strBirthDate")));
            healthCare.setFax(cursor.getString(cursor.getColumnIndex("strFax")));
        }
        return healthCare;
    }

    @Override
    protected String getTableName() {
        return "MedicineDoctor";
    }

    @Override
    protected void defineColumns(ArrayList<ColumnDef> columnDefList) {
        columnDefList.add(new ColumnDef("nHealthCareId", 0, true, false));
        columnDefList.add(new ColumnDef("nType", 0));
        columnDefList.add(new ColumnDef("strName", 4));
        columnDefList.add(new ColumnDef("strImgUrl", 4));
        columnDefList.add(new ColumnDef("strPhoneNum", 4));
        columnDefList.add(new ColumnDef("strEmail", 4));
        columnDefList.add(new ColumnDef("strPostNum", 4));
        columnDefList.add(new ColumnDef("strCountry", 4));
        columnDefList.add(new ColumnDef("strState", 4));
        columnDefList.add(new ColumnDef("strCity", 4));
        columnDefList.add(new ColumnDef("strDetailAddr", 4));
        columnDefList.add(new ColumnDef("strPharmacistJson", 4));
        columnDefList.add(new ColumnDef("bOwner", 0));
        columnDefList.add(new ColumnDef("strBirthDate", 4));
        columnDefList.add(new ColumnDef("strFax", 4));
    }

    @Override
    protected void createInsertSql(String colNameSeq,String valPlaceHoldSeq) {
        // REPLACE makes SQLite delete a row that conflicts on a unique or primary key before
        // inserting, so re-inserting a record with the same key overwrites it.
        insertSql = "REPLACE INTO " + tableName + " (" + colNameSeq + ") VALUES(" + valPlaceHoldSeq + ");";
        if(insertSql != null) {
            String TAG = "ClingDbMedicineDoctorUt";
            Logger.info(TAG,"ClingDbMedicineGuardianUtil " + "SQL_INSERT_OR_REPLACE_TO_TABLE != null");
            Logger.info(TAG,"ClingDbMedicineGuardianUtil " + "SQL_INSERT_OR_REPLACE_TO_TABLE is " + insertSql);
        }
    }

    /**
     * Returns only non-owner rows (bOwner 0) with ids of 0 or more. In SQLite, == means the same
     * as =. When nothing matches, the result is null rather than an empty list.
     */
    public ArrayList<MedHealthCare> getAll() {
        ArrayList<MedHealthCare> modelList = null;
        if (isDbReady()) {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();

            String query = String.format("SELECT * FROM %s WHERE nHealthCareId >= 0 and bOwner == 0", tableName);
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            MedHealthCare model = parseCursor(cursor);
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
     * No range check is made on the id, so any value is queried. If several rows share the id, the
     * loop keeps overwriting the result and the last row wins. No match gives null.
     */
    public MedHealthCare getById(int nHealthCareId) {
        MedHealthCare healthCare = null;
        if (isDbReady()) {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();

            String query = String.format(Locale.US, "SELECT * FROM %s WHERE nHealthCareId=%d ", tableName,nHealthCareId);
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            healthCare = parseCursor(cursor);

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return healthCare;
    }
    /**
     * Matches bOwner equal to 1 only, so rows with any other non-zero value are not returned. If
     * several owner rows exist, the last one read is returned.
     */
    public MedHealthCare getOwner() {
        MedHealthCare healthCare = null;
        if (isDbReady()) {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();

            String query = String.format(Locale.US, "SELECT * FROM %s WHERE (bOwner = %d)", tableName,1);
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            healthCare = parseCursor(cursor);

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return  healthCare;
    }
    /**
     * Removes rows with bOwner 0 and keeps every other row, including the owner row that getOwner
     * reads.
     */
    public void deleteNonOwner() {
        if (isDbReady()) {
            try {
                SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
                String sql = String.format(Locale.US, "DELETE FROM %s WHERE (bOwner = 0);", tableName);
                db.execSQL(sql);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the reminder insert, this does not check the id range; only a null record is ignored.
     * SQL errors are printed and swallowed.
     */
    public void insert(MedHealthCare healthCare) {
        if (isDbReady() && healthCare != null) {
            SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
            try {
                // The fifteen values follow defineColumns order, from nHealthCareId through
                // strFax. The owner flag comes twelfth, matching bOwner's position.
                db.execSQL(insertSql, new Object[]{healthCare.getId(), healthCare.getType(), healthCare.getName(), healthCare.getImgUrl(), healthCare.getPhone(), healthCare.getEmail(), healthCare.getZipcode(),
                        healthCare.getCountry(), healthCare.getProvince(), healthCare.getCity(), healthCare.getAddress(), healthCare.getPharmacistJson(), healthCare.getOwner(), healthCare.getBirthDate(), healthCare.getFax()});

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
