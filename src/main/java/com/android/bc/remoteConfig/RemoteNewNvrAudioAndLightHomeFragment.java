/*
 * Shows an NVR channel's record-audio toggle and its spotlight, infrared and LED rows, each
 * visible only when the presenter reports support for it. initData creates the presenter, shows
 * the loading view and asks for data. getDataSuccess and onFragmentVisible both rebuild the rows
 * through refreshUi, which reads mPresenter and so assumes initData has already run. Tapping the
 * record-audio toggle sends the new value at once and holds the toggle in a loading state until
 * the presenter reports success or failure. The light rows only open sub-pages: the spotlight row
 * opens its own page, while infrared and LED share one page told apart by an argument.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.view.View;

import com.android.bc.R;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteSubItemView;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.remoteConfig.Contract.RemoteAudioAndLightContract;
import com.android.bc.remoteConfig.Presenter.RemoteAudioAndLightPresenterImpl;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Remote NVR audio & light page.
 */
public class RemoteNewNvrAudioAndLightHomeFragment extends BaseLoadingFragment
        implements RemoteAudioAndLightContract.View {
    /**
     * Created in initData; every listener, every status callback and refreshUi go through it for
     * data and requests.
     */
    private RemoteAudioAndLightContract.Presenter mPresenter;

    // Record audio.
    private RemoteToggleView mRecordAudioToggleView;

    // Spot light.
    private RemoteSubItemView                       mSpotLightView;

    // Infrared light.
    private RemoteSubItemView mInfraredLightView;

    // LED light.
    private RemoteSubItemView mLedLightView;

    @Override
    public int getLayoutRes() {
        return R.layout.remote_new_nvr_audio_light_home_fragment_layout;
    }

    @Override
    public void initView(View view) {
        mRecordAudioToggleView = view.findViewById(R.id.remote_new_nvr_record_audio_toggle);
        mSpotLightView = view.findViewById(R.id.remote_new_nvr_spot_light);
        mInfraredLightView = view.findViewById(R.id.remote_new_nvr_infrared_light);
        mLedLightView = view.findViewById(R.id.remote_new_nvr_led_light);

        // Each change is sent to the presenter as soon as a control is used, so the page has no
        // save action.
        mNavigationBar.hideSaveButton();
        mNavigationBar.setTitle(Utility.getResString(R.string.remote_config_page_nvr_channel_audio_and_light));
    }

    @Override
    public void initListener() {
        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onBackPressed();
            }
        });
        mRecordAudioToggleView.setOnToggleItemClickListener(new RemoteToggleView.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOnAfterClick) {
                // Loading is set before the request so the toggle shows a pending state until
                // setRecordAudioEnableSuccess or setRecordAudioEnableFailed clears it.
                mRecordAudioToggleView.setIsLoading(true);
                mPresenter.setRecordAudioEnable(isToggleOnAfterClick);
            }
        });
        mSpotLightView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                goToSubFragment(new RemoteFloodlightSettingFragment());
            }
        });
        mInfraredLightView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                goToLightControlPage(true);
            }
        });
        mLedLightView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                goToLightControlPage(false);
            }
        });
    }

    /**
     * Infrared and LED settings use the same LightControlFragment; the boolean stored under
     * "IS_INFRARED" selects the light, for example the infrared row passes true and the LED row
     * passes false.
     */
    private void goToLightControlPage(boolean isInfrared) {
        LightControlFragment lightControlFragment = new LightControlFragment();
        Bundle argument = new Bundle();
        argument.putBoolean("IS_INFRARED", isInfrared);
        lightControlFragment.setArguments(argument);
        goToSubFragment(lightControlFragment);
    }

    @Override
    public void removeAllCallback() {
        mPresenter.removeAllCallback();
    }

    @Override
    public void initData(Bundle argument) {
        // The presenter must exist before getData is called; the loading view stays up until
        // getDataSuccess or getDataFailed changes it.
        mPresenter = new RemoteAudioAndLightPresenterImpl(this);
        mLoadDataView.setLoading();
        mPresenter.getData();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Rebuilds the rows every time the page becomes visible again, not only after the first
        // load, so returning from a sub-page shows the presenter's current values.
        refreshUi();
    }

    private void refreshUi() {
        // Collects only the visible light rows, in display order, so the last one can be marked as
        // the bottom item.
        ArrayList<RemoteSubItemView> items = new ArrayList<>();
        // Record Audio.
        if (mPresenter.getIsSupportRecordAudio()) {
            mRecordAudioToggleView.setVisibility(View.VISIBLE);
            mRecordAudioToggleView.setData(Utility.getResString(R.string.remote_config_page_video_section_sound_label),
                    mPresenter.getIsRecordAudioEnable(),
                    false,
                    Utility.getResString(R.string.remote_config_page_video_section_sound_description));
        } else {
            mRecordAudioToggleView.setVisibility(View.GONE);
        }
        // floodlight
        if (mPresenter.getIsSupportFloodLight()) {
            mSpotLightView.setVisibility(View.VISIBLE);

            // Stays empty unless the presenter asks for a description, in which case the row shows
            // the on or off text for the spotlight.
            String floodlightToggleString = "";
            if (mPresenter.isShowSpotLightDescription()) {
                if (mPresenter.isSpotLightEnable()) {
                    floodlightToggleString = Utility.getResString(R.string.common_view_on_button);
                } else {
                    floodlightToggleString = Utility.getResString(R.string.common_view_off_button);
                }
            }
            mSpotLightView.setData(Utility.getResString(R.string.remote_settings_spotlight_page_label),
                    floodlightToggleString,
                    false,
                    "");
            items.add(mSpotLightView);
        } else {
            mSpotLightView.setVisibility(View.GONE);
        }
        // Infrared light.
        if (mPresenter.getIsSupportInfraredLight()) {
            mInfraredLightView.setVisibility(View.VISIBLE);
            items.add(mInfraredLightView);
            mInfraredLightView.setData(Utility.getResString(R.string.remote_config_page_led_section_led_item_label),
                    mPresenter.getInfraredDescriptionString(),
                    false,
                    "");
        } else {
            mInfraredLightView.setVisibility(View.GONE);
        }
        // LED light.
        if (mPresenter.getIsSupportLedLight()) {
            mLedLightView.setVisibility(View.VISIBLE);
            items.add(mLedLightView);
            mLedLightView.setData(Utility.getResString(R.string.remote_config_page_tip_light_section_led_item_label),
                    mPresenter.getLedDescriptionString(),
                    false,
                    "");
        } else {
            mLedLightView.setVisibility(View.GONE);
        }

        // Marks the last visible light row as the bottom item; for example, with spotlight and
        // infrared supported but not LED, items holds the spotlight and infrared rows and infrared
        // is marked. With no light rows the record-audio toggle is marked instead, whether or not
        // it is visible.
        if (items.size() > 0) {
            items.get(items.size() - 1).setIsBottomItem(true);
        } else {
            mRecordAudioToggleView.setIsBottomItem(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Pops this page from the fragment stack before the base class handles the back press.
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void getDataSuccess() {
        // Views may only be changed on the UI thread, so every presenter callback posts its view
        // work through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mLoadDataView.loadSuccess();
                mLoadDataView.setVisibility(View.GONE);
                refreshUi();
            }
        });
    }

    @Override
    public void getDataFailed() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mLoadDataView.setLoadFailedState(R.string.nothing);
            }
        });
    }

    @Override
    public void setRecordAudioEnableFailed(boolean isToggleOn) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mRecordAudioToggleView.setIsLoading(false);
                // Sets the toggle to the value the presenter passes back, so it no longer shows
                // the state that was tapped but rejected.
                mRecordAudioToggleView.setIsToggleOn(isToggleOn);
                BCToast.showToast(getContext(), Utility.getResString(R.string.common_operate_failed));
            }
        });
    }

    @Override
    public void setRecordAudioEnableSuccess() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mRecordAudioToggleView.setIsLoading(false);
            }
        });
    }
}
