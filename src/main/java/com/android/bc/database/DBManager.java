/*
 * Keeps device, channel and file records in a greenDAO SQLite database behind one lazily created
 * DBManager instance. initDataBase opens the writable database through BCDBHelper and builds a
 * DaoMaster and a DaoSession. Later calls reach the entity DAOs through getDaoSession, which
 * rebuilds the master and session from the stored context and name after releaseDataBase has
 * dropped them. The session and database handle are public static fields, so every caller shares
 * them. Bulk adds, deletes and updates run inside session transactions, and a device's channels,
 * matched by device id, are deleted before the device row itself.
 */
package com.android.bc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.bc.greendao.DBChannelInfo;
import com.bc.greendao.DBChannelInfoDao;
import com.bc.greendao.DBDeviceInfo;
import com.bc.greendao.DBDeviceInfoDao;
import com.bc.greendao.DBFileInfo;
import com.bc.greendao.DBFileInfoDao;
import com.bc.greendao.DaoMaster;
import com.bc.greendao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DBManager {
    private static final String TAG = "DBManager";
    /**
     * Stays null until the first getInstance call, and is never reset by releaseDataBase.
     */
    private static DBManager mInstance = null;
    private BCDBHelper mDaoHelper;
    private Context mContext;
    /**
     * Kept along with mContext so that getDaoMaster can reopen the same database file after a
     * release.
     */
    private String mDbName;
    private DaoMaster mDaoMaster;

    /**
     * Written by initDataBase and getDaoSession and nulled by closeDaoSession. Code that reads the
     * field directly instead of calling getDaoSession can see null after a release.
     */
    public static DaoSession mDaoSession;
    public static SQLiteDatabase mDb;

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both passed the outer check from each building an instance.
     */
    public static DBManager getInstance() {
        if (mInstance == null) {
            synchronized (DBManager.class) {
                if (mInstance == null) {
                    mInstance = new DBManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns -1 for a null context and 0 otherwise, and dbName is not checked. It must run before
     * any DAO access because it sets mContext and mDbName, which getDaoMaster needs to rebuild
     * after a release.
     */
    public int initDataBase(Context context, String dbName) {
        if (context == null) {
            Log.e(TAG, "(DBManager) --- context is null");
            return -1;
        }

        mContext = context;
        mDbName = dbName;
        mDaoHelper = new BCDBHelper(mContext, mDbName, null);
        mDb = mDaoHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(mDb);
        mDaoSession = mDaoMaster.newSession();

        return 0;
    }

    /**
     * The session is cleared and nulled, so the next getDaoSession builds a new one. mDaoMaster and
     * mDb are dropped too, and that new session comes from a master rebuilt by getDaoMaster.
     */
    public void releaseDataBase() {
        closeHelper();
        closeDaoSession();
        mDaoMaster = null;
        mDb = null;
    }

    public void closeHelper() {
        if (mDaoHelper != null) {
            mDaoHelper.close();
            mDaoHelper = null;
        }
    }

    public void closeDaoSession() {
        if (mDaoSession != null) {
            // Clearing empties the session's identity cache before the reference is dropped, so
            // entities cached by this session are no longer handed out.
            mDaoSession.clear();
            mDaoSession = null;
        }
    }

    public DaoMaster getDaoMaster() {
        // Only rebuilds when the master was dropped. It reuses the context and name from
        // initDataBase, so with neither set the helper gets a null context.
        if (mDaoMaster == null) {
            mDaoHelper = new BCDBHelper(mContext, mDbName, null);
            mDb = mDaoHelper.getWritableDatabase();
            mDaoMaster = new DaoMaster(mDb);
        }
        return mDaoMaster;
    }

    public DaoSession getDaoSession() {
        // The session is created lazily, so each DAO getter below goes through here and can
        // trigger a reopen of the database.
        if (mDaoSession == null) {
            mDaoSession = getDaoMaster().newSession();
        }
        return mDaoSession;
    }


    public DBDeviceInfoDao getDeviceDao() {
        return getDaoSession().getDBDeviceInfoDao();
    }

    /**
     * Returns false for a null device, a null DAO or a negative row id, and true otherwise.
     */
    private boolean addDeviceInfo(DBDeviceInfo device) {
        boolean isAddSuccess = false;
        if (device == null) {
            Log.e(TAG, "(addDevice) --- device is null");
            return isAddSuccess;
        }
        DBDeviceInfoDao deviceDao = getDeviceDao();
        if (deviceDao == null) {
            Log.e(TAG, "(deviceAdd) --- deviceDao is null");
            return isAddSuccess;
        }

        // Clearing the id makes the database assign a fresh row id, so the caller's own id value
        // is ignored and never overwrites an existing row.
        device.setId(null);

        if (deviceDao.insert(device) < 0) {
            Log.e(TAG, "(addDeviceInfo) --- insert failed");
        } else {
            isAddSuccess = true;
        }
        return isAddSuccess;
    }


    /**
     * A device that addDeviceInfo rejects is skipped and the loop goes on. Inserted rows stay
     * inside the transaction, and the method returns false when any device was rejected.
     */
    public boolean addDevices(final List<DBDeviceInfo> devices) {
        boolean isAddSuccess = false;
        if (devices == null) {
            Log.e(TAG, "(addMultDevice) --- devices is null");
            return isAddSuccess;
        }

        // A one-element array is used because the anonymous Runnable can only capture final
        // locals, yet it must report a failure back out.
        final boolean[] allAdded = {true};
        try {
            getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (DBDeviceInfo dbDeviceInfo : devices) {
                        if (!addDeviceInfo(dbDeviceInfo)) {
                            Log.d(TAG, "(run) --- add device failed");
                            allAdded[0] = false;
                        }
                    }
                }
            });
            // Reached only when runInTx returned normally. If it throws, the catch leaves the
            // result false.
            isAddSuccess = allAdded[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAddSuccess;
    }


    /**
     * The device's channels go first. If that step fails, the device row is kept and false is
     * returned. Otherwise true is returned after deleteByKey, without checking that a row with
     * this id existed. The id is cast to int for the channel query, so id 7 matches channels whose
     * DeviceID is 7.
     */
    public Boolean deleteDeviceById(long id) {
        boolean isDeleteSuccess = false;
        DBDeviceInfoDao deviceDao = getDeviceDao();
        if (deviceDao == null) {
            Log.e(TAG, "(deviceAdd) --- deviceDao is null");
            return isDeleteSuccess;
        }
        if (!deleteDeviceLinkedChannels((int) id)) {
            return isDeleteSuccess;
        }
        deviceDao.deleteByKey(id);
        return isDeleteSuccess = true;
    }

    public Boolean deleteDeviceByDevice(DBDeviceInfo deviceInfo) {
        // deviceInfo and its id must both be non-null, because the Long id is unboxed to long for
        // deleteDeviceById.
        return deleteDeviceById(deviceInfo.getId());
    }


    public DBDeviceInfo getDeviceInfoById(long id) {
        DBDeviceInfo deviceInfo = null;
        DBDeviceInfoDao deviceDao = getDeviceDao();
        if (deviceDao == null) {
            Log.e(TAG, "(deviceAdd) --- deviceDao is null");
            return deviceInfo;
        }
        final QueryBuilder<DBDeviceInfo> qb = deviceDao.queryBuilder();
        qb.where(DBDeviceInfoDao.Properties.Id.eq(id));
        // unique() returns null when no row has this id. Since Id is the key, at most one row can
        // match.
        deviceInfo = qb.unique();
        return deviceInfo;
    }


    public List<DBDeviceInfo> getAllDeviceInfos() {
        // Loads every device row at once, as a fresh list that is empty when the table has no
        // rows.
        List<DBDeviceInfo> dbDeviceInfos = getDaoSession().loadAll(DBDeviceInfo.class);
        if (dbDeviceInfos == null) {
            Log.e(TAG, "(getAllDeviceInfos) --- dbDeviceInfos is null");
        }
        return dbDeviceInfos;
    }


    private Boolean updateDeviceInfo(DBDeviceInfo device) {
        boolean isUpDateSuccess = false;

        // Existence is judged by GlobalAppManager's in-memory device list, by UID, not by the
        // database. A device that is stored but not known there is not updated.
        if ((null == device) || (!GlobalAppManager.getInstance().isDeviceExistByUID(device.getDeviceUid()))) {
            Log.e(TAG, "(updateDevice) --- device is null or does ont exists");
            return isUpDateSuccess;
        }

        DBDeviceInfoDao deviceDao = getDeviceDao();
        if (deviceDao == null) {
            Log.e(TAG, "(deviceAdd) --- deviceDao is null");
            return isUpDateSuccess;
        }
        // update matches the row by primary key, so the device must carry the id it was loaded
        // with.
        deviceDao.update(device);
        return isUpDateSuccess = true;
    }

    public DBChannelInfoDao getChannelDao() {
        return getDaoSession().getDBChannelInfoDao();
    }

    /**
     * Returns the new row id, or -1 for a null channel or a null DAO. The channel's own id is
     * cleared first so the database assigns a new one.
     */
    public long addChannel(DBChannelInfo channel) {
        long add = -1;
        if (channel == null) {
            Log.e(TAG, "(addChannel) --- channel is null");
            return add;
        }
        DBChannelInfoDao channelDao = getChannelDao();
        if (channelDao == null) {
            Log.e(TAG, "(deviceAdd) --- channelDao is null");
            return add;
        }

        channel.setId(null);
        add = channelDao.insert(channel);
        return add;
    }


    public boolean addChannelInfos(final List<DBChannelInfo> channels) {
        boolean addSuccess = false;
        if (channels == null) {
            Log.e(TAG, "(addMultDevice) --- devices is null");
            return addSuccess;
        }
        try {
            getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (DBChannelInfo dbChannelInfo : channels) {
                        // A returned id of zero or less is only logged and the loop goes on. The
                        // method returns false when runInTx threw, because the exception is
                        // caught before the result is set.
                        if (0 >= addChannel(dbChannelInfo)) {
                            Log.d(TAG, "(addMultChannels) --- add failed");
                        }
                    }
                }
            });
            // Set even when some channels were logged as failed inside the loop.
            addSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addSuccess;
    }


    /**
     * A null list gives false. An empty list gives true without opening a transaction. runInTx is
     * not wrapped in try here, so a failing delete throws out of this method.
     */
    public boolean deleteChannelInfos(final List<DBChannelInfo> channels) {
        boolean deleteSuccess = false;
        if (channels == null) {
            Log.e(TAG, "(addMultDevice) --- devices is null");
            return deleteSuccess;
        } else if (channels.size() == 0) {
            return deleteSuccess = true;
        }
        final DBChannelInfoDao channelDao = getChannelDao();
        if (channelDao == null) {
            return deleteSuccess;
        }

        getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (DBChannelInfo channelInfo : channels) {
                    // Each delete matches the row by the entity's primary key, so channels must
                    // come from the database with their ids set.
                    channelDao.delete(channelInfo);
                }
            }
        });
        return deleteSuccess = true;
    }


    /**
     * Returns every channel whose DeviceID equals deviceId, as an empty list when there are none.
     * It returns null only when the DAO is null.
     */
    public List<DBChannelInfo> getDeviceLinkedChannels(int deviceId) {
        List<DBChannelInfo> channelInfos = null;
        DBChannelInfoDao channelDao = getChannelDao();
        if (channelDao == null) {
            Log.e(TAG, "(getDeviceLinkedChannels) --- channelDao is null");
            return channelInfos;
        }
        final QueryBuilder<DBChannelInfo> qb = channelDao.queryBuilder();
        qb.where(DBChannelInfoDao.Properties.DeviceID.eq(deviceId));
        channelInfos = qb.list();
        return channelInfos;
    }


    /**
     * Runs the same query as getDeviceLinkedChannels and then removes the matches in one
     * transaction through deleteChannelInfos.
     */
    public Boolean deleteDeviceLinkedChannels(int deviceId) {
        boolean isDeleteSuccess = false;
        DBChannelInfoDao channelDao = getChannelDao();
        if (channelDao == null) {
            Log.e(TAG, "(deleteDeviceLinkedChannels) --- channelDao is null");
            return isDeleteSuccess;
        }
        final QueryBuilder<DBChannelInfo> qb = channelDao.queryBuilder();
        qb.where(DBChannelInfoDao.Properties.DeviceID.eq(deviceId));
        List<DBChannelInfo> channelInfos = qb.list();

        if (channelInfos == null) {
            Log.e(TAG, "(deleteDeviceLinkedChannels) --- channelInfosis null");
            return isDeleteSuccess;
        } else if (channelInfos.size() == 0) {
            // A device with no channels counts as success, so deleteDeviceById can still remove
            // it.
            return isDeleteSuccess = true;
        }

        isDeleteSuccess = deleteChannelInfos(channelInfos);
        return isDeleteSuccess;
    }


    public DBChannelInfo getChannelInfo(long deviceID, int channelIndex) {
        DBChannelInfo channelInfo = null;
        DBChannelInfoDao channelDao = getChannelDao();
        if (channelDao == null) {
            Log.e(TAG, "(deviceAdd) --- channelDao is null");
            return channelInfo;
        }
        final QueryBuilder<DBChannelInfo> qb = channelDao.queryBuilder();
        // Both conditions are ANDed, so the result is the channel at that index on that device.
        // unique() gives null when there is no such channel.
        qb.where(DBChannelInfoDao.Properties.DeviceID.eq(deviceID),
                DBChannelInfoDao.Properties.ChannelIndex.eq(channelIndex));
        channelInfo = qb.unique();
        return channelInfo;
    }


    public boolean updateChannelInfo(DBChannelInfo channel) {
        boolean isUpDateSuccess = false;
        // The channel's DeviceID is cast to int and looked up through DeviceManager, and
        // GlobalAppManager then decides whether that device exists. Channels of an unknown device
        // are not updated.
        if ((null == channel) || (!GlobalAppManager.getInstance().isDeviceExist(DeviceManager.getInstance().getDeviceByDeviceID((int) channel.getDeviceID())))) {
            Log.e(TAG, "(updateDevice) --- channel is null");
            return isUpDateSuccess;
        }

        DBChannelInfoDao channelDao = getChannelDao();
        if (channelDao == null) {
            Log.e(TAG, "(deviceAdd) --- channelDao is null");
            return isUpDateSuccess;
        }
        // Like the device update, this matches by primary key, so the channel needs its stored id.
        channelDao.update(channel);
        return isUpDateSuccess = true;
    }


    /**
     * A channel whose device GlobalAppManager does not know is skipped and the loop goes on. Other
     * updates stay, and the method returns false when any channel was skipped or runInTx throws.
     */
    public boolean updateChannelInfos(final List<DBChannelInfo> channels) {
        boolean isUpDateSuccess = false;
        if (channels == null) {
            Log.e(TAG, "(updateDevice) --- channel is null");
            return isUpDateSuccess;
        }
        final boolean[] allUpdated = {true};
        try {
            getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (DBChannelInfo dbChannelInfo : channels) {
                        if (!updateChannelInfo(dbChannelInfo)) {
                            Log.d(TAG, "(updateChannelInfo) --- update channel failed");
                            allUpdated[0] = false;
                        }
                    }
                }
            });
            isUpDateSuccess = allUpdated[0];
        } catch (Exception e) {
            e.printStackTrace();
        }


        return isUpDateSuccess;
    }



    /******************** device***************************/


    public Boolean addDevice(DBDeviceInfo dbDeviceInfo) {
        // Public single-device insert. It returns addDeviceInfo's result, so the stored row always
        // gets a newly assigned id.
        boolean isAddSuccess = false;
        if (dbDeviceInfo == null) {
            Log.e(TAG, "(addDevice) --- dbDeviceInfo is null");
            return isAddSuccess;
        }

        isAddSuccess = addDeviceInfo(dbDeviceInfo);
        return isAddSuccess;
    }


    public boolean deleteDevice(int xid) {
        // The int id widens to long here and is cast back to int inside deleteDeviceById for the
        // channel query.
        return deleteDeviceById(xid);
    }


    public Boolean updateDevice(DBDeviceInfo dbDeviceInfo) {
        boolean isUpDateSuccess = false;
        if (dbDeviceInfo == null) {
            Log.e(TAG, "(upDateDevice) --- dbDeviceInfo is null");
            return isUpDateSuccess;
        }
        // False covers a device that GlobalAppManager does not know as well as a null DAO.
        isUpDateSuccess = updateDeviceInfo(dbDeviceInfo);

        if (!isUpDateSuccess) {
            Log.e(TAG, "(updateDevice) --- device failed");
            return false;
        }
        return true;
    }



    public Boolean insertFileInfo(DBFileInfo dbVideoFileInfo) {
        boolean isAddSuccess = false;
        if (dbVideoFileInfo == null) {
            Log.e(TAG, "(addVideoFileInfo) --- dbFileInfo is null");
            return isAddSuccess;
        }
        DBFileInfoDao videoFileInfoDao = getVideoFileInfoDao();
        if (videoFileInfoDao == null) {
            Log.e(TAG, "(addVideoFileInfo) --- FileInfoDao is null");
            return isAddSuccess;
        }
        // With the id cleared, insertOrReplace cannot match an existing row through its id.
        dbVideoFileInfo.setId(null);
        // Any exception from the insert is caught and printed, and the method then returns false.
        try {
            if (videoFileInfoDao.insertOrReplace(dbVideoFileInfo) < 0) {
                Log.e(TAG, "(addVideoFileInfo) --- insert failed");
            } else {
                isAddSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAddSuccess;
    }


    private DBFileInfoDao getVideoFileInfoDao() {
        return getDaoSession().getDBFileInfoDao();
    }

    /**
     * The given fileId is compared with the FilePath column. The result is null when no file row
     * has that path.
     */
    public DBFileInfo getVideoFileInfoByFileId(String fileId) {
        DBFileInfo videoFileInfo = null;
        DBFileInfoDao videoFileInfoDao = getVideoFileInfoDao();
        if (videoFileInfoDao == null) {
            Log.e(TAG, "(getVideoFileInfoByFileId) --- videoFileInfoDao is null");
            return videoFileInfo;
        }
        final QueryBuilder<DBFileInfo> qb = videoFileInfoDao.queryBuilder();
        qb.where(DBFileInfoDao.Properties.FilePath.eq(fileId));
        videoFileInfo = qb.unique();

        return videoFileInfo;

    }

    private void updateFileInfo(DBFileInfo dbFileInfo) {
        if (dbFileInfo == null) {
            Log.e(TAG, "(updateFileInfoByPath) --- dbFileInfo is null");
            return;
        }
        DBFileInfoDao fileInfoDao = getVideoFileInfoDao();
        if (fileInfoDao == null) {
            Log.e(TAG, "(updateFileInfoByPath) --- fileInfoDao is null");
            return;
        }
        dbFileInfo.setId(null);
        fileInfoDao.update(dbFileInfo);
    }


    /**
     * Returns at once when either argument is null. The insert runs on a new background thread, so
     * this call returns before the row is written, and insertFileInfo's result is only followed by
     * a log line.
     */
    public void addFileInfoByTypeAndPath(String type, String path) {
        if (type == null || path == null) {
            return;
        }

        final String filePath = path;
        final String fileType = type;

        Thread thread = new Thread(new Runnable() {
            public void run() {
                // The null id lets the database assign the row id. The record is reached through
                // getInstance, which returns this same singleton.
                DBFileInfo dbFileInfo = new DBFileInfo(null,filePath,fileType);
                DBManager.getInstance().insertFileInfo(dbFileInfo);
                Log.d(TAG, "run: addVideoFileInfo");
            }
        });
        thread.start();
    }

}
