/*
 * Backs a list on a device's remote Wi-Fi settings page. Rows 0 to 3 are fixed: the
 * current-network title, the SSID, the password field and the network-list title with a refresh
 * button. Scanned networks from BCWifiInfo's UDID list follow, and a final "other" row allows
 * manual entry. The device is fetched again through getTmpDevice in each callback. The two dialogs
 * and the password watcher write the chosen SSID and password into that shared BCWifiInfo, then
 * notifyDataSetChanged rebinds the rows. getCount sets mTotalItemCount, which getView uses to find
 * the last row, so the count must be known before rows are bound.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCClearEditView;
import com.android.bc.component.BaseEditDialogControl;
import com.android.bc.deviceconfig.WifiOtherDialogControl;
import com.android.bc.deviceconfig.WifiPasswordDialogControl;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.wifi.BCUdid;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

public class WifiAdapter extends RemoteBaseAdapter {
    private static final String TAG = "WifiAdapter";

    /**
     * The fixed top rows occupy positions 0 to 3, so scanned networks start at position 4; getView
     * subtracts that 4 to index the UDID list.
     */
    public static final int CURRENT_WIFI_SECTION_POSITION = 0;

    public static final int CURRENT_SSID_POSITION = CURRENT_WIFI_SECTION_POSITION + 1;

    public static final int CURRENT_PASSWORD_POSITION = CURRENT_SSID_POSITION + 1;

    public static final int CHOOSE_NETWORK_LAYOUT_POSITION = CURRENT_PASSWORD_POSITION + 1;

    /**
     * Holds the SSID of the last binding or dialog confirmation; getView overwrites it from
     * BCWifiInfo each time the SSID row is bound.
     */
    private String mSSID = "";

    private String mPassword = "";

    /**
     * View types are 0 for titles, 1 for the SSID, password and "other" rows, and SSID_ITEM_TYPE
     * for networks, so ITEM_VIEW_TYPE is the count of types, 3.
     */
    public static final int SSID_ITEM_TYPE = 2;

    public static final int ITEM_VIEW_TYPE = 3;

    /**
     * Opened by a network row's click with that row's SSID stored as its data; its OK writes the
     * SSID and password into BCWifiInfo.
     */
    private WifiPasswordDialogControl mPasswordDialog;

    /**
     * Opened by the "other" row for a manually typed SSID in its first field and a password in its
     * second.
     */
    private WifiOtherDialogControl mOtherDialogControl;

    private WifiDelegate mWifiDelegate;

    /**
     * Decides whether row 0's title layout is visible; it is only applied when row 0 is bound.
     */
    private boolean mIsShowFirstSection;

    /**
     * findViews must run before setListener, because setListener registers delegates on the
     * dialogs that findViews creates.
     */
    public WifiAdapter(Context context){
        super(context);

        mDevice = getTmpDevice();
        findViews();
        setListener();
    }

    private void findViews() {
        mPasswordDialog = new WifiPasswordDialogControl(mContext);
        mOtherDialogControl = new WifiOtherDialogControl(mContext);
        // The current-network section starts out shown.
        mIsShowFirstSection = true;
    }

    private void setListener() {
        mPasswordDialog.setEditDialogDelegate(new BaseEditDialogControl.EditDialogDelegate() {

            @Override
            public void okClick(View view) {
                // The device is fetched again on click rather than kept from construction, so the
                // click acts on the current temporary device.
                mDevice = getTmpDevice();
                if (null == mDevice) {
                    Log.e(TAG, "(okClick) ---mDevice is null");
                } else {
                    if (null != mDevice.getDeviceRemoteManager()
                                && null != mDevice.getDeviceRemoteManager().getWifiInfo()) {
                        // getData returns the SSID that the clicked network row stored with
                        // setData.
                        mSSID = (String) mPasswordDialog.getData();
                        mPassword = mPasswordDialog.getEditText1().getText().toString();

                        BCWifiInfo wifiInfo = mDevice.getDeviceRemoteManager().getWifiInfo();
                        wifiInfo.setSSid(mSSID);
                        wifiInfo.setPassword(mPassword);
                        // the new SSID string and old listed should be in the first position:
                        wifiInfo.putSelectedSSIDToFirst();

                        notifyDataSetChanged();
                    } else {
                        Log.e(TAG, "(okClick) --- null == mDevice.getDeviceRemoteManager()"
                                + " || null == mDevice.getDeviceRemoteManager().getWifiInfo()");
                    }
                    // Once a device is found, the dialog closes even when its Wi-Fi info is
                    // missing; when the device is null it stays open.
                    mPasswordDialog.hideDialog();
                }
            }

            @Override
            public void cancelClick(View view) {
                mPasswordDialog.hideDialog();
            }

        });

        mOtherDialogControl.setEditDialogDelegate(new BaseEditDialogControl.EditDialogDelegate() {

            @Override
            public void okClick(View view) {
                // Any exception from reading the dialog fields is printed and the dialog stays
                // open.
                try {
                    String ssidStr = mOtherDialogControl.getEditText1().getText().toString();
                    if (null == ssidStr) {
                        /* no input, nothing to do */
                    } else if ("".equals(ssidStr)) {
                        /* the INPUT text is "", inform user */
                        mOtherDialogControl.getDescriptTextView()
                            .setText(R.string.wifi_config_other_dialog_ssid_empty);
                    } else {
                        mDevice = getTmpDevice();
                        if (null == mDevice) {
                            Log.e(TAG, "(okClick) ---mDevice is null");
                        } else {
                            // change to other string:
                            mSSID = ssidStr;
                            // the first edit text is for ssid, and the second is:
                            // the password edit text
                            mPassword = mOtherDialogControl.getEditText2().getText().toString();

                            // Unlike the list dialog, this path does not call
                            // putSelectedSSIDToFirst, so a typed SSID is not moved to the front of
                            // the list.
                            if (null != mDevice.getDeviceRemoteManager()
                                        && null != mDevice.getDeviceRemoteManager().getWifiInfo()) {
                                mDevice.getDeviceRemoteManager().getWifiInfo().setSSid(mSSID);
                                mDevice.getDeviceRemoteManager().getWifiInfo().setPassword(mPassword);

                                notifyDataSetChanged();
                            }
                            // The dialog closes once a device exists, whether or not its Wi-Fi
                            // info could be updated.
                            mOtherDialogControl.hideDialog();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void cancelClick(View view) {
                mOtherDialogControl.hideDialog();
            }

        });
    }

    /**
     * Three types give ListView three recycle pools, so the casts of recycled views in getView
     * match the type of the row being bound.
     */
    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE;
    }

    /**
     * Example with two scanned networks: getCount gives 7 rows. Rows 0 and 3 are type 0, rows 1, 2
     * and 6 are type 1, and rows 4 and 5 are SSID_ITEM_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        if (CHOOSE_NETWORK_LAYOUT_POSITION == position
                    || CURRENT_WIFI_SECTION_POSITION == position) {
            // title:
            return 0;
        } else if (CURRENT_SSID_POSITION == position || CURRENT_PASSWORD_POSITION == position
                    || getManualInputItemPos() == position) {
            // system info:
            return 1;
        } else {
            // wifi information:
            return SSID_ITEM_TYPE;
        }
    }

    /**
     * The "other" row is always last. When mTotalItemCount is 0 this gives -1, which matches no
     * position.
     */
    private int getManualInputItemPos() {
        return mTotalItemCount - 1;
    }

    /**
     * Row 0 is a header that cannot be tapped; every other row follows the base adapter's rule.
     */
    @Override
    public boolean isEnabled(int position) {
        if (CURRENT_WIFI_SECTION_POSITION == position) {
            // the current connected section's title is disabled:
            return false;
        }

        return super.isEnabled(position);
    }

    @Override
    public View getView(int i, View me, ViewGroup viewGroup) {
        // If the device or its Wi-Fi info is missing, an empty RelativeLayout is returned instead
        // of the usual row.
        View view = me;

        mDevice = getTmpDevice();
        if (null == mDevice || null == mDevice.getDeviceRemoteManager()
                    || null == mDevice.getDeviceRemoteManager().getWifiInfo()) {
            Log.d(TAG, "(getView) --- mDevice or mDevice.getDeviceRemoteManager()"
                            + " or mDevice.getDeviceRemoteManager().getWifiInfo() is null");
            view = new RelativeLayout(mContext);
            return view;
        }

        final BCWifiInfo wifiInfo = mDevice.getDeviceRemoteManager().getWifiInfo();

        switch (getItemViewType(i)) {
            case 0:

                WifiRefreshTitleHolder titleHolder;
                // Holder pattern: the child views are looked up once, when the layout is inflated,
                // and read back from the tag when the view is recycled.
                if (null == view) {

                    titleHolder = new WifiRefreshTitleHolder();
                    view = mLayoutInflater.inflate(R.layout.wifi_fragment_refresh_item, null);

                    titleHolder.titleText = (TextView) view.findViewById(R.id.title_text);
                    titleHolder.refreshButton = (ImageView) view.findViewById(R.id.refresh_button);
                    titleHolder.itemLayout = (RelativeLayout) view
                        .findViewById(R.id.refresh_item_layout);

                    view.setTag(titleHolder);
                } else {
                    titleHolder = (WifiRefreshTitleHolder) view.getTag();
                }

                // The same title layout serves both row 0 and row 3. Each branch sets its
                // visibility, text and button, so a recycled title view carries no stale state.
                if (i == CURRENT_WIFI_SECTION_POSITION) {
                    if (isShowFirstSection()) {
                        titleHolder.itemLayout.setVisibility(View.VISIBLE);
                        titleHolder.titleText
                            .setText(R.string.wifi_config_page_wifi_current_section_title);
                        titleHolder.refreshButton.setVisibility(View.GONE);
                    } else {
                        // we do not show the section:
                        titleHolder.itemLayout.setVisibility(View.GONE);
                    }
                } else {
                    titleHolder.itemLayout.setVisibility(View.VISIBLE);

                    titleHolder.titleText.setText(R.string.wifi_config_page_network_list_title);
                    titleHolder.refreshButton.setVisibility(View.VISIBLE);

                    // The listener is replaced on every bind. A tap is forwarded to the delegate,
                    // or only logged when no delegate is set.
                    titleHolder.refreshButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null == mWifiDelegate) {
                                Log.e(TAG, "(onClick) --- mWifiDelegate is null");
                            } else {
                                mWifiDelegate.refreshClick();
                            }
                        }
                    });
                }
                break;

            case 1:

                // One RemoteItemLayout type is reused for the SSID, password and "other" rows, so
                // its mode, colours and background are reset before the branch for this row sets
                // them again.
                RemoteItemLayout contentItem;

                if (null == view) {
                    contentItem = new RemoteItemLayout(mContext);
                    view = contentItem;
                } else {
                    contentItem = (RemoteItemLayout) view;
                }

                // clear the listener first:
                BCClearEditView editText = (BCClearEditView) contentItem.getEditText();
                // Removing watchers first keeps a recycled password row's PassWordTextWatcher from
                // writing into BCWifiInfo when this row's text is set.
                editText.clearTextChangedListeners();

                // reset to the default mode:
                contentItem.setDefaultMode();

                // reset the text colors:
                contentItem.getTextView().setTextColor(mContext.getResources().getColor(R.color.black));
                contentItem.getSelText().setTextColor(mContext.getResources().getColor(R.color.black));
                contentItem.getSelView().setBackgroundDrawable(null);

                if (i == CURRENT_SSID_POSITION) {
                    contentItem.setClickable(false);

                    // The SSID row is read-only and shows the SSID stored in BCWifiInfo.
                    mSSID = wifiInfo.getSSid();
                    contentItem.setSysInfoModeWithParams(R.drawable.wifi_ssid_icon, null, mSSID);
                    contentItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_TOP);

                } else if (i == CURRENT_PASSWORD_POSITION) {
                    contentItem.setClickable(false);

                    mPassword = wifiInfo.getPassword();
                    contentItem.setEditModeWithParams(R.drawable.wifi_password, null, mPassword,
                        getResourceString(R.string.wifi_config_page_input_password));
                    requestEditTextFocusInListView(contentItem);
                    contentItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_BOTTOM);

                    // limit the password length and hide its text:
                    contentItem.getEditText().setFilters(
                        new InputFilter[] { new InputFilter.LengthFilter(64) });
                    contentItem.getEditText().setInputType(
                        InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    contentItem.getEditText().addTextChangedListener(new PassWordTextWatcher());

                } else if (i == getManualInputItemPos()) {
                    // this is the other wifi:
                    contentItem.setHasSubModeWithParams(Utility.getResString(R.string.wifi_config_page_network_list_other), null);
                    contentItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_BOTTOM);

                    // Tapping the "other" row opens the manual-entry dialog.
                    contentItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOtherDialogControl.showDialog();
                        }
                    });
                }
                break;

            case SSID_ITEM_TYPE:

                RemoteWifiItemLayout addNewTimeItem;

                if (null == view) {
                    addNewTimeItem = new RemoteWifiItemLayout(mContext);
                    view = addNewTimeItem;
                } else {
                    addNewTimeItem = (RemoteWifiItemLayout) view;
                }

                // Maps list position to UDID index. Position 4 gives index 0, which gets the top
                // divider, and position 5 gives index 1, which gets the centre one.
                int newPosition = i - 4;
                if (0 == newPosition) {
                    addNewTimeItem.setDiverMode(RemoteWifiItemLayout.ITEM_DIVER_MODE_TOP);
                } else {
                    addNewTimeItem.setDiverMode(RemoteWifiItemLayout.ITEM_DIVER_MODE_CENTER);
                }

                // When isInList rejects the index or the entry is null, the row is returned
                // without new data, so a recycled view keeps what it showed before.
                if (!Utility.isInList(newPosition, wifiInfo.getUdidList().size())) {
                    Log.e(TAG, "(getView) --- wifiInfo.getUdidList() out of index");
                    break;
                } else if (null == wifiInfo.getUdidList().get(newPosition)) {
                    Log.e(TAG, "(getView) --- wifiInfo.getUdidList().get(newPosition) is null");
                    break;
                }
                int signal = wifiInfo.getUdidList().get(newPosition).getSignal();

                // The signal mode picks the icon: mode 0 gives wifiicon_4, 1 gives _3, 2 gives _2,
                // and 3, 4 or any other value gives _1. This replaces the value read from
                // getSignal.
                int signalMode = wifiInfo.getUdidList().get(newPosition).getSignalMode();
                if (0 == signalMode) {
                    signal = R.drawable.setting_netword_wifiicon_4;
                } else if (1 == signalMode){
                    signal = R.drawable.setting_netword_wifiicon_3;
                } else if (2 == signalMode) {
                    signal = R.drawable.setting_netword_wifiicon_2;
                } else if (3 == signalMode) {
                    signal = R.drawable.setting_netword_wifiicon_1;
                } else if (4 == signalMode) {
                    signal = R.drawable.setting_netword_wifiicon_1;
                } else {
                    signal = R.drawable.setting_netword_wifiicon_1;
                }

                final String currentSSID = wifiInfo.getUdidList().get(newPosition).getUdid();
                final BCUdid finalCurrentUdid = wifiInfo.getUdidList().get(newPosition);
                String selectedSSID = wifiInfo.getSSid();
                boolean isCurrentUdidSelected = false;

                // Only the first entry can be marked as selected, because putSelectedSSIDToFirst
                // moves a confirmed SSID to the front. Example: with selected SSID "HomeNet" and
                // list [HomeNet, Guest], only row 4 is marked.
                if (0 == newPosition && currentSSID != null && selectedSSID != null
                    && !TextUtils.isEmpty(selectedSSID) && selectedSSID.equals(currentSSID)) {
                    // when the selected SSID and the first UDID equals, choose the first item as
                    // selected item:
                    isCurrentUdidSelected = true;
                } else {
                    // else isCurrentUdidSelected is always false:
                    isCurrentUdidSelected = false;
                }

                // A lock is shown when the network supports encryption and its UDID is not flagged
                // as needing no password.
                addNewTimeItem.setParmas(currentSSID, signal, finalCurrentUdid.isSupportEncrypt()
                    && !finalCurrentUdid.isUdidNoNeedPw(), isCurrentUdidSelected);

                // The click stores the row's SSID as the dialog's tip and data; the dialog's OK
                // handler reads it back with getData.
                addNewTimeItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPasswordDialog.setTipKey(currentSSID);
                        mPasswordDialog.setData(currentSSID);
                        mPasswordDialog.showDialog();
                        // Only when the tapped SSID matches the stored one is the saved password
                        // filled in, with the cursor placed at its end.
                        if (null == currentSSID || !currentSSID.equals(wifiInfo.getSSid())) {
                            // it is a different SSID
                            return;
                        } else {
                            // the same SSID, fill in its saved password:
                            mPasswordDialog.getEditText1().setText(wifiInfo.getPassword());
                            if (null != mPasswordDialog.getEditText1().getText()) {
                                mPasswordDialog.getEditText1().setSelection(
                                    mPasswordDialog.getEditText1().getText().length());
                            }
                        }
                    }
                });
                break;

            default:
                Log.e(TAG, "(getView) --- ITEM_TYPE is illegal");
                break;
        }
        return view;
    }

    /**
     * Writes every keystroke of the password row into BCWifiInfo. It assumes the device and its
     * Wi-Fi info are present, as they were when getView bound that row.
     */
    public class PassWordTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            /* do nothing */
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // change the local password
            mDevice = getTmpDevice();
            mDevice.getDeviceRemoteManager().getWifiInfo().setPassword(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            /* do nothing */
        }
    }

    /**
     * Counts min(getListSize, UDID list size) network rows plus 5 fixed rows, the four at the top
     * and "other". Example: getListSize 10 with 6 scanned UDIDs gives 11 rows. Without Wi-Fi info
     * the count is 0.
     */
    @Override
    public int getCount() {
        // Resetting the count here means getManualInputItemPos follows the most recent count.
        mTotalItemCount = 0;
        Device device = getTmpDevice();
        if (null != device && null != device.getDeviceRemoteManager()
                && null != device.getDeviceRemoteManager().getWifiInfo()) {
            final BCWifiInfo wifiInfo = device.getDeviceRemoteManager().getWifiInfo();
            // the previous UDID list's size:
            int preListSize = 0;
            if (wifiInfo.getListSize() < wifiInfo.getUdidList().size()) {
                preListSize = wifiInfo.getListSize();
            } else {
                preListSize = wifiInfo.getUdidList().size();
            }
            mTotalItemCount = preListSize + 5;
        }

        return mTotalItemCount;
    }

    /**
     * This is for refresh wifi information
     *
     */
    class WifiRefreshTitleHolder {
        TextView titleText;

        ImageView refreshButton;

        RelativeLayout itemLayout;
    }

    /**
     * This is the WifiDelegate
     *
     */
    public interface WifiDelegate {
        /**
         * This method is when the refresh button has been clicked
         */
        public void refreshClick();
    }

    /**
     * A null delegate is allowed; refresh taps are then only logged.
     */
    public void setWifiDelegate(WifiDelegate wifiDelegate) {
        this.mWifiDelegate = wifiDelegate;
    }

    /**
     * This class is prepared for Add Button
     *
     */
    class AddButtonHold {
        public Button addButton;

        public LinearLayout addButtonLayout;

        @Override
        public String toString() {
            return "AddButtonHold";
        }
    }

    public boolean isShowFirstSection() {
        return mIsShowFirstSection;
    }

    /**
     * Takes effect only when row 0 is bound again, for example after notifyDataSetChanged.
     */
    public void setIsShowFirstSection(boolean isShowFirstSection) {
        this.mIsShowFirstSection = isShowFirstSection;
    }
}
