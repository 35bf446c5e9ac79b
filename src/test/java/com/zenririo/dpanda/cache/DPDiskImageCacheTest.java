/*
 * Checks the disk image cache under Robolectric. A stored bitmap is found and decodes back at its
 * size. A put with false lands as name plus ".0" in the data folder. Once the folder's entries
 * pass the byte limit, the oldest by modification time are deleted, while files the cache did not
 * write stay as they were.
 */
package com.zenririo.dpanda.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.lanleza.Network.ApiCacheHelper;

@RunWith(RobolectricTestRunner.class)
public class DPDiskImageCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The bitmap is 8 by 6 pixels, so a read-back or decoded file can be recognised by its width
     * and height.
     */
    private static Bitmap bitmap() {
        return Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void putBitmapIsFoundAndReadBack() {
        // The last argument is the byte limit, here 5 MiB, far above one small bitmap.
        DPDiskImageCache cache = new DPDiskImageCache(context, "images", 5242880);
        String url = "/images/tv/a.jpg";
        assertFalse(cache.containsKey(url));
        assertNull(cache.getBitmap(url));

        cache.putBitmap(url, bitmap());

        assertTrue(cache.containsKey(url));
        Bitmap read = cache.getBitmap(url);
        assertEquals(8, read.getWidth());
        assertEquals(6, read.getHeight());
    }

    /** Api.loadImagesForHtml moves ApiCacheHelper.getCacheFile(name + ".0") to name after this put. */
    @Test
    public void htmlPictureIsWrittenToNamePlusSuffixInTheDataFolder() {
        new DPDiskImageCache(context, "data", 10 * 1024 * 1024).putBitmap("pic.png", bitmap(), false);

        File file = ApiCacheHelper.getCacheFile(context, "pic.png.0");
        assertTrue(file.isFile());
        assertEquals(8, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }

    @Test
    public void entriesBeyondMaxBytesAreDroppedOldestFirstAndOtherFilesLeftAlone() throws Exception {
        // This file was not written by the cache and sits in the same folder; it must survive the
        // eviction with its 4096 bytes.
        File other = ApiCacheHelper.getCacheFile(context, "x.html");
        FileOutputStream out = new FileOutputStream(other);
        out.write(new byte[4096]);
        out.close();
        Bitmap bmp = bitmap();
        // With no practical limit, this put only measures how many bytes one encoded 8 by 6 bitmap
        // takes. The probe is then deleted so it doesn't count.
        new DPDiskImageCache(context, "data", Integer.MAX_VALUE).putBitmap("probe", bmp, false);
        File probe = ApiCacheHelper.getCacheFile(context, "probe.0");
        int size = (int) probe.length();
        assertTrue(probe.delete());

        // The limit is two and a half entries. If one file is 100 bytes the limit is 250, so a and
        // b fit, and c brings the total to 300, forcing one entry out.
        DPDiskImageCache cache = new DPDiskImageCache(context, "data", size * 2 + size / 2);
        long now = System.currentTimeMillis();
        cache.putBitmap("a", bmp, false);
        // Backdating makes a the oldest at 20 s and b older than c at 10 s, so the eviction order
        // does not depend on timestamps written within the same millisecond.
        ApiCacheHelper.getCacheFile(context, "a.0").setLastModified(now - 20000);
        cache.putBitmap("b", bmp, false);
        ApiCacheHelper.getCacheFile(context, "b.0").setLastModified(now - 10000);
        cache.putBitmap("c", bmp, false);

        assertFalse(ApiCacheHelper.getCacheFile(context, "a.0").exists());
        assertTrue(ApiCacheHelper.getCacheFile(context, "b.0").exists());
        assertTrue(ApiCacheHelper.getCacheFile(context, "c.0").exists());
        assertEquals(4096, other.length());
    }
}
