/*
 * Plays a time-lapse task's video, which is made of several clip files, after first caching those
 * clips from the device. It lets the user pause, resume or cancel that caching, seek across all
 * clips as one timeline, and save, share or delete the result. The presenter supplies the task
 * info and runs the download, calling back through getFileInfoSuccess, upDateProgress,
 * DownloadFail and the delete callbacks. setViewByFileState compares the cache directory with the
 * task's file sizes to choose the starting state. Once cacheFinish runs, mVideoList and mCurrIndex
 * let completion, seek and progress code map one global millisecond position to a clip and an
 * offset. Download progress is read from static fields of TimeLapseVideoPlayerModel, and per-task
 * flags are stored through Utility.setShareFileData.
 */
package com.android.bc.remoteConfig.TimeLapse;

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
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bc.R;
import com.android.bc.ShareVideoActivity;
import com.android.bc.album.AlbumVideoView;
import com.android.bc.album.bean.FileInfoBean;
import com.android.bc.album.photoview.PhotoView;
import com.android.bc.component.BCBubblePopupWindow;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingDialog;
import com.android.bc.component.TlMergeMp4LoadingDialog;
import com.android.bc.component.TlVideoDownloadProgressButton;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.Contract.TimeLapseVideoPlayerContract;
import com.android.bc.remoteConfig.Model.TimeLapseVideoPlayerModel;
import com.android.bc.remoteConfig.Presenter.TimeLapseVideoPlayerPresenterImpl;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.Mp4ParserHelper;
import com.android.bc.util.Utility;
import com.bc.greendao.DBFileInfo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Serves as the contract's View for the presenter and also receives clicks from the toolbar
 * buttons and the pause/cancel pair through its own onClick.
 */
public class TimeLapseVideoPlayerFragment extends BCFragment implements TimeLapseVideoPlayerContract.View, View.OnClickListener
{
    /**
     * Bundle key under which newInstance stores the task id.
     */
    public static final String TASK_ID = "TASK_ID";
    private LoadDataView mLoadDataView;
    private View mBackButton;
    private View mSaveButton;
    private View mShareButton;
    /**
     * Cached clips in play order, each with its duration in milliseconds; it is built only in
     * cacheFinish, so the completion, seek and progress callbacks rely on cacheFinish having run
     * first.
     */
    private ArrayList<FileInfoBean> mVideoList;

    /**
     * Builds and returns a separate fragment carrying the task id under TASK_ID; the instance it
     * is called on is not changed.
     */
    public TimeLapseVideoPlayerFragment newInstance(String taskId)
    {
        TimeLapseVideoPlayerFragment fragment = new TimeLapseVideoPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TASK_ID, taskId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private TimeLapseVideoPlayerContract.Presenter mPresenter;

    private View mPlayButton;

    private AlbumVideoView mVideoView;
    private PhotoView mThumbnailImageView;
    /**
     * Set when the last clip finishes and playback rewinds to the first clip; while it is true,
     * onPrepared only applies the pending seek and does not start playback.
     */
    private boolean mRestart;
    private View mVideoContainerLayout;
    private View mTopNavigationLayout;
    private View mBottomBarLayout;
    private BCSeekBar mSeekBar;
    private TextView mRightSeekTv;
    private TextView mLeftSeekTv;
    /**
     * Download button that shows either the download style or a percentage; taps in the progress
     * style are ignored.
     */
    private TlVideoDownloadProgressButton mProgressView;
    private BCBubblePopupWindow mShareItemBubblePopupWindow;
    /**
     * True while caching is paused or cancelled; the pause button toggles on it, and
     * mPostProgressRunnable stops polling while it is set.
     */
    private boolean mPaused;
    /**
     * Last cache percentage seen, from 0 to 100; it is put back on the progress button when
     * caching resumes and reset to 0 on cancel.
     */
    private int mLastProgress;
    /**
     * Merge dialog shared by save and both share paths; each path replaces it and dismisses it
     * from its merge callbacks.
     */
    private TlMergeMp4LoadingDialog mMergeMp4LoadingDialog;
    private View mDeleteButton;
    private LoadingDialog loadingDialog;
    /**
     * Becomes true only in cacheFinish; it decides whether save, the seek bar and the share
     * actions are offered.
     */
    private boolean mIsCacheFinish;
    private View mPauseCancel;
    /**
     * Doubles as pause and continue: its text is switched between the two strings to match
     * mPaused.
     */
    private TextView mPauseBtn;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.time_lapse_video_player_fragment_layout,container,false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must exist before initView, because setVideoOnConfigurationChanged inside
        // initView asks it whether the task is generating and whether the user is an admin.
        reportEvent("enterVideoGalleryPage");
        mPresenter = new TimeLapseVideoPlayerPresenterImpl(this);
        initView(view);
        initListener();
        initData(getArguments());

    }

    private void initView(View view)
    {
        mBackButton = view.findViewById(R.id.album_viewer_navigation_bar_left_button);
        mSaveButton = view.findViewById(R.id.download_button);
        mShareButton = view.findViewById(R.id.album_viewer_navigation_bar_share_button);
        mPlayButton = view.findViewById(R.id.video_viewer_play_button);
        mVideoContainerLayout = view.findViewById(R.id.video_viewer_video_view_layout);
        mCapacityTv = view.findViewById(R.id.video_capacity_tv);
        mCacheHint = view.findViewById(R.id.video_dowload_first_tv);
        mLeftSeekTv = view.findViewById(R.id.left_seek_tv);
        mSeekBar = view.findViewById(R.id.video_seek_bar);
        mRightSeekTv = view.findViewById(R.id.right_seek_tv);
        mProgressView = view.findViewById(R.id.tl_video_download_progress_view);
        mVideoView = view.findViewById(R.id.video_viewer_video_view);
        mBottomBarLayout = view.findViewById(R.id.video_seek_bar_layout);
        mTopNavigationLayout = view.findViewById(R.id.top_navigation_bar);
        mDeleteButton = view.findViewById(R.id.album_viewer_delete_button);
        mLoadDataView = (LoadDataView) view.findViewById(R.id.tl_video_player_fragment_load_data_view);
        mThumbnailImageView = (PhotoView) view.findViewById(R.id.video_viewer_thumbnail_image_view);
        // Lays a semi-transparent black filter (alpha 0x88 of 0xFF) over the cover image shown
        // before playback.
        mThumbnailImageView.setColorFilter(Color.argb(0x88, 0x00, 0x00, 0x00));
        mPauseBtn = (TextView) view.findViewById(R.id.btn_pause);
        mPauseCancel = view.findViewById(R.id.btn_cancel);

        // Both buttons go through the fragment's shared onClick, which tells them apart by
        // reference.
        mPauseBtn.setOnClickListener(this);
        mPauseCancel.setOnClickListener(this);

        // Sizing runs after every view is found; the orientation call then overrides
        // initVideoView's portrait sizes if the fragment starts in landscape.
        initDownLoadButton();
        initVideoView();
        setVideoOnConfigurationChanged(getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE);

    }

    private void initVideoView()
    {
        // Fits the video to the full screen width at 16:9; for a 1080-pixel width the height is
        // 1080 × 9 / 16 = 607.5, truncated to 607.
        mVideoView.getLayoutParams().height = (int) (GlobalApplication.getInstance()
                .getScreenWidth() * 9f / 16f);
        mVideoView.getLayoutParams().width = GlobalApplication.getInstance()
                .getScreenWidth();

        mThumbnailImageView.getLayoutParams().height = (int) (GlobalApplication.getInstance()
                .getScreenWidth() * 9f / 16f);

        mThumbnailImageView.getLayoutParams().width = GlobalApplication.getInstance()
                .getScreenWidth();
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // mCurrIndex + 1 equal to the list size means the last clip ended. For example,
                // with 3 clips, index 2 finishing rewinds to clip 0, clears the play state and
                // sets mRestart so that onPrepared does not autoplay.
                if (mVideoList.size() == mCurrIndex + 1)
                {
                    mPlayButton.setSelected(false);
                    mVideoView.setVideoPath(mVideoList.get(0).
                            getPath());
                    mCurrIndex = 0;
                    mRestart = true;
                } else
                {
                    // Otherwise the index is advanced and the next clip is loaded, and playback is
                    // started if the view is not already playing.
                    mVideoView.setVideoPath(mVideoList.get(++mCurrIndex).
                            getPath());
                    if (!mVideoView.isPlaying())
                    {
                        startVideo();
                    }
                }
            }
        });


        // Runs each time a clip finishes preparing, both after the first load and after every
        // setVideoPath from completion or seeking.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                Log.d(getClass().toString(), "onPrepared: ");
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener()
                {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra)
                    {
                        // When the first frame renders, the view's background is made fully
                        // transparent so the video surface shows through.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                        {
                            mVideoView.setBackgroundColor(0x00000000);
                        }
                        return true;
                    }
                });
                // Applies an offset saved by the seek bar while a different clip was loading, then
                // clears it so that later clips start from 0.
                mVideoView.seekTo(mPendingSeek);
                mPendingSeek = 0;
                // mRestart holds back autoplay after playback wraps around to the first clip.
                if (!mRestart)
                {
                    startVideo();
                }


            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener for it.
                return true;
            }
        });


    }

    /**
     * Resizes the player in place for the new orientation rather than rebuilding the view, then
     * hides the system UI again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d(getClass().toString(), "onConfigurationChanged: ");
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setVideoOnConfigurationChanged(true);
        } else
        {
            setVideoOnConfigurationChanged(false);
        }
        hideSystemUI();

    }

    /**
     * Landscape sizes both views to the full screen and hides save, share and delete. Portrait
     * goes back to the width-based 16:9 size and shows save and the seek bar only once caching is
     * finished. Delete is shown only for an admin on a task that is not generating; this branch
     * never hides it.
     */
    private void setVideoOnConfigurationChanged(boolean isLandscape)
    {
        if (isLandscape)
        {
            mVideoView.getLayoutParams().height = GlobalApplication.getInstance()
                    .getScreenHeight();
            mVideoView.getLayoutParams().width = GlobalApplication.getInstance()
                    .getScreenWidth();
            mThumbnailImageView.getLayoutParams().height = GlobalApplication.getInstance()
                    .getScreenHeight();
            mThumbnailImageView.getLayoutParams().width = GlobalApplication.getInstance()
                    .getScreenWidth();
            mSaveButton.setVisibility(View.GONE);
            mShareButton.setVisibility(View.GONE);
            mDeleteButton.setVisibility(View.GONE);


        } else
        {
            mVideoView.getLayoutParams().height = (int) (GlobalApplication.getInstance()
                    .getScreenWidth() * 9f / 16f);
            mVideoView.getLayoutParams().width = GlobalApplication.getInstance()
                    .getScreenWidth();
            mThumbnailImageView.getLayoutParams().height = (int) (GlobalApplication.getInstance()
                    .getScreenWidth() * 9f / 16f);

            mThumbnailImageView.getLayoutParams().width = GlobalApplication.getInstance()
                    .getScreenWidth();
            mSaveButton.setVisibility(mIsCacheFinish ? View.VISIBLE : View.GONE);
            mShareButton.setVisibility(View.VISIBLE);
            mSeekBar.setVisibility(mIsCacheFinish ? View.VISIBLE : View.GONE);
            if (!mPresenter.isTaskGenerating() && mPresenter.isAdmin())
            {
                mDeleteButton.setVisibility(View.VISIBLE);
            }


        }
    }


    /**
     * Tapping anywhere on the video area toggles the toolbars.
     */
    private void initShowOrHideToolListener()
    {
        mVideoContainerLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showOrHideTools();
            }
        });
    }

    private boolean checkVideoHaveCached()
    {
        return mIsCacheFinish;
    }

    /**
     * The bottom bar's visibility is the only signal used to tell whether the tools are currently
     * shown.
     */
    private void showOrHideTools()
    {
        if (mBottomBarLayout.getVisibility() == View.VISIBLE)
        {
            hideTools();
        } else
        {
            showTools();
        }
    }

    private void showTools()
    {
        mTopNavigationLayout.setVisibility(View.VISIBLE);
        mPlayButton.setVisibility(View.VISIBLE);
        mBottomBarLayout.setVisibility(View.VISIBLE);
        // The hide runnable is created once and reused, so removeCallbacks can cancel a pending
        // hide; each show restarts the 5000 ms countdown.
        if (mDelayHideToolsRunnable == null)
        {
            mDelayHideToolsRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    hideTools();
                }
            };
        }
        getUIHandler().removeCallbacks(mDelayHideToolsRunnable);
        getUIHandler().postDelayed(mDelayHideToolsRunnable,5000);
    }

    /**
     * Hides the toolbars but leaves the delayed-hide callback in place; when it fires later,
     * hiding again has no effect.
     */
    private void hideTools()
    {
        mTopNavigationLayout.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);
        mBottomBarLayout.setVisibility(View.GONE);
    }

    /**
     * Allows rotation that follows the user's setting while this page is visible and calls
     * hideSystemUI; onFragmentInVisible calls showSystemUI to undo it.
     */
    @Override
    protected void onFragmentVisible()
    {
        super.onFragmentVisible();
        if (getActivity() != null)
        {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        hideSystemUI();
    }

    @Override
    protected void onFragmentInVisible()
    {
        super.onFragmentInVisible();
        showSystemUI();
    }

    /**
     * The seek bar range is the total duration in milliseconds, and the right label shows it as
     * mm:ss; for example, 95000 gives 01:35.
     */
    private void initSeekBarAndTime(int duration)
    {
        mSeekBar.setMax(duration);
        mRightSeekTv.setText(getSeekTime(duration));
    }

    private void initDownLoadButton()
    {
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.setStyle(TlVideoDownloadProgressButton.STYLE_DOWNLOAD);
        mProgressView.setListener(new TlVideoDownloadProgressButton.EventListener()
        {
            @Override
            public void onClick(int style)
            {
                // Taps that arrive while a percentage is showing do nothing, so only the download
                // style can start caching.
                if (style == TlVideoDownloadProgressButton.STYLE_PROGRESS)
                {
                    return;
                }

                reportEvent("clickDownloadVideo");
                startToDownload();

            }
        });
    }

    /**
     * When no mobile-data prompt is shown, caching is refused while a different task's progress in
     * the model is strictly between 0 and 100, because the model keeps one task id and one
     * percentage in static fields. Otherwise the task's finished flag is cleared, pause and cancel
     * are shown, and the presenter starts the download.
     */
    private void startToDownload()
    {

        if (!detectNetWorkIsIn3G4G())
        {
            if (TimeLapseVideoPlayerModel.sLastProgress > 0 && TimeLapseVideoPlayerModel.sLastProgress < 100
                    && !TimeLapseVideoPlayerModel.sTaskID.equalsIgnoreCase(mPresenter.getCurrentTaskInfo().getId()))
            {
                Utility.showToast(R.string.timelapse_cannot_cache_when_other_tasks_caching);
                return;
            }
            String id = mPresenter.getCurrentTaskInfo().getId();
            // Clears the "t_task_" flag that setViewByFileState reads to tell a cache that
            // finished once from a partial one.
            Utility.setShareFileData(getContext(), "t_task_" + id, false);
            mPaused = false;
            mPauseBtn.setVisibility(View.VISIBLE);
            mPauseBtn.setText(R.string.common_pause_sth);
            mPauseCancel.setVisibility(View.VISIBLE);
            mPresenter.downLoadVideoToCachePath(getActivity());
            mProgressView.setProgress(mLastProgress);
            mCacheHint.setText(R.string.timelapse_file_caching);
        } else
        {
            // On mobile data without consent, the dialog is already showing. The button gets the
            // continue look, and onClick(mPauseBtn) with mPaused false runs the pause branch,
            // which stops any download until the user confirms.
            mProgressView.setProgress(mLastProgress);
            mPaused = false;
            mPauseBtn.setVisibility(View.VISIBLE);
            mPauseBtn.setText(R.string.common_continue);
            mPauseCancel.setVisibility(View.VISIBLE);
            onClick(mPauseBtn);
        }

        // The size label is hidden on both branches, because a progress or paused display replaces
        // it.
        mCapacityTv.setVisibility(View.GONE);

    }

    /**
     * Returns true, after showing a confirmation dialog, only when the device is on mobile data
     * and the user has not yet accepted it for this task. The consent stored under the bare task
     * id makes every later check return false at once.
     */
    private boolean detectNetWorkIsIn3G4G()
    {
        boolean ignoreTask = Utility.getShareFileData(getContext(), mPresenter.getCurrentTaskInfo().getId(), false);
        if (ignoreTask)
        {
            return false;
        }
        BC_NET_TYPE networkType = Utility.getNetworkType(getContext());
        if (BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == networkType)
        {
            // The dialog message is filled with getRemainedSize, the bytes not yet cached.
            new BCDialogBuilder(getContext())
                    .setTitle(Utility.getResString(R.string.timelapse_cache_notes_title))
                    .setMessage(String.format(Utility.getResString(R
                            .string.timelapse_cache_notes_msg), getRemainedSize()))
                    .setPositiveButton(R.string.common_cache_video, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            mPaused = false;
                            mPresenter.downLoadVideoToCachePath(getActivity());
                            mProgressView.setProgress(mLastProgress);
                            mPauseBtn.setText(R.string.common_pause_sth);
                            mCacheHint.setText(R.string.timelapse_file_caching);
                            // Consent is remembered under the bare task id, a key separate from
                            // the "t_task_" finished flag.
                            Utility.setShareFileData(getContext(),
                                    mPresenter.getCurrentTaskInfo().getId(), true);
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_cancel_button, null)
                    .show();
            return true;
        }
        return false;
    }

    /**
     * At 100 or more, caching is finished. Below that, only a changed percentage re-checks the
     * network. For example, going from 40 to 41 on mobile data without consent shows the dialog
     * and pauses through onClick(mPauseBtn). An unchanged value, or a network that needs no
     * prompt, just refreshes the progress view and the pause/cancel controls.
     */
    private void upDateProgressInner(int progress)
    {
        if (progress >= 100)
        {
            cacheFinish(true);
        } else
        {
            boolean progressChanged = mLastProgress != progress;
            mLastProgress = progress;
            if (progressChanged && detectNetWorkIsIn3G4G())
            {
                onClick(mPauseBtn);
            } else
            {

                mProgressView.setProgress(progress);
                mPauseBtn.setText(R.string.common_pause_sth);
                mCacheHint.setText(R.string.timelapse_file_caching);
                mPauseCancel.setVisibility(View.VISIBLE);
                mPauseBtn.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Polls the model's static progress once a second for a download that was already running when
     * this page opened. It stops rescheduling when paused, when the progress reaches 100, or when
     * the progress is 0.
     */
    private Runnable mPostProgressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (!mPaused)
            {
                if (TimeLapseVideoPlayerModel.sLastProgress > 0)
                {
                    upDateProgressInner(TimeLapseVideoPlayerModel.sLastProgress);
                    if (TimeLapseVideoPlayerModel.sLastProgress < 100)
                    {
                        UIHandler.getInstance().postDelayed(mPostProgressRunnable, 1000);
                    }
                }
            }

        }
    };

    @Override
    public void upDateProgress(int progress)
    {
        // The first direct report from the presenter removes any pending poll and sets the field
        // to null, leaving the presenter's callbacks as the only progress source.
        if (mPostProgressRunnable != null)
        {
            UIHandler.getInstance().removeCallbacks(mPostProgressRunnable);
            mPostProgressRunnable = null;
        }
        upDateProgressInner(progress);
    }

    /**
     * Marks the task as cached, swaps the download controls for the player controls, then opens
     * each existing clip file with a temporary MediaPlayer to read its duration. Missing files and
     * files that fail to prepare are left out of both mVideoList and the total; for example, clips
     * of 30000, 30000 and 15000 ms give a seek bar of 75000.
     */
    private void cacheFinish(boolean fromProgress)
    {
        reportEvent("downloadVideoSuccess");
        String id = mPresenter.getCurrentTaskInfo().getId();
        // Sets the "t_task_" flag so that setViewByFileState later treats a size mismatch as new
        // parts to cache rather than as a paused download.
        Utility.setShareFileData(getContext(), "t_task_" + id, true);
        mSaveButton.setVisibility(View.VISIBLE);
        mIsCacheFinish = true;
        mCapacityTv.setVisibility(View.GONE);
        mCacheHint.setVisibility(View.GONE);
        mThumbnailImageView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
        mPauseBtn.setVisibility(View.GONE);
        mPauseCancel.setVisibility(View.GONE);
        initSeekBar();
        showTools();
        mVideoList = new ArrayList<>();
        int durationSum = 0;
        for (int i = 0; i < mPresenter.getCurrentTaskInfo().getFileInfoList().size(); i++)
        {
            String videoPath = mPresenter.getCurrentTaskInfo().getVideoPath(i);
            File file = new File(videoPath);
            if (file.exists())
            {
                MediaPlayer mediaPlayer = new MediaPlayer();
                try
                {
                    mediaPlayer.setDataSource(videoPath);
                    mediaPlayer.prepare();
                    int duration = mediaPlayer.getDuration();
                    durationSum += duration;
                    mVideoList.add(new FileInfoBean(duration, videoPath));
                } catch (IOException e)
                {
                    e.printStackTrace();
                } finally
                {
                    // The temporary player is released in finally, so it is freed even when
                    // prepare throws.
                    mediaPlayer.release();
                }
            }
        }
        initSeekBarAndTime(durationSum);
        // The first clip is loaded from the task's own path list; onPrepared then starts it unless
        // mRestart is set.
        if (mPresenter.getCurrentTaskInfo().getFileInfoList().size() > 0)
        {
            mVideoView.setVideoPath(mPresenter.getCurrentTaskInfo().getVideoPath(0));
        }
    }

    @Override
    public void showNotEnoughCapacityDialog()
    {
        new BCDialogBuilder(getContext())
                .setTitle(R.string.timelapse_insufficient_space_title)
                .setMessage(R.string.timelapse_insufficient_space_msg)
                .setPositiveButton(Utility.getResString(R.string.common_i_got_it_button), null)
                .show();
    }

    /**
     * Switches the load view to its failed state; the retry listener set in initListener asks for
     * the file info again.
     */
    @Override
    public void getFileInfoFailed()
    {
        mLoadDataView.setLoadFailedState(R.string.nothing);
    }

    /**
     * After a successful delete, the loading dialog from onDeleteButtonClick is dismissed and the
     * page navigates back.
     */
    @Override
    public void onDeleteVideoTaskSuccess()
    {
        reportEvent("videoFileDeleteSuccess");
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
        backToLastFragment();
    }

    @Override
    public void onDeleteVideoFailed()
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
        BCToast.showToast(getContext(), Utility.getResString(R.string.common_operate_failed));
    }

    /**
     * Readable total size of all task files from convertCapacity, shown in the size label and in
     * the dialogs that offer caching before sharing.
     */
    private String mSize;
    private TextView mCapacityTv;
    /**
     * Index into mVideoList of the clip currently loaded in the video view.
     */
    private int mCurrIndex;
    private TextView mCacheHint;
    /**
     * True while the user drags the seek bar, so the progress updater does not move the thumb
     * under the finger.
     */
    private boolean mIsSeeking;
    private Runnable mDelayHideToolsRunnable;

    private void initListener()
    {
        mBackButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        initShowOrHideToolListener();
        mShareButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        // Retry shows the loading state again and repeats the same file-info request that initData
        // makes.
        mLoadDataView.setRetryListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mLoadDataView.setLoading();
                mPresenter.getFileInfo();
            }
        });
    }

    /**
     * The pause button is a toggle read from mPaused. Besides user taps, startToDownload and
     * upDateProgressInner call this handler with mPauseBtn to force a pause.
     */
    @Override
    public void onClick(View v)
    {
        if (mBackButton == v)
        {
            onBackPressed();
        } else if (mSaveButton == v)
        {
            reportEvent("saveVideoToPhone");
            onSaveButtonClick();
        } else if (mShareButton == v)
        {
            reportEvent("shareTimelapseFile");
            onShareButtonClick();
        } else if (mPlayButton == v)
        {
            onPlayButtonClick();
        } else if (mDeleteButton == v)
        {
            onDeleteButtonClick();
        } else if (mPauseBtn == v)
        {
            // Resuming goes through startToDownload, so the mobile-data and other-task checks run
            // again.
            if (mPaused)
            {
                reportEvent("clickContinueDownload");
                startToDownload();
            } else
            {
                mPaused = true;
                mPauseBtn.setVisibility(View.VISIBLE);
                mPauseCancel.setVisibility(View.VISIBLE);
                mPauseBtn.setText(R.string.common_continue);
                mPresenter.stopDownload();
                mCacheHint.setText(R.string.common_paused_state);
            }
        } else if (mPauseCancel == v)
        {
            reportEvent("clickCancelDownload");
            new BCDialogBuilder(getContext())
                    .setTitle(R.string.timelapse_stop_caching_tile)
                    .setMessage(R.string.timelapse_stop_caching_msg)
                    .setConfirmColor(Utility.getResColor(R.color.common_red_text))
                    .setPositiveButton(R.string.timelapse_confirm_stop_caching, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Confirming cancel stops the download, deletes this task's cache
                            // directory, resets progress to 0 and puts back the total-size label,
                            // returning the page to its never-cached look.
                            mCacheHint.setText(R.string.timelapse_cache_before_view);
                            mLastProgress = 0;
                            mPaused = true;
                            mPresenter.stopDownload();
                            mProgressView.setStyle(TlVideoDownloadProgressButton.STYLE_DOWNLOAD);
                            Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
                            String path = GlobalAppManager.getInstance().getTimeLapseVideoCacheDir
                                    (GlobalApplication.getInstance(), false, device.getSubTimeLapseSubPath(mPresenter
                                            .getCurrentTaskInfo().getId()));
                            File file = new File(path);
                            if (file.exists())
                            {
                                deleteDirectory(file);
                            }
                            // The total is the sum of every task file's reported byte size, passed
                            // to convertCapacity for display.
                            ArrayList<FileInfo> fileInfoList = mPresenter.getCurrentTaskInfo().getFileInfoList();
                            long totalSize = 0;
                            for (int i = 0; i < fileInfoList.size(); i++)
                            {
                                FileInfo fileInfo = fileInfoList.get(i);
                                totalSize += fileInfo.getFileSize();
                            }
                            mSize = Utility.convertCapacity(totalSize);
                            mCapacityTv.setVisibility(View.VISIBLE);
                            mCapacityTv.setText(mSize);
                            mPauseBtn.setVisibility(View.GONE);
                            mPauseCancel.setVisibility(View.GONE);
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_cancel_button, null)
                    .show();
        }

    }

    /**
     * Deletes the files, recurses into subdirectories, and only then deletes the directory itself,
     * because File.delete fails on a directory that is not empty. The return value is the result
     * of that final delete only.
     */
    private static boolean deleteDirectory(File dir)
    {

        File[] files = dir.listFiles();

        for (File f : files)
        {
            if (f.isFile() == true)
            {
                f.delete();
            } else if (f.isDirectory() == true)
            {
                deleteDirectory(f);
            }
        }

        return dir.delete();
    }


    /**
     * Deleting needs confirmation; the loading dialog shown here is dismissed by
     * onDeleteVideoTaskSuccess or onDeleteVideoFailed.
     */
    private void onDeleteButtonClick()
    {
        new BCDialogBuilder(getContext())
                .setTitle(R.string.common_view_delete_button)
                .setMessage(R.string.common_delete_file_check_dialog_msg)
                .setPositiveButton(R.string.common_view_delete_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        loadingDialog = new LoadingDialog(getContext());
                        loadingDialog.show();
                        mPresenter.deleteVideo();
                    }
                })
                .setConfirmColor(Utility.getResColor(R.color.common_red_text))
                .setNegativeButton(R.string.common_dialog_cancel_button,null)
                .show();

    }
    /**
     * Offset in milliseconds into a clip that was just loaded from the seek bar; onPrepared
     * applies it and resets it to 0.
     */
    private int mPendingSeek;
    private void onPlayButtonClick()
    {
        // The play button's selected state tracks whether playback is running: startVideo sets it
        // and stopVideo clears it.
        if(!mPlayButton.isSelected())
        {
            startVideo();
        }else
        {
            stopVideo();
        }
    }

    private void initSeekBar()
    {
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBar.setProgress(0);
        mLeftSeekTv.setText(getSeekTime(0));
        // The left label follows every progress change, whether it comes from the user or from the
        // progress updater.
        mSeekBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser)
            {
                mLeftSeekTv.setText(getSeekTime(progress));
            }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar)
            {
                mIsSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar)
            {
                // Maps the global position to a clip by adding up durations until the sum exceeds
                // it. With clips of 30000, 30000 and 15000 ms and a position of 45000: at i=0,
                // seek=45000 and the sum of 30000 is not greater; at i=1, seek=15000 and the sum
                // of 60000 is greater, so clip 1 at 15000. A position equal to the total matches
                // no clip and is ignored.
                mIsSeeking = false;
                int progress = (int) seekBar.getProgress();
                int currSum = 0;
                for (int i = 0; i < mVideoList.size(); i++)
                {
                    int seek = progress - currSum;
                    currSum += mVideoList.get(i).getDuration();
                    if (currSum > progress)
                    {
                        // A different clip is loaded, and its offset waits in mPendingSeek until
                        // it is prepared; within the current clip the seek is applied at once.
                        if(i != mCurrIndex){
                            mVideoView.setVideoPath(mVideoList.get(i).getPath());
                            mCurrIndex = i;
                            mPendingSeek = seek;
                        } else {
                            mVideoView.seekTo(seek);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Delete is offered only to admins on tasks that are not generating. The cache-state check,
     * which also hides the load view, runs only when the task has a cover image.
     */
    @Override
    public void getFileInfoSuccess()
    {
        Log.d(getClass().toString(), "getFileInfoSuccess: ");
        if (!mPresenter.isTaskGenerating() && mPresenter.isAdmin())
        {
            mDeleteButton.setVisibility(View.VISIBLE);
        } else
        {

            mDeleteButton.setVisibility(View.GONE);
        }

        if (mPresenter.getCurrentTaskInfo().getVideoCoverYUV() != null)
        {
            // The cover is turned into an RGB565 bitmap at the thumbnail view's current width and
            // height, then loaded into it with Glide.
            Glide.with(mThumbnailImageView).load(mPresenter.getCurrentTaskInfo()
                    .getVideoCoverYUV().getRgb565Bitmap(mThumbnailImageView.getWidth(),
                            mThumbnailImageView.getHeight())
            ).into(mThumbnailImageView);
            setViewByFileState();
        }
    }

    /**
     * Bytes still to download: the task's total size minus the sizes of the files already in the
     * cache directory. For example, a 50 MB task with 20 MB cached shows 30 MB in the mobile-data
     * dialog.
     */
    private String getRemainedSize()
    {
        long totalSize = 0;
        long total = 0;
        ArrayList<FileInfo> fileInfoList = mPresenter.getCurrentTaskInfo().getFileInfoList();
        for (int i = 0; i < fileInfoList.size(); i++)
        {
            FileInfo fileInfo = fileInfoList.get(i);
            totalSize += fileInfo.getFileSize();
        }
        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        String path = GlobalAppManager.getInstance().getTimeLapseVideoCacheDir
                (GlobalApplication.getInstance(), false, device.getSubTimeLapseSubPath(mPresenter
                        .getCurrentTaskInfo().getId()));
        File videoDir = new File(path);
        if (videoDir.exists() && videoDir.listFiles().length > 0)
        {
            File[] files = videoDir.listFiles();
            for (File file : files)
            {
                if (file.isFile())
                {
                    total += file.length();
                }
            }
        }
        return Utility.convertCapacity(totalSize - total);
    }

    /**
     * Compares the task's expected byte total with the bytes in its cache directory to choose the
     * starting state. A missing or empty directory, or zero cached bytes, asks the user to cache
     * first. Equal totals mean the cache is complete and go straight to cacheFinish. Unequal
     * totals branch further below.
     */
    private void setViewByFileState()
    {
        long totalSize = 0;
        ArrayList<FileInfo> fileInfoList = mPresenter.getCurrentTaskInfo().getFileInfoList();
        for (int i = 0; i < fileInfoList.size(); i++)
        {
            FileInfo fileInfo = fileInfoList.get(i);
            totalSize += fileInfo.getFileSize();
        }
        mSize = Utility.convertCapacity(totalSize);
        mCapacityTv.setText(mSize);
        //set file state
        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        String path = GlobalAppManager.getInstance().getTimeLapseVideoCacheDir
                (GlobalApplication.getInstance(), false, device.getSubTimeLapseSubPath(mPresenter
                        .getCurrentTaskInfo().getId()));
        File videoDir = new File(path);
        if (videoDir.exists() && videoDir.listFiles().length > 0)
        {
            File[] files = videoDir.listFiles();
            long total = 0;
            for (File file : files)
            {
                if (file.isFile())
                {
                    total += file.length();
                }
            }
            if (total == 0)
            {
                mCacheHint.setText(R.string.timelapse_cache_before_view);
            } else
            {
                if (totalSize != total)
                {
                    // A download of this same task still running in the model switches to the live
                    // display and starts the one-second poll of the static progress.
                    if (TimeLapseVideoPlayerModel.sLastProgress > 0 && TimeLapseVideoPlayerModel.sLastProgress < 100
                            && TimeLapseVideoPlayerModel.sTaskID.equalsIgnoreCase(mPresenter
                            .getCurrentTaskInfo().getId()))
                    {

                        mCapacityTv.setVisibility(View.GONE);
                        upDateProgressInner(TimeLapseVideoPlayerModel.sLastProgress);
                        mPaused = false;
                        UIHandler.getInstance().postDelayed(mPostProgressRunnable, 1000);
                    } else
                    {
                        //already finished but not downloaded all video frag
                        String id = mPresenter.getCurrentTaskInfo().getId();
                        // Otherwise, a task that finished caching before, or is still generating,
                        // is shown as having new parts to cache. Anything else is shown as paused
                        // at the cached share; for example, 20 MB of 80 MB gives 20 × 100 / 80 =
                        // 25 percent.
                        boolean finishedEver = Utility.getShareFileData(getContext(), "t_task_" +
                                id, false);
                        if (finishedEver || mPresenter.getCurrentTaskInfo().isGenerating())
                        {
                            mCacheHint.setText(R.string.timelapse_new_video_part_need_cache);
                        } else
                        {
                            // A zero expected total is shown as 0 percent instead of being used as
                            // a divisor.
                            if (totalSize == 0)
                            {
                                showLastPausedView(0);
                            } else
                            {
                                showLastPausedView((int) (total * 100 / totalSize));
                            }
                        }

                    }
                } else
                {
                    cacheFinish(false);
                }

            }

        } else
        {
            mCacheHint.setText(R.string.timelapse_cache_before_view);
        }
        // Every branch ends here, so the load view is hidden once the state is chosen.
        mLoadDataView.stopLoading();
        mLoadDataView.setVisibility(View.GONE);

    }

    /**
     * Restores a paused partial download: progress and mLastProgress are set so that a resume
     * shows the same percentage, and mPaused true makes the pause button act as continue.
     */
    private void showLastPausedView(int progress)
    {
        mLastProgress = progress;
        mPaused = true;
        mProgressView.setProgress(progress);
        mPauseBtn.setText(R.string.common_continue);
        mCapacityTv.setVisibility(View.GONE);
        mCacheHint.setText(R.string.common_paused_state);
        mCacheHint.setVisibility(View.VISIBLE);
        mPauseBtn.setVisibility(View.VISIBLE);
        mPauseCancel.setVisibility(View.VISIBLE);
    }

    private void setFileSizeText()
    {

    }


    /**
     * Leaves the progress where it was and switches to the paused state, so the pause button
     * offers continue, which retries through startToDownload.
     */
    @Override
    public void DownloadFail()
    {
        reportEvent("downliadVideoFailed");
        mProgressView.setProgress(mProgressView.getProgress());
        mCacheHint.setText(R.string.common_paused_state);
        mPaused = true;
        mPauseBtn.setText(R.string.common_continue);
        Utility.showToast(R.string.timelapse_cache_failed);
    }

    @Override
    public String getModuleName()
    {
        return "Timelapse";
    }

    /**
     * Besides starting the view, this starts the once-a-second seek bar updater that stopVideo
     * cancels.
     */
    private void startVideo()
    {
        reportEvent("startPlayTimelapseVideo");
        mPlayButton.setSelected(true);
        mVideoView.start();
        startUpdatingProgress();
    }

    private void stopVideo()
    {
        mPlayButton.setSelected(false);
        mVideoView.pause();
        stopUpdatingProgress();
    }

    /**
     * Converts the current clip's position to a global one by adding the durations of all earlier
     * clips. For example, clip index 2 at 5000 ms after two clips of 30000 gives 65000. It skips
     * the update during a drag but keeps rescheduling itself.
     */
    private class UpdateProgressRunnable implements Runnable
    {
        @Override
        public void run()
        {
            if (!mIsSeeking)
            {
                if (mVideoView == null)
                {
                    return;
                }
                int currentPosition = mVideoView.getCurrentPosition();
                int currSum = 0;
                for(int i =0; i < mCurrIndex;i ++){
                    currSum += mVideoList.get(i).getDuration();
                }
                mSeekBar.setProgress(currSum+currentPosition);
                Log.d(getClass().toString(), "run: currentPosition" + currSum + currentPosition);
                mLeftSeekTv.setText(getSeekTime(currSum+currentPosition));
            }
            // Reschedules itself every second whether or not the update ran; only
            // stopUpdatingProgress ends the chain.
            mUIHandler.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
        }
    }

    private UpdateProgressRunnable mUpdateProgressRunnable;

    private void startUpdatingProgress()
    {
        // Removes any pending copy first, so repeated starts never run two update chains at once.
        stopUpdatingProgress();
        if (mUpdateProgressRunnable == null)
        {
            mUpdateProgressRunnable = new UpdateProgressRunnable();
        }
        mUIHandler.post(mUpdateProgressRunnable);
    }

    private void stopUpdatingProgress()
    {

        if (mUpdateProgressRunnable != null)
        {
            mUIHandler.removeCallbacks(mUpdateProgressRunnable);
        }
    }


    /**
     * Formats milliseconds as two-digit minutes and seconds, dropping partial seconds: 125999
     * gives 02:05. Minutes are not rolled into hours, so 3600000 gives 60:00.
     */
    private String getSeekTime(long secondMillis)
    {
        DecimalFormat df = new DecimalFormat("00");
        long min = secondMillis / 60000;
        long second = (secondMillis % 60000) / 1000;
        return df.format(min) + ":" + df.format(second);
    }


    /**
     * Sharing first needs free space at least as large as the sum of the task's file sizes.
     */
    private void onShareButtonClick()
    {
        if (checkEnoughSpace())
        {
            showShareVideoPopupWindow();
        }
    }

    /**
     * A single-file task is shared as it is, and an existing merged file at the save path is
     * reused. Otherwise the existing clips are merged in the background, with the length in whole
     * seconds rounded up from the seek bar's max (75000 gives 75, 75500 gives 76) and the
     * scene-based frame rate.
     */
    private void mergeVideosAndShareToWeb()
    {
        if (getContext() == null)
        {
            return;
        }

        ArrayList<String> inputVideoList = new ArrayList<>();

        ArrayList<FileInfo> fileInfoList = mPresenter.getCurrentTaskInfo().getFileInfoList();
        if (fileInfoList.size() == 1)
        {
            realShowToWeb(mPresenter.getCurrentTaskInfo().getVideoPath(0));
            return;
        }
        if (new File(mPresenter.getCurrentTaskInfo().getVideoSavePath()).exists())
        {
            realShowToWeb(mPresenter.getCurrentTaskInfo().getVideoSavePath());
            return;
        }
        mMergeMp4LoadingDialog = new TlMergeMp4LoadingDialog(getContext());

        mMergeMp4LoadingDialog.show();
        for (int i = 0; i < fileInfoList.size(); i++)
        {
            String videoPath = mPresenter.getCurrentTaskInfo().getVideoPath(i);
            if (new File(videoPath).exists())
            {
                inputVideoList.add(videoPath);
            }
        }

        final String outputPath = mPresenter.getCurrentTaskInfo().getVideoSavePath();
        Mp4ParserHelper.getInstance().mergeVideosInBackground(inputVideoList, outputPath, (int) Math.ceil(mSeekBar.getMaxProgress() / 1000.0), getFrameRate(), new Mp4ParserHelper.Mp4ParserHelperCallback()
        {
            @Override
            public void onMergeFinish()
            {
                // The merge finishes in the background, so attachment and context are checked
                // before any UI work.
                if (isDetached() || getContext() == null)
                {
                    return;
                }
                if (mMergeMp4LoadingDialog != null && mMergeMp4LoadingDialog.isShowing())
                {
                    mMergeMp4LoadingDialog.dismiss();
                }
                if (!fileIsExists(outputPath))
                {
                    BCToast.showToast(getContext(), R.string.common_operate_failed);
                    return;
                }
                // A merged file that fails Utility.isHighQuality gets a long toast and is not
                // shared.
                if (!Utility.isHighQuality(outputPath))
                {
                    Utility.showToast(R.string.capture_video_share_to_web_function_low_resolution, Toast.LENGTH_LONG);
                    return;
                }
                realShowToWeb(outputPath);
            }

            @Override
            public void onMergeFailed()
            {
                if (isDetached())
                {
                    return;
                }
                BCToast.showToast(getContext(), R.string.timelapse_video_share_faild);
                if (mMergeMp4LoadingDialog != null && mMergeMp4LoadingDialog.isShowing())
                {
                    mMergeMp4LoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 10 frames per second when the task's name property equals the party-scene string, 15
     * otherwise.
     */
    private int getFrameRate()
    {

        if (mPresenter.getCurrentTaskInfo().getNameFormProperty().equals(Utility.getResString(R.string.timelapse_party_scene)))
        {
            return 10;
        } else
        {
            return 15;
        }
    }

    /**
     * Opens the share-to-web screen with the file path. The model extra is the device type from
     * the database record keyed by that path, or an empty string when there is no record or no
     * type.
     */
    private void realShowToWeb(String outPutPath)
    {
        Intent intent = new Intent(getActivity(), ShareVideoActivity.class);
        intent.putExtra("SHARE_PATH", outPutPath);
        DBFileInfo videoFileInfoByFileId = DBManager.getInstance().getVideoFileInfoByFileId(outPutPath);
        if (videoFileInfoByFileId == null || TextUtils.isEmpty(videoFileInfoByFileId.getDeviceType()))
        {
            intent.putExtra("model", "");
        } else
        {
            intent.putExtra("model", videoFileInfoByFileId.getDeviceType());
        }
        startActivity(intent);
    }

    /**
     * Uses the same single-file and existing-merge shortcuts and merge parameters as the web
     * share, but posts both results to the UI thread and hands the file to realShareVideo.
     */
    private void mergeVideosAndShareToOtherApp()
    {
        if (getContext() == null)
        {
            return;
        }

        ArrayList<String> inputVideoList = new ArrayList<>();

        ArrayList<FileInfo> fileInfoList = mPresenter.getCurrentTaskInfo().getFileInfoList();
        if (fileInfoList.size() == 1)
        {
            realShareVideo(mPresenter.getCurrentTaskInfo().getVideoPath(0));
            return;
        }
        if (new File(mPresenter.getCurrentTaskInfo().getVideoSavePath()).exists())
        {
            realShareVideo(mPresenter.getCurrentTaskInfo().getVideoSavePath());
            return;
        }
        mMergeMp4LoadingDialog = new TlMergeMp4LoadingDialog(getContext());

        mMergeMp4LoadingDialog.show();
        for (int i = 0; i < fileInfoList.size(); i++)
        {
            String videoPath = mPresenter.getCurrentTaskInfo().getVideoPath(i);
            if (new File(videoPath).exists())
            {
                inputVideoList.add(videoPath);
            }
        }

        final String outputPath = mPresenter.getCurrentTaskInfo().getVideoSavePath();
        Mp4ParserHelper.getInstance().mergeVideosInBackground(inputVideoList, outputPath, (int) Math
                .ceil
                (mSeekBar.getMaxProgress() / 1000.0), getFrameRate(), new Mp4ParserHelper.Mp4ParserHelperCallback()
        {
            @Override
            public void onMergeFinish()
            {
                // The merge callback may arrive off the UI thread, so the share and the dialog
                // dismissal are posted to it.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        realShareVideo(outputPath);
                        if (mMergeMp4LoadingDialog != null && mMergeMp4LoadingDialog.isShowing())
                        {
                            mMergeMp4LoadingDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onMergeFailed()
            {
                if (isDetached())
                {
                    return;
                }
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        BCToast.showToast(getContext(), R.string.timelapse_video_share_faild);
                        if (mMergeMp4LoadingDialog != null && mMergeMp4LoadingDialog.isShowing())
                        {
                            mMergeMp4LoadingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns quietly when the fragment is detached or has no context or activity, and shows a
     * toast when the output file is missing.
     */
    private void realShareVideo(String outputPath)
    {
        if (isDetached() || getContext() == null)
        {
            return;
        }
        if (!fileIsExists(outputPath))
        {
            BCToast.showToast(getContext(), R.string.timelapse_video_share_faild);
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }
        if (!fileIsExists(outputPath))
        {
            BCToast.showToast(getContext(), R.string.timelapse_video_share_faild);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
                    .FLAG_GRANT_WRITE_URI_PERMISSION);
            contentUri = FileProvider.getUriForFile(activity, "com.mcu.unidensolo.fileProvider", new File
                    (outputPath));

        } else
        {

            contentUri = Uri.fromFile(new File(outputPath));
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // A chooser lets the user pick the receiving app for the ACTION_SEND intent.
        activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    /**
     * The bubble is built once and reused. Its buttons check mIsCacheFinish at click time and,
     * when the clips are not all cached, offer to start caching instead of sharing.
     */
    private void showShareVideoPopupWindow()
    {
        if (getActivity() == null)
        {
            return;
        }
        WindowManager windowManager = getActivity().getWindowManager();
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        if (mShareItemBubblePopupWindow == null)
        {
            mShareItemBubblePopupWindow = new BCBubblePopupWindow(getContext());
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.picture_viewer_share_bubble_view, mShareItemBubblePopupWindow.getBubbleLayout(), false);
            mShareItemBubblePopupWindow.setChildView(inflate);
            ColorDrawable backgroundDrawable = new ColorDrawable(0);
            mShareItemBubblePopupWindow.setBackgroundDrawable(backgroundDrawable);
            if (getActivity() == null)
            {
                return;
            }
            View shareWebButton = inflate.findViewById(R.id.picture_viewer_bubble_share_web_button);
            View shareApp3Button = inflate.findViewById(R.id.picture_viewer_bubble_share_app3_button);
            TextView tvDes = inflate.findViewById(R.id.tv_share_des);
            // The web-share button is hidden when AppClient's client check returns false.
            if (!AppClient.getIsReolinkClient())
            {
                shareWebButton.setVisibility(View.GONE);
            }
            // The description uses one of two strings depending on whether capture sales are on,
            // filled with the app name; it is also used as the title of the web-share cache
            // dialog.
            String content = String.format(Utility.getResString(GlobalApplication.getInstance().isCaptureSalesOn() ?
                    R.string.capture_video_share_description : R.string
                    .capture_video_share_description_no_gift), AppClient.getAppName());
            tvDes.setText(content);

            shareWebButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    reportEvent("shareTimelapseFileToWebsite");
                    if (!mIsCacheFinish)
                    {
                        new BCDialogBuilder(getContext())
                                .setMessage(String.format(Utility.getResString(R.string.timelapse_video_share_after_cache), mSize))
                                .setTitle(content)
                                .setNegativeButton(R.string.common_dialog_cancel_button, null)
                                .setPositiveButton(R.string.common_cache_video, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        startToDownload();
                                    }
                                }).show();
                        return;
                    }
                    mergeVideosAndShareToWeb();
                    mShareItemBubblePopupWindow.dismiss();

                }
            });
            shareApp3Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    reportEvent("shareTimelapseFileToThirdParty");
                    if (!mIsCacheFinish)
                    {
                        new BCDialogBuilder(getContext())
                                .setMessage(String.format(Utility.getResString(R.string.timelapse_video_share_after_cache), mSize))
                                .setTitle(R.string.common_view_share_to_other)
                                .setNegativeButton(R.string.common_dialog_cancel_button, null)
                                .setPositiveButton(R.string.common_cache_video, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        startToDownload();
                                    }
                                }).show();
                        return;
                    }
                    mergeVideosAndShareToOtherApp();
                    mShareItemBubblePopupWindow.dismiss();
                }
            });
        }
        // Anchored below the share button and sized to the screen width measured above.
        mShareItemBubblePopupWindow.show(mShareButton, Gravity.BOTTOM, screenWidth);
    }

    /**
     * Any exception while checking, such as the NullPointerException that the File constructor
     * throws for a null path, is reported as the file not existing.
     */
    public boolean fileIsExists(String strFile)
    {
        try
        {
            File f = new File(strFile);
            if (!f.exists())
            {
                return false;
            }
        } catch (Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * Always merges the existing clips into the save path, even when there is one clip, then calls
     * Utility.notifyFileSysUpdate on the output and shows a success toast.
     */
    private void onSaveButtonClick()
    {
        if (getContext() == null)
        {
            return;
        }
        if (!checkEnoughSpace())
        {
            return;
        }
        mMergeMp4LoadingDialog = new TlMergeMp4LoadingDialog(getContext());
        // Marks the shared merge dialog as being for a save rather than a share.
        mMergeMp4LoadingDialog.setIsSave();
        mMergeMp4LoadingDialog.show();
        ArrayList<String> inputVideoList = new ArrayList<>();
        ArrayList<FileInfo> fileInfoList = mPresenter.getCurrentTaskInfo().getFileInfoList();
        for (int i = 0; i < fileInfoList.size(); i++)
        {
            String videoPath = mPresenter.getCurrentTaskInfo().getVideoPath(i);
            if (new File(videoPath).exists())
            {
                inputVideoList.add(videoPath);
            }
        }

        final String outputPath = mPresenter.getCurrentTaskInfo().getVideoSavePath();
        Mp4ParserHelper.getInstance().mergeVideosInBackground(inputVideoList, outputPath, (int) Math
                .ceil(mSeekBar.getMaxProgress() / 1000.0), getFrameRate(), new Mp4ParserHelper
                .Mp4ParserHelperCallback
                ()
        {
            @Override
            public void onMergeFinish()
            {

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        realToSaveVideo(outputPath);
                        BCToast.showToast(getContext(), R.string.timelapse_video_saved_phone_success);
                        if (mMergeMp4LoadingDialog != null && mMergeMp4LoadingDialog.isShowing())
                        {
                            mMergeMp4LoadingDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onMergeFailed()
            {
                if (isDetached())
                {
                    return;
                }
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        BCToast.showToast(getContext(), R.string
                                .timelapse_video_saved_phone_failed);
                        if (mMergeMp4LoadingDialog != null && mMergeMp4LoadingDialog.isShowing())
                        {
                            mMergeMp4LoadingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Compares the free space reported by Utility.getFreeSdCardCapacity with the sum of all task
     * file sizes; when there is too little, it shows the capacity dialog and returns false.
     */
    private boolean checkEnoughSpace()
    {

        long videoCapacity = 0;
        ArrayList<FileInfo> fileInfoList = mPresenter.getCurrentTaskInfo().getFileInfoList();
        for (FileInfo fileInfo : fileInfoList)
        {
            videoCapacity += fileInfo.getFileSize();
        }
        if (Utility.getFreeSdCardCapacity() < videoCapacity)
        {
            showNotEnoughCapacityDialog();
            return false;
        }
        return true;
    }

    private void realToSaveVideo(String outputPath)
    {
        Utility.notifyFileSysUpdate(getContext(), outputPath);
    }

    /**
     * In landscape, back first rotates the activity to portrait instead of leaving; in portrait it
     * navigates back. Both paths return the superclass result.
     */
    @Override
    public boolean onBackPressed()
    {
        if (getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_LANDSCAPE)
        {
            FragmentActivity activity = getActivity();
            if(activity == null){
                return super.onBackPressed();
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else
        {
            backToLastFragment();
        }
        return super.onBackPressed();
    }

    /**
     * Creates a fresh presenter, replacing the one from onViewCreated, shows the loading state and
     * asks for file info; the answer arrives through getFileInfoSuccess or getFileInfoFailed.
     */
    private void initData(Bundle arguments)
    {
        mPresenter = new TimeLapseVideoPlayerPresenterImpl(this);
        mLoadDataView.setLoading();
        mPresenter.getFileInfo();
    }


    @Override
    public void onDestroy()
    {
        // The presenter may be null if the view was never created, so its onDestroy receives the
        // activity only when the presenter exists.
        if(mPresenter != null){
            mPresenter.onDestroy(getActivity());
        }
        super.onDestroy();
    }

}
