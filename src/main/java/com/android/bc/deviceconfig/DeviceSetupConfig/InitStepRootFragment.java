package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.Zxing.decoding.EncodeHandler;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * A page of the setup wizard. InitFragment builds the ordered page list and hands it to the first
 * page; each page passes it on when it goes to the next one, and the last page finishes the
 * wizard. The device being set up is shared by all pages.
 */
public class InitStepRootFragment extends BCFragment {

    /**
     * The device being set up. The first page (InitPasswordFragment) sets it from its arguments.
     */
    protected static Device mSelDevice;

    ArrayList<InitStepRootFragment> mPageNameList;

    private PermissionUtils.PermissionGrant mWritePermissionGrant;

    /**
     * Shows the page after this one in the page list; after the last page the wizard is done and
     * its activity finishes.
     */
    protected void goNextPage() {
        int index = mPageNameList == null ? -1 : mPageNameList.indexOf(this);
        if (index < 0 || index + 1 >= mPageNameList.size()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        InitStepRootFragment nextPage = mPageNameList.get(index + 1);
        nextPage.mPageNameList = mPageNameList;
        // A sub-page of this page (the Wi-Fi password page) closes first, so the next page is
        // the only one shown.
        backToFragment(getClass().getName(), false);
        goToSubFragment(nextPage);
    }

    /**
     * Saves the device's UID as a QR code picture into the phone's album, then goes on.
     */
    protected void saveQrCodeToGallery() {
        if (mSelDevice != null && !TextUtils.isEmpty(mSelDevice.getDeviceUid())) {
            String uid = mSelDevice.getDeviceUid();
            try {
                Bitmap bitmap = EncodeHandler.createQRCode(uid, (int) Utility.getResDimention(R.dimen.dp_320));
                String dir = GlobalApplication.getInstance().getAppSdcardPath() + "/QRCode";
                Utility.ensureDirectoryExist(dir);
                String path = dir + "/" + mSelDevice.getDeviceName() + "_" + uid + ".png";
                FileOutputStream out = new FileOutputStream(new File(path));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                Utility.notifyFileSysUpdate(getContext(), path);
                Utility.showToast(R.string.device_init_setup_wizard_qr_code_saved);
            } catch (Exception e) {
                Log.e(getClass().getName(), "(saveQrCodeToGallery) --- " + e.getMessage());
            }
        }
        goNextPage();
    }

    /**
     * Asks for the storage permission (request 2); when granted the QR code is saved, when denied
     * the wizard goes on without it.
     */
    protected void requestWriteExternalStoragePermission() {
        if (mWritePermissionGrant == null) {
            mWritePermissionGrant = new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    if (requestCode == PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE) {
                        saveQrCodeToGallery();
                    }
                }

                @Override
                public void onPermissionDenied(int requestCode) {
                    if (requestCode == PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE) {
                        goNextPage();
                    }
                }
            };
        }
        PermissionUtils.requestPermission(this, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE, mWritePermissionGrant);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (mWritePermissionGrant != null) {
            PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults, mWritePermissionGrant);
        }
    }
}
