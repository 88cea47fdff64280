/*
 * Shows album images and videos full screen in a swipeable pager, with a top bar for going back,
 * sharing and further actions. In album mode the pager is built at once from an album's file list
 * and start position; in path mode a PictureViewerBean query runs first and onQueryComplete builds
 * it. Images go straight to the system share chooser, while videos open a bubble offering a web
 * share or the chooser. Deleting asks for confirmation and storage permission; the bean then
 * deletes the current item and reports back through onDeleteSuccessfully or onDeleteFail.
 */
package com.android.bc.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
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

import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.ShareVideoActivity;
import com.android.bc.album.bean.AlbumInfoBean;
import com.android.bc.album.bean.FileInfoBean;
import com.android.bc.album.bean.PictureViewerBean;
import com.android.bc.album.photoview.PhotoViewPager;
import com.android.bc.component.BCBubblePopupWindow;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.database.DBManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.bc.greendao.DBFileInfo;

import java.io.File;

public class PictureViewerFragment extends BCFragment
                                   implements PictureViewerViewPagerAdapter.ViewPagerAdapterDelegate, AlbumSqlCompleteDelegate
{
    private static final String TAG = "PictureViewerFragment";

    private PhotoViewPager mViewPager;

    private PictureViewerViewPagerAdapter mViewPagerAdapter;

    private BCBubblePopupWindow mShareItemBubblePopupWindow;

    private BCBubblePopupWindow mMoreItemBubblePopupWindow;

    private ImageView mShareButton;

    private ImageView mMoreButton;

    private ImageView mBackButton;

    private LinearLayout mNavigationBar;

    /**
     * Album the viewer was opened from; null in path mode, where deletions only change the bean's
     * own list.
     */
    private AlbumInfoBean mAlbumBean;

    /**
     * Start index within the album's file list, used only in album mode.
     */
    private int mFirstPosition;

    /**
     * Holds the list shown in the pager and runs the path query and deletes; created in
     * onViewCreated, so it is null before that.
     */
    private PictureViewerBean mPictureViewerBean;

    /**
     * true selects path mode, where the list is queried first; false selects album mode.
     */
    private boolean mIsNeedToQuery;

    private String mFilePath;

    /**
     * Created on the first delete request and reused afterwards; the same object is handed to
     * PermissionUtils when results come back.
     */
    private PermissionUtils.PermissionGrant mWritePermissionGrant;

    /**
     * File the share bubble acts on. The bubble's listeners are created only once, so they read
     * this field instead of capturing a file; it is set again each time the bubble is shown.
     */
    private FileInfoBean mShareFileInfoBean;

    /**
     * Album mode: the pager opens on position within the album's file list. The values go straight
     * into fields, which onViewCreated reads.
     */
    public static PictureViewerFragment newInstance(AlbumInfoBean albumInfoBean, int position)
    {
        PictureViewerFragment pictureViewerFragment = new PictureViewerFragment();
        pictureViewerFragment.mAlbumBean = albumInfoBean;
        pictureViewerFragment.mIsNeedToQuery = false;
        pictureViewerFragment.mFirstPosition = position;
        return pictureViewerFragment;
    }

    /**
     * Path mode: the file list is filled by a query on path before the pager is set up.
     */
    public static PictureViewerFragment newInstance(String path)
    {
        PictureViewerFragment pictureViewerFragment = new PictureViewerFragment();
        pictureViewerFragment.mIsNeedToQuery = true;
        pictureViewerFragment.mFilePath = path;
        return pictureViewerFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.picture_viewer_fragment_layout,
                                container,
                                false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run before initViews, since the listeners are attached to the views it
        // looks up.
        findViews(view);
        initViews();
        // With neither a path nor an album nothing is loaded and the pager stays without an
        // adapter.
        if (mFilePath != null || mAlbumBean != null)
        {
            if (mIsNeedToQuery)
            {
                mPictureViewerBean = new PictureViewerBean(getContext());
                // The pager is not set up here; onQueryComplete does it once the query returns.
                mPictureViewerBean.queryByPath(mFilePath);
            }
            else
            {
                mPictureViewerBean = new PictureViewerBean(mAlbumBean.getFileInfoList(), mFirstPosition, getContext());
                setViewPager();
            }
            // Registers this fragment for the bean's query and delete callbacks in both modes.
            mPictureViewerBean.setAlbumQueryCompleteDelegate(this);
            if (getActivity() == null)
            {
                return;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d(TAG, "onConfigurationChanged: ");
        super.onConfigurationChanged(newConfig);
        // Hides the system bars again after a configuration change such as rotation.
        hideSystemUI();
    }

    @Override
    protected void onFragmentVisible()
    {
        super.onFragmentVisible();
        if (getActivity() != null)
        {
            // Lets the viewer follow the user's rotation setting while it is shown.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        hideSystemUI();
        // Closes any share or more bubble still open from an earlier visit.
        hideAllPopupWindow();
    }

    @Override
    protected void onFragmentInVisible()
    {
        super.onFragmentInVisible();
        // Brings the system bars back when the fragment is no longer visible.
        showSystemUI();
    }

    private void initViews()
    {
        mMoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The more bubble only opens while there is at least one file to act on.
                if (mPictureViewerBean != null
                    && mPictureViewerBean.getmFileInfoList() != null
                    && mPictureViewerBean.getmFileInfoList().size() != 0)
                {
                    showMorePopupButton();
                }
            }
        });
        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        mShareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mPictureViewerBean != null
                    && mPictureViewerBean.getmFileInfoList() != null
                    && mPictureViewerBean.getmFileInfoList().size() != 0)
                {
                    // Acts on the page currently shown; type 1 is shared directly as an image, any
                    // other type gets the video share bubble.
                    final FileInfoBean fileInfoBean = mPictureViewerBean.getmFileInfoList().get(mViewPager.getCurrentItem());
                    if (fileInfoBean.getType() == 1)
                    {
                        shareToOtherApp(fileInfoBean);
                    }
                    else
                    {
                        showShareVideoPopupWindow(fileInfoBean);
                    }
                }
            }
        });
    }
    /**
     * Returns false when the file is missing or when building or checking it throws, e.g. a null
     * path makes new File throw and gives false.
     */
    public boolean fileIsExists(String strFile)
    {
        try
        {
            File f = new File(strFile);
            if(!f.exists())
            {
                return false;
            }

        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }
    private void showShareVideoPopupWindow(final FileInfoBean fileInfoBean)
    {
        if (getActivity() == null)
        {
            return;
        }
        // A missing file shows a failure toast and no bubble.
        if (!fileIsExists(fileInfoBean.getPath())) {
            BCToast.showToast(getContext(), R.string.common_operate_failed);
            return;//file not exists
        }
        //Screen width used to position the share bubble
        WindowManager windowManager = getActivity().getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        // Screen width passed to the bubble's show call for positioning.
        int screenWidth = point.x;
        // The bubble and its listeners are built on first use and kept for later shares.
        if (mShareItemBubblePopupWindow == null)
        {
            mShareItemBubblePopupWindow = new BCBubblePopupWindow(getContext());
            LayoutInflater inflater = LayoutInflater.from(getContext());
            final View layout = inflater.inflate(R.layout.picture_viewer_share_bubble_view,
                                                 mShareItemBubblePopupWindow.getBubbleLayout(),
                                                 false);
            mShareItemBubblePopupWindow.setChildView(layout);
            // 0x000000 has zero alpha, so the popup window's own background is fully transparent.
            ColorDrawable cd = new ColorDrawable(0x000000);
            mShareItemBubblePopupWindow.setBackgroundDrawable(cd);
            if (getActivity() == null)
            {
                return;
            }
            View shareWebButton = layout.findViewById(R.id.picture_viewer_bubble_share_web_button);
            View shareApp3Button = layout.findViewById(R.id.picture_viewer_bubble_share_app3_button);

            // The web share option is hidden unless AppClient's client check returns true.
            if (!AppClient.getIsReolinkClient())
            {
                shareWebButton.setVisibility(View.GONE);
            }
            TextView tvDes = (TextView) layout.findViewById(R.id.tv_share_des);
            // The description text depends on whether capture sales is on, and is formatted with
            // the app name.
            tvDes.setText(String.format(
                    Utility.getResString(
                            GlobalApplication.getInstance().isCaptureSalesOn() ?
                            R.string.capture_video_share_description :
                            R.string.capture_video_share_description_no_gift),
                    AppClient.getAppName()
            ));

            shareWebButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Uses mShareFileInfoBean rather than a captured file, since this listener
                    // serves every later opening of the bubble.
                    shareToWeb(mShareFileInfoBean);
                    mShareItemBubblePopupWindow.dismiss();
                }
            });
            shareApp3Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    shareToOtherApp(mShareFileInfoBean);
                    mShareItemBubblePopupWindow.dismiss();
                }
            });
        }
        // Set before show so both buttons act on the file chosen for this opening.
        mShareFileInfoBean = fileInfoBean;
        mShareItemBubblePopupWindow.show(mShareButton, Gravity.BOTTOM, screenWidth);
    }

    private void shareToWeb(final FileInfoBean fileInfoBean)
    {
        // Web sharing needs a file that exists and that Utility.isHighQuality accepts; otherwise a
        // toast explains and nothing starts.
        if (!fileIsExists(fileInfoBean.getPath())) {
            BCToast.showToast(getContext(), R.string.common_operate_failed);
            return;//file not exists
        }

        if (!Utility.isHighQuality(fileInfoBean.getPath())) {
            Utility.showToast(R.string.capture_video_share_to_web_function_low_resolution,Toast.LENGTH_LONG);
            return;
        }

        // ShareVideoActivity receives the file path under the SHARE_PATH extra.
        Intent shareVideoIntent = new Intent(getActivity(), ShareVideoActivity.class);
        shareVideoIntent.putExtra("SHARE_PATH", fileInfoBean.getPath());
        // The device model is looked up in the local database by file path; with no record or an
        // empty type an empty model is sent.
        DBFileInfo dbFileInfo = DBManager.getInstance().getVideoFileInfoByFileId(fileInfoBean.getPath());
        if (dbFileInfo != null && !TextUtils.isEmpty(dbFileInfo.getDeviceType()))
        {
            shareVideoIntent.putExtra("model", dbFileInfo.getDeviceType());
        }
        else
        {
            shareVideoIntent.putExtra("model", "");
        }
        startActivity(shareVideoIntent);
    }

    private void shareToOtherApp(final FileInfoBean fileInfoBean)
    {
        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }

        // A file deleted meanwhile gives a failure toast instead of an empty share.
        if (!fileIsExists(fileInfoBean.getPath())) {
            BCToast.showToast(getContext(), R.string.common_operate_failed);
            return;//file not exists
        }

        Intent shareIntent = new Intent();
        // fill in the intent with the action
        shareIntent.setAction(Intent.ACTION_SEND);
        // Type 0 is shared as video, every other type as image.
        shareIntent.setType(fileInfoBean.getType() == 0
                            ? "video/*"
                            : "image/*");

        Uri uri;
        // From Android N on, file URIs may not be passed to other apps, so a FileProvider content
        // URI with read and write grant flags is used; older versions pass the plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uri = FileProvider.getUriForFile(activity,
                                             "com.mcu.unidensolo.fileProvider",
                                             new File(fileInfoBean.getPath()));
        }
        else
        {
            uri = Uri.fromFile(new File(fileInfoBean.getPath()));
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the user pick the receiving app each time.
        activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
    }


    /**
     * Dismisses whichever bubbles exist and are showing; bubbles not yet built are skipped.
     */
    private void hideAllPopupWindow()
    {
        if (mShareItemBubblePopupWindow != null && mShareItemBubblePopupWindow.isShowing())
        {
            mShareItemBubblePopupWindow.dismiss();
        }
        if (mMoreItemBubblePopupWindow != null && mMoreItemBubblePopupWindow.isShowing())
        {
            mMoreItemBubblePopupWindow.dismiss();
        }
    }

    /**
     * Deletes the file currently shown in the pager once write permission is granted; the outcome
     * comes back through onDeleteSuccessfully or onDeleteFail.
     */
    public void requestStoragePermissionAndDelete()
    {
        if (mWritePermissionGrant == null)
        {
            mWritePermissionGrant = new PermissionUtils.PermissionGrant()
            {
                @Override
                public void onPermissionGranted(int requestCode)
                {
                    Log.d(getClass().getName(), "fortest (onPermissionGranted) --- ");
                    if (requestCode == PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE)
                    {
                        // The item is read when the grant arrives, so it is whatever page is
                        // current at that moment.
                        FileInfoBean fileInfoBean = mPictureViewerBean.getmFileInfoList().get(mViewPager.getCurrentItem());

                        if (fileInfoBean != null && mPictureViewerBean != null)
                        {
                            mPictureViewerBean.deleteWithPath(fileInfoBean);
                        }
                    }
                }

                @Override
                public void onPermissionDenied(int requestCode)
                {
                    if (requestCode == PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE)
                    {
                        // Without permission nothing is deleted and a storage-unavailable toast is
                        // shown.
                        BCToast.showToast(getContext(), R.string.common_capture_sdcard_unavailable);
                    }
                }
            };
        }
        PermissionUtils.requestPermission(PictureViewerFragment.this,
                                          PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE,
                                          mWritePermissionGrant);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Forwards results to PermissionUtils with the same grant object used for the request,
        // which then runs the callbacks above.
        PermissionUtils.requestPermissionsResult(getActivity(),
                                                 requestCode,
                                                 permissions,
                                                 grantResults,
                                                 mWritePermissionGrant);
    }

    private void showMorePopupButton()
    {
        if (getActivity() == null)
        {
            return;
        }
        //Screen width used to position the more bubble
        WindowManager windowManager = getActivity().getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        // Built on first use and kept, like the share bubble.
        if (mMoreItemBubblePopupWindow == null)
        {
            mMoreItemBubblePopupWindow = new BCBubblePopupWindow(getContext());
            LayoutInflater inflater = LayoutInflater.from(getContext());
            final View layout = inflater.inflate(R.layout.picture_viewer_more_bubble_view,
                                                 mMoreItemBubblePopupWindow.getBubbleLayout(),
                                                 false);
            mMoreItemBubblePopupWindow.setChildView(layout);
            ColorDrawable cd = new ColorDrawable(0x000000);
            mMoreItemBubblePopupWindow.setBackgroundDrawable(cd);
            if (getActivity() == null)
            {
                return;
            }
            View deleteButton = layout.findViewById(R.id.picture_viewer_bubble_delete_button);
            View app3Button = layout.findViewById(R.id.picture_viewer_bubble_share_button);
            deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Deletion is only confirmed in the dialog; the bubble closes right away.
                    showDeleteDialog();

                    mMoreItemBubblePopupWindow.dismiss();
                }
            });
            app3Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Opens the current file in another app that can view it, building the URI the
                    // same way as sharing on Android N and later.
                    mMoreItemBubblePopupWindow.dismiss();
                    FileInfoBean fileInfoBean = mPictureViewerBean.getmFileInfoList().get(mViewPager.getCurrentItem());
                    if (fileInfoBean != null)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(PictureViewerFragment.this.getActivity(),
                                                             "com.mcu.unidensolo.fileProvider",
                                                             new File(fileInfoBean.getPath()));
                        }
                        else
                        {
                            uri = Uri.fromFile(new File(fileInfoBean.getPath()));
                        }

                        // Type 1 opens as image, every other type as video.
                        if (1 == fileInfoBean.getType())
                        {
                            intent.setDataAndType(uri, "image/*");
                        }
                        else
                        {
                            intent.setDataAndType(uri, "video/*");
                        }

                        startActivity(intent);
                    }
                }
            });
        }
        mMoreItemBubblePopupWindow.show(mMoreButton, Gravity.BOTTOM, screenWidth);
    }

    /**
     * Yes runs the permission and delete flow; No only closes the dialog.
     */
    private void showDeleteDialog()
    {
        AlertDialog emailTestDialog = new BCDialogBuilder(getContext()).setTitle(R.string.common_view_delete_button)
                .setMessage(R.string.common_whether_sure_delete_this_file)
                .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        requestStoragePermissionAndDelete();
                    }
                })
                .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .create();
        // Touching outside does not dismiss it, so the user must pick an answer.
        emailTestDialog.setCanceledOnTouchOutside(false);
        emailTestDialog.show();
    }

    private void setViewPager()
    {
        // This fragment is the adapter's delegate for page taps and video openings.
        mViewPagerAdapter = new PictureViewerViewPagerAdapter(mPictureViewerBean.getmFileInfoList(), this);
        mViewPager.setAdapter(mViewPagerAdapter);
        // Opens on the position the bean reports as first selected.
        mViewPager.setCurrentItem(mPictureViewerBean.getFirstSelectedPosition());
    }

    private void findViews(View view)
    {
        mViewPager = (PhotoViewPager) view.findViewById(R.id.picture_viewer_view_pager);
        mBackButton = (ImageView) view.findViewById(R.id.album_viewer_navigation_bar_left_button);
        mShareButton = (ImageView) view.findViewById(R.id.album_viewer_navigation_bar_share_button);
        mMoreButton = (ImageView) view.findViewById(R.id.album_viewer_navigation_bar_more_button);
        mNavigationBar = (LinearLayout) view.findViewById(R.id.top_navigation_bar);

    }

    @Override
    public boolean onBackPressed()
    {
        // Returns to the previous fragment first, then tells PlayerActivity to handle the next
        // configuration change.
        backToLastFragment();
        if (getActivity() instanceof PlayerActivity)
        {
            ((PlayerActivity) getActivity()).setIsNeedToConfigurationChanged(true);
        }
        return super.onBackPressed();
    }

    @Override
    public void goToVideoPlayerFragment(int position)
    {
        // Opens a video viewer for the file at position; deleting from it runs the same permission
        // and delete flow, which acts on this pager's current item.
        VideoViewerFragment videoViewerFragment = VideoViewerFragment.newInstance(mPictureViewerBean.getmFileInfoList().get(position));
        videoViewerFragment.setDelegate(new VideoViewerFragment.VideoViewerFragmentDelegate()
        {
            @Override
            public void onDeleteVideo()
            {
                requestStoragePermissionAndDelete();
            }
        });
        goToSubFragment(videoViewerFragment);
    }

    @Override
    public void onPhotoViewClicked(int position)
    {
        // Each tap toggles the top bar between visible and gone.
        if (mNavigationBar.getVisibility() == View.VISIBLE)
        {
            mNavigationBar.setVisibility(View.GONE);
        }
        else
        {
            mNavigationBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onQueryComplete()
    {
        // Path mode builds the pager only here, after the query has filled the list.
        setViewPager();
    }

    @Override
    public void onDeleteSuccessfully()
    {
        // The album copy is updated first, while the current pager item is still the deleted file.
        if (mAlbumBean != null)
        {
            mAlbumBean.deleteItem(mPictureViewerBean.getmFileInfoList().get(mViewPager.getCurrentItem()));
        }
        mPictureViewerBean.deleteSelectedItem();
        // Refreshes the pages after the bean's list has changed.
        mViewPagerAdapter.notifyDataSetChanged();
        if (mPictureViewerBean.getmFileInfoList() == null || mPictureViewerBean.getmFileInfoList().size() == 0)
        {
            // Leaves the viewer when no files remain to show.
            onBackPressed();
        }
    }

    @Override
    public void onDeleteFail()
    {
        // Deletion failed: only a toast, and the list and pager stay as they were.
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }
}
