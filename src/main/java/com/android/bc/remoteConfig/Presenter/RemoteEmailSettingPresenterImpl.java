/*
 * Loads, checks and tests the email settings of the device that is globally selected when the
 * presenter is built. loadEmailData posts a get request on the device and registers mGetCallback
 * under E_BC_CMD_GET_EMAIL; a success reply calls getEmailData, which reads the cached EmailInfo
 * from the device's remote manager into globalEmailInfo and hands it to the view. The emptiness
 * and change checks read globalEmailInfo without a null check, so they rely on getEmailData having
 * stored a non-null value (isEmailInfoNull reports this). isSenderAndRecipientDifferent also needs
 * the baseline taken by setEmailInfo. removeCallBack unregisters both lazily created delegates so
 * no late reply reaches the view.
 */
package com.android.bc.remoteConfig.Presenter;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.RemoteEmailSettingContract;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;

public class RemoteEmailSettingPresenterImpl implements RemoteEmailSettingContract.presenter
{
    private RemoteEmailSettingContract.View mView;
    protected Device mSelGlobalDevice;
    protected Channel mSelGlobalChannel;
    /**
     * The EmailInfo last returned by the device's remote manager; it stays unchanged when a read
     * fails or throws.
     */
    private EmailInfo globalEmailInfo;
    /**
     * Baseline for isSenderAndRecipientDifferent; it stays null until setEmailInfo is called.
     */
    private EmailInfo originalEmailInfo;
    /**
     * Each delegate is created on first use and then reused, so removeCallBack can unregister the
     * same instance that was added.
     */
    private ICallbackDelegate mGetCallback;
    private ICallbackDelegate mEmailTestCallback;

    /**
     * initData runs first, so the device and channel are fixed when the presenter is built; a
     * later change of the global selection is not seen.
     */
    public RemoteEmailSettingPresenterImpl(RemoteEmailSettingContract.View view)
    {
        initData();
        mView = view;
        mView.setPresenter(this);
    }

    private void initData()
    {
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }


    @Override
    public void getEmailData()
    {
        // The interval-support flag is read from the device before the fetch and passed along with
        // the data, so the view can decide whether to show the interval field.
        boolean isShowEmailInterval = mSelGlobalDevice.getIsSupportEmailIntervalSDK();

        // An exception from getting the remote manager or reading the info is reported as a load
        // failure, and globalEmailInfo keeps its previous value.
        try
        {
            globalEmailInfo = mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mView.onLoadFailed();
            return;
        }

        if (globalEmailInfo == null)
            mView.onLoadFailed();
        else
            mView.refreshViewAfterGetEmailData(globalEmailInfo, isShowEmailInterval);
    }

    @Override
    public void setEmailInfo(EmailInfo emailInfo)
    {
        // Stores a clone rather than the passed reference, so the baseline is a separate object
        // from the one given.
        originalEmailInfo = (EmailInfo) emailInfo.clone();
    }

    @Override
    public void testEmail(BC_CMD_E bcCmd,boolean isNeedCallback)
    {
        // The test runs only when a device is selected and it reports admin permission; otherwise
        // nothing reaches the view, and only the null case is logged.
        if (null == mSelGlobalDevice)
            Log.e(getClass().toString(),"null == mEditDevice || null == mSelGlobalDevice");
        else if (mSelGlobalDevice.getHasAdminPermission())
        {
            // The info is checked on the calling thread before posting; the posted task reads it
            // again rather than using this local.
            final EmailInfo editData = mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo();
            if ( null == editData)
            {
                Log.e(getClass().toString(),"(testEmailInfo) --- editData is null");
                return;
            }

            mSelGlobalDevice.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The device is opened inside the posted task; if it does not reach the open
                    // state, the task ends without notifying the view.
                    if (checkDeviceOpen(mSelGlobalDevice))
                    {
                        final EmailInfo editEmailInfo = mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo();

                        // An empty or non-numeric port string makes parseInt throw, so the port
                        // sent is 0; for example "25" sends 25, and "abc" sends 0.
                        int smtpProt = 0;
                        try
                        {
                            smtpProt = Integer.parseInt(editEmailInfo.getSMTPPort());
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Sends the fields of the cached configuration back to the device through
                        // the set-email call. The immediate return code decides whether a reply is
                        // awaited.
                        int ret = mSelGlobalDevice.remoteSetEmailCfgJni(
                                                                editEmailInfo.getIsEnableSSl(),
                                                                editEmailInfo.getSMTPServer(),
                                                                smtpProt,
                                                                editEmailInfo.getSenderAddress(),
                                                                editEmailInfo.getPassword(),
                                                                editEmailInfo.getRecAdd1(),
                                                                editEmailInfo.getRecAdd2(),
                                                                editEmailInfo.getRecAdd3(),
                                                                editEmailInfo.getAttachType(),
                                                                editEmailInfo.getInterval(),
                                                                true,editEmailInfo.getPictureAttachType(),
                                                                editEmailInfo.getSenderNickname());

                        Log.d(getClass().toString(),"send email test: ");

                        // An immediate failure is passed to the view with its code, and no
                        // callback is registered.
                        if (BC_RSP_CODE.isFailedNoCallback(ret))
                        {
                            Log.d(getClass().toString(),"send email test fail ");
                            mView.onEmailTestCallback(ret);
                        }
                        else
                        {
                            // When isNeedCallback is false, an accepted request ends here and the
                            // view is not notified.
                            if (isNeedCallback)
                            {
                                // All three outcomes forward bcRet to the view unchanged, so the
                                // view tells success from failure by the code alone.
                                if (null == mEmailTestCallback)
                                {
                                    mEmailTestCallback = new ICallbackDelegate() {
                                        @Override
                                        public void successCallback(Object obj, int bcRet) {
                                            Log.d(getClass().toString(),"email test successCallback ");
                                            mView.onEmailTestCallback(bcRet);
                                        }

                                        @Override
                                        public void failCallback(Object obj, int bcRet)
                                        {
                                            Log.d(getClass().toString(),"email test failCallback ");
                                            mView.onEmailTestCallback(bcRet);
                                        }

                                        @Override
                                        public void timeoutCallback(Object obj, int bcRet)
                                        {
                                            Log.d(getClass().toString(),"email test timeoutCallback ");
                                            mView.onEmailTestCallback(bcRet);
                                        }
                                    };
                                }
                                // 增加回调函数
                                UIHandler.getInstance().addCallback(bcCmd, mSelGlobalDevice, mEmailTestCallback,true,30);
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Unlike testEmail, this sends the get request without opening the device first or checking
     * admin permission.
     */
    @Override
    public void loadEmailData()
    {
        mSelGlobalDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                int ret = mSelGlobalDevice.remoteGetEmailCfgJni();

                if (BC_RSP_CODE.isFailedNoCallback(ret))
                {
                    Log.d(getClass().toString(),"getEmailInfo taskFailed: ");
                    mView.onLoadFailed();
                }
                else
                {
                    // On success, the delegate chains into getEmailData, which reads the freshly
                    // cached info and refreshes the view. Failure and timeout both end in
                    // onLoadFailed.
                    if (null == mGetCallback)
                    {
                        mGetCallback = new ICallbackDelegate()
                        {
                            @Override
                            public void successCallback(Object obj, int bcRet)
                            {
                                Log.d(getClass().toString(),"getEmailInfo successCallback: ");
                                getEmailData();
                            }

                            @Override
                            public void failCallback(Object obj, int bcRet)
                            {
                                Log.d(getClass().toString(),"getEmailInfo failCallback: ");
                                mView.onLoadFailed();
                            }

                            @Override
                            public void timeoutCallback(Object obj, int bcRet)
                            {
                                Log.d(getClass().toString(),"getEmailInfo timeoutCallback: ");
                                mView.onLoadFailed();
                            }
                        };
                    }
                    // The reply delegate is registered only after the request has been accepted
                    // without an immediate failure.
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_EMAIL,
                            mSelGlobalDevice,
                            mGetCallback);
                }
            }
        });
    }

    @Override
    public boolean haveSenderAndRecipient()
    {
        // True when the sender is set and at least one of the three recipients is set; for
        // example, sender "a@x" with recipients "", "b@y", "" gives true. TextUtils.isEmpty treats
        // null as empty.
        return !TextUtils.isEmpty(globalEmailInfo.getSenderAddress()) &&
               (!TextUtils.isEmpty(globalEmailInfo.getRecAdd1()) ||
                !TextUtils.isEmpty(globalEmailInfo.getRecAdd2()) ||
                !TextUtils.isEmpty(globalEmailInfo.getRecAdd3()));

    }

    @Override
    public boolean isSenderAndRecipientDifferent()
    {
        EmailInfo beforeInfo = originalEmailInfo;
        EmailInfo afterInfo = globalEmailInfo;
        // True when both infos exist and either the sender changed or some recipient changed to a
        // non-empty value. Clearing a recipient does not count: a recipient going from "b@y"
        // before to "" after makes that term false.
        return globalEmailInfo != null &&
                originalEmailInfo != null &&
                (!beforeInfo.getSenderAddress().equals(afterInfo.getSenderAddress()) ||
                        (!beforeInfo.getRecAdd1().equals(afterInfo.getRecAdd1()) && !afterInfo.getRecAdd1().equals("")) ||
                        (!beforeInfo.getRecAdd2().equals(afterInfo.getRecAdd2()) && !afterInfo.getRecAdd2().equals("")) ||
                        (!beforeInfo.getRecAdd3().equals(afterInfo.getRecAdd3()) && !afterInfo.getRecAdd3().equals("")));
    }

    @Override
    public boolean isEmailInfoNull()
    {
        return (null == globalEmailInfo);
    }

    /**
     * Both delegates are removed for the device, even if only one of them was ever created.
     */
    @Override
    public void removeCallBack()
    {
        // 移除获取邮件回调
        UIHandler.getInstance().removeCallback(mSelGlobalDevice,mGetCallback);
        // 移除邮件测试回调
        UIHandler.getInstance().removeCallback(mSelGlobalDevice,mEmailTestCallback);
    }

    @Override
    public boolean isServerEmpty()
    {
        // The SMTP server field counts as empty when it is null or "".
        return TextUtils.isEmpty(globalEmailInfo.getSMTPServer());
    }

    @Override
    public boolean isPortEmpty()
    {
        return TextUtils.isEmpty(globalEmailInfo.getSMTPPort());
    }

    @Override
    public boolean isSenderEmpty()
    {
        return TextUtils.isEmpty(globalEmailInfo.getSenderAddress());
    }

    /**
     * True only when all three recipient slots are null or empty, which is the opposite of the
     * recipient part of haveSenderAndRecipient.
     */
    @Override
    public boolean isRecipientEmpty()
    {
        return TextUtils.isEmpty(globalEmailInfo.getRecAdd1()) &&
                TextUtils.isEmpty(globalEmailInfo.getRecAdd2()) &&
                TextUtils.isEmpty(globalEmailInfo.getRecAdd3());
    }

    /**
     * Calls openDevice on every use, then reports success only when the state afterwards equals
     * OPEN_SUCCEED; a null device gives false.
     */
    private boolean checkDeviceOpen(Device device)
    {
        boolean isOpen = false;
        if (null != device)
        {
            device.openDevice();

            if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED)
                isOpen = true;
        }

        return isOpen;
    }
}
