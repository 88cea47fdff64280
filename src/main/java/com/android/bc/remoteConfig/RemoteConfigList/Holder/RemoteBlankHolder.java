/*
 * A list row holder that binds nothing, used for rows typed by a switch model that only need their
 * inflated layout shown.
 */
package com.android.bc.remoteConfig.RemoteConfigList.Holder;

import android.view.View;

import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteListSwitchModel;

public class RemoteBlankHolder extends RemoteListAbstractHolder<RemoteListSwitchModel> {

    public RemoteBlankHolder(View itemView) {
        super(itemView);
    }

    /**
     * Left empty, so the row keeps whatever its layout draws and ignores every field of the model.
     */
    @Override
    public void initHolder(RemoteListSwitchModel model) {

    }
}
