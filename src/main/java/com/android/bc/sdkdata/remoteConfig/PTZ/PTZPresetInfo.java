/*
 * Pairs a preset id with its name; the id is fixed at construction while the name can be changed.
 */
package com.android.bc.sdkdata.remoteConfig.PTZ;

public class PTZPresetInfo implements Cloneable
{
    private int     iPresetId;
    private String  iPresetName;

    public PTZPresetInfo(int presetId, String presetName)
    {
        iPresetId = presetId;
        iPresetName = presetName;
    }

    @Override
    public PTZPresetInfo clone()
    {
        PTZPresetInfo newPTZPresetInfo = null;
        try
        {
            // Object.clone copies both fields as they are, so the two objects share the name
            // string.
            newPTZPresetInfo = (PTZPresetInfo) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return newPTZPresetInfo;
    }

    public int getiPresetId()
    {
        return iPresetId;
    }

    public String getiPresetName()
    {
        return iPresetName;
    }

    public void setiPresetName(String iPresetName)
    {
        this.iPresetName = iPresetName;
    }
}
