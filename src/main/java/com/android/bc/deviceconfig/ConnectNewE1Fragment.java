/*
 * Guides cable setup for the device being edited by showing two instruction images, one for
 * plugging in the cable and one for powering on, and by offering a connect button. Both images are
 * fetched through ImageLoader, with this fragment as the listener. onLoadingStarted puts a
 * centered placeholder in the view, and only onLoadingComplete switches it to FIT_XY. FIT_XY
 * therefore serves as the "loaded" flag: tapping an image reloads it only while it is not FIT_XY.
 * The connect button either returns to the bottom fragment for a device already in the list, or
 * logs in with dialogs off and reports the outcome when the callback fires.
 */
package com.android.bc.deviceconfig;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ConnectNewE1Fragment extends BCFragment implements View.OnClickListener, ImageLoadingListener {

    /**
     * Shared options: an empty URI shows the loading drawable and a failure shows the retry
     * drawable. Images are downsampled by powers of two and decoded as RGB_565, which uses 2 bytes
     * per pixel instead of 4.
     */
    public static DisplayImageOptions DISPLAY_IMAGE_OPTION = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.adddevices_loading)
            .showImageOnFail(R.drawable.adddevices_retry)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Their scale type doubles as the loaded marker that onClick checks.
     */
    private ImageView imPower, imCable;
    private BCLoadButton btn;
    /**
     * Read once at construction for the image URLs, while the connect branch reads the edit device
     * again at tap time.
     */
    private Device editDevice = GlobalAppManager.getInstance().getEditDevice();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.connect_new_e1_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imPower = (ImageView) view.findViewById(R.id.im_power);
        imCable = (ImageView) view.findViewById(R.id.im_cable);
        imPower.setOnClickListener(this);
        imCable.setOnClickListener(this);

        btn = (BCLoadButton) view.findViewById(R.id.btn_connect);
        btn.setOnClickListener(this);

        BCNavigationBar nav = (BCNavigationBar) view.findViewById(R.id.nav);
        nav.setTitle(R.string.devices_page_add_device_button);
        nav.getRightButton().setVisibility(View.GONE);
        nav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Both loads report back to this fragment, which is what moves each view between CENTER
        // and FIT_XY.
        ImageLoader.getInstance().displayImage(getImageUrl(editDevice, true), imCable, DISPLAY_IMAGE_OPTION, this);
        ImageLoader.getInstance().displayImage(getImageUrl(editDevice, false), imPower, DISPLAY_IMAGE_OPTION, this);
    }

    private static String getImageUrl(Device device, boolean isCable) {
        // For a model name "X" with isCable true, the result is base +
        // "/model-images/X/plug_cable.png", where the base depends on the push adapter type.
        String endPart = isCable ? "/plug_cable.png" : "/power_on_camera.png";
        boolean isFCMAdapter = PushManager.getPushAdapter().getType().equals("reo_fcm");
        String beginHttp = isFCMAdapter ? "https://cdn.camera-vendor.example/wp-content/assets/app" : "https://web-cdn.camera-vendor-cn.example/app";
        String url = beginHttp + "/model-images/" + device.getModelNameForImageUrl() + endPart;
        return url;
    }

    @Override
    public boolean onBackPressed() {
        // Steps back one fragment, unlike the choice screen, which unwinds to the bottom.
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == imCable) {
            // A loaded image is left alone; one still showing the placeholder or retry drawable is
            // fetched again.
            if (imCable.getScaleType() == ScaleType.FIT_XY) {
                return;
            }

            ImageLoader.getInstance().displayImage(getImageUrl(editDevice, true), imCable, DISPLAY_IMAGE_OPTION, this);
        }
        else if (view == imPower) {
            if (imPower.getScaleType() == ScaleType.FIT_XY) {
                return;
            }

            ImageLoader.getInstance().displayImage(getImageUrl(editDevice, false), imPower, DISPLAY_IMAGE_OPTION, this);
        } else {
            // Reached only by the connect button, since the navigation button has its own
            // listener; the edit device is re-read here rather than taken from the field.
            final Device editDevice = GlobalAppManager.getInstance().getEditDevice();
            if (editDevice != null) {
                boolean isDeviceExist = GlobalAppManager.getInstance().isDeviceExist(editDevice);
                if (isDeviceExist) {
                    backToBottomFragment();
                } else {
                    // The button spins until the login callback fires.
                    btn.showLoading();
                    // Dialogs are turned off because the button state and the toast give the
                    // feedback instead.
                    new LoginDeviceProcessor(this, editDevice).setShowConnectingDialog(false).setShowRetryDialogWhenFailed(false).start(new LoginDeviceProcessor.Callback() {
                        @Override
                        public void onFinished() {
                            ConnectNewE1Fragment.this.btn.stopLoading();
                            // Success is judged by the device state after login, not by the
                            // callback itself.
                            if (editDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                                Utility.showToast(R.string.common_camera_connection_failed_tip);
                            } else {
                                ConnectNewE1Fragment.this.reportEvent("QRCodeConfigWiFi","connectNetwordChooseCableConnectSuccess");
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onLoadingStarted(String s, View view) {
        ImageView imageView = (ImageView) view;
        // Setting CENTER keeps the placeholder unstretched and clears the loaded marker, so a tap
        // during or after a failed load retries.
        imageView.setScaleType(ScaleType.CENTER);
        imageView.setImageResource(R.drawable.adddevices_loading);
    }

    /**
     * The view stays in CENTER with the retry drawable, so tapping it reloads.
     */
    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        // Any view other than imPower is treated as imCable, since only these two are ever loaded.
        if (view == imPower) {
            imPower.setScaleType(ScaleType.FIT_XY);
        }
        else {
            imCable.setScaleType(ScaleType.FIT_XY);
        }
    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }
}
