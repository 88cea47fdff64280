/*
 * Runs the add-device-by-QR-code page: a camera preview that decodes codes live, an album picker
 * that decodes a chosen image, a manual-entry link and a LAN-search link, all of which end in
 * addDeviceAndLogin or addIpDevice. A scanned string is either a plain UID or an XML code starting
 * with "<S>" whose UID and OPE elements are parsed out. The UID is then validated. An existing
 * device is reopened; otherwise the UID's P2P type is queried before login or Wi-Fi setup. The
 * camera opens only once both the page is visible and the surface exists (hasSurface), and
 * CaptureActivityHandler is created then. The fields handler and mIsDecodeFailed link initCamera,
 * the album-failure overlay and resumeDecodeAfterDecodeFailed. Every error dialog resumes scanning
 * on dismiss by sending restart_preview to that handler.
 */
package com.android.bc.Zxing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.Zxing.camera.CameraManager;
import com.android.bc.Zxing.decoding.CaptureActivityHandler;
import com.android.bc.Zxing.decoding.InactivityTimer;
import com.android.bc.Zxing.decoding.QrCodeUtils;
import com.android.bc.Zxing.view.ViewfinderView;
import com.android.bc.api.BC_P2P_TYPE_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.BaseCancelProgressbar;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.deviceconfig.ConfigCameraFragment;
import com.android.bc.deviceconfig.ConfigNewE1CameraFragment;
import com.android.bc.deviceconfig.DeviceAddFragment;
import com.android.bc.deviceconfig.DeviceAddFromLanActivity;
import com.android.bc.deviceconfig.LoginDeviceProcessor;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.GetProfileDeviceInfoRequest;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.navigation.BCNavigationController;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 扫码添加设备页面
 */
public class CaptureFragment extends BCFragment implements SurfaceHolder.Callback, CameraManager.CameraManagerDelegate {

    private static final String TAG = "CaptureFragment";
    /**
     * Request code for DeviceAddFromLanActivity; onActivityResult reads the ADD_DEVICE_UID or
     * ADD_DEVICE_IP extra from its result.
     */
    public static final int ADD_DEVICE_FROM_LAN_REQUEST = 1;
    public static final String ADD_DEVICE_UID = "ADD_DEVICE_UID";
    public static final String TO_FRAGMENT = "TO_FRAGMENT";
    public static final String ADD_DEVICE_IP = "ADD_DEVICE_IP";

    // 震动时间 200ms
    private static final long VIBRATE_DURATION = 200L;
    // 声音播放的音量
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Decode handler; null until initCamera creates it, reset to null in onFragmentInVisible, and
     * checked for null by restartPreviewAndDecode and resumeDecodeAfterDecodeFailed.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView mViewfinderView;
    private BCNavigationBar mBCNavigationBar;
    private View mHandInputLayout, mAddLanDeviceLayout;
    /**
     * Set when an album image yields no code; while true, initCamera will not create a handler, so
     * the failure overlay stays until resumeDecodeAfterDecodeFailed clears it.
     */
    private boolean mIsDecodeFailed = false;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onFragmentVisible uses it to open the
     * camera now or wait for the callback.
     */
    private boolean hasSurface;
    /**
     * Both reset to null each time the page becomes visible and passed as-is to every new
     * CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * True only when the ringer mode is normal at the time the page becomes visible.
     */
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Created lazily by requestCameraPermission, which onViewCreated calls, so it exists before
     * the album button can be tapped; it handles both the camera and the storage request codes.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant;

    private SurfaceView mSurfaceView;

    private BaseCancelProgressbar mCancelProgressBar;
    /**
     * False while visible, true after onDestroyView; used to skip dialogs once the view is gone.
     */
    private boolean mIsDestroyed;
    /**
     * Created in onViewCreated, so it posts to the main thread; device callbacks use it to reach
     * the UI.
     */
    private Handler mHandler;
    /**
     * Only ever set to true, on a camera denial; paired with a live permission check so a grant
     * made later in Settings still clears the error.
     */
    private boolean mIsCameraPermissionDenied;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deviceconfig_capture_activity, container, false);
    }

    // ViewfinderView 中有"无权限"的错误提示信息，与 setIsShowPermissionDenied 成对使用
    private void updatePermissionView() {
        // Shows the denied overlay only when a denial was reported and the live check still fails
        // (no permission or no camera); the view stays clickable while either the denied or the
        // decode-failed overlay shows, so a tap can go to Settings or retry.
        boolean isPermissionDenied;
        if (!checkCameraPermission() && mIsCameraPermissionDenied) {
            isPermissionDenied = true;
        } else {
            isPermissionDenied = false;
        }
        mViewfinderView.setIsShowPermissionDenied(isPermissionDenied);

        if (isPermissionDenied || mViewfinderView.isShowDecodeFailed()) {
            mViewfinderView.setEnabled(true);
        } else {
            mViewfinderView.setEnabled(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化 CameraManager
        CameraManager.init(getActivity().getApplication());
        CameraManager.get().setCameraManagerDelegate(this);

        mViewfinderView = (ViewfinderView) view.findViewById(R.id.viewfinder_view);
        mViewfinderView.initAbnormalView();
        mBCNavigationBar = view.findViewById(R.id.capture_navigation_bar);
        mHandInputLayout = view.findViewById(R.id.manual_input_layout);
        mAddLanDeviceLayout = view.findViewById(R.id.search_lan_device_layout);
        mSurfaceView = view.findViewById(R.id.preview_view);

        mBCNavigationBar.getTitleTextView().setText(R.string.device_qr_code_page_title);
        mBCNavigationBar.getTitleTextView().setTextColor(Color.WHITE);
        mBCNavigationBar.showConfirmTv(Utility.getResString(R.string.device_qr_code_page_album_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPictureFromGallery();
            }
        });
        ImageView backIv = mBCNavigationBar.getLeftButton();
        backIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mHandInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 如果解码出错就要重启解码
                if (mIsDecodeFailed) {
                    resumeDecodeAfterDecodeFailed();
                }
                goToAddFragment();
            }
        });

        mAddLanDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DeviceAddFromLanActivity.class);
                // The chosen UID or IP comes back through onActivityResult.
                startActivityForResult(intent, ADD_DEVICE_FROM_LAN_REQUEST);
                reportEvent("DeviceList", "enterLanPage");
            }
        });

        mCancelProgressBar = getView().findViewById(R.id.capture_activity_container_cancel_progress_bar);

        setListener();
        // Starts false so the first onFragmentVisible registers the surface callback instead of
        // opening the camera early.
        hasSurface = false;

        inactivityTimer = new InactivityTimer(this);
        mHandler = new Handler();
        // Also creates mPermissionGrant, which the album button reuses.
        requestCameraPermission();
    }

    private void getPictureFromGallery() {
        // Without storage permission the request is made and the shared grant callback calls
        // readImageFromAlbum on success or shows a toast on denial.
        if (PermissionUtils.checkPermission(getContext(), PermissionUtils.CODE_READ_EXTERNAL_STORAGE)) {
            readImageFromAlbum();
        } else {
            PermissionUtils.requestPermission(this,
                    PermissionUtils.CODE_READ_EXTERNAL_STORAGE, mPermissionGrant);
        }
    }

    private void readImageFromAlbum() {
        // The picked image returns under REQUEST_CODE_SCAN_GALLERY and is decoded in
        // handleAlbumPic.
        Intent intentToPickPic = new Intent(Intent.ACTION_GET_CONTENT, null);
        intentToPickPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentToPickPic, BCNavigationController.REQUEST_CODE_SCAN_GALLERY);
    }

    /**
     * 请求 Camera 权限
     */
    public void requestCameraPermission() {

        // One listener serves every request and branches on requestCode;
        // onRequestPermissionsResult forwards results to it.
        if (null == mPermissionGrant) {
            mPermissionGrant = new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    Log.d(getClass().getName(), "fortest (onPermissionGranted) --- ");
                    if (requestCode == PermissionUtils.CODE_CAMERA) {
                        updatePermissionView();
                    }
                    if (requestCode == PermissionUtils.CODE_READ_EXTERNAL_STORAGE) {
                        readImageFromAlbum();
                    }
                }

                @Override
                public void onPermissionDenied(int requestCode) {
                    if (requestCode == PermissionUtils.CODE_CAMERA) {
                        // Recorded before refreshing so updatePermissionView can show the denied
                        // overlay.
                        mIsCameraPermissionDenied = true;
                        updatePermissionView();
                    }
                    if (requestCode == PermissionUtils.CODE_READ_EXTERNAL_STORAGE) {
                        BCToast.showToast(getContext(), R.string.common_capture_sdcard_unavailable);
                    }
                }
            };
        }

        PermissionUtils.requestPermission(this, PermissionUtils.CODE_CAMERA, mPermissionGrant);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults, mPermissionGrant);
    }

    private void goToAddFragment() {
        goToSubFragment(new DeviceAddFragment());
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

        // onFragmentInVisible hides the preview with GONE; it is shown again here before the
        // surface is checked.
        mSurfaceView.setVisibility(View.VISIBLE);

        mIsDestroyed = false;

        try {
            SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
            // When the surface already exists surfaceCreated will not fire again, so the camera is
            // opened directly; otherwise surfaceCreated opens it.
            if (hasSurface) {
                initCamera(surfaceHolder);
            } else {
                // 重置 callback，等待surfaceCreated（）来初始化camera
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            decodeFormats = null;
            characterSet = null;

            playBeep = true;

            AudioManager audioService = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // Silent or vibrate ringer mode turns the beep off, and initBeepSound then builds no
            // player.
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                playBeep = false;
            }

            initBeepSound();
            vibrate = true;

            updatePermissionView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        mSurfaceView.setVisibility(View.GONE);
        try {
            // Stops the decode handler before releasing the camera; nulling it lets initCamera
            // build a fresh one next time the page is visible.
            if (handler != null) {
                handler.quitSynchronously();
                handler = null;
            }
            CameraManager.get().closeDriver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsDestroyed = true;
        // Releasing and nulling the player lets initBeepSound create a new one if the view is
        // rebuilt.
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 处理解析到的二维码
     *
     * @param result 解析后获取到的text
     */
    public void handleDecode(Result result) {
        // Feedback is given before the text is checked; an empty result only shows the
        // camera-permission tip and does not restart scanning here.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = result.getText();
        if (resultString.equals("")) {
            Utility.showToast(Utility.getResString(R.string.device_qr_code_page_allow_phone_camera_permissions_tip));
        } else {
            // 可能是AccessCamera二维码，也可能是普通二维码
            addDeviceAndLogin(resultString, false);
        }
    }

    /**
     * 添加设备并登陆
     *
     * @param qrCode result string
     */
    public void addDeviceAndLogin(String qrCode, boolean isGetFormLan) {

        // This flag later picks between the Wi-Fi-config route and direct login, and chooses 1 or
        // 3 as the last argument to LoginDeviceProcessor.start.
        boolean isScanResultFromAccessCamera = false; //是否专属二维码扫码

        String scanResult = qrCode;
        // Example: "<S><UID>ABC</UID><OPE>1</OPE></S>" yields "ABC" and the flag becomes true;
        // with OPE 2 (2 & 1 = 0) the parser returns null, the original XML string is kept and goes
        // on to UID validation unchanged.
        if (scanResult.startsWith("<S>")) {

            scanResult = handleAccessCameraScan(qrCode);
            if (!scanResult.equals(qrCode)) {
                // 解析错误或者解析的结果和原始string内容一样，则判定为普通的二维码
                isScanResultFromAccessCamera = true;
            } else {
                isScanResultFromAccessCamera = false;
            }
        }

        // UIDs picked from the LAN list are treated like access-camera codes, so they skip the
        // Wi-Fi-config branch in onLoginProcess.
        if (isGetFormLan) {
            isScanResultFromAccessCamera = true;
        }

        // On an invalid UID the dialog's dismissal restarts preview; once the view is destroyed it
        // returns without a dialog.
        if (!Device.isValidUid(scanResult)) {
            // 提示用户UID 无效，重新扫描或者手动输入UID
            if (!mIsDestroyed) {
                showValidUidDialog();
            }
            return;
        }

        // Temporary device with the default password, used first for the duplicate check and then
        // as the device to add.
        Device tmpDevice = new Device();
        tmpDevice.setDeviceUid(scanResult);
        tmpDevice.setPassword(tmpDevice.getDefaultPassword());
        tmpDevice.setDeviceName("My Device");
        boolean isDeviceExist = GlobalAppManager.getInstance().isDeviceHostExist(tmpDevice);
        // When the host already exists and a device with this UID is found, it is reopened
        // asynchronously, marked for the list to scroll to, and the page closes; if no device
        // matches the UID, the normal add flow still runs.
        if (isDeviceExist) {
            BCToast.showToast(getContext(), R.string.device_edit_page_device_exist);
            Device device = GlobalAppManager.getInstance().getDeviceByUID(tmpDevice.getDeviceUid());
            if (null == device) {
                handleQueryDeviceUidType(tmpDevice, isScanResultFromAccessCamera);
            } else {
                GlobalApplication.getInstance().setExistDeviceIDToLocateInListView(device.getDeviceId());
                device.setLoginType(Device.LOGIN_TYPE_UID);
                device.openDeviceAsync();
                backToLastFragment();
            }
            return;
        }

        handleQueryDeviceUidType(tmpDevice, isScanResultFromAccessCamera);
    }

    /**
     * Returns the parsed UID when parsing yields one; if none is yielded or anything throws, including a non-numeric
     * OPE value, it returns the original string unchanged, and addDeviceAndLogin treats that
     * equality as "not an access-camera code".
     */
    private String handleAccessCameraScan(String qrCode) {
        String scanResultString = qrCode;
        try {
            String uid = parseXmlUid(qrCode);
            if (uid != null) {
                scanResultString = uid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scanResultString;
    }

    /**
     * OPE defaults to "0", so XML without an OPE element always yields null. Tags are matched by
     * local name because the parser is namespace-aware; nextText reads the element text, and if
     * UID or OPE repeats, the last value wins.
     */
    private String parseXmlUid(final String xmlData) throws Exception {
        String uid = null, ope = "0";

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(xmlData));

        while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (xpp.getEventType() == XmlPullParser.START_TAG) {
                String name = xpp.getName();
                if (name.equals("UID")) {
                    uid = xpp.nextText();
                }

                if (name.equals("OPE")) {
                    ope = xpp.nextText();
                }
            }
            xpp.next();
            if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }

        // Keeps the UID only when bit 0 of OPE is set, e.g. "3" keeps it and "2" drops it; a
        // non-numeric OPE throws NumberFormatException, which handleAccessCameraScan catches.
        if ((Integer.valueOf(ope).intValue() & 0x01) <= 0) {
            uid = null;
        }

        return uid;
    }

    private void gotoWhetherConfigWifiFragment(Device deviceToAdd) {
        // Stores the device as the global edit device before opening ConfigCameraFragment.
        GlobalAppManager.getInstance().setEditDevice(deviceToAdd);
        goToSubFragment(new ConfigCameraFragment());
    }

    private void showValidUidDialog() {
        Dialog dialog = new BCDialogBuilder(getContext())
                .setTitle(R.string.config_views_no_available_devices_dialog_title)
                .setMessage(R.string.device_edit_page_get_device_invalid)
                .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .create();
        // The OK listener is empty and only closes the dialog; resuming happens on dismiss, so a
        // back-key cancel also restarts scanning.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                restartPreviewAndDecode();
            }
        });
        dialog.show();
        // Outside taps cannot close the dialog, so the user must confirm before scanning resumes.
        dialog.setCanceledOnTouchOutside(false);
    }

    private void handleQueryDeviceUidType(final Device device, final boolean isAccessCamera) {

        // 查询 uid 是双协议还是非双协议
        int val = JniAPI.nativeGetDeviceUIDType(device.getDeviceUid());
        final BC_P2P_TYPE_E uidType = BC_P2P_TYPE_E.getEnumByValue(val);
        if ((BC_P2P_TYPE_E.SONG == uidType)) {
            mCancelProgressBar.showWithContent(Utility.getResString(R.string.add_device_page_adding_device));
        }

        device.post(new Runnable() {
            @Override
            public void run() {
                if (BC_P2P_TYPE_E.SONG == uidType) {
                    GetProfileDeviceInfoRequest request = new GetProfileDeviceInfoRequest(device,
                            new GetProfileDeviceInfoRequest.GetDeviceInfoRequestDelegate() {
                                @Override
                                public void onConfirm(ProfileDeviceInfoBean infoBean) {
                                    onLoginProcess(device, isAccessCamera);
                                }

                                @Override
                                public void onReject(int errorId, String description) {
                                    // After the view is destroyed no dialog is shown and the
                                    // progress bar is not hidden here.
                                    if (mIsDestroyed) {
                                        Log.d(getClass().getName(), " (run) --- isDestroyed ");
                                    } else {
                                        // Error id 2 is reported as a state-query failure; every
                                        // other id is reported as an invalid UID.
                                        if (2 == errorId) {
                                            showErrorDialog(R.string.device_edit_page_get_device_state_failed);
                                        } else { // 其他错误当成无效的 uid 处理
                                            showErrorDialog(R.string.device_edit_page_get_device_invalid);
                                        }
                                    }
                                    return;
                                }
                            });
                    request.sendRequestAsync();
                } else {
                    // 这里的数据单协议设备手动设备时先赋值为 BC_SONG_P2P_TYPE_E.NONE
                    device.setSongP2PType(BC_SONG_P2P_TYPE_E.NONE);
                    onLoginProcess(device, isAccessCamera);
                }
            }
        });
    }

    private void showErrorDialog(final int resId) {
        // Posted to the main handler because onReject may arrive on another thread; the progress
        // bar is hidden first and dismissal restarts scanning.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCancelProgressBar.hideAfterMinimumTime();
                Dialog dialog = new BCDialogBuilder(getContext())
                        .setTitle(R.string.config_views_no_available_devices_dialog_title)
                        .setMessage(resId)
                        .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        restartPreviewAndDecode();
                    }
                });
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
            }
        });
    }

    private void onLoginProcess(final Device device, final boolean isAccessCamera) {
        // The password is reset to the default before the UI work is posted to the main thread.
        device.setPassword(device.getDefaultPassword());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCancelProgressBar.hideAfterMinimumTime();
                device.setLoginType(Device.LOGIN_TYPE_UID);
                // Wi-Fi config is offered only for QR-config devices that came from a plain scan
                // and are not wire-and-scan devices; every other case logs in directly.
                if (device.isSupportQRCode() && !isAccessCamera && !device.isSupportWireAndScanQr()) { // 是否支持扫描配网
                    gotoWhetherConfigWifiFragment(device);
                } else {
                    GlobalAppManager.getInstance().setEditDevice(device);
                    if (device.getDeviceType().equals(BC_DEVICE_TYPE_E.E_BC_DEVICE_TYPE_BASE.getName())) {
                        // A base-type device sets a shared-preferences flag before login starts.
                        Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_BASE_TIP_NEED_SHOW", true);
                    }

                    new LoginDeviceProcessor(CaptureFragment.this, device)
                            .setShowRetryDialogWhenFailed(!device.isSupportWireAndScanQr())
                            .start(new LoginDeviceProcessor.Callback() {
                                @Override
                                public void onFinished() {
                                    // Scanning restarts first whatever the login outcome; only a
                                    // non-access-camera wire-and-scan device that failed to open
                                    // is then routed to LAN setup.
                                    restartPreviewAndDecode();

                                    if (device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                                        if (isAccessCamera != true) {
                                            if ((device.isSupportWireAndScanQr())) {
                                                // 纯扫码且需要连接Lan
                                                GlobalAppManager.getInstance().setEditDevice(device);
                                                goToSubFragment(new ConfigNewE1CameraFragment());
                                            } else if (!device.isSupportQRCode()) {
                                                // 非扫码
                                            }
                                        }
                                    }
                                }
                            }, isAccessCamera ? 1 : 3);
                }
            }
        });
    }

    private void restartPreviewAndDecode() {
        // Handler is null if the camera failed to open or the page went invisible; the restart
        // request is then only logged.
        if (getHandler() == null) {
            Log.e(TAG, "(restartPreviewAndDecode) ---getHandler() is null");
        } else {
            Message restart = Message.obtain(getHandler(), R.id.restart_preview);
            restart.sendToTarget();
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // Any open failure returns silently and leaves handler null; the torch is switched on
            // again if its button was left selected.
            CameraManager.get().openDriver(surfaceHolder);
            if (mViewfinderView.isFlashLightButtonSelected()) {
                CameraManager.get().on();
            }
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        try {
            // No handler is built while an album decode failure is shown, and an existing one is
            // kept.
            if (handler == null && !mIsDecodeFailed) {
                handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a second camera open if the callback fires while a surface is already
        // tracked.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes; the camera is closed in onFragmentInVisible.
        hasSurface = false;
    }

    private void setListener() {
        // Toggles the torch and the button state together; if the camera call throws, the button
        // state is left as it was.
        mViewfinderView.setFlashLightDelegate(new ViewfinderView.FlashLightButtonDelegate() {
            @Override
            public void onFlashLightClick() {
                try {
                    if (!mViewfinderView.isFlashLightButtonSelected()) {
                        CameraManager.get().on();
                        mViewfinderView.onFlashLightClick(true);
                    } else {
                        CameraManager.get().off();
                        mViewfinderView.onFlashLightClick(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mViewfinderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPermissionDenied;
                if (!checkCameraPermission() && mIsCameraPermissionDenied) {
                    isPermissionDenied = true;
                } else {
                    isPermissionDenied = false;
                }

                // 如果无权限且ViewfinderView没有显示重试界面，则进入应用设置界面
                if (isPermissionDenied && !mViewfinderView.isShowDecodeFailed()) {
                    startInstalledAppDetailsActivity(getActivity());
                } else if (mViewfinderView.isShowDecodeFailed()) { // 如果ViewfinderView显示图片解码失败界面，点击后重启解析扫描
                    resumeDecodeAfterDecodeFailed();

                    // 如果有权限，则之前ViewfinderView设置的enable(true)还原
                    if (!isPermissionDenied) {
                        // Clickability stays on when permission is still denied, so a later tap
                        // can still open Settings.
                        mViewfinderView.setEnabled(false);
                    }
                }
            }
        });
    }

    public ViewfinderView getViewfinderView() {
        return mViewfinderView;
    }

    /**
     * May return null; callers must check, as restartPreviewAndDecode does.
     */
    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        mViewfinderView.drawViewfinder();
    }

    private void initBeepSound() {
        // Builds the player at most once per life of the field; volume keys are pointed at the
        // music stream that the beep uses.
        if (playBeep && mediaPlayer == null) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            try (AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep)) {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On a load failure the player is dropped, so playBeepSoundAndVibrate skips the
                // sound but still vibrates.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * 当二维码扫描成功，播放声音提示音并且震动
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Rewinds after each play so the next start() plays the beep from its beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private boolean checkCameraPermission() {
        // Returns true only when the permission is granted and CameraManager reports a camera;
        // either failure shows the denied overlay.
        String permission = "android.permission.CAMERA";
        int res = getActivity().checkCallingOrSelfPermission(permission);
        boolean hasPermission;
        if (res == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        } else {
            hasPermission = false;
        }

        boolean isHasCamera = CameraManager.get().getIsHasCamera();
        Log.d(TAG, "(checkCameraPermission) ---isHasCamera = " + isHasCamera);

        return hasPermission && isHasCamera ? true : false;
    }

    public static void startInstalledAppDetailsActivity(final Activity context) {
        // A null activity makes this a no-op; otherwise opens this app's details page in Settings
        // as a new task that is kept out of history and recents.
        if (context == null) {
            return;
        }

        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    // CameraManagerDelegate
    @Override
    public void onCameraPermissionViewUpdated() {
        // CameraManager calls this through the delegate set in onViewCreated, and the overlay is
        // recomputed from the live permission state.
        updatePermissionView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album results go to image decoding; LAN results are handled below.
        if (resultCode == Activity.RESULT_OK && requestCode == BCNavigationController.REQUEST_CODE_SCAN_GALLERY) {
            handleAlbumPic(data);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_DEVICE_FROM_LAN_REQUEST) {
            String uid = data.getStringExtra(ADD_DEVICE_UID);
            String ip = data.getStringExtra(ADD_DEVICE_IP);
            // A non-empty UID goes through the UID flow with the LAN flag set; otherwise the IP
            // extra is used for an IP login.
            if (!TextUtils.isEmpty(uid)) {
                addDeviceAndLogin(data.getStringExtra(ADD_DEVICE_UID), true);
            } else {
                addIpDevice(ip);
                Log.d(TAG, "onActivityResult:  ip " + ip);
            }

        }
    }

    private void handleAlbumPic(Intent data) {
        final Uri uri = data.getData();
        // On failure the handler is quit but kept, so resumeDecodeAfterDecodeFailed later restarts
        // it instead of creating one, and the overlay is made clickable for a retry.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Result result = QrCodeUtils.scanningImage(getContext(), uri);
                if (result != null) {
                    Log.d(TAG, "run: handleAlbumPic success");
                    handleDecode(result);
                } else {
                    Log.d(TAG, "run: handleAlbumPic fail");

                    // 显示重试界面
                    mIsDecodeFailed = true;
                    if (handler != null) {
                        handler.quitSynchronously();
                    }
                    mViewfinderView.setIsShowDecodeFailed(true);
                    drawViewfinder();
                    // 让ViewfinderView可以点击，在用户点击后进行重新解码
                    mViewfinderView.setEnabled(true);
                }
            }
        });
    }

    /**
     * 重启解码
     */
    private void resumeDecodeAfterDecodeFailed() {
        Log.d(TAG, "resumeDecodeAfterDecodeFailed: ");
        // Clears the overlay, creates a handler if initCamera skipped it during the failure or
        // restarts the existing one, then clears the flag so initCamera may create handlers again.
        mViewfinderView.setIsShowDecodeFailed(false);
        drawViewfinder();
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        } else {
            handler.restartPreviewAndDecode();
        }
        mIsDecodeFailed = false;
    }

    //---add from lan---
    protected boolean addIpDevice(String deviceIp) {
        // IP login on port "9000"; if the host already exists nothing happens and no message is
        // shown, and the method returns true in both cases.
        Device deviceToAdd = new Device();
        deviceToAdd.setLoginType(Device.LOGIN_TYPE_IP);
        deviceToAdd.setDevicePort("9000");
        deviceToAdd.setDeviceIp(deviceIp);
        boolean isDeviceExist = GlobalAppManager.getInstance().isDeviceHostExist(deviceToAdd);
        if (!isDeviceExist) {
            GlobalAppManager.getInstance().setEditDevice(deviceToAdd);
            // UID is set to empty after the device is stored as the edit device, and login starts
            // with no completion callback.
            deviceToAdd.setDeviceUid("");
            new LoginDeviceProcessor(this, deviceToAdd).start(null, 1);
        }
        return true;
    }
}
