/*
 * Lists base-station devices with fewer than 8 channels and binds the current device to the one
 * the user picks. onCreate fills the list through getListItems, which fills mItems and mDevices
 * side by side so a row index picks out the same device in both. onItemClick marks one row and
 * stores its index. The sure button passes that device to bind, which closes this dialog, shows a
 * loading dialog and sends the bind command asynchronously. Each result closes the loading dialog,
 * and failure or timeout offers a retry that calls bind again with the same base.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.AddingBaseItem;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class InitBindBaseDialog extends Dialog implements BCRecyclerAdapter.OnItemClickListener, View.OnClickListener {

    private RecyclerView mRecyclerView;
    private BCRecyclerAdapter mRecyclerAdapter;
    private Device mBase;

    private LoadingDialog loadingDialog;

    public InitBindBaseDialog(@NonNull Context context) {
        super(context);
    }

    public InitBindBaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected InitBindBaseDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView; Android rejects it once content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View root = LayoutInflater.from(getContext()).inflate(R.layout.add_to_base_dialog, null);
        setContentView(root);

        mRecyclerView = (RecyclerView) root.findViewById(R.id.rcy);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the mItems list itself, so status changes made in onItemClick appear
        // after notifyDataSetChanged.
        mRecyclerAdapter = new BCRecyclerAdapter(getListItems());
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerAdapter.setOnItemClickListener(this);

        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.sure_button).setOnClickListener(this);
    }


    /**
     * Starts at 0, so pressing confirm without tapping a row binds the first listed base, if there
     * is one.
     */
    private int mLastIndex = 0;

    /**
     * mItems and mDevices grow together in getListItems, so index i in one list matches index i in
     * the other.
     */
    ArrayList<AddingBaseItem> mItems = new ArrayList<>();
    ArrayList<Device> mDevices = new ArrayList<>();

    private List getListItems() {
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            // Only base stations pass, and only with fewer than 8 channels: a base with 7 channels
            // is listed and one with 8 is skipped.
            if (device.getIsBaseStationDevice() && device.getChannelCount() < 8) {
                mDevices.add(device);
                mItems.add(convertDevice(device));
            }
        }
        return mItems;
    }

    private AddingBaseItem convertDevice(Device device) {
        // Status 0 marks an unselected row; onItemClick sets 1 on the chosen row.
        return new AddingBaseItem(device.getDeviceName(), 0);
    }


    @Override
    public void onItemClick(View v, int index) {
        // Exactly one row ends up selected: tapping index 2 of 4 rows gives statuses 0, 0, 1, 0.
        if (mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                AddingBaseItem item = mItems.get(i);
                item.status = (i == index) ? 1 : 0;
            }
            mRecyclerAdapter.notifyDataSetChanged();
        }
        mLastIndex = index;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sure_button) {
            // With an empty list, index 0 is not below size 0, so nothing happens and the dialog
            // stays open.
            if (mLastIndex < mDevices.size()) {
                Device device = mDevices.get(mLastIndex);
                bind(device);
            }

        } else {
            dismiss();
        }
    }

    private void bind(Device base) {
        // The check matters on the retry path, where this dialog has already been dismissed.
        if (isShowing()) {
            dismiss();
        }
        // Stored in a field so the command closure and the retry button both use the same base.
        mBase = base;
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();

        final Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return device.bindToBaseNasJni(mBase);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                // A failure reported while sending the command is handled the same way as a
                // failure or timeout callback.
                bindFail();
            }
        }, BC_CMD_E.E_BC_CMD_NAS_BIND, new ICallbackDelegate() {

            @Override
            public void successCallback(@Nullable Object callbackObj, int rep) {
                bindSuccess();
            }

            @Override
            public void failCallback(@Nullable Object callbackObj, int rep) {
                bindFail();
            }

            @Override
            public void timeoutCallback(@Nullable Object callbackObj, int rep) {
                bindFail();
            }
        });
    }


    private void bindSuccess() {
        loadingDialog.dismiss();
        Utility.showToast("Bind Successfully.You can unbind it in Base.");
    }

    private void bindFail() {
        loadingDialog.dismiss();

        // The failure dialog is built on the application's current activity rather than on this
        // dismissed dialog. Retry calls bind again, and the null negative listener only closes the
        // dialog.
        new BCDialogBuilder(GlobalApplication.getInstance().getCurrentActivity())
                .setTitle("Bind failed, please try again.")
                .setPositiveButton(R.string.common_dialog_retry_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bind(mBase);
                    }
                })
                .setNegativeButton(R.string.common_dialog_cancel_button, null)
                .show();
    }
}
