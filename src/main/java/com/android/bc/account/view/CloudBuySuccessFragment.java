/*
 * Shows the result of a plan purchase. Each time the page becomes visible it fetches the user's
 * storage plan. The reply fills four text views: video history length, camera limit, expiry, and
 * total capacity. The add-device button opens AddCloudDeviceDialog, and the back key is handled
 * without leaving the page.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.component.BCFragment;
import com.android.bc.util.Utility;

/**
 *
 * @Description: 购买成功的页面
 */
public class CloudBuySuccessFragment extends BCFragment implements View.OnClickListener {

    private Button    mBtnBuySuccess;

    private TextView mTvSubscribeInvalid;//有效期
    private TextView mTvSubscribeDeviceCount;//支持摄像头数量
    private TextView mTvSubscribeLifetime;//视频历史
    private TextView mTvSubscribeTotalStorage;//存储空间总容量
    /**
     * The layout is inflated with attachToRoot false; the text views are looked up later in
     * onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cloud_buy_success,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvSubscribeLifetime = (TextView) view.findViewById(R.id.tv_subscribe_lifetime);
        mTvSubscribeDeviceCount = (TextView) view.findViewById(R.id.tv_subscribe_device_count);
        mTvSubscribeTotalStorage = (TextView) view.findViewById(R.id.tv_subscribe_total_storage);
        mTvSubscribeInvalid = (TextView) view.findViewById(R.id.tv_subscribe_invalid);

        // This is the only view given this fragment as click listener, so onClick needs no check
        // of which view was tapped.
        view.findViewById(R.id.btn_add_device).setOnClickListener(this);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Runs on every visibility, so the plan is fetched again each time. The callback writes to
        // the text views found in onViewCreated, which must already be set.
        new UserStoragePlanRequest(new UserStoragePlanRequest.Callback() {
            @Override
            public void onConfirm(UserStoragePlanRequest.Bean bean) {
                mTvSubscribeLifetime.setText(
                        String.format(Utility.getResString(R.string.cloud_settings_page_plan_info_video_history),
                                bean.getLifetime()));
                String num;
                // Quantities of 0 or 1 use the single-camera string; 3, for example, uses the
                // plural one. Both are formatted with the number itself.
                if(bean.getDeviceQuantity() <=1){
                    num = String.format(Utility.getResString(R.string.cloud_settings_page_plan_info_one_camera_limited), bean.getDeviceQuantity());
                }else {
                    num = String.format(Utility.getResString(R.string.cloud_settings_page_plan_info_camera_limited), bean.getDeviceQuantity());
                }
                mTvSubscribeDeviceCount.setText(num);
                // The expiry is appended as returned by the bean, after the label and a colon,
                // with no date formatting.
                mTvSubscribeInvalid.setText(Utility.getResString(R.string.cloud_settings_page_plan_info_term_of_validity)+":"+ bean.getExpiredAt());
                // Capacity is treated as bytes and divided by 1024³ with long integer division. So
                // 5368709120 becomes "5GB", while 1.5 GiB shows as "1GB" because the remainder is
                // dropped.
                mTvSubscribeTotalStorage.setText(
                        String.format(Utility.getResString(R.string.cloud_settings_page_plan_info_space_limited),
                                bean.getCapacity()/(1024L*1024*1024)+"GB" ));
            }

            // A rejected request leaves the four text views with whatever text the layout gave
            // them.
            @Override
            public void onReject(int errorCode, String message) {

            }
        }).sendRequestAsync();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true without calling backToLastFragment, unlike the other pages, so the back key
        // does not leave this page.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Each tap builds and shows a new dialog.
        AddCloudDeviceDialog dialog = new AddCloudDeviceDialog(getContext());
        dialog.show();
    }
}
