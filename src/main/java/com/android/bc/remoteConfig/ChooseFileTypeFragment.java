/*
 * Shows the FTP upload content types a device supports as a single-choice list and writes the
 * chosen one into the device's FTP config bean. The device comes from GlobalAppManager's edit
 * device when the view is created; getListItems builds rows checked against the current
 * iStreamType, and a row tap goes to onItemEvent, which unchecks the old row and calls
 * refreshValue. Subclasses reuse this flow by overriding getTitle, getListItems, onItemEvent and
 * refreshValue.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.RemoteNormalItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter reports row taps back to this fragment through onItemEvent.
 */
public class ChooseFileTypeFragment extends BCFragment implements BCRemoteRecyclerAdapter.OnItemEventListener {
    private RecyclerView mRecycler;
    protected BCRemoteRecyclerAdapter mRecyclerAdapter;
    private BCNavigationBar mNav;
    /**
     * Maps each listed type number to its row so the previously checked row can be found and
     * unchecked; it holds only the types actually shown.
     */
    protected HashMap<Integer, Viewable> mItemMap = new HashMap<>();
    /**
     * Shared with subclasses; every read and write of upload settings goes through this device's
     * FTP config bean.
     */
    protected Device mDevice;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.choose_file_type_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNav = view.findViewById(R.id.nav);
        mRecycler = view.findViewById(R.id.recycler);

        mNav = (BCNavigationBar) view.findViewById(R.id.nav);
        // The device must be fetched before getTitle and getListItems run, because both read its
        // config.
        mDevice = GlobalAppManager.getInstance().getEditDevice();

        mNav.setTitle(getTitle());
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        });

        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows are built once, when the view is created; later changes update the same row objects
        // and then notify the adapter.
        mRecyclerAdapter = new BCRemoteRecyclerAdapter(getListItems());
        mRecycler.setAdapter(mRecyclerAdapter);
        mRecyclerAdapter.setOnItemEventListener(this);
    }

    protected String getTitle() {
        return Utility.getResString(R.string.ftp_upload_settings_page_upload_content);
    }

    /**
     * Adds one row per supported type, with the type number as its tag and a row checked when it
     * equals iStreamType.
     */
    protected List<Viewable> getListItems() {
        ArrayList<Viewable> items = new ArrayList<>();

        // Devices that support FTP pictures use types 0 to 3; others use types 4 to 6.
        if(mDevice.isDeviceSupportFTPPictureFromSDK()) {
            for (int i = 0; i < 4; i++) {
                // Types 1 and 5 appear only with substream support, and types 2 and 6 only with
                // extension support. Example: a picture-capable device with neither gets rows 0
                // and 3.
                if (i == 1) {
                    if (mDevice.isDeviceSupportFTPSubstreamFromSDK()) {
                        RemoteNormalItem item = new RemoteNormalItem(FTPSettingFragment.getFileTypeText(i), false,
                                i == mDevice.getFtpConfigBean().iStreamType, i);
                        mItemMap.put(i, item);
                        items.add(item);
                    }
                } else if (i == 2) {
                    if (mDevice.isDeviceSupportFTPExtentionFromSDK()) {
                        RemoteNormalItem item = new RemoteNormalItem(FTPSettingFragment.getFileTypeText(i), false,
                                i == mDevice.getFtpConfigBean().iStreamType, i);
                        mItemMap.put(i, item);
                        items.add(item);
                    }
                } else {
                    RemoteNormalItem item = new RemoteNormalItem(FTPSettingFragment.getFileTypeText(i), false,
                            i == mDevice.getFtpConfigBean().iStreamType, i);
                    mItemMap.put(i, item);
                    items.add(item);
                }
            }
        } else {
            for (int i = 4; i <= 6; i++) {
                if (i == 5) {
                    if (mDevice.isDeviceSupportFTPSubstreamFromSDK()) {
                        RemoteNormalItem item = new RemoteNormalItem(FTPSettingFragment.getFileTypeText(i), false,
                                i == mDevice.getFtpConfigBean().iStreamType, i);
                        mItemMap.put(i, item);
                        items.add(item);
                    }
                } else if (i == 6) {
                    if (mDevice.isDeviceSupportFTPExtentionFromSDK()) {
                        RemoteNormalItem item = new RemoteNormalItem(FTPSettingFragment.getFileTypeText(i), false,
                                i == mDevice.getFtpConfigBean().iStreamType, i);
                        mItemMap.put(i, item);
                        items.add(item);
                    }
                } else {
                    RemoteNormalItem item = new RemoteNormalItem(FTPSettingFragment.getFileTypeText(i), false,
                            i == mDevice.getFtpConfigBean().iStreamType, i);
                    mItemMap.put(i, item);
                    items.add(item);
                }
            }
        }

        // Marks the last row present, whichever type it is, for a full bottom line; an empty list
        // is skipped.
        if(items.size() > 0) {
            RemoteNormalItem last = (RemoteNormalItem) items.get(items.size() - 1);
            last.setBottomLineFill(true);
        }

        return items;
    }

    /**
     * The tag is parsed as a type number; tapping the row that is already selected changes
     * nothing.
     */
    @Override
    public void onItemEvent(String tag, boolean switchValue, Bundle data) {
        int lastType = mDevice.getFtpConfigBean().iStreamType;
        int type = Integer.parseInt(tag);
        if (type != lastType) {
            // The old type may not be in the map, so the null check avoids unchecking a row that
            // is not shown.
            RemoteNormalItem lastItem = (RemoteNormalItem) mItemMap.get(lastType);
            if (lastItem != null) {
                lastItem.setChecked(false);
            }
            refreshValue(type);
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes the new type to the bean and checks its row; the caller refreshes the adapter.
     */
    protected void refreshValue(Integer value) {
        mDevice.getFtpConfigBean().iStreamType = value;
        ((RemoteNormalItem) mItemMap.get(value)).setChecked(true);
    }
}
