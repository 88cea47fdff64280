/*
 * Edits the motion-detection sensitivity periods of the current channel on clones of the
 * detector's Sensitivity entries, so the channel's model is left unchanged until a save succeeds.
 * The clones feed a RecyclerView adapter. Tapping an item opens a bottom dialog for its value, and
 * tapping a time opens a picker whose result goes through onTimeSet to move that period's end and
 * its neighbours' bounds. Saving posts mApplyTask to the device's queue, which sends the four
 * periods through realApply and registers mCallback. Success copies the clones into the detector
 * and closes the page, while failure or timeout shows a toast through setFailed.
 */
package com.android.bc.remoteConfig;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;

public class SensitivityMultiFragment extends TempBaseLoadingFragment implements View.OnClickListener {

    private static final String TAG = "MdSensitivityFragment";
    private MdSensitivityAdapter mRecyclerViewAdapter;
    private RecyclerView mItemsRecyclerView;

    /**
     * Working copies of the detector's sensitivities, filled by cloning in callGetDataOnEnterPage;
     * the adapter, the value dialog, onTimeSet and realApply all read and write this same list.
     */
    private ArrayList<Sensitivity> mCloneSensitivities = new ArrayList<>();
    private TextView mCommonSensitivityTv;
    private Channel mChannel;
    private Device mDevice;
    /**
     * Set by setIsFromSingle; when true, callGetDataOnEnterPage rewrites the period boundaries to
     * 6:00, 12:00 and 18:00.
     */
    private boolean isFromSingle;
    private OptionsPickerView pvOptions;
    /**
     * Raised just before the single-sensitivity page is opened from here, so that when this
     * fragment becomes visible again it closes itself as well.
     */
    private boolean mToFinish;

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (mToFinish) {
            backToLastFragment();
        }
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_md_sensitivity_fragment;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override
    protected void findContainerChildViews() {
        View containerView = getView();
        if (containerView == null) {
            return;
        }
        containerView.findViewById(R.id.im_to_single).setOnClickListener(this);

        mItemsRecyclerView= (RecyclerView) containerView.findViewById(R.id.md_sensitivity_items);

        // Back goes through onBackPressed; save shows progress in the bar and starts the device
        // round trip.
        this.mBCNavigationBar.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBCNavigationBar.showProgress();
                applyToDevice();
            }
        });
    }


    private void applyToDevice() {
        // Posts the apply work to the device object's queue after 10 ms, so openDevice and the
        // native set call run there and not inside the click handler.
        mDevice.postDelayed(mApplyTask, 10);
    }

    /**
     * Sends the settings only after the device opened successfully. A failed open, or a failing
     * return code from realApply, goes straight to setFailed; otherwise the result arrives later
     * through mCallback, registered for the set-motion command on this channel.
     */
    private Runnable mApplyTask = new Runnable() {
        @Override
        public void run() {
            mDevice.openDevice();
            BC_DEVICE_STATE_E state = mDevice.getDeviceState();
            if (state == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                int ret = realApply();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    setFailed();
                } else {
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_MOTION, mChannel, mCallback);
                }
            } else {
                setFailed();
            }
        }
    };


    @Override
    protected void setListener() {
        super.setListener();
        // Installs the same save action as findContainerChildViews, but here back calls
        // backToLastFragment directly.
        this.mBCNavigationBar.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBCNavigationBar.showProgress();
                applyToDevice();
            }
        });
    }

    private void setAllSensitivities(int sensitivity){
        for(int i=0;i<mCloneSensitivities.size();i++){
            mCloneSensitivities.get(i).setSensitivity(sensitivity);
        }
    }


    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected int getTitleTextRes() {
        return R.string.device_pir_settings_sensitivity_settings_page_title;
    }

    @Override
    protected void callGetDataOnEnterPage() {

        // Uses the channel selected app-wide; its device is kept for posting the apply task and
        // for removing the callback on destroy.
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDevice = mChannel.getDevice();
        ArrayList<Sensitivity> sensitivities= mChannel.getChannelRemoteManager().getMDDetector().getSensitivities();
        // Each entry is cloned so edits here do not reach the detector until copyToDevice runs on
        // success.
        for (int i = 0; i < sensitivities.size(); i++) {
            mCloneSensitivities.add((Sensitivity) sensitivities.get(i).clone());
        }

        // Resets the boundaries when coming from the single page: onTimeSet(6, 0, 0) makes period
        // 0 end and period 1 start at 6:00, then 12:00 and 18:00 split the rest. The adapter is
        // still null on first entry, so these calls skip their refresh and refreshDataAndItems
        // below shows the result.
        if (isFromSingle) {
            onTimeSet(6, 0, 0);
            onTimeSet(12, 0, 1);
            onTimeSet(18, 0, 2);
        }
        refreshDataAndItems();
    }
    @Override
    protected void refreshDataAndItems() {
        // A new layout manager is set on every call, while the adapter is created once and reused,
        // so setFailed can call this again to rebind the same clone list.
        mItemsRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        if(mRecyclerViewAdapter==null) {
            mRecyclerViewAdapter = new MdSensitivityAdapter(mCloneSensitivities);
            mRecyclerViewAdapter.setMdSensitivityAdapterDelegate(new MdSensitivityAdapter.MdSensitivityAdapterDelegate() {
                @Override
                public void onItemClicked(int newALarmTimeEventType) {
                    showSelectDialog(newALarmTimeEventType);
                }

                @Override
                public void onTimeClicked(int index) {
                    onChoseTimeClick(index);
                }
            });
        }
        mItemsRecyclerView.setAdapter(mRecyclerViewAdapter);
        mItemsRecyclerView.setVisibility(View.VISIBLE);
    }

    private void onChoseTimeClick(final int index) {
        // The picker opens on the period's current end time, passed as the picker's two option
        // positions, hour then minute.
        int startHour = mCloneSensitivities.get(index).getEndHour();
        int startMin = mCloneSensitivities.get(index).getEndMin();
        OnOptionsSelectListener optionsSelectListener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int option3, View v) {

                // options1 picks the hour; minutes are kept as a separate list per hour, so
                // options2 indexes the list belonging to that hour.
                int mSelectedHourOfDay = mRecyclerViewAdapter.getHours().get(options1);
                int mSelectedMinute = mRecyclerViewAdapter.getMinutes().get(options1).get(options2);

                onTimeSet(mSelectedHourOfDay,mSelectedMinute,index);

            }
        };

        pvOptions = new OptionsPickerBuilder(getContext(), optionsSelectListener)
                .setSubmitText(Utility.getResString(R.string.common_dialog_ok_button))//确定按钮文字
                .setCancelText(Utility.getResString(R.string.common_dialog_cancel_button))//取消按钮文字
                .setSelectOptions(startHour,startMin)
                .setLayoutRes(R.layout.time_picker_view, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // The custom layout's finish button submits: returnData fires
                        // optionsSelectListener with the current wheel positions, and only then is
                        // the picker dismissed.
                        TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions.returnData();
                                pvOptions.dismiss();
                            }
                        });
                    }
                })
                .setBgColor(Utility.getIsNightMode() ? 0xFF2A2A2B : 0xFFFFFFFF)
                .setTextColorOut(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777)
                .setTextColorCenter(Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333)
                .build();

        // Hours feed the first wheel and the per-hour minute lists the linked second wheel.
        pvOptions.setPicker(mRecyclerViewAdapter.getHours(), mRecyclerViewAdapter.getMinutes());
        pvOptions.show();

    }

    /**
     * Moves the boundary after period index to hourOfDay:minute, then pushes any neighbouring
     * boundaries the new time crosses so the periods stay ordered and contiguous. index must be 0
     * to 2 because period index + 1 is written, and the list must hold four entries because the
     * right walk stops at index 3. Example with 0-8, 8-12, 12-18, 18-24: setting index 0 to 13:00
     * yields 0-13, 13-13, 13-18, 18-24.
     */
    public void onTimeSet(int hourOfDay, int minute, int index) {
        mCloneSensitivities.get(index).setEndHour(hourOfDay);
        mCloneSensitivities.get(index).setEndMin(minute);
        mCloneSensitivities.get(index + 1).setStartHour(hourOfDay);
        mCloneSensitivities.get(index + 1).setStartMin(minute);

        int seIndex = index;
        // Walks left while the new time is not later than the previous period's end, pulling that
        // end and the current start back to the new time. Example: with 0-8, 8-12, 12-18, 18-24,
        // setting index 2 to 10:00 makes period 1 end at 10:00, then stops at period 0 because 600
        // > 480.
        while(seIndex-1>=0){
            if((hourOfDay*60+minute)>(60*mCloneSensitivities.get(seIndex-1).getEndHour()+mCloneSensitivities.get(seIndex-1).getEndMin())){
                break;
            }else{
                mCloneSensitivities.get(seIndex-1).setEndHour(hourOfDay);
                mCloneSensitivities.get(seIndex-1).setEndMin(minute);
                mCloneSensitivities.get(seIndex).setStartHour(hourOfDay);
                mCloneSensitivities.get(seIndex).setStartMin(minute);
            }
            seIndex--;
        }
        // Walks right from where the left walk stopped while the next start is not later than the
        // new time. In the index 2 to 10:00 example it starts at period 1, and both steps pass
        // because those starts already equal 600, leaving 0-8, 8-10, 10-10, 10-24.
        while(seIndex+1<=3){
            if((hourOfDay*60+minute)<(60*mCloneSensitivities.get(seIndex+1).getStartHour()+mCloneSensitivities.get(seIndex+1).getStartMin())){
                break;
            }else{
                mCloneSensitivities.get(seIndex+1).setStartHour(hourOfDay);
                mCloneSensitivities.get(seIndex+1).setStartMin(minute);
                mCloneSensitivities.get(seIndex).setEndHour(hourOfDay);
                mCloneSensitivities.get(seIndex).setEndMin(minute);
            }
            seIndex++;
        }
        // The adapter is null during the first calls from callGetDataOnEnterPage; otherwise the
        // refresh is posted so it runs on the UI thread whichever thread called onTimeSet.
        if (mRecyclerViewAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecyclerViewAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void showSelectDialog(final int index) {

        Context context = getContext();
        if (context == null) {
            return;
        }

        // The value view receives the clone at index; its delegate closes the dialog and refreshes
        // the list. The dialog is bottom-aligned and stretched to full width.
        Dialog selectDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
        SelectSensitivityValueView selectSensitivityValueView = new SelectSensitivityValueView(getContext(), mCloneSensitivities.get(index));
        selectSensitivityValueView.setDelegate(new SelectSensitivityValueView.SelectSensitivityValueViewDelegate() {
            @Override
            public void onClose() {
                selectDialog.dismiss();
            }
            @Override
            public void reFreshRecyclerView() {
                mItemsRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        selectDialog.setContentView(selectSensitivityValueView);
        Window dialogWindow = selectDialog.getWindow();
        // Without a window the dialog is never shown.
        if (dialogWindow == null) {
            return;
        }
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        selectDialog.show();
    }

    @Override
    protected void removeCallbacksOnDestroy() {

        // Drops mCallback for this device so no set-motion reply reaches the fragment after it is
        // destroyed.
        UIHandler.getInstance().removeCallback(mDevice, mCallback);
    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }


    /**
     * Compares each entry's value with the first one; a single entry gives true, and an empty list
     * throws from get(0).
     */
    public static boolean isAllSensitivitiesEqual(ArrayList<Sensitivity> mSensitivities){
        int firstSensitivity = mSensitivities.get(0).getSensitivity();
        boolean isAllEqual = true;
        for(int i=1;i<mSensitivities.size();i++){
            if(mSensitivities.get(i).getSensitivity() != firstSensitivity){
                isAllEqual = false;
                break;
            }
        }
        return isAllEqual;
    }

    private int realApply() {
        MDetector mdDetector = mChannel.getChannelRemoteManager().getMDDetector();

        // The native call takes four periods, so the list must hold exactly four clones: fewer
        // leave null slots that the next loop reads, more overflow this array.
        Sensitivity[] editSensitivities = new Sensitivity[4];

        for (int i = 0; i < mCloneSensitivities.size(); i++) {
            editSensitivities[i] = mCloneSensitivities.get(i);
        }

        int[] editHourOfStart = new int[4];
        int[] editMinuteOfStart = new int[4];
        int[] editHourOfEnd = new int[4];
        int[] editMinuteOfEnd = new int[4];
        int[] editSensitivity = new int[4];
        int[] editPriority = new int[4];
        int[] editIsEnableInt = new int[4];
        boolean wtf;

        for (int i = 0; i < editSensitivities.length; i++) {
            editHourOfStart[i] = editSensitivities[i].getStartHour();
            editMinuteOfStart[i] = editSensitivities[i].getStartMin();
            editHourOfEnd[i] = editSensitivities[i].getEndHour();
            editMinuteOfEnd[i] = editSensitivities[i].getEndMin();
            editSensitivity[i] = editSensitivities[i].getSensitivity();
            editPriority[i] = editSensitivities[i].getPriority();
            // Enable flags go to the native call as 1 or 0.
            wtf = editSensitivities[i].getIsEnable();
            editIsEnableInt[i] = (wtf) ? 1 : 0;
        }

        // Only the four periods come from this page; every other argument is the device detector's
        // current value, sent back unchanged. The return code tells mApplyTask whether a callback
        // will follow.
        return mChannel.remoteSetMotionJni(
                mdDetector.getIsEnable(),
                mdDetector.getIsNewVersion(),
                mdDetector.getDefaultValue(),
                editPriority,
                editIsEnableInt,
                editHourOfStart,
                editMinuteOfStart,
                editHourOfEnd,
                editMinuteOfEnd,
                editSensitivity,
                mdDetector.getTimeTable(),
                mdDetector.getRecordChannels(),
                mdDetector.getIsSendEmail(),
                mdDetector.getIsAudioWarning(),
                mdDetector.getIsSendPush(),
                mdDetector.getUsePIR()
        );
    }

    private void copyToDevice() {
        ArrayList<Sensitivity> sensitivities = mChannel.getChannelRemoteManager().getMDDetector().getSensitivities();
        for (int i = 0; i < mCloneSensitivities.size(); i++) {
            // Puts the clone objects themselves into the detector's list, replacing the originals
            // at the same positions, so the channel's model now holds the saved values.
            sensitivities.set(i, mCloneSensitivities.get(i));
        }
    }


    private ICallbackDelegate mCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int msgSeq) {
            // Copies even if the fragment is detached, so the model matches what the device
            // accepted; the UI work then runs only while attached.
            copyToDevice();
            if (!SensitivityMultiFragment.this.isDetached()) {
                SensitivityMultiFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBCNavigationBar.stopProgress();
                        SensitivityMultiFragment.this.backToLastFragment();
                    }
                });
            }
        }

        @Override
        public void failCallback(Object callbackObj, int msgSeq) {
            setFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int msgSeq) {
            setFailed();
        }
    };

    private void setFailed() {
        // Posted through the UI handler because mApplyTask calls this from the device's queue;
        // rebinding keeps the unsaved edits, since they live in the clones.
        UIHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mBCNavigationBar.stopProgress();
                refreshDataAndItems();
                Utility.showToast(R.string.common_operate_failed);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_to_single:
                mToFinish = true;
                goToSubFragment(new SingleSensitivityFragment());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes back and leaves without applying, so edits in the clones are dropped.
        backToLastFragment();
        return true;
    }

    /**
     * Must be called before the page loads its data, as callGetDataOnEnterPage reads the flag
     * once.
     */
    public void setIsFromSingle(boolean isFromSingle) {
        this.isFromSingle = isFromSingle;
    }
}
