/*
 * Binds a BaseDeviceItem card showing the device name, its connection state, a storage usage bar
 * and a bound-camera count. When the device is open, bindViewData sums the HDD capacity and free
 * space, scaled by 1024 into bytes. It also reads the binding-list size and the channel count, and
 * refreshBaseCard then turns these into a percentage, unit-formatted text and "bound/total". Any
 * other state shows the state string in frState, and the storage fields and config listener are
 * not touched. Clicks on the card body go to the item listener's play callback, and the config
 * icon goes to its setting callback.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.BaseDeviceItem;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

import java.math.BigDecimal;

public class BaseDeviceHolder extends AbsViewHolder<BaseDeviceItem> implements View.OnClickListener{
    private RelativeLayout rvHeader;
    private LinearLayout llExist;
    private TextView baseName;
    private ImageView recycleItemConfig;
    private TextView baseCardCameraNumber;
    private ProgressBar baseCardStorage;
    private TextView storageTextView;

    /**
     * Byte totals written by bindViewData and read by refreshBaseCard. They persist on the holder
     * between binds.
     */
    private long mBaseCapacity;
    private long mBaseFreeSpace;
    private long mBaseUsedspace;
    private static final long KbToB = 1024;
    private static final long MbToB = 1024 * 1024;
    /**
     * 1024 * 1024 * 1024 = 1,073,741,824, which still fits in int arithmetic before it is stored
     * as a long.
     */
    private static final long GbToB = 1024 * 1024 * 1024;

    /**
     * -1 means unknown and is shown as "-" in the camera count.
     */
    private int hadBindNumber = -1;
    private int totalNumber = -1;

    private final TextView tvState;
    private final View frState;

    private final View llContain;
    private BaseDeviceItem mData;

    public BaseDeviceHolder(View view) {
        super(view);
        rvHeader = (RelativeLayout) view.findViewById(R.id.rv_header);
        llExist = (LinearLayout) view.findViewById(R.id.ll_exist);
        baseName = (TextView) view.findViewById(R.id.base_name);
        recycleItemConfig = (ImageView) view.findViewById(R.id.recycle_item_config);
        baseCardCameraNumber = (TextView) view.findViewById(R.id.base_card_camera_number);
        baseCardStorage = (ProgressBar) view.findViewById(R.id.base_card_storage);
        storageTextView = (TextView) view.findViewById(R.id.storage_Textview);
        frState = view.findViewById(R.id.fr_state);
        tvState = (TextView) view.findViewById(R.id.tv_state);
        llContain = view.findViewById(R.id.ll_contain);
    }

    @Override
    public void bindViewData(final BaseDeviceItem data) {
        mData = data;
        // INVISIBLE keeps the marker's layout space, so rows with and without the mark line up.
        llExist.setVisibility(data.needMarkExist?View.VISIBLE:View.INVISIBLE);
        final Device baseDevice = data.getDevice();
        // set base name
        baseName.setText(baseDevice.getDeviceName());
        llContain.setOnClickListener(this);
        // show the device state unless it is open
        if (baseDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            frState.setVisibility(View.VISIBLE);
            tvState.setText(baseDevice.getDeviceState().getStateString());
        } else {
            frState.setVisibility(View.GONE);
            // Resetting before the loop stops totals from a previous bind accumulating on a
            // recycled holder.
            mBaseCapacity = 0;
            mBaseFreeSpace = 0;
            hadBindNumber = -1;
            totalNumber = -1;
            if (baseDevice.getHDDList()!=null){
                for (int i = 0; i < baseDevice.getHDDList().size(); i++) {
                    // Each HDD value is multiplied by 1024, so it is read as KB and totals are
                    // kept in bytes. For example, 1,048,576 KB becomes 1,073,741,824 bytes, shown
                    // as 1.0GB.
                    mBaseCapacity += baseDevice.getHDDList().get(i).getHDDCapacity() * KbToB;
                    mBaseFreeSpace += baseDevice.getHDDList().get(i).getHDDFreeSpace() * KbToB;
                }
            }

            mBaseUsedspace = mBaseCapacity - mBaseFreeSpace;
            // judge mBasebindInfo if is null or not
            BaseBindInfoList afterLoadBaseBindInfo = baseDevice.getBasebindInfo();
            if (afterLoadBaseBindInfo != null) {
                // If the bind info is null, both counts stay -1 and the card shows "-/-";
                // otherwise the bound count is the binding-list size and the total is the channel
                // count.
                hadBindNumber = afterLoadBaseBindInfo.getBindingList().size();
                totalNumber = baseDevice.getChannelCount();
            }
            refreshBaseCard();
            recycleItemConfig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads mData at click time, so the item from the latest bind receives the
                    // click.
                    mData.listener.onSettingButtonClick(v);
                }
            });
        }
    }

    public void refreshBaseCard() {
        String conpany1 = judgeCompany(mBaseUsedspace);
        String conpany2 = judgeCompany(mBaseCapacity);
        double usedSpace = companyChange(mBaseUsedspace);
        double capacity = companyChange(mBaseCapacity);
        if (mBaseCapacity != 0) {
            storageTextView.setVisibility(View.VISIBLE);
            // The percentage is truncated. For example, 3 GiB used of 8 GiB gives 37.5, shown as
            // 37.
            int ratio = (int) ((double) mBaseUsedspace / mBaseCapacity * 100);
            baseCardStorage.setProgress(ratio);
        } else {
            baseCardStorage.setProgress(0);
            storageTextView.setVisibility(View.INVISIBLE);
        }
        // The text is also set when capacity is 0, but it is invisible then.
        storageTextView.setText(usedSpace + conpany1 + "/" + capacity + conpany2);

        setCameraNumberTv();
    }

    public void setCameraNumberTv() {
        // The four conditions are mutually exclusive, so exactly one sets the text. For example, 2
        // bound of 4 channels gives "2/4", and unknown bound of 4 gives "-/4".
        if (hadBindNumber == -1 && totalNumber == -1) {
            baseCardCameraNumber.setText("-/-");
        }
        if (hadBindNumber == -1 && totalNumber != -1) {
            baseCardCameraNumber.setText("-/" + totalNumber);
        }
        if (hadBindNumber != -1 && totalNumber == -1) {
            baseCardCameraNumber.setText(hadBindNumber + "/-");
        }
        if (hadBindNumber != -1 && totalNumber != -1) {
            baseCardCameraNumber.setText(hadBindNumber + "/" + totalNumber);
        }
    }

    /**
     * The unit follows the byte count: below 1,048,576 it is KB (even under 1024 bytes), below
     * 1,073,741,824 it is MB, otherwise GB.
     */
    private String judgeCompany(long used) {
        if (used < MbToB) {
            return "KB";
        } else if (used < GbToB) {
            return "MB";
        }

        return "GB";
    }

    /**
     * Divides by the unit judgeCompany would pick and truncates to one decimal with ROUND_DOWN.
     * For example, 1,500,000,000 bytes / 1,073,741,824 = 1.397, giving 1.3 (GB), and 500 bytes
     * gives 0.4 (KB).
     */
    private double companyChange(long used) {
        double usedResult;
        if (used < MbToB) {
            usedResult = ((double) used / KbToB);
            BigDecimal b = new BigDecimal(usedResult);
            usedResult = b.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
        } else if (used < GbToB) {
            usedResult = ((double) used / MbToB);
            BigDecimal b = new BigDecimal(usedResult);
            usedResult = b.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
        } else {
            usedResult = ((double) used / GbToB);
            BigDecimal b = new BigDecimal(usedResult);
            usedResult = b.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
        }

        return usedResult;
    }

    @Override
    public void bindViewData(BaseDeviceItem baseDeviceItem, Payload payload) {
    }

    @Override
    public void onViewDetachedFromWindow(BaseDeviceItem baseDeviceItem) {
    }

    @Override
    public void onClick(View v) {
        // The listener comes from the last bound item; a click before any bind would find mData
        // null.
        mData.listener.onPlayButtonClick(v);
    }
}
