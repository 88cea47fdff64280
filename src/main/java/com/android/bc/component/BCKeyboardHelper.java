/*
 * The constructor registers the helper as a global layout listener on the root view. On every
 * layout pass it recomputes the height gap and calls the listeners only when the state flips
 * between closed and open, so repeated passes in the same state stay silent. Listeners are called
 * in the order they were added.
 */
package com.android.bc.component;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Watches a root view for the soft keyboard: the keyboard counts as open while the visible part
 * of the view is more than 100 px shorter than the view, and its height is that difference.
 */
public class BCKeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final int MIN_KEYBOARD_HEIGHT_PX = 100;

    private final List<SoftKeyboardStateListener> mListeners = new LinkedList<>();
    private final View mActivityRootView;
    /**
     * Kept after the keyboard closes; it is 0 until the first open.
     */
    private int mLastSoftKeyboardHeightInPx;
    private boolean mIsSoftKeyboardOpened;

    public BCKeyboardHelper(View activityRootView) {
        mActivityRootView = activityRootView;
        mActivityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        mActivityRootView.getWindowVisibleDisplayFrame(r);
        // Example: a root view 1920 tall with a visible frame from 0 to 1100 gives 820, which is
        // above 100, so the keyboard is reported open with height 820.
        int heightDiff = mActivityRootView.getRootView().getHeight() - (r.bottom - r.top);
        if (!mIsSoftKeyboardOpened && heightDiff > MIN_KEYBOARD_HEIGHT_PX) {
            mIsSoftKeyboardOpened = true;
            mLastSoftKeyboardHeightInPx = heightDiff;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (mIsSoftKeyboardOpened && heightDiff < MIN_KEYBOARD_HEIGHT_PX) {
            mIsSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public int getLastSoftKeyboardHeightInPx() {
        return mLastSoftKeyboardHeightInPx;
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.add(listener);
    }

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardSizeInPx);

        void onSoftKeyboardClosed();
    }
}
