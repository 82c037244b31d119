/*
 * Robolectric tests of MainActivity's pending-orders screen, run against the server that TestApp
 * starts. Each test signs in through signIn() and waits with rows() until the OrdersPending list
 * holds an expected number of orders. It reads order numbers off bound rows with number() and
 * changes the server's state through the app's own Retrofit services (serverConfirms, setIntake)
 * before it triggers a refresh. signIn() must run before any helper, because shown(), rows() and
 * emptyText() all read the fragment in main's container.
 */
package valvanex.fortogocompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Locale;

import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.ui.main.AlarmOrderDialog;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.orders.OrdersConfirmed;
import valvanex.fortogocompany.ui.orders.OrdersPending;

/** The pending orders (OrdersPending): pages of 30, refresh, the empty texts and the 3-minute reminder. */
@RunWith(RobolectricTestRunner.class)
public class PendingOrdersTest {

    /**
     * The activity under test; null until signIn() assigns it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestApp.freshStart();
    }

    @Test
    public void secondPageLoadsAtTheListsEndAndRefreshShowsTheServersList() {
        // 30 more copies of order 1003, for 34 awaiting orders
        TestApp.freshStartWith(orders -> {
            for (int i = 0; i < 30; i++) {
                // deepCopy keeps the edits below from changing order 1003 itself or an earlier
                // copy; each copy gets a distinct id and number from 3000 to 3029, so it becomes a
                // row of its own.
                JsonObject copy = orders.get(2).getAsJsonObject().deepCopy();
                copy.addProperty("id", "ord-" + (3000 + i));
                copy.addProperty("number", String.valueOf(3000 + i));
                orders.add(copy);
            }
        });
        signIn();

        // Only the first page of 30 of the 34 orders is expected before any scrolling.
        RecyclerView list = rows(30);
        // Gives the list a 1080x1920 pixel size and a layout pass, so it has children to scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Scrolling far past the end reaches the last row, which loads the next page; the list
        // then holds all 34 orders and the last of them is 1004.
        list.scrollBy(0, 1_000_000);
        assertEquals("1004", number(rows(34), 33));

        // Once ord-1001 is confirmed on the server, the top refresh button reloads one page of 30
        // that starts at 1002.
        serverConfirms("ord-1001");
        main.findViewById(R.id.refresh_top).performClick();
        assertEquals("1002", number(rows(30), 0));

        serverConfirms("ord-1002");
        // The test cannot perform a drag, so it calls the SwipeRefreshLayout's own listener as a
        // swipe would; after ord-1002 is confirmed, the first row becomes 1003.
        SwipeRefreshLayout swipe = shown().getView().findViewById(R.id.swipeListOrders);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertEquals("1003", number(rows(30), 0));
    }

    /** The reminder comes 3 minutes after the pending orders, its button goes back to them; with none left it stops. */
    @Test
    public void reminderReturnsToThePendingListAndStopsWithTheEmptyTexts() {
        signIn();
        rows(4);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_confirmed, 0);
        // The reminder is then checked while another screen is shown.
        TestApp.waitUntil("confirmed list", () -> shown() instanceof OrdersConfirmed);

        // Three minutes on the main looper fire the reminder, which MainActivity starts for result
        // as AlarmOrderDialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        IntentForResult alarm = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AlarmOrderDialog.class.getName(), alarm.intent.getComponent().getClassName());
        Uri sound = Uri.parse("android.resource://" + main.getPackageName() + "/" + R.raw.alarm_new_order);
        // Registers a 1000 ms media entry for the alarm's sound, so ShadowMediaPlayer can prepare
        // the dialog's player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlarmOrderDialog dialog = Robolectric.buildActivity(AlarmOrderDialog.class, alarm.intent).setup().get();
        dialog.findViewById(R.id.closeAlarm).performClick();
        // Hands the dialog's result back to main, which then shows the pending list with its 4
        // orders again.
        shadowOf(main).receiveResult(alarm.intent, shadowOf(dialog).getResultCode(), null);
        rows(4);

        // With all four confirmed, the server has no awaiting orders left.
        for (String id : new String[]{"ord-1001", "ord-1002", "ord-1003", "ord-1004"}) {
            serverConfirms(id);
        }
        // With intake off, the refresh shows the offline text in place of the list.
        setIntake(false);
        main.findViewById(R.id.refresh_top).performClick();
        TestApp.waitUntil("offline text", () -> emptyText().equals(main.getString(R.string.ristoranteOffLine)));
        setIntake(true);
        // The empty state has its own SwipeRefreshLayout; swiping it with intake back on shows the
        // no-orders text.
        SwipeRefreshLayout swipe = shown().getView().findViewById(R.id.swipeNoOrders);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        TestApp.waitUntil("no orders text", () -> emptyText().equals(main.getString(R.string.noOrdiniInSospeso)));

        assertTrue(AuthModel.getInstance().getListPending().isEmpty());
        // Drains every start so far, so the check below sees only starts made during the next ten
        // minutes.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the reminder's earlier start
        }
        // Ten minutes with no pending orders must start nothing, so the reminder has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private void signIn() {
        main = TestApp.signInOneCompanyUser();
        // Empties main's started activities, so later checks see only what each test triggers.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission requests of the start
        }
    }

    private Fragment shown() {
        // Null when the container holds no fragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The pending list once it holds the given number of orders. */
    private RecyclerView rows(int count) {
        // Polls until the shown fragment is OrdersPending with its view built, its adapter reports
        // exactly count items, and both the list and its parent are visible, which rules out the
        // empty state being shown.
        TestApp.waitUntil(count + " pending orders", () -> {
            RecyclerView list = shown() instanceof OrdersPending && shown().getView() != null ? shown().getView().findViewById(R.id.recyclerViewOrders) : null;
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count
                    && list.getVisibility() == View.VISIBLE && ((View) list.getParent()).getVisibility() == View.VISIBLE;
        });
        return shown().getView().findViewById(R.id.recyclerViewOrders);
    }

    private static String number(RecyclerView list, int position) {
        // A ViewHolder exists only for a position that has been laid out, so the scroll and the
        // layout pass come before the lookup; without them findViewHolderForAdapterPosition
        // returns null and the text read throws.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtIdOrder)).getText().toString();
    }

    private String emptyText() {
        // Returns "" unless the empty-state layout swipeNoOrders is visible on the pending screen,
        // so waitUntil keeps polling while the list or another fragment is shown.
        return shown() instanceof OrdersPending && shown().getView() != null && shown().getView().findViewById(R.id.swipeNoOrders).getVisibility() == View.VISIBLE
                ? ((TextView) shown().getView().findViewById(R.id.txt_noOrdini)).getText().toString() : "";
    }

    /** What another device of the restaurant does on the server meanwhile, through the app's own services. */
    private static void serverConfirms(String id) {
        try {
            // Runs synchronously on the test thread with the signed-in token; an IOException
            // becomes an AssertionError, so the test fails at this call.
            ApiUtils.getApiOrdersService().confirmOrder(Locale.getDefault().getLanguage(), AuthModel.getInstance().getToken(), id).execute();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void setIntake(boolean on) {
        AuthModel auth = AuthModel.getInstance();
        try {
            // Switches the company's order intake on the server for the signed-in user's company
            // id, the same call the profile's intake button leads to.
            ApiUtils.getApiCompanyService().setOrderEnabledById(Locale.getDefault().getLanguage(), auth.getToken(), auth.getIdCompany(), on).execute();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
