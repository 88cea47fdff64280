/*
 * Shows the saved modes from a ModeInfoList as rows, each with a name and an icon whose load
 * animation follows the mode's load state. A tap passes the mode and its position to the delegate.
 * A long press opens an edit popup: its edit choice forwards the position, and its delete choice
 * asks for confirmation, removes the mode, saves the list and reports the remaining count. Every
 * bound holder is kept in a map by position, so stopAllAnimators can reset all their icons.
 */
package com.android.bc.deviceList;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.ActionGroupCircleImg;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.ModeEditPopupWindow;
import com.android.bc.component.ModeEditView;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeInfoList;
import com.android.bc.mode.bean.ModeResourceIndex;
import com.android.bc.util.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ModeRecyclerAdapter extends RecyclerView.Adapter<ModeRecyclerAdapter.ModeHolder> {

    /**
     * Used to build the long-press popup and the delete dialog.
     */
    private Context context;

    public ModeRecyclerAdapter(ModeInfoList modeInfoList, Context context, ModeRecyclerAdapterDelegate delegate) {
        this.modeInfoList = modeInfoList;
        this.context = context;
        this.delegate = delegate;
    }

    /**
     * May be null; each callback checks it before use.
     */
    private ModeRecyclerAdapterDelegate delegate;

    @NonNull
    @Override
    public ModeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mode_recycler_view_item, parent, false);
        return new ModeHolder(v);
    }

    /**
     * Holds the three views, which are looked up once per inflated row so binding does no lookups.
     */
    class ModeHolder extends RecyclerView.ViewHolder {
        private LinearLayout contentLayout;
        private ActionGroupCircleImg iconImageView;
        private TextView modeNameTv;

        public ModeHolder(View itemView) {
            super(itemView);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.mode_recycler_view_layout_layout);
            iconImageView = (ActionGroupCircleImg) itemView.findViewById(R.id.mode_recycler_view_item_image_view);
            modeNameTv = (TextView) itemView.findViewById(R.id.mode_recycler_view_item_tc);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ModeHolder holder, int position) {
        // Position indexes the list directly. modeInfoList is non-null here, since getItemCount
        // reports 0 otherwise and no row is bound.
        final ModeInfo modeInfo = modeInfoList.getModeInfoList().get(position);

        holder.modeNameTv.setText(modeInfo.getModeName());
        // The stored image index selects from the fixed ModeResourceIndex.modeImageResources
        // array, so it must lie within that array's range.
        holder.iconImageView.setImageResource(ModeResourceIndex.modeImageResources[modeInfo.getImageResIndex()]);
        holder.iconImageView.setLoadMode(modeInfo.getLoadState());
        holder.iconImageView.setPaintWidth(Utility.dip2px(2));

        // Listeners are set again at each bind and read the holder's position only when they fire,
        // so a recycled holder acts on its current row.
        holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ModeEditPopupWindow bubblePopupWindow = new ModeEditPopupWindow(context, new ModeEditView.ModeEditViewDelegate() {
                    @Override
                    public void onDelete() {
                        String tip = Utility.getResString(R.string.device_scene_page_delete_tip);
                        // The row's displayed name fills the format slot in the tip string.
                        tip = String.format(tip, holder.modeNameTv.getText().toString());
                        AlertDialog mDeleteDialog = new BCDialogBuilder(context)
                                .setMessage(tip)
                                .setPositiveButton(R.string.common_view_delete_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The position is read when the user confirms, because the
                                        // row may have moved or gone while the dialog was open;
                                        // NO_POSITION means it is no longer in the adapter.
                                        int position = holder.getAdapterPosition();
                                        if (position == RecyclerView.NO_POSITION) {
                                            return;
                                        }
                                        // Removes the mode from the shared list, persists the
                                        // list, then redraws all rows. The delegate then receives
                                        // the count after removal; e.g. deleting one of 3 modes
                                        // reports 2.
                                        ModeRecyclerAdapter.this.modeInfoList.getModeInfoList().remove(position);
                                        ModeRecyclerAdapter.this.modeInfoList.saveObjectToSp();
                                        notifyDataSetChanged();

                                        if (delegate != null) {
                                            delegate.onDeleteButtonClick(ModeRecyclerAdapter.this.modeInfoList.getModeInfoList().size());
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                                    // Cancel only closes the dialog.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create();
                        mDeleteDialog.show();
                    }

                    @Override
                    public void onEdit() {
                        if (delegate != null) {
                            // The delegate may receive RecyclerView.NO_POSITION here if the row
                            // has left the adapter.
                            delegate.onEditButtonLongClick(holder.getAdapterPosition());
                        }

                    }
                });

                bubblePopupWindow.show(holder.contentLayout);

                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (delegate != null && position != RecyclerView.NO_POSITION) {
                    delegate.onEditButtonClick(ModeRecyclerAdapter.this.modeInfoList.getModeInfoList().get(position), position);
                }
            }
        });

        // Keys are positions, so a recycled holder stays under its old key until that key is bound
        // again. The map can therefore hold one holder under several keys, and stopAllAnimators
        // reaches each of them.
        mCacheHolderMap.put(position, holder);

    }

    @Override
    public int getItemCount() {
        // Zero when either the wrapper or its inner list is missing, so no row is bound in that
        // case.
        return (modeInfoList != null && modeInfoList.getModeInfoList() != null) ? modeInfoList.getModeInfoList().size() : 0;
    }

    /**
     * Callbacks to the owner of the list: a deletion with the new mode count, a tap with the mode
     * and its position, and the popup's edit choice with the position.
     */
    interface ModeRecyclerAdapterDelegate {
        void onDeleteButtonClick(int modeCount);

        void onEditButtonClick(ModeInfo modeInfo, int position);

        void onEditButtonLongClick(int position);
    }

    private Map<Integer, ModeHolder> mCacheHolderMap = new HashMap<>();
    private ModeInfoList modeInfoList;

    /**
     * Sets load mode 0 on the icon of every cached holder, and does nothing when the mode list is
     * missing.
     */
    public void stopAllAnimators() {
        if (modeInfoList == null || modeInfoList.getModeInfoList() == null) {
            return;
        }
        if (mCacheHolderMap == null) {
            Log.e(getClass().getName(), "(stopAllAnimators) --- mCacheHolderMap is null");
            return;
        }


        Iterator<Map.Entry<Integer, ModeHolder>> iterator = mCacheHolderMap.entrySet().iterator();
        while (iterator.hasNext()) {
            ModeHolder modeHolder = iterator.next().getValue();
            if (modeHolder.iconImageView != null) {
                modeHolder.iconImageView.setLoadMode(0);
            }
        }
    }
}
