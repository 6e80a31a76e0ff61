/*
 * Describes one table column and renders it as the SQL fragment used by CREATE TABLE or when a
 * column is added later. The type code picks the SQL type from SQL_TYPES. The shorter constructors
 * pass false for the key flags and null for the default.
 */
package com.tortavia.clingsdk.model;

/**
 * One column of a BaseDao table. Types: 0 int, 1 long, 2 float, 3 double, 4 text.
 */
public class ColumnDef {
    /**
     * Indexed by the type code: int and long both become INTEGER, float and double both become
     * REAL.
     */
    private static final String[] SQL_TYPES = {"INTEGER", "INTEGER", "REAL", "REAL", "TEXT"};

    public final String name;
    public final int type;
    public final boolean primaryKey;
    public final boolean autoIncrement;
    public final String defaultValue;

    public ColumnDef(String name, int type) {
        this(name, type, false, false, null);
    }

    public ColumnDef(String name, int type, String defaultValue) {
        this(name, type, false, false, defaultValue);
    }

    public ColumnDef(String name, int type, boolean primaryKey, boolean autoIncrement) {
        this(name, type, primaryKey, autoIncrement, null);
    }

    public ColumnDef(String name, int type, boolean primaryKey, boolean autoIncrement, String defaultValue) {
        this.name = name;
        this.type = type;
        this.primaryKey = primaryKey;
        this.autoIncrement = autoIncrement;
        this.defaultValue = defaultValue;
    }

    /** The column as CREATE TABLE takes it; without the key when it is added to a table. */
    public String toSql(boolean withKey) {
        StringBuilder sb = new StringBuilder("\"").append(name).append("\" ")
                .append(SQL_TYPES[type >= 0 && type < SQL_TYPES.length ? type : 4]);
        // SQLite won't add a PRIMARY KEY column through ALTER TABLE ADD COLUMN, so withKey false
        // leaves out the key and AUTOINCREMENT.
        if (primaryKey && withKey) {
            sb.append(" PRIMARY KEY");
            if (autoIncrement) {
                sb.append(" AUTOINCREMENT");
            }
        }
        if (defaultValue != null) {
            // Text defaults are single-quoted with inner quotes doubled, so O'Neil becomes
            // 'O''Neil'; defaults of other types are written unquoted exactly as given.
            sb.append(" DEFAULT ").append(type == 4 ? "'" + defaultValue.replace("'", "''") + "'" : defaultValue);
        }
        return sb.toString();
    }
}
