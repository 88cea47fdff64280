package com.android.bc.remoteConfig.RemoteConfigList.Model;

/**
 * Spacer row between two sections of the list. It carries no title and binds nothing.
 */
public class RemoteBlankModel extends RemoteListAbstractModel {

    public RemoteBlankModel() {
        setHolderType(REMOTE_BLANK_HOLDER);
    }
}
