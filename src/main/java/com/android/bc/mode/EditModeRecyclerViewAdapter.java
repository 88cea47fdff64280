/*
 * Shows one mode's channels as editable rows, each with a select button and four action icons for
 * push, record, sound and email, whose states are integer constants on ChannelModeInfo. The
 * constructor flattens the ModeInfo channel list into row objects and adds a header row for each
 * NVR device ahead of its channels. On each bind, a header's selection and icons are worked out
 * again from its channels, and new click listeners are attached. Clicks change the shared
 * ChannelModeInfo objects in place, pass header changes down to the channels, and call
 * notifyDataSetChanged so headers and channels redraw each other.
 */
package com.android.bc.mode;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.mode.bean.ChannelModeInfo;
import com.android.bc.mode.bean.ModeInfo;

import java.util.ArrayList;
import java.util.LinkedList;

public class EditModeRecyclerViewAdapter extends RecyclerView.Adapter<EditModeRecyclerViewAdapter.ViewHolder> {

    private final static String TAG = "EditModeRecyclerViewAdapter";

    /**
     * Source passed to the constructor. The rows are built from it once, so later changes to its
     * channel list are not picked up.
     */
    private ModeInfo modeInfo;

    /**
     * Compared only against 1 when the list is built and against 0 on header selection. With 1,
     * NVR channels are listed under their header from the start. With 0, they are inserted only
     * when the header is selected.
     */
    private int mEditType;

    /**
     * Row backing list: header items created by initModeInfoArrayList, plus the channel objects
     * taken from modeInfo. Row positions index into it, and click handlers change the objects it
     * holds.
     */
    private ArrayList<ChannelModeInfo> mUiInfoArrayList;

    /**
     * Builds the row list right away, so getItemCount is valid as soon as the adapter exists. A
     * null modeInfo gives an empty list.
     */
    EditModeRecyclerViewAdapter(ModeInfo modeInfo, int editType) {
        this.modeInfo = modeInfo;
        this.mEditType = editType;

        this.initModeInfoArrayList();
    }

    /**
     * Callback fired at the end of every select-button click, after the model and rows have been
     * updated.
     */
    interface EditModeRecyclerViewAdapterDelegate {

        void onSelectChannelButtonClick();
    }

    /**
     * May stay null; the select handler checks it before calling.
     */
    private EditModeRecyclerViewAdapterDelegate delegate;

    public void setDelegate(EditModeRecyclerViewAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Rebuilds the UI list, inserting a device header item before the channels of each NVR.
     */
    private void initModeInfoArrayList() {

        // Non-NVR channels are appended in input order. For NVR channels, the variable holding the
        // last header is swapped for a new header only when the device ID differs from that
        // header's.
        int finalEditType = mEditType;
        mUiInfoArrayList = new ArrayList<>();
        if(modeInfo != null) {
            ChannelModeInfo tempNvrTopChannelModeInfo = null;
            // Because only the last header is tracked, a later NVR channel of the same device
            // joins that header even if other channels came in between. A channel of another
            // device gets a new header.
            for(ChannelModeInfo channelModeInfo:modeInfo.getChannelModeInfoList()) {
                if(channelModeInfo.isNVRChannel()) {
                    if(tempNvrTopChannelModeInfo == null || (tempNvrTopChannelModeInfo.getDeviceID() != channelModeInfo.getDeviceID())) {
                        // The header is a new ChannelModeInfo marked as device info and carrying
                        // the device name and ID. Its selection and action states are filled in
                        // later by initUiNvrModel at bind time.
                        ChannelModeInfo nvrTopItemBean = new ChannelModeInfo();
                        nvrTopItemBean.setIsDeviceInfo(true);
                        nvrTopItemBean.setDeviceName(channelModeInfo.getDeviceName());
                        nvrTopItemBean.setDeviceID(channelModeInfo.getDeviceID());
                        mUiInfoArrayList.add(nvrTopItemBean);

                        tempNvrTopChannelModeInfo = nvrTopItemBean;
                    }
                    // The header counts its channels and keeps them in a list. That list drives
                    // header aggregation, select propagation and state propagation.
                    tempNvrTopChannelModeInfo.setNvrChannelSize(tempNvrTopChannelModeInfo.getNvrChannelSize() + 1);
                    tempNvrTopChannelModeInfo.addNvrChannelInfo(channelModeInfo);

                    // In edit type 1 the header's channels are taken out and added again at the
                    // end, so they stay together right after the header. For example, channels A1
                    // and A2 of device A: after A1 the list is [HA, A1], and after A2 it becomes
                    // [HA, A1, A2]. In edit type 0 NVR channels are not added here at all.
                    if(1 == finalEditType) {
                        mUiInfoArrayList.removeAll(tempNvrTopChannelModeInfo.getNvrChannelList());
                        mUiInfoArrayList.addAll(tempNvrTopChannelModeInfo.getNvrChannelList());
                    }
                }
                else {
                    mUiInfoArrayList.add(channelModeInfo);
                }
            }
        }
    }

    /**
     * Sets the header's selection and icon states from its channel list. The header counts as
     * selected only if every channel is selected. The first unselected channel makes the method
     * set all header states to NOT_SET and return early. Otherwise it counts push, record, sound
     * and email states across the channels.
     */
    private void initUiNvrModel(ChannelModeInfo nvrModel) {
        nvrModel.setChannelSelected(true);
        int pushNoSetStateCount = 0;
        int recordNoAbilityStateCount = 0;
        int recordOnStateCount = 0;
        int soundNoAbilityStateCount = 0;
        int soundOnStateCount = 0;
        int emailNoAbilityStateCount = 0;
        int emailOnStateCount = 0;
        int channelCount = nvrModel.getNvrChannelList().size();
        for(ChannelModeInfo nvrChannelInfo:nvrModel.getNvrChannelList()) {
            if(nvrChannelInfo.isChannelSelected()) {
                // Assigned for each selected channel, so the header ends up with the last
                // channel's push state unless the all-NOT_SET rule below replaces it.
                nvrModel.setPushState(nvrChannelInfo.getPushState());
                if(ChannelModeInfo.ACTION_NOT_SET == nvrChannelInfo.getPushState()) {
                    pushNoSetStateCount++;
                }

                if(nvrChannelInfo.getRecordState() == ChannelModeInfo.NO_ABILITY_STATE) {
                    recordNoAbilityStateCount++;
                }
                else if(ChannelModeInfo.ACTION_ON == nvrChannelInfo.getRecordState()) {
                    recordOnStateCount++;
                }

                if(nvrChannelInfo.getSoundState() == ChannelModeInfo.NO_ABILITY_STATE) {
                    soundNoAbilityStateCount++;
                }
                else if(ChannelModeInfo.ACTION_ON == nvrChannelInfo.getSoundState()) {
                    soundOnStateCount++;
                }

                if(nvrChannelInfo.getEmailState() == ChannelModeInfo.NO_ABILITY_STATE) {
                    emailNoAbilityStateCount++;
                }
                else if(ChannelModeInfo.ACTION_ON == nvrChannelInfo.getEmailState()) {
                    emailOnStateCount++;
                }
            }
            else {
                nvrModel.setChannelSelected(false);
                nvrModel.setPushState(ChannelModeInfo.ACTION_NOT_SET);
                nvrModel.setSoundState(ChannelModeInfo.ACTION_NOT_SET);
                nvrModel.setEmailState(ChannelModeInfo.ACTION_NOT_SET);
                nvrModel.setRecordState(ChannelModeInfo.ACTION_NOT_SET);
                return;
            }
        }

        // When no channel has push set, the header and every channel are switched to ACTION_ON.
        // This writes to the model during a bind.
        if(pushNoSetStateCount == channelCount) {
            nvrModel.setPushState(ChannelModeInfo.ACTION_ON);

            for(ChannelModeInfo info:nvrModel.getNvrChannelList()) {
                info.setPushState(ChannelModeInfo.ACTION_ON);
            }
        }

        // Record, sound and email follow one rule. If every channel lacks the ability, the result
        // is NO_ABILITY. If every capable channel is on, it is ON. Otherwise it is OFF. Example: 3
        // channels, 1 without ability and 2 on gives 2 == 3 - 1, so ON. With 1 on and 1 off it
        // gives OFF.
        if(recordNoAbilityStateCount == channelCount) {
            nvrModel.setRecordState(ChannelModeInfo.NO_ABILITY_STATE);
        }
        else if(recordOnStateCount == channelCount - recordNoAbilityStateCount){
            nvrModel.setRecordState(ChannelModeInfo.ACTION_ON);
        }
        else {
            nvrModel.setRecordState(ChannelModeInfo.ACTION_OFF);
        }

        if(soundNoAbilityStateCount == channelCount) {
            nvrModel.setSoundState(ChannelModeInfo.NO_ABILITY_STATE);
        }
        else if (soundOnStateCount == channelCount - soundNoAbilityStateCount) {
            nvrModel.setSoundState(ChannelModeInfo.ACTION_ON);
        }
        else {
            nvrModel.setSoundState(ChannelModeInfo.ACTION_OFF);
        }

        if(emailNoAbilityStateCount == channelCount) {
            nvrModel.setEmailState(ChannelModeInfo.NO_ABILITY_STATE);
        }
        else if (emailOnStateCount == channelCount - emailNoAbilityStateCount) {
            nvrModel.setEmailState(ChannelModeInfo.ACTION_ON);
        }
        else {
            nvrModel.setEmailState(ChannelModeInfo.ACTION_OFF);
        }
    }

    /**
     * Every row, header or channel, uses the same item layout; the bind step picks which views to
     * show.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.edit_mode_recycler_view_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: position " + position);
        final ChannelModeInfo info = mUiInfoArrayList.get(position);
        // Saved on the holder so setListener and the holder's select helpers act on this row's
        // object.
        holder.currentMode = info;

        holder.selectChannelButton.setSelected(info.isChannelSelected());

        if(info.isDeviceInfo()) {
            // derive the header's selection and states from its channels
            initUiNvrModel(info);
            // Set again because initUiNvrModel may have just changed the header's selection.
            holder.selectChannelButton.setSelected(info.isChannelSelected());

            holder.setPushImageRes(info.getPushState());
            holder.setRecordImageRes(info.getRecordState());
            holder.setSoundImageRes(info.getSoundState());
            holder.setEmailImageRes(info.getEmailState());
        }
        else {
            if(info.isChannelSelected()) {
                holder.setRecordImageRes(info.getRecordState());
                holder.setSoundImageRes(info.getSoundState());
                holder.setEmailImageRes(info.getEmailState());
            }
            else {
                holder.setRecordImageRes(ChannelModeInfo.ACTION_NOT_SET);
                holder.setSoundImageRes(ChannelModeInfo.ACTION_NOT_SET);
                holder.setEmailImageRes(ChannelModeInfo.ACTION_NOT_SET);
            }
        }

        // An NVR channel shows the device name above its channel name, and its push icon is always
        // drawn as having no ability. Other rows show the device name and their own push state.
        // Both branches set every view they touch, which keeps recycled views correct.
        if(info.isNVRChannel()) {
            holder.nvrNameTv.setText(info.getDeviceName());
            holder.deviceNameTv.setText(info.getChannelName());
            holder.nvrNameTv.setVisibility(View.VISIBLE);

            holder.setPushImageRes(ChannelModeInfo.NO_ABILITY_STATE);
            holder.blankView.setVisibility(View.VISIBLE);
        }
        else {
            holder.deviceNameTv.setText(info.getDeviceName());
            holder.nvrNameTv.setVisibility(View.GONE);
            holder.setPushImageRes(info.getPushState());
            holder.blankView.setVisibility(View.GONE);
        }

        // The divider is hidden only on the last row.
        if(position == mUiInfoArrayList.size() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        }
        else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        setListener(holder);
    }

    /**
     * Toggles a state: ON becomes OFF, and OFF or NOT_SET becomes ON. Any other value, such as
     * NO_ABILITY_STATE, comes back unchanged, so clicking that icon leaves the state as it is.
     */
    private int getOppositeState(int currentState) {
        if(ChannelModeInfo.ACTION_ON == currentState) {
            currentState = ChannelModeInfo.ACTION_OFF;
        }
        else if(ChannelModeInfo.ACTION_OFF == currentState || ChannelModeInfo.ACTION_NOT_SET == currentState) {
            currentState = ChannelModeInfo.ACTION_ON;
        }

        return currentState;
    }

    /**
     * Called on every bind. New listeners replace the old ones and capture the row object bound at
     * that moment, so a recycled holder never acts on its previous row.
     */
    public void setListener(final ViewHolder holder) {
        ImageView pushImageView = holder.pushImageView;
        ImageView recordImageView = holder.recordImageView;
        ImageView soundImageView = holder.soundImageView;
        ImageView emailImageView = holder.emailImageView;
        ImageView selectButton = holder.selectChannelButton;
        final ChannelModeInfo currentMode = holder.currentMode;

        pushImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Push can only be toggled on a selected row that is not an NVR channel. A
                // header's push change is copied to all its channels, including those without push
                // ability. It does not call notifyDataSetChanged.
                if(!currentMode.isChannelSelected() || currentMode.isNVRChannel()) {
                    return;
                }
                int pushCurrentState = currentMode.getPushState();
                pushCurrentState = getOppositeState(pushCurrentState);
                currentMode.setPushState(pushCurrentState);
                holder.setPushImageRes(pushCurrentState);
                if(currentMode.isDeviceInfo()) {
                    for(ChannelModeInfo channelModeInfo:currentMode.getNvrChannelList()) {
                        channelModeInfo.setPushState(pushCurrentState);
                    }
                }
            }
        });

        recordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unselected rows ignore clicks.
                if(!currentMode.isChannelSelected()) {
                    return;
                }
                int recordCurrentState = currentMode.getRecordState();
                recordCurrentState = getOppositeState(recordCurrentState);
                currentMode.setRecordState(recordCurrentState);
                holder.setRecordImageRes(recordCurrentState);

                // A header copies the new record state to each capable channel, skipping those
                // with NO_ABILITY_STATE. It then refreshes every row so the channel rows redraw.
                if(currentMode.isDeviceInfo()) {
                    for(ChannelModeInfo channelModeInfo:currentMode.getNvrChannelList()) {
                        if(!(channelModeInfo.getRecordState() == ChannelModeInfo.NO_ABILITY_STATE)) {
                            channelModeInfo.setRecordState(recordCurrentState);
                        }
                    }
                    notifyDataSetChanged();
                }
                else if(currentMode.isNVRChannel()) {
                    notifyDataSetChanged();
                }
            }
        });

        // Same flow as record, applied to sound.
        soundImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!currentMode.isChannelSelected()) {
                    return;
                }
                int soundCurrentState = currentMode.getSoundState();
                soundCurrentState = getOppositeState(soundCurrentState);
                currentMode.setSoundState(soundCurrentState);
                holder.setSoundImageRes(soundCurrentState);

                if(currentMode.isDeviceInfo()) {
                    for(ChannelModeInfo channelModeInfo:currentMode.getNvrChannelList()) {
                        if(!(channelModeInfo.getSoundState() == ChannelModeInfo.NO_ABILITY_STATE)) {
                            channelModeInfo.setSoundState(soundCurrentState);
                        }
                    }
                    notifyDataSetChanged();
                }
                else if(currentMode.isNVRChannel()) {
                    notifyDataSetChanged();
                }
            }
        });

        // Same flow as record, applied to email.
        emailImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!currentMode.isChannelSelected()) {
                    return;
                }
                int emailCurrentState = currentMode.getEmailState();
                emailCurrentState = getOppositeState(emailCurrentState);
                currentMode.setEmailState(emailCurrentState);
                holder.setEmailImageRes(emailCurrentState);

                if(currentMode.isDeviceInfo()) {
                    for(ChannelModeInfo channelModeInfo:currentMode.getNvrChannelList()) {
                        if(!(channelModeInfo.getEmailState() == ChannelModeInfo.NO_ABILITY_STATE)) {
                            channelModeInfo.setEmailState(emailCurrentState);
                        }
                    }
                    notifyDataSetChanged();
                }
                else if(currentMode.isNVRChannel()) {
                    notifyDataSetChanged();
                }
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new selection is taken from the button's current view state, not from the
                // model. Both are then set to match.
                boolean isSelectedChannel = !holder.selectChannelButton.isSelected();
                holder.selectChannelButton.setSelected(isSelectedChannel);
                currentMode.setChannelSelected(isSelectedChannel);
                Log.d(TAG, "onClick: isSelectedChannel " + isSelectedChannel);
                if(currentMode.isDeviceInfo()) {
                    Log.d(TAG, "selectChannelButton onClick: ");
                    LinkedList<ChannelModeInfo> linkedList = currentMode.getNvrChannelList();
                    // Looked up before the loop. Walking the channels backwards and inserting each
                    // one at index + 1 keeps them in their original order. Example: A3 goes in
                    // first, then A2 lands before it, then A1, giving header, A1, A2, A3.
                    int index = mUiInfoArrayList.indexOf(currentMode);
                    int listSize = linkedList.size();
                    for(int i = listSize - 1; i >= 0; --i) {
                        Log.d(TAG, "selectChannelButton onClick: 1");
                        ChannelModeInfo channelModeInfo = linkedList.get(i);
                        // Only in edit type 0, and only on selection, are channels inserted; the
                        // contains check stops duplicates. Deselecting does not remove rows. In
                        // edit type 1 the channels are already listed.
                        if(0 == mEditType) {
                            if(isSelectedChannel) {
                                if (!mUiInfoArrayList.contains(channelModeInfo)) {
                                    mUiInfoArrayList.add(index + 1, channelModeInfo);
                                }
                            }
                        }
                        // Each channel's capable actions are turned fully on, or cleared to
                        // NOT_SET, to match the header's new selection.
                        setNvrChannelAllSelect(channelModeInfo, isSelectedChannel);
                        channelModeInfo.setChannelSelected(isSelectedChannel);
                    }
                    notifyDataSetChanged();
                }
                else if(!currentMode.isNVRChannel()) {
                    // A standalone channel updates its own model and icons directly, with no list
                    // refresh.
                    holder.selectIpcChannelItem(isSelectedChannel);
                }
                else if(currentMode.isNVRChannel()) {
                    // An NVR channel changes its header's aggregate, so the whole list is
                    // refreshed.
                    holder.selectNvrChannelItem(isSelectedChannel);
                    notifyDataSetChanged();
                }

                if(delegate != null) {
                    delegate.onSelectChannelButtonClick();
                }
            }
        });
    }

    /**
     * On selection, every action that is not NO_ABILITY_STATE is set to ACTION_ON; otherwise it is
     * set to ACTION_NOT_SET. Actions without ability are never changed. It only updates the model,
     * so callers refresh the views.
     */
    private void setNvrChannelAllSelect(ChannelModeInfo info, boolean isSelected) {
        if(isSelected) {
            if(info.getPushState() != ChannelModeInfo.NO_ABILITY_STATE) {
                info.setPushState(ChannelModeInfo.ACTION_ON);
            }
            if(info.getRecordState() != ChannelModeInfo.NO_ABILITY_STATE) {
                info.setRecordState(ChannelModeInfo.ACTION_ON);
            }
            if(info.getSoundState() != ChannelModeInfo.NO_ABILITY_STATE) {
                info.setSoundState(ChannelModeInfo.ACTION_ON);
            }
            if(info.getEmailState() != ChannelModeInfo.NO_ABILITY_STATE) {
                info.setEmailState(ChannelModeInfo.ACTION_ON);
            }
        }
        else {
            if(info.getPushState() != ChannelModeInfo.NO_ABILITY_STATE) {
                info.setPushState(ChannelModeInfo.ACTION_NOT_SET);
            }
            if(info.getRecordState() != ChannelModeInfo.NO_ABILITY_STATE) {
                info.setRecordState(ChannelModeInfo.ACTION_NOT_SET);
            }
            if(info.getSoundState() != ChannelModeInfo.NO_ABILITY_STATE) {
                info.setSoundState(ChannelModeInfo.ACTION_NOT_SET);
            }
            if(info.getEmailState() != ChannelModeInfo.NO_ABILITY_STATE) {
                info.setEmailState(ChannelModeInfo.ACTION_NOT_SET);
            }
        }
    }

    /**
     * Counts headers and channel rows alike; in edit type 0 it grows as header selections insert
     * channels.
     */
    @Override
    public int getItemCount() {
        return mUiInfoArrayList.size();
    }

    /**
     * Caches the row views and holds the row's ChannelModeInfo. Its helpers change that object and
     * redraw the icons together.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private ChannelModeInfo currentMode;
        private TextView nvrNameTv;
        private TextView deviceNameTv;
        private ImageView pushImageView;
        private ImageView recordImageView;
        private ImageView soundImageView;
        private ImageView emailImageView;
        private ImageView selectChannelButton;
        private View bottomLine;
        private View blankView;

        public ViewHolder(View itemView) {
            super(itemView);
            nvrNameTv = itemView.findViewById(R.id.edit_mode_nvr_name);
            deviceNameTv = itemView.findViewById(R.id.edit_mode_device_name);
            pushImageView = itemView.findViewById(R.id.edit_mode_action1);
            recordImageView = itemView.findViewById(R.id.edit_mode_action2);
            soundImageView = itemView.findViewById(R.id.edit_mode_action3);
            emailImageView = itemView.findViewById(R.id.edit_mode_action4);
            selectChannelButton = itemView.findViewById(R.id.select_channel_button);
            bottomLine = itemView.findViewById(R.id.item_bottom_line);
            blankView = itemView.findViewById(R.id.nvr_blank_view);
        }

        /**
         * Select toggle for a standalone channel row: sets all four capable actions to ON or
         * NOT_SET. Selected rows show the resulting states, which can include NO_ABILITY icons.
         * Deselected rows show NOT_SET for every icon, matching what onBindViewHolder draws for
         * unselected rows.
         */
        private void selectIpcChannelItem(boolean isSelected) {
            if(isSelected) {
                if(currentMode.getPushState() != ChannelModeInfo.NO_ABILITY_STATE) {
                    currentMode.setPushState(ChannelModeInfo.ACTION_ON);
                }
                if(currentMode.getRecordState() != ChannelModeInfo.NO_ABILITY_STATE) {
                    currentMode.setRecordState(ChannelModeInfo.ACTION_ON);
                }
                if(currentMode.getSoundState() != ChannelModeInfo.NO_ABILITY_STATE) {
                    currentMode.setSoundState(ChannelModeInfo.ACTION_ON);
                }
                if(currentMode.getEmailState() != ChannelModeInfo.NO_ABILITY_STATE) {
                    currentMode.setEmailState(ChannelModeInfo.ACTION_ON);
                }

                setPushImageRes(currentMode.getPushState());
                setRecordImageRes(currentMode.getRecordState());
                setSoundImageRes(currentMode.getSoundState());
                setEmailImageRes(currentMode.getEmailState());
            }
            else {
                if(currentMode.getPushState() != ChannelModeInfo.NO_ABILITY_STATE) {
                    currentMode.setPushState(ChannelModeInfo.ACTION_NOT_SET);
                }
                if(currentMode.getRecordState() != ChannelModeInfo.NO_ABILITY_STATE) {
                    currentMode.setRecordState(ChannelModeInfo.ACTION_NOT_SET);
                }
                if(currentMode.getSoundState() != ChannelModeInfo.NO_ABILITY_STATE) {
                    currentMode.setSoundState(ChannelModeInfo.ACTION_NOT_SET);
                }
                if(currentMode.getEmailState() != ChannelModeInfo.NO_ABILITY_STATE) {
                    currentMode.setEmailState(ChannelModeInfo.ACTION_NOT_SET);
                }

                setPushImageRes(ChannelModeInfo.ACTION_NOT_SET);
                setRecordImageRes(ChannelModeInfo.ACTION_NOT_SET);
                setSoundImageRes(ChannelModeInfo.ACTION_NOT_SET);
                setEmailImageRes(ChannelModeInfo.ACTION_NOT_SET);
            }
        }

        /**
         * Same as selectIpcChannelItem without push, because an NVR channel's push icon is always
         * drawn as having no ability.
         */
        private void selectNvrChannelItem(boolean isSelected) {
            if(isSelected) {
                if(currentMode.getRecordState() != ChannelModeInfo.NO_ABILITY_STATE) {
                    currentMode.setRecordState(ChannelModeInfo.ACTION_ON);
                }
                if(currentMode.getSoundState() != ChannelModeInfo.NO_ABILITY_STATE) {
                    currentMode.setSoundState(ChannelModeInfo.ACTION_ON);
                }
                if(currentMode.getEmailState() != ChannelModeInfo.NO_ABILITY_STATE) {
                    currentMode.setEmailState(ChannelModeInfo.ACTION_ON);
                }

                setRecordImageRes(currentMode.getRecordState());
                setSoundImageRes(currentMode.getSoundState());
                setEmailImageRes(currentMode.getEmailState());
            }
            else {
                if(currentMode.getRecordState() != ChannelModeInfo.NO_ABILITY_STATE) {
                    currentMode.setRecordState(ChannelModeInfo.ACTION_NOT_SET);
                }
                if(currentMode.getSoundState() != ChannelModeInfo.NO_ABILITY_STATE) {
                    currentMode.setSoundState(ChannelModeInfo.ACTION_NOT_SET);
                }
                if(currentMode.getEmailState() != ChannelModeInfo.NO_ABILITY_STATE) {
                    currentMode.setEmailState(ChannelModeInfo.ACTION_NOT_SET);
                }

                setRecordImageRes(ChannelModeInfo.ACTION_NOT_SET);
                setSoundImageRes(ChannelModeInfo.ACTION_NOT_SET);
                setEmailImageRes(ChannelModeInfo.ACTION_NOT_SET);
            }
        }

        /**
         * ACTION_OLD_MODE_NEED_TO_REFRESH shares the no-ability push icon. Any other value not
         * listed leaves the image unchanged, so a recycled view would keep the previous row's
         * icon.
         */
        private void setPushImageRes(int state) {
            switch (state) {
                case ChannelModeInfo.ACTION_ON:
                    pushImageView.setImageResource(R.drawable.mode_action_push_on);
                    break;
                case ChannelModeInfo.ACTION_OFF:
                    pushImageView.setImageResource(R.drawable.mode_action_push_off);
                    break;
                case ChannelModeInfo.NO_ABILITY_STATE:
                case ChannelModeInfo.ACTION_OLD_MODE_NEED_TO_REFRESH:
                    pushImageView.setImageResource(R.drawable.mode_action_push_none);
                    break;
                case ChannelModeInfo.ACTION_NOT_SET:
                    pushImageView.setImageResource(R.drawable.mode_action_push_disable);
                    break;
                default:
                    break;
            }
        }

        /**
         * Maps a record state to its icon. Values not listed leave the current image in place.
         */
        private void setRecordImageRes(int state) {
            switch (state) {
                case ChannelModeInfo.ACTION_ON:
                    recordImageView.setImageResource(R.drawable.mode_action_record_on);
                    break;
                case ChannelModeInfo.ACTION_OFF:
                    recordImageView.setImageResource(R.drawable.mode_action_record_off);
                    break;
                case ChannelModeInfo.NO_ABILITY_STATE:
                    recordImageView.setImageResource(R.drawable.mode_action_record_none);
                    break;
                case ChannelModeInfo.ACTION_NOT_SET:
                    recordImageView.setImageResource(R.drawable.mode_action_record_disable);
                    break;
                default:
                    break;
            }
        }

        /**
         * Maps a sound state to its icon. Values not listed leave the current image in place.
         */
        private void setSoundImageRes(int state) {
            switch (state) {
                case ChannelModeInfo.ACTION_ON:
                    soundImageView.setImageResource(R.drawable.mode_action_sound_on);
                    break;
                case ChannelModeInfo.ACTION_OFF:
                    soundImageView.setImageResource(R.drawable.mode_action_sound_off);
                    break;
                case ChannelModeInfo.NO_ABILITY_STATE:
                    soundImageView.setImageResource(R.drawable.mode_action_sound_none);
                    break;
                case ChannelModeInfo.ACTION_NOT_SET:
                    soundImageView.setImageResource(R.drawable.mode_action_sound_disable);
                    break;
                default:
                    break;
            }
        }

        /**
         * Maps an email state to its icon. Values not listed leave the current image in place.
         */
        private void setEmailImageRes(int state) {
            switch (state) {
                case ChannelModeInfo.NO_ABILITY_STATE:
                    emailImageView.setImageResource(R.drawable.mode_action_email_none);
                    break;
                case ChannelModeInfo.ACTION_ON:
                    emailImageView.setImageResource(R.drawable.mode_action_email_on);
                    break;
                case ChannelModeInfo.ACTION_OFF:
                    emailImageView.setImageResource(R.drawable.mode_action_email_off);
                    break;
                case ChannelModeInfo.ACTION_NOT_SET:
                    emailImageView.setImageResource(R.drawable.mode_action_email_disable);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns the ModeInfo passed to the constructor. The adapter never replaces it; edits are
     * made to the ChannelModeInfo objects it holds.
     */
    public ModeInfo getModeInfo() {
        return modeInfo;
    }
}
