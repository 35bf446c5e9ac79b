/*
 * Drives MainActivity's navigation drawer through TestSupport and checks the action bar title, a
 * marker view and the drawer state after each tap. The first test walks Moscow's drawer positions
 * in step with three parallel arrays, so the position, title and view at the same index belong
 * together. Position 5 is left out of the loop, and the header at 0 is tapped last. The second
 * test checks that the SPB drawer has one row fewer, and the third opens a programme category,
 * then leaves it by back and by the toolbar's navigation button.
 */
package ru.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer opens the screens; the header opens the cities; back and up leave a detail screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void eachItemOpensItsScreenAndTheHeaderTheCityList() {
        TestSupport.chooseCity(TestSupport.MOSCOW);
        MainActivity activity = TestSupport.startMain();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.DrawerLayout);
        // Eleven rows means positions 0 to 10, and all of them are tapped below except 5.
        assertEquals(11, TestSupport.list(activity, R.id.navigationView).getAdapter().getItemCount());

        // The three arrays are read by the same index i, so a row added to one must go into all
        // three at the same place. The programme and favourites screens share
        // lecturesRecyclerView, and the two web pages share web_view, so for those only the title
        // tells them apart.
        int[] positions = {1, 2, 3, 4, 6, 7, 8, 9, 10};
        String[] titles = {"Карта", "Программа", "Избранное", "Билеты", "Партнёры", "FAQ", "Цитаты",
                "Как добраться", "#WOW MOSCOW"};
        int[] views = {R.id.map_content, R.id.lecturesRecyclerView, R.id.lecturesRecyclerView, R.id.paymentsFragment,
                R.id.partnersList, R.id.faqFragment, R.id.quotesList, R.id.web_view, R.id.web_view};
        for (int i = 0; i < positions.length; i++) {
            TestSupport.tapDrawer(activity, positions[i]);
            assertEquals(titles[i], activity.getActionBar().getTitle());
            assertNotNull(titles[i], activity.findViewById(views[i]));
            // Each tap must also leave the drawer closed, not only show the screen.
            assertFalse(drawer.isDrawerOpen(Gravity.START));
        }
        // Position 0, the header, opens the city list. It is tapped after the loop.
        TestSupport.tapDrawer(activity, 0);
        assertNotNull(activity.findViewById(R.id.citiesRecyclerView));
    }

    @Test
    public void wowMoscowIsOnlyInMoscowsDrawer() {
        TestSupport.chooseCity(TestSupport.SPB);
        MainActivity activity = TestSupport.startMain();
        assertEquals(10, TestSupport.list(activity, R.id.navigationView).getAdapter().getItemCount());
    }

    @Test
    public void backAndUpLeaveADetailScreen() {
        TestSupport.chooseCity(TestSupport.MOSCOW);
        MainActivity activity = TestSupport.startMain();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.DrawerLayout);
        // Position 2 opens the programme, and its first category row then gives a detail screen
        // titled after that category.
        TestSupport.tapDrawer(activity, 2);

        TestSupport.tapRow(TestSupport.list(activity, R.id.my_recycler_view), 0);
        assertEquals("Активности Food", activity.getActionBar().getTitle());
        // Back returns to the programme list, and its title is read only after settle.
        activity.onBackPressed();
        TestSupport.settle();
        assertEquals("Программа", activity.getActionBar().getTitle());

        TestSupport.tapRow(TestSupport.list(activity, R.id.my_recycler_view), 0);
        // With a detail screen shown, the navigation button goes up to the programme instead of
        // opening the drawer. Only the second tap, made from the programme itself, opens the
        // drawer.
        TestSupport.tapNavigation(activity);
        assertEquals("Программа", activity.getActionBar().getTitle());
        assertNotNull(activity.findViewById(R.id.lecturesRecyclerView));
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        TestSupport.tapNavigation(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }
}
