/*
 * Declares the floodlight task contract: the view receives its presenter, and the presenter
 * reports load and set results through loadFloodlightTaskFinish and setFloodlightFinish.
 */
package com.android.bc.remoteConfig.Contract;

public interface RemoteFloodlightContract
{
    interface View
    {
        void setPresenter(Presenter presenter);

        void setFloodlightFinish(boolean isSuccess);

        void loadFloodlightTaskFinish(boolean isSetSwitchOpen, boolean isShowSwitch, boolean isShowSchedule);

    }

    interface Presenter
    {
        void setFloodlightTask(boolean isSwitchOpen, boolean isShowSchedule);

        void loadDate();

        void removeCallback();

        void removePresenter();
    }
}
