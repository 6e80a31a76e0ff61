package com.tortavia.clingsdk.database;

import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.model.ColumnDef;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;

/**
 * A table in ClingDatabase's file, one per user like ClingDatabase's own tables: its name is
 * getTableName() followed by the user id. The table is created on first use and again after the
 * user or the database instance changes; a table that ClingDatabase made first gets the columns it lacks. createInsertSql
 * then gets the column list and one "?" per column.
 */
public abstract class BaseDao {
    protected String tableName;
    /** The same name as tableName: ClingBindDao, FoundDevicesDb and StaminaWorkoutDb read it under this name. */
    protected String table;
    /** The database the table was made in: a new one (after resetInstance) gets the table again. */
    private ClingDatabase madeIn;

    protected BaseDao() {
    }

    /** DailyGoalDao passes false and makes its table itself (initTable()). */
    protected BaseDao(boolean initNow) {
    }

    protected abstract String getTableName();

    protected abstract void defineColumns(ArrayList<ColumnDef> columns);

    protected abstract void createInsertSql(String columns, String placeholders);

    private String currentName() {
        int suffix = ClingSdk.runMode == 2 ? 1000 : AppState.getInstance().getUserId();
        return suffix > 0 ? getTableName() + suffix : null;
    }

    /** Creates the table for the current user if it isn't there yet. */
    protected synchronized void init() {
        String name = currentName();
        if (name == null || (name.equals(tableName) && madeIn == ClingDatabase.getInstance())) {
            return;
        }
        // The helper's readable database is its writable one; getWritableDatabase would wait
        // forever on a transaction this thread holds (a DAO's batch save that makes its table).
        SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
        if (db == null) {
            return;
        }
        ArrayList<ColumnDef> columns = new ArrayList<ColumnDef>();
        defineColumns(columns);
        StringBuilder defs = new StringBuilder();
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (ColumnDef col : columns) {
            String sep = defs.length() > 0 ? ", " : "";
            defs.append(sep).append(col.toSql(true));
            names.append(sep).append('"').append(col.name).append('"');
            marks.append(sep).append('?');
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (" + defs + ");");
        for (ColumnDef col : columns) {
            if (!ClingDatabase.getInstance().columnExists(db, name, col.name)) {
                db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + col.toSql(false) + ";");
            }
        }
        tableName = name;
        table = name;
        madeIn = ClingDatabase.getInstance();
        createInsertSql(names.toString(), marks.toString());
    }

    protected void initTable() {
        init();
    }

    public boolean isTableReady() {
        init();
        return tableName != null && tableName.equals(currentName());
    }

    public boolean isDbReady() {
        return isTableReady();
    }

    public boolean isReady() {
        return isTableReady();
    }

    public boolean isAvailable() {
        return isTableReady();
    }

    public boolean isOpen() {
        return isTableReady();
    }

    public boolean isInitialized() {
        return isTableReady();
    }

    protected SQLiteDatabase getDatabase() {
        return ClingDatabase.getInstance().getWritableDatabase();
    }

    protected SQLiteDatabase getWritableDb() {
        return getDatabase();
    }

    protected SQLiteDatabase getReadableDb() {
        return ClingDatabase.getInstance().getReadableDatabase();
    }
}
