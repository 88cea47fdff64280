/*
 * Presents an auto/manual white-balance choice as two child rows and forwards taps to an outer
 * DisplayAdvanceBalanceDelegate. Each row gets an inner delegate that reports a balance code; for
 * manual it also asks the owner to show the manual view for that row. The shared base class then
 * unmarks the other row.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.android.bc.R;

public class RemoteDisplayAdvanceBalanceItem extends RemoteDisplayAdvanceBaseItem {

    /**
     * These constants equal the positions of autoItem and manualItem in items, so they are valid
     * arguments to setItems; they are not the codes sent through setBalanceData.
     */
    public static final int balance_auto = 0;
    public static final int balance_manual = 1;

    private RemoteDisplayAdvanceItem autoItem;
    private RemoteDisplayAdvanceItem manualItem;

    /**
     * May stay null. Taps then still move the selection mark, but nothing reaches the owner.
     */
    public DisplayAdvanceBalanceDelegate delegate;

    public RemoteDisplayAdvanceBalanceItem(Context context) {
        super(context);
        // Each constructor inflates the same layout into this view before initView looks up the
        // two rows by id.
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_balance_item,this,true);
        initView(view);
    }

    public RemoteDisplayAdvanceBalanceItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_balance_item,this,true);
        initView(view);
    }

    public RemoteDisplayAdvanceBalanceItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_balance_item,this,true);
        initView(view);
    }

    private void initView(View view){
        autoItem = (RemoteDisplayAdvanceItem) view.findViewById(R.id.balance_auto_item);
        manualItem = (RemoteDisplayAdvanceItem) view.findViewById(R.id.balance_manual_item);
        items.add(autoItem);
        items.add(manualItem);
        autoItem.setTitle(R.string.display_advanced_page_white_balance_item_auto_label);
        manualItem.setTitle(R.string.display_advanced_page_exposure_item_manual);
        autoItem.delegate = new AutoItemDelegate();
        manualItem.delegate = new ManualItemDelegate();
    }

    class ManualItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {

        @Override
        public void doSomethingOnClicked() {
            if (delegate!=null) {
                // Manual sends code 3, not its list position 1; the auto row sends 0. The code
                // goes out before the view request.
                delegate.setBalanceData(3);
                delegate.showBalanceManualView(manualItem);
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
                delegate.setBalanceData(0);
            }
        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem thisItem) {
            clerOtherItem(thisItem);
        }
    }

    public interface DisplayAdvanceBalanceDelegate {
        void setBalanceData(int balance);

        void showBalanceManualView(View view);
    }
}
