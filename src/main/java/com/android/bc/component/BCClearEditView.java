/*
 * Provides an edit field whose right compound drawable acts as a clear button. The button is shown
 * while the field holds text and is hidden when focus is lost. A lift of the finger inside the
 * button's area empties the text. Focus changes are passed to an optional delegate. Text watchers
 * added from outside are recorded so that clearTextChangedListeners can take them all off in one
 * call.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.bc.R;

import java.util.ArrayList;
import java.util.List;

public class BCClearEditView extends EditTextInListView {

    private static final String TAG = "BCClearEditView";
    private OnFocusChange delegate;
    private Drawable mClearDrawable;
    private Boolean mIsHasFocus;
    /**
     * This is read only when setClearDrawableVisible runs, so changing it does not hide or show
     * the button until the next focus or text change.
     */
    private Boolean mIsAllowShowClearDrawable;// Whether the clear button is allowed to be shown
    /**
     * Holds the state last applied to the drawables. It starts true so that the
     * setClearDrawableVisible(false) call in initViews registers a change and removes the
     * drawable.
     */
    private boolean mIsClearBtnOnShow;
    /**
     * Created on the first outside watcher and stays null until then.
     */
    private List<TextWatcher> mAddedTextWatchers;

    public static final int TEXT_SIZE = 15;

    public interface OnFocusChange {


        void onFocus();

        void onNotFocus();

    }

    public BCClearEditView(Context context) {
        super(context);
        initViews();
    }

    public BCClearEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BCClearEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The X position must lie between the start of the right drawable area (width
                // minus total right padding) and the plain right padding. For example, with width
                // 300, total right padding 60 and right padding 10, only x between 240 and 290
                // clears the text.
                boolean isInnerWidth = event.getX() > getWidth() - getTotalPaddingRight() &&
                        event.getX() < (getWidth() - getPaddingRight());
                if (isInnerWidth)
                    setText("");
                break;
            default:
                break;
        }

        // The event is always passed on, so normal focus and cursor handling still happen after a
        // clear.
        return super.onTouchEvent(event);
    }

    /**
     * Runs from every constructor. setBounds is needed because setCompoundDrawables draws with the
     * drawable's current bounds.
     */
    public void initViews() {
        setImeOptions(EditorInfo.IME_ACTION_DONE);

        Drawable drawable = getResources().getDrawable(R.drawable.btn_close_selector);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        setCompoundDrawables(null, null, drawable, null);

        setTextSize(TEXT_SIZE);

        // Index 2 is the right drawable. It is kept so the button can be put back after it has
        // been removed.
        mClearDrawable = getCompoundDrawables()[2];
        mIsAllowShowClearDrawable = true;
        mIsClearBtnOnShow = true;
        // The flag starts true, so this call removes the drawable and the field opens without a
        // visible button.
        setClearDrawableVisible(false);
        // Each call adds another focus listener and another text watcher, so this should run only
        // once per view.
        setListener();

    }

    public void setListener() {
        setOnFocusChangeListener(new FocusChangeListener());
        // This goes through the overridden addTextChangedListener, which does not record this
        // watcher.
        addTextChangedListener(new TextChangeListener());
    }

    protected void setClearDrawableVisible(boolean visible) {
        boolean isClearBtnOnShowBefore = mIsClearBtnOnShow;

        // The button shows only when both the allow flag and the request are true. The drawables
        // are rebuilt only when that result changes, and the left, top and bottom drawables are
        // kept.
        mIsClearBtnOnShow = mIsAllowShowClearDrawable && visible;
        if (isClearBtnOnShowBefore != mIsClearBtnOnShow) {
            Drawable rightDrawable;
            if (mIsClearBtnOnShow) {
                rightDrawable = mClearDrawable;
            } else {
                rightDrawable = null;
            }
            Drawable[] drawables = getCompoundDrawables();
            setCompoundDrawables(drawables[0], drawables[1], rightDrawable, drawables[3]);
        }
    }

    public void setIsAllowShowClearDrawable(Boolean isAllowShowClearDrawable) {
        mIsAllowShowClearDrawable = isAllowShowClearDrawable;
    }

    private class FocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // This reads the view's own hasFocus() rather than the listener's hasFocus argument.
            mIsHasFocus = hasFocus();
            if (mIsHasFocus) {
                boolean visible = 1 <= getText().toString().length();
                setClearDrawableVisible(visible);
                if (null != delegate) delegate.onFocus();
            } else {
                setClearDrawableVisible(false);
                if (null != delegate) delegate.onNotFocus();
            }
        }
    }

    private class TextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // This also shows the button when text changes without focus, for example after a
            // setText call.
            Boolean isShow = 1 <= getText().toString().length();
            setClearDrawableVisible(isShow);

        }


    }

    public void setOnFocusChangeDelegate(OnFocusChange onFocusChange) {
        this.delegate = onFocusChange;
    }

    /**
     * Keeps the watchers that users of the view add, so that clearTextChangedListeners can take
     * them off again. The view's own clear-button watcher is not kept.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        // The view's own watcher is skipped, so clearing the outside watchers never removes the
        // clear-button logic.
        if (!(watcher instanceof TextChangeListener)) {
            if (mAddedTextWatchers == null) {
                mAddedTextWatchers = new ArrayList<>();
            }
            mAddedTextWatchers.add(watcher);
        }
    }

    /**
     * Removes every watcher that users of the view added (a recycled row drops its old row's
     * watcher before it gets new text).
     */
    public void clearTextChangedListeners() {
        if (mAddedTextWatchers == null) {
            return;
        }
        for (TextWatcher watcher : mAddedTextWatchers) {
            removeTextChangedListener(watcher);
        }
        // The list is emptied so the same watchers are not removed a second time.
        mAddedTextWatchers.clear();
    }

}
