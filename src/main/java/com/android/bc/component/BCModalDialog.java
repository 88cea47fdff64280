/*
 * Full-screen modal built on BCLayout. findViews looks up the title, content, message and
 * confirm-button views inside the inflated layout, and setListener adds a touch listener that
 * consumes touches while the dialog is visible. Showing and hiding go through setVisibility, which
 * keeps mIsDialogVisible in step with the visibility so that touches are blocked only while the
 * dialog is shown. Callers fill in the title, message or custom content and the positive button
 * through the setters.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;

public class BCModalDialog extends BCLayout{

    private LinearLayout mCenterLayout;

    private LinearLayout mTitleLayout;

    private TextView mTitleView;

    private Button mOKButton;


    private RelativeLayout mContentLayout;

    private LinearLayout mBottomLayout;

    private TextView mContentText;

    /**
     * the dialog is showing
     */
    private Boolean mIsDialogVisible = false;

    public BCModalDialog(Context context) {
        super(context, R.layout.base_modal_dailog_layout);
    }

    public BCModalDialog(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, R.layout.base_modal_dailog_layout);
    }

    @Override
    public void findViews() {
        super.findViews();
        // Runs from BCLayout's constructor, after super.findViews has inflated mInflateLayout, so
        // the super call must come first.
        mCenterLayout = (LinearLayout)mInflateLayout.findViewById(R.id.modal_center_layout);
        mTitleLayout = (LinearLayout)mInflateLayout.findViewById(R.id.modal_title_layout);
        mTitleView = (TextView)mInflateLayout.findViewById(R.id.modal_title_textview);
        mContentLayout = (RelativeLayout)mInflateLayout.findViewById(R.id.modal_content_layout);
        mBottomLayout = (LinearLayout)mInflateLayout.findViewById(R.id.modal_bottom_layout);
        mOKButton = (Button)mInflateLayout.findViewById(R.id.modal_comfirm_button);
        mContentText = (TextView)mInflateLayout.findViewById(R.id.content_text);
    }

    @Override
    public void setListener() {
        super.setListener();
        // Returning true consumes the touch, so views lying behind the modal do not receive it
        // while the dialog is shown.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mIsDialogVisible;
            }
        });
    }

    public void setTitle(String title)
    {
        mTitleView.setText(title);
    }

    public void setTitle(int resId)
    {
        mTitleView.setText(resId);
    }

    /**
     * show the modal dialog
     */
    public void showDialog()
    {
        setVisibility(VISIBLE);
    }

    /**
     * hide the modal dialog
     */
    public void hideDialog()
    {
        setVisibility(GONE);
    }

    /**
     * set content view for dialog
     */
    public void setContent(FrameLayout.LayoutParams params , View view)
    {
        // Each call adds another child to the content area; nothing here removes earlier ones.
        mContentLayout.addView(view , params);
    }

    /**
     * show the message text in the content area
     */
    public void setMessage(String message)
    {
        // Only the two setMessage methods change the message view's visibility; nothing here hides
        // it again.
        mContentText.setVisibility(View.VISIBLE);
        mContentText.setText(message);
    }

    /**
     * set message resourse id for content with string id
     */
    public void setMessage(int messageResId)
    {
        mContentText.setVisibility(View.VISIBLE);
        mContentText.setText(messageResId);
    }

    @Override
    public void setVisibility(int visibility) {
        // The superclass is updated first, so getVisibility and isShowing already reflect the new
        // state.
        super.setVisibility(visibility);
        switch (visibility)
        {
            case View.VISIBLE:
                mIsDialogVisible = true;
                break;
            case View.GONE:
                mIsDialogVisible = false;
                break;
            case View.INVISIBLE:
                mIsDialogVisible = false;
                break;
            // Any other value leaves the flag unchanged.
            default:
                // do nothing
        }
    }

    public void setPositiveText(String text)
    {
        mOKButton.setText(text);
    }

    public void setPositiveText(int resId)
    {
        mOKButton.setText(resId);
    }


    public void setOnPositiveClickListener(OnClickListener onClickListener)
    {
        // Setting this listener does not hide the dialog; the callback must call hideDialog
        // itself.
        mOKButton.setOnClickListener(onClickListener);
    }

    public boolean isShowing()
    {
        // Reads the actual view visibility, while touch blocking reads mIsDialogVisible;
        // setVisibility updates both.
        return getVisibility() == VISIBLE;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public Button getOKButton() {
        return mOKButton;
    }

    public RelativeLayout getContent() {
        return mContentLayout;
    }

    public LinearLayout getCenterLayout() {
        return mCenterLayout;
    }
}
