/*
 * Pairs the view and presenter of the AI detection type setting: the presenter loads and sets the
 * type, and the view shows the loaded type or a failure.
 */
package com.android.bc.remoteConfig.Contract;


public interface RemoteAiDetectTypeSettingContract
{
    interface View
    {
        void loadFailed();
        void loadSuccessfully(int type);
        void setAiDetectTypeFailed();
    }

    interface presenter
    {
        boolean isSupportAiPeople();
        boolean isSupportAiVehicle();
        void remoteAllCallback();
        void getData();
        void setAiCfg(int detectType);
    }
}
