/*
 * Renames a camera channel by rewriting the channel's OSD settings. The field is filled from the
 * edit channel's name and passes through MyInputFilter's length limit. Saving runs SetOsdName,
 * which checks the name and shows a progress dialog. It then posts work to the current device,
 * which opens it, requests the OSD data and, once that succeeds, calls setName. setName sends the
 * new name together with the OSD flags it just read, and a successful set updates the stored OSD
 * name and the database. Every outcome reaches the ResultHandler h as SUCCESS or FAIL, which
 * dismisses the dialog and then either goes back or shows a toast.
 */
package com.android.bc.remoteConfig;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.ProgressDialog;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelRemoteManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;
import com.android.bc.util.Utility;

public class EditCameraNameFragment extends BCFragment implements View.OnClickListener {
    private static final String TAG = "EditCameraNameFragment";

    /**
     * Message codes sent to h from the device callbacks, so that dialog dismissal and navigation
     * run in ResultHandler.
     */
    private static final int SUCCESS = 0;
    private static final int FAIL    = 1;

    private EditText edtName;
    private String lastSetName;
    private BCNavigationBar nav;
    private ProgressDialog progressDialog;
    private BaseSaveCallback mSaveCallback ;

    /**
     * Constructed with no Looper argument, so it is bound to the Looper of the thread that creates
     * the fragment.
     */
    private Handler h = new ResultHandler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_camera_name_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        edtName = getView().findViewById(R.id.edt_camera_name);
        // The filter is installed before setText, so the stored name also passes through it. For
        // example, "Front Door Cam" contains spaces and is cut to "Front Door".
        edtName.setFilters(new InputFilter[]{new MyInputFilter()});
        edtName.setText(GlobalAppManager.getInstance().getEditChannel().getName());
        nav = getView().findViewById(R.id.nav);
        nav.showEditPageBarMode();
        nav.setTitle(R.string.device_edit_name_page_title);
        nav.getLeftTv().setOnClickListener(this);
        nav.getRightTv().setOnClickListener(this);

        GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    @Override
    public void onClick(View view) {
        if (view == nav.getLeftTv()) {
            onBackPressed();
        } else if (view == nav.getRightTv()) {
            SetOsdName();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Any difference from the current global channel's name, including a trailing space,
        // brings up the save dialog.
        if (!edtName.getText().toString().equals(
                GlobalAppManager.getInstance().getCurrentGlobalChannel().getName())) {
            showDialog();
        } else {
            hideSoftInput();
            backToLastFragment();
        }

        // Returns true on every path, so the back press is always treated as handled here.
        return true;
    }

    private void showDialog() {
        new BCDialogBuilder(getActivity())
                .setTitle(R.string.device_edit_name_page_title)
                .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                .setPositiveButton(R.string.common_dialog_yes_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SetOsdName();
                            }
                        })
                .setNegativeButton(R.string.common_dialog_no_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                hideSoftInput();
                                backToLastFragment();
                            }
                        })
                .show();

    }

    private void SetOsdName() {
        lastSetName = edtName.getText().toString();
        // An empty name is rejected here as well, because the loop has no characters to reject.
        if(lastSetName.isEmpty() || !isNameLeagal(lastSetName)){
            Utility.showToast("the name is not legal!");
            return;
        }
        final Device glDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        final Channel globalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        // The cancel button is hidden, so only a SUCCESS or FAIL message in ResultHandler
        // dismisses this dialog.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.show();
        progressDialog.hideCancelButton();
        progressDialog.setText(Utility.getResString(R.string.device_edit_page_logining_device));
        glDevice.post(new Runnable(){
            @Override
            public void run() {
                glDevice.openDevice();
                // Success is judged by the device state after openDevice, not by a return value.
                BC_DEVICE_STATE_E deviceState = glDevice.getDeviceState();
                if(!deviceState.equals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED)){
                    h.sendEmptyMessage(FAIL);
                    return;
                }else {
                    int ret = globalChannel.remoteGetOSDJni();
                    // When BC_RSP_CODE.isFailedNoCallback(ret) is true, FAIL is sent at once and
                    // no GET_OSD callback is registered.
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        h.sendEmptyMessage(FAIL);
                        return;
                    } else {
                        // A new ChannelRemoteManager is set before the callback is added, and
                        // setName later reads the OSDData from this manager.
                        globalChannel.setChannelRemoteManager(new ChannelRemoteManager());
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_OSD, globalChannel, new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                setName();
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                h.sendEmptyMessage(FAIL);
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                h.sendEmptyMessage(FAIL);
                            }
                        });
                    }
                }
            }
        });
    }

    private void setName() {
        final Device glDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        final Channel globalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        OSDData osdData = globalChannel.getChannelRemoteManager().getOSDData();
        lastSetName = edtName.getText().toString();
        // The name's bytes are sent along with the display, position, background and watermark
        // values just fetched, so only the name changes in the OSD settings.
        int ret = globalChannel.remoteSetOSDJni(lastSetName.getBytes(), osdData.getIsDisplayName(), osdData.getNamePos(),
                                osdData.getIsDisPlayDate(), osdData.getDatePosition(),
                                osdData.isUseBackground(), osdData.isWaterMask());

        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            h.sendEmptyMessage(FAIL);
        } else {
            // Built on the first save and reused afterward, so it keeps the glDevice and
            // globalChannel captured then. lastSetName is a field, so the callback stores the most
            // recent value.
            if(mSaveCallback == null) {
                mSaveCallback = new BaseSaveCallback() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        // SUCCESS is sent only when the manager still holds OSDData. Otherwise
                        // this callback sends no message to h.
                        if (globalChannel.getChannelRemoteManager().getOSDData() != null) {
                            OSDData osdDataAfterSet = globalChannel
                                    .getChannelRemoteManager().getOSDData();
                            osdDataAfterSet.setChannelName(lastSetName);
                            GlobalAppManager.getInstance().updateDeviceInDB(glDevice);
                            h.sendEmptyMessage(SUCCESS);
                        }
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        h.sendEmptyMessage(FAIL);
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        h.sendEmptyMessage(FAIL);
                    }
                };
            }
            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_OSD, globalChannel, mSaveCallback);
        }
    }

    // only ASCII letters, digits and spaces are accepted
    private boolean isNameLeagal(String s) {
        // For example, "Cam 2" passes, while "Cam-2" fails at '-' and any accented or non-Latin
        // letter also fails.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9') && c != ' ') {
                return false;
            }
        }
        return true;
    }

    /**
     * Limits the name length: 10 chars when the input is not purely alphanumeric, otherwise 31.
     */
    public static class MyInputFilter implements InputFilter {

            private boolean isChinese(String str) {
                // matches requires the whole string to match, so "" and "a b" return true and
                // "ab12" returns false.
                return !str.matches("[a-zA-Z0-9]+");
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int mMax = 31;
                // The 10-character limit is chosen by looking at the inserted chunk and the text
                // already in the field. Any space, other symbol or empty source selects 10, while a
                // purely alphanumeric chunk and field allow 31. Text already longer than the current
                // limit is not shortened.
                if (isChinese(source.toString()) || (dest.length() > 0 && isChinese(dest.toString()))) {
                    mMax = 10;
                }

                // keep is the room left after the replaced range is removed. For example, with
                // dest "ab cdefgh" (9 chars, so mMax is 10) and "xyz" inserted at the end, keep =
                // 10 - 9 = 1 and only "x" is accepted. With all-alphanumeric text, the same insert
                // leaves 31 - 8 = 23 and the input passes unchanged.
                int keep = mMax - (dest.length() - (dend - dstart));

                if (keep <= 0) {
                    return "";
                } else if (keep >= end - start) {
                    return null; // keep original
                } else {
                    // Converts keep from a count into an end index within source.
                    keep += start;
                    // If the cut would end on the first half of a surrogate pair, that half is
                    // dropped too. If nothing is left after that, the insert is rejected.
                    if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                        --keep;
                        if (keep == start) {
                            return "";
                        }
                    }
                    return source.subSequence(start, keep);
                }
            }
        }

    /**
     * 涉及UI控制部分的方法
     */
    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the SUCCESS and FAIL codes are handled. Any other what value does nothing.
            switch (msg.what){
                case SUCCESS:
                    if (progressDialog != null){
                        progressDialog.dismiss();
                    }
                    // After success, the page returns without re-checking the edit state or asking
                    // the save question.
                    backToLastFragment();
                    break;
                case FAIL:
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    // After failure, the page stays open with the typed name, so the user can
                    // retry.
                    Utility.showToast("modify name failed!");
                    break;
            }
        }
    }
}
