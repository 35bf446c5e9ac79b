/*
 * Checks the programme screen, drawer position 2, for Moscow. It covers the activity categories
 * and their items with times, the lecture categories split into day tabs, and whether the star
 * stores and removes a favourite in Favorites. The third test writes its own lectures18.json cache
 * before the activity starts: one category with two timed lectures on one day and one lecture with
 * no time. That lets it check which tab appears and the order within it. lecture builds one
 * lecture's JSON and gives start and end the same text.
 */
package ru.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.lanleza.DataModel.Favorites;
import ru.lanleza.Network.ApiCacheHelper;

/** The programme's activities and schedule; the star keeps a favourite. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest {

    /**
     * Made from the application, so it reads what the stars on screen store.
     */
    private final Favorites mFavorites = new Favorites(RuntimeEnvironment.getApplication());

    @Test
    public void activitiesOfACategoryWithTimesAndTheStar() {
        TestSupport.chooseCity(TestSupport.MOSCOW);
        MainActivity activity = TestSupport.startMain();
        TestSupport.tapDrawer(activity, 2);
        RecyclerView categories = TestSupport.list(activity, R.id.my_recycler_view);
        assertEquals(Arrays.asList("Food", "Expo", "Openair"), TestSupport.texts(categories, R.id.eventTV));

        TestSupport.tapRow(categories, 2);
        RecyclerView items = TestSupport.list(activity, R.id.galaryRecyclerView);
        assertEquals(Arrays.asList("Запуск ракет", "Битва роботов", "Кино под открытым небом"),
                TestSupport.texts(items, R.id.userName));
        assertEquals("15:00 - 16:00", TestSupport.texts(items, R.id.timeTextView).get(0));

        // The first click stores 1121, and getCategories with "1" and Moscow then returns the
        // lower-case openair. The second click removes it.
        items.getChildAt(0).findViewById(R.id.favoritesIcon).performClick();
        assertTrue(mFavorites.isFavorite("1121"));
        assertEquals(Arrays.asList("openair"), mFavorites.getCategories("1", TestSupport.MOSCOW));
        items.getChildAt(0).findViewById(R.id.favoritesIcon).performClick();
        assertFalse(mFavorites.isFavorite("1121"));
    }

    @Test
    public void lecturesOfACategoryByDayInTimeOrderAndTheStar() {
        TestSupport.chooseCity(TestSupport.MOSCOW);
        MainActivity activity = TestSupport.startMain();
        TestSupport.tapDrawer(activity, 2);
        RecyclerView categories = TestSupport.list(activity, R.id.lecturesRecyclerView);
        assertEquals("Main Stage", TestSupport.texts(categories, R.id.eventTV).get(0));

        // Category row 1 opens a detail screen titled after it, with two day tabs.
        // my_recycler_view holds the first day and chosenRecyclerView the second.
        TestSupport.tapRow(categories, 1);
        assertEquals("Лекции Art", activity.getActionBar().getTitle());
        assertEquals(Arrays.asList("13 июня", "14 июня"), TestSupport.shownTexts(activity.findViewById(R.id.tabs)));
        RecyclerView firstDay = TestSupport.list(activity, R.id.my_recycler_view);
        RecyclerView secondDay = TestSupport.list(activity, R.id.chosenRecyclerView);
        // Within each day the names come in start time order.
        assertEquals(Arrays.asList("Павел Кузнецов", "Ольга Смирнова"), TestSupport.texts(firstDay, R.id.userName));
        assertEquals(Arrays.asList("Сергей Морозов", "Анна Белова"), TestSupport.texts(secondDay, R.id.userName));

        secondDay.getChildAt(0).findViewById(R.id.favoritesIcon).performClick();
        assertEquals(Arrays.asList("art"), mFavorites.getCategories("2", TestSupport.MOSCOW));
        secondDay.getChildAt(0).findViewById(R.id.favoritesIcon).performClick();
        assertFalse(mFavorites.isFavorite("1014"));
    }

    @Test
    public void lecturesOfTheSecondDayOnlyUnderItsTabInTimeOrderBesideAnUntimedOne() throws Exception {
        TestSupport.chooseCity(TestSupport.MOSCOW);
        // The cache is written after choosing the city and before the activity starts, so the
        // screen reads these three lectures. Their group, night, is category row 0.
        Files.write(ApiCacheHelper.getCacheFile(RuntimeEnvironment.getApplication(), "lectures18.json").toPath(),
                ("[{\"night\": [{\"1\": " + lecture(1, "Поздняя", "2015-06-14 18:00:00") + "}, {\"2\": " + lecture(2, "Без времени", "")
                        + "}, {\"3\": " + lecture(3, "Ранняя", "2015-06-14 12:00:00") + "}]}]").getBytes(StandardCharsets.UTF_8));
        MainActivity activity = TestSupport.startMain();
        TestSupport.tapDrawer(activity, 2);
        TestSupport.tapRow(TestSupport.list(activity, R.id.lecturesRecyclerView), 0);
        // There is only one tab. The untimed lecture shows under no tab, and the two timed ones
        // are sorted 12:00 before 18:00 even though the file lists them the other way round.
        assertEquals(Arrays.asList("14 июня"), TestSupport.shownTexts(activity.findViewById(R.id.tabs)));
        assertEquals(Arrays.asList("Ранняя", "Поздняя"),
                TestSupport.texts(TestSupport.list(activity, R.id.chosenRecyclerView), R.id.userName));
    }

    private static String lecture(int id, String name, String start) {
        // Start and end get the same value, so an empty start also means an empty end.
        return "{\"id\": " + id + ", \"name\": \"" + name + "\", \"theme\": \"t\", \"text\": \"x\", \"time_start\": \"" + start
                + "\", \"time_end\": \"" + start + "\", \"src\": \"/images/tv/item-1011\"}";
    }
}
