/*
 * Stores medication-taking records per user in the MedecineHistory table and reads them back as
 * PillHistoryModel objects. Each row holds a reminder id, a finished flag, the pill time
 * (timestampnew) and the start of that day. It also packs the pills taken into one comma-separated
 * text column, which save writes and fromCursor parses back. getByUser, getByTimeRange and
 * getByKey query through ClingDatabase's readable handle, while save, markFinished and
 * deleteByUser write through its writable handle. save skips records whose reminder id is zero or
 * below, and both list queries filter such rows out. While isInitialized() is false, the queries
 * return their empty result (an empty list, null or false) and the writes do nothing.
 */
package com.tortavia.clingsdk.database2;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.database.BaseDao;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.ColumnDef;
import com.tortavia.clingsdk.model.PillHistoryModel;
import com.tortavia.clingsdk.model.PillInfoModel;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class MedecineHistoryDb extends BaseDao {
    /**
     * Shared by every save call; createInsertSql assigns it.
     */
    private static String insertSql;
    private static final String TAG = MedecineHistoryDb.class.getSimpleName();

    private MedecineHistoryDb() {
        Logger.enableTag(TAG);
    }

    private static class InstanceHolder {
        /**
         * Created once, on the first getInstance call, through thread-safe class initialization.
         */
        public static MedecineHistoryDb instance = new MedecineHistoryDb();
    }

    public static MedecineHistoryDb getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Reads the row the cursor currently points at; the column names must match those in
     * defineColumns, and userid and daybegintime are not copied into the model.
     */
    private PillHistoryModel fromCursor(Cursor cursor) {
        PillHistoryModel model = null;

        if (cursor != null) {
            model = new PillHistoryModel();

            model.setTimeStamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
            model.setPillTimeStamp(cursor.getLong(cursor.getColumnIndex("timestampnew")));
            model.setReminderId(cursor.getInt(cursor.getColumnIndex("remindid")));
            model.setFinished(cursor.getInt(cursor.getColumnIndex("isfinished")) > 0);

            // parse pills detail
            String pillDetail = cursor.getString(cursor.getColumnIndex("pillsdetail"));
            // Example: "3,1.000000,30.000000,28.000000" splits into four fields and gives one pill
            // with id 3, times 1.0, total 30.0 and remaining 28.0. An empty string or the single
            // value "0" splits into one field, fails the multiple-of-four check and leaves
            // pillsDetail unset. A non-numeric field throws NumberFormatException, which the
            // callers' SQLException handlers do not catch.
            String[] eachPillDetail = pillDetail.split(",");
            if (eachPillDetail != null && eachPillDetail.length > 0) {
                if (eachPillDetail.length % 4 == 0) {
                    // read each pill information
                    ArrayList<PillInfoModel> pillList = new ArrayList<PillInfoModel>();
                    int eachPillInfoStart = 0;
                    while (eachPillInfoStart < eachPillDetail.length) {
                        PillInfoModel pill = new PillInfoModel();
                        // Each group of four fields is pill id, times, total number and remaining
                        // number, the same order save writes them in.
                        pill.setPillId(Integer.valueOf(eachPillDetail[eachPillInfoStart + 0]));
                        pill.setTimes(Float.valueOf(eachPillDetail[eachPillInfoStart + 1]));
                        pill.setTotalNumber(Float.valueOf(eachPillDetail[eachPillInfoStart + 2]));
                        pill.setRemainNumber(Float.valueOf(eachPillDetail[eachPillInfoStart + 3]));
                        pillList.add(pill);

                        eachPillInfoStart += 4;
                    } // while

                    model.setPillsDetail(pillList);
                } // if
            } // if
        } // if

        return model;
    }

    /**
     * Always returns a list, empty when nothing matches or the DAO is not initialized, ordered
     * newest pill time first.
     */
    public ArrayList<PillHistoryModel> getByUser(int userId) {
        ArrayList<PillHistoryModel> list = new ArrayList<PillHistoryModel>();

        if (isInitialized()) {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
            String sql = String.format(Locale.US, "SELECT * FROM %s WHERE "
                    + "( remindid >0 AND userid = %d ) Order by timestampnew desc", tableName, userId);

            try {
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            PillHistoryModel model = fromCursor(cursor);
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

    /**
     * Has only an upper bound: it returns rows with a pill time above zero and strictly before
     * endTime. They come latest day first and earliest pill time first within a day. For example,
     * rows at day2 20:00, day2 08:00 and day1 08:00 come back as day2 08:00, day2 20:00, day1
     * 08:00.
     */
    public ArrayList<PillHistoryModel> getByTimeRange(long endTime, int userId) {
        ArrayList<PillHistoryModel> list = new ArrayList<PillHistoryModel>();

        if (isInitialized()) {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
            String sql = String.format(Locale.US, "SELECT * FROM %s WHERE "
                            + "( remindid >0 AND timestampnew >0 AND timestampnew <%d AND userid = %d)"
                            + " Order by daybegintime desc, timestampnew asc",
                    tableName, endTime, userId);

            try {
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            PillHistoryModel model = fromCursor(cursor);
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
        return "MedecineHistory";
    }

    @Override
    protected void createInsertSql(String columns, String params) {
        insertSql = "REPLACE INTO " + tableName + " (" + columns + ") VALUES(" + params + ");";

        if (insertSql != null) {
            Logger.info(TAG, "ClingDbMedecineHisUtil SQL_INSERT_OR_REPLACE_TO_TABLE != null");
            Logger.info(TAG, "ClingDbMedecineHisUtil SQL_INSERT_OR_REPLACE_TO_TABLE is " + insertSql);
        }
    }

    @Override
    protected void defineColumns(ArrayList<ColumnDef> schema) {
        // The order of these columns fixes the order of the values bound in save.
        schema.add(new ColumnDef("timestamp", 1, true, false));
        schema.add(new ColumnDef("daybegintime", 1));
        schema.add(new ColumnDef("remindid", 0, false, false));
        schema.add(new ColumnDef("isfinished", 0, "0"));
        schema.add(new ColumnDef("pillsdetail", 4, "0"));
        schema.add(new ColumnDef("userid", 0, "0"));
        schema.add(new ColumnDef("timestampnew", 1, "0"));
    }

    /**
     * Does nothing for a null model or a reminder id of zero or below; the stored userid comes
     * from the argument.
     */
    public void save(PillHistoryModel model, int userId) {
        if (isInitialized()) {
            if (model != null) {
                if (model.getReminderId() > 0) {
                    SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();

                    // pills detail is stored as comma separated groups of four values
                    StringBuilder pillInfoStr = new StringBuilder();
                    // Two pills give
                    // "3,1.000000,30.000000,28.000000,5,0.500000,10.000000,9.500000". %f writes
                    // six decimals, and Locale.US forces a '.' separator so Float.valueOf in
                    // fromCursor can parse them back. A null or empty list stores an empty string.
                    if (model.getPillsDetail() != null
                            && model.getPillsDetail().size() > 0) {
                        for (int i = 0; i < model.getPillsDetail().size(); i++) {
                            PillInfoModel info = model.getPillsDetail().get(i);

                            // The two branches differ only in the final value, which the last pill
                            // writes without a trailing comma.
                            if (i != (model.getPillsDetail().size() - 1)) {
                                pillInfoStr.append(String.format(Locale.US, "%d,", info.getPillId()));
                                pillInfoStr.append(String.format(Locale.US, "%f,", info.getTimes()));
                                pillInfoStr.append(String.format(Locale.US, "%f,", info.getTotalNumber()));
                                pillInfoStr.append(String.format(Locale.US, "%f,", info.getRemainNumber()));
                            } else {
                                pillInfoStr.append(String.format(Locale.US, "%d,", info.getPillId()));
                                pillInfoStr.append(String.format(Locale.US, "%f,", info.getTimes()));
                                pillInfoStr.append(String.format(Locale.US, "%f,", info.getTotalNumber()));
                                pillInfoStr.append(String.format(Locale.US, "%f", info.getRemainNumber()));
                            }
                        }
                    }

                    try {
                        // daybegintime is derived from the pill time, not from the timestamp
                        // column, so getByTimeRange groups rows by the day the pill was due.
                        db.execSQL(insertSql, new Object[]{
                                model.getTimeStamp(),
                                DateUtil.getDayBeginTime(model.getPillTimeStamp()),
                                model.getReminderId(),
                                model.isFinished() ? 1 : 0,
                                pillInfoStr.toString(),
                                userId,
                                model.getPillTimeStamp(),
                        });
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Loads the row by pill time, reminder and user, sets it finished and writes it back through
     * save's REPLACE. It returns true whenever the row was found, even if save then skips the
     * write or the write fails.
     */
    public boolean markFinished(long timeStamp, int reminderId, int userId) {
        PillHistoryModel model = getByKey(timeStamp, reminderId, userId);
        if (model != null) {
            model.setFinished(true);
            save(model, userId);
            return true;
        }
        return false;
    }

    /**
     * timeStamp is compared with timestampnew, the pill time, not with the timestamp column. When
     * several rows match, the last one the cursor visits is returned; with no match the result is
     * null.
     */
    public PillHistoryModel getByKey(long timeStamp, int reminderId, int userId) {
        PillHistoryModel model = null;

        if (isInitialized()) {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
            String sql = String.format(Locale.US, "SELECT * FROM %s WHERE ( timestampnew=%d AND remindid=%d AND userid=%d)",
                    tableName, timeStamp, reminderId, userId);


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
     * Removes every history row for the user in one statement; SQL errors are printed and ignored.
     */
    public void deleteByUser(int userId)
    {
        if (isInitialized()) {
            try {
                String sql = String.format(Locale.US,"DELETE FROM %s " +
                        "WHERE userid = %d ;", tableName, userId);
                SQLiteDatabase db=ClingDatabase.getInstance().getWritableDatabase();
                db.execSQL(sql);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }

        }
    }


}
