/*
 * Backs the full-screen viewer with a list of file beans that has no date headers. One constructor
 * copies the file entries out of an album list and converts the tapped album position into a
 * viewer position. The other starts empty and is filled through queryByPath, whose cursor
 * onQueryComplete parses on the calling thread. Deletes go through AlbumUtil and report back
 * through onDeleteComplete, while deleteSelectedItem trims the in-memory list separately. The
 * delegate must be set before any result arrives, because its weak reference is read without a
 * null check.
 */
package com.android.bc.album.bean;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.android.bc.album.AlbumAsyncQueryHandler;
import com.android.bc.album.AlbumSqlCompleteDelegate;
import com.android.bc.album.AlbumUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class PictureViewerBean implements AlbumAsyncQueryHandler.RefreshDelegate {

    private ArrayList<FileInfoBean> mFileInfoList;

    private AlbumUtil mAlbumUtil;
    // 第一个选中的图片在去掉 IndexBean 后的列表中的 position，用来定位 viewpager item
    private int mFirstSelectedPosition;

    private WeakReference<AlbumSqlCompleteDelegate> mWeakAlbumQueryCompleteDelegate;

    public PictureViewerBean(Context context) {
        mFileInfoList = new ArrayList<>();
        mFirstSelectedPosition = 0;
        mAlbumUtil = new AlbumUtil(context, this);
    }

    /**
     * Shares the bean objects with the album list, so selection flags set here are also seen
     * there.
     */
    public PictureViewerBean(ArrayList<FileInfoBean> albumFileBeanList, int firstSelectedPosition, Context context) {

        ArrayList<FileInfoBean> viewerBeanList = new ArrayList<>();
        mFirstSelectedPosition = 0;
        mAlbumUtil = new AlbumUtil(context, this);
        int size = albumFileBeanList.size();
        for (int i = 0; i < size ; i++) {
            if(FileInfoBean.INDEX_BEAN != albumFileBeanList.get(i).getType()) {
                viewerBeanList.add(albumFileBeanList.get(i));
            }
            // Checked after the possible add, so a file position maps to its own index and a
            // header position maps to the last file before it. Example: album [H1, A, B, H2, C]
            // with position 4 (C) gives viewer list [A, B, C] and position 2.
            if (i == firstSelectedPosition) {
                mFirstSelectedPosition = viewerBeanList.size() - 1;
            }
        }
        mFileInfoList = viewerBeanList;
    }

    public void setAlbumQueryCompleteDelegate(AlbumSqlCompleteDelegate delegate) {
        this.mWeakAlbumQueryCompleteDelegate = new WeakReference<>(delegate);
    }

    public void queryByPath(String path) {

        mAlbumUtil.getImageAndVideoByPath(path);
    }

    @Override
    public void onQueryComplete(Cursor cursor) {
        // Cleared even when the cursor is null, but the delegate is told only when a cursor was
        // read.
        mFileInfoList.clear();
        if(cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                long addDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED));
                int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                int mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));

                // DATE_ADDED is in seconds, while Date takes milliseconds.
                Date date = new Date(addDate * 1000);
                FileInfoBean bean = new FileInfoBean(path, displayName, date, id);
                // Types other than video or image keep the default of 0, which equals VIDEO.
                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    bean.setType(FileInfoBean.VIDEO);
                } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    bean.setType(FileInfoBean.IMAGE);
                }
                bean.setDuration(duration);

                mFileInfoList.add(bean);
            }
            cursor.close();
            AlbumSqlCompleteDelegate delegate = mWeakAlbumQueryCompleteDelegate.get();
            if(delegate != null) {
                delegate.onQueryComplete();
            }
        }
    }

    @Override
    public void onDeleteComplete(int result) {
        AlbumSqlCompleteDelegate delegate = mWeakAlbumQueryCompleteDelegate.get();

        if(delegate != null) {
            // A result of 0 means failure. The list is not touched here on either outcome.
            if (result == 0) {
                delegate.onDeleteFail();
            } else {
                delegate.onDeleteSuccessfully();
            }
        }
    }

    public void deleteWithPath(FileInfoBean fileInfoBean) {
        // Flags the bean so that deleteSelectedItem can later take it out of the list.
        fileInfoBean.setIsSelected(true);
        mAlbumUtil.deleteWithPathInDB(fileInfoBean);
    }

    public void deleteSelectedItem(){
        // Removes every flagged bean, not only the one last passed to deleteWithPath.
        Iterator<FileInfoBean> iterator = mFileInfoList.iterator();
        while (iterator.hasNext()) {
            if(iterator.next().isSelected()) {
                iterator.remove();
            }
        }
    }
    public ArrayList<FileInfoBean> getmFileInfoList() {
        return mFileInfoList;
    }

    public void setFileInfoList(ArrayList<FileInfoBean> mFileInfoList) {
        this.mFileInfoList = mFileInfoList;
    }

    /**
     * Index into the header-free list, used to choose the first page the viewer shows.
     */
    public int getFirstSelectedPosition() {
        return mFirstSelectedPosition;
    }

    public void setFirstSelectedPosition(int selectedPosition) {
        this.mFirstSelectedPosition = selectedPosition;
    }
}
