/*
 * Turns lists of YUV preview frames into animated GIFs, keeps them in a disk LRU cache under a
 * per-file key, and shows them in ImageViews. getGifBytesFormYuvList encodes the frames into
 * memory, and saveInCache writes the bytes as value 0 of the cache entry. setGifToImageView shows
 * a placeholder, reads the entry on the cover thread through getFromCache, and then either posts a
 * hit back to the view or, on a miss, queues a command on the file info. The static cache is
 * opened lazily by initDiskLruCache, shared by all callers, and reopened after close(). sBoundInfo
 * lets a late result be dropped when its view has since been bound to another file.
 */
package com.android.bc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.cache.disklrucache.DiskLruCache;
import com.android.bc.global.cache.disklrucache.Util;
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PlaybackGifCacheHelper {
    private static String TAG = PlaybackGifCacheHelper.class.getSimpleName();

    private static final int MAX_SIZE = 100 * 1024 * 1024;      // 磁盘缓存: 100 MB

    // Shared by every method; null until initDiskLruCache first runs, and replaced there with a
    // fresh instance once it has been closed.
    private static DiskLruCache mDiskLruCache;

    // The file each view was last bound to; read and written only on the UI thread.
    private static final Map<ImageView, RemoteFileInfo> sBoundInfo = new WeakHashMap<>();

    // Synchronized so that the encoding caller and the cover thread, arriving together, open only
    // one instance; failure to create the directory surfaces as an exception that callers catch
    // and log.
    private static synchronized void initDiskLruCache()throws Exception{
        if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
            final String cachePath = GlobalAppManager.getInstance().getPlaybackPreviewGifCacheDir(GlobalApplication.getInstance());
            File cacheFile = new File(cachePath);
            if (!cacheFile.exists()) {
                if (!cacheFile.mkdirs()) {
                    throw new Exception();
                }
            }

            // One value per entry (index 0), capped at MAX_SIZE, that is 104,857,600 bytes;
            // because the app version is passed in, a new app version starts from an empty cache.
            mDiskLruCache = DiskLruCache.open(cacheFile, Util.getAppVersion(GlobalApplication.getInstance()), 1, MAX_SIZE);
        }
    }

    //if fileName is new just generate a new gif ,if fileName is exist will cover its cache.
    public static void getGifBytesFormYuvList(String fileName,List<YUVFrameData> previewYUVList){
        Log.d(TAG,"getGifBytesFormYuvList: fileName = " + fileName);
        try {
            initDiskLruCache();

            // The cache is opened before this check, so a null list still opens it but stores
            // nothing; an empty list is not rejected here.
            if (previewYUVList == null) {
                return ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
        gifEncoder.start(bos);
        // A repeat count of 0 makes the GIF loop endlessly, and each frame stays on screen for
        // 1000 ms.
        gifEncoder.setRepeat(0);
        gifEncoder.setDelay(1000);
        for (YUVFrameData bitmap : previewYUVList){
            // Each frame becomes an RGB565 bitmap sized from the dp_112 by dp_64 dimension
            // resources, so every GIF has the thumbnail size of the view.
            gifEncoder.addFrame(bitmap.getRgb565Bitmap((int) Utility.getResDimention(R.dimen.dp_112), (int) Utility.getResDimention(R.dimen.dp_64)));
        }
        gifEncoder.finish();

        // The raw fileName is used as the key, so readers must pass the same string;
        // setGifToImageView passes getCacheFileName().
        saveInCache(fileName, bos);
    }

    // Relies on initDiskLruCache having run, which getGifBytesFormYuvList does first; an existing
    // entry with the same key is overwritten.
    private static void saveInCache(String key, ByteArrayOutputStream bos) {
        Log.d(TAG,"saveInCache: ");
        try {
            if (mDiskLruCache.isClosed()) {
                return;
            }

            DiskLruCache.Editor editor = mDiskLruCache.edit(key);
            // A null editor means the entry cannot be edited right now, and the write is skipped
            // without retry.
            if (editor != null) {
                OutputStream outputStream = editor.newOutputStream(0);

                if (writeDataToOutPutStream(bos, outputStream)) {
                    editor.commit();
                } else {
                    editor.abort();
                }
                // Flushing writes the journal so that the commit or abort is recorded on disk.
                mDiskLruCache.flush();
                outputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Returns an empty array on a miss, the stored bytes on a hit, and null when opening or
    // reading fails; setGifToImageView treats both empty and null as a miss.
    private static byte[] getFromCache(String fileName){
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            initDiskLruCache();

            Log.d(TAG, "getFromCache: fileName = " + fileName);
            DiskLruCache.Snapshot snapshot =  mDiskLruCache.get(fileName);
            if (snapshot != null) {
                InputStream is = snapshot.getInputStream(0);
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                is.close();
            }
            return bos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    // Looks for the value file (key plus ".0") directly in the cache directory, without opening
    // the cache.
    public static boolean isHaveCache(String fileName){
        final String cachePath = GlobalAppManager.getInstance().getPlaybackPreviewGifCacheDir(GlobalApplication.getInstance());
        File cacheFile = new File(cachePath,fileName + ".0");
        if (cacheFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 向OutPutStream写入数据
     *
     * @param bos          数据
     * @param outputStream 输出流
     * @return 写入成功返回true, 否则返回false
     */
    private static boolean writeDataToOutPutStream(ByteArrayOutputStream bos,OutputStream outputStream) {

        boolean successed = false;
        try {

            bos.writeTo(outputStream);

            successed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return successed;
    }

    private static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
         Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        return bitmap;
    }

    // With MD5 available, the key is its 16-byte digest rendered as 32 hex characters; otherwise
    // it is the decimal string of key.hashCode().
    private static String getCacheKeyFromName(String key) {
        String cachekey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cachekey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cachekey = String.valueOf(key.hashCode());
        }
        return cachekey;
    }

    private static String bytesToHexString(byte[] bytes) {

        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking turns a signed byte into 0..255, so -1 gives "ff" instead of a sign-extended
            // value, and 0x0A gives "a", which is then padded to "0a".
            String hex = Integer.toHexString(0xFF & aByte);
            if (hex.length() == 1) {
                sb.append('0');
            }

            sb.append(hex);
        }
        return sb.toString();
    }

    public static void setGifToImageView(final RemoteFileInfo newInfo, final ImageView imageView){
        // Recorded before the asynchronous work so that the posted callback can tell whether this
        // view still belongs to newInfo.
        sBoundInfo.put(imageView, newInfo);
        // The placeholder is shown at once so that a reused view does not keep showing the GIF of
        // the file it was bound to before.
        Glide.with(GlobalApplication.getInstance())
                .load(R.drawable.rewind_file_empty)
                .into(imageView);

        PlaybackCoverHelper.getInstance().runOnCoverThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (newInfo != null) {
                        final byte[] data = getFromCache(newInfo.getCacheFileName());

                        if (data != null && data.length != 0) {
                            // The bytes are read off the UI thread, but Glide is driven from the
                            // view's thread through post.
                            imageView.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Identity comparison: if the view was bound to another
                                    // RemoteFileInfo while the read ran, this stale result is
                                    // dropped.
                                    if (sBoundInfo.get(imageView) != newInfo) {
                                        return;
                                    }
                                    Glide.with(GlobalApplication.getInstance())
                                            .asGif()
                                            .load(data)
                                            .into(imageView);

                                    Log.d(TAG,"run: set image from cache " + newInfo.getFileName());

                                }
                            });
                        } else {
                            // On a miss, including a failed read that returned null, the
                            // placeholder stays and the file info queues its own command.
                            newInfo.addCommandToTheQueue();
                            Log.d(TAG,"setGifToImageView: " + newInfo.getFileName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // Returns true only when an instance existed and closed without error; a later call to
    // initDiskLruCache reopens the cache.
    public static boolean close(){
        if (mDiskLruCache != null) {
            try {
                mDiskLruCache.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
