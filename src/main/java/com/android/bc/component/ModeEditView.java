/*
 * Inflates a small menu with a delete item and an edit item and forwards taps to two callbacks.
 * Each tap first asks the popup delegate to dismiss the hosting popup and only then calls the
 * matching action on the mode delegate. The popup is therefore gone before the action runs. Either
 * delegate may be null, in which case that step is skipped.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.bc.R;

public class ModeEditView extends LinearLayout {

    private LinearLayout deleteLayout;
    private LinearLayout editLayout;
    private ModeEditViewDelegate mModeEditViewDelegate;
    private PopupWindowDelegate mPopupWindowDelegate;

    public ModeEditView(Context context, ModeEditViewDelegate modeEditViewDelegate, PopupWindowDelegate popupWindowDelegate) {
        super(context);

        mModeEditViewDelegate = modeEditViewDelegate;
        mPopupWindowDelegate = popupWindowDelegate;

        // Inflated without a parent and added as the only child, so layout params on the XML root
        // are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.mode_edit_layout, null);
        addView(view);
        init(view);
    }

    private void init(View view) {

        deleteLayout = (LinearLayout) view.findViewById(R.id.mode_delete_layout);
        editLayout = (LinearLayout) view.findViewById(R.id.mode_edit_layout);

        deleteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedDelegateButton();
            }
        });

        editLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedEditButton();
            }
        });

    }

    /**
     * Dismiss runs first, so the popup closes even if onDelete throws.
     */
    private void clickedDelegateButton() {
        Log.d(getClass().toString(), "onDelete: ");
        if (mPopupWindowDelegate != null) {
            mPopupWindowDelegate.onDismiss();
        }
        if (mModeEditViewDelegate != null) {
            mModeEditViewDelegate.onDelete();
        }
    }

    private void clickedEditButton() {
        Log.d(getClass().toString(), "onEdit: ");
        if (mPopupWindowDelegate != null) {
            mPopupWindowDelegate.onDismiss();
        }
        if (mModeEditViewDelegate != null) {
            mModeEditViewDelegate.onEdit();
        }
    }

    /**
     * Implemented by the owner of the mode; receives the chosen action after the popup has been
     * asked to close.
     */
    public interface ModeEditViewDelegate {
        void onDelete();

        void onEdit();
    }

    /**
     * Lets the hosting popup close itself when either item is tapped.
     */
    public interface PopupWindowDelegate {
        void onDismiss();
    }
}
