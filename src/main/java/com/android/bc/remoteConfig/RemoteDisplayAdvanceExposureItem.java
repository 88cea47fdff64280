/*
 * Offers four exposure modes (auto, low noise, smearing, manual) as child rows and forwards taps
 * to an outer DisplayAdvanceExposureDelegate. A tap on a row runs that row's inner delegate, which
 * sends an exposure code. For every mode except auto, it also asks the owner to show a
 * mode-specific view, passing the tapped row. The base class then unmarks the other rows. The
 * owner can also set the current mode through the inherited setItems, which marks a row without
 * sending anything.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.android.bc.R;

public class RemoteDisplayAdvanceExposureItem extends RemoteDisplayAdvanceBaseItem {

    private RemoteDisplayAdvanceItem autoItem;
    private RemoteDisplayAdvanceItem noiseItem;
    private RemoteDisplayAdvanceItem smearingItem;
    private RemoteDisplayAdvanceItem manualItem;
    /**
     * If left null, taps still move the mark, but no code or view request is sent.
     */
    public DisplayAdvanceExposureDelegate delegate;

    public RemoteDisplayAdvanceExposureItem(Context context) {
        super(context);
        // The layout is attached to this view so that initView can find the four rows inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_exposure_item,this,true);
        initView(view);
    }

    public RemoteDisplayAdvanceExposureItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_exposure_item,this,true);
        initView(view);
    }

    public RemoteDisplayAdvanceExposureItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_exposure_item,this,true);
        initView(view);
    }

    private void initView(View view){
        autoItem = (RemoteDisplayAdvanceItem) view.findViewById(R.id.exposure_auto_item);
        noiseItem = (RemoteDisplayAdvanceItem) view.findViewById(R.id.exposure_noise_item);
        smearingItem = (RemoteDisplayAdvanceItem) view.findViewById(R.id.exposure_smearing_item);
        manualItem = (RemoteDisplayAdvanceItem) view.findViewById(R.id.exposure_manual_item);
        // The add order gives the setItems indices 0 auto, 1 noise, 2 smearing, 3 manual. Each
        // row's setExposureData code equals its index.
        items.add(autoItem);
        items.add(noiseItem);
        items.add(smearingItem);
        items.add(manualItem);
        autoItem.setTitle(R.string.display_advanced_page_exposure_item_auto_label);
        noiseItem.setTitle(R.string.display_advanced_page_exposure_item_low_noise_label);
        smearingItem.setTitle(R.string.display_advanced_page_exposure_item_smearing_label);
        // This label string is the same one the balance group's manual row uses.
        manualItem.setTitle(R.string.display_advanced_page_exposure_item_manual);
        autoItem.delegate = new AutoItemDelegate();
        noiseItem.delegate = new NoiseItemDelegate();
        smearingItem.delegate = new SmearingItemDelegate();
        manualItem.delegate = new ManualItemDelegate();
    }

    class ManualItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {
        @Override
        public void doSomethingOnClicked() {
            if (delegate!=null) {
                // setExposureData runs before the view request, so an owner that handles both sees
                // the new code first; the smearing and noise rows follow the same order.
                delegate.setExposureData(3);
                delegate.showExposureManualView(manualItem);
            }
        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem thisItem) {
            clerOtherItem(thisItem);
        }
    }

    class SmearingItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {
        @Override
        public void doSomethingOnClicked() {
            if (delegate!=null) {
                delegate.setExposureData(2);
                delegate.showExposureSmearingView(smearingItem);
            }
        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem thisItem) {
            clerOtherItem(thisItem);
        }
    }

    class NoiseItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate {
        @Override
        public void doSomethingOnClicked() {
            if (delegate!=null) {
                delegate.setExposureData(1);
                delegate.showExposureNoiseView(noiseItem);
            }
        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem thisItem) {
            clerOtherItem(thisItem);
        }
    }

    class AutoItemDelegate implements RemoteDisplayAdvanceItem.DisplayAdvanceItemDelegate{

        @Override
        public void doSomethingOnClicked() {
            if (delegate!=null) {
                // Auto sends only its code and asks for no extra view.
                delegate.setExposureData(0);
            }
        }

        @Override
        public void clearOtherItem(RemoteDisplayAdvanceItem thisItem) {
            clerOtherItem(thisItem);
        }
    }

    /**
     * Implemented by the owner of this group. Each show method receives the tapped row as its
     * view.
     */
    public interface DisplayAdvanceExposureDelegate {
        void setExposureData(int exposure);

        void showExposureNoiseView(View view);

        void showExposureSmearingView(View view);

        void showExposureManualView(View view);
    }
}
