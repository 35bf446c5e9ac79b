/*
 * Opens each information screen from the drawer for a chosen city and checks what it shows. These
 * are the partner names and the browser intent a tap starts, a FAQ row's question and answer,
 * quote authors and text, and the web page loaded for how to get there and for #WOW MOSCOW. open
 * chooses the city before MainActivity starts, then taps the drawer position. assertPage compares
 * the file the web view loaded with the asset it came from.
 */
package ru.lanleza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Partners, FAQ, quotes, how to get there, #WOW MOSCOW. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * The city is chosen before the activity starts, so the activity is built for that city.
     */
    private MainActivity open(String cityId, int drawerPosition) {
        TestSupport.chooseCity(cityId);
        MainActivity activity = TestSupport.startMain();
        TestSupport.tapDrawer(activity, drawerPosition);
        return activity;
    }

    @Test
    public void partnersListAndATapOpensThePartnersSite() {
        MainActivity activity = open(TestSupport.MOSCOW, 6);
        RecyclerView partners = TestSupport.list(activity, R.id.partnersList);
        assertEquals(Arrays.asList("ТехноМир", "Лаборатория «Квант»"),
                TestSupport.texts(partners, R.id.titlePartner).subList(0, 2));

        TestSupport.tapRow(partners, 0);
        // A tap starts an ACTION_VIEW intent carrying the partner's address. Each call to
        // getNextStartedActivity takes the next intent started, so the second tap's intent is read
        // separately.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://partner-one.example", browser.getDataString());
        TestSupport.tapRow(partners, 1);
        assertEquals("https://partner-two.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void faqQuestionsWithTheirAnswers() {
        RecyclerView faq = TestSupport.list(open(TestSupport.SPB, 7), R.id.faqFragment);
        // A FAQ row shows its question and its answer together, as its first two texts.
        assertEquals(Arrays.asList("Во сколько начинается фестиваль?", "Ворота открываются в 10:00 оба дня."),
                TestSupport.shownTexts(faq.getChildAt(0)));
    }

    @Test
    public void quotesList() {
        RecyclerView quotes = TestSupport.list(open(TestSupport.MOSCOW, 8), R.id.quotesList);
        assertEquals(Arrays.asList("Профессор Лев Ветров", "Академик Нина Светлова", "Фёдор Камнев"),
                TestSupport.texts(quotes, R.id.userName).subList(0, 3));
        assertEquals("Любопытство — лучший двигатель науки.", TestSupport.texts(quotes, R.id.descriptionTV).get(0));
    }

    @Test
    public void howToGetThereLoadsTheCitysPage() throws Exception {
        assertPage(open(TestSupport.SPB, 9), "HTML/howto_spb.html");
    }

    @Test
    public void wowMoscowLoadsItsPage() throws Exception {
        assertPage(open(TestSupport.MOSCOW, 10), "HTML/wowmoscow.html");
    }

    /** The page loaded is the cached copy of the asset. */
    private static void assertPage(MainActivity activity, String asset) throws Exception {
        String url = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
        InputStream expected = activity.getAssets().open(asset);
        assertEquals(new Scanner(expected, "UTF-8").useDelimiter("\\A").next(),
                new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), "UTF-8"));
    }
}
