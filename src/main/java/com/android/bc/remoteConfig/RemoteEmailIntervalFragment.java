/*
 * Lets the user pick one of five email alert intervals for the current device and pushes the
 * choice to it. newInstance stores the EmailInfo and a parent type in the arguments, and
 * onCreateView reads them back and checks the row that matches the stored interval. Tapping a
 * different row sets selectedIndex, shows a spinner on that row and calls setEmailInfo.
 * setEmailInfo sends a changed copy of the whole email config to the device and registers a
 * callback with UIHandler. On success the callback updates the held EmailInfo and the parent
 * screen's label; on failure it restores the previous row.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingImage;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class RemoteEmailIntervalFragment extends BCFragment implements View.OnClickListener{

    /**
     * These values pick which parent fragment setParentTv updates after a successful save. Any
     * other parentType value leaves both parents untouched.
     */
    public static final int RemoteEmailFirstTimeSettingFragmentType = 0;
    public static final int RemoteEmailSettingFragmentType = 1;
    private LoadingImage firstItemLoadingImage;
    private LoadingImage secondItemLoadingImage;
    private LoadingImage thirdItemLoadingImage;
    private LoadingImage fourthItemLoadingImage;
    private LoadingImage fifthItemLoadingImage;
    private ImageView firstItemImage;
    private ImageView secondItemImage;
    private ImageView thirdItemImage;
    private ImageView fourthItemImage;
    private ImageView fifthItemImage;
    private ArrayList<ImageView> imageList;
    private ArrayList<LoadingImage> loadingImageList;
    /**
     * Bundle key for the serialized EmailInfo; the key on the next line holds the parent type.
     */
    private static final String argmentName = "ARG1" ;
    private static final String parentTypeArgName = "ARG2";
    private LinearLayout firstItemLayout;
    private LinearLayout secondItemLayout;
    private LinearLayout thirdItemLayout;
    private LinearLayout fourthItemLayout;
    private LinearLayout fifthItemLayout;
    private EmailInfo emailInfo;
    private int parentType;
    /**
     * Row indices in the order the rows are added to imageList and loadingImageList, and the order
     * of the interval mapping in setEmailInfo.
     */
    private static final int first = 0;
    private static final int second = 1;
    private static final int third = 2;
    private static final int fourth = 3;
    private static final  int fifth = 4;

    /**
     * Row being saved, or the row currently checked. The posted save reads it to choose the
     * interval, and settingFailed sets it to -1 before re-deriving it from emailInfo.
     */
    private int selectedIndex;
    /**
     * Created on the first save and reused for every later save from this fragment. Its handlers
     * read mEditEmailInfo, so they always act on the most recently sent copy.
     */
    private BaseSaveCallback mSaveCallback;
    /**
     * The copy most recently sent to the device; on success only its interval is copied back into
     * emailInfo.
     */
    private EmailInfo mEditEmailInfo;
    private BCNavigationBar navigationBar;

    /**
     * The EmailInfo goes in the arguments Bundle as a Serializable and parentType as an int, so
     * both survive a recreation of the fragment.
     */
    public static RemoteEmailIntervalFragment newInstance(EmailInfo emailInfo,int parent) {
        RemoteEmailIntervalFragment fragment = new RemoteEmailIntervalFragment();
        // Set on the field as well as in the arguments; onCreateView uses the field as the default
        // when it reads the argument back.
        fragment.parentType = parent;
        Bundle args = new Bundle();
        args.putSerializable(argmentName, emailInfo);
        args.putInt(parentTypeArgName, parent);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.remote_config_email_interval,container,false);
        initView(rootView);
        initListener();
        assert getArguments() != null;
        emailInfo = (EmailInfo) getArguments().getSerializable(argmentName);
        // Falls back to the field value when the Bundle has no parent type entry.
        parentType = getArguments().getInt(parentTypeArgName, parentType);
        assert  emailInfo != null;
        // The stored interval is kept in the device's units and turned into a row index by
        // initSelectedItem.
        int interval = emailInfo.getInterval();
        initSelectedItem(interval);
        return rootView;
    }



    /**
     * Maps a stored interval to a row: 3 goes to row 0, 6 to 1, 30 to 2, 60 to 3, 180 to 4,
     * matching the reverse mapping in setEmailInfo. Any other value changes neither the checkmarks
     * nor selectedIndex.
     */
    private void initSelectedItem(int interval) {
        switch (interval){
            case 3:
                selectItem(0);
                selectedIndex = 0;
                break;
            case 6:
                selectItem(1);
                selectedIndex = 1;
                break;
            case 30:
                selectItem(2);
                selectedIndex = 2;
                break;
            case 60:
                selectItem(3);
                selectedIndex = 3;
                break;
            case 180:
                selectItem(4);
                selectedIndex = 4;
                break;
        }
    }

    /**
     * The save button is hidden because each row tap saves at once. Back goes through
     * onBackPressed so it behaves like the system back key.
     */
    private void initView(View rootView){
        navigationBar = (BCNavigationBar)rootView.findViewById(R.id.remote_config_email_interval_navigatebar);
        navigationBar.setTitle(R.string.email_settings_page_email_interval);
        navigationBar.hideSaveButton();
        navigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        firstItemLayout = (LinearLayout)rootView.findViewById(R.id.first_item);
        secondItemLayout  = (LinearLayout) rootView.findViewById(R.id.second_item);
        thirdItemLayout = (LinearLayout)rootView.findViewById(R.id.third_item);
        fourthItemLayout = (LinearLayout)rootView.findViewById(R.id.fourth_item);
        fifthItemLayout = (LinearLayout)rootView.findViewById(R.id.fifth_item);
        firstItemImage = (ImageView)rootView.findViewById(R.id.first_item_image);
        secondItemImage = (ImageView) rootView.findViewById(R.id.second_item_image);
        thirdItemImage = (ImageView)rootView.findViewById(R.id.third_item_image);
        fourthItemImage = (ImageView) rootView.findViewById(R.id.fourth_item_image);
        fifthItemImage = (ImageView) rootView.findViewById(R.id.fifth_item_image);
        firstItemLoadingImage = (LoadingImage) rootView.findViewById(R.id.first_item_loadingImage);
        secondItemLoadingImage = (LoadingImage) rootView.findViewById(R.id.second_item_loadingImage);
        thirdItemLoadingImage = (LoadingImage) rootView.findViewById(R.id.third_loadingImage);
        fourthItemLoadingImage = (LoadingImage) rootView.findViewById(R.id.fourth_item_loadingImage);
        fifthItemLoadingImage = (LoadingImage) rootView.findViewById(R.id.fifth_item_loadingImage);
        TextView tv_1_minute = (TextView)rootView.findViewById(R.id.tv_1_minute);
        TextView tv_5_minute = (TextView)rootView.findViewById(R.id.tv_5_minute);
        TextView tv_10_minute = (TextView)rootView.findViewById(R.id.tv_10_minute);
        TextView tv_30_minute = (TextView)rootView.findViewById(R.id.tv_30_minute);
        TextView tv_30_seconds = (TextView)rootView.findViewById(R.id.tv_30_seconds);
        // Each label is a fixed number joined to a localized unit word, e.g. "5 " plus the minute
        // string.
        String minute = Utility.getResString(R.string.email_settings_page_minute);
        String second = Utility.getResString(R.string.email_settings_page_second);
        tv_1_minute.setText("1 " + minute);
        tv_5_minute.setText("5 " + minute);
        tv_10_minute.setText("10 " + minute);
        tv_30_minute.setText("30 " + minute);
        tv_30_seconds.setText("30 " + second);
        // The order of this list fixes the index-to-row mapping used by selectItem. The loading
        // list below is used the same way by LoadingByPosition, settingFailed and
        // settingSuccessful.
        imageList = new ArrayList<>();
        imageList.add(firstItemImage);
        imageList.add(secondItemImage);
        imageList.add(thirdItemImage);
        imageList.add(fourthItemImage);
        imageList.add(fifthItemImage);
        loadingImageList = new ArrayList<>();
        loadingImageList.add(firstItemLoadingImage);
        loadingImageList.add(secondItemLoadingImage);
        loadingImageList.add(thirdItemLoadingImage);
        loadingImageList.add(fourthItemLoadingImage);
        loadingImageList.add(fifthItemLoadingImage);
    }
    private void initListener(){
        firstItemLayout.setOnClickListener(this);
        secondItemLayout.setOnClickListener(this);
        thirdItemLayout.setOnClickListener(this);
        fourthItemLayout.setOnClickListener(this);
        fifthItemLayout.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // Tapping the already-selected row does nothing. Otherwise selectedIndex is set before
        // setEmailInfo because the posted work reads it to choose the interval. The checkmark only
        // moves once the device confirms.
        switch (view.getId()){
            case R.id.first_item:
                if(selectedIndex != 0){
                    selectedIndex = first;
                    setEmailInfo(BC_CMD_E.E_BC_CMD_SET_EMAIL,true, selectedIndex);
                }
                break;
            case R.id.second_item:
                if(selectedIndex != 1){
                    selectedIndex = second;
                    setEmailInfo(BC_CMD_E.E_BC_CMD_SET_EMAIL,true, selectedIndex);
                }
                break;
            case R.id.third_item:
                if(selectedIndex != 2){
                    selectedIndex = third;
                    setEmailInfo(BC_CMD_E.E_BC_CMD_SET_EMAIL,true, selectedIndex);
                }
                break;
            case R.id.fourth_item:
                if(selectedIndex != 3){
                    selectedIndex = fourth;
                    setEmailInfo(BC_CMD_E.E_BC_CMD_SET_EMAIL,true, selectedIndex);
                }
                break;
            case R.id.fifth_item:
                if(selectedIndex != 4){
                    selectedIndex = fifth;
                    setEmailInfo(BC_CMD_E.E_BC_CMD_SET_EMAIL,true, selectedIndex);
                }
                break;
        }
    }
    /**
     * Shows the checkmark on row i alone and hides the other four; an index outside 0 to 4 hides
     * them all.
     */
    private void selectItem(int i){
        for(int j = 0 ; j < imageList.size();j++){
            if (j == i){
                imageList.get(j).setVisibility(View.VISIBLE);
            }
            else {
                imageList.get(j).setVisibility(View.GONE);
            }
        }
    }
    /**
     * Shows and animates the spinner on row i and hides the others. Hidden spinners are not
     * stopped here; stopping happens in settingFailed and settingSuccessful.
     */
    private void LoadingByPosition(int i){
        for(int j = 0 ; j < loadingImageList.size();j++){
            if (j == i){
                loadingImageList.get(j).setVisibility(View.VISIBLE);
                loadingImageList.get(j).startAnimation();
            }
            else {
                loadingImageList.get(j).setVisibility(View.GONE);
            }
        }
    }
    @Override
    public boolean onBackPressed() {
        // Returns to the previous fragment before the base class handles the back press.
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * Finds the parent screen by its class-name tag and sets its interval label from the current
     * emailInfo. It runs only after emailInfo has taken the confirmed value, and it does nothing
     * without a fragment manager.
     */
    private void setParentTv(){
        int interval = emailInfo.getInterval();
        RemoteEmailSettingFragment parent;
        RemoteEmailFirstTimeSettingFragment parentFirst;
        if(getFragmentManager() != null){
            if(parentType == RemoteEmailSettingFragmentType){
                parent = (RemoteEmailSettingFragment) getFragmentManager()
                        .findFragmentByTag(RemoteEmailSettingFragment.class.getName());
                parent.setEmailIntervalTextview(DeviceRemoteManager.getEmailIntervalString(interval));
            }
            else if(parentType == RemoteEmailFirstTimeSettingFragmentType){
                parentFirst = (RemoteEmailFirstTimeSettingFragment) getFragmentManager()
                        .findFragmentByTag(RemoteEmailFirstTimeSettingFragment.class.getName());
                parentFirst.setEmailIntervalTextview(DeviceRemoteManager.getEmailIntervalString(interval));
            }
        }
    }
    /**
     * bcCmdE is the command whose response the callback waits for, and isExitAfterSuccess is
     * passed on to the callback. The spinner for uiPosition is shown first, so every failure path
     * below has a spinner to hide.
     */
    public void setEmailInfo(BC_CMD_E bcCmdE,final boolean isExitAfterSuccess,int uiPosition) {
        LoadingByPosition(uiPosition);
        final Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

        // These checks run on the caller's thread. The failure handler itself posts to the UI
        // thread, so it can be called from here or from the device queue.
        if(null == mSelGlobalDevice) {
            Log.e(getClass().toString(), "null == mEditDevice || null == mSelGlobalDevice");
            settingFailed();
            return;
        }
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            settingFailed();
            return;
        }
        // Opening the device and the native call run on the device's own queue rather than the UI
        // thread.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (!checkDeviceOpen(mSelGlobalDevice)) {
                    settingFailed();
                    return;
                }
                // Works on a clone, so emailInfo keeps the old interval until the device confirms;
                // settingFailed relies on that to restore the previous row.
                final EmailInfo editEmailInfo = (EmailInfo)emailInfo.clone();
                // map the selected row to the interval value sent to the device
                if(selectedIndex == 0){
                    editEmailInfo.setInterval(3);
                }
                else if(selectedIndex == 1){
                    editEmailInfo.setInterval(6);
                }
                else if(selectedIndex == 2){
                    editEmailInfo.setInterval(30);
                }
                else if(selectedIndex == 3){
                    editEmailInfo.setInterval(60);
                }
                else if(selectedIndex == 4){
                    editEmailInfo.setInterval(180);
                }
                // The SMTP port is stored as text; if it is not a valid integer, the whole save
                // fails before anything is sent.
                int smutPot;
                try{
                    smutPot = Integer.parseInt(editEmailInfo.getSMTPPort());
                }catch (Exception e){
                    e.printStackTrace();
                    settingFailed();
                    return;
                }
                // The full email config is resent with only the interval changed from the stored
                // copy.
                int ret = mSelGlobalDevice.remoteSetEmailCfgJni(
                        editEmailInfo.getIsEnableSSl(),
                        editEmailInfo.getSMTPServer(),
                        smutPot,
                        editEmailInfo.getSenderAddress(),
                        editEmailInfo.getPassword(),
                        editEmailInfo.getRecAdd1(),
                        editEmailInfo.getRecAdd2(),
                        editEmailInfo.getRecAdd3(),
                        editEmailInfo.getAttachType(),
                        editEmailInfo.getInterval(),
                        false,
                        editEmailInfo.getPictureAttachType(),
                        editEmailInfo.getSenderNickname());
                // Return codes that BC_RSP_CODE.isFailedNoCallback treats as failed end the save
                // here. Any other code means the result will arrive later through the registered
                // callback.
                if(BC_RSP_CODE.isFailedNoCallback(ret)) {
                    settingFailed();
                    return;
                }
                // Stored in a field because the reused callback was created during an earlier save
                // and cannot capture this local.
                mEditEmailInfo = editEmailInfo;
                if(null == mSaveCallback) {
                    mSaveCallback = new BaseSaveCallback() {

                        @Override
                        public void successCallback(Object callbackObj, int msgSeq) {
                            Log.d(getClass().toString(), "(successCallback) --- setEmailInfo");
                            emailInfo.setInterval(mEditEmailInfo.getInterval());
                            settingSuccessful();
                            setParentTv();
                        }

                        @Override
                        public void failCallback(Object callbackObj, int rspCode) {
                            Log.d(getClass().toString(), "(failCallback) --- setEmailInfo");
                            settingFailed();
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int rspCode) {
                            Log.d(getClass().toString(), "(timeoutCallback) --- setEmailInfo");
                            settingFailed();
                        }
                    };
                }

                // The exit flag is updated on each save because the callback object is shared
                // between saves.
                mSaveCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mSaveCallback);
            }


        });
    }
    /**
     * Stops and hides the spinner on the row being saved, then rebuilds the selection from the
     * unchanged emailInfo. Example: stored interval 6 and a failed tap on row 3 hides spinner 3,
     * sets selectedIndex to -1, then back to 1, and checks row 1. It also shows a failure toast.
     */
    private void settingFailed(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingImageList.get(selectedIndex).stopAnimation();
                loadingImageList.get(selectedIndex).setVisibility(View.GONE);
                selectedIndex = -1;
                initSelectedItem(emailInfo.getInterval());
                BCToast.showToast(getContext(),R.string.common_operate_failed);
            }
        });
    }
    /**
     * Stops and hides the spinner and moves the checkmark to the row just saved; selectedIndex
     * already holds that row.
     */
    private void settingSuccessful(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingImageList.get(selectedIndex).stopAnimation();
                loadingImageList.get(selectedIndex).setVisibility(View.GONE);
                selectItem(selectedIndex);
            }
        });
    }

    @Override
    protected void onFragmentInVisible(){
        super.onFragmentInVisible();
        UIHandler.getInstance().removeCallback(GlobalAppManager.getInstance().getCurrentGlDevice(),
                mSaveCallback);
    }
    /**
     * Asks the device to open and reports true only if its state is then
     * BC_DEVICE_STATE_OPEN_SUCCEED; a null device gives false.
     */
    private boolean checkDeviceOpen(Device device) {
        boolean isOpen = false;

        if (null != device) {
            device.openDevice();
            if(device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                isOpen = true;
            }
        }

        return isOpen;
    }
}
