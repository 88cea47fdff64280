/*
 * Lets the user choose whether the current channel's motion alarm fires on motion detection alone
 * or on motion detection together with PIR, and sends each change to the device at once. The
 * caller sets mIsUsePIR through setIsMdWithPir before the view exists, because findViews paints
 * the two items from it. onActivityCreated then wires the clicks and fetches the channel. A click
 * that changes the choice repaints both items and resends the whole motion configuration with the
 * new PIR flag; success stores the flag in the channel's MDetector, and any failure restores the
 * flag from that detector and repaints. Going back reports the final choice to the registered
 * listener.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.SelectItemView;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

public class AlarmTypeSelFragment extends BCFragment {
    /**
     * Current choice, where true means motion plus PIR and false means motion only; both items'
     * selection is drawn from it alone.
     */
    private boolean mIsUsePIR;
    private SelectItemView mMdOnlyItem;
    private SelectItemView mMdWithPirItem;
    private BCNavigationBar mBar;
    private Channel mChannel;
    private ICallbackDelegate mSetMotionCallback;
    private OnSelectResultListener mOnSelectResultListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alarm_type_layout, container, false);
    }

    /**
     * The flag is changed before the device answers, so the value reported here can be one whose
     * request is still pending.
     */
    @Override
    public boolean onBackPressed() {
        if (mOnSelectResultListener != null) {
            mOnSelectResultListener.onSelectResultConfirm(mIsUsePIR);
        }
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListener();
        // Fetched after the listeners are attached; it is first used when a click calls
        // setToDevice.
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    private void setListener() {
        mMdOnlyItem.setOnSelectClickListener(new SelectItemView.OnSelectClickListener() {
            @Override
            public void onSelectBtnClick(boolean isSelectedAfterClick) {
                // Md Only Item settings.
                if (mIsUsePIR == isSelectedAfterClick) {
                    // isSelectedAfterClick is the motion-only item's new state, so the PIR flag
                    // must be its opposite. Equality therefore means a real change: with mIsUsePIR
                    // true, selecting this item (true) sets mIsUsePIR to false, while re-selecting
                    // it when mIsUsePIR is already false does nothing.
                    mIsUsePIR = !isSelectedAfterClick;
                    updateSel();
                    // Set to device.
                    setToDevice();
                }
            }
        });

        mMdWithPirItem.setOnSelectClickListener(new SelectItemView.OnSelectClickListener() {
            @Override
            public void onSelectBtnClick(boolean isSelectedAfterClick) {
                // Md with Pir Item settings.
                if (mIsUsePIR != isSelectedAfterClick) {
                    // For this item the new state equals the PIR flag directly, so only a mismatch
                    // counts as a change.
                    mIsUsePIR = isSelectedAfterClick;
                    updateSel();
                    // Set to device.
                    setToDevice();
                }
            }
        });

        mBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The new flag is already in mIsUsePIR and on screen before the request. The detector's cached
     * value stays old until successCallback, which lets every failure path roll back by reading
     * it.
     */
    private void setToDevice() {
        mSetMotionCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int msgId) {
                mChannel.getChannelRemoteManager().getMDDetector().setUsePIR(mIsUsePIR ? 1 : 0);
            }

            @Override
            public void failCallback(Object callbackObj, int msgId) {
                mIsUsePIR = mChannel.getChannelRemoteManager().getMDDetector().getUsePIR() == 1;
                showToast();
                updateSel();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int msgId) {
                mIsUsePIR = mChannel.getChannelRemoteManager().getMDDetector().getUsePIR() == 1;
                showToast();
                updateSel();
            }
        };
        mChannel.getDevice().postAsync(new Device.DeviceCommand() {

            @Override
            public int sendCommand() {
                MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
                // The time periods are split into four-slot parallel arrays, index i holding
                // period i; slots past the end of the detector's list stay zero.
                int[] starthour = new int[4];
                int[] startmin = new int[4];
                int[] endhour = new int[4];
                int[] endmin = new int[4];
                int[] sensibility = new int[4];
                for (int i = 0; i < detector.getSensitivities().size(); i++) {
                    starthour[i] = detector.getSensitivities().get(i).getStartHour();
                    startmin[i] = detector.getSensitivities().get(i).getStartMin();
                    endhour[i] = detector.getSensitivities().get(i).getEndHour();
                    endmin[i] = detector.getSensitivities().get(i).getEndMin();
                    sensibility[i] = detector.getSensitivities().get(i).getSensitivity();
                }
                // Every other motion setting is resent unchanged from the cached detector, so the
                // PIR flag is the only value that differs from what the detector holds.
                return mChannel.remoteSetMotionJni(detector.getIsEnable(), starthour, startmin, endhour, endmin, sensibility, detector.getTimeTable(), detector.getRecordChannels(),
                        detector.getIsSendEmail(), detector.getIsAudioWarning(), detector.getIsSendPush(), mIsUsePIR ? 1 : 0);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E devStatus, int e) {
                // Rolls back the same way as failCallback and timeoutCallback: flag from the
                // detector, toast, repaint.
                mIsUsePIR = mChannel.getChannelRemoteManager().getMDDetector().getUsePIR() == 1;
                showToast();
                updateSel();
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, mChannel, mSetMotionCallback);
    }

    private void showToast() {
        // The toast is posted to the UI thread, so any of the failure paths can call this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
        });
    }

    /**
     * Takes effect on screen only if called before the view is created, since findViews reads the
     * flag once; later calls do not repaint.
     */
    public void setIsMdWithPir(boolean isMdWithPir) {
        mIsUsePIR = isMdWithPir;
    }

    private void findViews() {
        View rootView = getView();
        mMdOnlyItem = (SelectItemView) rootView.findViewById(R.id.motion_only_item);
        mMdWithPirItem = (SelectItemView) rootView.findViewById(R.id.motion_with_pir_item);
        mMdOnlyItem.setContent(Utility.getResString(R.string.common_view_motion), Utility.getResString(R.string.motion_config_trigger_alarm_page_md_description));
        mMdWithPirItem.setContent(Utility.getResString(R.string.motion_config_trigger_alarm_page_md_and_pir), Utility.getResString(R.string.motion_config_trigger_alarm_page_md_and_pir_description));

        mBar = (BCNavigationBar) rootView.findViewById(R.id.bar);
        mBar.setTitle(R.string.motion_config_page_trigger_alarm);
        mBar.hideSaveButton();

        updateSel();
    }

    /**
     * Keeps the two items mutually exclusive, so exactly one shows as selected.
     */
    private void updateSel() {
        mMdWithPirItem.setSelectItem(mIsUsePIR);
        mMdOnlyItem.setSelectItem(!mIsUsePIR);
    }

    public void setOnSelectResultListener(OnSelectResultListener onSelectResultListener) {
        mOnSelectResultListener = onSelectResultListener;
    }

    public interface OnSelectResultListener {
        void onSelectResultConfirm(boolean isMdWithPir);
    }
}
