/*
 * Reads and writes the AI detection type of the channel being edited, as an int code from 0 to 3.
 * The device and channel are read from GlobalAppManager once, when the presenter is built, and are
 * not refreshed. Both remote calls run inside a Runnable posted to the device. If the call returns
 * an immediate failure, the view is told at once. Otherwise a callback is registered with
 * UIHandler for the matching command. That callback maps the channel's AiCfgInfo flags to a code
 * for the view. setAiCfg does the reverse and sends the updated config.
 */
package com.android.bc.remoteConfig.Presenter;

import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.AiCfgInfo;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.RemoteAiDetectTypeSettingContract;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

public class RemoteAiDetectTypeSettingImpl implements RemoteAiDetectTypeSettingContract.presenter {
    private static final String TAG = "RemoteAiDetectTypeSettingImpl";
    private RemoteAiDetectTypeSettingContract.View mView;
    private Device mGlobalDevice = GlobalAppManager.getInstance().getEditDevice();
    private Channel mGlobalChannel = GlobalAppManager.getInstance().getEditChannel();
    /**
     * Created on the first getData call that does not fail at once, then reused for later calls.
     */
    private ICallbackDelegate mGetAiCfgCallback;
    /**
     * Created on the first setAiCfg call that does not fail at once, then reused like
     * mGetAiCfgCallback.
     */
    private ICallbackDelegate mSetAiCfgCallback;
    public RemoteAiDetectTypeSettingImpl(RemoteAiDetectTypeSettingContract.View view) {
        this.mView = view;
    }
    @Override
    public boolean isSupportAiPeople() {
        return mGlobalChannel.getIsSupportAiPeople();
    }

    @Override
    public boolean isSupportAiVehicle() {
        return mGlobalChannel.getIsSupportAiVehicle();
    }

    @Override
    public void remoteAllCallback() {

    }

    @Override
    public void getData() {
        // With no edit device or channel, nothing is requested and the view gets no callback.
        if (mGlobalDevice != null && mGlobalChannel != null){
            mGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    int ret = mGlobalChannel.remoteGetAiCfg();
                    // An immediate failure ends the attempt here; no callback is registered for
                    // it.
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        Log.d(TAG, "getData isFailedNoCallback run: ");
                        mView.loadFailed();
                    } else {
                        if (mGetAiCfgCallback == null){
                            mGetAiCfgCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    // If the manager or its AI config is missing, neither load
                                    // method of the view is called.
                                    if (mGlobalChannel.getChannelRemoteManager() != null &&
                                            mGlobalChannel.getChannelRemoteManager().getAiCfg() != null){
                                        AiCfgInfo info = mGlobalChannel.getChannelRemoteManager().getAiCfg();
                                        // 0 = all, 1 = people, 2 = vehicle, 3 = people or vehicle
                                        int type = 0;
                                        // The all flag wins over the others. Example: all plus
                                        // people gives 0. People plus vehicle without all gives 3.
                                        // If no flag is set, the code stays 0.
                                        if (info.isAllType()){
                                            type = 0;
                                        } else {
                                            if (info.isPeopleType() && info.isVehicleType()){
                                                type = 3;
                                            } else if (info.isPeopleType()){
                                                type = 1;
                                            } else if (info.isVehicleType()){
                                                type = 2;
                                            }
                                        }
                                        mView.loadSuccessfully(type);
                                    }
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    Log.d(TAG, "getData failCallback: ");
                                    mView.loadFailed();
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    Log.d(TAG, "timeoutCallback: ");
                                    mView.loadFailed();
                                }
                            };

                        }
                        // Registers for the get-AI-config reply on this channel; the result
                        // arrives in mGetAiCfgCallback.
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_AI_CFG, mGlobalChannel, mGetAiCfgCallback);
                    }
                }
            });
        }
    }

    @Override
    public void setAiCfg(int detectType) {
        // The cached AI config must already exist, as after a successful getData; otherwise
        // nothing is sent and the view is not notified.
        if (mGlobalDevice != null && mGlobalChannel != null && mGlobalChannel.getChannelRemoteManager() != null
                && mGlobalChannel.getChannelRemoteManager().getAiCfg() != null){
            // This is the same cached object that getData reads, so the type changes below alter
            // that shared config before it is sent.
            AiCfgInfo info = mGlobalChannel.getChannelRemoteManager().getAiCfg();
            mGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    // Codes match the ones made in getData. Example: 3 calls
                    // setTypeToPeopleOrVehicle. Any other value leaves the type unchanged, but the
                    // config is still sent.
                    if (detectType == 0){
                        info.setTypeToAll();
                    } else if (3 == detectType){
                        info.setTypeToPeopleOrVehicle();
                    } else if (1 == detectType){
                        info.setTypeToPeople();
                    } else if (2 == detectType){
                        info.setTypeToVehicle();
                    }
                    int ret = mGlobalChannel.remoteSetAiCfg();
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        mView.setAiDetectTypeFailed();
                    } else {
                        if (mSetAiCfgCallback == null){
                            mSetAiCfgCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    // A successful save only logs; the view gets no success
                                    // callback, only the failure and timeout paths notify it.
                                    Log.d(TAG, "setAiCfg successCallback: ");
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    Log.d(TAG, "setAiCfg failCallback: ");
                                    mView.setAiDetectTypeFailed();
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    Log.d(TAG, "setAiCfg timeoutCallback: ");
                                    mView.setAiDetectTypeFailed();
                                }
                            };

                        }
                        // Registers for the set-AI-config reply on this channel; the result
                        // arrives in mSetAiCfgCallback.
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_AI_CFG, mGlobalChannel, mSetAiCfgCallback);
                    }
                }
            });
        }
    }
}
