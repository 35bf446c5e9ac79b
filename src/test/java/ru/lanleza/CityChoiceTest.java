/*
 * Starts MainActivity, taps the second city row and follows the restart. cityID "20" must be saved
 * in the default preferences, and the first activity must finish and start MainActivity again. The
 * new activity opens on the map, and its drawer header shows the two texts of St Petersburg.
 */
package ru.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing a city saves it; the app reopens on the map, the drawer header shows the city. */
@RunWith(RobolectricTestRunner.class)
public class CityChoiceTest {

    @Test
    public void choosingStPetersburgReopensOnItsMap() {
        MainActivity first = TestSupport.startMain();
        // Row 1 of the city list is St Petersburg, whose id is 20.
        TestSupport.tapRow(TestSupport.list(first, R.id.citiesRecyclerView), 1);

        assertEquals("20", PreferenceManager.getDefaultSharedPreferences(first).getString("cityID", ""));
        assertTrue(first.isFinishing());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.settle();
        assertEquals("Карта", main.getActionBar().getTitle());
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_image_view).getVisibility());
        // The drawer is opened so that its list binds the header at adapter position 0.
        TestSupport.tapNavigation(main);
        View header = TestSupport.list(main, R.id.navigationView).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(Arrays.asList("Санкт-Петербург", "Елагин остров"), TestSupport.shownTexts(header));
    }
}
