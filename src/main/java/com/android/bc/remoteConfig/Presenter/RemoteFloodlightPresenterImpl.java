/*
 * Reads and writes a channel's floodlight task, which holds two flags: automatic on by alarm, and
 * automatic on by preview. Both operations build their reply delegate once, then pass a
 * DeviceCommand to mDevice.postAsync together with the command ID and the channel. sendCommand
 * issues the channel JNI call, onFail handles a device that could not be opened, and the delegate
 * receives the reply. The delegates and onFail handlers all call mView, which removePresenter sets
 * to null; removeCallback unregisters both delegates from the channel.
 */
package com.android.bc.remoteConfig.Presenter;

import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.RemoteFloodlightContract;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.Floodlight.FloodlightInfo;

public class RemoteFloodlightPresenterImpl implements RemoteFloodlightContract.Presenter
{
    private static final String TAG = "RemoteFloodlightPresenterImpl";
    private RemoteFloodlightContract.View mView;
    private Channel mChannel;
    private Device  mDevice;
    private ICallbackDelegate mGetFloodlightTaskCallback;
    private ICallbackDelegate mSetFloodlightTaskCallback;

    /**
     * The device and channel come from the caller and may be null; each operation checks them
     * before sending anything.
     */
    public RemoteFloodlightPresenterImpl(RemoteFloodlightContract.View view,Device device,Channel channel)
    {
        this.mView = view;
        this.mDevice = device;
        this.mChannel = channel;

        this.mView.setPresenter(this);
    }

    @Override
    public void loadDate()
    {
        // A missing device or channel is reported as a failed load with both flags false, and no
        // request is sent.
        if (mDevice == null || mChannel == null)
        {
            mView.loadFloodlightTaskFinish(false, false, false);
            return;
        }

        // The delegate reads the channel's state when the reply arrives, not when the request is
        // sent.
        if (null == mGetFloodlightTaskCallback)
        {
            mGetFloodlightTaskCallback = new ICallbackDelegate()
            {
                @Override
                public void successCallback(Object obj, int bcRet)
                {
                    Log.d(TAG,"loadDate successCallback: ");
                    // A success reply counts as a failure when the channel has no remote manager
                    // or no cached FloodlightInfo to read the result from.
                    if (mChannel.getChannelRemoteManager() == null ||
                        mChannel.getChannelRemoteManager().getFloodlightInfo() == null)
                    {
                        mView.loadFloodlightTaskFinish(false, false, false);
                        return;
                    }
                    // The alarm-auto and preview-auto flags come from the channel's cached info,
                    // which the get command is expected to have filled.
                    FloodlightInfo floodlightInfo = mChannel.getChannelRemoteManager().getFloodlightInfo();
                    // 加载成功，刷新界面UI
                    mView.loadFloodlightTaskFinish(true, floodlightInfo.getIsAlarmAuto(),
                            floodlightInfo.getIsAutoByPreview());
                }

                @Override
                public void failCallback(Object obj, int bcRet)
                {
                    Log.d(TAG,"loadDate failCallback: ");
                    mView.loadFloodlightTaskFinish(false, false, false);
                }

                @Override
                public void timeoutCallback(Object obj, int bcRet)
                {
                    Log.d(TAG,"loadDate timeoutCallback: ");
                    mView.loadFloodlightTaskFinish(false, false, false);
                }
            };
        }

        // 发送请求获取照明任务
        mDevice.postAsync(new Device.DeviceCommand()
                          {
                              // The JNI return code is handed back to postAsync, together with the
                              // command ID and delegate passed below.
                              @Override
                              public int sendCommand() {
                                  return mChannel.remoteGetFloodlightTaskJni();
                              }

                              // Called when the device could not be opened, so no reply will reach
                              // the delegate; the view gets the same all-false result as a failed
                              // load.
                              @Override
                              public  void onFail(BC_DEVICE_STATE_E deviceState,int rep)
                              {
                                  Log.d(TAG,"onFail:  open device fail");
                                  mView.loadFloodlightTaskFinish(false, false, false);

                              }
                          }, BC_CMD_E.E_BC_CMD_GET_FLOODLIGHT_TASK,
                mChannel, mGetFloodlightTaskCallback);

    }

    @Override
    public void removePresenter()
    {
        mView.setPresenter(null);
        mView = null;
    }

    @Override
    public void removeCallback()
    {
        UIHandler.getInstance().removeCallback(mChannel, mGetFloodlightTaskCallback);
        UIHandler.getInstance().removeCallback(mChannel, mSetFloodlightTaskCallback);
    }

    @Override
    public void setFloodlightTask(final boolean isAlarm,final boolean isPreview)
    {
        // A missing device or channel is reported through the load result, not through
        // setFloodlightFinish.
        if (mDevice == null || mChannel == null)
        {
            mView.loadFloodlightTaskFinish(false, false, false);
            return;
        }

        if (null == mSetFloodlightTaskCallback)
        {
            mSetFloodlightTaskCallback = new ICallbackDelegate()
            {
                @Override
                public void successCallback(Object obj, int bcRet)
                {
                    Log.d(TAG,"setFloodlightTask successCallback: ");
                    // On success, the written flags are copied into the channel's cached
                    // FloodlightInfo before the view is told. isPreview goes to the preview-auto
                    // flag and isAlarm goes to the task-open flag.
                    mChannel.getChannelRemoteManager().getFloodlightInfo().setIsAutoByPreview(isPreview);
                    mChannel.getChannelRemoteManager().getFloodlightInfo().setIsFloodlightTaskOpen(isAlarm);
                    mView.setFloodlightFinish(true);
                }

                @Override
                public void failCallback(Object obj, int bcRet)
                {
                    Log.d(TAG,"setFloodlightTask failCallback: ");
                    mView.setFloodlightFinish(false);
                }

                @Override
                public void timeoutCallback(Object obj, int bcRet)
                {
                    Log.d(TAG,"setFloodlightTask timeoutCallback: ");
                    mView.setFloodlightFinish(false);
                }
            };
        }

        // 发送请求设置照明任务
        mDevice.postAsync(new Device.DeviceCommand()
                          {
                              @Override
                              public int sendCommand() {
                                  // Both flags are sent in a single call; there is no way to
                                  // update only one of them.
                                  return mChannel.remoteSetFloodlightTaskJni(isAlarm, isPreview);
                              }

                              @Override
                              public void onFail(BC_DEVICE_STATE_E deviceState, int rep)
                              {
                                  Log.d(TAG,"onFail:  open device fail");
                                  mView.setFloodlightFinish(false);

                              }
                          }, BC_CMD_E.E_BC_CMD_SET_FLOODLIGHT_TASK,
                mChannel, mSetFloodlightTaskCallback);

    }

}
