/*
 * Acts as the single app-wide entry point for cameras and recorders, tying together the local
 * database (DBManager), the in-memory device list (DeviceManager), the native SDK (JniAPI) and the
 * playback and time-lapse caches. init must run first: it opens the database for an identity and,
 * only if that succeeds, loads every stored device into the SDK and the in-memory list. The add,
 * modify, update and remove methods keep the database rows and the in-memory list in step. Native
 * device-search results arrive through two registered callbacks, which hop onto the main thread
 * before building Device objects. The helpers at the end resolve cache and save directories and
 * implement a two-tier memory-plus-disk cache for playback searches.
 */
package com.android.bc.global;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_P2P_TYPE_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.api.JniApiUtility;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.GetProfileDeviceInfoRequest;
import com.android.bc.devicemanager.PlaybackSearchInfo;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.cache.Cache;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import com.bc.greendao.DBDeviceInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class GlobalAppManager {
    public static final int DEVICE_EXIST_NOT_EXIST = -1;
    public static final int DEVICE_EXIST_IP_EXIST = 0;
    public static final int DEVICE_EXIST_UID_EXIST = 1;
    public static String BUNDLE_KEY_ERROR_CODE = "BUNDLE_KEY_ERROR_CODE";
    /**
     * Lazily created by getInstance; every other static helper and callback reaches the shared
     * state through this one instance.
     */
    private static GlobalAppManager singleton = null;
    private String TAG = "GlobalAppManager";
    private DeviceManager mDeviceManager;
    /**
     * Bound to the main looper. Both native search callbacks post their work through it, so Device
     * creation, list changes and delegate calls happen on the UI thread rather than on the native
     * caller's thread.
     */
    private Handler mUIHandler;
    /**
     * maxSize is 15 and LruCache counts each entry as 1 by default, so at most 15 playback search
     * results stay in memory. Older ones are evicted, but entries written through putCacheByKey
     * remain on disk and are reloaded by getCacheByKey.
     */
    private LruCache<String, PlaybackSearchInfo> mPbFilesCache = new LruCache<>(15);
    private List<String> mCloudDeviceList;
    /**
     * Held softly, so the delegate can be collected under memory pressure.
     * deviceSearchOnceCallback therefore checks both the reference and its referent before calling
     * it.
     */
    private SoftReference<deviceSearchDelegate> mDeviceSearchDelegate;
    /**
     * Incremented after each device that deviceSearchCallback adds to both the database and the
     * device list.
     */
    private int mAddedCount;

    static {
        // The static initializer registers both callbacks before any instance exists, so native
        // search results for each command are delivered to these methods by name. The strings must
        // match the method names below exactly; if one is renamed, its results stop arriving.
        JniApiUtility.addJNICallBackMethod(BC_CMD_E.E_BC_CMD_DEVICE_AUTO_SEARCH, GlobalAppManager.class, "deviceSearchCallback");
        JniApiUtility.addJNICallBackMethod(BC_CMD_E.E_BC_CMD_DEVICE_FORCE_SEARCH, GlobalAppManager.class, "deviceSearchOnceCallback");
    }

    /**
     * Private, so only getInstance can create the instance. The Handler is built from
     * Looper.getMainLooper(), so construction works from any thread.
     */
    private GlobalAppManager() {
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns null if the soft referent has been cleared. The field starts null, so
     * setDeviceSearchDelegate must have been called at least once before this.
     */
    public deviceSearchDelegate getDeviceSearchDelegate() {
        return mDeviceSearchDelegate.get();
    }

    /**
     * Wraps a new SoftReference on every call. Passing null stores a reference whose get() returns
     * null, which the once-search callback treats as having no delegate.
     */
    public void setDeviceSearchDelegate(deviceSearchDelegate deviceSearchDelegate) {
        this.mDeviceSearchDelegate = new SoftReference<>(deviceSearchDelegate);
    }

    /**
     * Receives each non-base device found by a one-shot search. It is called on the main thread
     * and is given an unsaved Device that is not in the device list.
     */
    public interface deviceSearchDelegate {
        void onDeviceSearched(Device device);
    }

    /**
     * Passed as the duration argument to nativeStartDevicesAutoOpen; DEVICE_AUTO_SEARCH_DURATION
     * is passed to nativeStartDeviceSearchLoop.
     */
    public static final int DEVICE_AUTO_OPEN_DURATION = 10;
    public static final int DEVICE_AUTO_SEARCH_DURATION = 10;

    /**
     * The whole method is synchronized on the class, so concurrent first calls still create
     * exactly one instance.
     */
    public static synchronized GlobalAppManager getInstance() {
        if (singleton == null) {
            synchronized (GlobalAppManager.class) {
                if (singleton == null) {
                    singleton = new GlobalAppManager();
                }
            }
        }
        return singleton;
    }

    /**
     * mDeviceManager is assigned only when initDataBase returns a non-negative code. After a
     * failed init, getDeviceList and getIsHasBatteryDevice still answer safely, but most
     * delegating methods below expect the manager to be set.
     */
    public void init(Context context, String identity) {
        int initCode = DBManager.getInstance().initDataBase(context, identity);
        if (initCode < 0) {
            Log.d(TAG, "(init) --- init db failed");
        } else {
            initDeviceManager();
        }
    }

    /**
     * Only the database is released; the in-memory devices and mDeviceManager stay as they were.
     */
    public void release() {
        DBManager.getInstance().releaseDataBase();
    }

    /**
     * For each non-null stored record, the channel count is set on the new Device before its
     * channel list is read. Stored channel rows are then paired with channel objects by position
     * when the counts agree. Otherwise the stored rows are discarded and rewritten from the
     * channel objects. For example, if the device's list holds 4 channels but the database has 1
     * row, 1 ≠ 4, so that row is deleted and 4 fresh rows are added. A device joins the list only
     * if addDeviceToSdk accepts it.
     */
    private void initDeviceManager() {
        mDeviceManager = DeviceManager.getInstance();
        List<DBDeviceInfo> deviceInfos = DBManager.getInstance().getAllDeviceInfos();
        if (deviceInfos == null) {
            Log.e(TAG, "(initDeviceManager) --- deviceInfos is null");
            return;
        }
        for (int i = 0; i < deviceInfos.size(); i++) {
            DBDeviceInfo deviceInfo = deviceInfos.get(i);
            if (deviceInfo == null) {
                continue;
            }
            Device device = new Device();
            device.setDBDeviceInfo(deviceInfo);
            device.setChannelCount(deviceInfo.getChannelCount());
            List<DBChannelInfo> channelInfos = DBManager.getInstance().getDeviceLinkedChannels(device.getDeviceId());
            ArrayList<Channel> channels = device.getChannelListUnsorted();
            // Pairing by index assumes getDeviceLinkedChannels returns rows in the same order as
            // getChannelListUnsorted.
            if (channelInfos.size() == channels.size()) {
                for (int j = 0; j < channels.size(); j++) {
                    DBChannelInfo channelInfo = channelInfos.get(j);
                    channels.get(j).setDBChannelInfo(channelInfo);
                }
            } else {
                DBManager.getInstance().deleteDeviceLinkedChannels(device.getDeviceId());
                ArrayList<DBChannelInfo> list = new ArrayList<>();
                for (Channel channel : channels) {
                    list.add(channel.getDBChannelInfo());
                }
                DBManager.getInstance().addChannelInfos(list);
            }
            boolean added = mDeviceManager.addDeviceToSdk(device);
            if (added) {
                mDeviceManager.addToDeviceList(device);
            }
        }
    }

    /**
     * Walks every device with a non-null UID and asks the native layer for the UID's type. Only
     * BC-type UIDs are converted to the Song form and looked up with nativeGetSongDeviceInfo. The
     * outcome is only logged; the device's stored UID is not changed here.
     */
    private void convertXCUID2SongUID() {
        int deviceCount = mDeviceManager.getDevicesCount();
        for (int i = 0; i < deviceCount; i++) {
            final Device device = mDeviceManager.getDeviceAtIndex(i);
            if (device == null) {
                continue;
            }
            final String uid = device.getDeviceUid();
            if (uid == null) {
                continue;
            }
            int iUIDType = JniAPI.nativeGetDeviceUIDType(device.getDeviceUid());
            BC_P2P_TYPE_E eUIDTYPE = BC_P2P_TYPE_E.getEnumByValue(iUIDType);
            if (BC_P2P_TYPE_E.BC == eUIDTYPE) {
                // Queued through device.post rather than run inline, so the native conversion and
                // lookup run on whatever executes that device's posted work.
                device.post(new Runnable() {
                    @Override
                    public void run() {
                        byte[] tuid = JniAPI.nativeXCUID2SongUID(uid);
                        String suid = null;
                        try {
                            // UTF-8 is always supported by Java, so in practice the catch branch
                            // is not reached and suid is null only if decoding is skipped.
                            suid = new String(tuid, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (suid != null) {
                            Log.e(TAG,"(run) --- convertXCUID2SongUID " + uid + "  to uid:" + suid);
                            // A return of 0 means the native call filled the Song P2P fields on
                            // device, which are then inspected.
                            int ret = JniAPI.nativeGetSongDeviceInfo(suid, device);
                            if (ret == 0) {
                                if (BC_SONG_P2P_TYPE_E.UNKNOWN != device.getSongP2PType() &&
                                        BC_SONG_P2P_TYPE_E.NONE != device.getSongP2PType()) {
                                    Log.e(TAG, "(run) --- should convert device uid:" + device.getDeviceUid() + "  to uid:" + suid);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Deduplicates through the HashSet, so three channels of one recorder yield a set with that
     * single device. Channels whose getDevice() is null are skipped. The capacity of 4 is only an
     * initial sizing hint.
     */
    public static HashSet<Device> getDevicesForChannels(List<Channel> channels) {
        HashSet<Device> devices = new HashSet<Device>(4);
        for (Channel channel : channels) {
            Device device = channel.getDevice();
            if (device != null) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * Synchronized with the other database writers. The checks run in a fixed order: null returns
     * false; an already-known device returns true without adding a duplicate; a device whose host
     * is already present returns false. Only then is the device stored. The in-memory list and
     * index map are updated before the database write, and the return value reflects only the
     * database write; a failed write does not undo the in-memory additions.
     */
    public synchronized Boolean addDeviceToDbAndDeviceList(Device device) {
        if (device == null) {
            return false;
        }
        if (isDeviceExist(device)) {
            return true;
        }
        if (mDeviceManager.isDeviceHostExist(device)) {
            return false;
        }

        // Stored upper-cased so later UID comparisons agree, for example "abc123" becomes
        // "ABC123".
        String deviceUid = device.getDeviceUid();
        if (!TextUtils.isEmpty(deviceUid)) {
            device.setDeviceUid(deviceUid.toUpperCase());
        }

        // The first-add timestamp is written only when the list is empty and no timestamp exists
        // yet. It therefore keeps the time of the very first device ever added, even after all
        // devices are later removed and one is added again.
        List<Device> deviceList = getDeviceList();
        if (deviceList.size() == 0) {
            long firstTime = Utility.getShareFileData(GlobalApplication.getInstance(),
                    "SHARE_FILE_KEY_FIRST_ADD_DEVICE_TIME", 0L);
            if (firstTime == 0) {
                Utility.setShareFileData(GlobalApplication.getInstance(),
                        "SHARE_FILE_KEY_FIRST_ADD_DEVICE_TIME", System.currentTimeMillis());
            }
        }

        deviceList.add(device);
        mDeviceManager.addToDeviceList(device);
        // Persists the list order right after the new device is appended, so the stored order
        // includes it.
        DeviceManager.saveIndexMap(deviceList);

        return addDeviceToDb(device);
    }

    /**
     * The device row is inserted first, and channel rows are inserted only if that succeeds. Each
     * channel receives the device's ID before conversion, so its row links to the row just added.
     * The method returns false if either step fails; a device row inserted before a failed channel
     * insert is left in place.
     */
    private boolean addDeviceToDb(Device device) {
        boolean addDeviceCode = DBManager.getInstance().addDevice(device.getDBDeviceInfo());
        boolean success = false;
        if (addDeviceCode) {
            ArrayList<DBChannelInfo> dbChannelInfo = new ArrayList<>();
            for (Channel channel : device.getChannelListUnsorted()) {
                channel.setDeviceId(device.getDeviceId());
                dbChannelInfo.add(channel.getDBChannelInfo());
            }

            success = DBManager.getInstance().addChannelInfos(dbChannelInfo);
        }
        return success;
    }

    /**
     * The database is changed first, and the in-memory device is removed only after the database
     * delete succeeds. A failed delete leaves both the database and memory unchanged.
     */
    public Boolean removeDeviceFromDBAndDeviceManagerById(int deviceID) {
        boolean deleteRet = DBManager.getInstance().deleteDevice(deviceID);
        if (!deleteRet) {
            Log.e(TAG, "(removeDeviceFromDBAndDeviceManager) --- delete device failed");
            return false;
        }
        //  数据库删除成功时同时从内存中删除该设备
        mDeviceManager.removeDevice(deviceID);
        return true;
    }

    /**
     * The in-memory modification comes first; if it fails, the database is not touched. When the
     * device is not in the manager's list afterward, the method reports success without writing to
     * the database.
     */
    public synchronized Boolean modifyDeviceInDBAndSDK(Device device) {
        if (device == null || !mDeviceManager.modifyDevice(device)) {
            return false;
        }
        boolean isDeviceExist = mDeviceManager.isDeviceExist(device);
        return isDeviceExist ? updateDeviceInDB(device) : true;
    }

    /**
     * Requires a device whose UID is already known to the manager. The device row is updated
     * first. Channel rows are then updated in place when their count matches the stored count, or
     * replaced wholesale when it does not. For example, a device now reporting 8 channels against
     * 4 stored rows has all 4 rows deleted and 8 rows inserted. Any exception is printed and
     * turned into false.
     */
    public synchronized Boolean updateDeviceInDB(Device device) {
        try {
            if (device == null || !mDeviceManager.isDeviceExistByUID(device.getDeviceUid())) {
                Log.e(TAG, "(updateDevice) --- device is null or does not exists");
                return false;
            }
            boolean updateDeviceCode = DBManager.getInstance().updateDevice(device.getDBDeviceInfo());
            boolean bRet;
            boolean channelRet = false;
            if (!updateDeviceCode) {
                Log.e(TAG, "(updateDevice) --- update device failed");
                bRet = false;
            } else {
                ArrayList<DBChannelInfo> dbChannelInfo = new ArrayList<>();
                for (Channel channel : device.getChannelListUnsorted()) {
                    dbChannelInfo.add(channel.getDBChannelInfo());
                }

                List<DBChannelInfo> channelsFromDb = DBManager.getInstance().getDeviceLinkedChannels(device.getDeviceId());
                if (channelsFromDb.size() == dbChannelInfo.size()) {
                    channelRet = DBManager.getInstance().updateChannelInfos(dbChannelInfo);
                    if (!channelRet) {
                        Log.e(TAG, "(updateDevice) --- update device failed");
                        bRet = false;
                    } else {
                        bRet = true;
                    }
                } else {
                    // && short-circuits, so the new rows are added only after the old ones are
                    // deleted successfully.
                    channelRet = DBManager.getInstance().deleteDeviceLinkedChannels(device.getDeviceId())
                            && DBManager.getInstance().addChannelInfos(dbChannelInfo);
                    if (!channelRet) {
                        Log.e(TAG, "(updateDevice) --- update device failed");
                        bRet = false;
                    } else {
                        bRet = true;
                    }
                }
            }
            return bRet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Synchronized like the other single-device writers, and it writes exactly the one channel row
     * it is given.
     */
    public synchronized Boolean updateChannelInfoInDB(DBChannelInfo channelInfo) {
        return DBManager.getInstance().updateChannelInfo(channelInfo);
    }

    /**
     * Collects every channel returned by getAllChannels(false), skipping null entries, and writes
     * them in one batch update. It returns false if the list itself is null.
     */
    public Boolean updateDBAllChannels() {
        List<Channel> channels = mDeviceManager.getAllChannels(false);
        if (channels == null) {
            Log.e(TAG, "(updateDBChannelInfo) --- channels is null");
            return false;
        }
        Channel channel;
        List<DBChannelInfo> dbChannelInfos = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            channel = channels.get(i);
            if (channel == null) {
                Log.e(TAG, "(updateMultChannels) --- channel is null");
                continue;
            }
            dbChannelInfos.add(channel.getDBChannelInfo());
        }
        return DBManager.getInstance().updateChannelInfos(dbChannelInfos);
    }

    /**
     * Before a successful init, this returns a new empty list; anything added to that list is not
     * kept anywhere.
     */
    public List<Device> getDeviceList() {
        if (null == mDeviceManager) {
            return new ArrayList<Device>();
        } else {
            return mDeviceManager.getDeviceList();
        }
    }

    public List<Device> getDeviceListWithoutBase() {
        return mDeviceManager.getDeviceListWithoutBase();
    }

    /**
     * Stops scanning at the first battery-powered device and returns false for an empty list.
     */
    public boolean getIsHasBatteryDevice() {
        if (null == mDeviceManager) {
            Log.e(TAG, "(getIsHasBatteryDevice) --- mDeviceManager is null");
            return false;
        } else if (mDeviceManager.getDeviceList() == null) {
            Log.e(TAG, "(getIsHasBatteryDevice) --- mDeviceManager.getDeviceList() is null");
            return false;
        }
        boolean bRet = false;
        for (Device device : mDeviceManager.getDeviceList()) {
            if (device.isBatteryDevice()) {
                bRet = true;
                break;
            }
        }
        return bRet;
    }

    /**
     * Queries the DeviceManager singleton directly rather than the mDeviceManager field.
     */
    public boolean getIsHasBaseDevice() {
        if (DeviceManager.getInstance() != null && DeviceManager.getInstance().isBaseDeviceExist()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps only channels whose preview-selection flag equals Channel.IS_SELECTED, in the order
     * getAllChannels(true) returns them.
     */
    public List<Channel> getPreviewSelChannels() {
        List<Channel> channels = mDeviceManager.getAllChannels(true);
        List<Channel> retChannels = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            if (channel == null) {
                Log.e(TAG, "(getPreviewSelChannels) --- channel is null");
                continue;
            }
            if (Channel.IS_SELECTED == channel.getIsSelected()) {
                retChannels.add(channel);
            }
        }
        return retChannels;
    }

    /**
     * Same filtering as getPreviewSelChannels, but it tests the alarm-selection flag instead.
     */
    public List<Channel> getAlarmSelChannels() {
        List<Channel> channels = mDeviceManager.getAllChannels(true);
        List<Channel> retChannels = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            if (channel == null) {
                Log.e(TAG, "(getPreviewSelChannels) --- channel is null");
                continue;
            }
            if (Channel.IS_SELECTED == channel.getIsAlarmSelected()) {
                retChannels.add(channel);
            }
        }
        return retChannels;
    }

    public List<Channel> getAllSelectableChannels() {
        return mDeviceManager.getAllSelectableChannels();
    }

    public int getDevicesCount() {
        return mDeviceManager.getDevicesCount();
    }

    /**
     * Used by addDeviceToDbAndDeviceList to treat an already-known device as a successful add.
     */
    public boolean isDeviceExist(Device device) {
        return mDeviceManager.isDeviceExist(device);
    }

    public boolean isDeviceExistByHandle(int sdkHandle) {
        return mDeviceManager.isDeviceExistByHandle(sdkHandle);
    }

    public boolean isDeviceHostExist(Device tmpDevice) {
        return mDeviceManager.isDeviceHostExist(tmpDevice);
    }

    public boolean isDeviceExistByUID(String uid) {
        return mDeviceManager.isDeviceExistByUID(uid);
    }

    public void setAllChannelsNotSel() {
        mDeviceManager.setAllChannelsNotSel();
    }

    public void setAllChannelsAlarmNotSel() {
        mDeviceManager.setAllChannelsAlarmNotSel();
    }

    public Device getDeviceAtIndex(int idx) {
        return mDeviceManager.getDeviceAtIndex(idx);
    }

    public int getDeviceIndexByDeviceID(int deviceID) {
        return mDeviceManager.getDeviceIndexByDeviceID(deviceID);
    }

    public Device getDeviceByDeviceID(int deviceID) {
        return mDeviceManager.getDeviceByDeviceID(deviceID);
    }

    public Device getDeviceByChannel(Channel channel) {
        return mDeviceManager.getDeviceByChannel(channel);
    }

    public Device getDeviceByUID(String uid) {
        return mDeviceManager.getDeviceByUID(uid);
    }

    public Device getDeviceByPushUID(String uid) {
        return mDeviceManager.getDeviceByPushUID(uid);
    }

    public Device getDeviceByIP(String ip, String port) {
        return mDeviceManager.getDeviceByIP(ip, port);
    }

    public Device getDeviceByEmail(String email) {
        return mDeviceManager.getDeviceByEmail(email);
    }

    public Channel getChannelByIndex(int deviceIdx, int channelIdx) {
        return mDeviceManager.getChannelByIndex(deviceIdx, channelIdx);
    }

    public Channel getChannelByDeviceIdAndChannelId(int deviceID, int channelID) {
        return mDeviceManager.getChannelByDeviceIdAndChannelId(deviceID, channelID);
    }

    public Channel getChannelByChannel(Channel channel) {
        return mDeviceManager.getChannelByChannel(channel);
    }

    public void setEditDevice(Device device) {
        mDeviceManager.setEdittingDevice(device);
    }

    /**
     * The remote managers are initialised before the device becomes the edit device. The first
     * channel of the sorted available list then becomes the edit channel. If there are none, the
     * edit channel is cleared to null, so no channel from a previously edited device lingers.
     */
    public void setAsRemoteConfigGloEditDevice(Device device) {
        if (device == null) {
            Log.e(getClass().getName(), "(setAsRemoteConfigGloEditDevice) --- device is null");
            return;
        }
        device.initRemoteManagerOfDeviceAndChannels();
        setEditDevice(device);
        // the first available channel becomes the edited channel
        ArrayList<Channel> availableChannels = device.getAvailableChannelListSorted();
        if (availableChannels.size() >= 1) {
            setEditChannel(availableChannels.get(0));
        } else {
            setEditChannel(null);
        }
    }

    public Device getEditDevice() {
        return mDeviceManager.getEdittingDevice();
    }

    public void setEditChannel(Channel channel) {
        mDeviceManager.setEdittingChannel(channel);
    }

    public Channel getEditChannel() {
        return mDeviceManager.getEdittingChannel();
    }

    /**
     * Re-resolves the edit device by its ID, so the caller gets the instance currently held in the
     * device list. It returns null if no edit device is set or if no device has that ID anymore.
     */
    public Device getCurrentGlDevice() {
        Device tmpDevice = getInstance().getEditDevice();
        if (tmpDevice == null) {
            Log.e(TAG, "(getCurrentGlDevice) --- tmpDevice is null");
            return tmpDevice;
        }
        tmpDevice = getInstance().getDeviceByDeviceID(tmpDevice.getDeviceId());
        return tmpDevice;
    }

    /**
     * Like getCurrentGlDevice, this maps the stored edit channel to the matching channel in the
     * current list through getChannelByChannel.
     */
    public Channel getCurrentGlobalChannel() {
        Channel tempChannel = getInstance().getEditChannel();
        if (tempChannel == null) {
            Log.e(TAG, "(getCurrentGloabalChannel) --- get ChannelByChan    nel tempChannel is null");
            return tempChannel;
        }
        return getInstance().getChannelByChannel(tempChannel);
    }

    /**
     * With a null exception list, every battery device is closed except those previewing in
     * picture-in-picture.
     */
    public void closeAllBatteryDevices() {
        closeAllBatteryExceptDevices(null);
    }

    /**
     * Exclusion uses List.contains, that is equals, and any device previewing in
     * picture-in-picture is also left open.
     */
    public void closeAllBatteryExceptDevices(List<Device> exceptedDevices) {
        List<Device> devices = getDeviceList();
        for (Device dev : devices) {
            if (dev.isBatteryDevice() && (exceptedDevices == null || !exceptedDevices.contains(dev))) {
                if (dev.isPreviewOnPictureInPicture()) {
                    continue;
                }
                dev.closeDeviceAsync();
            }
        }
    }

    /**
     * Only a native return of 0 counts as success. Negative codes are logged; a positive code, for
     * example 1, is not logged and still returns false.
     */
    public boolean startDeviceAutoOpen() {
        int ret = JniAPI.nativeStartDevicesAutoOpen(DEVICE_AUTO_OPEN_DURATION);
        if (ret < 0) {
            Log.d(TAG, "(startDeviceAutoOpen) --- startDeviceAutoOpen failed");
        }
        return (ret == 0);
    }

    /**
     * bFreeDevice is passed straight to the native stop call; success is again ret == 0.
     */
    public boolean stopDeviceAutoOpen(boolean bFreeDevice) {
        int ret = JniAPI.nativeStopDevicesAutoOpen(bFreeDevice);
        if (ret < 0) {
            Log.d(TAG, "(stopDeviceAutoOpen) --- stopDeviceAutoOpen failed");
        }
        return (ret == 0);
    }

    /**
     * Uses equals, so passing null closes every battery device, because equals(null) is false
     * under the Object.equals contract.
     */
    public void closeBatteryDevicesExcept(Device inDevice) {
        List<Device> devices = getDeviceList();
        for (Device device : devices) {
            if (device.isBatteryDevice() && !device.equals(inDevice)) {
                device.closeDeviceAsync();
            }
        }
    }

    public void closeBatteryDevicesExceptPreviewingInPIP() {
        List<Device> devices = getDeviceList();
        for (Device device : devices) {
            if (device.isBatteryDevice() && !device.isPreviewOnPictureInPicture()) {
                device.closeDeviceAsync();
                Log.d(TAG, "closeBatteryDevicesExceptPreviewingInPIP: " );
            }
        }
    }

    /**
     * Passes this instance so the native search loop delivers its results to deviceSearchCallback
     * here.
     */
    public boolean startDeviceAutoSearch() {
        int ret = JniAPI.nativeStartDeviceSearchLoop(DEVICE_AUTO_SEARCH_DURATION, this);
        if (ret < 0) {
            Log.d(TAG, "(startDeviceAutoSearch) --- nativeStartDeviceSearchLoop failed");
        }
        return (ret == 0);
    }

    public boolean stopDeviceAutoSearch() {
        int ret = JniAPI.nativeStopDeviceSearchLoop();
        if (ret < 0) {
            Log.d(TAG, "(nativeStopDeviceSearchLoop) --- nativeStopDeviceSearchLoop failed");
        }
        return (ret == 0);
    }

    /**
     * Registers this instance for one-shot results, which arrive in deviceSearchOnceCallback;
     * stopAllTypeDeviceSearchOnce removes that registration.
     */
    public boolean startAllTypeDeviceSearchOnce() {
        int ret = JniAPI.nativeSongP2PDeviceSearchOnce(this);
        if (ret < 0) {
            Log.d(TAG, "(start DeviceSearchOnce) --- start DeviceSearchOnce failed");
        }
        return (ret == 0);
    }

    public boolean stopAllTypeDeviceSearchOnce() {
        int ret = JniAPI.nativeRemoveForceSearchDeviceCallback(this);
        if (ret < 0) {
            Log.d(TAG, "(start DeviceSearchOnce) --- start DeviceSearchOnce failed");
        }
        return (ret == 0);
    }

    /**
     * Invoked by the native layer for each auto-search hit; everything below runs later on the
     * main thread. A hit is used only if the name is non-null and the IP and UID are non-empty.
     * The name is decoded as GBK, while the IP and UID use the platform default charset. Base
     * stations only get their P2P type set and are not stored. Every other hit goes to the SDK,
     * then to the database and list. On success the device's profile is fetched, the list-updated
     * state is broadcast and the device is opened.
     */
    public void deviceSearchCallback(int iCBType, final byte[] devName, final byte[] devIP, final int devPort,
                                     final byte[] devUID, final byte[] devMac, final int devType, final int channelNum) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (devName != null && devIP != null && devIP.length != 0 &&
                        devUID != null && devUID.length != 0) {
                    String nameString = "";
                    String ipStirng = "";
                    String portStirng = "";
                    String uidStirng = "";
                    try {
                        nameString = new String(devName, "GBK");
                        ipStirng = new String(devIP);
                        portStirng = String.format("%d", devPort);
                        uidStirng = new String(devUID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // If decoding throws, the strings keep their empty defaults, so this check
                    // drops the hit. The port string is formatted from an int and is therefore
                    // never empty.
                    if (nameString.isEmpty() || ipStirng.isEmpty() || portStirng.isEmpty()
                            || uidStirng.isEmpty()) {
                        return;
                    }
                    // flitUID returning null marks a UID that cannot be used, and the hit is
                    // dropped.
                    String flitUid = Utility.flitUID(uidStirng);
                    if (flitUid == null) {
                        Log.e(TAG, "flitUid error ");
                        return;
                    }
                    // A hit whose raw UID matches the device currently being edited, ignoring
                    // case, is skipped so that device is not re-added while it is being
                    // configured.
                    Device editDevice = getEditDevice();
                    if (editDevice != null) {
                        if (uidStirng.equalsIgnoreCase(editDevice.getDeviceUid())) {
                            return;
                        }
                    }
                    final Device device = new Device();
                    device.setDeviceName(nameString);
                    device.setDeviceIp(ipStirng);
                    device.setDevicePort(portStirng);
                    device.setDeviceUid(flitUid);
                    device.setLoginType(1);

                    BC_DEVICE_TYPE_E eType = BC_DEVICE_TYPE_E.getEnumByValue(devType);
                    device.setDeviceType(eType.getName());
                    if ((eType == BC_DEVICE_TYPE_E.E_BC_DEVICE_TYPE_BASE)) {
                        device.setSongP2PType(BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_BASE);
                    } else {
                        device.setChannelCount(channelNum);
                        if (DeviceManager.getInstance().addDeviceToSdk(device)) {
                            // This also returns true when an equal device already exists, in which
                            // case the profile request and open still run on this new Device
                            // object.
                            if (addDeviceToDbAndDeviceList(device)) {
                                GetProfileDeviceInfoRequest request = new GetProfileDeviceInfoRequest(device, null);
                                request.sendRequestAsync();
                                UIHandler.getInstance().postStateChangeMessage(BC_CMD_E.E_BC_CMD_UPDATE_DEVICE_LIST.getValue());
                                if (mAddedCount++ == 0) {

                                }
                                device.openDeviceAsync();
                            }
                        }
                        Log.d(TAG, "deviceSearchCallback: " + nameString);
                    }
                }
            }
        });
    }

    /**
     * Handles one-shot search hits. Unlike deviceSearchCallback, there is no null or empty check
     * before decoding, so a decode failure simply leaves empty strings. Non-base devices are only
     * handed to the delegate; they are not added to the SDK, the database or the list.
     */
    public void deviceSearchOnceCallback(int iCBType, final byte[] devName, final byte[] devIP, final int devPort,
                                         final byte[] devUID, final byte[] devMac, final int devType, final int channelNum) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                String nameString = "";
                String ipStirng = "";
                String portStirng = "";
                String uidStirng = "";

                try {
                    nameString = new String(devName, "GBK");
                    ipStirng = new String(devIP);
                    portStirng = String.format("%d", devPort);
                    uidStirng = new String(devUID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String flitUid = Utility.flitUID(uidStirng);
                if (flitUid == null) {
                    Log.e(TAG, "flitUid error ");
                }  else {
                    final Device device = new Device();
                    device.setDeviceName(nameString);
                    device.setDeviceIp(ipStirng);
                    device.setDevicePort(portStirng);
                    device.setDeviceUid(flitUid);
                    device.setLoginType(1);

                    BC_DEVICE_TYPE_E eType = BC_DEVICE_TYPE_E.getEnumByValue(devType);
                    device.setDeviceType(eType.getName());
                    if ((eType == BC_DEVICE_TYPE_E.E_BC_DEVICE_TYPE_BASE)) {
                        device.setSongP2PType(BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_BASE);
                    } else {
                        device.setChannelCount(channelNum);
                        if (mDeviceSearchDelegate != null && mDeviceSearchDelegate.get() != null) {
                            mDeviceSearchDelegate.get().onDeviceSearched(device);
                        }
                        if (mDeviceSearchDelegate == null){
                            Log.d(TAG, "run: deviceSearchOnceCallback mDeviceSearchDelegate == null");
                        } else if (mDeviceSearchDelegate.get() == null){
                            Log.d(TAG, "run: deviceSearchOnceCallback mDeviceSearchDelegate.get() == null");
                        }
                        Log.d(TAG, "run: deviceSearchOnceCallback uid " + device.getDeviceUid() + " ip " + device.getDeviceIp());
                    }
                }
            }
        });
        // Issued from the calling thread right after the runnable is queued, whether or not the
        // hit produced a usable device.
        UIHandler.getInstance().postMessage(this,iCBType,BC_RSP_CODE.E_BC_RSP_OK.getValue());
    }

    /**
     * Exposes the live LruCache itself, so changes through it affect the memory tier directly.
     */
    public LruCache<String, PlaybackSearchInfo> getPlaybackFilesCache() {
        return mPbFilesCache;
    }

    /**
     * Returns a copy of the cached entry: new Calendar objects and a new synchronized list copying
     * the remote-file references. Callers can then change dates or reorder files without altering
     * the cached entry, although the file objects themselves are shared. It returns null when
     * neither cache tier has the key.
     */
    public PlaybackSearchInfo getPlaybackFilesCacheWithKey(String key) {
        final PlaybackSearchInfo pbInfo = getCacheByKey(key);
        if (pbInfo != null) {
            PlaybackSearchInfo outPbInfo = new PlaybackSearchInfo();

            Calendar start = Calendar.getInstance();
            start.setTime(pbInfo.getStartCalendar().getTime());
            outPbInfo.setStartCalendar(start);

            Calendar end = Calendar.getInstance();
            end.setTime(pbInfo.getEndCalendar().getTime());
            outPbInfo.setEndCalendar(end);

            outPbInfo.setStatus(pbInfo.getStatus());
            outPbInfo.setRemoteFiles(Collections.synchronizedList(new ArrayList<>(pbInfo.getRemoteFiles())));
            return outPbInfo;
        }
        return null;
    }

    /**
     * Checks memory first and then the disk cache under getCacheDir. A disk hit is promoted into
     * the LruCache so the next lookup avoids the disk.
     */
    private PlaybackSearchInfo getCacheByKey(String key) {
        PlaybackSearchInfo outPbInfo = getPlaybackFilesCache().get(key);
        if (outPbInfo == null) {
            outPbInfo = Cache.with(GlobalApplication.getInstance())
                    .path(getCacheDir(GlobalApplication.getInstance()))
                    .getCache(key, PlaybackSearchInfo.class);
            if (outPbInfo != null) {
                getPlaybackFilesCache().put(key, outPbInfo);
            }
        }
        return outPbInfo;
    }

    /**
     * Time-lapse entries have no memory tier; every read goes to the tl_cache directory on disk.
     */
    public TimeLapse getTimeLapseCacheByKey(String key) {
        TimeLapse timeLapse = Cache.with(GlobalApplication.getInstance())
                .path(getTimeLapseCacheDir(GlobalApplication.getInstance()))
                .getCache(key, TimeLapse.class);
        return timeLapse;
    }

    public void putTimeLapseCacheByKey(String key, TimeLapse searchInfo) {

        Cache.with(GlobalApplication.getInstance())
                .path(getTimeLapseCacheDir(GlobalApplication.getInstance()))
                .saveCache(key, searchInfo);
    }

    /**
     * Writes through to both tiers, so the disk copy survives eviction from the 15-entry memory
     * cache.
     */
    public void putCacheByKey(String key, PlaybackSearchInfo searchInfo) {
        getPlaybackFilesCache().put(key, searchInfo);
        Cache.with(GlobalApplication.getInstance())
                .path(getCacheDir(GlobalApplication.getInstance()))
                .saveCache(key, searchInfo);
    }

    /**
     * Uses the external cache directory when storage is mounted or is not removable, and otherwise
     * the internal cache directory. The returned path has no trailing separator, and the directory
     * is not created here.
     */
    public String getTimeLapseCacheDir(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        String gifPath = cachePath + File.separator + "tl_cache";
        return gifPath;
    }

    /**
     * Same root choice as getTimeLapseCacheDir, but under pb_cache. This is the disk tier shared
     * by getCacheByKey, putCacheByKey and removeCacheByKey, so changing it orphans existing
     * entries.
     */
    public String getCacheDir(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        String gifPath = cachePath + File.separator + "pb_cache";
        return cachePath + File.separator + "pb_cache";
    }

    /**
     * Same root choice, but under pb_gif_cache, with no trailing separator and no directory
     * creation.
     */
    public String getPlaybackPreviewGifCacheDir(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        String gifPath = cachePath + File.separator + "pb_gif_cache";

        return cachePath + File.separator + "pb_gif_cache";
    }

    /**
     * Unlike the cache helpers above, this creates the directory when it is missing and returns
     * the path with a trailing separator. The path is returned whatever mkdirs reports.
     */
    public String getTimeLapsePictureCacheDir(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        String fullDir = cachePath + File.separator + "time_lapse_picture_cache";
        File dir = new File(fullDir);
        if (!dir.exists()) {
            boolean ret = dir.mkdirs();
            if (!ret) {
            }
        }
        return cachePath + File.separator + "time_lapse_picture_cache" + File.separator;
    }

    /**
     * Builds on the app's SD-card root rather than the cache root, creating the folder if needed
     * and returning the path with a trailing separator.
     */
    public String getTimeLapsePictureSaveDir() {
        String fullDir = AppClient.getAppSDcardRootPath() + "timeLapsePicture" + File.separator;
        File dir = new File(fullDir);
        if (!dir.exists()) {
            boolean ret = dir.mkdirs();
            if (!ret) {
            }
        }
        return AppClient.getAppSDcardRootPath() + "timeLapsePicture" + File.separator;
    }

    /**
     * Same pattern as getTimeLapsePictureSaveDir, but for the timeLapseVideo folder.
     */
    public String getTimeLapseVideoSaveDir() {
        String fullDir = AppClient.getAppSDcardRootPath() + "timeLapseVideo" + File.separator;
        File dir = new File(fullDir);
        if (!dir.exists()) {
            boolean ret = dir.mkdirs();
            if (!ret) {
            }
        }
        return AppClient.getAppSDcardRootPath() + "timeLapseVideo" + File.separator;
    }

    /**
     * Gives each session its own folder, split into thumbnails and videos. For example,
     * isThumbnail true with sessionId "s1" yields <cache>/time_lapse_video_thumbnail/s1/. It uses
     * absolute paths and creates the folder if it is missing.
     */
    public String getTimeLapseVideoCacheDir(Context context, boolean isThumbnail, String sessionId) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getAbsolutePath();
        } else {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        String path = cachePath + File.separator + (isThumbnail ? "time_lapse_video_thumbnail" :
            "time_lapse_video") + File.separator + sessionId + File.separator;
        File dir = new File(path);
        if(!dir.exists()){
           dir.mkdirs();
        }
        return path;
    }

    /**
     * Same root choice as the other cache helpers; it returns <cache>/ffconcat/ with a trailing
     * separator and does not create the folder.
     */
    public String getFFConcatCacheDir(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        String gifPath = cachePath + File.separator + "ffconcat" + File.separator;
        return cachePath + File.separator + "ffconcat" + File.separator;
    }

    /**
     * The counterpart of putCacheByKey: it clears the key from both the memory tier and the
     * pb_cache disk tier, so getCacheByKey cannot reload it.
     */
    public void removeCacheByKey(String cacheKey) {
        getPlaybackFilesCache().remove(cacheKey);
        Cache.with(GlobalApplication.getInstance())
                .path(getCacheDir(GlobalApplication.getInstance()))
                .remove(cacheKey);
    }
}
