/*
 * Reuses the single-choice list for the FTP transmission mode, with one row for each of modes 0 to
 * 2, and keeps eTransportMode as the selected row's index.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;

import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteNormalItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class ChooseTransModeFragment extends ChooseFileTypeFragment {

    @Override
    protected String getTitle() {
        return Utility.getResString(R.string.ftp_upload_settings_page_transmission_type);
    }

    @Override
    protected List<Viewable> getListItems() {
        ArrayList<Viewable> items = new ArrayList<>();
        // All three rows are always added in order, so a mode value is also its row position;
        // onItemEvent depends on this.
        for (int i = 0; i < 3; i++) {
            items.add(new RemoteNormalItem(FTPSettingFragment.getTransModeText(i), i == 2,
                    mDevice.getFtpConfigBean().eTransportMode == i, i));
        }
        return items;
    }

    @Override
    public void onItemEvent(String tag, boolean switchValue, Bundle data) {
        int lastIndex = mDevice.getFtpConfigBean().eTransportMode;
        int index = Integer.valueOf(tag);

        if (index != lastIndex) {
            // Uses the stored mode as the list position to uncheck the previous row.
            RemoteNormalItem lastItem = (RemoteNormalItem) mRecyclerAdapter.getData().get(lastIndex);
            lastItem.setChecked(false);
            mRecyclerAdapter.setItem(lastIndex, lastItem);
            refreshValue(Integer.valueOf(tag));
        }
    }

    @Override
    protected void refreshValue(Integer value) {
        // Writes only the bean; the new row's checked state is not set here.
        mDevice.getFtpConfigBean().eTransportMode = value;
    }
}
