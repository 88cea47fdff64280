/*
 * Shows a device's FTP upload settings as rows in a RecyclerView and lets the user edit them. Each
 * edit is written straight into the device's FTP config bean, and Save sends the whole bean back
 * to the device. On entry the config is fetched asynchronously, with load mode 0 while waiting, 1
 * on success and -1 on any failure, and the rows are then built from the bean. Row events arrive
 * in onItemEvent keyed by string tags: each event updates a bean field, rebuilds the rows or opens
 * a chooser page. When the page becomes visible again, the rows are rebuilt so later bean changes
 * show.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.EditItem;
import com.android.bc.deviceList.bean.GroupTitleItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class FTPSettingFragment extends BaseRemoteLoadFragment implements BCRemoteRecyclerAdapter.OnItemEventListener {

    /**
     * Row tags. Each is passed to the row it identifies, and onItemEvent dispatches on it, so
     * every tag must stay distinct.
     */
    private static final String SERVER_ADDRESS = "SERVER_ADDRESS";
    private static final String SERVER_PORT = "SERVER_PORT";
    private static final String FILE_TYPE = "FILE_TYPE";
    private static final String INTERVAL = "INTERVAL";
    private static final String POSTPONE = "POSTPONE";
    private static final String CUSTOM_EDIT = "CUSTOM_EDIT";
    private static final String TRANS_MODE = "TRANS_MODE";
    private static final String FILE_LENGTH = "FILE_LENGTH";
    private static final String UPLOAD_DIR = "UPLOAD_DIR";
    private static final String PASSWORD = "PASSWORD";
    private static final String ANONYMOUS = "ANONYMOUS";
    private static final String USERNAME = "USERNAME";

    private BCRemoteRecyclerAdapter mRecyclerAdapter;
    private RecyclerView mRcy;
    /**
     * Set once the first fetch has been started, so the first onFragmentVisible skips loadItems
     * and leaves row building to the fetch's success callback. It is then cleared so every later
     * visibility rebuilds the rows.
     */
    private boolean mJustCreated;

    /**
     * Device being edited, taken from GlobalAppManager. Its FTP config bean is the one shared
     * state: every row reads from it and every edit writes into it.
     */
    private Device mDevice;

    /**
     * Posts the set-FTP command, which sends the bean as currently edited. On success it stops the
     * progress, marks the arguments as finished, hides the keyboard and returns to the previous
     * page. A send failure, a fail callback or a timeout all end in failed(), which leaves the
     * user on the page with the edits intact.
     */
    private void applyConfig() {
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.applyFtpConfig();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                failed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_FTPCFG, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                mBCNavigationBar.stopProgress();
                // The flag is only recorded when the fragment has an arguments bundle; without one
                // it is skipped rather than creating a bundle.
                if (getArguments() != null) {
                    getArguments().putBoolean("INPUT_FINISHED", true);
                }
                hideSoftInput();

                backToLastFragment();
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                failed();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                failed();
            }
        });
    }

    /**
     * Stops the progress that the Save button started and shows a generic failure toast. The bean
     * keeps the user's edits, so Save can be retried.
     */
    private void failed() {
        mBCNavigationBar.stopProgress();
        Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
    }

    /**
     * Leaves without sending anything and returns true to mark the press as handled. Edits already
     * written into the bean are not undone here.
     */
    @Override
    public boolean onBackPressed() {
        hideSoftInput();

        backToLastFragment();
        return true;
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.ftp_setting_fragment;
    }

    @Override
    protected void findContainerChildViews() {
        mRcy = (RecyclerView) getView().findViewById(R.id.rcy);
        // The device must be set here, before either navigation bar listener or any fetch can use
        // it.
        mDevice = GlobalAppManager.getInstance().getEditDevice();
        mBCNavigationBar.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save does nothing while the bean is null, which is the case before the config
                // has loaded. Otherwise the server must be non-empty and the file length must be
                // within 0..1024. For example, "2048" fails, and "abc" is stored as -1 by
                // onItemEvent and fails too. Progress is shown only once applyConfig has been
                // posted.
                if (mDevice.getFtpConfigBean() != null) {
                    if (TextUtils.isEmpty(mDevice.getFtpConfigBean().server)) {
                        Utility.showToast("server address can not be blank");
                    } else if (mDevice.getFtpConfigBean().iwFilelen > 1024 || mDevice.getFtpConfigBean().iwFilelen < 0) {
                        Utility.showToast("length of the file must be 0-1024m");
                    } else {
                        applyConfig();
                        mBCNavigationBar.showProgress();
                    }
                }
            }
        });

        mRcy.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no data; loadItems supplies every row.
        mRecyclerAdapter = new BCRemoteRecyclerAdapter(null);
        mRcy.setAdapter(mRecyclerAdapter);
        mRecyclerAdapter.setOnItemEventListener(this);
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.ftp_upload_settings_page_ftp_settings;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // The flag is set only after the fetch is posted, so the onFragmentVisible that follows
        // page entry does not also build rows from a bean that is not loaded yet.
        requestItemsFromDevice();
        mJustCreated = true;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void refreshDataAndItems() {
        requestItemsFromDevice();
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {

    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Skipped only on the first visibility after creation; on every return the rows are
        // rebuilt from the current bean.
        if (!mJustCreated)
            loadItems();

        mJustCreated = false;
    }

    @Override
    public void onItemEvent(String tag, boolean switchValue, Bundle data) {
        // Turning anonymous on or off rebuilds the rows, because the username and password rows
        // exist only when anonymous is off. Plain text rows store their raw text without a
        // rebuild.
        if (ANONYMOUS.equals(tag)) {
            mDevice.getFtpConfigBean().anonymous = switchValue;
            loadItems();
        } else if (SERVER_ADDRESS.equals(tag)) {
            mDevice.getFtpConfigBean().server = (String) data.get("TEXT");
        } else if (SERVER_PORT.equals(tag)) {
            // A port that is not a number is ignored, so the previous port stays in the bean. For
            // example, "80a" leaves 21 as 21.
            String i = (String) data.get("TEXT");
            try {
                mDevice.getFtpConfigBean().iPort = Integer.valueOf(i);
            } catch (NumberFormatException ignore) {
            }

        } else if (USERNAME.equals(tag)) {
            mDevice.getFtpConfigBean().username = (String) data.get("TEXT");
        } else if (PASSWORD.equals(tag)) {
            mDevice.getFtpConfigBean().password = (String) data.get("TEXT");
        } else if (UPLOAD_DIR.equals(tag)) {
            mDevice.getFtpConfigBean().remotedir = (String) data.get("TEXT");
        } else if (FILE_LENGTH.equals(tag)) {
            String i = (String) data.get("TEXT");
            try {
                mDevice.getFtpConfigBean().iwFilelen = Integer.valueOf(i);
            } catch (NumberFormatException ignore) {
                // Non-numeric input becomes -1 so that the Save check rejects it, rather than the
                // old length being kept silently.
                mDevice.getFtpConfigBean().iwFilelen = -1;
            }

        } else if (FILE_TYPE.equals(tag)) {
            goToSubFragment(new ChooseFileTypeFragment());
        }
        // This is a separate if chain, but because the tags are distinct, at most one branch acts
        // for any event.
        if (INTERVAL.equals(tag) || POSTPONE.equals(tag)) {
            goToSubFragment(new ChooseIntervalFragment());
        }
        if (CUSTOM_EDIT.equals(tag)) {
            String i = (String) data.get("TEXT");
            try {
                // A custom interval that is not a number is ignored, and the previous interval is
                // kept.
                mDevice.getFtpConfigBean().iInterval = Integer.valueOf(i);
            } catch (NumberFormatException ignore) {
            }
        } else if (TRANS_MODE.equals(tag)) {
            goToSubFragment(new ChooseTransModeFragment());
        }
    }

    /**
     * Sets the loading state and fetches the FTP config from the device. Only success builds the
     * rows; any failure sets load mode -1 and leaves the list as it was.
     */
    private void requestItemsFromDevice() {
        setLoadMode(0);

        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.getFtpConfig();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                setLoadMode(-1);
            }
        }, BC_CMD_E.E_BC_CMD_GET_FTPCFG, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                setLoadMode(1);
                loadItems();
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                setLoadMode(-1);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                setLoadMode(-1);
            }
        });
    }

    /**
     * Rebuilds the full row list from the bean on every call, and does nothing while the bean is
     * null. The order is: a server group with address and port, then the anonymous toggle with
     * optional credentials, then upload directory and file length. Next come optional content,
     * timing and transfer-mode rows, and two trailing blanks.
     */
    private void loadItems() {
        if (mDevice.getFtpConfigBean() != null) {

            ArrayList<Viewable> items = new ArrayList<>();

            items.add(new GroupTitleItem(Utility.getResString(R.string.ftp_upload_settings_page_ftp_server)));
            EditItem editServerItem = new EditItem(SERVER_ADDRESS, Utility.getResString(R.string.common_server_address), true, false, Utility.getResString(R.string.common_server_address_placeholder));
            editServerItem.inputText = mDevice.getFtpConfigBean().server;
            items.add(editServerItem);
            EditItem editPortItem = new EditItem(SERVER_PORT, Utility.getResString(R.string.common_port), true, true, Utility.getResString(R.string.common_port_placeholder));
            // The int port is shown as text, so 21 becomes "21". onItemEvent parses it back.
            editPortItem.inputText = mDevice.getFtpConfigBean().iPort + "";
            items.add(editPortItem);
            boolean anonymous = mDevice.getFtpConfigBean().anonymous;
            setUsername(anonymous, items);
            items.add(new BlankItem());
            EditItem editUploadDirItem = new EditItem(UPLOAD_DIR, Utility.getResString(R.string.ftp_upload_settings_page_upload_directory), true, false, Utility.getResString(R.string.ftp_upload_settings_page_upload_directory_placeholder));
            editUploadDirItem.inputText = mDevice.getFtpConfigBean().remotedir;
            items.add(editUploadDirItem);
            EditItem editFileLengthDirItem = new EditItem(FILE_LENGTH, Utility.getResString(R.string.ftp_upload_settings_page_file_max_size), true, true, "10 - 1024M");
            editFileLengthDirItem.inputText = mDevice.getFtpConfigBean().iwFilelen + "";
            items.add(editFileLengthDirItem);
            items.add(new BlankItem());

            // Each optional row appears only when the device reports its matching support value as
            // greater than 0.
            if (mDevice.getFtpConfigBean().iSupportStreamType > 0) {
                items.add(new RemoteSubItem(false, FILE_TYPE, Utility.getResString(R.string.ftp_upload_settings_page_upload_content), getFileTypeText(mDevice.getFtpConfigBean().iStreamType)));
            }
            if (mDevice.getFtpConfigBean().iSupportInterval > 0) {
                // Stream type 3 uploads pictures only and shows an interval instead of a postpone delay
                if (mDevice.getFtpConfigBean().iStreamType != 3) {
                    items.add(new RemoteSubItem(false, POSTPONE, Utility.getResString(R.string.ftp_upload_settings_page_upload_postpone), getIntervalText(mDevice.getFtpConfigBean().iInterval)));
                } else {
                    items.add(new RemoteSubItem(false, INTERVAL, Utility.getResString(R.string.ftp_upload_settings_page_upload_interval), getIntervalText(mDevice.getFtpConfigBean().iInterval)));
                    // An interval of -1 is shown by getIntervalText as the custom label. It also
                    // adds an edit row whose input is stored into iInterval via CUSTOM_EDIT.
                    if (mDevice.getFtpConfigBean().iInterval == -1) {
                        items.add(new EditItem(CUSTOM_EDIT, Utility.getResString(R.string.common_view_custom), true, false, "2 - 30s"));
                    }
                }
            }
            if (mDevice.getFtpConfigBean().iSupportTransportMode > 0) {
                items.add(new RemoteSubItem(true, TRANS_MODE, Utility.getResString(R.string.ftp_upload_settings_page_transmission_type), getTransModeText(mDevice.getFtpConfigBean().eTransportMode)));
            }
            items.add(new BlankItem());
            items.add(new BlankItem());
            mRecyclerAdapter.loadData(items);
        }
    }

    /**
     * Adds a blank row and the anonymous toggle to the list. The username and password rows are
     * added only when anonymous is off, and they are prefilled from the bean.
     */
    private void setUsername(boolean anonymous, List<Viewable> list) {
        list.add(new BlankItem());
        list.add(new ToggleItem(
                ANONYMOUS, Utility.getResString(R.string.ftp_upload_settings_page_anonymous),
                anonymous, anonymous));
        if (!anonymous) {
            EditItem editUserNameItem = new EditItem(USERNAME, Utility.getResString(R.string.common_username_description), true, false, Utility.getResString(R.string.common_username_placeholder));
            editUserNameItem.inputText = mDevice.getFtpConfigBean().username;
            list.add(editUserNameItem);

            // The password length limit is at least 31. A device reporting 15 gets 31, and one
            // reporting 63 gets 63.
            EditItem editPasswordItem = new EditItem(PASSWORD, Utility.getResString(R.string.common_password_password_description), true, true, Utility.getResString(R.string.common_password_password_placeholder), true, Math.max(mDevice.getFtpConfigBean().passwordMaxLen, 31));
            editPasswordItem.inputText = mDevice.getFtpConfigBean().password;
            list.add(editPasswordItem);
        }
    }

    /**
     * Values of 60 or more are shown in whole minutes by integer division, so 90 becomes "1" plus
     * the minute label. Values from 0 to 59 are shown in seconds, so 45 becomes "45" plus the
     * second label. Negative values show the custom label.
     */
    static String getIntervalText(int i) {
        return (i >= 60) ? (i / 60 + Utility.getResString(R.string.common_time_minute)) : (i >= 0) ? (i + Utility.getResString(R.string.common_time_second)) : Utility.getResString(R.string.common_view_custom);
    }

    static String getFileTypeText(int t) {
        // The picture label is the default, so values outside 0..6, such as 7, also show the
        // picture label.
        int ret = R.string.ftp_upload_settings_page_upload_content_picture;
        switch (t) {
            case 0:
                ret = R.string.ftp_upload_settings_page_upload_content_clear_video_and_picture;
                break;
            case 1:
                ret = R.string.ftp_upload_settings_page_upload_content_fluent_video_and_picture;
                break;
            case 2:
                ret = R.string.ftp_upload_settings_page_upload_content_balanced_video_and_picture;
                break;
            case 3:
                ret = R.string.ftp_upload_settings_page_upload_content_picture;
                break;
            case 4:
                ret = R.string.ftp_upload_settings_page_upload_content_clear_video;
                break;
            case 5:
                ret = R.string.ftp_upload_settings_page_upload_content_fluent_video;
                break;
            case 6:
                ret = R.string.ftp_upload_settings_page_upload_content_balanced_video;
                break;
        }
        return Utility.getResString(ret);
    }

    /**
     * Value 0 shows the localized auto label, while 1 and 2 show the fixed protocol words PORT and
     * PASV. Any other value shows an empty string.
     */
    static String getTransModeText(int t) {
        String resString;
        switch (t) {
            case 0:
                resString = Utility.getResString(R.string.common_view_auto);
                break;
            case 1:
                resString = "PORT";
                break;
            case 2:
                resString = "PASV";
                break;
            default:
                resString = "";
                break;
        }
        return resString;
    }
}
