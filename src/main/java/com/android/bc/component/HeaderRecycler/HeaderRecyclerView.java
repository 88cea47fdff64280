/*
 * A RecyclerView that wraps any adapter it is given in AdapterWrapper. The wrapper puts a
 * pull-down header at position 0 and, while hasTip is set, a product-registration tip at position
 * 1, shifting the inner adapter's positions back by 1 or 2. onTouchEvent records the raw Y
 * position and passes drag distances to the IRecyclerHeader while the list is at its top. Downward
 * drags are passed at half speed. On release, the header's own flags decide whether it opens
 * (notifying OnHeaderOpenListener), returns to full height or closes. Data observers are
 * registered on the inner adapter, so its own notify calls update the wrapped list.
 */
package com.android.bc.component.HeaderRecycler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

/**
 * Uses the Adapter wrapping pattern to wrap the original RecyclerView.Adapter
 * and adds a custom header.
 */

public class HeaderRecyclerView extends RecyclerView {
    /**
     * View types are layout resource ids, so an inner adapter view type equal to either id would
     * be treated as a header.
     */
    private static final int NORMAL_HEADER_TYPE = R.layout.item_normal_header;
    private static final int TIP_REGISTER_PRODUCT_TYPE = R.layout.register_product_tip;

    /**
     * When the list is not at its top and the header already shows at least this many pixels, MOVE
     * events only update mLastY and leave the header as it is.
     */
    public static final float SHOW_A_LITTLE_HEADER_WHEN_FLING_TOP = Utility.dip2px(20);

    private boolean hasTip;
    private View.OnClickListener mOnTipDismiss;
    private View.OnClickListener mOnRegister;
    private HeaderBindDelegate headerBindDelegate;

    /**
     * Scroll target after the tip is toggled: the row right after the pull-down header.
     */
    private int headPosition = 1;

    /**
     * -1 means no baseline Y yet; it is reset on any action other than DOWN or MOVE.
     */
    private int mLastY = -1;
    private AdapterWrapper adapterWrapper;
    private Context mContext;
    private IRecyclerHeader mNormalHeader;
    /**
     * The header follows drags only while this is true.
     */
    private boolean isHaveDeviceWithAbility; // judge whether there have device can do setting
    /**
     * When false, ACTION_DOWN returns false and the gesture is not handled.
     */
    private boolean mIsCanScrollVertically = true;

    public HeaderRecyclerView(Context context) {
        this(context, null);
    }

    public HeaderRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();

    }

    private void init() {
        // Installs a default NormalHeader so mNormalHeader is non-null before any other call.
        setHeaderView(null);
        Log.d(getClass().getName(), "fortest NORMAL_HEADER_TYPE(init) --- " + NORMAL_HEADER_TYPE);
    }


    /**
     * The header's container is handed to a view holder when the header row is created, so a
     * header set after that is not shown until that row is created again.
     */
    public void setHeaderView(IRecyclerHeader refreshHeader) {
        if (refreshHeader == null) {
            mNormalHeader = new NormalHeader(mContext);
        } else {
            mNormalHeader = refreshHeader;
        }
    }

    /**
     * Wraps the given adapter so that the header items are added in front of it.
     *
     * @param adapter
     */
    @Override
    public void setAdapter(final Adapter adapter) {
        // getAdapter returns this wrapper from now on (null clears the list). onTouchEvent casts it
        // back to AdapterWrapper, so setAdapter must run before the first touch.
        adapterWrapper = adapter == null ? null : new AdapterWrapper(adapter);
        super.setAdapter(adapterWrapper);
    }

    public void setRefresh(boolean refresh) {
        // Only sets the header's refreshing flag; while it is set, NormalHeader ignores drag moves
        // and moveToOriginalLocation.
        mNormalHeader.setRefreshing(refresh);
    }

    public boolean isRefreshing() {
        return mNormalHeader != null && mNormalHeader.getIsRefreshing();
    }

    /**
     * Show or hidden the header(RegisterProductTip)
     *
     * @param hasTip true-->show
     */
    public void setHasTip(boolean hasTip, View.OnClickListener onTipDismiss, View.OnClickListener onRegister) {
        this.mOnTipDismiss = onTipDismiss;
        this.mOnRegister = onRegister;
        this.hasTip = hasTip;
        if (adapterWrapper != null) {
            // The RecyclerView observes the wrapped adapter (see registerAdapterDataObserver).
            adapterWrapper.adapter.notifyDataSetChanged();
            scrollToPosition(headPosition);
        }
    }

    /**
     * Setting view for the product TIP header
     *
     * @param parent the parent the view is inflated into
     * @return View
     */
    public View setUpTipView(ViewGroup parent) {
        // A missing preference defaults to true, meaning a new user; only a stored false selects
        // the old-user texts.
        boolean isOldUser = !Utility.getBCSharedPreferences(GlobalApplication.getInstance().getApplicationContext())
                .getBoolean("SHARE_IS_SHOW_PRODUCT_REGISTRATION", true);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.register_product_tip, parent, false);
        TextView tvDismiss = view.findViewById(R.id.tv_dismiss);
        TextView tvRegister = view.findViewById(R.id.tv_register);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvTime = view.findViewById(R.id.tv_time);
        tvContent.setText(isOldUser ? R.string.warranty_tip_for_old_user : R.string.sidebar_page_account_register_tip);
        tvTime.setText(isOldUser ? R.string.warranty_bonus_label_for_old_user : R.string.warranty_bonus_label_for_new_user);
        // The listeners are read when the tip view is inflated, so later setHasTip calls change
        // them only for tip views inflated afterwards.
        tvDismiss.setOnClickListener(mOnTipDismiss);
        tvRegister.setOnClickListener(mOnRegister);
        return view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {


        // Sets a baseline when no DOWN was seen by this method, so the first MOVE does not measure
        // from -1.
        if (mLastY == -1) {
            mLastY = (int) e.getRawY();
        }
        boolean isAtTop;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // no touch handling when the list has no items
                Adapter adapter = getAdapter();
                // Counts inner items plus the tip row, so a list whose only row is the tip still
                // accepts touches; the cast needs setAdapter to have been called.
                int itemCount = ((AdapterWrapper) adapter).getItemCountExcludeHeader();
                if (itemCount == 0) {
                    return false;
                }
                if (!mIsCanScrollVertically) {
                    return false;
                }
                mLastY = (int) e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                isAtTop = isScrollToTop();
                IRecyclerHeader recyclerHeader = mNormalHeader;
                if (!isAtTop
                        && mNormalHeader.getVisibleHeight() >= SHOW_A_LITTLE_HEADER_WHEN_FLING_TOP) {
                    mLastY = (int) e.getRawY();
                    break;
                }
                // Example: mLastY 500 and raw Y 530 give 30, halved to 15 for onMove; an upward
                // move of -10 is passed unchanged.
                final float deltaY = e.getRawY() - mLastY;
                int headerIntDeltaY = (int) deltaY;
                if (headerIntDeltaY > 0) {
                    // downward drags move the header at half speed
                    headerIntDeltaY = headerIntDeltaY / 2;
                }
                // A 1-pixel downward move halves to 0 and leaves mLastY unchanged, so small moves
                // add up until the next event gets past zero.
                if (Math.abs(headerIntDeltaY) > 0) {
                    mLastY = (int) e.getRawY();

                    if (isHaveDeviceWithAbility) {
                        recyclerHeader.onMove(headerIntDeltaY);

                    }
                }
                break;
            // Reached for UP, CANCEL and any other action that is neither DOWN nor MOVE.
            default:
                mLastY = -1; // reset
                IRecyclerHeader header = mNormalHeader;
                // If the header is past its opening point, a closed header opens and an open one
                // animates back to full height; otherwise it closes unless it is refreshing.
                if (header.isCanReleaseToOpenHeader()) {
                    if (!header.getIsHeaderOpen()) {
                        header.onHeaderOpen();
                        if (mOnHeaderOpenListener != null) {
                            mOnHeaderOpenListener.onHeaderOpen();
                        }
                    } else {
                        header.moveToOriginalLocation();
                    }

                } else {
                    if (!header.getIsRefreshing()) {
                        header.closeWithAnim();
                    }


                }
                break;
        }
        // The event is always passed on, so normal list scrolling keeps working alongside the
        // header drag.
        return super.onTouchEvent(e);
    }

    /**
     * if scroll to top
     */
    private boolean isScrollToTop() {
        // Layout managers other than LinearLayoutManager (which GridLayoutManager extends) are
        // treated as being at the top.
        boolean isAtTop = true;
        final LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            int firstItemPosition = linearManager.findFirstVisibleItemPosition();
            // Position 0 is the pull-down header, so the list is at its top only while that row is
            // at least partly visible.
            if (firstItemPosition > 0) {
                isAtTop = false;
            }
        }
        return isAtTop;
    }

    public void closeHeaderWithAnim() {

        mNormalHeader.closeWithAnim();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Maps positions as follows: 0 is the pull-down header, 1 is the tip when hasTip is set, and
     * the rest go to the inner adapter at position-1, or position-2 with the tip. Example: with
     * the tip shown, position 4 is inner item 2.
     */
    private class AdapterWrapper extends Adapter {
        Adapter adapter;

        public AdapterWrapper(Adapter adapter) {
            this.adapter = adapter;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == NORMAL_HEADER_TYPE) {
                return new SimpleViewHolder(mNormalHeader.getContainer());
            } else if (viewType == TIP_REGISTER_PRODUCT_TYPE) {
                return new SimpleViewHolder(setUpTipView(parent));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (position == 0 || hasTip && position == 1) {
                //we do nothing if the position is header, for header binding will use the adapterWrapper
                //the same for TIP_REGISTER_PRODUCT_TYPE
            } else {
                final int positionAti = hasTip ? position - 2 : position - 1;
                // Skips binding when the inner adapter has fewer items than the mapped position.
                if (positionAti < adapter.getItemCount()) {
                    adapter.onBindViewHolder(holder, positionAti);
                }
            }


        }

        @Override
        public int getItemCount() {
            return adapter == null ? 0 : (hasTip ? adapter.getItemCount() + 2 : adapter.getItemCount() + 1);
        }

        public int getItemCountExcludeHeader() {

            // The tip row counts as content here, so the touch check in onTouchEvent treats it
            // like an item.
            return (hasTip ? adapter.getItemCount() + 1 : adapter.getItemCount());
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            if (isRefreshHeader(position)) {
                type = NORMAL_HEADER_TYPE;
            } else if (hasTip && position == 1) {
                type = TIP_REGISTER_PRODUCT_TYPE;

            } else {
                int positionAti = hasTip ? position - 2 : position - 1;
                // Example: without the tip, position 3 asks the inner adapter for the type of item
                // 2.
                type = adapter.getItemViewType(positionAti);
            }
            return type;
        }

        /**
         * Reserved for further headers; there are none at the moment.
         */
        public boolean isOtherHeader(int position) {
            return false;
        }

        public boolean isRefreshHeader(int position) {
            return position == 0;
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            // only holders of the wrapped adapter are forwarded
            if (holder instanceof AbsViewHolder) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            adapter.onViewRecycled(holder);
        }

        @Override
        public boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
            return adapter.onFailedToRecycleView(holder);
        }

        @Override
        public void unregisterAdapterDataObserver(@NonNull AdapterDataObserver observer) {
            adapter.unregisterAdapterDataObserver(observer);
        }

        @Override
        public void registerAdapterDataObserver(@NonNull AdapterDataObserver observer) {
            adapter.registerAdapterDataObserver(observer);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            adapter.onAttachedToRecyclerView(recyclerView);

            final LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) manager);
                // Only position 0 spans the whole row; the tip row takes a single cell.
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return (isOtherHeader(position) || isRefreshHeader(position)) ?
                                gridManager.getSpanCount() : 1;
                    }
                });
            }
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            // position 0 is the normal header: reload its data when it is attached
            adapter.onViewAttachedToWindow(holder);
            // Adapter position 0 is the pull-down header, so headerBindDelegate reloads its data
            // each time the header view is attached.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == 0) {
                if (headerBindDelegate != null) {
                    headerBindDelegate.reloadData();
                }
            }
        }

        /**
         * A plain holder for the pull-down header and tip views, which the wrapper does not bind.
         */
        class SimpleViewHolder extends ViewHolder {
            public SimpleViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    public void setHeaderBindDelegate(HeaderBindDelegate headerBindDelegate) {
        this.headerBindDelegate = headerBindDelegate;
    }


    public interface HeaderBindDelegate {
        void reloadData();
    }

    public interface OnHeaderOpenListener {
        void onHeaderOpen();
    }


    /**
     * Called only when a release opens a header that was closed.
     */
    private OnHeaderOpenListener mOnHeaderOpenListener;

    public void setOnHeaderOpenListener(OnHeaderOpenListener l) {
        mOnHeaderOpenListener = l;
    }

    public IRecyclerHeader getNormalHeader() {
        return mNormalHeader;
    }


    public boolean isHaveDeviceWithAbility() {
        return isHaveDeviceWithAbility;
    }

    public void setHaveDeviceWithAbility(boolean haveDeviceWithAbility) {
        isHaveDeviceWithAbility = haveDeviceWithAbility;
    }

    public void setIsCanScrollVertically(boolean isCanScrollVertically) {
        this.mIsCanScrollVertically = isCanScrollVertically;
    }
}
