/*
 * Lets the user choose which channels a motion alarm records on by editing the record-channel
 * flags of the current global channel's motion detector. A copy of those flags is taken when the
 * page's activity is created. List taps reach listViewItemClick through the layout's delegate and
 * toggle flags on the channel the adapter reports. The back action writes the copy back, while
 * save sends the detector's full motion settings as one command and leaves the page on success.
 * The layout supplies the navigation bar that carries both actions.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

public class DeviceConfigRemoteMDRecordingSelFragemnt extends BCFragment
    implements MDRecordSelPageLayout.MDRecordSelPageDelegate
{
    private static final String TAG = "DeviceConfigRemoteMDChannelSelFragemnt";

    private BCNavigationBar mNav;
    protected TextView mTitle;
    private MDRecordSelPageLayout mMDRecordSelPageLayout;
    private ICallbackDelegate mSetMotionCallback;
    /**
     * Copy of the record-channel flags taken in onActivityCreated; onBackPressed writes it back so
     * that toggles made here are dropped when the user leaves without saving.
     */
    private byte[] recordChannelsBackup;

    public DeviceConfigRemoteMDRecordingSelFragemnt()
    {
        super();
    }
    
    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.remote_config_md_recording_sel_fragment, container, false);
    }
    
    @Override
    public void onActivityCreated(
        Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        findViews();
        // Cloned rather than kept by reference because listViewItemClick writes into the array
        // returned by getRecordChannels; if that is the detector's own array, a shared reference
        // would take on the toggles too.
        recordChannelsBackup = GlobalAppManager.getInstance().
                getCurrentGlobalChannel().getChannelRemoteManager().getMDDetector().
                        getRecordChannels().clone();
    }
    
    public void findViews()
    {
        // The delegate is set before refreshView so that taps on the freshly drawn list reach
        // listViewItemClick.
        mMDRecordSelPageLayout =
            (MDRecordSelPageLayout) getView().findViewById(R.id.remote_config_md_record_page);
        mMDRecordSelPageLayout.setMDRecordSelPageDelegate(this);
        mNav = mMDRecordSelPageLayout.getNavigationBar();
        setNav();
        mMDRecordSelPageLayout.refreshView();
    }

    private void setNav()
    {
        mNav.setTitle(
            R.string.motion_config_page_triggered_recording_item
        );

        // The first listener is the cancel action, which goes through onBackPressed and so
        // restores the saved flags; the second is the save action.
        mNav.showEditMode(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            },
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onSaveClick();
                }
            }
        );
    }

    /**
     * Sends the detector's current state, including any toggled record flags, as one set-motion
     * command; success leaves the page, and all three failure paths stop the bar's progress and
     * show the same failure toast.
     */
    private void onSaveClick()
    {
        final Channel globalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        // A new delegate is made on each save and passed to postAsync with the set-motion command
        // and channel, so the replies for this send come here.
        mSetMotionCallback = new ICallbackDelegate()
        {
            @Override
            public void successCallback(Object callbackObj, int ret)
            {
                backToLastFragment();
            }

            @Override
            public void failCallback(Object callbackObj, int ret)
            {
                mNav.stopProgress();
                Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret)
            {
                mNav.stopProgress();
                Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
            }
        };

        globalChannel.getDevice().postAsync(
            new Device.DeviceCommand()
            {
                public int sendCommand()
                {
                    // The detector is read when sendCommand runs, so whatever the flags hold at
                    // that moment is what gets sent.
                    MDetector detector = globalChannel.getChannelRemoteManager().getMDDetector();

                    
                    // The fixed four-slot arrays hold one entry per sensitivity schedule, and
                    // slots past the list's size stay 0; with two schedules, slots 2 and 3 go out
                    // as 00:00–00:00 with sensitivity 0.
                    int[] startHourLists = new int[4];
                    int[] startMinLists = new int[4];
                    int[] endHourLists = new int[4];
                    int[] endMinLists = new int[4];
                    int[] sensitivityLists = new int[4];
                    for(int i = 0; i < detector.getSensitivities().size(); i++) {
                        startHourLists[i] =  detector.getSensitivities().get(i).getStartHour();
                        startMinLists[i] =  detector.getSensitivities().get(i).getStartMin();
                        endHourLists[i] =  detector.getSensitivities().get(i).getEndHour();
                        endMinLists[i] =  detector.getSensitivities().get(i).getEndMin();
                        sensitivityLists[i] =  detector.getSensitivities().get(i).getSensitivity();
                    }


                    return globalChannel.remoteSetMotionJni(
                        detector.getIsEnable(),
                        startHourLists,
                        startMinLists,
                        endHourLists,
                        endMinLists,
                        sensitivityLists,
                        detector.getTimeTable(),
                        detector.getRecordChannels(),
                        detector.getIsSendEmail(),
                        detector.getIsAudioWarning(),
                        detector.getIsSendPush(),
                        detector.getUsePIR()
                    );
                }

                // Failure path that postAsync reports with the device state, handled the same way
                // as the delegate's fail and timeout replies.
                public void onFail(BC_DEVICE_STATE_E deviceState, int rep)
                {
                    mNav.stopProgress();
                    Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
                }
            },
            BC_CMD_E.E_BC_CMD_SET_MOTION,
            globalChannel,
            mSetMotionCallback
        );
    }

    public Channel getEditChannel()
    {
        return GlobalAppManager.getInstance().getEditChannel();
    }

    @Override
    public boolean onBackPressed()
    {

        final Channel globalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        // Restores the flags saved on entry before leaving, so unsaved toggles do not remain in
        // the shared detector.
        globalChannel.getChannelRemoteManager().getMDDetector().setRecordChannels(recordChannelsBackup);
        backToLastFragment();
        return super.onBackPressed();
    }
    
    /**
     * Maps the tapped row to a record-channel slot, flips that slot between 1 and 0, then redraws
     * the list.
     */
    @Override
    public void listViewItemClick(int itemIndex)
    {

        Channel channel = mMDRecordSelPageLayout.getRemoteMDRecordingAdapter().getChannel();
        if (channel != null) {
            if (null != channel.getChannelRemoteManager() && null != channel.getChannelRemoteManager().getMDDetector()) {

                MDetector detector = channel.getChannelRemoteManager().getMDDetector();
                int realChannelId;
                if (detector.getRecordChannels() == null) {
                    Log.e(TAG, "(listViewItemClick) --- detector.getRecordChannels() is null");
                } else {
                    byte[] recordArr = detector.getRecordChannels();
                    // Rows at or past the editing channel's id shift up by one, so the channel's
                    // own slot is never toggled; with channel id 2, row 1 maps to slot 1, row 2 to
                    // slot 3 and row 3 to slot 4.
                    if (itemIndex >= channel.getChannelId()) {
                        realChannelId = itemIndex + 1;
                    } else {
                        realChannelId = itemIndex;
                    }
                    // A mapped slot beyond the array's end is ignored, with no log and no redraw.
                    if (realChannelId < recordArr.length) {
                        // Any value other than 1 counts as off and becomes 1; a 1 becomes 0.
                        if ((byte) 1 != recordArr[realChannelId]) {
                            recordArr[realChannelId] = (byte) 1;
                        } else {
                            recordArr[realChannelId] = (byte) 0;
                        }
                        mMDRecordSelPageLayout.refreshView();
                    }
                }
            } else {
                Log.e(TAG, "(listViewItemClick) --- null == channel.getChannelRemoteManager() or null == channel.getChannelRemoteManager().getMDDetector()");
            }
        }
    }
}
