/*
 * Backs a RecyclerView that lists the choices for one encoding setting of one channel stream.
 * cardType picks the setting (resolution, frame rate or bit rate), and fragmentType picks the
 * stream (0 reads the main selection, 1 the sub, 2 the extends). The constructor fills one label
 * list from a clone of the channel's current encode selection and its encode profiles. It also
 * records which row holds the value in effect and, for frame and bit rate, which row holds the
 * profile default. onBindViewHolder turns that list into rows and keeps one row highlighted. A
 * click writes the picked value into globalEncodeSel, the selection object fetched at
 * construction; for resolution it then notifies the ResolutionChangeDelegate.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile.ResolutionProfile;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * One instance serves a single card, because cardType and fragmentType are fixed in the
 * constructor. Showing a different setting or stream needs a new adapter.
 */
public class QualityDetailRecyclerViewAdapter extends RecyclerView.Adapter<QualityDetailRecyclerViewAdapter.ViewHolder> {
    /**
     * Resolution labels are filled by getResolutionData in profile order, so a row position is
     * also an index into that stream's resolution profile list, up to the first null entry.
     */
    private ArrayList<String> resolutionStringList = new ArrayList<String>();
    /**
     * Frame rate labels are each value from the current ability's frame rate list written as a
     * decimal string, e.g. 25 becomes "25".
     */
    private ArrayList<String> fpsStringList = new ArrayList<String>();
    /**
     * Bit rate labels are built the same way from the ability's bit rate list; only the list
     * matching cardType is ever filled.
     */
    private ArrayList<String> kbpsStringList = new ArrayList<String>();
    /**
     * Fetched from the channel's remote manager at construction. Clicks write into this object
     * directly, while the loaders and setters read from fresh clones, and getGlobalEncodeSel hands
     * it to callers.
     */
    private EncodeCurrentSel globalEncodeSel;
    /**
     * Per-stream resolution profiles as last loaded by getResolutionData; only the one for the
     * current fragmentType is refreshed, and setResolutionData recomputes its own list instead of
     * reading these.
     */
    private ArrayList<ResolutionProfile> mainResoProfiles = new ArrayList<ResolutionProfile>();
    private ArrayList<ResolutionProfile> extendsResolutionProfiles = new ArrayList<ResolutionProfile>();
    private ArrayList<ResolutionProfile> subResoProfiles = new ArrayList<ResolutionProfile>();
    /**
     * Row index of the value currently in effect for each card; it is 0 when nothing matches or
     * the list is empty.
     */
    private int resolutionSelectedIndex;
    private int fpsSelectedIndex;
    /**
     * Default indices mark the row whose value equals the profile's default rate, which gets a
     * marker appended to its label.
     */
    private int fpsDefaultSelectedIndex;
    private int kbsSelectedIndex;
    private int kbsDefaultSelectedIndex;

    /**
     * Chooses the stream: 0 uses the main selection, 1 the sub, 2 the extends. Any other value
     * leaves every list empty.
     */
    private int fragmentType;
    /**
     * Holds one of the constants below; only resolutionType, fpsType and kbpsType produce rows.
     */
    private int cardType;
    private Channel mSelectChannel;

    /**
     * Card kinds passed as cardType. The first three have no branch in this adapter, so for them
     * no data is loaded and getItemCount returns 0.
     */
    public static final int clearType = 0;
    public static final int fluentType = 1;
    public static final int balanceType = 2;
    public static final int resolutionType = 3;
    public static final int fpsType = 4;
    public static final int kbpsType = 5;

    /**
     * The holder currently drawn as selected, kept so a click can clear the previous row without
     * rebinding the list. It is reassigned only when the selected position is bound or a row is
     * clicked.
     */
    private ViewHolder selectedHolder;
    private ResolutionChangeDelegate resolutionChangeDelegate;

    /**
     * The channel must be non-null and have a remote manager, since globalEncodeSel is fetched
     * before any null check. The loader run afterwards is chosen by cardType and fills a single
     * list.
     */
    public QualityDetailRecyclerViewAdapter(int fragmentType, int cardType, Channel channel) {
        this.fragmentType = fragmentType;
        this.cardType = cardType;
        mSelectChannel = channel;
        globalEncodeSel = mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel();

        if (this.cardType == resolutionType) {
            getResolutionData();
        } else if (this.cardType == fpsType) {
            getFpsData();
        } else if (this.cardType == kbpsType) {
            getkbpsData();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.remote_config_display_quality_recyclerview_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each branch first clears the selected state because holders are recycled. A holder that
        // showed the selected row before may now be bound to another position.
        if (cardType == resolutionType) {
            holder.textView.setText(resolutionStringList.get(position));
            holder.itemView.setSelected(false);
            // Binding the selected position also records its holder, so after scrolling
            // selectedHolder points to the latest holder bound to that row.
            if (position == resolutionSelectedIndex) {
                holder.itemView.setSelected(true);
                selectedHolder = holder;
            }

            // Click order: clear the old highlight, highlight this row, write the value, then
            // notify the delegate, so the listener already sees globalEncodeSel updated.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedHolder != null) {
                        selectedHolder.itemView.setSelected(false);
                    }
                    holder.itemView.setSelected(true);
                    selectedHolder = holder;

                    // resolutionSelectedIndex is updated inside setResolutionData, and only when
                    // the position falls within the recomputed resolution list.
                    setResolutionData(position);
                    if (resolutionChangeDelegate != null) {
                        resolutionChangeDelegate.onResolutionChange();
                    }
                }
            });
        } else if (cardType == fpsType) {
            holder.textView.setText(fpsStringList.get(position));
            holder.itemView.setSelected(false);

            if (position == fpsSelectedIndex) {
                holder.itemView.setSelected(true);
                selectedHolder = holder;
            }

            // The default marker is appended after the label is set from fpsStringList, so
            // rebinding never doubles it. With rates 25, 20, 15 and default 25, row 0 reads 25
            // followed by the common_default text in parentheses.
            if (position == fpsDefaultSelectedIndex) {
                holder.textView.setText(holder.textView.getText() + "(" + Utility.getResString(R.string.common_default) + ")");
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedHolder != null) {
                        selectedHolder.itemView.setSelected(false);
                    }
                    holder.itemView.setSelected(true);
                    selectedHolder = holder;
                    // The index is stored before setFpsData checks the range, so the highlight
                    // index follows the click even when the write is skipped.
                    fpsSelectedIndex = position;

                    setFpsData(position);
                }
            });
        } else if (cardType == kbpsType) {
            holder.textView.setText(kbpsStringList.get(position));
            holder.itemView.setSelected(false);

            if (position == kbsSelectedIndex) {
                holder.itemView.setSelected(true);
                selectedHolder = holder;
            }

            // Same marker rule as for frame rates, applied to the bit rate row equal to the
            // profile's default bit rate.
            if (position == kbsDefaultSelectedIndex) {
                holder.textView.setText(holder.textView.getText() + "(" + Utility.getResString(R.string.common_default) + ")");
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedHolder != null) {
                        selectedHolder.itemView.setSelected(false);
                    }
                    holder.itemView.setSelected(true);
                    selectedHolder = holder;
                    // As with frame rates, the index follows the click whether or not setKbpsData
                    // accepts the position.
                    kbsSelectedIndex = position;

                    setKbpsData(position);
                }
            });

        }

    }


    @Override
    public int getItemCount() {
        // Counts only the list that matches cardType. Any other card kind reports 0 rows, so
        // onBindViewHolder never runs for it.
        return cardType == resolutionType ? resolutionStringList.size() :
                cardType == fpsType ? fpsStringList.size() :
                        cardType == kbpsType ? kbpsStringList.size() : 0;
    }

    /**
     * Holds the single label view of the item layout; the row's selected state lives on itemView.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.quality_recycylerview_item_tv);
        }
    }

    //***********************************getData&setData********************************************//
    private void getResolutionData() {
        // Loads resolution labels for the stream chosen by fragmentType. It works on a clone, so
        // changing the clone's stream selector leaves the channel's own selection object as it
        // was.
        if (mSelectChannel == null || mSelectChannel.getChannelRemoteManager() == null || mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel() == null) {
            return;
        }
        EncodeCurrentSel tempEncodeSel = (EncodeCurrentSel) mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();
        resolutionStringList.clear();
        resolutionSelectedIndex = 0;
        int resolutionSel = 0;
        // Each branch passes Utility.getResolutionsByStream the clone with its own stream
        // selector: 2 for fragment 0, 0 for fragment 1, 1 for fragment 2. The selected row is the
        // one whose ID equals the stream's configured resolution ID. With IDs 5, 3, 1 and
        // configured ID 3, resolutionSelectedIndex becomes 1; with no match it stays 0.
        if (fragmentType == 0) {
            tempEncodeSel.setStreamSel(2);
            mainResoProfiles = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), tempEncodeSel);
            // Without a stream configuration the profile list is still stored but no labels are
            // added, giving zero rows.
            if (tempEncodeSel.getMainEncodeSel() != null && tempEncodeSel.getMainEncodeSel().getEncodeCFG() != null) {
                resolutionSel = tempEncodeSel.getMainEncodeSel().getEncodeCFG().getResolutionID();
                // Labels stop at the first null profile, so later entries are neither shown nor
                // matched, though the stored profile list keeps them.
                for (int i = 0; i < mainResoProfiles.size(); i++) {
                    if (mainResoProfiles.get(i) == null) {
                        break;
                    }
                    resolutionStringList.add(i, mainResoProfiles.get(i).getResolutionName());
                    if (resolutionSel == mainResoProfiles.get(i).getResolutionID()) {
                        resolutionSelectedIndex = i;
                    }
                }
            }
        } else if (fragmentType == 1) {
            tempEncodeSel.setStreamSel(0);
            subResoProfiles = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), tempEncodeSel);
            if (tempEncodeSel.getSubEncodeSel() != null && tempEncodeSel.getSubEncodeSel().getEncodeCFG() != null) {
                resolutionSel = tempEncodeSel.getSubEncodeSel().getEncodeCFG().getResolutionID();
                for (int i = 0; i < subResoProfiles.size(); i++) {
                    if (subResoProfiles.get(i) == null) {
                        break;
                    }
                    resolutionStringList.add(i, subResoProfiles.get(i).getResolutionName());

                    if (resolutionSel == subResoProfiles.get(i).getResolutionID()) {
                        resolutionSelectedIndex = i;
                    }
                }
            }
        } else if (fragmentType == 2) {
            tempEncodeSel.setStreamSel(1);
            extendsResolutionProfiles = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), tempEncodeSel);

            if (tempEncodeSel.getExtendsEncodeSel() != null && tempEncodeSel.getExtendsEncodeSel().getEncodeCFG() != null) {
                resolutionSel = tempEncodeSel.getExtendsEncodeSel().getEncodeCFG().getResolutionID();
                for (int i = 0; i < extendsResolutionProfiles.size(); i++) {
                    if (extendsResolutionProfiles.get(i) == null) {
                        break;
                    }
                    resolutionStringList.add(i, extendsResolutionProfiles.get(i).getResolutionName());

                    if (resolutionSel == extendsResolutionProfiles.get(i).getResolutionID()) {
                        resolutionSelectedIndex = i;
                    }
                }
            }
        }

    }

    /**
     * Public, so it can be called again to rebuild the frame rate labels. The list and both
     * indices are reset only after the null checks pass, so an early return keeps the previous
     * contents.
     */
    public void getFpsData() {
        if (mSelectChannel == null || mSelectChannel.getChannelRemoteManager() == null || mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel() == null) {
            return;
        }
        // Utility.getCurAbility picks the encode profile for the clone as it stands; unlike the
        // resolution loader, no stream selector is changed first.
        EncodeCurrentSel encodeSel = (EncodeCurrentSel) mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();

        if (encodeSel != null) {
            fpsStringList.clear();
            fpsSelectedIndex = 0;
            fpsDefaultSelectedIndex = 0;

            long frameRateSel = 0;
            ArrayList<Long> frameList = new ArrayList<Long>();
            EncodeProfile curEncodeProfile;
            // For fragment 0 the rates come from the ability's main profile. Rates 25, 20, 15 with
            // 20 configured and 25 as default give labels "25", "20", "15", fpsSelectedIndex 1 and
            // fpsDefaultSelectedIndex 0. If a value occurs twice, the later row wins.
            if (fragmentType == 0) {
                if ((encodeSel.getMainEncodeSel() != null)
                        && (encodeSel.getMainEncodeSel().getEncodeCFG() != null)) {
                    frameRateSel = encodeSel.getMainEncodeSel().getEncodeCFG().getFrameRate();
                    curEncodeProfile = Utility.getCurAbility(mSelectChannel.getEncodeProfiles(), encodeSel);
                    if (curEncodeProfile != null) {
                        frameList = curEncodeProfile.getMainProfile().getFrameRateArrayList();
                        for (int i = 0; i < frameList.size(); i++) {
                            fpsStringList.add(i, "" + String.valueOf(frameList.get(i)));

                            if (frameRateSel == frameList.get(i)) {
                                // This index is reset to 0 before the loop. If no rate matches,
                                // it stays 0.
                                fpsSelectedIndex = i;
                            }
                            if (curEncodeProfile.getMainProfile().getDefFrameRate() == frameList.get(i).longValue()) {
                                fpsDefaultSelectedIndex = i;
                            }
                        }
                    }
                }
            } else if (1 == fragmentType) {
                // Same scheme, using the sub stream's configured rate and the ability's sub
                // profile.
                if (encodeSel.getSubEncodeSel() != null && encodeSel.getSubEncodeSel().getEncodeCFG() != null) {
                    frameRateSel = encodeSel.getSubEncodeSel().getEncodeCFG().getFrameRate();
                    curEncodeProfile = Utility.getCurAbility(mSelectChannel.getEncodeProfiles(), encodeSel);
                    if (curEncodeProfile != null) {
                        frameList = curEncodeProfile.getSubProfile().getFrameRateArrayList();
                        for (int i = 0; i < frameList.size(); i++) {
                            fpsStringList.add(i, "" + String.valueOf(frameList.get(i)));
                            if (frameRateSel == frameList.get(i)) {
                                fpsSelectedIndex = i;
                            }
                            if (curEncodeProfile.getSubProfile().getDefFrameRate() == frameList.get(i).longValue()) {
                                fpsDefaultSelectedIndex = i;

                            }
                        }
                    }
                }
            } else if (fragmentType == 2) {
                // Same scheme, using the extends stream's configured rate and the ability's
                // extends profile.
                if (encodeSel.getExtendsEncodeSel() != null && encodeSel.getExtendsEncodeSel().getEncodeCFG() != null) {
                    frameRateSel = encodeSel.getExtendsEncodeSel().getEncodeCFG().getFrameRate();
                    curEncodeProfile = Utility.getCurAbility(mSelectChannel.getEncodeProfiles(), encodeSel);
                    if (curEncodeProfile != null) {
                        frameList = curEncodeProfile.getExtendsProfile().getFrameRateArrayList();
                        for (int i = 0; i < frameList.size(); i++) {
                            fpsStringList.add(i, "" + String.valueOf(frameList.get(i)));
                            if (frameRateSel == frameList.get(i)) {
                                fpsSelectedIndex = i;
                            }
                            if (curEncodeProfile.getExtendsProfile().getDefFrameRate() == frameList.get(i).longValue()) {
                                fpsDefaultSelectedIndex = i;

                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Unlike getFpsData, this resets the labels and indices before the null checks, so an early
     * return leaves an empty bit rate list.
     */
    public void getkbpsData() {
        long bitRateSel = 0;
        ArrayList<Long> bitRateArrayList = new ArrayList<Long>();
        kbpsStringList.clear();
        kbsSelectedIndex = 0;
        kbsDefaultSelectedIndex = 0;
        if (mSelectChannel == null || mSelectChannel.getChannelRemoteManager() == null || mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel() == null) {
            return;
        }
        EncodeCurrentSel encodeSel = (EncodeCurrentSel) mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();


        if (encodeSel != null) {
            // One ability lookup serves every branch. If it is null, no labels are added whatever
            // the stream.
            EncodeProfile curEncodeProfile = Utility.getCurAbility(mSelectChannel.getEncodeProfiles(), encodeSel);
            if (curEncodeProfile != null) {
                if (fragmentType == 0) {
                    if ((encodeSel.getMainEncodeSel() != null)
                            && (encodeSel.getMainEncodeSel().getEncodeCFG() != null)) {
                        bitRateSel = encodeSel.getMainEncodeSel().getEncodeCFG().getBitRate();
                        bitRateArrayList = curEncodeProfile.getMainProfile().getBitRateArrayList();
                        // Matching works as for frame rates. The configured bit rate sets
                        // kbsSelectedIndex and the profile default sets kbsDefaultSelectedIndex;
                        // each keeps the last matching row, or 0 when none matches.
                        for (int i = 0; i < bitRateArrayList.size(); i++) {
                            kbpsStringList.add(i, "" + String.valueOf(bitRateArrayList.get(i)));
                            if (bitRateSel == bitRateArrayList.get(i).longValue()) {
                                kbsSelectedIndex = i;
                            }

                            if (curEncodeProfile.getMainProfile().getDefBitRate() == bitRateArrayList.get(i).longValue()) {
                                kbsDefaultSelectedIndex = i;
                            }
                        }
                    }
                } else if (1 == fragmentType) {
                    if (encodeSel.getSubEncodeSel() != null && encodeSel.getSubEncodeSel().getEncodeCFG() != null) {
                        bitRateSel = encodeSel.getSubEncodeSel().getEncodeCFG().getBitRate();
                        bitRateArrayList = curEncodeProfile.getSubProfile().getBitRateArrayList();
                        for (int i = 0; i < bitRateArrayList.size(); i++) {
                            kbpsStringList.add(i, "" + String.valueOf(bitRateArrayList.get(i)));
                            if (bitRateSel == bitRateArrayList.get(i).longValue()) {
                                kbsSelectedIndex = i;
                            }
                            if (curEncodeProfile.getSubProfile().getDefBitRate() == bitRateArrayList.get(i).longValue()) {
                                kbsDefaultSelectedIndex = i;

                            }
                        }
                    }
                } else if (fragmentType == 2) {
                    if (encodeSel.getExtendsEncodeSel() != null && encodeSel.getExtendsEncodeSel().getEncodeCFG() != null) {
                        bitRateSel = encodeSel.getExtendsEncodeSel().getEncodeCFG().getBitRate();
                        ArrayList<Long> bitRateList = curEncodeProfile.getExtendsProfile().getBitRateArrayList();
                        for (int i = 0; i < bitRateList.size(); i++) {
                            kbpsStringList.add(i, "" + String.valueOf(bitRateList.get(i)));
                            if (bitRateSel == bitRateList.get(i).longValue()) {
                                kbsSelectedIndex = i;
                            }
                            if (curEncodeProfile.getExtendsProfile().getDefBitRate() == bitRateList.get(i).longValue()) {
                                kbsDefaultSelectedIndex = i;

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the clicked resolution into globalEncodeSel. It rebuilds the stream's resolution list
     * from a fresh clone, using the same stream selector as getResolutionData, so position must
     * index the same order as the labels.
     */
    private void setResolutionData(int position) {
        mSelectChannel.getChannelRemoteManager();
        if (mSelectChannel == null || mSelectChannel.getChannelRemoteManager() == null || mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel() == null) {
            return;
        }
        EncodeCurrentSel tempEncodeSel = (EncodeCurrentSel) mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();
        if (fragmentType == 0) {
            // For the main stream, the first encode profile whose main resolution ID matches the
            // chosen one supplies the sub stream's resolution ID, which is written first. If the
            // second profile carries the chosen main ID, its sub ID is copied. With no match, the
            // sub setting is left as it was.
            tempEncodeSel.setStreamSel(2);
            ArrayList<ResolutionProfile> mainResoProfiles = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), tempEncodeSel);
            ArrayList<EncodeProfile> encodeProfiles = mSelectChannel.getEncodeProfiles();
            if (Utility.isInList(position, mainResoProfiles.size())) {
                int mainID = mainResoProfiles.get(position).getResolutionID();
                for (int i = 0; i < encodeProfiles.size(); i++) {
                    if (encodeProfiles.get(i).getMainProfile().getResolutionID() == mainID) {
                        int subId = encodeProfiles.get(i).getSubProfile().getResolutionID();
                        globalEncodeSel.getSubEncodeSel().getEncodeCFG().setResolutionID(subId);
                        break;
                    }
                }

                // The main ID and the index are set only inside the range check, so an
                // out-of-range position changes nothing.
                resolutionSelectedIndex = position;
                globalEncodeSel.getMainEncodeSel().getEncodeCFG().setResolutionID(mainID);

                Log.d(getClass().toString(), "setResolutionData: getResolutionID = " + globalEncodeSel.getMainEncodeSel().getEncodeCFG().getResolutionID());
            }
        } else if (fragmentType == 1) {
            tempEncodeSel.setStreamSel(0);
            ArrayList<ResolutionProfile> subResoProfiles = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), tempEncodeSel);
            // Sub and extends choices write only their own stream's resolution ID; no other stream
            // is adjusted here.
            if (Utility.isInList(position, subResoProfiles.size())) {
                globalEncodeSel.getSubEncodeSel().getEncodeCFG().setResolutionID(subResoProfiles.get(position).getResolutionID());
                resolutionSelectedIndex = position;
            }
            Log.d(getClass().toString(), "setResolutionData: getResolutionID = " + globalEncodeSel.getSubEncodeSel().getEncodeCFG().getResolutionID());

        } else if (fragmentType == 2) {
            tempEncodeSel.setStreamSel(1);

            ArrayList<ResolutionProfile> extendsResolutionProfiles = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), tempEncodeSel);
            ArrayList<EncodeProfile> encodeProfiles = mSelectChannel.getEncodeProfiles();
            if (Utility.isInList(position, extendsResolutionProfiles.size())) {
                globalEncodeSel.getExtendsEncodeSel().getEncodeCFG().setResolutionID(extendsResolutionProfiles.get(position).getResolutionID());
                resolutionSelectedIndex = position;
            }
            Log.d(getClass().toString(), "setResolutionData: getResolutionID = " + globalEncodeSel.getExtendsEncodeSel().getEncodeCFG().getResolutionID());
        }
    }

    /**
     * Writes the frame rate at position for the chosen stream into globalEncodeSel, looking the
     * list up again from the current ability. A null ability or an out-of-range position leaves
     * the setting unchanged, and no delegate is notified.
     */
    private void setFpsData(int position) {
        if (mSelectChannel == null || mSelectChannel.getChannelRemoteManager() == null || mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel() == null) {
            return;
        }

        EncodeCurrentSel tempEncodeSel = (EncodeCurrentSel) mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();
        EncodeProfile currentAbility = Utility.getCurAbility(mSelectChannel.getEncodeProfiles(), tempEncodeSel);
        if (currentAbility != null) {
            if (fragmentType == 1) {
                ArrayList<Long> subFrameProfiles = currentAbility.getSubProfile().getFrameRateArrayList();
                if (Utility.isInList(position, subFrameProfiles.size())) {
                    globalEncodeSel.getSubEncodeSel().getEncodeCFG().setFrameRate(subFrameProfiles.get(position));
                }
                Log.d(getClass().toString(), "setFpsData: " + globalEncodeSel.getSubEncodeSel().getEncodeCFG().getFrameRate());

            } else if (fragmentType == 0) {
                ArrayList<Long> mainFrameProfiles = currentAbility.getMainProfile().getFrameRateArrayList();

                if (Utility.isInList(position, mainFrameProfiles.size())) {
                    globalEncodeSel.getMainEncodeSel().getEncodeCFG().setFrameRate(mainFrameProfiles.get(position));
                }
                Log.d(getClass().toString(), "setFpsData: " + globalEncodeSel.getMainEncodeSel().getEncodeCFG().getFrameRate());

            } else if (fragmentType == 2) {
                ArrayList<Long> extendsFrameProfiles = currentAbility.getExtendsProfile().getFrameRateArrayList();
                if (Utility.isInList(position, extendsFrameProfiles.size())) {
                    globalEncodeSel.getExtendsEncodeSel().getEncodeCFG().setFrameRate(extendsFrameProfiles.get(position));
                }
                Log.d(getClass().toString(), "setFpsData:  " + globalEncodeSel.getExtendsEncodeSel().getEncodeCFG().getFrameRate());
            }
        }
    }

    /**
     * Works like setFpsData, but takes the value from the ability's bit rate lists and writes it
     * as the stream's bit rate.
     */
    private void setKbpsData(int position) {
        if (mSelectChannel == null || mSelectChannel.getChannelRemoteManager() == null || mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel() == null) {
            return;
        }

        EncodeCurrentSel tempEncodeSel = (EncodeCurrentSel) mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();

        EncodeProfile currentAbility = Utility.getCurAbility(mSelectChannel.getEncodeProfiles(), tempEncodeSel);
        tempEncodeSel.getStreamSel();
        if (currentAbility != null) {

            if (fragmentType == 1) {
                ArrayList<Long> subBitProfiles = currentAbility.getSubProfile().getBitRateArrayList();
                if (Utility.isInList(position, subBitProfiles.size())) {
                    globalEncodeSel.getSubEncodeSel().getEncodeCFG().setBitRate(subBitProfiles.get(position));
                }
                Log.d(getClass().toString(), "setKbpsData: " + globalEncodeSel.getSubEncodeSel().getEncodeCFG().getBitRate());
            } else if (fragmentType == 0) {
                ArrayList<Long> mainBitProfiles = currentAbility.getMainProfile().getBitRateArrayList();

                if (Utility.isInList(position, mainBitProfiles.size())) {
                    globalEncodeSel.getMainEncodeSel().getEncodeCFG().setBitRate(mainBitProfiles.get(position));
                }

                Log.d(getClass().toString(), "setKbpsData: " + globalEncodeSel.getMainEncodeSel().getEncodeCFG().getBitRate());

            } else if (fragmentType == 2) {
                ArrayList<Long> extendsBitProfiles = currentAbility.getExtendsProfile().getBitRateArrayList();

                if (Utility.isInList(position, extendsBitProfiles.size())) {
                    globalEncodeSel.getExtendsEncodeSel().getEncodeCFG().setBitRate(extendsBitProfiles.get(position));
                }
                Log.d(getClass().toString(), "setKbpsData: " + globalEncodeSel.getExtendsEncodeSel().getEncodeCFG().getBitRate());

            }
        }
    }

    public ResolutionChangeDelegate getResolutionChangeDelegate() {
        return resolutionChangeDelegate;
    }

    /**
     * The delegate is called only after resolution clicks, and a null value just skips the
     * notification.
     */
    public void setResolutionChangeDelegate(ResolutionChangeDelegate resolutionChangeDelegate) {
        this.resolutionChangeDelegate = resolutionChangeDelegate;
    }

    /**
     * Returns the object that clicks modify, so callers read the user's choices back from it.
     */
    public EncodeCurrentSel getGlobalEncodeSel() {
        return globalEncodeSel;
    }


    /**
     * Holds the list from the last getResolutionData run with fragment 0; for other fragment types
     * it stays the initial empty list unless replaced through the setter.
     */
    public ArrayList<ResolutionProfile> getMainResoProfiles() {
        return mainResoProfiles;
    }

    /**
     * Replacing this list changes neither the rows shown, which come from resolutionStringList,
     * nor what a click writes.
     */
    public void setMainResoProfiles(ArrayList<ResolutionProfile> mainResoProfiles) {
        this.mainResoProfiles = mainResoProfiles;
    }

    public int getResolutionSelectedIndex() {
        return resolutionSelectedIndex;
    }

    /**
     * Only moves the highlight at the next bind; nothing is written to globalEncodeSel and no
     * delegate fires.
     */
    public void setResolutionSelectedIndex(int resolutionSelectedIndex) {
        this.resolutionSelectedIndex = resolutionSelectedIndex;
    }

    public ArrayList<ResolutionProfile> getExtendsResolutionProfiles() {
        return extendsResolutionProfiles;
    }

    public void setExtendsResolutionProfiles(ArrayList<ResolutionProfile> extendsResolutionProfiles) {
        this.extendsResolutionProfiles = extendsResolutionProfiles;
    }

    public ArrayList<ResolutionProfile> getSubResoProfiles() {
        return subResoProfiles;
    }

    public void setSubResoProfiles(ArrayList<ResolutionProfile> subResoProfiles) {
        this.subResoProfiles = subResoProfiles;
    }

    /**
     * Implemented by the adapter's owner to learn of resolution clicks after globalEncodeSel has
     * been updated.
     */
    public interface ResolutionChangeDelegate {
        void onResolutionChange();
    }

    /**
     * Adds mSpace pixels of right offset to every item, and a top offset from adapter position 3
     * onward, so items at positions 0 to 2 get no top offset.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        public int mSpace;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            outRect.right = mSpace;
            // getChildAdapterPosition returns RecyclerView.NO_POSITION, which is -1, for a view no
            // longer tied to the adapter; that also falls into the no-top-offset case.
            if (parent.getChildAdapterPosition(view) > 2) {
                outRect.top = mSpace;
            }
        }

        public SpaceItemDecoration(int space) {
            mSpace = space;
        }
    }
}
