/*
 * Binds a live-preview console's first-level menu to views found in a given content view. Taps on
 * the clip, talk, PTZ and playback buttons go to a FirstMenuDelegate, and reloadPages shows or
 * hides those entries from device capability flags. A disk-error area has two modes, no disk and
 * needs format, that share one button and swap its text and click handler. Every method other than
 * the constructor assumes a non-null content view was given.
 */
package com.android.bc.player;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;

public class BCPlayerConsoleFirstMenu implements View.OnClickListener {

    private static final String TAG = "PreviewFirstMenu";

    private View mContentView;

    // layout
    private View mClipLayout;
    private View mTalkLayout;
    private View mPTZLayout;
    private View mHasPlaybackLayout;
    private View mHddErrorLayout;
    private TextView mHddErrorTipsTv;
    private TextView mHddErrorButton;
    /**
     * Saved from the layout so no-disk mode can restore the original label after format mode has
     * replaced it.
     */
    private CharSequence mHddNoDiskButtonText;

    private ImageView mTalkButton;
    private ImageView mClipButton;
    private ImageView mPTZButton;
    private ImageView mPlaybackButton;

    private FirstMenuDelegate mFirstMenuDelegate;

    public interface FirstMenuDelegate {
        void onTalkClick();
        void onClipClick();
        void onPTZClick();
        void onPlaybackClick();

        void onShowNoHddTipsClick();
        void onHddNeedToFormatClick();
    }

    /**
     * With a null view it only logs, and all view fields stay null.
     */
    public BCPlayerConsoleFirstMenu(View contentView) {
        if (contentView == null) {
            Log.e(TAG, "(BCPlayerConsoleFirstMenu) --- error instantiation !!! ");
        } else {
            this.mContentView = contentView;

            findViews();

            setListener();
        }

    }

    private void findViews() {
        mClipLayout = mContentView.findViewById(R.id.preview_clip_entry_layout);
        mTalkLayout = mContentView.findViewById(R.id.preview_talk_entry_layout);
        mPTZLayout = mContentView.findViewById(R.id.preview_ptz_entry_layout);
        mHasPlaybackLayout = mContentView.findViewById(R.id.preview_playback_entry_layout);
        mHddErrorLayout = mContentView.findViewById(R.id.hdd_error_layout);
        mHddErrorTipsTv = (TextView) mContentView.findViewById(R.id.hdd_error_tips_tv);
        mHddErrorButton = (TextView) mContentView.findViewById(R.id.hdd_error_button);
        mHddNoDiskButtonText = mHddErrorButton.getText();

        mClipButton = (ImageView) mContentView.findViewById(R.id.preview_clip_entry_button);
        mTalkButton = (ImageView) mContentView.findViewById(R.id.preview_talk_entry_button);
        mPTZButton = (ImageView) mContentView.findViewById(R.id.preview_ptz_entry_button);
        mPlaybackButton = (ImageView) mContentView.findViewById(R.id.playback_entry_button);
    }


    private void setListener() {
        mClipButton.setOnClickListener(this);
        mTalkButton.setOnClickListener(this);
        mPTZButton.setOnClickListener(this);
        mPlaybackButton.setOnClickListener(this);
        // Until a show method replaces it, this listener sends disk-button taps to onClick's
        // default branch, which only logs.
        mHddErrorButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored and logged until a delegate is set.
        if (mFirstMenuDelegate == null) {
            Log.e(TAG, "(onClick) --- mPreviewFirstMenuDelegate is null");
            return;
        }

        switch (v.getId()) {
            case R.id.preview_clip_entry_button:
                mFirstMenuDelegate.onClipClick();
                break;
            case R.id.preview_talk_entry_button:
                mFirstMenuDelegate.onTalkClick();
                break;
            case R.id.preview_ptz_entry_button:
                mFirstMenuDelegate.onPTZClick();
                break;
            case R.id.playback_entry_button:
                mFirstMenuDelegate.onPlaybackClick();
                break;
            default:
                Log.e(TAG, "(onClick) --- error view id");
                break;
        }
    }

    public void reloadPages(
            boolean hasPT,
            boolean hasZoomAndFocus,
            boolean hasTalk,
            boolean hasClip,
            boolean isNeverLogin,
            boolean isAdmin,
            boolean hasPlayback,
            boolean isNoHDD,
            boolean isNeedFormat,
            boolean isIPCDevice,
            boolean isSupportFloodlight,
            boolean isFloodlightOpen) {
        // PTZ shows for either pan-tilt or zoom/focus support; playback also requires that the
        // device has been logged into.
        mPTZLayout.setVisibility((hasPT || hasZoomAndFocus) ? View.VISIBLE : View.GONE);
        mTalkLayout.setVisibility((hasTalk) ? View.VISIBLE : View.GONE);
        mClipLayout.setVisibility((hasClip) ? View.VISIBLE : View.GONE);
        mHasPlaybackLayout.setVisibility((!isNeverLogin && hasPlayback) ? View.VISIBLE : View.GONE);

        // 硬盘异常时保留提示，否则隐藏
        if (isNoHDD || isNeedFormat) {
            // DO nothing
        } else {
            // Reloading can only hide the disk-error area; when a disk problem is flagged it keeps
            // whatever state the show methods left.
            mHddErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示无硬盘/无SD卡的提示
     * @param isSupportSdCard 设备是否支持SD卡
     * @param isLoadImageSuccess 为true时显示按钮
     */
    public void showNoHddErrorTips(boolean isSupportSdCard, boolean isLoadImageSuccess) {
        // The tip text depends on SD-card support. The button shows only if the image load
        // succeeded, and then it gets back its original label and a listener that calls
        // onShowNoHddTipsClick.
        mHddErrorLayout.setVisibility(View.VISIBLE);

        if (isSupportSdCard) {
            mHddErrorTipsTv.setText(R.string.live_no_sd_card_tip);
        } else {
            mHddErrorTipsTv.setText(R.string.live_no_hdd_tip);
        }

        if (isLoadImageSuccess) {
            mHddErrorButton.setText(mHddNoDiskButtonText);
            mHddErrorButton.setVisibility(View.VISIBLE);
            // A new listener replaces any earlier one, including the format handler.
            mHddErrorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFirstMenuDelegate != null) {
                        mFirstMenuDelegate.onShowNoHddTipsClick();
                    }
                }
            });
        } else {
            mHddErrorButton.setVisibility(View.GONE);
        }
    }

    /**
     * Format mode always shows the button with the format label, and a tap calls
     * onHddNeedToFormatClick.
     */
    public void showHddNoFormatTips(boolean isSupportSdCard) {
        mHddErrorLayout.setVisibility(View.VISIBLE);
        mHddErrorButton.setText(R.string.remote_playback_enter_go_to_format);
        mHddErrorButton.setVisibility(View.VISIBLE);

        if (isSupportSdCard) {
            mHddErrorTipsTv.setText(R.string.live_sd_card_not_formatted_tip);
        } else {
            mHddErrorTipsTv.setText(R.string.live_hdd_not_formatted_tip);
        }

        mHddErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFirstMenuDelegate != null) {
                    mFirstMenuDelegate.onHddNeedToFormatClick();
                }
            }
        });
    }

    public void hideHddErrorTips() {
        mHddErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Can be set at any time; all delegate calls check for null.
     */
    public void setPreviewFirstMenuDelegate(FirstMenuDelegate previewFirstMenuDelegate) {
        this.mFirstMenuDelegate = previewFirstMenuDelegate;
    }
}
