/*
 * Loads a remote image into an ImageView off the main thread, checking a shared in-memory LRU map
 * first, then the disk cache held by MainActivity, then the network. Downloaded images taller than
 * the requested height are scaled down before they are written to disk and memory, so later hits
 * return the smaller bitmap. onPostExecute fades the bitmap in only if the view's tag still equals
 * the URL, so callers must set that tag before executing.
 */
package com.cyrevex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.cyrevex.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;

/**
 * Task per il download dell'immagine da mostrare
 */

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Once used heap passes this limit, half of the memory cache is dropped before the next
     * insert.
     */
    private final static long memoryLimit = (Runtime.getRuntime().maxMemory() / 2);
    /**
     * Access-ordered map: every get or put moves the key to the end, so iteration starts at the
     * least recently used entry, which trimCache removes first.
     */
    private final static LinkedHashMap<String, Bitmap> memoryCache =  new LinkedHashMap<>(25, 0.75f, true);

    private final ImageView imageView;
    private int targetHeight = 0;
    private String url;

    public ImageLoadTask(ImageView iv, int h) {
        this.imageView = iv;
        // A negative height keeps 0, which disables scaling.
        if (h >= 0) {
            this.targetHeight = h;
        }
    }

    /**
     * Legge l'immagine dalla memoria privata
     *
     * @param fileName Nome del file
     * @return {@link Bitmap}
     */
    private Bitmap readFromFile(String fileName) {
        File photoFile = MainActivity.imageCache.getFile(fileName);

        if (photoFile != null && photoFile.exists()) {
            try (FileInputStream fis = new FileInputStream(photoFile)) {
                return BitmapFactory.decodeStream(fis, null, null);
            } catch (FileNotFoundException e) {
                Log.e("ScaricaImmaginiTask", "ERRORE getBitmapFromFile, url: " + fileName);
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("ScaricaImmaginiTask", "ERRORE getBitmapFromFile, url: " + fileName);
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected Bitmap doInBackground(String... url) {
        if (isCancelled()) {
            return null;
        }
        Bitmap retBitmap = null;
        Bitmap orig_bitmap = null;

        this.url = url[0];

        // The cache key is the last path segment with a logo_ prefix, so a URL ending in /123.png
        // becomes logo_123.png; a URL with no slash uses the whole string.
        String fileName = "logo_" + this.url.substring(this.url.lastIndexOf("/") + 1);

        try {
            orig_bitmap = getFromCache(fileName);
            if (orig_bitmap == null) {
                orig_bitmap = readFromFile(fileName);

                if (orig_bitmap == null) {
                    // Se non c'è in cache scaricala
                    try {
                        URL u = new URL(this.url);
                        URLConnection conn = u.openConnection();
                        // Timeouts are 3 s to connect and 5 s to read; on expiry the exception is
                        // caught and the bitmap stays null.
                        conn.setConnectTimeout(3000);
                        conn.setReadTimeout(5000);
                        InputStream in = conn.getInputStream();
                        orig_bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // After an out-of-memory error half of the memory cache is evicted, and
                        // the image is treated as not loaded.
                        if (e instanceof OutOfMemoryError) {
                            trimCache(memoryCache.size() / 2);
                        }
                    }

                    // L'immagine è stata scaricata
                    if (orig_bitmap != null) {
                        // Scala l'immagine all'altezza specificata
                        if (orig_bitmap.getHeight() > targetHeight && targetHeight > 0) {
                            // The width keeps the aspect ratio with integer math: a 400x300 image
                            // with target height 200 becomes 200*400/300 = 266 wide and 200 high.
                            // Images at or below the target are left as they are.
                            retBitmap = Bitmap.createScaledBitmap(orig_bitmap,
                                    (targetHeight * orig_bitmap.getWidth() / orig_bitmap.getHeight()),
                                    targetHeight, false);
                        }

                        try {
                            // When a scaled copy exists, it is what goes to disk and memory.
                            MainActivity.imageCache.saveBitmap((retBitmap == null) ? orig_bitmap : retBitmap, fileName);
                            putInCache(fileName, retBitmap == null ? orig_bitmap : retBitmap);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Restituisce la versione scalata, se presente
                        if (retBitmap != null) {
                            orig_bitmap = retBitmap;
                        }
                    }

                } else {
                    // A disk hit is promoted to the memory cache, so the next request skips file
                    // decoding.
                    putInCache(fileName, orig_bitmap);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            orig_bitmap = null;
        }

        if (isCancelled()) {
            return null;
        }

        return orig_bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (isCancelled()) {
            return;
        }
        // Target ImageView cambiato (recycling)
        if (!imageView.getTag().equals(url)) {
            // The view was reused for another URL while loading, so this result must not overwrite
            // it.
            return;
        }

        if (result != null) {
            Drawable[] layers = new Drawable[2];
            // Fading in from transparent over 200 ms avoids a sudden pop when the image appears.
            layers[0] = new ColorDrawable(ContextCompat.getColor(imageView.getContext(),
                    android.R.color.transparent));
            layers[1] = new BitmapDrawable(imageView.getContext().getResources(), result);
            TransitionDrawable crossfader = new TransitionDrawable(layers);
            imageView.setImageDrawable(crossfader);
            crossfader.startTransition(200);
        }

        imageView.requestLayout();
    }

    private void putInCache(String url, Bitmap img) {
        if (img != null) {
            synchronized (memoryCache) {
                if ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) > memoryLimit) {
                    trimCache(memoryCache.size() / 2);
                }
                memoryCache.put(url, img);
                // After the insert, reaching 100 entries cuts the map to the 25 most recently
                // used; the 100th put leaves 25.
                if (memoryCache.size() >= 100) {
                    // Limita il numero di immagini in memoria.
                    trimCache(25);
                }
            }
        }
    }

    private void trimCache(int maxSize) {
        while (memoryCache.size() > maxSize) {
            try {
                // The first key in access order is the least recently used, so eviction goes
                // oldest first; any failure stops the loop instead of spinning.
                Object key = memoryCache.keySet().iterator().next();
                if (key != null) {
                    memoryCache.remove(key);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
        }
    }

    private Bitmap getFromCache(String url) {
        synchronized (memoryCache) {
            // get also refreshes the entry's position in access order, so this read counts as a
            // use.
            Bitmap img = memoryCache.get(url);
            if (img != null) {
                return img;
            }
        }
        return null;
    }

}
