/*
 * Renders one device row in the device list: title, snapshot, connection state, signal and network
 * icons, battery indicator, PIR toggle and feature badges. A full bind runs initData, which calls
 * each section's setter in turn, and then initListener. A partial bind uses the payload's view
 * type to rerun just one setter and then recycles the payload. The holder keeps one rotation
 * animator for the snapshot progress spinner; the first "opening" status creates it, and later
 * statuses or endAnimation stop it. Clicks on four child views are routed through onClick to the
 * item's listener.
 */
package com.android.bc.deviceList.viewholder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.DLBatteryView;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.IPCItem;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class IpcItemHolder extends AbsViewHolder<IPCItem> implements View.OnClickListener, AnimateHolder {
    IPCItem.ItemClickListener listener;

    private View imEdit;
    private View imSnapProgress;
    private View header;
    private ImageView mImAccount, mImCloud, mImBase, mImSmartHome;
    private View configBtn;
    private TextView subTitle;
    private TextView title;

    private LinearLayout pirStatus;
    private TextView pirTv;
    private ImageView pirIm;
    private View pirMask;
    private ImageView snapShot;
    private ImageView batteryStatus;
    private DLBatteryView DLBatteryView;
    private ImageView dryBatteryPower;
    private ImageView ivSignalStrength;
    private ImageView ivNetworkType;

    /**
     * Null until the first bind with an opening status. From then on it is reused on every later
     * bind and always rotates imSnapProgress.
     */
    private ObjectAnimator objectAnimator;
    private View mLlMarlExist;
    private LinearLayout mLlSignal;
    private LinearLayout mLlBattery;

    /**
     * Partial-update codes compared with Payload.getViewType(); each one selects a single section
     * of the row to refresh.
     */
    private static final int VIEW_TYPE_STATUS = 0;
    private static final int VIEW_TYPE_CONNECT_STATUS = 1;
    private static final int VIEW_TYPE_SNAPSHOT = 2;
    private static final int VIEW_TYPE_PIR_STATUS = 3;
    private static final int VIEW_TYPE_BATTERY = 5;

    public IpcItemHolder(final View itemView) {
        super(itemView);
        initView();
    }

    @Override
    public void bindViewData(IPCItem data) {
        initData(data);
        initListener(data);
    }

    @Override
    public void bindViewData(IPCItem data, Payload payload) {
        // A view type that matches none of the cases changes no view, but still reaches the
        // recycle call below.
        switch (payload.getViewType()) {
            case VIEW_TYPE_STATUS:
                title.setText(data.title);
                break;
            case VIEW_TYPE_CONNECT_STATUS:
                setConnectStatus(data);
                break;
            case VIEW_TYPE_SNAPSHOT:
                snapShot.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().displayImage("file://" + data.snapImagePath
                                , snapShot, DISPLAY_IMAGE_OPTION, null);
                    }
                });
                break;
            case VIEW_TYPE_PIR_STATUS:
                setPirView(data);
                break;
            case VIEW_TYPE_BATTERY:
                setDLBatteryView(data);
                break;
        }
        // Runs after every case, so the payload is handed back on every path, whether or not a
        // section was refreshed.
        payload.recycleUnchecked();
    }

    @Override
    public void onViewDetachedFromWindow(IPCItem data) {

    }

    private void initAnim(View v) {
        // Turns v from 0 to 360 degrees over 1000 ms with a linear interpolator, so the spinner
        // rotates at a steady 360 degrees per second. RESTART jumps back to 0 on each cycle, which
        // looks seamless because 0 and 360 degrees are the same angle.
        objectAnimator = ObjectAnimator.ofFloat(v, "rotation", 0f, 360f);
        objectAnimator.setDuration(1000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(Animation.INFINITE);   // 无限循环
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    /**
     * Picks one of three looks by comparing the status string with the state strings of two
     * BC_DEVICE_STATE_E values. Any other string, including null, takes the last branch.
     */
    private void setConnectStatus(IPCItem data) {
        String status = data.connectStatus;

        // Open succeeded: the spinner is stopped and hidden, the snapshot is shown untinted (an
        // alpha 0 filter adds no tint), and the subtitle is hidden.
        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED.getStateString().equals(status)) {
            if (objectAnimator != null) {
                objectAnimator.end();
            }
            imSnapProgress.setVisibility(View.GONE);
            snapShot.setColorFilter(Color.argb(0, 0, 0, 0));
            subTitle.setVisibility(View.GONE);
        } else if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING.getStateString().equals(status)) {
            imSnapProgress.setVisibility(View.VISIBLE);
            if (objectAnimator == null) {
                initAnim(imSnapProgress);
            }
            objectAnimator.start();
            if (!TextUtils.isEmpty(data.snapImagePath) && new File(data.snapImagePath).exists()) {
                snapShot.setColorFilter(Color.argb(170, 0, 0, 0));
            } else {
                snapShot.clearColorFilter();
            }
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(status);
        } else {
            if (objectAnimator != null) {
                objectAnimator.end();
            }
            imSnapProgress.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(data.snapImagePath) && new File(data.snapImagePath).exists()) {
                snapShot.setColorFilter(Color.argb(170, 0, 0, 0));
            } else {
                snapShot.clearColorFilter();
            }
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(status);
        }
    }

    /**
     * Only a non-null item listener replaces the stored one and wires the four click targets. With
     * a null listener, the views keep whatever listener and handlers an earlier bind set. If none
     * was ever set, they have no handler, so onClick never runs while listener is null.
     */
    private void initListener(IPCItem data) {
        IPCItem.ItemClickListener listener = data.listener;
        if (listener != null) {
            this.listener = listener;
            configBtn.setOnClickListener(this);
            pirStatus.setOnClickListener(this);
            snapShot.setOnClickListener(this);
            imEdit.setOnClickListener(this);
        }
    }

    private void initData(final IPCItem data) {
        // INVISIBLE rather than GONE keeps the marker's space in the layout while it is hidden.
        mLlMarlExist.setVisibility(data.needMarkExist?View.VISIBLE:View.INVISIBLE);

        setGoNetworkView(data);

        setDLBatteryView(data);

        // A null status or null title skips that update, so the row keeps what the previous bind
        // showed.
        if (data.connectStatus != null) {
            setConnectStatus(data);
        }

        if (data.title != null) {
            title.setText(data.title);
        }

        // The same deferred file-URI load as the snapshot payload case, so a full bind and a
        // partial bind show the image the same way.
        snapShot.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage("file://" + data.snapImagePath
                        , snapShot, DISPLAY_IMAGE_OPTION, null);
            }
        });

        setPirView(data);

        mImAccount.setVisibility(data.isAccount ? View.VISIBLE : View.GONE);
        mImCloud.setVisibility(data.isCloud ? View.VISIBLE : View.GONE);
        mImSmartHome.setVisibility(data.isSmartHome ? View.VISIBLE : View.GONE);
        mImBase.setVisibility(data.isBase ? View.VISIBLE : View.GONE);
    }

    /**
     * 有信号信息时显示，无信号信息时不显示这个ll_signal布局
     */
    private void setGoNetworkView(IPCItem data) {
        // RSSI 信号强度
        ivSignalStrength.setVisibility(View.VISIBLE);
        // Each icon is first made visible and is hidden only by its switch's default case, so a
        // rebind with a known value shows it again. Example: signalStrength 0 and networkType 2
        // hide the signal icon, show mobile_g3 and leave mLlSignal visible.
        switch (data.signalStrength) {
            case 1:
                ivSignalStrength.setImageResource(R.drawable.signal_intensity_1);
                break;
            case 2:
                ivSignalStrength.setImageResource(R.drawable.signal_intensity_2);
                break;
            case 3:
                ivSignalStrength.setImageResource(R.drawable.signal_intensity_3);
                break;
            case 4:
                ivSignalStrength.setImageResource(R.drawable.signal_intensity_4);
                break;
            case 5:
                ivSignalStrength.setImageResource(R.drawable.signal_intensity_5);
                break;
            default:
                ivSignalStrength.setVisibility(View.GONE);
                break;
        }

        // Network Type
        ivNetworkType.setVisibility(View.VISIBLE);
        switch (data.networkType) {
            case 1:
                ivNetworkType.setImageResource(R.drawable.mobile_g2);
                break;
            case 2:
                ivNetworkType.setImageResource(R.drawable.mobile_g3);
                break;
            case 3:
                ivNetworkType.setImageResource(R.drawable.mobile_g4);
                break;
            default:
                ivNetworkType.setVisibility(View.GONE);
                break;
        }

        // The container is hidden only when both icons ended up GONE.
        if (ivNetworkType.getVisibility() != View.GONE || ivSignalStrength.getVisibility() != View.GONE) {
            mLlSignal.setVisibility(View.VISIBLE);
        } else {
            mLlSignal.setVisibility(View.GONE);
        }
    }

    private void setPirView(IPCItem data) {
        // Closed and open each set the background, icon and text colour. Progress only shows the
        // mask over whatever look the previous state left. Any other value hides both the toggle
        // and the mask.
        switch (data.pirStatus) {
            case IPCItem.PIR_DISPLAY_CLOSE: {
                    pirStatus.setVisibility(View.VISIBLE);
                    pirMask.setVisibility(View.GONE);
                    pirStatus.setBackgroundResource(R.drawable.home_pir_boder);
                    pirIm.setImageResource(R.drawable.home_pir_off);
                    // One of two fixed text colours, chosen by night mode.
                    pirTv.setTextColor(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777);
                }break;
            case IPCItem.PIR_DISPLAY_OPEN: {
                    pirStatus.setVisibility(View.VISIBLE);
                    pirMask.setVisibility(View.GONE);
                    pirStatus.setBackgroundResource(R.drawable.home_pir_div);
                    pirIm.setImageResource(R.drawable.home_pir_on);
                    pirTv.setTextColor(Utility.getResColor(R.color.white));
                }break;
            case IPCItem.PIR_DISPLAY_PROGRESS: {
                    pirStatus.setVisibility(View.VISIBLE);
                    pirMask.setVisibility(View.VISIBLE);
                }break;
            default: {
                    pirStatus.setVisibility(View.GONE);
                    pirMask.setVisibility(View.GONE);
                }break;
        }
        // Disabling the toggle during progress stops it from firing its click handler, so
        // onPirClick is not sent while a change is pending.
        pirStatus.setEnabled(data.pirStatus != IPCItem.PIR_DISPLAY_PROGRESS);
    }

    /**
     * Two layouts exist: a chargeable battery uses the meter plus a charge-source icon inside
     * mLlBattery, and any other battery uses the single dry-battery icon. A negative percentage
     * hides the indicator in both cases.
     */
    private void setDLBatteryView(IPCItem data) {
        // Is support Power Manage
        if (data.isChargeableBattery) {
            if (data.batteryPercentage >= 0) {
                DLBatteryView.setVisibility(View.VISIBLE);
                DLBatteryView.setBatteryPercentage(data.batteryPercentage);

                // Charge status
                switch (data.batteryStatus) {
                    case IPCItem.BATTERY_DISPLAY_HIDE:
                        batteryStatus.setVisibility(View.GONE);
                        DLBatteryView.stopChargingAnimation();
                        break;

                    case IPCItem.BATTERY_DISPLAY_ADAPTER_IDLE:
                        batteryStatus.setVisibility(View.VISIBLE);
                        batteryStatus.setImageResource(R.drawable.go_devicelist_adapter);
                        DLBatteryView.stopChargingAnimation();
                        break;

                    case IPCItem.BATTERY_DISPLAY_SOLAR_IDLE:
                        batteryStatus.setVisibility(View.VISIBLE);
                        batteryStatus.setImageResource(R.drawable.go_devicelist_solar);
                        DLBatteryView.stopChargingAnimation();
                        break;

                    case IPCItem.BATTERY_DISPLAY_ADAPTER_CHARGING:
                        batteryStatus.setVisibility(View.VISIBLE);
                        batteryStatus.setImageResource(R.drawable.go_devicelist_adapter);
                        DLBatteryView.startChargeAnimation();
                        break;

                    case IPCItem.BATTERY_DISPLAY_SOLAR_CHARGING:
                        batteryStatus.setVisibility(View.VISIBLE);
                        batteryStatus.setImageResource(R.drawable.go_devicelist_solar);
                        DLBatteryView.startChargeAnimation();
                        break;

                    default:
                        break;
                }
            } else {
                DLBatteryView.setVisibility(View.GONE);
                batteryStatus.setVisibility(View.GONE);
            }

            dryBatteryPower.setVisibility(View.GONE);

            // The container is shown if either child is visible, and that can include a source
            // icon left visible by the default case.
            if (batteryStatus.getVisibility() != View.GONE || DLBatteryView.getVisibility() != View.GONE) {
                mLlBattery.setVisibility(View.VISIBLE);
            } else {
                mLlBattery.setVisibility(View.GONE);
            }

        } else {   // No support Power Manage
            // The percentage only decides whether the dry-battery icon appears; isBatteryLowPower
            // alone picks which icon is drawn. Example: percentage 40 with the low flag set shows
            // the low-power drawable, while percentage -1 hides the icon.
            mLlBattery.setVisibility(View.GONE);
            if (data.batteryPercentage >= 0) {
                boolean isLowBattery = data.isBatteryLowPower;
                dryBatteryPower.setImageResource(isLowBattery ?
                        R.drawable.device_list_dry_battery_low_power : R.drawable.device_list_dry_battery_enough_power);
                dryBatteryPower.setVisibility(View.VISIBLE);
            } else {
                dryBatteryPower.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up every child view once, so the bind methods reuse the stored references. FIT_XY
     * stretches the snapshot to fill its view regardless of aspect ratio.
     */
    private void initView() {
        imSnapProgress = getView(R.id.im_snapshot_progress);
        imEdit = getView(R.id.im_edit_device);
        header = getView(R.id.rv_header);
        configBtn = getView(R.id.recycle_item_config);
        subTitle = (TextView) getView(R.id.recycle_item_subtitle);
        title = (TextView) getView(R.id.recycle_item_title);
        snapShot = (ImageView) getView(R.id.recycle_item_snapshot);
        snapShot.setScaleType(ImageView.ScaleType.FIT_XY);
        batteryStatus = (ImageView) getView(R.id.recycle_item_battery_status);
        DLBatteryView = (DLBatteryView) getView(R.id.recycle_item_battery);
        dryBatteryPower = (ImageView) getView(R.id.dry_battery_img);
        pirStatus = (LinearLayout) getView(R.id.recycle_item_pir_status);
        pirTv = (TextView) getView(R.id.pir_tv);
        pirIm = (ImageView) getView(R.id.pir_im);
        pirMask = getView(R.id.pir_mask);
        ivNetworkType = (ImageView) getView(R.id.recycle_item_network_type);
        ivSignalStrength = (ImageView) getView(R.id.recycle_item_signal_strength);

        mLlSignal = (LinearLayout) getView(R.id.ll_signal);
        mLlBattery = (LinearLayout) getView(R.id.ll_battery);
        mLlMarlExist = getView(R.id.ll_exist);

        mImAccount = (ImageView) getView(R.id.im_account);
        mImCloud = (ImageView) getView(R.id.im_cloud);
        mImBase = (ImageView) getView(R.id.im_base);
        mImSmartHome = (ImageView) getView(R.id.im_smart_home);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity. The listener is non-null here because initListener attaches
        // these handlers only after storing a non-null listener. Each callback receives the whole
        // row view, not the child that was clicked.
        if (v == configBtn) {
            listener.onSettingButtonClick(mItemView);
        } else if (v == snapShot) {
            listener.onPlayButtonClick(mItemView);
        } else if (v == pirStatus) {
            listener.onPirClick(mItemView);
        } else if (v == imEdit) {
            listener.onEitClick(mItemView);
        }
    }

    @Override
    public void endAnimation() {
        // end() jumps the spinner to its final 360-degree angle and stops the repeating. Before
        // any opening status has been bound, there is no animator, so nothing happens.
        if (objectAnimator != null) {
            objectAnimator.end();
        }
    }
}
