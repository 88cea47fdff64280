/*
 * Shows a help screen before QR-code scanning: a looping demo video plus a demo image chosen from
 * ResetDeviceFragment's QR-code distance. onViewCreated looks up the views, wires the listeners,
 * styles the navigation bar and starts loading the video. The private OnPreparedListener starts
 * playback once the media is ready, clears the view's background shortly after the first frame
 * renders, and restarts the video each time it finishes. The next button hands this fragment's own
 * arguments on to a ScanBaseQrCodeFragment, and back navigation returns to the previous fragment.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import java.lang.ref.WeakReference;

public class ScanQrCodeHelpFragment extends BCFragment
{
    private BCNavigationBar mNavigationBar;

    private ImageView       mDemoImageView;
    private VideoView       mVideoView;
    private View            mNextStepButton;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.scan_qr_code_help_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        findView(view);
        initListener();
        initNavigationBar();
        // findView must run first, because the three init methods below read the view fields it
        // fills in.
        initVideoView();

        // Only the distances 20 and 30 swap in a drawable; any other value keeps whatever image
        // the layout itself supplies.
        if(ResetDeviceFragment.getQrCodeDistance() == 20)
        {
            mDemoImageView.setImageResource(R.drawable.add_scan8inch);
        }
        else if(ResetDeviceFragment.getQrCodeDistance() == 30)
        {
            mDemoImageView.setImageResource(R.drawable.add_scan12inch);
        }
    }

    private void findView(View view)
    {
        mNavigationBar = (BCNavigationBar) view.findViewById(R.id.scan_qr_code_help_navigation_bar);
        mVideoView = (VideoView) view.findViewById(R.id.scan_qr_code_help_video_view);
        mDemoImageView = (ImageView) view.findViewById(R.id.scan_qr_code_help_demo_image_view);
        mNextStepButton = view.findViewById(R.id.scan_qr_code_help_next_button);
    }

    private void initNavigationBar()
    {
        mNavigationBar.hideSaveButton();
        mNavigationBar.setDividerVisible(false);
        mNavigationBar.setTitleColor(Utility.getResColor(R.color.gray_bg));
    }

    private void initListener()
    {
        mNextStepButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The scan fragment gets this exact Bundle, so without arguments the click is only
                // logged and nothing is opened.
                if(getArguments() == null)
                {
                    Log.d(this.getClass().toString(), "mNextStepButton onClick: getArguments() is null");
                    return;
                }

                ScanBaseQrCodeFragment scanQRCodeFragment = new ScanBaseQrCodeFragment();
                scanQRCodeFragment.setArguments(getArguments());

                goToSubFragment(scanQRCodeFragment);
            }
        });

        mNavigationBar.setOnBackClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    private void initVideoView()
    {
        // Without a Context there is no package name for the resource URI, so a detached fragment
        // skips video setup entirely.
        if(getContext() != null)
        {
            // Sets a 16:9 height from the screen width, multiplying before dividing so integer
            // math keeps precision, e.g. width 1080 gives 9720 / 16 = 607.
            mVideoView.getLayoutParams().height = 9 * GlobalApplication.getInstance().getScreenWidth() / 16;
            // Playback starts from the prepared callback rather than here, because the media is
            // not ready until preparation finishes.
            mVideoView.setOnPreparedListener(new OnPreparedListener(mVideoView));
            mVideoView.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName()
                + "/2131165193"));
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed()
    {
        // The super call runs after backToLastFragment, and its result is what this method
        // returns.
        backToLastFragment();

        return super.onBackPressed();
    }

    /**
     * Static and holding only a WeakReference, so the MediaPlayer callbacks do not keep the
     * fragment's VideoView reachable.
     */
    private static class OnPreparedListener implements MediaPlayer.OnPreparedListener
    {
        private WeakReference<VideoView> mVideoView;

        OnPreparedListener(VideoView videoView)
        {
            mVideoView = new WeakReference<>(videoView);
        }

        @Override
        public void onPrepared(MediaPlayer mp)
        {
            // Registered inside onPrepared so that these listeners attach to the player that has
            // actually been prepared.
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener()
            {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra)
                {
                    boolean isResult = false;
                    if(mVideoView != null && mVideoView.get() != null)
                    {
                        // Only the first-rendered-frame event is handled and reported as consumed
                        // (true); every other info code returns false.
                        if(what == android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                        {
                            // Clearing the background 100 ms after rendering starts, rather than
                            // immediately, keeps the view's background visible until the first
                            // frame is drawn.
                            mVideoView.get().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mVideoView.get().setBackgroundColor(Color.TRANSPARENT);
                                }
                            }, 100);
                            isResult = true;
                        }
                    }
                    return isResult;
                }
            });

            // Restarting on each completion makes the demo video loop for as long as the screen is
            // shown.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    mVideoView.get().start();
                }
            });

            mVideoView.get().start();
        }
    }

    private static class OnCompletionListener implements MediaPlayer.OnCompletionListener
    {
        private WeakReference<VideoView> mVideoView;

        OnCompletionListener(VideoView videoView)
        {
            mVideoView = new WeakReference<>(videoView);
        }

        @Override
        public void onCompletion(MediaPlayer mp)
        {

        }
    }

    private static class OnInfoListener implements MediaPlayer.OnInfoListener
    {
        private WeakReference<VideoView> mVideoView;

        OnInfoListener(VideoView videoView)
        {
            mVideoView = new WeakReference<>(videoView);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra)
        {
            boolean isResult = false;
            if(mVideoView != null && mVideoView.get() != null)
            {
                if(what == android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                {
                    mVideoView.get().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mVideoView.get().setBackgroundColor(Color.TRANSPARENT);
                        }
                    }, 100);
                    isResult = true;
                }
                else
                {
                    mVideoView.clear();
                }
            }
            return isResult;
        }
    }
}
