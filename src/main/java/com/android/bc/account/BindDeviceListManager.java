/*
 * Keeps the cloud's list of devices linked to the signed-in account, both in memory and as JSON in
 * shared preferences, and answers bind-state questions from that stored copy. queryBindDeviceList
 * sends a request whose callback parses the reply and replaces userDeviceList. The callback then
 * writes the raw JSON to preferences, rebuilds the static cache of bound uids and copies each
 * entry's smart home state onto matching local devices before notifying the caller. The static
 * helpers read the stored JSON back, look up entries by uid ignoring case, and edit an entry's
 * status locally through updateStateOfBindOnSp. Only entries whose getIsAssociated() is true count
 * as bound.
 */
package com.android.bc.account;

import android.util.Log;

import com.android.bc.URLRequest.QueryCurrentUserDeviceListRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.bean.CloudDeviceList;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BindDeviceListManager {
    private static final String TAG = "BindDeviceListManager";
    /**
     * Devices from the latest successful query; it starts as an empty synchronized list and is
     * replaced, not appended to, on each reply.
     */
    public List<UserDeviceListItemInfo> userDeviceList;
    /**
     * Static cache of the uids of associated entries, shared by all instances. It is null until
     * first built, and clearCloudDeviceSp sets it to an empty list, after which
     * getCloudBoundDeviceList returns that empty list without reading preferences.
     */
    private static List<String> cloudBoundDeviceList;

    private QueryDeviceListCallback mQueryDeviceListCallback;
    private QueryCurrentUserDeviceListRequest mQueryDeviceListRequest;

    /**
     * Set on each query and read when the reply arrives, so only the most recent caller is
     * notified.
     */
    private QueryCallback mQueryCallback;
    /**
     * Becomes true as soon as a non-null reply arrives, before parsing, so it stays true even if
     * that reply then fails to parse.
     */
    private boolean mIsHasDeviceData;

    public BindDeviceListManager() {
        userDeviceList = Collections.synchronizedList(new ArrayList<UserDeviceListItemInfo>());
    }

    /**
     * Query the bind device list form cloud.
     */
    public void queryBindDeviceList(final QueryCallback queryCallback) {
        mQueryCallback = queryCallback;
        // The callback and request are created once and reused for later queries; a reused request
        // has its task cancelled before it is sent again.
        if (null == mQueryDeviceListCallback) {
            mQueryDeviceListCallback = new QueryDeviceListCallback();
        }
        if (null == mQueryDeviceListRequest) {
            mQueryDeviceListRequest = new QueryCurrentUserDeviceListRequest(mQueryDeviceListCallback);
        } else {
            mQueryDeviceListRequest.cancelTask();
        }

        mQueryDeviceListRequest.sendRequestAsync();
    }

    /**
     * Get the user device list.
     *
     * @return {@link #userDeviceList}
     */
    public List<UserDeviceListItemInfo> getUserDeviceList() {
        return userDeviceList;
    }

    /**
     * clear cloud device data.
     */
    public static void clearCloudDeviceSp() {
        Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON", "");
            cloudBoundDeviceList = new ArrayList<String>();
    }

    /**
     * update Smart Home Open State On DB.
     */
    private void updateSmartHomeOpenStateOnDB() {

        // Nothing to update when there are no local devices.
        List<Device> deviceList = DeviceManager.getInstance().getDeviceList();
        if (null == deviceList || 0 == deviceList.size()) {
            return;
        }

        boolean isSmartHomeOpen = false;

        // Compares every local device with every cloud entry by uid, ignoring case; if several
        // entries match one device, the last one decides its flag.
        for (Device device : deviceList) {
            for (UserDeviceListItemInfo userDeviceListItemInfo : userDeviceList) {
                if (device.getDeviceUid().equalsIgnoreCase(userDeviceListItemInfo.uid)) {
                    isSmartHomeOpen = getIsSmartHomeOpenByResult(userDeviceListItemInfo);
                    device.setIsSmartHomeOpenOnCloud(isSmartHomeOpen);
                }
            }
        }
    }

    /**
     * Get whether the Smart Home Open.
     *
     * @param obj {@link UserDeviceListItemInfo}
     */
    private boolean getIsSmartHomeOpenByResult(UserDeviceListItemInfo obj) {

        if (null == obj) {
            return false;
        }

        if (null == obj.featureSet) {
            return false;
        }

        // Both the Google Home and Alexa items must be present; if either is missing the answer is
        // false even when the other one is enabled.
        if (null == obj.featureSet.amazonAlexa) {
            return false;
        }

        if (null == obj.featureSet.googleHome) {
            return false;
        }

        List<UserDeviceListItemInfo.SmartHomeItem> smartHomeItems = new ArrayList<>();
        smartHomeItems.add(obj.featureSet.googleHome);
        smartHomeItems.add(obj.featureSet.amazonAlexa);

        for (int i = 0; i < smartHomeItems.size(); i++) {

            // A service counts as open when its enabled and features values share a set bit. For
            // example, enabled 2 and features 3 give 2, so the result is true; enabled 2 and
            // features 1 give 0, so the next item is checked.
            if (0 != ((smartHomeItems.get(i).enabled) & (smartHomeItems.get(i).features))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Allow the listener {@link QueryCallback} can be remove.
     */
    public void removeCallback() {
        // Clearing the callback first means a reply that still arrives is processed but reported
        // to no one.
        mQueryCallback = null;
        if (null != mQueryDeviceListCallback) {
            mQueryDeviceListRequest.cancelTask();
        }
    }

    /**
     * Get whether there is data in the device list.
     *
     * @return {@link #mIsHasDeviceData}
     */
    public boolean isHasDeviceData() {
        return mIsHasDeviceData;
    }

    public interface QueryCallback {
        void onSuccess(List<UserDeviceListItemInfo> itemList);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Turn the cloud device list object to json.
     *
     * @param cloudDeviceList The cloud device list object.
     */
    public static String getJsonFromObject(CloudDeviceList cloudDeviceList) {

        // Returns an empty string if serialization throws.
        String result = "";

        try {
            Type listOfTestObject = new TypeToken<CloudDeviceList>() {
            }.getType();

            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();

            result = gson.toJson(cloudDeviceList, listOfTestObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Get the bound device info.
     *
     * @param cloudDeviceList the cloud device list
     * @param uidNeedToFind   the find condition
     */
    public static UserDeviceListItemInfo getBoundDeviceItemInfo(CloudDeviceList cloudDeviceList, String uidNeedToFind) {

        if (null == cloudDeviceList || null == uidNeedToFind) {
            Log.e(TAG, "(getBoundDeviceItemInfo) --- null == cloudDeviceList || null == uid");
            return null;
        }

        List<UserDeviceListItemInfo> devices = cloudDeviceList.devices;

        if (null == devices) {
            return null;
        }

        // Returns the first entry whose uid matches ignoring case and that is associated; a
        // matching but unassociated entry is skipped.
        for (UserDeviceListItemInfo obj : devices) {
            if (uidNeedToFind.equalsIgnoreCase(obj.uid) && obj.getIsAssociated()) {
                return obj;
            }
        }

        return null;
    }

    public static List<String> getCloudBoundDeviceList() {
        // A cached list is returned as is, including the empty list left by clearCloudDeviceSp.
        if(null != cloudBoundDeviceList) {
            return cloudBoundDeviceList;
        }
        CloudDeviceList cloudDeviceListSp = getCloudDeviceListFromSp();
        if(null == cloudDeviceListSp) {
            // With nothing stored, a new empty list is returned and not cached, so the next call
            // reads preferences again.
            return new ArrayList<String>();
        }

        cloudBoundDeviceList = updateCloudBoundDeviceUidList(cloudDeviceListSp);
        return cloudBoundDeviceList;
    }

    private static List<String> updateCloudBoundDeviceUidList(CloudDeviceList cloudDeviceListSp) {
        List<String> result = new ArrayList<String>();
        if(null == cloudDeviceListSp || null == cloudDeviceListSp.devices) {
            return result;
        }

        List<UserDeviceListItemInfo> devices = cloudDeviceListSp.devices;
        for (UserDeviceListItemInfo userDeviceListItemInfo : devices) {
            if (userDeviceListItemInfo.getIsAssociated() && null != userDeviceListItemInfo.uid) {
                result.add(userDeviceListItemInfo.uid);
            }
        }
        // Also stores the result in the static cache, so callers that ignore the return value
        // still refresh it.
        cloudBoundDeviceList = result;
        return result;
    }

    public static boolean getBindStateOnCloud(String uid){
        UserDeviceListItemInfo boundDeviceItemInfo = getUserDeviceListItemInfoFromSpByUid(uid);
        // Reads the stored JSON on every call rather than the uid cache, and counts only
        // associated entries.
        return null != boundDeviceItemInfo;
    }

    public static UserDeviceListItemInfo getUserDeviceListItemInfoFromSpByUid(String uidNeedToFind){
        CloudDeviceList cloudDeviceListSp = getCloudDeviceListFromSp();
        if(null == cloudDeviceListSp) {
            return null;
        }

        UserDeviceListItemInfo boundDeviceItemInfo = getBoundDeviceItemInfo(cloudDeviceListSp, uidNeedToFind);
        return boundDeviceItemInfo;
    }

    public static boolean isAccountBoundListContainDevice(String uidNeedToFind) {

        boolean result = false;

        // Uses the cached uid list, so the answer reflects the last query or local update, not a
        // fresh server state.
        List<String> cloudDeviceList = getCloudBoundDeviceList();

        for (String uid : cloudDeviceList) {
            if (uid.equalsIgnoreCase(uidNeedToFind)) {
                result = true;
                break;
            }
        }

        return result;
    }

    public static CloudDeviceList getCloudDeviceListFromSp() {

        // Returns null when nothing usable is stored: Gson yields null for empty input, and a
        // parse exception is caught and turned into null.
        String jsonData = Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON", "");

        CloudDeviceList cloudDeviceList = null;

        try {

            Gson gson = new Gson();

            cloudDeviceList = gson.fromJson(
                    jsonData,
                    new TypeToken<CloudDeviceList>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            cloudDeviceList = null;
        }

        return cloudDeviceList;
    }

    /**
     * update the Cloud Device List json to SP.
     *
     * @param device {@link Device}
     * @param stateOfbind The Bind State Of bind on Cloud
     */
    public static void updateStateOfBindOnSp(Device device, final boolean stateOfbind) {

        CloudDeviceList cloudDeviceListSp = getCloudDeviceListFromSp();

        if (null == cloudDeviceListSp) {
            // With no stored list, starts from an empty one so the entry added below becomes its
            // only device.
            cloudDeviceListSp = new CloudDeviceList();
        }

        // The branch is chosen by the cached uid list, which holds only associated uids; a device
        // stored as non-associated therefore takes the else branch.
        if (isAccountBoundListContainDevice(device.getDeviceUid())) {

            UserDeviceListItemInfo boundDeviceItemInfo = getBoundDeviceItemInfo(cloudDeviceListSp, device.getDeviceUid());

            // If no associated entry with this uid is found in the stored JSON, nothing is
            // written.
            if (null != boundDeviceItemInfo) {

                if (stateOfbind) {

                    boundDeviceItemInfo.status = "associated";

                } else {

                    boundDeviceItemInfo.status = "non-associated";
                }

                // Saves the edited list and rebuilds the uid cache from it, so a device set to
                // non-associated drops out of getCloudBoundDeviceList.
                String json = getJsonFromObject(cloudDeviceListSp);

                Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON", json);

                updateCloudBoundDeviceUidList(cloudDeviceListSp);

                Log.d(TAG, "successCallback: json = " + json);
            }

        } else {

            UserDeviceListItemInfo userDeviceListItemInfo = new UserDeviceListItemInfo();

            userDeviceListItemInfo.uid = device.getDeviceUid();
            userDeviceListItemInfo.title = device.getDeviceName();
            userDeviceListItemInfo.type = device.getDeviceType();

            if (stateOfbind) {

                userDeviceListItemInfo.status = "associated";

            } else {

                userDeviceListItemInfo.status = "non-associated";
            }

            // Fields a server reply would carry are set to zero or false for this locally built
            // entry.
            userDeviceListItemInfo.associatedAt = (long) 0;
            userDeviceListItemInfo.createdAt = (long) 0;
            userDeviceListItemInfo.modifiedAt = (long) 0;
            userDeviceListItemInfo.loginEverywhere = false;
            userDeviceListItemInfo.model = device.getModel();

            if (null == cloudDeviceListSp.devices) {
                cloudDeviceListSp.devices = new ArrayList<UserDeviceListItemInfo>();
            }

            // The new entry is appended, saved as JSON and the uid cache rebuilt, as in the branch
            // above.
            cloudDeviceListSp.devices.add(userDeviceListItemInfo);

            String json = getJsonFromObject(cloudDeviceListSp);

            Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON", json);

            updateCloudBoundDeviceUidList(cloudDeviceListSp);

            Log.d(TAG, "successCallback: json = " + json);
        }
    }

    private class QueryDeviceListCallback implements BaseRequest.Delegate {

        /**
         * Callback when query a device list successfully with a jsonString
         *
         * @param jsonString the device list json
         */

        @Override
        public void onConfirm(String jsonString) {
            // A null body is treated as a failure and reported with code -1.
            if (null == jsonString) {
                onReject(-1, "Date error");
                return;
            }

            mIsHasDeviceData = true;
            try {

                Gson gson = new Gson();
                CloudDeviceList userBean = gson.fromJson(jsonString, CloudDeviceList.class);

                // A reply without a devices array leaves an empty list rather than null.
                userDeviceList = null != userBean.devices ? userBean.devices : new ArrayList<UserDeviceListItemInfo>();

                // The raw reply is stored, not a re-serialized copy, so getCloudDeviceListFromSp
                // later parses exactly what the server sent.
                Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON", jsonString);

                cloudBoundDeviceList = updateCloudBoundDeviceUidList(userBean);

                // Runs after userDeviceList is replaced, because it matches local devices against
                // that list.
                updateSmartHomeOpenStateOnDB();

            } catch (Exception e) {
                // Any exception while parsing or storing, such as a null result from Gson reaching
                // the line that reads devices, is reported as failure code -1, and success is not
                // signalled.
                onReject(-1, "Date error");
                return;
            }

            // Success is reported only after the list, preferences, uid cache and smart home flags
            // have all been updated.
            if (null != mQueryCallback) {
                mQueryCallback.onSuccess(userDeviceList);
            }

            Log.d(getClass().getName(), "fortest (onConfirm) --- json " + jsonString);
        }

        /**
         * Callback when query a device list fail with an error code and error information
         *
         * @param error   error code
         * @param message error information
         */
        @Override
        public void onReject(int error, String message) {
            if (null != mQueryCallback) {
                mQueryCallback.onFailed(error, message);
            }
        }
    }
}
