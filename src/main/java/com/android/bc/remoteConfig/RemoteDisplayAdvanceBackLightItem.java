/*
 * Shows three mutually exclusive backlight choices (off, backlight, dynamic) as child rows and
 * turns a tap on one into calls on an outer DisplayAdvanceBacklightDelegate. Each row gets its own
 * inner delegate. A tap first runs that delegate's doSomethingOnClicked, which reports a backlight
 * code and may ask for a bubble view. It then runs clearOtherItem, which uses the base class to
 * unmark every other row. A selection set from outside goes through the inherited setItems and
 * sends no code.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.android.bc.R;

public class RemoteDisplayAdvanceBackLightItem extends RemoteDisplayAdvanceBaseItem {

    private RemoteDisplayAdvanceItem offItem;
    private RemoteDisplayAdvanceItem backlightItem;
    private RemoteDisplayAdvanceItem dynamicItem;
    /**
     * Set by the owner. While it is null, taps still move the selection mark, but no code or
     * bubble request reaches the outside.
     */
    public DisplayAdvanceBacklightDelegate delegate;

    public RemoteDisplayAdvanceBackLightItem(Context context) {
        super(context);
        // Inflating with attachToRoot true makes this view the parent of the new rows, so the
        // findViewById calls in initView can find them; initView must run after the inflate.
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_backlight_item,this,true);
        initView(view);
    }

    public RemoteDisplayAdvanceBackLightItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_backlight_item,this, true);
        initView(view);
    }

    public RemoteDisplayAdvanceBackLightItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_backlight_item,this, true);
        initView(view);
    }

    private void initView(View view){
        offItem = (RemoteDisplayAdvanceItem) view.findViewById(R.id.backlight_off_item);
        backlightItem = (RemoteDisplayAdvanceItem) view.findViewById(R.id.backlight_backlight_item);
        dynamicItem = (RemoteDisplayAdvanceItem) view.findViewById(R.id.backlight_dynamic_item);
        // The add order fixes the indices setItems expects: 0 off, 1 backlight, 2 dynamic. Here
        // they match the codes each row sends through setBackLight.
        items.add(offItem);
        items.add(backlightItem);
        items.add(dynamicItem);
        offItem.setTitle(R.string.display_advanced_page_backlight_item_off_label);
        backlightItem.setTitle(R.string.display_advanced_page_backlight_item_backlight_label);
        dynamicItem.setTitle(R.string.display_advanced_page_backlight_item_dynamic_label);
        offItem.delegate = new OffItemDelegate();
        backlightItem.delegate = new BacklightItemDelegate();
        dynamicItem.delegate = new DynamicItemDelegate();
    }

    class DynamicItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {
        @Override
        public void doSomethingOnClicked() {
            if (delegate != null) {
                delegate.setBackLight(2);
                // The tapped row itself is handed to the owner as the view argument; the off row
                // sends only its code and asks for no view.
                delegate.showDynamicBubbleView(dynamicItem);
            }
        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem thisItem) {
            // Hands off to the base class, which resets the mark and state of every row except
            // thisItem; each of the three inner delegates does the same.
            clerOtherItem(thisItem);
        }
    }

    class BacklightItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {
        @Override
        public void doSomethingOnClicked() {
            if (delegate != null) {
                delegate.setBackLight(1);
                delegate.showBackLightBubbleView(backlightItem);
            }
        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem thisItem) {
            clerOtherItem(thisItem);
        }
    }

    class OffItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {
        @Override
        public void doSomethingOnClicked() {
            if (delegate != null) {
                delegate.setBackLight(0);
            }
        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem thisItem) {
            clerOtherItem(thisItem);
        }
    }

    public interface DisplayAdvanceBacklightDelegate {
        void setBackLight(int backLight);
        void showBackLightBubbleView(View view);
        void showDynamicBubbleView(View view);
    }
}
