/*
 * Lets the user set one motion-detection sensitivity for the current channel with a seek bar and
 * sends it to the device. The bar runs from 1 to 50 and is the inverse of the stored value (stored
 * = 51 − bar), so a higher bar position shows the "high" texts. When the view is created, the
 * detector's time-slot sensitivities are cloned. Saving posts a task on the device that opens it,
 * sends every slot with the one bar value and registers mCallback; only a confirmed success writes
 * the value back into the detector. The add button opens a multi-slot editor and marks this
 * fragment to close itself when it is shown again.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCSeekBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Serves as its own seek bar listener and click listener; the only click it handles is the
 * add/customize button.
 */
@SuppressWarnings("ALL")
public class SingleSensitivityFragment extends BCFragment implements BCSeekBar.OnSeekBarChangeListener, View.OnClickListener
{

    private TextView mTvSenInfo;
    private BCNavigationBar mBCNavigationBar;
    private BCSeekBar mCommonSeekBar;
    private ImageView imDemoValue;
    private TextView tvWholeDay;
    private FrameLayout frStart;
    private TextView tvStartTime;
    private FrameLayout frEnd;

    private TextView tvRemoteSub;
    private TextView tvEndTime;
    private View vRemoteSubLine;
    private TextView tvCurrValue;

    private TextView imAddMultiTime;

    private Device mDevice;
    private boolean mIsAlarmSensitivityCustomized;
    private Channel mChannel;

    /**
     * Only stored by setFromMulti and returned by getFromMulti; nothing else in this class reads
     * it.
     */
    private boolean fromMulti;

    /**
     * Read from the detector in onViewCreated; it picks the source of the first bar value in
     * setData, the label of the add button and which editor onClick opens.
     */
    boolean isNewVersion;


    public void setFromMulti(boolean fromMulti)
    {
        this.fromMulti = fromMulti;
    }

    public boolean getFromMulti()
    {
        return fromMulti;
    }

    @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.md_sensitivity_fragment, container, false);
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The fragment edits whichever channel is globally current when its view is created, and
        // the apply task uses that channel's device.
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDevice = mChannel.getDevice();

        //0,old version; 1,new version
        isNewVersion = mChannel.getChannelRemoteManager().getMDDetector().getIsNewVersion();

        findViews( view );
        // Each slot is cloned so realApply can send edited copies while the detector's own list
        // stays unchanged until the device confirms the change.
        ArrayList<Sensitivity> sensitivities = mChannel.getChannelRemoteManager().getMDDetector().getSensitivities();

        for ( int i = 0; i < sensitivities.size(); i++ )
        {
            mCloneSensitivities.add( (Sensitivity) sensitivities.get( i ).clone() );

        }
        setData();
    }

    private void setData()
    {

        // The range 1..50 matches the inversion 51 − progress, which maps the bar back to stored
        // values 50..1.
        mCommonSeekBar.setMinProgress( 1.0f );
        mCommonSeekBar.setMax( 50L );

        mCommonSeekBar.setIsMagnifyWhenTouched( false );
        mCommonSeekBar.setUnpressedRollerHeight( Utility.dip2px( 30 ) );
        mCommonSeekBar.setRollerStyle( 1 );
        mCommonSeekBar.setOnSeekBarChangeListener( this );

        int defaultValue = mChannel.getChannelRemoteManager().getMDDetector().getDefaultValue();
        if ( !isNewVersion )
        {
            // When isNewVersion is false, the first cloned slot seeds the bar instead of the
            // detector default, so at least one slot is needed here.
            defaultValue = mCloneSensitivities.get( 0 ).getSensitivity();
        }
        // Stored values are inverted onto the bar; for example, a default of 10 puts the bar at
        // 41, which setValueText and setImage place in the high band.
        mCommonSeekBar.setProgress( 51 - defaultValue );
        mCommonSeekBar.setLastTimeProgress( 51 - defaultValue );
        setValueText( 51 - defaultValue );
        setImage( 51 - defaultValue );

    }

    /**
     * Run through the device's postDelayed; it opens the device first and sends only when the
     * state reads open-succeeded, otherwise it reports failure without sending.
     */
    private Runnable mApplyTask = new Runnable()
    {

        @Override public void run()
        {
            mDevice.openDevice();
            BC_DEVICE_STATE_E deviceState = mDevice.getDeviceState();
            if ( deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED )
            {
                int ret = realApply();
                // A send that is not an immediate failure waits for the device's SET_MOTION reply,
                // which reaches mCallback; an immediate failure goes straight to setFailed.
                if ( !BC_RSP_CODE.isFailedNoCallback( ret ) )
                {
                    UIHandler.getInstance()
                            .addCallback( BC_CMD_E.E_BC_CMD_SET_MOTION, mChannel, mCallback );
                }
                else
                {
                    setFailed();
                }
            }
            else
            {
                setFailed();
            }
        }
    };

    /**
     * Splits the bar into three bands, 35–50 high, 17–34 mid and 1–16 low; the high band shows the
     * small image and the low band the big one.
     */
    private void setImage( int progress )
    {
        if ( progress > 34 )
        {
            imDemoValue.setImageResource( R.drawable.sensi_small );
            mTvSenInfo.setText( R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high_describe );
        }
        else if ( progress < 17 )
        {
            imDemoValue.setImageResource( R.drawable.sensi_big );
            mTvSenInfo.setText( R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low_describe );
        }
        else
        {
            imDemoValue.setImageResource( R.drawable.sensi_mid );
            mTvSenInfo.setText( R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid_describe );
        }
    }

    private void findViews( View view )
    {
        mTvSenInfo = view.findViewById( R.id.tv_sen_info );
        tvWholeDay = view.findViewById( R.id.tv_whole_day );
        frStart = view.findViewById( R.id.fr_start );
        tvStartTime = view.findViewById( R.id.tv_start_time );
        frEnd = view.findViewById( R.id.fr_end );
        tvRemoteSub = view.findViewById( R.id.tv_remote_sub );
        tvEndTime = view.findViewById( R.id.tv_end_time );
        vRemoteSubLine = view.findViewById( R.id.v_remote_sub_line );

        tvCurrValue = view.findViewById( R.id.tv_curr_value );
        mCommonSeekBar = view.findViewById( R.id.seek_bar );
        imDemoValue = view.findViewById( R.id.im_demo_value );
        imAddMultiTime = view.findViewById( R.id.im_add_multi_time );
        // The button offers adding a sensitivity frame when isNewVersion is true, otherwise
        // customizing sensitivity.
        imAddMultiTime.setText( isNewVersion ? R.string.device_pir_settings_sensitivity_settings_page_add_sensitivity_frame : R.string.device_pir_settings_sensitivity_settings_page_customize_sensitivity );
        mBCNavigationBar = view.findViewById( R.id.nav );
        mBCNavigationBar.setTitle( R.string.device_pir_settings_sensitivity_settings_page_title );
        mBCNavigationBar.setDividerVisible( false );
        // The first listener cancels through onBackPressed; the second shows progress and starts
        // the apply, which ends either in the success callback or in setFailed, and both stop the
        // progress.
        mBCNavigationBar.showEditMode( new View.OnClickListener()
        {
            @Override public void onClick( View v )
            {
                SingleSensitivityFragment.this.onBackPressed();
            }
        }, new View.OnClickListener()
        {
            @Override public void onClick( View v )
            {
                SingleSensitivityFragment.this.reportEvent( "remoteAlarmSensitivityCustomizedDisable" );
                mBCNavigationBar.showProgress();
                applyToDevice();
            }
        } );

        imAddMultiTime.setOnClickListener( this );
    }

    /**
     * Back is always consumed and returns without sending, so bar changes that were not saved are
     * dropped.
     */
    @Override public boolean onBackPressed()
    {
        backToLastFragment();
        return true;
    }

    private void applyToDevice()
    {
        // Deferring by 10 ms on the device's handler moves openDevice and the send out of this
        // click handler.
        mDevice.postDelayed( mApplyTask, 10 );
    }

    /**
     * Commits a confirmed change to the local detector model: each clone gets the current inverted
     * bar value and is stored in the detector's list at the same index, and the detector default
     * follows.
     */
    private void copyToDevice()
    {
        MDetector mdDetector = mChannel.getChannelRemoteManager().getMDDetector();
        ArrayList<Sensitivity> list = mdDetector.getSensitivities();
        for ( int i = 0; i < mCloneSensitivities.size(); i++ )
        {
            Sensitivity sensitivity = mCloneSensitivities.get( i );
            sensitivity.setSensitivity( 51 - (int) mCommonSeekBar.getProgress() );
            list.set( i, sensitivity );
        }
        mdDetector.setDefaultValue( 51 - (int) mCommonSeekBar.getProgress() );
    }

    private ArrayList<Sensitivity> mCloneSensitivities = new ArrayList<Sensitivity>();

    private ICallbackDelegate mCallback = new ICallbackDelegate()
    {
        @Override public void successCallback( Object callbackObj, int msg )
        {
            // The model is updated before the detach check, so the saved value reaches the
            // detector even if the fragment has already left the screen.
            copyToDevice();
            if ( !isDetached() )
            {
                runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mBCNavigationBar.stopProgress();
                        backToLastFragment();
                    }
                } );
            }
        }

        @Override public void failCallback( Object callbackObj, int ret )
        {
            setFailed();
        }

        @Override public void timeoutCallback( Object callbackObj, int ret )
        {
            setFailed();
        }
    };

    private void setFailed()
    {
        // Posted to UIHandler so the view work runs there; setData then restores the bar from the
        // detector default or the first clone, and a failed send changes neither.
        UIHandler.getInstance().post( new Runnable()
        {

            @Override public void run()
            {
                mBCNavigationBar.stopProgress();
                setData();
                Utility.showToast( R.string.common_operate_failed );
            }
        } );
    }

    /**
     * Flattens the cloned slots into four-entry parallel arrays for the native call; every slot's
     * sensitivity and the overall value are the same inverted bar value, while times, priority and
     * enable flags come from the clones.
     */
    private int realApply()
    {
        MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();

        Sensitivity[] editOnes = new Sensitivity[4];
        int i = 0;

        for ( i = 0; i < mCloneSensitivities.size(); i++ )
        {
            editOnes[i] = mCloneSensitivities.get( i );
        }

        int[] timeStartHour = new int[4];
        int[] timeStartMinute = new int[4];
        int[] timeEndHour = new int[4];
        int[] timeEndMinute = new int[4];
        int[] timeSensitivity = new int[4];
        int[] timeType = new int[4];
        int[] timeEnable = new int[4];

        for ( i = 0; i < editOnes.length; i++ )
        {
            timeStartHour[i] = editOnes[i].getStartHour();
            timeStartMinute[i] = editOnes[i].getStartMin();
            timeEndHour[i] = editOnes[i].getEndHour();
            timeEndMinute[i] = editOnes[i].getEndMin();
            timeSensitivity[i] = 51 - (int) mCommonSeekBar.getProgress();
            timeType[i] = editOnes[i].getPriority();
            // The enable flag is sent as 1 or 0.
            timeEnable[i] = editOnes[i].getIsEnable() ? (byte) 1 : (byte) 0;
        }

        // All other motion settings are passed straight from the detector, so this call changes
        // only the sensitivity.
        return mChannel.remoteSetMotionJni( detector.getIsEnable(), detector.getIsNewVersion(), 51 - (int) mCommonSeekBar.getProgress(), timeType, timeEnable, timeStartHour, timeStartMinute,
                timeEndHour, timeEndMinute, timeSensitivity, detector.getTimeTable(), detector.getRecordChannels(), detector.getIsSendEmail(), detector.getIsAudioWarning(), detector
                        .getIsSendPush(), detector.getUsePIR() );
    }

    @Override public void onProgressChanged( BCSeekBar seekBar, int progress, boolean fromUser )
    {
        // A progress of 0 is shown as 1, the bar's minimum.
        if ( progress == 0 )
        {
            progress = 1;
        }
        setValueText( progress );
        setImage( progress );
    }

    /**
     * Uses the same bands as setImage; the chosen string is a format whose placeholder receives
     * the bar position as text, for example 20 picks the mid string.
     */
    private void setValueText( int progress )
    {
        int finalProgress = progress;

        String mid = Utility.getResString( R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid );
        String high = Utility.getResString( R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high );
        String low = Utility.getResString( R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low );

        String str;

        if ( finalProgress < 17 )
            str = low;
        else if ( finalProgress > 34 )
            str = high;
        else
            str = mid;

        tvCurrValue.setText( String.format( str, "" + finalProgress ) );
    }

    @Override public void onStartTrackingTouch( BCSeekBar seekBar )
    {

    }

    @Override public void onStopTrackingTouch( BCSeekBar seekBar )
    {

    }

    @Override protected void onFragmentVisible()
    {
        super.onFragmentVisible();
        // mToFinish is set when onClick opens a multi-slot editor, so returning from that editor
        // closes this page as well.
        if ( mToFinish )
        {
            backToLastFragment();
        }
    }

    private boolean mToFinish;

    @Override public void onClick( View v )
    {
        if ( v == imAddMultiTime )
        {
            mToFinish = true;
            // A true isNewVersion opens EditSectionFragment; otherwise SensitivityMultiFragment
            // opens after being told it came from this page.
            if ( isNewVersion )
            {
                goToSubFragment( new EditSectionFragment() );
            }
            else
            {
                SensitivityMultiFragment fragment = new SensitivityMultiFragment();
                fragment.setIsFromSingle( true );
                goToSubFragment( fragment );
            }
        }
    }
}
