/*
 * Feeds a RecyclerView of remote configuration rows from a list of models, where each model's
 * holder type picks the row layout and holder class. getItemViewType reads that type and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then casts the holder and
 * model to the matching pair, so normal and switch rows receive their data while blank rows get
 * none. The list comes in through setModels and is kept by reference.
 */
package com.android.bc.remoteConfig.RemoteConfigList;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.remoteConfig.RemoteConfigList.Holder.RemoteBlankHolder;
import com.android.bc.remoteConfig.RemoteConfigList.Holder.RemoteListAbstractHolder;
import com.android.bc.remoteConfig.RemoteConfigList.Holder.RemoteNormalHolder;
import com.android.bc.remoteConfig.RemoteConfigList.Holder.RemoteSwitchButtonHolder;
import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteListAbstractModel;
import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteListNormalModel;
import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteListSwitchModel;

import java.util.ArrayList;

/**
 * Remote Config Item list recycler Adapter
 */
public class RemoteConfigItemRecyclerViewAdapter extends RecyclerView.Adapter<RemoteListAbstractHolder> {

    /**
     * Must be set through setModels before the adapter is queried, since getItemCount and
     * getItemViewType read it without a null check; the caller's list itself is stored, not a
     * copy.
     */
    private ArrayList<RemoteListAbstractModel> mModels;

    @NonNull
    @Override
    public RemoteListAbstractHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null when viewType matches none of the three holder-type constants.
        RemoteListAbstractHolder holder = null;
        Context context = parent.getContext();
        // view types: 0 = normal, 1 = switch button, 2 = blank
        if (viewType == RemoteListAbstractModel.REMOTE_NORMAL_HOLDER)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.remote_config_normal_item_layout,parent,false);
            holder = new RemoteNormalHolder(v);
        }
        else if (RemoteListAbstractModel.REMOTE_SWITCH_HOLDER == viewType)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.remote_config_switch_button_layout,parent,false);
            holder = new RemoteSwitchButtonHolder(v);
        }
        else if (RemoteListAbstractModel.REMOTE_BLANK_HOLDER == viewType)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.remote_config_blank_layout, parent, false);
            holder = new RemoteBlankHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RemoteListAbstractHolder holder, int position) {

        // The casts assume a model of normal type is a RemoteListNormalModel and one of switch
        // type is a RemoteListSwitchModel, otherwise a ClassCastException is thrown; blank rows
        // fall through with nothing to bind.
        if (getItemViewType(position) == RemoteListAbstractModel.REMOTE_NORMAL_HOLDER)
        {
            ((RemoteNormalHolder)holder).initHolder((RemoteListNormalModel)mModels.get(position));
        }
        else if (RemoteListAbstractModel.REMOTE_SWITCH_HOLDER == getItemViewType(position))
        {
            ((RemoteSwitchButtonHolder)holder).initHolder((RemoteListSwitchModel)mModels.get(position));
        }


    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the model at that position, so onCreateViewHolder and
        // onBindViewHolder agree on the holder class for it.
        return mModels.get(position).getHolderType();
    }

    public ArrayList<RemoteListAbstractModel> getModels() {
        return mModels;
    }

    /**
     * Only swaps the reference; no change notification is sent here, so the rows on screen change
     * only when the caller notifies the adapter.
     */
    public void setModels(ArrayList<RemoteListAbstractModel> models) {
        this.mModels = models;
    }
}
