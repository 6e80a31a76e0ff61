/*
 * Keeps a chat history table in the app's SQLite database, each row holding a user id, a time, a
 * name, an avatar and the last message. Writes enter through addFromNotice, addFromUserInfo or
 * addMsgUser, which wrap the data in a ChatSession and hand it to insertMsgUser. Reads go through
 * loadMsgHistory, which maps rows back with readUserFromCursor. loadMsgHistoryFor first collects
 * ids with collectNewMsgUserIds, then filters the history with getMsgsByUserIds. One shared
 * instance serves all callers, and every write and query first checks BaseDao's isReady(), doing
 * nothing or returning null when it is false.
 */
package com.tortavia.cling.util;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.cling.model.community.ChatSession;
import com.tortavia.cling.model.community.ContactInfo;
import com.tortavia.clingsdk.database.BaseDao;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.ColumnDef;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Extends BaseDao, which supplies tableName, isReady() and init(); this class supplies the column
 * list, the REPLACE statement and the table name through the three overrides at the end.
 */
public class MsgHistoryTable extends BaseDao  {

    private final String logTag;

    /**
     * Set by createInsertSql. insertMsgUser binds its values into this statement, so it must be
     * built before the first write.
     */
    private static String replaceSql = null;
    private static String cachedSql = null;

    /**
     * The instance is built when the JVM first initializes this nested class, on the first
     * getInstance() call; class initialization runs once, so concurrent first calls still share
     * one instance.
     */
    private static class InstanceHolder {
        static MsgHistoryTable instance = new MsgHistoryTable();
    }
    /**
     * Runs only once, from InstanceHolder; the log tag is registered with LogUtil before BaseDao's
     * init() runs.
     */
    private MsgHistoryTable() {
        logTag = MsgHistoryTable.class.getSimpleName();
        LogUtil.addTag(logTag);
        init();
    }
    public static MsgHistoryTable getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Both are empty because the class keeps no open handle: each method asks ClingDatabase for a
     * database when it runs.
     */
    public void reset() {
    }

    public void release() {
    }

    /**
     * Reads the cursor's current row by column name, so the caller must already have moved the
     * cursor onto a row, and the names must match those in defineColumns; a null cursor yields
     * null.
     */
    public ChatSession readUserFromCursor(Cursor cursor)
    {
        ChatSession userInfo = null;

        if (cursor != null) {

            userInfo = new ChatSession();

            userInfo.userId = cursor.getInt(cursor.getColumnIndex("userid"));
            userInfo.time = cursor.getLong(cursor.getColumnIndex("timestamp"));
            userInfo.name = cursor.getString(cursor.getColumnIndex("username"));
            userInfo.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
            userInfo.message = cursor.getString(cursor.getColumnIndex("lastmsg"));

            LogUtil.debug(logTag, "DB: got user: %d", userInfo.userId);

        }
        return userInfo;
    }

    /**
     * Returns the stored sessions, dropping any whose user id is in newMsgSet or equals
     * getCurrentUserId(). If the set is null or empty, or there is no history, the result of
     * loadMsgHistory is returned unchanged, which may be null. If every row is dropped, the result
     * is null rather than an empty list.
     */
    public ArrayList<ChatSession> getMsgsByUserIds(Set<Integer> newMsgSet)
    {
        ArrayList<ChatSession> msgList = loadMsgHistory();
        ArrayList<ChatSession> filteredMsgList= null;

        if(newMsgSet != null && newMsgSet.size() > 0 && msgList != null)
        {
            Iterator<ChatSession> itr = msgList.iterator();

            while(itr.hasNext())
            {
                boolean shouldFilter = false;

                ChatSession chatSession = itr.next();

                Iterator<Integer> userIds = newMsgSet.iterator();

                while(userIds.hasNext())
                {
                    Integer userId = userIds.next();
                    // Example: with the set {4, 9}, sessions for users 4 and 9 and for the current
                    // user are dropped, and the rest keep loadMsgHistory's newest-first order.
                    if(chatSession.userId == AppState.getInstance().getCurrentUserId() || chatSession.matchesUserId(userId))
                    {
                        shouldFilter = true;
                        break;
                    }
                }

                if(!shouldFilter)
                {
                    // The output list is created only when the first session survives, which is
                    // why a history that is filtered out completely comes back as null.
                    if(filteredMsgList == null){
                        filteredMsgList = new ArrayList<>();
                    }
                    LogUtil.debug(logTag, "msg list: %d", chatSession.userId);
                    filteredMsgList.add(chatSession);
                }

            }
        }
        else
            filteredMsgList = msgList;

        return filteredMsgList;
    }

    /**
     * Builds the union of friend and waiting-list user ids, skipping ids equal to getCurrentUserId().
     * An id that appears in both lists is stored once. Returns null when both lists are null or
     * empty.
     */
    public Set<Integer> collectNewMsgUserIds(ArrayList<UserProfile2> friendList, ArrayList<ContactInfo> waitingList)
    {
        Set<Integer> allUserIds = null;

        // The set is created on the first list element seen. Lists holding only the current user
        // therefore give an empty set, which getMsgsByUserIds treats as no filter. Example:
        // friends 5 and 7, waiting list 7 and 9, current user 5 gives {7, 9}.
        if (friendList != null) {
            for (UserProfile2 friend : friendList) {
                if (allUserIds == null) {
                    allUserIds = new HashSet<>();
                }

                if(friend.userId != AppState.getInstance().getCurrentUserId())
                     allUserIds.add(friend.userId);
            }
        }

        if (waitingList != null) {
            for (ContactInfo waitingUser : waitingList) {
                if (allUserIds == null) {
                    allUserIds = new HashSet<>();
                }

                if(waitingUser.userId != AppState.getInstance().getCurrentUserId())
                {
                    if(!allUserIds.contains(waitingUser.userId))
                        allUserIds.add(waitingUser.userId);
                }

            }

        }

        if (allUserIds != null) {
            LogUtil.debug(logTag, "new msg user id: " + allUserIds.toString());
        }

        return allUserIds;

    }


    public void deleteByUserId(int userId)
    {
        // Ids of zero or below are ignored. The id is formatted into the SQL with Locale.US so the
        // digits stay ASCII whatever the device locale.
        if(userId > 0)
        {
            if(isReady()) {
                String sql = String.format(Locale.US, "DELETE FROM %s where userid = %d;", tableName, userId);
                try {
                    SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
                    db.execSQL(sql);
                } catch (SQLException e) {
                    // write failures are ignored
                }
            }
        }

    }

    /**
     * Skips null users, non-positive ids and the getCurrentUserId() id. Null text fields are stored as
     * empty strings. Write errors are swallowed.
     */
    public void insertMsgUser(ChatSession user)
    {
        if(user != null && user.userId > 0)
        {
            if(user.userId != AppState.getInstance().getCurrentUserId()) {

                if(isReady()) {
                    try {
                        String username = (user.name == null) ? "" : user.name;
                        String avatar = (user.avatar == null) ? "" : user.avatar;
                        String msg = (user.message == null) ? "" : user.message;

                        SQLiteDatabase db = ClingDatabase.getInstance().getWritableDatabase();
                        // Values are bound by position, so their order (id, time, name, avatar,
                        // message) must match the column list replaceSql was built from;
                        // defineColumns adds the same five columns in that order. REPLACE INTO
                        // makes SQLite remove a row that conflicts on a unique constraint and
                        // insert the new one instead of failing.
                        db.execSQL(replaceSql, new Object[]{user.userId, user.time, username, avatar, msg});
                    } catch (SQLException e) {
                        // write failures are ignored
                    }
                }
            }
        }

    }

    public ArrayList<ChatSession> loadMsgHistoryFor(ArrayList<UserProfile2> friendList, ArrayList<ContactInfo> waitingList)
    {

        // When collectNewMsgUserIds returns null or an empty set, no filtering happens and the
        // whole stored history comes back.
        return getMsgsByUserIds(collectNewMsgUserIds(friendList, waitingList));
    }

    public void addFromNotice(ContactInfo notice)
    {
        // Both adders convert their source into a ChatSession and share addMsgUser, so every check
        // in insertMsgUser applies to them.
        ChatSession userInfo = new ChatSession(notice);
        addMsgUser(userInfo);

    }

    public void addFromUserInfo(UserProfile2 userprofile)
    {
        ChatSession userInfo = new ChatSession(userprofile);
        addMsgUser(userInfo);

    }

    public void addMsgUser(ChatSession user)
    {

        // user must be non-null here, because its id is read for the log before insertMsgUser's
        // null check.
        LogUtil.debug(logTag, "add msg user:%d", user.userId);

        insertMsgUser(user);
    }

    public ArrayList<ChatSession> loadMsgHistory()
    {
        ArrayList<ChatSession> listGrouped = null;

        boolean isDbReady = isReady();
        if(isDbReady)
        {
            SQLiteDatabase db = ClingDatabase.getInstance().getReadableDatabase();

            // The excluded id comes from the cached profile, not from getCurrentUserId(), and the
            // profile is dereferenced, so it must be present whenever the database is ready.
            UserProfile2 staticUserProfile = AppState.getInstance().getCachedUserInfo();

            // Rows come newest first by timestamp, and getMsgsByUserIds keeps that order.
            String sql = String.format(Locale.US, "SELECT * FROM %s where userid != %d Order By timestamp Desc;", tableName, staticUserProfile.userId);
            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.moveToFirst()) {

                    do {

                        ChatSession groupedData = readUserFromCursor(c);

                        // The list is created only when a row exists, so no rows, or a database
                        // that is not ready, gives null rather than an empty list.
                        if (listGrouped == null) {
                            listGrouped = new ArrayList<>();
                        }


                        if (listGrouped.add(groupedData)) {
                            LogUtil.debug(logTag, "DB(tree): saved user: %d", groupedData.userId);
                        } else {
                            LogUtil.debug(logTag, "DB(tree): add failed user: %d", groupedData.userId);
                        }

                        LogUtil.debug(logTag, "DB(tree): got user: %d", groupedData.userId);

                    } while (c.moveToNext());

                }

                // The cursor is closed after the last row is read, so readUserFromCursor must not
                // keep a reference to it.
                c.close();
            }
        }


        return listGrouped;
    }

    @Override
    protected void defineColumns(ArrayList<ColumnDef> coldef) {

        // The column order here matches the bind order in insertMsgUser and the names read in
        // readUserFromCursor.
        coldef.add(new ColumnDef("userid", 0, true, false, "0"));
        coldef.add(new ColumnDef("timestamp", 1, "0"));
        coldef.add(new ColumnDef("username", 4));
        coldef.add(new ColumnDef("avatar", 4));
        coldef.add(new ColumnDef("lastmsg", 4));

    }

    @Override
    protected void createInsertSql(String columns, String replacements) {
        // The column and placeholder lists come from BaseDao and are placed verbatim into the
        // statement text.
        replaceSql = "REPLACE INTO " + tableName + " (" + columns + ") VALUES(" + replacements + ");";
    }

    @Override
    protected String getTableName() {
        return "MsgHistoryTable";
    }
}
