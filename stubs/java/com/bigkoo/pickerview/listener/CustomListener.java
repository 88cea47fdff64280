package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Stands in for Android-PickerView's CustomListener (com.bigkoo.pickerview): handed the picker's
 * custom layout once it is inflated, to bind its own buttons.
 */
public interface CustomListener {

    void customLayout(View v);
}
