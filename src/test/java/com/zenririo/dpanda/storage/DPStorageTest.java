/*
 * Exercises SecureSharedPreferences wrapped around an ordinary preferences file. Written strings,
 * ints, booleans and string sets must not sit in the inner file as their plain text, and they must
 * read back through a fresh wrapper. Change listeners must see decrypted values only while they
 * are registered.
 */
package com.zenririo.dpanda.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DPStorageTest {

    @Test
    public void secureValuesAreNeverPlainInTheInnerPreferencesAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences inner = context.getSharedPreferences("dp_test_sec", Context.MODE_PRIVATE);
        Set<String> cities = new HashSet<>(Arrays.asList("Москва", "Санкт-Петербург"));
        // commit writes synchronously, so the inner file holds the entries before the loop
        // inspects them.
        new SecureSharedPreferences(context, inner).edit()
                .putString("city", "Москва").putInt("id", 18).putBoolean("first", false)
                .putStringSet("cities", cities).commit();

        // Each raw stored value, and each member of a stored set, is compared with every plain
        // value; the int and the boolean are checked in their string forms.
        for (Object value : inner.getAll().values()) {
            for (Object plain : Arrays.asList("Москва", "Санкт-Петербург", "18", "false")) {
                assertFalse(plain + " kept plain", value.equals(plain)
                        || (value instanceof Set && ((Set<?>) value).contains(plain)));
            }
        }
        // a new instance (the app restarted) reads them back
        SharedPreferences prefs = new SecureSharedPreferences(context, inner);
        assertEquals("Москва", prefs.getString("city", null));
        assertEquals(18, prefs.getInt("id", 0));
        assertFalse(prefs.getBoolean("first", true));
        assertEquals(cities, prefs.getStringSet("cities", null));
    }

    @Test
    public void aListenerReadsTheChangedValueDecryptedUntilUnregistered() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = new SecureSharedPreferences(context, context.getSharedPreferences("dp_test_listen", Context.MODE_PRIVATE));
        final List<String> seen = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences changed, String key) {
                // The value is read through the wrapper passed in, so what gets recorded is what a
                // caller of getString sees.
                seen.add(changed.getString(key, null));
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(listener);
        prefs.edit().putString("city", "Москва").commit();
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
        // This second write happens after unregistering, so only the first city may be recorded.
        prefs.edit().putString("city", "Санкт-Петербург").commit();
        assertEquals(Arrays.asList("Москва"), seen);
    }
}
