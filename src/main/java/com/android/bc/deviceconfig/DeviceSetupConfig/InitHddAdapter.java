/*
 * Shows each HDDInfo in the given list as an InitHddConfigItem row, building a fresh HddItemData
 * from the entry's selection, format flag, label, capacity and free space. Each row's select icon
 * gets a listener that flips isSel on the HDDInfo object itself, so the list passed in is changed
 * in place and its owner reads the selection back from it. Rows report themselves disabled, so
 * selection changes come only from the icon click.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.bc.R;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.util.Utility;

import java.util.List;

public class InitHddAdapter extends BaseAdapter
{
    private static final String TAG = "InitHddAdapter";
    private Context mContext;
    private List<HDDInfo> mHddList;

    /**
     * When true, every row is labelled as an SD card whatever its storage type.
     */
    private final boolean mIsIPC;

    public InitHddAdapter(final Context context, List<HDDInfo> hddList, boolean isIPC)
    {
        mContext = context;
        mHddList = hddList;
        mIsIPC = isIPC;
    }

    @Override
    public int getCount()
    {
        // A null list gives an empty ListView instead of an exception.
        return mHddList == null ? 0 : mHddList.size();
    }

    @Override
    public Object getItem(int i)
    {
        return mHddList == null ? null : mHddList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        // The cast on a recycled view holds because getView only ever creates InitHddConfigItem
        // rows.
        InitHddConfigItem inchView = convertView == null ?
                new InitHddConfigItem(mContext) : (InitHddConfigItem)convertView;
        applyData(i, inchView);
        return inchView;
    }

    private void applyData(final int pos, final InitHddConfigItem inchView)
    {
        // A new data object per bind keeps a recycled row from showing fields left over from the
        // entry it showed before. With a null list the row is not updated at all.
        InitHddConfigItem.HddItemData itemData = new InitHddConfigItem.HddItemData();

        if (mHddList == null)
        {
            Log.e(this.getClass().getName(), "(applyData) --mHddList- is null");
        }
        else
        {
            HDDInfo dHdd = mHddList.get(pos);
            itemData.isSel = dHdd.getIsSel();
            itemData.shouldFormat = dHdd.getIsShouldFormat();
            // The listener is replaced on every bind, so a recycled row toggles the entry at its
            // current position, not an earlier one.
            HddSelClickListener clickListener = new HddSelClickListener(dHdd);
            inchView.onSelClickListener(clickListener);

            // storage type 2 is shown as an SD card
            if (!mIsIPC && dHdd.getStorageType() != 2)
            {
                itemData.name = mContext.getResources().getString(R.string.hdd_config_page_label) + "(" + dHdd.getHDDLabel() + ")";
            }
            else
            {
                itemData.name = Utility.getResString(R.string.remote_config_page_storage_section_sdcard_item_label);
            }

            itemData.capacity = dHdd.getHDDCapacity();
            itemData.free = dHdd.getHDDFreeSpace();
            // Used space is capacity minus free, scaled by 1024 before formatting, the same
            // scaling the row applies to total capacity. For example, capacity 1000 and free 400
            // give used 600, passed as 614400.
            long used = itemData.capacity - itemData.free;
            itemData.usedStr = Utility.convertCapacity(used * 1024);
            inchView.setData(itemData);
        }
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Together with isEnabled, this stops list item clicks, leaving the select icon as the
        // only clickable part of a row.
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }

    private static class HddSelClickListener implements View.OnClickListener
    {

        private HDDInfo hddInfo;

        public HddSelClickListener(HDDInfo dHdd)
        {
            hddInfo = dHdd;
        }

        @Override
        public void onClick(final View view)
        {
            // This flips the flag on the same HDDInfo instance held in the adapter's list, which
            // is how the owning screen sees the choice.
            hddInfo.setIsSel(!hddInfo.getIsSel());
        }
    }

    /**
     * No notifyDataSetChanged is called here, so the caller must trigger a refresh after swapping
     * the list.
     */
    public void setData(List<HDDInfo> hddList)
    {
        mHddList = hddList;
    }
}
