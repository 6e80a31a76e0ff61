/*
 * Stores one DailyGoal row per day in the table cling_daily_goal_, keyed by the daytime column.
 * The overridden hooks give the base class the table name, the column list and the SQL text.
 * saveGoals writes a batch in one transaction through saveGoal, and hasGoal and getGoal snap any
 * timestamp to its day's begin time before matching. Each query returns 0, false or null when the
 * table is not ready, and SQL errors are printed and swallowed.
 */
package com.tortavia.clingsdk.util;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.database.BaseDao;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.ColumnDef;
import com.tortavia.clingsdk.model.DailyGoal;

import java.util.ArrayList;
import java.util.List;

public class DailyGoalDao extends BaseDao
{
  private static final String TAG = "f";
  /**
   * Set in createInsertSql; saveGoal binds daytime, sleepgoal, stepsgoal, caloriesgoal, restHrGoal
   * in that order, so the cols string must list columns in the same order.
   */
  private String insertStatement = null;
  /**
   * Unlike insertStatement, this binds daytime last, after the four goal values.
   */
  private String insertGoalStatement = null;
  /**
   * Binds the four goal values first and the daytime key last, in the where clause.
   */
  private String updateSql = null;

  private DailyGoalDao()
  {
    super(false);
    Logger.enableTag(TAG);
    initTable();
  }

  public static DailyGoalDao getInstance() {
    return DailyGoalHolder.getInstance();
  }

  /**
   * BETWEEN is inclusive at both ends and the bounds are used as given, not snapped to day starts;
   * countInRange(100, 200) counts rows with daytime 100 through 200.
   */
  public int countInRange(long minDay, long maxDay) {
    int count = 0;
    if (!isTableReady()) {
      return count;
    }
    String sql = "Select Count(1) from " + tableName + " where " + "daytime" + " Between " + minDay + " And " + maxDay;
    SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
    try {
      android.database.Cursor cursor = db.rawQuery(sql, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          count = cursor.getInt(0);
        }
        cursor.close();
      }
    }
    catch (SQLException ex) {
      ex.printStackTrace();
    }
    return count;
  }

  /**
   * Reads the row the cursor already points at, so the caller must move it first; a null cursor
   * gives null. daytime is read with getInt although saveGoal binds it as a Long.
   */
  public DailyGoal cursorToGoal(android.database.Cursor cursor) {
    DailyGoal goal = null;
    if (cursor != null) {
      goal = new DailyGoal();
      goal.dayTime = cursor.getInt(cursor.getColumnIndex("daytime"));
      goal.sleepGoal = cursor.getInt(cursor.getColumnIndex("sleepgoal"));
      goal.stepGoal = cursor.getInt(cursor.getColumnIndex("stepsgoal"));
      goal.calorieGoal = cursor.getInt(cursor.getColumnIndex("caloriesgoal"));
      goal.restHrGoal = cursor.getInt(cursor.getColumnIndex("restHrGoal"));
    }
    return goal;
  }

  /**
   * Takes the database from the caller so saveGoals can run it inside its transaction. dayTime is
   * stored as given; hasGoal and getGoal only find it if it equals a day begin time from
   * DateUtil.getDayBeginTime.
   */
  public void saveGoal(SQLiteDatabase db, DailyGoal goal) {
    if ((goal == null) || (!isTableReady())) {
      return;
    }
    try {
      db.execSQL(this.insertStatement, new Object[] { Long.valueOf(goal.dayTime), Integer.valueOf(goal.sleepGoal), Integer.valueOf(goal.stepGoal), Integer.valueOf(goal.calorieGoal), Integer.valueOf(goal.restHrGoal) });
    }
    catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  @Override
  protected void createInsertSql(String cols, String valuesSql) {
    this.insertStatement = ("REPLACE INTO " + this.tableName + " (" + cols + ") VALUES(" + valuesSql + ");");
    this.insertGoalStatement = ("REPLACE INTO " + this.tableName + " (sleepgoal, stepsgoal, caloriesgoal, restHrGoal, daytime)  VALUES(?,?,?,?,?)");
    this.updateSql = ("UPDATE " + this.tableName + " set " + "sleepgoal" + "=?, " + "stepsgoal" + "=?, " + "caloriesgoal" + "=?, " + "restHrGoal" + "=?  " + "where " + "daytime" + "=?");
  }

  @Override
  protected void defineColumns(ArrayList<ColumnDef> columns) {
    columns.add(new ColumnDef("daytime", 0, true, false, "0"));
    columns.add(new ColumnDef("sleepgoal", 0, "0"));
    columns.add(new ColumnDef("stepsgoal", 0));
    columns.add(new ColumnDef("caloriesgoal", 0));
    columns.add(new ColumnDef("restHrGoal", 0));
  }

  @Override
  protected String getTableName()
  {
    return "cling_daily_goal_";
  }

  /**
   * One transaction for the batch: saveGoal catches its own SQLException so one bad row does not
   * stop the rest, while any other exception skips setTransactionSuccessful and endTransaction
   * rolls back every row.
   */
  public void saveGoals(List<DailyGoal> goals) {
    if ((goals == null) || (goals.size() <= 0)) {
      return;
    }
    SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
    try {
      db.beginTransaction();
      for (DailyGoal goal : goals) {
        saveGoal(db, goal);
      }
      db.setTransactionSuccessful();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      db.endTransaction();
    }
  }

  /**
   * True when at least one row has daytime equal to the begin time of the day holding timeStamp.
   */
  public boolean hasGoal(long timeStamp) {
    boolean has = false;
    if (!isTableReady()) {
      return has;
    }
    String sql = "Select Count(1) from " + tableName + " where " + "daytime" + "=" + DateUtil.getDayBeginTime(timeStamp);
    SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
    try {
      android.database.Cursor cursor = db.rawQuery(sql, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          has = cursor.getInt(0) > 0;
        }
        cursor.close();
      }
    }
    catch (SQLException ex) {
      ex.printStackTrace();
    }
    return has;
  }

  /**
   * Snaps timeStamp to its day begin time and returns the first matching row, or null when there
   * is none.
   */
  public DailyGoal getGoal(long timeStamp) {
    DailyGoal goal = null;
    if (!isTableReady()) {
      return goal;
    }
    long dayBeginTime = DateUtil.getDayBeginTime(timeStamp);
    String sql = "Select * from " + tableName + " where " + "daytime" + "=" + dayBeginTime;
    SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
    try {
      android.database.Cursor cursor = db.rawQuery(sql, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          goal = cursorToGoal(cursor);
        }
        cursor.close();
      }
    }
    catch (SQLException ex) {
      ex.printStackTrace();
    }
    return goal;
  }

  /**
   * Lazy holder: the DAO and its table set-up are created on the first getInstance call.
   */
  private static class DailyGoalHolder
  {
    static DailyGoalDao instance;

    static DailyGoalDao getInstance()
    {
      if (instance == null)
        instance = new DailyGoalDao();
      return instance;
    }
  }
}
