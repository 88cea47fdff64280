/*
 * Lists time-lapse tasks in two two-column grids, one for generating tasks and one for finished
 * tasks, both using TimeLapseAlbumAdapter with one shared delegate. initData creates the
 * presenter. Each time the fragment becomes visible it locks portrait, prunes finished items
 * marked deleted, shows the loading view and asks the presenter for task info. The presenter
 * answers through LoadDataSuccess or loadDataFailed, and success rebuilds both adapters' models.
 * Items attaching or detaching start or cancel file-info requests, and taps open a player or photo
 * album or confirm a delete that the presenter then carries out.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.BaseLoadingFragment;
import com.android.bc.remoteConfig.Contract.TimeLapseAlbumContract;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.Presenter.TimeLapseAlbumPresentImpl;
import com.android.bc.remoteConfig.TimeLapse.TimeLapseAlbumAdapter.TimeLapseAlbumItemModel;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class TimeLapseAlbumFragment extends BaseLoadingFragment implements TimeLapseAlbumContract.View
{
	private static final String TAG = "TimeLapseAlbumFragment";

	/**
	 * The finished and generating lists each have their own adapter instance, but both report to
	 * the same delegate.
	 */
	private TimeLapseAlbumAdapter   mFinishAdapter;
	private TimeLapseAlbumAdapter   mGeneratingAdapter;
	/**
	 * This is the initial edit-mode value given to every item model built in dataModelToViewModel.
	 */
	private boolean                 isEditMode = false;
	private TimeLapseAlbumContract.Presenter mPresenter;
	private View                    mNoFileLayout;
	private RecyclerView            mGeneratingRecyclerView;
	private RecyclerView            mFinishRecyclerView;

	@Override
	public int getLayoutRes()
	{
		return R.layout.time_lapse_album_fragment_layout;
	}

	@Override
	public void initView(View view)
	{
		mNoFileLayout = view.findViewById(R.id.no_file_layout);
		mGeneratingRecyclerView = view.findViewById(R.id.time_lapse_album_generating_recycler_view);
		mFinishRecyclerView = view.findViewById(R.id.time_lapse_album_finished_recycler_view);
		mFinishRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
		mNavigationBar.hideSaveButton();
		mNavigationBar.setTitle(R.string.timelapse_gallery_title);

		TimeLapseAlbumAdapter.TimeLapseAlbumItemHolderDelegate adapterDelegate = new TimeLapseAlbumAdapter.TimeLapseAlbumItemHolderDelegate()
		                                                                         {
			                                                                         @Override
			                                                                         public void onItemClick(TimeLapseAlbumAdapter.TimeLapseAlbumItemModel timeLapseAlbumItemModel)
			                                                                         {
				                                                                         // The presenter records the tapped task first. The
				                                                                         // fragment navigates only if the global current
				                                                                         // channel then reports a current time-lapse task:
				                                                                         // video tasks open the player and other tasks open
				                                                                         // the photo album.
				                                                                         mPresenter.setCurrentTask(
						                                                                         timeLapseAlbumItemModel);
				                                                                         if (GlobalAppManager
						                                                                                               .getInstance()
						                                                                                               .getCurrentGlobalChannel()
						                                                                                               .getCurrentTimeLapseTask()
				                                                                             != null)
				                                                                         {
					                                                                         if (timeLapseAlbumItemModel
							                                                                                               .getData()
							                                                                                               .isVideoType())
					                                                                         {
						
						                                                                         goToSubFragment(
								                                                                                               new TimeLapseVideoPlayerFragment());
					                                                                         }
					                                                                         else
					                                                                         {
						                                                                         goToSubFragment(new TimeLapsePhotoAlbumFragment());
					                                                                         }
				                                                                         }
			                                                                         }
			
			                                                                         @Override
			                                                                         public void onDeleteClick(TimeLapseTaskData taskInfo)
			                                                                         {
				                                                                         // The delete runs only from the positive button, and
				                                                                         // cancel just closes the dialog.
				                                                                         AlertDialog deleteDialog = new BCDialogBuilder(getContext()).setTitle(R.string.common_view_delete_button)
				                                    .setMessage(R.string.common_delete_file_check_dialog_msg)
				                                    .setConfirmColor(
						                                    Utility.getResColor(R.color.common_red_text))
				                                    .setPositiveButton(R.string.common_view_delete_button, new DialogInterface.OnClickListener()
				                                    {
					                                    @Override
					                                    public void onClick(DialogInterface dialog, int which)
					                                    {
						                                    mPresenter.deleteTimeLapseTask(taskInfo);
					                                    }
				                                    })
				                                    .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener()
				                                    {
					                                    @Override
					                                    public void onClick(DialogInterface dialog, int which)
					                                    {
					                                    }
				                                    })
				                                    .create();
				                                                                         deleteDialog.show();
			                                                                         }

			                                                                         @Override
			                                                                         public void ViewAttached(TimeLapseTaskData data)
			                                                                         {
				                                                                         Log.d(TAG,
				                                                                               "ViewAttached: data = "
				                                                                               + data.getId());
				                                                                         // Reached each time an item without fetched file
				                                                                         // info attaches, so fetching follows what is on
				                                                                         // screen.
				                                                                         mPresenter.getTimeLapseFileInfo(
						                                                                         data);
			                                                                         }

			                                                                         @Override
			                                                                         public void onViewDetached(TimeLapseTaskData data)
			                                                                         {
				                                                                         // On detach, the pending file-info request for that
				                                                                         // task is removed, so items scrolled past are not
				                                                                         // fetched.
				                                                                         mPresenter.removeGetTimeLapseFileInfoCommand(
						                                                                         data);
			                                                                         }
		                                                                         };

		mFinishAdapter = new TimeLapseAlbumAdapter(adapterDelegate);
		mFinishRecyclerView.setAdapter(mFinishAdapter);

		mGeneratingRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
		mGeneratingAdapter = new TimeLapseAlbumAdapter(adapterDelegate);
		mGeneratingRecyclerView.setAdapter(mGeneratingAdapter);
	}

	@Override
	public void initListener()
	{
		mNavigationBar.setOnBackClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		// Retry puts the loading view back and repeats the same request made when the fragment
		// becomes visible.
		mLoadDataView.setRetryListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mLoadDataView.setVisibility(View.VISIBLE);
				mLoadDataView.setLoading();
				mPresenter.getTimeLapseTaskInfo();
			}
		});
	}

	@Override
	public void initData(Bundle argument)
	{
		mPresenter = new TimeLapseAlbumPresentImpl(this);
	}


	@Override
	public boolean onBackPressed()
	{
		// The fragment navigates back first and then returns the base class's result.
		backToLastFragment();
		return super.onBackPressed();
	}

	@Override
	protected void onFragmentInVisible()
	{
		super.onFragmentInVisible();
		// Guards against a presenter that has not been created yet. Otherwise, leaving the screen
		// tells the presenter to drop its callbacks.
		if (mPresenter != null)
		{
			mPresenter.removeAllCallback();
		}
	}

	@Override
	public void removeAllCallback()
	{

	}

	@Override
	public void loadDataFailed()
	{
		// Failure shows the load view's failed state with the retry listener set in initListener.
		mLoadDataView.setLoadFailedState(R.string.nothing);
	}

	@Override
	public void LoadDataSuccess(
			ArrayList<TimeLapseTaskData> mGeneratingTaskList, ArrayList<TimeLapseTaskData> mFinishedTaskList)
	{
		mLoadDataView.stopLoading();
		mLoadDataView.setVisibility(View.GONE);
		// If either list is null or both are empty, the empty layout is shown, both adapters are
		// cleared and the method returns.
		if (mGeneratingTaskList != null
		    && mFinishedTaskList != null
		    && (mGeneratingTaskList.size() > 0 || mFinishedTaskList.size() > 0))
		{
			mNoFileLayout.setVisibility(View.GONE);
		}
		else
		{
			mNoFileLayout.setVisibility(View.VISIBLE);
			mGeneratingAdapter.setModel(new ArrayList<TimeLapseAlbumItemModel>());
			mGeneratingAdapter.notifyDataSetChanged();
			mFinishAdapter.setModel(new ArrayList<TimeLapseAlbumItemModel>());
			mFinishAdapter.notifyDataSetChanged();
			return;
		}
		if (mPresenter.getIsAdmin())
		{

		}
		Log.d(TAG, "LoadDataSuccess: mGeneratingTaskList.size = "
		           + mGeneratingTaskList.size()
		           + " mFinishedTaskList.size = "
		           + mFinishedTaskList.size());
		// Fresh models replace the old ones, so every fetched flag starts false again and each
		// visible item asks for file info again when it attaches.
		mGeneratingAdapter.setModel(dataModelToViewModel(mGeneratingTaskList));
		mGeneratingAdapter.notifyDataSetChanged();
		mFinishAdapter.setModel(dataModelToViewModel(mFinishedTaskList));
		mFinishAdapter.notifyDataSetChanged();
	}

	@Override
	public void getPhotoFileInfoAndImageSuccess(final TimeLapseTaskData data)
	{
		// The adapter updates are posted to the UI thread. Both adapters are told because the task
		// may be in either list, and each adapter only changes an item whose id matches.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mGeneratingAdapter.notifyItemChanged(data);
				mFinishAdapter.notifyItemChanged(data);
			}
		});
	}

	@Override
	public void onDeleteTaskSuccess(TimeLapseTaskData taskData)
	{
		// Only the finished list is updated. The delete button is hidden for generating tasks in
		// edit mode.
		mFinishAdapter.deleteTaskData(taskData);
	}

	@Override
	protected void onFragmentVisible()
	{
		super.onFragmentVisible();
		if (getActivity() != null)
		{
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		if (mFinishAdapter != null)
		{
			// Drops finished items whose task data reports it was deleted before the reload below.
			mFinishAdapter.deleteItemIfTaskHaveDeleted();
		}
		// The task list is fetched again every time the fragment becomes visible, not only the
		// first time.
		mLoadDataView.setLoading();
		mPresenter.getTimeLapseTaskInfo();
	}

	@Override
	public void onDeleteTaskFailed()
	{
		BCToast.showToast(getContext(), "delete task failed~~~");
	}

	/**
	 * Each model starts with the fragment's edit-mode flag, an unfetched file-info flag and a
	 * downloading flag taken from the shared player progress.
	 */
	private ArrayList<TimeLapseAlbumItemModel> dataModelToViewModel(ArrayList<TimeLapseTaskData> list)
	{
		ArrayList<TimeLapseAlbumItemModel> models = new ArrayList<>();
		for (TimeLapseTaskData dataModel : list)
		{
			TimeLapseAlbumItemModel model = new TimeLapseAlbumItemModel(dataModel, isEditMode);
			models.add(model);
		}
		return models;
	}
}
