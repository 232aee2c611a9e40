/*
 * Stores and locates bitmaps as PNG files in an img folder under the app's cache directory,
 * preferring the external cache and falling back to the internal one. The folder object doubles as
 * the lock for writes and lookups.
 */
package com.cyrevex.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDiskCache {
    private final File cacheDir;

    public ImageDiskCache(Context c) {
        File rootDir = c.getExternalCacheDir();

        // getExternalCacheDir returns null when shared storage is unavailable, hence the fallback.
        if (rootDir == null) {
            rootDir = c.getCacheDir();
        }

        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        this.cacheDir = new File(rootDir, "img");

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public void saveBitmap(Bitmap image, String fileName) {
        synchronized (cacheDir) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(new File(cacheDir, fileName));
                // PNG is lossless, so the quality argument 70 is ignored and the file keeps the
                // full bitmap.
                image.compress(Bitmap.CompressFormat.PNG, 70, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public File getFile(String fileName) {
        try {
            synchronized (cacheDir) {
                // Returns a path whether or not the file exists; callers must check exists before
                // reading.
                return new File(cacheDir, fileName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
