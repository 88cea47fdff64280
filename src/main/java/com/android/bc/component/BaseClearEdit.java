/*
 * Builds a horizontal row in code: an EditText that takes the leftover width and a clear button
 * after it that starts hidden. A text watcher on the field sets the button's visibility after
 * every change, including changes made by setText from outside and by the button itself. Callers
 * reach the field through getEditText.
 */
package com.android.bc.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.bc.R;

/**
 * An input field with a clear button at its end: the button shows while there is text, and a
 * tap on it empties the field.
 */
public class BaseClearEdit extends LinearLayout {

    private EditText mEditText;
    private ImageView mClearButton;

    public BaseClearEdit(Context context) {
        super(context);
        initViews(context);
    }

    public BaseClearEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BaseClearEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        // Width 0 with weight 1 makes the field fill whatever width the button leaves.
        addView(mEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mClearButton = new ImageView(context);
        mClearButton.setImageResource(R.drawable.btn_close_selector);
        // Starts GONE because the field starts empty; GONE also frees the button's space for the
        // field.
        mClearButton.setVisibility(GONE);
        addView(mClearButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires afterTextChanged, and that hides the button.
                mEditText.setText("");
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "a" shows the button, and deleting it hides the button again.
                mClearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Limits the text to the given number of characters.
     */
    public void setMaxNum(int maxNum) {
        // setFilters replaces any filters set earlier on the field. A maxNum of 0 lets no
        // characters be typed.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNum)});
    }
}
