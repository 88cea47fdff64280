/*
 * Lets the user choose between connecting a camera to Wi-Fi and accessing it directly.
 * onActivityCreated reads the arguments, looks up the two rows and the navigation bar, and makes
 * this fragment the click listener for all three, so onClick routes each tap to its handler.
 * Access depends on the device being edited in GlobalAppManager: a device already known returns to
 * the bottom fragment, and a new one starts a LoginDeviceProcessor. onConnectBaseClick follows a
 * similar split for a base device.
 */
package com.android.bc.deviceconfig;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ResetDeviceFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

public class ConfigCameraFragment extends BCFragment implements View.OnClickListener
{
    public static final String IS_FROM_CAPTURE_ACTIVITY_KEY = "IS_FROM_CAPTURE_ACTIVITY_KEY";
    private static final String TAG = "ConfigCameraFragment";


    private View mRlConnToWifi;
    private View mRlAccCamera;

    private BCNavigationBar mNavigationBar;

    private boolean mIsFromCaptureActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.cfg_access_camera_layout, container, false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        try
        {
            // Missing arguments leave the flag false, and any exception while reading them also
            // forces it to false.
            Bundle bundle = getArguments();
            if (bundle != null)
            {
                mIsFromCaptureActivity = bundle.getBoolean(IS_FROM_CAPTURE_ACTIVITY_KEY);
            }
        }
        catch (Exception e)
        {
            mIsFromCaptureActivity = false;
        }

        // Views are looked up here rather than in onCreateView because findViews relies on
        // getView, which returns the layout only after onCreateView has returned it.
        findViews();
        setListener();
    }

    @Override
    public boolean onBackPressed()
    {
        backToLastFragment();

        hideSoftInput();

        // Returning true marks the back press as handled.
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void findViews()
    {
        mNavigationBar = (BCNavigationBar) getView().findViewById(R.id.whether_config_wifi_navigation_bar);
        mNavigationBar.setDividerVisible(false);

        mRlConnToWifi = getView().findViewById(R.id.rl_conn_to_wifi);
        mRlAccCamera = getView().findViewById(R.id.rl_acc_camera);

        mNavigationBar = (BCNavigationBar) getView().findViewById(R.id.whether_config_wifi_navigation_bar);
        mNavigationBar.getRightButton().setVisibility(View.GONE);
        mNavigationBar.getLeftButton().setVisibility(View.VISIBLE);
        mNavigationBar.getLeftButton().setOnClickListener(this);


        // A missing edit device is only logged here; onAccessCameraClick checks for it again
        // before using it.
        Device device = GlobalAppManager.getInstance().getEditDevice(); // 获取添加的设备信息
        if (device == null)
        {
            Log.e("Device", "editDevice is null");
        }
    }

    private void setListener()
    {
        mRlConnToWifi.setOnClickListener(this);
        mRlAccCamera.setOnClickListener(this);

    }

    @Override
    public void onClick(View view)
    {
        if (view == mRlAccCamera)
        {
            onAccessCameraClick();
        }
        if (view == mRlConnToWifi)
        {
            onConnectWifiClick();
        }

        // The left navigation button goes through onBackPressed, so it also hides the soft
        // keyboard.
        if(view == mNavigationBar.getLeftButton())
        {
            onBackPressed();
        }

    }

    public void onConnectBaseClick()
    {
        // With a base already present, a shared-file flag is stored as true and the stack returns
        // to its bottom fragment; otherwise the guide for adding a base opens.
        if (DeviceManager.getInstance().isBaseDeviceExist())
        {
            Utility.setShareFileData(getActivity(), "SHARE_FILE_KEY_IS_BASE_TIP_NEED_SHOW", true);
            backToBottomFragment();
        }
        else
        {
            BCFragment fragment = new GuideAddBaseFragment();
            goToSubFragment(fragment);
        }
    }

    public void onConnectWifiClick()
    {
        BCFragment fragment = new ResetDeviceFragment();
        goToSubFragment(fragment);
    }

    public void onAccessCameraClick()
    {
        Device device = GlobalAppManager.getInstance().getEditDevice();
        if (device == null)
        {
            Log.e("ConfigCameraFragment", "(onClick) --- editDevice is null");
        }
        else
        {
            // A device that already exists in the app is not logged in again; the stack simply
            // returns to the bottom fragment.
            boolean isDeviceExist = GlobalAppManager.getInstance().isDeviceExist(device);
            if (isDeviceExist)
            {
                /* 设备已经存在 */
                backToBottomFragment();
            }
            else
            {
                /* 设备不存在，开始登录设备 */
                LoginDeviceProcessor mAddDeviceProcess = new LoginDeviceProcessor(this, device);
                mAddDeviceProcess.start(null, 1);
            }
        }
    }

}
