/*
 * Exercises the table-bookings screen of a signed-in one-company account against the StubServer
 * that freshStart returns. setUp opens the screen from the drawer and then calls loaded, which
 * takes the latest progress dialog going away as the sign that a request's reply was handled.
 * Every helper that causes a request calls loaded before returning. Rows are found through the
 * RecyclerView's child views and checked against the screen text. The calendar pick and the pull
 * to refresh call listeners read from the views by reflection, because the views offer no public
 * way to fire them.
 */
package valvanex.fortogocompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CalendarView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import stubserver.StubServer;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.main.OrderTableTotalsDialog;

/** The day's table bookings, the calendar, the month's totals and the booking detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // tall enough for every row of the day's list
public class TableBookingsTest {

    /**
     * Read once when the class loads; every expected date is derived from it and formatted by
     * date.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private MainActivity main;
    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.freshStart();
        // Signs in the single-company account first, because the drawer item needs MainActivity.
        main = TestApp.signInOneCompanyUser();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_prenotazioneTavoli, 0);
        // The day's list request is in flight after the tap; waiting here means every test starts
        // on the filled list.
        loaded();
    }

    @Test
    public void todaysBookingsWithCountersAndTheMonthsTotals() {
        // Two accepted bookings for twelve people today.
        assertCounters("2", "12");
        String list = TestApp.screenText(main);
        for (String n : new String[]{"2001", "2002", "2004", "2005"}) {
            // Each number must be followed by a newline so it cannot match as the prefix of a
            // longer number.
            assertTrue(n, list.contains(n + "\n"));
        }
        // The whole row of 2003 is matched in order: number, status, client, date and time, then
        // party size.
        assertTrue(list, list.contains("2003\nConfermata\nPaolo Galli\n" + date(TODAY) + " 21:00\n10\n"));
        // 2006 is booked on another day, so it must not appear in today's list.
        assertFalse(list.contains("2006"));

        // refresh_top opens the month's totals dialog rather than reloading the list.
        main.findViewById(R.id.refresh_top).performClick();
        OrderTableTotalsDialog totals = TestApp.follow(main);
        // The dialog shows --- until its reply arrives.
        TestApp.waitUntil("the month's totals", () -> !"---".equals(text(totals.findViewById(R.id.txtTotaliPersone))));
        // The five totals are joined into one string so that a failure shows them all at once.
        assertEquals("3 2 1 1 14", text(totals.findViewById(R.id.txtTotaliConfermate)) + " " + text(totals.findViewById(R.id.txtTotaliInAttesa))
                + " " + text(totals.findViewById(R.id.txtTotaliRifiutate)) + " " + text(totals.findViewById(R.id.txtTotaliAnnullate))
                + " " + text(totals.findViewById(R.id.txtTotaliPersone)));
    }

    /** The picked day (zero-based month from CalendarView) is what loads; a day without bookings shows the empty text. */
    @Test
    public void calendarLoadsThePickedDayOrTheEmptyText() {
        // The button toggles the calendar; idling the main looper runs the layout pass so its
        // height can be checked.
        main.findViewById(R.id.btnCalendar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CalendarView calendar = main.findViewById(R.id.calendarOrderTables);
        assertTrue("the month is shown", calendar.getHeight() > 0 && calendar.getChildAt(0).getHeight() > 0);
        // Stays inside the current month: two days ahead, unless that crosses into the next month,
        // in which case two days back. On the 30th of a 31-day month, for example, plus two
        // reaches the next month, so the 28th is picked.
        LocalDate other = TODAY.plusDays(2).getMonth() == TODAY.getMonth() ? TODAY.plusDays(2) : TODAY.minusDays(2); // pren-2006
        pickDay(other);
        String list = TestApp.screenText(main);
        assertTrue(list, list.contains("2006\nIn attesa di conferma\nPaolo Galli\n" + date(other) + " 20:00\n5\n"));
        assertFalse(list.contains("2001"));

        // The same rule one day away: on a month's last day it picks the day before.
        LocalDate empty = TODAY.plusDays(1).getMonth() == TODAY.getMonth() ? TODAY.plusDays(1) : TODAY.minusDays(1);
        pickDay(empty);
        // With no bookings, the list's swipe layout is hidden and the empty-text one is shown in
        // its place.
        assertEquals(View.GONE, main.findViewById(R.id.swipeListOrdersTables).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.swipeNoOrdersTables).getVisibility());
        assertEquals("Non ci sono prenotazioni", text(main.findViewById(R.id.txt_noOrdiniTables)));
        assertCounters("0", "0");

        // A second tap hides the calendar, and the button then names the picked day with
        // one-based, unpadded day and month values.
        main.findViewById(R.id.btnCalendar).performClick();
        assertEquals("Giorno Selezionato: " + empty.getDayOfMonth() + "-" + empty.getMonthValue() + "-" + empty.getYear(),
                text(main.findViewById(R.id.btnCalendar)));
        assertEquals(View.GONE, main.findViewById(R.id.calendarOrderTables).getVisibility());
    }

    @Test
    public void requestedBookingShowsTheClientAndConfirmsAtThePickedTime() {
        openBooking("2001");
        // The detail lists the client's labelled fields in this order.
        assertTrue(TestApp.screenText(main).contains("Nome\nLuca\nCognome\nVerdi\nTelefono\n3471112223\n"));
        // A booking still waiting offers confirm and refuse, but not update or cancel.
        assertEquals(View.GONE, main.findViewById(R.id.btnAggiorna).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnAnnulla).getVisibility());
        pickTime("21:30");
        // Confirming moves the booking to 21:30 and adds it to the counters, from 2 and 12 to 3
        // and 16, so it seats four.
        act(R.id.btnConferma, "Prenotazione confermata");
        assertTrue(TestApp.screenText(main).contains("2001\nConfermata\nLuca Verdi\n" + date(TODAY) + " 21:30\n4\n"));
        assertCounters("3", "16");
    }

    @Test
    public void requestedBookingRefused() {
        openBooking("2001");
        act(R.id.btnRifiuta, "Prenotazione rifiutata");
        assertTrue(TestApp.screenText(main).contains("2001\nRifiutata dal ristorante\n"));
        // Refusing leaves the counters as they were, because the booking was not counted before.
        assertCounters("2", "12");
    }

    /** The spinner's placeholder entry means no new time: the update keeps the booking's time. */
    @Test
    public void confirmedBookingUpdatedOnlyToAPickedTimeThenCancelled() {
        openBooking("2002");
        // A confirmed booking offers update and cancel, but not confirm.
        assertEquals(View.GONE, main.findViewById(R.id.btnConferma).getVisibility());
        // Updating while the placeholder is still selected keeps the booking at 20:30.
        act(R.id.btnAggiorna, "Prenotazione aggiornata");
        assertTrue(TestApp.screenText(main).contains("2002\nConfermata\nGiulia Neri\n" + date(TODAY) + " 20:30\n"));

        openBooking("2002");
        pickTime("19:30");
        act(R.id.btnAggiorna, "Prenotazione aggiornata");
        assertTrue(TestApp.screenText(main).contains("2002\nConfermata\nGiulia Neri\n" + date(TODAY) + " 19:30\n"));

        openBooking("2003");
        act(R.id.btnAnnulla, "Prenotazione annullata");
        assertTrue(TestApp.screenText(main).contains("2003\nAnnullata dal ristorante\n"));
        // Cancelling 2003, which seats ten, takes the counters from 2 and 12 to 1 and 2.
        assertCounters("1", "2");
    }

    /** A reload that fails empties the shown list; one that fails after the screen was left still tells of it. */
    @Test
    public void failedReloadsEmptyTheListAndOutliveTheScreen() {
        // With the server stopped the reload fails, and loaded still returns because the dialog
        // closes on failure too.
        server.stop();
        refresh();
        loaded();
        assertEquals("Si è verificato un errore", ShadowToast.getTextOfLatestToast());
        // getChildCount counts the rows laid out, so zero means the list was emptied rather than
        // left showing old bookings.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerViewOrdersTables)).getChildCount());

        // The fragment is taken before the second reload so it can be removed while that request
        // is pending.
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.container);
        refresh();
        // commitNow removes the fragment synchronously, so the reply can only arrive after the
        // fragment is gone.
        main.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        // Clearing the toasts first proves that the error toast seen next comes from the late
        // failure.
        ShadowToast.reset();
        loaded();
        assertEquals("Si è verificato un errore", ShadowToast.getTextOfLatestToast());
    }

    /** The receipt buttons: with no paired printer the scanner opens first, then the booking prints; paired, at once. */
    @Test
    public void receiptButtonsPrintTheBooking() {
        openBooking("2003");
        // No printer is paired yet, so the first button goes through the scanner;
        // pairThroughScanner completes the pairing and the print follows.
        main.findViewById(R.id.btnScontrino).performClick();
        TestApp.pairThroughScanner(main);
        main.findViewById(R.id.btnScontrino2).performClick();
        // Receipts are checked through the log entries under this tag, one per button, so two are
        // expected.
        List<ShadowLog.LogItem> printed = ShadowLog.getLogsForTag("Printooth");
        assertEquals(2, printed.size());
        // Only the second receipt's content is checked in detail.
        assertTrue(printed.get(1).msg, printed.get(1).msg.contains("CONFERMATA") && printed.get(1).msg.contains("N.ORDINE: 2003\n")
                && printed.get(1).msg.contains(date(TODAY) + " 21:00"));
        assertTrue(printed.get(1).msg, printed.get(1).msg.contains("CLIENTE: Paolo\n3395556667\nPERSONE: 10\n"));
    }

    /** Waits until the screen's request has its reply: every load and action shows a progress dialog until then. */
    private static void loaded() {
        // Must be called after the action has opened its dialog, because it checks whichever
        // dialog is the latest.
        TestApp.waitUntil("the server's reply", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The pull to refresh of the day's list, whose reply is not waited for. */
    private void refresh() {
        // SwipeRefreshLayout has no public call that fires its listener, so the private mListener
        // field is read and called as a pull would call it.
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeListOrdersTables);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    private void openBooking(String number) {
        RecyclerView list = main.findViewById(R.id.recyclerViewOrdersTables);
        // Only rows that are laid out are children, so a row off screen would not be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row.findViewById(R.id.txtIdOrder)).equals(number)) {
                row.findViewById(R.id.linearOrders).performClick();
                // Opening a booking makes its own request, which is awaited before returning.
                loaded();
                return;
            }
        }
        // The screen text is included so a missing row shows what was listed instead.
        throw new AssertionError("no row " + number + " in " + TestApp.screenText(main));
    }

    /** Clicks a detail button; its toast shows and the booking list is loaded again. */
    private void act(int button, String toast) {
        main.findViewById(button).performClick();
        loaded();
        // The latest toast must be this action's own message.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private void pickTime(String time) {
        Spinner times = main.findViewById(R.id.orariDisponibili);
        // The placeholder must be selected on entry, which shows that no earlier pick was kept.
        assertEquals("Proponi Nuovo Orario", times.getSelectedItem());
        for (int i = 0; i < times.getCount(); i++) {
            if (time.equals(times.getItemAtPosition(i))) {
                // Spinner reports a new selection to its listener through the main looper, so the
                // looper is idled before returning.
                times.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(time + " is not offered");
    }

    /** A tap on a day: CalendarView hands the listener the year, the zero-based month and the day. */
    private void pickDay(LocalDate day) {
        CalendarView calendar = main.findViewById(R.id.calendarOrderTables);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        // CalendarView keeps its listener inside a delegate, so two reflective reads are needed to
        // reach it.
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        // LocalDate months are one-based and CalendarView's are zero-based, so one is subtracted:
        // month 3 is passed as 2.
        listener.onSelectedDayChange(calendar, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        loaded();
    }

    private void assertCounters(String accepted, String people) {
        // Accepted bookings and people are joined so one failure message shows both counters.
        assertEquals(accepted + " " + people, text(main.findViewById(R.id.txtNPrenotazioni)) + " " + text(main.findViewById(R.id.txtNPersone)));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String date(LocalDate day) {
        // Day and month are zero-padded, so day 5 of month 3 gives 05-03- followed by the year.
        return day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }
}
