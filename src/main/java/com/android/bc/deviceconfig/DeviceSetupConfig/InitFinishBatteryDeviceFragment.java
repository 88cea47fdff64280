/*
 * Final initialization page for battery devices, inflated from a help layout. It shows the battery
 * install section only when the first channel is not a chargeable camera. A checked save-QR-code
 * option, shown only when the device has a UID, makes the save button store the QR code to the
 * gallery, requesting write-storage permission first if needed. An unchecked option makes the same
 * button go to the next page, and the finish button always goes to the next page.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.util.PermissionUtils;

public class InitFinishBatteryDeviceFragment extends InitStepRootFragment {

    private View mBatteryInstallLl;

    private ImageView mSelectImageView;

    private LinearLayout mSaveQrCodeButton;
    private LinearLayout mSaveQrCodeLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.battery_device_help_initialized, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views must be looked up before listeners are attached, since initListener uses the
        // fields set here.
        findViews();
        initListener();
    }


    private void initListener() {

        mSelectImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a checkbox: each tap flips the selected state that the save button
                // reads.
                mSelectImageView.setSelected(!mSelectImageView.isSelected());
            }
        });

        mSaveQrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the option checked, saving needs write-storage permission, so it is
                // requested when missing. Otherwise the button simply advances.
                if (mSelectImageView.isSelected()) {
                    // 2: write external storage permission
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

    }

    private void findViews() {
        View view = getView();
        mBatteryInstallLl = view.findViewById(R.id.battery_install_ll);
        // With no device or no channels, the install section keeps its layout default.
        if(mSelDevice != null && mSelDevice.getChannelCount() > 0) {
            boolean isChargeableCamera = mSelDevice.getChannelAtIndexUnsorted(0).getIsChargeableCamera();
            mBatteryInstallLl.setVisibility(isChargeableCamera ? View.GONE : View.VISIBLE);
        }
        view.findViewById(R.id.finish_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNextPage();
            }
        });

        mSelectImageView = (ImageView) view.findViewById(R.id.save_qr_code_select_imageView);
        mSaveQrCodeButton = (LinearLayout) view.findViewById(R.id.save_qr_code_button);
        mSaveQrCodeLayout = (LinearLayout) view.findViewById(R.id.save_qr_code_layout);
        // Starts checked, so by default the save button stores the QR code.
        mSelectImageView.setSelected(true);

        // Without a device UID the option is unchecked and hidden, so the save button only
        // advances.
        if (mSelDevice == null || TextUtils.isEmpty(mSelDevice.getDeviceUid())) {
            mSelectImageView.setSelected(false);
            mSaveQrCodeLayout.setVisibility(View.GONE);
        } else {
            mSaveQrCodeLayout.setVisibility(View.VISIBLE);
        }

    }

}
