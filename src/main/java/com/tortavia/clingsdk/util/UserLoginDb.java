/*
 * Keeps saved logins in one SQLite table keyed by username, and checks an AccountInfo to decide
 * whether its login must be renewed. initialize creates the table and has to run first. save
 * merges a new AccountInfo with any stored row before replacing that row, while the update methods
 * change single columns in place. importUsers moves credentials from shared preferences into the
 * table, and applyUserLogin copies a loaded account into AppState. SQL errors from the statements
 * are caught, leaving a null result or no change.
 */
package com.tortavia.clingsdk.util;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.AccountInfo;
import com.tortavia.clingsdk.util.json.JsonUtil;

public class UserLoginDb {
    private static final String TAG = "o";
    private static final String USER_LOGIN_INFO_TABLE = "ClingUserLoginInfoTable";
    /**
     * Four days in seconds: 60 * 60 * 24 * 4 = 345600, compared against DateUtil.getCurrentSeconds
     * minus lastTimestamp.
     */
    private static final long LOGIN_DELTA = 60 * 60 * 24 * 4;

    private UserLoginDb() {

    }

    /**
     * Check if the account lacks a cling id, user id or access token, or its last login is too old
     * 
     * @return Boolean
     */

    public static boolean needsRelogin(AccountInfo acount) {

        boolean bNeedRelogin = false;

        // check if clingid, user id or access token is missing
        if (acount == null || TextUtils.isEmpty(acount.clingId) || acount.userId <= 0
                || acount.accessToken == null || acount.accessToken.length() <= 0) {
            bNeedRelogin = true;
        } else {
            // check if the last login is too old
            long dv = DateUtil.getCurrentSeconds();

            // The comparison is inclusive: a login stamped exactly 345600 seconds ago already
            // needs renewal, while one a second younger does not.
            if ((dv - acount.lastTimestamp) >= LOGIN_DELTA) {
                bNeedRelogin = true;
            }
        }

        return bNeedRelogin;
    }

    /**
     * Check if the account lacks a user id or user profile
     * 
     * @return Boolean
     */

    public static boolean isUserInfoMissing(AccountInfo acount) {

        boolean bMissing = false;

        // An empty profile counts as missing. save stores "" for a null profile, so a row saved
        // without a profile reads back as missing here.
        if (acount == null || acount.userId <= 0 || acount.userProfile == null
                || acount.userProfile.length() <= 0) {
            bMissing = true;
        }
        return bMissing;
    }

    /**
     * Check if the account lacks a user id or request token, or its last login is too old
     * 
     * @return Boolean
     */

    public static boolean isLoginExpired(AccountInfo acount) {

        // Tests requestToken instead of accessToken and does not require a cling id; the age rule
        // is the same as in needsRelogin.
        boolean bNeedRelogin = false;

        // check if user id or request token is missing
        if (acount == null || acount.userId <= 0 || acount.requestToken == null
                || acount.requestToken.length() <= 0) {
            bNeedRelogin = true;
        } else {
            // check if the last login is too old
            long dv = DateUtil.getCurrentSeconds();

            Logger.info(TAG, "jdoe.mlLastLoginTimestamp is " + DateUtil.formatDateTimeSecond(acount.lastTimestamp));

            if ((dv - acount.lastTimestamp) >= LOGIN_DELTA) {
                bNeedRelogin = true;
            }
        }

        return bNeedRelogin;
    }

    /**
     * Copies every login stored in shared preferences into the table and marks as default the one
     * whose name matches the default credentials. Each AccountInfo here sets only username,
     * password and isDefault. save fills its null fields from any existing row with that username.
     */
    public static void importUsers() {
        ClingSharedPreferenceUtil prefs = ClingSharedPreferenceUtil.getInstance();

        Map<String, String> mlsUserLoginName = prefs.getDefaultLoginCredentials();

        String strDefaultUser = null;

        if (mlsUserLoginName != null) {
            strDefaultUser = prefs.getLoginName(mlsUserLoginName);
        }

        // get multiple logins
        Set<Map<String, String>> setMultilogin = prefs.getLoginCredentialSet();

        if (setMultilogin != null && setMultilogin.size() > 0) {
            for (Iterator<Map<String, String>> iterator = setMultilogin.iterator(); iterator.hasNext(); ) {
                Map<String, String> mapAcount = iterator.next();

                if (mapAcount != null) {
                    AccountInfo ainfo = new AccountInfo();

                    ainfo.username = prefs.getLoginName(mapAcount);
                    ainfo.password = prefs.getLoginPass(mapAcount);

                    ainfo.isDefault = strDefaultUser != null && strDefaultUser.equals(ainfo.username) ? 1 : 0;

                    save(ainfo);
                }
            }
        }
        // Runs even when no credentials were found or a save failed silently, so the preference
        // copy is dropped either way.
        prefs.clearLoginNamePass();
    }

    /**
     * username is bound as a parameter, and only the first matching row is read. null comes back
     * for a null username, no row, or an SQL error.
     */
    public static AccountInfo queryByUsername(String username) {
        AccountInfo acounts = null;
        if (username != null) {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
            try {
                String query = String.format("Select * from %s where username = ?", USER_LOGIN_INFO_TABLE);

                final Cursor c = db.rawQuery(query, new String[] { username });

                if (c != null) {

                    if (c.moveToFirst()) {
                        acounts = fromCursor(c);
                    }

                    c.close();
                }
            } catch (final SQLException sqlE) {
                sqlE.printStackTrace();
            }
        }
        return acounts;
    }

    /**
     * Returns the first row with a nonzero isdefault. setDefaultUser does not clear other rows, so
     * keeping a single default needs clearDefaultUser first; otherwise SQLite decides which
     * default row comes first.
     */
    public static AccountInfo getDefaultUser() {

        AccountInfo acounts = null;
        try {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();

            String query = String.format("Select * from %s where isdefault != 0", USER_LOGIN_INFO_TABLE);

            final Cursor c = db.rawQuery(query, null);

            if (c != null) {

                if (c.moveToFirst()) {
                    acounts = fromCursor(c);
                }

                c.close();
            }
        } catch (final SQLException sqlE) {
            sqlE.printStackTrace();
        }
        return acounts;
    }

    public static void setDefaultUser(String strUserName) {

        SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();

        try {
            // Changes nothing if no row has this username, and any failure is swallowed.
            db.execSQL(String.format("UPDATE %s SET %s = 1 "
                    + "WHERE %s = ?", USER_LOGIN_INFO_TABLE, "isdefault",
                        "username"), new Object[] { strUserName });

        } catch (final SQLException e) {

        }
    }

    public static void clearClingId(String strUsername) {
        if (strUsername != null && strUsername.length() > 0) {

            SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();

            try {
                // Empty usernames are skipped here, while clearTokens skips only null. A stored
                // NULL reads back as null through fromCursor, which makes needsRelogin return true
                // for a cleared cling id or access token.
                db.execSQL(String.format("UPDATE %s SET %s = NULL "
                        + "WHERE %s = ?", USER_LOGIN_INFO_TABLE, "clingid",
                            "username"), new Object[] { strUsername });

            } catch (final SQLException e) {

            }
        }
    }

    public static void clearTokens(String strUserName) {
        if (strUserName != null) {
            SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();

            try {
                db.execSQL(String.format("UPDATE %s SET %s = NULL ,%s = NULL WHERE %s = ?", USER_LOGIN_INFO_TABLE,
                        "requesttoken", "accesstoken",
                        "username"), new Object[] { strUserName });

            } catch (final SQLException e) {

            }
        }
    }

    public static void updateClingId(String strUserName, String strClingId) {
        if (strUserName != null) {
            SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();

            try {
                // a null cling id is stored as the text "null"
                db.execSQL(String.format("UPDATE %s SET %s = ? WHERE %s = ?", USER_LOGIN_INFO_TABLE,
                        "clingid",
                        "username"), new Object[] { String.valueOf(strClingId), strUserName });

            } catch (final SQLException e) {

            }
        }
    }

    public static void saveUser(String username,
                                String password,
                                long lastTimestamp,
                                String requestToken,
                                int userId,
                                String accessToken,
                                String clingId,
                                String userProfile,
                                Boolean isDefault) {
        AccountInfo acount = new AccountInfo();
        acount.username = username;
        acount.password = password;
        acount.lastTimestamp = lastTimestamp;
        acount.userProfile = userProfile;
        acount.requestToken = requestToken;
        acount.accessToken = accessToken;
        acount.clingId = clingId;
        acount.userId = userId;
        // isDefault must not be null: booleanValue on a null Boolean throws NullPointerException.
        acount.isDefault = isDefault.booleanValue() ? 1 : 0;
        save(acount);
    }

    public static void save(AccountInfo acount) {
        if (acount != null && acount.username != null) {
            Logger.info(TAG, "UserInfo: save: " + acount.toString());

            // The existing row supplies any field that is null, a lastTimestamp of 0 or less, or a
            // negative userId. A stored accessToken "abc" survives a save with null but is
            // replaced by a save with "". isDefault is never merged, so saving with 0 clears that
            // user's default flag.
            AccountInfo acountExisted = queryByUsername(acount.username);

            if (acountExisted != null) {
                if (acount.password == null) {
                    acount.password = acountExisted.password;
                }
                if (acount.requestToken == null) {
                    acount.requestToken = acountExisted.requestToken;
                }
                if (acount.accessToken == null) {
                    acount.accessToken = acountExisted.accessToken;
                }
                if (acount.clingId == null) {
                    acount.clingId = acountExisted.clingId;
                }
                if (acount.userProfile == null) {
                    acount.userProfile = acountExisted.userProfile;
                }
                if (acount.lastTimestamp <= 0) {
                    acount.lastTimestamp = acountExisted.lastTimestamp;
                }
                if (acount.userId < 0) {
                    acount.userId = acountExisted.userId;
                }
            }
            // Anything still null becomes "", so save itself writes no NULL into these text
            // columns; clearClingId or clearTokens can still put NULL there later.
            if (acount.password == null) {
                acount.password = "";
            }
            if (acount.requestToken == null) {
                acount.requestToken = "";
            }
            if (acount.accessToken == null) {
                acount.accessToken = "";
            }
            if (acount.clingId == null) {
                acount.clingId = "";
            }
            if (acount.userProfile == null) {
                acount.userProfile = "";
            }

            final SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();

            try {
                // REPLACE INTO deletes any row with the same username primary key and inserts a
                // new one, so every column is rewritten from acount.
                db.execSQL("REPLACE INTO "
                        + USER_LOGIN_INFO_TABLE
                        + " (username, password, lastTimestamp, requesttoken, userid, "
                        + "accesstoken, clingid, userprofile, isdefault)"
                        + " VALUES"
                        + "(?,?,?,?,?,"
                        + "?,?,?,"
                        + "?);", new Object[] { acount.username, acount.password, acount.lastTimestamp,
                        acount.requestToken,
                        acount.userId, acount.accessToken, acount.clingId, acount.userProfile,
                        acount.isDefault });

            } catch (final SQLException e) {

            }
        }
    }

    /**
     * Returns null when the table is empty or the query fails, and otherwise the stored usernames.
     * The array is sized from getCount and filled by toArray; username is NOT NULL in
     * createTable's schema, so the null check drops no row made there.
     */
    public static String[] getAllUsernames() {
        String[] arUsername = null;

        List<String> listUsernames = null;

        SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();
        try {
            String query = String.format("Select username from %s", USER_LOGIN_INFO_TABLE);

            final Cursor c = db.rawQuery(query, null);

            if (c != null) {

                if (c.moveToFirst()) {
                    arUsername = new String[c.getCount()];
                    listUsernames = new ArrayList<String>();
                    do {
                        final String username = c.getString(c.getColumnIndex("username"));

                        if (username != null) {
                            listUsernames.add(username);
                        }

                    } while (c.moveToNext());
                }

                c.close();
            }

        } catch (final SQLException sqlE) {
        }

        if (listUsernames != null) {
            arUsername = listUsernames.toArray(arUsername);
        }

        return arUsername;
    }

    /**
     * Copies each non-null field into AppState: requestToken and accessToken to the same-named
     * fields, clingId to serialNumber. userId is copied only when above 0.
     */
    public static void applyUserLogin(AccountInfo softreset_userinfo) {
        if (softreset_userinfo != null) {

            AppState appState = AppState.getInstance();

            // Fields are applied one at a time before the profile is parsed, so a bad profile
            // leaves the tokens and serial number already set. save stores "" for a missing cling
            // id, and that non-null empty string is copied into serialNumber too.
            if (softreset_userinfo.requestToken != null) {
                appState.requestToken = softreset_userinfo.requestToken;
            }

            if (softreset_userinfo.userId > 0) {
                appState.getCachedUserInfo().userId = softreset_userinfo.userId;
            }

            if (softreset_userinfo.accessToken != null) {
                appState.accessToken = softreset_userinfo.accessToken;
            }

            if (softreset_userinfo.clingId != null) {
                appState.serialNumber = softreset_userinfo.clingId;

                GeoUtil.onClingIdChanged(appState.serialNumber);
            }

            if (softreset_userinfo.userProfile != null) {
                // The profile JSON must hold its fields under a top-level "data" object. An empty
                // profile string makes the JSONObject constructor throw. That exception, a "data"
                // value that is not a Map, or any other exception is caught and printed, and the
                // remaining loads and GeoUtil.refreshAll are skipped.
                try {
                    JSONObject json = (new JSONObject(softreset_userinfo.userProfile));

                    Map<String, Object> mapUserInfo = new HashMap<String, Object>();

                    JsonUtil.fillMap(json, mapUserInfo);

                    Map<String, Object> mapInner = (Map<String, Object>)mapUserInfo.get("data");

                    appState.getCachedUserInfo().loadFromMap(mapInner);

                    appState.getSecondaryUserInfo().loadFromMap(mapInner);

                    GeoUtil.refreshAll();

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Columns are read by name, so this needs a "Select *" row that carries every column, as both
     * single-row queries supply.
     */
    private static AccountInfo fromCursor(Cursor c) {

        AccountInfo ai = null;
        if (c != null) {
            ai = new AccountInfo();
            ai.username = c.getString(c.getColumnIndex("username"));
            ai.password = c.getString(c.getColumnIndex("password"));
            ai.lastTimestamp = c.getLong(c.getColumnIndex("lastTimestamp"));
            ai.requestToken = c.getString(c.getColumnIndex("requesttoken"));
            ai.userId = c.getInt(c.getColumnIndex("userid"));
            ai.accessToken = c.getString(c.getColumnIndex("accesstoken"));
            ai.clingId = c.getString(c.getColumnIndex("clingid"));
            ai.userProfile = c.getString(c.getColumnIndex("userprofile"));
            ai.isDefault = c.getInt(c.getColumnIndex("isdefault"));
        }

        return ai;
    }

    /**
     * Must run before the other table methods. Until the table exists, their statements fail into
     * their SQLException handlers, leaving null or no change.
     */
    public static void initialize() {
        Logger.enableTag(TAG);

        SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();

        createTable(db);
    }

    private static void createTable(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS makes repeated calls harmless and leaves an existing table's columns
            // as they are. Defaults are lastTimestamp 0, userid -1 and isdefault 0, and username
            // is the primary key that save's REPLACE INTO relies on.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + USER_LOGIN_INFO_TABLE
                    + "("
                    + "username Varchar NOT NULL PRIMARY KEY,"
                    + "password Varchar,"
                    + "lastTimestamp Long DEFAULT 0,"
                    + "requesttoken Varchar,"
                    + "userid INTEGER DEFAULT -1,"
                    + "accesstoken Varchar,"
                    + "clingid Varchar,"
                    + "userprofile Varchar,"
                    + "isdefault INTEGER DEFAULT 0"
                    + ")");
        } catch (final SQLiteException e) {
        }
    }

    public static void clearDefaultUser() {
        Logger.info(TAG, "UserInfo: clearDefaultUser.");
        final SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();

        try {
            // No WHERE clause, so the flag is cleared on every row.
            db.execSQL(String.format("UPDATE %s SET %s = 0", USER_LOGIN_INFO_TABLE, "isdefault"));

        } catch (final SQLException e) {

        }
    }

}
