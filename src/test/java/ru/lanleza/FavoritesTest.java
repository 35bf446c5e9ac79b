/*
 * Stars items in the programme screens, then checks that the favourites screen at drawer position
 * 3 lists only the starred items by category. It also checks that the screen keeps them after a
 * beacon dialog and back, and drops one when its star is tapped again. The star helper does the
 * starring: it clicks the favoritesIcon of the rows at the given child positions, then settles
 * once. Each removal is checked on screen and also through a new Favorites read from the
 * application, so the test sees what was stored and not only what the list shows.
 */
package ru.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.lanleza.DataModel.Favorites;
import ru.lanleza.DataModel.GPBeacon;

/** The favourites, starred in the programme, by category; the star removes one. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void favouriteActivitiesByCategory() throws Exception {
        TestSupport.chooseCity(TestSupport.MOSCOW);
        MainActivity activity = TestSupport.startMain();
        TestSupport.tapDrawer(activity, 2);
        // Row 2 of the activity categories is opened, and the first two items in it are starred.
        TestSupport.tapRow(TestSupport.list(activity, R.id.my_recycler_view), 2);
        star(TestSupport.list(activity, R.id.galaryRecyclerView), 0, 1);

        TestSupport.tapDrawer(activity, 3);
        RecyclerView categories = TestSupport.list(activity, R.id.my_recycler_view);
        // Only a category holding starred items is listed, so Openair is the single row.
        assertEquals(Arrays.asList("Openair"), TestSupport.texts(categories, R.id.eventTV));
        TestSupport.tapRow(categories, 0);
        RecyclerView items = TestSupport.list(activity, R.id.galaryRecyclerView);
        assertEquals(Arrays.asList("Запуск ракет", "Битва роботов"), TestSupport.texts(items, R.id.userName));
        // The beacon dialog and back make the screen's views anew, so the list is looked up again
        // before the second check.
        showBeaconInfoAndBack(activity);
        items = TestSupport.list(activity, R.id.galaryRecyclerView);
        assertEquals(Arrays.asList("Запуск ракет", "Битва роботов"), TestSupport.texts(items, R.id.userName));

        // Unstarring row 0 takes it out of the list at once. 1121 is the same id that
        // ProgrammeTest stores when it stars its first Openair item.
        star(items, 0);
        assertEquals(Arrays.asList("Битва роботов"), TestSupport.texts(items, R.id.userName));
        assertFalse(new Favorites(RuntimeEnvironment.getApplication()).isFavorite("1121"));
    }

    @Test
    public void favouriteLecturesByCategoryAndDay() throws Exception {
        TestSupport.chooseCity(TestSupport.MOSCOW);
        MainActivity activity = TestSupport.startMain();
        TestSupport.tapDrawer(activity, 2);
        // Lecture category row 1 is opened, and stars go on two rows of its first day's list and
        // one row of its second day's.
        TestSupport.tapRow(TestSupport.list(activity, R.id.lecturesRecyclerView), 1);
        star(TestSupport.list(activity, R.id.my_recycler_view), 0, 1);
        star(TestSupport.list(activity, R.id.chosenRecyclerView), 0);

        TestSupport.tapDrawer(activity, 3);
        TestSupport.tapRow(TestSupport.list(activity, R.id.lecturesRecyclerView), 0);
        // The favourite lectures are split by day into the same two tabs, and date1List and
        // date2List hold the two days.
        assertEquals(Arrays.asList("13 июня", "14 июня"), TestSupport.shownTexts(activity.findViewById(R.id.tabs)));
        RecyclerView firstDay = TestSupport.list(activity, R.id.date1List);
        assertEquals(Arrays.asList("Ольга Смирнова", "Павел Кузнецов"), TestSupport.texts(firstDay, R.id.userName));
        assertEquals(Arrays.asList("Сергей Морозов"), TestSupport.texts(TestSupport.list(activity, R.id.date2List), R.id.userName));
        showBeaconInfoAndBack(activity);
        firstDay = TestSupport.list(activity, R.id.date1List);
        assertEquals(Arrays.asList("Ольга Смирнова", "Павел Кузнецов"), TestSupport.texts(firstDay, R.id.userName));
        assertEquals(Arrays.asList("Сергей Морозов"), TestSupport.texts(TestSupport.list(activity, R.id.date2List), R.id.userName));

        // Unstarring the second row of the first day leaves one name there, and 1012 is the id
        // checked as no longer stored.
        star(firstDay, 1);
        assertEquals(Arrays.asList("Ольга Смирнова"), TestSupport.texts(firstDay, R.id.userName));
        assertFalse(new Favorites(RuntimeEnvironment.getApplication()).isFavorite("1012"));
    }

    /** A beacon's hint opens its info over the screen; back makes the screen's view anew. */
    private static void showBeaconInfoAndBack(MainActivity activity) throws Exception {
        // A beacon for city 18 with detection type near, whose objectURI names the partners
        // screen.
        GPBeacon beacon = GPBeacon.fromJson(new JSONObject("{\"id\": \"6\", \"cityId\": 18, \"uuid\": \"u\", \"major\": \"1\","
                + " \"minor\": \"6\", \"objectURI\": \"partner|18|partners\", \"pushMessage\": \"Партнёры\", \"detectionType\": \"near\"}"));
        // The app hears beacons as a local broadcast on this action, with the beacon in the
        // param_beacon extra. settle lets the dialog come up before its positive button is tapped.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ru.lanleza.ACTION_BEACON").putExtra("param_beacon", beacon));
        TestSupport.settle();
        TestSupport.tapDialogPositive();
        // Back from the info screen returns to the favourites screen, which then makes its views
        // anew.
        activity.onBackPressed();
        TestSupport.settle();
    }

    /**
     * The positions are positions among the list's shown children, not adapter positions. One
     * settle after all the clicks lets every change show.
     */
    private static void star(RecyclerView list, int... positions) {
        for (int position : positions) {
            list.getChildAt(position).findViewById(R.id.favoritesIcon).performClick();
        }
        TestSupport.settle();
    }
}
