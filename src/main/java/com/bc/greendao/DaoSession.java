/*
 * Builds a greenDAO session over one SQLite database, holding a DAO for each of three entity
 * classes, each with its own copy of the DAO configuration and identity scope. clear drops all
 * three scopes' cached entities at once.
 */
package com.bc.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dBDeviceInfoDaoConfig;
    private final DaoConfig dBChannelInfoDaoConfig;
    private final DaoConfig dBFileInfoDaoConfig;

    private final DBDeviceInfoDao dBDeviceInfoDao;
    private final DBChannelInfoDao dBChannelInfoDao;
    private final DBFileInfoDao dBFileInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Clones the shared config so this session's identity scope is its own; the map needs an
        // entry per DAO class, or get returns null and clone throws.
        dBDeviceInfoDaoConfig = daoConfigMap.get(DBDeviceInfoDao.class).clone();
        dBDeviceInfoDaoConfig.initIdentityScope(type);

        dBChannelInfoDaoConfig = daoConfigMap.get(DBChannelInfoDao.class).clone();
        dBChannelInfoDaoConfig.initIdentityScope(type);

        dBFileInfoDaoConfig = daoConfigMap.get(DBFileInfoDao.class).clone();
        dBFileInfoDaoConfig.initIdentityScope(type);

        // Each DAO takes its config in its constructor, so the configs are scoped first.
        dBDeviceInfoDao = new DBDeviceInfoDao(dBDeviceInfoDaoConfig, this);
        dBChannelInfoDao = new DBChannelInfoDao(dBChannelInfoDaoConfig, this);
        dBFileInfoDao = new DBFileInfoDao(dBFileInfoDaoConfig, this);

        // Lets the session's generic entity methods find the DAO for an entity's class.
        registerDao(DBDeviceInfo.class, dBDeviceInfoDao);
        registerDao(DBChannelInfo.class, dBChannelInfoDao);
        registerDao(DBFileInfo.class, dBFileInfoDao);
    }

    /**
     * Empties all three identity scopes, so later loads read rows again instead of reusing cached
     * objects.
     */
    public void clear() {
        dBDeviceInfoDaoConfig.getIdentityScope().clear();
        dBChannelInfoDaoConfig.getIdentityScope().clear();
        dBFileInfoDaoConfig.getIdentityScope().clear();
    }

    public DBDeviceInfoDao getDBDeviceInfoDao() {
        return dBDeviceInfoDao;
    }

    public DBChannelInfoDao getDBChannelInfoDao() {
        return dBChannelInfoDao;
    }

    public DBFileInfoDao getDBFileInfoDao() {
        return dBFileInfoDao;
    }

}
