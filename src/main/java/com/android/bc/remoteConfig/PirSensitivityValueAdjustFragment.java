/*
 * Lets the user set a sensitivity value and a reduce-false-alarm switch for the current device's
 * RF detector, and sends both to the device. The seek bar runs opposite to the stored value:
 * progress is 100 minus sensitivity. The label and picture use progress plus one, with low, middle
 * or high wording. Releasing the roller or tapping the switch posts an RF alarm config command. On
 * success the cached detector takes the new value and flag; on failure or timeout,
 * restoreFromCache resets the views from the unchanged cache.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.LoadingImage;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.util.Utility;

public class PirSensitivityValueAdjustFragment extends BCFragment {

	private BCNavigationBar mTitleBar;
	private TextView mValueTv;
	private BCSeekBar mSeekBar;
	private LoadingImage mLoad;

	private TextView mTvSenInfo;
	private ImageView mToggle;



	/**
	 * Callback for the latest set-config request, replaced on each send and removed in onDestroy.
	 */
	private ICallbackDelegate mCallback;

	@Nullable
	@Override
	public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container,
							  @Nullable Bundle savedInstanceState) {
		return inflater.inflate (R.layout.sensitivity_adjust_layout, container, false);
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated (savedInstanceState);
		View view = getView ();
		mTitleBar = view.findViewById (R.id.navigator);
		mValueTv = (TextView) view.findViewById (R.id.sensitivity_value);
		mSeekBar = (BCSeekBar) view.findViewById (R.id.seek_bar);
		mSeekBar.setIsMagnifyWhenTouched (false);
		mSeekBar.setUnpressedRollerHeight (Utility.dip2px (30));
		mSeekBar.setRollerStyle (1);
		mLoad = view.findViewById (R.id.load_view);
		mTvSenInfo = view.findViewById (R.id.tv_sen_info);
		mToggle = view.findViewById (R.id.im_remote_toggle);

		mTitleBar.setTitle (R.string.device_pir_settings_sensitivity_settings_page_title);
		mTitleBar.hideSaveButton ();
		mTitleBar.setDividerVisible (false);

		imDemoValue = view.findViewById (R.id.im_demo_value);
		RFDetector rfDetector = getRfDetector ();
		if (rfDetector == null) {
			Log.e (getClass ().getName (), "(onActivityCreated) --- rfDetector is null");
		} else {
			mSeekBar.setMax (99);
			// Example: a stored sensitivity of 30 gives progress 70. The label and picture then
			// use 71, which falls in the high band.
			int startPosition = sensitivityToProgress (rfDetector.getSensitivityValue ());
			mSeekBar.setProgress (startPosition);
			mSeekBar.setLastTimeProgress (startPosition);
			setListener ();
			refreshItemBySensitivity (startPosition + 1);
			setImage (startPosition + 1);
			// The switch starts from the cached flag, and its selected state is the flag value the
			// listeners later send.
			mToggle.setSelected (rfDetector.isReduceFalseAlarm ());
		}
	}

	/**
	 * Puts the seek bar, label, picture and switch back to what the cached detector holds. It is
	 * needed after a failed or timed-out request because the cache is written only on success.
	 * Does nothing when there is no detector.
	 */
	private void restoreFromCache () {
		RFDetector rfDetector = getRfDetector ();
		if (rfDetector == null) {
			return;
		}
		int position = sensitivityToProgress (rfDetector.getSensitivityValue ());
		mSeekBar.setProgress (position);
		mSeekBar.setLastTimeProgress (position);
		refreshItemBySensitivity (position + 1);
		setImage (position + 1);
		mToggle.setSelected (rfDetector.isReduceFalseAlarm ());
	}


	/**
	 * Turns the stored value into a roller position. progressToSensitivity undoes it, since 100 -
	 * (100 - v) gives back v.
	 */
	private int sensitivityToProgress (int sensitivityValue) {
		// 数值转进度条
		return 100 - sensitivityValue;
	}

	/**
	 * Swallows the NullPointerException from the call chain and returns null when there is no
	 * current device or detector.
	 */
	private RFDetector getRfDetector () {
		RFDetector rfDetector = null;
		try {
			rfDetector = GlobalAppManager.getInstance ().getCurrentGlDevice ().getRFDetector ();
		} catch (NullPointerException e) {

		}
		return rfDetector;
	}

	/**
	 * Takes a one-based position: above 66 is high, below 33 is low, and 33 to 66 is middle.
	 */
	private void setImage (int startPosition) {
		if (startPosition > 66) {
			imDemoValue.setImageResource (R.drawable.sensi_small);
			mTvSenInfo.setText (R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high_describe);
		} else if (startPosition < 33) {
			imDemoValue.setImageResource (R.drawable.sensi_big);
			mTvSenInfo.setText (R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low_describe);
		} else {
			imDemoValue.setImageResource (R.drawable.sensi_mid);
			mTvSenInfo.setText (R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid_describe);
		}
	}

	/**
	 * Demo picture view, assigned in onActivityCreated and swapped by setImage.
	 */
	private ImageView imDemoValue;

	private void setListener () {
		mToggle.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				// The selection is flipped before sending, so the request carries the new switch
				// state. If the request fails, restoreFromCache sets the switch back from the
				// cache.
				v.setSelected (!v.isSelected ());
				// Converts the roller's current progress, so progress 70 sends sensitivity 30 with
				// the new flag.
				setRfInfo (v.isSelected (), progressToSensitivity ((int) mSeekBar.getProgress ()));
			}
		});
		mSeekBar.setOnSeekBarChangeListener (new BCSeekBar.OnSeekBarChangeListener () {
			@Override
			public void onStartTrackingTouch (BCSeekBar seekBar) {

			}

			@Override
			public void onProgressChanged (BCSeekBar seekBar, int progress, boolean fromUser) {
				// Adding one makes progress 0 to 99 display as 1 to 100.
				refreshItemBySensitivity (progress + 1);
				setImage (progress+1);
			}

			@Override
			public void onStopTrackingTouch (BCSeekBar seekBar) {
				int progress = (int) seekBar.getProgress ();
				Log.d (getClass ().getName (), "fortest (onStopTrackingTouch) --- progress = " + progress);
				// The roller is not snapped here. Its exact released position is converted and
				// sent along with the switch's current state.
				refreshItemBySensitivity (progress + 1);
				setRfInfo (mToggle.isSelected (), progressToSensitivity (progress));
			}
		});

		mTitleBar.setOnBackClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View view) {
				onBackPressed ();
			}
		});
	}

	/**
	 * Inverse of sensitivityToProgress: progress 0 to 99 maps to sensitivity 100 down to 1.
	 */
	private int progressToSensitivity (int progress) {
		// 进度条转数值
		return 100 - progress;
	}

	@Override
	public boolean onBackPressed () {
		backToLastFragment ();
		return true;
	}


	@Override
	public void onDestroy () {
		UIHandler.getInstance ().removeCallback (getGlobalSelDevice (), mCallback);
		super.onDestroy ();
	}

	/**
	 * Picks the low, middle or high format string by band and fills the number in as a string
	 * argument. Below 33 is low and above 66 is high, so 71 uses the high string and shows 71.
	 */
	private void refreshItemBySensitivity (int progress) {
		String base = Utility.getResString (R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid);
		String highBase = Utility.getResString (R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high);
		String lowBase = Utility.getResString (R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low);

		if (progress < 33) {
			base = lowBase;
		} else if (progress > 66) {
			base = highBase;
		}
		mValueTv.setText (String.format (base, "" + progress));
	}

	/**
	 * Posts the cached RF alarm config with a new sensitivity value and reduce-false-alarm flag.
	 * The previous callback is removed from the UI handler before the new one is created and
	 * posted.
	 */
	public void setRfInfo (final boolean isReduce, final int senseValue) {
		final RFDetector rfDetector = getRfDetector ();
		if (rfDetector != null) {
			final Device currentDevice = getGlobalSelDevice ();
			UIHandler.getInstance ().removeCallback (currentDevice, mCallback);
			mCallback = new ICallbackDelegate () {
				@Override
				public void successCallback (Object arg, int msgID) {
					// The cache is written only here, after the device confirms, which lets
					// restoreFromCache rebuild the previous state after a failure.
					getRfDetector ().setIsReduceFalseAlarm (isReduce);
					getRfDetector ().setSensitivityValue (senseValue);
				}

				@Override
				public void failCallback (Object arg, int msgID) {
					// Failure and timeout both reset the views from the unchanged cache, undoing
					// the roller move or switch flip.
					restoreFromCache ();
				}

				@Override
				public void timeoutCallback (Object arg, int msgID) {
					restoreFromCache ();
				}
			};

			currentDevice.postAsync (new Device.DeviceCommand () {
				@Override
				public int sendCommand () {
					// Resends the cached config and stored sensitivity mode, replacing only the
					// value and the reduce-false-alarm flag.
					return currentDevice.remoteSetRfAlarmCfgJni (rfDetector.isCopyTo (), rfDetector.getRfId (),
							rfDetector.getIsEnable (), rfDetector.getInvalid (), rfDetector.getIsAudioWarning (),
							rfDetector.getIsSendPush (), rfDetector.getIsSendEmail (), rfDetector.getIsRecord (),
							rfDetector.getTimeTable (), rfDetector.getSensitivityMode (), senseValue,
							isReduce);
				}

				@Override
				public void onFail (BC_DEVICE_STATE_E failureInfo, int errId) {

				}
			}, BC_CMD_E.E_BC_CMD_SET_RF_CFG, mCallback);
		}
	}
}
