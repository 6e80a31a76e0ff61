/*
 * Stores and looks up QR-code records keyed by device MAC address in a SQLite table. The singleton
 * creates the table on first use. findByMac and saveRecord both normalise the address by removing
 * colons and upper-casing it, so "aa:bb:cc" and "AABBCC" refer to the same row.
 */
package com.tortavia.cling.util;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.tortavia.cling.model.WechatQrCode;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.util.AppState;

import java.util.Locale;

public class MacUrlStore {
    private final String logTag;

    /**
     * Static and set only by setupTableNames; isInitialized treats a non-null name as ready.
     */
    private static String tableName;
    private static String insertSql;

    private static class InstanceHolder {
        public static MacUrlStore instance = new MacUrlStore();
    }

    private MacUrlStore() {
        logTag = MacUrlStore.class.getSimpleName();
        LogUtil.trace(logTag);

        init();
    }

    public static MacUrlStore getInstance() {
        return InstanceHolder.instance;
    }

    private void init() {
        LogUtil.trace(logTag);
        setupTableNames();

        SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
        createTable(db);
    }

    private void setupTableNames() {
        LogUtil.trace(logTag);
        AppState.getInstance().getCurrentUserId();

        tableName = "ClingMacUrlTable";
        // REPLACE INTO overwrites any existing row with a matching mac primary key. Saving the
        // same address twice therefore keeps one row holding the latest values.
        insertSql = "REPLACE INTO " + tableName + " (mac, url, imgdata, imgname) VALUES(?,?,?,?);";
    }

    private boolean isInitialized() {
        return tableName != null;
    }

    public WechatQrCode findByMac(String mac) {
        WechatQrCode wechatQrCode = null;

        if (mac != null)
            mac = mac.replace(":", "");

        if (isInitialized() && mac != null) {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
            // mac is the primary key, so at most one row matches, and only the first row is read.
            Cursor c = db.rawQuery(String.format(Locale.US, "SELECT * FROM %s WHERE (mac=?);", tableName),
                    new String[]{mac.toUpperCase()});

            if (c != null) {
                if (c.moveToFirst()) {
                    wechatQrCode = new WechatQrCode();
                    wechatQrCode.mac = c.getString(c.getColumnIndex("mac"));
                    wechatQrCode.qrcode = c.getString(c.getColumnIndex("url"));
                    wechatQrCode.imgData = c.getString(c.getColumnIndex("imgdata"));
                    wechatQrCode.file = c.getString(c.getColumnIndex("imgname"));
                }

                c.close();
            }
        }

        return wechatQrCode;
    }

    public void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName
                + "(mac Varchar PRIMARY KEY,"
                + "url Varchar,"
                + "imgdata Varchar,"
                + "imgname Varchar)";

        try {
            // IF NOT EXISTS makes repeated calls harmless. Any SQLiteException is swallowed, so a
            // failure here shows up only when later queries or inserts fail.
            db.execSQL(sql);
        } catch (SQLiteException e) {
        }
    }

    public boolean saveRecord(WechatQrCode qrcode) {
        Boolean result = false;

        if (isInitialized() && qrcode != null && qrcode.mac != null) {
            try {
                // Null fields are stored as empty strings, so a later findByMac returns "" rather
                // than null for them.
                String url = (qrcode.qrcode != null ? qrcode.qrcode : "");
                String imgData = (qrcode.imgData != null ? qrcode.imgData : "");
                String file = (qrcode.file != null ? qrcode.file : "");

                SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
                db.execSQL(insertSql, new Object[]{qrcode.mac.replace(":", "").toUpperCase(), url, imgData, file});
                result = true;
            } catch (SQLException e) {
            }
        }

        // False when the store is not initialised, when qrcode or its mac is null, or when the
        // write throws SQLException.
        return result;
    }
}
