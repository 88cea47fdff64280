package com.android.bc.album;

/**
 * Told when the album's media query has filled the list, and whether a delete removed the
 * selected files.
 */
public interface AlbumSqlCompleteDelegate {
    void onQueryComplete();

    void onDeleteSuccessfully();

    void onDeleteFail();
}
