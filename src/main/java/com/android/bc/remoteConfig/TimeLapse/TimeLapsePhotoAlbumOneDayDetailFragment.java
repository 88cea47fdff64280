/*
 * Shows every time-lapse picture of one calendar day in a three-column grid and opens a full view
 * on tap. The date travels as epoch milliseconds in the arguments bundle. initData builds the
 * presenter from it, shows the loading view and opens a search, and openSearchTimeLapseFileSuccess
 * hands the day's CalenderInfo to the adapter. When scrolling stops, the visible view range is
 * mirrored into model indices so the presenter can fetch file info for just that range, and
 * onSearchFileSuccess redraws the visible cells.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.remoteConfig.BaseLoadingFragment;
import com.android.bc.remoteConfig.Contract.TimeLapsePhotoOneDayDetailContract;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.Presenter.TimeLapsePhotoOneDayDetailPresenterImpl;

public class TimeLapsePhotoAlbumOneDayDetailFragment extends BaseLoadingFragment implements TimeLapsePhotoOneDayDetailContract.View
{
    private static final String TAG = "TimeLapsePhotoAlbumOneDayDetailFragment";

    public static TimeLapsePhotoAlbumOneDayDetailFragment newInstance(TimeLapseTaskData.CalenderInfo calenderInfo)
    {
        Bundle bundle = new Bundle();
        // Only the day's time in milliseconds is passed; initData hands it to the presenter, which
        // supplies the day's data.
        bundle.putLong("date", calenderInfo.getDate().getTimeInMillis());
        TimeLapsePhotoAlbumOneDayDetailFragment fragment = new TimeLapsePhotoAlbumOneDayDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private RecyclerView mRecyclerView;

    private TimeLapsePhotoOneDayDetailAdapter mAdapter;

    private TimeLapsePhotoOneDayDetailContract.Presenter mPresent;


    @Override
    public int getLayoutRes()
    {
        return R.layout.time_lapse_photo_album_detail_fragment_layout;
    }

    @Override
    public void initView(View contentView)
    {
        mRecyclerView = contentView.findViewById(R.id.photo_detail_recycler_view);
        mNavigationBar.hideSaveButton();
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The click position is a view position, not a model index, and is passed unchanged to the
        // photo viewer.
        mAdapter = new TimeLapsePhotoOneDayDetailAdapter(new TimeLapsePhotoOneDayDetailAdapter.TimeLapsePhotoOneDayDetailAdapterDelegate()
        {
            @Override
            public void onItemClick(int viewPosition)
            {
                goToSubFragment(TimeLapsePhotoViewFragment.newInstance(viewPosition));
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onFragmentVisible()
    {
        // Re-applies the presenter's current data when the fragment becomes visible again, such as
        // on return from the photo viewer, and refreshes the download queue count; skipped until
        // initView has created the adapter.
        if (mAdapter != null)
        {
            mAdapter.setData(mPresent.getCalenderInfo());
            mPresent.updateSearchCommandQueueCount();
        }
        super.onFragmentVisible();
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

        mLoadDataView.setRetryListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retry repeats the openSearch call that initData made, after putting the loading
                // view back.
                mLoadDataView.setLoading();
                mPresent.openSearch();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    Log.d(TAG, "onScrollStateChanged: scroll stop");
                    GridLayoutManager gridLayoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
                    // The adapter shows files in reverse order, so map view positions back to model indices
                    int firstPosition = mPresent.getCalenderInfo().getFileTotalSize() - 1 - gridLayoutManager.findLastVisibleItemPosition();
                    int lastPosition = mPresent.getCalenderInfo().getFileTotalSize() - 1 - gridLayoutManager.findFirstVisibleItemPosition();
                    mPresent.getFileInfoIfNecessary(firstPosition, lastPosition);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed()
    {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void removeAllCallback()
    {
        // Callbacks are removed before the search is closed.
        mPresent.removeAllCallback();
        mPresent.closeSearch();
    }

    @Override
    public void initData(Bundle data)
    {
        if (data != null)
        {
            long date = data.getLong("date");
            mPresent = new TimeLapsePhotoOneDayDetailPresenterImpl(this, date);
            mLoadDataView.setLoading();
            mPresent.openSearch();
            // The title is read from the presenter, so it is set only after the presenter has been
            // built from the date.
            mNavigationBar.setTitle(mPresent.getTitle());
        }
    }

    @Override
    public void openSearchTimeLapseFileFailed()
    {
        // On failure the load view switches to its failed state with R.string.nothing, and the
        // retry listener from initListener can restart the search.
        mLoadDataView.setLoadFailedState(R.string.nothing);
    }

    @Override
    public void openSearchTimeLapseFileSuccess(TimeLapseTaskData.CalenderInfo calenderInfo)
    {
        mLoadDataView.stopLoading();
        mLoadDataView.setVisibility(View.GONE);
        mAdapter.setData(calenderInfo);
    }

    @Override
    public void onSearchFileSuccess()
    {
        // After the full refresh, each visible position is also notified so visible cells rebind
        // with the newly fetched file info.
        mAdapter.notifyDataSetChanged();
        GridLayoutManager gridLayoutManager = ((GridLayoutManager) mRecyclerView.getLayoutManager());
        int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
        int lastPosition = gridLayoutManager.findLastVisibleItemPosition();
        for (int i = firstPosition; i <= lastPosition; i++)
        {
            mAdapter.notifyItemChanged(i);
        }
    }
}
