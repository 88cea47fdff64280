/*
 * Binds one device card: a title, an RF/alarm button, a settings button, and a horizontal inner
 * RecyclerView of camera cards with a page indicator such as "2/3". A full bind runs initData and
 * then initEvents. setRecycleView builds the card list on a clone of the item. It adds a default
 * card when a non-base device has no cameras and an extra add-camera card for a base device. The
 * layout manager, decoration, adapter and scroll listener are created once per holder and reused
 * on later binds. Payload binds update only the title, the RF state or a single camera card
 * through the adapter, and the scroll listener shares cameraCount with setRecycleView to keep the
 * indicator in step.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.BCItemDecor;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.AddCameraItem;
import com.android.bc.deviceList.bean.CameraItem;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * DeviceItem type view holder， include RecyclerView.
 */
public class DeviceItemHolder extends AbsViewHolder<DeviceItem> implements AnimateHolder {

    @SuppressWarnings("unused")
    private static final String TAG = "DeviceItemHolder";

    private View header;

    private TextView title;
    private TextView pageIndicate;
    private RecyclerView recycleView;

    private Button configBtn;
    private Button alarmBtn;
    /**
     * Marker for the needMarkExist flag; it is hidden with INVISIBLE rather than GONE, so it keeps
     * its space in the layout.
     */
    private View mLlMarlExist;

    /**
     * RecyclerView manager
     */
    private LinearLayoutManager layoutManager;
    /**
     * RecyclerView adapter
     */
    private BCRecyclerAdapter adapter;
    /**
     * RecyclerView ScrollListener
     */
    private ScrollListener scrollListener;
    /**
     * RecyclerView ItemDecoration
     */
    private BCItemDecor bcItemDecor;

    /**
     * Number of real camera cards, excluding the default card and the add camera card
     */
    int cameraCount;

    /**
     * Looks up the child views once; the inner RecyclerView's manager, decoration and adapter are
     * created lazily on the first bind instead.
     */
    public DeviceItemHolder(View itemView) {
        super(itemView);
        initView();
    }

    /**
     * Full bind: draws the item, then attaches click listeners that capture this DeviceItem, so
     * each rebind replaces the listeners of the previously bound item.
     */
    @Override
    public void bindViewData(DeviceItem data) {
        initData(data);
        initEvents(data);
    }

    /**
     * Bind the data to the holder view with the payload.
     *
     * @param data DeviceItem data
     * @param payload Payload contains the wrapped payload.ChannelSortedIndex
     */
    @Override
    public void bindViewData(DeviceItem data, Payload payload) {

        // An index at or beyond data.cameras.size() is dropped, and so is any child update that
        // arrives before the first full bind has created the adapter; only the negative-index path
        // recycles the payload here.
        if (payload.getChannelSortedIndex() < 0) {
            // 1. If the return value of Payload::getChannelSortedIndex() is negative
            // then this request is updating the whole DeviceItem itself.

            switch (payload.getViewType()) {

                case Payload.TITLE:

                // Update device nickname name.
                title.setText(data.title);
                break;

                case Payload.CONNECT_STATUS:

                // A connection change redraws everything through the full bind, which rebuilds the
                // camera list and re-attaches the listeners.
                bindViewData(data);
                break;

                case Payload.RF:
                setRfStatus(data.rfStatus);
                break;

                default:
                break;
            }

            // Recycle the payload since no one else will read them.
            payload.recycleUnchecked();

        } else if (payload.getChannelSortedIndex() < data.cameras.size() && adapter != null) {
            // 2. If the return value of Payload::getChannelSortedIndex() is not negative
            // then this request is updating the DeviceItem's child/item.
            // In this case, call adapter to set the corresponding position's item's payload.

            adapter.setItem(payload.getChannelSortedIndex(), data.cameras.get(payload.getChannelSortedIndex()), payload);
        }
    }

    @Override
    public void onViewDetachedFromWindow(DeviceItem data) {
        // RecyclerView's items itself will call the onViewDetachedFromWindow of their holder.
    }

    /**
     * A null title leaves the text from the previous bind in place. setRfStatus runs before the
     * final alarm button line, so that line decides visibility from alarmType and setRfStatus
     * contributes only its background; a payload RF update, by contrast, sets visibility from
     * rfStatus alone.
     */
    private void initData(DeviceItem data) {

        //init exist mark
        mLlMarlExist.setVisibility(data.needMarkExist ? View.VISIBLE : View.INVISIBLE);

        // title
        if (data.title != null) {
            title.setText(data.title);
        }

        // RF status
        setRfStatus(data.rfStatus);

        // RecyclerView
        setRecycleView(data);

        // RF button
        alarmBtn.setVisibility(data.alarmType == DeviceItem.ALARM_STATUS_NOT_SUPPORT ? View.GONE : View.VISIBLE);
    }

    private void setRecycleView(final DeviceItem items) {
        // Works on a clone of the item; the default card's listeners capture this clone, not the
        // original passed in.
        final DeviceItem data = (DeviceItem) items.clone();
        // RecyclerView
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(Utility.getApplicationContext());
            // set RecyclerView Horizontal orientation
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recycleView.setLayoutManager(layoutManager);
        }

        // Guarded so that a rebind does not add a second decoration to the same RecyclerView,
        // which would apply it twice.
        if (bcItemDecor == null) {
            bcItemDecor = new BCItemDecor(2, BCItemDecor.TYPE_HORIZONTAL);
            recycleView.addItemDecoration(bcItemDecor);
        }

        // A null list is treated as empty, which leads to the default card or only the add-camera
        // card.
        if (data.cameras == null) {
            data.cameras = new ArrayList<>();
        }

        boolean isDefaultBaseCard = false;

        // An empty list means there are no real cameras. A non-base device with none gets one
        // default card whose callbacks all report position 0, while a base device gets no default
        // card, only the add-camera card below.
        if (data.cameras.size() == 0) {
            isDefaultBaseCard = true;

            // If there is no camera and this is not a base device, add a default camera card to it.
            if (!data.isBase) {

                CameraItem defaultCameraItem = CameraItem.getDefaultInstance();
                defaultCameraItem.setListener(new CameraItem.EventListener() {
                    @Override
                    public void onSettingClick(View view) {
                        data.getEventListener().onCameraSettingClick(view, 0);
                    }

                    @Override
                    public void onPlayBtnClick(View view) {
                        data.getEventListener().onCameraPlayButtonClick(view, 0);
                    }

                    @Override
                    public void onPirButtonClick(View view) {
                        data.getEventListener().onCameraPirButtonClick(view, 0);
                    }

                    @Override
                    public void onEditNameClick(View view) {
                        data.getEventListener().onCameraEditNameClick(view, 0);
                    }
                });
                data.cameras.add(defaultCameraItem);

            }
        }

        // Counts only real cameras. A non-base device with no cameras has 1 card but a cameraCount
        // of 0, so the indicator is hidden; a base device with 3 cameras has 4 cards and a
        // cameraCount of 3.
        cameraCount = isDefaultBaseCard ? 0 : data.cameras.size();

        if (data.isBase) {
            //If is base device, create a extra CameraItem as "Add Camera Card"
            String addCameraCardPlaceHolderStr =
                String.format(Utility.getResString(R.string.devices_page_add_camera_to_base_tip), "Base");
            // Appended last, so indices 0 to cameras.size()-1 still match the camera positions
            // that payload updates address.
            data.cameras.add(new AddCameraItem(data.getAddCameraListener(), addCameraCardPlaceHolderStr));
        }

        // A reused adapter stays attached to the RecyclerView and only has its data swapped.
        if (adapter != null) {
            adapter.loadData(data.cameras);
        } else {
            adapter = new BCRecyclerAdapter(data.cameras);
            recycleView.setAdapter(adapter);
        }

        // page indicate
        int index = getCurrentIndex(cameraCount);
        setPageIndicate(index, cameraCount);

        // Added once; afterwards every scroll recomputes the indicator from cameraCount, which
        // each bind refreshes.
        if (scrollListener == null) {
            scrollListener = new ScrollListener();
            recycleView.addOnScrollListener(scrollListener);
        }
    }

    private void setPageIndicate(int index, int count) {
        // With no real cameras the indicator becomes INVISIBLE, and its old text is left as it
        // was.
        pageIndicate.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);

        if (count != 0) {
            // Builds text such as "2/3": the index is colored rgb(0, 174, 213), and the "/count"
            // part appended after it keeps the view's default color.
            SpannableString ss = new SpannableString(index + "");

            ss.setSpan(new ForegroundColorSpan(Color.rgb(0, 174, 213)),
                           0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            pageIndicate.setText(ss);
            pageIndicate.append("/" + count);
        }
    }

    /**
     * Returns a 1-based index of the card judged to be in view, or 0 when no child is laid out. If
     * the first visible card's right edge passes the screen middle, that card is current (position
     * + 1); otherwise the next card is (position + 2). For example, with a 1080 px screen the
     * middle is 540, and a first visible position of 1 with a right edge at 400 gives 3. The
     * middle comes from the screen width, not from the RecyclerView's width.
     */
    private int getCurrentIndex(int count) {
        int index = 0;
        int middle = GlobalApplication.getInstance().getScreenWidth() / 2;
        int position = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(position);
        if (view != null) {
            if (view.getRight() > middle) {
                index = position + 1;
            } else {
                index = position + 2;
            }
            // Clamps to the real cameras: for a base device with 3 cameras, scrolling to the
            // add-camera card at position 3 can yield 4, which is shown as 3/3.
            if (index > count) {
                index = count;
            } else if (count == 0) {
                index = 0;
            }
        }
        return index;
    }

    /**
     * A status other than NOT_SUPPORT that matches no case shows the button but keeps whatever
     * background it had before.
     */
    private void setRfStatus(int rfStatus) {
        if (rfStatus == DeviceItem.RF_STATUS_NOT_SUPPORT) {
            alarmBtn.setVisibility(View.GONE);
        } else {
            alarmBtn.setVisibility(View.VISIBLE);
            switch (rfStatus) {
                case DeviceItem.RF_STATUS_SLEEP:
                alarmBtn.setBackgroundResource(R.drawable.rf_close);
                break;
                case DeviceItem.RF_STATUS_HOME:
                alarmBtn.setBackgroundResource(R.drawable.rf_home);
                break;
                case DeviceItem.RF_STATUS_ARM:
                alarmBtn.setBackgroundResource(R.drawable.rf_out);
                break;
                default:
                break;
            }
        }
    }

    /**
     * The listeners capture this bind's item, so events go to that item's event listener and RF
     * listener.
     */
    private void initEvents(final DeviceItem data) {
        configBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                data.getEventListener().onDeviceSettingClick(view);
            }
        });
        alarmBtn.setOnClickListener(data.getRfButtonListener());
        // The empty listener still makes the header clickable, so taps on it are consumed there
        // and do nothing.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void initView() {
        header = getView(R.id.rv_header);
        recycleView = (RecyclerView) getView(R.id.camera_list);
        title = (TextView) getView(R.id.recycle_item_title);
        pageIndicate = (TextView) getView(R.id.page_indicate);
        configBtn = (Button) getView(R.id.recycle_item_config);
        alarmBtn = (Button) getView(R.id.recycle_item_alarm);
        mLlMarlExist = getView(R.id.ll_exist);
    }

    /**
     * Stops animations only on camera cards currently attached as children. Each of their holders
     * must implement AnimateHolder or the cast throws ClassCastException; a null holder is
     * skipped.
     */
    @Override
    public void endAnimation() {
        RecyclerView.LayoutManager layoutManager = recycleView.getLayoutManager();

        for (int i = 0; i < layoutManager.getChildCount(); ++i) {
            View child = layoutManager.getChildAt(i);
            AnimateHolder animateHolder = (AnimateHolder) recycleView.findContainingViewHolder(child);

            if (animateHolder != null) {
                animateHolder.endAnimation();
            }
        }
    }


    /**
     * Pauses the shared ImageLoader while the list is dragged or settling and resumes it when
     * scrolling comes to rest, so image loading waits until movement stops.
     */
    private class RycScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // when scroll end, resume all image load.
                    ImageLoader.getInstance().resume();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    // when scroll dragging or settling, pause all image load.
                    ImageLoader.getInstance().pause();
                    break;
                default:

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }
    }

    /**
     * Attached in setRecycleView; on every scroll step it recomputes the current index from
     * cameraCount and redraws the indicator.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int index = getCurrentIndex(cameraCount);
            setPageIndicate(index, cameraCount);
        }
    }
}
