/*
 * Tests how GPApplication reacts to ranged beacons by handing them over directly, with a distance
 * calculator that turns rssi into metres. With MainActivity in front, a beacon gives an alert
 * dialog whose positive button opens a list or a web page. With the activity stopped or absent,
 * the message goes out as a notification whose intent reopens MainActivity. Repeats, beacons of
 * the other city and beacons that are not clearly closer than the current one give nothing new.
 */
package ru.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.DistanceCalculator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Ranged beacons (handed over as the beacon library would) give a dialog or a notification and their info. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    private static final String UUID = "6c4d1f3e-8a2b-4e5f-9c7d-0b1a2e3f4d5c";

    @Before
    public void setUp() {
        // as the library's scan service does; here the rssi gives the metres: -35 is 3.5 m
        Beacon.setDistanceCalculator(new DistanceCalculator() {
            @Override
            public double calculateDistance(int txPower, double rssi) {
                // txPower is ignored, so the -59 set on each beacon has no effect and the distance
                // depends on the rssi alone.
                return -rssi / 10d;
            }
        });
    }

    /** A beacon of beacons.json by major/minor at the rssi, as the library builds it from a scan. */
    private static Beacon beacon(String majorMinor, int rssi) {
        // "1802/2" splits into major 1802 and minor 2; without a slash, ids[1] would be out of
        // range.
        String[] ids = majorMinor.split("/");
        return new Beacon.Builder().setId1(UUID).setId2(ids[0]).setId3(ids[1]).setRssi(rssi).setTxPower(-59).build();
    }

    private static void range(Beacon... beacons) {
        // The region has no identifiers; settle lets the queued work run before the test checks
        // dialogs or notifications.
        GPApplication.getInstance().didRangeBeaconsInRegion(Arrays.asList(beacons), new Region("test", null, null, null));
        TestSupport.settle();
    }

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Waits until the info list under the content shows these texts of its rows. */
    private static void waitForRows(final MainActivity activity, final int textId, final String... expected) throws Exception {
        // Polls until the first child of the content view is a RecyclerView whose texts under
        // textId equal the expected ones in order. Both the screen switch and the list load must
        // therefore have finished.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup content = (ViewGroup) activity.findViewById(R.id.content);
                return content.getChildAt(0) instanceof RecyclerView
                        && TestSupport.texts((RecyclerView) content.getChildAt(0), textId).equals(Arrays.asList(expected));
            }
        });
    }

    @Test
    public void inFrontDialogShowsMessageAndShowOpensLecturesOrPartners() throws Exception {
        TestSupport.chooseCity(TestSupport.MOSCOW);
        MainActivity activity = TestSupport.startMain();

        // The beacon is 5 m away and the app is in front, so a dialog appears rather than a
        // notification.
        range(beacon("1802/2", -50));
        assertEquals("Скоро лекция «Носимая электроника».", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TestSupport.tapDialogPositive();
        waitForRows(activity, R.id.userName, "Наталья Зайцева");
        assertEquals("Лекции Tehnology", activity.getActionBar().getTitle().toString());

        // 1806/6 at 1 m is 4 m closer than 1802/2 at 5 m, which is enough to take over, as in the
        // 2.5 m case below. Its partners message replaces the lecture one.
        range(beacon("1802/2", -50), beacon("1806/6", -10));
        assertEquals("Рядом стенды наших партнёров.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TestSupport.tapDialogPositive();
        waitForRows(activity, R.id.titlePartner, "ТехноМир", "Лаборатория «Квант»");
        assertEquals("Партнёры", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void behindNotificationOpensMainWithActivities() throws Exception {
        TestSupport.chooseCity(TestSupport.MOSCOW);
        ActivityController<MainActivity> front = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and stopping leaves no activity in front, so the beacon must be announced by a
        // notification.
        front.pause().stop();

        range(beacon("1805/5", -20));
        assertEquals(Arrays.asList("Вы на поляне пикника. Смотрите, что здесь будет."), messages());

        // Sending the content intent must start MainActivity. Building the activity from that
        // intent must clear the notification and open the activities list.
        notifications().get(0).contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertTrue(notifications().isEmpty());
        waitForRows(activity, R.id.userName, "Запуск ракет", "Битва роботов", "Кино под открытым небом");
        assertEquals("Активности Openair", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void otherBeaconOpensZenririoPageOfCityFromCacheOrAsset() throws Exception {
        TestSupport.chooseCity(TestSupport.MOSCOW);
        MainActivity activity = TestSupport.startMain();

        range(beacon("1807/7", -30));
        TestSupport.tapDialogPositive();
        // The positive button starts WebActivity with PARAM_URL pointing at the cached page file,
        // whose content must equal the bundled Moscow asset.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra(WebActivity.PARAM_URL);
        File page = new File(Uri.parse(url).getPath());
        assertEquals(asset("HTML/zenririo_msk.html"), new String(Files.readAllBytes(page.toPath()), "UTF-8"));

        // St Petersburg with its cached page gone: the page in the assets
        TestSupport.chooseCity(TestSupport.SPB);
        // Deleting St Petersburg's cached page, found next to the Moscow one, leaves only the
        // asset to open.
        assertTrue(new File(page.getParentFile(), "zenririo20.html").delete());
        range(beacon("1807/7", -60), beacon("2006/16", -10));
        TestSupport.tapDialogPositive();
        assertEquals("file:///android_asset/HTML/zenririo_spb.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra(WebActivity.PARAM_URL));

        // the Moscow page opens in the WebActivity
        WebActivity webPage = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // The Moscow intent captured earlier must load exactly its URL into the web view.
        assertEquals(url, shadowOf((WebView) webPage.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void repeatedOtherCityOrNotCloserBeaconGivesNothing() {
        TestSupport.chooseCity(TestSupport.MOSCOW);

        // No activity is started in this test, so every message is a notification; this first
        // range at 5 m gives one.
        range(beacon("1801/1", -50));
        // The same beacon at the same distance gives nothing more.
        range(beacon("1801/1", -50));
        range(beacon("1801/1", -50), beacon("1803/3", -35)); // 1.5 m closer: the first stays
        range(beacon("1801/1", -50), beacon("1803/3", -35), beacon("1804/4", -25)); // 2.5 m closer: takes over
        range(beacon("1801/1", -5), beacon("1804/4", -30)); // back to the first, shown minutes ago
        range(beacon("2001/11", -1), beacon("1801/1", -30)); // St Petersburg's
        // Only the first beacon's message and the one from 1804/4 come through, in the order
        // messages() sorts them.
        assertEquals(Arrays.asList("Вы у лектория Art. Посмотрите расписание лекций!", "Проголодались? Рядом фуд-корт."),
                messages());
    }

    private static List<String> messages() {
        List<String> texts = new ArrayList<>();
        for (Notification notification : notifications()) {
            texts.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        Collections.sort(texts); // the shadow keeps them unordered
        return texts;
    }

    private static String asset(String path) throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path);
        // The \A delimiter matches only at the start of input, so next() returns the whole asset;
        // an empty asset would throw.
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.next();
        in.close();
        return text;
    }
}
