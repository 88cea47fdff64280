/*
 * Lets the user pick where a channel's name or date overlay is placed, out of six positions with
 * one optionally left out. iniData reads the mode and the excluded index from the arguments, fills
 * mStringList with the position strings and selects the one currently in OSDData. A tap maps the
 * chosen string back to its index, writes it into the edit channel's OSDData and leaves the page.
 */
package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelRemoteManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;

public class OSDShowPositionSelFragment extends RemotePositionSelBaseFragment
        implements RemotePositionSelPage.IPositionPageDelegate {

    private static final String TAG = "OSDShowPositionSelFragment";

    /**
     * 不显示在列表中的位置
     */
    private int mExludePostion = 6;
    public final static String EXCLUDE_POSITON = "EXCLUDE_POSITON";

    /**
     * 名称显示模式
     */
    public final static int SHOW_NAME_MODE = 0;

    /**
     * 日期显示模式
     */
    public final static int SHOW_DATE_MODE = 1;

    @Override
    public void initViews() {
        super.initViews();
        mPage.setDelegate(this);
    }

    @Override
    public void iniData() {
        try {
            // Without arguments the exception falls back to name mode, and mExludePostion keeps
            // its value. A missing mode key reads as 0, which is also name mode.
            mPositionMode = getArguments().getInt("KEY_POSITION_MODE");
            mExludePostion = getArguments().getInt(EXCLUDE_POSITON, 6);
        } catch (Exception e) {
            mPositionMode = SHOW_NAME_MODE;
            e.printStackTrace();
        }

        mSelectChannel = GlobalAppManager.getInstance().getEditChannel();
        if (null == mSelectChannel) {
            Log.e(TAG, "(iniData) --- mSelChannel is null");
            return;
        }

        if (null == mStringList) {
            Log.e(TAG, "(iniData) --- is null");
            return;
        }

        mStringList.clear();

        // Once a position is skipped, list index and position index differ: excluding 2 puts
        // position 3 at list index 2. That is why lookups go through the strings.
        for (int i = 0; i < 6; i++) {
            if (i == mExludePostion) {
                continue;
            }

            String itemString = ChannelRemoteManager.getPositionString(i);
            mStringList.add(itemString);
        }
        updateViewByMode(mPositionMode);
    }

    /**
     * 更新界面
     *
     * @param positionMode 需要显示的模式
     */
    private void updateViewByMode(int positionMode) {
        int selStringPos = 0;
        int navTitleRes = 0;
        if (null == mSelectChannel.getChannelRemoteManager() ||
                null == mSelectChannel.getChannelRemoteManager().getOSDData()) {
            Log.e(TAG,
                    "(updateViewByMode) ---null == mSelChannel.getChannelRemoteManager() or null == mSelChannel.getChannelRemoteManager().getOSDData()");
            return;
        }

        // An unknown mode leaves the title resource and the selected position at 0.
        switch (positionMode) {
            case SHOW_NAME_MODE:
                selStringPos = mSelectChannel.getChannelRemoteManager().getOSDData().getNamePos();
                navTitleRes = R.string.osd_name_position_page_titile;
                break;
            case SHOW_DATE_MODE:
                selStringPos = mSelectChannel.getChannelRemoteManager().getOSDData().getDatePosition();
                navTitleRes = R.string.osd_date_position_page_titile;
                break;
            default:
                Log.e(TAG, "(updateViewByMode) --- error mode");
                break;
        }

        mPage.getNavigationBar().setTitle(navTitleRes);
        // indexOf gives -1 when the current position is the excluded one.
        mPage.refreshListData(mStringList, mStringList.indexOf(
                ChannelRemoteManager.getPositionString(selStringPos)));
    }

    /**
     * 离开界面的响应函数
     */
    @Override
    public void leftClick() {
        backToFormalFragment(false);
    }

    /**
     * 点击列表项的响应函数
     */
    @Override
    public void listItemClick(View view, int position) {
        Channel glEditChannel = GlobalAppManager.getInstance().getEditChannel();
        if (null == glEditChannel) {
            Log.e(TAG, "(listItemClick)  --- glEditChannel is null");
            return;
        }

        OSDData osdData = glEditChannel.getChannelRemoteManager().getOSDData();

        if (null == osdData) {
            Log.e(TAG, "(listItemClick) --- osdData is null");
            return;
        }

        if (SHOW_NAME_MODE == mPositionMode) {
            // The list index is turned back into a position index through its string before it is
            // stored.
            osdData.setNamePosition(getIndexByName(mStringList.get(position)));
        } else if (SHOW_DATE_MODE == mPositionMode) {
            osdData.setDatePosition(getIndexByName(mStringList.get(position)));
        } else {
            Log.e(TAG, "(listItemClick) --- error mode");
        }

        mPage.refreshSel(position);
        leftClick();
    }

    /**
     * 根据名称获取Int值
     *
     * @param name 名字
     * @return 0-5的int值
     */
    private int getIndexByName(String name) {
        // Returns 0 when no position string matches.
        for (int i = 0; i < 6; i++) {
            String position = ChannelRemoteManager.getPositionString(i);
            if (position.equals(name)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }
}
