/*
 * Keeps the app's in-memory list of devices, registers and unregisters them with the native SDK
 * through JniAPI, and answers lookups by id, UID, handle, IP, email and channel. Devices are
 * stored in insertion order in mListDevices. A persisted index map, saved as "N-i0-i1-...", gives
 * each device a display position, and getDeviceList applies that map. Several index-based lookups
 * work in display order. addDeviceToSdk only registers a device with the SDK, so callers also call
 * addToDeviceList. The class also holds the channel and device being edited and the channel chosen
 * for remote playback.
 */
package com.android.bc.global;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.api.JniAPI;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {
    private final static String TAG = "DeviceManager";

    private static DeviceManager singleton;

    /**
     * Single slots for the channel and device under edit; callers set and read them, and this
     * class never clears them.
     */
    private Channel mEditingChannel;
    private Device mEditingDevice;
    /**
     * Devices in insertion order. Copy-on-write lets the many lookup loops iterate a stable
     * snapshot while another thread adds or removes devices.
     */
    private CopyOnWriteArrayList<Device> mListDevices = new CopyOnWriteArrayList<>();

    /**
     * mDeviceOrder[i] is the display position of mListDevices.get(i) in getDeviceList. It stays
     * null until a saved order is loaded or getDeviceOrder builds the identity order.
     */
    private int[] mDeviceOrder;
    private int[] mMap;
    private Channel mRemoteSelChannel;
    
    /**
     * Loads the saved display order, so the application instance must already be available. An
     * empty saved value leaves the order null.
     */
    private DeviceManager() {
       String deviceMapData = Utility.getShareFileData(
                GlobalApplication.getInstance().getApplicationContext(),
                "SHARE_FILE_KEY_DEVICE_ORDER",
                "");
        buildDeviceOrder(deviceMapData);
    }

    /**
     * Lazily created on the first call; synchronized so that concurrent first calls build a single
     * instance.
     */
    public static synchronized DeviceManager getInstance() {
        if (singleton == null) {
            singleton = new DeviceManager();
        }
        return singleton;

    }

    public boolean isDeviceExist(Device device) {
        // Matches by device id only; a device carrying INVALID_DEVICE_ID is treated as never
        // present.
        if(device == null || device.getDeviceId() == Device.INVALID_DEVICE_ID){
            return false;
        }
        boolean isExist = false;
        for (Device oneDevice : mListDevices) {
            if (oneDevice.getDeviceId() == device.getDeviceId()) {
                isExist = true;
                break;
            }
        }

        return isExist;
    }
    /**
     * Compares the push handle, not the SDK handle that addDeviceToSdk stores.
     */
    public boolean isDeviceExistByHandle(int pushHhandle) {
        boolean isExist = false;
        for (Device device : mListDevices) {
            if (device.getPushHandle() == pushHhandle) {
                isExist = true;
                break;
            }
        }

        return isExist;
    }

    /**
     * The UID match ignores case, so "abc" and "ABC" count as the same device.
     */
    public boolean isDeviceExistByUID(String uid) {
        if (uid != null) {
            boolean isExist = false;
            for (Device device : mListDevices) {
                if (device.getDeviceUid().equalsIgnoreCase(uid)) {
                    isExist = true;
                    break;
                }
            }

            return isExist;
        } else {
            Log.e(TAG, "(isDeviceExistByUID) --- uid is null");
            return false;
        }
    }

    /**
     * Looks for another device (different id) at the same address: by UID when this device has
     * one, otherwise by IP plus port when it has an IP. A device with neither never matches.
     * Skipping equal ids lets a device that is already listed be checked without finding itself.
     */
    public boolean isDeviceHostExist(Device device) {
        if (device != null) {
            boolean isExist = false;
            for (Device oneDevice : mListDevices) {
                // compare only devices with different ID
                if (oneDevice.getDeviceId() != device.getDeviceId()) {
                    if (!device.getDeviceUid().isEmpty()) {
                        if (oneDevice.getDeviceUid().equalsIgnoreCase(device.getDeviceUid())) {
                            Log.d(getClass().getName(), " (isDeviceHostExist) --- uid exist");
                            isExist = true;
                            break;
                        }
                    } else if (!device.getDeviceIp().isEmpty()) {
                        if (oneDevice.getDeviceIp().equalsIgnoreCase(device.getDeviceIp()) && oneDevice.getDevicePort().equals(device.getDevicePort())) {
                            Log.d(getClass().getName(), " (isDeviceHostExist) --- ip exist");
                            isExist = true;
                            break;
                        }
                    }
                }
            }

            return isExist;
        } else {
            return false;
        }
    }

    public boolean isBaseDeviceExist() {
        boolean isExist = false;
        for (Device oneDevice : mListDevices) {
            if (oneDevice.getIsBaseStationDevice()) {
                isExist = true;
                break;
            }
        }

        return isExist;
    }

    /**
     * Registers the device with the native SDK and stores the returned handle; it does not put the
     * device in mListDevices. Before the native call it rejects a null device, one already listed
     * by id, or one that shares a host with another device.
     */
    public boolean addDeviceToSdk(Device device) {
        boolean result = false;
        if (device == null || isDeviceExist(device) || isDeviceHostExist(device)) {
            return false;
        }

        int port, uidport;
        try {
            // The port string must parse as an integer, for example "9000"; a non-numeric port
            // returns false without calling the SDK. The UID port is 2015 for battery devices and
            // 2018 for all others.
            port = Integer.valueOf(device.getDevicePort());
            uidport = Integer.valueOf(device.isBatteryDevice() ? "2015" : "2018");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        int handle = JniAPI.nativeAddDevice(device, device.getDeviceName(), device.getLoginType() == Device.LOGIN_TYPE_UID, port, device.getDeviceIp(), device.getDeviceUid(), uidport, device.getUserName(), device.getPassword(), device.getDefaultPassword());

        // Any negative handle yields false; the -112 code only skips the error log.
        if (handle < 0) {
            // -112: device already added to the sdk
            if (-112 != handle) {
                Log.e(TAG, "(addDevice) --- add device handle failed");
                result = false;
            }

        } else {
            device.setDeviceHandle(handle);

            // battery device
            if(device.isBatteryDevice()){
                // Battery devices are flagged in the SDK and limited to 5 reconnect attempts.
                // Auto-open below is then off for them and on for every other device.
                device.setIsBatteryDeviceToSDK();
                // default 5 retry
                device.setDeviceMaxReconnectCountSDK(5);
            }

            // auto open
            device.setDeviceAutoOpenSDK(!device.isBatteryDevice());

            result = true;
        }

        return result;
    }

    public void addToDeviceList(Device device) {
        // No duplicate check here; addDeviceToSdk does the checks.
        mListDevices.add(device);
    }

    /**
     * Removes the device from the SDK first. If the native call fails, the device stays listed and
     * nothing else changes.
     */
    public void removeDevice(int deviceID) {
        Device theDevice = null;
        for (Device device : mListDevices) {
            if (device.getDeviceId() == deviceID) {
                theDevice = device;
                break;
            }
        }

        if (null != theDevice) {
            int ret = JniAPI.nativeRemoveDevice(theDevice.getDeviceHandle());
            if (ret < 0) {
                Log.e(TAG, "(removeDeviceAtIndex) --- nativeRemoveDevice failed");
            } else {
                try {
                    theDevice.deleteObservers();
                }catch (Exception e){
                    e.printStackTrace();
                }
                theDevice.quitDeviceThread();

                // The display-order copy is taken before mListDevices changes, and both lists must
                // lose the device before saveIndexMap indexes each remaining device into it.
                // Example: A,B,C shown as C,A,B; removing A leaves display [C,B] and origin [B,C],
                // which saves "2-1-0".
                ArrayList<Device> tmpList = DeviceManager.getInstance().getDeviceList();
                tmpList.remove(theDevice);
                mListDevices.remove(theDevice);
                DeviceManager.saveIndexMap(tmpList);
                // Red-dot records are keyed by UID, so the UID is read from the removed object.
                removeRedDotRecord(theDevice);
            }
        }
    }

    /**
     * Only auto-update-capable devices have red-dot entries. The device's UID key is removed from
     * both the out and in records.
     */
    private void removeRedDotRecord(Device theDevice) {
        if (theDevice.getIsSupportAutoUpdate()) {
            String outDotStr = Utility.getShareFileData(GlobalApplication.getInstance(), "KEY_AUTO_UPDATE_OUT_RED_DOT", "");
            String inDotStr = Utility.getShareFileData(GlobalApplication.getInstance(), "KEY_AUTO_UPDATE_IN_RED_DOT", "");
            Utility.setShareFileData(GlobalApplication.getInstance(), "KEY_AUTO_UPDATE_OUT_RED_DOT", removeRedDotKeyFrom(outDotStr, theDevice.getDeviceUid()));
            Utility.setShareFileData(GlobalApplication.getInstance(), "KEY_AUTO_UPDATE_IN_RED_DOT", removeRedDotKeyFrom(inDotStr, theDevice.getDeviceUid()));
        }
    }

    /**
     * Returns the input unchanged when it is empty or not valid JSON. Otherwise it returns the
     * JSON re-serialized without the key, which changes nothing if the key is absent.
     */
    private String removeRedDotKeyFrom(String uploadJson, String deviceUid) {
        if (!TextUtils.isEmpty(uploadJson)) {
            try {
                JSONObject json = new JSONObject(uploadJson);
                json.remove(deviceUid);
                uploadJson = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return uploadJson;

    }

    /**
     * Stores the size of sortedDevices, then the position in sortedDevices of each device in
     * insertion order, and reloads the result. Example: insertion [A,B,C] shown as [C,A,B] gives
     * "3-1-2-0". sortedDevices must hold exactly the managed devices; otherwise entries become -1
     * or the sizes disagree.
     */
    public static void saveIndexMap(List sortedDevices) {

        List<Device> origin = DeviceManager.getInstance().getOriginDeviceList();
        StringBuilder sb = new StringBuilder();
        sb.append(sortedDevices.size());
        for (Device d : origin) {
            sb.append("-").append(sortedDevices.indexOf(d));
        }
        Utility.setShareFileData(
                GlobalApplication.getInstance().getApplicationContext(),
                "SHARE_FILE_KEY_DEVICE_ORDER",
                sb.toString());
        DeviceManager.getInstance().buildDeviceOrder(sb.toString());
    }

    /**
     * The index is into insertion order, not display order, and out-of-range indexes are ignored.
     * Neither the SDK nor the saved order is updated.
     */
    public void removeDeviceAtIndex(int index) {
        if (index >= 0 && index < mListDevices.size()) {
            mListDevices.remove(index);
        }
    }

    /**
     * Pushes changed settings to the SDK under the current handle; the returned handle may differ.
     * The port rules are the same as in addDeviceToSdk.
     */
    public boolean modifyDevice(Device device) {
        if (device == null) {
            return false;
        }

        int port, uidport;
        try {
            port = Integer.valueOf(device.getDevicePort());
            uidport = Integer.valueOf(device.isBatteryDevice() ? "2015" : "2018");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        int handle = JniAPI.nativeModifyDevice(device, device.getDeviceHandle(), device.getDeviceName(), Device.LOGIN_TYPE_UID == device.getLoginType(), port, device.getDeviceIp(), device.getDeviceUid(), uidport, device.getUserName(), device.getPassword(), device.getDefaultPassword());
        if (handle < 0) {
            Log.e(TAG, "(updateDevice) --- sdk modify device failed");
            return false;
        } else {
            // The passed device may be a different object from the listed one, so the listed
            // instance with the same id also gets the new handle.
            int deviceID = device.getDeviceId();
            Device glDevice = getDeviceByDeviceID(deviceID);
            if (glDevice != null) {
                glDevice.setDeviceHandle(handle);
            }
            device.setDeviceHandle(handle);
        }

        return true;
    }
    
    /**
     * Returns devices that have at least one selected channel, in insertion order. isFound keeps a
     * device from being added once per selected channel.
     */
    public List<Device> getSelDevices() {
        ArrayList<Device> devices = new ArrayList<Device>();
        for (Device device : mListDevices) {
            Boolean isFound = false;
            // get select channels
            for (int j = 0; j < device.getChannelCount(); j++) {
                if (!isFound && device.getChannelListSorted().get(j).getIsSelected() == Channel.IS_SELECTED) {
                    devices.add(device);
                    isFound = true;
                }
            }
        }
        return devices;
    }
    
    public int getDevicesCount() {
        return mListDevices.size();
    }
    
    /**
     * The index is a display position, and out of range gives null. Each call rebuilds the display
     * list.
     */
    public Device getDeviceAtIndex(int index) {
        Device device = null;
        if (index >= 0 && index < getDeviceList().size()) {
            device = getDeviceList().get(index);
        }
        return device;
    }
    
    private int mapDevice(int indexShown) {
        return mMap[indexShown];
    }

    /**
     * Returns the position in display order, or -1; getDeviceIndex gives the insertion-order
     * position instead.
     */
    public int getDeviceIndexByDeviceID(int deviceID) {
        int deviceIndex = -1;
        ArrayList<Device> deviceList = getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            if (device.getDeviceId() == deviceID) {
                deviceIndex = i;
                break;
            }
        }

        return deviceIndex;
    }

    public Device getDeviceByDeviceID(int deviceID) {
        Device theDevice = null;
        for (Device device : mListDevices) {
            if (device.getDeviceId() == deviceID) {
                theDevice = device;
                break;
            }
        }

        return theDevice;
    }

    public Device getDeviceByChannel(Channel channel) {
        Device theDevice = null;
        for (Device device : mListDevices) {
            if (device.getDeviceId() == channel.getDeviceId()) {
                theDevice = device;
                break;
            }
        }

        return theDevice;
    }
    
    /**
     * A null or empty UID returns null without scanning; otherwise the match ignores case, as in
     * isDeviceExistByUID.
     */
    public Device getDeviceByUID(String deviceUID) {
        if (!TextUtils.isEmpty(deviceUID)) {
            Device device = null;
            for (Device oneDevice : mListDevices) {
                if (oneDevice.getDeviceUid().equalsIgnoreCase(deviceUID)) {
                    device = oneDevice;
                    break;
                }
            }
            
            return device;
        } else {
            return null;
        }
    }

    /**
     * Unlike the UID lookup, the push UID must match exactly, case included.
     */
    public Device getDeviceByPushUID(String pushUID) {
        Device theDevice = null;
        for (Device device : mListDevices) {
            if (device.getPushUID().equals(pushUID)) {
                theDevice = device;
                break;
            }
        }

        return theDevice;
    }

    /**
     * An empty or null IP never matches. The port is compared as a string, so "80" and "080"
     * differ.
     */
    public Device getDeviceByIP(String deviceIP, String port) {
        Device theDevice = null;
        for (Device device : mListDevices) {
            if (!TextUtils.isEmpty(deviceIP) && device.getDeviceIp().equals(deviceIP) && device.getDevicePort().equals(port)) {
                theDevice = device;
                break;
            }
        }

        return theDevice;
    }

    public Device getDeviceByEmail(String deviceEmail) {
        Device theDevice = null;
        for (Device device : mListDevices) {
            if (device.getDeviceEmail().equals(deviceEmail)) {
                theDevice = device;
                break;
            }
        }

        return theDevice;
    }

    /**
     * @param deviceID
     * @return -1, 找不到设备
     */
    public int getDeviceIndex(int deviceID) {
        // Position in insertion order, unlike getDeviceIndexByDeviceID.
        List<Device> devices = getOriginDeviceList();
        for (int i = 0; i < devices.size(); i++) {
            Device device = devices.get(i);
            if (device.getDeviceId() == deviceID) {
                return i;
            }
        }

        return -1;
    }
    
    /**
     * Devices are walked in display order; isSorted chooses each device's sorted or unsorted
     * channel list.
     */
    public ArrayList<Channel> getAllChannels(boolean isSorted) {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        for (Device device : getDeviceList()) {
            channels.addAll(isSorted ? device.getChannelListSorted() : device.getChannelListUnsorted());
        }

        return channels;
    }

    public ArrayList<Channel> getAllSelectableChannels() {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        for (Device device : getDeviceList()) {
            // Devices without ability data contribute no channels.
            if (device.isHasAbilityData()) {
                channels.addAll(device.getAvailableChannelListSorted());
            }
        }
        return channels;
    }

    public void setAllChannelsNotSel() {
        for (Device device : getDeviceList()) {
            // Walks the first getChannelCount entries of each sorted list and clears selection,
            // skipping null slots.
            for (int j = 0; j < device.getChannelCount(); j++) {
                if (device.getChannelListSorted().get(j) != null) {
                    if (device.getChannelListSorted().get(j).getIsSelected() == Channel.IS_SELECTED) {
                        device.getChannelListSorted().get(j).setIsSelected(Channel.IS_NOT_SELECTED);
                    }
                }
            }
        }
    }
    
    public void setAllChannelsAlarmNotSel() {
        for (Device device : getDeviceList()) {
            for (int i = 0; i < device.getChannelCount(); i++) {
                if (device.getChannelListSorted().get(i) != null) {
                    if (device.getChannelListSorted().get(i).getIsAlarmSelected() == Channel.IS_SELECTED) {
                        device.getChannelListSorted().get(i).setIsAlarmSelected(Channel.IS_NOT_SELECTED);
                    }
                }
            }
        }
    }

    public List<Channel> getOpenedChannels() {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        for (Device device : getDeviceList()) {
            for (Channel channel : device.getChannelListSorted()) {
                if (channel.isLiveOpen()) {
                    channels.add(channel);
                }
            }
        }
        return channels;
    }

    
    /**
     * devicePosition is a display position, and channelID indexes the device's unsorted channel
     * list. The result is null if the position is out of range.
     */
    public Channel getChannelByIndex(int devicePosition, int channelID) {
        Device device = getDeviceAtIndex(devicePosition);
        return (null == device) ? null : device.getChannelAtIndexUnsorted(channelID);
    }

    public Channel getChannelByDeviceIdAndChannelId(int deviceId, int channelID) {
        Device device = getDeviceByDeviceID(deviceId);
        return (null == device) ? null : device.getChannelAtIndexUnsorted(channelID);
    }

    /**
     * Resolves a channel to the instance held by the listed device with the same device id, or
     * null.
     */
    public Channel getChannelByChannel(Channel channel) {
        Channel channel1 = null;
        if (channel != null) {
            Device device = getDeviceByDeviceID(channel.getDeviceId());
            if (device != null) {
                channel1 = device.getChannelAtIndexUnsorted(channel.getChannelId());
            }
        }
        return channel1;
    }

    /**
     * Builds display order by placing insertion-order device i at order[i]. Example: snapshot
     * [A,B,C] with order [1,2,0] gives [C,A,B]. If the order length differs from this snapshot's
     * size, because the list changed in between, the loop does nothing and insertion order is
     * returned.
     */
    public ArrayList<Device> getDeviceList() {
        List<Device> snapshot = getOriginDeviceList();
        ArrayList<Device> deviceList = new ArrayList<>(snapshot);
        int[] order = getDeviceOrder();
        for (int i = 0; order.length == snapshot.size() && i < order.length; i++) {
            if (order[i] < deviceList.size()) {
                if (i < deviceList.size()) {
                    deviceList.set(order[i], snapshot.get(i));
                }
            }
        }
        return deviceList;
    }

    /**
     * A fresh copy, so callers may reorder or remove from it without touching mListDevices.
     */
    public List<Device> getOriginDeviceList(){
        return new ArrayList<Device>(mListDevices);
    }

    /**
     * Display-ordered list with base-station devices removed; getNasBaseList keeps only those
     * devices.
     */
    public ArrayList<Device> getDeviceListWithoutBase() {
        ArrayList<Device> deviceList = getDeviceList();
        Iterator<Device> it = deviceList.iterator();
        while (it.hasNext()) {
            Device tempDevice = it.next();
            if (tempDevice.getIsBaseStationDevice()) {
                it.remove();
            }
        }
        return deviceList;
    }
    public List<Device> getNasBaseList() {
        ArrayList<Device> deviceList = getDeviceList();
        Iterator<Device> it = deviceList.iterator();
        while (it.hasNext()) {
            Device tempDevice = it.next();
            if (!tempDevice.getIsBaseStationDevice()) {
                it.remove();
            }
        }
        return deviceList;
    }

    public void setEdittingDevice(Device device) {

        mEditingDevice = device;
    }

    public Device getEdittingDevice() {
        return mEditingDevice;
    }

    public void setEdittingChannel(Channel edittingChannel)
    {
        this.mEditingChannel = edittingChannel;
    }

    public Channel getEdittingChannel()
    {
        return mEditingChannel;
    }

    public void setRemotePlayBackChannel(int deviceIndex, int channelID) {
        // Resolved once, by display position, at call time. Later reordering does not change the
        // stored channel, and an invalid position stores null.
        mRemoteSelChannel = getChannelByIndex(deviceIndex, channelID);
    }

    public Channel getRemoteSelChannel() {
        return mRemoteSelChannel;
    }

    /**
     * Parses "N-i0-...": the first number is the count, followed by N positions. Example:
     * "3-1-2-0" gives [1,2,0]. Empty input keeps the current order.
     */
    public void buildDeviceOrder(String deviceOrder) {
        if (!TextUtils.isEmpty(deviceOrder)) {
            String indexArray[] = deviceOrder.split("-");
            int size = Integer.valueOf(indexArray[0]);
            int[] indexArr = new int[size];
            for (int i = 0; i < size; i++) {
                indexArr[i] = Integer.valueOf(indexArray[i + 1]);
            }
            mDeviceOrder = indexArr;
        }
    }

    /**
     * A missing order, or one whose length no longer matches the device count (for example after
     * an add with no saveIndexMap), is replaced by the identity [0,1,...] and kept. In that case
     * the in-memory order falls back to insertion order.
     */
    private int[] getDeviceOrder() {
        int[] order = mDeviceOrder;
        int size = mListDevices.size();
        if (null == order || order.length != size) {
            order = new int[size];
            for (int i = 0; i < size; i++) {
                order[i] = i;
            }
            mDeviceOrder = order;
        }
        return order;
    }
}
