/*
 * Shows the selected device's information as a list in a RecyclerView: model and UID for every
 * user and, for users with admin permission, storage, mobile and network entries, an upgrade entry
 * and firmware version details. onCreateView builds a presenter, asks it for data and shows a
 * loading view until the presenter answers through refreshAfterGetData, showGetInfoFailed or
 * showPasswordWrongUi. The last system, SIM and network results are kept in fields so that the
 * list can be rebuilt without a new fetch and so that the network screens can be opened with them.
 * Tapped rows come back through onItemEvent by their string tag and open the matching
 * sub-fragment.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.BlankItem2;
import com.android.bc.deviceList.bean.GroupTitleItem;
import com.android.bc.deviceList.bean.RemoteSubItemWithLongContent;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceList.viewholder.ProductHolder;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.Contract.RemoteDeviceInfoContract;
import com.android.bc.remoteConfig.Presenter.RemoteDeviceInfoPresenterImpl;
import com.android.bc.remoteConfig.Presenter.RemoteSettingsPresenterImpl;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.AutoUpgradeInfo;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RmDeviceInfoFragment extends BCFragment implements RemoteDeviceInfoContract.View, BCRemoteRecyclerAdapter.OnItemEventListener{

    /**
     * Created in onCreateView but can be replaced through setPresenter; every data request,
     * permission check and initialize check goes through it.
     */
    private RemoteDeviceInfoContract.presenter mPresenter;
    /**
     * Filled by refreshAfterGetData, together with the two fields below, and handed to
     * NetInfoFragment when a network row is tapped.
     */
    private NetworkStateInfo mNetworkInfo;
    private SimModuleInfo mSimInfo;
    private SystemInfo mSystemInfo;
    /**
     * Taken from GlobalAppManager once in onCreateView; every later read of device state goes
     * through this reference.
     */
    private Device mSelDevice;
    /**
     * Becomes true only after the upgrade row is tapped while it showed a red dot; from then on
     * getListItems skips the red-dot check, and onFragmentVisible rebuilds the list from the
     * cached data.
     */
    private boolean mUpgradeClicked;
    /**
     * True while the upgrade row currently shows a red dot, so that a tap can record the dot as
     * seen.
     */
    private boolean mShowedRedDot;
    BCRemoteRecyclerAdapter adapter;
    /**
     * Row tags compared in onItemEvent; rows built with an empty tag fall through to the default
     * case and do nothing.
     */
    private static final String UPGRADE = "UPGRADE";
    private static final String NETWORK_INFO = "NETWORK_INFO";
    private static final String GO_INFO = "GO_INFO";
    private static final String BUILD_NO = "BUILD_NO";
    private static final String STORAGE = "STORAGE";

    private BCNavigationBar nav;
    private LinearLayout remoteConfigDeviceNameLayout;
    private TextView remoteConfigDeviceNameTv;
    private View remoteConfigDeviceInfoLoadingImage;
    private RecyclerView systemInfoRecycleiview;

    private LoadDataView mLoadDataView;

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     *
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mPresenter = new RemoteDeviceInfoPresenterImpl(this);
        // Must be set before initVIew, which reads the device name from it.
        mSelDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        View view = inflater.inflate(R.layout.rm_config_device_info, container, false);
        initVIew(view);
        reportEvent("RemoteConfig","remoteDeviceInfo");
        // The result arrives later through one of the view callbacks; the loading state stays
        // until then.
        mPresenter.getData();
        mLoadDataView.setLoading();
        return view;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Rebuilds the list from the cached results only after an upgrade tap. Since
        // mUpgradeClicked is then true, getListItems no longer sets the red dot, so it is gone on
        // return.
        if (mUpgradeClicked) {
            refreshAfterGetData(mSystemInfo, mSimInfo, mNetworkInfo);
        }
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Runs every time the fragment goes out of view; coming back does not fetch again, it only
        // rebuilds from the cached fields when mUpgradeClicked is set.
        mPresenter.removeCallback();
    }

    private void initVIew(View view) {
        ImageView imModel = (ImageView) view.findViewById(R.id.im_model);
        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        // IPC devices and other devices get different display options for the product image loaded
        // just below.
        DisplayImageOptions options = device.getIsIPCDevice() ?
                ProductHolder.DISPLAY_IMAGE_OPTION_IPC :
                ProductHolder.DISPLAY_IMAGE_OPTION_NVR;
        ImageLoader.getInstance().displayImage(
                LightControlFragment.getImageUrl(device, 0),
                imModel, options, null);


        nav = (BCNavigationBar) view.findViewById(R.id.nav);
        nav.setTitle(R.string.remote_config_device_info_page_title);
        nav.hideSaveButton();
        nav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToLastFragment();
            }
        });

        remoteConfigDeviceNameLayout = (LinearLayout) view.findViewById(R.id.remote_config_device_name_layout);
        remoteConfigDeviceNameTv = (TextView) view.findViewById(R.id.remote_config_device_name_tv);
        remoteConfigDeviceNameTv.setText(mSelDevice.getDeviceName());
        remoteConfigDeviceInfoLoadingImage = view.findViewById(R.id.remote_config_device_info_loadingImage);

        systemInfoRecycleiview = (RecyclerView) view.findViewById(R.id.system_info_recycleiview);
        systemInfoRecycleiview.setLayoutManager(new LinearLayoutManager(getContext()));

        // Starts with no data; refreshAfterGetData and showPasswordWrongUi fill it through
        // loadData.
        adapter = new BCRemoteRecyclerAdapter(null);
        systemInfoRecycleiview.setAdapter(adapter);

        mLoadDataView = (LoadDataView) view.findViewById(R.id.load_data_view);
        // Retry repeats the same request as onCreateView and shows the loading state again.
        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.getData();
                mLoadDataView.setLoading();
            }
        });

        systemInfoRecycleiview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.clearFocus();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returns to the previous fragment first, then lets the base class decide the return
        // value.
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * Sets the bottom-line fill flag on the last row when that row is a
     * RemoteSubItemWithLongContent. Callers use it just before adding a blank separator, which
     * closes a group. The list must not be empty, or get(size - 1) throws; every caller adds at
     * least two rows first.
     */
    private void adaptBottomLine(ArrayList<Viewable> items) {
        if (items.get(items.size() - 1) instanceof RemoteSubItemWithLongContent) {
            ((RemoteSubItemWithLongContent) items.get(items.size() - 1)).setBottomLineFill(true);
        }
    }

    @Override
    public void setPresenter(RemoteDeviceInfoContract.presenter presenter) {
        // Replaces the presenter built in onCreateView, so later calls go to the new one.
        this.mPresenter = presenter;
    }

    @Override
    public void refreshAfterGetData(SystemInfo systemInfo, SimModuleInfo simModuleInfo, NetworkStateInfo networkStateInfo) {
        // Returns without touching views when the fragment is detached, so none of the cached
        // fields change in that case.
        if (isDetached()) {
            return;
        }
        mSimInfo = simModuleInfo;
        mNetworkInfo = networkStateInfo;
        mSystemInfo = systemInfo;
        mLoadDataView.setVisibility(View.GONE);
        // The name row opens the rename screen only for admins on a device that does not need
        // initializing. Otherwise no click listener is set and the view with the loadingImage id
        // is hidden.
        if (mPresenter.getHasAdminPermission() && !mPresenter.getIsNeedToInitialize()) {
            remoteConfigDeviceNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceNameChangeFragment editCameraNameFragment = new DeviceNameChangeFragment();
                    goToSubFragment(editCameraNameFragment);
                }
            });
        } else {
            remoteConfigDeviceInfoLoadingImage.setVisibility(View.INVISIBLE);
        }
        List<Viewable> list = getListItems(systemInfo,simModuleInfo,networkStateInfo);
        adapter.loadData(list);
        // The listener is attached after each load, so rows are handled by onItemEvent.
        adapter.setOnItemEventListener(this);
    }

    /**
     * A user without admin permission gets three items: model, UID and a BlankItem2. Admin users
     * also get storage, mobile, network, upgrade and version rows, with each group closed by
     * adaptBottomLine and a blank item. Apart from the model row, which falls back to the device's
     * model when systemInfo is null, the admin path reads systemInfo directly, so it must be
     * non-null there.
     */
    private List<Viewable> getListItems(SystemInfo systemInfo, SimModuleInfo simModuleInfo, NetworkStateInfo networkStateInfo) {
        ArrayList<Viewable> list = new ArrayList<>();
        // 基本信息
        list.add(new RemoteSubItemWithLongContent(false, "",
                Utility.getResString(R.string.system_config_page_device_type),
                systemInfo != null ? systemInfo.getModel() : mSelDevice.getModel(), true));
        list.add(new RemoteSubItemWithLongContent(false, "",
                Utility.getResString(R.string.system_config_page_uid), mSelDevice.getDeviceUid(), true, true));
        if (!mSelDevice.getHasAdminPermission()) {
            adaptBottomLine(list);
            list.add(new BlankItem2());
        } else {
            // The two storage rows differ only in the last constructor flag, which is true when
            // the presenter reports that the device needs initializing.
            if (mSelDevice.getIsSupportSDCard() || mSelDevice.getIsSupportHDD()) {
                if (mPresenter.getIsNeedToInitialize()) {
                    list.add(new RemoteSubItemWithLongContent(false, RmDeviceInfoFragment.STORAGE,
                            Utility.getResString(R.string.common_view_storage), getHddRightText(), true));
                } else {
                    list.add(new RemoteSubItemWithLongContent(false, RmDeviceInfoFragment.STORAGE,
                            Utility.getResString(R.string.common_view_storage), getHddRightText(), false));
                }
            }
            //移动网络信息
            BC_SONG_P2P_TYPE_E p2pType = GlobalAppManager.getInstance().getCurrentGlDevice().getSongP2PType();
            // The mobile row appears only for the GO and GO_PT P2P types, and only when SIM info
            // arrived. The type is read from GlobalAppManager's current device rather than from
            // mSelDevice.
            if (p2pType == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO ||
                    p2pType == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO_PT){
                if (simModuleInfo != null) {
                    list.add(new RemoteSubItemWithLongContent(false, RmDeviceInfoFragment.GO_INFO,
                            Utility.getResString(R.string.remote_config_device_info_page_mobile_info),
                            Utility.getResString(R.string.system_config_page_sim_card_describe)));
                }
            }
            // 网络信息
            if (networkStateInfo != null) {
                list.add(new RemoteSubItemWithLongContent(false, RmDeviceInfoFragment.NETWORK_INFO,
                        Utility.getResString(R.string.system_config_page_network_info),
                        Utility.getResString(R.string.system_config_page_network_info_describe)));
            }
            adaptBottomLine(list);
            list.add(new BlankItem());
            // 升级
            if (mSelDevice.getIsSupportUploadUpgradeSDK() && !mPresenter.getIsNeedToInitialize()) {
                boolean hasUrgent = false;
                // An urgent package counts only when both the file path and the target version are
                // non-empty and the file exists; onItemEvent repeats this check when it sets the
                // URGENT argument.
                if (!TextUtils.isEmpty(mSelDevice.getUrgentUploadUpdateFilePath()) &&
                        !TextUtils.isEmpty(mSelDevice.urgentUpdateTargetVersion) &&
                        new File(mSelDevice.getUrgentUploadUpdateFilePath()).exists()) {
                    hasUrgent = true;
                }
                if (hasUrgent || mSelDevice.getIsSupportAutoUpdate()) {
                    RemoteSubItemWithLongContent upgradeItem = new RemoteSubItemWithLongContent
                            (true, RmDeviceInfoFragment.UPGRADE,
                                    Utility.getResString(R.string.system_config_page_upgrade_device), "", false);

                    // The red dot is considered only before any upgrade tap, for auto-update
                    // devices with new firmware that the local red-dot check allows.
                    if (!mUpgradeClicked && mSelDevice != null && mSelDevice.getIsSupportAutoUpdate() &&
                            mSelDevice.isHasNewFirmware() &&
                            RemoteSettingsPresenterImpl.
                                    checkNeedShowRedDotFromLocal(mSelDevice, false)) {
                        AutoUpgradeInfo autoUpgradeInfo = mSelDevice.getDeviceRemoteManager().getAutoUpgradeInfo();
                        // A null upgrade info gives false, auto-upgrade on gives false, and
                        // auto-upgrade off gives true; mShowedRedDot records the same value.
                        boolean showRedDot = (autoUpgradeInfo == null || autoUpgradeInfo.getIsAutoUpgrade()) ?
                                false : true;
                        upgradeItem.setShowRedDot(showRedDot);
                        mShowedRedDot = showRedDot;
                    }
                    list.add(upgradeItem);
                    list.add(new BlankItem());
                }
            }
            list.add(new GroupTitleItem(Utility.getResString(
                    R.string.remote_config_page_system_section_system_info_item_label)));
            // 系统版本信息
            list.add(new RemoteSubItemWithLongContent(false, RmDeviceInfoFragment.BUILD_NO,
                    Utility.getResString(R.string.system_config_page_build_no), systemInfo.getBuildNo(), true, true));
            list.add(new RemoteSubItemWithLongContent(false, "",
                    Utility.getResString(R.string.system_config_page_hw_no), systemInfo.getHwNo(), true, true));
            list.add(new RemoteSubItemWithLongContent(false, "",
                    Utility.getResString(R.string.system_config_page_cfg_version), systemInfo.getCfgVer(), true, true));
            list.add(new RemoteSubItemWithLongContent(false, "",
                    Utility.getResString(R.string.system_config_page_fw_version), systemInfo.getFwVer(), true, true));
            // The MCU and SP version rows are optional and are left out when their strings are
            // empty.
            if (!TextUtils.isEmpty(systemInfo.getCC3200Ver())) {
                list.add(new RemoteSubItemWithLongContent(false, "",
                        Utility.getResString(R.string.system_config_page_mcu_tip), systemInfo.getCC3200Ver(),
                        true, true));
            }
            if (!TextUtils.isEmpty(systemInfo.getCSpVer())) {
                list.add(new RemoteSubItemWithLongContent(false, "",
                        Utility.getResString(R.string.system_config_page_sp_tip), systemInfo.getCSpVer(),
                        true, true));
            }
            // Unlike the rows above, the details row is built with true as its first argument.
            list.add(new RemoteSubItemWithLongContent(true, "",
                    Utility.getResString(R.string.system_config_page_details), systemInfo.getDetails(),
                    true));
            adaptBottomLine(list);
            list.add(new BlankItem2());
        }
        return list;
    }

    /**
     * Returns an empty string when there is no context or when the device's HDD list is null. An
     * empty list gives the no-storage text. Otherwise free space is summed over all disks: two
     * disks with 100 and 50 free give 150, and 153600 (150 × 1024) is passed to convertCapacity.
     * If any disk needs formatting, the not-formatted text wins regardless of free space.
     */
    private String getHddRightText() {
        String rightText = "";
        //get hddInfo list
        if (getContext() != null) {
            ArrayList<HDDInfo> hddInfoArrayList = mSelDevice.getHDDList();
            if (hddInfoArrayList != null) {
                //not have hdd storage equip
                if (hddInfoArrayList.size() <= 0) {
                    rightText = getContext().getResources().getString(R.string.remote_config_page_storage_section_sdcard_item_right_label_no_storage_detected);
                } else {
                    boolean isAnyNeedFormat = mSelDevice.isHasAnyNeedFormatHDD();
                    // Summed as a float and multiplied by 1024 before the cast to long, so any
                    // fractional part is dropped only after scaling.
                    float freeSize = 0;
                    for (int i = 0; i < hddInfoArrayList.size(); i++) {
                        freeSize += hddInfoArrayList.get(i).getHDDFreeSpace();
                    }
                    if (isAnyNeedFormat) {
                        rightText = Utility.getResString(R.string.remote_config_page_storage_section_sdcard_item_right_label_not_formated);
                    } else {
                        String halfString = getContext().getResources().getString(R.string.remote_config_page_storage_section_sdcard_item_right_label);
                        rightText = String.format(halfString, Utility.convertCapacity((long) (freeSize * 1024)));
                    }
                }
            }
        }
        return rightText;
    }

    @Override
    public void showGetInfoFailed() {
        // Switches the load view to its failed state, where the retry listener set in initVIew can
        // request again.
        mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
    }

    @Override
    public void showPasswordWrongUi() {
        // Shows only what the device object already holds, model and UID, because no system info
        // is available; no item listener is attached here.
        mLoadDataView.setVisibility(View.GONE);
        ArrayList<Viewable> list = new ArrayList<>();
        // 基本信息
        list.add(new RemoteSubItemWithLongContent(false, "",
                Utility.getResString(R.string.system_config_page_device_type), mSelDevice.getModel(), true));
        list.add(new RemoteSubItemWithLongContent(false, "",
                Utility.getResString(R.string.system_config_page_uid), mSelDevice.getDeviceUid(), true, true));
        adaptBottomLine(list);
        list.add(new BlankItem2());
        adapter.loadData(list);
    }

    @Override
    public void onItemEvent(String tag, boolean switchValue, Bundle data) {
        // Clears focus before any navigation, the same as a click on the list itself.
        systemInfoRecycleiview.clearFocus();
        switch (tag){
            case UPGRADE:
                reportEvent("remoteUpgrade");
                BCFragment fragment;
                // Auto-update devices open NasAutoUpgradeFragment; all others open
                // NewUpgradeFragment.
                if (mSelDevice.getIsSupportAutoUpdate()) {
                    fragment = new NasAutoUpgradeFragment();
                } else {
                    fragment = new NewUpgradeFragment();
                }
                // The URGENT argument is set under the same three conditions that made the row
                // appear through the urgent path in getListItems.
                if (!TextUtils.isEmpty(mSelDevice.getUrgentUploadUpdateFilePath()) &&
                        !TextUtils.isEmpty(mSelDevice.urgentUpdateTargetVersion)) {

                    String urgentUploadUpdateFileName = mSelDevice.getUrgentUploadUpdateFilePath();
                    File file = new File(urgentUploadUpdateFileName);
                    if (file.exists()) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("URGENT", true);
                        fragment.setArguments(bundle);
                    }
                }
                goToSubFragment(fragment);
                // Records the dot as seen through the presenter helper and sets mUpgradeClicked,
                // so the list rebuilt in onFragmentVisible shows no dot.
                if (mShowedRedDot) {
                    RemoteSettingsPresenterImpl.updateRedDotClicked(mSelDevice, false);
                    mShowedRedDot = false;
                    mUpgradeClicked = true;
                }
                break;
            case NETWORK_INFO:
                NetInfoFragment netInfoFragment = new NetInfoFragment();
                // Both network rows open NetInfoFragment with the same cached data; only the
                // mobile flag differs, false here and true for GO_INFO.
                netInfoFragment.setIsMobile(false, mSimInfo, mNetworkInfo);
                goToSubFragment(netInfoFragment);
                break;
            case GO_INFO:
                NetInfoFragment netInfoFragment1 = new NetInfoFragment();
                netInfoFragment1.setIsMobile(true, mSimInfo, mNetworkInfo);
                goToSubFragment(netInfoFragment1);
                break;
            case STORAGE:
                // Reports the storage event and opens the HDD screen; this tag is set only when
                // the device supports an SD card or HDD.
                reportEvent("remoteStorage");
                goToSubFragment(new HDDFragment());
                break;
            // Rows with an empty or unknown tag, such as the version and detail rows, are ignored.
            default:
                break;
        }
    }
}
