/*
 * Turns PTZ input from the live view into channel commands and reports the results back to a view
 * delegate that can be swapped at any time. Direction, zoom, focus, iris and auto-scan requests go
 * through ptzAction. It checks context, channel, device, preview state and capability, then queues
 * the channel call with device.post. Direction presses can also be delayed or de-duplicated
 * through PTZRunnable on mHandler. Preset load, mark and delete, and the zoom/focus slider reads,
 * call openDeviceAsync, send the command from a runnable queued with device.post, and register a
 * delegate with the UIHandler singleton for the asynchronous reply. Names being marked wait in
 * mMarkingPositionMap until that reply, and onDestroy unregisters the four stored callback
 * delegates.
 */
package com.android.bc.realplay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCToast;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.BaseCallbackDelegateBundle;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.player.IPlayerChannelProvider;
import com.android.bc.player.IPlayerStateProvider;
import com.android.bc.player.consolefragment.ConsolePTZFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PTZController implements IPreviewChannelController , PTZActionHandler {

    private static final String TAG = "PTZController1";

    /**
     * Asked for the current channel on every request instead of keeping one, so each command
     * targets whichever channel is current at that moment.
     */
    private IPlayerChannelProvider mChannelProvider;
    private IPlayerStateProvider mPlayerStateProvider;

    /**
     * Flipped on every auto press; the command sent is AUTO_OPEN either way, and STOP resets it to
     * false.
     */
    private boolean mAutoOpen = false;
    private Handler mHandler;
    /**
     * Starts as the no-op DefaultDelegate and is reset to one on unregister, so every call through
     * mDelegate has a target even after the view has gone.
     */
    private PTZViewDelegate mDelegate = new PTZViewDelegate.DefaultDelegate();
    /**
     * This field and the next three hold the latest delegate of each kind registered with
     * UIHandler, so a stale one can be removed before re-registering and all can be removed in
     * onDestroy.
     */
    private BaseCallbackDelegateBundle mPresetGetCallbackDelegate;
    private BaseCallbackDelegateBundle mPresetSetCallbackDelegate;
    private ICallbackDelegate mGetZoomAndFocusInfoCallbackDelegate;
    private ICallbackDelegate mGetZoomAndFocusInfoWithoutCallbackDelegate;

    public static final int DEFAULT_PTZ_SPEED = 32;

    /**
     * The direction command waiting on mHandler in speed-control mode, kept so that a newer press
     * or STOP can cancel it before it runs.
     */
    private PTZRunnable mRunnable;
    /**
     * Last direction dispatched; without speed control, an action equal to this one is dropped
     * instead of being sent again.
     */
    private PTZ_ACTION mLastPtzDirection = PTZ_ACTION.NONE;

    /**
     * Slot id to name for presets sent but not yet confirmed. It is written on the caller's thread
     * and read and removed inside reply callbacks and mHandler runnables, hence the synchronized
     * wrapper.
     */
    private Map<Integer,String> mMarkingPositionMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Shared by every presetDeleteAction call; each call re-initialises it and adds one task per
     * requested preset id before any result can be recorded.
     */
    private MultiTaskStateMonitor mMultiTaskStateMonitor = new MultiTaskStateMonitor();


    PTZController(IPlayerChannelProvider channelProvider, IPlayerStateProvider playerStateProvider){
        mChannelProvider = channelProvider;
        mPlayerStateProvider = playerStateProvider;

        // A Handler built with no Looper argument binds to the constructing thread's Looper, so
        // the controller must be created on a Looper thread, and every mHandler post later runs
        // there.
        mHandler = new Handler();
    }

    @Override
    public void registerViewDelegate(PTZViewDelegate delegate){
        // Callbacks already registered with UIHandler read mDelegate when they fire, so replies to
        // earlier requests are delivered to the newly registered view.
        mDelegate = delegate;
    }

    @Override
    public void unRegisterViewDelegate(ConsolePTZFragment consolePTZFragment) {
        // The fragment argument is not consulted; whatever delegate is current is replaced by the
        // no-op default.
        mDelegate = new PTZViewDelegate.DefaultDelegate();
    }
    @Override
    public Map<Integer,String> getMarkingPositions(){
        // Returns the live synchronized map, not a copy, so callers see pending names appear and
        // disappear as marks are confirmed or fail.
        return mMarkingPositionMap;
    }

    @Override
    public void getZoomAndFocusInfoAction() {
        // With no channel, no device or no slider support, this returns before any delegate call,
        // so the view only enters its loading state when a request is really attempted.
        final Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null){
            return;
        }
        final Device device = channel.getDevice();
        if (device == null || !channel.isSupportZoomAndFocusSliderDb()){
            return;
        }
        mDelegate.onLoadingZoomAndFocusSliderInfo();
        // The open is only started here; the posted runnable checks the state, so the command is
        // sent only if the device reports OPEN_SUCCEED by the time it runs, and otherwise failure
        // is reported at once.
        device.openDeviceAsync();
        device.post(new Runnable() {
            @Override
            public void run() {
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState()){
                    mDelegate.onLoadingZoomAndFocusSliderInfoFailed();
                    return;
                }
                int ret = channel.remoteGetZoomAndFocusInfoJni();
                // A code meaning no reply will come is treated as failure now, because the
                // delegate registered below would never fire for it.
                if(BC_RSP_CODE.isFailedNoCallback(ret)){
                    mDelegate.onLoadingZoomAndFocusSliderInfoFailed();
                    return;
                }
                // Built once and reused by later calls, but registered with UIHandler again after
                // each command that was sent.
                if (mGetZoomAndFocusInfoCallbackDelegate == null){
                    mGetZoomAndFocusInfoCallbackDelegate = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int arg) {
                            mDelegate.onLoadingZoomAndFocusSliderInfoSuccess();
                        }

                        @Override
                        public void failCallback(Object callbackObj, int arg) {
                            mDelegate.onLoadingZoomAndFocusSliderInfoFailed();
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int arg) {
                            mDelegate.onLoadingZoomAndFocusSliderInfoFailed();
                        }
                    };
                }
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_ZOOM_FOCUS_INFO,
                        channel,mGetZoomAndFocusInfoCallbackDelegate);

            }
        });
    }

    /**
     * Sends the same request as getZoomAndFocusInfoAction but shows no loading state and only logs
     * failures; a successful reply still calls onLoadingZoomAndFocusSliderInfoSuccess so the
     * sliders refresh.
     */
    @Override
    public void getZoomAndFocusInfoWithoutCallbackAction() {
        final Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null){
            return;
        }
        final Device device = channel.getDevice();
        if (device == null || !channel.isSupportZoomAndFocusSliderDb()){
            return;
        }
        device.openDeviceAsync();
        device.post(new Runnable() {
            @Override
            public void run() {
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState()){
                     return;
                }
                int ret = channel.remoteGetZoomAndFocusInfoJni();
                if(BC_RSP_CODE.isFailedNoCallback(ret)){
                    Log.d(TAG,"isFailedNoCallback: getZoomAndFocusInfoWithoutCallbackAction");
                    return;
                }
                // Kept separate from mGetZoomAndFocusInfoCallbackDelegate so replies to this
                // silent request don't trigger the visible failure path.
                if (mGetZoomAndFocusInfoWithoutCallbackDelegate == null){
                    mGetZoomAndFocusInfoWithoutCallbackDelegate = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int arg) {
                            mDelegate.onLoadingZoomAndFocusSliderInfoSuccess();
                            Log.d(TAG,"successCallback: getZoomAndFocusInfoWithoutCallbackAction");
                        }

                        @Override
                        public void failCallback(Object callbackObj, int arg) {
                            Log.d(TAG,"failCallback: getZoomAndFocusInfoWithoutCallbackAction");
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int arg) {
                            Log.d(TAG,"timeoutCallback: getZoomAndFocusInfoWithoutCallbackAction");
                        }
                    };
                }
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_ZOOM_FOCUS_INFO,
                        channel,mGetZoomAndFocusInfoWithoutCallbackDelegate);

            }
        });
    }

    /**
     * Sends one slider value and registers no reply callback. Unlike the info reads, it does not
     * require isSupportZoomAndFocusSliderDb, and it silently drops the value if the device is not
     * open when the runnable runs.
     */
    @Override
    public void setZoomOrFocusInfo(final boolean isZoom, final int currentValue) {
        final Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null){
            return;
        }
        final Device device = channel.getDevice();
        if (device == null ){
            return;
        }
        device.openDeviceAsync();
        device.post(new Runnable() {
            @Override
            public void run() {
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState()){
                    return;
                }
                channel.remoteSetZoomOrFocusJni(isZoom, currentValue);
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // Implement the PTZ ActionHandler
    // -------------------------------------------------------------------------------------------
    @Override
    public void OnDirectionAction(PTZ_ACTION action) {
        // STOP cancels any direction still waiting on mHandler and clears auto mode, then carries
        // on below and is dispatched like any other action; only NONE stops here.
        if (action == PTZ_ACTION.STOP) {
            if (mRunnable != null){
                mHandler.removeCallbacks(mRunnable);
            }
            mDelegate.autoDisabled();
            mAutoOpen = false;
        }
        if( PTZ_ACTION.NONE == action ){
            return;
        }
        // Speed-control mode debounces: each call cancels the pending command and schedules the
        // new one 250 ms later. For example, UP at 0 ms then LEFT at 100 ms sends only LEFT, at
        // 350 ms.
        boolean isPTZControlSpeed = AppClient.getIsPTZControlSpeed();
        if (isPTZControlSpeed) {
            if(mRunnable != null){
                mHandler.removeCallbacks(mRunnable);
                mRunnable = null;
            }
            mRunnable = new PTZRunnable(action);
            mHandler.postDelayed(mRunnable, 250);
            mLastPtzDirection = action;
        }else {
            // Without speed control the command is posted at once, but only when it differs from
            // the last one. Repeated UP events while a button is held send UP once, and the STOP
            // that follows goes through because it differs.
            if (mLastPtzDirection != action) {
                mHandler.post(new PTZRunnable(action));
                mLastPtzDirection = action;
            }
        }
    }

    /**
     * The flag is toggled, but AUTO_OPEN is always sent; ptzAction routes AUTO_OPEN and AUTO_CLOSE
     * to the same ptzScanAuto call.
     */
    @Override
    public void onAutoAction() {
        mAutoOpen = !mAutoOpen;
        ptzAction(PTZ_ACTION.AUTO_OPEN);
    }

    /**
     * The focus, zoom and stop buttons go straight to ptzAction at the default speed, bypassing
     * the debounce and de-duplication that OnDirectionAction applies to directions.
     */
    @Override
    public void onFocusAddAction() {
        ptzAction(PTZ_ACTION.FOCUS_ADD);
    }

    @Override
    public void onFocusReduceAction() {
        ptzAction(PTZ_ACTION.FOCUS_REDUCE);
    }

    @Override
    public void onZoomInAction() {
        ptzAction(PTZ_ACTION.ZOOM_IN);
    }

    @Override
    public void onZoomOutAction() {
        ptzAction(PTZ_ACTION.ZOOM_OUT);
    }

    @Override
    public void onStopAction() {
        ptzAction(PTZ_ACTION.STOP);
    }

    // ------------------------------------------------------------------------------------------
    // Implement the IPreviewChannelController Interface
    // ------------------------------------------------------------------------------------------

    @Override
    public void onNetworkChanged(BC_NET_TYPE netType) {

    }

    /**
     * Ability changes for any device other than the current channel's are ignored. The refresh is
     * posted to mHandler so the delegate runs on the handler's thread, whatever thread reported
     * the change.
     */
    @Override
    public void onDeviceAbilityChanged(Device d) {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null){
            return;
        }
        Device device = channel.getDevice();
        if (device == null || !device.equals(d)) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.refreshView();
            }
        });
    }

    @Override
    public void onDeviceLoginStateChanged(Device d) {

    }

    /**
     * Posted to mHandler so the view switches to its unsupported state on the handler's thread.
     */
    @Override
    public void onCameraUnbind() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.showNotSupport();
            }
        });
    }

    /**
     * Removes each stored delegate from every command it was registered for; a field still holds
     * null if its request was never made.
     */
    @Override
    public void onDestroy() {
        UIHandler.getInstance().removeCallbackToAll(mPresetGetCallbackDelegate);
        UIHandler.getInstance().removeCallbackToAll(mPresetSetCallbackDelegate);
        UIHandler.getInstance().removeCallbackToAll(mGetZoomAndFocusInfoCallbackDelegate);
        UIHandler.getInstance().removeCallbackToAll(mGetZoomAndFocusInfoWithoutCallbackDelegate);
    }

    // ------------------------------------------------------------------------------------------
    // Private Methods
    // ------------------------------------------------------------------------------------------
    private void ptzAction(PTZ_ACTION action){
        // Every button and direction press reaches the device at DEFAULT_PTZ_SPEED; no caller in
        // this class passes another speed.
        ptzAction(action,DEFAULT_PTZ_SPEED);
    }

    private void ptzAction(final PTZ_ACTION action, final int speed) {
        Log.d(TAG,"ptzAction: " + action);
        // Without a player context, nothing is sent and no animation is shown.
        final Context context = mPlayerStateProvider.getPlayerContext();
        if(context == null){
            Log.e(TAG, "(ptzAction) --- "+ "null context");
            return;
        }
        final Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null){
            return;
        }
        final Device device = channel.getDevice();
        if (device == null) {
            return;
        }
        // STOP skips the preview check so that a running move can still be halted after the stream
        // has dropped; every other action needs an open preview.
        if( PTZ_ACTION.STOP != action ){
            // Check device preview status
            if( Channel.PREVIEW_STATUS_OPEN_SUCCESS != channel.getPreviewStatus()){
                return;
            }
        }

        // zoom and focus actions need zoom/focus support
        if( !channel.getIsSupportZoomAndFocus() && (   PTZ_ACTION.ZOOM_IN == action
                || PTZ_ACTION.ZOOM_OUT == action || PTZ_ACTION.FOCUS_ADD == action
                || PTZ_ACTION.FOCUS_REDUCE == action ) ){
            return;
        }

        // direction actions need pan/tilt support
        if( !channel.getIsSupportPT() && (  PTZ_ACTION.DIR_UP_LEFT == action||
                PTZ_ACTION.DIR_UP == action || PTZ_ACTION.DIR_UP_RIGHT == action
                || PTZ_ACTION.DIR_LEFT == action || PTZ_ACTION.DIR_RIGHT == action
                || PTZ_ACTION.DIR_DOWN_LEFT == action || PTZ_ACTION.DIR_DOWN == action
                || PTZ_ACTION.DIR_DOWN_RIGHT == action ) ){
            return;
        }

        // Only zoom, focus and the eight directions are gated on capabilities above; iris,
        // auto-scan and STOP are queued whenever the context, channel, device and preview checks
        // pass.
        device.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"ptzAction---"+action);
                // Runs on whatever thread device.post uses. An action with no case here, such as
                // NONE reaching this point, is only logged.
                switch (action) {
                    case AUTO_OPEN:
                    case AUTO_CLOSE:
                        channel.ptzScanAuto(speed);
                        break;

                    // zoom and focus
                    case IRIS_ADD:
                        channel.ptzIrisOpen(speed);
                        break;
                    case IRIS_REDUCE:
                        channel.ptzIrisClose(speed);
                        break;
                    case FOCUS_ADD:
                        channel.ptzFocusNear(speed);
                        Log.d(TAG,"onSeek: focus add");
                        break;
                    case FOCUS_REDUCE:
                        channel.ptzFocusFar(speed);
                        Log.d(TAG,"onSeek: focus minus");
                        break;
                    case ZOOM_IN:
                        channel.ptzZoomIn(speed);
                        break;
                    case ZOOM_OUT:
                        channel.ptzZoomOut(speed);
                        break;

                    // stop
                    case STOP:
                        channel.ptzStop();
                        break;

                    // up left up right
                    // left down stop right
                    // down left down down right
                    case DIR_UP_LEFT:
                        channel.ptzUpLeft(speed);
                        break;
                    case DIR_UP:
                        channel.ptzUp(speed);
                        break;
                    case DIR_UP_RIGHT:
                        channel.ptzUpRight(speed);
                        break;
                    case DIR_LEFT:
                        channel.ptzLeft(speed);
                        break;
                    case DIR_RIGHT:
                        channel.ptzRight(speed);
                        break;
                    case DIR_DOWN_LEFT:
                        channel.ptzDownLeft(speed);
                        break;
                    case DIR_DOWN:
                        channel.ptzDown(speed);
                        break;
                    case DIR_DOWN_RIGHT:
                        channel.ptzDownRight(speed);
                        break;
                    default:
                        Log.e(TAG, "(ptzAction) --- " + "unknow action: " + String.valueOf(action));
                        break;
                }
            }
        });
        // Called on the caller's thread straight after queuing, before the device has run the
        // command and regardless of its result.
        mPlayerStateProvider.showPTZAnimation(action);
    }

    @Override
    public void presetGetAction() {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null){
            return;
        }
        presetGetAction(channel);
    }

    /**
     * Shows the loading state, starts opening the device, and in the posted runnable calls
     * ptzPresetGet only if the device opened. A closed device or a false result is reported as a
     * load failure through mHandler, and no callback is registered.
     */
    private void presetGetAction(final Channel channel){
        Log.d(TAG,"(presetGetAction) --- ");
        if(channel == null || channel.getDevice() == null){
            Log.e(TAG, "(presetGetAction) --- error channel");
            return;
        }
        final Device device = channel.getDevice();
        if (device == null){
            return;
        }
        mDelegate.onLoadingPreset();
        device.openDeviceAsync();
        device.post(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                if(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                    success = channel.ptzPresetGet();
                }
                if(!success){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDelegate.onLoadPresetFail();
                        }
                    });
                    return;
                }
                // The earlier get delegate is removed before a new one is built, so this
                // controller keeps at most one of them registered.
                if(mPresetGetCallbackDelegate != null){
                    UIHandler.getInstance().removeCallbackToAll(mPresetGetCallbackDelegate);
                    mPresetGetCallbackDelegate = null;
                }
                // Registered below with no channel, so each callback compares callbackObj with the
                // channel that was asked and ignores replies for any other.
                mPresetGetCallbackDelegate = new BaseCallbackDelegateBundle() {
                    @Override
                    public void successCallback(Object callbackObj, int arg, Bundle extras) {
                        if (!(callbackObj instanceof Channel)){
                            return;
                        }
                        if (!callbackObj.equals(channel)){
                            return;
                        }
                        mDelegate.onLoadPresetSuccess();
                    }

                    @Override
                    public void failCallback(Object callbackObj, int arg, Bundle extras) {
                        getPresetsFailed(callbackObj, arg);
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int arg, Bundle extras) {
                        getPresetsFailed(callbackObj, arg);
                    }

                    private void getPresetsFailed(Object obj, int arg){
                        if (!(obj instanceof Channel)){
                            return;
                        }
                        if (!obj.equals(channel)){
                            return;
                        }
                        mDelegate.onLoadPresetFail();
                    }
                };
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_PRESET, null,
                        mPresetGetCallbackDelegate, true, -1);
            }
        });
    }

    /**
     * Deletes several presets and reports once through onDeletePositionFinish, with a result per
     * id, when the monitor has a result for every id. Ids rejected before sending get -1 at once;
     * the rest wait for SET_PRESET replies that carry the id in their extras.
     */
    @Override
    public void presetDeleteAction(final List<Integer> presetIdList) {
        final Context context = mPlayerStateProvider.getPlayerContext();
        if(context == null){
            Log.e(TAG, "(presetSetAction) --- error context !!!");
            return;
        }
        final Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null || channel.getDevice() == null){
            Log.e(TAG, "(presetDeleteAction) --- channel is null");
            return;
        }
        final Device device = channel.getDevice();
        // Deleting needs admin rights on the device; without them the user gets a toast and
        // nothing is queued or monitored.
        if (!device.getHasAdminPermission()) {
            BCToast.showToast(context, R.string.common_no_admin_permission_message);
            return;
        }
        mMultiTaskStateMonitor.init();

        for(Integer presetId : presetIdList){
            mMultiTaskStateMonitor.startMonitoringTask(presetId);
        }

        // Copies the names as they stand before deletion, since the success callback later blanks
        // entries through getPTZPresetInfoList; the view receives this copy so it can compare with
        // the earlier names.
        ArrayList<String> positionListBeforeSet = channel.getPTZPresetInfoList();
        final ArrayList<String> clonePositionListBeforeSet = new ArrayList<>();
        if(positionListBeforeSet != null){
            for(String positionName : positionListBeforeSet){
                clonePositionListBeforeSet.add(positionName);
            }
        }

        // Set before anything is sent, so the finish notice is delivered even when every task
        // fails inside the runnable below.
        mMultiTaskStateMonitor.setMultiTaskFinishListener(new MultiTaskStateMonitor.MultiTaskFinishListener() {
            @Override
            public void onMultiTasksAllFinish(boolean isAllSuccess, final HashMap<Integer, Boolean> presetDeleteResultList) {
                Log.d(getClass().getName(),"fortest (onMultiTasksAllFinish) --- isAllSuccess = "+isAllSuccess);

                PTZController.this.mDelegate.onDeletePositionFinish(isAllSuccess, presetDeleteResultList, clonePositionListBeforeSet);
            }
        });

        device.openDeviceAsync();
        device.post(new Runnable() {
            @Override
            public void run() {
                // If the device did not open, every task is failed at once and no reply callback
                // is registered.
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState()){
                    mMultiTaskStateMonitor.failAllTask();
                    return;
                }

                for (int i=0; i<presetIdList.size(); i++) {
                    Integer pre = presetIdList.get(i);
                    final int presetId = pre;
                    // Ids outside the current list are not sent and are recorded as failed.
                    if (presetId < 0 || presetId >= channel.getPTZPresetInfoList().size()){
                        mMultiTaskStateMonitor.updateTaskResult(presetId, -1);
                        continue;
                    }
                    // ptzPresetDelete
                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState()) {
                        mMultiTaskStateMonitor.updateTaskResult(presetId, -1);
                        continue;
                    }
                    Boolean deleteRet = channel.ptzPresetDelete(presetId);
                    // A false return means no reply is expected for this id, so its failure is
                    // recorded now; a true return leaves the task open until a callback arrives.
                    if (!deleteRet) {
                        mMultiTaskStateMonitor.updateTaskResult(presetId, -1);
                    }
                }
                // When every id already has a result, because all were rejected or failed locally,
                // no reply is awaited and no callback is registered.
                if (mMultiTaskStateMonitor.isAllFinish()){
                    return;
                }
                if (mPresetSetCallbackDelegate != null) {
                    UIHandler.getInstance().removeCallbackToAll(mPresetSetCallbackDelegate);
                    mPresetSetCallbackDelegate = null;
                }
                mPresetSetCallbackDelegate = new BaseCallbackDelegateBundle() {
                    @Override
                    public void successCallback(Object callbackObj, int arg, Bundle extras) {
                        if (!(callbackObj instanceof Channel)){
                            return;
                        }
                        if (!callbackObj.equals(channel)){
                            return;
                        }
                        // The reply names its preset through this Bundle extra; -1 is used when
                        // the key is missing and is handled as a failure with no id.
                        int presetId = extras.getInt("CHANNEL_PRESET_ID_KEY", -1);
                        Log.d(TAG, "(successCallback) --- preset Delete success ... presetId = "+presetId);
                        if (presetId >= 0) {
                            // set empty preset name
                            channel.getPTZPresetInfoList().set(presetId, "");
                            // A result of 1 records success for the id, and -1 (used elsewhere)
                            // records failure.
                            mMultiTaskStateMonitor.updateTaskResult(presetId, 1);
                        }else {
                            handlePresetSetFail(callbackObj, presetId);
                        }
                    }

                    @Override
                    public void failCallback(Object callbackObj, int arg, Bundle extras) {
                        int presetId = extras.getInt("CHANNEL_PRESET_ID_KEY", -1);
                        handlePresetSetFail(callbackObj, presetId);
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int arg, Bundle extras) {
                        int presetId = extras.getInt("CHANNEL_PRESET_ID_KEY", -1);
                        handlePresetSetFail(callbackObj, presetId);
                    }
                    private void handlePresetSetFail(Object obj, int presetId){
                        if (!(obj instanceof Channel)){
                            return;
                        }
                        if (!obj.equals(channel)){
                            return;
                        }
                        // A failure that cannot be tied to a preset id can't be matched to one
                        // task, so every task is marked failed.
                        if (presetId < 0){
                            mMultiTaskStateMonitor.failAllTask();
                        }else {
                            mMultiTaskStateMonitor.updateTaskResult(presetId, -1);
                            Log.d(TAG, "(handlePresetSetFail) --- preset Delete failed ...");
                        }
                    }

                };
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_PRESET, channel,
                        mPresetSetCallbackDelegate, false, 8);
            }
        });
    }

    /**
     * Chooses the first slot whose name is empty, records the name as pending, tells the view a
     * preset is being added, then sends ptzPresetSet for that slot and waits for a SET_PRESET
     * reply.
     */
    @Override
    public void presetMarkAction(String inputPresetName) {
        final Context context = mPlayerStateProvider.getPlayerContext();
        if(context == null){
            Log.e(TAG, "(presetSetAction) --- error context !!!");
            return;
        }
        final Channel channel = mChannelProvider.getCurrentChannel();
        if(channel == null ||channel.getDevice() == null){
            Log.e(TAG, "(presetMarkAction) --- channel or getDevice is null");
            return;
        }
        final Device device = channel.getDevice();

        final int firstAvailablePresetId;
        final ArrayList<String> presetInfoList = channel.getPTZPresetInfoList();
        // With no name list, a failure is reported for slot 0, using the pending name for slot 0
        // if there is one and an empty string otherwise.
        if(presetInfoList == null){
            presetSetFailed(0);
            return;
        }
        int i=0;
        // Stops at the first empty name. For example, ["A","B","","C"] gives slot 2; if no name is
        // empty, i ends equal to the list size.
        for (String presetName:presetInfoList){
            if(presetName.isEmpty()){
                break;
            }
            i++;
        }
        firstAvailablePresetId = i;
        // No free slot. The max-positions toast is shown only when the list holds exactly 64
        // entries; any other full list, including an empty one, returns without notice.
        if (firstAvailablePresetId >= presetInfoList.size()) {
            if(64 == presetInfoList.size()) {
                //insufficient space presetPosition
                BCToast.showToast(context, R.string.live_page_toolbar_preset_set_max_positions);
            }
            return;
        }
        // Stored before sending so that both the reply handler and presetSetFailed can look up the
        // name by slot.
        mMarkingPositionMap.put(firstAvailablePresetId,inputPresetName);
        mDelegate.onAddingPosition(firstAvailablePresetId,inputPresetName);

        device.openDeviceAsync();
        device.post(new Runnable() {
            @Override
            public void run() {
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState()) {
                    presetSetFailed(firstAvailablePresetId);
                    return;
                }

                // ptzPresetSet
                int ret = channel.ptzPresetSet(firstAvailablePresetId, inputPresetName);
                Log.d(getClass().getName(),"fortest (run) --- ptzPresetSet ret = "+ret);
                // A code meaning no reply will come is failed at once, which also removes the
                // pending name from the map.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    // failed
                    presetSetFailed(firstAvailablePresetId);
                    return;
                }

                // Replaces the delegate left by an earlier mark or delete, since both use
                // mPresetSetCallbackDelegate for SET_PRESET.
                if (mPresetSetCallbackDelegate != null) {
                    UIHandler.getInstance().removeCallbackToAll(mPresetSetCallbackDelegate);
                    mPresetSetCallbackDelegate = null;
                }
                mPresetSetCallbackDelegate = new BaseCallbackDelegateBundle() {
                    @Override
                    public void successCallback(Object callbackObj, int arg, Bundle extras) {
                        if (!(callbackObj instanceof Channel)){
                            return;
                        }
                        if (!callbackObj.equals(channel)){
                            return;
                        }
                        // Bundle.getInt with no default returns 0 when the key is missing, so such
                        // a reply is treated as being about slot 0.
                        int presetId = extras.getInt("CHANNEL_PRESET_ID_KEY");
                        // The name is copied into the channel's list only if it is still pending,
                        // and the map entry is removed; onAddPositionSuccess is called either way.
                        if(mMarkingPositionMap.containsKey(presetId)){
                            String presetName = mMarkingPositionMap.get(presetId);
                            Log.d(TAG, "(successCallback) --- fortest set preset: "+presetId+" preset name: "+presetName);
                            channel.getPTZPresetInfoList().set(presetId,presetName);
                            mMarkingPositionMap.remove(presetId);
                        }
                        mDelegate.onAddPositionSuccess(presetId);
                    }

                    @Override
                    public void failCallback(Object callbackObj, int arg, Bundle extras) {
                        int presetId = extras.getInt("CHANNEL_PRESET_ID_KEY");
                        handlePresetSetFail(callbackObj, arg, presetId);
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int arg, Bundle extras) {
                        int presetId = extras.getInt("CHANNEL_PRESET_ID_KEY");
                        Log.d(getClass().getName(),"fortest (timeoutCallback) --- ret = "+arg+";  preset = "+presetId);
                        handlePresetSetFail(callbackObj, arg, presetId);
                    }
                    private void handlePresetSetFail(Object obj, int arg, int presetID){
                        if (!(obj instanceof Channel)){
                            return;
                        }
                        if (!obj.equals(channel)){
                            return;
                        }
                        presetSetFailed(presetID);

                    }
                };
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_PRESET, channel,
                        mPresetSetCallbackDelegate, false, 8);
            }
        });
    }

    /**
     * Posted to mHandler so the view hears about the failure on the handler's thread. The pending
     * name for the slot is removed and passed on, or an empty string if none was pending.
     */
    private void presetSetFailed(final int presetId){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String failedPresetName = "";
                if(mMarkingPositionMap.containsKey(presetId)){
                    Log.d(TAG, "(presetSetFailed) --- fortest set preset: "+presetId);
                    failedPresetName = mMarkingPositionMap.get(presetId);
                    mMarkingPositionMap.remove(presetId);
                }
                Log.d(getClass().getName(),"fortest presetSetFailed (run) --- failedPresetName = "+failedPresetName);
                mDelegate.onAddPositionFailed(failedPresetName);
            }
        });
    }

    /**
     * Queues ptzPresetInvoke straight away: it does not open the device, check its state, register
     * a callback or tell the view anything.
     */
    @Override
    public void presetGoToAction(final int presetId) {
        Log.d(TAG, "(presetGoToAction) --- "+ presetId);
        final Channel channel = mChannelProvider.getCurrentChannel();
        if(channel == null || channel.getDevice() == null){
            Log.e(TAG, "(presetGoToAction) --- channel is null");
            return;
        }
        channel.getDevice().post(new Runnable() {
            @Override
            public void run() {
                channel.ptzPresetInvoke(presetId);
            }
        });
    }

    /**
     * Carries one action to ptzAction later on mHandler; OnDirectionAction keeps the instance so
     * it can cancel it before it runs.
     */
    private class PTZRunnable implements Runnable {
        private PTZ_ACTION mPtzCommand;

        PTZRunnable(PTZ_ACTION ptzCommand){
            mPtzCommand = ptzCommand;
        }

        @Override
        public void run() {
            ptzAction(mPtzCommand);
        }
    }

    /**
     * Callbacks through which the controller drives the PTZ view. Some are called on mHandler, and
     * others directly from device.post runnables or UIHandler callbacks, so implementations should
     * not assume a single thread.
     */
    public interface PTZViewDelegate {
        void autoDisabled();
        void refreshView();
        void showNotSupport();

        void onLoadingPreset();
        void onLoadPresetFail();
        void onLoadPresetSuccess();
        void onLoadingZoomAndFocusSliderInfo();
        void onLoadingZoomAndFocusSliderInfoSuccess();
        void onLoadingZoomAndFocusSliderInfoFailed();
        void refreshPreset();
        void onAddingPosition(int presetId, String presetName);
        void onAddPositionSuccess(int presetId);
        void onAddPositionFailed(String failedPresetName);

        void onDeletePositionFinish(boolean isAllSuccess, final HashMap<Integer, Boolean> presetDeleteResultList, ArrayList<String> positionListBeforeSet);

        /**
         * A do-nothing implementation used before any view registers and after one unregisters, so
         * the controller never has to check mDelegate for null.
         */
        class DefaultDelegate implements PTZViewDelegate{

            @Override
            public void refreshPreset() {

            }

            @Override
            public void onAddingPosition(int presetId, String presetName) {

            }


            @Override
            public void refreshView() {

            }

            @Override
            public void showNotSupport() {

            }

            @Override
            public void autoDisabled() {

            }



            @Override
            public void onLoadingPreset() {

            }

            @Override
            public void onLoadPresetFail() {

            }

            @Override
            public void onLoadPresetSuccess() {

            }

            @Override
            public void onLoadingZoomAndFocusSliderInfo() {

            }

            @Override
            public void onAddPositionSuccess(int presetId) {

            }

            @Override
            public void onAddPositionFailed(String failedPresetName) {

            }

            @Override
            public void onDeletePositionFinish(boolean isAllSuccess, final HashMap<Integer, Boolean> presetDeleteResultList, ArrayList<String> positionListBeforeSet) {

            }

            @Override
            public void onLoadingZoomAndFocusSliderInfoSuccess() {

            }

            @Override
            public void onLoadingZoomAndFocusSliderInfoFailed() {

            }
        }
    }
}
