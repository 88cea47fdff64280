/*
 * Displays cloud-stored video recordings in a RecyclerView, two cells per row, with an optional
 * whole-day entry at position 0 and a paging footer after the last item. onCreateViewHolder sizes
 * each cell from the screen width, and onBindViewHolder fills it from mModel with the thumbnail,
 * the size text, an expiry badge and the selection mark. Clicks and long presses all go through
 * clickItem. Outside edit mode it reports a play request. In edit mode it toggles the item's
 * adapter position in mSelectedList and reports the list. Paging starts from the scroll listener
 * set up in onAttachedToRecyclerView or from a footer click, and both call notifyLoadMoreListener.
 * That switches the footer to LOADING until the owner calls stopLoading or setFooterLoadState.
 */
package com.android.bc.CloudStorage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.LoadingImage;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CloudVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: the footer sits at position mModel.size(), and the whole-day type is used only
     * at position 0 when that entry has non-empty getDataText().
     */
    public static final int TYPE_FOOT = 0;
    public static final int TYPE_NORMAL = 1;
    private static final int TYPE_ALL_DAY = 2;

    /**
     * Shared by every video cell: the default background shows while a thumbnail loads, on failure
     * and for an empty URL, and RGB_565 stores two bytes per pixel instead of four.
     */
    public static DisplayImageOptions DISPLAY_IMAGE_OPTION = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_video_bg)
            .showImageOnFail(R.drawable.default_video_bg)
            .showImageOnLoading(R.drawable.default_video_bg)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Entries are used by adapter position; when a whole-day entry exists it is at index 0 and the
     * videos start at index 1.
     */
    List<CloudVideoItemData> mModel = new ArrayList<>();
    private LayoutInflater inf;
    private FOOTER_STATE mFooterState;
    private LoadMoreListener mLoadMoreListener;
    /**
     * When true, the footer is never shown and notifyLoadMoreListener does nothing, so paging
     * stops entirely.
     */
    private boolean mIsHideFooter;

    private Context mContext;
    /**
     * Horizontal space subtracted before the width is split into two cells; it must be set before
     * view holders are created, because it is read only in onCreateViewHolder.
     */
    public int listHorizonMargin = 0;
    private boolean mIsInEditMode;

    private OnItemClickListener mOnItemClickListener;
    private OnEditModeChangeListener mOnEditModeChangeListener;
    private OnSelectedItemChangeListener mOnSelectedItemChangeListener;
    private OnItemClickPlayListener mOnItemClickPlayListener;
    private OnSelectModeChangeListener mOnSelectModeChangeListener;
    private OnDownloadClickListener mOnDownloadClickListener;

    /**
     * Holds adapter positions, not file identities, so it matches rows only as long as mModel
     * keeps its order.
     */
    private List<Integer> mSelectedList = new ArrayList<>();
    /**
     * Minimum model size for the footer to appear; a shorter first page means there is nothing
     * more to fetch.
     */
    private final int mPageSize;
    private FirstVisibleItemChangedListener mFirstVisibleItemChangedListener;
    private boolean mIsShowDownload;

    /**
     * The footer starts in MORE and download buttons start visible; edit mode is off.
     */
    public CloudVideoAdapter(Context context, int pageSize) {
        mIsInEditMode = false;
        mContext = context;
        mFooterState = FOOTER_STATE.MORE;
        mPageSize = pageSize;
        mIsShowDownload = true;
        inf = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == TYPE_FOOT) {
            View v = inf.inflate(R.layout.cloud_video_footer, viewGroup, false);
            vh = new FooterViewHolder(v);
        } else if (viewType == TYPE_ALL_DAY){
            View v = inf.inflate(R.layout.cloud_all_day_item, viewGroup, false);
            // The whole-day cell gets exactly the same size as a video cell, so it fills one grid
            // slot.
            int width = Math.min(GlobalApplication.getInstance().getScreenWidth(), GlobalApplication.getInstance().getScreenHeight());
            int itemWidth = (width - listHorizonMargin) / 2;
            int itemHeight = (int)((itemWidth - Utility.getResDimention(R.dimen.cloud_video_item_left_right_margin) * 2.0F) * 9.0F / 16.0F +
                    Utility.getResDimention(R.dimen.cloud_video_name_height) +
                    Utility.getResDimention(R.dimen.cloud_video_margin_bottom));
            v.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
            vh = new OneDayViewHolder(v);
        } else {
            View v = inf.inflate(R.layout.cloud_video_item, viewGroup, false);
            // Two items per row, snapshot area kept at 16:9
            int width = Math.min(GlobalApplication.getInstance().getScreenWidth(), GlobalApplication.getInstance().getScreenHeight());
            int itemWidth = (width - listHorizonMargin) / 2;
            // Example: a width of 1080 with no margin gives itemWidth 540; with a side margin of
            // 10, (540 - 20) * 9 / 16 = 292.5; adding a name height of 40 and a bottom margin of 8
            // gives 340.5, and the cast makes it 340.
            int itemHeight = (int)((itemWidth - Utility.getResDimention(R.dimen.cloud_video_item_left_right_margin) * 2.0F) * 9.0F / 16.0F +
                    Utility.getResDimention(R.dimen.cloud_video_name_height) +
                    Utility.getResDimention(R.dimen.cloud_video_margin_bottom));
            v.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));

            vh = new NormalViewHolder(v);
        }
        return vh;
    }

    @SuppressWarnings("All")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            return;
        }

        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_FOOT) {
            // Example: with a page size of 20 and 12 items, the footer is hidden, because the
            // first load already returned everything.
            if (mIsHideFooter || mModel.size() < mPageSize) {
                viewHolder.itemView.setVisibility(View.GONE);
                return;
            }

            // Clears any earlier click handler on this recycled footer, so only the MORE and
            // LOAD_FAILED states below respond to taps.
            viewHolder.itemView.setOnClickListener(null);

            FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;

            switch (mFooterState) {
                case MORE:
                    footerViewHolder.loadingImg.setVisibility(View.GONE);
                    footerViewHolder.loadStateTv.setText(R.string.common_refresh_pull_up_get_more);
                    footerViewHolder.loadStateTv.setVisibility(View.VISIBLE);
                    setLoadMoreClick(viewHolder.itemView);

                    break;
                case LOAD_FAILED:
                    footerViewHolder.loadingImg.setVisibility(View.GONE);
                    footerViewHolder.loadStateTv.setText(R.string.common_refresh_free_load_failed);
                    footerViewHolder.loadStateTv.setVisibility(View.VISIBLE);
                    setLoadMoreClick(viewHolder.itemView);

                    break;
                case LOADING:
                    footerViewHolder.loadingImg.setVisibility(View.VISIBLE);
                    footerViewHolder.loadingImg.startAnimation();
                    footerViewHolder.loadStateTv.setVisibility(View.GONE);

                    break;
                case NO_MORE:
                    footerViewHolder.loadingImg.setVisibility(View.GONE);
                    footerViewHolder.loadStateTv.setText(R.string.common_refresh_no_more_data);
                    footerViewHolder.loadStateTv.setVisibility(View.VISIBLE);

                    break;
                default:
                    break;
            }

            // Restores visibility, because this holder may have been hidden by the early return
            // above in an earlier bind.
            viewHolder.itemView.setVisibility(View.VISIBLE);

        }else if(TYPE_ALL_DAY  == itemViewType){
            if (mModel == null || position >= mModel.size()) {
                return;
            }
            // Only a click listener is attached here, so a long press on the whole-day cell cannot
            // start edit mode.
            itemOnClick(viewHolder);
            OneDayViewHolder oneDayViewHolder = (OneDayViewHolder)viewHolder;
            CloudVideoItemData data = mModel.get(0);
            oneDayViewHolder.time.setText(data.getDataText());
        }else {
            final NormalViewHolder holder = (NormalViewHolder)viewHolder;
            // Listeners are attached before the bounds check and read the position at click time
            // through getLayoutPosition, so they stay correct after the holder is recycled.
            itemOnClick(viewHolder);
            itemLongClick(viewHolder);

            if (mModel == null || position >= mModel.size()) {
                return;
            }

            CloudVideoItemData data = mModel.get(position);

            holder.fileName.setText(data.fileName);

            // Every visibility and selection state is set on each bind, because recycled holders
            // keep the values from their previous row.
            holder.selectToggle.setVisibility(mIsInEditMode ? View.VISIBLE : View.GONE);
            boolean isSupportDownload = !mIsInEditMode && mIsShowDownload;
            holder.downloadBtn.setVisibility(isSupportDownload ? View.VISIBLE : View.GONE);
            if (mSelectedList != null && mSelectedList.contains(position)) {
                holder.selectToggle.setSelected(true);
            } else {
                holder.selectToggle.setSelected(false);
            }

            double size = 0;
            String videoSize = "0MB";
            BigDecimal bigDecimal;
            // Example: 2,500,000 bytes divided by 1048576 gives 2.384, which rounds half up to
            // 2.4MB; 512,000 bytes gives 500.0KB, and 512 bytes gives 0.5KB.
            if(data.size >= 1024*1024){
                bigDecimal = new BigDecimal(data.size /1048576f);
                size = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                videoSize = size +  "MB";
            }else{
                bigDecimal = new BigDecimal(data.size /1024f);
                size = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                videoSize = size + "KB";
            }

            // A value of 0 or below means no expiry, and the expiry views are hidden.
            if(data.expireTime > 0){
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(data.expireTime);
                // dvalue is the time left in milliseconds; a past expiry gives a negative value
                // and falls through to the branch that hides the badge.
                long dvalue = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                //show < 1 day for red dot.
                if(dvalue > 0 && dvalue <= 1 * 24 * 60 * 60 * 1000){
                    String time = "< 1" + Utility.getResString(R.string.common_time_one_day);
                    ((NormalViewHolder)viewHolder).expireTime.setVisibility(View.VISIBLE);
                    ((NormalViewHolder)viewHolder).expireTime.setText(time);
                    ((NormalViewHolder)viewHolder).expireRedDot.setVisibility(View.VISIBLE);
                }else if(dvalue > (1 * 24 * 60 * 60 * 1000) && dvalue < (4 * 24 * 60 * 60 * 1000)){
                    // Example: 2.5 days left truncates to 2 and uses the plural day string; 1.5
                    // days truncates to 1 and uses the single-day string. Exactly four days or
                    // more hides the badge.
                    int days = (int)(dvalue / (24 * 60 * 60 * 1000));
                    String time;
                    if (days > 1) {
                        time = days + Utility.getResString(R.string.common_time_day);
                    } else {
                        time = days + Utility.getResString(R.string.common_time_one_day);
                    }

                    ((NormalViewHolder)viewHolder).expireTime.setVisibility(View.VISIBLE);
                    ((NormalViewHolder)viewHolder).expireRedDot.setVisibility(View.VISIBLE);
                    ((NormalViewHolder)viewHolder).expireTime.setText(time);
                }else{
                    ((NormalViewHolder)viewHolder).expireTime.setVisibility(View.GONE);
                    ((NormalViewHolder)viewHolder).expireRedDot.setVisibility(View.GONE);
                }
            } else {
                holder.expireTime.setVisibility(View.GONE);
                holder.expireRedDot.setVisibility(View.GONE);
            }

            /**Listener of download button click, while is not in select mode.
             * When in select mode, there is no download button;*/
            if (isSupportDownload) {
                holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the button is clicked, not when the row is
                        // bound, so a recycled holder reports its current row.
                        int pos = holder.getLayoutPosition();
                        if (mOnDownloadClickListener != null) {
                            mOnDownloadClickListener.onDownloadClick(pos);
                        }
                    }
                });
            }

            holder.videoSizeView.setText(videoSize);
            holder.deviceName.setText(data.deviceName);
            // The snapshot is loaded asynchronously into the reused ImageView with the shared
            // options, which cache it in memory and on disk.
            ImageLoader.getInstance().displayImage(data.url, holder.snap, DISPLAY_IMAGE_OPTION);
        }
    }

    /**
     * Tapping the footer requests the next page, the same way scrolling near the end does.
     */
    private void setLoadMoreClick(View itemView) {
        if (itemView == null) {
            Log.e(getClass().getName(), "(setLoadMoreClick) --- itemView is null");
            return;
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyLoadMoreListener();
            }
        });
    }


    /**
     * Shared entry point for footer taps and the scroll trigger; the footer shows LOADING only if
     * the listener accepts the request.
     */
    private void notifyLoadMoreListener() {
        if (mIsHideFooter) {
            return;
        }

        // Defaults to true, so without a listener the footer still switches to LOADING and stays
        // there until stopLoading or setFooterLoadState is called.
        boolean isShowLoading = true;

        if (mLoadMoreListener != null) {
            isShowLoading = mLoadMoreListener.onLoadMore();
        }

        if (isShowLoading) {
            setFooterLoadState(FOOTER_STATE.LOADING);
        }
    }

    /**
     * A long press outside edit mode turns edit mode on and at once toggles the pressed item, so
     * that item starts out selected.
     */
    private void itemLongClick(final RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean isInEditMode = !mIsInEditMode;
                if (isInEditMode) {
                    setIsInEditMode(true);
                    clickItem(viewHolder);
                }
                // Returns false when already in edit mode, so the press is not consumed there.
                return isInEditMode;
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mModel == null) {
            Log.e(getClass().getName(), "(getItemCount) --- is null");
            return 0;
        }
        // An empty model yields zero rows, with no footer; otherwise there is one extra row for
        // the footer.
        return mModel.size() <= 0 ? 0 : mModel.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last model index is the footer; with a null model, every position
        // is treated as a normal item.
        if (mModel != null && position > (mModel.size() - 1)) {
            return TYPE_FOOT;
        } else {
            if (mModel != null && position == 0 && !TextUtils.isEmpty(mModel.get(position).getDataText())){
                return TYPE_ALL_DAY;
            }else {
                return TYPE_NORMAL;
            }

        }
    }

    /**
     * Assigns the list by reference and does not notify or clear mSelectedList; the caller must
     * trigger a refresh.
     */
    public void setModel(List<CloudVideoItemData> model) {
        mModel = model;
    }

    public List<CloudVideoItemData> getModel() {
        return mModel;
    }

    public void setIsHideFooter(boolean isHideFooter) {
        mIsHideFooter = isHideFooter;
    }

    public void setIsShowDownload(boolean isShowDownload) {
        mIsShowDownload = isShowDownload;
    }

    public void setSpaceItemDecoration(SpaceItemDecoration spaceItemDecoration) {
    }

    /**
     * Works only in edit mode and toggles between all and none. Example: five entries with a
     * whole-day header give four videos; with two selected, the list becomes [1, 2, 3, 4] and the
     * method returns true; the next call clears it and returns false.
     */
    public boolean selectOrCancelAll() {
        boolean isAll = false;
        if (mIsInEditMode) {
            boolean hasOneDay = mModel.size() > 0 && !TextUtils.isEmpty(mModel.get(0).getDataText());
            int videoCount = hasOneDay ? mModel.size() - 1 : mModel.size();

            if (mSelectedList.size() < videoCount) {
                mSelectedList.clear();

                // Starts at 1 when a header exists, so the whole-day entry is never selected.
                for (int index = (hasOneDay ? 1 : 0); index < mModel.size(); index++) {
                    mSelectedList.add(index);

                }
            } else {
                mSelectedList.clear();
            }

            notifyDataSetChanged();

            if (mOnSelectedItemChangeListener != null) {
                mOnSelectedItemChangeListener.onSelectedItemChange(mSelectedList);
            }

            isAll = mSelectedList.size() == videoCount;
        }
        return isAll;
    }


    /**
     * onclick listener
     *
     * @param holder
     */
    @SuppressWarnings("All")
    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem(holder);
            }
        });
    }

    /**
     * The generic click listener hears every click, including ones in edit mode; the play listener
     * hears them only outside edit mode.
     */
    private void clickItem(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClickListener(holder.itemView, position);
        }
        if(mIsInEditMode){
            // The whole-day entry is not selectable, so clicks on it in edit mode only reach the
            // generic listener.
            boolean hasOneDayData = !TextUtils.isEmpty(mModel.get(position).getDataText());
            if(!hasOneDayData && mSelectedList != null){
                if (mSelectedList.contains(position)) {
                    // Removal goes through indexOf, because passing the int position directly
                    // would call List.remove(int) and remove by index instead of by value.
                    mSelectedList.remove(mSelectedList.indexOf(position));
                } else {
                    mSelectedList.add(position);
                }
                notifyDataSetChanged();
                if (mOnSelectedItemChangeListener != null) {
                    mOnSelectedItemChangeListener.onSelectedItemChange(mSelectedList);
                }
            }
        }else{
            if (mOnItemClickPlayListener != null) {
                mOnItemClickPlayListener.onItemClickPlay(holder.itemView, position);
            }
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener onItemLongClickListener) {
        mOnEditModeChangeListener = onItemLongClickListener;
    }

    public void setOnSelectedItemChangeListener(OnSelectedItemChangeListener onSelectedItemChangeListener) {
        mOnSelectedItemChangeListener = onSelectedItemChangeListener;
    }

    public void setOnItemClickPlayListener(OnItemClickPlayListener onItemClickPlayListener) {
        mOnItemClickPlayListener = onItemClickPlayListener;
    }

    public void setOnSelectModeChangeListener(OnSelectModeChangeListener onSelectModeChangeListener) {
        mOnSelectModeChangeListener = onSelectModeChangeListener;
    }

    public void setOnDownloadClickListener(OnDownloadClickListener onDownloadClickListener) {
        mOnDownloadClickListener = onDownloadClickListener;
    }

    /**
     * Returns the live list, not a copy, so the caller's changes affect what is drawn on the next
     * bind.
     */
    public List<Integer> getSelectedList() {
        return mSelectedList;
    }

    /**
     * Does nothing unless the mode actually changes. The select-mode listener is called while the
     * old selection still exists; the edit-mode listener is called after it has been cleared on
     * exit.
     */
    public void setIsInEditMode(boolean isInEditMode) {
        if (mIsInEditMode != isInEditMode) {
            mIsInEditMode = isInEditMode;

            notifyDataSetChanged();

            if (mOnSelectModeChangeListener != null) {
                mOnSelectModeChangeListener.onSelectModeChange(isInEditMode);
            }

            if (!isInEditMode) {
                mSelectedList.clear();
            }

            if (mOnEditModeChangeListener != null) {
                mOnEditModeChangeListener.onEditModeChange(isInEditMode);
            }
        }
    }

    public boolean isInEditMode() {
        return mIsInEditMode;
    }

    /**
     * Footers added to a staggered grid span every column; grid layouts get the same result
     * through the span lookup in onAttachedToRecyclerView.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        int position = holder.getLayoutPosition();
        int viewType = getItemViewType(position);

        if (viewType == TYPE_FOOT) {
            setFullSpan(holder);
        }
    }

    private void setFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Gives the footer the full span count so it fills a whole row, and each other item one
        // column.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_FOOT ? gridManager.getSpanCount() : 1;
                }
            });
        }

        /**开始监听展示更多*/
        startListeningLoadMore(recyclerView, layoutManager);
    }

    /**
     * Requests the next page once the first completely visible position comes within one screenful
     * of the end. The manager passed in is the one present at attach time.
     */
    private void startListeningLoadMore(final RecyclerView recyclerView, final RecyclerView.LayoutManager layoutManager) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Persists between scroll callbacks, because it is a field of the anonymous listener.
            int firstLineBefore = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstLineAfter = -1;
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem;

                // Managers other than linear or grid, such as staggered, return here, so neither
                // the first-visible callback nor scroll paging applies to them.
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    firstLineAfter = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
                    firstLineAfter = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                } else {
                    return;
                }

                // firstLineBefore keeps the value from the previous call, so the listener hears
                // only changes of the first completely visible position.
                if (firstLineBefore != firstLineAfter && mFirstVisibleItemChangedListener != null) {
                    mFirstVisibleItemChangedListener.onFirstVisibleItemChanged(firstLineAfter);
                }
                firstLineBefore = firstLineAfter;

                // The first completely visible position is what the trigger check below compares.
                lastVisibleItem = firstLineAfter;

                // A failed load does not block this check, so scrolling again retries after
                // LOAD_FAILED.
                if (FOOTER_STATE.LOADING == mFooterState || FOOTER_STATE.NO_MORE == mFooterState) {
                    return;
                }

                // Example: 20 videos plus the footer give a total of 21; with 8 child views on
                // screen, loading starts once the first completely visible position reaches 13. A
                // value of -1, meaning no fully visible item, never passes.
                if ((totalItemCount - visibleItemCount) <= lastVisibleItem && totalItemCount > visibleItemCount) {
                    // The request is posted because it ends in notifyDataSetChanged, which
                    // RecyclerView rejects while it is inside a scroll or layout pass.
                    recyclerView.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyLoadMoreListener();
                        }
                    });
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    public void setFirstVisibleItemChangedListener(FirstVisibleItemChangedListener firstVisibleItemChangedListener) {
        mFirstVisibleItemChangedListener = firstVisibleItemChangedListener;
    }

    /**
     * The owner calls this when a page request ends; failure shows the retry text, and the footer
     * stays tappable in both outcomes.
     */
    public void stopLoading(boolean isSuccess) {
        setFooterLoadState(isSuccess ? FOOTER_STATE.MORE : FOOTER_STATE.LOAD_FAILED);
    }

    public void setFooterLoadState(FOOTER_STATE footerState) {
        mFooterState = footerState;
        notifyDataSetChanged();
    }

    public boolean getIsLoadingMore() {
        return mFooterState == FOOTER_STATE.LOADING;
    }

    /**
     * The adapter itself sets only LOADING, MORE and LOAD_FAILED; NO_MORE comes only from a caller
     * through setFooterLoadState, and it stops scroll-triggered loading.
     */
    public enum FOOTER_STATE {
        LOADING, LOAD_FAILED, MORE, NO_MORE
    }


    /**
     * Adds mSpace of top padding to the first mRow adapter positions, which is the first grid row
     * when mRow equals the column count.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration{
            int mSpace;
            int mRow;
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
                // A row count of zero turns the offset off.
                if(mRow != 0){
                    int position = parent.getChildAdapterPosition(view);
                    if(position < mRow){
                        outRect.top = mSpace;
                    }
                }
        }

        public SpaceItemDecoration(int space, int row){
            this.mSpace = space;
            this.mRow = row;
        }
    }

    class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView fileName;
        ImageView snap;
        ImageView selectToggle;
        ImageView downloadBtn;
        TextView videoSizeView;
        TextView deviceName;
        ImageView expireRedDot;
        TextView expireTime;

        public NormalViewHolder(View itemView) {
            super(itemView);

            fileName = (TextView) itemView.findViewById(R.id.file_name);
            snap = (ImageView) itemView.findViewById(R.id.video_snap);
            selectToggle = (ImageView) itemView.findViewById(R.id.toggle);
            videoSizeView = (TextView) itemView.findViewById(R.id.video_size);
            deviceName = (TextView) itemView.findViewById(R.id.device_name);
            downloadBtn = (ImageView) itemView.findViewById(R.id.download_btn);
            expireRedDot = (ImageView)itemView.findViewById(R.id.red_dot_image);
            expireTime = (TextView)itemView.findViewById(R.id.expire_time);
        }
    }

    /**
     * Holds the single text view of the whole-day entry at position 0.
     */
    class OneDayViewHolder extends RecyclerView.ViewHolder {
        TextView time;

        public OneDayViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView loadStateTv;
        LoadingImage loadingImg;

        public FooterViewHolder(View itemView) {
            super(itemView);

            loadStateTv = (TextView) itemView.findViewById(R.id.state_tv);
            loadingImg = (LoadingImage) itemView.findViewById(R.id.loading_img);
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    public interface OnEditModeChangeListener {
        void onEditModeChange(boolean isInEditMode);
    }

    /**
     * The return value decides whether the footer switches to LOADING; returning false leaves the
     * footer as it is.
     */
    public interface LoadMoreListener {
        boolean onLoadMore();
    }

    /**
     * Called only when the value changes, and the value can be -1 when no item is completely
     * visible.
     */
    public interface FirstVisibleItemChangedListener {
        void onFirstVisibleItemChanged(int position);
    }

    /**
     * Receives the adapter's own live list of adapter positions, not a copy.
     */
    public interface OnSelectedItemChangeListener {
        void onSelectedItemChange(List<Integer> selectedList);
    }

    public interface OnItemClickPlayListener    {
        void onItemClickPlay(View view, int position);
    }

    public interface OnSelectModeChangeListener {
        void onSelectModeChange(boolean isSelectMode);
    }

    public interface OnDownloadClickListener {
        void onDownloadClick(int position);
    }


}
