package ru.lanleza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: the chosen city, starting MainActivity, waiting for the app, reading lists. */
final class TestSupport {

    static final String MOSCOW = "18";
    static final String SPB = "20";

    private TestSupport() {
    }

    /** Saves the city as CitiesFragment does when the user picks it. */
    static void chooseCity(String cityId) {
        boolean moscow = MOSCOW.equals(cityId);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("cityID", cityId)
                .putString("cityName", moscow ? "Москва" : "Санкт-Петербург")
                .putString("where", moscow ? "Музеон" : "Елагин остров")
                .commit();
    }

    static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until the app's background work (AsyncTask, Volley, executors) has settled. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            sleep(10);
        }
        fail("timed out waiting");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The list with that id on the screen. */
    static RecyclerView list(MainActivity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** The texts of one view of each shown row of a list, in order. */
    static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(textId);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /** All shown texts under the view, depth first. */
    static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the toolbar's navigation button: the drawer indicator, or the up arrow on a detail screen. */
    static void tapNavigation(MainActivity activity) {
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.tool_bar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle();
    }

    /** Opens the drawer and taps its row at that position. */
    static void tapDrawer(MainActivity activity, int position) {
        tapNavigation(activity);
        RecyclerView drawer = list(activity, R.id.navigationView);
        drawer.scrollToPosition(position);
        settle();
        drawer.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Taps the positive button of the dialog shown last. */
    static void tapDialogPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps the row of the list at that position, as the user does. */
    static void tapRow(RecyclerView list, int position) {
        list.getChildAt(position).performClick();
        settle();
    }
}
