package com.android.bc.bcplayer;

/**
 * Receives player gestures by cell index rather than by cell object, plus page and layout changes.
 */
public interface IBCPlayerDelegate {

    void playerCellDidSingleClick(int index);

    void playerCellDidDoubleClick(int index);

    boolean acceptElectronicZoomIn();

    void scrollLayoutZoomIn();

    void scrollLayoutZoomOut();

    void playerCellOnStartElectronicZoomIn();

    void onPageChanged(int currentPage, int allPage);

    void onPageScroll();

    void onPlayerScrollDown();

    void reconnectViewClick(int index);

    void onHddHelpButtonClick();

    /**
     * to notify the player change, i.e. the player layout has be changed by others.
     */
    void playerLayoutDidChange();
}
