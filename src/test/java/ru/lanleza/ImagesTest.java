/*
 * Checks that pictures from the server set up by ServerTestBase reach the screen or the disk. Four
 * cases are covered: a quote's picture downloaded once across two visits, an asset picture scaled
 * to its view, a refreshed city map shown by the map screen, and pictures stored to public storage
 * and shown by DPNetworkImageView. The tests poll with TestSupport.waitFor, and waitForImage also
 * moves the main looper on so that delayed Volley answers get delivered. serve and servePicture
 * register answers, mServer's requests record what was asked for, and png reads a stored file only
 * once it can be decoded.
 */
package ru.lanleza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.toolbox.Volley;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zenririo.dpanda.cache.DPDiskImageCache;
import com.zenririo.dpanda.net.DPImageLoader;
import com.zenririo.dpanda.view.DPNetworkImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.lanleza.Helper.GPCacheHelper;
import ru.lanleza.Network.Api;
import ru.lanleza.Network.ApiCacheHelper;
import ru.lanleza.Network.DownloadService;

/** Pictures from the festival's server (its stand-in): list pictures, city maps, stored and network images. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest extends ServerTestBase {

    /**
     * The full address that storeImage and the network image view fetch. storeImage itself is
     * given only the path part.
     */
    private static final String PICTURE = "http://festival.example/images/tv/new-7";
    private static final String LIST_PICTURE = "http://festival.example/images/tv/quote-1";

    /** Waits as waitFor does, also moving the main looper's clock on: Volley's ImageLoader hands out its answers 100 ms later. */
    private static void waitForImage(final Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return condition.call();
            }
        });
    }

    /** The PNG in the file, or null while it is not (fully) written. */
    private static BufferedImage png(File file) {
        try {
            // An empty file counts as not yet written. A read that throws, as on a half-written
            // file, also returns null, so the poll simply tries again.
            return file.length() > 0 ? ImageIO.read(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Counts the live Volley dispatcher threads. Each started request queue runs its own cache and
     * network dispatchers, so a rise in the count shows that a new queue was made.
     */
    private static int volleyThreads() {
        int threads = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) {
                threads++;
            }
        }
        return threads;
    }

    @Test
    public void listPictureIsDownloadedOnceAndShown() throws Exception {
        serve("http://geek-picnic.ru/api/quote.php?news=quote&lang=2&format=json&picnic=18",
                "[{\"writers\": [{\"1\": {\"id\": 7, \"name\": \"Author\", \"text\": \"Quote\", \"src\": \"/images/tv/quote-1\"}}]}]");
        servePicture(LIST_PICTURE, 30, 20);
        Files.write(ApiCacheHelper.getCacheFile(mApp, "quotes18.json").toPath(), new byte[0]);
        TestSupport.chooseCity(TestSupport.MOSCOW);
        final MainActivity activity = TestSupport.startMain();

        // The quotes screen, drawer position 8, is opened twice. Each time the first row must end
        // up showing the 30 x 20 picture.
        for (int i = 0; i < 2; i++) {
            activity.itemClicked(null, 8);
            TestSupport.settle();
            TestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    View row = TestSupport.list(activity, R.id.quotesList).getChildAt(0);
                    Drawable shown = row == null ? null : ((ImageView) row.findViewById(R.id.avatarImage)).getDrawable();
                    return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 30
                            && ((BitmapDrawable) shown).getBitmap().getHeight() == 20;
                }
            });
        }
        // Across both visits the picture was asked for only once, so the second visit got it from
        // a cache.
        assertEquals(1, Collections.frequency(mServer.getRequests(), LIST_PICTURE));
    }

    @Test
    public void listPictureFromTheAssetsIsScaledDownToItsView() throws Exception {
        final ImageView view = new ImageView(mApp);
        // The view is laid out at 12 x 12, so the 48 x 48 asset must come back with width 12.
        view.layout(0, 0, 12, 12);
        GPCacheHelper.getInstance().loadImageForUrl("/images/tv/item-1001", view);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getDrawable() instanceof BitmapDrawable;
            }
        });
        // the asset is 48 x 48
        assertEquals(12, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void refreshedCityMapIsShownByTheMapScreen() throws Exception {
        // The cities list names one map image for city 18. forceUpdateAll fetches the list and
        // then the picture it names.
        serve("http://lanleza2015.s3-website.eu-central-1.amazonaws.com/cities.json",
                "[{\"city_id\": \"18\", \"name\": \"M\", \"when\": \"\", \"where\": \"\", \"map\": {\"images\": [\"msk_events.png\"]}}]");
        servePicture("http://lanleza2015.s3-website.eu-central-1.amazonaws.com/cityMaps/msk_events.png", 40, 30);
        TestSupport.chooseCity(TestSupport.MOSCOW);

        Api.getInstance().forceUpdateAll();
        // The refresh counts as done once gpimagecache holds exactly one entry whose name ends in
        // .0. The map screen is started only after that.
        final File images = new File(mApp.getCacheDir(), "gpimagecache");
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String[] entries = images.list();
                return entries != null && entries.length == 1 && entries[0].endsWith(".0");
            }
        });

        MainActivity activity = TestSupport.startMain();
        SubsamplingScaleImageView map = (SubsamplingScaleImageView) activity.findViewById(R.id.map_image_view);
        // The map's source size equals the served 40 x 30 picture, which shows the refreshed map
        // is the one displayed.
        assertEquals(40, map.getSWidth());
        assertEquals(30, map.getSHeight());
    }

    @Test
    public void storeImageAndNetworkImageViewShowTheServersPicture() throws Exception {
        servePicture(PICTURE, 30, 20);

        // The stored file's name is the path with each slash turned into a dash and .png added, as
        // the expected name shows.
        DownloadService.storeImage("/images/tv/new-7");
        final File stored = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LanleZa/-images-tv-new-7.png");
        waitForImage(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return png(stored) != null;
            }
        });
        BufferedImage png = png(stored);
        assertEquals(30, png.getWidth());
        assertEquals(20, png.getHeight());

        // the next picture goes through the same request queue
        int volleyThreads = volleyThreads();
        servePicture(PICTURE + "b", 30, 20);
        DownloadService.storeImage("/images/tv/new-7b");
        final File next = new File(stored.getParentFile(), "-images-tv-new-7b.png");
        waitForImage(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return png(next) != null;
            }
        });
        // Storing a second picture must start no new dispatcher threads, which means storeImage
        // reused its request queue.
        assertEquals(volleyThreads, volleyThreads());

        final DPNetworkImageView view = new DPNetworkImageView(mApp);
        // The view gets its own request queue and a disk cache named images. The test waits for
        // the view's second child to be GONE, then reads the picture from the first.
        view.setImageUrl(PICTURE, new DPImageLoader(Volley.newRequestQueue(mApp), new DPDiskImageCache(mApp, "images", 5242880)));
        waitForImage(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getChildAt(1).getVisibility() == View.GONE;
            }
        });
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(20, shown.getHeight());
    }
}
