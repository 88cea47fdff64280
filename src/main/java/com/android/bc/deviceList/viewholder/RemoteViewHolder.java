/*
 * Base holder for the remote settings list. The adapter injects an item-event listener with
 * setOnItemEventListener, and subclasses read mListener while binding, so it must be set before
 * bindViewData for clicks to be wired.
 */
package com.android.bc.deviceList.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.deviceList.BCRemoteRecyclerAdapter;

public abstract class RemoteViewHolder<T> extends RecyclerView.ViewHolder {
  protected BCRemoteRecyclerAdapter.OnItemEventListener mListener;

  public RemoteViewHolder(View itemView) {
    super(itemView);
  }

  public void setOnItemEventListener(BCRemoteRecyclerAdapter.OnItemEventListener l) {
    mListener = l;
  }

  public abstract void bindViewData(T data);
}
