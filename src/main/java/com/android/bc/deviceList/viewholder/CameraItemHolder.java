/*
 * Binds a CameraItem to a device-list card: the title, a snapshot loaded from a local file path, a
 * connection overlay with a spinning progress icon, a PIR toggle, and either a chargeable-battery
 * gauge or a dry-battery icon. The full bind refreshes every section and points the four click
 * targets at this holder. Its onClick then routes each tap to the listener taken from the item. A
 * Payload bind refreshes just the section its view type names and then recycles the payload. The
 * spinner's ObjectAnimator is created on the first opening state, reused after that, and stopped
 * through endAnimation.
 */
package com.android.bc.deviceList.viewholder;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.DLBatteryView;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.CameraItem;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class CameraItemHolder  extends AbsViewHolder<CameraItem> implements View.OnClickListener,
        AnimateHolder
{
    private TextView title;

    private ImageView snapShot;

    private ImageView imSnapProgress;

    private TextView onlineStatus;

    private DLBatteryView DLBatteryView;

    private ImageView batteryStatus;

    private ImageView dryBatteryImage;

    private View pirBtn;

    private View pirTv;

    // for pir progress animation
    private View imPirProgress;

    // for battery frame layout
    private View llDryBatteryImage;

    private LinearLayout mLlBattery;

    private View settingBtn;

    private View container;

    /**
     * Rotation animator for imSnapProgress. It stays null until a bind first sees the opening
     * state, then is reused for the holder's lifetime.
     */
    private ObjectAnimator objectAnimator;

    /**
     * Set on every full bind and read by onClick; until the first full bind it is null and taps do
     * nothing.
     */
    private CameraItem.EventListener listener;

    /**
     * Edit-name icon, visible only while the device state is open-succeeded.
     */
    private View mEditName;

    private View mTvConfig;

    public CameraItemHolder(View itemView)
    {
        super(itemView);
        // All views are looked up once here, and every bind method relies on these fields.
        initView();
    }

    /**
     * Binds the device info to the views.
     */
    @Override
    public void bindViewData(final CameraItem data)
    {
        // Stored on each full bind so taps after this bind reach this item's listener rather than
        // a previous item's.
        listener = data.getListener();

        initData(data);
        initListener(data);
    }

    @Override
    public void bindViewData(final CameraItem data, Payload payload)
    {
        int type = payload.getViewType();
        // Each payload refreshes only one section. A view type outside these five changes nothing
        // but is still recycled below.
        switch (type)
        {
            case Payload.TITLE:
                title.setText(data.title);
                break;

            case Payload.CONNECT_STATUS:
                setSubtitle(data);
                break;

            case Payload.SNAP:
                // The load is posted to the view's message queue, as in initData, rather than run
                // inline.
                snapShot.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ImageLoader.getInstance().displayImage("file://"+ data.snapImagePath,
                                snapShot, DISPLAY_IMAGE_OPTION, null);
                    }
                });
                break;

            case Payload.PIR:
                setPirView(data);
                break;

            case Payload.BATTERY:
                setDLBatteryView(data);
                break;
        }

        // Runs after every branch, so every payload handed to this method is recycled here.
        payload.recycleUnchecked();
    }

    @Override
    public void onViewDetachedFromWindow(CameraItem data)
    {

    }

    private void initListener(CameraItem data) {
        pirBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        snapShot.setOnClickListener(this);
        mEditName.setOnClickListener(this);
    }

    /**
     * Used in binding device info.
     *
     * @param data the device info
     */
    private void initData(final CameraItem data)
    {
        // showConfigButton drives the settings button, while showConfig separately drives
        // mTvConfig at the end of this method.
        if (data.showConfigButton)
        {
            settingBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            settingBtn.setVisibility(View.GONE);
        }

        final String url = data.snapImagePath;
        // A null title leaves whatever text the view already shows, which on a reused holder is
        // the previous item's.
        if (null != data.title)
        {
            title.setText(data.title);
        }

        snapShot.post(new Runnable()
        {
            @Override
            public void run()
            {
                ImageLoader.getInstance().displayImage("file://"+ url, snapShot, DISPLAY_IMAGE_OPTION, null);
            }
        });

        // Each section is rebuilt from the item so a reused holder carries over none of the
        // previous device's state.
        setPirView(data);
        setDLBatteryView(data);
        setSubtitle(data);
        mTvConfig.setVisibility(data.showConfig ? View.VISIBLE : View.GONE);
    }


    /**
     * Makes one full turn every 1000 ms at constant speed, restarting from 0 degrees each time
     * until end() is called.
     */
    private void initAnim(View v) {
        objectAnimator = ObjectAnimator.ofFloat(v, "rotation", 0f, 360f);
        objectAnimator.setDuration(1000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
    }

    /**
     * Set the online status of device.
     *
     * @param data the device info
     */
    private void setConnectStatus(CameraItem data)
    {
        String status = data.onlineStatus;
        // INVISIBLE rather than GONE keeps the edit icon's space in the layout when the device is
        // not open.
        mEditName.setVisibility(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED
                .getStateString().equals(status) ? View.VISIBLE : View.INVISIBLE);
        // There are three cases. Open-succeeded clears the overlay and hides the status text.
        // Opening spins the progress icon. Any other state stops the spinner. The last two cases
        // show the raw status string.
        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED.getStateString().equals(status))
        {
            if (null != objectAnimator) {
                objectAnimator.end();
            }
            imSnapProgress.setVisibility(View.GONE);
            snapShot.clearColorFilter();
            onlineStatus.setVisibility(View.GONE);

        }
        else if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING.getStateString().equals(status))
        {
            imSnapProgress.setVisibility(View.VISIBLE);
            // The first opening state creates the animator; later ones restart the same instance.
            if (null == objectAnimator) {
                initAnim(imSnapProgress);
            }
            objectAnimator.start();
            // The snapshot is dimmed with black at alpha 170 of 255, about 67%, only when its file
            // exists. With no path or no file, the image is left undimmed.
            if (!TextUtils.isEmpty(data.snapImagePath) && new File(data.snapImagePath).exists()) {
                snapShot.setColorFilter(Color.argb(170, 0, 0, 0));
            } else {
                snapShot.clearColorFilter();
            }
            onlineStatus.setVisibility(View.VISIBLE);
            onlineStatus.setText(status);
        }
        else
        {
            if (null != objectAnimator) {
                objectAnimator.end();
            }
            imSnapProgress.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(data.snapImagePath) && new File(data.snapImagePath).exists()) {
                snapShot.setColorFilter(Color.argb(170, 0, 0, 0));
            } else {
                snapShot.clearColorFilter();
            }
            onlineStatus.setVisibility(View.VISIBLE);
            onlineStatus.setText(status);
        }
    }

    /**
     * Set the status of pir.
     *
     * @param data the device info
     */
    private void setPirView(CameraItem data)
    {
        // according to pir status of @pirBtn & @pirTv to set show.
        switch (data.pirStatus)
        {
            // Close and open differ only in the button's selected state; both stop and hide the
            // progress icon.
            case CameraItem.PIR_DISPLAY_CLOSE:
            {
                pirTv.setVisibility(View.VISIBLE);
                pirBtn.setVisibility(View.VISIBLE);
                pirBtn.setSelected(false);

                imPirProgress.clearAnimation();
                imPirProgress.setVisibility(View.GONE);
                break;
            }
            case CameraItem.PIR_DISPLAY_OPEN:
            {
                pirTv.setVisibility(View.VISIBLE);
                pirBtn.setVisibility(View.VISIBLE);
                pirBtn.setSelected(true);

                imPirProgress.clearAnimation();
                imPirProgress.setVisibility(View.GONE);
                break;
            }
            case CameraItem.PIR_DISPLAY_PROGRESS:
            {
                pirTv.setVisibility(View.GONE);
                pirBtn.setVisibility(View.VISIBLE);
                // Flips whatever selection the button currently shows, so repeated progress binds
                // alternate it.
                pirBtn.setSelected(!pirBtn.isSelected());

                imPirProgress.setVisibility(View.VISIBLE);
                imPirProgress.startAnimation(Utility.getRotateProgressAnimation());
                break;
            }
            // Any other status hides the PIR button, its label and the progress icon.
            default:
            {
                imPirProgress.clearAnimation();
                imPirProgress.setVisibility(View.GONE);

                pirTv.setVisibility(View.GONE);
                pirBtn.setVisibility(View.GONE);
            }
        }
    }

    private void setDLBatteryView(CameraItem data)
    {
        // A negative percentage hides both the chargeable row and the dry-battery icon. Zero or
        // above shows one of them.
        if (data.batteryPercentage < 0)
        {
            mLlBattery.setVisibility(View.GONE);
            llDryBatteryImage.setVisibility(View.GONE);
        }
        else
        {
            if (data.isChargeableBattery)
            {
                // The status picks the charging-source icon and whether the gauge animates. An
                // unlisted status leaves both as last bound.
                switch (data.batteryStatus)
                {
                    case CameraItem.BATTERY_DISPLAY_HIDE:
                        batteryStatus.setVisibility(View.GONE);
                        DLBatteryView.stopChargingAnimation();
                        break;
                    case CameraItem.BATTERY_DISPLAY_ADAPTER_IDLE:
                        batteryStatus.setVisibility(View.VISIBLE);
                        batteryStatus.setImageResource(R.drawable.go_devicelist_adapter);
                        DLBatteryView.stopChargingAnimation();
                        break;
                    case CameraItem.BATTERY_DISPLAY_SOLAR_IDLE:
                        batteryStatus.setVisibility(View.VISIBLE);
                        batteryStatus.setImageResource(R.drawable.go_devicelist_solar);
                        DLBatteryView.stopChargingAnimation();
                        break;
                    case CameraItem.BATTERY_DISPLAY_ADAPTER_CHARGING:
                        batteryStatus.setVisibility(View.VISIBLE);
                        batteryStatus.setImageResource(R.drawable.go_devicelist_adapter_ing);
                        DLBatteryView.startChargeAnimation();
                        break;
                    case CameraItem.BATTERY_DISPLAY_SOLAR_CHARGING:
                        batteryStatus.setVisibility(View.VISIBLE);
                        batteryStatus.setImageResource(R.drawable.go_devicelist_solar_ing);
                        DLBatteryView.startChargeAnimation();
                        break;
                    default:
                        break;
                }
                // The gauge is made visible and given the percentage in every chargeable case,
                // whatever the status.
                DLBatteryView.setVisibility(View.VISIBLE);
                DLBatteryView.setBatteryPercentage(data.batteryPercentage);
                llDryBatteryImage.setVisibility(View.GONE);

                // The row's visibility follows the source icon alone: BATTERY_DISPLAY_HIDE sets
                // the icon GONE, so the row is hidden too.
                mLlBattery.setVisibility(batteryStatus.getVisibility() == View.GONE && batteryStatus.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
            }
            else
            {
                // A non-chargeable battery shows only the dry-battery icon, picking the low or
                // enough image from isBatteryLowPower.
                mLlBattery.setVisibility(View.GONE);

                boolean isLowBattery = data.isBatteryLowPower;
                dryBatteryImage.setImageResource(isLowBattery ? R.drawable.device_list_dry_battery_low_power :
                        R.drawable.device_list_dry_battery_enough_power);
                llDryBatteryImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shared by the full bind and the CONNECT_STATUS payload; all the work is in setConnectStatus.
     */
    private void setSubtitle(CameraItem data)
    {
        setConnectStatus(data);
    }

    private void initView()
    {
        imSnapProgress = (ImageView) getView(R.id.im_snapshot_progress);
        title = (TextView) getView(R.id.recycle_item_title);
        snapShot = (ImageView) getView(R.id.camera_snapshot);
        onlineStatus = (TextView) getView(R.id.recycle_item_subtitle);

        batteryStatus = (ImageView) getView(R.id.recycle_item_battery_status);
        pirBtn = getView(R.id.recycle_item_pir_status);
        pirTv = getView(R.id.pir_tv);
        settingBtn = getView(R.id.recycle_item_config);
        DLBatteryView = (DLBatteryView) getView(R.id.recycle_item_battery);
        container = getView(R.id.rv_header);
        dryBatteryImage = (ImageView) getView(R.id.dry_battery_img);
        imPirProgress = getView(R.id.im_progress_pir);
        llDryBatteryImage = getView(R.id.ll_dry_battery);
        mLlBattery = (LinearLayout) getView(R.id.ll_battery);

        mEditName = getView(R.id.im_edit_device);
        mTvConfig = getView(R.id.tv_config);

    }

    /**
     * Taps are dropped while no listener is set. A snapshot tap passes the container view, not the
     * image, to onPlayBtnClick.
     */
    @Override
    public void onClick(View v)
    {
        if (listener != null)
        {
            if (v == settingBtn)
            {
                listener.onSettingClick(v);
            }
            else if (v == pirBtn)
            {
                listener.onPirButtonClick(v);
            }
            else if (v == snapShot)
            {
                listener.onPlayBtnClick(container);
            }
            else if (v == mEditName) {
                listener.onEditNameClick(v);
            }
        }
    }

    /**
     * Stops the spinner if it was ever created; end() jumps the animation to its final rotation.
     */
    @Override
    public void endAnimation() {
        if (null != objectAnimator) {
            objectAnimator.end();
        }
    }
}
