/*
 * Base fragment for a position selection screen. It inflates a layout that holds a
 * RemotePositionSelPage, hides that page's right navigation button, and asks the page's delegate
 * to load its data once the activity is created. Its protected fields carry the edit channel
 * captured at construction, a string list, a selected index and a position mode. It also has
 * helpers for the navigation progress spinner and a failure toast.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import java.util.ArrayList;

public class RemotePositionSelBaseFragment
        extends BCFragment {

    private static final String TAG = "RemotePositionSelBaseFragment";
    public static final String KEY_POSITION_MODE = "KEY_POSITION_MODE";

    protected RemotePositionSelPage mPage;

    protected Channel mSelectChannel;

    protected ArrayList<String> mStringList;

    protected int mSelIndex;

    protected int mPositionMode;

    public RemotePositionSelBaseFragment() {
        // Read once when the fragment is constructed; getEditChannel instead reads the global edit
        // channel on every call.
        mSelectChannel = GlobalAppManager.getInstance().getEditChannel();
        mStringList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remote_config_position_sel_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();

        // initViews must run first so that mPage is set. Without a page or a delegate, data
        // loading is skipped after a log entry.
        if (null == mPage || null == mPage.getDelegate()) {
            Log.e(TAG, "(onActivityCreated) ---  null == mPage || null == mPage.getDelegate()");
            return;
        } else {
            mPage.getDelegate().iniData();
        }
    }

    public void initViews() {
        mPage = (RemotePositionSelPage) this.getView().findViewById(R.id.remote_config_position_sel_page);
        mPage.getNavigationBar().getRightButton().setVisibility(View.GONE);
    }


    public void backToFormalFragment(Boolean wantToRefresh) {
        this.backToLastFragment();
    }

    public Channel getEditChannel() {
        return GlobalAppManager.getInstance().getEditChannel();
    }

    public Device getEditDevice() {
        return GlobalAppManager.getInstance().getEditDevice();
    }

    /**
     * Changes the navigation bar directly on the calling thread; showFailed posts its call through
     * runOnUiThread.
     */
    protected void setNavProgress(boolean isOn) {
        if (isOn) {
            mPage.getNavigationBar().showProgress();
        }
        else {
            mPage.getNavigationBar().stopProgress();
        }
    }

    protected void showFailed() {
        // Stops the spinner and shows the generic failure toast, both posted to the UI thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                setNavProgress(false);
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
        });
    }
}
