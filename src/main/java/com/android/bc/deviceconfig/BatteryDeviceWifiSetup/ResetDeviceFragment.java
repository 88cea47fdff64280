/*
 * Setup screen that asks the user to reset or power on the edited device and confirm its prompt
 * before going on to WifiSettingsFragment. onActivityCreated binds views and chooses reset or
 * power-on text from the IS_RESET_MODE argument. It picks a sound-supported or plain card through
 * the inherited isShowSoundTipsDeviceMode, wires the listeners, and reads the QR scan distance
 * from the stored profile JSON. The Next button stays disabled until a heard toggle is selected.
 * The QR distance and Wi-Fi type are static, so later screens read them through the static
 * accessors after this screen has run.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.util.Utility;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ResetDeviceFragment extends PlayTipsSoundFragment {
    private static final String TAG = "ResetDeviceFragment";
    /**
     * Argument key; when it is absent or false, the power-on wording is shown.
     */
    public static final String IS_RESET_MODE = "IS_RESET_MODE";

    private BCNavigationBar mNavigationBar;
    private ImageView mBackButton;
    private PlaySoundAnimationImageView mPlaySoundButton;

    /**
     * Static and shared by all instances. It is reset in onActivityCreated, so a value set through
     * setQrCodeDistance before then is overwritten.
     */
    private static int mQrCodeDistance; // 20 by default, 30 when the device profile asks for it
    /**
     * Reset to 0 on each onActivityCreated; only setWifiType changes it afterwards.
     */
    private static int mWifiType;

    private TextView mDescriptionTv;//Device description
    private TextView mHearSoundTv;//Hear tips text
    private TextView mHearSoundPlayTv;
    private ImageView mTopDeviceImageView;//Device picture
    private BCLoadButton mBtnHear;
    private View mNotSupportSoundCard;
    private View mSupportSoundCard;

    private TextView mIHeardTipsTv;
    private TextView mResetTipText;
    private Button mBtnNotHear;
    private ImageView mHeardButton;
    private View mSupportSoundHeardButton;

    /**
     * The bundle may carry IS_RESET_MODE to select the reset-mode text and image.
     */
    public static ResetDeviceFragment newInstance(Bundle bundle) {
        ResetDeviceFragment fragment = new ResetDeviceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rst_device_layout, container, false);
    }

    @Override
    public void onCreate(Bundle mBundle) {
        super.onCreate(mBundle);
    }

    /**
     * findViews must run before setListener, because it assigns mBackButton and creates the media
     * player that the listeners attach to. The defaults are set before parsing, so a failed parse
     * leaves 20 and 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListener();
        mQrCodeDistance = 20;
        mWifiType = 0;
        getGetDistanceAndWifiTypeData();
    }

    private void findViews() {
        // Views come from getView(), so this works only after onCreateView has returned the
        // inflated layout.
        mBtnHear = (BCLoadButton) getView().findViewById(R.id.btn_hear);
        mBtnNotHear = (Button) getView().findViewById(R.id.btn_not_hear);
        mResetTipText = (TextView) getView().findViewById(R.id.reset_tip);
        mHeardButton = (ImageView) getView().findViewById(R.id.i_heard_tips_button);
        mTopDeviceImageView = (ImageView) getView().findViewById(R.id.rest_device_picture_image_view);
        mDescriptionTv = (TextView) getView().findViewById(R.id.rest_device_description_tv);
        mHearSoundTv = (TextView) getView().findViewById(R.id.hear_tips_tv);
        mPlaySoundButton = (PlaySoundAnimationImageView) getView().findViewById(R.id.play_sound_button);
        mNotSupportSoundCard = getView().findViewById(R.id.not_support_sound_card);
        mSupportSoundCard = getView().findViewById(R.id.support_sound_card);
        mSupportSoundHeardButton = getView().findViewById(R.id.support_sound_i_heard_tips_button);
        mIHeardTipsTv = (TextView) getView().findViewById(R.id.i_heard_tips_tv);
        // Builds the confirmation text by inserting one string resource into the format
        // placeholder of another.
        mIHeardTipsTv.setText(String.format(Utility.getResString(R.string.smart_config_if_heard_voice), Utility.getResString(R.string.smart_config_ding_wait_for_scan_sound)));
        // Stays disabled until one of the heard toggles in setListener selects itself.
        mBtnHear.setEnabled(false);
        boolean isResetDevice = false;
        if (getArguments() != null) {
            isResetDevice = getArguments().getBoolean(IS_RESET_MODE);
        }
        // Reset mode loads the per-model reset image and uses the bundled drawable while loading,
        // on failure or for an empty address; otherwise only the power-on text is set.
        if (isResetDevice) {
            int defaultImageId = R.drawable.devicevoice_rst;
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(defaultImageId)
                    .showImageOnFail(defaultImageId)
                    .showImageOnLoading(defaultImageId)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoader.getInstance().displayImage(getImageUrl(), mTopDeviceImageView, options);
            mDescriptionTv.setText(R.string.smart_config_reset_page_reset_effect_tip);
        } else {
            mDescriptionTv.setText(R.string.smart_config_power_on_and_wait_prompt);
        }

        SpannableStringBuilder spannable = new SpannableStringBuilder();
        // Only sound-capable devices create the player, so with the other card the play methods
        // find a null player and do nothing.
        if (isShowSoundTipsDeviceMode()) {
            initMediaPlayer(R.raw.z_start);
            showSupportSoundUi();
        } else {
            showNotSupportSoundUi();
        }

        mNavigationBar = (BCNavigationBar) getView().findViewById(R.id.reset_device_navigation_bar);
        // The right button is hidden; the left one is kept as the back button.
        mNavigationBar.getRightButton().setVisibility(View.GONE);
        mNavigationBar.setDividerVisible(false);
        mBackButton = mNavigationBar.getLeftButton();

        // Runs last so its smaller text size overrides the description styling set above.
        setUpForNewE1();
    }

    /**
     * For devices reporting isSupportWireAndScanQr, sets the description size in pixels from the
     * dp_17 dimension and reveals the ll_new_e1 section; other devices keep the layout defaults.
     */
    private void setUpForNewE1() {
        if (GlobalAppManager.getInstance().getEditDevice().isSupportWireAndScanQr()) {
            mDescriptionTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,Utility.getResDimention(R.dimen.dp_17) );
            View llNewE1 = getView().findViewById(R.id.ll_new_e1);
            llNewE1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the base address from the push adapter type, then appends the model name and
     * "/reset_hole.png"; ResetHelpDialog builds the same address.
     */
    public String getImageUrl() {
        String url;
        if (PushManager.getPushAdapter().getType().equals("reo_fcm")) {
            url = "https://cdn.vendor.example/wp-content/assets/app/model-images/";
        } else {
            url = "https://web-cdn.vendor-cn.example/app/model-images/";
        }
        url += GlobalAppManager.getInstance().getEditDevice().getModelNameForImageUrl() + "/reset_hole.png";
        return url;
    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard and returns to the previous fragment, then defers to the base class
        // for the return value.
        hideSoftInput();
        backToLastFragment();
        return super.onBackPressed();
    }

    private void showNotSupportSoundUi() {
        mNotSupportSoundCard.setVisibility(View.VISIBLE);
        mSupportSoundCard.setVisibility(View.GONE);
    }

    private void showSupportSoundUi() {
        mNotSupportSoundCard.setVisibility(View.GONE);
        mSupportSoundCard.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Next step, reachable only while a heard toggle has enabled the button.
        mBtnHear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiSettingsFragment smartConfigFragment = new WifiSettingsFragment();
                goToSubFragment(smartConfigFragment);
            }
        });
        mBtnNotHear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help dialog for users who heard nothing; it dismisses itself.
                new ResetHelpDialog(getContext()).show();
            }
        });

        // Each heard toggle flips its own selection and copies it onto the Next button, so
        // deselecting disables the button again.
        mHeardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeardButton.setSelected(!mHeardButton.isSelected());
                mBtnHear.setEnabled(mHeardButton.isSelected());
            }
        });

        mSupportSoundHeardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSupportSoundHeardButton.setSelected(!mSupportSoundHeardButton.isSelected());
                mBtnHear.setEnabled(mSupportSoundHeardButton.isSelected());
            }
        });

        mPlaySoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection flips on each tap in step with the play/pause toggle.
                mPlaySoundButton.setSelected(!mPlaySoundButton.isSelected());
                playOrStopTheSound();
            }
        });

        // Flips the button back when the sound ends; this does nothing if no player was created,
        // which is why findViews must run first.
        setMediaPlayerCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlaySoundButton.setSelected(!mPlaySoundButton.isSelected());
            }
        });
    }

    //read the QR scan distance from the device profile
    private void getGetDistanceAndWifiTypeData() {
        Device device = GlobalAppManager.getInstance().getEditDevice();
        // Parses the stored profile JSON rather than using getProfileDeviceInfo. Any failure, such
        // as null JSON making fromJson return null, is caught and leaves the distance at 20.
        try {
            Gson gson = new Gson();
            ProfileDeviceInfoBean mProfileDeviceInfoBean = gson.fromJson(device.getProfileDeviceInfoDB(), ProfileDeviceInfoBean.class);
            int defaultDistance = 20;// Default 20
            int distance = mProfileDeviceInfoBean.getQrScan().getDistance();
            // Only 20 or 30 are accepted. For example, a profile distance of 25 keeps the default
            // 20, while 30 replaces it.
            if ((defaultDistance == distance) || 30 == distance) {
                mQrCodeDistance = mProfileDeviceInfoBean.getQrScan().getDistance();
            }

            Log.d(TAG, "getGetDistanceAndWifiTypeData: distance = " + distance);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The players are released by PlayTipsSoundFragment.onDestroy through this super call.
        super.onDestroy();
    }


    /**
     * Read by other screens; holds the last onActivityCreated result unless it was set since.
     */
    public static int getQrCodeDistance() {
        return mQrCodeDistance;
    }

    public static void setQrCodeDistance(int qrCodeDistance) {
        mQrCodeDistance = qrCodeDistance;
    }

    public static int getWifiType() {
        return mWifiType;
    }

    public static void setWifiType(int wifiType) {
        mWifiType = wifiType;
    }
}
