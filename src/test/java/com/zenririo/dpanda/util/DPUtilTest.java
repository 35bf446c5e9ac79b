/*
 * Smoke-tests the utility layer on a 360 by 640 dp mdpi screen: the storage factory's app and
 * secure stores, the screen size, showing and hiding the soft keyboard, and the triple's third
 * value.
 */
package com.zenririo.dpanda.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenririo.dpanda.storage.DPStorage;
import com.zenririo.dpanda.storage.DPStorageFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInputMethodManager;

/** App and secure storage, screen size and keyboard, triple. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DPUtilTest {

    @Test
    public void storageScreenKeyboardAndTriple() {
        Context context = RuntimeEnvironment.getApplication();
        DPStorage storage = DPStorageFactory.getAppStorage(context);
        DPStorage secure = DPStorageFactory.getSecureAppStorage(context);
        // Repeated factory calls must return the same instance for each store, and the two stores
        // must be distinct objects.
        assertSame(storage, DPStorageFactory.getAppStorage(context));
        assertSame(secure, DPStorageFactory.getSecureAppStorage(context));
        assertNotSame(storage, secure);

        // At mdpi one dp is one pixel, so the configured 360 by 640 dp screen gives these numbers
        // whether ScreenUtil counts dp or pixels.
        assertEquals(360, ScreenUtil.getScreenWidth(context));
        assertEquals(640, ScreenUtil.getScreenHeight(context));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        // The shadow records soft input visibility, which the show and hide calls are checked
        // against.
        ShadowInputMethodManager imm =
                shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        ScreenUtil.showSoftKeyboard(activity, edit);
        assertTrue(imm.isSoftInputVisible());
        ScreenUtil.hideSoftKeyboard(activity, edit);
        assertFalse(imm.isSoftInputVisible());

        // getThird gives back the third value passed to create, as an Integer.
        assertEquals(Integer.valueOf(3), DPTriple.create("18", "Москва", 3).getThird());
    }
}
