/*
 * Model for a switch row that holds the initial on/off state and a delegate told about each switch
 * change.
 */
package com.android.bc.remoteConfig.RemoteConfigList.Model;

public class RemoteListSwitchModel extends RemoteListAbstractModel {

    private boolean mIsOpen;
    private RemoteListSwitchModelDelegate mDelegate;

    /**
     * Fixes the holder type to REMOTE_SWITCH_HOLDER; isOpen sets the switch state shown on bind.
     */
    public RemoteListSwitchModel(String title,
                                 boolean isOpen,
                                 boolean isBottomItem,
                                 RemoteListSwitchModelDelegate delegate) {
        setHolderType(REMOTE_SWITCH_HOLDER);
        setTitle(title);
        mIsOpen = isOpen;
        setIsBottomItem(isBottomItem);
        mDelegate = delegate;
    }

    public boolean isIsOpen() {
        return mIsOpen;
    }

    public void setIsOpen(boolean isOpen) {
        mIsOpen = isOpen;
    }

    public RemoteListSwitchModelDelegate getDelegate() {
        return mDelegate;
    }

    public void setDelegate(RemoteListSwitchModelDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Receives true when the switch opens and false when it closes.
     */
    public interface RemoteListSwitchModelDelegate {
        void onSwitchButtonClick(boolean isOpen);
    }
}
