package com.brinelor.robot.dao.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.hyphenate.chat.EMClient;

/**
 * Owns the chat database, one file per chat account, holding the group invitations and join
 * requests (see YLInviteMessgeDao). closeDB is called when the chat account logs out.
 */
public class YLDemoDBManager {

    private static final int DATABASE_VERSION = 1;

    private static YLDemoDBManager sInstance;

    private Context mAppContext;
    private InviteDBOpenHelper mHelper;
    /**
     * Chat account whose file mHelper has open.
     */
    private String mHelperUser;

    private YLDemoDBManager() {
    }

    public static synchronized YLDemoDBManager getInstance() {
        if (sInstance == null) {
            sInstance = new YLDemoDBManager();
        }
        return sInstance;
    }

    /**
     * Keeps the application context; every YLInviteMessgeDao hands its context in. A new
     * application (the app started again in the same process, as tests do) lets the old file go.
     */
    synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        appContext = appContext != null ? appContext : context;
        if (mAppContext != appContext) {
            closeDB();
            mAppContext = appContext;
        }
    }

    /**
     * The database of the chat account logged in now. If another account was open, its file is
     * closed first.
     */
    synchronized SQLiteDatabase getDatabase() {
        String user = EMClient.getInstance().getCurrentUser();
        if (mHelper != null && !TextUtils.equals(user, mHelperUser)) {
            closeDB();
        }
        if (mHelper == null) {
            String name = TextUtils.isEmpty(user) ? "yl_invite.db" : user + "_yl_invite.db";
            mHelper = new InviteDBOpenHelper(mAppContext, name);
            mHelperUser = user;
        }
        return mHelper.getWritableDatabase();
    }

    public synchronized void closeDB() {
        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
            mHelperUser = null;
        }
    }

    private static class InviteDBOpenHelper extends SQLiteOpenHelper {

        InviteDBOpenHelper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + YLInviteMessgeDao.TABLE_NAME + " ("
                    + YLInviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + YLInviteMessgeDao.COLUMN_NAME_FROM + " TEXT, "
                    + YLInviteMessgeDao.COLUMN_NAME_GROUP_ID + " TEXT, "
                    + YLInviteMessgeDao.COLUMN_NAME_GROUP_NAME + " TEXT, "
                    + YLInviteMessgeDao.COLUMN_NAME_GROUP_INVITER + " TEXT, "
                    + YLInviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
                    + YLInviteMessgeDao.COLUMN_NAME_TIME + " INTEGER, "
                    + YLInviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER, "
                    + YLInviteMessgeDao.COLUMN_NAME_ISREAD + " INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
