/*
 * Shows a titleless help dialog after a Wi-Fi test. A reconnect button sends the hosting fragment
 * back through backToMoreFragment(3), and a more-help button reports to a delegate. The 5 GHz hint
 * row and the more-help button are shown or hidden depending on the wifi type, the device's help
 * URL and an app-client check.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.WifiHelpUrlUtil;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.info.AppClient;
import com.android.bc.util.Utility;

class WifiTestHelpDialog extends Dialog implements View.OnClickListener {
    private final BCFragment fragment;

    private WifiTestHelpDialogDelegate mDelegate;

    public WifiTestHelpDialog(@NonNull Context context, BCFragment fragment, WifiTestHelpDialogDelegate delegate) {
        super(context);
        this.fragment = fragment;
        mDelegate = delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView. The transparent window background lets
        // the layout's own shape show, and the window wraps its content.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.wifi_test_help_dialog, null);
        setContentView(inflate);
        getWindow().setBackgroundDrawable(new ColorDrawable(Utility.getResColor(R.color.transparent)));
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        initView(inflate);

        setCanceledOnTouchOutside(true);

        // The 5 GHz hint row is visible only when ResetDeviceFragment reports WIFI_TYPE_ONLY_24G.
        if (ResetDeviceFragment.getWifiType() == ProfileDeviceInfoBean.WIFI_TYPE_ONLY_24G) {
            findViewById(R.id.ll_hide_5g).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_hide_5g).setVisibility(View.GONE);
        }
    }

    private void initView(View inflate) {
        inflate.findViewById(R.id.btn_recon).setOnClickListener(this);

        View moreButton = inflate.findViewById(R.id.wifi_test_help_more_help_button);
        moreButton.setOnClickListener(this);

        // More help is hidden when there is no connect-router help URL for the device being
        // edited, or when AppClient's client check returns false.
        if (TextUtils.isEmpty(WifiHelpUrlUtil.getConnectRouterFailedHelpWebUrl(GlobalAppManager.getInstance().getEditDevice()))
                || !AppClient.getIsReolinkClient()
        ) {
            moreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_recon) {
            // Each button dismisses the dialog before acting. The delegate is optional, and with a
            // null one the button just closes the dialog.
            dismiss();
            fragment.backToMoreFragment(3);
        } else if (id == R.id.wifi_test_help_more_help_button) {
            dismiss();
            if (mDelegate != null) {
                mDelegate.onMoreHelpButtonClick();
            }
        }
    }

     /**
      * Callback for the more-help button, invoked after the dialog is dismissed.
      */
     interface WifiTestHelpDialogDelegate {
        void onMoreHelpButtonClick();
    }
}
