/*
 * Keeps guardian contact records in an SQLite table through a lazily created singleton built on
 * BaseDao, converting rows to and from MedHealthCare. This table has no owner column; instead it
 * adds a second email and an email switch at the end. insert binds fourteen values into the
 * REPLACE statement that createInsertSql stores in the static insertSql, in defineColumns order,
 * and clear empties the table. Each database method does nothing, or returns null, while
 * isDbReady() is false.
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

public class MedicineGuardianDb extends BaseDao {

    /**
     * Null until the first getInstance call creates it.
     */
    private static MedicineGuardianDb instance = null;
    /**
     * Static REPLACE statement set by createInsertSql. insert binds fourteen values against it, so
     * it must be set before the first insert.
     */
    private static String insertSql;

    private MedicineGuardianDb() {
    }

    public static MedicineGuardianDb getInstance() {
        if (instance == null) {
            Logger.enableTag("ClingDbMedicineGuardian");
            instance = new MedicineGuardianDb();
        }
        return instance;
    }
    /**
     * Reads fourteen columns by name. nEmailSwitch is read as an int and the rest of the contact
     * fields as strings, and a null cursor gives null.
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
            healthCare.setFax(cursor.getString(cursor.getColumnIndex("strFax")));
            healthCare.setSecondEmail(cursor.getString(cursor.getColumnIndex("strSecondEmail")));
            healthCare.setEmailSwitch(cursor.getInt(cursor.getColumnIndex("nEmailSwitch")));
        }
        return healthCare;
    }
    @Override
    protected String getTableName() {
        return "MedicineGuardian";
    }

    @Override
    protected void defineColumns(ArrayList<ColumnDef> columnDefList) {
        columnDefList.add(new ColumnDef("nHealthCareId",0,true,false));
        columnDefList.add(new ColumnDef("nType",0));
        columnDefList.add(new ColumnDef("strName",4));
        columnDefList.add(new ColumnDef("strImgUrl",4));
        columnDefList.add(new ColumnDef("strPhoneNum",4));
        columnDefList.add(new ColumnDef("strEmail",4));
        columnDefList.add(new ColumnDef("strPostNum",4));
        columnDefList.add(new ColumnDef("strCountry",4));
        columnDefList.add(new ColumnDef("strState",4));
        columnDefList.add(new ColumnDef("strCity",4));
        columnDefList.add(new ColumnDef("strDetailAddr",4));
        columnDefList.add(new ColumnDef("strFax",4));

        columnDefList.add(new ColumnDef("strSecondEmail",4));
        columnDefList.add(new ColumnDef("nEmailSwitch",0));
    }

    @Override
    protected void createInsertSql(String colNameSeq,String valPlaceHoldSeq) {
        // REPLACE overwrites a row that conflicts on a unique or primary key instead of failing,
        // so inserting a guardian again with the same key updates it.
        insertSql = "REPLACE INTO " + tableName + " (" + colNameSeq + ") VALUES(" + valPlaceHoldSeq + ");";
        if(insertSql != null) {
            String TAG = "ClingDbMedicineGuardian";
            Logger.info(TAG,"ClingDbMedicineGuardianUtil " + "SQL_INSERT_OR_REPLACE_TO_TABLE != null");
            Logger.info(TAG,"ClingDbMedicineGuardianUtil " + "SQL_INSERT_OR_REPLACE_TO_TABLE is " + insertSql);
        }
    }

    /**
     * The only filter is an id of 0 or more, so every guardian row with such an id is returned. An
     * empty result gives null, not an empty list.
     */
    public ArrayList<MedHealthCare> getAll() {
        ArrayList<MedHealthCare> modelList = null;
        if (isDbReady()) {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();

            String query = String.format("SELECT * FROM %s WHERE nHealthCareId >= 0", tableName);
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
     * If several rows share the id, the loop overwrites the result each time and the last row
     * wins. No match, or a database that is not ready, gives null.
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
     * Only a null record is skipped; the id is not range-checked. SQL errors are printed and
     * swallowed, so the caller cannot tell whether the write happened.
     */
    public void insert(MedHealthCare healthCare) {
        if ( isDbReady() && healthCare != null) {
            SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
            try {
                // The order must match defineColumns: the address fields, then fax, second email
                // and email switch, with nEmailSwitch last.
                db.execSQL(insertSql, new Object[]{healthCare.getId(),healthCare.getType(), healthCare.getName(), healthCare.getImgUrl(), healthCare.getPhone(),
                        healthCare.getEmail(), healthCare.getZipcode(),healthCare.getCountry(),healthCare.getProvince(),healthCare.getCity(),
                        healthCare.getAddress(),healthCare.getFax(),healthCare.getSecondEmail(),healthCare.getEmailSwitch()});

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Deletes every guardian row regardless of id.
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
