/*
 * Shows the time-lapse pictures of the channel's current calendar day in a swipeable pager,
 * starting at the index passed to newInstance, and lets the user share, save or delete the picture
 * on screen. onViewCreated binds the views, then reads the current channel and its calendar info
 * from GlobalAppManager, then builds the adapter and listeners. That order matters because each
 * step uses fields the one before it set. Pager items run in reverse of the file list, so every
 * action maps the current item to a list index as total size minus one minus item. A delete is
 * sent to the device asynchronously; on success the shared calendar data is updated and the pager
 * refreshed, and the callback is kept so onDestroy can unregister it.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.album.photoview.PhotoViewPager;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingDialog;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Model.TimeLapsePhotoSearchQueue;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.io.File;
import java.util.ArrayList;

public class TimeLapsePhotoViewFragment extends BCFragment {

    private static final String TAG = "TimeLapsePhotoViewFragment";
    /**
     * Bundle key for the pager position chosen by the caller; newInstance writes it and getData
     * reads it back.
     */
    private static final String SELECTED_FILE_INDEX = "SELECTED_FILE_INDEX";

    private Channel mChannel;
    private TimeLapseTaskData.CalenderInfo mCalendarInfo;
    /**
     * Starts empty so the field is never null without arguments; getData replaces it with the
     * current calendar day's file list, which the delete success callback also edits through the
     * channel.
     */
    private ArrayList<FileInfo> mFileInfoArrayList = new ArrayList<>();
    private int mCurrentPosition;
    private PhotoViewPager mViewPager;
    private View mTopNavigationLayout;
    private View mBackButton;
    private View mShareButton;
    private View mDownLoadButton;
    private View mDeleteButton;
    private LoadingDialog mLoadDialog;

    private TLPhotoViewerViewPagerAdapter mViewPagerAdapter;
    /**
     * Kept so onDestroy can remove a pending delete callback from UIHandler; it is reassigned on
     * each delete.
     */
    private ICallbackDelegate mDeleteDelegate;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.time_lapse_photo_view_fragment_layout, container, false);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViews must run first because initViews and initListener use the view fields, and
        // initViews also needs the channel and file list that getData loads.
        findViews(view);
        getData();
        initViews();
        initListener();
    }

    private void getData() {
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read only when arguments exist, which newInstance always sets; the index is unboxed
            // from the value stored with putInt.
            mCalendarInfo = mChannel.getTimeLapseData().getCurrentCalenderInfo();
            mFileInfoArrayList = mChannel.getTimeLapseData().getCurrentCalenderInfo().getFileInfoList();
            mCurrentPosition = (int) bundle.get(SELECTED_FILE_INDEX);
        }
    }

    private void initListener() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pager items are in reverse of the list order: with a total of 5 files, pager
                // item 0 maps to list index 4 and item 4 maps to index 0.
                int modelPosition = mCalendarInfo.getFileTotalSize() - 1 - mViewPager.getCurrentItem();
                // The pager item is checked against the list size before the mapped entry is read;
                // if the check fails, the operation is reported as failed.
                if (mViewPager.getCurrentItem() <= mFileInfoArrayList.size() - 1 && mFileInfoArrayList.get(modelPosition) != null) {
                    FileInfo bean = mFileInfoArrayList.get(modelPosition);

                    shareToOtherApp(bean);
                } else {
                    BCToast.showToast(getContext(), R.string.common_operate_failed);
                }
            }
        });
        mDownLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int modelPosition = mCalendarInfo.getFileTotalSize() - 1 - mViewPager.getCurrentItem();
                if (mViewPager.getCurrentItem() <= mFileInfoArrayList.size() - 1 && mFileInfoArrayList.get(modelPosition) != null) {
                    FileInfo bean = mFileInfoArrayList.get(modelPosition);
                    // Saving copies the already cached picture to its save path; nothing is
                    // fetched from the device here.
                    boolean isCopyLocalSuccess = Utility.copyFile(bean.getPictureCacheFilePath(false), bean.getPictureSavePath());
                    if (!isCopyLocalSuccess) {
                        BCToast.showToast(getContext(), R.string.common_operate_failed);
                        return;
                    }
                    // Reached only after a successful copy, so a failed copy never reports a new
                    // file.
                    Utility.notifyFileSysUpdate(getContext(), bean.getPictureSavePath());
                    BCToast.showToast(getContext(), R.string.timelapse_video_saved_phone_success);
                } else {
                    BCToast.showToast(getContext(), R.string.common_operate_failed);
                }
            }
        });
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting needs confirmation: only the positive button calls deletePicture, and
                // cancel just closes the dialog.
                AlertDialog deleteDialog = new BCDialogBuilder(getContext())
                        .setTitle(R.string.common_view_delete_button)
                        .setMessage(R.string.common_delete_file_check_dialog_msg)
                        .setConfirmColor(Utility.getResColor(R.color.common_red_text))
                        .setPositiveButton(R.string.common_view_delete_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deletePicture();
                            }
                        })
                        .setNegativeButton(R.string.common_dialog_cancel_button, null)
                        .create();
                deleteDialog.show();
            }
        });
    }

    private void deletePicture() {
        // The index is fixed here, when the delete is confirmed, and the same value is reused for
        // the device command and for the local removal in the success callback.
        final int modelPosition = mCalendarInfo.getFileTotalSize() - 1 - mViewPager.getCurrentItem();
        if (mViewPager.getCurrentItem() <= mFileInfoArrayList.size() - 1 && mFileInfoArrayList.get(modelPosition) != null) {
            // The loading dialog is dismissed in each outcome: onFail, successCallback,
            // failCallback and timeoutCallback.
            mLoadDialog = new LoadingDialog(getContext());
            mLoadDialog.show();

            mChannel.getDevice().postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    // Builds a one-element list because deleteTimeLapseFileJni takes a list of
                    // files; its return code is the command's result.
                    ArrayList<FileInfo> fileList = new ArrayList<>();
                    FileInfo fileInfo = mFileInfoArrayList.get(modelPosition);
                    fileList.add(fileInfo);

                    int ret = mChannel.getDevice().deleteTimeLapseFileJni(fileList, false);
                    return ret;
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                    Log.d(TAG, "onFail: delete");

                    mLoadDialog.dismiss();

                    BCToast.showToast(getContext(), R.string.common_operate_failed);
                }
            }, BC_CMD_E.E_BC_CMD_TIMELAPSE_FIlE_DELETE, mDeleteDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    reportEvent("videoFileDeleteSuccess");
                    Log.d(TAG, "successCallback: delete");

                    // Local data changes only after the device confirms the delete. The file is
                    // removed at the captured index and the day's total drops by one, so the next
                    // item-to-index mapping uses the new size.
                    TimeLapseTaskData.CalenderInfo calenderInfo = mChannel.getTimeLapseData().getCurrentCalenderInfo();
                    calenderInfo.getFileInfoList().remove(modelPosition);
                    calenderInfo.setFileTotalSize(calenderInfo.getFileTotalSize() - 1);

                    ArrayList<TimeLapseTaskData.CalenderInfo> calenderInfoList = mChannel.getCurrentTimeLapseTask().getCalenderInfoList();
                    // When the day has no files left, the fragment leaves: backToMoreFragment(3)
                    // if the calendar list is empty or no entry has a positive total, otherwise
                    // backToMoreFragment(2).
                    if (calenderInfo.getFileInfoList().size() == 0) {
                        if (calenderInfoList.size() != 0) {
                            boolean findOne = false;
                            for (TimeLapseTaskData.CalenderInfo info : calenderInfoList) {
                                int size = info.getFileTotalSize();
                                if (size > 0) {
                                    findOne = true;
                                    break;
                                }
                            }
                            if (!findOne) {
                                backToMoreFragment(3);
                            } else {
                                backToMoreFragment(2);
                            }
                        } else {
                            backToMoreFragment(3);
                        }
                    }

                    // Refreshes the pager so the removed picture disappears; the adapter was built
                    // from the list returned by the same calendar info getter.
                    mViewPagerAdapter.notifyDataSetChanged();

                    mLoadDialog.dismiss();

                    BCToast.showToast(getContext(), R.string.common_delete_succeeded);
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    Log.d(TAG, "failCallback: delete");

                    mLoadDialog.dismiss();

                    BCToast.showToast(getContext(), R.string.common_operate_failed);
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    Log.d(TAG, "timeoutCallback: delete");

                    mLoadDialog.dismiss();

                    BCToast.showToast(getContext(), R.string.common_operate_failed);
                }
            });
        } else {
            BCToast.showToast(getContext(), R.string.common_operate_failed);
        }
    }

    private void shareToOtherApp(FileInfo bean) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // Sharing uses the locally cached picture; if that file is missing, the share stops
            // with a failure toast.
            boolean isExist = fileIsExists(bean.getPictureCacheFilePath(false));
            if (!isExist) {
                // If failed
                BCToast.showToast(getContext(), R.string.common_operate_failed);
                return;
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(activity,
                        "com.mcu.unidensolo.fileProvider",
                        new File(bean.getPictureCacheFilePath(false)));
            } else {
                uri = Uri.fromFile(new File(bean.getPictureCacheFilePath(false)));
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser asks the user to pick the receiving app each time.
            activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
        }
    }

    /**
     * 判断文件是否存在
     */
    public boolean fileIsExists(String strFile) {
        // Returns false instead of throwing when the path is unusable; for example, new File(null)
        // throws NullPointerException, which the catch turns into false.
        boolean isExists = false;
        try {
            File f = new File(strFile);
            if (f.exists()) {
                isExists = true;
            }
        } catch (Exception e) {
            isExists = false;

        }
        return isExists;
    }

    private void findViews(View view) {
        mViewPager = (PhotoViewPager) view.findViewById(R.id.photo_viewer_view_pager);
        mTopNavigationLayout = view.findViewById(R.id.top_navigation_bar);
        mBackButton = view.findViewById(R.id.album_viewer_navigation_bar_left_button);
        mDownLoadButton = view.findViewById(R.id.download_button);
        mShareButton = view.findViewById(R.id.album_viewer_navigation_bar_share_button);
        mDeleteButton = view.findViewById(R.id.album_viewer_delete_button);
    }

    private void initViews() {
        // The search queue gets the channel's current calendar day and is passed to the adapter
        // together with the calendar info and list loaded in getData.
        TimeLapsePhotoSearchQueue timeLapsePhotoSearchQueue = new TimeLapsePhotoSearchQueue(mChannel.getTimeLapseData().getCurrentCalenderInfo(), mChannel);
        mViewPagerAdapter = new TLPhotoViewerViewPagerAdapter(mCalendarInfo, mFileInfoArrayList, new TLPhotoViewerViewPagerAdapter.ViewPagerAdapterDelegate() {
            @Override
            public void onPhotoViewClicked(int position) {
                // Tapping a picture toggles the top bar between visible and gone.
                if (mTopNavigationLayout.getVisibility() == View.VISIBLE) {
                    mTopNavigationLayout.setVisibility(View.GONE);
                } else {
                    mTopNavigationLayout.setVisibility(View.VISIBLE);
                }
            }
        }, timeLapsePhotoSearchQueue);

        mViewPager.setAdapter(mViewPagerAdapter);
        // Opens at the index given to newInstance; it is a pager item, so the actions map it back
        // through the reverse indexing.
        mViewPager.setCurrentItem(mCurrentPosition);

        // Users without admin permission on the device don't see the delete button.
        if (!mChannel.getDevice().getHasAdminPermission()) {
            mDeleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

        // The system bars are hidden while this viewer is visible and shown again in
        // onFragmentInVisible.
        hideSystemUI();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();

        showSystemUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the delete callback so a reply that arrives after destruction doesn't reach
        // the dialog or views.
        UIHandler.getInstance().removeCallbackToAll(mDeleteDelegate);
    }

    @Override
    public boolean onBackPressed() {
        // Navigates back first, then returns the base class's result.
        backToLastFragment();

        return super.onBackPressed();
    }

    /**
     * The position goes into the arguments rather than a field, and getData reads it back once the
     * view exists.
     */
    public static TimeLapsePhotoViewFragment newInstance(int position) {
        TimeLapsePhotoViewFragment fragment = new TimeLapsePhotoViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SELECTED_FILE_INDEX, position);
        fragment.setArguments(bundle);
        return fragment;
    }
}
