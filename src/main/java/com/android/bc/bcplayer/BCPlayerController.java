/*
 * Lays out video cells on a paged OpenGL surface and keeps only the selected page and its
 * neighbours filled with cells. It also carries cell status, selection, touch and PTZ overlay
 * events between the surface, a data source and a delegate. updateCells rebuilds from scratch: it
 * recycles every live cell, then fillPage creates cells for the window of pages around the
 * selected cell, and makeCell pulls each cell's image and indicators from the data source. When
 * the surface reports a new page, the page listener empties pages that left the window and fills
 * those that entered it, while mFilledPages stops a page from being filled or emptied twice. All
 * lookups by cell index go through RecycleBin's live list, so status updates for cells on unfilled
 * pages are skipped without error.
 */
package com.android.bc.bcplayer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.bc.R;
import com.android.bc.bcsurface.BCGLPlayer;
import com.android.bc.bcsurface.Frame;
import com.android.bc.global.GlobalApplication;
import com.android.bc.realplay.PTZ_ACTION;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class BCPlayerController
{
    private static final String TAG = "BCPlayer";
    /**
     * Pixel gap between neighbouring cells in a grid; getCellSize subtracts it (rows - 1) times
     * per axis, and the placement code adds it once per step to the next column or row.
     */
    private static final float CELL_CENTER_GAP = Utility.dip2px(1);
    /**
     * Offset of the first cell from the page's top-left corner; at zero, cells start flush with
     * the page edge.
     */
    private static final float CELL_EDGE_GAP = 0;

    /**
     * Extra pixels added to the 16:9 portrait height that setIsLandscapeOrientation and
     * updateCells assign to the container.
     */
    private static final float PLAYER_APPEND_HEIGHT = Utility.dip2px(10);

    // Root view of this Class
    private ViewGroup mContentView      = null;

    // OpenGL view to render player cells
    private BCGLPlayer mGLPlayer        = null;

    /**
     * Source of the cell count, images and every status flag; only getCellsCount checks it for
     * null, and the update methods dereference it directly.
     */
    private BCPlayerDataSource mPlayerDataSource = null;
    /**
     * Receives page, layout and touch callbacks; every call site checks it for null, so it can be
     * cleared through setPlayerDelegate(null).
     */
    private IBCPlayerDelegate mPlayerDelegate = null;

    // Calling this for cell event delegate
    private BCPlayerCell.TouchDelegate mCellTouchDelegate = null;

    /**
     * Sets the grid: row is used both as the number of rows and the number of columns, and count
     * is the number of cells per page; ONE gives each cell the whole page and no selection
     * highlight.
     */
    private PLAYER_DEF.SCREEN_MODE      mScreenMode         = PLAYER_DEF.SCREEN_MODE.DEFAULT;

    /**
     * Created lazily on the first PTZ action and set back to null after STOP, so the next action
     * after a stop inflates a new overlay.
     */
    private PTZAnimationControl mPTZAnimationControl = null;

    private boolean mIsLandscape = false;

    /**
     * Index of the selected cell across all pages; it stays -1 until selectCellAtIndex accepts a
     * value in range.
     */
    private int mSelectionIndex = -1;
    private RecycleBin mRecycleBin = new RecycleBin();
    /**
     * Page indices that currently hold cells; fillPage and emptyPage test it, so repeated calls
     * for the same page do nothing.
     */
    private ArrayList<Integer> mFilledPages = new ArrayList<>();

    /**
     * The container must be looked up before findViews, which searches inside it for the GL
     * player; setListener then needs that player.
     */
    public BCPlayerController(View contentView, BCPlayerDataSource playerDataSource, IBCPlayerDelegate playerDelegate) {
        mContentView = contentView.findViewById(R.id.player_cells_container);
        mPlayerDataSource = playerDataSource;
        mPlayerDelegate = playerDelegate;

        findViews();
        setListener();
    }

    private void findViews(){
        mGLPlayer = mContentView.findViewById(R.id.opengl_player_root);
        // One touch delegate instance is shared by every cell that makeCell sets up.
        mCellTouchDelegate = new BCPlayerCellTouchDelegate();

        mScreenMode = PLAYER_DEF.SCREEN_MODE.DEFAULT;

        mGLPlayer.setZOrderOnTop(true);
        mGLPlayer.setZOrderMediaOverlay(true);
    }

    private void setListener(){
        mGLPlayer.setOnPageChangeListener(new BCGLPlayer.OnPageChangeListener() {
            // Page shown before this callback, starting at 0; it centres the old three-page window
            // that is compared with the new one.
            int mLastPageIndex = 0;
            @Override
            public void onPageSelected(int pageIndex) {
                Log.d(TAG, "(onPageSelected) --- onPageChanged  " + pageIndex);

                int pagesCount = getPagesCount();
                // Pages within one of the old page but not within one of the new page are emptied,
                // and the reverse are filled; for a move from page 2 to page 3, page 1 is emptied,
                // page 4 is filled, and pages 2 and 3 are left as they are.
                for (int i = 0; i < pagesCount; i++) {
                    if (i >= mLastPageIndex - 1 && i <= mLastPageIndex + 1) {
                        if (i < pageIndex - 1 || i > pageIndex + 1) {
                            emptyPage(i);
                        }
                    }

                    if (i >= pageIndex - 1 && i <= pageIndex + 1) {
                        if (i < mLastPageIndex - 1 || i > mLastPageIndex + 1) {
                            fillPage(i);
                        }
                    }
                }

                // The delegate gets the old and new page index, so this must run before
                // mLastPageIndex is overwritten.
                if (mPlayerDelegate != null) {
                    mPlayerDelegate.onPageChanged(mLastPageIndex, pageIndex);
                }

                mLastPageIndex = pageIndex;
            }

            @Override
            public void onPageScroll() {
                if (mPlayerDelegate != null) {
                    mPlayerDelegate.onPageScroll();
                }
            }

            @Override
            public void onPageScrollDown() {
                if (mPlayerDelegate != null) {
                    mPlayerDelegate.onPlayerScrollDown();
                }
            }
        });

        mGLPlayer.setOnSizeChangeListener(new BCGLPlayer.OnSizeChangeListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Cell frames depend on the surface width and height, so a size change moves every
                // live cell without rebuilding it.
                relayoutPlayerViews();
            }
        });
     }

     /**
      * Hide player
      */
    public void hidePlayer()
    {
        if (mContentView != null) {
            mContentView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Show player
     */
    public void showPlayer()
    {
        if (mContentView != null) {
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Full rebuild through updateCells followed by a render request, so the surface draws the new
     * set of cells.
     */
    public void reloadPlayerViews(){
        updateCells();
        mGLPlayer.requestRender();
    }

    public void setIsLandscapeOrientation(Boolean isLandscape)  {
        mIsLandscape = isLandscape;
        GlobalApplication global = GlobalApplication.getInstance();
        int screenHeight = global.getScreenHeight();
        // Portrait height is 9/16 of the screen width plus the appended height; for a 1080-pixel
        // width the integer part is 1080 * 9 / 16 = 607, to which PLAYER_APPEND_HEIGHT is added
        // before the cast.
        int fixHeight = (int)((global.getScreenWidth()*9)/16+PLAYER_APPEND_HEIGHT);

        mContentView.getLayoutParams().height = !mIsLandscape ? fixHeight : screenHeight;

        // Only existing cells are moved; the page windows and selection are kept.
        relayoutPlayerViews();
    }

    /**
     * Recomputes the frame of every live cell from its index and the current surface size, using
     * the same grid formula as fillPage.
     */
    private void relayoutPlayerViews() {
        int cellsPerPage = getCellsCountPerPage();
        int rowCount = getRowCount();

        Frame.Size cellSize = getCellSize();
        float pageWidth = mGLPlayer.getWidth();
        float pageHeight = mGLPlayer.getHeight();
        float cellWidth = cellSize.width;
        float cellHeight = cellSize.height;

        // Frames are changed between lockContent and unlockContent, as in updateCells, and a
        // render is requested only after unlocking.
        mGLPlayer.lockContent();
        List<BCPlayerCell> cells = mRecycleBin.getAvailableCells();
        for (BCPlayerCell cell : cells) {
            int index = cell.getIndex();
            int pageIndex = index / cellsPerPage;

            if (PLAYER_DEF.SCREEN_MODE.ONE != mScreenMode) {
                // Each page occupies one surface width, offset by pageIndex; if count were 4 and
                // row 2, index 6 lies on page 1 at offset 2, giving col 0 and row 1, so left is
                // pageWidth + CELL_EDGE_GAP and top is cellHeight + CELL_CENTER_GAP +
                // CELL_EDGE_GAP.
                int col = (index - pageIndex * cellsPerPage) % rowCount;
                int row = (index - pageIndex * cellsPerPage) / rowCount;
                float left = pageIndex * pageWidth + (cellWidth + CELL_CENTER_GAP) * col + CELL_EDGE_GAP;
                float top = (cellHeight + CELL_CENTER_GAP) * row + CELL_EDGE_GAP;
                mGLPlayer.setCellFrame(cell, left, top, cellWidth, cellHeight);
            } else {
                // In ONE mode each page holds one cell that covers the whole page.
                mGLPlayer.setCellFrame(cell, pageIndex * pageWidth, 0, pageWidth, pageHeight);
            }
        }
        mGLPlayer.unlockContent();

        mGLPlayer.requestRender();
    }

    /**
     * Recycles all live cells, refills the selected page and its neighbours, reselects the cell
     * and notifies the delegate that the layout changed.
     */
    private void updateCells() {
        GlobalApplication global = GlobalApplication.getInstance();
        int screenHeight = global.getScreenHeight();
        final int fixHeight = (int)((global.getScreenWidth()*9)/16+PLAYER_APPEND_HEIGHT);

        mContentView.getLayoutParams().height = !mIsLandscape ? fixHeight : screenHeight;

        int channelCount = getCellsCount();
        int cellsPerPage = getCellsCountPerPage();
        int pagesCount = getPagesCount();

        int cellIndex = getSelectedCellIndex();
        // An unset or stale selection falls back to cell 0; for example, after a reload that drops
        // the count from 9 to 4, a selection of 7 becomes 0 and page 0 is filled.
        if (cellIndex < 0 || cellIndex >= channelCount) {
            cellIndex = 0;
        }
        int pageIndex = cellIndex / cellsPerPage;

        mGLPlayer.lockContent();
        // The page count is set before any page is filled, so the surface already knows how far it
        // can scroll.
        mGLPlayer.setScrollPageCount(pagesCount);

        List<BCPlayerCell> cells = mRecycleBin.getAvailableCells();
        // Cells are detached from the surface first; recycleAllAvailableCells then clears each one
        // into the scrap stack and empties the live list.
        for (BCPlayerCell cell : cells) {
            cell.removeFromSuper();
        }
        mRecycleBin.recycleAllAvailableCells();

        // Cleared so that fillPage's guard does not skip pages whose cells were just recycled.
        mFilledPages.clear();
        for (int i = 0; i < pagesCount; i++) {
            // Only the selected page and the pages on either side are filled; pages outside that
            // range get cells later through the page listener.
            if (i >= pageIndex - 1 && i <= pageIndex + 1) {
                fillPage(i);
            }
        }
        mGLPlayer.setCurrentPage(pageIndex);
        mGLPlayer.unlockContent();

        // Selection runs after unlocking and moves the surface to the selected page again; on an
        // empty data source it is rejected and the index is left unchanged.
        selectCellAtIndex(cellIndex);
        mGLPlayer.setCurrentPage(getSelectedPageIndex());

        if (mPlayerDelegate != null) {
            mPlayerDelegate.playerLayoutDidChange();
        }
    }

    /**
     * Creates a cell for every slot on the page, including slots past the last channel, so a
     * partly filled page still shows a full grid.
     */
    private void fillPage(int pageIndex) {
        if (!mFilledPages.contains(pageIndex)) {
            mFilledPages.add(pageIndex);
            Log.d(TAG, "(fillPage) --- " + pageIndex);

            int channelCount = getCellsCount();
            int cellsPerPage = getCellsCountPerPage();
            int rowCount = getRowCount();

            Frame.Size cellSize = getCellSize();
            float pageWidth = mGLPlayer.getWidth();
            float pageHeight = mGLPlayer.getHeight();
            float cellWidth = cellSize.width;
            float cellHeight = cellSize.height;

            int startIndex = pageIndex * cellsPerPage;
            // Slot range for the page; with 4 cells per page, page 2 covers indices 8 to 11.
            int lastCount = (pageIndex + 1) * cellsPerPage;

            for (int index = startIndex; index < lastCount; index++) {
                BCPlayerCell cell = makeCell(index);
                if (PLAYER_DEF.SCREEN_MODE.ONE != mScreenMode) {
                    int col = (index - pageIndex * cellsPerPage) % rowCount;
                    int row = (index - pageIndex * cellsPerPage) / rowCount;
                    float left = pageIndex * pageWidth + (cellWidth + CELL_CENTER_GAP) * col + CELL_EDGE_GAP;
                    float top = (cellHeight + CELL_CENTER_GAP) * row + CELL_EDGE_GAP;
                    cell.setFrame(left, top, cellWidth, cellHeight);
                } else {
                    cell.setFrame(pageIndex * pageWidth, 0, pageWidth, pageHeight);
                }
                mGLPlayer.addCell(cell);

                // Slots past the channel count are given the NONE status; with 9 channels, cells
                // 9, 10 and 11 on page 2 are shown empty.
                if (index >= channelCount) {
                    cell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.NONE);
                }
                cell.recoverViewScale();
            }
        }
    }

    /**
     * Reuses a scrap cell when one exists, registers it as live, then loads all of its state from
     * the data source.
     */
    private BCPlayerCell makeCell(int index) {
        BCPlayerCell cell = mRecycleBin.getScrapCell();
        if (cell == null) {
            cell = new BCPlayerCell();
        }
        // The cell must be live and carry its index before the update calls below, because each of
        // them finds the cell through getCellAtIndex.
        mRecycleBin.addAvailableCell(cell);
        cell.setIndex(index);
        // A selection highlight is drawn only in grid modes; in ONE mode every cell is shown
        // unselected.
        cell.setSelected(PLAYER_DEF.SCREEN_MODE.ONE != getScreenMode() && index == mSelectionIndex);
        cell.setTouchDelegate(mCellTouchDelegate);

        updateCellImageData(index);
        updateCellStatus(index);
        updateCellRecordStatus(index);
        updateCellTalkStatus(index);
        updateCellAlarmStatus(index);
        updateCellBolderStatus(index);
        updateCellLowBatteryStatus(index);

        return cell;
    }

    /**
     * Removes the page's live cells from the surface, deselects them and moves them to scrap; an
     * unfilled page is ignored.
     */
    private void emptyPage(int pageIndex) {
        if (mFilledPages.contains(pageIndex)) {
            // The cast selects remove(Object), so the page number is removed by value rather than
            // used as a list position.
            mFilledPages.remove((Integer) pageIndex);
            Log.d(TAG, "(emptyPage) --- " + pageIndex);
            int cellsPerPage = getCellsCountPerPage();

            int startIndex = pageIndex * cellsPerPage;
            int lastCount = (pageIndex + 1) * cellsPerPage;

            for (int index = startIndex; index < lastCount; index++) {
                // A slot can lack a live cell, so a null result is skipped.
                BCPlayerCell cell = mRecycleBin.getAvailableCellWithIndex(index);
                if (cell != null) {
                    cell.removeFromSuper();
                    cell.setSelected(false);
                    mRecycleBin.recycleCell(cell);
                }
            }
        }
    }

    /**
     * how many rows in screen
     * @return rows number
     */
    private int getRowCount() {
        return mScreenMode.row;
    }

    /**
     * how many pages
     * @return pages number
     */
    public int getPagesCount() {
        int channelCount = getCellsCount();
        int cellsPerPage = getCellsCountPerPage();

        // Ceiling division with a floor of one page: 9 channels at 4 per page give 3 pages, 8 give
        // 2, and 0 still give 1, so the surface always has a page.
        return channelCount == 0 ? 1 :
                channelCount % cellsPerPage == 0
                ? channelCount / cellsPerPage
                : channelCount / cellsPerPage + 1;
    }

    /**
     * get selected page index
     * @return page index
     */
    public int getSelectedPageIndex() {
        int cellsPerPage = getCellsCountPerPage();
        return getSelectedCellIndex() / cellsPerPage;
    }


    /**
     * get the cell by index
     * @param index of cell
     * @return cell
     */
    private BCPlayerCell getCellAtIndex(int index) {
        return mRecycleBin.getAvailableCellWithIndex(index);
    }

    /**
     * get current selected cell
     * @return cell
     */
    private BCPlayerCell getSelectedCell() {
        return getCellAtIndex(mSelectionIndex);
    }

    /**
     * get cell count per page for the current screen mode
     * @return cell count
     */
    public int getCellsCountPerPage() {
        return mScreenMode.count;
    }

    /**
     * get cell size
     * @return Frame.Size instance
     */
    private Frame.Size getCellSize() {
        // Divides the surface into a square grid of rows by rows cells, and the same row count
        // sets both width and height.
        float rows = getRowCount();

        float width = mGLPlayer.getWidth();
        float height = mGLPlayer.getHeight();

        // With a width of 1000, two rows and a gap g, each cell is (1000 - g) / 2 wide, because
        // the edge gap is zero.
        width = (width - (rows - 1) * CELL_CENTER_GAP - CELL_EDGE_GAP) / rows;
        height = (height - (rows - 1) * CELL_CENTER_GAP - CELL_EDGE_GAP) / rows;

        return new Frame.Size(width, height);
    }

    /**
     * get cells count that based on the mPlayerDataSource
     * @return cell count
     */
    private int getCellsCount() {
        // A missing data source counts as zero cells, which getPagesCount turns into a single
        // empty page.
        return mPlayerDataSource == null ? 0 : mPlayerDataSource.getCellsCount();
    }

    /**
     * Update all of the cell images and status
     */
    public void updateAllCells()
    {
        // Only cells on filled pages are refreshed; cells on other pages load their data when
        // fillPage creates them.
        List<BCPlayerCell> cells = mRecycleBin.getAvailableCells();
        for (BCPlayerCell cell : cells) {
            int index = cell.getIndex();

            updateCellImageData(index);
            updateCellStatus(index);
            updateCellRecordStatus(index);
            updateCellTalkStatus(index);
            updateCellAlarmStatus(index);
            updateCellBolderStatus(index);
            updateCellLowBatteryStatus(index);
        }
    }

    /**
     * Update the cell image
     * @param index IPC Index
     */
    public void updateCellImageData(int index)
    {
        // Each update method does nothing when the index has no live cell, for example when its
        // page is outside the filled window.
        BCPlayerCell cell = getCellAtIndex(index);
        if (cell != null) {
            cell.setBackgroundImagePath(mPlayerDataSource.getSnapPathAtIndex(index));
            cell.setImageData(mPlayerDataSource.getYUVDataAtIndex(index));
        }
    }

    /**
     * Update the cell status image
     * @param index IPC index
     */
    public void updateCellStatus(int index)
    {
        BCPlayerCell cell = getCellAtIndex(index);
        if (cell != null) {
            cell.updateShowViewByStatus(mPlayerDataSource.getCellStateAtIndex(index), mPlayerDataSource.getIsShowStateString());
            cell.setStateString(mPlayerDataSource.getCellStateStringAtIndex(index));
        }
    }

    /**
     * Update cell record indicator status
     * @param index IPC index
     */
    public void updateCellRecordStatus(int index)
    {
        BCPlayerCell cell = getCellAtIndex(index);
        if (cell != null) {
            cell.updateRecordSignalByRecordStatus(mPlayerDataSource.getIsShowRecordAtIndex(index), mPlayerDataSource.getRecordMillisAtIndex(index));
        }
    }

    /**
     * Update cell talk status indicator
     *
     * @param index IPC index
     */
    public void updateCellTalkStatus(int index)
    {
        BCPlayerCell cell = getCellAtIndex(index);
        if (cell != null) {
            cell.setTalkingImageIsVisible(mPlayerDataSource.getIsShowTalkAtIndex(index));
        }
    }

    /**
     * Values come from the caller rather than the data source, so makeCell and updateAllCells
     * never set this indicator, and a recycled and recreated cell does not keep it.
     */
    public void updateHddErrorStatus(int index, boolean isVisible, boolean isHaveButton, String content)
    {
        BCPlayerCell cell = getCellAtIndex(index);
        if (cell != null) {
            cell.setHddErrorIsVisible(isVisible, isHaveButton, content);
        }
    }

    /**
     * Update cell low battery indicator
     *
     * @param index IPC index
     */
    public void updateCellLowBatteryStatus(int index)
    {
        BCPlayerCell cell = getCellAtIndex(index);
        if (cell != null) {
            cell.setLowBatteryIsVisible(mPlayerDataSource.getIsShowLowBatteryAtIndex(index));
        }
    }

    /**
     * Update cell alarm indicator
     *
     * @param index IPC index
     */
    public void updateCellAlarmStatus(int index)
    {
        BCPlayerCell cell = getCellAtIndex(index);
        if (cell != null) {
            boolean isHaveAlarm = mPlayerDataSource.getIsShowAlarmAtIndex(index);
            boolean isHavePeopleAlarm = mPlayerDataSource.getIsHavePeopleAlarm(index);
            boolean isHaveVehicleAlarm = mPlayerDataSource.getIsHaveVehicleAlarm(index);
            boolean isSupportAi = mPlayerDataSource.getIsSupportAI(index);

            // When AI is supported, later checks override earlier ones, so people beats vehicle
            // and vehicle beats generic; with alarm and vehicle flags set, the status is 2 and
            // only the vehicle icon shows.
            int newAlarmStatus = 0; // 0-no alarm, 1-people, 2-vehicle, 3-alarm(ai+), 4-old alarm(ai-)
            // Without AI support, only the generic alarm flag counts and the people and vehicle
            // flags are ignored.
            if(!isSupportAi){
                if(isHaveAlarm){
                    newAlarmStatus = 4; // old alarm
                }
            }else{
                if(isHaveAlarm){
                    newAlarmStatus = 3;
                }
                if(isHaveVehicleAlarm){
                    newAlarmStatus = 2;
                }
                if (isHavePeopleAlarm) {
                    newAlarmStatus = 1;
                }
            }

            // set alarm icon
            cell.setPeopleAlarmImageIsVisible(newAlarmStatus == 1);
            cell.setVehicleAlarmImageIsVisible(newAlarmStatus == 2);
            cell.setAlarmImageIsVisible(newAlarmStatus == 3);
            cell.setOldAlarmImageIsVisible(newAlarmStatus == 4);
        }
    }

    /**
     * Update cell bolder status if shows or not
     *
     * @param index IPC index
     */
    private void updateCellBolderStatus(int index)
    {
        BCPlayerCell cell = getCellAtIndex(index);
        if (cell != null) {
            // One global flag from the data source decides the border for every cell.
            cell.setBolderVisible(mPlayerDataSource.getIsShowSelectionBolder());
        }
    }

    /**
     * Get selected cell index
     * @return selected cell index
     */
    public int getSelectedCellIndex() {
        return mSelectionIndex;
    }

    /**
     * Set the selected cell index
     * @param selectIndex selected cell index
     */
    public void selectCellAtIndex(int selectIndex)
    {
        // Indices outside 0 to cellsCount - 1 are ignored, leaving the selection and page
        // unchanged.
        int cellsCount = getCellsCount();

        if (selectIndex >= 0 && selectIndex < cellsCount) {
            // Set the last selected state of the cell to false.
            BCPlayerCell lastCell = getSelectedCell();
            int cellsPerPage = getCellsCountPerPage();
            int pageIndex = selectIndex / cellsPerPage;

            // The surface moves to the page of the new cell even when that page has no live cells
            // yet.
            mGLPlayer.setCurrentPage(pageIndex);

            mSelectionIndex = selectIndex;
            BCPlayerCell currentCell = getCellAtIndex(mSelectionIndex);
            // The old cell is deselected before the new one is selected, so selecting the current
            // index again leaves that cell selected.
            if (lastCell != null) {
                lastCell.setSelected(false);
            }

            if (currentCell != null) {
                currentCell.setSelected(PLAYER_DEF.SCREEN_MODE.ONE != getScreenMode());
            }
        }
    }

    /**
     * Get player screen mode
     * @return screen mode
     */
    public PLAYER_DEF.SCREEN_MODE getScreenMode()
    {
        return mScreenMode;
    }

    /**
     * Set player screen mode
     * @param screenMode player screen mode
     */
    public void setScreenMode(PLAYER_DEF.SCREEN_MODE screenMode)
    {
        // Setting the same mode again does nothing; a new mode rebuilds all cells, because cells
        // per page and the grid both change.
        if (mScreenMode != screenMode) {
            mScreenMode = screenMode;
            reloadPlayerViews();

            // Runs after the rebuild so that it acts on the new live cells; the state text is
            // shown only in ONE mode.
            if (PLAYER_DEF.SCREEN_MODE.ONE == mScreenMode) {
                List<BCPlayerCell> cells = mRecycleBin.getAvailableCells();
                for (BCPlayerCell cell : cells) {
                    cell.setStateStringVisible(true);
                }
            } else {
                List<BCPlayerCell> cells = mRecycleBin.getAvailableCells();
                for (BCPlayerCell cell : cells) {
                    cell.setStateStringVisible(false);
                }
            }
        }
    }

    /**
     * Get playerView's content view
     * @return ViewGroup
     */
    public ViewGroup getContentView()
    {
        return mContentView;
    }

    ///////////////////////////////////////////////////////////////
    // PTZ ACTION START
    ///////////////////////////////////////////////////////////////

    /**
     * Show PTZ ACTION Animation
     * @param action PTZ ACTION
     */
    public void showPTZAnimation(PTZ_ACTION action)
    {
        // The overlay is inflated with the application context the first time any PTZ action
        // arrives.
        if (mPTZAnimationControl == null) {
            GlobalApplication globalApplication = GlobalApplication.getInstance();
            mPTZAnimationControl = new PTZAnimationControl(globalApplication.getApplicationContext());
        }

        // STOP removes the overlay from its parent; other actions place it over the selected cell
        // and return without animating when no cell is selected.
        if (PTZ_ACTION.STOP == action) {
            mPTZAnimationControl.unbind();
        } else {
            BCPlayerCell selectedCell = getSelectedCell();
            if (selectedCell == null) return;

            Frame rect = selectedCell.getFrameInRoot();

            // The overlay takes the size and position of the selected cell's frame relative to the
            // player root.
            mPTZAnimationControl.bindToViewGroup(mContentView, rect);
        }

        mPTZAnimationControl.showAnimation(action);

        // Discarding the control after stopping means the next action builds a new overlay with
        // zoom-in backgrounds.
        if (PTZ_ACTION.STOP == action) {
            mPTZAnimationControl = null;
        }
    }

    /**
     * Get player's selected cell x, y, width, height in Window
     *
     * @param rect position of window
     * */
    public void getPlayerSelectedCellRectInWindow(int[] rect) {
        // Leaves the array untouched when it has fewer than four entries or no cell is selected.
        if (rect != null && rect.length >= 4) {
            BCPlayerCell playerCell = getSelectedCell();
            if (playerCell != null) {
            // Get the cell's rect relative to the player root.
                Frame cellRect = playerCell.getFrameInRoot();

            // Offset the cell's rect by the player view's position in the window.
                mGLPlayer.getLocationInWindow(rect);
                // getLocationInWindow filled only the first two entries, so the cell's offset is
                // added to them, while the width and height overwrite the last two.
                rect[0] += cellRect.origin.x;
                rect[1] += cellRect.origin.y;
                rect[2] = (int) cellRect.size.width;
                rect[3] = (int) cellRect.size.height;
            }
        }
    }

    /**
     * Set playerView's delegate
     *
     * @param playerDelegate playerView's delegate
     * */
    public void setPlayerDelegate(IBCPlayerDelegate playerDelegate) {
        mPlayerDelegate = playerDelegate;
    }

    public void setPlayerVisible(int visible) {
        mGLPlayer.setVisibility(visible);
    }

    /**
     * Keeps the cells in use and the scrap cells for reuse
     * */
    private class RecycleBin {
        /**
         * Cells currently placed on filled pages, kept in insertion order by index; every lookup
         * by index scans this list.
         */
        private final ArrayList<BCPlayerCell> mAvailableCells = new ArrayList<>();
        /**
         * Cleared cells waiting for reuse; makeCell takes the most recently recycled one first.
         */
        private final Stack<BCPlayerCell> mScrapCells = new Stack<>();

        public BCPlayerCell getScrapCell() {
            return mScrapCells.empty() ? null : mScrapCells.pop();
        }
        public void addScrapCell(BCPlayerCell cell) {
            // Each cell is cleared on its way to scrap, so makeCell must reload all of its state.
            cell.clear();
            mScrapCells.push(cell);
        }

        public List<BCPlayerCell> getAvailableCells() {
            return mAvailableCells;
        }
        /**
         * Moves every live cell to scrap and leaves the live list empty; it does not detach the
         * cells from the surface, which callers do first.
         */
        public void recycleAllAvailableCells() {
            for (BCPlayerCell bcPlayerCell : mAvailableCells) {
                addScrapCell(bcPlayerCell);
            }
            mAvailableCells.clear();
        }
        // Inserts the cell keeping the list sorted by cell index
        public void addAvailableCell(BCPlayerCell cell) {
            int i = mAvailableCells.size();
            // Finds the first live cell with a larger index, or the end of the list; with indices
            // 3, 5 and 7, a cell with index 6 goes in at position 2.
            for (i = 0; i < mAvailableCells.size(); i++) {
                BCPlayerCell bcPlayerCell = mAvailableCells.get(i);
                if (bcPlayerCell.getIndex() > cell.getIndex()) {
                    break;
                }
            }
            mAvailableCells.add(i, cell);
        }
        public void recycleCell(BCPlayerCell cell) {
            // A cell that is not live is not pushed, so the same cell is never placed in scrap
            // twice by this path.
            if (mAvailableCells.contains(cell)) {
                addScrapCell(cell);
                mAvailableCells.remove(cell);
            }
        }

        /**
         * Linear scan that returns the first live cell with this index, or null when none is live.
         */
        public BCPlayerCell getAvailableCellWithIndex(int index) {
            BCPlayerCell cell = null;
            for (BCPlayerCell playerCell : mAvailableCells) {
                if (index == playerCell.getIndex()) {
                    cell = playerCell;
                    break;
                }
            }
            return cell;
        }
    }

    /**
     * PTZ ACTION Animation Control Class
     * */
    private class PTZAnimationControl {
        private static final String TAG = "PTZAnimationControl";
        private RelativeLayout mPTZPopFrameLayout;
        private FrameLayout mPTZDirUp;
        private FrameLayout mPTZDirDown;
        private FrameLayout mPTZDirLeft;
        private FrameLayout mPTZDirRight;
        private FrameLayout mPTZDirUpLeft;
        private FrameLayout mPTZDirDownLeft;
        private FrameLayout mPTZDirUpRight;
        private FrameLayout mPTZDirDownRight;

        /**
         * The three lists are parallel by position: up, down, left, right, up-left, down-left,
         * up-right, down-right.
         */
        private ArrayList<FrameLayout> mDirectionList;
        private ArrayList<Integer> mDirectionZoomInBGList;
        private ArrayList<Integer> mDirectionZoomOutBGList;

        /**
         * Parent that holds the overlay, or null when it is unbound.
         */
        private ViewGroup mBindedViewGroup; // binded viewgroup's view

        public PTZAnimationControl(Context context){
            findViews(context);
            setListener();
        }

        private void findViews(Context context){
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the overlay gets its layout parameters only when
            // bindToViewGroup adds it.
            mPTZPopFrameLayout = (RelativeLayout)inflater.inflate(R.layout.preview_ptz_direction_pop_frame, null, false);

            mPTZDirUp = mPTZPopFrameLayout.findViewById(R.id.frame_direction_up);
            mPTZDirUpLeft = mPTZPopFrameLayout.findViewById(R.id.frame_direction_upleft);
            mPTZDirLeft = mPTZPopFrameLayout.findViewById(R.id.frame_direction_left);
            mPTZDirDownLeft = mPTZPopFrameLayout.findViewById(R.id.frame_direction_leftdown);
            mPTZDirDown = mPTZPopFrameLayout.findViewById(R.id.frame_direction_down);
            mPTZDirDownRight = mPTZPopFrameLayout.findViewById(R.id.frame_direction_downright);
            mPTZDirRight = mPTZPopFrameLayout.findViewById(R.id.frame_direction_right);
            mPTZDirUpRight = mPTZPopFrameLayout.findViewById(R.id.frame_direction_upright);

            mDirectionZoomInBGList = new ArrayList<>();
            mDirectionZoomInBGList.add(R.drawable.arrow_up_list);
            mDirectionZoomInBGList.add(R.drawable.arrow_down_list);
            mDirectionZoomInBGList.add(R.drawable.arrow_left_list);
            mDirectionZoomInBGList.add(R.drawable.arrow_right_list);
            mDirectionZoomInBGList.add(R.drawable.arrow_left_up_list);
            mDirectionZoomInBGList.add(R.drawable.arrow_left_down_list);
            mDirectionZoomInBGList.add(R.drawable.arrow_right_up_list);
            mDirectionZoomInBGList.add(R.drawable.arrow_right_down_list);

            mDirectionZoomOutBGList = new ArrayList<>();
            // For zooming out, each frame gets the arrow of the opposite direction; the up frame
            // shows the down arrow and the up-left frame shows the down-right arrow.
            mDirectionZoomOutBGList.add(R.drawable.arrow_down_list);
            mDirectionZoomOutBGList.add(R.drawable.arrow_up_list);
            mDirectionZoomOutBGList.add(R.drawable.arrow_right_list);
            mDirectionZoomOutBGList.add(R.drawable.arrow_left_list);
            mDirectionZoomOutBGList.add(R.drawable.arrow_right_down_list);
            mDirectionZoomOutBGList.add(R.drawable.arrow_right_up_list);
            mDirectionZoomOutBGList.add(R.drawable.arrow_left_down_list);
            mDirectionZoomOutBGList.add(R.drawable.arrow_left_up_list);

            mDirectionList = new ArrayList<>();
            // Order must match both background lists, because the setters pair frames and
            // drawables by position.
            mDirectionList.add(mPTZDirUp);
            mDirectionList.add(mPTZDirDown);
            mDirectionList.add(mPTZDirLeft);
            mDirectionList.add(mPTZDirRight);
            mDirectionList.add(mPTZDirUpLeft);
            mDirectionList.add(mPTZDirDownLeft);
            mDirectionList.add(mPTZDirUpRight);
            mDirectionList.add(mPTZDirDownRight);

            setZoomInBg();
        }

        public void setZoomInBg(){

            // The loop length comes from the background list, so it relies on that list and
            // mDirectionList having the same eight entries.
            for (int i = 0, length = mDirectionZoomInBGList.size(); i < length; i++){
                FrameLayout frameItem = mDirectionList.get(i);
                frameItem.setBackgroundResource(mDirectionZoomInBGList.get(i));
            }
        }

        public void setZoomOutBg(){

            for (int i = 0, length = mDirectionZoomOutBGList.size(); i < length; i++){
                FrameLayout frameItem = mDirectionList.get(i);
                frameItem.setBackgroundResource(mDirectionZoomOutBGList.get(i));
            }
        }

        private void setListener(){

        }

        public void bindToViewGroup(ViewGroup viewGroup, Frame rect) {
            // Acts only when the target differs from the current parent and the two are not both
            // null; binding again to the same group ignores the new rect, so the overlay keeps its
            // earlier position.
            if ((mBindedViewGroup == null || !mBindedViewGroup.equals(viewGroup)) && (mBindedViewGroup != null || viewGroup != null)) {
                if (mBindedViewGroup != null) {
                    mBindedViewGroup.removeView(mPTZPopFrameLayout);
                }

                mBindedViewGroup = viewGroup;

                if (mBindedViewGroup != null) {
                    // The overlay is sized to the rect and offset by top and left margins, which
                    // places it over the selected cell.
                    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams((int) rect.size.width, (int) rect.size.height);
                    layoutParam.setMargins((int) rect.origin.x, (int) rect.origin.y, 0, 0);
                    mBindedViewGroup.addView(mPTZPopFrameLayout, layoutParam);
                }
            }
        }

        public void unbind() {
            // With a null group the rect is never read, so passing null is accepted here.
            bindToViewGroup(null, null);
        }

        public void showAnimation(PTZ_ACTION action) {
            FrameLayout showItem = null;
            // Direction actions only choose a frame here; zoom actions animate all frames at once,
            // and STOP or any unlisted action stops every frame.
            switch (action)
            {
                case DIR_UP:
                    showItem = mPTZDirUp;
                    break;
                case DIR_DOWN:
                    showItem = mPTZDirDown;
                    break;
                case DIR_UP_LEFT:
                    showItem = mPTZDirUpLeft;
                    break;
                case DIR_UP_RIGHT:
                    showItem = mPTZDirUpRight;
                    break;
                case DIR_LEFT:
                    showItem = mPTZDirLeft;
                    break;
                case DIR_DOWN_LEFT:
                    showItem = mPTZDirDownLeft;
                    break;
                case DIR_RIGHT:
                    showItem = mPTZDirRight;
                    break;
                case DIR_DOWN_RIGHT:
                    showItem = mPTZDirDownRight;
                    break;

                case ZOOM_IN:
                    zoomInAnimation();
                    break;
                case ZOOM_OUT:
                    zoomOutAnimation();
                    break;
                case STOP:
                    stopAllAnimation();
                    break;

                default:
                    stopAllAnimation();
                    break;
            }

            // For a direction, only the chosen frame is shown and animated, and the other seven
            // are hidden and stopped.
            if (showItem != null) {
                for (int i = 0, length = mDirectionList.size(); i < length; i++) {
                    FrameLayout viewItem = mDirectionList.get(i);
                    // The cast assumes every frame background is an AnimationDrawable; both
                    // background lists are applied to frames before any animation starts.
                    AnimationDrawable viewAnimation = (AnimationDrawable)viewItem.getBackground();
                    if (viewItem.equals(showItem)){
                        viewItem.setVisibility(View.VISIBLE);
                        viewAnimation.start();
                    } else {
                        viewItem.setVisibility(View.INVISIBLE);
                        viewAnimation.stop();
                    }
                }
            }
        }

        private void stopAllAnimation(){
            for (int i = 0, length = mDirectionList.size(); i < length; i++){
                FrameLayout frameItem = mDirectionList.get(i);
                frameItem.setVisibility(View.INVISIBLE);
                AnimationDrawable viewAnimation = (AnimationDrawable)frameItem.getBackground();
                viewAnimation.stop();
            }

            // Restores the zoom-in arrows, so a later direction action after a zoom-out shows each
            // frame's own arrow.
            setZoomInBg();
        }

        private void zoomInAnimation(){
            Log.d(TAG, "(zoomInAnimation) --- ");

            setZoomInBg();

            // start all direction animations
            for (int i = 0, length = mDirectionList.size(); i < length; i++){
                FrameLayout viewItem = mDirectionList.get(i);
                AnimationDrawable viewAnimation = (AnimationDrawable)viewItem.getBackground();
                viewItem.setVisibility(View.VISIBLE);
                viewAnimation.start();
            }
        }

        private void zoomOutAnimation(){
            Log.d(TAG, "(zoomOutAnimation) --- ");

            // The swapped backgrounds are applied before starting, so the animations that run are
            // the opposite arrows.
            setZoomOutBg();

            // start all direction animations
            for (int i = 0, length = mDirectionList.size(); i < length; i++){
                FrameLayout viewItem = mDirectionList.get(i);
                AnimationDrawable viewAnimation = (AnimationDrawable)viewItem.getBackground();
                viewItem.setVisibility(View.VISIBLE);
                viewAnimation.start();
            }
        }
    }

    /**
     * Turns cell touch events into index-based delegate calls; when no delegate is set, every
     * event except zoom acceptance does nothing.
     */
    private class BCPlayerCellTouchDelegate implements BCPlayerCell.TouchDelegate {

        @Override
        public void playerCellDidSingleClick(BCPlayerCell cell) {
            if (mPlayerDelegate != null) {
                int cellIndex = cell.getIndex();
                mPlayerDelegate.playerCellDidSingleClick(cellIndex);
            }
        }

        @Override
        public void playerCellDidDoubleClick(BCPlayerCell cell) {
            // A double tap on a zoomed cell resets its scale instead of reaching the delegate.
            if (cell.isScaled()) {
                cell.recoverViewScale();
            } else if (mPlayerDelegate != null) {
                int cellIndex = cell.getIndex();
                mPlayerDelegate.playerCellDidDoubleClick(cellIndex);
            }
        }

        @Override
        public void playerCellReconnectViewClick(BCPlayerCell cell) {
            if (mPlayerDelegate != null) {
                int cellIndex = cell.getIndex();
                mPlayerDelegate.reconnectViewClick(cellIndex);
            }
        }

        @Override
        public boolean playerCellAcceptElectronicZoomIn(BCPlayerCell cell) {
            // Electronic zoom is allowed only on the selected cell; the delegate decides, and
            // without a delegate it is allowed only in ONE mode.
            boolean result = Boolean.FALSE;
            BCPlayerCell selectedCell = getSelectedCell();
            if (selectedCell != null && selectedCell.equals(cell)) {
                if (mPlayerDelegate != null) {
                    result = mPlayerDelegate.acceptElectronicZoomIn();
                } else {
                    result = PLAYER_DEF.SCREEN_MODE.ONE == mScreenMode;
                }
            }
            return result;
        }

        @Override
        public void playerCellPinchZoomIn() {
            if (mPlayerDelegate != null) {
                mPlayerDelegate.scrollLayoutZoomIn();
            }
        }

        @Override
        public void playerCellPinchZoomOut() {
            if (mPlayerDelegate != null) {
                mPlayerDelegate.scrollLayoutZoomOut();
            }
        }

        @Override
        public void playerCellOnStartElectronicZoomIn() {
            if (mPlayerDelegate != null) {
                mPlayerDelegate.playerCellOnStartElectronicZoomIn();
            }
        }

        @Override
        public void playerCellHddHelpButtonClick() {
            if (mPlayerDelegate != null) {
                mPlayerDelegate.onHddHelpButtonClick();
            }
        }
    }
}
