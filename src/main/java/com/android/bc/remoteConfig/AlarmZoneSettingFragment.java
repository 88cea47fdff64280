/*
 * Lets the user draw the channel's motion-detection zone over its last live snapshot and save it
 * to the device. setZiv loads the snapshot and gives PickZoneView the detector's scope size and a
 * copy of its mask. The pen and erase buttons switch the view's drawing mode, and delete clears
 * the mask. Save shows progress and sends the edited mask; only on success is the copy written
 * back into the channel's MDetector and the page closed, while a failure stops the progress and
 * shows a toast. Back leaves without saving.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.PickZoneView;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AlarmZoneSettingFragment extends BCFragment implements View.OnClickListener {

    /**
     * Whichever of the pen or erase buttons is highlighted now, so that a tool click can
     * unhighlight it.
     */
    private View mLastSelectedV;
    private PickZoneView mZiv;
    private BCNavigationBar mNav;
    private Channel mGlobalChannel;
    private ICallbackDelegate mCallbackDelegate;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alarm_zoom_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
    }

    private void findViews(View view) {
        setZiv(view);

        mNav = (BCNavigationBar) view.findViewById(R.id.nav);

        view.findViewById(R.id.im_erase).setOnClickListener(this);
        View penIv = view.findViewById(R.id.im_pen);
        penIv.setOnClickListener(this);
        // The pen starts highlighted as the default tool.
        penIv.setSelected(true);

        mLastSelectedV = penIv;

        mZiv.setMode(view.getId() == R.id.im_erase, 2);

        setNav();

        view.findViewById(R.id.im_delete).setOnClickListener(this);
    }

    private void setNav() {
        mNav.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });
        mNav.setTitle(Utility.getResString(R.string.alarm_settings_alarm_area_page_title));
    }

    private void onSaveClick() {
        mCallbackDelegate = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int msgId) {
                // The cached mask is replaced only after the device accepts the new one, so the
                // detector never holds a zone the device rejected.
                mGlobalChannel.getChannelRemoteManager().getMDDetector().setScopeMask(mZiv.getScopeMask());
                backToLastFragment();
            }

            @Override
            public void failCallback(Object callbackObj, int msgId) {
                mNav.stopProgress();
                Utility.showToast(R.string.common_setting_info_failed);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int msgId) {
                mNav.stopProgress();
                Utility.showToast(R.string.common_setting_info_failed);
            }
        };
        // Progress stays visible until a failure path stops it or success leaves the page.
        mNav.showProgress();
        mGlobalChannel.getDevice().postAsync(new Device.DeviceCommand(){
            @Override
            public int sendCommand() {
                return mGlobalChannel.remoteSetMotionZoneJni(mZiv.getScopeMask());
            }
            @Override
            public void onFail(BC_DEVICE_STATE_E devStatus, int e) {
                mNav.stopProgress();
                Utility.showToast(R.string.common_setting_info_failed);
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, mGlobalChannel, mCallbackDelegate);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the save callback so that a reply arriving after the fragment has left does
        // not run it; the field is still null if save was never pressed.
        UIHandler.getInstance().removeCallback(mGlobalChannel, mCallbackDelegate);
    }

    @Override
    public void onClick(View v) {
        // Delete is a one-off action and leaves the current tool selected. Any other click comes
        // from the pen or erase button, which becomes the single highlighted tool and sets erase
        // mode only for the erase button.
        if (v.getId() == R.id.im_delete) {
            mZiv.clearMask();
        } else {
            mLastSelectedV.setSelected(false);
            mLastSelectedV = v;
            v.setSelected(true);
            mZiv.setMode(v.getId() == R.id.im_erase, 2);
        }
    }

    private void setZiv(View view) {
        mZiv = (PickZoneView) view.findViewById(R.id.ziv);
        mGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        ImageLoader.getInstance().displayImage("file://" + mGlobalChannel.getChannelLiveSnapPath(), mZiv, AbsViewHolder.DISPLAY_IMAGE_OPTION, null);
        MDetector mdDetector = mGlobalChannel.getChannelRemoteManager().getMDDetector();
        int scopeWidth = mdDetector.getScopeWidth();
        int scopeHeight = mdDetector.getScopeHeight();
        // The mask is cloned so drawing changes only the view's copy; the detector keeps its
        // current mask until a save succeeds.
        mZiv.setScope(scopeWidth, scopeHeight, mdDetector.getScopeMask().clone());
    }

    @Override
    public boolean onBackPressed() {
        // Returns true after going back and does not call super; unsaved edits are dropped because
        // they exist only in the view's copy.
        backToLastFragment();
        return true;
    }
}
