/*
 * Plays one local video file in an in-app player and offers ways to share, delete or open it
 * elsewhere. The bean given to newInstance supplies the path that the player, the existence
 * checks, the share paths and the "open with" intents all read. Playback is driven by MediaPlayer
 * callbacks: preparation sizes the seek bar and starts play, a self-reposting runnable moves the
 * seek bar once a second, and errors or a missing file switch to a failure layout that the tool
 * show/hide logic then leaves alone. Pause and resume store and restore the position and play
 * state, and orientation changes resize the video between 16:9 and full screen.
 */
package com.android.bc.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bc.R;
import com.android.bc.ShareVideoActivity;
import com.android.bc.album.bean.FileInfoBean;
import com.android.bc.component.BCBubblePopupWindow;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.BCToast;
import com.android.bc.database.DBManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.util.Utility;
import com.bc.greendao.DBFileInfo;

import java.io.File;
import java.text.DecimalFormat;

public class VideoViewerFragment extends BCFragment {

    private AlbumVideoView mVideoView;
    /**
     * Starts true so the first onPrepared begins playback at once; onPause overwrites it with the
     * real state, which onResume and onPrepared then restore.
     */
    private boolean mIsPlaying = true;
    /**
     * Set only by showPlayFailUI and never cleared in this class, so after one failure the tool
     * bars stop toggling for the rest of the fragment's life.
     */
    private boolean mIsPlayFailed = false;
    /**
     * Position in milliseconds captured in onPause, used by onResume both for the seek bar and for
     * the seek after the player is reopened.
     */
    private int mVideoCurrentPosition;
    private FileInfoBean mBean;
    private ImageView mPlayButton;
    private ImageView mFullScreenButton;
    /**
     * True while the user drags the seek bar, so the once-a-second progress update does not pull
     * the thumb away from the finger.
     */
    private boolean mIsSeeking;
    private BCSeekBar mSeekBar;
    private TextView mLeftSeekTv;
    private TextView mRightSeekTv;
    private UpdateProgressRunnable mUpdateProgressRunnable;
    private LinearLayout mBottomBarLayout;
    private LinearLayout mTopNavigationLayout;
    /**
     * Created lazily by showTools and reused so that removeCallbacks can cancel the same pending
     * auto-hide on every later call.
     */
    private Runnable mDelayHideToolsRunnable;
    private View mVideoViewLayout;
    private ImageView mBackButton;
    private View mErrorLayout;
    private TextView mPlayWithOtherAppTv;
    private ImageView mMoreButton;
    private BCBubblePopupWindow mShareItemBubblePopupWindow;
    private BCBubblePopupWindow mMoreItemBubblePopupWindow;
    private ImageView mShareButton;
    private TextView mPlayVideoFailTipTv;
    /**
     * Receives the delete request; the fragment itself only closes after notifying it.
     */
    private VideoViewerFragmentDelegate mDelegate;

    /**
     * Callback used by the host after the user confirms deletion in the "more" popup.
     */
    interface VideoViewerFragmentDelegate{
        void onDeleteVideo();
    }

    /**
     * The bean is stored straight in the field, and every later method reads mBean, so it must be
     * non-null before the view is created.
     */
    public static VideoViewerFragment newInstance(FileInfoBean bean) {
        VideoViewerFragment fragment = new VideoViewerFragment();
        fragment.mBean = bean;
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_viewer_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
        initListener();
    }
    /**
     * Each time the page becomes visible it lets the user's rotation setting apply again and
     * closes any share or "more" popup left open.
     */
    @Override
    protected void onFragmentVisible(){
        super.onFragmentVisible();
        if (getActivity() != null){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        hideSystemUI();
        hideAllPopupWindow();
    }

    @Override
    protected void onFragmentInVisible(){
        super.onFragmentInVisible();
    }

    /**
     * Records whether the video was playing and where before stopPlayback releases the player, so
     * onResume can rebuild the same state.
     */
    @Override
    public void onPause() {
        super.onPause();
        mIsPlaying = mVideoView.isPlaying();
        mVideoCurrentPosition = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A file deleted or moved while the fragment was away leads to the failure layout instead
        // of a reopen attempt.
        if (!fileIsExists(mBean.getPath())) {
            showPlayFailUI();
            // The top bar is forced visible directly because showTools does nothing once
            // mIsPlayFailed is set, and the back button lives in that bar.
            mTopNavigationLayout.setVisibility(View.VISIBLE);
        } else {
            mSeekBar.setProgress(mVideoCurrentPosition);
            mPlayButton.setSelected(mIsPlaying);
            // resume reopens the video released in onPause; seeking right after restores the saved
            // position, and onPrepared later reapplies play or pause from mIsPlaying.
            mVideoView.resume();
            mVideoView.seekTo(mVideoCurrentPosition);
            if (mIsPlaying) {
                mVideoView.start();
            } else {
                mVideoView.pause();
            }
        }
    }

    private void initViews() {
        // The video is sized for the current orientation before anything else, since
        // onConfigurationChanged only fires on later changes.
        setVideoOnConfigurationChanged(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        initSeekBar();
        initVideoView();
        initShowOrHideToolListener();
        initPlayWithOtherAppTv();
        // Tools start visible and the 5 second auto-hide timer begins here.
        showTools();

    }

    private void initListener() {
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button's selected state doubles as the play/pause flag: startVideo sets
                // it, stopVideo clears it.
                if (!mPlayButton.isSelected()) {
                    startVideo();
                } else {
                    stopVideo();
                }
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In landscape the back button first leaves full screen instead of closing the
                // viewer.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // Requesting portrait forces the rotation, and switching straight back to
                        // USER returns control to the user's rotation setting so the device can
                        // later turn to landscape again.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                } else {
                    onBackPressed();
                }
            }
        });
        // Full screen is reached only by requesting landscape; onConfigurationChanged then resizes
        // the video and hides this button.
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is checked before showing the popup so a missing file gives a failure
                // toast instead of share options that cannot work.
                if (null != mBean) {
                    if (!fileIsExists(mBean.getPath())) {
                        BCToast.showToast(getContext(), R.string.common_operate_failed);
                        return;
                    }
                    showShareVideoPopupWindow(mBean);
                }
            }
        });

        mMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mBean) {
                    showMorePopupButton();
                }
            }
        });

    }

    /**
     * Builds the "more" popup on the first call and reuses it afterwards, anchoring it under the
     * more button with the current screen width.
     */
    private void showMorePopupButton() {
        if (getActivity() != null) {
            WindowManager wm1 = getActivity().getWindowManager();
            Point size = new Point();
            wm1.getDefaultDisplay().getSize(size);
            int screenWidth = size.x;
            // The popup and its button listeners are built only once; later calls just show the
            // existing window.
            if (mMoreItemBubblePopupWindow == null) {
                mMoreItemBubblePopupWindow = new BCBubblePopupWindow(getContext());
                View child = LayoutInflater.from(getContext()).inflate(R.layout.picture_viewer_more_bubble_view, mMoreItemBubblePopupWindow.getBubbleLayout(), false);
                mMoreItemBubblePopupWindow.setChildView(child);
                ColorDrawable dw = new ColorDrawable(0x00000000);
                mMoreItemBubblePopupWindow.setBackgroundDrawable(dw);
                if (getActivity() == null) {
                    return;
                }

                View deleteButton = child.findViewById(R.id.picture_viewer_bubble_delete_button);
                View app3Button = child.findViewById(R.id.picture_viewer_bubble_share_button);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMoreItemBubblePopupWindow.dismiss();
                        showDeleteDialog();
                    }
                });

                app3Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMoreItemBubblePopupWindow.dismiss();
                        // The bean is read at click time from the field, so the popup built once
                        // always acts on this fragment's video.
                        FileInfoBean bean = mBean;
                        if (bean != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri contentUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                contentUri = FileProvider.getUriForFile(getActivity(),
                                        "com.mcu.unidensolo.fileProvider", new File(bean.getPath()));
                            } else {
                                contentUri = Uri.fromFile(new File(bean.getPath()));
                            }
                            if (1 == bean.getType()) {
                                intent.setDataAndType(contentUri, "image/*");
                            } else {
                                intent.setDataAndType(contentUri, "video/*");
                            }
                            VideoViewerFragment.this.startActivity(intent);
                        }
                    }
                });
            }
            mMoreItemBubblePopupWindow.show(mMoreButton, Gravity.BOTTOM, screenWidth);
        }
    }

    /**
     * Sends the video through the system share chooser with the file attached as EXTRA_STREAM.
     */
    private void shareToOtherApp(FileInfoBean bean) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (!fileIsExists(mBean.getPath())) {
                BCToast.showToast(getContext(), R.string.common_operate_failed);
                return;
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            Uri contentUri;
            // Same API 24 split as the open-with path: content URI through the FileProvider with
            // grant flags, or a file URI on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                contentUri = FileProvider.getUriForFile(activity,
                        "com.mcu.unidensolo.fileProvider", new File(bean.getPath()));
            } else {
                contentUri = Uri.fromFile(new File(bean.getPath()));
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
        }
    }

    /**
     * Lazily builds the share popup with a web-share button and an other-app button; the listeners
     * keep the bean from the first call because later calls reuse the window.
     */
    private void showShareVideoPopupWindow(final FileInfoBean bean) {
        if (getActivity() != null) {
            WindowManager wm1 = getActivity().getWindowManager();
            Point size = new Point();
            wm1.getDefaultDisplay().getSize(size);
            int screenWidth = size.x;
            if (mShareItemBubblePopupWindow == null) {
                mShareItemBubblePopupWindow = new BCBubblePopupWindow(getContext());
                View child = LayoutInflater.from(getContext()).inflate(R.layout.picture_viewer_share_bubble_view, mShareItemBubblePopupWindow.getBubbleLayout(), false);
                mShareItemBubblePopupWindow.setChildView(child);
                ColorDrawable dw = new ColorDrawable(0x00000000);
                mShareItemBubblePopupWindow.setBackgroundDrawable(dw);
                if (getActivity() == null) {
                    return;
                }

                View shareWebButton = child.findViewById(R.id.picture_viewer_bubble_share_web_button);
                View shareApp3Button = child.findViewById(R.id.picture_viewer_bubble_share_app3_button);
                TextView tvDes = (TextView) child.findViewById(R.id.tv_share_des);

                //Hide unsupport share function button.
                if (!AppClient.getIsReolinkClient()) {
                    shareWebButton.setVisibility(View.GONE);
                }
                // The description template chosen depends on the capture-sales flag; either one is
                // filled with the app name.
                tvDes.setText(String.format(Utility.getResString(GlobalApplication.getInstance().isCaptureSalesOn() ?
                        R.string.capture_video_share_description : R.string.capture_video_share_description_no_gift), AppClient.getAppName()));
                shareWebButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareToWeb(bean);
                        mShareItemBubblePopupWindow.dismiss();
                    }
                });

                shareApp3Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareToOtherApp(bean);
                        mShareItemBubblePopupWindow.dismiss();
                    }
                });
            }
            mShareItemBubblePopupWindow.show(mShareButton, Gravity.BOTTOM, screenWidth);
        }
    }

    /**
     * Opens the web-share screen only for files that pass Utility.isHighQuality; other files get a
     * long toast instead.
     */
    private void shareToWeb(FileInfoBean bean) {
        if (!fileIsExists(mBean.getPath())) {
            BCToast.showToast(getContext(), R.string.common_operate_failed);
            return;
        }
        if (!Utility.isHighQuality(bean.getPath())) {
            Utility.showToast(R.string.capture_video_share_to_web_function_low_resolution, Toast.LENGTH_LONG);
        } else {
            Intent intent = new Intent(getActivity(), ShareVideoActivity.class);
            intent.putExtra("SHARE_PATH", bean.getPath());

            // The device model is looked up by file path; a missing record or empty type still
            // sends an empty "model" extra, so the receiver always finds the key.
            DBFileInfo dbFileInfo = DBManager.getInstance().getVideoFileInfoByFileId(bean.getPath());
            if (dbFileInfo != null && !TextUtils.isEmpty(dbFileInfo.getDeviceType())) {
                intent.putExtra("model", dbFileInfo.getDeviceType());
            } else {
                intent.putExtra("model", "");
            }
            startActivity(intent);
        }
    }

    /**
     * Both a tap on the surrounding layout and a single tap reported by the video view toggle the
     * tools, so taps on either area work.
     */
    private void initShowOrHideToolListener() {
        mVideoViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideTools();
            }
        });

        mVideoView.setOnSingleTapUpDelegate(new AlbumVideoView.OnSingleTapUpDelegate() {
            @Override
            public void OnSingleTapUp() {
                showOrHideTools();
            }
        });
    }

    /**
     * Listeners are attached before setVideoPath so that preparation, errors and completion of
     * this path all reach them.
     */
    private void initVideoView() {

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback ending closes the viewer through the same path as the back key.
                onBackPressed();
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d(getClass().toString(), "onPrepared: ");
                // The duration in milliseconds becomes the seek bar maximum, matching the
                // millisecond positions that the progress runnable and seeks use.
                initSeekBarAndTime(mp.getDuration());
                // mIsPlaying is true on first load and after resuming a playing video, so these
                // cases start playback; a paused video stays paused.
                if (mIsPlaying) {
                    startVideo();
                }
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // The view's background stays in place until the first video frame
                        // renders, then is cleared so the picture shows through.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            mVideoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return true;
                    }
                });
            }
        });
        // Returning true marks the error handled, so MediaPlayer does not go on to call the
        // completion listener, which would close the viewer instead of showing the failure layout.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showPlayFailUI();
                return true;
            }
        });
        mVideoView.setVideoPath(mBean.getPath());
    }

    /**
     * Builds the failure hints: a sentence whose trailing link opens the video in another app, and
     * a tip showing the file's path.
     */
    private void initPlayWithOtherAppTv() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String clickableMessage = Utility.getResString(R.string.album_third_end_player);
        String message = String.format(Utility.getResString(R.string.album_advise_play_video_by_other_apps), clickableMessage);
        // The indices assume the formatted message ends with the clickable text followed by
        // exactly one more character; with a 40 character message and a 10 character link the span
        // covers [29, 39).
        int clickableStartIndex = message.length() - clickableMessage.length() - 1;
        int clickableEndIndex = message.length() - 1;
        spannableStringBuilder.append(message);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Utility.getResColor(R.color.hyperlink_text_color));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWithOtherApp(mBean);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannableStringBuilder.setSpan(clickableSpan, clickableStartIndex, clickableEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(colorSpan, clickableStartIndex, clickableEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPlayWithOtherAppTv.setText(spannableStringBuilder);
        mPlayWithOtherAppTv.setMovementMethod(LinkMovementMethod.getInstance());

        String error = Utility.getResString(R.string.album_advise_file_manager_play_video) + mBean.getPath();
        mPlayVideoFailTipTv.setText(error);
    }

    /**
     * Any exception while checking, such as a null path making the File constructor throw, is
     * swallowed and reported as false.
     */
    public boolean fileIsExists(String strFile) {
        boolean ret = false;
        try {
            File f = new File(strFile);
            if (f.exists()) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }


    /**
     * Hands the file to any app that can view it, keeping the same content-URI rule and the same
     * image or video type choice as the "more" popup.
     */
    private void openWithOtherApp(FileInfoBean bean) {
        if (bean != null && getActivity() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                contentUri = FileProvider.getUriForFile(getActivity(),
                        "com.mcu.unidensolo.fileProvider", new File(bean.getPath()));
            } else {
                contentUri = Uri.fromFile(new File(bean.getPath()));
            }
            if (1 == bean.getType()) {
                intent.setDataAndType(contentUri, "image/*");
            } else {
                intent.setDataAndType(contentUri, "video/*");
            }
            startActivity(intent);
        }
    }

    /**
     * Swaps the player and its controls for the error layout; the flag set here makes showTools
     * and hideTools leave these views alone afterwards.
     */
    private void showPlayFailUI() {
        mIsPlayFailed = true;
        mPlayWithOtherAppTv.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);
        mBottomBarLayout.setVisibility(View.GONE);
    }

    /**
     * The bottom bar's visibility is the single source for whether tools are shown.
     */
    private void showOrHideTools() {
        if (mBottomBarLayout.getVisibility() == View.VISIBLE) {
            hideTools();
        } else {
            showTools();
        }
    }

    /**
     * Stops the progress runnable so it does not keep reposting after the viewer closes.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        stopUpdatingProgress();
        return super.onBackPressed();
    }

    /**
     * The button is marked selected before starting, so a tap on it during playback goes to
     * stopVideo.
     */
    private void startVideo() {
        mPlayButton.setSelected(true);
        mVideoView.start();
        startUpdatingProgress();
    }

    private void stopVideo() {
        mPlayButton.setSelected(false);
        mVideoView.pause();
        stopUpdatingProgress();
    }

    private void findViews(View view) {
        mVideoView = (AlbumVideoView) view.findViewById(R.id.video_viewer_video_view);
        mSeekBar = (BCSeekBar) view.findViewById(R.id.video_seek_bar);
        mLeftSeekTv = (TextView) view.findViewById(R.id.left_seek_tv);
        mRightSeekTv = (TextView) view.findViewById(R.id.right_seek_tv);
        mPlayButton = (ImageView) view.findViewById(R.id.video_viewer_play_button);
        mFullScreenButton = (ImageView) view.findViewById(R.id.video_viewer_full_screen_button);
        mBottomBarLayout = (LinearLayout) view.findViewById(R.id.video_seek_bar_layout);
        mTopNavigationLayout = (LinearLayout) view.findViewById(R.id.top_navigation_bar);
        mVideoViewLayout = view.findViewById(R.id.video_viewer_video_view_layout);
        mBackButton = (ImageView) view.findViewById(R.id.album_viewer_navigation_bar_left_button);
        mErrorLayout = view.findViewById(R.id.video_viewer_error_layout);
        mPlayWithOtherAppTv = (TextView) view.findViewById(R.id.go_to_other_app_play_tv);
        mShareButton = (ImageView) view.findViewById(R.id.album_viewer_navigation_bar_share_button);
        mMoreButton = (ImageView) view.findViewById(R.id.album_viewer_navigation_bar_more_button);
        mPlayVideoFailTipTv = (TextView) view.findViewById(R.id.play_video_fail_tips_tv);
    }

    /**
     * Called from onPrepared with the duration in milliseconds; the right label shows the total
     * length.
     */
    private void initSeekBarAndTime(int duration) {
        mSeekBar.setMax(duration);
        mRightSeekTv.setText(getSeekTime(duration));
    }

    /**
     * Takes milliseconds and pads each part to two digits; minutes are not wrapped into hours, so
     * 3,725,000 ms gives "62:05".
     */
    private String getSeekTime(long currentPosition) {
        DecimalFormat df = new DecimalFormat("00");
        long currentLengthMin = (long) Math.ceil(currentPosition * 1.0 / 1000) / 60;
        // The position is rounded up to whole seconds, then split into minutes and seconds wrapped
        // at 60. For 125,400 ms: ceil(125.4) = 126, 126 / 60 = 2 and 126 % 60 = 6, giving "02:06".
        long currentLengthSecond = (long) (Math.ceil(currentPosition * 1.0 / 1000) % 60);
        return df.format(currentLengthMin) + ":" + df.format(currentLengthSecond);
    }

    /**
     * Any pending update is removed first so repeated starts never leave two chains reposting at
     * once.
     */
    private void startUpdatingProgress() {
        stopUpdatingProgress();
        if (mUpdateProgressRunnable == null) {
            mUpdateProgressRunnable = new UpdateProgressRunnable();
        }
        mUIHandler.post(mUpdateProgressRunnable);
    }

    /**
     * Removing the pending post breaks the chain, because only run reposts the runnable.
     */
    private void stopUpdatingProgress() {
        if (mUpdateProgressRunnable != null) {
            mUIHandler.removeCallbacks(mUpdateProgressRunnable);
        }
    }

    /**
     * The left label follows every progress change, including those from the runnable, while the
     * player only seeks when the drag ends.
     */
    private void initSeekBar() {
        mSeekBar.setProgress(0);
        mLeftSeekTv.setText(getSeekTime(0));
        mSeekBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {
                mLeftSeekTv.setText(getSeekTime(progress));
            }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar) {
                mIsSeeking = true;
            }

            // Seeking happens once on release rather than on every drag step, and clearing
            // mIsSeeking lets the runnable resume updating.
            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar) {
                mIsSeeking = false;
                mVideoView.seekTo((int) seekBar.getProgress());
            }
        });
    }

    /**
     * Each call cancels any pending auto-hide and schedules a new one 5000 ms later, so tools stay
     * up for 5 seconds after the latest tap.
     */
    private void showTools() {
        if (!mIsPlayFailed) {
            mTopNavigationLayout.setVisibility(View.VISIBLE);
            mPlayButton.setVisibility(View.VISIBLE);
            mBottomBarLayout.setVisibility(View.VISIBLE);
            if (mDelayHideToolsRunnable == null) {
                mDelayHideToolsRunnable = new Runnable() {
                    @Override
                    public void run() {
                        hideTools();
                    }
                };
            }
            getUIHandler().removeCallbacks(mDelayHideToolsRunnable);
            getUIHandler().postDelayed(mDelayHideToolsRunnable, 5000);
        }

    }

    /**
     * A pending auto-hide is not cancelled here; if it fires later it only hides views that are
     * already gone.
     */
    private void hideTools() {
        if (!mIsPlayFailed) {
            mTopNavigationLayout.setVisibility(View.GONE);
            mPlayButton.setVisibility(View.GONE);
            mBottomBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The video is resized for the new orientation, and hideSystemUI is called again after the
     * layout change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setVideoOnConfigurationChanged(true);
        } else {
            setVideoOnConfigurationChanged(false);
        }
        hideSystemUI();
    }

    /**
     * Landscape fills the whole screen; portrait keeps the screen width with a 16:9 height, so a
     * 1080 pixel wide screen gives 1080 * 9 / 16 = 607 pixels after integer division.
     */
    private void setVideoOnConfigurationChanged(boolean isLandscape) {
        if (isLandscape) {
            mVideoView.getLayoutParams().height = GlobalApplication.getInstance().getScreenHeight();
            mVideoView.getLayoutParams().width = GlobalApplication.getInstance().getScreenWidth();
            mFullScreenButton.setVisibility(View.GONE);
        } else {
            mVideoView.getLayoutParams().height = (GlobalApplication.getInstance().getScreenWidth() * 9) / 16;
            mVideoView.getLayoutParams().width = GlobalApplication.getInstance().getScreenWidth();
            mFullScreenButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only windows that were created and are showing are dismissed, so calling this before either
     * popup exists is harmless.
     */
    private void hideAllPopupWindow() {
        if (mShareItemBubblePopupWindow != null && mShareItemBubblePopupWindow.isShowing()) {
            mShareItemBubblePopupWindow.dismiss();
        }
        if (mMoreItemBubblePopupWindow != null && mMoreItemBubblePopupWindow.isShowing()) {
            mMoreItemBubblePopupWindow.dismiss();
        }
    }

    /**
     * Runs on the UI handler and reposts itself every second until stopUpdatingProgress removes
     * it.
     */
    private class UpdateProgressRunnable implements Runnable {

        @Override
        public void run() {
            // During a drag the update is skipped but the repost below still happens, so updates
            // continue once the drag ends.
            if (!mIsSeeking) {
                if (mVideoView == null) {
                    return;
                }
                int currentPosition = mVideoView.getCurrentPosition();
                mSeekBar.setProgress(currentPosition);
                Log.d(getClass().toString(), "run: currentPosition" + currentPosition);
                mLeftSeekTv.setText(getSeekTime(mVideoView.getCurrentPosition()));
            }
            // The unconditional repost keeps the chain alive; only removeCallbacks from
            // stopUpdatingProgress ends it.
            mUIHandler.postDelayed(this, 1000);
        }
    }
    /**
     * Should be set before the user can confirm a deletion, since the dialog does nothing without
     * it.
     */
    public void setDelegate(VideoViewerFragmentDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }
    /**
     * Asks for confirmation before deletion; the dialog cannot be dismissed by touching outside,
     * and "No" simply closes it.
     */
    private void showDeleteDialog(){
        if (getContext() != null){
            AlertDialog emailTestDialog = new BCDialogBuilder(getContext())
                    .setTitle(R.string.common_view_delete_button)
                    .setMessage(R.string.common_whether_sure_delete_this_file)
                    .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only with a delegate set does "Yes" notify it and then close the
                            // viewer; without one the dialog just closes.
                            if (mDelegate != null){
                                mDelegate.onDeleteVideo();
                                onBackPressed();
                            }
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
            emailTestDialog.setCanceledOnTouchOutside(false);
            emailTestDialog.show();
        }
    }
}
