/*
 * Lists a timelapse photo task day by day. initData creates the presenter and titles the bar with
 * the task's name. Each time the fragment becomes visible it shows loading and asks for the date
 * list, which returns through onGetDateInfoSuccess or onGetDateInfoFailed. The adapter's delegate
 * turns card attach and detach into starting and stopping per-day file searches, whose finished
 * positions come back through getTimeLapseFileSuccess. Hiding the fragment closes searching, and
 * tapping a day opens its detail screen.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.remoteConfig.BaseLoadingFragment;
import com.android.bc.remoteConfig.Contract.TimeLapsePhotoAlbumContract;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.Presenter.TimeLapsePhotoAlbumPresenterImpl;

import java.util.Calendar;

public class TimeLapsePhotoAlbumFragment extends BaseLoadingFragment implements TimeLapsePhotoAlbumContract.View {
    private RecyclerView mRecyclerView;
    private TimeLapsePhotoAlbumAdapter mAdapter;

    private TimeLapsePhotoAlbumContract.Presenter mPresenter;

    @Override
    public int getLayoutRes() {
        return R.layout.time_lapse_photo_album_fragment_layout;
    }

    @Override
    public String getModuleName() {
        return "Timelapse";
    }

    private static final String TAG = "TimeLapsePhotoAlbumFragment";
    @Override
    public void initView(View view) {
        reportEvent("enterPhotoGalleryPage");
        mRecyclerView = (RecyclerView) view.findViewById(R.id.time_lapse_photo_album_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new TimeLapsePhotoAlbumAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mNavigationBar.hideSaveButton();
    }

    @Override
    public void initListener() {
        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mAdapter.setDelegate(new TimeLapsePhotoAlbumAdapter.TimeLapsePhotoAlbumAdapterDelegate() {
            @Override
            public void onItemBound(Calendar date, int position) {
                // The presenter decides whether this day still needs a search and keeps the
                // position to report when it ends.
                mPresenter.searchFileIfNecessary(date,position);
            }

            @Override
            public void onItemHided(Calendar date) {
                // A card scrolled away may stop its day's search.
                mPresenter.stopSearchFileInfNecessary(date);
            }

            @Override
            public void onItemClick(TimeLapseTaskData.CalenderInfo calenderInfo) {
                Log.d(TAG, "onItemClick: ");
                // The presenter is given the chosen day before its detail screen opens.
                mPresenter.setCurrentCalenderInfo(calenderInfo);
                goToSubFragment(TimeLapsePhotoAlbumOneDayDetailFragment.newInstance(calenderInfo));
            }
        });
        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the same date request as onFragmentVisible.
                mLoadDataView.setLoading();
                mPresenter.getTimeLapseDateInfo();
            }
        });
    }

    @Override
    public void initData(Bundle argument) {
        mPresenter = new TimeLapsePhotoAlbumPresenterImpl(this);
        // The title comes from the task data the presenter returns, as its name taken from the
        // property.
        mNavigationBar.setTitle(mPresenter.getTimeLapseTaskInfo().getNameFormProperty());
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // The date list is reloaded on every visibility, so coming back from a day's detail
        // refreshes it.
        mLoadDataView.setLoading();
        mPresenter.getTimeLapseDateInfo();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void removeAllCallback() {
        // Guarded because mPresenter is only assigned in initData.
        if (mPresenter != null) {
            mPresenter.removeAllCallback();
        }
    }

    @Override
    public void onGetDateInfoFailed() {
        // Failed state with retry; the retry listener is set in initListener.
        mLoadDataView.setLoadFailedState(R.string.nothing);
    }

    @Override
    public void onGetDateInfoSuccess(TimeLapseTaskData data) {
        mLoadDataView.loadSuccess();
        mLoadDataView.setVisibility(View.GONE);
        // Rebuilding the adapter marks every day unsearched, so attached cards can trigger
        // searches again.
        mAdapter.setData(data);
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Searches are stopped whenever the list leaves the screen, including when a day's detail
        // opens.
        mPresenter.closeSearch();
    }

    @Override
    public void getTimeLapseFileSuccess(Integer data) {
        // The presenter reports the adapter position whose day finished searching.
        mAdapter.notifyItem(data);
    }
}
