/*
 * Central Application singleton that starts the app's services, watches activity lifecycles to
 * tell when the app moves between foreground and background, and holds shared settings, paths and
 * shared-preference keys. onCreate stores the singleton, sets the native server ban, registers the
 * lifecycle callbacks and runs initApplication. It then starts account, push, analytics and
 * remote-status work, which finishes asynchronously. A started-activity counter that ignores the
 * picture-in-picture player drives onGotoForeground and onGotoBackground; these open or close
 * device auto-open, auto-search and network observing. The event-status response arrives in
 * onConfirm and can lead to device reporting and the product-registration check.
 */
package com.android.bc.global;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Printer;
import android.view.Display;
import android.view.WindowManager;

import com.android.bc.ForegroundLockActivity;
import com.android.bc.MainActivity;
import com.android.bc.PlayerActivity;
import com.android.bc.PlayerPictureInPictureActivity;
import com.android.bc.R;
import com.android.bc.URLRequest.account.WarrantiesRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.account.AccountManager;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCSnackbar;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.CloudDeviceManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.GetProfileDeviceInfoRequest;
import com.android.bc.info.AppClient;
import com.android.bc.passwordmanager.LocalPasswordManager;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.remoteConfig.RemoteCollectSdCardAndCloudRelationshipHelper;
import com.android.bc.remoteConfig.RemoteScheduleHelper;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.remoteConfig.PTZ.CruiseInfo;
import com.android.bc.sysconfig.settings.PushBean;
import com.android.bc.util.DeviceIdUtil;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.android.bc.util.VersionChecker;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application is its own BaseRequest.Delegate: checkCaptureAndRegister returns this object as
 * its delegate, so that request's result arrives in the onConfirm and onReject methods of this
 * class.
 */
public class GlobalApplication extends Application implements BaseRequest.Delegate {
    private static final String TAG = "GlobalApplication";

    /**
     * Loaded from SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT in onCreate. It is one of the
     * conditions in isCurrentClientSupportTrack, so while it is false no analytics event is
     * logged.
     */
    private boolean agreeImprove;
    /**
     * Taken from the capture object's isGivePrize field in onConfirm. It stays false if the
     * event-status request fails or that object is missing.
     */
    private boolean mIsCaptureSalesOn;
    /**
     * Set to true only by notifyShowRegister. Nothing in this class sets it back to false, so once
     * set it stays true for the life of the process.
     */
    private boolean mNeedShowRegister;
    /**
     * Static, and overwritten by the registration object's UiVersion field in onConfirm. Readers
     * see 1 until that response has been parsed.
     */
    public static int registerProductUIVersion = 1; // default is v1
    /**
     * Overwritten by isPurchasePlatformOptional in onConfirm. If parsing stops at an earlier
     * missing key, it keeps the value true.
     */
    private boolean mIsPlatformOptional = true; // default is true

    // apk execute stage begin;
    public boolean initApplication() {
        // The crash handler is installed before any other step in this method, so the path,
        // database and loader setup that follows already runs with it in place.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // Set the device id to locate in list view.
        mDeviceIDToLocateInListView = -1;

        // The boolean result of path setup is discarded. This method returns true even when a
        // directory could not be created.
        initApplicationPaths();

        // GlobalAppManager must be initialised here, before initWhichViewToShow and the later
        // onCreate steps read its device and channel lists.
        GlobalAppManager.getInstance().init(getApplicationContext(), AppClient.getDBName());

        // The hardware-decoder flag is passed to native code only on Lollipop and later.
        // getIsHardwareDecodeOpen would return false on older versions anyway.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JniAPI.nativeSetUseHardwareDecoder(getIsHardwareDecodeOpen());
        }


        // preview with all channels or only in-alarm-channels;
        initWhichViewToShow();

        Log.d(TAG, "(initApplication) ---versionCheckerTask.execute() ");
        VersionChecker versionCheckerTask = new VersionChecker(getApplicationContext(),
                           10000);
        versionCheckerTask.execute();

        // The loader is set up once with the default configuration and its logging is switched
        // off. Image display calls elsewhere depend on this init having run;
        // getAutoFitDisplayOption supplies the per-display options.
        mImageLoaderConfiguration = ImageLoaderConfiguration.createDefault(getApplicationContext());
        L.writeLogs(false);
        ImageLoader.getInstance().init(mImageLoaderConfiguration);

        // Uses getBaseContext rather than the application context used elsewhere in this method.
        // The requested data is not awaited here.
        RequestDataOnLaunchManager.getInstance().requestData(getBaseContext());


        // Cache cleanup runs on its own thread so that file listing and deletion do not hold up
        // onCreate on the main thread. Nothing waits for it to finish.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                deleteCacheFiles();
            }
        });
        thread.start();
        // Always true, so the failure log in onCreate is never reached through this method.
        return true;
    }

    /**
     * Empties the current download-temp and temp directories. It then removes the old snapCache
     * and download_temp_file directories and the playback_file, all under the sdcard root, and
     * finally deletes urgent-upgrade packages older than 30 days. The current snapshot cache sits
     * under the Android data path (getSnapCachePath), so removing the snapCache directory under
     * the sdcard root leaves it alone.
     */
    private void deleteCacheFiles() {
        // The download-temp directory is a subdirectory of the temp path, so it is emptied first.
        // The next call then sees an empty subdirectory, which File.delete is able to remove.
        clearDirectory(getDownloadTempPath());
        clearDirectory(getTempPath());

        String oldSnapCacheDirStr = getInstance().getAppSdcardPath() + SNAP_CACHE_SB_DIR;
        File oldSnapCacheDir = new File(oldSnapCacheDirStr);
        if (oldSnapCacheDir.exists()) {
            // File.delete fails on a non-empty directory, so the children are removed first.
            // clearDirectory goes only one level deep, so a nested non-empty directory makes
            // delete return false, and that result is logged.
            clearDirectory(oldSnapCacheDirStr);
            boolean isSuccess = oldSnapCacheDir.delete();
            Log.d(this.getClass().getName(), "fortest (deleteCacheFiles) --- oldSnapCacheDir.delete() isSuccess = " + isSuccess);
        }

        // Delete the old playback cache file.
        File pbCacheFile = new File(getAppSdcardPath() + PLAYBACK_CACHE_FILE_NAME);
        // Refers to the playback file directly under the sdcard root. The current playback cache
        // file lives in the temp path (getPlaybackCacheFile) and is removed by
        // initApplicationPaths instead.
        if (pbCacheFile.exists()) {
            boolean isSuccess = pbCacheFile.delete();
            Log.d(this.getClass().getName(), "fortest (deleteCacheFiles) --- pbCacheFile.delete() isSuccess = " + isSuccess);
        }

        // Delete the download temp files.
        String tempDownloadDirStr = getAppSdcardPath() + TEMP_DOWNLOAD_CACHE_SB_DIR;
        File tempDownloadDir = new File(tempDownloadDirStr);
        if (tempDownloadDir.exists()) {
            clearDirectory(tempDownloadDirStr);
            boolean isSuccess = tempDownloadDir.delete();
            Log.d(this.getClass().getName(), "fortest (deleteCacheFiles) --- tempDownloadDir.delete() isSuccess = " + isSuccess);
        }

        String urgentUpgradeDir = getUrgentUpdateBoardPkgCacheSbDir();
        try {
            File[] files = new File(urgentUpgradeDir).listFiles();
            // The 30L keeps the product in long. 30*24*60*60*1000 = 2,592,000,000, which is above
            // the int maximum of 2,147,483,647, so int arithmetic would overflow to a negative
            // value.
            long oneMonth = 30L * 24 * 60 * 60 * 1000;
            if (files != null) {
                for (File file : files) {
                    if (null != file) {
                        long fileLastModifyTime = file.lastModified();
                        // A file is deleted only when its age is strictly greater than 30 days.
                        // When the directory is missing, listFiles returns null and nothing is
                        // deleted.
                        if (Calendar.getInstance().getTimeInMillis() - fileLastModifyTime > oneMonth) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes only the direct children of path. Subdirectories that still hold files survive, and
     * so does the directory itself. A missing path or a plain file yields null from listFiles and
     * nothing happens; any exception is printed and swallowed.
     */
    private void clearDirectory(String path) {
        try {
            File downloadDirectory = new File(path);
            File[] files = downloadDirectory.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (null != files[i]) {
                        files[i].delete();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses what onGotoBackground stops. It marks services on, tells native code the app is in
     * the foreground, starts auto-open, and starts auto-search, which runs only if auto-add is
     * enabled. It then registers the network observer, which is guarded against double
     * registration, and requests battery info from battery devices.
     */
    public void onGotoForegroundUnlock() {
        Log.d(getClass().getName(), "fortest (onGotoForegroundUnlock) --- open servicesfortest");

        // Open the services...
        mIsServicesOn = true;
        JniAPI.nativeSetIsAppInBackground(false);
        startDevicesAutoOpen();
        startDevicesAutoSearch();

        registerNetworkBroadcast();

        getBatteryDevicesBatteryInfo();
    }


    // The application goes to background.
    private void onGotoBackground() {
        // Record the background activity name.
        if (null != mCurrentActivity) {
            // The class name is kept so that on return goToActivityBeforeBackground can restart
            // it, or the lock page can receive it as its next activity.
            mGoBackgroundActivityName = mCurrentActivity.getClass().getName();
        }
        // Feeds getStayInBackgroundTime. The counter below is what getGoToBackgroundTimes returns.
        mLastGoBackgroundTime = System.currentTimeMillis();
        mGoToBackgroundTimes++;

        // Stop the services.
        if (mIsServicesOn) {
            Log.d(getClass().getName(), "fortest (onGotoBackground) --- close servicesfortest");
            // While a picture-in-picture window exists, native code is not told the app is in the
            // background and stopDevicesAutoOpen gets false instead of true, so the floating
            // player's devices are not all logged out.
            if(!mIsHasPipWindow) {
                JniAPI.nativeSetIsAppInBackground(true);
                stopDevicesAutoOpen(true);
            } else {
                stopDevicesAutoOpen(false);
            }

            unRegisterNetworkBroadcast();
            stopDevicesAutoSearch();
        }
        // Reset even when services were already off, so the next call to onGotoForegroundUnlock
        // starts from a known state.
        mIsServicesOn = false;

        // Stop battery devices' thread if exist and dose NOT close realtime cache.

        GlobalAppManager.getInstance().closeBatteryDevicesExceptPreviewingInPIP();

        // Listeners are called in the order they were added, after the services above have
        // stopped. A callback must not add or remove listeners, because this list is being
        // iterated directly.
        for (IBackgroundListener listener : mBackgroundListeners) {
            listener.onApplicationGotoBackgroud();
        }
    }

    /**
     * A null listener is ignored. Duplicates are not filtered, so a listener added twice is called
     * twice, and each remove call takes out one occurrence.
     */
    public void addBackgroundListener(IBackgroundListener listener) {
        if (listener != null) {
            mBackgroundListeners.add(listener);
        }
    }

    public void removeBackgroundListener(IBackgroundListener listener) {
        if (listener != null) {
            mBackgroundListeners.remove(listener);
        }
    }

    // The application goes to foreground.
    private void onGotoForeground() {
        // Check if it needs to show the password page.
        boolean isSetLocalPassword = getInstance().getLocalPasswordManager().getIsSetPassword();
        // With a local password set, services are not opened here. If neither MainActivity nor
        // PlayerActivity has launched, only the previous activity is restored; otherwise the lock
        // page opens and receives the saved activity name.
        if (isSetLocalPassword) {
            if (!MainActivity.launched && !PlayerActivity.launched) {
                goToActivityBeforeBackground();
            } else {
                showPasswordProtectPage(mGoBackgroundActivityName);
            }
        }
        // No password, open the services.
        else {
            // Services are opened before navigating, so the restored activity starts with device
            // auto-open and network observing already running.
            onGotoForegroundUnlock();
            goToActivityBeforeBackground();
        }

        // Clean the background activity record.
        mGoBackgroundActivityName = null;

        for (IBackgroundListener listener : mBackgroundListeners) {
            listener.onApplicationGotoForegroud();
        }

        // Both collections run on every return to the foreground, but each one is gated by
        // tracking support, app age and a stored flag.
        collectScheduleInformation();

        collectSDCardAndCloudRelationshipInformation();
    }

    /**
     * Runs the SD-card and cloud relationship collection only when tracking is supported, the app
     * was installed more than 5 days ago, and the stored flag is false. Exceptions are printed and
     * swallowed so the foreground transition always finishes.
     */
    private void collectSDCardAndCloudRelationshipInformation() {
        try {
            if (getInstance().isCurrentClientSupportTrack() && isOver5DaysSinceInstallApp()) {
                boolean isHaveCollectSDCardAndCloudRelationshipInformation = Utility.getShareFileData(this, SHARE_FILE_KEY_IS_HAVE_COLLECTED_CLOUD_AND_SDCARD_RELATION_INFO, false);
                if (!isHaveCollectSDCardAndCloudRelationshipInformation) {
                    RemoteCollectSdCardAndCloudRelationshipHelper helper = new RemoteCollectSdCardAndCloudRelationshipHelper(getInstance());
                    helper.collectInformation();
                    Log.d(TAG, "collectSDCardAndCloudRelationshipInformation: ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the schedule collection at most once. It needs tracking support and more than 30 days
     * since install, and the flag is written right after the collection starts, whatever its
     * outcome.
     */
    private void collectScheduleInformation() {
        try {
            if (getInstance().isCurrentClientSupportTrack() && isOver30DaysSinceInstallApp()) {
                boolean isHaveCollectedScheduleInfo = Utility.getShareFileData(this, SHARE_FILE_KEY_IS_HAVE_COLLECTED_SCHEDULE_INFO, false);
                if (!isHaveCollectedScheduleInfo) {
                    RemoteScheduleHelper scheduleHelper = new RemoteScheduleHelper(this);
                    scheduleHelper.collectScheduleInformation();
                    Log.d(TAG, "collectScheduleInformation: ");
                    Utility.setShareFileData(this, SHARE_FILE_KEY_IS_HAVE_COLLECTED_SCHEDULE_INFO, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // goto the activity before going background.
    private void goToActivityBeforeBackground() {
        // Restores the activity recorded at background time by looking up its class by name.
        // mCurrentActivity is non-null here, because this path is reached from onActivityStarted
        // just after it has been set.
        if (null != mGoBackgroundActivityName) {

            Log.e(TAG, "fortest (goToActivityBeforeBackground) --- " + mGoBackgroundActivityName);
            Class backCls = null;
            try {
                backCls = Class.forName(mGoBackgroundActivityName);
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }

            if (null != backCls) {
                // If the activity being shown is already the recorded one, nothing is started. The
                // zero transition that follows suppresses the switch animation when a restart does
                // happen.
                if (!mCurrentActivity.getClass().equals(backCls)) {
                    mCurrentActivity.startActivity(
                            new Intent(mCurrentActivity, backCls));
                    mCurrentActivity.overridePendingTransition(0, 0);
                }
            }
            // Cleared so that a second foreground pass does not navigate again.
            mGoBackgroundActivityName = null;
        }
    }

    // show the password page.
    private void showPasswordProtectPage(String nextActivityName) {
        // Opens ForegroundLockActivity from the current activity with the just-launched flag set
        // to false. The next-activity extra is added only when a name was recorded.
        Intent intent = new Intent(mCurrentActivity, ForegroundLockActivity.class);
        intent.putExtra("IS_APP_JUST_LAUNCH_KEY", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        if (null != nextActivityName) {
            intent.putExtra("IS_APP_NEXT_ACTIVITY_KEY", nextActivityName);
        }
        mCurrentActivity.startActivity(intent);
    }

    @Override
    public void onCreate() {
        // Application.onCreate runs before any activity starts, so mCurrentActivity is still null
        // during all of the steps below.
        super.onCreate();

        // Set first, because getInstance() is used by many later steps, for example
        // deleteCacheFiles, reportEvent and fixDeviceType.
        singleton = this;

        mIsGoToPlayer = false;
        mPreviewPlayerMode = PREVIEW_MODE_SHOW_SELECTED_CHANNELS;
        // Create the okhttpclient
        mGlobalOkHttpClient = HttpClientFactory.create();
        mIsNetworkBroadcastRegister = false;

        //app used times.
        mGoToBackgroundTimes = 0;
        // Kept as a Calendar, and returned through getApplicationStartTime.
        mApplicationStartTime = Calendar.getInstance();
        mIsHasNewVersionInSettings = false;

        mIsServicesOn = false;

        // The native server ban is applied before initApplication starts any device work.
        initSdkServer();

        // The callbacks must be registered before the first activity starts. Otherwise
        // mActivityCount would miss that start and the foreground and background transitions would
        // be counted wrong.
        setActivityListener();
        if (!initApplication())
            Log.e(TAG, "(onCreate) --- initApplication is failed");

        NotificationHelper.adaptNotification(this);
        //create push manager and init fcm push sdk
        PushManager.getPushAdapter().initPushSdk(getApplicationContext());

        // Runs after the push SDK init on the line above, so the token compared against each
        // device comes from the initialised adapter.
        checkTokenChanged();

        syncCloudDevices();

        // Until this line agreeImprove is false, so isCurrentClientSupportTrack is false and any
        // reportEvent call made earlier in onCreate is silently dropped.
        setAgreenImprove((Boolean) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT, false));


        try {
            Log.d(this.getClass().getName(), "fortest (onCreate) --- isCurrentClientSupportTrack() = " + isCurrentClientSupportTrack());
            // Firebase collection is switched to match the same tracking condition that
            // reportEvent checks. Any exception is swallowed so startup carries on.
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(isCurrentClientSupportTrack());

        } catch (Exception e) {
        }


        // The response is delivered asynchronously to onConfirm and onReject in this class.
        checkCaptureAndRegister();
        if (AppClient.getIsReolinkClient()) {
            // Country data is fetched only for the client type that AppClient.getIsReolinkClient
            // selects.
            getCloudCountries();
        }

        fixDeviceType();

        reportCruiseData();
        reportCloudRegisterStatus();

        // Applies night mode if the stored auto-trigger range covers the current time or the
        // stored default is night. No activity exists yet, so setNightMode only changes the
        // default mode and does not recreate anything.
        setNightMode(isNightModeIfInRange() || Utility.getShareFileData(this, KEY_DEFAULT_NIGHT_MODE, false));
    }

    /**
     * Once, re-request the profile info of devices whose type is unknown, so their type gets fixed.
     */
    private void fixDeviceType() {
        // The flag defaults to true, so the first launch with devices sends the requests. It is
        // cleared right after they are sent, whatever their results. With an empty device list the
        // flag stays true and the pass is retried on the next launch.
        boolean needToFix = Utility.getShareFileData(getInstance().getApplicationContext(), SHARE_FILE_KEY_NEED_TO_FIX_DEVICE_TYPE, true);
        if (needToFix && null != DeviceManager.getInstance() && null != DeviceManager.getInstance().getDeviceList() && 0 != DeviceManager.getInstance().getDeviceList().size()) {
            Log.d(TAG, "fixDeviceType: do ");
            for (Device device : DeviceManager.getInstance().getDeviceList()) {
                // Only devices whose P2P type is still OTHERS get a profile request, sent
                // asynchronously with a null callback.
                if (BC_SONG_P2P_TYPE_E.OTHERS == device.getSongP2PType()) {
                    GetProfileDeviceInfoRequest getProfileDeviceInfoRequest = new GetProfileDeviceInfoRequest(device, null);
                    getProfileDeviceInfoRequest.sendRequestAsync();
                    Log.d(TAG, "fixDeviceType: device uid = " + device.getDeviceUid());
                }
            }
            Utility.setShareFileData(this, SHARE_FILE_KEY_NEED_TO_FIX_DEVICE_TYPE, false);
        }

    }

    /**
     * Reports at most once each whether the user was logged in one week and one month after
     * install. Installed 10 days ago: the week event is reported and its flag set, and the month
     * is not yet due. Installed 40 days ago with neither flag set: the week flag is set without an
     * event because the 30-day window has passed, and the month event is reported.
     */
    private void reportCloudRegisterStatus() {
        final String keyUploadedWeekIsLogin = "key_uploaded_week_is_login";
        final String keyUploadedMonthIsLogin = "key_uploaded_month_is_login";
        boolean isWeekUpload = Utility.getShareFileData(this, keyUploadedWeekIsLogin, false);
        boolean isMonthUpload = Utility.getShareFileData(this, keyUploadedMonthIsLogin, false);

        if (!isWeekUpload || !isMonthUpload) {
            // Fits in int: 7*24*60*60*1000 = 604,800,000. The month value needs 30L because
            // 2,592,000,000 would overflow an int.
            long week = 7 * 24 * 60 * 60 * 1000; // 7 days
            long month = 30L * 24 * 60 * 60 * 1000; // 30 days
            try {
                PackageManager manager = this.getPackageManager();
                long firstInstallTime = manager.getPackageInfo(this.getPackageName(), 0).firstInstallTime;
                // The login state is read once and used for both events, so both reflect the same
                // moment.
                final boolean login = AccountManager.getInstance().isLogin();

                if (!isWeekUpload && System.currentTimeMillis() - firstInstallTime > week) {
                    if (System.currentTimeMillis() - firstInstallTime < month) {
                        reportEvent("Cloud", login ? "loginInOneWeek" : "notloginInOneWeek", null);
                    }

                    Utility.setShareFileData(this, keyUploadedWeekIsLogin, true);
                }

                if (!isMonthUpload && System.currentTimeMillis() - firstInstallTime > month) {
                    reportEvent("Cloud", login ? "loginInOneMonth" : "notloginInOneMonth", null);
                    Utility.setShareFileData(this, keyUploadedMonthIsLogin, true);
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Runs on a background thread over every device. A device with no add time recorded gets the
     * current time stored as its fake add time and is skipped on this pass. A device older than 25
     * days reports each cruise-capable channel once, using that channel's stored reported flag,
     * then requests its cruise data and reports its usage bucket.
     */
    private void reportCruiseData() {
        Log.d(TAG, "reportCruiseData: ");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
                    // 25L is needed: 25*24*3600*1000 = 2,160,000,000, which is above the int
                    // maximum.
                    long limitedTime = 25L * 24 * 3600 * 1000; //25 days
                    for (Device device : deviceList) {
                        if (0 == device.getDeviceAddTimeDB().longValue() && 0 == device.getFakeDeviceAddTimeDB().longValue()) { // no add time recorded yet
                            device.setFakeDeviceAddTimeDB(System.currentTimeMillis()); // use now as the add time
                            Log.d(TAG, "reportCruiseData: set fake add time = " + device.getFakeDeviceAddTimeDB());
                            continue;
                        }

                        long addTime = 0;
                        if (0 != device.getFakeDeviceAddTimeDB().longValue()) {
                            addTime = device.getFakeDeviceAddTimeDB().longValue();
                        }
                        // A real add time takes priority over a fake one whenever both are
                        // non-zero.
                        if (0 != device.getDeviceAddTimeDB().longValue()) {
                            addTime = device.getDeviceAddTimeDB().longValue();
                        }
                        if (System.currentTimeMillis() - addTime > limitedTime) {
                            List<Channel> channelList = device.getChannelListUnsorted();
                            for (Channel channel : channelList) {
                                Log.d(TAG, "run: channel name = " + channel.getName() + " support = " + channel.isSupportCruise());
                                if (channel.isSupportCruise() && !channel.getIsHaveReportCruiseDataDB()) {
                                    // The flag is set before the events are sent, so an exception
                                    // later on this channel still stops it from being reported
                                    // again.
                                    channel.setIsHaveReportCruiseDataDB(true);
                                    reportEvent("FunctionAccurateStatistics", "supportCruiseDevice", null);
                                    Log.d(TAG, "run: reportCruiseData report supportCruiseDevice");

                                    //get cruise data
                                    getCruiseData(channel);
                                    // getCruiseData only starts an asynchronous request, so this
                                    // bucket uses the stored usage count. With a count of 2 the
                                    // event is under 3; with exactly 3 it is over 3.
                                    if (3 > channel.getNumberOfUsingCruiseDB()) {
                                        reportEvent("FunctionAccurateStatistics", "startCruiseUnder3TimesIn25days", null);
                                        Log.d(TAG, "run: reportCruiseData report startCruiseUnder3TimesIn25days");
                                    } else {
                                        reportEvent("FunctionAccurateStatistics", "startCruiseOver3TimesIn25days", null);
                                        Log.d(TAG, "run: reportCruiseData report startCruiseOver3TimesIn25days");
                                    }

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    /**
     * Opens the device asynchronously. On success it sends the native cruise-info request and
     * registers a one-shot style callback with UIHandler, keyed by the GET_CRUISE command and this
     * channel. Open errors and wrong-password results are ignored, so no event is reported in
     * those cases.
     */
    private void getCruiseData(final Channel currentChannel) {
        Log.d(TAG, "getCruiseData: reportCruiseData");
        if (null == currentChannel) {
            Log.e(getClass().getName(), "(getData) --- currentChannel is null");
            return;
        }
        final Device device = currentChannel.getDevice();
        if (device == null) {
            Log.e(getClass().getName(), "(getData) --- device is null");
            return;
        }
        device.openDeviceAsync(new Device.OpenResultCallback()
        {
            @Override
            public void onSuccess()
            {
                try
                {
                    currentChannel.getCruiseInfoJni();
                    ICallbackDelegate getCruiseCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            try {
                                Log.d(TAG, "getCruiseData: reportCruiseData successCallback");
                                // Only a callback whose object is this same channel instance is
                                // handled; the comparison is by reference.
                                if (currentChannel == callbackObj) {
                                    CruiseInfo cruiseInfo = currentChannel.getCruiseInfo();
                                    if (null != cruiseInfo) {
                                        if (null == cruiseInfo.getPresetIdArray())
                                            return; //no cruise

                                        int count = 0;
                                        for (int i = 0; i < cruiseInfo.getPresetIdArray().length; i++) {
                                            // Slots holding -1 are not counted. For preset ids [3,
                                            // -1, 7] the count is 2, which meets the threshold, so
                                            // the two-or-more-spots event is reported.
                                            if (-1 != cruiseInfo.getPresetIdArray()[i])
                                                count++;
                                        }

                                        if (2 <= count) {
                                            reportEvent("FunctionAccurateStatistics", "setCruiseSpotsOver2In25days", null);
                                            Log.d(TAG, "run: reportCruiseData  report setCruiseSpotsOver2In25days");

                                        }

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {

                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {

                        }

                    };
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_CRUISE, currentChannel, getCruiseCallback);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int reason)
            {

            }

            @Override
            public void onWrongPassword()
            {

            }
        });
    }

    /**
     * Logs a Firebase SELECT_CONTENT event only when tracking is supported and both names are
     * non-empty. For example, reportEvent("Cloud", "loginInOneWeek", null) logs item_id
     * "id_loginInOneWeek", item_name "loginInOneWeek" and content_type "Cloud". A bundle passed in
     * by the caller is modified in place.
     */
    public void reportEvent(String pageName, String eventName, Bundle otherProperties) {
        FirebaseAnalytics mTracker = null;
        if (getInstance().isCurrentClientSupportTrack()) {
            mTracker = FirebaseAnalytics.getInstance(this);
        }
        if (!getInstance().isCurrentClientSupportTrack() || null == mTracker)
            return;

        // TextUtils.isEmpty already returns true for null, so the null test after it has no
        // further effect.
        if (TextUtils.isEmpty(eventName) || null == eventName) {
            Log.e(getClass().getName(), "(reportEvent) ---null == eventName || TextUtils.isEmpty(eventName)");
            return;
        }

        if (TextUtils.isEmpty(pageName) || null == pageName) {
            Log.e(getClass().getName(), "(reportEvent) --- pageName is null || TextUtils.isEmpty(eventName)");
            return;
        }

        if (otherProperties == null) {
            otherProperties = new Bundle();
        }

        String name = eventName;
        otherProperties.putString(FirebaseAnalytics.Param.ITEM_ID, "id_" + name);
        otherProperties.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        otherProperties.putString(FirebaseAnalytics.Param.CONTENT_TYPE, pageName);

        Log.d(this.getClass().getName(), "fortest (reportEvent) --- mTracker.logEvent");
        mTracker.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, otherProperties);

    }

    /**
     * Fetches the list of cloud-storage countries and stores it as one dash-joined string. For
     * example, ["us","de"] is stored as "us-de", and an empty array stores "". On rejection or bad
     * JSON the earlier stored value is kept.
     */
    private void getCloudCountries() {
        new GetRequest() {
            @Override
            protected String getUrl() {
                return "https://apis.vendor.example/v1.0/storage/availabilities/";
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onConfirm(String s) {
                        try {
                            JSONArray jsonArray = new JSONArray(s);
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String c = jsonArray.getString(i);
                                sb.append(c).append("-");
                            }
                            // Removes the trailing dash left by the loop. The length check keeps
                            // an empty array from hitting deleteCharAt(-1).
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                            Utility.setShareFileData(GlobalApplication.this, SHARE_FILE_KEY_CLOUD_COUNTRY, sb.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReject(int code, String reason) {

                    }
                };
            }

            @Override
            protected Map<String, String> getParamsMap() {
                Map<String, String> params = new HashMap<>();
                // The only query parameter is the client id, read from the string resources.
                params.put("client_id", Utility.getResString(R.string.bc_client_id));
                return params;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return null;
            }
        }.sendRequestAsync();
    }

    private void initSdkServer() {
        // Ban the servers unless this is a debug build or server switching is enabled.
        boolean open = !isDebugVersion(this) && !getEnableSwitchServer();
        int openInt = open ? 1 : 0;
        // Both arguments get the same value: 1 when the build is not debuggable and server
        // switching is off, otherwise 0. A release build with the user country "us" yields
        // banServer(1, 1), while any debug build yields banServer(0, 0).
        JniAPI.banServer(openInt, openInt);
    }

    private void syncCloudDevices() {
        final AccountManager accountManager = AccountManager.getInstance();
        // Cloud devices are synced only after the account refresh succeeds and the account has
        // cloud enabled. A failed refresh does nothing.
        accountManager.refreshAccount(new AccountManager.RefreshAccountDelegate() {
            @Override
            public void onSuccess() {
                if (accountManager.isCloudEnabled()) {
                    CloudDeviceManager.getInstance().syncDevicesFromCloud();
                }
            }

            @Override
            public void onFail() {

            }
        });

    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Re-registers push on every push-enabled device whose stored token differs from the adapter's
     * current token. The device is closed whether sending the command fails or the callback
     * reports success, failure or timeout. If the current token is null, equals returns false, so
     * every push-on device is re-registered.
     */
    private void checkTokenChanged() {
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        final String token = PushManager.getPushAdapter().getToken(this);
        for (final Device device : deviceList) {
            if (device.getIsPushOn() && !device.getDBDeviceInfo().getFCMPushToken().equals(token)) {
                device.postAsync(new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        return device.addPushToServer(true);
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                        device.close();
                    }
                }, BC_CMD_E.E_BC_CMD_PUSH_ADD, new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        closeIt(callbackObj);
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        closeIt(callbackObj);
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        closeIt(callbackObj);
                    }

                    // The callback object is closed only when it is a Device. Any other object
                    // leaves the device open.
                    private void closeIt(Object callbackObj) {
                        Device device = null;
                        if (callbackObj instanceof Device) {
                            device = (Device) callbackObj;
                        }
                        if (device != null) {
                            device.close();
                        }
                    }
                });
            }
        }
    }

    /**
     * Installs a main-Looper printer. The Looper prints a line starting with ">>>>>" before each
     * message and one containing "<<<<<" after it. Because last is updated on every line, the time
     * measured at a "<<<<<" line is how long that message took. For example, start at 1000 ms and
     * finish at 1040 ms gives 40, which is over 25 and is logged.
     */
    private void setlog() {
        Looper.getMainLooper().setMessageLogging(new Printer() {
            long last = 0;
            @Override
            public void println(String x) {
                long now = System.currentTimeMillis();
                if (x.contains("<<<<<")) {
                    long duration = now - last;
                    if (duration > 25) {
                        Log.d(TAG, "Looperprintln: " + x + "----duration = " + duration);
                    }
                }
                last = now;

            }
        });
    }

    /**
     * Asks Google Play services to make itself available for the given activity, which may show
     * the platform's own prompt, and returns true whatever the outcome.
     */
    public boolean getIsSupportGsf(Activity activity) {
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
        return true;
    }

    /**
     * Tracks the foreground through a started-activity count that skips
     * PlayerPictureInPictureActivity. When going from A to B, B starts before A stops, so the
     * count goes 1, 2, 1 and no transition fires. A move from 0 to 1 calls onGotoForeground, and a
     * move from 1 to 0 calls onGotoBackground.
     */
    private void setActivityListener() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if(!(activity instanceof PlayerPictureInPictureActivity)) {
                    // Set before the count is checked, because onGotoForeground uses
                    // mCurrentActivity to start the lock page or the restored activity.
                    mCurrentActivity = activity;
                    mActivityCount++;
                    Log.d(TAG, "onActivityStarted: " + mActivityCount);
                    if (mActivityCount == 1) {
                        Log.d(TAG, "(APP goes to foreground) --- ");
                        onGotoForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if(!(activity instanceof PlayerPictureInPictureActivity)) {
                    mActivityCount--;
                    Log.d(TAG, "onActivityStopped: " + mActivityCount);
                    if (mActivityCount == 0) {
                        Log.d(TAG, "(APP goes to background) --- ");
                        onGotoBackground();
                    }

                    // Cleared only if the stopped activity is still the current one. During a
                    // switch the newly started activity has already replaced it, so the reference
                    // survives.
                    if (activity.equals(mCurrentActivity)) {
                        mCurrentActivity = null;
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The snackbar is removed on the activity's UI thread, since this callback is not
                // assumed to run there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BCSnackbar.removeCurrentToast(activity);
                    }
                });
                // mActivityList holds every created activity not yet destroyed, the
                // picture-in-picture one included. exit, closePipActivity and the presence checks
                // rely on it.
                if (mActivityList.contains(activity)) {
                    mActivityList.remove(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivityList.add(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }
        });
    }

    /**
     * The context argument is not used. A count above 1 is always foreground, a count of exactly 1
     * is foreground unless the current activity is the picture-in-picture player, and 0 or less is
     * background.
     */
    public boolean checkIsAppForeground(Context context) {
        // If mActivityCount > 1, it means that another activity has already started.
        if (mActivityCount > 1) {
            return true;
        }
        // If only one activity started, it means that this activity must be the only one interacting with the user.
        else if (mActivityCount == 1) {
            if (mCurrentActivity instanceof PlayerPictureInPictureActivity) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    // used for application exit
    public static final int EXIT_APP_DOUBLE_CLICK_DURATION = 2000;

    /**
     * Set once in onCreate and never replaced afterwards.
     */
    private Calendar mApplicationStartTime;
    private int mGoToBackgroundTimes;
    /**
     * Stays 0 until the first move to the background.
     */
    private long mLastGoBackgroundTime;

    // whether to go to the auto live page on launch.
    private Boolean mIsGoToPlayer = false;

    /**
     * The two values allowed for mPreviewPlayerMode. setPreviewPlayerMode does not check its
     * argument.
     */
    public final static int PREVIEW_MODE_SHOW_SELECTED_CHANNELS = 0;
    public final static int PREVIEW_MODE_SHOW_ALARM_CHANNELS = 1;

    // the live view only show selected channels or in-alarm-channels;
    // the value is PREVIEW_MODE_SHOW_SELECTED_CHANNELS or PREVIEW_MODE_SHOW_ALARM_CHANNELS
    private int mPreviewPlayerMode = PREVIEW_MODE_SHOW_SELECTED_CHANNELS;

    // intent actions and keys
    public static final int APP_INTENT_ACTION_PREVIEW = 1;
    /**
     * The APP_INTENT_ACTION_* values are plain ints, and the APP_INTENT_* strings are extra keys.
     * Both sides of an intent must use the same constants for the extras to be read back.
     */
    public static final int APP_INTENT_ACTION_PREVIEW_ALL = 2;
    public static final int APP_INTENT_ACTION_PREVIEW_ALARM = 3;
    public static final int APP_INTENT_ACTION_PLAYBACK = 4;
    public static final String APP_INTENT_IS_CHARGEABLE_CAMERA_KEY = "APP_INTENT_IS_CHARGEABLE_CAMERA_KEY";
    public static final String APP_INTENT_KEY_ACTION = "ACTION";
    public static final String APP_INTENT_KEY_CHANNELS = "CHANNELS";
    public static final String APP_INTENT_KEY_CHANNEL_OBJ = "CHANNEL_OBJ";
    public static final String APP_INTENT_KEY_DEVICE_ID = "DEVICE_ID";
    public static final String APP_INTENT_KEY_DEVICE_OBJ = "DEVICE_OBJ";
    public static final String APP_INTENT_KEY_DEVICE_UID = "DEVICE_UID";
    public static final String APP_INTENT_LIVE_DURATION_KEY = "APP_INTENT_LIVE_DURATION_KEY";
    public static final String APP_INTENT_SONG_P2P_TYPE_KEY = "APP_INTENT_SONG_P2P_TYPE_KEY";

    public static final int AUTO_DEVICES_OPEN_DURATION = 10;
    public static final int AUTO_DEVICES_SEARCH_DURATION = 10;

    // keys for shared file
    public static final String SHARE_FILE_KEY_REGISTERED_DEVICE = "SHARE_FILE_KEY_REGISTERED_DEVICE";     // the last registered device id.
    /**
     * Keys into the shared-preference file read and written through Utility.getShareFileData and
     * setShareFileData. The string value is the stored key, so changing a value leaves data saved
     * under the old key unreachable.
     */
    public static final String SHARE_FILE_KEY_IS_QUICK_PLAY_SHOWN = "SHARE_FILE_KEY_IS_QUICK_PLAY_SHOWN";
    public static final String SHARE_FILE_KEY_IS_AGREE_STATEMENT = "SHARE_FILE_KEY_IS_AGREE_STATEMENT";

    //add account
    public static final String SHARE_FILE_KEY_ACCOUNT_LOGIN_TYPE = "SHARE_FILE_KEY_ACCOUNT_LOGIN_TYPE";
    public static final String SHARE_FILE_KEY_ACCOUNT_USER_NAME = "SHARE_FILE_KEY_ACCOUNT_USER_NAME";
    public static final String SHARE_FILE_KEY_ACCOUNT_TOKEN = "SHARE_FILE_KEY_ACCOUNT_TOKEN";
    public static final String SHARE_FILE_KEY_ACCOUNT_ICON_URL = "SHARE_FILE_KEY_ACCOUNT_ICON_URL";
    public static final String SHARE_FILE_KEY_ACCOUNT_DISPLAY_NAME = "SHARE_FILE_KEY_ACCOUNT_DISPLAY_NAME";
    public static final String SHARE_FILE_KEY_ACCOUNT_REFRESH_TOKEN = "SHARE_FILE_KEY_ACCOUNT_REFRESH_TOKEN";

    //push reg
    public static final String SHARE_FILE_KEY_PUSH_TOKEN = "SHARE_FILE_KEY_PUSH_TOKEN";

    // local password.
    public static final String SHARE_FILE_KEY_LOCAL_PASSWORD = "SHARE_FILE_KEY_LOCAL_PASSWORD";
    public static final String SHARE_FILE_KEY_IS_SET_LOCAL_PASSWORD = "SHARE_FILE_KEY_IS_SET_LOCAL_PASSWORD";

    // don't ask check for mobile network when enter playback.
    public static final String SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK = "SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK";

    // speaker open?
    public static final String SHARE_FILE_KEY_IS_SPEAKER_OPEN = "SHARE_FILE_KEY_IS_SPEAKER_OPEN";

    public static final String SHARE_FILE_KEY_DEVICE_ORDER = "SHARE_FILE_KEY_DEVICE_ORDER";        // key for the devices order.

    public static final String SHARE_FILE_KEY_IS_UPGRADE_E1_IGNORED = "SHARE_FILE_KEY_IS_UPGRADE_E1_IGNORED";

    public static final String SHARE_FILE_KEY_SETTING_AUTO_LIVE = "SHARE_FILE_KEY_SETTING_AUTO_LIVE";

    public static final String SHARE_FILE_KEY_DEVICES_AUTO_ADD = "SHARE_FILE_KEY_DEVICES_AUTO_ADD";

    public static final String SHARE_FILE_KEY_IS_ENABLE_SWITCH_SERVER = "SHARE_FILE_KEY_IS_ENABLE_SWITCH_SERVER";

    public static final String SHARE_FILE_KEY_HARDWARE_DECODE = "SHARE_FILE_KEY_HARDWARE_DECODE";

    public static final String SHARE_FILE_KEY_ORIGINAL_RATIO_DISPLAY = "SHARE_FILE_KEY_ORIGINAL_RATIO_DISPLAY";

    /**
     * This stored key is not the constant's name, so it must stay "ChChoose_Mode" to keep finding
     * data that is already saved.
     */
    public static final String SHARE_FILE_KEY_CHCHOOSE_MODE = "ChChoose_Mode";

    public static final String SHARE_FILE_KEY_BEFORE_CHCHOOSE_MODE = "SHARE_FILE_KEY_BEFORE_CHCHOOSE_MODE";

    public static final String SHARE_FILE_KEY_PUSH_SOUND = "SHARE_FILE_KEY_PUSH_SOUND";

    public static final String SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON = "SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON";
    public static final String SHARE_FILE_KEY_CLOUD_STORAGE_SHOWN = "SHARE_FILE_KEY_CLOUD_STORAGE_SHOWN";
    /**
     * Read in onCreate to seed agreeImprove, which gates all analytics.
     */
    public static final String SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT = "SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT";
    public static final String SHARE_FILE_KEY_IS_BASE_TIP_NEED_SHOW = "SHARE_FILE_KEY_IS_BASE_TIP_NEED_SHOW";
    public static final String SHARE_FILE_KEY_IS_CLIP_TIP_SHOWN = "SHARE_FILE_KEY_IS_CLIP_TIP_SHOWN";
    public static final String SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_DESCRIPTION = "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_DESCRIPTION";
    public static final String SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_OPERATE_DESCRIPTION = "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_OPERATE_DESCRIPTION";
    public static final String SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_PIP_BUTTON = "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_PIP_BUTTON";
    public static final String SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_MODE_FRAGMENT = "SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_MODE_FRAGMENT";
    public static final String SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_PREVIEW_FRAGMENT = "SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_PREVIEW_FRAGMENT";
    public static final String SHARE_FILE_KEY_IS_HAS_SHOW_CRUISE_TUTOR = "SHARE_FILE_KEY_IS_HAS_SHOW_CRUISE_TUTOR";
    /**
     * These two flags are checked by the foreground-time collection methods. Only the schedule
     * flag is written in this class.
     */
    public static final String SHARE_FILE_KEY_IS_HAVE_COLLECTED_CLOUD_AND_SDCARD_RELATION_INFO = "SHARE_FILE_KEY_IS_HAVE_COLLECTED_CLOUD_AND_SDCARD_RELATION_INFO";
    public static final String SHARE_FILE_KEY_IS_HAVE_COLLECTED_SCHEDULE_INFO = "SHARE_FILE_KEY_IS_HAVE_COLLECTED_SCHEDULE_INFO";
    public static final String SHARE_FILE_KEY_IS_HAVE_SET_EMAIL = "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL";
    public static final String SHARE_FILE_KEY_IS_HAVE_SET_PUSH = "SHARE_FILE_KEY_IS_HAVE_SET_PUSH";
    public static final String SHARE_FILE_KEY_IS_HAVE_SET_RECORD = "SHARE_FILE_KEY_IS_HAVE_SET_RECORD";
    public static final String SHARE_FILE_KEY_IS_HAVE_SET_SOUND = "SHARE_FILE_KEY_IS_HAVE_SET_SOUND";
    public static final String SHARE_FILE_KEY_IS_HAVE_SHOWN_SCHEDULE_ANIMATION_TIPS = "SHARE_FILE_KEY_IS_HAVE_SHOWN_SCHEDULE_ANIMATION_TIPS";
    public static final String SHARE_FILE_KEY_IS_NEED_TO_SHOW_FLOODLIGHT_TIPS = "SHARE_FILE_KEY_IS_NEED_TO_SHOW_FLOODLIGHT_TIPS";
    public static final String SHARE_FILE_KEY_IS_NEVER_VISIT_REMOTE_EMAIL_FRAGMENT = "SHARE_FILE_KEY_IS_NEVER_VISIT_REMOTE_EMAIL_FRAGMENT";
    public static final String SHARE_FILE_KEY_IS_PLAYBACK_GUIDE_SHOWN = "SHARE_FILE_KEY_IS_PLAYBACK_GUIDE_SHOWN";
    public static final String SHARE_FILE_KEY_IS_PLAYBACK_SEEK_BAR_MODE = "SHARE_FILE_KEY_IS_PLAYBACK_SEEK_BAR_MODE";
    public static final String SHARE_FILE_KEY_IS_PTZ_TIP_SHOWN = "SHARE_FILE_KEY_IS_PTZ_TIP_SHOWN";
    public static final String SHARE_FILE_KEY_IS_UPLOADED_USE_STATUS = "SHARE_FILE_KEY_IS_UPLOADED_USE_STATUS";
    public static final String SHARE_FILE_KEY_LAST_SHOW_REGISTER_TIME = "SHARE_FILE_KEY_LAST_SHOW_REGISTER_TIME";
    public static final String SHARE_FILE_KEY_MODE_INFO = "SHARE_FILE_KEY_MODE_INFO";
    public static final String SHARE_FILE_KEY_SELECTED_CHANNEL = "SHARE_FILE_KEY_SELECTED_CHANNEL";
    public static final String SHARE_FILE_KEY_SELECTED_DEVICE = "SHARE_FILE_KEY_SELECTED_DEVICE";
    public static final String SHARE_FILE_KEY_SLIDER_ADVERTISE_END_TIME = "SHARE_FILE_KEY_SLIDER_ADVERTISE_END_TIME";
    public static final String SHARE_FILE_KEY_SLIDER_ADVERTISE_START_TIME = "SHARE_FILE_KEY_SLIDER_ADVERTISE_START_TIME";
    public static final String SHARE_FILE_KEY_SLIDER_ADVERTISE_URL = "SHARE_FILE_KEY_SLIDER_ADVERTISE_URL";
    public static final String SHARE_FILE_KEY_SLIDER_ADVERTISE_VER = "SHARE_FILE_KEY_SLIDER_ADVERTISE_VER";
    public static final String SHARE_FILE_KEY_SLIDER_IS_CANCELED = "SHARE_FILE_KEY_SLIDER_IS_CANCELED";
    public static final String SHARE_FILE_KEY_SLIDER_IS_SHOW = "SHARE_FILE_KEY_SLIDER_IS_SHOW";
    public static final String SHARE_FILE_KEY_VIEW_SUBSCRIPTION_STATUS = "SHARE_FILE_KEY_VIEW_SUBSCRIPTION_STATUS";
    /**
     * Unlike its neighbours, this key has no SHARE_FILE_KEY prefix.
     */
    public static final String IS_FIRST_TIME_ENTER_FOREGROUND_SINCE_INSTALL = "IS_FIRST_TIME_ENTER_FOREGROUND_SINCE_INSTALL";

    //talk volume
    public static final String TALK_VOLUME = "TALK_VOLUME";

    public static final String TALK_VOLUME_NEW = "TALK_VOLUME_NEW";

    public static final String SP_KEY_IS_SHOW_OPEN_CLOUD_VIDEO_WITH_OTHER_APP = "SP_KEY_IS_SHOW_OPEN_CLOUD_VIDEO_WITH_OTHER_APP";

    // nightmode autotrigger
    public static final String THEME_NIGHT_MODE_AUTO_TRIGGER_START = "THEME_NIGHT_MODE_AUTO_TRIGGER_START";
    /**
     * The start and end values are stored as hour*100+minute ints. isNightModeIfInRange defaults
     * them to 2200 and 600.
     */
    public static final String THEME_NIGHT_MODE_AUTO_TRIGGER_END = "THEME_NIGHT_MODE_AUTO_TRIGGER_END";
    public static final String IS_APP_THEME_NIGHT_MODE_AUTO_TRIGGER = "IS_APP_THEME_NIGHT_MODE_AUTO_TRIGGER";

    // cache dirs and files
    public static final String SNAP_CACHE_SB_DIR = "snapCache/";
    /**
     * Cache subpaths end with a slash so they can be appended straight onto roots that also end
     * with a slash.
     */
    public static final String TEMP_DOWNLOAD_CACHE_SB_DIR = "download_temp_file/";
    public static final String URGENT_UPDATE_BOARD_PKG_CACHE_SB_DIR = "urgentUpdateBoardPkg/";
    /**
     * Both cache file names are appended to the temp path; only playback_file is also looked for
     * under the sdcard root by deleteCacheFiles.
     */
    public static final String PLAYBACK_CACHE_FILE_NAME = "playback_file";
    public static final String PLAYBACK_COVERS_CACHE_FILE_NAME = "playback_covers_file";

    // the camera id to locate scroll to it, it's used when mPreviewPlayerMode == PREVIEW_MODE_SHOW_ALARM_CHANNELS.
    private int mDeviceIDToLocateInListView;
    /**
     * A separate locate id, -1 until set, kept apart from mDeviceIDToLocateInListView, which
     * initApplication resets to -1.
     */
    private int mExistDeviceIDToLocateInListView = -1;

    // save the activity before going to background.
    private String mGoBackgroundActivityName;

    /**
     * The last started activity other than the picture-in-picture player, or null once that
     * activity stops. Methods that start activities through it depend on it being non-null.
     */
    private Activity mCurrentActivity;


    // local wake lock
    private PowerManager.WakeLock mWakeLock;

    // the only instance.
    private static GlobalApplication singleton;

    // local password manager.
    private LocalPasswordManager mLocalPasswordManager;

    private PushManager mPushManager;

    // network
    private boolean mIsNetworkBroadcastRegister;
    /**
     * Created once, on the first registration, and reused. Its shouldShowToast state therefore
     * carries over between registrations.
     */
    private NetworkChangeReceiver.NetworkObserver mAppNetworkChangeReceiver;
    /**
     * Reports Wi-Fi until the first network change callback sets the real type.
     */
    private BC_NET_TYPE mNetworkType = BC_NET_TYPE.BCSDK_NET_TYPE_WIFI;

    // all activities, used to exit application
    private List<Activity> mActivityList = new ArrayList<Activity>();
    /**
     * Started minus stopped activities, not counting the picture-in-picture player. It drives both
     * the transitions and isAppInBackground.
     */
    private int mActivityCount;
    /**
     * True between onGotoForegroundUnlock and onGotoBackground. It stops onGotoBackground from
     * tearing down services that were never opened.
     */
    private boolean mIsServicesOn;

    //make sure there is only one push secret code request at one time
    private RequestPushDevicesAndSound mPushSecretCodeRequest;

    // The list of background listeners.
    private ArrayList<IBackgroundListener> mBackgroundListeners = new ArrayList<>();

    /**
     * Built lazily on first use and then shared.
     */
    private DisplayImageOptions mAutoFitDisplayImageOptions;
    private ImageLoaderConfiguration mImageLoaderConfiguration;
    private OkHttpClient mGlobalOkHttpClient;

    private boolean mIsHasNewVersionInSettings;
    private boolean mIsShouldForceUpdate;

    //make sure this executorService order transfer settings
    ExecutorService singleThreadOrderExecutor = Executors.newSingleThreadExecutor();

    /**
     * Changed only through setIsHasPipWindow. onGotoBackground reads it to decide whether devices
     * are fully logged out.
     */
    private boolean mIsHasPipWindow = false;

    /**
     * Set to true as soon as the report request has been dispatched, before its result is known.
     */
    public static boolean SentDeviceVaries;

    /**
     * The stored key value is spelled differently from the constant's name and must stay exactly
     * as written to keep finding saved data.
     */
    private static final String REPORTED_DEVICE_VARIES = "REPORETED_DEVICE_VARIES";

    /**
     * Returns null until onCreate has run.
     */
    public static GlobalApplication getInstance() {
        return singleton;
    }

    // Used in common activity to finished all activities on exit
    public void exit () {
        // Stops services and releases the device manager, then finishes every tracked activity and
        // clears the list. The process exits 500 ms later on a Timer thread, giving the finishing
        // activities time to run their callbacks.
        stopDevicesAutoOpen(true);
        stopDevicesAutoSearch();
        unRegisterNetworkBroadcast();
        GlobalAppManager.getInstance().release();

        for(Activity activity : mActivityList) {
            activity.finish();
        }

        mActivityList.clear();


        // exit the process a little later
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(getClass().getName(), "fortest (run) ---System.exit(0); ");
                System.exit(0);
            }
        }, 500);
    }

    // Get status height.
    public static int getStatusHeight(Context context)
    {

        // Reads the internal status_bar_height dimension by reflection. It returns -1 if any
        // reflective step or the resource lookup throws.
        int statusHeight = -1;
        try
        {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources()
                    .getDimensionPixelSize(height);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return statusHeight;
    }

    // get screen real width
    public static int getRealWidth(Context context) {
        return getRealDisplayMetrics(context).widthPixels;
    }
    // get screen real height
    public static int getRealHeight(Context context) {
        return getRealDisplayMetrics(context).heightPixels;
    }

    /**
     * Calls Display.getRealMetrics by reflection. Unlike getMetrics, that includes system
     * decoration areas such as the navigation bar. If the call throws, the returned metrics keep
     * their default zero values, so getRealWidth and getRealHeight return 0.
     */
    public static DisplayMetrics getRealDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayMetrics;
    }

    // Get screen height.
    public int getScreenHeight(Context context) {
        // Uses getMetrics, which leaves out system decoration areas, so the result can be smaller
        // than getRealHeight.
        return getScreenHeightDisplayMetrics(context).heightPixels;
    }
    public int getScreenHeight() {
        return getScreenHeight(getApplicationContext());
    }

    // Get screen width.
    public int getScreenWidth(Context context) {
        // Reads the width from the same metrics object that getScreenHeight uses.
        return getScreenHeightDisplayMetrics(context).widthPixels;
    }
    public int getScreenWidth() {
        return getScreenWidth(getApplicationContext());
    }

    // Get screen display metrics.
    public static DisplayMetrics getScreenHeightDisplayMetrics(Context context) {
        // Despite its name, this returns the full default-display metrics, width included.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics;
    }

    // initialize the paths.
    private boolean initApplicationPaths() {
        // Check if current application path exists.
        String snapFolder = getAppUserCaptureFolder();
        // getLogPath is called below, but its result is not used.
        String recordFolder = getAppRecordFolder();
        String snapCachePath = getSnapCachePath();
        String playbackCacheFile = getPlaybackCacheFile();
        getLogPath();
        String tempFolder = getTempPath();

        // Delete the old cache file.
        Utility.removeFile(playbackCacheFile);

        // The && chain stops at the first directory that cannot be created, so the directories
        // after it are not attempted, and the native record folder is set only when all of them
        // exist.
        Boolean ret = Utility.ensureDirectoryExist(getAppSdcardPath()) &&
                      Utility.ensureDirectoryExist(snapFolder) &&
                      Utility.ensureDirectoryExist(snapCachePath) &&
                      Utility.ensureDirectoryExist(tempFolder) &&
                      Utility.ensureDirectoryExist(recordFolder);
        if(ret) {
            setRecordPathSDK();
        }
        return ret;
    }

    public boolean setRecordPathSDK() {
        boolean isFailed = false;
        // Both native calls must return 0. Because of the ||, a failure to set the folder skips
        // setting the record callback.
        if (0 != JniAPI.nativeSetRecordFolder(getAppRecordFolder(), -1, 0) ||
           (0 != JniAPI.nativeSetRecordCallback())) {
            isFailed = true;
            Log.e(TAG, "(initPath) --- nativeSetRecordFolder or nativeSetRecordCallback fail ...");
        }
        return !isFailed;
    }

    // Check if has sd card.
    public boolean getIsHaveSdCard(Context context) {
        // The result comes only from this permission check, not from whether storage is actually
        // mounted.
        return PermissionUtils.checkPermission(context, 2);
    }

    // Get top activity.
    public Boolean getIsTopActivity(Context context) {
        String packageName = getPackageName();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks only the top task. On Android 5.0 and later getRunningTasks returns just the
        // caller's own tasks, so the check is limited to this app's task list.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    // Get the activity going to background.
    public String getGoBackgroundActivityName() {
        return  mGoBackgroundActivityName;
    }

    // get device UUId
    public String get32SerialNumber() {
        return DeviceIdUtil.getClientId();
    }

    // get/set Settings values.
    public Boolean getAutoLiveSet() {
        Boolean autoLive = true;
        // Auto live defaults to true when nothing is stored. The initial local value is
        // overwritten at once.
        autoLive = (Boolean)Utility.getShareFileData(getBaseContext(), SHARE_FILE_KEY_SETTING_AUTO_LIVE, true);
        return autoLive;
    }

    public void setAutoLiveSet(Boolean autoLive) {
        Utility.setShareFileData(getBaseContext(), SHARE_FILE_KEY_SETTING_AUTO_LIVE, autoLive);
    }

    public Boolean getIsDevicesAutoAdd() {
        Boolean autoAdd = true;
        autoAdd = (Boolean)Utility.getShareFileData(getBaseContext(), SHARE_FILE_KEY_DEVICES_AUTO_ADD, true);
        return autoAdd;
    }

    public void setIsDevicesAutoAdd(boolean autoAdd) {
        // The preference is saved before starting search, because startDevicesAutoSearch reads it
        // again and starts nothing while auto-add is false.
        Utility.setShareFileData(getBaseContext(), SHARE_FILE_KEY_DEVICES_AUTO_ADD, autoAdd);
        if(autoAdd) {
            startDevicesAutoSearch();
        } else {
            stopDevicesAutoSearch();
        }
    }

    /**
     * Always false below Lollipop. Otherwise it is the stored value, defaulting to true.
     */
    public Boolean getIsHardwareDecodeOpen() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        Boolean open = true;
        open = (Boolean)Utility.getShareFileData(getBaseContext(), SHARE_FILE_KEY_HARDWARE_DECODE, true);
        return open;
    }

    public void setIsHardwareDecodeOpen(boolean open) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // The choice is persisted, passed to native code and then pushed to every device so each
        // updates its I-frame info.
        Utility.setShareFileData(getBaseContext(), SHARE_FILE_KEY_HARDWARE_DECODE, open);
        JniAPI.nativeSetUseHardwareDecoder(open);

        List<Device> devices = GlobalAppManager.getInstance().getDeviceList();
        for(Device device : devices) {
            device.updateDevicesUseIFrameInfo();
        }
    }

    public Boolean getIsOriginalRatioDisplay() {
        Boolean open = false;
        open = (Boolean)Utility.getShareFileData(getBaseContext(), SHARE_FILE_KEY_ORIGINAL_RATIO_DISPLAY, false);
        return open;
    }

    public void setIsOriginalRatioDisplay(boolean original) {
        Utility.setShareFileData(getBaseContext(), SHARE_FILE_KEY_ORIGINAL_RATIO_DISPLAY, original);
    }

    public void startDevicesAutoSearch(){
           Log.d(TAG, "(startDevicesAutoSearch) --- device search open, will add device automaticlly.");
            // Starts search only when auto-add is enabled. Stopping, below, is unconditional.
            if(getIsDevicesAutoAdd()) {
                GlobalAppManager.getInstance().startDeviceAutoSearch();
            }
    }

    public void stopDevicesAutoSearch(){
        Log.d(TAG, "(startDevicesAutoSearch) --- device search close, will not add device automaticlly.");
        GlobalAppManager.getInstance().stopDeviceAutoSearch();
    }

    public boolean deviceForceSearch() {
        return GlobalAppManager.getInstance().startAllTypeDeviceSearchOnce();
    }

    public boolean stopDeviceForceSearch() {
        return GlobalAppManager.getInstance().stopAllTypeDeviceSearchOnce();
    }

    public boolean startDevicesAutoOpen(){
        return GlobalAppManager.getInstance().startDeviceAutoOpen();
    }

    /**
     * Requests battery info on every available channel of battery devices that already have
     * ability data. It always returns true.
     */
    public boolean getBatteryDevicesBatteryInfo() {
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            if (device.isBatteryDevice() && device.isHasAbilityData()) {
                ArrayList<Channel> channelList = device.getAvailableChannelListSorted();
                for(Channel channel : channelList){
                    channel.requestBatteryInfo();
                }
            }
        }

        return true;
    }

    public void stopDevicesAutoOpen(boolean logoutAll){
        GlobalAppManager.getInstance().stopDeviceAutoOpen(logoutAll);

    }

    public boolean isCurrentClientSupportTrack() {
        // Tracking requires the push adapter type "reo_fcm", a fixed app name, a non-debuggable
        // build and the user's improvement consent. Any one of these failing disables reportEvent
        // and Firebase collection.
        return PushManager.getPushAdapter().getType().equals("reo_fcm") && "Reolink".equals(AppClient.getAppName())
                && !isDebugVersion(getApplicationContext()) && getAgreeImprove();
    }


    // decide whether to go to the player on launch.
    private void initWhichViewToShow() {
        // The launch goes to the player only when preview channels are selected and auto live is
        // on. The cast assumes the manager returns an ArrayList.
        ArrayList<Channel> channels = (ArrayList<Channel>) GlobalAppManager.getInstance().getPreviewSelChannels();
        if (!channels.isEmpty()) {
            mIsGoToPlayer = getAutoLiveSet();
        } else {
            mIsGoToPlayer = false;
        }
    }

    public String getAppSdcardPath() {
        return AppClient.getAppSDcardRootPath();
    }

    public String getAndroidDataAppPath(){

        return AppClient.getAndroidDataAppPath();
    }

    // The paths define.
    // The file path for the captured pictures.
    public String getAppUserCaptureFolder() {
        // Capture, record, QR-code, download and cloud-video folders sit under the sdcard root.
        // Snapshot cache, temp and urgent-upgrade folders sit under the Android data path.
        return getAppSdcardPath() + "capture/";
    }

    // The file path for the recorded video.
    public String getAppRecordFolder() {
        return getAppSdcardPath() + "record/";
    }

    public String getAppQrCodeFolder() {
        return getAppSdcardPath() + "qrCode/";
    }

    // The file path to save the snapcache files.
    public String getSnapCachePath() {
        return getAndroidDataAppPath() + SNAP_CACHE_SB_DIR;
    }

    // File to save the playback cache.
    public String getPlaybackCacheFile() {
        // Lives in the temp path, so initApplicationPaths deletes it on each start and
        // deleteCacheFiles clears it along with the rest of the temp directory.
        return getTempPath() + PLAYBACK_CACHE_FILE_NAME;
    }

    // File to save the playback cover cache.
    public String getPlaybackCoversCacheFile() {
        return getTempPath() + PLAYBACK_COVERS_CACHE_FILE_NAME;
    }

    // Path to save download temporary file
    public String getDownloadTempPath() {
        // A subdirectory of the temp path; deleteCacheFiles relies on this to empty it before the
        // temp directory is cleared.
        return getTempPath() + TEMP_DOWNLOAD_CACHE_SB_DIR;
    }

    //file path to save download not temporary file
    public String getDownloadFolder() {
        return getAppSdcardPath() + "download/";
    }

    public String getCloudVideoDownload() {
        return getAppSdcardPath() + "CloudVideo/";
    }

    public String getTempPath(){
        return getAndroidDataAppPath()+"temp/";
    }
    
    // Cache path for urgent board upgrade packages.
    public String getUrgentUpdateBoardPkgCacheSbDir() {
        return getInstance().getAndroidDataAppPath() + URGENT_UPDATE_BOARD_PKG_CACHE_SB_DIR;
    }

    // The log file path.
    public String getLogPath() {
        return getAppSdcardPath() + "log.txt";
    }

    // Go to player sign.
    public Boolean getIsGoToPlayer() {
        return mIsGoToPlayer;
    }

    // Get the local password mananger.
    public LocalPasswordManager getLocalPasswordManager() {
        // Created lazily on first request and then reused for the life of the process.
        if (null == mLocalPasswordManager) {
            mLocalPasswordManager = new LocalPasswordManager();
        }
        return mLocalPasswordManager;
    }

    // Return the camera id to locate in list view.
    public int getDeviceIDToLocateInListView() {
        // initApplication resets this to -1 on each start.
        return mDeviceIDToLocateInListView;
    }

    // set the camera id to locate in list view.
    public void setDeviceIDToLocateInListView(int deviceIDToLocateInListView) {
        mDeviceIDToLocateInListView = deviceIDToLocateInListView;
    }

    public int getExistDeviceIDToLocateInListView() {
        return mExistDeviceIDToLocateInListView;
    }

    public void setExistDeviceIDToLocateInListView(int existDeviceIDToLocateInListView) {
        this.mExistDeviceIDToLocateInListView = existDeviceIDToLocateInListView;
    }

    // Return the live view mode.
    public int getPreviewPlayerMode() {
        return mPreviewPlayerMode;
    }

    // Set the live view mode.
    public void setPreviewPlayerMode(int previewPlayerMode) {
        this.mPreviewPlayerMode = previewPlayerMode;
    }

    public OkHttpClient getGlobalOkHttpClient() {
        return mGlobalOkHttpClient;
    }

    // Show the new version flag in settings or not.
    public void setIsShowHasNewVersionInSettings(Boolean isShow) {
        this.mIsHasNewVersionInSettings = isShow;
        // Posts a state-change message after the flag is set, so that listeners reading
        // getIsHasNewVersionInSettings see the new value.
        UIHandler.getInstance().postStateChangeMessage(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE.getValue());
    }

    // Get if current settings has new version or not.
    public boolean getIsHasNewVersionInSettings() {
        return mIsHasNewVersionInSettings;
    }

    public boolean isShouldForceUpdate() {
        return mIsShouldForceUpdate;
    }

    public void setIsShouldForceUpdate(boolean shouldForceUpdate) {
        mIsShouldForceUpdate = shouldForceUpdate;
    }

    // Get the application started time.
    public Calendar getApplicationStartTime() {
        return mApplicationStartTime;
    }

    public int getGoToBackgroundTimes() {
        return mGoToBackgroundTimes;
    }

    // How long has the application gone to background.
    public long getStayInBackgroundTime() {
        // Returns 0 while the app is in the background. In the foreground it returns the time
        // since the last move to the background; for example, background at 10,000 ms and now
        // 25,000 ms gives 15,000.
        if (isAppInBackground()) {
            return 0;
        }

        return System.currentTimeMillis() - mLastGoBackgroundTime;
    }

    // Check if the application is in background.
    public boolean isAppInBackground() {
        // If mActivityCount <= 0, it means it's closed or being closed.
        if (mActivityCount <= 0) {
            // A count of zero or below covers both the app being closed and the app being closed
            // down.
            return true;
        }

        // It's in background when picture in picture activity is shown.
        return mActivityCount == 1 && mCurrentActivity instanceof PlayerPictureInPictureActivity;
    }

    public boolean isMainActivityAlive() {
        boolean find = false;
        for(Activity a : mActivityList) {
            // Searches the created-and-not-destroyed list, so a MainActivity that is stopped but
            // not destroyed still counts as alive.
            if(a instanceof MainActivity) {
                find = true;
                break;
            }
        }
        return find;
    }

    // enable Multiple Dex Files
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in the secondary dex files can be
        // loaded by onCreate and everything after it.
        MultiDex.install(this);
    }

    public DisplayImageOptions getAutoFitDisplayOption() {
        if (null == mAutoFitDisplayImageOptions) {
            // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and IN_SAMPLE_INT
            // downsamples by integer factors, which together cut decoded bitmap memory.
            mAutoFitDisplayImageOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        return mAutoFitDisplayImageOptions;
    }


    /**
     * Observers are kept by the NetworkChangeReceiver singleton; a null observer is ignored.
     */
    public void addNetworkObserver(NetworkChangeReceiver.NetworkObserver observer) {
        if (observer != null) {
            NetworkChangeReceiver.getInstance().addNetworkObserver(observer);
        }
    }

    public void removeNetworkObserver(NetworkChangeReceiver.NetworkObserver observer) {
        if (observer != null) {
            NetworkChangeReceiver.getInstance().removeNetworkObserver(observer);
        }
    }

    private void registerNetworkBroadcast(){
        // The flag makes this a no-op when already registered. The app observer is created only
        // once and then added to the receiver.
        if (!mIsNetworkBroadcastRegister) {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(NetworkChangeReceiver.getInstance(), mFilter);

            mIsNetworkBroadcastRegister = true;

            if(null == mAppNetworkChangeReceiver) {
                mAppNetworkChangeReceiver = new NetworkChangeReceiver.NetworkObserver() {

                    // False for the first callback after the observer is created.
                    // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the
                    // current state at once, and that first report shows no snackbar.
                    private boolean shouldShowToast = false;
                    @Override
                    public void onNetworkChanged(BC_NET_TYPE netType) {

                        // set network type
                        mNetworkType = netType;
                        Log.d(TAG, "(onNetworkChanged) --- BC_NET_TYPE = " + netType);
                        // Native code is always told the new type, even while the
                        // picture-in-picture player is current.
                        JniAPI.nativeSetNetworkType(netType.getValue());
                        if(mCurrentActivity instanceof PlayerPictureInPictureActivity) {
                            // With the picture-in-picture player current, no snackbar appears,
                            // search is left as it is, and shouldShowToast is not set.
                            return;
                        }

                        switch (netType) {
                            // Ethernet falls through to the Wi-Fi case, so it shows the Wi-Fi
                            // message and starts auto-search.
                            case BCSDK_NET_TYPE_ETHER:

                            case BCSDK_NET_TYPE_WIFI:
                                if(shouldShowToast && mCurrentActivity != null) {
                                    BCSnackbar.showSnackBarWithoutButton(mCurrentActivity, 3, R.string.network_wifi_data);
                                }
                                startDevicesAutoSearch();
                                break;

                            case BCSDK_NET_TYPE_3G4G:

                                if (shouldShowToast && mCurrentActivity != null) {
                                    BCSnackbar.showSnackBarWithoutButton(mCurrentActivity, 3, R.string.network_mobile_data);
                                }
                                // Auto-search stops on mobile data and on no network, and resumes
                                // when Wi-Fi or Ethernet returns.
                                stopDevicesAutoSearch();
                                break;

                            case BCSDK_NET_TYPE_NONE:
                                if(shouldShowToast && mCurrentActivity != null) {
                                    BCSnackbar.showSnackBarWithoutButton(mCurrentActivity, 3, R.string.network_no_data);
                                }
                                stopDevicesAutoSearch();
                                break;
                            default:
                                Log.d(TAG, "(onNetworkChanged) ---  ---  --- ");
                                break;
                        }
                        shouldShowToast = true;
                    }
                };
            }
            addNetworkObserver(mAppNetworkChangeReceiver);

        }
    }

    public boolean checkIsHavePipActivity() {
        boolean result = false;
        // Looks in the created-and-not-destroyed list, so a picture-in-picture activity that is
        // stopped but still alive counts.
        for (int i = 0; i < mActivityList.size(); i++) {
            if (mActivityList.get(i) instanceof PlayerPictureInPictureActivity) {
                result = true;
                break;
            }
        }
        return result;
    }

    public BC_NET_TYPE getNetworkType() {
        return mNetworkType;
    }

    private void unRegisterNetworkBroadcast() {
        if (mIsNetworkBroadcastRegister) {
            // Only the app observer is removed and the flag cleared, so the next
            // registerNetworkBroadcast goes through its full path again.
            removeNetworkObserver(mAppNetworkChangeReceiver);
            mIsNetworkBroadcastRegister = false;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only requests garbage collection after the base class has handled the low-memory call.
        System.gc();
    }

    public boolean acquireWakeLock() {
        try {
            // A new lock is created only when none is held, so repeated calls do not stack.
            // FULL_WAKE_LOCK is acquired with no timeout and lasts until releaseWakeLock. The
            // method returns false only when an exception is thrown.
            if(mWakeLock == null || !mWakeLock.isHeld()) {
                PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);
                mWakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean getIsWakeLockOn() {
        return (mWakeLock != null && mWakeLock.isHeld());
    }

    /**
     * Releases the lock only if it is held, and always returns true, even when the release throws.
     */
    public boolean releaseWakeLock() {
        try {
            if(mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Compares the push devices on the HTTP push server with the local devices and brings their
     * secret codes and registrations into line. The request returns an OkHttp Response directly,
     * so the calling thread blocks until it completes. It returns early when the client id, server
     * or push token is empty.
     */
    private void syncHttpPushSecretCodeWithServer() {
        final String pushServer = AppClient.getHTTPPushServerIp();
        Log.d(getClass().getName(), "fortest (syncHttpPushSecretCodeWithServer) --- task 1");
        String clientId = GlobalApplication.getInstance().get32SerialNumber();
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(pushServer)) {
            return;
        }
        final String pushDomain = pushServer.replace("https://", "");

        String token = PushManager.getPushAdapter().getToken(this);
        if (TextUtils.isEmpty(token)) {
            return;
        }

        //make sure there is only one push secret code request at one time
        if (null == mPushSecretCodeRequest) {
            // A single request object is created once and reused by later calls.
            mPushSecretCodeRequest = new RequestPushDevicesAndSound(null, pushServer);
        }
        try {
            Response response = mPushSecretCodeRequest.sendRequestSync();

            ResponseBody body = response.body();
            int code = response.code();
            // request succeeded
            if (code >= 200 && code < 300 && null != body) {
                String s = body.string();
                Gson gson = new Gson();
                PushBean pushBean = gson.fromJson(s, PushBean.class);
                if (null == pushBean) { // request error
                    Log.e(getClass().getName(), "fortest (onConfirm) --- pushBean is null");
                    return;
                }

                if (!pushBean.getIsSuccess() || null == pushBean.getData() || null == pushBean.getData().getDevices()) {
                    Log.d(getClass().getName(), "fortest (onConfirm) --- !pushBean.getIsSuccess() || null == pushBean.data");
                    return;
                }

                List<PushBean.DataBean.Data> deviceListInServer = pushBean.getData().getDevices();
                List<PushBean.DataBean.Data> deviceInServerButNotInApp = new ArrayList<>();
                // A copy of the server list. Matched entries are removed from it, so what is left
                // after the loop is registered on the server but unknown to the app.
                deviceInServerButNotInApp.addAll(deviceListInServer);
                for (final Device device : DeviceManager.getInstance().getDeviceList()) {
                    PushBean.DataBean.Data deviceInServer = null;

                    boolean isLocalDeviceInServer = false;

                    String deviceUid = device.getDeviceUid();
                    // The uid comes from the device uid, then the push uid, then the remote uid. A
                    // device with none of the three is skipped.
                    if (TextUtils.isEmpty(deviceUid)) {
                        deviceUid = device.getPushUID();
                    }
                    if (TextUtils.isEmpty(deviceUid)) {
                        deviceUid = device.getRemoteUid();
                    }

                    if (TextUtils.isEmpty(deviceUid)) {
                        Log.d(getClass().getName(), "fortest (onConfirm) --- TextUtils.isEmpty(deviceUid)");
                        continue;
                    }

                    // Devices that don't use HTTP push are skipped, so their server entries stay
                    // in the leftover list.
                    if (!device.getIsHttpPushType()) { // local push
                        continue;
                    }

                    //the device may belong to another push server
                    String devicePushDomain = "";
                    if (!TextUtils.isEmpty(device.getPushServerDb())) {
                        devicePushDomain = device.getPushServerDb().replace("https://", "").replace("http://", "");
                    }

                    boolean isPushServerOfDevice = false;
                    // A device with no stored push server counts as belonging to this server. A
                    // device with a different domain is left alone, and its server entry stays in
                    // the leftover list.
                    if (pushDomain.equals(devicePushDomain) || TextUtils.isEmpty(devicePushDomain)) {
                        isPushServerOfDevice = true;
                    }

                    //device not for this push server , do not do anyting
                    if (!isPushServerOfDevice) {
                        Log.d(getClass().getName(), "fortest (syncHttpPushSecretCodeWithServer) --- if (!isPushServerOfDevice)  continue");
                        continue;
                    }


                    for (PushBean.DataBean.Data data : deviceListInServer) {
                        // Uids are matched case-insensitively, and the first match wins.
                        if (deviceUid.equalsIgnoreCase(data.uid)) {
                            isLocalDeviceInServer = true;
                            deviceInServer = data;
                            break;
                        }
                    }

                    if (isLocalDeviceInServer) {
                        final String secretCodeInServer = deviceInServer.secret;
                        // With push on and no local secret, the server's secret is adopted. With
                        // push on and a different secret, the token is removed from the server and
                        // the server's secret is stored once that succeeds. With push off, the
                        // token is removed when the server holds this device's current secret.
                        if (device.getIsPushOn()) {
                            if (TextUtils.isEmpty(device.getPushSecretCode())) {
                                if (!TextUtils.isEmpty(secretCodeInServer)) {
                                    device.setPushSecretCodeDb(secretCodeInServer);
                                }
                            } else if (!device.getPushSecretCode().equals(secretCodeInServer)) {

                                Runnable successRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        device.setPushSecretCodeDb(secretCodeInServer);

                                    }
                                };
                                device.HTTPRemovePushTokenFromServer(successRunnable, true);
                            }

                        } else {
                            if (!TextUtils.isEmpty(secretCodeInServer)) {
                                if (device.getPushSecretCode().equals(secretCodeInServer)) {
                                    device.HTTPRemovePushTokenFromServer(true);
                                }
                            }
                        }
                        // Matched server entries are dropped from the leftover list whether or not
                        // anything was changed.
                        deviceInServerButNotInApp.remove(deviceInServer);
                    }

                    if (!isLocalDeviceInServer) {
                        // A push-enabled device missing from the server has its token removed
                        // rather than re-added.
                        if (device.getIsPushOn()) {
                            device.HTTPRemovePushTokenFromServer(true);
                        }
                    }

                } // device loop

                for (PushBean.DataBean.Data data : deviceInServerButNotInApp) {
                    // A temporary Device carrying only the uid is used to remove each leftover
                    // server entry, passing false where local devices pass true.
                    Device device = new Device();
                    device.setDeviceUid(data.uid);
                    device.HTTPRemovePushTokenFromServer(false);
                }

            } else {
                Log.d(getClass().getName(), "fortest (syncHttpPushSecretCodeWithServer) --- fail " + response.code());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDebugVersion(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // FLAG_DEBUGGABLE reflects the build's debuggable setting. Any exception makes the
            // method return false, which counts as a release build.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean getAgreeImprove() {
        return agreeImprove;
    }

    public void setAgreenImprove(boolean agreenImprove) {
        this.agreeImprove = agreenImprove;
    }

    public boolean isCaptureSalesOn() {
        return mIsCaptureSalesOn;
    }

    /**
     * Parses the event-status JSON. A missing key throws JSONException and skips everything after
     * it; for example, if the registration object is missing, mIsCaptureSalesOn is set but the UI
     * version and platform flag keep their previous values and no registration check runs.
     */
    @Override
    public void onConfirm(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            mIsCaptureSalesOn = jsonObject.getJSONObject("ReolinkCapture").getBoolean("isGivePrize");

            JSONObject registration = jsonObject.getJSONObject("ProductRegistration");
            boolean isRemindOldUser = registration.getBoolean("isRemindOldUser");
            registerProductUIVersion = registration.getInt("UiVersion");
            mIsPlatformOptional = registration.getBoolean("isPurchasePlatformOptional");

            // The device report and the registration check below run only for one client type, and
            // only after three days have passed since the first device was added.
            boolean isSendDevice = jsonObject.getJSONObject("OtherInfo").getBoolean("isSendDevices");

            //only the official client checks camera info for register
            if(AppClient.getIsReolinkClient() && threeDaysPastFromAddFirstDevice()) {
                //send the device model and varies to server
                if (isSendDevice) {
                    sendDeviceVariesToServer();
                }

                SharedPreferences sharedPreferences = Utility.getBCSharedPreferences(GlobalApplication.getInstance().getApplicationContext());
                // SHARE_IS_SHOW_PRODUCT_REGISTRATION defaults to true, so a user who never changed
                // it still gets the registration check.
                boolean hasShow = sharedPreferences.getBoolean(SHARE_IS_SHOW_PRODUCT_REGISTRATION, true);

                //check registration when the registration prompt is enabled or old users should be reminded.
                if (hasShow || isRemindOldUser) {
                    checkDeviceForShowRegister();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the admin devices that have ability data, unless the stored list of reported uids
     * matches them exactly. Stored [A, B] against current [A, C] sends because C is missing, and
     * stored [A] against [A, B] sends because the sizes differ.
     */
    private void sendDeviceVariesToServer() {
        final List<String> uidList = Utility.getShareFileData(this, REPORTED_DEVICE_VARIES);
        List<Device> origin = GlobalAppManager.getInstance().getDeviceList();
        final List<Device> deviceList = new ArrayList<>();
        for (int i = 0; i < origin.size(); ++i) { //just admin and register device
            if (origin.get(i).getHasAdminPermission() && origin.get(i).isHasAbilityData()) {
                deviceList.add(origin.get(i));
            }
        }

        if (uidList.size() == deviceList.size()) {
            for (int i = 0; i < deviceList.size(); ++i) {
                Device device = deviceList.get(i);
                if (!uidList.contains(device.getDeviceUid())) {
                    realSendDeviceVariesToServer(deviceList);
                    return;
                }
            }
            return;
        }
        realSendDeviceVariesToServer(deviceList);
    }

    /**
     * Sends the client id as key and a models array of per-model counts; devices without admin
     * permission or without a model name are left out. Three devices with models X, X and Y give
     * {X, "2"} and {Y, "1"}, in HashMap order. The count is sent as a string.
     */
    private void realSendDeviceVariesToServer(final List<Device> deviceList) {
        new PostJsonRequest() {
            String url_dev = "https://www.sandbox.vendor.example/reo-v3/app/models/";
            String url = "https://vendor.example/reo-v3/app/models/";


            @Override
            protected String getUrl() {
                return url;
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onConfirm(String s) {
                        try {
                            JSONObject result = (JSONObject)(new JSONObject(s)).get("result");
                            // On result code 0, the uids sent are saved, so that
                            // sendDeviceVariesToServer skips the same set next time.
                            if (null != result && result.getInt("code") == 0) {
                                List<String> uidList = new ArrayList<>();
                                for (int i = 0; i < deviceList.size(); ++i) {
                                    Device device = deviceList.get(i);
                                    String model = device.getModelNameForImageUrlNotEncode();

                                    if (device.getHasAdminPermission() && !TextUtils.isEmpty(model)) {
                                        uidList.add(device.getDeviceUid());
                                    }
                                }

                                Utility.setShareFileData(GlobalApplication.this, REPORTED_DEVICE_VARIES, uidList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReject(int code, String reason) {

                    }
                };
            }

            @Override
            protected String getJson() {
                String s = null;
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray models = new JSONArray();
                    jsonObject.put("key", GlobalApplication.getInstance().get32SerialNumber());
                    jsonObject.put("models", models);
                    HashMap<String, Integer> map = new HashMap<>();
                    for (int i = 0; i < deviceList.size(); ++i) {
                        Device device = deviceList.get(i);
                        String model = device.getModelNameForImageUrlNotEncode();

                        //send device model
                        if (device.getHasAdminPermission() && !TextUtils.isEmpty(model)) {
                            Integer num = map.get(model);
                            map.put(model, (null == num) ? 1 : (num + 1));
                        }
                    }

                    for (Map.Entry<String, Integer> entry : map.entrySet()) {
                        JSONObject item = new JSONObject();
                        item.put("model_name", entry.getKey());
                        item.put("qty", entry.getValue().toString());
                        models.put(item);
                    }
                    s = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return s;
            }

            @Override
            protected Map<String, String> getHeadersMap() {

                // Adds the cookie header only when getUrl returns the sandbox address held in
                // url_dev; otherwise no extra headers are sent.
                if (url_dev.equals(getUrl())) {
                    Map<String, String> map = new HashMap<>();
                    map.put("Cookie", "vendor_internal_staff=yes");
                    return map;
                } else {
                    return null;
                }
            }
        }.sendRequestAsync();

        // Set when the request is dispatched, not when the server confirms it.
        SentDeviceVaries = true;
    }

    /**
     * Proceeds only when the device count is above the stored disallow value. Stored 2 with 3
     * devices proceeds, and with 2 devices it stops. The default of -1 proceeds even with no
     * devices, and then returns because no uids qualify.
     */
    private void checkDeviceForShowRegister() {
        int disallowRegister = Utility.getShareFileData(this, SHARE_FILE_KEY_IS_PRODUCT_REGISTER_DISALLOW, -1);
        if (disallowRegister < GlobalAppManager.getInstance().getDevicesCount()) {
            ArrayList<String> outDevices = new ArrayList<>();
            List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
            for (int i = 0; i < deviceList.size(); ++i) {
                Device device = deviceList.get(i);

                //all uids which allow to send request which start with 9527 and hasAbility and hasPermission
                if (device.isHasAbilityData() && device.getHasAdminPermission() &&
                        !TextUtils.isEmpty(device.getDeviceUid()) && device.getDeviceUid().startsWith("9527")) {
                    outDevices.add(device.getDeviceUid());
                }
            }

            //no need to send request
            if (outDevices.size() == 0)
                return;

            SharedPreferences sharedPreferences = Utility.getBCSharedPreferences(GlobalApplication.getInstance().getApplicationContext());
            boolean hasShow = sharedPreferences.getBoolean(SHARE_IS_SHOW_PRODUCT_REGISTRATION, true);
            // While the registration prompt flag is set, only activation times are checked,
            // stopping at the first uid that can be answered locally. The warranty query below is
            // skipped.
            if (hasShow) {
                //just check activeTime
                for (int i = 0; i < outDevices.size(); ++i) {
                    String s = outDevices.get(i);
                    if (queryDeviceActiveTime(s)) {
                        return;
                    }
                }
                return;
            }
            int lastQueryTime = Utility.getShareFileData(this, WARRANTY_REQUEST_TIME, 0);
            Calendar calendar = Calendar.getInstance();
            // MONTH is zero-based, so the 15th of March gives 2*100+15 = 215. A second launch on
            // the same day finds 215 stored and skips the warranty request.
            int today = calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DATE);
            if (today != lastQueryTime) { // query the warranties at most once a day
                Utility.setShareFileData(this, WARRANTY_REQUEST_TIME, today);
                new WarrantiesRequest(outDevices, new WarrantiesRequest.Callback() {
                    @Override
                    public void onResult(List<String> uidArray) {
                        for (int i = 0; i < uidArray.size(); ++i) {
                            String s = uidArray.get(i);
                            // Stops at the first uid whose stored activation time answers
                            // directly. Uids that need a server lookup return false, so the loop
                            // goes on and several lookups may run at once.
                            if (queryDeviceActiveTime(s)) {
                                return;
                            }
                        }
                    }

                    @Override
                    public void onError() {

                    }
                }).sendRequestAsync();
            } else {
                // When a request already ran today, the stored allow flag alone decides whether to
                // signal the registration tip.
                boolean allowWarrantyRequest = Utility.getShareFileData(this, WARRANTY_REQUEST_ALLOW, false);
                if (allowWarrantyRequest) {
                    notifyShowRegister();
                }
            }
        }
    }

    /**
     * Returns true only when a stored non-zero activation time lies within MONTHS_25 of now; it
     * then sets the allow flag and signals the tip. Otherwise it starts an asynchronous profile
     * lookup and returns false at once, so a positive answer arrives only later, through the
     * callback.
     */
    private boolean queryDeviceActiveTime(String uid) {
        final Device deviceByUID = GlobalAppManager.getInstance().getDeviceByUID(uid);
        if (deviceByUID.getActivatedAt() != 0 && System.currentTimeMillis() - deviceByUID.getActivatedAt() < MONTHS_25) {
            //no need to access remote server
            Utility.setShareFileData(this, WARRANTY_REQUEST_ALLOW, true);
            notifyShowRegister();
            return true;
        }

        // query the activation time from the server
        new GetRequest() {

            @Override
            protected String getUrl() {
                // The profile path is built by inserting the uid between /devices/ and /profile.
                return String.format("%s/devices/%s/profile", "https://apis.vendor.example/v1.0", uid);
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onConfirm(String s) {
                        Log.d(getClass().toString(), "onConfirm: json = " + s);
                        Gson gson = new Gson();
                        ProfileDeviceInfoBean bean = gson.fromJson(s, ProfileDeviceInfoBean.class);
                        // The server's activation time is stored on the device, so a later check
                        // can answer locally without another lookup.
                        long activatedAt = bean.getP2p().getActivatedAt();
                        deviceByUID.setActivatedAt(activatedAt);
                        if (System.currentTimeMillis() - activatedAt < MONTHS_25) {
                            Utility.setShareFileData(GlobalApplication.this, WARRANTY_REQUEST_ALLOW, true);
                            notifyShowRegister();
                        }
                    }

                    @Override
                    public void onReject(int code, String reason) {

                    }
                };
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return null;
            }
        }.sendRequestAsync();
        return false;
    }

    /**
     * Compared against millisecond differences from System.currentTimeMillis; each long difference
     * is widened to double for the comparison.
     */
    private static final double MONTHS_25 = 6.5745574146E10;
    /**
     * WARRANTY_REQUEST_TIME stores the month*100+date int of the last warranty query.
     * WARRANTY_REQUEST_ALLOW stores whether a device was found within the activation window.
     */
    public static final String WARRANTY_REQUEST_TIME = "WARRANTY_REQUEST_TIME";
    public static final String WARRANTY_REQUEST_ALLOW = "WARRANTY_REQUEST_ALLOW";

    private void notifyShowRegister() {
        // The flag is set before the message is posted, so that UI code handling
        // DEVICE_LIST_SHOW_REGISTER_TIP and reading isNeedShowRegister sees true.
        mNeedShowRegister = true;
        UIHandler.getInstance().postStateChangeMessage(BC_CMD_E.DEVICE_LIST_SHOW_REGISTER_TIP.getValue());
    }

    @Override
    public void onReject(int code, String reason) {
        // A failed event-status request leaves every field that onConfirm would have set at its
        // current value.
        Log.d(TAG, "onReject: ");
    }

    public static final String SHARE_FILE_KEY_NEED_TO_FIX_DEVICE_TYPE = "SHARE_FILE_KEY_NEED_TO_FIX_DEVICE_TYPE";
    public static final String SHARE_FILE_KEY_CLOUD_COUNTRY = "SHARE_FILE_KEY_CLOUD_COUNTRY";
    public static final String SHARE_FILE_KEY_FIRST_ADD_DEVICE_TIME = "SHARE_FILE_KEY_FIRST_ADD_DEVICE_TIME";
    public static final String SHARE_FILE_KEY_IS_PRODUCT_REGISTER_DISALLOW = "SHARE_FILE_KEY_IS_PRODUCT_REGISTER_DISALLOW";
    public static final String SHARE_IS_SHOW_PRODUCT_REGISTRATION = "SHARE_IS_SHOW_PRODUCT_REGISTRATION";
    public static final String SHARE_IS_SHOW_ALBUM_TIPS = "SHARE_IS_SHOW_ALBUM_TIPS";

    /**
     * With no stored first-add time and at least one device, the install time is used but not
     * stored. With no devices and no stored time the value stays 0 and the method returns false.
     * 3*24*60*60*1000 = 259,200,000 fits in int.
     */
    private boolean threeDaysPastFromAddFirstDevice() {
        final long DISTANCE = 3 * 24 * 60 * 60 * 1000; //default 3day from first install the application
        long firstAddDeviceTime = Utility.getShareFileData(this, SHARE_FILE_KEY_FIRST_ADD_DEVICE_TIME, 0L);
        if (GlobalAppManager.getInstance().getDeviceList().size() > 0 && firstAddDeviceTime == 0) {
            try {
                PackageManager manager = this.getPackageManager();
                firstAddDeviceTime = manager.getPackageInfo(this.getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }


        return firstAddDeviceTime > 0 && System.currentTimeMillis() - firstAddDeviceTime > DISTANCE;
    }

    private boolean isOver30DaysSinceInstallApp() {
        boolean result = false;
        try {
            PackageManager manager = this.getPackageManager();
            long installTime = manager.getPackageInfo(this.getPackageName(), 0).firstInstallTime;
            // 30L keeps the product in long, since 2,592,000,000 exceeds the int maximum. A
            // missing package info gives false.
            if (installTime > 0 && System.currentTimeMillis() - installTime > 30L * 24 * 60 * 60 * 1000) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean isOver5DaysSinceInstallApp() {
        boolean result = false;
        try {
            PackageManager manager = this.getPackageManager();
            long installTime = manager.getPackageInfo(this.getPackageName(), 0).firstInstallTime;
            // 5*24*60*60*1000 = 432,000,000 fits in int, so no long suffix is needed here.
            if (installTime > 0 && System.currentTimeMillis() - installTime > 5 * 24 * 60 * 60 * 1000) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Times are compared as hour*100+minute. With the defaults of 2200 and 600 the range wraps
     * past midnight: 23:30 gives 2330 and 05:59 gives 559, both inside, while 06:00 gives 600 and
     * is outside. A range of 800 to 1800 covers 1200. Equal start and end never match.
     */
    public boolean isNightModeIfInRange() {
        boolean result = false;
        boolean isTriggerEnable = Utility.getShareFileData(this, IS_APP_THEME_NIGHT_MODE_AUTO_TRIGGER, false);
        if (isTriggerEnable) {
            Calendar calendar = Calendar.getInstance();
            int transforHour = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
            int startHour = Utility.getShareFileData(this, THEME_NIGHT_MODE_AUTO_TRIGGER_START, 2200);
            int endHour = Utility.getShareFileData(this, THEME_NIGHT_MODE_AUTO_TRIGGER_END, 600);
            if (endHour < startHour) { //going to across days
                if (transforHour >= startHour || transforHour < endHour) {
                    result = true;
                }
            } else {
                if (transforHour >= startHour && transforHour < endHour) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static final String KEY_AUTO_UPDATE_IN_RED_DOT = "KEY_AUTO_UPDATE_IN_RED_DOT";
    public static final String KEY_AUTO_UPDATE_OUT_RED_DOT = "KEY_AUTO_UPDATE_OUT_RED_DOT";

    //push reg notification
    public static final String SHARE_NEW_PUSH_CLIENT_ID_VER = "SHARE_NEW_PUSH_CLIENT_ID_VER";
    public static final String SHARE_PUSH_CLIENT_ID_VER2_CONTENT = "SHARE_PUSH_CLIENT_ID_VER2_CONTENT";
    //client uuid
    public static final String SHARE_FILE_KEY_CLIENT_UUID_TEMP = "SHARE_FILE_KEY_CLIENT_UUID";

    //bulletin display once request
    public static final String SHARE_FILE_KEY_BULLETIN_SHOW_ONCE_DISPLAY_ID = "SHARE_FILE_KEY_BULLETIN_SHOW_ONCE_DISPLAY_ID";

    //dark mode keys
    public static final String EVER_ENABLE_DARK_MODE_REPORTED = "EVER_ENABLE_DARK_MODE_REPORTED";
    public static final String KEY_DEFAULT_NIGHT_MODE = "KEY_DEFAULT_NIGHT_MODE";

    /**
     * light mode can open day or night theme
     * @param isNight true ;open night theme; false: open day theme
     */
    public void setNightMode(boolean isNight) {
        // The dark-mode event is reported at most once per install, and only while tracking is
        // enabled.
        if (isNight && !Utility.getShareFileData(this, EVER_ENABLE_DARK_MODE_REPORTED, false)) {
            reportEvent("DarkMode", "everEnableDarkModePhoneCount", null);
            Utility.setShareFileData(this, EVER_ENABLE_DARK_MODE_REPORTED, true);
        }

        if (isNight) {
            Utility.setShareFileData(this, "DISALLOW_SHOW_DARK_HINT", true);
        }

        int oldMode = AppCompatDelegate.getDefaultNightMode();
        int newMode = isNight ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
        // The default mode changes only when it differs. The current activity, if there is one, is
        // then recreated with the day/night animation, and a repeat call with the same value does
        // nothing.
        if (oldMode != newMode) {
            AppCompatDelegate.setDefaultNightMode(newMode);
            if (null != getCurrentActivity()) {
                getCurrentActivity().getWindow().setWindowAnimations(R.style.DayNightChangeAnimationStyle);
                getCurrentActivity().recreate();
            }
        }
    }

    public boolean isIsHasPipWindow() {
        return mIsHasPipWindow;
    }

    public void setIsHasPipWindow(boolean mIsHasPipWindow) {
        this.mIsHasPipWindow = mIsHasPipWindow;
    }

    /**
     * Activity.finish does not destroy at once; onActivityDestroyed removes each entry later, so
     * the list is not modified while this loop runs over it.
     */
    public void closePipActivity() {
        for(Activity activity : mActivityList) {
            if (activity instanceof PlayerPictureInPictureActivity)  {
                activity.finish();
            }
        }
    }

    public void finishAllActivityExceptPipActivity() {
        for(Activity activity : mActivityList) {
            if (!(activity instanceof PlayerPictureInPictureActivity)) {
                activity.finish();
            }
        }
    }

    public boolean isContainPlayerActivity() {
        boolean result = false;
        // Returns false at once for an empty list; mActivityList is initialised at declaration.
        if ( null == mActivityList || 0 == mActivityList.size())
            return result;

        for (Activity activity : mActivityList) {
            if (activity instanceof PlayerActivity) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean getEnableSwitchServer() {
        boolean result = false;

        // The user country is compared case-insensitively. A code in the first list returns false
        // and one in the second returns true, whatever is stored; for example, "US" gives false.
        // Any other country falls back to the stored switch, which defaults to false.
        String[] no = {"us", "gb", "fr", "de", "it", "ca","au","es"};
        String[] yes = {"cn", "ru", "hk", "tw", "mo"};
        for (String countryCode : no) {
            if (countryCode.equalsIgnoreCase(Utility.getUserCountry())) {
                return result;
            }
        }

        for (String countryCode : yes) {
            if (countryCode.equalsIgnoreCase(Utility.getUserCountry())) {
                return true;
            }
        }

        result = (Boolean) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), SHARE_FILE_KEY_IS_ENABLE_SWITCH_SERVER, false);
        return result;
    }

    public void setEnableSwitchServer(boolean b) {
        Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), SHARE_FILE_KEY_IS_ENABLE_SWITCH_SERVER, b);
    }

    // fetch the capture sales and product registration switches
    private void checkCaptureAndRegister() {
        // A GET with no parameters or headers. Its delegate is this application, so the JSON is
        // handled by onConfirm and a failure by onReject.
        new GetRequest() {
            @Override
            protected String getUrl()
            {
                return "https://cdn.vendor.example/wp-content/assets/app/variable-status/Event.json";
            }

            @Override
            protected BaseRequest.Delegate getDelegate()
            {
                return GlobalApplication.this;
            }

            @Override
            protected Map<String, String> getParamsMap()
            {
                return null;
            }

            @Override
            protected Map<String, String> getHeadersMap()
            {
                return null;
            }
        }.sendRequestAsync();
    }

    /**
     * Becomes true once notifyShowRegister has run, and stays true afterwards.
     */
    public boolean isNeedShowRegister() {
        return mNeedShowRegister;
    }

    /**
     * True until onConfirm reads isPurchasePlatformOptional from the registration object.
     */
    public boolean isPlatformOptional() {
        return mIsPlatformOptional;
    }
}
