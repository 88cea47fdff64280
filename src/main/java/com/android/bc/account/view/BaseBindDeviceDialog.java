package com.android.bc.account.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.account.DeviceAuthRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.deviceList.BCItemDecor;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.AddDeviceItem1;
import com.android.bc.devicemanager.Device;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Base bind device dialog.
 * <p>
 * The base class of dialogs which bind devices.
 */
public abstract class BaseBindDeviceDialog extends Dialog implements
        BCRecyclerAdapter.OnItemClickListener {

    /**
     * Devices to add.
     * <p>
     * Can use to get the AddDeviceItem's device.
     */
    final ArrayList<Device> mDevices = new ArrayList<>();

    protected BCRecyclerAdapter mRecyclerAdapter;

    protected RecyclerView mRecyclerView;

    protected LoadDataView mLoadDataView;

    protected DeviceAuthRequest deviceAuthRequest;

    protected BindDeviceListManager mBindDeviceListManager = new BindDeviceListManager();

    /** Indicate whether this dialog is visible. */
    protected boolean mVisible;

    /** Dismiss the dialog when user clicks the cancel or the blank area(not the content area). */
    View.OnClickListener mDismissTrigger = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /** Text showing the remaining seats. */
    protected TextView mTvSeats;

    protected int mSeatsLeft;

    /** Indicate whether the device status has been changed. */
    protected boolean changed;

    BaseBindDeviceDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView. Android rejects window features
        // requested after content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_cloud_device_dialog);
        ((RecyclerView) findViewById(R.id.rcy)).addItemDecoration(new BCItemDecor(10, BCItemDecor.TYPE_VERTICAL));

        // The transparent, full-screen window lets v_holder fill the area around the content, so
        // taps there reach the dismiss listener.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

    }

    @Override
    protected void onStop() {
        super.onStop();
        mVisible = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mVisible = true;

        // Views, listeners and a new adapter are set up on every start. Each time the dialog is
        // shown, the old rows are dropped and refreshUi() reloads them.
        mTvSeats = (TextView) findViewById(R.id.tv_seats);

        // Clicking the holder or the cancel button will dismiss the dialog.
        findViewById(R.id.v_holder).setOnClickListener(mDismissTrigger);
        findViewById(R.id.im_cancel).setOnClickListener(mDismissTrigger);

        mLoadDataView = (LoadDataView) findViewById(R.id.load_data_view);
        mLoadDataView.setTextVisible(false);
        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUi();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.rcy);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerAdapter = new BCRecyclerAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        refreshUi();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Subclasses use the position as an index into mDevices.
        doBindDevice(position);

    }

    /**
     * Do upgrade operation.
     *
     * @param index the position in the recycler view adapter.
     */
    protected abstract void doUpgrade(int index);

    /**
     * Do bind operation.
     *
     * @param index the position in the recycler view adapter.
     */
    protected abstract void doBindDevice(int index);

    /**
     * Maps the failure type to a message and add status. Type 1 gives the bind-failed text with
     * status 0, 2 the upgrade text with status 3, and 3 the current-account text with status 1.
     * Any other type sets an empty error with status 0. A deviceIndex below 0 (a device no longer
     * listed after a reload) is ignored.
     */
    protected void bindFail(int type, int deviceIndex) {
        String error = "";
        int addStatus = AddDeviceItem1.ADD_STATUS_ENABLE;

        switch (type) {
            case 1:
                error = Utility.getResString(R.string.cloud_store_settings_page_bind_failed);
                addStatus = AddDeviceItem1.ADD_STATUS_ENABLE;
                break;
            case 2:
                error = Utility.getResString(R.string.common_view_upgrade_button);
                addStatus = AddDeviceItem1.ADD_STATUS_UPGADE;
                break;
            case 3:
                error = Utility.getResString(R.string.cloud_store_settings_page_current_bind_account);
                addStatus = AddDeviceItem1.ADD_STATUS_DISABLE;
                break;
            default:
                break;
        }
        if (deviceIndex < 0) {
            return;
        }
        AddDeviceItem1 item = (AddDeviceItem1) mRecyclerAdapter.getData().get(deviceIndex);
        item.setError(error);
        item.setAddStatus(addStatus);
        mRecyclerAdapter.setItem(deviceIndex, item);
    }

    /**
     * Add status 4 marks the row as waiting for a bind reply.
     */
    protected void bindLoading(int deviceIndex) {
        AddDeviceItem1 item = (AddDeviceItem1) mRecyclerAdapter.getData().get(deviceIndex);
        item.setAddStatus(AddDeviceItem1.ADD_STATUS_PROGRESS);
        mRecyclerAdapter.setItem(deviceIndex, item);
    }

    protected abstract void refreshUi();

    protected abstract void setWillRefreshOnBack(boolean willRefresh);

}
