/*
 * Grants location permissions, opens Moscow's main screen, and checks the three map tabs and the
 * location pin. For each tab it gathers the source heights of the maps in all of the pager's
 * children, then looks for that tab's height among them. moveTo then feeds two GPS fixes: after
 * the first the pin must be invisible, and after the second it must be visible and centred across
 * the map.
 */
package ru.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Three map tabs with the city's maps; the pin shows a location inside the city. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Test
    public void eachTabShowsItsMapAndThePinOnlyALocationInsideTheCity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestSupport.chooseCity(TestSupport.MOSCOW);
        MainActivity activity = TestSupport.startMain();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
        assertEquals(Arrays.asList("События", "Еда", "WC"), TestSupport.shownTexts(tabs));

        // the city's maps, in MapViewType order, differ in height: 300, 310 and 320
        for (int i = 0; i < 3; i++) {
            tabs.getChildAt(i).performClick();
            TestSupport.settle();
            Set<Integer> heights = new HashSet<>();
            // The pager can hold neighbouring pages as children as well as the shown one. So the
            // heights go into a set, and the shown tab's height only has to be among them.
            for (int p = 0; p < pager.getChildCount(); p++) {
                heights.add(((SubsamplingScaleImageView) pager.getChildAt(p).findViewById(R.id.map_image_view)).getSHeight());
            }
            assertTrue(heights + " " + i, heights.contains(300 + 10 * i));
        }

        View pin = pager.getChildAt(0).findViewById(R.id.map_pin_view);
        moveTo(55.75, 37.62);
        assertEquals(View.INVISIBLE, pin.getVisibility());
        moveTo(55.734, 37.606);
        assertEquals(View.VISIBLE, pin.getVisibility());
        View map = pager.getChildAt(0).findViewById(R.id.map_image_view);
        // The pin's centre must lie within 2 pixels of the map's horizontal centre. The ints are
        // compared through the delta overload of assertEquals.
        assertEquals(map.getWidth() / 2, pin.getLeft() + pin.getWidth() / 2, 2);
    }

    private static void moveTo(double latitude, double longitude) {
        // the updates come at most every few seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Time and elapsed realtime are set to now, so the fix is complete and current when it is
        // delivered.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation hands the fix to the listeners registered on the manager, and settle
        // then lets the pin update.
        shadowOf(manager).simulateLocation(location);
        TestSupport.settle();
    }
}
