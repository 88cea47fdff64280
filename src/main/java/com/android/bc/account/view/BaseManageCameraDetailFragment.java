/*
 * Shows one camera bound to a base device and lets the user unbind it. newInstance records the
 * base, the camera's slot in the base's bind list, and the standalone camera with the same UID.
 * Tapping unbind posts work to the base: it opens the base, sends the unbind command and registers
 * a result callback. On success the slot is removed from the local bind list, an unbind is sent
 * from the camera side, and the fragment goes back; failures and timeouts show a toast.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;

import java.util.List;

/**
 * detail fragment for manage base.
 * This fragment will be created by it's parent fragment transferring a {@link Device}
 */

public class BaseManageCameraDetailFragment extends BCFragment
{
    private BCNavigationBar mNavigationBar;
    private TextView mUnbindButton;

    /**
     * The base whose bind list holds this camera at cameraIndex.
     */
    private Device mBase;
    /**
     * Stays null when no device outside a base has the camera's UID; unbindFromCamera then does
     * nothing.
     */
    private Device mCamera;
    // the index of mBase for  mCamera's cInx
    private int cameraIndex;
    /**
     * Created on the first accepted send and reused afterwards, so repeated taps register the same
     * delegate object.
     */
    private ICallbackDelegate unbindFromBaseCallbackDelegate;

    public BaseManageCameraDetailFragment()
    {

    }

    /**
     * Fills in the fields that initView and unbindFromBase read, which the empty constructor
     * leaves unset.
     */
    static BaseManageCameraDetailFragment newInstance(Device base, String cameraUid, int i)
    {

        BaseManageCameraDetailFragment fragment = new BaseManageCameraDetailFragment();
        fragment.mBase = base;
        fragment.cameraIndex = i;
        //find the camera device with the same UID
        List<Device> deviceList = DeviceManager.getInstance().getDeviceListWithoutBase();
        // The loop does not stop on a match, so if several devices share the UID, the last one
        // wins.
        for (Device device : deviceList)
        {
            if (device.getDeviceUid().equals(cameraUid))
            {
                fragment.mCamera = device;
            }
        }

        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.base_manage_camera_detail_fragment, container, false);
        this.initView(view);
        this.initListener();
        return view;
    }

    private void initListener()
    {

        mUnbindButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                unbindFromBase();
            }
        });
    }


    private void initView(View view)
    {

        mNavigationBar = (BCNavigationBar) view.findViewById(R.id.base_manage_camera_detail_navigation_bar);
        mUnbindButton = (TextView) view.findViewById(R.id.unbind_btn);


        // The title comes from the base's bind list, so the bind info must be loaded and
        // cameraIndex must be in range.
        mNavigationBar.setTitle(mBase.getBasebindInfo().getBindInfoList().get(cameraIndex).getcDevName());
        mNavigationBar.hideSaveButton();
        mNavigationBar.setOnBackClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

    }


    private void unbindFromBase()
    {

        // The work is posted to the base device, because checkDeviceOpen calls openDevice
        // synchronously.
        mBase.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (checkDeviceOpen(mBase))
                {
                    /**
                     * send command unbind from base in the first time
                     */
                    BaseBindInfo camera = mBase.getBasebindInfo().getBindInfoList().get(cameraIndex);
                    String cDevUid = camera.getcUID();
                    String cameraName = camera.getcDevName();
                    String user = mBase.getUserName();
                    String password = mBase.getPassword();
                    // The camera's UID and name come from the base's bind entry; the base's own
                    // user name and password are sent with the command.
                    int returnCode = mBase.remoteUnBind(cameraIndex, cameraName, cDevUid, user, password);
                    Log.d(getClass().toString(), "send unbindFromBase " + cameraIndex + " cameraName:" + cameraName);
                    // A failure code returned right away means no callback will follow, so the
                    // toast is shown here; otherwise the result arrives later through the
                    // delegate.
                    if (BC_RSP_CODE.isFailedNoCallback(returnCode))
                    {
                        BCToast.showToast(getContext(), R.string.common_unbind_failed);
                    }
                    else
                    {
                        if (unbindFromBaseCallbackDelegate == null)
                        {
                            unbindFromBaseCallbackDelegate = new ICallbackDelegate()
                            {
                                @Override
                                public void successCallback(Object callbackObj, int paramStrLen)
                                {
                                    // Removes the entry locally, so the bind list matches the base
                                    // without a reload.
                                    mBase.getBasebindInfo().getBindInfoList().remove(cameraIndex);
                                    // The camera side is unbound before the fragment leaves the
                                    // screen.
                                    unbindFromCamera();
                                    onBackPressed();
                                }

                                @Override
                                public void failCallback(Object callbackObj, int paramStrLen)
                                {
                                    BCToast.showToast(getContext(), R.string.common_unbind_failed);
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int paramStrLen)
                                {
                                    BCToast.showToast(getContext(), R.string.common_unbind_failed);
                                }
                            };
                        }
                        // Registered for the NAS unbind command on mBase after the command has
                        // been sent.
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_NAS_UNBIND, mBase, unbindFromBaseCallbackDelegate);
                    }
                }
            }
        });

    }

    private void unbindFromCamera()
    {
        // Returns early so nothing is posted when no camera was found.
        if (null == mCamera)
        {
            Log.d(getClass().toString(), "unbindFromCamera  null == mCamera");
            return;
        }
        mCamera.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (null == mCamera)
                {
                    Log.d(getClass().toString(), "unbindFromCamera  null == mCamera");
                }
                else
                {
                    if (!checkDeviceOpen(mCamera))
                    {
                        Log.d(getClass().toString(), "unbindFromCamera null == mCamera is not open");
                    }
                    else
                    {
                        String cDevUid = mBase.getDeviceUid();
                        String name = mBase.getDeviceName();
                        String user = mBase.getUserName();
                        String password = mBase.getPassword();
                        // Index 0 is used on the camera side, and the base's UID, name and
                        // credentials identify what the camera should unbind.
                        mCamera.remoteUnBind(0, name, cDevUid, user, password);
                        Log.d(getClass().toString(), "send unbindFromCamera ");
                    }
                }
            }
        });
    }

    //check the base is open or not
    private boolean checkDeviceOpen(Device device)
    {
        // openDevice is called on every check, and the result is true only if the state afterwards
        // is BC_DEVICE_STATE_OPEN_SUCCEED; a null device gives false.
        boolean ret = false;
        if (null != device)
        {
            device.openDevice();
            if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED)
            {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public boolean onBackPressed()
    {
        // Pops back before the base class handles the press; the unbind success callback also uses
        // this path.
        this.backToLastFragment();
        return super.onBackPressed();
    }


}
