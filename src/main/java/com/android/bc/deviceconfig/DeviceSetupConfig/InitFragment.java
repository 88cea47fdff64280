/*
 * Opens the device passed in the fragment arguments, fetches the data the setup wizard needs, and
 * then moves on to the first wizard page. getData opens the device on the device's own queue and
 * polls every 2 seconds, up to five times, for ability data. It then builds taskIdList from the
 * device's features, registers that list with mMultiTaskStateMonitor, and sends one request per
 * id. Each request's callback reports success, failure or timeout to the monitor and advances the
 * progress bar. When every task has succeeded, the monitor's listener builds the ordered page list
 * and opens its first page. On any failure, setIsFailed shows the retry and cancel controls, and
 * retry runs getData again from the start.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PutJsonRequest;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitFragment extends BCFragment {
    /**
     * Read from the arguments under "DEVICE_OBJ" in getData, and null until then. Every request,
     * callback registration and removal uses this device as its key.
     */
    private Device mSelGlobalDevice;

    /**
     * Collects the outcome of each command id in taskIdList for the current attempt. It is
     * re-initialised before each attempt, and its listener decides between building the wizard
     * pages and showing the failure state.
     */
    private MultiTaskStateMonitor mMultiTaskStateMonitor = new MultiTaskStateMonitor();

    /**
     * The delegate fields are created on the first request and reused on later retries, so
     * onDestroy can remove exactly the instances that were registered with UIHandler.
     */
    private ICallbackDelegate mGetDstCallback;
    private ICallbackDelegate mDateAndTimeCallback;
    private ICallbackDelegate mGetHddDelegate;
    private ICallbackDelegate mGetWifiCallback;

    private ICallbackDelegate mGetSignalCallback;

    private TextView mTitleTv;
    private TextView mCancelTv;

    private Button mRetryBtn;
    private ImageView mStateImg;
    private ProgressBar mProgress;
    private TextView mStateTv;

    /**
     * Counts the success callbacks in the current attempt. It is reset to 0 before the requests
     * are sent and is used only to compute the progress bar value.
     */
    private int mSuccessTaskNum;

    /**
     * Command ids the monitor waits for in this attempt. It is built from the same flags that
     * decide which requests are sent, so each listed id has a matching request whose callback
     * reports to the monitor.
     */
    private ArrayList<Integer> taskIdList;

    /**
     * Number of 2-second checks that found no ability data in the current attempt. getData resets
     * it, and the fifth empty check marks the attempt as failed.
     */
    private int mWaitForAbilityTimes = 0;

    /**
     * Wizard pages in display order. The full list is handed to the first page as its
     * mPageNameList.
     */
    private ArrayList<InitStepRootFragment> mPageList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container. The child views are looked up later, in
        // onActivityCreated.
        View baseFragment = inflater.inflate(R.layout.init_get_page, container, false);
        return baseFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View container = getView();

        // Adds 22dp of top padding when navigationAddHolder reports true, and none otherwise.
        container.setPadding(0, ImmersiveEffectUtil.navigationAddHolder()?Utility.dip2px(22):0, 0, 0);

        mTitleTv = (TextView)container.findViewById(R.id.title_tv);
        mTitleTv.setText(R.string.common_view_init_tip);

        mCancelTv = (TextView)container.findViewById(R.id.cancel_btn);
        mStateImg = (ImageView)container.findViewById(R.id.state_img);
        mProgress = (ProgressBar)container.findViewById(R.id.progress_bar);
        mStateTv = (TextView) container.findViewById(R.id.state_tv);
        mRetryBtn = (Button)container.findViewById(R.id.retry_btn);

        // Listeners are wired before the first attempt starts, so retry and cancel work as soon as
        // a failure is shown.
        setListener();

        getData();

        // Runs after getData because getData is what reads the device from the arguments. Called
        // any earlier, this would receive null on first creation.
        GlobalAppManager.getInstance().setEditDevice(mSelGlobalDevice);

    }

    /**
     * Close battery device statistics.
     */
    private void closeBatteryStatistics() {
        // Sends a PUT whose body sets the flag to false. It returns no delegate and no headers, so
        // nothing here observes the response.
        PutJsonRequest putJsonRequest = new PutJsonRequest() {
            @Override
            protected String getUrl() {
                String uid = mSelGlobalDevice.getDeviceUid();
                // The endpoint is built from the selected device's uid, so mSelGlobalDevice must
                // be set before the request builds its URL.
                return "https://api.vendor.example/v9.9/devices/" + uid + "/statistics/flag";
            }

            @Override
            protected BaseRequest.Delegate getDelegate() {
                return null;
            }

            @Override
            protected String getJson() {
                JSONObject object = new JSONObject();
                String json = null;

                // If building the JSON throws, json stays null and null is returned as the body.
                try {
                    object.put("flag", false);
                    json = object.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return null;
            }
        };

        // Sent asynchronously. getData continues opening the device without waiting for this
        // request.
        putJsonRequest.sendRequestAsync();
    }

    private void setListener() {
        // Retry reruns the whole of getData: it rereads the arguments, sends the statistics
        // request again, reopens the device and restarts the ability polling.
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity returns null once the fragment is detached, so finish is called only
                // while a host exists.
                FragmentActivity host = getActivity();
                if(host != null){
                    host.finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {

        // Unregisters every delegate from UIHandler for this device, so late responses are not
        // delivered to a destroyed fragment.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetDstCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mDateAndTimeCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetHddDelegate);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetWifiCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetSignalCallback);

        // Resets the static step counter shared with the wizard step fragments, so its value does
        // not carry over into a later run of the wizard.
        InitStepBaseFragment.mStepNum = 0;
        super.onDestroy();
    }

    private void getData() {
        // Gives every attempt, including each retry, a fresh allowance of five ability checks.
        mWaitForAbilityTimes = 0;
        try {
            // If there are no arguments, the exception is swallowed and mSelGlobalDevice keeps its
            // previous value, which is null on the first attempt.
            mSelGlobalDevice = getArguments().getParcelable("DEVICE_OBJ");
        } catch (Exception e) {

        }

        // With no device, the attempt stops after logging. No failure state is shown, so retry and
        // cancel stay in their layout state.
        if (null == mSelGlobalDevice ) {
            Log.e(getClass().getName(), "(getDataSDK) --- null == mSelGlobalDevice");
        } else {
            //Close battery device statistics
            closeBatteryStatistics();

            //Open device and get info
            setIsFailed(false);
            // Puts a small non-zero value on the progress bar to mark the start of an attempt,
            // before any task has finished.
            mProgress.setProgress(2);

            //Wait before checking only if the ability data is not there yet
            int postDelayTime = mSelGlobalDevice.isHasAbilityData() ? 0 : 2000;
            Log.d(getClass().getName(), "fortest (getData) --- postDelayTime = " + postDelayTime);
            // The open runs on the device's posted queue, not on the calling thread. The device
            // state is read right after openDevice returns, and any state other than
            // open-succeeded fails the attempt.
            mSelGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    mSelGlobalDevice.openDevice();
                    if (mSelGlobalDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                        setIsFailed(true);
                    } else {
                        // The first ability check runs after postDelayTime: 0 ms when ability data
                        // was already present, otherwise 2000 ms.
                        mSelGlobalDevice.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!mSelGlobalDevice.isHasAbilityData()) {
                                    // Example with no ability data at the start: checks run about
                                    // 2, 4, 6, 8 and 10 seconds after the open, and the fifth miss
                                    // (count 5) marks the attempt as failed.
                                    ++mWaitForAbilityTimes;
                                    Log.d(getClass().getName(), "fortest (run) --- mWaitForAbilityTimes = " + mWaitForAbilityTimes);
                                    //Give up after 5 attempts
                                    if (mWaitForAbilityTimes >= 5) {
                                        setIsFailed(true);
                                    } else {
                                        mSelGlobalDevice.postDelayed(this, 2000);
                                    }
                                } else {
                                    // The disk step applies when the device supports either a hard
                                    // drive or an SD card.
                                    boolean isCommonShowHddInit = mSelGlobalDevice.getIsSupportHDD() || mSelGlobalDevice.getIsSupportSDCard();
                                    Log.d(getClass().getName(), "fortest (run) --- " + isCommonShowHddInit + "; mSelGlobalDevice.getIsSupportSDCard() = " + mSelGlobalDevice.getIsSupportSDCard());

                                    final boolean isSupportWifi = mSelGlobalDevice.getIsSupportWifi();
                                    boolean isSupportAp = mSelGlobalDevice.getIsSupportInitAP();

                                    // Final copies that the anonymous finish listener can capture.
                                    final boolean isShowHddInit = isCommonShowHddInit;

                                    // Clears the results of any earlier attempt before the new
                                    // task list is registered.
                                    mMultiTaskStateMonitor.init();

                                    taskIdList = new ArrayList<>();
                                    taskIdList.add(BC_CMD_E.E_BC_CMD_GET_SYS.getValue());
                                    taskIdList.add(BC_CMD_E.E_BC_CMD_GET_DST.getValue());
                                    if (isCommonShowHddInit) {
                                        taskIdList.add(BC_CMD_E.E_BC_CMD_GET_HDD_CFG.getValue());
                                    }
                                    if (isSupportWifi) {
                                        taskIdList.add(BC_CMD_E.E_BC_CMD_GET_WIFI_INFO.getValue());
                                        taskIdList.add(BC_CMD_E.E_BC_CMD_GET_WIFI_SIGNAL.getValue());
                                    }
                                    // Adds the Wi-Fi info id for AP-only devices without
                                    // duplicating it. With Wi-Fi and AP the list is SYS, DST,
                                    // WIFI_INFO, WIFI_SIGNAL. With AP only it is SYS, DST,
                                    // WIFI_INFO. HDD_CFG follows DST when disk support applies.
                                    if (isSupportAp && !taskIdList.contains(BC_CMD_E.E_BC_CMD_GET_WIFI_INFO.getValue())) {
                                        taskIdList.add(BC_CMD_E.E_BC_CMD_GET_WIFI_INFO.getValue());
                                    }

                                    // Reset before any request is sent, so progress counts only
                                    // this attempt's callbacks.
                                    mSuccessTaskNum = 0;

                                    MultiTaskStateMonitor.MultiTaskFinishListener multiTaskFinishListener = new MultiTaskStateMonitor.MultiTaskFinishListener() {
                                        @Override
                                        public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                                            if (isAllSuccess) {
                                                // Pages are built only while the fragment is still
                                                // attached. Otherwise an all-success result is
                                                // dropped.
                                                if (isAdded()) {

                                                    // The password page and the name-and-time page
                                                    // always come first, so the list is never empty when
                                                    // goFirstStep runs.
                                                    mPageList = new ArrayList<>();
                                                    mPageList.add(new InitPasswordFragment());
                                                    mPageList.add(new InitDeviceNameAndTimeFragment());

                                                    // The Wi-Fi page is added only when Wi-Fi is
                                                    // supported, Wi-Fi info was received, and its SSID
                                                    // is empty.
                                                    if (isSupportWifi && mSelGlobalDevice.getDeviceRemoteManager().getWifiInfo() != null && TextUtils.isEmpty(mSelGlobalDevice.getDeviceRemoteManager().getWifiInfo().getSSid())) {
                                                        //Wifi is not set
                                                        Log.d(getClass().getName(), "fortest (onMultiTasksAllFinish) --- mPageList.add(new WifiInitFragment());");
                                                        mPageList.add(new WifiInitFragment());
                                                    }

                                                    if(isShowHddInit){
                                                        // The disk page is added only when disk support
                                                        // applies and at least one drive needs formatting.
                                                        if(mSelGlobalDevice.getDeviceRemoteManager() != null && mSelGlobalDevice.isHasAnyNeedFormatHDD()){
                                                            mPageList.add(new InitHddFragment());
                                                        }

                                                    }

                                                    // The NVR AP password page applies when the device
                                                    // supports initial AP setup, its Wi-Fi info reports
                                                    // the default AP, and the app client check returns
                                                    // false.
                                                    boolean mIsShowNvrApPage = mSelGlobalDevice.getIsSupportInitAP() && mSelGlobalDevice.getDeviceRemoteManager().getWifiInfo() != null
                                                            && mSelGlobalDevice.getDeviceRemoteManager().getWifiInfo().isNVRDefaultAp() && !AppClient.getIsAlawysSafeClient();

                                                    if (mIsShowNvrApPage) {
                                                        mPageList.add(new InitSetWifiNVRApPwFragment());
                                                    }

                                                    // Exactly one finish page ends the list. The AP
                                                    // variant is used when the AP page was added, then
                                                    // the battery-device variant, then the plain one.
                                                    // Example: a battery camera with an empty SSID gets
                                                    // password, name and time, Wi-Fi, then battery
                                                    // finish.
                                                    if (mIsShowNvrApPage) {
                                                        mPageList.add(new InitFinishWithApFragment());
                                                    } else {
                                                        if(mSelGlobalDevice.isBatteryDevice()){
                                                            InitFinishBatteryDeviceFragment finishFragment = new InitFinishBatteryDeviceFragment();
                                                            mPageList.add(finishFragment);
                                                        }else{
                                                            mPageList.add(new InitFinishFragment());
                                                        }
                                                    }
                                                    goFirstStep();
                                                }
                                            } else {
                                                // On failure, the device is closed only when the
                                                // Wi-Fi info task is recorded as failed. The failure
                                                // UI is shown in every failure case.
                                                if(taskStateList != null && taskStateList.containsKey(BC_CMD_E.E_BC_CMD_GET_WIFI_INFO.getValue())){
                                                    if(!taskStateList.get(BC_CMD_E.E_BC_CMD_GET_WIFI_INFO.getValue())){
                                                        mSelGlobalDevice.closeDeviceAsync();
                                                    }
                                                }
                                                setIsFailed(true);
                                            }
                                        }
                                    };
                                    // The list and listener are registered before any request is
                                    // sent, because a request that fails with no callback reports
                                    // to the monitor straight away.
                                    mMultiTaskStateMonitor.setMonitorMulTasks(taskIdList, multiTaskFinishListener);
                                    getDayAndTimeSDK();
                                    getDSTSDK();
                                    if(isCommonShowHddInit) {
                                        getHDDSDK();
                                    }

                                    // Wi-Fi info is requested for Wi-Fi or AP devices, but the
                                    // signal is requested only for Wi-Fi devices, matching the ids
                                    // added to taskIdList.
                                    if (isSupportWifi || isSupportAp) {
                                        getWifiData();
                                    }
                                    if (isSupportWifi) {
                                        getWifiSignalData();
                                    }
                                }
                            }
                        }, postDelayTime);
                    }
                }
            });
        }
    }

    private void setIsFailed(final boolean isFailed){
        // Runs on the UI thread because it is called from the device's queue and from the monitor
        // listener as well as from the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFailed) {
                    getContext().getResources().getDrawable(R.drawable.get_init_info_failed);
                    mStateImg.setImageResource(R.drawable.get_init_info_failed);

                    // The failure state makes cancel and retry visible. The in-progress state
                    // below hides both again.
                    mCancelTv.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    mStateTv.setText(R.string.common_failed_to_get_info);
                } else {
                    mCancelTv.setVisibility(View.INVISIBLE);
                    getContext().getResources().getDrawable(R.drawable.init_get_progress);
                    mStateImg.setImageResource(R.drawable.getting_init_info);

                    mRetryBtn.setVisibility(View.INVISIBLE);
                    mStateTv.setText(R.string.device_init_setup_wizard_getting_init_info);
                }
            }
        });

    }

    /**
     * Each request method follows the same pattern. A return code that means no callback will come
     * marks the task as failed at once. Otherwise a delegate is registered under the command, and
     * its success, failure or timeout is passed on to the monitor.
     */
    private void getHDDSDK() {
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_HDD_CFG;
        int ret = mSelGlobalDevice.remoteGetHddJni();
        if(BC_RSP_CODE.isFailedNoCallback(ret)) {
            mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
        } else {
            // Created once and then reused, so repeated attempts register the same instance that
            // onDestroy removes.
            if (null == mGetHddDelegate) {
                mGetHddDelegate = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        Log.d(getClass().getName(), "(successCallback) --- fortest mGetHddDelegate" + bcCmdE.getValue());
                        // This delegate updates the count before notifying the monitor. The other
                        // delegates notify the monitor first and update the count afterwards.
                        addSuccessTaskNum();
                        mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        Log.d(getClass().getName(), "(failCallback) --- fortest mGetHddDelegate ret = " + ret);
                        mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        Log.d(getClass().getName(), " (timeoutCallback) fortest --- mGetHddDelegate");
                        mMultiTaskStateMonitor.taskTimeout(bcCmdE.getValue());
                    }
                };
            }
            UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mGetHddDelegate);
        }
    }

    private void addSuccessTaskNum(){
        mSuccessTaskNum++;
        // Progress is the percentage of tasks that have succeeded, and it is updated only while
        // some tasks are still outstanding. Example with four tasks: 25, 50, then 75, and the
        // fourth success leaves it at 75.
        if(taskIdList != null && taskIdList.size() > mSuccessTaskNum){
            mProgress.setProgress(mSuccessTaskNum*100/taskIdList.size());
        }
    }

    private void getDSTSDK() {
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_DST;
        int ret = mSelGlobalDevice.getGeneralDSTJni();
        if(BC_RSP_CODE.isFailedNoCallback(ret)){
            mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
        } else {
            if (null == mGetDstCallback) {
                mGetDstCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        Log.d(getClass().getName(), "(successCallback) fortest ---getDSTSDK " + bcCmdE.getValue());
                        mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                        addSuccessTaskNum();
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        Log.d(getClass().getName(), "(failCallback)  fortest --- getDSTSDK");
                        mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        Log.d(getClass().getName(), "(timeoutCallback) fortest --- getDSTSDK");
                        mMultiTaskStateMonitor.taskTimeout(bcCmdE.getValue());
                    }
                };
            }

            UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mGetDstCallback);
        }
    }

    private void getDayAndTimeSDK() {
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_SYS;
        int ret = mSelGlobalDevice.remoteGetSysGeneralCfgJni();
        if(BC_RSP_CODE.isFailedNoCallback(ret)){
            mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());

        } else {
            if (null == mDateAndTimeCallback) {
                mDateAndTimeCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        Log.d(getClass().getName(), "fortest (successCallback) --- mDateAndTimeCallback" + bcCmdE.getValue());
                        mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                        addSuccessTaskNum();
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        Log.d(getClass().getName(), " (failCallback) --- fortest mDateAndTimeCallback");
                        mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        Log.d(getClass().getName(), " (timeoutCallback) ---  fortest mDateAndTimeCallback");
                        mMultiTaskStateMonitor.taskTimeout(bcCmdE.getValue());
                    }
                };
            }
            UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mDateAndTimeCallback);
        }
    }

    private void getWifiData(){
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_WIFI_INFO;
        int ret = mSelGlobalDevice.remoteGetWifiInfoJni();
        if(BC_RSP_CODE.isFailedNoCallback(ret)){
            mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
        } else {
            if (null == mGetWifiCallback) {
                mGetWifiCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        Log.d(getClass().getName(), "fortest (successCallback) --- mGetWifiCallback" + bcCmdE.getValue());
                        mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                        addSuccessTaskNum();
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        Log.d(getClass().getName(), "fortest (failCallback) --- mGetWifiCallback");
                        mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        Log.d(getClass().getName(), "fortest (timeoutCallback) --- mGetWifiCallback");
                        mMultiTaskStateMonitor.taskTimeout(bcCmdE.getValue());
                    }
                };
            }
            // Unlike the other requests, Wi-Fi info registers through the addCallback overload
            // that takes two extra arguments.
            UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mGetWifiCallback, true, 20);
        }
    }

    private void getWifiSignalData(){
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_WIFI_SIGNAL;
        int ret = mSelGlobalDevice.remoteGetWifiSignalJni();
        if(BC_RSP_CODE.isFailedNoCallback(ret)) {
            mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
        } else {
            if (null == mGetSignalCallback) {
                mGetSignalCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        Log.d(getClass().getName(), "fortest (successCallback) --- mGetSignalCallback" + bcCmdE.getValue());
                        mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                        addSuccessTaskNum();
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        Log.d(getClass().getName(), "fortest (failCallback) --- mGetSignalCallback");
                        mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        Log.d(getClass().getName(), "fortest (timeoutCallback) --- mGetSignalCallback");
                        mMultiTaskStateMonitor.taskTimeout(bcCmdE.getValue());
                    }
                };
            }

            // The signal result counts toward progress and completion in the same way as the other
            // tasks.
            UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mGetSignalCallback);
        }

    }

    private void goFirstStep() {
        // The first page receives the full page list and a Bundle with the device under
        // "DEVICE_OBJ", the same key this fragment reads its own device from.
        InitStepRootFragment pageFragment = mPageList.get(0);
        pageFragment.mPageNameList = mPageList;
        Bundle bundle = new Bundle();
        bundle.putParcelable("DEVICE_OBJ", mSelGlobalDevice);
        pageFragment.setArguments(bundle);
        goToSubFragment(pageFragment);
    }
}
