/*
 * Collects the Wi-Fi name and password to hand on to a QR code help screen. After the activity is
 * created, findViews builds and styles the views and setListener attaches the click handlers,
 * which use fields findViews set, so that order must stay. On newer Android versions, while the
 * app is on Wi-Fi, it asks for fine location permission and for location services, and updateSSid
 * then fills the SSID field with the connected network. The two static fields keep the entered
 * SSID and password across instances. They are saved when the page becomes invisible and restored
 * when it becomes visible, and a connectivity receiver registered only in between refreshes the
 * name.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.android.bc.util.smartConfig.NetworkUtil;

public class WifiSettingsFragment extends BCFragment {
    private static final String TAG        = "SmartConfigFragment";

    /**
     * Static, so the value outlives this fragment and is shared by every instance and by callers
     * of the static accessors. It starts empty, is overwritten by onFragmentInVisible and is
     * cleared by updateSSid when the connected network differs from the saved SSID.
     */
    private static String mWifiSettingSSIDPassword = "";
    /**
     * Last SSID saved or detected, shared the same way. updateSSid compares the connected network
     * against it to decide whether the password field is kept.
     */
    private static String mWifiSettingSSID         = "";

    /**
     * Created in findViews and registered only between onFragmentVisible and onFragmentInVisible,
     * so network changes update the SSID only while the page is visible.
     */
    private NetworkChangeReceiver mNetworkChangeReceiver;

    private BCNavigationBar mBCNavigationBar;
    private EditText        mEdtSSID;
    private EditText        mEdtPwd;
    private View            mEdtBottomLineSSID;
    private View            mEdtBottomLinePwd;
    private TextView        mGoChangeWifiText;
    private ImageView       mGoChangeWifiImage;
    private BCLoadButton    mBtnNext;
    private View            containerSSID;
    private View            containerPwd;
    private ImageView       mBackButton;
    private ImageView       mPasswordEyeImage;
    /**
     * Request code for the system location settings page. onActivityResult matches on it to
     * re-read the SSID when the user comes back.
     */
    public static final int GPS_REQUEST_CODE = 2;
    private TextView        mWifiTypeTipsTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wifi_cfg_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViews();

        setListener();

        // The permission request happens only above Android 8.1 and only while the app reports a
        // Wi-Fi connection. When requestPermission returns true, the location switch is checked at
        // once. A grant that arrives later is handled in onRequestPermissionsResult, which also
        // refreshes the SSID.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            if (GlobalApplication.getInstance().getNetworkType() == BC_NET_TYPE.BCSDK_NET_TYPE_WIFI) {
                try {
                    boolean isEnable = PermissionUtils.requestPermission(this, PermissionUtils.CODE_ACCESS_FINE_LOCATION, null);
                    if (isEnable) {
                        checkGPSToggle();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private void checkGPSToggle() {
        // Shows the prompt only when location services are off. Enable opens the system location
        // settings for a result, and cancel leaves the fields as they are.
        if (!isLocationEnabled()) {
            new AlertDialog.Builder(getActivity())
                           .setMessage("Enable location service to access WiFi info.")
                           .setPositiveButton(R.string.common_enable, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   openLocationSwitch();
                               }
                           })
                           .setNegativeButton(R.string.common_dialog_cancel_button, null)
                           .create()
                           .show();
        }
    }

    /**
     * Open location settings page.
     */
    private void openLocationSwitch() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        // Started for a result so that onActivityResult runs on return and can read the network
        // name again.
        startActivityForResult(intent, GPS_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the SSID for this request code whatever the result code is. Other request
        // codes go straight to super.
        if (requestCode == GPS_REQUEST_CODE) {
            updateSSid();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults, new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                // Only the fine location grant is handled. It re-checks the location switch and
                // reads the SSID at once, without waiting for a connectivity broadcast.
                if (requestCode == PermissionUtils.CODE_ACCESS_FINE_LOCATION) {
                    checkGPSToggle();
                    updateSSid();
                }
            }

            @Override
            public void onPermissionDenied(int requestCode) {
            }
        });
    }

    /**
     * On Android 8.1 and newer, reads LOCATION_MODE and treats any mode other than off as enabled.
     * Older versions count location as on when the allowed-providers string is non-empty. With no
     * activity it logs and returns false.
     */
    public boolean isLocationEnabled() {
        boolean      isEnabled = false;
        FragmentActivity mActivity = getActivity();

        if (mActivity == null) {
            Log.e(getClass().getName(), "(isLocationEnabled) --- activity is null");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Stays 0, which is LOCATION_MODE_OFF, if the setting is missing, so a failed lookup
            // reports location as disabled.
            int locationMode = 0;

            try {
                locationMode = Settings.Secure.getInt(mActivity.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            isEnabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
        } else {
            String locationProviders = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isEnabled = !TextUtils.isEmpty(locationProviders);
        }

        return isEnabled;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onFragmentVisible() {
        try {
            // Registered while the page is visible and unregistered in onFragmentInVisible. Any
            // exception here, including one from a null activity, is caught and only printed.
            getActivity().registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Restores what was saved when the page was last hidden. Receiver callbacks arrive later
        // on the main thread, so updateSSid compares against these restored values.
        String glSsid = getWifiSettingSSID();
        String glPassword = getWifiSettingSSIDPassword();
        mEdtSSID.setText(glSsid);
        // Puts the cursor at the end but never past 31. An 8-character SSID leaves it at 8, while
        // a 40-character one, which the 127 filter allows, puts it at 31.
        mEdtSSID.setSelection(mEdtSSID.length() <= 31 ? mEdtSSID.length() : 31);
        // The SSID field takes focus, which matches the blue underline initEditText gives it from
        // the start.
        mEdtSSID.requestFocus();
        mEdtPwd.setText(glPassword);

        super.onFragmentVisible();
    }

    @Override
    public boolean onBackPressed() {
        this.backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void hideSoftInput() {
        // Hides the keyboard from both fields' windows, since either may hold the input.
        // HIDE_NOT_ALWAYS leaves alone a keyboard the user opened explicitly.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(mEdtPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(mEdtSSID.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onFragmentInVisible() {
        // Hides the keyboard and stops listening for network changes. It then copies both fields
        // into the static values so onFragmentVisible can restore them.
        hideSoftInput();

        try {
            getActivity().unregisterReceiver(mNetworkChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ssid = mEdtSSID.getText().toString();
        String password = mEdtPwd.getText().toString();
        setWifiSettingSSID(ssid);
        setWifiSettingSSIDPassword(password);
        super.onFragmentInVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns TAG as it stands, without needing an instance.
     */
    public static String getClassName() {
        return TAG;
    }

    private void findViews() {
        // Does nothing without a root view. setListener relies on the views found here.
        if (getView() != null) {
            mBCNavigationBar = getView().findViewById(R.id.wifi_config_navigation_bar);
            View  container = getView().findViewById(R.id.wifi_cfg_container);
            mBCNavigationBar.setDividerVisible(false);
            mBackButton = mBCNavigationBar.getLeftButton();
            mBtnNext = getView().findViewById(R.id.btn_next);
            mWifiTypeTipsTv = getView().findViewById(R.id.wifi_type_tips);

            // Both containers hold the same inner layout with identical ids such as edt_common, so
            // each field is looked up inside its own container rather than from the root.
            containerSSID = getView().findViewById(R.id.edt_wifi_ssid);
            containerPwd = getView().findViewById(R.id.edt_wifi_password);

            initEditText();

            mEdtSSID.setHint(getResources().getString(R.string.smart_config_wifi_settings_page_ssid_placeholder));
            mEdtPwd.setHint(getResources().getString(R.string.smart_config_wifi_settings_page_password_placeholder));
            // The password starts masked, with text aligned to the view start on Android 4.2 and
            // later, where setTextAlignment exists.
            mEdtPwd.setSelected(true);
            mEdtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mEdtPwd.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }

            // Devices that support QR setup cap the SSID at 31 characters and the password at 64;
            // others allow 127 for both. setFilters replaces any filters the layout defined.
            if (GlobalAppManager.getInstance().getEditDevice().isSupportQRCode()) {
                InputFilter filterSsid = new InputFilter.LengthFilter(31);
                mEdtSSID.setFilters(new InputFilter[] { filterSsid });
                InputFilter filterPassword = new InputFilter.LengthFilter(64);
                mEdtPwd.setFilters(new InputFilter[] { filterPassword });
            } else {
                InputFilter filterSsid = new InputFilter.LengthFilter(127);
                mEdtSSID.setFilters(new InputFilter[] { filterSsid });
                InputFilter filterPassword = new InputFilter.LengthFilter(127);
                mEdtPwd.setFilters(new InputFilter[] { filterPassword });
            }

            // The 5 GHz warning is shown only when the wifi type recorded by ResetDeviceFragment
            // is WIFI_TYPE_ONLY_24G.
            if (ResetDeviceFragment.getWifiType() == ProfileDeviceInfoBean.WIFI_TYPE_ONLY_24G) {
                mWifiTypeTipsTv.setVisibility(View.VISIBLE);
                mWifiTypeTipsTv.setText(R.string.scan_setup_wifi_input_wifi_step_not_support_5g);
            } else {
                mWifiTypeTipsTv.setVisibility(View.GONE);
            }

            mBCNavigationBar.getRightButton().setVisibility(View.GONE);

            // Created here, before onFragmentVisible registers it. With no root view it stays
            // null.
            mNetworkChangeReceiver = new NetworkChangeReceiver();

            if (getActivity() != null) {
                if (getActivity().getWindowManager() != null) {
                    // Passes a third of the display height to Utility.controlKeyboardLayout, e.g.
                    // 640 for a 1920-pixel display, together with the container, the Next button
                    // and the dp_26 dimension.
                    int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();

                    Utility.controlKeyboardLayout(container, mBtnNext, (height / 3), (int) Utility.getResDimention(R.dimen.dp_26));
                }
            }
        }
    }

    /**
     * Init EditTexts.
     */
    private void initEditText() {
        // SSID
        mEdtSSID = containerSSID.findViewById(R.id.edt_common);
        // The SSID underline starts in the focused blue because onFragmentVisible gives this field
        // focus. Both focus listeners switch between blue and the e1 line colour as focus moves.
        mEdtBottomLineSSID = containerSSID.findViewById(R.id.edt_bottom_line);
        mEdtBottomLineSSID.setBackgroundColor(Utility.getResColor(R.color.blue_line));

        mEdtSSID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                mEdtBottomLineSSID.setBackgroundColor(b ? Utility.getResColor(R.color.blue_line) : Utility.getResColor(R.color.shape_line_e1));
            }
        });

        // Password
        mEdtPwd = containerPwd.findViewById(R.id.edt_common);
        mEdtBottomLinePwd = containerPwd.findViewById(R.id.edt_bottom_line);

        mEdtPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                mEdtBottomLinePwd.setBackgroundColor(b ? Utility.getResColor(R.color.blue_line) : Utility.getResColor(R.color.shape_line_e1));
            }
        });

        // The text colour is one of two ARGB values, picked by night mode.
        mEdtPwd.setTextColor(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777);
        mEdtSSID.setTextColor(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777);
        ImageView left2SSID = containerSSID.findViewById(R.id.im_left);
        left2SSID.setImageResource(R.drawable.inputwifi_wifi);
        // The right-hand text on the SSID row becomes the switch-Wi-Fi link that setListener wires
        // to the system Wi-Fi settings.
        mGoChangeWifiText = containerSSID.findViewById(R.id.wifi_edit_right_text);
        mGoChangeWifiText.setText(R.string.scan_setup_wifi_input_wifi_step_switch_wifi);
        mGoChangeWifiText.setVisibility(View.VISIBLE);
        mGoChangeWifiImage = containerSSID.findViewById(R.id.im_password);
        mGoChangeWifiImage.setImageResource(R.drawable.inputwifi_androidlist);
        mGoChangeWifiImage.setVisibility(View.GONE);
        ImageView right2SSID = containerSSID.findViewById(R.id.im_delete);
        right2SSID.setVisibility(View.GONE);
        right2SSID.setImageResource(R.drawable.edit_delete_d);

        right2SSID.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mEdtSSID.setText("");
            }
        });

        ImageView left2Pwd = containerPwd.findViewById(R.id.im_left);
        left2Pwd.setImageResource(R.drawable.edit_password_d);
        // This image on the password row becomes the show/hide toggle in setListener.
        mPasswordEyeImage = containerPwd.findViewById(R.id.im_password);
        ImageView right2Pwd = containerPwd.findViewById(R.id.im_delete);
        right2Pwd.setVisibility(View.GONE);
    }

    private void setListener() {
        // Runs after findViews, and each handler below uses a view that findViews assigned.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToLastFragment();
            }
        });

        mPasswordEyeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Selected means the password is shown in plain text, and masking it again also
                // restores view-start alignment. Either way the cursor then moves to the end of
                // the text, e.g. to position 12 for a 12-character password.
                if (mPasswordEyeImage.isSelected()) {
                    mPasswordEyeImage.setSelected(false);
                    mEdtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        mEdtPwd.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    }
                } else {
                    mPasswordEyeImage.setSelected(true);
                    mEdtPwd.setTransformationMethod(null);
                }

                mEdtPwd.setSelection(mEdtPwd.getText().length());
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ssid = mEdtSSID.getText().toString();
                String password = mEdtPwd.getText().toString();

                // An empty SSID only shows a toast. The password may be empty and is passed on as
                // it is.
                if (ssid == null || TextUtils.isEmpty(ssid)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BCToast.showToast(getContext(), R.string.smart_config_wifi_settings_page_ssid_cannot_empty_tip);
                        }
                    });
                } else {
                    Bundle                 qrBundle            = new Bundle();
                    // Hands TYPE 1, the SSID and the password to ScanQrCodeHelpFragment through
                    // its arguments.
                    qrBundle.putInt("TYPE", 1);
                    qrBundle.putString("SSID", ssid);
                    qrBundle.putString("PASSWORD", password);
                    ScanQrCodeHelpFragment scanQrCodeHelpFragment = new ScanQrCodeHelpFragment();
                    scanQrCodeHelpFragment.setArguments(qrBundle);
                    goToSubFragment(scanQrCodeHelpFragment);
                }
            }
        });

        mGoChangeWifiText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks before leaving for the system Wi-Fi settings. That page is started without
                // a result, so onActivityResult does not run on return; a new network reaches the
                // SSID field through NetworkChangeReceiver while it is registered.
                new AlertDialog.Builder(getContext()).setTitle(R.string.smart_config_wifi_settings_page_set_other_wifi_dialog_title)
                                                     .setMessage(R.string.smart_config_wifi_settings_page_set_other_wifi_dialog_message)
                                                     .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                                                         @Override
                                                         public void onClick(DialogInterface dialogInterface, int i) {
                                                             startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                                         }
                                                     })
                                                     .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                                                         @Override
                                                         public void onClick(DialogInterface dialog, int which) {
                                                         }
                                                     })
                                                     .create().show();
            }
        });
    }

    /**
     * Fills the SSID from the connected network. A null or empty name leaves both fields
     * untouched. A network different from the saved SSID clears the saved password, so it is not
     * offered for the wrong network; the same SSID keeps the password already in the field.
     */
    private void updateSSid() {
        // Reached from the receiver, the location settings result and the permission grant. Until
        // findViews has assigned the field, it only logs and returns.
        if (mEdtSSID == null) {
            Log.e(TAG, "(onReceive) ---mEdtSSID is null");
            return;
        }

        String wifiSsid = NetworkUtil.getWifiName();
        if (wifiSsid != null && !TextUtils.isEmpty(wifiSsid)) {
            Log.d(TAG, "(onReceive) ---mEdtSSID.setText(wifiSsid) " + wifiSsid);
            String glSsid = getWifiSettingSSID();
            String password = "";
            // Worked case: with Home saved and Office connected, the static SSID becomes Office,
            // the static password is cleared and the field is emptied. If Home is connected again
            // later, the static values stay and the field keeps its text.
            if ((glSsid != null && glSsid.equals(wifiSsid)) == false) {
                setWifiSettingSSID(wifiSsid);
                setWifiSettingSSIDPassword(password);
            } else {
                password = mEdtPwd.getText().toString();
            }
            mEdtSSID.setText(wifiSsid);
            // Applies the same 31-character cursor cap as onFragmentVisible.
            mEdtSSID.setSelection(wifiSsid.length() <= 31 ? wifiSsid.length() : 31);
            mEdtPwd.setText(password);
        }
    }

    /**
     * Ignores the broadcast's contents and re-reads the connected network on every connectivity
     * change.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSSid();
        }
    }

    /**
     * Plain static accessors over the shared fields, with no null or length checks, so whatever is
     * stored is returned as is.
     */
    public static String getWifiSettingSSID() {
        return mWifiSettingSSID;
    }

    public static void setWifiSettingSSID(String wifiSettingSSID) {
        mWifiSettingSSID = wifiSettingSSID;
    }

    public static String getWifiSettingSSIDPassword() {
        return mWifiSettingSSIDPassword;
    }

    public static void setWifiSettingSSIDPassword(String wifiSettingSSIDPassword) {
        mWifiSettingSSIDPassword = wifiSettingSSIDPassword;
    }
}
