/*
 * Carries a camera's image signal processing settings. The basic picture values, flip, mirror and
 * anti-flicker sit behind accessors. Advanced settings are public fields that callers read and
 * write directly. Static helpers convert anti-flicker indices between stored data order and view
 * order, and turn a shutter index into display text. Every field is a primitive, so clone produces
 * a fully independent copy.
 */
package com.android.bc.sdkdata.remoteConfig.OSD;

import com.android.bc.sdkdata.BCCmpSerializableObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ISP settings
 */
public class CameraISPData extends BCCmpSerializableObject implements Cloneable
{

    /**
     * Noise-reduction levels ordered from high (0) to off (3).
     */
    public static final int BC_NR3D_HIGH_E = 0;
    public static final int BC_NR3D_MID_E = 1;
    public static final int BC_NR3D_LOW_E = 2;
    public static final int BC_NR3D_OFF_E = 3;

    /**
     * White-balance scene modes; _BUTT (3) is one past the last.
     */
    public static final int E_BC_AWB_SCENC_MODE_AUTO = 0;                  //auto
    public static final int E_BC_AWB_SCENC_MODE_INDOOR = 1;              // indoor
    public static final int E_BC_AWB_SCENC_MODE_OUTDOOR = 2;             // outdoor;
    public static final int E_BC_AWB_SCENC_MODE_BUTT = 3;


    public static final int E_BC_DAY_NIGHT_MODE_AUTO = 0;
    public static final int E_BC_DAY_NIGHT_MODE_DAY = 1;
    public static final int E_BC_DAY_NIGHT_MODE_NIGHT = 2;

    public static final int E_BC_EXPOSURE_TYPE_AUTO = 0;           //auto exposure

    public static final int E_BC_EXPOSURE_TYPE_LOWNOISE = 1;     // priority to low noise
    public static final int E_BC_EXPOSURE_TYPE_FRAMERATE = 2;  //priority to frame rate
    public static final int E_BC_EXPOSURE_TYPE_MANUAL = 3;          //manual exposure


    /**
     * UNKOWN (0) and DISABLE (3) are the two values the view/data index helpers below swap; BUTT
     * (4) is one past the last.
     */
    public static final int E_BC_ANTIFLICK_TYPE_UNKOWN = 0;
    public static final int E_BC_ANTIFLICK_TYPE_50HZ = 1;
    public static final int E_BC_ANTIFLICK_TYPE_60HZ = 2;
    public static final int E_BC_ANTIFLICK_TYPE_DISABLE = 3;//disable or auto anti-flicker;
    public static final int E_BC_ANTIFLICK_TYPE_BUTT = 4;

    public static final int E_BC_BLC_MODE_CLOSE = 0;
    public static final int E_BC_BLC_MODE_BLC = 1;       // BLC mode
    public static final int E_BC_BLC_MODE_DRC = 2;       //DRC mode

    /**
     * Stored as long with no range checks in the setters.
     */
    private long mBrightness;
    private long mContrast;
    private long mHue;
    private long mSaturation;
    private long mSharpen;

    // Whether advanced ISP functions are supported
    private boolean mIsSupportAdvanced;
    private boolean mIsFlip;
    private boolean mIsMirror;
    // Anti-flicker
    private int mAntiFlick;
    /**
     * Public fields with no accessors. Nothing in this class checks that a Cur value lies between
     * its Min and Max fields, or that the int fields hold one of the constants above.
     */
    public long lIspVersion;
    public long lSupportNR3D;

    public int eNR3D;
    public int eScencMode;
    public long lGainAjust;
    public int eShutterAjust;
    public int eExpType;
    public long blueGainCur;
    public long blueGainMax;
    public long blueGainMin;
    public int eBLCType;
    public long DRCTargetCur;
    public long DRCTargetMax;
    public long DRCTargetMin;
    public long BLCTargetCur;
    public long BLCTargetMax;
    public long BLCTargetMin;
    public long shutterCtlCurMax;
    public long shutterCtlCurMin;
    public long shutterCtlDefMax;
    public long shutterCtlDefMin;
    public long gainCtlCurMax;
    public long gainCtlCurMin;
    public long gainCtlDefMax;
    public long gainCtlDefMin;
    public long redGainCur;
    public long redGainMax;
    public long redGainMin;
    public int eDayNightMode;
    public long lDefault;

    /**
     * Only the private fields are set here. The public fields keep Java's default 0, which equals
     * the first constant of each group, e.g. BC_NR3D_HIGH_E or E_BC_EXPOSURE_TYPE_AUTO.
     * Anti-flicker starts at DISABLE (3), not 0.
     */
    public CameraISPData()
    {
        mBrightness = 0;
        mContrast = 0;
        mHue = 0;
        mSaturation = 0;
        mSharpen = 0;
        mIsSupportAdvanced = false;
        mIsFlip = false;
        mIsMirror = false;
        mAntiFlick = E_BC_ANTIFLICK_TYPE_DISABLE;
    }

    @Override
    public Object clone()
    {
        CameraISPData spData = null;
        try
        {
            // A shallow copy is enough because every field is a primitive. Null is returned only
            // if CloneNotSupportedException is caught.
            spData = (CameraISPData) super.clone();
        } catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return spData;
    }

    public long getBrightness()
    {
        return mBrightness;
    }

    public void setBrightness(long brightness)
    {
        mBrightness = brightness;
    }

    public long getContrast()
    {
        return mContrast;
    }

    public void setContrast(long contrast)
    {
        mContrast = contrast;
    }

    public long getHue()
    {
        return mHue;
    }

    public void setHue(long hue)
    {
        mHue = hue;
    }

    public long getSaturation()
    {
        return mSaturation;
    }

    public void setSaturation(long saturation)
    {
        mSaturation = saturation;
    }

    public long getSharpen()
    {
        return mSharpen;
    }

    public void setSharpen(long sharpen)
    {
        mSharpen = sharpen;
    }

    public boolean isSupportAdvanced()
    {
        return mIsSupportAdvanced;
    }

    public void setIsSupportAdvanced(boolean isSupportAdvanced)
    {
        mIsSupportAdvanced = isSupportAdvanced;
    }

    public boolean isFlip()
    {
        return mIsFlip;
    }

    public void setIsFlip(boolean isFlip)
    {
        mIsFlip = isFlip;
    }

    public boolean isMirror()
    {
        return mIsMirror;
    }

    public void setIsMirror(boolean isMirror)
    {
        mIsMirror = isMirror;
    }

    @AntiFlickerE
    public int getAntiFlick()
    {
        return mAntiFlick;
    }

    /**
     * Converts a stored anti-flicker value to its view index by exchanging 0 and 3. Data 3
     * (DISABLE) becomes view 0, data 0 becomes view 3, and 1 (50Hz), 2 (60Hz) and any other value
     * pass through unchanged.
     */
    public static @AntiFlickerE int getAntiFlickerViewIndexByDataIndex(@AntiFlickerE int antiFlickerIndex)
    {
        // Swap the UNKOWN and DISABLE indices
        if (E_BC_ANTIFLICK_TYPE_DISABLE == antiFlickerIndex)
        {
            antiFlickerIndex = E_BC_ANTIFLICK_TYPE_UNKOWN;
        } else if (E_BC_ANTIFLICK_TYPE_UNKOWN == antiFlickerIndex)
        {
            antiFlickerIndex = E_BC_ANTIFLICK_TYPE_DISABLE;
        }
        return antiFlickerIndex;
    }

    /**
     * Inverse of getAntiFlickerViewIndexByDataIndex. Swapping 0 and 3 undoes itself, so the body
     * is the same, and applying one after the other returns the input; e.g. view 0 gives data 3.
     */
    public static @AntiFlickerE int getAntiFlickerDataIndexByViewIndex(@AntiFlickerE int antiFlickerIndex)
    {
        // Swap the UNKOWN and DISABLE indices
        if (E_BC_ANTIFLICK_TYPE_DISABLE == antiFlickerIndex)
        {
            antiFlickerIndex = E_BC_ANTIFLICK_TYPE_UNKOWN;
        } else if (E_BC_ANTIFLICK_TYPE_UNKOWN == antiFlickerIndex)
        {
            antiFlickerIndex = E_BC_ANTIFLICK_TYPE_DISABLE;
        }
        return antiFlickerIndex;
    }

    public void setAntiFlick(@AntiFlickerE int antiFlick)
    {
        mAntiFlick = antiFlick;
    }


    /**
     * Turns a shutter index into fixed English text. Indices 0 to 18 run from "1/3 S" to "1/10000
     * S", with shorter exposures as the index grows; e.g. 8 gives "1/30 S". The text comes from
     * literals, not string resources.
     */
    public static String getShutterAdjustString(int iShutterAjust)
    {
        String szShuttertDes ;
        switch (iShutterAjust)
        {
            case 0:
                szShuttertDes = "1/3 S";
                break;
            case 1:
                szShuttertDes = "1/4 S";
                break;
            case 2:
                szShuttertDes = "1/5 S";
                break;
            case 3:
                szShuttertDes = "1/6 S";
                break;
            case 4:
                szShuttertDes = "1/8 S";
                break;
            case 5:
                szShuttertDes = "1/12 S";
                break;
            case 6:
                szShuttertDes = "1/15 S";
                break;

            case 7:
                szShuttertDes = "1/25 S";
                break;
            case 8:
                szShuttertDes = "1/30 S";
                break;
            case 9:
                szShuttertDes = "1/50 S";
                break;
            case 10:
                szShuttertDes = "1/60 S";
                break;
            case 11:
                szShuttertDes = "1/100 S";
                break;
            case 12:
                szShuttertDes = "1/120 S";
                break;
            case 13:
                szShuttertDes = "1/250 S";
                break;
            case 14:
                szShuttertDes = "1/500 S";
                break;
            case 15:
                szShuttertDes = "1/1000 S";
                break;
            case 16:
                szShuttertDes = "1/2000 S";
                break;
            case 17:
                szShuttertDes = "1/4000 S";
                break;
            case 18:
                szShuttertDes = "1/10000 S";
                break;
            // Out-of-range indices, negatives included, show the same text as index 18.
            default:
                szShuttertDes = "1/10000 S";
                break;
        }
        return szShuttertDes;
    }

    /**
     * Anti-flicker type annotation
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AntiFlickerE
    {}
}
