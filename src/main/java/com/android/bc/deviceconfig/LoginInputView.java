/*
 * Provides a login text field built inside the base input view's container: a row with a left
 * icon, an EditText and a clear button. setData fills the text and hint, sets the icon and
 * attaches one of several filter watchers chosen by a numeric type. The watcher reports illegal
 * input through setIllegalTipVisibility, which shows or hides the base view's error. When a bubble
 * tip is requested, onShowErrorBubbleTips builds a popup once and shows the stored tip text below
 * the tips button. Focus changes recolor the underline.
 */
package com.android.bc.deviceconfig;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCBaseInputView;
import com.android.bc.component.BCBubblePopupWindow;
import com.android.bc.component.InputErrorTipsInterface;
import com.android.bc.component.TextWatcher.CountFilterWatcher;
import com.android.bc.component.TextWatcher.NameFilterWatcher;
import com.android.bc.component.TextWatcher.NormalContentFilterWatcher;
import com.android.bc.component.TextWatcher.NumberFilterWatcher;
import com.android.bc.component.TextWatcher.PathFilterWatcher;
import com.android.bc.component.TextWatcher.PwSingleByteFilterWatcher;
import com.android.bc.util.Utility;

/**
 * Implements the error-tip interface so that the bubble can be requested and its text supplied
 * through setIsCanShowTipsButton.
 */
public class LoginInputView extends BCBaseInputView implements InputErrorTipsInterface {
    private EditText mEditView;
    private ImageView mLeftImage;
    private ImageView mRightButton;
    /**
     * Created on the first bubble request and reused afterwards; mBubbleTipTextView is set in the
     * same step, so it is valid only once this exists.
     */
    private BCBubblePopupWindow mTipsBubbleWindow;
    private boolean mIsCanShowTipsButton = false;
    /**
     * Tip text from the last setIsCanShowTipsButton call; it is shown again every time the bubble
     * opens.
     */
    private String mBubbleTipString;
    private TextView mBubbleTipTextView;


    /**
     * Every constructor ends in init, so the inner views exist whether the view is created from
     * code or from XML.
     */
    public LoginInputView(Context context) {
        super(context);
        init();
    }

    public LoginInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, the inflater returns the root, mContainer, so the cast and the
        // findViewById lookups work on the container that now holds the new row.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.device_login_edit, mContainer, true);
        mEditView = (EditText) view.findViewById(R.id.edt_common);
        mLeftImage = (ImageView) view.findViewById(R.id.im_left);
        mRightButton = (ImageView) view.findViewById(R.id.im_delete);

        // set Edit Focus Change Listener
        mEditView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Blue underline while focused and a neutral line otherwise; requestEditFocus sets
                // the same blue directly.
                mLine.setBackgroundColor(hasFocus ? Utility.getResColor(R.color.blue_line) :
                        Utility.getResColor(R.color.shape_line_e1));
            }
        });

        // set Clear Button Click Listener
        mRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear text;
                mEditView.setText("");
            }
        });
    }

    /**
     * Set data for input view
     *
     * @param editStr       text string for init
     * @param hint          one line hint for input
     * @param maxLength     max length for input
     * @param textWatchType text watcher type
     * @param imgDrawable   left image res
     */
    public void setData(String editStr, String hint, final int maxLength, final int textWatchType, int
            imgDrawable) {
        // The text is set before this call attaches its watcher, so the first call's initial value
        // is not checked; a later call adds another watcher and keeps the earlier ones attached.
        mEditView.setText(editStr);
        mEditView.setHint(hint);
        setEditViewWatcher(textWatchType, maxLength);
        mLeftImage.setImageResource(imgDrawable);
    }

    /**
     * Types 1 to 5 and 7 each pick a filter; 6 and any other value attach nothing, which leaves
     * the field unfiltered and never reports errors.
     */
    private void setEditViewWatcher(int textWatchType, final int maxLength) {
        // Set the Edit text watcher
        switch (textWatchType) {
            case 1:
                // maxLength is enforced only by the watcher; this view sets no length limit on the
                // EditText itself.
                mEditView.addTextChangedListener(new NameFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean show, String errorTip,
                                                     boolean needShowTipsButton) {
                        setIllegalTipVisibility(show, errorTip, needShowTipsButton);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // super runs first, so the watcher's filtering is applied before the text
                        // is read back.
                        super.afterTextChanged(s);
                        notifyDataChange(s.toString());
                    }
                });
                break;
            case 2:
                mEditView.addTextChangedListener(new NormalContentFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean show, String errorTip,
                                                     boolean needShowTipsButton) {
                        setIllegalTipVisibility(show, errorTip, needShowTipsButton);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        notifyDataChange(s.toString());
                    }
                });
                break;
            case 3:
                mEditView.addTextChangedListener(new NumberFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean show, String errorTip,
                                                     boolean needShowTipsButton) {
                        setIllegalTipVisibility(show, errorTip, needShowTipsButton);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        notifyDataChange(s.toString());
                    }
                });
                break;
            case 4:
                mEditView.addTextChangedListener(new PathFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean show, String errorTip,
                                                     boolean needShowTipsButton) {
                        setIllegalTipVisibility(show, errorTip, needShowTipsButton);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        notifyDataChange(s.toString());
                    }
                });
                break;
            case 5:
                mEditView.addTextChangedListener(new PwSingleByteFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean show, String errorTip,
                                                     boolean needShowTipsButton) {
                        setIllegalTipVisibility(show, errorTip, needShowTipsButton);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        notifyDataChange(s.toString());
                    }
                });
                break;
            case 7:
                mEditView.addTextChangedListener(new CountFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean show, String errorTip,
                                                     boolean needShowTipsButton) {
                        setIllegalTipVisibility(show, errorTip, needShowTipsButton);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        notifyDataChange(s.toString());
                    }
                });
                break;
            default:
                break;
        }
    }

    private void notifyDataChange(String data) {
    }

    /**
     * The second argument is a String and is passed unchanged to showError as the error text.
     */
    public void setIllegalTipVisibility(boolean show, String errorStringId, boolean needShowTipsButton) {
        if (show) {
            showError(errorStringId, needShowTipsButton);
        } else {
            hideError();
        }
    }

    /**
     * Request edit focus
     */
    public void requestEditFocus() {
        // Sets the focused color directly, so the line turns blue even when the field already had
        // focus and no focus-change event fires.
        mEditView.requestFocus();
        mLine.setBackgroundColor(Utility.getResColor(R.color.blue_line));
    }

    @Override
    public void onShowErrorBubbleTips() {
        // An Activity is needed for the window size; if the context is not one, the cast throws,
        // the exception is caught and no bubble appears.
        Activity activity = null;
        try {
            activity = (Activity) getContext();
            if (activity == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        WindowManager wm = activity.getWindowManager();
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        // The display width is passed to the bubble's show call together with the anchor button.
        int windowWidth = outSize.x;

        // Create the bubble window once...
        if (mTipsBubbleWindow == null) {
            // Create the bubble popup window
            mTipsBubbleWindow = new BCBubblePopupWindow(getContext());

            // Create the layout that needs to be displayed in the popup bubble
            // and set it in the
            // BubbleWindow
            View bubbleView = LayoutInflater.from(getContext()).inflate(
                    R.layout.edit_bubble_tips_layout, mTipsBubbleWindow.getBubbleLayout(), false);
            mBubbleTipTextView = (TextView) bubbleView.findViewById(R.id.edit_bubble_tips_tv);
            mTipsBubbleWindow.setChildView(bubbleView);
            mTipsBubbleWindow.getBubbleLayout().setRadius(Utility.getResDimention(R.dimen.dp_10));
        }
        // The text is updated on every call, so the latest tip appears even when the window is
        // reused.
        mBubbleTipTextView.setText(mBubbleTipString);

        // Offset of the bubble's pointer: half the tips button's width minus half its height; for
        // example, a 60 by 40 button gives 30 - 20 = 10, and both sizes are 0 before layout.
        mTipsBubbleWindow.setTriangleXOff(mTipsButton.getMeasuredWidth() / 2 - mTipsButton.getMeasuredHeight()
                / 2);
        mTipsBubbleWindow.show(mTipsButton, Gravity.BOTTOM, windowWidth);
    }

    @Override
    public void setIsCanShowTipsButton(boolean canShowTips, String tipsString) {
        // Only stores the values; the tip string takes effect at the next onShowErrorBubbleTips.
        mIsCanShowTipsButton = canShowTips;
        mBubbleTipString = tipsString;
    }

    public void initText(String text) {
        // Unlike setData, this runs through any watchers already attached, so the text is filtered
        // and checked.
        mEditView.setText(text);
    }

    public void setSelection() {
        // Puts the cursor after the last character of the current text.
        if (mEditView.getText() != null) {
            mEditView.setSelection(mEditView.getText().length());
        }
    }

    public String getText() {
        // Returns the text after any filtering done by the attached watchers.
        return mEditView.getText().toString();
    }

    public void setTransformationMethod(TransformationMethod transformationMethod) {
        // Applies only to the inner EditText, for example to mask a password.
        mEditView.setTransformationMethod(transformationMethod);
    }

    public void setTypeface(Typeface font) {
        // Applies only to the inner EditText; the other views keep their own style.
        mEditView.setTypeface(font);
    }
}
