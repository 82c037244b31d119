/*
 * Covers the order lists beyond pending: each shows the orders of its state, AGGIORNA
 * (refresh_top) reloads them from the server, the empty text gives way to rows, pages load and
 * reload in order after a failed page, and a failure arriving after a list is left keeps the
 * screen shown. Tests change the server's orders directly through ApiUtils' OrdersService with the
 * signed-in token, acting as another device, then press AGGIORNA and compare the rows. shown waits
 * for the wanted fragment's list to get an adapter, rows lays that list out and joins its order
 * numbers with spaces, listWith waits for an exact row count, and scrollToEnd scrolls to the last
 * row so the next page is requested.
 */
package valvanex.fortogocompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import stubserver.StubServer;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.services.interfaces.orders.OrdersService;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.orders.OrdersAccepted;
import valvanex.fortogocompany.ui.orders.OrdersCompleted;
import valvanex.fortogocompany.ui.orders.OrdersConfirmed;
import valvanex.fortogocompany.ui.orders.OrdersDelivering;
import valvanex.fortogocompany.ui.orders.OrdersPending;
import valvanex.fortogocompany.ui.orders.OrdersPrepared;

/** The confirmed, prepared, accepted and delivering lists, each with its state's orders (seed: 1005-1009), their AGGIORNA, paging and failures. */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest {

    @Test
    public void eachListShowsItsStatesOrders() {
        TestApp.freshStart();
        MainActivity main = TestApp.signInOneCompanyUser();
        // Each list shows only the seeded order of its own state.
        assertEquals("1007", shownNumbers(main, R.id.nav_prepared, OrdersPrepared.class));
        assertEquals("1008", shownNumbers(main, R.id.nav_accepted, OrdersAccepted.class));
        assertEquals("1009", shownNumbers(main, R.id.nav_delivering, OrdersDelivering.class));
    }

    /** AGGIORNA shows the server's list after another device of the restaurant marks the list's first order delivered. */
    @Test
    public void refreshShowsTheServersList() throws IOException {
        TestApp.freshStart();
        MainActivity main = TestApp.signInOneCompanyUser();
        int[] navIds = {R.id.nav_confirmed, R.id.nav_prepared, R.id.nav_accepted, R.id.nav_delivering};
        List<Class<? extends Fragment>> screens = List.of(OrdersConfirmed.class, OrdersPrepared.class, OrdersAccepted.class, OrdersDelivering.class);
        String[] delivered = {"1005", "1007", "1008", "1009"};
        // Indexed like delivered: once its first order is delivered, the confirmed list still
        // holds 1006 and the others become empty, for which rows returns "".
        String[] after = {"1006", "", "", ""};
        for (int i = 0; i < navIds.length; i++) {
            assertTrue(shownNumbers(main, navIds[i], screens.get(i)).startsWith(delivered[i]));
            // The call goes to the server outside the app's screens, and execute runs it
            // synchronously, so the change is stored before the refresh.
            ApiUtils.getApiOrdersService().setOrderDelivered(Locale.getDefault().getLanguage(), AuthModel.getInstance().getToken(), "ord-" + delivered[i]).execute();
            refresh(main);
            assertEquals(screens.get(i).getSimpleName(), after[i], rows(shown(main, screens.get(i))));
        }
    }

    /**
     * A list brought to its empty text by deliveries from another device shows its rows again when AGGIORNA brings
     * orders that another device has since moved into its state: a pending order confirmed, couriers called for it.
     */
    @Test
    public void refreshFromTheEmptyTextShowsTheOrdersThatArrived() throws IOException {
        TestApp.freshStart();
        MainActivity main = TestApp.signInOneCompanyUser();
        OrdersService server = ApiUtils.getApiOrdersService();
        String language = Locale.getDefault().getLanguage(), token = AuthModel.getInstance().getToken();
        int[] navIds = {R.id.nav_confirmed, R.id.nav_prepared};
        List<Class<? extends Fragment>> screens = List.of(OrdersConfirmed.class, OrdersPrepared.class);
        // The calls are only built here and run later by index: confirmOrder brings 1001 into
        // confirmed and callCouriers into prepared, matching navIds.
        List<Call<?>> arrivals = List.of(server.confirmOrder(language, token, "ord-1001"), server.callCouriers(language, token, "ord-1001", null));
        for (int i = 0; i < navIds.length; i++) {
            // Every shown order is delivered, so the list is empty after the refresh.
            for (String number : shownNumbers(main, navIds[i], screens.get(i)).split(" ")) {
                server.setOrderDelivered(language, token, "ord-" + number).execute();
            }
            refresh(main);
            // The assertions after the second refresh read this same view, which takes for granted
            // that the fragment keeps its view across a refresh.
            View screen = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
            // swipeNoOrders holds the empty text and swipeListOrders the list; the checks below
            // expect exactly one of them visible.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.swipeNoOrders).getVisibility());
            assertTrue(arrivals.get(i).execute().isSuccessful());
            refresh(main);
            assertEquals(screens.get(i).getSimpleName(), "1001", rows(shown(main, screens.get(i))));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.swipeListOrders).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.swipeNoOrders).getVisibility());
        }
    }

    /** The completed list's empty text gives way to its rows when AGGIORNA brings an order delivered since. */
    @Test
    public void completedListShowsAnOrderDeliveredAfterItsEmptyText() throws IOException {
        // Every delivered order is dropped from the seed so the completed list starts empty.
        TestApp.freshStartWith(orders -> {
            for (Iterator<JsonElement> it = orders.iterator(); it.hasNext(); ) {
                if (it.next().getAsJsonObject().get("status").getAsString().equals("Order_Status_Delivered")) {
                    it.remove();
                }
            }
        });
        MainActivity main = TestApp.signInOneCompanyUser();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_completed, 0);
        TestApp.waitUntil("the empty text", () -> main.findViewById(R.id.swipeNoOrders) != null && main.findViewById(R.id.swipeNoOrders).isShown());
        // 1006 is a confirmed order in the seed; delivering it makes it the only completed one.
        ApiUtils.getApiOrdersService().setOrderDelivered(Locale.getDefault().getLanguage(), AuthModel.getInstance().getToken(), "ord-1006").execute();
        refresh(main);
        assertEquals("1006", rows(shown(main, OrdersCompleted.class)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.swipeListOrders).getVisibility());
    }

    /**
     * With 30 more orders in each state: a page asked for with no connection loads on the next scroll, and AGGIORNA
     * and the pull-down after the second page show the first page again.
     */
    @Test
    public void aFailedPageAndTheRefreshesKeepThePagesInOrder() {
        int[] places = {4, 6, 7, 8}; // the seed's 1005 confirmed, 1007 prepared, 1008 accepted, 1009 delivering
        TestApp.freshStartWith(orders -> {
            for (int place : places) {
                for (int i = 0; i < 30; i++) {
                    // Each copy gets id and number 4000 + 100 × place + i, e.g. place 4 and i 0
                    // give 4400, so copies never collide across places or with the seed's numbers.
                    JsonObject copy = orders.get(place).getAsJsonObject().deepCopy();
                    copy.addProperty("id", "ord-" + (4000 + 100 * place + i));
                    copy.addProperty("number", String.valueOf(4000 + 100 * place + i));
                    orders.add(copy);
                }
            }
        });
        MainActivity main = TestApp.signInOneCompanyUser();
        ShadowConnectivityManager network = shadowOf(main.getSystemService(ConnectivityManager.class));
        NetworkInfo online = main.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        int[] navIds = {R.id.nav_confirmed, R.id.nav_prepared, R.id.nav_accepted, R.id.nav_delivering};
        List<Class<? extends Fragment>> screens = List.of(OrdersConfirmed.class, OrdersPrepared.class, OrdersAccepted.class, OrdersDelivering.class);
        // 30 copies plus the seed's orders of each state: 2 in confirmed (1005 and 1006) and 1
        // elsewhere; the first page shows 30 rows, so the rest come only with the second page.
        int[] all = {32, 31, 31, 31};
        for (int i = 0; i < navIds.length; i++) {
            Class<? extends Fragment> screen = screens.get(i);
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navIds[i], 0);
            RecyclerView list = listWith(main, screen, 30);
            // With no active network the page requested by the scroll fails, and the list must
            // still hold 30 rows and ask again on the next scroll.
            network.setActiveNetworkInfo(null);
            scrollToEnd(list);
            network.setActiveNetworkInfo(online);
            scrollToEnd(listWith(main, screen, 30));
            // After the retry both pages are loaded, so all rows show.
            listWith(main, screen, all[i]);
            // AGGIORNA goes back to the first 30 rows, and scrolling then loads the second page
            // once more.
            refresh(main);
            scrollToEnd(listWith(main, screen, 30));
            listWith(main, screen, all[i]);
            // the pull-down on the empty text (and on the list but confirmed's) is the list's own onRefresh
            ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
            assertEquals(screen.getSimpleName(), 30, listWith(main, screen, 30).getAdapter().getItemCount());
        }
    }

    /** A list left while its request runs takes the failure that comes afterwards, and the screen shown stays. */
    @Test
    public void aFailureAfterTheListIsLeftLeavesTheShownScreen() {
        StubServer server = TestApp.freshStart();
        MainActivity main = TestApp.signInOneCompanyUser();
        // The initial load must end before the server is stopped, so that only the lists opened
        // afterwards fail.
        TestApp.waitUntil("the pending orders", () -> !ShadowDialog.getLatestDialog().isShowing());
        server.stop();
        // With the server stopped, every list opened here starts a request that fails after the
        // next entry has replaced it; pending is opened again last, so it is the screen that must
        // remain.
        for (int navId : new int[]{R.id.nav_pending, R.id.nav_confirmed, R.id.nav_prepared, R.id.nav_accepted, R.id.nav_delivering, R.id.nav_completed, R.id.nav_pending}) {
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
            // Each replacement runs at once, so its list starts its request before the next entry
            // is chosen.
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // The wait ends when no dialog shown is still open, that is when every failed request has
        // been handled.
        TestApp.waitUntil("the failures", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OrdersPending);
    }

    /** The screen's list once it shows the given number of rows. */
    private static RecyclerView listWith(MainActivity main, Class<? extends Fragment> screen, int count) {
        // Rows arrive from asynchronous requests; the count must be exact, so a list with more
        // rows than expected keeps waiting.
        TestApp.waitUntil(count + " rows", () -> shown(main, screen).getAdapter().getItemCount() == count);
        return shown(main, screen);
    }

    /** Scrolls the list, a phone's screen high, up and then to its last row, as a user does. */
    private static void scrollToEnd(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Scrolling far up and then far down stops at each end, so the list ends on its last row
        // whatever its length, and reaching the last row is what requests the next page.
        list.scrollBy(0, -1_000_000);
        list.scrollBy(0, 1_000_000);
    }

    /** Presses AGGIORNA and waits for the server's reply. */
    private static void refresh(MainActivity main) {
        main.findViewById(R.id.refresh_top).performClick();
        // The latest dialog closing marks that the reply has been handled; getLatestDialog must
        // return a dialog here.
        TestApp.waitUntil("the server's reply", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the drawer entry and returns the order numbers its list shows. */
    private static String shownNumbers(MainActivity main, int navId, Class<? extends Fragment> screen) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        return rows(shown(main, screen));
    }

    /** The list of the screen shown, once it has an adapter. */
    private static RecyclerView shown(MainActivity main, Class<? extends Fragment> screen) {
        // The one-element array lets the lambda keep the list it found for the return.
        RecyclerView[] list = new RecyclerView[1];
        TestApp.waitUntil(screen.getSimpleName(), () -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            // Only a fragment of the wanted type is searched, so the list of the screen before,
            // still shown during a switch, is not taken.
            list[0] = screen.isInstance(shown) ? shown.getView().findViewById(R.id.recyclerViewOrders) : null;
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    /** The order numbers of the list's rows, in order. */
    private static String rows(RecyclerView list) {
        // An exact 1080 by 5000 pixel layout binds the rows, so findViewHolderForAdapterPosition
        // finds a view holder for each position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            numbers.append(' ').append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtIdOrder)).getText());
        }
        // Each number is added after a space and the leading one is trimmed, so an empty list
        // gives "".
        return numbers.toString().trim();
    }
}
