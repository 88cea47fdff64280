/*
 * Builds a three-choice camera-mode picker from an inflated layout and wires its auto, TVI and AHD
 * child items to one outward delegate. Each child gets its own delegate object. Its click handler
 * reports the matching mode constant through the public delegate field, and its clearOtherItem
 * call is handed to the inherited clerOtherItem along with the clicked item. All three
 * constructors inflate the same layout and run initView, so the child fields are set before the
 * object is returned.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.android.bc.R;

public class RemoteDisplayAdvanceModeItem extends RemoteDisplayAdvanceBaseItem {

    /**
     * Mode codes passed to setModeData; a tap on the TVI item, for example, reports 1.
     */
    public static final int CAMERA_MODE_AUTO = 0;
    public static final int CAMERA_MODE_TVI  = 1;
    public static final int CAMERA_MODE_AHD  = 2;
    private RemoteDisplayAdvanceItem autoItem;
    private RemoteDisplayAdvanceItem tviItem;
    private RemoteDisplayAdvanceItem ahdItem;
    /**
     * Public and may stay null; while it is null, every child delegate drops the click instead of
     * reporting a mode.
     */
    public RemoteDisplayAdvanceModeItemDelegate delegate;

    public RemoteDisplayAdvanceModeItem(Context context) {
        super(context);
        View view = LayoutInflater.from(context).
                inflate(R.layout.remote_config_display_mode_item, this, true);
        initView(view);
    }

    public RemoteDisplayAdvanceModeItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).
                inflate(R.layout.remote_config_display_mode_item, this, true);
        initView(view);
    }

    public RemoteDisplayAdvanceModeItem(Context context,
            @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).
                inflate(R.layout.remote_config_display_mode_item, this, true);
        initView(view);
    }

    /**
     * Must run after inflation because it looks the three children up in the inflated view; a
     * missing id would make the setTitle calls throw NullPointerException.
     */
    private void initView(View view) {
        this.autoItem = view.findViewById(R.id.mode_auto_item);
        this.tviItem = view.findViewById(R.id.mode_tvi_item);
        this.ahdItem = view.findViewById(R.id.mode_ahd_item);
        // Registers the children in the inherited items list in auto, TVI, AHD order.
        items.add(autoItem);
        items.add(tviItem);
        items.add(ahdItem);
        autoItem.setTitle(R.string.display_page_camera_mode_item_camera_mode_auto);
        tviItem.setTitle(R.string.display_page_camera_mode_item_camera_mode_tvi);
        ahdItem.setTitle(R.string.display_page_camera_mode_item_camera_mode_ath);
        // The inner delegate classes are non-static and read the outer delegate field at click
        // time, so a delegate assigned after construction still takes effect.
        autoItem.delegate = new AutoItemDelegate();
        tviItem.delegate = new TviItemDelegate();
        ahdItem.delegate = new AhdItemDelegate();
    }

    /**
     * Package-private callback, so only code in this package can implement it.
     */
    interface RemoteDisplayAdvanceModeItemDelegate {
        void setModeData(int i);
    }

    class AhdItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {
        public void doSomethingOnClicked() {
            if (delegate != null) {
                delegate.setModeData(CAMERA_MODE_AHD);
            }
        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem item) {
            // Hands the clicked item to the inherited clerOtherItem; the TVI and auto delegates do
            // exactly the same.
            clerOtherItem(item);
        }
    }

    class TviItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {
        public void doSomethingOnClicked() {
            if (delegate != null) {
                delegate.setModeData(CAMERA_MODE_TVI);
            }

        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem item) {
            clerOtherItem(item);
        }
    }

    class AutoItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {
        public void doSomethingOnClicked() {
            if (delegate != null) {
                delegate.setModeData(CAMERA_MODE_AUTO);
            }

        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem item) {
            clerOtherItem(item);
        }

    }

}
