/*
 * Base row holder for the remote config list, generic over the model type it binds.
 */
package com.android.bc.remoteConfig.RemoteConfigList.Holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteListAbstractModel;

public abstract class RemoteListAbstractHolder<T extends RemoteListAbstractModel>
        extends RecyclerView.ViewHolder {
    /**
     * Same view as itemView; subclasses attach their row click listeners here.
     */
    protected View mContentView;

    /**
     * Package-private, so only holders in this package can extend this class.
     */
    RemoteListAbstractHolder(View itemView) {
        super(itemView);
        mContentView = itemView;
    }

    /**
     * Called on every bind; implementations must reset all listeners and visibility, because
     * recycled holders keep earlier state.
     */
    public abstract void initHolder(T data);
}
