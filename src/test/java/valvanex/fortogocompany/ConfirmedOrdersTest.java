/*
 * Robolectric tests of the confirmed-orders screen and the moves it starts. setUp resets the app,
 * signs in a single-company user and opens the confirmed list from the drawer. Each test then uses
 * shownList to wait until a given fragment shows rows. The tests tap row buttons and check which
 * list each order lands in, and print receipts through the scanner flow, reading them back from
 * the Printooth log tag. They also check that a delayed pull-down refresh does not replace a list
 * opened after it.
 */
package valvanex.fortogocompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.orders.OrdersCompleted;
import valvanex.fortogocompany.ui.orders.OrdersConfirmed;
import valvanex.fortogocompany.ui.orders.OrdersPrepared;

/** The confirmed orders (1005 to deliver, 1006 not) and printing one order's receipt. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmedOrdersTest {

    private MainActivity main;

    @Before
    public void setUp() {
        TestApp.freshStart();
        main = TestApp.signInOneCompanyUser();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_confirmed, 0);
    }

    /** The list of the given screen once it shows rows, laid out so that every row has its view. */
    private RecyclerView shownList(Class<? extends Fragment> screen) {
        // Waits for both the fragment class and a non-empty adapter, since the fragment can be
        // shown before its data has arrived.
        TestApp.waitUntil(screen.getSimpleName(), () -> {
            RecyclerView list = list();
            return screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container))
                    && list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        RecyclerView list = list();
        // Laid out by hand, since Robolectric does not, so that every row has a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    private RecyclerView list() {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Returns null while there is no fragment or its view is not created yet, so the waiting
        // loop keeps polling instead of failing.
        return shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.recyclerViewOrders);
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String numbers(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            sb.append(((TextView) row(list, i).findViewById(R.id.txtIdOrder)).getText()).append(' ');
        }
        // trim drops the trailing space, so two orders read as "1005 1006".
        return sb.toString().trim();
    }

    @Test
    public void callDriversMovesTheOrderToThePreparedList() {
        RecyclerView list = shownList(OrdersConfirmed.class);
        assertEquals("1005 1006", numbers(list));
        View toDeliver = row(list, 0);
        // 1005 is the order to deliver: it offers calling drivers and hides the complete button,
        // while 1006 does the reverse.
        assertEquals(View.GONE, toDeliver.findViewById(R.id.btnComplete).getVisibility());
        toDeliver.findViewById(R.id.btnCallDrivers).performClick();
        // The prepared list then shows the seeded 1007 ahead of the moved 1005.
        assertEquals("1007 1005", numbers(shownList(OrdersPrepared.class)));
    }

    @Test
    public void markDeliveredMovesTheOrderToTheCompletedList() {
        View notToDeliver = row(shownList(OrdersConfirmed.class), 1);
        assertEquals(View.GONE, notToDeliver.findViewById(R.id.btnCallDrivers).getVisibility());
        notToDeliver.findViewById(R.id.btnComplete).performClick();
        // 1006 goes to the head of the completed list, ahead of the four seeded orders in their
        // usual order.
        assertEquals("1006 1011 1010 1012 1013", numbers(shownList(OrdersCompleted.class)));
    }

    @Test
    public void printOpensTheScannerFirstThenPrintsTheReceipt() {
        RecyclerView list = shownList(OrdersConfirmed.class);
        // Prints the receipt of the second row, order 1006.
        row(list, 1).findViewById(R.id.btnPrint).performClick();
        // the permission request MainActivity makes at start has no component; the scanner comes once the detail is loaded
        TestApp.waitUntil("scanner", () -> {
            IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
            return started != null && started.intent.getComponent() != null;
        });
        TestApp.pairThroughScanner(main);

        String receipt = ShadowLog.getLogsForTag("Printooth").get(0).msg;
        // Checks the status, the order number, the items with their variations, the paid mark, the
        // customer block, the subtotal, the absence of a discount line and the 12.50 total.
        assertTrue(receipt, receipt.contains("CONFERMATO") && receipt.contains("N.ORDINE: 1006\n")
                && receipt.contains("1x  Patatine fritte\n+ Piccola ") && receipt.contains("2x  Birra artigianale 33cl\n")
                && receipt.contains("PAGATO\n") && receipt.contains("CLIENTE: Paolo\n3395556667\nVia Torino, 21\nMilano(MI)\n20123\nPiano: 4\nInterno: 12\nCitofono: Galli\n")
                && receipt.contains("SUBTOTALE: 12.50 EUR\n") && !receipt.contains("BUONO SCONTO") && receipt.contains("TOTALE ORDINE 12.50 EUR"));

        // paired now: the next receipt goes straight to the printer, nothing else opens
        IntentForResult lastStarted = shadowOf(main).peekNextStartedActivityForResult();
        row(list, 0).findViewById(R.id.btnPrint).performClick();
        // The receipt is printed only after the order detail has loaded, so the test waits for the
        // second log entry.
        TestApp.waitUntil("second receipt", () -> ShadowLog.getLogsForTag("Printooth").size() == 2);
        assertTrue(ShadowLog.getLogsForTag("Printooth").get(1).msg.contains("N.ORDINE: 1005\n"));
        // The same last-started entry as before the click proves that the scanner was not opened
        // again.
        assertSame(lastStarted, shadowOf(main).peekNextStartedActivityForResult());
    }

    /** Pulling the list down and opening another list before its 1.5 s refresh: that list stays. */
    @Test
    public void anotherListOpenedBeforeThePullDownsRefreshStays() {
        shownList(OrdersConfirmed.class);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeListOrders);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_prepared, 0);
        shownList(OrdersPrepared.class);
        // Advances the main looper past the 1.5 s delay, so the pending refresh from the confirmed
        // list gets its chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OrdersPrepared);
    }
}
