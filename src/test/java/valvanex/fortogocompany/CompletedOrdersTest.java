/*
 * Robolectric tests of the completed-orders screen against the test app's seeded data. setUp
 * resets the app, signs in a single-company user, picks the completed item in the drawer and waits
 * until the OrdersCompleted fragment has a list with an adapter. The tests read the row views and
 * the screen's two totals. They also read the text the printer path writes to the log under the
 * Printooth tag.
 */
package valvanex.fortogocompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.orders.OrdersCompleted;

/**
 * The completed orders (seed: 1010 and 1011 delivered today, 1012 and 1013 before) and printing
 * today's list.
 */
@RunWith(RobolectricTestRunner.class)
public class CompletedOrdersTest {

    private MainActivity main;

    @Before
    public void setUp() {
        TestApp.freshStart();
        main = TestApp.signInOneCompanyUser();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_completed, 0);
        // The fragment and its data arrive asynchronously, so the test polls instead of checking
        // once.
        TestApp.waitUntil("completed orders", () -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            return shown instanceof OrdersCompleted && list() != null && list().getAdapter() != null;
        });
    }

    private RecyclerView list() {
        // Assumes a fragment is already in the container, which setUp has waited for.
        View view = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        return view == null ? null : view.findViewById(R.id.recyclerViewOrders);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric does not lay views out by itself. Measuring and laying out at 1080 by 5000
     * pixels gives every row of these short lists a view holder, so
     * findViewHolderForAdapterPosition does not return null.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    @Test
    public void showsTheDeliveredOrdersTheServersTotalAndTodaysTotal() {
        RecyclerView list = laidOut(list());
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            numbers.append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtIdOrder)).getText()).append(' ');
        }
        // Today's two orders come first, 1011 (13:15) ahead of 1010 (12:30), followed by the older
        // 1012 and 1013.
        assertEquals("1011 1010 1012 1013 ", numbers.toString());
        assertEquals("€ 12.00", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtPrice)).getText().toString());
        // Worked numbers: today's total is 12.00 + 11.00 = 23.00. The server's total of 49.00
        // covers all four orders, so 1012 and 1013 account for the other 26.00.
        assertEquals("€ 49.00", text(R.id.txtTotalOrders));
        assertEquals("€ 23.00", text(R.id.txtTotalOrdersToday));
    }

    @Test
    public void printOpensTheScannerFirstThenPrintsTodaysList() {
        // a normal permission: the system grants it at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        View print = main.findViewById(R.id.btn_print);
        assertTrue(print.isShown());
        // Captured before the click, so that the later assertSame can show that no further
        // activity was started.
        IntentForResult before = shadowOf(main).peekNextStartedActivityForResult();
        print.performClick();
        IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        // Cancelling the scanner prints nothing. The assertSame below checks that the cancel
        // itself opens nothing new.
        shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_CANCELED, null);
        assertSame("cancelling the scanner opens it no more", before, shadowOf(main).peekNextStartedActivityForResult());
        print.performClick();
        // The second click starts the flow again, and TestApp.pairThroughScanner completes it;
        // after that the receipt text is in the log.
        TestApp.pairThroughScanner(main);

        // Today's date in the same dd-MM-yyyy form the printed list uses.
        String day = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        String printed = ShadowLog.getLogsForTag("Printooth").get(0).msg;
        assertTrue(printed, printed.startsWith("ForToGo") && printed.contains("ID ORDINE: 1011\nPREZZO: 12.00 EUR\nDATA: " + day + " 13:15\n")
                && printed.contains("ID ORDINE: 1010\nPREZZO: 11.00 EUR\nDATA: " + day + " 12:30\n")
                && printed.contains("------------------------------\nORDINI GIORNALIERI: 23.00 EUR"));
        // Orders from earlier days are left out of the printed daily list.
        assertFalse(printed, printed.contains("1012") || printed.contains("1013"));
    }

    /** AGGIORNA with no connection: the rows on screen go with the list it clears. */
    @Test
    public void refreshWithNoConnectionLeavesNoStaleRows() {
        assertEquals(4, laidOut(list()).getChildCount());
        // With no active network, CheckConnessione.isConnected returns false.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.findViewById(R.id.refresh_top).performClick();
        // Zero child views means the adapter was emptied and notified, so no row from before the
        // refresh is left on screen.
        assertEquals(0, laidOut(list()).getChildCount());
    }
}
