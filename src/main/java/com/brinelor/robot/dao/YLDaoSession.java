/*
 * Builds one DAO per table for a unit of work from the config map that YLDaoMaster filled. Each
 * config is cloned before an identity scope is set on it. That gives each session its own entity
 * cache and leaves the master's configs unchanged. The DAOs are then built on those clones and
 * registered by entity class with the base session. clear empties all four caches, so later loads
 * read from the database again.
 */
package com.brinelor.robot.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class YLDaoSession extends AbstractDaoSession {

    private final DaoConfig audiobooksListDaoConfig;
    private final DaoConfig historyStoryDaoConfig;
    private final DaoConfig tagContentDBDaoConfig;
    private final DaoConfig musicItemDaoConfig;

    private final YLAudiobooksListDao audiobooksListDao;
    private final YLHistoryStoryDao historyStoryDao;
    private final YLTagContentDBDao tagContentDBDao;
    private final YLMusicItemDao musicItemDao;

    public YLDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Requires that YLDaoMaster registered this DAO class. Otherwise get returns null and the
        // clone call throws a NullPointerException.
        audiobooksListDaoConfig = daoConfigMap.get(YLAudiobooksListDao.class).clone();
        // The scope is set before the DAOs below are constructed on this config, so each DAO
        // starts with its cache in place.
        audiobooksListDaoConfig.initIdentityScope(type);

        historyStoryDaoConfig = daoConfigMap.get(YLHistoryStoryDao.class).clone();
        historyStoryDaoConfig.initIdentityScope(type);

        tagContentDBDaoConfig = daoConfigMap.get(YLTagContentDBDao.class).clone();
        tagContentDBDaoConfig.initIdentityScope(type);

        musicItemDaoConfig = daoConfigMap.get(YLMusicItemDao.class).clone();
        musicItemDaoConfig.initIdentityScope(type);

        audiobooksListDao = new YLAudiobooksListDao(audiobooksListDaoConfig, this);
        historyStoryDao = new YLHistoryStoryDao(historyStoryDaoConfig, this);
        tagContentDBDao = new YLTagContentDBDao(tagContentDBDaoConfig, this);
        musicItemDao = new YLMusicItemDao(musicItemDaoConfig, this);

        // Registering by entity class lets the base session's generic methods find the matching
        // DAO for an object they are given.
        registerDao(YLAudiobooksList.class, audiobooksListDao);
        registerDao(YLHistoryStory.class, historyStoryDao);
        registerDao(YLTagContentDB.class, tagContentDBDao);
        registerDao(YLMusicItem.class, musicItemDao);
    }

    public void clear() {
        // Only the cached entity objects are dropped. Rows in the database are untouched.
        audiobooksListDaoConfig.getIdentityScope().clear();
        historyStoryDaoConfig.getIdentityScope().clear();
        tagContentDBDaoConfig.getIdentityScope().clear();
        musicItemDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same DAO instance for the life of the session.
     */
    public YLAudiobooksListDao getAudiobooksListDao() {
        return audiobooksListDao;
    }

    public YLHistoryStoryDao getHistoryStoryDao() {
        return historyStoryDao;
    }

    public YLTagContentDBDao getTagContentDBDao() {
        return tagContentDBDao;
    }

    public YLMusicItemDao getMusicItemDao() {
        return musicItemDao;
    }

}
