/*
 * Hands out two lazily made engines from one synchronized singleton. NoticeEngine keeps private
 * messages in SQLite in two tables. Each message row is tagged with the signed-in user as owner
 * and with a session named by the other user's id. Each session row, one per owner and session,
 * holds a name, a head and a stranger flag. Every query filters by owner, so one database holds
 * several accounts, and switchUser must run after the signed-in user changes.
 * LoginLogicEngine.logout clears the user and token, resets the engine's owner, finishes all
 * activities and starts sign-in in a new task.
 */
package com.telnozo.starfactory.logic;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.base.live.data.MsgBeanChat;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.v1.activity.login.ActivityLogin;
import com.telnozo.starfactory.v1.config.PhoneInfoConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the app's engines: the private-message store (notice engine) and sign-out (login logic
 * engine).
 */
public class Jarvis {

    /**
     * Made on first use by getInstance and kept for the process.
     */
    private static Jarvis instance;

    private NoticeEngine noticeEngine;
    private LoginLogicEngine loginLogicEngine;

    public static synchronized Jarvis getInstance() {
        if (instance == null) {
            instance = new Jarvis();
        }
        return instance;
    }

    /** The engine of the running app (made again when the app context changes). */
    public synchronized NoticeEngine createNoticeEngine() {
        // The context is compared by reference. A different application context gives a new
        // engine, which reads the owner again.
        if (noticeEngine == null || noticeEngine.context != AppApplication.appContext) {
            noticeEngine = new NoticeEngine(AppApplication.appContext);
        }
        return noticeEngine;
    }

    /**
     * Made once and reused, since it holds no state.
     */
    public synchronized LoginLogicEngine createLoginLogicEngine() {
        if (loginLogicEngine == null) {
            loginLogicEngine = new LoginLogicEngine();
        }
        return loginLogicEngine;
    }

    /**
     * The private messages of the signed-in user, kept in a local database and grouped into
     * sessions by the other user's id. A session is a stranger's while the user does not follow
     * the other one.
     */
    public static class NoticeEngine extends SQLiteOpenHelper {

        /**
         * One database file shared by every account, separated by the owner column.
         */
        private static final String DB_NAME = "notice.db";
        /**
         * onUpgrade has no steps, so raising this number alone leaves the tables as they are.
         */
        private static final int DB_VERSION = 1;

        private final Context context;
        /**
         * Id of the signed-in user, or empty when there is none. It is written into every row and
         * used in every WHERE, so it decides whose messages are seen. Only the constructor and
         * switchUser set it.
         */
        private String owner;

        NoticeEngine(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
            owner = currentUserId();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id grows with each insert and breaks ties between equal utc values in the ordering
            // queries.
            db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, session TEXT,"
                    + " user_id INTEGER, receiver_id INTEGER, nickname TEXT, head TEXT, content TEXT,"
                    + " utc INTEGER, has_read INTEGER)");
            // The composite key allows one session row per owner and other user.
            db.execSQL("CREATE TABLE session (owner TEXT, session TEXT, nickname TEXT, head TEXT,"
                    + " stranger INTEGER, PRIMARY KEY (owner, session))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        private static String currentUserId() {
            UserInfo user = UserManager.getInstance().getUserInfo();
            // No user or no id gives an empty owner, and rows are still written and read under it.
            return user != null && user.id != null ? user.id : "";
        }

        /** Follows the signed-in user, after a sign-in or sign-out. */
        public synchronized void switchUser() {
            owner = currentUserId();
        }

        /** Keeps a message the user sent; its session is the receiver's. */
        public synchronized void sendMessage(MsgBeanChat bean) {
            if (bean == null) {
                return;
            }
            SQLiteDatabase db = getWritableDatabase();
            // An outgoing message is filed under the receiver and marked read. Example: sending to
            // 42 files it under session 42.
            String session = String.valueOf(bean.receiverId);
            insertMessage(db, session, bean, true);
            // A new session gets the bean's nickname, no head and is not a stranger's. A known
            // session is left alone, because fromPartner is false.
            saveSession(db, session, bean.nickname, null, false, false);
        }

        /** Keeps messages the user received; their session is the sender's. */
        public synchronized void receiveMessage(List<MsgBeanChat> list) {
            if (list == null) {
                return;
            }
            SQLiteDatabase db = getWritableDatabase();
            for (MsgBeanChat bean : list) {
                // A message whose sender is the owner is filed like a sent one: under the
                // receiver, as read, with a known session left unchanged.
                if (String.valueOf(bean.userId).equals(owner)) {
                    String session = String.valueOf(bean.receiverId);
                    insertMessage(db, session, bean, true);
                    saveSession(db, session, null, null, false, false);
                } else {
                    // An incoming message is filed under the sender as unread and renews a known
                    // session's name and head.
                    String session = String.valueOf(bean.userId);
                    insertMessage(db, session, bean, false);
                    // related 2 and 3: the user follows the sender
                    saveSession(db, session, bean.nickname, bean.head, bean.related != 2 && bean.related != 3, true);
                }
            }
            // One event for the whole batch, sent after all inserts.
            checkNewMessage(context);
        }

        /**
         * has_read comes from read. utc is the message time in milliseconds, and all ordering uses
         * it.
         */
        private void insertMessage(SQLiteDatabase db, String session, MsgBeanChat bean, boolean read) {
            ContentValues values = new ContentValues();
            values.put("owner", owner);
            values.put("session", session);
            values.put("user_id", bean.userId);
            values.put("receiver_id", bean.receiverId);
            values.put("nickname", bean.nickname);
            values.put("head", bean.head);
            values.put("content", bean.content);
            values.put("utc", bean.utcMs);
            values.put("has_read", read ? 1 : 0);
            db.insert("message", null, values);
        }

        /**
         * Makes the session if it is new (with the given name, head and stranger flag). A message
         * from the other user also renews a known session's name and head.
         */
        private void saveSession(SQLiteDatabase db, String session, String nickname, String head,
                boolean stranger, boolean fromPartner) {
            ContentValues values = new ContentValues();
            // A null name or head is left out, so an update never blanks a stored value.
            if (nickname != null) {
                values.put("nickname", nickname);
            }
            if (head != null) {
                values.put("head", head);
            }
            // The existence check runs before the write.
            boolean known = exists(db, session);
            // A known session with a message from the partner and a name or head is updated. A
            // known session otherwise is untouched. An unknown one is inserted with the stranger
            // flag. The flag is only set on insert, so for a known session only
            // updateUserStatuBySessionId changes it.
            if (known && fromPartner && values.size() > 0) {
                db.update("session", values, "owner = ? AND session = ?", new String[] {owner, session});
            } else if (!known) {
                values.put("owner", owner);
                values.put("session", session);
                values.put("stranger", stranger ? 1 : 0);
                db.insert("session", null, values);
            }
        }

        private boolean exists(SQLiteDatabase db, String session) {
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM session WHERE owner = ? AND session = ?",
                    new String[] {owner, session});
            try {
                // A cursor with no row counts as absent.
                return c.moveToFirst() && c.getInt(0) > 0;
            } finally {
                c.close();
            }
        }

        /**
         * One page of a session's messages, oldest first; page 0 holds the newest messages, each
         * later page older ones.
         */
        public synchronized List<MsgBeanChat> getMessageListBySessionId(String sessionId, int pageIndex, int pageSize) {
            // SQL returns rows newest first, and each is put at index 0, so the page ends up
            // oldest first. Example: size 20 and page 1 skip the 20 newest and return the next 20.
            List<MsgBeanChat> list = new ArrayList<MsgBeanChat>();
            Cursor c = getReadableDatabase().rawQuery("SELECT user_id, receiver_id, nickname, head, content, utc"
                    + " FROM message WHERE owner = ? AND session = ? ORDER BY utc DESC, _id DESC LIMIT ? OFFSET ?",
                    new String[] {owner, sessionId, String.valueOf(pageSize), String.valueOf(pageIndex * pageSize)});
            try {
                while (c.moveToNext()) {
                    MsgBeanChat bean = new MsgBeanChat();
                    bean.userId = c.getLong(0);
                    bean.receiverId = c.getLong(1);
                    bean.nickname = c.getString(2);
                    bean.head = c.getString(3);
                    bean.content = c.getString(4);
                    bean.utcMs = c.getLong(5);
                    list.add(0, bean);
                }
            } finally {
                c.close();
            }
            return list;
        }

        /**
         * Marks every message of the session read, including the outgoing ones, then posts the
         * unread state.
         */
        public synchronized void updateMessgeToHasReadBySesstionId(String sessionId) {
            ContentValues values = new ContentValues();
            values.put("has_read", 1);
            getWritableDatabase().update("message", values, "owner = ? AND session = ?",
                    new String[] {owner, sessionId});
            checkNewMessage(context);
        }

        /** Removes a session and its messages. */
        public synchronized void deleteUserByUserId(String sessionId) {
            // Both deletes filter by owner, so other accounts' copies of the same session stay.
            SQLiteDatabase db = getWritableDatabase();
            String[] args = new String[] {owner, sessionId};
            db.delete("message", "owner = ? AND session = ?", args);
            db.delete("session", "owner = ? AND session = ?", args);
        }

        /** Sets whether a session is a stranger's (after an unfollow or a follow). */
        public synchronized void updateUserStatuBySessionId(String sessionId, boolean stranger) {
            ContentValues values = new ContentValues();
            // Only the flag changes. The session moves between the recent and stranger lists on
            // the next read.
            values.put("stranger", stranger ? 1 : 0);
            getWritableDatabase().update("session", values, "owner = ? AND session = ?",
                    new String[] {owner, sessionId});
        }

        /** Sessions with followed users, newest first: each row holds the other user and the last message. */
        public synchronized List<MsgBeanChat> getRecentUserList() {
            return sessions(false);
        }

        /** Sessions with strangers, newest first. */
        public synchronized List<MsgBeanChat> getStrangerUserList() {
            return sessions(true);
        }

        /**
         * Joins each of the owner's sessions with its newest message, which the subquery picks by
         * utc and then _id. Sessions with no message drop out of the join. Rows come newest
         * conversation first.
         */
        private List<MsgBeanChat> sessions(boolean stranger) {
            List<MsgBeanChat> list = new ArrayList<MsgBeanChat>();
            Cursor c = getReadableDatabase().rawQuery("SELECT s.session, s.nickname, s.head, m.content, m.utc"
                    + " FROM session s JOIN message m ON m._id = (SELECT _id FROM message"
                    + " WHERE owner = s.owner AND session = s.session ORDER BY utc DESC, _id DESC LIMIT 1)"
                    + " WHERE s.owner = ? AND s.stranger = ? ORDER BY m.utc DESC",
                    new String[] {owner, stranger ? "1" : "0"});
            try {
                while (c.moveToNext()) {
                    MsgBeanChat bean = new MsgBeanChat();
                    try {
                        // The session id is parsed back into the other user's id. A non-numeric
                        // session is skipped.
                        bean.userId = Long.parseLong(c.getString(0));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    bean.nickname = c.getString(1);
                    bean.head = c.getString(2);
                    bean.content = c.getString(3);
                    bean.utcMs = c.getLong(4);
                    list.add(bean);
                }
            } finally {
                c.close();
            }
            return list;
        }

        /** Number of messages in stranger sessions. */
        public synchronized int getStrangerMessageCountAll() {
            // Counts the messages in the owner's stranger sessions, read or not.
            return count("SELECT COUNT(*) FROM message m JOIN session s ON s.owner = m.owner AND s.session = m.session"
                    + " WHERE m.owner = ? AND s.stranger = 1", owner);
        }

        /** Number of unread messages. */
        public synchronized int getUserUnReadMessages() {
            // Outgoing messages are stored as read, so only incoming ones count here.
            return count("SELECT COUNT(*) FROM message WHERE owner = ? AND has_read = 0", owner);
        }

        private int count(String sql, String arg) {
            Cursor c = getReadableDatabase().rawQuery(sql, new String[] {arg});
            try {
                // A query with no row counts as 0.
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }

        /** Posts e_message_new_message or e_message_no_new_message. */
        public void checkNewMessage(Context context) {
            // Counts unread rows on the calling thread and posts an EventAction with a null Intent
            // and one of the two names.
            EventBus.getDefault().post(new EventAction((Intent) null,
                    getUserUnReadMessages() > 0 ? "e_message_new_message" : "e_message_no_new_message"));
        }
    }

    /**
     * Sign-out: forgets the user and the saved sign-in, closes every screen and opens sign-in.
     */
    public static class LoginLogicEngine {

        public void logout(Context context) {
            // The user info is deleted before switchUser, so switchUser reads the owner again from
            // what UserManager holds afterwards.
            UserManager.getInstance().deleteUserInfo();
            UserManager.getInstance().updateLoginParams(null);
            PhoneInfoConfig.token = null;
            // getInstance here is the outer Jarvis singleton.
            getInstance().createNoticeEngine().switchUser();
            // Tracked activities are finished first. NEW_TASK with CLEAR_TASK then starts sign-in
            // on a cleared task, and NEW_TASK also lets a non-Activity context start it.
            AppActivityManager.getInstance().popAllActivity();
            Intent intent = new Intent(context, ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
