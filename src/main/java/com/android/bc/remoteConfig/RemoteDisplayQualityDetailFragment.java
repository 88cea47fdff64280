/*
 * Lets the user change the resolution, frame rate and bit rate of one of a channel's three encode
 * streams, chosen by fragmentType, and send the result to the device. When the view is created, a
 * clone of the channel's encode selection is kept as a baseline. The three grid adapters are each
 * given the channel, and the resolution adapter calls onResolutionChange so that the fps and kbps
 * grids reload. Back puts the baseline back in place. Save asks for confirmation if the resolution
 * differs from the baseline, then sends all three streams in one JNI call on the device's post
 * queue and waits for the SET_COMPRESS reply through UIHandler. On success the baseline becomes a
 * fresh clone and the page closes through the same back path.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCFG;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeSel;

public class RemoteDisplayQualityDetailFragment extends BCFragment implements View.OnClickListener,QualityDetailRecyclerViewAdapter.ResolutionChangeDelegate {

    private final static String FragmentTypeMark = "fragment_type_mack";
    private static final String deviceKey = "device_key";
    private static final String channelKey = "channel_key";
    /**
     * Used both as the span count of all three grids and as the second constructor argument of the
     * resolution adapter; the fps and kbps adapters get 4 and 5 there instead.
     */
    private static final int rowNumber = 3 ;

    private BCNavigationBar navigationBar;
    private RecyclerView resolutionRecyclerview;
    private QualityDetailRecyclerViewAdapter resolutionAdapter;
    private RecyclerView fpsRecyclerview;
    private QualityDetailRecyclerViewAdapter fpsAdapter;
    private RecyclerView kbpsRecyclerview;
    private QualityDetailRecyclerViewAdapter kbpsAdapter;

    private int fragmentType;   //<! 0 is main, 1 is sub, 2 is extends
    private EncodeCurrentSel originalEncode;    // Save original encode for canceling alter.
    /**
     * Holds the single listener for the SET_COMPRESS reply, so a new save or hiding the fragment
     * can unregister the previous one.
     */
    private ICallbackDelegate mSetEncodeCallback;    // for setEncodeInfo
    protected Device mSelGlobalDevice;  // global device
    protected Channel mSelGlobalChannel; //! global channel

    /**
     * Puts the stream type, device and channel into the arguments bundle rather than fields, so
     * onCreateView reads them back from getArguments each time the view is built.
     */
    public static RemoteDisplayQualityDetailFragment newInstance(int fragmentType,
                                                                 Device device, Channel channel){
        RemoteDisplayQualityDetailFragment fragment = new RemoteDisplayQualityDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(RemoteDisplayQualityDetailFragment.FragmentTypeMark, fragmentType);
        bundle.putParcelable(deviceKey, device);
        bundle.putParcelable(channelKey, channel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if(getArguments() != null){
            fragmentType = getArguments().getInt(FragmentTypeMark);
            mSelGlobalDevice = getArguments().getParcelable(deviceKey);
            mSelGlobalChannel = getArguments().getParcelable(channelKey);
            // The clone is the baseline for both cancelling and change detection, so later edits
            // to the channel's live selection do not touch it. If there are no arguments,
            // fragmentType stays 0 and the device, channel and baseline stay null.
            originalEncode = (EncodeCurrentSel) mSelGlobalChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();
        }
        return inflater.inflate(R.layout.remote_config_display_quality_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);

        initView(view);
    }

    private void initView(View view){

        // 1.config the navigationbar
        navigationBar = (BCNavigationBar) view.findViewById(R.id.quality_detail_navigationbar);
        navigationBar.showEditPageBarMode();
        // Types other than 0, 1 and 2 leave the title as the layout set it.
        if(fragmentType ==0){
            navigationBar.setTitle(R.string.quality_page_clear_section_title);
        } else if(fragmentType == 1){
            navigationBar.setTitle(R.string.quality_page_fluent_section_title);
        } else if(fragmentType == 2){
            navigationBar.setTitle(R.string.quality_page_balanced_section_title);
        }
        navigationBar.getLeftTv().setOnClickListener(this);
        navigationBar.getRightTv().setOnClickListener(this);

        resolutionRecyclerview = (RecyclerView)view.findViewById(R.id.quality_resolution_recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),rowNumber);
        resolutionRecyclerview.setLayoutManager(layoutManager);
        resolutionAdapter = new QualityDetailRecyclerViewAdapter(fragmentType,rowNumber,mSelGlobalChannel);
        // Only the resolution adapter has the delegate, so only a resolution pick triggers the fps
        // and kbps reload in onResolutionChange.
        resolutionAdapter.setResolutionChangeDelegate(this);
        resolutionRecyclerview.setAdapter(resolutionAdapter);
        // The dimension is turned into pixels once and shared by the item decoration of all three
        // grids.
        int pxSpace = (int)getResources().getDimension(R.dimen.dp_15);
        resolutionRecyclerview.addItemDecoration(new QualityDetailRecyclerViewAdapter.SpaceItemDecoration(pxSpace));

        fpsRecyclerview = (RecyclerView)view.findViewById(R.id.quality_fps_recyclerview);
        fpsRecyclerview.setLayoutManager(new GridLayoutManager(getContext(),rowNumber));
        // The adapter class is the same for all three grids; only the second argument, 4 here and
        // 5 for kbps, differs from the resolution adapter's 3.
        fpsAdapter = new QualityDetailRecyclerViewAdapter(fragmentType,4,mSelGlobalChannel);
        fpsRecyclerview.setAdapter(fpsAdapter);
        fpsRecyclerview.addItemDecoration(new QualityDetailRecyclerViewAdapter.SpaceItemDecoration(pxSpace));

        kbpsRecyclerview = (RecyclerView)view.findViewById(R.id.quality_kbps_recyclerview);
        kbpsRecyclerview.setLayoutManager(new GridLayoutManager(getContext(),rowNumber));
        kbpsAdapter = new QualityDetailRecyclerViewAdapter(fragmentType,5,mSelGlobalChannel);
        kbpsRecyclerview.setAdapter(kbpsAdapter);
        kbpsRecyclerview.addItemDecoration(new QualityDetailRecyclerViewAdapter.SpaceItemDecoration(pxSpace));
    }


    @Override
    public void onClick(View view) {
        // Navigationbar left textview action
        if (view == navigationBar.getLeftTv()) {
            onBackPressed();
        }

        // Navigationbar right textview action, save change
        if (view == navigationBar.getRightTv()) {
            // A resolution change gets a confirmation dialog first; choosing no closes the dialog
            // and leaves the page open with its edits. If the resolution is unchanged, the save
            // goes ahead without asking.
            if (isReslutionDataChange()) {
                AlertDialog mSafeInfoDialog = new BCDialogBuilder(getContext())
                        .setMessage(R.string.encode_resolution_page_change_dialog_msg)
                        .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                setEncodeInfo();

                            }
                        }).setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                mSafeInfoDialog.show();
            }else {
                setEncodeInfo();
            }

        }

    }


    /**
     * 分辨率改变时，帧率、比特率默认值改变
     */
    private void changeFpsAndKbpsDefaultOnResolotionChange(){
        // Reads the selection of the app-wide current channel rather than mSelGlobalChannel, and
        // always writes into the config returned by getMainEncodeSel. Only the list the profile is
        // read from depends on fragmentType: main, sub or extends profiles, indexed by the
        // adapter's selected resolution.
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        EncodeCurrentSel currentSel = channel.getChannelRemoteManager().getEncodeCurrentSel();
        EncodeSel selectedEncodeSel = currentSel.getMainEncodeSel();
        EncodeCFG encodeCFG = selectedEncodeSel.getEncodeCFG();
        if(fragmentType == 0){
            EncodeProfile.ResolutionProfile profile
                    = resolutionAdapter.getMainResoProfiles().get(resolutionAdapter.getResolutionSelectedIndex());
            encodeCFG.setFrameRate(profile.getDefFrameRate());
            encodeCFG.setBitRate(profile.getDefBitRate());
        }else if(fragmentType == 1){
            EncodeProfile.ResolutionProfile profile
                    = resolutionAdapter.getSubResoProfiles().get(resolutionAdapter.getResolutionSelectedIndex());
            encodeCFG.setFrameRate(profile.getDefFrameRate());
            encodeCFG.setBitRate(profile.getDefBitRate());
        }else if (fragmentType == 2){
            EncodeProfile.ResolutionProfile profile
                    = resolutionAdapter.getExtendsResolutionProfiles().get(resolutionAdapter.getResolutionSelectedIndex());
            encodeCFG.setFrameRate(profile.getDefFrameRate());
            encodeCFG.setBitRate(profile.getDefBitRate());
        }
    }


    @Override
    public boolean onBackPressed(){
        // Puts the baseline clone back as the channel's selection, discarding whatever the grids
        // changed since the view was created or since the last successful save. After a save, the
        // baseline is already the saved data, so nothing is lost.
        mSelGlobalChannel.getChannelRemoteManager().setEncodeCurrentSel(originalEncode);
        backToLastFragment();
        return super.onBackPressed();
    }

    // <! 当前编码方式同最初编码方式对比判断数据是否改变，分辨率不同则表示改变
    private boolean isReslutionDataChange(){

        // 当前编码方式精度
        EncodeCurrentSel currentEncode = mSelGlobalChannel.getChannelRemoteManager().getEncodeCurrentSel();
        EncodeCFG currentCfg = null;
        // 最开始编码方式精度
        EncodeCFG originalCfg = null;

        // Picks the main, sub or extends config from both the live selection and the baseline, so
        // only the stream this page edits is compared.
        if(fragmentType == 0){
            currentCfg = currentEncode.getMainEncodeSel().getEncodeCFG();
            originalCfg = originalEncode.getMainEncodeSel().getEncodeCFG();
        } else if(fragmentType ==1) {
            currentCfg = currentEncode.getSubEncodeSel().getEncodeCFG();
            originalCfg = originalEncode.getSubEncodeSel().getEncodeCFG();

        }else if(fragmentType ==2) {
            currentCfg = currentEncode.getExtendsEncodeSel().getEncodeCFG();
            originalCfg = originalEncode.getExtendsEncodeSel().getEncodeCFG();
        }

        // The comparison is true when the IDs match and the next line inverts it. For example,
        // live ID 3 and baseline ID 3 give true, then false, so no change is reported. Live 5
        // against baseline 3 gives false, then true. Frame rate and bit rate differences are not
        // counted.
        boolean isResulotionChange = (currentCfg.getResolutionID() == originalCfg.getResolutionID()) ? true: false;
        isResulotionChange = (isResulotionChange ? false:true);

        return isResulotionChange;
    }

    /**
     * Command loading.
     */
    private void commandLoading() {
        // Started before the checks in setEncodeInfo, so each early return has to go through
        // commandLoaded to stop it.
        navigationBar.showProgress();
    }

    /**
     * @param result the result of loading.
     */
    private void commandLoaded(boolean result) {
        // Only the progress stop and the toast are posted to the UI thread; on success
        // onBackPressed is called directly on the calling thread, which restores the updated
        // baseline and leaves the page.
        if (result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navigationBar.stopProgress();
                }
            });
            onBackPressed();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navigationBar.stopProgress();
                    BCToast.showToast(getContext(), R.string.common_operate_failed);
                }
            });
        }
    }

    /**
     *
     * SetEncodeInfo.
     * Get the current channel, set the compress,SET_COMPRESS
     * Deep copy the data which will be update.
     * Set to remote manager and global data.
     */

    public void setEncodeInfo() {

        commandLoading();
        // Each failure path below calls commandLoaded(false), which stops the spinner and shows
        // the generic failure toast.
        if (null == mSelGlobalChannel || null == mSelGlobalDevice) {
            Log.e(getClass().toString(), "null == mSelGlobalChannel || null == mEditChannel || null == mSelGlobalDevice");
            commandLoaded(false);
            return;
        }

        // Without admin permission on the device nothing is sent.
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            commandLoaded(false);
            return;
        }

        // The values to send come from the app-wide current channel's selection, while the command
        // itself goes through mSelGlobalChannel below.
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        // global data
        final EncodeCurrentSel globalEncodeCurrentSel = channel.getChannelRemoteManager().getEncodeCurrentSel();

        if (null == globalEncodeCurrentSel) {
            Log.e(getClass().toString(), "(setEncodeInfo) --- editEncodeCurrentSel is null");
            commandLoaded(false);
            return;
        }

        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_SET_COMPRESS;

        // Opening the device and the JNI call run in the runnable given to the device's post
        // method instead of inline in this call, so setEncodeInfo returns right after queuing it.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {

                // The true argument is the show-toast flag of that method.
                if (!openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice, true)) {
                    commandLoaded(false);
                    return;
                }

                //Main
                EncodeSel mainEncodeSel = globalEncodeCurrentSel.getMainEncodeSel();
                EncodeCFG mainEncodeCFG = mainEncodeSel.getEncodeCFG();
                //sub
                EncodeSel subEncodeSel = globalEncodeCurrentSel.getSubEncodeSel();
                EncodeCFG subEncodeCFG = subEncodeSel.getEncodeCFG();
                //extend
                EncodeSel extendsEncodeSel = globalEncodeCurrentSel.getExtendsEncodeSel();
                EncodeCFG extendsEncodeCFG = extendsEncodeSel.getEncodeCFG();


                Log.d(getClass().toString(), "run: getResolutionID =" + mainEncodeCFG.getResolutionID());
                Log.d(getClass().toString(), "run: getfps =" + mainEncodeCFG.getFrameRate());
                Log.d(getClass().toString(), "run: getkbps =" + mainEncodeCFG.getBitRate());

                // All three streams go out in one call, each as audio, resolution ID, frame rate,
                // bit rate, width and height, in the order main, sub, extends. Editing one stream
                // therefore resends the other two with whatever the current selection holds for
                // them.
                int ret = mSelGlobalChannel.remoteSetEncodeCfgJni(mainEncodeCFG.getAudio(),
                                                                  mainEncodeCFG.getResolutionID(),
                                                                  mainEncodeCFG.getFrameRate(),
                                                                  mainEncodeCFG.getBitRate(),
                                                                  mainEncodeSel.getWidth(),
                                                                  mainEncodeSel.getHeight(),
                                                                  subEncodeCFG.getAudio(),
                                                                  subEncodeCFG.getResolutionID(),
                                                                  subEncodeCFG.getFrameRate(),
                                                                  subEncodeCFG.getBitRate(),
                                                                  subEncodeSel.getWidth(),
                                                                  subEncodeSel.getHeight(),
                                                                  extendsEncodeCFG.getAudio(),
                                                                  extendsEncodeCFG.getResolutionID(),
                                                                  extendsEncodeCFG.getFrameRate(),
                                                                  extendsEncodeCFG.getBitRate(),
                                                                  extendsEncodeSel.getWidth(),
                                                                  extendsEncodeSel.getHeight());

                // A code the response helper classes as failed with no callback to wait for ends
                // the save at once. Any other code means the outcome will arrive later through the
                // listener registered below.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    commandLoaded(false);
                } else {
                    // The earlier listener is removed before the new one is registered, so
                    // repeated saves keep only one listener on this channel.
                    if (mSetEncodeCallback != null) {
                        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetEncodeCallback);
                    }

                    mSetEncodeCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            /**
                             * Deep copy the data which will be update.
                             * Set to remote manager and global data.
                             */
                            EncodeCurrentSel updateData = (EncodeCurrentSel) mSelGlobalChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();
                            mSelGlobalChannel.getChannelRemoteManager().setEncodeCurrentSel(updateData);
                            // Called after the new selection is stored, so it is based on the
                            // saved encode data.
                            mSelGlobalChannel.updateClearName();
                            // 更新原有编码信息，以便之后判断编码方式是否改变
                            originalEncode = updateData;

                            // This leads to onBackPressed, which sets the just-saved baseline as
                            // current and closes the page.
                            commandLoaded(true);

                            Log.d(getClass().toString(), "setEncodeInfo successCallback: ");
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {
                            commandLoaded(false);
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {
                            commandLoaded(false);
                        }
                    };

                    // The listener is keyed by the SET_COMPRESS command and this channel, and
                    // UIHandler calls it for that reply: success, failure or timeout.
                    UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalChannel, mSetEncodeCallback);
                }
            }
        });
    }

    /**
     * Open device and refresh UI before do set function
     *
     * @param device           be sure to open.
     * @param isShowFailToast  When it needs to refresh UI, whether to show the toast on fail.
     *
     * @return TRUE if the device is opened. FALSE if the device is not opened.
     */
    boolean openDeviceAndRefreshUIBeforeSet(Device device, final boolean isShowFailToast) {
        // Stays false for a null device, so that case counts as not opened.
        boolean isSucceed = false;

        if (device != null) {
            // Success is judged only by the state the device reports after openDevice returns. Any
            // state other than OPEN_SUCCEED gives false.
            device.openDevice();

            if (device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowFailToast) {
                        }
                    }
                });
            } else {
                isSucceed = true;
            }
        }
        return isSucceed;
    }


    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Drops the pending save listener when the page is hidden, so a reply that arrives
        // afterwards does not run commandLoaded on this fragment.
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetEncodeCallback);
    }

    @Override
    public void onResolutionChange() {
        // Both adapters reload their lists before being notified, so the grids are redrawn with
        // values for the newly chosen resolution.
        fpsAdapter.getFpsData();
        kbpsAdapter.getkbpsData();
        fpsAdapter.notifyDataSetChanged();
        kbpsAdapter.notifyDataSetChanged();
    }
}
