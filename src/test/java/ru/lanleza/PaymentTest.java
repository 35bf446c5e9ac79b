/*
 * Tests buying tickets from drawer position 4. It covers the prices, and the counts and running
 * total as plus and minus are tapped. It also covers a rebound row showing the right count, the
 * payment URL built from the counts, and the WebActivity that loads that URL and finishes on the
 * shop's return address. Last come the dialogs MainActivity shows for error and for success. The
 * first test keeps its ActivityController so it can pause and resume the activity around each
 * delivered result, and the second checks the free ticket button in Moscow and its absence, with
 * other prices, in SPB.
 */
package ru.lanleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toolbar;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.lanleza.Adapters.PaymentAdapter;

/** The tickets: prices, running total, the payment page and its answer, the free ticket. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Test
    public void chosenTicketsArePaidOnThePaymentPageAndItsErrorAddressSaysSo() {
        TestSupport.chooseCity(TestSupport.MOSCOW);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.tapDrawer(activity, 4);
        RecyclerView tickets = TestSupport.list(activity, R.id.paymentsFragment);
        assertEquals(Arrays.asList("800", "1500", "2500", "5000"), TestSupport.texts(tickets, R.id.priceTV));
        Menu menu = ((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu();
        // While every count is zero, the buy item is disabled.
        assertFalse(menu.findItem(R.id.menu_payment_buy).isEnabled());

        // Row 0 ends at 2 (plus, plus, minus, plus) and row 1 at 1, so the total is 2 x 800 + 1 x
        // 1500 = 3100.
        tap(tickets, 0, R.id.plusButton, R.id.plusButton, R.id.minusButton, R.id.plusButton);
        tap(tickets, 1, R.id.plusButton, R.id.minusButton, R.id.plusButton);
        assertEquals("3100", ((TextView) activity.findViewById(R.id.priceTV)).getText().toString());
        assertEquals(Arrays.asList("2", "1", "0", "0"), TestSupport.texts(tickets, R.id.countTV));
        assertTrue(menu.findItem(R.id.menu_payment_buy).isEnabled());
        // a row taken for another ticket, as a scrolled list does, shows that ticket's count
        PaymentAdapter.ViewHolder row = (PaymentAdapter.ViewHolder) tickets.getChildViewHolder(tickets.getChildAt(0));
        // Binding the row to position 2 and then back to 0 shows that the count comes from the
        // adapter's data for that position, not from the row's last state.
        tickets.getAdapter().bindViewHolder(row, 2);
        assertEquals("0", row.countTV.getText().toString());
        tickets.getAdapter().bindViewHolder(row, 0);
        assertEquals("2", row.countTV.getText().toString());

        menu.performIdentifierAction(R.id.menu_payment_buy, 0);
        ShadowActivity.IntentForResult payment = shadowOf(activity).getNextStartedActivityForResult();
        String url = payment.intent.getStringExtra(WebActivity.PARAM_URL);
        // The counts of rows 0 and 1 go into the URL as item1 and item2, after the city's
        // picnic-id of 18.
        assertTrue(url, url.startsWith("https://tickets-shop.example/shop/process_mob.php?picnic-id=18&"));
        assertTrue(url, url.contains("&item1=2") && url.contains("&item2=1"));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, payment.intent).setup().get();
        WebView page = (WebView) web.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The shop's error address makes WebActivity finish with RESULT_OK. Its result intent is
        // passed on to MainActivity below, and the success case carries its address under
        // PARAM_RESULT_BACK_URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://tickets-shop.example/paypal/error");
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        // The activity is paused, given the result, then resumed, as happens when returning from
        // the web page. The dialog is read only after the resume.
        controller.pause();
        shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        controller.resume();
        assertEquals(activity.getString(R.string.error_buy_ticket),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A success address placed in the intent by hand gives the success dialog. Confirming that
        // dialog clears every count and the total and disables buy again.
        controller.pause();
        shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_OK,
                new Intent().putExtra(WebActivity.PARAM_RESULT_BACK_URL, "https://tickets-shop.example/paypal/success"));
        controller.resume();
        assertEquals(activity.getString(R.string.success_buy_ticket),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TestSupport.tapDialogPositive();
        assertEquals("0", ((TextView) activity.findViewById(R.id.priceTV)).getText().toString());
        assertEquals(Arrays.asList("0", "0", "0", "0"), TestSupport.texts(tickets, R.id.countTV));
        assertFalse(menu.findItem(R.id.menu_payment_buy).isEnabled());
    }

    @Test
    public void theFreeTicketOpensTheBrowserInMoscowOnly() {
        TestSupport.chooseCity(TestSupport.MOSCOW);
        MainActivity activity = TestSupport.startMain();
        TestSupport.tapDrawer(activity, 4);
        activity.findViewById(R.id.freeTicketBTN).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://partner-promo.example/event", browser.getDataString());

        // A second activity is started after choosing SPB, and on its tickets screen the free
        // ticket button is gone and the prices differ.
        TestSupport.chooseCity(TestSupport.SPB);
        activity = TestSupport.startMain();
        TestSupport.tapDrawer(activity, 4);
        assertEquals(View.GONE, activity.findViewById(R.id.freeTicketBTN).getVisibility());
        assertEquals(Arrays.asList("700", "1200", "2000", "4000"),
                TestSupport.texts(TestSupport.list(activity, R.id.paymentsFragment), R.id.priceTV));
    }

    /**
     * The row is picked by child position, and its buttons are clicked in the order given. settle
     * runs once at the end, so the counts are read only after every tap.
     */
    private static void tap(RecyclerView list, int row, int... buttons) {
        for (int button : buttons) {
            list.getChildAt(row).findViewById(button).performClick();
        }
        TestSupport.settle();
    }
}
