/*
 * Shows and edits a camera channel's PTZ cruise route, a list of preset stops with a speed and a
 * dwell time. It loads the route from the device and maps it against a preset list that a caller
 * must supply through setAvailablePositionInfo before the load reply arrives. Edits go into
 * mAvailableCruiseList, which saveCruiseInfo writes back into the channel's CruiseInfo arrays and
 * sends to the device. A small load state machine switches the loading, failed and content views,
 * and a failed load can be retried from the overlay.
 */
package com.android.bc.player.consolefragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.Cruise.CruiseItemData;
import com.android.bc.component.Cruise.CruiseSettingDialog;
import com.android.bc.component.Cruise.CruiseView;
import com.android.bc.component.Cruise.EditCruiseDialog;
import com.android.bc.component.Cruise.PresetItemData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.PTZ.CruiseInfo;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CruiseFragment extends ConsoleFragment {
    private static final String TAG = "CruiseFragment";

    private View mCancelButton;

    private CruiseView mCruiseView;

    /**
     * Presets the device offers. It is rebuilt only by setAvailablePositionInfo, is searched by
     * getPresetItem, and is handed to CruiseView together with the route.
     */
    List<PresetItemData> mAvailablePositionInfo = new ArrayList<>();
    /**
     * Route stops in order. Entry i maps to slot i of the CruiseInfo preset, speed and time
     * arrays. onGetCruiseSuccess fills it, the edit dialog removes entries from it, and
     * saveCruiseInfo reads it.
     */
    List<CruiseItemData> mAvailableCruiseList = new ArrayList<>();

    /**
     * At most one edit dialog is kept. An open one is dismissed before a new one is built, and
     * again in onDestroy.
     */
    private CruiseSettingDialog mEditCruiseDialog;

    /**
     * Created lazily and then reused, so that onFragmentInVisible can unregister the same instance
     * that getData registered.
     */
    private ICallbackDelegate mGetCruiseCallback;

    @Override
    int getLayoutID () {
        return R.layout.cruise_page;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated (savedInstanceState);
        findViews ();
        setListener ();
        getData ();
    }

    /**
     * Keeps the map's iteration order, which for a LinkedHashMap is insertion order. For example,
     * {3:"Door", 5:"Gate"} becomes two items in that order. A null map leaves the previous list
     * untouched.
     */
    public void setAvailablePositionInfo(LinkedHashMap<Integer, String> availablePositionInfo){
        if (null == availablePositionInfo) {
            Log.e(getClass().getName(), "(setAvailablePositionInfo) --- availablePositionInfo is null");
            return;
        }

        // Clearing first makes a repeated call replace the presets instead of appending
        // duplicates.
        mAvailablePositionInfo.clear();
        for (Map.Entry<Integer, String> entry : availablePositionInfo.entrySet()) {
            mAvailablePositionInfo.add(new PresetItemData(entry.getKey(), entry.getValue()));
        }
    }

    private void setListener () {
        mCancelButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                // Saves before going back so the edited route is sent to the device.
                saveCruiseInfo ();
                backToLastFragment ();
            }
        });
        mCruiseView.setOnBtnClickListener (new CruiseView.OnBtnClickListener() {

            @Override
            public void onStartClick (View view) {
                Log.d(getClass().getName(), "fortest (onStartClick) --- ");

                final Channel currentChannel = getPlayerChannelProvider().getCurrentChannel();
                if (currentChannel == null) {
                    Log.e(getClass().getName(), "(getData) --- currentChannel is null");
                    return;
                }
                // Counts cruise starts on the channel before the route is saved and the start
                // command is posted.
                currentChannel.setNumberOfUsingCruiseDB(currentChannel.getNumberOfUsingCruiseDB() + 1);
                Log.d(TAG,"reportCruiseData: currentChannel.getNumberOfUsingCruiseDB() = " +currentChannel.getNumberOfUsingCruiseDB());
                reportEvent("FunctionAccurateStatistics", "startCruise");
                // The current list is saved first so the device is sent the edited route along
                // with the start request.
                saveCruiseInfo();
                Device device = currentChannel.getDevice();
                if(null == device){
                    return;
                }
                // currentChannel is final so the posted Runnable can capture it; the JNI start
                // call runs through device.post instead of inline.
                device.post(new Runnable() {
                    @Override
                    public void run() {
                        int ret = currentChannel.invokeCruiseJni();
                        Log.d(getClass().getName(), "fortest (run) --- invokeCruiseJni ret = " + ret);
                    }
                });
            }

            @Override
            public void onPauseClick (View view) {
                final Channel currentChannel = getPlayerChannelProvider().getCurrentChannel();
                if (currentChannel == null) {
                    Log.e(getClass().getName(), "(getData) --- currentChannel is null");
                    return;
                }
                // As with start, the route is saved before the stop command is posted, so pausing
                // also keeps the edits.
                saveCruiseInfo();
                Device device = currentChannel.getDevice();
                if(null == device){
                    return;
                }
                device.post(new Runnable() {
                    @Override
                    public void run() {
                        currentChannel.stopCruiseJni();
                    }
                });
            }

            @Override
            public void onCruiseItemClick (View view, int pos) {
                if (null == mAvailableCruiseList) {
                    Log.e(getClass().getName(), "(onClick) --- data is null");
                    return;
                }
                // Rejects positions outside the list and does nothing if the fragment has no
                // Context, for example after it is detached.
                if (pos < 0 || pos >= mAvailableCruiseList.size() || getContext() == null) return;
                CruiseItemData cruiseItemData = mAvailableCruiseList.get (pos);
                if (null != mEditCruiseDialog && mEditCruiseDialog.isShowing()) {
                    mEditCruiseDialog.dismiss ();
                }
                mEditCruiseDialog = new CruiseSettingDialog (getContext (), cruiseItemData);
                mEditCruiseDialog.setOnFinishListener (new EditCruiseDialog.OnFinishListener () {
                    @Override
                    public void onFinishEdit (CruiseItemData editData, boolean isRemove) {
                        // Only removal changes the list here. The index is taken before remove()
                        // so the view can be told which row disappeared.
                        if (mAvailableCruiseList.contains (editData) && isRemove) {
                            int index = mAvailableCruiseList.indexOf (editData);
                            mAvailableCruiseList.remove (editData);
                            mCruiseView.notifyCruiseItemRemove (index);
                        }
                    }
                });
                mEditCruiseDialog.show (cruiseItemData);
            }
        });
        mLiveMenuLoadDataView.setRetryListener(new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                // Retry runs the whole load again, including reopening the device.
                getData();
            }
        });
    }

    @Override
    public void onDestroy () {
        // The dialog is dismissed before super.onDestroy so it does not outlive the fragment.
        if (null != mEditCruiseDialog && mEditCruiseDialog.isShowing ()) mEditCruiseDialog.dismiss ();
        super.onDestroy ();
    }

    /**
     * Writes mAvailableCruiseList into the channel's CruiseInfo arrays in place, then opens the
     * device and sends them. If any of the channel, device, CruiseInfo or arrays is missing, it
     * returns before anything is changed or sent.
     */
    private void saveCruiseInfo(){
        if (null == mAvailableCruiseList) {
            Log.e(getClass().getName(), "(saveCruiseInfo) ---fortest mAvailableCruiseList is null");
            return;
        }
        final Channel currentChannel = getPlayerChannelProvider().getCurrentChannel();
        if (null == currentChannel) {
            Log.e(getClass().getName(), "(getData) ---fortest currentChannel is null");
            return;
        }
        final Device device = currentChannel.getDevice();
        if (null == device) {
            Log.e(getClass().getName(), "(getData) ---fortest device is null");
            return;
        }
        final CruiseInfo cruiseInfo = currentChannel.getCruiseInfo ();
        if (null == cruiseInfo) {
            Log.e(getClass().getName(), "(saveCruiseInfo) ---fortest cruiseInfo is null");
            return;
        }



        final int[] presetIdArray = cruiseInfo.getPresetIdArray ();
        final int[] speedArray = cruiseInfo.getSpeed ();
        final int[] timeArray = cruiseInfo.getTimeArray ();
        if (null == presetIdArray || null == speedArray || null == timeArray) {
            Log.e(getClass().getName(), "(saveCruiseInfo) ---  null == presetIdArray || null == speedArray || null == timeArray");
            return;
        }
        // Resetting every slot first clears leftover stops. With arrays of length 4 and two list
        // entries a and b, the result is presetIds [a, b, -1, -1], speeds [sa, sb, 1, 1] and times
        // [ta, tb, 1, 1].
        for (int i = 0; i < presetIdArray.length; i++) {
            presetIdArray[i] = -1;
        }
        for (int i = 0; i < speedArray.length; i++) {
            speedArray[i] = 1;
        }
        for (int i = 0; i < timeArray.length; i++) {
            timeArray[i] = 1;
        }


        Log.d(getClass().getName(), "fortest (saveCruiseInfo) --- mAvailableCruiseList.size() = " + mAvailableCruiseList.size());
        boolean isHasAnyCruise = false;
        for (int i = 0; i < mAvailableCruiseList.size(); i++) {
            isHasAnyCruise = true;

            // Each array is bounds-checked on its own, so list entries past an array's length are
            // not written into that array.
            if (i < presetIdArray.length) {
                presetIdArray[i] = mAvailableCruiseList.get (i).presetId;
            }
            if (i < speedArray.length) {
                speedArray[i] = mAvailableCruiseList.get (i).speed;
            }
            if (i < timeArray.length) {
                timeArray[i] = mAvailableCruiseList.get (i).time;
            }
            Log.d(getClass().getName(), "fortest (saveCruiseInfo) --- "+ mAvailableCruiseList.get (i).presetId +mAvailableCruiseList.get (i).presetName);
        }
        // The route is marked valid only when at least one entry exists. An empty list sends all
        // -1 preset ids and invalid.
        cruiseInfo.setValid (isHasAnyCruise);
        // A route with stops but no name is given the name "1" before sending.
        if (isHasAnyCruise && TextUtils.isEmpty(cruiseInfo.name)) {
            Log.d(getClass().getName(), "fortest (saveCruiseInfo) --- cruiseInfo.name = \"1\"");
            cruiseInfo.name = "1";
        }
        // The route is sent only after the device opens successfully. Open errors and wrong
        // passwords are ignored: there is no retry, and the load state is not changed.
        device.openDeviceAsync (new Device.OpenResultCallback() {
            @Override
            public void onSuccess (){
                // The channel and CruiseInfo captured above are used, so preset ids, time and
                // speed all come from the arrays filled above for the same route.
                Log.d(getClass().getName(), "fortest (onSuccess) --- currentChannel.setCruiseInfoJni"+cruiseInfo.name);
                int ret = currentChannel.setCruiseInfoJni (presetIdArray, timeArray, speedArray, cruiseInfo.name, cruiseInfo.iStarting);
                Log.d(getClass().getName(), "fortest (onSuccess) --- ret = " + ret);
            }

            @Override
            public void onError (int reason){

            }

            @Override
            public void onWrongPassword (){

            }
        });
    }


    private View mGetDataLayout;
    private LoadDataView mLiveMenuLoadDataView;

    /**
     * Needs getView() to be non-null. onActivityCreated calls it after the view exists and before
     * setListener uses these fields.
     */
    private void findViews () {
        View fragmentView = getView ();
        mCancelButton = fragmentView.findViewById (R.id.cancel_button);
        mCruiseView = (CruiseView)fragmentView.findViewById (R.id.cruise_view);
        mGetDataLayout = fragmentView.findViewById(R.id.get_data_layout);
        mLiveMenuLoadDataView = (LoadDataView) fragmentView.findViewById(R.id.live_menu_load_data_view);
    }

    /**
     * Sets LOADING, opens the device, asks for the cruise info and waits for the GET_CRUISE reply.
     * An early return on a missing channel or device leaves the load state unchanged.
     */
    private void getData () {
        final Channel currentChannel = this.getPlayerChannelProvider().getCurrentChannel();
        if (currentChannel == null) {
            Log.e(getClass().getName(), "(getData) --- currentChannel is null");
            return;
        }
        final Device device = currentChannel.getDevice();
        if (device == null) {
            Log.e(getClass().getName(), "(getData) --- device is null");
            return;
        }
        setLoadState(LOADING);
        device.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {

                // The current channel is read again here because it can change while the device is
                // opening. This local shadows the outer one.
                final Channel currentChannel = getPlayerChannelProvider().getCurrentChannel();
                if (currentChannel == null) {
                    Log.e(getClass().getName(), "(onSuccess) --- currentChannel is null");
                    return;
                }
                /**
                 * get cruise data
                 */
                int iGetCruiseBack = currentChannel.getCruiseInfoJni();
                // A failure code right away goes straight to the failed state. Otherwise the
                // result comes later through the callback registered below.
                if(BC_RSP_CODE.isFailedNoCallback(iGetCruiseBack)){
                    onFailed();
                }else{
                    if(mGetCruiseCallback == null) {
                        mGetCruiseCallback = new ICallbackDelegate(){
                            @Override
                            public void successCallback(Object callbackObj, int msgId) {
                                Log.d(getClass().getName(), "fortest (successCallback) --- mGetCruiseCallback");
                                // A reply is accepted only if it belongs to the channel that is
                                // current now. A reply for any other channel is shown as a
                                // failure.
                                if (getPlayerChannelProvider().getCurrentChannel() == callbackObj) {
                                    onGetCruiseSuccess();
                                } else {
                                    onFailed();
                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int msgId) {
                                onFailed();
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int msgId) {
                                onFailed();
                            }
                        };
                    }
                    // The callback is registered per command and channel. onFragmentInVisible
                    // removes it again.
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_CRUISE, currentChannel, mGetCruiseCallback);
                }
            }

            @Override
            public void onError(int reason) {
                onFailed();
            }

            @Override
            public void onWrongPassword() {
                onFailed();
            }
        });
    }
    /**
     * Marks the load as successful first, then builds the route list. The checks that follow can
     * still return before the view gets data.
     */
    private void onGetCruiseSuccess(){
        setLoadState(LOAD_SUCCESS);

        Channel currentChannel = getPlayerChannelProvider().getCurrentChannel();
        if (null == currentChannel) {
            Log.e(getClass().getName(), "(onGetCruiseSuccess) --- currentChannel is null");
            return;
        }
        CruiseInfo cruiseInfo = currentChannel.getCruiseInfo ();
        if (null == cruiseInfo) {
            Log.e(getClass().getName(), "(onGetCruiseSuccess) --- cruiseInfo is null");
            return;
        }
        if (null == mAvailablePositionInfo) {
            Log.e(getClass().getName(), "(onGetCruiseSuccess) --- mAvailablePositionInfo is null");
            return;
        }
        int[] presetIdArray = cruiseInfo.getPresetIdArray ();
        if (null == presetIdArray) {
            Log.e(getClass().getName(), "(onGetCruiseSuccess) --- presetIdArray is null");
            return;
        }
        // Slots with negative preset ids, and ids missing from mAvailablePositionInfo, are
        // skipped. For example, ids [2, -1, 7] with presets {2, 5} give one stop (2), and 7 is
        // logged. A missing speed or time falls back to 1.
        mAvailableCruiseList.clear ();
        for (int i = 0; i < presetIdArray.length; i++) {
            int presetId = presetIdArray[i];
            PresetItemData presetItemData = getPresetItem(presetId);
            if (presetId >= 0 && null == presetItemData) {
                Log.d(getClass().getName(), "fortest (onGetCruiseSuccess) --- presetId not exist"+presetId);
            }
            if (presetId >= 0 && null != presetItemData) {
                int[] speedArray = cruiseInfo.getSpeed();
                int[] timeArray = cruiseInfo.getTimeArray();
                int speedValue;
                if (speedArray != null && speedArray.length > i) {
                    speedValue = speedArray[i];
                }else {
                    speedValue= 1;
                    Log.e(getClass().getName(), "fortest (onGetCruiseSuccess) --- error speedArray ");
                }
                int timeValue;
                if (timeArray != null && timeArray.length > i) {
                    timeValue = timeArray[i];
                }else {
                    Log.e(getClass().getName(), "fortest (onGetCruiseSuccess) --- error timeArray ");
                    timeValue= 1;
                }
                mAvailableCruiseList.add(new CruiseItemData(presetId, presetItemData.presetName, speedValue, timeValue));
            }
        }
        Log.d(getClass().getName(), "fortest (onGetCruiseSuccess) --- mAvailableCruiseList = "+mAvailableCruiseList.size());
        // The view receives both the preset list and the rebuilt route list.
        mCruiseView.setData(mAvailablePositionInfo, mAvailableCruiseList);

        // The tutorial runs once, 1000 ms after loading. The stored flag is set only when
        // showTutorAnimation reports that it showed, so a failed attempt is tried again on the
        // next successful load.
        boolean hasShow = Utility.getShareFileData(getContext (), "SHARE_FILE_KEY_IS_HAS_SHOW_CRUISE_TUTOR", false);
        if(!hasShow){
            mUIHandler.postDelayed (new Runnable () {
                @Override
                public void run (){
                    if (null == mCruiseView) {
                        Log.e(getClass().getName(), "(run) --- mCruiseView is null");
                        return;
                    }
                    boolean showSuccess = mCruiseView.showTutorAnimation();
                    if(showSuccess){
                        Utility.setShareFileData(getContext (), "SHARE_FILE_KEY_IS_HAS_SHOW_CRUISE_TUTOR", true);
                    }
                }
            }, 1000L);
        }
    }
    /**
     * Linear search that returns the first preset with the same id. It returns null when nothing
     * matches or when the list is null.
     */
    private PresetItemData getPresetItem (int presetId) {
        if (null != mAvailablePositionInfo) {
            for (PresetItemData data : mAvailablePositionInfo) {
                if (data.presetId == presetId) {
                    return data;
                }
            }
        }
        else {
            Log.e(getClass().getName(), "(isCruisePresetIdInPresetList) --- mAvailablePositionInfo is null");
        }
        return null;
    }
    private void onFailed(){
        setLoadState(LOAD_FAILED);
    }

    @Override
    protected void onFragmentInVisible() {
        // Unregisters the load callback so a reply that arrives while the fragment is hidden does
        // not change its state.
        UIHandler.getInstance().removeCallback(this.getPlayerChannelProvider().getCurrentChannel(), mGetCruiseCallback);
        super.onFragmentInVisible();
    }
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadMode {
    }
    /**
     * DEFAULT is only the starting value and is never set again, so the delayed loading text
     * applies only to the first load.
     */
    public static final int DEFAULT = -1;
    public static final int LOADING = 0;
    public static final int LOAD_FAILED = 1;
    public static final int LOAD_SUCCESS = 2;
    private int mLoadState = DEFAULT;
    /**
     * A call with the current state does nothing. mLoadState is updated after the switch, so the
     * LOADING branch still sees the previous state.
     */
    public void setLoadState(@LoadMode int loadState) {
        if (mLoadState != loadState) {
            switch (loadState) {
                case LOADING:
                    mLiveMenuLoadDataView.setVisibility (View.VISIBLE);
                    mGetDataLayout.setVisibility (View.VISIBLE);
                    // on the first load, show the loading text only if it takes a while
                    if (mLoadState == DEFAULT) {
                        // After 600 ms the text is shown only if the state is still LOADING. A
                        // reply that arrives sooner means the loading text never appears.
                        mUIHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mLoadState == LOADING) {
                                    mLiveMenuLoadDataView.setLoading(R.string.common_getting_info);
                                }
                            }
                        }, 600);
                    }
                    else {
                        // Loads after the first one, such as a retry after failure, show the
                        // loading text immediately.
                        mLiveMenuLoadDataView.setLoading(R.string.common_getting_info);
                    }
                    break;
                case LOAD_FAILED:
                    mLiveMenuLoadDataView.setVisibility (View.VISIBLE);
                    mGetDataLayout.setVisibility (View.VISIBLE);
                    // On failure the overlay stays visible in its failed state, and its retry
                    // listener calls getData.
                    mLiveMenuLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                    break;
                case LOAD_SUCCESS:
                    // On success the data layout is hidden, which reveals the cruise content.
                    mGetDataLayout.setVisibility (View.GONE);
                    mLiveMenuLoadDataView.loadSuccess();
                    break;
            }
            mLoadState = loadState;
        }
    }
}
