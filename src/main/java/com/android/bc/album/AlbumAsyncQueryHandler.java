package com.android.bc.album;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Runs the album's MediaStore queries and deletes off the main thread and hands the results to
 * the refresh delegate.
 */
public class AlbumAsyncQueryHandler extends AsyncQueryHandler {

    /**
     * Receives the cursor of a finished query (to be closed by the receiver) and the row count of
     * a finished delete.
     */
    public interface RefreshDelegate {
        void onQueryComplete(Cursor cursor);

        void onDeleteComplete(int result);
    }

    private RefreshDelegate mRefreshDelegate;

    public AlbumAsyncQueryHandler(ContentResolver contentResolver) {
        super(contentResolver);
    }

    public void setRefreshDelegate(RefreshDelegate refreshDelegate) {
        mRefreshDelegate = refreshDelegate;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (null != mRefreshDelegate) {
            mRefreshDelegate.onQueryComplete(cursor);
        } else if (null != cursor) {
            cursor.close();
        }
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        if (null != mRefreshDelegate) {
            mRefreshDelegate.onDeleteComplete(result);
        }
    }
}
