/*
 * Tests an order's detail screen opened from the order lists: its product lines and totals,
 * confirming and calling the courier, the warning for a later day, the client tab with dialing and
 * receipt printing, saved state, factories given no order, and the money helpers in Utils. setUp
 * signs in and drains the activities started at launch, so later getNextStartedActivity calls see
 * only what a test starts. open waits for the wanted list, finds a row by the order number it
 * shows, taps it and waits until the detail pager has an adapter and the totals are on screen. row
 * scans only the rows currently attached to the list.
 */
package valvanex.fortogocompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderPromoDiscountModel;
import valvanex.fortogocompany.models.Orders.OrderPending;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.orders.OrdersConfirmed;
import valvanex.fortogocompany.ui.orders.OrdersDetailClientInfo;
import valvanex.fortogocompany.ui.orders.OrdersDetailProducts;
import valvanex.fortogocompany.ui.orders.OrdersDetailViewPager;
import valvanex.fortogocompany.ui.orders.OrdersPending;
import valvanex.fortogocompany.ui.orders.OrdersPrepared;
import valvanex.fortogocompany.ui.orders.OrdersTableDetailClientInfo;
import valvanex.fortogocompany.ui.orders.OrdersTableDetailViewPager;
import valvanex.fortogocompany.utility.other.Utils;

/** An order's detail (OrdersDetailViewPager, OrdersDetailProducts, OrdersDetailClientInfo) and its receipt buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough for every product row and the totals
public class OrderDetailTest {

    private MainActivity main;

    @Before
    public void setUp() {
        TestApp.freshStart();
        main = TestApp.signInOneCompanyUser();
        // getNextStartedActivity removes each intent it returns, so the empty loop runs until the
        // queue is empty.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission requests of the start
        }
    }

    @Test
    public void todaysOrderShowsItsProductsAndTotalsIsConfirmedAtOnceThenGoesToTheCourier() {
        String screen = open(OrdersPending.class, "1001");
        assertTrue(screen, screen.contains("1001\n"));
        assertTrue(screen, screen.contains("( 2 x ) Margherita\n€ 13.00\n+ Integrale\n€ 1.00\n( 1x ) + Mozzarella di bufala \n€ 2.00\nNota\nBen cotta\n"));
        // the discount is 10% of the subtotal, the promo a fixed 3.00; the total is what the customer pays
        assertTrue(screen, screen.contains("Subtotale\n€ 29.00\nConsegna: € 2.50\nSconto\n-€ 2.90\nPromozione\n-€ 3.00\nTotale\n€ 25.60\n"));

        // Today's order is confirmed with no dialog, and the screen switches to the confirmed
        // list.
        main.findViewById(R.id.btnConferma).performClick();
        TestApp.waitUntil("confirmed list", () -> shown() instanceof OrdersConfirmed);
        List<String> pending = new ArrayList<>();
        for (OrderPending order : AuthModel.getInstance().getListPending()) {
            pending.add(order.getId());
        }
        // The confirmed order leaves the pending list held by AuthModel; ids carry an ord- prefix
        // before the number shown, and sorting makes the check independent of the list's order.
        assertEquals("[ord-1002, ord-1003, ord-1004]", pending.stream().sorted().toList().toString());

        open(OrdersConfirmed.class, "1001");
        // Once confirmed the confirm button is hidden, and the courier button moves the order on
        // to the prepared list.
        assertEquals(View.GONE, main.findViewById(R.id.btnConferma).getVisibility());
        main.findViewById(R.id.btnCorriere).performClick();
        TestApp.waitUntil("prepared list", () -> shown() instanceof OrdersPrepared);
        TestApp.waitUntil("1001 prepared", () -> TestApp.screenText(main).contains("1001\n"));
    }

    @Test
    public void tomorrowsOrderAsksBeforeConfirming() {
        open(OrdersPending.class, "1004");
        main.findViewById(R.id.btnConferma).performClick();
        // An order for a later day opens a warning with its delivery time instead of confirming at
        // once; only btn_confirm moves it on.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // Only the time at the end is checked, so the date's format does not matter.
        assertTrue(((TextView) warning.findViewById(R.id.txt_orario_consegna)).getText().toString().endsWith(" 13:00"));
        assertFalse(shown() instanceof OrdersConfirmed);
        warning.findViewById(R.id.btn_confirm).performClick();
        TestApp.waitUntil("confirmed list", () -> shown() instanceof OrdersConfirmed);
    }

    /** The client and billing tab, the dialer, and both receipt buttons: the scanner first, then the printer. */
    @Test
    public void clientTabCallAndReceiptButtons() {
        open(OrdersPending.class, "1002");
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        TestApp.waitUntil("client tab", () -> main.findViewById(R.id.txt_ragioneSociale) != null);
        String client = TestApp.screenText(main);
        assertTrue(client, client.contains("Giulia\n") && client.contains("Corso Buenos Aires, 48\n") && client.contains("Neri Consulting Srl\n") && client.contains("01234567890"));

        main.findViewById(R.id.btnCall).performClick();
        // The call button opens the dialer with the customer's number instead of calling directly.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:3489998887", dial.getData().toString());

        main.findViewById(R.id.btnScontrino).performClick();
        // The first receipt button goes through pairing with the scanner, and the printed text is
        // then read back from the Printooth log tag.
        TestApp.pairThroughScanner(main);
        assertTrue(ShadowLog.getLogsForTag("Printooth").get(0).msg.contains("N.ORDINE: 1002\n"));

        IntentForResult lastStarted = shadowOf(main).peekNextStartedActivityForResult();
        main.findViewById(R.id.btnScontrino2).performClick();
        // The second button starts no new activity for a result, since the next pending one is the
        // same object, and yet a second receipt is logged.
        assertSame(lastStarted, shadowOf(main).peekNextStartedActivityForResult());
        assertTrue(ShadowLog.getLogsForTag("Printooth").get(1).msg.contains("N.ORDINE: 1002\n"));
    }

    /** The receipt of an order with a discount and a promo ends on what the customer pays; the app going to the background keeps the order. */
    @Test
    public void discountedOrdersReceiptAndSavedState() {
        open(OrdersPending.class, "1001");
        main.findViewById(R.id.btnScontrino).performClick();
        TestApp.pairThroughScanner(main);
        String receipt = ShadowLog.getLogsForTag("Printooth").get(0).msg;
        // On the receipt the discount and promo lines keep the € sign before the amount as well as
        // EUR after it, while subtotal and delivery show only EUR.
        assertTrue(receipt, receipt.contains("SUBTOTALE: 29.00 EUR\nCONSEGNA: 2.50 EUR\nBUONO SCONTO: -€ 2.90 EUR\nPROMO: -€ 3.00 EUR\n") && receipt.contains("TOTALE ORDINE 25.60 EUR"));

        Bundle state = new Bundle();
        // Writing the saved state to a Parcel fails if anything stored in the bundle cannot be
        // parcelled; that is the check, and the parcel is then recycled.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0); // as the system keeps it
        parcel.recycle();
    }

    /** The factories take a null order, or an empty id, and the screen they make shows (the empty id fails to load). */
    @Test
    public void detailScreensMadeWithoutAnOrder() {
        ShadowToast.reset();
        // No factory may throw on a null order or an empty id; the two view pagers try to load the
        // empty id and fail, giving the two toasts waited for.
        for (Fragment screen : List.of(OrdersDetailProducts.newInstance(null), OrdersDetailClientInfo.newInstance(null),
                OrdersTableDetailClientInfo.newInstance(null), OrdersDetailViewPager.newInstance("", true), OrdersTableDetailViewPager.newInstance(""))) {
            main.getSupportFragmentManager().beginTransaction().add(R.id.container, screen).commitNow();
        }
        TestApp.waitUntil("the failed loads", () -> ShadowToast.shownToastCount() == 2);
        // The literal text is compared rather than the erroreVerificato resource, so this
        // assertion depends on the app's default-locale wording.
        assertEquals("Si è verificato un errore", ShadowToast.getTextOfLatestToast());
    }

    /** Amounts as text, and the discount and promo: a fixed value first, else a fraction (of what the discount leaves, for the promo). */
    @Test
    public void moneyRules() {
        // Zero is formatted with a comma while other amounts use a dot and two decimals, as the
        // three cases show.
        assertEquals("0,00", Utils.decimalFormat(0));
        assertEquals("0.50", Utils.decimalFormat(0.5));
        assertEquals("12.30", Utils.decimalFormat(12.3));

        OrderPromoDiscountModel fixed = new OrderPromoDiscountModel();
        fixed.discountValue = 3;
        fixed.percentage = 0.5f;
        OrderPromoDiscountModel fraction = new OrderPromoDiscountModel();
        fraction.percentage = 0.5f;
        assertEquals(0, Utils.getDiscount(20, null), 0);
        // A set discountValue wins over percentage: fixed gives 3, fraction gives 0.5 × 20 = 10,
        // and a null model gives 0.
        assertEquals(3, Utils.getDiscount(20, fixed), 0);
        assertEquals(10, Utils.getDiscount(20, fraction), 0);
        assertEquals(0, Utils.getPromo(20, 2, null), 0);
        assertEquals(3, Utils.getPromo(20, 2, fixed), 0);
        // The promo's fraction applies to what the discount leaves, 0.5 × (20 − 2) = 9, and a
        // fixed value again wins with 3.
        assertEquals(9, Utils.getPromo(20, 2, fraction), 0);
        // A model left at its defaults takes all that the discount leaves, 20 − 2 = 18.
        assertEquals(18, Utils.getPromo(20, 2, new OrderPromoDiscountModel()), 0);
    }

    private Fragment shown() {
        // The lists and the detail share one container, so this returns whichever screen is on
        // top.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the order's row on the given list and waits for its detail; returns what the screen shows. */
    private String open(Class<? extends Fragment> list, String number) {
        // A row counts only while the expected list type is shown, so a row from the screen before
        // does not match.
        TestApp.waitUntil(number + " in " + list.getSimpleName(), () -> list.isInstance(shown()) && row(number) != null);
        row(number).findViewById(R.id.linearOrders).performClick();
        // The pager's adapter and the Totale text together show that the products page has loaded,
        // not just the fragment.
        TestApp.waitUntil("detail of " + number, () -> shown() instanceof OrdersDetailViewPager
                && ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter() != null
                && TestApp.screenText(main).contains("Totale"));
        return TestApp.screenText(main);
    }

    private View row(String number) {
        // Before the list's view exists the lookup gives null and row returns null, so waitUntil
        // retries; only attached children are scanned, which is why the class asks for a tall
        // screen.
        RecyclerView rows = shown().getView() == null ? null : shown().getView().findViewById(R.id.recyclerViewOrders);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.txtIdOrder)).getText().toString().equals(number)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }
}
