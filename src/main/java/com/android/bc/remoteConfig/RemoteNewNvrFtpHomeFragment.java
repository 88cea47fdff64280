/*
 * Shows an NVR's FTP upload page, with a toggle that turns FTP upload on or off and an entry into
 * the FTP settings screen. It is driven by a presenter created in initData, which loads the state
 * and reports back through the View callbacks; each callback that changes views posts that work
 * with runOnUiThread. Opening the settings screen stores a Bundle in mCallback and passes it as
 * that screen's arguments. When this fragment becomes visible again, a true INPUT_FINISHED flag in
 * that Bundle starts an FTP connection test, if the presenter reports test support. The test shows
 * a wait dialog with a skip button, and testConfigSuccess or testConfigFailed replaces it with a
 * result dialog.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteSubItemView;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.component.TestFtpDialog;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.Contract.RemoteNewFtpHomeContract;
import com.android.bc.remoteConfig.Presenter.RemoteNewNvrFtpHomePresenterImpl;
import com.android.bc.util.Utility;

public class RemoteNewNvrFtpHomeFragment extends BaseLoadingFragment implements RemoteNewFtpHomeContract.View {

    private RemoteNewFtpHomeContract.Presenter mPresenter;

    private RemoteToggleView mToggleView;

    private RemoteSubItemView mSettingView;

    /**
     * Wait dialog for a running FTP test. It is set back to null when the user taps skip, so a
     * result that arrives afterwards shows no result dialog.
     */
    private AlertDialog mTestDialog;

    /**
     * Bundle shared with FTPSettingFragment as its arguments. It is non-null from goSetFragment
     * until the next onFragmentVisible reads it and clears it.
     */
    private Bundle mCallback;

    @Override
    public int getLayoutRes() {
        return R.layout.remote_new_nvr_ftp_home_fragment_layout;
    }

    @Override
    public void initView(View view) {
        mToggleView = view.findViewById(R.id.remote_new_ftp_toggle_view);
        mSettingView = view.findViewById(R.id.remote_new_ftp_schedule_item);
        mNavigationBar.hideSaveButton();
        mNavigationBar.setTitle(R.string.ftp_upload_settings_page_upload_button);
    }

    @Override
    public void initListener() {
        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mToggleView.setOnToggleItemClickListener(new RemoteToggleView.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View v, boolean isToggleOn) {
                // The toggle stays busy until setFtpEnableSuccess or setFtpEnableFailed clears it.
                // The settings row is shown or hidden at once, before the device answers.
                mToggleView.setIsLoading(true);
                mPresenter.setFtpEnable(isToggleOn);
                if (isToggleOn) {
                    mSettingView.setVisibility(View.VISIBLE);
                } else {
                    mSettingView.setVisibility(View.GONE);
                }
            }
        });
        mSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSetFragment();
            }
        });
        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadDataView.setLoading();
                mPresenter.getData();
            }
        });
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (mCallback != null) {
            // The flag starts false in goSetFragment, so the test runs only if INPUT_FINISHED is
            // true by the time this fragment is visible again. The Bundle is dropped in every
            // case, so a later return does not repeat the test.
            if (mCallback.getBoolean("INPUT_FINISHED")) {
                if (mPresenter.getIsSupportTest()) {
                    testConfig();
                }
            }
            mCallback = null;
        }
    }

    private void goSetFragment() {
        mCallback = new Bundle();
        mCallback.putBoolean("INPUT_FINISHED", false);
        FTPSettingFragment fragment = new FTPSettingFragment();
        fragment.setArguments(mCallback);
        goToSubFragment(fragment);
    }

    private void testConfig() {
        BCDialogBuilder builder = new BCDialogBuilder(getActivity());
        // The dialog is created and shown before presenter.testConfig starts, so the result
        // callbacks find it showing. Its one button skips the wait and clears mTestDialog.
        mTestDialog = builder.setMessage(Utility.getResString(R.string.ftp_upload_settings_page_test_dialog_msg))
                .setPositiveButton(R.string.common_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mTestDialog = null;
                    }
                })
                .create();
        mTestDialog.show();
        mPresenter.testConfig();
    }

    @Override
    public void removeAllCallback() {
        mPresenter.removeAllCallback();
    }

    @Override
    public void initData(Bundle argument) {
        mPresenter = new RemoteNewNvrFtpHomePresenterImpl(this);
        mLoadDataView.setLoading();
        mPresenter.getData();
    }

    @Override
    public void testConfigSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A result that arrives after the fragment is detached is dropped.
                if (isDetached()) {
                    return;
                }
                // A result dialog replaces the wait dialog only while that dialog is still open.
                // After a skip, mTestDialog is null and nothing more is shown.
                if (mTestDialog != null && mTestDialog.isShowing()) {
                    mTestDialog.dismiss();
                    if(getActivity() == null){
                        return;
                    }
                    // On success, TestFtpDialog gets 0 and no listener; the failure path passes 1
                    // and a retry listener.
                    new TestFtpDialog(getActivity(), 0, null).show();
                }
            }
        });
    }

    @Override
    public void testConfigFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                if (mTestDialog != null && mTestDialog.isShowing()) {
                    mTestDialog.dismiss();
                    if(getActivity() == null){
                        return;
                    }
                    new TestFtpDialog(getActivity(), 1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A retry calls testConfig again, which opens a new wait dialog and
                            // starts another test.
                            testConfig();
                        }
                    }).show();
                }
            }
        });
    }

    @Override
    public void getDataSuccess(boolean isEnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadDataView.stopLoading();
                mLoadDataView.setVisibility(View.GONE);
                // The toggle appears only when the presenter reports support for changing FTP
                // enable. The settings row follows isEnable whether or not the toggle is shown.
                if (mPresenter.isSupportFtpEnable()) {
                    mToggleView.setVisibility(View.VISIBLE);
                    mToggleView.setData(Utility.getResString(R.string.ftp_upload_settings_page_upload_button),
                            isEnable, true, Utility.getResString(R.string.remote_config_page_nvr_action_toggle));
                } else {
                    mToggleView.setVisibility(View.GONE);
                }

                mSettingView.setVisibility(isEnable ? View.VISIBLE : View.GONE);
                mSettingView.setData(Utility.getResString(R.string.ftp_upload_settings_page_ftp_settings)
                        , "", true, "");
            }
        });
    }

    @Override
    public void getDataFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the failed state; the retry listener set in initListener goes back to
                // loading and calls getData again.
                mLoadDataView.setLoadFailedState(R.string.nothing);
            }
        });
    }

    @Override
    public void setFtpEnableSuccess() {
        // This part runs on the calling thread, before the UI post. If the device's FTP config
        // exists and its server is empty, the settings screen opens right away. A null config
        // skips this step.
        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        FTPConifgBean configBean = device.getFtpConfigBean();
        if (configBean != null) {
            if (TextUtils.isEmpty(configBean.server)) {
                goSetFragment();
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToggleView.setIsLoading(false);
            }
        });
    }

    @Override
    public void setFtpEnableFailed(boolean value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToggleView.setIsLoading(false);
                // Sets the toggle to the value the presenter passes in and shows the generic
                // failure toast.
                mToggleView.setIsToggleOn(value);
                BCToast.showToast(getContext(), Utility.getResString(R.string.common_operate_failed));
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returns to the previous fragment first, then lets the base class handle the back press.
        backToLastFragment();
        return super.onBackPressed();
    }


}
