/*
 * Creates or drops all four tables and hands out YLDaoSession objects that hold one DAO per table.
 * A caller opens a SQLiteDatabase through an OpenHelper subclass, builds a YLDaoMaster on it,
 * which registers each DAO class, and then calls newSession to get working DAOs. SCHEMA_VERSION is
 * passed to SQLiteOpenHelper, which compares it with the version stored in the database to decide
 * whether to call onUpgrade.
 */
package com.brinelor.robot.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 11): knows all DAOs.
 */
public class YLDaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases. With
     * DevOpenHelper, that deletes every stored row.
     */
    public static final int SCHEMA_VERSION = 11;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // A new table must be added in four places: here, in the constructor's registrations, in
        // the dropTable calls in onUpgrade, and in YLDaoSession.
        YLAudiobooksListDao.createTable(db, ifNotExists);
        YLHistoryStoryDao.createTable(db, ifNotExists);
        YLTagContentDBDao.createTable(db, ifNotExists);
        YLMusicItemDao.createTable(db, ifNotExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing true lets onUpgrade call this method again after its drops without failing
            // on a table that still exists.
            createAllTables(db, true);
        }
    }

    public YLDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration builds the DaoConfig entries that YLDaoSession later looks up by DAO class.
        registerDaoClass(YLAudiobooksListDao.class);
        registerDaoClass(YLHistoryStoryDao.class);
        registerDaoClass(YLTagContentDBDao.class);
        registerDaoClass(YLMusicItemDao.class);
    }

    @Override
    public YLDaoSession newSession() {
        // The no-argument form uses the Session identity scope, so within one session, loading the
        // same key returns the same object.
        return new YLDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public YLDaoSession newSession(IdentityScopeType type) {
        return new YLDaoSession(db, type, daoConfigMap);
    }

    /**
     * Drops all tables on upgrade and then creates them again.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Tables are dropped only when the new version is higher. onCreate runs in either
            // case, and because it uses IF NOT EXISTS, it recreates only the tables that are
            // missing.
            if (newVersion > oldVersion) {
                YLAudiobooksListDao.dropTable(db, true);
                YLHistoryStoryDao.dropTable(db, true);
                YLTagContentDBDao.dropTable(db, true);
                YLMusicItemDao.dropTable(db, true);
            }
            onCreate(db);
        }
    }

}
