/*
 * Shrinks an image file in place: it reads only the bounds, picks a power-of-two sample size that
 * brings the longer side to at most 1280 px, decodes at that size and overwrites the same path as
 * JPEG at quality 80.
 */
package jdb.washi.com.jdb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressBitmapUtil {

    private static final int MAX_SIDE = 1280;

    public static void saveCompressImage2File(String path) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // For 4000 px: 4000, then 2000, then 1000, so 4. Unreadable bounds are -1, which ends the
        // loop at 1.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        // Opening this stream truncates the source, so the full decode must come first.
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
