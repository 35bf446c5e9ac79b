/*
 * Fetches images over HTTP with one shared Volley ImageLoader backed by a disk image cache, and
 * writes each loaded bitmap as a PNG into a folder under the public Pictures directory. storeImage
 * starts the load; saveBitmap does the writing on its own thread.
 */
package ru.lanleza.Network;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zenririo.dpanda.cache.DPDiskImageCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ru.lanleza.GPApplication;

public class DownloadService {
    private static final String IMAGE_DIRECTORY_NAME = "LanleZa";
    // одна очередь и один кэш на все загрузки
    private static ImageLoader mImageLoader;

    /**
     * The loader is built on first use from the application instance; imageURL is appended to a
     * fixed host prefix, so callers pass a path.
     */
    public static void storeImage(final String imageURL) {
        if (mImageLoader == null) {
            RequestQueue q = Volley.newRequestQueue(GPApplication.getInstance());
            ImageLoader.ImageCache imageCache = new DPDiskImageCache(GPApplication.getInstance(), "images", 5242880);
            mImageLoader = new ImageLoader(q, imageCache);
        }
        mImageLoader.get("http://festival.example" + imageURL, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ERROR", "Image Load Error: " + error.getMessage());
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            saveBitmap(imageURL, response.getBitmap());
                        }
                    }
                }
        );
    }

    /**
     * Starts a new thread for each call so compression and file writes stay off the caller's
     * thread; failures are only printed.
     */
    public static void saveBitmap(final String filename, final Bitmap bitmap) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Slashes would name subfolders, so "/img/a.jpg" is stored as "-img-a.jpg.png";
                // the same URL overwrites the earlier file.
                String fileToStore = filename.replace("/", "-");

                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdir();
                }
                File file = new File(mediaStorageDir, fileToStore + ".png");

                OutputStream outStream = null;
                try {
                    outStream = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        thread.start();
    }
}
