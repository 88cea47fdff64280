/*
 * Decodes a QR code from an image behind a content Uri. The picture is read twice: first only for
 * its bounds, to pick a power-of-two sample size, then at that reduced size. The bitmap's pixels
 * are then handed to ZXing. Decoding tries a hybrid binarizer first and a global-histogram
 * binarizer second, and either a read failure or a failed decode returns null.
 */
package com.android.bc.Zxing.decoding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads a QR code from a picture (e.g. one picked in the album).
 */
public class QrCodeUtils {

    private static final String TAG = "QrCodeUtils";

    // Pictures are scaled down to about this size (longer side) before decoding.
    private static final int MAX_DECODE_SIZE = 1024;

    /**
     * The code in the picture at uri, or null when there is none (or the picture can't be read).
     */
    public static Result scanningImage(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass only fills outWidth and outHeight and allocates no pixels; a second stream
            // is opened later because this one has been consumed.
            options.inJustDecodeBounds = true;
            InputStream boundsStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            int sampleSize = 1;
            int longerSide = Math.max(options.outWidth, options.outHeight);
            // The sample size doubles until the longer side is at most 1024. For a 4000 px side
            // the checks run 4000, 2000, then 1000, giving a sample size of 4. If the bounds could
            // not be read, both sizes are -1 and the sample size stays 1.
            while (longerSide / sampleSize > MAX_DECODE_SIZE) {
                sampleSize *= 2;
            }
            // Fresh options, so inJustDecodeBounds is no longer set.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            InputStream stream = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
        } catch (Exception e) {
            Log.e(TAG, "(scanningImage) --- " + e.getMessage());
            return null;
        }
        // decodeStream returns null for data it cannot decode instead of throwing.
        if (bitmap == null) {
            return null;
        }
        return scanningBitmap(bitmap);
    }

    private static Result scanningBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The ARGB pixels are row-major with a stride of width, which is the layout
        // RGBLuminanceSource expects.
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        Vector<BarcodeFormat> formats = new Vector<>();
        formats.add(BarcodeFormat.QR_CODE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // Limits the reader to QR codes and asks for its slower, more thorough search.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        MultiFormatReader reader = new MultiFormatReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            // A second try for pictures the local thresholding doesn't suit.
            try {
                return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
            } catch (NotFoundException e1) {
                return null;
            }
        }
    }
}
