/*
 * Inflates a three-row layout into a full-width, content-high popup anchored to the bottom of an
 * activity's window, and turns a tap on a row into a position code for the listener. The
 * constructor wires all three rows to this class's onClick, which tells them apart by comparing
 * view identity. The popup is focusable and outside-touchable with a background set, so an outside
 * touch or the back key can also close it, and the listener is not told when that happens.
 */
package com.android.bc.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.bc.R;

/**
 * The sheet at the bottom of the screen that asks where a picture comes from. The rows report
 * their position to the {@link OnSelectedListener}: 0 take a photo, 1 choose from the album,
 * 2 cancel. The caller closes the sheet.
 */
public class SelectPicturePopupWindow extends PopupWindow implements View.OnClickListener {

    private static final int POSITION_CAMERA = 0;
    private static final int POSITION_ALBUM = 1;
    private static final int POSITION_CANCEL = 2;

    private final View mTakePhotoBtn;
    private final View mPickFromAlbumBtn;
    private final View mCancelBtn;
    private OnSelectedListener mOnSelectedListener;

    public SelectPicturePopupWindow(Context context) {
        super(context);
        // The layout is inflated with a null parent, so its root layout params are dropped; the
        // popup's size comes from setWidth and setHeight below instead.
        View contentView = LayoutInflater.from(context).inflate(R.layout.select_picture_popup_window, null);
        mTakePhotoBtn = contentView.findViewById(R.id.select_picture_take_photo);
        mPickFromAlbumBtn = contentView.findViewById(R.id.select_picture_from_album);
        mCancelBtn = contentView.findViewById(R.id.select_picture_cancel);
        mTakePhotoBtn.setOnClickListener(this);
        mPickFromAlbumBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is needed for outside touches and the back key to dismiss a
        // PopupWindow on older platform releases. Being transparent, it leaves the sheet's own
        // look unchanged.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        mOnSelectedListener = onSelectedListener;
    }

    public void showPopupWindow(Activity activity) {
        // The decor view only serves as the anchor that supplies the window token, so the
        // activity's window must already be attached. Gravity.BOTTOM with zero offsets puts the
        // sheet flush with the screen bottom.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismissPopupWindow() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // With no listener a tap does nothing at all, not even closing the sheet, because closing
        // is left to the caller.
        if (mOnSelectedListener == null) {
            return;
        }
        // Views are matched by identity against the stored rows; any other view is ignored.
        if (v == mTakePhotoBtn) {
            mOnSelectedListener.OnSelected(v, POSITION_CAMERA);
        } else if (v == mPickFromAlbumBtn) {
            mOnSelectedListener.OnSelected(v, POSITION_ALBUM);
        } else if (v == mCancelBtn) {
            mOnSelectedListener.OnSelected(v, POSITION_CANCEL);
        }
    }

    public interface OnSelectedListener {
        void OnSelected(View v, int position);
    }
}
