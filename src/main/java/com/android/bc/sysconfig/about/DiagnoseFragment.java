/*
 * Shows read-only diagnostics for the system status page, rebuilt on every resume. refreshItems
 * asks the native layer for P2P debug data, logs and detail through one shared P2PDebugInfo. It
 * adds time, network state, local IP, uptime, background count and the push token, and writes the
 * whole report into one TextView. getJson separately builds a JSON summary that counts devices per
 * model.
 */
package com.android.bc.sysconfig.about;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceconfig.P2PDebugInfo;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.util.Utility;
import com.android.bc.util.smartConfig.NetworkUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnoseFragment extends BCFragment {
    private static final String TAG = "DiagnoseFragment";
    private BCNavigationBar mBCNavigationBar;
    /**
     * Left button of the navigation bar, wired to onBackPressed in setListener.
     */
    protected ImageView mLeftButton;
    private TextView mDiagnoseInfoText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sys_diagnose_fragment_layout,container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
    }

    /**
     * Needs getView() to be non-null, so it runs from onActivityCreated. It hides the right bar
     * button, sets the title, and then attaches the back listener.
     */
    public void findViews() {
        mBCNavigationBar = (BCNavigationBar)getView().findViewById(R.id.remote_diagnose_navigation_bar);
        mDiagnoseInfoText = (TextView)getView().findViewById(R.id.diagnose_info);
        mLeftButton = mBCNavigationBar.getLeftButton();
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);

        mBCNavigationBar.setTitle(R.string.settings_help_system_status_item_label);

        setListener();
    }

    @Override
    public void onResume() {
        // Rebuilds the report each time the page is shown again, not only on first creation.
        refreshItems();
        super.onResume();
    }

    private void setListener() {
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void refreshItems() {
        Log.d(TAG,"(refreshItems) --- ");
        // Skips all work when the fragment is not attached, since getContext() is used below.
        if (!isAdded()) {
            return;
        }
        // All three native calls fill this one object. Each field is read only when its call
        // returned 0; otherwise that part of the report stays empty.
        P2PDebugInfo res = new P2PDebugInfo();

        String version_info="";
        int ret = JniAPI.nativeGetP2PDebug(res);
        if (ret == 0) {
            version_info+=res.getV6Check();
        }
        int lret = JniAPI.nativeGetP2PLogs(res);
        String info_string = "";
        if (lret == 0) {
            // Appends each log entry followed by a newline, so two entries give two lines.
            for(int i=0;i<res.getLogs().size();i++) {
                info_string += res.getLogs().get(i) + "\n";
            }
        }


        String summary = "";
        if (ret == 0) {
            summary += res.getVersion();
        }

        int rg = JniAPI.nativeGetSongP2PGetDetail(res);
        String pinfo = "";
        if (rg == 0) {
            pinfo =res.getSongP2pDetail();
        }

        String token = PushManager.getPushAdapter().getToken(getContext());

        // Uptime in whole seconds since the application start time; integer division truncates. A
        // start at 1000 ms and now at 126500 ms gives 125, shown as L125.
        int up = (int) ((Calendar.getInstance().getTimeInMillis() - GlobalApplication.getInstance().getApplicationStartTime().getTimeInMillis())/1000);
        // Header fields in order are UTC time, network state, local IP, version summary, C plus
        // the V6 check, L plus uptime, and B plus the background count. Connection logs, P2P
        // detail and the push token follow.
        String info = "[" + Utility.getUTCTimeStr() + "," + Utility.getNetworkState(this.getContext()) + ", " + NetworkUtil.getLocalIpAddress() + ", " + summary + ", C" + version_info + ", L" +  up + ", B" + GlobalApplication.getInstance().getGoToBackgroundTimes() + "]\n\nConnection Details:\n" + info_string + "\n" + pinfo + "\n token:" + token;
        try {
            // Only an MD5 of the API host is appended, with the scheme and /v1.0 removed first.
            // Any exception just leaves the line out.
            String api_url = "https://apis.vendor.example/v1.0";
            String md = api_url.replace("https://","");
            md = md.replace("/v1.0","");
            String md5 = Utility.getMD5(md);
            info += "\n API:" + md5;
        }catch (Exception e) {

        }

        mDiagnoseInfoText.setText(info);
    }

    /**
     * Counts devices by model, keeping only devices that have ability data, admin permission and a
     * non-empty model. For example, two devices of model X and one of Y give entries with qty "2"
     * and "1". Quantities are strings, and entry order follows HashMap iteration.
     */
    protected String getJson() {
        try {
            JSONObject jsonObj = new JSONObject();
            JSONArray jItems = new JSONArray();

            jsonObj.put("key", GlobalApplication.getInstance().get32SerialNumber());
            jsonObj.put("models", jItems);

            HashMap<String, Integer> allCounts = new HashMap<String, Integer>();
            List<Device> devices = GlobalAppManager.getInstance().getDeviceList();

            for (int i = 0; i < devices.size(); i++) {
                Device device = devices.get(i);
                String model = device.getModelNameForImageUrlNotEncode();
                if (device.isHasAbilityData() && device.getHasAdminPermission() && !TextUtils.isEmpty(model)) {
                    Integer count = allCounts.get(model);
                    allCounts.put(model, (count == null) ? 1 : count + 1);
                }
            }

            for (Map.Entry<String, Integer> entry : allCounts.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("model_name", entry.getKey());
                item.put("qty", entry.getValue().toString());
                jItems.put(item);
            }

            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null instead of partial JSON when building fails.
            return null;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Calls super, then pops to the previous fragment and returns true so the press counts as
        // handled.
        super.onBackPressed();
        backToLastFragment();
        return true;
    }
}
