/*
 * Saves workout details as rows of a stamina workout table and reads them back, through the one
 * instance kept by InstanceHolder. saveWorkout opens a transaction on the writable database and
 * calls insertWorkout, which binds every field of the workout against the static insertSql built
 * by createInsertSql. getByWorkoutId and getLatest run a SELECT inside a transaction on the
 * readable database and map the first row with readWorkout. getQuestionAnswers reads only the
 * three question columns. When isReady is false, each public method returns null or an empty list
 * or does nothing, and each SQLException is printed and swallowed.
 */
package com.tortavia.cling.util.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tortavia.clingsdk.database.BaseDao;
import com.tortavia.clingsdk.model.ColumnDef;
import com.tortavia.runmoresdk.model.WorkoutDetail;
import com.tortavia.runmoresdk.util.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class StaminaWorkoutDb extends BaseDao {

    /**
     * Static name returned by getTableName.
     */
    private static String            tableName = "stamina_workout";
    /**
     * Static and shared; null until createInsertSql assigns it.
     */
    private static String            insertSql;
    /**
     * The order here is the binding order. insertWorkout lists its values in exactly this
     * sequence, so adding, removing or moving a column needs the same change there, and a new
     * column also needs a line in readWorkout. "time_start" is the only entry built with the
     * four-argument constructor. Each heart-rate zone takes five columns in a fixed pattern: zone,
     * seconds, hr_min, ptc and hr_max.
     */
    private static final ColumnDef[] columns   = {
            new ColumnDef("user_id", 0),
            new ColumnDef("user_workout_id", 1),
            new ColumnDef("type_id", 4),
            new ColumnDef("flag_calc", 0),
            new ColumnDef("time_start", 1, true, false),
            new ColumnDef("time_end", 1),
            new ColumnDef("time_seconds", 1),
            new ColumnDef("time_seconds_recovery", 1),
            new ColumnDef("stamina_level", 3),
            new ColumnDef("heartrate_max", 0),
            new ColumnDef("heartrate_min", 0),
            new ColumnDef("heartrate_avg", 0),
            new ColumnDef("file_Route_HR_verified", 3),
            new ColumnDef("stamina_max_use", 0),
            new ColumnDef("stamina_aerobic_max_use", 0),
            new ColumnDef("stamina_anaerobic_max_use", 0),
            new ColumnDef("stamina_end", 0),
            new ColumnDef("stamina_aerobic_end", 0),
            new ColumnDef("stamina_anerobic_end", 0),
            new ColumnDef("kcal", 0),
            new ColumnDef("kcal_max", 0),
            new ColumnDef("distance_km", 3),
            new ColumnDef("distance_km_max", 3),
            new ColumnDef("file_pace_mile", 4),
            new ColumnDef("hrZone1", 0),
            new ColumnDef("hrZone1_seconds", 1),
            new ColumnDef("hrZone1_hr_min", 0),
            new ColumnDef("hrZone1_ptc", 3),
            new ColumnDef("hrZone1_hr_max", 0),
            new ColumnDef("hrZone2", 0),
            new ColumnDef("hrZone2_seconds", 1),
            new ColumnDef("hrZone2_hr_min", 0),
            new ColumnDef("hrZone2_ptc", 3),
            new ColumnDef("hrZone2_hr_max", 0),
            new ColumnDef("hrZone3", 0),
            new ColumnDef("hrZone3_seconds", 1),
            new ColumnDef("hrZone3_hr_min", 0),
            new ColumnDef("hrZone3_ptc", 3),
            new ColumnDef("hrZone3_hr_max", 0),
            new ColumnDef("hrZone4", 0),
            new ColumnDef("hrZone4_seconds", 1),
            new ColumnDef("hrZone4_hr_min", 0),
            new ColumnDef("hrZone4_ptc", 3),
            new ColumnDef("hrZone4_hr_max", 0),
            new ColumnDef("hrZone5", 0),
            new ColumnDef("hrZone5_seconds", 1),
            new ColumnDef("hrZone5_hr_min", 0),
            new ColumnDef("hrZone5_ptc", 3),
            new ColumnDef("hrZone5_hr_max", 0),
            new ColumnDef("question_breath", 4),
            new ColumnDef("question_muscle", 4),
            new ColumnDef("question_rpe", 4),
            new ColumnDef("app_version", 4),
            new ColumnDef("pace_avg", 2),
            new ColumnDef("pace_max", 2),
            new ColumnDef("pace_avg_mile", 2),
            new ColumnDef("pace_max_mile", 2),
            new ColumnDef("geo_incline_max", 2),
            new ColumnDef("geo_elevation_gain", 2),
            new ColumnDef("geo_incline_avg", 2),
            new ColumnDef("mission_status", 0),
            new ColumnDef("time_create", 4),
            new ColumnDef("time_edit", 4),
            new ColumnDef("mission_name", 4) };

    /**
     * Private, so InstanceHolder is the only place an instance is made; the constructor does
     * nothing but set up logging.
     */
    private StaminaWorkoutDb(){
        Logger.enableTag("ClingDbUtilStaminaWorkout");
        Logger.logInfo("ClingDbUtilStaminaWorkout", "init");
    }

    public static StaminaWorkoutDb getInstance() {
        return StaminaWorkoutDb.InstanceHolder.instance;
    }
    

    /**
     * Maps the row the cursor points at by column name and leaves the cursor where it is. The
     * query must return every column read here, as SELECT * does. Returns null only for a null
     * cursor.
     */
    private WorkoutDetail readWorkout(Cursor cursor) {
        WorkoutDetail workout = null;
        if (cursor != null) {
            workout = new WorkoutDetail();
            workout.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
            workout.workoutId = cursor.getLong(cursor.getColumnIndex("user_workout_id"));
            workout.typeId = cursor.getString(cursor.getColumnIndex("type_id"));
            workout.flagCalc = cursor.getInt(cursor.getColumnIndex("flag_calc"));
            workout.startMillis = cursor.getLong(cursor.getColumnIndex("time_start"));
            workout.timeEnd = cursor.getString(cursor.getColumnIndex("time_end"));
            workout.seconds = cursor.getLong(cursor.getColumnIndex("time_seconds"));
            workout.secondsRecovery = cursor.getLong(cursor.getColumnIndex("time_seconds_recovery"));
            workout.staminaLevel = cursor.getDouble(cursor.getColumnIndex("stamina_level"));
            workout.heartrateMax = cursor.getInt(cursor.getColumnIndex("heartrate_max"));
            workout.heartrateMin = cursor.getInt(cursor.getColumnIndex("heartrate_min"));
            workout.heartrateAvg = cursor.getInt(cursor.getColumnIndex("heartrate_avg"));
            workout.routeHrVerified = cursor.getString(cursor.getColumnIndex("file_Route_HR_verified"));
            workout.staminaMaxUse = cursor.getInt(cursor.getColumnIndex("stamina_max_use"));
            workout.aerobicMaxUse = cursor.getInt(cursor.getColumnIndex("stamina_aerobic_max_use"));
            workout.anaerobicMaxUse = cursor.getInt(cursor.getColumnIndex("stamina_anaerobic_max_use"));
            workout.staminaEnd = cursor.getInt(cursor.getColumnIndex("stamina_end"));
            workout.aerobicEnd = cursor.getInt(cursor.getColumnIndex("stamina_aerobic_end"));
            workout.anaerobicEnd = cursor.getInt(cursor.getColumnIndex("stamina_anerobic_end"));
            workout.kcal = cursor.getInt(cursor.getColumnIndex("kcal"));
            workout.kcalMax = cursor.getInt(cursor.getColumnIndex("kcal_max"));
            workout.distanceKm = cursor.getDouble(cursor.getColumnIndex("distance_km"));
            workout.distanceKmMax = cursor.getDouble(cursor.getColumnIndex("distance_km_max"));
            workout.paceMile = cursor.getString(cursor.getColumnIndex("file_pace_mile"));
            // The five zone objects are filled the same way, zone1 from the hrZone1 columns
            // through zone5 from hrZone5, with ptc stored in percent.
            workout.zone1.zone = cursor.getInt(cursor.getColumnIndex("hrZone1"));
            workout.zone1.seconds = cursor.getLong(cursor.getColumnIndex("hrZone1_seconds"));
            workout.zone1.hrMin = cursor.getInt(cursor.getColumnIndex("hrZone1_hr_min"));
            workout.zone1.percent = cursor.getDouble(cursor.getColumnIndex("hrZone1_ptc"));
            workout.zone1.hrMax = cursor.getInt(cursor.getColumnIndex("hrZone1_hr_max"));
            workout.zone2.zone = cursor.getInt(cursor.getColumnIndex("hrZone2"));
            workout.zone2.seconds = cursor.getLong(cursor.getColumnIndex("hrZone2_seconds"));
            workout.zone2.hrMin = cursor.getInt(cursor.getColumnIndex("hrZone2_hr_min"));
            workout.zone2.percent = cursor.getDouble(cursor.getColumnIndex("hrZone2_ptc"));
            workout.zone2.hrMax = cursor.getInt(cursor.getColumnIndex("hrZone2_hr_max"));
            workout.zone3.zone = cursor.getInt(cursor.getColumnIndex("hrZone3"));
            workout.zone3.seconds = cursor.getLong(cursor.getColumnIndex("hrZone3_seconds"));
            workout.zone3.hrMin = cursor.getInt(cursor.getColumnIndex("hrZone3_hr_min"));
            workout.zone3.percent = cursor.getDouble(cursor.getColumnIndex("hrZone3_ptc"));
            workout.zone3.hrMax = cursor.getInt(cursor.getColumnIndex("hrZone3_hr_max"));
            workout.zone4.zone = cursor.getInt(cursor.getColumnIndex("hrZone4"));
            workout.zone4.seconds = cursor.getLong(cursor.getColumnIndex("hrZone4_seconds"));
            workout.zone4.hrMin = cursor.getInt(cursor.getColumnIndex("hrZone4_hr_min"));
            workout.zone4.percent = cursor.getDouble(cursor.getColumnIndex("hrZone4_ptc"));
            workout.zone4.hrMax = cursor.getInt(cursor.getColumnIndex("hrZone4_hr_max"));
            workout.zone5.zone = cursor.getInt(cursor.getColumnIndex("hrZone5"));
            workout.zone5.seconds = cursor.getLong(cursor.getColumnIndex("hrZone5_seconds"));
            workout.zone5.hrMin = cursor.getInt(cursor.getColumnIndex("hrZone5_hr_min"));
            workout.zone5.percent = cursor.getDouble(cursor.getColumnIndex("hrZone5_ptc"));
            workout.zone5.hrMax = cursor.getInt(cursor.getColumnIndex("hrZone5_hr_max"));
            workout.breathQuestion = cursor.getString(cursor.getColumnIndex("question_breath"));
            workout.muscleQuestion = cursor.getString(cursor.getColumnIndex("question_muscle"));
            workout.rpeQuestion = cursor.getString(cursor.getColumnIndex("question_rpe"));
            workout.appVersion = cursor.getString(cursor.getColumnIndex("app_version"));
            workout.paceAvg = cursor.getFloat(cursor.getColumnIndex("pace_avg"));
            workout.paceMax = cursor.getFloat(cursor.getColumnIndex("pace_max"));
            workout.paceAvgMile = cursor.getFloat(cursor.getColumnIndex("pace_avg_mile"));
            workout.paceMaxMile = cursor.getFloat(cursor.getColumnIndex("pace_max_mile"));
            workout.inclineMax = cursor.getFloat(cursor.getColumnIndex("geo_incline_max"));
            workout.elevationGain = cursor.getFloat(cursor.getColumnIndex("geo_elevation_gain"));
            workout.inclineAvg = cursor.getFloat(cursor.getColumnIndex("geo_incline_avg"));
            workout.missionStatus = cursor.getInt(cursor.getColumnIndex("mission_status"));
            workout.timeCreate = cursor.getString(cursor.getColumnIndex("time_create"));
            workout.timeEdit = cursor.getString(cursor.getColumnIndex("time_edit"));
            workout.missionName = cursor.getString(cursor.getColumnIndex("mission_name"));
        }

        return workout;
    }

    private void insertWorkout(SQLiteDatabase db, WorkoutDetail workoutDetail) {
        // A null database or workout writes nothing.
        if (db != null && workoutDetail != null) {
            try {
                // Values are bound by position against the columns array order. SQLExceptions are
                // caught here, so they never reach saveWorkout's own catch block.
                db.execSQL(insertSql, new Object[]{
                        workoutDetail.userId, workoutDetail.workoutId, workoutDetail.typeId, workoutDetail.flagCalc, workoutDetail.startMillis, workoutDetail.timeEnd, workoutDetail.seconds, workoutDetail.secondsRecovery, workoutDetail.staminaLevel, workoutDetail.heartrateMax, workoutDetail.heartrateMin, workoutDetail.heartrateAvg, workoutDetail.routeHrVerified, workoutDetail.staminaMaxUse, workoutDetail.aerobicMaxUse, workoutDetail.anaerobicMaxUse, workoutDetail.staminaEnd, workoutDetail.aerobicEnd, workoutDetail.anaerobicEnd, workoutDetail.kcal, workoutDetail.kcalMax, workoutDetail.distanceKm, workoutDetail.distanceKmMax, workoutDetail.paceMile, workoutDetail.zone1.zone, workoutDetail.zone1.seconds, workoutDetail.zone1.hrMin, workoutDetail.zone1.percent, workoutDetail.zone1.hrMax, workoutDetail.zone2.zone, workoutDetail.zone2.seconds, workoutDetail.zone2.hrMin, workoutDetail.zone2.percent, workoutDetail.zone2.hrMax, workoutDetail.zone3.zone, workoutDetail.zone3.seconds, workoutDetail.zone3.hrMin, workoutDetail.zone3.percent, workoutDetail.zone3.hrMax, workoutDetail.zone4.zone, workoutDetail.zone4.seconds, workoutDetail.zone4.hrMin, workoutDetail.zone4.percent, workoutDetail.zone4.hrMax, workoutDetail.zone5.zone, workoutDetail.zone5.seconds, workoutDetail.zone5.hrMin, workoutDetail.zone5.percent, workoutDetail.zone5.hrMax, workoutDetail.breathQuestion, workoutDetail.muscleQuestion, workoutDetail.rpeQuestion, workoutDetail.appVersion, workoutDetail.paceAvg, workoutDetail.paceMax, workoutDetail.paceAvgMile, workoutDetail.paceMaxMile, workoutDetail.inclineMax, workoutDetail.elevationGain, workoutDetail.inclineAvg, workoutDetail.missionStatus, workoutDetail.timeCreate, workoutDetail.timeEdit, workoutDetail.missionName
                });
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }

    public WorkoutDetail getByWorkoutId(int workoutId) {
        WorkoutDetail workoutDetail = null;
        if (this.isReady()) {
            // Locale.US keeps %d as ASCII digits on any device locale. Example: workoutId 42
            // formats to "SELECT * FROM <table> where user_workout_id = 42;". Since the id is an
            // int, only digits and a minus sign reach the SQL text.
            String sql = String.format(Locale.US, "SELECT * FROM %s where user_workout_id = %d;", new Object[]{this.table, Integer.valueOf(workoutId)});
            SQLiteDatabase db = this.getReadableDb();
            if (db != null) {
                try {
                    // The read runs inside a transaction on the readable handle, which is marked
                    // successful and then ended in finally. Only the first returned row is mapped;
                    // with no match the result stays null.
                    db.beginTransaction();
                    Cursor cursor = db.rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            workoutDetail = this.readWorkout(cursor);
                        }

                        cursor.close();
                    }

                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }

        return workoutDetail;
    }

    public void saveWorkout(WorkoutDetail workout) {
        if (this.isReady()) {
            SQLiteDatabase db = this.getWritableDb();
            if (db != null) {
                try {
                    db.beginTransaction();
                    // A null workout still begins and commits an empty transaction.
                    if (db != null && workout != null) {
                        this.insertWorkout(db, workout);
                    }

                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }

    }

    @Override
    protected void createInsertSql(String fields, String placeholdersString) {
        // insertSql is static and is only assigned here, so insertWorkout depends on createInsertSql
        // having run first. With REPLACE, a row that conflicts on a unique or primary-key column
        // is deleted and the new one inserted, so saving again overwrites every column instead of
        // failing.
        insertSql = "Replace into " + this.table + " (" + fields + ")  Values (" + placeholdersString + ");";
    }

    @Override
    protected void defineColumns(ArrayList<ColumnDef> cols) {
        for (ColumnDef col : columns) {
            cols.add(col);
        }

    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    public ArrayList<String> getQuestionAnswers(int workoutId) {
        // Never returns null: the list is empty, or it holds three entries in fixed order breath,
        // muscle, rpe, where the last two may be null or empty. Example: stored breath "2", muscle
        // null and rpe "5" give ["2", null, "5"]; an empty breath answer gives [].
        ArrayList<String> answers = new ArrayList<>();
        String value = null;
        String valueMuscle = null;
        String valueRpe = null;
        if (this.isReady()) {
            // Selects only the three question columns, so the cursor is read directly instead of
            // through readWorkout, which expects every column.
            String sql = String.format(Locale.US, "SELECT question_breath, question_muscle, question_rpe FROM %s where user_workout_id = %d;", new Object[]{this.table, Integer.valueOf(workoutId)});
            SQLiteDatabase db = this.getReadableDb();
            if (db != null) {
                try {
                    db.beginTransaction();
                    Cursor cursor = db.rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            value = cursor.getString(cursor.getColumnIndex("question_breath"));
                            valueMuscle = cursor.getString(cursor.getColumnIndex("question_muscle"));
                            valueRpe = cursor.getString(cursor.getColumnIndex("question_rpe"));
                        }

                        cursor.close();
                    }

                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }

        // The muscle and RPE answers are only returned when a breath answer exists
        if (!TextUtils.isEmpty(value)) {
            answers.add(value);
        }

        if (!TextUtils.isEmpty(value)) {
            answers.add(valueMuscle);
        }

        if (!TextUtils.isEmpty(value)) {
            answers.add(valueRpe);
        }

        return answers;
    }

    public WorkoutDetail getLatest() {
        WorkoutDetail workoutDetail = null;
        if (this.isReady()) {
            // Descending time_start with LIMIT 1 returns at most the row with the largest start
            // time; an empty table leaves the result null.
            String sql = String.format(Locale.US, "SELECT * FROM %s ORDER BY time_start DESC limit 1;", new Object[]{this.table});
            SQLiteDatabase db = this.getReadableDb();
            if (db != null) {
                try {
                    db.beginTransaction();
                    Cursor cursor = db.rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            workoutDetail = this.readWorkout(cursor);
                        }

                        cursor.close();
                    }

                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }

        return workoutDetail;
    }

    /**
     * The JVM initializes this holder, and so builds the single instance, on the first getInstance
     * call, once and thread-safely.
     */
    private static class InstanceHolder {
        static StaminaWorkoutDb instance = new StaminaWorkoutDb();
    }
}
