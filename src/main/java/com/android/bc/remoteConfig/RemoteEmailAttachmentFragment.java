/*
 * Shows a page where the user picks the email attachment mode: none, picture, picture with text,
 * or video. Three numberings meet here: the row index in the two view lists (0 none, 1 picture, 2
 * picture and text, 3 video), selectedIndex (0 none, 1 picture and text, 2 video, 3 picture), and
 * the device's attach type plus picture attach type. onCreateView reads the settings and parent
 * type from the arguments, builds the rows and marks the current choice. A tap on a different row
 * starts that row's spinner and posts a job to the device that sends a changed copy of the
 * settings. The registered callback then commits the new values into emailInfo, moves the check
 * mark and updates the parent page, while any failure restores the mark from emailInfo.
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

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingImage;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;

import java.util.ArrayList;

public class RemoteEmailAttachmentFragment extends BCFragment implements View.OnClickListener {
    private final static int    noAttachment = 0;
    private final static int    picture = 1;
    private final static int    pictureAndText = 2;
    private final static int    video = 3;

    /**
     * Values for parentType; they choose which parent fragment setParentTv updates after a
     * successful save.
     */
    public static final int RemoteEmailFirstTimeSettingFragmentType = 0;
    public static final int RemoteEmailSettingFragmentType = 1;

    /**
     * Bundle keys for the EmailInfo and the parent type passed to newInstance.
     */
    private static final String argmentName = "ARG1";
    private static final String parentTypeArgName = "ARG2";

    /**
     * Both lists are filled in UI row order 0 none, 1 picture, 2 picture and text, 3 video, and
     * selectItem and LoadingByPosition index them by that order.
     */
    private ArrayList<ImageView> ImageViewList;
    private ArrayList<LoadingImage> loadingImageArrayList;

    // UI variables.
    private BCNavigationBar      navigationBar;
    private LinearLayout         noAttachementLayout;
    private ImageView            noAttachmentImage;
    private LinearLayout         pictureLayout;
    private ImageView            pictureImage;
    private LinearLayout         pictureAndTextLayout;
    private ImageView            pictureAndTextImage;
    private LinearLayout         videoLayout;
    private ImageView            videoImage;
    private LoadingImage         noAttachmentLoadingImage;
    private LoadingImage         pictureLoadingImage;
    private LoadingImage         pictureAndTextLoadingImage;
    private LoadingImage         videoLoadingLoadingImage;

    /**
     * Last settings confirmed by the device; after onCreateView only the success callback changes
     * it, and settingFailed rebuilds the selection from it.
     */
    private EmailInfo emailInfo;
    // Settings of the request that is currently waiting for its callback
    private EmailInfo pendingEmailInfo;
    /**
     * Created on the first request that reaches the callback stage and reused for later ones;
     * onFragmentInVisible unregisters it.
     */
    private BaseSaveCallback mSaveCallback;
    /**
     * Video, for example, is selectedIndex 2 and selectedUiIndex 3; picture is selectedIndex 3 and
     * selectedUiIndex 1.
     */
    private int selectedIndex;/*0-3*/
    private int selectedUiIndex;/*0-3*/
    private int parentType;
    /**
     * parentType goes into both the field and the arguments; onCreateView reads it back with the
     * field as fallback, so it survives the fragment being recreated from its arguments.
     */
    public static RemoteEmailAttachmentFragment newInstance(EmailInfo emailInfo,int parentType) {
        RemoteEmailAttachmentFragment fragment = new RemoteEmailAttachmentFragment();
        fragment.parentType = parentType;
        Bundle args = new Bundle();
        args.putSerializable(argmentName, emailInfo);
        args.putInt(parentTypeArgName, parentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_config_email_attachment_fragment, container, false);
        if (getArguments()!=null) {
            emailInfo = (EmailInfo)getArguments().getSerializable(argmentName);
            parentType = getArguments().getInt(parentTypeArgName, parentType);
        }
        initView(view);
        initListener();
        if (emailInfo!=null)
            initSelectedItem(emailInfo.getAttachType());
        return view;
    }

    /**
     * Maps the device's attach type to a marked row and selectedIndex: 0 marks row 0; 1 marks row
     * 2 when the picture attach type is 1, else row 1; 2 marks row 3; 3 marks row 1. Any other
     * value changes nothing, and selectedUiIndex is never set here.
     */
    private void initSelectedItem(int AttachType) {
        switch (AttachType)
        {
            case 0:
                selectItem(0);
                selectedIndex = 0;
                break;
            case 1:
                // If reading the picture attach type throws, the stack trace is printed and
                // neither the mark nor selectedIndex changes.
                try {
                    // picture attach type 1: picture and text
                    if (emailInfo.getPictureAttachType() == 1) {
                        selectItem(2);
                        selectedIndex = 1;
                    }
                    else {
                        selectItem(1);
                        // Picture only uses selectedIndex 3, which setEmailInfo turns back into
                        // attach type 1 with picture attach type 0.
                        selectedIndex = 3;
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 2:
                selectItem(3);
                selectedIndex = 2;

                break;
            // Attach type 3 is shown on the picture row; sending from this page would store it as
            // attach type 1 with picture attach type 0.
            case 3:
                selectItem(1);
                selectedIndex = 3;

                break;

        }

    }

    private void initView(View view) {
        navigationBar = (BCNavigationBar)view.findViewById(R.id.remote_config_email_attachment_navigatebar);
        navigationBar.setTitle(R.string.email_settings_page_email_content);
        navigationBar.hideSaveButton();
        navigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        noAttachementLayout = (LinearLayout) view.findViewById(R.id.no_attachment_layout);
        noAttachmentImage = (ImageView) view.findViewById(R.id.no_attachment_image);
        pictureLayout = (LinearLayout) view.findViewById(R.id.picture_layout);
        pictureImage = (ImageView) view.findViewById(R.id.picture_image);
        pictureAndTextLayout = (LinearLayout) view.findViewById(R.id.picture_and_text_layout);
        pictureAndTextImage = (ImageView) view.findViewById(R.id.picture_and_text_image);
        videoLayout = (LinearLayout) view.findViewById(R.id.video_layout);
        videoImage = (ImageView) view.findViewById(R.id.video_image);
        noAttachmentLoadingImage =  (LoadingImage) view.findViewById(R.id.no_attachment_loadingImage);
        pictureLoadingImage =  (LoadingImage) view.findViewById(R.id.picture_loadingImage);
        pictureAndTextLoadingImage =  (LoadingImage) view.findViewById(R.id.picture_and_text_LoadingImage);
        videoLoadingLoadingImage =  (LoadingImage) view.findViewById(R.id.video_loadingImage);

        ImageViewList = new ArrayList<>();
        ImageViewList.add(noAttachmentImage);
        ImageViewList.add(pictureImage);
        ImageViewList.add(pictureAndTextImage);
        ImageViewList.add(videoImage);

        loadingImageArrayList = new ArrayList<>();
        loadingImageArrayList.add(noAttachmentLoadingImage);
        loadingImageArrayList.add(pictureLoadingImage);
        loadingImageArrayList.add(pictureAndTextLoadingImage);
        loadingImageArrayList.add(videoLoadingLoadingImage);

        // Rows the device does not support are hidden, so their click listeners never fire.
        if (!emailInfo.getIsSupportTextType())
            pictureAndTextLayout.setVisibility(View.GONE);

        if (!emailInfo.isSupportVideoAttachment())
            videoLayout.setVisibility(View.GONE);
    }

    private void initListener() {
        noAttachementLayout.setOnClickListener(this);
        pictureLayout.setOnClickListener(this);
        pictureAndTextLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Each branch acts only when the tapped row differs from the current selectedIndex; both
        // indexes are set before the request, so another tap on the same row while it is pending
        // sends nothing.
        switch (view.getId()) {
            case R.id.no_attachment_layout:
                if (selectedIndex!=0) {
                    selectedIndex = 0;
                    selectedUiIndex = 0;
                    setEmailInfo(BC_CMD_E.E_BC_CMD_SET_EMAIL, true,0);
                }
                break;
            case R.id.picture_layout:
                if (selectedIndex!=3) {
                    selectedIndex = 3;
                    selectedUiIndex = 1;
                    setEmailInfo(BC_CMD_E.E_BC_CMD_SET_EMAIL, true,1);
                }
                break;
            case R.id.picture_and_text_layout:
                if (selectedIndex!=1) {
                    selectedIndex = 1;
                    selectedUiIndex = 2;
                    setEmailInfo(BC_CMD_E.E_BC_CMD_SET_EMAIL, true,2);
                }
                break;
            case R.id.video_layout:
                if (selectedIndex!=2) {
                    selectedIndex = 2;
                    selectedUiIndex = 3;
                    setEmailInfo(BC_CMD_E.E_BC_CMD_SET_EMAIL, true,3);
                }
                break;
        }
    }
    /**
     * Shows the check image of the given UI row and hides the other three; the argument is a row
     * index, not a selectedIndex value.
     */
    private void selectItem(int selectedIndex)
    {
        for (int i = 0;  i < ImageViewList.size(); i++)
        {
            if (i == selectedIndex)
                ImageViewList.get(i).setVisibility(View.VISIBLE);
            else
                ImageViewList.get(i).setVisibility(View.GONE);
        }
    }


    /**
     * Shows and animates the spinner of the given row and stops and hides the others, so at most
     * one row spinner runs.
     */
    private void LoadingByPosition(int position) {
        for (int i = 0;  i < loadingImageArrayList.size(); i++)
        {
            if (i == position) {
                loadingImageArrayList.get(i).setVisibility(View.VISIBLE);
                loadingImageArrayList.get(i).startAnimation();
            }
            else {
                loadingImageArrayList.get(i).setVisibility(View.GONE);
                loadingImageArrayList.get(i).stopAnimation();
            }
        }
    }


    private void hideAllItem()
    {
        for (int i = 0;  i < ImageViewList.size(); i++)
        {
            ImageViewList.get(i).setVisibility(View.GONE);
        }
    }
    /**
     * Returns to the previous fragment before the base handling; the navigation bar's back button
     * routes here as well.
     */
    @Override
    public boolean onBackPressed()
    {
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * uiPosition only picks the spinner row; the values sent come from selectedIndex, and
     * settingFailed and settingSuccessful use selectedUiIndex. A missing current device or a lack
     * of admin permission fails at once, before any device work.
     */
    public void setEmailInfo(final BC_CMD_E cmd, final boolean isExitAfterSuccess,final int uiPosition)
    {
        LoadingByPosition(uiPosition);
        final Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (null == mSelGlobalDevice)
        {
            Log.e(this.getClass().toString(), "null == mEditDevice || null == mSelGlobalDevice");
            settingFailed();
            return ;
        }

        //Has no permission
        if (!mSelGlobalDevice.getHasAdminPermission())
        {
            settingFailed();
            return ;
        }

        // The open check, the SDK call and the callback registration run later inside the Runnable
        // handed to the device's post.
        mSelGlobalDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Check device open state
                if (!checkDeviceOpen(mSelGlobalDevice))
                {
                    settingFailed();
                    return;
                }

                // Works on a clone so emailInfo stays the last confirmed settings until the
                // success callback copies the attach fields over.
                final EmailInfo editEmailInfo = (EmailInfo) emailInfo.clone();

                // Picture attachment: picture attach type 0 is picture only, 1 is picture and text
                if (selectedIndex == 3) {
                    // selectedIndex 3 (picture row) and 1 (picture and text row) both send attach
                    // type 1 and differ only in picture attach type, 0 versus 1.
                    editEmailInfo.setAttachType(1);
                    editEmailInfo.setPictureAttachType(0);
                }
                else if (selectedIndex ==1) {
                    editEmailInfo.setAttachType(1);
                    editEmailInfo.setPictureAttachType(1);
                }else {
                    // selectedIndex 0 or 2 is sent unchanged, e.g. the video row sends attach type
                    // 2 and keeps the clone's picture attach type.
                    editEmailInfo.setAttachType(selectedIndex);
                }

                int nSMTPPort;

                try
                {
                    // The port is held as a string; a value that does not parse as an int fails
                    // the save without calling the device.
                    nSMTPPort = Integer.parseInt(editEmailInfo.getSMTPPort());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    settingFailed();
                    return ;
                }
                //Use jni with original port value and original password
                int result = mSelGlobalDevice.remoteSetEmailCfgJni(editEmailInfo.getIsEnableSSl(), editEmailInfo.getSMTPServer(), nSMTPPort,
                        editEmailInfo.getSenderAddress(), editEmailInfo.getPassword(), editEmailInfo.getRecAdd1(),
                        editEmailInfo.getRecAdd2(), editEmailInfo.getRecAdd3(), editEmailInfo.getAttachType(),
                        editEmailInfo.getInterval(), false,editEmailInfo.getPictureAttachType(),editEmailInfo.getSenderNickname());
                // Result codes for which no callback will follow fail right away; any other result
                // waits for the callback registered below under cmd.
                if (BC_RSP_CODE.isFailedNoCallback(result))
                {
                    settingFailed();
                    return;
                }
                else
                {
                    // Recorded before registering because the callback object is shared across
                    // requests and reads this field to learn which values were sent.
                    pendingEmailInfo = editEmailInfo;
                    if (null == mSaveCallback)
                    {
                        mSaveCallback = new BaseSaveCallback() {
                            @Override
                            public void successCallback(Object callbackObj, int msgId) {
                                Log.d(this.getClass().toString(),
                                        "(successCallback) --- setEmailInfo");
                                // Only the attach fields are copied, as they are the only fields
                                // this page changes on the clone.
                                emailInfo.setAttachType(pendingEmailInfo.getAttachType());
                                emailInfo.setPictureAttachType(pendingEmailInfo.getPictureAttachType());
                                settingSuccessful();
                                // setParentTv passes emailInfo to the parent, so it must follow
                                // the copy above.
                                setParentTv();

                            }

                            @Override
                            public void failCallback(Object callbackObj, int msgId) {
                                Log.d(this.getClass().toString(),
                                        "(failCallback) --- setEmailInfo");
                                settingFailed();
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int msgId) {
                                Log.d(this.getClass().toString(),
                                        "(timeoutCallback) --- setEmailInfo");
                                settingFailed();
                            }
                        };
                    }
                    // Set on every request because the callback object is reused.
                    mSaveCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                    UIHandler.getInstance().addCallback(cmd, mSelGlobalDevice, mSaveCallback);
                }
            }
        });
    }

    /**
     * Stops the spinner and restores selectedIndex and the check mark from the last confirmed
     * settings.
     */
    private void settingFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // selectedUiIndex is the row of the failed request; initSelectedItem then moves
                // the mark and selectedIndex back to emailInfo's attach type, so a later tap on
                // that row sends again.
                loadingImageArrayList.get(selectedUiIndex).stopAnimation();
                loadingImageArrayList.get(selectedUiIndex).setVisibility(View.GONE);
                if (emailInfo != null)
                    initSelectedItem(emailInfo.getAttachType());
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
        });

    }


    private void settingSuccessful() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingImageArrayList.get(selectedUiIndex).stopAnimation();
                loadingImageArrayList.get(selectedUiIndex).setVisibility(View.GONE);
                // Moves the check mark to the row whose request the device confirmed.
                selectItem(selectedUiIndex);
                Log.d(this.getClass().toString(),"run uiPosition: " + selectedUiIndex);
            }
        });

    }


    /**
     * Finds the parent fragment by its class-name tag and passes it the updated emailInfo for its
     * attachment label; a parentType other than the two constants updates nothing.
     */
    private void setParentTv(){
        if (parentType == RemoteEmailSettingFragmentType) {
            RemoteEmailSettingFragment fragment = (RemoteEmailSettingFragment) getFragmentManager().findFragmentByTag(RemoteEmailSettingFragment.class.getName());
            fragment.setAttachmentTv(emailInfo);
        } else if (parentType == RemoteEmailFirstTimeSettingFragmentType) {
            RemoteEmailFirstTimeSettingFragment fragment = (RemoteEmailFirstTimeSettingFragment) getFragmentManager().findFragmentByTag(RemoteEmailFirstTimeSettingFragment.class.getName());
            fragment.setAttachmentTv(emailInfo);
        }
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Unregisters the shared callback from the current device, so it is no longer registered
        // for responses that arrive after the page is hidden.
        UIHandler.getInstance().removeCallback(
                GlobalAppManager.getInstance().getCurrentGlDevice(), mSaveCallback);
    }


    /**
     * Asks the device to open, then returns true only if its state is
     * BC_DEVICE_STATE_OPEN_SUCCEED; a null device gives false.
     */
    private boolean checkDeviceOpen(Device currentDevice)
    {
        boolean bRet = false;
        if (null != currentDevice)
        {
            currentDevice.openDevice();
            if (currentDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED)
            {
                bRet = true;
            }
        }

        return bRet;
    }

}
