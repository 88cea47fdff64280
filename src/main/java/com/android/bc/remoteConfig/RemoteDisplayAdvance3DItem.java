/*
 * Two-choice 3D setting row built on RemoteDisplayAdvanceBaseItem. It inflates an On and an Off
 * RemoteDisplayAdvanceItem, adds both to the base class's items list and gives each its own
 * delegate. When an option is clicked, its delegate forwards a value to this view's public
 * delegate, if one is set. It also passes the clicked item to the base class's clerOtherItem.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.android.bc.R;

public class RemoteDisplayAdvance3DItem extends RemoteDisplayAdvanceBaseItem {
    private RemoteDisplayAdvanceItem onItem;
    private RemoteDisplayAdvanceItem offItem;

    /**
     * m3d_on is the value the On option reports through set3dData.
     */
    public static final int m3d_on = 0;
    public static final int m3d_off = 1;

    public RemoteDisplayAdvance3DItemDelegate delegate;

    public RemoteDisplayAdvance3DItem(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_3d_item, this, true);
        initView(view);
    }

    public RemoteDisplayAdvance3DItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_3d_item, this, true);
        initView(view);
    }

    public RemoteDisplayAdvance3DItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_3d_item, this, true);
        initView(view);
    }

    private void initView(View view) {
        this.onItem = (RemoteDisplayAdvanceItem) view.findViewById(R.id.on_item);
        this.offItem = (RemoteDisplayAdvanceItem) view.findViewById(R.id.off_item);

        // Adding both options to items lets the base class reach them when clerOtherItem runs.
        this.items.add(onItem);
        this.items.add(offItem);

        onItem.setTitle(R.string.common_view_on_button);
        offItem.setTitle(R.string.common_view_off_button);
        onItem.delegate = new OnItemDelegate();
        offItem.delegate = new OffItemDelegate();
    }

    class OnItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {
        @Override
        public void doSomethingOnClicked() {
            // The outer delegate is optional; when none is set, a click reports no value.
            if (delegate != null) {
                delegate.set3dData(m3d_on);
            }
        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem thisItem) {
            RemoteDisplayAdvance3DItem.this.clerOtherItem(thisItem);
        }
    }

    class OffItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {
        @Override
        public void doSomethingOnClicked() {
            if (delegate != null) {
                delegate.set3dData(3);
            }
        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem thisItem) {
            RemoteDisplayAdvance3DItem.this.clerOtherItem(thisItem);
        }
    }

    /**
     * Implemented by the owner of this row to receive the chosen 3D value as its single int.
     */
    interface RemoteDisplayAdvance3DItemDelegate {
        void set3dData(int intensity);
    }
}
