/*
 * Checks whether a device has an urgent firmware package on the update server, downloads it into a
 * shared cache directory, and flags the device when the package is ready. The flow runs in order:
 * query the device's online-update status, register a callback for the answer, post a runnable on
 * the device that checks the network and device support, ask the server for the latest ROM, then
 * either clear the stored package or reuse or download one. Per-device state is the stored package
 * path, the ignored path, the target version and the availability flag. Old package files are
 * deleted only when no device still refers to them.
 */
package com.android.bc.devicemanager;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.URLRequest.EmergencyUpdateBoard.GetLatestRomRequest;
import com.android.bc.URLRequest.EmergencyUpdateBoard.ReportUpdateSuccessRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.DownloadFileTask;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

public class CheckUpgradeBoardManager {

    private static final String TAG = "CheckUpgradeBoardManager";

    private static final int REQUEST_COUNT = 1;
    private static final ArrayMap<String, Integer> mRequestCounter = new ArrayMap<>();

    /**
     * Created eagerly when the class loads; getInstance() always returns this one object.
     */
    private static final CheckUpgradeBoardManager sInstance = new CheckUpgradeBoardManager();

    /**
     * Changelog from the last parsed server reply. It is overwritten by every non-null reply,
     * including replies that say no update is needed.
     */
    public static String mLastLog;

    public static CheckUpgradeBoardManager getInstance() {
        return sInstance;
    }

    private CheckUpgradeBoardManager() {
    }

    /**
     * Returns quietly when the uid matches no known device. Everything after the status query
     * happens asynchronously in callbacks, so the method gives no result to its caller.
     */
    public void checkIfNeedOnlineUpgrade(String uid, final String version) {
        final Device device = GlobalAppManager.getInstance().getDeviceByUID(uid);
        if (device == null) {
            return;
        }
        // A return value of 0 means the status query was issued. Only then is the callback
        // registered, so any other value ends the check.
        int ret = device.remoteGetOnlineUpdateStatusJni();
        Log.d(TAG, "(checkIfNeedOnlineUpgrade)UpgradeBoard  --- remoteGetOnlineUpdateStatusJni" + ret);
        if (ret == 0) {
            UIHandler.getInstance().addCallback(
                    BC_CMD_E.E_BC_CMD_GET_ONLINE_UPDATE_STATUS,
                    device,
                    new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object caller, int id) {
                            // If the device has no update-status info when the callback fires,
                            // nothing further happens.
                            if (device.getSoloUpdateStatusInfo() != null) {
                                Log.d(TAG, "UpgradeBoard (successCallback) " +
                                        "--- uid = " + device.getDeviceUid() + ".getUpgradeStatus : " +
                                        device.getSoloUpdateStatusInfo().getUpgradeStatus());
                                // Status values 3, 4 and 7 end the check here, before any network
                                // or server work.
                                if (device.getSoloUpdateStatusInfo().getUpgradeStatus() == 3 ||
                                        device.getSoloUpdateStatusInfo().getUpgradeStatus() == 4 ||
                                        device.getSoloUpdateStatusInfo().getUpgradeStatus() == 7) {
                                    return;
                                }

                                // Runs the remaining checks through the device's post(), not
                                // directly inside the UI callback.
                                device.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only check for updates over Wi-Fi
                                        if (BC_NET_TYPE.BCSDK_NET_TYPE_WIFI !=
                                                GlobalApplication.getInstance().getNetworkType()) {
                                            Log.d(getClass().getName(), "fortest (run) --- " +
                                                    "BC_NET_TYPE.BCSDK_NET_TYPE_WIFI != " +
                                                    "GlobalApplication.getInstance()" +
                                                    ".getNetworkType()");
                                            return;
                                        }

                                        // Device must support upload upgrade
                                        if (!device.getIsSupportUploadUpgradeSDK()) {
                                            return;
                                        }

                                        //Server query whether there is a new version available.
                                        GetLatestRomRequest mGetLatestRomRequest =
                                                new GetLatestRomRequest(uid, version, 0);
                                        // The server reply arrives in onConfirm. Failures and
                                        // parsing errors go to onReject, which takes no action, so
                                        // they end the check silently.
                                        mGetLatestRomRequest.request(new BaseRequest.Delegate() {
                                            @Override
                                            public void onConfirm(String data) {
                                                try {

                                                    // Gson maps the reply JSON onto Bean. A null result
                                                    // counts as a data error.
                                                    final GetLatestRomRequest.Bean result = new
                                                            Gson().fromJson
                                                            (data, GetLatestRomRequest.Bean.class);
                                                    if (result == null) {
                                                        onReject(-1, "data error");
                                                        return;
                                                    }
                                                    mLastLog = result.getChangelog();
                                                    // needupdate 0 means no package applies. The device
                                                    // loses its availability flag, stored path, ignored
                                                    // path and target version, and the old file is
                                                    // deleted if no other device uses it.
                                                    if (result.getNeedupdate() == 0) {//not need
                                                        device.isUrgentUpdateAvailable = false;
                                                        if (device == null ||
                                                                TextUtils.isEmpty(device.getUrgentUploadUpdateFilePath())) {
                                                            return;
                                                        }
                                                        String oldFilePath = device.getUrgentUploadUpdateFilePath();
                                                        // The path must be cleared before the delete call
                                                        // below. Otherwise this device's own stored path
                                                        // would mark the file as still in use and keep it.
                                                        device.saveUrgentUploadUpdateFilePath("", true);
                                                        device.saveIgnoreUrgentUploadUpdateFilePathDb("");
                                                        device.urgentUpdateTargetVersion = "";
                                                        Log.d(getClass().getName(), "fortestupgrade " +
                                                                "(onConfirm) --- check getAssist");
                                                        deleteUrgentUploadFileIfUseless(oldFilePath);
                                                        return;
                                                    }
                                                    List<GetLatestRomRequest.Bean.FilesBean> filesBeanList =
                                                            result.getFiles();
                                                    if (filesBeanList == null || filesBeanList.size() == 0 || device == null) {
                                                        return;
                                                    }
                                                    // Only a non-empty server version replaces the
                                                    // stored target version; an empty one leaves the
                                                    // previous value.
                                                    if (!TextUtils.isEmpty(result.getVersion())) {
                                                        device.urgentUpdateTargetVersion = result.getVersion();
                                                    }

                                                    // Only the first listed file is used. Its name is
                                                    // the text after the last slash, so "a/b/fw.pak"
                                                    // gives "fw.pak". A URL without a slash gives the
                                                    // whole URL, because lastIndexOf returns -1.
                                                    final String mUrl =
                                                            result.getFiles().get(0).getUrl();
                                                    final String fileNameNoDir = mUrl.substring
                                                            (mUrl.lastIndexOf("/") + 1);
                                                    // Built by plain concatenation, so the cache
                                                    // directory string itself must supply the trailing
                                                    // separator.
                                                    final String filePathName = GlobalApplication.getInstance().getUrgentUpdateBoardPkgCacheSbDir
                                                            () + fileNameNoDir;

                                                    // A package whose path equals the device's ignored
                                                    // path is not offered again.
                                                    if (device.getIgnoreUrgentUploadUpdateFilePath().equals(filePathName)) {
                                                        Log.d(TAG, "fortest (onConfirm) --- device" +
                                                                ".getIgnoreUrgentUploadUpdateFilePath().equals(filePathName)");
                                                        return;
                                                    }

                                                    //create a dir to save file
                                                    File dirFile = new File(GlobalApplication.getInstance().getUrgentUpdateBoardPkgCacheSbDir());
                                                    if (!dirFile.exists()) {
                                                        dirFile.mkdirs();
                                                    }

                                                    final File file = new File(filePathName);
                                                    //check is exist
                                                    if (file.exists() && file.length() == Long.parseLong
                                                            (result.getFiles().get(0).getSize())) {
                                                        Log.d(TAG, "fortest (onConfirm) --- file exist");
                                                        updateUrgentUploadUpdateFilePath(device, filePathName);
                                                        // The path is recorded even when a low-power battery
                                                        // device blocks the availability flag and the
                                                        // NEED_URGENT_UPLOAD_UPDATE message.
                                                        if (getIsAllowUpgrade(device)) {
                                                            device.isUrgentUpdateAvailable = true;
                                                            UIHandler.getInstance().postMessage(device,
                                                                    BC_CMD_E.NEED_URGENT_UPLOAD_UPDATE.getValue(), 0);
                                                        }
                                                    } else {
                                                        // Skips the download when the same URL is already
                                                        // being downloaded, so two checks never write the
                                                        // same file at once.
                                                        if (DownloadFileTask.isUnderDownloading(mUrl)) {
                                                            Log.d(TAG, "fortestupgrade (onConfirm) --- already downloading");
                                                            return;
                                                        }

                                                        // A file with the wrong size is removed so the
                                                        // download starts from an empty file.
                                                        if (file.exists()) {
                                                            file.delete();
                                                        }

                                                        // The stored path is cleared before downloading, so
                                                        // the device never points at a file that is being
                                                        // rewritten. The helper also drops the availability
                                                        // flag.
                                                        updateUrgentUploadUpdateFilePath(device, "");

                                                        new DownloadFileTask().download(mUrl,
                                                                GlobalApplication.getInstance().getUrgentUpdateBoardPkgCacheSbDir(),
                                                                fileNameNoDir,
                                                                new DownloadFileTask.OnDownloadListener() {
                                                                    @Override
                                                                    public void onDownloadSuccess(String directory) {
                                                                        if (device == null) {
                                                                            Log.e(getClass().getName(), "(onDownloadSuccess) --- is null");
                                                                            return;
                                                                        }
                                                                        updateUrgentUploadUpdateFilePath(device, filePathName);
                                                                        if (getIsAllowUpgrade(device)) {
                                                                            device.isUrgentUpdateAvailable = true;
                                                                            UIHandler.getInstance().postMessage(device,
                                                                                    BC_CMD_E.NEED_URGENT_UPLOAD_UPDATE.getValue(), 0);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onDownloading(int progress) {
                                                                        Log.d(getClass().getName(),
                                                                                "fortest (onDownloading) --- " +
                                                                                " =" + progress);
                                                                    }

                                                                    @Override
                                                                    public void onDownloadFailed(String fileName) {
                                                                        Log.d(getClass().getName(),
                                                                                "fortest (onDownloadFailed) " +
                                                                                        "--- " +
                                                                                        "fileName =" +
                                                                                        fileName);
                                                                        try {
                                                                            if (file != null &&
                                                                                    file.exists()) {
                                                                                file.delete();
                                                                            }
                                                                        } catch (Exception e) {
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                } catch (Exception e) {
                                                    // Any exception in parsing or file handling is
                                                    // routed to onReject with the exception message.
                                                    onReject(-1, e.getMessage());
                                                }
                                            }

                                            @Override
                                            public void onReject(int errorCode, String message) {
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        @Override
                        public void failCallback(Object caller, int id) {

                        }

                        @Override
                        public void timeoutCallback(Object caller, int id) {

                        }
                    },
                    true,
                    6);
        }
    }

    /**
     * Does nothing when the path is unchanged. Otherwise it saves the new path, deletes the old
     * file if no device still uses it, and clears the availability flag when the new path is
     * empty. For example, going from "X" to "" saves "", deletes X unless another device holds it,
     * and sets the flag to false.
     */
    private void updateUrgentUploadUpdateFilePath(Device device, String filePath) {
        if (device == null) {
            Log.e(getClass().getName(), "(updateUrgentUploadUpdateFilePath)" +
                    " --- device is null");
            return;
        }
        if (device.getUrgentUploadUpdateFilePath().equals(filePath)) {
            return;
        }
        String oldFilePath = device.getUrgentUploadUpdateFilePath();
        // Saving comes before the delete check, so this device no longer counts as a user of the
        // old path during the scan.
        device.saveUrgentUploadUpdateFilePath(filePath, true);
        if (!TextUtils.isEmpty(oldFilePath)) {
            deleteUrgentUploadFileIfUseless(oldFilePath);
        }

        if (TextUtils.isEmpty(filePath)) {
            device.isUrgentUpdateAvailable = false;
        }
    }

    /**
     * Returns false only for a battery device with at least one channel whose first channel, by
     * unsorted index, reports low power. A null device or any other case returns true.
     */
    private boolean getIsAllowUpgrade(Device device) {
        boolean isLowPower = false;
        boolean result = true;
        if (device != null) {
            if (device.isBatteryDevice() && device.getChannelCount() > 0) {
                if (device.getChannelAtIndexUnsorted(0).mIsLowPower) {
                    isLowPower = true;
                }
            }
        }
        Log.d(getClass().getName(), "fortestupgrade (getIsAllowUpgrade) " +
                "---isLowPower " + isLowPower);
        if (isLowPower) {
            result = false;
        }

        return result;
    }

    /**
     * Several devices can point at the same cached package, because the file name comes from the
     * download URL. The file is deleted only when no device in the global list stores exactly this
     * path. An empty path does nothing, and deletion errors are only printed.
     */
    public void deleteUrgentUploadFileIfUseless(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        boolean isInUse = false;
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (Device device1 : deviceList) {
            if (path.equals(device1.getUrgentUploadUpdateFilePath())) {
                isInUse = true;
                break;
            }
        }

        if (!isInUse) {
            Log.d(getClass().getName(), "fortest (onUploadSuccess) --- file.delete();");
            try {
                File fileInustall = new File(path);
                if (fileInustall.exists()) {
                    fileInustall.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the success report asynchronously. The server's answer and any rejection are only
     * logged and change no state.
     */
    public void reportToServerUpgradeSuccess(String uid, String fromVersion, String toVersion, long startTime) {
        Log.d(getClass().getName(), " (reportToServerUpgradeSuccess)" +
                " --- reportToServerUpgradeSuccess :" + fromVersion + " ;targetVersion =" + toVersion);
        ReportUpdateSuccessRequest request = new ReportUpdateSuccessRequest(uid, fromVersion, toVersion, startTime, new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String data) {
                Log.d(getClass().getName(), "fortest ReportUpdateSuccessRequest (onConfirm) --- " + data);
            }

            @Override
            public void onReject(int errorCode, String message) {
                Log.d(getClass().getName(), "fortest (onReject) --- " + errorCode + "; msg =" + message);
            }
        });
        request.sendRequestAsync();
    }

    interface NeedUpgradeCallback {
        void onConfirm();

        void onReject();
    }
}
