/*
 * Holds the greenDAO objects for the KAR_DB database and offers simple reads and writes of
 * play-history and tag-content rows. The first newInstance call builds everything from a Context,
 * and the DAOs then live in static fields that every later call shares. Every public method
 * catches all exceptions. Writes and deletes then silently do nothing, and queries return null, so
 * callers must expect a null list.
 */
package com.brinelor.robot.dao;

import android.content.Context;

import java.util.List;

/**
 * @Description: 数据库管理类
 */
public class YLKARDBHelper {

    private static final String DB_NAME = "KAR_DB";

    private static YLAudiobooksListDao audiobooksListDao;
    private static YLHistoryStoryDao historyStoryDao;

    private static YLKARDBHelper instance;

    private static YLDaoMaster daoMaster;
    private static YLDaoSession daoSession;

    private static YLTagContentDBDao tagContentDBDao;


    private YLKARDBHelper(Context context) {
        // Opens or creates the KAR_DB database and asks for a writable handle, which all three
        // DAOs below share through one session.
        YLDaoMaster.DevOpenHelper devOpenHelper = new YLDaoMaster.DevOpenHelper(context, DB_NAME, null);
        daoMaster = new YLDaoMaster(devOpenHelper.getWritableDatabase());
        daoSession = daoMaster.newSession();
        audiobooksListDao = daoSession.getAudiobooksListDao();
        historyStoryDao = daoSession.getHistoryStoryDao();
        tagContentDBDao = daoSession.getTagContentDBDao();
    }

    /**
     * Only the first call's Context is used; later calls return the same instance whatever Context
     * they pass.
     */
    public static YLKARDBHelper newInstance(Context mContext) {
        if (instance == null) {
            instance = new YLKARDBHelper(mContext);
        }
        return instance;
    }

    /**
     * Returns at most 20 rows for this user whose N is not empty, ordered by ModifyTime
     * descending. A null or empty user, or any failure, returns null rather than an empty list.
     * Rows whose N is NULL also fail the SQL N <> '' test and are left out.
     */
    public List<YLHistoryStory> queryAllHistoryStory(String user) {
        try {
            if (user != null && !user.equals("")) {
                return historyStoryDao.queryBuilder().where(YLHistoryStoryDao.Properties.N.notEq("")
                        , YLHistoryStoryDao.Properties.User.eq(user))
                        .orderDesc(YLHistoryStoryDao.Properties.ModifyTime).limit(20).list();
            }
        } catch (Exception e) {

        }
        return null;
    }

    public void insertHistoryStory(YLHistoryStory modelStory) {
        try {
            // insertOrReplace overwrites any row with the same fid, so storing the same story
            // twice leaves one row.
            historyStoryDao.insertOrReplace(modelStory);
        } catch (Exception e) {
        }
    }

    public void insertTagContent(YLTagContentDB contentDB) {
        try {
            tagContentDBDao.insertOrReplace(contentDB);
        } catch (Exception e) {
        }
    }

    public void deleteTagContentByType(String type) {
        try {
            // Every row of this type is removed in one transaction through deleteInTx; a failed
            // query skips the delete.
            List<YLTagContentDB> contentDBS = tagContentDBDao.queryBuilder().where(YLTagContentDBDao.Properties.Type.eq(type)).list();
            if (contentDBS != null) {
                tagContentDBDao.deleteInTx(contentDBS);
            }
        } catch (Exception e) {
        }
    }

    public void deleteTagContentByCondition(String type, String parent_name) {
        try {
            // Only the rows of the given type under the given parent are deleted, in one
            // transaction. A query failure skips the delete.
            List<YLTagContentDB> contentDBS = queryTagContentByCondition(type, parent_name);
            if (contentDBS != null) {
                tagContentDBDao.deleteInTx(contentDBS);
            }
        } catch (Exception e) {
        }
    }

    public void insertTagContentList(List<YLTagContentDB> contentDBS) {
        try {
            // The whole list goes in inside one transaction, and a row whose key already exists is
            // replaced.
            tagContentDBDao.insertOrReplaceInTx(contentDBS);
        } catch (Exception e) {
        }
    }

    /**
     * 根据类型查询
     *
     * @param type
     * @return
     */
    public List<YLTagContentDB> queryTagContentByType(String type) {
        // Stays null unless the query succeeds, so a failure returns null.
        List<YLTagContentDB> yLTagContentDBS = null;
        try {
            yLTagContentDBS = tagContentDBDao.queryBuilder().where(YLTagContentDBDao.Properties.Type.eq(type)).list();
            return yLTagContentDBS;
        } catch (Exception e) {
        }
        return yLTagContentDBS;
    }

    /**
     * 根据类型及父类名称查询
     *
     * @param type        类型
     * @param parent_name 父名字
     * @return
     */
    public List<YLTagContentDB> queryTagContentByCondition(String type, String parent_name) {
        List<YLTagContentDB> yLTagContentDBS = null;
        try {
            // The two conditions passed to where are combined with AND, so a row must match both
            // type and parent name.
            yLTagContentDBS = tagContentDBDao.queryBuilder()
                    .where(YLTagContentDBDao.Properties.Type.eq(type)
                            , YLTagContentDBDao.Properties.ParentName.eq(parent_name)).list();
            return yLTagContentDBS;
        } catch (Exception e) {
        }
        return yLTagContentDBS;
    }

}
