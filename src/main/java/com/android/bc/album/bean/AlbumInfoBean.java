/*
 * Loads image and video records into one list for the album grid and tracks selection state over
 * it. queryImageAndVideo clears the list and asks AlbumUtil for a query. onQueryComplete parses
 * the cursor on a worker thread, then on the main thread appends the files, records the file count
 * and inserts a date header (INDEX_BEAN) before the first file of each day. Deletes come back
 * through onDeleteComplete or deleteItem, which drop files and then any headers left without
 * files. setAlbumQueryCompleteDelegate must be called before any result arrives, since the weak
 * reference is read without a null check.
 */
package com.android.bc.album.bean;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.android.bc.album.AlbumAsyncQueryHandler;
import com.android.bc.album.AlbumSqlCompleteDelegate;
import com.android.bc.album.AlbumUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class AlbumInfoBean implements AlbumAsyncQueryHandler.RefreshDelegate {

    private static final String TAG = "tag";

    /**
     * Mixes file beans with INDEX_BEAN date headers. Headers are not counted in mFileCount or
     * mSelectedFileCount.
     */
    private ArrayList<FileInfoBean> mFileInfoList;

    // 编辑模式
    private boolean mIsSelectMode = false;

    // 已选择的图片数量
    private int mSelectedFileCount;

    // 图片总数
    private int mFileCount;

    private AlbumUtil mAlbumUtil;

    private WeakReference<AlbumSqlCompleteDelegate> mWeakAlbumQueryCompleteDelegate;

    public AlbumInfoBean(Context context) {
        mFileInfoList = new ArrayList<>();
        mSelectedFileCount = 0;
        mAlbumUtil = new AlbumUtil(context, this);
    }

    public void selectAllPicture() {
        for (FileInfoBean bean: mFileInfoList) {
            if(FileInfoBean.INDEX_BEAN != bean.getType()) {
                bean.setIsSelected(true);
            }
        }
        // Both counts cover files only, so after this call isSelectAllFile returns true.
        mSelectedFileCount = mFileCount;
    }

    public void selectNonePicture() {
        for (FileInfoBean bean: mFileInfoList) {
            bean.setIsSelected(false);
        }
        mSelectedFileCount = 0;
    }

    public void queryImageAndVideo() {
        // The list is cleared now and refilled only once the query result reaches the main thread,
        // so it stays empty until then.
        mFileInfoList.clear();
        mAlbumUtil.getImageAndVideo();
    }

    @Override
    public void onQueryComplete(final Cursor cursor) {
        // With a null cursor nothing is posted and the delegate is not told.
        if(cursor != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reading and closing the cursor happen off the main thread. The list itself
                    // is changed only in the posted runnable, on the main thread.
                    final ArrayList<FileInfoBean> fileInfoList = getDataFromCursor(cursor);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mFileInfoList.addAll(fileInfoList);
                            // Set before the headers are inserted, so the count covers files only.
                            mFileCount = mFileInfoList.size();
                            addDateIndexBean(mFileInfoList);
                            AlbumSqlCompleteDelegate delegate = mWeakAlbumQueryCompleteDelegate.get();
                            if (delegate != null) {
                                delegate.onQueryComplete();
                            }
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * 在每个日期的第一项前添加 IndexBean
     */
    private void addDateIndexBean(ArrayList<FileInfoBean> infoBeanArrayList) {
        // An empty list returns early, so an album with no files gets no header.
        if(null == infoBeanArrayList || 0 == infoBeanArrayList.size()) {
            return;
        }

        // 添加第一项
        FileInfoBean indexBean = new FileInfoBean(FileInfoBean.INDEX_BEAN,
                infoBeanArrayList.get(0).getAddDate());
        // Relies on the list being ordered by date, because a header is added only where two
        // neighbours fall on different days.
        infoBeanArrayList.add(0, indexBean);

        int size = infoBeanArrayList.size();
        int index = 1;
        // Example: [A(day1), B(day1), C(day2)] becomes [H, A, B, C] with size 4. At index 1, A and
        // B share a day, so index becomes 2. At index 2, B and C differ, so H2 goes in at 3, size
        // becomes 5 and index jumps to 4. The loop then ends with [H, A, B, H2, C].
        while (index < size - 1) {
            // 每一项与其后面一项比较
            if(!isSameDate(infoBeanArrayList.get(index).getAddDate(),
                    infoBeanArrayList.get(index + 1 ).getAddDate())) {
                indexBean = new FileInfoBean(FileInfoBean.INDEX_BEAN,
                        infoBeanArrayList.get(index + 1).getAddDate());
                infoBeanArrayList.add(index + 1, indexBean);
                // Size grows with the insert, and index also skips past the new header so it is
                // never compared as a file.
                size++;
                // 添加一个后还需要跳过一个
                index++;
            }
            index++;
        }
    }

    private boolean isSameDate(Date date1, Date date2) {
        // Compares year, month and day of month in the default calendar and time zone, so two
        // times on the same local day match whatever their hour.
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        calendar1.setTime(date1);
        calendar2.setTime(date2);
        Log.d(TAG, "isSameDate: " + calendar1.get(Calendar.YEAR)
                + calendar1.get(Calendar.MONTH)
                + calendar1.get(Calendar.DAY_OF_MONTH)
                + " " + calendar2.get(Calendar.YEAR)
                + calendar2.get(Calendar.MONTH)
                + calendar2.get(Calendar.DAY_OF_MONTH));
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
                && calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 从查询结果中读取文件信息，读取完后关闭 cursor
     */
    private ArrayList<FileInfoBean> getDataFromCursor(Cursor cursor) {
        ArrayList<FileInfoBean> fileInfoList = new ArrayList<FileInfoBean>();
        // Reads every row, looking up each column index again on every row.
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
            // A media type other than video or image leaves the type at its default of 0, which
            // equals VIDEO.
            if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                bean.setType(FileInfoBean.VIDEO);
            } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                bean.setType(FileInfoBean.IMAGE);
            }
            bean.setDuration(duration);

            fileInfoList.add(bean);
            Log.d(TAG, "onQueryComplete: path = " +  path + " displayName = " + displayName
                    + " addDate = " + addDate + " duration = " + duration);
        }
        // Closed here, so the cursor cannot be read again afterwards.
        cursor.close();
        return fileInfoList;
    }

    public void setAlbumQueryCompleteDelegate(AlbumSqlCompleteDelegate delegate) {
        this.mWeakAlbumQueryCompleteDelegate = new WeakReference<>(delegate);
    }

    public void deleteSelectedPicture() {
        mAlbumUtil.deleteSelectedPictureInDb(this);
    }

    public void deleteItem(FileInfoBean bean) {
        // If the delegate has already been collected, nothing is removed from the list.
        final AlbumSqlCompleteDelegate delegate = mWeakAlbumQueryCompleteDelegate.get();
        if (delegate != null) {
            Log.d(TAG, "onDeleteComplete:  success");
            Iterator<FileInfoBean> iterator = mFileInfoList.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next().getId();
                // Removes every entry whose id matches, so duplicates of one id all go and
                // mFileCount drops once for each. Headers have no id and are skipped.
                if(id != null && id.equals(bean.getId())){
                    iterator.remove();
                    mFileCount--;
                }
            }
            int size = mFileInfoList.size();
            // 只剩下一个 IndexBean 也删除
            if(1 == size) {
                mFileInfoList.remove(0);
            } else if(1 < size) {
                // Two headers side by side mean the first has lost all its files. It is removed
                // and i steps back so the same slot is checked again. Example: deleting A from
                // [H1, A, H2, B] leaves [H1, H2, B], and H1 goes, giving [H2, B].
                for (int i = 0 ; i < size - 1 ; i++) {
                    if(FileInfoBean.INDEX_BEAN == mFileInfoList.get(i).getType()
                            && FileInfoBean.INDEX_BEAN == mFileInfoList.get(i + 1).getType()) {
                        mFileInfoList.remove(i);
                        size--;
                        i--;
                    }
                }
            }
            // A header at the end has no files after it. Example: deleting B from [H1, A, H2, B]
            // leaves [H1, A, H2], and H2 is dropped.
            if (!mFileInfoList.isEmpty() && FileInfoBean.INDEX_BEAN
                    == mFileInfoList.get(mFileInfoList.size() - 1).getType()) {
                mFileInfoList.remove(mFileInfoList.size() - 1);
            }
            delegate.onDeleteSuccessfully();
        }
    }
    @Override
    public void onDeleteComplete(int result) {
        AlbumSqlCompleteDelegate delegate = mWeakAlbumQueryCompleteDelegate.get();
        if (delegate != null) {
            // A result of 0 is treated as failure and leaves the list unchanged.
            if (result == 0) {
                Log.d(TAG, "onDeleteComplete:  fail");
                delegate.onDeleteFail();
            } else {
                Log.d(TAG, "onDeleteComplete:  success");
                Iterator<FileInfoBean> iterator = mFileInfoList.iterator();

                while (iterator.hasNext()) {
                    // Removes the beans flagged through selectAllPicture or setIsSelected, then
                    // cleans up headers the same way deleteItem does.
                    if(iterator.next().isSelected()) {
                        // 使用Iterator 的 remove 方法以避免 ConcurrentModificationException
                        iterator.remove();
                        mFileCount--;
                    }
                }

                int size = mFileInfoList.size();
                // 只剩下一个 IndexBean 也删除
                if(1 == size) {
                    mFileInfoList.remove(0);
                } else if(1 < size) {
                    for (int i = 0 ; i < size - 1 ; i++) {
                        if(FileInfoBean.INDEX_BEAN == mFileInfoList.get(i).getType()
                                && FileInfoBean.INDEX_BEAN == mFileInfoList.get(i + 1).getType()) {
                            mFileInfoList.remove(i);
                            size--;
                            i--;
                        }
                    }
                }
                if (!mFileInfoList.isEmpty() && FileInfoBean.INDEX_BEAN
                        == mFileInfoList.get(mFileInfoList.size() - 1).getType()) {
                    mFileInfoList.remove(mFileInfoList.size() - 1);
                }
                delegate.onDeleteSuccessfully();
            }
        }
    }

    public boolean isSelectMode() {
        return mIsSelectMode;
    }

    public void setSelectMode(boolean selectMode) {
        mIsSelectMode = selectMode;
    }

    public ArrayList<FileInfoBean> getFileInfoList() {
        return mFileInfoList;
    }

    public void setFileInfoList(ArrayList<FileInfoBean> fileInfoList) {
        mFileInfoList = fileInfoList;
    }

    public int getSelectedFileCount() {
        return mSelectedFileCount;
    }

    public void setSelectedFileCount(int selectedFileCount) {
        mSelectedFileCount = selectedFileCount;
    }

    public boolean isSelectAllFile() {
        // Also true when both counts are zero.
        return mFileCount == mSelectedFileCount;
    }

    public int getFileCount() {
        return mFileCount;
    }
}
