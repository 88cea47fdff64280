/*
 * Lists only the bound devices in a base's bind list and lets the user unbind them. getItemCount
 * counts the entries whose status equals BIND, and onBindViewHolder maps each row position to its
 * index in the full list through getListIndex, so the list keeps unbound entries while the rows
 * show only bound ones. A tap on a row's right-hand image hands the full-list index to the
 * UnbindDelegate. The confirm-dialog path sends remoteUnBind through the selected base Device and
 * registers a UIHandler callback, which removes the entry on success and otherwise shows a failure
 * toast and restores the button.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingImage;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

public class UnbindRecyclerViewAdapter extends RecyclerView.Adapter<UnbindRecyclerViewAdapter.ViewHolder> {


    /**
     * Context used to build the confirm dialog and the failure toast.
     */
    private Context mContext;
    /**
     * Base device that sends the unbind command and supplies the user name and password;
     * setSelBase must be called before an unbind is sent.
     */
    private Device mSelBase;
    /**
     * Starts as an empty list so getItemCount works before setBaseBindInfo is called; holds bound
     * and unbound entries alike.
     */
    private BaseBindInfoList baseBindInfo = new BaseBindInfoList();
    /**
     * Created on the first unbind that is actually sent, then reused for every later one.
     */
    private ICallbackDelegate unbindCallbackDelegate;

    /**
     * Status values compared with getiBindStatus; rows are shown only for entries equal to BIND.
     */
    private static final int NOBIND = 0;
    private static final int BIND = 1;

    /**
     * Caches the row's views once per inflated item so binding only sets text and listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView leftImageView;
        private TextView title;
        private ImageView rightImageView;
        private LinearLayout layout;
        private LoadingImage mLoadImage;

        public ViewHolder(View view) {
            super(view);
            leftImageView = (ImageView) view.findViewById(R.id.base_camera_list_item_left_image);
            title = (TextView) view.findViewById(R.id.base_carmera_list_item_tile);
            rightImageView = (ImageView) view.findViewById(R.id.base_camera_list_item_right_image);
            layout = (LinearLayout) view.findViewById(R.id.base_camera_list_layout);
            mLoadImage = (LoadingImage) view.findViewById(R.id.base_unbind_loadImage);

        }

        /**
         * True swaps the right-hand image for a running loading animation while a request is
         * pending; false stops the animation and brings the image back.
         */
        public void showLoadDataView(boolean needLoad) {
            if (needLoad) {
                rightImageView.setVisibility(View.GONE);
                mLoadImage.startAnimation();
                mLoadImage.setVisibility(View.VISIBLE);

            } else {
                rightImageView.setVisibility(View.VISIBLE);
                mLoadImage.stopAnimation();
                mLoadImage.setVisibility(View.GONE);
            }
        }
    }

    ;


    /**
     * Public and may stay null; each use is null-checked, so without it no-device events and row
     * clicks are dropped.
     */
    public UnbindDelegate delegate;

    @NonNull
    @Override
    public UnbindRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.unbind_recyclerview_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Position counts only BIND entries; it is mapped to the entry's index in the full bind list.
        final int index = getListIndex(position);
        // Index is -1 when the position is past the last bound entry; the holder is then left with
        // its earlier text and listener.
        if (index != -1) {
            holder.title.setText(baseBindInfo.getBindInfoList().get(index).getcDevName());
            holder.rightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        // getAdapterPosition gives the row's current position after earlier
                        // removals, unlike the captured position; it is mapped to the full list.
                        delegate.onRightButtonClick(getListIndex(holder.getAdapterPosition()));
                    }
                }
            });
        }
    }

    /**
     * Walks the full list, pre-incrementing count only for BIND entries, and returns the index
     * where count reaches position. Example: statuses [BIND, 0, BIND] with position 1 gives count
     * 0 at i=0, skips i=1 (the && short-circuits, so count is untouched) and reaches 1 at i=2,
     * returning 2. A negative position never matches because count is at least 0 after its first
     * increment, so -1 comes back.
     */
    private int getListIndex(int position) {
        int count = -1;
        for (int i = 0; i < baseBindInfo.getBindInfoList().size(); i++) {
            if (baseBindInfo.getBindInfoList().get(i).getiBindStatus() == BIND && ++count == position) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Asks for confirmation; OK shows the loading animation before sending, and Cancel sets no
     * action of its own. position is an index into the full bind list, because unbindFromBase
     * reads it with get.
     */
    private void showDialog(final ViewHolder holder, final int position) {

        BCDialogBuilder dialogBuilder = new BCDialogBuilder(mContext);
        dialogBuilder.setTitle(R.string.common_unbind);
        dialogBuilder.setMessage(R.string.camera_manager_page_tip);

        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                holder.showLoadDataView(true);
                unbindFromBase(position, holder);
            }
        });
        dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.show();
    }

    /**
     * Reads the device UID and name at the full-list index, then asks the base to unbind with the
     * base's own credentials. A request ID of -1 means nothing was sent, so the failure is shown
     * at once; otherwise the result arrives later through the callback registered for
     * E_BC_CMD_NAS_UNBIND on this base.
     */
    private void unbindFromBase(final int position, final ViewHolder holder) {

        String devID = baseBindInfo.getBindInfoList().get(position).getcUID();
        String devName = baseBindInfo.getBindInfoList().get(position).getcDevName();
        String userName = mSelBase.getUserName();
        String passWord = mSelBase.getPassword();
        int requestID = mSelBase.remoteUnBind(position, devName, devID, userName, passWord);
        Log.d(getClass().toString(), "send unBind " + position);
        if (requestID == -1) {
            showToast();
            holder.showLoadDataView(false);
        } else {
            if (unbindCallbackDelegate == null) {
                unbindCallbackDelegate = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object object, int arg2) {
                        // The entry is removed before notifyItemRemoved so getItemCount already
                        // reports the smaller size when the RecyclerView asks.
                        baseBindInfo.getBindInfoList().remove(position);
                        notifyItemRemoved(position);
                    }

                    @Override
                    public void failCallback(Object object, int arg2) {
                        // Failure and timeout are handled alike: toast, then restore the
                        // right-hand image.
                        showToast();
                        holder.showLoadDataView(false);
                    }

                    @Override
                    public void timeoutCallback(Object object, int arg2) {
                        showToast();
                        holder.showLoadDataView(false);
                    }
                };
            }
            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_NAS_UNBIND, mSelBase, unbindCallbackDelegate);
        }
    }

    private void showToast() {
        BCToast.showToast(mContext, R.string.common_unbind_failed);
    }

    /**
     * Starts from the full size and subtracts each entry that is not BIND. Example: three entries
     * with statuses BIND, 0, BIND give 2. When the result is 0, onNoDevice fires on every call,
     * and the RecyclerView may call this many times.
     */
    @Override
    public int getItemCount() {
        int Num = baseBindInfo.getBindInfoList().size();
        for (int i=0;i<baseBindInfo.getBindInfoList().size();i++){
            if(this.baseBindInfo.getBindInfoList().get(i).getiBindStatus()!=BIND){
                Num--;
            }
        }

        if (Num == 0) {

            if (delegate!=null) {
                delegate.onNoDevice();
            }
        }

        return Num;
    }

    public UnbindRecyclerViewAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Stores the given list as is; no change notification is sent here.
     */
    public void setBaseBindInfo(BaseBindInfoList baseBindInfo) {
        this.baseBindInfo = baseBindInfo;
    }

    public void setSelBase(Device selBase) {
        this.mSelBase = selBase;
    }

    /**
     * onRightButtonClick receives an index into the full bind list, or -1 when the row no longer
     * maps to a bound entry.
     */
    public interface UnbindDelegate {

        void onNoDevice();
        void onRightButtonClick(int position);

    }
}
