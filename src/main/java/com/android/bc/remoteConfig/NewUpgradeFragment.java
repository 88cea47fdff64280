/*
 * Asks GetLatestRomRequest whether the selected device has newer firmware, then shows either a
 * no-upgrade panel or the new version with its change log, and starts the upgrade on tap. Each
 * time the page becomes visible the request is resent with load mode 0. onConfirm parses the JSON
 * with Gson and keeps the first file's URL, the version and the change log. onReject sets load
 * mode -1. The URGENT argument changes the request flag and sends the button to
 * UrgentUploadUpgradeFragment; otherwise a confirmation dialog passes the URL, version and device
 * to UserUploadUpgradeFragment.
 */
package com.android.bc.remoteConfig;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.EmergencyUpdateBoard.GetLatestRomRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

public class NewUpgradeFragment extends BaseRemoteLoadFragment implements BaseRequest.Delegate, View.OnClickListener {

    private View frToUpgrade;
    private TextView tvVersion;
    private LinearLayout llNoUpgrade;
    private View tvLog;
    private TextView tvLogDetail;
    private String mVersion;
    private String mUrl;
    private String mChangeLog;
    /**
     * Set from the URGENT argument in onActivityCreated.
     */
    private boolean mIsUrgent;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.new_upgrade_fragment;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.update_config_page_titile;
    }

    @Override
    protected void removeCallbacksOnDestroy() {
    }

    @Override
    protected void findContainerChildViews() {
        View view = getView();
        if (view != null) {
            frToUpgrade = view.findViewById(R.id.fr_to_upgrade);
            tvVersion = (TextView) view.findViewById(R.id.tv_version);
            llNoUpgrade = (LinearLayout) view.findViewById(R.id.ll_no_upgrade);
            tvLog = view.findViewById(R.id.tv_log);
            tvLogDetail = (TextView) view.findViewById(R.id.tv_log_detail);
            view.findViewById(R.id.tv_upgrade).setOnClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        findView();
        setListener();
        Bundle bundle = getArguments();
        // A missing bundle or key leaves the page in the normal, non-urgent mode.
        if (bundle != null && bundle.getBoolean("URGENT")) {
            mIsUrgent = true;
        }
    }

    @Override
    protected void onFragmentVisible() {
        callGetDataOnEnterPage();
    }

    @Override
    protected void callGetDataOnEnterPage() {
        setLoadMode(0);
        // The last argument is 0 for an urgent check and 1 otherwise.
        GetLatestRomRequest request = new GetLatestRomRequest(mSelGlobalDevice.getDeviceUid(),
                mSelGlobalDevice.getFirmwareVer(),
                mIsUrgent ? 0 : 1);
        request.request(this);
    }

    @Override
    public void onConfirm(String jsonObj) {
        setLoadMode(1);
        try {
            // Any parse or access exception is caught below and ends in onReject, like a null
            // bean.
            GetLatestRomRequest.Bean bean = new Gson().fromJson(jsonObj, GetLatestRomRequest.Bean.class);
            if (bean == null) {
                onReject(-1, "data error");
            } else {
                // Both needupdate 0 and an empty or missing files list show the no-upgrade panel.
                if (bean.getNeedupdate() == 0) {
                    noUpgrade();
                } else {
                    if (bean.getFiles() != null && bean.getFiles().size() != 0) {
                        GetLatestRomRequest.Bean.FilesBean file = bean.getFiles().get(0);
                        // An empty version keeps the previous mVersion, which starts as null.
                        if (!TextUtils.isEmpty(bean.getVersion())) {
                            mVersion = bean.getVersion();
                        }

                        mUrl = file.getUrl();
                        mChangeLog = bean.getChangelog();
                        showUpgrade();
                    } else {
                        noUpgrade();
                    }
                }
            }
        } catch (Exception e) {
            onReject(-1, e.getMessage());
        }
    }

    private void showUpgrade() {
        llNoUpgrade.setVisibility(View.GONE);
        frToUpgrade.setVisibility(View.VISIBLE);
        tvVersion.setText(mVersion);
        if (TextUtils.isEmpty(mChangeLog)) {
            tvLog.setVisibility(View.GONE);
            tvLogDetail.setVisibility(View.GONE);
        } else {
            tvLogDetail.setVisibility(View.VISIBLE);
            tvLog.setVisibility(View.VISIBLE);
            // The change log is rendered as HTML and its links are made clickable.
            tvLogDetail.setText(Html.fromHtml(mChangeLog));
            tvLogDetail.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void noUpgrade() {
        llNoUpgrade.setVisibility(View.VISIBLE);
        frToUpgrade.setVisibility(View.GONE);
    }

    @Override
    public void onReject(int errMsg, String reason) {
        setLoadMode(-1);
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void onTitleRightButtonClick() {
    }

    @Override
    public void onClick(View v) {
        // The urgent path opens its page without arguments.
        if (mIsUrgent){
            UrgentUploadUpgradeFragment uf = new UrgentUploadUpgradeFragment();
            goToSubFragment(uf);
        } else {
            new BCDialogBuilder(getContext())
                    .setTitle(R.string.common_view_upgrade_button)
                    .setMessage(Utility.getResString(R.string.common_new_firmware_update_warning))
                    .setNegativeButton(R.string.common_dialog_cancel_button, null)
                    .setPositiveButton(R.string.common_view_upgrade_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserUploadUpgradeFragment uf = new UserUploadUpgradeFragment();
                            Bundle bundle = new Bundle();
                            // These keys carry the package URL, target version and device to the
                            // upgrade page.
                            bundle.putString("DOWNLOAD_PKG_URL", mUrl);
                            bundle.putString("TARGET_VER", mVersion);
                            bundle.putParcelable("DEVICE_OBJ", mSelGlobalDevice);
                            uf.setArguments(bundle);
                            goToSubFragment(uf);
                        }
                    })
                    .show();
        }
    }
}
