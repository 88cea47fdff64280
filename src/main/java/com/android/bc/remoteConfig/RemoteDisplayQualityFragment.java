/*
 * Shows a channel's current encoding settings (resolution, frame rate and maximum bitrate) on a
 * clear, a fluent and an optional balanced card, fed from the main, sub and extends stream
 * selections. When the fragment becomes visible, a channel that supports time lapse first fetches
 * its time-lapse config asynchronously; otherwise, or once that succeeds, initData fills the
 * cards. Each fill step reads the current selection from the channel's remote manager and the
 * matching profile from Utility.getCurAbility. When the selected frame rate or bitrate is missing
 * from the profile's list, the first list entry is written back into the selection. Tapping a card
 * checks the time-lapse capture window before opening the detail fragment for that stream.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;

public class RemoteDisplayQualityFragment extends BCFragment
{
    private BCNavigationBar navigationBar;
    private RemoteConfigQualityItemView clearCard;
    private RemoteConfigQualityItemView fluentCard;
    private RemoteConfigQualityItemView balanceCard;
    private LoadDataView loadDataView;

    /**
     * newInstance is the only place in this class that assigns these two fields; the rest of the
     * fragment reads them without re-fetching.
     */
    protected Channel mSelGlobalChannel;
    protected Device mSelGlobalDevice;

    public RemoteDisplayQualityFragment()
    {
        // Required empty public constructor
    }

    /**
     * Sets the device and channel straight on the new instance rather than through arguments, and
     * returns it ready for goToSubFragment-style navigation.
     */
    public static RemoteDisplayQualityFragment newInstance(Device device, Channel channel)
    {
        RemoteDisplayQualityFragment fragment = new RemoteDisplayQualityFragment();
        fragment.mSelGlobalDevice = device;
        fragment.mSelGlobalChannel = channel;

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.remote_config_display_quality_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // initView must run before initListener, because the listeners are attached to the card
        // views that initView looks up.
        initView(view);

        initListener();
    }

    @Override
    protected void onFragmentVisible()
    {
        super.onFragmentVisible();

        // Time-lapse channels need their config loaded first, because checkTimeLapseConfig later
        // reads mTimeLapse; other channels skip the request and fill the cards at once.
        if (mSelGlobalChannel.isSupportTimeLapse())
        {
            getData();
        }
        else
        {
            loadDataView.setVisibility(View.GONE);

            initData();
        }
    }

    /**
     * Puts the load view into its loading state, then sends the time-lapse request; a send failure
     * (onFail) or a fail or timeout reply all end in the same failed state with a retry button.
     */
    private void getData()
    {
        loadDataView.setLoading();

        mSelGlobalChannel.postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {
                // The int returned by the channel call is the send result that postAsync uses to
                // decide whether onFail runs.
                return mSelGlobalChannel.getTimeLapseConfig();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep)
            {
                loadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        }, BC_CMD_E.E_BC_CMD_GET_TIMELAPSE_CFG, new ICallbackDelegate()
        {
            @Override
            public void successCallback(Object callbackObj, int ret)
            {
                // The overlay is hidden before the cards are filled so the settings become visible
                // only after the config has arrived.
                loadDataView.setVisibility(View.GONE);

                initData();
            }

            @Override
            public void failCallback(Object callbackObj, int ret)
            {
                loadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret)
            {
                loadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });
    }

    private void initView(View view)
    {
        navigationBar = (BCNavigationBar) view.findViewById(R.id.display_quality_navigationbar);
        clearCard = (RemoteConfigQualityItemView) view.findViewById(R.id.quality_clean_card);
        fluentCard = (RemoteConfigQualityItemView) view.findViewById(R.id.quality_fluent_card);
        balanceCard = (RemoteConfigQualityItemView) view.findViewById(R.id.quality_balance_card);
        loadDataView = (LoadDataView) view.findViewById(R.id.load_data_view);
        // Retry reruns the whole request, so a failed or timed-out load can be repeated any number
        // of times.
        loadDataView.setRetryListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getData();
            }
        });

        navigationBar = (BCNavigationBar) view.findViewById(R.id.display_quality_navigationbar);
        navigationBar.setTitle(R.string.quality_page_title);
        navigationBar.hideSaveButton();

        // The BACK button
        navigationBar.setOnBackClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The navigation bar's back arrow goes through the same path as the system back
                // key.
                onBackPressed();
            }
        });
    }

    /**
     * Each card reports an analytics event first, then opens the detail fragment only if the
     * time-lapse check allows a quality change for that stream.
     */
    private void initListener()
    {
        clearCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                reportEvent("remoteQualityClear");

                if (checkTimeLapseConfig(0))
                {
                    // Index 0 selects the clear (main) stream in the detail fragment, matching the
                    // stream type 0 passed to the check.
                    goToSubFragment(RemoteDisplayQualityDetailFragment.newInstance(0, mSelGlobalDevice, mSelGlobalChannel));
                }
            }
        });

        fluentCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                reportEvent("remoteQualityFluent");

                if (checkTimeLapseConfig(1))
                {
                    goToSubFragment(RemoteDisplayQualityDetailFragment.newInstance(1, mSelGlobalDevice, mSelGlobalChannel));
                }
            }
        });

        balanceCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                reportEvent("remoteQualityBalanced");

                // This card passes stream type 4 to the capture check but index 2 to the detail
                // fragment; the two arguments are separate values.
                if (checkTimeLapseConfig(4))
                {
                    goToSubFragment(RemoteDisplayQualityDetailFragment.newInstance(2, mSelGlobalDevice, mSelGlobalChannel));
                }
            }
        });
    }

    /**
     *
     * @return true is allow to change and false is not allow to change
     */
    private boolean checkTimeLapseConfig(int steamType)
    {
        // Starts as allowed, so channels without time lapse, or outside a capture, always pass.
        boolean result = true;

        if (mSelGlobalChannel.isSupportTimeLapse())
        {
            Calendar now = Calendar.getInstance();
            TimeLapse timeLapse = mSelGlobalChannel.mTimeLapse;
            // Capturing means enabled, type 1, matching stream type, and now strictly after from
            // and no later than to. Example: from 08:00, to 18:00, now 12:00, enabled, type 1,
            // streamType 0 gives true for stream 0 (clear card blocked) but false for stream 1
            // (fluent card allowed).
            boolean isInCapturing = timeLapse.isEnable && now.after(timeLapse.from)
                    && !now.after(timeLapse.to)
                    && timeLapse.type == 1
                    && timeLapse.streamType == steamType;

            if (isInCapturing)
            {
                // The dialog explains the refusal; its single button has no listener of its own.
                new BCDialogBuilder(getContext())
                        .setTitle(R.string.timelpase_cannot_change_quality_when_capturing_title)
                        .setMessage(R.string.timelpase_cannot_change_quality_when_capturing_msg)
                        .setPositiveButton(R.string.common_i_got_it_button, null)
                        .show();
                result = false;
            }
        }

        return result;
    }

    /**
     * Only the clear and fluent titles are set here; the balanced title is set only when that card
     * is shown.
     */
    private void initData()
    {
        clearCard.titleTv.setText(R.string.quality_page_clear_section_title);
        fluentCard.titleTv.setText(R.string.quality_page_fluent_section_title);

        EncodeCurrentSel encodeSel = mSelGlobalChannel.getChannelRemoteManager().getEncodeCurrentSel();

        // The profile matching the current selection supplies the allowed resolution name,
        // frame-rate list and bitrate list for each stream.
        EncodeProfile curEncodeProfile = Utility.getCurAbility(mSelGlobalChannel.getEncodeProfiles(), encodeSel);

        getCleanResolution(encodeSel, curEncodeProfile);

        getClearFps(encodeSel, curEncodeProfile);

        getClearKbps(encodeSel, curEncodeProfile);

        //-----------------------fluent------------------------------------------

        getfluentResolution(encodeSel, curEncodeProfile);

        getfluentFps(encodeSel, curEncodeProfile);

        getfluentKbps(encodeSel, curEncodeProfile);

        //------------------------extend component---------------------------------

        boolean isSupportExtendCfg = mSelGlobalChannel.getIsSupportExtendCfg();
        // Without extend-config support the balanced card is hidden outright, so none of its
        // labels are filled.
        if (isSupportExtendCfg)
        {
            balanceCard.setVisibility(View.VISIBLE);

            balanceCard.titleTv.setText(R.string.quality_page_balanced_section_title);

            getBalanceResolution(encodeSel, curEncodeProfile);

            getBalanceFps(encodeSel, curEncodeProfile);

            getBalanceKbps(encodeSel, curEncodeProfile);
        }
        else
        {
            balanceCard.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the main-profile resolution name; a missing profile or main profile is only logged and
     * the label keeps its layout text.
     */
    private void getCleanResolution(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        //--------------------------清晰度--------------------------------------
        if (null == curEncodeProfile)
        {
            Log.e(getTag(), "(getView) --- curEncodeProfile is null");
        }
        else if (null == curEncodeProfile.getMainProfile())
        {
            Log.e(getTag(), "(getView) --- curEncodeProfile.getMainProfile() is null");
        }
        else if (null != clearCard && null != clearCard.resolutionTv)
        {
            clearCard.resolutionTv.setText(String.format("%s", curEncodeProfile.getMainProfile().getResolutionName()));
        }
    }

    /**
     * Matches the main stream's selected frame rate against the main profile's allowed rates; a
     * null selection or profile is only logged.
     */
    private void getClearFps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        //-----------------------查找当前清晰度下的帧率-----------------------
        if (null == curEncodeProfile)
        {
            Log.e(getTag(), "(getView) --- curEncodeProfile is null");
        }
        else if (null == encodeSel
                || null == encodeSel.getMainEncodeSel()
                || null == encodeSel.getMainEncodeSel().getEncodeCFG())
        {
            Log.e(getTag(), "(getView) --- null == encodeSel"
                    + " || null == encodeSel.getMainEncodeSel()"
                    + " || null == encodeSel.getMainEncodeSel().getEncodeCFG() ");
        }
        else if (null != clearCard && null != clearCard.frameRateTv)
        {
            long clearFrameRateSel = encodeSel.getMainEncodeSel().getEncodeCFG().getFrameRate();
            boolean isClearFrameFound = false;
            if (null != curEncodeProfile.getMainProfile()
                    && null != curEncodeProfile.getMainProfile().getFrameRateArrayList())
            {
                ArrayList<Long> frameList = curEncodeProfile.getMainProfile().getFrameRateArrayList();
                // The loop does not break, so a duplicated matching rate just sets the same text
                // again.
                for (int i = 0; i < frameList.size(); i++)
                {
                    // The list element is a Long and is unboxed here, so this is a numeric
                    // comparison with the long selection, not a reference check.
                    if (frameList.get(i) == clearFrameRateSel)
                    {
                        isClearFrameFound = true;
                        clearCard.frameRateTv.setText(String.format("%s", String.valueOf(frameList.get(i))));
                    }
                }

                // Falls back to the first allowed rate when the selection is not in a non-empty
                // list. Example: list [25, 20, 15] with selection 30 finds no match, so 25 is
                // written into the selection and shown.
                if (Utility.isInList(0, frameList.size()) && !isClearFrameFound)
                {
                    // Writes into the selection object returned by getEncodeCurrentSel, not only
                    // into the label.
                    encodeSel.getMainEncodeSel().getEncodeCFG().setFrameRate(frameList.get(0));
                    clearCard.frameRateTv.setText(String.format("%s", String.valueOf(frameList.get(0))));
                }
            }
        }
    }

    /**
     * Same lookup as the frame rate but for bitrate, with the match search done before any view
     * check.
     */
    private void getClearKbps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        ArrayList<Long> clearBitrateList = new ArrayList<>();
        // -1 marks an unreadable selection; with it nothing is displayed and no fallback is
        // written.
        long clearBitrateSel = -1;
        if (null != encodeSel
                && null != encodeSel.getMainEncodeSel()
                && null != encodeSel.getMainEncodeSel().getEncodeCFG())
        {
            clearBitrateSel = encodeSel.getMainEncodeSel().getEncodeCFG().getBitRate();
        }
        boolean isClearBitrateFound = false;
        if (null == curEncodeProfile)
        {
            Log.d(getTag(), "(getView) --- curEncodeProfile is null");
        }
        else
        {
            if (null != curEncodeProfile.getMainProfile())
            {
                // If the main profile is null the list stays the empty one created above, so the
                // loop and the fallback both do nothing.
                clearBitrateList = curEncodeProfile.getMainProfile().getBitRateArrayList();
            }

            for (int i = 0; i < clearBitrateList.size(); i++)
            {
                if (clearBitrateList.get(i) == clearBitrateSel)
                {
                    isClearBitrateFound = true;
                }
            }

            if (null != clearCard && null != clearCard.maxBitrateTv)
            {
                if (-1 == clearBitrateSel)
                {
                    Log.d(getTag(), "(getView) --- clearBitrateSel is illegal");
                }
                else if (isClearBitrateFound)
                {
                    clearCard.maxBitrateTv.setText(clearBitrateSel + "");
                }
                else if (Utility.isInList(0, clearBitrateList.size()))
                {
                    encodeSel.getMainEncodeSel().getEncodeCFG().setBitRate(clearBitrateList.get(0));
                    clearCard.maxBitrateTv.setText(String.format("%s", String.valueOf(clearBitrateList.get(0))));
                }
            }
        }
    }

    /**
     * Sub-profile counterpart of the clear resolution, filling the fluent card's label.
     */
    private void getfluentResolution(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        //--------------------------流畅度--------------------------------------
        if (null == curEncodeProfile)
        {
            Log.d(getTag(), "(getView) --- curEncodeProfile is null");
        }
        else if (null == curEncodeProfile.getSubProfile())
        {
            Log.d(getTag(), "(getView) --- curEncodeProfile.getSubProfile() is null");
        }
        else if (null != fluentCard && null != fluentCard.resolutionTv)
        {
            fluentCard.resolutionTv.setText(String.format("%s", curEncodeProfile.getSubProfile().getResolutionName()));
        }
    }

    /**
     * Sub-stream version of the frame-rate match: a matching rate is shown, otherwise the first
     * allowed rate replaces the selection. Null inputs are skipped without logging.
     */
    private void getfluentFps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        if (null != curEncodeProfile
                && null != encodeSel
                && null != encodeSel.getSubEncodeSel()
                && null != encodeSel.getSubEncodeSel().getEncodeCFG())
        {
            long fluentFrameRateSel = encodeSel.getSubEncodeSel().getEncodeCFG().getFrameRate();
            boolean isFluentFrameFound = false;
            if (null != curEncodeProfile.getSubProfile()
                    && null != curEncodeProfile.getSubProfile().getFrameRateArrayList())
            {
                ArrayList<Long> frameList = curEncodeProfile.getSubProfile().getFrameRateArrayList();
                if (null != fluentCard && null != fluentCard.frameRateTv)
                {
                    for (int i = 0; i < frameList.size(); i++)
                    {
                        if (frameList.get(i) == fluentFrameRateSel)
                        {
                            isFluentFrameFound = true;
                            fluentCard.frameRateTv.setText(String.format("%s", String.valueOf(frameList.get(i))));
                        }
                    }
                    if (Utility.isInList(0, frameList.size()) && !isFluentFrameFound)
                    {
                        encodeSel.getSubEncodeSel().getEncodeCFG().setFrameRate(frameList.get(0));
                        fluentCard.frameRateTv.setText(String.format("%s", String.valueOf(frameList.get(0))));
                    }
                }
            }
        }

    }

    /**
     * Sub-stream bitrate match; the -1 check guards a value read straight from the encode config
     * rather than a default.
     */
    private void getfluentKbps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        ArrayList<Long> fluentBitrateList = new ArrayList<>();
        if (null != encodeSel
                && null != encodeSel.getSubEncodeSel()
                && null != encodeSel.getSubEncodeSel().getEncodeCFG())
        {
            long fluentBitrateSel = encodeSel.getSubEncodeSel().getEncodeCFG().getBitRate();
            boolean isFluentBitrateFound = false;
            if (null != curEncodeProfile && null != curEncodeProfile.getSubProfile())
            {
                // The bitrate list is taken from the sub profile only when it exists; otherwise
                // this method ends without touching the fluent card.
                fluentBitrateList = curEncodeProfile.getSubProfile().getBitRateArrayList();

                for (int i = 0; i < fluentBitrateList.size(); i++)
                {
                    if (fluentBitrateList.get(i) == fluentBitrateSel)
                    {
                        isFluentBitrateFound = true;
                    }
                }

                if (-1 != fluentBitrateSel)
                {
                    if (isFluentBitrateFound)
                    {
                        fluentCard.maxBitrateTv.setText(fluentBitrateSel + "");
                    }
                    else if (Utility.isInList(0, fluentBitrateList.size()))
                    {
                        encodeSel.getSubEncodeSel().getEncodeCFG().setBitRate(fluentBitrateList.get(0));
                        fluentCard.maxBitrateTv.setText(String.format("%s", String.valueOf(fluentBitrateList.get(0))));
                    }
                }
            }
        }
    }

    /**
     * Shows the extends profile's resolution on the balanced card; with no extends profile the
     * label keeps its layout text.
     */
    private void getBalanceResolution(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        //--------------------------平衡--------------------------------------
        if (null == curEncodeProfile || null == curEncodeProfile.getExtendsProfile())
        {
        }
        else if (null != balanceCard && null != balanceCard.resolutionTv)
        {
            balanceCard.resolutionTv.setText(String.format("%s", curEncodeProfile.getExtendsProfile().getResolutionName()));
        }
    }

    /**
     * Extends-stream frame-rate match, same rule: show the match or substitute and show the first
     * allowed rate.
     */
    private void getBalanceFps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        if (null != curEncodeProfile
                && null != encodeSel
                && null != encodeSel.getExtendsEncodeSel()
                && null != encodeSel.getExtendsEncodeSel().getEncodeCFG())
        {
            long extendFrameRateSel = encodeSel.getExtendsEncodeSel().getEncodeCFG().getFrameRate();
            boolean isExtendFrameFound = false;
            if (null != curEncodeProfile.getExtendsProfile()
                    && null != curEncodeProfile.getExtendsProfile().getFrameRateArrayList())
            {
                ArrayList<Long> frameList = curEncodeProfile.getExtendsProfile().getFrameRateArrayList();
                if (null != balanceCard && null != balanceCard.frameRateTv)
                {
                    for (int i = 0; i < frameList.size(); i++)
                    {
                        if (frameList.get(i) == extendFrameRateSel)
                        {
                            isExtendFrameFound = true;
                            balanceCard.frameRateTv.setText(String.format("%s", String.valueOf(frameList.get(i))));
                        }
                    }
                    if (Utility.isInList(0, frameList.size()) && !isExtendFrameFound)
                    {
                        encodeSel.getExtendsEncodeSel().getEncodeCFG().setFrameRate(frameList.get(0));
                        balanceCard.frameRateTv.setText(String.format("%s", String.valueOf(frameList.get(0))));
                    }
                }
            }
        }

    }

    /**
     * Extends-stream bitrate match, with the same first-entry fallback writing into the extends
     * encode config.
     */
    private void getBalanceKbps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        ArrayList<Long> extendBitrateList = new ArrayList<>();
        if (null != encodeSel
                && null != encodeSel.getExtendsEncodeSel()
                && null != encodeSel.getExtendsEncodeSel().getEncodeCFG())
        {
            long extendBitrateSel = encodeSel.getExtendsEncodeSel().getEncodeCFG().getBitRate();
            boolean isExtendBitrateFound = false;
            if (null != curEncodeProfile && null != curEncodeProfile.getExtendsProfile())
            {
                extendBitrateList = curEncodeProfile.getExtendsProfile().getBitRateArrayList();
                for (int i = 0; i < extendBitrateList.size(); i++)
                {
                    if (extendBitrateList.get(i) == extendBitrateSel)
                    {
                        isExtendBitrateFound = true;
                    }
                }

                if (-1 != extendBitrateSel)
                {
                    if (null != balanceCard && null != balanceCard.maxBitrateTv)
                    {
                        if (isExtendBitrateFound)
                        {
                            balanceCard.maxBitrateTv.setText(extendBitrateSel + "");
                        }
                        else if (Utility.isInList(0, extendBitrateList.size()))
                        {
                            encodeSel.getExtendsEncodeSel().getEncodeCFG().setBitRate(extendBitrateList.get(0));
                            balanceCard.maxBitrateTv.setText(String.format("%s", String.valueOf(extendBitrateList.get(0))));
                        }
                    }

                }
            }
        }
    }

    /**
     * Navigates back through backToLastFragment first, then returns whatever the base class
     * reports.
     */
    @Override
    public boolean onBackPressed()
    {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public String getModuleName()
    {
        return "RemoteConfig    ";
    }

}
