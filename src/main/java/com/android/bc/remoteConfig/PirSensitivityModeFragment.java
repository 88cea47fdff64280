/*
 * Shows a three-step sensitivity picker for the current device's RF detector and writes the chosen
 * mode back to the device. On creation it reads the cached detector, places the seek bar at the
 * low, middle or high position, and fills in the label, demo picture and description. Dragging
 * updates those views as the roller moves. Releasing snaps the roller to the nearest step and
 * posts an RF alarm config command with the new mode, which is stored in the cached detector only
 * when the success callback runs. The callback field is shared, so each new request and onDestroy
 * unregister the previous one.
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
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.util.Utility;

public class PirSensitivityModeFragment extends BCFragment {

	private BCNavigationBar mTitleBar;
	private TextView mValueTv;
	private ImageView imDemoValue;
	private BCSeekBar mSeekBar;
	private TextView mTvSenInfo;

	/**
	 * Callback for the latest set-config request. It is assigned only in setRfInfo, so it stays
	 * null until the first request is sent, and it is removed from the UI handler in onDestroy.
	 */
	private ICallbackDelegate mCallback;

	@Nullable
	@Override
	public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate (R.layout.sensitivity_mode_fragment, container, false);
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated (savedInstanceState);
		View view = getView ();
		mTitleBar = (BCNavigationBar) view.findViewById (R.id.navigator);
		mValueTv = (TextView) view.findViewById (R.id.sensitivity_value);
		mSeekBar = (BCSeekBar) view.findViewById (R.id.seek_bar);
		mSeekBar.setIsMagnifyWhenTouched (false);
		mSeekBar.setUnpressedRollerHeight (Utility.dip2px (30));
		mSeekBar.setRollerStyle (1);

		mTitleBar.setTitle (R.string.device_pir_settings_sensitivity_settings_page_title);
		mTitleBar.hideSaveButton ();

		imDemoValue = view.findViewById (R.id.im_demo_value);
		// Without a detector only the title bar is set up: the seek bar keeps its defaults,
		// setListener is never called, and mTvSenInfo stays unassigned.
		RFDetector rfDetector = getRfDetector ();
		if (rfDetector == null) {
			Log.e (getClass ().getName (), "(onActivityCreated) --- rfDetector is null");
		} else {
			// With a max of 99, the 33 and 66 thresholds used below split the roller into three
			// bands of similar size.
			mSeekBar.setMax (99);
			mTvSenInfo = view.findViewById (R.id.tv_sen_info);

			int startPosition = 0;
			// Maps the stored mode to a roller position. Mode 0 goes to the left end and mode 2 to
			// the max. Mode 1 goes to half the max, so 99 / 2f = 49.5 truncates to 49. Any other
			// mode leaves the roller at 0.
			switch (rfDetector.getSensitivityMode ()) {
				case 0:
					startPosition = 0;
					break;
				case 1:
					startPosition = (int) (mSeekBar.getMaxProgress () / 2f);
					break;
				case 2:
					startPosition = (int) (mSeekBar.getMaxProgress ());
					break;
				default:
					break;
			}
			mSeekBar.setProgress (startPosition);
			mSeekBar.setLastTimeProgress (startPosition);
			setImage (startPosition);
			setListener ();
			// The label comes from the stored mode, while the picture and description come from
			// the position. They agree because each mode's position (0, 49 or 99) falls inside
			// that mode's band.
			refreshItemBySensitivity (rfDetector.getSensitivityMode ());
		}
	}

	/**
	 * Picks the demo picture and description from a position: above 66 is high, 33 or below is low,
	 * and the rest is middle. Uses mTvSenInfo, which is only assigned once a detector exists.
	 */
	private void setImage (int startPosition) {
		if (startPosition > 66) {
			imDemoValue.setImageResource (R.drawable.sensi_small);
			mTvSenInfo.setText (R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high_describe);
		} else if (startPosition <= 33) {
			imDemoValue.setImageResource (R.drawable.sensi_big);
			mTvSenInfo.setText (R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low_describe);
		} else {
			imDemoValue.setImageResource (R.drawable.sensi_mid);
			mTvSenInfo.setText (R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid_describe);
		}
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

	private void setListener () {
		mSeekBar.setOnSeekBarChangeListener (new BCSeekBar.OnSeekBarChangeListener () {
			@Override
			public void onStartTrackingTouch (BCSeekBar seekBar) {

			}

			@Override
			public void onProgressChanged (BCSeekBar seekBar, int progress, boolean fromUser) {
				// Uses the same bands as setImage: 67 to 99 is high (2), 0 to 33 is low (0), and
				// everything else is middle (1). For example, progress 50 gives mode 1.
				int senseMode;
				if (progress > 66 && progress < 100) {
					senseMode = 2;
				} else if (progress >= 0 && progress <= 33) {
					senseMode = 0;
				} else {
					senseMode = 1;
				}
				refreshItemBySensitivity (senseMode);
				setImage (progress);
			}

			@Override
			public void onStopTrackingTouch (BCSeekBar seekBar) {
				int progress = (int) seekBar.getProgress ();
				Log.d (getClass ().getName (), "fortest (onStopTrackingTouch) --- progress = " + progress);
				int senseMode;
				float finalProgress;
				// snap the roller to the low, middle or high position
				if (progress > 66 && progress < 100) {
					senseMode = 2;
					finalProgress = mSeekBar.getMaxProgress ();
				} else if (progress >= 0 && progress <= 33) {
					senseMode = 0;
					finalProgress = 0;
				} else {
					senseMode = 1;
					// The cast applies to the max before dividing, so this is integer division. A
					// max of 99 gives 49, the same middle position used at startup.
					finalProgress = (int) mSeekBar.getMaxProgress () / 2;
				}
				refreshItemBySensitivity (senseMode);
				// The picture follows the released position rather than the snapped one. Both lie
				// in the same band, so the result matches: 70 snaps to the max and both are high.
				setImage (progress);
				mSeekBar.setProgress ((int) finalProgress);
				// Only the mode is sent. The cached detector keeps the old mode until the device
				// confirms.
				setRfInfo (senseMode);
			}
		});

		mTitleBar.setOnBackClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View view) {
				onBackPressed ();
			}
		});
	}

	@Override
	public boolean onBackPressed () {
		backToLastFragment ();
		return true;
	}


	@Override
	public void onDestroy () {
		// Unregisters the latest request's callback from the UI handler when the fragment is
		// destroyed.
		UIHandler.getInstance ().removeCallback (getGlobalSelDevice (), mCallback);
		super.onDestroy ();
	}

	/**
	 * Sets the label from a mode: 0 is low, 1 is middle and 2 is high. Any other value keeps the
	 * high string assigned as the default.
	 */
	private void refreshItemBySensitivity (int item) {
		int showItem = R.string.alarm_settings_page_sensitivity_high;
		switch (item) {
			case 0:
				showItem = R.string.alarm_settings_page_sensitivity_low;
				break;
			case 1:
				showItem = R.string.alarm_settings_page_sensitivity_mid;
				break;
			case 2:
				showItem = R.string.alarm_settings_page_sensitivity_high;
				break;
			default:
				break;
		}
		mValueTv.setText (showItem);
	}

	/**
	 * Posts the full RF alarm config built from the cached detector, changing only the sensitivity
	 * mode. The previous callback is removed from the UI handler before a new one is created and
	 * posted with the command.
	 */
	public void setRfInfo (final int senseMode) {
		final RFDetector rfDetector = getRfDetector ();
		if (rfDetector != null) {
			final Device currentDevice = getGlobalSelDevice ();
			UIHandler.getInstance ().removeCallback (currentDevice, mCallback);
			mCallback = new ICallbackDelegate () {
				@Override
				public void successCallback (Object arg, int msgID) {
					Log.d (getClass ().getName (), "fortest (successCallback) --- senseMode = " + senseMode);
					// Fetches the detector again at reply time instead of using the captured one,
					// and stores the confirmed mode in it.
					getRfDetector ().setSensitivityMode (senseMode);
				}

				@Override
				public void failCallback (Object arg, int msgID) {

				}

				@Override
				public void timeoutCallback (Object arg, int msgID) {

				}
			};

			currentDevice.postAsync (new Device.DeviceCommand () {
				@Override
				public int sendCommand () {
					// Every field except the mode is read from the cached detector when the
					// command runs. The stored sensitivity value and reduce-false-alarm flag are
					// therefore resent unchanged.
					return currentDevice.remoteSetRfAlarmCfgJni (rfDetector.isCopyTo (), rfDetector.getRfId (),
							rfDetector.getIsEnable (), rfDetector.getInvalid (), rfDetector.getIsAudioWarning (),
							rfDetector.getIsSendPush (), rfDetector.getIsSendEmail (), rfDetector.getIsRecord (),
							rfDetector.getTimeTable (), senseMode, rfDetector.getSensitivityValue (),
							rfDetector.isReduceFalseAlarm ());
				}

				@Override
				public void onFail (BC_DEVICE_STATE_E failureInfo, int errId) {

				}
			}, BC_CMD_E.E_BC_CMD_SET_RF_CFG, mCallback);
		}
	}
}
