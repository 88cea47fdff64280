/*
 * Runs MediaStore Files queries and deletes for the album's images and videos. One static check
 * queries synchronously and only reports whether any matching row exists. The instance methods
 * instead start asynchronous work on an AlbumAsyncQueryHandler, which the constructor builds
 * around the context's ContentResolver and gives the caller's RefreshDelegate. Queries select rows
 * whose media type is image or video, either anywhere under the app's storage path or at one exact
 * file path, newest first. Deletes match rows by _ID; each query is started with QUERY_TOKEN and
 * each delete with DELETE_TOKEN.
 */
package com.android.bc.album;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.album.bean.AlbumInfoBean;
import com.android.bc.album.bean.FileInfoBean;
import com.android.bc.global.GlobalApplication;

import java.util.ArrayList;

public class AlbumUtil
{
    public static final String TAG = "AlbumUtil";

    /**
     * Token passed with every startQuery call, so the two kinds of asynchronous operation started
     * on the handler can be told apart.
     */
    public static final int QUERY_TOKEN = 101;

    /**
     * Token passed with every startDelete call in this class, for both the multi-file and the
     * single-file delete.
     */
    public static final int DELETE_TOKEN = 102;

    /**
     * Created once per instance in the constructor; every asynchronous query and delete in this
     * class goes through it.
     */
    private AlbumAsyncQueryHandler mAlbumAsyncQueryHandler;

    public AlbumUtil(Context context, AlbumAsyncQueryHandler.RefreshDelegate refreshDelegate)
    {
        mAlbumAsyncQueryHandler = new AlbumAsyncQueryHandler(context.getContentResolver());
        // The delegate is set once here; no other method of this class replaces it.
        mAlbumAsyncQueryHandler.setRefreshDelegate(refreshDelegate);
    }


    /**
     * Check if there is an image or video, and if there is, return true.
     * @param context context object
     * @return Return to whether or not there is an image or video
     */

    public static boolean checkIsHaveImageOrVideo(Context context)
    {
        // A null context returns false instead of throwing, the same answer as when no media is
        // found.
        if (context == null)
        {
            return false;
        }
        Uri picUri = MediaStore.Files.getContentUri("external");
        String[] pictureFields = new String[]{MediaStore.Files.FileColumns.DATA,
                                              MediaStore.Files.FileColumns.DISPLAY_NAME,
                                              MediaStore.Files.FileColumns.DATE_ADDED,
                                              MediaStore.Files.FileColumns._ID,
                                              MediaStore.Files.FileColumns.DURATION,
                                              MediaStore.Files.FileColumns.MEDIA_TYPE
        };
        // The two placeholders take the video and image type values from selectionArgs in that
        // order; the storage path sits inside a LIKE pattern with % on both sides, so any DATA
        // value containing the path matches.
        String selectionClause = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? or " +
                                 MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)" +
                                 " and " + MediaStore.Files.FileColumns.DATA + " like '%" +
                                 GlobalApplication.getInstance().getAppSdcardPath() + "%'";

        String[] selectionArgs = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                                  String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
        };
        //get all images and videos
        Cursor cursor = context.getContentResolver().query(picUri,
                                                           pictureFields,
                                                           selectionClause,
                                                           selectionArgs,
                                                           null);
        // The query runs on the calling thread, unlike the instance methods; a null cursor from
        // the resolver is treated as no media found.
        if (cursor == null)
        {
            return false;
        }
        // Only the row count is used and the cursor is closed on both branches before returning,
        // e.g. 3 matching rows give true and 0 rows give false.
        if (cursor.getCount() > 0)
        {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }


    //get all images and videos
    public void getImageAndVideo()
    {
        // Queries only while external storage is mounted; otherwise nothing is started and no
        // result comes back through the handler.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            Uri picUri = MediaStore.Files.getContentUri("external");
            String[] pictureFields = new String[]{MediaStore.Files.FileColumns.DATA,
                                                  MediaStore.Files.FileColumns.DISPLAY_NAME,
                                                  MediaStore.Files.FileColumns.DATE_ADDED,
                                                  MediaStore.Files.FileColumns._ID,
                                                  MediaStore.Files.FileColumns.DURATION,
                                                  MediaStore.Files.FileColumns.MEDIA_TYPE
            };
            String selectionClause = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? or " +
                                     MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)" +
                                     " and " + MediaStore.Files.FileColumns.DATA + " like '%" +
                                     GlobalApplication.getInstance().getAppSdcardPath() + "%'";

            String[] selectionArgs = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
            };
            // Runs asynchronously with a null cookie; rows arrive sorted by DATE_ADDED, newest
            // first.
            mAlbumAsyncQueryHandler.startQuery(QUERY_TOKEN,
                                               null,
                                               picUri,
                                               pictureFields,
                                               selectionClause,
                                               selectionArgs,
                                               MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        }
    }

    //Get the images and videos to be displayed based on the path.
    public void getImageAndVideoByPath(String path)
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            Uri picUri = MediaStore.Files.getContentUri("external");
            String[] pictureFields = new String[]{MediaStore.Files.FileColumns.DATA,
                                                  MediaStore.Files.FileColumns.DISPLAY_NAME,
                                                  MediaStore.Files.FileColumns.DATE_ADDED,
                                                  MediaStore.Files.FileColumns._ID,
                                                  MediaStore.Files.FileColumns.DURATION,
                                                  MediaStore.Files.FileColumns.MEDIA_TYPE
            };
            // Unlike getImageAndVideo, DATA must equal the given path exactly, so only rows for
            // that one file can come back.
            String selectionClause = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? or " +
                                     MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)" +
                                     " and " + MediaStore.Files.FileColumns.DATA + "= ?";

            // String.valueOf turns a null path into the text "null", so a null path is sent as
            // that text rather than throwing here.
            String[] selectionArgs = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                    String.valueOf(path)
            };

            Log.d(TAG, "getImageAndVideoByPath:  path = " + path);
            mAlbumAsyncQueryHandler.startQuery(QUERY_TOKEN,
                                               null,
                                               picUri,
                                               pictureFields,
                                               selectionClause,
                                               selectionArgs,
                                               MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        }
    }

    /**
     * Delete the selected files of the album by id
     *
     * @param albumInfoBean albumInfoBean
     */
    public void deleteSelectedPictureInDb(AlbumInfoBean albumInfoBean)
    {
        Uri picUri = MediaStore.Files.getContentUri("external");
        ArrayList<String> idList = new ArrayList<>();
        StringBuilder whereClause = new StringBuilder();
        // Only files marked selected in the album contribute an id; unselected files are left
        // alone.
        for(FileInfoBean fileInfoBean : albumInfoBean.getFileInfoList())
        {
            if (fileInfoBean.isSelected())
            {
                idList.add(fileInfoBean.getId());
            }
        }
        // Builds one _ID=? term per id joined by or, e.g. three selected ids give "_id=? or _id=?
        // or _id=?" with three args; only the last term has no trailing or.
        for (int i = 0; i < idList.size(); i++)
        {
            if (i != idList.size() - 1)
            {
                whereClause.append(MediaStore.Files.FileColumns._ID).append("=? or ");
            }
            else
            {
                whereClause.append(MediaStore.Files.FileColumns._ID).append("=?");
            }
        }
        String[] selectionArgs = new String[idList.size()];
        // toArray fills the presized array in list order, so each placeholder gets the id in the
        // same position.
        selectionArgs = idList.toArray(selectionArgs);
        // With no selected files no delete is started, so the handler reports no result for this
        // call.
        if (selectionArgs.length > 0)
        {
            mAlbumAsyncQueryHandler.startDelete(DELETE_TOKEN, null, picUri, whereClause.toString(), selectionArgs);
            Log.d(TAG, "deleteSelectedPictureInDb: start image delete");
        }
    }

    /**
     * Delete a single file through its id
     * @param fileInfoBean The fileInfoBean that you want to delete
     */
    public void deleteWithPathInDB(FileInfoBean fileInfoBean)
    {
        String id = fileInfoBean.getId();
        // A file without an id is only unselected; nothing is deleted and no delete result is
        // produced.
        if (TextUtils.isEmpty(id))
        {
            fileInfoBean.setIsSelected(false);
        }
        else
        {
            Uri picUri = MediaStore.Files.getContentUri("external");
            String whereClause = MediaStore.Files.FileColumns._ID + " =?";
            String[] selectionArgs = new String[]{id};
            // Deletes the single row whose _ID equals the file's id, asynchronously under
            // DELETE_TOKEN.
            mAlbumAsyncQueryHandler.startDelete(DELETE_TOKEN, null, picUri, whereClause, selectionArgs);
        }
    }
}
