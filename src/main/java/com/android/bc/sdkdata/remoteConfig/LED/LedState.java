/*
 * Holds a device's infrared and indicator light states, plus a version number. getModeByState
 * turns an infrared state into a localized label, and getStateByteVersion gives the list of
 * infrared modes to offer for a version. All state is plain ints, so clone yields an independent
 * copy of these fields. The two message keys are string names that callers can use to pass these
 * values along.
 */
package com.android.bc.sdkdata.remoteConfig.LED;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.sdkdata.BCCmpSerializableObject;

import java.util.ArrayList;

/**
 * IR status
 */
public class LedState extends BCCmpSerializableObject implements Cloneable
{
    private static final String TAG = "LedState";
    /**
     * Message key
     */
    public static final String MSG_VALUE_KEY_LED_VERSION_KEY = "MSG_VALUE_KEY_LED_VERSION_KEY";
    public static final String MSG_VALUE_KEY_LED_STATE_KEY = "MSG_VALUE_KEY_LED_STATE_KEY";

    /**
     * Infrared modes 0 to 2. Each _BUTT constant is one past the last valid value of its group.
     */
    public static final int BC_INFRARED_AUTO = 0;		//	automatic
    public static final int BC_INFRARED_CLOSE = 1;		//	close
    public static final int BC_INFRARED_OPEN = 2;		//	open
    public static final int BC_INFRARED_BUTT = 3;

    public static final int BC_INDICATOR_LIGHT_CLOSE = 0;	//	close
    public static final int BC_INDICATOR_LIGHT_OPEN = 1;	//	open
    public static final int BC_INDICATOR_LIGHT_BUTT = 2;

    /**
     * All three fields start at 0, which is BC_INFRARED_AUTO for the infrared state and
     * BC_INDICATOR_LIGHT_CLOSE for the indicator.
     */
    private int mVersion;

    private int mInfraredLightState;
    private int mIndicatorLightState;

    public LedState()
    {
        mVersion = 0;
        mInfraredLightState = 0;
        mIndicatorLightState = 0;
    }

    @Override
    public Object clone()
    {
        LedState cloneLedState = null;
        try
        {
            // Any exception here is printed and swallowed, so callers get null rather than an
            // exception.
            cloneLedState = (LedState) super.clone();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return cloneLedState;
    }

    public int getVersion()
    {
        return mVersion;
    }

    public void setVersion(int mVersion)
    {
        this.mVersion = mVersion;
    }

    public int getInfraredLightState()
    {
        return mInfraredLightState;
    }

    public void setInfraredLightState(int mInfraredLightState)
    {
        this.mInfraredLightState = mInfraredLightState;
    }

    public int getIndicatorLightState()
    {
        return mIndicatorLightState;
    }

    public void setIndicatorLightState(int mIndicatorLightState)
    {
        this.mIndicatorLightState = mIndicatorLightState;
    }
    /**
     * Maps one of the three infrared constants to its string resource. It returns "" and logs an
     * error when the context or its resources are null, or when the state is anything else, e.g. 3
     * (BC_INFRARED_BUTT).
     */
    public String getModeByState(Context context, int state)
    {

        if (context == null)
        {
            Log.e(TAG, "(getModeByState) --- context is null");
            return "";
        }

        Resources res = context.getResources();
        if (res == null)
        {
            Log.e(TAG, "(getModeByState) --- resources is null");
            return "";
        }

        String stateString = "";
        switch (state)
        {
            case BC_INFRARED_AUTO:
                stateString = res.getString(R.string.led_config_page_led_state_auto);
                break;
            case BC_INFRARED_CLOSE:
                stateString = res.getString(R.string.led_config_page_led_state_close);
                break;
            case BC_INFRARED_OPEN:
                stateString = res.getString(R.string.led_config_page_led_state_open);
                break;
            default:
            {
                Log.e(TAG, "(getModeByState) --- error state");
                stateString = "";
            }
            break;
        }

        return stateString;
    }

    /**
     * Builds a new list on each call, so the caller may modify it. Version 1 gives AUTO, CLOSE,
     * OPEN (0, 1, 2). Version 2 gives AUTO, CLOSE. Any other version, such as 0, falls back to the
     * same two entries and writes a debug log. The parameter is used rather than mVersion.
     */
    public ArrayList<Integer> getStateByteVersion(int version)
    {
        ArrayList<Integer> states = new ArrayList<Integer>();
        states.clear();
        if(1 == version)
        {
            states.add(BC_INFRARED_AUTO);
            states.add(BC_INFRARED_CLOSE);
            states.add(BC_INFRARED_OPEN);
        }
        else if(2 == version)
        {
            states.add(BC_INFRARED_AUTO);
            states.add(BC_INFRARED_CLOSE);
        }
        else
        {
            states.add(BC_INFRARED_AUTO);
            states.add(BC_INFRARED_CLOSE);
            Log.d(TAG,"(getStateByteVersion) --- error version");
        }

        return states;
    }

}
