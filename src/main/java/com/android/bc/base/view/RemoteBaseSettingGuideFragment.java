/*
 * Shows the remote settings home page for a base-station device and relays its actions to a
 * RemoteBaseSettingGuideContract presenter. onCreateView builds the presenter first, because
 * initView reads its permission and device fields, then wires views and listeners and starts the
 * first load. The presenter answers on other threads through the contract callbacks, which hop to
 * the UI thread and switch the loading view between loading (0), retry (1), uninitialized (2) and
 * password-error (3), or fill the top card and the row list. The needToReloadData flag carries a
 * pending reload across trips to re-login or device setup, and the next onFragmentVisible consumes
 * it.
 */
package com.android.bc.base.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.base.contract.RemoteBaseSettingGuideContract;
import com.android.bc.base.presenter.RemoteBaseSettingGuidePresenterImpl;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingDialog;
import com.android.bc.component.RestoreDialog;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.ChangePwFragment;
import com.android.bc.remoteConfig.RemoteConfigLoadView;
import com.android.bc.remoteConfig.RemoteSettingTopCard;
import com.android.bc.remoteConfig.RmDeviceInfoFragment;
import com.android.bc.remoteConfig.ShareFragment;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Base-station settings page. It holds no device state of its own and reads device name, model,
 * permissions and capabilities from the presenter.
 */
public class RemoteBaseSettingGuideFragment extends BCFragment implements
        RemoteBaseSettingGuideContract.View {
    private BCNavigationBar mNavigationBar;

    private RemoteSettingTopCard mTopCard;
    private RemoteConfigLoadView mLoadingView;
    private RecyclerView mBaseSettingRecyclerView;
    private BCRemoteRecyclerAdapter mBaseSettingRecyclerViewAdapter;
    private LoadingDialog mLoadingDialog;
    /**
     * Set just before leaving for re-login or device initialisation, so that onFragmentVisible
     * reloads once on return. It is cleared there so the reload happens only one time.
     */
    private boolean needToReloadData;
    private RemoteBaseSettingGuideContract.Presenter mPresenter;

    private View mRebootButton;
    private View mRestoreButton;
    private View mDeleteButton;

    /**
     * Tags given to the list rows in refreshUiAfterLoading and compared in the adapter's item
     * listener. A row and its handler must use the same constant.
     */
    private static final String CAMERA_MANAGE = "CAMERA_MANAGE";
    private static final String SAMBA_SERVER = "SAMBA_SERVER";
    private static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
    private static final String SHARE = "SHARE";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_base_setting_guide_fragment_layout, container, false);
        // Must be created before initView, which queries the presenter for admin permission and
        // device details.
        mPresenter = new RemoteBaseSettingGuidePresenterImpl(this);

        // Order matters: the adapter must exist before initListener attaches the item listener,
        // and loadData needs mLoadingView found by initView.
        initView(view);
        initRecyclerView();
        initListener();

        loadData();
        return view;
    }

    private void initView(View view) {
        mNavigationBar = view.findViewById(R.id.remote_base_settings_navigation_bar);
        mBaseSettingRecyclerView = view.findViewById(R.id.base_setting_recycler_view);
        mTopCard = view.findViewById(R.id.remote_base_setting_top_card);
        mLoadingView = view.findViewById(R.id.remote_base_loading_view);
        mRebootButton = view.findViewById(R.id.remote_config_reboot_device_button);
        mRestoreButton = view.findViewById(R.id.remote_config_restore_device_button);
        mDeleteButton = view.findViewById(R.id.remote_config_ipc_delete_device_button);

        // Restore is shown only to admins. showRestoreDialog still checks permission again before
        // acting.
        mRestoreButton.setVisibility(mPresenter.getHasAdminPermission()
                ? View.VISIBLE
                : View.GONE);

        // Reboot needs both admin rights and reboot support on the current global device. The
        // delete button is never hidden here.
        boolean showReboot = mPresenter.getHasAdminPermission()
                && GlobalAppManager.getInstance().getCurrentGlDevice().getIsSupportReboot();
        mRebootButton.setVisibility(showReboot ? View.VISIBLE : View.GONE);

        mNavigationBar.setTitle(R.string.remote_config_page_title);
        mNavigationBar.hideSaveButton();
        mTopCard.setContext(getActivity());
        mTopCard.getBuilder()
                .setDeviceName(mPresenter.getDeviceName())
                .setDeviceType(TextUtils.isEmpty(mPresenter.getDeviceModel())
                        ? ""
                        : String.format(
                                Utility.getResString(R.string.remote_config_page_model_item),
                                mPresenter.getDeviceModel()))
                .setImageUrl(mPresenter.getDeviceImageUrl())
                .setIsIpc(mPresenter.getIsIpc())
                .apply();
    }

    private void initRecyclerView() {
        // Starts empty. Rows arrive only after a successful load in refreshUiAfterLoading.
        ArrayList<Viewable> viewableList = new ArrayList<>();
        mBaseSettingRecyclerViewAdapter = new BCRemoteRecyclerAdapter(viewableList);
        mBaseSettingRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        mBaseSettingRecyclerView.setAdapter(mBaseSettingRecyclerViewAdapter);
    }

    private void initListener() {
        // One listener serves five views and picks the action by comparing the clicked view by
        // identity.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view's current mode decides its click. Password error opens
                // re-login, retry loads again, and uninitialized launches device setup with the
                // device object. In loading mode (0) a click does nothing.
                if (mLoadingView == v) {
                    // Process if the password is wrong.
                    if (mLoadingView.isPasswordErrorMode()) {
                        needToReloadData = true;
                        ReLoginFragment reLoginFragment = new ReLoginFragment();
                        goToSubFragment(reLoginFragment);
                    } else if (mLoadingView.isRetryMode()) {
                        loadData();
                    } else if (mLoadingView.isUninitializedMode()) {
                        needToReloadData = true;
                        Intent intent = new Intent(getActivity(), InitDeviceActivity.class);
                        intent.putExtra("DEVICE_OBJ", mPresenter.getDevice());
                        startActivity(intent);
                    }
                } else if (mTopCard == v) {
                    goToSubFragment(new RmDeviceInfoFragment());
                } else if (mRebootButton == v) {
                    showRebootDialog();
                } else if (mRestoreButton == v) {
                    showRestoreDialog();
                } else if (mDeleteButton == v) {
                    showDeleteDialog();
                }
            }
        };
        mRebootButton.setOnClickListener(listener);
        mRestoreButton.setOnClickListener(listener);
        mTopCard.setOnClickListener(listener);
        mLoadingView.setOnClickListener(listener);
        mDeleteButton.setOnClickListener(listener);

        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Rows are matched by tag string. Any tag other than the four constants is ignored.
        mBaseSettingRecyclerViewAdapter.setOnItemEventListener(
                new BCRemoteRecyclerAdapter.OnItemEventListener() {
                    @Override
                    public void onItemEvent(String tag, boolean switchValue, Bundle data) {
                        if (CAMERA_MANAGE.equals(tag)) {
                            goToSubFragment(new RemoteBaseCameraManageFragment());
                        } else if (SAMBA_SERVER.equals(tag)) {
                            goToSubFragment(new SetSambaFragment());
                        } else if (CHANGE_PASSWORD.equals(tag)) {
                            goChangePasswordFragment();
                        } else if (SHARE.equals(tag)) {
                            gotoShareFragment();
                        }
                    }
                });
    }

    private void gotoShareFragment() {
        // Formats the share label with an empty argument to build the title. The share screen
        // receives the device UID and title through its arguments bundle.
        String title = String.format(Utility.getResString(R.string.remote_config_page_non_ipc_share_label), "");
        ShareFragment shareFragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putString("UID_TO_SHARE", mPresenter.getDevice().getDeviceUid());
        bundle.putString("FRAGMENT_TITLE", title);
        shareFragment.setArguments(bundle);
        goToSubFragment(shareFragment);
    }

    private void goChangePasswordFragment() {
        final ChangePwFragment changePasswordFragment = new ChangePwFragment();
        // When the new password is created, the password screen closes itself. No reload is
        // flagged here.
        changePasswordFragment.setOnCreatePwSucceedListener(
                new ChangePwFragment.OnCreatePwSucceedListener() {
                    @Override
                    public void onPwCreateSucceed() {
                        changePasswordFragment.backToLastFragment();
                    }
                });
        goToSubFragment(changePasswordFragment);
    }

    private void showDeleteDialog() {
        AlertDialog mDeleteDialog = new BCDialogBuilder(getContext(), true, Color.RED)
                .setTitle(R.string.devices_page_delete_dialog_message)
                .setPositiveButton(R.string.common_view_delete_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event is reported twice, once with the name alone and once under a
                        // category string. The progress indicator then stays on the navigation bar
                        // until the presenter calls back.
                        reportEvent("remoteDelete");
                        reportEvent("RemoteConfig    ", "remoteDelete");

                        mNavigationBar.showProgress();
                        mPresenter.deleteDevice();
                    }
                })
                .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        mDeleteDialog.show();
    }

    private void showRestoreDialog() {
        // Permission is checked again here even though the restore button is hidden for
        // non-admins.
        if (!mPresenter.getHasAdminPermission()) {

            BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
        } else {
            // Without a context the dialog cannot be built, so the tap is dropped.
            if (getContext() == null) {
                return;
            }
            final RestoreDialog restoreDialog =
                    new RestoreDialog(getContext(), mPresenter.getIsSupportWifi());
            restoreDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == restoreDialog.cancelButton) {
                        restoreDialog.dismiss();
                    } else if (v == restoreDialog.saveButton) {
                        // The loading dialog is stored in mLoadingDialog because the restore
                        // callbacks act only while it is showing.
                        restoreDialog.dismiss();
                        mLoadingDialog = new LoadingDialog(getContext());
                        mLoadingDialog.show();
                        mPresenter.restoreDevice();
                    }
                }
            });
            restoreDialog.show();
        }
    }

    private void showRebootDialog() {
        if (!mPresenter.getHasAdminPermission()) {
            BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
        } else {
            BCDialogBuilder builder = new BCDialogBuilder(getContext());
            builder.setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The confirm tap can arrive after the fragment has lost its context or been
                    // detached. In that case no loading dialog is shown and no reboot is sent.
                    if (getContext() == null || isDetached()) {
                        return;
                    }
                    dialog.dismiss();
                    // The reboot callbacks act only while this dialog is showing. If it was
                    // dismissed some other way, the result is ignored.
                    mLoadingDialog = new LoadingDialog(getContext());
                    mLoadingDialog.show();
                    mPresenter.rebootDevice();
                }
            }).setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setTitle(R.string.remote_config_reboot_dialog_title)
                    .setMessage(R.string.remote_config_reboot_dialog_message)
                    .show();
        }
    }

    /**
     * Mode 0 is the loading state. onFragmentInVisible relies on it to tell that a load never
     * finished.
     */
    private void loadData() {
        mLoadingView.setMode(0);
        mPresenter.getData();
    }

    @Override
    public void setRetryLayoutAfterLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                mLoadingView.setMode(1);
                mTopCard.getBuilder()
                        .setUid(mPresenter.getDeviceUid())
                        .apply();
            }
        });
    }

    @Override
    public void setPasswordErrorLayoutAfterLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                mLoadingView.setMode(3);
                mTopCard.getBuilder()
                        .setUid(mPresenter.getDevice().getDeviceUid())
                        .apply();
            }
        });
    }

    @Override
    public void setUninitializedLayoutAfterLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                mLoadingView.setMode(2);
                mTopCard.getBuilder()
                        .setUid(mPresenter.getDevice().getDeviceUid())
                        .apply();
            }
        });
    }

    @Override
    public void refreshUiAfterLoading(final boolean isSupportSdCardOrHdd, final long freeSpace,
            final long capacity, final boolean isHaveHddOrSdCard, final int baseHaveBindNumber) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                String storageString = null;
                // Used and total space are multiplied by 1024 before conversion. For capacity 1000
                // and free 250 the string is convertCapacity(768000) + "/" +
                // convertCapacity(1024000).
                if (isSupportSdCardOrHdd) {
                    storageString = Utility.convertCapacity((capacity - freeSpace) * 1024)
                            + "/" + Utility.convertCapacity(capacity * 1024);
                }
                // Progress is the used share as a whole percent. With capacity 1000 and free 250
                // it is (int)(750 / 1000.0 * 100.0) = 75. The UID is cleared once the data has
                // loaded.
                mTopCard.getBuilder()
                        .setDeviceStorageString(storageString)
                        .setIsProgressBarVisible(isSupportSdCardOrHdd)
                        .setProgress((int) ((double) (capacity - freeSpace) / (double) capacity * 100.0))
                        .setUid("")
                        .apply();

                mLoadingView.stopLoading();

                ArrayList<Viewable> viewableList = new ArrayList<>();
                // The Samba row appears only when the presenter reports Samba support. The camera,
                // password and share rows always appear, in that order.
                viewableList.add(new RemoteSubItem(true, CAMERA_MANAGE, "camera manager~~~", String.valueOf(baseHaveBindNumber)));
                if (mPresenter.getIsSupportSamba()) {
                    viewableList.add(new RemoteSubItem(true, SAMBA_SERVER, "samba server~~~", ""));
                }
                viewableList.add(new RemoteSubItem(true, CHANGE_PASSWORD, "change password~~~", ""));
                viewableList.add(new RemoteSubItem(true, SHARE, "share manager~~~", ""));
                // The list is replaced whole on each load, so a reload never duplicates rows.
                mBaseSettingRecyclerViewAdapter.setData(viewableList);
                mBaseSettingRecyclerViewAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void rebootDeviceSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    backToBottomFragment();
                }
            }
        });
    }

    @Override
    public void rebootDeviceFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    backToBottomFragment();
                }
            }
        });
    }

    @Override
    public void restoreDeviceSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof RemoteActivity) {
                        activity.finish();
                    } else {
                        backToBottomFragment();
                    }
                }
            }
        });
    }

    @Override
    public void restoreDeviceFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    backToBottomFragment();
                }
            }
        });
    }

    @Override
    public void deleteDeviceSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && getActivity() instanceof RemoteActivity) {
                    getActivity().finish();
                } else {
                    backToLastFragment();
                }
            }
        });
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (needToReloadData) {
            needToReloadData = false;
            loadData();
        }
    }

    @Override
    protected void onFragmentInVisible() {
        // If the page is hidden while still loading, it switches to retry mode so the user sees a
        // retry prompt on return. The presenter is then asked to remove its callbacks.
        if (mLoadingView.getMode() == 0) {
            setRetryLayoutAfterLoaded();
        }
        mPresenter.removeAllCallBack();
        super.onFragmentInVisible();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled after going back one fragment.
        backToLastFragment();
        return true;
    }
}
