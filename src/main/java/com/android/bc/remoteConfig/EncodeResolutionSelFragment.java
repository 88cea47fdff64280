/*
 * Lists the resolutions allowed for the channel's currently selected stream and applies the one
 * the user taps. iniData gets the resolution profiles for the active stream from
 * Utility.getResolutionsByStream, shows their names and highlights the entry whose ID matches the
 * stream's current resolution. listItemClick stores the tapped resolution ID and then resets frame
 * rate and bit rate to the defaults of the profile that matches the new selection. When the main
 * stream changes, the sub stream resolution is also set to the one paired with it in the channel's
 * encode profiles. After a change is applied it returns to the previous fragment through
 * leftClick.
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
 * show all resolution abilities of the selected stream
 */
public class EncodeResolutionSelFragment extends RemotePositionSelBaseFragment implements RemotePositionSelPage.IPositionPageDelegate {
    private static final String TAG = "EncodeResolutionSelFragment";

    @Override
    public void initViews() {
        super.initViews();
        // Routes the page's listItemClick and leftClick callbacks to this fragment.
        mPage.setDelegate(this);
    }

    /**
     * 获取到资源列表后，找到当前选定的资源的索引.
     */
    @Override
    public void iniData() {
        // The title is set before any null check, so it appears even when the list cannot be
        // filled.
        mPage.getNavigationBar().setTitle(R.string.encode_resolution_page_titile);

        mSelectChannel = getEditChannel();
        if (null == mSelectChannel || null == mSelectChannel.getChannelRemoteManager()) {
            Log.e(TAG, "(iniData) --- null == mSelChannel or null == mSelChannel.getChannelRemoteManager()");
            return;
        }

        EncodeCurrentSel encodeSel = mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel();

        if (null == encodeSel) {
            Log.e(TAG, "(iniData) --- encodeSel is null");
            return;
        }

        if (null == mStringList) {
            Log.e(TAG, "(iniData) --- mStringList is null");
            return;
        }

        int streamSel = encodeSel.getStreamSel();
        mStringList.clear();
        // Reset to 0, so the first entry is highlighted when no resolution ID matches the current
        // one.
        mSelIndex = 0;
        // Without encode profiles the list is left cleared and refreshListData is not called.
        if (null == mSelectChannel.getEncodeProfiles()) {
            Log.e(TAG, "(iniData) --- mSelChannel.getChannelRemoteManager().getEncodeProfiles() is null");
        } else {
            // for sub stream
            if (0 == streamSel) {
                // Utility.getResolutionsByStream picks the resolutions using the encode selection,
                // which holds the stream choice, so each branch makes the same call with the same
                // arguments.
                ArrayList<EncodeProfile.ResolutionProfile> subResoProfiles
                        = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), encodeSel);
                // "null == encodeSel.getSubEncodeSel().getEncodeCFG()" will cause some trouble !!! So we will check two items
                if (null == encodeSel.getSubEncodeSel() || null == encodeSel.getSubEncodeSel().getEncodeCFG()) {
                    Log.e(TAG, "(iniData) --- null == encodeSel.getSubEncodeSel() or null == encodeSel.getSubEncodeSel().getEncodeCFG()");
                    return;
                }

                // The current resolution ID of the sub stream, used to find the entry to
                // highlight.
                int resoSel = encodeSel.getSubEncodeSel().getEncodeCFG().getResolutionID();
                for (int i = 0 ; i < subResoProfiles.size() ; i++ ) {
                    if (null == subResoProfiles.get(i)) {
                        Log.e(TAG, "(iniData) --- subResoProfiles.get(i) is null");
                        // Stops at the first null entry, so only the entries before it are shown.
                        break;
                    }
                    mStringList.add(i, subResoProfiles.get(i).getResolutionName());
                    // For example, resolution IDs [1, 3, 5] with a current ID of 3 highlight index
                    // 1.
                    if ((resoSel == subResoProfiles.get(i).getResolutionID())) {
                        mSelIndex = i;
                    }
                }
            // for main stream
            } else if (2 == streamSel) {
                ArrayList<EncodeProfile.ResolutionProfile> mainResoProfiles
                        = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), encodeSel);
                if (null == encodeSel.getMainEncodeSel() || null == encodeSel.getMainEncodeSel().getEncodeCFG()) {
                    Log.e(TAG, "(iniData) --- null == encodeSel.getMainEncodeSel() or null == encodeSel.getMainEncodeSel().getEncodeCFG()");
                    return;
                }

                int resoSel = encodeSel.getMainEncodeSel().getEncodeCFG().getResolutionID();
                for (int i = 0 ; i < mainResoProfiles.size() ; i++ ) {
                    if (null == mainResoProfiles.get(i)) {
                        Log.e(TAG, "(iniData) --- mainResoProfiles.get(i) is null");
                        break;
                    }
                    mStringList.add(i, mainResoProfiles.get(i).getResolutionName());
                    if ((resoSel == mainResoProfiles.get(i).getResolutionID())) {
                        mSelIndex = i;
                    }
                }
            // for extends stream
            }else if (1 == streamSel) {
                ArrayList<EncodeProfile.ResolutionProfile> extendsResolutionProfiles
                        = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), encodeSel);
                if (null == encodeSel.getExtendsEncodeSel() || null == encodeSel.getExtendsEncodeSel().getEncodeCFG()) {
                    Log.e(TAG, "(iniData) --- null == encodeSel.getMainEncodeSel() or null == encodeSel.getMainEncodeSel().getEncodeCFG()");
                    return;
                }

                int resoSel = encodeSel.getExtendsEncodeSel().getEncodeCFG().getResolutionID();
                for (int i = 0 ; i < extendsResolutionProfiles.size() ; i++ ) {
                    if (null == extendsResolutionProfiles.get(i)) {
                        Log.e(TAG, "(iniData) --- extendsResolutionProfiles.get(i) is null");
                        break;
                    }
                    mStringList.add(i, extendsResolutionProfiles.get(i).getResolutionName());
                    if ((resoSel == extendsResolutionProfiles.get(i).getResolutionID())) {
                        mSelIndex = i;
                    }
                }
            }

            // Reached for any stream value, so an unknown stream shows an empty list with index 0.
            mPage.refreshListData(mStringList, mSelIndex);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Leaves for the previous fragment first and then returns the base class's result.
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    /**
     * set the clicked resolution and reset frame rate and bit rate to the defaults
     * @param v
     * @param position
     */
    @Override
    public void listItemClick(View v, int position) {
        // Moves the highlight to the tapped row before the config is changed.
        mPage.refreshSel(position);
        ChannelRemoteManager channelRemoteManager = mSelectChannel.getChannelRemoteManager();
        EncodeCurrentSel encodeSel = channelRemoteManager.getEncodeCurrentSel();
        int streamSel = encodeSel.getStreamSel();
        // for sub stream
        if (0 == streamSel) {
            ArrayList<EncodeProfile.ResolutionProfile> subResoProfiles
                    = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), encodeSel);

            // position indexes the same list that iniData displayed, and the ID is written only
            // when Utility.isInList accepts it for that list's size.
            if (Utility.isInList(position, subResoProfiles.size())) {
                encodeSel.getSubEncodeSel().getEncodeCFG()
                        .setResolutionID(subResoProfiles.get(position).getResolutionID());
            }

            // set default bit rate and Frame rate
            EncodeProfile curEncodeProfile = Utility.getCurAbility(mSelectChannel.getEncodeProfiles(), channelRemoteManager.getEncodeCurrentSel());
            // The profile was looked up after the new resolution ID was stored, so the selection
            // passed to Utility.getCurAbility already holds it and the defaults come from the
            // profile for the new resolution.
            if (null == curEncodeProfile || null == curEncodeProfile.getSubProfile()) {
                Log.e(TAG, "(listItemClick) --- null == curEncodeProfile or null == curEncodeProfile.getSubProfile()");
                // This return skips leftClick, so the page stays open with the new resolution but
                // the old frame rate and bit rate.
                return;
            }

            // get default frame rate
            encodeSel.getSubEncodeSel().getEncodeCFG().setFrameRate(curEncodeProfile.getSubProfile().getDefFrameRate());
            // get default bit rate
            encodeSel.getSubEncodeSel().getEncodeCFG().setBitRate(curEncodeProfile.getSubProfile().getDefBitRate());
        // for main stream
        } else if (2 == streamSel) {
            ArrayList<EncodeProfile.ResolutionProfile> mainResoProfiles
                    = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), encodeSel);
            // The full profile list is searched below to find the sub resolution paired with the
            // chosen main resolution.
            ArrayList<EncodeProfile> encodeProfiles = mSelectChannel.getEncodeProfiles();

            // Unlike the sub and extends branches, nothing at all is changed here when position is
            // out of range.
            if (Utility.isInList(position, mainResoProfiles.size())) {
                // set main stream reso and modify sub stream reso too
                int mainResoID = mainResoProfiles.get(position).getResolutionID();

                // For example, profiles with (main 10, sub 2) and (main 20, sub 4) and a tap on
                // main resolution 20 set the sub ID to 4 and the main ID to 20.
                for (int i = 0 ; i < encodeProfiles.size() ; i++ ) {
                    // find the same main stream resolution than selected main stream resolution
                    if (encodeProfiles.get(i).getMainProfile().getResolutionID() == mainResoID) {
                        // get the sub stream resolution id belong to main stream
                        int subResoID = encodeProfiles.get(i).getSubProfile().getResolutionID();
                        // set sub stream resolution id
                        encodeSel.getSubEncodeSel().getEncodeCFG().setResolutionID(subResoID);
                        // Only the first profile with a matching main resolution supplies the sub
                        // resolution.
                        break;
                    }
                }

                // set main stream resolution
                encodeSel.getMainEncodeSel().getEncodeCFG().setResolutionID(mainResoID);

                // set default bit rate and Frame rate
                EncodeProfile curEncodeProfile = Utility.getCurAbility(mSelectChannel.getEncodeProfiles(), channelRemoteManager.getEncodeCurrentSel());
                // The sub and main IDs are both stored before this lookup, so the profile found
                // matches the updated pair; only the main stream's frame rate and bit rate are
                // reset.
                if (null == curEncodeProfile || null == curEncodeProfile.getMainProfile()) {
                    Log.e(TAG, "(listItemClick) --- null == curEncodeProfile or null == curEncodeProfile.getMainProfile()");
                    return;
                }

                // get default frame rate
                encodeSel.getMainEncodeSel().getEncodeCFG().setFrameRate(curEncodeProfile.getMainProfile().getDefFrameRate());
                // get default bit rate
                encodeSel.getMainEncodeSel().getEncodeCFG().setBitRate(curEncodeProfile.getMainProfile().getDefBitRate());
            }
        // for extends stream
        }else if (1 == streamSel) {
            ArrayList<EncodeProfile.ResolutionProfile> extendsResolutionProfiles
                    = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), encodeSel);
            ArrayList<EncodeProfile> encodeProfiles = mSelectChannel.getEncodeProfiles();

            // The extends resolution is written only for a position inside the list, while the
            // default frame rate and bit rate below are applied either way.
            if (Utility.isInList(position, extendsResolutionProfiles.size())) {
                encodeSel.getExtendsEncodeSel().getEncodeCFG()
                        .setResolutionID(extendsResolutionProfiles.get(position).getResolutionID());
            }

            // set default bit rate and Frame rate
            EncodeProfile curEncodeProfile = Utility.getCurAbility(encodeProfiles, channelRemoteManager.getEncodeCurrentSel());
            // A missing profile returns here without calling leftClick, keeping the page open.
            if (null == curEncodeProfile || null == curEncodeProfile.getExtendsProfile()) {
                Log.e(TAG, "(listItemClick) --- null == curEncodeProfile or null == curEncodeProfile.getExtendsProfile()");
                return;
            }

            // get default frame rate
            encodeSel.getExtendsEncodeSel().getEncodeCFG().setFrameRate(curEncodeProfile.getExtendsProfile().getDefFrameRate());
            // get default bit rate
            encodeSel.getExtendsEncodeSel().getEncodeCFG().setBitRate(curEncodeProfile.getExtendsProfile().getDefBitRate());
        }

        // Returns to the previous fragment once the chosen values have been applied.
        leftClick();
    }
}
