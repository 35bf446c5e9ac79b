/*
 * Checks MainActivity's first start in two ways. With Bluetooth LE left unset, the city list shows
 * both cities with their places and a not-available dialog appears, and a second start in the same
 * test shows no dialog. With LE supported but the adapter off, the dialog's positive button opens
 * the Bluetooth settings.
 */
package ru.lanleza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The first start shows the city list; the Bluetooth check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartListsBothCitiesAndSaysOnceThatThereIsNoBluetoothLe() {
        MainActivity activity = TestSupport.startMain();

        // texts reads only rows laid out as children of the list, so both rows must fit on the
        // screen for this to pass.
        assertEquals(Arrays.asList("Москва 13-14 июня", "Санкт-Петербург 20-21 июня"),
                TestSupport.texts(TestSupport.list(activity, R.id.citiesRecyclerView), R.id.cityName));
        assertEquals(Arrays.asList("Музеон", "Елагин остров"),
                TestSupport.texts(TestSupport.list(activity, R.id.citiesRecyclerView), R.id.placeTV));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.bt_not_available), shadowOf(dialog).getTitle());

        // Clears Robolectric's record of shown dialogs so the count below covers only the second
        // start; preferences and files are reset only between tests, not between these two starts.
        ShadowDialog.reset();
        TestSupport.startMain();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnInTheSettings() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);

        MainActivity activity = TestSupport.startMain();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.bt_not_enabled), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        // Takes the earliest intent the activity started that no earlier call took; settle above
        // lets the click's work run first.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
