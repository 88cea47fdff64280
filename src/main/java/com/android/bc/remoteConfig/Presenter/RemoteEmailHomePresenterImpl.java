/*
 * Drives the remote email settings screen for the device and channel that GlobalAppManager marks
 * as current. getEmailData opens the device and sorts it into PIR, motion, output or other. It
 * then posts the GET_EMAIL command plus the gets that type needs, and a MultiTaskStateMonitor
 * gathers their replies before one summary goes to the view. The type stored in mDeviceType then
 * decides which command setEmailSwitch sends and where getIsEmailSwitchOpen reads the switch, so
 * those need a successful getEmailData first. Saving and the test mail both go through
 * remoteSetEmailCfgJni, differing in a test flag, and removeCallback unregisters the reply
 * handlers kept in fields.
 */
package com.android.bc.remoteConfig.Presenter;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.BaseSaveCallback;
import com.android.bc.remoteConfig.Contract.RemoteEmailHomeContract;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteEmailHomePresenterImpl implements RemoteEmailHomeContract.presenter {
    private static final String TAG = "RemoteEmailHomePresenterImpl";
    /**
     * Values for mDeviceType, chosen by getDeviceType. As an int field it starts at 0, the
     * pirDevice value, until getEmailData's open succeeds and sets the real type; otherDevice
     * hides the switch and makes setEmailSwitch send nothing.
     */
    private static final int pirDevice = 0;
    private static final int mdDevice = 1;
    private static final int outputDevice = 2;
    private static final int otherDevice = -1;
    /**
     * Device and channel are read once, in the constructor, from GlobalAppManager; a later change
     * of the current selection does not reach this presenter.
     */
    private Channel mSelGlobalChannel;
    private Device mSelGlobalDevice;
    private int mDeviceType;
    private RemoteEmailHomeContract.view mView;
    /**
     * Baseline for isDataChanged: a clone taken when a load finishes, and partly refreshed by
     * sendEmailTest before a test mail.
     */
    private EmailInfo mOriginalEmailInfo; // 模型。获取最新邮件配置时克隆的原始邮件配置
    /**
     * Refers to whatever the device remote manager returned at load time, not to a copy, and is
     * the "after" side of isDataChanged.
     */
    private EmailInfo mGlobalEmailInfo; // 模型。获取得到的邮件配置
    private MultiTaskStateMonitor mMultiTaskStateMonitor; // 多任务监控器
    /**
     * Reply handlers are kept in fields so the next request or removeCallback can unregister them
     * from UIHandler. The email, RF, email task and motion get handlers are built once and reused;
     * the email-enable get and the set handlers are rebuilt on each request.
     */
    private BaseSaveCallback mEmailTestCallback;
    private BaseSaveCallback mSaveEmailInfoCallback;
    private ICallbackDelegate mGetEmailInfoCallback;
    private ICallbackDelegate mGetRfDataCallback;
    private ICallbackDelegate mGetEmailTaskCallback;
    private ICallbackDelegate mGetMotionCallback;
    private ICallbackDelegate mSetEmailEnableInfoCallback;
    private ICallbackDelegate mGetEmailEnableCallback;
    private BaseSaveCallback mSetRfCallback;
    private ICallbackDelegate mSetMotionCallback;
    private ICallbackDelegate mSetEmailTaskCallback;

    /**
     * Only captures the selection and creates the monitor; no command goes out until getEmailData.
     */
    public RemoteEmailHomePresenterImpl() {
        initDeviceAndChannel();
        mMultiTaskStateMonitor = new MultiTaskStateMonitor();
    }

    private void initDeviceAndChannel() {
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    @Override
    public void setView(RemoteEmailHomeContract.view view) {
        mView = view;
    }

    /**
     * 获取所有的数据：
     * 公共：get邮件配置
     * pir：get邮件按钮信息
     * md：get邮件按钮信息
     */
    @Override
    public void getEmailData() {
        mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                // The type is worked out again on each successful open and kept for setEmailSwitch
                // and the getters.
                mDeviceType = getDeviceType();
                // Each id added to taskList matches a get posted beside it, and that get reports
                // back to the monitor under the same id, so both must change together. For example
                // an output device that supports email enable lists GET_EMAIL, GET_EMAIL_TASK and
                // GET_EMAIL_ENABLE, while an other device lists only GET_EMAIL.
                ArrayList<Integer> taskList = new ArrayList<>();
                taskList.add(BC_CMD_E.E_BC_CMD_GET_EMAIL.getValue()); // 获取邮件配置任务
                getEmailInfo();
                if (mDeviceType == pirDevice) {
                    taskList.add(BC_CMD_E.E_BC_CMD_GET_RF_CFG.getValue());
                    getPirEmailButtonInfo();
                } else if (mDeviceType == mdDevice) {
                    taskList.add(BC_CMD_E.E_BC_CMD_GET_MOTION.getValue());
                    getMdEmailButtonInfo();
                } else if (mDeviceType == outputDevice) {
                    taskList.add(BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK.getValue());
                    getEmailTaskInfo();

                    // add GET_EMAIL_ENABLE
                    if (mSelGlobalDevice.isSupportEmailEnable()) {
                        taskList.add(BC_CMD_E.E_BC_CMD_GET_EMAIL_ENABLE.getValue());
                        getEmailEnableInfo(); //get email enable
                    }
                }
                // 监听任务数量
                mMultiTaskStateMonitor.setMonitorMulTasks(taskList, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                    @Override
                    public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                        // Cached results are read only when every listed task succeeded; otherwise
                        // the view gets loadDataFailed and mGlobalEmailInfo and mOriginalEmailInfo
                        // keep their previous values.
                        if (isAllSuccess) {
                            // 1.是否显示邮件开关
                            boolean isShowEmailSwitchButton = (otherDevice != mDeviceType);
                            // 2.邮件开关是打开还是关闭
                            boolean isEmailSwitchOpen = false;
                            // 3.是否显示邮件时间段（目前只有output设备才显示）
                            boolean isShowEmailSchedule = (outputDevice == mDeviceType);
                            // 4.发件人地址
                            String senderAddress = null;
                            // 5.收件人地址1
                            String recAdd1 = null;
                            // 6.收件人地址2
                            String recAdd2 = null;
                            // 7.收件人地址3
                            String recAdd3 = null;
                            // 8.邮件发送间隔
                            String emailInterval = null;
                            // 9.是否显示邮件间隔
                            boolean isShowEmailInterval = mSelGlobalDevice.getIsSupportEmailIntervalSDK();

                            // The switch state comes from a different source per type: the device
                            // RF detector, the channel motion detector, or, for output devices, the
                            // device email-enable flag where it is supported (set with
                            // SET_EMAIL_ENABLE), else the channel email task.
                            // For otherDevice it stays false.
                            if (mDeviceType == pirDevice) {
                                isEmailSwitchOpen = mSelGlobalDevice.getRFDetector().getIsSendEmail();
                            } else if (mDeviceType == mdDevice) {
                                isEmailSwitchOpen = mSelGlobalChannel.getChannelRemoteManager()
                                        .getMDDetector().getIsSendEmail();
                            } else if (mDeviceType == outputDevice) {
                                isEmailSwitchOpen = mSelGlobalDevice.isSupportEmailEnable() ? mSelGlobalDevice.isEmailEnable()
                                        : mSelGlobalChannel.getChannelRemoteManager().getEmailTaskInfo().getIsEnable();
                            }
                            // The email config is read from the device remote manager after
                            // GET_EMAIL succeeded. If it is null, the address strings and interval
                            // stay null and mOriginalEmailInfo is not replaced, so isDataChanged
                            // keeps comparing against any earlier clone.
                            mGlobalEmailInfo = mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo();
                            if (mGlobalEmailInfo != null) {
                                senderAddress = mGlobalEmailInfo.getSenderAddress();
                                recAdd1 = mGlobalEmailInfo.getRecAdd1();
                                recAdd2 = mGlobalEmailInfo.getRecAdd2();
                                recAdd3 = mGlobalEmailInfo.getRecAdd3();
                                emailInterval = DeviceRemoteManager.getEmailIntervalString(mGlobalEmailInfo.getInterval());
                                // The clone is the unedited snapshot that isDataChanged later
                                // compares with mGlobalEmailInfo.
                                mOriginalEmailInfo = (EmailInfo) mGlobalEmailInfo.clone();
                            }
                            // getEmailContentString returns null when emailInfo is null, so the
                            // view then receives null attachment text.
                            EmailInfo emailInfo = mGlobalEmailInfo;
                            // The final argument tells the view whether the device is an IPC.
                            mView.loadDataSuccessfully(isShowEmailSwitchButton, isEmailSwitchOpen, isShowEmailSchedule,
                                    senderAddress, recAdd1, recAdd2, recAdd3, getEmailContentString(emailInfo),
                                    isShowEmailInterval, emailInterval, mSelGlobalDevice.getIsIPCDevice());
                        } else {
                            mView.loadDataFailed();
                        }
                    }
                });
            }

            @Override
            public void onError(int reason) {
                mView.loadDataFailed();
            }

            @Override
            public void onWrongPassword() {
                mView.loadDataFailed();
            }
        });
    }

    /**
     * 获取邮箱开关信息
     */
    private void getEmailEnableInfo() {
        // 覆写回调
        mGetEmailEnableCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                // Success only ticks the task off; the enable value itself is read with
                // isEmailEnable once all tasks finish.
                mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_EMAIL_ENABLE.getValue());
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_EMAIL_ENABLE.getValue());
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                // Timeouts here go to taskTimeout, while the other get handlers in this presenter
                // map a timeout to taskFailed.
                mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_GET_EMAIL_ENABLE.getValue());
            }
        };
        // 发送命令
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // postAsync sends this command and, going by its arguments, ties the
                // GET_EMAIL_ENABLE reply to the handler built above; onFail below counts the task
                // as failed.
                return mSelGlobalDevice.remoteGetEmailEnableInfoJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_EMAIL_ENABLE.getValue());
            }
        }, BC_CMD_E.E_BC_CMD_GET_EMAIL_ENABLE, mGetEmailEnableCallback);
    }

    @Override
    public void setEmailSwitch(final boolean switchValue) {
        // Answers reach the view as (value, true) on success or (!value, false) on failure, which
        // puts the switch back. An otherDevice type matches no branch, so nothing is sent and the
        // view gets no answer.
        mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                if (mDeviceType == pirDevice) {
                    setIsSendPirEmail(switchValue);
                } else if (mDeviceType == mdDevice) {
                    setIsSendMdEmail(switchValue);
                } else if (mDeviceType == outputDevice) {
                    // Output devices that support email enable use the device-wide
                    // SET_EMAIL_ENABLE; others rewrite the channel email task with only its enable
                    // flag changed.
                    if (mSelGlobalDevice.isSupportEmailEnable()) {
                        setEmailEnableInfo(switchValue);  //set e_bc_cmd_set_email_enable
                    } else {
                        setEmailTaskInfo(switchValue);
                    }
                }
            }

            @Override
            public void onError(int reason) {
                // Opening the device failed, so the switch is returned to its previous position.
                mView.setUiAfterSetEmailSwitch(!switchValue, false);
            }

            @Override
            public void onWrongPassword() {
                mView.setUiAfterSetEmailSwitch(!switchValue, false);
            }
        });
    }

    /**
     * set e_bc_cmd_set_email_enable
     */
    private void setEmailEnableInfo(final boolean switchValue) {
        // Built before the command is posted and handed to postAsync together with
        // SET_EMAIL_ENABLE.
        mSetEmailEnableInfoCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                mSelGlobalDevice.setIsEmailEnable(switchValue);
                mView.setUiAfterSetEmailSwitch(switchValue, true);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                mView.setUiAfterSetEmailSwitch(!switchValue, false);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                mView.setUiAfterSetEmailSwitch(!switchValue, false);
            }
        };
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // The local email-enable flag is written only after the device confirms. The fail
                // and timeout paths below only update the view. getIsEmailSwitchOpen reads this
                // flag for new NVRs.
                return mSelGlobalDevice.remoteSetEmailEnableInfoJni(switchValue);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                mView.setUiAfterSetEmailSwitch(!switchValue, false);
            }
        }, BC_CMD_E.E_BC_CMD_SET_EMAIL_ENABLE, mSetEmailEnableInfoCallback);
    }

    private void setEmailTaskInfo(final boolean state) {

        // Without a channel there is nothing to send; the method logs and returns without telling
        // the view.
        if (mSelGlobalChannel == null) {
            Log.e(getClass().getName(), "(onClick) --- mEditChannel or mSelGlobalChannel is null");
            return;
        }

        // The task info cached for the channel supplies the schedule, so the command rewrites the
        // same timetable and only the enable flag changes. If nothing is cached, the switch is put
        // back at once.
        final EmailTaskInfo emailTaskInfo = mSelGlobalChannel.getChannelRemoteManager().getEmailTaskInfo();

        if (emailTaskInfo == null) {
            mView.setUiAfterSetEmailSwitch(!state, false);
            Log.e(getClass().toString(), "(onClick) --- emailTaskInfo is null");
            return;
        }

        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // The return code is checked right away: isFailedNoCallback decides between
                // reverting now and waiting for a reply through a registered handler.
                int ret = mSelGlobalChannel.remoteSetEmailTaskInfoJni(state, emailTaskInfo.getTimeTable());

                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mView.setUiAfterSetEmailSwitch(!state, false);
                } else {
                    // Any handler from an earlier toggle is unregistered before the new one is
                    // registered for SET_EMAIL_TASK on this channel.
                    UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetEmailTaskCallback);

                    mSetEmailTaskCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            // The cached task changes only after the device confirms, so
                            // getIsEmailSwitchOpen reads the confirmed state.
                            mSelGlobalChannel.getChannelRemoteManager().getEmailTaskInfo().setIsEnable(state);
                            mView.setUiAfterSetEmailSwitch(state, true);
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {
                            mView.setUiAfterSetEmailSwitch(!state, false);
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {
                            mView.setUiAfterSetEmailSwitch(!state, false);
                        }
                    };

                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_EMAIL_TASK, mSelGlobalChannel, mSetEmailTaskCallback);
                }
            }
        });
    }

    /**
     * Sends the whole RF alarm config back, taken field by field from the cached RFDetector, with
     * only the email flag replaced by state.
     */
    private void setIsSendPirEmail(final boolean state) {
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                RFDetector tempRfDetector = mSelGlobalDevice.getRFDetector();

                int ret = mSelGlobalDevice.remoteSetRfAlarmCfgJni(tempRfDetector.isCopyTo(),
                        tempRfDetector.getRfId(), tempRfDetector.getIsEnable(),
                        tempRfDetector.getInvalid(),
                        tempRfDetector.getIsAudioWarning(),
                        tempRfDetector.getIsSendPush(),
                        state,                      // 邮件
                        tempRfDetector.getIsRecord(),
                        tempRfDetector.getTimeTable(),
                        tempRfDetector.getSensitivityMode(),
                        tempRfDetector.getSensitivityValue(),
                        tempRfDetector.isReduceFalseAlarm()
                );

                // A send rejected by isFailedNoCallback reverts the switch now. Otherwise the old
                // RF handler is dropped and a new one is registered on the device for SET_RF_CFG.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mView.setUiAfterSetEmailSwitch(!state, false);
                } else {
                    UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSetRfCallback);

                    mSetRfCallback = new BaseSaveCallback() {
                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            // On success the cached detector gets the new flag and the device is
                            // written to the database through updateDeviceInDB, a step the motion
                            // and email task paths do not take.
                            mSelGlobalDevice.getRFDetector().setIsSendEmail(state);
                            GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);
                            mView.setUiAfterSetEmailSwitch(state, true);
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {
                            mView.setUiAfterSetEmailSwitch(!state, false);
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {
                            mView.setUiAfterSetEmailSwitch(!state, false);
                        }
                    };

                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_RF_CFG, mSelGlobalDevice, mSetRfCallback);
                }
            }
        });
    }

    /**
     * Resends the channel's full motion config from the cached MDetector with only the email flag
     * replaced. If the manager, the detector or its sensitivity list is missing, the runnable
     * returns without telling the view.
     */
    private void setIsSendMdEmail(final boolean state) {
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // 获取ChannelRemoteManager
                if (null == mSelGlobalChannel.getChannelRemoteManager()) {
                    return;
                }
                // 获取MDDetector
                MDetector detector = mSelGlobalChannel.getChannelRemoteManager().getMDDetector();
                if (null == detector || null == detector.getSensitivities()) {
                    return;
                }
                // The sensitivity periods are split into four parallel arrays, one slot per
                // period, so the list has room for at most four entries. With two periods, slots 0
                // and 1 are filled and slots 2 and 3 stay 0.
                int[] sh = new int[4];
                int[] sm = new int[4];
                int[] eh = new int[4];
                int[] em = new int[4];
                int[] sen = new int[4];

                for (int i = 0; i < detector.getSensitivities().size(); i++) {
                    sh[i] = detector.getSensitivities().get(i).getStartHour();
                    sm[i] = detector.getSensitivities().get(i).getStartMin();
                    eh[i] = detector.getSensitivities().get(i).getEndHour();
                    em[i] = detector.getSensitivities().get(i).getEndMin();
                    sen[i] = detector.getSensitivities().get(i).getSensitivity();
                }

                int ret = mSelGlobalChannel.remoteSetMotionJni(detector.getIsEnable(),
                        sh, sm, eh, em, sen,
                        detector.getTimeTable(),
                        detector.getRecordChannels(),
                        state,
                        detector.getIsAudioWarning(),
                        detector.getIsSendPush(),
                        detector.getUsePIR());
                Log.d(getClass().toString(), "run:state = " + state);
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mView.setUiAfterSetEmailSwitch(!state, false);
                } else {
                    // The motion set handler is keyed by the channel, the same key removeCallback
                    // uses for it.
                    UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetMotionCallback);

                    mSetMotionCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            // The cached detector changes only on success, which keeps
                            // getIsEmailSwitchOpen in line with the device.
                            mSelGlobalChannel.getChannelRemoteManager().getMDDetector().setIsSendEmail(state);
                            mView.setUiAfterSetEmailSwitch(state, true);
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {
                            mView.setUiAfterSetEmailSwitch(!state, false);
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {
                            mView.setUiAfterSetEmailSwitch(!state, false);
                        }
                    };

                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_MOTION, mSelGlobalChannel, mSetMotionCallback);
                }
            }
        });
    }

    /**
     * True when there is no manager or no email config, or when the sender and all three
     * recipients are empty. A config with an empty sender but recipient 2 set gives false.
     */
    @Override
    public boolean isSenderAndRecipientNull() {
        return ((mSelGlobalDevice.getDeviceRemoteManager() == null || mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo() == null)
                || (TextUtils.isEmpty(mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo().getSenderAddress())
                && TextUtils.isEmpty(mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo().getRecAdd1())
                && TextUtils.isEmpty(mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo().getRecAdd2())
                && TextUtils.isEmpty(mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo().getRecAdd3())));

    }

    /**
     * New NVRs decide by the device's email-enable support alone; other devices show the switch
     * for every type except otherDevice.
     */
    @Override
    public boolean getIsShowEmailSwitch() {
        // 是否显示邮件开关
        if (mSelGlobalDevice.isNewNvr()) {
            return mSelGlobalDevice.isSupportEmailEnable();
        } else {
            return otherDevice != mDeviceType;
        }
    }

    /**
     * New NVRs show the schedule when email tasks are supported; other devices show it only for
     * the output type.
     */
    @Override
    public boolean getIsShowEmailSchedule() {
        // 是否显示邮件时间段（目前只有output设备才显示）
        if (mSelGlobalDevice.isNewNvr()) {
            return mSelGlobalDevice.isSupportEmailTask();
        } else {
            return outputDevice == mDeviceType;
        }
    }

    @Override
    public boolean isShowEmailInterval() {
        return mSelGlobalDevice.getIsSupportEmailIntervalSDK();
    }

    /**
     * Reads the live config from the device remote manager on each call, with no null check, so it
     * is meant for use after GET_EMAIL has filled it. The emptiness checks below all go through
     * it.
     */
    @Override
    public EmailInfo getEmailBean() {
        return mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo();
    }

    /**
     * Maps the attachment settings to a display string. Any unknown attach type falls back to the
     * no-attachment text, and for pictures the picture attachment type picks between picture only
     * and picture with text.
     */
    @Override
    public String getEmailContentString(EmailInfo emailInfo) {
        if (null == emailInfo) {
            return null;
        }
        int attachType = emailInfo.getAttachType();
        int resId;
        if (attachType == EmailInfo.EMAIL_ATTACH_TYPE_NO) {
            resId = R.string.email_attach_page_no_attach_item;
        } else if (EmailInfo.EMAIL_ATTACH_TYPE_VIDEO == attachType) {
            resId = R.string.email_attach_page_attach_video_item;
        } else if (EmailInfo.EMAIL_ATTACH_TYPE_PICTURE == attachType) {
            if (emailInfo.getPictureAttachType() == EmailInfo.EMAIL_ATTACHMENT_PIC_WITHOUT_TEXT) {
                resId = R.string.email_attach_page_attach_picture_item;
            } else {
                resId = R.string.email_attach_page_attach_picture_and_text_item;
            }
        } else {
            resId = R.string.email_attach_page_no_attach_item;
        }
        return Utility.getResString(resId);
    }

    @Override
    public Device getSelDevice() {
        return mSelGlobalDevice;
    }

    /**
     * The port string is parsed before anything is sent; a non-numeric, empty or null value makes
     * parseInt throw, which is caught and reported as saveEmailInfoFailed.
     */
    @Override
    public void setEmailInfo(final EmailInfo tempEmailInfo) {
        final int smptPort;
        try {
            smptPort = Integer.parseInt(tempEmailInfo.getSMTPPort());
        } catch (Exception e) {
            e.printStackTrace();
            mView.saveEmailInfoFailed();
            return;
        }

        // The previous save handler is unregistered so only the new one answers this SET_EMAIL.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSaveEmailInfoCallback);
        mSaveEmailInfoCallback = new BaseSaveCallback() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                Log.d(getClass().toString(), "(successCallback) --- setEmailInfo");
                // On success only the attachment type, picture attachment type and interval are
                // copied into the cached config; the addresses and server fields are not copied
                // here.
                getEmailBean().setAttachType(tempEmailInfo.getAttachType());
                getEmailBean().setPictureAttachType(tempEmailInfo.getPictureAttachType());
                getEmailBean().setInterval(tempEmailInfo.getInterval());

                mView.saveEmailInfoSuccessfully();
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                mView.saveEmailInfoFailed();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                mView.saveEmailInfoFailed();
            }
        };

        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // The eleventh argument is false here and true in sendEmailTest; both calls pass
                // the same list of fields.
                return mSelGlobalDevice.remoteSetEmailCfgJni(tempEmailInfo.getIsEnableSSl(),
                        tempEmailInfo.getSMTPServer(), smptPort, tempEmailInfo.getSenderAddress(),
                        tempEmailInfo.getPassword(), tempEmailInfo.getRecAdd1(),
                        tempEmailInfo.getRecAdd2(), tempEmailInfo.getRecAdd3(),
                        tempEmailInfo.getAttachType(), tempEmailInfo.getInterval(),
                        false, tempEmailInfo.getPictureAttachType(), tempEmailInfo.getSenderNickname());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                mView.saveEmailInfoFailed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_EMAIL, mSelGlobalDevice, mSaveEmailInfoCallback);
    }

    /**
     * Reads only cached state and sends no request. New NVRs are checked first and use the device
     * email-enable flag whatever mDeviceType is; an otherDevice gives false.
     */
    @Override
    public boolean getIsEmailSwitchOpen() {
        boolean isEmailSwitchOpen = false;
        if (mSelGlobalDevice.isNewNvr()) {
            isEmailSwitchOpen = mSelGlobalDevice.isEmailEnable();
        } else if (mDeviceType == pirDevice) {
            isEmailSwitchOpen = mSelGlobalDevice.getRFDetector().getIsSendEmail();
        } else if (mDeviceType == mdDevice) {
            isEmailSwitchOpen = mSelGlobalChannel.getChannelRemoteManager().getMDDetector().getIsSendEmail();
        } else if (mDeviceType == outputDevice) {
            isEmailSwitchOpen = mSelGlobalChannel.getChannelRemoteManager().getEmailTaskInfo().getIsEnable();
        }
        return isEmailSwitchOpen;
    }

    @Override
    public boolean getIsPirDevice() {
        return mDeviceType == pirDevice;
    }

    @Override
    public void removeCallback() {
        // The monitor is reset, then every callback this presenter may hold is unregistered. Email
        // task, motion get, motion set and email task set are keyed by the channel; the rest are
        // keyed by the device.
        mMultiTaskStateMonitor.init();

        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetEmailInfoCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetRfDataCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetEmailTaskCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetMotionCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSetRfCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetMotionCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetEmailTaskCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSaveEmailInfoCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mEmailTestCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetEmailEnableCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSetEmailEnableInfoCallback);
    }

    /**
     * Before the test, the sender, password, SSL, port, server and recipient fields of the loaded
     * config are copied into the baseline, so isDataChanged no longer reports those fields as
     * changed. Attachment type, interval and nickname are not copied.
     */
    @Override
    public void sendEmailTest() {
        if (mGlobalEmailInfo != null && mOriginalEmailInfo != null) {
            mOriginalEmailInfo.setSenderAddress(mGlobalEmailInfo.getSenderAddress());
            mOriginalEmailInfo.setPassword(mGlobalEmailInfo.getPassword());
            mOriginalEmailInfo.setIsEnableSSl(mGlobalEmailInfo.getIsEnableSSl());
            mOriginalEmailInfo.setSMTPPort(mGlobalEmailInfo.getSMTPPort());
            mOriginalEmailInfo.setSMTPServer(mGlobalEmailInfo.getSMTPServer());
            mOriginalEmailInfo.setRecAdd1(mGlobalEmailInfo.getRecAdd1());
            mOriginalEmailInfo.setRecAdd2(mGlobalEmailInfo.getRecAdd2());
            mOriginalEmailInfo.setRecAdd3(mGlobalEmailInfo.getRecAdd3());
        }

        final EmailInfo info = getEmailBean();

        // A port that does not parse ends the test with onEmailTestCallback(false, 0) and sends
        // nothing.
        final int smptPort;
        try {
            smptPort = Integer.parseInt(info.getSMTPPort());
        } catch (Exception e) {
            e.printStackTrace();
            mView.onEmailTestCallback(false, 0);
            Log.d(TAG, "smptPort error: sendEmailTest");
            return;
        }
        // The earlier test handler is unregistered before the new one is passed to postAsync.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mEmailTestCallback);
        mEmailTestCallback = new BaseSaveCallback() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                mView.onEmailTestCallback(true, ret);
                Log.d(TAG, "successCallback: sendEmailTest");
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                mView.onEmailTestCallback(false, ret);
                Log.d(TAG, "failCallback: sendEmailTest");
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                mView.onEmailTestCallback(false, ret);
                Log.d(TAG, "timeoutCallback: sendEmailTest");
            }
        };

        // The test sends the current config from getEmailBean with the test flag set to true,
        // under the EMAILTEST command, with the extra arguments 30 and true passed to postAsync.
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalDevice.remoteSetEmailCfgJni(info.getIsEnableSSl(), info.getSMTPServer(),
                        smptPort, info.getSenderAddress(),
                        info.getPassword(), info.getRecAdd1(),
                        info.getRecAdd2(), info.getRecAdd3(),
                        info.getAttachType(), info.getInterval(),
                        true, info.getPictureAttachType(), info.getSenderNickname());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                mView.onEmailTestCallback(false, rep);
            }
        }, BC_CMD_E.E_BC_CMD_EMAILTEST, mSelGlobalDevice, mEmailTestCallback, 30, true);
    }

    @Override
    public boolean isSenderEmpty() {
        return TextUtils.isEmpty(getEmailBean().getSenderAddress());
    }

    @Override
    public boolean isServerEmpty() {
        return TextUtils.isEmpty(getEmailBean().getSMTPServer());
    }

    @Override
    public boolean isPortEmpty() {
        return TextUtils.isEmpty(getEmailBean().getSMTPPort());
    }

    /**
     * True only when all three recipient slots are empty; one filled slot is enough for false.
     */
    @Override
    public boolean isRecipientEmpty() {
        return TextUtils.isEmpty(getEmailBean().getRecAdd1()) && TextUtils.isEmpty(getEmailBean().getRecAdd2())
                && TextUtils.isEmpty(getEmailBean().getRecAdd3());
    }

    @Override
    public boolean isEmailInfoNull() {
        return mGlobalEmailInfo == null;
    }

    /**
     * Uses mGlobalEmailInfo without a null check, so isEmailInfoNull must be false first. True
     * needs a sender and at least one recipient; a sender plus recipient 3 alone gives true.
     */
    @Override
    public boolean haveSenderAndRecipient() {
        return !TextUtils.isEmpty(mGlobalEmailInfo.getSenderAddress()) &&
                (!TextUtils.isEmpty(mGlobalEmailInfo.getRecAdd1()) || !TextUtils.isEmpty(mGlobalEmailInfo.getRecAdd2()) || !TextUtils.isEmpty(mGlobalEmailInfo.getRecAdd3()));
    }

    /**
     * Only null counts as missing here; an empty server or port string gives false.
     */
    @Override
    public boolean isEmailServerNull() {
        return mGlobalEmailInfo.getIsEnableSSl() == null ||
                mGlobalEmailInfo.getSMTPServer() == null ||
                mGlobalEmailInfo.getSMTPPort() == null;
    }

    /**
     * Compares eight fields of the baseline clone with the loaded config: sender, three
     * recipients, server, port, SSL and password. If either side is null the result is false. The
     * baseline values call equals, so they must be non-null. Changes to attachment type, interval
     * or nickname are not seen.
     */
    @Override
    public boolean isDataChanged() {
        EmailInfo beforeInfo = mOriginalEmailInfo;
        EmailInfo afterInfo = mGlobalEmailInfo;
        boolean isChanged = beforeInfo != null && afterInfo != null && (!beforeInfo.getSenderAddress().equals(afterInfo.getSenderAddress())
                || !beforeInfo.getRecAdd1().equals(afterInfo.getRecAdd1()) ||
                !beforeInfo.getRecAdd2().equals(afterInfo.getRecAdd2()) ||
                !beforeInfo.getRecAdd3().equals(afterInfo.getRecAdd3()) ||
                !beforeInfo.getSMTPServer().equals(afterInfo.getSMTPServer()) ||
                !beforeInfo.getSMTPPort().equals(afterInfo.getSMTPPort()) ||
                !beforeInfo.getIsEnableSSl().equals(afterInfo.getIsEnableSSl()) ||
                !beforeInfo.getPassword().equals(afterInfo.getPassword()));
        return isChanged;
    }

    /**
     * A non-zero XML version in the cached email task marks the newer schedule format; a missing
     * channel, manager or task gives false.
     */
    @Override
    public boolean getIsNewScheduleVersion() {
        if (mSelGlobalChannel != null && mSelGlobalChannel.getChannelRemoteManager() != null) {
            if (mSelGlobalChannel.getChannelRemoteManager().getEmailTaskInfo() != null) {
                return mSelGlobalChannel.getChannelRemoteManager().getEmailTaskInfo().getXmlVer() != 0;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public boolean isSupportAi() {
        // Without a selected channel, AI support is reported as false.
        if (mSelGlobalChannel != null) {
            return mSelGlobalChannel.getIsSupportAi();
        }
        return false;
    }

    @Override
    public boolean isnNewNvr() {
        return mSelGlobalDevice.isNewNvr();
    }

    @Override
    public String getChannelName() {
        return mSelGlobalChannel.getChannelName();
    }


    /**
     * 获取email task
     */
    private void getEmailTaskInfo() {
        // Sends the channel's GET_EMAIL_TASK. A send that isFailedNoCallback rejects counts as
        // failed at once; otherwise the handler, built on first use and reused later, is
        // registered for the channel's reply and reports to the monitor.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalChannel.remoteGetEmailTaskInfoJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK.getValue());
                } else {
                    if (mGetEmailTaskCallback == null) {
                        mGetEmailTaskCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "getEmailTaskInfo successCallback: ");
                                mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK.getValue());
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "getEmailTaskInfo failCallback: ");
                                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "getEmailTaskInfo timeoutCallback: ");
                                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK.getValue());
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK,
                            mSelGlobalChannel, mGetEmailTaskCallback);
                }
            }
        });
    }

    /**
     * 获取MD邮件按钮信息
     */
    private void getMdEmailButtonInfo() {
        // Same pattern for GET_MOTION on the channel; the finish listener later reads the
        // MDetector from the channel remote manager.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalChannel.remoteGetMotionJni();

                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_MOTION.getValue());
                } else {
                    if (mGetMotionCallback == null) {
                        mGetMotionCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_MOTION.getValue());
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_MOTION.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_MOTION.getValue());
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_MOTION, mSelGlobalChannel, mGetMotionCallback);
                }
            }
        });
    }

    /**
     * 获取PIR邮件按钮信息
     */
    private void getPirEmailButtonInfo() {
        // Same pattern for GET_RF_CFG, but the handler is registered on the device rather than the
        // channel.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalDevice.remoteGetRfAlarmCfgJni(0);

                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_RF_CFG.getValue());
                } else {
                    if (mGetRfDataCallback == null) {
                        mGetRfDataCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_RF_CFG.getValue());
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_RF_CFG.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_RF_CFG.getValue());
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_RF_CFG, mSelGlobalDevice, mGetRfDataCallback);
                }
            }
        });
    }

    /**
     * 获取邮件信息
     */
    private void getEmailInfo() {
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // GET_EMAIL is added to taskList for every device type, so this result decides
                // every load.
                int ret = mSelGlobalDevice.remoteGetEmailCfgJni();

                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_EMAIL.getValue());
                } else {
                    // 获取邮件的命令成功才设置回调，否则就认为失败了，计入监测容器
                    if (mGetEmailInfoCallback == null) {
                        mGetEmailInfoCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "getEmailInfo successCallback: ");
                                mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_EMAIL.getValue());
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "getEmailInfo failCallback: ");
                                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_EMAIL.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "getEmailInfo timeoutCallback: ");
                                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_EMAIL.getValue());
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_EMAIL, mSelGlobalDevice, mGetEmailInfoCallback);
                }
            }
        });
    }

    /**
     * 获取是什么设备
     */
    private int getDeviceType() {
        // The checks run in a fixed order, so PIR support wins over motion and email tasks. For
        // example, an IPC with motion and email task support but no PIR config is not a motion
        // device, because isMdDevice excludes IPCs with email tasks, and so it becomes
        // outputDevice.
        if (mSelGlobalDevice.getIsSupportPirCfg()) {
            return pirDevice;
        } else if (isMdDevice()) {
            return mdDevice;
        } else if (mSelGlobalDevice.isSupportEmailTask()
                && (mSelGlobalDevice.getIsIPCDevice() || mSelGlobalDevice.isNewNvr())) {
            return outputDevice;
        } else {
            return otherDevice;
        }
    }

    /**
     * 是否作为MD设备（需支持移动侦测）：1.不支持邮件任务的IPC 2.非IPC且非新NVR的设备
     */
    private boolean isMdDevice() {
        boolean isShowMDSettings = false;
        // 支持移动侦测
        if (mSelGlobalChannel.getIsSupportMotion()) {
            // IPC
            if (mSelGlobalDevice.getIsIPCDevice()) {
                isShowMDSettings = !mSelGlobalDevice.isSupportEmailTask();
            } else {
                // New NVR
                isShowMDSettings = !mSelGlobalDevice.isNewNvr();
            }
        } else {
            isShowMDSettings = false;
        }
        return isShowMDSettings;
    }
}
