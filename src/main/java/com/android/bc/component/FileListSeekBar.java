/*
 * Shows a day of recorded files two ways at once: a horizontal RecyclerView of file items on top
 * and, drawn beneath it, a 24-hour bar with a coloured segment per file, a shadow strip, hour
 * labels and a marker bitmap at the current time. Scrolling the list moves the current time to the
 * file in the middle of the visible range. Touches, after the superclass handles them, scroll the
 * list to the first file starting after the current time. onMeasure computes the bar geometry and
 * hour spacing that onDraw relies on, and refreshSelectedUI assumes the file list stored by
 * setFilesInfo is non-null.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.bc.R;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.UIHandler;
import com.android.bc.playback.PlaybackFileTableAdapter;
import com.android.bc.util.Utility;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FileListSeekBar extends AbstractSeekBar {

    private static final String TAG = "PlaybackSeekBar";

    private static final int MIN_HEIGHT = (int)Utility.getResDimention(R.dimen.dp_120);

    private static final int ORIENTATION_VERTICAL = 0;
    private float LINE_HEIGHT;
    private float TEXT_HEIGHT;

    private float mTopOfLine;
    private float mBottomOfLine;

    private float mViewWidth;

    private Bitmap mShadowBitmap;
    private Rect mSrcRect;
    private Rect mDestRect;

    private LinearLayoutManager layoutManager;

    private Paint mPaint;

    private float UNDER_SCALE_BASELINE;

    private RecyclerView mRecycler;

    private PlaybackFileTableAdapter mRecyclerAdapter;

    private boolean darkMode;

    private List<RemoteFileInfo> mAdditionalAlarmFiles;

    private SelectedListener mSelectedListener;

    public FileListSeekBar(Context context) {
        super(context);
    }

    public FileListSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(AttributeSet attrs) {

        // ViewGroups skip onDraw by default, so this is needed for the timeline under the list to
        // be painted at all.
        this.setWillNotDraw(false);

        if (attrs != null) {
            TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBarCommon);
            typeArray.recycle();
        }

        // Falls back to the current wall-clock time when no time has been set yet, so the marker
        // always has a position to draw at.
        if (mCurrentTimeInSeconds == -Float.MAX_VALUE || mCurrentDate == null) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            setCurrentTime(c);
        }

        setClickable(true);

        mPaint = new Paint();
        mZoomFactor = 3f;

        addRecyclerView();

        // The source rect covers the whole bitmap, so drawOnShowFrame scales the full icon into
        // mDestRect.
        mShadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playback_timelineicon_small);
        mSrcRect = new Rect();
        mSrcRect.set(0, 0, mShadowBitmap.getWidth(), mShadowBitmap.getHeight());
        mDestRect = new Rect();
        if (Utility.getIsNightMode()) {
            setDarkMode(true);
        }
    }

    private void addRecyclerView() {
        mRecycler = new BounceRecyclerView(getContext());
        mRecycler.addItemDecoration(new SimpleDividerDecoration());
        mRecycler.setItemAnimator(null);
        mRecycler.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRecycler.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycler.setLayoutManager(layoutManager);
        mRecyclerAdapter = new PlaybackFileTableAdapter(mFlies, false);
        mRecycler.setAdapter(mRecyclerAdapter);
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scroll events are ignored while locked or before any files are set, so the
                // current time only follows the list during free scrolling.
                if (mFlies != null && !mLocked) {
                    super.onScrolled(recyclerView, dx, dy);
                    refreshBelowPosition();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        addView(mRecycler);
    }

    public void setPreloadCount(int count) {
        mRecyclerAdapter.setPreloadCount(count);
    }

    /**
     * Each call registers another listener, so it should be called once; the adapter is told
     * whether the list is moving on every state change, with only IDLE counting as not scrolling.
     */
    public void addScrollListener(){
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    mRecyclerAdapter.setIsScrolling(false);
                }else{
                    mRecyclerAdapter.setIsScrolling(true);
                }
            }
        });
    }

    /**
     * Takes the middle of the visible range as the file under the marker, e.g. first 3 and last 7
     * give position 5. With nothing laid out both finders return -1, and the range check then
     * leaves the time unchanged.
     */
    private void refreshBelowPosition() {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        int position = (first + last) / 2;
        if (mFlies != null && position <= mFlies.size() - 1 && position >= 0) {
            RemoteFileInfo remoteFileInfo = mFlies.get(position);
            super.setCurrentTime(remoteFileInfo.getFileStartTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result is returned unchanged; the loop only syncs the list to the time
        // the touch produced.
        boolean b = super.onTouchEvent(event);
        if (mFlies != null) {
            // Picks the first file in list order whose start is after mCurrentDate, or the last
            // file when none is, so the list follows the touched time. indexOf returns the first
            // equal entry if the list holds duplicates.
            for(RemoteFileInfo fileInfo: mFlies) {
                Calendar start = fileInfo.getFileStartTime();
                if (start.compareTo(mCurrentDate) > 0) {
                    mRecycler.scrollToPosition(mFlies.indexOf(fileInfo));
                    return b;
                }
            }
            mRecycler.scrollToPosition(mFlies.size()-1);
        }
        return b;
    }

    @Override
    public void setFilesInfo(List<? extends RemoteFileInfo> fileInfo, List<RemoteFileInfo> remoteFilesOfAlarmInSchedule, Calendar dateToSet) {
        mAdditionalAlarmFiles = remoteFilesOfAlarmInSchedule;
        // dateToSet is cloned, so later changes by the caller do not affect this view, and it must
        // not be null.
        mDateToSet = (Calendar)dateToSet.clone();
        mFlies = fileInfo;
        // Delegates are attached before the adapter loads the data, so cover updates arriving
        // afterwards can already find their adapter positions.
        initFilesDelegate(mFlies);
        refreshBelowPosition();
        mRecyclerAdapter.loadData(mFlies);
        // The listener is replaced on every call; it selects the item first, then reports the
        // item's own selected flag to the listener, if any.
        mRecyclerAdapter.setOnItemClickListener(new BCRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int index) {
                refreshSelectedUI(index);
                if (mSelectedListener != null) {
                    mSelectedListener.onSelect(index, mFlies.get(index).isSelected());
                }
            }
        });
        invalidate();
    }

    private void initFilesDelegate(List<? extends RemoteFileInfo> fileInfoList) {
        // Set Covers Delegate.
        if (fileInfoList == null) {
            return;
        }

        // Each delegate stores the index found by indexOf, so equal entries all map to the first
        // one's position.
        for (RemoteFileInfo f : fileInfoList) {
            f.setFileListSeekPlayBackCoversDelegate(new CoversDelegate(mRecyclerAdapter, fileInfoList.indexOf(f)));
        }
    }

    /**
     * Lets a file ask for its row to be redrawn when its cover changes, holding the adapter only
     * weakly so files kept elsewhere do not keep it alive.
     */
    private static class CoversDelegate implements RemoteFileInfo.PlaybackCoversDelegate {
        private WeakReference<PlaybackFileTableAdapter> mRecyclerAdapter;
        private int mPosition;

        CoversDelegate(PlaybackFileTableAdapter adapter, int position) {
            mRecyclerAdapter = new WeakReference<>(adapter);
            mPosition = position;
        }

        @Override
        public void notifyPlaybackCovers() {
            // The change is posted to the UI handler, so the adapter is notified on that handler's
            // thread whatever thread reported the cover, and skipped if the adapter has already
            // been collected.
            UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerAdapter != null && mRecyclerAdapter.get() != null) {
                        mRecyclerAdapter.get().notifyItemChanged(mPosition);
                    }
                }
            });
        }
    }

    /**
     * Shared by every instance; each selection stamps its file with a strictly larger number than
     * any earlier selection, starting at 101.
     */
    public static AtomicInteger sSequence = new AtomicInteger(100);

    public boolean refreshSelectedUI(int index) {
        boolean succeed = false;
        // Out-of-range indexes, including -1 from a failed indexOf, return false without side
        // effects.
        if (index > -1 && index < mFlies.size()) {
            mFlies.get(index).setSequence(sSequence.addAndGet(1));
            // The payload is passed to the adapter's payload-aware bind for every row, so all rows
            // can update their selection state without a full rebind.
            mRecyclerAdapter.notifyItemRangeChanged(0, mFlies.size(), "onlyRefreshSelect");
            setCurrentTime(mFlies.get(index).getFileStartTime());
            succeed = true;
        }
        return succeed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int calculatedWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        LINE_HEIGHT = Utility.getResDimention(R.dimen.dp_20);
        TEXT_HEIGHT = Utility.getResDimention(R.dimen.dp_11);
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // Under AT_MOST the parent's limit is ignored and a fixed 374dp width is used.
        if (widthMode == MeasureSpec.AT_MOST) {
            calculatedWidth = (int)Utility.getResDimention(R.dimen.dp_374);
        }
        // Stacks, top to bottom: list height, 10dp gap, 20dp bar, 11dp gap, 11dp label text.
        int calculatedHeight = (int) (mRecycler.getMeasuredHeight() + Utility.getResDimention(R.dimen.dp_10) + LINE_HEIGHT + Utility.getResDimention(R.dimen.dp_11) + TEXT_HEIGHT);

        mTopOfLine = mRecycler.getMeasuredHeight() + Utility.getResDimention(R.dimen.dp_10);
        mBottomOfLine = mTopOfLine + LINE_HEIGHT;

        setMeasuredDimension(calculatedWidth, calculatedHeight);

        mViewWidth = getMeasuredWidth();
        // calculateValues must run after mViewWidth is set, because the hour spacing derives from
        // it.
        UNDER_SCALE_BASELINE = Utility.getResDimention(R.dimen.dp_100);

        calculateValues();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw order matters: the marker is drawn last so it sits on top of the bar, shadow and
        // labels.
        Paint p = resetPaint(mPaint);
        drawBackground(canvas, p);
        drawUnderFiles(canvas, p);
        drawUnderScale(canvas, p);
        drawShadow(canvas, p);

        drawOnShowFrame(canvas, p);
    }

    private void drawBackground(Canvas canvas, Paint paint) {

        if (darkMode) {
            canvas.drawColor(0xFF111111);
        }
    }

    private void drawOnShowFrame(Canvas canvas, Paint paint) {
        // Hour h sits at (h + 1) hour margins, matching the labels; e.g. 9:00 (32400 s) with a
        // 20px margin gives x = 9 * 20 + 20 = 200.
        float x = mCurrentTimeInSeconds / 3600 * mHourMargin + 1 * mHourMargin ;
        // The icon is 20dp wide, centred on x, and 26dp tall ending at the bar's bottom edge.
        mDestRect.set((int)(x - Utility.getResDimention(R.dimen.dp_10))
                , (int)(mBottomOfLine - Utility.getResDimention(R.dimen.dp_26))
                , (int)(x + Utility.getResDimention(R.dimen.dp_10))
                , (int)(mBottomOfLine));
        // Near either end the icon is shifted, not cropped, so it stays fully inside the view.
        if (mDestRect.left < 0) {
            mDestRect.set(0, mDestRect.top, mDestRect.width(), mDestRect.bottom);
        } else if (mDestRect.right > mViewWidth) {
            mDestRect.set((int)(mViewWidth - mDestRect.width()), mDestRect.top, (int)(mViewWidth), mDestRect.bottom);
        }
        canvas.drawBitmap(mShadowBitmap, mSrcRect, mDestRect, paint);
    }

    /**
     * The Paint parameter hides the field of the same name; it is the same object passed from
     * onDraw and is reset afterwards so the shader does not leak into later drawing.
     */
    private void drawShadow(Canvas canvas, Paint mPaint) {
        int[] colorsAtMorning = {Color.rgb(193, 194, 194), Color.rgb(229, 230, 230)};
        int[] colorsAtNight = {Color.rgb(0, 0, 0), Color.rgb(0, 0, 0)};
        int[] colors;
        if (Utility.getIsNightMode()) {
            colors = colorsAtNight;
        } else {
            colors = colorsAtMorning;
        }
        // The gradient runs vertically over the 3dp strip just below the bar, using Utility's
        // night-mode flag rather than darkMode.
        LinearGradient shader = new LinearGradient(getMeasuredWidth() / 2, mBottomOfLine, getMeasuredWidth() / 2, mBottomOfLine + Utility.getResDimention(R.dimen.dp_3), colors, null, Shader.TileMode.MIRROR);
        mPaint.setShader(shader);
        canvas.drawRect(8f, mBottomOfLine, mViewWidth - 8, mBottomOfLine + Utility.getResDimention(R.dimen.dp_3), mPaint);
        resetPaint(mPaint);
    }


    @Override
    protected void calculateValues() {
        // Dividing the width into 26 steps leaves one margin on each side of the 24 hours; e.g.
        // 520px gives 20px per hour, with 0:00 at 20 and 24:00 at 500.
        mHourMargin = mViewWidth / 26;
    }

    private Paint resetPaint(Paint p) {
        p.reset();
        p.setAntiAlias(true);
        p.setDither(true);
        // Each draw starts from the same baseline: antialiased, dithered, tint colour, centred
        // 11dp text.
        p.setStrokeWidth(dip2px(1f));
        p.setColor(mTintColor);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(Utility.getResDimention(R.dimen.dp_11));
        return p;
    }

    private void drawUnderFiles(Canvas canvas, Paint p) {

        p.setColor(darkMode ? Color.rgb(34, 34, 34) : Color.WHITE);
        // The bar background is painted first across the full width, and file segments are drawn
        // over it.
        canvas.drawRect(0, mTopOfLine, mViewWidth, mBottomOfLine, p);
        if (mFlies != null) {

            p.setStyle(Paint.Style.FILL);
            for (RemoteFileInfo file : mFlies) {
                drawFileForUnders(canvas, p, file);
            }
            // Extra alarm files are drawn only when a main file list is present.
            if (mAdditionalAlarmFiles != null) {
                for (RemoteFileInfo file : mAdditionalAlarmFiles) {
                    drawFileForUnders(canvas, p, file);
                }
            }
        }
    }

    private void drawFileForUnders(Canvas canvas, Paint p, RemoteFileInfo file) {
        // A fixed blue is used unless a colour provider is set, which then chooses per file.
        int color = 0xff009de1;
        if(mColorCapture != null) {
            color = mColorCapture.getColorByFile(file);
        }
        p.setColor(color);

        Calendar start = file.getFileStartTime();
        Calendar end = file.getFileEndTime();

        float startPosition = getHourX(start);
        float endPosition = getHourX(end);

        // keep very short files visible
        if (endPosition - startPosition < 4) {
            endPosition = startPosition + 4;
        }


        // Segments are clipped to [0, mViewWidth] so files outside the visible hours do not spill
        // past the bar.
        canvas.drawRect(startPosition < 0 ? 0 : startPosition, mTopOfLine, endPosition > mViewWidth ? mViewWidth : endPosition, mBottomOfLine, p);
    }

    private void drawUnderScale(Canvas canvas, Paint p) {
        p.setColor(darkMode ? Color.WHITE : Color.rgb(51, 51, 51));
        DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        Calendar calendar = Calendar.getInstance();

        boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(getContext());
        float x;
        // In 24-hour mode labels 0, 6, 12, 18 and 24 go at margins 1, 7, 13, 19 and 25; otherwise
        // each hour is formatted with the locale's short time format, using a fixed calendar day
        // only as a source of the time.
        if (is24HourFormat) {
            for (int i = 0; i < 25; i+=6) {
                x = (i + 1) * mHourMargin;
                canvas.drawText(i + ":00", x, getMeasuredHeight() - Utility.getResDimention(R.dimen.dp_3), p);
            }
        } else {
            x = 2 * mHourMargin;
            calendar.set(2020, 4, 30, 0, 0);
            canvas.drawText(dateFormat.format(calendar.getTime()), x, getMeasuredHeight() - Utility.getResDimention(R.dimen.dp_3), p);

            x = 7 * mHourMargin;
            calendar.set(2020, 4, 30, 6, 0);
            canvas.drawText(dateFormat.format(calendar.getTime()), x, getMeasuredHeight() - Utility.getResDimention(R.dimen.dp_3), p);

            x = 13 * mHourMargin;
            calendar.set(2020, 4, 30, 12, 0);
            canvas.drawText(dateFormat.format(calendar.getTime()), x, getMeasuredHeight() - Utility.getResDimention(R.dimen.dp_3), p);

            x = 19 * mHourMargin;
            calendar.set(2020, 4, 30, 18, 0);
            canvas.drawText(dateFormat.format(calendar.getTime()), x, getMeasuredHeight() - Utility.getResDimention(R.dimen.dp_3), p);

            x = 24 * mHourMargin;
            // The lenient Calendar turns hour 24 into midnight of the next day, so this label
            // formats as midnight.
            calendar.set(2020, 4, 30, 24, 0);
            canvas.drawText(dateFormat.format(calendar.getTime()), x, getMeasuredHeight() - Utility.getResDimention(R.dimen.dp_3), p);
        }
        Log.d(TAG, "drawUnderScale: getMeasuredHeight() - Utility.getResDimention(R.dimen.dp_3) = " + (getMeasuredHeight() - Utility.getResDimention(R.dimen.dp_3)));
    }


    private float dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 so that a later cast to int rounds to nearest instead of truncating.
        return dpValue * scale + 0.5f;
    }

    public void setSelectedListener(SelectedListener selectedListener) {
        mSelectedListener = selectedListener;
    }

    public boolean setSelectedFile(RemoteFileInfo fileInfo) {
        boolean succeed;
        // A null file counts as success, with nothing selected or moved.
        if (fileInfo == null) {
            succeed = true;
        } else if (mFlies != null) {
            int index = mFlies.indexOf(fileInfo);
            succeed = refreshSelectedUI(index);
            if (succeed) {
                moveToPosition(index);
            } else {
                // When indexOf finds nothing, the first file with equal start and end times is
                // selected instead, so an equivalent object from another source still matches.
                Calendar sTime = fileInfo.getFileStartTime();
                Calendar eTime = fileInfo.getFileEndTime();
                for (int i = 0; i < mFlies.size(); i++) {
                    if (mFlies.get(i).getFileStartTime().compareTo(sTime) == 0 && mFlies.get(i).getFileEndTime().compareTo(eTime) == 0) {
                        succeed = refreshSelectedUI(i);
                        if (succeed) {
                            moveToPosition(i);
                        }
                        break;
                    }
                }
            }
        } else {
            succeed = false;
        }
        return succeed;
    }

    /**
     * With scrollTo true, the list jumps straight to the file instead of using moveToPosition's
     * centring logic, and the time is set to the file's start.
     */
    public boolean setSelectedFile(RemoteFileInfo fileInfo, boolean scrollTo) {
        boolean succeed = true;
        if (!scrollTo) {
            succeed = setSelectedFile(fileInfo);
        } else if (mFlies != null) {
            int index = mFlies.indexOf(fileInfo);
            succeed = refreshSelectedUI(index);
            if (succeed) {
                mRecycler.scrollToPosition(mFlies.indexOf(fileInfo));

                super.setCurrentTime(fileInfo.getFileStartTime());
            }
        } else {
            succeed = false;
        }
        return succeed;
    }

    public void moveToPosition(final int n) {

        // Requests made while the list is animating or scrolling are dropped, not queued.
        if (mRecycler.isAnimating() || mRecycler.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        // Posting runs the move after pending layout, when visible positions and child widths are
        // known.
        mRecycler.post(new Runnable() {
            @Override
            public void run() {
                if (mRecycler.getChildAt(0) == null) {
                    return;
                }
                int firstItem = layoutManager.findFirstVisibleItemPosition();
                int lastItem = layoutManager.findLastVisibleItemPosition();
                // A target strictly inside the visible range is smooth-scrolled to the centre,
                // assuming all items share the first child's width; e.g. first 2, last 8, n 3 and
                // width 100 give movement 200 and a scroll of -200, moving item 3 to the middle
                // slot 5.
                if (n > firstItem && n < lastItem) {
                    int middlePosition = (firstItem + lastItem)/2;
                    int movement = mRecycler.getChildAt(0).getWidth() * (middlePosition - n);
                    mRecycler.smoothScrollBy(-movement,0);
                    setCurrentTime(mFlies.get(n).getFileStartTime());
                } else if (n >= 0 && n < mFlies.size()) {
                    mRecycler.scrollToPosition(n);
                    setCurrentTime(mFlies.get(n).getFileStartTime());
                }
            }
        });
    }

    /**
     * Returns window y-coordinates as {list top, list bottom, list bottom, this view's bottom},
     * that is, the list band followed by the band holding the bar and labels.
     */
    public int[] getGuideRect() {
        int[] positionRecycler = new int[2];
        mRecycler.getLocationInWindow(positionRecycler);
        int[] position = new int[2];
        this.getLocationInWindow(position);
        int recyclerY = positionRecycler[1];
        return new int[]{recyclerY, mRecycler.getHeight() + recyclerY, mRecycler.getHeight() + recyclerY, position[1] + getMeasuredHeight()};
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public void refreshList() {
        mRecyclerAdapter.notifyDataSetChanged();
    }

    public interface SelectedListener {
        void onSelect(int index, boolean isSelected);
    }

    public class SimpleDividerDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item gets a 4dp gap on its right and none elsewhere.
            outRect.right = (int) Utility.getResDimention(R.dimen.dp_4);
        }
    }

    /**
     * Without a listener nothing happens, not even the move; the listener is told the item is
     * unselected before the list moves to it.
     */
    public void makeItemClicked(int n) {
        if(mSelectedListener != null) {
            mSelectedListener.onSelect(n, false);
            moveToPosition(n);
        }
    }

    public List<RemoteFileInfo> getAdditionalAlarmFiles() {
        return mAdditionalAlarmFiles;
    }
}
