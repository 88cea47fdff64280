/*
 * Shows pictures and videos read from external storage in a three-column grid with date header
 * rows. The user switches between a preview mode, where a tap opens a file, and an edit mode,
 * where files are picked and deleted. onCreate builds the AlbumInfoBean that holds the list and
 * selection state and registers this fragment for its query and delete callbacks; the same bean is
 * handed to the adapter and to the picture viewer. Once the views are wired, read permission is
 * requested, a grant starts the bean's query, and onQueryComplete fills the grid or shows the
 * empty layout. Deleting goes through a confirm dialog, then write permission, then the bean.
 */
package com.android.bc.album;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.album.bean.AlbumInfoBean;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.bumptech.glide.Glide;

@SuppressWarnings("WeakerAccess")
public class AlbumFragment extends BCFragment implements AlbumSqlCompleteDelegate, AlbumListAdapter.GoPreviewDelegate {
    public static final String TAG = "AlbumFragment";
    /**
     * EDIT_TYPE and PREVIEW_TYPE are the values mAlbumType switches between.
     */
    public static final int EDIT_TYPE = 1;
    public static final int PREVIEW_TYPE = 2;
    public static final int SELECT_ALL = 3;
    public static final int SELECT_NONE = 4;

    private BCNavigationBar mNavigationBar;
    private RecyclerView mAlbumRecyclerView;
    private AlbumListAdapter mAlbumListAdapter;
    /**
     * Shared with the adapter and the picture viewer; it is created in onCreate only when a
     * Context is available, and most handlers below dereference it.
     */
    private AlbumInfoBean mAlbumBean;
    private View mNoFileLayout;

    // Editable mode
    private FrameLayout mDeleteButton;
    private TextView mDeleteTv;
    /**
     * Both callbacks are built lazily on the first request and then reused, so
     * onRequestPermissionsResult routes the outcome to the same object that was handed to
     * PermissionUtils.
     */
    private PermissionUtils.PermissionGrant mReadPermissionGrant;
    private PermissionUtils.PermissionGrant mWritePermissionGrant;

    /**
     * Starts in preview mode; the navigation bar's right button flips it through showEditMode and
     * showPreviewMode.
     */
    private int mAlbumType = PREVIEW_TYPE;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.album_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
        // Permission is requested only after initViews, because a grant leads to the query whose
        // completion notifies mAlbumListAdapter.
        requestPermissionAndGetData();
    }

    /**
     * On grant the bean starts its image and video query, which reports back through
     * onQueryComplete; on denial a toast is shown and the grid is replaced by the empty layout.
     */
    public void requestPermissionAndGetData() {
        if (null == mReadPermissionGrant) {
            mReadPermissionGrant = new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    Log.d(getClass().getName(), "fortest (onPermissionGranted) --- ");
                    switch (requestCode) {
                        // Read permission is required to start PREVIEW
                        case PermissionUtils.CODE_READ_EXTERNAL_STORAGE:
                            mAlbumBean.queryImageAndVideo();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPermissionDenied(int requestCode) {
                    switch (requestCode) {
                        // Read permission is required to start PREVIEW
                        case PermissionUtils.CODE_READ_EXTERNAL_STORAGE:
                            BCToast.showToast(getContext(), R.string.common_capture_sdcard_unavailable);
                            showNoFileLayout(true);
                            break;
                        default:
                            break;
                    }
                }
            };

        }
        PermissionUtils.requestPermission(this, PermissionUtils.CODE_READ_EXTERNAL_STORAGE, mReadPermissionGrant);
    }

    /**
     * Called from the delete dialog's yes button. On grant the bean deletes the selected files and
     * the screen drops back to preview mode; a denial only shows a toast and keeps edit mode and
     * the selection.
     */
    public void requestStoragePermissionAndDelete() {
        if (null == mWritePermissionGrant) {
            mWritePermissionGrant = new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    Log.d(getClass().getName(), "fortest (onPermissionGranted) --- ");
                    switch (requestCode) {
                        case PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE:
                            mAlbumBean.deleteSelectedPicture();
                            showPreviewMode();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPermissionDenied(int requestCode) {
                    switch (requestCode) {
                        case PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE:
                            BCToast.showToast(getContext(), R.string.common_capture_sdcard_unavailable);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        PermissionUtils.requestPermission(this, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE, mWritePermissionGrant);
    }

    /**
     * Forwards the system's answer to the grant object that matches the request code; other codes
     * are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PermissionUtils.CODE_READ_EXTERNAL_STORAGE:
                PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults,
                        mReadPermissionGrant);
                break;
            case PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE:
                PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults,
                        mWritePermissionGrant);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        mNavigationBar.setTitle(R.string.my_album_tilte);
        mNavigationBar.hideSaveButton();
        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // One button toggles the mode, and its label is reset by showEditMode and showPreviewMode.
        View.OnClickListener rightButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PREVIEW_TYPE == mAlbumType) {
                    showEditMode();
                } else {
                    showPreviewMode();
                }
            }
        };

        // Compares the selected count with the bean's file count. With 5 files and 5 selected it
        // clears all and relabels to select all; with 3 of 5 selected it selects all and relabels
        // to unselect all.
        View.OnClickListener leftTvListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAlbumBean.getSelectedFileCount() == mAlbumBean.getFileCount()) {
                    mNavigationBar.showLeftTv(Utility.getResString(R.string.player_views_channel_selection_page_select_all));
                    selectNonePicture();
                } else {
                    mNavigationBar.showLeftTv(Utility.getResString(R.string.player_views_channel_selection_page_unselect_all));
                    selectAllPicture();
                }
            }
        };

        mNavigationBar.getLeftTv().setOnClickListener(leftTvListener);
        mNavigationBar.showConfirmTv(Utility.getResString(R.string.common_view_edit_button), rightButtonListener);


        // Deletion needs confirmation first. The dialog cannot be dismissed by touching outside
        // it, and the no button does nothing beyond closing it.
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog emailTestDialog = new BCDialogBuilder(getContext())
                        .setTitle(R.string.common_view_delete_button)
                        .setMessage(R.string.common_whether_sure_delete_selected_file)
                        .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestStoragePermissionAndDelete();
                            }
                        }).setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                emailTestDialog.setCanceledOnTouchOutside(false);
                emailTestDialog.show();
            }
        });
        mAlbumListAdapter = new AlbumListAdapter(this, mAlbumBean, this);
        // With three columns, a header (type 2) takes all 3 spans and every other item takes 1, so
        // a header followed by 4 files lays out as the header row, a row of 3 and a row of 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Date header items span the whole row
                if (2 == mAlbumBean.getFileInfoList().get(position).getType()) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        mAlbumRecyclerView.setLayoutManager(gridLayoutManager);
        // After the adapter is set, change animations are turned off so that notifyItemChanged on
        // a selection tap redraws the cell in place instead of cross-fading it.
        mAlbumRecyclerView.setAdapter(mAlbumListAdapter);
        ((SimpleItemAnimator) mAlbumRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Shows exactly one of the empty layout and the grid.
     */
    private void showNoFileLayout(boolean isShow) {
        if (isShow) {
            mNoFileLayout.setVisibility(View.VISIBLE);
            mAlbumRecyclerView.setVisibility(View.GONE);
        } else {
            mNoFileLayout.setVisibility(View.GONE);
            mAlbumRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a Context the bean stays null, so the view setup that follows relies on onCreate
        // having run with a host attached.
        Context context = getContext();
        if (context != null) {
            mAlbumBean = new AlbumInfoBean(getContext());
            mAlbumBean.setAlbumQueryCompleteDelegate(this);
        }
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Portrait is requested again every time the fragment becomes visible, not just on
        // creation.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    // Switch mode by one button
    private void showEditMode() {
        // Entering edit mode clears any selection left from an earlier edit session, so the delete
        // button starts disabled and the left text reads select all.
        mNavigationBar.showConfirmTv(Utility.getResString(R.string.common_dialog_cancel_button));
        mNavigationBar.showLeftTv(Utility.getResString(R.string.player_views_channel_selection_page_select_all));
        setSelectMode(true);
        mAlbumType = EDIT_TYPE;
        mDeleteButton.setVisibility(View.VISIBLE);
        selectNonePicture();
        refreshDeleteButtonBySelectedFileCount();
    }

    /**
     * The bean's selection flags are left as they are here; they are cleared the next time edit
     * mode is entered.
     */
    private void showPreviewMode() {
        mNavigationBar.showConfirmTv(Utility.getResString(R.string.common_view_edit_button));
        mNavigationBar.showLeftButton();
        setSelectMode(false);
        mDeleteButton.setVisibility(View.GONE);
        mAlbumType = PREVIEW_TYPE;
    }

    /**
     * The mode lives in the bean because the adapter reads isSelectMode both when binding and on
     * each tap; a full refresh then shows or hides every select button.
     */
    private void setSelectMode(boolean isSelectMode) {
        mAlbumBean.setSelectMode(isSelectMode);
        mAlbumListAdapter.notifyDataSetChanged();
    }

    /**
     * Both selection helpers update the bean, then the delete button, then redraw all cells; the
     * caller sets the left text.
     */
    private void selectAllPicture() {
        mAlbumBean.selectAllPicture();
        refreshDeleteButtonBySelectedFileCount();
        mAlbumListAdapter.notifyDataSetChanged();
    }

    private void selectNonePicture() {
        mAlbumBean.selectNonePicture();
        refreshDeleteButtonBySelectedFileCount();
        mAlbumListAdapter.notifyDataSetChanged();
    }

    private void findViews(View view) {
        mAlbumRecyclerView = (RecyclerView) view.findViewById(R.id.album_recyclerView);
        mNavigationBar = view.findViewById(R.id.album_fragment_navigation_bar);
        mDeleteButton = view.findViewById(R.id.album_delete_button);
        mNoFileLayout = view.findViewById(R.id.no_file_layout);
        mDeleteTv = view.findViewById(R.id.album_delete_tv);
    }

    @Override
    public void onQueryComplete() {
        // The work is posted to the UI thread because it touches views. The empty check and layout
        // switch happen at once, while the grid refresh is posted 250 ms later on mUIHandler and
        // skipped if the fragment has been detached by then.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                // The size is that of the whole list, header rows included, so it is zero only
                // when there are neither files nor headers.
                boolean isHavePictureOrVideo = mAlbumBean.getFileInfoList().size() > 0;
                if (isHavePictureOrVideo) {
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDetached()) {
                                mUIHandler.removeCallbacks(this);
                                return;
                            } else {
                                mAlbumListAdapter.notifyDataSetChanged();
                            }
                        }
                    }, 250);
                }
                showNoFileLayout(!isHavePictureOrVideo);
            }
        });
    }

    @Override
    public void onDeleteSuccessfully() {
        if (!isDetached()) {
            BCToast.showToast(getContext(), R.string.common_delete_succeeded);
            showPreviewMode();
            mAlbumListAdapter.notifyDataSetChanged();
            showNoFileLayout(0 == mAlbumBean.getFileInfoList().size());
        }
    }

    @Override
    public void onDeleteFail() {

    }

    @Override
    public boolean onBackPressed() {
        // backToLastFragment runs before the MainActivity flag is set and before the base class
        // handles back; the base class's result is what is returned.
        backToLastFragment();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setIsNeedToConfigurationChanged(true);
        }
        return super.onBackPressed();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getContext() != null) {
            // Frees Glide's in-memory cache of the loaded thumbnails when the fragment leaves its
            // activity.
            Glide.get(getContext()).clearMemory();
        }
    }

    @Override
    public void onGoPicturePreviewDelegate(int position) {
        PictureViewerFragment fragment = PictureViewerFragment.newInstance(mAlbumBean, position);
        goToSubFragment(fragment);
    }

    @Override
    public void onFileSelected() {
        refreshDeleteButtonBySelectedFileCount();
        refreshSelectAllOrNoneButtonBySelectedFileCount();
    }

    /**
     * Uses the bean's isSelectAllFile rather than the count comparison made in the left text
     * listener.
     */
    private void refreshSelectAllOrNoneButtonBySelectedFileCount() {
        Log.d(TAG, "refreshSelectAllOrNoneButtonBySelectedFileCount: " + mAlbumBean.getSelectedFileCount() + " " + mAlbumBean.getFileInfoList().size());
        if (mAlbumBean.isSelectAllFile()) {
            mNavigationBar.showLeftTv(Utility.getResString(R.string.player_views_channel_selection_page_unselect_all));
        } else {
            mNavigationBar.showLeftTv(Utility.getResString(R.string.player_views_channel_selection_page_select_all));
        }
    }


    private void refreshDeleteButtonBySelectedFileCount() {
        // With 0 selected the delete text is dimmed to half alpha and the button ignores taps; 1
        // or more restores full alpha and clickability.
        if (mAlbumBean.getSelectedFileCount() > 0) {
            mDeleteTv.setAlpha(1.f);
            mDeleteButton.setClickable(true);
        } else {
            mDeleteTv.setAlpha(0.5f);
            mDeleteButton.setClickable(false);
        }
    }
}
