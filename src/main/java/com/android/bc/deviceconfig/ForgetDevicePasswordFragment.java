/*
 * Guides the user through resetting a device whose password is forgotten, showing a message and an
 * image chosen for the edited device. Pressing the button either opens the reset flow for
 * QR-code-capable devices, or resets the stored credentials and then tries to open the device
 * through mConnectTask. A successful open leads to device initialisation. Errors are retried until
 * the fail count reaches four and then a dialog is shown; a wrong-password result shows a
 * different dialog.
 */
package com.android.bc.deviceconfig;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ResetDeviceFragment;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ForgetDevicePasswordFragment extends BCFragment implements View.OnClickListener
{

    private LoadDataView loadView;
    private BCNavigationBar nav;
    private ImageView imDemo;
    private BCLoadButton btnGoSet;
    /**
     * Counts failed open attempts across button presses; it is only ever incremented here, so once
     * any attempt has failed, later presses connect without delay and the error retry limit is
     * shared.
     */
    private int mFailCount;
    private Device editDevice;
    /**
     * Opens the edited device with the credentials saved by onGoConfigClick; it reposts itself on
     * error, so attempts chain on the UI handler.
     */
    Runnable mConnectTask = new Runnable()
    {
        @Override
        public void run()
        {
            editDevice.openDeviceAsync(new Device.OpenResultCallback()
            {
                @Override
                public void onSuccess()
                {
                    // Clears the fragment stack first, then starts initialisation with the device
                    // passed in the intent.
                    backToBottomFragment();
                    Intent intent = new Intent(getActivity(), InitDeviceActivity.class);
                    intent.putExtra("DEVICE_OBJ", editDevice);
                    startActivity(intent);
                }

                @Override
                public void onError(int reason)
                {
                    // With mFailCount at 0 before the first attempt, failures 1 to 3 repost
                    // immediately and the 4th shows the dialog and hides the loader; the count
                    // keeps rising on later attempts, so after that any error shows the dialog at
                    // once.
                    mFailCount += 1;
                    if (mFailCount >= 4)
                    {
                        // The fragment may be detached when the callback runs; without a context
                        // no dialog is built and the loader stays visible.
                        if (getContext() == null)
                        {
                            return;
                        }
                        new BCDialogBuilder(getContext())
                                .setTitle(R.string.config_views_no_available_devices_dialog_title)
                                .setMessage(R.string.forget_pw_page_check_power_on)
                                .setPositiveButton(R.string.common_dialog_yes_button, null)
                                .show();
                        loadView.setVisibility(View.GONE);
                    }
                    else
                    {
                        mUIHandler.post(mConnectTask);
                    }
                }

                @Override
                public void onWrongPassword()
                {
                    // A wrong password still counts as a failure, so the next press reconnects
                    // without the 10-second wait.
                    mFailCount += 1;
                    loadView.setVisibility(View.GONE);
                    if (getContext() == null)
                    {
                        return;
                    }
                    new BCDialogBuilder(getContext())
                            .setTitle(R.string.config_views_no_available_devices_dialog_title)
                            .setMessage(R.string.forget_pw_page_check_reset)
                            .setPositiveButton(R.string.common_dialog_yes_button, null)
                            .show();
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState
    )
    {
        return inflater.inflate(R.layout.forget_device_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        loadView = (LoadDataView) view.findViewById(R.id.load);
        nav = (BCNavigationBar) view.findViewById(R.id.nav);
        nav.hideSaveButton();
        nav.getLeftButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                backToLastFragment();
            }
        });
        nav.setTitle(R.string.account_center_forget_password_title);
        imDemo = (ImageView) view.findViewById(R.id.im_demo);
        btnGoSet = (BCLoadButton) view.findViewById(R.id.btn_go_set);
        btnGoSet.setOnClickListener(this);
        initTv(view);
        initView();
    }

    private void initTv(View view)
    {
        String part1, part2;
        // The wording depends on QR-code support, matching the two paths taken in onGoConfigClick.
        part1 = GlobalAppManager.getInstance().getEditDevice().isSupportQRCode() ?
                Utility.getResString(R.string.forget_pw_page_find_reset_hole) :
                Utility.getResString(R.string.forget_pw_page_find_reset_hole_longer_time);
        part2 = GlobalAppManager.getInstance().getEditDevice().isSupportQRCode() ?
                Utility.getResString(R.string.forget_pw_page_erase_info_in_device_without_cable) :
                Utility.getResString(R.string.forget_pw_page_erase_info_in_cable_device);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(String.format("%s \r\n %s", part1, part2));
    }

    private void initView()
    {
        // The same drawable stands in while loading, on failure and for an empty URL; the image is
        // cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.devicevoice_rst)
                .showImageOnFail(R.drawable.devicevoice_rst)
                .showImageOnLoading(R.drawable.devicevoice_rst)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(getImageUrl(GlobalAppManager.getInstance().getEditDevice()), imDemo, options);
    }

    /**
     * Chooses the base address by comparing the push adapter's type with a fixed string, then
     * appends the device's model name and a fixed image path.
     */
    private static String getImageUrl(Device d)
    {
        String url = PushManager.getPushAdapter().getType().equals("reo_fcm") ?
                "https://cdn.vendor.example/app/model-images/" :
                "https://cdn-cn.vendor.example/app/model-images/";
        url += d.getModelNameForImageUrl() + "/reset_hole.png";
        return url;
    }

    @Override
    public void onClick(View v)
    {
        onGoConfigClick(v);
    }

    private void onGoConfigClick(View v)
    {
        // QR-capable devices go to the reset flow in reset mode instead of reconnecting here.
        if (GlobalAppManager.getInstance().getEditDevice().isSupportQRCode())
        {
            Bundle resetBundle = new Bundle();
            resetBundle.putBoolean("IS_RESET_MODE", true);

            goToSubFragment(ResetDeviceFragment.newInstance(resetBundle));
            return;
        }
        // show loading
        loadView.setVisibility(View.VISIBLE);
        loadView.setLoading(R.string.common_loading_info);
        editDevice = GlobalAppManager.getInstance().getEditDevice();
        // Credentials are reset to the admin user and the device's default password and saved
        // before any connection attempt; if saving fails, the loader is hidden and nothing is
        // tried.
        editDevice.setUserName("admin");
        editDevice.setPassword(editDevice.getDefaultPassword());
        Boolean isSuccess = GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(editDevice);
        if (isSuccess)
        {
            // The first attempt waits 10 seconds; after any earlier failure the attempt is posted
            // without delay.
            if (mFailCount == 0)
            {
                mUIHandler.postDelayed(mConnectTask, 10000);
            }
            else
            {
                mUIHandler.postDelayed(mConnectTask, 0);
            }
        }
        else
        {
            loadView.setVisibility(View.GONE);
        }
    }
}
