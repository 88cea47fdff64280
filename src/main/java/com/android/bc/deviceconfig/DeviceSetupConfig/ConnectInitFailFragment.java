/*
 * Shows a setup help screen with two collapsible sections, one for port help and one for Wi-Fi
 * help. The device comes from the id in the fragment arguments. Only when that device supports
 * both QR-code AP sync and init AP is the Wi-Fi card shown, the port section collapsed and a fetch
 * started. The fetch opens the device, queues a Wi-Fi info request on it and waits for the reply
 * through UIHandler. On success the SSID and password are wrapped into a QR payload and drawn as a
 * bitmap; every failure path puts the loading view into a retry state that reruns the whole fetch.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.Zxing.decoding.EncodeHandler;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;
import com.google.zxing.WriterException;

public class ConnectInitFailFragment extends BCFragment implements View.OnClickListener {

    /**
     * The argument key holds the device id as an int; when the key is missing it reads as -1.
     */
    public static final String SCAN_CODE_DEVICE_ID_KEY = "SCAN_CODE_DEVICE_ID_KEY";

    private BCNavigationBar mNav;
    private ImageView mImPortDown;
    private LinearLayout mLlContainerPort;
    /**
     * mPortExpanded starts as the opposite of QR support. mWifiExpanded starts false, so the first
     * tap on the Wi-Fi header sets it true and shows that container.
     */
    private boolean mPortExpanded;
    private boolean mWifiExpanded;
    private ImageView mImWifiDown;
    private LinearLayout mLlContainerWifi;
    private Device mSelDevice;
    private ImageView mImWifiQr;
    /**
     * Created on the first request that is sent and reused on retries, so it is the same instance
     * that onDestroy removes.
     */
    private ICallbackDelegate mGetWifiCallback;
    private LoadDataView mLoadView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sync_help_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNav = (BCNavigationBar) view.findViewById(R.id.nav);
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.setTitle(R.string.device_init_setup_wizard_synchronize_settings_help_title);
        mNav.getLeftButton().setOnClickListener(this);

        mImPortDown = (ImageView) view.findViewById(R.id.im_port_down);
        mLlContainerPort = (LinearLayout) view.findViewById(R.id.ll_container_port);

        mImWifiDown = (ImageView) view.findViewById(R.id.im_wifi_down);
        mLlContainerWifi = (LinearLayout) view.findViewById(R.id.ll_container_wifi);

        mImWifiQr = (ImageView) view.findViewById(R.id.im_wifi_qr);
        mLoadView = (LoadDataView) view.findViewById(R.id.load_view);


        getView().findViewById(R.id.fr_port).setOnClickListener(this);
        getView().findViewById(R.id.fr_wifi).setOnClickListener(this);

        // Without arguments mSelDevice stays null, which hides the Wi-Fi card and leaves the port
        // section expanded.
        if (getArguments() != null) {
            int deviceId = getArguments().getInt(ConnectInitFailFragment.SCAN_CODE_DEVICE_ID_KEY, -1);
            mSelDevice = GlobalAppManager.getInstance().getDeviceByDeviceID(deviceId);
        }

        boolean isSupportQRCode = false;
        if (mSelDevice != null && mSelDevice.getIsSupportQrCodeSyncAp() && mSelDevice.getIsSupportInitAP()) {
            isSupportQRCode = true;
        }

        getView().findViewById(R.id.card_wifi).setVisibility(isSupportQRCode ? View.VISIBLE : View.GONE);

        // For a QR-capable device the port help starts collapsed; otherwise port help is the only
        // section and starts open.
        mPortExpanded = !isSupportQRCode;
        mLlContainerPort.setVisibility(isSupportQRCode ? View.GONE : View.VISIBLE);

        if (isSupportQRCode) {
            getSSidAndPw();
        }

    }

    private void getSSidAndPw() {

        if (mSelDevice == null) {
            Log.e(getClass().getName(), "(getSSidAndPw) --- mSelDevice is null");
            return;
        } else {

            // The loading state is set before the async open; each failure path later replaces it
            // through loadFailed.
            mLoadView.setLoading(R.string.nothing);
            mLoadView.setVisibility(View.VISIBLE);

            final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_WIFI_INFO;

            // Makes sure a manager exists, because the success callback reads the Wi-Fi info from
            // it.
            if (mSelDevice.getDeviceRemoteManager() == null) {
                mSelDevice.setDeviceRemoteManager(new DeviceRemoteManager());
            }

            mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
                @Override
                public void onSuccess() {
                    mSelDevice.post(new Runnable() {
                        @Override
                        public void run() {
                            final int ret = mSelDevice.remoteGetWifiInfoJni();
                            // If the return code counts as failed with no callback to follow, the
                            // failure is shown at once. Otherwise the reply is awaited through the
                            // delegate registered below.
                            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                                loadFailed();
                            } else {
                                if (mGetWifiCallback == null) {

                                    mGetWifiCallback = new ICallbackDelegate() {
                                        @Override
                                        public void successCallback(final Object callbackObj, int ret) {


                                            mLoadView.loadSuccess();
                                            mLoadView.setVisibility(View.GONE);

                                            if (mSelDevice != null && mSelDevice.getDeviceRemoteManager() != null && mSelDevice.getDeviceRemoteManager().getWifiInfo() != null) {

                                                // Example: SSID "home" with password "abc123" gives
                                                // "<QR><S>home</S><P>abc123</P></QR>".
                                                final String qrContent = "<QR><S>" + mSelDevice.getDeviceRemoteManager().getWifiInfo().getSSid() +
                                                        "</S><P>" + mSelDevice.getDeviceRemoteManager().getWifiInfo().getPassword() + "</P></QR>";

                                                Log.d(getClass().getName(), "fortest (successCallback) ---qrContent generated");

                                                // Posting to the ImageView runs the bitmap creation
                                                // and assignment through that view's message queue.
                                                mImWifiQr.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mImWifiQr.setImageBitmap(generateScanCode(qrContent, mImWifiQr.getWidth()));
                                                    }
                                                });

                                                Log.d(getClass().getName(), "fortest (successCallback) --- mGetWifiCallback" + bcCmdE.getValue());
                                            } else {
                                                // Missing Wi-Fi info is handled like a failed reply
                                                // and ends in loadFailed.
                                                failCallback(callbackObj, -1);
                                            }

                                        }

                                        @Override
                                        public void failCallback(Object callbackObj, int ret) {
                                            loadFailed();

                                            Log.d(getClass().getName(), "fortest (failCallback) --- mGetWifiCallback");
                                        }

                                        @Override
                                        public void timeoutCallback(Object callbackObj, int ret) {
                                            loadFailed();

                                            Log.d(getClass().getName(), "fortest (timeoutCallback) --- mGetWifiCallback");
                                        }
                                    };
                                }
                                // Registers the delegate for GET_WIFI_INFO replies from this
                                // device; each retry registers the same delegate instance again.
                                UIHandler.getInstance().addCallback(bcCmdE, mSelDevice, mGetWifiCallback, true, 20);
                            }
                        }
                    });
                }

                @Override
                public void onWrongPassword() {
                    loadFailed();
                }

                @Override
                public void onError(int reason) {
                    loadFailed();
                }
            });
        }
    }

    /**
     * Can be reached from the device callbacks, so the state change is moved onto the UI thread.
     * Retry calls getSSidAndPw again, starting over from opening the device.
     */
    private void loadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadView.setLoadFailedState(R.string.nothing);
                mLoadView.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSSidAndPw();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters the delegate so no later reply touches the destroyed fragment. If no fetch
        // ever ran, mGetWifiCallback is still null here.
        UIHandler.getInstance().removeCallback(mSelDevice, mGetWifiCallback);
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // A header tap flips its section's flag, swaps the arrow icon and shows or hides the
        // container. The only other view wired to this listener is the navigation bar's left
        // button, which goes back.
        if (v.getId() == R.id.fr_port) {

            mPortExpanded = !mPortExpanded;
            mImPortDown.setImageResource(mPortExpanded ? R.drawable.player_back : R.drawable.next_month_bg);
            mLlContainerPort.setVisibility(mPortExpanded ? View.VISIBLE : View.GONE);

        } else if (v.getId() == R.id.fr_wifi) {

            mWifiExpanded = !mWifiExpanded;
            mImWifiDown.setImageResource(mWifiExpanded ? R.drawable.player_back : R.drawable.next_month_bg);
            mLlContainerWifi.setVisibility(mWifiExpanded ? View.VISIBLE : View.GONE);

        } else {
            backToLastFragment();
        }
    }


    /**
     * The bitmap size comes from the dp_320 dimension resource, not from widthOfCode. On a
     * WriterException the trace is printed and null is returned, so setImageBitmap clears the
     * image.
     */
    private Bitmap generateScanCode(String qrCode, int widthOfCode) {
        Bitmap qrCodeBitmap = null;

        try {
            qrCodeBitmap = EncodeHandler.createQRCode(qrCode, (int) Utility.getResDimention(R.dimen.dp_320));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return qrCodeBitmap;
    }
}
