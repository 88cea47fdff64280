/*
 * A labelled single-line input row built on BCBaseInputView. init inflates the layout into the
 * inherited container and wires two things: a clear button, and a permanent watcher that shows or
 * hides that button and hides any error after each edit. setData then sets the label, text, hint,
 * divider and editability, and attaches at most one content filter watcher, picked by a numeric
 * type. That watcher reports illegal content through setIllegalTipVisibility and forwards each
 * accepted text to the OnContentChanged listener. The isDisableEdit flag written by setData is
 * read by the permanent watcher, so the clear button stays hidden on read-only rows.
 * onShowErrorBubbleTips lazily builds a bubble popup anchored on the inherited tips button.
 */
package com.android.bc.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.TextWatcher.NameFilterWatcher;
import com.android.bc.component.TextWatcher.NormalContentFilterWatcher;
import com.android.bc.component.TextWatcher.NumberFilterWatcher;
import com.android.bc.component.TextWatcher.PathFilterWatcher;
import com.android.bc.component.TextWatcher.PwSingleByteFilterWatcher;
import com.android.bc.util.Utility;

public class RemoteEditLayout extends BCBaseInputView implements InputErrorTipsInterface {
    private TextView mLeftTv;
    private EditText mRightEt;
    private OnContentChanged mOnContentChanged;
    private ImageView mClearBtn;
    private ImageView mRightImageView;
    /**
     * Read by the permanent watcher from init; while true, that watcher leaves the clear button as
     * setData left it, which is GONE.
     */
    private boolean isDisableEdit=false;
    /**
     * The filter watcher attached by the latest setData, kept so the next call can detach it; it
     * stays null when the type matched no case.
     */
    private android.text.TextWatcher mFilterWatcher;

    public RemoteEditLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RemoteEditLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RemoteEditLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Attaching to the inherited mContainer puts this row's views inside the base class frame,
        // next to the inherited line and error views.
        View contentView = LayoutInflater.from(context).inflate(R.layout.remote_edit, mContainer, true);
        mLeftTv = (TextView) contentView.findViewById(R.id.tv_remote_edit);
        mRightEt = (EditText) contentView.findViewById(R.id.edt_remote_common);
        mRightEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mRightImageView=(ImageView)contentView.findViewById(R.id.remote_edit_left_image_view);
        mClearBtn = (ImageView) contentView.findViewById(R.id.im_remote_edit_delete);
        // Clearing the text goes through the permanent watcher below, which then hides this button
        // and the error.
        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRightEt.setText("");
            }
        });

        mRightEt.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length check reads the field text through getContent, so both typing and
                // programmatic setText calls update the button.
                if (!isDisableEdit) {
                    if (getContent().length() > 0) {
                        mClearBtn.setVisibility(VISIBLE);
                    } else {
                        mClearBtn.setVisibility(GONE);
                    }
                }
                // This watcher is registered in init, before any filter watcher that setData adds
                // later. A filter watcher's error report on the same edit therefore runs
                // afterwards and can show the error again.
                hideError();
            }
        });

    }

    /**
     *
     * @param leftStr left tv
     * @param editStr right eit
     * @param hint hint
     * @param isLongBottomLine 是否是长线
     * @param isDisableEdit 是否禁止编辑（禁止时不显示删除按钮）
     * @param maxLength maxLength
     * @param textWatcherType 1:NameFilterWatcher 2:NormalContentFilterWatcher 3:NumberFilterWatcher 4:PathFilterWatcher 5:PwSingleByteFilterWatcher 其他:不添加
     */
    public void setData(String leftStr, String editStr, String hint, boolean isLongBottomLine, boolean isDisableEdit, int maxLength, int textWatcherType) {
        // The filter watcher from an earlier call is removed before a new one is added.
        // editStr must not be null, because its length is read below.
        if (TextUtils.isEmpty(leftStr)) {
            // A null or empty label hides the label view instead of showing blank text.
            mLeftTv.setVisibility(GONE);
        }else {
            mLeftTv.setText(leftStr);
        }

        if (mFilterWatcher != null) {
            mRightEt.removeTextChangedListener(mFilterWatcher);
            mFilterWatcher = null;
        }
        // No filter watcher is attached at this point, so the initial value is not filtered and
        // not reported to OnContentChanged. The permanent watcher still runs here, but with the
        // previous isDisableEdit value.
        mRightEt.setText(editStr);
        mRightEt.setHint(hint);

        // A long bottom line swaps the inherited divider's background from the divider2 colour to
        // the null_shape drawable.
        mLine.setBackgroundResource(isLongBottomLine ? R.drawable.null_shape : R.color.divider2);

        mRightEt.setEnabled(!isDisableEdit);

        // Types 1 to 5 each attach a filter watcher built with maxLength, and each one routes
        // illegal-content reports to setIllegalTipVisibility. Any other value attaches nothing, so
        // later edits never reach OnContentChanged.
        switch (textWatcherType) {
            case 1:
                mRightEt.addTextChangedListener(mFilterWatcher = new NameFilterWatcher(maxLength) {

                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes, isShowTipsButton);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        // The superclass handler runs first, so the listener gets the text as it
                        // stands after the filter's own handling.
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            case 2:
                mRightEt.addTextChangedListener(mFilterWatcher = new NormalContentFilterWatcher(maxLength) {

                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes, isShowTipsButton);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            case 3:
                mRightEt.addTextChangedListener(mFilterWatcher = new NumberFilterWatcher(maxLength) {

                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes, isShowTipsButton);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            case 4:
                mRightEt.addTextChangedListener(mFilterWatcher = new PathFilterWatcher(maxLength) {

                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes, isShowTipsButton);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            case 5:
                mRightEt.addTextChangedListener(mFilterWatcher = new PwSingleByteFilterWatcher(maxLength) {

                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes, isShowTipsButton);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
        }
        mClearBtn.setVisibility(isDisableEdit ? GONE : VISIBLE);

        // The flag is stored only after setText has already run the permanent watcher, so the
        // clear button is worked out again below. Example: an editable row with "" ends with the
        // button GONE, one with "abc" ends VISIBLE, and a disabled row always ends GONE.
        this.isDisableEdit=isDisableEdit;
        if (!isDisableEdit) {
            if (editStr.length() > 0) {
                mClearBtn.setVisibility(VISIBLE);
            } else {
                mClearBtn.setVisibility(GONE);
            }
        }
    }

    /**
     * 去除view的左右margin
     */
    public void disableHorizonMargin() {
        // Zeroes the side padding of the main row and of the bottom layout, drops the line's right
        // margin and the error row's left margin. The casts require the line and error views to
        // have LinearLayout parameters.
        View mainContentRl = findViewById(R.id.main_content_rl);
        mainContentRl.setPadding(0, mainContentRl.getPaddingTop(), 0, mainContentRl.getPaddingBottom());

        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) mLine.getLayoutParams();
        lineParams.rightMargin = 0;
        mLine.setLayoutParams(lineParams);
        mLine.setBackgroundResource(R.drawable.shape_line_remote_long);

        LinearLayout.LayoutParams errorLayoutParams = (LinearLayout.LayoutParams) mErrorLl.getLayoutParams();
        errorLayoutParams.leftMargin = 0;
        mErrorLl.setLayoutParams(errorLayoutParams);

        mRelativeLayout.setPadding(0, mRelativeLayout.getPaddingTop(), 0, mRelativeLayout.getPaddingBottom());

    }
    /**
     * Sets only paddings and the line background; the margins that disableHorizonMargin zeroed
     * keep their current values.
     */
    public void enableHorizonMargin() {
        View mainContentRl = findViewById(R.id.main_content_rl);
        mainContentRl.setPadding((int)Utility.getResDimention(R.dimen.dp_15), mainContentRl.getPaddingTop(), (int)Utility.getResDimention(R.dimen.dp_15), mainContentRl.getPaddingBottom());
        mLine.setBackgroundResource(R.drawable.shape_line_remote_long);
        mRelativeLayout.setPadding(0, mRelativeLayout.getPaddingTop(), (int)Utility.getResDimention(R.dimen.dp_15), mRelativeLayout.getPaddingBottom());
    }

    /**
     * 数据变化
     */
    private void notifyDataChange(String content) {
        // A row without a listener just drops the change.
        if (mOnContentChanged != null) {
            mOnContentChanged.onContentChanged(content);
        }
    }

    /**
     * Filter watchers pass whether the content is illegal: true shows errorTip, with the tips
     * button if asked for, and false hides the error.
     */
    private void setIllegalTipVisibility(boolean isShowExceedLength, String errorTip, boolean isShowTipsButton) {
        if (isShowExceedLength) {
            showError(errorTip, isShowTipsButton);
        } else {
            hideError();
        }
    }

    public EditText getRightEt() {
        return mRightEt;
    }

    /**
     *
     * @param isLeft 是靠左还是靠右 true:left false right
     */
    public void setIsGravityLeft(boolean isLeft) {
        // Only the horizontal alignment changes; the text stays centred vertically in both cases.
        if (isLeft) {
            getRightEt().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }else {
            getRightEt().setGravity(Gravity.END| Gravity.CENTER_VERTICAL);
        }

    }

    public String getContent() {
        return mRightEt.getText().toString();
    }

    /**
     * Returns the same text as getContent.
     */
    public String getEditContent() {
        return mRightEt.getText().toString();
    }

    public View getmLine() {
        return mLine;
    }

    /**
     * Receives the field text after each edit that passes through a filter watcher attached by
     * setData.
     */
    public interface OnContentChanged {
        void onContentChanged(String content);
    }

    @Override
    public void onShowErrorBubbleTips() {
        // The popup needs an Activity's window manager. A null context returns through the null
        // check; a context that is not an Activity returns through the caught ClassCastException.
        try {
            Object o = getContext();
            Activity activity = (Activity) o;
            if (activity == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        WindowManager wm1 = ((Activity) getContext()).getWindowManager();
        Point point = new Point();
        wm1.getDefaultDisplay().getSize(point);
        int width = point.x;

        // The popup is built once and reused. mBubbleTipString is copied into it only at creation,
        // so a tip string set afterwards does not reach an existing popup.
        if (mTipsBubbleWindow == null) {
            mTipsBubbleWindow = new BCBubblePopupWindow(getContext());
            View child = LayoutInflater.from(getContext()).inflate(R.layout.edit_bubble_tips_layout, mTipsBubbleWindow.getBubbleLayout(), false);
            TextView tips = (TextView) child.findViewById(R.id.edit_bubble_tips_tv);
            tips.setText(mBubbleTipString);
            mTipsBubbleWindow.setChildView(child);
            mTipsBubbleWindow.getBubbleLayout().setRadius(Utility.getResDimention(R.dimen.dp_10));
        }
        // Half the button width minus half its height, for example 24 - 12 = 12 for a 48x24
        // button. Both sizes are 0 before the button has been measured.
        mTipsBubbleWindow.setTriangleXOff(mTipsButton.getMeasuredWidth() / 2 - mTipsButton.getMeasuredHeight() / 2);
        mTipsBubbleWindow.show(mTipsButton, Gravity.BOTTOM, width);
    }

    public void setOnContentChanged(OnContentChanged onContentChanged) {
        mOnContentChanged = onContentChanged;
    }

    /**
     * 设置底部布局背景颜色
     * @param color 颜色
     */
    public void setBottomLayoutBackground(int color) {
        mRelativeLayout.setBackgroundColor(color);
    }

    @Override
    public void setIsCanShowTipsButton(boolean b, String tipsString) {
        this.mIsCanShowTipsButton=b;
        mBubbleTipString=tipsString;
    }

    /**
     *
     * @param res 设置右边图标
     */
    public void setRightImageView(int res){
        // Makes the icon visible; nothing in this class hides it again.
        mRightImageView.setVisibility(VISIBLE);
        mRightImageView.setImageResource(res);
    }

    /**
     *
     * @param res 输入框的输入法选项
     */
    public void setEditImeOption(int res){
        // Replaces the IME_ACTION_DONE option that init sets.
        mRightEt.setImeOptions(res);
    }

    /**
     * 添加listener
     * @param listener textlistener
     */
    public void addTextChangedListener(TextWatcher listener) {
        // Listeners added here run after init's watcher and are kept across setData, which removes
        // only its own filter watcher.
        mRightEt.addTextChangedListener(listener);
    }
}
