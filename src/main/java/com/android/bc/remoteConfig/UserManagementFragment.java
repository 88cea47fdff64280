/*
 * Shows the selected device's accounts as two card lists, administrators and common users, and
 * routes taps on those cards to add, edit or change-password screens. On entry, a device that
 * supports adding and deleting users and grants admin permission gets a fresh user-config fetch.
 * Any other device skips the fetch and shows one card for the logged-in account plus a
 * change-password link. Both list builders and both tap handlers read the same user list from the
 * device, and each card's tag is either its index in that list or a negative key for an add card.
 * Sub-screens that change users call reloadData, so the lists are rebuilt from a new fetch rather
 * than edited in place.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.RemoteCardItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class UserManagementFragment extends BaseRemoteLoadFragment {

    /**
     * Created on the first fetch that is sent and reused by later reloads, so the same delegate is
     * registered each time and removeCallbacksOnDestroy can remove it by reference.
     */
    private ICallbackDelegate mGetUserCfgCallback;

    private RecyclerView mAdminReView;
    private BCRemoteRecyclerAdapter mAdministratorAdapter;

    private RecyclerView mCommonUserReView;
    private BCRemoteRecyclerAdapter mCommonUserAdapter;

    private View mAdminTitleTv;
    private View mAdminDetailTv;
    /**
     * Tags for the two add cards. They are negative so they can never equal a user card's tag,
     * which is a list index of 0 or more.
     */
    public static final int ADD_ADMIN_KEY = -3;
    public static final int ADD_USER_KEY = -4;
    private View mChangePasswordTv;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.user_management_page;
    }

    @Override
    protected void findContainerChildViews() {
        mAdminReView = getView().findViewById(R.id.administrator_user_list);
        mAdministratorAdapter = new BCRemoteRecyclerAdapter(new ArrayList<>());
        mAdminReView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdminReView.setAdapter(mAdministratorAdapter);

        mCommonUserReView = getView().findViewById(R.id.common_user_list);
        mCommonUserAdapter = new BCRemoteRecyclerAdapter(new ArrayList<>());
        mCommonUserReView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mCommonUserReView.setAdapter(mCommonUserAdapter);

        mAdminTitleTv = getView().findViewById(R.id.user_management_admin_title_tv);
        mAdminDetailTv = getView().findViewById(R.id.user_management_admin_detail_tv);
        mChangePasswordTv = getView().findViewById(R.id.user_management_change_password_tv);
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.remote_config_user_manager_page_title;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // The fetch only runs when both the add/delete feature and admin permission are present.
        // Otherwise refreshDataAndItems goes straight to the single-user view without any device
        // request.
        if (!getGlobalSelDevice().isSupportUserAddDel() || !getGlobalSelDevice().getHasAdminPermission()) {
            refreshDataAndItems();
        } else {
            reloadData();
        }
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    private void reloadData() {
        setLoadMode(0);
        final Device selGlobalDevice = getGlobalSelDevice();
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_USERCFG;
        // The request runs on the device's own post queue, not the UI thread. The result arrives
        // later through UIHandler, not from this call.
        selGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (openDeviceAndRefreshUIBeforeGet(selGlobalDevice)) {
                    int ret = selGlobalDevice.getUserCfgJni();
                    // A code that isFailedNoCallback accepts means no reply will follow, so the
                    // failure state is set here. Any other code means the reply will arrive
                    // through the delegate registered below.
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        setLoadMode(-1);
                    } else {
                        if (null == mGetUserCfgCallback) {
                            mGetUserCfgCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    refreshDataAndItems();
                                    setLoadMode(1);
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    setLoadMode(-1);
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    setLoadMode(-1);
                                }
                            };
                        }
                        // Keyed by the get-user-config command and this device. On success the
                        // delegate rebuilds both lists from the device's refreshed user list.
                        UIHandler.getInstance().addCallback(bcCmdE, selGlobalDevice, mGetUserCfgCallback);
                    }
                }
            }
        });
    }

    @Override
    protected void refreshDataAndItems() {
        final Device selGlobalDevice = getGlobalSelDevice();
        // Same test as on entry, so a device that loses admin permission between fetches also
        // falls back to the single-user view.
        if (!selGlobalDevice.isSupportUserAddDel() || !selGlobalDevice.getHasAdminPermission()) {
            showUserUi();
            return;
        }
        showAdminUi();
    }

    /**
     * Shows only the logged-in account. Its card tag "0" is never acted on, because both tap
     * handlers return early when add/delete support or admin permission is missing, which is
     * exactly when this view is used. Hiding the admin list and its headings leaves the
     * common-user list and the change-password link.
     */
    private void showUserUi() {
        setLoadMode(1);
        final Device selGlobalDevice = getGlobalSelDevice();
        List<Viewable> commonUserItemList = new ArrayList<>();
        commonUserItemList.add(new RemoteCardItem(true
                , R.drawable.uesr_icon
                , selGlobalDevice.getUserName()
                , Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333
                , R.drawable.next_month_bg
                , "" + 0
                , false));
        mCommonUserAdapter.loadData(commonUserItemList);

        mAdminReView.setVisibility(View.GONE);
        mAdminTitleTv.setVisibility(View.GONE);
        mAdminDetailTv.setVisibility(View.GONE);

        mChangePasswordTv.setVisibility(View.VISIBLE);
    }

    /**
     * Builds both lists from the device's user list. Example: alice is an administrator, bob is a
     * common user, and alice is logged in as super admin. The admin list gets alice with the
     * current-user suffix and tag "0", plus the add-admin card. The common list gets bob with tag
     * "1", plus the add-common-user card.
     */
    private void showAdminUi() {
        final Device selGlobalDevice = getGlobalSelDevice();
        List<BCUser> userList = getUserList();
        if (null == userList) {
            Log.e(getClass().getName(), "(refreshDataAndItems) --- userList is null");
            return;
        }

        List<Viewable> adminItemList = new ArrayList<>();
        List<Viewable> commonUserItemList = new ArrayList<>();

        // Only a super admin gets the add-administrator card. Every admin-mode view gets the
        // add-common-user card appended after the loop.
        boolean isShowAddAdmin = false;
        if (selGlobalDevice.isSupportUserAddDel()) {
            if (selGlobalDevice.getIsSuperAdmin()) {
                isShowAddAdmin = true;
            }
        }
        for (int i = 0; i < userList.size(); i++) {
            BCUser user = userList.get(i);
            String userName;
            // Matching by user name marks the logged-in account with a suffix in whichever list it
            // lands.
            if (mSelGlobalDevice.getUserName().equals(user.getUserName())) {
                userName = user.getUserName() + " (" + Utility.getResString(R.string.user_manage_current_user) + ")";
            } else {
                userName = user.getUserName();
            }
            if (user.getIsAdministrator()) {
                // Non-super admins only see themselves among the administrators
                if (!selGlobalDevice.getIsSuperAdmin() && !user.getUserName().equals(selGlobalDevice.getUserName())) {
                    // Because continue skips the rest of the loop, an administrator hidden here is
                    // also left out of the common list, even if it is flagged as a common user.
                    continue;
                }
                // The tag is the user's position in userList. The tap handlers parse it back to
                // fetch the same BCUser, and a user in both lists carries the same tag in each.
                adminItemList.add(new RemoteCardItem(true
                        , R.drawable.uesr_icon
                        , userName
                        , Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333
                        , R.drawable.next_month_bg
                        , "" + i
                        , true));
            }
            if (user.getIsCommonUser()) {
                commonUserItemList.add(new RemoteCardItem(true
                        , R.drawable.uesr_icon
                        , userName
                        , Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333
                        , R.drawable.next_month_bg
                        , "" + i
                        , true));
            }
            Log.d(getClass().getName(), "fortest (refreshDataAndItems) --- user = " + user.getUserName());
        }
        if (isShowAddAdmin) {
            RemoteCardItem remoteNormalItem = new RemoteCardItem(false
                    , R.drawable.uesr_icon
                    , Utility.getResString(R.string.remote_config_user_manager_page_add_administrator)
                    , Utility.getResColor(R.color.common_blue_text)
                    , R.drawable.display_text_add
                    , "" + ADD_ADMIN_KEY
                    , true);
            adminItemList.add(remoteNormalItem);
        }
        RemoteCardItem remoteNormalItem1 = new RemoteCardItem(false
                , R.drawable.uesr_icon
                , Utility.getResString(R.string.remote_config_user_manager_page_add_common_user)
                , Utility.getResColor(R.color.common_blue_text)
                , R.drawable.display_text_add
                , "" + ADD_USER_KEY
                , true);
        commonUserItemList.add(remoteNormalItem1);

        mAdministratorAdapter.loadData(adminItemList);
        mCommonUserAdapter.loadData(commonUserItemList);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Both handlers repeat the permission checks, so taps do nothing in the single-user view.
        mAdministratorAdapter.setOnItemEventListener(new BCRemoteRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean switchValue, Bundle data) {
                if (!getGlobalSelDevice().isSupportUserAddDel()) {
                    return;
                }
                if (!getGlobalSelDevice().getHasAdminPermission()) {
                    return;
                }
                if (tag.equals("" + ADD_ADMIN_KEY)) {
                    AddUserFragment addUserFragment = new AddUserFragment();
                    // Level 1 is used for the add-administrator screen and level 0 for the
                    // add-common-user screen in the other handler.
                    addUserFragment.setUserLevel(1);
                    // TITLE_RES is a static field, so it must be set before the screen is shown,
                    // and the value is shared by every AddUserFragment instance.
                    AddUserFragment.TITLE_RES = R.string.remote_config_user_manager_page_add_administrator;
                    addUserFragment.setOnReLoadDataListener(new AddUserFragment.OnReLoadDataListener() {
                        @Override
                        public void onReload() {
                            reloadData();
                        }
                    });
                    goToSubFragment(addUserFragment);
                    reportEvent("RemoteConfig    ", "remoteAddAdmins");
                } else {
                    // The list is read again at tap time. A tag that is not a number leaves index
                    // at -1, and the bounds check then drops the tap instead of throwing.
                    List<BCUser> userList = getUserList();
                    int index = -1;
                    try {
                        index = Integer.parseInt(tag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (index < 0 || index >= userList.size()) {
                        return;
                    }
                    BCUser user = userList.get(index);
                    AdminModifyOtherUserFragment userModifyFragment = new AdminModifyOtherUserFragment();
                    userModifyFragment.setSelUser(user);
                    // When the edit screen reports a delete, a new fetch rebuilds both lists.
                    userModifyFragment.setOnPwModifySuccessListener(new AdminModifyOtherUserFragment.DeleteSuccessListener() {
                        @Override
                        public void onDeleteSuccess() {
                            reloadData();
                        }
                    });
                    goToSubFragment(userModifyFragment);
                }
            }
        });
        mCommonUserAdapter.setOnItemEventListener(new BCRemoteRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean switchValue, Bundle data) {
                if (!getGlobalSelDevice().isSupportUserAddDel()) {
                    return;
                }
                if (!getGlobalSelDevice().getHasAdminPermission()) {
                    return;
                }
                if (tag.equals("" + ADD_USER_KEY)) {
                    AddUserFragment addUserFragment = new AddUserFragment();
                    addUserFragment.setUserLevel(0);
                    AddUserFragment.TITLE_RES = R.string.remote_config_user_manager_page_add_common_user;
                    addUserFragment.setOnReLoadDataListener(new AddUserFragment.OnReLoadDataListener() {
                        @Override
                        public void onReload() {
                            reloadData();
                        }
                    });
                    goToSubFragment(addUserFragment);
                    reportEvent("RemoteConfig    ", "remoteAddUser");
                } else {
                    // Same index lookup as the admin handler, so equal tags in the two lists open
                    // the edit screen for the same user.
                    List<BCUser> userList = getUserList();
                    int index = -1;
                    try {
                        index = Integer.parseInt(tag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (index < 0 || index >= userList.size()) {
                        return;
                    }
                    BCUser user = userList.get(index);
                    AdminModifyOtherUserFragment userModifyFragment = new AdminModifyOtherUserFragment();
                    userModifyFragment.setSelUser(user);
                    userModifyFragment.setOnPwModifySuccessListener(new AdminModifyOtherUserFragment.DeleteSuccessListener() {
                        @Override
                        public void onDeleteSuccess() {
                            reloadData();
                        }
                    });
                    goToSubFragment(userModifyFragment);
                    Log.d(getClass().getName(), "fortest (onItemEvent) mCommonUserAdapter--- index =" + index);
                }
            }
        });
        // Not gated by the permission checks. The link is made visible in showUserUi, the
        // single-user view.
        mChangePasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePwFragment changePwFragment = new ChangePwFragment();
                goToSubFragment(changePwFragment);
            }
        });
    }

    /**
     * Never returns null. A missing device list becomes an empty one, so callers can call size()
     * and index into the result without a null check.
     */
    private List<BCUser> getUserList() {
        Device device = getGlobalSelDevice();
        ArrayList<BCUser> userList = device.getUserList();
        if (null == userList) {
            Log.e(getClass().getName(), "(refreshDataAndItems) --- userList is null");
            userList = new ArrayList<>();
        }
        return userList;
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Removes the fetch delegate registered in reloadData. The delegate is still null if no
        // fetch was ever sent.
        UIHandler.getInstance().removeCallback(getGlobalSelDevice(), mGetUserCfgCallback);
    }
}
