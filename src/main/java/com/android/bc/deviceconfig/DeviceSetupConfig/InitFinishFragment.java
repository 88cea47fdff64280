/*
 * Shows the last setup-wizard page and decides where the user goes next. init wires up the next
 * button, an optional save-QR-code toggle and, if the device reports Samba support, a Samba
 * toggle. Pressing next either handles the QR code first or calls goNextPage, which may send an
 * enable-Samba command before calling goNext. goNext opens the bind page for a base station; for
 * any other device it finishes the activity and may offer a bind dialog.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.account.view.BindBaseFragment;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.InitBindBaseDialog;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

import java.util.List;

/**
 * The last fragment of the Initialization, it will show different things for the Base station and
 * other devices.
 */

public class InitFinishFragment extends InitStepBaseFragment {

    //Views
    private BCLoadButton mNextBtn;
    private LinearLayout mSaveQrCodeLayout;
    private TextView mTipTv;
    /**
     * Its selected state, not its visibility, decides what the next button does, so it must be
     * deselected whenever the QR option is hidden.
     */
    private ImageView mSelectSaveQrCodeButton;
    /**
     * Stays null when the device does not support Samba, because setSambaView returns before
     * assigning it; goNextPage checks for that.
     */
    private ImageView mImSamba;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.init_finish_page;
    }

    @Override
    protected void init() {
        View view = getView();
        mNextBtn = view.findViewById(R.id.next_btn);
        // Only base stations get the different button label, because only they move on to the bind
        // page instead of closing the wizard.
        if (mSelDevice.getIsBaseStationDevice()) {
            mNextBtn.setText(R.string.setup_wizard_complete_next);
        }
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the option selected, the QR code is saved once write permission is granted;
                // otherwise the permission is requested. Page navigation is left to those
                // inherited methods.
                if (mSelectSaveQrCodeButton.isSelected()) {
                    if (PermissionUtils.checkPermission(getContext(), PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE)) {
                        saveQrCodeToGallery();
                    } else {
                        requestWriteExternalStoragePermission();
                    }
                } else {
                    goNextPage();
                }
            }
        });

        mTipTv = view.findViewById(R.id.tip_tv);
        mSelectSaveQrCodeButton = view.findViewById(R.id.save_qr_code_select_imageView);
        mSaveQrCodeLayout = view.findViewById(R.id.save_qr_code_layout);

        // The tip string holds a format placeholder that is filled with the localized title of the
        // device settings page.
        mTipTv.setText(String.format(Utility.getResString(R.string.device_init_setup_wizard_finish_tip),
                Utility.getResString(R.string.device_init_setup_wizard_device_settings_title)));

        //set deafult is selected
        mSelectSaveQrCodeButton.setSelected(true);
        mSelectSaveQrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectSaveQrCodeButton.setSelected(!mSelectSaveQrCodeButton.isSelected());
            }
        });

        // Without a UID there is nothing to save, so the option is both hidden and deselected;
        // deselecting makes the next button go straight to goNextPage.
        if (TextUtils.isEmpty(mSelDevice.getDeviceUid())) {
            mSelectSaveQrCodeButton.setSelected(false);
            mSaveQrCodeLayout.setVisibility(View.GONE);
        } else {
            mSaveQrCodeLayout.setVisibility(View.VISIBLE);
        }

        // The Samba check uses the global current device, while the rest of this page reads
        // mSelDevice.
        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        setSambaView(view, device);
    }

    @Override
    protected void goNextPage() {
        // The Samba command is sent only if the toggle exists and the user turned it on; otherwise
        // navigation happens at once.
        if (mImSamba != null && mImSamba.isSelected()) {
            // The button shows a loading state while the command runs; nothing here clears it,
            // because every outcome leaves the page.
            mNextBtn.showLoading();
            final Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
            // Any result (success, failure, timeout, or a send that fails) ends in goNext, so a
            // Samba error never blocks the wizard. The 8000 value is the limit before
            // timeoutCallback is called.
            device.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return JniAPI.nativeSetSambaInfo(device.getDeviceHandle(), 1);
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E stateE, int ret) {
                    setSambaFail();
                }
            }, BC_CMD_E.E_BC_CMD_SET_SMB_CFG, new ICallbackDelegate() {
                @Override
                public void successCallback(Object viewObject, int jsonNum) {
                    goNext();
                }

                @Override
                public void failCallback(Object viewObject, int jsonNum) {
                    setSambaFail();
                }

                @Override
                public void timeoutCallback(Object viewObject, int jsonNum) {
                    setSambaFail();
                }
            }, 8000);
        } else {
            goNext();
        }
    }

    /**
     * Samba is an optional extra, so the user only sees a toast and setup still finishes.
     */
    private void setSambaFail() {
        Utility.showToast("enable samba failed!!!");
        goNext();
    }

    /**
     * Go to the next page after finishing this page.
     */
    protected void goNext() {
        if (mSelDevice.getIsBaseStationDevice()) {
            //Base station need to go to bind page after
            BindBaseFragment bindBaseFragment = new BindBaseFragment();
            Bundle args = new Bundle();
            // This flag tells the bind page it was opened from initialization.
            args.putBoolean("FROM_INIT", true);
            bindBaseFragment.setArguments(args);
            goToSubFragment(bindBaseFragment);
        } else { //Other device will finish the activity after

            // The activity may already be detached, so finish is guarded; the bind offer below
            // does not depend on this activity.
            if (getActivity() != null) {
                getActivity().finish();
            }
            // The bind offer appears only if the new device supports NAS binding and at least one
            // known base station qualifies; break stops at the first match, so at most one dialog
            // is scheduled.
            if (mSelDevice.isSupportNasBind()) {
                List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
                for (Device d : deviceList) {
                    // Only offer binding when a base station still has a free channel
                    if (d.getIsBaseStationDevice() && d.getChannelCount() < 8) {
                        //Show dialog after 1 sec
                        UIHandler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The activity is looked up when the delayed task runs, not when
                                // it is posted, so the dialog attaches to whatever activity is
                                // current after this one has finished.
                                InitBindBaseDialog dialog
                                        = new InitBindBaseDialog(GlobalApplication.getInstance().getCurrentActivity());
                                dialog.show();
                            }
                        }, 1000);
                        break;
                    }
                }
            }
        }
    }

    private void setSambaView(View view, Device device) {
        // Channel 0 is the one queried for Samba support; when it is unsupported the row stays
        // hidden and no listeners are set.
        boolean isSupportedSamba = JniAPI.nativeGetSupportSamba(device.getDeviceHandle(), 0);
        View llSamba = view.findViewById(R.id.ll_samba);
        llSamba.setVisibility(isSupportedSamba ? View.VISIBLE : View.GONE);
        if (!isSupportedSamba) {
            return;
        }
        mImSamba = view.findViewById(R.id.im_samba);
        llSamba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImSamba.setSelected(!mImSamba.isSelected());
            }
        });
        TextView tvSamba = view.findViewById(R.id.tv_samba);
        // Only the "Samba Service" part of the label becomes a link. It opens a help dialog, while
        // tapping elsewhere on the row toggles mImSamba.
        Utility.buildLinkTextView(tvSamba,"Enable Samba Service", "Samba Service", R.color.common_blue_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BCDialogBuilder(getContext())
                        .setTitle("Samba Service")
                        .setMessage("如何在PC设备使用Samba：\n" +
                                "打开Windows资源管理器-输入“\\\\203.0.113.4”-点击回车键-输入用户名（admin）与密码（同设备登录密码）")
                        .setPositiveButton(R.string.common_i_got_it_button, null)
                        .show();
            }
        });

    }
}
