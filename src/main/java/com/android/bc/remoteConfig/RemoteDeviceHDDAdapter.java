/*
 * Feeds the storage entries of the currently selected global device into HddInfoConfigItem rows.
 * The adapter keeps no list of its own: every call reads the device again from GlobalAppManager,
 * so counts and rows follow whatever that device's lists hold at that moment. For base-station
 * devices, getCount and applyData choose between hard disks and SD cards, and show SD cards only
 * when no other storage exists. Row clicks go through HddSelClickListener, which turns the clicked
 * HDDInfo back into its index in the full HDD list and hands that index to the OnFormatClick
 * callback.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class RemoteDeviceHDDAdapter extends BaseAdapter {

    private static final String TAG = "RemoteDeviceHDDAdapter";

    private static final int NORMAL_ITEM_TYPE = 0;
    private static final int ITEM_TYPE_NUM = 2;

    private Context mContext;

    private OnFormatClick mOnFormatClick;

    public RemoteDeviceHDDAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        Device tmpdevice = getTmpDevice();
        int count = 0;

        if (tmpdevice != null && tmpdevice.getHDDList() != null) {
            // For a base station, SD cards and other disks are counted separately. With 2 disks
            // and 1 SD card the count is 2; with 0 disks and 1 SD card it falls back to 1.
            if (tmpdevice.getIsBaseStationDevice()) {
                int s = 0;
                for (HDDInfo hddInfo : tmpdevice.getHDDList()) {
                    // storage type 2 is an SD card
                    if (2 == hddInfo.getStorageType()) {
                        s++;
                    } else {
                        count++;
                    }
                }
                count = count <= 0 ? s : count;
            } else {
                // Devices that are not base stations show every entry in the HDD list, SD cards
                // included.
                count = tmpdevice.getHDDList().size();
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        Device tmdeviceList = getTmpDevice();
        if (tmdeviceList != null && tmdeviceList.getDeviceRemoteManager() != null && tmdeviceList.getHDDList() != null) {
            return tmdeviceList.getHDDList().get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return RemoteDeviceHDDAdapter.NORMAL_ITEM_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return RemoteDeviceHDDAdapter.ITEM_TYPE_NUM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused as they are. applyData overwrites the label, sizes and click listener on
        // each bind, but leaves the previous data in place when no HDDInfo is found for the
        // position.
        if (convertView == null) {
            convertView = new HddInfoConfigItem(mContext);
        }

        applyData(position, (HddInfoConfigItem) convertView);
        return convertView;
    }

    private void applyData(int pos, HddInfoConfigItem item) {

        HddInfoConfigItem.HddItemData data = new HddInfoConfigItem.HddItemData();

        Device tmdeviceList = getTmpDevice();
        {
            if (tmdeviceList != null) {
                HDDInfo hddInfo = null;

                // Mirrors the choice in getCount: disks come first, and SD cards are used only
                // when the disk-only list is empty. Position is therefore an index into whichever
                // list is shown.
                if (tmdeviceList.getIsBaseStationDevice()) {
                    if (tmdeviceList.getOnlyHddList().size() > 0) {
                        hddInfo = tmdeviceList.getOnlyHddList().get(pos);
                    } else if (tmdeviceList.getOnlySdCardList().size() > 0) {
                        hddInfo = tmdeviceList.getOnlySdCardList().get(pos);
                    }
                } else {
                    ArrayList<HDDInfo> deviceHddList = tmdeviceList.getHDDList();
                    hddInfo = deviceHddList.get(pos);
                }

                if (hddInfo != null) {
                    data.shouldFormat = hddInfo.getIsShouldFormat();
                    item.onSelClickListener(new HddSelClickListener(hddInfo));

                    boolean isIPC = tmdeviceList.getIsIPCDevice();
                    // IPC devices and storage type 2 entries get the fixed SD card label. Every
                    // other entry gets the HDD label followed by the drive's own label in
                    // brackets.
                    if (isIPC || hddInfo.getStorageType() == 2) {
                        data.name = Utility.getResString(R.string.remote_config_page_storage_section_sdcard_item_label);
                    } else {
                        data.name = mContext.getResources().getString(R.string.hdd_config_page_label)
                                + "(" + hddInfo.getHDDLabel() + ")";
                    }

                    // Compares the device's formatting index with the position in the shown list,
                    // so at most one row is marked as formatting.
                    data.isFormatting = tmdeviceList.getHddFormattingIndex() == pos;
                    data.showTopPanel = true;
                    data.capacity = hddInfo.getHDDCapacity();
                    data.free = hddInfo.getHDDFreeSpace();

                    item.setData(data);
                }
            }
        }
    }

    /**
     * Keeps the HDDInfo the row was bound to. A click then reports that entry's place in the full
     * HDD list rather than the row position; the two differ for base stations, which show only
     * disks or only SD cards.
     */
    private class HddSelClickListener implements View.OnClickListener {

        private HDDInfo hddInfo = null;

        public HddSelClickListener(HDDInfo hddInfo1) {
            super();
            this.hddInfo = hddInfo1;
        }

        @Override
        public void onClick(View v) {
            // The device is looked up at click time, so the index reflects the list as it is then.
            // indexOf gives -1 if the entry is no longer in it.
            ArrayList<HDDInfo> deviceHddList = getTmpDevice().getHDDList();
            if (mOnFormatClick != null && deviceHddList != null) {
                mOnFormatClick.onFormatClick(deviceHddList.indexOf(hddInfo), v);
            }
        }
    }

    /**
     * Every adapter method goes through this. Changing the current global device therefore changes
     * what the list shows on its next refresh.
     */
    public Device getTmpDevice() {
        return GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    public void setOnFormatClick(OnFormatClick onFormatClick) {
        mOnFormatClick = onFormatClick;
    }

    /**
     * Callback for row clicks. orderInDeviceHddList indexes the device's full HDD list, or is -1
     * when the entry was not found.
     */
    interface OnFormatClick {
        void onFormatClick(int orderInDeviceHddList, View v);
    }
}
