/*
 * Shows and switches one LED of the channel being edited, either the status indicator or the
 * infrared light, depending on the IS_INFRARED argument. Views are bound after the edit channel
 * and its device are read from GlobalAppManager. The current state is always read from the
 * channel's cached LedState. A click updates the controls first, then setLedData posts an
 * asynchronous set-LED command. On success the cache is rewritten and the images and text are
 * redrawn; on refusal, failure or timeout restoreLedControls flips the controls back. The on/off
 * camera pictures come from a channel-version lookup, or else from URLs built from the device
 * model name.
 */
package com.android.bc.remoteConfig;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class LightControlFragment extends BCFragment implements View.OnClickListener {

    /**
     * Argument key read in onCreateView; if it is missing from the bundle, getBoolean yields false
     * and the status-light page is shown.
     */
    public static final String IS_INFRARED = "IS_INFRARED";
    /**
     * Image modes passed to getImageOption and getImageUrl; STATUS_OFF and INFRARED_OFF both map
     * to the same off picture.
     */
    public static final int STATUS_OFF = 0;
    private static final int STATUS_ON = 1;
    private static final int INFRARED_ON = 2;
    private static final int INFRARED_OFF = 3;
    /**
     * These texts are looked up once, when the class is first initialized, not each time a page is
     * built.
     */
    private static String EXPLAIN_STATUS = Utility.getResString(R.string.device_settings_status_light_page_explain);
    private static String EXPLAIN_INFRARED = Utility.getResString(R.string.ir_light_usage);

    private static String DARK = Utility.getResString(R.string.device_settings_infrared_light_page_low_light);
    private static String LIGHT = Utility.getResString(R.string.device_settings_infrared_light_page_ambient_light);
    private static String KEEP_OFF = Utility.getResString(R.string.device_settings_infrared_light_page_keep_off);


    private Channel mSelGlobalChannel;
    private Device mSelGlobalDevice;

    private ImageView mImCam;
    private TextView mTvInfo;
    private ImageView mImCam1;
    private BCNavigationBar mNav;
    private ImageView mInfraredDescriptionNightImage;
    private ImageView mImToggle;
    private View mInfraredLightOpenButton;
    private View mInfraredLightCloseButton;
    private View mInfraredLightOpenSelectedImageView;
    private View mInfraredLightCloseSelectedImageView;

    /**
     * Set once in onCreateView and read by every later step to choose the layout, title, text,
     * images and which LED flag a click changes.
     */
    private boolean mIsForInfrared;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() must not be null here, so callers have to attach a bundle before the
        // fragment is shown.
        mIsForInfrared = getArguments().getBoolean(IS_INFRARED);
        return inflater.inflate(!mIsForInfrared ? R.layout.light_control_fragment : R.layout.light_control_fragment_infrared, container, false);
    }

    /**
     * Each call builds the same options: the loading placeholder for empty, failed and in-progress
     * loads, power-of-two downsampling, memory and disk caching, and RGB_565 bitmaps.
     */
    public DisplayImageOptions getImageOption(int type) {
        int res = R.drawable.ipc_loading_img;
        return new DisplayImageOptions.Builder().showImageForEmptyUri(res).showImageOnFail(res).showImageOnLoading(res)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The edit channel must already be set in GlobalAppManager, since the device and every LED
        // read go through it.
        mSelGlobalChannel = GlobalAppManager.getInstance().getEditChannel();
        mSelGlobalChannel.getName();
        mSelGlobalDevice = mSelGlobalChannel.getDevice();
        // Views must be bound before setUpViews, which writes to the toggle, text, title and
        // images.
        findViews(view);
        setUpViews();
    }

    /**
     * mImCam receives the "on" picture and mImCam1 the "off" picture. The infrared open/close
     * views are only touched when mIsForInfrared is true, while the toggle's listener is attached
     * in both modes.
     */
    private void findViews(View view) {
        mNav = (BCNavigationBar) view.findViewById(R.id.nav);
        mTvInfo = (TextView) view.findViewById(R.id.tv_info);
        mImCam = (ImageView) view.findViewById(R.id.im_cam);//On
        mImCam1 = (ImageView) view.findViewById(R.id.im_cam_1);//Off
        mInfraredDescriptionNightImage = (ImageView) view.findViewById(R.id.infrared_night_description_image);

        mImToggle = (ImageView) view.findViewById(R.id.im_toggle);
        mInfraredLightOpenButton = view.findViewById(R.id.infrared_light_open_layout);
        mInfraredLightCloseButton = view.findViewById(R.id.infrared_light_close_layout);
        mInfraredLightOpenSelectedImageView = view.findViewById(R.id.infrared_light_open_selected_image);
        mInfraredLightCloseSelectedImageView = view.findViewById(R.id.infrared_light_close_selected_image);
        mImToggle.setOnClickListener(this);
        if (mIsForInfrared) {
            mInfraredLightOpenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no cached LedState both flags stay false, so the open button always
                    // goes ahead and asks for the light to be turned on.
                    boolean isInfraredOpen = false;
                    boolean isIndicatorOpen = false;
                    if (mSelGlobalChannel.getChannelRemoteManager().getLedState() != null) {
                        LedState editLedState = (LedState) mSelGlobalChannel.getChannelRemoteManager().getLedState().clone();
                        isInfraredOpen = editLedState.getInfraredLightState() == 0 || editLedState.getInfraredLightState() == 2;
                        isIndicatorOpen = editLedState.getIndicatorLightState() == 1;
                    }
                    //开灯的时候,灯是打开的状态下不需要再次调用接口.点击无效
                    if (!isInfraredOpen) {
                        // The radio marks and toggle are set before the request; if it is refused
                        // or fails, restoreLedControls flips them back.
                        setInfraredButtonSelectedState(true);
                        mImToggle.setSelected(true);
                        setLedData(true, isIndicatorOpen);
                    }
                }
            });
            mInfraredLightCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirror of the open handler: without a cached LedState isInfraredOpen stays
                    // false, so the close button then does nothing.
                    boolean isInfraredOpen = false;
                    boolean isIndicatorOpen = false;
                    if (mSelGlobalChannel.getChannelRemoteManager().getLedState() != null) {
                        LedState editLedState = (LedState) mSelGlobalChannel.getChannelRemoteManager().getLedState().clone();
                        isInfraredOpen = editLedState.getInfraredLightState() == 0 || editLedState.getInfraredLightState() == 2;
                        isIndicatorOpen = editLedState.getIndicatorLightState() == 1;
                    }
                    //关灯的时候,灯是关闭的状态下不需要再次调用接口.点击无效
                    if (isInfraredOpen) {
                        setInfraredButtonSelectedState(false);
                        mImToggle.setSelected(false);
                        setLedData(false, isIndicatorOpen);
                    }
                }
            });
        }
    }

    /**
     * Keeps exactly one of the two selection marks visible.
     */
    private void setInfraredButtonSelectedState(boolean isOpen) {
        if (isOpen) {
            mInfraredLightOpenSelectedImageView.setVisibility(View.VISIBLE);
            mInfraredLightCloseSelectedImageView.setVisibility(View.GONE);
        } else {
            mInfraredLightOpenSelectedImageView.setVisibility(View.GONE);
            mInfraredLightCloseSelectedImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes an optimistic change by inverting the toggle, then syncs the infrared radio marks to
     * the toggle's restored value. It assumes the toggle was flipped exactly once before the
     * request.
     */
    private void restoreLedControls() {
        mImToggle.setSelected(!mImToggle.isSelected());
        if (mIsForInfrared) {
            setInfraredButtonSelectedState(mImToggle.isSelected());
        }
    }

    private void setUpViews() {
        setUpCameraImage();
        setInfoText();

        mNav.setTitle(!mIsForInfrared ? Utility.getResString(R.string.remote_config_page_tip_light_section_led_item_label) :
                Utility.getResString(R.string.remote_config_page_led_section_led_item_label));
        setUpNav();

    }

    private void setInfoText() {
        String info = mIsForInfrared ? EXPLAIN_INFRARED : EXPLAIN_STATUS;

        mTvInfo.setText(info);
    }

    /**
     * The right button is hidden, and the left button's clicks fall through to onClick's back
     * navigation.
     */
    private void setUpNav() {
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.getLeftButton().setOnClickListener(this);
    }

    /**
     * Records an analytics event first, then checks admin permission and that a cached LedState
     * exists. If either check fails, the controls are reverted and no progress spinner is shown.
     * Otherwise it posts the command and shows the spinner, and every callback path stops that
     * spinner.
     */
    private void setLedData(final boolean infrared, final boolean status) {
        if (infrared) {
            if (status) {
                reportEvent("RemoteConfig", "remoteIRLEDTurnOn");
            } else {
                reportEvent("RemoteConfig", "remoteIRLEDTurnOff");
            }
        } else {
            if (status) {
                reportEvent("RemoteConfig", "remoteIndicatorLEDTurnOn");
            } else {
                reportEvent("RemoteConfig", "remoteIndicatorLEDTurnOff");
            }
        }

        if (mSelGlobalDevice.getHasAdminPermission() == false) {
            Log.e(this.getClass().toString(), "not have admin permission");
            restoreLedControls();
            return;
        }

        LedState editLedState = mSelGlobalChannel.getChannelRemoteManager().getLedState();
        if (editLedState == null) {
            Log.e(this.getClass().toString(), "(setEncodeInfo) --- editLedState is null");
            restoreLedControls();
            return;
        }

        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Maps the flags to command arguments: the infrared flag gives type 0 when true
                // and 1 when false, and the status flag gives 1 or 0. The version comes from the
                // cached LedState.
                int type = infrared ? 0 : 1;
                int ledStatus = status ? 1 : 0;
                return mSelGlobalChannel.remoteSetLEDJni(type, editLedState.getVersion(), ledStatus);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E device_state, int error) {
                restoreLedControls();
            }
        }, BC_CMD_E.E_BC_CMD_SET_LED_STATE,
                mSelGlobalChannel, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int value) {
                if (mSelGlobalDevice == null) {
                    return;
                }
                // The cache is written only after the device confirms the change, using infrared ?
                // 0 : 1 so that 0 reads as on in setUpCameraImage. The redraw below then reflects
                // the new values.
                LedState updateData = mSelGlobalChannel.getChannelRemoteManager().getLedState();
                updateData.setIndicatorLightState(status ? 1 : 0);
                updateData.setInfraredLightState(infrared ? 0 : 1);
                mNav.stopProgress();
                setUpCameraImage();
                setInfoText();
            }

            @Override
            public void failCallback(Object callbackObj, int value) {
                restoreLedControls();
                mNav.stopProgress();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int value) {
                restoreLedControls();
                mNav.stopProgress();
            }
        });
        // Shown after postAsync returns, so a callback that arrives first would stop the spinner
        // before it is shown.
        mNav.showProgress();
    }


    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    /**
     * Works on a clone, so reading here never changes the shared cache. For example, a cached
     * infrared state of 2 on the infrared page gives INFRARED_ON, so the open mark is shown and
     * the toggle is selected.
     */
    private void setUpCameraImage() {
        boolean isInfraredOpen = false;
        boolean isIndicatorOpen = false;
        if (mSelGlobalChannel.getChannelRemoteManager().getLedState() != null) {
            LedState editLedState = (LedState) mSelGlobalChannel.getChannelRemoteManager().getLedState().clone();
            // infrared state 0 or 2 counts as on
            isInfraredOpen = editLedState.getInfraredLightState() == 0 || editLedState.getInfraredLightState() == 2;
            isIndicatorOpen = editLedState.getIndicatorLightState() == 1;
        }

        int type;
        if (mIsForInfrared) {
            type = isInfraredOpen ? INFRARED_ON : INFRARED_OFF;
            setInfraredButtonSelectedState(isInfraredOpen);
        } else {
            type = isIndicatorOpen ? STATUS_ON : STATUS_OFF;
        }
        // The pictures are reloaded on every state refresh, although the on and off URLs do not
        // depend on the LED state.
        setModeImage();
        mImToggle.setSelected(type == STATUS_OFF || type == INFRARED_OFF ? false : true);
    }

    private void setModeImage() {
        // Devices that report channel versions get pictures keyed by the channel type. Other
        // devices, and failed or timed-out lookups, fall back to setNoChannelVerImage.
        if (mSelGlobalDevice.getIsDeviceSupportChannelVersion()) {
            mSelGlobalChannel.postAsync(new Device.DeviceCommand() {
                        @Override
                        public int sendCommand() {
                            return mSelGlobalChannel.getChannelVersion();
                        }

                        @Override
                        public void onFail(BC_DEVICE_STATE_E device_state, int error) {
                            setNoChannelVerImage();
                        }
                    }, BC_CMD_E.E_BC_CMD_GET_CHN_VERSION,
                    new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int value) {
                            String prefix;
                            // The host prefix depends on the push adapter type, and getImageUrl
                            // repeats the same choice.
                            if (PushManager.getPushAdapter().getType().equals("reo_fcm")) {
                                prefix = "https://cdn.vendor.example/wp-content/assets/app/model-images/";
                            } else {
                                prefix = "https://web-cdn.vendor-cn.example/app/model-images/";
                            }
                            String m = mIsForInfrared ? "/infrared_on.png" : "/status_on.png";
                            String url1 = prefix + mSelGlobalChannel.mChannelType + "/light_off.png";
                            String url2 = prefix + mSelGlobalChannel.mChannelType + m;

                            // Every '+' in the channel type is replaced by the word "plus", which
                            // gives the URL path used for the picture.
                            url1 = url1.replace("+", "plus");
                            url2 = url2.replace("+", "plus");

                            ImageLoader.getInstance().displayImage(url1, mImCam1, getImageOption(mIsForInfrared ? INFRARED_OFF : STATUS_OFF));
                            ImageLoader.getInstance().displayImage(url2, mImCam, getImageOption(mIsForInfrared ? INFRARED_ON : STATUS_ON));

                        }

                        @Override
                        public void failCallback(Object callbackObj, int value) {
                            setNoChannelVerImage();
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int value) {
                            setNoChannelVerImage();
                        }
                    });
        } else {
            setNoChannelVerImage();
        }
    }

    private void setNoChannelVerImage() {
        ImageLoader.getInstance().displayImage(getImageUrl(mSelGlobalChannel.getDevice(), mIsForInfrared ? INFRARED_OFF : STATUS_OFF), mImCam1, getImageOption(mIsForInfrared ? INFRARED_OFF : STATUS_OFF));
        ImageLoader.getInstance().displayImage(getImageUrl(mSelGlobalChannel.getDevice(), mIsForInfrared ? INFRARED_ON : STATUS_ON), mImCam, getImageOption(mIsForInfrared ? INFRARED_ON : STATUS_ON));
    }

    /**
     * Builds prefix + model name + suffix. For example, INFRARED_OFF (3) and STATUS_OFF (0) both
     * end in "/light_off.png". An unknown mode leaves the suffix empty, so the URL ends with the
     * model name.
     */
    public static String getImageUrl(Device device, int mode) {
        String prefix;
        if (PushManager.getPushAdapter().getType().equals("reo_fcm")) {
            prefix = "https://cdn.vendor.example/wp-content/assets/app/model-images/";
        } else {
            prefix = "https://web-cdn.vendor-cn.example/app/model-images/";
        }
        String m = "";
        switch (mode) {
            case INFRARED_OFF:
            case STATUS_OFF:
                m = "/light_off.png";
                break;
            case INFRARED_ON:
                m = "/infrared_on.png";
                break;
            case STATUS_ON:
                m = "/status_on.png";
                break;
            default:
                break;
        }
        return prefix + device.getModelNameForImageUrl() + m;
    }

    @Override
    public void onClick(View v) {
        // The toggle is flipped before sending, and its new value becomes the flag for this page's
        // LED. The other LED's flag keeps its cached value. For example, on the status page with
        // infrared state 0 cached and the toggle becoming selected, this calls setLedData(true,
        // true).
        if (v == mImToggle) {
            mImToggle.setSelected(!mImToggle.isSelected());
            boolean isInfraredOpen = false;
            boolean isIndicatorOpen = false;
            if (mSelGlobalChannel.getChannelRemoteManager().getLedState() != null) {
                LedState editLedState = (LedState) mSelGlobalChannel.getChannelRemoteManager().getLedState().clone();
                isInfraredOpen = editLedState.getInfraredLightState() == 0 || editLedState.getInfraredLightState() == 2;
                isIndicatorOpen = editLedState.getIndicatorLightState() == 1;
            }
            if (mIsForInfrared) {
                setLedData(mImToggle.isSelected(), isIndicatorOpen);
            } else {
                setLedData(isInfraredOpen, mImToggle.isSelected());
            }

            return;
        }

        // Any other registered view, here the navigation bar's left button, goes back.
        backToLastFragment();
    }
}
