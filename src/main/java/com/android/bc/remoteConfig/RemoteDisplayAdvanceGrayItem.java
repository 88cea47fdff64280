/*
 * Shows a day-and-night choice of three rows (auto, black and white, colour) and forwards taps to
 * an outer RemoteDisplayAdvanceGrayItemDelegate. Each row's inner delegate sends a day/night code.
 * Only auto also asks the owner for a bubble view on the tapped row. The base class then unmarks
 * the other rows, and setItems lets the owner mark a row without sending a code.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.android.bc.R;

public class RemoteDisplayAdvanceGrayItem extends RemoteDisplayAdvanceBaseItem {

    /**
     * These constants equal the rows' positions in items (0 auto, 1 black-white, 2 colour), so
     * they fit setItems. The codes sent to setDayNightData follow another order.
     */
    public static final int gray_auto = 0;
    public static final int gray_black_white = 1;
    public static final int gray_color = 2;
    private RemoteDisplayAdvanceItem autoItem;
    private RemoteDisplayAdvanceItem blackWhiteItem;
    private RemoteDisplayAdvanceItem colorItem;
    /**
     * May be null. Taps then only update the marks and states of the rows.
     */
    public RemoteDisplayAdvanceGrayItemDelegate delegate;

    public RemoteDisplayAdvanceGrayItem(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_gray_item,this,true);
        initView(view);
    }

    public RemoteDisplayAdvanceGrayItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_gray_item,this,true);
        initView(view);
    }

    public RemoteDisplayAdvanceGrayItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_gray_item,this,true);
        initView(view);
    }

    private void initView(View view){
        autoItem = (RemoteDisplayAdvanceItem) view.findViewById(R.id.gray_auto_item);
        blackWhiteItem =(RemoteDisplayAdvanceItem) view.findViewById(R.id.gray_back_white_item);
        colorItem =(RemoteDisplayAdvanceItem) view.findViewById(R.id.gray_color_item);
        // The add order fixes the setItems indices. Black-white at index 1 sends code 2, and
        // colour at index 2 sends code 1, so converting between a code and an index needs that
        // swap.
        items.add(autoItem);
        items.add(blackWhiteItem);
        items.add(colorItem);
        autoItem.setTitle(R.string.display_advanced_page_day_and_night_item_auto_label);
        blackWhiteItem.setTitle(R.string.display_advanced_page_day_and_night_item_black_and_white_label);
        colorItem.setTitle(R.string.display_advanced_page_day_and_night_item_color_label);
        autoItem.delegate = new AutoItemDelegate();
        blackWhiteItem.delegate = new BlackWhiteItemDelegate();
        colorItem.delegate = new ColorItemDelegate();
    }

    class ColorItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {
        @Override
        public void doSomethingOnClicked() {
            if (delegate!=null) {
                delegate.setDayNightData(1);
            }
        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem thisItem) {
            clerOtherItem(thisItem);
        }
    }

    class BlackWhiteItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {
        @Override
        public void doSomethingOnClicked() {
            if (delegate!=null) {
                delegate.setDayNightData(2);
            }
        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem thisItem) {
            clerOtherItem(thisItem);
        }
    }

    class AutoItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {

        @Override
        public void doSomethingOnClicked() {
            if (delegate!=null) {
                delegate.setDayNightData(0);
                // The code goes out before the bubble request. The auto row is the only one in
                // this group that asks for a bubble.
                delegate.showDayNightAutoBubbleView(autoItem);
            }
        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem thisItem) {
            clerOtherItem(thisItem);
        }
    }

    /**
     * Owner-side callbacks. As sent by the row delegates in this class, dayNight is 0 for auto, 1
     * for colour and 2 for black-white.
     */
    public interface RemoteDisplayAdvanceGrayItemDelegate {
        void setDayNightData(int dayNight);
        void showDayNightAutoBubbleView(View view);
    }
}
