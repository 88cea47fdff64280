package com.android.bc.component;

/**
 * An input view that can show a bubble of tips beside its error text.
 */
public interface InputErrorTipsInterface {
    void onShowErrorBubbleTips();

    void setIsCanShowTipsButton(boolean provideTips, String string);
}
