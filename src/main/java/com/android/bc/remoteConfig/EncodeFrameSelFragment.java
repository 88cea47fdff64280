/*
 * Shows the frame rates allowed for the channel's currently selected stream and stores the one the
 * user taps into that stream's encode config. iniData reads the active stream from the channel's
 * EncodeCurrentSel, gets the allowed rates from getFrameRateList, turns them into list labels and
 * highlights the rate already set. listItemClick looks up the same rate list again, so the tapped
 * position maps to the entry that was shown. It writes that rate into the matching sub, main or
 * extends config and then returns to the previous fragment through leftClick and onBackPressed.
 */
package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.devicemanager.ChannelRemoteManager;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Frame Rate list choose page Fragment
 */
public class EncodeFrameSelFragment extends RemotePositionSelBaseFragment implements RemotePositionSelPage.IPositionPageDelegate {
    private static final String TAG = "EncodeFrameSelFragment";

    @Override
    public void initViews() {
        super.initViews();
        // Registers this fragment as the page delegate, so the page's listItemClick and leftClick
        // callbacks are handled here.
        mPage.setDelegate(this);
    }

    /**
     * init data then show on screen
     */
    @Override
    public void iniData() {
        // Each early return below leaves the page list as it was, because refreshListData is
        // reached only at the end of the method.
        mSelectChannel = getEditChannel();
        if (null == mSelectChannel) {
            Log.e(TAG, "(StreamTypeSelFragment) --- is null");
            return;
        }

        if (null == mStringList) {
            Log.e(TAG, "(iniData) --- is null");
            return;
        }

        mPage.getNavigationBar().setTitle(R.string.encode_frame_rate_page_titile);
        if (null == mSelectChannel.getChannelRemoteManager()) {
            Log.e(TAG, "(iniData) --- mSelChannel.getChannelRemoteManager() is null");
            return;
        }

        EncodeCurrentSel encodeSel = mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel();
        if (null == encodeSel) {
            Log.e(TAG, "(iniData) --- encodeSel is null");
            return;
        }

        // Per the branch comments, 0 is the sub stream, 2 the main stream and 1 the extends
        // stream; any other value skips every branch, so an empty list is shown.
        int streamSel = encodeSel.getStreamSel();
        long frameRateSel = 0;
        // Cleared before rebuilding so that a repeated iniData call does not add the labels twice.
        mStringList.clear();
        // for sub stream
        if (0 == streamSel) {
            // "null == encodeSel.getSubEncodeSel().getEncodeCFG()" will cause some trouble !!! So we will check two items
            if (null == encodeSel.getSubEncodeSel() || null == encodeSel.getSubEncodeSel().getEncodeCFG()) {
                Log.e(TAG, "(iniData) --- null == encodeSel.getSubEncodeSel() or null == encodeSel.getSubEncodeSel().getEncodeCFG() is null");
                return;
            }

            frameRateSel = encodeSel.getSubEncodeSel().getEncodeCFG().getFrameRate();
            // For example, allowed rates [5, 10, 15] with a current rate of 10 give the labels
            // "5", "10", "15" and mSelIndex 1.
            ArrayList<Long> frameList = getFrameRateList();
            for (int i = 0 ; i < frameList.size() ; i++ ) {
                mStringList.add(i, "" + String.valueOf(frameList.get(i)));
                // The Long from the list is unboxed, so the match is by value; mSelIndex is not
                // reset in this method and keeps its earlier value when no rate matches.
                if (frameRateSel == frameList.get(i)) {
                    mSelIndex = i;
                }
            }
        // for main stream
        } else if (2 == streamSel) {
            if (null == encodeSel.getMainEncodeSel() || null == encodeSel.getMainEncodeSel().getEncodeCFG()) {
                Log.e(TAG, "(iniData) --- null == encodeSel.getMainEncodeSel() or null == encodeSel.getMainEncodeSel().getEncodeCFG()");
                return;
            }

            frameRateSel = encodeSel.getMainEncodeSel().getEncodeCFG().getFrameRate();
            ArrayList<Long> frameList = getFrameRateList();
            for (int i = 0 ; i < frameList.size() ; i++ ) {
                mStringList.add(i, "" + String.valueOf(frameList.get(i)));
                if (frameRateSel == frameList.get(i)) {
                    mSelIndex = i;
                }
            }
        // for extends stream
        }else if (1 == streamSel) {
            if (null == encodeSel.getExtendsEncodeSel() || null == encodeSel.getExtendsEncodeSel().getEncodeCFG()) {
                Log.e(TAG, "(iniData) --- null == encodeSel.getExtendsEncodeSel() or null == encodeSel.getExtendsEncodeSel().getEncodeCFG() is null");
                return;
            }

            frameRateSel = encodeSel.getExtendsEncodeSel().getEncodeCFG().getFrameRate();
            ArrayList<Long> frameList = getFrameRateList();
            for (int i = 0 ; i < frameList.size() ; i++ ) {
                mStringList.add(i, "" + String.valueOf(frameList.get(i)));
                if (frameRateSel == frameList.get(i)) {
                    mSelIndex = i;
                }
            }
        }

        // Hands the labels and highlight index to the page, which draws the list.
        mPage.refreshListData(mStringList, mSelIndex);
    }

    /**
     * get frame rate list
     * @return frame rate list of the selected stream, empty if it is unavailable
     */
    public ArrayList<Long> getFrameRateList() {
        // Returns the frame rate list of the matching profile for the active stream, and a new
        // empty list whenever the channel, the profile, the stream's profile or a known stream
        // value is missing.
        ArrayList<Long> frameList = null;

        if (null == getEditChannel()) {
            frameList = new ArrayList<Long>();
            return frameList;
        }

        ChannelRemoteManager channelRemoteManager = getEditChannel().getChannelRemoteManager();
        // Utility.getCurAbility picks the profile from the channel's encode profiles using the
        // current encode selection, and its result is the source of every rate list here.
        EncodeProfile curEncodeProfile = Utility.getCurAbility(getEditChannel().getEncodeProfiles(), channelRemoteManager.getEncodeCurrentSel());
        if (null == curEncodeProfile) {
            frameList = new ArrayList<Long>();
            return frameList;
        }

        EncodeCurrentSel encodeSel = getEditChannel().getChannelRemoteManager().getEncodeCurrentSel();
        int streamSel = encodeSel.getStreamSel();
        if (null == curEncodeProfile) {
            frameList = new ArrayList<Long>();
            return frameList;
        }
        // Uses the same stream numbering as iniData, so the list returned here matches the config
        // branch that iniData reads.
        if (2 == streamSel) {
            if (null == curEncodeProfile.getMainProfile()) {
                Log.e(TAG, "(getFrameRateList) --- curEncodeProfile.getMainProfile() is null");
                frameList = new ArrayList<Long>();
                return frameList;
            }
            frameList = curEncodeProfile.getMainProfile().getFrameRateArrayList();
        } else if (0 == streamSel) {
            if (null == curEncodeProfile.getSubProfile()) {
                Log.e(TAG, "(getFrameRateList) --- curEncodeProfile.getSubProfile() is null");
                frameList = new ArrayList<Long>();
                return frameList;
            }
            frameList = curEncodeProfile.getSubProfile().getFrameRateArrayList();
        } else if (1 == streamSel) {
            if (null == curEncodeProfile.getExtendsProfile()) {
                Log.e(TAG, "(getFrameRateList) --- curEncodeProfile.getExtendsProfile() is null");
                frameList = new ArrayList<Long>();
                return frameList;
            }
            frameList = curEncodeProfile.getExtendsProfile().getFrameRateArrayList();
        }else {
            frameList = new ArrayList<Long>();
            return frameList;
        }

        return frameList;
    }

    @Override
    public void leftClick() {
        // The left navigation click is treated the same as a back press.
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Leaves for the previous fragment first and then lets the base class report whether the
        // back press was handled.
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * change the frame rate
     */
    @Override
    public void listItemClick(View v, int position) {
        // Moves the highlight to the tapped row before the value is stored.
        mPage.refreshSel(position);
        EncodeCurrentSel encodeSel = mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel();
        ChannelRemoteManager channelRemoteManager = mSelectChannel.getChannelRemoteManager();
        // Repeats the profile lookup made by getFrameRateList, so position indexes the same list
        // the labels came from.
        EncodeProfile currentAbility = Utility.getCurAbility(mSelectChannel.getEncodeProfiles(), channelRemoteManager.getEncodeCurrentSel());
        int streamSel = encodeSel.getStreamSel();
        // for sub stream
        if (0 == streamSel) {
            ArrayList<Long> subFrameProfiles = currentAbility.getSubProfile().getFrameRateArrayList();
            // The rate is written only when Utility.isInList accepts position for the list size;
            // otherwise the config keeps its old rate.
            if (Utility.isInList(position, subFrameProfiles.size())) {
                encodeSel.getSubEncodeSel().getEncodeCFG().setFrameRate(subFrameProfiles.get(position));
            }
        // for main stream
        } else if (2 == streamSel) {
            ArrayList<Long> mainFrameProfiles = currentAbility.getMainProfile().getFrameRateArrayList();
            if (Utility.isInList(position, mainFrameProfiles.size())) {
                encodeSel.getMainEncodeSel().getEncodeCFG().setFrameRate(mainFrameProfiles.get(position));
            }
        // for extends stream
        }else if (1 == streamSel) {
            ArrayList<Long> extendsFrameProfiles = currentAbility.getExtendsProfile().getFrameRateArrayList();
            if (Utility.isInList(position, extendsFrameProfiles.size())) {
                encodeSel.getExtendsEncodeSel().getEncodeCFG().setFrameRate(extendsFrameProfiles.get(position));
            }
        }
        // Closes the page after every tap, whether or not a rate was stored.
        leftClick();
    }
}
