/*
 * File helpers for the web view: checking for external storage, deleting a file and downsampling
 * an image to JPEG. compressFile first reads only the image's bounds, picks a power-of-two sample
 * size, then decodes at that size and writes the result.
 */
package com.rendanex.utils.webview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * Largest side, in pixels, allowed after downsampling.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * JPEG quality, from 0 to 100.
     */
    private static final int QUALITY = 80;

    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        // Only regular files are deleted; a directory or missing path is left alone, and the
        // result of delete is ignored.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Writes srcPath as a JPEG at destPath, halved until its longer side is at most MAX_SIDE.
     */
    public static File compressFile(String srcPath, String destPath) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode reads only outWidth and outHeight and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        opts.inSampleSize = 1;
        // Integer division. Example: 5000x3000 gives 5000 > 1280, then 2500, then 1250 ≤ 1280, so
        // inSampleSize is 4 and the decoded bitmap is about 1250x750.
        while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        // The second decode does the real work at the chosen sample size.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        File dest = new File(destPath);
        FileOutputStream fos = new FileOutputStream(dest);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
        } finally {
            fos.close();
        }
        return dest;
    }
}
