/*
 * Binds an editable text row: a title, an input field, a delete button that clears the field, and
 * optional password masking, length filtering and an opaque background. Each bind removes the
 * watchers attached by the previous bind before adding new ones, so a recycled holder reports each
 * keystroke only once. Every text change is reported to mListener with the item's tag, false and a
 * Bundle that holds the text under TEXT.
 */
package com.android.bc.deviceList.viewholder;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.TextWatcher.PwSingleByteFilterWatcher;
import com.android.bc.deviceList.bean.EditItem;
import com.android.bc.util.Utility;

/**
 * Text edit-item view holder
 */
public class EditItemHolder extends RemoteViewHolder<EditItem> {
    private EditText mEdtRemoteCommon;
    private TextView mTvRemoteEdit;
    private View mRlRemoteEditBg;
    private ImageView mImRemoteEditDelete;
    private EditItem mData;
    private TextWatcher mTextWatcher;
    private TextWatcher mFilterWatcher;
    /**
     * Created once per holder and overwritten on each change, so a receiver that keeps the Bundle
     * will see later text.
     */
    private final Bundle mBundle;
    public static final String TEXT = "TEXT";

    public EditItemHolder(View itemView) {
        super(itemView);
        findView(itemView);
        mBundle = new Bundle();
    }

    @Override
    public void bindViewData(EditItem data) {
        mData = data;
        if (mData.isBgOpaque()) {
            // In night mode this picks the night-mode color; otherwise it picks opaque white.
            mRlRemoteEditBg.setBackgroundColor(Utility.getIsNightMode() ? 0xFF2A2A2B : 0xFFFFFFFF);
        }

        // Watchers must be removed before new ones are added; otherwise each rebind would add
        // another, and every keystroke would be reported once per past bind.
        if (mTextWatcher != null) {
            mEdtRemoteCommon.removeTextChangedListener(mTextWatcher);
            mTextWatcher = null;
        }
        if (mFilterWatcher != null) {
            mEdtRemoteCommon.removeTextChangedListener(mFilterWatcher);
            mFilterWatcher = null;
        }

        if (mListener != null) {
            // Added before the text is set below, so setting inputText during the bind is itself
            // reported to the listener.
            mTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    mBundle.putString(TEXT, charSequence.toString());
                    mListener.onItemEvent(mData.getTag(), false, mBundle);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            };
            mEdtRemoteCommon.addTextChangedListener(mTextWatcher);
        }

        mTvRemoteEdit.setText(mData.getTitle());
        mImRemoteEditDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field goes through the text watcher, which reports an empty string.
                mEdtRemoteCommon.setText("");
            }
        });

        if (mData.isPassword) {
            mEdtRemoteCommon.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            // Non-password fields use the visible-password variation, which shows the text as
            // typed.
            mEdtRemoteCommon.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        // setTextAlignment exists only from API 17 on; older devices keep the default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mEdtRemoteCommon.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        }

        mEdtRemoteCommon.setText(mData.inputText);
        mEdtRemoteCommon.setHint(mData.getHint());
        // When editing is forbidden, the field is disabled and the delete button is hidden.
        mEdtRemoteCommon.setEnabled(!mData.isForbidEdit());
        mImRemoteEditDelete.setVisibility(mData.isForbidEdit() ? View.GONE : View.VISIBLE);

        // A value of -1 means no length limit. The filter watcher is added after setText, so it
        // acts on later edits and not on the bound inputText. Its onShowIllegalContent is empty,
        // so no error tip is shown.
        if (-1 != mData.getMaxLen()) {
            mFilterWatcher = new PwSingleByteFilterWatcher(data.getMaxLen()) {
                @Override
                public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes, boolean isShowTipsButton) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    super.afterTextChanged(editable);
                }
            };
            mEdtRemoteCommon.addTextChangedListener(mFilterWatcher);
        }
    }

    private void findView(View itemView) {
        mRlRemoteEditBg = itemView.findViewById(R.id.rl_remote_edit_bg);
        mTvRemoteEdit = (TextView) itemView.findViewById(R.id.tv_remote_edit);
        mEdtRemoteCommon = (EditText) itemView.findViewById(R.id.edt_remote_common);
        mImRemoteEditDelete = (ImageView) itemView.findViewById(R.id.im_remote_edit_delete);
    }
}
