/*
 * Runs the Api refresh against responses registered with serve and checks where the data lands.
 * forceUpdateAll fetches the city list, each city's seven feeds, three HTML pages with their
 * picture lists and pictures, tickets and beacons. Feeds are merged into per-city cache files, and
 * each update is broadcast so that open MainActivity screens reload. The other tests check that an
 * empty cache is refilled, that failing or HTML answers leave a cached feed as it was, and that a
 * background parse reaches a list only when its result is handed to the main thread.
 */
package ru.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.lanleza.Helper.GPBeaconHelper;
import ru.lanleza.Network.Api;
import ru.lanleza.Network.ApiCacheHelper;

/** Content refresh from the festival's server (its stand-in) into the cache and the open screens. */
@RunWith(RobolectricTestRunner.class)
public class ContentRefreshTest extends ServerTestBase {

    private static final String API = "http://geek-picnic.ru/api/";
    private static final String S3 = "http://lanleza2015.s3-website.eu-central-1.amazonaws.com/";

    /**
     * Two cities, ids 18 and 20, each with an empty map image list, so the refresh fetches feeds
     * for both.
     */
    private static final String CITIES = "[{\"city_id\": \"18\", \"name\": \"M\", \"when\": \"\", \"where\": \"\", \"map\": {\"images\": []}},"
            + " {\"city_id\": \"20\", \"name\": \"S\", \"when\": \"\", \"where\": \"\", \"map\": {\"images\": []}}]";

    /** A feed of one category with one item: {"category": [{"1": item}]}. */
    private static String feed(String category, String item) {
        // For example, feed("faq", "{}") gives [{"faq": [{"1": {}}]}].
        return "[{\"" + category + "\": [{\"1\": " + item + "}]}]";
    }

    /**
     * Builds a programme item whose text contains the name and whose picture path ends in new-
     * followed by the id; the times are fixed.
     */
    private static String activity(int id, String name) {
        return "{\"id\": " + id + ", \"name\": \"" + name + "\", \"theme\": \"t\", \"text\": \"" + name + " text\","
                + " \"time_start\": \"2015-06-13 12:00:00\", \"time_end\": \"2015-06-13 13:00:00\", \"src\": \"/images/tv/new-" + id + "\"}";
    }

    private String cached(String fileName) throws Exception {
        return new String(Files.readAllBytes(ApiCacheHelper.getCacheFile(mApp, fileName).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * A picture counts as cached only when its file is non-empty; a missing file has length 0.
     */
    private boolean pictureCached(String page) {
        return ApiCacheHelper.getCacheFile(mApp, page + "_new.png").length() > 0;
    }

    private static boolean shows(MainActivity activity, int listId, int textId, String... texts) {
        return TestSupport.texts(TestSupport.list(activity, listId), textId).equals(Arrays.asList(texts));
    }

    /**
     * Clicks the drawer position with a null view, then settles so the chosen screen is shown.
     */
    private static MainActivity open(int position) {
        MainActivity activity = TestSupport.startMain();
        activity.itemClicked(null, position);
        TestSupport.settle();
        return activity;
    }

    /**
     * Returns every broadcast the application sent, in order, as action strings.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void forceUpdateAllRefreshesCacheBroadcastsAndOpenScreens() throws Exception {
        serve(S3 + "cities.json", CITIES);
        // Every feed URL carries the city as its picnic parameter, and the item names end with the
        // city id, so each cached file can be traced to its city.
        for (String city : new String[]{"18", "20"}) {
            String q = "&picnic=" + city;
            serve(API + "galary.php?news=galary&lang=2&format=json" + q, feed("gallery" + city, activity(1, "G" + city)));
            serve(API + "picnic.php?news=picnic&lang=2&format=json" + q, feed("picnic" + city, activity(2, "P" + city)));
            serve(API + "mainstage.php?news=main&lang=2&format=json" + q, feed("stage" + city, activity(3, "S" + city)));
            serve(API + "lector.php?news=lector&lang=2&format=json" + q, feed("lectors" + city, activity(4, "L" + city)));
            serve(API + "faq.php?news=faq&lang=2&format=json" + q,
                    feed("general", "{\"id\": 5, \"question\": \"Q" + city + "?\", \"answer\": \"A" + city + "\"}"));
            serve(API + "partner.php?news=partner&lang=2" + q,
                    feed("partners", "{\"id\": 6, \"name\": \"Partner" + city + "\", \"site\": \"http://p.example\", \"src\": \"/images/tv/new-6\"}"));
            serve(API + "quote.php?news=quote&lang=2&format=json" + q,
                    feed("writers", "{\"id\": 7, \"name\": \"Author" + city + "\", \"text\": \"Quote" + city + "\", \"src\": \"/images/tv/new-7\"}"));
        }
        // Each page has its HTML, a JSON list naming one picture, and that picture.
        for (String page : new String[]{"zenririo_msk", "zenririo_spb", "wowmoscow"}) {
            serve(S3 + page + "/" + page + ".html", "<html>new " + page + "</html>");
            serve(S3 + page + "/" + page + ".json", "[\"" + page + "_new.png\"]");
            servePicture(S3 + page + "/" + page + "_new.png", 30, 20);
        }
        serve(S3 + "tickets.json", "[{\"ticketId\": \"9\", \"priceMsk\": \"1\", \"priceSpb\": \"2\", \"fullDescription\": \"New ticket\"}]");
        serve(S3 + "beacons.json", "[{\"id\": \"9\", \"cityId\": 18, \"uuid\": \"11111111-2222-3333-4444-555555555555\", \"major\": \"9\","
                + " \"minor\": \"9\", \"objectURI\": \"faq|18\", \"pushMessage\": \"New\", \"detectionType\": \"near\"}]");

        TestSupport.chooseCity(TestSupport.MOSCOW);
        // Positions 7, 8, 6 and 2 open FAQ, quotes, partners and the programme with its two lists.
        // All four stay open during the refresh, so each must be updated in place.
        final MainActivity faq = open(7);
        final MainActivity quotes = open(8);
        final MainActivity partners = open(6);
        final MainActivity programme = open(2);

        Api.getInstance().forceUpdateAll();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The count of 11 broadcasts is the five feed updates for each of the two cities
                // plus one beacon update. The expected programme rows are the feed category keys
                // with a capital letter, for example gallery18 as Gallery18.
                return broadcasts().size() == 11 && pictureCached("zenririo_msk") && pictureCached("zenririo_spb") && pictureCached("wowmoscow")
                        && shows(programme, R.id.my_recycler_view, R.id.eventTV, "Gallery18", "Picnic18")
                        && shows(programme, R.id.lecturesRecyclerView, R.id.eventTV, "Stage18", "Lectors18")
                        && shows(faq, R.id.faqFragment, R.id.qeustionTV, "Q18?")
                        && shows(quotes, R.id.quotesList, R.id.userName, "Author18")
                        && shows(partners, R.id.partnersList, R.id.titlePartner, "Partner18");
            }
        });

        // St Petersburg's screens are not open, so its data is checked in its cache files: gallery
        // and picnic both go into events20.json, and stage and lector into lectures20.json.
        assertTrue(cached("events20.json").contains("G20") && cached("events20.json").contains("P20"));
        assertTrue(cached("lectures20.json").contains("S20") && cached("lectures20.json").contains("L20"));
        assertTrue(cached("faq20.json").contains("Q20?") && cached("partners20.json").contains("Partner20") && cached("quotes20.json").contains("Quote20"));
        // Page names map to cache files by city id, so zenririo_msk becomes zenririo18.html and
        // zenririo_spb becomes zenririo20.html; wowmoscow keeps its name.
        assertEquals("<html>new zenririo_msk</html>", cached("zenririo18.html"));
        assertEquals("<html>new zenririo_spb</html>", cached("zenririo20.html"));
        assertEquals("<html>new wowmoscow</html>", cached("wowmoscow.html"));
        assertTrue(cached("tickets.json").contains("New ticket"));
        for (String action : new String[]{"LECTURES", "EVENTS", "FAQ", "PARTNERS", "QUOTES"}) {
            assertEquals(action, 2, Collections.frequency(broadcasts(), "ru.lanleza.ACTION_" + action + "_UPDATED"));
        }
        assertTrue(broadcasts().contains("ru.lanleza.ACTION_BEACON"));
        // Exactly the one served beacon is held afterwards, found under uuid|major|minor.
        assertEquals(1, GPBeaconHelper.getInstance().getBeacons().size());
        assertTrue(GPBeaconHelper.getInstance().containsBeacon("11111111-2222-3333-4444-555555555555|9|9"));
    }

    @Test
    public void emptyCachedFeedIsFetchedAndKeptWhenTheServerFails() throws Exception {
        serve(S3 + "cities.json", CITIES);
        serve(API + "galary.php?news=galary&lang=2&format=json&picnic=18", feed("gallery", activity(1, "G")));
        serve(API + "picnic.php?news=picnic&lang=2&format=json&picnic=18", feed("picnic", activity(2, "P")));
        // An empty events18.json is written before the city is chosen, so the programme screen
        // must fetch the feeds instead of showing nothing.
        Files.write(ApiCacheHelper.getCacheFile(mApp, "events18.json").toPath(), new byte[0]);
        TestSupport.chooseCity(TestSupport.MOSCOW);

        final MainActivity programme = open(2);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(programme, R.id.my_recycler_view, R.id.eventTV, "Gallery", "Picnic");
            }
        });
        final String fetched = cached("events18.json");
        // The fetched items are now in the cache, and this text is the baseline the failed refresh
        // must not change.
        assertTrue(fetched.contains("\"G\"") && fetched.contains("\"P\""));

        // The feeds now fail (404): the refresh still sends the events update, twice, and the screen reloads the cached feed.
        mServer.fileFor(API + "galary.php?news=galary&lang=2&format=json&picnic=18").delete();
        mServer.fileFor(API + "picnic.php?news=picnic&lang=2&format=json&picnic=18").delete();
        // A one-element array is used so the anonymous observer can count data changes.
        final int[] reloads = {0};
        TestSupport.list(programme, R.id.my_recycler_view).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloads[0]++;
            }
        });
        Api.getInstance().forceUpdateAll();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reloads[0] == 2;
            }
        });
        assertEquals(fetched, cached("events18.json"));
        assertTrue(shows(programme, R.id.my_recycler_view, R.id.eventTV, "Gallery", "Picnic"));
    }

    @Test
    public void cachedFeedIsKeptWhenTheFirstFeedFailsAndTheSecondAnswersWithAPage() throws Exception {
        serve(S3 + "cities.json", CITIES);
        // Only picnic is served, and it answers with an HTML body; the gallery feed is not served
        // at all.
        serve(API + "picnic.php?news=picnic&lang=2&format=json&picnic=18", "<html>Ошибка</html>");
        TestSupport.chooseCity(TestSupport.MOSCOW);
        // events18.json already exists once the city is chosen; its text is kept to compare after
        // the refresh.
        String cachedFeed = cached("events18.json");

        Api.getInstance().forceUpdateAll();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two events updates mean both cities' refreshes have ended, and the cache is
                // compared only then.
                return Collections.frequency(broadcasts(), "ru.lanleza.ACTION_EVENTS_UPDATED") == 2;
            }
        });
        assertEquals(cachedFeed, cached("events18.json"));
    }

    @Test
    public void openListsKeepTheirRowsUntilTheRefreshParsedInTheBackgroundIsHandedToThem() throws Exception {
        TestSupport.chooseCity(TestSupport.MOSCOW);
        // AsyncTask work is queued on this executor and runs only at runAll, so the test decides
        // when the background parse happens.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // drawer position, list, cached feed, its update, the new feed of one row
        Object[][] screens = {
                {8, R.id.quotesList, "quotes18.json", "QUOTES", feed("writers", activity(7, "Author"))},
                {7, R.id.faqFragment, "faq18.json", "FAQ", feed("general", "{\"id\": 5, \"question\": \"Q?\", \"answer\": \"A\"}")},
                {6, R.id.partnersList, "partners18.json", "PARTNERS", feed("partners", activity(6, "Partner"))},
                {2, R.id.my_recycler_view, "events18.json", "EVENTS", feed("picnic", activity(2, "P"))},
                {2, R.id.lecturesRecyclerView, "lectures18.json", "LECTURES", feed("stage", activity(3, "S"))}};
        for (Object[] screen : screens) {
            MainActivity activity = open((Integer) screen[0]);
            background.runAll();
            TestSupport.settle();
            RecyclerView list = TestSupport.list(activity, (Integer) screen[1]);
            int shown = list.getAdapter().getItemCount();
            // Overwrites the cached feed with one row while the list still shows the earlier
            // count.
            Files.write(ApiCacheHelper.getCacheFile(mApp, (String) screen[2]).toPath(), ((String) screen[4]).getBytes(StandardCharsets.UTF_8));

            mApp.sendBroadcast(new Intent("ru.lanleza.ACTION_" + screen[3] + "_UPDATED"));
            // Idling the main looper delivers the broadcast, which queues the parse on the paused
            // executor.
            shadowOf(Looper.getMainLooper()).idle();
            background.runAll(); // the parse, off the main thread
            // The parse has run, but its result waits on the main looper, so the row count must
            // still be the old one. settle then hands the result over, and the list shows the
            // single new row.
            assertEquals((String) screen[3], shown, list.getAdapter().getItemCount());
            TestSupport.settle();
            assertEquals((String) screen[3], 1, list.getAdapter().getItemCount());
        }
    }
}
