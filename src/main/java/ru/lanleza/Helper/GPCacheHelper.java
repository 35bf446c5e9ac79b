/*
 * Loads bitmaps for image views and city maps, looking first in a disk cache, then in bundled
 * assets, and downloading into the cache as a last resort. A single background thread handles view
 * loads in submission order and posts each result to the main thread, where the view's tag decides
 * whether the result is still wanted. Map loads run on the caller's thread and report through a
 * listener. A second, smaller disk cache stores images saved under file names chosen by the
 * caller.
 */
package ru.lanleza.Helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenririo.dpanda.cache.DPDiskImageCache;
import com.zenririo.dpanda.cache.DPUtilCache;
import com.zenririo.dpanda.util.DPLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.lanleza.GPApplication;

public class GPCacheHelper {

    public interface OnImageLoaderListener {
        void onImageLoad(Bitmap bmp);
    }

    private static final String TAG = GPCacheHelper.class.getSimpleName();

    private static volatile GPCacheHelper INSTANCE;

    private final DPDiskImageCache mImageCache;

    private final DPDiskImageCache mHtmlImageCache;

    private final Handler mHandler;

    private final ExecutorService mExecutor;

    /**
     * Maps an asset name built from an encoded image path to the shorter name the file has among
     * the assets; loadImageFromAsset looks it up after encoding the path.
     */
    private static final Map<String, String> LONG_IMAGES = new LinkedHashMap<String, String>() {{
        put("%2Fimages%2Ftv%2FPartner-113-partnerPhoto-1195-partner-11-partnerphoto-1050-nevkienovostilogokvadrat.jpg.jpg",
                "113-partnerPhoto-1195-partner-11-partnerphoto-1050-nevkienovostilogokvadrat.jpg.jpg");
        put("%2Fimages%2Ftv%2FPartner-13-partnerPhoto-1145-partner-3-partnerphoto-1038-sponsor-1-sponsorphoto-1038-qklikj8hfa.jpg.jpg",
                "13-partnerPhoto-1145-partner-3-partnerphoto-1038-sponsor-1-sponsorphoto-1038-qklikj8hfa.jpg.jpg");
        put("%2Fimages%2Ftv%2FPartner-89-partnerPhoto-1183-partner-3-partnerphoto-1038-sponsor-1-sponsorphoto-1038-qklikj8hfa.jpg.jpg",
                "89-partnerPhoto-1183-partner-3-partnerphoto-1038-sponsor-1-sponsorphoto-1038-qklikj8hfa.jpg.jpg");
        put("%2Fimages%2Ftv%2FPartner-241-partnerPhoto-1848-partner-225-partnerphoto-1694-image-28-05-15-20111.jpg.jpg",
                "241-partnerPhoto-1848-partner-225-partnerphoto-1694-image-28-05-15-20111.jpg.jpg");
    }};

    /**
     * Creates the instance lazily with a double check; the volatile field makes the finished
     * instance visible to other threads. It is built with the application context.
     */
    public static GPCacheHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (GPCacheHelper.class) {
                if (INSTANCE == null)
                    INSTANCE = new GPCacheHelper(GPApplication.getInstance());
            }
        }

        return INSTANCE;
    }

    private GPCacheHelper(Context aCtx) {
        mHandler = new Handler(Looper.getMainLooper());
        // With one worker thread, image loads never run in parallel and finish in the order they
        // were submitted.
        mExecutor = Executors.newSingleThreadExecutor();
        // 800 MB for the main image cache and 10 MB for the html image cache.
        mImageCache = new DPDiskImageCache(aCtx, "gpimagecache", 800 * 1024 * 1024);
        mHtmlImageCache = new DPDiskImageCache(aCtx, "data", 10 * 1024 * 1024);
    }

    /**
     * Tagging the view with the URL lets a late result be dropped if the view has since been given
     * another URL, as happens with reused list rows.
     */
    public void loadImageForUrl(final String aImageUrl, final ImageView aImageView) {
        aImageView.setTag(aImageUrl);
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final String key = DPUtilCache.generateKeyFromUrl(aImageUrl);
                Bitmap bmp = null;
                if (mImageCache.containsKey(key)) {
                    DPLog.vt(TAG, "Load from cache [%s]", aImageUrl);
                    bmp = mImageCache.getBitmap(key);
                } else {
                    DPLog.vt(TAG, "Load from assets [%s]", aImageUrl);
                    bmp = loadImageFromAsset(aImageUrl, aImageView);
                }

                // Reached when neither the cache nor the assets gave a bitmap. The image is
                // downloaded into the cache and read back from there, so a failed download leaves
                // bmp null and the view unchanged.
                if (bmp == null) {
                    downloadImageForUrl(aImageUrl);
                    bmp = mImageCache.getBitmap(key);
                }

                if (bmp != null) {
                    final Bitmap b = bmp;
                    // Views may only be changed on the main thread, hence the post.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (aImageUrl.equals(aImageView.getTag()))
                                aImageView.setImageBitmap(b);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs synchronously and calls the listener on the caller's thread, possibly with null when no
     * bitmap could be obtained. The cache key comes from a fixed map base URL plus the given name.
     */
    public void loadMapForUrl(final String aImageUrl, OnImageLoaderListener aListener) {
        final String key = DPUtilCache.generateKeyFromUrl("http://lanleza2015.s3-website.eu-central-1.amazonaws.com/cityMaps/" + aImageUrl);

        Bitmap bmp = null;

        try {
            if (mImageCache.containsKey(key)) {
                bmp = mImageCache.getBitmap(key);
            } else {
                bmp = loadMapFromAsset(aImageUrl);
            }
        } catch (NullPointerException | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Covers an unreadable cache entry or an out-of-memory error by trying the bundled map
            // asset, even if the asset was already tried above.
            if (bmp == null) {
                bmp = loadMapFromAsset(aImageUrl);
            }
        }

        if (aListener != null) {
            aListener.onImageLoad(bmp);
        }
    }

    /**
     * Does nothing for empty URLs or for URLs already cached. Relative URLs are resolved against a
     * fixed base URL, and absolute ones replace it. A failed download is only logged.
     */
    public void downloadImageForUrl(String aImageUrl) {
        if (!TextUtils.isEmpty(aImageUrl)) {
            String key = DPUtilCache.generateKeyFromUrl(aImageUrl);
            if (!mImageCache.containsKey(key)) {
                DPLog.vt(TAG, "Download image [%s]", aImageUrl);
                Bitmap bmp = null;
                try {
                    URL url = new URL(new URL("http://festival.example"), aImageUrl);
                    bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bmp != null) {
                    mImageCache.putBitmap(key, bmp);

                    // The bitmap is recycled once it is written, so it is not returned; callers
                    // read the image back from the cache.
                    if (!bmp.isRecycled()) bmp.recycle();
                }
            }
        }
    }

    /**
     * Keyed by the given file name, not by the URL, so when two URLs are saved under one name only
     * the first is kept.
     */
    public void saveHtmlImageForUrl(String imageUrl, String fileName) {
        if (!mHtmlImageCache.containsKey(fileName)) {
            DPLog.vt(TAG, "Download html image [%s]", imageUrl);
            Bitmap bmp = null;
            try {
                URL url = new URL(imageUrl);
                bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                DPLog.it(TAG, "Html image [%s] loaded", imageUrl);
            } catch (IOException e) {
                DPLog.wt(TAG, "Failed to load html image [%s]", imageUrl);
            }

            if (bmp != null)
                mHtmlImageCache.putBitmap(fileName, bmp, false);
        }
    }

    /**
     * Divides the source size by the target size for each side, rounds, and keeps the smaller of
     * the two ratios. For example, an image 2000 high and 1000 wide for a 500 by 500 view gives 4
     * and 2, so 2 is used. Returns 1 when the image already fits.
     */
    private static int calculateInSampleSize(BitmapFactory.Options aOptions, int aWidth, int aHeight) {
        final int height = aOptions.outHeight;
        final int width = aOptions.outWidth;
        int inSampleSize = 1;

        if (height > aHeight || width > aWidth) {

            final int halfHeight = Math.round((float) height / (float) aHeight);
            final int halfWidth = Math.round((float) width / (float) aWidth);

            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }

        return inSampleSize;
    }

    private static Bitmap loadImageFromAsset(String imageUrl, ImageView view) {
        Bitmap image = null;
        InputStream ims = null;

        // Turns a path like "/images/tv/x" into the asset name "%2Fimages%2Ftv%2Fx.jpg", then
        // swaps in the shorter name if LONG_IMAGES has one.
        imageUrl = imageUrl.replace("/images/tv/", "%2Fimages%2Ftv%2F") + ".jpg";
        if (LONG_IMAGES.containsKey(imageUrl)) {
            imageUrl = LONG_IMAGES.get(imageUrl);
        }

        AssetManager assetManager = GPApplication.getInstance().getAssets();
        try {
            ims = assetManager.open("cache/" + imageUrl);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Without a measured view size the image is halved in each dimension; otherwise only
            // the bounds are read first, to size the sample.
            if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
                options.inSampleSize = 2;
            } else {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(ims, null, options);
                // The bounds pass consumed the stream, so it is rewound before the real decode.
                ims.reset();
                options.inSampleSize = calculateInSampleSize(options, view.getWidth(), view.getHeight());
                options.inJustDecodeBounds = false;
            }
            image = BitmapFactory.decodeStream(ims, null, options);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (ims != null)
                try {
                    ims.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return image;
    }

    /**
     * Decodes the named file from the maps asset folder at full size, and on OutOfMemoryError
     * rewinds and retries at half width and half height. Returns null if the asset is missing or
     * both decodes fail.
     */
    private static Bitmap loadMapFromAsset(String aImageUrl) {
        Bitmap image = null;
        InputStream ims = null;

        AssetManager assetManager = GPApplication.getInstance().getAssets();
        try {
            ims = assetManager.open("maps/" + aImageUrl);
            image = BitmapFactory.decodeStream(ims);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            if (ims != null) {
                try {
                    ims.reset();
                    image = BitmapFactory.decodeStream(ims, null, options);
                } catch (OutOfMemoryError | IOException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (ims != null) {
                try {
                    ims.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return image;
    }
}
