/*
 * Three-choice anti-flicker row for 50 Hz, 60 Hz and automatic, built on
 * RemoteDisplayAdvanceBaseItem. Each constructor inflates the same layout and calls initView.
 * initView adds the three RemoteDisplayAdvanceItem options to the base items list, titles them and
 * gives each its own delegate. A click sends a fixed code to the public delegate, if one is set,
 * and hands the clicked item to the base class's clerOtherItem.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.android.bc.R;

public class RemoteDisplayAdvanceAntiFlashItem extends RemoteDisplayAdvanceBaseItem {
    private RemoteDisplayAdvanceItem hz50Item;
    private RemoteDisplayAdvanceItem hz60Item;
    private RemoteDisplayAdvanceItem autoItem;

    public static final int ANTIFLICK_TYPE_50HZ = 0;
    public static final int ANTIFLICK_TYPE_60HZ = 1;
    public static final int ANTIFLICK_TYPE_AUTO = 2;

    public RemoteDisplayAdvanceAntiFlashItemDelegate delegate;

    public RemoteDisplayAdvanceAntiFlashItem(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_anti_flash_item, this, true);
        initView(view);
    }

    public RemoteDisplayAdvanceAntiFlashItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_anti_flash_item, this, true);
        initView(view);
    }

    public RemoteDisplayAdvanceAntiFlashItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_anti_flash_item, this, true);
        initView(view);
    }

    private void initView(View view) {
        hz50Item = (RemoteDisplayAdvanceItem) view.findViewById(R.id.anti_flash_hz50_item);
        hz60Item = (RemoteDisplayAdvanceItem) view.findViewById(R.id.anti_flash_hz60_item);
        autoItem = (RemoteDisplayAdvanceItem) view.findViewById(R.id.anti_flash_auto_item);

        // All three options are registered in items, so the base class sees each of them when
        // clearing the others.
        items.add(hz50Item);
        items.add(hz60Item);
        items.add(autoItem);

        // The two frequency titles are literal text rather than string resources, so they read the
        // same in every language. The auto option uses a localized string.
        hz50Item.setTitle("50HZ");
        hz60Item.setTitle("60HZ");
        autoItem.setTitle(R.string.common_view_auto);

        hz50Item.delegate = new Hz50ItemDelegate();
        hz60Item.delegate = new Hz60ItemDelegate();
        autoItem.delegate = new AutoItemDelegate();
    }

    /**
     * The delegates send 1 for 50 Hz, 2 for 60 Hz and 0 for auto. These raw codes are exactly what
     * setAntiFlickData receives.
     */
    class Hz50ItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {
        @Override
        public void doSomethingOnClicked() {
            if (delegate != null) {
                delegate.setAntiFlickData(1);
            }
        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem thisItem) {
            RemoteDisplayAdvanceAntiFlashItem.this.clerOtherItem(thisItem);
        }
    }

    class Hz60ItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {
        @Override
        public void doSomethingOnClicked() {
            if (delegate != null) {
                delegate.setAntiFlickData(2);
            }
        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem thisItem) {
            RemoteDisplayAdvanceAntiFlashItem.this.clerOtherItem(thisItem);
        }
    }

    class AutoItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {
        @Override
        public void doSomethingOnClicked() {
            if (delegate != null) {
                delegate.setAntiFlickData(0);
            }
        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem thisItem) {
            RemoteDisplayAdvanceAntiFlashItem.this.clerOtherItem(thisItem);
        }
    }

    /**
     * Implemented by the owner of this row to receive the anti-flicker code sent by whichever
     * option was clicked.
     */
    interface RemoteDisplayAdvanceAntiFlashItemDelegate {
        void setAntiFlickData(int intensity);
    }
}
